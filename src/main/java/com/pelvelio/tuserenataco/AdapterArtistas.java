/*
 * Binds a list of ModelListArtistas entries into RecyclerView cards. Each card shows a name, an
 * availability text, a profile thumbnail that Glide loads from a fixed base URL plus the entry's
 * image name, a marker that appears only when the entry has an API key, and a five-checkbox
 * rating. Clicks on every card go to one listener registered through setOnClickListener. The Glide
 * context is captured in onCreateViewHolder, so binding relies on a holder having been created
 * first.
 */
package com.pelvelio.tuserenataco;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class AdapterArtistas extends RecyclerView.Adapter<AdapterArtistas.ViewHolderArtistas> implements View.OnClickListener{

    Context context;
    private ArrayList<ModelListArtistas> listArtistas;
    private View.OnClickListener listener;
    private final String urlPerfiles="http://attachment.example/profile_images/tumbs/";

    public AdapterArtistas(ArrayList<ModelListArtistas> listArtistas) {
        this.listArtistas = listArtistas;
    }

    @NonNull
    @Override
    public ViewHolderArtistas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the card root's layout_* attributes are not turned
        // into layout params by the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_artista, null, false);
        context=parent.getContext();
        // Every card shares this adapter as its click listener, and onClick hands the clicked view
        // on to the registered listener.
        view.setOnClickListener(this);
        return new ViewHolderArtistas(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderArtistas artistas, int position) {
        artistas.nombreGrupo.setText(listArtistas.get(position).getNombr());
        artistas.dispoCard.setText(listArtistas.get(position).getDispo());
        Glide.with(context)
                .load(urlPerfiles+listArtistas.get(position).getImage())
                .thumbnail(0.1f)
                .placeholder(R.drawable.ic_menu_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(artistas.imgArtista);
        // Both branches set the visibility because holders are recycled. INVISIBLE hides the
        // marker but keeps its space, so the card layout does not shift.
        if (listArtistas.get(position).getApikey()==null) {
            artistas.havePayU.setVisibility(View.INVISIBLE);
        } else {
            artistas.havePayU.setVisibility(View.VISIBLE);
        }
        // The rating uses checkboxes tagged "1" to "5". The first loop checks tags 1..promedio and
        // the second clears the rest, so a recycled holder never keeps stars from an earlier item.
        // For example, promedio 3 checks tags 1–3 and unchecks 4–5, and promedio 0 unchecks all
        // five.
        int promedio=listArtistas.get(position).getPromedio();
        for (int h = 1; h <= promedio  ; h++) {
            // star is a holder field reused as a scratch reference for each tag lookup.
            artistas.star=artistas.ratings.findViewWithTag(String.valueOf(h));
            artistas.star.setChecked(true);
        }
        for (int h = promedio+1 ; h <= 5  ; h++) {
            artistas.star=artistas.ratings.findViewWithTag(String.valueOf(h));
            artistas.star.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return listArtistas.size();
    }

    /**
     * Only one listener is kept. A later call replaces it, and null stops forwarding.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        if (listener!=null){
            listener.onClick(v);
            }
    }

    public class ViewHolderArtistas extends RecyclerView.ViewHolder {

        ImageView imgArtista,havePayU;
        TextView nombreGrupo,dispoCard;
        LinearLayout ratings;
        private CheckBox star;

        public ViewHolderArtistas(@NonNull View itemView) {
            super(itemView);
            havePayU=itemView.findViewById(R.id.havePayU);
            imgArtista=itemView.findViewById(R.id.imgCardArtista);
            nombreGrupo=itemView.findViewById(R.id.nombreGrupoCard);
            dispoCard=itemView.findViewById(R.id.dispoCard);
            ratings=itemView.findViewById(R.id.ratings);
            // The stars are disabled once here so the rating is display-only; binding changes only
            // their checked state.
            for (int h = 1; h <= 5; h++) {
                star=itemView.findViewWithTag(String.valueOf(h));
                star.setEnabled(false);
            }
        }
    }
}
