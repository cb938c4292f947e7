/*
 * Holds the SQLite schema for the app's local database as string constants. Each table has a name
 * constant, a CREATE TABLE statement built from that name and a DROP TABLE IF EXISTS statement for
 * the same name. Code that opens the database runs the CREATE strings to build tables and the DROP
 * strings to remove them. Because both statements share the name constant, renaming a table only
 * needs one edit.
 */
package com.pelvelio.tuserenataco;

public interface TablasDB {

    //declaración tabla usuarios
    String TABLA_USUARIOS = "usuarios";
    /**
     * In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so an insert that omits
     * id_usuario gets the next id assigned. Sizes such as varchar(50) or int(1) only set type
     * affinity and are not enforced as limits.
     */
    String SQL_CREATE_USER = "CREATE TABLE "+TABLA_USUARIOS+" (  id_usuario INTEGER PRIMARY KEY," +
            "  nombre varchar(50),  estado int(1),  nivel int(1),  correo varchar(50))";
    /**
     * IF EXISTS keeps the drop from failing when the table was never created.
     */
    String DELETE_DATOS_USUARIO = "DROP TABLE IF EXISTS "+TABLA_USUARIOS;

    //Declaración tabla artistas
    String TABLA_ARTISTAS = "artistas";
    /**
     * The commas and spaces at the ends of the concatenated pieces are what separate the column
     * definitions; removing one merges two columns into a single invalid definition.
     */
    String SQL_CREATE_ARTISTAS = "CREATE TABLE " + TABLA_ARTISTAS +
            " ( id_artista INTEGER PRIMARY KEY, " +
            "nombre_artista text, " +
            "tipo_documento varchar(20), " +
            "numero_documento varchar(20), " +
            "telefono int(11), " +
            "ciudad varchar(20), " +
            "genero varchar(25), " +
            "subgenero text, " +
            "website varchar(60), " +
            "descripcion text, " +
            "disponibilidad varchar(20), " +
            "latLng varchar(20), " +
            "disponible int(1), " +
            "voces varchar(20), " +
            "formato varchar(8)," +
            " integrantes int(3), " +
            "promedio int(1), " +
            "aprobado int(1))";

    String DELETE_ARTISTAS = "DROP TABLE IF EXISTS "+TABLA_ARTISTAS;


    //DECLARACIÓN TABLA CHAT
    String TABLA_CHAT = "chat";
    String SQL_CREATE_CHAT = "CREATE TABLE " + TABLA_CHAT + " (" +
            "  id_chat INTEGER PRIMARY KEY," +
            "  user_envia varchar(50), " +
            " user_recibe varchar(50), " +
            " contenido text, " +
            " fecha varchar(11), " +
            " hora varchar(10), " +
            " visto int(1), " +
            " token text)";
    String DELETE_CHAT = "DROP TABLE IF EXISTS "+TABLA_CHAT;


    //DECLARACIÓN DE DATOS MULTIMEDIA
    String TABLA_MULTIMEDIA = "multimedia";
    /**
     * The blob columns store image bytes directly in the row rather than a path to them.
     */
    String SQL_CREATE_MULTIMEDIA = "CREATE TABLE " + TABLA_MULTIMEDIA + " (" +
            "  identificador INTEGER PRIMARY KEY," +
            "  correo varchar(50), " +
            " img_perfil blob, " +
            " img_galery1 blob, " +
            " img_galery2 blob, " +
            " img_galery3 blob," +
            "  video_youtube1 VARCHAR(20)," +
            "  video_youtube2 VARCHAR(20))";
    String DELETE_MULTIMEDIA = "DROP TABLE IF EXISTS "+TABLA_MULTIMEDIA;


    String TABLA_NOTIFICACIONES="notificaciones";
    String SQL_CREATE_NOTIFICACIONES="CREATE TABLE "+TABLA_NOTIFICACIONES+ " (" +
            "  id_noty INTEGER PRIMARY KEY," +
            "  otr int," +
            "  tipo varchar(10), " +
            " idchater int, " +
            " titulo text, " +
            " cuerpo text, " +
            " extra text, " +
            " extra1 text, " +
            " extra2 text, " +
            " extra3 text, " +
            " fecha text, " +
            " visto int(1))";
    String DELETE_NOTIFICACIONES = "DROP TABLE IF EXISTS "+TABLA_NOTIFICACIONES;

}
