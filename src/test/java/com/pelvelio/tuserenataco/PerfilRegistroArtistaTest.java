/*
 * Covers a signed-in client applying to become an artist from the FTrabaja screen. entrar clears
 * the server data and the GreenMail inbox, creates the client and signs in; the client's id is the
 * artist id that a successful application fills. abrirRegistro opens RegistroArtista, grants any
 * pending permission and waits for the subgenres, and llenar fills the shared fields. Tests check
 * validation toasts, the stored artistas row, the certificate file written under the image root,
 * the confirmation mail, and that offline or repeated applications store nothing new.
 */
package com.pelvelio.tuserenataco;

import static com.pelvelio.tuserenataco.PerfilApp.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A client applies as an artist from FTrabaja. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PerfilApp.Escaner.class)
public class PerfilRegistroArtistaTest {

    private Inicio inicio;
    private int id;

    @Before
    public void entrar() throws Exception {
        Entorno.limpiar();
        // Empties all mailboxes so the mail counts below see only this test's messages.
        Entorno.correo().purgeEmailFromAllMailboxes();
        // The client's id; columna reads the artistas row with this same id.
        id = Entorno.cliente("luis@x.co", "Luis", "clave123");
        inicio = PerfilApp.entrar("luis@x.co", "clave123");
    }

    @After
    public void salir() {
        cerrar();
    }

    private Activity abrirRegistro() throws Exception {
        menu(inicio, R.id.itmenuTrabaja);
        inicio.findViewById(R.id.btnSolitaPerfil).performClick();
        Activity registro = Entorno.abrir(Entorno.iniciada(inicio, RegistroArtista.class));
        // A permission prompt does not appear on every path, so it is granted only when one was
        // actually requested.
        if (org.robolectric.Shadows.shadowOf(registro).getLastRequestedPermission() != null) permitir(registro);
        Spinner sub = registro.findViewById(R.id.agregaSubGenero);
        // Waiting for the subgenre adapter ensures the server load has finished before the form is
        // filled.
        Entorno.esperar(() -> sub.getAdapter() != null);
        return registro;
    }

    /**
     * Spinner positions map to stored values: city 2 to Medellín, genre 1 to Mariachi, genre 9 to
     * Solistas and voice 3 to Mixtas. The final idle lets spinners that depend on the genre
     * update.
     */
    private void llenar(Activity r, int genero) {
        escribir(r, R.id.inputNameGrupo, "Los Luises");
        ((Spinner) r.findViewById(R.id.spinnerTipoDoc)).setSelection(1);
        escribir(r, R.id.inputNumeroDocumento, "1020304050");
        escribir(r, R.id.telefonoContac, "3001234567");
        ((Spinner) r.findViewById(R.id.spinnerCiudades)).setSelection(2);
        ((Spinner) r.findViewById(R.id.spinnerGeneros)).setSelection(genero);
        ((Spinner) r.findViewById(R.id.tipoVoz)).setSelection(3);
        idle();
    }

    private Object columna(String col) throws Exception {
        return Entorno.valor("SELECT " + col + " FROM artistas WHERE id_artista = ?", id);
    }

    @Test
    public void grupoConFotoDeCamara() throws Exception {
        Activity r = abrirRegistro();
        // Sending an empty form stops at the first check, the missing group name.
        pulsar(r);
        assertEquals(r.getString(R.string.strNameGrupoVacio), ShadowToast.getTextOfLatestToast());

        llenar(r, 1);
        ((Spinner) r.findViewById(R.id.tamGrupo)).setSelection(2);
        escribir(r, R.id.cantidadMusicos, "7");
        r.findViewById(R.id.selecRut).performClick();
        camara(r);
        // A camera certificate gets a generated CERTIF_<id>_ name, which appears asynchronously.
        Entorno.esperar(() -> texto(r, R.id.tvRutaCertificado).startsWith("CERTIF_" + id + "_"));
        String certificado = texto(r, R.id.tvRutaCertificado);
        pulsar(r);
        subir();
        mensaje(r, R.string.strUserregistrado);
        assertTrue(r.isFinishing());

        assertEquals("Los Luises", columna("nombre_artista"));
        assertEquals("Medellín", columna("ciudad"));
        assertEquals("Mariachi", columna("genero"));
        assertEquals("Mixtas", columna("voces"));
        assertEquals("Mediano", columna("formato"));
        assertEquals(7, columna("integrantes"));
        assertEquals(certificado, columna("certificado"));
        // A new application is stored with aprobado 2, and one mail goes to the applicant.
        assertEquals(2, columna("aprobado"));
        assertTrue(new File("/tmp/tuserenata-images/www/certificados/" + certificado).length() > 0);
        assertEquals(1, Entorno.correo().getReceivedMessagesForDomain("x.co").length);
        assertEquals("luis@x.co", GreenMailUtil.getAddressList(Entorno.correo().getReceivedMessages()[0].getAllRecipients()));
    }

