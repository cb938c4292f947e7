/*
 * Runs the artist registration form: group name, document, phone, city, genre, voice type, then a
 * sub-genre for "Solistas" or a format and player count otherwise, plus a certificate image from
 * the camera or the gallery. Spinner listeners copy each choice into fields, and buscaSubGeneros
 * fills the sub-genre spinner from the database. verificaPermisos, seleccionaCertificado and
 * tomafoto or the gallery chooser lead to onActivityResult, which sets rutaFoto and nombreImagen.
 * enviaSolicitud runs the valida* checks in order, then registrArtista stores the record through
 * ConsultasSQL and starts cargaImagen, whose upload delegate picks the Mensaje screen from
 * respuesta. alertaDialogo offers a restart or an error report sent by enviaReporte.
 */
package com.pelvelio.tuserenataco;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

public class RegistroArtista extends AppCompatActivity {

    // The upload service holds its delegate only weakly: this keeps it until the answer comes.
    private UploadStatusDelegate delegado;
    /**
     * Tag for every Log.d call in this class; enviaReporte also passes it as the first argument of
     * Servicios.enviaCorreo.
     */
    private static final String TAG = "REGIRTRO ASTISTA";
    /**
     * Shared result slot for all the valida* methods. Each one sets it to true first and may clear
     * it, so its value means something only right after one of them returns.
     */
    private boolean paretornar;
    /**
     * One ConsultasSQL instance used by the three AsyncTasks; each task opens its own connection
     * with ConexionSQL.conectar() before calling it.
     */
    private final ConsultasSQL CONSULTA_SQL = new ConsultasSQL();
    private EditText inputNameGrupo, inputNumeroDocumento, inputTelefono, cantidadMusicos, nuevoGenero;
    /**
     * Form values that registrArtista sends. documento, ciudad, genero, subGeneroSelect, vozSelect
     * and formatoSelect come from the spinner listeners; nombreGrupo, numeroDocumento and
     * numeroTelefono are written by the validators; rutaFoto and nombreImagen come from the camera
     * or gallery result.
     */
    private String nombreGrupo, documento, numeroDocumento, numeroTelefono, ciudad, genero, subGeneroSelect,
            vozSelect, formatoSelect, nombreImagen, rutaFoto;
    /**
     * File name built in tomafoto for the camera picture; rutaFoto holds the full path to the same
     * file.
     */
    protected String nombreFoto;
    /**
     * Scratch holder for the selected adapter item, reused by the document, city and genre
     * listeners.
     */
    private Object item;
    protected ArrayAdapter<String> adapterTipoDoc, adapterCiudades, adapterGeneros, adapterSubGeneros, adapterVoz, adapterTam;
    /**
     * Set to this activity in onCreate; tomafoto reads getFilesDir through it.
     */
    private RegistroArtista contexto;
    protected Intent captureImage, openImage, mensaje, progresoCarga;
    private Bundle pasaInfo, pasaError;
    /**
     * responseReg is the raw result of registraArtista; respuesta is its copy made in
     * onPostExecute and read by the upload delegate; controlPerm counts permission requests;
     * cantidad is the parsed player count.
     */
    protected int responseReg, respuesta, controlPerm, cantidad;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Backing list of the sub-genre spinner. buscaSubGeneros replaces it with a copy of the query
     * result and then appends the "add new" entry.
     */
    private ArrayList<String> listaSubGeneros = new ArrayList<>();
    protected File rootFolder, fileImg;
    protected Spinner spinnerTipoDoc, spinerCiudades, spinnerGeneros, spinnerSubGeneros, spinnerVoz, spinnerTam;
    protected TextInputLayout selecRut;
    protected TextView patchCertificado, margenRegistroArtista;
    /**
     * Panels that get collapsed by making them INVISIBLE and setting their height to 0, so they
     * take no room in the layout.
     */
    private ViewGroup contenSubGenero, contenTamaCant, contentNew;
    private ProgressDialog cargaCircular;
    private Toast toast;
    /**
     * Layout params of contentNew, read once in onCreate and then changed in place by the
     * sub-genre listener to show or collapse the new sub-genre field.
     */
    private ViewGroup.LayoutParams newSub;
    /**
     * TITLE and CONTEN are the extra keys under which every Mensaje launch passes its title and
     * body text.
     */
    private final String TITLE = "titulom";
    private final String CONTEN = "contenidom";
    /**
     * String result of the mail call after a registration; "0" leads to the success message, and
     * any other value is shown inside the mail error message.
     */
    private String envioMail;
    /**
     * Whole seconds since the epoch, used to make each camera file name distinct.
     */
    protected Long namedate;
    protected Uri ruta;//Uri para almacenar la ruta de la imagen
    /**
     * Spinner positions written by the listeners. The validators treat position 0 as nothing
     * chosen.
     */
    protected int documentoIndex, ciudadIndex, generoIndex, subGeneroIndex, vozIndex, formatoIndex;
    private DisplayMetrics metrics;
    /**
     * Set by verificaPermisos; it is true whenever verificaPermisos returns true, and false once
     * the request limit is used up.
     */
    private boolean morePermition;
    protected LinearLayout.LayoutParams params, paramChild;


