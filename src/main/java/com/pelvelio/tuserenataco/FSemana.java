/*
 * Builds a one-week agenda grid of seven day rows by 24 hour cells, anchored on the unixtime
 * argument, and shades the cells that hold a contract from Inicio.listaContratos. onCreateView
 * labels the rows with day numbers, then gives each hour cell an integer id built from its date
 * and hour. idHora builds the same id from a contract's timestamp, so equal ids are how both
 * marcadia and the click listener tie cells to contracts. Tapping a matching cell stores the
 * contract's index in Inicio.indexListaAgenda and opens FAgendado, while tapping an empty one
 * shows a toast. The refresh spinner starts on, and oculSwipe switches it off after about a
 * second.
 */
package com.pelvelio.tuserenataco;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FSemana extends Fragment {
    private static final String TAG = "SEMANA ===";
    private View vSemana;
    private TableRow lunes, martes, miercoles, jueves, viernes, sabado, domingo;
    private TextView hora, dia1, dia2, dia3, dia4, dia5, dia6, dia7, semanaActual, fechaActual;
    private ImageView imgLunes, imgMartes, imgMiercoles, imgJueves, imgViernes, imgSabado, imgDomingo;
    /**
     * Position counter for horasListener's scan of Inicio.listaContratos; it is put back to 0
     * after each click so the next scan starts at the first contract.
     */
    private int vuelta =0;
    /**
     * unixtime is the anchor time in milliseconds from the arguments, 0 when none were passed;
     * every day offset computed into diaLong by recFecha and recDia is added to it.
     */
    private long unixtime, diaLong;
    private Date date, datepa;
    /**
     * sfmes starts as a full month-name format for the header and is later reassigned to a
     * two-digit month format by recFecha.
     */
    private SimpleDateFormat sfmes, sfdia, sfSemana, sfanio;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * siay records whether the current click found a contract; isposit is what FAgendado receives
     * as "tiene".
     */
    private boolean siay, isposit;
    private Fragment fragmento;
    private Bundle pasaInfo;
    private String manio, midia;
    /**
     * idgenera holds the cell id being assigned in onCreateView; estafecha is marcadia's scratch
     * value for each contract's id.
     */
    private int idgenera, estafecha;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments unixtime keeps its default of 0, so every date in the grid is computed
        // from the epoch start.
        if (getArguments() != null) {
            unixtime = getArguments().getLong("unixtime", 0);
            Log.d(TAG, "unixtime pasado: " + unixtime);

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        vSemana = inflater.inflate(R.layout.fragment_semana, container, false);

        swipeRefresh = vSemana.findViewById(R.id.swipeSemana);
        // The spinner is shown while the view is built and turned off by oculSwipe; a manual pull
        // only hides it again and reloads nothing.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde, R.color.swipeRojo);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);
            }
        });

        lunes = vSemana.findViewById(R.id.lunes);
        martes = vSemana.findViewById(R.id.martes);
        miercoles = vSemana.findViewById(R.id.miercoles);
        jueves = vSemana.findViewById(R.id.jueves);
        viernes = vSemana.findViewById(R.id.viernes);
        sabado = vSemana.findViewById(R.id.sabado);
        domingo = vSemana.findViewById(R.id.domingo);

        imgLunes = vSemana.findViewById(R.id.imgLunes);
        imgMartes = vSemana.findViewById(R.id.imgMartes);
        imgMiercoles = vSemana.findViewById(R.id.imgMiercoles);
        imgJueves = vSemana.findViewById(R.id.imgJueves);
        imgViernes = vSemana.findViewById(R.id.imgViernes);
        imgSabado = vSemana.findViewById(R.id.imgSabado);
        imgDomingo = vSemana.findViewById(R.id.imgDomingo);

        dia1 = vSemana.findViewById(R.id.dia1);
        dia2 = vSemana.findViewById(R.id.dia2);
        dia3 = vSemana.findViewById(R.id.dia3);
        dia4 = vSemana.findViewById(R.id.dia4);
        dia5 = vSemana.findViewById(R.id.dia5);
        dia6 = vSemana.findViewById(R.id.dia6);
        dia7 = vSemana.findViewById(R.id.dia7);

        semanaActual = vSemana.findViewById(R.id.semanaActual);
        fechaActual = vSemana.findViewById(R.id.fechaActual);

        Glide.with(getContext()).load(R.drawable.dia_lunes).into(imgLunes);
        Glide.with(getContext()).load(R.drawable.dia_martes).into(imgMartes);
        Glide.with(getContext()).load(R.drawable.dia_miercoles).into(imgMiercoles);
        Glide.with(getContext()).load(R.drawable.dia_jueves).into(imgJueves);
        Glide.with(getContext()).load(R.drawable.dia_viernes).into(imgViernes);
        Glide.with(getContext()).load(R.drawable.dia_sabado).into(imgSabado);
        Glide.with(getContext()).load(R.drawable.dia_domingo).into(imgDomingo);

        // Day-of-month labels use the same offsets as recFecha, so a row's label and its cell ids
        // name the same date.
        dia1.setText(recDia(1));
        dia2.setText(recDia(2));
        dia3.setText(recDia(3));
        dia4.setText(recDia(4));
        dia5.setText(recDia(5));
        dia6.setText(recDia(6));
        dia7.setText(recDia(7));

        // manio is taken once from unixtime for the header; each day's cell ids take their own year.
        date = new Date(unixtime);
        // sfanio has to exist before the hour loops below, because recFecha formats the year with
        // it.
        sfanio = new SimpleDateFormat("yyyy");
        sfmes = new SimpleDateFormat("MMMM");
        // Pattern "w" gives the week of the year as counted by the default locale's calendar.
        sfSemana = new SimpleDateFormat("w");
        manio = sfanio.format(date);
        fechaActual.setText(manio + " - " + sfmes.format(date));
        semanaActual.setText(getResources().getString(R.string.strSemana) + " - " + sfSemana.format(date));

        // Cada celda de hora recibe como id el año, mes, día y hora concatenados
        for (int i = 0; i <= 23; i++) {
            // Each row holds its hour cells as views tagged "0" to "23"; this lookup depends on
            // those tags.
            hora = lunes.findViewWithTag(String.valueOf(i));
            // midia depends only on the row, so it comes out the same on each of the 24 passes.
            midia = recFecha(1);
            // Example: March 12, 2019 (recFecha gives "20190312"), hour 9 gives "20190312"+"9" =
            // 201903129, the same id idHora gives a contract at that hour.
            idgenera = Integer.parseInt(midia + i);

            hora.setId(idgenera);
            hora.setOnClickListener(horasListener);
            // marcadia shades the field hora, so it must run after hora points at this cell; it
            // never reads the id just set.
            marcadia(idgenera);
        }

        // The other six rows repeat the lunes loop with their own day number, 2 for martes through
        // 7 for domingo.
        for (int i = 0; i <= 23; i++) {
            hora = martes.findViewWithTag(String.valueOf(i));
            midia = recFecha(2);
            idgenera = Integer.parseInt(midia + i);

            hora.setId(idgenera);
            hora.setOnClickListener(horasListener);
            marcadia(idgenera);
        }

        for (int i = 0; i <= 23; i++) {
            hora = miercoles.findViewWithTag(String.valueOf(i));
            midia = recFecha(3);
            idgenera = Integer.parseInt(midia + i);

            hora.setId(idgenera);
            hora.setOnClickListener(horasListener);
            marcadia(idgenera);
        }

        for (int i = 0; i <= 23; i++) {
            hora = jueves.findViewWithTag(String.valueOf(i));
            midia = recFecha(4);
            idgenera = Integer.parseInt(midia + i);

            hora.setId(idgenera);
            hora.setOnClickListener(horasListener);
            marcadia(idgenera);
        }

        for (int i = 0; i <= 23; i++) {
            hora = viernes.findViewWithTag(String.valueOf(i));
            midia = recFecha(5);
            idgenera = Integer.parseInt(midia + i);
            // Here marcadia runs before setId, which gives the same result because marcadia reads
            // only the field hora and its parameter.
            marcadia(idgenera);
            hora.setId(idgenera);
            hora.setOnClickListener(horasListener);
        }

        for (int i = 0; i <= 23; i++) {
            hora = sabado.findViewWithTag(String.valueOf(i));
            midia = recFecha(6);
            idgenera = Integer.parseInt(midia + i);

            hora.setId(idgenera);
            hora.setOnClickListener(horasListener);
            marcadia(idgenera);
        }

        for (int i = 0; i <= 23; i++) {
            hora = domingo.findViewWithTag(String.valueOf(i));
            midia = recFecha(7);
            idgenera = Integer.parseInt(midia + i);

            hora.setId(idgenera);
            hora.setOnClickListener(horasListener);
            marcadia(idgenera);
        }
        // Hides the spinner once oculSwipe's one-second wait ends.
        new oculSwipe().execute();
        return vSemana;
    }


    /**
     * Searches Inicio.listaContratos for a contract whose hour id equals the tapped cell's id; its
     * position is the index passed to FAgendado.
     */
    private View.OnClickListener horasListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cleared on every click so an earlier match cannot suppress the toast.
            siay = false;
            Log.d(TAG, "idhora: " + v.getId());
            Log.d(TAG, "listaContratos: " + Inicio.listaContratos.size());
            for (final ModelContratos contrato : Inicio.listaContratos) {
                Log.d(TAG, "vuelta: " + vuelta);
                // A match means the contract's date and hour equal the cell's; because of the
                // break, the first match in list order wins.
                if (idHora(contrato.getUnixtime()) == v.getId()) {
                    siay = true;
                    Inicio.indexListaAgenda = vuelta;
                    Log.d(TAG, "vuelta: " + vuelta);
                    Log.d(TAG, "Coinside : " + idHora(contrato.getUnixtime()) + "con:" + v.getId());
                    Log.d(TAG, "esta fue: " + Inicio.listaContratos.get(vuelta).getFecha());
                    // A null position, or one shorter than 5 characters, is overwritten in the
                    // shared list with a fixed default coordinate pair, and FAgendado is told
                    // through "tiene" that the contract had none.
                    if (Inicio.listaContratos.get(Inicio.indexListaAgenda).getPosision() == null || Inicio.listaContratos.get(Inicio.indexListaAgenda).getPosision().length() < 5) {
                        Inicio.listaContratos.get(Inicio.indexListaAgenda).setPosision("4.70,-74.08");
                        isposit = false;
                    } else {
                        isposit = true;
                    }

                    // The break skips vuelta++, and vuelta is also reset after the loop, so the
                    // next click never starts counting from a stale index.
                    vuelta = 0;
                    // FAgendado receives the list index and the position flag, and
                    // Inicio.cambiaFragment shows it with the registered name as title.
                    fragmento = new FAgendado();
                    pasaInfo = new Bundle();
                    pasaInfo.putInt("index", Inicio.indexListaAgenda);
                    pasaInfo.putBoolean("tiene", isposit);
                    fragmento.setArguments(pasaInfo);
                    ((Inicio) getActivity()).cambiaFragment(fragmento, Inicio.listaContratos.get(Inicio.indexListaAgenda).getNombre_registrado());
                    break;
                }
                vuelta++;
            }

            vuelta = 0;

            // Reached after a full scan with no match, including when the list is empty.
            if (!siay) {
                Toast.makeText(getContext(), getResources().getString(R.string.strNoEvenHora), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Returns the year, month and day of day nDia (1 = lunes row … 7 = domingo row), month and day
     * with two digits, so that no two days give the same cell ids. For example March 5, 2019 gives
     * "20190305". The offset is nDia days in milliseconds, computed as a long, minus
     * Inicio.pasadiaSemana.
     */
    private String recFecha(int nDia) {
        // With nDia 2 the offset is 172,800,000 ms minus Inicio.pasadiaSemana.
        diaLong = (nDia * 86400000L) - Inicio.pasadiaSemana;
        datepa = new Date(unixtime + diaLong);
        sfmes = new SimpleDateFormat("MM");
        sfdia = new SimpleDateFormat("dd");
        return sfanio.format(datepa) + sfmes.format(datepa) + sfdia.format(datepa);
    }

    /** The cell id of a contract's hour: year, two-digit month and day, then the hour. */
    private int idHora(long unixtime) {
        // H is not zero-padded, which matches the plain i appended in onCreateView; hour 23 on
        // March 12, 2019 gives 2019031223, still inside int range.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMddH").format(new Date(unixtime)));
    }

    /**
     * Returns the two-digit day of month for row nDia using the same offset as recFecha; for
     * example the 5th shows as "05".
     */
    private String recDia(int nDia) {
        diaLong = (nDia * 86400000L) - Inicio.pasadiaSemana;
        datepa = new Date(unixtime + diaLong);
        sfdia = new SimpleDateFormat("dd");
        return "" + sfdia.format(datepa);
    }

    /**
     * Waits about one second off the main thread, then turns off the spinner; no data is loaded
     * and the null result is ignored.
     */
    public class oculSwipe extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interruption only prints the trace; onPostExecute still runs and stops the
                // spinner.
                e.printStackTrace();
            }



            return null;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Shades the current hora cell for every contract in Inicio.listaContratos whose hour id
     * equals buscaFecha. The parameter is only compared; the view changed is the field hora.
     */
    private void marcadia(int buscaFecha) {
        // Every contract is checked, so several contracts at the same hour just shade the same
        // cell again; an empty list leaves the cell unshaded.
        for (int i = 0; i < Inicio.listaContratos.size(); i++) {
            estafecha = idHora(Inicio.listaContratos.get(i).getUnixtime());
            if (estafecha == buscaFecha) {

                Log.d(TAG, "id pasado: " + buscaFecha);
                Log.d(TAG, "id genera: " + estafecha);
                Log.d(TAG, "hora lista: " + Inicio.listaContratos.get(i).getHora());
                hora.setBackgroundColor(getResources().getColor(R.color.colorGris2));
            }
        }
    }
}
