/*
 * Static helpers for network checks, random codes and outgoing mail. isConnected asks the device
 * whether a network is up, and isOnLine then tries a TCP connection to the database host, so a
 * device can be connected and still be offline for the app. Both enviaCorreo variants build a
 * subject and body and hand them to envia. envia first reads the support account from the
 * database, so sending mail needs the database to be reachable. Failures come back as return
 * values, never as thrown checked exceptions.
 */
package com.pelvelio.tuserenataco;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

//SERVICIOS GENERALES: RED, CLAVES Y CORREO
public class Servicios {

    /**
     * Holds 62 symbols: 26 upper-case letters, 26 lower-case letters and 10 digits. generaClave
     * picks from them by index.
     */
    private static final String CARACTERES = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    //Hay red activa en el dispositivo
    public static boolean isConnected(Context context) {
        // getActiveNetworkInfo gives null when no network is active, which is why null is tested
        // before isConnected is called.
        NetworkInfo red = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return red != null && red.isConnected();
    }

    //El servidor de la base de datos (el mismo de ConexionSQL) responde. Como ConexionSQL, permite la red en
    //el hilo que llama (Splash y FPrincipal llaman desde el hilo principal)
    public static boolean isOnLine() {
        // This thread-policy change is not undone when the method returns, so it stays in force
        // for the calling thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try (Socket socket = new Socket()) {
            // The host comes from the tuserenata.db.host system property, with a built-in default,
            // on port 3306. The 1500 ms timeout limits how long a caller waits for a silent host.
            // Any IOException, whether the connection is refused or times out, is read as offline.
            socket.connect(new InetSocketAddress(System.getProperty("tuserenata.db.host", "203.0.113.10"), 3306), 1500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    //Clave o codigo aleatorio de 8 letras y numeros
    public static String generaClave() {
        // Each of the 8 characters is drawn on its own, so repeats are possible. nextInt(62)
        // yields 0 to 61, which is always a valid index into CARACTERES.
        SecureRandom azar = new SecureRandom();
        StringBuilder clave = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            clave.append(CARACTERES.charAt(azar.nextInt(CARACTERES.length())));
        }
        return clave.toString();
    }

    //tipo 1 codigo de validacion, 2 clave nueva, 3 solicitud de perfil de artista. "0" si se envio, si no el error
    public static String enviaCorreo(String correo, String asunto, String codigo, int tipo) {
        String texto;
        // Any tipo other than 1 or 2, including 3, gets the profile-request text and ignores
        // codigo. For example, tipo 2 with codigo "Ab3dE9xZ" gives a two-line body whose first
        // line ends in that code.
        switch (tipo) {
            case 1:
                texto = "Tu código de validación es: " + codigo;
                break;
            case 2:
                texto = "Tu nueva clave es: " + codigo + "\nPuedes cambiarla desde el menú.";
                break;
            default:
                texto = "Recibimos tu solicitud de perfil de artista. Te avisaremos cuando sea revisada.";
        }
        try {
            envia(correo, asunto, texto);
            // Success is the string "0" and a failure is the exception's toString, so callers must
            // compare the result with "0".
            return "0";
        } catch (MessagingException | SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    //Reporte de error al correo de soporte. 0 si se envio, -1 si no
    public static int enviaCorreo(String tag, String error, int id, String nombre, String correo, String fecha) {
        try {
            // A null recipient makes envia send the message to the support account itself. The
            // body has the user's id, name and email on the first line, the date on the next, and
            // the error after a blank line.
            envia(null, "Reporte de error: " + tag, "Usuario: " + id + " " + nombre + " <" + correo + ">\nFecha: " + fecha + "\n\n" + error);
            return 0;
        } catch (MessagingException | SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
            // Returns -1 for any caught failure, including a failed lookup of the support account.
            return -1;
        }
    }

    //Envia por SMTP (mail.smtp.host / mail.smtp.port del sistema) con la cuenta de soporte; sin destino va a soporte
    private static void envia(String para, String asunto, String texto) throws MessagingException, SQLException,
            ClassNotFoundException, IllegalAccessException, InstantiationException {
        // The support address and password are read on every send over a new ConexionSQL
        // connection. get(0) takes the first row, so at least one row must exist. The variable is
        // final because the anonymous Authenticator below captures it.
        final ModelMail soporte = new ConsultasSQL().getMailParam(ConexionSQL.conectar()).get(0);
        // System properties act only as defaults here, so mail.smtp.host and mail.smtp.port set
        // there apply, while the auth flag added below stays local to this Properties object.
        Properties props = new Properties(System.getProperties());
        props.put("mail.smtp.auth", "true");
        // The Authenticator is asked for credentials when the transport logs in, and it answers
        // with the support account read above.
        Session sesion = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(soporte.getMailsoporte(), soporte.getClave());
            }
        });
        MimeMessage mensaje = new MimeMessage(sesion);
        mensaje.setFrom(new InternetAddress(soporte.getMailsoporte()));
        // Any non-null para must parse as an address, or setRecipients throws AddressException,
        // which is a MessagingException.
        mensaje.setRecipients(Message.RecipientType.TO, para == null ? soporte.getMailsoporte() : para);
        // UTF-8 keeps accented characters intact in both the subject and the body.
        mensaje.setSubject(asunto, "UTF-8");
        mensaje.setText(texto, "UTF-8");
        Transport.send(mensaje);
    }
}
