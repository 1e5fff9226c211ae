package com.selbeno.piramide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

/**
 * Launcher: starts a new game of each layout, loads the saved game, or opens the records and the
 * rules screens.
 */
public class inicio1 extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inicio);
        findViewById(R.id.bt_7filas).setOnClickListener(this);
        findViewById(R.id.bt_6filas).setOnClickListener(this);
        findViewById(R.id.bt_7cartas).setOnClickListener(this);
        findViewById(R.id.bt_cargar).setOnClickListener(this);
        findViewById(R.id.bt_records).setOnClickListener(this);
        findViewById(R.id.bt_reglas).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_records) {
            startActivity(new Intent(this, records1.class));
        } else if (id == R.id.bt_reglas) {
            // The rules button opens personalizar, the rules settings, not the Ayuda help screen.
            startActivity(new Intent(this, personalizar.class));
        } else if (id == R.id.bt_cargar && getSharedPreferences("Piramide", 0).getInt("ncartas", 0) == 0) {
            // No manual save: graba writes ncartas and Activity1 resets it once loaded.
            Toast.makeText(getApplicationContext(), getString(R.string.nocarga), Toast.LENGTH_SHORT).show();
        } else {
            // Activity1 reads the screen size in pixels and the status bar height from the extras.
            DisplayMetrics metrics = new DisplayMetrics();
            // Full display size in pixels. The status bar height is sent separately.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The identifier is 0 when the platform has no such dimen, and StatusBar is then sent
            // as 0.
            int barra = getResources().getIdentifier("status_bar_height", "dimen", "android");
            Intent intent = new Intent(this, Activity1.class);
            // Ptipo 0 is seven rows, 1 is six rows plus six cards, and 2 is seven rows plus seven
            // cards. A load also sends 0.
            intent.putExtra("Ptipo", (id == R.id.bt_6filas) ? 1 : (id == R.id.bt_7cartas) ? 2 : 0);
            // Cargar is true only for the load button, which gets here only when ncartas is
            // nonzero.
            intent.putExtra("Cargar", id == R.id.bt_cargar);
            intent.putExtra("Demo", false);
            intent.putExtra("Height", metrics.heightPixels);
            intent.putExtra("Width", metrics.widthPixels);
            intent.putExtra("StatusBar", (barra > 0) ? getResources().getDimensionPixelSize(barra) : 0);
            startActivity(intent);
        }
    }
}
