/*
 * Edits the signed-in artist's profile. Text fields and spinners are prefilled from the values
 * held in Inicio, and any field left empty or at spinner position 0 falls back to that stored
 * value when saving. guardaInfo validates the subgenre choice and starts actualizaInfo, which
 * writes the map through ConsultasSQL. If a new picture was picked by camera (request 5) or
 * gallery (request 6), it also uploads the picture and a 150-pixel-high thumbnail. When an image
 * is pending, the final message waits for the upload delegate instead of onPostExecute. Unexpected
 * UI exceptions open alertaDialogo, which offers to restart the app or send a report.
 */
package com.pelvelio.tuserenataco;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

public class EditaPerfil extends AppCompatActivity {

    // The upload service holds its delegate only weakly: this keeps it until the answer comes.
    private UploadStatusDelegate delegado;

    /**
     * Log tag, also passed as the report source in enviaReporte.
     */
    private final static String TAG = "EditaPerfil";
    /**
     * rutaImagenPerfil shows the current or newly chosen image name; margenEditaPerfil is resized
     * in onCreate to one hundredth of the screen height.
     */
    private TextView rutaImagenPerfil, margenEditaPerfil;
    private EditText nombre, inputDisponibilidad, inputWebSite, inptTelefono, inputDescripcion, cantidadMusicos, nuevoGenero;
    private DisplayMetrics metrics;
    private LinearLayout.LayoutParams params;
    private Spinner spinerCiudades, spinnerGeneros, spinnerSubGeneros, spinnerVoz, spinnerTam;
    private ArrayAdapter<String> adapterCiudades, adapterGeneros, adapterTam, adapterVoz, adapterSubGeneros;
    /**
     * Spinner positions written by the selection listeners; position 0 means "keep the stored
     * Inicio value" when the map is built.
     */
    private int ciudadIndex, generoIndex, vozIndex, formatoIndex, subGeneroIndex;
    /**
     * Trimmed spinner texts matching the indexes above; generoSelect and subGeneroSelect also
     * drive visibility and validation.
     */
    private String ciudadSelect, generoSelect,subGeneroSelect, vozSelect, formatoSelect;
    private Toast toast;
    private Intent captureImage, openImage, mensaje, estadoCarga;
    /**
     * Extras for the Mensaje and ProgresoCarga screens; rebuilt before every launch.
     */
    private Bundle pasaError, pasaInfo, infoCarga;
    private EditaPerfil contexto;
    private File rootFolder, fileImg;
    /**
     * Absolute path of the chosen or captured photo, and its file name with spaces replaced by
     * underscores; both feed the upload and the stored image name.
     */
    private String rutaFoto, nombreFoto;
    private Long namedate;
    /**
     * Target thumbnail height in pixels; the width is derived from the aspect ratio.
     */
    private final int alto = 150;
    /**
     * Quality hint passed to Bitmap.compress; the thumbnail is written as PNG, which is lossless
     * and ignores this value.
     */
    private final int calidad = 32;
    private Bitmap bitmap;
    private Bitmap imagencompress;
    /**
     * Path of the private thumbnail written by guaradTumb; uploaded as the "tumb" part and deleted
     * afterwards.
     */
    private String rutaTumb;
    public final HelperDB mHelper = new HelperDB(this);
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    /**
     * Reused by every save: each key is overwritten by actualizaInfo, so no value from an earlier
     * attempt survives.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Extra keys read by the Mensaje activity for its title and body.
     */
    private final String TITLE = "titulom", CONTEN = "contenidom";
    /**
     * Message of the last SQL failure; appended to the unexpected-error text.
     */
    private String error;
    /**
     * valorRetornado is the raw update result; resultado copies it for the upload delegate when an
     * image is also being sent.
     */
    private int resultado, valorRetornado;
    private Uri ruta;
    /**
     * cambiaImagen is set only after a thumbnail was produced and decides whether a save uploads
     * an image; morePermition is false once the permission request limit is used up.
     */
    private boolean cambiaImagen, morePermition;
    private ProgressDialog cargaCircular;
    private TextInputLayout selImagenPerfil;
    private Multimedia multimedia;
    /**
     * Counts permission prompts since the last tap on the image selector; reset to 0 on each tap
     * and capped at 3.
     */
    private int controlPerm;
    private String url = "http://attachment.uploads.example/services/carga_imagen_perfil.php";
    private ViewGroup contenSubGenero, contenEditTamaCant, contentNew;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Subgenres loaded for "Solistas", with the add-new entry appended last.
     */
    private ArrayList<String>listaSubGeneros = new ArrayList<>();
    /**
     * Shared params for the new-subgenre box; its height toggles between 0 and WRAP_CONTENT.
     */
    private ViewGroup.LayoutParams paramsSubNew;
    private LinearLayout.LayoutParams paramChild;
    /**
     * Saves the edited profile off the main thread and returns the update result, or -1 on a
     * connection or driver failure.
     */
    public class actualizaInfo extends AsyncTask<String, Void, Integer> {

