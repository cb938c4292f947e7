/*
 * Builds the read-only multimedia tab for the artist that Inicio.indice selects in the static
 * Inicio.datosDelArtista list. It reads three thumbnail names and two video keys from that entry
 * and loads the present thumbnails with Glide. Views for missing items are collapsed to a 1-pixel
 * height, and notices appear when there are no images or no videos. Taps open VideoYouTube with
 * the video key, or VisorImg with the full-size image name and a zero-based page. Inicio.indice
 * must point to an existing entry before the view is created, or get throws
 * IndexOutOfBoundsException.
 */
package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * <h1>Clase FMultimediaUser</h1>
 *
 * Clase que se encarga de crear una pestaña con fotos y vídeos de un artista
 * seleccionado; esta clase representa lo que el usuario puede visualizar ya
 * que no puede editarlos. Los datos se obtienen desde la lista de artistas
 * de la clase Inicio, y con ellos se puede conocer si el artista tiene o no
 * multimedia almacenada, por lo cual se hizo la validación para realizar la
 * visualización correcta del usuario: los elementos sin contenido se ocultan
 * y se reduce su tamaño para que no quede espacio en blanco. Se usa la clase
 * Glide para obtener las miniaturas diréctamente desde el servidor.
 */

public class FMultimediaUser extends Fragment {

    /**
     * Log tag equal to the simple class name.
     */
    private static final String TAG = FMultimediaUser.class.getSimpleName();

    private View vMultimedia;
    /**
     * Base address put in front of each stored thumbnail name to form the URL that Glide loads.
     */
    private final String urlImages = "http://media.example/multimedia/img_short/";

    private Intent imagen, video;
    private TextView alertaNoVideo, alertaNoimages, verVideo1, verVideo2;
    private ImageView image_galery1, image_galery2, image_galery3, videoUno, videoDos;
    private String imGalery1, imGalery2, imGalery3, keyVideoUno, keyVideoDos;
    private Bundle imgNum, keyVideo;


    public FMultimediaUser() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vMultimedia = inflater.inflate(R.layout.fragment_multimedia_user, container, false);

        image_galery1 = vMultimedia.findViewById(R.id.image_galery1User);
        image_galery2 = vMultimedia.findViewById(R.id.image_galery2User);
        image_galery3 = vMultimedia.findViewById(R.id.image_galery3User);

        videoUno = vMultimedia.findViewById(R.id.videoUnoUser);
        videoDos = vMultimedia.findViewById(R.id.videoDosUser);

        alertaNoVideo = vMultimedia.findViewById(R.id.alertaNoVideoUser);
        alertaNoimages = vMultimedia.findViewById(R.id.alertaNoimagesUser);
        verVideo1 = vMultimedia.findViewById(R.id.verVideo1);
        verVideo2 = vMultimedia.findViewById(R.id.verVideo2);

        // Thumbnail names decide what is shown, while the click listeners pass the full image
        // names to the viewer. A slot with a thumbnail but no full image shows a picture that
        // ignores taps.
        imGalery1 = Inicio.datosDelArtista.get(Inicio.indice).getTumb_galery1();
        imGalery2 = Inicio.datosDelArtista.get(Inicio.indice).getTumb_galery2();
        imGalery3 = Inicio.datosDelArtista.get(Inicio.indice).getTumb_galery3();

        keyVideoUno = Inicio.datosDelArtista.get(Inicio.indice).getVideo_youtube1();
        keyVideoDos = Inicio.datosDelArtista.get(Inicio.indice).getVideo_youtube2();

