/*
 * Takes the social networks result on whatever thread delivers it and posts a
 * SetSocialNetworksRunnable to the activity's UI thread, where the result is applied.
 */
package priveria.crush.architecture.activities.profile

import priveria.crush.architecture.models.networks.UserSocialNetworks

internal class SetSocialNetworksCallback(val activity:EditProfileActivity) : (UserSocialNetworks?, Exception?) -> Unit {
    override operator fun invoke(networks: UserSocialNetworks?, e: Exception?) {
        activity.runOnUiThread(SetSocialNetworksRunnable(this, networks))
    }
}
