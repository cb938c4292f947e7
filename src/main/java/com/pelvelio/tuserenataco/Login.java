/*
 * Runs the sign-in screen. It offers email-and-password login and a Facebook login panel, checks
 * credentials through ConsultasSQL on background tasks, and sends each result code to a message
 * screen, a password-change screen, a birth-date screen or the home screen. Both paths end in
 * guarda, which copies the first user record (and, when aprobacion is 1, the first artist and
 * media records) into a Bundle, the default SharedPreferences and a map, then starts Inicio. The
 * tasks and guarda share state through activity fields: detalleUsuario, datosArtista,
 * identificador, nivel, aprobacion and isFacebook. Errors from the Facebook helpers and from
 * guarda go to alertaDialogo, which offers a restart or an error report.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity{

    private static final String TAG = "LOGIN";

    /**
     * aprobacion starts at 0 and is set from the artist record only when nivel is 4; the Facebook
     * registration path sets it to 0. It is not reset between attempts, so a later non-artist
     * login keeps the value an earlier one left. guarda branches on it: 1 saves artist data, 2
     * only logs, and anything else saves the user map locally.
     */
    protected int aprobacion, nivel, termino, cambio, identificador;
    /**
     * correo is filled by whichever login path runs last. nameface and idface come from the
     * Facebook profile and are kept until the birth-date screen returns, because
     * registraUsuarioFacebook reads them then.
     */
    protected String correo, clave, serial, fechanace, nameface = null, idface;
    /**
     * The device ANDROID_ID is read once in onCreate and sent as the fourth registration argument
     * for new Facebook users.
     */
    protected String dispositivo;
    protected Toast toast;
    protected Intent terminos, mensaje, inicio, registrate, recuperaClave, progresoCarga, cambiaPass;
    /**
     * pasaInfo is used both for the progress screen text and for the pending-validation message,
     * so each use builds a fresh Bundle before filling it.
     */
    protected Bundle informacion, pasaError, pasaInfo;
    protected TextView txvAceptasTerminos, txvRegistra;
    protected Button loginButton;

    /**
     * The Facebook login callback is registered on this manager, and it fires only because
     * onActivityResult forwards the Facebook request code to it.
     */
    private CallbackManager callbackManager;
    /**
     * Each query replaces this list, and element 0 is always treated as the signed-in user. guarda
     * needs the list to be non-empty.
     */
    private List<ModelUsuarios> detalleUsuario = new ArrayList<ModelUsuarios>();
    private List<ModelArtista> datosArtista=new ArrayList<ModelArtista>();
    private final ConsultasSQL CONSULTA_SQL=new ConsultasSQL();
    /**
     * Never cleared, so keys written by an earlier guarda call, such as artist fields, stay in the
     * map on a later call that does not overwrite them.
     */
    private Map<String,String> map=new HashMap<>();
    private List<ModelMedia> datosMedia=new ArrayList<ModelMedia>();
    /**
     * Built at field initialisation with the activity as context, so it exists before onCreate
     * opens the database.
     */
    private final HelperDB mHelper=new HelperDB(this);
    /**
     * The read permissions requested when the Facebook button inside the panel is pressed.
     */
    private List<String> permissionNeeds = Arrays.asList("public_profile", "email");
    private EditText iUsuario, iPassw;
    private ProgressDialog cargaCircular;
    private Button btnLogin;
    /**
     * paRetornar is scratch storage for the two validators. isFacebook records which path finished
     * last and is written to preferences by guarda. overWindow is true while the Facebook panel is
     * shown and tells onBackPressed to close the panel instead of leaving.
     */
    private boolean paRetornar, isFacebook, overWindow;
    protected Button botonFaceWindow;
    private ViewGroup facebookWindow;

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay above
        // the layout inflation.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_login);

        iUsuario = findViewById(R.id.inputUsuario);
        iPassw = findViewById(R.id.inputPassw);
        txvRegistra = findViewById(R.id.txvRegistra);
        btnLogin = findViewById(R.id.btnLogin);
        botonFaceWindow = findViewById(R.id.login_facebook);
        facebookWindow = findViewById(R.id.facebookWindow);

        txvAceptasTerminos = findViewById(R.id.txvAceptasTerminos);
        // Html.fromHtml renders the markup stored in the string resource, so parts of the sentence
        // can be styled differently.
        txvAceptasTerminos.setText(Html.fromHtml(getString(R.string.str_estas_aceptando)));
        txvAceptasTerminos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                terminos = new Intent().setClass(Login.this, TerminosCondiciones.class);
                startActivity(terminos);
            }
        });
        // Created before any button can open the Facebook panel, since facebookWindow registers
        // its callback on this manager.
        callbackManager = CallbackManager.Factory.create();
        dispositivo = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Opens the writable database and calls onUpgrade with old and new version both 1.
        // Whatever that method does therefore runs every time this screen is created, not only
        // when the version changes.
        SQLiteDatabase db=mHelper.getWritableDatabase();
        mHelper.onUpgrade(db, 1, 1);

        // Revokes any Facebook session left from before, so every start of this screen begins
        // without a logged-in Facebook account.
        cierraFacebook();

        //formato para colocarle html al mensaje en algunas paret del texto
        txvRegistra.setText(Html.fromHtml(getResources().getString(R.string.str_registrate)));

        btnLogin.setOnClickListener(new View.OnClickListener() {

            /**
             * Method verificador
             * Metodo principal al conectar el sistema
             */
            @Override
            public void onClick(View view) {
                verificador();
            }
        });
        botonFaceWindow.setOnClickListener(new View.OnClickListener() {

            /**
             * Method facebookWindow
             * Evento click en el boton de facebook
             */
            @Override
            public void onClick(View v) {
                facebookWindow();
            }
        });
    }

    /**
     * Method onActivityResult
     * En este metodo resive los datos generados por las distintas actividades
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "Activity Result: " + requestCode);
        // Code 3 is the one validaUsuario uses to start CambiaPass. Only a returned termino of 2
        // continues to guarda; a missing extra defaults to 0 and leaves the user on this screen.
        // Results for code 2 (Mensaje, Registro, RecuperaPass) are not handled.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            termino = data.getIntExtra("termino", 0);
            if (termino == 2) {
                guarda();
            }

        }
        // Code 24 comes from agregaFecha. With a non-null birth date, the new Facebook user is
        // registered with the stored email, name, id, device id, the fixed "001" and that date.
        if (requestCode == 24 && resultCode == RESULT_OK) {
            fechanace = data.getStringExtra("fechanace");
            if (fechanace != null) {
                new registraUsuarioFacebook().execute(correo, nameface, idface, dispositivo, "001", fechanace);
            }
        }
        // codigo de solicitud del login de facebook
        if (requestCode == 64206) {
            // Without this forwarding, the FacebookCallback registered in facebookWindow would
            // never receive success, cancel or error.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Method onBackPressed
     * Metodo del boton de regreso en la app
     */
    @Override
    public void onBackPressed() {
        // Undoes exactly what facebookWindow did: it hides the panel and re-enables the five
        // controls it had disabled.
        if(overWindow) {
            facebookWindow.setVisibility(View.GONE);
            iUsuario.setEnabled(true);
            iPassw.setEnabled(true);
            btnLogin.setEnabled(true);
            botonFaceWindow.setEnabled(true);
            txvRegistra.setEnabled(true);
            overWindow=false;
        } else {
            super.onBackPressed();
            // finishAffinity also closes the activities below this one in the task, so back from
            // the login screen leaves the app instead of returning to an earlier screen.
            finishAffinity();
        }
    }

    /**
     * Method cierraFacebook
     * Metodo para cerra la session en face book y forzar el inicio limpio de la app
     */
    private void cierraFacebook() {
        try {
            // Does nothing when no token exists. Otherwise it sends a DELETE to /me/permissions/
            // to revoke the app's permissions, and only then logs out locally, inside the request
            // callback.
            if (AccessToken.getCurrentAccessToken() != null) {
                Log.d(TAG, "Cerrando sesion en facebook");
                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/permissions/",
                        null,
                        HttpMethod.DELETE,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse graphResponse) {
                                LoginManager.getInstance().logOut();
                            }
                        }).executeAsync();
            }
        }catch(Exception excepcion){
            // Any exception here is shown through alertaDialogo, which offers a restart or an
            // error report.
            alertaDialogo(excepcion.toString());
        }
    }

    /**
     * Method infoFacebook
     * metodo para validar el exito al iniciar session con la cuenta de facebook
     *
     * @param loginResult
     */
    private void infoFacebook(final LoginResult loginResult) {
        Log.d(TAG, "Iniciando con facebook:" + loginResult.getAccessToken());
        try {
            // Asks the Graph API for the profile of the newly logged-in user. The fields are set
            // below, and the request runs asynchronously, so the callback runs later.
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            Log.d(TAG, "la respuesta fue: " + response.toString());

                            // Without an email the account cannot be matched. correo is cleared
                            // and an error message is shown, and no login or registration task
                            // starts.
                            if (object.isNull("email")) {
                                correo = null;
                                pasaError = new Bundle();
                                pasaError.putString("titulom", getResources().getString(R.string.strErrorRegistrar));
                                pasaError.putString("contenidom", getResources().getString(R.string.strAlertaCorreoFacebook));
                                mensaje = new Intent().setClass(Login.this, Mensaje.class);
                                mensaje.putExtras(pasaError);
                                startActivityForResult(mensaje, 2);
                            } else {

                                // The fields are read in the order email, name, id. If one throws,
                                // the later ones keep their previous values, yet validafacebook
                                // still runs with whatever correo and nameface hold.
                                try {
                                    correo = object.getString("email");
                                    nameface = object.getString("name");
                                    idface = object.getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG,"email:"+correo);
                                Log.d(TAG,"Nombre:"+nameface);
                                // Looks up the account by email and name. The result code decides
                                // between logging in, asking for a birth date, or showing a
                                // message.
                                new validafacebook().execute(correo, nameface);
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,gender,birthday");
            request.setParameters(parameters);
            request.executeAsync();
        }catch(Exception excepcion){
            alertaDialogo(excepcion.toString());
        }
    }

    /**
     * Method facebookWindow
     * Evento para crear la ventana emergente de facebook
     */
    private void facebookWindow() {
        // Sets the panel state first and disables the rest of the form, so the user can only act
        // inside the panel or press back.
        overWindow = true;
        facebookWindow.setVisibility(View.VISIBLE);
        iUsuario.setEnabled(false);
        iPassw.setEnabled(false);
        btnLogin.setEnabled(false);
        botonFaceWindow.setEnabled(false);
        txvRegistra.setEnabled(false);
        try {
            loginButton = findViewById(R.id.boton_facebook);

            // The callback is registered each time the panel opens, and only if the SDK is
            // initialised. Otherwise the panel's button still starts a login, but no success
            // handler is attached.
            if (FacebookSdk.isInitialized()) {
                Log.d(TAG, "facebook registerCallback");
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "facebook registerCallback Success");
                        infoFacebook(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "facebook Se cancelo");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "facebook algo salio mal: " + exception.getMessage());
                    }
                });
            } else {
                Log.d(TAG, "no de inicializo facebookSdk");
            }
            // Starts the Facebook login with the requested permissions. Its result returns through
            // onActivityResult and callbackManager, and then reaches onSuccess above.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginManager.getInstance().logInWithReadPermissions(Login.this, permissionNeeds);
                }
            });
        }catch(Exception excepcion){
            alertaDialogo(excepcion.toString());
        }
    }

    /**
     * Method registro
     * Metodo para llamar al boton que permitira ingresar al formulario de registro
     *
     * @param view
     */
    public void registro(View view) {
        // Uses request code 2, which onActivityResult does not handle, so nothing happens here
        // when Registro returns.
        registrate = new Intent().setClass(this, Registro.class);
        startActivityForResult(registrate, 2);
    }

    /**
     * Method recuperaClave
     * Metodo que llama la actividad para recuperar claves
     *
     * @param view
     */
    public void recuperaClave(View view) {
        // Also uses request code 2, so whatever RecuperaPass returns is ignored.
        recuperaClave = new Intent().setClass(this, RecuperaPass.class);
        startActivityForResult(recuperaClave, 2);
    }

    /**
     * Method validaUsuario
     * Metodo para validar que el correo no se encuentre vacio.
     *
     * @return
     */
    public boolean validaUsuario() {
        // Fails only for null or empty text. A value of just spaces passes here, but verificador
        // then trims it, so "   " is sent as an empty email.
        paRetornar = true;
        if (iUsuario.getText() == null || iUsuario.getText().length() < 1) {
            paRetornar = false;
        }
        return paRetornar;
    }

    /**
     * Same rule as validaUsuario, applied to the password field, and it also writes the shared
     * paRetornar flag.
     */
    public boolean validaClave() {
        paRetornar = true;
        if (iPassw.getText() == null || iPassw.getText().length() < 1) {
            paRetornar = false;
        }
        return paRetornar;
    }

    /**
     * Method guarda
     * Metodo para guardar los datos de la session actual y la informacion del dispositivo
     */
    public void guarda() {
        // Every read below uses index 0 of detalleUsuario, so a caller must have stored at least
        // one user record first; an empty list throws IndexOutOfBoundsException.
        informacion = new Bundle();
        informacion.putString("nombre", detalleUsuario.get(0).getNombre());
        informacion.putString("correo", detalleUsuario.get(0).getEmail());
        informacion.putInt("nivel", detalleUsuario.get(0).getNivel());
        informacion.putInt("estado", detalleUsuario.get(0).getEstado());
        informacion.putInt("identificador", identificador);

        Log.d(TAG,"=== cargando los datos al Map");
        map.put("nombre",detalleUsuario.get(0).getNombre());
        map.put("correo",detalleUsuario.get(0).getEmail());
        // The map takes the nivel field while the Bundle and preferences take the record's level.
        // Both login tasks copy the record's level into nivel, and Facebook registration builds
        // the record from nivel, so they match.
        map.put("nivel",""+nivel);
        map.put("estado",""+detalleUsuario.get(0).getEstado());
        map.put("identificador",""+identificador);

        SharedPreferences datosUser = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = datosUser.edit();
        editor.putString("nombre", detalleUsuario.get(0).getNombre());
        editor.putString("correo", detalleUsuario.get(0).getEmail());
        editor.putInt("nivel", detalleUsuario.get(0).getNivel());
        editor.putInt("estado", detalleUsuario.get(0).getEstado());
        editor.putInt("identificador", identificador);
        // configurado is always set to 1 and cuentaTuto always starts at 0, whichever branch runs
        // below.
        editor.putInt("configurado", 1);
        editor.putInt("cuentaTuto", 0);
        editor.putBoolean("isFacebook", isFacebook);

        // When aprobacion is 1, the media record is queried synchronously by identificador. On
        // failure the error dialog is shown and the method returns before editor.apply, so nothing
        // is saved and Inicio is not started.
        if(aprobacion==1){
            datosMedia.clear();
            try {
                datosMedia = CONSULTA_SQL.consultaImagenes(ConexionSQL.conectar(), identificador);
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                alertaDialogo(e.toString());
                return;
            }
            // Needs both datosArtista and datosMedia to have an element 0. datosArtista is filled
            // only by the nivel 4 branch of the login tasks.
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
            editor.putString("img_perfil",datosMedia.get(0).getImg_perfil());

            informacion.putString("nombre_artista", datosArtista.get(0).getNombre_artista());
            informacion.putString("numero_documento", datosArtista.get(0).getNumero_documento());
            informacion.putString("telefono", datosArtista.get(0).getTelefono());
            informacion.putString("ciudad", datosArtista.get(0).getCiudad());
            informacion.putString("genero", datosArtista.get(0).getGenero());
            informacion.putString("subgenero", datosArtista.get(0).getSub_genero());
            informacion.putString("website", datosArtista.get(0).getWebsite());
            informacion.putString("descripcion", datosArtista.get(0).getDescripcion());
            informacion.putString("disponibilidad", datosArtista.get(0).getDisponibilidad());
            informacion.putString("latLng", datosArtista.get(0).getLatLng());
            informacion.putInt("disponible", datosArtista.get(0).getDisponible());
            informacion.putInt("aprobado", datosArtista.get(0).getAprobado());
            informacion.putString("voces", datosArtista.get(0).getVoces());
            informacion.putString("formato", datosArtista.get(0).getFormato());
            informacion.putInt("integrantes", datosArtista.get(0).getIntegrantes());
            informacion.putInt("promedio", datosArtista.get(0).getPromedio());
            informacion.putString("img_perfil",datosMedia.get(0).getImg_perfil());

            map.put("nombre_artista",datosArtista.get(0).getNombre_artista());
            map.put("numero_documento",datosArtista.get(0).getNumero_documento());
            map.put("telefono",datosArtista.get(0).getTelefono());
            map.put("ciudad",datosArtista.get(0).getCiudad());
            map.put("genero",datosArtista.get(0).getGenero());
            map.put("subgenero",datosArtista.get(0).getSub_genero());
            map.put("website",datosArtista.get(0).getWebsite());
            map.put("descripcion",datosArtista.get(0).getDescripcion());
            map.put("disponibilidad",datosArtista.get(0).getDisponibilidad());
            map.put("latLng",datosArtista.get(0).getLatLng());
            map.put("disponible",""+datosArtista.get(0).getDisponible());
            map.put("voces",datosArtista.get(0).getVoces());
            map.put("formato",datosArtista.get(0).getFormato());
            map.put("integrantes",""+datosArtista.get(0).getIntegrantes());
            map.put("promedio",""+datosArtista.get(0).getPromedio());
            // The map stores aprobacion, while preferences and the Bundle store the artist
            // record's value. Both equal 1 here, because aprobacion was copied from that record.
            map.put("aprobado",""+aprobacion);
            map.put("img_perfil",datosMedia.get(0).getImg_perfil());
            map.put("img_galery1",datosMedia.get(0).getTumb_galery1());
            map.put("img_galery2",datosMedia.get(0).getTumb_galery2());
            map.put("img_galery3",datosMedia.get(0).getTumb_galery3());
            map.put("video_youtube1",datosMedia.get(0).getVideo_youtube1());
            map.put("video_youtube2",datosMedia.get(0).getVideo_youtube2());

            // Saves the full artist map, including gallery thumbnails and video entries that go
            // only into the map, not into preferences or the Bundle.
            CONSULTA_SQL.guardaInfo(this,map);

        } else if(aprobacion==2){
            // A pending artist still gets the user preferences saved and reaches Inicio, just
            // without artist fields or a map save.
            Log.d(TAG,"=== pendiente de aprobacion");
        } else {
            Log.d(TAG,"=== Guardando los datos de correo en la base local");
            // Every non-artist path, including new Facebook users (aprobacion 0), saves the map
            // through the local helper.
            CONSULTA_SQL.guardaInfouser(mHelper,map);
        }
        // apply commits the user keys, plus the artist keys if they were added, in one edit after
        // the branch has chosen what to include.
        editor.apply();

        informacion.putBoolean("isFacebook", isFacebook);
        informacion.putInt("cuentaTuto", 0);

        // Inicio receives the same data as preferences. This activity is not finished here, so it
        // stays in the back stack.
        inicio = new Intent().setClass(this, Inicio.class);
        inicio.putExtras(informacion);
        startActivity(inicio);
    }

    @SuppressLint("HardwareIds")
    public void verificador() {
        // The email is checked first, so with both fields empty only the email toast appears and
        // focus moves to the email field.
        if (validaUsuario()) {
            if (validaClave()) {
                correo = iUsuario.getText().toString().trim();
                // The password is trimmed before Hash.sha1, so leading or trailing spaces are
                // ignored, and only the hashed value is sent to the query.
                clave = Hash.sha1(iPassw.getText().toString().trim());
                serial = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // The task's result code decides the next screen. guarda runs only for code 1 when
                // no password change is required.
                new validaUsuario().execute(correo, clave);
            } else {
                toast = Toast.makeText(this, getResources().getString(R.string.strClaveVacia), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                iPassw.requestFocus();
            }
        } else {
            toast = Toast.makeText(this, getResources().getString(R.string.strMailVacio), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            iUsuario.requestFocus();
        }
    }

    /**
     * Method agregaFecha
     * Metodo para abrir la actividad del resitro de edad
     */
    public void agregaFecha() {
        // Request code 24 is matched in onActivityResult, which then registers the Facebook user
        // with the chosen birth date.
        Intent getBirthDay = new Intent(this, BirthDay.class);
        startActivityForResult(getBirthDay, 24);
    }

    /**
     * Method alertaDialogo
     * Metodo para crear el dialogo por excepcion del sistema
     *
     * @param error
     */
    public void alertaDialogo(final String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Restart relaunches the app's launcher intent with CLEAR_TOP and then finishes this
        // screen.
        builder.setPositiveButton(R.string.strReiniciar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                if (mStartActivity != null) {
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(mStartActivity);
                finish();
            }
        });
        // Send report hands the exception text to progresoEnvio, which also restarts the app when
        // it is done.
        builder.setNegativeButton(R.string.strSendReport, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                progresoEnvio(error);
            }
        });
        builder.setMessage(Html.fromHtml(getString(R.string.strOcurrioErrorCont)))
                .setTitle(Html.fromHtml(getString(R.string.strOcurrioError)));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Method progresoEnvio
     * Metodo para mostrar la ventana que muestra el envio del reporte del error
     *
     * @param detalle
     */
    public void progresoEnvio(String detalle) {
        // The progress dialog is stored in a field so that enviaReporte.onPostExecute can hide and
        // dismiss it.
        cargaCircular = new ProgressDialog(this);
        cargaCircular.setIcon(android.R.drawable.ic_menu_send);
        cargaCircular.setTitle(Html.fromHtml(getString(R.string.strSendingReport)));
        cargaCircular.setMessage(Html.fromHtml(getString(R.string.strPleaseWait)));
        cargaCircular.show();
        new enviaReporte().execute(detalle);
    }

    /**
     * Se usa el metodo para enviar el reporte del error
     * Unicamente se usa el AsyncTask<String, Void, Integer> para trabajar en segundo plano
     * La respuesta de este holo se ejecuta el onPostExecute unicamente
     */
    @SuppressLint("StaticFieldLeak")
    public class enviaReporte extends AsyncTask<String, Void, Integer> {

        /**
         * Sends the error text with the static user fields of Inicio and a timestamp in the form
         * HH:mm:ss dd/MM/yyyy. Returns the mail result, or -1 if connecting fails.
         */
        @SuppressLint("SimpleDateFormat")
        @Override
        protected Integer doInBackground(String... params) {

            Log.d(TAG, "enviando reporte: " + params[0]);
            Date date = new Date();
            try {
                CONSULTA_SQL.notificaConsola(ConexionSQL.conectar());
                return Servicios.enviaCorreo("LOGIN", params[0], Inicio.identificador, Inicio.nombre, Inicio.correo, new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(date));
            }catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e){
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer resp) {
            // The result code is ignored: after the report attempt the dialog closes and the app
            // restarts whether or not sending worked.
            if(cargaCircular.isShowing()) {
                cargaCircular.hide();
            }
            cargaCircular.dismiss();

            Intent mStartActivity = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            if (mStartActivity != null) {
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(mStartActivity);
            finish();
        }
    }

    /**
     * Se usa el metodo para registrar al usuario de facebook
     * Unicamente se usa el AsyncTask<String, Void, Integer> para trabajar en segundo plano
     * La respuesta de este holo se ejecuta el onPostExecute unicamente
     */
    @SuppressLint("StaticFieldLeak")
    public class registraUsuarioFacebook extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Opens the ProgresoCarga screen with the registration text before the query runs.
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strRegistrandoUsuer));
            progresoCarga = new Intent().setClass(Login.this, ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivity(progresoCarga);

            try {
                // The arguments are, in order, email, name, Facebook id, device id, "001" and
                // birth date, as passed by onActivityResult. A connection error becomes -1.
                return CONSULTA_SQL.registraUsuarioFacebook(ConexionSQL.conectar(), params[0], params[1], params[2], params[3], params[4], params[5]);
            }catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e){
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer resp) {
            // 0 shows an unexpected-error message with the code appended, and -1 shows a
            // connection error. Any other value is taken as the new user id.
            if (resp == 0) {
                pasaError = new Bundle();
                pasaError.putString("titulom", getResources().getString(R.string.strErrorInesperado));
                pasaError.putString("contenidom", getResources().getString(R.string.strErrorInesperadoContent) + resp);
                mensaje = new Intent().setClass(Login.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivity(mensaje);
            } else if (resp == -1) {
                pasaError = new Bundle();
                pasaError.putString("titulom", getResources().getString(R.string.strErrorConexion));
                pasaError.putString("contenidom", getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(Login.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivity(mensaje);
            } else {
                identificador = resp;
                // New Facebook users get level 5 and aprobacion 0, so guarda takes the local-save
                // branch and stores isFacebook as true.
                nivel=5;
                isFacebook = true;
                aprobacion = 0;

                detalleUsuario.clear();
                // guarda reads only element 0, so a one-record list built from the stored email
                // and name is enough to continue.
                detalleUsuario.add(new ModelUsuarios(identificador, correo, nameface, 1, nivel, 0));
                guarda();
            }
        }
    }

    /**
     * Se usa el metodo para consultar al usuario de facebook
     * Unicamente se usa el AsyncTask<String, Void, Integer> para trabajar en segundo plano
     * La respuesta de este holo se ejecuta el onPostExecute unicamente
     */
    @SuppressLint("StaticFieldLeak")
    public class validafacebook extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Shows the verification progress screen before querying by Facebook email and name.
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strVerificandoUser));
            progresoCarga = new Intent().setClass(Login.this, ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivity(progresoCarga);

            try {
                // The first record's state becomes the result code. Only the four caught exception
                // types turn into -1.
                detalleUsuario.clear();
                detalleUsuario = CONSULTA_SQL.consultaUsuuarioFacebook(ConexionSQL.conectar(), params[0], params[1]);
                return detalleUsuario.get(0).getEstado();
            }catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e){
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer resp) {
            // isFacebook is set before branching so that guarda, if reached, stores that this
            // login came from Facebook.
            isFacebook = true;
            if (resp == -1) {
                pasaError = new Bundle();
                pasaError.putString("titulom", getResources().getString(R.string.strErrorConexion));
                pasaError.putString("contenidom", getResources().getString(R.string.strErrorConexionContent));
                mensaje = new Intent().setClass(Login.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivity(mensaje);
            } else if (resp == 0) {

                pasaError = new Bundle();
                pasaError.putString("titulom", getResources().getString(R.string.strUserNoAutorizado));
                pasaError.putString("contenidom", getResources().getString(R.string.strUserNoAutorizadoContent));
                mensaje = new Intent().setClass(Login.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivity(mensaje);
            } else if (resp == 1) {
                // Code 1 is an active account. Level 4 also loads the artist record and takes
                // aprobacion from it.
                identificador = detalleUsuario.get(0).getId_usuario();
                nivel = detalleUsuario.get(0).getNivel();

                if(nivel==4){
                    datosArtista.clear();
                    try {
                        datosArtista = CONSULTA_SQL.consultArtista(ConexionSQL.conectar(), identificador);
                    }catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e){
                        e.printStackTrace();
                        // If the artist query fails, this method runs again with -1 to show the
                        // connection message, then returns without calling guarda.
                        onPostExecute(-1);
                        return;
                    }
                    aprobacion=datosArtista.get(0).getAprobado();
                }
                guarda();
            } else if (resp == 2) {
                pasaInfo = new Bundle();
                pasaInfo.putString("titulom", getResources().getString(R.string.strPendientaValida));
                pasaInfo.putString("contenidom", String.format(getResources().getString(R.string.strPendientaValidaContent), correo));
                mensaje = new Intent().setClass(Login.this, Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivity(mensaje);
                // A pending account gets the validation message, and its Facebook session is
                // revoked so the next attempt starts fresh.
                cierraFacebook();
            } else if (resp == 3) {
                // Code 3 asks for a birth date. Registration continues in onActivityResult with
                // request code 24.
                agregaFecha();
            } else {
                pasaError = new Bundle();
                pasaError.putString("titulom", getResources().getString(R.string.strErrorInesperado));
                pasaError.putString("contenidom", getResources().getString(R.string.strErrorInesperadoContent) + resp);
                mensaje = new Intent().setClass(Login.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivity(mensaje);
            }
        }
    }

    /**
     * Se usa el metodo para consultar al usuario con correo y clave
     * Unicamente se usa el AsyncTask<String, Void, Integer> para trabajar en segundo plano
     * La respuesta de este holo se ejecuta el onPostExecute unicamente
     */
    @SuppressLint("StaticFieldLeak")
    public class validaUsuario extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Same progress screen as the Facebook check, followed by a query by email and hashed
            // password.
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strVerificandoUser));
            progresoCarga = new Intent().setClass(Login.this, ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivity(progresoCarga);

            try {
                detalleUsuario.clear();
                // The first record's state is the result code, and a connection error is -1.
                detalleUsuario = CONSULTA_SQL.consultaUsuarios(ConexionSQL.conectar(), params[0], params[1]);
                return detalleUsuario.get(0).getEstado();
            }catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e){
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer resp) {
            // Marks the login as not from Facebook before any branch can reach guarda.
            isFacebook = false;
            if (resp == -1) {
                pasaError = new Bundle();
                pasaError.putString("titulom", getResources().getString(R.string.strErrorConexion));
                pasaError.putString("contenidom", getResources().getString(R.string.strErrorConexionContent));
                mensaje = new Intent().setClass(Login.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivity(mensaje);
            } else if (resp == 0) {

                pasaError = new Bundle();
                pasaError.putString("titulom", getResources().getString(R.string.strUserNoAutorizado));
                pasaError.putString("contenidom", getResources().getString(R.string.strUserNoAutorizadoContent));
                mensaje = new Intent().setClass(Login.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivity(mensaje);
            } else if (resp == 1) {
                // cambio is read before the level check, because it decides below whether guarda
                // runs now or after CambiaPass.
                cambio = detalleUsuario.get(0).getCambio();
                identificador = detalleUsuario.get(0).getId_usuario();
                nivel = detalleUsuario.get(0).getNivel();

                if(nivel==4){
                    datosArtista.clear();
                    try {
                        datosArtista = CONSULTA_SQL.consultArtista(ConexionSQL.conectar(), identificador);
                    }catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e){
                        e.printStackTrace();
                        // As in validafacebook, an artist query failure re-enters with -1 and
                        // skips guarda.
                        onPostExecute(-1);
                        return;
                    }
                    aprobacion=datosArtista.get(0).getAprobado();
                }
                // When cambio is 1, the password must be changed first. CambiaPass is started with
                // code 3, and guarda runs only if it returns termino 2.
                if (cambio == 1) {
                    pasaInfo = new Bundle();
                    pasaInfo.putString("email", detalleUsuario.get(0).getEmail());
                    cambiaPass = new Intent().setClass(Login.this, CambiaPass.class);
                    cambiaPass.putExtras(pasaInfo);
                    startActivityForResult(cambiaPass, 3);
                } else {
                    guarda();
                }
            } else if (resp == 2) {
                pasaInfo = new Bundle();
                pasaInfo.putString("titulom", getResources().getString(R.string.strPendientaValida));
                pasaInfo.putString("contenidom", String.format(getResources().getString(R.string.strPendientaValidaContent), correo));
                mensaje = new Intent().setClass(Login.this, Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivity(mensaje);
            } else if (resp == 3) {
                pasaError = new Bundle();
                pasaError.putString("titulom", getResources().getString(R.string.strErrorAutentica));
                pasaError.putString("contenidom", getResources().getString(R.string.strErrorAutenticaContent));
                mensaje = new Intent().setClass(Login.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivity(mensaje);
            } else {
                // Any other code shows the unexpected-error message with the code appended, e.g. a
                // state of 7 ends the message with 7.
                pasaError = new Bundle();
                pasaError.putString("titulom", getResources().getString(R.string.strErrorInesperado));
                pasaError.putString("contenidom", getResources().getString(R.string.strErrorInesperadoContent) + resp);
                mensaje = new Intent().setClass(Login.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivity(mensaje);
            }
        }
    }
}
