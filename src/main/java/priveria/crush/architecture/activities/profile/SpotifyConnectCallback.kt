/*
 * Used as the Spotify connect callback. On the UI thread it assigns a non-null account to the
 * activity's social networks, calls setSocialNetworks, and shows any exception's message.
 */
package priveria.crush.architecture.activities.profile

import priveria.crush.architecture.models.networks.SocialSpotify
import priveria.crush.utilities.helpers.AFAlerts

internal class SpotifyConnectCallback(private val activity: EditProfileActivity): (SocialSpotify?, Exception?) -> Unit
{
    override fun invoke(spotify: SocialSpotify?, error: Exception?)
    {
        activity.runOnUiThread(object : Runnable
        {
            override fun run()
            {
                // A null account leaves the stored Spotify entry unchanged, with no refresh.
                if (spotify != null)
                {
                    activity.socialNetworks.spotify = spotify
                    activity.setSocialNetworks()
                }

                if (error != null)
                    AFAlerts.showErrorFromTop(activity, error.localizedMessage)
            }
        })
    }
}
