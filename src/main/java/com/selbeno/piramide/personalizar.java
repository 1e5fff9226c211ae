/*
 * Loads game rule options from the "Piramide" preferences into four checkboxes and two radio
 * groups, then in onPause reads those widgets back and commits them under the same keys. The
 * Ppasarmonton integer is kept as 1, 3 or -1, each tied to one button of pradioGroup2.
 */
package com.selbeno.piramide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;

public class personalizar extends Activity {

    /**
     * Copies of the preference values, refreshed from the widgets just before saving.
     */
    boolean pundo, pfpiramide;
    int ppasarmonton;
    boolean pcubierta, pmonton, pextra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalizar);

        final SharedPreferences Preferencias = getSharedPreferences("Piramide", Context.MODE_PRIVATE);
		pundo = Preferencias.getBoolean("PUndo", true);
		((CheckBox)findViewById(R.id.cB_pundo)).setChecked(pundo);
        pfpiramide=Preferencias.getBoolean("Pfpiramide", true);
        if (pfpiramide) {
            ((RadioGroup) findViewById(R.id.pradioGroup1)).check(R.id.pradio10);
        }
        else {
            ((RadioGroup) findViewById(R.id.pradioGroup1)).check(R.id.pradio11);
        }
        ppasarmonton = Preferencias.getInt("Ppasarmonton", -1);
        // Stored values 1 and 3 pick their own buttons. The default -1, and any other value, pick
        // pradio22, which onPause saves back as -1.
        if (ppasarmonton==1) {
            ((RadioGroup) findViewById(R.id.pradioGroup2)).check(R.id.pradio20);
        }
        else if (ppasarmonton==3) {
            ((RadioGroup) findViewById(R.id.pradioGroup2)).check(R.id.pradio21);
        }
        else {
            ((RadioGroup) findViewById(R.id.pradioGroup2)).check(R.id.pradio22);
        }
        pcubierta = Preferencias.getBoolean("PCubierta", false);
        ((CheckBox)findViewById(R.id.cB_pcubierta)).setChecked(pcubierta);
        pmonton = Preferencias.getBoolean("PMonton", true);
        ((CheckBox)findViewById(R.id.cB_pmonton)).setChecked(pmonton);
        pextra = Preferencias.getBoolean("PExtra", false);
        ((CheckBox)findViewById(R.id.cB_pextra)).setChecked(pextra);
    }

	@Override
    public void onPause(){
        super.onPause();

        SharedPreferences Preferencias = getSharedPreferences("Piramide", Context.MODE_PRIVATE);
		SharedPreferences.Editor Editor = Preferencias.edit();

        pundo = ((CheckBox)findViewById(R.id.cB_pundo)).isChecked();
        // If a group has no checked button, the value loaded in onCreate is saved unchanged.
        if(((RadioGroup)findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId()==R.id.pradio10){
            pfpiramide=true;
        }
        else if(((RadioGroup)findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId()==R.id.pradio11){
            pfpiramide=false;
        }
        if(((RadioGroup)findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId()==R.id.pradio20){
            ppasarmonton=1;
        }
        else if(((RadioGroup)findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId()==R.id.pradio21){
            ppasarmonton=3;
        }
        else if(((RadioGroup)findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId()==R.id.pradio22){
            ppasarmonton=-1;
        }
        pcubierta = ((CheckBox)findViewById(R.id.cB_pcubierta)).isChecked();
        pmonton = ((CheckBox)findViewById(R.id.cB_pmonton)).isChecked();
        pextra = ((CheckBox)findViewById(R.id.cB_pextra)).isChecked();

        Editor.putBoolean("PUndo", pundo);
        Editor.putBoolean("Pfpiramide", pfpiramide);
        Editor.putInt("Ppasarmonton", ppasarmonton);
        Editor.putBoolean("PCubierta", pcubierta);
        Editor.putBoolean("PMonton", pmonton);
        Editor.putBoolean("PExtra", pextra);
		// commit writes synchronously as the activity leaves the foreground.
		Editor.commit();
    }

}
