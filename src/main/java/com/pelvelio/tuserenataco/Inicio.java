/*
 * Runs the signed-in user's main screen. It copies the profile values from the launching intent
 * into static fields that fragments and other screens read, then swaps fragments in one container
 * from a drawer menu while keeping the static titulos list in step with the fragment back stack. A
 * background thread polls about every 30 seconds for the notification count and the La Playa list,
 * updating the menu badge and posting a system notification. A second thread drives an
 * eight-minute countdown bubble while a cancellation is in progress. A numbered tutorial overlay
 * runs through llamaTutorial, whose steps chain through indiceTuto and the delayed cleanup in
 * borraTuto; onCreate prepares what these rely on: the screen size, the inflated beach tutorial
 * layers and the started polling thread.
 */
package com.pelvelio.tuserenataco;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelvelio.bubbles.BubbleLayout;
import com.pelvelio.bubbles.BubblesManager;
import com.pelvelio.bubbles.OnInitializedCallback;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The four Comunicador interfaces are answered by onFragComunication, which receives integer codes
 * from fragments. Most state lives in fields rather than locals, and many fields are public static
 * so that other classes can read or set them without a reference to the activity.
 */
public class Inicio extends AppCompatActivity implements FPrincipal.Comunicador, FPublicaAnuncio.Comunicador, FFiltroArtistas.Comunicador, FAgendado.Comunicador {

    private static final String TAG = "INICIO";
    /**
     * One ConsultasSQL instance serves the polling thread, the countdown thread and the
     * AsyncTasks; each query call below opens its own connection with ConexionSQL.conectar()
     * instead of sharing one.
     */
    private static final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();

    /* ============== Declaración de variables =================== */

        // Binder parametros de vista
        protected Context context; protected MenuItem element; protected String before, counter;
        /**
         * soporte, cambiaPass and notificationIntent are rebuilt each time they are used;
         * transaction holds only the latest transaction begun by cambiaFragment.
         */
        protected Intent soporte, notificationIntent, cambiaPass; protected FragmentTransaction transaction; private LayoutInflater inflater;
        /**
         * The channel id is used twice: to create the channel on API 26 and later, and in
         * notificaMe through setChannelId. Both must match for the notification to use the channel
         * configured in onCreate.
         */
        protected ImageView ibMenu; protected final String NOTIFICATION_CHANNEL_ID = "4565"; protected String spaNotify; protected LinearLayout.LayoutParams parametros;
        /**
         * enconteo is the loop flag of the countdown thread; it is written from the UI thread,
         * from the countdown thread and from addNewCanceler, which clears it to stop an old
         * countdown before starting a new one.
         */
        protected SpannableString sColored; protected final String NOTIFICATION_CHANNEL_NAME = "tuserix"; private boolean enconteo;
        /**
         * timerCancel and mensajeCancel are views inside bubbleCancel, so they exist only after
         * addNewCanceler has inflated the bubble; the countdown runnables and intentanContactar
         * write to them.
         */
        private TextView tituloBarra; protected TextView timerCancel, mensajeCancel; protected Menu menuNav; protected BubbleLayout bubbleCancel;

        /**
         * Keys under which onSaveInstanceState stores the selected fragment index and the bar
         * title.
         */
        protected final String CURRENT_FRAGMENT = "fragmento_actual"; protected final String CURRENT_TITLE = "titulo_actual";
        /**
         * tutoInicio is the overlay container that tutorial steps are added to and cleared from;
         * fragmentoPrincipal is the fragment container, hidden during the payment walkthrough
         * (step 23).
         */
        private ViewGroup fragmentoPrincipal, tutoInicio; private ConstraintLayout tutorial;
        /**
         * Reused animator fields; each tutorial step overwrites them, so they refer only to the
         * most recently built animation.
         */
        private ObjectAnimator animatorX, animatorAlpha, animatorPlaya0, animatorPlaya8;
        /**
         * Countdown state: min and seg hold the remaining time, moderador counts seconds since the
         * last contact attempt, verificador counts seconds since the last reply check and restemp
         * keeps that check's result. Code 102 in onFragComunication sets them, the countdown
         * thread advances them, and the posted UI runnables read and reset moderador.
         */
        private Thread reloj; private int min, seg, moderador, verificador, restemp; private String segS; private BubblesManager bubblesManager;
        /**
         * fPrincipal keeps the fragment found in the container at start so the main menu entry can
         * return to that same instance; selfrag holds the last result of selFragment.
         */
        private NavigationView navigationView; private Fragment fPrincipal, pFranmento, selfrag;
        /**
         * With the start value 25 the first poll in cuentaNotify comes after about five one-second
         * sleeps instead of thirty: 25, 26 … 30, then the poll runs and the counter returns to 0.
         * ALTO and ANCHO are the screen height and width in pixels. idtemporal is the id obtained
         * by the first contact attempt and reused by later attempts and by the reply check.
         */
        private DrawerLayout mDrawerLayout; private int currentFragment, inte, ALTO, ANCHO, controlThread = 25, idtemporal;
        /**
         * Vibration pattern in milliseconds, alternating wait and vibrate: start at once, vibrate
         * 200, pause 100, vibrate 300, pause 100, vibrate 200. The channel and the pre-API-26
         * builder both use it. esteAlto is a scratch y position reused by several beach tutorial
         * steps.
         */
        private boolean resetTuto; private float esteAlto = 0; private long[] vibrate = new long[]{0,200,100,300,100,200};

        // Notificaciones
        private NotificationManager nm;

        // Binder para informacion
        public final HelperDB mHelper = new HelperDB(this);

        // Objeto para almacenar y manejar objetos de la vista
        private SharedPreferences.Editor miedit; private SharedPreferences datos; public static boolean onPlaya, isTutor, isFinish, isSaveInstance, isFacebook, isPush = false, isPlaya;
        /**
         * datosPasados holds the launching intent's extras at start and is later reused as the
         * bundle sent to CambiaPass; datosFrame carries arguments to the web viewer fragment;
         * extra carries arguments for the profile fragment and the notification intent.
         */
        private Bundle datosPasados, datosFrame, extra;

        // Datos que se le pasaran al fragmento o a la activity
        public static boolean isAlive, enchat, newMessage, yaNotify = false, yaPaso = false;
        /**
         * Profile values copied from the launching intent in onCreate. Being static, they keep
         * their values across recreation of the activity within the same process, and other
         * classes read them directly.
         */
        public static String correo, nombre, nombre_artista, telefono, ciudad; private static String numero_documento;
        /**
         * fragmentoActual is the title of the fragment on top of the back stack, kept current by
         * the back stack listener, which compares it against string resources to decide which
         * screen tutorial to show.
         */
        public static String genero, subgenero, website, descripcion, disponibilidad, latLng; public static String position, voces, formato; protected String fragmentoActual;
        /**
         * indiceTuto is the tutorial step to show after the current one is cleared: 0 ends the
         * tutorial, 100 forces the overlay views to be removed, and 13 to 19 keep the beach layers
         * on screen. cuentaTuto gates the tutorials: at 3 or less they can appear, and the hide
         * option stores 10. lastEntr is the back stack entry count after the last change.
         */
        public static int identificador, nivel, estado, aprobado, indexLista, indexListaAgenda, promedio, integrantes, indiceTuto, cuentaTuto, mapIndice; private static int disponible, lastEntr;
        /**
         * respCancel goes into the retry message and is passed to cancelaSerenataArtista; control
         * is the step counter of the payment walkthrough; cont counts replays of the repeating
         * hand animations.
         */
        public static String imgPerfil, mailCliente, respCancel; private static String titulo, eventos; private int control, cont;
        /**
         * titulos is a title stack parallel to the fragment back stack: index 0 is the main title,
         * cambiaFragment pushes one title per transaction and onBackPressed pops one. coutNoty is
         * the last count from the polling thread; resint chooses which retry text the countdown
         * uses.
         */
        public static int indice, miIndice, coutNoty, resint; public static long pasaUnixtime, pasadiaSemana; public static ArrayList<String> titulos = new ArrayList<>();
        public static List<ModelDatos> listaChaters = new ArrayList<>(), datosDelArtista = new ArrayList<>();
        public static List<ModelContratos> listaContratos = new ArrayList<>(), datosContrato = new ArrayList<>();
        public static List<ModelSemana> contratosSemana = new ArrayList<>();
        /**
         * infoCentral's first entry is read by tutorial step 21 to choose the next step, so this
         * list must hold at least one entry when that step runs.
         */
        public static List<ModelInfoCentral> infoCentral = new ArrayList<>();
        public static ArrayList<ModelNotify> listaNotify = new ArrayList<>();
        /**
         * listaPlaya is replaced as a whole by the polling thread; its size is the number shown in
         * the La Playa notification.
         */
        public static ArrayList<ModelPlaya> listaPlaya = new ArrayList<>();
        /**
         * Values for the outgoing notifications of the cancellation flow. This class reads the
         * keys nombrecliente, token, Id_contrato, fecha and hora, which must be present when code
         * 102 arrives, and writes title, titulo, extra, body, cuerpo, extra1 and ideven before
         * each send.
         */
        public static Map<String, String> mapNotify = new HashMap<>();
        /**
         * Collects the return value of every notifica call made by intentanContactar during one
         * cancellation; addNewCanceler clears it and cancela hands the whole list to
         * bloqueRespuesta.
         */
        public static List<Integer> intenoty = new ArrayList<>();
        /**
         * One flag per tutorial index 0 to 29; 1 means that step was shown during this run.
         * Because the array is static, onCreate and the reset menu entry clear it explicitly.
         */
        public static int[] tutoVisto = new int[30];
        /**
         * Animators for the payment walkthrough (step 23); they are fields because its touch
         * handler rebuilds and restarts them on later touches.
         */
        protected ObjectAnimator payuOrSave, savePago, contentTocaRegPago, contentTocaRegPagoY, imgPayu, regPagIni, regPagIni1, regPagIni2;
        protected ObjectAnimator merchant, merchantArrow, acountArrow, acount, apikeyArrow, apikey, apiLoginArrow, apiLogin;
        /**
         * Beach tutorial layers, inflated in onCreate. Steps 13 to 19 add and move them without
         * inflating them, while steps 12 and 28 inflate fresh copies of some of them.
         */
        protected ConstraintLayout playa_0, playa_1, playa_2, playa_3, playa_35, playa_4, playa_5, playa_6, playa_7, playa_8;
        /**
         * Shared set that each step replaces with a new AnimatorSet before starting it, so the
         * field refers only to the most recently started set.
         */
        private AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Default slide and fade length for tutorial views; borraTuto waits the same one second so a
     * slide-out can finish before its views are removed.
     */
    private long animationDuration = 1000;//In milliseconds

