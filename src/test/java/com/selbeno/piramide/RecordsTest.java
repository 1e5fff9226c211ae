/*
 * Robolectric tests of the records screen records1 against the in-memory Play Games stubs. They
 * cover how locally stored records are shown, how signing in and out swaps the buttons, what a
 * failed sign-in says, which board or achievements screen each view opens, and what a sync
 * uploads. recordsLocales seeds preferences. conecta answers the sign-in request with an account
 * name, and sincroniza builds on conecta and waits for recordutils to finish its chain. The stubs
 * keep scores, unlocks and the signed-in account in static fields, so the assertions read those
 * fields directly after the activity has acted.
 */
package com.selbeno.piramide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

public class RecordsTest extends Apoyo {

    /**
     * Casts the view to TextView, so an id of any other view type throws ClassCastException
     * instead of answering.
     */
    static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    /**
     * Only View.VISIBLE counts; INVISIBLE and GONE both give false.
     */
    static boolean visible(Activity pantalla, int id) {
        return pantalla.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Local records of 7-row games played while signed out, as ganpar leaves them. */
    static void recordsLocales(boolean conPendientes) {
        // Keys and values pair by index: Npartidas 9, Pganadas 7, Pperdidas 2, mejtmp 60, mejmov
        // 45, pertmp 300, permov 90, so wins plus losses equal games played.
        String[] claves = {"Npartidas", "Pganadas", "Pperdidas", "mejtmp", "mejmov", "pertmp", "permov"};
        int[] valores = {9, 7, 2, 60, 45, 300, 90};
        // Writes each value twice, e.g. Records_Npartidas and Records7_Npartidas, both set to 9.
        for (String tipo : new String[]{"", "7"}) {
            for (int i = 0; i < claves.length; i++) {
                prefs().edit().putInt("Records" + tipo + "_" + claves[i], valores[i]).commit();
                // Pending copies put a P before the underscore, as in RecordsP_Npartidas and
                // Records7P_Npartidas.
                if (conPendientes) prefs().edit().putInt("Records" + tipo + "P_" + claves[i], valores[i]).commit();
            }
        }
        // The point total is stored as a long, and only under the unprefixed type.
        prefs().edit().putLong("Records_totpto", 500).commit();
    }

    /** Signs in from the records screen the way the sign-in screen answers. */
    static records1 conecta(String cuenta) {
        records1 records = abre(records1.class, lanza(R.id.bt_records));
        records.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult abierta = shadowOf(records).getNextStartedActivityForResult();
        // Fails unless the sign-in button started its screen for result with request code 1999.
        assertEquals(1999, abierta.requestCode);
        // A null account gives a null result Intent, which the stub GoogleSignInApi turns into a
        // failed result with no account.
        Intent respuesta = cuenta == null ? null : new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, cuenta);
        // RESULT_OK is sent even for a failure; success or failure travels only in the Intent's
        // account extra.
        shadowOf(records).receiveResult(abierta.intent, Activity.RESULT_OK, respuesta);
        return records;
    }

    /** Runs the sync chain to its end; another player is already on the boards, as in the real service. */
    static void sincroniza(String cuenta) {
        // Seeds a score of 1 for another player on lb_7_rows_played so that board is not empty
        // when the sync reads it.
        Map<String, Long> otro = new HashMap<>();
        otro.put("otro", 1L);
        LeaderboardsClient.SCORES.put("lb_7_rows_played", otro);
        conecta(cuenta);
        // Polls at most 100 times until initcpu reaches numrec, then asserts it did, so a stalled
        // chain fails here and not in a later assertion.
        for (int i = 0; i < 100 && recordutils.initcpu != recordutils.numrec; i++) espera();
        assertEquals(recordutils.numrec, recordutils.initcpu);
    }

    /**
     * Throws NullPointerException when the board has no entry or the player has no score, since
     * the missing Long is unboxed.
     */
    static long marcador(String tabla, String jugador) {
        return LeaderboardsClient.SCORES.get(tabla).get(jugador);
    }

    @Test
    public void losRecordsSeMuestranPorDisposicion() {
        recordsLocales(true);
        records1 records = abre(records1.class, lanza(R.id.bt_records));
        assertEquals("9", texto(records, R.id.TV_JugadasP));
        // The percentage is rounded: 7 of 9 is 77.8%, shown as 78.
        assertEquals("7 (78%)", texto(records, R.id.TV_GanadasP));
        assertEquals("2", texto(records, R.id.TV_PerdidasP));
        assertEquals("60", texto(records, R.id.TV_MejorT));
        assertEquals("90", texto(records, R.id.TV_PeorM));
        assertEquals("500", texto(records, R.id.TV_TotalP));
        // Nothing was stored for the 6 layout, so it shows 0 wins and an empty best time.
        assertEquals("0", texto(records, R.id.TV_GanadasP6));
        assertEquals("", texto(records, R.id.TV_MejorT6));
    }