        // Altura de 1 px para que los elementos ocultos no ocupen espacio
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                1);

        // INVISIBLE keeps a view's layout space, so each hidden view also gets the 1-pixel params;
        // a single params instance is shared by every collapsed view.
        if (imGalery1 == null){
            image_galery1.setVisibility(View.INVISIBLE);
            image_galery1.setLayoutParams(params);
        }else {
            // thumbnail(0.1f) first shows a copy at 10% of the target size while the full image
            // finishes loading.
            Glide.with(getContext())
                    .load(urlImages + imGalery1)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.ic_menu_gallery)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image_galery1);
        }

        if (imGalery2 == null){
            image_galery2.setVisibility(View.INVISIBLE);
            image_galery2.setLayoutParams(params);
        }else {
            Glide.with(getContext())
                    .load(urlImages + imGalery2)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.ic_menu_gallery)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image_galery2);
        }

        if (imGalery3 == null){
            image_galery3.setVisibility(View.INVISIBLE);
            image_galery3.setLayoutParams(params);
        }else {
            Glide.with(getContext())
                    .load(urlImages + imGalery3)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.ic_menu_gallery)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image_galery3);
        }

        // The notice shows only when all three names are null; otherwise it is hidden and
        // collapsed like the empty slots.
        if (imGalery1 == null && imGalery2 == null && imGalery3 == null){
            alertaNoimages.setVisibility(View.VISIBLE);
        }else {
            alertaNoimages.setVisibility(View.INVISIBLE);
            alertaNoimages.setLayoutParams(params);
        }

        // The caption under the icon is collapsed with it, so no caption is left for a missing
        // video.
        if (keyVideoUno == null){
            videoUno.setVisibility(View.INVISIBLE);
            verVideo1.setVisibility(View.INVISIBLE);
            videoUno.setLayoutParams(params);
            verVideo1.setLayoutParams(params);
        }else{
            Glide.with(getContext())
                    .load(R.drawable.youtube_red_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(videoUno);
        }

        if (keyVideoDos == null){
            videoDos.setVisibility(View.INVISIBLE);
            verVideo2.setVisibility(View.INVISIBLE);
            videoDos.setLayoutParams(params);
            verVideo2.setLayoutParams(params);
        }else {
            Glide.with(getContext())
                    .load(R.drawable.youtube_red_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(videoDos);
        }

        // Unlike the images' notice, this one is only made invisible and keeps its space when any
        // video exists.
        if (keyVideoUno == null && keyVideoDos == null){
            alertaNoVideo.setVisibility(View.VISIBLE);
        }else {
            alertaNoVideo.setVisibility(View.INVISIBLE);
        }

        // Unlike the editable tab, there is no null check here; the icon is made invisible and
        // collapsed when its key is null.
        videoUno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyVideo = new Bundle();
                keyVideo.putString("key", keyVideoUno);
                video = new Intent().setClass(getContext(), VideoYouTube.class);
                video.putExtras(keyVideo);
                startActivity(video);
            }
        });

        videoDos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyVideo = new Bundle();
                keyVideo.putString("key", keyVideoDos);
                video = new Intent().setClass(getContext(), VideoYouTube.class);
                video.putExtras(keyVideo);
                startActivity(video);
            }
        });

        image_galery1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // The list and index are read again at tap time, so the entry current at the tap
                // is used; a null full-size name makes the tap do nothing.
                if (Inicio.datosDelArtista.get(Inicio.indice).getImg_galery1() != null){
                    imagen = new Intent().setClass(getContext(), VisorImg.class);
                    imgNum = new Bundle();
                    imgNum.putString("imgString", Inicio.datosDelArtista.get(Inicio.indice).getImg_galery1());
                    // Zero-based page: 0 for the first picture, then 1 and 2.
                    imgNum.putInt("firstPge",0);
                    imagen.putExtras(imgNum);
                    startActivity(imagen);
                }
            }
        });

        image_galery2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Inicio.datosDelArtista.get(Inicio.indice).getImg_galery2() != null){
                    imagen = new Intent().setClass(getContext(), VisorImg.class);
                    imgNum = new Bundle();
                    imgNum.putString("imgString", Inicio.datosDelArtista.get(Inicio.indice).getImg_galery2());
                    imgNum.putInt("firstPge",1);
                    imagen.putExtras(imgNum);
                    startActivity(imagen);
                }
            }
        });

        image_galery3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Inicio.datosDelArtista.get(Inicio.indice).getImg_galery3() != null){
                    imagen = new Intent().setClass(getContext(), VisorImg.class);
                    imgNum = new Bundle();
                    imgNum.putString("imgString", Inicio.datosDelArtista.get(Inicio.indice).getImg_galery3());
                    imgNum.putInt("firstPge",2);
                    imagen.putExtras(imgNum);
                    startActivity(imagen);
                }
            }
        });

        return vMultimedia;
    }
}
