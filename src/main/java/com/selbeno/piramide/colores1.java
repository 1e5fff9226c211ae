package com.selbeno.piramide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;

/**
 * Colour options: table (ctapete 0-5), card back (cdorso 0-6), back watermark (nofiligrana) and
 * scoreboard text (cmarcador 0 white, 1 black). Each choice is the index of its button in the
 * group, and everything is stored in the shared Piramide preferences when the screen pauses.
 */
public class colores1 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colores);

        SharedPreferences Preferencias = getSharedPreferences("Piramide", Context.MODE_PRIVATE);
        marca(R.id.rg_tapete, Preferencias.getInt("ctapete", 0));
        marca(R.id.rg_dorso, Preferencias.getInt("cdorso", 0));
        marca(R.id.rg_marcador, Preferencias.getInt("cmarcador", 0));
        ((CheckBox) findViewById(R.id.cB_nofiligrana)).setChecked(Preferencias.getBoolean("nofiligrana", false));
    }

    private void marca(int grupo, int valor) {
        RadioGroup rg = findViewById(grupo);
        // The stored index must name an existing button, because getChildAt answers null outside 0
        // to childCount-1.
        rg.check(rg.getChildAt(valor).getId());
    }

    private int marcado(int grupo) {
        RadioGroup rg = findViewById(grupo);
        // The stored value is the button's position in the group, so reordering buttons in the
        // layout changes what saved values mean.
        return rg.indexOfChild(findViewById(rg.getCheckedRadioButtonId()));
    }

    @Override
    public void onPause() {
        // Choices are written on every pause rather than on a button, so leaving with back still
        // keeps them.
        super.onPause();
        SharedPreferences.Editor Editor = getSharedPreferences("Piramide", Context.MODE_PRIVATE).edit();
        Editor.putInt("ctapete", marcado(R.id.rg_tapete));
        Editor.putInt("cdorso", marcado(R.id.rg_dorso));
        Editor.putInt("cmarcador", marcado(R.id.rg_marcador));
        Editor.putBoolean("nofiligrana", ((CheckBox) findViewById(R.id.cB_nofiligrana)).isChecked());
        // Synchronous write, so opciones1 reads the new colours as soon as it gets the result.
        Editor.commit();
    }
}
