/*
 * Base for the Robolectric tests, giving each test a known start and short ways to drive the app.
 * limpia resets the static state of recordutils, the games sign-in and the static score and
 * achievement collections. lanza taps a launcher button and returns the Intent it started, which
 * juego and abre turn into a running activity. guarda writes a saved 7-row game into the Piramide
 * preferences, so cargaPartida and partidaConocida begin from a fixed deal instead of a random
 * one.
 */
package com.selbeno.piramide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the tests: a clean process, the launcher's buttons and saved deals. */
@RunWith(RobolectricTestRunner.class)
public abstract class Apoyo {

    /**
     * Static fields and collections outlive a single test, so without this reset a test could
     * inherit the player, timer or scores of the one before.
     */
    @Before
    public void limpia() {
        recordutils.initcpu = 0;
        recordutils.leido = -1;
        recordutils.cplayer = "";
        recordutils.timer2 = null;
        GoogleSignIn.getClient(contexto(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        LeaderboardsClient.SCORES.clear();
        AchievementsClient.UNLOCKED.clear();
        AchievementsClient.STEPS.clear();
    }

    static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return contexto().getSharedPreferences("Piramide", 0);
    }

    /**
     * Runs the tasks queued on the main looper, such as the handlers a dialog button posts, so
     * their effects can be asserted.
     */
    static void espera() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a launcher button and answers the Intent that it starts. */
    static Intent lanza(int boton) {
        inicio1 inicio = Robolectric.buildActivity(inicio1.class).setup().get();
        inicio.findViewById(boton).performClick();
        // Null when the click starts nothing, as the load button does when no game is saved.
        return shadowOf(inicio).getNextStartedActivity();
    }

    static <T extends Activity> T abre(Class<T> clase, Intent intent) {
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    static Activity1 juego(int boton) {
        return abre(Activity1.class, lanza(boton));
    }

    static AlertDialog dialogo() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String mensaje() {
        return shadowOf(dialogo()).getMessage().toString();
    }

    /**
     * Writes a saved 7-row game the way Activity1.graba does. Pyramid cards are given row by row, a
     * negative value for a card already removed; the stock's top card is its last. Suits are given
     * in order, so each card is unique.
     */
    static void guarda(int[] piramide, int[] monton, int[] descarte) {
        SharedPreferences.Editor e = prefs().edit();
        // usados counts the copies of each absolute value so far, and that count becomes the suit:
        // the first 3 gets suit 1, and the next 3, or a removed -3, gets suit 2.
        int[] usados = new int[14];
        int n = 0;
        int[][] pilas = {piramide, monton, descarte};
        String[] nombres = {"cartam", "carmon", "cardes"};
        // fila and col walk the triangle, row r holding r+1 cards: index 0 is row 0, indexes 1-2
        // row 1, 3-5 row 2, so index 6 lands at row 3, column 0.
        int fila = 0, col = 0;
        for (int p = 0; p < 3; p++) {
            for (int i = 0; i < pilas[p].length; i++) {
                int valor = pilas[p][i];
                int palo = ++usados[Math.abs(valor)];
                e.putInt("cartavalor" + n, valor).putInt("cartapalo" + n, palo);
                n++;
                if (p == 0) {
                    e.putInt("cartam" + fila + "valor" + col, valor).putInt("cartam" + fila + "palo" + col, palo);
                    col++;
                    if (col > fila) {
                        fila++;
                        col = 0;
                    }
                } else {
                    e.putInt(nombres[p] + "valor" + i, valor).putInt(nombres[p] + "palo" + i, palo);
                }
            }
        }
        // ncartas 52 is what the launcher's load button checks, and it is written even when the
        // piles hold fewer cards; tests set pextra, pcubierta, ppasarmonton or vuelta after this
        // commit when they need other values.
        e.putInt("ncartas", 52).putInt("ncmon", monton.length).putInt("ncdes", descarte.length)
                .putInt("ptipo", 0).putInt("vuelta", 1).putInt("selm", -1).putInt("selc", -1)
                .putBoolean("pundo", true).putBoolean("pfpiramide", true).putInt("ppasarmonton", -1)
                .putBoolean("pmonton", true).commit();
    }

    /** A 7-row deal: bottom row 6 7 1 12 2 11 13, the stock's top card a king. */
    static final int[] PIRAMIDE = {1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6,
            6, 7, 1, 12, 2, 11, 13};
    /**
     * The 24 cards PIRAMIDE lacks, so each value appears four times and every card gets its own
     * suit.
     */
    static final int[] MONTON = {7, 7, 7, 8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 11, 11, 11, 12, 12,
            12, 13, 13, 13};

    static Activity1 cargaPartida() {
        return juego(R.id.bt_cargar);
    }

    static Activity1 partidaConocida() {
        guarda(PIRAMIDE, MONTON, new int[0]);
        return cargaPartida();
    }
}
