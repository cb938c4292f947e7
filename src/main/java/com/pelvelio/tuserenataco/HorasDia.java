/*
 * Lets the user pick one free hour of a single day for the artist at Inicio.indice. An AsyncTask
 * fetches that artist's contracts into Inicio.listaContratos and rebuilds Inicio.contratosSemana
 * with a yyyyMMddHH id per contract. It then gives each of the 24 hour cells its own hour's id, a
 * click listener, and a grey background when a contract falls in it. Tapping a cell that is not
 * taken highlights it and computes timeLocal; validaHora returns that value as the "unixTime"
 * extra with RESULT_OK. Pull-to-refresh reruns the same load, and all contract data lives in
 * Inicio's static lists.
 */
package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HorasDia extends AppCompatActivity {

    private static final String TAG = "HORAS DIA ===";

    private TextView dia, titleDia;
    private ImageView imgDia;
    private TextView hora;
    private SwipeRefreshLayout swipeRefresh;
    private TableRow horas;
    private Bundle datos;
    private Date date;
    private String fechaPasada;
    /**
     * horasel stays -1 until a free hour is tapped; validaHora uses that to refuse to close.
     */
    private int horasel = -1, idhora, idia;
    private Toast toast;
    private Intent cierraActividad;
    private long milills, unixTime, timeLocal;
    private Date diafe;
    private int ianio, imes, ihora, iminuto, isemana;
    private int estafecha;
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    private int vuelta = 0;
    private boolean ocupada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        datos = getIntent().getExtras();
        // Defaults to 0, the epoch, when the extra is absent; the extras bundle itself must not be
        // null.
        unixTime = datos.getLong("unixTime", 0);

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_horas_dia);

        imgDia = findViewById(R.id.imgDia);
        dia = findViewById(R.id.dia);
        titleDia = findViewById(R.id.titleDia);
        horas = findViewById(R.id.horaDia);
        swipeRefresh = findViewById(R.id.swipeHoras);
        TextView margenHoras = findViewById(R.id.margenHoras);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The spacer spans the full width and is 1% of the screen height, truncated: a 1920 px
        // tall screen gives 19 px.
        margenHoras.setLayoutParams(new LinearLayout.LayoutParams(displayMetrics.widthPixels, (displayMetrics.heightPixels / 100)));

        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde, R.color.swipeRojo);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads only when connected; otherwise the spinner stops at once and the
                // grid keeps its last state.
                if (Servicios.isConnected(HorasDia.this)) {
                    Log.d(TAG, "Conectado iniciando hilo");
                    new obetenLista().execute();
                } else {
                    Log.d(TAG, "No esta conectado");
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        // The spinner covers the initial load and is turned off in onPostExecute.
        swipeRefresh.setRefreshing(true);

        date = new Date(unixTime); // formatear fecha
        // Zero-padded yyyyMMdd; adding the two-digit hour later gives yyyyMMddHH. This must match
        // the id format built in onPostExecute and marcadia.
        fechaPasada = new SimpleDateFormat("yyyyMMdd").format(date);

        // %n is the platform line separator, so the weekday and the month-year appear on separate
        // lines.
        titleDia.setText(String.format("%s %n %s", new SimpleDateFormat("EEEE").format(date), new SimpleDateFormat("MMMM-yyyy").format(date)));
        dia.setText(new SimpleDateFormat("dd").format(date));
        Glide.with(this).load(R.drawable.dia).into(imgDia); // carga imagen de fondo

        new HorasDia.obetenLista().execute(); // iniciamos hilo de consulta al servidor
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cierraActividad = new Intent();
        cierraActividad.putExtra("unixTime", 0);
        setResult(RESULT_CANCELED, cierraActividad);
        finish();
    }

    /**
     * Loads the contracts of the artist at Inicio.indice into the static lists shared through
     * Inicio.
     */
    public class obetenLista extends AsyncTask<String, Void, Integer> {

        /**
         * Runs off the main thread, so the blocking connection and query happen here rather than
         * in onPostExecute.
         */
        @Override
        protected Integer doInBackground(String... strings) {

            // obtenemos la lista del servidor
            try {
                // The contract list is cleared before the query. On failure it stays empty and -1 is
                // returned; onPostExecute then leaves the hours as they were, none on the first load.
                Inicio.listaContratos.clear(); // borramos la lista de contratos
                // Inicio.indice must be a valid index into Inicio.datosDelArtista, since the
                // artist id there selects whose contracts are read. The returned list replaces the
                // cleared one.
                Inicio.listaContratos = CONSULTAS_SQL.verLisaContratos(
                        ConexionSQL.conectar(),
                        Inicio.datosDelArtista.get(Inicio.indice).getId_artista()
                );
                // A size of 0 is a successful load with no contracts, not an error.
                return Inicio.listaContratos.size();

            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) { // ocurrio un error
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Sin la lista de contratos no se sabe qué horas están ocupadas: no se ofrece ninguna
            if (result == -1) {
                Toast.makeText(HorasDia.this, getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG).show();
                swipeRefresh.setRefreshing(false);
                return;
            }
            // Rebuilt from scratch on every load, so ModelSemana entries from an earlier load do
            // not linger.
            Inicio.contratosSemana.clear(); // borramos la lista de contratos formateada
            for (int i = 0; i < Inicio.listaContratos.size(); i++) { // procesamos la lista de contratos

                // obtener fechas y horas formateadas
                milills = Inicio.listaContratos.get(i).getUnixtime();
                // Both these fields and fechaPasada are formatted in the device's default time
                // zone, so a contract's id and its cell's id agree.
                diafe = new Date(milills);
                ianio = Integer.parseInt(new SimpleDateFormat("yyyy").format(diafe));
                imes = Integer.parseInt(new SimpleDateFormat("MM").format(diafe));
                idia = Integer.parseInt(new SimpleDateFormat("dd").format(diafe));
                ihora = Integer.parseInt(new SimpleDateFormat("HH").format(diafe));
                iminuto = Integer.parseInt(new SimpleDateFormat("mm").format(diafe));
                isemana = Integer.parseInt(new SimpleDateFormat("W").format(diafe));


                // This id uses the same padded format as fechaPasada plus hour, so it can be
                // compared with a cell's view id.
                Inicio.contratosSemana.add(new ModelSemana(
                        Integer.parseInt(String.format("%d%02d%02d%02d", ianio, imes, idia, ihora)), // ID de la hora en formato yyyymmddhh
                        ianio, // Año del contrato
                        imes, // mes del contrato
                        idia, // dia del contrato
                        ihora, // hora del contrato
                        iminuto, // minuto del contrato
                        isemana, // semana del contrato
                        Inicio.listaContratos.get(i).getEstado() // Estado del contrato
                ));
            }

            // The layout must tag the 24 hour cells "0" to "23"; a missing tag gives a null cell
            // here.
            for (int i = 0; i <= 23; i++) {
                hora = horas.findViewWithTag(String.valueOf(i));
                // Hour 7 appends "07", so the id is the eight-digit date followed by 07. As a
                // ten-digit int it parses only while the year stays at most 2147.
                idhora = Integer.parseInt(fechaPasada + String.format("%02d", i));
                hora.setId(idhora);
                hora.setOnClickListener(horasListener);
                // marcadia paints the shared field hora, so it must be called right after hora is
                // set to this cell.
                marcadia(idhora);
            }

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

        }
    }

    /**
     * Greys the cell held in field hora when a contract in Inicio.contratosSemana has the
     * yyyyMMddHH value dia: status 4 or 5 gives colorGris1, any other status colorGris2. If
     * several contracts match, the last one's colour wins. With no match the background is left
     * unchanged, so callers reset it first when needed.
     */
    private void marcadia(int dia) {

        for (int i = 0; i < Inicio.contratosSemana.size(); i++) {
            estafecha = Integer.parseInt(String.format("%d%02d%02d%02d", Inicio.contratosSemana.get(i).getAnio(),
                    Inicio.contratosSemana.get(i).getMes(), Inicio.contratosSemana.get(i).getDia(),
                    Inicio.contratosSemana.get(i).getHora()));
            if (estafecha == dia) {
                if (Inicio.contratosSemana.get(i).getStatus() == 4) {
                    hora.setBackgroundColor(getResources().getColor(R.color.colorGris1));
                } else if (Inicio.contratosSemana.get(i).getStatus() == 5) {
                    hora.setBackgroundColor(getResources().getColor(R.color.colorGris1));
                } else {
                    hora.setBackgroundColor(getResources().getColor(R.color.colorGris2));
                }
            }
        }
    }

    private View.OnClickListener horasListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first contract whose id equals the tapped cell's id decides: status 4 or 5
            // leaves the hour selectable, any other status blocks it, and no match at all means
            // free.
            ocupada = false;
            for (ModelSemana contrato : Inicio.contratosSemana) {
                if (contrato.getIdeven() != v.getId()) {
                    vuelta += 1;
                } else {
                    if (contrato.getStatus() == 4) {
                        ocupada = false;
                    } else if (contrato.getStatus() == 5) {
                        ocupada = false;
                    } else {
                        ocupada = true;
                    }
                break;
                }
            }
            vuelta = 0;
            if (ocupada) {
                Toast.makeText(HorasDia.this, getResources().getString(R.string.strYaTiene), Toast.LENGTH_LONG).show();
            } else {
                // Every cell is reset to colorFondo and re-greyed before the new one turns green,
                // so only the latest pick stays highlighted.
                for (int i = 0; i <= 23; i++) { // restablecer el fondo de las horas
                    hora = horas.findViewWithTag(String.valueOf(i));
                    hora.setBackgroundColor(getResources().getColor(R.color.colorFondo));
                    marcadia(Integer.parseInt(fechaPasada + String.format("%02d", i)));
                }
                // se selecciono una hora
                horasel = Integer.valueOf((String) v.getTag());
                Log.d(TAG, " horasel " + horasel);
                // Picking hour 14 adds 14 * 3,600,000 = 50,400,000 ms. The largest product, for
                // hour 23, is 82,800,000, which fits in int before being added to the long
                // unixTime.
                timeLocal = unixTime + (horasel * (60*60*1000));
                Log.d(TAG, " la hora es: " + timeLocal);
                v.setBackgroundColor(getResources().getColor(R.color.colorVerde1));
            }

        }
    };

    /**
     * Closes with the chosen time only after a free hour has been tapped; otherwise a centred
     * toast asks for a selection and the activity stays open.
     */
    public void validaHora(View view) {
        if (horasel != -1) {
            cierraActividad = new Intent();
            cierraActividad.putExtra("unixTime", timeLocal);
            setResult(RESULT_OK, cierraActividad);
            finish();
        } else {
            toast = Toast.makeText(HorasDia.this, getResources().getString(R.string.strSelecHora), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }
}
