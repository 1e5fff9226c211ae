package com.selbeno.piramide;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen: the rules of the game in a scrolling text.
 */
public class Ayuda extends Activity {

    /**
     * Back closes this screen with the default handling; it saves nothing and sets no result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ayuda);
    }
}
