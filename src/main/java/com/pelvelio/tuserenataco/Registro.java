/*
 * Collects a sign-up form (email, name, password typed twice, birth date from three linked
 * spinners and a terms checkbox), checks it field by field in a fixed order, and registers the
 * user in the background through ConsultasSQL. The year, month and day listeners write the shared
 * fields miAnio, miMes, midia, calendar and tiempoSel, which validaEdad and the insert read later.
 * The background task's result decides which Mensaje screen opens and with which request code.
 * Only request code 2 coming back with RESULT_OK closes this screen, returning the extra "termino"
 * set to 1 to the caller.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Registro extends AppCompatActivity {

    private EditText inputMail, inputNombre, inputClave, inputConformaClave;
    protected String correo, nombre, clave, dispositivo, codigo, confClave, envioMail;
    /**
     * Scratch result shared by all valida* methods; each one resets it before testing, so its
     * value only means something right after a call returns.
     */
    private boolean retorna;
    private CheckBox checkBoton;
    protected Toast toast;
    protected TextView tvTerminos, margenRegistro;
    protected Intent mensaje, terminos, cierraActividad, progresoCarga;
    protected Bundle pasaInfo, pasaError;
    /**
     * Bundle keys for the title and body text that every Mensaje screen opened from here is filled
     * with.
     */
    protected final String TITLE = "titulom", CONTEN = "contenidom";
    protected Date date;
    /**
     * miAnio, miMes (1 to 12) and midia hold the current spinner picks and stay 0 until a spinner
     * reports a selection. The birth date sent to the server is built from them as year-month-day
     * without zero padding, e.g. 1990-3-7.
     */
    protected int esteanio, miMes, miAnio, midia;
    private ArrayList<String> anioArray = new ArrayList<>();
    /**
     * Month labels; spinner position i stands for month i + 1.
     */
    private String[] mesArray = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    private ArrayList<String> diasArray = new ArrayList<>();
    protected ArrayAdapter<String> adapterAnio, adapterMes, adapterDia;
    protected Spinner spAnio, spDia, spMes;
    private Calendar calendar;
    /**
     * Milliseconds of the selected birth date as set on calendar; stays 0 until a spinner
     * selection sets it.
     */
    private long tiempoSel;
    private final ConsultasSQL CONSULTA_SQL = new ConsultasSQL();
    private static final String TAG = "REGISTRO ===";

    @Override
    @SuppressLint({"HardwareIds", "SimpleDateFormat"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_registro);

        inputMail = findViewById(R.id.inputMail);
        inputNombre = findViewById(R.id.inputNombreReg);
        inputClave = findViewById(R.id.inputClave);
        inputConformaClave = findViewById(R.id.inputConformaClave);
        checkBoton = findViewById(R.id.checkBoton);
        tvTerminos = findViewById(R.id.terminos);
        spAnio = findViewById(R.id.spAnio);
        spMes = findViewById(R.id.spMes);
        spDia = findViewById(R.id.spDia);

        dispositivo = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); /* Identificador alfanumérico único de 64 bits representado como una cadena hexadecimal de 16 dígitos*/

        margenRegistro = findViewById(R.id.margenRegistro);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The spacer is full width and one hundredth of the screen height; integer division drops
        // the remainder, so a 1920 px tall screen gives a 19 px margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels / 100);
        margenRegistro.setLayoutParams(params);

        date = new Date();
        // The current year comes from formatting today's date and becomes the top entry of the
        // year list.
        esteanio = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));

        anioArray.clear();
        // Years run newest first down to 1910, so position 0 in spAnio is the current year.
        for (int i = esteanio; i >= 1910; i--) {
            anioArray.add("" + i);
        }
        adapterAnio = new ArrayAdapter<String>(this, R.layout.spinner_item, anioArray);
        adapterMes = new ArrayAdapter<String>(this, R.layout.spinner_item, mesArray);
        spAnio.setAdapter(adapterAnio);
        spMes.setAdapter(adapterMes);

        spAnio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                miAnio = Integer.parseInt(anioArray.get(i));
                // The calendar is only rebuilt here once a month or day has been chosen, because
                // the calendar object is created by the month listener; before that only miAnio is
                // stored.
                if (miMes != 0 || midia != 0) {
                    calendar.set(miAnio, miMes - 1, midia);
                    tiempoSel = calendar.getTimeInMillis();
                }
                Log.d(TAG, "año: " + miAnio);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spMes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner positions are zero-based: miMes stores the human month number, while
                // Calendar.set below takes the zero-based i directly.
                miMes = i + 1;
                int cuantosDias;
                // A fresh Calendar is made on each month change and pinned to day 1, so
                // getActualMaximum gives that month's length in the chosen year; February gives 29
                // in 2000 and 28 in 1900.
                calendar = Calendar.getInstance();
                calendar.set(miAnio, i, 1);
                tiempoSel = calendar.getTimeInMillis();

                // The day list is rebuilt from 1 up to the new month length and handed to spDia
                // through a new adapter.
                diasArray.clear();
                cuantosDias = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int z = 1; z <= cuantosDias; z++) {
                    diasArray.add("" + z);
                }
                adapterDia = new ArrayAdapter<String>(Registro.this, R.layout.spinner_item, diasArray);
                spDia.setAdapter(adapterDia);
                Log.d(TAG, "FECHA: " + calendar.getTime());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spDia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The day label is parsed back to a number; miMes - 1 turns the stored human month
                // back into Calendar's zero-based month.
                midia = Integer.parseInt(diasArray.get(i));
                calendar.set(miAnio, miMes - 1, midia);
                tiempoSel = calendar.getTimeInMillis();
                Log.d(TAG, "fecha final: " + calendar.getTime());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        tvTerminos.setText(Html.fromHtml(getResources().getString(R.string.strAcptTermino)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the message shown after a successful registration and email; codes 0,
        // 1 and 3 come back here without closing the screen.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    cierraActividad = new Intent();
                    // The caller gets termino = 1 with RESULT_OK on every exit path of this
                    // screen: here, on back press and in salir.
                    cierraActividad.putExtra("termino", 1);
                    setResult(Activity.RESULT_OK, cierraActividad);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cierraActividad = new Intent();
        cierraActividad.putExtra("termino", 1);
        setResult(Activity.RESULT_OK, cierraActividad);
        finish();
    }

    /**
     * Gives the same result as onBackPressed, for leaving the screen without the back key.
     */
    public void salir() {
        cierraActividad = new Intent();
        cierraActividad.putExtra("termino", 1);
        setResult(Activity.RESULT_OK, cierraActividad);
        finish();
    }

    /**
     * Passes when the email field holds at least one character; no format check is made.
     */
    public boolean validaCorreo() {
        retorna = true;
        if (inputMail.getText() == null || inputMail.getText().length() < 1) {
            retorna = false;
        }
        return retorna;
    }

    public boolean validaNombre() {
        retorna = true;
        if (inputNombre.getText() == null || inputNombre.getText().length() < 1) {
            retorna = false;
        }
        return retorna;
    }

    /**
     * Compares the selected birth date with now minus 18 years; a date later than that cutoff
     * means under 18. Someone who turns 18 tomorrow fails, while someone who turned 18 yesterday
     * passes.
     */
    public boolean validaEdad() {
        retorna = true;
        Calendar annio18 = Calendar.getInstance();
        annio18.add(Calendar.YEAR, -18);
        if (tiempoSel > annio18.getTimeInMillis()) {
            retorna = false;
        }
        return retorna;
    }

    public boolean validaClave() {
        retorna = true;
        if (inputClave.getText() == null || inputClave.getText().length() < 1) {
            retorna = false;
        }
        return retorna;
    }

    /**
     * Counts raw characters before trimming, so leading or trailing spaces count toward the
     * 8-character minimum. validador only reaches it after validaClave has ruled out an empty
     * field.
     */
    public boolean validaLargoClave() {
        retorna = true;
        if (inputClave.getText().length() < 8) {
            retorna = false;
        }
        return retorna;
    }

    public boolean validaConfirnaClave() {
        retorna = true;
        if (inputConformaClave.getText() == null || inputConformaClave.getText().length() < 1) {
            retorna = false;
        }
        return retorna;
    }

    /**
     * Compares both passwords after trimming and stores them in clave and confClave; validador
     * later overwrites clave with the hashed value.
     */
    public boolean validaConfirmacion() {
        retorna = false;
        clave = inputClave.getText().toString().trim();
        confClave = inputConformaClave.getText().toString().trim();
        if (clave.equals(confClave)) {
            retorna = true;
        }
        return retorna;
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing one centered toast
     * and, for text fields, focusing that input. The order is email, name, age, password present,
     * password length, confirmation present, match, then the terms checkbox. Only when all pass
     * does it read the trimmed values, create a code with Servicios.generaClave, hash the password
     * with Hash.sha1 and start the background registration.
     */
    public void validador(View view) {
        if (validaCorreo()) {
            if (validaNombre()) {
                if (validaEdad()) {
                    if (validaClave()) {
                        if (validaLargoClave()) {
                            if (validaConfirnaClave()) {
                                if (validaConfirmacion()) {
                                    if (checkBoton.isChecked()) {
                                        correo = inputMail.getText().toString().trim();
                                        nombre = inputNombre.getText().toString().trim();
                                        codigo = Servicios.generaClave();
                                        clave = Hash.sha1(inputClave.getText().toString().trim());
                                        // Argument order matters: doInBackground reads
                                        // params[0..4] as email, name, hashed password, device id
                                        // and code.
                                        new registraUsuario().execute(correo, nombre, clave, dispositivo, codigo);
                                    } else {
                                        toast = Toast.makeText(this, Html.fromHtml(getResources().getString(R.string.strAceptaPoliticas)), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        toast.show();
                                    }
                                } else {
                                    toast = Toast.makeText(this, getResources().getString(R.string.strNoCoinciden), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast.show();
                                }
                            } else {
                                toast = Toast.makeText(this, getResources().getString(R.string.strConfClaveVacia), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                                inputConformaClave.requestFocus();
                            }
                        } else {
                            toast = Toast.makeText(this, getResources().getString(R.string.strClaveCorta), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                            inputClave.requestFocus();
                        }
                    } else {
                        toast = Toast.makeText(this, getResources().getString(R.string.strClaveVacia), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        inputClave.requestFocus();
                    }
                } else {
                    toast = Toast.makeText(this, getResources().getString(R.string.strAlertaEdad), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            } else {
                toast = Toast.makeText(this, getResources().getString(R.string.strNombreVacio), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                inputNombre.requestFocus();
            }
        } else {
            toast = Toast.makeText(this, getResources().getString(R.string.strMailVacio), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            inputMail.requestFocus();
        }
    }

    public void verTerminos(View view) {
        terminos = new Intent().setClass(this, TerminosCondiciones.class);
        startActivity(terminos);
    }

    /**
     * Inserts the user off the UI thread and then acts on the integer result: 0 means the email is
     * already registered, -1 means the connection or driver setup failed, and any other value
     * counts as success and sends the validation email.
     */
    @SuppressLint("StaticFieldLeak")
    public class registraUsuario extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Opens the ProgresoCarga screen with a loading text and request code 0 before the
            // query starts.
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strRegistrandoUsuer));
            progresoCarga = new Intent().setClass(Registro.this, ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);
            try {
                // The birth date is added as a seventh argument, built from the spinner fields as
                // they are when the task runs.
                return CONSULTA_SQL.registraUsuarios(ConexionSQL.conectar(), params[0], params[1], params[2], params[3], params[4], miAnio + "-" + miMes + "-" + midia);
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                // Every connection and driver-loading failure collapses into -1, which
                // onPostExecute shows as a connection error.
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The error messages use request codes 0 and 1, so onActivityResult leaves this screen
            // open for another try.
            if (integer == 0) {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorRegistrar));
                pasaError.putString(CONTEN, String.format(getResources().getString(R.string.strUsuarioYaEsta), correo));
                mensaje = new Intent().setClass(Registro.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 0);
            } else if (integer == -1) {
                pasaError = new Bundle();
                pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaError.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(Registro.this, Mensaje.class);
                mensaje.putExtras(pasaError);
                startActivityForResult(mensaje, 1);
            } else {
                // Servicios.enviaCorreo answers with a string. "0", compared without case, counts
                // as sent; any other value is placed inside the error message text.
                envioMail = Servicios.enviaCorreo(correo, getResources().getString(R.string.strValidacionMail), codigo, 1);
                if (envioMail.equalsIgnoreCase("0")) {
                    pasaInfo = new Bundle();
                    pasaInfo.putString(TITLE, getResources().getString(R.string.strUserregistrado));
                    pasaInfo.putString(CONTEN, String.format(getResources().getString(R.string.strUserRegCorrCont), correo));
                    mensaje = new Intent().setClass(Registro.this, Mensaje.class);
                    mensaje.putExtras(pasaInfo);
                    // Request code 2 is what onActivityResult waits for to close registration once
                    // this message returns RESULT_OK.
                    startActivityForResult(mensaje, 2);
                } else {
                    pasaInfo = new Bundle();
                    pasaInfo.putString(TITLE, getResources().getString(R.string.strMailError));
                    pasaInfo.putString(CONTEN, String.format(getResources().getString(R.string.strMailErrorContent), envioMail));
                    mensaje = new Intent().setClass(Registro.this, Mensaje.class);
                    mensaje.putExtras(pasaInfo);
                    // Code 3 keeps this screen open even though the user row was already inserted.
                    startActivityForResult(mensaje, 3);
                }
            }
        }
    }
}
