/*
 * Lets the user type a proposal message to the client selected in Inicio and send it.
 * validaMensaje rejects empty text, otherwise stores it in the shared ModelChat and runs postular.
 * postular opens the ProgresoCarga screen, fetches the client's token, fills the ModelChat from
 * Inicio's static state, saves the proposal and, if saved, notifies the client. The outcome is
 * shown through Mensaje. Only the success message (request code 2) returning to onActivityResult
 * closes this screen with a "termino" result of "ok".
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.SQLException;

import org.json.JSONException;

public class MiniChat extends AppCompatActivity {

    /**
     * Single ModelChat reused for every send; postular overwrites its fields from Inicio each
     * time.
     */
    private final ModelChat CHAT = new ModelChat();
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    private EditText mensajeAenviar;
    private Bundle pasaInfo;
    protected Intent progresoCarga;
    protected Intent mensaje;
    protected Intent cierraActividad;
    protected Toast toast;
    protected int retorno;
    protected String tokenCliente;

    /**
     * These match the extra keys Mensaje reads for its title and body.
     */
    protected final String TITLE = "titulom";
    protected final String CONTEN = "contenidom";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.vista_mini_chat);

        mensajeAenviar = findViewById(R.id.mensaje);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2, the success message, closes the chat; after the error message (code
        // 1) the user stays here and can retry.
        if(requestCode == 2){
            cierraActividad = new Intent();
            cierraActividad.putExtra("termino","ok");
            this.setResult(RESULT_OK,cierraActividad);
            this.finish();
        }
    }

    public void validaMensaje(View view){
        // An empty field shows a centred toast and returns focus to the input without sending
        // anything.
        if((mensajeAenviar.getText() == null) || (mensajeAenviar.getText().length() < 1)){
            toast = Toast.makeText(this,getResources().getString(R.string.strMensajeVacio),Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            mensajeAenviar.requestFocus();
        }else{
            CHAT.setContenido(mensajeAenviar.getText().toString());
            new postular().execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class postular extends AsyncTask<String,Void,Integer>{

        @Override
        protected Integer doInBackground(String...parametros){

            // Starts the progress screen with request code 0, which onActivityResult ignores.
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strEnviandoPropuesta));
            progresoCarga = new Intent().setClass(MiniChat.this, ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga,0);

            try {

                // The recipient is the entry at Inicio.mapIndice in Inicio.listaPlaya; its client
                // id is used both for the token lookup and as the chat id.
                tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(),
                        Inicio.listaPlaya.get(Inicio.mapIndice).getId_cliente());

                CHAT.setId_chat(Inicio.listaPlaya.get(Inicio.mapIndice).getId_cliente());
                CHAT.setUser_envia(Inicio.correo);
                CHAT.setUser_recibe(Inicio.mailCliente);
                CHAT.setToken(tokenCliente);


                // A new connection is opened for this call as well; a return of 0 skips the
                // notification to the client.
                retorno = CONSULTAS_SQL.guardaPropuesta(ConexionSQL.conectar(),CHAT,
                        Inicio.listaPlaya.get(Inicio.mapIndice).getId_even());

                if(retorno != 0) CONSULTAS_SQL.eviaPostula(MiniChat.this,Inicio.nombre_artista, CHAT);

            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException | JSONException e) {
                e.printStackTrace();
                return -1;
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(Integer retornopar) {
            // -1 means one of the caught exceptions happened; every other value, including 0,
            // takes the success branch.
            if(retornopar == -1){
                pasaInfo = new Bundle();
                pasaInfo.putString("titulom", getResources().getString(R.string.strErrorConexion));
                pasaInfo.putString("contenidom",getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(MiniChat.this, Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje,1);
            }else{
                // Clears the input before the confirmation so a later send starts empty.
                mensajeAenviar.setText(null);
                pasaInfo = new Bundle();
                pasaInfo.putString("titulom", getResources().getString(R.string.strPropEnviada));
                pasaInfo.putString("contenidom",getResources().getString(R.string.strPropEnviadaCont));
                mensaje = new Intent().setClass(MiniChat.this, Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje,2);

            }
        }
    }
}
