/*
 * Shows a booking form (city, genre and hours spinners, four text fields, a map link) and
 * publishes it as a ModelPlaya record through ConsultasSQL. The spinner listeners store the chosen
 * index and text in fields. The search button runs validador, which checks the fields in a fixed
 * order and opens a confirmation dialog when all pass. Continuing copies the form into playa and
 * runs publicaEvento, which opens a progress screen, uploads the record and then opens Mensaje.
 * The static Inicio.position is shared with the rest of the app: it is shown after the map screen
 * returns, used by address validation, sent with the record, and cleared on success, destroy and
 * detach.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;

public class FReservaYa extends Fragment {
    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must stay
     * even though it does nothing.
     */
    public FReservaYa(){
    }

    protected Button btnBuscaGrupoRPY;

    protected Spinner spinnerCiudadRPY;
    protected Spinner spinnerGenerosRPY;
    protected Spinner spinnerHorasRPY;

    protected Intent progresoCarga;
    protected Intent mensaje;
    protected Intent mapa;

    protected View vReservaYa;

    protected ArrayAdapter<String> adapterCiudad;
    protected ArrayAdapter<String> adapterGenero;
    protected ArrayAdapter<String> adapterHoras;

    private EditText inputNameRPY;
    private EditText inputDireccionRPY;
    private EditText inputTelefonoRPY;
    private EditText inputMotivoRPY;
    public TextInputLayout verMapa;

    public Toast toast;

    /**
     * The same instance is reused for every publish; llamaTarea overwrites all its fields before
     * each upload.
     */
    private ModelPlaya playa = new ModelPlaya();

    private TextView tvPosicion;

    private String generoString, ciudadString;

    /**
     * Each value is a spinner position. The validators treat position 0 of every spinner as no
     * choice made.
     */
    private int indiceCiudad, indiceGenero, indiceHora;
    private Object item;
    /**
     * Scratch result shared by all validators. Each one resets it to true before its test, so no
     * result carries over from the previous call.
     */
    private boolean paRetorno;
    /**
     * Set only by the hours listener from its index, for example index 2 gives 3600. It keeps its
     * previous value, or 0 if none was set, when index 0 is picked.
     */
    private long tiempoCaduca;

    /**
     * Extra keys under which the title and body text are passed to the Mensaje activity.
     */
    protected final String TITLE = "titulom";
    protected final String CONTEN = "contenidom";

    private Bundle pasaInfo;
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the host attaches the returned view itself.
        vReservaYa = inflater.inflate(R.layout.fragment_reserva_ya, container, false);

        spinnerCiudadRPY = vReservaYa.findViewById(R.id.spinnerCiudadRPY);
        spinnerGenerosRPY = vReservaYa.findViewById(R.id.spinnerGenerosRPY);
        spinnerHorasRPY = vReservaYa.findViewById(R.id.spinnerHorasRPY);

        btnBuscaGrupoRPY = vReservaYa.findViewById(R.id.btnBuscaGrupoRPY);

        inputNameRPY = vReservaYa.findViewById(R.id.inputNameRPY);
        inputDireccionRPY = vReservaYa.findViewById(R.id.inputDireccionRPY);
        inputTelefonoRPY = vReservaYa.findViewById(R.id.inputTelefonoRPY);
        inputMotivoRPY = vReservaYa.findViewById(R.id.inputMotivoRPY);
        verMapa = vReservaYa.findViewById(R.id.verMapa);
        tvPosicion = vReservaYa.findViewById(R.id.posicion);

        // Each adapter lists its string array in order, so a spinner position is also the array
        // index that the listeners and validators rely on.
        adapterCiudad = new ArrayAdapter<>(getContext(), R.layout.spinner_item, getResources().getStringArray(R.array.ciudades_array));
        adapterGenero = new ArrayAdapter<>(getContext(), R.layout.spinner_item, getResources().getStringArray(R.array.generos_array));
        adapterHoras = new ArrayAdapter<>(getContext(), R.layout.spinner_item ,getResources().getStringArray(R.array.horas_array));

        spinnerCiudadRPY.setAdapter(adapterCiudad);
        spinnerGenerosRPY.setAdapter(adapterGenero);
        spinnerHorasRPY.setAdapter(adapterHoras);

        spinnerCiudadRPY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                indiceCiudad = i;
                // item is shared by the city and genre listeners and is only read right after it
                // is set.
                item = adapterView.getItemAtPosition(i);
                ciudadString = item.toString().trim();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerGenerosRPY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                indiceGenero = i;
                item = adapterView.getItemAtPosition(i);
                generoString = item.toString().trim();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerHorasRPY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                indiceHora = i;

                // Maps positions 1 to 10 to values from 1800 up to 43200, for example index 7
                // gives 14400. Index 0 and any index above 10 leave tiempoCaduca unchanged, and
                // validacadicidad rejects index 0 anyway.
                switch (indiceHora){
                    case 0:break;
                    case 1: tiempoCaduca = 1800;break;
                    case 2: tiempoCaduca = 3600;break;
                    case 3: tiempoCaduca = 5400;break;
                    case 4: tiempoCaduca = 7200;break;
                    case 5: tiempoCaduca = 9000;break;
                    case 6: tiempoCaduca = 10800;break;
                    case 7: tiempoCaduca = 14400;break;
                    case 8: tiempoCaduca = 18000;break;
                    case 9: tiempoCaduca = 21600;break;
                    case 10: tiempoCaduca = 43200;break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btnBuscaGrupoRPY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form is only processed when Inicio.isTutor is false; otherwise the click
                // does nothing.
                if(!Inicio.isTutor){
                    validador();
                }
            }
        });

        verMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Inicio.isTutor){
                    mapa = new Intent().setClass(getContext(), Mapa.class);
                    // Request code 3 sends the map result to the position branch of
                    // onActivityResult.
                    startActivityForResult(mapa, 3);
                }
            }
        });
        return vReservaYa;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the success message started by onPostExecute; once it returns, a back press
        // leaves this screen. Code 1 (failure) has no branch, so the form stays open with its
        // input for a retry.
        if(requestCode == 2){
            getActivity().onBackPressed();
        }

        // This runs for any resultCode and shows whatever Inicio.position holds at that moment,
        // with fixed text when it is null.
        if(requestCode == 3){
            if (Inicio.position == null) {
                tvPosicion.setText("sin posición global");
            } else {
                tvPosicion.setText(Inicio.position);
            }
        }
    }

    private boolean validaNombre(){
        paRetorno = true;
        // Fails on a missing or empty text. Whitespace-only input passes here, though llamaTarea
        // later trims it to an empty string.
        if(inputNameRPY.getText() == null || inputNameRPY.getText().length() < 1) {
            paRetorno = false;
        }
        return paRetorno;
    }

    private boolean validaCiudad(){
        paRetorno = true;
        if(indiceCiudad == 0 ) {
            paRetorno = false;
        }
        return paRetorno;
    }

    private boolean validaDireccion(){
        paRetorno = true;
        // Fails only when both sources are missing: the typed address is empty and Inicio.position
        // is null or shorter than 3 characters. Either one alone is enough to pass.
        if((inputDireccionRPY.getText() == null || inputDireccionRPY.getText().length() < 1) && (Inicio.position == null || Inicio.position.length() < 3)) {
            paRetorno = false;
        }
        return paRetorno;
    }

    private boolean validaTelefono(){
        paRetorno = true;
        if(inputTelefonoRPY.getText() == null || inputTelefonoRPY.getText().length() < 1) {
            paRetorno = false;
        }
        return paRetorno;
    }

    private boolean validaMotivo(){
        paRetorno = true;
        if(inputMotivoRPY.getText() == null || inputMotivoRPY.getText().length() < 1) {
            paRetorno = false;
        }
        return paRetorno;
    }

    private boolean validaGenero(){
        paRetorno = true;
        if(indiceGenero == 0 ) {
            paRetorno = false;
        }
        return paRetorno;
    }

    private boolean validacadicidad(){
        paRetorno = true;
        if(indiceHora == 0 ) {
            paRetorno = false;
        }
        return paRetorno;
    }

    /**
     * Checks run in this order: name, phone, reason, address, city, genre, expiry. Only the first
     * failure is reported as a centred long toast. Failed text fields also get focus; failed
     * spinners do not. The dialog appears only when all seven pass.
     */
    private void validador(){
        if (validaNombre()){
            if (validaTelefono()){
                if (validaMotivo()){
                    if(validaDireccion()){
                        if (validaCiudad()){
                            if(validaGenero()){
                                if(validacadicidad()){
                                    alertaDialogo(getString(R.string.strPublicarEvento));
                                } else{
                                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strCaducidadInvalida), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast.show();
                                }
                            } else{
                                toast = Toast.makeText(getContext(), getResources().getString(R.string.strGeneroVacio), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                            }
                        } else{
                            toast = Toast.makeText(getContext(), getResources().getString(R.string.strCiudadNoValida), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    } else{
                        toast = Toast.makeText(getContext(), getResources().getString(R.string.strDireccionVacia), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        inputDireccionRPY.requestFocus();
                    }
                }else{
                    toast = Toast.makeText(getContext(), getResources().getString(R.string.strMotivoVacio), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    inputMotivoRPY.requestFocus();
                }
            } else {
                toast = Toast.makeText(getContext(), getResources().getString(R.string.strTelefonoVacio), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                inputTelefonoRPY.requestFocus();
            }
        } else{
            toast = Toast.makeText(getContext(), getResources().getString(R.string.strNombreVacio), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0,0);
            toast.show();
            inputNameRPY.requestFocus();
        }
    }

    public void alertaDialogo(String titulo){
        // The popup theme is applied before the builder is created and AppTheme is restored right
        // after show, so only this dialog is built under it.
        getActivity().setTheme(R.style.ventanaEmergente);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setPositiveButton(R.string.strContinuar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the positive button starts the upload; the negative button just closes the
                // dialog.
                llamaTarea();
            }
        });
        builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.setMessage(null)
                .setTitle(Html.fromHtml(titulo));

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alerta = builder.create();
        alerta.show();
        getActivity().setTheme(R.style.AppTheme);
    }

    public void llamaTarea(){
        // The text fields are trimmed here, while city and genre come from the strings already
        // trimmed by the spinner listeners.
        playa.setNombre(inputNameRPY.getText().toString().trim());
        playa.setCiudad(ciudadString);
        playa.setDireccion(inputDireccionRPY.getText().toString().trim());
        playa.setTelefono(inputTelefonoRPY.getText().toString().trim());
        playa.setMotivo(inputMotivoRPY.getText().toString().trim());
        playa.setGenero(generoString);
        playa.setTiempo(tiempoCaduca);
        // The position is sent as it stands and may be null when the map was never used.
        playa.setPosition(Inicio.position);
        // A fresh task is created on each call because an AsyncTask instance can be executed only
        // once.
        new FReservaYa.publicaEvento().execute();
    }

    //Tarea asincrona para conectarse a la bbdd

    @SuppressLint("StaticFieldLeak")
    public class publicaEvento extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... voids) {
            // The progress screen is started with request code 0, which onActivityResult does not
            // handle.
            pasaInfo = new Bundle();
            pasaInfo.putString("textoCarga", getResources().getString(R.string.strPublicando));
            progresoCarga = new Intent().setClass(getContext(), ProgresoCarga.class);
            progresoCarga.putExtras(pasaInfo);
            startActivityForResult(progresoCarga, 0);

            try {
                // Returns whatever subeAPlaya returns. Any of the four listed exceptions,
                // including a failed ConexionSQL.conectar, is turned into -1.
                return CONSULTAS_SQL.subeAPlaya(ConexionSQL.conectar(), playa);
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Si el usuario ya dejó la pantalla no hay dónde mostrar el resultado
            if (!isAdded()) return;

            // Only -1 counts as failure; any other value, including 0, takes the success branch.
            if (result == -1){
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strErrorConexion));
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strProConSer));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 1);
            }
            else {
                // Clearing the shared position after a successful publish means the next form does
                // not reuse it, in either address validation or the record.
                Inicio.position = null;
                pasaInfo = new Bundle();
                pasaInfo.putString(TITLE, getResources().getString(R.string.strPublicandoCorrecto));
                pasaInfo.putString(CONTEN, getResources().getString(R.string.strPublicandoCorrectoConte));
                mensaje = new Intent().setClass(getContext(), Mensaje.class);
                mensaje.putExtras(pasaInfo);
                startActivityForResult(mensaje, 2);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared position is also cleared when the fragment is destroyed, so a later form
        // starts without it.
        Inicio.position = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detach clears it too, which covers the case where the fragment leaves its activity
        // without being destroyed first.
        Inicio.position = null;
    }
}
