/*
 * Robolectric tests that take a client through hiring an artist: a search, the artist's profile,
 * then the Contratar screen with its date, hour and map sub-screens, with the rows that result
 * read back from the database through Entorno. The file also holds the static helpers that the
 * other two test classes import. Most helpers wait by polling Entorno.esperar with idle() inside
 * the condition, so queued main-thread work runs between checks. Every sub-activity is opened from
 * the intent its parent started. Its result must be handed back with volver before the parent's
 * next step can be checked.
 */
package com.pelvelio.tuserenataco;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReservaContratarTest {

    /**
     * Runs the main-looper tasks that fall due within the next 50 ms of simulated time. Every
     * waiting helper calls it, so callbacks that background work posts to the UI thread get
     * delivered.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Logs in through Login and hides the first-run tutorial from the drawer menu. */
    static Activity entrar(String correo) throws Exception {
        // Every test account is created with the password "clave1", which this helper always uses.
        Activity inicio = Entorno.entrar(correo, "clave1");
        ((NavigationView) inicio.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.itmenuOcultarTutor, 0);
        // Lets the menu action's fragment changes and posted work settle before callers look up
        // fragments.
        idle();
        return inicio;
    }

    /**
     * Polls until a fragment of the given class is attached and has a view. If several match, the
     * last one in the manager's list is kept. The one-element array carries the match out of the
     * lambda, because a lambda cannot assign a local variable.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T frag(Activity a, Class<T> clase) {
        Object[] f = new Object[1];
        Entorno.esperar(() -> {
            idle();
            for (Fragment x : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                // Requiring a non-null view skips fragments that are added but not yet inflated,
                // so callers can use getView() directly on the result.
                if (clase.isInstance(x) && x.getView() != null) f[0] = x;
            }
            return f[0] != null;
        });
        return (T) f[0];
    }

    /**
     * Waits until the id is found in the fragment's view, then looks it up again. This covers
     * views that are added only after data arrives.
     */
    static View vista(Fragment f, int id) {
        Entorno.esperar(() -> { idle(); return f.getView().findViewById(id) != null; });
        return f.getView().findViewById(id);
    }

    /**
     * Waits until the RecyclerView has laid out a holder for adapter position i, then clicks that
     * row's item view.
     */
    static void fila(RecyclerView lista, int i) {
        Entorno.esperar(() -> { idle(); return lista.findViewHolderForAdapterPosition(i) != null; });
        lista.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** The view showing the given text (buttons without id). */
    static View texto(Activity a, String texto) {
        // findViewsWithText matches text contained in a view, ignoring case. The first view in
        // traversal order is taken, so "Aceptar" would also match "Aceptar hora" if that came
        // first. An empty match throws IndexOutOfBoundsException.
        ArrayList<View> v = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(v, texto, View.FIND_VIEWS_WITH_TEXT);
        return v.get(0);
    }

    /** Hands the child's result to the parent that started it. */
    static void volver(Activity padre, Intent pedido, Activity hijo) {
        // The child's finish only records its result code and intent on its shadow. receiveResult
        // delivers them to the parent's onActivityResult under the request that pedido was started
        // with.
        shadowOf(padre).receiveResult(pedido, shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
        idle();
    }

    static Intent mensaje(Activity desde, String titulo) {
        // The message is its own activity, and its title arrives in the extra "titulom", which is
        // compared with the expected text.
        Intent m = Entorno.iniciada(desde, Mensaje.class);
        assertEquals(titulo, m.getStringExtra("titulom"));
        return m;
    }

    /** Closes the message with its button and hands its result back. */
    static void cierra(Activity padre, Intent m) throws Exception {
        // Opens the Mensaje activity from its intent, taps its Aceptar button, then delivers its
        // result to padre.
        Activity msj = Entorno.abrir(m);
        texto(msj, "Aceptar").performClick();
        volver(padre, m, msj);
    }

    /** The user grants the location permission the activity asked for. */
    static void permite(Activity a) {
        // Grants every permission in the last request at the application shadow. It then calls the
        // callback with a zeroed results array, and since zero is
        // PackageManager.PERMISSION_GRANTED, the activity sees all of them granted.
        ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(p.requestedPermissions);
        a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[p.requestedPermissions.length]);
        idle();
    }

    /**
     * Presses the positive button of the most recently shown dialog, which is the confirmation
     * that precedes the tested actions.
     */
    static void continuar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Idles first so that a toast posted from a callback is shown before the latest toast text is
     * read.
     */
    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Pulls the list down: the listener the swipe gesture calls. */
    static void refresca(SwipeRefreshLayout s) throws Exception {
        // The layout calls its listener only from a drag gesture, so the private mListener field
        // is read by reflection and onRefresh is called on it. This does not switch isRefreshing
        // on, which is why one test sets it first.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
    }

    /**
     * The getMapAsync callback stores the map in the array, and idle gives a posted callback the
     * chance to run before the array is read.
     */
    static GoogleMap mapa(Fragment fMapa, int id) {
        GoogleMap[] m = new GoogleMap[1];
        ((MapView) fMapa.getView().findViewById(id)).getMapAsync(g -> m[0] = g);
        idle();
        return m[0];
    }

    /**
     * Works on a clone so the caller's calendar is not changed. It moves dias days ahead and sets
     * hour h, while minutes and smaller fields come from dia. For example, with primero at the 1st
     * of a month at 00 minutes, hora(primero, 10, 1) gives 01:00 on the 11th.
     */
    static long hora(Calendar dia, int dias, int h) {
        Calendar c = (Calendar) dia.clone();
        c.add(Calendar.DAY_OF_MONTH, dias);
        c.set(Calendar.HOUR_OF_DAY, h);
        return c.getTimeInMillis();
    }

    /**
     * Inserts a contract with a fixed artist name, client name 'Ana', blank fecha and hora, and
     * genre Mariachi. Callers use the returned value as the contract id.
     */
    static long contrato(int artista, int cliente, long unixtime, int estado) throws Exception {
        return Entorno.ejecutar("INSERT INTO contratos (id_artista, id_cliente, nombre_artista, monbre, fecha, hora, unixtime, genero, estado)"
                + " VALUES (?, ?, 'Mariachi Sol', 'Ana', '', '', ?, 'Mariachi', ?)", artista, cliente, unixtime, estado);
    }

    /** Search by name -> profile -> Contratar: date, free hour, map, fields -> contract + notice. */
    @Test
    public void contrataArtistaDesdeBusqueda() throws Exception {
        // Entorno.limpiar runs first so ids and row counts below don't depend on earlier tests.
        Entorno.limpiar();
        int cliente = Entorno.cliente("ana@x.co", "Ana", "clave1");
        int otro = Entorno.cliente("eva@x.co", "Eva", "clave1");
        int sol = Entorno.artista("sol@x.co", "Mariachi Sol", "clave1", "Bogotá", "Mariachi");
        // Gives Mariachi Sol credit 3; an artist without credit cannot be hired from the profile.
        Entorno.ejecutar("UPDATE creditos SET credito = 3 WHERE id_creditos = ?", sol);
        Calendar primero = Calendar.getInstance();
        // primero becomes the first day of next month, reached later by one calendar swipe. Its
        // minutes, seconds and milliseconds are zeroed so hora() produces whole hours that match
        // the unixtime asserted at the end.
        primero.add(Calendar.MONTH, 1);
        primero.set(Calendar.DAY_OF_MONTH, 1);
        primero.set(Calendar.MINUTE, 0);
        primero.set(Calendar.SECOND, 0);
        primero.set(Calendar.MILLISECOND, 0);
        // Eva's contract in state 2 at 20:00 on that day is what makes hour 20 show as taken.
        contrato(sol, otro, hora(primero, 0, 20), 2);
        // A contract at 01:00 on the 11th, ten days later, which must not block hour 11 on the
        // 1st.
        contrato(sol, otro, hora(primero, 10, 1), 2);
        Activity inicio = entrar("ana@x.co");

        vista(frag(inicio, FPrincipal.class), R.id.btnSerenatas).performClick();
        fila(frag(inicio, FSerenatas.class).getView().findViewById(R.id.recyclerGeneros), 0);
        FFiltroArtistas filtro = frag(inicio, FFiltroArtistas.class);
        ((EditText) vista(filtro, R.id.searchName)).setText("Sol");
        vista(filtro, R.id.buscaArtista).performClick();
        // The search announces its end with a Mensaje titled "Búsqueda terminada", which is only
        // checked, not closed.
        mensaje(inicio, "Búsqueda terminada");
        fila(filtro.getView().findViewById(R.id.recyclerArtistas), 0);
        FPerfilArtistaUser perfil = frag(inicio, FPerfilArtistaUser.class);
        perfil.getView().findViewById(R.id.btnContrata).performClick();
        // pedido is kept so that Contratar's result can be handed back to inicio once the contract
        // is sent.
        Intent pedido = Entorno.iniciada(inicio, Contratar.class);
        Activity contratar = Entorno.abrir(pedido);

        // date: swipe the calendar to next month, whose first day is selected, and accept
        contratar.findViewById(R.id.fechaContrata).performClick();
        Intent pideFecha = Entorno.iniciada(contratar, MyDatePicker.class);
        Activity picker = Entorno.abrir(pideFecha);
        View cal = picker.findViewById(R.id.esteCalendario);
        // Builds a right-to-left swipe across the calendar's middle, with all events sharing
        // downTime t. It goes down at 90% of the width, then makes five moves 17% apart (73%, 56%,
        // 39%, 22%, 5%), then lifts at 5% after 60 ms.
        long t = SystemClock.uptimeMillis();
        float y = cal.getHeight() / 2f;
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cal.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 5; i++) {
            cal.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, cal.getWidth() * (0.9f - 0.17f * i), y, 0));
        }
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, cal.getWidth() * 0.05f, y, 0));
        // After the swipe the next month is shown with day "01" selected, which is primero's day.
        assertEquals("01", ((TextView) picker.findViewById(R.id.esteNumDia)).getText().toString());
        texto(picker, "Aceptar").performClick();
        // Once the date is delivered, Contratar starts the hour screen that the next step opens.
        volver(contratar, pideFecha, picker);

        // hour: 20 is taken; 11 is free although the artist plays at 1:00 on the 11th
        Intent pideHora = Entorno.iniciada(contratar, HorasDia.class);
        // The hour cells are coloured only after the day's contracts load, so the test waits for
        // the swipe spinner to stop.
        Activity horas = Entorno.abrir(pideHora);
        Entorno.esperar(() -> { idle(); return !((SwipeRefreshLayout) horas.findViewById(R.id.swipeHoras)).isRefreshing(); });
        // Hour cells are found by a tag holding the hour as text.
        View h20 = horas.findViewById(R.id.horaDia).findViewWithTag("20");
        View h11 = horas.findViewById(R.id.horaDia).findViewWithTag("11");
        // A taken hour is grey, and tapping it only shows the strYaTiene toast.
        assertEquals(horas.getResources().getColor(R.color.colorGris2), ((ColorDrawable) h20.getBackground()).getColor());
        h20.performClick();
        assertEquals(horas.getString(R.string.strYaTiene), toast());
        h11.performClick();
        // The chosen free hour turns colorVerde1.
        assertEquals(horas.getResources().getColor(R.color.colorVerde1), ((ColorDrawable) h11.getBackground()).getColor());
        texto(horas, "Aceptar hora").performClick();
        volver(contratar, pideHora, horas);

        // place on the map
        texto(contratar, "Ubicar en el mapa").performClick();
        // The first tap asks for the location permission. The second tap, after the grant, puts
        // the map fragment into contMapa.
        permite(contratar);
        texto(contratar, "Ubicar en el mapa").performClick();
        assertEquals(1, ((ViewGroup) contratar.findViewById(R.id.contMapa)).getChildCount());
        Fragment fMapa = frag(contratar, FMapa.class);
        GoogleMap mapa = mapa(fMapa, R.id.mapView);
        // Calls the map's click listener directly with a point. "Listo" then writes it with a
        // leading space, as " lat,lng".
        mapa.getOnMapClickListener().onMapClick(new LatLng(4.65, -74.05));
        texto(contratar, "Listo").performClick();
        assertEquals(" 4.65,-74.05", ((TextView) contratar.findViewById(R.id.posicionContrata)).getText().toString());

        contratar.findViewById(R.id.btnContrata).performClick();
        // Submitting with the name empty is rejected with strNombreVacio.
        assertEquals(contratar.getString(R.string.strNombreVacio), toast());
        ((EditText) contratar.findViewById(R.id.nombreContrata)).setText("Ana Ruiz");
        ((EditText) contratar.findViewById(R.id.telefonoContrata)).setText("3001234567");
        ((EditText) contratar.findViewById(R.id.motivoContrata)).setText("Cumpleaños");
        ((EditText) contratar.findViewById(R.id.direccionContrata)).setText("Calle 1 # 2-3");
        contratar.findViewById(R.id.btnContrata).performClick();
        // The strEventoEnviado message is closed first, then Contratar's own result goes to
        // inicio. After that the profile's button reads strContratado.
        cierra(contratar, mensaje(contratar, contratar.getString(R.string.strEventoEnviado)));
        volver(inicio, pedido, contratar);
        assertEquals(inicio.getString(R.string.strContratado), ((TextView) perfil.getView().findViewById(R.id.btnContrata)).getText());

        // Ana has no other contract, so looking it up by id_cliente finds the new one.
        Object id = Entorno.valor("SELECT id_contrato FROM contratos WHERE id_cliente = ?", cliente);
        assertEquals(sol, Entorno.valor("SELECT id_artista FROM contratos WHERE id_contrato = ?", id));
        assertEquals(hora(primero, 0, 11), Entorno.valor("SELECT unixtime FROM contratos WHERE id_contrato = ?", id));
        // The hour, address, position, reason and state are joined by '/'; a newly sent contract
        // is stored with estado 1.
        assertEquals("11:00/Calle 1 # 2-3/ 4.65,-74.05/Cumpleaños/1",
                Entorno.valor("SELECT CONCAT_WS('/', hora, direccion, posision, motivo, estado) FROM contratos WHERE id_contrato = ?", id));
        // The artist is notified, with idmio holding the artist and idchater the client, and otr
        // holds the new contract's id.
        assertEquals(id, Entorno.valor("SELECT otr FROM notificaciones WHERE idmio = ? AND idchater = ?", sol, cliente));
    }

    /** Contratar's hour screen when the server doesn't answer: no hour is offered, so a taken one can't be picked. */
    @Test
    public void horasSinServidor() throws Exception {
        // Entorno.sinServidor returns the previous host, which the finally block writes back to
        // tuserenata.db.host so later tests reach the database again.
        String host = Entorno.sinServidor();
        try {
            // HorasDia is opened on its own, with "unixTime" set to hour 0 of tomorrow.
            Activity horas = Entorno.abrir(new Intent(RuntimeEnvironment.getApplication(), HorasDia.class).putExtra("unixTime", hora(Calendar.getInstance(), 1, 0)));
            Entorno.esperar(() -> { idle(); return !((SwipeRefreshLayout) horas.findViewById(R.id.swipeHoras)).isRefreshing(); });
            assertEquals(horas.getString(R.string.strErrorConexionContent), toast());
            // After the failed load the tap on hour 20 selects nothing, so "Aceptar hora" answers
            // with strSelecHora.
            horas.findViewById(R.id.horaDia).findViewWithTag("20").performClick();
            texto(horas, "Aceptar hora").performClick();
            assertEquals(horas.getString(R.string.strSelecHora), toast());
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
    }
}
