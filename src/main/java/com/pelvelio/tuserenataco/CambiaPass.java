/*
 * Lets a user set a new password for the e-mail passed in by the launching screen. The button
 * handler validaClaves runs four field checks in order. If all pass, it starts reseteaClave, which
 * opens a database connection, calls actualizaClave and maps the integer it returns to a Mensaje
 * screen. The caller gets a termino extra as its result: 1 when the user leaves or the screen
 * pauses, 2 after the success message returns. A startup error opens a dialog that either
 * relaunches the app or sends a report through enviaReporte.
 */
package com.pelvelio.tuserenataco;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CambiaPass extends AppCompatActivity {

    /**
     * Shared by reseteaClave and enviaReporte; each task opens its own connection through
     * ConexionSQL and passes it to this object.
     */
    private final ConsultasSQL CONSULTA_SQL = new ConsultasSQL();
    private TextView margenCambiaPass,  contenidoCambiaclave;
    private EditText passw,  passwconf;
    /**
     * clave and confClave are set only inside validaConfirmacion, as trimmed copies of the two
     * fields, so they hold nothing usable until that check has run.
     */
    private String  clave, confClave, correo;
    private Intent mensaje, cierraActividad, progresoCarga;
    private Bundle pasaError, pasaInfo,textosPasados;
    /**
     * Scratch result reused by every valida method; each method resets it before testing, so no
     * value carries over from an earlier call.
     */
    private boolean retorna;
    private ProgressDialog cargaCircular;
    private  final String TAG="CAMBIA_PASS",TITLE="titulom",CONTEN="contenidom";

    /**
     * vienede picks the intro text, and 2 swaps it. respActu holds the last code from
     * actualizaClave and is written on the background thread.
     */
    private  int vienede, respActu;
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. The launching intent must carry them, since
        // getExtras returns null otherwise and the getString call would throw.
        textosPasados = getIntent().getExtras();
        correo = textosPasados.getString("email", "No e-mail!");
        vienede = textosPasados.getInt("vienede", 1);
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_cambia_pass);
        margenCambiaPass = findViewById(R.id.margenCambiaPass);
        contenidoCambiaclave = findViewById(R.id.contenidoCambiaclave);
        passw = findViewById(R.id.inputClaveCambio);
        passwconf = findViewById(R.id.inputConformaClaveCambio);
        try {
            Log.d(TAG, "ESCALANDO PANTALLA");
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Spacer row at full screen width and one hundredth of the height; for example, a 1920
            // px tall display gives 19 px after integer division.
            LinearLayout.LayoutParams ajusteAltura = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100);
            margenCambiaPass.setLayoutParams(ajusteAltura);
        } catch (Exception e) {
            Log.e(TAG, "error : " + e);
            // Any failure while sizing the spacer opens the restart-or-report dialog, with the
            // exception text as the report body.
            alertaDialogo(e.toString());
        }
        if (vienede == 2){
            contenidoCambiaclave.setText(getResources().getString(R.string.strCambiaClaveContent2));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs whenever another screen such as ProgresoCarga or Mensaje covers this one, so
        // termino 1 is the result unless cerrar replaces it with 2 before finishing.
        cierraActividad = new Intent();
        cierraActividad.putExtra("termino", 1);
        setResult(RESULT_OK, cierraActividad);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is used only for the success message, so its return closes this screen
        // with termino 2. Codes 0, 1 and 2 leave the user here to retry.
        if (requestCode == 3) {
            cerrar();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports termino 1 to the caller, the same value onPause sets.
        cierraActividad = new Intent();
        cierraActividad.putExtra("termino", 1);
        setResult(RESULT_OK, cierraActividad);
        finish();
    }

    public void cerrar() {
        // Reached only after the success message returns; termino 2 lets the caller tell a
        // completed change apart from a plain exit.
        cierraActividad = new Intent();
        cierraActividad.putExtra("termino", 2);
        setResult(RESULT_OK, cierraActividad);
        finish();
        Toast.makeText(this, "apso", Toast.LENGTH_LONG).show();
    }
    //-------------------------------------------------------------------------
    // Inicia validaciones para cada campo por separado, regresa true si el campo es valido.
    public boolean validaClave() {
        retorna = true;
        // Fails only on an empty field; the minimum length is checked separately by
        // validaLargoClave.
        if (passw.getText() == null || passw.getText().length() < 1) {
            retorna = false;
        }
        return retorna;
    }

    public boolean validaLargoClave() {
        retorna = true;
        // Counts the raw text with spaces included; fewer than 8 characters fails.
        if (passw.getText().length() < 8) {
            retorna = false;
        }
        return retorna;
    }

    public boolean validaConfirnaClave() {
        retorna = true;
        if (passwconf.getText() == null || passwconf.getText().length() < 1) {
            retorna = false;
        }
        return retorna;
    }

    public boolean validaConfirmacion() {
        retorna = false;
        // Both values are trimmed before comparing, so "abc " and "abc" match. The trimmed
        // password kept in clave is what the reset request sends.
        clave = passw.getText().toString().trim();
        confClave = passwconf.getText().toString().trim();
        if (clave.equals(confClave)) {
            retorna = true;
        }
        return retorna;
    }

    //-------------------------------------------------------------------------
    public void validaClaves(View v) {
        // Checks stop at the first failure, which shows one centered toast and focuses the field
        // concerned. validaConfirmacion must run last because it fills clave, which the request
        // reads.
        if (validaClave()) {
            if (validaLargoClave()) {
                if (validaConfirnaClave()) {
                    if (validaConfirmacion()) {
                        // Parameters are the e-mail, the new password and a third value that
                        // doInBackground parses to the integer 0.
                        new reseteaClave().execute(correo, clave, "0");
                    } else {
                        toast = Toast.makeText(CambiaPass.this, getResources().getString(R.string.strNoCoinciden), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                } else {
                    toast = Toast.makeText(CambiaPass.this, getResources().getString(R.string.strConfClaveVacia), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    passwconf.requestFocus();
                }

            } else {
                toast = Toast.makeText(CambiaPass.this, getResources().getString(R.string.strClaveCorta), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                passw.requestFocus();
            }
        }else {
            toast = Toast.makeText(CambiaPass.this, getResources().getString(R.string.strClaveVacia), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            passw.requestFocus();
        }
    }

    //-------------------------------------------------------------------------

    public void alertaDialogo(final String error) {
        // The restart button relaunches the app's launch activity with CLEAR_TOP and closes this
        // screen. The report button passes the captured error text to progresoEnvio.
        AlertDialog.Builder alertad = new AlertDialog.Builder(this);
        alertad.setPositiveButton(R.string.strReiniciar,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mStartActivity);
                CambiaPass.this.finish();
            }
        });
        alertad.setNegativeButton(R.string.strSendReport, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progresoEnvio(error);
            }
        });
        alertad.setMessage(Html.fromHtml(getString(R.string.strOcurrioErrorCont))).setTitle(Html.fromHtml(getString(R.string.strOcurrioError)));
        alertad.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog dialog = alertad.create();
        dialog.show();
    }

    public void progresoEnvio(String mensajeError){
        // The progress dialog stays up while enviaReporte runs; that task's onPostExecute is what
        // dismisses it.
        cargaCircular = new ProgressDialog(CambiaPass.this);
        cargaCircular.setIcon(android.R.drawable.ic_menu_send);
        cargaCircular.setTitle(Html.fromHtml(getString(R.string.strSendingReport)));
        cargaCircular.setMessage(Html.fromHtml(getString(R.string.strPleaseWait)));
        cargaCircular.show(); // Muestra Cuadro de dialogo
        new enviaReporte().execute(mensajeError);
    }

    //-------------------------------------------------------------------------

    // Inicia en procesamiento en segundo plano para consulta a SQL en servidor.
    public class reseteaClave extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // Opens ProgresoCarga with strCambiandoPass as its text before the network call. It is
            // started from this background thread with request code 0, which onActivityResult
            // ignores.
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strCambiandoPass));
            progresoCarga = new Intent().setClass(CambiaPass.this, ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);
            Connection conectServer = null ;
            // The server's reply code is returned unchanged. Any of the four checked exceptions
            // from connecting or querying becomes -1 instead.
            try {
                conectServer = ConexionSQL.conectar();
                respActu = CONSULTA_SQL.actualizaClave(conectServer,params[0],params[1],Integer.parseInt(params[2]));
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                return -1;
            }
            return respActu;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // Codes map to messages: -1 is a connection error, 0 is not authorized, 1 is success,
            // and 3 is the e-mail not found. Anything else shows the unexpected-error text with
            // the code appended, so 5 shows strErrorInesperadoContent followed by 5.
            if (resultado == -1) {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strErrorConexionContent));
                mensaje = new Intent().setClass(CambiaPass.this,Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);
            } else if (resultado == 0) {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strUserNoAutorizado));
                pasaError.putString(CONTEN, getResources().getString(R.string.strUserNoAutorizadoContent));
                mensaje = new Intent().setClass(CambiaPass.this,Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 2);
            } else if (resultado == 1) {
                pasaInfo = new Bundle();
                // Literal keys equal to TITLE and CONTEN; ptermina 2 goes to Mensaje only on this
                // success path.
                pasaInfo.putString("titulom",getResources().getString(R.string.strPassCambiada));
                pasaInfo.putString("contenidom",getResources().getString(R.string.strPassCambiadaContent));
                pasaInfo.putInt("ptermina", 2);
                mensaje = new Intent().setClass(CambiaPass.this, Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 3);
            } else if (resultado == 3) {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strMailNoEsta));
                // correo is substituted into the content string's format placeholder.
                pasaError.putString(CONTEN, String.format(getResources().getString(R.string.strMailNoEstaContent), correo));
                mensaje = new Intent().setClass(CambiaPass.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 2);
            } else {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorInesperado));
                pasaError.putString(CONTEN, getResources().getString(R.string.strErrorInesperadoContent)+resultado);
                mensaje = new Intent().setClass(CambiaPass.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 2);
            }
        }
    }

    /**
     * Sends an error report. It runs notificaConsola on a fresh connection, then e-mails the error
     * text with the identity fields from Inicio and a timestamp in HH:mm:ss dd/MM/yyyy form.
     */
    public class enviaReporte extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            Log.d(TAG, "enviando reporte: " + params[0]);

            Date date = new Date();
            Connection cn;
            try {
                cn = ConexionSQL.conectar();
                CONSULTA_SQL.notificaConsola(cn);
                return Servicios.enviaCorreo(TAG, params[0], Inicio.identificador,Inicio.nombre,Inicio.correo, new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(date));
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                // A connection or query failure returns -1, but onPostExecute does not look at the
                // code.
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // Whatever the result, the progress dialog is closed and the launch activity
            // restarted, so after a report the user lands back at the app's start.
            if (cargaCircular.isShowing()) {
                cargaCircular.hide();
            }
            cargaCircular.dismiss();
            Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
            CambiaPass.this.finish();
        }
    }
}