    /**
     * Endpoint that cargaImagen posts the certificate image to as a multipart request.
     */
    protected String url="https://attachment.app.example/services/cargaimagen.php";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_registro_artista);
        inputNameGrupo = findViewById(R.id.inputNameGrupo);
        inputNumeroDocumento = findViewById(R.id.inputNumeroDocumento);
        inputTelefono = findViewById(R.id.telefonoContac);
        cantidadMusicos = findViewById(R.id.cantidadMusicos);
        nuevoGenero = findViewById(R.id.nuevoSubGenero);
        spinnerTipoDoc = findViewById(R.id.spinnerTipoDoc);
        spinerCiudades = findViewById(R.id.spinnerCiudades);
        spinnerGeneros = findViewById(R.id.spinnerGeneros);
        spinnerSubGeneros = findViewById(R.id.agregaSubGenero);
        spinnerVoz = findViewById(R.id.tipoVoz);
        spinnerTam = findViewById(R.id.tamGrupo);
        patchCertificado = findViewById(R.id.tvRutaCertificado);
        selecRut = findViewById(R.id.selecRut);
        contenSubGenero = findViewById(R.id.contenSubGenero);
        contenTamaCant = findViewById(R.id.contenTamaCant);
        contentNew = findViewById(R.id.contentNewSubgenero);

        swipeRefresh = findViewById(R.id.swipeRegArtista);

            try {
                margenRegistroArtista = findViewById(R.id.margenRegistroArtista);
                metrics = new DisplayMetrics();
                // The margin view gets the full screen width and heightPixels / 100 in integer
                // pixels, for example a 1920-pixel-tall display gives a 19-pixel margin.
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Creamos un LinearLayout Params con el ancho y alto requeridos
                params = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100);
                // Aplicamos estos parámetros al margen superior
                margenRegistroArtista.setLayoutParams(params);
            }catch (Exception e){
                // A layout failure here opens the restart-or-report dialog instead of stopping the
                // activity.
                alertaDialogo(e.toString());
            }

        contexto = this;

        // The new sub-genre box starts hidden and with height 0. It opens only when the "add"
        // entry of the sub-genre spinner is chosen.
        contentNew.setVisibility(View.INVISIBLE);
        try {
            newSub = contentNew.getLayoutParams();
            newSub.height = 0;
            contentNew.setLayoutParams(newSub);
        }catch (Exception e){
            alertaDialogo(e.toString());
        }

        //Asignamos los colores que se van a usar en las animaciones de carga.
        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo,
                R.color.swipeVerde, R.color.swipeRojo);
        //Asignamos la accion del swipe a buscar los subgeneros
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the "Solistas" sub-genres; the task's onPostExecute stops the
                // refresh indicator.
                if (Servicios.isConnected(RegistroArtista.this)) {
                    new buscaSubGeneros().execute("Solistas");
                } else {
                    // No task is started when offline, so the indicator has to be stopped here or
                    // it would keep spinning.
                    swipeRefresh.setRefreshing(false);
                    toast = Toast.makeText(RegistroArtista.this,
                            getResources().getString(R.string.strErrorConexionContent),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });

        //hacemos que el refrescher se muestre mientras se buscan los subgeneros
        swipeRefresh.setRefreshing(true);

        // First load, with the indicator already turned on above. Until this task finishes, the
        // sub-genre spinner has no adapter.
        new buscaSubGeneros().execute("Solistas");

        // The fixed spinners use string arrays from resources. The sub-genre spinner gets its
        // adapter later, from buscaSubGeneros.
        adapterTipoDoc = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.tipoDoc_array));
        adapterCiudades = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.ciudades_array));
        adapterGeneros = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.generos_array));
        adapterVoz = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.voces_array));
        adapterTam = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.formato_array));
        spinnerTipoDoc.setAdapter(adapterTipoDoc);
        spinerCiudades.setAdapter(adapterCiudades);
        spinnerGeneros.setAdapter(adapterGeneros);
        spinnerVoz.setAdapter(adapterVoz);
        spinnerTam.setAdapter(adapterTam);
        spinnerTipoDoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps the position for validaTipoDocumento and the trimmed text for the
                // registration call.
                documentoIndex = i;
                item = adapterView.getItemAtPosition(i);
                documento = item.toString().trim();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinerCiudades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps the position for validaCiudad and the trimmed city name for the
                // registration call.
                ciudadIndex = i;
                item = adapterView.getItemAtPosition(i);
                ciudad = item.toString().trim();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerGeneros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // genero is set together with generoIndex, so once validaGenero passes, the later
                // checks that read genero find a value.
                generoIndex = i;
                item = adapterView.getItemAtPosition(i);
                genero = item.toString().trim();
                try {
                    // "Solistas" shows the sub-genre panel and collapses the format and count
                    // panel; any other genre does the reverse. INVISIBLE alone would still reserve
                    // the panel's space, so the height is also set to 0 or back to WRAP_CONTENT.
                    if (genero.equalsIgnoreCase("Solistas")){
                        contenSubGenero.setVisibility(View.VISIBLE);
                                // The panel width comes from the display metrics read earlier in
                                // onCreate.
                                paramChild = new LinearLayout.LayoutParams(metrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
                                contenSubGenero.setLayoutParams(paramChild);
                        contenTamaCant.setVisibility(View.INVISIBLE);
                                paramChild = new LinearLayout.LayoutParams(metrics.widthPixels, 0);
                                contenTamaCant.setLayoutParams(paramChild);
                    }else{
                        contenSubGenero.setVisibility(View.INVISIBLE);
                                paramChild = new LinearLayout.LayoutParams(metrics.widthPixels, 0);
                                contenSubGenero.setLayoutParams(paramChild);
                        contenTamaCant.setVisibility(View.VISIBLE);
                                paramChild = new LinearLayout.LayoutParams(metrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
                                contenTamaCant.setLayoutParams(paramChild);
                    }
                }catch (Exception e){
                    alertaDialogo(e.toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerVoz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // validaVoces rejects position 0; the trimmed text is sent as the voice type.
                vozIndex = i;
                vozSelect = adapterView.getItemAtPosition(i).toString().trim();
                Log.d(TAG,"tyipo voz: "+vozIndex+" = "+vozSelect);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerTam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // validaFormato rejects position 0 only for genres other than "Solistas".
                formatoIndex = i;
                formatoSelect = adapterView.getItemAtPosition(i).toString().trim();
                Log.d(TAG,"tama\u00f1o grupo: "+formatoIndex+" = "+formatoSelect);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerSubGeneros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // subGeneroSelect is compared with the "add" label by the validators and by
                // registrArtista, so it must stay the untouched spinner text apart from trimming.
                subGeneroIndex = i;
                subGeneroSelect = adapterView.getItemAtPosition(i).toString().trim();
                try {
                    Log.d(TAG, "sub genero: " + subGeneroIndex + " = " + subGeneroSelect);
                    // buscaSubGeneros appends strAddSubGenero as the last entry; picking it opens
                    // the text field for a new sub-genre name.
                    if (subGeneroSelect.equalsIgnoreCase(getString(R.string.strAddSubGenero))) {
                        contentNew.setVisibility(View.VISIBLE);
                        // The shared params object is changed in place and then set again, so the
                        // layout measures the box with its new height.
                        newSub.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        contentNew.setLayoutParams(newSub);
                    }else{
                        contentNew.setVisibility(View.INVISIBLE);
                        newSub.height = 0;
                        contentNew.setLayoutParams(newSub);
                    }
                }catch (Exception e){
                    alertaDialogo(e.toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        selecRut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click resets the counter, which allows up to three permission requests
                // before verificaPermisos gives up.
                controlPerm = 0;
                seleccionaCertificado();
            }
        });

        // Asks at launch with request code 0. onRequestPermissionsResult acts only on code 7, so
        // this answer does not reopen the picker.
        verificaPermisos(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"Termino activity: "+requestCode);
        if (requestCode == 4) {
            finish();
        } else if (requestCode == 5) { //Devuelve resultados de la camara
            if (resultCode == RESULT_OK) {
                // The camera has written to the path tomafoto stored in rutaFoto. The file is
                // scanned into the media store first, and the name is taken in the scan callback.
                MediaScannerConnection.scanFile(RegistroArtista.this, new String[]{rutaFoto}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        String[] partes = rutaFoto.split("/");
                        // The name is the last path segment with spaces turned into underscores,
                        // for example "/a/b/my photo.jpg" gives "my_photo.jpg".
                        nombreImagen = partes[partes.length - 1].replace(" ", "_");
                        Log.d(TAG, "Camera Ruta: " + rutaFoto);
                        Log.d(TAG, "Camera Nombre: " + nombreImagen);
                        // The label update is posted to the UI thread from inside the scan
                        // callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                patchCertificado.setText(nombreImagen);
                            }
                        });
                    }
                });
            } else {
                Log.d(TAG, "No selecciono nada ");
                // A cancelled capture clears the name, so validaCertificado fails and
                // registrArtista starts no upload.
                nombreImagen = null;
            }
        } else if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                // getPath turns the content Uri into a file path that the multipart upload can
                // read.
                ruta = data.getData();
                rutaFoto = getPath(ruta);
                // A picked image with no file on the device counts as nothing picked.
                if (rutaFoto == null) { nombreImagen = null; return; }
                String nombre[] = rutaFoto.split("/");
                nombreImagen = nombre[nombre.length - 1].replace(" ", "_");
                Log.d(TAG, "Galery Ruta: " + rutaFoto);
                Log.d(TAG, "Galery Nombre: " + nombreImagen);
                patchCertificado.setText(nombreImagen);
            } else {
                Log.d(TAG, "No selecciono nada ");
                nombreImagen = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode==7){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){

                seleccionaCertificado();

            }

        }
    }

    /**
     * Returns true only when camera, read-storage and write-storage are all granted, or below
     * Marshmallow where permissions are granted at install. Otherwise, while controlPerm is under
     * 3, it adds one to the counter, requests all three under the given code and returns false.
     * After that it sets morePermition to false and returns false.
     */
    public boolean verificaPermisos(int request) {
        // verifica la version de android y los permisos
        Log.d(TAG, "VERSION: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //nivel marshmallow
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                Log.d(TAG, "YA TIENE PERMISOS");
                morePermition = true;
                return true;
            } else if (controlPerm < 3) {
                controlPerm++;
                Log.d(TAG, "NO TIENE PERMISOS");
                // Permisos solicitados
                String permisos[] = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA};
                // Both branches send the same request; only the log line differs.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Log.d(TAG, "volviendo adedir permisos");
                    requestPermissions(permisos, request);
                } else {
                    Log.d(TAG, "pidiendo permisos por primera vez");
                    requestPermissions(permisos, request);
                }
                morePermition = true;
            } else {
                Log.d(TAG, "SE RECHAZO LA PETICION DE PERMISOS");
                morePermition = false;
            }

        } else {
            morePermition = true;
            return true;
        }
        return false;
    }

    /**
     * Opens the source menu only after verificaPermisos(7) confirms all three permissions. If it
     * returns false, the answer to the request it sent comes back through
     * onRequestPermissionsResult.
     */
    public void seleccionaCertificado(){
       if(verificaPermisos(7)) {

           if(morePermition) {
               Log.d(TAG, "=== seleciona un certificado");

               final String[] opciones = getResources().getStringArray(R.array.opciones_array);
               AlertDialog.Builder builder = new AlertDialog.Builder(this);

               builder.setTitle(getResources().getString(R.string.strTitleMenuOptions));
               builder.setItems(opciones, new DialogInterface.OnClickListener() {
                   @SuppressLint("IntentReset")
                   @Override
                   public void onClick(DialogInterface dialog, int item) {

                       // Menu positions follow opciones_array: 0 takes a photo, 1 opens the
                       // gallery, and any other position closes the dialog.
                       if (item == 0) {
                           Log.d(TAG, "VERSION: " + Build.VERSION.SDK_INT);

                           tomafoto();

                       } else if (item == 1) {
                           openImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                           openImage.setType("image/");
                           // The chosen image comes back to onActivityResult under request code 6.
                           startActivityForResult(Intent.createChooser(openImage, getResources().getString(R.string.strTitleChooser)), 6);
                       } else {
                           dialog.dismiss();
                       }
                   }
               });
               builder.show();
           }
       }
    }


    /**
     * Passes when the field has at least one character, and stores the trimmed text in nombreGrupo
     * for the registration call.
     */
    public boolean validaNombeGrupo() {
        paretornar=true;
        if (inputNameGrupo.getText() != null && inputNameGrupo.getText().length() >= 1) {
            nombreGrupo = inputNameGrupo.getText().toString().trim();
        } else {
            paretornar=false;
        }

        return paretornar;
    }

    public boolean validaTipoDocumento() {
        paretornar=true;
        // Position 0 of the document-type spinner counts as no type chosen.
        if (documentoIndex == 0) {
            paretornar =false;
        }

        return paretornar;
    }

    /**
     * Passes with at least one character and stores the trimmed number in numeroDocumento.
     */
    public boolean validaNumeroDocumento() {
        paretornar=true;
        if (inputNumeroDocumento.getText() != null && inputNumeroDocumento.getText().length() >= 1) {
            numeroDocumento = inputNumeroDocumento.getText().toString().trim();
        } else {
            paretornar=false;
        }
        return paretornar;
    }

    /**
     * Passes with at least one character and stores the trimmed phone in numeroTelefono.
     */
    public boolean validaTelefono() {
        paretornar=true;
        if (inputTelefono.getText() != null && inputTelefono.getText().length() >= 1) {
            numeroTelefono = inputTelefono.getText().toString().trim();
        } else {
            paretornar=false;
        }

        return paretornar;
    }

    public boolean validaCiudad() {
        paretornar=true;
        if (ciudadIndex == 0) {
            paretornar=false;
        }

        return paretornar;
    }

    public boolean validaGenero() {
        paretornar=true;
        if (generoIndex == 0) {
            paretornar=false;
        }

        return paretornar;
    }

    /**
     * Applies only to "Solistas"; every other genre passes. Position 0 counts as no sub-genre, so
     * the first entry of the query's list cannot be chosen.
     */
    public boolean validaSubGenero() {
        paretornar=true;
        if (genero.equalsIgnoreCase("Solistas") && subGeneroIndex==0) {
            paretornar=false;
        }

        return paretornar;
    }

    /**
     * Under "Solistas" with the "add" entry chosen, the typed name needs at least 2 characters:
     * "Ro" passes, "R" fails. subGeneroSelect is set by the time this runs, because
     * validaSubGenero has already required a non-zero sub-genre position.
     */
    public boolean validaNewSubGenero() {
        paretornar=true;
        if (genero.equalsIgnoreCase("Solistas") &&
                subGeneroSelect.equalsIgnoreCase(getString(R.string.strAddSubGenero)) && (nuevoGenero.getText()==null || nuevoGenero.getText().length()<2)) {
            paretornar=false;
        }

        return paretornar;
    }

    /**
     * Required for every genre, unlike format and count.
     */
    public boolean validaVoces() {
        paretornar=true;
        if (vozIndex == 0) {
            paretornar=false;
        }

        return paretornar;
    }

    /**
     * Only genres other than "Solistas" need a format.
     */
    public boolean validaFormato() {
        paretornar=true;
        if (!genero.equalsIgnoreCase("Solistas") && formatoIndex==0) {
            paretornar=false;
        }

        return paretornar;
    }

    /**
     * For other genres the count text is parsed into cantidad. For "Solistas" cantidad is left
     * unchanged, which is 0 unless an earlier submit with another genre parsed a number.
     */
    public boolean validaCantidad() {
        paretornar=true;
        if (!genero.equalsIgnoreCase("Solistas")) {
            if (cantidadMusicos.getText() != null && cantidadMusicos.getText().length() >= 1) {
                cantidad = Integer.parseInt(cantidadMusicos.getText().toString().trim());
            } else {
                paretornar=false;
            }
        }

        return paretornar;
    }

    /**
     * The name is set only by a finished camera scan or a resolved gallery pick; cancelling either
     * one clears it.
     */
    public boolean validaCertificado() {
        paretornar=true;
        if (nombreImagen==null || nombreImagen.length() < 2) {
            paretornar=false;
        }

        return paretornar;
    }


    /**
     * Runs the checks in a fixed order and stops at the first failure, which shows its own toast;
     * the name, document number, phone and certificate failures also move the focus. The order
     * matters because the genre-dependent checks rely on genero and subGeneroSelect being set by
     * the earlier ones.
     */
    public void enviaSolicitud(View view){
        if (validaNombeGrupo()){
              if (validaTipoDocumento()){
                  if (validaNumeroDocumento()){
                      if (validaTelefono()){
                          if (validaCiudad()){
                              if (validaGenero()){
                                  if (validaSubGenero()){
                                      if (validaNewSubGenero()){
                                          if (validaVoces()){
                                              if (validaFormato()){
                                                  if (validaCantidad()){
                                                      if (validaCertificado()){

                                                          // The database work and the upload run in the
                                                          // background task, not on the main thread.
                                                          new registrArtista().execute();

                                                      }else{
                                                          toast = Toast.makeText(this, getResources().getString(R.string.strCertificadoVacio),
                                                                  Toast.LENGTH_LONG);
                                                          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                                          toast.show();
                                                          patchCertificado.requestFocus();
                                                      }
                                                  }else{
                                                      toast = Toast.makeText(this, getResources().getString(R.string.strCantidadVacia),
                                                              Toast.LENGTH_LONG);
                                                      toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                                      toast.show();
                                                  }
                                              }else{
                                                  toast = Toast.makeText(this, getResources().getString(R.string.strFormatoVacio),
                                                          Toast.LENGTH_LONG);
                                                  toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                                  toast.show();
                                              }
                                          }else{
                                              toast = Toast.makeText(this, getResources().getString(R.string.strVocesVacio),
                                                      Toast.LENGTH_LONG);
                                              toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                              toast.show();
                                          }
                                      }else{
                                          toast = Toast.makeText(this, getResources().getString(R.string.strNewGeneroVacio),
                                                  Toast.LENGTH_LONG);
                                          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                          toast.show();
                                      }
                                  }else{
                                      toast = Toast.makeText(this, getResources().getString(R.string.strSubGeneroVacio),
                                              Toast.LENGTH_LONG);
                                      toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                      toast.show();
                                  }
                              }else{
                                  toast = Toast.makeText(this, getResources().getString(R.string.strGeneroVacio),
                                          Toast.LENGTH_LONG);
                                  toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                  toast.show();
                              }
                          }else{
                              toast = Toast.makeText(this, getResources().getString(R.string.strCiudadVacio),
                                      Toast.LENGTH_LONG);
                              toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                              toast.show();
                          }
                      }else{
                          toast = Toast.makeText(this, getResources().getString(R.string.strTelefonoVacio),
                                  Toast.LENGTH_LONG);
                          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                          toast.show();
                          inputTelefono.requestFocus();
                      }
                  }else{
                      toast = Toast.makeText(this, getResources().getString(R.string.strNumeroDocVacio),
                              Toast.LENGTH_LONG);
                      toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                      toast.show();
                      inputNumeroDocumento.requestFocus();
                  }
              }else{
                  toast = Toast.makeText(this, getResources().getString(R.string.strTipoDocVacio),
                          Toast.LENGTH_LONG);
                  toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                  toast.show();
              }
              }else{
                  toast = Toast.makeText(this, getResources().getString(R.string.strNameGrupoVacio),
                          Toast.LENGTH_LONG);
                  toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                  toast.show();
                  inputNameGrupo.requestFocus();
              }
    }

    /**
     * From Marshmallow on, the photo goes to an "images" folder in the app's private files
     * directory and is shared with the camera through a FileProvider Uri. Older versions write to
     * the public DCIM/Camera folder and use a plain file Uri.
     */
    private void tomafoto() {
        Log.d(TAG, "TOMANDO FOTO");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //creando la ruta
            rootFolder = new File(contexto.getFilesDir(), "images");
        }else{
            // String.valueOf of the File gives its path, which is wrapped in a new File.
            rootFolder = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator+"Camera")));
        }
        Log.d(TAG, "folder Camera: " + rootFolder);
        //si la carpeta no existe se crea

        if (!rootFolder.exists()) {
            Log.d(TAG, "No existe la carpeta");

            rootFolder.mkdirs();

        } else {
            Log.d(TAG, "existe la carpeta");
        }

        // Integer division gives whole seconds, for example 12345678 ms becomes 12345.
        namedate = System.currentTimeMillis() / 1000;

        // For example, identificador "42" and 12345 seconds give "CERTIF_42_12345_TSER.jpg".
        nombreFoto = "CERTIF_"+Inicio.identificador+"_"+namedate.toString()+"_TSER.jpg";
        fileImg = new File(rootFolder, nombreFoto);
        // Stored now because the camera result carries no path; onActivityResult code 5 reads it
        // back.
        rutaFoto = fileImg.getAbsolutePath();
        captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The authority is the package name plus ".provider"; getUriForFile needs a
            // FileProvider declared with the same authority.
            String authorities=getApplicationContext().getPackageName()+".provider";
            Uri imageUri= FileProvider.getUriForFile(this, authorities, fileImg);
            captureImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            Log.d(TAG, "VERSION PROVIDER PATH");
            grantUriPermission(authorities, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission(authorities, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }else{
            captureImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImg));

            Log.d(TAG, "VERSION FROMFILE");
        }
        // These flags let the camera app write to the output Uri.
        captureImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        captureImage.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The result comes back to onActivityResult under request code 5.
        startActivityForResult(captureImage, 5);

    }

    /**
     * Looks up the DATA column for the Uri and returns the file path from the first row, or null
     * when the resolver returns no cursor.
     */
    public String getPath(Uri uri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        }
        return res;
    }


    /**
     * Builds a multipart upload with the file under field "imagen", one text parameter, up to 2
     * retries and a progress notification. The delegate's callbacks delete the local camera file
     * and choose the message from respuesta, which registrArtista.onPostExecute sets from the
     * registration result.
     */
    private void cargaImagen(final String rutaimagen){

        try {
            Log.d(TAG, "Cargando imagen");
            // A random UUID gives each upload its own id in the upload service.
            final String uploadId = UUID.randomUUID().toString();

            //Creating a multi part request
            new MultipartUploadRequest(this, uploadId, url)
                    .addFileToUpload(rutaimagen, "imagen")
                    .addParameter("filename", "imagen de prueba") //Adding text parameter to the request
                    .setMaxRetries(2)
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setDelegate(delegado = new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            Log.d(TAG, "Error al subir la Imagen");

                            // The image is deleted after an upload error, a success and a cancel
                            // alike; eliminaArchivos keeps gallery files.
                            eliminaArchivos(rutaimagen);

                            pasaError = new Bundle();
                            pasaError.putString(TITLE, getResources().getString(R.string.strNoSepudoSubir));
                            pasaError.putString(CONTEN, getResources().getString(R.string.strNoSepudoSubirCont));
                            mensaje = new Intent().setClass(RegistroArtista.this, Mensaje.class);
                            mensaje.putExtras(pasaError);
                            startActivity(mensaje);
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            Log.d(TAG, "Imagen subida exitosamente");
                            Log.d(TAG, "el servidor respondio: "+serverResponse.getBodyAsString());

                            eliminaArchivos(rutaimagen);

                            // 0 shows the strEnProceso message under code 2, -1 shows the
                            // connection error under code 1, and any other value sends the
                            // confirmation mail.
                            if (respuesta == 0) {
                                pasaError = new Bundle();
                                pasaError.putString(TITLE, getResources().getString(R.string.strEnProceso));
                                pasaError.putString(CONTEN, getResources().getString(R.string.strYaSolicito));
                                mensaje = new Intent().setClass(RegistroArtista.this, Mensaje.class);
                                mensaje.putExtras(pasaError);
                                startActivityForResult(mensaje, 2);

                            } else if (respuesta == -1) {
                                pasaError = new Bundle();
                                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                                pasaError.putString(CONTEN, getResources().getString(R.string.strProConSer));
                                mensaje = new Intent().setClass(RegistroArtista.this, Mensaje.class);
                                mensaje.putExtras(pasaError);
                                startActivityForResult(mensaje, 1);

                            } else {
                                // The mail result decides the screen: "0" shows the success
                                // message, and anything else is put into the mail error text.
                                envioMail = Servicios.enviaCorreo(Inicio.correo, getResources().getString( R.string.strSolicitudPerfil), "null",3);
                                if (envioMail.equalsIgnoreCase("0")){
                                    pasaInfo = new Bundle();
                                    pasaInfo.putString(TITLE,getResources().getString(R.string.strUserregistrado));
                                    pasaInfo.putString(CONTEN, String.format(getResources().getString(R.string.strArtisRegCorrCont),Inicio.correo));
                                    mensaje = new Intent().setClass(RegistroArtista.this, Mensaje.class);
                                    mensaje.putExtras(pasaInfo);
                                    // Code 4 makes onActivityResult finish this activity once the
                                    // message screen returns.
                                    startActivityForResult(mensaje,4);
                                }else {
                                    pasaInfo = new Bundle();
                                    pasaInfo.putString(TITLE,getResources().getString(R.string.strMailError));
                                    pasaInfo.putString(CONTEN, String.format(getResources().getString(R.string.strMailErrorContent),envioMail));
                                    mensaje = new Intent().setClass(RegistroArtista.this, Mensaje.class);
                                    mensaje.putExtras(pasaInfo);
                                    startActivityForResult(mensaje,2);
                                }

                            }

                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                            Log.d(TAG, "Se cancelo la subida de la Imagen");
                            eliminaArchivos(rutaimagen);
                        }
                    })
                    .startUpload(); //Starting the upload

        } catch (Exception exc) {
            // If building or starting the request throws, the image is still deleted, but a
            // message appears only when respuesta is -1.
            Log.d(TAG, "Ocurrio un erro: "+exc.getMessage()+" "+exc.getLocalizedMessage());
            eliminaArchivos(rutaimagen);

            if (respuesta == -1){
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(RegistroArtista.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);
            }
        }
    }

    /**
     * Tells camera files from gallery files by checking whether any path segment equals the
     * package name, which appears in the app's private files path. For example,
     * ".../<package>/files/images/x.jpg" is deleted, while a gallery path under DCIM is kept.
     * Camera files made below Marshmallow live in public DCIM/Camera and are kept as well.
     */
    private void eliminaArchivos(String rutaFoto) {
        Log.d(TAG, "Eliminando imagen");
        String[] partes = rutaFoto.split("/");
        File file = new File(rutaFoto);
        boolean esCamara = false;
        for (int i = 0; i < partes.length; i++) {
            if (partes[i].equalsIgnoreCase(getApplicationContext().getPackageName()))
                esCamara = true;
        }
        if (esCamara) {
            if (file.exists()) {
                if (file.delete()) Log.d(TAG, "foto eliminada:" + rutaFoto);
                else
                    Log.d(TAG, "no se pudo eliminar la imagen" + rutaFoto);
            } else
                Log.d(TAG, "No se encuentra " + rutaFoto);
        } else Log.d(TAG, "Es de la galeria");

    }

    /**
     * Shows a fixed error message; the error text is not displayed and goes only into the report.
     * Restart relaunches the app's launch intent with CLEAR_TOP and finishes this screen, and
     * Report hands the text to progresoEnvio.
     */
    public void alertaDialogo(final String error){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton(R.string.strReiniciar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent mStartActivity = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mStartActivity);
                finish();

            }
        });
        alertDialog.setNegativeButton(R.string.strSendReport, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progresoEnvio(error);

            }
        });
        alertDialog.setMessage(Html.fromHtml(getString(R.string.strOcurrioErrorCont)))
                .setTitle(Html.fromHtml(getString(R.string.strOcurrioError)));

        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Shows a progress dialog and starts enviaReporte, whose onPostExecute dismisses it and
     * restarts the app.
     */
    public void progresoEnvio(String error) {

            cargaCircular = new ProgressDialog(this);
            cargaCircular.setIcon(android.R.drawable.ic_menu_send);
            cargaCircular.setTitle(Html.fromHtml(getString(R.string.strSendingReport)));
            cargaCircular.setMessage(Html.fromHtml(getString(R.string.strPleaseWait)));
            cargaCircular.show();

            new enviaReporte().execute(error);

    }

    @SuppressLint("StaticFieldLeak")
    public class enviaReporte extends AsyncTask<String,Void, Integer> {

        @SuppressLint("SimpleDateFormat")
        @Override
        protected Integer doInBackground(String... strings) {
            Log.d(TAG, "enviando reporte: "+strings[0]);
            Date date = new Date();
            try {
                CONSULTA_SQL.notificaConsola(ConexionSQL.conectar());
                return Servicios.enviaCorreo(TAG,strings[0],Inicio.identificador,
                        Inicio.nombre,Inicio.correo, new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(date));
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {

            // Closes the progress dialog and restarts the app whatever the result was.
            if (cargaCircular.isShowing())cargaCircular.hide();
            cargaCircular.dismiss();

            Intent mStartActivity = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);

            finish();
        }
    }


    @SuppressLint("StaticFieldLeak")
    public class buscaSubGeneros extends AsyncTask<String,Void, Integer> {


        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // A copy of the query's list: the spinner's list is never changed off the main
                // thread, and a failed refresh keeps it.
                listaSubGeneros = new ArrayList<>(CONSULTA_SQL.buscaSubGenero(ConexionSQL.conectar(), strings[0], true));
                // An empty result returns 0, which is still a success: the spinner then holds only
                // the "add" entry.
                return listaSubGeneros.size();
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.getMessage();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Log.d(TAG, "cantidad de subgeneros: "+integer);

            if (integer == -1){
                toast = Toast.makeText(RegistroArtista.this,
                        getResources().getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }else{
                // Appended last, so the "add" entry is the final item, for example a result of
                // ["A","B"] shows A, B and then the add label.
                listaSubGeneros.add(getResources().getString(R.string.strAddSubGenero));
                adapterSubGeneros = new ArrayAdapter<>(RegistroArtista.this, R.layout.spinner_item, listaSubGeneros);
                spinnerSubGeneros.setAdapter(adapterSubGeneros);

                // When the user's stored genre is "Solistas", the first sub-genre that matches
                // Inicio.subgenero ignoring case is preselected; with no match the spinner keeps
                // its default.
                if (Inicio.genero.equalsIgnoreCase("Solistas")){
                    for (int i = 0; i< listaSubGeneros.size(); i++){
                        if (Inicio.subgenero.equalsIgnoreCase(listaSubGeneros.get(i))){
                            spinnerSubGeneros.setSelection(i);
                            break;
                        }
                    }
                }
            }
            // Stops the indicator for both outcomes, including the first load started from
            // onCreate.
            if (swipeRefresh.isRefreshing())swipeRefresh.setRefreshing(false);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class registrArtista extends AsyncTask<String,Void,Integer>{

        @Override
        protected Integer doInBackground(String... params) {
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strRegistrandoArtista));
            progresoCarga = new Intent().setClass(RegistroArtista.this,ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga,0);
            try {
                responseReg = CONSULTA_SQL.registraArtista(ConexionSQL.conectar(),nombreGrupo,documento,numeroDocumento,
                        numeroTelefono,ciudad,genero,getString(R.string.strAddSubGenero).equals(subGeneroSelect)
                                ? nuevoGenero.getText().toString().trim() : subGeneroSelect,vozSelect,formatoSelect,cantidad,
                        nombreImagen);
                // cargaImagen returns once the upload is queued, so this method goes on to return
                // while the upload may still run; its delegate reads respuesta, which
                // onPostExecute sets.
                if (nombreImagen!=null)cargaImagen(rutaFoto);

                return responseReg;
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {

            // Copied into respuesta for the upload delegate and for the catch branch of
            // cargaImagen.
            respuesta = integer;
            // Without a connection nothing was uploaded, so no callback shows the message.
            if (integer == -1) {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(RegistroArtista.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);
            }
        }
    }
}