    @Test
    public void conectarYDesconectarCambianLosBotones() {
        records1 records = abre(records1.class, lanza(R.id.bt_records));
        assertTrue(visible(records, R.id.sign_in_button));
        assertFalse(visible(records, R.id.logros));
        records = conecta("ana");
        assertTrue(visible(records, R.id.logros) && visible(records, R.id.records) && visible(records, R.id.desconectar));
        assertFalse(visible(records, R.id.sign_in_button));
        records.findViewById(R.id.desconectar).performClick();
        assertFalse(visible(records, R.id.logros));
        assertTrue(visible(records, R.id.sign_in_button));
        // Signing out clears the stub's in-memory account, so no account is left for later calls.
        assertEquals(null, GoogleSignIn.getLastSignedInAccount(records));
    }

    @Test
    public void unInicioDeSesionFallidoLoDice() {
        conecta(null);
        assertEquals("No se ha podido iniciar sesión. Inténtalo más tarde.", mensaje());
    }

    @Test
    public void cadaRecordAbreSuMarcador() {
        records1 records = conecta("ana");
        records.findViewById(R.id.TV_MejorT6).performClick();
        // espera() sits between each click and its check because the stub Task posts its listeners
        // to the main Looper.
        espera();
        Intent tabla = shadowOf(records).getNextStartedActivityForResult().intent;
        assertEquals("lb_6_cards_best_time", tabla.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        records.findViewById(R.id.logros).performClick();
        espera();
        ShadowActivity.IntentForResult logros = shadowOf(records).getNextStartedActivityForResult();
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, logros.intent.getAction());
        // Achievements open with request code 1001 and the all-boards view with 1002.
        assertEquals(1001, logros.requestCode);
        records.findViewById(R.id.records).performClick();
        espera();
        assertEquals(1002, shadowOf(records).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void laSincronizacionSubeLosRecordsLocales() {
        recordsLocales(true);
        sincroniza("ana");
        assertEquals(9, marcador("lb_7_rows_played", "ana"));
        assertEquals(7, marcador("lb_7_rows_won", "ana"));
        assertEquals(2, marcador("lb_7_rows_lost", "ana"));
        assertEquals(60, marcador("lb_7_rows_best_time", "ana"));
        // mejmov 45 reaches the fewer_movements board and permov 90 the more_movements board.
        assertEquals(45, marcador("lb_7_rows_fewer_movements", "ana"));
        assertEquals(300, marcador("lb_7_rows_worst_time", "ana"));
        assertEquals(90, marcador("lb_7_rows_more_movements", "ana"));
        assertEquals(500, marcador("lb_total_points", "ana"));
        assertTrue(AchievementsClient.UNLOCKED.get("ana").contains("ach_win_7_rows"));
        // After upload the pending win count is stored as 0 (the default -1 would mean absent),
        // and the account-prefixed pending best time is stored as -1 (its default here is 0).
        assertEquals(0, prefs().getInt("RecordsP_Pganadas", -1));
        assertEquals(-1, prefs().getInt("anaRecordsP_mejtmp", 0));
    }

    @Test
    public void sinPendientesGuardadosSeSubeTodoLoLocal() {
        // Without pending copies the sync still uploads the plain local records.
        recordsLocales(false);
        sincroniza("ana");
        assertEquals(7, marcador("lb_7_cards_won", "ana"));
        assertEquals(60, marcador("lb_7_cards_best_time", "ana"));
        assertEquals(300, marcador("lb_7_cards_worst_time", "ana"));
        assertEquals(90, marcador("lb_7_cards_more_movements", "ana"));
    }

    @Test
    public void losMarcadoresGuardanElMejorResultadoDeCadaJugador() {
        sincroniza("ana");
        // Two games end, first with tiempo 55 and movs 11, then with tiempo 200 and movs 40, as
        // movs is tiempo / 5.
        for (int tiempo : new int[]{55, 200}) {
            guarda(PartidaTest.cima(13), new int[0], new int[0]);
            prefs().edit().putInt("tiempo", tiempo).putInt("movs", tiempo / 5).commit();
            JugadaTest.toca(cargaPartida(), 0, 0);
            espera();
        }
        // Signs out so that sincroniza can run the sign-in and sync chain once more.
        abre(records1.class, lanza(R.id.bt_records)).findViewById(R.id.desconectar).performClick();
        sincroniza("ana");
        records1 records = abre(records1.class, lanza(R.id.bt_records));
        assertEquals("55", texto(records, R.id.TV_MejorT));
        assertEquals("200", texto(records, R.id.TV_PeorT));
        // The stub keeps the lower best time and the higher worst time per player, so 55 and 200
        // stay on the boards.
        assertEquals(55, marcador("lb_7_rows_best_time", "ana"));
        assertEquals(200, marcador("lb_7_rows_worst_time", "ana"));
    }
}