    /**
     * Builds the screen, fills the static profile on a fresh start only, wires menu and back stack
     * handling, creates the notification channel, starts the first tutorial when due and starts
     * the polling thread.
     */
    @SuppressLint("InflateParams") @Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);

        // Only a fresh launch reads the intent extras; after recreation the static fields still
        // hold the earlier values. Each getter supplies a default used when the key is absent, for
        // example nivel 5, integrantes 1 and cuentaTuto 1.
        if(savedInstanceState == null){

            Log.d("INICIO", "====================================================");

            datosPasados = getIntent().getExtras();
            identificador = datosPasados.getInt("identificador",0);
            nombre = datosPasados.getString("nombre","Not nameface!");
            correo = datosPasados.getString("correo","Not email!");
            nivel = datosPasados.getInt("nivel",5);
            // 00 is an octal literal equal to 0; the same holds for aprobado and promedio below.
            estado = datosPasados.getInt("estado",00);
            nombre_artista = datosPasados.getString("nombre_artista","Not nameface!");
            numero_documento = datosPasados.getString("numero_documento","Not Number");
            telefono = datosPasados.getString("telefono","Not defined");
            ciudad = datosPasados.getString("ciudad","Not defined");
            genero = datosPasados.getString("genero","Not defined");
            subgenero = datosPasados.getString("subgenero","Not defined");
            website = datosPasados.getString("website","Not defined");
            descripcion = datosPasados.getString("descripcion",getResources().getString(R.string.strNoDescripcion));
            disponibilidad = datosPasados.getString("disponibilidad","Not defined");
            // Default coordinates as a "lat, lng" text pair, used when the extra is missing.
            latLng = datosPasados.getString("latLng","4.7010, -74.0802");
            disponible = datosPasados.getInt("disponible",0);
            aprobado = datosPasados.getInt("aprobado",00);
            promedio = datosPasados.getInt("promedio",00);
            voces = datosPasados.getString("voces","Not defined");
            formato = datosPasados.getString("formato","Not defined");
            integrantes = datosPasados.getInt("integrantes",1);
            imgPerfil = datosPasados.getString("img_perfil","empty");
            cuentaTuto = datosPasados.getInt("cuentaTuto",1);
            // isFacebook decides below whether the change-password entry is shown.
            isFacebook = datosPasados.getBoolean("isFacebook",false);

            Log.d("INICIO", "=== identificador = " + identificador);
            Log.d("INICIO", "=== nombre = " + nombre);
            Log.d("INICIO", "=== correo = " + correo);
            Log.d("INICIO", "=== nivel = " + nivel);
            Log.d("INICIO", "=== estado = " + estado);
            Log.d("INICIO", "=== nombre_artista = " + nombre_artista);
            Log.d("INICIO", "=== numero_documento = " + numero_documento);
            Log.d("INICIO", "=== telefono = " + telefono);
            Log.d("INICIO", "=== ciudad = " + ciudad);
            Log.d("INICIO", "=== genero = " + genero);
            Log.d("INICIO", "=== subgenero = " + subgenero);
            Log.d("INICIO", "=== website = " + website);
            Log.d("INICIO", "=== descripcion = " + descripcion);
            Log.d("INICIO", "=== disponibilidad = " + disponibilidad);
            Log.d("INICIO", "=== latLng = " + latLng);
            Log.d("INICIO", "=== disponible = " + disponible);
            Log.d("INICIO", "=== aprobado = " + aprobado);
            Log.d("INICIO", "=== promedio = " + promedio);
            Log.d("INICIO", "=== voces = " + voces);
            Log.d("INICIO", "=== formato = " + formato);
            Log.d("INICIO", "=== integrantes = " + integrantes);
            Log.d("INICIO", "=== Tutorial = " + cuentaTuto);
            Log.d("INICIO", "====================================================");

            // titulos is cleared before the main title is added further down, so on a fresh start
            // index 0 is the root entry and nothing from a previous instance remains.
            isSaveInstance = false;
            titulos.clear();
        }

        // The layout must be set before the findViewById calls below can find any view.
        setContentView(R.layout.vista_inicio);

        // Referencia a componentes de la vista
        mDrawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navview);
        tituloBarra = findViewById(R.id.tvTituloEnbarra);
        ibMenu = findViewById(R.id.ibMenu);
        tutoInicio = findViewById(R.id.tutoInicio);
        fragmentoPrincipal = findViewById(R.id.fragmentoPrincipal);

        // Seteo de variables estaticas para comunicacion de activitys y\o fragments
        isAlive = true;
        // Static flags are reset here because they outlive any single activity instance and may
        // still hold values from an earlier one.
        enchat = false;
        newMessage = false;
        titulos.add(getResources().getString(R.string.strMenu_principal));
        titulo = getResources().getString(R.string.strMenu_principal);
        // The container's initial fragment is kept so the main menu entry puts that same instance
        // back instead of creating a new FPrincipal.
        fPrincipal = getSupportFragmentManager().findFragmentById(R.id.fragmentoPrincipal);
        selfrag = fPrincipal;
        // The application context is kept for the polling thread's connectivity check, which runs
        // off the UI thread.
        context = getApplicationContext();
        inflater = LayoutInflater.from(this);
        // Before any navigation the current screen is the main one.
        fragmentoActual = titulos.get(0);


        // Glide loads the menu drawable into the drawer button.
        Glide.with(this).load(R.drawable.menu).into(ibMenu);

        /* == Permiso de Overlay a partir de la API 23 == */
        if(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.M) {

            // From API 23 the bubble needs the overlay permission. Without it, the settings screen
            // opens with request code 11, and onActivityResult sets the bubble up on return.
            if (Settings.canDrawOverlays(this)) {
                Log.d("INICIO", "Ya tiene permiso de superposición");
                initializeBubble();
            } else {
                Log.d("INICIO", "No tiene permiso de superposición");
                startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), 11);
            }
        }else{
            initializeBubble();
        }

        // Every launch subscribes to topic "tuser"; approved artists (aprobado 1) also to
        // "artistas", everyone else to "usuarios".
        FirebaseMessaging.getInstance().subscribeToTopic("tuser");

        if(aprobado == 1) {
            FirebaseMessaging.getInstance().subscribeToTopic("artistas");
        }else{
            FirebaseMessaging.getInstance().subscribeToTopic("usuarios");
        }

        // For accounts that arrived with isFacebook set, the change-password entry is hidden.
        if(isFacebook) {
            MenuItem itmenuCambiaPass = navigationView.getMenu().findItem(R.id.itmenuCambiaClave);
            itmenuCambiaPass.setVisible(false);
        }

        // With cuentaTuto 3 or less the reset entry is hidden and the hide entry shown; above 3 it
        // is the reverse. The two tutorial menu actions swap them again when used.
        if(cuentaTuto <= 3 ){
            MenuItem itmenuResetTuto = navigationView.getMenu().findItem(R.id.itmenuResetTuto);
            itmenuResetTuto.setVisible(false);
        }else{
            MenuItem itmenuOcultarTutor = navigationView.getMenu().findItem(R.id.itmenuOcultarTutor);
            itmenuOcultarTutor.setVisible(false);
        }

        // The map entry, which opens the payments screen, starts hidden.
        MenuItem itmenuMapa = navigationView.getMenu().findItem(R.id.itmenuMapa);
        itmenuMapa.setVisible(false);


        // When aprobado is not 1 the artist entries go (itmenuPerfilArtista, itmenuLaPlaya,
        // itmenuAgenda, itmenuCreditos, itmenuServicio); for approved artists itmenuContactanos,
        // itmenuTrabaja, itmenuPuntos and itmenuHistory go instead.
        if(aprobado != 1) {
            ocultaItemsArtista();
        }else{
            ocultaItemsUsuario();
        }

        //Inicia array de tutoriales
        for(int i = 0; i < tutoVisto.length; i++){
            // tutoVisto is static, so flags left by an earlier instance in the same process are
            // cleared here.
            tutoVisto[i] = 0;
        }

        // Acciones a ejecutar cuando se presiona el botón de menú
        ibMenu.setOnClickListener(new View.OnClickListener() {
            // The button does nothing while a tutorial is on screen. On early runs (cuentaTuto
            // below 2) the first press shows step 29 instead of opening the drawer; that step
            // marks tutoVisto[29], so the next press opens the drawer.
            @Override public void onClick(View v) {
                if (!isTutor){
                    if(cuentaTuto<2 && tutoVisto[29] == 0){
                        llamaTutorial(29);
                    }else verMenu();
                }
            }
        });

        // Acciones a ejecutar cuando se seleccione un item del menú
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // Screen entries set titulo and push a fragment through cambiaFragment, which adds one
            // back stack entry and one title per choice, even when that screen is already showing.
            // Customer service, change password, the tutorial toggles, exit and unknown ids push
            // nothing.
            @SuppressWarnings("unused")
            @Override public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                mDrawerLayout.closeDrawers();// Cerrar menú deslizante cuando se presiones un item
                switch (menuItem.getItemId()) {
                    case R.id.itmenuPrincipal:
                        titulo = getResources().getString(R.string.strMenu_principal);
                        // The main entry reuses the original fragment instance rather than a new
                        // one.
                        cambiaFragment(fPrincipal,  titulo);
                        break;
                    case R.id.itmenuCreditos:
                        titulo = getResources().getString(R.string.strMenu_puntos);
                        pFranmento = selFragment(4);
                        cambiaFragment(pFranmento,  titulo);
                        break;
                    case R.id.itmenuAgenda:
                        titulo = getResources().getString(R.string.strMenu_Eventos);
                        pFranmento = selFragment(3);
                        cambiaFragment(pFranmento,  titulo);
                        break;
                    case R.id.itmenuLaPlaya:
                        titulo = getResources().getString(R.string.strMenu_laPlaya);
                        pFranmento = selFragment(6);
                        cambiaFragment(pFranmento,  titulo);
                        break;
                    case R.id.itmenuPerfilArtista:
                        titulo = getResources().getString(R.string.strMenu_Perfil);
                        pFranmento = selFragment(2);
                        cambiaFragment(pFranmento,  titulo);
                        break;
                    case R.id.itmenuNotificaciones:
                        titulo = getResources().getString(R.string.strMenu_notificaciones);
                        pFranmento = selFragment(7);
                        cambiaFragment(pFranmento,  titulo);
                        break;
                    case R.id.itmenuMapa:
                        // The title here is a literal rather than a string resource; it still
                        // becomes the back stack entry name like any other title.
                        titulo = "Pagos";
                        pFranmento = new FPagos();
                        cambiaFragment(pFranmento,  titulo);
                        break;
                    case R.id.itmenuContactanos:
                        titulo = getResources().getString(R.string.strMenu_contactanos);
                        pFranmento = selFragment(8);
                        cambiaFragment(pFranmento,  titulo);
                        break;
                    case R.id.itmenuServicio:
                        // Customer service opens its own activity, so no back stack entry or title
                        // is pushed.
                        soporte = new Intent().setClass(Inicio.this, ServicioCliente.class);
                        startActivity(soporte);
                        break;
                    case R.id.itmenuTrabaja:
                        titulo = getResources().getString(R.string.strMenu_trabaja);
                        pFranmento = selFragment(9);
                        cambiaFragment(pFranmento,  titulo);
                        break;
                    case R.id.itmenuPuntos:
                        titulo = getResources().getString(R.string.strPuntos);
                        pFranmento = selFragment(5);
                        cambiaFragment(pFranmento, titulo);
                        break;
                    case R.id.itmenuHistory:
                        titulo = getResources().getString(R.string.strMenu_history);
                        pFranmento = selFragment(55);
                        cambiaFragment(pFranmento, titulo);
                        break;
                    case R.id.itmenuCambiaClave:

                        // CambiaPass receives the email and vienede 2; its result returns with
                        // request code 3, which onActivityResult has no case for.
                        datosPasados = new Bundle();
                        datosPasados.putString("email", correo);
                        datosPasados.putInt("vienede", 2);

                        cambiaPass = new Intent().setClass(Inicio.this, CambiaPass.class);
                        cambiaPass.putExtras(datosPasados);
                        startActivityForResult(cambiaPass,3);

                        break;
                    case R.id.itmenuOcultarTutor:
                        // Stores cuentaTuto 10 so later runs skip the tutorials, swaps the two
                        // menu entries, and calls llamaTutorial(0) to fade out and clear any step
                        // on screen.
                        cuentaTuto = 10;
                        isFinish = false;
                        resetTuto = false;
                        datos = PreferenceManager.getDefaultSharedPreferences(Inicio.this);
                        miedit = datos.edit();
                        miedit.putInt("cuentaTuto", cuentaTuto);
                        miedit.apply();
                        Toast.makeText(Inicio.this, getResources().getString(R.string.strMenu_tutor_oculto), Toast.LENGTH_LONG).show();
                        navigationView.getMenu().findItem(R.id.itmenuResetTuto).setVisible(true);
                        navigationView.getMenu().findItem(R.id.itmenuOcultarTutor).setVisible(false);
                        llamaTutorial(0);
                        break;
                    case R.id.itmenuResetTuto:
                        // cuentaTuto 0 reopens the gates that test for 3 or less; isFinish true
                        // makes the next llamaTutorial fade the overlay back in; resetTuto true
                        // makes it install the tap-to-advance handler, which a run that started
                        // with the tutorial off never installed.
                        cuentaTuto = 0;
                        isFinish = true;
                        resetTuto = true;

                        datos = PreferenceManager.getDefaultSharedPreferences(Inicio.this);
                        miedit = datos.edit();
                        miedit.putInt("cuentaTuto", cuentaTuto);
                        miedit.apply();
                        for(int i = 0; i < tutoVisto.length; i++){
                            tutoVisto[i] = 0;
                        }
                        Toast.makeText(Inicio.this, getResources().getString(R.string.strMenu_tutor_visible), Toast.LENGTH_LONG).show();
                        navigationView.getMenu().findItem(R.id.itmenuResetTuto).setVisible(false);
                        navigationView.getMenu().findItem(R.id.itmenuOcultarTutor).setVisible(true);
                        break;
                    case R.id.itmenuSalir:

                        // Exit clears every value in the default SharedPreferences, including
                        // cuentaTuto and enCancelacion.
                        datos = PreferenceManager.getDefaultSharedPreferences(Inicio.this);
                        miedit = datos.edit();
                        miedit.clear();
                        miedit.apply();

                        // Facebook permissions are revoked with the request's own token, and the
                        // SDK logout runs at once too: onDestroy may end the process before that
                        // request completes.
                        if(AccessToken.getCurrentAccessToken() != null){
                            Log.d("INICIO", "Cerrando sesion en facebook");
                            GraphRequest delPermRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse graphResponse) {
                                    LoginManager.getInstance().logOut();
                                }
                            });delPermRequest.executeAsync();
                            LoginManager.getInstance().logOut();
                        }

                        // ciao tells onDestroy to end the process after finish() tears the
                        // activity down.
                        ciao = true;
                        finish();

                        break;
                    default: // Si no se pulso ningún botón:
                        // Unknown ids only show a toast with the raw id.
                        Toast.makeText(Inicio.this, "pulsaste en el menu" + menuItem.getItemId(), Toast.LENGTH_LONG).show();
                }

                // Choosing any entry while a tutorial is showing ends it. indiceTuto 100 matters:
                // borraTuto keeps the overlay views while indiceTuto is 13 to 19, so a beach step
                // would otherwise stay on screen.
                if(isTutor){
                    indiceTuto = 100;
                    llamaTutorial(0);
                }

                // Returning false leaves the chosen item without the selected highlight.
                return false;
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // Runs after every push and pop. The top entry's name is the title cambiaFragment
                // passed to addToBackStack, so after opening only the notifications screen the
                // count is 1 and fragmentoActual becomes the notifications title; with no entries
                // it falls back to titulos.get(0).
                lastEntr = getSupportFragmentManager().getBackStackEntryCount();

                Log.d("INICIO", "Back Stack Entry: " +lastEntr);

                if(lastEntr >= 1)
                    fragmentoActual = getSupportFragmentManager().getBackStackEntryAt(lastEntr - 1).getName();
                else
                    fragmentoActual = titulos.get(0);

                // Each screen tutorial shows once per run, guarded by its tutoVisto slot, and only
                // while cuentaTuto is 3 or less: only those runs set the overlay and its touch
                // handler up at start.
                if(fragmentoActual.equalsIgnoreCase(getResources().getString(R.string.strMenu_notificaciones)) && cuentaTuto <= 3 && tutoVisto[26] == 0){
                    llamaTutorial(26);
                }

                // onPlaya is true only while La Playa is on top; the polling thread reads it to
                // skip the La Playa system notification.
                onPlaya = fragmentoActual.equalsIgnoreCase(getResources().getString(R.string.strMenu_laPlaya));

                if(fragmentoActual.equalsIgnoreCase(getResources().getString(R.string.strEscojeGenero)) && cuentaTuto <= 3 && tutoVisto[7] == 0){
                    llamaTutorial(7);
                }

                if(fragmentoActual.equalsIgnoreCase(getResources().getString(R.string.strResrvaaraYa)) && cuentaTuto <= 3 && tutoVisto[12] == 0){
                    llamaTutorial(12);
                }

                if(fragmentoActual.equalsIgnoreCase(getResources().getString(R.string.strMenu_Perfil)) && cuentaTuto <= 3 && tutoVisto[24] == 0){
                    llamaTutorial(24);
                }

            }
        });

        // res is cached for notificaMe, which the polling thread triggers later through
        // runOnUiThread.
        res = getResources();
        nm = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        // Channels exist only from API 26; on older versions notificaMe sets sound and vibration
        // on the builder instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(res.getColor(R.color.colorBarra));
            channel.enableVibration(true);
            channel.setVibrationPattern(vibrate);
            nm.createNotificationChannel(channel);
        }

        // Screen size in pixels; tutorial steps compare ALTO with 1000 and 1200 to choose
        // positions for smaller and larger screens.
        ANCHO = getResources().getDisplayMetrics().widthPixels;
        ALTO = getResources().getDisplayMetrics().heightPixels;

        Log.d("INICIO", "\nMetricas" + "\nAlto: " + ALTO + "\nAncho: " + ANCHO + "\ndpi: " + getResources().getDisplayMetrics().densityDpi + "\nDensidad: " + getResources().getDisplayMetrics().density);

        /** INICIALIZANDO TUTORIAL DE LA PLAYA */
        playa_0 = (ConstraintLayout) inflater.inflate(R.layout.tuto_playa_00, null, false);
        // The beach layers are inflated ahead of time because steps 13 to 19 add and move playa_2
        // to playa_8 without inflating them.
        playa_1 = (ConstraintLayout) inflater.inflate(R.layout.tuto_playa_01, null, false);
        playa_2 = (ConstraintLayout) inflater.inflate(R.layout.tuto_playa_02, null, false);
        playa_3 = (ConstraintLayout) inflater.inflate(R.layout.tuto_playa_03, null, false);
        playa_35 = (ConstraintLayout) inflater.inflate(R.layout.tuto_playa_035, null, false);
        playa_4 = (ConstraintLayout) inflater.inflate(R.layout.tuto_playa_04, null, false);
        playa_5 = (ConstraintLayout) inflater.inflate(R.layout.tuto_playa_05, null, false);
        playa_6 = (ConstraintLayout) inflater.inflate(R.layout.tuto_playa_06, null, false);
        playa_7 = (ConstraintLayout) inflater.inflate(R.layout.tuto_playa_07, null, false);
        playa_8 = (ConstraintLayout) inflater.inflate(R.layout.tuto_playa_08, null, false);


        // Below 3 the tutorial starts at step 1, which also installs the overlay's tap handler;
        // otherwise the overlay is hidden and the flags that would show it again are cleared. With
        // cuentaTuto 1 from the extras, step 1 starts and sumaTutorial then stores 2.
        if(cuentaTuto < 3 ) {
            for(int i = 0; i < tutoVisto.length; i++){
                tutoVisto[i] = 0;
            }
            /** MOSTRANDO SLIDE IZQUIERDO */
            llamaTutorial(1);
        }else{
            tutoInicio.setVisibility(View.INVISIBLE);
            isFinish = false;
            resetTuto = false;
        }

        // The count is tested above before it is incremented and stored, so the value read at
        // launch decides this run.
        sumaTutorial();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();
        // enCancelacion 0 means no cancellation countdown is active; bubble taps read it before
        // removing the bubble.
        edit.putInt("enCancelacion", 0);
        edit.apply();

        // The countdown thread is created here but started only by addNewCanceler.
        reloj = new Thread(runreloj);

        // A Thread can be started only once, hence the state check.
        if(cuentaNotify.getState() == Thread.State.NEW) {
            cuentaNotify.start();
        }

    }

    /**
     * Writes the navigation and profile values into the bundle and sets isSaveInstance, which
     * stays true until onResume clears it.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        //salvamos el estado del objeto
        outState.putInt(CURRENT_FRAGMENT, currentFragment);
        outState.putString(CURRENT_TITLE, titulo);
        outState.putInt("identificador", identificador);
        outState.putString("nombre", nombre);
        outState.putString("correo", correo);
        outState.putInt("nivel", nivel);
        outState.putInt("estado", estado);
        outState.putString("nombre_artista", nombre_artista);
        outState.putString("numero_documento", numero_documento);
        outState.putString("telefono", telefono);
        outState.putString("ciudad", ciudad);
        outState.putString("genero", genero);
        outState.putString("website", website);
        outState.putString("descripcion", descripcion);
        outState.putString("disponibilidad", disponibilidad);
        outState.putString("latLng", latLng);
        outState.putInt("disponible", disponible);
        outState.putInt("aprobado", aprobado);
        outState.putString("img_perfil", imgPerfil);
        isSaveInstance = true;
        super.onSaveInstanceState(outState);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 11 here is a runtime permission result and only logs whether camera
            // access is granted; the same number in onActivityResult refers to the overlay
            // settings screen.
            case 11:
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Log.d("INICIO", "You have permission to camera");
                }
        }
    }

    @SuppressLint("NewApi")
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 21 and 22 open the notifications and beach screens; 11 returns from the overlay
        // permission screen; other codes are ignored here.
        switch (requestCode) {
            case 11:
                // The user may return from the settings screen without granting the permission, so
                // it is tested again before the bubble manager is built.
                if (Settings.canDrawOverlays(this)) initializeBubble();
                break;
            case 21: // recibo notificacion
                titulo = getResources().getString(R.string.strMenu_notificaciones);
                pFranmento = selFragment(7);
                cambiaFragment(pFranmento, titulo);
                break;
            case 22: // viene de la playa
                titulo = getResources().getString(R.string.strMenu_laPlaya);
                pFranmento = selFragment(6);
                cambiaFragment(pFranmento, titulo);
                break;
        }
    }

    @Override public void onFragComunication(int fCom) {
        // Codes 8, 10, 11 and 12 are tutorial step numbers shown directly; 102 starts a
        // cancellation countdown; 103 shows the beach intro after the slide-down step.
        Log.w(TAG, "onFragComunication paso el prametro: " + fCom);
        switch (fCom){
            case 8:
            case 10:
            case 11:
            case 12:
                llamaTutorial(fCom);
                break;
            case 102:

                // With min 7 and seg 60 the first tick shows 07:59 and tick 480 shows 00:00; tick
                // 481 drops min to -1 and ends the flow, about eight minutes in all. inte starts
                // at 1 for the first contact attempt.
                min = 7;
                seg = 60;
                inte = 1;
                moderador = 0;
                verificador = 0;
                restemp = 0;

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                // A flag left by an earlier countdown is cleared; addNewCanceler sets it to 1
                // again.
                if(pref.getInt("enCancelacion",0) == 1) {
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putInt("enCancelacion", 0);
                    edit.apply();
                }//inicializa la cuenta

                // The fragment that sent the code is popped, with its title, before the bubble
                // appears.
                onBackPressed();
                addNewCanceler();//inicia la burbuja que muestra el contador
                break;
            case 103:
                // Step 28 is shown only after the slide-down step 21 has run, and only once,
                // tracked in slot 29; that slot also stops the menu button from showing step 29
                // later in this run.
                if (cuentaTuto <= 3 && tutoVisto[29] == 0 && tutoVisto[21]==1){
                    llamaTutorial(28);
                    tutoVisto[29] = 1;
                }
                break;
        }
    }

    /**
     * Pops the top fragment, then shows the title now on top and drops the last one. It expects
     * lastEntr to hold the count after the pop: with titulos [main, A, B] and lastEntr 1, the bar
     * shows A and B is removed.
     */
    @Override public void onBackPressed() { super.onBackPressed();
        enchat = false;
        tituloBarra.setText(titulos.get(lastEntr));
        titulos.remove(titulos.size() - 1);
        if(isTutor){
            // If the payment walkthrough had hidden the fragment container it is shown again, and
            // the tutorial ends with indiceTuto 100 so borraTuto removes its views.
            if(fragmentoPrincipal.getVisibility() == View.INVISIBLE){fragmentoPrincipal.setVisibility(View.VISIBLE);}
            indiceTuto = 100;
            llamaTutorial(0);
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { Log.d("INICIO", "keyCode: " + keyCode); Log.d("INICIO", "LastEntry: " + lastEntr); Log.d("INICIO", "KeyEvent: " + event.getRepeatCount());
        // At the root (no back stack entries) the first back press sends the task to the
        // background instead of finishing the activity, so the back key does not reach
        // onBackPressed there. Auto-repeat events (repeat count above 0) go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && lastEntr == 0) {
            Log.d("INICIO", "minimizando app");  moveTaskToBack(true); return true;}
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isSaveInstance is cleared because the activity is interactive again.
        isSaveInstance = false;
        // isPush and isPlaya are static flags set from outside this class; each is cleared when
        // read so its screen opens once per set. isPush is tested first, so it wins when both are
        // set.
        if(isPush) {
            isPush = false;
            Log.d("INICIO", "viene de la vandeja de entrada");
            if (isTutor) {
                indiceTuto = 100;
                llamaTutorial(0);
            }

            yaNotify = false;
            titulo = getResources().getString(R.string.strMenu_notificaciones);
                pFranmento = selFragment(7);
                cambiaFragment(pFranmento, titulo);

        }else{
            if (isPlaya){
                isPlaya = false;
                titulo = getResources().getString(R.string.strMenu_laPlaya);
                pFranmento = selFragment(6);
                cambiaFragment(pFranmento, titulo);
            }
        }
    }

    /**
     * isAlive false ends the polling loop at its next check; join blocks the UI thread until then,
     * up to one sleep plus any poll in progress. After an exit from the menu, ciao is true and the
     * whole process is killed.
     */
    @Override protected void onDestroy() { super.onDestroy();
        Log.d("INICIO", "EJECUTANDO onDestroy");
        isAlive = false;
        try {
            cuentaNotify.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (ciao)
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * ciao is set only by the exit entry.
     */
    private boolean ciao = false;
    private  Resources res;

    // Creamos un método para seleccionar el fragmento
    private Fragment selFragment(int valor) {
        // Records the index in currentFragment, which onSaveInstanceState stores, and returns a
        // new fragment for the known indexes. Index 0 and any unknown value return the fragment
        // currently in the container, so selFragment(11) gives back whatever is showing.
        currentFragment = valor;

        switch (currentFragment){
            case 0:
            default:
                selfrag = getSupportFragmentManager().findFragmentById(R.id.fragmentoPrincipal);
                break;
            case 1:
                selfrag = new FPrincipal();
                break;
            case 2:   selfrag = new FPerfilArtista();
                break;
            case 3:  selfrag = new FAgenda();
                break;
            case 4:  selfrag = new FCrediPuntos(); /* <<-Compra de puntos->>*/
                break;
            case 5:  selfrag = new FPuntosUser();
                break;
            case 6:  selfrag = new FLaPlaya(); /* <<-LaPlaya->>*/
                break;
            case 7:  selfrag = new FNotificaciones(); /* <<-Notificaciones->>*/
                break;
            case 8:  selfrag = new FContactanos(); /* <<-Contactenos->>*/
                break;
            case 9:  selfrag = new FTrabaja(); /*  <<-Trabaja->>*/
                break;
            case 10:  selfrag = new FMapa();
                break;
            case 55:  selfrag = new FHistory();
                break;
        }

        return selfrag;
    }



/* ====================== Funciones de la burbuja ===================== */

    private void initializeBubble() {
        // Builds the bubble manager with burbuja_borrar as its trash layout and initializes it
        // unless it already is. Called from onCreate when overlay drawing is allowed, or from
        // onActivityResult once the user has granted it.
        Log.d("INICIO", "Iniciando burbuja");
        bubblesManager = new BubblesManager.Builder(this).setTrashLayout(R.layout.burbuja_borrar).setInitializationCallback(new OnInitializedCallback() {
            @Override public void onInitialized() {}
        }).build();

        if (bubblesManager.isInitialized())
            Log.d("INICIO", "Burbuja ya inicializada");
        else {
            Log.d("INICIO", "inicializando la burbuja");
            bubblesManager.initialize();
        }

    }

    /**
     * Shows the cancellation bubble and starts the first contact attempt and the countdown thread.
     * The bubble is added at x 20 and a third of the screen height and sticks to the wall. Setting
     * enCancelacion to 1 makes bubble taps do nothing until success, failure or timeout set it
     * back to 0.
     */
    @SuppressLint("InflateParams")
    private void addNewCanceler() {
        DisplayMetrics displayMetrics;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("enCancelacion", 1);
        edit.apply();

        // intenoty is cleared so bloqueRespuesta later receives only this cancellation's
        // notification results.
        intenoty.clear();

        bubbleCancel = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.burbuja_canceler, null);

        mensajeCancel = bubbleCancel.findViewById(R.id.mensajeCancel);
        timerCancel = bubbleCancel.findViewById(R.id.timer);
        // Text shown before the first tick: 08:00 and zero attempts.
        timerCancel.setText(Html.fromHtml(String.format(getString(R.string.intentosContac), "08:00", 0)));

        mensajeCancel.setText(Html.fromHtml(String.format(getString(R.string.mensajeCancela), mapNotify.get("nombrecliente"))));

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        bubbleCancel.setOnBubbleRemoveListener(new BubbleLayout.OnBubbleRemoveListener() {
            @Override
            public void onBubbleRemoved(BubbleLayout bubble) {
            }
        });

        bubbleCancel.setOnBubbleClickListener(new BubbleLayout.OnBubbleClickListener() {
            @Override public void onBubbleClick(BubbleLayout bubble) {
                // A tap removes the bubble only when no countdown is running.
                boolean puedescerrar = PreferenceManager.getDefaultSharedPreferences(Inicio.this).getInt("enCancelacion",0) == 0;
                if(puedescerrar)
                    bubblesManager.removeBubble(bubbleCancel);
            }
        });
        bubbleCancel.setShouldStickToWall(true);
        bubblesManager.addBubble(bubbleCancel, 20, displayMetrics.heightPixels / 3);

        // Argument 1 marks the first attempt, the only one that obtains idtemporal.
        new intentanContactar().execute(1);

        // enconteo must be true before the thread starts, or its loop ends at once.
        enconteo = true;
        Log.d("INICIO", "Estado del thread: " + reloj.getState());

        // A Java Thread can be started only once. A thread left from an earlier countdown is
        // therefore stopped, joined and replaced by a new one running the same Runnable.
        if (reloj.getState() == Thread.State.NEW) {
            reloj.start();
        } else {
            Log.d("INICIO", "thread is joined");
            // Clearing enconteo lets the old loop leave after its current one-second sleep; join
            // waits for that before the flag is raised again for the new thread.
            enconteo = false;
            try {
                reloj.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            enconteo = true;
            reloj = new Thread(runreloj);
            reloj.start();
        }


    }

    /**
     * One iteration per second: advance the counters, check for a reply every 20 seconds, then
     * post the display update. Exceptions from the check or the sleep are logged and the loop goes
     * on while enconteo stays true.
     */
    Runnable runreloj = new Runnable() {
        @Override public void run() {

            while (enconteo) {
                try {

                    seg--;
                    moderador++;
                    verificador++;

                    if(verificador == 20){
                        verificador = 0;
                        // Every 20 ticks restemp is refreshed through verSiRespondio with
                        // idtemporal; a result of 1 ends the countdown as answered.
                        restemp = CONSULTAS_SQL.verSiRespondio(ConexionSQL.conectar(), idtemporal);
                    }

                    // Minute rollover: seg -1 becomes 59 and min drops, so 7:00 turns into 6:59.
                    if (seg < 0) {
                        seg = 59;
                        min--;
                    }

                    // Two-digit seconds, so 5 becomes "05".
                    if(seg < 10)
                        segS = "0"+seg;
                    else
                        segS = ""+seg;

                    if(restemp == 1){

                        // Answered: stop the loop, show the reply message and clear enCancelacion
                        // so the bubble can be removed by a tap.
                        runOnUiThread(new Runnable() { public void run() {
                            enconteo = false;
                            mensajeCancel.setText(Html.fromHtml(String.format(getString(R.string.respondio), mapNotify.get("nombrecliente"))));
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Inicio.this);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("enCancelacion", 0);
                            edit.apply();
                        }});

                    }else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every 120 ticks another attempt is sent: inte becomes 2, 3, 4
                                // and 5 at ticks 120, 240, 360 and 480, matching the "/5" in the
                                // title. The message body uses strAlCierre when resint is 1,
                                // otherwise respCancel.
                                if (moderador >= 120) {

                                    inte++;
                                    moderador = 0;

                                    mapNotify.put("title", getResources().getString(R.string.strcancelacionEvento) + " " + inte + "/5");
                                    mapNotify.put("titulo", getResources().getString(R.string.strcancelacionEvento) + " " + inte + "/5");

                                    Log.d("agendado", "resint: " + resint);

                                    if (resint == 1)
                                        mapNotify.put("extra", String.format(getResources().getString(R.string.strintentoCanceladaBody1), nombre_artista, getString(R.string.strAlCierre), inte));
                                    else
                                        mapNotify.put("extra", String.format(getResources().getString(R.string.strintentoCanceladaBody1), nombre_artista, respCancel, inte));
                                    new intentanContactar().execute(0);
                                }

                                // min is at most 7, so a leading "0" gives two digits: min 3 with
                                // segS "09" shows "03:09".
                                if (min >= 0)
                                    timerCancel.setText(Html.fromHtml(String.format(getString(R.string.intentosContac), "0" + min + ":" + segS, inte)));
                                else {
                                    // Time is up (min -1): show 00:00 and the failure message,
                                    // clear the flag and run cancela.
                                    timerCancel.setText(Html.fromHtml(String.format(getString(R.string.intentosContac), "00:00", inte)));
                                    mensajeCancel.setText(Html.fromHtml(String.format(getString(R.string.nosepudo), mapNotify.get("nombrecliente"))));
                                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Inicio.this);
                                    SharedPreferences.Editor edit = pref.edit();
                                    edit.putInt("enCancelacion", 0);
                                    edit.apply();
                                    new cancela().execute();
                                }
                            }
                        });
                    }

                    Thread.sleep(1000);

                    // The expiry update was posted before this test, so the expiry branch is
                    // posted once before the loop ends.
                    if (min < 0)
                        enconteo = false;

                } catch (InterruptedException | IllegalAccessException | InstantiationException | SQLException | ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error al tratar de mostrar el tiempo en burbuja cuadrada: \n" + e.getMessage());
                }
            }
            Log.e(TAG, "Se termino el while");
        }
    };



    /**
     * Sends the final cancellation: fills the notification texts, then calls bloqueRespuesta with
     * all results in intenoty, notifica, and cancelaSerenataArtista with the contract id parsed
     * from mapNotify and respCancel, each on a new connection. Any listed exception yields -1;
     * onPostExecute ignores the result.
     */
    private class cancela extends AsyncTask<String, Void, Integer> {

        @Override protected Integer doInBackground(String... params) { int outRespuesta = -1;

            try {

                mapNotify.put("title", getResources().getString(R.string.strEventoCancelado));
                mapNotify.put("body", String.format(getResources().getString(R.string.strSerenataCanceladaBody), nombre_artista));
                mapNotify.put("titulo", getResources().getString(R.string.strEventoCancelado));
                mapNotify.put("extra", String.format(getResources().getString(R.string.strSerenataCanceladaBody), nombre_artista));
                mapNotify.put("cuerpo", String.format(getResources().getString(R.string.strSerenataCanceladaCuerpo), mapNotify.get("fecha"), mapNotify.get("hora"), nombre_artista));
                mapNotify.put("extra1", getResources().getString(R.string.strSerenataAceptadaPie));

                CONSULTAS_SQL.bloqueRespuesta(ConexionSQL.conectar(), intenoty);
                CONSULTAS_SQL.notifica(Inicio.this, ConexionSQL.conectar(), mapNotify);
                outRespuesta = CONSULTAS_SQL.cancelaSerenataArtista(ConexionSQL.conectar(), Integer.parseInt(mapNotify.get("Id_contrato")), respCancel);

            } catch (ClassNotFoundException | SQLException | IllegalAccessException | InstantiationException | JSONException e1) {
                e1.printStackTrace();
                outRespuesta = -1;
            }
            return outRespuesta;
        }

        @Override protected void onPostExecute(Integer outRespuesta) {
        }
    }

    /**
     * Polling loop: each pass sleeps one second and counts; every 30 counts it checks
     * connectivity, fetches the La Playa list and the notification count, updates the menu badge
     * and, when there are beach entries and La Playa is not on top, posts the system notification.
     * It runs until onDestroy clears isAlive.
     */
    Thread cuentaNotify = new Thread(new Runnable() {
        @Override
        public void run() {

            while (isAlive){

                try {
                    if(controlThread == 30) {
                        // The counter is reset before the queries, so a poll that throws still
                        // waits another 30 counts before the next try.
                        controlThread = 0;

                        Log.d(TAG, "Ejecutando hilo de notificaciones: ");

                        // Both checks must pass; offline rounds are skipped until the next poll.
                        if(Servicios.isConnected(context)) {
                            if (Servicios.isOnLine()) {

                                // The list is replaced by a copy of the query result, so the list
                                // La Playa's cards show is never emptied here. The UI runnables
                                // posted afterwards read the static field and see whatever list it
                                // holds when they run.
                                listaPlaya = new ArrayList<>(CONSULTAS_SQL.getListaPlaya(ConexionSQL.conectar()));
                                // coutNoty is static and read by the posted runnable when it runs,
                                // not when it is posted.
                                coutNoty = CONSULTAS_SQL.cuentaNotificaciones(ConexionSQL.conectar());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        nuestraContador(coutNoty);
                                    }
                                });

                                // The second runnable is posted only when there is something to
                                // report; the beach notification itself needs a non-empty list and
                                // La Playa not on top.
                                if (coutNoty >= 1 || !listaPlaya.isEmpty()) {
                                    runOnUiThread(new Runnable() {
                                        @SuppressLint("SetTextI18n")
                                        @Override
                                        public void run() {
                                            Log.d(TAG, "onPlaya: " + onPlaya);

                                            if (!listaPlaya.isEmpty() && !onPlaya) {
                                                Log.d(TAG, "Agregando notificacion");
                                                notificaMe(listaPlaya.size());
                                            }
                                        }
                                    });
                                }
                            } /* Fin isOnLine()*/
                        }/* <<- FIN isConnected*/
                    }
                    Thread.sleep(1000);
                    controlThread++;
                } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException | InterruptedException e) {
                    e.printStackTrace();
                }

            } //<<- FIN WHILE
        }
    });

