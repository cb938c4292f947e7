package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;

//ABRE UN MINI CALENDAR PARA ESCOGER LA FECHA DE LA SERENATA
public class MyDatePicker extends AppCompatActivity {

    //CONSTANTES PARA DEGUG CONSOLE
    private static final String TAG = "DATE PICKER ===";
    /**
     * The result goes back under the extra "unixTime". Code -1 (Activity.RESULT_OK) carries the
     * chosen day in milliseconds; code 0 (RESULT_CANCELED) carries 0.
     */
    private Intent cierraActividad;
    private long unixTime;
    private CompactCalendarView esteCalendario;
    private TextView esteAnio;
    private TextView esteMes;
    private TextView esteDia;
    private TextView esteNumDia;
    private Date date;
    private TextView mesLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_date_picker);

        esteCalendario  = findViewById(R.id.esteCalendario);
        esteAnio        = findViewById(R.id.esteAnio);
        esteMes         = findViewById(R.id.esteMes);
        esteDia         = findViewById(R.id.esteDia);
        esteNumDia      = findViewById(R.id.esteNumDia);
        mesLocal        = findViewById(R.id.mesLocal);
        TextView margen = findViewById(R.id.margenDatePicker);
        //DEFINE DINAMICAMENTE LA ANCHO DE LA LUSTA DE LA VISTA
        DisplayMetrics mostrarResolucionDispositivo = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mostrarResolucionDispositivo);
        int ancho = mostrarResolucionDispositivo.widthPixels;
        // A height of 0 makes margen an invisible spacer. Only its width, the full screen width in
        // pixels, has any effect.
        LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(ancho, 0);
        //AQUI FINALIZA LA CARGA DEL ANCHO
        margen.setLayoutParams(parametros);

        // Sets today to 00:00:00 local time. Milliseconds are not cleared, so unixTime keeps the
        // millisecond part of the current time.
        date = new Date();
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        unixTime = date.getTime();
        //METODO PARA CARGAR LA FECHA ACTUAL
        esteAnio.setText(new SimpleDateFormat("yyyy").format(date));
        esteMes.setText(new SimpleDateFormat("MMMM").format(date));
        esteDia.setText(new SimpleDateFormat("EEEE").format(date));
        esteNumDia.setText(new SimpleDateFormat("dd").format(date));

        mesLocal.setText(new SimpleDateFormat("MMMM").format(date));

        //ESCUCHA DE LOS EVENTOS DEL DATE PICKER
        esteCalendario.setListener(new CompactCalendarView.CompactCalendarViewListener() {

            //CUANDO SE TOCA EN CUALQUIER DIA ACTUALIZA LAS VARIABLES DE LAS VISTAS PARA MOSTRAR LA FECHA ESCOGIDA
            @Override
            public void onDayClick(Date dateClicked) {
                esteAnio.setText(new SimpleDateFormat("yyyy").format(dateClicked));
                esteMes.setText(new SimpleDateFormat("MMMM").format(dateClicked));
                esteDia.setText(new SimpleDateFormat("EEEE").format(dateClicked));
                esteNumDia.setText(new SimpleDateFormat("dd").format(dateClicked));
                mesLocal.setText(new SimpleDateFormat("MMMM").format(dateClicked));
                // Milliseconds since the epoch. This is the value aceptar returns.
                unixTime = dateClicked.getTime();

                Log.d(TAG, "TIEMPO: "+unixTime);
            }

            //CUANDO SE DESPLIEGA O SE RVELA, MES ACTUAL
            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                esteAnio.setText(new SimpleDateFormat("yyyy").format(firstDayOfNewMonth));
                esteMes.setText(new SimpleDateFormat("MMMM").format(firstDayOfNewMonth));
                esteDia.setText(new SimpleDateFormat("EEEE").format(firstDayOfNewMonth));
                esteNumDia.setText(new SimpleDateFormat("dd").format(firstDayOfNewMonth));
                mesLocal.setText(new SimpleDateFormat("MMMM").format(firstDayOfNewMonth));
                // Scrolling to another month also moves the selection to that month's first day,
                // so accepting without tapping a day returns day 1.
                unixTime = firstDayOfNewMonth.getTime();

                Log.d(TAG, "TIEMPO: "+unixTime);
            }
        });
    }

    //EL METODO CUANDO SE PAUSA O DETIENE ESTA ACTIVIDAD, OPCIONES CANCELA, ACEPTA O NINGUNA ACCION
    @Override
    protected void onPause() {
        // Any pause reports code 0 with unixTime 0 and closes the picker, so the screen never
        // stays alive in the background.
        super.onPause();
        cierraActividad = new Intent(); //VARIABLE PARA PASAR LA INFO A LA ACTIVIDAD ANTERIOR
        cierraActividad.putExtra("unixTime", 0); //SIN FECHA SELECCIONADA
        setResult(RESULT_CANCELED, cierraActividad);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as a cancel: code 0 and unixTime 0.
        super.onBackPressed();
        cierraActividad = new Intent(); //VARIABLE PARA PASAR LA INFO A LA ACTIVIDAD ANTERIOR
        cierraActividad.putExtra("unixTime", 0); //SIN FECHA SELECCIONADA
        setResult(RESULT_CANCELED, cierraActividad);
        this.finish();
    }

    //METODO EB CASO DE CANCELAR
    public void cancelar(View v) {
        cierraActividad = new Intent(); //VARIABLE PARA PASAR LA INFO A LA ACTIVIDAD ANTERIOR
        cierraActividad.putExtra("unixTime", 0); //SIN FECHA SELECCIONADA
        setResult(RESULT_CANCELED, cierraActividad);
        this.finish();
    }

    //METODO AL ACEPTAR LA FECHA
    public void aceptar(View view) {
        cierraActividad = new Intent(); //VARIABLE PARA PASAR LA INFO A LA ACTIVIDAD ANTERIOR
        cierraActividad.putExtra("unixTime", unixTime); //VARIABLE TINABLE PARA PASAR LA FECHA SELECCIONADA
        // Callers tell accept from cancel by this code (-1 versus 0), not by the value of
        // unixTime.
        setResult(RESULT_OK, cierraActividad);
        this.finish();
    }
}
