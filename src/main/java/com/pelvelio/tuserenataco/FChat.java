/*
 * Shows a one-to-one chat with another user and, for users at Inicio.nivel 4 with Inicio.aprobado
 * 1, a sliding panel with that user's comments and average rating. Launch arguments are read in
 * onCreate. onCreateView then builds the view, runs cargaChats for the first load and starts the
 * polling thread. Messages go from ConsultasSQL.obtenChat into listaChat, and verchat binds them
 * to a fresh AdapterChat. Sending fills the shared CHAT model and runs envio, which saves, pushes
 * and appends the message locally. The static Inicio.enchat flag ties polling to pause and resume,
 * and Inicio.newMessage decides when a poll reloads.
 */
package com.pelvelio.tuserenataco;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * Fragment que muestra la conversación con otro usuario.
 */

public class FChat extends Fragment {

    /**
     * Root view inflated in onCreateView; every other view field is looked up from it.
     */
    protected View vChat;
    private static final String TAG = "CHAT ===";
    private SwipeRefreshLayout swipeRefresh;
    private NestedScrollView scrollChat;
    private RecyclerView recyclerChat;
    private String pCorreo; // Correo del otro usuario con quien se está chateado
    private String miNombre; // Nombre del usuario de la sesión actual
    private String contCaja; // Contenido del EditText del chat
    /**
     * One query helper used by the background tasks and by the polling thread of this fragment.
     */
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    /**
     * Each load assigns a new list here instead of changing the old one, while envio's
     * onPostExecute appends to it on the main thread before rebuilding the adapter.
     */
    private ArrayList<ModelChat> listaChat = new ArrayList<>();
    /**
     * Reused for every send: enviaChat overwrites its fields and envio reads them in
     * doInBackground, so they must stay as set until that task has saved them.
     */
    private final ModelChat CHAT = new ModelChat();
    protected AdapterChat adaptador;
    public ImageView button_envia;
    protected Context context;
    private Toast toast;
    private EditText contAenviar;
    /**
     * Last result of guardaMensaje as handled by envio: an id above zero on success, 0 when not
     * saved, -1 when an exception was caught.
     */
    protected int retorno;
    protected SimpleDateFormat fecha;
    protected String fechaString;
    protected SimpleDateFormat hora;
    protected String horaString;
    protected Date date;
    protected CheckBox estrella;
    /**
     * Reloaded from XML by outRating and inRating on every toggle.
     */
    protected AnimatorSet animBarra, animaComenta;
    protected LinearLayout opacador, barraDeslisable, comentariosDeslisables;
    private RecyclerView recyclerComentarios;
    protected LinearLayout rating;
    protected CheckBox star;
    protected AdapterComentarios adapterComentarios;
    private ArrayList<ModelComenta> listComenta = new ArrayList<>();
    private boolean swhich; // Alterna entre mostrar y ocultar la calificación
    /**
     * Parsed in onCreate; used as the chat id of outgoing messages and as the key of the comments
     * query.
     */
    protected int idChater;
    private String tokenChater;
    /**
     * Becomes true once comments have arrived, so a view rebuilt on this same instance redraws
     * from listComenta without querying again.
     */
    private boolean yaPaso;

