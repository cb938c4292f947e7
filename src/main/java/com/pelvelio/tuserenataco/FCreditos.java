/*
 * Shows the user's money balance, the credits they hold and when those credits expire, and lets
 * them redeem a code, spend balance on credits, or open a web purchase page. onCreateView wires
 * the views and starts obtenCreditos, which loads the credit rows and a purchase token in the
 * background and then calls vistas to fill the labels. The two activate buttons validate input
 * held in shared fields (codigo, cantidad, listaCreditos) and then launch activaCodigo or
 * activaCredito. Those tasks map the integer result to a Mensaje screen and reload the credit rows
 * on success. Credit price and validity are read from the first entry of Inicio.infoCentral, so
 * that list must already be filled when this view is built.
 */
package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FCreditos extends Fragment {

    /**
     * Root view, inflated once in onCreateView and returned to the fragment manager.
     */
    private View vCreditos;
    private static final String TAG = "CREDITOS ===";
    private Toast toast;
    /**
     * One query helper shared by all three tasks; every call passes a fresh ConexionSQL.conectar()
     * connection, so no connection is kept between calls.
     */
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    private Spinner spinnerCantCreditos;
    private TextView especifica, valorSaldo, valorCreditos, venceCredito;
    private  ArrayAdapter<String> adapterCantCreditos;
    private Button activaCodigo, activaCredito;
    private EditText inpCodigo;
    /**
     * codigo is written only by validaCodigo and read by activaCodigo. token is filled by
     * obtenCreditos and added to the web-page payload; it stays null until the first load
     * finishes.
     */
    private String codigo, token;
    private SwipeRefreshLayout swipeRefresh;
    private Bundle pasaDato, pasaInfo;
    private Intent mensaje, progresoCarga;
    private Object item;
    /**
     * cantidad is the spinner position used directly as the number of credits, valorCredito is the
     * unit price, and totalCompra is their product computed in validaSaldo.
     */
    private int cantidad, valorCredito, totalCompra;
    private Long unixTime, vigenciaCredito, tiempo;
    private Date date;
    /**
     * Scratch state rebuilt on every formatFecha call.
     */
    private SimpleDateFormat fecha, hora;
    private String fechaString, horaString;
    private TextView linckCodigo;
    /**
     * Extra keys under which the Mensaje screen receives its title and body text.
     */
    private final String TITLE = "titulom", CONTEN = "contenidom";
    /**
     * Shared scratch result reused by the three validation methods.
     */
    private boolean retorno;
    /**
     * Starts empty so validaSaldo's isEmpty check holds before the first load. Each load replaces
     * the whole list, and only index 0 is ever read.
     */
    private List<ModelCreditos> listaCreditos = new ArrayList<>();

    // CONTRUCTOR
    public FCreditos() {

    }

    // VISTA DE CREDITOS
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        vCreditos = inflater.inflate(R.layout.fragment_creditos, container, false);

        spinnerCantCreditos     = vCreditos.findViewById(R.id.spinnerCantCreditos);
        especifica              = vCreditos.findViewById(R.id.especifica);
        valorSaldo              = vCreditos.findViewById(R.id.valorSaldo);
        valorCreditos           = vCreditos.findViewById(R.id.valorCreditos);
        venceCredito            = vCreditos.findViewById(R.id.venceCredito);
        activaCodigo            = vCreditos.findViewById(R.id.activaCodigo);
        activaCredito           = vCreditos.findViewById(R.id.activaCredito);
        inpCodigo               = vCreditos.findViewById(R.id.inpCodigo);
        linckCodigo             = vCreditos.findViewById(R.id.linckCodigo);


        // SWIPEREFRESCH CONF
        swipeRefresh = vCreditos.findViewById(R.id.swipeCreditos);
        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde, R.color.swipeRojo);
        // Pulling down reloads only when a network is available; otherwise the spinner is stopped
        // at once, because no task would run to clear it.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Servicios.isConnected(getContext())) {
                    new obtenCreditos().execute();
                } else {
                    swipeRefresh.setRefreshing(false);
                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });

        // The spinner is shown before the first load. obtenCreditos.onPostExecute turns it off on
        // both success and failure.
        swipeRefresh.setRefreshing(true);

        if (Servicios.isConnected(getContext())) {
            new obtenCreditos().execute();
        } else {
            swipeRefresh.setRefreshing(false);
            toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }


        // Price and validity are read synchronously from the first infoCentral row. Example: with
        // a price of 500 and 3 selected, validaSaldo needs a balance of at least 1500.
        valorCredito            = Inicio.infoCentral.get(0).getValor_credito();
        vigenciaCredito         = Inicio.infoCentral.get(0).getVigencia_credito();

        // SPINNER CREDITOS
        adapterCantCreditos = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_oscuro, getResources().getStringArray(R.array.numeros_array));
        spinnerCantCreditos.setAdapter(adapterCantCreditos);

        // Position is stored as the amount, so the first item (position 0) means nothing chosen
        // and the credit button rejects it.
        spinnerCantCreditos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cantidad = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // ACTIVAR CODIGO--------------------------------------------------------------------------------------------------------

        activaCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Two checks in order: not empty, then at least eight characters. validaCodigo
                // must run first because it is the only place that stores the trimmed text in
                // codigo for the task to send.
                if (validaCodigo()){
                    if (validaLargoCodigo()){
                        new activaCodigo().execute();
                    }else{
                        toast = Toast.makeText(getContext(), Html.fromHtml(getResources().getString(R.string.strLargoCodigo)), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        inpCodigo.requestFocus();
                    }
                }else{
                    toast = Toast.makeText(getContext(), Html.fromHtml(getResources().getString(R.string.strCodigoVavio)), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    inpCodigo.requestFocus();
                }
            }
        });

        // ACTIVAR CREDITO------------------------------------------------------------------------------------------------------------

        activaCredito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cantidad 0 comes from the first spinner item and is treated as no selection.
                if (cantidad != 0){
                    // Compares the loaded balance with price times amount before contacting the
                    // server.
                    if (validaSaldo()){
                        new activaCredito().execute();
                    }else{
                        toast = Toast.makeText(getContext(), Html.fromHtml(getResources().getString(R.string.strSldoInsuficiente)), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                }else{
                    toast = Toast.makeText(getContext(), Html.fromHtml(getResources().getString(R.string.strCreditoNone)), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }

            }
        });

        // LINK COMPRAS WEB-------------------------------

        linckCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Joins the user fields and token with commas and Base64-encodes the bytes with
                // DEFAULT flags, which insert line breaks in long output. Before obtenCreditos
                // finishes, token is null and string concatenation appends it as the text null.
                String requestB64 =
                        Base64.encodeToString(
                                (Inicio.identificador
                                        + ","
                                        + Inicio.correo
                                        + ","
                                        + Inicio.estado
                                        + ","
                                        + Inicio.nivel
                                        + ","
                                        + Inicio.nombre
                                        + ","
                                        + token
                                ).getBytes(), Base64.DEFAULT);

                // The encoded payload and the base address travel as two separate arguments under
                // the keys info and url.
                pasaDato = new Bundle();
                pasaDato.putString("info", requestB64);
                pasaDato.putString("url", "https://portal-compras.example/pages/compras.php?d=");

                Fragment nuevoFragmento = new FVisorWeb();

                // Arguments are attached before Inicio.cambiaFragment swaps the new fragment in
                // under the purchase-portal title.
                nuevoFragmento.setArguments(pasaDato);

                ((Inicio)getActivity()).cambiaFragment(nuevoFragmento, getString(R.string.strPortalCompras));

            }
        });

        return vCreditos;

    }

    // TRAE LOS CREDITOS Y EL TOKEN DE COMPRA------------------------------------------------------------------------------------------------------------------------------

    public class obtenCreditos extends AsyncTask<String,Void,Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // Runs two queries, each on its own connection. It returns the row count, or -1 for
            // any of the four connection or driver exceptions, which onPostExecute reports as a
            // connection error.
            try {
                listaCreditos = new ArrayList<>(CONSULTAS_SQL.getListCreditos(ConexionSQL.conectar()));
                token = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), Inicio.identificador);
                // A count of 0 is not -1, so an empty result still goes down the vistas path.
                return listaCreditos.size();
            } catch (SQLException e) {
                e.printStackTrace();
                return -1;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return -1;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return -1;
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }
        }
        @Override
        protected void onPostExecute(Integer s) {

            // Si el usuario ya dejó la pantalla no hay dónde mostrar el resultado
            if (!isAdded()) return;

            // Only -1 shows the connection toast; any row count, including 0, calls vistas.
            if (s == -1) {

                toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();

            } else {
                vistas();
            }

            // The refresh indicator is stopped on every outcome, whether the load came from a pull
            // or from onCreateView.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    // FUNCION QUE PONE LOS DATOS EN EL LAYOUT
    private void vistas(){

        // Only the first row is used; the balance is shown with a "$ " prefix and the credit count
        // as plain text.
        valorSaldo.setText("$ " + listaCreditos.get(0).getSaldo());
        valorCreditos.setText("" + listaCreditos.get(0).getCredito());

        // An expiry date is shown only when the user holds credits. With 0 credits the label is
        // cleared, so a date from an earlier load does not stay on screen.
        if (listaCreditos.get(0).getCredito() != 0){
            venceCredito.setText(formatFecha(listaCreditos.get(0).getExpira_credito()));
        } else {
            venceCredito.setText(null);
        }

        // Inserts the unit price into the strEspesifica format string.
        especifica.setText(String.format(getResources().getString(R.string.strEspesifica), "" + valorCredito));

    }
    // ACTIVA EL CRIDITO---------------------------------------------------------------------------------------------------------------------

    public class activaCredito extends AsyncTask<String,Void,Integer> {
        @Override
        protected Integer doInBackground(String... params) {

            // Opens the ProgresoCarga screen with request code 0 and a loading text, then asks the
            // server to activate cantidad credits.
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strActivandoCredito));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);

            try {
                // Result contract: -1 for connection errors, 0 if activation was refused, 1 on
                // success, and anything else is shown as unexpected.
                return CONSULTAS_SQL.activaCredito(ConexionSQL.conectar(), cantidad);
            } catch (SQLException e) {
                e.printStackTrace();
                return -1;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return -1;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return -1;
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }
        }
        @Override
        protected void onPostExecute(Integer s) {

            // Si el usuario ya dejó la pantalla no hay dónde mostrar el resultado
            if (!isAdded()) return;

            // Error screens use request code 1 and the success screen uses 2; onActivityResult
            // only forwards to super, so these codes are not acted on here.
            if (s == -1) {
                pasaDato = new Bundle();
                pasaDato.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaDato.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaDato);
                startActivityForResult(mensaje, 1);
            } else if (s == 0){
                pasaDato = new Bundle();
                pasaDato.putString(TITLE, getResources().getString(R.string.strNosePudoActivar));
                pasaDato.putString(CONTEN, getResources().getString(R.string.strNosePudoActivarCont));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaDato);
                startActivityForResult(mensaje, 1);
            } else if (s == 1){
                try {

                    // On success the rows are reloaded, the spinner is reset to position 0 so a
                    // repeat tap is rejected until a new amount is chosen, and the three labels
                    // are refreshed.
                    listaCreditos = new ArrayList<>(CONSULTAS_SQL.getListCreditos(ConexionSQL.conectar()));

                    spinnerCantCreditos.setSelection(0);
                    valorSaldo.setText("$ " + listaCreditos.get(0).getSaldo());
                    valorCreditos.setText("" + listaCreditos.get(0).getCredito());
                    venceCredito.setText(formatFecha(listaCreditos.get(0).getExpira_credito()));

                    pasaDato = new Bundle();
                    pasaDato.putString(TITLE, getResources().getString(R.string.strActivaOk));
                    // The success message embeds the new expiry date, formatted the same way as
                    // the label.
                    pasaDato.putString(CONTEN, String.format(getResources().getString(R.string.strActivCrediOk), formatFecha(listaCreditos.get(0).getExpira_credito())));
                    mensaje = new Intent().setClass(getContext(), Mensaje.class);
                    mensaje.putExtras(pasaDato);
                    startActivityForResult(mensaje, 2);

                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                }
            } else {
                pasaDato = new Bundle();
                pasaDato.putString(TITLE, getResources().getString(R.string.strErrorInesperado));
                pasaDato.putString(CONTEN, getResources().getString(R.string.strErrorInesperadoContent));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaDato);
                startActivityForResult(mensaje, 1);
            }
        }
    }

    // FUNCION VALIDAR CAMPO CODIGO----------------------------------------------------------------------------------------------------------------------------------

    private boolean validaCodigo(){

        retorno = true;

        // Fails on null or zero-length text; otherwise stores the trimmed text in codigo. Example:
        // " abc " is stored as "abc".
        if (inpCodigo.getText() == null ||inpCodigo.getText().length() < 1) {
            retorno = false;
        } else {
            codigo = inpCodigo.getText().toString().trim();
        }

        return retorno;

    }

    // FUNCION VALIDA TAMAÑO DEL CAMPO CODIGO------------------------------------------------------------------------------------------------------------------------

    private boolean validaLargoCodigo(){

        retorno = true;

        // Counts the field's text as typed. Example: 7 characters returns false and 8 returns
        // true.
        if (inpCodigo.getText().length() < 8) {
            retorno = false;
        }

        return retorno;

    }

    // VALIDACION DE SALDO--------------------------------------------------------------------------------------------------------------------------

    private boolean validaSaldo(){

        // Starts false, so an empty list always fails the check.
        retorno = false;
        totalCompra = valorCredito * cantidad;

        // The isEmpty check keeps get(0) from running before the first successful load. Example:
        // balance 2000, price 500, amount 3 gives 1500, which passes; amount 5 gives 2500, which
        // fails.
        if (!listaCreditos.isEmpty() && listaCreditos.get(0).getSaldo() >= totalCompra) {
            retorno = true;
        }

        return retorno;

    }

    // SE ACTIVA EL CODIGO---------------------------------------------------------------------------------------------------

    public class activaCodigo extends AsyncTask<String,Void,Integer> {
        @Override
        protected Integer doInBackground(String... params) {

            // Shows the same progress screen with the code-activation text, then submits the
            // codigo captured by validaCodigo.
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strActivandoCodigo));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);

            try {
                // Result contract: -1 for connection errors, 0, 2 and 3 for the three rejection
                // cases, 1 on success, and anything else is shown as unexpected.
                return CONSULTAS_SQL.activaCodigo(ConexionSQL.conectar(), codigo);

            } catch (SQLException e) {
                e.printStackTrace();
                return -1;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return -1;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return -1;
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }

        }
        @Override
        protected void onPostExecute(Integer s) {

            // Si el usuario ya dejó la pantalla no hay dónde mostrar el resultado
            if (!isAdded()) return;

            if (s == -1) {
                pasaDato = new Bundle();
                pasaDato.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaDato.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaDato);
                startActivityForResult(mensaje, 1);
            } else if (s == 0) {
                pasaDato = new Bundle();
                pasaDato.putString(TITLE, getResources().getString(R.string.strCodicoInactivo));
                pasaDato.putString(CONTEN, getResources().getString(R.string.strCodicoInactivoCont));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaDato);
                startActivityForResult(mensaje, 1);
            } else if (s == 1) {

                try {
                    // On success the rows are reloaded, the input is cleared so the same code is
                    // not submitted again, and only the balance label is updated.
                    listaCreditos = new ArrayList<>(CONSULTAS_SQL.getListCreditos(ConexionSQL.conectar()));

                    inpCodigo.setText(null);
                    valorSaldo.setText("$ " + listaCreditos.get(0).getSaldo());

                    pasaDato = new Bundle();
                    pasaDato.putString(TITLE, getResources().getString(R.string.strActivaOk));
                    // The success message embeds the new balance taken from the reloaded first
                    // row.
                    pasaDato.putString(CONTEN, String.format(getResources().getString(R.string.strActivaOkCont), "" + listaCreditos.get(0).getSaldo()));
                    mensaje = new Intent().setClass(getContext(), Mensaje.class);
                    mensaje.putExtras(pasaDato);
                    startActivityForResult(mensaje, 2);
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                }
            } else if (s == 2) {
                pasaDato = new Bundle();
                pasaDato.putString(TITLE, getResources().getString(R.string.strCodicoNoEsta));
                pasaDato.putString(CONTEN, getResources().getString(R.string.strCodicoNoEstaCont));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaDato);
                startActivityForResult(mensaje, 1);
            } else if (s == 3) {
                pasaDato = new Bundle();
                pasaDato.putString(TITLE, getResources().getString(R.string.strCodicoUsado));
                pasaDato.putString(CONTEN, getResources().getString(R.string.strCodicoUsadoCont));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaDato);
                startActivityForResult(mensaje, 1);
            } else {
                pasaDato = new Bundle();
                pasaDato.putString(TITLE, getResources().getString(R.string.strErrorInesperado));
                pasaDato.putString(CONTEN, getResources().getString(R.string.strErrorInesperadoContent));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaDato);
                startActivityForResult(mensaje, 1);
            }
        }
    }

    // FECHA UNIX (SEGUNDOS) A TEXTO
    private String formatFecha(long f) {

        // Takes Unix seconds. Values below 10, including 0 for no date, produce "..." followed by
        // two spaces instead of a date.
        if (f < 10) {

            fechaString = "...";
            horaString = " ";

        } else {
            // Multiplying by 1000L converts seconds to milliseconds in long arithmetic. Example:
            // 86400 becomes 86400000 and formats as 1970-01-02 00:00:00 in UTC, shifted to the
            // device's default time zone.
            date = new Date(f * 1000L);
            fecha = new SimpleDateFormat("yyyy-MM-dd");
            fechaString = fecha.format(date);

            hora = new SimpleDateFormat("HH:mm:ss");
            horaString = hora.format(date);

        }

        // The date and time are joined with a single space.
        return fechaString + " " + horaString;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the progress and message screens are passed to super only and not inspected
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
