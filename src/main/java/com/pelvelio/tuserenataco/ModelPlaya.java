/*
 * One event published on the playa, kept as mutable fields. The no-argument constructor gives an
 * empty event that is then filled through setters. The full constructor rebuilds an event with
 * every value, including the ids, tomado and activo, which no setter can change afterwards.
 * Getters and setters cover only some of the fields, and the rest are reachable only inside the
 * package.
 */
package com.pelvelio.tuserenataco;

//EVENTO PUBLICADO EN LA PLAYA
public class ModelPlaya {

    int id_even;
    int id_cliente;
    int id_artista;
    String nombre;
    String ciudad;
    String direccion;
    String posicion;    //Latitud y longitud del evento
    String telefono;
    String motivo;
    String genero;
    long tiempo;        //Vence, en segundos
    int tomado;
    int activo;

    public ModelPlaya() {
        // Sets every field to 0 or null explicitly, which are the same values Java would give by
        // default. The ids, tomado and activo stay 0 for an event built this way, because no
        // setter reaches them.
        id_even = 0;
        id_cliente = 0;
        id_artista = 0;
        nombre = null;
        ciudad = null;
        direccion = null;
        posicion = null;
        telefono = null;
        motivo = null;
        genero = null;
        tiempo = 0;
        tomado = 0;
        activo = 0;
    }

    public ModelPlaya(int id_even, int id_cliente, int id_artista, String nombre, String ciudad, String direccion,
                      String posicion, String telefono, String motivo, String genero, long tiempo, int tomado,
                      int activo) {
        this.id_even = id_even;
        this.id_cliente = id_cliente;
        this.id_artista = id_artista;
        this.nombre = nombre;
        this.ciudad = ciudad;
        this.direccion = direccion;
        this.posicion = posicion;
        this.telefono = telefono;
        this.motivo = motivo;
        this.genero = genero;
        this.tiempo = tiempo;
        this.tomado = tomado;
        this.activo = activo;
    }

    public int getId_even() {
        return id_even;
    }

    public int getId_cliente() {
        return id_cliente;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * ciudad can be set but has no getter, so it can only be read through the field from within
     * the package.
     */
    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    /**
     * The accessors are named Position but read and write the posicion field, which the field
     * comment describes.
     */
    public String getPosition() {
        return posicion;
    }

    public void setPosition(String posicion) {
        this.posicion = posicion;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public String getGenero() {
        return genero;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public long getTiempo() {
        return tiempo;
    }

    /**
     * tiempo is a long and is stored as given, with no check for zero or a negative value.
     */
    public void setTiempo(long tiempo) {
        this.tiempo = tiempo;
    }
}
