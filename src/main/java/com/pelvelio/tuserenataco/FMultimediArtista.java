/*
 * Builds the artist's own editable multimedia tab. It reads three gallery image names and two
 * video keys from a Multimedia object built on the current context, loads the gallery pictures
 * from the server with Glide, and loads the edit and video icons from drawables. Tapping a picture
 * opens VisorImg, tapping a video icon opens VideoYouTube, and tapping an edit icon opens AddImage
 * or AddVideo for a result. Every edit flow uses request code 4, so onActivityResult can ask the
 * Inicio host to rebuild the fragment with the new data. Each time the view is built it also
 * appends the artist's data to the shared Inicio.datosDelArtista list.
 */
package com.pelvelio.tuserenataco;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * <h1>Clase FMultimediaArtista</h1>
 *
 * Clase que se encarga de crear una pestaña con fotos y vídeos de un artista,
 * los datos que se muestran son obtenidos de la persistencia de datos
 * almacenados después de autenticado el usuario, se obtienen desde la clase
 * multimedia ya creada, también debido a la misma gracias a la misma
 * persistencia de estas variables se puede conocer si el artista tiene o no
 * multimedia almacenada por lo cual se hizo la validación para relizar la
 * visualización correcta del usuario, se usa la clase Glide para obtener las
 * imágenes y miniaturas diréctamente desde el servidor, se requiere su ayuda
 * para este caso.
 */

public class FMultimediArtista extends Fragment {

    /**
     * Log tag equal to the simple class name so debug output can be filtered by it.
     */
    private static final String TAG = FMultimediArtista.class.getSimpleName();

    private View vMultimedia;
    /**
     * Base address put in front of each stored gallery file name; the stored value holds only the
     * name, so a stored "a.jpg" is loaded from this prefix followed by "a.jpg".
     */
    private final String urlImages = "http://media.example/multimedia/img_short/";

    /**
     * Source of the stored image names and video keys; kept as a field because the gallery click
     * listeners read it again at tap time instead of using the cached strings.
     */
    private Multimedia multi;
    /**
     * The intents and bundles are rebuilt on every tap; they are fields only so the anonymous
     * listeners can assign them.
     */
    private Intent imagen, restart, video;
    private TextView linckvideo1, linckvideo2, alertaNoVideo;
    private ImageView image_galery1, image_galery2, image_galery3, image_edit1, image_edit2, image_edit3,
            videoUno, videoDos, editVideoUno, editVideoDos;
    private String imGalery1, imGalery2, imGalery3, keyVideoUno, keyVideoDos;
    private Bundle imgNum, imagenPasada, videoPasado, keyVideo;


    /**
     * Fragments need a public no-argument constructor so the system can re-create them after a
     * configuration change or a process restart.
     */
    public FMultimediArtista() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        vMultimedia = inflater.inflate(R.layout.fragment_multimedi_artista, container, false);

        image_galery1 = vMultimedia.findViewById(R.id.image_galery1);
        image_galery2 = vMultimedia.findViewById(R.id.image_galery2);
        image_galery3 = vMultimedia.findViewById(R.id.image_galery3);

        image_edit1 = vMultimedia.findViewById(R.id.image_edit1);
        image_edit2 = vMultimedia.findViewById(R.id.image_edit2);
        image_edit3 = vMultimedia.findViewById(R.id.image_edit3);

        videoUno = vMultimedia.findViewById(R.id.videoUno);
        videoDos = vMultimedia.findViewById(R.id.videoDos);

        editVideoUno = vMultimedia.findViewById(R.id.editVideoUno);
        editVideoDos = vMultimedia.findViewById(R.id.editVideoDos);

        linckvideo1 = vMultimedia.findViewById(R.id.linckvideo1);
        linckvideo2 = vMultimedia.findViewById(R.id.linckvideo2);
        alertaNoVideo = vMultimedia.findViewById(R.id.alertaNoVideo);

        // Values are read once here, so changes made later in AddImage or AddVideo only appear
        // after the fragment is rebuilt through onActivityResult.
        multi = new Multimedia(getContext());
        imGalery1 = multi.getImg_galery1();
        imGalery2 = multi.getImg_galery2();
        imGalery3 = multi.getImg_galery3();

        keyVideoUno = multi.getKeyVideoUno();
        keyVideoDos = multi.getKeyVideoDos();

        Log.d(TAG, "ESTA ES LA IMAGEN: " + imGalery1);

