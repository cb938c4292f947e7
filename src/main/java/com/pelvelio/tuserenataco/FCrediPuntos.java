/*
 * Hosts a two-tab switcher. Selecting tab 0 or tab 1 builds a fresh FCreditos or FPuntos and swaps
 * it into the fragTabPunCre container through cambiaFragmento. The listener reacts only to
 * selection changes, so reselecting a tab keeps the current fragment, and nothing is swapped in
 * until a selection event fires.
 */
package com.pelvelio.tuserenataco;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FCrediPuntos extends Fragment {
    private View vCrediPuntos;
    private TabLayout pestanas;
    private Fragment fragmento;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vCrediPuntos = inflater.inflate(R.layout.fragment_credipuntos, container, false);

        pestanas = vCrediPuntos.findViewById(R.id.pestanas);
        pestanas.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions other than 0 and 1 match no case and leave the container unchanged.
                switch (tab.getPosition()) {
                    case 0:
                        fragmento = new FCreditos();
                        cambiaFragmento(fragmento);
                        break;
                    case 1:
                        fragmento = new FPuntos();
                        cambiaFragmento(fragmento);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return vCrediPuntos;
    }

    public void cambiaFragmento(Fragment fraNuevo) {
        // Uses the host activity's manager, so the fragment must be attached. Replace removes
        // whatever fragment the container held, and no back-stack entry is added.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fragTabPunCre, fraNuevo).commit();
    }
}
