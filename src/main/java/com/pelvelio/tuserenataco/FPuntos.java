/*
 * Shows the user's accumulated points and lets them trade points for credits. Points load through
 * obtenPuntos when the view is created and again on each swipe. The task stores them in the shared
 * field puntos. The spinner position is kept in cantidad and pxc comes from Inicio.infoCentral. On
 * a button press, validaPuntos computes valor from those two values and checks it against puntos.
 * Only then does activaCredito send cantidad and valor to the server. On success it reloads the
 * points and resets the spinner to position 0.
 */
package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;

// Vista de los puntos acumulados
public class FPuntos extends Fragment {

    /**
     * Root of the inflated layout, kept so onCreateView can look up its children and return it.
     */
    private View vPuntos;

    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    private TextView misPuntos, valeCred;
    /**
     * puntos holds the last value loaded by obtenPuntos and stays 0 until the first load succeeds;
     * pxc is the number of points one credit costs.
     */
    private int puntos, pxc;
    private Button cambiaPunto;
    private Spinner spinnerCreditos;
    private ArrayAdapter<String> adapterCreditos;
    /**
     * cantidad is the spinner position, used directly as the number of credits; valor is the point
     * cost that validaPuntos derives from it.
     */
    private int cantidad, valor;
    private boolean paRetorno;
    private Toast toast;
    private Intent progresoCarga;
    private Bundle pasaInfo, pasaDato;
    /**
     * Keys under which the title and body text are put into the Bundle sent to the Mensaje
     * activity.
     */
    private final String TITLE = "titulom";
    private final String CONTEN = "contenidom";
    private Intent mensaje;
    private SwipeRefreshLayout swipeRefresh;

    public FPuntos() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Infla el layout para este fragmento
        vPuntos = inflater.inflate(R.layout.fragment_puntos, container, false);

        misPuntos = vPuntos.findViewById(R.id.misPuntos);
        valeCred = vPuntos.findViewById(R.id.valeCred);
        spinnerCreditos = vPuntos.findViewById(R.id.spinnerCreditos);
        cambiaPunto = vPuntos.findViewById(R.id.cambiaPunto);
        swipeRefresh = vPuntos.findViewById(R.id.swipePuntos);

