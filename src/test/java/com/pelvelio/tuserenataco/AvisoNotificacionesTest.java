/*
 * Robolectric tests for the notifications screen, run against a live database through Entorno and
 * the static helpers and fixture fields imported from AvisoChatTest. Each test seeds rows in
 * notificaciones, contratos or temporal, logs in as the artist or the client, and opens the list.
 * It then checks both what the screen shows and what changed on the server and in the local copy
 * counted by locales. Setup and teardown reuse AvisoChatTest's own methods, so both classes share
 * the same static art, cli and control. Several tests cut the network or the server, or hold
 * queries with a latch, to check that screens left early neither crash nor open stale data.
 */
package com.pelvelio.tuserenataco;

import static com.pelvelio.tuserenataco.AvisoChatTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/** Notifications: the list (browse, delete, open), notices, pushes, the token and opening from a push. */
@RunWith(RobolectricTestRunner.class)
public class AvisoNotificacionesTest {

    @Before
    public void datos() throws Exception {
        // datos and cierra are instance methods, but the state they set is static and imported
        // here, so a throwaway instance is enough.
        new AvisoChatTest().datos();
    }

    @After
    public void cierra() {
        new AvisoChatTest().cierra();
    }

    @Test
    public void listaDelServidorConSuCopiaLocal() throws Exception {
        // The artist gets ten rows: seven plain notices, one chat, one postula and the "Vieja"
        // row. The row added for the client is not theirs, so both the list and the local copy
        // hold 10.
        for (int k = 1; k <= 7; k++) noti(art, "notifica", cli, "Aviso " + k, "", null);
        noti(art, "chat", cli, "Mensaje del chat", null, null);
        noti(art, "postula", cli, "Artista postulado", "post-01", 3);
        long vieja = noti(art, "notifica", cli, "Vieja", "", null);
        noti(cli, "notifica", art, "De otro usuario", "", null);
        RecyclerView r = avisos("gallos@aviso.test", "clave2", 10);
        // The list is newest first, so "Vieja", inserted last for the artist, is at the top, and
        // the postula row inserted just before it is second with its card hidden.
        assertEquals("1 - Vieja", texto(r.getChildAt(0), R.id.tituloNotify));
        assertEquals("Cuerpo Vieja", texto(r.getChildAt(0), R.id.contenidoNotify));
        assertEquals(View.INVISIBLE, r.getChildAt(1).findViewById(R.id.cardNoty).getVisibility());
        assertEquals(10, locales("1"));

        // The row is deleted on the server behind the app's back and a push arrives. Reopening the
        // screen must drop that row from the local copy as well, so both counts fall to 9.
        Entorno.ejecutar("DELETE FROM notificaciones WHERE id_noty = ?", vieja);
        push("Mensaje nuevo", "tipo", "notifica", "idchater", "" + cli, "titulo", "Aviso 8", "extra1", "info-02");
        control.get().onBackPressed();
        menu(control.get(), R.id.itmenuNotificaciones);
        r = lista(R.id.recyclerNotificacion, 9);
        assertEquals(0, locales("id_noty = " + vieja));
        assertEquals(9, locales("1"));

        // Scrolls 12 steps down and 12 back up so rows are recycled. Every visible non-postula row
        // must still show its card with a real height, which catches a hidden postula card leaking
        // into a reused view.
        for (int paso = 0; paso < 24; paso++) {
            r.scrollBy(0, paso < 12 ? 100 : -100);
            pasa(50);
            for (int k = 0; k < r.getChildCount(); k++) {
                View c = r.getChildAt(k);
                if (Inicio.listaNotify.get(r.getChildAdapterPosition(c)).getTipo().equals("postula")) continue;
                assertEquals(View.VISIBLE, c.findViewById(R.id.cardNoty).getVisibility());
                assertTrue(c.getHeight() > 0);
            }
        }
    }

