/*
 * Tests the artist's agenda in its three tabs: the list of cards, the week grid and the month
 * calendar, each leading to a contract. Each test seeds contracts, opens the agenda, switches tabs
 * with pestania, and checks either the cards, the grey cells of the grid or the calendar's events.
 * It then checks that a tap reaches FAgendado showing the matching date. The Calendar helpers turn
 * dates into view positions: dia builds a day at an exact hour, celda and lunesHasta place it in
 * the week grid, and tocar turns it into a touch on CompactCalendarView.
 */
package com.pelvelio.tuserenataco;

import static com.pelvelio.tuserenataco.AgendaApoyo.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

/** The artist's agenda: list, week grid and month calendar, each leading to a contract. */
@RunWith(RobolectricTestRunner.class)
public class AgendaVistasTest {
    private static final long HORA = 3600000L;
    /**
     * The week grid's rows run Monday first. (DAY_OF_WEEK + 5) % 7 maps Calendar.MONDAY (2) to 0
     * and SUNDAY (1) to 6.
     */
    private static final int[] FILAS = {R.id.lunes, R.id.martes, R.id.miercoles, R.id.jueves, R.id.viernes, R.id.sabado, R.id.domingo};

    /**
     * Works on a clone, so the caller's calendar never moves. Adding days rolls over month ends,
     * for example the 30th plus 3 days becomes the 2nd or 3rd of the next month.
     */
    private static Calendar dia(Calendar desde, int mas, int hora) {
        Calendar c = (Calendar) desde.clone();
        c.add(Calendar.DAY_OF_MONTH, mas);
        c.set(Calendar.HOUR_OF_DAY, hora);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static void pestania(FragmentActivity inicio, int n) {
        ((TabLayout) inicio.findViewById(R.id.pestaniaCalendar)).getTabAt(n).select();
        // Idling lets the selected tab's content be created before the test looks for its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listaLasUltimas15YAbreUna() throws Exception {
        usuarios(1);
        long base = System.currentTimeMillis() + 86400000L;
        for (int k = 0; k < 16; k++) {
            // Sixteen contracts an hour apart, starting tomorrow; only the last is in state 1. The
            // list keeps 15, newest first, so card 0 is base+15h (Esperando), card 14 is base+1h
            // (Terminado), and base itself is dropped.
            contrato(k == 15 ? 1 : 0, base + k * HORA);
        }
        FragmentActivity inicio = agenda();
        ViewGroup lista = lista(inicio, 15);
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(formato.format(base + 15 * HORA), ((TextView) lista.getChildAt(0).findViewById(R.id.fechaEvent)).getText().toString());
        assertEquals(inicio.getString(R.string.strEsperando), ((TextView) lista.getChildAt(0).findViewById(R.id.estadoEvent)).getText().toString());
        assertEquals(formato.format(base + HORA), ((TextView) lista.getChildAt(14).findViewById(R.id.fechaEvent)).getText().toString());
        assertEquals(inicio.getString(R.string.strTerminado), ((TextView) lista.getChildAt(14).findViewById(R.id.estadoEvent)).getText().toString());

        FAgendado f = abrir(inicio, 15);
        // The screen's date and hour, joined by a space, reproduce the list's yyyy-MM-dd HH:mm.
        assertEquals(formato.format(base + 15 * HORA), f.fechaAG.getText() + " " + f.horaAG.getText());
        assertEquals("Ana Ruiz", ((TextView) inicio.findViewById(R.id.tvTituloEnbarra)).getText().toString());
    }

    private static TextView celda(FragmentActivity inicio, Calendar c) {
        // The row comes from the weekday and the cell from the unpadded hour tag. For example, a
        // Wednesday at 20:00 gives DAY_OF_WEEK 4, (4+5)%7 = 2, the miercoles row and tag "20".
        return inicio.findViewById(FILAS[(c.get(Calendar.DAY_OF_WEEK) + 5) % 7]).findViewWithTag(String.valueOf(c.get(Calendar.HOUR_OF_DAY)));
    }

    /**
     * Occupied hours are painted colorGris2. A cell with no ColorDrawable background counts as
     * free.
     */
    private static boolean gris(FragmentActivity inicio, TextView celda) {
        return celda.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) celda.getBackground()).getColor() == inicio.getResources().getColor(R.color.colorGris2);
    }

    private static void semanas(FragmentActivity inicio, int n) {
        // The arrows appear only after the week has loaded. Each click is followed by an idle so
        // the next week is drawn before the next click.
        Entorno.esperar(() -> inicio.findViewById(R.id.flechas).getVisibility() == View.VISIBLE);
        for (int k = 0; k < Math.abs(n); k++) {
            inicio.findViewById(n > 0 ? R.id.imgForward : R.id.imgBackward).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int lunesHasta(Calendar hoy, Calendar c) {
        // Monday of hoy's week at 00:00.
        Calendar lunes = dia(hoy, -((hoy.get(Calendar.DAY_OF_WEEK) + 5) % 7), 0);
        // Adding an hour keeps a week shortened by a daylight-saving change from counting one too
        // few. For example, from this Monday to next Tuesday 05:00 is 8d5h, plus 1h, divided by 7d
        // gives 1.
        return (int) ((c.getTimeInMillis() - lunes.getTimeInMillis() + HORA) / (7 * 86400000L));
    }

    /** An empty hour whose id, with month and day unpadded, would equal another day's contract's. */
    @Test
    public void semanaMarcaLasHorasNavegaYAbre() throws Exception {
        usuarios(1);
        Calendar hoy = Calendar.getInstance();
        Calendar vacia = dia(hoy, -((hoy.get(Calendar.DAY_OF_WEEK) + 5) % 7), 5);
        // Walks to the first day of the shown weeks whose day of the month ends in 1: the 1st,
        // 11th, 21st or 31st.
        while (vacia.get(Calendar.DAY_OF_MONTH) % 10 != 1) {
            vacia = dia(vacia, 1, 5);
        }
        int d = vacia.get(Calendar.DAY_OF_MONTH);
        // Pairs vacia with a day of the same month. If d is 1, otro is the 11th at 05:00 and vacia
        // is moved to 15:00. If d is 11, 21 or 31, otro is the 1st, 2nd or 3rd at 15:00 and vacia
        // stays at 05:00. Day and hour then join to the same digits: 11 with 5 and 1 with 15 both
        // give 115.
        Calendar otro = d == 1 ? dia(vacia, 10, 5) : dia(vacia, d / 10 - d, 15);
        vacia = dia(vacia, 0, d == 1 ? 15 : 5);
        // Same day as vacia at 20:00, so one week shows both a truly occupied hour and the free
        // one.
        Calendar ocupada = dia(vacia, 0, 20);
        contrato(1, otro.getTimeInMillis());
        contrato(2, ocupada.getTimeInMillis());
        FragmentActivity inicio = agenda();
        // Waiting for both cards makes sure the contracts are loaded before the week tab opens.
        lista(inicio, 2);
        pestania(inicio, 1);
        // Goes one week past vacia's week, then one back, so both arrows are used and the grid
        // ends on vacia's week.
        semanas(inicio, lunesHasta(hoy, vacia) + 1);
        semanas(inicio, -1);

        assertTrue(gris(inicio, celda(inicio, ocupada)));
        assertFalse(gris(inicio, celda(inicio, vacia)));
        celda(inicio, vacia).performClick();
        // A free hour only shows a toast and leaves FAgenda in place.
        assertEquals(inicio.getString(R.string.strNoEvenHora), ShadowToast.getTextOfLatestToast());
        assertTrue(actual(inicio) instanceof FAgenda);
        celda(inicio, ocupada).performClick();
        FAgendado f = cargado((FAgendado) actual(inicio));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(ocupada.getTime()), f.fechaAG.getText() + " " + f.horaAG.getText());
    }

    private static void tocar(CompactCalendarView calendario, Calendar c) {
        // Lets half a second of main-looper time pass before touching the calendar.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // The day's cell index in a Monday-first month grid is the weekday offset of the 1st plus
        // the day minus one. For example, a month starting on a Wednesday (offset 2) puts the 10th
        // at index 11: column 4, row 1.
        int indice = (dia(c, 1 - c.get(Calendar.DAY_OF_MONTH), 0).get(Calendar.DAY_OF_WEEK) + 5) % 7 + c.get(Calendar.DAY_OF_MONTH) - 1;
        float ancho = calendario.getWidth() / 7, alto = calendario.getHeightPerDay();
        // Taps the cell's centre. The +1 row places the y below the first row of height, where the
        // day rows begin.
        float x = (indice % 7) * ancho + ancho / 2, y = (indice / 7 + 1) * alto + alto / 2;
        long t = SystemClock.uptimeMillis();
        calendario.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make a tap.
        calendario.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void calendarioDelMesAbreElContratoDelDia() throws Exception {
        usuarios(1);
        Calendar hoy = Calendar.getInstance();
        Calendar evento = dia(hoy, 0, 20);
        contrato(2, evento.getTimeInMillis());
        FragmentActivity inicio = agenda();
        lista(inicio, 1);
        pestania(inicio, 2);
        CompactCalendarView calendario = inicio.findViewById(R.id.miCalendario);
        Entorno.esperar(() -> calendario.getEvents(evento.getTime()).size() == 1);
        assertEquals(new SimpleDateFormat("MMMM").format(hoy.getTime()), ((TextView) inicio.findViewById(R.id.mesActual)).getText().toString());

        SwipeRefreshLayout jalar = inicio.findViewById(R.id.swipeCalendario);
        // The refresh listener is read from SwipeRefreshLayout's private mListener and called
        // directly, as a pull would. Setting refreshing first makes its clearing a sign that the
        // reload ended.
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        jalar.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(jalar)).onRefresh();
        Entorno.esperar(() -> !jalar.isRefreshing());
        // After a reload the day still holds exactly one event, not a duplicate.
        assertEquals(1, calendario.getEvents(evento.getTime()).size());

        // Taps a day without events: yesterday, or tomorrow if today is the 1st, so the day stays
        // in the shown month.
        tocar(calendario, dia(hoy, hoy.get(Calendar.DAY_OF_MONTH) == 1 ? 1 : -1, 0));
        assertEquals(inicio.getString(R.string.strNoEventos), ShadowToast.getTextOfLatestToast());
        tocar(calendario, evento);
        FAgendado f = cargado((FAgendado) actual(inicio));
        assertEquals(new SimpleDateFormat("HH:mm").format(evento.getTime()), f.horaAG.getText().toString());
    }

    /** The list and the month calendar while a reload fails: the card and the day still shown open their contract; the calendar left first. */
    @Test
    public void recargaFallidaNoBorraLosContratos() throws Exception {
        usuarios(1);
        Calendar evento = dia(Calendar.getInstance(), 0, 20);
        contrato(2, evento.getTimeInMillis());
        FragmentActivity inicio = agenda();
        ViewGroup lista = lista(inicio, 1);
        // Only the host returned here is restored in finally; the second sinServidor call's return
        // value is not kept.
        String host = Entorno.sinServidor();
        try {
            long n = hechas();
            ReservaContratarTest.refresca(inicio.findViewById(R.id.swipeAllevent));
            entregado(n);
            // After the failed list refresh, the card still opens its contract.
            lista.getChildAt(0).performClick();
            assertEquals("Ana", cargado((FAgendado) actual(inicio)).monbreAG.getText().toString());
            inicio.onBackPressed();
            System.setProperty("tuserenata.db.host", host);
            pestania(inicio, 2);
            CompactCalendarView calendario = inicio.findViewById(R.id.miCalendario);
            Entorno.esperar(() -> calendario.getEvents(evento.getTime()).size() == 1);
            // Drops the server again once the calendar has loaded its events, so the next refresh
            // fails.
            Entorno.sinServidor();
            ReservaContratarTest.refresca(inicio.findViewById(R.id.swipeCalendario));
            // The failed calendar refresh starts the Mensaje screen, and afterwards the day still
            // opens its contract.
            Entorno.iniciada(inicio, Mensaje.class);
            tocar(calendario, evento);
            assertEquals("Ana", cargado((FAgendado) actual(inicio)).monbreAG.getText().toString());
            inicio.onBackPressed();
            // With tasks held, the calendar tab is opened and left for the list before the tasks
            // are released.
            CountDownLatch lento = Entorno.retener();
            pestania(inicio, 2);
            pestania(inicio, 0);
            Entorno.soltar(lento);
        } finally {
            System.setProperty("tuserenata.db.host", host);
        }
    }
}
