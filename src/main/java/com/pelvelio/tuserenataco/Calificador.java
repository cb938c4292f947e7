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
 * Artist rating screen. It returns "puntos" (1 to 5) and a non-empty "comenta" through the
 * activity result.
 */
public class Calificador extends AppCompatActivity {
	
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
	
	//OnClickListener - Evento para cada CheckBox
	private View.OnClickListener starsListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			//Obtenemos el numero de estrellas tocadas
			tag = Integer.valueOf((String) v.getTag());

			for(int i = 1;i<=tag;i++){
				star=rankin.findViewWithTag(String.valueOf(i));
				star.setChecked(true);
			}//for i marcadas

			for(int i = tag+1;i<=5;i++){
				star=rankin.findViewWithTag(String.valueOf(i));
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
		
		//Agregamos al TextView el nombre del artista
		valora.append(Inicio.infoCentral.get(0).getNombre_artista());
		
		//Evento para cuando se de clic en el botón de terminar
		botonTermina.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				termina();
			}//onClick
		});//botonTermina
		
		//Asignamos el evento a cada una de las 5 estrellas
		for(int i = 1;i<=5;i++){
			// Each star is found by its tag string, so the layout needs one CheckBox per tag "1"
			// to "5".
			star=rankin.findViewWithTag(String.valueOf(i));
			star.setOnClickListener(starsListener);
		}//for i
		
	}//onCreate
	
	/**Con este metodo validamos que la caja de texto del comentario no este vacia
	 * para asi poder realizar la etapa de publicar el mensaje.*/
	private boolean validaComentario(){
		paRetornar = true;
		
		// No trimming, so a comment made only of spaces passes.
		if(comentario.getText() == null || comentario.getText().length() < 1){
			paRetornar = false;
		}//if
		
		return paRetornar;
	}//validaComentario
	
	/**Método para cerrar la actividad y retornar con los datos de puntaje y comentario.*/
	public void termina(){
		// tag is 0 until a star is tapped, so this rejects closing without a rating.
		if(tag >= 1){
			
			if(validaComentario()){
				cierraActividad = new Intent();
		    	cierraActividad.putExtra("puntos", tag);
		    	cierraActividad.putExtra("comenta", comentario.getText().toString());
		    	setResult(RESULT_OK, cierraActividad);
		    	
				Calificador.this.finish();
			}else{
				toast = Toast.makeText(Calificador.this, getResources().getString(R.string.strComentarioVacio), Toast.LENGTH_LONG);
		            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				comentario.requestFocus();
			}//else
		}else{
			toast = Toast.makeText(Calificador.this, getResources().getString(R.string.strCalifica), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}//else
	}//termina
	
}//Calificador
