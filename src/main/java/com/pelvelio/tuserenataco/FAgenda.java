/*
 * Hosts the agenda tabs and swaps the child fragment in fragTabAgen by tab: the all-events list, a
 * one-week view or a calendar. Choosing the week tab stores the current time in
 * Inicio.pasaUnixtime and a day-of-week offset in Inicio.pasadiaSemana, then loads FSemana with
 * that time. The previous and next arrows shift a local copy of the time by a week and rebuild
 * FSemana from it. The arrows are hidden on every tab change and shown again by muestraFlechas 1.5
 * seconds after the week tab is chosen.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FAgenda extends Fragment {

    protected TabLayout pestanias;
    protected View vAgenda;
    private LinearLayout flechas;
    private Fragment fragmento;
    private Bundle datos;
    private SimpleDateFormat sfdiaSemana;
    private Date date;
    private String diaSemana;
    /**
     * Holds the time in milliseconds of the week currently shown. It is reset to now whenever the
     * week tab is selected and moved by the arrows, while Inicio.pasaUnixtime keeps the selection
     * time.
     */
    private long unixtime;
    protected ImageView imgBackward, imgForward;
    private static final String TAG = "MI AGENDA ===";


    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vAgenda = inflater.inflate(R.layout.fragment_agenda, container, false);
        pestanias = vAgenda.findViewById(R.id.pestaniaCalendar);
        flechas = vAgenda.findViewById(R.id.flechas);
        imgBackward = vAgenda.findViewById(R.id.imgBackward);
        imgForward = vAgenda.findViewById(R.id.imgForward);
        flechas.setVisibility(View.INVISIBLE);

        pestanias.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void onTabSelected(TabLayout.Tab tab) {

                // Hiding the arrows here means every tab change removes them; only the week tab
                // schedules them to come back.
                flechas.setVisibility(View.INVISIBLE);

                switch (tab.getPosition()) {
                    case 0:
                        fragmento = new FAllEvents();
                        cambiaFragmento(fragmento);

                        break;
                    case 1:

                        date = new Date();
                        // Pattern "E" gives the short weekday name in the device's default locale,
                        // which is why the switch matches both Spanish and English forms.
                        sfdiaSemana = new SimpleDateFormat("E");
                        diaSemana = sfdiaSemana.format(date);
                        Inicio.pasaUnixtime = date.getTime();
                        unixtime = Inicio.pasaUnixtime;
                        Log.d(TAG, "pasadiaSemana: "+diaSemana);

                        // Day abbreviations in English or Spanish, depending on the device locale
                        switch (diaSemana) {
                            // Offsets are whole days of 86400000 ms, counting Monday as 1 through
                            // Sunday as 7. On a Wednesday, Inicio.pasadiaSemana becomes 259200000,
                            // which is three days. A name that matches no case leaves the previous
                            // value in place.
                            case "lun.":
                            case "Mon":
                                Inicio.pasadiaSemana = 86400000;
                                break;
                            case "mar.":
                            case "Tue":
                                Inicio.pasadiaSemana = 172800000;
                                break;
                            case "mi\u00e9.":
                            case "Wed":
                                Inicio.pasadiaSemana = 259200000;
                                break;
                            case "jue.":
                            case "Thu":
                                Inicio.pasadiaSemana = 345600000;
                                break;
                            case "vie.":
                            case "Fri":
                                Inicio.pasadiaSemana = 432000000;
                                break;
                            case "s\u00e1b.":
                            case "Sat":
                                Inicio.pasadiaSemana = 518400000;
                                break;
                            case "dom.":
                            case "Sun":
                                Inicio.pasadiaSemana = 604800000;
                                break;
                            default:
                                break;
                        }
                        fragmento = new FSemana();
                        datos = new Bundle();
                        // FSemana gets the time under key "unixtime", while the day offset reaches
                        // it only through the static field.
                        datos.putLong("unixtime", Inicio.pasaUnixtime);
                        fragmento.setArguments(datos);
                        cambiaFragmento(fragmento);

                        new muestraFlechas().execute();

                        break;
                    case 2:

                        fragmento = new FCalendario();
                        cambiaFragmento(fragmento);
                        break;
                    default:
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
        imgBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 604800000 ms is seven days. Because the step uses the local value, taps add up:
                // two taps show the week 14 days before the selection time.
                unixtime -= 604800000;
                Log.d(TAG, "Baja una semana ");
                Log.d(TAG, "Time pasado: " + Inicio.pasaUnixtime);
                Log.d(TAG, "Time local: " + unixtime);
                fragmento = new FSemana();
                datos = new Bundle();
                datos.putLong("unixtime", unixtime);
                fragmento.setArguments(datos);
                cambiaFragmento(fragmento);
            }
        });
        imgForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the back arrow in the other direction, moving one week forward from
                // the week shown.
                unixtime += 604800000;
                Log.d(TAG, "Sube una semana ");
                Log.d(TAG, "Time pasado: " + Inicio.pasaUnixtime);
                Log.d(TAG, "Time local: " + unixtime);
                fragmento = new FSemana();
                datos = new Bundle();
                datos.putLong("unixtime", unixtime);
                fragmento.setArguments(datos);
                cambiaFragmento(fragmento);
            }
        });
        // The first tab starts selected, so the listener never loads it.
        cambiaFragmento(new FAllEvents());

        return vAgenda;
    }
    private void cambiaFragmento (Fragment fragmentoDefinido) {

        // Replaces whatever is in fragTabAgen through the host activity's fragment manager,
        // without adding the change to the back stack.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragTabAgen, fragmentoDefinido).commit();
    }

    @SuppressLint("StaticFieldLeak")
    public class muestraFlechas extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... datos) {

            // Waits 1.5 seconds off the UI thread. The null result is ignored, and onPostExecute
            // only makes the arrows visible.
            try { Thread.sleep(1500); } catch (InterruptedException e) { e.printStackTrace(); }
            return null;
        }
        @Override
        protected void onPostExecute(Integer numero) {
            flechas.setVisibility(View.VISIBLE);
        }
    }
}
