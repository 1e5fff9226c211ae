/*
 * Plays moves on the fixed deal from Apoyo by clicking the game's views, and checks the results: a
 * king goes alone, two cards go together only when free and summing 13, the stock feeds the waste
 * and turns over, the extra slot holds a card, undo restores moves and points, the hint colours
 * the pair and the clock ticks. toca, fondo and texto read the game through its views, so each
 * check matches what the player sees.
 */
package com.selbeno.piramide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class JugadaTest extends Apoyo {

    /**
     * Rows count from the apex, so row 6 is the bottom row of a 7-row pyramid.
     */
    static void toca(Activity1 juego, int fila, int col) {
        juego.Icartasm[fila][col].performClick();
    }

    /**
     * The hint test compares this fill colour with CYAN and MAGENTA.
     */
    static int fondo(ImageView vista) {
        return ((GradientDrawable) vista.getBackground()).getColor().getDefaultColor();
    }

    static String texto(Activity1 juego, int id) {
        return ((TextView) juego.findViewById(id)).getText().toString();
    }

    @Test
    public void parejasQueSuman13YReyesSolos() {
        Activity1 juego = partidaConocida();
        // The bottom row's last card is the deal's king, removed by one click as one move.
        toca(juego, 6, 6);
        assertTrue(juego.cartam[6][6].valor < 1);
        assertEquals(1, juego.movs);
        // 6 and 7 sum 13, so two clicks remove both: 3 moves in all, and 10 points, 5 for the king
        // and 5 for the pair.
        toca(juego, 6, 0);
        toca(juego, 6, 1);
        assertTrue(juego.cartam[6][0].valor < 1 && juego.cartam[6][1].valor < 1);
        assertEquals(3, juego.movs);
        assertEquals(10, juego.puntos);
        assertEquals(View.GONE, juego.Icartasm[6][0].getVisibility());
        assertEquals("Movimientos: 3", texto(juego, R.id.textMovimientos));
        assertEquals("Puntos: 10", texto(juego, R.id.textPuntos));
    }

    @Test
    public void cartaCubiertaOSumaMalaSeRechazan() {
        Activity1 juego = partidaConocida();
        // Row 5 is still covered by the bottom row, so the click selects nothing and selm stays
        // -1.
        toca(juego, 5, 0);
        assertEquals(-1, juego.selm);
        // 6 and 1 sum 7, so a toast shows, both cards stay and no move is counted.
        toca(juego, 6, 0);
        toca(juego, 6, 2);
        assertEquals("Las cartas no suman 13", ShadowToast.getTextOfLatestToast());
        assertEquals(6, juego.cartam[6][0].valor);
        assertEquals(1, juego.cartam[6][2].valor);
        assertEquals(0, juego.movs);
    }

    @Test
    public void unaCartaCubiertaSoloPorOtraSeEmparejaConEllaSiLaReglaLoPermite() {
        int[] piramide = PIRAMIDE.clone();
        // Index 15 is row 5, column 0, now a 6; index 21 is row 6, column 0, now removed, so the 6
        // is covered only by the 7 at row 6, column 1, which sums 13 with it. Index 18 takes the
        // 5, so each value still appears four times.
        piramide[15] = 6;
        piramide[18] = 5;
        piramide[21] = -6;
        for (boolean cubierta : new boolean[]{false, true}) {
            guarda(piramide, MONTON, new int[0]);
            // guarda writes no pcubierta, so it is set on each turn; with it off the pair is
            // refused, with it on both cards go.
            prefs().edit().putBoolean("pcubierta", cubierta).commit();
            Activity1 juego = cargaPartida();
            toca(juego, 6, 1);
            toca(juego, 5, 0);
            assertEquals(cubierta, juego.cartam[5][0].valor < 1);
            assertEquals(cubierta, juego.cartam[6][1].valor < 1);
        }
    }

    @Test
    public void elMontonPasaSuCartaAlDescarteYCuentaLasQueQuedan() {
        Activity1 juego = partidaConocida();
        // Twenty clicks pass 20 of the 24 stock cards; cardes[0] holds the first one passed, the
        // king from the top of MONTON.
        for (int i = 0; i < 20; i++) juego.findViewById(R.id.buttonMonton).performClick();
        assertEquals(4, juego.ncmon);
        assertEquals(20, juego.ncdes);
        assertEquals(13, juego.cardes[0].valor);
        assertEquals(View.VISIBLE, juego.findViewById(R.id.TV_NCartas).getVisibility());
        assertEquals("4", texto(juego, R.id.TV_NCartas));
        // Four clicks empty the stock and the fifth starts a second round, after which the test
        // expects 23 cards back in the stock.
        for (int i = 0; i < 5; i++) juego.findViewById(R.id.buttonMonton).performClick();
        assertEquals(2, juego.vuelta);
        assertEquals(23, juego.ncmon);

        guarda(PIRAMIDE, MONTON, new int[0]);
        // With ppasarmonton 1 the stock button is expected to hide once the stock is empty, and a
        // click on Imonton to leave all 24 cards in the waste.
        prefs().edit().putInt("ppasarmonton", 1).commit();
        juego = cargaPartida();
        for (int i = 0; i < 24; i++) juego.findViewById(R.id.buttonMonton).performClick();
        assertEquals(View.GONE, juego.findViewById(R.id.buttonMonton).getVisibility());
        juego.Imonton.performClick();
        assertEquals(24, juego.ncdes);
    }

    @Test
    public void laCasillaExtraGuardaUnaCartaQueLuegoSeEmpareja() {
        guarda(PIRAMIDE, MONTON, new int[0]);
        prefs().edit().putBoolean("pextra", true).commit();
        Activity1 juego = cargaPartida();
        // The 6 is selected and moved into the extra slot, which marks its pyramid card removed;
        // clicking the slot again selects it and the 7 pairs with it, leaving the slot back at
        // cartacero after 3 moves.
        toca(juego, 6, 0);
        juego.Iextra.performClick();
        assertSame(juego.cartam[6][0], juego.carext);
        assertTrue(juego.carext.valor < 1);
        juego.Iextra.performClick();
        toca(juego, 6, 1);
        assertSame(juego.cartacero, juego.carext);
        assertTrue(juego.cartam[6][1].valor < 1);
        assertEquals(3, juego.movs);
    }

    @Test
    public void deshacerYDeshacerTodo() {
        Activity1 juego = partidaConocida();
        toca(juego, 6, 6);
        toca(juego, 6, 0);
        toca(juego, 6, 1);
        // One undo takes back only the pair: 6 and 7 return, leaving 1 move and the king's 5
        // points.
        juego.findViewById(R.id.buttonUndo).performClick();
        assertEquals(6, juego.cartam[6][0].valor);
        assertEquals(7, juego.cartam[6][1].valor);
        assertEquals(1, juego.movs);
        assertEquals(5, juego.puntos);
        juego.findViewById(R.id.buttonMonton).performClick();
        // After a stock pass, the undo-all menu item returns the king and the whole stock, clears
        // undo and zeroes moves and points.
        juego.onContextItemSelected(new RoboMenuItem(R.id.undo));
        assertEquals(13, juego.cartam[6][6].valor);
        assertEquals(24, juego.ncmon);
        assertNull(juego.undo);
        assertEquals(0, juego.movs);
        assertEquals(0, juego.puntos);
    }

    @Test
    public void deshacerDevuelveElPremioDeFila() {
        Activity1 juego = partidaConocida();
        // Pairs 6+7, 1+12 and 2+11, then the king, clear the bottom row: 4 removals at 5 points is
        // 20, plus a 25-point row bonus. Undoing the king takes back both its 5 and the 25,
        // leaving 15.
        int[][] jugadas = {{0, 1}, {2, 3}, {4, 5}};
        for (int[] j : jugadas) {
            toca(juego, 6, j[0]);
            toca(juego, 6, j[1]);
        }
        toca(juego, 6, 6);
        assertEquals(20 + 25, juego.puntos);
        juego.findViewById(R.id.buttonUndo).performClick();
        assertEquals(15, juego.puntos);
    }

    @Test
    public void laRecomendacionMarcaLaPareja() {
        Activity1 juego = partidaConocida();
        juego.onContextItemSelected(new RoboMenuItem(R.id.recomienda));
        // On the fresh deal the hint marks the king alone; once it is gone it marks the 2 in cyan
        // and the 11 beside it in magenta.
        assertEquals(Color.CYAN, fondo(juego.Icartasm[6][6]));
        toca(juego, 6, 6);
        juego.onContextItemSelected(new RoboMenuItem(R.id.recomienda));
        assertEquals(Color.CYAN, fondo(juego.Icartasm[6][4]));
        assertEquals(Color.MAGENTA, fondo(juego.Icartasm[6][5]));
    }

    @Test
    public void elTiempoAvanzaCadaSegundo() throws InterruptedException {
        Activity1 juego = partidaConocida();
        // The sleep lets over a second of real time pass and espera drains the main looper, so the
        // clock text is checked after an update has shown.
        Thread.sleep(1500);
        espera();
        assertTrue(juego.tiempo >= 1);
        assertEquals("Tiempo: " + juego.tiempo, texto(juego, R.id.textTiempo));
    }
}
