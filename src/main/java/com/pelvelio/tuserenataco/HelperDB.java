/*
 * Creates and versions the app's local SQLite database of five tables: artistas, usuarios,
 * multimedia, chat and notificaciones. SQLiteOpenHelper calls onCreate the first time the file is
 * opened, and onUpgrade or onDowngrade when the stored version differs from DATABASE_VERSION. Both
 * of those paths drop every table and rebuild it, so a version change discards all local rows
 * instead of migrating them.
 */
package com.pelvelio.tuserenataco;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HelperDB extends SQLiteOpenHelper {

    private static final String TAG = "HELPER=== ";

    public static final String DATABASE_NAME = "tuserenata.db";
    /**
     * Changing this number in either direction triggers the drop-and-recreate path below on the
     * next open.
     */
    public static final int DATABASE_VERSION = 1;

    public HelperDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d(TAG, "===  INICIANDO HELPER");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "===  CREANDO TABLAS");
        // SQLite does not enforce the lengths in varchar(n) or int(n); they only set type
        // affinity. Each INTEGER PRIMARY KEY column aliases the rowid, so inserting null there
        // assigns the next id.
        db.execSQL("CREATE TABLE artistas ( id_artista INTEGER PRIMARY KEY, nombre_artista text, tipo_documento varchar(20), numero_documento varchar(20), telefono int(11), ciudad varchar(20), genero varchar(25), subgenero text, website varchar(60), descripcion text, disponibilidad varchar(20), latLng varchar(20), disponible int(1), voces varchar(20), formato varchar(8), integrantes int(3), promedio int(1), aprobado int(1))");
        db.execSQL("CREATE TABLE usuarios (  id_usuario INTEGER PRIMARY KEY,  nombre varchar(50),  estado int(1),  nivel int(1),  correo varchar(50))");
        db.execSQL("CREATE TABLE multimedia (  identificador INTEGER PRIMARY KEY,  correo varchar(50),  img_perfil blob,  img_galery1 blob,  img_galery2 blob,  img_galery3 blob,  video_youtube1 VARCHAR(20),  video_youtube2 VARCHAR(20))");
        db.execSQL("CREATE TABLE chat (  id_chat INTEGER PRIMARY KEY,  user_envia varchar(50),  user_recibe varchar(50),  contenido text,  fecha varchar(11),  hora varchar(10),  visto int(1),  token text)");
        db.execSQL("CREATE TABLE notificaciones (  id_noty INTEGER PRIMARY KEY,  otr int,  tipo varchar(10),  idchater int,  titulo text,  cuerpo text,  extra text,  extra1 text,  extra2 text,  extra3 text,  fecha text,  visto int(1))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "===  BORRANDO TABLAS");
        db.execSQL("DROP TABLE IF EXISTS artistas");
        db.execSQL("DROP TABLE IF EXISTS usuarios");
        db.execSQL("DROP TABLE IF EXISTS multimedia");
        db.execSQL("DROP TABLE IF EXISTS chat");
        db.execSQL("DROP TABLE IF EXISTS notificaciones");
        // Recreate only after every DROP has run, so onCreate never meets an existing table.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades reuse the same destructive rebuild; without this override SQLiteOpenHelper
        // throws when the stored version is higher.
        onUpgrade(db, oldVersion, newVersion);
    }

}
