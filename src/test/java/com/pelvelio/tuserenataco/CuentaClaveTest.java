/*
 * Drives the account screens through Robolectric, using the test database and mail server that
 * Entorno and the CuentaEntradaTest helpers provide. Each test clears state with preparar and
 * opens an activity. It fills fields with escribe, presses the screen's button with pulsa, and
 * then checks the toast, the Mensaje it starts, or the rows and mails that result. Child screens
 * open with encima so the parent is paused, and volver hands the child's result back, which is how
 * the tests see Registro and CambiaPass finish once their message is accepted. reporta and pagina
 * are shared checks for the error-report alert and the legal pages.
 */
package com.pelvelio.tuserenataco;

import static com.pelvelio.tuserenataco.CuentaEntradaTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** A: register, change the password from the menu, error reports, legal pages. */
@RunWith(RobolectricTestRunner.class)
public class CuentaClaveTest {

    @Before
    public void limpia() throws Exception {
        // Runs the same reset as CuentaEntradaTest, because these tests use its static helpers and
        // share the same database, mail store and Facebook sign-in.
        preparar();
    }

    @Test
    public void seRegistraConCorreo() throws Exception {
        // An existing client with this address, so the first complete submit below hits the
        // duplicate-address branch.
        Entorno.cliente("ya@x.co", "Ya", "secreta12");
        ActivityController<Activity> lc = login();
        lc.get().findViewById(R.id.txvRegistra).performClick();
        Intent ir = Entorno.iniciada(lc.get(), Registro.class);
        ActivityController<Activity> rc = encima(lc, ir);
        Activity reg = rc.get();

        // Each toast step checks one validation, in the order the screen applies them: empty mail,
        // age, password length, confirmation match, then the policy check box.
        toast(() -> pulsa(reg), R.string.strMailVacio);
        escribe(reg, R.id.inputMail, "ya@x.co");
        escribe(reg, R.id.inputNombreReg, "Lina");
        // hace(18, 2) is eighteen years ago plus two days, so the person turns 18 in two days and
        // must be rejected as under age.
        fecha(reg, R.id.spAnio, R.id.spMes, R.id.spDia, hace(18, 2));
        toast(() -> pulsa(reg), R.string.strAlertaEdad);
        Calendar nace = hace(25, 0);
        fecha(reg, R.id.spAnio, R.id.spMes, R.id.spDia, nace);
        // "corta" has five characters and is rejected as short; "clave-larga" passes.
        escribe(reg, R.id.inputClave, "corta");
        toast(() -> pulsa(reg), R.string.strClaveCorta);
        escribe(reg, R.id.inputClave, "clave-larga");
        escribe(reg, R.id.inputConformaClave, "otra-clave");
        toast(() -> pulsa(reg), R.string.strNoCoinciden);
        escribe(reg, R.id.inputConformaClave, "clave-larga");
        toast(() -> pulsa(reg), R.string.strAceptaPoliticas);
        ((CheckBox) reg.findViewById(R.id.checkBoton)).setChecked(true);

        pulsa(reg);
        // With the duplicate address the screen shows the error title with the address formatted
        // into strUsuarioYaEsta, and it stays open for another try.
        assertEquals(texto(R.string.strErrorRegistrar) + "|" + texto(R.string.strUsuarioYaEsta, "ya@x.co"), mensaje(reg));
        assertFalse(reg.isFinishing());
        escribe(reg, R.id.inputMail, "lina@x co");
        pulsa(reg);
        // Only the title is fixed here, since the content after "|" is whatever the mail step
        // reported.
        assertTrue(mensaje(reg).startsWith(texto(R.string.strMailError) + "|"));
        // Even though the validation mail fails for the malformed address, the user row is already
        // written with estado 2.
        assertEquals(2, Entorno.valor("SELECT estado FROM usuarios WHERE correo = 'lina@x co'"));

        escribe(reg, R.id.inputMail, "lina@x.co");
        pulsa(reg);
        Intent im = Entorno.iniciada(reg, Mensaje.class);
        assertEquals(texto(R.string.strUserregistrado), im.getStringExtra("titulom"));
        // CONCAT_WS joins the stored columns with "|". The validation code is the last field, so
        // lastIndexOf('|') isolates it.
        String fila = (String) Entorno.valor("SELECT CONCAT_WS('|', nombre, clave, estado, nivel, fecha_nacimiento, codigo) FROM usuarios WHERE correo = 'lina@x.co'");
        String codigo = fila.substring(fila.lastIndexOf('|') + 1);
        // The password is stored as its SHA-1 hash, and the row has estado 2 and nivel 5. The date
        // has no zero padding: born on 7 March 1999, it reads 1999-3-7.
        assertEquals("Lina|" + Hash.sha1("clave-larga") + "|2|5|" + nace.get(Calendar.YEAR) + "-" + (nace.get(Calendar.MONTH) + 1)
                + "-" + nace.get(Calendar.DAY_OF_MONTH) + "|" + codigo, fila);
        assertEquals(8, codigo.length());
        // The mail body carries the same 8-character code that is in the row.
        assertEquals(texto(R.string.strValidacionMail) + "|Tu código de validación es: " + codigo, correo("lina@x.co"));
        ActivityController<Activity> mc = encima(rc, im);
        // Pressing the Mensaje button finishes it, and volver delivers its result to Registro,
        // which then finishes.
        pulsa(mc.get());
        volver(mc, rc, im);
        assertTrue(reg.isFinishing());
    }

