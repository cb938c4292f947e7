/*
 * Drives the signed-in artist's own profile screen end to end under Robolectric. Before each test
 * the server data is cleared and seeded with one artist, one client and two comments, and then the
 * artist signs in and opens the profile from the menu. Tests work the info, media and comments
 * tabs, the profile editor, the image and video editors and the payment-data screen. They check
 * results in three places: server tables through Entorno, the local SQLite copy through HelperDB,
 * and the visible views. Editors return to the profile through volver, and recargado waits for the
 * reload that follows before any view is read.
 */
package com.pelvelio.tuserenataco;

import static com.pelvelio.tuserenataco.PerfilApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.youtube.player.YouTubePlayerView;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ortiz.touchview.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** The signed-in artist's own profile and media. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PerfilApp.Escaner.class, PerfilApp.Imagenes.class})
public class PerfilArtistaTest {

    // Used both by the seed insert and by the detail-screen assertion, so the two always compare
    // exactly the same text.
    private static final String COMENTARIO = "Cantaron toda la noche y llegaron puntuales; la mejor serenata que "
            + "le hemos dado a mi madre.";
    // Main activity created by entrar and used by every helper; each test gets a new one.
    private Inicio inicio;
    // Artist id from the seed, bound in WHERE clauses and used to predict generated file names
    // such as PROFILE_<id>_ and MEDIA_<id>_.
    private int id;

    @Before
    public void entrar() throws Exception {
        // Clearing first makes ids and row counts predictable; the later two-comment count depends
        // on it.
        Entorno.limpiar();
        id = Entorno.artista("ana@x.co", "Ana", "clave123", "Cali", "Mariachi");
        // promedio = 4 is what leaves exactly the first four star checkboxes checked; the other
        // columns fill the info tab fields asserted below.
        Entorno.ejecutar("UPDATE artistas SET nombre_artista = 'Mariachi Ana', telefono = '3101112233', website = "
                + "'ana.co', descripcion = 'Mariachi de Cali', disponibilidad = 'Noches', voces = 'Mixtas', formato = "
                + "'Grande', integrantes = 9, promedio = 4 WHERE id_artista = ?", id);
        int cliente = Entorno.cliente("c@x.co", "Carla", "clave123");
        // Two comments from the same client. Row 0 of the list is expected to be the COMENTARIO
        // one, so the order the app lists them in matters here.
        Entorno.ejecutar("INSERT INTO comentarios (id_artista, id_cliente, comentario, fecha, puntos) VALUES (?, ?, ?, "
                + "'2024-05-01 20:00:00', 5), (?, ?, 'Bien', '2024-06-01 21:00:00', 3)", id, cliente, COMENTARIO, id, cliente);
        inicio = PerfilApp.entrar("ana@x.co", "clave123");
        menu(inicio, R.id.itmenuOcultarTutor);
        menu(inicio, R.id.itmenuPerfilArtista);
    }

    @After
    public void salir() {
        // Pairs with PerfilApp.entrar in entrar, so every test ends with the app closed whether it
        // passed or failed.
        cerrar();
    }

    // Tab indexes are 0 info, 1 media and 2 comments, as the instanceof checks show; idle lets the
    // fragment swap finish before lookups.
    private void pestana(int i) {
        ((TabLayout) inicio.findViewById(R.id.pestanias)).getTabAt(i).select();
        idle();
    }

    // Whatever fragment currently fills the tab container; callers check its type to know which
    // tab is showing.
    private Fragment enPestana() {
        return inicio.getSupportFragmentManager().findFragmentById(R.id.fragmentoTab);
    }

