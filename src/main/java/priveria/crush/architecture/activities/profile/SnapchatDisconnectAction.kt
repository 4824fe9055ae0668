/*
 * A no-argument action that deletes the Snapchat link via UserSocialREST. On success it sets the
 * activity's Snapchat entry to null and calls setSocialNetworks, and errors are shown.
 */
package priveria.crush.architecture.activities.profile

import priveria.crush.rest.services.UserSocialREST
import priveria.crush.utilities.helpers.AFAlerts

internal class SnapchatDisconnectAction(private val activity: EditProfileActivity): () -> Unit
{
    override fun invoke()
    {
        // The handling goes through runOnUiThread, so the activity's state is changed only on the
        // UI thread.
        UserSocialREST.deleteSnapchat(activity.applicationContext, { success, error ->
            activity.runOnUiThread(object : Runnable
            {
                override fun run()
                {
                    if (success)
                    {
                        activity.socialNetworks.snapchat = null
                        activity.setSocialNetworks()
                    }

                    if (error != null)
                        AFAlerts.showErrorFromTop(activity, error.localizedMessage)
                }
            })
        })
    }
}
