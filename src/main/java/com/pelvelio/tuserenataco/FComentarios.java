/*
 * Shows the comments for the provider whose id is Inicio.identificador and opens DetalleComenta
 * for the tapped one. onCreateView checks connectivity, then either redraws from the list already
 * fetched or runs verComentarios. That task fills an empty result with a placeholder and calls
 * armaLista to bind the adapter. The yaPaso flag alone tells the two paths apart.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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

/**
 * Fragment que muestra los comentarios del proveedor.
 */
public class FComentarios extends Fragment {
    private static final String TAG = "COMENTARIOS ==";

    protected View vComentarios;
    private RecyclerView recyclerComentariosArtista;
    /**
     * Each query assigns a new list here; the click listener indexes it by adapter position, so it
     * must be the list the adapter shows.
     */
    private ArrayList<ModelComenta> listComenta = new ArrayList<>();
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    protected AdapterComentarios adaptador;
    protected Toast toast;
    private Intent intent;
    private Bundle extra;
    /**
     * Set by the first onPostExecute and kept with the fragment instance, so only a view rebuilt
     * on the same instance skips the query.
     */
    private boolean yaPaso;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vComentarios = inflater.inflate(R.layout.fragment_comentarios, container, false);
        recyclerComentariosArtista = vComentarios.findViewById(R.id.recyclerComentariosArtista);
        recyclerComentariosArtista.setLayoutManager(new LinearLayoutManager(getContext()));

        // Dependiendo si hay conexion o no se ejecuta la consulta o se muestra el Toast con el aviso
        // No hay conexión
        if (!Servicios.isConnected(getContext())) {
            // Offline, only this toast appears; the list stays empty and no query runs until the
            // view is created again.
            toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        } else {
            // Hay conexion y ya se consulto, entonces se arma la lista
            if (yaPaso)
                armaLista();
            else
                // Hay conexion y no se ha realizado la consulta
                new verComentarios().execute();
        }
        return vComentarios;
    }

    /**
     * Carga el RecyclerView con los comentarios y configura su click
     */
    private void armaLista() {
        Log.d(TAG, "Armando lista");
        // Each call wraps the same listComenta in a new adapter.
        adaptador = new AdapterComentarios(listComenta);
        // Click en alguno de los comentarios
        adaptador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildAdapterPosition maps the tapped row back to its index in listComenta;
                // the id is turned into a string with + "" so it can go through putString.
                extra = new Bundle();
                intent = new Intent().setClass(getContext(), DetalleComenta.class);
                // Se dispara una nueva actividad con Intent pasando los datos con Bundle
                extra.putString("id", listComenta.get(recyclerComentariosArtista.getChildAdapterPosition(v)).getId_artista() + "");
                extra.putString("comenta", listComenta.get(recyclerComentariosArtista.getChildAdapterPosition(v)).getComentario());
                extra.putString("fecha", listComenta.get(recyclerComentariosArtista.getChildAdapterPosition(v)).getFecha());
                intent.putExtras(extra);
                startActivity(intent);
            }
        });
        recyclerComentariosArtista.setAdapter(adaptador);
    }

    /**
     * Consulta los comentarios del proveedor
     */
    @SuppressLint("StaticFieldLeak")
    public class verComentarios extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Cleared before the query, so an exception leaves an empty list that becomes the
                // placeholder in onPostExecute.
                listComenta.clear();
                listComenta = CONSULTAS_SQL.getListComenta(ConexionSQL.conectar(), Inicio.identificador);
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Si el usuario ya dejó la pestaña no hay dónde mostrar los comentarios
            if (!isAdded()) return;
            // One entry with strNoComentarios is added when nothing came back, so the list always
            // shows at least one row.
            if (listComenta.isEmpty()) {
                listComenta.add(new ModelComenta(0, 0, 0, getResources().getString(R.string.strNoComentarios), null, 0));
            }
            yaPaso = true;
            armaLista();
        }
    }

}
