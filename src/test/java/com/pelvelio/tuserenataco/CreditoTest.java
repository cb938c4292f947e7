/*
 * Robolectric tests for the credits, points, payment, support and contact screens, run against a
 * live database through Entorno. Each scenario resets the database, creates an artist or a client
 * with a set balance or points, and logs in. It then moves through the navigation drawer or tabs
 * and checks on-screen text, Mensaje intents, toasts and the rows left behind. Portal and payment
 * tests decode the Base64 d parameter of the URL loaded in webPagos or sent to the browser, and
 * compare it to a comma-separated user string. Slow-server cases either lock a table or hold
 * queries with a latch, so the user acts or leaves before the response.
 */
package com.pelvelio.tuserenataco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CreditoTest {

    /**
     * entrar writes this into every user row, so each portal data string ends with it.
     */
    private static final String TOKEN = "tk~~~~~"; // su Base64 lleva '+'

    /**
     * Set by entrar. Every view helper below reads from it, so a test must log in before using
     * them.
     */
    private Activity inicio;

    // El Spinner avisa la selección tras el layout, como en Android.
    @Before
    public void spinnerReal() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnerSombra() {
        // Cleared so that tests outside this class keep Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private Activity entrar(String correo) throws Exception {
        // infoCentral is static. Resetting it makes the wait below pass only once this login has
        // loaded its data, not on a list left by an earlier test.
        Inicio.infoCentral = new ArrayList<>();
        inicio = Entorno.entrar(correo, "clave123");
        Entorno.esperar(() -> !Inicio.infoCentral.isEmpty());
        // The UPDATE has no WHERE, so every user row gets TOKEN.
        Entorno.ejecutar("UPDATE usuarios SET token = ?", TOKEN);
        return inicio;
    }

    private void menu(int item) {
        ((NavigationView) inicio.findViewById(R.id.navview)).getMenu().performIdentifierAction(item, 0);
        // Menu actions post their work to the main looper. Idling runs it so the chosen screen is
        // in place before the next lookup.
        idle();
    }

    private String texto(int id) {
        return ((TextView) inicio.findViewById(id)).getText().toString();
    }

    private void clic(int id) {
        inicio.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String s(int id, Object... args) {
        return inicio.getString(id, args);
    }

    private String[] mensaje(Activity desde) {
        // Reads the title and content extras of the Mensaje activity that desde started.
        Intent m = Entorno.iniciada(desde, Mensaje.class);
        return new String[]{m.getStringExtra("titulom"), m.getStringExtra("contenidom")};
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private void cantidad(int id, int n) {
        ((Spinner) inicio.findViewById(id)).setSelection(n);
        // The short timed idle lets the real spinner deliver its selection callback, as enabled in
        // spinnerReal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private String url() {
        WebView web = inicio.findViewById(R.id.webPagos);
        // Returns null when no webPagos view is present, which visorSinConexion relies on.
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    private String datos(String url, String prefijo) {
        // The URL is the assertion message, so a wrong prefix shows the full address. The d
        // parameter is Base64-decoded back to the plain data string.
        assertTrue(url, url.startsWith(prefijo));
        return new String(Base64.decode(Uri.parse(url).getQueryParameter("d"), Base64.DEFAULT));
    }

    /**
     * The created user's id is also the key of their creditos row. The method waits until the
     * balance text has loaded before returning.
     */
    private Activity creditos(int saldo, int puntos) throws Exception {
        Entorno.limpiar();
        int id = Entorno.artista("ana@t.co", "Ana", "clave123", "Bogota", "Mariachi");
        Entorno.ejecutar("UPDATE creditos SET saldo = ?, puntos = ? WHERE id_creditos = ?", saldo, puntos, id);
        entrar("ana@t.co");
        menu(R.id.itmenuCreditos);
        Entorno.esperar(() -> texto(R.id.valorSaldo).length() > 0);
        return inicio;
    }

    @Test
    public void compraCreditosConElSaldo() throws Exception {
        // With 25000 in balance, index 2 buys 2 credits for 20000 and leaves 5000, which is 10000
        // each as strEspesifica shows. Index 3, one credit more, exceeds the balance.
        creditos(25000, 0);
        assertEquals("$ 25000", texto(R.id.valorSaldo));
        assertEquals("0", texto(R.id.valorCreditos));
        assertEquals(s(R.string.strEspesifica, "10000"), texto(R.id.especifica));

        cantidad(R.id.spinnerCantCreditos, 3);
        clic(R.id.activaCredito);
        assertEquals(s(R.string.strSldoInsuficiente), toast());

        cantidad(R.id.spinnerCantCreditos, 2);
        clic(R.id.activaCredito);
        String[] m = mensaje(inicio);
        assertEquals(s(R.string.strActivaOk), m[0]);
        assertEquals("$ 5000", texto(R.id.valorSaldo));
        assertEquals("2", texto(R.id.valorCreditos));
        assertEquals(s(R.string.strActivCrediOk, texto(R.id.venceCredito)), m[1]);
        assertEquals(5000, Entorno.valor("SELECT saldo FROM creditos"));
        assertEquals(2, Entorno.valor("SELECT credito FROM creditos"));
    }

    @Test
    public void activaCodigosPrepago() throws Exception {
        creditos(1000, 0);
        int otro = Entorno.cliente("otro@t.co", "Otro", "clave123");
        Entorno.ejecutar("INSERT INTO codigos (codigo, valor, activo, id_usuario) VALUES "
                + "('INACTIVO', 5000, 0, NULL), ('USADO123', 5000, 1, ?), ('BUENO123', 20000, 1, NULL)", otro);
        EditText codigo = inicio.findViewById(R.id.inpCodigo);
        // A five-letter code is rejected with a toast and no message screen.
        codigo.setText("CORTO");
        clic(R.id.activaCodigo);
        assertEquals(s(R.string.strLargoCodigo), toast());

        // Each pair is a code and the name of the string resource expected as the message title,
        // looked up at runtime with getIdentifier.
        String[][] casos = {{"NOEXISTE", "strCodicoNoEsta"}, {"INACTIVO", "strCodicoInactivo"},
                {"USADO123", "strCodicoUsado"}, {"BUENO123", "strActivaOk"}};
        for (String[] caso : casos) {
            codigo.setText(caso[0]);
            clic(R.id.activaCodigo);
            String[] m = mensaje(inicio);
            assertEquals(caso[0], inicio.getResources().getString(inicio.getResources()
                    .getIdentifier(caso[1], "string", inicio.getPackageName())), m[0]);
            if (caso[0].equals("BUENO123")) {
                // 1000 in balance plus the 20000 code gives 21000.
                assertEquals(s(R.string.strActivaOkCont, "21000"), m[1]);
            }
        }
        assertEquals("$ 21000", texto(R.id.valorSaldo));
        // The input is cleared after a successful activation.
        assertEquals("", texto(R.id.inpCodigo));
        // Both checks exclude the other user, so they only see the artist's balance and the code
        // the artist now owns.
        assertEquals(21000, Entorno.valor("SELECT saldo FROM creditos WHERE id_creditos <> ?", otro));
        assertEquals(1L, Entorno.valor("SELECT COUNT(*) FROM codigos WHERE codigo = 'BUENO123' AND id_usuario <> ?", otro));
    }

    @Test
    public void abrePortalDeCompras() throws Exception {
        creditos(0, 0);
        clic(R.id.linckCodigo);
        assertEquals(s(R.string.strPortalCompras), texto(R.id.tvTituloEnbarra));
        // The d string holds the identifier, email, 1, 4, name and token. The points portal test
        // below expects 5 in the fourth field.
        assertEquals(Inicio.identificador + ",ana@t.co,1,4,Ana," + TOKEN,
                datos(url(), "https://portal-compras.example/pages/compras.php?d="));
    }

    @Test
    public void visorSinConexion() throws Exception {
        creditos(0, 0);
        ConnectivityManager cm = (ConnectivityManager) inicio.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the viewer shows the connection error text and loads no URL.
        shadowOf(cm).setActiveNetworkInfo(null);
        clic(R.id.linckCodigo);
        assertEquals(s(R.string.strErrorConexionContent), texto(R.id.textoEstado));
        assertNull(url());
    }

    @Test
    public void cambiaPuntosPorCreditos() throws Exception {
        // 250 points at 100 per credit: index 3 would need 300 and fails, while index 2 spends 200
        // and leaves 50.
        creditos(0, 250);
        ((TabLayout) inicio.findViewById(R.id.pestanas)).getTabAt(1).select();
        idle();
        Entorno.esperar(() -> texto(R.id.misPuntos).length() > 0);
        assertEquals("250", texto(R.id.misPuntos));
        assertEquals(s(R.string.strCrediCuesta, 100), texto(R.id.valeCred));

        cantidad(R.id.spinnerCreditos, 3);
        clic(R.id.cambiaPunto);
        assertEquals(s(R.string.strPuntosInsufisientes), toast());

        cantidad(R.id.spinnerCreditos, 2);
        clic(R.id.cambiaPunto);
        String[] m = mensaje(inicio);
        assertEquals(s(R.string.strActivaOk), m[0]);
        assertEquals(s(R.string.strActivCrediOk2, "2"), m[1]);
        Entorno.esperar(() -> texto(R.id.misPuntos).equals("50"));
        assertEquals(2, Entorno.valor("SELECT credito FROM creditos"));
    }

    private Activity cliente(int puntos) throws Exception {
        Entorno.limpiar();
        int id = Entorno.cliente("luis@t.co", "Luis", "clave123");
        Entorno.ejecutar("UPDATE creditos SET puntos = ? WHERE id_creditos = ?", puntos, id);
        return entrar("luis@t.co");
    }

    @Test
    public void puntosYPortalDePremios() throws Exception {
        cliente(120);
        menu(R.id.itmenuPuntos);
        Entorno.esperar(() -> texto(R.id.misPuntos).length() > 0);
        assertEquals("120", texto(R.id.misPuntos));
        clic(R.id.linck);
        assertEquals(s(R.string.strPortalPremios), texto(R.id.tvTituloEnbarra));
        assertEquals(Inicio.identificador + ",luis@t.co,1,5,Luis," + TOKEN,
                datos(url(), "https://portal.example/pages/premios.php?d="));
    }

    // Puntos se abre con el servidor caído y el usuario vuelve antes de que la consulta falle.
    @Test
    public void puntosSinServidorYaCerrados() throws Exception {
        cliente(120);
        // The menu opens while queries are held and the server is unset. Back is pressed before
        // the held query is released to fail, and the main menu must stay in front.
        CountDownLatch lento = Entorno.retener();
        String host = Entorno.sinServidor();
        try {
            menu(R.id.itmenuPuntos);
            inicio.onBackPressed();
            idle();
            Entorno.soltar(lento);
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        assertEquals(s(R.string.strMenu_principal), texto(R.id.tvTituloEnbarra));
    }

    private void pestana(int n) {
        ((TabLayout) inicio.findViewById(R.id.pestanas)).getTabAt(n).select();
        idle();
    }

    // Créditos y Puntos cargan con el servidor caído y el usuario cambia de pestaña antes de que fallen.
    @Test
    public void pestanasSinServidorYaCerradas() throws Exception {
        creditos(0, 0);
        CountDownLatch lento = Entorno.retener();
        String host = Entorno.sinServidor();
        try {
            pestana(1);
            pestana(0);
            pestana(1);
            Entorno.soltar(lento);
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        // Even after the tabs have changed, the failed load still ends in an error Mensaje.
        assertEquals(s(R.string.strErrorConexion), mensaje(inicio)[0]);
    }

    // Alguna consulta de la app espera una tabla bloqueada (un servidor lento).
    private static boolean enEspera() {
        try {
            return ((Number) Entorno.valor("SELECT COUNT(*) FROM information_schema.PROCESSLIST"
                    + " WHERE STATE LIKE 'Waiting for table%'")).intValue() > 0;
        } catch (java.sql.SQLException e) {
            // Wrapping the checked SQLException lets this method be passed to Entorno.esperar as
            // CreditoTest::enEspera.
            throw new IllegalStateException(e);
        }
    }

    // Activar mientras los créditos recargan con el servidor lento (tras activar un código, luego un crédito),
    // y antes de que carguen al abrir la pantalla.
    @Test
    public void activaMientrasCarga() throws Exception {
        // The balance starts at 25000, the code adds 20000, and each of the two loops buys one
        // credit for 10000, ending back at 25000 as checked below.
        creditos(25000, 0);
        Entorno.ejecutar("INSERT INTO codigos (codigo, valor, activo) VALUES ('BUENO123', 20000, 1)");
        ((EditText) inicio.findViewById(R.id.inpCodigo)).setText("BUENO123");
        clic(R.id.activaCodigo);
        assertEquals(s(R.string.strActivaOk), mensaje(inicio)[0]);
        for (int vez = 0; vez < 2; vez++) {
            try (Connection c = Entorno.db(); Statement st = c.createStatement()) {
                // The write lock blocks the refresh's query on creditos. Waiting on enEspera makes
                // sure the refresh is really stuck before the purchase is sent alongside it.
                st.execute("LOCK TABLES creditos WRITE");
                PrincipalApp.deslizar((SwipeRefreshLayout) inicio.findViewById(R.id.fragCreditos));
                Entorno.esperar(CreditoTest::enEspera);
                cantidad(R.id.spinnerCantCreditos, 1);
                clic(R.id.activaCredito);
                st.execute("UNLOCK TABLES");
            }
            assertEquals(s(R.string.strActivaOk), mensaje(inicio)[0]);
        }
        assertEquals(25000, Entorno.valor("SELECT saldo FROM creditos"));

        inicio.onBackPressed();
        // After leaving and coming back with queries held, a purchase tried before the balance
        // loads gets the insufficient-balance toast.
        PrincipalApp.cargado(inicio);
        CountDownLatch lento = Entorno.retener();
        menu(R.id.itmenuCreditos);
        cantidad(R.id.spinnerCantCreditos, 1);
        clic(R.id.activaCredito);
        assertEquals(s(R.string.strSldoInsuficiente), toast());
        Entorno.soltar(lento);
    }

    // Con el servidor lento (la tabla bloqueada) el usuario activa y sale antes de la respuesta.
    private void activaYSale(String tabla, int boton, Runnable sale) throws Exception {
        // The try-with-resources closes the connection even if a step fails, and MySQL drops a
        // session's table locks when it ends.
        try (Connection c = Entorno.db(); Statement st = c.createStatement()) {
            st.execute("LOCK TABLES " + tabla + " WRITE");
            clic(boton);
            // ProgresoCarga must have started before the user leaves, so the request is truly in
            // flight.
            Entorno.iniciada(inicio, ProgresoCarga.class);
            sale.run();
            idle();
            st.execute("UNLOCK TABLES");
        }
        Entorno.terminadas();
    }

    @Test
    public void activaYSaleAntesDeLaRespuesta() throws Exception {
        // One credit for 10000 leaves 15000, the code adds 20000 for 35000, and 100 points buy the
        // second credit, so 2 credits and 35000 are expected.
        creditos(25000, 250);
        Entorno.ejecutar("INSERT INTO codigos (codigo, valor, activo) VALUES ('BUENO123', 20000, 1)");
        cantidad(R.id.spinnerCantCreditos, 1);
        activaYSale("creditos", R.id.activaCredito, inicio::onBackPressed);
        menu(R.id.itmenuCreditos);
        Entorno.esperar(() -> texto(R.id.valorSaldo).length() > 0);
        ((EditText) inicio.findViewById(R.id.inpCodigo)).setText("BUENO123");
        activaYSale("codigos", R.id.activaCodigo, inicio::onBackPressed);
        menu(R.id.itmenuCreditos);
        pestana(1);
        Entorno.esperar(() -> texto(R.id.misPuntos).length() > 0);
        cantidad(R.id.spinnerCreditos, 1);
        activaYSale("creditos", R.id.cambiaPunto, () -> pestana(0));
        assertEquals(2, Entorno.valor("SELECT credito FROM creditos"));
        assertEquals(35000, Entorno.valor("SELECT saldo FROM creditos"));
    }

    // El cliente con una serenata por pagar, en el perfil del artista; devuelve {artista, cliente}.
    private int[] pago() throws Exception {
        Entorno.limpiar();
        int art = Entorno.artista("duo@t.co", "Duo Sol", "clave123", "Bogota", "Mariachi");
        Entorno.ejecutar("UPDATE artistas SET apikey = 'APIKEY-123', merchantid = 508029, accountId = 512321 WHERE id_artista = ?", art);
        int cli = Entorno.cliente("luis@t.co", "Luis", "clave123");
        // An estado 9 contract with the current unixtime. After the tutorial item is hidden, it
        // makes btnVerArtista appear and the artist profile offer creditCard.
        Entorno.ejecutar("INSERT INTO contratos (id_artista, id_cliente, nombre_artista, estado, unixtime) VALUES (?, ?, 'Duo Sol', 9, ?)",
                art, cli, System.currentTimeMillis());
        entrar("luis@t.co");
        menu(R.id.itmenuOcultarTutor);
        Entorno.esperar(() -> inicio.findViewById(R.id.btnVerArtista).getVisibility() == View.VISIBLE);
        clic(R.id.btnVerArtista);
        Entorno.esperar(() -> inicio.findViewById(R.id.creditCard) != null);
        return new int[]{art, cli};
    }

    @Test
    public void pagaAlArtista() throws Exception {
        int[] ids = pago();
        clic(R.id.creditCard);
        Entorno.esperar(() -> url() != null);
        assertEquals(s(R.string.strPagar) + " Duo Sol", texto(R.id.tvTituloEnbarra));
        // The payment string holds the client id, email, 1, 5, the client's name, the artist's
        // name, the artist id, the token, the API key, the merchant id and the account id.
        assertEquals(ids[1] + ",luis@t.co,1,5,Luis,Duo Sol," + ids[0] + "," + TOKEN + ",APIKEY-123,508029,512321",
                datos(url(), "https://app.example/pages/pagos.php?d="));
    }

    // Pagar con el servidor caído: el usuario vuelve al perfil antes de que falle la consulta.
    @Test
    public void pagoSinServidorYaCerrado() throws Exception {
        pago();
        CountDownLatch lento = Entorno.retener();
        String host = Entorno.sinServidor();
        try {
            clic(R.id.creditCard);
            inicio.onBackPressed();
            idle();
            Entorno.soltar(lento);
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        assertEquals("Duo Sol", texto(R.id.tvTituloEnbarra));
    }

    private Intent navegador() {
        // A one-element array lets the lambda store the intent. The wait skips started activities
        // until one is an ACTION_VIEW.
        Intent[] i = new Intent[1];
        Entorno.esperar(() -> (i[0] = shadowOf(inicio).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(i[0].getAction()));
        return i[0];
    }

    @Test
    public void contactaALaEmpresaYAbreSusSitios() throws Exception {
        cliente(0);
        menu(R.id.itmenuContactanos);
        clic(R.id.miweb);
        // The contact site's d parameter holds only the identifier.
        assertEquals("" + Inicio.identificador, datos(navegador().getDataString(), "https://contact-site.example/?d="));

        clic(R.id.btnContactanos);
        Activity contactar = Entorno.abrir(Entorno.iniciada(inicio, Contactar.class));
        EditText detalle = contactar.findViewById(R.id.inputDetalle);
        ((EditText) contactar.findViewById(R.id.inputNombre)).setText("Luis P");
        ((EditText) contactar.findViewById(R.id.inputAsunto)).setText("Factura");
        // The send button is taken as the last child of the detail field's parent.
        View enviar = ((ViewGroup) detalle.getParent()).getChildAt(((ViewGroup) detalle.getParent()).getChildCount() - 1);
        enviar.performClick();
        // An empty detail is refused with a toast before anything is saved.
        assertEquals(s(R.string.strDetalleVacio), toast());
        detalle.setText("Necesito mi factura");
        enviar.performClick();
        Intent m = Entorno.iniciada(contactar, Mensaje.class);
        assertEquals(s(R.string.strEnvioCorecto), m.getStringExtra("titulom"));
        // A result carrying termino = 1 finishes Contactar. The saved row is then read back as one
        // '|'-joined string with CONCAT_WS.
        shadowOf(contactar).receiveResult(m, Activity.RESULT_OK, new Intent().putExtra("termino", 1));
        assertTrue(contactar.isFinishing());
        assertEquals("contacto|Luis P|Luis|Factura|Necesito mi factura|luis@t.co|" + Inicio.identificador,
                Entorno.valor("SELECT CONCAT_WS('|', tipo, nombre, nombre_usuario, asunto, detalle, correo, id_usuario) FROM contactos"));

        menu(R.id.itmenuTrabaja);
        clic(R.id.miweb);
        assertEquals("" + Inicio.identificador, datos(navegador().getDataString(), "https://booking-site.example/?d="));
    }

    @Test
    public void artistaPideSoporte() throws Exception {
        Entorno.limpiar();
        Entorno.artista("ana@t.co", "Ana", "clave123", "Bogota", "Mariachi");
        // Sets nombre_artista on every artist row. The support form prefills the name with it, as
        // the next assertion shows.
        Entorno.ejecutar("UPDATE artistas SET nombre_artista = 'Trio Ana'");
        entrar("ana@t.co");
        menu(R.id.itmenuServicio);
        Activity soporte = Entorno.abrir(Entorno.iniciada(inicio, ServicioCliente.class));
        EditText detalle = soporte.findViewById(R.id.inputDetalle);
        assertEquals("Trio Ana", ((EditText) soporte.findViewById(R.id.inputNombre)).getText().toString());
        ((EditText) soporte.findViewById(R.id.inputAsunto)).setText("Pagos");
        detalle.setText("No veo mi pago");
        ((ViewGroup) detalle.getParent()).getChildAt(((ViewGroup) detalle.getParent()).getChildCount() - 1).performClick();
        Intent m = Entorno.iniciada(soporte, Mensaje.class);
        assertEquals(s(R.string.strEnvioCorecto), m.getStringExtra("titulom"));
        shadowOf(soporte).receiveResult(m, Activity.RESULT_OK, new Intent().putExtra("termino", 1));
        assertTrue(soporte.isFinishing());
        assertEquals("soporte|Trio Ana|Trio Ana|Pagos|No veo mi pago|ana@t.co|" + Inicio.identificador,
                Entorno.valor("SELECT CONCAT_WS('|', tipo, nombre, nombre_usuario, asunto, detalle, correo, id_usuario) FROM contactos"));
    }
}
