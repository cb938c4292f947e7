package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Birth date picker. It returns "fechanace" as year-month-day without zero padding, e.g.
 * "1990-3-7", only when the age check passes and the terms box is ticked.
 */
public class BirthDay extends AppCompatActivity {
	
	//Tag para el log
	private static final String TAG = "BIRTHDAY";
	
	//Adapatadores y Spinners
	protected ArrayAdapter<String> adapterAnio, adapterMes, adapterDia;
	protected Spinner spAnio, spMes, spDia;
	
	//Cajas de texto y otros adicionales
	protected Button btnGuardaFecha;
	protected CheckBox checkBoton;
	protected TextView terminosBirthday, margenBirthday;
	protected ViewGroup parentBirthday;
	
	//Valores int a enviar
	protected int miMes, miAnio, midia;
	//Valor boolean de retorno
	protected boolean retorna;
	//Calendar para manejar fechas
	private Calendar calendar;
	//Long para almacenar el tiempo seleccionado
	private long tiempoSel;

	//Array de strings con inicializaciones
	private ArrayList<String> anioArray = new ArrayList<>();
	private ArrayList<String> diasArray = new ArrayList<>();
	private String[] mesArray = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
	
	//Toast
		protected Toast toast;
	/*TODO desde esta clase tambien se esta llamando a la actividad de terminos y condiciones*/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vista_birth_day);
		
		//Inicializamos las cajas
		terminosBirthday = findViewById(R.id.terminosBirthday);
		margenBirthday = findViewById(R.id.margenBirthday);
		btnGuardaFecha = findViewById(R.id.btnGuardaFecha);
		checkBoton = findViewById(R.id.checkBoton);
		spAnio = findViewById(R.id.fAnio);
		spMes = findViewById(R.id.fMes);
		spDia = findViewById(R.id.fDia);
		
		//Ajustamos el tamaño de las cajas a cada ppi de cada smartphone
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		LinearLayout.LayoutParams ajusteAltura = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100);
		margenBirthday.setLayoutParams(ajusteAltura);
		
		/**
		 * Preparamos los spinners
		 * */
		
        /*obtener los años*/
        Date hoy = new Date();
		// Current year from the device clock. It is the first entry of the year list.
		int anioActual = Integer.parseInt(new SimpleDateFormat("yyyy").format(hoy));
        
        anioArray.clear();
        // Years run newest first, down to 1910 inclusive, so position 0 is the current year.
        for(int c = anioActual; c >= 1910; c--){
        	anioArray.add(""+c);
        }//for
        
		adapterAnio = new ArrayAdapter<>(BirthDay.this, R.layout.spinner_item, anioArray);
		adapterMes = new ArrayAdapter<>(BirthDay.this, R.layout.spinner_item, mesArray);
		
		//Setteamos los adaptadores de los años y meses en los Dropdown
		spAnio.setAdapter(adapterAnio);
		spMes.setAdapter(adapterMes);
		
		spAnio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				miAnio = Integer.parseInt(anioArray.get(position));
				
				// calendar is only created in the month listener. A non-zero month or day means
				// that listener has already run, so calendar exists here.
				if(midia != 0 || miMes != 0){
					/**
			    	 * miMes-1 es [0-11]
			    	 * midia va de [1-31] dependiendo del mes
			    	 * */
					calendar.set(miAnio, miMes-1, midia);
					tiempoSel = calendar.getTimeInMillis();
				}//if
				
				Log.d(TAG, "a\u00f1o: "+miAnio);
			}//onItemSelected
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}//onNothingSelected
		});//spAnio - setOnItemSelectedListener
		
		spMes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 holds "01", so the stored month is position+1. Calendar takes the
				// 0-based position itself.
				miMes = position+1;
				calendar = Calendar.getInstance();
		        // Day 1 keeps the date valid for any month, so getActualMaximum gives that month's
		        // length. February of a leap year gives 29.
		        calendar.set(miAnio,position,1);	//El último 1 es el día, que no es necesario aquí;
		        tiempoSel = calendar.getTimeInMillis();
		        int numeroDias = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				
				// The day list is rebuilt on every month change and depends on the year selected
				// at that moment.
				diasArray.clear();
				
				for(int i = 1; i <= numeroDias; i++){
		        	diasArray.add(""+i);
				}//for
				
				
				adapterDia = new ArrayAdapter<>(BirthDay.this, R.layout.spinner_item, diasArray);
				
				spDia.setAdapter(adapterDia);
				Log.d(TAG, "FECHA: "+calendar.getTime());
			}//onItemSelected
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}//onNothingSelected
		});//spMes - setOnItemSelectedListener
		
		spDia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				midia = Integer.parseInt(diasArray.get(position));
				/**
		    	 * miMes-1 es [0-11]
		    	 * midia va de [1-31] dependiendo del mes
		    	 * */
				calendar.set(miAnio, miMes-1, midia);
				tiempoSel = calendar.getTimeInMillis();
				Log.d(TAG, "fecha final: "+calendar.getTime());
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
			
		});//spDia - setOnItemSelectedListener
		
		/**Evento onClick para abrir la actividad Terminos y Condiciones*/
		terminosBirthday.setText(Html.fromHtml(getResources().getString(R.string.strAcptTermino)));
		
		terminosBirthday.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				verTerminos();
			}
		});//terminosBirthday - OnClickListener
		
		/**Evento onClick del boton de guardar fecha*/
		btnGuardaFecha.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				validador();	//Validación de fecha
			}//onClick
		});//btnGuardaFecha - OnClickListener
		
	}//onCreate
	
	/**Metodo para abrir la actividad Terminos y Condiciones al ser llamado.*/
	public void verTerminos(){
		Intent terminos = new Intent(this, TerminosCondiciones.class);
		startActivity(terminos);
	}//verTerminos
	
	/**Función para validar que el usuario sea mayor de 18 años.*/
	public boolean validaEdad(){
		
		retorna=true;
		Calendar annio18 = Calendar.getInstance();
		annio18.add(Calendar.YEAR, -18);
		
		//Comparamos la fecha seleccionada en el spinner con la actual y ese valor de retorno hacerlo TRUE o FALSE
		if(tiempoSel > annio18.getTimeInMillis()){
			retorna = false;
		}//if
		
		return retorna;
	}//validaEdad
	
	/**Método para cerrar la actividad y retornar a la pantalla principal de nuestra app.*/
	public void cerrar(){
    	Intent retorno = new Intent();
    	//Enviamos como Extra la fecha de nacimiento seleccionada
    	retorno.putExtra("fechanace", miAnio+"-"+miMes+"-"+midia);
		
    	setResult(RESULT_OK, retorno);
    	finish();
	}//cerrar
	
	/**Método para validar que se cumpla con los requisitos de guardar
	 * 1. Que la fecha de nacimiento sea mayor a 18 años.
	 * 2. Que la política de privacidad haya sido aceptada.*/
	public void validador(){
		// Age is checked before the terms box, so at most one toast is shown per click.
		if(validaEdad()){
			if(checkBoton.isChecked()){
				Log.d(TAG, "fechanace: "+miAnio+"-"+miMes+"-"+midia);
				cerrar();
			}else{
				toast = Toast.makeText(BirthDay.this, Html.fromHtml(getResources().getString(R.string.strAceptaPoliticas)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    			toast.show();
			}//else
		}else{
			toast = Toast.makeText(BirthDay.this, getResources().getString(R.string.strAlertaEdad), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}//else
	}
	
}//BirthDay
