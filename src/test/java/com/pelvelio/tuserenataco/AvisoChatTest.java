/*
 * Tests the chat between the artist and the client, and provides helpers that other notification
 * tests share. @Before resets the app's static caches and the database and seeds one client and
 * one artist; @After winds down the activity and drops the push service. Most chat tests start
 * with chatDelArtista: it seeds an incoming message and its notification, logs in as the artist,
 * opens Notificaciones and taps the entry. Waits advance the main looper in 100 ms steps through
 * Entorno.esperar until the expected view state appears.
 */
package com.pelvelio.tuserenataco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The chat: reading, sending, the partner panel and pushes in the chat; and the helpers the notification tests share. */
@RunWith(RobolectricTestRunner.class)
public class AvisoChatTest {
    /**
     * Ids of the client and artist seeded before each test.
     */
    static int cli, art;
    /**
     * The activity under test. entrar sets it, and cierra runs its lifecycle down and clears it.
     */
    static ActivityController<Inicio> control;
    /**
     * Created on the first push of a test and cleared in cierra, so each test starts with a new
     * service.
     */
    static MessagingService servicio;
    static Throwable caida; // what ended one of the app's threads (on a device the app closes)

    @Before
    public void datos() throws Exception {
        Inicio.yaNotify = false; // as in a new process: the list is not cached yet
        // nor the pushes' queue, which would wait for answers an earlier test left unrun on its looper
        java.lang.reflect.Field cola = ConsultasSQL.class.getDeclaredField("queue");
        cola.setAccessible(true);
        cola.set(null, null);
        caida = null;
        // Records any exception that escapes an app thread, so tests can assert that no thread
        // ended that way.
        Thread.setDefaultUncaughtExceptionHandler((hilo, e) -> caida = e);
        Entorno.limpiar();
        cli = Entorno.cliente("carla@aviso.test", "Carla", "clave1");
        art = Entorno.artista("gallos@aviso.test", "Los Gallos", "clave2", "Bogota", "Mariachi");
    }

    @After
    public void cierra() {
        if (control != null) control.pause().stop().destroy();
        control = null;
        servicio = null;
    }

    /** Logs in through Login, starts the Inicio it starts and hides the tutorial from the menu. */
    static Inicio entrar(String correo, String clave) throws Exception {
        // setup runs create, start and resume on the Inicio built from the login intent.
        control = Robolectric.buildActivity(Inicio.class, Entorno.login(correo, clave)).setup();
        menu(control.get(), R.id.itmenuOcultarTutor);
        return control.get();
    }

    /** Logs in and opens Notificaciones from the menu, once it lists n entries. */
    static RecyclerView avisos(String correo, String clave, int n) throws Exception {
        Inicio inicio = entrar(correo, clave);
        menu(inicio, R.id.itmenuNotificaciones);
        return lista(R.id.recyclerNotificacion, n);
    }

    static void menu(Activity a, int id) {
        ((NavigationView) a.findViewById(R.id.navview)).getMenu().performIdentifierAction(id, 0);
        // Gives the menu's fragment change and its first loads 100 ms of main-looper time.
        pasa(100);
    }

    /** The user goes back before the held tasks end; then they end. */
    static void atras(CountDownLatch lento) throws InterruptedException {
        // Going back first and releasing afterwards makes the held answers arrive for a screen
        // that is already gone.
        control.get().onBackPressed();
        pasa(100);
        Entorno.soltar(lento);
        pasa(100);
    }

