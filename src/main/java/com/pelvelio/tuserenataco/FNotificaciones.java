/*
 * Shows the user's notifications in a swipe-to-refresh list and sends each tap or swipe on to its
 * follow-up. onCreateView either fetches the list with updateOfServer or reuses the copy cached in
 * Inicio.listaNotify. llamaLista binds that shared list to a new adapter whose touch listener
 * drives everything else. Swiping an item far enough right removes it locally and starts elimina
 * and reportar. Tapping it copies the item into fields and a Bundle, then opens FMensajes directly
 * or first loads artist or chat data through cargaArtista or cargaChat. Those tasks read the tap
 * fields idChater, idNoty and visto on their worker threads, so the fields must be set before the
 * task is executed.
 */
package com.pelvelio.tuserenataco;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FNotificaciones extends Fragment {
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    protected ViewGroup conteNotify;
    protected View vNotificaciones;
    private Toast toast;
    private RecyclerView recyclerNotify;
    private AdapterNotificaciones adaptador;
    private SwipeRefreshLayout swipeRefresh;
    protected Fragment perfiArtista, fragChat, fmensajes;
    private Bundle pasaDatos, bDatos;
    /**
     * Keys under which the error title and body are passed to the Mensaje activity.
     */
    protected final String TITLE = "titulom";
    protected final String CONTEN = "contenidom";
    private Context context;
    /**
     * Copied from the tapped item on ACTION_UP and read later by cargaArtista and cargaChat in
     * doInBackground.
     */
    private int idChater, idNoty, visto;
    private String tipon, extra;
    protected Intent mensaje;
    private final String TAG = "FRAGMENT_NOTIFICACIONES";

    /**
     * Replaced by cargaChat with the chatter's rows; only its first row is used to open FChat.
     */
    private List<ModelDatos> datosDelCliente = new ArrayList<>();
    /**
     * Holds the finger's x inside the item from ACTION_DOWN, used as the origin for each drag
     * step.
     */
    private PointF pointDow = new PointF();
    private PointF pointIni;
    /**
     * Per-gesture flags reset on ACTION_DOWN: isOnClick stays true only while the item has not
     * moved past x 10, and noDelete stays true until the item passes x 300, so the delete fires at
     * most once per gesture.
     */
    private boolean isOnClick, noDelete;

    @Override public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        vNotificaciones = inflater.inflate(R.layout.fragment_notificaciones, container, false);

        conteNotify = vNotificaciones.findViewById(R.id.conteNotify);
        swipeRefresh = vNotificaciones.findViewById(R.id.swipeNotifica);
        recyclerNotify = vNotificaciones.findViewById(R.id.recyclerNotificacion);
        recyclerNotify.setLayoutManager(new LinearLayoutManager(getContext()));
        // Kept in a field because the background tasks pass it to queries and connectivity checks.
        context = getContext();

        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde, R.color.swipeRojo);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // A pull only reloads when online; offline it just stops the spinner and keeps the
                // current list.
                if (Servicios.isConnected(getContext())) new updateOfServer().execute();
                else swipeRefresh.setRefreshing(false);
            }
        });

        // The spinner is started first because both paths stop it, in llamaLista or on error;
        // Inicio.yaNotify marks that a fetch already succeeded, so coming back to this screen
        // reuses Inicio.listaNotify instead of querying again.
        swipeRefresh.setRefreshing(true);
        if (!Inicio.yaNotify) new updateOfServer().execute();
        else llamaLista();

        //--- Recolecto basura
        Inicio.datosContrato.clear();

        return vNotificaciones;
    }

    /**
     * Loads the notification list into Inicio.listaNotify and returns its size, or -1 if
     * connecting or the query threw; an empty list counts as success.
     */
    @SuppressLint("StaticFieldLeak") public class updateOfServer extends AsyncTask<String, Void, Integer> {
        @Override protected Integer doInBackground(String... Parametros) {
            try {
                // Copia de la consulta: la lista del adaptador no cambia fuera del hilo principal
                Inicio.listaNotify = new ArrayList<>(CONSULTAS_SQL.getListaNotify(context, ConexionSQL.conectar()));
                return Inicio.listaNotify.size();
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e1) {
                e1.printStackTrace(); return -1;
            }
        }

        @Override protected void onPostExecute(Integer modelos) {
            // On failure the spinner is stopped before the isAdded check so it never stays
            // spinning, then the error title and text go to the Mensaje activity under TITLE and
            // CONTEN.
            if (modelos == -1) {
                if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                // Si el usuario ya dejó la pantalla no hay dónde mostrar el error
                if (!isAdded()) return;
                pasaDatos = new Bundle();
                pasaDatos.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaDatos.putString(CONTEN, getResources().getString(R.string.strErrorConexionContent));

                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaDatos);
                startActivityForResult(mensaje, 1);
            } else {
                // Only a successful fetch sets the cache flag, so a failed one is tried again the
                // next time the view is created.
                Inicio.yaNotify = true;
                llamaLista();
            }
        }
    }

    @Override public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds a fresh adapter over the shared Inicio.listaNotify and installs the touch listener;
     * it runs after the first load, on the cached path and again after each delete, so the list
     * shown always follows the current contents of Inicio.listaNotify.
     */
    public void llamaLista() {
        adaptador = new AdapterNotificaciones(Inicio.listaNotify);
        adaptador.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility") @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pointDow.x = event.getX();
                        isOnClick = true;
                        noDelete = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Tutor sessions can neither swipe nor open items; for them MOVE and UP do
                        // nothing, but the event is still consumed.
                        if (!Inicio.isTutor) {
                            pointIni = new PointF(view.getX(), view.getY());
                            // Event coordinates are relative to the item, which has already moved,
                            // so the difference is the step since the last event: down at 100,
                            // finger 20 px right gives 120 - 100 = 20 and x goes from 0 to 20; 5
                            // px more gives 105 - 100 = 5 and x becomes 25.
                            final PointF desplazamiento = new PointF(event.getX() - pointDow.x, event.getY() - pointDow.y);
                            view.setX(pointIni.x + desplazamiento.x);

                            // Any drag past 10 px turns the gesture from a tap into a swipe, so
                            // ACTION_UP will not open the item.
                            if (isOnClick && view.getX() > 10) isOnClick = false;
                            // Passing 300 px deletes the item: the borrar animation plays on the
                            // view while the server delete runs, and reportar waits one second
                            // before refreshing so the animation has time to show.
                            if (noDelete && view.getX() > 300) {
                                noDelete = false;
                                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(
                                        getContext(), R.animator.borrar);
                                set.setTarget(view);
                                set.start();

                                Log.d(TAG, "removiendo: " + recyclerNotify.getChildAdapterPosition(view));
                                Log.d(TAG, "idNoty: " + Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).getId_noty());
                                new reportar().execute();
                                // The id is read while the item is still in the list, before the
                                // removal below shifts the positions.
                                new elimina().execute(Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).getId_noty());

                                // The local list shrinks at once; the view is refreshed by
                                // reportar and rebuilt when elimina calls llamaLista.
                                Inicio.listaNotify.remove(recyclerNotify.getChildAdapterPosition(view));
                            }
                        }
                        break;

                    // A cancelled gesture snaps the item back to its start.
                    case MotionEvent.ACTION_CANCEL: view.setX(0); break;

                    case MotionEvent.ACTION_UP:
                        if (!Inicio.isTutor) {
                            if (isOnClick) {
                                Log.d(TAG, "Abriendo notificacion");
                                // The spinner marks loading; cargaArtista and cargaChat stop it
                                // when they finish.
                                swipeRefresh.setRefreshing(true);
                                bDatos = new Bundle();
                                Inicio.miIndice = recyclerNotify.getChildAdapterPosition(view);
                                tipon = Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).getTipo();
                                extra = Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).getExtra1();
                                idChater = Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).getIdchater();
                                idNoty = Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).getId_noty();
                                visto = Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).getVisto();

                                // Every field of the notification goes into bDatos as a string,
                                // ints turned into text with + "", so FMensajes can read all of
                                // them with getString.
                                bDatos.putString("tipo", tipon);
                                bDatos.putString("idchater", idChater + "");
                                bDatos.putString("titulo", Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).getTitulo());
                                bDatos.putString("cuerpo", Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).getCuerpo());
                                bDatos.putString("extra", Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).getExtra());
                                bDatos.putString("extra1", extra);
                                bDatos.putString("extra2", Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).getExtra2());
                                bDatos.putString("extra3", Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).getExtra3());
                                bDatos.putString("ideven", Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).getOtr() + "");
                                bDatos.putString("idnoty", idNoty + "");
                                bDatos.putString("visto", visto + "");

                                // A chat notification at nivel 5 loads the artist profile; at
                                // nivel 4 it opens the chat only when Inicio.aprobado is 1 and the
                                // artist profile otherwise; any other type, or a chat at another
                                // nivel, opens FMensajes with bDatos right away.
                                if (tipon.equalsIgnoreCase("chat") && Inicio.nivel == 5) { //--- Abriendo artista
                                    swipeRefresh.setRefreshing(true);
                                    new cargaArtista().execute();
                                } else if (tipon.equalsIgnoreCase("chat") && Inicio.nivel == 4) {
                                    if (Inicio.aprobado == 1) {
                                        swipeRefresh.setRefreshing(true);
                                        new cargaChat().execute();
                                    } else {
                                        swipeRefresh.setRefreshing(true);
                                        new cargaArtista().execute();
                                    }
                                } else {
                                    fmensajes = new FMensajes();
                                    fmensajes.setArguments(bDatos);
                                    ((Inicio) getActivity()).cambiaFragment(fmensajes, Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).getTitulo());
                                }
                                // The item is marked seen locally only when online and not yet
                                // seen; the server-side mark is made by cargaArtista or cargaChat
                                // through marador.
                                if (Servicios.isConnected(context) && visto != 1)
                                    Inicio.listaNotify.get(recyclerNotify.getChildAdapterPosition(view)).setVisto(1);
                            }
                            // A tap, or a swipe that never reached 300 px, puts the item back at x
                            // 0; after a delete the view stays where the animation left it.
                            if (noDelete) {
                                Log.d(TAG, "buelve a posision inicial");
                                view.setX(0);
                            }
                        }
                        break;
                }
                // Returning true claims the gesture from ACTION_DOWN, which lets this view keep
                // getting the MOVE and UP events.
                return true;
            }
        });
        recyclerNotify.setAdapter(adaptador);
        // Stops the spinner started in onCreateView or by pull-to-refresh.
        if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
    }

    /**
     * Deletes one notification on the server by id and returns the helper's result, or -1 if
     * connecting or the query threw.
     */
    @SuppressLint("StaticFieldLeak") public class elimina extends AsyncTask<Integer, Void, Integer> {
        @Override protected Integer doInBackground(Integer... id) {
            Log.d(TAG, "Borrando notificacion: " + id[0]);
            try {
                return CONSULTAS_SQL.eliminaNoty(ConexionSQL.conectar(), context, id[0]);
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace(); return -1;
            }}

        @Override protected void onPostExecute(Integer res) {
            if (res == -1) { //--- Error de conexion
                try {
                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } catch (Exception e) {e.printStackTrace();} }
            // The list is rebuilt whether or not the delete succeeded, so the item already taken
            // out of Inicio.listaNotify stays gone locally.
            llamaLista();
        }
    }

    /**
     * Waits one second off the main thread, then refreshes the adapter so the delete animation has
     * time to run; an interrupt returns -1 and skips the refresh.
     */
    @SuppressLint("StaticFieldLeak") public class reportar extends AsyncTask<Integer, Void, Integer> {
        @Override protected Integer doInBackground(final Integer... integers) {
            try { Thread.sleep(1000);
            } catch (InterruptedException e) {e.printStackTrace(); return -1;}
            return 1;
        }

        @Override protected void onPostExecute(final Integer retorno) {
            if (retorno == 1) {
                adaptador.notifyDataSetChanged();
                recyclerNotify.getItemAnimator().setChangeDuration(0);
            }
        }
    }

    /**
     * Fetches the artist for idChater into Inicio.datosDelArtista and, for an unseen notification,
     * marks it seen on the server; returns the row count, or -1 when offline or on error.
     */
    @SuppressLint("StaticFieldLeak") public class cargaArtista extends AsyncTask<String, Void, Integer> {
        @Override protected Integer doInBackground(String... Parametros) {
            try {
                if (Servicios.isConnected(context)) {
                    Inicio.datosDelArtista.clear();
                    Inicio.datosDelArtista = CONSULTAS_SQL.buscArtistaPorId(ConexionSQL.conectar(), idChater);

                    // Marks idNoty seen only when visto was not 1 at tap time.
                    if (visto != 1)
                        CONSULTAS_SQL.marador(ConexionSQL.conectar(), context, idNoty);
                    return Inicio.datosDelArtista.size();
                }
                return -1;
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e1) {
                e1.getMessage(); return -1;
            } }

        @Override protected void onPostExecute(Integer modelos) {
            // Si el usuario ya dejó la pantalla no hay dónde abrir el perfil del artista
            if (!isAdded()) return;
            if (modelos == -1) {
                toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                perfiArtista = new FPerfilArtistaUser();
                pasaDatos = new Bundle();
                // Only the first artist row feeds the profile: its image and name, with index 0
                // and chat set to true.
                pasaDatos.putString("img_perfil", Inicio.datosDelArtista.get(0).getImg_perfil());
                pasaDatos.putString("nombre_grupo", Inicio.datosDelArtista.get(0).getNombre_artista());
                pasaDatos.putInt("indice", 0);
                pasaDatos.putBoolean("chat", true);
                perfiArtista.setArguments(pasaDatos);
                ((Inicio) getActivity()).cambiaFragment(perfiArtista, Inicio.datosDelArtista.get(0).getNombre_artista());
            }
            if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Same flow as cargaArtista, but loads the chatter for idChater into datosDelCliente and opens
     * FChat.
     */
    @SuppressLint("StaticFieldLeak") public class cargaChat extends AsyncTask<String, Void, Integer> {
        @Override protected Integer doInBackground(String... Parametros) {
            try {
                if (Servicios.isConnected(context)) {
                    datosDelCliente.clear();
                    datosDelCliente = CONSULTAS_SQL.buscaChaterPorId(ConexionSQL.conectar(), idChater);

                    if (visto != 1)
                        CONSULTAS_SQL.marador(ConexionSQL.conectar(), context, idNoty);
                    return datosDelCliente.size();
                }
                return -1;
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e1) {
                e1.getMessage(); return -1;
            } }

        @Override protected void onPostExecute(Integer modelos) {
            // Si el usuario ya dejó la pantalla no hay dónde abrir el chat
            if (!isAdded()) return;
            if (modelos == -1) {
                toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                fragChat = new FChat();
                pasaDatos = new Bundle();
                // FChat gets the chatter's email and token from the first row, the id as a string
                // and the artist name from Inicio.
                pasaDatos.putString("correo", datosDelCliente.get(0).getCorreo());
                pasaDatos.putString("idChater", idChater + "");
                pasaDatos.putString("tokenChater", datosDelCliente.get(0).getToken());
                pasaDatos.putString("miNombre", Inicio.nombre_artista);
                fragChat.setArguments(pasaDatos);
                ((Inicio) getActivity()).cambiaFragment(fragChat, datosDelCliente.get(0).getCorreo());
            }
            if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
        }
    }

}
