/*
 * Binds ModelPlaya entries into cards showing a name, a reason and an address, and forwards card
 * clicks to one listener set through setOnClickListener. Every bind gives the inner card layout
 * full width, wrap-content height and a top margin of 15 pixels.
 */
package com.pelvelio.tuserenataco;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterPlaya extends RecyclerView.Adapter<AdapterPlaya.HolderPlaya> implements View.OnClickListener {

    ArrayList<ModelPlaya> listaPlaya;
    private View.OnClickListener listener;

    public AdapterPlaya(ArrayList<ModelPlaya> listaPlaya) {
        this.listaPlaya = listaPlaya;
    }

    @Override
    public HolderPlaya onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.card_playa,null,false);
        view.setOnClickListener(this);
        return new HolderPlaya(view);
    }

    @Override
    public void onBindViewHolder(HolderPlaya holder, int position) {
        holder.nombrePly.setText(listaPlaya.get(position).getNombre());
        holder.motivoPly.setText(listaPlaya.get(position).getMotivo());
        holder.direccionPly.setText(listaPlaya.get(position).getDireccion());
        // The params are created as wrap-content and then widened to MATCH_PARENT, so only the
        // height wraps. A new object on each bind keeps recycled holders from sharing params.
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin=15;
        layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        holder.cardPlaya.setLayoutParams(layoutParams);

    }

    @Override
    public int getItemCount() {
        return listaPlaya.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    public class HolderPlaya extends RecyclerView.ViewHolder {

        TextView nombrePly;
        TextView motivoPly;
        TextView direccionPly;
        /**
         * This inner layout, found by id, is a different view from itemView, and it is the one
         * whose params change in binding.
         */
        LinearLayout cardPlaya;

        public HolderPlaya(View itemView) {
            super(itemView);
            nombrePly=itemView.findViewById(R.id.nombrePly);
            motivoPly=itemView.findViewById(R.id.motivoPly);
            direccionPly=itemView.findViewById(R.id.direccionPly);
            cardPlaya=itemView.findViewById(R.id.card_playa);
        }
    }
}
