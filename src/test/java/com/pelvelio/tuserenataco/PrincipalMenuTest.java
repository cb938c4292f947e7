/*
 * Tests Inicio's navigation menu for each role. visibles lists the titles of the visible items,
 * and pantallas opens each item, checks its fragment and title, and presses Back to return to
 * FPrincipal titled Inicio. menuDelCliente also checks a two-screen back stack and that Back at
 * home moves the task back. avisosDeLaPlaya seeds La Playa requests and notifications for an
 * artist, checks the unread badge and the posted notification, then taps it through ManejadorPush.
 */
package com.pelvelio.tuserenataco;

import static com.pelvelio.tuserenataco.PrincipalApp.actual;
import static com.pelvelio.tuserenataco.PrincipalApp.atras;
import static com.pelvelio.tuserenataco.PrincipalApp.elegir;
import static com.pelvelio.tuserenataco.PrincipalApp.menu;
import static com.pelvelio.tuserenataco.PrincipalApp.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu by role, the unread badge and the La Playa alert. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalMenuTest {

    @After
    public void cerrar() {
        PrincipalApp.cerrar();
    }

    private static String visibles(Activity a) {
        Menu m = menu(a).getMenu();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).isVisible()) {
                // Titles are trimmed and each one ends with '|', so the expected strings end with
                // it too.
                s.append(m.getItem(i).getTitle().toString().trim()).append('|');
            }
        }
        return s.toString();
    }

    /** Each item opens its screen under its title; Back comes home retitled. */
    private static void pantallas(Inicio a, Object[][] items) {
        for (Object[] item : items) {
            // Each row is {menu item id, fragment class, bar title}.
            elegir(a, (Integer) item[0]);
            assertEquals(item[1], actual(a).getClass());
            assertEquals(item[2], titulo(a));
            atras(a);
            assertEquals(FPrincipal.class, actual(a).getClass());
            assertEquals("Inicio", titulo(a));
        }
    }

    @Test
    public void menuDelCliente() throws Exception {
        Entorno.limpiar();
        Entorno.cliente("ana@x.co", "Ana", "clave1");
        Inicio a = PrincipalApp.entrar("ana@x.co", "clave1");
        // There is no action bar; the title is read from tvTituloEnbarra instead.
        assertNull(a.getSupportActionBar());
        PrincipalApp.abrirMenu(a);
        assertEquals("Inicio|Notificaciones|Mis serenatas|Mis puntos|Trabaja con nosotros|Contáctanos|"
                + "Cambiar contraseña|Ver tutoriales de nuevo|Cerrar sesión|", visibles(a));
        pantallas(a, new Object[][]{
                {R.id.itmenuNotificaciones, FNotificaciones.class, "Notificaciones"},
                {R.id.itmenuHistory, FHistory.class, "Mis serenatas"},
                {R.id.itmenuPuntos, FPuntosUser.class, "Mis puntos"},
                {R.id.itmenuTrabaja, FTrabaja.class, "Trabaja con nosotros"},
                {R.id.itmenuContactanos, FContactanos.class, "Contáctanos"}});

        // Two screens stacked: Back goes from Contáctanos to Notificaciones, then to home.
        elegir(a, R.id.itmenuNotificaciones);
        elegir(a, R.id.itmenuContactanos);
        atras(a);
        assertEquals(FNotificaciones.class, actual(a).getClass());
        assertEquals("Notificaciones", titulo(a));
        atras(a);
        assertEquals("Inicio", titulo(a));
        atras(a);
        // Back at home moves the task back without finishing, and the home panel stays.
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
        assertEquals(FPrincipal.class, actual(a).getClass());

        elegir(a, R.id.itmenuCambiaClave);
        Intent cambia = Entorno.iniciada(a, CambiaPass.class);
        assertEquals("ana@x.co", cambia.getStringExtra("email"));
        // CambiaPass receives the login address and vienede 2.
        assertEquals(2, cambia.getIntExtra("vienede", 0));
    }

    @Test
    public void menuDelArtista() throws Exception {
        Entorno.limpiar();
        Entorno.artista("gallos@x.co", "Los Gallos", "clave1", "Bogotá", "Mariachi");
        Inicio a = PrincipalApp.entrar("gallos@x.co", "clave1");
        assertEquals("Inicio|Mi perfil|Mi agenda|La Playa|Créditos|Notificaciones|Servicio al cliente|"
                + "Cambiar contraseña|Ver tutoriales de nuevo|Cerrar sesión|", visibles(a));
        pantallas(a, new Object[][]{
                {R.id.itmenuPrincipal, FPrincipal.class, "Inicio"},
                {R.id.itmenuPerfilArtista, FPerfilArtista.class, "Mi perfil"},
                {R.id.itmenuAgenda, FAgenda.class, "Mi agenda"},
                {R.id.itmenuLaPlaya, FLaPlaya.class, "La Playa"},
                {R.id.itmenuCreditos, FCrediPuntos.class, "Créditos"},
                {R.id.itmenuNotificaciones, FNotificaciones.class, "Notificaciones"}});
        elegir(a, R.id.itmenuServicio);
        // Servicio al cliente starts an activity rather than a fragment.
        Entorno.iniciada(a, ServicioCliente.class);
    }

    @Test
    public void avisosDeLaPlaya() throws Exception {
        Entorno.limpiar();
        int artista = Entorno.artista("gallos@x.co", "Los Gallos", "clave1", "Bogotá", "Mariachi");
        int cliente = Entorno.cliente("ana@x.co", "Ana", "clave1");
        long ahora = System.currentTimeMillis() / 1000;
        String playa = "INSERT INTO laplaya (id_cliente, nombre, ciudad, genero, tiempo, activo) VALUES (?, 'Ana', ?, ?, ?, ?)";
        // Of the five requests, only this one is active, still ahead in time, and in Bogotá for
        // Mariachi, matching the artist; hence "Hay 1 solicitud".
        Entorno.ejecutar(playa, cliente, "Bogotá", "Mariachi", ahora + 3600, 1);
        Entorno.ejecutar(playa, cliente, "Bogotá", "Mariachi", ahora + 3600, 0);
        Entorno.ejecutar(playa, cliente, "Bogotá", "Mariachi", ahora - 60, 1);
        Entorno.ejecutar(playa, cliente, "Cali", "Mariachi", ahora + 3600, 1);
        Entorno.ejecutar(playa, cliente, "Bogotá", "Tuna", ahora + 3600, 1);
        String noti = "INSERT INTO notificaciones (idmio, tipo, idchater, titulo, visto) VALUES (?, 'info', ?, 'x', ?)";
        // Three notifications belong to the artist and two are unseen, which gives the badge 2;
        // the one for the client is not counted.
        Entorno.ejecutar(noti, artista, cliente, 0);
        Entorno.ejecutar(noti, artista, cliente, 0);
        Entorno.ejecutar(noti, artista, cliente, 1);
        Entorno.ejecutar(noti, cliente, artista, 0);

        Inicio a = PrincipalApp.entrar("gallos@x.co", "clave1");
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 2 is posted in the background, so the test waits for it.
        Entorno.esperar(() -> shadowOf(nm).getNotification(2) != null);
        PrincipalApp.idle();
        // The badge is part of the item title, spaces included.
        assertEquals("Notificaciones   2 ", menu(a).getMenu().findItem(R.id.itmenuNotificaciones).getTitle().toString());
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("La Playa", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hay 1 solicitud de serenata en La Playa", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent toque = shadowOf(n.contentIntent).getSavedIntent();
        // Inicio is paused while the push activity takes the front; ManejadorPush finishes at
        // once, and Inicio, resumed, shows La Playa.
        PrincipalApp.control.pause();
        Activity push = Entorno.abrir(toque);
        assertTrue(push instanceof ManejadorPush && push.isFinishing());
        PrincipalApp.control.resume();
        PrincipalApp.idle();
        assertEquals(FLaPlaya.class, actual(a).getClass());
        assertEquals("La Playa", titulo(a));
    }
}
