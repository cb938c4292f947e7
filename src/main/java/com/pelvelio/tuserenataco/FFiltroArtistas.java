/*
 * Lists artists found by one of three database searches: by city for the genre and optional
 * subgenre passed in the arguments, by artist name, or by voice, format and member-count filters.
 * The search controls sit on the pages of a header slider. Each search runs as an AsyncTask whose
 * background step stores a copy of the query result in Inicio.datosDelArtista and returns its
 * size, or -1 on error. Its UI step then shows a Mensaje activity, refills listArtistas from that
 * shared list and calls armaLista to attach a fresh adapter. The search/searchFilter flags,
 * Inicio.yaPaso and the saved indexes decide whether onCreateView rebuilds the list without a
 * query, which search swipe-to-refresh repeats, and what the slider pages restore; the host
 * activity must implement Comunicador to receive tutorial step numbers.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;

public class FFiltroArtistas extends Fragment {

    /**
     * One query helper shared by all three search tasks; each call opens its own connection
     * through ConexionSQL.conectar().
     */
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();

    /**
     * Extra keys under which every result or error message puts its title and body in the Bundle
     * sent to the Mensaje activity.
     */
    private final String TITLE = "titulom";
    private final String CONTEN = "contenidom";
    private static final String TAG = "FILTRO ARTISTAS";

    /**
     * Intents and Bundles are rebuilt for every launch; they are kept as fields only so the tasks
     * and listeners can reach them.
     */
    private Intent estadoCarga, mensaje;
    private Bundle infoCarga, pasaInfo, pasaArtista, pasaError;
    /**
     * Backing list given to every new AdapterArtistas. It is cleared and refilled in place, so the
     * click handler reads the row by adapter position from this same list.
     */
    private ArrayList<ModelListArtistas> listArtistas = new ArrayList<>();
    private RecyclerView recyclerArtistas;
    protected AdapterArtistas adapter;

    protected ViewPager mViewPager;
    protected AdapterSlider pagerSlider;
    private ArrayAdapter<String> listaCiudades, listaVoces, listaFormatos;
    protected ImageView buscaNombre, buscaFiltro;
    private EditText searchName, searchCantidad;
    protected Spinner SpinerCiudades, spinnerVoces, spinnerFormatos;
    private SwipeRefreshLayout swipeRefresh;

    protected View vFiltroArtista;

    private Fragment perfiArtista;

    /**
     * A non-null nombreArtista marks a name search as current. An empty tipoVoz or tipoFormato
     * means that filter is not applied.
     */
    protected String nombreArtista, error, nombreCiudad, tipoVoz, tipoFormato, stRespuesta, generoSerenata, subGenero;
    protected Bundle pasaGenero;
    /**
     * A ciudadIndex of 0 means no city is chosen, because spinner position 0 never starts a
     * search. A cantidad of 0 means any member count. indexVoz and indexFormato are the spinner
     * positions restored when the filter page is built.
     */
    protected int ciudadIndex, vocesIndex, formatIndex, indexVoz, indexFormato, thisIndex, cantidad;
    /**
     * Records which kind of search last succeeded, so onCreateView can rebuild the list instead of
     * querying again.
     */
    private boolean search, searchFilter;

    private Toast toast;

    private Object item;

    private Comunicador lComunica;

    /**
     * Implemented by the host activity, which receives the tutorial step to show: 8, 10 or 11.
     */
    public interface Comunicador {
        void onFragComunication(int num);
    }

    /**
     * Both flags start false, so a new instance rebuilds its list on creation only when
     * Inicio.yaPaso is set.
     */
    public FFiltroArtistas() {
        search = false;
        searchFilter = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "titulo" holds the genre used by the city query. When "subgenero" is absent, subGenero
        // stays null and buscaArtistas uses the query without a subgenre.
        if (getArguments() != null) {
            generoSerenata = getArguments().getString("titulo", "Not pased");
            subGenero = getArguments().getString("subgenero", null);
            pasaGenero = getArguments();
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vFiltroArtista = inflater.inflate(R.layout.fragment_filtro_artistas, container, false);

        recyclerArtistas = vFiltroArtista.findViewById(R.id.recyclerArtistas);
        recyclerArtistas.setLayoutManager(new LinearLayoutManager(this.getContext()));

        swipeRefresh = vFiltroArtista.findViewById(R.id.swipeFiltroArtistas);

        mViewPager = vFiltroArtista.findViewById(R.id.headerSlider);
        pagerSlider = new AdapterSlider(this.getContext());

        listaCiudades = new ArrayAdapter<>(this.getContext(), R.layout.spinner_item, getResources().getStringArray(R.array.ciudades_array));
        listaVoces = new ArrayAdapter<>(this.getContext(), R.layout.spinner_item, getResources().getStringArray(R.array.voces_array));
        listaFormatos = new ArrayAdapter<>(this.getContext(), R.layout.spinner_item, getResources().getStringArray(R.array.formato_array));

        mViewPager.setAdapter(pagerSlider);

        // The listener is attached only while Inicio.cuentaTuto is at most 3. Slider pages 0, 1
        // and 2 map to tutorial steps 8, 10 and 11, and each step is requested only while its
        // Inicio.tutoVisto entry is still 0.
        if (Inicio.cuentaTuto <= 3) {
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    Log.d(TAG, "onPageSelected: " + position);
                    switch (position) {
                        case 0:
                            if (Inicio.tutoVisto[8] == 0) {
                                // lComunica is set in onAttach, which runs before onCreateView, so
                                // it is set while the view exists.
                                lComunica.onFragComunication(8);
                            }
                            break;
                        case 1:
                            if (Inicio.tutoVisto[10] == 0) {
                                lComunica.onFragComunication(10);
                            }
                            break;
                        case 2:
                            if (Inicio.tutoVisto[11] == 0) {
                                lComunica.onFragComunication(11);
                            }
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }


        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde, R.color.swipeRojo);
        // Refresh repeats the current search in a fixed priority: city if ciudadIndex is non-zero,
        // else name if nombreArtista is set, else filters if searchFilter is true.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (Servicios.isConnected(getContext())) {
                    if (ciudadIndex != 0) {
                        // Passing true makes doInBackground skip the ProgresoCarga activity,
                        // because the swipe spinner already shows progress.
                        new buscaArtistas().execute(true);
                    } else if (nombreArtista != null) {
                        new buscaArtistaNombre().execute(true);
                    } else if (searchFilter) {
                        new buscaArtistasFiltros().execute(true);
                    } else {
                        // There is nothing to repeat, so the spinner is stopped and the user is
                        // asked to pick a city.
                        swipeRefresh.setRefreshing(false);
                        toast = Toast.makeText(getContext(), getResources().getString(R.string.strSelecCiudad), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                } else {
                    // With no connection the refresh does nothing beyond stopping the spinner.
                    swipeRefresh.setRefreshing(false);
                }
            }
        });


        // When a previous search is remembered, the list is rebuilt from whatever listArtistas
        // currently holds, without a query. The spinner is switched on first, and armaLista
        // switches it off.
        if (Inicio.yaPaso || search || searchFilter) {
            Log.d(TAG, "Armando lista sin buscar");
            swipeRefresh.setRefreshing(true);
            armaLista();
        }


        // Page 0 is the page showing when the view is created, so its tutorial step is requested
        // here as well as from the page listener.
        if (Inicio.cuentaTuto <= 3) {
            if (Inicio.tutoVisto[8] == 0) {
                lComunica.onFragComunication(8);
            }
        }


        return vFiltroArtista;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement Comunicador makes the attach fail with a
        // RuntimeException.
        if (context instanceof FFiltroArtistas.Comunicador) {
            lComunica = (FFiltroArtistas.Comunicador) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement Comunicador");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is dropped so the detached fragment stops calling into the activity.
        lComunica = null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only requestCode 5 is handled; it is the code used after a search that found results.
        // The Info activity then opens unless the default preference "mostrar" is false, which
        // counts as true when unset. Codes 0 (progress) and 1 (errors or no results) fall to
        // default.
        switch (requestCode) {
            case 5:
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                if (pref.getBoolean("mostrar", true)) {
                    startActivity(new Intent().setClass(getContext(), Info.class));
                }
                break;
            default:
                break;

        }
    }

    /**
     * Builds a new adapter over listArtistas each time it is called and installs it with a new
     * layout manager. It also ends any refresh animation, so every search outcome ends here.
     */
    private void armaLista() {

        adapter = new AdapterArtistas(listArtistas);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped view's adapter position picks the row. Its getIndice value is the
                // loop index it was built with, which is its position in Inicio.datosDelArtista.
                // That index is stored in Inicio.indexLista and also passed as "indice".
                Inicio.indexLista = listArtistas.get(recyclerArtistas.getChildAdapterPosition(view)).getIndice();
                perfiArtista = new FPerfilArtistaUser();
                pasaArtista = new Bundle();
                pasaArtista.putString("img_perfil", listArtistas.get(recyclerArtistas.getChildAdapterPosition(view)).getImage());
                pasaArtista.putString("nombre_grupo", listArtistas.get(recyclerArtistas.getChildAdapterPosition(view)).getNombr());
                pasaArtista.putInt("indice", listArtistas.get(recyclerArtistas.getChildAdapterPosition(view)).getIndice());
                perfiArtista.setArguments(pasaArtista);
                ((Inicio) getActivity()).cambiaFragment(perfiArtista, listArtistas.get(recyclerArtistas.getChildAdapterPosition(view)).getNombr());
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this.getContext());
        recyclerArtistas.setLayoutManager(manager);
        // Row size does not change with the adapter contents, so the RecyclerView can skip
        // relayout of itself when items change.
        recyclerArtistas.setHasFixedSize(true);
        recyclerArtistas.setAdapter(adapter);
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * True when either a string or a non-zero int is present. For example, (null, 3) gives true
     * and (null, 0) gives false. It decides whether a slider page restores an earlier value.
     */
    public boolean savedParams(String stParam, int intParam) {
        return stParam != null || intParam != 0;
    }


    /**
     * Searches by nombreArtista. valor[0] is true when started from swipe-to-refresh and false
     * when started from the search button.
     */
    @SuppressLint("StaticFieldLeak")
    public class buscaArtistaNombre extends AsyncTask<Boolean, Void, Integer> {

        protected Integer doInBackground(Boolean... valor) {

            // On a button-started search, a ProgresoCarga activity is launched with requestCode 0
            // and carries the loading text.
            if (!valor[0]) {
                infoCarga = new Bundle();
                infoCarga.putString("textoCarga", getResources().getString(R.string.strBuscandoArtistas));
                estadoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
                estadoCarga.putExtras(infoCarga);
                startActivityForResult(estadoCarga, 0);
            }

            try {
                // A copy of the query's list replaces the shared one, which is never emptied here
                // while the rows on screen may still be tapped.
                Inicio.datosDelArtista = new ArrayList<>(CONSULTAS_SQL.buscArtistaPorNombre(ConexionSQL.conectar(), nombreArtista));
                // The size is the task result: 0 means no match. The catch below returns -1, which
                // no list size can equal.
                return Inicio.datosDelArtista.size();

            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException ex) {
                // The message is kept in error, and -1 tells onPostExecute to take the error path.
                error = ex.getMessage();
                return -1;
            }
        }


        protected void onPostExecute(Integer cantidad) {

            // Once the fragment is detached (the user left) there is nowhere to show the result
            if (getContext() == null) return;

            // On failure the spinner is stopped and a connection error is shown with requestCode
            // 1, which onActivityResult ignores. The list is then emptied so no stale rows remain.
            if (cantidad == -1) {

                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strErrorConexionContent));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);

                listArtistas.clear();
                armaLista();

            } else {

                // Marks name search as the last successful one and clears the other two markers,
                // so only one of the three describes the list.
                search = true;
                Inicio.yaPaso = false;
                searchFilter = false;

                // With no matches the message quotes the searched name, and the list is emptied.
                if (cantidad == 0) {
                    pasaInfo = new Bundle();
                    pasaInfo.putString(TITLE, getResources().getString(R.string.strBusquedaTerminada));
                    pasaInfo.putString(CONTEN, getResources().getString(R.string.strNoEncontroNombre) + " \"" + nombreArtista + "\"");
                    mensaje = new Intent().setClass(getContext(), Mensaje.class);
                    mensaje.putExtras(pasaInfo);
                    startActivityForResult(mensaje, 1);
                    listArtistas.clear();
                    armaLista();

                } else {
                    listArtistas.clear();

                    // Each row records its loop index i, so a tap can locate the full artist
                    // record at the same position in Inicio.datosDelArtista.
                    for (int i = 0; i < Inicio.datosDelArtista.size(); i++) {
                        listArtistas.add(new ModelListArtistas(Inicio.datosDelArtista.get(i).getImg_perfil(), Inicio.datosDelArtista.get(i).getNombre_artista(), Inicio.datosDelArtista.get(i).getDisponibilidad(),
                                Inicio.datosDelArtista.get(i).getPromedio(), i, Inicio.datosDelArtista.get(i).getApikey()));
                    }
                    pasaInfo = new Bundle();
                    pasaInfo.putString(TITLE, getResources().getString(R.string.strBusquedaTerminada));
                    // The found count is substituted into the strSeEncontraronNombre format
                    // string, and the quoted name is appended.
                    pasaInfo.putString(CONTEN, String.format(getResources().getString(R.string.strSeEncontraronNombre), cantidad) + " \"" + nombreArtista + "\"");
                    mensaje = new Intent().setClass(getContext(), Mensaje.class);
                    mensaje.putExtras(pasaInfo);
                    // requestCode 5 lets onActivityResult open Info after this message closes.
                    startActivityForResult(mensaje, 5);

                    armaLista();
                }
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    public class buscaArtistasFiltros extends AsyncTask<Boolean, Void, Integer> {

        /**
         * Each summary part starts empty and is filled only for an active filter, so the message
         * lists just the criteria used. For example, a voice "X", no format and 4 members give the
         * voice part plus the member-count part.
         */
        String stVoz = "", stFormato = "", stCantidad = "";

        protected Integer doInBackground(Boolean... valor) {

            if (!valor[0]) {
                infoCarga = new Bundle();
                infoCarga.putString("textoCarga", getResources().getString(R.string.strBuscandoArtistas));
                estadoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
                estadoCarga.putExtras(infoCarga);
                startActivityForResult(estadoCarga, 0);
            }
            try {
                // An empty tipoVoz or tipoFormato, or a cantidad of 0, is passed through as is and
                // stands for "not filtered".
                Inicio.datosDelArtista = new ArrayList<>(CONSULTAS_SQL.buscArtistaPorFiltros(ConexionSQL.conectar(), tipoVoz, tipoFormato, cantidad));
                return Inicio.datosDelArtista.size();
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException ex) {
                error = ex.getMessage();
                return -1;
            }
        }


        protected void onPostExecute(Integer cantidad) {

            // Once the fragment is detached (the user left) there is nowhere to show the result
            if (getContext() == null) return;

            // The summary is built before branching, because both the no-result and found messages
            // use it.
            if (!tipoVoz.equals("")) {
                stVoz = getResources().getString(R.string.strVoces) + " " + tipoVoz + " ";
            }
            if (!tipoFormato.equals("")) {
                stFormato = getResources().getString(R.string.strFormato) + " " + tipoFormato + " ";
            }
            // The qualified name reads the member-count field; the unqualified cantidad here is
            // the task result that shadows it.
            if (FFiltroArtistas.this.cantidad != 0) {
                stCantidad = getResources().getString(R.string.strCantidadIntegrantes) + " " + FFiltroArtistas.this.cantidad;
            }

            // On error the filter summary built above goes unused; only the connection error is
            // shown.
            if (cantidad == -1) {

                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strErrorConexionContent));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);

                listArtistas.clear();
                armaLista();

            } else {
                // Marks filter search as the last successful one, so refresh and onCreateView
                // follow the filter path.
                searchFilter = true;
                Inicio.yaPaso = false;
                search = false;

                if (cantidad == 0) {
                    // The no-match message is the fixed text followed by the summary of the
                    // criteria used.
                    stRespuesta = getResources().getString(R.string.strNoEncontroFiltro) + stVoz + stFormato + stCantidad;
                    pasaInfo = new Bundle();
                    pasaInfo.putString(TITLE, getResources().getString(R.string.strBusquedaTerminada));
                    pasaInfo.putString(CONTEN, stRespuesta);
                    mensaje = new Intent().setClass(getContext(), Mensaje.class);
                    mensaje.putExtras(pasaInfo);
                    startActivityForResult(mensaje, 1);
                    listArtistas.clear();
                    armaLista();

                } else {
                    stRespuesta = stVoz + stFormato + stCantidad;
                    listArtistas.clear();

                    for (int i = 0; i < Inicio.datosDelArtista.size(); i++) {

                        listArtistas.add(new ModelListArtistas(Inicio.datosDelArtista.get(i).getImg_perfil(), Inicio.datosDelArtista.get(i).getNombre_artista(), Inicio.datosDelArtista.get(i).getDisponibilidad(),
                                Inicio.datosDelArtista.get(i).getPromedio(), i, Inicio.datosDelArtista.get(i).getApikey()));
                    }

                    pasaInfo = new Bundle();
                    pasaInfo.putString(TITLE, getResources().getString(R.string.strBusquedaTerminada));
                    // The count is formatted into strSeEncontraronFiltro and followed by the
                    // criteria summary.
                    pasaInfo.putString(CONTEN, String.format(getResources().getString(R.string.strSeEncontraronFiltro), cantidad) + " " + stRespuesta);
                    mensaje = new Intent().setClass(getContext(), Mensaje.class);
                    mensaje.putExtras(pasaInfo);
                    startActivityForResult(mensaje, 5);

                    armaLista();
                }
            }
        }
    }


    /**
     * Searches by nombreCiudad within generoSerenata, and within subGenero when one was passed in
     * the arguments.
     */
    @SuppressLint("StaticFieldLeak")
    public class buscaArtistas extends AsyncTask<Boolean, Void, Integer> {

        protected Integer doInBackground(Boolean... valor) {

            if (!valor[0]) {
                infoCarga = new Bundle();
                infoCarga.putString("textoCarga", getResources().getString(R.string.strBuscandoArtistas));
                estadoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
                estadoCarga.putExtras(infoCarga);
                startActivityForResult(estadoCarga, 0);
            }
            try {
                // A null subGenero selects the three-argument query; otherwise the subgenre is
                // added as a fourth argument.
                if (subGenero == null) {
                    Log.d(TAG, "BUSCANDO SIN SUBGENERO: " + nombreCiudad);
                    Inicio.datosDelArtista = new ArrayList<>(CONSULTAS_SQL.buscArtistaPorCiudad(ConexionSQL.conectar(), nombreCiudad, generoSerenata));
                } else {
                    Log.d(TAG, "BUSCANDO CON SUBGENERO");
                    Inicio.datosDelArtista = new ArrayList<>(CONSULTAS_SQL.buscArtistaPorCiudad(ConexionSQL.conectar(), nombreCiudad, generoSerenata, subGenero));
                }

                return Inicio.datosDelArtista.size();
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException ex) {
                error = ex.getMessage();
                return -1;
            }
        }


        /**
         * Unlike the other two tasks, this one sets Inicio.yaPaso true on success, so a new
         * instance of this fragment rebuilds its list on creation.
         */
        protected void onPostExecute(Integer cantidad) {

            Log.d(TAG, "ENCONTRADOS: " + cantidad);
            // Once the fragment is detached (the user left) there is nowhere to show the result
            if (getContext() == null) return;

            // The failure path matches the other tasks: stop the spinner, show the connection
            // error with code 1 and empty the list.
            if (cantidad == -1) {

                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strErrorConexionContent));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);

                listArtistas.clear();
                armaLista();

            } else {

                Inicio.yaPaso = true;
                search = false;
                searchFilter = false;

                if (cantidad == 0) {
                    pasaInfo = new Bundle();
                    pasaInfo.putString(TITLE, getResources().getString(R.string.strBusquedaTerminada));
                    // The no-result message names the city searched.
                    pasaInfo.putString(CONTEN, getResources().getString(R.string.strNoEncontro) + " " + nombreCiudad);
                    mensaje = new Intent().setClass(getContext(), Mensaje.class);
                    mensaje.putExtras(pasaInfo);
                    startActivityForResult(mensaje, 1);

                    listArtistas.clear();
                    armaLista();

                } else {
                    listArtistas.clear();

                    // Row indexes again mirror positions in Inicio.datosDelArtista for the click
                    // handler.
                    for (int i = 0; i < Inicio.datosDelArtista.size(); i++) {

                        listArtistas.add(new ModelListArtistas(Inicio.datosDelArtista.get(i).getImg_perfil(), Inicio.datosDelArtista.get(i).getNombre_artista(), Inicio.datosDelArtista.get(i).getDisponibilidad(),
                                Inicio.datosDelArtista.get(i).getPromedio(), i, Inicio.datosDelArtista.get(i).getApikey()));
                    }

                    pasaInfo = new Bundle();
                    pasaInfo.putString(TITLE, getResources().getString(R.string.strBusquedaTerminada));
                    // The count is formatted into strSeEncontraron and followed by the city name;
                    // requestCode 5 follows.
                    pasaInfo.putString(CONTEN, String.format(getResources().getString(R.string.strSeEncontraron), cantidad) + " " + nombreCiudad);
                    mensaje = new Intent().setClass(getContext(), Mensaje.class);
                    mensaje.putExtras(pasaInfo);
                    startActivityForResult(mensaje, 5);

                    armaLista();
                }
            }
        }
    }


    /**
     * Supplies one slider page per ModelHeader constant, each inflated from that constant's
     * layout. Positions 0, 1 and 2 get the city, name and filter controls, and each page restores
     * the values saved in the fragment's fields.
     */
    public class AdapterSlider extends PagerAdapter {

        private Context mContext;

        AdapterSlider(Context context) {
            this.mContext = context;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup collection, int position) {

            // position is below getCount, which is the number of constants, so the index is in
            // range.
            ModelHeader modelObject = ModelHeader.values()[position];
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(modelObject.getLayoutResId(), collection, false);
            switch (position) {
                case 0:
                    SpinerCiudades = layout.findViewById(R.id.spinnerFiltroCiudad);

                    // Page 0 starts on spinner position 0 unless an earlier city selection is
                    // saved in ciudadIndex.
                    thisIndex = 0;
                    if (savedParams(null, ciudadIndex)) {
                        thisIndex = ciudadIndex;
                    }

                    SpinerCiudades.setAdapter(listaCiudades);

                    SpinerCiudades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {

                            // While Inicio.isTutor is set, city selections start no search.
                            if (!Inicio.isTutor) {
                                // Position 0 is ignored, as is reselecting the current city. So
                                // when setSelection below restores a saved ciudadIndex of 3 and
                                // the listener reports 3, no second query runs.
                                if (posicion == 0) {
                                } else if (ciudadIndex != posicion) {
                                    ciudadIndex = posicion;
                                    item = parent.getItemAtPosition(ciudadIndex);
                                    nombreCiudad = item.toString().trim();
                                    // Clearing the name ensures a later refresh cannot fall back
                                    // to the old name search.
                                    nombreArtista = null;
                                    Log.d(TAG, "=== Buscando artistas de " + generoSerenata + " en " + nombreCiudad);
                                    new buscaArtistas().execute(false);
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // The selection is applied after the listener is set, so a restored city goes
                    // through the duplicate check above.
                    SpinerCiudades.setSelection(thisIndex);

                    break;

                case 1:
                    buscaNombre = layout.findViewById(R.id.buscaArtista);
                    searchName = layout.findViewById(R.id.searchName);
                    buscaNombre.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!Inicio.isTutor) {
                                // An empty search box shows a toast and starts nothing.
                                if (searchName.getText() == null || (searchName.getText().length() < 1)) {
                                    swipeRefresh.setRefreshing(false);
                                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strNoCriterio), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast.show();
                                } else {
                                    nombreArtista = searchName.getText().toString().trim();
                                    // ciudadIndex is reset because refresh checks the city first;
                                    // leaving it set would make refresh repeat the city search
                                    // instead of this name search.
                                    ciudadIndex = 0;
                                    new buscaArtistaNombre().execute(false);
                                }
                            }
                        }
                    });

                    // Puts the last searched name back into the recreated search box.
                    if (savedParams(nombreArtista, 0)) {
                        searchName.setText(nombreArtista);
                    }
                    break;

                case 2:
                    spinnerVoces = layout.findViewById(R.id.spinnerVoces);
                    spinnerFormatos = layout.findViewById(R.id.spinnerFormato);
                    searchCantidad = layout.findViewById(R.id.searchCantidad);
                    buscaFiltro = layout.findViewById(R.id.buscaFiltro);

                    // The saved voice position is restored only when non-zero; otherwise indexVoz
                    // keeps its current value.
                    if (savedParams(null, vocesIndex)) {
                        indexVoz = vocesIndex;
                    }

                    spinnerVoces.setAdapter(listaVoces);

                    spinnerVoces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {

                            // Position 0 stands for no voice filter, stored as an empty string
                            // that the filter task skips.
                            if (posicion == 0) {
                                tipoVoz = "";
                            } else {
                                vocesIndex = posicion;
                                item = parent.getItemAtPosition(vocesIndex);
                                tipoVoz = item.toString().trim();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    if (savedParams(null, formatIndex)) {
                        indexFormato = formatIndex;
                    }

                    spinnerFormatos.setAdapter(listaFormatos);

                    spinnerFormatos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {

                            // As with voices, position 0 clears the format filter to an empty
                            // string.
                            if (posicion == 0) {
                                tipoFormato = "";
                            } else {
                                formatIndex = posicion;
                                item = parent.getItemAtPosition(formatIndex);
                                tipoFormato = item.toString().trim();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // The filter search needs at least one criterion: a voice, a format, or a
                    // non-zero member count.
                    buscaFiltro.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!Inicio.isTutor) {
                                // City and name are cleared so swipe-to-refresh falls through to
                                // the filter branch.
                                ciudadIndex = 0;
                                nombreArtista = null;

                                if (searchCantidad.getText().length() > 0) {
                                    // An empty field leaves cantidad at 0, which means any member
                                    // count.
                                    cantidad = Integer.parseInt(searchCantidad.getText().toString().trim());
                                } else {
                                    cantidad = 0;
                                }

                                // With no criterion chosen, no search runs and searchFilter is
                                // cleared, so a later refresh will not repeat a filter search.
                                if (tipoVoz.equals("") && tipoFormato.equals("") && cantidad == 0) {
                                    searchFilter = false;
                                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strEscoge), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast.show();
                                } else {

                                    Log.d(TAG, "=== Buscando " + generoSerenata + " con filtros: \n" +
                                            "voz: " + tipoVoz + " \n" +
                                            "formato: " + tipoFormato + " \n" +
                                            "Cantidad: " + cantidad);
                                    new buscaArtistasFiltros().execute(false);
                                }
                            }
                        }
                    });

                    // The saved positions are applied after both listeners are attached, so the
                    // restored selections go through them.
                    spinnerVoces.setSelection(indexVoz);
                    spinnerFormatos.setSelection(indexFormato);

                    // The member count is written back only when non-zero, leaving the field empty
                    // for "any".
                    if (savedParams(null, cantidad)) {
                        searchCantidad.setText(String.valueOf(cantidad));
                    }
                    break;
            }
            // The page's own root view is the key object returned, which isViewFromObject compares
            // by identity.
            collection.addView(layout);
            return layout;

        }

        @Override
        public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
            // Removes the page built by instantiateItem, since the key object is that page's root
            // view.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            // The page count follows the number of ModelHeader constants.
            return ModelHeader.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            ModelHeader customPagerEnum = ModelHeader.values()[position];
            // The page title comes from the constant's string resource, looked up in the context
            // the adapter was built with.
            return mContext.getString(customPagerEnum.getTitleResId());
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

}
