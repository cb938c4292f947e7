/*
 * Full-screen activity without a title bar that shows the vision statement from a string resource,
 * rendering its HTML markup.
 */
package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

public class Vision extends AppCompatActivity {
    private TextView vision;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_vision);
        vision = findViewById(R.id.vision);
        // Html.fromHtml converts the tags in strVisionCont to styled text instead of showing them
        // literally.
        vision.setText(Html.fromHtml(getResources().getString(R.string.strVisionCont)));
    }
}
