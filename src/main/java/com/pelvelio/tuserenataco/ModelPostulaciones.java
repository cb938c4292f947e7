/*
 * Holds three int ids, ideven, idcliente and idartista, in a mutable bean. The empty constructor
 * sets all three to 0 and the full constructor copies them in that order; the accessors and
 * toString add no logic.
 */
package com.pelvelio.tuserenataco;

//DATOS QUE SE ALMACENAN DE POSTULACION
public class ModelPostulaciones {

    int ideven;
    int idcliente;
    int idartista;

    public ModelPostulaciones(){
        this.ideven     = 0;
        this.idcliente  = 0;
        this.idartista  = 0;
    }

    /**
     * All three parameters are ints, so swapping idcliente and idartista at a call site compiles
     * and stores the wrong ids.
     */
    public ModelPostulaciones(
            int ideven,
            int idcliente,
            int idartista
    ){
        this.ideven     = ideven;
        this.idcliente  = idcliente;
        this.idartista  = idartista;
    }

    public int getIdeven() {
        return ideven;
    }

    public void setIdeven(int ideven) {
        this.ideven = ideven;
    }

    public int getIdcliente() {
        return idcliente;
    }

    public void setIdcliente(int idcliente) {
        this.idcliente = idcliente;
    }

    public int getIdartista() {
        return idartista;
    }

    public void setIdartista(int idartista) {
        this.idartista = idartista;
    }

    @Override
    public String toString() {
        return "ModelPostulaciones{" +
                "ideven=" + ideven +
                ", idcliente=" + idcliente +
                ", idartista=" + idartista +
                '}';
    }
}
