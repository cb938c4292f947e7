/*
 * Robolectric tests of the buttons the client's home screen offers for an existing contract, one
 * test per contract state, plus the contract history list. conContrato must run first in each
 * test. It seeds the database, logs Ana in and fills the fields that boton, estado, aviso and
 * motivo read, and calling it again resets all of them. Each action passes a confirmation dialog
 * and sometimes a sub-activity whose result is handed back with volver. The test then reads the
 * contract's state and the artist's notification from the database. The history tests cover no
 * network, the server away, a slow server and the screen closed before its results arrive.
 */
package com.pelvelio.tuserenataco;

import static com.pelvelio.tuserenataco.ReservaContratarTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.util.concurrent.CountDownLatch;

/** The client's buttons on the home screen for the current contract's state. */
@RunWith(RobolectricTestRunner.class)
public class ReservaEstadosTest {

    /**
     * These fields are overwritten on every conContrato call.
     */
    private int ana, sol;
    private long id;
    private Activity inicio;
    private FPrincipal principal;

    /** Ana's latest contract with Mariachi Sol is in the given state; she logs in. */
    private void conContrato(int estado, long unixtime) throws Exception {
        // Clears the database so that the ids stored in the fields below are the only rows of
        // their kind.
        Entorno.limpiar();
        ana = Entorno.cliente("ana@x.co", "Ana", "clave1");
        sol = Entorno.artista("sol@x.co", "Mariachi Sol", "clave1", "Bogotá", "Mariachi");
        id = contrato(sol, ana, unixtime, estado);
        inicio = entrar("ana@x.co");
        principal = frag(inicio, FPrincipal.class);
    }

    /**
     * Waits for the button, since which buttons the home screen shows depends on the contract it
     * loads.
     */
    private View boton(int id) {
        return vista(principal, id);
    }

    private Object estado() throws Exception {
        return Entorno.valor("SELECT estado FROM contratos WHERE id_contrato = ?", id);
    }

    /**
     * Title of the notification about this contract addressed to the artist (idmio) from Ana
     * (idchater).
     */
    private Object aviso() throws Exception {
        return Entorno.valor("SELECT titulo FROM notificaciones WHERE idmio = ? AND idchater = ? AND otr = ?", sol, ana, id);
    }

    /** Gives a reason in PorqueCancela (none first: it asks for one) and hands it back. */
    private void motivo(int n) throws Exception {
        Intent pedido = Entorno.iniciada(inicio, PorqueCancela.class);
        Activity porque = Entorno.abrir(pedido);
        // The first Aceptar comes with nothing chosen and must be refused with strSelecMotivo.
        texto(porque, "Aceptar").performClick();
        assertEquals(porque.getString(R.string.strSelecMotivo), toast());
        ((Spinner) porque.findViewById(R.id.motivoCancela)).setSelection(n);
        // Lets the spinner's selection callback run before Aceptar reads the choice.
        idle();
        texto(porque, "Aceptar").performClick();
        volver(inicio, pedido, porque);
    }

    /** A request still waiting for the artist, then an accepted serenata, cancelled with a reason. */
    @Test
    public void cancelaSolicitudYSerenata() throws Exception {
        // State 1 with the serenata 86400000 ms, that is 24 hours, ahead.
        conContrato(1, System.currentTimeMillis() + 86400000L);
        boton(R.id.btnCancela).performClick();
        continuar();
        motivo(2);
        mensaje(inicio, inicio.getString(R.string.strEventoCancelado));
        // Spinner item 2 is stored as its text "Cambié de fecha", and the contract moves to state
        // 4 with tipo_cancela 0.
        assertEquals("4 Cambié de fecha 0", Entorno.valor("SELECT CONCAT_WS(' ', estado, motivo_cancela, tipo_cancela) FROM contratos WHERE id_contrato = ?", id));
        assertEquals(inicio.getString(R.string.strEventoCancelado), aviso());

        // A fresh setup replaces every field, now with a contract in state 2.
        conContrato(2, System.currentTimeMillis() + 86400000L);
        boton(R.id.btnCancela).performClick();
        continuar();
        Intent pedido = Entorno.iniciada(inicio, PorqueCancela.class);
        Activity porque = Entorno.abrir(pedido);
        // Leaving PorqueCancela with back gives no reason, so the home screen says strNoMotivo and
        // the state stays 2.
        porque.onBackPressed();
        volver(inicio, pedido, porque);
        assertEquals(inicio.getString(R.string.strNoMotivo), toast());
        assertEquals(2, estado());
        boton(R.id.btnCancela).performClick();
        continuar();
        motivo(4);
        mensaje(inicio, inicio.getString(R.string.strEventoCancelado));
        assertEquals(4, estado());
    }

