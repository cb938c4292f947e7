/*
 * Checks that a fresh start of the app, followed through every activity it starts on its own,
 * settles on Login, and saves a picture of that screen.
 */
package com.pelvelio.tuserenataco;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does (the README's start): Robolectric creates the application class
 * and the launcher activity that the manifest names, the app's own time passes, each activity the
 * app starts is started in turn, and the screen it reaches is printed and drawn to
 * target/pantalla.png. On a fresh install that is Login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancaEnLogin() throws Exception {
        Entorno.correo();
        Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity pantalla = Entorno.abrir(lanzador);
        // Each activity the current screen starts becomes the new screen, until siguiente returns
        // null within its 10000 limit.
        for (Intent siguiente; (siguiente = Entorno.siguiente(pantalla, 10000)) != null; ) {
            pantalla = Entorno.abrir(siguiente);
        }
        String nombre = pantalla.getClass().getSimpleName();
        System.out.println("Pantalla alcanzada: " + nombre);
        foto(pantalla, new File("target/pantalla.png"));
        // The picture is saved before the assertion, so it exists even when another screen is
        // reached.
        assertEquals("Login", nombre);
    }

    /**
     * Idles first so pending layout and drawing are done. It then draws the window's decor view
     * into an ARGB_8888 bitmap of the same size; a root with zero width or height makes
     * createBitmap throw. PNG is lossless, so the 100 quality hint has no effect.
     */
    static void foto(Activity pantalla, File archivo) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View raiz = pantalla.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }
}
