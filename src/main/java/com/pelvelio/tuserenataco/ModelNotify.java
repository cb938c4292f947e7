/*
 * One notification as stored on the device: two ids, a type, a title and body, four free extra
 * strings, a date string and a visto flag. Every value is fixed by the constructor except visto,
 * which is the only field with a setter. Marking a notification as seen therefore changes this
 * object in place.
 */
package com.pelvelio.tuserenataco;

//NOTIFICACION GUARDADA LOCALMENTE
public class ModelNotify {

    int id_noty;
    int otr;            //Evento al que se refiere
    String tipo;
    int idchater;       //Quien la envia
    String titulo;
    String cuerpo;
    String extra;
    String extra1;
    String extra2;
    String extra3;
    String fecha;
    int visto;

    /**
     * Stores the twelve values unchecked and in this order. The four extra strings are adjacent
     * and share a type, so the caller's order decides which one is which.
     */
    public ModelNotify(int id_noty, int otr, String tipo, int idchater, String titulo, String cuerpo, String extra,
                       String extra1, String extra2, String extra3, String fecha, int visto) {
        this.id_noty = id_noty;
        this.otr = otr;
        this.tipo = tipo;
        this.idchater = idchater;
        this.titulo = titulo;
        this.cuerpo = cuerpo;
        this.extra = extra;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.fecha = fecha;
        this.visto = visto;
    }

    public int getId_noty() {
        return id_noty;
    }

    public int getOtr() {
        return otr;
    }

    public String getTipo() {
        return tipo;
    }

    public int getIdchater() {
        return idchater;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getCuerpo() {
        return cuerpo;
    }

    public String getExtra() {
        return extra;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public String getFecha() {
        return fecha;
    }

    public int getVisto() {
        return visto;
    }

    /**
     * Changes only this in-memory object; nothing here writes the new value anywhere else.
     */
    public void setVisto(int visto) {
        this.visto = visto;
    }
}