/* ------------------ Binder para movimientos del menu principal ---------------------- */

    @SuppressWarnings("all") @SuppressLint("RtlHardcoded") public void verMenu(){
        // Opens the drawer from the right edge.
        mDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * Replaces the container's fragment, names the back stack entry after the title and pushes the
     * same title on titulos. The back stack listener reads that name back as fragmentoActual and
     * onBackPressed pops titulos, so both stacks grow and shrink together. position is cleared on
     * each navigation.
     */
    public void cambiaFragment(Fragment loQuieraPoner, String titulo){

        position = null; transaction =  getSupportFragmentManager().beginTransaction(); transaction.replace(R.id.fragmentoPrincipal, loQuieraPoner);
        transaction.addToBackStack(titulo); transaction.commit(); titulos.add(titulo); tituloBarra.setText(titulo);
    }

    public void reeCallFragment(){

        // Opens a new profile fragment with argument load 1 under the profile title, as a new back
        // stack entry.
        titulo = getResources().getString(R.string.strMenu_Perfil);
        extra = new Bundle(); extra.putInt("load",1);
        pFranmento = new FPerfilArtista(); pFranmento.setArguments(extra);
        cambiaFragment(pFranmento, titulo);

    }

    public void ocultaItemsArtista(){
        navigationView.getMenu().findItem(R.id.itmenuPerfilArtista).setVisible(false);
        navigationView.getMenu().findItem(R.id.itmenuLaPlaya).setVisible(false);
        navigationView.getMenu().findItem(R.id.itmenuAgenda).setVisible(false);
        navigationView.getMenu().findItem(R.id.itmenuCreditos).setVisible(false);
        navigationView.getMenu().findItem(R.id.itmenuServicio).setVisible(false);
    }

    public void ocultaItemsUsuario(){
        navigationView.getMenu().findItem(R.id.itmenuContactanos).setVisible(false);
        navigationView.getMenu().findItem(R.id.itmenuTrabaja).setVisible(false);
        navigationView.getMenu().findItem(R.id.itmenuPuntos).setVisible(false);
        navigationView.getMenu().findItem(R.id.itmenuHistory).setVisible(false);
    }

    /* ============ Notificaciones sin aplicar contador. =================== */

    private void notificaMe(int canti){

        // Posts or replaces the La Playa notification. The fixed id 2 makes a newer call replace
        // the one shown instead of adding another; request code 22 with FLAG_CANCEL_CURRENT
        // replaces the earlier PendingIntent as well. Tapping opens ManejadorPush with isplaya
        // true.
        extra = new Bundle();
        extra.putBoolean("isplaya", true);
        notificationIntent = new Intent(this, ManejadorPush.class);
        notificationIntent.putExtras(extra);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 22, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // One entry uses the singular word and more than one the plural, so canti 3 picks
        // str_eventos.
        if(canti > 1)
            eventos = res.getString(R.string.str_eventos);
        else eventos = res.getString(R.string.str_evento);

        Notification notificacion;
        // From API 26 the channel id links this notification to the channel created in onCreate,
        // which governs sound and vibration; older versions take both from the builder.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificacion = new Notification.Builder(this).setContentIntent(pendingIntent).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher)).setSound(sonido)
                    .setVibrate(vibrate).setChannelId(NOTIFICATION_CHANNEL_ID).setTicker(res.getString(R.string.strMenu_laPlaya)).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(res.getString(R.string.strMenu_laPlaya))
                    .setContentText(String.format(res.getString(R.string.str_cont_playa), canti, eventos)).build();
        }else {
            notificacion = new Notification.Builder(this).setContentIntent(pendingIntent).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher)).setSound(sonido).setVibrate(vibrate)
                    .setTicker(res.getString(R.string.strMenu_laPlaya)).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(res.getString(R.string.strMenu_laPlaya)).setContentText(String.format(res.getString(R.string.str_cont_playa), canti, eventos)).build();
        }

        // Agregamos la notificación
        nm.notify(2, notificacion);
    }



            /* Contador de notificaciones en el menu NOTIFICACIONES */
    private void nuestraContador(int coutNoty){

        //mostrar la notificaciones no vistas en el menu.
        menuNav = navigationView.getMenu();
        // Rebuilds the notifications item title as title, three spaces, count, one space, and
        // colors the tail. The span covers counter length + 2 characters: for 5 unread that is " 5
        // "; for 0 the counter is empty and only two spaces are colored, so nothing visible
        // changes.
        element = menuNav.findItem(R.id.itmenuNotificaciones);
        before = getResources().getString(R.string.strMenu_notificaciones);
        if (coutNoty == 0)
            counter = "";
        else
            counter = Integer.toString(coutNoty);

        spaNotify = before + "   " + counter+" ";
        sColored = new SpannableString(spaNotify);
        sColored.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBarra)), spaNotify.length()-(counter.length() + 2), spaNotify.length(),  0);
        element.setTitle(sColored);

    }

    private void fadeIn() {

        // Slides the overlay in from x 1000 to 0 while fading it in, both over animationDuration.
        animatorX = ObjectAnimator.ofFloat(tutoInicio, "x",1000, 0 ); animatorAlpha = ObjectAnimator.ofFloat(tutoInicio, View.ALPHA, 0, 1);
        animatorX.setDuration(animationDuration); animatorAlpha.setDuration(animationDuration);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorAlpha); animatorSet.start();
    }

    private void fadeOut() {

        // Mirror of fadeIn: the overlay slides to x 1000 while fading out.
        animatorX = ObjectAnimator.ofFloat(tutoInicio, "x",0, 1000 ); animatorAlpha = ObjectAnimator.ofFloat(tutoInicio, View.ALPHA, 1, 0);
        animatorX.setDuration(animationDuration); animatorAlpha.setDuration(animationDuration);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorAlpha); animatorSet.start();
    }

    private void sumaTutorial(){
        // Adds one to cuentaTuto and stores it in the default SharedPreferences under the same
        // key.
        cuentaTuto++;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("cuentaTuto",cuentaTuto);
        edit.apply();
    }

    /**
     * indexWait holds one step requested while borraTuto is running; a newer request overwrites an
     * older one, and 0 means nothing is waiting. isRun is true from the start of borraTuto's
     * background work until its onPostExecute.
     */
    private int indexWait;
    private boolean isRun;

    /**
     * Shows tutorial step index on the overlay. Most steps inflate a layout, add it to tutoInicio,
     * slide it in, mark tutoVisto and set indiceTuto to the step that follows; a tap slides the
     * view out and starts borraTuto, which after one second clears the overlay and calls
     * llamaTutorial(indiceTuto). Step 0 ends the tutorial.
     */
    @SuppressLint({"InflateParams", "CutPasteId"})
    public void llamaTutorial(int index) {

        // While a cleanup is pending the request is queued in indexWait and carried out by
        // borraTuto's onPostExecute.
        if(isRun){
            indexWait = index;
            return;
        }else indexWait=0;

        isTutor = true;
        // isFinish marks a hidden overlay: it is made visible and faded in before the step is
        // drawn.
        if(isFinish){Log.i(TAG, "Esta invisible");
            isFinish = false;
            tutoInicio.setVisibility(View.VISIBLE);
            fadeIn();
        }

        switch (index){
            case 0:

                // Step 0 fades the overlay out and sets isFinish, so borraTuto(true) hides it
                // after its wait unless another step is queued; isTutor false frees the menu
                // button.
                fadeOut();

                isFinish = true;
                isTutor = false;
                new borraTuto().execute(true);

                break;
            case 1:

                // Step 1 shows the drawer hint and leads to step 21.
                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_menu, null, false);
                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                // Height is the screen height minus 30 px. The cast needs tutoInicio to be a
                // LinearLayout, whose addView gives children LinearLayout params.
                parametros.height = getResources().getDisplayMetrics().heightPixels-30;
                tutorial.setLayoutParams(parametros);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",1000, 0 );
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(2000);
                animatorAlpha.setDuration(2000);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();

                // The menu image stops at ANCHO/2 - 50, i.e. 490 px on a 1080 px wide screen; it
                // and the next two animations start one second after the slide-in.
                ObjectAnimator animSlide = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.menuSlide), "x",1000, (ANCHO/2) - 50 );
                animSlide.setDuration(2000);
                animSlide.setStartDelay(1000);
                animatorSet = new AnimatorSet(); animatorSet.play(animSlide); animatorSet.start();

                ObjectAnimator animTexto = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.textoDesliza), "x",1000, 0 );
                animTexto.setDuration(3000);
                animTexto.setStartDelay(1000);
                animatorSet = new AnimatorSet(); animatorSet.play(animTexto); animatorSet.start();

                // The tap prompt stops at a quarter of the width, 270 px on 1080.
                ObjectAnimator animContenido = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.contentTocaMenu), "x",1000, (ANCHO/4) );
                animContenido.setDuration(3000);
                animContenido.setStartDelay(1000);
                animatorSet = new AnimatorSet(); animatorSet.play(animContenido); animatorSet.start();

                tutoVisto[1] = 1;
                indiceTuto = 21;
                break;
            case 2:

                // Step 2 leads to step 3, which ends the tutorial.
                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_inicio_boton_serenatas, null, false);
                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels-30;
                tutorial.setLayoutParams(parametros);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",1000, 0 );
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(animationDuration);
                animatorAlpha.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();

                tutoVisto[2] = 1;
                indiceTuto = 3;
                break;
            case 3:

                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_inicio_boton_playa, null, false);
                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels-30;
                tutorial.setLayoutParams(parametros);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",1000, 0 );
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(animationDuration);
                animatorAlpha.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();

                tutoVisto[3] = 1;
                indiceTuto = 0;
                break;
            case 4:

                // Step 4, reached from step 21 for approved artists, ends the tutorial.
                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_inicio_artista, null, false);
                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels-30;
                tutorial.setLayoutParams(parametros);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",1000, 0 );
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(animationDuration);
                animatorAlpha.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();

                tutoVisto[4] = 1;
                indiceTuto = 0;
                break;
            case 7:
                // Step 7 is the genre screen's step; unlike most steps it keeps the layout's own
                // height.
                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_generos, null, false);
                tutoInicio.addView(tutorial);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",1000, 0 );
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(animationDuration);
                animatorAlpha.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();

                tutoVisto[7] = 1;
                indiceTuto = 0;
                break;
            case 8:

                // Step 8 leads to 9, and 9 leads to 22.
                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_filtro_ciudad, null, false);
                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels-30;
                tutorial.setLayoutParams(parametros);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",1000, 0 );
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(animationDuration);
                animatorAlpha.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();


                tutoVisto[8] = 1;
                indiceTuto = 9;
                break;
            case 9:

                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_desliza, null, false);
                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels-30;
                tutorial.setLayoutParams(parametros);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",1000, 0 );
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(animationDuration);
                animatorAlpha.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();

                // centrado puts the arrow's centre at mid-screen: with ANCHO 1080 and an arrow 200
                // px wide it is 540 - 100 = 440. The width comes from the layout params, not from
                // a measurement.
                float midAnchoFlecha = (tutorial.findViewById(R.id.flechaL).getLayoutParams().width / 2.0f);
                float centrado = (ANCHO/2)-midAnchoFlecha;

                float anchoFlecha = tutorial.findViewById(R.id.flechaL).getLayoutParams().width;

                Log.d(TAG, "Width: "  + anchoFlecha);
                Log.d(TAG, "posicion: " + centrado);

                // Swipe demo timeline in ms: 0 to 1500 the left arrow and hand arrive at centrado;
                // 2000 the left arrow fades, 2300 the right one appears; 3000 all move to ANCHO/2
                // + 100 (640 on 1080); 4000 and 4300 the arrows swap back; 5000 all return to
                // centrado; 6000 the right arrow fades in.
                ObjectAnimator animFlechaLIda = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.flechaL), "x", 2000, centrado );
                animFlechaLIda.setDuration(1500);
                animatorSet = new AnimatorSet(); animatorSet.play(animFlechaLIda); animatorSet.start();

                ObjectAnimator animManoIda = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.mano), "x", 2000, centrado );
                animManoIda.setDuration(1500);
                animatorSet = new AnimatorSet(); animatorSet.play(animManoIda); animatorSet.start();

                // A 1 ms fade hides the right arrow at once before the demo starts.
                ObjectAnimator animFlechaROcultaIni = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.flechaR), View.ALPHA, 1, 0 );
                animFlechaROcultaIni.setDuration(1);
                animatorSet = new AnimatorSet(); animatorSet.play(animFlechaROcultaIni); animatorSet.start();

                ObjectAnimator animFlechaLOculta = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.flechaL), View.ALPHA, 1, 0 );
                animFlechaLOculta.setDuration(700);
                animFlechaLOculta.setStartDelay(2000);
                animatorSet = new AnimatorSet(); animatorSet.play(animFlechaLOculta); animatorSet.start();

                ObjectAnimator animFlechaRAparece = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.flechaR), View.ALPHA, 0, 1 );
                animFlechaRAparece.setDuration(700);
                animFlechaRAparece.setStartDelay(2300);
                animatorSet = new AnimatorSet(); animatorSet.play(animFlechaRAparece); animatorSet.start();

                ObjectAnimator animFlechaRVuelta = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.flechaR), "x", centrado, (ANCHO/2)+100 );
                animFlechaRVuelta.setDuration(1000);
                animFlechaRVuelta.setStartDelay(3000);
                animatorSet = new AnimatorSet(); animatorSet.play(animFlechaRVuelta); animatorSet.start();

                ObjectAnimator animManoVuelta = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.mano), "x", centrado, (ANCHO/2)+100 );
                animManoVuelta.setDuration(1000);
                animManoVuelta.setStartDelay(3000);
                animatorSet = new AnimatorSet(); animatorSet.play(animManoVuelta); animatorSet.start();

                ObjectAnimator animFlechaLVuelta = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.flechaL), "x", centrado, (ANCHO/2)+100 );
                animFlechaLVuelta.setDuration(1000);
                animFlechaLVuelta.setStartDelay(3000);
                animatorSet = new AnimatorSet(); animatorSet.play(animFlechaLVuelta); animatorSet.start();






                ObjectAnimator animFlechaLAparece = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.flechaL), View.ALPHA, 0, 1 );
                animFlechaLAparece.setDuration(700);
                animFlechaLAparece.setStartDelay(4300);
                animatorSet = new AnimatorSet(); animatorSet.play(animFlechaLAparece); animatorSet.start();

                ObjectAnimator animFlechaROculta = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.flechaR), View.ALPHA, 1, 0 );
                animFlechaROculta.setDuration(700);
                animFlechaROculta.setStartDelay(4000);
                animatorSet = new AnimatorSet(); animatorSet.play(animFlechaROculta); animatorSet.start();



                ObjectAnimator animFlechaLRegreso = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.flechaL), "x",(ANCHO/2)+100, centrado );
                animFlechaLRegreso.setDuration(1000);
                animFlechaLRegreso.setStartDelay(5000);
                animatorSet = new AnimatorSet(); animatorSet.play(animFlechaLRegreso); animatorSet.start();

                ObjectAnimator animFlechaRRegreso = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.flechaR), "x",(ANCHO/2)+100, centrado );
                animFlechaRRegreso.setDuration(1000);
                animFlechaRRegreso.setStartDelay(5000);
                animatorSet = new AnimatorSet(); animatorSet.play(animFlechaRRegreso); animatorSet.start();

                ObjectAnimator animManoRegreso = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.mano), "x",(ANCHO/2)+100, centrado );
                animManoRegreso.setDuration(1000);
                animManoRegreso.setStartDelay(5000);
                animatorSet = new AnimatorSet(); animatorSet.play(animManoRegreso); animatorSet.start();

                ObjectAnimator animFlechaRFinal = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.flechaR), View.ALPHA, 0, 1 );
                animFlechaRFinal.setDuration(700);
                animFlechaRFinal.setStartDelay(6000);
                animatorSet = new AnimatorSet(); animatorSet.play(animFlechaRFinal); animatorSet.start();



                tutoVisto[9] = 1;
                indiceTuto = 22;
                break;
            case 10:

                // Step 10 ends the tutorial.
                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_filtro_nombre, null, false);
                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels-30;
                tutorial.setLayoutParams(parametros);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",1000, 0 );
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(animationDuration);
                animatorAlpha.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();


                tutoVisto[10] = 1;
                indiceTuto = 0;
                break;
            case 11:

                // Step 11 sets its text from an HTML string resource before adding the view, then
                // ends.
                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_filtros, null, false);

                ((TextView) tutorial.findViewById(R.id.textoFiltros)).setText(Html.fromHtml(getResources().getString(R.string.strParaFiltros)));
                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels-30;
                tutorial.setLayoutParams(parametros);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",1000, 0 );
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(animationDuration);
                animatorAlpha.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();


                tutoVisto[11] = 1;
                indiceTuto = 0;
                break;
            case 12: {

                // Step 12 starts the short beach tutorial with fresh copies of playa_0 and
                // playa_1. With ALTO 1920, playa_0 settles at y 192 and playa_1 at 640. It leads
                // to 13, and borraTuto keeps these views while indiceTuto is 13 to 19 so the next
                // steps can move them.
                playa_0 = (ConstraintLayout) inflater.inflate(R.layout.tuto_playa_00, null, false);
                tutoInicio.addView(playa_0);

                parametros = (LinearLayout.LayoutParams) playa_0.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels;
                playa_0.setLayoutParams(parametros);

                playa_1 = (ConstraintLayout) inflater.inflate(R.layout.tuto_playa_01, null, false);
                tutoInicio.addView(playa_1);

                parametros = (LinearLayout.LayoutParams) playa_1.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels;
                playa_1.setLayoutParams(parametros);

                animatorPlaya0 = ObjectAnimator.ofFloat(playa_0, "y",1000, ALTO/10);
                animatorPlaya0.setDuration(2000);
                animatorSet = new AnimatorSet();
                animatorSet.play(animatorPlaya0);
                animatorSet.start();

                ObjectAnimator animPlaya1 = ObjectAnimator.ofFloat(playa_1, "y",1000, ALTO/3);
                animPlaya1.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya1);
                animatorSet.start();

                tutoVisto[12] = 1;
                indiceTuto = 13;
                break;
            }

            case 13: {

                // Step 13 adds playa_2 and shifts the layers: playa_0 down to 7/10 of the height
                // (1344 on 1920), playa_1 up to ALTO/11 (174), playa_2 in to half height (960). It
                // marks no tutoVisto slot.
                tutoInicio.addView(playa_2);

                parametros = (LinearLayout.LayoutParams) playa_2.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels;
                playa_2.setLayoutParams(parametros);

                animatorPlaya0 = ObjectAnimator.ofFloat(playa_0, "y",ALTO/10, (ALTO/10)*7);
                animatorPlaya0.setDuration(2000);
                animatorSet = new AnimatorSet();
                animatorSet.play(animatorPlaya0);
                animatorSet.start();

                ObjectAnimator animPlaya1 = ObjectAnimator.ofFloat(playa_1, "y",ALTO/3, ALTO/11);
                animPlaya1.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya1);
                animatorSet.start();

                ObjectAnimator animPlaya2 = ObjectAnimator.ofFloat(playa_2, "y",2000, ALTO/2);
                animPlaya2.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya2);
                animatorSet.start();

                indiceTuto = 14;
                break;
            }

            case 14: {

                // Step 14 slides playa_0 left by a third of the width, sends playa_1 up off
                // screen, lifts playa_2 and brings playa_3 in at ALTO/3. indiceTuto 0 ends this
                // short sequence, so steps 15 to 19 are reached only from step 28.
                tutoInicio.addView(playa_3);

                parametros = (LinearLayout.LayoutParams) playa_3.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels;
                playa_3.setLayoutParams(parametros);

                animatorPlaya0 = ObjectAnimator.ofFloat(playa_0, "x",0, -(ANCHO/3));
                animatorPlaya0.setDuration(2000);
                animatorSet = new AnimatorSet();
                animatorSet.play(animatorPlaya0);
                animatorSet.start();

                ObjectAnimator animPlaya1 = ObjectAnimator.ofFloat(playa_1, "y",ALTO/11, -1000);
                animPlaya1.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya1);
                animatorSet.start();

                ObjectAnimator animPlaya2 = ObjectAnimator.ofFloat(playa_2, "y",ALTO/2, ALTO/11);
                animPlaya2.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya2);
                animatorSet.start();

                ObjectAnimator animPlaya3 = ObjectAnimator.ofFloat(playa_3, "y",2000, ALTO/3);
                animPlaya3.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya3);
                animatorSet.start();

                indiceTuto = 0;
                break;
            }

            case 15: {

                // Step 15, coming from step 28: playa_0 moves from its current y to 7/10 of the
                // height minus 300. Below 1000 px, playa_35 goes to -(ALTO/5) and playa_4 to ALTO
                // - ALTO/3 (800 gives -160 and 534); otherwise to ALTO/11 - 50 and ALTO - ALTO/4
                // (1920 gives 124 and 1440). Every fraction uses integer division.
                tutoInicio.addView(playa_4);

                parametros = (LinearLayout.LayoutParams) playa_4.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels;
                playa_4.setLayoutParams(parametros);

                animatorPlaya0 = ObjectAnimator.ofFloat(playa_0, "y", (ALTO/10)*7 - 300 );
                animatorPlaya0.setDuration(2000);
                animatorSet = new AnimatorSet();
                animatorSet.play(animatorPlaya0);
                animatorSet.start();

                if(ALTO < 1000) {
                    esteAlto = -(ALTO / 5);
                }else {
                    esteAlto = (ALTO/11) - 50;
                }

                ObjectAnimator animPlaya35 = ObjectAnimator.ofFloat(playa_35, "y", ALTO/3, esteAlto );
                animPlaya35.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya35);
                animatorSet.start();

                if(ALTO < 1000) {
                    esteAlto =  ALTO - (ALTO/3);
                }else {
                    esteAlto =  ALTO - (ALTO/4);
                }

                ObjectAnimator animPlaya4 = ObjectAnimator.ofFloat(playa_4, "y",2000,  esteAlto );
                animPlaya4.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya4);
                animatorSet.start();

                indiceTuto = 16;
                break;
            }

            case 16: {

                tutoInicio.addView(playa_5);

                parametros = (LinearLayout.LayoutParams) playa_5.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels;
                playa_5.setLayoutParams(parametros);

                // Step 16: below 1200 px playa_0 moves back down by 300 px to 7/10 of the height,
                // larger screens leave it 300 px higher. The start values of playa_35 and playa_4
                // repeat step 15's formulas so the motion continues from where that step left
                // them.
                if(ALTO < 1200) {

                animatorPlaya0 = ObjectAnimator.ofFloat(playa_0, "y", (this.ALTO/10)*7 - 300 , (this.ALTO/10)*7 );
                animatorPlaya0.setDuration(2000);
                animatorSet = new AnimatorSet();
                animatorSet.play(animatorPlaya0);
                animatorSet.start();

                }

                if(ALTO < 1000) {
                    esteAlto = -(ALTO / 5);
                }else {
                    esteAlto = (ALTO/11) - 50;
                }

                ObjectAnimator animPlaya355 = ObjectAnimator.ofFloat(playa_35, "y", esteAlto, -1000 );
                animPlaya355.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya355);
                animatorSet.start();

                if(ALTO < 1000) {
                    esteAlto =  ALTO - (ALTO/3);
                }else {
                    esteAlto =  ALTO - (ALTO/4);
                }

                ObjectAnimator animPlaya4 = ObjectAnimator.ofFloat(playa_4, "y",  esteAlto, ALTO/11 );
                animPlaya4.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya4);
                animatorSet.start();

                ObjectAnimator animPlaya5 = ObjectAnimator.ofFloat(playa_5, "y",2000, this.ALTO/3 );
                animPlaya5.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya5);
                animatorSet.start();

                indiceTuto = 17;
                break;
            }

            case 17: {

                // Step 17: playa_4 leaves upward, playa_5 rises to 0 below 1200 px or to ALTO/11
                // otherwise, and playa_6 enters at ALTO/3.
                tutoInicio.addView(playa_6);

                parametros = (LinearLayout.LayoutParams) playa_6.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels;
                playa_6.setLayoutParams(parametros);

                ObjectAnimator animPlaya34 = ObjectAnimator.ofFloat(playa_4, "y", ALTO/11, -1000 );
                animPlaya34.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya34);
                animatorSet.start();


                if(ALTO < 1200) {
                    esteAlto = 0;
                }else {
                    esteAlto = (this.ALTO/11);
                }

                ObjectAnimator animPlaya5 = ObjectAnimator.ofFloat(playa_5, "y",this.ALTO/3, esteAlto );
                animPlaya5.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya5);
                animatorSet.start();

                ObjectAnimator animPlaya6 = ObjectAnimator.ofFloat(playa_6, "y",2000, this.ALTO/3 );
                animPlaya6.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya6);
                animatorSet.start();

                indiceTuto = 18;
                break;
            }

            case 18: {

                // Step 18: playa_5 and playa_6 leave and playa_7 enters at ALTO/11.
                tutoInicio.addView(playa_7);

                parametros = (LinearLayout.LayoutParams) playa_7.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels;
                playa_7.setLayoutParams(parametros);

                if(ALTO < 1200) {
                    esteAlto = 0;
                }else {
                    esteAlto = (this.ALTO/11);
                }

                ObjectAnimator animPlaya5 = ObjectAnimator.ofFloat(playa_5, "y",esteAlto, -1000 );
                animPlaya5.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya5);
                animatorSet.start();

                ObjectAnimator animPlaya6 = ObjectAnimator.ofFloat(playa_6, "y",this.ALTO/3, -1000 );
                animPlaya6.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya6);
                animatorSet.start();

                ObjectAnimator animPlaya7 = ObjectAnimator.ofFloat(playa_7, "y",2000, this.ALTO/11 );
                animPlaya7.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya7);
                animatorSet.start();

                indiceTuto = 19;
                break;
            }

            case 19: {

                // Step 19 swaps playa_7 for playa_8 and sets step 20, which has no case here and
                // is handled by the tap handler.
                tutoInicio.addView(playa_8);

                parametros = (LinearLayout.LayoutParams) playa_8.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels;
                playa_8.setLayoutParams(parametros);

                ObjectAnimator animPlaya7 = ObjectAnimator.ofFloat(playa_7, "y",this.ALTO/11, -1000 );
                animPlaya7.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlaya7);
                animatorSet.start();

                animatorPlaya8 = ObjectAnimator.ofFloat(playa_8, "y",2000, this.ALTO/11 );
                animatorPlaya8.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animatorPlaya8);
                animatorSet.start();

                indiceTuto = 20;
                break;
            }

            case 21:
                // Step 21, the slide-down hint; cont counts replays of the hand animation.
                cont = 0;

                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_slide_down, null, false);
                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels-30;
                tutorial.setLayoutParams(parametros);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",1000, 0 );
                // This alpha animator has no duration set and keeps the default 300 ms.
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(1000);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();


                float alturaMano;
                // Hand lift by screen height: below 1000 px ALTO/7, below 1200 px ALTO/8,
                // otherwise ALTO/12, so 1920 gives -160.
                if(ALTO < 1000) {
                    alturaMano = -(ALTO / 7);
                }else if(ALTO < 1200){
                    alturaMano = -(ALTO / 8);
                }else alturaMano = -(ALTO / 12);

                ObjectAnimator animMano1 = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.handSlideDown), "y",0, alturaMano );
                // A 2 ms move places the hand at once; the next animation brings it back down
                // after one second.
                animMano1.setDuration(2);
                animatorSet = new AnimatorSet();
                animatorSet.play(animMano1);
                animatorSet.start();

                ObjectAnimator animMano2 = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.handSlideDown), "y",alturaMano, 0 );
                animMano2.setDuration(1000);
                animMano2.setStartDelay(1000);
                animatorSet = new AnimatorSet();
                animatorSet.play(animMano2);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Repite la animación de la mano hasta tres veces
                        if (cont < 3) {
                            animatorSet.start();
                        }
                        // The listener runs after each play and restarts while cont is 0, 1 or 2,
                        // so the hand moves four times in all.
                        cont++;
                    }
                });



                animatorSet.start();

                tutoVisto[21] = 1;

                // The next step depends on data: a beach flag of 1 on the first infoCentral entry
                // leads to step 28, an approved artist to step 4, an estado of 1, 2, 8, 9 or 10 to
                // step 27, anything else to step 2.
                if(infoCentral.get(0).getPlaya() == 1){
                    indiceTuto = 28;
                }else if(aprobado == 1){
                    indiceTuto = 4;
                }else if(infoCentral.get(0).getEstado() == 1 || infoCentral.get(0).getEstado() == 2 || infoCentral.get(0).getEstado() == 8 || infoCentral.get(0).getEstado() == 9 || infoCentral.get(0).getEstado() == 10){

                    indiceTuto = 27;

                }else{
                    indiceTuto = 2;
                }


                break;
            case 22:
                // Step 22, the payment methods hint, ends the tutorial.
                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_forma_pagos, null, false);

                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels-30;
                tutorial.setLayoutParams(parametros);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",1000, 0 );
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(animationDuration);
                animatorAlpha.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();

                indiceTuto = 0;
                break;

            case 23:

                // Step 23, the payment registration walkthrough, sizes in dp: pixels is 15 dp and
                // escala 1 dp, rounded, so density 3 gives 45 and 3. It hides the fragment
                // container, darkens the root background and replaces the overlay's tap handler
                // with its own, so it advances by touch count rather than through indiceTuto.
                final float pixD =  getResources().getDisplayMetrics().density;
                final int pixels = (int) (15 * pixD + 0.5f);
                final int escala = (int) (1 * pixD + 0.5f);

                control = 0;

                fragmentoPrincipal.setVisibility(View.INVISIBLE);
                fragmentoPrincipal.getRootView().setBackgroundColor(getResources().getColor(R.color.colorNegroTrans));

                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_registra_pagos, null, false);

                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                // Leaves 15 dp free at top and bottom.
                parametros.height = getResources().getDisplayMetrics().heightPixels-(pixels*2);
                tutorial.setLayoutParams(parametros);

                ((TextView) tutorial.findViewById(R.id.regPagIni1)).setText(Html.fromHtml(getString(R.string.strParaRegPagos1)));
                tutorial.findViewById(R.id.regPagIni1).setPadding(pixels, pixels, pixels, -pixels);

                ((TextView) tutorial.findViewById(R.id.textoregPag1)).setText(Html.fromHtml(getString(R.string.strParaRegPagos5)));
                tutorial.findViewById(R.id.textoregPag1).setPadding(pixels, pixels, pixels, -pixels);

                ((TextView) tutorial.findViewById(R.id.textoregPag2)).setText(Html.fromHtml(getString(R.string.strParaRegPagos6)));
                tutorial.findViewById(R.id.textoregPag2).setPadding(pixels, pixels, pixels, -pixels);

                ((TextView) tutorial.findViewById(R.id.textoregPag3)).setText(Html.fromHtml(getString(R.string.strParaRegPagos3)));
                tutorial.findViewById(R.id.textoregPag3).setPadding(pixels, pixels, pixels, -pixels);

                ((TextView) tutorial.findViewById(R.id.textoregPag4)).setText(Html.fromHtml(getString(R.string.strParaRegPagos4)));
                tutorial.findViewById(R.id.textoregPag4).setPadding(pixels, pixels, pixels, -pixels);

                ((TextView) tutorial.findViewById(R.id.textoSavePayu)).setText(Html.fromHtml(getString(R.string.strParaRegPagos8)));
                tutorial.findViewById(R.id.textoSavePayu).setPadding(pixels, pixels, pixels, -pixels);

                ((TextView) tutorial.findViewById(R.id.irAPayU)).setText(Html.fromHtml(getString(R.string.strParaRegPagos9)));
                tutorial.findViewById(R.id.irAPayU).setPadding(pixels, pixels, pixels, -pixels);

                ((TextView) tutorial.findViewById(R.id.irASaveInfo)).setText(Html.fromHtml(getString(R.string.strParaRegPagos10)));
                tutorial.findViewById(R.id.irASaveInfo).setPadding(pixels, pixels, pixels, -pixels);



                // Each of the three buttons ends the walkthrough: it shows the container again,
                // sets indiceTuto 100 so borraTuto removes the views and calls llamaTutorial(0).
                // The first two then open FVisorWeb with a fixed address; the third starts an
                // activity with request code 5, which onActivityResult has no case for.
                tutorial.findViewById(R.id.regPagIni1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                    fragmentoPrincipal.setVisibility(View.VISIBLE);
                    datosFrame = new Bundle(); datosFrame.putString("info",""); datosFrame.putString("url","https://www.payulatam.com/co/bienvenido-comprador-vendedor-abre-tu-cuenta/");
                    resetTuto = false; indiceTuto = 100; llamaTutorial(0);
                    Fragment fragment = new FVisorWeb(); fragment.setArguments(datosFrame); cambiaFragment(fragment,"PayU");

                }});

                tutorial.findViewById(R.id.irAPayU).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                    fragmentoPrincipal.setVisibility(View.VISIBLE);
                    datosFrame = new Bundle(); datosFrame.putString("info",""); datosFrame.putString("url","https://merchants.payulatam.com/login/auth");
                    resetTuto = false; indiceTuto = 100; llamaTutorial(0);
                    Fragment fragment = new FVisorWeb(); fragment.setArguments(datosFrame); cambiaFragment(fragment,"PayU");
                }});

                tutorial.findViewById(R.id.irASaveInfo).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                    fragmentoPrincipal.setVisibility(View.VISIBLE);
                    resetTuto = false; indiceTuto = 100; llamaTutorial(0);
                    Intent actividad = new Intent().setClass(Inicio.this, DatosPayU.class);
                    startActivityForResult(actividad, 5);
                }});


                // Setup with 1 ms animations: the save panel is made transparent, the selector,
                // picture and second intro line are moved off screen, and the texts and arrows are
                // hidden, so later touches only need to reverse them.
                savePago = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.registraPagosSave), View.ALPHA, 1, 0);
                savePago.setDuration(1);
                animatorSet = new AnimatorSet();
                animatorSet.play(savePago);
                animatorSet.start();

                payuOrSave = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.selPayuSave),"y",2000);
                payuOrSave.setDuration(1);
                animatorSet = new AnimatorSet();
                animatorSet.play(payuOrSave);
                animatorSet.start();

                // The tap prompt goes to ANCHO/2 - 100 dp, i.e. 540 - 300 = 240 px at density 3 on
                // a 1080 px screen.
                contentTocaRegPago = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.contentTocaRegPago),"x",1000, ANCHO/2-(escala*100) );
                contentTocaRegPago.setDuration(1);
                animatorSet = new AnimatorSet();
                animatorSet.play(contentTocaRegPago);
                animatorSet.start();


                regPagIni = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.regPagIni),"x",1000, escala*50);
                regPagIni.setDuration(1000);
                animatorSet = new AnimatorSet();
                animatorSet.play(regPagIni);
                animatorSet.start();

                regPagIni1 = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.regPagIni1),"x",1000, escala*20);
                regPagIni1.setDuration(2000);
                animatorSet = new AnimatorSet();
                animatorSet.play(regPagIni1);
                animatorSet.start();

                regPagIni2 = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.regPagIni2),"x",0, 2000);
                regPagIni2.setDuration(1);
                animatorSet = new AnimatorSet();
                animatorSet.play(regPagIni2);
                animatorSet.start();

                imgPayu = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.imgPayu),"y",0, 2000 );
                imgPayu.setDuration(1);
                animatorSet = new AnimatorSet();
                animatorSet.play(imgPayu);
                animatorSet.start();

                merchant = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.textoregPag1), View.ALPHA, 1, 0);
                merchant.setDuration(1);
                animatorSet = new AnimatorSet();
                animatorSet.play(merchant);
                animatorSet.start();

                merchantArrow = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.arrouLeft1), View.ALPHA, 1, 0);
                merchantArrow.setDuration(1);
                animatorSet = new AnimatorSet();
                animatorSet.play(merchantArrow);
                animatorSet.start();

                acountArrow = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.arrouLeft2), View.ALPHA, 1, 0);
                acountArrow.setDuration(1);
                animatorSet = new AnimatorSet();
                animatorSet.play(acountArrow);
                animatorSet.start();

                acount = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.textoregPag2), View.ALPHA, 1, 0);
                acount.setDuration(1);
                animatorSet = new AnimatorSet();
                animatorSet.play(acount);
                animatorSet.start();

                apikeyArrow = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.arrouLeft3), View.ALPHA, 1, 0);
                apikeyArrow.setDuration(1);
                animatorSet = new AnimatorSet();
                animatorSet.play(apikeyArrow);
                animatorSet.start();

                apikey = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.textoregPag3), View.ALPHA, 1, 0);
                apikey.setDuration(1);
                animatorSet = new AnimatorSet();
                animatorSet.play(apikey);
                animatorSet.start();

                apiLoginArrow = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.arrouLeft4), View.ALPHA, 1, 0);
                apiLoginArrow.setDuration(1);
                animatorSet = new AnimatorSet();
                animatorSet.play(apiLoginArrow);
                animatorSet.start();

                apiLogin = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.textoregPag4), View.ALPHA, 1, 0);
                apiLogin.setDuration(1);
                animatorSet = new AnimatorSet();
                animatorSet.play(apiLogin);
                animatorSet.start();

                // Cada toque avanza un paso del tutorial de registro de pagos
                tutoInicio.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {


                        // Touch steps: 0 brings in the second intro line; 1 clears the intro and
                        // shows the picture with its first text and arrow; 2 to 5 move the
                        // highlight from text to text; 6 reveals the choice panel and shakes its
                        // two buttons; 7 removes everything and ends through borraTuto. control
                        // keeps counting after 7 with no effect.
                        switch (control){
                            case 0:
                                regPagIni2 = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.regPagIni2),"x",1000, escala*20);
                                regPagIni2.setDuration(1000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(regPagIni2);
                                animatorSet.start();

                                break;
                            case 1:
                                regPagIni = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.regPagIni),"x",escala*50, 2000);
                                regPagIni.setDuration(1000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(regPagIni);
                                animatorSet.start();

                                regPagIni1 = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.regPagIni1),"x",escala*20, 2000);
                                regPagIni1.setDuration(1500);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(regPagIni1);
                                animatorSet.start();

                                regPagIni2 = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.regPagIni2),"x",escala*20, 2000);
                                regPagIni2.setDuration(3000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(regPagIni2);
                                animatorSet.start();

                                imgPayu = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.imgPayu),"y", 2000,0 );
                                imgPayu.setDuration(1000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(imgPayu);
                                animatorSet.start();

                                merchant = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.textoregPag1), View.ALPHA, 0, 1);
                                merchant.setDuration(1000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(merchant);
                                animatorSet.start();

                                merchantArrow = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.arrouLeft1), View.ALPHA, 0, 1);
                                merchantArrow.setDuration(500);
                                merchantArrow.setStartDelay(400);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(merchantArrow);
                                animatorSet.start();
                                break;
                            case 2:

                                merchant = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.textoregPag1), View.ALPHA, 1, 0);
                                merchant.setDuration(1000);
                                merchant.setStartDelay(500);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(merchant);
                                animatorSet.start();

                                merchantArrow = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.arrouLeft1), View.ALPHA, 1, 0);
                                merchantArrow.setDuration(500);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(merchantArrow);
                                animatorSet.start();

                                acountArrow = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.arrouLeft2), View.ALPHA, 0, 1);
                                acountArrow.setDuration(500);
                                acountArrow.setStartDelay(1400);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(acountArrow);
                                animatorSet.start();

                                acount = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.textoregPag2), View.ALPHA, 0, 1);
                                acount.setDuration(1000);
                                acount.setStartDelay(1000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(acount);
                                animatorSet.start();
                                break;
                            case 3:
                                acountArrow = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.arrouLeft2), View.ALPHA, 1, 0);
                                acountArrow.setDuration(300);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(acountArrow);
                                animatorSet.start();

                                acount = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.textoregPag2), View.ALPHA, 1, 0);
                                acount.setDuration(1000);
                                acountArrow.setStartDelay(300);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(acount);
                                animatorSet.start();

                                // Scrolls the picture so its right edge meets the screen edge: a
                                // 2000 px picture on a 1080 px screen ends at x -920.
                                imgPayu = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.imgPayu),"x",0, -((tutorial.findViewById(R.id.imgPayu).getLayoutParams().width) - ANCHO) );
                                imgPayu.setDuration(1000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(imgPayu);
                                animatorSet.start();

                                apikeyArrow = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.arrouLeft3), View.ALPHA, 0, 1);
                                apikeyArrow.setDuration(500);
                                apikeyArrow.setStartDelay(400);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(apikeyArrow);
                                animatorSet.start();

                                apikey = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.textoregPag3), View.ALPHA, 0, 1);
                                apikey.setDuration(1000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(apikey);
                                animatorSet.start();

                                // The tap prompt is moved out of the way only on screens below
                                // 1200 px high.
                                if(ALTO < 1200) {

                                    contentTocaRegPago = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.contentTocaRegPago),"x",ANCHO/2-(escala*100), ANCHO/2+50 );
                                    contentTocaRegPagoY = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.contentTocaRegPago),"y",100);
                                    contentTocaRegPago.setDuration(2000);
                                    contentTocaRegPagoY.setDuration(2000);
                                    animatorSet = new AnimatorSet();
                                    animatorSet.playTogether(contentTocaRegPago, contentTocaRegPagoY);
                                    animatorSet.start();
                                }

                                break;
                            case 4:
                                apikeyArrow = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.arrouLeft3), View.ALPHA, 1, 0);
                                apikeyArrow.setDuration(1000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(apikeyArrow);
                                animatorSet.start();

                                apikey = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.textoregPag3), View.ALPHA, 1, 0);
                                apikey.setDuration(1000);
                                apikey.setStartDelay(500);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(apikey);
                                animatorSet.start();



                                apiLoginArrow = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.arrouLeft4), View.ALPHA, 0, 1);
                                apiLoginArrow.setDuration(1000);
                                apiLoginArrow.setStartDelay(1500);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(apiLoginArrow);
                                animatorSet.start();

                                apiLogin = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.textoregPag4), View.ALPHA, 0, 1);
                                apiLogin.setDuration(1000);
                                apiLogin.setStartDelay(1000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(apiLogin);
                                animatorSet.start();


                                break;
                            case 5:
                                apiLoginArrow = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.arrouLeft4), View.ALPHA, 1, 0);
                                apiLoginArrow.setDuration(1000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(apiLoginArrow);
                                animatorSet.start();

                                apiLogin = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.textoregPag4), View.ALPHA, 1, 0);
                                apiLogin.setDuration(1000);
                                apiLogin.setStartDelay(500);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(apiLogin);
                                animatorSet.start();

                                // Moves the picture fully off to the left, 50 px past its own
                                // width.
                                imgPayu = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.imgPayu),"x", -(tutorial.findViewById(R.id.imgPayu).getLayoutParams().width + (50)) );
                                imgPayu.setDuration(1000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(imgPayu);
                                animatorSet.start();

                                savePago = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.registraPagosSave), View.ALPHA, 0, 1);
                                savePago.setDuration(1000);
                                savePago.setStartDelay(1200);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(savePago);
                                animatorSet.start();

                                // The shake animation from R.animator.vibrar draws attention to
                                // the save text two seconds after the touch.
                                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(Inicio.this, R.animator.vibrar);
                                set.setTarget(tutorial.findViewById(R.id.textoSavePayu));
                                set.setStartDelay(2000);
                                set.start();

                                if(ALTO < 1200) {

                                    contentTocaRegPago = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.contentTocaRegPago), "x", ANCHO / 2 + 50, -pixels);
                                    contentTocaRegPagoY = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.contentTocaRegPago), "y", 100, 300);
                                    contentTocaRegPago.setDuration(2000);
                                    contentTocaRegPagoY.setDuration(2000);
                                    animatorSet = new AnimatorSet();
                                    animatorSet.playTogether(contentTocaRegPago, contentTocaRegPagoY);
                                    animatorSet.start();
                                }

                                break;
                            case 6:
                                savePago = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.registraPagosSave), View.ALPHA, 1, 0);
                                savePago.setDuration(1000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(savePago);
                                animatorSet.start();

                                AnimatorSet set2 = (AnimatorSet) AnimatorInflater.loadAnimator(Inicio.this, R.animator.up_y);
                                set2.setTarget(tutorial.findViewById(R.id.selPayuSave));
                                set2.setStartDelay(1000);
                                set2.start();

                                AnimatorSet set3 = (AnimatorSet) AnimatorInflater.loadAnimator(Inicio.this, R.animator.vibrar);
                                set3.setTarget(tutorial.findViewById(R.id.irAPayU));
                                set3.setStartDelay(2100);
                                set3.start();

                                AnimatorSet set4 = (AnimatorSet) AnimatorInflater.loadAnimator(Inicio.this, R.animator.vibrar);
                                set4.setTarget(tutorial.findViewById(R.id.irASaveInfo));
                                set4.setStartDelay(2600);
                                set4.start();



                                break;
                            case 7:

                                savePago = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.selPayuSave),"y",-2000);
                                savePago.setDuration(1000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(savePago);
                                animatorSet.start();

                                contentTocaRegPagoY = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.contentTocaRegPago),"y",2000);
                                contentTocaRegPagoY.setDuration(1000);
                                animatorSet = new AnimatorSet();
                                animatorSet.play(contentTocaRegPagoY);
                                animatorSet.start();


                                // indiceTuto 0 makes borraTuto call llamaTutorial(0) after
                                // clearing the views, which then hides the overlay.
                                indiceTuto = 0;
                                resetTuto = false;
                                fragmentoPrincipal.setVisibility(View.VISIBLE);
                                new borraTuto().execute(false);

                                break;
                        }
                        control++;
                        return false;
                    }
                });



                break;

            case 24:

                // Step 24, the profile screen's step, leads to 25, which slides in from the left
                // and ends the tutorial.
                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_edita_info_artista, null, false);

                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels-30;
                tutorial.setLayoutParams(parametros);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",1000, 0 );
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(animationDuration);
                animatorAlpha.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();

                tutoVisto[24] = 1;
                indiceTuto = 25;
                break;

            case 25:

                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_edita_formapago, null, false);

                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels-30;
                tutorial.setLayoutParams(parametros);

                final float pixDens =  getResources().getDisplayMetrics().density;
                // 15 dp rounded to pixels, so density 2 gives 30.
                final int pix = (int) (15 * pixDens + 0.5f);

                ((TextView) tutorial.findViewById(R.id.textoEditaPago)).setText(Html.fromHtml(getString(R.string.strParaEditaPagos)));
                tutorial.findViewById(R.id.textoEditaPago).setPadding(pix, pix, pix, -pix);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",-1000, 0 );
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(animationDuration);
                animatorAlpha.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();

                tutoVisto[25] = 1;
                indiceTuto = 0;
                break;

            case 26:

                // Step 26, the notifications screen's step: the hand starts invisible; once the
                // intro ends, the hand and the delete animation play together, and after each
                // delete the listener replays them while cont is below 3, four plays in all, after
                // which the hand fades back in.
                cont = 0;

                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_notificaciones, null, false);
                tutoInicio.addView(tutorial);

                animatorAlpha = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.manoBorra), View.ALPHA, 0);
                animatorAlpha.setDuration(1);
                animatorSet = new AnimatorSet();
                animatorSet.play(animatorAlpha);
                animatorSet.start();

                final AnimatorSet manno = (AnimatorSet) AnimatorInflater.loadAnimator(Inicio.this, R.animator.anima_mano);
                manno.setTarget(tutorial.findViewById(R.id.manoBorra));

                final AnimatorSet borrala = (AnimatorSet) AnimatorInflater.loadAnimator(Inicio.this, R.animator.borra_noty);
                borrala.setTarget(tutorial.findViewById(R.id.capaNoty));
                borrala.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (cont < 3) {
                            manno.start(); borrala.start();
                        }else {
                            animatorAlpha = ObjectAnimator.ofFloat(tutorial.findViewById(R.id.manoBorra), View.ALPHA, 1);
                            animatorAlpha.setDuration(1000);
                            animatorSet = new AnimatorSet();
                            animatorSet.play(animatorAlpha);
                            animatorSet.start();
                        }
                        cont++;
                    }
                });

                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(Inicio.this, R.animator.intro_notify);
                set.setTarget(tutorial.findViewById(R.id.capaNoty));
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        manno.start(); borrala.start();
                    }
                });
                set.start();


                tutoVisto[26] = 1;
                indiceTuto = 0;
                break;


            case 27:

                // Step 27, the contracts hint, slides in from the left and ends the tutorial.
                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_inicio_contratos, null, false);
                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels-30;
                tutorial.setLayoutParams(parametros);

                final float pixsDens =  getResources().getDisplayMetrics().density;
                final int pixs = (int) (15 * pixsDens + 0.5f);

                ((TextView) tutorial.findViewById(R.id.textoContratos)).setText(Html.fromHtml(getString(R.string.strParaContratos)));
                tutorial.findViewById(R.id.textoContratos).setPadding(pixs, pixs, pixs, -pixs);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",-1000, 0 );
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(animationDuration);
                animatorAlpha.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();

                tutoVisto[27] = 1;
                indiceTuto = 0;
                break;

            case 28:

                // Step 28 opens the long beach sequence: playa_35 is added first, a fresh playa_0
                // moves to y ALTO/10 and x -(ANCHO/3) while fading in, and playa_35 enters at
                // ALTO/3. It leads to 15.
                tutoInicio.addView(playa_35);

                parametros = (LinearLayout.LayoutParams) playa_35.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels;
                playa_35.setLayoutParams(parametros);

                playa_0 = (ConstraintLayout) inflater.inflate(R.layout.tuto_playa_00, null, false);
                tutoInicio.addView(playa_0);

                parametros = (LinearLayout.LayoutParams) playa_0.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels;
                playa_0.setLayoutParams(parametros);

                animatorAlpha = ObjectAnimator.ofFloat(playa_0, View.ALPHA, 0, 1);
                animatorPlaya0 = ObjectAnimator.ofFloat(playa_0, "y", ALTO/10);
                ObjectAnimator animX = ObjectAnimator.ofFloat(playa_0, "x",-(ANCHO/3));
                animatorPlaya0.setDuration(2000); animX.setDuration(2000); animatorAlpha.setDuration(1000);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorPlaya0, animX, animatorAlpha);
                animatorSet.start();

                ObjectAnimator animPlay35 = ObjectAnimator.ofFloat(playa_35, "y",2000, ALTO/3);
                animPlay35.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.play(animPlay35);
                animatorSet.start();

                tutoVisto[28] = 1;
                indiceTuto = 15;
                break;

            case 29:

                // Step 29, shown from the menu button on early runs, ends the tutorial.
                tutorial = (ConstraintLayout) inflater.inflate(R.layout.tuto_alta_artista, null, false);

                tutoInicio.addView(tutorial);

                parametros = (LinearLayout.LayoutParams) tutorial.getLayoutParams();
                parametros.height = getResources().getDisplayMetrics().heightPixels-30;
                tutorial.setLayoutParams(parametros);

                animatorX = ObjectAnimator.ofFloat(tutorial, "x",1000, 0 );
                animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 0, 1);
                animatorX.setDuration(animationDuration);
                animatorAlpha.setDuration(animationDuration);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorAlpha);
                animatorSet.start();

                tutoVisto[29] = 1;
                indiceTuto = 0;
                break;

        }

        // The tap handler is installed only by step 1 or when resetTuto is set, and the flag is
        // consumed here; later steps rely on the handler already on tutoInicio, and step 23
        // replaces it with its own.
        if (index == 1 || resetTuto) {

            if(resetTuto)
                resetTuto = false;

            tutoInicio.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // For ordinary steps the last inflated view slides out. Beach steps 13 to 19
                    // skip the slide because their layers stay for the next step to move.
                    if (indiceTuto != 13 && indiceTuto != 14 && indiceTuto != 15 && indiceTuto != 16 && indiceTuto != 17 && indiceTuto != 18 && indiceTuto != 19 && indiceTuto != 20){

                        animatorX = ObjectAnimator.ofFloat(tutorial, "x",0, 1000 );
                        animatorAlpha = ObjectAnimator.ofFloat(tutorial, View.ALPHA, 1, 0);
                        animatorX.setDuration(animationDuration);
                        animatorAlpha.setDuration(animationDuration);
                        animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animatorX, animatorAlpha);
                        animatorSet.start();

                    }else if( indiceTuto == 20 ){

                        // Step 20 ends the long beach sequence: playa_8 leaves, playa_0 leaves
                        // from where steps 15 and 16 put it (7/10 of the height below 1200 px, 300
                        // px higher otherwise), and indiceTuto 0 ends the tutorial.
                        animatorPlaya8 = ObjectAnimator.ofFloat(playa_8, "y",ALTO/11, -1000);
                        animatorPlaya8.setDuration(animationDuration);
                        animatorSet = new AnimatorSet();
                        animatorSet.play(animatorPlaya8);
                        animatorSet.start();

                        if(ALTO < 1200){
                            esteAlto = (ALTO/10)*7;
                        }else{
                            esteAlto = (ALTO/10)*7-300;
                        }

                        animatorPlaya0 = ObjectAnimator.ofFloat(playa_0, "y",esteAlto, -1000 );
                        animatorPlaya0.setDuration(2000);
                        animatorSet = new AnimatorSet();
                        animatorSet.play(animatorPlaya0);
                        animatorSet.start();


                        indiceTuto = 0;
                    }

                    // Every tap schedules the cleanup that then draws the next step.
                    new borraTuto().execute(false);

                    return false;
                }
            });


        }

    }

    /**
     * Waits one second off the UI thread so the slide-out can finish, then on the UI thread clears
     * the overlay (except during beach steps 13 to 19) and decides what comes next. The boolean
     * argument says whether the tutorial is ending; inside this class that name is the argument,
     * not the static field.
     */
    @SuppressLint("StaticFieldLeak")
    public class borraTuto extends AsyncTask<Boolean,Void,Boolean>{

        @Override
        protected Boolean doInBackground(Boolean... isFinish) {

            // isRun is set from the background thread; llamaTutorial calls arriving before
            // onPostExecute are queued in indexWait.
            isRun = true;

            try {
                Log.w(TAG,"EJECUTANDO BORRADOR...");
                Thread.sleep(1000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return isFinish[0];
        }

        @Override
        protected void onPostExecute(Boolean isFinish) {

            if (indiceTuto == 13 || indiceTuto == 14 || indiceTuto == 15 || indiceTuto == 16 || indiceTuto == 17 || indiceTuto == 18 || indiceTuto == 19){

                Log.w(TAG, "\n\nno se borro\n\nindexWait: "+indexWait+"\nindiceTuto: "+indiceTuto);

            } else {

                Log.w(TAG, "TERMINO ESPERA, BORRANDO \n\nindexWait: " + indexWait + "\nindiceTuto: " + indiceTuto);
                tutoInicio.removeAllViews();

            }

            isRun = false;

            // Three outcomes: ending with nothing queued hides the overlay; not ending with
            // nothing queued shows indiceTuto, so after step 2 a tap leads to step 3; a queued
            // request wins over both. When indiceTuto is 0 the middle branch calls step 0, which
            // starts another borraTuto(true), so ending takes two rounds of about one second each.
            if(isFinish && indexWait == 0){
                tutoInicio.setVisibility(View.INVISIBLE);
                Log.w(TAG,"TERMINO EL TUTORIAL ESCONDIENDO LAYOUT");
            }else if( indexWait == 0){
                llamaTutorial(indiceTuto);
            }else{
                llamaTutorial(indexWait);
            }
        }
    }

    /**
     * One contact attempt in the cancellation flow. Argument 1 first obtains idtemporal from
     * talTempo; retries pass 0 and reuse it. The send happens only when the client token has at
     * least 5 characters and idtemporal is not 0: ideven is set, notifica's result is added to
     * intenoty and the result is 1; otherwise 2, and an exception gives -1.
     */
    @SuppressLint("StaticFieldLeak")
    public class intentanContactar extends AsyncTask<Integer,Void,Integer>{
        @Override
        protected Integer doInBackground(Integer... primerIntento) { int outRespuesta = -1;

            try {

                if(primerIntento[0] == 1) {
                    idtemporal = CONSULTAS_SQL.talTempo(ConexionSQL.conectar(), mapNotify);
                }

                if (mapNotify.get("token").length() >= 5 && idtemporal != 0){
                    mapNotify.put("ideven", ""+idtemporal);
                    intenoty.add(CONSULTAS_SQL.notifica(Inicio.this, ConexionSQL.conectar(), mapNotify));
                    outRespuesta = 1;
                }else{
                    outRespuesta = 2;
                }

            } catch (JSONException | SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException xe) {
                xe.printStackTrace();
                outRespuesta = -1;
            }

            return outRespuesta;
        }

        @Override
        protected void onPostExecute(Integer outRespuesta) {
            // A refused or failed attempt stops the countdown, shows 00:00 with the attempts so
            // far and the error message, and clears enCancelacion so a tap can remove the bubble.
            // A result of 1 changes nothing here.
            if(outRespuesta  == -1 || outRespuesta == 2){
                enconteo = false;

                timerCancel.setText(Html.fromHtml(String.format(getString(R.string.intentosContac), "00:00", inte)));
                mensajeCancel.setText(Html.fromHtml(String.format(getString(R.string.ocurrioError), mapNotify.get("nombrecliente"))));

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Inicio.this);
                SharedPreferences.Editor edit = pref.edit();
                edit.putInt("enCancelacion", 0);
                edit.apply();
            }
        }
    }

}
