// Stand-in for the Facebook SDK (sign-in service): LoginManager answers its callback directly, so no activity result is handled here.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false; the real manager handles login results here.
        return false;
    }
}
