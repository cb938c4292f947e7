// Stand-in for the Facebook SDK (sign-in service): only marks the SDK as initialised.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static boolean inicializado;

    public static void sdkInitialize(Context context) {
        // The context is ignored; the real SDK reads the app id through it.
        inicializado = true;
    }

    public static boolean isInitialized() {
        return inicializado;
    }
}
