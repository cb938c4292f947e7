/*
 * Full-screen activity that pages through up to three gallery images of the artist chosen in
 * Inicio. onCreate takes the tapped image string and start page from saved state or the launching
 * intent, rebuilds the static image list, then sets the start page to that image's position in the
 * list. It then sets up a ViewPager with AdapterImages, which also receives page-change events.
 * The list, count and FIRST_PAGE are public static, so they outlive any one instance and any class
 * can read them. onSaveInstanceState keeps the image string and page for recreation.
 */
package com.pelvelio.tuserenataco;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class VisorImg extends AppCompatActivity{

    private final String TAG = "VISOR_IMAGENES";

    private String imgString;
    private ImageView imgCompeta;
    public static int FIRST_PAGE;
    public static int count;
    public static List<String> listaImagenes = new ArrayList<>();
    public AdapterImages adapter;
    public ViewPager pager;
    private String imGalery1, imGalery2, imGalery3;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.vista_visor_img);



        if(savedInstanceState != null){
            imgString = savedInstanceState.getString("imgString");
            FIRST_PAGE = savedInstanceState.getInt("firstPge");

        }

        // Runs after the saved-state read, so intent extras win whenever both are present.
        if(getIntent().getExtras() != null){
            imgString = getIntent().getExtras().getString("imgString");
            FIRST_PAGE = getIntent().getExtras().getInt("firstPge");

        }

        // The list must be rebuilt before indexOf; if imgString is absent, indexOf gives -1, which
        // ViewPager treats as page 0.
        galeriaImagenes();
        // The tapped image's page: empty slots are left out of the list, so firstPge may point past it.
        FIRST_PAGE = listaImagenes.indexOf(imgString);

        pager = findViewById(R.id.myviewpager);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer division, e.g. a 1080 px wide screen gives a 63 px gap between pages.
        int pageMargin = metrics.widthPixels/17;
        pager.setPageMargin(pageMargin);
        Log.d(TAG,"pageMargin: " + pageMargin);
        Log.d(TAG,"FIRST_PAGE: " + FIRST_PAGE);

        adapter = new AdapterImages(VisorImg.this,getSupportFragmentManager());
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        pager.addOnPageChangeListener(adapter);
        pager.setCurrentItem(FIRST_PAGE);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);

    }

    //creamos un ArrayList con las imagenes de la galeria
    public void galeriaImagenes(){

        //si hubiesen datos en ese Array, se limpiaría antes de empezar de nuevo
        listaImagenes.clear();

        //obtenemos las imagenes de la galeria del artista actual
        imGalery1 = Inicio.datosDelArtista.get(Inicio.indice).getImg_galery1();
        // Null slots are skipped, so order is kept but indexes shift: with galery2 null, galery3
        // sits at index 1.
        if(imGalery1 != null){
            listaImagenes.add(imGalery1);
            Log.d(TAG,"Se agrego 1: " + listaImagenes.size() );
        }

        imGalery2 = Inicio.datosDelArtista.get(Inicio.indice).getImg_galery2();
        if(imGalery2 != null){
            listaImagenes.add(imGalery2);
            Log.d(TAG,"Se agrego 2: " + listaImagenes.size() +  "\n" + Inicio.datosDelArtista.get(Inicio.indice).getImg_galery2() );
        }

        imGalery3 = Inicio.datosDelArtista.get(Inicio.indice).getImg_galery3();
        if(imGalery3 != null){
            listaImagenes.add(imGalery3);
            Log.d(TAG,"Se agrego 3: " + listaImagenes.size() );
        }

        // Always equals the list size, from 0 to 3.
        count = listaImagenes.size();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putString("imgString",imgString);
        // Keys must match those read in onCreate.
        outState.putInt("firstPge",FIRST_PAGE);

    }


    /**
     * Glide's clearDiskCache has to run off the main thread, so it is wrapped in an AsyncTask; the
     * Integer result is always null.
     */
    class clearCache extends AsyncTask<String,Void,Integer>{

        @Override
        protected Integer doInBackground(String... params) {

            Glide.get(VisorImg.this).clearDiskCache();//limpia el caché de disco de Glide
            return null;
        }
    }


}
