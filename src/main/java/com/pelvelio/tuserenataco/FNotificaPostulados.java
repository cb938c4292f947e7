/*
 * Shows the notifications of type "postula" that belong to the current event as cards, and hands
 * the one the user taps back to the host activity. onCreateView starts updateOfServer, which
 * reloads the shared list Inicio.listaNotify from the database in the background. Its
 * onPostExecute either opens the Mensaje error screen or calls llamaLista, which rebuilds the
 * cards through addNotifi. Tapping a card runs llamaYCierra, which fills Inicio's artist and
 * contract lists, marks the notification as seen, and finishes the activity with the
 * notification's fields as the result. Each card finds its entry again by its index in
 * Inicio.listaNotify, so that list is read at draw time and again at click time.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.sql.SQLException;
import java.util.ArrayList;

public class FNotificaPostulados extends Fragment {

    /**
     * A single query helper that both background tasks use.
     */
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    private ViewGroup conteNotify;
    /**
     * TITLE and CONTEN are the extra keys under which the Mensaje screen gets its error title and
     * text.
     */
    protected final String TITLE = "titulom";
    protected final String CONTEN = "contenidom";
    protected Bundle pasaDatos;
    protected Intent mensaje;
    protected Intent intent;
    protected Intent cierraActividad;
    protected Bundle extra;
    protected View vNotificaciones;
    protected TextView tituloNotify;
    protected TextView contenidoNotify;
    protected TextView fechaNotify;
    protected CardView cardView;
    protected ImageView imgNotifyEmpty;
    protected ImageView imgCardNotify;
    protected SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        vNotificaciones = inflater.inflate(R.layout.fragment_notificaciones_postulados, container, false);
        conteNotify = vNotificaciones.findViewById(R.id.conteNotify);
        imgNotifyEmpty = vNotificaciones.findViewById(R.id.imgNotifyEmpty);
        swipeRefresh = vNotificaciones.findViewById(R.id.swipeNotificaPostulados);

        Glide.with(getContext()).load(R.drawable.vacio).into(imgNotifyEmpty);

        swipeRefresh.setColorSchemeResources(
                R.color.swipeAzul,
                R.color.swipeAmarillo,
                R.color.swipeVerde,
                R.color.swipeRojo);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched off in both branches as soon as the swipe is handled.
                // When offline, no query starts and the cards already shown stay on screen.
                if(Servicios.isConnected(getContext())){
                    new updateOfServer().execute();
                    swipeRefresh.setRefreshing(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        // The spinner is turned on by hand for the first load, because no swipe started it.
        // llamaLista or the error branch of onPostExecute turns it off again.
        swipeRefresh.setRefreshing(true);

        new updateOfServer().execute();

        return vNotificaciones;
    }

    @SuppressLint("StaticFieldLeak")
    public class updateOfServer extends AsyncTask <String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... voids) {
            // The query result is copied, so the list behind the cards on screen is never emptied
            // here, and after a failed query it stays as it was.
            try {
                Inicio.listaNotify = new ArrayList<>(CONSULTAS_SQL.getListaNotify(getContext(), ConexionSQL.conectar()));
                return Inicio.listaNotify.size();
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer codigo) {

            // Request code 1 identifies the Mensaje screen's result. The strings are looked up
            // here on the main thread, after the background work is done.
            if(codigo == -1){
                pasaDatos = new Bundle();
                pasaDatos.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaDatos.putString(CONTEN, getResources().getString(R.string.strErrorConexionContent));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaDatos);
                startActivityForResult(mensaje, 1);
                swipeRefresh.setRefreshing(false);
            } else {
                llamaLista();
            }
        }
    }

    /**
     * Rebuilds the cards only when the list has entries, so an empty result leaves the previous
     * cards in place. It then stops the spinner in every case. Inicio.infoCentral must hold at
     * least one element, because its first entry supplies the current event id.
     */
    public void llamaLista(){

        if(!Inicio.listaNotify.isEmpty()) {

            conteNotify.removeAllViews();

            for (int i = 0; i < Inicio.listaNotify.size(); i++) {
                // The type check ignores case, so "Postula" passes too. For example, an entry at
                // index 3 with type "postula", an otr equal to the event id and visto 0 becomes an
                // unread card whose tap runs llamaYCierra with 3.
                if (Inicio.listaNotify.get(i).getTipo().equalsIgnoreCase("postula")) {
                    if (Inicio.listaNotify.get(i).getOtr() == Inicio.infoCentral.get(0).getId_evento()) {
                        Log.d("POSTULADOS", "otr: " + Inicio.listaNotify.get(i).getOtr());
                        Log.d("POSTULADOS", "id info: " + Inicio.infoCentral.get(0).getId_evento());

                        // The index i is passed, not a running count of shown cards, so the click
                        // handler can read the full entry, including fields the card does not
                        // show.
                        addNotifi(Inicio.listaNotify.get(i).getTitulo(), Inicio.listaNotify.get(i).getExtra(),
                                Inicio.listaNotify.get(i).getFecha(), Inicio.listaNotify.get(i).getTipo(), i);
                    }
                }

            }

        }

        if(swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * The card fields are overwritten for each card, so after the loop they refer to the last card
     * built. The click listener keeps only posicion.
     */
    private void addNotifi(String titulo, String cuerpo, String fecha, String tipo, int posicion){
        RelativeLayout inflaNotify = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.card_notifica,
                null, false);

        cardView = inflaNotify.findViewById(R.id.cardNoty);
        fechaNotify = inflaNotify.findViewById(R.id.fechaNotify);
        tituloNotify = inflaNotify.findViewById(R.id.tituloNotify);
        contenidoNotify = inflaNotify.findViewById(R.id.contenidoNotify);
        imgCardNotify = inflaNotify.findViewById(R.id.imgCardNotify);

        fechaNotify.setText(fecha);
        tituloNotify.setText(titulo);
        contenidoNotify.setText(cuerpo);

        // llamaLista passes only "postula" entries here. For them, the last branch is taken only
        // when visto is neither 1 nor 0.
        if(tipo.equalsIgnoreCase("postula") && Inicio.listaNotify.get(posicion).getVisto() == 1) {
            cardView.setCardBackgroundColor(this.getResources().getColor(R.color.colorPostulacion));
            contenidoNotify.setTextColor(this.getResources().getColor(R.color.colorTextoOscuro));
            Glide.with(getContext()).load(R.drawable.chats).into(imgCardNotify);
        } else if(tipo.equalsIgnoreCase("postula") && Inicio.listaNotify.get(posicion).getVisto() == 0){
            cardView.setCardBackgroundColor(this.getResources().getColor(R.color.colorPostulacionSinLeer));
            contenidoNotify.setTextColor(this.getResources().getColor(R.color.colorTextoClaro));
            Glide.with(getContext()).load(R.drawable.chats).into(imgCardNotify);
        } else {
            cardView.setCardBackgroundColor(this.getResources().getColor(R.color.colorCards));
            Glide.with(getContext()).load(R.drawable.notification).into(imgCardNotify);
        }

        cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                swipeRefresh.setRefreshing(true);
                // posicion is captured per card, so every card opens its own entry.
                new llamaYCierra().execute(posicion);
            }
        });

        conteNotify.addView(inflaNotify);
    }

    @SuppressLint("StaticFieldLeak")
    public class llamaYCierra extends AsyncTask<Integer,Void,Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {

            try {
                if(Servicios.isConnected(getContext())){
                    // The old list objects are cleared in place before the fields are pointed at
                    // the new results. Every query opens its own connection through
                    // ConexionSQL.conectar().
                    Inicio.datosDelArtista.clear();
                    Inicio.datosDelArtista = CONSULTAS_SQL.buscArtistaPorId(
                            ConexionSQL.conectar(),
                            Inicio.listaNotify.get(integers[0]).getIdchater());

                    Inicio.datosContrato.clear();
                    Inicio.datosContrato = CONSULTAS_SQL.datosContrato(ConexionSQL.conectar());

                    // Only entries whose visto is not 1 are marked, which avoids a needless update
                    // for entries that are already read.
                    if(Inicio.listaNotify.get(integers[0]).getVisto() != 1){
                        CONSULTAS_SQL.marador( ConexionSQL.conectar(), getContext(),
                                Inicio.listaNotify.get(integers[0]).getId_noty());
                    }
                }
                return integers[0];

            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.getMessage();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {

            if(integer == -1){
                final Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                // Numeric fields are turned into strings with +"" before they are stored in the
                // result. The receiving code therefore has to read them as strings.
                cierraActividad = new Intent();
                cierraActividad.putExtra("tipo", Inicio.listaNotify.get(integer).getTipo());
                cierraActividad.putExtra("idchater", (Inicio.listaNotify.get(integer).getIdchater()+""));
                cierraActividad.putExtra("titulo", Inicio.listaNotify.get(integer).getTitulo());
                cierraActividad.putExtra("cuerpo", Inicio.listaNotify.get(integer).getCuerpo());
                cierraActividad.putExtra("extra", Inicio.listaNotify.get(integer).getExtra());
                cierraActividad.putExtra("extra1", Inicio.listaNotify.get(integer).getExtra1());
                cierraActividad.putExtra("ideven", (Inicio.listaNotify.get(integer).getOtr()+""));
                cierraActividad.putExtra("idnoty", (Inicio.listaNotify.get(integer).getId_noty()+""));
                cierraActividad.putExtra("visto", (Inicio.listaNotify.get(integer).getVisto()+""));
                swipeRefresh.setRefreshing(false);
                // The result must be set before finish(), or the caller does not receive it.
                getActivity().setResult(Activity.RESULT_OK, cierraActividad);
                getActivity().finish();

            }
            // This runs in both branches, so the spinner that the card tap started always stops
            // here.
            swipeRefresh.setRefreshing(false);
        }
    }
}
