/*
 * Acts as an invisible relay for notification taps. It logs every extra, sets Inicio.isPlaya from
 * the "isplaya" boolean (false when absent) and Inicio.isPush to its opposite, so exactly one of
 * the two is true, then finishes at once.
 */
package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class ManejadorPush extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_manejador_push);

        // teniendo los datos de la notificacion podemos gestionar los datos
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Log.d("MANEJADOR_PUSH", "param notification: " + key + " = " + getIntent().getExtras().get(key));
            }
        }
        Inicio.isPlaya = getIntent().getBooleanExtra("isplaya", false);
        Inicio.isPush = !Inicio.isPlaya;
        finish();
    }

}
