/*
 * Drives the app under Robolectric from the host's side and seeds the server's MySQL database over
 * JDBC. Activities are built through setup, and the polling helpers alternate idling the main
 * looper with short sleeps, so background AsyncTasks and results posted back to the main thread
 * both move forward. retener and soltar share AsyncTask's serial executor: a blocking task queued
 * first holds every app task queued after it until its latch opens. The mail sink is one lazily
 * started static instance kept for the whole JVM. Each database helper opens its own connection
 * per call, and artista builds on cliente.
 */
package com.pelvelio.tuserenataco;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.robolectric.Robolectric;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: starting activities as Android does, letting time pass, the
 * server's database (each test makes its own rows) and the mail sink.
 */
final class Entorno {

    /**
     * Created and started only by the first correo() call and never stopped here, so every later
     * test reuses the same running sink.
     */
    private static GreenMail correo;

    private Entorno() {
    }

    /** Starts the activity the intent names, as Android would, through onResume. */
    static Activity abrir(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component, so an implicit intent, whose
        // component is null, fails here rather than starting anything.
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible; the idle after it
        // runs messages those callbacks posted before the test reads the screen.
        Activity actividad = Robolectric.buildActivity(clase, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return actividad;
    }

    /** The next activity that the given one starts within the time given, or null. */
    static Intent siguiente(Activity desde, long milis) {
        // A wall-clock deadline: milis 3000 allows roughly 150 rounds of idle plus a 20 ms sleep
        // before giving up with null.
        long fin = System.currentTimeMillis() + milis;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent, so a later call will not return the same
            // one again.
            Intent intent = shadowOf(desde).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            dormir();
        }
        return null;
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    static void esperar(BooleanSupplier condicion) {
        // A one-minute ceiling; fail throws AssertionError, which is what ends a condition that
        // never holds.
        long fin = System.currentTimeMillis() + 60000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) {
                fail("la condición no se cumplió a tiempo");
            }
            // Draining the main looper each round lets results that background threads posted be
            // delivered, and the sleep gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            dormir();
        }
    }

    /**
     * The pause between polls; an interrupt is set again rather than dropped so the caller can
     * still see it.
     */
    private static void dormir() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A slow server: the app's AsyncTasks (run one after another) wait behind one that ends when
     * soltar opens the returned latch.
     */
    static CountDownLatch retener() {
        CountDownLatch suelta = new CountDownLatch(1);
        // The serial executor runs one task at a time, so this blocking task keeps every AsyncTask
        // queued after it from starting until countDown is called.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                suelta.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return suelta;
    }

    /** The server answers: the held tasks run and hand their results to the main thread. */
    static void soltar(CountDownLatch suelta) {
        // Opens the held task; for a latch already at zero, as terminadas passes, this does
        // nothing.
        suelta.countDown();
        // A task queued after the held ones ends last: the pool may not count a new thread as active yet.
        CountDownLatch ultima = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ultima::countDown);
        // Serial tasks are handed to this pool to run, so its active count and queue together
        // cover tasks still running or waiting.
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        esperar(() -> ultima.getCount() == 0 && tareas.getActiveCount() == 0 && tareas.getQueue().isEmpty());
        // esperar may return just after a task posted its result; this last idle delivers those
        // results to the main thread before the test checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's background work end and hands its results to the main thread. */
    static void terminadas() {
        // A latch already at zero holds nothing, so only soltar's wait for the queues to drain
        // takes effect.
        soltar(new CountDownLatch(0));
    }

    /** Points the app at a server address where nothing answers (the network stays up); returns the real one. */
    static String sinServidor() {
        // db() reads this property on every call, so the test's own database access also follows
        // the change until it is set back to the returned value.
        String host = System.getProperty("tuserenata.db.host");
        System.setProperty("tuserenata.db.host", "127.0.0.250");
        return host;
    }

    /** The app as a user starts it after a fresh install, logged in with e-mail and password: Inicio. */
    static Activity entrar(String usuario, String clave) throws Exception {
        // The returned Inicio has already gone through onResume, because abrir builds it from the
        // intent Login started.
        return abrir(login(usuario, clave));
    }

    /** Types the e-mail and password into Login and taps its button; returns the Inicio intent it starts. */
    static Intent login(String usuario, String clave) throws Exception {
        Activity login = abrir(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Login.class));
        ((EditText) login.findViewById(R.id.inputUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.inputPassw)).setText(clave);
        // The click starts the app's login; iniciada then waits up to a minute for Inicio,
        // dropping any other screen Login starts first.
        login.findViewById(R.id.btnLogin).performClick();
        return iniciada(login, Inicio.class);
    }

    /** Waits for the activity to start one of the given class (others it starts are skipped). */
    static Intent iniciada(Activity desde, Class<? extends Activity> clase) {
        // A one-element array lets the lambda keep the match, since captured locals must be
        // effectively final.
        Intent[] encontrada = new Intent[1];
        esperar(() -> {
            // Each poll consumes one started intent, so non-matching intents are gone for any
            // later check.
            Intent intent = shadowOf(desde).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(clase.getName())) {
                encontrada[0] = intent;
            }
            return encontrada[0] != null;
        });
        return encontrada[0];
    }

    /** The mail sink the app's SMTP settings point at, started once, with infocentral's support account. */
    static synchronized GreenMail correo() {
        // With the method synchronized, the null check makes the sink start only once even if
        // several threads call it.
        if (correo == null) {
            // The port comes from the mail.smtp.port system property, defaulting to 3025 when it
            // is unset; the server binds only the loopback address.
            correo = new GreenMail(new ServerSetup(Integer.getInteger("mail.smtp.port", 3025), "127.0.0.1", "smtp"));
            correo.start();
            correo.setUser("soporte@tuserenata.test", "clave-soporte");
        }
        return correo;
    }

    static Connection db() throws SQLException {
        // useSSL=false turns off TLS for the MySQL driver; the host is read at each call.
        return DriverManager.getConnection("jdbc:mysql://" + System.getProperty("tuserenata.db.host")
                + ":3306/tuserenatapp?useSSL=false", "DB_USER", "DB_PASSWORD");
    }

    /** Empties every table but infocentral, the one row the app ships. */
    static void limpiar() throws SQLException {
        try (Connection con = db(); Statement st = con.createStatement()) {
            // The "%" pattern with type TABLE lists every base table, so views are not emptied.
            ResultSet tablas = con.getMetaData().getTables(null, null, "%", new String[]{"TABLE"});
            StringBuilder sql = new StringBuilder();
            while (tablas.next()) {
                if (!tablas.getString("TABLE_NAME").equals("infocentral")) {
                    // Every table but infocentral gets a DELETE; the statements are split on ';'
                    // again below so each runs through its own executeUpdate.
                    sql.append("DELETE FROM ").append(tablas.getString("TABLE_NAME")).append(";");
                }
            }
            for (String borra : sql.toString().split(";")) {
                st.executeUpdate(borra);
            }
        }
    }

    /** Runs an INSERT / UPDATE / DELETE; returns the generated key, else the row count. */
    static long ejecutar(String sql, Object... valores) throws SQLException {
        // Asking for generated keys lets one helper serve inserts as well as updates and deletes.
        try (Connection con = db(); PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < valores.length; i++) {
                // JDBC parameters are 1-based, so valores[0] binds the first '?'.
                ps.setObject(i + 1, valores[i]);
            }
            int filas = ps.executeUpdate();
            ResultSet claves = ps.getGeneratedKeys();
            // An insert into a table with an auto-increment key returns the new id; an UPDATE or
            // DELETE has no key and returns affected rows, so artista's UPDATE gives 1.
            return claves.next() ? claves.getLong(1) : filas;
        }
    }

    /** The first column of the first row, or null. */
    static Object valor(String sql, Object... valores) throws SQLException {
        try (Connection con = db(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            ResultSet rs = ps.executeQuery();
            // Only the first row is read; null also comes back when that column is SQL NULL, not
            // just when no row matches.
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** An active client (nivel 5) with its creditos row; returns its id. */
    static int cliente(String correo, String nombre, String clave) throws SQLException {
        // The password is stored as Hash.sha1 of the plain text, so a test logs in with the plain
        // value; the generated key is narrowed from long to int.
        int id = (int) ejecutar("INSERT INTO usuarios (correo, nombre, clave, estado, nivel) VALUES (?, ?, ?, 1, 5)",
                correo, nombre, Hash.sha1(clave));
        // The creditos row reuses the user's id as its key.
        ejecutar("INSERT INTO creditos (id_creditos) VALUES (?)", id);
        return id;
    }

    /** An active, approved artist (nivel 4) with its artistas, multimedia and creditos rows; returns its id. */
    static int artista(String correo, String nombre, String clave, String ciudad, String genero) throws SQLException {
        // Built on cliente, so the artist also has its hashed password and creditos row; nivel is
        // then raised from 5 to 4.
        int id = cliente(correo, nombre, clave);
        ejecutar("UPDATE usuarios SET nivel = 4 WHERE id_usuario = ?", id);
        ejecutar("INSERT INTO artistas (id_artista, nombre_artista, ciudad, genero, aprobado) VALUES (?, ?, ?, ?, 1)",
                id, nombre, ciudad, genero);
        // The multimedia row is keyed by the same id and holds the artist's e-mail.
        ejecutar("INSERT INTO multimedia (identificador, correo) VALUES (?, ?)", id, correo);
        return id;
    }
}
