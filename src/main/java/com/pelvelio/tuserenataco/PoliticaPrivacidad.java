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

//SE LE PREESENTA AL USUARIO LAS POLITICAS DE TRATAMIENTO DE DATOS
public class PoliticaPrivacidad extends AppCompatActivity {

    protected ScrollView    scrollPolitica;
    protected TextView      privacidad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE); //OCULTA EL TITULO DE LA ACTIVIDAD
        setContentView(R.layout.vista_politica_privacidad);

        scrollPolitica  = findViewById(R.id.scrollPolitica);

        //DEFINE DINAMICAMENTE EL ANCHO DE LA LUSTA DE LA VISTA
        float scale = getResources().getDisplayMetrics().density;
        // Turns 40 dp into pixels, rounded. At density 3.0 that is 120.5, giving 120 px, so a 1080
        // px screen gets a 960 px scroll.
        int margenScroll = (int) (40 * scale + 0.5f);

        DisplayMetrics mostrarResolucionDispositivo = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mostrarResolucionDispositivo);
        int ancho = mostrarResolucionDispositivo.widthPixels - margenScroll;
        LinearLayout.LayoutParams scrollenMivista = new LinearLayout.LayoutParams(ancho, ViewGroup.LayoutParams.WRAP_CONTENT);
        //AQUI FINALIZA LA CARGA DEL ANCHO

        scrollPolitica.setLayoutParams(scrollenMivista);

        privacidad  = findViewById(R.id.privacidad);

        // The policy text is HTML inside a string resource, and fromHtml renders its tags as
        // styling.
        privacidad.setText(Html.fromHtml(getResources().getString(R.string.strPoliticaPrivacidadCont)));
    }
}
