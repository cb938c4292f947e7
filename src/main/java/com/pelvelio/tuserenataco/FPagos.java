/*
 * Opens the payment page in a WebView once the user's token has been fetched. onCreate reads the
 * merchant and artist values from the arguments, and onCreateView starts obtenToken when online.
 * Its onPostExecute calls verWeb, which packs the user data from Inicio, these arguments and the
 * token into one encoded query value. verWeb must run after obtenToken has set token, because the
 * token is part of that value.
 */
package com.pelvelio.tuserenataco;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;

public class FPagos extends Fragment {
    private WebView webPagos;
    private View vPagos;
    private SwipeRefreshLayout swipeRefresh;
    private String token, apikey, nombre_artista;
    private int merchantid, accountId, id_artista;
    private Toast toast;
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    private TextView textoEstado;
    private final String TAG="PAGOS";

    /**
     * Missing arguments leave the strings null and the ids 0, and those values are still sent to
     * the page.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            apikey = getArguments().getString("apikey", null);
            merchantid = getArguments().getInt("merchantid",0);
            accountId = getArguments().getInt("accountId",0);
            id_artista = getArguments().getInt("id_artista",0);
            nombre_artista = getArguments().getString("nombre_artista", null);
        }
    }

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        vPagos = inflater.inflate(R.layout.fragment_pagos, container, false);
        webPagos = vPagos.findViewById(R.id.webPagos);
        swipeRefresh = vPagos.findViewById(R.id.swipePagos);
        textoEstado = vPagos.findViewById(R.id.textoEstado);

        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde, R.color.swipeRojo);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Pulling does not reload anything; it only hides the spinner.
            @Override public void onRefresh() {
                swipeRefresh.setRefreshing(false);
            }
        });

        swipeRefresh.setRefreshing(true);
        // Offline, the connection message shows both as a toast and in textoEstado, which stays
        // visible because verWeb never runs.
        if (Servicios.isConnected(getContext())) new obtenToken().execute();
        else {
            swipeRefresh.setRefreshing(false);
            toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            textoEstado.setText(getResources().getString(R.string.strErrorConexionContent));
        }

        return vPagos;
    }

    private void verWeb(){
        // Eleven values are joined by commas in a fixed order and then Base64 encoded;
        // Base64.DEFAULT wraps long lines and ends with a newline, which is why the result goes
        // through Uri.encode below.
        String datosCodificados = Base64.encodeToString((Inicio.identificador + "," +
                Inicio.correo + "," +
                Inicio.estado + "," +
                Inicio.nivel + "," +
                Inicio.nombre + "," +
                nombre_artista + "," +
                id_artista + "," +
                token + "," +
                apikey + "," +
                merchantid + "," +
                accountId).getBytes(), Base64.DEFAULT);

        Log.d(TAG, "cargando pagina de pagos");

        WebSettings webSettings = webPagos.getSettings();
        // JavaScript is on, caching is off, and history, form data and cache are cleared, so each
        // visit loads the page fresh.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webPagos.clearHistory();
        webPagos.clearFormData();
        webPagos.clearCache(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to a
        // browser.
        webPagos.setWebViewClient(new WebViewClient());
        webPagos.loadUrl("https://app.example/pages/pagos.php?d=" + android.net.Uri.encode(datosCodificados));

        // The status text is hidden once the page starts loading.
        textoEstado.setVisibility(View.INVISIBLE);
    }

    public class obtenToken extends AsyncTask<String, Void, Integer> {
        @Override protected Integer doInBackground(String... Parametros) {
            try {
                token = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), Inicio.identificador);

                // Success is signalled by the token length: an empty token gives 0 and still loads
                // the page, while -1 comes only from a thrown error.
                return token.length();
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e1) {
                e1.printStackTrace(); return -1;
            } }

        @Override protected void onPostExecute(Integer resultado) {
            // Si el usuario ya dejó la pantalla no hay dónde mostrar el resultado
            if (!isAdded()) return;
            if (resultado == -1) {
                toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else verWeb();

            if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
        }
    }

}
