// Stand-in for the Facebook SDK (sign-in service): /me answers the token's account; a DELETE answers success.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final Callback callback;
    private GraphJSONObjectCallback meCallback;

    /**
     * The path, parameters and method are ignored; only the token and callback are kept.
     */
    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest(token, "me", null, null, null);
        request.meCallback = callback;
        return request;
    }

    /**
     * Ignored, so /me answers id, name and email whatever fields are asked.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject objeto = new JSONObject();
                try {
                    if (meCallback == null) {
                        objeto.put("success", true);
                    } else {
                        objeto.put("id", token.id);
                        objeto.put("name", token.name);
                        if (token.email != null) objeto.put("email", token.email);
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                GraphResponse respuesta = new GraphResponse(objeto);
                if (meCallback != null) meCallback.onCompleted(objeto, respuesta);
                else if (callback != null) callback.onCompleted(respuesta);
            }
        });
    }
}
