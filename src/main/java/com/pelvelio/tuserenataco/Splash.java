/*
 * At app start, decides where to send the user, using the profile saved in the default
 * SharedPreferences. onCreate first loads the saved values through verInformacion. A notification
 * extra "idchater" for a configured user, or a static Inicio.isPush flag already set, sends the
 * cached data straight to Inicio. Otherwise the logo is shown and, after three seconds, a timer
 * opens Login or checks the user. Online, validaUsuario queries the database, refreshes
 * preferences and then calls irAInicio(1); offline, irAInicio(2) builds the extras from
 * preferences. The timer, the AsyncTask and irAInicio share the pasaDatos, map and list fields, so
 * pasaDatos must be created before either path runs.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Splash extends AppCompatActivity {

    /**
     * Tag for every Log.d call in this activity.
     */
    private static final String TAG = "SPLASH ===";

    /**
     * Shared query helper, used for every database read and for saving the collected map.
     */
    private final ConsultasSQL CONSULTA_SQL = new ConsultasSQL();
    /**
     * Each of these lists is replaced by a query result, and only element 0 is ever read.
     */
    private List<ModelUsuarios> datosUsuario = new ArrayList<>();
    private List<ModelArtista> datosArtista = new ArrayList<>();
    private List<ModelMedia> datosMedia = new ArrayList<>();
    /**
     * Approval value read from the artist row: 1 loads the full profile and 2 only logs. If the
     * artist query fails, the value keeps whatever it held before, and that value is still passed
     * to Inicio as "aprobado".
     */
    private int aprobacion;
    /**
     * Keys under which the title and body strings are handed to the Mensaje activity.
     */
    protected final String TITLE = "titulom";
    protected final String CONTEN = "contenidom";
    private Context context;
    /**
     * configudado comes from the "configurado" preference, and 0 means there is no saved session.
     * The other fields start from preferences and may be overwritten by database values in
     * onPostExecute.
     */
    private int configudado, nivel, identificador,estado, cuentaTuto;
    private String nombre, correo;
    protected Bundle infoCarga, pasaError, pasaDatos;
    /**
     * Local database helper, used only when saving a level 5 user.
     */
    private final HelperDB mHelper = new HelperDB(this);
    protected Intent login, inicio, estadoCarga, mensaje;
    protected ImageView imageSplas;
    /**
     * Collects user values, and artist values when approved, as strings for guardaInfo or
     * guardaInfouser.
     */
    private Map<String, String> map = new HashMap<>();
    private boolean isFacebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Inicializa el activity en vertical
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_splash);
        // Must run before the extras loop, because the notification check reads configudado.
        verInformacion();

        Bundle extras = getIntent().getExtras();

        //Verificando si requiere notificación
        if (extras != null) {
            // Every extra is logged, but only the "idchater" key combined with a saved session
            // raises the push flag.
            for (String key : getIntent().getExtras().keySet()) {
                Log.d(TAG, "param notification: " + key + " = " + getIntent().getExtras().get(key));
                if (key.equals("idchater") && configudado != 0) {
                    // The flag is static on Inicio, so a value set earlier in the same process
                    // also takes the push branch below.
                    Inicio.isPush = true;
                }
            }
        }

        //Usuario autorizado existe un chat push para abrir
        if (Inicio.isPush) {
            //paso variables a inicio
            pasaDatos = new Bundle();
            // The push branch builds Inicio's extras only from cached fields and preferences, with
            // no network or database check.
            Log.d(TAG, "nombre: " + nombre);
            pasaDatos.putString("nombre", nombre);
            pasaDatos.putString("correo", correo);
            pasaDatos.putInt("nivel", nivel);
            pasaDatos.putInt("estado", estado);
            pasaDatos.putInt("identificador", identificador);
            // Tutorial
            pasaDatos.putInt("cuentaTuto",cuentaTuto);
            // logeado con facebook
            pasaDatos.putBoolean("isFacebook", isFacebook);
            // Artist keys that were never saved arrive at Inicio as null strings or 0 ints,
            // because those are the defaults read here.
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            pasaDatos.putString("nombre_artista", prefs.getString("nombre_artista", null));
            pasaDatos.putString("numero_documento", prefs.getString("numero_documento", null));
            pasaDatos.putString("telefono", prefs.getString("telefono", null));
            pasaDatos.putString("ciudad", prefs.getString("ciudad", null));
            pasaDatos.putString("genero", prefs.getString("genero", null));
            pasaDatos.putString("subgenero", prefs.getString("subgenero", null));
            pasaDatos.putString("website", prefs.getString("website", null));
            pasaDatos.putString("descripcion", prefs.getString("descripcion", null));
            pasaDatos.putString("disponibilidad", prefs.getString("disponibilidad", null));
            pasaDatos.putString("latLng", prefs.getString("latLng", null));
            pasaDatos.putInt("disponible", prefs.getInt("disponible", 0));
            pasaDatos.putString("voces", prefs.getString("voces", null));
            pasaDatos.putString("formato", prefs.getString("formato", null));
            pasaDatos.putInt("integrantes", prefs.getInt("integrantes", 0));
            pasaDatos.putInt("promedio", prefs.getInt("promedio", 0));
            pasaDatos.putInt("aprobado", prefs.getInt("aprobado", 0));
            pasaDatos.putString("img_perfil", prefs.getString("img_perfil", null));

            // logeado con facebook
            pasaDatos.putBoolean("isFacebook", isFacebook);

            //Tutorial
            pasaDatos.putInt("cuentaTuto",cuentaTuto);

            //Envio de Activity
            inicio = new Intent().setClass(this, Inicio.class);
            // With CLEAR_TOP, an Inicio instance already in the task has the activities above it
            // removed rather than being stacked again.
            inicio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            inicio.putExtras(pasaDatos);
            startActivity(inicio);
            // Splash is finished here, so going back does not return to the splash screen.
            finish();
        } else {
            // Values loaded by verInformacion are logged before the timer decides the path.
            Log.d(TAG, "configudado=" + configudado);
            Log.d(TAG, "nombre=" + nombre);
            Log.d(TAG, "nivel=" + nivel);
            Log.d(TAG, "estado=" + estado);
            Log.d(TAG, "identificador=" + identificador);

            //persionalizando Splash
            imageSplas = findViewById(R.id.imageSplas);
            // The logo drawable is loaded into the splash image through Glide.
            Glide.with(this)
                    .load(R.drawable.logotrans)
                    .into(imageSplas);
            // Application context kept so the timer task can pass it to the connectivity check.
            context = this.getApplicationContext();
            // A TimerTask runs on the Timer's own background thread, not on the UI thread. This is
            // why the Glide memory clear is posted with runOnUiThread.
            TimerTask tarea = new TimerTask() {
                @Override
                public void run() {
                    // With no saved session, Login is started and Splash is left in the stack.
                    if (configudado == 0) {
                        runOnUiThread(() -> Glide.get(Splash.this).clearMemory());
                        //Si no ha iniciado sesión
                        login = new Intent().setClass(Splash.this, Login.class);
                        Splash.this.startActivity(login);
                    } else {
                        //Si ya inició sesión
                        //Establesco mis variables en el modelo
                        pasaDatos = new Bundle();

                        //Verifico si mi disposivito esta conectado a internet
                        if (Servicios.isConnected(context) || Servicios.isOnLine()) {
                            new validaUsuario().execute();
                        } else {
                            //No hay conexion a internet
                            irAInicio(2);
                        }

                    }
                }
            };

            // A one-shot timer: the task runs once, 3000 ms after scheduling.
            Timer tiempo = new Timer();
            tiempo.schedule(tarea, 3000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 is used only for the "user not authorized" message. When that screen
        // returns, whatever its result code, every preference is removed. configurado then reads
        // 0, so later starts go to Login. Request codes 0, 1 and 2 are ignored here.
        if (requestCode == 4) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = prefs.edit();
            edit.clear();
            edit.apply();
            login = new Intent().setClass(this, Login.class);
            startActivity(login);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class validaUsuario extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            //carga de valores
            infoCarga = new Bundle();
            // The loading screen receives its text through the "textoCarga" extra.
            infoCarga.putString("textoCarga", getResources().getString(R.string.strVerificandoInfo));
            estadoCarga = new Intent().setClass(Splash.this, ProgresoCarga.class);
            estadoCarga.putExtras(infoCarga);

            // Request code 0 has no branch in onActivityResult.
            startActivityForResult(estadoCarga, 0);
            try {
                // Looks up the user by the identificador cached in preferences. Only the first row
                // is used, so the query is expected to return at least one row. The level read
                // from that row becomes the task result.
                datosUsuario.clear();
                datosUsuario = CONSULTA_SQL.consultaUsuarios(ConexionSQL.conectar(), identificador);
                return datosUsuario.get(0).getNivel();
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                //Error en la conexion mysql
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer levelUser) {
            // On -1, an error message opens with request code 1, and the method returns before
            // touching datosUsuario.
            if (levelUser == -1) {
                //Error en la conexion mysql
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strErrorConexionContent));
                mensaje = new Intent().setClass(Splash.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);
                // sin datos de usuario no se puede continuar
                return;
            }

            // estado 0 opens the message with request code 4, which is the code that makes
            // onActivityResult clear preferences and open Login.
            if (datosUsuario.get(0).getEstado() == 0) {
                //Usuario no autorizado
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strUserNoAutorizado));
                pasaError.putString(CONTEN, getResources().getString(R.string.strUserNoAutorizadoContent));
                mensaje = new Intent().setClass(Splash.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 4);
            } else {
                //Usuario autorizado

                //se recibe la informacion del usuario
                nivel = datosUsuario.get(0).getNivel();
                estado = datosUsuario.get(0).getEstado();

                //Instancio a SharedPreferences y actualizo la informacion
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Splash.this);
                // Edits are written only where apply is called, in the level 4 and level 5
                // branches. The unexpected-level branch leaves preferences unchanged.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("nivel", nivel);
                editor.putInt("estado", estado);

                // Base user data goes both into the extras for Inicio and, as strings, into the
                // map for local storage.
                pasaDatos.putString("nombre", nombre);
                pasaDatos.putString("correo", correo);
                pasaDatos.putInt("nivel", nivel);
                pasaDatos.putInt("estado", estado);
                pasaDatos.putInt("identificador", identificador);
                //Agrego informacion de usuario a memoria local
                map.put("nombre", nombre);
                map.put("correo", correo);
                map.put("nivel", nivel + "");
                map.put("estado", estado + "");
                map.put("identificador", identificador + "");
                // Level 4 loads the artist row, opening a new connection for each query. Example:
                // levelUser 4 with aprobado 1 fills preferences, extras and the map with the full
                // profile. With aprobado 2, only the base fields reach Inicio.
                if (levelUser == 4) {
                    try {
                        Log.d(TAG, " consultando informacion del artista");
                        datosArtista.clear();
                        datosArtista = CONSULTA_SQL.consultArtista(ConexionSQL.conectar(), identificador);
                        aprobacion = datosArtista.get(0).getAprobado();

                        if (aprobacion == 1) {
                            datosMedia.clear();
                            // Media is queried only for approved artists, and only its first row
                            // is read.
                            datosMedia = CONSULTA_SQL.consultaImagenes(ConexionSQL.conectar(), identificador);

                            //agregando la informacion a las preferencias por medio del GET
                            editor.putString("nombre_artista", datosArtista.get(0).getNombre_artista());
                            editor.putString("numero_documento", datosArtista.get(0).getNumero_documento());
                            editor.putString("telefono", datosArtista.get(0).getTelefono());
                            editor.putString("ciudad", datosArtista.get(0).getCiudad());
                            editor.putString("genero", datosArtista.get(0).getGenero());
                            editor.putString("subgenero", datosArtista.get(0).getSub_genero());
                            editor.putString("website", datosArtista.get(0).getWebsite());
                            editor.putString("descripcion", datosArtista.get(0).getDescripcion());
                            editor.putString("disponibilidad", datosArtista.get(0).getDisponibilidad());
                            editor.putString("latLng", datosArtista.get(0).getLatLng());
                            editor.putInt("disponible", datosArtista.get(0).getDisponible());
                            editor.putInt("aprobado", datosArtista.get(0).getAprobado());
                            editor.putString("voces", datosArtista.get(0).getVoces());
                            editor.putString("formato", datosArtista.get(0).getFormato());
                            editor.putInt("integrantes", datosArtista.get(0).getIntegrantes());
                            editor.putInt("promedio", datosArtista.get(0).getPromedio());

                            // Only the profile image goes to preferences and extras. The gallery
                            // thumbnails and videos go only into the map.
                            editor.putString("img_perfil", datosMedia.get(0).getImg_perfil());

                            //agregando información a clase agrupadora
                            pasaDatos.putString("nombre_artista", datosArtista.get(0).getNombre_artista());
                            pasaDatos.putString("numero_documento", datosArtista.get(0).getNumero_documento());
                            pasaDatos.putString("telefono", datosArtista.get(0).getTelefono());
                            pasaDatos.putString("ciudad", datosArtista.get(0).getCiudad());
                            pasaDatos.putString("genero", datosArtista.get(0).getGenero());
                            pasaDatos.putString("subgenero", datosArtista.get(0).getSub_genero());
                            pasaDatos.putString("website", datosArtista.get(0).getWebsite());
                            pasaDatos.putString("descripcion", datosArtista.get(0).getDescripcion());
                            pasaDatos.putString("disponibilidad", datosArtista.get(0).getDisponibilidad());
                            pasaDatos.putString("latLng", datosArtista.get(0).getLatLng());
                            pasaDatos.putInt("disponible", datosArtista.get(0).getDisponible());
                            pasaDatos.putInt("aprobado", datosArtista.get(0).getAprobado());
                            pasaDatos.putString("voces", datosArtista.get(0).getVoces());
                            pasaDatos.putString("formato", datosArtista.get(0).getFormato());
                            pasaDatos.putInt("integrantes", datosArtista.get(0).getIntegrantes());
                            pasaDatos.putInt("promedio", datosArtista.get(0).getPromedio());

                            pasaDatos.putString("img_perfil", datosMedia.get(0).getImg_perfil());

                            //Agregando información a memoria
                            map.put("nombre_artista", datosArtista.get(0).getNombre_artista());
                            map.put("numero_documento", datosArtista.get(0).getNumero_documento());
                            map.put("telefono", datosArtista.get(0).getTelefono());
                            map.put("ciudad", datosArtista.get(0).getCiudad());
                            map.put("genero", datosArtista.get(0).getGenero());
                            map.put("subgenero", datosArtista.get(0).getSub_genero());
                            map.put("website", datosArtista.get(0).getWebsite());
                            map.put("descripcion", datosArtista.get(0).getDescripcion());
                            map.put("disponibilidad", datosArtista.get(0).getDisponibilidad());
                            map.put("latLng", datosArtista.get(0).getLatLng());
                            map.put("disponible", datosArtista.get(0).getDisponible() + "");
                            map.put("voces", datosArtista.get(0).getVoces());
                            map.put("formato", datosArtista.get(0).getFormato());
                            map.put("integrantes", datosArtista.get(0).getIntegrantes() + "");
                            map.put("promedio", datosArtista.get(0).getPromedio() + "");

                            map.put("aprobado", aprobacion + "");
                            map.put("img_perfil", datosMedia.get(0).getImg_perfil());
                            map.put("img_galery1", datosMedia.get(0).getTumb_galery1());
                            map.put("img_galery2", datosMedia.get(0).getTumb_galery2());
                            map.put("img_galery3", datosMedia.get(0).getTumb_galery3());
                            map.put("video_youtube1", datosMedia.get(0).getVideo_youtube1());
                            map.put("video_youtube2", datosMedia.get(0).getVideo_youtube2());
                            // The whole map, base user plus artist and media fields, is saved
                            // through guardaInfo with this activity as context.
                            CONSULTA_SQL.guardaInfo(Splash.this, map);
                        } else if (aprobacion == 2) {
                            // Pending approval saves no artist profile. Any artist keys already in
                            // preferences stay as they were.
                            Log.d(TAG, "=== pendiente de aprobacion");
                        }
                    } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                        // The message is only read into a local. Control still continues below, so
                        // a failed artist query still reaches Inicio.
                        String error = e.getMessage();
                    }

                    //añadiendo información a memoria
                    pasaDatos.putInt("aprobado", aprobacion);
                    // Commits nivel, estado and any artist keys asynchronously, before Inicio is
                    // started.
                    editor.apply();
                    irAInicio(1);
                    //Si es usuario con permisos
                } else if (levelUser == 5) {
                    //Memoria local
                    Log.d(TAG, "=== Guardando todos los datos en la base local");
                    // Level 5 stores only the base user map, through the local database helper
                    // rather than guardaInfo.
                    CONSULTA_SQL.guardaInfouser(mHelper, map);
                    editor.apply();
                    irAInicio(1);
                } else {
                    //otro tipo de errores desconocidos
                    pasaError = new Bundle();
                    pasaError.putString(TITLE, getResources().getString(R.string.strErrorInesperado));
                    pasaError.putString(CONTEN, getResources().getString(R.string.strErrorInesperadoContent) + estado);
                    mensaje = new Intent().setClass(Splash.this, Mensaje.class);
                    mensaje.putExtras(pasaError);
                    startActivityForResult(mensaje, 2);
                }
            }


        }

    }

    /**
     * Loads the saved session into fields, using these defaults when a key is missing: configurado
     * 0, nivel 5, estado 0, identificador 0, cuentaTuto 0 and isFacebook false. A fresh install
     * therefore always goes to Login.
     */
    private void verInformacion() {
        Log.d(TAG, "verificando SharedPreferences");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        configudado = prefs.getInt("configurado", 0);
        nombre = prefs.getString("nombre", "Nombre vacio");
        correo = prefs.getString("correo", "Correo vacio");
        nivel = prefs.getInt("nivel", 5);
        estado = prefs.getInt("estado", 0);
        identificador = prefs.getInt("identificador", 0);

        // Verificar estado cuenta tutorial 
        cuentaTuto = prefs.getInt("cuentaTuto", 0);

        // logeado con facebook
        isFacebook = prefs.getBoolean("isFacebook" ,false);
    }

    /**
     * modo 2, the offline path, fills the extras from cached fields and preferences, just as the
     * push branch does. modo 1 relies on onPostExecute having already filled pasaDatos. Unlike the
     * push branch, Inicio starts without CLEAR_TOP and Splash is not finished.
     */
    private void irAInicio(int modo) {
        if (modo == 2) {
            pasaDatos.putString("nombre", nombre);
            pasaDatos.putString("correo", correo);
            pasaDatos.putInt("nivel", nivel);
            pasaDatos.putInt("estado", estado);
            pasaDatos.putInt("identificador", identificador);

            // Tutorial
            pasaDatos.putInt("cuentaTuto",cuentaTuto);
            // logeado con facebook
            pasaDatos.putBoolean("isFacebook" ,isFacebook);

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            pasaDatos.putString("nombre_artista", prefs.getString("nombre_artista", null));
            pasaDatos.putString("numero_documento", prefs.getString("numero_documento", null));
            pasaDatos.putString("telefono", prefs.getString("telefono", null));
            pasaDatos.putString("ciudad", prefs.getString("ciudad", null));
            pasaDatos.putString("genero", prefs.getString("genero", null));
            pasaDatos.putString("subgenero", prefs.getString("subgenero", null));
            pasaDatos.putString("website", prefs.getString("website", null));
            pasaDatos.putString("descripcion", prefs.getString("descripcion", null));
            pasaDatos.putString("disponibilidad", prefs.getString("disponibilidad", null));
            pasaDatos.putString("latLng", prefs.getString("latLng", null));
            pasaDatos.putInt("disponible", prefs.getInt("disponible", 0));
            pasaDatos.putString("voces", prefs.getString("voces", null));
            pasaDatos.putString("formato", prefs.getString("formato", null));
            pasaDatos.putInt("integrantes", prefs.getInt("integrantes", 0));
            pasaDatos.putInt("promedio", prefs.getInt("promedio", 0));
            pasaDatos.putInt("aprobado", prefs.getInt("aprobado", 0));
            pasaDatos.putString("img_perfil", prefs.getString("img_perfil", null));
        }

        // Added for both modes, since the online path in onPostExecute never puts these two keys.
        pasaDatos.putBoolean("isFacebook" ,isFacebook);

        // Tutorial
        pasaDatos.putInt("cuentaTuto",cuentaTuto);

        inicio = new Intent().setClass(this, Inicio.class);
        inicio.putExtras(pasaDatos);
        // irAInicio can be called from the timer thread in modo 2, so the Glide clear is posted to
        // the UI thread.
        runOnUiThread(() -> Glide.get(Splash.this).clearMemory());
        startActivity(inicio);

    }


}
