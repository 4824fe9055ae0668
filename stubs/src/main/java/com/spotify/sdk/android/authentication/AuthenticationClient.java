// Stand-in for com.spotify.sdk.android.authentication.AuthenticationClient (the sign-in service
// itself is not rebuilt): openLoginActivity starts the sign-in app for a result, getResponse reads
// that result.
// For a test playing the sign-in app - started Intent: action ACTION_LOGIN, extras EXTRA_CLIENT_ID,
// EXTRA_RESPONSE_TYPE ("TOKEN"/"CODE"), EXTRA_REDIRECT_URI, EXTRA_SCOPES (String[]), with the
// caller's request code. Result: extra EXTRA_ERROR ("error") -> Type.ERROR; RESULT_OK with extra
// EXTRA_TOKEN ("token") -> Type.TOKEN; RESULT_OK with extra EXTRA_CODE ("code") -> Type.CODE;
// anything else (a cancel) -> Type.EMPTY.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

public class AuthenticationClient {
    public static final String ACTION_LOGIN = "com.spotify.sdk.android.authentication.STUB_LOGIN";
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_RESPONSE_TYPE = "response_type";
    public static final String EXTRA_REDIRECT_URI = "redirect_uri";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_ERROR = "error";

    private AuthenticationClient() {
    }

    public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_CLIENT_ID, request.getClientId());
        intent.putExtra(EXTRA_RESPONSE_TYPE, request.getResponseType().name());
        intent.putExtra(EXTRA_REDIRECT_URI, request.getRedirectUri());
        intent.putExtra(EXTRA_SCOPES, request.getScopes());
        activity.startActivityForResult(intent, requestCode);
    }

    public static AuthenticationResponse getResponse(int resultCode, Intent data) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        String code = data == null ? null : data.getStringExtra(EXTRA_CODE);
        if (error != null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.ERROR, null, null, error);
        }
        if (resultCode == Activity.RESULT_OK && token != null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.TOKEN, token, null, null);
        }
        if (resultCode == Activity.RESULT_OK && code != null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.CODE, null, code, null);
        }
        return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null, null, null);
    }
}