        // Configura los colores del indicador del refresco
        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo,
                R.color.swipeVerde, R.color.swipeRojo);

        // Listener para recargar los puntos con el swipe to refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Si está conectado trae los datos actualizados, de lo contrario informa
                if (Servicios.isConnected(getContext())) {
                    // obtenPuntos turns the refresh indicator off when it finishes, whether the
                    // load succeeded or failed.
                    new obtenPuntos().execute();
                } else {
                    // No task is started on this path, so the indicator has to be stopped here or
                    // it would keep spinning.
                    swipeRefresh.setRefreshing(false);
                    toast = Toast.makeText(getContext(),
                            getResources().getString(R.string.strErrorConexionContent),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });

        // Triggerea la app para activar la muestra del indicador y carga datos
        swipeRefresh.setRefreshing(true);

        // Si está conectado trae los datos, de lo contrario informa
        if (Servicios.isConnected(getContext())) {
            // Initial load; the indicator was switched on just above so the user sees that it is
            // running.
            new obtenPuntos().execute();
        } else {
            // Same as the swipe case: without a task, nothing else would turn the indicator off.
            swipeRefresh.setRefreshing(false);
            toast = Toast.makeText(getContext(),
                    getResources().getString(R.string.strErrorConexionContent),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }

        // Obtenemos los puntos que se requieren por crédito desde los datos de info central
        pxc = Inicio.infoCentral.get(0).getPuntos_x_credito();

        // The resource string is a format template filled with pxc; for example, pxc 50 puts 50
        // into the placeholder.
        valeCred.setText(String.format(getResources().getString(R.string.strCrediCuesta), pxc));

        // The click handler treats position 0 as no choice, so the array's first entry acts as the
        // empty option.
        adapterCreditos = new ArrayAdapter<>(
                getContext(), R.layout.spinner_item_oscuro,
                getResources().getStringArray(R.array.numeros_array));

        // Carga el adaptador en el spinner
        spinnerCreditos.setAdapter(adapterCreditos);

        // Caturamos la cantidad de crédito seleccionada
        spinnerCreditos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The position, not the item text, becomes the credit count; for example, choosing
                // position 3 sets cantidad to 3.
                cantidad = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cambiaPunto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Si se seleccionó una cantidad de crédito valida las condiciones de petición
                // de lo contrario muestra un mensaje informando
                if (cantidad != 0) {

                    // Si se cumplen las condiciones de petición proceso a activo crédito
                    if (validaPuntos()) {

                        // validaPuntos has just set valor, which this task sends together with
                        // cantidad, so the check must run first.
                        new activaCredito().execute();
                    } else {

                        // Shown when validaPuntos rejects the request, either because there are no
                        // points or because valor exceeds puntos.
                        toast = Toast.makeText(getContext(),
                                Html.fromHtml(getResources().getString(R.string.strPuntosInsufisientes)),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                } else {
                    // Position 0 is still selected, so there is no amount to request.
                    toast = Toast.makeText(getContext(),
                            Html.fromHtml(getResources().getString(R.string.strCreditoNone)),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });

        return vPuntos;
    }

    // Hilo para activar el crédito si se cumplen los requisitos
    public class activaCredito extends AsyncTask<String, Void, Integer> {

        /**
         * Opens the ProgresoCarga activity with a loading message under the key textoCarga, then
         * asks the server to activate the credit. Returns the server's result, or -1 when
         * connecting or the query throws.
         */
        @Override
        protected Integer doInBackground(String... urls) {

            // Lanzamos el progreso de carga informando
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strActivandoCredito));
            progresoCarga = new Intent().setClass(
                    getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);

            // Activa el crédito comprado con los puntos acumulados
            try {
                // Each call opens its own connection through ConexionSQL.conectar and passes the
                // credit count and its point cost.
                return CONSULTAS_SQL.activaCreditoRegalo(ConexionSQL.conectar(), cantidad, valor);
            } catch (SQLException | ClassNotFoundException | IllegalAccessException |
                    java.lang.InstantiationException e) {
                e.printStackTrace();
                // -1 keeps connection and driver failures apart from the 0 and 1 results that
                // onPostExecute handles.
                return -1;
            }
        }

        /**
         * Maps the result to a Mensaje screen: -1 gives a connection error, 0 a failed activation,
         * 1 a success and anything else an unexpected error.
         */
        @Override
        protected void onPostExecute(Integer resultado) {

            // Si el usuario ya dejó la pantalla no hay dónde mostrar el resultado
            if (!isAdded()) return;

            // Si no hay conexión con el servidor
            if (resultado == -1) {

                pasaDato = new Bundle();
                pasaDato.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaDato.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(
                        getContext(), Mensaje.class);
                mensaje.putExtras(pasaDato);
                // Request code 1 is used for every error message; the success message uses 2.
                startActivityForResult(mensaje, 1);

            // Si no se pudo activar el crédito
            } else if (resultado == 0) {

                pasaDato = new Bundle();
                pasaDato.putString(TITLE, getResources().getString(R.string.strNosePudoActivar));
                pasaDato.putString(CONTEN, getResources().getString(R.string.strNosePudoActivarCont));
                mensaje = new Intent().setClass(
                        getContext(), Mensaje.class);
                mensaje.putExtras(pasaDato);
                startActivityForResult(mensaje, 1);

            // Si se pudo activar el crédito
            } else if (resultado == 1) {

                // Reloads the points so the display shows the balance after spending, then returns
                // the spinner to the empty option.
                new obtenPuntos().execute();
                spinnerCreditos.setSelection(0);

                pasaDato = new Bundle();
                pasaDato.putString(TITLE, getResources().getString(R.string.strActivaOk));
                // The success text is formatted with cantidad turned into a string, for example
                // "3".
                pasaDato.putString(CONTEN, String.format(getResources().getString(
                        R.string.strActivCrediOk2), "" + cantidad));
                mensaje = new Intent().setClass(
                        getContext(), Mensaje.class);
                mensaje.putExtras(pasaDato);
                startActivityForResult(mensaje, 2);

            // Si el regres esperado no coincide
            } else {

                pasaDato = new Bundle();
                pasaDato.putString(TITLE, getResources().getString(R.string.strErrorInesperado));
                pasaDato.putString(CONTEN, getResources().getString(R.string.strErrorInesperadoContent));
                mensaje = new Intent().setClass(
                        getContext(), Mensaje.class);
                mensaje.putExtras(pasaDato);
                startActivityForResult(mensaje, 1);
            }
        }
    }

    // Hilo para traer los puntos del login
    public class obtenPuntos extends AsyncTask<String, Void, Integer> {

        /**
         * Stores the result in puntos so that validaPuntos compares against the latest balance. If
         * the query throws, the assignment never happens, so puntos keeps its earlier value while
         * -1 is returned.
         */
        @Override
        protected Integer doInBackground(String... urls) {

            // Obtenemos los puntos acumulados
            try {
                puntos = CONSULTAS_SQL.getPuntos(ConexionSQL.conectar());
                return puntos;
            } catch (SQLException | ClassNotFoundException | IllegalAccessException |
                    java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }
        }

        /**
         * Writes the balance into misPuntos, or opens the connection error message on -1, then
         * stops the refresh indicator in both cases.
         */
        @Override
        protected void onPostExecute(Integer resultado) {

            // Si el usuario ya dejó la pantalla no hay dónde mostrar el resultado
            if (!isAdded()) return;

            // Si no hay conexión con el servidor
            if (resultado == -1) {

                pasaDato = new Bundle();
                pasaDato.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaDato.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(
                        getContext(), Mensaje.class);
                mensaje.putExtras(pasaDato);
                startActivityForResult(mensaje, 1);
            } else {

                // Ponemos los datos en las vistas correspondientes
                misPuntos.setText(resultado + "");
            }

            // Apagamos el indicador de refresher
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    // Verifica si es posible activar el crédito
    private boolean validaPuntos() {

        // Starts as accepted; either check below can turn it off, and neither can turn it back on.
        paRetorno = true;
        // For example, cantidad 2 and pxc 50 give valor 100. With puntos 80 the request is
        // refused; with puntos 120 it is allowed.
        valor = cantidad * pxc;

        // Si se tienen cero puntos
        if (puntos == 0) {
            // A balance of zero is always refused, even if valor works out to 0 because pxc is 0.
            paRetorno = false;
        }

        // Si no se tienen suficientes puntos
        if (valor > puntos) {
            paRetorno = false;
        }
        return paRetorno;
    }
}