    /** Extra time asked within the last hour, withdrawn, then refused past the limit of three. */
    @Test
    public void pideYRetiraMasTiempo() throws Exception {
        // 1800000 ms puts the serenata 30 minutes ahead, inside its last hour.
        conContrato(2, System.currentTimeMillis() + 1800000L);
        boton(R.id.btnMasTiempo).performClick();
        continuar();
        mensaje(inicio, inicio.getString(R.string.strExtensionEnviada));
        // While the extension waits for the artist the contract is in state 10.
        assertEquals(10, estado());
        assertEquals(inicio.getString(R.string.strTiempoExtendido), aviso());

        boton(R.id.btnCancelaExtension).performClick();
        continuar();
        cierra(inicio, mensaje(inicio, inicio.getString(R.string.strProrrogaCancelada)));
        assertEquals(2, estado());
        // After the withdrawal the contract is back in state 2, and the home screen still shows it
        // rather than the no-contract btnSerenatas.
        assertNull(principal.getView().findViewById(R.id.btnSerenatas));

        // With prorroga already at 3, the next request gets strLimiteExcedido and changes nothing.
        Entorno.ejecutar("UPDATE contratos SET prorroga = 3 WHERE id_contrato = ?", id);
        boton(R.id.btnMasTiempo).performClick();
        continuar();
        mensaje(inicio, inicio.getString(R.string.strLimiteExcedido));
        assertEquals(2, estado());
    }

    /** The artist reported his arrival; the client confirms it. */
    @Test
    public void confirmaLlegada() throws Exception {
        // State 8 means the artist reported arriving; the client's confirmation moves it to 9.
        conContrato(8, System.currentTimeMillis());
        boton(R.id.btnYaLlego).performClick();
        mensaje(inicio, inicio.getString(R.string.strLlegadaConfirmada));
        assertEquals(9, estado());
        // The notification title carries four characters before strConfirmaTuLlegada, so only the
        // rest is compared.
        assertEquals(inicio.getString(R.string.strConfirmaTuLlegada), ((String) aviso()).substring(4));
        assertTrue(boton(R.id.btnConfirma).isEnabled());
    }

    /** The client confirms the serenata and rates the artist; his average is redone. */
    @Test
    public void confirmaYCalifica() throws Exception {
        conContrato(9, System.currentTimeMillis());
        // Waits for the home screen to show the state-9 contract before the extra row is inserted.
        boton(R.id.btnConfirma);
        // An earlier contract with the same artist, rated 1, so the recomputed promedio takes more
        // than the new rating into account.
        Entorno.ejecutar("INSERT INTO contratos (id_artista, id_cliente, unixtime, estado, rating) VALUES (?, ?, 0, 0, 1)", sol, ana);
        boton(R.id.btnConfirma).performClick();
        Intent pedido = Entorno.iniciada(inicio, Calificador.class);
        Activity califica = Entorno.abrir(pedido);
        califica.findViewById(R.id.botonTermina).performClick();
        // Finishing without choosing stars is refused with strCalifica.
        assertEquals(califica.getString(R.string.strCalifica), toast());
        califica.findViewById(R.id.rankin).findViewWithTag("4").performClick();
        ((EditText) califica.findViewById(R.id.comentario)).setText("Muy puntuales");
        califica.findViewById(R.id.botonTermina).performClick();
        volver(inicio, pedido, califica);
        mensaje(inicio, inicio.getString(R.string.strEventoTerminado));
        // The confirmed and rated contract ends in state 6 with rating 4.
        assertEquals("6 4", Entorno.valor("SELECT CONCAT_WS(' ', estado, rating) FROM contratos WHERE id_contrato = ?", id));
        assertEquals("4 Muy puntuales", Entorno.valor("SELECT CONCAT_WS(' ', puntos, comentario) FROM comentarios WHERE id_artista = ? AND id_cliente = ?", sol, ana));
        // With the earlier rating of 1 and the new 4, the average stored for the artist is
        // expected to be 3.
        assertEquals(3, Entorno.valor("SELECT promedio FROM artistas WHERE id_artista = ?", sol));
        assertEquals(inicio.getString(R.string.strEventoRecibido), aviso());
    }