    @Test
    public void borraUnAvisoDeslizandolo() throws Exception {
        noti(art, "notifica", cli, "Queda", "", null);
        long borrar = noti(art, "notifica", cli, "Se borra", "", null);
        RecyclerView r = avisos("gallos@aviso.test", "clave2", 2);
        // A short touch is not a swipe: the row stays at x 0 and both server rows remain.
        toque(r.getChildAt(0), 0, 100, 100);
        assertEquals(0f, r.getChildAt(0).getX(), 0);
        assertEquals(2L, Entorno.valor("SELECT COUNT(*) FROM notificaciones"));

        // A longer drag removes the row. The wait polls until only "Queda" is left, because the
        // delete finishes asynchronously.
        toque(r.getChildAt(0), 0, 150, 400, 400);
        Entorno.esperar(() -> {
            pasa(100);
            RecyclerView l = (RecyclerView) vista(R.id.recyclerNotificacion);
            return l.getChildCount() == 1 && texto(l.getChildAt(0), R.id.tituloNotify).equals("1 - Queda");
        });
        assertNull(Entorno.valor("SELECT id_noty FROM notificaciones WHERE id_noty = ?", borrar));
        assertEquals(1, locales("1"));
    }

    @Test
    public void abreUnAvisoYLaSolicitudQueTrae() throws Exception {
        long c = contrato(1);
        long n = noti(art, "notifica", cli, "Solicitud", "info-01", c);
        toque(avisos("gallos@aviso.test", "clave2", 1).getChildAt(0), 0, 0);
        assertTrue(actual() instanceof FMensajes);
        // The message body joins the notice's extra, a spacer line and its body.
        assertEquals("Extra Solicitud\n \nCuerpo Solicitud", texto(actual().getView(), R.id.cuerpoMensaje));
        // Opening a notice marks it seen, first in the local copy and then on the server.
        Entorno.esperar(() -> locales("visto = 1 AND id_noty = " + n) == 1);
        assertEquals(1, Entorno.valor("SELECT visto FROM notificaciones WHERE id_noty = ?", n));

        View boton = vista(R.id.btnVerSolicita);
        int pila = control.get().getSupportFragmentManager().getBackStackEntryCount();
        // Two quick taps must push only one FAgendado onto the back stack, as the pila + 1 check
        // shows.
        toque(boton, 0, 0);
        toque(boton, 0, 0);
        FAgendado agendado = esperaFragmento(FAgendado.class);
        pasa(1000);
        assertEquals(pila + 1, control.get().getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Calle 1", texto(agendado.getView(), R.id.direccionAG));

        // Al recargar, el contrato abierto sigue siendo el del aviso aunque el artista tenga otro antes
        String estado = texto(agendado.getView(), R.id.estadoAG);
        // Adds a second contract with estado 6 and a much older unixtime, so that a reload picking
        // a different contract would show a different state.
        Entorno.ejecutar("UPDATE contratos SET unixtime = 1000 WHERE id_contrato = ?", contrato(6));
        SwipeRefreshLayout jalar = agendado.getView().findViewById(R.id.swipeAgendado);
        PerfilApp.deslizar(jalar);
        Entorno.esperar(() -> !jalar.isRefreshing());
        assertEquals(estado, texto(agendado.getView(), R.id.estadoAG));
    }

    /**
     * Creates a contract between art and cli with fixed details and the given estado. The value
     * returned is used as the contract id and passed to noti as the notice's link.
     */
    static long contrato(int estado) throws Exception {
        return Entorno.ejecutar("INSERT INTO contratos (id_artista, id_cliente, nombre_artista, monbre, direccion, posision, telefono,"
                + " motivo, fecha, hora, unixtime, genero, ciudad, estado) VALUES (?, ?, 'Los Gallos', 'Carla', 'Calle 1', '4.6,-74.1',"
                + " '300', 'Cumple', '2030-01-01', '20:00', 1893542400000, 'Mariachi', 'Bogota', ?)", art, cli, estado);
    }

    /** The artist's notice that it means to cancel: ideven is the temporal row, extra2/extra3 the reason. */
    static long intento() throws Exception {
        long t = Entorno.ejecutar("INSERT INTO temporal (id_artista, id_cliente, fecha) VALUES (?, ?, NOW())", art, cli);
        // The notice goes to the client (idmio = cli) from the artist (idchater = art), with otr
        // holding the id of the temporal row just inserted.
        Entorno.ejecutar("INSERT INTO notificaciones (idmio, otr, tipo, idchater, titulo, cuerpo, extra, extra1, extra2, extra3, fecha)"
                + " VALUES (?, ?, 'notifica', ?, 'Cancelación 1/5', 'c', 'Los Gallos quiere cancelar', 'inten-01', 'Enfermedad', '1', '2024-05-01 10:00')", cli, t, art);
        return t;
    }

    @Test
    public void elClienteAbreElChatYRespondeAlIntento() throws Exception {
        long chat = noti(cli, "chat", art, "Mensaje del chat", null, null);
        long t = intento();
        RecyclerView r = avisos("carla@aviso.test", "clave1", 2);
        // intento was inserted after the chat row, so the chat is at index 1. Tapping it opens the
        // artist profile with FChat in its tab and marks the chat seen on the server.
        toque(r.getChildAt(1), 0, 0);
        esperaFragmento(FPerfilArtistaUser.class);
        pasa(500);
        assertTrue(control.get().getSupportFragmentManager().findFragmentById(R.id.fragmentoTabUser) instanceof FChat);
        assertEquals(View.INVISIBLE, vista(R.id.barraDeslisable).getVisibility());
        assertEquals(1, Entorno.valor("SELECT visto FROM notificaciones WHERE id_noty = ?", chat));

        control.get().onBackPressed();
        r = lista(R.id.recyclerNotificacion, 2);
        toque(r.getChildAt(0), 0, 0);
        assertEquals("Los Gallos quiere cancelar", texto(actual().getView(), R.id.cuerpoMensaje));
        // Responder sets respuesta on the temporal row and stores its id in the intTemp preference
        // set.
        toque(vista(R.id.btnResponder), 0, 0);
        esperaFragmento(FPerfilArtistaUser.class);
        assertEquals(1, Entorno.valor("SELECT respuesta FROM temporal WHERE id_temporal = ?", t));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(control.get()).getStringSet("intTemp", null).contains("" + t));

        // Once answered, reopening the same notice disables both Responder and the cancel button.
        control.get().onBackPressed();
        esperaFragmento(FMensajes.class);
        assertFalse(vista(R.id.btnResponder).isEnabled());
        assertFalse(vista(R.id.btnCancelaEvent).isEnabled());
    }

