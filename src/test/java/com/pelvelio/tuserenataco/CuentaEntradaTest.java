/*
 * Provides the shared Robolectric helpers for the account tests and uses them to cover start-up
 * routing, e-mail and Facebook login, password recovery, logout, server loss and the tutorial.
 * Activities are built with abrir, which runs setup and drains the main looper, so every check
 * sees the screen after its posted work. encima and volver mimic the platform's pause and result
 * hand-off between a screen and the one it starts. Expected texts come from resources through
 * texto, and database rows, sent mail and session state come from Entorno and the default
 * SharedPreferences.
 */
package com.pelvelio.tuserenataco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/** A: the app's start, log in (e-mail, Facebook, forced password change), log out, tutorial. */
@RunWith(RobolectricTestRunner.class)
public class CuentaEntradaTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static ActivityController<Activity> abrir(Intent intent) throws Exception {
        // The activity class is resolved from the intent's component name, so any explicit intent
        // a screen started can be opened as it would be on a device.
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume. Draining the main looper
        // afterwards runs what those steps posted.
        ActivityController<Activity> c = (ActivityController<Activity>) Robolectric.buildActivity(clase, intent).setup();
        idle();
        return c;
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static ActivityController<Activity> login() throws Exception {
        return abrir(new Intent(app(), Login.class));
    }

    /** Starts what the parent started on top of it, as Android does: the parent is paused under it. */
    static ActivityController<Activity> encima(ActivityController<Activity> padre, Intent intent) throws Exception {
        // Pausing the parent first matters to screens that act on pause or resume, as RecuperaPass
        // is handled below.
        padre.pause();
        return abrir(intent);
    }

    /** The finished child's result goes back to its parent, unless the parent has finished too. */
    static void volver(ActivityController<Activity> hijo, ActivityController<Activity> padre, Intent intent) {
        // The child must already be finishing, otherwise there is no result to hand back.
        assertTrue(hijo.get().isFinishing());
        if (!padre.get().isFinishing()) {
            // The result code and data are those the child set, delivered under the intent that
            // started it. The parent is then resumed as it would be on return.
            shadowOf(padre.get()).receiveResult(intent, shadowOf(hijo.get()).getResultCode(), shadowOf(hijo.get()).getResultIntent());
            padre.resume();
        }
    }

