/*
 * Gathers everything a search returns about one artist into one object: media strings and video
 * keys, the same profile fields ModelArtista holds, a token, the saldo, credito and prestamo
 * figures, and payment settings. Every value comes in through the single constructor and is read
 * back through getters. There are no setters, so an update means building a new instance. Only
 * some fields have a getter; the others have package access, so only classes in this package can
 * read them.
 */
package com.pelvelio.tuserenataco;

//DATOS COMPLETOS DE UN ARTISTA (MULTIMEDIA, PERFIL, CREDITOS Y PAGOS) DE LAS BUSQUEDAS
public class ModelDatos {

    String correo;
    String img_perfil;
    /**
     * The gallery has three slots numbered 1 to 3, and each slot has an img_galery string and a
     * tumb_galery string. Nothing here checks that the two strings of a slot are both set.
     */
    String img_galery1;
    String img_galery2;
    String img_galery3;
    String tumb_galery1;
    String tumb_galery2;
    String tumb_galery3;
    /**
     * The two video strings are stored exactly as given; their format is not checked here.
     */
    String video_youtube1;
    String video_youtube2;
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
    int aprobado;
    String token;
    /**
     * saldo, credito and prestamo are whole ints, so any fractional amount has to be rounded
     * before it reaches this object. Of the three, only credito has a getter.
     */
    int saldo;
    int credito;
    int prestamo;
    String voces;
    String formato;
    int integrantes;
    int promedio;
    String apikey;      //Datos de PayU del artista, null si no los tiene
    String apilogin;
    /**
     * merchantid and accountId are plain ints and cannot be null, so they cannot show on their own
     * that the settings are missing. Test apikey for null before trusting them.
     */
    int merchantid;
    int accountId;

    /**
     * Stores all thirty-six values unchecked and in this order. Long runs of parameters share a
     * type: the ten media strings at the start, and the profile strings from tipo_documento to
     * disponibilidad. A swapped argument therefore compiles and only shows up as wrong data on
     * screen.
     */
    public ModelDatos(String correo, String img_perfil, String img_galery1, String img_galery2, String img_galery3,
                      String tumb_galery1, String tumb_galery2, String tumb_galery3,
                      String video_youtube1, String video_youtube2, int id_artista, String nombre_artista,
                      String tipo_documento, String numero_documento, String telefono, String ciudad,
                      String genero, String subgenero, String website, String descripcion,
                      String disponibilidad, String latLng, int disponible, int aprobado, String token,
                      int saldo, int credito, int prestamo, String voces, String formato, int integrantes,
                      int promedio, String apikey, String apilogin, int merchantid, int accountId) {
        this.correo = correo;
        this.img_perfil = img_perfil;
        this.img_galery1 = img_galery1;
        this.img_galery2 = img_galery2;
        this.img_galery3 = img_galery3;
        this.tumb_galery1 = tumb_galery1;
        this.tumb_galery2 = tumb_galery2;
        this.tumb_galery3 = tumb_galery3;
        this.video_youtube1 = video_youtube1;
        this.video_youtube2 = video_youtube2;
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
        this.aprobado = aprobado;
        this.token = token;
        this.saldo = saldo;
        this.credito = credito;
        this.prestamo = prestamo;
        this.voces = voces;
        this.formato = formato;
        this.integrantes = integrantes;
        this.promedio = promedio;
        this.apikey = apikey;
        this.apilogin = apilogin;
        this.merchantid = merchantid;
        this.accountId = accountId;
    }

    public String getCorreo() {
        return correo;
    }

    public String getImg_perfil() {
        return img_perfil;
    }

    public String getImg_galery1() {
        return img_galery1;
    }

    public String getImg_galery2() {
        return img_galery2;
    }

    public String getImg_galery3() {
        return img_galery3;
    }

    public String getTumb_galery1() {
        return tumb_galery1;
    }

    public String getTumb_galery2() {
        return tumb_galery2;
    }

    public String getTumb_galery3() {
        return tumb_galery3;
    }

    public String getVideo_youtube1() {
        return video_youtube1;
    }

    public String getVideo_youtube2() {
        return video_youtube2;
    }

    public int getId_artista() {
        return id_artista;
    }

    public String getNombre_artista() {
        return nombre_artista;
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

    public String getSubgenero() {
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

    public String getToken() {
        return token;
    }

    public int getCredito() {
        return credito;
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
     * Callers should test this for null before they read getMerchantid or getAccountId, since
     * those ints always return a number whether or not the settings exist.
     */
    public String getApikey() {
        return apikey;
    }

    public int getMerchantid() {
        return merchantid;
    }

    public int getAccountId() {
        return accountId;
    }
}
