// Stand-in for the Facebook SDK (sign-in service): a login cancels unless a test signed an account in.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCIA = new LoginManager();
    private static AccessToken cuenta;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCIA;
    }

    /** For tests: the account a login signs in; a null id leaves no account signed in. */
    public static void signInForTest(String id, String name, String emailOrNull) {
        cuenta = id == null ? null : new AccessToken(id, name, emailOrNull);
    }

    /**
     * The callback manager is ignored.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // No login screen: the activity and permissions are ignored, and the account is read at
        // the call, not when the post runs.
        final FacebookCallback<LoginResult> destino = callback;
        final AccessToken token = cuenta;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destino == null) return;
                if (token == null) {
                    destino.onCancel();
                } else {
                    AccessToken.setCurrentAccessToken(token);
                    destino.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
