/*
 * Shows a static screen whose text comes from the strQuienSomosCont resource, parsed as HTML so
 * its markup renders as styled text.
 */
package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

public class QuieneSomos extends AppCompatActivity {
    private TextView quinesomos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_quiene_somos);
        quinesomos = findViewById(R.id.quinesomos);

        quinesomos.setText(Html.fromHtml(getResources().getString(R.string.strQuienSomosCont)));
    }


}
