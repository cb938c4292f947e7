/*
 * Shows one comment's date and text, read from the "fecha" and "comenta" intent extras, under a
 * spacer one hundredth of the screen height tall.
 */
package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DetalleComenta extends AppCompatActivity {

    private String fechaString, contenidoString;
    private TextView margenDetalleComenta, fecha, contenido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_detalle_comenta);

        // Without extras, both strings stay null and the two TextViews are given null.
        if (getIntent().getExtras() != null) {
            fechaString = getIntent().getExtras().getString("fecha");
            contenidoString = getIntent().getExtras().getString("comenta");
        }
        margenDetalleComenta = findViewById(R.id.margenDetalleComenta);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The spacer spans the full screen width. Its height uses integer division, so a 2400 px
        // tall display gives 24 px.
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100);
        margenDetalleComenta.setLayoutParams(parms);
        fecha = findViewById(R.id.fecha);
        contenido = findViewById(R.id.contenido);
        fecha.setText(fechaString);
        contenido.setText(contenidoString);
    }
}
