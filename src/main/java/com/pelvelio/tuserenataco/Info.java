/*
 * Shows an informational screen whose text view is sized to the screen width minus a 40 dp margin.
 * Its close action, cierralo, can store a "mostrar" flag of false in the default shared
 * preferences before finishing, so the choice persists across launches.
 */
package com.pelvelio.tuserenataco;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Info extends AppCompatActivity{

    protected TextView informador;
    protected CheckBox checkNomas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_info);

        informador = findViewById(R.id.informador);
        checkNomas = findViewById(R.id.checkNomas);

        int dimensionEnDp = 40;
        float escala = getResources().getDisplayMetrics().density;
        // Converts 40 dp to pixels with rounding: at density 2.0 that is 80 + 0.5 = 80.5,
        // truncated to 80 px, so the text is 80 px narrower than the screen.
        int dimensionEnPixel = (int) (dimensionEnDp * escala + 0.5f);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayMetrics.widthPixels - dimensionEnPixel, ViewGroup.LayoutParams.WRAP_CONTENT);

        informador.setLayoutParams(layoutParams);

    }

    public void cierralo(View view){

        // When the box is unchecked the preference is left as it was; apply() writes
        // asynchronously and does not hold up finish().
        if(checkNomas.isChecked()){ // si seleccionó no mostrar mas
            // guardamos las preferencias y mostrar en false
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("mostrar", false);
            edit.apply();
        }

        finish();
    }
}
