/*
 * Collects a booking request for one artist, sends it to the database in the background, and then
 * closes with a result for the screen that opened it. The form's values come from the user, from a
 * date screen and then an hour screen chained through request codes 3 and 4, and optionally from
 * an earlier contract found in Inicio's static datosContrato list. validaCampos checks the fields
 * in a fixed order and only then starts the contratar task. The task saves the contract and sends
 * a notification. Its Mensaje screen returns with request code 1 or 2, and that makes this
 * activity finish with "termino" set to "ko" or "ok".
 */
package com.pelvelio.tuserenataco;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import static com.pelvelio.tuserenataco.Inicio.datosContrato;
import static com.pelvelio.tuserenataco.Inicio.datosDelArtista;
import static com.pelvelio.tuserenataco.Inicio.identificador;
import static com.pelvelio.tuserenataco.Inicio.indice;
import static com.pelvelio.tuserenataco.Inicio.nombre;
import static com.pelvelio.tuserenataco.Inicio.position;

public class Contratar extends AppCompatActivity {

    private static final String TAG = "CONTRATA ===";

    protected final String TITLE = "titulom";
    protected final String CONTEN = "contenidom";

    /**
     * One instance is shared by the background task and onPostExecute. Each query it runs gets its
     * own connection from ConexionSQL.conectar().
     */
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();

    protected Intent progresoCarga;
    protected Intent mensaje;
    protected Intent horasDia;
    private Bundle pasaInfo;

    /**
     * The token is read in doInBackground and only used later, in onPostExecute, as the "token"
     * entry of the notification map.
     */
    private String tokenCliente;

    protected TextView tituloContrata;
    private EditText nombreContrata;
    private EditText direccionContrata;
    private EditText telefonoContrata;
    private EditText motivoContrata;
    protected TextView posicionContrata;
    protected TextView fechaContrata;
    private ViewGroup contMapa;
    private Button btnContrata;

    protected Date date;
    protected Date dateComp;
    protected Toast toast;
    protected Intent datePcker;
    protected Intent cierraActividad;


    protected String fechaString;
    protected String horaString;
    /**
     * The chosen event time in milliseconds since the epoch. validaCampos compares it with the
     * current time, and it is also sent as the "unixtime" field.
     */
    private long unixtime;

    private Bundle datos;

    protected String artista;
    protected int idartista;

    private Map<String, String> notify = new HashMap<>();

    private Map<String, String> datosContrata = new HashMap<>();

    /**
     * Stays 0 unless a pending contract was loaded in onCreate; then it holds that contract's id
     * and is sent as "evento".
     */
    protected int evento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Bundle extras
        datos = getIntent().getExtras();
        // The extras are read before super.onCreate. The artist id and name read here are only
        // used for the title; the values that get submitted come from datosDelArtista at indice.
        idartista = datos.getInt("idartista", 0);
        artista = datos.getString("artista", "Not artist!");
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call has to stay above
        // the next line.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_contratar);

        tituloContrata = findViewById(R.id.tituloContrata);
        nombreContrata = findViewById(R.id.nombreContrata);
        direccionContrata = findViewById(R.id.direccionContrata);
        telefonoContrata = findViewById(R.id.telefonoContrata);
        motivoContrata = findViewById(R.id.motivoContrata);
        posicionContrata = findViewById(R.id.posicionContrata);
        fechaContrata = findViewById(R.id.fechaContrata);
        contMapa = findViewById(R.id.contMapa);
        btnContrata = findViewById(R.id.btnContrata);

        //Configuración global tamaño borde tarjeta
        ViewGroup contenedorContra = findViewById(R.id.consContrato);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float units = 40; //Cantidad en dps
        // Converts 40 dp to pixels, rounded to the nearest pixel. At density 2.0 this is 40 × 2.0
        // + 0.5 = 80.5, which truncates to 80, so on a 1080 px wide screen the card becomes 1000
        // px wide.
        int borde = (int) (units * getResources().getDisplayMetrics().density + 0.5f);
        contenedorContra.setLayoutParams(new FrameLayout.LayoutParams(displayMetrics.widthPixels - borde, ViewGroup.LayoutParams.WRAP_CONTENT));

        tituloContrata.setText(getResources().getString(R.string.strContrataArtista) + ": \n " + artista);

