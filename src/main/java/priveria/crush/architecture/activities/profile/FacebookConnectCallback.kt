/*
 * Acts as a (SocialFacebook?, Exception?) -> Unit callback. It moves to the UI thread, stores a
 * returned account on the activity, calls setSocialNetworks, and shows any error.
 */
package priveria.crush.architecture.activities.profile

import priveria.crush.architecture.models.networks.SocialFacebook
import priveria.crush.utilities.helpers.AFAlerts

internal class FacebookConnectCallback(private val activity: EditProfileActivity): (SocialFacebook?, Exception?) -> Unit
{
    override fun invoke(facebook: SocialFacebook?, error: Exception?)
    {
        activity.runOnUiThread(object : Runnable
        {
            override fun run()
            {
                if (facebook != null)
                {
                    activity.socialNetworks.facebook = facebook
                    activity.setSocialNetworks()
                }

                // Checked independently of the result above, so a result and an error can both be
                // handled.
                if (error != null)
                    AFAlerts.showErrorFromTop(activity, error.localizedMessage)
            }
        })
    }
}
