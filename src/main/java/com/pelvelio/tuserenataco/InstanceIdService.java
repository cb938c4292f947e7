/*
 * Reacts to Firebase Instance ID token refreshes by reading the new token and storing it on the
 * server through ConsultasSQL.actualizaToken over a new ConexionSQL connection. Any failure is
 * only logged, and this class makes no retry.
 */
package com.pelvelio.tuserenataco;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.sql.SQLException;

public class InstanceIdService extends FirebaseInstanceIdService {

    public static final String TAG = "INSTANC SERVICE ===";
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // obtenemos el token
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Se cambio el Token");

        // enviamos el token a nuestro servidor
        enviarTokenAlServidor(token);

    }

    private void enviarTokenAlServidor(String token) {
        Log.d(TAG, "Enviado token al servidor");
        try {
            // conectar() is called on every refresh; its failures land in the catch below.
            CONSULTAS_SQL.actualizaToken(ConexionSQL.conectar(), token);

        } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) { // hubo un error
            Log.d(TAG, "Ocurrio un error");
            e.printStackTrace();
        }
    }
}
