/*
 * Opens a new MySQL connection to the tuserenatapp database on every call, reading the host from a
 * system property that has a fixed fallback.
 */
package com.pelvelio.tuserenataco;

import android.os.StrictMode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConexionSQL {

    private static Connection conectServer;
    private static StrictMode.ThreadPolicy polictc = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    // Crea la conexion a la BD Mysql

    public static Connection conectar() throws ClassNotFoundException, SQLException, IllegalAccessException, InstantiationException {

        // Sets a StrictMode policy permitting all operations on the calling thread before the
        // network connect.
        StrictMode.setThreadPolicy(polictc);

        Class.forName("com.mysql.jdbc.Driver").newInstance();

        conectServer  = DriverManager.getConnection("jdbc:mysql://" + System.getProperty("tuserenata.db.host", "203.0.113.10") + ":3306/tuserenatapp", "DB_USER", "DB_PASSWORD");
        return  conectServer;
    }
}
