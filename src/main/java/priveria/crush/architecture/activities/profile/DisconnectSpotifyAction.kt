/*
 * Starts the Spotify removal through UserSocialREST and passes a callback that holds this action,
 * so the result can reach the activity.
 */
package priveria.crush.architecture.activities.profile

import priveria.crush.rest.services.UserSocialREST

internal class DisconnectSpotifyAction(val activity:EditProfileActivity) : () -> Unit {
    override operator fun invoke() {
        UserSocialREST.deleteSpotify(activity.applicationContext, DisconnectSpotifyCallback(this))
    }
}
