/*
 * Holds one record of sixteen values as a plain mutable bean: the no-argument constructor fills
 * every numeric field with 0 and every String with null, and the full constructor copies its
 * sixteen arguments in declaration order. Each field then has a getter and a setter that store and
 * return the value without checks, and toString renders all fields in declaration order. No method
 * depends on another or on call order, so an object can be built empty and filled piecemeal
 * through setters.
 */
package com.pelvelio.tuserenataco;

//VALORES QUE SE VAN A ALMACENAR EN LA METADATA DEL INFOCENTRAL
public class ModelInfoCentral {

    /**
     * The fields are private and reached only through the accessors below. Nine of them are ints
     * and five are Strings, while vigencia_credito and unixtime are longs and so keep the full
     * 64-bit range.
     */
    private int     playa;
    private int     id_evento;
    private String  authorization;
    private int     puntos_x_credito;
    private int     valor_credito;
    private long    vigencia_credito;
    private int     id_contrato;
    private int     id_artista;
    private String  nombre_artista;
    /**
     * fecha and hora are free-form Strings kept beside the numeric unixtime, and nothing here ties
     * them together, so changing one through its setter leaves the others as they were.
     */
    private String  fecha;
    private String  hora;
    private long    unixtime;
    private String  genero;
    private int     estado;
    private int     promedio;
    private int     prorroga;

    //CONSTRUCTOR VACIO
    public ModelInfoCentral(){
        // Zero and null are the defaults, so a blank instance returns null Strings rather than
        // empty ones; check for null before calling String methods on them.
        this.playa              = 0;
        this.id_evento          = 0;
        this.authorization      = null;
        this.puntos_x_credito   = 0;
        this.valor_credito      = 0;
        this.vigencia_credito   = 0;
        this.id_contrato        = 0;
        this.id_artista         = 0;
        this.nombre_artista     = null;
        this.fecha              = null;
        this.hora               = null;
        this.unixtime           = 0;
        this.genero             = null;
        this.estado             = 0;
        this.promedio           = 0;
        this.prorroga           = 0;
    }

    /**
     * Parameters are positional and many neighbours share the type int, so swapping two of them,
     * such as id_contrato and id_artista, still compiles and stores the values in the wrong
     * fields; keep call sites in this exact order when adding or moving fields.
     */
    public ModelInfoCentral(
            int     playa, int id_evento, String authorization,
            int     puntos_x_credito, int valor_credito,
            long    vigencia_credito, int id_contrato,
            int     id_artista, String nombre_artista,
            String  fecha, String hora, long unixtime, String genero, int estado,
            int     promedio, int prorroga
    ){
        // Values and String references are stored as given, with no range or null checks, so a
        // null authorization or a negative estado is accepted.
        this.playa              = playa;
        this.id_evento          = id_evento;
        this.authorization      = authorization;
        this.puntos_x_credito   = puntos_x_credito;
        this.valor_credito      = valor_credito;
        this.vigencia_credito   = vigencia_credito;
        this.id_contrato        = id_contrato;
        this.id_artista         = id_artista;
        this.nombre_artista     = nombre_artista;
        this.fecha              = fecha;
        this.hora               = hora;
        this.unixtime           = unixtime;
        this.genero             = genero;
        this.estado             = estado;
        this.promedio           = promedio;
        this.prorroga           = prorroga;
    }

    public int getPlaya() {
        return playa;
    }

    /**
     * Each setter overwrites one field only and touches no other state, so setters may be called
     * in any order.
     */
    public void setPlaya(int playa) {
        this.playa = playa;
    }

    public int getId_evento() {
        return id_evento;
    }

    public void setId_evento(int id_evento) {
        this.id_evento = id_evento;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public int getPuntos_x_credito() {
        return puntos_x_credito;
    }

    public void setPuntos_x_credito(int puntos_x_credito) {
        this.puntos_x_credito = puntos_x_credito;
    }

    public int getValor_credito() {
        return valor_credito;
    }

    public void setValor_credito(int valor_credito) {
        this.valor_credito = valor_credito;
    }

    public long getVigencia_credito() {
        return vigencia_credito;
    }

    public void setVigencia_credito(long vigencia_credito) {
        this.vigencia_credito = vigencia_credito;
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

    public String getNombre_artista() {
        return nombre_artista;
    }

    public void setNombre_artista(String nombre_artista) {
        this.nombre_artista = nombre_artista;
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
     * The value comes back as the stored long; narrowing it to int at a call site would truncate
     * anything above 2147483647.
     */
    public long getUnixtime() {
        return unixtime;
    }

    public void setUnixtime(long unixtime) {
        this.unixtime = unixtime;
    }

    public String getGenero() {
        return genero;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public int getPromedio() {
        return promedio;
    }

    public void setPromedio(int promedio) {
        this.promedio = promedio;
    }

    public int getProrroga() {
        return prorroga;
    }

    public void setProrroga(int prorroga) {
        this.prorroga = prorroga;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null String concatenates as the text
        // null, so an empty-constructed object prints authorization='null' while numeric fields
        // print bare, as in playa=0.
        return "ModelInfoCentral{" +
                "playa=" + playa +
                ", id_evento=" + id_evento +
                ", authorization='" + authorization + '\'' +
                ", puntos_x_credito=" + puntos_x_credito +
                ", valor_credito=" + valor_credito +
                ", vigencia_credito=" + vigencia_credito +
                ", id_contrato=" + id_contrato +
                ", id_artista=" + id_artista +
                ", nombre_artista='" + nombre_artista + '\'' +
                ", fecha='" + fecha + '\'' +
                ", hora='" + hora + '\'' +
                ", unixtime=" + unixtime +
                ", genero='" + genero + '\'' +
                ", estado=" + estado +
                ", promedio=" + promedio +
                ", prorroga=" + prorroga +
                '}';
    }
}
