package com.pelvelio.tuserenataco;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Profile screen for the signed-in artist. It shows the name, profile picture and star rating,
 * hosts the info, media and comments tabs, and reloads the data from the server on swipe or when
 * opened with load set to 1.
 */
public class FPerfilArtista extends Fragment {

    private static final String TAG = "FPerfilArtista";
    // ================ Acceso a datos SQL
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    // ================ Varaibles normales
    private View vPerfilArtista;
    private LinearLayout rating;
    private TabLayout pestanias;
    private ImageView imagenPerfil;
    private SwipeRefreshLayout swipeRefresh;
    private TextView textoNombreGrupo;
    private ImageView btnEditaPerfil;
    private ProgressDialog cargaCircular;
    private Fragment fragmento;
    private Intent editaPerfil;
    private CheckBox star;
    private int load;
    private ImageView creditCardEdit;
    private Toast toast;
    private List<ModelArtista> datosArtista = new ArrayList<>();
    private List<ModelMedia> datosMedia = new ArrayList<>();
    // ================ Acceso a datos del usuario con map
    private Map<String, String> map = new HashMap<>();
    // ================ Varaibles recargue de imagen
    private List<Integer> listaPromedio = new ArrayList<>();
    // ================ Variables de datos
    private String img_perfil;
    private Multimedia Mm;
    // ================ Variables de texto
    private String nombreGrupo;
    // =================== COSNTANTES
    private final String urlPerfiles = "http://attachment.app.example/profile_images/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without a "load" key, load stays 0 and only local data is shown.
        if (getArguments() != null) {
            load = getArguments().getInt("load",0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ================ Carga el layout para el fragmento
        vPerfilArtista = inflater.inflate(R.layout.fragment_perfil_artista, container, false);
        // ================ Asignaciones de componentes
        textoNombreGrupo = vPerfilArtista.findViewById(R.id.textoNombreGrupo);
        pestanias = vPerfilArtista.findViewById(R.id.pestanias);
        btnEditaPerfil = vPerfilArtista.findViewById(R.id.btnEditaPerfil);
        imagenPerfil = vPerfilArtista.findViewById(R.id.imagenPerfil);
        creditCardEdit = vPerfilArtista.findViewById(R.id.creditCardEdit);
        rating = vPerfilArtista.findViewById(R.id.ratings);
        // ================ Para swipe refresh
        swipeRefresh = vPerfilArtista.findViewById(R.id.swipePerfilArtista);
        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde, R.color.swipeRojo);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // ================ Si hay conexion a internet
                if (Servicios.isConnected(getContext())) {
                    // ================ Ejecutamos el update
                    new actualizame().execute();
                } else {
                    // ================ Mostramos mensaje de conexion
                    swipeRefresh.setRefreshing(false);
                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });
        // ================ Inicializa los tabs del menu
        pestanias.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // ================ Compara el indice del tab
                switch (tab.getPosition()) {
                    // ================ Para la informacion
                    case 0:
                        // Each selection creates a new fragment instance that replaces the tab
                        // content. Reselecting a tab does nothing, and positions other than 0 to 2
                        // are ignored.
                        fragmento = new FInfoArtista();
                        cambiaFragmento(fragmento);
                        break;
                    // ================ Para la multimedia
                    case 1:
                        fragmento = new FMultimediArtista();
                        cambiaFragmento(fragmento);
                        break;
                    // ================ Para los comentarios
                    case 2:
                        fragmento = new FComentarios();
                        cambiaFragmento(fragmento);
                        break;
                    // ================ Default
                    default:
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // ================ Al pulsar en el boton de editar perfil
        btnEditaPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ================ Llama a la activity de edita perfil
                    Log.d(TAG, "=== llamando a editaPerfil");
                    // ================ Verifica si se debe llamar al tutorial
                    if (Inicio.isTutor) {
                        // The tutorial index is reset to 0 before the tutorial is shown, and the
                        // edit screen still opens afterwards.
                        Inicio.indiceTuto = 0;
                        ((Inicio) getActivity()).llamaTutorial(0);
                    }
                    editaPerfil = new Intent().setClass(getContext(), EditaPerfil.class);
                    // Request code 4 is what onActivityResult checks to rebuild the screen.
                    startActivityForResult(editaPerfil, 4);
                } catch (Exception e) {
                    // ================ llama al dialogo
                    alertaDialogo(e.toString());
                }
            }
        });
        // ================ Al pulsar el credit card
        creditCardEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ================ Verifica si se debe llamar al tutorial
                    if (Inicio.isTutor) {
                        Inicio.indiceTuto = 0;
                        ((Inicio) getActivity()).llamaTutorial(0);
                    }
                    // ================ Ejecuta el alert dialog
                    queHacer();
                } catch (Exception e) {
                    alertaDialogo(e.toString());
                }
            }
        });
        // ================ Verifica si debe cargarse informacion del servidor
        if (load == 1) {
            // The spinner is shown before the task starts. load is reset so that a later view
            // creation on this same instance does not reload again. Without a connection, the view
            // falls back to the locally stored data.
            swipeRefresh.setRefreshing(true);
            load = 0;
            if (Servicios.isConnected(getContext())) {
                new FPerfilArtista.actualizame().execute();
            } else {
                swipeRefresh.setRefreshing(false);
                toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                // Carga los datos por primera vez
                armaVista();
            }
        } else {
            // Carga los datos por primera vez
            armaVista();
        }
        // ================ devuelve el fragmento
        return vPerfilArtista;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ================ Para actualiza la vista
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4, from the edit-profile button, rebuilds the screen. Returning from
        // the code 5 screen opened in queHacer leaves it unchanged.
        if (requestCode == 4) {
            ((Inicio) getActivity()).reeCallFragment();
        }
    }

    /**
     * Switches the activity to the dialog theme while the dialog is built and shown, then sets
     * AppTheme back. The positive button, labelled with strCancel, opens DatosPayU. The negative
     * one, labelled with strAcept, marks isFinish and opens tutorial step 23.
     */
    public void queHacer() {
        // ================ theme
        getActivity().setTheme(R.style.ventanaEmergente);
        // ================ Mensaje de alerta - diagolo
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // ================ Al pulsar el boton positivo
        builder
                .setPositiveButton(R.string.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editaPerfil = new Intent().setClass(getContext(), DatosPayU.class);
                        startActivityForResult(editaPerfil, 5);
                    }
                })
                // ================ Al pulsar el boton negativo
                .setNegativeButton(R.string.strAcept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!Inicio.isFinish) {
                            Inicio.isFinish = true;
                        }
                        ((Inicio) getActivity()).llamaTutorial(23);
                    }
                })
                // ================ Mensaje del dialogo
                .setMessage(Html.fromHtml(getString(R.string.strVerInstructor)))
                // ================ Titulo del dialogo
                .setTitle(Html.fromHtml(getString(R.string.strQueQuieres)));
        // ================ Imagen a usar
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // ================ Creamos la ventana de alerta
        AlertDialog alert = builder.create();
        alert.show();
        // ================ theme
        getActivity().setTheme(R.style.AppTheme);
    }

    public void armaVista() {
        try {
            // ================ Busca la información de la persona que está con la sesión iniciada
            datosArtista = CONSULTAS_SQL.datosArtistaLocal(((Inicio) getActivity()).mHelper);
            // ================ Instancia el objeto multimedia almacenado localmente
            Mm = new Multimedia(getContext());
            // ================ Obtiene el nombre del grupo y el nombre de la foto de perfil
            img_perfil = Mm.getImg_perfil();
            // Only the first row's name is used, and the list is cleared right after. An empty
            // local result throws here and ends in the error dialog from the catch below.
            nombreGrupo = datosArtista.get(0).getNombre_artista();
            // ================ Remueve los datos que no son necesarios de la lista
            datosArtista.clear();
            // ================ Asigna la imagen de perfil
            Glide.with(getContext()).load(urlPerfiles + Mm.getImg_perfil()).centerCrop().placeholder(R.drawable.imagen_perfil).diskCacheStrategy(DiskCacheStrategy.ALL).into(imagenPerfil);
            // ================ Asigna el nombre del grupo
            textoNombreGrupo.setText(nombreGrupo);
            // ================ Establece a la vista el promedio del artista
            // Stars are looked up by tag, so the checkboxes in the ratings layout must carry the
            // tags "1" to "5". With promedio 3, stars 1 to 3 are checked here and 4 to 5 are
            // unchecked by the next loop. Both loops disable the boxes so the rating can only be
            // displayed, never changed.
            for (int i = 1; i <= Inicio.promedio; i++) {
                star = rating.findViewWithTag(String.valueOf(i));
                star.setEnabled(false);
                star.setChecked(true);
            }
            // ================ Desmarca las estrellas restantes
            for (int i = Inicio.promedio + 1; i <= 5; i++) {
                star = rating.findViewWithTag(String.valueOf(i));
                star.setEnabled(false);
                star.setChecked(false);
            }
        } catch (Exception e) {
            Log.d(TAG, "armaVista error: " + e.getMessage());
            alertaDialogo(e.toString());
        }
    }

    public void cambiaFragmento(Fragment fragmento) {
        // This uses the activity's fragment manager, so the tab content belongs to the activity,
        // not to this fragment. commit() applies the change later, not immediately.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentoTab, fragmento).commit();
    }

    public void alertaDialogo(final String error) {
        // ================ Mensaje de alerta - diagolo
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // ================ Al pulsar reiniciar
        builder
                .setPositiveButton(R.string.strReiniciar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Restarts the app from its launcher intent with CLEAR_TOP, then finishes
                        // the current activity.
                        Intent i = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        getActivity().finish();

                    }
                })
                // ================ Al pulsar enviar reporte
                .setNegativeButton(R.string.strSendReport, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog opened here is closed by enviaReporte when sending
                        // ends.
                        progresoEnvio(error);
                    }
                })
                // ================ Mensaje del dialogo
                .setMessage(Html.fromHtml(getString(R.string.strOcurrioErrorCont)))
                // ================ Titulo del dialogo
                .setTitle(Html.fromHtml(getString(R.string.strOcurrioError)));
        // ================ Imagen a usar
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // ================ Creamos la ventana de alerta
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void progresoEnvio(String error) {
        // ================ Ventana de progreso
        cargaCircular = new ProgressDialog(getContext());
        cargaCircular.setIcon(android.R.drawable.ic_menu_send);
        cargaCircular.setTitle(Html.fromHtml(getString(R.string.strSendingReport)));
        cargaCircular.setMessage(Html.fromHtml(getString(R.string.strPleaseWait)));
        cargaCircular.show();
        // ================ Envia el reporte de error por email
        new enviaReporte().execute(error);
    }

    /**
     * Refreshes the artist from the server. doInBackground returns -1 on any database or driver
     * failure, otherwise the number of artist rows. Each query opens its own connection.
     */
    public class actualizame extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            // Glide's disk cache is cleared before fetching so that a new profile picture stored
            // under the same file name is downloaded again. Glide only allows this call off the
            // main thread, which is why it sits in doInBackground.
            Glide.get(getContext()).clearDiskCache();
            try {
                // ================ Limpa el objeto datos
                datosArtista.clear();
                // ================ Obtiene los datos del artista
                datosArtista = CONSULTAS_SQL.consultArtista(ConexionSQL.conectar(), Inicio.identificador);
                Inicio.datosDelArtista.clear();
                Inicio.datosDelArtista = CONSULTAS_SQL.buscArtistaPorId(ConexionSQL.conectar(),Inicio.identificador);
                // ================ Limpa la lista de multimedia
                datosMedia.clear();
                // ================ Obtiene los datos de la multimedia
                datosMedia = CONSULTAS_SQL.consultaImagenes(ConexionSQL.conectar(), Inicio.identificador);
                // ================ Retorna la cantidad de registros del artista
                return datosArtista.size();
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // ================ Si el usuario ya cerró el perfil no hay dónde mostrar ni guardar
            if (getContext() == null) return;
            // ================ Si no se completó la consulta
            if (integer == -1) {
                // ================ Muestra mensaje
                toast = Toast.makeText(getContext(), getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                // ================ Asigna valor a la variable nomreArtista
                Inicio.nombre_artista = datosArtista.get(0).getNombre_artista();
                Inicio.telefono = datosArtista.get(0).getTelefono();
                Inicio.ciudad = datosArtista.get(0).getCiudad();
                Inicio.genero = datosArtista.get(0).getGenero();
                Inicio.subgenero = datosArtista.get(0).getSub_genero();
                Inicio.website = datosArtista.get(0).getWebsite();
                // Without a description the default text stands in, as when Inicio starts.
                Inicio.descripcion = datosArtista.get(0).getDescripcion() != null
                        ? datosArtista.get(0).getDescripcion() : getString(R.string.strNoDescripcion);
                Inicio.disponibilidad = datosArtista.get(0).getDisponibilidad();
                // armaVista reads Inicio.promedio for the stars, so it has to be assigned before
                // the view is rebuilt.
                Inicio.promedio = datosArtista.get(0).getPromedio();
                Inicio.voces = datosArtista.get(0).getVoces();
                Inicio.formato = datosArtista.get(0).getFormato();
                Inicio.integrantes = datosArtista.get(0).getIntegrantes();
                // The profile image and gallery entries come only from the first media row.
                Inicio.imgPerfil = datosMedia.get(0).getImg_perfil();
                // ================ Guarda la información del artista en la base de datos Local
                map.put("identificador", "" + Inicio.identificador);
                map.put("nombre_artista", Inicio.nombre_artista);
                map.put("numero_documento", datosArtista.get(0).getNumero_documento());
                map.put("telefono", Inicio.telefono);
                map.put("ciudad", Inicio.ciudad);
                map.put("genero", Inicio.genero);
                map.put("subgenero", Inicio.subgenero);
                map.put("website", Inicio.website);
                map.put("descripcion", Inicio.descripcion);
                map.put("disponibilidad", Inicio.disponibilidad);
                map.put("voces", Inicio.voces);
                map.put("formato", Inicio.formato);
                map.put("integrantes", "" + Inicio.integrantes);
                map.put("promedio", "" + Inicio.promedio);
                map.put("img_perfil", Inicio.imgPerfil);
                map.put("img_galery1", datosMedia.get(0).getTumb_galery1());
                map.put("img_galery2", datosMedia.get(0).getTumb_galery2());
                map.put("img_galery3", datosMedia.get(0).getTumb_galery3());
                map.put("video_youtube1", datosMedia.get(0).getVideo_youtube1());
                map.put("video_youtube2", datosMedia.get(0).getVideo_youtube2());
                map.put("estado",""+Inicio.estado);
                map.put("nivel",""+Inicio.nivel);
                map.put("nombre", Inicio.nombre);
                map.put("correo", Inicio.correo);
                map.put("latLng",datosArtista.get(0).getLatLng());
                map.put("disponible",""+datosArtista.get(0).getDisponible());
                map.put("aprobado",""+datosArtista.get(0).getAprobado());
                // ================ Guarda la información del artista en la base de datos Local
                CONSULTAS_SQL.guardaInfo(getContext(), map);
                // ================ carga la vista de nuevo
                armaVista();
            }
            // ================ Quita el icono de progreso
            if (swipeRefresh.isRefreshing()) {
                // The spinner is stopped on both outcomes, success or -1.
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Notifies the console, then emails the error text together with the identifier, name, email
     * and a timestamp. The timestamp is a 24-hour time followed by day/month/year.
     */
    public class enviaReporte extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            Log.d(TAG, "enviando reporte: " + strings[0]);
            Date fecha = new Date();
            try {
                // ================ Notifica a la consola
                CONSULTAS_SQL.notificaConsola(ConexionSQL.conectar());
                // ================ Para enviar el correo
                return Servicios.enviaCorreo(TAG, strings[0], Inicio.identificador, Inicio.nombre, Inicio.correo, new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(fecha));
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The dialog is dismissed whether or not it was showing. The app then restarts
            // whatever the send result was, including -1.
            if (cargaCircular.isShowing()) {
                cargaCircular.hide();
            }
            cargaCircular.dismiss();
            Intent i = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            getActivity().finish();
        }
    }
}
