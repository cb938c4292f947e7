/*
 * Checks the home status panel. panel pulls swipePrincipal to refresh, waits with cargado, and
 * renders the text and the visible buttons as one string, e.g. "text | btnA+ btnB-".
 * panelDelCliente takes a single contract through its states and then adds a La Playa request with
 * postulations. panelDelArtista checks the name, the star rating and the stored promedio.
 * refrescoRechazadoYCreditos points the app at a local socket that closes every connection, then
 * opens Créditos.
 */
package com.pelvelio.tuserenataco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

/** The home status panel for a client in each contract state, and for an artist. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalEstadoTest {

    @After
    public void cerrar() {
        PrincipalApp.cerrar();
    }

    /** The shown buttons of the panel, + enabled, - disabled. */
    private static void botones(View v, StringBuilder s) {
        // CheckBox is excluded because it extends Button; views that are not shown are skipped,
        // and view groups are searched in child order.
        if (v instanceof Button && !(v instanceof CheckBox) && v.isShown()) {
            // Each button adds its resource entry name and + or -, followed by a space.
            s.append(v.getResources().getResourceEntryName(v.getId())).append(v.isEnabled() ? "+ " : "- ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                botones(((ViewGroup) v).getChildAt(i), s);
            }
        }
    }

    /** Pulls the panel to refresh and reads its text and buttons. */
    private static String panel(Inicio a) throws Exception {
        PrincipalApp.deslizar(a.findViewById(R.id.swipePrincipal));
        PrincipalApp.cargado(a);
        // With no text and no buttons this gives "| ", which trim turns into "|", as
        // panelDelArtista expects.
        StringBuilder s = new StringBuilder(((TextView) a.findViewById(R.id.textoMensajePriccipal)).getText() + " | ");
        botones(a.findViewById(R.id.swipePrincipal), s);
        return s.toString().trim();
    }

    @Test
    public void panelDelCliente() throws Exception {
        Entorno.limpiar();
        int artista = Entorno.artista("gallos@x.co", "Los Gallos", "clave1", "Bogotá", "Mariachi");
        int cliente = Entorno.cliente("ana@x.co", "Ana", "clave1");
        Inicio a = PrincipalApp.entrar("ana@x.co", "clave1");
        String serenatas = "btnSerenatas+ btnReservaYa+";
        assertEquals("| " + serenatas, panel(a));

        long ahora = System.currentTimeMillis();
        // unixtime is 30 minutes ahead (1 800 000 ms).
        Entorno.ejecutar("INSERT INTO contratos (id_artista, id_cliente, nombre_artista, fecha, hora, unixtime, genero, estado, prorroga)"
                + " VALUES (?, ?, 'Los Gallos', '2030-01-01', '20:00', ?, 'Mariachi', 1, 1)", artista, cliente, ahora + 1800000);
        // Each row pairs an estado value with the panel text and buttons expected for it.
        Object[][] estados = {
                {1, "Esperando la respuesta de Los Gallos. | btnVerArtista+ btnCancela+"},
                {8, "Los Gallos informa que llegó. Confirma su llegada. | btnVerArtista+ btnMasTiempo- btnYaLlego+"},
                {9, "Los Gallos está dando tu serenata. Confírmala al terminar. | btnVerArtista+ btnConfirma+ btnCancela-"},
                {10, "Pediste más tiempo a Los Gallos. Espera su respuesta. | btnVerArtista+ btnCancelaExtension+"},
                {3, "Los Gallos no pudo aceptar tu serenata. | btnVerArtista+ " + serenatas},
                {5, "Los Gallos canceló la serenata del 2030-01-01 a las 20:00. | btnVerArtista+ " + serenatas},
                {6, "| " + serenatas}};
        for (Object[] e : estados) {
            // Only one contract exists, so the update without WHERE changes just that contract.
            Entorno.ejecutar("UPDATE contratos SET estado = ?", e[0]);
            assertEquals(e[1], panel(a));
        }
        Entorno.ejecutar("UPDATE contratos SET estado = 2");
        String pendiente = panel(a);
        // A regex because the date's wording is not fixed; (?s) lets .+ and \s* cross line breaks.
        assertTrue(pendiente, pendiente.matches("(?s)Los Gallos \\(Mariachi\\) tiene tu serenata el .+ a las 20:00\\.\\s*"
                + "Se agregan 20 minutos más\\. \\| btnVerArtista\\+ btnConfirma- btnCancela\\+ btnMasTiempo\\+ btnYaLlego-"));
        // State 7 with unixtime six hours in the past gives the empty client panel.
        Entorno.ejecutar("UPDATE contratos SET estado = 7, unixtime = ?", ahora - 6 * 3600000);
        assertEquals("| " + serenatas, panel(a));

        // tiempo is in seconds, one hour ahead; ejecutar's return value is used as ideven in the
        // postulations below.
        long playa = Entorno.ejecutar("INSERT INTO laplaya (id_cliente, nombre, ciudad, genero, tiempo) VALUES (?, 'Ana', 'Bogotá', 'Mariachi', ?)",
                cliente, ahora / 1000 + 3600);
        assertEquals("Tu solicitud está publicada. Espera a que los artistas se postulen. | btnQuitar+", panel(a));
        Entorno.ejecutar("INSERT INTO postulaciones (ideven, idcliente, idartista) VALUES (?, ?, ?)", playa, cliente, artista);
        // The second postulation uses artista + 100, which is no seeded artist; the count shown is
        // still 2.
        Entorno.ejecutar("INSERT INTO postulaciones (ideven, idcliente, idartista) VALUES (?, ?, ?)", playa, cliente, artista + 100);
        assertEquals("¡Tienes artistas postulados! | btnQuitar+", panel(a));
        assertEquals("2", ((TextView) a.findViewById(R.id.cuentaPostulados)).getText().toString());
        assertTrue(a.findViewById(R.id.contieneCuenta).isShown() && a.findViewById(R.id.pulsaAqui).isShown());
    }

    private static String estrellas(Inicio a) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            // The five stars are found by the tags "1" to "5" inside miRankig.
            CheckBox c = a.findViewById(R.id.miRankig).findViewWithTag(String.valueOf(i));
            // '*' marks a checked star and '.' an unchecked one, and '!' follows an enabled star,
            // so "***.." means three checked and none enabled.
            s.append(c.isChecked() ? '*' : '.').append(c.isEnabled() ? "!" : "");
        }
        return s.toString();
    }

    @Test
    public void panelDelArtista() throws Exception {
        Entorno.limpiar();
        int artista = Entorno.artista("gallos@x.co", "Los Gallos", "clave1", "Bogotá", "Mariachi");
        Entorno.ejecutar("UPDATE artistas SET promedio = 3 WHERE id_artista = ?", artista);
        Inicio a = PrincipalApp.entrar("gallos@x.co", "clave1");
        assertEquals("Los Gallos", ((TextView) a.findViewById(R.id.nombreDelGrupo)).getText().toString());
        assertEquals("***..", estrellas(a));

        // The new average shows only after the refresh, which also stores it in the preferences.
        Entorno.ejecutar("UPDATE artistas SET promedio = 4 WHERE id_artista = ?", artista);
        assertEquals("|", panel(a));
        assertEquals("****.", estrellas(a));
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(a).getInt("promedio", 0));
    }

    /** A refresh that a full server turns away (it takes the connection and closes it); then the credits screen. */
    @Test
    public void refrescoRechazadoYCreditos() throws Exception {
        Entorno.limpiar();
        Entorno.artista("gallos@x.co", "Los Gallos", "clave1", "Bogotá", "Mariachi");
        Inicio a = PrincipalApp.entrar("gallos@x.co", "clave1");
        String host = System.getProperty("tuserenata.db.host");
        // try-with-resources closes the socket at the end, which makes accept throw and ends the
        // thread below.
        try (ServerSocket lleno = new ServerSocket(3306, 50, InetAddress.getByName("127.0.44.1"))) {
            new Thread(() -> {
                while (true) {
                    try {
                        lleno.accept().close();
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
            // The next connection goes to the socket, which accepts it and closes it at once.
            System.setProperty("tuserenata.db.host", "127.0.44.1");
            // The refused refresh leaves the panel empty.
            assertEquals("|", panel(a));
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
        PrincipalApp.elegir(a, R.id.itmenuCreditos);
        // Créditos loads after the host is restored and fills valorSaldo.
        Entorno.esperar(() -> ((TextView) a.findViewById(R.id.valorSaldo)).getText().length() > 0);
    }
}
