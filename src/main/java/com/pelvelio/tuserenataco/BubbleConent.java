package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

/**
 * Screen with no user input. It finishes at once with result extra "termino" = 21 to tell the
 * caller it is done.
 */
public class BubbleConent extends AppCompatActivity {
	
	/**Actividad que solo notifica el codigo 21 ("termino") a la actividad
	 * que la llama y se cierra.
	 * */
	
	//Intent para cerrar esta actividad y notificar a la principal
	private Intent cierraActividad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vista_bubble_conent);
		
		// Called last in onCreate, so the layout never stays on screen.
		salir();
	}//onCreate
	
	@Override
    protected void onDestroy(){
    	super.onDestroy();
    	cierraActividad = new Intent();
    	cierraActividad.putExtra("termino", 21);
		setResult(RESULT_OK, cierraActividad);
    }//onDestroy
	
	/**Al invocar la función enviamos info desde esta actividad*/
	public void salir(){
		cierraActividad = new Intent();
    	cierraActividad.putExtra("termino", 21);
		setResult(RESULT_OK, cierraActividad);
		
		BubbleConent.this.finish();
	}//Salir
	
}//BubbleConent
