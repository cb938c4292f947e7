// Stand-in for Firebase Cloud Messaging (push service): topic subscriptions, which go nowhere.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCIA = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCIA;
    }

    public void subscribeToTopic(String topic) {
    }
}
