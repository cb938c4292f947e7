/*
 * Full-screen activity without a title bar that shows the terms and conditions text from a string
 * resource, rendered from HTML markup inside a scroll view sized to the screen width minus a fixed
 * margin.
 */
package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class Terminos extends AppCompatActivity {
    protected TextView terminos;
    protected ScrollView scrollTerminos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_terminos);

        terminos = findViewById(R.id.terminosicondi);
        scrollTerminos = findViewById(R.id.scrollTerminos);

        // Changing view size
        int margin = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels - margin;
        // LinearLayout params assume the scroll view's parent is a LinearLayout; the height stays
        // wrap-content so the scroll view grows with its text.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollTerminos.setLayoutParams(params);

        terminos.setText(Html.fromHtml(getResources().getString(R.string.strTerminosCondicionesContent)));

    }
}