    @Test
    public void cambiaLaClaveDesdeElMenu() throws Exception {
        int id = Entorno.cliente("ana@x.co", "Ana", "secreta12");
        Activity inicio = Entorno.entrar("ana@x.co", "secreta12");
        menu(inicio, R.id.itmenuCambiaClave);
        Intent ic = Entorno.iniciada(inicio, CambiaPass.class);
        ActivityController<Activity> cc = abrir(ic);
        Activity cambia = cc.get();
        // The screen opened from the menu shows strCambiaClaveContent2 as its explanatory text.
        assertEquals(texto(R.string.strCambiaClaveContent2), ((TextView) cambia.findViewById(R.id.contenidoCambiaclave)).getText().toString());

        escribe(cambia, R.id.inputClaveCambio, "corta");
        toast(() -> pulsa(cambia), R.string.strClaveCorta);
        escribe(cambia, R.id.inputClaveCambio, "nueva-clave");
        // The confirmation is one letter short of the new password, so the mismatch toast must
        // appear.
        escribe(cambia, R.id.inputConformaClaveCambio, "nueva-clav");
        toast(() -> pulsa(cambia), R.string.strNoCoinciden);
        escribe(cambia, R.id.inputConformaClaveCambio, "nueva-clave");
        pulsa(cambia);
        Intent im = Entorno.iniciada(cambia, Mensaje.class);
        assertEquals(texto(R.string.strPassCambiada), im.getStringExtra("titulom"));
        // The stored password becomes the SHA-1 of the new one once the change is accepted.
        assertEquals(Hash.sha1("nueva-clave"), Entorno.valor("SELECT clave FROM usuarios WHERE id_usuario = ?", id));
        ActivityController<Activity> mc = encima(cc, im);
        pulsa(mc.get());
        // Accepting the confirmation message hands its result to CambiaPass, which must finish in
        // response.
        volver(mc, cc, im);
        assertTrue(cambia.isFinishing());
    }

