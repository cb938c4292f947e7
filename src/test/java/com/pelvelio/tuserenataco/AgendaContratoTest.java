/*
 * Tests the artist's contract screen, FAgendado, as it is reached from the agenda, checking both
 * what it shows and what each of its buttons writes. Each test seeds users and contracts through
 * AgendaApoyo's helpers and Entorno, opens the agenda and taps a card. It then asserts on the
 * screen's views, on the contract's state code read back with estado, and on rows in creditos,
 * notificaciones and comentarios. Going back and tapping a card again reloads the screen from the
 * database, which is how a later step sees an earlier write. The last test swaps the database host
 * for an unreachable one and restores it in finally, so the tests after it still reach the server.
 */
package com.pelvelio.tuserenataco;

import static com.pelvelio.tuserenataco.AgendaApoyo.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.util.concurrent.CountDownLatch;

/** The artist's contract screen (FAgendado) reached from the agenda: opening, accepting, arrival, extensions and finishing. */
@RunWith(RobolectricTestRunner.class)
public class AgendaContratoTest {
    /**
     * Milliseconds in one day, used to place contracts a number of days before or after now.
     */
    private static final long DIA = 86400000L;

    /**
     * Returns the first value of a query's result. assertEquals compares it as an Object, so the
     * expected literal must match the column's type: an Integer for credito or puntos, a Long for
     * COUNT(*).
     */
    private static Object fila(String sql, Object... valores) throws Exception {
        return Entorno.valor(sql, valores);
    }

    private static String texto(TextView vista) {
        return vista.getText().toString();
    }

    @Test
    public void abreContratoConDatosCalificacionMapaYChat() throws Exception {
        usuarios(1);
        // A second artist writes two comments about the client cli. Their points, 4 and 2, average
        // 3, which is why exactly the first three rating boxes are expected checked.
        int otro = Entorno.artista("luna@agenda.co", "Trio Luna", "clave3", "Bogota", "Trio");
        Entorno.ejecutar("INSERT INTO comentarios (id_artista, id_cliente, comentario, fecha, puntos) VALUES"
                + " (?, ?, 'Muy amable', '2024-01-01', 4), (?, ?, 'Pagó tarde', '2024-02-01', 2)", cli, otro, cli, otro);
        // Three days ahead, so the contract is still to come when the screen opens.
        long cuando = System.currentTimeMillis() + 3 * DIA;
        contrato(2, cuando);
        FragmentActivity inicio = agenda();
        // The number is how many cards the agenda list must hold first. The card opened is the
        // first one, which is the latest contract, since listaLasUltimas15YAbreUna shows the list
        // runs newest first.
        FAgendado f = abrir(inicio, 1);

        assertEquals("Ana", texto(f.monbreAG));
        assertEquals("Calle 5 # 10-20", texto(f.direccionAG));
        assertEquals("3001234567", texto(f.telefonoAG));
        assertEquals("Cumpleaños", texto(f.motivoAG));
        // The hour is formatted in the local time zone, the same way the screen formats it.
        assertEquals(new java.text.SimpleDateFormat("HH:mm").format(cuando), texto(f.horaAG));
        assertEquals(inicio.getString(R.string.strPendiente), texto(f.estadoAG));
        for (int i = 1; i <= 5; i++) {
            assertEquals(i <= 3, ((CheckBox) f.rating.findViewWithTag(String.valueOf(i))).isChecked());
        }
        assertEquals(2, f.adapterComentarios.getItemCount());

        // A one-slot array lets the lambda hand the map back, since a local captured by a lambda
        // must be effectively final.
        GoogleMap[] mapa = new GoogleMap[1];
        ((MapView) f.getView().findViewById(R.id.mapaView)).getMapAsync(m -> mapa[0] = m);
        // getMapAsync delivers the map through the main looper, so mapa[0] is set only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        Marker marcador = mapa[0].getMarkers().get(0);
        // The marker sits at the seeded contract's position and carries its address as the
        // snippet.
        assertEquals(4.65, marcador.getPosition().latitude, 1e-9);
        assertEquals(-74.05, marcador.getPosition().longitude, 1e-9);
        assertEquals("Calle 5 # 10-20", marcador.getSnippet());

        // The chat button opens FChat titled with the client's e-mail.
        f.btnchatAG.performClick();
        assertTrue(actual(inicio) instanceof FChat);
        assertEquals("ana@agenda.co", texto(inicio.findViewById(R.id.tvTituloEnbarra)));
    }

