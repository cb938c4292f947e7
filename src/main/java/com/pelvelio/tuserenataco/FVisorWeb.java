package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page built from the "url" and "info" arguments in a WebView. When there is no
 * connection or no url, it shows a status message instead.
 */
public class FVisorWeb extends Fragment {

    private View visorWeb;
    private WebView webPagos;
    private SwipeRefreshLayout swipeRefresh;
    private TextView textoEstado;
    private String url;
    private String info;

    public FVisorWeb() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are optional. If "url" is missing it stays null, and onCreateView then
        // shows the no-url message.
        if (getArguments() != null) {
            info = getArguments().getString("info", null);
            url = getArguments().getString("url", null);
            Log.d("VISOR_WEB","Url: " + url);
            Log.d("VISOR_WEB","info: " + info);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        visorWeb = inflater.inflate(R.layout.fragment_pagos, container, false);
        webPagos = visorWeb.findViewById(R.id.webPagos);
        swipeRefresh = visorWeb.findViewById(R.id.swipePagos);
        textoEstado = visorWeb.findViewById(R.id.textoEstado);

        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde, R.color.swipeRojo);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh only hides the spinner. The page is not reloaded.
                swipeRefresh.setRefreshing(false);
            }
        });

        // Connectivity is checked first, so when offline the connection error wins even if a url
        // was given.
        if(!Servicios.isConnected(getContext())){ // no hay conexion
            swipeRefresh.setRefreshing(false);
            textoEstado.setText(R.string.strErrorConexionContent);
        } else if (url == null){ // no se selecciono una url
            textoEstado.setText(R.string.strNoUrl);
        } else { // se selecciono un url y hay conexion
            verWeb();
        }

        return visorWeb;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void verWeb() {

        // obtenemos las configuraciones del webview
        WebSettings webSettings = webPagos.getSettings();

        // Permitimos la ejecución del javascript
        webSettings.setJavaScriptEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // sin cache
        webSettings.setDomStorageEnabled(true); // habilitar DOM Storage API
        webSettings.setLoadsImagesAutomatically(true); // cargar imagenes automaticamente

        // setMixedContentMode exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Modo mixto: Permitir contenido HTTP(no seguro) pasivo, como imagenes, junto al HTTPS(Seguro)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // limpiamos historial y cache del webview
        webPagos.clearHistory();
        webPagos.clearFormData();
        // Passing true also deletes the cached files on disk, not just the in-memory cache.
        webPagos.clearCache(true);

        // le pasamos nuestro WebViewClient
        webPagos.setWebViewClient(new WebViewClient());

        // le especificamos la URL de nuestro servidor
        webPagos.loadUrl(url + android.net.Uri.encode(info));
        // info is appended to url with no separator, so url must end where info begins. The status
        // text is hidden as soon as loading starts, without waiting for the page to finish.
        textoEstado.setVisibility(View.INVISIBLE);
    }
}
