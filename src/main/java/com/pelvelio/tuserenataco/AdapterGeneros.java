/*
 * Shows a list of genre strings, one text per card, and forwards card clicks to one listener
 * registered with setOnClickListener. Each card gets full-width, wrap-content params when it is
 * created, because inflating with a null parent gives it none from the RecyclerView.
 */
package com.pelvelio.tuserenataco;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterGeneros extends RecyclerView.Adapter<AdapterGeneros.HolderGeneros> implements View.OnClickListener {

    private ArrayList<String> listaGeneros;
    private View.OnClickListener listener;

    AdapterGeneros(ArrayList<String> listaGeneros) {
        this.listaGeneros = listaGeneros;
    }

    @Override
    public HolderGeneros onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_genero, null, false);
        view.setOnClickListener(this);
        // The params are set once per created view. Binding changes only the text, so they persist
        // when the holder is recycled.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new HolderGeneros(view);
    }

    @Override
    public void onBindViewHolder(HolderGeneros holder, int position) {
        holder.sntGenero.setText(listaGeneros.get(position));
    }

    @Override
    public int getItemCount() {
        return listaGeneros.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, the click is ignored.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    class HolderGeneros extends RecyclerView.ViewHolder {

        TextView sntGenero;

        HolderGeneros(View itemView) {
            super(itemView);
            sntGenero = itemView.findViewById(R.id.sntGenero);
        }
    }
}
