/*
 * Holds one chat message between two users: sender and receiver addresses, text, date and time, a
 * seen flag and the recipient's notification token. MiniChat fills one with setters and hands it
 * to ConsultasSQL to store and notify. The class only keeps values, with no checks, so any caller
 * may leave fields at their defaults.
 */
package com.pelvelio.tuserenataco;

public class ModelChat {

    /**
     * MiniChat stores the selected client's id here.
     */
    int id_chat;
    String user_envia;   //correoArtista,correoCliente
    String user_recibe;   //correoArtista,correoCliente
    String contenido;     //Mensaje textual breve
    String fecha;         //Fecha del mensaje
    String hora;          //Hora del mensaje
    int visto;           //0 = no visto, 1 = visto
    String token;        //Token del usuario a quien debemos de notificar

    /**
     * Starts as an empty message: ids and visto 0 (not seen), every text null.
     */
    public ModelChat(){
        id_chat     = 0;
        user_envia  = null;
        user_recibe = null;
        contenido   = null;
        fecha       = null;
        hora        = null;
        visto       = 0;
        token       = null;
    }

    /**
     * Argument order matches the field order; nothing is validated or trimmed.
     */
    public ModelChat(int id_chat, String user_envia, String user_recibe, String contenido, String fecha, String hora, int visto, String token) {
        this.id_chat = id_chat;
        this.user_envia = user_envia;
        this.user_recibe = user_recibe;
        this.contenido = contenido;
        this.fecha = fecha;
        this.hora = hora;
        this.visto = visto;
        this.token = token;
    }

    public int getId_chat() {
        return id_chat;
    }

    public void setId_chat(int id_chat) {
        this.id_chat = id_chat;
    }

    public String getUser_envia() {
        return user_envia;
    }

    public void setUser_envia(String user_envia) {
        this.user_envia = user_envia;
    }

    public String getUser_recibe() {
        return user_recibe;
    }

    public void setUser_recibe(String user_recibe) {
        this.user_recibe = user_recibe;
    }

    public String getContenido() {
        return contenido;
    }

    public void setContenido(String contenido) {
        this.contenido = contenido;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public int getVisto() {
        return visto;
    }

    public void setVisto(int visto) {
        this.visto = visto;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Lists every field, with strings in single quotes, so null texts print as 'null'.
     */
    @Override
    public String toString() {
        return "ModelChat{" +
                "id_chat=" + id_chat +
                ", user_envia='" + user_envia + '\'' +
                ", user_recibe='" + user_recibe + '\'' +
                ", contenido='" + contenido + '\'' +
                ", fecha='" + fecha + '\'' +
                ", hora='" + hora + '\'' +
                ", visto=" + visto +
                ", token='" + token + '\'' +
                '}';
    }

}
