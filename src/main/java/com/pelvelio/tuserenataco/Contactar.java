/*
 * Contact form. contacta runs validaNombre, validaAsunto and validaDetalle in that order, and when
 * all pass it copies the three texts into mapd. coantacta then stores them through guardaContanta
 * on a new connection. A -1 result shows a connection-error Mensaje and keeps the form open for
 * another try. Any other code shows the success Mensaje with request code 2, and its return closes
 * this screen in onActivityResult.
 */
package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class Contactar extends AppCompatActivity {

    private EditText inputNombre, inputAsunto, inputDetalle;
    private Bundle pasaDatos, infoCarga;
    private Intent mensaje, estadoCarga;
    private Toast toast;
    /**
     * Shared scratch result for the three valida methods, reset at the start of each.
     */
    private boolean paRetornar;
    private final String TITLE = "titulom", CONTEN = "contenidom";
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    /**
     * Carries the form values from contacta to the background task. Each submit overwrites the
     * keys nombre, asunto and detalle, so the map never grows past three entries.
     */
    private Map<String, String> mapd = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_contactar);
        inputNombre = findViewById(R.id.inputNombre);
        inputAsunto = findViewById(R.id.inputAsunto);
        inputDetalle = findViewById(R.id.inputDetalle);
        TextView margenContactanos = findViewById(R.id.nargenContactanos);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Spacer at full width and one hundredth of the screen height, for example 19 px on a 1920
        // px display.
        LinearLayout.LayoutParams ajusteMargen = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100);
        margenContactanos.setLayoutParams(ajusteMargen);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2, the success message, closes the form. After the error message (1)
        // or the progress screen (0) the user stays here.
        if (requestCode == 2) {
            finish();
        }
    }

    private boolean validaNombre() {
        paRetornar = true;
        // Any single character passes, whitespace included, since nothing is trimmed.
        if (inputNombre.getText() == null || inputNombre.getText().length() < 1) {
            paRetornar = false;
        }
        return paRetornar;
    }

    private boolean validaAsunto() {
        paRetornar = true;
        if (inputAsunto.getText() == null || inputAsunto.getText().length() < 1) {
            paRetornar = false;
        }
        return paRetornar;
    }

    private boolean validaDetalle() {
        paRetornar = true;
        if (inputDetalle.getText() == null || inputDetalle.getText().length() < 1) {
            paRetornar = false;
        }
        return paRetornar;
    }

    public void contacta(View v) {
        // The first failing field wins: one centered toast names it and focus moves there. The
        // task starts only when all three fields are non-empty.
        if (validaNombre()) {
            if (validaAsunto()) {
                if (validaDetalle()) {
                    mapd.put("nombre", inputNombre.getText().toString());
                    mapd.put("asunto", inputAsunto.getText().toString());
                    mapd.put("detalle", inputDetalle.getText().toString());
                    // mapd is filled before execute, so the background thread reads the complete
                    // values.
                    new coantacta().execute();
                } else {
                    toast = Toast.makeText(Contactar.this, getResources().getString(R.string.strDetalleVacio), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    inputDetalle.requestFocus();
                }
            } else {
                toast = Toast.makeText(Contactar.this, getResources().getString(R.string.strAsuntoVacio), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                inputAsunto.requestFocus();
            }
        } else {
            toast = Toast.makeText(Contactar.this, getResources().getString(R.string.strNombreVacio), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            inputNombre.requestFocus();
        }
    }

    public class coantacta extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            infoCarga = new Bundle();
            infoCarga.putString("textoCarga", getResources().getString(R.string.strEnviando));
            estadoCarga = new Intent().setClass(Contactar.this, ProgresoCarga.class);
            estadoCarga.putExtras(infoCarga);
            // ProgresoCarga is started from this background thread with strEnviando as its text
            // and request code 0.
            startActivityForResult(estadoCarga, 0);

            Connection conectServer;

            try {
                conectServer = ConexionSQL.conectar();
                // guardaContanta's return value is passed on unchanged; only the caught exceptions
                // become -1.
                return CONSULTAS_SQL.guardaContanta(conectServer, mapd);
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                return -1;
            }

        }

        @Override
        protected void onPostExecute(Integer resultado) {

            // Any value other than -1, including 0, is treated as success.
            if (resultado == -1) {
                pasaDatos = new Bundle();
                pasaDatos.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaDatos.putString(CONTEN, getResources().getString(R.string.strErrorConexionContent));
                mensaje = new Intent().setClass(Contactar.this, Mensaje.class);
                mensaje.putExtras(pasaDatos);
                startActivityForResult(mensaje, 1);
            } else {
                pasaDatos = new Bundle();
                pasaDatos.putString(TITLE, getResources().getString(R.string.strEnvioCorecto));
                pasaDatos.putString(CONTEN, getResources().getString(R.string.strEnvioCorectoCont));
                mensaje = new Intent().setClass(Contactar.this, Mensaje.class);
                mensaje.putExtras(pasaDatos);
                startActivityForResult(mensaje, 2);
            }
        }
    }
}
