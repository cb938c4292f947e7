/*
 * Fills the fragment_info_artista layout with artist details, synchronously in onCreateView. One
 * row is read from local storage through ConsultasSQL.datosArtistaLocal with the host activity's
 * helper, while city, genre and email come from static fields of Inicio. The genre decides which
 * optional sections keep their contents: a match with entry 9 of generos_array fills the subgenre
 * and empties the group-size and member-count sections, any other genre empties the subgenre
 * section.
 */
package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FInfoArtista extends Fragment {
    //mandamos mensaje a log
    private static final String TAG = "INFO ARTISTA===";
    /**
     * Root view, assigned only in onCreateView and returned from it.
     */
    private View vInfoArtista; //vista del fragmento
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
    // Instancia para consultar base de datos
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    // lista artista
    private List<ModelArtista> datosArtista = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Cargar fragmento
        vInfoArtista = inflater.inflate(R.layout.fragment_info_artista, container, false);
        Log.d(TAG, "=== cargando  onCreateView");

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
        // Asociamos los componentes con sus etiquetas
        capaSubGenero= vInfoArtista.findViewById(R.id.capaSubGenero);
        capaTamanio= vInfoArtista.findViewById(R.id.capaTamanio);
        capaCantidad= vInfoArtista.findViewById(R.id.capaCantidad);

        // consultar cosas en local
        datosArtista.clear();
        // The host activity must be an Inicio, whose mHelper is handed to the local query. The
        // result replaces the list, and each later read takes row 0, so an empty result makes
        // get(0) throw IndexOutOfBoundsException.
        datosArtista = CONSULTAS_SQL.datosArtistaLocal(((Inicio)getActivity()).mHelper);
        Log.d(TAG, "subgenero: " + Inicio.genero);
        // Si el genero es el de la posicion 9 de generos_array escribimos el subgenero y quitamos integrantes y tamaño de grupo
        if (Inicio.genero
                .equalsIgnoreCase(getResources().getStringArray(R.array.generos_array)[9])) {
            // Inicio.genero is compared without case against entry 9 of generos_array. On a match,
            // the subgenre text comes from the local row.
            textSubGenero.setText(datosArtista.get(0).getSub_genero());
            //quitar Cantidad y TAMANIO
            capaTamanio.removeAllViews();
            // removeAllViews only drops the children, so the two containers stay in the layout but
            // show nothing.
            capaCantidad.removeAllViews();
        } else {
            // For every other genre only the subgenre section is emptied.
            capaSubGenero.removeAllViews();
        }
        // llenamos valores
        textCiudad.setText(Inicio.ciudad);
        // City and genre come from Inicio's static fields, not from the local row.
        textGenero.setText(Inicio.genero);
        textVoces.setText(datosArtista.get(0).getVoces());
        textFormato.setText(datosArtista.get(0).getFormato());
        // The empty string turns the int into text; setText(int) would read the number as a string
        // resource id.
        textCantidad.setText(datosArtista.get(0).getIntegrantes() + "");
        textDispo.setText(datosArtista.get(0).getDisponibilidad());
        // Email also comes from Inicio rather than from the row.
        textCorreo.setText(Inicio.correo);
        textWebSite.setText(datosArtista.get(0).getWebsite());
        textTelefono.setText(datosArtista.get(0).getTelefono());
        textoDescripcion.setText(datosArtista.get(0).getDescripcion());

        return vInfoArtista;
    }

}
