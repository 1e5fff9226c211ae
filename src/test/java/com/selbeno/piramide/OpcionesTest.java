/*
 * Checks the settings screens end to end: a choice made in opciones1, colores1 or personalizar is
 * written to the Piramide preferences when that screen pauses, and the following or restarted game
 * reads it. Controllers are kept so each screen can be paused at the step where its save happens,
 * and results are handed back with receiveResult as the framework would. The help screen is also
 * opened from the game's menu.
 */
package com.selbeno.piramide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

public class OpcionesTest extends Apoyo {

    /**
     * The table colour reaches both the preview and the game layout as a plain ColorDrawable
     * background.
     */
    static int color(View vista) {
        return ((ColorDrawable) vista.getBackground()).getColor();
    }

    /**
     * colores1 stores the index of the checked child, so the button is picked by position.
     */
    static void elige(Activity pantalla, int grupo, int indice) {
        ((RadioButton) ((RadioGroup) pantalla.findViewById(grupo)).getChildAt(indice)).performClick();
    }

    @Test
    public void lasOpcionesSeAplicanAlVolverAlJuego() {
        // The controller lets the game be paused while options covers it, as on a device.
        ActivityController<Activity1> control = Robolectric.buildActivity(Activity1.class, lanza(R.id.bt_7filas)).setup();
        Activity1 juego = control.get();
        juego.onContextItemSelected(new RoboMenuItem(R.id.opciones));
        ShadowActivity.IntentForResult abierta = shadowOf(juego).getNextStartedActivityForResult();
        // The game opens options for a result with request code 100.
        assertEquals(100, abierta.requestCode);
        control.pause();

        ActivityController<opciones1> opciones = Robolectric.buildActivity(opciones1.class, abierta.intent).setup();
        ((CheckBox) opciones.get().findViewById(R.id.cB_MTiempo)).setChecked(false);
        // Time display off, then radio30, then the custom radio2, whose dialog is confirmed;
        // espera runs the posted OK handler before its label is read, and pausing then stores
        // TCarta as the string "100".
        opciones.get().findViewById(R.id.radio30).performClick();
        opciones.get().findViewById(R.id.radio2).performClick();
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera();
        assertEquals("Personalizado: 100 %", ((TextView) opciones.get().findViewById(R.id.radio2)).getText().toString());
        opciones.pause();
        assertEquals("100", prefs().getString("TCarta", ""));

        // Even a cancelled result makes the game start a new Activity1 and finish itself; the new
        // one is expected to use card size 100, hide the time and show 24 stock cards.
        shadowOf(juego).receiveResult(abierta.intent, Activity.RESULT_CANCELED, null);
        Activity1 nuevo = abre(Activity1.class, shadowOf(juego).getNextStartedActivity());
        assertTrue(juego.isFinishing());
        assertEquals(100, nuevo.IntTcarta);
        assertEquals(View.GONE, nuevo.findViewById(R.id.textTiempo).getVisibility());
        assertEquals("24", ((TextView) nuevo.findViewById(R.id.TV_NCartas)).getText().toString());
    }

    @Test
    public void losColoresElegidosSeVenEnLaMuestraYEnLaPartida() {
        opciones1 opciones = abre(opciones1.class, new Intent());
        // Clicking the card preview opens colores1 for a result with request code 900.
        opciones.findViewById(R.id.imagecarta).performClick();
        ShadowActivity.IntentForResult abierta = shadowOf(opciones).getNextStartedActivityForResult();
        assertEquals(900, abierta.requestCode);
        ActivityController<colores1> colores = Robolectric.buildActivity(colores1.class, abierta.intent).setup();
        // Index 2 of the table group, 1 of the back group and 1 of the scoreboard group, black by
        // the colores1 scheme.
        elige(colores.get(), R.id.rg_tapete, 2);
        elige(colores.get(), R.id.rg_dorso, 1);
        elige(colores.get(), R.id.rg_marcador, 1);
        // Pausing commits the three indexes synchronously, so both the preview on return and a new
        // game read them.
        colores.pause();
        shadowOf(opciones).receiveResult(abierta.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Color.rgb(35, 67, 118), color(opciones.findViewById(R.id.imagecarta)));
        assertEquals(1, opciones.cdorso);

        Activity1 juego = juego(R.id.bt_7filas);
        assertEquals(Color.rgb(35, 67, 118), color(juego.findViewById(R.id.LayoutP)));
        assertEquals(1, juego.cdorso);
        assertEquals(Color.BLACK, ((TextView) juego.findViewById(R.id.textPuntos)).getCurrentTextColor());
    }

    @Test
    public void elConsentimientoElegidoSeGuarda() {
        ActivityController<opciones1> control = Robolectric.buildActivity(opciones1.class).setup();
        opciones1 opciones = control.get();
        espera();
        assertTrue(opciones.findViewById(R.id.textGDPR).isEnabled());
        // Choosing the negative button in the consent dialog is expected to leave cStatus 1 once
        // the screen pauses.
        opciones.findViewById(R.id.textGDPR).performClick();
        dialogo().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        espera();
        control.pause();
        assertEquals(1, prefs().getInt("cStatus", -1));
    }

    @Test
    public void lasReglasElegidasSeCumplenEnLaPartidaSiguiente() {
        // The rules button opens personalizar, so the screen is built from the launcher's own
        // Intent.
        ActivityController<personalizar> control = Robolectric.buildActivity(personalizar.class, lanza(R.id.bt_reglas)).setup();
        personalizar reglas = control.get();
        ((CheckBox) reglas.findViewById(R.id.cB_pundo)).setChecked(false);
        ((CheckBox) reglas.findViewById(R.id.cB_pmonton)).setChecked(false);
        ((CheckBox) reglas.findViewById(R.id.cB_pextra)).setChecked(true);
        ((CheckBox) reglas.findViewById(R.id.cB_pcubierta)).setChecked(true);
        // With undo off, pmonton off, pextra and pcubierta on, and these two radios picked, the
        // next game is expected to hide undo, create Iextra, have pfpiramide false, ppasarmonton 1
        // and pcubierta true, and pass one card to the waste on a click of Imonton.
        reglas.findViewById(R.id.pradio11).performClick();
        reglas.findViewById(R.id.pradio20).performClick();
        control.pause();

        Activity1 juego = juego(R.id.bt_7filas);
        assertEquals(View.GONE, juego.findViewById(R.id.buttonUndo).getVisibility());
        assertNotNull(juego.Iextra);
        assertFalse(juego.pfpiramide);
        assertEquals(1, juego.ppasarmonton);
        assertTrue(juego.pcubierta);
        juego.Imonton.performClick();
        assertEquals(1, juego.ncdes);
    }

    @Test
    public void laAyudaSeAbreDesdeElMenu() {
        Activity1 juego = juego(R.id.bt_7filas);
        juego.onContextItemSelected(new RoboMenuItem(R.id.ayuda));
        ShadowActivity.IntentForResult abierta = shadowOf(juego).getNextStartedActivityForResult();
        // The help menu opens Ayuda for a result with request code 101; Ayuda does not override
        // back, so the default behaviour finishes it.
        assertEquals(101, abierta.requestCode);
        Ayuda ayuda = abre(Ayuda.class, abierta.intent);
        assertTrue(((TextView) ayuda.findViewById(R.id.textAyuda)).getText().toString().contains("suman 13"));
        ayuda.onBackPressed();
        assertTrue(ayuda.isFinishing());
    }
}
