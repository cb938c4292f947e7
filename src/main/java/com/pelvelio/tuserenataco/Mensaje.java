/*
 * Shows a modal-style message screen whose title and body come from the launching Intent's extras
 * and always closes itself by returning RESULT_OK with a "termino" extra. The value of that extra
 * is read from "ptermina" when the screen opens and handed back unchanged whether the user presses
 * back, taps the exit control or the screen merely loses focus, so the caller can tell which flow
 * it came from.
 */
package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class Mensaje extends AppCompatActivity {

    protected String titulo;
    protected String contenido;
    protected TextView textoTitulo;
    protected TextView textoContenido;
    protected Bundle textosPasados;
    private Intent cierraActividad;
    private int ternino;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate because they only depend on the launching Intent,
        // not on the restored activity state.
        textosPasados = getIntent().getExtras();
        // Missing keys fall back to placeholder texts, so a caller may omit either the title or
        // the body.
        titulo        = textosPasados.getString("titulom", "Sin titulo!");
        contenido     = textosPasados.getString("contenidom", "Sin contenido!");
        // Defaults to 1 when the caller passes no "ptermina"; the value is echoed back as
        // "termino" on every exit path.
        ternino       = textosPasados.getInt("ptermina", 1);

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_mensaje);

        textoTitulo   = findViewById(R.id.tvTituloMensaje);
        textoContenido= findViewById(R.id.tvContenidoMensaje);

        textoTitulo.setText(titulo);
        textoContenido.setText(contenido);

    }

    @Override
    protected void onPause() {
        super.onPause();
        cierraActividad = new Intent();
        cierraActividad.putExtra("termino", ternino);
        this.setResult(RESULT_OK,cierraActividad);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        cierraActividad = new Intent();
        cierraActividad.putExtra("termino", ternino);
        this.setResult(RESULT_OK,cierraActividad);
        super.onBackPressed();
        this.finish();
    }

    /**
     * Takes a View so it can serve as a click handler; it returns the same result as the other
     * exit paths.
     */
    public void salir(View view){
        cierraActividad = new Intent();
        cierraActividad.putExtra("termino", ternino);
        this.setResult(RESULT_OK,cierraActividad);
        this.finish();
    }
}
