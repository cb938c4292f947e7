package com.pelvelio.tuserenataco;

import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * Fragment listing the user's contracts as cards. The data is read from the remote database into
 * the shared Inicio.listaContratos.
 */
public class FHistory extends Fragment {
    private View vAllEvents; //vista del fragmento
    // objetos
    private Toast toast;
    /**
     * This is a field rather than a local. The switch in addEvent sets it, and it keeps its value
     * from one card to the next.
     */
    private String strSstado;


    //swipe Refresh
    private SwipeRefreshLayout swipeRefresh;
    // Objecto layoyt
    private ViewGroup contieneEventos;


    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();



    /**
     * The spinner is switched on before the first load so it shows until armaLista stops it.
     * Without a connection it is stopped at once and a toast explains why.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Cargar fragmento
        vAllEvents = inflater.inflate(R.layout.fragment_all_events, container, false);
        contieneEventos=vAllEvents.findViewById(R.id.contieneEventos);

        // inicializar SwipeRefreshLayout
        swipeRefresh = vAllEvents.findViewById(R.id.swipeAllevent);
        // Le asignamos el color para el círculo del swipe refresh
        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde, R.color.swipeRojo);
        // On pull-to-refresh without a connection the spinner is only stopped. Unlike the first
        // load, no toast is shown.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // if para revisar coenxion
                if(Servicios.isConnected(getContext())) {
                    // Leemos info ace  modelo
                    new updateContratos().execute();
                } else{
                    // cancelamos el swipe
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        // activamos swiperefresh
        swipeRefresh.setRefreshing(true);
        // if para revisar coenxion
        if(Servicios.isConnected(getContext())){
            // actulaiza informacion del modelo
            new updateContratos().execute();
        } else{
            //cancela refresh
            swipeRefresh.setRefreshing(false);
            // mmesaje de error de conexion
            toast= Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent),Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
            toast.show();
        }

        return vAllEvents;
    }

    private void armaLista() {
        // The container is cleared first so each rebuild replaces the cards instead of appending a
        // second copy.
        contieneEventos.removeAllViews();
        // This walks from the last element downward, so the cards appear in reverse list order.
        for (int index=Inicio.listaContratos.size()-1; index>=0; index--) {
            addEvent(index);
        }
        // cancelamos swipefresh
        if (swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);

    }

    /* Añadir un evento al fragmento*/
    public void addEvent(final int index){// recibe como parametro la posicion del contrato en la lista
        // Objeto contenedor
        final LinearLayout layoutContainer;
        LinearLayout.LayoutParams containerParams;


        // Contenido de fecha y estado
        TextView fechaEvent;
        TextView estadoEvent;

        // convertimos nuestro xml en una View
        layoutContainer=(LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.card_event, null, false);

        // Relacionamos nuestros objetos con el contenido generado por el LayoutInflater
        fechaEvent=layoutContainer.findViewById(R.id.fechaEvent);
        estadoEvent=layoutContainer.findViewById(R.id.estadoEvent);

        // escribimos valores
        fechaEvent.setText(Inicio.listaContratos.get(index).getFecha()+ " " + Inicio.listaContratos.get(index).getHora());

        // Maps status codes 0 to 10 to their labels. Any other code matches no case, so strSstado
        // keeps the label of the previously added card, or null on the first.
        switch (Inicio.listaContratos.get(index).getEstado()){
            case 0:
                strSstado = getResources().getString(R.string.strTerminado);
                break;
            case 1:
                strSstado = getResources().getString(R.string.strEsperando);
                break;
            case 2:
                strSstado = getResources().getString(R.string.strPendiente);
                break;
            case 3:
                strSstado = getResources().getString(R.string.strRechazado);
                break;
            case 4:
                strSstado = getResources().getString(R.string.strCancelaCliente);
                break;
            case 5:
                strSstado = getResources().getString(R.string.strCancelaArtista);
                break;
            case 6:
                strSstado = getResources().getString(R.string.strEsperaTerminar);
                break;
            case 7:
                strSstado = getResources().getString(R.string.strIncumplido);
                break;case 8:
                strSstado = getResources().getString(R.string.strInformoLlegada);
                break;
            case 9:
                strSstado = getResources().getString(R.string.strRunEvento);
                break;
            case 10:
                strSstado = getResources().getString(R.string.strAcepExten);
                break;
        }

        estadoEvent.setText(Inicio.listaContratos.get(index).getNombre_artista() + "\nEstado: "
               + strSstado);

        // Definimos los parámetros del LinearLayout contenedor y asignamos sus valores
        containerParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are in pixels. Inflating card_event with a null parent drops the root's
        // layout_ attributes, which is why the params are set in code.
        containerParams.topMargin=20;
        containerParams.leftMargin=20;
        containerParams.rightMargin=20;
        // This replaces the WRAP_CONTENT width passed above; the height stays WRAP_CONTENT.
        containerParams.width= android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        layoutContainer.setLayoutParams(containerParams);

        // Colocamos un listener para detectar si el usuario toca algún CardEvent
        layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Carga los datos del artista y lanza su perfil
                swipeRefresh.setRefreshing(true);
                // index is read when the card is tapped, so it points into whatever list
                // Inicio.listaContratos holds then, which a refresh may have replaced.
                new cargaArtista().execute(Inicio.listaContratos.get(index).getId_artista());
            }
        });


        // Finalmente mostramos la instancia en pantalla agregando el objeto con el contenido del diseño de la instancia al objeto contenedor.
        contieneEventos.addView(layoutContainer);
    }

    // clase asincrona para consultar registros
    public class updateContratos extends AsyncTask< String, Void, Integer>{

        @Override
        protected Integer doInBackground(String... strings) {
            try{
                // The list is replaced by a copy of the query result, so the cards' list is never
                // emptied here. On an exception it keeps its rows and -1 is returned.
                Inicio.listaContratos = new ArrayList<>(CONSULTAS_SQL.veMisContratos(ConexionSQL.conectar()));
                return Inicio.listaContratos.size();
            }catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e){
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Si el usuario ya dejó la pantalla no hay dónde mostrar las tarjetas
            if (!isAdded()) return;
            // The result is ignored: the cards are rebuilt and the spinner stopped even after a
            // failure, showing whatever the list holds.
            armaLista();
        }
    }

    // consultar info ARtista
    public class cargaArtista extends AsyncTask< Integer, Void, Integer>{

        @Override
        protected Integer doInBackground(Integer... intero) {
            try{
                // Without a connection -1 is returned, as for a failed query. The list is replaced
                // by a copy, so an earlier lookup still opening its profile never sees it emptied.
                if (Servicios.isConnected(vAllEvents.getContext())) {
                    // leermos informcion
                    Inicio.datosDelArtista = new ArrayList<>(CONSULTAS_SQL.buscArtistaPorId(ConexionSQL.conectar(), intero[0]));
                } else {
                    return -1;
                }
                return Inicio.datosDelArtista.size();
            }catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e){
                e.getMessage();
                // The message is read but not logged.
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Si el usuario ya dejó la pantalla no hay dónde abrir el perfil
            if (!isAdded()) return;
            // Only -1 counts as a failure. Any other count, including 0, goes to the profile
            // branch, which reads element 0.
            if (integer == -1) {
                // mensaje de error
                toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                // Enviamos a fragmento perfil
                Fragment nuevoFragment = new FPerfilArtistaUser();
                Bundle argumentos = new Bundle();
                argumentos.putString("img_perfil", Inicio.datosDelArtista.get(0).getImg_perfil());
                argumentos.putString("nombre_grupo", Inicio.datosDelArtista.get(0).getNombre_artista());
                // "indice" 0 matches element 0, which supplies the image and name above.
                argumentos.putInt("indice", 0);
                argumentos.putBoolean("chat", true);
                nuevoFragment.setArguments(argumentos);
                ((Inicio) getActivity()).cambiaFragment(nuevoFragment, Inicio.datosDelArtista.get(0).getNombre_artista());            }
            // cancelamos swipefresh
            if (swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);

        }
    }





}
