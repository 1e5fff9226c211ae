// Stand-in for Play Games' GamesClient: keeps where popups should show.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    public static View viewForPopups;
    public static int gravityForPopups;

    public void setViewForPopups(View v) { viewForPopups = v; }

    public void setGravityForPopups(int gravity) { gravityForPopups = gravity; }
}