    /** Ana's history from the menu: her contract with Mariachi Sol (the last card), then one with Mariachi Luna. */
    private ViewGroup historial() throws Exception {
        // Sol's contract is dated a day back in state 0, and Luna's is added in state 3, so the
        // history has two cards.
        conContrato(0, System.currentTimeMillis() - 86400000L);
        int luna = Entorno.artista("luna@x.co", "Mariachi Luna", "clave1", "Bogotá", "Mariachi");
        Entorno.ejecutar("INSERT INTO contratos (id_artista, id_cliente, nombre_artista, fecha, hora, unixtime, estado) VALUES (?, ?, 'Mariachi Luna', '2026-01-02', '20:00', 0, 3)", luna, ana);
        ((NavigationView) inicio.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.itmenuHistory, 0);
        ViewGroup eventos = (ViewGroup) vista(frag(inicio, FHistory.class), R.id.contieneEventos);
        // Waits for the first card, then idles again so the remaining cards are added too.
        Entorno.esperar(() -> { idle(); return eventos.getChildCount() > 0; });
        idle();
        return eventos;
    }

    /** The client's contract history lists every contract; one opens the artist's profile. */
    @Test
    public void historialAbrePerfil() throws Exception {
        ViewGroup eventos = historial();
        assertEquals(2, eventos.getChildCount());
        View ultima = eventos.getChildAt(1);
        assertTrue(((TextView) ultima.findViewById(R.id.estadoEvent)).getText().toString().startsWith("Mariachi Sol"));
        ultima.performClick();
        FPerfilArtistaUser perfil = frag(inicio, FPerfilArtistaUser.class);
        assertEquals("Mariachi Sol", ((TextView) perfil.getView().findViewById(R.id.textoNombreGrupoUser)).getText().toString());
        // Leaves the profile so the test ends on the history screen.
        inicio.onBackPressed();
    }

    /** Offline, while a refresh fails, and tapped twice on a slow server: a card opens its own artist or says why. */
    @Test
    public void historialSinRedOServidorLento() throws Exception {
        ViewGroup eventos = historial();
        String error = inicio.getString(R.string.strErrorConexionContent);
        ConnectivityManager red = (ConnectivityManager) inicio.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activa = red.getActiveNetworkInfo();
        // With no active network, tapping a card shows the connection error toast; the saved
        // network info is put back afterwards.
        shadowOf(red).setActiveNetworkInfo(null);
        eventos.getChildAt(0).performClick();
        Entorno.esperar(() -> { idle(); return error.equals(ShadowToast.getTextOfLatestToast()); });
        shadowOf(red).setActiveNetworkInfo(activa);

        // Clears the earlier toast so the next wait can only succeed on a new one.
        ShadowToast.reset();
        String host = Entorno.sinServidor();
        try {
            SwipeRefreshLayout jalar = (SwipeRefreshLayout) vista(frag(inicio, FHistory.class), R.id.swipeAllevent);
            // The count read before the refresh is passed to AgendaApoyo.entregado after it.
            long n = AgendaApoyo.hechas();
            refresca(jalar);
            AgendaApoyo.entregado(n);
            eventos.getChildAt(1).performClick();
            Entorno.esperar(() -> { idle(); return error.equals(ShadowToast.getTextOfLatestToast()); });
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        // The failed refresh leaves both cards in place.
        assertEquals(2, eventos.getChildCount());

        long n = AgendaApoyo.hechas();
        eventos.getChildAt(1).performClick();
        AgendaApoyo.entregado(n);
        // While this connection is open the lookup for card 0 is held back. The profile opened
        // from card 1 must still name Mariachi Sol, not the other card's artist.
        try (Connection lenta = AgendaApoyo.bloquea()) {
            eventos.getChildAt(0).performClick();
            Thread.sleep(1000); // the second lookup reaches the slow server before the first one's result is shown
            FPerfilArtistaUser perfil = frag(inicio, FPerfilArtistaUser.class);
            assertEquals("Mariachi Sol", ((TextView) perfil.getView().findViewById(R.id.textoNombreGrupoUser)).getText().toString());
        }
        Entorno.terminadas();
    }

    /** The history left before its list or the artist's lookup arrives. */
    @Test
    public void historialYaCerrado() throws Exception {
        ViewGroup eventos = historial();
        // The latch from Entorno.retener holds back the lookup started by the card. The history is
        // left before Entorno.soltar releases it, so the result arrives after the screen is gone.
        CountDownLatch lento = Entorno.retener();
        eventos.getChildAt(1).performClick();
        inicio.onBackPressed();
        idle();
        Entorno.soltar(lento);
        // The same is done for the list itself: the history is opened and left again before its
        // load is released.
        lento = Entorno.retener();
        ((NavigationView) inicio.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.itmenuHistory, 0);
        idle();
        inicio.onBackPressed();
        idle();
        Entorno.soltar(lento);
        // The home screen's title shows the app went back to the main menu without being disturbed
        // by the late results.
        assertEquals(inicio.getString(R.string.strMenu_principal), ((TextView) inicio.findViewById(R.id.tvTituloEnbarra)).getText().toString());
    }
}