        // Only the first element of the shared list is looked at. A contract in state 1 fills in
        // the form so it can be sent again; any other state clears the shared list, so later
        // screens no longer see that contract.
        if (!datosContrato.isEmpty()) {
            Log.d(TAG, "datosContrato: " + datosContrato.toString());
            Log.d(TAG, "Id_contrato: " + datosContrato.get(0).getId_contrato());
            Log.d(TAG, "Estado: " + datosContrato.get(0).getEstado());
            if (datosContrato.get(0).getEstado() == 1) {
                nombreContrata.setText(datosContrato.get(0).getMonbre());
                direccionContrata.setText(datosContrato.get(0).getDireccion());
                telefonoContrata.setText(datosContrato.get(0).getTelefono());
                motivoContrata.setText(datosContrato.get(0).getMotivo());
                if (datosContrato.get(0).getPosision() != null) {
                    // The saved position also replaces the static position, because
                    // validaDireccion and the submitted "posit" field both read that static value.
                    position = datosContrato.get(0).getPosision();
                    posicionContrata.setText(position);
                }
                fechaContrata.setText(datosContrato.get(0).getFecha() + " " + datosContrato.get(0).getHora());
                fechaString = datosContrato.get(0).getFecha();
                horaString = datosContrato.get(0).getHora();
                // The stored value is in seconds and this class works in milliseconds, so
                // 1700000000 becomes 1700000000000. The date field is left null here, which later
                // selects the message without a formatted date.
                unixtime = datosContrato.get(0).getUnixtime() * 1000;
                evento = datosContrato.get(0).getId_contrato();
            } else {
                datosContrato.clear();
                evento = 0;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Select Date
        if (requestCode == 3 && resultCode == RESULT_OK) {
            unixtime = data.getExtras().getLong("unixTime");
            horasDia = new Intent().setClass(this, HorasDia.class);
            datos = new Bundle();
            datos.putLong("unixTime", unixtime);
            horasDia.putExtras(datos);
            startActivityForResult(horasDia, 4);
        }

        //Select hora
        if (requestCode == 4 && resultCode == RESULT_OK) {
            unixtime = data.getExtras().getLong("unixTime");
            date = new Date(unixtime);
            // These strings use the device's default locale and time zone. They become the "fecha"
            // and "hora" fields and fill in the notification text.
            fechaString = new SimpleDateFormat("yyyy-MM-dd").format(date);
            horaString = new SimpleDateFormat("HH:mm").format(date);
            SimpleDateFormat strDate = new SimpleDateFormat("EEEE dd MMMM yyyy");
            fechaContrata.setText(horaString + " " + strDate.format(date));
        }

        //Vuelta de mensaje ok
        if (requestCode == 2) {
            cierraActividad = new Intent();
            cierraActividad.putExtra("termino", "ok");
            setResult(RESULT_OK, cierraActividad);
            finish();
        }

        //Vuelta de mensaje Erro1
        if (requestCode == 1) {
            cierraActividad = new Intent();
            cierraActividad.putExtra("termino", "ko");
            setResult(RESULT_OK, cierraActividad);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 7 is made in addMap. The map is added only when fine location is granted; if the
        // user grants only coarse location, nothing is inflated here.
        if (requestCode == 7 && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Se le dio permisos");
            LayoutInflater inflater = LayoutInflater.from(this);
            RelativeLayout mapa = (RelativeLayout) inflater.inflate(R.layout.view_map, null, false);
            contMapa.addView(mapa);
        }
    }

    public void addMap(View v) {
        //Solicitación de permisos de GPS al usuario
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 7);

        } else {
            // The map layout is inflated at most once. Later calls just make the existing child
            // visible again after delMap has hidden it.
            if (contMapa.getChildCount() > 0) {
                Log.d(TAG, "mostrando mapa");
                contMapa.setVisibility(View.VISIBLE);
            } else {

                Log.d(TAG, "agregando mapa");
                LayoutInflater inflater = LayoutInflater.from(this);
                RelativeLayout mapa = (RelativeLayout) inflater.inflate(R.layout.view_map, null, false);
                contMapa.addView(mapa);
                Log.d(TAG, "mapa agregado");
            }
        }
    }