    static void pasa(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Fragment actual() {
        return control.get().getSupportFragmentManager().findFragmentById(R.id.fragmentoPrincipal);
    }

    static View vista(int id) {
        return actual().getView().findViewById(id);
    }

    static <T extends Fragment> T esperaFragmento(Class<T> clase) {
        Entorno.esperar(() -> {
            pasa(100);
            return clase.isInstance(actual());
        });
        return clase.cast(actual());
    }

    /** The list of the screen shown, once it holds n entries and is laid out. */
    static RecyclerView lista(int id, int n) {
        Entorno.esperar(() -> {
            pasa(100);
            View v = actual().getView();
            RecyclerView r = v == null ? null : v.findViewById(id);
            // The list must be laid out, with isLayoutRequested false, for getChildAt to return
            // its current rows.
            return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() == n && !r.isLayoutRequested();
        });
        return (RecyclerView) vista(id);
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A finger on the view: down at the first x, moves, up at the last. */
    static void toque(View v, float... xs) {
        // All events share one time and y = 10. Two x values make a tap (down, up); more add moves
        // between them, as in a swipe.
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < xs.length; k++) {
            int accion = k == 0 ? MotionEvent.ACTION_DOWN : k == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, xs[k], 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long noti(int idmio, String tipo, int idchater, String titulo, String extra1, Object otr) throws Exception {
        // Returns the new row's id. The body and extra are derived from the title, so tests can
        // match them.
        return Entorno.ejecutar("INSERT INTO notificaciones (idmio, otr, tipo, idchater, titulo, cuerpo, extra, extra1, fecha)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, '2024-05-01 10:00')", idmio, otr, tipo, idchater, titulo, "Cuerpo " + titulo, "Extra " + titulo, extra1);
    }

    /** A push as the platform hands it to the app's MessagingService (one service for the test's pushes). */
    static void push(String titulo, String... datos) {
        Map<String, String> d = new HashMap<>();
        // Arguments come as key, value pairs; an odd count throws on the missing value.
        for (int k = 0; k < datos.length; k += 2) d.put(datos[k], datos[k + 1]);
        if (servicio == null) servicio = Robolectric.buildService(MessagingService.class).create().get();
        servicio.onMessageReceived(new RemoteMessage("emisor", d, titulo, "Cuerpo"));
    }

    /** Rows of the app's local copy of the notifications. */
    static int locales(String donde) {
        return new HelperDB(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT * FROM notificaciones WHERE " + donde, null).getCount();
    }

    /** The system notification the app posts (always under id 2). */
    static Notification ultima() {
        // Null when nothing has been posted under id 2, which is what a push for the chat already
        // open must leave.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
    }

    /** The artist opens the client's chat from a chat notification. */
    static RecyclerView chatDelArtista(int mensajes) throws Exception {
        Entorno.ejecutar("INSERT INTO chat (user_envia, user_recibe, contenido, fecha, hora) VALUES ('carla@aviso.test', 'gallos@aviso.test', 'Hola', '2024-05-01', '10:00:00')");
        long n = noti(art, "chat", cli, "Mensaje del chat", null, null);
        // Tapping the chat notification opens the client's chat and marks the notification seen
        // (visto 1).
        toque(avisos("gallos@aviso.test", "clave2", 1).getChildAt(0), 0, 0);
        RecyclerView chat = lista(R.id.recyclerChat, mensajes);
        assertEquals(1, Entorno.valor("SELECT visto FROM notificaciones WHERE id_noty = ?", n));
        return chat;
    }

    @Test
    public void elArtistaLeeYContestaElChat() throws Exception {
        // Counts Volley's network dispatcher threads before any send. A request queue runs four by
        // default, so the final count must grow by exactly four over two sends.
        long hilos = Thread.getAllStackTraces().keySet().stream().filter(h -> h instanceof NetworkDispatcher).count();
        RecyclerView chat = chatDelArtista(1);
        assertTrue(actual() instanceof FChat);
        assertEquals("Hola", texto(chat.getChildAt(0), R.id.contenidoChat));

        vista(R.id.button_envia).performClick();
        // An empty message is refused with a toast and nothing is sent.
        assertEquals("Escribe un mensaje", ShadowToast.getTextOfLatestToast());

        ((EditText) vista(R.id.contAenviar)).setText("Buenas noches");
        vista(R.id.button_envia).performClick();
        chat = lista(R.id.recyclerChat, 2);
        assertEquals("Buenas noches", texto(chat.getChildAt(1), R.id.contenidoChat));
        assertEquals("", ((EditText) vista(R.id.contAenviar)).getText().toString());
        assertEquals(1L, Entorno.valor("SELECT COUNT(*) FROM chat WHERE user_envia = 'gallos@aviso.test'"
                + " AND user_recibe = 'carla@aviso.test' AND contenido = 'Buenas noches' AND fecha IS NOT NULL"));
        // Each send also leaves an unread chat notification for the client that names the artist,
        // and its extra1 holds its own id.
        Object id = Entorno.valor("SELECT id_noty FROM notificaciones WHERE idmio = ? AND idchater = ? AND tipo = 'chat'"
                + " AND cuerpo = 'Nuevo mensaje de Los Gallos' AND visto = 0", cli, art);
        assertEquals(id + "", Entorno.valor("SELECT extra1 FROM notificaciones WHERE id_noty = ?", id));
        // Waits for the app to log that line, so the first push attempt has ended before the
        // second send.
        Entorno.esperar(() -> ShadowLog.getLogs().stream().anyMatch(l -> "algo salio mal".equals(l.msg)));

        // El segundo aviso sale por la misma cola de envío: sus cuatro hilos no se multiplican
        ((EditText) vista(R.id.contAenviar)).setText("¿Llegó?");
        vista(R.id.button_envia).performClick();
        lista(R.id.recyclerChat, 3);
        assertEquals(hilos + 4, Thread.getAllStackTraces().keySet().stream().filter(h -> h instanceof NetworkDispatcher).count());
    }

    @Test
    public void unMensajeNuevoLlegaAlChatAbierto() throws Exception {
        RecyclerView chat = chatDelArtista(1);
        // Pauses and resumes the activity as a return to the app would, with the chat still shown.
        control.pause().stop().restart().start().resume();
        pasa(100);
        long id = Entorno.ejecutar("INSERT INTO chat (user_envia, user_recibe, contenido, fecha, hora) VALUES ('carla@aviso.test', 'gallos@aviso.test', '¿Sigue en pie?', '2024-05-01', '10:05:00')");
        long n = noti(art, "chat", cli, "Mensaje del chat", null, id);
        // A chat push while its chat is open posts no system notification. Instead the message
        // appears, the notification is marked seen, and one local copy is stored.
        push("Mensaje nuevo", "tipo", "chat", "idchater", "" + cli, "titulo", "Mensaje del chat", "cuerpo", "Nuevo mensaje de Carla",
                "extra", "Nuevo mensaje de Carla", "extra1", "" + n);
        assertNull(ultima());
        chat = lista(R.id.recyclerChat, 2);
        assertEquals("¿Sigue en pie?", texto(chat.getChildAt(1), R.id.contenidoChat));
        assertEquals(1, Entorno.valor("SELECT visto FROM notificaciones WHERE id_noty = ?", n));
        assertEquals(1, locales("id_noty = " + n + " AND tipo = 'chat'"));
    }

    @Test
    public void panelConLaCalificacionDelCliente() throws Exception {
        // Two comments about the client average (5+2)/2 = 3.5, and three boxes are expected
        // checked, so a half is not rounded up.
        Entorno.ejecutar("INSERT INTO comentarios (id_artista, id_cliente, comentario, fecha, puntos) VALUES (?, 90, 'Puntual', '2024-01-01', 5), (?, 91, 'Ruidosa', '2024-02-01', 2)", cli, cli);
        chatDelArtista(1);
        RecyclerView comentarios = lista(R.id.recyclerComentariosUser, 2);
        assertEquals("Puntual", texto(comentarios.getChildAt(0), R.id.contenido));
        View rating = vista(R.id.ratingChat);
        for (int k = 1; k <= 5; k++) assertEquals(k <= 3, ((CheckBox) rating.findViewWithTag("" + k)).isChecked());

        // The bar opens the panel with its dimmer, and tapping the dimmer hides it again
        // (INVISIBLE, not GONE).
        vista(R.id.barraDeslisable).performClick();
        assertEquals(View.VISIBLE, vista(R.id.opacadorChat).getVisibility());
        vista(R.id.opacadorChat).performClick();
        assertEquals(View.INVISIBLE, vista(R.id.opacadorChat).getVisibility());
    }

    // Sin servidor fallan el sondeo de un mensaje nuevo y un refresco del chat; el mensaje que luego se envía queda debajo.
    @Test
    public void sinServidorElChatConservaSusMensajes() throws Exception {
        chatDelArtista(1);
        SwipeRefreshLayout jalar = (SwipeRefreshLayout) vista(R.id.swipeChat);
        String host = Entorno.sinServidor();
        try {
            // newMessage makes the chat poll for new messages. Waiting for the poll's log line,
            // then clearing the flag, lets exactly one poll fail against the missing server.
            Inicio.newMessage = true;
            Entorno.esperar(() -> ShadowLog.getLogs().stream().anyMatch(l -> "verificando mensajes nnuevos".equals(l.msg)));
            pasa(100);
            Inicio.newMessage = false;
            PerfilApp.deslizar(jalar);
            Entorno.esperar(() -> !jalar.isRefreshing());
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        ((EditText) vista(R.id.contAenviar)).setText("Sigo aquí");
        vista(R.id.button_envia).performClick();
        // The message sent after the failures lands below the existing Hola, which is still first.
        assertEquals("Hola", texto(lista(R.id.recyclerChat, 2).getChildAt(0), R.id.contenidoChat));
    }

    // El artista deja el chat antes de que lleguen los comentarios del cliente (no tiene) o la respuesta de un envío.
    @Test
    public void chatDejadoAntesDeResponder() throws Exception {
        Entorno.ejecutar("INSERT INTO chat (user_envia, user_recibe, contenido, fecha, hora) VALUES ('carla@aviso.test', 'gallos@aviso.test', 'Hola', '2024-05-01', '10:00:00')");
        noti(art, "chat", cli, "Mensaje del chat", null, null);
        RecyclerView avisos = avisos("gallos@aviso.test", "clave2", 1);
        // The first hold delays the chat's opening, and the second catches the loads that follow
        // once the first is released; the artist leaves before those end.
        CountDownLatch abre = Entorno.retener();
        toque(avisos.getChildAt(0), 0, 0);
        CountDownLatch lento = Entorno.retener();
        abre.countDown();
        esperaFragmento(FChat.class);
        atras(lento);

        toque(lista(R.id.recyclerNotificacion, 1).getChildAt(0), 0, 0);
        lista(R.id.recyclerChat, 1);
        lento = Entorno.retener();
        String host = Entorno.sinServidor();
        // A send without a server is left while held, then one with a server. The second is still
        // stored once, and no thread may have died.
        try {
            ((EditText) vista(R.id.contAenviar)).setText("Uno");
            vista(R.id.button_envia).performClick();
            atras(lento);
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }

        toque(lista(R.id.recyclerNotificacion, 1).getChildAt(0), 0, 0);
        lista(R.id.recyclerChat, 1);
        lento = Entorno.retener();
        ((EditText) vista(R.id.contAenviar)).setText("Dos");
        vista(R.id.button_envia).performClick();
        atras(lento);
        assertEquals(1L, Entorno.valor("SELECT COUNT(*) FROM chat WHERE contenido = 'Dos'"));
        assertNull(caida);
    }

    // Llega un mensaje mientras el sondeo del chat espera y el artista ya dejó el chat.
    @Test
    public void elSondeoTerminaAlDejarElChat() throws Exception {
        chatDelArtista(1);
        // marcador is the chat's polling thread. With newMessage set it keeps polling, and leaving
        // the chat must end it within 15 seconds without any uncaught exception.
        Thread sondeo = ((FChat) actual()).marcador;
        Inicio.newMessage = true;
        control.get().onBackPressed();
        sondeo.join(15000);
        Inicio.newMessage = false;
        assertFalse(sondeo.isAlive());
        assertNull(caida);
    }
}
