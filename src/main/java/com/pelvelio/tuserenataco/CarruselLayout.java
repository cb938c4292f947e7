/*
 * Lays out one carousel page horizontally or vertically like any LinearLayout, and adds
 * setScaleBoth so a page can be scaled by one factor on both axes while it slides, keeping its
 * proportions.
 */
package com.pelvelio.tuserenataco;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

//CONTENEDOR DE UNA PAGINA DEL CARRUSEL, SE ESCALA MIENTRAS SE DESLIZA
public class CarruselLayout extends LinearLayout {

    public CarruselLayout(Context context) {
        super(context);
    }

    public CarruselLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleBoth(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
