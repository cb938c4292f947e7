/*
 * Shows one notification passed in through the fragment arguments and, depending on its "extra1"
 * code, adds action buttons that run database tasks in the background. onCreate copies every
 * argument string into extras. onCreateView builds the text, picks the buttons and starts the
 * marcador thread to mark the notification as seen unless "visto" is 1. The AsyncTask inner
 * classes share extras, the CONSULTAS_SQL helper and the static lists on Inicio. cargaInfo and
 * cargaArtista fill those lists and then open another fragment; responder records the event id in
 * the "intTemp" preference set; cancelar finishes by opening the Mensaje activity, whose result
 * with request code 22 triggers the activity's back action.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class FMensajes extends Fragment {
    protected Fragment fragmento;
    protected Bundle pasaError;
    protected Bundle pasaInfo;
    protected String titulo;
    protected String cuerpo;
    /**
     * Maps every argument key to its string value. Later code reads the keys extra, extra1,
     * extra2, extra3, ideven and idchater from it.
     */
    private Map<String, String> extras = new HashMap<>();
    protected String value;
    private int idnoty;
    private String tokenCliente;
    /**
     * One helper shared by every task here; each call is given a fresh connection from
     * ConexionSQL.conectar().
     */
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    protected Toast toast ;
    protected final String TAG = "FRAGMENTO MENSAJES";
    private SharedPreferences datos;
    protected SharedPreferences.Editor miedit;
    /**
     * Event ids already answered. It is loaded from and saved to the "intTemp" preference so
     * answered invitations stay disabled.
     */
    private Set<String> set_intemp = new HashSet<>();
    private int visto;
    /**
     * Payload that cancelar sends with CONSULTAS_SQL.notifica after a cancellation succeeds.
     */
    private Map<String,String> notify = new HashMap<>();

    //  Constantes
    protected final String TITLE = "titulom";
    /**
     * Keys under which cancelar passes the title and the content to the Mensaje activity.
     */
    protected final String CONTEN = "contenidom";

    //  Vistas
    protected View vMensajes;
    protected TextView cuerpoMensaje;
    protected ImageView imgFondoNotify;
    private ViewGroup contExtras;
    protected boolean isposit;

    //  Refrescar pagina
    private SwipeRefreshLayout swipeRefresh;

    public FMensajes() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null){
            titulo= getArguments().getString("titulo","Not title");
            cuerpo= getArguments().getString("cuerpo","Not body");
            // idnoty and visto arrive as strings and default to "0"; a non-numeric value makes
            // parseInt throw here.
            idnoty= Integer.parseInt(getArguments().getString("idnoty","0"));
            visto= Integer.parseInt(getArguments().getString("visto","0"));
            // Every key is copied, titulo and cuerpo included; a key whose value is not a String
            // is stored as null.
            for (String key : getArguments().keySet()) {
                value= getArguments().getString(key);
                extras.put(key,value);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vMensajes= inflater.inflate(R.layout.fragment_mensajes, container, false);
        cuerpoMensaje= vMensajes.findViewById(R.id.cuerpoMensaje);
        imgFondoNotify= vMensajes.findViewById(R.id.imgFondoNotify);
        contExtras= vMensajes.findViewById(R.id.contExtras);
        swipeRefresh= vMensajes.findViewById(R.id.swipeMensajes);
        datos= PreferenceManager.getDefaultSharedPreferences(getContext());

        swipeRefresh.setColorSchemeResources(R.color.swipeAzul,R.color.swipeAmarillo,R.color.swipeVerde,R.color.swipeRojo);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh only hides the spinner again; nothing is reloaded.
                swipeRefresh.setRefreshing(false);
            }
        });

        Glide.with(getContext()).load(R.drawable.logogris).into(imgFondoNotify);
        // The text is the "extra" value, then a blank line, then cuerpo.
        cuerpoMensaje.setText(extras.get("extra"));
        cuerpoMensaje.append("\n \n"+cuerpo);

        // Codes are compared ignoring case. info-01 adds the solicita button; info-02 and info-03
        // add the termina button; inten-01 replaces the text with "extra" alone, dropping cuerpo,
        // and adds reply and cancel buttons. Any other value is appended as text.
        if (extras.get("extra1")!=null){
            if (extras.get("extra1").equalsIgnoreCase("info-01")){
                addVerSoli();

            }else if (extras.get("extra1").equalsIgnoreCase("info-02")){
                addVerTermina();

            }else if (extras.get("extra1").equalsIgnoreCase("info-03")){
                addVerTermina();

            }else if (extras.get("extra1").equalsIgnoreCase("inten-01")){
                cuerpoMensaje.setText(extras.get("extra"));
                addVerRespomder();

            }else {
                cuerpoMensaje.append("\n \n"+extras.get("extra1"));
            }
        }

        // A Thread can be started only once. When the view is built again, marcador is no longer
        // NEW, so join waits for the earlier run to end instead of starting it a second time.
        if (visto!=1){
            if (marcador.getState()== Thread.State.NEW){
                marcador.start();
            }else {
                try {
                    marcador.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return vMensajes;
    }

    //  Marca la notificacion como vista
    Thread marcador= new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                Log.d(TAG, "marcando visto ");
                // Runs only after onCreateView has set vMensajes, whose context is passed along
                // with idnoty; errors are only logged.
                CONSULTAS_SQL.marador(ConexionSQL.conectar(),vMensajes.getContext(),idnoty);
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 22 is the request code cancelar uses to launch Mensaje. Any result code for it ends with
        // the activity's back action.
        if (requestCode==22){
            getActivity().onBackPressed();
        }
    }

    //  INFO-02 VER INFO DEL CLIENTE
    private void addVerTermina(){
        // Inflated without a parent and then added to contExtras; this button and the solicita one
        // both load data through cargaInfo.
        final LinearLayout botone = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.button_ver_termina,null,false);
        final Button btnVerTermina= botone.findViewById(R.id.btnVerTermina);

        btnVerTermina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeRefresh.setRefreshing(true);
                // The button stays disabled so a second tap can't start another cargaInfo; nothing
                // here enables it again.
                btnVerTermina.setEnabled(false);
                btnVerTermina.setText(getResources().getString(R.string.strCargando));
                new cargaInfo().execute();
            }
        });

        contExtras.addView(botone);
    }

    //  INFO-01 VER INFO DEL CLIENTE
    public void addVerSoli(){
        final LinearLayout botone = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.button_ver_solicita,null,false);
        final Button btnVerSolicita= botone.findViewById(R.id.btnVerSolicita);

        btnVerSolicita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeRefresh.setRefreshing(true);
                btnVerSolicita.setEnabled(false);
                btnVerSolicita.setText(getResources().getString(R.string.strCargando));
                new cargaInfo().execute();
            }
        });
        contExtras.addView(botone);
    }

    //  INTEN-01 INVITACION A CONCERTAR UNA SERENATA
    public void addVerRespomder(){
        final LinearLayout botone = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.button_ver_responder,null,false);
        final Button btnVerResponder= botone.findViewById(R.id.btnResponder);
        final Button btnCancelD= botone.findViewById(R.id.btnCancelaEvent);

        // A new HashSet is built from the stored set so that the later add in responder changes
        // this copy, not the instance SharedPreferences returned.
        set_intemp= new HashSet<>(datos.getStringSet("intTemp",new HashSet<>()));
        if(!set_intemp.isEmpty()){
            for (String s:set_intemp){
                // If this invitation's ideven is already stored, both buttons start disabled. For
                // example, with stored {"15"} and ideven "15", the invitation counts as answered.
                if (s.equalsIgnoreCase(extras.get("ideven"))){
                    btnVerResponder.setEnabled(false);
                    btnVerResponder.setBackground(getResources().getDrawable(R.drawable.borde_boton_des));
                    btnCancelD.setEnabled(false);
                    btnCancelD.setBackground(getResources().getDrawable(R.drawable.borde_boton_des));
                }
            }
        }

        // An extra2 value of "finish" disables both buttons, just as an already-answered
        // invitation does.
        if (extras.get("extra2").equals("finish")){
            btnVerResponder.setEnabled(false);
            btnVerResponder.setBackground(getResources().getDrawable(R.drawable.borde_boton_des));
            btnCancelD.setEnabled(false);
            btnCancelD.setBackground(getResources().getDrawable(R.drawable.borde_boton_des));
        }

        btnVerResponder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeRefresh.setRefreshing(true);
                btnCancelD.setEnabled(false);
                btnVerResponder.setEnabled(false);
                btnVerResponder.setBackground(getResources().getDrawable(R.drawable.borde_boton_des));
                btnVerResponder.setText(getResources().getString(R.string.strCargando));
                // Both tasks are started together: responder records the answer, and cargaArtista
                // fetches the artist by the idchater extra and opens the profile.
                new responder().execute();
                new cargaArtista().execute();
            }
        });

        btnCancelD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeRefresh.setRefreshing(true);
                btnCancelD.setEnabled(false);
                btnVerResponder.setEnabled(false);
                btnCancelD.setBackground(getResources().getDrawable(R.drawable.borde_boton_des));
                btnCancelD.setText(getResources().getString(R.string.strCargando));
                // Cancelling first asks for confirmation; only the positive button goes on to
                // llamaTarea.
                alertaDialogo(getString(R.string.strCancelarEvento));
            }
        });
        contExtras.addView(botone);
    }

    //  Mostrar ventana emergente de confirmacion
    public void alertaDialogo(String mensaje){
        // The dialog theme is set only while the builder is created from the context and is put
        // back to AppTheme after show.
        getActivity().setTheme(R.style.ventanaEmergente);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setPositiveButton(R.string.strContinuar,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                llamaTarea();
            }
        });

        builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        // No message body; the title is rendered from the HTML in mensaje.
        builder.setMessage(null).setTitle(Html.fromHtml(mensaje));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alert = builder.create();
        alert.show();
        getActivity().setTheme(R.style.AppTheme);
    }

    public void llamaTarea(){
        // A confirmed cancellation also runs responder, so this event's id is recorded as answered
        // in addition to being cancelled.
        new responder().execute();
        new cancelar().execute();
    }


    //  TAREA ASINCRONA
    //  TAREA PARA RESPONDER UNA INVITACION TEMPORAL
    @SuppressLint("StaticFieldLeak")
    public class responder extends AsyncTask<String,Void,Integer>{
        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // ideven is parsed as the event id. Any result other than -1 counts as success; -1
                // comes only from the caught exceptions.
                return CONSULTAS_SQL.resTempo(ConexionSQL.conectar(),Integer.parseInt(extras.get("ideven")));
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (integer!=-1){
                // Storing the id disables this invitation's buttons the next time addVerRespomder
                // runs; apply writes the preference asynchronously.
                set_intemp.add(extras.get("ideven"));
                miedit= datos.edit();
                miedit.putStringSet("intTemp",set_intemp);
                miedit.apply();
            }
        }
    }

    //  TAREA PARA CARGAR LA INFO DEL CONTRATO
    @SuppressLint("StaticFieldLeak")
    public class cargaInfo extends AsyncTask<String,Void,Integer>{
        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // The shared static lists are cleared and then replaced by the lists returned from
                // the queries.
                Inicio.listaContratos.clear();
                Inicio.listaChaters.clear();
                Inicio.listaContratos=CONSULTAS_SQL.getLisaContratos2(ConexionSQL.conectar(),Integer.parseInt(extras.get("ideven")));
                // The chater lookup uses the id_cliente of the first contract returned.
                Inicio.listaChaters=CONSULTAS_SQL.buscaChaterPorId(ConexionSQL.conectar(),Inicio.listaContratos.get(0).getId_cliente());
                // The contract count is the result; -1 signals a caught exception.
                return Inicio.listaContratos.size();

            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            //  Si el usuario ya dejo la pantalla no hay donde abrir el contrato
            if (!isAdded()) return;
            if(integer==-1){
                toast= Toast.makeText(getContext(),getResources().getString(R.string.strErrorConexionContent),Toast.LENGTH_LONG);
                toast.setGravity( Gravity.CENTER_VERTICAL,0,0);
                toast.show();
                swipeRefresh.setRefreshing(false);

            }else {
                // A position of at least 5 characters counts as real. Otherwise a default position
                // text is stored and isposit is false, which FAgendado receives as "tiene".
                if(Inicio.listaContratos.get(0).getPosision()!=null && Inicio.listaContratos.get(0).getPosision().length()>=5){
                    isposit=true;
                }else {
                    Inicio.listaContratos.get(0).setPosision("4.70,-74.08");
                    isposit=false;
                }
                fragmento= new FAgendado();
                pasaInfo= new Bundle();
                // Index 0 refers to the first contract in Inicio.listaContratos, which this task
                // just filled.
                pasaInfo.putInt("index",0);
                pasaInfo.putBoolean("tiene",isposit);
                fragmento.setArguments(pasaInfo);
                swipeRefresh.setRefreshing(false);
                ((Inicio)getActivity()).cambiaFragment(fragmento, Inicio.listaContratos.get(0).getNombre_registrado());

            }

        }
    }

    //  TAREA PARA CARGAR LA INFO DEL ARTISTA
    @SuppressLint("StaticFieldLeak")
    public class cargaArtista extends AsyncTask<String,Void,Integer>{
        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // Without a connection the task returns -1, the same as a query error, and a toast
                // is shown.
                if (Servicios.isConnected(vMensajes.getContext())){
                    Inicio.datosDelArtista.clear();
                    Inicio.datosDelArtista=CONSULTAS_SQL.buscArtistaPorId(ConexionSQL.conectar(), Integer.parseInt(extras.get("idchater")));
                    return Inicio.datosDelArtista.size();
                }
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.getMessage();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            //  Si el usuario ya dejo la pantalla no hay donde abrir el perfil del artista
            if (!isAdded()) return;
            if (integer==-1){
                toast= Toast.makeText(getContext(),getResources().getString(R.string.strErrorConexionContent),Toast.LENGTH_LONG);
                toast.setGravity( Gravity.CENTER_VERTICAL,0,0);
                toast.show();

            }else {
                Fragment fragmento= new FPerfilArtistaUser();
                Bundle pasar= new Bundle();
                // indice 0 points FPerfilArtistaUser at the first entry of Inicio.datosDelArtista,
                // which this task just filled.
                pasar.putString("img_perfil",Inicio.datosDelArtista.get(0).getImg_perfil());
                pasar.putString("nombre_grupo",Inicio.datosDelArtista.get(0).getNombre_artista());
                pasar.putInt("indice",0);
                pasar.putBoolean("chat",true);
                fragmento.setArguments(pasar);
                ((Inicio)getActivity()).cambiaFragment(fragmento, Inicio.datosDelArtista.get(0).getNombre_artista());
            }

            // The spinner is cleared on both success and failure.
            if(swipeRefresh.isRefreshing()){
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    //  TAREA PARA CANCELAR EL EVENTO TEMPORAL
    @SuppressLint("StaticFieldLeak")
    public class cancelar extends AsyncTask<String,Void,Integer>{

        @Override
        protected Integer doInBackground(String... strings) {

            Log.i(TAG,"ID ARTISTA: "+Inicio.infoCentral.get(0).getId_artista());
            Log.i(TAG,"ID CONTRATO: "+Inicio.infoCentral.get(0).getId_contrato());
            Log.i(TAG,"RESINT: "+extras.get("extra3"));
            try {
                // The token is fetched for the artist id in the first Inicio.infoCentral entry and
                // kept in tokenCliente for onPostExecute.
                tokenCliente= CONSULTAS_SQL.getToken(ConexionSQL.conectar(),Inicio.infoCentral.get(0).getId_artista());
                // The contract id comes from Inicio.infoCentral, the second argument is the extra2
                // text, and extra3 is parsed as an int.
                return CONSULTAS_SQL.cancelaSerenata(ConexionSQL.conectar(),Inicio.infoCentral.get(0).getId_contrato(),extras.get("extra2"),Integer.parseInt(extras.get("extra3")));

            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if(integer==-1){
                toast= Toast.makeText(getContext(),getResources().getString(R.string.strErrorConexionContent),Toast.LENGTH_LONG);
                toast.setGravity( Gravity.CENTER_VERTICAL,0,0);
                toast.show();

            }else {
                // If sending the notification fails, the error is only logged and the Mensaje
                // screen still opens.
                try {
                    notify.put("name_artist",Inicio.nombre);
                    notify.put("title",getResources().getString(R.string.strEventoCancelado));
                    notify.put("body",String.format(getResources().getString(R.string.strSerenataCanceladaBody4),Inicio.nombre));

                    notify.put("idmio",""+Inicio.infoCentral.get(0).getId_artista());
                    notify.put("idchater",""+Inicio.identificador);
                    notify.put("titulo",getResources().getString(R.string.strEventoCancelado));
                    notify.put("extra",String.format(getResources().getString(R.string.strSerenataCanceladaBody4),Inicio.nombre));
                    notify.put("cuerpo",getResources().getString(R.string.strSerenataCanceladaCuerpo4));
                    notify.put("extra1",getResources().getString(R.string.strSerenataAceptadaPie));
                    notify.put("ideven",""+Inicio.infoCentral.get(0).getId_contrato());
                    // The recipient token is the one fetched in doInBackground.
                    notify.put("token",tokenCliente);
                    CONSULTAS_SQL.notifica(getContext(),ConexionSQL.conectar(),notify);
                } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException | JSONException e) {
                    e.printStackTrace();
                }
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strEventoCancelado));
                pasaError.putString(CONTEN, getResources().getString(R.string.strContratoCanceladoConten));
                // The Mensaje activity gets the title and content under the TITLE and CONTEN keys.
                // Its result comes back with code 22, so onActivityResult then triggers the back
                // action.
                Intent intent= new Intent().setClass(getContext(), Mensaje.class);
                intent.putExtras(pasaError);
                startActivityForResult(intent,22);
            }
        }
    }
}