    /** The error alert of the screen: "send report" stores a console notice, mails support and restarts the app. */
    static void reporta(Runnable alerta, Activity desde, String tag, int id) throws Exception {
        // The notice count is taken before the alert, so an earlier notice from the same notifier
        // does not hide a missing new one.
        long antes = (long) Entorno.valor("SELECT COUNT(*) FROM notificaciones_consola WHERE notificador_id = ?", id);
        alerta.run();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button is the one that sends the report.
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent reinicio = Entorno.iniciada(desde, Splash.class);
        // Splash is restarted with FLAG_ACTIVITY_CLEAR_TOP, checked by masking the flags.
        assertTrue((reinicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(antes + 1, Entorno.valor("SELECT COUNT(*) FROM notificaciones_consola WHERE notificador_id = ? AND tipo_notificacion = 'Reporte de Error'", id));
        String mail = correo("soporte@tuserenata.test");
        // The support mail's subject carries the tag and its body repeats the alert's message. The
        // mail text is passed as the failure message to show what arrived.
        assertTrue(mail, mail.startsWith("Reporte de error: " + tag + "|") && mail.contains("fallo " + tag));
    }

    @Test
    public void enviaReportesDeError() throws Exception {
        Activity login = login().get();
        // Before anyone logs in, the notifier id is whatever value Inicio.identificador holds at
        // that moment.
        reporta(() -> ((Login) login).alertaDialogo("fallo LOGIN"), login, "LOGIN", Inicio.identificador);
        // Sending the report also finishes the screen that raised it.
        assertTrue(login.isFinishing());

        int id = Entorno.artista("rosa@x.co", "Rosa", "secreta12", "Cali", "Mariachi");
        Activity inicio = Entorno.entrar("rosa@x.co", "secreta12");
        menu(inicio, R.id.itmenuCambiaClave);
        CambiaPass cambia = (CambiaPass) abrir(Entorno.iniciada(inicio, CambiaPass.class)).get();
        reporta(() -> cambia.alertaDialogo("fallo CAMBIA_PASS"), cambia, "CAMBIA_PASS", id);
        // For a logged-in artist, the support mail identifies the user by id, name and address.
        assertTrue(correo("soporte@tuserenata.test").contains("Usuario: " + id + " Rosa <rosa@x.co>"));
        // RegistroArtista and EditaPerfil are opened directly and still report with the logged-in
        // artist's id.
        RegistroArtista registro = (RegistroArtista) abrir(new Intent(app(), RegistroArtista.class)).get();
        reporta(() -> registro.alertaDialogo("fallo REGIRTRO ASTISTA"), registro, "REGIRTRO ASTISTA", id);
        EditaPerfil edita = (EditaPerfil) abrir(new Intent(app(), EditaPerfil.class)).get();
        reporta(() -> edita.alertaDialogo("fallo EditaPerfil"), edita, "EditaPerfil", id);
        menu(inicio, R.id.itmenuPerfilArtista);
        // The artist profile is the fragment that the menu action places in fragmentoPrincipal,
        // and its alert is raised through the hosting Inicio.
        Fragment perfil = ((AppCompatActivity) inicio).getSupportFragmentManager().findFragmentById(R.id.fragmentoPrincipal);
        reporta(() -> ((FPerfilArtista) perfil).alertaDialogo("fallo FPerfilArtista"), inicio, "FPerfilArtista", id);
        assertTrue(inicio.isFinishing());
    }

    /**
     * Checks that the click just made started the given page class, opens it, and compares the
     * view's text with the HTML resource reduced to plain text.
     */
    static void pagina(Activity desde, Class<?> clase, int texto, int contenido) throws Exception {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        TextView vista = abrir(intent).get().findViewById(texto);
        assertEquals(Html.fromHtml(app().getString(contenido)).toString(), vista.getText().toString());
    }

    @Test
    public void leeLasPaginasLegales() throws Exception {
        Activity login = login().get();
        login.findViewById(R.id.txvAceptasTerminos).performClick();
        Activity tc = abrir(Entorno.iniciada(login, TerminosCondiciones.class)).get();
        tc.findViewById(R.id.tvNuestroServicio).performClick();
        pagina(tc, NuestroServicio.class, R.id.proque, R.string.strPorqueNesecitarnos);
        tc.findViewById(R.id.tvSysPuntos).performClick();
        pagina(tc, SistemaPuntos.class, R.id.sistemaPuntos, R.string.strSistemaPuntosCont);
        tc.findViewById(R.id.tvPoliticaPrivacidad).performClick();
        pagina(tc, PoliticaPrivacidad.class, R.id.privacidad, R.string.strPoliticaPrivacidadCont);
        tc.findViewById(R.id.tvTerminosCondiciones).performClick();
        pagina(tc, Terminos.class, R.id.terminosicondi, R.string.strTerminosCondicionesContent);

        ExpandableListView lista = tc.findViewById(R.id.expandableListView);
        // Clicking row 0 expands the list, and idle lets the expansion settle before rows are
        // counted.
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        idle();
        // After expanding, the list has four rows. Rows 1 to 3 open the three pages checked in the
        // loop.
        assertEquals(4, lista.getCount());
        Class<?>[] paginas = {QuieneSomos.class, Mision.class, Vision.class};
        int[][] textos = {{R.id.quinesomos, R.string.strQuienSomosCont}, {R.id.mision, R.string.strMisionCont}, {R.id.vision, R.string.strVisionCont}};
        for (int i = 0; i < 3; i++) {
            // Passing the adapter's item id for the row lets the list's click handling pick the
            // matching page.
            lista.performItemClick(lista.getChildAt(i + 1), i + 1, lista.getItemIdAtPosition(i + 1));
            pagina(tc, paginas[i], textos[i][0], textos[i][1]);
        }
    }
}
