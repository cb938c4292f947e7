/*
 * Shows one booking from the shared Inicio.listaContratos list, chosen by the index passed in the
 * arguments, and lets the artist act on it according to its numeric state. cambiaEstados is the
 * hub: it sets the state text, rebuilds the action-button row in conBotones and writes the state
 * back into the shared list, and every successful action task calls it with the new state. Each
 * action AsyncTask runs its database query, and usually a push notification to the client, in
 * doInBackground; onPostExecute then shows a Mensaje screen, with -1 meaning an exception was
 * caught. Request codes link launched screens back to onActivityResult: 9 carries the cancel
 * reason, 10 the rating and 22 leaves the screen after finishing. The client's comments and their
 * average rating load once and sit in a sliding panel.
 */
package com.pelvelio.tuserenataco;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FAgendado extends Fragment {
    /**
     * One query helper shared by every task below; all database and notification calls in this
     * fragment go through it, each with a fresh ConexionSQL.conectar() connection.
     */
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();

    protected TextView estadoAG, monbreAG, direccionAG, telefonoAG, motivoAG, fechaAG, horaAG, masTiempo;

    protected LinearLayout contieneMapa, rating, barraDeslisable, comentariosDeslisables;

    /**
     * yaPaso is set once the comments have loaded, so a recreated view reuses listComenta instead
     * of querying again. isposit comes from the "tiene" argument and decides whether the map area
     * stays visible. pendiente is recomputed by several click handlers and shared between them.
     * overtime is set by cambiaEstados and picks the cancel path in onActivityResult. swhich holds
     * which way the comments panel will move on the next tap.
     */
    private boolean yaPaso, isposit, pendiente, overtime, swhich;

    protected CheckBox estrella, star;

    private ViewGroup conBotones;

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerComentarios;

    protected Button btnchatAG, btnInfoLlega;

    private Bundle extra, pasaInfo;

    protected Intent progresoCarga, mensaje, intent, porque;

    /**
     * Position of the shown booking in Inicio.listaContratos; every lookup in this fragment goes
     * through it, and actualiza rewrites it when the list is reloaded.
     */
    private int indexlis;

    /**
     * puntos is the rating returned by CalificaUser and passed to terminar; idPendiente is the id
     * of the last contract found in state 6, 8 or 9 by the chat button's loop.
     */
    protected int puntos, idPendiente;

    /**
     * tokenCliente is the client's push token fetched by each notifying task; comenta is the
     * comment text returned by CalificaUser for terminar.
     */
    protected String tokenCliente, comenta;

    protected View vAgendado;

    protected Comunicador lComunica;

    /**
     * Extra keys read by the Mensaje screen for its title and content; every result message below
     * uses these two keys.
     */
    private final String TITLE = "titulom";

    private final String CONTEN = "contenidom";

    /**
     * Notification payload reused by every task in this fragment; keys are overwritten, never
     * cleared, so a key set by one task (such as "ideven" from aceptar) stays in the map for later
     * ones.
     */
    private Map<String, String> notify = new HashMap<>();

    protected LinearLayout opacador;

    protected AnimatorSet animBarra, animaComenta;

    protected AdapterComentarios adapterComentarios;

    /**
     * Comments for the client of this booking; verComentarios replaces it, and armaLista needs it
     * non-empty because it divides by its size.
     */
    private ArrayList<ModelComenta> listComenta = new ArrayList<>();

    private Toast toast;

    public FAgendado() {
        // Required empty public constructor
    }

    /**
     * Reads the booking index (default 0) and the "tiene" flag before the view exists, and mirrors
     * the index into Inicio.indexListaAgenda so other screens know which booking is open. With no
     * arguments indexlis stays 0 and isposit false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            indexlis = getArguments().getInt("index", 0);
            isposit = getArguments().getBoolean("tiene");
            Log.d("agendado===", "recivop parametro: " + indexlis);
            Inicio.indexListaAgenda = indexlis;
        }
    }

    /**
     * Binds the views, fills the booking details from listaContratos[indexlis], starts the client
     * lookup and the comments load, and sets the initial state and buttons through cambiaEstados.
     * indexlis must be a valid position in the shared list before this runs, since the first get()
     * would throw otherwise.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vAgendado = inflater.inflate(R.layout.fragment_agendado, container, false);

        // The monbreAG id and the getMonbre getter hold the name shown at the top; the same getter
        // feeds the truncated client name in getToken.
        monbreAG = vAgendado.findViewById(R.id.monbreAG);
        direccionAG = vAgendado.findViewById(R.id.direccionAG);
        telefonoAG = vAgendado.findViewById(R.id.telefonoAG);
        motivoAG = vAgendado.findViewById(R.id.motivoAG);
        fechaAG = vAgendado.findViewById(R.id.fechaAG);
        horaAG = vAgendado.findViewById(R.id.horaAG);
        estadoAG = vAgendado.findViewById(R.id.estadoAG);
        masTiempo = vAgendado.findViewById(R.id.masTiempo);
        contieneMapa = vAgendado.findViewById(R.id.contieneMapa);
        conBotones = vAgendado.findViewById(R.id.conBotones);
        btnchatAG = vAgendado.findViewById(R.id.btnchatAG);
        btnInfoLlega = vAgendado.findViewById(R.id.btnInfoLlega);
        swipeRefresh = vAgendado.findViewById(R.id.swipeAgendado);
        estrella = vAgendado.findViewById(R.id.estrella);
        opacador = vAgendado.findViewById(R.id.opacador);
        // The dimming overlay starts hidden; inRating shows it behind the open comments panel and
        // a tap on it closes the panel again.
        opacador.setVisibility(View.INVISIBLE);

        // The star is only an indicator shown while the panel is closed, so it takes no taps.
        estrella.setClickable(false);
        recyclerComentarios = vAgendado.findViewById(R.id.recyclerComentariosAgendado);
        recyclerComentarios.setLayoutManager(new LinearLayoutManager(getContext()));
        rating = vAgendado.findViewById(R.id.ratingChat);
        barraDeslisable = vAgendado.findViewById(R.id.barraDeslisableA);
        comentariosDeslisables = vAgendado.findViewById(R.id.comentariosDeslisablesA);

        monbreAG.setText(Inicio.listaContratos.get(indexlis).getMonbre());
        direccionAG.setText(Inicio.listaContratos.get(indexlis).getDireccion());
        telefonoAG.setText(Inicio.listaContratos.get(indexlis).getTelefono());
        motivoAG.setText(Inicio.listaContratos.get(indexlis).getMotivo());
        fechaAG.setText(Inicio.listaContratos.get(indexlis).getFecha());
        horaAG.setText(Inicio.listaContratos.get(indexlis).getHora());
        Log.d("agendado===", "id contrato: " + Inicio.listaContratos.get(indexlis).getId_contrato());

        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde, R.color.swipeRojo);
        // Pulling down reloads the whole contract list from the server and reapplies the current
        // state of this booking through actualiza.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new actualiza().execute();
            }
        });

        // The spinner is shown by hand here so the first client lookup looks like a refresh;
        // updatechater.onPostExecute turns it off.
        swipeRefresh.setRefreshing(true);
        // Loads the client as the chat partner into Inicio.listaChaters; the chat button reads
        // element 0 of that list.
        new updatechater().execute();

        // Applies the stored state; the value written back at the end of cambiaEstados is the same
        // one read here.
        cambiaEstados(Inicio.listaContratos.get(indexlis).getEstado());

        if (!isposit) {
            // INVISIBLE keeps the space the map area takes in the layout, unlike GONE.
            contieneMapa.setVisibility(View.INVISIBLE);
        }

        // Opens the chat unless another booking is busy. The loop sets pendiente for every
        // contract in state 6, 8 or 9 and clears it when the last such id found equals this
        // booking's id. Example: list [A state 6, B shown state 2] leaves pendiente true after A
        // and nothing resets it at B, so the toast shows; if B itself is state 8 it becomes
        // idPendiente and pendiente ends false. idPendiente is a field and is not reset before the
        // loop.
        btnchatAG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendiente = false;
                for (ModelContratos contrato : Inicio.listaContratos) {
                    if (contrato.getEstado() == 6 || contrato.getEstado() == 8 || contrato.getEstado() == 9) {
                        pendiente = true;
                        idPendiente = contrato.getId_contrato();
                    }
                    if (idPendiente == Inicio.listaContratos.get(indexlis).getId_contrato())
                        pendiente = false;
                }

                if (pendiente) {
                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strNoPuedesinfo), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else if (Inicio.listaChaters.isEmpty()) {
                    // Sin el cliente (consulta aún en curso o fallida) no hay con quién abrir el chat
                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    Fragment fragChat = new FChat();
                    extra = new Bundle();
                    // The chat screen receives the partner's mail, id and token plus this artist's
                    // name; the mail also serves as the tag passed to the host's cambiaFragment.
                    extra.putString("correo", Inicio.listaChaters.get(0).getCorreo());
                    extra.putString("idChater", Inicio.listaChaters.get(0).getId_artista() + "");
                    extra.putString("tokenChater", Inicio.listaChaters.get(0).getToken());
                    extra.putString("miNombre", Inicio.nombre_artista);
                    fragChat.setArguments(extra);
                    ((Inicio) getActivity()).cambiaFragment(fragChat, Inicio.listaChaters.get(0).getCorreo());
                }
            }
        });

        btnInfoLlega.setOnClickListener(infoLlegada);

        rating.setClickable(false);

        // barraDeslisable, comentariosDeslisables and opacador share one toggle: each tap flips
        // swhich and runs inRating or outRating, so any of the three views moves the same panel.
        barraDeslisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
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
            public void onClick(View view) {
                if (swhich) {
                    inRating();
                    swhich = false;
                } else {
                    outRating();
                    swhich = true;
                }
            }
        });
        // Starts with the panel in its closed position and swhich false, so the first tap runs the
        // outRating branch and sets swhich, and the following tap opens the panel.
        outRating();

        // Comments are fetched only the first time; when the view is rebuilt later listComenta
        // already holds them and is drawn directly.
        if (!yaPaso)
            new verComentarios().execute();
        else armaLista();

        return vAgendado;
    }

    /**
     * Handles the screens started for a result. 22 comes from the message shown after terminar
     * succeeds and leaves this screen. 9 comes from PorqueCancela with the cancel reason. 10 comes
     * from CalificaUser with the comment and rating. Codes 0, 1 and 2 used for the progress and
     * message screens have no branch and are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22) {
            getActivity().onBackPressed();
        }
        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                // The reason text and its numeric choice are stored on Inicio so cancela, which
                // runs later on another thread, can read Inicio.respCancel.
                Inicio.respCancel = data.getExtras().getString("respuesta");
                Inicio.resint = data.getExtras().getInt("resint");

                // Within the last hour before the booking, or past it, the cancel is not sent from
                // here: the reason goes into Inicio.mapNotify, which getToken filled when the
                // cancel button was tapped, and code 102 hands it to the host. The keys added here
                // ("extra", "extra2", "extra3") differ from those getToken writes, so neither
                // overwrites the other.
                if (overtime) {
                    Inicio.mapNotify.put("extra2", Inicio.respCancel);
                    Inicio.mapNotify.put("extra3", Inicio.resint + "");

                    // A resint of 1 uses strAlCierre as the text instead of the typed reason; any
                    // other value puts Inicio.respCancel into the formatted body.
                    if (Inicio.resint == 1) {
                        Inicio.mapNotify.put("extra", String.format(getResources().getString(R.string.strintentoCanceladaBody1), Inicio.nombre_artista, getString(R.string.strAlCierre), 1));
                    } else {
                        Inicio.mapNotify.put("extra", String.format(getResources().getString(R.string.strintentoCanceladaBody1), Inicio.nombre_artista, Inicio.respCancel, 1));
                    }
                    lComunica.onFragComunication(102);
                } else {
                    new cancela().execute();
                }
            } else {
                // Leaving the reason screen without RESULT_OK cancels nothing and just tells the
                // user a reason is needed.
                toast = Toast.makeText(getContext(), getResources().getString(R.string.strNoMotivo), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
        } else {
            if (requestCode == 10) {
                if (resultCode == Activity.RESULT_OK) {
                    // The comment and rating are stored in fields before terminar starts, because
                    // terminar reads them from there in doInBackground.
                    comenta = data.getExtras().getString("comenta");
                    puntos = data.getExtras().getInt("puntos");
                    new terminar().execute();
                }
            }
        }
    }

    /**
     * Reports arrival unless any contract in the list, this one included, is in state 6, 8 or 9;
     * unlike the chat button there is no exception for the shown booking. The button itself is
     * only enabled by cambiaEstados in state 2.
     */
    private View.OnClickListener infoLlegada = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pendiente = false;
            for (ModelContratos contrato : Inicio.listaContratos) {
                if (contrato.getEstado() == 6 || contrato.getEstado() == 8 || contrato.getEstado() == 9) {
                    pendiente = true;
                }
            }

            if (pendiente) {
                toast = Toast.makeText(getContext(), getResources().getString(R.string.strNoPuedesinfo), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                new informaLlegada().execute();
            }
        }
    };

    /**
     * Closes the comments panel: the star shows again, the overlay hides, and the barra_out and
     * comentarios_out animators move the bar and the list. Loading new AnimatorSets each time
     * keeps every tap independent of the previous animation objects.
     */
    private void outRating() {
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
     * Opens the comments panel, the mirror of outRating: star hidden, overlay shown to catch the
     * closing tap, and the _in animators applied to the same two views.
     */
    private void inRating() {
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
     * Draws the average rating and the comment list. The average is integer division of the summed
     * points by the number of comments, so points 5, 4 and 4 give 13 / 3 = 4: stars tagged "1" to
     * "4" are checked and "5" unchecked. The rating layout must hold CheckBoxes tagged "1" to "5",
     * and an average above 5 leaves the second loop empty.
     */
    private void armaLista() {
        int promedio = 0;
        for (int k = 0; k < listComenta.size(); k++) {
            promedio += listComenta.get(k).getPuntos();
        }
        promedio = (promedio / listComenta.size());

        // Stars are disabled and made unclickable as well as checked because the rating here is
        // display only.
        for (int j = 1; j <= promedio; j++) {
            star = rating.findViewWithTag(String.valueOf(j));
            star.setEnabled(false);
            star.setChecked(true);
            star.setClickable(false);
        }

        for (int j = promedio + 1; j <= 5; j++) {
            star = rating.findViewWithTag(String.valueOf(j));
            star.setEnabled(false);
            star.setChecked(false);
            star.setClickable(false);
        }

        adapterComentarios = new AdapterComentarios(listComenta);
        recyclerComentarios.setAdapter(adapterComentarios);
    }

    /**
     * Sets the state text and action buttons for the given state, then stores it in the shared
     * list. The overtime test reads the state already stored, not the argument, so when aceptar
     * moves a booking from 1 to 2 overtime stays false until the next call. Example: a booking in
     * state 2 whose unixtime is 30 minutes ahead gives unixtime - 3600000 = 30 minutes ago, which
     * is at or before now, so overtime is true.
     */
    private void cambiaEstados(int estado) {

        if ((Inicio.listaContratos.get(indexlis).getUnixtime() - 3600000) <= System.currentTimeMillis()
                && Inicio.listaContratos.get(indexlis).getEstado() == 2) {

            // With no extension the overtime text asks for more time; otherwise it shows prorroga
            // times 20 formatted into strSeAgregaMas, so a prorroga of 2 shows 40. The appended
            // blank lines add space below the text.
            if (Inicio.listaContratos.get(indexlis).getProrroga() == 0) {
                masTiempo.setText(getResources().getString(R.string.strPedirTiempo));
            } else {
                masTiempo.setText(Html.fromHtml(String.format(getString(R.string.strSeAgregaMas), Inicio.listaContratos.get(indexlis).getProrroga() * 20)));
                masTiempo.append("\n\n\n");
            }
            overtime = true;
        } else {
            // Outside that window the text is cleared when there is no extension, and the
            // extension amount is shown the same way when there is one.
            if (Inicio.listaContratos.get(indexlis).getProrroga() == 0) {
                masTiempo.setText(null);
            } else {
                masTiempo.setText(Html.fromHtml(String.format(getString(R.string.strSeAgregaMas), Inicio.listaContratos.get(indexlis).getProrroga() * 20)));
                masTiempo.append("\n\n\n");
            }
            overtime = false;
        }

        // Every call starts from the arrival button disabled and no action row, so only the branch
        // for the new state adds buttons; without the removeAllViews a second call would stack a
        // second row.
        btnInfoLlega.setEnabled(false);
        btnInfoLlega.setBackground(getResources().getDrawable(R.drawable.borde_boton_des));
        conBotones.removeAllViews();
        // States 1, 2, 6 and 10 get action rows; the other listed states only set the text, and a
        // value with no case leaves estadoAG as it was while still being written back below.
        switch (estado) {
            case 0:
                estadoAG.setText(getResources().getString(R.string.strTerminado));
                break;
            case 1:
                estadoAG.setText(getResources().getString(R.string.strEsperando));
                addAcepta();
                break;
            case 2:
                estadoAG.setText(getResources().getString(R.string.strPendiente));
                // Arrival can only be reported in state 2, the one state that re-enables this
                // button.
                btnInfoLlega.setEnabled(true);
                btnInfoLlega.setBackground(getResources().getDrawable(R.drawable.borde_boton_activ));
                addTermina(2);
                break;
            case 3:
                estadoAG.setText(getResources().getString(R.string.strRechazado));
                break;
            case 4:
                estadoAG.setText(getResources().getString(R.string.strCancelaCliente));
                break;
            case 5:
                estadoAG.setText(getResources().getString(R.string.strCancelaArtista));
                break;
            case 6:
                estadoAG.setText(getResources().getString(R.string.strEsperaTerminar));
                addTermina(6);
                break;
            case 7:
                estadoAG.setText(getResources().getString(R.string.strIncumplido));
                break;
            case 8:
                estadoAG.setText(getResources().getString(R.string.strInformoLlegada));
                break;
            case 9:
                estadoAG.setText(getResources().getString(R.string.strRunEvento));
                break;
            case 10:
                estadoAG.setText(getResources().getString(R.string.strAcepExten));
                addExtension();
                break;
        }
        // Writing the state back keeps Inicio.listaContratos in step with what the server was
        // told, which the pending checks in the click handlers depend on.
        Inicio.listaContratos.get(indexlis).setEstado(estado);
    }

    /**
     * Adds the finish and cancel buttons, both disabled at first. Cancel is enabled only in state
     * 2 when the shared preference enCancelacion is 0; finish is enabled only in state 6. The
     * pending loop here counts state 10 as well, but it writes the shared pendiente field, which
     * any later click handler loop overwrites before the cancel tap reads it.
     */
    public void addTermina(int estado) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.button_termina, null, false);
        final Button btnTermina = layout.findViewById(R.id.btnTermina);
        Button btnCancelar = layout.findViewById(R.id.btnCancelar);

        btnTermina.setEnabled(false);
        btnTermina.setBackground(getResources().getDrawable(R.drawable.borde_boton_des));
        btnCancelar.setEnabled(false);
        btnCancelar.setBackground(getResources().getDrawable(R.drawable.borde_boton_des));

        pendiente = false;
        for (ModelContratos contrato : Inicio.listaContratos) {
            if (contrato.getEstado() == 6 || contrato.getEstado() == 8 || contrato.getEstado() == 9 || contrato.getEstado() == 10) {
                pendiente = true;
            }
        }

        // Opens CalificaUser with request code 10 and disables itself so a second tap cannot start
        // another rating screen; nothing here re-enables it, only a later cambiaEstados that
        // rebuilds the row.
        btnTermina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClass(getContext(), CalificaUser.class);
                pasaInfo = new Bundle();
                pasaInfo.putString("nombre", Inicio.listaContratos.get(indexlis).getNombre_registrado());
                intent.putExtras(pasaInfo);
                startActivityForResult(intent, 10);
                btnTermina.setEnabled(false);
            }
        });

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Read once when the row is built, so a change to the preference takes effect only on the
        // next cambiaEstados.
        final int enCancelacion = preferences.getInt("enCancelacion", 0);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pendiente) {
                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strNoPuedesinfo), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    // In the overtime window the client's token and notification fields are
                    // fetched in the background while the confirm dialog is open, so
                    // Inicio.mapNotify is filled by the time onActivityResult adds the reason and
                    // signals the host.
                    if (overtime) {
                        new getToken().execute();
                    }
                    alertaDialogo(getString(R.string.strCancelarEvento), 1);
                }
            }
        });
        if (enCancelacion == 0) {
            if (estado == 2) {
                btnCancelar.setEnabled(true);
                btnCancelar.setBackground(getResources().getDrawable(R.drawable.borde_boton_activ));
            }
        }

        if (estado == 6) {
            btnTermina.setEnabled(true);
            btnTermina.setBackground(getResources().getDrawable(R.drawable.borde_boton_activ));
        }

        conBotones.addView(layout);
    }

    /**
     * Adds the accept and reject buttons for a waiting booking. Both handlers recompute pendiente
     * over states 6, 8 and 9 at tap time, so the state-10 check done here while building the row
     * does not decide either tap.
     */
    public void addAcepta() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.button_aceptar, null, false);
        Button btnAcepta = layout.findViewById(R.id.btnAcepta);
        Button btnRechazar = layout.findViewById(R.id.btnRechazar);

        pendiente = false;
        for (ModelContratos contrato : Inicio.listaContratos) {
            if (contrato.getEstado() == 6 || contrato.getEstado() == 8 || contrato.getEstado() == 9 || contrato.getEstado() == 10) {
                pendiente = true;
            }
        }

        btnAcepta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendiente = false;
                for (ModelContratos contrato : Inicio.listaContratos) {
                    if (contrato.getEstado() == 6 || contrato.getEstado() == 8 || contrato.getEstado() == 9) {
                        pendiente = true;
                    }
                }

                // Accepting is refused with strNoPuedes while another booking is busy; otherwise
                // aceptar runs at once without a confirm dialog.
                if (pendiente) {
                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strNoPuedes), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    new aceptar().execute();
                }
            }
        });

        btnRechazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendiente = false;
                for (ModelContratos contrato : Inicio.listaContratos) {
                    if (contrato.getEstado() == 6 || contrato.getEstado() == 8 || contrato.getEstado() == 9) {
                        pendiente = true;
                    }
                }

                if (pendiente) {
                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strNoPuedesinfo), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    // Rejecting asks for confirmation first; task 2 of llamaTarea runs rechaza.
                    alertaDialogo(getString(R.string.strRechazarEvento), 2);
                }
            }
        });

        conBotones.addView(layout);
    }

    /**
     * Adds the accept and reject buttons for an extension request; neither checks other bookings
     * and both start their task directly.
     */
    public void addExtension() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.button_extension, null, false);
        Button btnAceptaExtension = layout.findViewById(R.id.btnAceptaExtension);
        Button btnRechaExtension = layout.findViewById(R.id.btnRechaExtension);

        btnAceptaExtension.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new aceptaExtension().execute();
            }
        });

        btnRechaExtension.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new rechazaExtension().execute();
            }
        });

        conBotones.addView(layout);
    }

    /**
     * The host activity must implement Comunicador or the fragment refuses to attach; lComunica is
     * then used by onActivityResult to hand the overtime cancel to the host with code 102.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Comunicador) {
            lComunica = (Comunicador) context;
        } else {
            throw new RuntimeException(context.toString() +
                    " debes implementar el comunicador");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so onFragComunication can only be called while the fragment is
        // attached.
        lComunica = null;
    }

    /**
     * Callback to the host activity; the only code sent from this fragment is 102.
     */
    public interface Comunicador {
        void onFragComunication(int codigo);
    }

    /**
     * Shows a confirm dialog whose title is the given HTML text and runs llamaTarea(tarea) on
     * Continue; the cancel button only closes it. The activity theme is switched before the
     * Builder is created so the dialog takes the ventanaEmergente style, and set back to AppTheme
     * once it is shown.
     */
    public void alertaDialogo(String texto, final int tarea) {
        getActivity().setTheme(R.style.ventanaEmergente);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setPositiveButton(R.string.strContinuar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                llamaTarea(tarea);
            }
        });
        builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setMessage(null).setTitle(Html.fromHtml(texto));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog dialog = builder.create();
        dialog.show();
        getActivity().setTheme(R.style.AppTheme);
    }

    /**
     * Task 1 asks for the cancel reason in PorqueCancela with request code 9, which continues in
     * onActivityResult; task 2 runs the reject task directly. Other values do nothing.
     */
    public void llamaTarea(int tarea) {
        switch (tarea) {
            case 1:
                porque = new Intent().setClass(getContext(), PorqueCancela.class);
                startActivityForResult(porque, 9);
                break;
            case 2:
                new rechaza().execute();
                break;
        }
    }

    /**
     * Replaces Inicio.listaChaters with the chat partner found for this booking's client. The list
     * is cleared first, so while the query runs, or after it fails, the chat button sees it empty
     * and shows the connection error.
     */
    @SuppressLint("StaticFieldLeak")
    public class updatechater extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            try {
                Inicio.listaChaters.clear();
                Inicio.listaChaters = CONSULTAS_SQL.buscaChaterPorId(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_cliente());

                // The returned count is of contracts, not chaters, and onPostExecute ignores it;
                // only the spinner is affected.
                return Inicio.listaContratos.size();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // Stops the spinner turned on in onCreateView.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Pull-to-refresh reload of the contract list for Inicio.identificador, then a reapply of this
     * booking's current state.
     */
    @SuppressLint("StaticFieldLeak")
    public class actualiza extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // La lista nueva puede traer el contrato abierto en otro lugar (abierto desde un aviso, o
                // con un contrato nuevo antes): se busca de nuevo por su id
                int idContrato = Inicio.listaContratos.get(indexlis).getId_contrato();
                // The result is copied into a new ArrayList and assigned to the shared field, so
                // the list object other code held before is replaced rather than changed.
                Inicio.listaContratos = new ArrayList<>(CONSULTAS_SQL.verLisaContratos(ConexionSQL.conectar(), Inicio.identificador));
                for (int i = 0; i < Inicio.listaContratos.size(); i++) {
                    // Both indexlis and Inicio.indexListaAgenda are updated together so this
                    // fragment and the rest of the app point at the same booking in the new list.
                    if (Inicio.listaContratos.get(i).getId_contrato() == idContrato) Inicio.indexListaAgenda = indexlis = i;
                }

                return Inicio.listaContratos.size();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // Si el usuario ya dejó la pantalla no hay dónde mostrar el resultado
            if (!isAdded()) return;
            if (resultado == -1) {
                toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                // Rebuilds the state text and buttons from the freshly loaded state instead of the
                // locally stored one.
                cambiaEstados(Inicio.listaContratos.get(indexlis).getEstado());
            }

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Loads the comments written about this booking's client, then draws them through armaLista.
     */
    @SuppressLint("StaticFieldLeak")
    public class verComentarios extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                listComenta.clear();
                // On any caught exception listComenta stays the empty list cleared just above, so
                // onPostExecute falls back to the placeholder.
                listComenta = CONSULTAS_SQL.getListComenta(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_cliente());
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            // Always returns null; onPostExecute looks only at listComenta.
            return null;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // Si el usuario ya dejó la pantalla no hay dónde mostrar el resultado
            if (!isAdded()) return;
            if (listComenta.isEmpty()) {
                // A single placeholder comment with the strNoComentarios text keeps the list
                // non-empty, which armaLista needs for its division by the list size.
                listComenta.add(new ModelComenta(0, 0, 0, getResources().getString(R.string.strNoComentarios), null, 0));
            }

            // Set before drawing so a later onCreateView reuses this list.
            yaPaso = true;
            armaLista();
        }
    }

    /**
     * Reports that the artist has arrived: shows ProgresoCarga, sends the client a notification
     * built from this booking, then records the arrival for the contract id. Success moves the
     * booking to state 8.
     */
    @SuppressLint("StaticFieldLeak")
    private class informaLlegada extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strConfirmandoLlegada));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);
            try {
                // The client's push token is fetched first because notifica sends to the "token"
                // entry of the payload.
                tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_cliente());

                notify.put("name_artist", Inicio.nombre_artista);
                notify.put("title", Inicio.listaContratos.get(indexlis).getNombre_artista() + " " + getResources().getString(R.string.strRerortaLlegada));
                notify.put("body", String.format(getResources().getString(R.string.strRerortaLlegadaCont), Inicio.listaContratos.get(indexlis).getNombre_artista()));
                // idmio carries the client's id and idchater this artist's id; every notifying
                // task in this fragment fills them the same way.
                notify.put("idmio", "" + Inicio.listaContratos.get(indexlis).getId_cliente());
                notify.put("idchater", "" + Inicio.identificador);
                notify.put("titulo", Inicio.listaContratos.get(indexlis).getNombre_artista() + " " + getResources().getString(R.string.strRerortaLlegada));
                notify.put("extra", Inicio.listaContratos.get(indexlis).getNombre_artista() + " " + getResources().getString(R.string.strRerortaLlegada));
                notify.put("cuerpo", String.format(getResources().getString(R.string.strRerortaLlegadaCont), Inicio.listaContratos.get(indexlis).getNombre_artista()));
                notify.put("extra1", "");
                notify.put("token", tokenCliente);
                CONSULTAS_SQL.notifica(getContext(), ConexionSQL.conectar(), notify);

                // Its return value becomes the task result, so any value other than -1 counts as
                // success in onPostExecute.
                return CONSULTAS_SQL.informaLlegada(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_contrato());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();

            } catch (SQLException e) {
                e.printStackTrace();

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {

            // Si el usuario ya dejó la pantalla (fragmento separado) no hay dónde mostrar el resultado
            if (getContext() == null) return;
            if (resultado == -1) {
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 1);
            } else {
                // State 8 disables the arrival button and clears the action row; the message uses
                // request code 2, which onActivityResult ignores.
                cambiaEstados(8);
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strLlegadaInformada));
                pasaInfo.putString(CONTEN, String.format(getResources().getString(R.string.strLlegadaInformadaCont), Inicio.listaContratos.get(indexlis).getMonbre()));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 2);
            }
        }
    }

    /**
     * Cancels the booking on the server with the reason stored in Inicio.respCancel, after
     * notifying the client. It runs only from onActivityResult outside the overtime window.
     */
    @SuppressLint("StaticFieldLeak")
    private class cancela extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strCancelando));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            // Started with startActivity, not for a result, unlike the other tasks' progress
            // screens.
            startActivity(progresoCarga);
            try {
                tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_cliente());

                notify.put("title", getResources().getString(R.string.strEventoCancelado));
                notify.put("body", String.format(getResources().getString(R.string.strSerenataCanceladaBody), Inicio.listaContratos.get(indexlis).getNombre_artista()));
                notify.put("idmio", "" + Inicio.listaContratos.get(indexlis).getId_cliente());
                notify.put("idchater", "" + Inicio.identificador);
                notify.put("titulo", getResources().getString(R.string.strEventoCancelado));
                notify.put("extra", String.format(getResources().getString(R.string.strSerenataCanceladaBody), Inicio.listaContratos.get(indexlis).getNombre_artista()));
                // The longer notification body includes the booking's date and time along with the
                // artist name.
                notify.put("cuerpo", String.format(getResources().getString(R.string.strSerenataCanceladaCuerpo), Inicio.listaContratos.get(indexlis).getFecha(), Inicio.listaContratos.get(indexlis).getHora(), Inicio.listaContratos.get(indexlis).getNombre_artista()));
                notify.put("extra1", getResources().getString(R.string.strSerenataAceptadaPie));
                notify.put("token", tokenCliente);
                notify.put("name_artist", Inicio.nombre_artista);
                CONSULTAS_SQL.notifica(getContext(), ConexionSQL.conectar(), notify);

                // The reason saved from PorqueCancela goes to the server with the contract id.
                return CONSULTAS_SQL.cancelaSerenataArtista(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_contrato(), Inicio.respCancel);
            } catch (ClassNotFoundException | SQLException | IllegalAccessException | java.lang.InstantiationException | JSONException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {

            // Si el usuario ya dejó la pantalla (fragmento separado) no hay dónde mostrar el resultado
            if (getContext() == null) return;
            if (resultado == -1) {
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivity(mensaje);
            } else {
                // State 5 shows the artist-cancelled text and removes all action buttons.
                cambiaEstados(5);
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strEventoCancelado));
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strContratoCanceladoConten));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivity(mensaje);
            }
        }
    }

    /**
     * Prepares Inicio.mapNotify for the overtime cancel, which the host sends after
     * onActivityResult adds the reason. It sends nothing itself and has no onPostExecute, so its
     * result is unused.
     */
    @SuppressLint("StaticFieldLeak")
    private class getToken extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Cleared first so a failed lookup leaves null in the field rather than another
                // client's token.
                tokenCliente = null;
                tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_cliente());

                Inicio.mapNotify.put("title", getResources().getString(R.string.strcancelacionEvento) + " 1/5");
                Inicio.mapNotify.put("titulo", getResources().getString(R.string.strcancelacionEvento) + " 1/5");
                Inicio.mapNotify.put("body", String.format(getResources().getString(R.string.strintentoCanceladaBody), Inicio.nombre_artista));
                Inicio.mapNotify.put("cuerpo", String.format(getResources().getString(R.string.strintentoCanceladaBody), Inicio.nombre_artista));
                Inicio.mapNotify.put("idmio", "" + Inicio.listaContratos.get(indexlis).getId_cliente());
                Inicio.mapNotify.put("idchater", "" + Inicio.identificador);
                Inicio.mapNotify.put("extra1", "inten-01");
                Inicio.mapNotify.put("token", tokenCliente);
                Inicio.mapNotify.put("name_artist", Inicio.nombre_artista);
                // The contract id, date and time go into the payload so the recipient can tell
                // which booking the cancel attempt refers to.
                Inicio.mapNotify.put("Id_contrato", "" + Inicio.listaContratos.get(indexlis).getId_contrato());
                Inicio.mapNotify.put("fecha", Inicio.listaContratos.get(indexlis).getFecha());
                Inicio.mapNotify.put("hora", Inicio.listaContratos.get(indexlis).getHora());

                notify.put("name_artist", Inicio.nombre_artista);
                // Client names longer than 10 characters are cut to their first 10 and a '.' is
                // appended, so a 13-character name becomes 11 characters; shorter names pass
                // unchanged.
                if (Inicio.listaContratos.get(indexlis).getMonbre().length() > 10) {
                    Inicio.mapNotify.put("nombrecliente", Inicio.listaContratos.get(indexlis).getMonbre().substring(0, 10) + '.');
                } else {
                    Inicio.mapNotify.put("nombrecliente", Inicio.listaContratos.get(indexlis).getMonbre());
                }
                return 1;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            return -1;
        }
    }

    /**
     * Finishes the booking with the comment and rating that CalificaUser returned. Success moves
     * it to state 0 and shows the result value in the message.
     */
    @SuppressLint("StaticFieldLeak")
    private class terminar extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strTerminando));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);

            try {
                // comenta and puntos were set in onActivityResult just before this task started.
                return CONSULTAS_SQL.terminarSerenata(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_contrato(), comenta, puntos);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();

            } catch (SQLException e) {
                e.printStackTrace();

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // Si el usuario ya dejó la pantalla (fragmento separado) no hay dónde mostrar el resultado
            if (getContext() == null) return;
            if (resultado == -1) {
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 1);
            } else {
                cambiaEstados(0);
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strEventoTerminado));
                // The numeric result of terminarSerenata is appended after the finished text.
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strContratoTerminadoCont) + " " + resultado);
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                // Request code 22 makes onActivityResult call onBackPressed once this message
                // closes, leaving the finished booking.
                startActivityForResult(mensaje, 22);
            }
        }
    }

    /**
     * Rejects the client's extension request after notifying them; success returns the booking to
     * state 2 and the message includes the booking time.
     */
    @SuppressLint("StaticFieldLeak")
    private class rechazaExtension extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            pasaInfo = new Bundle();

            pasaInfo.putString("textoCarga", getResources().getString(R.string.strRechazandoExtension));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);
            try {
                tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_cliente());

                notify.put("title", getResources().getString(R.string.strExtensionRechazada));
                notify.put("body", String.format(getResources().getString(R.string.strExtensionRechazadaBody), Inicio.listaContratos.get(indexlis).getNombre_artista()));
                notify.put("idmio", "" + Inicio.listaContratos.get(indexlis).getId_cliente());
                notify.put("idchater", "" + Inicio.identificador);
                notify.put("titulo", getResources().getString(R.string.strExtensionRechazada));
                notify.put("extra", getResources().getString(R.string.strExtensionRechazada));
                notify.put("cuerpo", String.format(getResources().getString(R.string.strExtensionRechazadaBody), Inicio.listaContratos.get(indexlis).getNombre_artista()));
                notify.put("extra1", getResources().getString(R.string.strSerenataAceptadaPie));
                notify.put("token", tokenCliente);
                notify.put("name_artist", Inicio.nombre_artista);
                CONSULTAS_SQL.notifica(getContext(), ConexionSQL.conectar(), notify);

                return CONSULTAS_SQL.rechazaExtension(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_contrato());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // Si el usuario ya dejó la pantalla (fragmento separado) no hay dónde mostrar el resultado
            if (getContext() == null) return;
            if (resultado == -1) {
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 1);
            } else {
                cambiaEstados(2);
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strExtensionRechazada));
                pasaInfo.putString(CONTEN, String.format(getResources().getString(R.string.strExtensionRechazadaContent), Inicio.listaContratos.get(indexlis).getHora()));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 2);
            }
        }
    }

    /**
     * Rejects a waiting booking after notifying the client; reached only through the confirm
     * dialog. Success sets state 3, which has no action buttons.
     */
    @SuppressLint("StaticFieldLeak")
    private class rechaza extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            pasaInfo = new Bundle();

            pasaInfo.putString("textoCarga", getResources().getString(R.string.strRechazando));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);
            try {
                tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_cliente());

                notify.put("title", getResources().getString(R.string.strEventoRechazado));
                notify.put("body", String.format(getResources().getString(R.string.strSerenataRechazadaBody), Inicio.listaContratos.get(indexlis).getNombre_artista()));
                notify.put("idmio", "" + Inicio.listaContratos.get(indexlis).getId_cliente());
                notify.put("idchater", "" + Inicio.identificador);
                notify.put("titulo", getResources().getString(R.string.strEventoRechazado));
                notify.put("extra", String.format(getResources().getString(R.string.strSerenataRechazadaBody), Inicio.listaContratos.get(indexlis).getNombre_artista()));
                notify.put("cuerpo", String.format(getResources().getString(R.string.strSerenatarechazadaCuerpo), Inicio.listaContratos.get(indexlis).getNombre_artista()));
                notify.put("extra1", getResources().getString(R.string.strSerenataAceptadaPie));
                notify.put("token", tokenCliente);
                notify.put("name_artist", Inicio.nombre_artista);
                CONSULTAS_SQL.notifica(getContext(), ConexionSQL.conectar(), notify);

                return CONSULTAS_SQL.rechazaSerenata(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_contrato());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // Si el usuario ya dejó la pantalla (fragmento separado) no hay dónde mostrar el resultado
            if (getContext() == null) return;
            if (resultado == -1) {
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 1);
            } else {
                cambiaEstados(3);
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strEventoRechazado));
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strContratoRechazadoCont));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 2);
            }
        }
    }

    /**
     * Accepts the extension request after notifying the client; the server call takes the contract
     * and client ids. Success returns the booking to state 2.
     */
    @SuppressLint("StaticFieldLeak")
    private class aceptaExtension extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            pasaInfo = new Bundle();

            pasaInfo.putString("textoCarga", getResources().getString(R.string.strAceptandoExtension));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);
            try {
                tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_cliente());

                notify.put("title", getResources().getString(R.string.strExtensionAceptada));
                notify.put("body", String.format(getResources().getString(R.string.strExtensionAceptadaBody), Inicio.nombre_artista));
                notify.put("idmio", "" + Inicio.listaContratos.get(indexlis).getId_cliente());
                notify.put("idchater", "" + Inicio.identificador);
                notify.put("titulo", getResources().getString(R.string.strExtensionAceptada));
                notify.put("extra", getResources().getString(R.string.strExtensionAceptada));
                notify.put("cuerpo", String.format(getResources().getString(R.string.strExtensionAceptadaBody), Inicio.nombre_artista));
                notify.put("extra1", getResources().getString(R.string.strSerenataAceptadaPie));
                notify.put("token", tokenCliente);
                notify.put("name_artist", Inicio.nombre_artista);
                CONSULTAS_SQL.notifica(getContext(), ConexionSQL.conectar(), notify);

                return CONSULTAS_SQL.aceptaExtension(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_contrato(), Inicio.listaContratos.get(indexlis).getId_cliente());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // Si el usuario ya dejó la pantalla (fragmento separado) no hay dónde mostrar el resultado
            if (getContext() == null) return;
            if (resultado == -1) {
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 1);
            } else {
                cambiaEstados(2);
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strExtensionAceptada));
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strExtensionAceptadaContent));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 2);
            }
        }
    }

    /**
     * Accepts a waiting booking. Unlike the other tasks it notifies the client only after the
     * server accepts, from onPostExecute, so a refused accept sends nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private class aceptar extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            pasaInfo = new Bundle();

            pasaInfo.putString("textoCarga", getResources().getString(R.string.strAceptando));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);
            try {
                return CONSULTAS_SQL.aceptaSerenata(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_contrato(), Inicio.listaContratos.get(indexlis).getId_cliente());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // Si el usuario ya dejó la pantalla (fragmento separado) no hay dónde mostrar el resultado
            if (getContext() == null) return;
            if (resultado == -1) {
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 1);
            } else {
                // A result of 0 shows the no-credit message and leaves the booking in its current
                // state with its buttons.
                if (resultado == 0) {
                    pasaInfo = new Bundle();
                    pasaInfo.putString(TITLE, getResources().getString(R.string.strSinCredito));
                    pasaInfo.putString(CONTEN, getResources().getString(R.string.strSinCreditoCont));
                    mensaje = new Intent().setClass(getContext(), Mensaje.class);
                    mensaje.putExtras(pasaInfo);
                    startActivityForResult(mensaje, 1);
                } else {
                    try {
                        tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), Inicio.listaContratos.get(indexlis).getId_cliente());

                        notify.put("name_artist", Inicio.nombre_artista);
                        notify.put("title", getResources().getString(R.string.strEventoAceptado));
                        notify.put("body", String.format(getResources().getString(R.string.strSerenataAceptadaBody), Inicio.nombre_artista));
                        notify.put("idmio", "" + Inicio.listaContratos.get(indexlis).getId_cliente());
                        notify.put("idchater", "" + Inicio.identificador);
                        notify.put("titulo", getResources().getString(R.string.strEventoAceptado));
                        notify.put("extra", String.format(getResources().getString(R.string.strSerenataAceptadaCabecera), Inicio.nombre_artista));
                        notify.put("cuerpo", String.format(getResources().getString(R.string.strSerenataAceptadaCuerpo), Inicio.listaContratos.get(indexlis).getFecha(), Inicio.listaContratos.get(indexlis).getHora()));
                        notify.put("extra1", getResources().getString(R.string.strSerenataAceptadaPie));
                        // ideven carries the contract id; this key is set only here and stays in
                        // notify for later tasks.
                        notify.put("ideven", "" + Inicio.listaContratos.get(indexlis).getId_contrato());
                        notify.put("token", tokenCliente);

                        // The notification is stored through guardaNotificacion and then sent with
                        // mensajeAceptaserenata, both with the same payload.
                        CONSULTAS_SQL.guardaNotificacion(ConexionSQL.conectar(), notify);

                        CONSULTAS_SQL.mensajeAceptaserenata(getContext(), notify);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try block, so the booking moves to state 2 even when building
                    // or sending the notification threw.
                    cambiaEstados(2);
                    pasaInfo = new Bundle();
                    pasaInfo.putString(TITLE, getResources().getString(R.string.strEventoAceptado));
                    pasaInfo.putString(CONTEN, getResources().getString(R.string.strContratoAceptadoCont));
                    mensaje = new Intent().setClass(getContext(), Mensaje.class);
                    mensaje.putExtras(pasaInfo);
                    startActivityForResult(mensaje, 2);
                }
            }
        }
    }
}
