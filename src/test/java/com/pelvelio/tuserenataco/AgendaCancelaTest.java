/*
 * Robolectric tests of an artist cancelling a contract from the agenda. cancelaConMotivoOSinEl
 * goes through the PorqueCancela screen twice: the first time it backs out and nothing changes,
 * and the second time it picks a reason, which sets the contract to estado 5 and notifies the
 * client. The other tests place the contract half an hour ahead, so cancelling opens a bubble in
 * Inicio with a countdown and up to five notices to the client. They make time pass by writing
 * Inicio's private counters through reflection, and they check a client reply, a cancellation with
 * no answer, and a reply check that failed.
 */
package com.pelvelio.tuserenataco;

import static com.pelvelio.tuserenataco.AgendaApoyo.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The artist cancels a serenata with a reason; within its last hour, through the contact bubble. */
@RunWith(RobolectricTestRunner.class)
public class AgendaCancelaTest {

    /** Cancel, confirm, and the reason screen it opens: left with back, or the reason at the given row. */
    private static void cancelar(FragmentActivity inicio, FAgendado f, int motivo) throws Exception {
        f.getView().findViewById(R.id.btnCancelar).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pedido = Entorno.iniciada(inicio, PorqueCancela.class);
        Activity porque = Entorno.abrir(pedido);
        if (motivo == 0) {
            // motivo 0 means leaving without choosing, so the result handed back carries no
            // reason.
            porque.onBackPressed();
        } else {
            Spinner lista = porque.findViewById(R.id.motivoCancela);
            ViewGroup padre = (ViewGroup) lista.getParent();
            // The confirm button is the view right after the spinner in its parent. A first tap
            // while the starting row is still selected must show the strSelecMotivo toast, so that
            // row never counts as a reason.
            padre.getChildAt(padre.indexOfChild(lista) + 1).performClick();
            assertEquals(porque.getString(R.string.strSelecMotivo), ShadowToast.getTextOfLatestToast());
            // Idling after the selection lets the spinner's listener run before the second tap.
            lista.setSelection(motivo);
            shadowOf(Looper.getMainLooper()).idle();
            padre.getChildAt(padre.indexOfChild(lista) + 1).performClick();
        }
        // Robolectric does not pass a result from one activity to another on its own, so the code
        // and intent PorqueCancela set are delivered to inicio by hand. The looper is then idled
        // so inicio finishes handling them.
        shadowOf(inicio).receiveResult(pedido, shadowOf(porque).getResultCode(), shadowOf(porque).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String html(Activity a, int id, Object... valores) {
        // Formats the resource with the values and strips the HTML, giving the plain text a
        // TextView shows for that markup. For example, html(i, R.string.mensajeCancela, "Ana") is
        // what mensajeCancel should display.
        return Html.fromHtml(String.format(a.getString(id), valores)).toString();
    }

    private static String texto(TextView vista) {
        return vista.getText().toString();
    }

    @Test
    public void cancelaConMotivoOSinEl() throws Exception {
        // The artist starts with one credit.
        usuarios(1);
        // The contract is at estado 2 and three days away, outside the last hour, so cancelling
        // takes the plain path without the bubble.
        int c = contrato(2, System.currentTimeMillis() + 3 * 86400000L);
        FragmentActivity inicio = agenda();
        FAgendado f = abrir(inicio, 1);
        cancelar(inicio, f, 0);
        // Backing out shows strNoMotivo and leaves the contract at estado 2.
        assertEquals(inicio.getString(R.string.strNoMotivo), ShadowToast.getTextOfLatestToast());
        assertEquals(2, estado(c));

        // Picks spinner row 2. The stored motivo_cancela must equal entry 2 of
        // cancela_artista_array, so spinner rows and array indices have to line up.
        cancelar(inicio, f, 2);
        mensaje(inicio, R.string.strEventoCancelado, inicio.getString(R.string.strContratoCanceladoConten));
        assertEquals(5, estado(c));
        assertEquals(inicio.getResources().getStringArray(R.array.cancela_artista_array)[2],
                Entorno.valor("SELECT motivo_cancela FROM contratos WHERE id_contrato = ?", c));
        // The client's notification carries the same title as the Mensaje the artist sees.
        assertEquals(inicio.getString(R.string.strEventoCancelado),
                Entorno.valor("SELECT titulo FROM notificaciones WHERE idmio = ?", cli));
        // The FAgendado already open updates its estado label in place, without being reopened.
        assertEquals(inicio.getString(R.string.strCancelaArtista), texto(f.estadoAG));
    }

    /** The artist allows the overlay on the settings screen Inicio opens, then cancels within the last hour. */
    private static Inicio burbuja(int c) throws Exception {
        FragmentActivity inicio = agenda();
        Intent permiso;
        // Skips any other started activities until the overlay-permission settings intent. Inicio
        // must start that intent, or the loop runs out of intents.
        do {
            permiso = shadowOf(inicio).getNextStartedActivity();
        } while (!"android.settings.action.MANAGE_OVERLAY_PERMISSION".equals(permiso.getAction()));
        // Grants the permission and then returns RESULT_CANCELED, so Inicio has to read the
        // permission itself rather than rely on the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(inicio).receiveResult(permiso, Activity.RESULT_CANCELED, null);
        FAgendado f = abrir(inicio, 1);
        // Inside the last hour, masTiempo offers strPedirTiempo.
        assertEquals(inicio.getString(R.string.strPedirTiempo), texto(f.masTiempo));
        cancelar(inicio, f, 1);
        Inicio i = (Inicio) inicio;
        // The bubble and timer appear asynchronously. A timer reading 07:5x means the countdown
        // started near 08:00 and has ticked for only a few seconds.
        Entorno.esperar(() -> i.bubbleCancel != null && i.timerCancel.getText().toString().startsWith("07:5"));
        // A non-null parent shows the bubble view is still attached.
        assertNotNull(i.bubbleCancel.getParent());
        assertEquals(html(i, R.string.mensajeCancela, "Ana"), texto(i.mensajeCancel));
        return i;
    }

    private static void reloj(Inicio i, String campo, int valor) throws Exception {
        // Writes a private int in Inicio by name, so renaming those fields breaks these tests at
        // run time rather than at compile time.
        Field f = Inicio.class.getDeclaredField(campo);
        f.setAccessible(true);
        f.setInt(i, valor);
    }

    private static Object avisos(String donde) throws Exception {
        // Counts the client's notifications whose extra1 is inten-01, narrowed by the SQL fragment
        // passed in, which must start with AND. COUNT(*) comes back as a Long, hence the 1L in the
        // asserts.
        return Entorno.valor("SELECT COUNT(*) FROM notificaciones WHERE idmio = ? AND extra1 = 'inten-01' " + donde, cli);
    }

    @Test
    public void enLaUltimaHoraAvisaYElClienteResponde() throws Exception {
        usuarios(1);
        // Thirty minutes ahead is inside the last hour, so cancelling goes through the bubble.
        int c = contrato(2, System.currentTimeMillis() + 1800000L);
        Inicio i = burbuja(c);
        // The temporal row ties this artist and client together, and its id is the otr of each
        // notice.
        Object temporal = Entorno.valor("SELECT id_temporal FROM temporal WHERE id_artista = ? AND id_cliente = ?", art, cli);
        // The first notice is titled strcancelacionEvento followed by 1/5.
        assertEquals(1L, avisos("AND otr = " + temporal + " AND titulo = '" + i.getString(R.string.strcancelacionEvento) + " 1/5'"));

        // Setting moderador to 119 brings the second notice without waiting out the clock. The
        // timer text then ends in 2 de 5, and exactly one notice titled 2/5 exists.
        reloj(i, "moderador", 119);
        Entorno.esperar(() -> texto(i.timerCancel).endsWith("2 de 5"));
        assertEquals(1L, avisos("AND titulo LIKE '% 2/5'"));
        // Tapping the bubble before any reply leaves it attached.
        i.bubbleCancel.performClick();
        assertNotNull(i.bubbleCancel.getParent());

        // respuesta 1 marks the client's reply. Setting verificador to 19 makes the reply check
        // run almost at once, and the bubble then shows the respondio text.
        Entorno.ejecutar("UPDATE temporal SET respuesta = 1 WHERE id_temporal = ?", temporal);
        reloj(i, "verificador", 19);
        Entorno.esperar(() -> texto(i.mensajeCancel).equals(html(i, R.string.respondio, "Ana")));
        i.bubbleCancel.performClick();
        // After a reply, a tap removes the bubble and the contract stays at estado 2.
        assertNull(i.bubbleCancel.getParent());
        assertEquals(2, estado(c));
    }

    @Test
    public void enLaUltimaHoraSinRespuestaCancela() throws Exception {
        usuarios(1);
        int c = contrato(2, System.currentTimeMillis() + 1800000L);
        Inicio i = burbuja(c);
        // min 0 and seg 2 leave two seconds on the countdown, so it runs out while still on the
        // first try. The timer reads 00:00 with 1 de 5, and the contract then turns to 5.
        reloj(i, "min", 0);
        reloj(i, "seg", 2);
        Entorno.esperar(() -> texto(i.mensajeCancel).equals(html(i, R.string.nosepudo, "Ana")));
        assertEquals("00:00 - intentos: 1 de 5", texto(i.timerCancel));
        Entorno.esperar(() -> Integer.valueOf(5).equals(estado(c)));
        // Ending without an answer sends one notice with extra2 set to finish. The client's newest
        // notification by id_noty is titled strEventoCancelado.
        assertEquals(1L, avisos("AND extra2 = 'finish'"));
        assertEquals(i.getString(R.string.strEventoCancelado),
                Entorno.valor("SELECT titulo FROM notificaciones WHERE idmio = ? ORDER BY id_noty DESC LIMIT 1", cli));
    }

    private static int leer(Inicio i, String campo) {
        // Wraps reflection failures in an unchecked exception so this can be called inside esperar
        // lambdas.
        try {
            Field f = Inicio.class.getDeclaredField(campo);
            f.setAccessible(true);
            return f.getInt(i);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A reply check that fails is made again 20 ticks later; a cancellation right after a reply doesn't wait for the old clock. */
    @Test
    public void revisaTrasUnFalloYOtraCancelacionNoEspera() throws Exception {
        usuarios(1);
        Inicio i = burbuja(contrato(2, System.currentTimeMillis() + 1800000L));
        // The client has already replied, so any check that reaches the database would show
        // respondio at once.
        Entorno.ejecutar("UPDATE temporal SET respuesta = 1 WHERE id_artista = ? AND id_cliente = ?", art, cli);
        // sinServidor returns the previous tuserenata.db.host value, which finally restores so
        // later steps and tests reach the database again. While the host is unreachable, the check
        // at verificador 19 fails, and the wait ends once verificador is neither 19 nor 20, that
        // is, once its count has started over.
        String host = Entorno.sinServidor();
        try {
            reloj(i, "verificador", 19);
            Entorno.esperar(() -> leer(i, "verificador") != 19 && leer(i, "verificador") != 20);
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        // With the host back, the retried check sees the reply.
        Entorno.esperar(() -> texto(i.mensajeCancel).equals(html(i, R.string.respondio, "Ana")));

        boolean[] colgada = {false};
        // A guard thread: if onFragComunication is still running after 10 s, it marks colgada and
        // clears the private enconteo flag, so the test fails on the assertion instead of staying
        // blocked.
        Thread vigia = new Thread(() -> {
            try {
                Thread.sleep(10000);
                colgada[0] = true;
                Field f = Inicio.class.getDeclaredField("enconteo");
                f.setAccessible(true);
                f.setBoolean(i, false);
            } catch (InterruptedException | ReflectiveOperationException e) {
                Thread.currentThread().interrupt();
            }
        });
        vigia.start();
        // This call must return promptly, and interrupting the guard right after stops it from
        // firing.
        i.onFragComunication(102);
        vigia.interrupt();
        assertFalse(colgada[0]);
        // The new cancellation starts its own countdown from near 08:00.
        Entorno.esperar(() -> texto(i.timerCancel).startsWith("07:5"));
    }
}
