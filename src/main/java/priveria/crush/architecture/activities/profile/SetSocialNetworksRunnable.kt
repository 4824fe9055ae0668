/*
 * Runs on the UI thread and stores the fetched networks on the activity, then refreshes their
 * display. A null result leaves the current networks and the screen unchanged.
 */
package priveria.crush.architecture.activities.profile

import priveria.crush.architecture.models.networks.UserSocialNetworks

internal class SetSocialNetworksRunnable(private val callback: SetSocialNetworksCallback,
                                         private val networks: UserSocialNetworks?) : Runnable {
    override fun run() {
        if (networks != null) {
            callback.activity.socialNetworks = networks
            callback.activity.updateSocialNetworks()
        }
    }
}
