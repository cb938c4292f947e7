// Stand-in for the Facebook SDK (sign-in service): app event logging, which records nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    /**
     * Records nothing; the real SDK logs app activation.
     */
    public static void activateApp(Application application) {
    }
}
