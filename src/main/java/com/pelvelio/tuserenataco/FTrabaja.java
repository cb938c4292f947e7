/*
 * Offers two actions. A button starts the RegistroArtista activity for a result with request code
 * 2, and an image opens a booking web page with Inicio.identificador passed in Base64 as the d
 * query parameter.
 */
package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public class FTrabaja extends Fragment {
    private Button btnSolitaPerfil;
    private Intent registroArtista;
    private View vTrabaja;
    private ImageView miweb;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        vTrabaja = inflater.inflate(R.layout.fragment_trabaja, container, false);

        btnSolitaPerfil = vTrabaja.findViewById(R.id.btnSolitaPerfil);
        miweb = vTrabaja.findViewById(R.id.miweb);

        btnSolitaPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registroArtista = new Intent().setClass(getActivity(), RegistroArtista.class);
                startActivityForResult(registroArtista, 2);
            }
        });

        miweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The identifier is turned into text first and its bytes are Base64-encoded; for
                // example 42 becomes "NDI=".
                String idCodificado = Base64.encodeToString(("" + Inicio.identificador).getBytes(), Base64.DEFAULT);
                Uri uri = Uri.parse("https://booking-site.example/?d=" + idCodificado);
                // ACTION_VIEW with an https Uri lets the system choose a browser or another app
                // that handles the link.
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });


        return vTrabaja;
    }
}
