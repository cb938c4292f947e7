/*
 * Connects the app's screens to two stores and to push alerts. The first store is a remote
 * database reached over JDBC, mostly through stored procedures. The second is a local SQLite copy
 * opened through HelperDB, and alerts are posted to Firebase Cloud Messaging with Volley. Each
 * remote method takes an open Connection, binds its parameters, reads rows into model objects or
 * an OUT integer, and closes that Connection before returning, so every call needs a fresh one.
 * Results go into list and scalar fields that each call clears, refills and returns as they are,
 * and many calls read the current user's id, mail and location from static fields of Inicio.
 * Methods that write to both stores change the remote row first and copy the change locally only
 * after that succeeded.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultasSQL {

    /**
     * Tag for every Log call in the class, so filtering the log on it shows the traffic of all
     * these queries together.
     */
    private static final String TAG = "CONSULTAS SQL ===";

    //LISTAS
    private List<ModelUsuarios> listaUsuarios = new ArrayList<>();
    /**
     * Filled by consultArtista from the remote store and by datosArtistaLocal from SQLite. Both
     * clear it first, so the rows of the two sources never mix, and a list one caller holds is
     * emptied when the other runs.
     */
    private List<ModelArtista> datosArtista = new ArrayList<>();
    /**
     * Shared by every buscArtista search and by buscaChaterPorId. Each clears it before filling it
     * and returns the field itself, so whichever of them ran last decides what every earlier
     * caller's reference now shows.
     */
    private List<ModelDatos> listaDatos = new ArrayList<>();
    /**
     * Returned as it is by consultaImagenes; the next call to that method clears it.
     */
    private List<ModelMedia> datosMedia = new ArrayList<>();
    private ArrayList<ModelChat> listaChat = new ArrayList<>();
    private ArrayList<ModelNotify> listaNotify = new ArrayList<>();
    private List<ModelCreditos> listCreditos = new ArrayList<>();
    private List<ModelInfoCentral> listaInfoCentral = new ArrayList<>();
    /**
     * Shared by verLisaContratos, veMisContratos, getLisaContratos2 and datosContrato, so any of
     * the four replaces what the others returned.
     */
    private List<ModelContratos> lisaContratos = new ArrayList<>();
    private ArrayList<ModelPlaya> listaPlaya = new ArrayList<>();
    private List<ModelPostulaciones> postulaciones = new ArrayList<>();
    private ArrayList<ModelComenta> listComenta = new ArrayList<>();
    private List<ModelMail> listmail = new ArrayList<>();
    /**
     * Raw ratings collected by getPromedio; the list holds no average, only one entry per matching
     * contract.
     */
    private List<Integer> listaPromedio = new ArrayList<>();
    private ArrayList<String> listaRetorno = new ArrayList<>();
    /**
     * Row buffer reused by getListaNotify. All twelve keys are overwritten for each remote row
     * before the map goes to guardaNotificacion, so no value from an earlier row carries into the
     * next one.
     */
    private Map<String, String> dataNoty = new HashMap<>();

    //VARIABLES
    private HelperDB mHelper;
    /**
     * Becomes true only after a remote update finishes without SQLException. The paired local
     * SQLite write runs only when it is true, so the device copy does not move ahead of the remote
     * one.
     */
    private boolean paso;
    /**
     * Scratch result reset to 0 at the start of most methods. Depending on the method it ends up
     * holding an OUT parameter, a count, a column value, or a 1 or -1 status.
     */
    private int paRetornar;
    /**
     * Holds the id that sube_a_playa or a registration procedure reports through its OUT
     * parameter. It is reset to 0 before each of those calls.
     */
    private int lastId = 0;
    /**
     * Set by the local existence checks in guardaInfo, guardaInfouser and guardaNotificacion; true
     * chooses an SQLite update, false an insert.
     */
    private boolean esta;
    /**
     * Recreated for each row in datosContrato to split an epoch time into a yyyy-MM-dd string and
     * an HH:mm string.
     */
    private SimpleDateFormat sfFecha;
    private SimpleDateFormat sfHora;
    private String imgString;
    private String retornaString;

    /**
     * Last instant built in datosContrato, from the tiempo column converted to milliseconds.
     */
    private Date date;

    //OBJETOS
    private CallableStatement consulta_usuario;
    /**
     * Statement fields are reassigned on every call and closed before the method returns normally.
     * Several methods reuse the same field (psComun, csComun, registra_usuario,
     * actualizaimggalery, activa_codigo), so their contents only matter within one call.
     */
    private CallableStatement consulta_artista;
    private PreparedStatement consulta_chater;
    private PreparedStatement obtenimgperfil;
    private PreparedStatement actualizaimgperfil;
    private PreparedStatement obten_chat;
    /**
     * General-purpose prepared statement reused by most plain SELECT and UPDATE methods.
     */
    private PreparedStatement psComun;
    /**
     * General-purpose callable statement reused by most procedure calls that return rows or a
     * single OUT integer.
     */
    private CallableStatement csComun;
    private CallableStatement registra_usuario;
    private CallableStatement actualiza_clave;
    private CallableStatement registraartista;
    private PreparedStatement actualizaimggalery;
    private PreparedStatement actualizaInfoArtista;
    private CallableStatement guarda_chat;
    private CallableStatement altadispo;
    private CallableStatement activa_codigo;
    private CallableStatement contrata;
    private CallableStatement gNoty;
    private PreparedStatement updateToken;
    private CallableStatement vencidos;

    //CURSORES
    private Cursor cursorUsuarios;
    /**
     * Local SQLite cursors. Each is opened, drained in a while loop and closed within a single
     * method.
     */
    private Cursor cusorMedia;
    private Cursor cursorArtistas;
    private Cursor cursorNotify;

    //RESULTS
    private ResultSet resultUsuario;
    /**
     * Remote result sets. Each is read to the end and closed within the method that opened it.
     */
    private ResultSet resultArtista;
    private ResultSet resultaChat;
    private ResultSet resultaMedia;
    private ResultSet resultComun;
    private ResultSet resultNotify;

    //OBJETOS LOCALES
    private SQLiteDatabase dbcomp;
    /**
     * Local database handles taken from a HelperDB. Most are closed right after their read or
     * write.
     */
    private SQLiteDatabase dbUser;
    private SQLiteDatabase dbArtist;
    private SQLiteDatabase dbMulimedia;
    private SQLiteDatabase dbnotify;

    //CONTENVALUES
    private ContentValues valorUser;
    /**
     * Column and value bundles for SQLite insert and update, rebuilt on each write and cleared
     * afterwards.
     */
    private ContentValues valorArtista;
    private ContentValues valorMedia;
    private ContentValues valorNotify;

    // Una sola cola (y sus hilos) para todos los avisos que envía la app
    private static RequestQueue queue;
    /**
     * Last push request built. Each send method replaces it before adding it to the shared queue.
     */
    private JsonObjectRequest jsonObjectRequest;

    /**
     * Send endpoint of the Firebase Cloud Messaging service. Every push posts a JSON body with to,
     * notification and data keys to it.
     */
    private final String urlFirebase = "https://fcm.googleapis.com/fcm/send";
    /**
     * This device's messaging token, read once in the constructor. It is passed to the login and
     * registration procedures, so the remote user row learns where to push. A token that changes
     * later is not seen by this instance.
     */
    private final String miToken;

    /**
     * Last video key read by consultaKeyVideo; null when no local row matched.
     */
    private String keyVideo;

    /**
     * Reads the device token through FirebaseInstanceId as the object is built, so Firebase must
     * already be set up before this class is instantiated.
     */
    public ConsultasSQL() {
        miToken = FirebaseInstanceId.getInstance().getToken();
    }

    //*** INICIO CONSULTAS GENERALES **** //
    //ARTISTAS, USUARIOS, CLIENTES
    List<ModelUsuarios> consultaUsuarios(Connection con, String correo, String clave) throws SQLException {
        // Logs in with mail and password through verifica_usuario, passing this device's token as
        // the third argument. Each returned row becomes a ModelUsuarios, so an empty list means
        // the procedure gave back no match. The Connection is closed before returning.
        listaUsuarios.clear();
        consulta_usuario = con.prepareCall("CALL verifica_usuario(?, ?, ?)");
        consulta_usuario.setString(1, correo);
        consulta_usuario.setString(2, clave);
        consulta_usuario.setString(3, miToken);
        // execute is used rather than executeQuery because a CALL may produce either rows or
        // counts; getResultSet then hands back the rows the procedure selected.
        consulta_usuario.execute();
        resultUsuario = consulta_usuario.getResultSet();

        // Columns are read by name, so they must match what the procedure selects; an unknown
        // label makes getInt or getString throw SQLException.
        while (resultUsuario.next()) {
            listaUsuarios.add(new ModelUsuarios(
                    resultUsuario.getInt("id_usuario"),
                    resultUsuario.getString("correo"),
                    resultUsuario.getString("nombre"),
                    resultUsuario.getInt("estado"),
                    resultUsuario.getInt("nivel"),
                    resultUsuario.getInt("cambio")));
        }

        resultUsuario.close();
        consulta_usuario.close();
        con.close();

        return listaUsuarios;
    }

    /**
     * Looks up a user by mail alone through verifica_usuario_facebook, again sending the device
     * token. nombre is never sent to the procedure: it is copied into each model together with
     * mail, and neither is read from the row.
     */
    List<ModelUsuarios> consultaUsuuarioFacebook(Connection con, String mail, String nombre) throws SQLException {
        listaUsuarios.clear();
        consulta_usuario = con.prepareCall("CALL verifica_usuario_facebook(?, ?)");
        consulta_usuario.setString(1, mail);
        consulta_usuario.setString(2, miToken);
        consulta_usuario.execute();
        resultUsuario = consulta_usuario.getResultSet();

        while (resultUsuario.next()) {
            listaUsuarios.add(new ModelUsuarios(
                    resultUsuario.getInt("id_usuario"),
                    mail,
                    nombre,
                    resultUsuario.getInt("estado"),
                    resultUsuario.getInt("nivel"),
                    resultUsuario.getInt("cambio")));
        }

        resultUsuario.close();
        consulta_usuario.close();
        con.close();

        return listaUsuarios;
    }

    /**
     * Same user lookup, keyed by id through verifica_idusuario with the device token. It shares
     * listaUsuarios with both login methods, so any of the three clears what the others returned.
     */
    List<ModelUsuarios> consultaUsuarios(Connection con, int idcausa) throws SQLException {
        listaUsuarios.clear();
        consulta_usuario = con.prepareCall("CALL verifica_idusuario(?, ?)");
        consulta_usuario.setInt(1, idcausa);
        consulta_usuario.setString(2, miToken);
        consulta_usuario.execute();
        resultUsuario = consulta_usuario.getResultSet();

        while (resultUsuario.next()) {
            listaUsuarios.add(new ModelUsuarios(
                    resultUsuario.getInt("id_usuario"),
                    resultUsuario.getString("correo"),
                    resultUsuario.getString("nombre"),
                    resultUsuario.getInt("estado"),
                    resultUsuario.getInt("nivel"),
                    resultUsuario.getInt("cambio")));
        }

        resultUsuario.close();
        consulta_usuario.close();
        con.close();

        return listaUsuarios;
    }

    /**
     * Reads one artist profile by id through verifica_artista into datosArtista. With no matching
     * row the list comes back empty rather than null.
     */
    List<ModelArtista> consultArtista(Connection conexion, int id) throws SQLException {
        datosArtista.clear();
        consulta_artista = conexion.prepareCall("CALL verifica_artista(?)");
        consulta_artista.setInt(1, id);
        consulta_artista.execute();
        resultArtista = consulta_artista.getResultSet();

        while (resultArtista.next()) {
            datosArtista.add(new ModelArtista(
                    resultArtista.getInt("id_artista"),
                    resultArtista.getString("nombre_artista"),
                    resultArtista.getString("tipo_documento"),
                    resultArtista.getString("numero_documento"),
                    resultArtista.getString("telefono"),
                    resultArtista.getString("ciudad"),
                    resultArtista.getString("genero"),
                    resultArtista.getString("subgenero"),
                    resultArtista.getString("website"),
                    resultArtista.getString("descripcion"),
                    resultArtista.getString("disponibilidad"),
                    resultArtista.getString("latLng"),
                    resultArtista.getInt("disponible"),
                    resultArtista.getString("voces"),
                    resultArtista.getString("formato"),
                    resultArtista.getInt("integrantes"),
                    resultArtista.getInt("promedio"),
                    resultArtista.getInt("aprobado")));
        }

        resultArtista.close();
        consulta_artista.close();
        conexion.close();
        return datosArtista;
    }

    /**
     * Plain SELECT on the remote multimedia table by identificador. Each row gives the profile
     * image, three gallery images with their thumbnails, and two video keys.
     */
    List<ModelMedia> consultaImagenes(Connection con, int identificador) throws SQLException {
        datosMedia.clear();
        obtenimgperfil = con.prepareStatement("SELECT * FROM multimedia WHERE  identificador = ? ");
        obtenimgperfil.setInt(1, identificador);
        resultaMedia = obtenimgperfil.executeQuery();

        while (resultaMedia.next()) {
            datosMedia.add(new ModelMedia(
                    resultaMedia.getInt("identificador"),
                    resultaMedia.getString("correo"),
                    resultaMedia.getString("img_perfil"),
                    resultaMedia.getString("img_galery1"),
                    resultaMedia.getString("img_galery2"),
                    resultaMedia.getString("img_galery3"),
                    resultaMedia.getString("tumb_galery1"),
                    resultaMedia.getString("tumb_galery2"),
                    resultaMedia.getString("tumb_galery3"),
                    resultaMedia.getString("video_youtube1"),
                    resultaMedia.getString("video_youtube2")));
        }

        resultaMedia.close();
        obtenimgperfil.close();
        con.close();
        return datosMedia;
    }

    //NORMALES
    List<ModelDatos> buscArtistaPorCiudad(Connection conexion, String ciudad, String genero) throws SQLException {
        // Searches by city and genre through artistas_por_ciudad. Each row merges profile, media,
        // balance and payment columns into one ModelDatos in the constructor's positional order.
        // Adding a field therefore means editing every method here that builds this same
        // constructor call.
        listaDatos.clear();
        consulta_artista = conexion.prepareCall("CALL artistas_por_ciudad(?, ?)");
        consulta_artista.setString(1, ciudad);
        consulta_artista.setString(2, genero);
        consulta_artista.execute();
        resultArtista = consulta_artista.getResultSet();

        while (resultArtista.next()) {
            listaDatos.add(new ModelDatos(
                    resultArtista.getString("correo"),
                    resultArtista.getString("img_perfil"),
                    resultArtista.getString("img_galery1"),
                    resultArtista.getString("img_galery2"),
                    resultArtista.getString("img_galery3"),
                    resultArtista.getString("tumb_galery1"),
                    resultArtista.getString("tumb_galery2"),
                    resultArtista.getString("tumb_galery3"),
                    resultArtista.getString("video_youtube1"),
                    resultArtista.getString("video_youtube2"),
                    resultArtista.getInt("id_artista"),
                    resultArtista.getString("nombre_artista"),
                    resultArtista.getString("tipo_documento"),
                    resultArtista.getString("numero_documento"),
                    resultArtista.getString("telefono"),
                    resultArtista.getString("ciudad"),
                    resultArtista.getString("genero"),
                    resultArtista.getString("subgenero"),
                    resultArtista.getString("website"),
                    resultArtista.getString("descripcion"),
                    resultArtista.getString("disponibilidad"),
                    resultArtista.getString("latLng"),
                    resultArtista.getInt("disponible"),
                    resultArtista.getInt("aprobado"),
                    resultArtista.getString("token"),
                    resultArtista.getInt("saldo"),
                    resultArtista.getInt("credito"),
                    resultArtista.getInt("prestamo"),
                    resultArtista.getString("voces"),
                    resultArtista.getString("formato"),
                    resultArtista.getInt("integrantes"),
                    resultArtista.getInt("promedio"),
                    resultArtista.getString("apikey"),
                    resultArtista.getString("apilogin"),
                    resultArtista.getInt("merchantid"),
                    resultArtista.getInt("accountId")));
        }

        resultArtista.close();
        consulta_artista.close();
        conexion.close();
        // Logs the hit count after the Connection is closed; this reads only the in-memory list.
        Log.d(TAG, "Artistas encontrados: " + listaDatos.size());
        return listaDatos;
    }

    /**
     * Same as the two-argument search, with the subgenre added as the procedure's third argument.
     */
    List<ModelDatos> buscArtistaPorCiudad(Connection conexion, String ciudad, String genero, String subgenero) throws SQLException {
        listaDatos.clear();
        consulta_artista = conexion.prepareCall("CALL artistas_por_ciudad_sub_genero(?, ?, ?)");
        consulta_artista.setString(1, ciudad);
        consulta_artista.setString(2, genero);
        consulta_artista.setString(3, subgenero);
        consulta_artista.execute();
        resultArtista = consulta_artista.getResultSet();

        while (resultArtista.next()) {
            listaDatos.add(new ModelDatos(
                    resultArtista.getString("correo"),
                    resultArtista.getString("img_perfil"),
                    resultArtista.getString("img_galery1"),
                    resultArtista.getString("img_galery2"),
                    resultArtista.getString("img_galery3"),
                    resultArtista.getString("tumb_galery1"),
                    resultArtista.getString("tumb_galery2"),
                    resultArtista.getString("tumb_galery3"),
                    resultArtista.getString("video_youtube1"),
                    resultArtista.getString("video_youtube2"),
                    resultArtista.getInt("id_artista"),
                    resultArtista.getString("nombre_artista"),
                    resultArtista.getString("tipo_documento"),
                    resultArtista.getString("numero_documento"),
                    resultArtista.getString("telefono"),
                    resultArtista.getString("ciudad"),
                    resultArtista.getString("genero"),
                    resultArtista.getString("subgenero"),
                    resultArtista.getString("website"),
                    resultArtista.getString("descripcion"),
                    resultArtista.getString("disponibilidad"),
                    resultArtista.getString("latLng"),
                    resultArtista.getInt("disponible"),
                    resultArtista.getInt("aprobado"),
                    resultArtista.getString("token"),
                    resultArtista.getInt("saldo"),
                    resultArtista.getInt("credito"),
                    resultArtista.getInt("prestamo"),
                    resultArtista.getString("voces"),
                    resultArtista.getString("formato"),
                    resultArtista.getInt("integrantes"),
                    resultArtista.getInt("promedio"),
                    resultArtista.getString("apikey"),
                    resultArtista.getString("apilogin"),
                    resultArtista.getInt("merchantid"),
                    resultArtista.getInt("accountId")));
        }

        resultArtista.close();

        consulta_artista.close();
        conexion.close();
        return listaDatos;
    }

    /**
     * Fetches one artist by id through artistas_por_id, using the full ModelDatos layout. The
     * result is still a list, empty when the id is unknown.
     */
    List<ModelDatos> buscArtistaPorId(Connection cn, int idArtista) throws SQLException {
        listaDatos.clear();
        consulta_artista = cn.prepareCall("CALL artistas_por_id(?)");
        consulta_artista.setInt(1, idArtista);
        consulta_artista.execute();
        resultArtista = consulta_artista.getResultSet();

        while (resultArtista.next()) {
            listaDatos.add(new ModelDatos(
                    resultArtista.getString("correo"),
                    resultArtista.getString("img_perfil"),
                    resultArtista.getString("img_galery1"),
                    resultArtista.getString("img_galery2"),
                    resultArtista.getString("img_galery3"),
                    resultArtista.getString("tumb_galery1"),
                    resultArtista.getString("tumb_galery2"),
                    resultArtista.getString("tumb_galery3"),
                    resultArtista.getString("video_youtube1"),
                    resultArtista.getString("video_youtube2"),
                    resultArtista.getInt("id_artista"),
                    resultArtista.getString("nombre_artista"),
                    resultArtista.getString("tipo_documento"),
                    resultArtista.getString("numero_documento"),
                    resultArtista.getString("telefono"),
                    resultArtista.getString("ciudad"),
                    resultArtista.getString("genero"),
                    resultArtista.getString("subgenero"),
                    resultArtista.getString("website"),
                    resultArtista.getString("descripcion"),
                    resultArtista.getString("disponibilidad"),
                    resultArtista.getString("latLng"),
                    resultArtista.getInt("disponible"),
                    resultArtista.getInt("aprobado"),
                    resultArtista.getString("token"),
                    resultArtista.getInt("saldo"),
                    resultArtista.getInt("credito"),
                    resultArtista.getInt("prestamo"),
                    resultArtista.getString("voces"),
                    resultArtista.getString("formato"),
                    resultArtista.getInt("integrantes"),
                    resultArtista.getInt("promedio"),
                    resultArtista.getString("apikey"),
                    resultArtista.getString("apilogin"),
                    resultArtista.getInt("merchantid"),
                    resultArtista.getInt("accountId")));
        }

        resultArtista.close();
        consulta_artista.close();
        cn.close();

        return listaDatos;
    }

    /**
     * Name search through artistas_por_nombre. How the name is matched, exact or partial, is
     * decided inside the procedure.
     */
    List<ModelDatos> buscArtistaPorNombre(Connection cn, String nombre) throws SQLException {
        listaDatos.clear();
        consulta_artista = cn.prepareCall("CALL artistas_por_nombre(?)");
        consulta_artista.setString(1, nombre);
        consulta_artista.execute();
        resultArtista = consulta_artista.getResultSet();

        while (resultArtista.next()) {
            listaDatos.add(new ModelDatos(
                    resultArtista.getString("correo"),
                    resultArtista.getString("img_perfil"),
                    resultArtista.getString("img_galery1"),
                    resultArtista.getString("img_galery2"),
                    resultArtista.getString("img_galery3"),
                    resultArtista.getString("tumb_galery1"),
                    resultArtista.getString("tumb_galery2"),
                    resultArtista.getString("tumb_galery3"),
                    resultArtista.getString("video_youtube1"),
                    resultArtista.getString("video_youtube2"),
                    resultArtista.getInt("id_artista"),
                    resultArtista.getString("nombre_artista"),
                    resultArtista.getString("tipo_documento"),
                    resultArtista.getString("numero_documento"),
                    resultArtista.getString("telefono"),
                    resultArtista.getString("ciudad"),
                    resultArtista.getString("genero"),
                    resultArtista.getString("subgenero"),
                    resultArtista.getString("website"),
                    resultArtista.getString("descripcion"),
                    resultArtista.getString("disponibilidad"),
                    resultArtista.getString("latLng"),
                    resultArtista.getInt("disponible"),
                    resultArtista.getInt("aprobado"),
                    resultArtista.getString("token"),
                    resultArtista.getInt("saldo"),
                    resultArtista.getInt("credito"),
                    resultArtista.getInt("prestamo"),
                    resultArtista.getString("voces"),
                    resultArtista.getString("formato"),
                    resultArtista.getInt("integrantes"),
                    resultArtista.getInt("promedio"),
                    resultArtista.getString("apikey"),
                    resultArtista.getString("apilogin"),
                    resultArtista.getInt("merchantid"),
                    resultArtista.getInt("accountId")));
        }

        resultArtista.close();
        consulta_artista.close();
        cn.close();

        return listaDatos;
    }

    /**
     * Filter search by voice, format and member count through artistas_por_filtros. The filter
     * values are logged first, so an empty result can be traced back to its inputs.
     */
    List<ModelDatos> buscArtistaPorFiltros(Connection conn, String voz, String formato, int cantidad) throws SQLException {
        listaDatos.clear();
        Log.d(TAG, "=== Buscando: " +
                "\nvoz: " + voz +
                " \nformato: " + formato +
                " \nCantidad: " + cantidad);
        consulta_artista = conn.prepareCall("CALL artistas_por_filtros(?, ?, ?)");
        consulta_artista.setString(1, voz);
        consulta_artista.setString(2, formato);
        consulta_artista.setInt(3, cantidad);
        consulta_artista.execute();
        resultArtista = consulta_artista.getResultSet();

        while (resultArtista.next()) {
            listaDatos.add(new ModelDatos(
                    resultArtista.getString("correo"),
                    resultArtista.getString("img_perfil"),
                    resultArtista.getString("img_galery1"),
                    resultArtista.getString("img_galery2"),
                    resultArtista.getString("img_galery3"),
                    resultArtista.getString("tumb_galery1"),
                    resultArtista.getString("tumb_galery2"),
                    resultArtista.getString("tumb_galery3"),
                    resultArtista.getString("video_youtube1"),
                    resultArtista.getString("video_youtube2"),
                    resultArtista.getInt("id_artista"),
                    resultArtista.getString("nombre_artista"),
                    resultArtista.getString("tipo_documento"),
                    resultArtista.getString("numero_documento"),
                    resultArtista.getString("telefono"),
                    resultArtista.getString("ciudad"),
                    resultArtista.getString("genero"),
                    resultArtista.getString("subgenero"),
                    resultArtista.getString("website"),
                    resultArtista.getString("descripcion"),
                    resultArtista.getString("disponibilidad"),
                    resultArtista.getString("latLng"),
                    resultArtista.getInt("disponible"),
                    resultArtista.getInt("aprobado"),
                    resultArtista.getString("token"),
                    resultArtista.getInt("saldo"),
                    resultArtista.getInt("credito"),
                    resultArtista.getInt("prestamo"),
                    resultArtista.getString("voces"),
                    resultArtista.getString("formato"),
                    resultArtista.getInt("integrantes"),
                    resultArtista.getInt("promedio"),
                    resultArtista.getString("apikey"),
                    resultArtista.getString("apilogin"),
                    resultArtista.getInt("merchantid"),
                    resultArtista.getInt("accountId")));
        }

        resultArtista.close();
        consulta_artista.close();
        conn.close();
        Log.d(TAG, "Artistas encontrados: " + listaDatos.size());
        return listaDatos;
    }

    /**
     * Loads a chat partner from usuarios by id into the artist-shaped ModelDatos. Only mail, id
     * (id_usuario placed in the id_artista slot) and token are filled; every other string is null
     * and every number 0, so callers may rely on just those three.
     */
    List<ModelDatos> buscaChaterPorId(Connection cn, int idUsuario) throws SQLException {
        listaDatos.clear();
        consulta_chater = cn.prepareStatement("SELECT * FROM usuarios WHERE id_usuario = ?");
        consulta_chater.setInt(1, idUsuario);
        consulta_chater.execute();
        resultArtista = consulta_chater.getResultSet();

        while (resultArtista.next()) {
            listaDatos.add(new ModelDatos(
                    resultArtista.getString("correo"),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    resultArtista.getInt("id_usuario"),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    0,
                    0,
                    resultArtista.getString("token"),
                    0,
                    0,
                    0,
                    null,
                    null,
                    0,
                    0,
                    null,
                    null,
                    0,
                    0));
        }

        resultArtista.close();
        consulta_chater.close();
        cn.close();
        return listaDatos;
    }

    /**
     * Loads both directions of one conversation, with the current user's mail taken from
     * Inicio.correo.
     */
    ArrayList<ModelChat> obtenChat(Connection cn, String correoChater) throws SQLException {
        listaChat.clear();
        // AND binds tighter than OR, so this reads (recibe = me AND envia = partner) OR (recibe =
        // partner AND envia = me). That is why the two mails are bound twice in swapped order. No
        // ORDER BY is given, so row order is whatever the server returns.
        obten_chat = cn.prepareStatement("SELECT * FROM chat WHERE  user_recibe = ? AND user_envia = ? OR user_recibe = ? AND user_envia = ?");
        obten_chat.setString(1, Inicio.correo);
        obten_chat.setString(2, correoChater);
        obten_chat.setString(3, correoChater);
        obten_chat.setString(4, Inicio.correo);
        resultaChat = obten_chat.executeQuery();

        while (resultaChat.next()) {
            listaChat.add(new ModelChat(resultaChat.getInt("id_chat"),
                    resultaChat.getString("user_envia"),
                    resultaChat.getString("user_recibe"),
                    resultaChat.getString("contenido"),
                    resultaChat.getString("fecha"),
                    resultaChat.getString("hora"),
                    resultaChat.getInt("visto"),
                    resultaChat.getString("token")));
        }

        resultaChat.close();
        obten_chat.close();
        cn.close();
        return listaChat;
    }

    ArrayList<String> buscaSubGenero(Connection cn, String genero, boolean todos) throws SQLException {
        listaRetorno.clear();
        if (todos) listaRetorno.add("...");

        psComun = cn.prepareStatement("SELECT subgenero FROM artistas WHERE genero = ? GROUP BY subgenero");
        psComun.setString(1, genero);
        resultComun = psComun.executeQuery();

        while (resultComun.next()) {
            listaRetorno.add(resultComun.getString("subgenero"));
        }

        resultComun.close();
        psComun.close();
        cn.close();
        return listaRetorno;
    }

    /**
     * Reads the credit row whose id_creditos equals the current user id from Inicio. Both expiry
     * columns are read as long.
     */
    List<ModelCreditos> getListCreditos(Connection cn) throws SQLException {
        listCreditos.clear();
        psComun = cn.prepareStatement("SELECT * FROM creditos WHERE  id_creditos = ?");
        psComun.setInt(1, Inicio.identificador);
        resultComun = psComun.executeQuery();

        while (resultComun.next()) {
            listCreditos.add(new ModelCreditos(
                    resultComun.getInt("id_creditos"),
                    resultComun.getString("codigo"),
                    resultComun.getInt("puntos"),
                    resultComun.getInt("saldo"),
                    resultComun.getLong("expira_saldo"),
                    resultComun.getInt("credito"),
                    resultComun.getLong("expira_credito"),
                    resultComun.getInt("prestamo")));
        }

        resultComun.close();
        psComun.close();
        cn.close();
        return listCreditos;
    }

    //CALLABLESTATEMENT
    List<ModelInfoCentral> getListaInfoCentral(Connection cn) throws SQLException {
        // Calls info_pricipal with the current user id and maps each row into ModelInfoCentral, a
        // mix of credit settings and contract fields.
        listaInfoCentral.clear();
        csComun = cn.prepareCall("CALL info_pricipal(?)");
        csComun.setInt(1, Inicio.identificador);
        csComun.execute();
        resultComun = csComun.getResultSet();

        while (resultComun.next()) {
            listaInfoCentral.add(new ModelInfoCentral(
                    resultComun.getInt("playa"),
                    resultComun.getInt("id_evento"),
                    resultComun.getString("authorization"),
                    resultComun.getInt("puntos_x_credito"),
                    resultComun.getInt("valor_credito"),
                    resultComun.getLong("vigencia_credito"),
                    resultComun.getInt("id_contrato"),
                    resultComun.getInt("id_artista"),
                    resultComun.getString("nombre_artista"),
                    resultComun.getString("fecha"),
                    resultComun.getString("hora"),
                    resultComun.getLong("unixtime"),
                    resultComun.getString("genero"),
                    resultComun.getInt("estado"),
                    resultComun.getInt("promedio"),
                    resultComun.getInt("prorroga")));
        }

        resultComun.close();
        csComun.close();
        cn.close();
        return  listaInfoCentral;
    }

    /**
     * Lists an artist's contracts through ver_lista_contratos, including the nombre_registrado
     * column the procedure adds.
     */
    List<ModelContratos> verLisaContratos(Connection cn, int idArtista) throws SQLException {
        lisaContratos.clear();
        csComun = cn.prepareCall("CALL ver_lista_contratos(?)");
        csComun.setInt(1, idArtista);
        csComun.execute();
        resultComun = csComun.getResultSet();

        while (resultComun.next()) {
            // Labels such as monbre and posision must stay spelled exactly as the remote result
            // names them, since getString looks columns up by name.
            lisaContratos.add(new ModelContratos(
                    resultComun.getInt("id_contrato"),
                    resultComun.getInt("id_artista"),
                    resultComun.getInt("id_cliente"),
                    resultComun.getString("nombre_artista"),
                    resultComun.getString("monbre"),
                    resultComun.getString("direccion"),
                    resultComun.getString("posision"),
                    resultComun.getString("telefono"),
                    resultComun.getString("motivo"),
                    resultComun.getString("fecha"),
                    resultComun.getString("hora"),
                    resultComun.getLong("unixtime"),
                    resultComun.getString("fecha_creada"),
                    resultComun.getString("genero"),
                    resultComun.getString("ciudad"),
                    resultComun.getInt("estado"),
                    resultComun.getInt("prorroga"),
                    resultComun.getInt("rating"),
                    resultComun.getString("nombre_registrado")));
        }

        resultComun.close();
        csComun.close();
        cn.close();
        return lisaContratos;
    }

    /**
     * Contracts where the current user is the client, read straight from the contratos table. This
     * query has no nombre_registrado, so null fills that last slot.
     */
    List<ModelContratos> veMisContratos(Connection cn) throws SQLException {
        lisaContratos.clear();
        psComun = cn.prepareStatement("SELECT * FROM contratos where id_cliente = ?");
        psComun.setInt(1, Inicio.identificador);
        resultComun = psComun.executeQuery();

        while (resultComun.next()) {
            lisaContratos.add(new ModelContratos(
                    resultComun.getInt("id_contrato"),
                    resultComun.getInt("id_artista"),
                    resultComun.getInt("id_cliente"),
                    resultComun.getString("nombre_artista"),
                    resultComun.getString("monbre"),
                    resultComun.getString("direccion"),
                    resultComun.getString("posision"),
                    resultComun.getString("telefono"),
                    resultComun.getString("motivo"),
                    resultComun.getString("fecha"),
                    resultComun.getString("hora"),
                    resultComun.getLong("unixtime"),
                    resultComun.getString("fecha_creada"),
                    resultComun.getString("genero"),
                    resultComun.getString("ciudad"),
                    resultComun.getInt("estado"),
                    resultComun.getInt("prorroga"),
                    resultComun.getInt("rating"),
                    null));
        }

        resultComun.close();
        psComun.close();
        cn.close();
        return lisaContratos;
    }

    /**
     * Same contract layout, fetched through ver_lista_contratos_contrato2 with a contract id as
     * the only argument.
     */
    List<ModelContratos> getLisaContratos2(Connection cn, int idContrato) throws SQLException {
        lisaContratos.clear();
        csComun = cn.prepareCall("CALL ver_lista_contratos_contrato2(?)");
        csComun.setInt(1, idContrato);
        csComun.execute();
        resultComun = csComun.getResultSet();

        while (resultComun.next()) {
            lisaContratos.add(new ModelContratos(
                    resultComun.getInt("id_contrato"),
                    resultComun.getInt("id_artista"),
                    resultComun.getInt("id_cliente"),
                    resultComun.getString("nombre_artista"),
                    resultComun.getString("monbre"),
                    resultComun.getString("direccion"),
                    resultComun.getString("posision"),
                    resultComun.getString("telefono"),
                    resultComun.getString("motivo"),
                    resultComun.getString("fecha"),
                    resultComun.getString("hora"),
                    resultComun.getLong("unixtime"),
                    resultComun.getString("fecha_creada"),
                    resultComun.getString("genero"),
                    resultComun.getString("ciudad"),
                    resultComun.getInt("estado"),
                    resultComun.getInt("prorroga"),
                    resultComun.getInt("rating"),
                    resultComun.getString("nombre_registrado")));
        }
        resultComun.close();
        csComun.close();
        cn.close();
        return lisaContratos;
    }

    /**
     * Lists open laplaya entries for the city and genre currently stored in Inicio, through
     * lista_playa.
     */
    ArrayList<ModelPlaya> getListaPlaya(Connection cn) throws SQLException {
        listaPlaya.clear();
        csComun = cn.prepareCall("CALL lista_playa(?, ?)");
        csComun.setString(1, Inicio.ciudad);
        csComun.setString(2, Inicio.genero);
        csComun.execute();
        resultComun = csComun.getResultSet();

        while (resultComun.next()) {
            listaPlaya.add(new ModelPlaya(
                    resultComun.getInt("id_even"),
                    resultComun.getInt("id_cliente"),
                    resultComun.getInt("id_artista"),
                    resultComun.getString("nombre"),
                    resultComun.getString("ciudad"),
                    resultComun.getString("direccion"),
                    resultComun.getString("posicion"),
                    resultComun.getString("telefono"),
                    resultComun.getString("motivo"),
                    resultComun.getString("genero"),
                    resultComun.getLong("tiempo"),
                    resultComun.getInt("tomado"),
                    resultComun.getInt("activo")));
        }

        resultComun.close();
        csComun.close();
        cn.close();
        return listaPlaya;
    }

    //PREPARESTATEMENT
    @SuppressLint("SimpleDateFormat")
    List<ModelContratos> datosContrato(Connection cn) throws SQLException {

        // Turns the user's one active laplaya entry (activo = 1, LIMIT 1) into a ModelContratos so
        // it can be shown like a contract. id_even fills the contract id slot, activo fills
        // estado, artist id, prorroga and rating are 0, and absent names are empty strings.
        lisaContratos.clear();
        psComun =cn.prepareStatement("SELECT * FROM laplaya WHERE id_cliente = ? AND activo = 1 LIMIT 1");
        psComun.setInt(1, Inicio.identificador);
        resultComun = psComun.executeQuery();

        while (resultComun.next()) {
            // tiempo is in seconds while Date expects milliseconds, hence the factor 1000: tiempo
            // 3600 becomes 3,600,000 ms. The two formatters then render that instant in the
            // device's default time zone.
            long tiempo = resultComun.getLong("tiempo");
            long unix = tiempo * 1000;
            date = new Date(unix);

            sfFecha = new SimpleDateFormat("yyyy-MM-dd");
            sfHora = new SimpleDateFormat("HH:mm");

            lisaContratos.add(new ModelContratos(
                    resultComun.getInt("id_even"),
                    0,
                    resultComun.getInt("id_cliente"),
                    "",
                    resultComun.getString("nombre"),
                    resultComun.getString("direccion"),
                    resultComun.getString("posicion"),
                    resultComun.getString("telefono"),
                    resultComun.getString("motivo"),
                    sfFecha.format(date),
                    sfHora.format(date),
                    tiempo,
                    "",
                    resultComun.getString("genero"),
                    resultComun.getString("ciudad"),
                    resultComun.getInt("activo"),
                    0,
                    0,
                    ""));
        }

        resultComun.close();
        psComun.close();
        cn.close();

        return lisaContratos;
    }

    /**
     * Reads the postulations linking the current user and the given artist through
     * get_postulacion, keeping only the three ids of each row.
     */
    List<ModelPostulaciones> getPostulaciones(Connection cn, int idArtista) throws SQLException {
        postulaciones.clear();
        csComun = cn.prepareCall("CALL get_postulacion(?, ?)");
        csComun.setInt(1, Inicio.identificador);
        csComun.setInt(2, idArtista);
        csComun.execute();
        resultComun = csComun.getResultSet();

        while (resultComun.next()) {
            postulaciones.add(new ModelPostulaciones(resultComun.getInt("ideven"),
                    resultComun.getInt("idcliente"),
                    resultComun.getInt("idartista")));
        }

        csComun.close();
        resultComun.close();
        cn.close();
        return postulaciones;
    }

    /**
     * Collects the ratings of an artist's contracts in estado 0 or 6. Because AND binds tighter
     * than OR, the artist id is bound once per branch. Averaging is left to the caller, and with
     * no matching contracts the list is empty.
     */
    public List<Integer> getPromedio(Connection cn, int idArtista) throws SQLException {
        listaPromedio.clear();
        psComun = cn.prepareStatement("SELECT rating FROM contratos WHERE id_artista = ? AND estado = ? OR id_artista = ? AND estado = ?");
        psComun.setInt(1, idArtista);
        psComun.setInt(2, 0);
        psComun.setInt(3, idArtista);
        psComun.setInt(4, 6);
        resultComun = psComun.executeQuery();

        while (resultComun.next()) {
            listaPromedio.add(resultComun.getInt("rating"));
        }

        resultComun.close();
        psComun.close();
        cn.close();
        return listaPromedio;
    }

    /**
     * Reads every comentarios row for one artist in server order, including the puntos each
     * comment carries.
     */
    ArrayList<ModelComenta> getListComenta(Connection cn, int idArtista) throws SQLException {
        listComenta.clear();
        psComun = cn.prepareStatement("SELECT * FROM comentarios WHERE id_artista = ?");
        psComun.setInt(1, idArtista);
        resultComun = psComun.executeQuery();

        while (resultComun.next()) {
            listComenta.add(new ModelComenta(
                    resultComun.getInt("id_comentario"),
                    resultComun.getInt("id_artista"),
                    resultComun.getInt("id_cliente"),
                    resultComun.getString("comentario"),
                    resultComun.getString("fecha"),
                    resultComun.getInt("puntos")));
        }

        resultComun.close();
        psComun.close();
        cn.close();
        return listComenta;
    }

    /**
     * Reads the mailsoporte and clave columns of every infocentral row, one ModelMail per row.
     */
    List<ModelMail> getMailParam(Connection cn) throws SQLException {
        listmail.clear();
        psComun = cn.prepareStatement("SELECT * FROM infocentral");
        resultComun = psComun.executeQuery();

        while (resultComun.next()) {
            listmail.add(new ModelMail(resultComun.getString("mailsoporte"),
                    resultComun.getString("clave")));
        }

        resultComun.close();
        psComun.close();
        cn.close();
        return listmail;
    }

    /**
     * Sets activo from 1 to 0 on the current user's laplaya entries; rows already at 0 are left as
     * they are. The return is the 0 assigned first, because the update count is not read, so any
     * failure shows only as the thrown SQLException.
     */
    int cancelaPlaya(Connection cn) throws SQLException {
        paRetornar = 0;
        psComun = cn.prepareStatement("UPDATE laplaya SET activo = ? WHERE id_cliente = ? AND activo = ?");
        psComun.setInt(1, 0);
        psComun.setInt(2, Inicio.identificador);
        psComun.setInt(3, 1);
        psComun.executeUpdate();

        psComun.close();
        cn.close();
        return paRetornar;
    }

    /**
     * Moves a contract to estado 2 by id whatever its current state, the same update
     * rechazaExtension runs. It returns 0, and failure shows only as SQLException.
     */
    int cancelaProrroga(Connection cn, int idcontrato) throws SQLException {
        paRetornar = 0;
        psComun = cn.prepareStatement("UPDATE contratos SET estado = ? WHERE id_contrato = ?");
        psComun.setInt(1, 2);
        psComun.setInt(2, idcontrato);
        psComun.executeUpdate();

        psComun.close();
        cn.close();
        return paRetornar;
    }

    //CALLABLESTATEMENT
    int subeAPlaya(Connection cn, ModelPlaya modelPlaya) throws SQLException {
        // Posts a new laplaya entry through sube_a_playa. The tenth parameter is an OUT integer
        // with the id the procedure reports, and that id is returned. registerOutParameter has to
        // come before execute, or getInt has nothing to read.
        paRetornar = 0;
        lastId = 0;
        registra_usuario = cn.prepareCall("CALL sube_a_playa(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        registra_usuario.setInt(1, Inicio.identificador);
        registra_usuario.setString(2, modelPlaya.getNombre());
        registra_usuario.setString(3, modelPlaya.ciudad);
        registra_usuario.setString(4, modelPlaya.getDireccion());
        registra_usuario.setString(5, modelPlaya.getPosition());
        registra_usuario.setString(6, modelPlaya.getTelefono());
        registra_usuario.setString(7, modelPlaya.getMotivo());
        registra_usuario.setString(8, modelPlaya.getGenero());
        registra_usuario.setLong(9, modelPlaya.getTiempo());
        registra_usuario.registerOutParameter(10, Types.INTEGER);
        registra_usuario.execute();
        lastId = registra_usuario.getInt(10);

        registra_usuario.close();
        cn.close();

        return lastId;
    }

    /**
     * Creates an account through registra_usuario. The OUT integer sits at position 6, between
     * inputs, so positions must match the procedure's signature exactly. The id it reports is
     * returned, and pass is sent as given.
     */
    int registraUsuarios(Connection cn, String correo, String nombre, String pass, String dispositivo, String codigo, String fechaNace) throws SQLException {
        lastId = 0;
        registra_usuario = cn.prepareCall("CALL registra_usuario(?, ?, ?, ?, ?, ?, ?)");
        registra_usuario.setString(1, correo);
        registra_usuario.setString(2, nombre);
        registra_usuario.setString(3, pass);
        registra_usuario.setString(4, dispositivo);
        registra_usuario.setString(5, codigo);
        registra_usuario.registerOutParameter(6, Types.INTEGER);
        registra_usuario.setString(7, fechaNace);

        registra_usuario.execute();
        lastId = registra_usuario.getInt(6);

        registra_usuario.close();
        cn.close();

        return lastId;
    }

    /**
     * Same as registraUsuarios, with the Facebook id in the third position and this device's token
     * added as an eighth argument.
     */
    int registraUsuarioFacebook(Connection conn, String correo, String nombre, String idFacebook, String dispositivo, String codigo, String fechaNace) throws SQLException {
        lastId = 0;
        registra_usuario = conn.prepareCall("CALL registra_usuario_facebook(?, ?, ?, ?, ?, ?, ?, ?)");
        registra_usuario.setString(1, correo);
        registra_usuario.setString(2, nombre);
        registra_usuario.setString(3, idFacebook);
        registra_usuario.setString(4, dispositivo);
        registra_usuario.setString(5, codigo);
        registra_usuario.registerOutParameter(6, Types.INTEGER);
        registra_usuario.setString(7, fechaNace);
        registra_usuario.setString(8, miToken);
        registra_usuario.execute();
        lastId = registra_usuario.getInt(6);
        registra_usuario.close();
        conn.close();

        return lastId;
    }
    //*** FIN CONSULTAS GENERALES **** //

    //*** INICIO CONSULTAS ACTUALIZACION **/
    int actualizaInfoPayu(Connection con, String apiKey, String apiLogin, String merchantId, String accountId) {
        // Stores the four payment settings on the current artist row, with merchantId and
        // accountId bound as text. Unlike most methods here it catches SQLException itself, so it
        // returns only 1 when the update ran or -1 when it threw.
        paRetornar = 0;
        try {
            actualizaInfoArtista = con.prepareStatement("UPDATE artistas SET apikey = ?, apilogin = ?, merchantid = ?, accountId = ? WHERE id_artista = ?");
            actualizaInfoArtista.setString(1, apiKey);
            actualizaInfoArtista.setString(2, apiLogin);
            actualizaInfoArtista.setString(3, merchantId);
            actualizaInfoArtista.setString(4, accountId);
            actualizaInfoArtista.setInt(5, Inicio.identificador);
            actualizaInfoArtista.executeUpdate();

            actualizaInfoArtista.close();
            con.close();
           paRetornar = 1;
        } catch (SQLException e) {
            e.printStackTrace();
            paRetornar = -1;
        }

        return paRetornar;
    }

    /**
     * Changes a password through actualiza_clave, passing it through Hash.sha1 before it leaves
     * the device. cambio is passed through unchanged, and the OUT integer at position 4 is
     * returned.
     */
    int actualizaClave(Connection cn, String user, String password, int cambio) throws SQLException {
        paRetornar = 0;
        actualiza_clave = cn.prepareCall("CALL actualiza_clave(?, ?, ?, ?)");
        actualiza_clave.setString(1, user);
        actualiza_clave.setString(2, Hash.sha1(password));
        actualiza_clave.setInt(3, cambio);
        actualiza_clave.registerOutParameter(4, Types.INTEGER);
        actualiza_clave.execute();
        paRetornar = actualiza_clave.getInt(4);

        actualiza_clave.close();
        cn.close();
        return paRetornar;
    }

    /**
     * Registers the current user as an artist, adding the id and mail from Inicio to the form
     * values. The OUT integer at position 14 is returned.
     */
    int registraArtista(Connection conn, String nombre, String tipoDocumento, String identificacion, String telefono, String ciudad, String genero, String subgenero, String website, String descripcion, int integrantes, String formato) throws SQLException {
        paRetornar = 0;
        registraartista = conn.prepareCall("CALL registra_artista(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        registraartista.setInt(1, Inicio.identificador);
        registraartista.setString(2, nombre);
        registraartista.setString(3, tipoDocumento);
        registraartista.setString(4, identificacion);
        registraartista.setString(5, telefono);
        registraartista.setString(6, ciudad);
        registraartista.setString(7, Inicio.correo);
        registraartista.setString(8, genero);
        registraartista.setString(9, subgenero);
        registraartista.setString(10, website);
        registraartista.setString(11, descripcion);
        registraartista.setInt(12, integrantes);
        registraartista.setString(13, formato);
        registraartista.registerOutParameter(14, Types.INTEGER);
        registraartista.execute();
        paRetornar = registraartista.getInt(14);

        registraartista.close();
        conn.close();
        return paRetornar;
    }

    /**
     * Stores a chat message through guarda_chat with sender, receiver, text, the model's id_chat
     * and the current user id. fecha goes in last, after the OUT integer at position 6, which is
     * returned.
     */
    int guardaMensaje(Connection cn, ModelChat model, String fecha) throws SQLException {
        paRetornar = 0;
        guarda_chat = cn.prepareCall("CALL guarda_chat(?, ?, ?, ?, ?, ?, ?)");
        guarda_chat.setString(1, model.getUser_envia());
        guarda_chat.setString(2, model.getUser_recibe());
        guarda_chat.setString(3, model.getContenido());
        guarda_chat.setInt(4, model.getId_chat());
        guarda_chat.setInt(5, Inicio.identificador);
        guarda_chat.registerOutParameter(6, Types.INTEGER);
        guarda_chat.setString(7, fecha);
        guarda_chat.execute();

        paRetornar = guarda_chat.getInt(6);

        guarda_chat.close();
        cn.close();

        return paRetornar;
    }

    /**
     * Stores a proposal message tied to an event through guarda_propuesta, sending
     * Inicio.nombre_artista in position 8. The OUT integer at position 7 is returned.
     */
    int guardaPropuesta(Connection cn, ModelChat modelChat, int idEvento) throws SQLException {
        paRetornar = 0;
        guarda_chat = cn.prepareCall("CALL guarda_propuesta(?, ?, ?, ?, ?, ?, ?, ?)");
        guarda_chat.setString(1, modelChat.getUser_envia());
        guarda_chat.setString(2, modelChat.getUser_recibe());
        guarda_chat.setString(3, modelChat.getContenido());
        guarda_chat.setInt(4, modelChat.getId_chat());
        guarda_chat.setInt(5, Inicio.identificador);
        guarda_chat.setInt(6, idEvento);
        guarda_chat.registerOutParameter(7, Types.INTEGER);
        guarda_chat.setString(8, Inicio.nombre_artista);
        guarda_chat.execute();
        paRetornar = guarda_chat.getInt(7);

        guarda_chat.close();
        cn.close();
        return paRetornar;
    }

    /**
     * Saves a contact request through guarda_contacta from the map keys nombre, asunto and
     * detalle, plus Inicio.nombre, mail and id. contactaSoporte differs only in the procedure and
     * in sending Inicio.nombre_artista.
     */
    int guardaContanta(Connection con, Map<String, String> data) throws SQLException {
        paRetornar = 0;
        altadispo = con.prepareCall("CALL guarda_contacta(?, ?, ?, ?, ?, ?, ?)");
        altadispo.setString(1, data.get("nombre"));
        altadispo.setString(2, Inicio.nombre);
        altadispo.setString(3, data.get("asunto"));
        altadispo.setString(4, data.get("detalle"));
        altadispo.setString(5, Inicio.correo);
        altadispo.registerOutParameter(6, Types.INTEGER);
        altadispo.setInt(7, Inicio.identificador);
        altadispo.execute();
        paRetornar = altadispo.getInt(6);
        altadispo.close();
        con.close();
        return paRetornar;
    }

    /**
     * Support request through contacta_soporte. The parameter layout matches guardaContanta, with
     * the OUT integer at position 6 returned.
     */
    int contactaSoporte(Connection con, Map<String, String> data) throws SQLException {
        paRetornar = 0;
        altadispo = con.prepareCall("CALL contacta_soporte(?, ?, ?, ?, ?, ?, ?)");
        altadispo.setString(1, data.get("nombre"));
        altadispo.setString(2, Inicio.nombre_artista);
        altadispo.setString(3, data.get("asunto"));
        altadispo.setString(4, data.get("detalle"));
        altadispo.setString(5, Inicio.correo);
        altadispo.registerOutParameter(6, Types.INTEGER);
        altadispo.setInt(7, Inicio.identificador);
        altadispo.execute();
        paRetornar = altadispo.getInt(6);
        altadispo.close();
        con.close();
        return paRetornar;
    }

    /**
     * Redeems a code for the current user through activa_codigo and returns the procedure's OUT
     * integer, whose meaning is set on the database side.
     */
    int activaCodigo(Connection cn, String codigo) throws SQLException {
        paRetornar = 0;
        activa_codigo = cn.prepareCall("CALL activa_codigo(?, ?, ?)");
        activa_codigo.setString(1, codigo);
        activa_codigo.setInt(2, Inicio.identificador);
        activa_codigo.registerOutParameter(3, Types.INTEGER);
        activa_codigo.execute();
        paRetornar = activa_codigo.getInt(3);

        activa_codigo.close();
        cn.close();
        return paRetornar;
    }

    /**
     * Activates a credit amount for the current user through activa_credito and returns the OUT
     * integer at position 3.
     */
    int activaCredito(Connection cn, int cantidad) throws SQLException {
        paRetornar = 0;
        activa_codigo = cn.prepareCall("CALL activa_credito(?, ?, ?)");
        activa_codigo.setInt(1, Inicio.identificador);
        activa_codigo.setInt(2, cantidad);
        activa_codigo.registerOutParameter(3, Types.INTEGER);
        activa_codigo.execute();
        paRetornar = activa_codigo.getInt(3);

        activa_codigo.close();
        cn.close();
        return paRetornar;
    }

    /**
     * Gifts points from the current user to idobsequiado through activa_credito_regalo and returns
     * the OUT integer at position 4.
     */
    int activaCreditoRegalo(Connection conn, int idobsequiado, int puntosceditos) throws SQLException {
        paRetornar = 0;
        activa_codigo = conn.prepareCall("CALL activa_credito_regalo(?, ?, ?, ?)");
        activa_codigo.setInt(1, Inicio.identificador);
        activa_codigo.setInt(2, idobsequiado);
        activa_codigo.setInt(3, puntosceditos);
        activa_codigo.registerOutParameter(4, Types.INTEGER);
        activa_codigo.execute();
        paRetornar = activa_codigo.getInt(4);

        activa_codigo.close();
        conn.close();
        return paRetornar;
    }

    /**
     * Hires an artist through contrato_artista from a map of form values. idarti and evento must
     * be numeric strings, since Integer.parseInt throws NumberFormatException otherwise, including
     * for a missing key. unixtime is sent as text, and position 14 is the OUT value returned.
     */
    int contratArtista(Connection cn, Map<String, String> info) throws SQLException {
        paRetornar = 0;
        contrata = cn.prepareCall("CALL contrato_artista(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        contrata.setInt(1, Integer.parseInt(info.get("idarti")));
        contrata.setInt(2, Inicio.identificador);
        contrata.setString(3, info.get("nombre_artista"));
        contrata.setString(4, info.get("nombre"));
        contrata.setString(5, info.get("direc"));
        contrata.setString(6, info.get("posit"));
        contrata.setString(7, info.get("telefono"));
        contrata.setString(8, info.get("motivo"));
        contrata.setString(9, info.get("fecha"));
        contrata.setString(10, info.get("hora"));
        contrata.setString(11, info.get("unixtime"));
        contrata.setString(12, info.get("ciudad"));
        contrata.setString(13, info.get("genero"));
        contrata.registerOutParameter(14, Types.INTEGER);
        contrata.setInt(15, Integer.parseInt(info.get("evento")));
        contrata.execute();
        paRetornar = contrata.getInt(14);

        contrata.close();
        cn.close();

        return paRetornar;
    }

    /**
     * The current artist accepts a contract through acepta_evento; the OUT integer at position 4
     * is returned.
     */
    int aceptaSerenata(Connection conn, int idContrato, int idCliente) throws SQLException {
        paRetornar = 0;
        csComun = conn.prepareCall("CALL acepta_evento(?, ?, ?, ?)");
        csComun.setInt(1, Inicio.identificador);
        csComun.setInt(2, idContrato);
        csComun.setInt(3, idCliente);
        csComun.registerOutParameter(4, Types.INTEGER);
        csComun.execute();
        paRetornar = csComun.getInt(4);

        csComun.close();
        conn.close();
        return paRetornar;
    }

    /**
     * The current artist accepts an extension through acepta_extension, which has the same layout
     * as aceptaSerenata.
     */
    int aceptaExtension(Connection conn, int idEvento, int idCliente) throws SQLException {
        paRetornar = 0;
        csComun = conn.prepareCall("CALL acepta_extension(?, ?, ?, ?)");
        csComun.setInt(1, Inicio.identificador);
        csComun.setInt(2, idEvento);
        csComun.setInt(3, idCliente);
        csComun.registerOutParameter(4, Types.INTEGER);
        csComun.execute();
        paRetornar = csComun.getInt(4);

        csComun.close();
        conn.close();
        return paRetornar;
    }

    /**
     * Sets a contract to estado 3 and stamps fecha_cierre and fecha_confirma with tiempo_actual(),
     * a function evaluated by the database. It returns 0, and failures show as SQLException.
     */
    int rechazaSerenata(Connection conn, int idContrato) throws SQLException {
        paRetornar = 0;
        psComun = conn.prepareStatement("UPDATE contratos SET fecha_cierre = tiempo_actual(), fecha_confirma = tiempo_actual(), estado = ? WHERE id_contrato = ?");
        psComun.setInt(1, 3);
        psComun.setInt(2, idContrato);
        psComun.executeUpdate();

        psComun.close();
        conn.close();
        return paRetornar;
    }

    /**
     * Sets a contract to estado 2 by id and returns 0. This is the same statement cancelaProrroga
     * runs.
     */
    int rechazaExtension(Connection conn, int idcontrato) throws SQLException {
        paRetornar = 0;
        psComun = conn.prepareStatement("UPDATE contratos SET estado = ? WHERE id_contrato = ?");
        psComun.setInt(1, 2);
        psComun.setInt(2, idcontrato);
        psComun.executeUpdate();

        psComun.close();
        conn.close();
        return paRetornar;
    }

    /**
     * Cancels a contract through cancela_serenata with a reason and a tipoCancela code. There is
     * no OUT parameter, so 0 is returned after a normal run.
     */
    int cancelaSerenata(Connection con, int idcontrato, String motivo, int tipoCancela) throws SQLException {
        paRetornar = 0;
        csComun = con.prepareCall("CALL cancela_serenata(?, ?, ?)");
        csComun.setInt(1, idcontrato);
        csComun.setString(2, motivo);
        csComun.setInt(3, tipoCancela);
        csComun.execute();
        csComun.close();
        con.close();
        return paRetornar;
    }

    /**
     * Artist-side cancellation through cancela_serenata_artista, which also sends the current user
     * id. It returns 0 after a normal run.
     */
    int cancelaSerenataArtista(Connection conn, int idContrato, String motivo) throws SQLException {
        paRetornar = 0;
        csComun = conn.prepareCall("CALL cancela_serenata_artista(?, ?, ?)");
        csComun.setInt(1, idContrato);
        csComun.setInt(2, Inicio.identificador);
        csComun.setString(3, motivo);
        csComun.execute();
        csComun.close();
        conn.close();
        return paRetornar;
    }

    /**
     * Artist closes a contract through guarda_cierre_artista. The OUT integer sits at position 3,
     * between the inputs, and is returned.
     */
    int terminarSerenata(Connection conn, int contrato, String observacion, int rating) throws SQLException {
        paRetornar = 0;
        csComun = conn.prepareCall("CALL guarda_cierre_artista(?, ?, ?, ?, ?)");
        csComun.setInt(1, contrato);
        csComun.setInt(2, Inicio.identificador);
        csComun.registerOutParameter(3, Types.INTEGER);
        csComun.setString(4, observacion);
        csComun.setInt(5, rating);
        csComun.execute();
        paRetornar = csComun.getInt(3);

        csComun.close();
        conn.close();
        return paRetornar;
    }

    /**
     * Client confirms the end of a contract through guarda_cierre, with rating and observation.
     * The OUT integer at position 6 is returned.
     */
    int confirmaSerenata(Connection conn, int contrato, String observacion, int rating, int idCliente, int idArtista) throws SQLException {
        paRetornar = 0;
        csComun = conn.prepareCall("CALL guarda_cierre(?, ?, ?, ?, ?, ?)");
        csComun.setInt(1, contrato);
        csComun.setInt(2, idCliente);
        csComun.setInt(3, idArtista);
        csComun.setInt(4, rating);
        csComun.setString(5, observacion);
        csComun.registerOutParameter(6, Types.INTEGER);
        csComun.execute();
        paRetornar = csComun.getInt(6);

        csComun.close();
        conn.close();
        return paRetornar;
    }

    /**
     * Saves a notification remotely without pushing it. Parameters 9 and 10 are sent as SQL NULL;
     * notifica is the variant that fills them from extra2 and extra3 and also sends an alert.
     */
    void guardaNotificacion(Connection conn, Map<String, String> info) throws SQLException {
        paRetornar = 0;
        gNoty = conn.prepareCall("CALL guarda_notificacion(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        gNoty.setString(1, info.get("idmio"));
        gNoty.setString(2, info.get("idchater"));
        gNoty.setString(3, info.get("titulo"));
        gNoty.setString(4, info.get("cuerpo"));
        gNoty.setString(5, info.get("extra"));
        gNoty.setString(6, info.get("extra1"));
        gNoty.setString(7, info.get("ideven"));
        gNoty.registerOutParameter(8, Types.INTEGER);
        gNoty.setString(9, null);
        gNoty.setString(10, null);
        gNoty.execute();

        paRetornar = gNoty.getInt(8);
        gNoty.close();
        conn.close();
    }

    //PREPAREDSTATEMENT
    int getPuntos(Connection con) throws SQLException {
        // Returns the puntos column of the current user's credit row, or 0 when there is none. If
        // several rows matched, the last one read wins.
        paRetornar = 0;
        psComun = con.prepareStatement("SELECT puntos FROM creditos WHERE id_creditos = ?");
        psComun.setInt(1, Inicio.identificador);
        resultComun = psComun.executeQuery();
        while (resultComun.next()) {
            paRetornar = resultComun.getInt("puntos");
        }
        resultComun.close();
        psComun.close();
        con.close();

        return paRetornar;
    }
    //CALLABLESTATEMENT

    int agregaProrroga(Connection conn, int id_contrato) throws SQLException {
        // Adds an extension to a contract through agrega_prorroga and returns the OUT integer at
        // position 2.
        paRetornar = 0;
        csComun = conn.prepareCall("CALL agrega_prorroga(?, ?)");
        csComun.setInt(1, id_contrato);
        csComun.registerOutParameter(2, Types.INTEGER);
        csComun.execute();
        paRetornar = csComun.getInt(2);

        csComun.close();
        conn.close();
        return paRetornar;
    }

    /**
     * Reports arrival for a contract through informa_llegada and returns the OUT integer at
     * position 2.
     */
    int informaLlegada(Connection conn, int id_contrato) throws SQLException {
        paRetornar = 0;
        csComun = conn.prepareCall("CALL informa_llegada(?, ?)");
        csComun.setInt(1, id_contrato);
        csComun.registerOutParameter(2, Types.INTEGER);
        csComun.execute();
        paRetornar = csComun.getInt(2);

        csComun.close();
        conn.close();
        return paRetornar;
    }

    /**
     * Confirms arrival for a contract through confirma_llegada and returns the OUT integer at
     * position 2.
     */
    int confirmallegada(Connection conn, int id_contrato) throws SQLException {
        paRetornar = 0;
        csComun = conn.prepareCall("CALL confirma_llegada(?, ?)");
        csComun.setInt(1, id_contrato);
        csComun.registerOutParameter(2, Types.INTEGER);
        csComun.execute();
        paRetornar = csComun.getInt(2);

        csComun.close();
        conn.close();
        return paRetornar;
    }

    //PREPAREDSTATEMENT
    public String getToken(Connection cn, int idcliente) throws SQLException {
        // Returns the push token stored for a user id, or null when no row matches. As a side
        // effect it writes that user's mail into Inicio.mailCliente, which is left unchanged when
        // no row matched.
        retornaString = null;
        psComun = cn.prepareStatement("SELECT token, correo FROM usuarios WHERE id_usuario = ?");
        psComun.setInt(1, idcliente);
        resultComun = psComun.executeQuery();

        while (resultComun.next()) {
            retornaString = resultComun.getString("token");
            Inicio.mailCliente = resultComun.getString("correo");
        }

        resultComun.close();
        psComun.close();
        cn.close();

        return retornaString;
    }

    /**
     * Returns the id of a contract of the current artist in estado 6, or 0 when there is none.
     * With several, the last row in result order wins, since no ORDER BY is given.
     */
    int verPendientes(Connection conn) throws SQLException {
        paRetornar = 0;
        psComun = conn.prepareStatement("SELECT id_contrato FROM contratos WHERE id_artista = ? AND estado = ?");
        psComun.setInt(1, Inicio.identificador);
        psComun.setInt(2, 6);
        resultComun = psComun.executeQuery();

        while (resultComun.next()) {
            paRetornar = resultComun.getInt("id_contrato");
        }

        resultComun.close();
        psComun.close();
        conn.close();

        return paRetornar;
    }

    /**
     * COUNT(*) always yields exactly one row, so the loop runs once. The result is 0 when the
     * current user has no notifications with visto = 0.
     */
    int cuentaNotificaciones(Connection conn) throws SQLException {
        paRetornar = 0;
        psComun = conn.prepareStatement("SELECT COUNT(*) cuenta FROM notificaciones WHERE idmio = ? AND visto = ?");
        psComun.setInt(1, Inicio.identificador);
        psComun.setInt(2, 0);
        resultComun = psComun.executeQuery();
        while (resultComun.next()) {
            paRetornar = resultComun.getInt("cuenta");
        }

        resultComun.close();
        psComun.close();
        conn.close();
        return paRetornar;
    }

    /**
     * Writes the given token to the current user's row only when Inicio.identificador is positive.
     * Otherwise nothing is sent, only a log line is written, and the Connection stays open for the
     * caller.
     */
    void actualizaToken(Connection cn, String token) throws SQLException {

        if (Inicio.identificador > 0) {
            updateToken = cn.prepareStatement("UPDATE usuarios SET token = ? WHERE id_usuario = ?");
            updateToken.setString(1, token);
            updateToken.setInt(2, Inicio.identificador);
            updateToken.executeUpdate();

            updateToken.close();
            cn.close();
            Log.d(TAG, "Token actualizado");

        } else {
            Log.d(TAG, "No se puede enviar el token");
        }
    }

    /**
     * Runs limpia_vencidos with no arguments and ignores any result; what counts as expired is
     * decided inside the procedure.
     */
    void limpiaVencidos(Connection cn) throws SQLException {
        vencidos = cn.prepareCall("CALL limpia_vencidos()");
        vencidos.execute();
        vencidos.close();
        cn.close();
    }

    /**
     * Inserts an error-report row into notificaciones_consola with code 7. The current user is
     * both notificador_id and otr, vista and terminada are 0, and fecha_creada comes from
     * tiempo_actual() on the server. The method returns nothing, so failure shows only as
     * SQLException.
     */
    void notificaConsola(Connection cn) throws SQLException {
        paRetornar = 0;
        psComun = cn.prepareStatement("INSERT INTO notificaciones_consola(tipo_notificacion, code_notifica, notificador_id, vista, otr, fecha_creada, terminada) VALUES(?, ?, ?, ?, ?, tiempo_actual(), ?)");
        psComun.setString(1, "Reporte de Error");
        psComun.setInt(2, 7);
        psComun.setInt(3, Inicio.identificador);
        psComun.setInt(4, 0);
        psComun.setInt(5, Inicio.identificador);
        psComun.setInt(6, 0);
        paRetornar = psComun.executeUpdate();

        psComun.close();
        cn.close();
    }

    //CALLABLESTATEMENT
    int talTempo(Connection conn, Map<String, String> info) throws SQLException {
        // Creates a temporal entry through taltemporal from the current user id and the map's
        // idmio. The OUT integer at position 3 is returned, and verSiRespondio and resTempo take a
        // temporal id.
        paRetornar = 0;
        csComun = conn.prepareCall("CALL taltemporal(?, ?, ?)");
        csComun.setInt(1, Inicio.identificador);
        csComun.setString(2, info.get("idmio"));
        csComun.registerOutParameter(3, Types.INTEGER);
        csComun.execute();
        paRetornar = csComun.getInt(3);

        csComun.close();
        conn.close();
        return paRetornar;
    }

    /**
     * Reads the respuesta value of one temporal row. It returns 0 when no row has that id, so 0
     * alone cannot tell a missing row from a stored 0.
     */
    int verSiRespondio(Connection conn, int idTemporal) throws SQLException {
        paRetornar = 0;
        psComun = conn.prepareStatement("SELECT respuesta FROM temporal WHERE id_temporal = ?");
        psComun.setInt(1, idTemporal);
        resultComun = psComun.executeQuery();

        while (resultComun.next()) {
            paRetornar = resultComun.getInt("respuesta");
        }

        resultComun.close();
        psComun.close();
        conn.close();
        return paRetornar;
    }

    /**
     * Sets respuesta to 1 for the given temporal row and returns the row count executeUpdate
     * reports, 0 when no row has that id.
     */
    int resTempo(Connection conn, int idTemporal) throws SQLException {
        paRetornar = 0;
        psComun = conn.prepareStatement("UPDATE temporal SET respuesta = ? WHERE id_temporal = ?;");
        psComun.setInt(1, 1);
        psComun.setInt(2, idTemporal);
        paRetornar = psComun.executeUpdate();

        psComun.close();
        conn.close();
        return paRetornar;
    }

    /**
     * Marks the extra2 of each listed notification as "finish", reusing one prepared statement and
     * executing once per id. An empty list runs no update but still closes the Connection.
     */
    void bloqueRespuesta(Connection conn, List<Integer> idNoty) throws SQLException {
        psComun = conn.prepareStatement("UPDATE notificaciones SET extra2 = ? WHERE id_noty = ?;");
        for (int v : idNoty) {
            psComun.setString(1, "finish");
            psComun.setInt(2, v);
            psComun.execute();
        }

        psComun.close();
        conn.close();

    }
    //******* FIN CONSULTAS ACTUALIZAR********//

    //**INICIO** CONSULTAS LOCALES**//
    //*******SELECT********//
    List<ModelArtista> datosArtistaLocal(HelperDB ayuda) {
        // Reads the current artist from the local SQLite artistas table, the offline counterpart
        // of consultArtista; with no local row the list is empty. The id is joined into the SQL as
        // an int.
        Log.d(TAG, "=== datosArtistaLocal " + Inicio.identificador);
        datosArtista.clear();
        dbUser = ayuda.getReadableDatabase();
        cursorArtistas = dbUser.rawQuery(" SELECT * FROM artistas WHERE id_artista = " + Inicio.identificador, null);

        // getColumnIndex returns -1 for a column the local table lacks, and the getter then fails,
        // so the local schema must have every column named here.
        while (cursorArtistas.moveToNext()) {
            datosArtista.add(new ModelArtista(
                    cursorArtistas.getInt(cursorArtistas.getColumnIndex("id_artista")),
                    cursorArtistas.getString(cursorArtistas.getColumnIndex("nombre_artista")),
                    cursorArtistas.getString(cursorArtistas.getColumnIndex("tipo_documento")),
                    cursorArtistas.getString(cursorArtistas.getColumnIndex("numero_documento")),
                    cursorArtistas.getString(cursorArtistas.getColumnIndex("telefono")),
                    cursorArtistas.getString(cursorArtistas.getColumnIndex("ciudad")),
                    cursorArtistas.getString(cursorArtistas.getColumnIndex("genero")),
                    cursorArtistas.getString(cursorArtistas.getColumnIndex("subgenero")),
                    cursorArtistas.getString(cursorArtistas.getColumnIndex("website")),
                    cursorArtistas.getString(cursorArtistas.getColumnIndex("descripcion")),
                    cursorArtistas.getString(cursorArtistas.getColumnIndex("disponibilidad")),
                    cursorArtistas.getString(cursorArtistas.getColumnIndex("latLng")),
                    cursorArtistas.getInt(cursorArtistas.getColumnIndex("disponible")),
                    cursorArtistas.getString(cursorArtistas.getColumnIndex("voces")),
                    cursorArtistas.getString(cursorArtistas.getColumnIndex("formato")),
                    cursorArtistas.getInt(cursorArtistas.getColumnIndex("integrantes")),
                    cursorArtistas.getInt(cursorArtistas.getColumnIndex("promedio")),
                    cursorArtistas.getInt(cursorArtistas.getColumnIndex("aprobado"))));
        }

        cursorArtistas.close();
        dbUser.close();
        Log.d(TAG, "=== tama\u00f1o de la lista datosArtista " + datosArtista.size());
        Log.d(TAG, "=== termino devolviendo valores!");
        return datosArtista;
    }

    /**
     * Rebuilds the local notification list from the remote store. The local notificaciones table
     * is emptied, each remote row for the current user is copied in, and the local table is then
     * read back. Clearing first means rows removed remotely do not remain on the device.
     */
    ArrayList<ModelNotify> getListaNotify(Context con, Connection connection) throws SQLException {
        mHelper = new HelperDB(con);
        dbcomp = mHelper.getReadableDatabase();
        dbcomp.execSQL("DELETE FROM notificaciones");

        updateToken = connection.prepareStatement("SELECT * FROM notificaciones WHERE idmio = ?");
        updateToken.setInt(1, Inicio.identificador);
        resultNotify = updateToken.executeQuery();

        while (resultNotify.next()) {
            dataNoty.put("id_noty", resultNotify.getString("id_noty"));
            dataNoty.put("otr", resultNotify.getString("otr"));
            dataNoty.put("tipo", resultNotify.getString("tipo"));
            dataNoty.put("idchater", resultNotify.getString("idchater"));
            dataNoty.put("titulo", resultNotify.getString("titulo"));
            dataNoty.put("cuerpo", resultNotify.getString("cuerpo"));
            dataNoty.put("extra", resultNotify.getString("extra"));
            dataNoty.put("extra1", resultNotify.getString("extra1"));
            dataNoty.put("extra2", resultNotify.getString("extra2"));
            dataNoty.put("extra3", resultNotify.getString("extra3"));
            dataNoty.put("fecha", resultNotify.getString("fecha"));
            dataNoty.put("visto", resultNotify.getString("visto"));

            // Each remote row goes through the local upsert below; id_noty and idchater must be
            // numeric text, or Integer.parseInt throws NumberFormatException there.
            guardaNotificacion(mHelper, dataNoty);
        }

        // The remote side is finished and closed before the local read, so the list returned
        // reflects only what was copied in above.
        updateToken.close();
        connection.close();

        listaNotify.clear();
        dbnotify = mHelper.getReadableDatabase();
        // Sorted by id_noty descending, so the highest ids come first in the returned list.
        cursorNotify = dbnotify.rawQuery("SELECT  * FROM notificaciones ORDER BY id_noty DESC", null);

        while (cursorNotify.moveToNext()) {
            listaNotify.add(new ModelNotify(
                    cursorNotify.getInt(cursorNotify.getColumnIndex("id_noty")),
                    cursorNotify.getInt(cursorNotify.getColumnIndex("otr")),
                    cursorNotify.getString(cursorNotify.getColumnIndex("tipo")),
                    cursorNotify.getInt(cursorNotify.getColumnIndex("idchater")),
                    cursorNotify.getString(cursorNotify.getColumnIndex("titulo")),
                    cursorNotify.getString(cursorNotify.getColumnIndex("cuerpo")),
                    cursorNotify.getString(cursorNotify.getColumnIndex("extra")),
                    cursorNotify.getString(cursorNotify.getColumnIndex("extra1")),
                    cursorNotify.getString(cursorNotify.getColumnIndex("extra2")),
                    cursorNotify.getString(cursorNotify.getColumnIndex("extra3")),
                    cursorNotify.getString(cursorNotify.getColumnIndex("fecha")),
                    cursorNotify.getInt(cursorNotify.getColumnIndex("visto"))));
        }

        cursorNotify.close();
        dbnotify.close();
        return listaNotify;
    }
    //********INSERT********//

    void guardaInfo(Context context, Map<String, String> info) {
        // Saves a full profile map locally into the artistas, multimedia and usuarios tables. A
        // probe first checks that artistas answers a query on integrantes; if the probe throws or
        // returns no rows, HelperDB.onUpgrade is called with old and new version both 1, and its
        // effect is left to HelperDB.
        mHelper = new HelperDB(context);
        boolean existen = false;
        esta = false;
        // identificador is parsed before any try, so a missing or non-numeric id throws
        // NumberFormatException straight to the caller with nothing written.
        int id = Integer.parseInt(info.get("identificador"));

        try {
            dbcomp = mHelper.getReadableDatabase();
            // The EXISTS subquery makes this return every artistas row when at least one has a
            // truthy integrantes, and nothing otherwise. A missing column makes rawQuery throw,
            // which the catch below logs. existen stays false in both cases, and an empty table
            // counts the same way.
            cursorUsuarios = dbcomp.rawQuery(" SELECT * FROM artistas WHERE EXISTS(SELECT * FROM artistas WHERE integrantes)", null);

            while (cursorUsuarios.moveToNext()) {
                Log.d(TAG, "ya existen los acmpos");
                existen = true;
            }

            cursorUsuarios.close();
            dbcomp.close();
        } catch (Exception e) {
            Log.e(TAG, "no existen los campos: " + e.getMessage());
        }

        if (!existen) {
            Log.d(TAG, "no existen los acmpos");
            try {
                SQLiteDatabase db = mHelper.getWritableDatabase();
                mHelper.onUpgrade(db, 1, 1);
            } catch (Exception io) {
                Log.d(TAG, "SQLiteDatabase error: " + io.getMessage());
            }
        }

        try {
            dbcomp = mHelper.getReadableDatabase();
            // One existence check on usuarios decides update or insert for all three tables, so
            // the three are assumed to hold rows for the same id together.
            cursorUsuarios = dbcomp.rawQuery(" SELECT * FROM usuarios WHERE id_usuario = " + id, null);

            while (cursorUsuarios.moveToNext()) {
                esta = true;
            }

            cursorUsuarios.close();
            dbcomp.close();

            dbArtist = mHelper.getWritableDatabase();
            valorArtista = new ContentValues();
            valorArtista.put("id_artista", id);
            valorArtista.put("nombre_artista", info.get("nombre_artista"));
            // tipo_documento is always stored locally as "vacio", whatever the map holds.
            valorArtista.put("tipo_documento", "vacio");
            valorArtista.put("numero_documento", info.get("numero_documento"));
            valorArtista.put("telefono", info.get("telefono"));
            valorArtista.put("ciudad", info.get("ciudad"));
            valorArtista.put("genero", info.get("genero"));
            valorArtista.put("subgenero", info.get("subgenero"));
            valorArtista.put("website", info.get("website"));
            valorArtista.put("descripcion", info.get("descripcion"));
            valorArtista.put("disponibilidad", info.get("disponibilidad"));
            valorArtista.put("latLng", info.get("latLng"));
            // disponible, aprobado, estado and nivel go through Integer.parseInt. A missing or
            // non-numeric value throws NumberFormatException, which the outer catch logs, and
            // tables written before that point keep their new rows.
            valorArtista.put("disponible", Integer.parseInt(info.get("disponible")));
            valorArtista.put("voces", info.get("voces"));
            valorArtista.put("formato", info.get("formato"));
            valorArtista.put("integrantes", info.get("integrantes"));
            valorArtista.put("promedio", info.get("promedio"));
            valorArtista.put("aprobado", Integer.parseInt(info.get("aprobado")));

            if (esta) {
                dbArtist.update("artistas", valorArtista, "id_artista=" + id, null);
            } else {
                dbArtist.insert("artistas", null, valorArtista);
            }
            dbArtist.close();
            valorArtista.clear();

            dbMulimedia = mHelper.getWritableDatabase();
            // Only the profile image, gallery images and video keys are stored; the thumbnail
            // columns are not part of this local write.
            valorMedia = new ContentValues();
            valorMedia.put("identificador", id);
            valorMedia.put("correo", info.get("correo"));
            valorMedia.put("img_perfil", info.get("img_perfil"));
            valorMedia.put("img_galery1", info.get("img_galery1"));
            valorMedia.put("img_galery2", info.get("img_galery2"));
            valorMedia.put("img_galery3", info.get("img_galery3"));
            valorMedia.put("video_youtube1", info.get("video_youtube1"));
            valorMedia.put("video_youtube2", info.get("video_youtube2"));

            if (esta) {
                dbMulimedia.update("multimedia", valorMedia, "identificador=" + id, null);
            } else {
                dbMulimedia.insert("multimedia", null, valorMedia);
            }
            dbMulimedia.close();
            valorMedia.clear();

            dbUser = mHelper.getWritableDatabase();
            valorUser = new ContentValues();
            valorUser.put("id_usuario", id);
            valorUser.put("nombre", info.get("nombre"));
            valorUser.put("estado", Integer.parseInt(info.get("estado")));
            valorUser.put("nivel", Integer.parseInt(info.get("nivel")));
            valorUser.put("correo", info.get("correo"));

            if (esta) {
                dbUser.update("usuarios", valorUser, "id_usuario=" + id, null);
            } else {
                dbUser.insert("usuarios", null, valorUser);
            }
            dbUser.close();
            valorUser.clear();

        } catch (Exception ie) {
            Log.d(TAG, "SQLiteDatabase error: " + ie.getMessage());
        }
    }

    /**
     * Upserts only the user row locally, then writes an empty notification. If the user already
     * existed, the row with id_noty 1 is blanked; otherwise a blank row is inserted without an
     * explicit id_noty.
     */
    void guardaInfouser(HelperDB help, Map<String, String> info) {
        esta = false;
        // The parse happens before any database access, so a bad identificador throws
        // NumberFormatException with nothing read or written.
        int id = Integer.parseInt(info.get("identificador"));
        dbcomp = help.getReadableDatabase();
        cursorUsuarios = dbcomp.rawQuery(" SELECT * FROM usuarios WHERE id_usuario = " + id, null);

        while (cursorUsuarios.moveToNext()) {
            Log.d(TAG, " ya esta se actualizara");
            esta = true;
        }

        cursorUsuarios.close();
        dbcomp.close();

        dbUser = help.getWritableDatabase();
        valorUser = new ContentValues();
        valorUser.put("id_usuario", id);
        valorUser.put("nombre", info.get("nombre"));
        valorUser.put("estado", Integer.parseInt(info.get("estado")));
        valorUser.put("nivel", Integer.parseInt(info.get("nivel")));
        valorUser.put("correo", info.get("correo"));

        if (esta) {
            dbUser.update("usuarios", valorUser, "id_usuario=" + id, null);
        } else {
            dbUser.insert("usuarios", null, valorUser);
        }
        dbUser.close();
        valorUser.clear();

        dbnotify = help.getWritableDatabase();
        valorNotify = new ContentValues();
        valorNotify.put("tipo", "");
        valorNotify.put("idchater", "");
        valorNotify.put("titulo", "");
        valorNotify.put("cuerpo", "");
        valorNotify.put("extra", "");
        valorNotify.put("extra1", "");
        valorNotify.put("fecha", "");
        valorNotify.put("visto", 0);

        if (esta) {
            dbnotify.update("notificaciones", valorNotify, "id_noty=1", null);
        } else {
            dbnotify.insert("notificaciones", null, valorNotify);
        }
        dbnotify.close();
        valorNotify.clear();
    }

    /**
     * Local upsert of one notification keyed by id_noty, where a SELECT decides between update and
     * insert. id_noty is parsed first for the WHERE clause, so a non-numeric id throws before
     * anything is written.
     */
    void guardaNotificacion(HelperDB help, Map<String, String> info) {
        esta = false;
        int id = Integer.parseInt(info.get("id_noty"));
        dbcomp = help.getReadableDatabase();
        cursorUsuarios = dbcomp.rawQuery(" SELECT * FROM notificaciones WHERE id_noty = " + id, null);

        while (cursorUsuarios.moveToNext()) {
            esta = true;
        }

        cursorUsuarios.close();
        dbcomp.close();

        dbcomp = help.getWritableDatabase();
        valorNotify = new ContentValues();
        valorNotify.put("id_noty", info.get("id_noty"));
        valorNotify.put("otr", info.get("otr"));
        valorNotify.put("tipo", info.get("tipo"));
        // idchater is stored as an integer, while the remaining values are stored as the strings
        // the map holds.
        valorNotify.put("idchater", Integer.parseInt(info.get("idchater")));
        valorNotify.put("titulo", info.get("titulo"));
        valorNotify.put("cuerpo", info.get("cuerpo"));
        valorNotify.put("extra", info.get("extra"));
        valorNotify.put("extra1", info.get("extra1"));
        valorNotify.put("extra2", info.get("extra2"));
        valorNotify.put("extra3", info.get("extra3"));
        valorNotify.put("fecha", info.get("fecha"));
        valorNotify.put("visto", info.get("visto"));

        if (esta) {
            dbcomp.update("notificaciones", valorNotify, "id_noty = " + id, null);
        } else {
            dbcomp.insert("notificaciones", null, valorNotify);
        }
        valorNotify.clear();
        dbcomp.close();
    }

    //********SELECT********//
    String consultaImgPerfil(HelperDB mHelper) {
        // Returns the locally stored profile image of the current user, or null when the local
        // multimedia table has no row for that id.
        imgString = null;
        dbMulimedia = mHelper.getReadableDatabase();
        cusorMedia = dbMulimedia.rawQuery(" SELECT img_perfil FROM multimedia WHERE identificador = " + Inicio.identificador, null);

        while (cusorMedia.moveToNext()) {
            imgString = cusorMedia.getString(cusorMedia.getColumnIndex("img_perfil"));
        }

        cusorMedia.close();
        dbMulimedia.close();

        return imgString;
    }

    /**
     * The column name is built from numPhoto, so 2 reads img_galery2. The same built name is
     * passed to getColumnIndex, so the query and the lookup must stay in step. The result is null
     * when no row matches.
     */
    String consultaImGaleria(HelperDB mHelper, int numPhoto) {
        imgString = null;
        dbMulimedia = mHelper.getReadableDatabase();
        cusorMedia = dbMulimedia.rawQuery(" SELECT img_galery" + numPhoto + " FROM multimedia WHERE identificador = " + Inicio.identificador, null);

        while (cusorMedia.moveToNext()) {
            imgString = cusorMedia.getString(cusorMedia.getColumnIndex("img_galery" + numPhoto));
        }

        cusorMedia.close();
        dbMulimedia.close();

        return imgString;
    }

    /**
     * Same pattern for video keys: cual 1 reads video_youtube1, and the result is null when no
     * local row exists.
     */
    String consultaKeyVideo(HelperDB mHelper, int cual) {
        keyVideo = null;
        dbMulimedia = mHelper.getReadableDatabase();
        cusorMedia = dbMulimedia.rawQuery(" SELECT video_youtube" + cual + " FROM multimedia WHERE identificador = " + Inicio.identificador, null);

        while (cusorMedia.moveToNext()) {
            keyVideo = cusorMedia.getString(cusorMedia.getColumnIndex("video_youtube" + cual));
        }

        cusorMedia.close();
        dbMulimedia.close();

        return keyVideo;
    }

    //***FIN** CONSULTAS LOCALES**//
    int notifica(Context context, Connection conn, Map<String, String> info) throws JSONException, SQLException {
        // Saves a notification remotely with all ten guarda_notificacion values and returns the
        // OUT value at position 8. A push goes out only when that value is non-zero. The
        // Connection is closed before the push is queued.
        paRetornar = 0;
            gNoty = conn.prepareCall("CALL guarda_notificacion(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            gNoty.setString(1, info.get("idmio"));
            gNoty.setString(2, info.get("idchater"));
            gNoty.setString(3, info.get("titulo"));
            gNoty.setString(4, info.get("cuerpo"));
            gNoty.setString(5, info.get("extra"));
            gNoty.setString(6, info.get("extra1"));
            gNoty.setString(7, info.get("ideven"));
            gNoty.registerOutParameter(8, Types.INTEGER);
            gNoty.setString(9, info.get("extra2"));
            gNoty.setString(10, info.get("extra3"));
            gNoty.execute();
            paRetornar = gNoty.getInt(8);

            gNoty.close();
            conn.close();

            if (paRetornar != 0) {
                Log.d(TAG, "Enviando alerta acepta serenata");
                // The notification object drives the system tray entry, while data carries the
                // fields the receiving app reads. The receiver's token goes under the to key.
                JSONObject objNoty = new JSONObject();
                objNoty.put("click_action", ".Splash");
                objNoty.put("title", "Mensaje nuevo");
                objNoty.put("body", "Nuevo mensaje de " + info.get("name_artist"));
                objNoty.put("icon", "ic_notification");

                JSONObject objDato = new JSONObject();
                objDato.put("tipo", "notifica");
                // The sender id is turned into text by concatenating an empty string, since FCM
                // data values are strings.
                objDato.put("idchater", Inicio.identificador+"");
                objDato.put("titulo", info.get("titulo"));
                objDato.put("extra", info.get("extra"));
                objDato.put("cuerpo", info.get("cuerpo"));
                objDato.put("extra1", info.get("extra1"));
                objDato.put("ideven", info.get("ideven"));

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("to", info.get("token"));
                jsonObj.put("notification", objNoty);
                jsonObj.put("data", objDato);

                // The first push of the process creates the queue from the Context passed here;
                // later calls ignore their Context for that purpose.
                if (queue == null) queue = Volley.newRequestQueue(context);
                jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlFirebase, jsonObj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "Larespuesta es: " + response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "algo salio mal");
                    }
                }) {
                    // Volley calls this when it sends the request, so every attempt carries the
                    // Authorization header the service requires.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Authorization", "key=FCM_SERVER_KEY_PLACEHOLDER");
                        return params;
                    }

                    // Declares the JSON body as UTF-8, so non-ASCII names in title or body reach
                    // the service intact.
                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };

                // add returns at once, and the request runs on Volley's worker threads. The
                // listeners only log, so a failed push never reaches the caller or changes the
                // returned value.
                queue.add(jsonObjectRequest);

                Log.d(TAG, "termino envio de alerta");
            }
        return paRetornar;
    }

    /**
     * Updates the profile image string on the remote multimedia row, then copies it to the local
     * row only if the remote update ran without SQLException. A failure is logged, and neither
     * copy is changed by this method.
     */
    void actualizaImagenPerfil(Connection con, HelperDB mHelper, String imageString) {
        Log.d(TAG, "=== Actualizandoimagen de perfil");
        Log.d(TAG, "=== imageString = " + imageString);
        paso = false;
        try {
            Log.d(TAG, "=== Actualizando en servidor remoto");
            actualizaimgperfil = con.prepareStatement("UPDATE multimedia SET img_perfil = ? WHERE identificador = ?");
            actualizaimgperfil.setString(1, imageString);
            actualizaimgperfil.setInt(2, Inicio.identificador);
            actualizaimgperfil.executeUpdate();
            paso = true;
            Log.d(TAG, "=== Actualizada");
            con.close();

        } catch (SQLException e) {
            Log.d(TAG, "=== Algo fallo");
            e.printStackTrace();
        }

        if (paso) {
            Log.d(TAG, "=== Actualizando en base local");
            dbMulimedia = mHelper.getWritableDatabase();
            valorMedia = new ContentValues();
            valorMedia.put("img_perfil", imageString);
            dbMulimedia.update("multimedia", valorMedia, "identificador=" + Inicio.identificador, null);
            Log.d(TAG, "=== Actualizada");
        }
    }

    /**
     * numPhoto picks the column pair: 3 sets both img_galery3 and tumb_galery3 remotely to the
     * same string, while locally only img_galery3 is updated, and only after the remote update
     * succeeded.
     */
    void cargaImagenGalery(Connection con, HelperDB mHelper, String imageString, int numPhoto) {
        Log.d(TAG, "=== cambiando Imagen galery");
        Log.d(TAG, "=== imageString = " + imageString);
        paso = false;
        try {
            Log.d(TAG, "=== cargando en servidor remoto");
            actualizaimggalery = con.prepareStatement("UPDATE multimedia SET img_galery" + numPhoto + " = ?, tumb_galery" + numPhoto + " = ? WHERE identificador = ?");
            actualizaimggalery.setString(1, imageString);
            actualizaimggalery.setString(2, imageString);
            actualizaimggalery.setInt(3, Inicio.identificador);
            actualizaimggalery.executeUpdate();
            paso = true;
            Log.d(TAG, "=== Actualizada");

            actualizaimggalery.close();
            con.close();

        } catch (SQLException e) {
            Log.d(TAG, "=== Algo fallo");
            e.printStackTrace();
        }

        if (paso) {
            Log.d(TAG, "=== Actualizando en base local");
            dbMulimedia = mHelper.getWritableDatabase();
            valorMedia = new ContentValues();
            valorMedia.put("img_galery" + numPhoto, imageString);
            dbMulimedia.update("multimedia", valorMedia, "identificador=" + Inicio.identificador, null);
            Log.d(TAG, "=== Actualizada");
        }
    }

    /**
     * Stores a video key in the video_youtube column chosen by cual, so 2 writes video_youtube2.
     * The remote row is written first and the local row only after that succeeded.
     */
    void cargaKeyVideo(Connection conBase, HelperDB helperDB, String keyCode, int cual) {
        paso = false;
        try {
            Log.d(TAG, "=== cargando video en el servidor remoto");
            actualizaimggalery = conBase.prepareStatement("UPDATE multimedia SET video_youtube" + cual + " = ? WHERE identificador = ?");
            actualizaimggalery.setString(1, keyCode);
            actualizaimggalery.setInt(2, Inicio.identificador);
            actualizaimggalery.executeUpdate();
            paso = true;
            Log.d(TAG, "=== video Actualizad");

            actualizaimggalery.close();
            conBase.close();

        } catch (SQLException e) {
            Log.d(TAG, "=== Algo fallo");
            e.printStackTrace();
        }

        if (paso) {
            Log.d(TAG, "=== Actualizando en base local");
            dbMulimedia = helperDB.getWritableDatabase();
            valorMedia = new ContentValues();
            valorMedia.put("video_youtube" + cual, keyCode);
            dbMulimedia.update("multimedia", valorMedia, "identificador=" + Inicio.identificador, null);
            Log.d(TAG, "=== Actualizada");
        }
    }

    /**
     * Updates the current artist's editable profile remotely and then locally. It returns 1 when
     * both ran and 0 when the remote update threw SQLException. latLng comes from Inicio.latLng
     * and is written only to the remote row.
     */
    int actualizaInfoArtista(Connection con, HelperDB mHelper, Map<String, String> datoEnvio) {
        paRetornar = 0;
        paso = false;
        try {
            actualizaInfoArtista = con.prepareStatement("UPDATE artistas SET nombre_artista = ?, disponibilidad = ?, website = ?, telefono = ?, descripcion = ?, latLng = ?, ciudad = ?, genero = ?, subgenero = ?, voces = ?, formato = ?, integrantes = ? WHERE id_artista = ?");
            // Map keys such as nombre_grupo, dispo, webssite and voz are read exactly as spelled,
            // so callers must put them under these names; a missing key binds null.
            actualizaInfoArtista.setString(1, datoEnvio.get("nombre_grupo"));
            actualizaInfoArtista.setString(2, datoEnvio.get("dispo"));
            actualizaInfoArtista.setString(3, datoEnvio.get("webssite"));
            actualizaInfoArtista.setString(4, datoEnvio.get("telefono"));
            actualizaInfoArtista.setString(5, datoEnvio.get("descripcion"));
            actualizaInfoArtista.setString(6, Inicio.latLng);
            actualizaInfoArtista.setString(7, datoEnvio.get("ciudad"));
            actualizaInfoArtista.setString(8, datoEnvio.get("genero"));
            actualizaInfoArtista.setString(9, datoEnvio.get("subgenero"));
            actualizaInfoArtista.setString(10, datoEnvio.get("voz"));
            actualizaInfoArtista.setString(11, datoEnvio.get("formato"));
            // integrantes must be numeric text. Integer.parseInt throws NumberFormatException
            // here, and the catch, which handles only SQLException, lets it leave the method.
            actualizaInfoArtista.setInt(12, Integer.parseInt(datoEnvio.get("integrantes")));
            actualizaInfoArtista.setInt(13, Inicio.identificador);
            actualizaInfoArtista.executeUpdate();

            paso = true;

            actualizaInfoArtista.close();
            con.close();
        } catch (SQLException e) {
            Log.d(TAG, "=== Algo fallo");
            e.printStackTrace();
        }

        if (paso) {
            dbArtist = mHelper.getWritableDatabase();
            valorArtista = new ContentValues();
            valorArtista.put("nombre_artista", datoEnvio.get("nombre_grupo"));
            valorArtista.put("disponibilidad", datoEnvio.get("dispo"));
            valorArtista.put("website", datoEnvio.get("webssite"));
            valorArtista.put("telefono", datoEnvio.get("telefono"));
            valorArtista.put("descripcion", datoEnvio.get("descripcion"));
            valorArtista.put("ciudad", datoEnvio.get("ciudad"));
            valorArtista.put("genero", datoEnvio.get("genero"));
            valorArtista.put("subgenero", datoEnvio.get("subgenero"));
            valorArtista.put("voces", datoEnvio.get("voz"));
            valorArtista.put("formato", datoEnvio.get("formato"));
            valorArtista.put("integrantes", datoEnvio.get("integrantes"));
            dbArtist.update("artistas", valorArtista, "id_artista=" + Inicio.identificador, null);

            paRetornar = 1;
        }

        return paRetornar;
    }

    /**
     * Marks one notification as seen (visto = 1) remotely, then in the local notificaciones table.
     * A remote failure is logged, and the local row is left as it was.
     */
    void marador(Connection conBase, Context context, int idNoty) {
        mHelper = new HelperDB(context);
        paso = false;
        try {
            Log.d(TAG, "marcando notificacion");
            actualizaimggalery = conBase.prepareStatement("UPDATE notificaciones SET visto = ? WHERE id_noty = ?");
            actualizaimggalery.setInt(1, 1);
            actualizaimggalery.setInt(2, idNoty);
            actualizaimggalery.executeUpdate();
            paso = true;
            actualizaimggalery.close();
            conBase.close();

        } catch (SQLException e) {
            Log.d(TAG, "=== Algo fallo");
            e.printStackTrace();
        }

        if (paso) {
            dbMulimedia = mHelper.getWritableDatabase();
            valorMedia = new ContentValues();
            valorMedia.put("visto", 1);
            dbMulimedia.update("notificaciones", valorMedia, "id_noty = " + idNoty, null);
        }
    }

    /**
     * Deletes a notification remotely, then locally. It returns 1 when both succeed and -1 when
     * either fails. Because the local delete runs only after the remote one, a remote failure
     * leaves the device copy in place.
     */
    int eliminaNoty(Connection conBase, Context contexto, int id_noty) {
        mHelper = new HelperDB(contexto);
        paso = false;
        paRetornar = 0;
        try {
            actualizaimggalery = conBase.prepareStatement("DELETE FROM notificaciones WHERE id_noty=?");
            actualizaimggalery.setInt(1, id_noty);
            actualizaimggalery.executeUpdate();
            paso = true;
            actualizaimggalery.close();
            conBase.close();
            paRetornar = 1;
        } catch (SQLException e) {
            paRetornar = -1;
            Log.d(TAG, "=== Algo fallo al eliminar la notificacion");
            e.printStackTrace();
        }

        if (paso) {
            try {
                dbMulimedia = mHelper.getWritableDatabase();
                dbMulimedia.delete("notificaciones", "id_noty = " + id_noty, null);
                paRetornar = 1;
            } catch (Exception er) {
                paRetornar = -1;
                Log.d(TAG, "no se pudo eliminar la notificacion");
                er.printStackTrace();
            }
        }
        return paRetornar;
    }

    /**
     * Pushes a chat alert to the token in completa with tipo chat and the sender id from Inicio.
     * extra1 is the text of the lastId parameter, not the field of that name, so 57 is sent as
     * "57". Nothing is stored; the request is only queued.
     */
    void eviaMensaje(Context context, String name_artist, ModelChat completa, int lastId) throws JSONException {
        Log.d(TAG, "Enviando alerta");
        Log.d(TAG, "Armando json");
        JSONObject objNoty = new JSONObject();
        objNoty.put("click_action", ".Splash");
        objNoty.put("title", "Mensaje nuevo");
        objNoty.put("body", "Nuevo mensaje de " + name_artist);
        objNoty.put("icon", "ic_notification");

        JSONObject objDato = new JSONObject();
        objDato.put("tipo", "chat");
        objDato.put("idchater", Inicio.identificador+"");
        objDato.put("titulo", "Mensaje del chat");
        objDato.put("cuerpo", "Nuevo mensaje de " + name_artist);
        objDato.put("extra", "Nuevo mensaje de " + name_artist);
        objDato.put("extra1", lastId+"");

        // to, notification and data are the top-level keys the send endpoint reads; changing their
        // names stops delivery.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("to", completa.getToken());
        jsonObj.put("notification", objNoty);
        jsonObj.put("data", objDato);
        Log.d(TAG, "jsonObj: " + jsonObj);

        if (queue == null) queue = Volley.newRequestQueue(context);
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlFirebase, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Larespuesta es: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "algo salio mal");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "key=FCM_SERVER_KEY_PLACEHOLDER");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        queue.add(jsonObjectRequest);
        Log.d(TAG, "termino envio de alerta");
    }

    /**
     * Pushes an "artist applied" alert to the token in pedido with tipo postula. extra1 is the
     * text of the string resource strExtraVerPostula, resolved through the given Context.
     */
    void eviaPostula(Context context, String name_artist, ModelChat pedido) throws JSONException {
        Log.d(TAG, "Enviando alerta");
        Log.d(TAG, "Armando json");
        JSONObject objNoty = new JSONObject();
        objNoty.put("click_action", ".Splash");
        objNoty.put("title", "Artista postulado");
        objNoty.put("body", "Se postulo " + name_artist);
        objNoty.put("icon", "ic_notification");

        JSONObject objDato = new JSONObject();
        objDato.put("tipo", "postula");
        objDato.put("idchater", Inicio.identificador+"");
        objDato.put("titulo", "Artista postulado");
        objDato.put("cuerpo", "Se postulo " + name_artist);
        objDato.put("extra", "Se postulo " + name_artist);
        objDato.put("extra1", context.getResources().getString(R.string.strExtraVerPostula));

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("to", pedido.getToken());
        jsonObj.put("notification", objNoty);
        jsonObj.put("data", objDato);
        Log.d(TAG, "jsonObj: " + jsonObj);

        // This shares the static queue with the other send methods, so the first of them to run
        // decides which Context builds it.
        if (queue == null) queue = Volley.newRequestQueue(context);
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlFirebase, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Larespuesta es: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "algo salio mal");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "key=FCM_SERVER_KEY_PLACEHOLDER");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        queue.add(jsonObjectRequest);
        Log.d(TAG, "termino envio de alerta");
    }

    /**
     * Uses the same push layout as notifica but saves nothing remotely and leaves ideven out of
     * data. The target token is read from the token key of info, and a missing key sends the push
     * with no receiver.
     */
    void mensajeAceptaserenata(Context context, Map<String, String> info) throws JSONException {
        Log.d(TAG, "Enviando alerta acepta serenata");
        JSONObject objNoty = new JSONObject();
        objNoty.put("click_action", ".Splash");
        objNoty.put("title", "Mensaje nuevo");
        objNoty.put("body", "Nuevo mensaje de " + info.get("name_artist"));
        objNoty.put("icon", "ic_notification");

        JSONObject objDato = new JSONObject();
        objDato.put("tipo", "notifica");
        objDato.put("idchater", Inicio.identificador+"");
        objDato.put("titulo", info.get("titulo"));
        objDato.put("extra", info.get("extra"));
        objDato.put("cuerpo", info.get("cuerpo"));
        objDato.put("extra1", info.get("extra1"));

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("to", info.get("token"));
        jsonObj.put("notification", objNoty);
        jsonObj.put("data", objDato);

        if (queue == null) queue = Volley.newRequestQueue(context);
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlFirebase, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Larespuesta es: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "algo salio mal");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "key=FCM_SERVER_KEY_PLACEHOLDER");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        queue.add(jsonObjectRequest);
        Log.d(TAG, "termino envio de alerta");
    }
}
