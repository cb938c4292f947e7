/*
 * Robolectric tests of La Playa, where a client publishes an open request (a laplaya row) from the
 * Reserva ya form, removes it, sees the artists who applied and hires one, and where an artist
 * browses the requests and applies. solicitud writes a request straight to the database for the
 * tests that start after publishing. Tests that log in as the artist first stop Inicio's
 * background pollers from earlier tests and empty its static lists, so that only the new request
 * is listed. Cases with the server away switch the database host with Entorno.sinServidor and
 * always put it back in a finally block. Every wait idles the main looper so background results
 * reach the screens.
 */
package com.pelvelio.tuserenataco;

import static com.pelvelio.tuserenataco.ReservaContratarTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class ReservaPlayaTest {

    /**
     * Inserts a request for cliente with fixed details, with tiempo set to the database's current
     * Unix time plus segundos. Callers use the returned value as the request's id_even.
     */
    static long solicitud(int cliente, long segundos) throws Exception {
        return Entorno.ejecutar("INSERT INTO laplaya (id_cliente, nombre, ciudad, direccion, posicion, telefono, motivo, genero, tiempo)"
                + " VALUES (?, 'Ana Ruiz', 'Bogotá', 'Calle 1', '4.6,-74.1', '300', 'Aniversario', 'Mariachi', UNIX_TIMESTAMP() + ?)", cliente, segundos);
    }

    /** Reserva ya -> form, place on the map, city, genre, time -> published request. */
    @Test
    public void publicaSolicitudEnLaPlaya() throws Exception {
        Entorno.limpiar();
        int ana = Entorno.cliente("ana@x.co", "Ana", "clave1");
        Activity inicio = entrar("ana@x.co");
        // "Reserva ya" on the home screen opens the FReservaYa form in the same activity.
        vista(frag(inicio, FPrincipal.class), R.id.btnReservaYa).performClick();
        FReservaYa reserva = frag(inicio, FReservaYa.class);
        ((EditText) vista(reserva, R.id.inputNameRPY)).setText("Ana Ruiz");
        ((EditText) vista(reserva, R.id.inputTelefonoRPY)).setText("3001234567");
        ((EditText) vista(reserva, R.id.inputMotivoRPY)).setText("Aniversario");
        reserva.getView().findViewById(R.id.btnBuscaGrupoRPY).performClick();
        // Searching before a place is chosen is refused with strDireccionVacia.
        assertEquals(inicio.getString(R.string.strDireccionVacia), toast());

        reserva.getView().findViewById(R.id.verMapa).performClick();
        // The map is its own activity; pideMapa is kept so that its result can be handed back to
        // inicio.
        Intent pideMapa = Entorno.iniciada(inicio, Mapa.class);
        Activity mapa = Entorno.abrir(pideMapa);
        Fragment fMapa = frag(mapa, FMapa.class);
        // The permission is granted before the tap so that the map starts with location available.
        permite(mapa);
        mapa(fMapa, R.id.mapView).getOnMapClickListener().onMapClick(new LatLng(4.6, -74.1));
        texto(mapa, "Listo").performClick();
        volver(inicio, pideMapa, mapa);
        // The chosen point comes back into the form as " 4.6,-74.1", with a leading space.
        assertEquals(" 4.6,-74.1", ((TextView) reserva.getView().findViewById(R.id.posicion)).getText().toString());

        ((Spinner) reserva.getView().findViewById(R.id.spinnerCiudadRPY)).setSelection(1);
        ((Spinner) reserva.getView().findViewById(R.id.spinnerGenerosRPY)).setSelection(1);
        ((Spinner) reserva.getView().findViewById(R.id.spinnerHorasRPY)).setSelection(4);
        // Lets the spinners' selection callbacks run before the form reads them.
        idle();
        reserva.getView().findViewById(R.id.btnBuscaGrupoRPY).performClick();
        // A confirmation dialog comes first, then the strPublicandoCorrecto message, which is
        // closed.
        continuar();
        cierra(inicio, mensaje(inicio, inicio.getString(R.string.strPublicandoCorrecto)));
        assertEquals("Ana Ruiz/Bogotá/ 4.6,-74.1/3001234567/Aniversario/Mariachi/1",
                Entorno.valor("SELECT CONCAT_WS('/', nombre, ciudad, posicion, telefono, motivo, genero, activo) FROM laplaya WHERE id_cliente = ?", ana));
        // Hours-spinner position 4 gives a request lasting 7200 seconds, checked against the
        // database clock within 5 seconds.
        assertEquals(7200L, ((Number) Entorno.valor("SELECT tiempo - UNIX_TIMESTAMP() FROM laplaya")).longValue(), 5);
        FPrincipal principal = frag(inicio, FPrincipal.class);
        // The home screen shows btnQuitar only once it has loaded the new request, which also
        // changes its message to strEnPlaya.
        Entorno.esperar(() -> { idle(); return principal.getView().findViewById(R.id.btnQuitar) != null; });
        assertEquals(inicio.getString(R.string.strEnPlaya), ((TextView) principal.getView().findViewById(R.id.textoMensajePriccipal)).getText().toString());
    }

    /** The map when the permission request is interrupted (the place is tapped), and with approximate location only. */
    @Test
    public void mapaSinUbicacionPrecisa() throws Exception {
        Entorno.limpiar();
        Entorno.cliente("ana@x.co", "Ana", "clave1");
        Activity inicio = entrar("ana@x.co");
        vista(frag(inicio, FPrincipal.class), R.id.btnReservaYa).performClick();
        FReservaYa reserva = frag(inicio, FReservaYa.class);
        reserva.getView().findViewById(R.id.verMapa).performClick();
        Intent pideMapa = Entorno.iniciada(inicio, Mapa.class);
        Activity mapa = Entorno.abrir(pideMapa);
        Fragment fMapa = frag(mapa, FMapa.class);
        // The callback runs with empty arrays, as when the request is interrupted. The map must
        // still take the tap and return the place.
        mapa.onRequestPermissionsResult(shadowOf(mapa).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        mapa(fMapa, R.id.mapView).getOnMapClickListener().onMapClick(new LatLng(4.6, -74.1));
        texto(mapa, "Listo").performClick();
        volver(inicio, pideMapa, mapa);
        assertEquals(" 4.6,-74.1", ((TextView) reserva.getView().findViewById(R.id.posicion)).getText().toString());

        // Only the coarse permission is granted, and the second map still shows one marker.
        shadowOf(inicio.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        reserva.getView().findViewById(R.id.verMapa).performClick();
        Activity otro = Entorno.abrir(Entorno.iniciada(inicio, Mapa.class));
        // The marker is counted on the new Mapa activity, otro, not on the first one.
        assertEquals(1, mapa(frag(otro, FMapa.class), R.id.mapView).getMarkers().size());
    }

    /** The client leaves the form while the server is still storing the request: it is stored, nothing is shown. */
    @Test
    public void publicaYSaleAntesDeLaRespuesta() throws Exception {
        Entorno.limpiar();
        int ana = Entorno.cliente("ana@x.co", "Ana", "clave1");
        Activity inicio = entrar("ana@x.co");
        vista(frag(inicio, FPrincipal.class), R.id.btnReservaYa).performClick();
        FReservaYa reserva = frag(inicio, FReservaYa.class);
        // All four text fields get the same text, which is enough to pass the form's checks.
        for (int campo : new int[]{R.id.inputNameRPY, R.id.inputTelefonoRPY, R.id.inputMotivoRPY, R.id.inputDireccionRPY}) {
            ((EditText) vista(reserva, campo)).setText("Calle 1");
        }
        for (int lista : new int[]{R.id.spinnerCiudadRPY, R.id.spinnerGenerosRPY, R.id.spinnerHorasRPY}) {
            ((Spinner) vista(reserva, lista)).setSelection(1);
        }
        idle();
        // A separate connection holds a write lock on laplaya, so the publish stalls until UNLOCK
        // TABLES. The client goes back from the form while the progress screen is up.
        try (Connection lento = Entorno.db(); Statement st = lento.createStatement()) {
            st.execute("LOCK TABLES laplaya WRITE");
            reserva.getView().findViewById(R.id.btnBuscaGrupoRPY).performClick();
            continuar();
            // Checks that the progress screen was started before the client leaves.
            Entorno.iniciada(inicio, ProgresoCarga.class);
            inicio.onBackPressed();
            idle();
            st.execute("UNLOCK TABLES");
        }
        // Waits until the AsyncTask pool has no running or queued task, so the held publish has
        // ended before the assertions.
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Entorno.esperar(() -> { idle(); return tareas.getActiveCount() == 0 && tareas.getQueue().isEmpty(); });
        idle();
        // The request is still stored as active, though nobody was left to see the answer.
        assertEquals(1, Entorno.valor("SELECT activo FROM laplaya WHERE id_cliente = ?", ana));
        assertEquals(inicio.getString(R.string.strMenu_principal), PrincipalApp.titulo(inicio));
    }

    /** The published request is removed from the home screen. */
    @Test
    public void quitaSolicitud() throws Exception {
        Entorno.limpiar();
        int ana = Entorno.cliente("ana@x.co", "Ana", "clave1");
        // The request lasts 7200 seconds, so the home screen lists it as published at login.
        solicitud(ana, 7200);
        Activity inicio = entrar("ana@x.co");
        FPrincipal principal = frag(inicio, FPrincipal.class);
        vista(principal, R.id.btnQuitar).performClick();
        continuar();
        cierra(inicio, mensaje(inicio, inicio.getString(R.string.strQuitadoPlaya)));
        assertEquals(0, Entorno.valor("SELECT activo FROM laplaya WHERE id_cliente = ?", ana));
        // After removal the home screen swaps back to btnReservaYa, and btnQuitar is gone.
        Entorno.esperar(() -> { idle(); return principal.getView().findViewById(R.id.btnReservaYa) != null; });
        assertEquals(null, principal.getView().findViewById(R.id.btnQuitar));
    }

    /** After a search, the client opens an artist who applied and hires him for the request. */
    @Test
    public void abrePostuladoYLoContrata() throws Exception {
        Entorno.limpiar();
        int ana = Entorno.cliente("ana@x.co", "Ana", "clave1");
        int sol = Entorno.artista("sol@x.co", "Mariachi Sol", "clave1", "Bogotá", "Mariachi");
        Entorno.artista("luna@x.co", "Mariachi Luna", "clave1", "Bogotá", "Mariachi");
        int trio = Entorno.artista("trio@x.co", "Trío Plata", "clave1", "Bogotá", "Mariachi");
        // Sol gets promedio 4, and only Sol and Trío Plata get credit, which leaves Mariachi Luna
        // without any.
        Entorno.ejecutar("UPDATE artistas SET promedio = 4 WHERE id_artista = ?", sol);
        Entorno.ejecutar("UPDATE creditos SET credito = 2 WHERE id_creditos IN (?, ?)", sol, trio);
        Activity inicio = entrar("ana@x.co");

        // a search first: the second artist has no credit, so the profile does not let her hire him
        vista(frag(inicio, FPrincipal.class), R.id.btnSerenatas).performClick();
        fila(frag(inicio, FSerenatas.class).getView().findViewById(R.id.recyclerGeneros), 0);
        FFiltroArtistas filtro = frag(inicio, FFiltroArtistas.class);
        ((EditText) vista(filtro, R.id.searchName)).setText("Mariachi");
        vista(filtro, R.id.buscaArtista).performClick();
        mensaje(inicio, "Búsqueda terminada");
        fila(filtro.getView().findViewById(R.id.recyclerArtistas), 1);
        assertFalse(vista(frag(inicio, FPerfilArtistaUser.class), R.id.btnContrata).isEnabled());
        // meanwhile her request is published and Trío Plata applies
        long even = solicitud(ana, 3 * 3600);
        // The application and its notification are written directly, as Trío Plata's side would.
        Entorno.ejecutar("INSERT INTO postulaciones (ideven, idcliente, idartista) VALUES (?, ?, ?)", even, ana, trio);
        Entorno.ejecutar("INSERT INTO notificaciones (idmio, otr, tipo, idchater, titulo, extra, fecha) VALUES (?, ?, 'postula', ?, 'Artista postulado', 'Se postulo Trío Plata', '2026-01-01')", ana, even, trio);
        // Three backs undo the profile, the artist filter and the genre list, returning to the
        // home screen.
        for (int i = 0; i < 3; i++) {
            inicio.onBackPressed();
            idle();
        }

        FPrincipal principal = frag(inicio, FPrincipal.class);
        // The applicants' counter reads "1" once the home screen loads the application.
        Entorno.esperar(() -> { idle(); return "1".equals(((TextView) principal.getView().findViewById(R.id.cuentaPostulados)).getText().toString()); });
        assertEquals(inicio.getString(R.string.strTienesPropuestas), ((TextView) principal.getView().findViewById(R.id.textoMensajePriccipal)).getText().toString());
        principal.getView().findViewById(R.id.contieneCuenta).performClick();
        Intent pedido = Entorno.iniciada(inicio, Postulados.class);
        Activity postulados = Entorno.abrir(pedido);
        ViewGroup tarjetas = (ViewGroup) vista(frag(postulados, FNotificaPostulados.class), R.id.conteNotify);
        Entorno.esperar(() -> { idle(); return tarjetas.getChildCount() == 1; });
        tarjetas.getChildAt(0).findViewById(R.id.cardNoty).performClick();
        // Tapping the card finishes Postulados with a result, which volver hands to inicio to open
        // the artist's profile.
        Entorno.esperar(() -> { idle(); return postulados.isFinishing(); });
        volver(inicio, pedido, postulados);
        FPerfilArtistaUser perfil = frag(inicio, FPerfilArtistaUser.class);
        assertEquals("Trío Plata", ((TextView) perfil.getView().findViewById(R.id.textoNombreGrupoUser)).getText().toString());

        perfil.getView().findViewById(R.id.btnContrata).performClick();
        Activity contratar = Entorno.abrir(Entorno.iniciada(inicio, Contratar.class));
        // Contratar is prefilled from the request, including its address 'Calle 1'.
        assertEquals("Calle 1", ((EditText) contratar.findViewById(R.id.direccionContrata)).getText().toString());
        // The prefilled fields pass the checks, so sending at once creates the contract.
        contratar.findViewById(R.id.btnContrata).performClick();
        mensaje(contratar, contratar.getString(R.string.strEventoEnviado));
        assertEquals(trio, Entorno.valor("SELECT id_artista FROM contratos WHERE id_cliente = ? AND id_even = ?", ana, even));
        // The contract is tied to the request through id_even, and the request is marked tomado 1
        // and activo 0.
        assertEquals("1 0", Entorno.valor("SELECT CONCAT_WS(' ', tomado, activo) FROM laplaya WHERE id_even = ?", even));
    }

    /** The applicants' list refreshed while the server is away; once it is back a card still shown opens its artist. */
    @Test
    public void postuladosSinServidor() throws Exception {
        Entorno.limpiar();
        int ana = Entorno.cliente("ana@x.co", "Ana", "clave1");
        int trio = Entorno.artista("trio@x.co", "Trío Plata", "clave1", "Bogotá", "Mariachi");
        long even = solicitud(ana, 3 * 3600);
        Entorno.ejecutar("INSERT INTO postulaciones (ideven, idcliente, idartista) VALUES (?, ?, ?)", even, ana, trio);
        Entorno.ejecutar("INSERT INTO notificaciones (idmio, otr, tipo, idchater, titulo, extra, fecha) VALUES (?, ?, 'postula', ?, 'Artista postulado', 'Se postulo Trío Plata', '2026-01-01')", ana, even, trio);
        Activity inicio = entrar("ana@x.co");
        FPrincipal principal = frag(inicio, FPrincipal.class);
        // Waits for the counter so that the applicants' list has something to show.
        Entorno.esperar(() -> { idle(); return "1".equals(((TextView) principal.getView().findViewById(R.id.cuentaPostulados)).getText().toString()); });
        principal.getView().findViewById(R.id.contieneCuenta).performClick();
        Activity postulados = Entorno.abrir(Entorno.iniciada(inicio, Postulados.class));
        FNotificaPostulados lista = frag(postulados, FNotificaPostulados.class);
        ViewGroup tarjetas = (ViewGroup) vista(lista, R.id.conteNotify);
        Entorno.esperar(() -> { idle(); return tarjetas.getChildCount() == 1; });
        String host = Entorno.sinServidor();
        try {
            // The fragment's root view is the SwipeRefreshLayout itself. Refreshing it while the
            // server is away shows strErrorConexion.
            refresca((SwipeRefreshLayout) lista.getView());
            mensaje(postulados, postulados.getString(R.string.strErrorConexion));
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        // The card left from the earlier load still works after the failure and returns the
        // artist's id as text in "idchater".
        tarjetas.getChildAt(0).findViewById(R.id.cardNoty).performClick();
        Entorno.esperar(() -> { idle(); return postulados.isFinishing(); });
        assertEquals(String.valueOf(trio), shadowOf(postulados).getResultIntent().getStringExtra("idchater"));
    }

    /** The artist browses La Playa, opens a request (its place on the map) and applies. */
    @Test
    public void artistaSePostula() throws Exception {
        Entorno.limpiar();
        int ana = Entorno.cliente("ana@x.co", "Ana", "clave1");
        int sol = Entorno.artista("sol@x.co", "Mariachi Sol", "clave1", "Bogotá", "Mariachi");
        // The request lasts 7200 seconds, so it is still open while the artist looks for it.
        long even = solicitud(ana, 7200);
        // as in a new process: the pollers of earlier tests' Inicio (they reload Inicio.listaPlaya) end
        // within their 1 s step, only the agenda, not opened here, fills Inicio.listaContratos, and
        // La Playa's list is loaded afresh
        Inicio.isAlive = false;
        Thread.sleep(1500);
        // Both lists start empty so that what La Playa shows comes only from this test's load.
        Inicio.listaContratos = new ArrayList<>();
        Inicio.listaPlaya = new ArrayList<>();
        Activity inicio = entrar("sol@x.co");
        ((NavigationView) inicio.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.itmenuLaPlaya, 0);
        FLaPlaya playa = frag(inicio, FLaPlaya.class);
        // The pull loads the list; the only request published is expected as the single item.
        refresca((SwipeRefreshLayout) vista(playa, R.id.swipePlaya));
        RecyclerView lista = playa.getView().findViewById(R.id.recyclerPlaya);
        Entorno.esperar(() -> { idle(); return lista.getAdapter().getItemCount() == 1; });

        // another screen and back: La Playa shows again
        ((NavigationView) inicio.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.itmenuNotificaciones, 0);
        frag(inicio, FNotificaciones.class);
        inicio.onBackPressed();
        fila(frag(inicio, FLaPlaya.class).getView().findViewById(R.id.recyclerPlaya), 0);
        Activity propuesta = Entorno.abrir(Entorno.iniciada(inicio, Propuestas.class));
        assertEquals("Aniversario", ((TextView) propuesta.findViewById(R.id.motivoProp)).getText().toString());
        Fragment fMapa3 = frag(propuesta, FMapa3.class);
        // The marker sits at the longitude from the request's position '4.6,-74.1', compared
        // within 1e-9.
        assertEquals(-74.1, mapa(fMapa3, R.id.mapaView).getMarkers().get(0).getPosition().longitude, 1e-9);
        propuesta.findViewById(R.id.btnPostula).performClick();
        mensaje(propuesta, propuesta.getString(R.string.strPropEnviada));
        // After applying, the button stays disabled.
        assertFalse(propuesta.findViewById(R.id.btnPostula).isEnabled());
        assertEquals(sol, Entorno.valor("SELECT idartista FROM postulaciones WHERE ideven = ? AND idcliente = ?", even, ana));
        // Ana receives a 'postula' notification about her request, naming Sol as idchater.
        assertEquals("postula " + sol, Entorno.valor("SELECT CONCAT_WS(' ', tipo, idchater) FROM notificaciones WHERE idmio = ? AND otr = ?", ana, even));
        inicio.onBackPressed();
    }

    /** Mariachi Sol, as in a new process, logs in once Ana's request is published at the given place, and opens La Playa. */
    private static Activity playaDeSol(String posicion) throws Exception {
        // Clears the database and publishes Ana's request, then stores the given text as its
        // position.
        Entorno.limpiar();
        int ana = Entorno.cliente("ana@x.co", "Ana", "clave1");
        Entorno.artista("sol@x.co", "Mariachi Sol", "clave1", "Bogotá", "Mariachi");
        Entorno.ejecutar("UPDATE laplaya SET posicion = ? WHERE id_even = ?", posicion, solicitud(ana, 7200));
        // Stops the pollers from earlier tests and waits 1500 ms for them to end, then empties the
        // list so only this request is shown.
        Inicio.isAlive = false;
        Thread.sleep(1500);
        Inicio.listaPlaya = new ArrayList<>();
        Activity inicio = entrar("sol@x.co");
        // Inicio's first poll, which reloads the list too, is over
        Entorno.esperar(() -> { idle(); return ShadowLog.getLogsForTag("INICIO").stream().anyMatch(l -> l.msg.startsWith("onPlaya")); });
        ((NavigationView) inicio.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.itmenuLaPlaya, 0);
        // The caller gets inicio with La Playa requested from the drawer; carga then waits for the
        // fragment itself.
        return inicio;
    }

    /** Pulls La Playa down and waits for its card. */
    private static RecyclerView carga(Activity inicio) throws Exception {
        // Pulls La Playa and waits until exactly one card is listed.
        FLaPlaya playa = frag(inicio, FLaPlaya.class);
        refresca((SwipeRefreshLayout) vista(playa, R.id.swipePlaya));
        RecyclerView lista = playa.getView().findViewById(R.id.recyclerPlaya);
        Entorno.esperar(() -> { idle(); return lista.getAdapter().getItemCount() == 1; });
        return lista;
    }

    /** Refreshes of La Playa (pulled, and the header thread's own) while the server is away keep the cards' requests. */
    @Test
    public void playaConservaLaListaSinServidor() throws Exception {
        Activity inicio = playaDeSol("4.6,-74.1");
        RecyclerView lista = carga(inicio);
        SwipeRefreshLayout swipe = frag(inicio, FLaPlaya.class).getView().findViewById(R.id.swipePlaya);
        String host = Entorno.sinServidor();
        try {
            // refresca does not switch the spinner on, so it is set by hand. Its going off tells
            // that the failed load is over.
            swipe.setRefreshing(true);
            refresca(swipe);
            Entorno.esperar(() -> { idle(); return !swipe.isRefreshing(); });
            fila(lista, 0);
            Activity propuesta = Entorno.abrir(Entorno.iniciada(inicio, Propuestas.class));
            assertEquals("Aniversario", ((TextView) propuesta.findViewById(R.id.motivoProp)).getText().toString());
            // Waits for the header thread's own refresh to fail too, after which the card must
            // still open the same request.
            Entorno.esperar(() -> { idle(); return ShadowLog.getLogsForTag("LA PLAYA ===").stream().anyMatch(l -> l.msg.startsWith("error en el hilo")); });
            fila(lista, 0);
            propuesta = Entorno.abrir(Entorno.iniciada(inicio, Propuestas.class));
            assertEquals("Aniversario", ((TextView) propuesta.findViewById(R.id.motivoProp)).getText().toString());
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        inicio.onBackPressed();
    }

    /** Back on La Playa at once (its header thread is woken, not waited for); without a network the header thread says so. */
    @Test
    public void cabeceraDeLaPlayaSinRed() throws Exception {
        Activity inicio = playaDeSol("4.6,-74.1");
        frag(inicio, FLaPlaya.class);
        ((NavigationView) inicio.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.itmenuNotificaciones, 0);
        frag(inicio, FNotificaciones.class);
        // Going back must take under 3000 ms, so the header thread is not waited for.
        long antes = System.currentTimeMillis();
        inicio.onBackPressed();
        assertTrue(System.currentTimeMillis() - antes < 3000);
        frag(inicio, FLaPlaya.class);

        ShadowToast.reset();
        // With the active network removed, the header thread's next run shows
        // strErrorConexionContent.
        shadowOf((ConnectivityManager) inicio.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Entorno.esperar(() -> { idle(); return inicio.getString(R.string.strErrorConexionContent).equals(ShadowToast.getTextOfLatestToast()); });
        inicio.onBackPressed();
    }

    /** A request placed near the equator (the map keeps its latitude 0.0005 as "5.0-4") opens with its map. */
    @Test
    public void solicitudJuntoAlEcuador() throws Exception {
        // The position is stored with a leading space, the way the map writes positions.
        Activity inicio = playaDeSol(" 5.0-4,-74.1");
        fila(carga(inicio), 0);
        Activity propuesta = Entorno.abrir(Entorno.iniciada(inicio, Propuestas.class));
        // The request opens with its single marker on the map.
        assertEquals(1, mapa(frag(propuesta, FMapa3.class), R.id.mapaView).getMarkers().size());
        inicio.onBackPressed();
    }
}
