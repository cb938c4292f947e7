/*
 * Integration tests that drive ConsultasSQL against a real database, the same way the app's
 * screens call it, and check both return codes and stored rows. Before each test the database is
 * cleared and one client and one artist are created. Calls that act for the signed-in user depend
 * on the static fields of Inicio, so tests use como() to switch users before those calls. Small
 * helpers read single values back through Entorno, so each test can follow a contract, a credit
 * balance, a posting or a notification through its successive states.
 */
package com.pelvelio.tuserenataco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The server's rules (src/main/sql/tuserenatapp.sql) through ConsultasSQL, called as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class ServidorReglasTest {

    /**
     * Shared by all tests; cli and art hold the ids of the client and artist that datos() creates
     * before every test.
     */
    private ConsultasSQL q;
    private int cli, art;

    @Before
    public void datos() throws Exception {
        // Clearing first keeps ids, credits and contracts from one test from reaching the next,
        // since several assertions expect exactly one row.
        Entorno.limpiar();
        q = new ConsultasSQL();
        cli = Entorno.cliente("cli@x.co", "Cliente", "clave1");
        art = Entorno.artista("art@x.co", "Los Art", "clave2", "Bogota", "Mariachis");
    }

    private static Connection c() throws Exception {
        return ConexionSQL.conectar();
    }

    /**
     * Sets who the app thinks is signed in; the id and the email must both name the same user, or
     * calls mixing them would act on different rows.
     */
    private static void como(int id, String correo) {
        Inicio.identificador = id;
        Inicio.correo = correo;
    }

    /**
     * The cast to Number followed by longValue gives assertEquals a long, whatever numeric type
     * the driver hands back for a count or a column.
     */
    private static long num(String sql, Object... valores) throws Exception {
        return ((Number) Entorno.valor(sql, valores)).longValue();
    }

    private static long estado(int contrato) throws Exception {
        return num("SELECT estado FROM contratos WHERE id_contrato = ?", contrato);
    }

    /**
     * Returns the estado of the first row; the tests show a row always comes back, with estado 3
     * for an unknown email or a wrong password.
     */
    private int entra(String correo, String clave) throws Exception {
        return q.consultaUsuarios(c(), correo, Hash.sha1(clave)).get(0).getEstado();
    }

    /** A request to the artist as Contratar sends it, by the client set with como(). */
    private int contrato(int artista, int evento) throws Exception {
        // Keys mirror what Contratar sends; evento 0 asks the artist directly, while a posting id
        // ties the contract to that posting, as laPlaya() shows.
        Map<String, String> m = new HashMap<>();
        m.put("idarti", "" + artista);
        m.put("nombre_artista", "Los Art");
        m.put("nombre", "Cliente");
        m.put("direc", "Calle 1");
        m.put("posit", "4.7,-74.0");
        m.put("telefono", "3001234567");
        m.put("motivo", "Cumpleanos");
        m.put("fecha", "2030-01-02");
        m.put("hora", "20:00");
        m.put("unixtime", "1893618000000");
        m.put("ciudad", "Bogota");
        m.put("genero", "Mariachis");
        m.put("evento", "" + evento);
        return q.contratArtista(c(), m);
    }

    private void creditos(int id, int credito, String expira) throws Exception {
        // expira is an SQL fragment appended to UNIX_TIMESTAMP(): "- 60" makes the credit expire a
        // minute ago, and "+ 3600" keeps it valid for an hour.
        Entorno.ejecutar("UPDATE creditos SET credito = ?, expira_credito = UNIX_TIMESTAMP() + " + expira
                + " WHERE id_creditos = ?", credito, id);
    }

    @Test
    public void estadosDeEntrada() throws Exception {
        // cambio = 1 must come back in the login row, checked below.
        Entorno.ejecutar("UPDATE usuarios SET cambio = 1 WHERE id_usuario = ?", cli);
        int bloqueado = Entorno.cliente("no@x.co", "Bloqueado", "clave3");
        Entorno.ejecutar("UPDATE usuarios SET estado = 0 WHERE id_usuario = ?", bloqueado);
        Entorno.ejecutar("UPDATE usuarios SET estado = 2 WHERE id_usuario = ?",
                Entorno.cliente("pend@x.co", "Pendiente", "clave4"));

        ModelUsuarios u = q.consultaUsuarios(c(), "cli@x.co", Hash.sha1("clave1")).get(0);
        assertEquals(cli, u.getId_usuario());
        assertEquals("Cliente", u.getNombre());
        assertEquals(1, u.getEstado());
        assertEquals(5, u.getNivel());
        assertEquals(1, u.getCambio());
        // A successful login stores the device's Firebase token on the user; the blocked user's
        // token stays null.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                Entorno.valor("SELECT token FROM usuarios WHERE id_usuario = ?", cli));
        assertEquals(0, entra("no@x.co", "clave3"));
        assertNull(Entorno.valor("SELECT token FROM usuarios WHERE id_usuario = ?", bloqueado));
        assertEquals(2, entra("pend@x.co", "clave4"));
        // A wrong password for an existing email gives the same 3 as an unknown email.
        assertEquals(3, entra("cli@x.co", "clave2"));
        assertEquals(3, entra("nadie@x.co", "clave1"));
        // Clients come back with nivel 5 and artists with nivel 4.
        assertEquals(4, q.consultaUsuarios(c(), "art@x.co", Hash.sha1("clave2")).get(0).getNivel());

        // A Facebook lookup of an unregistered email also answers 3.
        assertEquals(3, q.consultaUsuuarioFacebook(c(), "fb@x.co", "Face").get(0).getEstado());
        u = q.consultaUsuuarioFacebook(c(), "cli@x.co", "Cliente").get(0);
        assertEquals(1, u.getEstado());
        assertEquals(cli, u.getId_usuario());

        // The lookup by id answers 0 for a blocked user and for an id that does not exist.
        assertEquals(4, q.consultaUsuarios(c(), art).get(0).getNivel());
        assertEquals(0, q.consultaUsuarios(c(), bloqueado).get(0).getEstado());
        assertEquals(0, q.consultaUsuarios(c(), 999999).get(0).getEstado());
    }

    @Test
    public void registro() throws Exception {
        // The password is hashed before the call, and the other values are stored as given, as the
        // CONCAT_WS check shows.
        int id = q.registraUsuarios(c(), "nuevo@x.co", "Nuevo", Hash.sha1("secreta"), "android-1", "K7Q2ZX", "2000-1-5");
        assertTrue(id > 0);
        // The last field counts the credits rows keyed by the new user's id, so registration
        // creates exactly one.
        assertEquals("5|K7Q2ZX|2000-1-5|android-1|1", Entorno.valor("SELECT CONCAT_WS('|', nivel, codigo, fecha_nacimiento, "
                + "dispositivo, (SELECT COUNT(*) FROM creditos WHERE id_creditos = ?)) FROM usuarios WHERE id_usuario = ?", id, id));
        // A new email registration starts pending, with estado 2.
        assertEquals(2, entra("nuevo@x.co", "secreta"));
        // A repeated email, whether new or existing, returns 0, and neither existing account's
        // login changes.
        assertEquals(0, q.registraUsuarios(c(), "nuevo@x.co", "Otro", Hash.sha1("otra"), "android-2", "AAAA", "1999-1-1"));
        assertEquals(0, q.registraUsuarios(c(), "cli@x.co", "Otro", Hash.sha1("otra"), "android-2", "AAAA", "1999-1-1"));
        assertEquals(2, entra("nuevo@x.co", "secreta"));
        assertEquals(1, entra("cli@x.co", "clave1"));

        // A Facebook account is active at once (estado 1), unlike an email registration.
        int fb = q.registraUsuarioFacebook(c(), "fb@x.co", "Face Book", "fb-77", "android-1", "001", "1990-2-3");
        assertTrue(fb > id);
        ModelUsuarios u = q.consultaUsuuarioFacebook(c(), "fb@x.co", "Face Book").get(0);
        assertEquals(fb, u.getId_usuario());
        assertEquals(1, u.getEstado());
        assertEquals(5, u.getNivel());
        // Registering the same Facebook account again returns 0 and adds no second credits row.
        assertEquals(0, q.registraUsuarioFacebook(c(), "fb@x.co", "Face Book", "fb-77", "android-1", "001", "1990-2-3"));
        assertEquals(1, num("SELECT COUNT(*) FROM creditos WHERE id_creditos = ?", fb));
    }

    @Test
    public void cambioDeClave() throws Exception {
        int bloqueado = Entorno.cliente("no@x.co", "Bloqueado", "clave3");
        Entorno.ejecutar("UPDATE usuarios SET estado = 0 WHERE id_usuario = ?", bloqueado);

        // actualizaClave takes the plain password and hashes it itself, because the login below
        // succeeds with Hash.sha1 of it; the last argument becomes the cambio flag.
        assertEquals(1, q.actualizaClave(c(), "cli@x.co", "Gen12345", 1));
        assertEquals(3, entra("cli@x.co", "clave1"));
        assertEquals(1, q.consultaUsuarios(c(), "cli@x.co", Hash.sha1("Gen12345")).get(0).getCambio());
        assertEquals(1, q.actualizaClave(c(), "cli@x.co", "mia123", 0));
        ModelUsuarios u = q.consultaUsuarios(c(), "cli@x.co", Hash.sha1("mia123")).get(0);
        assertEquals(1, u.getEstado());
        assertEquals(0, u.getCambio());

        // A blocked account gets 0, and its password stays unchanged.
        assertEquals(0, q.actualizaClave(c(), "no@x.co", "otra12", 0));
        assertEquals(0, entra("no@x.co", "clave3"));
        assertEquals(3, entra("no@x.co", "otra12"));
        // An unknown email gets 3, and no user row is created for it.
        assertEquals(3, q.actualizaClave(c(), "nadie@x.co", "otra12", 1));
        assertEquals(0, num("SELECT COUNT(*) FROM usuarios WHERE correo = 'nadie@x.co'"));
    }

    @Test
    public void creditosCodigosYPuntos() throws Exception {
        // One active code worth 25000 and one inactive code, to cover every activaCodigo answer.
        Entorno.ejecutar("INSERT INTO codigos (codigo, valor, activo) VALUES ('ACTIVO01', 25000, 1), ('INACTIV1', 9000, 0)");
        como(art, "art@x.co");
        // Answers traced here: 2 for an unknown code, 0 for an inactive one, 1 when it is applied
        // and 3 once it has been used.
        assertEquals(2, q.activaCodigo(c(), "NOEXISTE"));
        assertEquals(0, q.activaCodigo(c(), "INACTIV1"));
        assertEquals(1, q.activaCodigo(c(), "ACTIVO01"));
        assertEquals(3, q.activaCodigo(c(), "ACTIVO01"));
        assertEquals(25000, q.getListCreditos(c()).get(0).getSaldo());
        como(cli, "cli@x.co");
        // A used code stays used for everyone: the client gets 3 and its balance stays 0.
        assertEquals(3, q.activaCodigo(c(), "ACTIVO01"));
        assertEquals(0, q.getListCreditos(c()).get(0).getSaldo());

        como(art, "art@x.co");
        // Asking for 3 credits with a 25000 balance returns 0 and leaves the balance untouched.
        assertEquals(0, q.activaCredito(c(), 3));
        assertEquals(25000, q.getListCreditos(c()).get(0).getSaldo());
        // Two credits cost 20000 here: 25000 becomes 5000, credito becomes 2, and the expiry is
        // set about 30 days (2592000 s) ahead.
        assertEquals(1, q.activaCredito(c(), 2));
        ModelCreditos cr = q.getListCreditos(c()).get(0);
        assertEquals(5000, cr.getSaldo());
        assertEquals(2, cr.getCredito());
        // 120 seconds of tolerance covers the time between the server's clock and this line.
        assertEquals(System.currentTimeMillis() / 1000 + 30 * 86400, cr.getExpira_credito(), 120);

        // Two credits that expired a minute ago, with 10000 of balance and 250 points.
        creditos(art, 2, "- 60");
        Entorno.ejecutar("UPDATE creditos SET saldo = 10000, puntos = 250 WHERE id_creditos = ?", art);
        assertEquals(1, q.activaCredito(c(), 1));
        // The result is 1, not 3, so expired credits are not added to a new purchase.
        assertEquals(1, q.getListCreditos(c()).get(0).getCredito());

        // 3 credits for 300 points and 2 for 100 are both refused, and the 250 points stay.
        assertEquals(0, q.activaCreditoRegalo(c(), 3, 300));
        assertEquals(0, q.activaCreditoRegalo(c(), 2, 100));
        assertEquals(250, q.getPuntos(c()));
        // 2 credits for 200 points are accepted: 250 - 200 leaves 50 points, and the valid credit
        // of 1 plus 2 gives 3.
        assertEquals(1, q.activaCreditoRegalo(c(), 2, 200));
        assertEquals(50, q.getPuntos(c()));
        assertEquals(3, q.getListCreditos(c()).get(0).getCredito());
    }

    @Test
    public void vidaDelContrato() throws Exception {
        como(cli, "cli@x.co");
        int con = contrato(art, 0);
        // A direct request starts at estado 1 with playa 0, and keeps the unixtime that was sent
        // unchanged.
        ModelInfoCentral info = q.getListaInfoCentral(c()).get(0);
        assertEquals(con, info.getId_contrato());
        assertEquals(1, info.getEstado());
        assertEquals(art, info.getId_artista());
        assertEquals(1893618000000L, info.getUnixtime());
        assertEquals(0, info.getPlaya());

        como(art, "art@x.co");
        assertEquals("Cliente", q.verLisaContratos(c(), art).get(0).getNombre_registrado());
        // Nothing moves before acceptance: informing arrival returns 0, and so does accepting
        // without credit or with expired credit.
        assertEquals(0, q.informaLlegada(c(), con));
        assertEquals(0, q.aceptaSerenata(c(), con, cli));
        creditos(art, 1, "- 60");
        assertEquals(0, q.aceptaSerenata(c(), con, cli));
        assertEquals(1, estado(con));
        creditos(art, 1, "+ 3600");
        // Acceptance needs a valid credit and uses it up: estado goes 1 to 2 and credito goes 1 to
        // 0.
        assertEquals(1, q.aceptaSerenata(c(), con, cli));
        assertEquals(2, estado(con));
        assertEquals(0, num("SELECT credito FROM creditos WHERE id_creditos = ?", art));
        creditos(art, 1, "+ 3600");
        // A second acceptance returns 0 and uses no credit, so the 1 just granted remains.
        assertEquals(0, q.aceptaSerenata(c(), con, cli));
        assertEquals(1, num("SELECT credito FROM creditos WHERE id_creditos = ?", art));

        // Three rounds of extension, each asked by the client and accepted by the artist.
        for (int i = 1; i <= 3; i++) {
            como(cli, "cli@x.co");
            // The client cannot confirm arrival before the artist reports it.
            assertEquals(0, q.confirmallegada(c(), con));
            assertEquals(1, q.agregaProrroga(c(), con));
            // A pending extension holds the contract at estado 10; a second request and the
            // artist's arrival report both return 0 until it is accepted.
            assertEquals(10, estado(con));
            assertEquals(0, q.agregaProrroga(c(), con));
            como(art, "art@x.co");
            assertEquals(0, q.informaLlegada(c(), con));
            // Acceptance answers 1 once and 0 afterwards, which closes the round for the next
            // iteration.
            assertEquals(1, q.aceptaExtension(c(), con, cli));
            assertEquals(0, q.aceptaExtension(c(), con, cli));
        }
        como(cli, "cli@x.co");
        // The fourth request returns 2 and leaves estado at 2, so three extensions is the limit.
        assertEquals(2, q.agregaProrroga(c(), con));
        info = q.getListaInfoCentral(c()).get(0);
        assertEquals(2, info.getEstado());
        assertEquals(3, info.getProrroga());

        como(art, "art@x.co");
        // Arrival moves estado 2 to 8; the artist cannot close before the client has confirmed.
        assertEquals(1, q.informaLlegada(c(), con));
        assertEquals(8, estado(con));
        assertEquals(0, q.terminarSerenata(c(), con, "Pronto", 5));
        como(cli, "cli@x.co");
        // Rating returns 0 until arrival is confirmed (estado 9), then 1, moving estado to 6; a
        // second rating returns 0 and is not stored.
        assertEquals(0, q.confirmaSerenata(c(), con, "Antes", 4, cli, art));
        assertEquals(1, q.confirmallegada(c(), con));
        assertEquals(9, estado(con));
        assertEquals(1, q.confirmaSerenata(c(), con, "Muy bien", 4, cli, art));
        assertEquals(6, estado(con));
        assertEquals(0, q.confirmaSerenata(c(), con, "Otra vez", 1, cli, art));
        ModelComenta comenta = q.getListComenta(c(), art).get(0);
        assertEquals("Muy bien", comenta.getComentario());
        assertEquals(4, comenta.getPuntos());
        // With one rating of 4 points, the artist's average is 4.
        assertEquals(4, q.buscArtistaPorId(c(), art).get(0).getPromedio());

        como(art, "art@x.co");
        // Closing returns the contract id, sets estado 0 and stores the artist's comment under the
        // client's id; a repeat returns 0.
        assertEquals(con, q.terminarSerenata(c(), con, "Buen cliente", 5));
        assertEquals(0, estado(con));
        assertEquals(0, q.terminarSerenata(c(), con, "Otra vez", 1));
        List<ModelComenta> sobreCliente = q.getListComenta(c(), cli);
        assertEquals(1, sobreCliente.size());
        assertEquals("Buen cliente", sobreCliente.get(0).getComentario());
        assertEquals(5, sobreCliente.get(0).getPuntos());
    }

    @Test
    public void cancelaciones() throws Exception {
        int otro = Entorno.artista("otro@x.co", "Otro", "clave5", "Bogota", "Mariachis");
        como(cli, "cli@x.co");
        // Four requests from the same client, each led to a different state before cancelling.
        int espera = contrato(art, 0), artista = contrato(art, 0), acepta = contrato(art, 0), llego = contrato(art, 0);
        como(art, "art@x.co");
        // Three valid credits pay for the three acceptances below, one each.
        creditos(art, 3, "+ 3600");
        // An artist cancelling a request not yet accepted changes nothing: estado stays 1.
        q.cancelaSerenataArtista(c(), espera, "Enfermo");
        assertEquals(1, estado(espera));
        for (int con : new int[]{artista, acepta, llego}) {
            q.aceptaSerenata(c(), con, cli);
        }
        q.informaLlegada(c(), llego);

        como(cli, "cli@x.co");
        // A pending request cancelled by the client goes to 4 with its reason stored; after
        // arrival (estado 8) the client's cancel has no effect.
        q.cancelaSerenata(c(), espera, "Cambio de planes", 0);
        assertEquals("4|Cambio de planes", Entorno.valor("SELECT CONCAT_WS('|', estado, motivo_cancela) FROM contratos WHERE id_contrato = ?", espera));
        q.cancelaSerenata(c(), llego, "Tarde", 0);
        assertEquals(8, estado(llego));

        como(otro, "otro@x.co");
        // An artist who does not own the contract cannot cancel it; estado stays 2.
        q.cancelaSerenataArtista(c(), artista, "Ajeno");
        assertEquals(2, estado(artista));
        como(art, "art@x.co");
        // The owner cancelling an accepted contract sets 5 with the reason, while contracts
        // already at 4 or 8 keep their estado.
        q.cancelaSerenataArtista(c(), artista, "Enfermo");
        assertEquals("5|Enfermo", Entorno.valor("SELECT CONCAT_WS('|', estado, motivo_cancela) FROM contratos WHERE id_contrato = ?", artista));
        q.cancelaSerenataArtista(c(), espera, "Enfermo");
        q.cancelaSerenataArtista(c(), llego, "Enfermo");
        assertEquals(4, estado(espera));
        assertEquals(8, estado(llego));

        como(cli, "cli@x.co");
        // A client cancel of an accepted contract also gives estado 5, storing the tipo passed
        // (2).
        q.cancelaSerenata(c(), acepta, "Vehiculo varado", 2);
        assertEquals("5|2", Entorno.valor("SELECT CONCAT_WS('|', estado, tipo_cancela) FROM contratos WHERE id_contrato = ?", acepta));
        // A contract the artist has already cancelled keeps estado 5.
        q.cancelaSerenata(c(), artista, "Otra", 0);
        assertEquals(5, estado(artista));
    }

    /**
     * Posts a request to the open board for the current user; segundos is how long it stays open,
     * stored as now plus that, as laPlaya() checks.
     */
    private int publica(String ciudad, int segundos) throws Exception {
        ModelPlaya p = new ModelPlaya();
        p.setNombre("Cliente");
        p.setCiudad(ciudad);
        p.setDireccion("Calle 1");
        p.setTelefono("3001234567");
        p.setMotivo("Aniversario");
        p.setGenero("Mariachis");
        p.setTiempo(segundos);
        p.setPosition("4.7,-74.0");
        return q.subeAPlaya(c(), p);
    }

    @Test
    public void laPlaya() throws Exception {
        int otroCli = Entorno.cliente("otro@x.co", "Otro", "clave5");
        como(otroCli, "otro@x.co");
        publica("Cali", 3600);
        // A posting already expired ten seconds ago, in the artist's city and genre, so that only
        // the time filter can keep it off the list.
        Entorno.ejecutar("INSERT INTO laplaya (id_cliente, nombre, ciudad, genero, tiempo) VALUES (?, 'Vencida', 'Bogota', 'Mariachis', UNIX_TIMESTAMP() - 10)", otroCli);
        como(cli, "cli@x.co");
        int primera = publica("Bogota", 1800);
        // A client's new posting turns the earlier one off, so only segunda is active.
        int segunda = publica("Bogota", 7200);
        assertEquals(segunda, num("SELECT id_even FROM laplaya WHERE id_cliente = ? AND activo = 1", cli));
        assertEquals(0, num("SELECT activo FROM laplaya WHERE id_even = ?", primera));
        ModelInfoCentral info = q.getListaInfoCentral(c()).get(0);
        assertEquals(1, info.getPlaya());
        assertEquals(segunda, info.getId_evento());

        como(art, "art@x.co");
        // getListaPlaya filters by these Inicio fields: the Cali posting and the expired one are
        // excluded, which leaves only segunda.
        Inicio.ciudad = "Bogota";
        Inicio.genero = "Mariachis";
        Inicio.nombre_artista = "Los Art";
        List<ModelPlaya> playa = q.getListaPlaya(c());
        assertEquals(1, playa.size());
        assertEquals(segunda, playa.get(0).getId_even());
        assertEquals(System.currentTimeMillis() / 1000 + 7200, playa.get(0).getTiempo(), 120);

        ModelChat m = new ModelChat();
        m.setId_chat(cli);
        m.setUser_envia("art@x.co");
        m.setUser_recibe("cli@x.co");
        m.setContenido("Podemos ir");
        // A proposal returns the id of a new postula notification and adds the chat message; a
        // second proposal for the same posting returns 0.
        int noty = q.guardaPropuesta(c(), m, segunda);
        assertTrue(noty > 0);
        assertEquals(0, q.guardaPropuesta(c(), m, segunda));
        assertEquals("postula|" + cli + "|" + segunda + "|" + art, Entorno.valor(
                "SELECT CONCAT_WS('|', tipo, idmio, otr, idchater) FROM notificaciones WHERE id_noty = ?", noty));
        assertEquals(1, num("SELECT COUNT(*) FROM chat WHERE contenido = 'Podemos ir'"));
        como(cli, "cli@x.co");
        assertEquals(1, q.getPostulaciones(c(), segunda).size());

        // datosContrato returns the active posting, with its id in the id_contrato field.
        assertEquals(segunda, q.datosContrato(c()).get(0).getId_contrato());
        // Hiring with the posting id closes it (activo 0, tomado 1, with the artist recorded), so
        // it leaves the client's summary and the artist's board.
        contrato(art, segunda);
        assertEquals("0|1|" + art, Entorno.valor("SELECT CONCAT_WS('|', activo, tomado, id_artista) FROM laplaya WHERE id_even = ?", segunda));
        assertEquals(0, q.getListaInfoCentral(c()).get(0).getPlaya());
        como(art, "art@x.co");
        assertEquals(0, q.getListaPlaya(c()).size());
    }

    @Test
    public void chatYNotificaciones() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        como(art, "art@x.co");
        ModelChat m = new ModelChat();
        m.setId_chat(cli);
        m.setUser_envia("art@x.co");
        m.setUser_recibe("cli@x.co");
        m.setContenido("Llegamos a las 8");
        // Saving a message also creates a chat notification for the receiver and returns its id.
        int noty = q.guardaMensaje(c(), m, "Los Art");
        assertTrue(noty > 0);

        como(cli, "cli@x.co");
        // obtenChat takes the other party's email; fecha and hora come back as separate date and
        // time strings.
        List<ModelChat> chat = q.obtenChat(c(), "art@x.co");
        assertEquals(1, chat.size());
        assertEquals("art@x.co", chat.get(0).getUser_envia());
        assertEquals("Llegamos a las 8", chat.get(0).getContenido());
        assertTrue(chat.get(0).getFecha().matches("\\d{4}-\\d\\d-\\d\\d") && chat.get(0).getHora().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1, q.cuentaNotificaciones(c()));
        ModelNotify n = q.getListaNotify(ctx, c()).get(0);
        assertEquals(noty, n.getId_noty());
        assertEquals("chat", n.getTipo());
        assertEquals(art, n.getIdchater());
        assertEquals("" + noty, n.getExtra1());
        assertEquals("Nuevo mensaje de Los Art", n.getCuerpo());
        // Marking the notification read drops the unread count to 0, though the notification is
        // still listed.
        q.marador(c(), ctx, noty);
        assertEquals(0, q.cuentaNotificaciones(c()));

        m.setId_chat(art);
        m.setUser_envia("cli@x.co");
        m.setUser_recibe("art@x.co");
        m.setContenido("Listo");
        q.guardaMensaje(c(), m, "Cliente");
        como(art, "art@x.co");
        // Both directions of the conversation come back, and another email gives none.
        assertEquals(2, q.obtenChat(c(), "cli@x.co").size());
        assertEquals(0, q.obtenChat(c(), "otro@x.co").size());
        assertEquals(1, q.cuentaNotificaciones(c()));

        Map<String, String> aviso = new HashMap<>();
        aviso.put("idmio", "" + cli);
        aviso.put("idchater", "" + art);
        aviso.put("titulo", "Serenata aceptada");
        aviso.put("cuerpo", "Te esperamos");
        aviso.put("extra", "Te esperamos");
        aviso.put("extra1", "info-02");
        aviso.put("ideven", "77");
        q.guardaNotificacion(c(), aviso);
        // talTempo returns a pending answer id; verSiRespondio gives 0 until resTempo has been
        // called on it.
        int temporal = q.talTempo(c(), aviso);
        assertEquals(0, q.verSiRespondio(c(), temporal));
        como(cli, "cli@x.co");
        n = q.getListaNotify(ctx, c()).get(0);
        assertEquals("notifica", n.getTipo());
        // The ideven key arrives as the notification's otr field.
        assertEquals(77, n.getOtr());
        assertEquals("info-02", n.getExtra1());
        assertEquals(1, q.resTempo(c(), temporal));
        assertEquals(1, q.verSiRespondio(c(), temporal));
        // Closing the notification sets extra2 to "finish" before it is deleted.
        q.bloqueRespuesta(c(), new ArrayList<>(Collections.singletonList(n.getId_noty())));
        assertEquals("finish", Entorno.valor("SELECT extra2 FROM notificaciones WHERE id_noty = ?", n.getId_noty()));
        assertEquals(1, q.eliminaNoty(c(), ctx, n.getId_noty()));
        // Only the earlier chat notification, already read, is left.
        assertEquals(1, q.getListaNotify(ctx, c()).size());
    }
}
