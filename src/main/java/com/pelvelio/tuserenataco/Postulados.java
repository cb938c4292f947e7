package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

//DIALOG QUE MUESTRA LOS ARTISTAS QUE SE POSTULARON A LA SERENATA
public class Postulados extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE); //OCULTA EL TITULO DE LA ACTIVIDAD
        setContentView(R.layout.vista_postulados);
        ViewGroup postuladosXML = findViewById(R.id.postulados);

        //DEFINE DINAMICAMENTE LA ANCHO DE LA LUSTA DE LA VISTA
        float scale = getResources().getDisplayMetrics().density;
        // Turns 40 dp into pixels, rounded. At density 2.5 that is 100.5, giving 100 px, so a 1080
        // px screen gets 980 px.
        int margenScroll = (int) (40 * scale + 0.5f);


        DisplayMetrics mostrarResolucionDispositivo = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mostrarResolucionDispositivo);
        int ancho = mostrarResolucionDispositivo.widthPixels - margenScroll;
        // These are ConstraintLayout params, so they only take effect if the parent of the
        // postulados view is a ConstraintLayout. Only the width is fixed; the height wraps its
        // content.
        ConstraintLayout.LayoutParams  anchoPostuladosXML = new ConstraintLayout.LayoutParams(ancho, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        //AQUI FINALIZA LA CARGA DEL ANCHO

        postuladosXML.setLayoutParams(anchoPostuladosXML);
    }
}
