/*
 * Holds one artist's profile as plain fields that are set once through the constructor and read
 * through getters. There are no setters, so a changed profile means building a new instance.
 * Counts and flags such as disponible, integrantes and promedio are ints, and everything else is
 * text, including latLng, which is a single string and not a pair of numbers.
 */
package com.pelvelio.tuserenataco;

//DATOS DEL PERFIL DEL ARTISTA
public class ModelArtista {

    int id_artista;
    String nombre_artista;
    String tipo_documento;
    String numero_documento;
    String telefono;
    String ciudad;
    String genero;
    String subgenero;
    String website;
    String descripcion;
    String disponibilidad;
    String latLng;
    int disponible;
    String voces;
    String formato;
    int integrantes;
    int promedio;
    int aprobado;       //1 aprobado, 2 pendiente

    /**
     * Stores the eighteen values unchecked and in this order, so null strings and any int pass
     * through unchanged. Many neighbouring parameters share a type, for example the run of strings
     * from telefono to latLng, so swapped arguments still compile and only show up as wrong data.
     */
    public ModelArtista(int id_artista, String nombre_artista, String tipo_documento, String numero_documento,
                        String telefono, String ciudad, String genero, String subgenero, String website,
                        String descripcion, String disponibilidad, String latLng, int disponible, String voces,
                        String formato, int integrantes, int promedio, int aprobado) {
        this.id_artista = id_artista;
        this.nombre_artista = nombre_artista;
        this.tipo_documento = tipo_documento;
        this.numero_documento = numero_documento;
        this.telefono = telefono;
        this.ciudad = ciudad;
        this.genero = genero;
        this.subgenero = subgenero;
        this.website = website;
        this.descripcion = descripcion;
        this.disponibilidad = disponibilidad;
        this.latLng = latLng;
        this.disponible = disponible;
        this.voces = voces;
        this.formato = formato;
        this.integrantes = integrantes;
        this.promedio = promedio;
        this.aprobado = aprobado;
    }

    public String getNombre_artista() {
        return nombre_artista;
    }

    public String getNumero_documento() {
        return numero_documento;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getCiudad() {
        return ciudad;
    }

    public String getGenero() {
        return genero;
    }

    /**
     * The getter is spelled getSub_genero although the field is subgenero; callers have to use
     * this spelling.
     */
    public String getSub_genero() {
        return subgenero;
    }

    public String getWebsite() {
        return website;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getDisponibilidad() {
        return disponibilidad;
    }

    public String getLatLng() {
        return latLng;
    }

    public int getDisponible() {
        return disponible;
    }

    public String getVoces() {
        return voces;
    }

    public String getFormato() {
        return formato;
    }

    public int getIntegrantes() {
        return integrantes;
    }

    public int getPromedio() {
        return promedio;
    }

    /**
     * Returns the stored code as given; nothing here rejects a value other than those listed on
     * the field.
     */
    public int getAprobado() {
        return aprobado;
    }
}
