/*
 * Acts as both the user and the device for the profile tests that drive Inicio and its child
 * screens under Robolectric. entrar resets static state a new process would not carry, logs in
 * through Entorno and keeps the Inicio controller in control, which cerrar tears down, so cerrar
 * should run before the next entrar. Child screens are built from the intents their parent
 * started, and their results are handed back by hand with receiveResult. Camera and gallery
 * answers are written to disk as JPEGs and served through the Galeria provider, whose static
 * archivo is shared with the input stream supplier. Imagenes and Escaner are Robolectric shadows
 * for bitmap loading and the media scanner.
 */
package com.pelvelio.tuserenataco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.gotev.uploadservice.UploadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Shared steps of the Perfil* tests: Login, menu, child screens and their results, photos, uploads. */
final class PerfilApp {

    /**
     * Holds the live Inicio from entrar until cerrar; null while none is open.
     */
    static ActivityController<Inicio> control;
    /**
     * permitir grants all three and reports them in this order, one result per entry.
     */
    static final String[] PERMISOS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private PerfilApp() {
    }

    /** Login in a new process: statics the app never sets at start and FileProvider's folder cache are new. */
    static Inicio entrar(String correo, String clave) throws Exception {
        // These statics outlive an activity within one JVM; without resetting them a test would
        // start from the previous test's index and artist data.
        Inicio.indice = 0;
        Inicio.datosDelArtista.clear();
        // FileProvider keeps a static map of path settings per authority; clearing it by
        // reflection makes the next Uri lookup read its paths again, as a new process would.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Inicio is built from the intent Login started, so it sees whatever extras Login put in.
        control = Robolectric.buildActivity(Inicio.class, Entorno.login(correo, clave)).setup();
        idle();
        return control.get();
    }

