// Stand-in for com.twitter.sdk.android.core.Twitter: keeps the configuration the app initialises
// the SDK with (its auth config goes into the sign-in request).
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        if (twitterConfig.logger != null) twitterConfig.logger.log(Log.DEBUG, "Twitter initialized");
    }

    /** The consumer key given to initialize, or null before it. */
    public static String consumerKey() {
        TwitterConfig c = config;
        return c == null || c.authConfig == null ? null : c.authConfig.getConsumerKey();
    }
}
