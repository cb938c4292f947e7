/*
 * Shows one selected artist's details in the same fragment_info_artista layout as FInfoArtista,
 * without any database query. Every value is read from Inicio.datosDelArtista at position
 * Inicio.indice, so both static fields must be set before this fragment builds its view. The same
 * genre rule picks the visible sections, but here the genre compared is the selected row's own,
 * not Inicio.genero.
 */
package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FInfoArtistaUser extends Fragment {
    //mandamos mensaje a log
    private static final String TAG = FInfoArtistaUser.class.getSimpleName();
    //vista del fragmento
    private View vInfoArtista;
    // text views
    private TextView textCiudad;
    private TextView textGenero;
    private TextView textVoces;
    private TextView textFormato;
    private TextView textCantidad;
    private TextView textDispo;
    private TextView textCorreo;
    private TextView textWebSite;
    private TextView textTelefono;
    private TextView textoDescripcion;
    private TextView textSubGenero;
    //capas para agregar o quitar
    private ViewGroup capaSubGenero;
    private ViewGroup capaTamanio;
    private ViewGroup capaCantidad;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Cargar fragmento
        vInfoArtista = inflater.inflate(R.layout.fragment_info_artista, container, false);
        Log.d(TAG, "=== cargando  onCreateView");

        // Imstanciar objetos de fragment info artista user
        // instanciar textview
        textCiudad = vInfoArtista.findViewById(R.id.textCiudad);
        textGenero = vInfoArtista.findViewById(R.id.textGenero);
        textSubGenero = vInfoArtista.findViewById(R.id.textSubGenero);
        textVoces = vInfoArtista.findViewById(R.id.textVoces);
        textFormato = vInfoArtista.findViewById(R.id.textFormato);
        textCantidad = vInfoArtista.findViewById(R.id.textCantidad);
        textDispo = vInfoArtista.findViewById(R.id.textDispo);
        textCorreo = vInfoArtista.findViewById(R.id.textCorreo);
        textWebSite = vInfoArtista.findViewById(R.id.textWebSite);
        textTelefono = vInfoArtista.findViewById(R.id.textTelefono);
        textoDescripcion = vInfoArtista.findViewById(R.id.textoDescripcion);
        capaSubGenero= vInfoArtista.findViewById(R.id.capaSubGenero);
        capaTamanio= vInfoArtista.findViewById(R.id.capaTamanio);
        capaCantidad= vInfoArtista.findViewById(R.id.capaCantidad);

        // The log call already reads the selected row, so an Inicio.indice outside the list throws
        // here, before any text is set.
        Log.d(TAG, "subgenero: " + Inicio.datosDelArtista.get(Inicio.indice).getSubgenero());
        // Si el genero es el de la posicion 9 de generos_array escribimos el subgenero y quitamos integrantes y tamaño de grupo
        if (Inicio.datosDelArtista.get(Inicio.indice).getGenero()
                .equalsIgnoreCase(getResources().getStringArray(R.array.generos_array)[9])) {
            // When the row's genre equals entry 9 of generos_array, ignoring case, its subgenre is
            // shown.
            textSubGenero.setText(Inicio.datosDelArtista.get(Inicio.indice).getSubgenero());
            //quitar Cantidad y TAMANIO
            capaTamanio.removeAllViews();
            // Emptying the children hides group size and member count while the containers remain.
            capaCantidad.removeAllViews();
        } else {
            // Any other genre keeps the size and count sections and empties only the subgenre
            // section.
            capaSubGenero.removeAllViews();
        }
        // llenamos valores
        textCiudad.setText(Inicio.datosDelArtista.get(Inicio.indice).getCiudad());
        // Genre and city come from the row as well, so the screen always matches the chosen
        // artist.
        textGenero.setText(Inicio.datosDelArtista.get(Inicio.indice).getGenero());
        textVoces.setText(Inicio.datosDelArtista.get(Inicio.indice).getVoces());
        textFormato.setText(Inicio.datosDelArtista.get(Inicio.indice).getFormato());
        // Concatenating an empty string gives text; setText(int) would treat the count as a
        // resource id.
        textCantidad.setText(Inicio.datosDelArtista.get(Inicio.indice).getIntegrantes() + "");
        textDispo.setText(Inicio.datosDelArtista.get(Inicio.indice).getDisponibilidad());
        // Email is taken from the row, where FInfoArtista uses Inicio.correo.
        textCorreo.setText(Inicio.datosDelArtista.get(Inicio.indice).getCorreo());
        textWebSite.setText(Inicio.datosDelArtista.get(Inicio.indice).getWebsite());
        textTelefono.setText(Inicio.datosDelArtista.get(Inicio.indice).getTelefono());
        textoDescripcion.setText(Inicio.datosDelArtista.get(Inicio.indice).getDescripcion());

        return vInfoArtista;
    }

}
