package com.pelvelio.tuserenataco;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Screen for publishing an ad. The host activity must implement Comunicador.
 */
public class FPublicaAnuncio extends Fragment {

    private View vPubiclaAnuncio;
    private Comunicador lComunica;

    public FPublicaAnuncio() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vPubiclaAnuncio = inflater.inflate(R.layout.fragment_publica_anuncio, container, false);

        // The spinner choices come from R.array.tipos_array.
        Spinner spinner = vPubiclaAnuncio.findViewById(R.id.spinner);

// Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.tipos_array, android.R.layout.simple_spinner_item);

// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        spinner.setAdapter(adapter);



        return vPubiclaAnuncio;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Attaching to a host that lacks Comunicador fails here, at attach time.
        if (context instanceof Comunicador){

            lComunica = (Comunicador)context;

        }else{

            throw new RuntimeException(context.toString() + " must implement Comunicador");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Cleared so no reference to the detached activity is kept.
        lComunica = null;
    }

    /**
     * Callback that the host activity implements to receive an int response.
     */
    public interface Comunicador{

        void onFragComunication(int respuesta);
    }
}
