/*
 * Shows the game's statistics screen: played, won and lost counts, best and worst times and move
 * counts for three groups of counters (no suffix, suffix 6, suffix 7), plus a point total, all
 * laid out in text views. onCreate sets the layout, sizes everything from the screen's pixel
 * dimensions, and attaches click listeners. Each statistic opens its Google Play Games
 * leaderboard, and three buttons open achievements, all leaderboards, or sign out. onResume fills
 * the values through actualizacpu every time the screen comes to the front. Sign-in goes through
 * startSignInIntent and onActivityResult; success leads to Connected, which shows the buttons,
 * while a failure, sign-out or lost sign-in leads to desconectabotones, which hides them. mtoast
 * and mT are shared between the lifecycle methods and the toasts so that a toast never outlives
 * the visible screen.
 */
package com.selbeno.piramide;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The statistic fields (npar, pargan, mejtmp, totpto and the rest), the sentinel defrec2, and the
 * sign-in helpers isSignedIn and signOut all come from recordutils; this class only displays them
 * and wires the Games screens to views.
 */
public class records1 extends recordutils {
	
	int	defrec = 0;
	/**
	 * Set to true once the sign-in button is tapped; onCreate checks it together with isSignedIn
	 * before prompting the player to connect.
	 */
	private boolean mSignInClicked = false;
	
