/*
 * Lists ModelComenta entries in cards. An entry whose id_comentario is 0 is shown as a heading:
 * its text moves into the title, and the body is emptied, padded and centered. Other entries show
 * only the body, with the title hidden. Card clicks are forwarded to one listener set through
 * setOnClickListener.
 */
package com.pelvelio.tuserenataco;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterComentarios extends RecyclerView.Adapter<AdapterComentarios.HolderChat> implements View.OnClickListener {

    protected Context context;
    private ArrayList<ModelComenta> listComenta;
    private View.OnClickListener listener;

    AdapterComentarios(ArrayList<ModelComenta> listComenta) {
        this.listComenta = listComenta;
    }

    @Override
    public HolderChat onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_comenta, null, false);
        view.setOnClickListener(this);
        context = parent.getContext();
        return new HolderChat(view);
    }

    @Override
    public void onBindViewHolder(HolderChat holder, int position) {
        // The body text is set first for every entry, and the heading branch then clears it.
        holder.comentario.setText(listComenta.get(position).getComentario());
        // An id of 0 marks a heading row rather than a real comment.
        if (listComenta.get(position).getId_comentario()==0) {
            holder.titulo.setText(listComenta.get(position).getComentario());
            holder.comentario.setText("");
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.comentario.setPadding(30,10,30,0);
            layoutParams.gravity= Gravity.CENTER_HORIZONTAL;
            holder.comentario.setLayoutParams(layoutParams);
        }else {
            // INVISIBLE hides the title but keeps its space in the card.
            holder.titulo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return listComenta.size();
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

    class HolderChat extends RecyclerView.ViewHolder {

        TextView titulo,comentario;

        HolderChat(View itemView) {
            super(itemView);
            titulo=itemView.findViewById(R.id.titulo);
            comentario = itemView.findViewById(R.id.contenido);
        }
    }
}
