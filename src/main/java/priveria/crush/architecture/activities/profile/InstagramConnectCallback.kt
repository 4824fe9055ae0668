/*
 * Serves as the Instagram connect callback. On the UI thread it saves a non-null account into the
 * activity's social networks, calls setSocialNetworks, and reports any exception.
 */
package priveria.crush.architecture.activities.profile

import priveria.crush.architecture.models.networks.SocialInstagram
import priveria.crush.utilities.helpers.AFAlerts

internal class InstagramConnectCallback(private val activity: EditProfileActivity): (SocialInstagram?, Exception?) -> Unit
{
    override fun invoke(instagram: SocialInstagram?, error: Exception?)
    {
        activity.runOnUiThread(object : Runnable
        {
            override fun run()
            {
                if (instagram != null)
                {
                    activity.socialNetworks.instagram = instagram
                    activity.setSocialNetworks()
                }

                // Not an else branch, so an error is still shown when an account was also
                // returned.
                if (error != null)
                    AFAlerts.showErrorFromTop(activity, error.localizedMessage)
            }
        })
    }
}
