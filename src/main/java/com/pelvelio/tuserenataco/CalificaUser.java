package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Rating screen for the person named in the "nombre" extra. It returns "puntos" (1 to 5) and a
 * non-empty "comenta".
 */
public class CalificaUser extends AppCompatActivity {
	
	//Valores int
	private int tag;
	//Valor boolean
	protected boolean paRetornar;
	//CheckBox - TextViews - LinearLayout
	private CheckBox star;
	protected TextView valora;
	private LinearLayout rankin;
	private EditText comentario; 
	protected Button botonTermina;
	//Toast
		protected Toast toast;
	//Intent para cerrar esta actividad y notificar a la principal
    protected Intent cierraActividad;
    //Bundle para obtener datos de la actividad principal
    protected Bundle datap;
	
	//OnClickListener - Evento para cada CheckBox
	private View.OnClickListener starsListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Star tags are the strings "1" to "5". Tapping star 3 checks 1 to 3 and unchecks 4
			// and 5, so tag always equals the number of checked stars. Tapping the same star again
			// does not clear it.
			tag = Integer.valueOf((String) v.getTag());

			for(int i = 1; i <= tag; i++){
				star = rankin.findViewWithTag(String.valueOf(i));
				star.setChecked(true);
			}//for i marcadas

			for(int i = tag+1;i<=5;i++){
				star = rankin.findViewWithTag(String.valueOf(i));
				star.setChecked(false);
			}//for i desmarcadas
		}//onClick
	};//OnClickListener starsListener

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vista_calificador);
		
		//Inicializamos los objetos
		rankin = findViewById(R.id.rankin);
		valora = findViewById(R.id.valora);
		comentario = findViewById(R.id.comentario);
		botonTermina = findViewById(R.id.botonTermina);
		
		//Obtenemos el bundle enviado por la actividad que nos llama
		datap = getIntent().getExtras();
		
		//Agregamos al TextView el nombre recibido
		valora.append(datap.getString("nombre"));
		
		//Evento para cuando se de clic en el botón de terminar
		botonTermina.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				termina();
			}
		});
		
		//Asignamos el evento a cada una de las 5 estrellas
		for(int i = 1; i <= 5; i++){
			// Each star is looked up by its tag string, so the layout must hold exactly one
			// CheckBox tagged "1" to "5".
			star = rankin.findViewWithTag(String.valueOf(i));
			star.setOnClickListener(starsListener);
		}//for i
		
	}//onCreate
	
	/**Con este metodo validamos que la caja de texto del comentario no este vacia
	 * para asi poder realizar la etapa de publicar el mensaje.*/
	private boolean validaComentario(){
		paRetornar = true;
		
		// The text is not trimmed, so a comment of only spaces is accepted.
		if(comentario.getText() == null || comentario.getText().length() < 1){
			paRetornar = false;
		}//if
		
		return paRetornar;
	}//validaComentario
	
	/**Al llamar esta función cerramos la actividad, enviando el puntaje y textos obtenidos.*/
	public void termina(){
		// tag stays 0 until a star is tapped, which is how "no rating yet" is detected.
		if(tag >= 1){
			
			if(validaComentario()){
				cierraActividad = new Intent();
		    	cierraActividad.putExtra("puntos", tag);
		    	cierraActividad.putExtra("comenta", comentario.getText().toString());
		    	setResult(RESULT_OK, cierraActividad);
		    	
				CalificaUser.this.finish();
			}else{
				toast = Toast.makeText(CalificaUser.this, getResources().getString(R.string.strComentarioUserVacio), Toast.LENGTH_LONG);
		            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				comentario.requestFocus();
			}//else
		}else{
			toast = Toast.makeText(CalificaUser.this, getResources().getString(R.string.strCalificaUser), Toast.LENGTH_LONG);
	            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}//else
	}//termina
	
}//CalificaUser
