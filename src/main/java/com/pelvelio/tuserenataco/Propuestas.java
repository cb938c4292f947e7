/*
 * Shows one event, picked from Inicio.listaPlaya by the "indice" extra, and lets the artist send a
 * proposal for it. onCreate fills the labels, converts the event time, empties the map container
 * when there is no position, and disables the button when a shared preference records an earlier
 * proposal for the event id. postular refuses while any contract in Inicio.listaContratos is in
 * state 6, 8 or 9. Otherwise a background task looks up the client's token, stores the proposal,
 * calls the notification step and reports the outcome through the Mensaje screen.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class Propuestas extends AppCompatActivity {

    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    /**
     * A single chat model per screen; the task overwrites its fields on every proposal before
     * storing it.
     */
    private final ModelChat CHAT = new ModelChat();
    /***************************************************************************************
     * Bundle para paso de parametros entre actividades                                    *
     * Intent para apertura de actividades                                                 *
     ***************************************************************************************/
    protected Bundle pasaInfo;
    protected Bundle datos;
    protected Intent mensaje;
    protected Intent progresoCarga;
    protected final String TITLE = "titulom", CONTEN = "contenidom";
    /* Objetos para las vistas Listados en el XML */
    protected TextView
             monbreAG,
             direccionAG,
             telefonoAG,
             motivoAG,
             fechaAG,
             horaAG,
             estadoAG;
    protected ViewGroup contieneMapa;
    /* Formatos para mostrar fecha y hora del evento */
    protected SimpleDateFormat sfFecha, sfHora;
    protected long milills;
    protected Date date;
    protected final String TAG = "PROPUESTAS==";
    protected String tokenCliente;
    protected int retorno;
    private Button btnPostula;
    protected boolean pendiente;
    protected Toast toast;
    protected int indice, idevento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* Recibo el valor del indice de la Actividad anterior
           y lo almaceno en la Clase Inicio */
        datos = getIntent().getExtras();
        indice = datos.getInt("indice",0);
        // Copied into the static Inicio.mapIndice because the background task reads the event
        // through it rather than through indice.
        Inicio.mapIndice = indice;
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_propuestas);
        Log.d(TAG, "Indice pasado" + indice);
        Log.d(TAG, "Nombre: " + Inicio.listaPlaya.get(indice).getNombre());
        monbreAG = findViewById(R.id.monbreProp);
        direccionAG = findViewById(R.id.direccionProp);
        telefonoAG = findViewById(R.id.telefonoProp);
        motivoAG = findViewById(R.id.motivoProp);
        fechaAG = findViewById(R.id.fechaProp);
        horaAG = findViewById(R.id.horaProp);
        estadoAG = findViewById(R.id.estadoProp);
        contieneMapa = findViewById(R.id.contieneMapaProp);
        btnPostula = findViewById(R.id.btnPostula);
        milills = System.currentTimeMillis();
        // getTiempo is taken as seconds and scaled to milliseconds for Date, e.g. 90 becomes
        // 90000. The 1000L literal makes the product long, so large second counts do not overflow
        // int.
        milills = (Inicio.listaPlaya.get(indice).getTiempo()*1000L);
        date = new Date(milills);
        // Both formatters use the device's default locale and time zone, so the shown date and
        // hour follow the phone's zone.
        sfFecha = new SimpleDateFormat("yyyy-MM-dd");
        sfHora = new SimpleDateFormat("HH:mm");
        monbreAG.setText(Inicio.listaPlaya.get(indice).getNombre());
        direccionAG.setText(Inicio.listaPlaya.get(indice).getDireccion());
        telefonoAG.setText(Inicio.listaPlaya.get(indice).getTelefono());
        motivoAG.setText(Inicio.listaPlaya.get(indice).getMotivo());
        fechaAG.setText(sfFecha.format(date));
        horaAG.setText(sfHora.format(date));
        estadoAG.setText(getResources().getString(R.string.strAceptandoPropuestas));
        // A null position, or one shorter than two characters, counts as no location, and the map
        // container is emptied.
        if(Inicio.listaPlaya.get(indice).getPosition()==null
                || Inicio.listaPlaya.get(indice).getPosition().length()<2) {
            contieneMapa.removeAllViews();
        }
        /* Si ya se postulo a este evento se deshabilita el boton */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A sent proposal is remembered by storing the event id under its own id as key, e.g. key
        // "42" holds 42. Reading with default 0 and comparing the value to the id tells whether
        // this event already has a proposal.
        idevento = prefs.getInt(""+Inicio.listaPlaya.get(indice).getId_even(),0);
        if(idevento == Inicio.listaPlaya.get(indice).getId_even()){
            btnPostula.setEnabled(false);
            btnPostula.setText(getResources().getString(R.string.strPostulado));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 is handled here. It marks the event as proposed the same way
        // onPostExecute does, so the button stays disabled on later visits.
        if(requestCode == 3){
            btnPostula.setEnabled(false);
            btnPostula.setText(getResources().getString(R.string.strPostulado));
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putInt(""+Inicio.listaPlaya.get(indice).getId_even(),
                    Inicio.listaPlaya.get(indice).getId_even());
            editor.apply();
        }
    }

    public void postular(View view){
        /* Antes de postular averiguo si existe otra conversacion pendiente */
        pendiente = false;
        // Scans every contract without stopping early; one contract in state 6, 8 or 9 is enough
        // to block the proposal.
        for (ModelContratos contrato : Inicio.listaContratos) {
            if(contrato.getEstado() == 6 || contrato.getEstado() == 8 || contrato.getEstado() == 9){
                pendiente = true;
            }
        }
        if(pendiente) {
            toast = Toast.makeText(this,getResources().getString(R.string.strNoPuedesinfo),Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
            toast.show();
        } else {
            new postular().execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class postular extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // Before any database work, it opens ProgresoCarga with request code 0 and the sending
            // caption.
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga",
                    getResources().getString(R.string.strEnviandoPropuesta));
            progresoCarga = new Intent().setClass(Propuestas.this, ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);
            /* Primero obtenemos el TOKEN del usuario Cliente para pasarlo en el Modelo */
            try {
                // Each query opens its own connection through ConexionSQL.conectar(). The client's
                // id is used both to look up the token and as the chat id.
                tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(),
                        Inicio.listaPlaya.get(Inicio.mapIndice).getId_cliente());
                CHAT.setId_chat(Inicio.listaPlaya.get(Inicio.mapIndice).getId_cliente());
                CHAT.setUser_envia(Inicio.correo);
                CHAT.setUser_recibe(Inicio.mailCliente);
                CHAT.setToken(tokenCliente);
                /* Guardamos la propuesta para el evento */
                retorno = CONSULTAS_SQL.guardaPropuesta(ConexionSQL.conectar(), CHAT,
                        Inicio.listaPlaya.get(Inicio.mapIndice).getId_even());
                if(retorno != 0) {
                    /*
                     * Si se creo correctamente ahora enviamos
                     * una notificacion al usuario
                     */
                    CONSULTAS_SQL.eviaPostula(Propuestas.this, Inicio.nombre_artista, CHAT);
                }
                // The stored-proposal result is returned as is. Any of the caught exceptions
                // instead falls through to -1, which onPostExecute treats as a connection error.
                return retorno;
            } catch (SQLException | ClassNotFoundException |
                    IllegalAccessException | InstantiationException | JSONException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // -1 shows the connection error through Mensaje with request code 1. Every other
            // result, 0 included, disables the button, records the event id in preferences and
            // shows the sent confirmation.
            if (result == -1) {
                pasaInfo = new Bundle();
                pasaInfo.putString("titulom",
                        getResources().getString(R.string.strErrorConexion));
                pasaInfo.putString("contenidom",
                        getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(
                        Propuestas.this, Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 1);
            } else {
                btnPostula.setEnabled(false);
                btnPostula.setText(getResources().getString(R.string.strPostulado));
                // Uses the same key and value scheme that onCreate reads, so reopening this event
                // keeps the button disabled.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Propuestas.this).edit();
                editor.putInt(""+Inicio.listaPlaya.get(indice).getId_even(),
                        Inicio.listaPlaya.get(indice).getId_even());
                editor.apply();
                pasaInfo = new Bundle();
                pasaInfo.putString("titulom",
                        getResources().getString(R.string.strPropEnviada));
                pasaInfo.putString("contenidom",
                        getResources().getString(R.string.strPropEnviadaCont));
                mensaje = new Intent().setClass(
                        Propuestas.this, Mensaje.class);
                mensaje.putExtras(pasaInfo);
                // Started without asking for a result, unlike the error branch.
                startActivity(mensaje);
            }
        }
    }
}