    @Test
    public void aceptaSinCreditoConCreditoYRechaza() throws Exception {
        usuarios(0);
        long ahora = System.currentTimeMillis();
        int rechazado = contrato(1, ahora + 5 * DIA);
        int aceptado = contrato(1, ahora + 6 * DIA);
        FragmentActivity inicio = agenda();
        FAgendado f = abrir(inicio, 2);
        assertEquals(inicio.getString(R.string.strEsperando), texto(f.estadoAG));

        // With usuarios(0) the artist has no credit, so accepting only shows the no-credit message
        // and the state stays 1.
        f.getView().findViewById(R.id.btnAcepta).performClick();
        mensaje(inicio, R.string.strSinCredito, inicio.getString(R.string.strSinCreditoCont));
        assertEquals(1, estado(aceptado));

        // One credit lets the accept go through: the state becomes 2, the credit is spent (1 to
        // 0), and the client gets a notification whose otr is the contract id.
        Entorno.ejecutar("UPDATE creditos SET credito = 1 WHERE id_creditos = ?", art);
        f.getView().findViewById(R.id.btnAcepta).performClick();
        mensaje(inicio, R.string.strEventoAceptado, inicio.getString(R.string.strContratoAceptadoCont));
        assertEquals(2, estado(aceptado));
        assertEquals(0, fila("SELECT credito FROM creditos WHERE id_creditos = ?", art));
        assertEquals(inicio.getString(R.string.strEventoAceptado),
                fila("SELECT titulo FROM notificaciones WHERE idmio = ? AND otr = ?", cli, aceptado));
        // State 2 is shown as Pendiente, the same text the first test expects for a seeded state
        // 2.
        assertEquals(inicio.getString(R.string.strPendiente), texto(f.estadoAG));

        inicio.onBackPressed();
        // The second card is the earlier contract, rechazado. cargado waits until its screen has
        // loaded.
        lista(inicio, 2).getChildAt(1).performClick();
        f = cargado((FAgendado) actual(inicio));
        f.getView().findViewById(R.id.btnRechazar).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mensaje(inicio, R.string.strEventoRechazado, inicio.getString(R.string.strContratoRechazadoCont));
        assertEquals(3, estado(rechazado));
        assertEquals(inicio.getString(R.string.strEventoRechazado),
                fila("SELECT titulo FROM notificaciones WHERE idmio = ? ORDER BY id_noty DESC LIMIT 1", cli));
        assertEquals(inicio.getString(R.string.strRechazado), texto(f.estadoAG));
    }

