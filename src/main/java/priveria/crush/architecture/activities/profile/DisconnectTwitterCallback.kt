/*
 * Applies the result of the Twitter removal on the UI thread, and on success clears the stored
 * entry and redraws the links.
 */
package priveria.crush.architecture.activities.profile

import priveria.crush.utilities.helpers.AFAlerts

internal class DisconnectTwitterCallback(private val action: DisconnectTwitterAction) : (Boolean, Exception?) -> Unit {
    override operator fun invoke(success: Boolean, error: Exception?) {
        action.activity.runOnUiThread {
            if (success) {
                action.activity.socialNetworks.twitter = null
                action.activity.setSocialNetworks()
            }

            // This check does not depend on success, so a result with both success and an error
            // clears the entry and still shows the alert.
            if (error != null) AFAlerts.showErrorFromTop(action.activity, error.localizedMessage)
        }
    }
}
