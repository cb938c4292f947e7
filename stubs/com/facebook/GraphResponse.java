// Stand-in for the Facebook SDK (sign-in service): the answer of a Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject objeto;

    GraphResponse(JSONObject objeto) {
        this.objeto = objeto;
    }

    @Override
    public String toString() {
        // Always code 200, never an error.
        return "{Response: responseCode: 200, graphObject: " + objeto + "}";
    }
}
