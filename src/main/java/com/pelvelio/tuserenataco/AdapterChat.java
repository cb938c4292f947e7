/*
 * Shows ModelChat messages as chat bubbles and sets each bubble's side and colour by comparing its
 * sender with Inicio.correo. Messages from that address get a left margin and the sent background,
 * and the rest get a right margin and the received background. The time line joins the date and
 * the hour with a space.
 */
package com.pelvelio.tuserenataco;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterChat extends RecyclerView.Adapter<AdapterChat.HolderChat> {

    ArrayList<ModelChat> listaChat;
    Context context;

    /**
     * Holds the bubble of the holder being bound. onBindViewHolder re-reads it from the holder
     * each time, so the value set in onCreateViewHolder is replaced before use.
     */
    RelativeLayout relativeLayout;

    public AdapterChat(ArrayList<ModelChat> listaChat) {
        this.listaChat = listaChat;
    }

    @Override
    public HolderChat onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.card_chat,null,false);
            context = parent.getContext();
            relativeLayout=view.findViewById(R.id.bubbleChat);
        return new HolderChat(view);
    }

    @Override
    public void onBindViewHolder(HolderChat holder, int position) {
        relativeLayout=holder.itemView.findViewById(R.id.bubbleChat);
        holder.contenidoChat.setText(listaChat.get(position).getContenido());
        holder.horaChat.setText(listaChat.get(position).getFecha()+" "+listaChat.get(position).getHora());
        // New params are made on every bind so margins from a previously bound message do not
        // carry over. An own message ends with a top margin of 15 and a left margin of 50.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin=15;
        // The comparison ignores case, and getUser_envia must be non-null here.
        if (listaChat.get(position).getUser_envia().equalsIgnoreCase(Inicio.correo)){
            layoutParams.leftMargin=50;
            relativeLayout.setBackground(context.getResources().getDrawable(R.drawable.fondo_card_chat));
        }else {
            layoutParams.rightMargin=50;
            relativeLayout.setBackground(context.getResources().getDrawable(R.drawable.fondo_card_recibe));
        }
        relativeLayout.setPadding(5,3,5,3);
        relativeLayout.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return listaChat.size();
    }

    public class HolderChat extends RecyclerView.ViewHolder {

        TextView contenidoChat,horaChat;

        public HolderChat(View itemView) {
            super(itemView);
            contenidoChat=itemView.findViewById(R.id.contenidoChat);
            horaChat=itemView.findViewById(R.id.horaChat);
        }
    }
}
