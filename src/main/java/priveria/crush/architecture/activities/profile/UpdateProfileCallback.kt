/*
 * Handles a profile update result on the UI thread. A returned user becomes the current account,
 * is saved through AFAccountManager, is confirmed with a toast and closes the screen, and any
 * error is shown.
 */
package priveria.crush.architecture.activities.profile

import android.widget.Toast
import priveria.crush.architecture.models.User
import priveria.crush.utilities.helpers.AFAlerts
import priveria.crush.utilities.managers.AFAccountManager

internal class UpdateProfileCallback(private val activity: EditProfileActivity): (User?, Exception?) -> Unit
{
    override fun invoke(user: User?, error: Exception?)
    {
        activity.runOnUiThread(object : Runnable
        {
            override fun run()
            {
                if (user != null)
                {
                    AFAccountManager.user = user

                    AFAccountManager.save(activity, user)

                    Toast.makeText(activity, "Profile updated with success", Toast.LENGTH_SHORT).show()
                    // Reached only with a non-null user, so a failed update leaves the editing
                    // screen open.
                    activity.finish()
                }

                if (error != null)
                    AFAlerts.showErrorFromTop(activity, error.localizedMessage)
            }
        })
    }
}