    @Test
    public void informaLlegadaYNoOtraMientrasUnaSigueAbierta() throws Exception {
        usuarios(1);
        long ahora = System.currentTimeMillis();
        int otra = contrato(2, ahora + 2 * DIA);
        int esta = contrato(2, ahora + 3 * DIA);
        FragmentActivity inicio = agenda();
        FAgendado f = abrir(inicio, 2);
        // The finish button is expected to be disabled for a contract that is still ahead.
        assertFalse(f.getView().findViewById(R.id.btnTermina).isEnabled());

        // Informing arrival sets state 8 and sends exactly one notification from the artist to the
        // client.
        f.btnInfoLlega.performClick();
        mensaje(inicio, R.string.strLlegadaInformada,
                String.format(inicio.getString(R.string.strLlegadaInformadaCont), "Ana"));
        assertEquals(8, estado(esta));
        assertEquals(inicio.getString(R.string.strInformoLlegada), texto(f.estadoAG));
        assertEquals(1L, fila("SELECT COUNT(*) FROM notificaciones WHERE idmio = ? AND idchater = ?", cli, art));

        inicio.onBackPressed();
        // The other contract is refused with a toast while esta stays in state 8, and otra keeps
        // state 2.
        lista(inicio, 2).getChildAt(1).performClick();
        f = cargado((FAgendado) actual(inicio));
        f.btnInfoLlega.performClick();
        assertEquals(inicio.getString(R.string.strNoPuedesinfo), ShadowToast.getTextOfLatestToast());
        f.btnchatAG.performClick();
        assertTrue(actual(inicio) instanceof FAgendado);
        assertEquals(2, estado(otra));
    }

    @Test
    public void aceptaYRechazaExtension() throws Exception {
        usuarios(1);
        int c = contrato(10, System.currentTimeMillis() + 2 * DIA);
        FragmentActivity inicio = agenda();
        FAgendado f = abrir(inicio, 1);
        assertEquals(inicio.getString(R.string.strAcepExten), texto(f.estadoAG));
        f.getView().findViewById(R.id.btnAceptaExtension).performClick();
        mensaje(inicio, R.string.strExtensionAceptada, inicio.getString(R.string.strExtensionAceptadaContent));
        assertEquals(2, estado(c));
        assertEquals(1, fila("SELECT prorroga FROM contratos WHERE id_contrato = ?", c));

        // Puts the contract back in state 10 without touching prorroga. The reject path is
        // therefore checked against the 1 that the accept left, and rejecting must leave both
        // state 2 and prorroga 1 as they were.
        Entorno.ejecutar("UPDATE contratos SET estado = 10 WHERE id_contrato = ?", c);
        inicio.onBackPressed();
        lista(inicio, 1).getChildAt(0).performClick();
        f = cargado((FAgendado) actual(inicio));
        assertTrue(texto(f.masTiempo).contains("20"));
        f.getView().findViewById(R.id.btnRechaExtension).performClick();
        mensaje(inicio, R.string.strExtensionRechazada, null);
        assertEquals(2, estado(c));
        assertEquals(1, fila("SELECT prorroga FROM contratos WHERE id_contrato = ?", c));
        assertEquals(inicio.getString(R.string.strPendiente), texto(f.estadoAG));
    }

    @Test
    public void terminaYCalificaAlCliente() throws Exception {
        usuarios(1);
        // State 6, dated a day ago, is the case shown as waiting to be finished.
        int c = contrato(6, System.currentTimeMillis() - DIA);
        FragmentActivity inicio = agenda();
        FAgendado f = abrir(inicio, 1);
        assertEquals(inicio.getString(R.string.strEsperaTerminar), texto(f.estadoAG));
        f.getView().findViewById(R.id.btnTermina).performClick();
        // Finishing first asks for a rating of the client in CalificaUser, passing the client's
        // full name.
        Intent pedido = Entorno.iniciada(inicio, CalificaUser.class);
        assertEquals("Ana Ruiz", pedido.getStringExtra("nombre"));

        Activity califica = Entorno.abrir(pedido);
        // CalificaUser refuses with a toast until a rating is chosen, and again until a comment is
        // written; only then does it finish.
        califica.findViewById(R.id.botonTermina).performClick();
        assertEquals(califica.getString(R.string.strCalificaUser), ShadowToast.getTextOfLatestToast());
        califica.findViewById(R.id.rankin).findViewWithTag("4").performClick();
        califica.findViewById(R.id.botonTermina).performClick();
        assertEquals(califica.getString(R.string.strComentarioUserVacio), ShadowToast.getTextOfLatestToast());
        ((EditText) califica.findViewById(R.id.comentario)).setText("Muy amable");
        califica.findViewById(R.id.botonTermina).performClick();
        assertTrue(califica.isFinishing());
        // Robolectric does not deliver results on its own; receiveResult hands CalificaUser's
        // result back to the agenda's activity.
        shadowOf(inicio).receiveResult(pedido, shadowOf(califica).getResultCode(), shadowOf(califica).getResultIntent());

        Intent mensaje = Entorno.iniciada(inicio, Mensaje.class);
        assertEquals(inicio.getString(R.string.strEventoTerminado), mensaje.getStringExtra("titulom"));
        // The message's content ends with a space and the contract id.
        assertEquals(inicio.getString(R.string.strContratoTerminadoCont) + " " + c, mensaje.getStringExtra("contenidom"));
        assertEquals(0, estado(c));
        // The artist's rating of the client is stored with id_artista set to the client and
        // id_cliente set to the artist.
        assertEquals(4, fila("SELECT puntos FROM comentarios WHERE id_artista = ? AND id_cliente = ? AND comentario = 'Muy amable'", cli, art));
        // Confirming the Mensaje screen returns the agenda to FAgenda.
        shadowOf(inicio).receiveResult(mensaje, Activity.RESULT_OK, new Intent());
        assertTrue(actual(inicio) instanceof FAgenda);
    }

