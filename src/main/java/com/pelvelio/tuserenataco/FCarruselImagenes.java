/*
 * Shows one page of an image carousel. newInstance stores the page position and scale as fragment
 * arguments. onCreateView uses Glide to load the image at that position in VisorImg.listaImagenes,
 * appended to a fixed base address, into a zoomable TouchImageView. It then applies the scale to
 * the CarruselLayout root. The screen size is measured in onCreate, and Glide's memory cache is
 * cleared on detach.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ortiz.touchview.TouchImageView;

public class FCarruselImagenes extends Fragment {

    private static final String POSITON = "position";
    private static final String SCALE = "scale";
    private static final String DRAWABLE_RESOURE = "resource";
    private final String TAG = "FRAGMENT_CARRUCEL";
    private int screenHeight;
    private int screenWidth;
    private final String urlImages = "http://attachment.media-host.example/multimedia/img_full/";

    /**
     * Fragment.instantiate sets the bundle as arguments, so position and scale come back when the
     * fragment is recreated.
     */
    public static Fragment newInstance(Context context, int pos, float scale){
        Bundle b = new Bundle();
        b.putInt(POSITON, pos);
        b.putFloat(SCALE, scale);
        return Fragment.instantiate(context, FCarruselImagenes.class.getName(), b);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls getActivity, which is available here because onCreate runs after the fragment is
        // attached.
        getWidthAndHeight();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A null container means the page is not being placed in a parent, so no view is built.
        if(container == null){
            return null;
        }

        // The position must be a valid index into VisorImg.listaImagenes, or the get call below
        // throws.
        int position = this.getArguments().getInt(POSITON);
        float scale = this.getArguments().getFloat(SCALE);

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_carrusel_imagenes, container, false);
        CarruselLayout root = linearLayout.findViewById(R.id.root_container);
        TouchImageView imgCarrusel = linearLayout.findViewById(R.id.pagerImg);


        Glide.with(getContext())
                .load(urlImages+VisorImg.listaImagenes.get(position))
                .placeholder(R.drawable.ic_menu_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imgCarrusel);


        // The same scale factor is applied to the root layout on both axes.
        root.setScaleBoth(scale);


        return linearLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears Glide's memory cache for the whole app, not only this page's image.
        Glide.get(getContext()).clearMemory();
    }

    private void getWidthAndHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics with the default display's size in pixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;

        screenWidth = metrics.widthPixels;
    }


}
