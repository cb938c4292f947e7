/*
 * Drives the app for the Principal tests through Robolectric. entrar builds Inicio from the login
 * intent and keeps its controller in the static field control, which cerrar later tears down. Menu
 * actions go through accion: it waits until AsyncTask's shared pool has no active or queued work,
 * then drains the main looper, so each assertion sees a finished screen. The other helpers read
 * the screen or answer it, and deslizar fakes a pull-to-refresh and fires the listener through
 * reflection. Every test must call entrar before the helpers and cerrar afterwards, because
 * control holds one session for the whole class.
 */
package com.pelvelio.tuserenataco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Shared steps of the Principal* tests: the app from Login into Inicio, its menu, Back and swipes. */
final class PrincipalApp {

    /**
     * The only live Inicio controller. entrar sets it and cerrar clears it, and avisosDeLaPlaya
     * pauses and resumes it directly, so only one session can run at a time.
     */
    static ActivityController<Inicio> control;

    private PrincipalApp() {
    }

    /** Logs in through Login; on Inicio the user swipes the drawer open over the tutorial and hides the tutorials. */
    static Inicio entrar(String correo, String clave) throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out with sizes before any lookup.
        control = Robolectric.buildActivity(Inicio.class, Entorno.login(correo, clave)).setup();
        Inicio inicio = control.get();
        // The first home refresh starts when the activity is created; the menu is only touched
        // once the spinner is off.
        cargado(inicio);
        ((DrawerLayout) inicio.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END);
        accion(inicio, R.id.itmenuOcultarTutor);
        return inicio;
    }

    /** Ends Inicio as Android does (its onDestroy stops the poll thread), once the home panel's refresh is over. */
    static void cerrar() {
        if (control != null) {
            // Waits for any running home refresh before the activity is destroyed.
            cargado(control.get());
            control.pause().stop().destroy();
            // Cleared so a second cerrar without an entrar does nothing.
            control = null;
        }
    }

    static void idle() {
        // Runs the main-looper tasks that are due now without moving the clock, so delayed tasks
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NavigationView menu(Activity a) {
        return a.findViewById(R.id.navview);
    }

    /** Menu button, then the item. */
    static void elegir(Activity a, int item) {
        a.findViewById(R.id.ibMenu).performClick();
        idle();
        accion(a, item);
    }

    /** The menu button slides the drawer open. */
    static void abrirMenu(Activity a) {
        a.findViewById(R.id.ibMenu).performClick();
        DrawerLayout cajon = a.findViewById(R.id.drawer_layout);
        // The slide needs frames to move, so pintar advances them; the assert below fails if 50
        // frames were not enough.
        pintar(a, () -> cajon.isDrawerOpen(GravityCompat.END));
        assertTrue(cajon.isDrawerOpen(GravityCompat.END));
    }

    /** Frames go by as the screen draws them, until the condition holds. */
    private static void pintar(Activity a, BooleanSupplier listo) {
        View raiz = a.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so this relies on the window being laid out; a
        // zero width or height makes createBitmap throw.
        Canvas lienzo = new Canvas(Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 50 frames of 20 ms each, about one second of looper time, stopping as soon as
        // listo holds.
        for (int i = 0; i < 50 && !listo.getAsBoolean(); i++) {
            // draw calls each view's computeScroll, which is how the drawer's drag animation
            // advances.
            raiz.draw(lienzo);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The item, then the user waits for the screen to load (the app's AsyncTasks end). */
    private static void accion(Activity a, int item) {
        menu(a).getMenu().performIdentifierAction(item, 0);
        // The cast holds only while AsyncTask's pool is a ThreadPoolExecutor, as it is on Android.
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A task still waiting in the queue is not counted as active, so the queue is checked as
        // well.
        Entorno.esperar(() -> tareas.getActiveCount() == 0 && tareas.getQueue().isEmpty());
        // onPostExecute results are posted to the main looper, so they run only here.
        idle();
    }

    static String titulo(Activity a) {
        return ((TextView) a.findViewById(R.id.tvTituloEnbarra)).getText().toString();
    }

    /** The screen now on top in Inicio's container, checked to be on screen with a size. */
    static Fragment actual(Inicio a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragmentoPrincipal);
        ViewGroup contenedor = a.findViewById(R.id.fragmentoPrincipal);
        // The last child is the one drawn on top. FPrincipal is compared with swipePrincipal
        // rather than its own view.
        View arriba = contenedor.getChildAt(contenedor.getChildCount() - 1);
        assertTrue(f + " no se ve", arriba == (f instanceof FPrincipal ? a.findViewById(R.id.swipePrincipal) : f.getView())
                && arriba.isShown() && arriba.getWidth() > 0 && arriba.getHeight() > 0);
        return f;
    }

    /** The Back key. */
    static void atras(Activity a) {
        // Both halves are sent because Activity acts on Back when the key comes up, after the down
        // event has started tracking it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Pull-to-refresh: a finger drags the view down (its spinner starts). The spinner's settle
     * animation, which calls the refresh listener at its end, does not run here, so the listener
     * is called as that animation's end does.
     */
    static void deslizar(SwipeRefreshLayout v) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Every event carries the same timestamp t. The finger goes down at y=10, moves in 30 px
        // steps to 600 with x fixed at 100, and lifts at 600.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(v.isRefreshing());
        // Reflection reaches the private mListener field, so this depends on that field name in
        // the support library.
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(v)).onRefresh();
    }

    /** Waits for the home panel's refresh to end. */
    static void cargado(Activity a) {
        SwipeRefreshLayout s = a.findViewById(R.id.swipePrincipal);
        Entorno.esperar(() -> !s.isRefreshing());
    }

    /** Taps the button at the end of a dialog-like screen (Mensaje, Info). */
    static void boton(Activity m) {
        // The root of the content layout; its last child is taken to be the button.
        ViewGroup raiz = (ViewGroup) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
        raiz.getChildAt(raiz.getChildCount() - 1).performClick();
    }

    /** Opens the message the activity started, checks its text, taps its button and hands the result back. */
    static void mensaje(Activity padre, String contenido) throws Exception {
        Intent i = Entorno.iniciada(padre, Mensaje.class);
        Activity m = Entorno.abrir(i);
        assertEquals(contenido, ((TextView) m.findViewById(R.id.tvContenidoMensaje)).getText().toString());
        boton(m);
        // Passes Mensaje's result code and intent back to the parent, matched by i, as the system
        // would when the dialog closes.
        shadowOf(padre).receiveResult(i, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        idle();
    }
}
