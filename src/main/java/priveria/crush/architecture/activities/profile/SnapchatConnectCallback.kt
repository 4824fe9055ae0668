/*
 * Implements the Snapchat connect callback as a function type. It switches to the UI thread,
 * stores a returned account on the activity, calls setSocialNetworks, and shows any error message.
 */
package priveria.crush.architecture.activities.profile

import priveria.crush.architecture.models.networks.SocialSnapchat
import priveria.crush.utilities.helpers.AFAlerts

internal class SnapchatConnectCallback(private val activity: EditProfileActivity): (SocialSnapchat?, Exception?) -> Unit
{
    override fun invoke(snapchat: SocialSnapchat?, error: Exception?)
    {
        activity.runOnUiThread(object : Runnable
        {
            override fun run()
            {
                if (snapchat != null)
                {
                    activity.socialNetworks.snapchat = snapchat
                    activity.setSocialNetworks()
                }

                // Runs regardless of the check above, so both a result and an error can be acted
                // on.
                if (error != null)
                    AFAlerts.showErrorFromTop(activity, error.localizedMessage)
            }
        })
    }
}
