// Stand-in for com.twitter.sdk.android.core.TwitterException: an error reported by the Twitter sign-in.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
