/*
 * Checks the launcher: it is the app's launch activity, it shows six buttons with their Spanish
 * labels, and each new-game button deals its layout with the expected counts of shown pyramid
 * cards and stock cards.
 */
package com.selbeno.piramide;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InicioTest extends Apoyo {

    @Test
    public void elLanzadorMuestraSeisBotones() {
        // The package manager's launch Intent must name inicio1.
        Intent intent = contexto().getPackageManager().getLaunchIntentForPackage(contexto().getPackageName());
        assertEquals(inicio1.class.getName(), intent.getComponent().getClassName());
        inicio1 inicio = Robolectric.buildActivity(inicio1.class, intent).setup().get();
        int[] botones = {R.id.bt_7filas, R.id.bt_6filas, R.id.bt_7cartas, R.id.bt_cargar, R.id.bt_records, R.id.bt_reglas};
        String[] textos = {"Nueva partida: 7 filas", "Nueva partida: 6 filas + 6 cartas",
                "Nueva partida: 7 filas + 7 cartas", "Cargar partida", "Récords", "Reglas"};
        for (int i = 0; i < botones.length; i++) {
            Button boton = inicio.findViewById(botones[i]);
            assertEquals(View.VISIBLE, boton.getVisibility());
            assertEquals(textos[i], boton.getText().toString());
        }
    }

    @Test
    public void cadaDisposicionRepartePiramideYMonton() {
        int[] botones = {R.id.bt_7filas, R.id.bt_6filas, R.id.bt_7cartas};
        // Each layout deals all 52 cards, 28+24, 27+25 and 35+17, in the order of the buttons and
        // of Ptipo 0, 1 and 2.
        int[] piramide = {28, 27, 35};
        int[] monton = {24, 25, 17};
        for (int t = 0; t < 3; t++) {
            Intent intent = lanza(botones[t]);
            assertEquals(t, intent.getIntExtra("Ptipo", -1));
            Activity1 juego = abre(Activity1.class, intent);
            int vistas = 0;
            // Counts only slots that are shown and hold an image, skipping null slots.
            for (android.widget.ImageView[] fila : juego.Icartasm)
                for (android.widget.ImageView carta : fila)
                    if (carta != null && carta.getVisibility() == View.VISIBLE && carta.getDrawable() != null) vistas++;
            assertEquals(piramide[t], vistas);
            assertEquals(monton[t], juego.ncmon);
            assertEquals(0, juego.ncdes);
        }
    }
}
