/*
 * Collects four payment credentials from a form, checks that each meets a minimum length, and
 * writes them to the database through ConsultasSQL.actualizaInfoPayu on a background task.
 * validaInfo is the entry point from the layout. It runs the four validators in order, and each
 * one stores its trimmed text in a field. Only when all four pass does it start actualizaInfoPayu,
 * which reads those fields. The task's result decides which Mensaje screen opens and with what
 * request code, and onActivityResult closes this screen only after the success message returns.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;

public class DatosPayU extends AppCompatActivity {

    /**
     * One query helper lives as long as the activity. The background task calls it with whatever
     * ConexionSQL.conectar returns on each run.
     */
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    private Bundle infoCarga, pasaInfo, pasaError;
    private Intent estadoCarga, mensaje;
    private EditText inApikey, inApilogin, inMerchantId, inAccountId;
    private Toast toast;
    /**
     * All four validators share this flag, and each resets it to true before checking, so it only
     * reflects the validator that ran last.
     */
    private boolean retorna;
    private String apikey, apilogin, merchantId, accountId;
    /**
     * TITLE and CONTEN are the extra keys that Mensaje receives for its title and body text.
     */
    private final String TITLE ="titulom";
    private final String CONTEN="contenidom";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_datos_payu);
        inApikey = findViewById(R.id.inApikey);
        inApilogin = findViewById(R.id.inApilogin);
        inMerchantId = findViewById(R.id.inMerchantId);
        inAccountId = findViewById(R.id.inAccountId);
        TextView margenInfoPayu = findViewById(R.id.margenInfoPayu);
        // The spacer is as wide as the screen and one hundredth of its height, using integer
        // division: a 1920 px tall screen gives 19 px.
        margenInfoPayu.setLayoutParams(new LinearLayout.LayoutParams(this.getResources().getDisplayMetrics().widthPixels,this.getResources().getDisplayMetrics().heightPixels/100));
    }
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7, used after a successful update, ends this screen. The error
        // messages use codes 1 and 2, which fall through and leave the form open for another try.
        switch (requestCode) {
            case 7:
                finish();
                break;
        }
    }
    public boolean validApiKey() {
        retorna = true;
        // The length is measured on the raw text before trimming, so leading or trailing spaces
        // count toward the 20-character minimum. Only the trimmed value is kept in apikey.
        if (inApikey.getText() == null || inApikey.getText().length() < 20) {
            retorna = false;
        }else {
            apikey = inApikey.getText().toString().trim();
        }
        return retorna;
    }

    public boolean validApiLogin() {

        retorna = true;
        // This follows the same pattern as validApiKey, with a 13-character minimum. apilogin
        // keeps its old value when the check fails.
        if (inApilogin.getText() == null || inApilogin.getText().length() < 13) {
            retorna = false;
        }else {
            apilogin = inApilogin.getText().toString().trim();
        }
        return retorna;
    }

    public boolean validaMerchantId() {

        retorna = true;
        if (inMerchantId.getText() == null || inMerchantId.getText().length() < 6) {
            retorna = false;
        }else {
            merchantId = inMerchantId.getText().toString().trim();
        }
        return retorna;
    }
    public boolean validAccountId() {

        retorna = true;
        if (inAccountId.getText() == null || inAccountId.getText().length() < 6) {
            retorna = false;
        }else {
            accountId = inAccountId.getText().toString().trim();
        }
        return retorna;
    }

    /**
     * Checking stops at the first failing field, which gets a centered long toast and the focus.
     * Fields after it are not read, so their stored values may be from an earlier attempt. Only
     * when all four pass are the fields the task reads all current.
     */
    public void validaInfo(View v) {

        if (validApiKey()) {
            if (validApiLogin()) {
                if (validaMerchantId()) {
                    if (validAccountId()) {
                        new actualizaInfoPayu().execute();
                    }else {
                        toast = Toast.makeText(this, Html.fromHtml(this.getResources().getString(R.string.strAcountIdVacio)), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        inAccountId.requestFocus();
                    }
                }else {
                    toast = Toast.makeText(this, Html.fromHtml(this.getResources().getString(R.string.strMerchantIdVacio)), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    inMerchantId.requestFocus();
                }

            } else {
                toast = Toast.makeText(this, Html.fromHtml(this.getResources().getString(R.string.strApiLoginVacio)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                inApilogin.requestFocus();
            }
        } else {
            toast = Toast.makeText(this, Html.fromHtml(this.getResources().getString(R.string.strApiKeyVacio)), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            inApikey.requestFocus();
        }
    }

    public class actualizaInfoPayu extends AsyncTask<String, Void, Integer> {

        String error;

        @SuppressLint("WrongThread")
        @Override
        protected Integer doInBackground(String... url) {
            // Opens ProgresoCarga with the "updating" text under key textoCarga before the query
            // starts, so it is showing while the update runs.
            infoCarga = new Bundle();
            infoCarga.putString("textoCarga", getResources().getString(R.string.strActualizandoInfo));
            estadoCarga = new Intent().setClass(DatosPayU.this, ProgresoCarga.class);
            estadoCarga.putExtras(infoCarga);
            startActivity(estadoCarga);
            try {
                // The query's integer goes straight to onPostExecute. Any of the four exceptions
                // is logged and becomes -1, with its message kept in error.
                return CONSULTAS_SQL.actualizaInfoPayu(ConexionSQL.conectar(),apikey,apilogin,merchantId,accountId);
            } catch ( SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                error = e.getMessage();
                Log.d("DATOS_PAYU", "Error al actualizar la informacion de apyu " + error);
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer numero) {

            // -1 means the connection or query threw an exception, and 1 means success. Any other
            // value is reported as unexpected, with error appended to the message text.
            if (numero == -1) {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strErrorConexionContent));
                mensaje = new Intent().setClass(DatosPayU.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);
            }else if(numero == 1){
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strActualizoBien));
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strActInfoPayu));
                mensaje = new Intent().setClass(DatosPayU.this, Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje,7);
            }else {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorInesperado));
                pasaError.putString(CONTEN, getResources().getString(R.string.strErrorInesperadoContent)+error);
                mensaje = new Intent().setClass(DatosPayU.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje,2);
            }
        }
    }
}