    public void delMap(View v) {
        // INVISIBLE hides the map but keeps its space in the layout.
        contMapa.setVisibility(View.INVISIBLE);
        Log.d(TAG, "Posicion pasada: " + position);
        if (position != null) {
            // Removes every character other than digits, spaces, commas, periods and minus signs.
            // For example, "lat/lng: (19.43,-99.13)" becomes " 19.43,-99.13", and the cleaned
            // value is written back to the shared static.
            position = position.replaceAll("[^0-9 ,.-]", "");
            Log.d(TAG, "Nueva Posicion: " + position);
            posicionContrata.setText(position);
        } else {
            posicionContrata.setText("sin posición global");
        }
    }

    public void muestraCalendario(View v) {
        datePcker = new Intent().setClass(this, MyDatePicker.class);
        // The picker's answer comes back in onActivityResult under request code 3.
        startActivityForResult(datePcker, 3);
    }

    /**
     * A single field shared by the four validators. Each one resets it to true before checking, so
     * a result from an earlier call never carries over.
     */
    private boolean paRetornar;

    private boolean validaNombre() {
        paRetornar = true;
        if (nombreContrata.getText() == null || nombreContrata.getText().length() < 1)
            paRetornar = false;
        return paRetornar;
    }

    private boolean validaDireccion() {
        paRetornar = true;
        // The address passes if either the typed address is not empty or the map position has at
        // least three characters, so a position alone is enough.
        if ((direccionContrata.getText() == null || direccionContrata.getText().length() < 1) &&
                (position == null || position.length() < 3))
            paRetornar = false;
        return paRetornar;
    }

    private boolean validaTelefono() {
        paRetornar = true;
        if (telefonoContrata.getText() == null || telefonoContrata.getText().length() < 1)
            paRetornar = false;
        return paRetornar;
    }

    private boolean validaMotivo() {
        paRetornar = true;
        if (motivoContrata.getText() == null || motivoContrata.getText().length() < 1)
            paRetornar = false;
        return paRetornar;
    }

