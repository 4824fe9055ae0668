// Stand-in for com.facebook.login.LoginManager (the sign-in service itself is not rebuilt):
// logInWithReadPermissions starts the sign-in app for a result, registerCallback turns that result
// into the FacebookCallback through the CallbackManager the activity feeds its results to.
// For a test playing the sign-in app - started Intent: action ACTION_LOGIN, extra EXTRA_PERMISSIONS
// (ArrayList<String>), request code REQUEST_CODE. Result: RESULT_OK with extra EXTRA_TOKEN ("token",
// optional EXTRA_USER_ID "user_id") -> onSuccess; extra EXTRA_ERROR ("error") -> onError(message);
// RESULT_CANCELED without an error -> onCancel; RESULT_OK without a token -> onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.STUB_LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ERROR = "error";
    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;
    private AccessToken currentToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /** Forgets the token of the last sign-in. */
    public void logOut() {
        currentToken = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && token != null) {
                    currentToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID));
                    callback.onSuccess(new LoginResult(currentToken));
                } else {
                    callback.onError(new FacebookException("Login failed: no access token returned"));
                }
            }
        });
    }
}
