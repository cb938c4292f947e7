/*
 * Shows a contact screen with two entry points. The button opens the Contactar activity and waits
 * for its result. The image opens a web page in the browser, and the page's query carries the
 * Base64 form of Inicio.identificador. Both listeners are attached when the view is inflated.
 */
package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public class FContactanos extends Fragment {
    private View vContactanos;
    private Button btnContactanos;
    private ImageView miweb;

    private Intent contactar;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vContactanos = inflater.inflate(R.layout.fragment_contactanos, container,false);

        btnContactanos = vContactanos.findViewById(R.id.btnContactanos);
        miweb = vContactanos.findViewById(R.id.miweb);

        btnContactanos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactar = new Intent().setClass(getActivity(), Contactar.class);
                // Request code 2 tags this launch so its result can be told apart when it is
                // delivered back.
                startActivityForResult(contactar, 2);
            }
        });

        miweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The identifier is turned into a string, then into bytes in the platform default
                // charset, then Base64 encoded before being appended to the query.
                Uri url = Uri.parse("https://contact-site.example/?d=" + android.util.Base64.encodeToString((Inicio.identificador+"").getBytes(), android.util.Base64.DEFAULT));
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            }
        });
        return vContactanos;
    }

}
