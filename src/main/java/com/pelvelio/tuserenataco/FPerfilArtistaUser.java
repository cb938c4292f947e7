/*
 * Shows one artist's profile to a client: the group name, a photo fetched from a remote folder, a
 * read-only star rating, and tabs that swap info, multimedia, comments or chat fragments into an
 * inner container. Every artist value is read from the shared list Inicio.datosDelArtista at
 * Inicio.indice, which onCreate sets from the arguments, so it must run before the view is built.
 * The pay icon, hire button and chat button are set up from the artist's apikey and credit and
 * from the first entry of Inicio.infoCentral. Hiring goes through the Contratar activity, and its
 * result updates that shared state.
 */
package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FPerfilArtistaUser extends Fragment {

    private View vPerfilArtistUser;
    private TextView textoNombreGrupo;
    private TabLayout pestanias;
    private ImageView imagenPerfil, creditCard;
    private LinearLayout rating;
    private CheckBox star;
    private Button btnChat, btnContrata;
    private ScrollView scrollPerfil;
    /**
     * Holds the fragment last put into the tab container, so onDestroyView can remove it.
     */
    private Fragment fragment;
    private Bundle pasadato, arguments;
    private Intent contrata;
    private String nombreGrupo, img_perfil, termino;
    /**
     * enEvento only matters in the pay icon's listener, where 9 is the one value that opens
     * payment.
     */
    private int promedio, enEvento;
    private Toast toast;
    private boolean openchat;
    /**
     * The image file name from the arguments is appended directly to this base URL.
     */
    private final String urlPerfiles = "http://attachment.artist-media.example/profile_images/";
    private static final String TAG = "PERFIL ARTISTA USER===";

    public FPerfilArtistaUser() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            img_perfil = getArguments().getString("img_perfil");
            // When the key is absent, the placeholder "Not nameface" is shown as the group name.
            nombreGrupo = getArguments().getString("nombre_grupo","Not nameface");
            // Inicio.indice is static and shared, so opening another profile changes it for every
            // screen that reads it; it falls back to 0 when the key is absent.
            Inicio.indice = getArguments().getInt("indice",0);
            enEvento = getArguments().getInt("enEvento",0);
            openchat = getArguments().getBoolean("chat",false);
            arguments = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vPerfilArtistUser = inflater.inflate(R.layout.fragment_perfil_artista_user, container, false);

        textoNombreGrupo = vPerfilArtistUser.findViewById(R.id.textoNombreGrupoUser);
        pestanias = vPerfilArtistUser.findViewById(R.id.pestaniasUser);
        imagenPerfil = vPerfilArtistUser.findViewById(R.id.imagenPerfilUser);
        creditCard = vPerfilArtistUser.findViewById(R.id.creditCard);
        rating = vPerfilArtistUser.findViewById(R.id.ratingsUser);
        btnChat = vPerfilArtistUser.findViewById(R.id.btnChat);
        btnContrata = vPerfilArtistUser.findViewById(R.id.btnContrata);
        scrollPerfil = vPerfilArtistUser.findViewById(R.id.scrollPerfil);


        Log.d(TAG, "Cargando imagen del artista: " + img_perfil);
        // The placeholder drawable shows until Glide has the image, and DiskCacheStrategy.ALL
        // keeps it in the disk cache for later loads.
        Glide.with(getContext()).load(urlPerfiles + img_perfil)
                .centerCrop()
                .placeholder(R.drawable.imagen_perfil)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imagenPerfil);


        // A null apikey means the artist cannot take payments, so the icon is hidden but keeps its
        // space in the layout.
        if (Inicio.datosDelArtista.get(Inicio.indice).getApikey() == null){

            creditCard.setVisibility(View.INVISIBLE);
        }else {

            creditCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The payment credentials and artist identity are copied into new arguments
                    // for FPagos; any other enEvento value only shows a centred toast.
                    if (enEvento == 9) {

                        arguments = new Bundle();
                        arguments.putString("apikey", Inicio.datosDelArtista.get(Inicio.indice).getApikey());
                        arguments.putInt("merchantid", Inicio.datosDelArtista.get(Inicio.indice).getMerchantid());
                        arguments.putInt("accountId", Inicio.datosDelArtista.get(Inicio.indice).getAccountId());
                        arguments.putInt("id_artista", Inicio.datosDelArtista.get(Inicio.indice).getId_artista());
                        arguments.putString("nombre_artista", Inicio.datosDelArtista.get(Inicio.indice).getNombre_artista());

                        Fragment fragment = new FPagos();
                        fragment.setArguments(arguments);
                        ((Inicio) (getActivity())).cambiaFragment(fragment, getString(R.string.strPagar) + " "  + Inicio.datosDelArtista.get(Inicio.indice).getNombre_artista());

                    } else{

                        toast = Toast.makeText(getContext(), Html.fromHtml(getString(R.string.strNoPaPago)), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                }
            });

        }


        textoNombreGrupo.setText(nombreGrupo);


        pestanias.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                btnChat.setEnabled(true);
                btnChat.setBackgroundColor(getResources().getColor(R.color.colorFondo));

                // fragChat relabels the first tab as Chat, so selecting any tab restores its label
                // and icon and re-enables the chat button above.
                if (pestanias.getTabAt(0).getText().toString().equalsIgnoreCase(getResources().getString(R.string.strChat))){

                    pestanias.getTabAt(0).setText(R.string.strContactar);
                    pestanias.getTabAt(0).setIcon(R.drawable.info);
                }

                // Positions 0 to 2 each load a new fragment; any other position changes nothing.
                switch(tab.getPosition()) {
                    case 0:

                        fragment = new FInfoArtistaUser();
                        cambiaFragmento(fragment);

                        break;

                    case 1:

                        fragment = new FMultimediaUser();
                        cambiaFragmento(fragment);

                        break;

                    case 2:

                        fragment = new FComentariosUser();
                        cambiaFragmento(fragment);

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

        setRating();

        btnChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                fragChat();
            }
        });

        // When opened straight into chat, the chat is shown at once, and enfoque scrolls down
        // again a second later, after the layout has settled.
        if (openchat == true){

            fragChat();
            pestanias.getTabAt(0).setText(R.string.strChat);
            pestanias.getTabAt(0).setIcon(R.drawable.chat);
            new enfoque().execute();
        }

        Log.d(TAG, "ESTADO SERENATA: " + Inicio.infoCentral.get(0).getEstado());

        // For these states the hire button gets no click listener. It is greyed and labelled as
        // hired only when the serenade's artist is this one.
        if (Inicio.infoCentral.get(0).getEstado() == 1 ||
            Inicio.infoCentral.get(0).getEstado() == 2 ||
            Inicio.infoCentral.get(0).getEstado() == 6 ||
            Inicio.infoCentral.get(0).getEstado() == 8 ||
            Inicio.infoCentral.get(0).getEstado() == 9) {

            if (Inicio.infoCentral.get(0).getId_artista() == Inicio.datosDelArtista.get(Inicio.indice).getId_artista()) {

                btnContrata.setEnabled(false);
                btnContrata.setBackgroundColor(getResources().getColor(R.color.colorFondoBoton));
                btnContrata.setText(getResources().getString(R.string.strContratado));
            }

        }else {

            // Outside those states, hiring is possible only when the artist has at least one
            // credit; otherwise the button is disabled and greyed.
            if (Inicio.datosDelArtista.get(Inicio.indice).getCredito() >= 1) {

                btnContrata.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        btnContrata.setBackgroundColor(getResources().getColor(R.color.colorFondoBoton));
                        pasadato = new Bundle();
                        contrata = new Intent().setClass(getContext(), Contratar.class);
                        pasadato.putString("artista", nombreGrupo);
                        pasadato.putInt("idartista", Inicio.datosDelArtista.get(Inicio.indice).getId_artista());
                        contrata.putExtras(pasadato);
                        // Request code 2 is what onActivityResult matches on.
                        startActivityForResult(contrata, 2);

                    }
                });

            } else {

                btnContrata.setEnabled(false);
                btnContrata.setBackgroundColor(getResources().getColor(R.color.colorGris2));
            }
        }

        // The scroll is posted so it runs after layout; called directly, it would act on a view
        // not yet measured.
        scrollPerfil.post(new Runnable() {
            @Override
            public void run() {
                scrollPerfil.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        return vPerfilArtistUser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "data: " + data);

        // A null Intent means Contratar closed without a result, so only the button colour set on
        // click is restored. A "termino" of "ok" sets the state to 1, one of the states the view
        // treats as hired, so a rebuilt view keeps the button disabled.
        if (requestCode == 2){
            if (data != null) {

                termino = data.getExtras().getString("termino");

                Log.d(TAG, "devolvio " + termino);

                if (termino.equalsIgnoreCase("ok")) {

                    Inicio.infoCentral.get(0).setEstado(1);
                    btnContrata.setEnabled(false);
                    btnContrata.setText(getResources().getString(R.string.strContratado));
                }

            }else{

                Log.d(TAG, "No devolvio nada");
                btnContrata.setBackgroundColor(getResources().getColor(R.color.colorFondo));
            }
        }
    }

    /**
     * The activity's fragment manager is used, not a child manager, so the replaced fragment
     * outlives this view unless onDestroyView removes it.
     */
    public void cambiaFragmento(Fragment fragment){

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentoTabUser, fragment)
                .commit();
    }

    /**
     * The tab fragments live in the activity's manager, so the one shown is removed with this
     * view: an open chat would otherwise stay active after the profile is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (fragment != null) getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    private void setRating(){

        // promedio is the number of filled stars among five views tagged "1" to "5". For example,
        // 3 checks stars 1–3 and unchecks 4–5, and 0 unchecks all five. Every star is disabled so
        // the user cannot change it.
        promedio = Inicio.datosDelArtista.get(Inicio.indice).getPromedio();

        Log.d(TAG, "Total promedio: " + promedio);

        for(int i =1; i<=promedio;i++){

            star = rating.findViewWithTag(String.valueOf(i));
            star.setEnabled(false);
            star.setChecked(true);
        }

        for(int i = promedio+1; i<=5;i++){

            star = rating.findViewWithTag(String.valueOf(i));
            star.setEnabled(false);
            star.setChecked(false);
        }

    }

    /**
     * The first tab is selected before the chat loads: if it was not selected, onTabSelected puts
     * FInfoArtistaUser in the container, and FChat then replaces it. The Chat label is set last
     * because onTabSelected resets it to Contactar.
     */
    private void fragChat(){

        pestanias.getTabAt(0).select();

        pasadato = new Bundle();
        pasadato.putString("correo", Inicio.datosDelArtista.get(Inicio.indice).getCorreo());
        // The artist id is passed as a String, not an int, under "idChater".
        pasadato.putString("idChater", "" + Inicio.datosDelArtista.get(Inicio.indice).getId_artista());
        pasadato.putString("tokenChater", Inicio.datosDelArtista.get(Inicio.indice).getToken());
        pasadato.putString("miNombre", Inicio.nombre);
        fragment = new FChat();
        fragment.setArguments(pasadato);
        cambiaFragmento(fragment);
        // The chat button stays disabled while the chat shows; selecting any tab enables it again.
        btnChat.setEnabled(false);
        btnChat.setBackgroundColor(getResources().getColor(R.color.colorBarra2));
        pestanias.getTabAt(0).setText(R.string.strChat);
        pestanias.getTabAt(0).setIcon(R.drawable.chat);

        // Scrolling to the bottom after layout brings the chat area into view.
        scrollPerfil.post(new Runnable() {
            @Override
            public void run() {
                scrollPerfil.fullScroll(ScrollView.FOCUS_DOWN);
                pestanias.setSelected(false);
            }
        });
    }

    /**
     * Sleeps one second on a background thread, then scrolls the profile to the bottom on the UI
     * thread. Its result is always null and is not read.
     */
    public class enfoque extends AsyncTask<String, Void, Integer> {

        @Override

        protected Integer doInBackground(String... strings) {

            try {

                Thread.sleep(1000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer resultado) {

            scrollPerfil.post(new Runnable() {
                @Override
                public void run() {
                    scrollPerfil.fullScroll(ScrollView.FOCUS_DOWN);
                    pestanias.setSelected(false);
                }
            });

        }
    }
}