	/**
	 * True only between onResume and onPause, and every toast in this class is guarded by it, so
	 * no toast is raised for a screen that is not in front.
	 */
	boolean mtoast     = true;
	/**
	 * Holds the last toast shown so onPause can cancel it; onResume clears it to null again.
	 */
	Toast   mT         = null;

	
	/**
	 * Returns the full display width in pixels; on API 17+ getRealMetrics includes areas taken by
	 * system bars, while older versions fall back to getMetrics. It is recomputed on every call,
	 * so onCreate queries the display many times.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public int Width() {
		DisplayMetrics dm = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= 17){
			getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		}
		else {
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		return dm.widthPixels;
	}
	
	/**
	 * Same as Width but returns the height in pixels, so the two values always come from the same
	 * kind of metrics on a given device.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public int Height() {
		DisplayMetrics dm = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= 17){
			getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		}
		else {
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		return dm.heightPixels;
	}
	
	/**
	 * Runs the base version first, then copies the statistic fields into their text views; each of
	 * the three groups gets the same treatment and the total comes last.
	 */
	@Override
	public void actualizacpu(){
		super.actualizacpu();
		
		String porc = "";

		// The win percentage uses 100.0 so the division is floating point, then rounds; for
		// example pargan 7 of npar 9 gives 77.78, rounded to 78, and the view shows "7 (78%)".
		// With npar at 0 no percentage is added, which avoids dividing by zero.
		if (npar > 0)
			porc = " (" + Math.round(pargan * 100.0 / npar) + "%)";
		((TextView)findViewById(R.id.TV_JugadasP)).setText(Integer.toString(npar));
		((TextView)findViewById(R.id.TV_GanadasP)).setText(Integer.toString(pargan) + porc );
		((TextView)findViewById(R.id.TV_PerdidasP)).setText(Integer.toString(parper));
		// A record that still equals the sentinel defrec2 is shown as an empty text instead of a
		// number, and the same rule applies to every time, move and total field below.
		if (mejtmp != defrec2)
			((TextView)findViewById(R.id.TV_MejorT)).setText(Integer.toString(mejtmp)); 
		else
			((TextView)findViewById(R.id.TV_MejorT)).setText("");
		if (mejmov != defrec2)
			((TextView)findViewById(R.id.TV_MejorM)).setText(Integer.toString(mejmov));
		else
			((TextView)findViewById(R.id.TV_MejorM)).setText("");
		if (pertmp != defrec2)
			((TextView)findViewById(R.id.TV_PeorT)).setText(Integer.toString(pertmp)); 
		else
			((TextView)findViewById(R.id.TV_PeorT)).setText("");
		if (permov != defrec2)
			((TextView)findViewById(R.id.TV_PeorM)).setText(Integer.toString(permov));
		else
			((TextView)findViewById(R.id.TV_PeorM)).setText("");
		
		// porc is reset before each group so that a group with zero matches does not show the
		// previous group's percentage.
		porc = "";

		// Suffix-6 counters follow exactly the same percentage and blank-sentinel rules as the
		// first group.
		if (npar6 > 0)
			porc = " (" + Math.round(pargan6 * 100.0 / npar6) + "%)";
		((TextView)findViewById(R.id.TV_JugadasP6)).setText(Integer.toString(npar6));
		((TextView)findViewById(R.id.TV_GanadasP6)).setText(Integer.toString(pargan6) + porc);
		((TextView)findViewById(R.id.TV_PerdidasP6)).setText(Integer.toString(parper6));
		if (mejtmp6 != defrec2)
			((TextView)findViewById(R.id.TV_MejorT6)).setText(Integer.toString(mejtmp6)); 
		else
			((TextView)findViewById(R.id.TV_MejorT6)).setText("");
		if (mejmov6 != defrec2)
			((TextView)findViewById(R.id.TV_MejorM6)).setText(Integer.toString(mejmov6));
		else
			((TextView)findViewById(R.id.TV_MejorM6)).setText("");
		if (pertmp6 != defrec2)
			((TextView)findViewById(R.id.TV_PeorT6)).setText(Integer.toString(pertmp6)); 
		else
			((TextView)findViewById(R.id.TV_PeorT6)).setText("");
		if (permov6 != defrec2)
			((TextView)findViewById(R.id.TV_PeorM6)).setText(Integer.toString(permov6));
		else
			((TextView)findViewById(R.id.TV_PeorM6)).setText("");

		// Cleared again for the same reason before the suffix-7 group.
		porc = "";

		// Suffix-7 counters, same rules as the two groups above.
		if (npar7 > 0)
			porc = " (" + Math.round(pargan7 * 100.0 / npar7) + "%)";
		((TextView)findViewById(R.id.TV_JugadasP7)).setText(Integer.toString(npar7));
		((TextView)findViewById(R.id.TV_GanadasP7)).setText(Integer.toString(pargan7) + porc);
		((TextView)findViewById(R.id.TV_PerdidasP7)).setText(Integer.toString(parper7));
		if (mejtmp7 != defrec2)
			((TextView)findViewById(R.id.TV_MejorT7)).setText(Integer.toString(mejtmp7)); 
		else
			((TextView)findViewById(R.id.TV_MejorT7)).setText("");
		if (mejmov7 != defrec2)
			((TextView)findViewById(R.id.TV_MejorM7)).setText(Integer.toString(mejmov7));
		else
			((TextView)findViewById(R.id.TV_MejorM7)).setText("");
		if (pertmp7 != defrec2)
			((TextView)findViewById(R.id.TV_PeorT7)).setText(Integer.toString(pertmp7)); 
		else
			((TextView)findViewById(R.id.TV_PeorT7)).setText("");
		if (permov7 != defrec2)
			((TextView)findViewById(R.id.TV_PeorM7)).setText(Integer.toString(permov7));
		else
			((TextView)findViewById(R.id.TV_PeorM7)).setText("");

		// totpto is printed with Long.toString, so it is a long; it is compared against the same
		// sentinel and left blank when equal.
		if (totpto != defrec2)
			((TextView)findViewById(R.id.TV_TotalP)).setText(Long.toString(totpto)); 
		else
			((TextView)findViewById(R.id.TV_TotalP)).setText("");

	}

    
    /**
     * Reached from onActivityResult after a successful sign-in. It shows a prompt toast if toasts
     * are allowed, then swaps the sign-in button for the achievements, leaderboards and sign-out
     * buttons, the exact reverse of desconectabotones.
     */
    @Override
    public void Connected() {
    	super.Connected();
    	
    	if (mtoast){
			// The toast is kept in mT so onPause can cancel it if the screen goes away while it is
			// showing.
			mT = Toast.makeText(getApplicationContext(), getString(R.string.pulsa), Toast.LENGTH_SHORT);
			mT.show();
		}

    	findViewById(R.id.sign_in_button).setVisibility(View.GONE);
    	findViewById(R.id.logros).setVisibility(View.VISIBLE);
    	findViewById(R.id.records).setVisibility(View.VISIBLE);
    	findViewById(R.id.desconectar).setVisibility(View.VISIBLE);
    	

    }


