/*
 * Shows a screen without a title bar that holds an HTML-formatted text and a list of cities.
 * onCreate inflates the layout and sizes the scroll view to the screen width minus a 40dp margin.
 * It then renders a string resource through Html.fromHtml and appends entries of a string array to
 * a TextView.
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

//ACTIVIDAD QUE NOS CUENTA LOS BENEFICIOS DEL SERVICIO
public class NuestroServicio extends AppCompatActivity {

    protected TextView      proque;
    protected ScrollView    scrrollServicios;
    protected TextView      ciudades;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, because Android throws an exception when a
        // window feature is requested after the content has been set.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE); //OCULTA EL TITULO DE LA ACTIVIDAD
        setContentView(R.layout.vista_nuestro_servicio);

        proque              = findViewById(R.id.proque);
        ciudades            = findViewById(R.id.ciudades);
        scrrollServicios    = findViewById(R.id.scrrollServicios);

        //DEFINE DINAMICAMENTE LA ANCHO DE LA LUSTA DE LA VISTA
        float scale = getResources().getDisplayMetrics().density;
        // Converts 40dp to pixels with rounding: at a density of 2.0, 40*2+0.5 = 80.5, which
        // truncates to 80 px, so a 1080 px wide screen gives the scroll view a width of 1000 px.
        int margenScroll = (int) (40 * scale + 0.5f);

        DisplayMetrics mostrarResolucionDispositivo = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mostrarResolucionDispositivo);
        int ancho = mostrarResolucionDispositivo.widthPixels - margenScroll;
        LinearLayout.LayoutParams scrollenMivista = new LinearLayout.LayoutParams(ancho, ViewGroup.LayoutParams.WRAP_CONTENT);
        //AQUI FINALIZA LA CARGA DEL ANCHO

        scrrollServicios.setLayoutParams(scrollenMivista);

        proque.setText(Html.fromHtml(getResources().getString(R.string.strPorqueNesecitarnos)));

        // The loop starts at index 1, so the first entry of ciudades_array is never appended. Each
        // remaining city is written as a dot, its name and a newline, and the array is fetched
        // from resources again on every pass.
        for(int seccionesCiudades = 1; seccionesCiudades < getResources().getStringArray(R.array.ciudades_array).length; seccionesCiudades++){
            ciudades.append("."+ getResources().getStringArray(R.array.ciudades_array)[seccionesCiudades]+"\n");
        }

    }
}
