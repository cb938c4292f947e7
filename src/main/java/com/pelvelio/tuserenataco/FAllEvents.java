/*
 * Loads the user's contracts from the database into the shared Inicio.listaContratos and shows the
 * newest 15 as cards. A load starts when the view is created and on each swipe-to-refresh, but
 * only if Servicios reports a connection; otherwise the spinner is stopped. updateContratos also
 * refills Inicio.listaChaters for the first contract's client, then armaLista clears and rebuilds
 * the cards through addEvent. Tapping a card opens FAgendado with that contract's index into the
 * shared list.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;

public class FAllEvents extends Fragment {

    protected View vAllEvents;
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    private ViewGroup contieneEventos;
    private Fragment fragmento;
    private Bundle pasaInfo;
    protected Toast toast;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * tam and valida are scratch values for armaLista's loop, not state kept between loads.
     */
    protected int tam;
    protected boolean valida;

    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vAllEvents = inflater.inflate(R.layout.fragment_all_events, container, false);
        contieneEventos = vAllEvents.findViewById(R.id.contieneEventos);

        swipeRefresh = vAllEvents.findViewById(R.id.swipeAllevent);
        swipeRefresh.setColorSchemeResources(R.color.swipeAzul,R.color.swipeAmarillo,R.color.swipeVerde,R.color.swipeRojo);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Servicios.isConnected(getContext())) {
                    new updateContratos().execute();
                }else{
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        // The spinner is turned on before the first load so the initial fetch shows progress, and
        // armaLista turns it off once the cards are built.
        swipeRefresh.setRefreshing(true);

        if (Servicios.isConnected(getContext())) {
            new updateContratos().execute();
        }else {
            // When offline at creation, no load starts and no cards are built; a centered toast
            // shows the connection error instead.
            swipeRefresh.setRefreshing(false);
            toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
            toast.show();
        }
        return vAllEvents;
    }

    @SuppressLint("StaticFieldLeak")
    public class updateContratos extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... IdReg) {

            try {
                // The query result is copied into a new list held by Inicio. Chaters are cleared
                // first, so with no contracts listaChaters ends up empty. Otherwise they are
                // fetched for the client of the contract at index 0.
                Inicio.listaContratos = new ArrayList<>(CONSULTAS_SQL.verLisaContratos(ConexionSQL.conectar(), Inicio.identificador));
                Inicio.listaChaters.clear();
                if (!Inicio.listaContratos.isEmpty()) {
                    Inicio.listaChaters = CONSULTAS_SQL.buscaChaterPorId(ConexionSQL.conectar(), Inicio.listaContratos.get(0).getId_cliente());
                }
                // The returned size, or -1 when either query throws, is not read by onPostExecute.
                return Inicio.listaContratos.size();
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer numero) {

            // Runs for every result, including -1, so after a failure the cards are redrawn from
            // whatever Inicio.listaContratos holds at that moment.
            armaLista();
        }
    }
    private void armaLista(){

        // Clearing first stops a refresh from adding a second copy of cards already shown.
        contieneEventos.removeAllViews();

        // Only the latest 15 contracts are shown, newest first
        if (Inicio.listaContratos.size() > 15) {
            // The loop walks from the last index down to tam, so the tail of the list is shown
            // first. With 20 contracts tam is 5, and indexes 19 down to 5 give 15 cards. With 10
            // contracts tam is 0 and all of them show.
            tam = Inicio.listaContratos.size()-15;
        }else{
            tam = 0;
        }

        for (int i=Inicio.listaContratos.size()-1;i>=tam;i--) {

            valida = true;
            // A missing position, or one shorter than 5 characters, is overwritten in the shared
            // list with a fixed fallback string. valida is then false and is passed on as the
            // card's "tiene" flag.
            if (Inicio.listaContratos.get(i).getPosision()  == null || Inicio.listaContratos.get(i).getPosision().length() < 5) {
                Inicio.listaContratos.get(i).setPosision("4.70,-74.08");
                valida = false;
            }
            addEvent(i, valida);
        }

        if (swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(false);
        }
    }
    @SuppressLint("SetTextI18n")
    public void addEvent(final int index, final boolean isposit) {

        try {

            // The card is inflated without a parent, so its layout params are set by hand: full
            // width and 20 px margins on top, left and right.
            LinearLayout cardView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.card_event, null, false);
            TextView fecha = cardView.findViewById(R.id.fechaEvent);
            TextView estadoCard = cardView.findViewById(R.id.estadoEvent);

            fecha.setText(Inicio.listaContratos.get(index).getFecha()+" "+Inicio.listaContratos.get(index).getHora());

            // States 0 to 10 each map to a label string. Any other value leaves the state text as
            // the card layout defines it.
            switch (Inicio.listaContratos.get(index).getEstado()) {
                case 0:
                    estadoCard.setText(this.getResources().getString(R.string.strTerminado));
                    break;
                case 1:
                    estadoCard.setText(this.getResources().getString(R.string.strEsperando));
                    break;
                case 2:
                    estadoCard.setText(this.getResources().getString(R.string.strPendiente));
                    break;
                case 3:
                    estadoCard.setText(this.getResources().getString(R.string.strRechazado));
                    break;
                case 4:
                    estadoCard.setText(this.getResources().getString(R.string.strCancelaCliente));
                    break;
                case 5:
                    estadoCard.setText(this.getResources().getString(R.string.strCancelaArtista));
                    break;
                case 6:
                    estadoCard.setText(this.getResources().getString(R.string.strEsperaTerminar));
                    break;
                case 7:
                    estadoCard.setText(this.getResources().getString(R.string.strIncumplido));
                    break;
                case 8:
                    estadoCard.setText(this.getResources().getString(R.string.strInformoLlegada));
                    break;
                case 9:
                    estadoCard.setText(this.getResources().getString(R.string.strRunEvento));
                    break;
                case 10:
                    estadoCard.setText(this.getResources().getString(R.string.strAcepExten));
                    break;
                default:
                    break;
            }

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures index and isposit, so the card opens whatever sits at
                    // that index in Inicio.listaContratos at click time. The cast requires the
                    // host activity to be Inicio.
                    fragmento = new FAgendado();
                    pasaInfo = new Bundle();
                    pasaInfo.putInt("index",index);
                    pasaInfo.putBoolean("tiene",isposit);
                    fragmento.setArguments(pasaInfo);
                    ((Inicio)getActivity()).cambiaFragment(fragmento, Inicio.listaContratos.get(index).getNombre_registrado());
                }
            });

            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            parms.topMargin = 20;
            parms.leftMargin = 20;
            parms.rightMargin = 20;
            parms.width = LinearLayout.LayoutParams.MATCH_PARENT;
            cardView.setLayoutParams(parms);

            contieneEventos.addView(cardView);

        } catch (Exception e) {
            // Exceptions are caught per card, so a card that fails is skipped and armaLista's loop
            // carries on with the rest.
            e.printStackTrace();
        }
    }
}
