/*
 * Runs stored procedures over a JDBC Connection for user lookup, user registration, password
 * update and artist registration, and offers helpers that fetch the start of an HTTP response as
 * text. Each database method prepares a CALL statement, binds its inputs by position, executes it,
 * reads a result set or an INTEGER out parameter, and then closes the connection it was given.
 * Callers must therefore pass a fresh Connection on every call. The statements, the result set and
 * the user list live in instance fields that each call overwrites, so one instance should not run
 * calls from several threads at once.
 */
package com.pelvelio.tuserenataco;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class Tareas_servicio {
    PreparedStatement gggg;
    CallableStatement consulta_usuario;
    ResultSet resultUsuario;

    CallableStatement registra_usuario;
    CallableStatement actualiza_clave;

    CallableStatement registraartista;


    int paRetornar;
    SQLiteDatabase dbsN;
    Cursor buscaPublic;
    /**
     * consultaUsuarios returns this same list and clears it at the start of each call, so a list a
     * caller received earlier is emptied and refilled by the next lookup.
     */
    List<ModelUsuarios> listaUsuarios = new ArrayList<>();
    int lastId = 0;


    public List<ModelUsuarios> consultaUsuarios(Connection con, String email, String psw) throws SQLException {
        listaUsuarios.clear();
        // Parameters are bound by position: 1 is the email and 2 the password, in the order of the
        // procedure's arguments.
        consulta_usuario = con.prepareCall("CALL verifica_usuario(?, ?)");
        consulta_usuario.setString(1, email);
        consulta_usuario.setString(2, psw);
        consulta_usuario.execute();
        resultUsuario = consulta_usuario.getResultSet();

        // Each row of the procedure's result becomes one ModelUsuarios. When no row matches, the
        // method returns an empty list.
        while (resultUsuario.next()) {
            listaUsuarios.add(new ModelUsuarios(resultUsuario.getInt("id_usuario"),
                    resultUsuario.getString("correo"), resultUsuario.getString("nombre"),
                    resultUsuario.getInt("estado"), resultUsuario.getInt("nivel"),
                    resultUsuario.getInt("cambio")));
        }
        con.close();
        return listaUsuarios;
    }


    public int registraUsuarios(Connection con, String nombre, String correo, String psw, String fecha,
                                String nivel) throws SQLException {
        paRetornar = 0;
        lastId = 0;
        registra_usuario = con.prepareCall("CALL registra_usuario(?, ?, ?, ?, ?, ?)");

        registra_usuario.setString(1, nombre);
        registra_usuario.setString(2, correo);
        registra_usuario.setString(3, psw);
        registra_usuario.setString(4, fecha);
        registra_usuario.setString(5, nivel);
        // Parameter 6 is an output that the procedure fills with the new user's id, which becomes
        // the return value. JDBC getInt gives 0 if the procedure leaves it SQL NULL.
        registra_usuario.registerOutParameter(6, Types.INTEGER);

        registra_usuario.execute();
        lastId = registra_usuario.getInt(6);

        con.close();
        return lastId;
    }

    public int actualizaClave(Connection con, String correo, String psw, int id) throws SQLException {
        paRetornar = 0;
        actualiza_clave = con.prepareCall("CALL actualiza_clave(?, ?, ?, ?)");

        actualiza_clave.setString(1, correo);
        // The password goes through Hash.sha1 before binding, while registraUsuarios binds its psw
        // argument unchanged.
        actualiza_clave.setString(2, Hash.sha1(psw));
        actualiza_clave.setInt(3, id);
        // Output parameter 4 carries the procedure's result code, which the method returns as is.
        // JDBC getInt gives 0 for SQL NULL.
        actualiza_clave.registerOutParameter(4, Types.INTEGER);

        actualiza_clave.execute();

        paRetornar = actualiza_clave.getInt(4);
        con.close();
        return paRetornar;

    }

    public int registraArtista(Connection con, File archivo) throws SQLException, FileNotFoundException {
        FileInputStream fip = new FileInputStream(archivo);
        registraartista = con.prepareCall("CALL registra_artista(?)");

        registraartista.execute();
        con.close();

        return 0;
    }


    //***************************
    //Métodos de apoyo
    //***************************
    public String downloadUrl(String myurl) throws IOException {
        Log.i("URL", ""+myurl);
        // Spaces are percent-encoded so the URL parses; for example "a b" becomes "a%20b". Other
        // reserved characters are left as they are.
        myurl = myurl.replace(" ", "%20");
        InputStream is = null;
        // Only display the first 500 characters of the retrieved
        // web page content.
        int len = 500;

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(myurl).openConnection();
            // With read and connect timeouts of 10 s and 15 s, a stalled server raises a
            // SocketTimeoutException instead of blocking the thread indefinitely.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // The status code is only logged. For HTTP error statuses
            // HttpURLConnection.getInputStream throws an IOException, so those responses reach the
            // caller as an exception rather than as text.
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();

            //convierte el input stream a string
            String contentAsString = readIt(is, len);

            return contentAsString;

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            // The finally block closes the stream on both the return path and the exception path.
            // is stays null when the failure happened before the stream was opened.
            if (is != null) {
                is.close();
            }
        }
    }

    // Reads an InputStream and converts it to a String.
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        // Bytes are decoded as UTF-8, whatever charset the server declares.
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        int leidos = 0, n;
        while (leidos < len && (n = reader.read(buffer, leidos, len - leidos)) != -1) leidos += n;
        return new String(buffer, 0, leidos);
    }
}
