/*
 * Shows a map screen whose container is sized to the screen width minus 40 dp. Leaving through
 * delMap or the back button normalizes the shared Inicio.position string, keeping only digits,
 * spaces, commas, dots and minus signs.
 */
package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class Mapa extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_mapa);

        ViewGroup layout = findViewById(R.id.contentMapa);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int dimensionEnDp = 40;
        float escala = getResources().getDisplayMetrics().density;
        int dimensionEnPixel = (int) (dimensionEnDp * escala + 0.5f);

        // With density 3.0, 40 dp is 120 px, so a 1080 px wide screen gives a 960 px container.
        layout.setLayoutParams(new FrameLayout.LayoutParams(displayMetrics.widthPixels - dimensionEnPixel, FrameLayout.LayoutParams.WRAP_CONTENT));

    }

    public void delMap(View view) {
        if (Inicio.position != null) {
            // Example: "(1.5, -2.25)" becomes "1.5, -2.25"; a null position is left untouched.
            Inicio.position = Inicio.position.replaceAll("[^0-9 ,.-]", "");
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity, but the cleanup below still runs in this
        // call.
        super.onBackPressed();
        if (Inicio.position != null) {
            Inicio.position = Inicio.position.replaceAll("[^0-9 ,.-]", "");
        }
    }
}
