/*
 * Exercises an artist profile as a signed-in client sees it. There is no @Before: each test clears
 * the server and seeds its own artists and client. abrirPerfil then signs in, opens serenatas,
 * picks the first genre, filters by city and opens one result row. Tests walk the user-side info,
 * media and comments fragments and open the video player, image viewer and comment detail,
 * checking that only the chosen artist's data and its saved media appear.
 */
package com.pelvelio.tuserenataco;

import static com.pelvelio.tuserenataco.PerfilApp.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** As a client sees them: another artist's profile, its tabs, comments, images and videos. */
@RunWith(RobolectricTestRunner.class)
public class PerfilArtistaUserTest {

    /**
     * Created by abrirPerfil; stays null if a test fails before that call.
     */
    private Inicio inicio;

    @After
    public void salir() {
        cerrar();
    }

    private void pestana(int i) {
        ((TabLayout) inicio.findViewById(R.id.pestaniasUser)).getTabAt(i).select();
        // Tab switches here use pasar, and tab indexes are 0 info, 1 media and 2 comments.
        pasar();
    }

    /** The client finds Cali's mariachis and opens the profile at that row of the list. */
    private void abrirPerfil(int posicion) throws Exception {
        inicio = PerfilApp.entrar("c@x.co", "clave123");
        menu(inicio, R.id.itmenuOcultarTutor);
        pasar();
        inicio.findViewById(R.id.btnSerenatas).performClick();
        pasar();
        fila(inicio, R.id.recyclerGeneros, 0).performClick();
        pasar();
        ((Spinner) inicio.findViewById(R.id.spinnerFiltroCiudad)).setSelection(3);
        idle();
        mensaje(inicio, R.string.strBusquedaTerminada);
        // The row index selects the artist; perfilDeOtroArtista opens row 1 to reach the second
        // seeded artist.
        fila(inicio, R.id.recyclerArtistas, posicion).performClick();
        pasar();
    }

    // El cliente deja los comentarios antes de que lleguen, y el perfil con el chat abierto por otra pantalla.
    @Test
    public void dejaComentariosYChat() throws Exception {
        Entorno.limpiar();
        int uno = Entorno.artista("uno@x.co", "Uno", "clave123", "Cali", "Mariachi");
        Entorno.cliente("c@x.co", "Carla", "clave123");
        abrirPerfil(0);
        // Server replies are held while the client leaves the comments tab; after release, the
        // info fragment must still be in place.
        CountDownLatch lento = Entorno.retener();
        pestana(2);
        pestana(0);
        Entorno.soltar(lento);
        assertTrue(inicio.getSupportFragmentManager().findFragmentById(R.id.fragmentoTabUser) instanceof FInfoArtistaUser);

        // Chat is opened and then another screen is chosen, and a push for this artist's chat must
        // still produce a notification.
        inicio.findViewById(R.id.btnChat).performClick();
        pasar();
        menu(inicio, R.id.itmenuContactanos);
        pasar();
        AvisoChatTest.push("Mensaje nuevo", "tipo", "chat", "idchater", "" + uno, "titulo", "Mensaje del chat", "extra1", "1");
        assertNotNull(AvisoChatTest.ultima());
    }

    @Test
    public void perfilDeOtroArtista() throws Exception {
        Entorno.limpiar();
        int uno = Entorno.artista("uno@x.co", "Uno", "clave123", "Cali", "Mariachi");
        int dos = Entorno.artista("dos@x.co", "Dos", "clave123", "Cali", "Mariachi");
        int cliente = Entorno.cliente("c@x.co", "Carla", "clave123");
        // promedio 2 leaves only the first two stars checked; setting apikey on the second artist
        // goes with its credit-card button being visible.
        Entorno.ejecutar("UPDATE artistas SET nombre_artista = 'Mariachi Uno', promedio = 5 WHERE id_artista = ?", uno);
        Entorno.ejecutar("UPDATE artistas SET nombre_artista = 'Mariachi Dos', promedio = 2, telefono = '3150001122', "
                + "voces = 'Masculinas', apikey = 'k' WHERE id_artista = ?", dos);
        // Only image slots 2 and 3 and video 2 are filled, so slot 1 and video 1 stay invisible
        // and the viewer list holds just the two names.
        Entorno.ejecutar("UPDATE multimedia SET img_galery2 = 'MEDIA_d2.jpg', tumb_galery2 = 'MEDIA_d2.jpg', img_galery3 = "
                + "'MEDIA_d3.jpg', tumb_galery3 = 'MEDIA_d3.jpg', video_youtube2 = 'Zx9' WHERE identificador = ?", dos);
        // One comment per artist; only the second artist's comment must appear in its list.
        Entorno.ejecutar("INSERT INTO comentarios (id_artista, id_cliente, comentario, fecha) VALUES (?, ?, 'Muy afinados "
                + "y puntuales, volveremos a llamarlos', '2024-07-07 22:00:00'), (?, ?, 'Otro', '2024-07-08 22:00:00')",
                dos, cliente, uno, cliente);
        abrirPerfil(1);

        assertEquals("Mariachi Dos", texto(inicio, R.id.textoNombreGrupoUser));
        assertEquals("Mariachi Dos", texto(inicio, R.id.tvTituloEnbarra));
        LinearLayout estrellas = inicio.findViewById(R.id.ratingsUser);
        for (int i = 1; i <= 5; i++) {
            assertEquals(i <= 2, ((CheckBox) estrellas.findViewWithTag("" + i)).isChecked());
        }
        assertEquals(View.VISIBLE, inicio.findViewById(R.id.creditCard).getVisibility());
        assertEquals("3150001122", texto(inicio, R.id.textTelefono));
        assertEquals("Masculinas", texto(inicio, R.id.textVoces));
        assertEquals("dos@x.co", texto(inicio, R.id.textCorreo));

        pestana(1);
        assertTrue(inicio.getSupportFragmentManager().findFragmentById(R.id.fragmentoTabUser) instanceof FMultimediaUser);
        assertEquals(View.INVISIBLE, inicio.findViewById(R.id.image_galery1User).getVisibility());
        assertEquals(View.INVISIBLE, inicio.findViewById(R.id.videoUnoUser).getVisibility());
        inicio.findViewById(R.id.videoDosUser).performClick();
        Activity player = Entorno.abrir(Entorno.iniciada(inicio, VideoYouTube.class));
        assertEquals("Zx9", ((YouTubePlayerView) player.findViewById(R.id.player)).getPlayer().getVideoId());
        inicio.findViewById(R.id.image_galery2User).performClick();
        VisorImg visor = (VisorImg) Entorno.abrir(Entorno.iniciada(inicio, VisorImg.class));
        assertEquals(Arrays.asList("MEDIA_d2.jpg", "MEDIA_d3.jpg"), VisorImg.listaImagenes);
        // The pager starts on the tapped image, slot 2, which is first in the list because slot 1
        // is empty.
        assertEquals("MEDIA_d2.jpg", VisorImg.listaImagenes.get(visor.pager.getCurrentItem()));

        pestana(2);
        fila(inicio, R.id.recyclerComentarios, 0).performClick();
        Activity detalle = Entorno.abrir(Entorno.iniciada(inicio, DetalleComenta.class));
        assertEquals("Muy afinados y puntuales, volveremos a llamarlos", texto(detalle, R.id.contenido));
        pestana(0);
        Fragment info = inicio.getSupportFragmentManager().findFragmentById(R.id.fragmentoTabUser);
        assertTrue(info instanceof FInfoArtistaUser);
        assertEquals("3150001122", texto(inicio, R.id.textTelefono));
    }
}
