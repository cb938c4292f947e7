/*
 * Shows the user's contracts as red dots on a month calendar and opens the one for a tapped day.
 * When the view is created, and on each swipe-to-refresh while online, verContratos queries
 * contracts and chaters in the background into static lists on Inicio. onPostExecute then either
 * opens the Mensaje error screen or calls armalo. armalo adds one event per contract whose data is
 * that contract's index in Inicio.listaContratos, rebuilds Inicio.contratosSemana and installs the
 * day-click listener. A tapped day resolves back to a contract through that index and opens
 * FAgendado.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FCalendario extends Fragment {



    /**
     * Root view from onCreateView, kept so the inner classes and armalo can reach the widgets
     * found on it.
     */
    private View vAgenda;
    private static final String TAG = "MI AGENDA ===";
    private CompactCalendarView miCalendario;
    /**
     * Scratch fields overwritten on each pass of armalo's loop; they hold no state between
     * contracts.
     */
    private int ihora, idia, imes, ianio, iminuto, isemana;
    private SimpleDateFormat sfhora, sfdia, sfmes, sfanio, sfminuto, sfsemana;
    private Event evento;
    private Date diafe, date;
    private long milills;
    private Fragment fragmento;
    private TextView anioActual, mesActual;
    private String mifecha;

    private SwipeRefreshLayout swipeRefresh;

    private Toast toast;

    private Bundle pasaInfo, pasaError;
    private Intent mensaje;

    /**
     * Extra keys under which the error title and body are handed to Mensaje.
     */
    private final String TITLE = "titulom";
    private final String CONTEN = "contenidom";

    /**
     * Set on each day tap: true only when the contract already had a position string of at least
     * five characters.
     */
    private boolean isposit;

    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        vAgenda = inflater.inflate(R.layout.fragment_calendario, container, false);

        miCalendario = vAgenda.findViewById(R.id.miCalendario);
        anioActual = vAgenda.findViewById(R.id.anioActual);
        mesActual = vAgenda.findViewById(R.id.mesActual);
        swipeRefresh = vAgenda.findViewById(R.id.swipeCalendario);


        miCalendario.setUseThreeLetterAbbreviation(true);

        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde, R.color.swipeRojo);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Servicios.isConnected(getContext())) {
                    new verContratos().execute();
                } else {
                    swipeRefresh.setRefreshing(false);
                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }

            }
        });

        // The spinner shows during the first load and is turned off by onPostExecute or by the
        // offline branch below.
        swipeRefresh.setRefreshing(true);

        if (Servicios.isConnected(getContext())) {
            new verContratos().execute();
        } else {
            swipeRefresh.setRefreshing(false);
            toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }





        return vAgenda;
    }

    /**
     * Loads contracts off the main thread. The result is the contract count, or -1 when any of the
     * caught exceptions occurs.
     */
    public class verContratos extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            try {

                // contratosSemana is emptied before the query runs and refilled only by armalo, on
                // the main thread. listaContratos, read by the events' taps, is replaced by a copy.
                Inicio.contratosSemana.clear();
                // Each query opens its own connection through ConexionSQL.conectar.
                Inicio.listaContratos = new ArrayList<>(CONSULTAS_SQL.verLisaContratos(ConexionSQL.conectar(), Inicio.identificador));
                Inicio.listaChaters.clear();
                // Sin contratos no hay cliente del que buscar chaters
                if (!Inicio.listaContratos.isEmpty()) {
                    // listaChaters is replaced by the query result here rather than refilled.
                    Inicio.listaChaters = CONSULTAS_SQL.buscaChaterPorId(ConexionSQL.conectar(), Inicio.listaContratos.get(0).getId_cliente());
                }

                // Zero is a valid count: armalo still runs and leaves the calendar empty.
                return Inicio.listaContratos.size();

            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException miError) {
                miError.printStackTrace();
                return -1;
            }

        }

        @Override
        protected void onPostExecute(Integer integer) {


            // Only -1 counts as failure, so an empty contract list goes to armalo.
            if (integer == -1) {
                // Si el usuario ya dejó la pantalla no hay dónde mostrar el error
                if (!isAdded()) return;
                //Error al consultar el servidor
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strProConSer));

                mensaje = new Intent().setClass(getContext(), Mensaje.class);

                mensaje.putExtras(pasaError);
                startActivity(mensaje);

            } else {
                // armalo changes views, so it runs here on the main thread and not in
                // doInBackground.
                armalo();
            }

            // This runs after both outcomes while the screen is shown: the spinner never stays on.
            if(swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

        }
    }

    @SuppressLint("SimpleDateFormat")
    public void armalo() {

        // Cleared first so a refresh does not stack duplicate dots on the same days.
        miCalendario.removeAllEvents();
        for (int indice = 0; indice < Inicio.listaContratos.size(); indice++) {

            //Lleno los datos a mostrar en el evento

            try {
                Log.d(TAG, indice + "/" + Inicio.listaContratos.size());

                // The same value is passed to Event and to Date, so it is used as milliseconds
                // since the epoch.
                milills = Inicio.listaContratos.get(indice).getUnixtime();

                // The index stored as event data is what onDayClick parses back to find the
                // contract in listaContratos.
                evento = new Event(Color.RED, milills, indice);

                // The event is added before the fields are parsed, so a contract that fails below
                // still shows a dot but gets no ModelSemana.
                miCalendario.addEvent(evento);

                diafe = new Date(milills);

                sfanio = new SimpleDateFormat("yyyy");
                sfmes = new SimpleDateFormat("MM");
                sfdia = new SimpleDateFormat("dd");
                sfhora = new SimpleDateFormat("HH");
                sfminuto = new SimpleDateFormat("mm");
                // "W" formats the week of the month.
                sfsemana = new SimpleDateFormat("W");


                // Formatting and then parsing yields numeric fields in the device's default time
                // zone.
                ianio = Integer.parseInt(sfanio.format(diafe));
                imes = Integer.parseInt(sfmes.format(diafe));
                idia = Integer.parseInt(sfdia.format(diafe));
                ihora = Integer.parseInt(sfhora.format(diafe));
                iminuto = Integer.parseInt(sfminuto.format(diafe));
                isemana = Integer.parseInt(sfsemana.format(diafe));

                Log.d(TAG, "Hora: " + ihora);
                // The key joins the fields without padding: year digits followed by month 5, day 7
                // and hour 14 end in 5714.
                Inicio.contratosSemana.add(new ModelSemana(Integer.parseInt(ianio + "" + imes + "" + idia + "" + ihora), ianio, imes, idia, ihora, iminuto, isemana, Inicio.listaContratos.get(indice).getEstado()));
            } catch (Exception e) {
                // A failure on one contract is logged and the loop moves on to the next.
                Log.e(TAG, "ERROR AL AGREGAR ITEM A LA LISTA: " + e.getMessage());
            }
        }

        // The header starts on the current month and year, not on the month of any event.
        date = new Date();
        SimpleDateFormat elAnio = new SimpleDateFormat("yyyy");
        anioActual.setText(elAnio.format(date));
        SimpleDateFormat elMes = new SimpleDateFormat("MMMM");
        mesActual.setText(elMes.format(date));


        // Each call to armalo replaces the previous listener.
        miCalendario.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {


                mifecha = new SimpleDateFormat("yyyy-MM-dd").format(dateClicked);


                if (miCalendario.getEvents(dateClicked).isEmpty()) {

                    Toast.makeText(getContext(), getResources().getString(R.string.strNoEventos), Toast.LENGTH_LONG).show();

                } else {

                    // When several contracts share a day, only the first event's contract is
                    // opened.
                    Inicio.indexListaAgenda = Integer.parseInt(miCalendario.getEvents(dateClicked).get(0).getData().toString());

                    // A null or short position is overwritten in the shared list with a fixed
                    // fallback string, and "tiene" is passed as false.
                    if (Inicio.listaContratos.get(Inicio.indexListaAgenda).getPosision() == null || Inicio.listaContratos.get(Inicio.indexListaAgenda).getPosision().length() < 5) {
                        Inicio.listaContratos.get(Inicio.indexListaAgenda).setPosision("4.70,-74.08");
                        isposit = false;
                    } else {
                        isposit = true;
                    }


                    fragmento = new FAgendado();

                    //Creo un nuevo Bundle
                    pasaInfo = new Bundle();

                    //Pongo lo que quiero enviar en forma de clave / valor
                    pasaInfo.putInt("index", Inicio.indexListaAgenda);
                    pasaInfo.putBoolean("tiene", isposit);

                    //Se lo asigno al Fragment
                    fragmento.setArguments(pasaInfo);

                    ((Inicio) getActivity()).cambiaFragment(fragmento, Inicio.listaContratos.get(Inicio.indexListaAgenda).getNombre_registrado());

                }

            }

            @Override
            public void onMonthScroll(Date firstDateOfNewMonth) {
                // Keeps the year and month header in step with the month the user scrolls to.
                SimpleDateFormat elAnio = new SimpleDateFormat("yyyy");
                anioActual.setText(elAnio.format(firstDateOfNewMonth));
                SimpleDateFormat elMes = new SimpleDateFormat("MMMM");
                mesActual.setText(elMes.format(firstDateOfNewMonth));
            }
        });

    }
}
