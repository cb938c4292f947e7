/*
 * Lists the subgenres of the genre passed as "titulo", fetched from the database on a background
 * task, and opens FFiltroArtistas for the one tapped. onCreateView shows the spinner and either
 * rebuilds the list from data already held, when yaDescargo is set, or starts buscaSubGeneros. Its
 * onPostExecute builds the list, or on -1 opens the Mensaje activity with an error title and text.
 * A pull to refresh downloads again only when Servicios.isConnected reports a connection.
 * armaLista is the step that hides the spinner after a successful load.
 */
package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;

public class FSubgeneros extends Fragment {
    private View vSubgeneros;
    private RecyclerView recyclerSubGeneros;
    /**
     * One ConsultasSQL per fragment; a new connection from ConexionSQL.conectar is passed to it on
     * each download.
     */
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    private Intent mensaje;
    private Bundle pasaError;
    private ArrayList<String> listaSubGeneros = new ArrayList<>();
    private AdapterGeneros adaptador;
    private SwipeRefreshLayout swipeRefresh;
    private Fragment pasaSerenata;
    private Bundle pasaDatos;
    private String titulo, generoSerenata;
    /**
     * Extra keys under which the error title and content are handed to Mensaje.
     */
    private final String TITLE = "titulom", CONTEN = "contenidom";
    private final String TAG = "SSUB_GENEROS";
    /**
     * Set after the first successful download; since fields outlive the view, a recreated view
     * reuses listaSubGeneros instead of querying again.
     */
    private boolean yaDescargo;
    private Toast toast;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without a "titulo" key the genre becomes the literal "Not pased" and goes to the
            // query as is; with no arguments at all it stays null.
            generoSerenata = getArguments().getString("titulo", "Not pased");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        vSubgeneros = inflater.inflate(R.layout.fragment_subgeneros, container, false);

        recyclerSubGeneros = vSubgeneros.findViewById(R.id.recyclerSubGeneros);
        recyclerSubGeneros.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeRefresh = vSubgeneros.findViewById(R.id.swipeSubGeneros);

        Inicio.yaPaso = false;



        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde, R.color.swipeRojo);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped and a long toast is shown centred vertically; no
                // request is made.
                if (Servicios.isConnected(getContext())) {
                    new buscaSubGeneros().execute();
                } else {
                    swipeRefresh.setRefreshing(false);
                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });

        // The spinner is turned on for both branches below; armaLista or the error path turns it
        // off.
        swipeRefresh.setRefreshing(true);

        if (yaDescargo) {
            armaLista();
        } else {
            new buscaSubGeneros().execute();
        }

        return vSubgeneros;
    }

    public class buscaSubGeneros extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // A copy of the returned list replaces the field, so the list on screen is never
                // emptied here. A size of 0 is a valid, empty result; -1 is reserved for any
                // connection or query exception, which leaves the old list in place.
                listaSubGeneros = new ArrayList<>(CONSULTAS_SQL.buscaSubGenero(ConexionSQL.conectar(), generoSerenata, false));
                return listaSubGeneros.size();
            } catch (SQLException e) {
                e.getMessage();
                return -1;
            } catch (ClassNotFoundException e) {
                e.getMessage();
                return -1;
            } catch (IllegalAccessException e) {
                e.getMessage();
                return -1;
            } catch (java.lang.InstantiationException e) {
                e.getMessage();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer resutado) {
            Log.d(TAG, "cantidad de subgeneros: " + resutado);
            // If the user already left the screen there is nowhere to show the result
            if (!isAdded()) return;
            // On failure the spinner is stopped here, because armaLista, which normally stops it,
            // is not called.
            if (resutado == -1) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strErrorConexionContent));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                // Mensaje is started for a result with request code 1.
                startActivityForResult(mensaje, 1);
            } else {
                // Any count of 0 or more marks the data as downloaded and shows the list, which
                // may be empty.
                yaDescargo = true;
                armaLista();
            }
        }
    }


    private void armaLista() {

        // A new adapter is built on every call, so it always wraps the current listaSubGeneros
        // object, which a download replaces rather than changes in place.
        adaptador = new AdapterGeneros(listaSubGeneros);

        adaptador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen title joins genre and subgenre, for example "Solistas - " plus the
                // tapped name, while the bundle keeps them apart as "titulo" and "subgenero".
                titulo = generoSerenata + " - " + listaSubGeneros.get(recyclerSubGeneros.getChildAdapterPosition(v));
                pasaSerenata = new FFiltroArtistas();
                pasaDatos = new Bundle();
                pasaDatos.putString("titulo", generoSerenata);
                pasaDatos.putString("subgenero", listaSubGeneros.get(recyclerSubGeneros.getChildAdapterPosition(v)));
                pasaSerenata.setArguments(pasaDatos);
                ((Inicio) getActivity()).cambiaFragment(pasaSerenata, titulo);

            }
        });
        recyclerSubGeneros.setAdapter(adaptador);

        // Ends the spinner started in onCreateView or by a pull to refresh.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }
}
