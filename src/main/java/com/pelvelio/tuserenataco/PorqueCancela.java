package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

//DIALOGO QUE LE PERMITE AL USUARIO ELEGIR LA RAZON POR LA CUAL SE CANCELÓ LA SERENATA Y LA DEVUELVE
//A LA ACTIVIDAD ANTERIOR.
public class PorqueCancela extends AppCompatActivity {

    /**
     * Returns -1 (RESULT_OK) with the reason text in "respuesta" and its position in "resint", or
     * 0 when closed with back.
     */
    protected Spinner               motivoCancela;
    protected ArrayAdapter<String>  adapterrespuesta;
    protected ScrollView            scrollPorqueCancela;
    private   Intent                cierraActividad;
    private   String                respuesta;
    private   int                   respInt;
    private   Object                item;
    protected Toast                 toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE); //OCULTA EL TITULO DE LA ACTIVIDAD
        setContentView(R.layout.vista_porque_cancela);

        scrollPorqueCancela = findViewById(R.id.scrollPorqueCancela);

        //DEFINE DINAMICAMENTE LA ANCHO DE LA LUSTA DE LA VISTA
        DisplayMetrics mostrarResolucionDispositivo = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mostrarResolucionDispositivo);

        float scale = getResources().getDisplayMetrics().density;
        // Turns 40 dp into pixels, rounded. At density 2.0 that is 80 px, so a 1080 px screen gets
        // a 1000 px scroll.
        int margenScroll = (int) (40 * scale + 0.5f);

        int ancho = mostrarResolucionDispositivo.widthPixels - margenScroll;
        LinearLayout.LayoutParams scrollenMivista = new LinearLayout.LayoutParams(ancho, ViewGroup.LayoutParams.WRAP_CONTENT);
        //AQUI FINALIZA LA CARGA DEL ANCHO

        //APLICA EL AJUSTE DE LA ANCHO RECIBIDO DE LA VENTANA EN ESTA NUEVA VENTANA DEL SPINNER
        scrollPorqueCancela.setLayoutParams(scrollenMivista);

        motivoCancela = findViewById(R.id.motivoCancela);

        //SI LA APROVACION ES IGUAL A 1 MUESTRA LAS RAZONES PARA CANCELAR QUE TIENE EL ARTISTA
        if(Inicio.aprobado == 1){
            // Both reason arrays need a placeholder at position 0, because cerrar treats position
            // 0 as no reason chosen.
            adapterrespuesta = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.cancela_artista_array));
        //EN OTRO CASO MUESTRA LAS RAZONES PARA CANCELAR QUE TIENE EL USUARIO
        }else{
            adapterrespuesta = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.cancela_array));
        }

        motivoCancela.setAdapter(adapterrespuesta);

        motivoCancela.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                item = parent.getItemAtPosition(pos);
                // The spinner selects position 0 on start, so respInt stays 0 until the user picks
                // another row.
                respInt = pos;
                respuesta = item.toString().trim();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cierraActividad = new Intent();
        // On back, "respuesta" carries the int 0 instead of text, and "resint" is not set.
        cierraActividad.putExtra("respuesta", 0);
        setResult(RESULT_CANCELED, cierraActividad);
        this.finish();
    }

    public void cerrar (View v){
        // Position 0 means no reason was chosen. The dialog stays open and shows a toast until a
        // row from position 1 on is picked.
        if (respInt != 0) {
            cierraActividad = new Intent();
            cierraActividad.putExtra("respuesta", respuesta);
            cierraActividad.putExtra("resint", respInt);
            setResult(RESULT_OK, cierraActividad);
            this.finish();
        }else{
            toast = Toast.makeText(this, getResources().getString(R.string.strSelecMotivo), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
            toast.show();
        }
    }
}
