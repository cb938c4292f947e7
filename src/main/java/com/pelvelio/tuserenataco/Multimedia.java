/*
 * Reads the logged-in artist's profile image, three gallery images and two video keys from the
 * local database. Every getter opens a new HelperDB on the stored context and passes it to a
 * ConsultasSQL query, so nothing is cached in this object.
 */
package com.pelvelio.tuserenataco;

import android.content.Context;

//MULTIMEDIA DEL ARTISTA CON SESION, LEIDA DE LA TABLA LOCAL multimedia
public class Multimedia {

    /**
     * A single query helper is reused by every getter; only the HelperDB is created on each call.
     */
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    private final Context contexto;

    // Se lee en cada llamada: AddImage la crea en su constructor, antes de tener contexto listo.
    public Multimedia(Context contexto) {
        this.contexto = contexto;
    }

    public String getImg_perfil() {
        return CONSULTAS_SQL.consultaImgPerfil(new HelperDB(contexto));
    }

    public String getImg_galery1() {
        // The slot number picks the gallery image, from 1 to 3. The video getters pass 1 or 2 to
        // consultaKeyVideo in the same way.
        return CONSULTAS_SQL.consultaImGaleria(new HelperDB(contexto), 1);
    }

    public String getImg_galery2() {
        return CONSULTAS_SQL.consultaImGaleria(new HelperDB(contexto), 2);
    }

    public String getImg_galery3() {
        return CONSULTAS_SQL.consultaImGaleria(new HelperDB(contexto), 3);
    }

    public String getKeyVideoUno() {
        return CONSULTAS_SQL.consultaKeyVideo(new HelperDB(contexto), 1);
    }

    public String getKeyVideoDos() {
        return CONSULTAS_SQL.consultaKeyVideo(new HelperDB(contexto), 2);
    }
}