    @Test
    public void elClienteCancelaElEventoDesdeElAviso() throws Exception {
        long c = contrato(2);
        long t = intento();
        Inicio inicio = entrar("carla@aviso.test", "clave1");
        // The cancel acts on the client's current contract, so the test waits until infoCentral's
        // first entry is the contract just created.
        Entorno.esperar(() -> !Inicio.infoCentral.isEmpty() && Inicio.infoCentral.get(0).getId_contrato() == c);
        menu(inicio, R.id.itmenuNotificaciones);
        toque(lista(R.id.recyclerNotificacion, 1).getChildAt(0), 0, 0);
        toque(vista(R.id.btnCancelaEvent), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent mensaje = Entorno.iniciada(inicio, Mensaje.class);
        assertEquals("Serenata cancelada", mensaje.getStringExtra("titulom"));
        // The contract moves to estado 5 and takes its reason from the notice's extra2. The artist
        // gets a "Serenata cancelada" notice whose otr is the contract id.
        assertEquals(5, Entorno.valor("SELECT estado FROM contratos WHERE id_contrato = ?", c));
        assertEquals("Enfermedad", Entorno.valor("SELECT motivo_cancela FROM contratos WHERE id_contrato = ?", c));
        assertEquals(1, Entorno.valor("SELECT respuesta FROM temporal WHERE id_temporal = ?", t));
        assertEquals("" + c, "" + Entorno.valor("SELECT otr FROM notificaciones WHERE idmio = ? AND idchater = ? AND titulo = 'Serenata cancelada'", art, cli));

        // Returning RESULT_OK from Mensaje brings the user back to the notifications list.
        shadowOf(inicio).receiveResult(mensaje, Activity.RESULT_OK, null);
        esperaFragmento(FNotificaciones.class);
    }

    @Test
    public void pushesFueraDelChatYLoQueAbren() throws Exception {
        Inicio inicio = entrar("gallos@aviso.test", "clave2");
        long n = noti(art, "chat", cli, "Mensaje del chat", null, null);
        // A chat push is posted on a channel of default importance. Its row is already on the
        // server and shows up once in the local copy.
        push("Mensaje nuevo", "tipo", "chat", "idchater", "" + cli, "titulo", "Mensaje del chat", "cuerpo", "Nuevo mensaje de Carla",
                "extra", "Nuevo mensaje de Carla", "extra1", "" + n);
        assertEquals("Mensaje nuevo", ultima().extras.getString(Notification.EXTRA_TITLE));
        NotificationManager nm = (NotificationManager) inicio.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, nm.getNotificationChannel(ultima().getChannelId()).getImportance());
        assertEquals(1, locales("id_noty = " + n + " AND tipo = 'chat' AND idchater = " + cli));
        push("Promoción", "titulo", "Promoción");
        assertEquals("Promoción", ultima().extras.getString(Notification.EXTRA_TITLE));
        push("Serenata cancelada", "tipo", "notifica", "idchater", "" + cli, "titulo", "Serenata cancelada", "extra1", "Revisa los detalles en TuSerenata.", "ideven", "4");
        assertEquals("Serenata cancelada", ultima().extras.getString(Notification.EXTRA_TITLE));
        // The pushes that follow leave the local copy with just the chat row.
        assertEquals(1, locales("1"));

        // The notification's content intent carries ideven. Relaunching ManejadorPush with it
        // while Inicio is paused lands on the notifications list.
        Intent toque = shadowOf(ultima().contentIntent).getSavedIntent();
        assertEquals("4", toque.getStringExtra("ideven"));
        control.pause();
        Robolectric.buildActivity(ManejadorPush.class, toque).setup();
        control.resume();
        assertEquals("1 - Mensaje del chat", texto(lista(R.id.recyclerNotificacion, 1).getChildAt(0), R.id.tituloNotify));

        // With isplaya set, ManejadorPush finishes at once and Inicio shows FLaPlaya.
        Intent playa = new Intent(inicio, ManejadorPush.class).putExtra("isplaya", true);
        control.pause();
        assertTrue(Robolectric.buildActivity(ManejadorPush.class, playa).setup().get().isFinishing());
        control.resume();
        esperaFragmento(FLaPlaya.class);

        // The stale token must be overwritten with the current Firebase token when onTokenRefresh
        // runs.
        Entorno.ejecutar("UPDATE usuarios SET token = 'viejo' WHERE id_usuario = ?", art);
        Robolectric.buildService(InstanceIdService.class).create().get().onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Entorno.valor("SELECT token FROM usuarios WHERE id_usuario = ?", art));
    }

    @Test
    public void laNotificacionAbreLaAppEnNotificaciones() throws Exception {
        noti(art, "notifica", cli, "Solicitud", "info-01", 1);
        entrar("gallos@aviso.test", "clave2");
        // Ends the first session, then starts the app from its launcher intent with tipo and
        // idchater extras. The splash forwards these to Inicio, which opens on the notifications
        // list.
        cierra();
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pelvelio.tuserenataco");
        Activity splash = Entorno.abrir(lanzador.putExtra("tipo", "notifica").putExtra("idchater", "" + cli));
        control = Robolectric.buildActivity(Inicio.class, Entorno.iniciada(splash, Inicio.class)).setup();
        assertEquals("1 - Solicitud", texto(lista(R.id.recyclerNotificacion, 1).getChildAt(0), R.id.tituloNotify));
    }

    // Sin servidor la lista se refresca y falla; el aviso que sigue en pantalla se abre.
    @Test
    public void sinServidorLaListaConservaSusAvisos() throws Exception {
        noti(art, "notifica", cli, "Queda", null, null);
        RecyclerView r = avisos("gallos@aviso.test", "clave2", 1);
        SwipeRefreshLayout jalar = (SwipeRefreshLayout) vista(R.id.swipeNotifica);
        // sinServidor returns the previous host property, which the finally block restores so
        // later steps reach the server again.
        String host = Entorno.sinServidor();
        try {
            PerfilApp.deslizar(jalar);
            Entorno.esperar(() -> !jalar.isRefreshing());
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        // After the failed refresh, the row already on screen still opens with its stored text.
        toque(r.getChildAt(0), 0, 0);
        assertEquals("Extra Queda\n \nCuerpo Queda", texto(actual().getView(), R.id.cuerpoMensaje));
    }

    /** Taps the view with no network (nor server); the app shows its connection error. */
    static void sinRed(View v) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm.getActiveNetworkInfo();
        String host = Entorno.sinServidor();
        // The toast count is taken beforehand, so the wait ends only on a new toast and not on one
        // left from earlier.
        int vistos = ShadowToast.shownToastCount();
        // A null active network stands for no connection. The original NetworkInfo is put back in
        // the finally block.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            toque(v, 0, 0);
            Entorno.esperar(() -> ShadowToast.shownToastCount() > vistos);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(red);
            System.setProperty("tuserenata.db.host", host);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.strErrorConexionContent), ShadowToast.getTextOfLatestToast());
    }

    // Sin red el artista toca un aviso de chat; el cliente, uno de chat y Responder en un intento: no se abren datos de antes.
    @Test
    public void sinRedLosAvisosNoAbrenDatosViejos() throws Exception {
        noti(art, "chat", cli, "Mensaje del chat", null, null);
        noti(cli, "chat", art, "Mensaje del chat", null, null);
        intento();
        // Offline, the artist's chat notice does not open, and the list stays in front.
        sinRed(avisos("gallos@aviso.test", "clave2", 1).getChildAt(0));
        assertTrue(actual() instanceof FNotificaciones);

        cierra();
        // Inicio.yaNotify is static and survives cierra, so it is cleared before the client logs
        // in.
        Inicio.yaNotify = false;
        RecyclerView r = avisos("carla@aviso.test", "clave1", 2);
        sinRed(r.getChildAt(1));
        assertTrue(actual() instanceof FNotificaciones);
        toque(r.getChildAt(0), 0, 0);
        // Responder pressed offline leaves the user on FMensajes.
        sinRed(vista(R.id.btnResponder));
        assertTrue(actual() instanceof FMensajes);
    }

    // El usuario deja Notificaciones (sin servidor y con él), un aviso borrado, el chat o un aviso antes de que el servidor conteste.
    @Test
    public void avisosDejadosAntesDeCargar() throws Exception {
        noti(art, "chat", cli, "Mensaje del chat", null, null);
        noti(art, "notifica", cli, "Solicitud", "info-01", contrato(1));
        noti(art, "notifica", cli, "Borrar", "", null);
        noti(cli, "chat", art, "Mensaje del chat", null, null);
        intento();
        // The artist owns three of the seeded rows: chat, Solicitud and Borrar. The client's chat
        // and the intento are not theirs.
        Inicio inicio = entrar("gallos@aviso.test", "clave2");
        // Each step opens or taps something while Entorno.retener holds a latch, then leaves with
        // atras before the answer arrives. The first pass also has no server at all.
        CountDownLatch lento = Entorno.retener();
        String host = Entorno.sinServidor();
        try {
            menu(inicio, R.id.itmenuNotificaciones);
            atras(lento);
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        lento = Entorno.retener();
        menu(inicio, R.id.itmenuNotificaciones);
        atras(lento);
        // The second, server-backed load leaves the local copy with the artist's 3 rows.
        assertEquals(3, locales("1"));

        menu(inicio, R.id.itmenuNotificaciones);
        RecyclerView r = lista(R.id.recyclerNotificacion, 3);
        lento = Entorno.retener();
        // Swipes away the newest row, Borrar, and leaves at once. The deletion still reaches the
        // local copy, which drops to 2.
        toque(r.getChildAt(0), 0, 150, 400, 400);
        atras(lento);
        assertEquals(2, locales("1"));
        menu(inicio, R.id.itmenuNotificaciones);
        lento = Entorno.retener();
        // Newest first, index 1 is now the chat and index 0 is Solicitud, whose request button is
        // tapped next.
        toque(lista(R.id.recyclerNotificacion, 2).getChildAt(1), 0, 0);
        atras(lento);
        menu(inicio, R.id.itmenuNotificaciones);
        toque(lista(R.id.recyclerNotificacion, 2).getChildAt(0), 0, 0);
        lento = Entorno.retener();
        toque(vista(R.id.btnVerSolicita), 0, 0);
        atras(lento);
        // caida staying null means no crash was recorded while the screens were left early.
        assertNull(caida);

        cierra();
        Inicio.yaNotify = false;
        r = avisos("carla@aviso.test", "clave1", 2);
        lento = Entorno.retener();
        // For the client, index 1 is the chat and index 0 is the intento, whose Responder is
        // pressed before the server answers.
        toque(r.getChildAt(1), 0, 0);
        atras(lento);
        menu(control.get(), R.id.itmenuNotificaciones);
        toque(lista(R.id.recyclerNotificacion, 2).getChildAt(0), 0, 0);
        lento = Entorno.retener();
        toque(vista(R.id.btnResponder), 0, 0);
        atras(lento);
        assertTrue(actual() instanceof FNotificaciones);
        assertNull(caida);
    }
}
