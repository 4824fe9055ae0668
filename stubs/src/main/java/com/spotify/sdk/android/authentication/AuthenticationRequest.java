// Stand-in for com.spotify.sdk.android.authentication.AuthenticationRequest: what a Spotify sign-in
// asks for (client id, response type, redirect URI, scopes).
package com.spotify.sdk.android.authentication;

public class AuthenticationRequest {
    private final String clientId;
    private final AuthenticationResponse.Type responseType;
    private final String redirectUri;
    private final String[] scopes;

    private AuthenticationRequest(Builder builder) {
        this.clientId = builder.clientId;
        this.responseType = builder.responseType;
        this.redirectUri = builder.redirectUri;
        this.scopes = builder.scopes;
    }

    public String getClientId() {
        return clientId;
    }

    public AuthenticationResponse.Type getResponseType() {
        return responseType;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String[] getScopes() {
        return scopes;
    }

    public static class Builder {
        private final String clientId;
        private final AuthenticationResponse.Type responseType;
        private final String redirectUri;
        private String[] scopes = new String[0];

        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            if (clientId == null) throw new IllegalArgumentException("Client ID can't be null");
            if (responseType == null) throw new IllegalArgumentException("Response type can't be null");
            if (redirectUri == null || redirectUri.isEmpty()) {
                throw new IllegalArgumentException("Redirect URI can't be null or empty");
            }
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScopes(String[] scopes) {
            this.scopes = scopes == null ? new String[0] : scopes.clone();
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(this);
        }
    }
}