	/**
	 * Keep this order: the layout is set before super.onCreate, so the views exist before the base
	 * class's onCreate runs and before every findViewById below. Statistic values are not filled
	 * here; onResume, which always follows onCreate, does that through actualizacpu.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.records);
		
		super.onCreate(savedInstanceState);
		
    	// When not signed in, the player is asked to connect and the sign-in button is made
    	// visible; otherwise the buttons keep the visibility given by the layout until Connected
    	// or desconectabotones changes it.
    	if (!isSignedIn() && !mSignInClicked) {
    		if (mtoast){
				mT = Toast.makeText(this, getString(R.string.conectate), Toast.LENGTH_SHORT);
				mT.show();
			}
      		
      		findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
    	}

		
		
	
		// tam drives the three buttons' text size, height and margins, tam2 the statistics table's
		// text size and padding, and tam3 the buttons' width, all in pixels.
		double tam, tam2;
		int tam3;
		
		// Portrait sizing works from the width. For 1080 by 1920: tam is 43.2, tam2 is 40.0, and
		// on API 21+ tam3 is (int)(1080 / 2.2) = 490. Square screens fall into the landscape
		// branch because the test is strict.
		if (Width() < Height()){
			tam = Width() / 25.0;
			tam2 = Width() / 27.0;
			
			if (Build.VERSION.SDK_INT >= 21)
				tam3 = (int) (Width() / 2.2);
			else
				tam3 = (int) (Width() / 2.5);

			// Squatter portrait screens shrink table text by 8 percent; 1536 by 2048 has ratio
			// 1.33, so tam2 becomes 1536 / 27 * 0.92, about 52.3.
			if (Height()* 1.0 / Width() < 1.45)
				tam2 *= 0.92;

		}
		else{

			// Landscape (or square) sizing works from the height. For 1920 by 1080: tam starts at
			// 43.2 and tam2 is 1080 / 28, about 38.6.
			tam = Height() / 25.0;
			tam2 = Height() / 28.0;

			// Landscape screens closer to square, with ratio under 1.45 (for example 2048 by 1536,
			// ratio 1.33), shrink both sizes: tam by 18 percent and tam2 by 6.5 percent.
			if (Width() * 1.0 / Height() < 1.45){
				tam2 *= 0.935;
				tam *= 0.82;
			}
			else{
				// Wider landscape screens shrink only the button size by 8 percent; for 1920 by
				// 1080 tam becomes 43.2 * 0.92 = 39.744.
				tam *= 0.92;
			}

			if (Build.VERSION.SDK_INT >= 21)
				tam3 = (int) (Height() / 2.2);
			else
				tam3 = (int) (Height() / 2.5);
		}
		
		// The existing LayoutParams objects are changed in place; all three buttons share one
		// width.
		findViewById(R.id.records).getLayoutParams().width = tam3;
		findViewById(R.id.logros).getLayoutParams().width = tam3;
		findViewById(R.id.desconectar).getLayoutParams().width = tam3;
	        
	    // Landscape screens with a ratio from 1.45 to 1.75 inclusive get shorter buttons. For 1280
	    // by 800 (ratio 1.6), tam is 800 / 25 * 0.92 = 29.44 and the height is (int)(29.44 * 2.15)
	    // = 63. A 1920 by 1080 screen has ratio 1.78, so it uses 2.4 and gets (int)(39.744 * 2.4)
	    // = 95.
	    if (Width() > Height() && Width()* 1.0 / Height() >= 1.45 && Width()* 1.0 / Height() <= 1.75) {
		    findViewById(R.id.records).getLayoutParams().height = (int) (tam * 2.15);
		    findViewById(R.id.logros).getLayoutParams().height = (int) (tam * 2.15);
		    findViewById(R.id.desconectar).getLayoutParams().height = (int) (tam * 2.15);
	    }
	    else{
		    findViewById(R.id.records).getLayoutParams().height = (int) (tam * 2.4);
		    findViewById(R.id.logros).getLayoutParams().height = (int) (tam * 2.4);
		    findViewById(R.id.desconectar).getLayoutParams().height = (int) (tam * 2.4);
	    }

	    ((Button)findViewById(R.id.records)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam);
	    ((Button)findViewById(R.id.logros)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam);
	    ((Button)findViewById(R.id.desconectar)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam);
	        
	    ((RelativeLayout.LayoutParams) findViewById(R.id.logros).getLayoutParams()).setMargins(0, (int) tam, 0, (int) (tam / 4));
	    ((RelativeLayout.LayoutParams) findViewById(R.id.records).getLayoutParams()).setMargins(0, (int) (tam / 4), 0, (int) (tam / 4));
	    
	    // Wide landscape screens get half the bottom margin under the sign-out button (tam / 2
	    // instead of tam) to save vertical space; text sizes above are cast to int, so they are
	    // whole pixels.
	    if (Width() > Height() && Width()* 1.0 / Height() >= 1.45)
	    	((RelativeLayout.LayoutParams) findViewById(R.id.desconectar).getLayoutParams()).setMargins(0, (int) (tam / 4), 0, (int) (tam / 2));
	    else
	    	((RelativeLayout.LayoutParams) findViewById(R.id.desconectar).getLayoutParams()).setMargins(0, (int) (tam / 4), 0, (int) tam);
	    

	    
	    // Looks up TV_1 through TV_12 by name at run time, so the layout must define all twelve
	    // ids; a missing one resolves to id 0 and the chained call would throw. Horizontal padding
	    // is tam2 / 1.5, for example 26 pixels when tam2 is 40.
	    for (int ii = 1; ii <= 12; ii++){
		    ((TextView)findViewById(getResources().getIdentifier("TV_" + ii, "id", getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
		    findViewById(getResources().getIdentifier("TV_" + ii, "id", getPackageName())).setPadding((int)(tam2/1.5), 0, (int)(tam2/1.5), 0);
	    }

	    
	    ((TextView)findViewById(R.id.TV_JugadasP)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_GanadasP)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_PerdidasP)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);

	    ((TextView)findViewById(R.id.TV_JugadasP6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_GanadasP6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_PerdidasP6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);

	    ((TextView)findViewById(R.id.TV_JugadasP7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_GanadasP7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_PerdidasP7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);

	    ((TextView)findViewById(R.id.TV_PeorT)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_PeorM)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_MejorT)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_MejorM)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);

	    ((TextView)findViewById(R.id.TV_PeorT6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_PeorM6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_MejorT6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_MejorM6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);

	    ((TextView)findViewById(R.id.TV_PeorT7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_PeorM7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_MejorT7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);
	    ((TextView)findViewById(R.id.TV_MejorM7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);

	    ((TextView)findViewById(R.id.TV_TotalP)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tam2);

	       
	    // Each statistic view opens its matching leaderboard. If signed in, it builds a
	    // leaderboards client for the last signed-in account, asks for the leaderboard's intent
	    // asynchronously and starts it; if not signed in, or a SecurityException is thrown, it
	    // resets the buttons to the signed-out state.
	    findViewById(R.id.TV_JugadasP).setOnClickListener(new View.OnClickListener() {
    	public void onClick(View view) {

	       	   // The try only covers exceptions thrown while the request is being built; the
	       	   // request itself completes later, and only a success listener is attached, so a
	       	   // failed request opens nothing.
	       	   try {
	       		   if (isSignedIn()){
	       			   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
	       			   		.getLeaderboardIntent(getString(R.string.leaderboard_7_rows_pyramid_played_matches))
	       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
								@Override
								public void onSuccess(Intent intent) {
									// Request code 0 lands in the final else branch of
									// onActivityResult, which checks the sign-in state again when
									// the leaderboard screen closes.
									startActivityForResult(intent, 0);
								}
							});
	       		   }
	       		   else{
	       			   desconectabotones();
	       		   }
	       	   }
               catch (SecurityException e) {
	       		   desconectabotones();
				}
	       	   
            }
        });
	    
	    // Won matches of the first group, with the same sign-in check and fallback as the
	    // played-matches view.
	    findViewById(R.id.TV_GanadasP).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

		       	   try {
		       		   if (isSignedIn()){
		       			   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_7_rows_pyramid_won_matches))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
		       		   }
		       		   else{
		       			   desconectabotones();
		       		   }
		       	   }
	               catch (SecurityException e) {
		       		   desconectabotones();
					}
	       
	    }
       });
	    
	    // Lost matches of the first group, same pattern.
	    findViewById(R.id.TV_PerdidasP).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {
		       	   try {
		       		   if (isSignedIn()){
		       			   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_7_rows_pyramid_lost_matches))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
		       		   }
		       		   else{
		       			   desconectabotones();
		       		   }
		       	   }
	               catch (SecurityException e) {
		       		   desconectabotones();
		       	   }
	       
	    }
	});
	    
	    // The suffix-6 played, won and lost views repeat the pattern, each with its own
	    // leaderboard resource string.
	    findViewById(R.id.TV_JugadasP6).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_6_rows__6_cards_pyramid_played_matches))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});
	    
	    findViewById(R.id.TV_GanadasP6).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});
	    
	    findViewById(R.id.TV_PerdidasP6).setOnClickListener(new View.OnClickListener() {
	    	
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});
	    
	    // The suffix-7 played, won and lost views repeat the pattern with their own leaderboard
	    // strings.
	    findViewById(R.id.TV_JugadasP7).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))			       			   		
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});
	    
	    findViewById(R.id.TV_GanadasP7).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});
	    
	    findViewById(R.id.TV_PerdidasP7).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});
	    
	    // The best and worst cells are paired with leaderboards by resource name: MejorM with
	    // fewer movements, MejorT with best time, PeorM with more movements, and PeorT with worst
	    // time.
	    findViewById(R.id.TV_MejorM).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_7_rows_pyramid_fewer_movements))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});

	    findViewById(R.id.TV_MejorT).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_7_rows_pyramid_best_time))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});
	    
	    findViewById(R.id.TV_PeorM).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_7_rows_pyramid_more_movements))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});
	    
	    findViewById(R.id.TV_PeorT).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_7_rows_pyramid_worst_time))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});

	    // The same best and worst mapping, repeated for the suffix-6 cells.
	    findViewById(R.id.TV_MejorM6).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {
	    	
	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_6_rows__6_cards_pyramid_fewer_movements))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});

	    findViewById(R.id.TV_MejorT6).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_6_rows__6_cards_pyramid_best_time))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});
	    
	    // The suffix-7 best cells start here and follow the same mapping; the suffix-6 and
	    // suffix-7 worst cells come after them.
	    findViewById(R.id.TV_MejorM7).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});	    
	    
	    findViewById(R.id.TV_MejorT7).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});	    
	    
	    // Suffix-6 more-movements leaderboard, same sign-in check and fallback.
	    findViewById(R.id.TV_PeorM6).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {
	    		try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_6_rows__6_cards_pyramid_more_movements))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});
	    
	    findViewById(R.id.TV_PeorT6).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {
	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_6_rows__6_cards_pyramid_worst_time))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   }
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});
	    
	    // Suffix-7 more-movements leaderboard, same pattern.
	    findViewById(R.id.TV_PeorM7).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {
	    		
	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   } 
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});
	    
	    findViewById(R.id.TV_PeorT7).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

	       	   try {
	       		   if (isSignedIn()){
	       			   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
       			   		.getLeaderboardIntent(getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time))
       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
							@Override
							public void onSuccess(Intent intent) {
								startActivityForResult(intent, 0);
							}
						});
	       		   }
	       		   else{
	       			   desconectabotones();
	       		   }
	       	   }
               catch (SecurityException e) {
	       		   desconectabotones();
	       	   }
	       }
	});
	    
	    // The total-points view opens the total points leaderboard, with the same sign-in check
	    // and fallback.
	    findViewById(R.id.TV_TotalP).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn()){
	    				   Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
		       			   		.getLeaderboardIntent(getString(R.string.leaderboard_total_points))
		       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										startActivityForResult(intent, 0);
									}
								});
	    			   }
	    			   else{
	    				   desconectabotones();
	    			   }
	    		   } 
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    }
	});

	    // Starts the interactive sign-in. initcpu is reset to 0 and mSignInClicked is set before
	    // the sign-in screen opens; its result returns through onActivityResult with code 1999.
	    findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
	    	   
	    	public void onClick(View view) {
      	    	
	    		   initcpu = 0;
	    		   mSignInClicked = true;
	    		   startSignInIntent();
           }
       });

	    // Opens the achievements screen when signed in; otherwise, or on SecurityException, it
	    // falls back to the signed-out buttons.
	    findViewById(R.id.logros).setOnClickListener(new View.OnClickListener() {
	    	   
	    	public void onClick(View view) {

	    		   try {
	    			   if (isSignedIn())
	    				   Games.getAchievementsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
	       			   		.getAchievementsIntent()
	       			   		.addOnSuccessListener(new OnSuccessListener<Intent>() {
									@Override
									public void onSuccess(Intent intent) {
										// Code 1001 is not 1999, so the sign-in state is checked
										// again by onActivityResult when the screen closes.
										startActivityForResult(intent, 1001);
									}
								});
	    			   else
	    				   desconectabotones();
	    		   } 
	    		   catch (SecurityException e) {
	    			   desconectabotones();
	    		   }
	       
	    	   
	    }
	});
	    
	    // Opens the list of all leaderboards rather than a single one, with code 1002, which
	    // onActivityResult handles like 1001.
	    findViewById(R.id.records).setOnClickListener(new View.OnClickListener() {
	    	   
	    	public void onClick(View view) {

	    		try {
	    			   
	    		   if (isSignedIn())
	      	    	Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
	      	    	.getAllLeaderboardsIntent()
	      	    	.addOnSuccessListener(new OnSuccessListener<Intent>() {
								@Override
								public void onSuccess(Intent intent) {
									startActivityForResult(intent, 1002);
								}
							});
	      	    	else
	      	    	    desconectabotones();
	    		}
 	    	    catch (SecurityException e) {
 	    	    	desconectabotones();
	    		}
	       
	    	   
	    }
	});	    
	    
	    // Signs out only when signed in, but always calls desconectabotones, so the buttons switch
	    // to the signed-out state even if the account had already been disconnected.
	    findViewById(R.id.desconectar).setOnClickListener(new View.OnClickListener() {
	    	   
	    	
	    	public void onClick(View view) {

	    		try {
	    			if (isSignedIn())
	    				signOut();
					desconectabotones();
	    		}
 	    	    catch (SecurityException e) {
					desconectabotones();
	    		}
	       
	    	   
	    }
	});

	}

    
    /**
     * Runs the base version, then hides the achievements, leaderboards and sign-out buttons and
     * shows sign-in. It only sets visibilities, so the many paths that call it may call it
     * repeatedly with the same result.
     */
    @Override
    protected void desconectabotones() {
    	super.desconectabotones();

    	findViewById(R.id.logros).setVisibility(View.GONE);
    	findViewById(R.id.records).setVisibility(View.GONE);
    	findViewById(R.id.desconectar).setVisibility(View.GONE);
    	findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
    }

