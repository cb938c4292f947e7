/*
 * One comment a client left on an artist, with its date as text and its points. It is built once
 * and then read through getters.
 */
package com.pelvelio.tuserenataco;

//COMENTARIOS Y PUNTOS QUE DEJAN LOS CLIENTES
public class ModelComenta {

    int id_comentario;  //0 en la fila que solo lleva el titulo
    int id_artista;
    int id_cliente;
    String comentario;
    String fecha;
    int puntos;

    /**
     * Every value is stored unchecked, so the title-only row is just an instance built with
     * id_comentario 0. Readers tell it apart by testing getId_comentario.
     */
    public ModelComenta(int id_comentario, int id_artista, int id_cliente, String comentario, String fecha, int puntos) {
        this.id_comentario = id_comentario;
        this.id_artista = id_artista;
        this.id_cliente = id_cliente;
        this.comentario = comentario;
        this.fecha = fecha;
        this.puntos = puntos;
    }

    public int getId_comentario() {
        return id_comentario;
    }

    public int getId_artista() {
        return id_artista;
    }

    public String getComentario() {
        return comentario;
    }

    public String getFecha() {
        return fecha;
    }

    public int getPuntos() {
        return puntos;
    }
}
