// Stand-in for com.facebook.FacebookException: an error reported by the Facebook sign-in.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