    public void validaCampos(View v) {
        // The checks run in order: name, phone, reason, a chosen date, a time in the future, a
        // time more than one hour ahead, and then the address. The first one that fails shows its
        // toast and stops; nothing is sent unless all of them pass.
        if (validaNombre())
            if (validaTelefono())
                if (validaMotivo())
                    if (fechaString != null) {
                        dateComp = new Date();
                        // The first test rejects past times. The second asks for more than
                        // 3,600,000 ms (one hour) of lead time.
                        if (dateComp.getTime() < unixtime)
                            if (dateComp.getTime() < unixtime - 3600000)
                                if (validaDireccion()) {
                                    // The button is turned off before the task starts, so a second
                                    // tap cannot send a duplicate contract. No code in this
                                    // activity turns it back on.
                                    btnContrata.setEnabled(false);
                                    datosContrata.put("idarti", "" + datosDelArtista.get(indice).getId_artista());
                                    datosContrata.put("nombre_artista", datosDelArtista.get(indice).getNombre_artista());
                                    datosContrata.put("nombre", nombreContrata.getText().toString().trim());
                                    datosContrata.put("direc", direccionContrata.getText().toString().trim());
                                    datosContrata.put("posit", position);
                                    datosContrata.put("telefono", telefonoContrata.getText().toString().trim());
                                    datosContrata.put("motivo", motivoContrata.getText().toString().trim());
                                    datosContrata.put("fecha", fechaString);
                                    datosContrata.put("hora", horaString);
                                    datosContrata.put("unixtime", "" + unixtime);
                                    datosContrata.put("ciudad", datosDelArtista.get(indice).getCiudad());
                                    datosContrata.put("genero", datosDelArtista.get(indice).getGenero());
                                    datosContrata.put("evento", "" + evento);
                                    // The task's String parameters are never read. It takes all
                                    // its input from datosContrata and the shared Inicio fields.
                                    new contratar().execute();
                                } else {
                                    toast = Toast.makeText(this, getResources().getString(R.string.strDireccionVacia), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast.show();
                                    direccionContrata.requestFocus();
                                }
                            else {
                                long timeNow = dateComp.getTime();
                                // The cast applies to the difference before the division. That
                                // difference is always under one hour here, so it fits in an int.
                                // For example, 40 minutes ahead is 2,400,000 ms, and dividing by
                                // 60000 gives minutesMore = 40.
                                int minutesMore = (int) (unixtime - timeNow) / 60000;
                                toast = Toast.makeText(this, Html.fromHtml(String.format(getString(R.string.strSoloMinutos), minutesMore)), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                            }
                        else {
                            toast = Toast.makeText(this, getResources().getString(R.string.strFechaOld), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    } else {
                        toast = Toast.makeText(this, getResources().getString(R.string.strSelecFecha), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                else {
                    toast = Toast.makeText(this, getResources().getString(R.string.strMotivoVacio), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    motivoContrata.requestFocus();
                }
            else {
                toast = Toast.makeText(this, getResources().getString(R.string.strTelefonoVacio), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                telefonoContrata.requestFocus();
            }
        else {
            toast = Toast.makeText(this, getResources().getString(R.string.strNombreVacio), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            nombreContrata.requestFocus();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class contratar extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            // The progress screen is started with request code 0, and onActivityResult does not
            // handle that code.
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strContratando));
            progresoCarga = new Intent().setClass(Contratar.this, ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);
            try {
                // The token is read before the contract is inserted. If either query throws one of
                // the caught exceptions, the method falls through and returns -1.
                tokenCliente = CONSULTAS_SQL.getToken(ConexionSQL.conectar(), datosDelArtista.get(indice).getId_artista());
                // The value returned by contratArtista becomes the event id, "ideven", in the
                // notification. Any value other than -1 counts as success.
                return CONSULTAS_SQL.contratArtista(ConexionSQL.conectar(), datosContrata);
            } catch (SQLException | ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer theGiveId) {
            // -1 means the database work failed. The error message is opened with request code 1,
            // and when it closes the activity finishes with "termino" set to "ko".
            if (theGiveId == -1) {
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(Contratar.this, Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 1);
            } else {
                try {
                    // The notification carries both the artist's id and the shared identificador,
                    // and its body is built from the saved form fields.
                    notify.put("name_artist", nombre);
                    notify.put("title", getResources().getString(R.string.strEventoNuevo));
                    notify.put("body", String.format(getResources().getString(R.string.strEventoNuevoBody), nombre));
                    notify.put("idmio", "" + datosDelArtista.get(indice).getId_artista());
                    notify.put("idchater", "" + identificador);
                    notify.put("titulo", getResources().getString(R.string.strEventoNuevo));
                    notify.put("extra", String.format(getResources().getString(R.string.strEventoNuevoBody), nombre));
                    notify.put("cuerpo", String.format(getResources().getString(R.string.strEventoNuevoCuerpo), fechaString, horaString, datosContrata.get("direc"), datosContrata.get("motivo")));
                    notify.put("extra1", getResources().getString(R.string.strExtraVerSolic));
                    notify.put("ideven", "" + theGiveId);
                    notify.put("token", tokenCliente);

                    //Notification
                    CONSULTAS_SQL.notifica(Contratar.this, ConexionSQL.conectar(), notify);

                } catch (SQLException | ClassNotFoundException | JSONException | IllegalAccessException | InstantiationException e) {
                    e.printStackTrace();
                }

                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strEventoEnviado));
                // date is set only when a time is picked through the hour screen. A contract
                // loaded from datosContrata keeps date null, so it gets the message without a
                // formatted date.
                if (date == null) {
                    pasaInfo.putString(CONTEN, String.format(getResources().getString(R.string.strContratadoConten2), datosDelArtista.get(indice).getNombre_artista()));
                } else {
                    // Builds a Spanish phrase "<weekday day> de <month> del <year>" from the
                    // picked date, using the device locale's names for the weekday and month.
                    String realConten = "%s de %s del %s";
                    SimpleDateFormat day = new SimpleDateFormat("EEEE dd");
                    SimpleDateFormat month = new SimpleDateFormat("MMMM");
                    SimpleDateFormat year = new SimpleDateFormat("yyyy");
                    realConten = String.format(realConten, day.format(date), month.format(date), year.format(date));
                    pasaInfo.putString(CONTEN, String.format(getResources().getString(R.string.strContratadoConten), datosDelArtista.get(indice).getNombre_artista(), realConten, datosContrata.get("direc")));
                }
                mensaje = new Intent().setClass(Contratar.this, Mensaje.class);
                mensaje.putExtras(pasaInfo);
                // Request code 2 brings control back to onActivityResult, which finishes the
                // activity with "termino" set to "ok".
                startActivityForResult(mensaje, 2);
            }
        }
    }
}