    /** The contract screen and the finish with the server down, or left before the server answers. */
    @Test
    public void sinServidorOYaCerrado() throws Exception {
        usuarios(1);
        int c = contrato(6, System.currentTimeMillis() - DIA);
        FragmentActivity inicio = agenda();
        FAgendado f = abrir(inicio, 1);
        // sinServidor returns the previous host. Restoring it in finally keeps a failed assertion
        // from leaving every later test without a server.
        String host = Entorno.sinServidor();
        try {
            ReservaContratarTest.refresca(f.getView().findViewById(R.id.swipeAgendado));
            Entorno.esperar(() -> inicio.getString(R.string.strErrorConexionContent).equals(ShadowToast.getTextOfLatestToast()));
            // Finishing opens CalificaUser even though the refresh has just failed.
            f.getView().findViewById(R.id.btnTermina).performClick();
            Entorno.iniciada(inicio, CalificaUser.class);
            inicio.onBackPressed();
            f = abrir(inicio, 1);
            ShadowToast.reset();
            f.btnchatAG.performClick();
            // With no server, the chat button only shows the connection error and stays on
            // FAgendado.
            assertEquals(inicio.getString(R.string.strErrorConexionContent), ShadowToast.getTextOfLatestToast());
            assertTrue(actual(inicio) instanceof FAgendado);
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }

        inicio.onBackPressed();
        ViewGroup tarjetas = lista(inicio, 1);
        // Tasks are held while a card opens and refreshes; the user backs out, and only then are
        // the tasks released, so their answers arrive after the screen is gone.
        CountDownLatch lento = Entorno.retener();
        tarjetas.getChildAt(0).performClick();
        ReservaContratarTest.refresca(((FAgendado) actual(inicio)).getView().findViewById(R.id.swipeAgendado));
        inicio.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Entorno.soltar(lento);

        f = abrir(inicio, 1);
        f.getView().findViewById(R.id.btnTermina).performClick();
        Intent pedido = Entorno.iniciada(inicio, CalificaUser.class);
        // The rating's result is handed over while the connection from bloquea is open.
        // ProgresoCarga starts and the user backs out; once the connection closes, terminadas
        // waits for the app's work, and the contract must end in state 0 with FAgenda shown.
        try (Connection lenta = bloquea()) {
            shadowOf(inicio).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("comenta", "Muy amable").putExtra("puntos", 4));
            Entorno.iniciada(inicio, ProgresoCarga.class);
            inicio.onBackPressed();
        }
        Entorno.terminadas();
        assertEquals(0, estado(c));
        assertTrue(actual(inicio) instanceof FAgenda);
    }
}
