/*
 * Drives the home screen: it reads the first contract row of the shared Inicio.infoCentral list,
 * turns its estado code and playa flag into a status text plus inflated button cards, and runs one
 * AsyncTask per user action against ConsultasSQL. Loading goes through actualizaEstados, whose
 * refresh flag holds back a second load until cambiaEstado has finished; cambiaEstado refills
 * infoCentral and then calls cambiaEstados to redraw. Each action task shows ProgresoCarga, calls
 * the database in doInBackground, and on success sends a notification built in the shared notify
 * map, passes a fixed next estado to cambiaEstados and shows Mensaje. Results from Calificador
 * (request 2), Postulados (20), PorqueCancela (3 and 4) and the Mensaje shown after cancelaPlaya
 * (8) come back through onActivityResult and start the matching step. The host activity must
 * implement Comunicador, which onAttach checks, and is cast to Inicio for every fragment switch.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import static android.app.Activity.RESULT_OK;
import static com.pelvelio.tuserenataco.Inicio.aprobado;
import static com.pelvelio.tuserenataco.Inicio.datosDelArtista;
import static com.pelvelio.tuserenataco.Inicio.identificador;
import static com.pelvelio.tuserenataco.Inicio.infoCentral;
import static com.pelvelio.tuserenataco.Inicio.isTutor;
import static com.pelvelio.tuserenataco.Inicio.nivel;
import static com.pelvelio.tuserenataco.Inicio.nombre;
import static com.pelvelio.tuserenataco.Inicio.nombre_artista;
import static com.pelvelio.tuserenataco.Inicio.promedio;
import static com.pelvelio.tuserenataco.Inicio.titulos;

/**
 * State lives partly in the fields below and partly in static fields of Inicio (infoCentral,
 * datosDelArtista, aprobado, nivel, promedio, nombre, identificador, isTutor, titulos); every
 * click handler in this class does nothing while isTutor is true.
 */
public class FPrincipal extends Fragment {
    private static final String TAG = "FRAGMENTO PRINCIPAL";
    protected ImageView imageFondoPrincipal;
    protected ImageView imageLogoAmarillo;
    /**
     * Main status text; cambiaEstados fills it from HTML string resources, and its playa branch
     * only sets the background, so the text chosen earlier by cambiaEstado stays visible.
     */
    private TextView textoMensajePriccipal;
    /**
     * Holds the single action card; every add method except addProrroga appends to it without
     * clearing, so each caller clears it first or cards would stack up.
     */
    private ViewGroup layoutBotones;
    /**
     * Second container, used only for the extension and arrival card; addProrroga clears it itself
     * before adding.
     */
    private ViewGroup btnProrroga;
    private SwipeRefreshLayout swipeRefresh;
    private Context context;
    /**
     * Shown in the states that concern a known artist; tapping it turns the spinner on and starts
     * infoartista.
     */
    private Button btnVerArtista;

    /**
     * Postulation counter row, made visible only in the playa state when at least one postulation
     * exists; tapping it opens Postulados under request 20.
     */
    private LinearLayout contieneCuenta;
    private TextView cuentaPostulados;
    /**
     * Load gate: true means no load started through actualizaEstados is running; actualizaEstados
     * sets it to false and cambiaEstado.onPostExecute sets it back to true.
     */
    private boolean refresh;
    private TextView pulsaAqui;

    /**
     * One Toast reference reused by every error message in this class.
     */
    private Toast toast;

    /**
     * One ConsultasSQL for all tasks; every query is handed the result of a new
     * ConexionSQL.conectar() call, so the tasks that fetch a token first call conectar() twice.
     */
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    /**
     * Filled only in the playa path of cambiaEstado.onPostExecute; its size is the number written
     * into cuentaPostulados.
     */
    private List<ModelPostulaciones> postulaciones = new ArrayList<>();
    protected View vPrincipal;
    protected Intent progresoCarga;

    private String fragmentoActual;
    /**
     * Back-stack depth and the name of the top entry, recomputed on every back-stack change to
     * decide whether this screen is showing again.
     */
    private int lastEntry;

    protected Intent porque;
    protected Intent postulados;

    private Bundle extra;
    private Fragment fragSerenata;
    private Fragment fragReservaParaYa;

    /**
     * Scratch fields: date is rebuilt for the estado 2 text, star points at each rating checkbox
     * in turn inside nombreGrupo.
     */
    protected Date date;
    protected CheckBox star;

    protected Intent mensaje, contactar;
    /**
     * Extras for Mensaje, keyed with TITLE and CONTEN; rebuilt before each use and carries both
     * error and success texts.
     */
    private Bundle pasaError;
    /**
     * Set in doInBackground by getToken for the contract's artist id and read in onPostExecute as
     * the notification token; cancelaProrroga and cancelaPlaya do not fetch it.
     */
    private String tokenCliente;
    /**
     * Host callback, set in onAttach and cleared in onDetach; used only by the playa branch of
     * cambiaEstados.
     */
    protected Comunicador lComunica;
    /**
     * Extra keys under which title and body text are handed to Mensaje.
     */
    private final String TITLE = "titulom";
    private final String CONTEN = "contenidom";

    /**
     * Shared payload for CONSULTAS_SQL.notifica; every sender below puts the same eleven keys, so
     * each send overwrites all values of the previous one instead of leaving stale entries.
     */
    private Map<String, String> notify = new HashMap<>();

    /**
     * Rating and comment returned by Calificador under request 2 and read by terminaServicio on
     * its worker thread.
     */
    private int puntos;
    private String comentario;
    /**
     * Reason text returned by PorqueCancela under requests 3 and 4, passed to cancelaSerenata by
     * cancelaServicio and cancelaEvento.
     */
    private String respCancel;
    /**
     * Extras for ProgresoCarga, carrying only the textoCarga message of the running task.
     */
    private Bundle pasaInfo;
    /**
     * Assigned only in the estado 9 branch of cambiaEstados and passed to the artist profile as
     * enEvento; as an int field it stays 0 until that branch has run once.
     */
    private int enEvento;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field so the finders below and later inflations share it.
        vPrincipal = inflater.inflate(R.layout.fragment_principal, container, false);

        imageFondoPrincipal = vPrincipal.findViewById(R.id.imageFondoPrincipal);
        imageLogoAmarillo = vPrincipal.findViewById(R.id.imageLogoAmarillo);
        layoutBotones = vPrincipal.findViewById(R.id.layoutBotones);
        btnProrroga = vPrincipal.findViewById(R.id.btnProrroga);
        textoMensajePriccipal = vPrincipal.findViewById(R.id.textoMensajePriccipal);