    static void cerrar() {
        if (control != null) {
            // Runs pause, stop and destroy in that order; control is set to null so a second call
            // does nothing.
            control.pause().stop().destroy();
            control = null;
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen be drawn (layout runs on the next frames). */
    static void pasar() {
        // Advances the looper clock by 100 ms, running delayed messages such as frame and layout
        // callbacks that a plain idle would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** The row the user taps: the list's item at that position, once loaded and laid out. */
    static View fila(Activity a, int lista, int posicion) {
        // A first pass lays the list out; the wait then needs more than posicion items, so
        // position 2 needs a count of 3, and a second pass lays out the new rows so the view
        // holder exists.
        pasar();
        RecyclerView r = a.findViewById(lista);
        Entorno.esperar(() -> r.getAdapter() != null && r.getAdapter().getItemCount() > posicion);
        pasar();
        return r.findViewHolderForAdapterPosition(posicion).itemView;
    }

    /**
     * performIdentifierAction runs the same handler as tapping that drawer item, and the idle
     * after it delivers the work the handler posts.
     */
    static void menu(Activity inicio, int item) {
        ((NavigationView) inicio.findViewById(R.id.navview)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Pull-to-refresh: a finger drags down; then the listener the spinner's end-of-animation calls (no animation runs here). */
    static void deslizar(SwipeRefreshLayout v) throws Exception {
        pasar();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 10 and moves in 30 px steps to 600, twenty moves in all; the
        // assertion below checks the drag left the layout refreshing.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(v.isRefreshing());
        // mListener is the private field holding the listener the app set, read by reflection so
        // it can be called directly.
        java.lang.reflect.Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(v)).onRefresh();
        idle();
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** The screen's one Button (the XML onClick ones have no id). */
    static Button boton(View v) {
        // Searches depth-first and returns the first Button in child order, or null when the tree
        // holds none.
        if (v instanceof Button) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = boton(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    static void pulsar(Activity a) {
        // A screen with no Button makes boton return null and this click throw
        // NullPointerException.
        boton(a.findViewById(android.R.id.content)).performClick();
        idle();
    }

    /** The user grants the permissions the screen asked for; Android hands the answer back. */
    static void permitir(Activity a) {
        // The grant goes on the application first, so later permission checks pass; then the
        // activity's callback gets the last request's code with every result 0, which is
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
        // PERMISOS is passed back whichever of the permissions the screen actually asked for.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, PERMISOS,
                new int[]{0, 0, 0});
        idle();
    }

    /** Waits for the Mensaje the screen starts, checks its title, closes it and hands its result back. */
    static void mensaje(Activity padre, int titulo) throws Exception {
        mensaje(padre, titulo, true);
    }

    static void mensaje(Activity padre, int titulo, boolean conResultado) throws Exception {
        // Robolectric records a started activity without running it, so Mensaje is found by class
        // and built here.
        Intent i = Entorno.iniciada(padre, Mensaje.class);
        Activity m = Entorno.abrir(i);
        assertEquals(m.getString(titulo), texto(m, R.id.tvTituloMensaje));
        pulsar(m);
        // With conResultado false, Mensaje's result is never delivered to the parent.
        if (conResultado) volver(padre, i, m);
    }

    /** Closes a child screen: its result goes back to the parent that started it. */
    static void volver(Activity padre, Intent i, Activity hijo) {
        // Delivers the child's result code and data to the parent's onActivityResult for the
        // intent it started, as the system does when the child finishes.
        shadowOf(padre).receiveResult(i, shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
        idle();
    }

    static byte[] jpeg(OutputStream salida) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // A blank 40x30 bitmap compressed at quality 90; the same bytes are written, the stream
        // closed and the bytes returned so a test can compare them with what the app stored or
        // uploaded.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, b);
        salida.write(b.toByteArray());
        salida.close();
        return b.toByteArray();
    }

    /** Option 0 of the photo dialog; the camera writes a JPEG where the app asked and answers OK. */
    static byte[] camara(Activity a) throws Exception {
        // The photo dialog must be the latest AlertDialog shown, or the click lands elsewhere.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
        Uri destino = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's first segment must be images, and its path is mapped under getFilesDir:
        // a Uri path /images/f.jpg is written to filesDir/images/f.jpg.
        assertEquals("images", destino.getPathSegments().get(0));
        byte[] foto = jpeg(new FileOutputStream(new File(a.getFilesDir(), destino.getPath())));
        // RESULT_OK with no data, because the picture is already at the EXTRA_OUTPUT location.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
        idle();
        return foto;
    }

    /** Option 1 of the photo dialog; the gallery answers with the content Uri of a picture it holds. */
    static byte[] galeria(Activity a, String nombre) throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        // The file goes in the public DCIM folder, so the path Galeria reports points at a real
        // file.
        File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        Galeria.archivo = new File(dcim, nombre);
        byte[] foto = jpeg(new FileOutputStream(Galeria.archivo));
        // Registering Galeria under MediaStore's authority routes the app's queries on the picked
        // Uri to it.
        Robolectric.setupContentProvider(Galeria.class, MediaStore.AUTHORITY);
        // Id 7 matches the _ID in the row Galeria returns.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // Reads of this Uri through the resolver go to the file, with a new stream opened on each
        // read.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(Galeria.archivo);
            } catch (java.io.FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        return foto;
    }

    /** Option 1 of the photo dialog; the gallery answers with a picture that can't be read (archivo null: its row has no path either). */
    static void ilegible(Activity a, File archivo) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        // Unlike galeria, no input stream is registered for id 8, and a null archivo also leaves
        // the row's path empty.
        Galeria.archivo = archivo;
        Robolectric.setupContentProvider(Galeria.class, MediaStore.AUTHORITY);
        shadowOf(a).receiveResult(i, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8")));
        idle();
    }

    /** Android runs the upload service the app started; the test waits for it to be started. */
    static void subir() {
        Intent[] i = new Intent[1];
        // getNextStartedService consumes the intent, so the assignment inside the lambda keeps the
        // one it found.
        Entorno.esperar(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        System.gc(); // as a device may collect at any time: the service holds the app's delegate only weakly
        // A started service is only recorded, so UploadService is built from that intent and given
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(UploadService.class, i[0]).create().startCommand(0, 1);
    }

    /** The device's network fails (all HTTP goes to a closed port) while the action runs. */
    interface Paso {
        void run() throws Exception;
    }

    static void sinRed(Paso accion) throws Exception {
        // Every HTTP URL connection opened while these are set goes through a proxy on the
        // loopback address, so requests fail to connect.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            accion.run();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    static byte[] bajar(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body into memory.
            return in.readAllBytes();
        }
    }

    /** The system's media store as the gallery answers: one picture, id 7. */
    public static class Galeria extends ContentProvider {
        static File archivo;

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query gets the same single row, whatever the Uri, projection or selection: id
            // 7 and archivo's absolute path, or a null path when archivo is null.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{7, archivo == null ? null : archivo.getAbsolutePath()});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Every Uri is reported as a JPEG.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The media store reads the picked picture as the platform does (Robolectric's own makes one up). */
    @Implements(MediaStore.Images.Media.class)
    public static class Imagenes {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws java.io.IOException {
            try (InputStream in = cr.openInputStream(url)) {
                return android.graphics.BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The media scanner answers each scanned path on its own thread, as the system does. */
    @Implements(MediaScannerConnection.class)
    public static class Escaner {
        @Implementation
        protected static void scanFile(android.content.Context c, String[] rutas, String[] tipos,
                                       MediaScannerConnection.OnScanCompletedListener l) {
            // Each scanFile call starts its own thread, so the listener runs off the main thread
            // and may run after scanFile has returned.
            new Thread(() -> {
                for (String r : rutas) l.onScanCompleted(r, Uri.fromFile(new File(r)));
            }).start();
        }
    }
}