    /**
     * Handles results from every screen started here: 1999 is the sign-in flow, while 0, 1001 and
     * 1002 come back from the Games screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);


        // 1999 is the sign-in request started by startSignInIntent()
        if (requestCode == 1999) {
            // Reads the sign-in outcome carried by the returned intent.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

            if (result.isSuccess()) {
                // The signed in account is stored in the result.
                result.getSignInAccount();
            	// Connected runs only if isSignedIn also agrees after the successful result, so
            	// the buttons appear only once the base class sees the account.
            	if (isSignedIn())
            		Connected();
            	
            } else {
                // The status message can be missing; a null or empty message is replaced by a
                // generic error string so the dialog never shows up blank.
                String message = result.getStatus().getStatusMessage();
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                new AlertDialog.Builder(this).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        }
        else{
        	// After returning from any other screen, the buttons are reset if the account is no
        	// longer signed in; a signed-in state leaves them as they are.
        	if (!isSignedIn())
        		desconectabotones();
        }
    }
    
    /**
     * Builds a client with the default games sign-in options and launches its sign-in screen; code
     * 1999 must match the check in onActivityResult.
     */
    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this,GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, 1999);
    }
    
    
    /**
     * Toasts are allowed again and the old toast reference is dropped. The statistics are
     * refreshed every time the screen returns to the front, including the first time after
     * onCreate and after a Games screen closes.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	mtoast   = true;
    	mT       = null;
    	actualizacpu();
    }
    
    
    @Override
    public void onPause() {
    	// Blocks new toasts and cancels a showing one, so a connect prompt does not stay on top of
    	// the next screen.
    	super.onPause();
    	mtoast   = false;
    	if (mT != null)
    		mT.cancel();
    }


}
