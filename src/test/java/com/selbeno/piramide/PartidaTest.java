/*
 * Checks how a game is saved, loaded, won and lost, and what that writes to the records in the
 * Piramide preferences. Most tests write a position with guarda, often a pyramid reduced to its
 * apex by cima, load it through the launcher and make the one or two moves that end the game.
 * Dialogs are answered through their buttons, with espera running the posted handlers before the
 * preferences are read.
 */
package com.selbeno.piramide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PartidaTest extends Apoyo {

    /** A pyramid whose cards are all removed but the apex. */
    static int[] cima(int valor) {
        int[] piramide = new int[28];
        piramide[0] = valor;
        // Values cycle 2 to 12 then 1, so no removed card is a king: i=1 gives -2, i=11 gives -12,
        // i=12 gives -1.
        for (int i = 1; i < 28; i++) piramide[i] = -(1 + i % 12);
        return piramide;
    }

    @Test
    public void grabarYCargarDevuelvenLaPartidaUnaSolaVez() {
        Activity1 juego = partidaConocida();
        // Save after the king and one stock pass, which moves the stock's king to the waste.
        JugadaTest.toca(juego, 6, 6);
        juego.findViewById(R.id.buttonMonton).performClick();
        juego.onContextItemSelected(new RoboMenuItem(R.id.grabar));
        assertEquals(52, prefs().getInt("ncartas", 0));

        // Loading returns the position and counters, 2 moves and 5 points, and clears ncartas, so
        // the same save loads only once.
        Activity1 cargada = cargaPartida();
        assertEquals(0, prefs().getInt("ncartas", -1));
        assertTrue(cargada.cartam[6][6].valor < 1);
        assertEquals(6, cargada.cartam[6][0].valor);
        assertEquals(23, cargada.ncmon);
        assertEquals(13, cargada.cardes[0].valor);
        assertEquals(2, cargada.movs);
        assertEquals(5, cargada.puntos);
        // Undo on the loaded game takes back the stock pass, so the undo history travels with the
        // save.
        cargada.findViewById(R.id.buttonUndo).performClick();
        espera();
        assertEquals(24, cargada.ncmon);
        assertEquals(0, cargada.ncdes);

        ShadowToast.reset();
        // With no save the load button starts nothing and shows a toast instead.
        assertNull(lanza(R.id.bt_cargar));
        assertEquals("No hay ninguna partida grabada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cargarUnaPartidaSinCartaExtraVaciaLaCasilla() {
        guarda(PIRAMIDE, MONTON, new int[0]);
        prefs().edit().putBoolean("pextra", true).commit();
        Activity1 juego = cargaPartida();
        // The 6 sits in the extra slot when a save lacking the slot is loaded from the menu; the
        // slot must return to cartacero with its empty image, and the 6 to the pyramid.
        JugadaTest.toca(juego, 6, 0);
        juego.Iextra.performClick();
        guarda(PIRAMIDE, MONTON, new int[0]);
        juego.onContextItemSelected(new RoboMenuItem(R.id.cargar));
        assertSame(juego.cartacero, juego.carext);
        assertEquals(R.drawable.extra, shadowOf(juego.Iextra.getDrawable()).getCreatedFromResId());
        assertEquals(6, juego.cartam[6][0].valor);
    }

    @Test
    public void grabarSobreOtraPartidaPreguntaYLaDaPorPerdida() {
        Activity1 juego = juego(R.id.bt_7filas);
        // The first save asks nothing; the second finds ncartas set and asks, and confirming
        // counts the saved game as lost and writes the new save.
        juego.onContextItemSelected(new RoboMenuItem(R.id.grabar));
        assertNull(ShadowAlertDialog.getLatestDialog());
        juego.onContextItemSelected(new RoboMenuItem(R.id.grabar));
        assertTrue(mensaje().startsWith("Ya hay una partida grabada"));
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera();
        assertEquals(1, prefs().getInt("Records_Pperdidas", 0));
        assertEquals(52, prefs().getInt("ncartas", 0));
    }

    @Test
    public void alVolverSeRecuperaLaPartidaAutoguardada() {
        ActivityController<Activity1> control = Robolectric.buildActivity(Activity1.class, lanza(R.id.bt_7filas)).setup();
        Activity1 juego = control.get();
        juego.findViewById(R.id.buttonMonton).performClick();
        int valor = juego.cartam[6][3].valor;
        // Pausing writes an automatic save under Root-prefixed keys, and resuming keeps the game
        // as it was.
        control.pause();
        assertEquals(52, prefs().getInt("Rootncartas", 0));
        control.resume();
        assertEquals(23, juego.ncmon);

        // A new 7-row game from the launcher is expected to pick up that automatic save: same
        // card, one card in the waste and one move.
        Activity1 otra = juego(R.id.bt_7filas);
        assertEquals(valor, otra.cartam[6][3].valor);
        assertEquals(1, otra.ncdes);
        assertEquals(1, otra.movs);
    }

    @Test
    public void ganarMuestraElDialogoYCuentaLaPartida() {
        // Only the apex king remains and stock and waste are empty, so removing it wins; Pganadas
        // and Npartidas are counted before the dialog is answered, and OK finishes the game.
        guarda(cima(13), new int[0], new int[0]);
        Activity1 juego = cargaPartida();
        JugadaTest.toca(juego, 0, 0);
        assertEquals("¡Enhorabuena! Has ganado la partida.", mensaje());
        assertEquals(1, prefs().getInt("Records_Pganadas", 0));
        assertEquals(1, prefs().getInt("Records_Npartidas", 0));
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera();
        assertTrue(juego.isFinishing());
    }

    @Test
    public void conLaReglaDeTodasLasCartasSeGanaAlRetirarLaUltima() {
        // Apex K first, then stock 5 with waste 8; or a king left alone in the stock.
        int[][][] casos = {{{5}, {8}}, {{13}, {}}};
        // With pfpiramide false, clearing the pyramid opens no dialog while stock cards remain. A
        // click on Imonton plays the stock card: the 5 then pairs with the waste's 8 through
        // Idescusup, or the lone king goes by itself. Wins add up over the loop, as nothing clears
        // the preferences between turns.
        for (int i = 0; i < casos.length; i++) {
            guarda(cima(13), casos[i][0], casos[i][1]);
            prefs().edit().putBoolean("pfpiramide", false).commit();
            Activity1 juego = cargaPartida();
            JugadaTest.toca(juego, 0, 0);
            assertNull(juego.alertDialog);
            juego.Imonton.performClick();
            if (casos[i][1].length > 0) juego.Idescusup.performClick();
            assertEquals("¡Enhorabuena! Has ganado la partida.", mensaje());
            assertEquals(i + 1, prefs().getInt("Records_Pganadas", 0));
        }
    }

    /** The no-moves dialog shows, and its "No" counts the loss and closes the game. */
    static void sinJugadasSePierde(Activity1 juego) {
        assertEquals("No quedan jugadas. ¿Seguir pasando el montón?", mensaje());
        dialogo().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        espera();
        assertEquals(1, prefs().getInt("Records_Pperdidas", 0));
        assertTrue(juego.isFinishing());
    }

    @Test
    public void sinJugadasSeOfrecePerder() {
        // Apex 1, no stock and a 2 on the waste: 1+2 is 3, nothing pairs, and the dialog shows as
        // soon as the game loads.
        guarda(cima(1), new int[0], new int[]{2});
        prefs().edit().putInt("ppasarmonton", 1).commit();
        Activity1 juego = cargaPartida();
        sinJugadasSePierde(juego);
    }

    @Test
    public void laUltimaCartaDeLaUltimaPasadaSinJugadasOfrecePerder() {
        // The stock's top is 9: the first pass shows 9 with the 5 still in the stock, so no
        // dialog; the second empties the stock with 2+5 and 2+9 both short of 13, and the dialog
        // follows.
        guarda(cima(2), new int[]{5, 9}, new int[0]);
        prefs().edit().putInt("ppasarmonton", 1).commit();
        Activity1 juego = cargaPartida();
        juego.findViewById(R.id.buttonMonton).performClick();
        assertNull(juego.alertDialog);
        juego.findViewById(R.id.buttonMonton).performClick();
        sinJugadasSePierde(juego);
    }

    @Test
    public void elFinDependeDeLasPasadasQueQuedan() {
        // Waste 12 under a 2, apex 1: the buried 12 still counts while the waste can go round again.
        int[][] casos = {{3, 2}, {3, 3}, {-1, 3}, {1, 1}};
        boolean[] pierde = {false, true, false, true};
        for (int i = 0; i < casos.length; i++) {
            guarda(cima(1), new int[0], new int[]{12, 2});
            prefs().edit().putInt("ppasarmonton", casos[i][0]).putInt("vuelta", casos[i][1]).commit();
            assertEquals("caso " + i, pierde[i], cargaPartida().alertDialog != null);
        }
    }

    @Test
    public void ganarActualizaLosRecordsDeSuDisposicion() {
        // Seeds the Records_ and RecordsP_ keys, the latter at -1, before a win by this 7-row
        // game.
        prefs().edit().putInt("Records_mejtmp", 100).putInt("Records_pertmp", 200)
                .putInt("Records_mejmov", 50).putInt("Records_permov", 60)
                .putInt("RecordsP_mejtmp", -1).putInt("RecordsP_pertmp", -1)
                .putInt("RecordsP_mejmov", -1).putInt("RecordsP_permov", -1).commit();
        guarda(cima(13), new int[0], new int[0]);
        // The game stands at 39 moves and 150 seconds, so the winning move makes 40: it beats
        // mejmov 50, stays under permov 60, replaces the -1 in RecordsP_mejmov, and 150 changes
        // neither 100 nor 200. The Records6_ keys of the 6-row layout get no game.
        prefs().edit().putInt("tiempo", 150).putInt("movs", 39).commit();
        JugadaTest.toca(cargaPartida(), 0, 0);
        assertEquals(100, prefs().getInt("Records_mejtmp", 0));
        assertEquals(200, prefs().getInt("Records_pertmp", 0));
        assertEquals(40, prefs().getInt("Records_mejmov", 0));
        assertEquals(60, prefs().getInt("Records_permov", 0));
        assertEquals(40, prefs().getInt("RecordsP_mejmov", 0));
        assertEquals(1, prefs().getInt("RecordsP_Npartidas", 0));
        assertEquals(1, prefs().getInt("RecordsP_Pganadas", 0));
        assertEquals(0, prefs().getInt("Records6_Npartidas", 0));
        assertEquals(-1, prefs().getInt("Records6_mejmov", 0));
    }

    @Test
    public void atrasPreguntaSiGrabar() {
        Activity1 juego = partidaConocida();
        // Back asks whether to save, with Cancel as the neutral button; Yes writes the manual
        // save, leaves Rootncartas at 0 so no automatic save remains, and closes the game.
        juego.onBackPressed();
        AlertDialog dialogo = dialogo();
        assertEquals("¿Grabar la partida antes de salir?", mensaje());
        assertEquals("Cancelar", dialogo.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera();
        assertEquals(52, prefs().getInt("ncartas", 0));
        assertEquals(0, prefs().getInt("Rootncartas", -1));
        assertTrue(juego.isFinishing());
    }
}
