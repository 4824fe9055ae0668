// Stand-in for com.twitter.sdk.android.core.TwitterCore: keeps the session manager of Twitter users.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    private TwitterCore() {
    }

    public static synchronized TwitterCore getInstance() {
        // This stub works before Twitter.initialize, while Twitter Kit throws
        // IllegalStateException.
        if (instance == null) instance = new TwitterCore();
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