    // Sin servidor: un refresco de los subgéneros falla, y luego el envío de la solicitud.
    @Test
    public void sinServidor() throws Exception {
        Activity r = abrirRegistro();
        Spinner sub = r.findViewById(R.id.agregaSubGenero);
        String host = Entorno.sinServidor();
        try {
            ((android.view.ViewGroup) r.findViewById(R.id.swipeRegArtista)).getChildAt(0).scrollTo(0, 0);
            deslizar(r.findViewById(R.id.swipeRegArtista));
            Entorno.esperar(() -> r.getString(R.string.strErrorConexionContent).equals(ShadowToast.getTextOfLatestToast()));
            sub.setSelection(1);
            pasar();
            // After the failed refresh, position 1 holds the strAddSubGenero entry.
            assertEquals(r.getString(R.string.strAddSubGenero), sub.getSelectedItem());
            sub.setSelection(0);
            llenar(r, 1);
            ((Spinner) r.findViewById(R.id.tamGrupo)).setSelection(2);
            escribir(r, R.id.cantidadMusicos, "7");
            r.findViewById(R.id.selecRut).performClick();
            galeria(r, "certificado.jpg");
            pulsar(r);
            mensaje(r, R.string.strErrorConexion);
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        assertFalse(r.isFinishing());
        // A failed send stores nothing, so nombre_artista is still null.
        assertNull(columna("nombre_artista"));
    }

    // La galería entrega una foto que no está en el equipo (sin ruta de archivo).
    @Test
    public void fotoSinArchivo() throws Exception {
        Activity r = abrirRegistro();
        llenar(r, 1);
        ((Spinner) r.findViewById(R.id.tamGrupo)).setSelection(2);
        escribir(r, R.id.cantidadMusicos, "7");
        r.findViewById(R.id.selecRut).performClick();
        // A null file stands for a picked item with no file path; sending then reports a missing
        // certificate.
        ilegible(r, null);
        pulsar(r);
        assertEquals(r.getString(R.string.strCertificadoVacio), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void solistaConFotoDeGaleriaYaSolicitado() throws Exception {
        Activity r = abrirRegistro();
        llenar(r, 9);
        ((Spinner) r.findViewById(R.id.spinnerTipoDoc)).setSelection(2);
        Spinner sub = r.findViewById(R.id.agregaSubGenero);
        // The last subgenre entry asks for a typed name; a one-letter name is rejected with
        // strNewGeneroVacio, and "Bolero" is accepted.
        sub.setSelection(sub.getCount() - 1);
        idle();
        escribir(r, R.id.nuevoSubGenero, "B");
        r.findViewById(R.id.selecRut).performClick();
        galeria(r, "mi certificado.jpg");
        assertEquals("mi_certificado.jpg", texto(r, R.id.tvRutaCertificado));
        pulsar(r);
        assertEquals(r.getString(R.string.strNewGeneroVacio), ShadowToast.getTextOfLatestToast());
        escribir(r, R.id.nuevoSubGenero, "Bolero");
        pulsar(r);
        subir();
        mensaje(r, R.string.strUserregistrado);
        assertEquals("Cédula de extranjería", columna("tipo_documento"));
        assertEquals("Solistas", columna("genero"));
        assertEquals("Bolero", columna("subgenero"));
        assertEquals("mi_certificado.jpg", columna("certificado"));
        assertTrue(new File("/tmp/tuserenata-images/www/certificados/mi_certificado.jpg").length() > 0);

        // A second application from the same client gets strEnProceso and the screen stays open;
        // the stored certificate is unchanged and no second mail is sent.
        Activity otra = abrirRegistro();
        llenar(otra, 9);
        ((Spinner) otra.findViewById(R.id.agregaSubGenero)).setSelection(1);
        otra.findViewById(R.id.selecRut).performClick();
        galeria(otra, "otro.jpg");
        pulsar(otra);
        subir();
        mensaje(otra, R.string.strEnProceso);
        assertFalse(otra.isFinishing());
        assertEquals("mi_certificado.jpg", columna("certificado"));
        assertEquals(1, Entorno.correo().getReceivedMessages().length);
    }
}