        // The placeholder shows while the request runs; DiskCacheStrategy.ALL keeps both the
        // original and the resized copies on disk, so reopening the tab can skip the download.
        Glide.with(getContext())
                .load(urlImages + imGalery1)
                .placeholder(R.drawable.ic_menu_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(image_galery1);

        Glide.with(getContext())
                .load(urlImages + imGalery2)
                .placeholder(R.drawable.ic_menu_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(image_galery2);

        Glide.with(getContext())
                .load(urlImages + imGalery3)
                .placeholder(R.drawable.ic_menu_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(image_galery3);

        // The edit and video icons are local drawables but still go through Glide, so every
        // ImageView here is filled the same way.
        Glide.with(getContext())
                .load(R.drawable.ic_menu_edit)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(image_edit1);

        Glide.with(getContext())
                .load(R.drawable.ic_menu_edit)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(image_edit2);

        Glide.with(getContext())
                .load(R.drawable.ic_menu_edit)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(image_edit3);


        Glide.with(getContext())
                .load(R.drawable.ic_menu_edit)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(editVideoUno);

        Glide.with(getContext())
                .load(R.drawable.ic_menu_edit)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(editVideoDos);

        Glide.with(getContext())
                .load(R.drawable.youtube_red_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(videoUno);

        Glide.with(getContext())
                .load(R.drawable.youtube_red_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(videoDos);

        // The notice shows only when both keys are null; with one key present the notice is hidden
        // and both link labels take the keys, including the missing one.
        if (keyVideoUno == null && keyVideoDos == null){
            alertaNoVideo.setVisibility(View.VISIBLE);
        }else {
            alertaNoVideo.setVisibility(View.INVISIBLE);
            linckvideo1.setText(keyVideoUno);
            linckvideo2.setText(keyVideoDos);
        }

        videoUno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing key shows a short toast instead of opening the player, so VideoYouTube
                // is never started with a null "key" extra from this tab.
                if (keyVideoUno == null){
                    Toast.makeText(getContext(), getResources().getString(R.string.strNoVideoAun),
                            Toast.LENGTH_SHORT).show();
                }else {
                    keyVideo = new Bundle();
                    keyVideo.putString("key", keyVideoUno);
                    video = new Intent().setClass(getContext(), VideoYouTube.class);
                    video.putExtras(keyVideo);
                    startActivity(video);
                }
            }
        });

        videoDos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyVideoDos == null){
                    Toast.makeText(getContext(), getResources().getString(R.string.strNoVideoAun),
                            Toast.LENGTH_SHORT).show();
                }else {
                    keyVideo = new Bundle();
                    keyVideo.putString("key", keyVideoDos);
                    video = new Intent().setClass(getContext(), VideoYouTube.class);
                    video.putExtras(keyVideo);
                    startActivity(video);
                }
            }
        });

        // Appends one ModelDatos to the static list on every view creation. It fills the e-mail,
        // profile and gallery names and the identifier from Inicio and sets every other field to
        // null or zero. Building the view again adds another entry.
        Inicio.datosDelArtista.add(new ModelDatos(Inicio.correo, multi.getImg_perfil(), multi.getImg_galery1(),
                multi.getImg_galery2(), multi.getImg_galery3(), null, null, null, null, null,
                Inicio.identificador, null, null, null, null, null, null,
                null, null, null, null,null, 0, 0, null, 0, 0,
                0, null, null, 0, 0, null, null, 0, 0));

        image_galery1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // The name is read again at tap time; a null name makes the tap do nothing.
                if (multi.getImg_galery1() != null){
                    imagen = new Intent().setClass(getContext(), VisorImg.class);
                    imgNum = new Bundle();
                    imgNum.putString("imgString", multi.getImg_galery1());
                    // "firstPge" is zero-based: 0 for the first picture, then 1 and 2 for the
                    // others.
                    imgNum.putInt("firstPge",0);
                    imagen.putExtras(imgNum);
                    startActivity(imagen);
                }
            }
        });

        image_galery2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multi.getImg_galery2() != null){
                    imagen = new Intent().setClass(getContext(), VisorImg.class);
                    imgNum = new Bundle();
                    imgNum.putString("imgString", multi.getImg_galery2());
                    imgNum.putInt("firstPge",1);
                    imagen.putExtras(imgNum);
                    startActivity(imagen);
                }
            }
        });

        image_galery3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multi.getImg_galery3() != null){
                    imagen = new Intent().setClass(getContext(), VisorImg.class);
                    imgNum = new Bundle();
                    imgNum.putString("imgString", multi.getImg_galery3());
                    imgNum.putInt("firstPge",2);
                    imagen.putExtras(imgNum);
                    startActivity(imagen);
                }
            }
        });

        image_edit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagenPasada = new Bundle();
                // "imagen" is one-based, from 1 to 3, unlike the zero-based "firstPge". For the
                // first slot this sends 1 to AddImage but 0 to VisorImg.
                imagenPasada.putInt("imagen", 1);
                imagen = new Intent().setClass(getContext(), AddImage.class);
                imagen.putExtras(imagenPasada);
                // Request code 4 is shared by all five edit buttons, so the result handler cannot
                // tell which slot changed and rebuilds the whole fragment.
                startActivityForResult(imagen,4);
            }
        });

        image_edit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagenPasada = new Bundle();
                imagenPasada.putInt("imagen", 2);
                imagen = new Intent().setClass(getContext(), AddImage.class);
                imagen.putExtras(imagenPasada);
                startActivityForResult(imagen,4);
            }
        });

        image_edit3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagenPasada = new Bundle();
                imagenPasada.putInt("imagen", 3);
                imagen = new Intent().setClass(getContext(), AddImage.class);
                imagen.putExtras(imagenPasada);
                startActivityForResult(imagen,4);
            }
        });

        editVideoUno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoPasado = new Bundle();
                // Slot number 1 or 2 tells AddVideo which of the two stored videos is being
                // edited.
                videoPasado.putInt("video", 1);
                video = new Intent().setClass(getContext(), AddVideo.class);
                video.putExtras(videoPasado);
                startActivityForResult(video,4);
            }
        });

        editVideoDos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoPasado = new Bundle();
                videoPasado.putInt("video", 2);
                video = new Intent().setClass(getContext(), AddVideo.class);
                video.putExtras(videoPasado);
                startActivityForResult(video,4);
            }
        });

        return vMultimedia;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so a cancelled edit also triggers the rebuild; the cast needs
        // the host activity to be Inicio.
        if ((requestCode == 4) ){
            ((Inicio) getActivity()).reeCallFragment();
        }
    }
}