        contieneCuenta = vPrincipal.findViewById(R.id.contieneCuenta);
        cuentaPostulados = vPrincipal.findViewById(R.id.cuentaPostulados);
        btnVerArtista = vPrincipal.findViewById(R.id.btnVerArtista);
        swipeRefresh = vPrincipal.findViewById(R.id.swipePrincipal);
        pulsaAqui = vPrincipal.findViewById(R.id.pulsaAqui);

        // Captured once so cambiaEstado.doInBackground can check connectivity without calling
        // getContext on its worker thread.
        context = getContext();

        // Counter, view-artist button and hint stay hidden until a finished load decides to show
        // them.
        contieneCuenta.setVisibility(View.GONE);
        btnVerArtista.setVisibility(View.GONE);
        pulsaAqui.setVisibility(View.GONE);

        // Opening the gate here guarantees that the actualizaEstados call at the end of this
        // method starts a load on every view creation.
        refresh = true;

        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde, R.color.swipeRojo);
        // A swipe starts cambiaEstado directly, bypassing the refresh gate; when offline it only
        // stops the spinner and leaves the current cards as they are.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Servicios.isConnected(getContext())) {
                    new cambiaEstado().execute();
                }else {
                    Log.e(TAG, "No esta conectado");
                    swipeRefresh.setRefreshing(false);
                }

            }
        });

        // Background and logo are loaded through Glide with full disk caching and a placeholder
        // shown until the drawable is ready.
        Glide.with(getContext())
                .load(R.drawable.notasamarillnegros)
                .placeholder(R.drawable.notasamarillnegros_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageFondoPrincipal);
        Glide.with(getContext())
                .load(R.drawable.logoamarillo)
                .placeholder(R.drawable.logoamarillo_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageLogoAmarillo);


        // The counter opens Postulados; its answer comes back as request 20 in onActivityResult.
        contieneCuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTutor){
                    postulados = new Intent().setClass(getContext(), Postulados.class);
                    startActivityForResult(postulados, 20);
                }

            }
        });

        // The spinner is switched on here and switched off by infoartista.onPostExecute on both
        // its success and error paths.
        btnVerArtista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isTutor){
                    swipeRefresh.setRefreshing(true);
                    new infoartista().execute();
                }

            }
        });


        // Reloads whenever this screen comes back on top: the name of the top back-stack entry is
        // compared with strMenu_principal, and an empty stack counts as titulos.get(0). The
        // refresh field is passed, so a load already running is not started again.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                lastEntry = getFragmentManager().getBackStackEntryCount();
                // With depth n the top entry is at index n minus 1; for example depth 2 reads
                // entry 1.
                if (lastEntry >=1){
                    fragmentoActual= getFragmentManager().getBackStackEntryAt(lastEntry - 1).getName();
                }else {
                    fragmentoActual= titulos.get(0);
                }

                Log.d(TAG, "Nombre fragmento: "+fragmentoActual);
                if (fragmentoActual.equalsIgnoreCase(getResources().getString(R.string.strMenu_principal))){
                    actualizaEstados(refresh);
                }
            }
        });


        // First load; refresh is true at this point, so cambiaEstado always starts here.
        actualizaEstados(refresh);


        return vPrincipal;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Calificador finished: points and comment are stored in fields first, because
            // terminaServicio reads them from there.
            case 2:
                // Null data means the rating screen was left without an answer, so nothing is
                // sent.
                if (data != null) {
                    puntos = data.getExtras().getInt("puntos");
                    comentario = data.getExtras().getString("comenta");
                    Log.d(TAG, "puntos devueltos: "+ puntos);
                    new terminaServicio().execute();

                }
                break;
            // Postulados returned; the profile opened here reads the shared datosDelArtista list
            // as it stands when the result arrives.
            case 20: //postulados
                if (data!=null){
                    // An empty list means no artist could be loaded, so only the connection error
                    // toast appears.
                    if (!datosDelArtista.isEmpty()){
                        FPerfilArtistaUser frag_Artista = new FPerfilArtistaUser();
                        extra = new Bundle();
                        extra.putString("img_perfil", datosDelArtista.get(0).getImg_perfil());
                        extra.putString("nombre_grupo", datosDelArtista.get(0).getNombre_artista());
                        extra.putInt("indice", 0);
                        // Unlike the profile opened by infoartista, this one gets chat set to
                        // false and no enEvento extra.
                        extra.putBoolean("chat", false);
                        frag_Artista.setArguments(extra);
                        ((Inicio) getActivity()).cambiaFragment(frag_Artista, datosDelArtista.get(0).getNombre_artista());
                    }else {
                        toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                }
                break;

            // Return from the Mensaje opened by cancelaPlaya: the cached row is set to estado 0
            // locally and cambiaEstados(0) runs again, with no database call.
            case 8:
                Log.d(TAG, "llamando cambio de estado");
                infoCentral.get(0).setEstado(0);
                cambiaEstados(0);

                break;
            // PorqueCancela for estado 2, reached through addConfirma; RESULT_OK carries the
            // reason under respuesta and starts cancelaServicio, any other result only warns that
            // no reason was given.
            case 3:

                if (resultCode == RESULT_OK) {
                    respCancel = data.getExtras().getString("respuesta");
                    new cancelaServicio().execute();
                } else {

                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strNoMotivo), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;

            // Same flow for estado 1, reached through addEspera, but the reason goes to
            // cancelaEvento.
            case 4:
                if (resultCode == RESULT_OK) {
                    respCancel = data.getExtras().getString("respuesta");
                    new cancelaEvento().execute();
                } else {

                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strNoMotivo), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
        }
    }

    /**
     * Starts cambiaEstado only while the gate is open and then closes it; the parameter shadows
     * the field, so this.refresh is what changes. Example: two back-stack changes in quick
     * succession start one load, because the second sees false until onPostExecute reopens the
     * gate.
     */
    public void actualizaEstados(boolean refresh) {

        if (refresh) {
            swipeRefresh.setRefreshing(true);
            new cambiaEstado().execute();
            this.refresh = false;
        }
    }

    /**
     * Replaces the action area with the artist name card and a five-star row built from promedio.
     * Stars are found by the tags 1 to 5 and disabled so they only display; with promedio 3, tags
     * 1 to 3 are checked and 4 and 5 unchecked, and with promedio 0 the first loop does nothing
     * and all five are unchecked.
     */
    public void nombreGrupo() {
        layoutBotones.removeAllViews();
        LinearLayout cardNombre = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.card_nombre_grupo, null, false);
        TextView textoNombre = cardNombre.findViewById(R.id.nombreDelGrupo);
        LinearLayout ranking = cardNombre.findViewById(R.id.miRankig);
        textoNombre.setText(nombre_artista);

        for(int p = 1; p <= promedio; p++){
            star = ranking.findViewWithTag(String.valueOf(p));
            star.setEnabled(false);
            star.setChecked(true);
        }


        for(int p = promedio+1; p <= 5; p++){
            star = ranking.findViewWithTag(String.valueOf(p));
            star.setEnabled(false);
            star.setChecked(false);
        }

        layoutBotones.addView(cardNombre);
    }


    /**
     * Default card with two entries, both through Inicio.cambiaFragment with a title string:
     * reserve now opens FReservaYa, serenatas opens FSerenatas. It appends without clearing.
     */
    public void addSerenatas() {
        LinearLayout botones = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.button_serenatas, null, false);
        Button btnSerenata = botones.findViewById(R.id.btnSerenatas);
        Button btnReservarYa = botones.findViewById(R.id.btnReservaYa);

        btnReservarYa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isTutor){
                    fragReservaParaYa = new FReservaYa();
                    ((Inicio) getActivity()).cambiaFragment(fragReservaParaYa, getResources().getString(R.string.strResrvaaraYa));
                }

            }
        });

        btnSerenata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isTutor){
                    fragSerenata = new FSerenatas();
                    ((Inicio) getActivity()).cambiaFragment(fragSerenata, getResources().getString(R.string.strEscojeGenero));
                }

            }
        });

        layoutBotones.addView(botones);
    }


    /**
     * Confirm and cancel card. Evento 9 disables cancel, evento 2 disables confirm, and any other
     * value leaves both active. Confirm opens Calificador under request 2; cancel asks first and,
     * on Continue, runs task 3, which opens PorqueCancela under request 3.
     */
    public void addConfirma(int evento) {

        LinearLayout botones = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.button_confirma, null, false);

        Button btnConfirma = botones.findViewById(R.id.btnConfirma);
        Button btnCancela = botones.findViewById(R.id.btnCancela);
        if (evento == 9) {
            btnCancela.setEnabled(false);
            btnCancela.setBackground(getResources().getDrawable(R.drawable.borde_boton_des));
        }
        if (evento == 2) {
            btnConfirma.setEnabled(false);
            btnConfirma.setBackground(getResources().getDrawable(R.drawable.borde_boton_des));
        }

        btnConfirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isTutor){
                    contactar = new Intent().setClass(getActivity(), Calificador.class);
                    startActivityForResult(contactar,2);
                }

            }
        });

        btnCancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isTutor){
                    alertaDialogo(getString(R.string.strSeguroCancelar), getString(R.string.strCancelarevencont), 3);
                }

            }
        });
        layoutBotones.addView(botones);

    }

    /**
     * Card for estado 1 with a single cancel button; a confirmed cancellation runs task 4, which
     * leads through PorqueCancela (request 4) to cancelaEvento.
     */
    public void addEspera() {

        LinearLayout botones = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.button_espeando, null, false);

        Button btnCancela = botones.findViewById(R.id.btnCancela);

        btnCancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isTutor){
                    alertaDialogo(getString(R.string.strSeguroCancelar), getString(R.string.strCancelarevencont), 4);
                }


            }
        });
        layoutBotones.addView(botones);

    }

    /**
     * Card for the playa state; a confirmed removal runs task 1, which is cancelaPlaya.
     */
    public void addCancela() {

        LinearLayout botones = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.button_cancela, null, false);
        Button btnCancela = botones.findViewById(R.id.btnQuitar);
        btnCancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isTutor){
                    alertaDialogo(getString(R.string.strSeguroQutar), getString(R.string.strQutaAnuncio), 1);
                }

            }
        });
        layoutBotones.addView(botones);

    }

    /**
     * Card for estado 10; confirming runs task 2, which is cancelaProrroga.
     */
    public void addCancelaExtension() {

        LinearLayout botones = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.button_cancela_extension, null, false);
        Button btnCancela = botones.findViewById(R.id.btnCancelaExtension);
        btnCancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isTutor){
                    alertaDialogo(getString(R.string.strSeguroTitle), getString(R.string.strCancelaExtension), 2);
                }

            }
        });
        layoutBotones.addView(botones);

    }

    /**
     * Fills btnProrroga with a more-time and an arrived button, both disabled at first. More time
     * asks for confirmation of task 5 (prorroga); arrived starts confirmaLlegada directly without
     * a dialog.
     */
    public void addProrroga(int evento) {
        btnProrroga.removeAllViews();
        LinearLayout botones = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.button_prorroga, null, false);
        Button btnMasTiempo = botones.findViewById(R.id.btnMasTiempo);
        Button btnYaLlego = botones.findViewById(R.id.btnYaLlego);

        btnMasTiempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isTutor){
                    alertaDialogo(getString(R.string.strSeguroExten), " ", 5);
                }

            }
        });

        btnYaLlego.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isTutor){
                    new confirmaLlegada().execute();
                }

            }
        });

        // Both buttons start in the disabled look, so only the time rule and the evento 8 rule
        // below can turn one on.
        btnYaLlego.setEnabled(false);
        btnYaLlego.setBackground(getResources().getDrawable(R.drawable.borde_boton_des));

        btnMasTiempo.setEnabled(false);
        btnMasTiempo.setBackground(getResources().getDrawable(R.drawable.borde_boton_des));
        // la prórroga se habilita desde una hora antes de la serenata
        long unixT;
        // Worked example with serenade time T in milliseconds: at T minus 90 minutes the clock is
        // still below unixT and the button stays off; from T minus 60 minutes on, including any
        // time after T, it is on.
        unixT = infoCentral.get(0).getUnixtime() - 3600000;

        if (unixT <= System.currentTimeMillis()) {
            btnMasTiempo.setEnabled(true);
            btnMasTiempo.setBackground(getResources().getDrawable(R.drawable.borde_boton));
        }


        // Estado 8 overrides the time rule: only the arrival button is active, whatever the clock
        // says.
        if (evento == 8) {
            btnYaLlego.setEnabled(true);
            btnYaLlego.setBackground(getResources().getDrawable(R.drawable.borde_boton));
            btnMasTiempo.setEnabled(false);
            btnMasTiempo.setBackground(getResources().getDrawable(R.drawable.borde_boton_des));
        }

        btnProrroga.addView(botones);
    }

    /**
     * Two-button confirmation: Continue runs llamaTarea(tarea), Cancel only dismisses. Title and
     * body pass through Html.fromHtml, so resource strings may carry markup; the prorroga caller
     * passes a single space as body.
     */
    public void alertaDialogo(String titulo, String Contenido, final int tarea) {

        // The activity theme is switched to ventanaEmergente only while the builder is made and
        // the dialog shown, and AppTheme is set back right after show().
        getActivity().setTheme(R.style.ventanaEmergente);
        AlertDialog.Builder ventana = new AlertDialog.Builder(this.getContext());
        ventana.setPositiveButton(R.string.strContinuar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                llamaTarea(tarea);
            }
        });

        ventana.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        ventana.setMessage(Html.fromHtml(Contenido)).setTitle(Html.fromHtml(titulo));

        ventana.setIcon(android.R.drawable.ic_dialog_alert);
        ventana.create().show();
        getActivity().setTheme(R.style.AppTheme);

    }

    /**
     * Maps a dialog task number to its action: 1 runs cancelaPlaya, 2 cancelaProrroga, 3 and 4
     * open PorqueCancela under request codes 3 and 4, 5 runs prorroga, and any other number does
     * nothing.
     */
    public void llamaTarea(int tarea) {

        switch (tarea) {
            case 1:
                new cancelaPlaya().execute();
                break;
            case 2:
                new cancelaProrroga().execute();
                break;
            // Tasks 3 and 4 open the same screen; only the request code decides in
            // onActivityResult whether cancelaServicio or cancelaEvento runs afterwards.
            case 3:

                porque = new Intent().setClass(this.getContext(), PorqueCancela.class);
                startActivityForResult(porque, 3);
                break;
            case 4:
                porque = new Intent().setClass(this.getContext(), PorqueCancela.class);
                startActivityForResult(porque, 4);
                break;
            case 5:
                new prorroga().execute();
                break;
            default:
                break;
        }
    }


    /**
     * Callback the host must implement; within this class it is called only from cambiaEstados,
     * with the value 103 when the cached row has playa set to 1.
     */
    public interface Comunicador {

        public void onFragComunication(int numero);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Comunicador) {
            lComunica = (Comunicador) context;
        } else {

            throw new RuntimeException(context.toString()
                    + " debes implementar el comunicador");
        }
    }

    @Override
    public void onDetach() {
        // Dropping the reference ends callbacks into the detached host.
        super.onDetach();
        lComunica = null;

    }

    @SuppressLint("StaticFieldLeak")
    public class confirmaLlegada extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {

            // Unlike the other tasks, which use startActivityForResult with code 0, this one opens
            // the progress screen with plain startActivity.
            pasaInfo= new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strConfirmandoLlegada));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivity(progresoCarga);
            try {

                // The token is fetched first so onPostExecute can address the notification; if
                // this call fails, confirmallegada is skipped and -1 is returned.
                tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), infoCentral.get(0).getId_artista());

                return CONSULTAS_SQL.confirmallegada(ConexionSQL.conectar(), infoCentral.get(0).getId_contrato());
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }

        }

        @Override
        protected void onPostExecute(Integer resultado) {


            // Connection error message under request 1, which onActivityResult does not handle, so
            // closing it changes nothing.
            if (resultado == -1) {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);

            } else if(resultado == 1) {

                // Notification failures are only logged; the redraw and the success message below
                // run either way.
                try {
                    notify.put("name_artist", nombre);
                    notify.put("title", nombre+ " " + getResources().getString(R.string.strConfirmaTuLlegada));
                    notify.put("body", String.format(getResources().getString(R.string.strConfirmaTuLlegadaCont), nombre));
                    notify.put("idmio", ""+ infoCentral.get(0).getId_artista());
                    notify.put("idchater",""+ identificador);
                    notify.put("titulo", nombre+ " " + getResources().getString(R.string.strConfirmaTuLlegada));
                    notify.put("extra", nombre+ " " + getResources().getString(R.string.strConfirmaTuLlegada));
                    notify.put("cuerpo", String.format(getResources().getString(R.string.strConfirmaTuLlegadaCont), nombre));
                    notify.put("extra1","");
                    notify.put("ideven", ""+infoCentral.get(0).getId_contrato());
                    notify.put("token", tokenCliente);

                    CONSULTAS_SQL.notifica(getContext(), ConexionSQL.conectar(), notify);
                }catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException | JSONException e){
                    e.printStackTrace();
                }
                // Estado 9 is passed to cambiaEstados without reloading infoCentral, so the cached
                // row keeps its old estado until the next load.
                cambiaEstados(9);
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strLlegadaConfirmada));
                pasaError.putString(CONTEN, String.format( getResources().getString(R.string.strLlegadaConfirmadaCont), infoCentral.get(0).getNombre_artista()));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivity(mensaje);
            }

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class prorroga extends AsyncTask<String, Void, Integer> {



        @Override
        protected Integer doInBackground(String... strings) {

            pasaInfo= new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strAgregandoProrroga));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            // Progress screen under request code 0, which has no case in onActivityResult.
            startActivityForResult(progresoCarga, 0);
            try {

                tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), infoCentral.get(0).getId_artista());
                return CONSULTAS_SQL.agregaProrroga(ConexionSQL.conectar(), infoCentral.get(0).getId_contrato());
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }

        }

        @Override
        protected void onPostExecute(Integer resultado) {


            if (resultado == -1) {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);

            } else {
                // Extension accepted: unlike the other senders, this notification carries the
                // fixed value info-01 in extra1 and a single space in extra.
                if (resultado == 1) {

                    notify.put("title", getResources().getString(R.string.strTiempoExtendido));
                    notify.put("body", String.format(getResources().getString(R.string.strTeEnvioExten),nombre));
                    notify.put("idmio", ""+ infoCentral.get(0).getId_artista());
                    notify.put("idchater",""+ identificador);
                    notify.put("titulo", getResources().getString(R.string.strTiempoExtendido));
                    notify.put("extra", " ");

                    notify.put("cuerpo", String.format(getResources().getString(R.string.strTeEnvioExten),nombre));
                    notify.put("extra1", "info-01");
                    notify.put("token", tokenCliente);
                    notify.put("name_artist", nombre);
                    notify.put("ideven", ""+infoCentral.get(0).getId_contrato());


                    // A failed notification is only logged; the screen still moves to estado 10.
                    try {
                        CONSULTAS_SQL.notifica(getContext(), ConexionSQL.conectar(), notify);
                    } catch (JSONException | SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                        e.printStackTrace();
                    }


                    // Estado 10 replaces the prorroga card with addCancelaExtension, so the user
                    // can withdraw the extension just sent.
                    cambiaEstados(10);
                    pasaError = new Bundle();
                    pasaError.putString(TITLE, getResources().getString(R.string.strExtensionEnviada));
                    pasaError.putString(CONTEN, getResources().getString(R.string.strTiempoExtendidoCont));
                    mensaje = new Intent().setClass(getContext(), Mensaje.class);
                    mensaje.putExtras(pasaError);
                    startActivity(mensaje);
                } else if (resultado == 2) {
                    cambiaEstados(2);
                    pasaError = new Bundle();
                    pasaError.putString(TITLE, getResources().getString(R.string.strLimiteExcedido));
                    pasaError.putString(CONTEN, getResources().getString(R.string.strLimiteExcedidoCont));
                    mensaje = new Intent().setClass(getContext(), Mensaje.class);
                    mensaje.putExtras(pasaError);
                    startActivity(mensaje);
                }
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    public class cancelaProrroga extends AsyncTask<String, Void, Integer> {



        @Override
        protected Integer doInBackground(String... strings) {
            pasaInfo= new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strCancelandoProrroga));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);
            try {
                return CONSULTAS_SQL.cancelaProrroga(ConexionSQL.conectar(), infoCentral.get(0).getId_contrato());
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }

        }

        @Override
        protected void onPostExecute(Integer resultado) {


            if (resultado == -1) {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);

            } else {

                cambiaEstados(2);
                // The counter is hidden explicitly because estado 2 only hides it when it is
                // already visible.
                contieneCuenta.setVisibility(View.GONE);
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strProrrogaCancelada));
                pasaError.putString(CONTEN, getResources().getString(R.string.strCancelandoProrrogaCont));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);
            }

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class cambiaEstado extends AsyncTask<Boolean, Void, Integer> {


        @Override
        protected Integer doInBackground(Boolean... booleans) {
            Log.d(TAG, "LLAMA CAMBIO DE ESTADO ");
            try {
                // Both the connectivity check and isOnLine must pass before the database is
                // queried; the context field is used because it was captured on the main thread.
                if(Servicios.isConnected(context) && Servicios.isOnLine()){
                    // Copia del resultado: si la consulta falla, las pantallas que leen infoCentral conservan la anterior
                    infoCentral = new ArrayList<>(CONSULTAS_SQL.getListaInfoCentral(ConexionSQL.conectar()));
                    // A count of 0 is treated as success by onPostExecute, not as an error.
                    return infoCentral.size();
                }else {
                    Log.e(TAG, "No esta conectado");
                    return -1;
                }
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e1) {
                e1.printStackTrace();
                return -1;
            }


        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Integer resultado) {

            // Success path; for a user whose aprobado is not 1, an empty list skips every redraw,
            // so the previous cards stay on screen.
            if(resultado != -1){
                // Users with aprobado other than 1 get the contract view, driven by the first
                // row's playa flag and estado.
                if (aprobado != 1) {

                    if (!infoCentral.isEmpty()) {
                        Log.d(TAG, "Agregando usuario normal");
                        // Playa flag 1: the postulation count decides the message and whether the
                        // counter row appears.
                        if (infoCentral.get(0).getPlaya() == 1) {
                            Log.d(TAG, "CUNETA POSTULACIONES");

                            // The postulation query runs here in onPostExecute and only when
                            // connected. The list is cleared just before the query, so a query
                            // error leaves it empty and the screen shows strEnPlaya; when offline
                            // the clear is skipped and the previous list and count are kept.
                            if(Servicios.isConnected(context) && Servicios.isOnLine()){
                                try {
                                    postulaciones.clear();
                                    postulaciones = CONSULTAS_SQL.getPostulaciones(ConexionSQL.conectar(), infoCentral.get(0).getId_evento());
                                } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                                    e.printStackTrace();
                                }
                            }


                            // No postulations: counter and hint are hidden and the plain playa
                            // message is shown.
                            if (postulaciones.isEmpty()) {
                                if (contieneCuenta.getVisibility() == View.VISIBLE) {
                                    contieneCuenta.setVisibility(View.GONE);
                                }
                                if (pulsaAqui.getVisibility() == View.VISIBLE) {
                                    pulsaAqui.setVisibility(View.GONE);
                                }
                                textoMensajePriccipal.setText(getResources().getString(R.string.strEnPlaya));
                            } else {
                                if (contieneCuenta.getVisibility() == View.GONE) {
                                    contieneCuenta.setVisibility(View.VISIBLE);
                                }

                                if (pulsaAqui.getVisibility() == View.GONE) {
                                    pulsaAqui.setVisibility(View.VISIBLE);
                                }
                                // The size is written as text, so three postulations show 3.
                                cuentaPostulados.setText(postulaciones.size() + "");
                                textoMensajePriccipal.setText(getResources().getString(R.string.strTienesPropuestas));
                            }
                        }
                        // cambiaEstados runs after the message text is set; its playa branch
                        // changes only the background, so that text survives the redraw.
                        cambiaEstados(infoCentral.get(0).getEstado());
                    }
                }
                // nivel 4 with aprobado 1 gets the artist view: the stored rating is synced from
                // the first row and the name card replaces all actions.
                if (nivel == 4 && aprobado ==1) {
                    // Preferences are written only when the rating changed, under the key
                    // promedio, so the next start reads the new value.
                    if(promedio != infoCentral.get(0).getPromedio()){
                        promedio = infoCentral.get(0).getPromedio();
                        SharedPreferences.Editor config = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();

                        config.putInt("promedio", promedio);

                        config.apply();
                        Log.d(TAG, "cambiando promedio");
                    }
                    Log.d(TAG, "Agregando nombre de artista");
                    Log.d(TAG, "promedio: "+promedio);
                    // The prorroga container is emptied here because nombreGrupo clears only
                    // layoutBotones.
                    btnProrroga.removeAllViews();
                    nombreGrupo();
                }

            }else {
                // On failure the artist view still shows the name card with the cached promedio;
                // every other user gets the default serenade card and an empty message.
                if (nivel == 4 && aprobado ==1) {
                    btnProrroga.removeAllViews();
                    nombreGrupo();
                }else {
                    Log.d(TAG, "Agregando usuario por defecto");
                    if (btnVerArtista.getVisibility() == View.VISIBLE) {
                        btnVerArtista.setVisibility(View.GONE);
                    }
                    btnProrroga.removeAllViews();
                    layoutBotones.removeAllViews();
                    addSerenatas();
                    textoMensajePriccipal.setText(null);
                    textoMensajePriccipal.setBackground(null);
                }
            }

            // Stops the spinner started by actualizaEstados, by a swipe or by btnVerArtista.
            if (swipeRefresh.isRefreshing()){
                swipeRefresh.setRefreshing(false);
            }

            // Reopens the gate for the next actualizaEstados, including loads started by a swipe.
            refresh = true;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class cancelaPlaya extends AsyncTask<String, Void, Integer> {



        @Override
        protected Integer doInBackground(String... strings) {

            pasaInfo= new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strQuitando));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);
            try {
                return CONSULTAS_SQL.cancelaPlaya(ConexionSQL.conectar());
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer resultado) {


            if (resultado == -1) {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);

            } else {

                // After success, cambiaEstados(0) runs now, again when the Mensaje under request 8
                // closes, and a reload is forced with actualizaEstados(true) whatever the gate
                // says.
                cambiaEstados(0);
                contieneCuenta.setVisibility(View.GONE);
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strQuitadoPlaya));
                pasaError.putString(CONTEN, getResources().getString(R.string.strQuitadoPlayaCont));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 8);
                actualizaEstados(true);
            }

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class cancelaEvento extends AsyncTask<String, Void, Integer> {


        @Override
        protected Integer doInBackground(String... strings) {
            pasaInfo= new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strCancelando));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);
            try {
                tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), infoCentral.get(0).getId_artista());

                return CONSULTAS_SQL.cancelaSerenata(ConexionSQL.conectar(), infoCentral.get(0).getId_contrato(), respCancel, 0);
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }

        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // Error message under request 1, which onActivityResult ignores on return.
            if (resultado == -1) {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);

            } else {
                try {
                    notify.put( "name_artist", nombre);
                    notify.put("title", getResources().getString(R.string.strEventoCancelado));
                    notify.put("body", String.format(getResources().getString(R.string.strSerenataCanceladaBody3), nombre));
                    notify.put("idmio", "" + infoCentral.get(0) .getId_artista());
                    notify.put("idchater", "" + identificador);
                    notify.put("titulo", getResources().getString(R.string.strEventoCancelado));
                    notify.put("extra", String.format(getResources().getString(R.string.strSerenataCanceladaBody3), nombre));
                    notify.put("cuerpo", String.format(getResources().getString(R.string.strSerenataCanceladaCuerpo3), nombre));
                    notify.put("extra1", getResources().getString(R.string.strSerenataAceptadaPie));
                    notify.put("ideven", "" + infoCentral.get(0) .getId_contrato());
                    notify.put("token", tokenCliente);

                    CONSULTAS_SQL.notifica(getContext(), ConexionSQL.conectar(), notify);
                }catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException | JSONException e){
                    e.printStackTrace();
                }

                // Estado 4 has no case of its own in cambiaEstados and falls to the default
                // serenade card.
                cambiaEstados(4);
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strEventoCancelado));
                pasaError.putString(CONTEN, getResources().getString(R.string.strContratoCanceladoConten));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class cancelaServicio extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            pasaInfo= new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strCancelando));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);
            try {
                tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), infoCentral.get(0).getId_artista());

                return CONSULTAS_SQL.cancelaSerenata(ConexionSQL.conectar(), infoCentral.get(0).getId_contrato(), respCancel, 0);
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }

        }

        @Override
        protected void onPostExecute(Integer resultado) {


            if (resultado == -1) {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);

            } else {
                try {
                    notify.put("name_artist", nombre);
                    notify.put("title", getResources().getString(R.string.strEventoCancelado));
                    notify.put("body", String.format(getResources().getString(R.string.strSerenataCanceladaBody2), nombre));
                    notify.put("idmio", "" + infoCentral.get(0) .getId_artista());
                    notify.put("idchater", "" + identificador);
                    notify.put("titulo", getResources().getString(R.string.strEventoCancelado));
                    notify.put("extra", String.format(getResources().getString(R.string.strSerenataCanceladaBody2), nombre));
                    // This body also carries the contract's date and hour, filled into
                    // strSerenataCanceladaCuerpo2 ahead of the user's name.
                    notify.put("cuerpo", String.format(getResources().getString(R.string.strSerenataCanceladaCuerpo2), infoCentral.get(0) .getFecha(), infoCentral.get(0) .getHora(), nombre));
                    notify.put("extra1", getResources().getString(R.string.strSerenataAceptadaPie));
                    notify.put("ideven", "" + infoCentral.get(0) .getId_contrato());
                    notify.put("token", tokenCliente);

                    CONSULTAS_SQL.notifica(getContext(), ConexionSQL.conectar(), notify);
                }catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException | JSONException e){
                    e.printStackTrace();
                }

                // Estado 4, drawn by the default case of cambiaEstados.
                cambiaEstados(4);
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strEventoCancelado));
                pasaError.putString(CONTEN, getResources().getString(R.string.strContratoCanceladoConten));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);
            }

        }
    }



    /**
     * Closes a serenade after Calificador: confirmaSerenata gets the contract id, the comment and
     * points stored by onActivityResult, the user's identificador and the artist id; success
     * notifies the artist and passes estado 6, which cambiaEstados draws through its default case.
     */
    @SuppressLint("StaticFieldLeak")

    public class terminaServicio extends AsyncTask<String, Void, Integer> {



        @Override
        protected Integer doInBackground(String... strings) {
            pasaInfo= new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strTerminando));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);
            try {
                // The token fetch comes first; if it fails, confirmaSerenata is never called and
                // -1 is returned.
                tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), infoCentral.get(0).getId_artista());

                return CONSULTAS_SQL.confirmaSerenata(
                        ConexionSQL.conectar(),
                        infoCentral.get(0).getId_contrato(),
                        comentario,
                        puntos,
                        identificador,
                        infoCentral.get(0).getId_artista());
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }

        }

        @Override
        protected void onPostExecute(Integer resultado) {


            if (resultado == -1) {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);

            } else {
                try {
                    notify.put("name_artist", nombre);
                    notify.put("title", getResources().getString(R.string.strEventoRecibido));
                    notify.put("body", String.format(getResources().getString(R.string.strSerenatarecibidaBody), nombre));
                    notify.put("idmio", "" + infoCentral.get(0) .getId_artista());
                    notify.put("idchater", "" + identificador);
                    notify.put("titulo", getResources().getString(R.string.strEventoRecibido));
                    notify.put("extra", String.format(getResources().getString(R.string.strSerenatarecibidaBody), nombre));
                    // The body carries the contract's date and hour from the cached row, with the
                    // user's name last.
                    notify.put("cuerpo", String.format(getResources().getString(R.string.strSerenataRecibidaCuerpo), infoCentral.get(0) .getFecha(), infoCentral.get(0) .getHora(), nombre));
                    notify.put("extra1", getResources().getString(R.string.strExtraVerTermina));
                    notify.put("ideven", "" + infoCentral.get(0) .getId_contrato());
                    notify.put("token", tokenCliente);

                    CONSULTAS_SQL.notifica(getContext(), ConexionSQL.conectar(), notify);
                }catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException | JSONException e){
                    e.printStackTrace();
                }


                // Estado 6 has no case in cambiaEstados, so the default serenade card returns.
                cambiaEstados(6);
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strEventoTerminado));
                pasaError.putString(CONTEN, String.format(getResources().getString(R.string.strEventoRecibidoCont), infoCentral.get(0).getNombre_artista()));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);
            }

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class infoartista extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // The shared list is cleared before the query, so a failure leaves it empty, which
                // the request 20 path in onActivityResult treats as an artist that could not be
                // loaded.
                datosDelArtista.clear();
                datosDelArtista = CONSULTAS_SQL.buscArtistaPorId(ConexionSQL.conectar(), infoCentral.get(0).getId_artista());

                return datosDelArtista.size();
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }

        }

        @Override
        protected void onPostExecute(Integer resultado) {
            if (resultado == -1) {
                toast = Toast.makeText(getContext(), getResources().getString(R.string.strProConSer), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();

            } else {

                Fragment frag_Artista = new FPerfilArtistaUser();
                extra = new Bundle();
                extra.putString("img_perfil", datosDelArtista.get(0).getImg_perfil());
                extra.putString("nombre_grupo", datosDelArtista.get(0).getNombre_artista());
                extra.putInt("indice", 0);
                // enEvento is 9 once estado 9 has been drawn in this fragment and 0 before that.
                extra.putInt("enEvento", enEvento);

                frag_Artista.setArguments(extra);
                ((Inicio) getActivity()).cambiaFragment(frag_Artista, infoCentral.get(0).getNombre_artista());


            }

                if (swipeRefresh.isRefreshing()){
                    swipeRefresh.setRefreshing(false);
                }
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void cambiaEstados(int estado) {

        if (infoCentral.get(0).getPlaya() == 1) {
            // Only the background changes in this branch; the status text set by cambiaEstado
            // stays.
            textoMensajePriccipal.setBackground(getResources().getDrawable(R.drawable.borde_transparente));
            layoutBotones.removeAllViews();
            addCancela();
            lComunica.onFragComunication(103);
        } else {

            // Leaving the playa state: the hint and the counter are hidden together, keyed on the
            // hint's visibility.
            if(pulsaAqui.getVisibility() == View.VISIBLE){
                pulsaAqui.setVisibility(View.GONE);
                contieneCuenta.setVisibility(View.GONE);
            }

            switch (estado) {
                // Estado 0 and every unlisted code clear both containers, hide the view-artist
                // button and show only the serenade card with an empty message.
                case 0:
                default:
                    if (btnVerArtista.getVisibility() == View.VISIBLE) {
                        btnVerArtista.setVisibility(View.GONE);
                    }
                    btnProrroga.removeAllViews();
                    layoutBotones.removeAllViews();
                    addSerenatas();
                    textoMensajePriccipal.setText(null);
                    textoMensajePriccipal.setBackground(null);
                    break;
                // Estado 1: waiting text naming the artist, and the single cancel card that leads
                // to cancelaEvento.
                case 1:
                    if (contieneCuenta.getVisibility() == View.VISIBLE) {
                        contieneCuenta.setVisibility(View.GONE);
                    }
                    if(pulsaAqui.getVisibility() == View.VISIBLE){
                        pulsaAqui.setVisibility(View.GONE);
                    }
                    if (btnVerArtista.getVisibility() == View.GONE) {
                        btnVerArtista.setVisibility(View.VISIBLE);
                    }
                    textoMensajePriccipal.setBackground(getResources().getDrawable(R.drawable.borde_transparente));
                    textoMensajePriccipal.setText(Html.fromHtml(String.format(getResources().getString(R.string.strEsperandoRespuesta), infoCentral.get(0).getNombre_artista())));
                    layoutBotones.removeAllViews();
                    btnProrroga.removeAllViews();
                    addEspera();
                    break;
                // Estado 2: full contract text with artist, genre, formatted date and hour, then
                // the confirm card with confirm disabled and the prorroga card ruled by the clock.
                case 2:
                    if (contieneCuenta.getVisibility() == View.VISIBLE) {
                        contieneCuenta.setVisibility(View.GONE);
                    }
                    if(pulsaAqui.getVisibility() == View.VISIBLE){
                        pulsaAqui.setVisibility(View.GONE);
                    }
                    if (btnVerArtista.getVisibility() == View.GONE) {
                        btnVerArtista.setVisibility(View.VISIBLE);
                    }
                    textoMensajePriccipal.setBackground(getResources().getDrawable(R.drawable.borde_transparente));
                    // The unix time becomes weekday with day, month name and year, each from its
                    // own default-locale SimpleDateFormat, joined by the connectors in the literal
                    // pattern.
                    date = new Date(infoCentral.get(0).getUnixtime());
                    textoMensajePriccipal.setText(Html.fromHtml(String.format(getResources().getString(R.string.strSerenataPendiente),
                            infoCentral.get(0).getNombre_artista(),
                            infoCentral.get(0).getGenero(),
                            String.format("%s de %s del %s",
                                    new SimpleDateFormat("EEEE dd").format(date),
                                    new SimpleDateFormat("MMMM").format(date),
                                    new SimpleDateFormat("yyyy").format(date)
                            ), infoCentral.get(0).getHora())
                    ));
                    // A nonzero extension count is multiplied by 20 before formatting, so a count
                    // of 2 is shown as 40.
                    if (infoCentral.get(0).getProrroga() != 0) {
                        textoMensajePriccipal.append(Html.fromHtml(String.format(getString(R.string.strSeAgregaMas), infoCentral.get(0).getProrroga() * 20)));
                    }
                    layoutBotones.removeAllViews();
                    addConfirma(estado);
                    addProrroga(estado);

                    break;
                // Estado 9: enEvento is recorded for the profile screen, the prorroga card is
                // removed, and the confirm card is shown with cancel disabled.
                case 9:
                    enEvento = estado;
                    if (contieneCuenta.getVisibility() == View.VISIBLE) {
                        contieneCuenta.setVisibility(View.GONE);
                    }
                    if(pulsaAqui.getVisibility() == View.VISIBLE){
                        pulsaAqui.setVisibility(View.GONE);
                    }
                    if (btnVerArtista.getVisibility() == View.GONE) {
                        btnVerArtista.setVisibility(View.VISIBLE);
                    }
                    textoMensajePriccipal.setBackground(getResources().getDrawable(R.drawable.borde_transparente));
                    textoMensajePriccipal.setText(Html.fromHtml(String.format(getResources().getString(R.string.strEnSerenataCont),
                            infoCentral.get(0).getNombre_artista()
                    )));
                    layoutBotones.removeAllViews();
                    btnProrroga.removeAllViews();
                    addConfirma(estado);

                    break;

                // Estado 8: btnProrroga is not cleared here because addProrroga clears it, and
                // only its arrival button is active.
                case 8:
                    if (contieneCuenta.getVisibility() == View.VISIBLE) {
                        contieneCuenta.setVisibility(View.GONE);
                    }
                    if(pulsaAqui.getVisibility() == View.VISIBLE){
                        pulsaAqui.setVisibility(View.GONE);
                    }
                    if (btnVerArtista.getVisibility() == View.GONE) {
                        btnVerArtista.setVisibility(View.VISIBLE);
                    }
                    textoMensajePriccipal.setBackground(getResources().getDrawable(R.drawable.borde_transparente));
                    textoMensajePriccipal.setText(Html.fromHtml(String.format(getResources().getString(R.string.strArtistaLlego),
                            infoCentral.get(0).getNombre_artista(), getResources().getString(R.string.strConfirmaLlegada)
                    )));
                    layoutBotones.removeAllViews();
                    addProrroga(estado);
                    break;

                // Estado 10: text naming the artist and only the card for withdrawing the
                // extension.
                case 10:
                    if (contieneCuenta.getVisibility() == View.VISIBLE) {
                        contieneCuenta.setVisibility(View.GONE);
                    }
                    if(pulsaAqui.getVisibility() == View.VISIBLE){
                        pulsaAqui.setVisibility(View.GONE);
                    }
                    if (btnVerArtista.getVisibility() == View.GONE) {
                        btnVerArtista.setVisibility(View.VISIBLE);
                    }
                    textoMensajePriccipal.setBackground(getResources().getDrawable(R.drawable.borde_transparente));
                    textoMensajePriccipal.setText(Html.fromHtml(String.format(getResources().getString(R.string.strExtensionEnviadaCont),
                            infoCentral.get(0).getNombre_artista()
                    )));

                    layoutBotones.removeAllViews();
                    btnProrroga.removeAllViews();
                    addCancelaExtension();
                    break;

                // Rejection notice kept for three hours (10800000 ms) after the serenade time; for
                // example at T plus 2 hours the notice and view-artist button show, at T plus 4
                // hours only the plain default card does.
                case 3:
                    if ((infoCentral.get(0).getUnixtime() + 10800000) > System.currentTimeMillis()) {
                        if (btnVerArtista.getVisibility() == View.GONE) {
                            btnVerArtista.setVisibility(View.VISIBLE);
                        }
                        btnProrroga.removeAllViews();
                        layoutBotones.removeAllViews();
                        addSerenatas();
                        textoMensajePriccipal.setText(String.format(getResources().getString(R.string.strSerenataRechazada), infoCentral.get(0).getNombre_artista()));
                        textoMensajePriccipal.setBackground(getResources().getDrawable(R.drawable.borde_transparente));
                    } else {
                        if (btnVerArtista.getVisibility() == View.VISIBLE) {
                            btnVerArtista.setVisibility(View.GONE);
                        }
                        layoutBotones.removeAllViews();
                        addSerenatas();
                        textoMensajePriccipal.setText(null);
                        textoMensajePriccipal.setBackground(null);
                    }
                    break;
                // Cancellation notice with artist, date and hour, kept for five hours (18000000
                // ms) after the serenade time; after that the plain default card is shown.
                case 5:
                    if ((infoCentral.get(0).getUnixtime() + 18000000) > System.currentTimeMillis()) {
                        if (btnVerArtista.getVisibility() == View.GONE) {
                            btnVerArtista.setVisibility(View.VISIBLE);
                        }
                        btnProrroga.removeAllViews();
                        layoutBotones.removeAllViews();
                        addSerenatas();

                        textoMensajePriccipal.setBackground(getResources().getDrawable(R.drawable.borde_transparente));
                        textoMensajePriccipal.setText(Html.fromHtml(String.format(getResources().getString(R.string.strCanceloSerenata), infoCentral.get(0).getNombre_artista(), infoCentral.get(0).getFecha(), infoCentral.get(0).getHora())));
                    } else {
                        if (btnVerArtista.getVisibility() == View.VISIBLE) {
                            btnVerArtista.setVisibility(View.GONE);
                        }
                        btnProrroga.removeAllViews();
                        layoutBotones.removeAllViews();
                        addSerenatas();
                        textoMensajePriccipal.setText(null);
                        textoMensajePriccipal.setBackground(null);
                    }
                    break;

                // Same five-hour window as estado 5, with the strIncumplioSerenata text in place
                // of the cancellation text.
                case 7:
                    if ((infoCentral.get(0).getUnixtime() + 18000000) > System.currentTimeMillis()) {
                        if (btnVerArtista.getVisibility() == View.GONE) {
                            btnVerArtista.setVisibility(View.VISIBLE);
                        }
                        btnProrroga.removeAllViews();
                        layoutBotones.removeAllViews();
                        addSerenatas();
                        textoMensajePriccipal.setBackground(getResources().getDrawable(R.drawable.borde_transparente));
                        textoMensajePriccipal.setText(Html.fromHtml(String.format(getResources().getString(R.string.strIncumplioSerenata), infoCentral.get(0).getNombre_artista(), infoCentral.get(0).getFecha(), infoCentral.get(0).getHora())));
                    } else {
                        if (btnVerArtista.getVisibility() == View.VISIBLE) {
                            btnVerArtista.setVisibility(View.GONE);
                        }
                        btnProrroga.removeAllViews();
                        layoutBotones.removeAllViews();
                        addSerenatas();
                        textoMensajePriccipal.setText(null);
                        textoMensajePriccipal.setBackground(null);
                    }

                    break;
            }
        }
    }
}