        /**
         * Opens the ProgresoCarga screen from the worker thread, which is why the thread lint
         * check is suppressed.
         */
        @Override @SuppressLint("WrongThread")
        protected Integer doInBackground(String... strings) {
            //avisar el inicio de la actualizacion
            infoCarga= new Bundle();
            infoCarga.putString("textoCarga", getResources().getString(R.string.strActualizandoInfo));
            estadoCarga = new Intent().setClass(EditaPerfil.this, ProgresoCarga.class);
            estadoCarga.putExtras(infoCarga);
            startActivity(estadoCarga);
            //usuario
            if (nombre.getText()!=null&&nombre.getText().length()>=1) {
                map.put("nombre_grupo", nombre.getText().toString().trim());
            }else{
                map.put("nombre_grupo", Inicio.nombre_artista);
            }
            //disponibilidad
            if (inputDisponibilidad.getText()!=null&&inputDisponibilidad.getText().length()>=1) {
                map.put("dispo", inputDisponibilidad.getText().toString().trim());
            }else{
                map.put("dispo", Inicio.disponibilidad);
            }
            //webSite
            if (inputWebSite.getText()!=null&&inputWebSite.getText().length()>=1) {
                map.put("webssite", inputWebSite.getText().toString().trim());
            }else{
                map.put("webssite", Inicio.website);
            }
            //telefono
            if (inptTelefono.getText()!=null&&inptTelefono.getText().length()>=1) {
                map.put("telefono", inptTelefono.getText().toString().trim());
                Log.d(TAG, "TELEFONO editado: "+inptTelefono.getText().toString().trim());
            }else{
                map.put("telefono", Inicio.telefono);
                Log.d(TAG, "TELEFONO vacio: "+Inicio.telefono);
            }
            //descripcion
            if (inputDescripcion.getText()!=null&&inputDescripcion.getText().length()>=1) {
                map.put("descripcion", inputDescripcion.getText().toString().trim());
            }else{
                map.put("descripcion", Inicio.descripcion);
            }
            //ciudades
            if (ciudadIndex==0) {
                map.put("ciudad", Inicio.ciudad);
            }else{
                map.put("ciudad", ciudadSelect);
            }
            //generos
            if (generoIndex==0) {
                map.put("genero",Inicio.genero);
            }else{
                map.put("genero", generoSelect);
            }
            //subgeneros
            if (generoSelect.equalsIgnoreCase("Solistas")){
                if (subGeneroSelect.equalsIgnoreCase(getString(R.string.strAddSubGenero))){
                    map.put("subgenero", nuevoGenero.getText().toString().trim());
                }else{
                    if (subGeneroIndex==0){
                        map.put("subgenero", null);
                    }else{
                        map.put("subgenero", subGeneroSelect);
                    }
                }
            }else{
                map.put("subgenero",null);
            }
            //tipo de voz
            if (vozIndex==0) {
                map.put("voz",Inicio.voces);
            }else{
                map.put("voz", vozSelect);
            }
            //tamaño de banda
            if (generoSelect.equalsIgnoreCase("Solistas")){
                map.put("formato", "pequeño");
            }else{
                if (formatoIndex==0){
                    map.put("formato",Inicio.formato);
                }else{
                    map.put("formato", formatoSelect);
                }
            }
            //cantidad de musicos
            if (generoSelect.equalsIgnoreCase("Solistas")){
                map.put("integrantes", "1");
            }else{
                // Integrantes is sent as text; the stored int is turned into a string when the
                // field is empty.
                if (cantidadMusicos.getText()!=null&&cantidadMusicos.getText().length()>=1) {
                    map.put("integrantes", cantidadMusicos.getText().toString().trim());
                }else{
                    map.put("integrantes", Inicio.integrantes+"");
                }
            }
            try {
                //actualizamos lo datos
                valorRetornado = CONSULTAS_SQL.actualizaInfoArtista(ConexionSQL.conectar(), mHelper, map);
                //decidimos si hay que cambiar la imagen
                if (cambiaImagen){cargaImagen(rutaFoto);}
                return valorRetornado;
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                error = e.getMessage();
                Log.d(TAG, "Error al actualizar la informacion del artista "+ error);
                // -1 marks a connection failure for onPostExecute.
                return -1;
            }

        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // With an image pending, only the result is stored, and the upload's onCompleted shows
            // the message. Otherwise -1 shows the connection error (request 1), 1 shows success
            // (request 7, which closes this screen in onActivityResult), and any other value shows
            // the unexpected error with the last SQL message (request 2).
            if (cambiaImagen){
                EditaPerfil.this.resultado=resultado;
            }else {
                if (resultado == -1) {
                        pasaError = new Bundle();
                        pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                        pasaError.putString(CONTEN, getResources().getString(R.string.strErrorConexionContent));
                        mensaje = new Intent().setClass(EditaPerfil.this, Mensaje.class);
                        mensaje.putExtras(pasaError);
                        startActivityForResult(mensaje, 1);
                } else {
                    if (resultado == 1) {
                            pasaInfo = new Bundle();
                            pasaInfo.putString(TITLE,getResources().getString(R.string.strActualizoBien));
                            pasaInfo.putString(CONTEN, getResources().getString(R.string.strActualizoBienContent));
                            mensaje = new Intent().setClass(EditaPerfil.this, Mensaje.class);
                            mensaje.putExtras(pasaInfo);
                            startActivityForResult(mensaje, 7);
                    }else{
                            pasaError = new Bundle();
                            pasaError.putString(TITLE, getResources().getString(R.string.strErrorInesperado));
                            pasaError.putString(CONTEN, getResources().getString(R.string.strErrorInesperadoContent)+error);
                            mensaje = new Intent().setClass(EditaPerfil.this, Mensaje.class);
                            mensaje.putExtras(pasaError);
                            startActivityForResult(mensaje, 2);
                    }
                }
            }
        }
    }
    /**
     * Loads the subgenre list for the genre given as the first argument, returning its size or -1
     * on failure.
     */
    public class buscaSubGeneros extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // The list is copied so the add-new entry appended later does not change the list
                // returned by the query.
                listaSubGeneros=new ArrayList<>(CONSULTAS_SQL.buscaSubGenero(ConexionSQL.conectar(), strings[0], true));
                return listaSubGeneros.size();
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.getMessage();
                return -1;
            }

        }

        /**
         * On success the add-new option is appended as the last item and, for a stored "Solistas"
         * profile, the spinner moves to the stored subgenre by case-insensitive match. The refresh
         * spinner is stopped in every case.
         */
        @Override
        protected void onPostExecute(Integer integer) {

            if (integer==-1){
                toast= Toast.makeText(EditaPerfil.this, getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }else{
                listaSubGeneros.add(getResources().getString(R.string.strAddSubGenero));
                adapterSubGeneros = new ArrayAdapter<String>(EditaPerfil.this, R.layout.spinner_item, listaSubGeneros);
                spinnerSubGeneros.setAdapter(adapterSubGeneros);
                if (Inicio.genero.equalsIgnoreCase("Solistas")) {
                    for (int i = 0; i < listaSubGeneros.size(); i++) {
                        if (Inicio.subgenero.equalsIgnoreCase(listaSubGeneros.get(i))) {
                            spinnerSubGeneros.setSelection(i);
                            break;
                        }
                    }
                }
            }
            if (swipeRefresh.isRefreshing()){swipeRefresh.setRefreshing(false);}
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView for the window feature to apply.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_edita_perfil);
        rutaImagenPerfil= findViewById(R.id.rutaImagenPerfil);
        margenEditaPerfil= findViewById(R.id.margenEditaPerfil);
        nombre= findViewById(R.id.nombreEDP);
        inputDisponibilidad= findViewById(R.id.dispoEDP);
        inputWebSite= findViewById(R.id.webEDP);
        inptTelefono= findViewById(R.id.telefonoEDP);
        inputDescripcion= findViewById(R.id.descripcionEDP);
        cantidadMusicos= findViewById(R.id.editaCantidadMusicos);
        nuevoGenero= findViewById(R.id.nuevoGenero);
        spinerCiudades= findViewById(R.id.editaCiudad);
        spinnerGeneros= findViewById(R.id.editaGenero);
        spinnerSubGeneros=findViewById(R.id.editaSubGenero);
        spinnerVoz= findViewById(R.id.editaTipoVoz);
        spinnerTam= findViewById(R.id.editaTamGrupo);
        selImagenPerfil=findViewById(R.id.selImagenPerfil);
        contenSubGenero=findViewById(R.id.contentEditSubGenero);
        contenEditTamaCant=findViewById(R.id.contenEditTamaCant);
        contentNew=findViewById(R.id.contentNew);
        swipeRefresh = findViewById(R.id.swipeEditSubGeneros);
        multimedia= new Multimedia(EditaPerfil.this);

        try {
            //asignamos las metricas de la pantalla
            metrics=new DisplayMetrics();
            // Screen size is needed here and by the genre listener, which sizes its containers to
            // the full width.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            //plicamos las metricas al header
            params= new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels/100);
            margenEditaPerfil.setLayoutParams(params);
        }catch (Exception e) {
            alertaDialogo(e.toString());
        }
        try {
            contentNew.setVisibility(View.INVISIBLE);
            float scale = getResources().getDisplayMetrics().density;
            // Converts 50 dp to pixels with rounding; at density 2.0 this is 100 px, so the
            // new-subgenre box is 350 px wide (three and a half times).
            int dpAsPixels = (int) (50*scale + 0.5f);
            paramsSubNew=new LinearLayout.LayoutParams(dpAsPixels*3+dpAsPixels/2, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Starts collapsed; the subgenre listener expands it when the add-new entry is picked.
            paramsSubNew.height=0;
            contentNew.setLayoutParams(paramsSubNew);
        }catch (Exception e) {
            alertaDialogo(e.toString());
        }

        cambiaImagen=false;
        contexto=this;

        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde, R.color.swipeRojo);
        // Pull-to-refresh reloads the subgenres only when connected; otherwise the indicator is
        // stopped at once and a toast is shown.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Servicios.isConnected(EditaPerfil.this)) {
                    new buscaSubGeneros().execute("Solistas");
                }else{
                    swipeRefresh.setRefreshing(false);
                    toast= Toast.makeText(EditaPerfil.this, getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });
        // The first load starts with the indicator showing; buscaSubGeneros turns it off when
        // done.
        swipeRefresh.setRefreshing(true);
        new buscaSubGeneros().execute("Solistas");

        //asignamos los hints
        rutaImagenPerfil.setText(Inicio.imgPerfil);
        nombre.setHint(Inicio.nombre_artista);
        inputDisponibilidad.setHint(Inicio.disponibilidad);
        inputWebSite.setHint(Inicio.website);
        inptTelefono.setHint(Inicio.telefono);
        // Long descriptions are cut to 20 characters plus "..." for the hint.
        if (Inicio.descripcion.length()>20){
            inputDescripcion.setHint(Inicio.descripcion.substring(0,20)+"...");
        }else{
            inputDescripcion.setHint(Inicio.descripcion);
        }
        // Hints show the stored values, so an empty field visibly means "unchanged".
        cantidadMusicos.setHint(Inicio.integrantes+"");

        try {
            //llenando los spinners
            adapterCiudades= new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.ciudades_array));
            adapterGeneros = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.generos_array));
            adapterVoz=new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.voces_array));
            adapterTam=new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.formato_array));

            spinerCiudades.setAdapter(adapterCiudades);
            spinnerGeneros.setAdapter(adapterGeneros);
            spinnerVoz.setAdapter(adapterVoz);
            spinnerTam.setAdapter(adapterTam);

            // Each listener records position and trimmed text for actualizaInfo; nothing is saved
            // until guardaInfo runs.
            spinerCiudades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ciudadIndex=position;
                    ciudadSelect=parent.getItemAtPosition(position).toString().trim();
                    Log.d(TAG, "ciudad: "+ciudadIndex+" = "+ciudadSelect);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinnerGeneros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    generoIndex=position;
                    generoSelect=parent.getItemAtPosition(position).toString().trim();
                    // "Solistas" shows the subgenre block and collapses the size and member-count
                    // block; any other genre does the reverse. Views are both made invisible and
                    // given height 0 so the hidden block takes no space.
                    if (parent.getItemAtPosition(position).toString().equalsIgnoreCase("Solistas")){
                        contenSubGenero.setVisibility(View.VISIBLE);
                        paramChild=new LinearLayout.LayoutParams(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                        contenSubGenero.setLayoutParams(paramChild);

                        contenEditTamaCant.setVisibility(View.INVISIBLE);
                        paramChild=new LinearLayout.LayoutParams(metrics.widthPixels, 0);
                        contenEditTamaCant.setLayoutParams(paramChild);
                    }else{
                        contenSubGenero.setVisibility(View.INVISIBLE);
                        paramChild=new LinearLayout.LayoutParams(metrics.widthPixels, 0);
                        contenSubGenero.setLayoutParams(paramChild);

                        contenEditTamaCant.setVisibility(View.VISIBLE);
                        paramChild=new LinearLayout.LayoutParams(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                        contenEditTamaCant.setLayoutParams(paramChild);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinnerVoz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    vozIndex=position;
                    vozSelect=parent.getItemAtPosition(position).toString().trim();
                    Log.d(TAG, "tyipo voz: "+vozIndex+" = "+vozSelect);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinnerTam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    formatoIndex=position;
                    formatoSelect=parent.getItemAtPosition(position).toString().trim();
                    Log.d(TAG, "tamaño grupo: "+formatoIndex+" = "+formatoSelect);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinnerSubGeneros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    subGeneroIndex=position;
                    subGeneroSelect=parent.getItemAtPosition(position).toString().trim();
                    Log.d(TAG, "sub genero: "+subGeneroIndex+" = "+subGeneroSelect);
                    try {
                        // Only the add-new entry reveals the text box for a new subgenre name; any
                        // other choice collapses it to height 0.
                        if (subGeneroSelect.equalsIgnoreCase(getString(R.string.strAddSubGenero))){
                            contentNew.setVisibility(View.VISIBLE);
                            paramsSubNew.height= ViewGroup.LayoutParams.WRAP_CONTENT;
                            contentNew.setLayoutParams(paramsSubNew);
                            
                        }else {
                            contentNew.setVisibility(View.INVISIBLE);
                            paramsSubNew.height=0;
                            contentNew.setLayoutParams(paramsSubNew);
                        }
                    }catch (Exception e){
                        alertaDialogo(e.toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            //seleccionando las opciones existentes
            for (int opCiudad=0; opCiudad< getResources().getStringArray(R.array.ciudades_array).length; opCiudad++){
                if (Inicio.ciudad.equalsIgnoreCase(getResources().getStringArray(R.array.ciudades_array)[opCiudad])){
                    spinerCiudades.setSelection(opCiudad);
                    break;
                }
            }
            for (int opGeneros=0;opGeneros< getResources().getStringArray(R.array.generos_array).length;opGeneros++){
                if (Inicio.genero.equalsIgnoreCase(getResources().getStringArray(R.array.generos_array)[opGeneros])){
                    spinnerGeneros.setSelection(opGeneros);
                    break;
                }
            }
            for (int opVoz=0;opVoz< getResources().getStringArray(R.array.voces_array).length;opVoz++){
                if (Inicio.voces.equalsIgnoreCase(getResources().getStringArray(R.array.voces_array)[opVoz])){
                    spinnerVoz.setSelection(opVoz);
                    break;
                }
            }
            for (int opTam=0;opTam< getResources().getStringArray(R.array.formato_array).length;opTam++){
                if (Inicio.formato.equalsIgnoreCase(getResources().getStringArray(R.array.formato_array)[opTam])){
                    spinnerTam.setSelection(opTam);
                    break;
                }
            }
        }catch (Exception e) {
            alertaDialogo(e.toString());
        }
        selImagenPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap grants a fresh budget of permission prompts.
                controlPerm=0;
                seleccionaImagen();
            }
        });
    }

    /**
     * Request 5 is the camera, 6 the gallery, and 7 the success message, whose return closes this
     * screen; 1 and 2 (error messages) need no handling.
     */
    @Override //Desarrollo de todos los resultados para los intent
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "Termino activity: "+requestCode);
        if (requestCode==5){//resultado de la tomar la foto desde la camara
            if (resultCode == Activity.RESULT_OK) {
                // The captured file is scanned into the media store before it is decoded; the
                // image is marked as changed only inside the callback, so a save made before the
                // scan ends sends no image.
                MediaScannerConnection.scanFile(EditaPerfil.this, new String[] { rutaFoto },
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, final Uri uri) {
                                Log.d(TAG, "rutaFoto on result:"+rutaFoto);
                                String split[]=rutaFoto.split("/");
                                nombreFoto = split[split.length-1];
                                nombreFoto = nombreFoto.replace(" ", "_");
                                //creamos la imagen
                                bitmap = BitmapFactory.decodeFile(rutaFoto);
                                BigDecimal bigAncho= new BigDecimal(bitmap.getWidth());
                                BigDecimal bigAlto= new BigDecimal(bitmap.getHeight());
                                Log.d(TAG, "\n\nbigAncho: "+bigAncho+"\nbigAncho: "+bigAncho);
                                // Thumbnail width is the aspect ratio to two decimals times 150: a
                                // 4000x3000 photo gives 1.33, then 199.50, which intValue
                                // truncates to 199, so the thumbnail is 199x150.
                                BigDecimal valorAncho=bigAncho.divide(bigAlto,2, RoundingMode.HALF_DOWN);
                                valorAncho = valorAncho.multiply(BigDecimal.valueOf(alto));
                                imagencompress = Bitmap.createScaledBitmap(bitmap, valorAncho.intValue(), alto, true);
                                rutaTumb = guaradTumb(imagencompress, nombreFoto);
                                Log.d(TAG, "Ruta del tumb: " + rutaTumb);
                                // The scan callback can arrive off the main thread, so the label
                                // is set through runOnUiThread; it shows the name the server will
                                // store.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rutaImagenPerfil.setText("PROFILE_"+Inicio.identificador+"_"+nombreFoto);
                                    }
                                });

                                cambiaImagen = true;
                            }
                        });
            }else{
                Log.d(TAG, "No selecciono nada ");
                cambiaImagen=false;
            }
        }else{
            if (requestCode==6) {//resultado de seleccionar la imagen desde galeria
                if (resultCode == Activity.RESULT_OK) {
                    ruta = data.getData();//recuperamos la ruta de la imagen
                    Log.d(TAG, "contentUri: "+ruta);
                    // Resolves the picked content Uri to a file path, because the uploader takes
                    // paths, while the bitmap itself is read through the content resolver.
                    rutaFoto = getPath(ruta);
                    String split[]=rutaFoto.split("/");
                    nombreFoto = split[split.length-1];
                    nombreFoto = nombreFoto.replace(" ", "_");
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), ruta);
                    } catch (IOException e) {
                        e.printStackTrace();
                        cambiaImagen=false;//sin la imagen no hay nada que subir
                        return;
                    }
                    BigDecimal bigAncho= new BigDecimal(bitmap.getWidth());
                    BigDecimal bigAlto= new BigDecimal(bitmap.getHeight());
                    // Same ratio-times-150 width as for camera photos.
                    BigDecimal valorAncho=bigAncho.divide(bigAlto,2, RoundingMode.HALF_DOWN);
                    valorAncho = valorAncho.multiply(BigDecimal.valueOf(alto));
                    imagencompress = Bitmap.createScaledBitmap(bitmap, valorAncho.intValue(), alto, true);
                    rutaTumb = guaradTumb(imagencompress, nombreFoto);//creamos el tumb y lo guardamos en la memori local
                    // Unlike the camera branch, the label shows the bare file name without the
                    // PROFILE_ prefix.
                    rutaImagenPerfil.setText(nombreFoto);
                    cambiaImagen=true;
                }else{
                    Log.d(TAG, "No selecciono nada ");
                    cambiaImagen=false;
                }
            }else{
                if (requestCode==7){
                    finish();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 7:
                if (ContextCompat.checkSelfPermission(EditaPerfil.this,
                        Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED||
                        ContextCompat.checkSelfPermission(EditaPerfil.this,Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {
                    seleccionaImagen();
                }
                break;
        }
    }
    /**
     * Returns true when camera, read and write storage are all granted, or always below Android M
     * where they are granted at install. Otherwise it asks for all three with the given request
     * code, at most three times per tap, and returns false; the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean verificaPermisos(int req){
        Log.d(TAG, "VERSION: "+Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(EditaPerfil.this,
                    Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED&&
                    ContextCompat.checkSelfPermission(EditaPerfil.this,Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(EditaPerfil.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
                Log.d(TAG, "YA TIENE PERMISOS");
                morePermition=true;
                return true;
            }else{
                if (controlPerm<3) {
                    controlPerm=controlPerm+1;
                    Log.d(TAG, "NO TIENE PERMISOS");
                    String [] permisos = {Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA};
                    // Both branches make the same request; only the log text differs.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(EditaPerfil.this,
                            Manifest.permission.CAMERA)) {
                        Log.d(TAG, "volviendo adedir permisos");
                        requestPermissions(permisos, req);
                    }else{
                        Log.d(TAG, "pidiendo permisos por primera vez");
                        requestPermissions(permisos, req);
                    }
                    // Still true while prompts remain; set to false after the third, which blocks
                    // seleccionaImagen.
                    morePermition=true;
                }else{
                    Log.d(TAG, "SE RECHAZO LA PETICION DE PERMISOS");
                    morePermition=false;
                }
                return false;
            }
        }else{
            morePermition=true;
            return true;
        }
    }
    public void seleccionaImagen(){
        // Shows the source menu only when permission is already held; otherwise the permission
        // callback reopens it.
        if(verificaPermisos(7) && morePermition){ //solo con permisos se muestra el menu de opciones
            Log.d(TAG, "=== seleciona una imagen");
            final String[] opciones = getResources().getStringArray(R.array.opciones_array);
            AlertDialog.Builder builder= new AlertDialog.Builder(EditaPerfil.this);
            builder.setTitle(getResources().getString(R.string.strTitleMenuOptions));
            builder.setItems(opciones, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 of opciones_array opens the camera, item 1 the gallery (request 6),
                    // and any other item closes the dialog.
                    if (which==0){
                        Log.d(TAG, "VERSION: "+Build.VERSION.SDK_INT);
                        tomafoto();
                    }else{
                        if (which==1){
                            openImage= new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            openImage.setType("image/");
                            startActivityForResult(Intent.createChooser(openImage, getResources().getString(R.string.strTitleChooser)), 6);
                        }else{
                            dialog.dismiss();
                        }
                    }
                }
            });
            builder.show();
        }
    }
    /**
     * Prepares a file for the camera app to write into and starts capture with request 5;
     * onActivityResult reads the file back through rutaFoto.
     */
    private void tomafoto() {
        Log.d(TAG, "TOMANDO FOTO");
        // From Android M the photo goes to the app's private "images" folder and is shared through
        // FileProvider; older versions write to the public DCIM/Camera folder with a plain file
        // Uri.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            rootFolder = new File(contexto.getFilesDir(), "images");
        }else{
            rootFolder= new File(String.valueOf(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                            +File.separator+"Camera")));
        }
        Log.d(TAG, "folder Camera: "+rootFolder);
        //si la ruta no exite la creamos
        if (!rootFolder.exists()) {//esta condicion se usa para crear las carpetas necesarias para crear un archivo
            Log.d(TAG, "No existe la carpeta");

            // Creates any missing parent folders so the camera app can write the file.
            rootFolder.mkdirs();

        }else {
            Log.d(TAG, "existe la carpeta");
        }
        //creamos el nombre para el archivo

        namedate= System.currentTimeMillis()/1000;
        nombreFoto = namedate.toString()+".jpg";
        fileImg = new File(rootFolder, nombreFoto);
        rutaFoto = fileImg.getAbsolutePath();
        Log.d(TAG, "Ruta de la foto: "+rutaFoto);
        captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//abrimos la apliccacion de la camara
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // The authority must match the provider declared by the app, which is the package name
            // plus ".provider".
            String authority = getApplicationContext().getPackageName() + ".provider";
            Log.d(TAG, "rootPath: " + fileImg);
            Uri contentUri = FileProvider.getUriForFile(this, authority, fileImg);
            Log.d(TAG, "contentUri: "+contentUri);
            captureImage.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);//definimos la ruta del archivo
            Log.d(TAG, "VERSION PROVIDER PATH");
            grantUriPermission(authority, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission(authority, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }else{
            captureImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImg));//definimos la ruta del archivo
            Log.d(TAG, "VERSION FROMFILE");
        }
        // Lets the camera app read and write the output Uri.
        captureImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        captureImage.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Log.d(TAG, "llamado activity");
        startActivityForResult(captureImage, 5);
    }

    /**
     * Writes the thumbnail as PNG into the app-private "imageDir" folder under the given name and
     * returns its absolute path; the path is returned even when writing failed.
     */
    private String guaradTumb(Bitmap imagen, String nombre) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", MODE_PRIVATE);
        File mypath=new File(directory,nombre);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            imagen.compress(Bitmap.CompressFormat.PNG, calidad, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mypath.getAbsolutePath();
    }
    /**
     * Resolves a picked gallery Uri to a file path in two queries: the first row's first column
     * gives an id, the text after its last colon is kept (for example "image:42" becomes "42"),
     * and the media store is then queried by that id for the DATA column.
     */
    public String getPath(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();
        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }
    /**
     * Sends the full image as part "imagen" and the thumbnail as part "tumb", with the current
     * image value and user id, retrying up to twice. The delegate cleans up the local files on
     * every outcome and, on success, shows the message that onPostExecute held back.
     */
    private void cargaImagen(final String rutaimagen) {
        try {
            Log.d(TAG, "Cargando imagen");

            Log.d(TAG, "Ruta de la imagen: "+rutaimagen);
            Log.d(TAG, "Ruta del tumb: "+rutaTumb);
            String uploadId = UUID.randomUUID().toString();//obtenemos el identificador de la peticion
            new MultipartUploadRequest(EditaPerfil.this, uploadId, url) // Starting the upload
                    .addFileToUpload(rutaimagen, "imagen")
                    .addFileToUpload(rutaTumb, "tumb")
                    .addParameter("imgPerfil", multimedia.getImg_perfil()+"")
                    .addParameter("idUser", Inicio.identificador+"")
                    .setMaxRetries(2)
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setDelegate(delegado = new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {

                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            Log.d(TAG, "el servidor respondio: "+(serverResponse != null ? serverResponse.getBodyAsString() : exception));
                            Log.d(TAG, "Error al subir la Imagen");
                            eliminaArchivos(rutaimagen, rutaTumb);
                            pasaError = new Bundle();
                            pasaError.putString(TITLE, getResources().getString(R.string.strNoSepudoSubir));
                            pasaError.putString(CONTEN, getResources().getString(R.string.strNoSepudoSubirCont));
                            mensaje = new Intent().setClass(EditaPerfil.this, Mensaje.class);
                            mensaje.putExtras(pasaError);
                            startActivity(mensaje);
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            Log.d(TAG, "Imagen subida exitosamente");
                            Log.d(TAG, "el servidor respondio: "+serverResponse.getBodyAsString());
                            Log.d(TAG, "imagen pasada: "+multimedia.getImg_perfil());
                            // The stored image name is updated only when the server answers
                            // "correcto" (any case); any other body still counts as a finished
                            // upload, and the files are removed either way.
                            if (serverResponse.getBodyAsString().equalsIgnoreCase("correcto")){
                                Log.d(TAG, "=== agregando nombre de imagen a base de datos");
                                try {
                                    CONSULTAS_SQL.actualizaImagenPerfil(ConexionSQL.conectar(), mHelper, "PROFILE_"+Inicio.identificador+"_"+nombreFoto);
                                } catch (ClassNotFoundException | SQLException | IllegalAccessException | InstantiationException e) {
                                    e.printStackTrace();
                                }
                            }
                            eliminaArchivos(rutaimagen , rutaTumb);
                            // Same outcome mapping as actualizaInfo.onPostExecute, using the
                            // result it stored; request 7 on success closes this screen.
                            if (resultado == -1) {
                                pasaError = new Bundle();
                                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                                pasaError.putString(CONTEN, getResources().getString(R.string.strErrorConexionContent));
                                mensaje = new Intent().setClass(EditaPerfil.this, Mensaje.class);
                                mensaje.putExtras(pasaError);
                                startActivityForResult(mensaje, 1);
                            } else {
                                if (resultado == 1) {
                                    pasaInfo = new Bundle();
                                    pasaInfo.putString(TITLE,getResources().getString(R.string.strActualizoBien));
                                    pasaInfo.putString(CONTEN, getResources().getString(R.string.strActualizoBienContent));
                                    mensaje = new Intent().setClass(EditaPerfil.this, Mensaje.class);
                                    mensaje.putExtras(pasaInfo);
                                    startActivityForResult(mensaje, 7);
                                }else{
                                    pasaError = new Bundle();
                                    pasaError.putString(TITLE, getResources().getString(R.string.strErrorInesperado));
                                    pasaError.putString(CONTEN, getResources().getString(R.string.strErrorInesperadoContent)+error);
                                    mensaje = new Intent().setClass(EditaPerfil.this, Mensaje.class);
                                    mensaje.putExtras(pasaError);
                                    startActivityForResult(mensaje, 2);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                            Log.d(TAG, "Se cancelo la subida de la Imagen");
                            eliminaArchivos(rutaimagen, rutaTumb);
                        }
                    })
                    .startUpload();
        }catch (Exception e) { //manejo de la exepsiones al subir archivos
            Log.d(TAG, "Ocurrio un erro: "+e.getMessage() + " " + e.getLocalizedMessage());
            eliminaArchivos(rutaimagen, rutaTumb);
            alertaDialogo(e.toString());
        }
    }
    //elimina el tumb creado y la imagen si fue creada por la aplicacion
    private void eliminaArchivos(String rutaArchivo, String rutaArchivoTumb) {
        Log.d(TAG, "Eliminando archivos");
        String urlSplit[]=rutaArchivo.split("/");
        File imagen= new File(rutaArchivo);
        File tumb= new File(rutaArchivoTumb);
        if (tumb.exists()){
            if (tumb.delete()){
                Log.d(TAG, "archivo tumb eliminado:"+rutaArchivoTumb);
            }else{
                Log.d(TAG, "no se pudo eliminar el tumb"+rutaArchivoTumb);
            }
        }else{
            Log.d(TAG, "Nose encuentra "+rutaArchivoTumb);
        }
        boolean creadaEnUrl=false;
        for (int i=0;i<urlSplit.length;i++){
            if (urlSplit[i].equalsIgnoreCase(getApplicationContext().getPackageName())){
                creadaEnUrl=true;
            }
        }
        if (creadaEnUrl) {
            if (imagen.exists()) {
                if (imagen.delete()) {
                    Log.d(TAG, "foto eliminada:" + rutaArchivo);
                } else {
                    Log.d(TAG, "no se pudo eliminar la imagen" + rutaArchivo);
                }
            } else {
                Log.d(TAG, "No se encuentra " + rutaArchivo);
            }
        }else{
            Log.d(TAG, "Es de la galeria");
        }
    }
    /**
     * Validates the subgenre before saving: with the add-new entry the typed name needs at least
     * two characters, and a "Solistas" profile must have a subgenre other than position 0. Any
     * other genre saves directly.
     */
    public void guardaInfo(View view) {
        // Comparing from the resource string keeps this check working while subGeneroSelect is
        // still null.
        if (getString(R.string.strAddSubGenero).equalsIgnoreCase(subGeneroSelect)){
            if (nuevoGenero.getText()==null||nuevoGenero.getText().length()<2){
                toast=Toast.makeText(EditaPerfil.this, getResources().getString(R.string.strNewGeneroVacio), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }else{
                new actualizaInfo().execute();
            }
        }else{
            if (generoSelect.equalsIgnoreCase("Solistas")) {
                if (subGeneroIndex == 0) {
                    toast = Toast.makeText(EditaPerfil.this, getResources().getString(R.string.strSubGeneroVacio), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    new actualizaInfo().execute();
                }
            }else{
                new actualizaInfo().execute();
            }
        }
    }
    /**
     * Offers two ways out of an unexpected error: restart the app from its launch intent, clearing
     * the task above it, or send the error text as a report.
     */
    public void alertaDialogo(final String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditaPerfil.this);
        builder.setPositiveButton(R.string.strReiniciar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        builder.setNegativeButton(R.string.strSendReport, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progresoEnvio(error);
            }
        });
        builder.setMessage(Html.fromHtml(getString(R.string.strOcurrioErrorCont)))
                .setTitle(Html.fromHtml(getString(R.string.strOcurrioError)));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Keeps a progress dialog on screen while enviaReporte runs; the task dismisses it when it
     * finishes.
     */
    public void progresoEnvio(String error) {
        cargaCircular = new ProgressDialog(EditaPerfil.this);
        cargaCircular.setIcon(android.R.drawable.ic_menu_send);
        cargaCircular.setTitle(Html.fromHtml(getString(R.string.strSendingReport)));
        cargaCircular.setMessage(Html.fromHtml(getString(R.string.strPleaseWait)));
        cargaCircular.show();
        new enviaReporte().execute(error);
    }
    /**
     * Logs the report on the server console and emails it with the user's id, name and mail and
     * the current time, then restarts the app whatever the result.
     */
    public class enviaReporte extends AsyncTask<String, Void, Integer>{

        @Override
        protected Integer doInBackground(String... strings) {
            Log.d(TAG, "enviando reporte: " + strings[0]);
            Date d = new Date();
            try {
                CONSULTAS_SQL.notificaConsola(ConexionSQL.conectar());
                // The email result is returned, but onPostExecute ignores it and always restarts.
                return  Servicios.enviaCorreo(TAG, strings[0], Inicio.identificador, Inicio.nombre, Inicio.correo, new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(d));
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // The dialog is dismissed before the restart so it does not outlive this activity.
            if (cargaCircular.isShowing()) {
                cargaCircular.hide();
            }
            cargaCircular.dismiss();
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

}
