// Stand-in for com.spotify.sdk.android.authentication.AuthenticationResponse: the outcome of a
// Spotify sign-in (see AuthenticationClient for how it is read from the activity result).
package com.spotify.sdk.android.authentication;

public class AuthenticationResponse {
    public enum Type {
        TOKEN,
        CODE,
        ERROR,
        EMPTY
    }

    private final Type type;
    private final String accessToken;
    private final String code;
    private final String error;

    AuthenticationResponse(Type type, String accessToken, String code, String error) {
        this.type = type;
        this.accessToken = accessToken;
        this.code = code;
        this.error = error;
    }

    public Type getType() {
        return type;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
