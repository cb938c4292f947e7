/*
 * Holds one contract between an artist and a client: ids, names, address and map position, phone,
 * event, date and time, creation date, genre, city and integer status fields for state, extension
 * and rating. Every field is private and reached only through getters and setters, and none of
 * them checks or converts its value. The date appears both as text (fecha, hora) and as the number
 * unixtime, and nothing here keeps the two in step, so code that changes one must update the other
 * itself.
 */
package com.pelvelio.tuserenataco;

public class ModelContratos {

    private int id_contrato;    //ID del contrato guardando en la base central
    private int id_artista;     //ID del artista
    private int id_cliente;     //ID del cliente
    /**
     * Artist's name, kept apart from monbre, which names whoever hires.
     */
    private String nombre_artista;
    private String monbre;      //Nombre de quien contrata
    private String direccion;   //Direccion del marcado del contrato
    private String posision;    //Lugar en latitud y longitud para tenerlo ubicado en el mapa
    private String telefono;    //Telefono para localizarlo
    private String motivo;      //Evento
    /**
     * Text date and time of the event; unixtime holds the date as a number and is set separately.
     */
    private String fecha;
    private String hora;
    private long unixtime;      //La fecha pero en segundo
    private String fecha_creada;  //Fecha de creacion del contrato
    private String genero;      //Genero preferido
    private String ciudad;      //Para cuestion de donde se esta impartiendo el evento
    /**
     * Kept as int, so the meaning of each value is set by the code that stores and reads it.
     */
    private int estado;         //Termino el contrato o no
    private int prorroga;       //Saber si realmente no termino el evento y extendio el tiempo
    private int rating;         //Valoracion del cliente para el momento en el evento
    /**
     * Separate from monbre; the two can differ and neither is copied into the other.
     */
    private String nombre_registrado;

    /**
     * Starts every number at 0 and every text at null, so an unfilled contract still prints
     * without errors.
     */
    public ModelContratos(){
       id_contrato = 0;
       id_artista = 0;
       id_cliente = 0;
       nombre_artista = null;
       monbre = null;
       direccion = null;
       posision = null;
       telefono = null;
       motivo = null;
       fecha = null;
       hora = null;
       unixtime = 0;
       fecha_creada = null;
       genero = null;
       ciudad = null;
       estado = 0;
       prorroga = 0;
       rating = 0;
       nombre_registrado = null;
    }

    /**
     * The nineteen arguments follow the field order exactly; swapping two String arguments of the
     * same type compiles without error, so callers must keep the order.
     */
    public ModelContratos(int id_contrato, int id_artista, int id_cliente, String nombre_artista, String monbre,
                          String direccion, String posision, String telefono, String motivo, String fecha,
                          String hora, long unixtime, String fecha_creada, String genero, String ciudad,
                          int estado, int prorroga, int rating, String nombre_registrado) {
        this.id_contrato = id_contrato;
        this.id_artista = id_artista;
        this.id_cliente = id_cliente;
        this.nombre_artista = nombre_artista;
        this.monbre = monbre;
        this.direccion = direccion;
        this.posision = posision;
        this.telefono = telefono;
        this.motivo = motivo;
        this.fecha = fecha;
        this.hora = hora;
        // Stored as given; the constructor does not derive it from fecha and hora.
        this.unixtime = unixtime;
        this.fecha_creada = fecha_creada;
        this.genero = genero;
        this.ciudad = ciudad;
        this.estado = estado;
        this.prorroga = prorroga;
        this.rating = rating;
        this.nombre_registrado = nombre_registrado;
    }


    public int getId_contrato() {
        return id_contrato;
    }

    public void setId_contrato(int id_contrato) {
        this.id_contrato = id_contrato;
    }

    public int getId_artista() {
        return id_artista;
    }

    public void setId_artista(int id_artista) {
        this.id_artista = id_artista;
    }

    public int getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(int id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getNombre_artista() {
        return nombre_artista;
    }

    public void setNombre_artista(String nombre_artista) {
        this.nombre_artista = nombre_artista;
    }

    public String getMonbre() {
        return monbre;
    }

    public void setMonbre(String monbre) {
        this.monbre = monbre;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getPosision() {
        return posision;
    }

    public void setPosision(String posision) {
        this.posision = posision;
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

    /**
     * Returned as stored; for a contract built with the empty constructor it stays 0 until set.
     */
    public long getUnixtime() {
        return unixtime;
    }

    public void setUnixtime(long unixtime) {
        this.unixtime = unixtime;
    }

    public String getFecha_creada() {
        return fecha_creada;
    }

    public void setFecha_creada(String fecha_creada) {
        this.fecha_creada = fecha_creada;
    }

    public String getGenero() {
        return genero;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public int getEstado() {
        return estado;
    }

    /**
     * The value is stored as given, without a range check.
     */
    public void setEstado(int estado) {
        this.estado = estado;
    }

    public int getRating() {
        return rating;
    }

    /**
     * Any int is accepted; no bounds are applied.
     */
    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getNombre_registrado() {
        return nombre_registrado;
    }

    public void setNombre_registrado(String nombre_registrado) {
        this.nombre_registrado = nombre_registrado;
    }

    /**
     * Read and written as-is; whether the event was extended is decided by the callers.
     */
    public int getProrroga() {
        return prorroga;
    }

    public void setProrroga(int prorroga) {
        this.prorroga = prorroga;
    }

    /**
     * Prints all nineteen fields in declaration order, text in single quotes, which makes it
     * suited to logging a whole contract.
     */
    @Override
    public String toString() {
        return "ModelContratos{" +
                "id_contrato=" + id_contrato +
                ", id_artista=" + id_artista +
                ", id_cliente=" + id_cliente +
                ", nombre_artista='" + nombre_artista + '\'' +
                ", monbre='" + monbre + '\'' +
                ", direccion='" + direccion + '\'' +
                ", posision='" + posision + '\'' +
                ", telefono='" + telefono + '\'' +
                ", motivo='" + motivo + '\'' +
                ", fecha='" + fecha + '\'' +
                ", hora='" + hora + '\'' +
                ", unixtime=" + unixtime +
                ", fecha_creada='" + fecha_creada + '\'' +
                ", genero='" + genero + '\'' +
                ", ciudad='" + ciudad + '\'' +
                ", estado=" + estado +
                ", prorroga=" + prorroga +
                ", rating=" + rating +
                ", nombre_registrado='" + nombre_registrado + '\'' +
                '}';
    }
}