    /**
     * Reads the launch arguments; with no arguments every field keeps its default of null or 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pCorreo = getArguments().getString("correo", null);
            // The id arrives as a string and must parse as a decimal int or Integer.parseInt
            // throws NumberFormatException; a missing key gives 0.
            idChater = Integer.parseInt(getArguments().getString("idChater", "0"));
            tokenChater = getArguments().getString("tokenChater", null);
            miNombre = getArguments().getString("miNombre", null);
        }
    }

    /**
     * Wires refresh, send and panel toggles, starts the first message load and the polling thread,
     * and shows or hides the comments panel by user level.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Se infla el layout del chat y se obtienen sus vistas
        vChat = inflater.inflate(R.layout.fragment_chat, container, false);
        button_envia = vChat.findViewById(R.id.button_envia);
        contAenviar = vChat.findViewById(R.id.contAenviar);
        scrollChat = vChat.findViewById(R.id.scrollChat);
        recyclerChat = vChat.findViewById(R.id.recyclerChat);
        swipeRefresh = vChat.findViewById(R.id.swipeChat);

        // Se llaman la estrella, el opacador, el RecyclerView de comentarios y los layouts deslizables
        estrella = vChat.findViewById(R.id.estrella);
        opacador = vChat.findViewById(R.id.opacadorChat);
        // The dark overlay starts hidden; only inRating makes it visible.
        opacador.setVisibility(View.INVISIBLE);
        recyclerChat.setLayoutManager(new LinearLayoutManager(getContext()));
        // The star only marks that the panel exists; taps go to the sliding layouts and the
        // overlay.
        estrella.setClickable(false);
        recyclerComentarios = vChat.findViewById(R.id.recyclerComentariosUser);
        recyclerComentarios.setLayoutManager(new LinearLayoutManager(getContext()));
        rating = vChat.findViewById(R.id.ratingChat);
        barraDeslisable = vChat.findViewById(R.id.barraDeslisable);
        comentariosDeslisables = vChat.findViewById(R.id.comentariosDeslisables);
        context = getContext();
        // The polling loop runs only while this flag is true, so it must be set before marcador
        // starts below or the thread would leave its loop on the first check.
        Inicio.enchat = true;

        // Se establecen los colores del SwipeRefreshLayout
        swipeRefresh.setProgressBackgroundColor(R.color.colorNegroTrans);
        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde,
                R.color.swipeRojo);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a connection the spinner started by the pull gesture is cleared at once
                // and no query runs.
                if (Servicios.isConnected(getContext())) {
                    new cargaChats().execute();
                } else {
                    swipeRefresh.setRefreshing(false);
                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                }
            }
        });
        // The spinner stays on until verchat or the failure branch of cargaChats turns it off.
        swipeRefresh.setRefreshing(true);
        new cargaChats().execute();

        // Se carga la imagen por Glide y se configura el botón "enviar"
        Glide.with(getContext())
                .load(R.drawable.send)
                .into(button_envia);
        button_envia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviaChat();
                // Posting queues the scroll on the view's message queue, so it runs after the
                // current click handling rather than inside it.
                scrollChat.post(new Runnable() {
                    public void run() {
                        scrollChat.fullScroll(NestedScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
        contAenviar.requestFocus();
        // Same deferred scroll to the bottom for the first screen.
        scrollChat.post(new Runnable() {
            public void run() {
                scrollChat.fullScroll(NestedScrollView.FOCUS_DOWN);
            }
        });
        // A Thread can be started only once; a recreated view must not start a running or finished
        // marcador again, so only a never-started thread starts here and onResume replaces a
        // finished one.
        if (marcador.getState() == Thread.State.NEW) marcador.start();
        // Según el nivel del usuario se cargan los comentarios y los layouts deslizables o se ocultan
        if (Inicio.nivel == 4 && Inicio.aprobado == 1) {
            // Rating stays display only; the three areas below open and close the panel instead.
            rating.setClickable(false);
            // All three areas share one toggle: swhich true means the panel is hidden, so a tap
            // calls inRating and sets false, and the next tap hides it again.
            barraDeslisable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swhich) {
                        inRating();
                        swhich = false;
                    } else {
                        outRating();
                        swhich = true;
                    }
                }
            });
            comentariosDeslisables.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swhich) {
                        inRating();
                        swhich = false;
                    } else {
                        outRating();
                        swhich = true;
                    }
                }
            });
            opacador.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swhich) {
                        inRating();
                        swhich = false;
                    } else {
                        outRating();
                        swhich = true;
                    }
                }
            });
            // Starts in the hidden position, matching swhich = true on the next line.
            outRating();
            swhich = true;
            // On a first view yaPaso is false and the query runs; afterwards a rebuilt view reuses
            // listComenta.
            if (yaPaso) {
                armaLista();
            } else
                new verComentarios().execute();
        } else {
            barraDeslisable.setVisibility(View.INVISIBLE);
            comentariosDeslisables.setVisibility(View.INVISIBLE);
        }
        return vChat;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag ends the polling loop when it next wakes, up to ten seconds later.
        Inicio.enchat = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Inicio.enchat = true;
        // A terminated Thread cannot restart, so a new one wraps the same Runnable. If the old
        // thread is still sleeping when the flag is set again, its state is TIMED_WAITING; it is
        // left alone and keeps looping.
        if (marcador.getState() == Thread.State.TERMINATED) {
            marcador = new Thread(sondeo);
            marcador.start();
        }
    }

    /**
     * Thread que detecta constantemente si hay mensajes nuevos, si los hay dispara el proceso para actualizar el chat.
     */
    private final Runnable sondeo = new Runnable() {
        @Override
        public void run() {
            try {
                // Every ten seconds, while Inicio.enchat holds, checks Inicio.newMessage and
                // reloads the chat if it is set; verchat clears the flag, so each new message
                // causes one reload.
                while (Inicio.enchat) {
                    Thread.sleep(10000);
                    // Si el usuario dejó el chat durante la espera ya no hay actividad
                    Activity actividad = getActivity();
                    if (Inicio.newMessage && actividad != null) {
                        Log.d(TAG, "verificando mensajes nnuevos");
                        // Both the query and the view updates run inside runOnUiThread, so the
                        // spinner and adapter are only touched on the main thread.
                        actividad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(true);
                                try {
                                    // Copia de la consulta: el adaptador conserva la lista anterior si falla
                                    listaChat = new ArrayList<>(CONSULTAS_SQL.obtenChat(ConexionSQL.conectar(), pCorreo));
                                    verchat();
                                } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                                    e.printStackTrace();
                                    // On failure listaChat and the adapter keep their previous
                                    // content; only the spinner is cleared.
                                    if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                                }
                            }
                        });
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop, the thread terminates and onResume later builds a
                // new one.
                e.printStackTrace();
            }
        }
    };
    /**
     * Declared after sondeo so this initializer sees a non-null Runnable; placed above it, the
     * Thread would receive null and its run would do nothing.
     */
    Thread marcador = new Thread(sondeo);

    /**
     * SubClase que carga la lista de mensajes
     */
    @SuppressLint("StaticFieldLeak")
    public class cargaChats extends AsyncTask<String, Void, Integer> {
        /**
         * Loads the whole conversation in the background and returns its size, or -1 when the
         * query throws.
         */
        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Copia de la consulta: la lista del adaptador no cambia fuera del hilo principal
                listaChat = new ArrayList<>(CONSULTAS_SQL.obtenChat(ConexionSQL.conectar(), pCorreo));
                return listaChat.size();
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer size) {
            // Only a non-empty result replaces the adapter; 0 messages or -1 leave the current
            // list on screen and just stop the spinner.
            if (size > 0) {
                verchat();
            } else {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Carga la lista de mensajes en el RecyclerView
     */
    private void verchat() {
        Log.d(TAG, "armando lista de mensajes: " + listaChat.size());

        // A new adapter is built on every call around the current listaChat, so callers assign or
        // append to listaChat first.
        adaptador = new AdapterChat(listaChat);

        recyclerChat.setAdapter(adaptador);

        // Hago que el scroll se vaya hacia abajo
        scrollChat.post(new Runnable() {
            public void run() {
                scrollChat.fullScroll(NestedScrollView.FOCUS_DOWN);
            }
        });

        // Resetting the flag keeps the polling thread from reloading until it is set again.
        Inicio.newMessage = false;
        if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
    }

    /**
     * Valida el contenido de la caja de texto y lanza el envío del mensaje
     */
    private void enviaChat() {
        // Captured here because envio's onPostExecute uses this text for the local copy of the
        // message.
        contCaja = contAenviar.getText().toString();
        // length counts every character, so text made only of spaces is sent, while an empty box
        // shows the strNoHayConten toast.
        if (contAenviar.getText() != null && contAenviar.length() >= 1) {
            swipeRefresh.setRefreshing(true);
            // These fields stay in CHAT until envio.doInBackground reads them.
            CHAT.setId_chat(idChater);
            CHAT.setUser_envia(Inicio.correo);
            CHAT.setUser_recibe(pCorreo);
            CHAT.setContenido(contCaja);
            CHAT.setToken(tokenChater);
            new envio().execute();
        } else {
            toast = Toast.makeText(getContext(), getResources().getString(R.string.strNoHayConten), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    /**
     * SubClase que es ejecutada por el botón "enviar" del chat
     */
    @SuppressLint("StaticFieldLeak")
    public class envio extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Saves first and pushes second: eviaMensaje runs only when guardaMensaje returned
                // a non-zero id, and that id goes out with the message.
                retorno = CONSULTAS_SQL.guardaMensaje(ConexionSQL.conectar(), CHAT, miNombre);
                if (retorno != 0) {
                    // Se envía el mensaje junto con el id_mensaje devuelto al guardarlo
                    CONSULTAS_SQL.eviaMensaje(context, miNombre, CHAT, retorno);
                }
                return retorno;
            } catch (JSONException | IllegalAccessException | java.lang.InstantiationException | ClassNotFoundException | SQLException e) {
                e.printStackTrace();
                // Any caught exception, including one from the push after a successful save, is
                // reported as -1.
                return -1;
            }
        }

        /**
         *
         * @param retorno  Id del mensaje guardado, 0 si no se guardó o -1 si hubo un error
         */
        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(Integer retorno) {
            // Si el usuario ya dejó el chat no hay dónde mostrar el resultado
            if (!isAdded()) return;
            // Both 0 (not saved) and -1 (exception) count as failure; the text stays in the box so
            // the user can send it again.
            if (retorno <= 0) {
                toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                swipeRefresh.setRefreshing(false);
            } else {
                // The local copy takes date and time from the device clock when the save
                // completes, formatted yyyy-MM-dd and HH:mm:ss.
                date = new Date();
                fecha = new java.text.SimpleDateFormat("yyyy-MM-dd");
                fechaString = fecha.format(date);
                hora = new java.text.SimpleDateFormat("HH:mm:ss");
                horaString = hora.format(date);
                // Se Crea un objeto chat con los datos propios del modelo más el id_mensaje devuelto el retorno
                listaChat.add(new ModelChat(retorno, Inicio.correo, pCorreo, contCaja, fechaString, horaString, 0, "0"));
                // The message was appended to listaChat just above, so this shows it without
                // another query; verchat rebuilds the adapter from the longer list.
                verchat();
                // The box and contCaja are cleared only after a successful save.
                contAenviar.setText(null);
                contCaja = null;
            }
        }
    }

    /**
     * Oculta la opción de calificar
     */
    private void outRating() {
        // Hides the panel: star visible, overlay hidden, and both sliding layouts animated by
        // barra_out and comentarios_out.
        estrella.setVisibility(View.VISIBLE);
        opacador.setVisibility(View.INVISIBLE);
        animBarra = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.barra_out);
        animBarra.setTarget(barraDeslisable);
        animBarra.start();
        animaComenta = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.comentarios_out);
        animaComenta.setTarget(comentariosDeslisables);
        animaComenta.start();
    }

    /**
     * Muestra la opción de calificar
     */
    private void inRating() {
        // Opposite of outRating: star hidden, overlay shown so a tap on it closes the panel, and
        // both layouts animated in.
        estrella.setVisibility(View.INVISIBLE);
        opacador.setVisibility(View.VISIBLE);
        animBarra = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.barra_in);
        animBarra.setTarget(barraDeslisable);
        animBarra.start();
        animaComenta = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.comentarios_in);
        animaComenta.setTarget(comentariosDeslisables);
        animaComenta.start();
    }

    /**
     * SubClase que obtiene los comentarios del proveedor
     */
    @SuppressLint("StaticFieldLeak")
    public class verComentarios extends AsyncTask<String, Void, Integer> {
        /**
         * Fetches the comments for idChater in the background; the return value is always null and
         * unused.
         */
        @Override
        protected Integer doInBackground(String... params) {
            try {
                Log.d(TAG, "idChater: " + idChater);
                // Emptied first, so if the query throws, onPostExecute finds an empty list and
                // adds the placeholder.
                listComenta.clear();
                listComenta = CONSULTAS_SQL.getListComenta(ConexionSQL.conectar(), idChater);
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Si el usuario ya dejó el chat no hay dónde mostrar los comentarios
            if (!isAdded()) return;
            // One entry carrying strNoComentarios keeps the list non-empty, which the division in
            // armaLista relies on.
            if (listComenta.isEmpty())
                listComenta.add(new ModelComenta(0, 0, 0, getResources().getString(R.string.strNoComentarios), null, 0));
            yaPaso = true;
            armaLista();
        }
    }

    /**
     * Arma los comentarios para mostrar al usuario
     * Muestra un promedio de la calificaciones
     */
    private void armaLista() {
        // Dibujar promedio de calificacion
        int i, puntos;
        int contPuntos = 0;
        for (i = 0; i < listComenta.size(); i++) contPuntos = contPuntos + listComenta.get(i).getPuntos();
        // Integer average of getPuntos over all entries, so points 5, 4 and 4 give 13 / 3 = 4.
        // armaLista is only reached after verComentarios has ensured at least one entry, so the
        // size is never zero here.
        puntos = contPuntos / listComenta.size();
        Log.d(TAG, "listComenta.size(): " + listComenta.size());
        Log.d(TAG, "puntos: " + puntos);
        // Stars are found by the tags "1" to "5" inside the rating layout; with an average of 4,
        // tags 1 to 4 are checked here.
        for (i = 1; i <= puntos; i++) {
            star = rating.findViewWithTag(String.valueOf(i));
            star.setEnabled(false);
            star.setChecked(true);
            star.setClickable(false);
        }
        // The remaining stars up to tag "5" are unchecked; all five end disabled and not
        // clickable, so the rating is display only.
        for (i = puntos + 1; i <= 5; i++) {
            star = rating.findViewWithTag(String.valueOf(i));
            star.setEnabled(false);
            star.setChecked(false);
            star.setClickable(false);
        }
        // Unlike the comments fragments, no click listener is set, so rows here open nothing.
        adapterComentarios = new AdapterComentarios(listComenta);
        recyclerComentarios.setAdapter(adapterComentarios);
    }

}
