/*
 * Shows a loading screen with a circular bar and a caption sent by the caller, animating the bar
 * from 0 to 100 over five seconds. Callers open it with startActivityForResult and a "textoCarga"
 * extra. When it is paused or the back key is pressed, it returns RESULT_OK with "termino" set to
 * 1 and closes, so it stays up only while it is in the foreground.
 */
package com.pelvelio.tuserenataco;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgresoCarga extends AppCompatActivity {

    private ObjectAnimator anim;
    /***************************************************************************************
     * Bundle para paso de parametros entre actividades                                    *
     * Intent para apertura de actividades                                                 *
     ***************************************************************************************/
    protected Bundle datosPasados;
    private Intent cierraActividad;
    protected String textoPasado;
    /*
     * Variables para widget de UI
     */
    protected ProgressBar miprogress;
    protected TextView textoProgresoCarga;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        datosPasados = getIntent().getExtras();
        // Falls back to "Verificando..." when the caller's extras have no "textoCarga" key.
        textoPasado = datosPasados.getString("textoCarga","Verificando...");
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView builds the window content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_progreso_carga);
        /* Inicializamos el control para mostrar el progressBar */
        miprogress = findViewById(R.id.circularProgress);
        /********************************************************************
         * Esto es para poder controlar el widget de circulo               *
        ********************************************************************/
        textoProgresoCarga = findViewById(R.id.tvProgresoCarga);
        textoProgresoCarga.setText(textoPasado);
        // Drives the bar through its "progress" setter from 0 to 100; duration and interpolator
        // are set in mostrarProgress just before start.
        anim = ObjectAnimator.ofInt(miprogress, "progress", 0, 100);

        mostrarProgress();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also ends the screen, so a caller waiting on the result gets it even when the
        // user leaves the app.
        cierraActividad = new Intent();
        cierraActividad.putExtra("termino", 1);
        setResult(RESULT_OK,cierraActividad);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cierraActividad = new Intent();
        cierraActividad.putExtra("termino", 1);
        setResult(RESULT_OK,cierraActividad);
        finish();
    }

    private void mostrarProgress() {
        /*
         * Esta funcion es para mostrar el progress de carga
        */
        anim.setDuration(5000);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }
}
