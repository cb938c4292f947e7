/*
 * Shows the comments of the provider picked elsewhere, using the entry at Inicio.indice in
 * Inicio.datosDelArtista, and opens DetalleComenta for a tapped comment. onCreateView checks
 * connectivity, then redraws from the list already fetched or runs verComentarios. That task
 * replaces an empty result with a placeholder and hands the list to armaLista. The yaPaso flag is
 * the only state choosing between query and redraw.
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
 * Fragment que carga los comentarios pertenecientes al proveedor seleccionado.
 */

public class FComentariosUser extends Fragment {

    protected View vComentaUser;
    private static final String TAG = "COMENTARIOS USER==";
    private RecyclerView recyclerComentarios;
    /**
     * Each query assigns a new list here; clicks index it by adapter position, so it must match
     * what the adapter shows.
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
        vComentaUser = inflater.inflate(R.layout.fragment_comentarios_user, container, false);
        recyclerComentarios = vComentaUser.findViewById(R.id.recyclerComentarios);
        recyclerComentarios.setLayoutManager(new LinearLayoutManager(getContext()));
        // Dependiendo si hay conexion o no se ejecuta la consulta o se muestra el Toast con el aviso
        // No hay conexión
        if (!Servicios.isConnected(getContext())) {
            // Offline, only this toast appears; nothing is queried and the list stays empty until
            // the view is created again.
            toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        } else {
            // Hay conexión pero ya se obtuvo la lista de los comentarios
            if (yaPaso)
                armaLista();
            else
                // Hay conexión pero falta obtener la lista
                new verComentarios().execute();
        }
        return vComentaUser;
    }

    /**
     * Asigna los comentarios al RecyclerView y configura su click
     */
    private void armaLista() {
        Log.d(TAG, "Armando lista");
        // Each call wraps the same listComenta in a new adapter.
        adaptador = new AdapterComentarios(listComenta);
        adaptador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row is mapped back to its listComenta index with
                // getChildAdapterPosition; id, text and date go to DetalleComenta as string
                // extras.
                extra = new Bundle();
                intent = new Intent().setClass(getContext(), DetalleComenta.class);
                extra.putString("id", listComenta.get(recyclerComentarios.getChildAdapterPosition(v)).getId_artista() + "");
                extra.putString("comenta", listComenta.get(recyclerComentarios.getChildAdapterPosition(v)).getComentario());
                extra.putString("fecha", listComenta.get(recyclerComentarios.getChildAdapterPosition(v)).getFecha());
                intent.putExtras(extra);
                startActivity(intent);
            }
        });
        recyclerComentarios.setAdapter(adaptador);
    }

    @SuppressLint("StaticFieldLeak")
    /**
     * Asigna de forma asíncrona la lista de comentarios para mostrar al usuario
     */
    public class verComentarios extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Cleared first, so if the query throws the list is empty and onPostExecute adds
                // the placeholder.
                listComenta.clear();
                // The provider id is read from the statics when the task runs, so Inicio.indice
                // must already point at the chosen entry of Inicio.datosDelArtista.
                listComenta = CONSULTAS_SQL.getListComenta(ConexionSQL.conectar(),
                        Inicio.datosDelArtista.get(Inicio.indice).getId_artista());
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer retorno) {
            // Si el usuario ya dejó la pestaña no hay dónde mostrar los comentarios
            if (!isAdded()) return;
            // When the query returns nothing, one entry with strNoComentarios is shown instead.
            if (listComenta.isEmpty()) {
                // Si el proveedor no tiene comentarios se los indica al usuario
                listComenta.add(new ModelComenta(0, 0, 0, getResources().getString(R.string.strNoComentarios), null, 0));
            }
            yaPaso = true;
            armaLista();
        }
    }
}
