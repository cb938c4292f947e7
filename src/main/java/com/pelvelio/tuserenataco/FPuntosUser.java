/*
 * Shows the registered user's point total and opens an external prize portal inside the app's web
 * viewer. obtenPuntos loads the points and the user's token into shared fields, on creation and on
 * each swipe. It displays the points and stops the refresh indicator. Clicking the link joins the
 * user fields held by Inicio with that token, Base64-encodes the result and hands it to FVisorWeb
 * through Inicio.cambiaFragment.
 */
package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;

// Vista del resúmen de puntos del usuario registrado
public class FPuntosUser extends Fragment {

    private View vPuntosUser;

    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    /**
     * misPuntos shows the total; linck is the clickable text that opens the portal.
     */
    private TextView misPuntos, linck;
    private int puntos;
    private Toast toast;
    private Intent mensaje;
    private Bundle pasaDato;
    private final String TITLE = "titulom";
    private final String CONTEN = "contenidom";
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Filled by obtenPuntos. Until a load succeeds it is null, and string concatenation writes
     * that as the text null.
     */
    private String token;

    public FPuntosUser() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Infla el layout para este fragmento
        vPuntosUser = inflater.inflate(R.layout.fragment_puntos_user, container, false);

        misPuntos = vPuntosUser.findViewById(R.id.misPuntos);
        linck = vPuntosUser.findViewById(R.id.linck);
        swipeRefresh = vPuntosUser.findViewById(R.id.swipePuntosUser);

        // Configura los colores del indicador del refresco
        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo,
                R.color.swipeVerde, R.color.swipeRojo);

        // Listener para recargar los puntos con el swipe to refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Si está conectado trae los datos actualizados, de lo contrario informa
                if (Servicios.isConnected(getContext())) {
                    // obtenPuntos stops the indicator when it finishes.
                    new obtenPuntos().execute();
                } else {
                    // No task runs on this path, so the indicator is stopped here.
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
            // Initial load; this also fetches the token that the link needs.
            new obtenPuntos().execute();
        } else {
            swipeRefresh.setRefreshing(false);
            toast = Toast.makeText(getContext(),
                    getResources().getString(R.string.strErrorConexionContent),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }

        // Builds the portal payload from the current user and swaps the visible fragment for a web
        // viewer.
        linck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Codifica la información para transferir a la plataforma externa
                byte[] codi = (Inicio.identificador + "," + Inicio.correo + "," + Inicio.estado
                        + "," + Inicio.nivel + "," + Inicio.nombre + "," + token).getBytes();
                // getBytes uses the platform default charset. Base64.DEFAULT wraps the output
                // every 76 characters and ends it with a newline.
                String codif = Base64.encodeToString(codi , Base64.DEFAULT);

                pasaDato = new Bundle();
                // The encoded string and the base address travel to FVisorWeb as fragment
                // arguments under the keys info and url.
                pasaDato.putString("info", codif);
                pasaDato.putString("url", "https://portal.example/pages/premios.php?d=");
                Fragment visorWeb = new FVisorWeb();
                visorWeb.setArguments(pasaDato);
                ((Inicio) getActivity()).cambiaFragment(
                        visorWeb, getString(R.string.strPortalPremios));
            }
        });

        return vPuntosUser;
    }

    // Hilo para traer los puntos del login
    public class obtenPuntos extends AsyncTask<String, Void, Integer> {

        /**
         * Uses two separate connections, one for the points and one for the token looked up by
         * Inicio.identificador. If the token query throws, puntos has already been updated but -1
         * is still returned.
         */
        @Override
        protected Integer doInBackground(String... urls) {

            // Obtenemos los puntos acumulados y el token del usuario
            try {
                puntos = CONSULTAS_SQL.getPuntos(ConexionSQL.conectar());
                token = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), Inicio.identificador);
                return puntos;
            } catch (SQLException | ClassNotFoundException | IllegalAccessException |
                    java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }
        }

        /**
         * Shows the connection error message on -1, otherwise the total, and always stops the
         * refresh indicator.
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
}