    // Reads column 0 of the first row from the app's local database, not the server, to prove
    // server data was copied into the local cache; try-with-resources closes the cursor.
    private String local(String sql) {
        try (Cursor c = new HelperDB(inicio).getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The profile reloaded after an editor returns (reeCallFragment, load = 1): its refresh has ended. */
    private void recargado() {
        // Polls until the pull-to-refresh spinner stops; reading views earlier could still see the
        // values from before the reload.
        Entorno.esperar(() -> !((android.support.v4.widget.SwipeRefreshLayout) inicio
                .findViewById(R.id.swipePerfilArtista)).isRefreshing());
    }

    @Test
    public void perfilPestanasYComentarios() throws Exception {
        assertEquals(inicio.getString(R.string.strMenu_Perfil), texto(inicio, R.id.tvTituloEnbarra));
        assertEquals("Mariachi Ana", texto(inicio, R.id.textoNombreGrupo));
        LinearLayout estrellas = inicio.findViewById(R.id.ratings);
        // Stars are found by their string tags "1" to "5"; with promedio 4, tags 1–4 must be
        // checked and tag 5 unchecked.
        for (int i = 1; i <= 5; i++) {
            assertEquals(i <= 4, ((CheckBox) estrellas.findViewWithTag("" + i)).isChecked());
        }
        assertEquals("Cali", texto(inicio, R.id.textCiudad));
        assertEquals("Mixtas", texto(inicio, R.id.textVoces));
        assertEquals("ana@x.co", texto(inicio, R.id.textCorreo));
        assertEquals("3101112233", texto(inicio, R.id.textTelefono));
        assertEquals("Mariachi de Cali", texto(inicio, R.id.textoDescripcion));

        // No video was seeded, so the media tab must show its no-video notice.
        pestana(1);
        assertTrue(enPestana() instanceof FMultimediArtista);
        assertTrue(inicio.findViewById(R.id.alertaNoVideo).isShown());

        pestana(2);
        assertTrue(enPestana() instanceof FComentarios);
        // Fetching row 1 first requires the second comment to be laid out before the item count is
        // checked.
        fila(inicio, R.id.recyclerComentariosArtista, 1);
        assertEquals(2, ((RecyclerView) inicio.findViewById(R.id.recyclerComentariosArtista)).getAdapter().getItemCount());
        fila(inicio, R.id.recyclerComentariosArtista, 0).performClick();
        // iniciada returns the intent the click started, and abrir builds that activity from it.
        Activity detalle = Entorno.abrir(Entorno.iniciada(inicio, DetalleComenta.class));
        assertEquals(COMENTARIO, texto(detalle, R.id.contenido));
        assertEquals("2024-05-01 20:00:00", texto(detalle, R.id.fecha));

        // Coming back to tab 0 recreates the info fragment, which must show the description again.
        pestana(0);
        assertTrue(enPestana() instanceof FInfoArtista);
        assertEquals("Mariachi de Cali", texto(inicio, R.id.textoDescripcion));

        // Changes the server row behind the app's back, so only a real reload can bring in the new
        // name and the fifth star.
        Entorno.ejecutar("UPDATE artistas SET nombre_artista = 'Mariachi Ana Oficial', promedio = 5 WHERE id_artista = ?", id);
        deslizar(inicio.findViewById(R.id.swipePerfilArtista));
        recargado();
        assertEquals("Mariachi Ana Oficial", texto(inicio, R.id.textoNombreGrupo));
        assertTrue(((CheckBox) estrellas.findViewWithTag("5")).isChecked());
        // The refresh also rewrote the local artistas and multimedia rows, not only the views.
        assertEquals("Mariachi Ana Oficial", local("SELECT nombre_artista FROM artistas"));
        assertEquals("ana@x.co", local("SELECT correo FROM multimedia"));
    }

    @Test
    public void editaDatosYRecargaDelServidor() throws Exception {
        inicio.findViewById(R.id.btnEditaPerfil).performClick();
        Intent i = Entorno.iniciada(inicio, EditaPerfil.class);
        Activity edita = Entorno.abrir(i);
        // The subgenre spinner gets its adapter once the editor's server load is done; typing
        // earlier could be overwritten by that load.
        Entorno.esperar(() -> ((Spinner) edita.findViewById(R.id.editaSubGenero)).getAdapter() != null);
        assertEquals("Cali", ((Spinner) edita.findViewById(R.id.editaCiudad)).getSelectedItem());
        escribir(edita, R.id.nombreEDP, "Mariachi Ana y sus Amigos");
        escribir(edita, R.id.telefonoEDP, "3209998877");
        escribir(edita, R.id.descripcionEDP, "Serenatas en todo el Valle");
        ((Spinner) edita.findViewById(R.id.editaCiudad)).setSelection(4);
        idle();
        pulsar(edita);
        // The success message comes before the editor finishes, and by then both the server row
        // and the local row hold the new description.
        mensaje(edita, R.string.strActualizoBien);
        assertTrue(edita.isFinishing());
        assertEquals("Serenatas en todo el Valle", artista("descripcion"));
        assertEquals("Serenatas en todo el Valle", local("SELECT descripcion FROM artistas"));

        // A server-only change made while the editor is still open. Seeing it locally after return
        // proves volver triggers a fresh download rather than reusing the edited values.
        Entorno.ejecutar("UPDATE artistas SET website = 'ana.com.co' WHERE id_artista = ?", id);
        volver(inicio, i, edita);
        recargado();
        assertEquals("Mariachi Ana y sus Amigos", texto(inicio, R.id.textoNombreGrupo));
        assertEquals("Barranquilla", Inicio.ciudad);
        assertEquals("3209998877", texto(inicio, R.id.textTelefono));
        assertEquals("ana.com.co", local("SELECT website FROM artistas"));
        // The users table in the local copy keeps the login e-mail and name untouched by the
        // profile edit.
        assertEquals("ana@x.co", local("SELECT correo FROM usuarios"));
        assertEquals("Ana", local("SELECT nombre FROM usuarios"));
    }

    @Test
    public void fotoDePerfil() throws Exception {
        inicio.findViewById(R.id.btnEditaPerfil).performClick();
        Intent i = Entorno.iniciada(inicio, EditaPerfil.class);
        Activity edita = Entorno.abrir(i);
        Entorno.esperar(() -> ((Spinner) edita.findViewById(R.id.editaSubGenero)).getAdapter() != null);
        edita.findViewById(R.id.selImagenPerfil).performClick();
        // Grants the permission request that the picker raised, so the gallery result can be
        // delivered.
        permitir(edita);
        // Spaces in the gallery file name come back as underscores in the shown path.
        galeria(edita, "yo en tarima.jpg");
        assertEquals("yo_en_tarima.jpg", texto(edita, R.id.rutaImagenPerfil));
        pulsar(edita);
        // The first save runs with no network: the upload fails with strNoSepudoSubir (checked in
        // its false form), and no profile image name reaches the server.
        sinRed(() -> {
            subir();
            mensaje(edita, R.string.strNoSepudoSubir, false);
        });
        assertNull(media("img_perfil"));

        edita.findViewById(R.id.selImagenPerfil).performClick();
        // A camera picture gets a generated name starting with PROFILE_<id>_, which the wait polls
        // for because the name appears asynchronously.
        byte[] foto = camara(edita);
        Entorno.esperar(() -> texto(edita, R.id.rutaImagenPerfil).startsWith("PROFILE_" + id + "_"));
        String nombre = texto(edita, R.id.rutaImagenPerfil);
        pulsar(edita);
        subir();
        mensaje(edita, R.string.strActualizoBien);
        assertEquals(nombre, media("img_perfil"));
        assertEquals(nombre, local("SELECT img_perfil FROM multimedia"));
        // Bytes downloaded back from the profile image path must equal the captured picture
        // exactly.
        assertArrayEquals(foto, bajar("http://attachment.app.example/profile_images/" + nombre));
        volver(inicio, i, edita);
        recargado();
        // After the return and reload, the static Inicio.imgPerfil holds the uploaded name.
        assertEquals(nombre, Inicio.imgPerfil);
    }

    /** Media tab, edit icon of a slot, a photo from the gallery (or the camera if nombre is null), save. */
    private String imagen(int editar, String nombre, boolean primera) throws Exception {
        pestana(1);
        inicio.findViewById(editar).performClick();
        Intent i = Entorno.iniciada(inicio, AddImage.class);
        Activity add = Entorno.abrir(i);
        // With primera set, the first-time path is covered too: the permission grant, adding with
        // no picture (image error), then a gallery pick whose offline upload fails and leaves the
        // screen open.
        if (primera) {
            permitir(add);
            assertTrue(add.findViewById(R.id.addImage).isEnabled());
            add.findViewById(R.id.addImage).performClick();
            mensaje(add, R.string.strErrorImagen);
            add.findViewById(R.id.selectImageMedia).performClick();
            galeria(add, "sin red.jpg");
            add.findViewById(R.id.addImage).performClick();
            sinRed(() -> {
                subir();
                mensaje(add, R.string.strNoSepudoSubir, false);
            });
            assertFalse(add.isFinishing());
        }
        add.findViewById(R.id.selectImageMedia).performClick();
        // A non-null nombre picks from the gallery, and null uses the camera; either way the
        // expected bytes are kept for the later download check.
        byte[] foto = nombre != null ? galeria(add, nombre) : camara(add);
        Entorno.esperar(() -> texto(add, R.id.rutaImagenGalery).endsWith(".jpg"));
        // Rebuilds the stored name as MEDIA_<id>_ plus the shown path with any MEDIA_<id>_ prefix
        // stripped. Gallery paths without the prefix and camera paths with it both end up in the
        // same form; for example, "con_mama.jpg" becomes MEDIA_<id>_con_mama.jpg.
        String guardada = "MEDIA_" + id + "_" + texto(add, R.id.rutaImagenGalery).trim().replace("MEDIA_" + id + "_", "");
        assertTrue(add.findViewById(R.id.addImage).isEnabled());
        add.findViewById(R.id.addImage).performClick();
        subir();
        mensaje(add, R.string.strImagenguardada);
        assertTrue(add.isFinishing());
        volver(inicio, i, add);
        recargado();
        // The full-size copy must match the source bytes; the short copy is only required to be
        // non-empty.
        assertArrayEquals(foto, bajar("http://attachment.media-host.example/multimedia/img_full/" + guardada));
        assertTrue(bajar("http://media.example/multimedia/img_short/" + guardada).length > 0);
        return guardada;
    }

    private Object artista(String columna) throws Exception {
        // The column name is concatenated into the SQL, so only literal names from these tests are
        // passed; the id is bound as a parameter.
        return Entorno.valor("SELECT " + columna + " FROM artistas WHERE id_artista = ?", id);
    }

    private Object media(String columna) throws Exception {
        // multimedia rows are keyed by identificador, which equals the artist id.
        return Entorno.valor("SELECT " + columna + " FROM multimedia WHERE identificador = ?", id);
    }

    @Test
    public void imagenesDeGaleriaYVisor() throws Exception {
        // Slots are filled in order: slot 1 from the gallery with the first-time checks, slot 2
        // from the camera, and slot 3 from the gallery.
        String uno = imagen(R.id.image_edit1, "plaza.jpg", true);
        String dos = imagen(R.id.image_edit2, null, false);
        String tres = imagen(R.id.image_edit3, "con mama.jpg", false);
        assertEquals("MEDIA_" + id + "_con_mama.jpg", tres);
        assertEquals(uno, media("img_galery1"));
        assertEquals(dos, media("img_galery2"));
        // Slot 3's thumbnail column stores the same name as its full image.
        assertEquals(tres, media("tumb_galery3"));
        // Replacing slot 1 overwrites img_galery1 on the server and in the local copy.
        String nueva = imagen(R.id.image_edit1, "rosas.jpg", false);
        assertEquals(nueva, media("img_galery1"));
        assertEquals(nueva, local("SELECT img_galery1 FROM multimedia"));

        pestana(1);
        // Opening the viewer from the second image gives a list of all three names in slot order,
        // with the pager starting at index 1.
        inicio.findViewById(R.id.image_galery2).performClick();
        VisorImg visor = (VisorImg) Entorno.abrir(Entorno.iniciada(inicio, VisorImg.class));
        assertEquals(java.util.Arrays.asList(nueva, dos, tres), VisorImg.listaImagenes);
        assertEquals(1, visor.pager.getCurrentItem());
        // FragmentPagerAdapter tags its pages as android:switcher:<pagerId>:<position>, so this
        // finds the page at position 1.
        Fragment pagina = visor.getSupportFragmentManager().findFragmentByTag("android:switcher:" + visor.pager.getId() + ":1");
        TouchImageView img = pagina.getView().findViewById(R.id.pagerImg);
        // Glide crossfades the image in, so the view ends up with a TransitionDrawable whose
        // second layer is the loaded bitmap.
        Entorno.esperar(() -> img.getDrawable() instanceof TransitionDrawable);
        assertTrue(((TransitionDrawable) img.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
        // Two down/up pairs at the same point 100 ms apart make a double tap, which TouchImageView
        // turns into a 2x zoom.
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < 2; k++) {
            img.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
            img.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100 + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        assertEquals(2f, img.getCurrentZoom(), 0.01);
    }

    private void video(int editar, String enlace) throws Exception {
        pestana(1);
        inicio.findViewById(editar).performClick();
        Intent i = Entorno.iniciada(inicio, AddVideo.class);
        Activity add = Entorno.abrir(i);
        escribir(add, R.id.rutaVideo, enlace);
        pulsar(add);
        // An empty link first gets strErrorVideo, and then a full watch URL with an extra t
        // parameter is saved in its place.
        if (enlace.isEmpty()) {
            mensaje(add, R.string.strErrorVideo);
            escribir(add, R.id.rutaVideo, "https://www.youtube.com/watch?v=abc123XYZ&t=10");
            pulsar(add);
        }
        mensaje(add, R.string.strVideoGuardado);
        assertTrue(add.isFinishing());
        volver(inicio, i, add);
        recargado();
    }

    @Test
    public void videosYReproductor() throws Exception {
        // With no description on the server, the editor opened at the end must show the
        // no-description hint.
        Entorno.ejecutar("UPDATE artistas SET descripcion = NULL WHERE id_artista = ?", id);
        video(R.id.editVideoUno, "");
        video(R.id.editVideoDos, "https://youtu.be/Qwe987");
        // Only the video id is stored: the v parameter of the watch URL without the trailing
        // &t=10, and the path after youtu.be/ in the short link.
        assertEquals("abc123XYZ", media("video_youtube1"));
        assertEquals("Qwe987", media("video_youtube2"));
        pestana(1);
        assertEquals("abc123XYZ", texto(inicio, R.id.linckvideo1));
        assertEquals("Qwe987", texto(inicio, R.id.linckvideo2));
        inicio.findViewById(R.id.videoDos).performClick();
        Activity player = Entorno.abrir(Entorno.iniciada(inicio, VideoYouTube.class));
        assertEquals("Qwe987", ((YouTubePlayerView) player.findViewById(R.id.player)).getPlayer().getVideoId());

        inicio.findViewById(R.id.btnEditaPerfil).performClick();
        Activity edita = Entorno.abrir(Entorno.iniciada(inicio, EditaPerfil.class));
        assertEquals(edita.getString(R.string.strNoDescripcion),
                ((android.widget.EditText) edita.findViewById(R.id.descripcionEDP)).getHint().toString());
    }

    // El artista deja el perfil, o la pestaña de comentarios, antes de que el servidor responda.
    @Test
    public void saleAntesDeLaRespuesta() throws Exception {
        // retener holds server replies until soltar. The back press happens while the refresh is
        // still waiting, and the late reply must not disturb the main-menu title.
        CountDownLatch lento = Entorno.retener();
        deslizar(inicio.findViewById(R.id.swipePerfilArtista));
        inicio.onBackPressed();
        idle();
        Entorno.soltar(lento);
        assertEquals(inicio.getString(R.string.strMenu_principal), texto(inicio, R.id.tvTituloEnbarra));

        menu(inicio, R.id.itmenuPerfilArtista);
        // Comments are deleted so the held comments reply is empty; the switch to comments and
        // back happens before it arrives, and the info fragment must stay.
        Entorno.ejecutar("DELETE FROM comentarios");
        lento = Entorno.retener();
        pestana(2);
        pestana(0);
        Entorno.soltar(lento);
        assertTrue(enPestana() instanceof FInfoArtista);
    }

    // Edita perfil sin servidor: los subgéneros no cargan al abrir, o un refresco falla.
    @Test
    public void editaSinServidor() throws Exception {
        inicio.findViewById(R.id.btnEditaPerfil).performClick();
        Intent i = Entorno.iniciada(inicio, EditaPerfil.class);
        // sinServidor points the database host property away and returns the old value, which the
        // finally restores so later steps reach the server again.
        String host = Entorno.sinServidor();
        Activity edita;
        try {
            edita = Entorno.abrir(i);
            // Opening the editor offline shows the connection-error toast, yet saving still works
            // once the host is back.
            Entorno.esperar(() -> inicio.getString(R.string.strErrorConexionContent).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        escribir(edita, R.id.telefonoEDP, "3209998877");
        pulsar(edita);
        mensaje(edita, R.string.strActualizoBien);
        assertEquals("3209998877", artista("telefono"));

        inicio.findViewById(R.id.btnEditaPerfil).performClick();
        Activity otra = Entorno.abrir(Entorno.iniciada(inicio, EditaPerfil.class));
        Spinner sub = otra.findViewById(R.id.editaSubGenero);
        Entorno.esperar(() -> sub.getAdapter() != null);
        // Resetting makes the wait below see only a toast raised by the failed refresh.
        ShadowToast.reset();
        host = Entorno.sinServidor();
        try {
            deslizar(otra.findViewById(R.id.swipeEditSubGeneros));
            Entorno.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        // After the failed refresh, position 1 holds the strAddSubGenero entry.
        sub.setSelection(1);
        pasar();
        assertEquals(otra.getString(R.string.strAddSubGenero), sub.getSelectedItem());
    }

    // La galería entrega una foto que no se puede leer.
    @Test
    public void fotoIlegible() throws Exception {
        pestana(1);
        inicio.findViewById(R.id.image_edit1).performClick();
        Activity add = Entorno.abrir(Entorno.iniciada(inicio, AddImage.class));
        permitir(add);
        add.findViewById(R.id.selectImageMedia).performClick();
        // The picked file cannot be read, so adding reports the image error just as if nothing had
        // been chosen.
        ilegible(add, new File("/sdcard/DCIM/rota.jpg"));
        add.findViewById(R.id.addImage).performClick();
        mensaje(add, R.string.strErrorImagen);

        inicio.findViewById(R.id.btnEditaPerfil).performClick();
        Activity edita = Entorno.abrir(Entorno.iniciada(inicio, EditaPerfil.class));
        String antes = texto(edita, R.id.rutaImagenPerfil);
        edita.findViewById(R.id.selImagenPerfil).performClick();
        ilegible(edita, new File("/sdcard/DCIM/rota.jpg"));
        // An unreadable profile photo leaves the previously shown path unchanged.
        assertEquals(antes, texto(edita, R.id.rutaImagenPerfil));
    }

    // El enlace corto se escribe sin "https://".
    @Test
    public void videoConEnlaceCortoSinEsquema() throws Exception {
        // A short link without a scheme still yields the id that follows youtu.be/.
        video(R.id.editVideoDos, "youtu.be/Qwe987");
        assertEquals("Qwe987", media("video_youtube2"));
    }

    @Test
    public void datosDePayU() throws Exception {
        // The credit-card button opens a dialog whose positive button is labelled strCancel;
        // pressing that button is what opens DatosPayU.
        inicio.findViewById(R.id.creditCardEdit).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(inicio.getString(R.string.strCancel), dialogo.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent i = Entorno.iniciada(inicio, DatosPayU.class);
        Activity payu = Entorno.abrir(i);
        // A key this short is rejected with the empty-key message, and nothing is saved.
        escribir(payu, R.id.inApikey, "corta");
        pulsar(payu);
        assertEquals(payu.getString(R.string.strApiKeyVacio), ShadowToast.getTextOfLatestToast());
        escribir(payu, R.id.inApikey, "4Vu0nK4zudMa622C23vpowseXG");
        escribir(payu, R.id.inApilogin, "pRRXKOl8ikMmt9u");
        escribir(payu, R.id.inMerchantId, "508029");
        escribir(payu, R.id.inAccountId, "512321");
        pulsar(payu);
        mensaje(payu, R.string.strActualizoBien);
        assertTrue(payu.isFinishing());
        assertEquals("4Vu0nK4zudMa622C23vpowseXG", artista("apikey"));
        assertEquals("pRRXKOl8ikMmt9u", artista("apilogin"));
        // merchantid and accountId come back as integers, so the text fields are stored as
        // numbers.
        assertEquals(508029, artista("merchantid"));
        assertEquals(512321, artista("accountId"));
    }
}
