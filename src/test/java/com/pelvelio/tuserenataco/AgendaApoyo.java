/*
 * Test helpers shared through static imports by the agenda tests. usuarios resets the data and
 * creates one artist and one client, keeping their ids in art and cli for the other helpers;
 * contrato inserts contracts between them, and estado reads a contract's state back. agenda logs
 * the artist in and opens the agenda, then lista, abrir and cargado wait for the screen to fill.
 * hechas and entregado track AsyncTask work, and bloquea holds database tables so the app's
 * queries stall. Each test must call usuarios first.
 */
package com.pelvelio.tuserenataco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.concurrent.ThreadPoolExecutor;

/** Shared set-up of the agenda tests: an artist with a client, their contracts, the artist's screens. */
final class AgendaApoyo {
    /**
     * Set by usuarios. They are static, so they keep the previous test's ids until usuarios runs
     * again.
     */
    static int art, cli;

    private AgendaApoyo() {
    }

    static void usuarios(int credito) throws Exception {
        Entorno.limpiar();
        art = Entorno.artista("sol@agenda.co", "Mariachi Sol", "clave1", "Bogota", "Mariachi");
        cli = Entorno.cliente("ana@agenda.co", "Ana Ruiz", "clave2");
        // Gives the client a non-null token. The artist's creditos row is found by the artist's id
        // and receives the requested credito, so a test can start with or without credit.
        Entorno.ejecutar("UPDATE usuarios SET token = 'tok-ana-1' WHERE id_usuario = ?", cli);
        Entorno.ejecutar("UPDATE creditos SET credito = ? WHERE id_creditos = ?", credito, art);
    }

    static int contrato(int estado, long unixtime) throws Exception {
        // Returns the value ejecutar gives back from the INSERT, which the tests use as the
        // contract id. fecha and hora are formatted from unixtime in the JVM's default time zone,
        // and unixtime itself is stored in milliseconds as passed.
        return (int) Entorno.ejecutar("INSERT INTO contratos (id_artista, id_cliente, nombre_artista, monbre, direccion,"
                        + " posision, telefono, motivo, fecha, hora, unixtime, estado) VALUES (?, ?, 'Mariachi Sol', 'Ana',"
                        + " 'Calle 5 # 10-20', '4.65,-74.05', '3001234567', 'Cumpleaños', ?, ?, ?, ?)", art, cli,
                new SimpleDateFormat("yyyy-MM-dd").format(unixtime), new SimpleDateFormat("HH:mm").format(unixtime), unixtime, estado);
    }

    static Object estado(int contrato) {
        // Wraps the checked SQLException so estado can be called inside lambdas passed to
        // Entorno.esperar. The result is an Object, so asserts compare it with a boxed Integer
        // such as 2 or 5.
        try {
            return Entorno.valor("SELECT estado FROM contratos WHERE id_contrato = ?", contrato);
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The artist logs in and opens the agenda from the menu. */
    static FragmentActivity agenda() throws Exception {
        FragmentActivity inicio = (FragmentActivity) Entorno.entrar("sol@agenda.co", "clave1");
        ((NavigationView) inicio.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.itmenuAgenda, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return inicio;
    }

    static ViewGroup lista(Activity inicio, int tarjetas) {
        // The cards arrive from background loading, so this waits for the exact count: both fewer
        // and more cards keep it waiting.
        Entorno.esperar(() -> {
            ViewGroup lista = inicio.findViewById(R.id.contieneEventos);
            return lista != null && lista.getChildCount() == tarjetas;
        });
        // Looks the view up again after the wait instead of keeping the one the lambda saw.
        return inicio.findViewById(R.id.contieneEventos);
    }

    static Fragment actual(FragmentActivity inicio) {
        // Idling first lets a pending fragment replacement commit, so the fragment returned is the
        // one now on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return inicio.getSupportFragmentManager().findFragmentById(R.id.fragmentoPrincipal);
    }

    /** Opens the agenda and, in its list, the newest of the given number of contracts. */
    static FAgendado abrir(FragmentActivity inicio, int tarjetas) throws Exception {
        // Taps child 0 of the list; with a single contract, that card is the contract.
        lista(inicio, tarjetas).getChildAt(0).performClick();
        return cargado((FAgendado) actual(inicio));
    }

    static FAgendado cargado(FAgendado f) {
        // Counts as loaded once the swipe refresh has stopped and adapterComentarios is set. The
        // fragment's view must already exist, or getView returns null.
        Entorno.esperar(() -> !((SwipeRefreshLayout) f.getView().findViewById(R.id.swipeAgendado)).isRefreshing()
                && f.adapterComentarios != null);
        return f;
    }

    /** The background tasks done so far (entregado's argument, taken before the step that starts one). */
    static long hechas() {
        // The pool's completed-task count only grows, so a larger count later means at least one
        // task finished in between.
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getCompletedTaskCount();
    }

    /** Waits, without running the main thread, until a task started since hechas is done: its result waits there. */
    static void entregado(long antes) throws InterruptedException {
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls every 20 ms while nothing has completed since antes or any task is still active,
        // and fails after 60 s. For example, if hechas returned 7 before a step started a task,
        // the loop ends once the count reaches 8 and no task is running. The main looper is never
        // idled here, so the task's result stays queued until the test idles it.
        for (long fin = System.currentTimeMillis() + 60000; tareas.getCompletedTaskCount() == antes || tareas.getActiveCount() > 0; Thread.sleep(20)) {
            if (System.currentTimeMillis() > fin) {
                fail("la tarea no terminó a tiempo");
            }
        }
    }

    /** A slow server: the app's queries on contracts and artists wait until the connection closes. */
    static Connection bloquea() throws Exception {
        Connection con = Entorno.db();
        // WRITE locks held by this connection make the app's reads and writes on both tables wait.
        // The caller must keep the Connection open, and closing it releases the locks.
        con.createStatement().execute("LOCK TABLES contratos WRITE, artistas WRITE");
        return con;
    }

    /** The Mensaje the screen shows next: its title, then its text. */
    static void mensaje(Activity inicio, int titulo, String texto) {
        // titulo is a string resource compared with the titulom extra. A null texto skips the
        // check on contenidom.
        Intent mensaje = Entorno.iniciada(inicio, Mensaje.class);
        assertEquals(inicio.getString(titulo), mensaje.getStringExtra("titulom"));
        if (texto != null) {
            assertEquals(texto, mensaje.getStringExtra("contenidom"));
        }
    }
}
