/*
 * Shows the genre list taken from the generos_array resource, leaving out its first entry, and
 * opens the next screen when a genre is tapped. Tapping "Solistas" leads to FSubgeneros and any
 * other genre to FFiltroArtistas, each given the genre as "titulo". While Inicio.isTutor is set,
 * taps do nothing.
 */
package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FSerenatas extends Fragment {
    protected View vSrenatas;
    private RecyclerView recyclerGeneros;
    private ArrayList<String> listaGeneros = new ArrayList<>();
    protected AdapterGeneros adaptador;
    private Fragment pasaSerenata;
    private Bundle pasaDatos;
    private String titulo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        vSrenatas = inflater.inflate(R.layout.fragment_serenatas, container, false);
        recyclerGeneros = vSrenatas.findViewById(R.id.recyclerGeneros);
        recyclerGeneros.setLayoutManager(new LinearLayoutManager(getContext()));
        // Inicio.yaPaso is set back to false each time this view is created.
        Inicio.yaPaso = false;
        // The list field outlives the view, so it is emptied before refilling; otherwise returning
        // to this screen would show every genre twice.
        listaGeneros.clear();

        // Starts at index 1, so the array's first entry never appears; an array with a single
        // entry gives an empty list.
        for (int i=1;i<getResources().getStringArray(R.array.generos_array).length;i++){
            listaGeneros.add(getResources().getStringArray(R.array.generos_array)[i]);
        }

        armaLista();

        Log.d("FSERENATAS", "SE INICIO EL FRAGMENTO");
        return vSrenatas;
    }

    private void armaLista() {

        adaptador = new AdapterGeneros(listaGeneros);

        adaptador.notifyDataSetChanged();

        adaptador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row's adapter position indexes listaGeneros, the same list the
                // adapter shows.
                titulo = listaGeneros.get(recyclerGeneros.getChildAdapterPosition(v));
                if (!Inicio.isTutor) {
                    // The comparison ignores case.
                    if (titulo.equalsIgnoreCase("Solistas")) {
                        pasaSerenata = new FSubgeneros();
                    } else {
                        pasaSerenata = new FFiltroArtistas();
                    }
                    pasaDatos = new Bundle();
                    pasaDatos.putString("titulo", titulo);
                    pasaSerenata.setArguments(pasaDatos);
                    ((Inicio) getActivity()).cambiaFragment(pasaSerenata, titulo);
                }

            }
        });
        recyclerGeneros.setAdapter(adaptador);
    }
}
