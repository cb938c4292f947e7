// Stand-in for the Facebook SDK (sign-in service): the session of the signed-in account.
package com.facebook;

public class AccessToken {
    /**
     * Held in memory only; the real SDK persists the current token across app restarts.
     */
    private static AccessToken actual;
    final String id, name, email;

    public AccessToken(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return actual;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        actual = token;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + id + "}";
    }
}
