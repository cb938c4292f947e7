/*
 * Renders ModelNotify entries as cards. Entries of type "postula" are hidden by collapsing their
 * card to zero size. Other entries show a date, a title numbered by position, a body cut to 100
 * characters, and a colour and icon chosen by type and the seen flag. Touches on every card go to
 * one registered listener, and the adapter consumes each touch. Each holder keeps the card's
 * original layout params, so a card collapsed for one item is restored when the holder is reused
 * for another.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AdapterNotificaciones extends RecyclerView.Adapter<AdapterNotificaciones.holderNotifica> implements View.OnTouchListener {

    private ArrayList<ModelNotify> listaNotify;
    private View.OnTouchListener listener;
    private Context context;

    AdapterNotificaciones(ArrayList<ModelNotify> listaNotify) {
        this.listaNotify = listaNotify;
    }

    @NonNull
    @Override
    public holderNotifica onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_notifica, null, false);
        context=parent.getContext();
        view.setOnTouchListener(this);
        return new holderNotifica(view);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onBindViewHolder(holderNotifica holder, int position) {
        // Type comparisons ignore case, and getTipo must not return null.
        if (listaNotify.get(position).getTipo().equalsIgnoreCase("postula")){
            holder.cardView.setVisibility(View.INVISIBLE);
            // Zero-size params remove the card's footprint from the list; INVISIBLE alone would
            // still leave an empty gap.
            holder.cardView.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
        }else {
            holder.cardView.setVisibility(View.VISIBLE);
            // This restores the params captured in the holder, undoing any collapse from an
            // earlier bind of this holder.
            holder.cardView.setLayoutParams(holder.medidas);
            holder.fechaCard.setText(listaNotify.get(position).getFecha());
            // The title is prefixed with the 1-based position, so position 0 shows "1 - " plus the
            // title. Hidden "postula" rows still use up numbers.
            holder.tituloCard.setText((position + 1)+" - "+listaNotify.get(position).getTitulo());
            // A body longer than 100 characters shows its first 100 followed by "...". A body of
            // exactly 100 characters is shown whole.
            if (listaNotify.get(position).getCuerpo().length() > 100) {
                holder.contenidoCard.setText((listaNotify.get(position).getCuerpo().substring(0, 100)) + "...");
            } else {
                holder.contenidoCard.setText(listaNotify.get(position).getCuerpo());
            }

            // There are four styles: chat seen (visto 1), chat unseen (visto 0), notifica unseen
            // (visto 0), and a default. The default covers seen notifications, every other type,
            // and any visto value other than 0 or 1.
            if (listaNotify.get(position).getTipo().equalsIgnoreCase("chat") && listaNotify.get(position).getVisto()==1){
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorChatLeido));
                holder.contenidoCard.setTextColor(context.getResources().getColor(R.color.colorTextoOscuro));
                Glide.with(context).load(R.drawable.chats).into(holder.imgLogo);
            }else if (listaNotify.get(position).getTipo().equalsIgnoreCase("chat") && listaNotify.get(position).getVisto()==0){
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorChatSinLeer));
                holder.contenidoCard.setTextColor(context.getResources().getColor(R.color.colorTextoClaro));
                Glide.with(context).load(R.drawable.chats).into(holder.imgLogo);
            }else if (listaNotify.get(position).getTipo().equalsIgnoreCase("notifica") && listaNotify.get(position).getVisto()==0){
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorNotificacionNueva));
                holder.contenidoCard.setTextColor(context.getResources().getColor(R.color.colorTextoClaro));
                Glide.with(context).load(R.drawable.notification).into(holder.imgLogo);
            }else {
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorNotificacion));
                holder.contenidoCard.setTextColor(context.getResources().getColor(R.color.colorTextoOscuro));
                Glide.with(context).load(R.drawable.notification).into(holder.imgLogo);
            }
        }
    }

    @Override
    public int getItemCount() {
        return listaNotify.size();
    }

    void setOnTouchListener(View.OnTouchListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (listener != null) {
            this.listener.onTouch(view, motionEvent);
        }
        // Returning true consumes every touch, whether or not a listener is set, so the card's own
        // touch and click handling never runs.
        return true;
    }

    class holderNotifica extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView imgLogo;
        TextView fechaCard, tituloCard, contenidoCard;
        ViewGroup.LayoutParams medidas;

        holderNotifica(@NonNull View itemView) {
            super(itemView);
            cardView=itemView.findViewById(R.id.cardNoty);
            // These params are captured before any bind changes them, as the size to restore
            // later.
            medidas = cardView.getLayoutParams();
            imgLogo = itemView.findViewById(R.id.imgCardNotify);
            fechaCard = itemView.findViewById(R.id.fechaNotify);
            contenidoCard = itemView.findViewById(R.id.contenidoNotify);
            tituloCard = itemView.findViewById(R.id.tituloNotify);
        }
    }
}
