package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.SQLException;

/**
 * Screen that takes a YouTube link or bare video code and stores it against the video number
 * passed in the "video" extra. Only the success message (request code 3) closes it.
 */
public class AddVideo extends AppCompatActivity {
	
	//Title y content de dialogos
	protected final String TITLE = "titulom", CONTEN = "contenidom"; 
	 //Tag para el log
	protected final String TAG = "AddVideo";
	//Objetos para consultas a SQL
	private int video;
	private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
	private final HelperDB mHelper = new HelperDB(this);
	//Bundle
	protected Bundle videoPasado, infoCarga, pasaError, pasaInfo;
	//Strings
	protected String videoString, error;
	//Intents
	protected Intent estadoCarga, mensaje;
	//Cajas de texto
		private EditText rutaVideo;
	protected TextView margenAddVideo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**Obtenemos el bundle con el valor "video"*/
		videoPasado = getIntent().getExtras();
		// No extras, or no "video" key, both leave video as 0.
		video = videoPasado != null ? videoPasado.getInt("video", 0) : 0;
		
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vista_add_video);
		
		rutaVideo = findViewById(R.id.rutaVideo);
		margenAddVideo = findViewById(R.id.margenAddVideo);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The spacer is full screen width and 1% of screen height, by integer division: a
		// 1920-pixel-tall screen gives 19 pixels.
		LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100);
		margenAddVideo.setLayoutParams(parametros);
	}//onCreate
	
    @Override
    protected void onActivityResult(int codigo, int resultado, Intent intent){
    	super.onActivityResult(codigo, resultado, intent);
    	
    	// Request code 3 comes only from the "video saved" message, so returning from it ends this
    	// screen. The error messages use 1 and 2 and leave it open for another try.
    	if(codigo == 3){
    		AddVideo.this.finish();
    	}
    }
    /**
     * Funcion para guardar el video luego de obtener, a partir del texto de
     * {@link #rutaVideo}, el codigo del video de youtube (url con "watch?v",
     * url de "youtu.be" o el codigo directamente) y asi poder guardarlo
     * llamando a la tarea {@link agregaVideo}.
     * 
     * @param view Simple view para obtener la vista desde donde es llamada la funcion.*/
    public void guardaVideo(View view){
    	// Trimmed so that input made only of spaces counts as empty.
    	videoString = rutaVideo.getText().toString().trim();
    	
    	/**Validamos que se cumplan con los minimos parametros*/
    	if(videoString.length() < 1){
    		//Pasamos los datos del mensaje por medio de un bundle
			pasaError = new Bundle();
			pasaError.putString(TITLE, getResources().getString(R.string.strErrorVideo));
			pasaError.putString(CONTEN, getResources().getString(R.string.strErrorVideoContent));
			//Mostramos mensaje
			mensaje = new Intent().setClass(AddVideo.this, Mensaje.class);
			//Pasamos bundle como respuesta (Mensaje.class)
			mensaje.putExtras(pasaError);
			startActivityForResult(mensaje, 1);
    	}else{
    		//Obtenemos las partes de la URL
    		String[] partes = videoString.split("/");
    		// Every part is checked, so a later match replaces an earlier one. If no part matches,
    		// codigo stays null and is passed to the task as it is.
    		String codigo = null;
    		
    		for(String parte : partes){
    			if(parte.contains("watch?v")){
    				Log.i(TAG, "Es " + "watch?v");
    				// "watch?v=abc&t=10" splits on "=" into "watch?v", "abc&t" and "10". Cutting
    				// element 1 at "&" leaves "abc".
    				codigo = parte.split("=")[1].split("&")[0];
    				Log.d(TAG, "\n1 - codigo: "+ codigo);
    			}else if(parte.contains("youtu.be")){
    				Log.i(TAG, "Es " + "youtu.be");
    				codigo = partes[partes.length - 1];
    				Log.d(TAG, "\n2 - codigo: "+ codigo);
    			}else if(partes.length == 1){
    				Log.i(TAG, "Es el codigo " + partes.length);
    				codigo = videoString;
    				Log.d(TAG, "\n3 - codigo: "+ codigo);
    			}
    		}//for
    		
    		//Guardamos nuestro video en la base de datos
    		new agregaVideo().execute(codigo);
    	}//else
    }//guardaVideo(View v)
    
    /**
     * The task returns 1 when the video was stored and -1 on a database or driver failure.
     * onPostExecute turns each result into a message screen.
     */
    @SuppressLint("StaticFieldLeak")
	public class agregaVideo extends AsyncTask<String, Void, Integer>{
		
		/**Basicamente procedemos a actualizar el video que el usuario acaba de postular en la base de datos*/
		@Override
		protected Integer doInBackground(String... params) {
			/**Llamamos al ProgresoCarga.class para mostrar que se está guardando el video*/
			infoCarga = new Bundle();
			infoCarga.putString("textoCarga", getResources().getString(R.string.strGuardandoVideo));
			estadoCarga = new Intent().setClass(AddVideo.this, ProgresoCarga.class);
			estadoCarga.putExtras(infoCarga);
			startActivityForResult(estadoCarga, 0);
			
			try{
				// params[0] is the code from guardaVideo; video is the number received in
				// onCreate.
				CONSULTAS_SQL.cargaKeyVideo(ConexionSQL.conectar(), mHelper, params[0], video);
			}catch(SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e){
				// The message is kept in error, but only the branch for unexpected results appends
				// it to the text shown.
				error = e.getMessage();
				return -1;
			}
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer resultado){
			// Request codes: 1 for the connection error, 3 for success (this one closes the
			// screen), 2 for any other result.
			if(resultado == -1){
				//Pasamos los valores al bundle, y de paso al mensaje
				pasaError = new Bundle();
				pasaError.putString(TITLE, getResources().getString(R.string.strErrorConexion));
				pasaError.putString(CONTEN, getResources().getString(R.string.strErrorConexionContent));
				//Mostramos mensaje
				mensaje = new Intent().setClass(AddVideo.this, Mensaje.class);
				//Pasamos bundle como respuesta (Mensaje.class)
				mensaje.putExtras(pasaError);
				startActivityForResult(mensaje, 1);
			}else if(resultado == 1){

				//Pasamos los valores al bundle, y de paso al mensaje
				pasaInfo = new Bundle();
				pasaInfo.putString(TITLE, getResources().getString(R.string.strVideoGuardado));
				pasaInfo.putString(CONTEN, getResources().getString(R.string.strActualizoVideo));
				//Mostramos mensaje
				mensaje = new Intent().setClass(AddVideo.this, Mensaje.class);
				//Pasamos bundle como respuesta (Mensaje.class)
				mensaje.putExtras(pasaInfo);
				startActivityForResult(mensaje, 3);
				
			}else{
				//Pasamos los valores al bundle, y de paso al mensaje
				pasaError = new Bundle();
				pasaError.putString(TITLE, getResources().getString(R.string.strErrorInesperado));
				pasaError.putString(CONTEN, getResources().getString(R.string.strErrorInesperadoContent) + error);
				//Mostramos mensaje
				mensaje = new Intent().setClass(AddVideo.this, Mensaje.class);
				//Pasamos bundle como respuesta (Mensaje.class)
				mensaje.putExtras(pasaError);
				startActivityForResult(mensaje, 2);
			}
		}
    	
    }//agregaVideo
    
}//AddVideo
