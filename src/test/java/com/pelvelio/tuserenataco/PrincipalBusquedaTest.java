/*
 * Tests the search screens reached from the home Serenatas button. generos seeds seven artists and
 * a client, logs in and opens the genre list; one artist has aprobado = 2 and never shows in any
 * expected result. filas and artistas read list rows, and tocar, elegir and pagina drive taps,
 * spinners and the header pager, each followed by idle. Each search ends in a Mensaje dialog,
 * which mensaje answers before the list is read. Tests that slow or cut off the server put the
 * tuserenata.db.host property back in finally, so later tests still reach the database.
 */
package com.pelvelio.tuserenataco;

import static com.pelvelio.tuserenataco.PrincipalApp.actual;
import static com.pelvelio.tuserenataco.PrincipalApp.atras;
import static com.pelvelio.tuserenataco.PrincipalApp.idle;
import static com.pelvelio.tuserenataco.PrincipalApp.mensaje;
import static com.pelvelio.tuserenataco.PrincipalApp.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Genre and sub-genre; artists by city, by name, and by voices / format / members. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalBusquedaTest {

    /**
     * Ends Inicio after every test, so each one logs in on a fresh activity.
     */
    @After
    public void cerrar() {
        PrincipalApp.cerrar();
    }

    private static int artista(String nombre, String ciudad, String genero, String sub, String voces, String formato, int integrantes)
            throws Exception {
        int id = Entorno.artista(nombre.replace(" ", "") + "@x.co", nombre, "clave1", ciudad, genero);
        // Fills the columns the voices, format and members filter searches; sub is null for genres
        // without sub-genres.
        Entorno.ejecutar("UPDATE artistas SET subgenero = ?, voces = ?, formato = ?, integrantes = ? WHERE id_artista = ?",
                sub, voces, formato, integrantes, id);
        return id;
    }

    /** The artists and a client, who logs in and taps Serenatas on the home panel. */
    private static Inicio generos() throws Exception {
        Entorno.limpiar();
        artista("Los Gallos", "Bogotá", "Mariachi", null, "Masculinas", "Grande", 5);
        artista("Mariachi Sol", "Bogotá", "Mariachi", null, "Mixtas", "Grande", 4);
        artista("Gallos de Oro", "Medellín", "Mariachi", null, "Mixtas", "Mediano", 4);
        artista("Vallenatos Ya", "Bogotá", "Vallenato", null, "Masculinas", "Grande", 5);
        artista("Ana Pop", "Bogotá", "Solistas", "Pop", "Femeninas", "Pequeño", 1);
        artista("Beto Balada", "Bogotá", "Solistas", "Balada", "Masculinas", "Pequeño", 1);
        // Gallos Nuevos matches the Bogotá Mariachi search and the name "gallos", yet both expect
        // only two artists, so the aprobado = 2 row must stay hidden.
        Entorno.ejecutar("UPDATE artistas SET aprobado = 2 WHERE id_artista = ?",
                artista("Gallos Nuevos", "Bogotá", "Mariachi", null, "Mixtas", "Grande", 4));
        Entorno.cliente("ana@x.co", "Ana", "clave1");
        Inicio a = PrincipalApp.entrar("ana@x.co", "clave1");
        a.findViewById(R.id.btnSerenatas).performClick();
        idle();
        return a;
    }

    /** The rows' texts, each row scrolled into view. */
    private static List<String> filas(Activity a, int lista, int texto) {
        RecyclerView rv = a.findViewById(lista);
        List<String> l = new ArrayList<>();
        // Rows off screen have no view holder, so each position is scrolled to and laid out by
        // idle before findViewHolderForAdapterPosition reads it.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            idle();
            l.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(texto)).getText().toString());
        }
        return l;
    }

    private static String artistas(Activity a) {
        List<String> l = filas(a, R.id.recyclerArtistas, R.id.nombreGrupoCard);
        // Sorted so the server's order does not matter; an empty list joins to "", which the
        // no-result checks expect.
        Collections.sort(l);
        return String.join("|", l);
    }

    private static void tocar(Activity a, int lista, int fila) {
        RecyclerView rv = a.findViewById(lista);
        rv.scrollToPosition(fila);
        idle();
        // Same scroll-then-find as filas, so a row past the screen edge can still be tapped.
        rv.findViewHolderForAdapterPosition(fila).itemView.performClick();
        idle();
    }

    /** The header page a swipe on it reaches. */
    private static void pagina(Activity a, int n) {
        ((ViewPager) a.findViewById(R.id.headerSlider)).setCurrentItem(n);
        // setCurrentItem above jumps straight to the page without a drag; idle lets it settle
        // before the page's fields are used.
        idle();
    }

    private static void elegir(Activity a, int spinner, int posicion) {
        ((Spinner) a.findViewById(spinner)).setSelection(posicion);
        idle();
    }

    private static void tocar(Activity a, int boton) {
        a.findViewById(boton).performClick();
        idle();
    }

    @Test
    public void generoYSubgenero() throws Exception {
        Inicio a = generos();
        assertEquals(FSerenatas.class, actual(a).getClass());
        assertEquals("Escoge un género", titulo(a));
        // The list order fixes the indices used below: 1 is Vallenato and 8 is Solistas.
        assertEquals("[Mariachi, Vallenato, Trío, Tuna, Música llanera, Música norteña, Banda, Cristiana, Solistas]",
                filas(a, R.id.recyclerGeneros, R.id.sntGenero).toString());
        tocar(a, R.id.recyclerGeneros, 1);
        assertEquals(FFiltroArtistas.class, actual(a).getClass());
        assertEquals("Vallenato", titulo(a));
        // Spinner position 1 is Bogotá, as the message shows; positions 2 and 3 are Medellín and
        // Cali in porCiudadConConsejo.
        elegir(a, R.id.spinnerFiltroCiudad, 1);
        mensaje(a, "Se encontraron 1 artistas en Bogotá");
        // Vallenatos Ya is the only Vallenato artist, and it is in Bogotá.
        assertEquals("Vallenatos Ya", artistas(a));

        atras(a);
        assertEquals("Escoge un género", titulo(a));
        tocar(a, R.id.recyclerGeneros, 8);
        assertEquals(FSubgeneros.class, actual(a).getClass());
        assertEquals("Solistas", titulo(a));
        RecyclerView sub = a.findViewById(R.id.recyclerSubGeneros);
        // The sub-genre adapter is set only once its load answers, so rows are read after that.
        Entorno.esperar(() -> sub.getAdapter() != null);
        List<String> subgeneros = filas(a, R.id.recyclerSubGeneros, R.id.sntGenero);
        // Compared as a sorted set because the sub-genres may arrive in any order; indexOf below
        // taps Pop wherever it lands.
        assertEquals("[Balada, Pop]", new java.util.TreeSet<>(subgeneros).toString());
        tocar(a, R.id.recyclerSubGeneros, subgeneros.indexOf("Pop"));
        assertEquals(FFiltroArtistas.class, actual(a).getClass());
        assertEquals("Solistas - Pop", titulo(a));
        elegir(a, R.id.spinnerFiltroCiudad, 1);
        mensaje(a, "Se encontraron 1 artistas en Bogotá");
        assertEquals("Ana Pop", artistas(a));
    }

    @Test
    public void porCiudadConConsejo() throws Exception {
        Inicio a = generos();
        tocar(a, R.id.recyclerGeneros, 0);
        assertEquals("Mariachi", titulo(a));
        elegir(a, R.id.spinnerFiltroCiudad, 1);
        mensaje(a, "Se encontraron 2 artistas en Bogotá");
        assertEquals("Los Gallos|Mariachi Sol", artistas(a));
        // The tip screen is started on the first search result. Ticking checkNomas before its
        // button stores mostrar as false.
        Activity consejo = Entorno.abrir(Entorno.iniciada(a, Info.class));
        consejo.findViewById(R.id.checkNomas).performClick();
        PrincipalApp.boton(consejo);
        idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("mostrar", true));

        elegir(a, R.id.spinnerFiltroCiudad, 3);
        mensaje(a, "No hay artistas en Cali");
        assertEquals("", artistas(a));
        elegir(a, R.id.spinnerFiltroCiudad, 2);
        mensaje(a, "Se encontraron 1 artistas en Medellín");
        assertEquals("Gallos de Oro", artistas(a));
        // Drains every activity started afterwards; none may be Info once the user has opted out.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            assertNotEquals(Info.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void porNombre() throws Exception {
        Inicio a = generos();
        tocar(a, R.id.recyclerGeneros, 0);
        pagina(a, 1);
        tocar(a, R.id.buscaArtista);
        // An empty name shows a toast and no Mensaje.
        assertEquals("Escribe un nombre para buscar.", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.searchName)).setText("gallos ");
        // The text "gallos " has a trailing space, yet the message quotes "gallos", and the
        // lowercase query matches both "Los Gallos" and "Gallos de Oro".
        tocar(a, R.id.buscaArtista);
        mensaje(a, "Se encontraron 2 artistas con el nombre \"gallos\"");
        assertEquals("Gallos de Oro|Los Gallos", artistas(a));
        ((EditText) a.findViewById(R.id.searchName)).setText("tuna");
        tocar(a, R.id.buscaArtista);
        mensaje(a, "No hay artistas con el nombre \"tuna\"");
        assertEquals("", artistas(a));
    }

    @Test
    public void porFiltros() throws Exception {
        Inicio a = generos();
        tocar(a, R.id.recyclerGeneros, 0);
        pagina(a, 1);
        pagina(a, 2);
        tocar(a, R.id.buscaFiltro);
        // With no filter chosen, a toast is shown instead of a search.
        assertEquals("Escoge al menos un filtro.", ShadowToast.getTextOfLatestToast());
        // Voices position 3 and format position 3 are Mixtas and Grande, as the message shows.
        elegir(a, R.id.spinnerVoces, 3);
        elegir(a, R.id.spinnerFormato, 3);
        ((EditText) a.findViewById(R.id.searchCantidad)).setText("4");
        tocar(a, R.id.buscaFiltro);
        mensaje(a, "Se encontraron 1 artistas con voces: Mixtas formato: Grande integrantes: 4");
        // Of the Mixtas, Grande artists with 4 members, only Mariachi Sol is approved.
        assertEquals("Mariachi Sol", artistas(a));
        // Voices position 0 and an empty count drop those filters, so the message names only the
        // format and ends with a space.
        elegir(a, R.id.spinnerVoces, 0);
        elegir(a, R.id.spinnerFormato, 1);
        ((EditText) a.findViewById(R.id.searchCantidad)).setText("");
        tocar(a, R.id.buscaFiltro);
        mensaje(a, "Se encontraron 2 artistas con formato: Pequeño ");
        assertEquals("Ana Pop|Beto Balada", artistas(a));
        elegir(a, R.id.spinnerVoces, 2);
        elegir(a, R.id.spinnerFormato, 2);
        tocar(a, R.id.buscaFiltro);
        // No seeded artist is both Femeninas and Mediano.
        mensaje(a, "No hay artistas con voces: Femeninas formato: Mediano ");
        assertEquals("", artistas(a));
    }

    /** Pull-to-refresh on the results with a slow server, and Back before it answers. */
    private static void recargaYAtras(Inicio a) throws Exception {
        // The server is held before the refresh starts, so Back lands before the answer arrives.
        CountDownLatch lento = Entorno.retener();
        PrincipalApp.deslizar((SwipeRefreshLayout) a.findViewById(R.id.swipeFiltroArtistas));
        atras(a);
        Entorno.soltar(lento);
        // After the late answer is released, the genre list is still on screen.
        assertEquals("Escoge un género", titulo(a));
    }

    /** Back before a search's refresh, or the sub-genres with the server down, answers. */
    @Test
    public void atrasAntesDeLaRespuesta() throws Exception {
        Inicio a = generos();
        tocar(a, R.id.recyclerGeneros, 0);
        elegir(a, R.id.spinnerFiltroCiudad, 1);
        mensaje(a, "Se encontraron 2 artistas en Bogotá");
        recargaYAtras(a);
        // Each recargaYAtras leaves the genre list showing, so Mariachi is tapped again for the
        // next search.
        tocar(a, R.id.recyclerGeneros, 0);
        pagina(a, 1);
        ((EditText) a.findViewById(R.id.searchName)).setText("gallos");
        tocar(a, R.id.buscaArtista);
        mensaje(a, "Se encontraron 2 artistas con el nombre \"gallos\"");
        recargaYAtras(a);
        tocar(a, R.id.recyclerGeneros, 0);
        pagina(a, 1);
        pagina(a, 2);
        elegir(a, R.id.spinnerFormato, 1);
        tocar(a, R.id.buscaFiltro);
        mensaje(a, "Se encontraron 2 artistas con formato: Pequeño ");
        recargaYAtras(a);

        CountDownLatch lento = Entorno.retener();
        // sinServidor returns the previous host, and finally puts it back even if a step throws.
        String host = Entorno.sinServidor();
        try {
            // Solistas opens the sub-genre screen, whose load cannot reach a server; Back is
            // pressed before the held answer is released.
            tocar(a, R.id.recyclerGeneros, 8);
            atras(a);
            Entorno.soltar(lento);
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        assertEquals("Escoge un género", titulo(a));
    }

    /**
     * Rows tapped after a refresh failed (sub-genres, server down) or while it runs (artists, a slow
     * server: the table stays locked): each opens its screen.
     */
    @Test
    public void tocaTrasRecargar() throws Exception {
        Inicio a = generos();
        tocar(a, R.id.recyclerGeneros, 8);
        RecyclerView sub = a.findViewById(R.id.recyclerSubGeneros);
        // Waits for both sub-genre rows, Balada and Pop, so there is a row to tap after the failed
        // refresh.
        Entorno.esperar(() -> sub.getChildCount() == 2);
        String host = Entorno.sinServidor();
        try {
            PrincipalApp.deslizar((SwipeRefreshLayout) a.findViewById(R.id.swipeSubGeneros));
            // The refresh fails with the server unreachable, and a Mensaje is started for it.
            Entorno.iniciada(a, Mensaje.class);
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        // A row still opens the artist filter after the failure.
        sub.getChildAt(0).performClick();
        idle();
        assertEquals(FFiltroArtistas.class, actual(a).getClass());

        elegir(a, R.id.spinnerFiltroCiudad, 1);
        mensaje(a, "Se encontraron 1 artistas en Bogotá");
        try (Connection c = Entorno.db(); Statement st = c.createStatement()) {
            // A WRITE lock held on another connection makes the app's read of artistas wait until
            // UNLOCK, so the refresh stays running.
            st.execute("LOCK TABLES artistas WRITE");
            PrincipalApp.deslizar((SwipeRefreshLayout) a.findViewById(R.id.swipeFiltroArtistas));
            // Waits until some thread's stack shows buscArtistaPorCiudad inside the driver's
            // MysqlIO, that is, the refresh query is blocked on the lock.
            Entorno.esperar(() -> Thread.getAllStackTraces().values().stream().anyMatch(hilo ->
                    Arrays.stream(hilo).anyMatch(f -> f.getMethodName().equals("buscArtistaPorCiudad"))
                            && Arrays.stream(hilo).anyMatch(f -> f.getClassName().endsWith("MysqlIO"))));
            ((RecyclerView) a.findViewById(R.id.recyclerArtistas)).getChildAt(0).performClick();
            idle();
            // Unlocked before the connection closes, so the blocked query can finish.
            st.execute("UNLOCK TABLES");
        }
        assertEquals(FPerfilArtistaUser.class, actual(a).getClass());
    }
}