    static void escribe(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** The screen's button (not a check box). */
    static Button boton(View v) {
        // A CheckBox is a CompoundButton, so the policy check boxes are skipped and only a plain
        // Button is returned.
        if (v instanceof Button && !(v instanceof CompoundButton)) return (Button) v;
        // The search is depth-first in child order. The first plain Button found wins, and null
        // means the tree has none.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = boton(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    static void pulsa(Activity a) {
        // The search starts at the decor view so the button is found wherever the layout places
        // it.
        boton(a.getWindow().getDecorView()).performClick();
    }

    /** Title and text of the next Mensaje the activity starts. */
    static String mensaje(Activity desde) {
        // Reads the extras titulom and contenidom and joins them with "|", the format every
        // message assertion compares against.
        Bundle b = Entorno.iniciada(desde, Mensaje.class).getExtras();
        return b.getString("titulom") + "|" + b.getString("contenidom");
    }

    static String texto(int id, Object... args) {
        return app().getString(id, args);
    }

    static void toast(Runnable accion, int id) {
        // Resetting first ensures the checked toast comes from this action and not an earlier one.
        ShadowToast.reset();
        accion.run();
        idle();
        // The expected resource is reduced to plain text with Html.fromHtml, so resource strings
        // with markup compare equal to the shown text.
        assertEquals(android.text.Html.fromHtml(texto(id)).toString(), ShadowToast.getTextOfLatestToast().toString());
    }

    /** Picks a date on year / month / day spinners whose years run newest first. */
    static void fecha(Activity a, int anio, int mes, int dia, Calendar c) {
        // Spinner positions: the year index is the current year minus the birth year, so a birth
        // 25 years back is position 25. The month index is Calendar's zero-based month, and the
        // day index is the day minus one.
        int[] pos = {Calendar.getInstance().get(Calendar.YEAR) - c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - 1};
        int[] ids = {anio, mes, dia};
        for (int i = 0; i < 3; i++) {
            ((Spinner) a.findViewById(ids[i])).setSelection(pos[i]);
            // Advancing the main looper 100 ms after each selection lets the screen react before
            // the next spinner is set.
            shadowOf(a.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** Subject and text of the last mail sent to the address. */
    static String correo(String para) throws Exception {
        String texto = null;
        for (jakarta.mail.internet.MimeMessage m : Entorno.correo().getReceivedMessages()) {
            // The loop keeps overwriting the result, so the last matching message wins, and null
            // is returned when none matched. Only the first recipient is compared.
            if (m.getAllRecipients()[0].toString().equals(para)) texto = m.getSubject() + "|" + new String(m.getInputStream().readAllBytes(), "UTF-8");
        }
        return texto;
    }

    static Calendar hace(int anios, int masDias) {
        Calendar c = Calendar.getInstance();
        // The years are subtracted first, then masDias days are added. For example, hace(18, 2)
        // falls two days short of an 18th birthday.
        c.add(Calendar.YEAR, -anios);
        c.add(Calendar.DATE, masDias);
        return c;
    }

    static Intent lanzador() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    static void menu(Activity inicio, int item) {
        NavigationView nav = inicio.findViewById(R.id.navview);
        // Fails if the item is hidden, so a test cannot trigger a menu action the user could not
        // see.
        assertTrue(nav.getMenu().findItem(item).isVisible());
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Before
    public void limpia() throws Exception {
        preparar();
    }

    static void preparar() throws Exception {
        Entorno.limpiar();
        // Clears any Facebook sign-in a previous test set up, so the Facebook button only succeeds
        // where a test signs in again.
        LoginManager.signInForTest(null, null, null);
        // Called for its effect of preparing the mail store that correo reads.
        Entorno.correo();
    }

    @Test
    public void arranqueSegunLaSesion() throws Exception {
        int id = Entorno.cliente("ana@x.co", "Ana", "secreta12");
        // With no session, the launcher's first screen leads to Login, looked up through
        // Entorno.siguiente with a 5000 wait.
        assertEquals(Login.class.getName(), Entorno.siguiente(abrir(lanzador()).get(), 5000).getComponent().getClassName());
        Entorno.entrar("ana@x.co", "secreta12");

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm.getActiveNetworkInfo();
        String host = System.getProperty("tuserenata.db.host");
        Intent inicio;
        try {
            // Start-up must succeed with no active network and an unreachable database host,
            // routing to Inicio from the saved session alone.
            shadowOf(cm).setActiveNetworkInfo(null);
            System.setProperty("tuserenata.db.host", "sin-red.invalid");
            inicio = Entorno.iniciada(abrir(lanzador()).get(), Inicio.class);
        } finally {
            // Both settings are restored in finally so later steps and tests reach the server
            // again.
            System.setProperty("tuserenata.db.host", host);
            shadowOf(cm).setActiveNetworkInfo(red);
        }
        assertEquals(id, inicio.getIntExtra("identificador", 0));
        assertEquals("Ana", inicio.getStringExtra("nombre"));

        // Making the user an approved artist with a profile image shows that start-up refreshes
        // the session from the server: the artist fields become extras and the image name is saved
        // in preferences.
        Entorno.ejecutar("UPDATE usuarios SET nivel = 4 WHERE id_usuario = ?", id);
        Entorno.ejecutar("INSERT INTO artistas (id_artista, nombre_artista, ciudad, aprobado) VALUES (?, 'Los Ana', 'Cali', 1)", id);
        Entorno.ejecutar("INSERT INTO multimedia (identificador, correo, img_perfil) VALUES (?, 'ana@x.co', 'ana.jpg')", id);
        inicio = Entorno.iniciada(abrir(lanzador()).get(), Inicio.class);
        assertEquals(4, inicio.getIntExtra("nivel", 0));
        assertEquals(1, inicio.getIntExtra("aprobado", 0));
        assertEquals("Los Ana", inicio.getStringExtra("nombre_artista"));
        assertEquals("ana.jpg", prefs().getString("img_perfil", null));

        // A user whose estado is 0 is stopped at start-up with strUserNoAutorizado.
        Entorno.ejecutar("UPDATE usuarios SET estado = 0 WHERE id_usuario = ?", id);
        Activity splash = abrir(lanzador()).get();
        Intent aviso = Entorno.iniciada(splash, Mensaje.class);
        assertEquals(texto(R.string.strUserNoAutorizado), aviso.getStringExtra("titulom"));
        // Accepting the message clears configurado and sends the user to Login.
        shadowOf(splash).receiveResult(aviso, Activity.RESULT_OK, new Intent());
        assertEquals(0, prefs().getInt("configurado", 0));
        Entorno.iniciada(splash, Login.class);
    }

    @Test
    public void entraConCorreoYClave() throws Exception {
        Entorno.cliente("pendiente@x.co", "Pepa", "secreta12");
        // estado 2 marks a pending account and estado 0 a blocked one. Each gets its own message
        // below.
        Entorno.ejecutar("UPDATE usuarios SET estado = 2 WHERE correo = 'pendiente@x.co'");
        Entorno.cliente("bloqueado@x.co", "Bruno", "secreta12");
        Entorno.ejecutar("UPDATE usuarios SET estado = 0 WHERE correo = 'bloqueado@x.co'");
        int id = Entorno.artista("rosa@x.co", "Rosa", "secreta12", "Cali", "Mariachi");
        Activity login = login().get();
        View entra = login.findViewById(R.id.btnLogin);

        // An empty mail is reported before an empty password.
        toast(entra::performClick, R.string.strMailVacio);
        escribe(login, R.id.inputUsuario, "rosa@x.co");
        toast(entra::performClick, R.string.strClaveVacia);

        escribe(login, R.id.inputPassw, "otra-clave");
        entra.performClick();
        // A wrong password shows the authentication error with its fixed content.
        assertEquals(texto(R.string.strErrorAutentica) + "|" + texto(R.string.strErrorAutenticaContent), mensaje(login));
        escribe(login, R.id.inputUsuario, "bloqueado@x.co");
        escribe(login, R.id.inputPassw, "secreta12");
        entra.performClick();
        assertTrue(mensaje(login).startsWith(texto(R.string.strUserNoAutorizado) + "|"));
        escribe(login, R.id.inputUsuario, "pendiente@x.co");
        entra.performClick();
        // The pending message embeds the address through strPendientaValidaContent.
        assertEquals(texto(R.string.strPendientaValida) + "|" + texto(R.string.strPendientaValidaContent, "pendiente@x.co"), mensaje(login));

        escribe(login, R.id.inputUsuario, "rosa@x.co");
        entra.performClick();
        Intent inicio = Entorno.iniciada(login, Inicio.class);
        assertEquals(id, inicio.getIntExtra("identificador", 0));
        assertEquals("Rosa", inicio.getStringExtra("nombre_artista"));
        // A successful artist login also copies the artist's name and city into the local SQLite
        // database opened by HelperDB.
        try (Cursor c = new HelperDB(app()).getReadableDatabase()
                .rawQuery("SELECT nombre_artista, ciudad FROM artistas WHERE id_artista = " + id, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Rosa|Cali", c.getString(0) + "|" + c.getString(1));
        }
        abrir(inicio);
        // Opening Inicio stores the logged-in id and approval in its static fields, which reporta
        // later relies on.
        assertEquals(id, Inicio.identificador);
        assertEquals(1, Inicio.aprobado);
    }

    @Test
    public void recuperaLaClaveYLaCambiaAlEntrar() throws Exception {
        int id = Entorno.artista("rosa@x.co", "Rosa", "vieja1234", "Cali", "Mariachi");
        Entorno.cliente("bloqueado@x.co", "Bruno", "secreta12");
        Entorno.ejecutar("UPDATE usuarios SET estado = 0 WHERE correo = 'bloqueado@x.co'");
        ActivityController<Activity> lc = login();
        Activity login = lc.get();

        String[][] casos = {{"nadie@x.co", texto(R.string.strMailNoEsta)}, {"bloqueado@x.co", texto(R.string.strUserNoAutorizado)},
                {"rosa@x.co", texto(R.string.strMailRecupoeraPass)}};
        View registra = login.findViewById(R.id.txvRegistra);
        ViewGroup p = (ViewGroup) registra.getParent();
        // The control placed just before txvRegistra in the same parent opens password recovery.
        p.getChildAt(p.indexOfChild(registra) - 1).performClick();
        ActivityController<Activity> rc = abrir(Entorno.iniciada(login, RecuperaPass.class));
        for (String[] caso : casos) {
            escribe(rc.get(), R.id.inputCorreo, caso[0]);
            pulsa(rc.get());
            // Each submit first starts the progress screen. Pausing RecuperaPass mimics that
            // screen covering it before the result message appears.
            Entorno.iniciada(rc.get(), ProgresoCarga.class);
            rc.pause();
            String m = mensaje(rc.get());
            assertTrue(m, m.startsWith(caso[1] + "|"));
            // None of the three outcomes closes the recovery screen, and resuming it readies it
            // for the next case.
            assertFalse(rc.get().isFinishing());
            rc.resume();
        }
        // The regex keeps the first non-space token after "es: " in the last mail to the artist:
        // the generated password, whose SHA-1 must now be stored.
        String nueva = correo("rosa@x.co").replaceAll("(?s).*es: (\\S+).*", "$1");
        assertEquals(Hash.sha1(nueva), Entorno.valor("SELECT clave FROM usuarios WHERE id_usuario = ?", id));

        escribe(login, R.id.inputUsuario, "rosa@x.co");
        escribe(login, R.id.inputPassw, nueva);
        login.findViewById(R.id.btnLogin).performClick();
        // Logging in with the generated password forces a change on CambiaPass, which receives the
        // address as the extra email.
        Intent ic = Entorno.iniciada(login, CambiaPass.class);
        assertEquals("rosa@x.co", ic.getStringExtra("email"));
        volver(cambiaLaClave(lc, ic), lc, ic);
        Intent inicio = Entorno.iniciada(login, Inicio.class);
        assertEquals(id, inicio.getIntExtra("identificador", 0));
        assertEquals(1, inicio.getIntExtra("aprobado", 0));
        assertEquals(id, prefs().getInt("identificador", 0));
        assertEquals(Hash.sha1("nueva-clave"), Entorno.valor("SELECT clave FROM usuarios WHERE id_usuario = ?", id));
        // After the forced change, the new hash is stored and cambio is back to 0.
        assertEquals(0, Entorno.valor("SELECT cambio FROM usuarios WHERE id_usuario = ?", id));
    }

    /** On the CambiaPass that Login opened: a new password, then its message accepted; CambiaPass has finished. */
    static ActivityController<Activity> cambiaLaClave(ActivityController<Activity> lc, Intent ic) throws Exception {
        // CambiaPass is started from Login, so Login is paused under it and gets its result once
        // volver runs.
        ActivityController<Activity> cc = encima(lc, ic);
        escribe(cc.get(), R.id.inputClaveCambio, "nueva-clave");
        escribe(cc.get(), R.id.inputConformaClaveCambio, "nueva-clave");
        pulsa(cc.get());
        Intent im = Entorno.iniciada(cc.get(), Mensaje.class);
        ActivityController<Activity> mc = encima(cc, im);
        assertEquals(texto(R.string.strPassCambiada), im.getStringExtra("titulom"));
        pulsa(mc.get());
        // CambiaPass finishes after its message is accepted. It is returned so the caller can hand
        // its result to Login.
        volver(mc, cc, im);
        return cc;
    }

    static Activity conFacebook(Activity login) {
        // The first click reveals the Facebook option and the second triggers the sign-in set by
        // LoginManager.signInForTest.
        login.findViewById(R.id.login_facebook).performClick();
        login.findViewById(R.id.boton_facebook).performClick();
        idle();
        return login;
    }

    @Test
    public void entraConFacebookYSale() throws Exception {
        LoginManager.signInForTest("fb-1", "Sin Correo", null);
        Activity login = conFacebook(login().get());
        // A Facebook account without an e-mail cannot register and gets strAlertaCorreoFacebook.
        assertEquals(texto(R.string.strErrorRegistrar) + "|" + texto(R.string.strAlertaCorreoFacebook), mensaje(login));

        int id = Entorno.cliente("beto@x.co", "Beto", "secreta12");
        LoginManager.signInForTest("fb-2", "Beto FB", "beto@x.co");
        login = conFacebook(login().get());
        Intent ii = Entorno.iniciada(login, Inicio.class);
        assertEquals(id, ii.getIntExtra("identificador", 0));
        // A Facebook login to an address that is already registered reaches Inicio as that user,
        // flagged isFacebook.
        assertTrue(ii.getBooleanExtra("isFacebook", false));
        ActivityController<Activity> ic = abrir(ii);
        Activity inicio = ic.get();
        NavigationView nav = inicio.findViewById(R.id.navview);
        // Facebook users cannot change a password, so that menu item is hidden.
        assertFalse(nav.getMenu().findItem(R.id.itmenuCambiaClave).isVisible());
        assertTrue(AccessToken.getCurrentAccessToken() != null);

        nav.getMenu().performIdentifierAction(R.id.itmenuSalir, 0);
        assertTrue(inicio.isFinishing());
        // Logging out finishes Inicio, and the remaining lifecycle steps run here because nothing
        // else drives them.
        ic.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The process has ended: what it still had queued never runs.
        assertNull(AccessToken.getCurrentAccessToken());
        // The configurado flag goes back to 0, so the next start is treated as having no session.
        assertEquals(0, prefs().getInt("configurado", 0));
    }

    /** The one task the action starts runs against the server; its result waits on the main thread. */
    static void sinEntregar(Runnable accion) throws InterruptedException {
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The pool's completed count is read before the action so the wait below measures only its
        // work.
        long hechas = tareas.getCompletedTaskCount();
        // The action runs while Entorno.retener holds its latch, and then the latch is released.
        CountDownLatch suelta = Entorno.retener();
        accion.run();
        suelta.countDown();
        while (tareas.getCompletedTaskCount() < hechas + 2) Thread.sleep(20);
    }

    /** The main thread goes on after the server stopped answering. */
    static void sinServidor(Runnable accion) {
        // Entorno.sinServidor returns the previous host, which is restored in finally even if the
        // action fails.
        String host = Entorno.sinServidor();
        try {
            accion.run();
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
    }

    @Test
    public void elServidorDejaDeResponderAlEntrarUnArtista() throws Exception {
        int id = Entorno.artista("rosa@x.co", "Rosa", "secreta12", "Cali", "Mariachi");
        Activity login = login().get();
        escribe(login, R.id.inputUsuario, "rosa@x.co");
        escribe(login, R.id.inputPassw, "secreta12");
        sinEntregar(login.findViewById(R.id.btnLogin)::performClick);
        // The login's server work is already done, but its result is delivered with no server. The
        // screen must then show the connection error.
        sinServidor(CuentaEntradaTest::idle);
        assertEquals(texto(R.string.strErrorConexion) + "|" + texto(R.string.strErrorConexionContent), mensaje(login));

        LoginManager.signInForTest("fb-4", "Rosa FB", "rosa@x.co");
        Activity fb = login().get();
        sinEntregar(() -> conFacebook(fb));
        sinServidor(CuentaEntradaTest::idle);
        assertEquals(texto(R.string.strErrorConexion) + "|" + texto(R.string.strErrorConexionContent), mensaje(fb));

        // cambio = 1 forces the password change on the next login.
        Entorno.ejecutar("UPDATE usuarios SET cambio = 1 WHERE id_usuario = ?", id);
        ActivityController<Activity> lc = login();
        escribe(lc.get(), R.id.inputUsuario, "rosa@x.co");
        escribe(lc.get(), R.id.inputPassw, "secreta12");
        lc.get().findViewById(R.id.btnLogin).performClick();
        Intent ic = Entorno.iniciada(lc.get(), CambiaPass.class);
        ActivityController<Activity> cc = cambiaLaClave(lc, ic);
        // When CambiaPass returns to Login with the server unreachable, an alert titled
        // strOcurrioError appears and the session is not saved.
        sinServidor(() -> volver(cc, lc, ic));
        assertEquals(Html.fromHtml(texto(R.string.strOcurrioError)).toString(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, prefs().getInt("configurado", 0));
    }

    @Test
    public void seRegistraConFacebook() throws Exception {
        LoginManager.signInForTest("fb-9", "Nora Nueva", "nora@x.co");
        ActivityController<Activity> lc = login();
        Intent ib = Entorno.iniciada(conFacebook(lc.get()), BirthDay.class);
        ActivityController<Activity> bc = encima(lc, ib);
        Activity bd = bc.get();
        View guarda = bd.findViewById(R.id.btnGuardaFecha);

        // Under-age is reported even with the policies accepted.
        fecha(bd, R.id.fAnio, R.id.fMes, R.id.fDia, hace(18, 2));
        ((CheckBox) bd.findViewById(R.id.checkBoton)).setChecked(true);
        toast(guarda::performClick, R.string.strAlertaEdad);
        Calendar nace = hace(30, 0);
        fecha(bd, R.id.fAnio, R.id.fMes, R.id.fDia, nace);
        ((CheckBox) bd.findViewById(R.id.checkBoton)).setChecked(false);
        toast(guarda::performClick, R.string.strAceptaPoliticas);
        ((CheckBox) bd.findViewById(R.id.checkBoton)).setChecked(true);
        guarda.performClick();
        // BirthDay's result goes back to Login, which then starts Inicio for the new account.
        volver(bc, lc, ib);

        Intent inicio = Entorno.iniciada(lc.get(), Inicio.class);
        Object id = Entorno.valor("SELECT id_usuario FROM usuarios WHERE correo = 'nora@x.co'");
        assertEquals(id, inicio.getIntExtra("identificador", 0));
        // The new Facebook user gets nivel 5 and estado 1, and the estado is also kept in
        // preferences.
        assertEquals(5, inicio.getIntExtra("nivel", 0));
        assertEquals(1, inicio.getIntExtra("estado", 0));
        assertEquals(1, prefs().getInt("estado", 0));
        String fecha = nace.get(Calendar.YEAR) + "-" + (nace.get(Calendar.MONTH) + 1) + "-" + nace.get(Calendar.DAY_OF_MONTH);
        // The row keeps the Facebook name and id and the birth date without zero padding.
        assertEquals("Nora Nueva|fb-9|1|5|" + fecha, Entorno.valor("SELECT CONCAT_WS('|', nombre, facebook_id, estado, nivel, fecha_nacimiento) FROM usuarios WHERE id_usuario = ?", id));
    }

    static void toca(View v) {
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (10, 10) is sent. Each one moves the tutorial to its next step.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void tutorialAlEmpezarYDesdeElMenu() throws Exception {
        Entorno.cliente("ana@x.co", "Ana", "secreta12");
        Activity inicio = Entorno.entrar("ana@x.co", "secreta12");
        ViewGroup tuto = inicio.findViewById(R.id.tutoInicio);
        View[] paso = new View[4];
        for (int i = 0; i < 4; i++) {
            View previo = i == 0 ? null : paso[i - 1];
            // Each step is recognised by a new first child, different from the previous step's
            // view.
            Entorno.esperar(() -> tuto.getChildCount() > 0 && tuto.getChildAt(0) != previo);
            paso[i] = tuto.getChildAt(0);
            assertEquals(View.VISIBLE, tuto.getVisibility());
            toca(tuto);
        }
        assertTrue(paso[0].findViewById(R.id.menuSlide) != null && paso[1].findViewById(R.id.handSlideDown) != null);
        // After the fourth touch the tutorial hides itself.
        Entorno.esperar(() -> tuto.getVisibility() == View.INVISIBLE);

        ShadowToast.reset();
        menu(inicio, R.id.itmenuOcultarTutor);
        assertEquals(texto(R.string.strMenu_tutor_oculto), ShadowToast.getTextOfLatestToast());
        // Hiding the tutorial from the menu stores cuentaTuto 10. A fresh start through the
        // launcher then keeps it invisible.
        assertEquals(10, prefs().getInt("cuentaTuto", 0));
        inicio = abrir(Entorno.iniciada(abrir(lanzador()).get(), Inicio.class)).get();
        assertEquals(View.INVISIBLE, inicio.findViewById(R.id.tutoInicio).getVisibility());
        menu(inicio, R.id.itmenuResetTuto);
        assertEquals(texto(R.string.strMenu_tutor_visible), ShadowToast.getTextOfLatestToast());
        // Resetting sets cuentaTuto back to 0 and shows the strMenu_tutor_visible toast.
        assertEquals(0, prefs().getInt("cuentaTuto", -1));

        prefs().edit().putInt("cuentaTuto", 3).commit();
        inicio = abrir(Entorno.iniciada(abrir(lanzador()).get(), Inicio.class)).get();
        menu(inicio, R.id.itmenuNotificaciones);
        // With cuentaTuto at 3, opening notifications leaves tutoInicio with no children.
        assertEquals(0, ((ViewGroup) inicio.findViewById(R.id.tutoInicio)).getChildCount());
        PrincipalApp.abrirMenu(inicio);
    }
}
