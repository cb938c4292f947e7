/*
 * Resets a user's password from an entered email address. enviaClave makes a new key with
 * Servicios.generaClave and passes email, key and the flag "1" to a background task. The task
 * shows ProgresoCarga and asks ConsultasSQL.actualizaClave to store the key. onPostExecute maps
 * the returned code to a Mensaje screen; only code 1 goes on to email the new key, and the mail
 * result picks a confirmation or an error. eMail and passw are fields so the post-execute step
 * reuses the exact values that were stored.
 */
package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.SQLException;

public class RecuperaPass extends AppCompatActivity {

    private EditText inputCorreo;
    /**
     * respEnvio holds the string from Servicios.enviaCorreo: "0" counts as sent, and any other
     * text is shown to the user inside the error message.
     */
    private String respEnvio, eMail, passw;
    private Intent cierraActividad;
    final ConsultasSQL CONSULTA_SQL = new ConsultasSQL();
    int respActu;
    /*
     * Declaracion de Bundle e instancia de @Ojetos Intent
     * Para el paso de datos entre las Actividades
     */
    private Bundle pasaInfo, pasaError;
    private Intent mensaje;
    /**
     * The extra keys for the title and body of every Mensaje bundle; some branches write the same
     * keys as literals.
     */
    private final String TITLE = "titulom", CONTEN = "contenidom";
    private Intent progresoCarga;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_recupera_pass);
        TextView margen = findViewById(R.id.margenRecupera);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        /* Creamos el margen superior 1/100 de Pantalla */
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(metrics.widthPixels,
                metrics.heightPixels/100);
        margen.setLayoutParams(parms);
        inputCorreo = findViewById(R.id.inputCorreo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Unlike back, pausing only sets the result and does not finish, so the screen stays on
        // the back stack with "termino" 1 ready for when it closes.
        cierraActividad = new Intent();
        cierraActividad.putExtra("termino", 1);
        setResult(RESULT_OK,cierraActividad);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cierraActividad = new Intent();
        cierraActividad.putExtra("termino", 1);
        setResult(RESULT_OK,cierraActividad);
        finish();
    }

    public void enviaClave(View view){
        /* Obtenemos el correo ingresado y verificamos la existencia */
        eMail = inputCorreo.getText().toString().trim();
        /* Generamos una password aleatoria */
        passw = Servicios.generaClave();
        // Parameters are positional: params[0] is the email, params[1] the new key, and params[2]
        // a number that doInBackground parses back with Integer.parseInt.
        new reseteaClave().execute(eMail, passw, "1");
    }

    public void salir(View view){
        /* Esto deberia hacer algo pero aun no lo hace*/
    }

    public class reseteaClave extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga",
                    getResources().getString(R.string.strEnviandoCorreo));
            progresoCarga = new Intent().setClass(RecuperaPass.this, ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            // Opens the progress screen with request code 0 and the sending caption before the
            // update runs.
            startActivityForResult(progresoCarga, 0);
            /*
             * Vamos a verificar si el corrreo existe en la base de datos
             * y en caso afirmativo le sera enviado correo con la clave
             */
            try {
                // actualizaClave gets a fresh connection; its int result drives onPostExecute, and
                // the caught exceptions become -1 instead.
                respActu = CONSULTA_SQL.actualizaClave(ConexionSQL.conectar(),
                        params[0], params[1], Integer.parseInt(params[2]));
                return respActu;
            } catch (SQLException | ClassNotFoundException |
                    IllegalAccessException | InstantiationException e) {
                return -1;
            }

        }
        @Override
        protected void onPostExecute(Integer result) {
            // Code -1 shows the connection error with request code 1. Code 0 shows
            // strUserNoAutorizado, 1 goes on to send the email, and 3 shows strMailNoEsta with the
            // address. Any other value shows the unexpected-error text with the code appended,
            // e.g. 5 appends "5".
            if (result == -1) {
                 pasaError = new Bundle();
                pasaError.putString(TITLE,
                        getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN,
                        getResources().getString(R.string.strErrorConexionContent));
                mensaje = new Intent().setClass(
                        RecuperaPass.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);
            } else if (result == 0) {
                pasaError = new Bundle();
                pasaError.putString(TITLE,
                        getResources().getString(R.string.strUserNoAutorizado));
                pasaError.putString(CONTEN,
                        getResources().getString(R.string.strUserNoAutorizadoContent));
                mensaje = new Intent().setClass(
                        RecuperaPass.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 2);
            } else if (result == 1) {
                /* Enviamos el correo electronico al usuario */
                respEnvio = Servicios.enviaCorreo(eMail,
                        getResources().getString(R.string.strRecupraPass), passw, 2);

                // Only "0" counts as sent. Any other returned text is formatted into
                // strMailErrorContent so the user sees it.
                if (respEnvio.equalsIgnoreCase("0")) {
                    pasaInfo = new Bundle();
                    pasaInfo.putString("titulom",
                            getResources().getString(R.string.strMailRecupoeraPass));
                    pasaInfo.putString("contenidom",
                            String.format(getResources().getString(R.string.strMailRecupoeraPassContent),
                                    eMail));
                    mensaje = new Intent().setClass(
                            RecuperaPass.this, Mensaje.class);
                    mensaje.putExtras(pasaInfo);
                    startActivityForResult(mensaje, 2);
                } else {
                    pasaInfo = new Bundle();
                    pasaInfo.putString("titulom",
                            getResources().getString(R.string.strMailError));
                    pasaInfo.putString("contenidom",
                            String.format(getResources().getString(R.string.strMailErrorContent),
                                    respEnvio));
                    mensaje = new Intent().setClass(
                            RecuperaPass.this, Mensaje.class);
                    mensaje.putExtras(pasaInfo);
                    startActivityForResult(mensaje, 2);
                }
            } else if (result == 3) {
                pasaError = new Bundle();
                pasaError.putString(TITLE,
                        getResources().getString(R.string.strMailNoEsta));
                pasaError.putString(CONTEN,
                        String.format(getResources().getString(R.string.strMailNoEstaContent), eMail));
                mensaje = new Intent().setClass(RecuperaPass.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 2);
            } else {
                pasaError = new Bundle();
                pasaError.putString(TITLE,
                        getResources().getString(R.string.strErrorInesperado));
                pasaError.putString(CONTEN,
                        getResources().getString(R.string.strErrorInesperadoContent)+result);
                mensaje = new Intent().setClass(
                        RecuperaPass.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 2);
            }
        }
    }
}
