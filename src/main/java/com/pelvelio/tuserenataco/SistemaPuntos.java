/*
 * Shows the points-system explanation on a screen without a title bar. The string resource is
 * parsed as HTML so its markup is displayed as formatting.
 */
package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

public class SistemaPuntos extends AppCompatActivity {

    private TextView sistemaPuntos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView; Android rejects the
        // request once the content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_sistema_puntos);
        sistemaPuntos = findViewById(R.id.sistemaPuntos);
        sistemaPuntos.setText(Html.fromHtml(getResources().getString(R.string.strSistemaPuntosCont)));
    }
}
