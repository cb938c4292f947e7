/*
 * Turns a string into its SHA-1 digest written as lowercase hex. The text is encoded as UTF-8, the
 * digest bytes are taken, and each byte becomes two hex digits, giving a 40-character string.
 */
package com.pelvelio.tuserenataco;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//SHA-1 DE LAS CLAVES, EN HEXADECIMAL MINUSCULA
public class Hash {

    public static String sha1(String texto) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(texto.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps the leading zero and formats a negative byte as its unsigned value:
                // 10 gives "0a" and -1 gives "ff", so every byte adds exactly two characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
