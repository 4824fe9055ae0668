/*
 * Used as the Twitter connect callback. It hops to the UI thread, stores a returned account on the
 * activity, calls setSocialNetworks, and shows any error.
 */
package priveria.crush.architecture.activities.profile

import priveria.crush.architecture.models.networks.SocialTwitter
import priveria.crush.utilities.helpers.AFAlerts

internal class TwitterConnectCallback(private val activity: EditProfileActivity): (SocialTwitter?, Exception?) -> Unit
{
    override fun invoke(twitter: SocialTwitter?, error: Exception?)
    {
        activity.runOnUiThread(object : Runnable
        {
            override fun run()
            {
                if (twitter != null)
                {
                    activity.socialNetworks.twitter = twitter
                    activity.setSocialNetworks()
                }

                // Independent of the account check, so an error is reported even if an account was
                // stored.
                if (error != null)
                    AFAlerts.showErrorFromTop(activity, error.localizedMessage)
            }
        })
    }
}
