/*
 * Plays a hand of pyramid solitaire: cards leave the table singly when worth 13 or in pairs adding
 * to 13, taken from a pyramid, a stock, a waste pile and an optional extra slot. onCreate sizes
 * cards from the screen and builds the views, barajar deals, and each tap reaches onClick. onClick
 * edits the card arrays, pushes a tundo record for deshacer, scores, redraws and asks esfinal
 * whether play is over. Removed cards keep their tcarta object with valor negated. onPause saves
 * the hand under the prefix Root and onResume reloads it, while ganpar updates inherited counters
 * and Play Games.
 */
package com.selbeno.piramide;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every card, pile and slot view uses this class as its click listener, and onClick tells them
 * apart by view id. Ids under 1000 encode a pyramid position as row*100+column, 1001 is the stock,
 * 1002 the waste and 1003 the extra slot. The class also receives onPrepared for the sound players
 * made in psonido.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener {

    final static int maxpunts = 40;
    Handler HandlerOrd;
    /**
     * Moves made in this hand: a pair adds 2, and a lone 13, a deal from the stock or a card put
     * into the extra slot adds 1. deshacer subtracts the same amounts, so the count stays
     * consistent through undo.
     */
    int movs;

    /**
     * Seconds played, raised once a second by MyTimerTask while the activity is resumed, and saved
     * and restored with the hand.
     */
    int tiempo;
    /**
     * Score: 5 for each removal through sumapuntos plus the pfila bonus of every row the removal
     * empties; deshacer takes both parts back.
     */
    int puntos;

    /**
     * Card height in pixels. onCreate finishes by rounding it through anchoc, so the two keep the
     * oalto:oancho ratio after truncation.
     */
    int altoc;
    int anchoc;
    /**
     * Row count. It starts at 8 so that cartam and Icartasm are allocated 8 by 8, and onCreate and
     * carga lower it to 7 when ptipo is 0 or 1; the arrays keep their larger size.
     */
    int nmonts = 8;
    /**
     * Pass through the stock: 1 at the start of a hand, raised by pasamonton each time the waste
     * is turned back into the stock. The recycle rule tied to ppasarmonton compares it with 3.
     */
    int vuelta;
    /**
     * True when the screen is wider than tall; the stock, waste, labels, undo button and extra
     * slot are all placed differently in each case.
     */
    boolean oland;
    /**
     * Text size unit in pixels, one thirty-sixth of the longer usable side; labels and buttons are
     * sized as multiples of it.
     */
    int TSize;
    /**
     * Deck size; pbaraja / 4 = 13 is the sum every pair must reach and the value of a card removed
     * on its own.
     */
    int pbaraja = 52;
    int ctapete = 0;
    int cdorso = 0;
    int cmarcador = 0;
    /**
     * When false, card backs are built by overlay with a picture drawn over the colored back; when
     * true, only the colored back is scaled to card size.
     */
    boolean nofiligrana = false;
    /**
     * Owns the 52 tcarta objects. cartam, carmon, cardes and carext hold references into this
     * array, so negating a valor through any of them changes that card everywhere, and carga
     * rebinds saved cards to these same objects by value and suit.
     */
    tcarta carta[] = new tcarta[pbaraja];
    /**
     * Card counts in carmon (stock) and cardes (waste); the top card of each pile is at index
     * count - 1, and the arrays beyond the count hold stale references.
     */
    int ncmon, ncdes;
    /**
     * Sized for 25 cards, the most ever left outside the pyramid: 52 minus the 27 dealt when ptipo
     * is 1, while ptipo 0 deals 28 and ptipo 2 deals 35 to the table.
     */
    tcarta cardes[] = new tcarta[pbaraja - 27];
    tcarta carmon[] = new tcarta[pbaraja - 27];
    /**
     * cartam[i][j] is row i, column j, with row i holding i + 1 cards and covered by [i + 1][j]
     * and [i + 1][j + 1]. When ptipo >= 1 the last row, nmonts - 1, holds only nmonts - 1 cards
     * and is drawn apart below the pyramid, where nothing covers it and it covers nothing.
     */
    tcarta cartam[][] = new tcarta[nmonts][nmonts];
    /**
     * Imonton shows the stacked stock bitmap and Imontonsup the top card laid over it; Idescu and
     * Idescusup do the same for the waste, and Iextra is the extra slot, created only when pextra
     * is set.
     */
    ImageView Imonton, Imontonsup, Iextra, Idescu, Idescusup;
    /**
     * monBmp and desBmp are painted through monCan and desCan and displayed by Imonton and Idescu;
     * rback is the card back already scaled to anchoc by altoc.
     */
    Bitmap monBmp, rback, desBmp;
    Canvas monCan, desCan;
    /**
     * Views parallel to cartam; each gets id row*100+column so onClick can recover the position
     * from the tapped view.
     */
    ImageView Icartasm[][] = new ImageView[nmonts][nmonts];
    /**
     * Padding around each card view and between layout elements, reset in onCreate to 3.5% of
     * altoc, truncated.
     */
    int cpad = 15;
    String name = "";
    String msgonline = "";
    boolean sonido = true;
    boolean mostmp = true;
    boolean mosmov = true;
    boolean mospto = true;
    /**
     * When true, onResume reloads the hand saved under the Root prefix; onPause sets it after
     * saving so a later resume picks the hand up again.
     */
    boolean cargar = true;
    /**
     * Set by salir so the onPause that follows finish does not write the hand under Root again.
     */
    boolean salir = false;
    MediaPlayer mp;
    /**
     * Card in the extra slot, or cartacero when the slot is empty. A card moved here from the
     * pyramid keeps its negated valor, so readers take Math.abs of it and deshacer matches it by
     * its signed value.
     */
    tcarta carext;
    /**
     * Demo mode: taps, hints and help are ignored, and ganpar only exits without recording
     * anything.
     */
    boolean demostracion = false;

    boolean finmano = false;
    /**
     * Newest undo record; each tundo links to the one before it through ant, and null means
     * nothing to undo.
     */
    tundo undo;
    boolean pundo = true;
    /**
     * Stock counter display: 0 always shows it, 1 shows it only at 5 cards or fewer, and any other
     * value hides it.
     */
    int mosncartas = 1;
    int ncar;
    /**
     * Table layout: 0 is a seven-row pyramid of 28 cards; 1 and 2 add a separate last row, giving
     * six rows plus six cards (27) or seven rows plus seven cards (35).
     */
    int ptipo;
    /**
     * When true, clearing cartam[0][0] wins even with cards left in the stock or waste; when false
     * both piles must be empty as well.
     */
    boolean pfpiramide;
    /**
     * Stock recycling: 1 forbids turning the waste back, -1 allows it without limit, and any other
     * value allows it while vuelta is not 3, that is, for two recycles.
     */
    int ppasarmonton;
    /**
     * Allows a card covered by exactly one card to pair with that covering card.
     */
    boolean pcubierta;
    /**
     * When true the stock's top card is shown face up and can be played; when false the stock
     * shows the back and a tap on it only deals.
     */
    boolean pmonton;
    boolean pextra;
    /**
     * Current selection: a pyramid card as (row, column), or selm -1 with selc 10 for the waste
     * top, 100 for the stock top and 1000 for the extra card; both -1 means nothing is selected.
     */
    int selm, selc;
    /**
     * Hint from recomienda in the selm/selc encoding: the first card is highlighted cyan and the
     * second magenta; -1 values mean no card.
     */
    int recm1, recc1, recm2, recc2;
    /**
     * Reference card height and width; only their ratio, and the scale of sepm against oancho,
     * enter the layout.
     */
    final double oalto = 313;
    final double oancho = 225;
    /**
     * Offset, in reference pixels, between the stacked card copies drawn for the stock and waste,
     * scaled to screen by anchoc / oancho.
     */
    int sepm = 6;

    /**
     * Empty-slot marker for carext with valor 0. onClick tests it by reference, so the slot counts
     * as empty only when carext is this exact object.
     */
    tcarta cartacero = new tcarta(0, 0);
    /**
     * Last dialog shown; onPause dismisses it and carga skips its end-of-hand checks while it is
     * showing.
     */
    AlertDialog alertDialog = null;
    long antt = 0;
    boolean ordenadas = false;
    int antid = -1;
    /**
     * Card size percentage taken from the TCarta preference, or 0 for Auto and Original.
     */
    int IntTcarta = 0;
    Menu omenu = null;
    // Puntos extra por vaciar cada fila de la pirámide
    int[] pfila = new int[]{500, 250, 150, 100, 75, 50, 25, 0};


    /**
     * Timer callbacks run on the Timer's own thread, so each tick is posted to the UI thread;
     * tiempo is only changed there, and partida refreshes the labels.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tiempo++;
                    partida();
                }
            });
        }
    }

    /**
     * Created in onResume and cancelled in onPause and ganpar; a cancelled java.util.Timer cannot
     * take new tasks, so each resume builds a new one.
     */
    Timer timer;
    TimerTask myTimerTask;

    /**
     * Status bar height passed by the starting activity in the StatusBar extra, 0 when absent; the
     * intent must carry extras or getInt is called on null.
     */
    public int getStatusBarHeight() {
        return getIntent().getExtras().getInt("StatusBar", 0);
    }

    /**
     * Usable screen height. On API 21 and above in landscape it asks the display directly;
     * otherwise, or when that gives 0, it picks from the Height and Width extras the side that
     * matches the current orientation.
     */
    @SuppressLint("NewApi")
    public int Height() {
        int y = 0;
        if (Build.VERSION.SDK_INT >= 21 && oland) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            y = size.y;
        }
        // Fallback: in portrait (metrics taller than wide) the larger passed side is taken as
        // height, in landscape the smaller one.
        if (y == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            Bundle extras = getIntent().getExtras();
            int alto = extras.getInt("Height", metrics.heightPixels);
            int ancho = extras.getInt("Width", metrics.widthPixels);
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (metrics.heightPixels > metrics.widthPixels) y = Math.max(alto, ancho);
            else y = Math.min(alto, ancho);
            // When the side chosen is not the passed Height and the metrics width exceeds that
            // Height, the excess is subtracted; Width adds the same difference in its mirrored
            // case.
            if (y != alto && metrics.widthPixels - alto > 0) y -= metrics.widthPixels - alto;
        }
        return y;
    }

    /**
     * Usable screen width, mirroring Height: on API 21 and above the display size is used in
     * either orientation, otherwise the passed extras are matched to the current orientation.
     */
    @SuppressLint("NewApi")
    public int Width() {
        int x = 0;
        if (Build.VERSION.SDK_INT >= 21) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            x = size.x;
        }
        if (x == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            Bundle extras = getIntent().getExtras();
            int alto = extras.getInt("Height", metrics.heightPixels);
            int ancho = extras.getInt("Width", metrics.widthPixels);
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Landscape takes the larger passed side as width, portrait the smaller; e.g. extras
            // Height 1920 and Width 1080 on a portrait display give x = 1080, equal to the passed
            // Width, so no correction follows.
            if (metrics.widthPixels > metrics.heightPixels) x = Math.max(alto, ancho);
            else x = Math.min(alto, ancho);
            if (x != ancho && metrics.widthPixels - alto > 0) x += metrics.widthPixels - alto;
        }
        return x;
    }

    /**
     * Reads the mode and preferences, sizes cards and text from the screen, builds the pile, slot
     * and pyramid views, then either deals a hand or leaves loading to onResume. ptipo and nmonts
     * must be known before any size is computed, and every view must exist before nuevo or carga
     * draws into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity1);
        HandlerOrd = new Handler();
        // Rootncartas is nonzero when onPause saved a hand that salir did not clear; that hand
        // then supplies ptipo and pextra here, and onResume loads the rest.
        SharedPreferences prefs = getSharedPreferences("Piramide", 0);
        Bundle extras = getIntent().getExtras();
        String s = prefs.getString("TCarta", "Auto");
        int ncartas = prefs.getInt("Rootncartas", 0);
        boolean cargarguardada = extras.getBoolean("Cargar", false);
        demostracion = extras.getBoolean("Demo", false);
        // With no pending Root hand, the mode comes from the manual save when the Cargar extra
        // asks to load it, otherwise from the Ptipo extra and the PExtra preference.
        if (ncartas == 0) {
            if (cargarguardada) {
                ptipo = prefs.getInt("ptipo", 0);
                pextra = prefs.getBoolean("pextra", false);
            } else {
                ptipo = extras.getInt("Ptipo", 0);
                pextra = prefs.getBoolean("PExtra", false);
            }

        } else {
            ptipo = prefs.getInt("Rootptipo", 0);
            pextra = prefs.getBoolean("Rootpextra", false);
        }

        // Layouts 0 and 1 use 7 rows; layout 2 keeps the initial 8.
        if (ptipo <= 1) nmonts = 7;
        // Number of card widths that must fit across: 7, lowered to 6 below when ptipo is 1, whose
        // widest row has 6 cards.
        double nanmin = 7;
        double facorc;

        // Orientation decides how much height the pyramid may use: all of it in landscape, 93% in
        // portrait where the piles sit underneath.
        if (Width() < Height()) {
            oland = false;
            facorc = 0.93;
        } else {
            oland = true;
            facorc = 1;
        }
        // Loads the display and rule preferences, which the colors, card back and label placement
        // below depend on.
        cargaconf();
        int nmontsreal;
        // For ptipo >= 1 one row is laid out apart from the pyramid, so the vertical fit counts
        // one row fewer.
        if (ptipo >= 1) {
            nmontsreal = nmonts - 1;
            if (ptipo == 1) nanmin = 6;
        } else nmontsreal = nmonts;

        // A numeric TCarta value scales the card to that percentage of the automatic fit; Auto and
        // Original both use the plain fit of nanmin cards across the width.
        if (!s.equals("Auto") && !s.equals("Original")) {
            IntTcarta = Integer.parseInt(s);
            altoc = (int) (Width() / (nanmin * 1.056) * IntTcarta / 100.0 / oancho * oalto);
        } else {
            IntTcarta = 0;
            // Example: Width 1080 and nanmin 7 give 1080 / 7.686 = 140.5 px of card width, which
            // at 313:225 is altoc 195.
            altoc = (int) (Width() / (nanmin * 1.098) / oancho * oalto);
        }
        // In landscape the card must also fit all rows vertically, so a second height alt2 is
        // computed from the usable height, and the smaller of the two heights is kept.
        if (oland) {
            // Extra vertical allowance in card heights, doubled when a separate last row has to
            // fit too.
            double nalmin = (ptipo >= 1) ? 6.84 : 3.42;
            int alt2;
            if (!s.equals("Auto") && !s.equals("Original"))
                alt2 = (int) ((Height() - getStatusBarHeight()) * facorc * 3.0 / (nmontsreal + (nmontsreal - 1) * 0.07 + nalmin - 1.0));
            else
                alt2 = (int) ((Height() - getStatusBarHeight()) * facorc * 3.0 / (nmontsreal + (nmontsreal - 1) * (0.07 * 1.5) + nalmin - 1.0));
            // Width matching alt2, needed by the pile-width test that follows.
            anchoc = (int) (alt2 / oalto * oancho);

            cpad = (int) (altoc * 0.035);
            // Pile width: one card plus 8 steps, 8 being round(25 / 3), each step sepm scaled to
            // the card width.
            long anchomonton = anchoc + Math.round((pbaraja - 27) / 3.) * Math.round(sepm * anchoc / oancho);
            // If two pile views side by side, with padding, do not fit into half of the width left
            // after three card slots, the card width is recomputed from the full screen width and
            // alt2 follows from it.
            if ((int) (anchomonton + cpad * 2) * 2 + cpad * 3 > (Width() - (anchoc + cpad * 2) * 3) / 2) {
                anchoc = (int) ((Width() - Math.round((pbaraja - 27) / 3.) * 4 * Math.round(sepm * anchoc / oancho)) / 7.973777777777778);
                alt2 = (int) (anchoc / oancho * oalto);
            }
            // The height that fits both horizontally and vertically wins.
            altoc = Math.min(altoc, alt2);

        }
        // Original never draws a card taller than the 313-pixel reference.
        if (s.equals("Original") && altoc > oalto) altoc = (int) oalto;
        // Round trip through the width keeps the 313:225 ratio after truncation: altoc 195 gives
        // anchoc 140 and cpad 6, then altoc becomes 194.
        anchoc = (int) (altoc / (oalto) * (oancho));
        cpad = (int) (altoc * 0.035);
        altoc = (int) (anchoc / (oancho) * (oalto));
        // e.g. 1080 x 1920 with a 72 px status bar: max(972, 1848) / 36 = 51.
        TSize = Math.max((int) (Width() * 0.9), Height() - getStatusBarHeight()) / 36;
        // Portrait label offsets scale with the usable height; 1848 px gives about 3.9.
        double escala = (Height() - getStatusBarHeight()) * 0.0021;
        // Card back chosen by cdorso; 0 or any unlisted value keeps the default back.
        int resorig = R.drawable.borig;
        if (cdorso == 1) resorig = R.drawable.brojo;
        else if (cdorso == 2) resorig = R.drawable.bazul;
        else if (cdorso == 3) resorig = R.drawable.bverde;
        else if (cdorso == 4) resorig = R.drawable.bverde2;
        else if (cdorso == 5) resorig = R.drawable.bvioleta;
        else if (cdorso == 6) resorig = R.drawable.bpistacho;

        if (!nofiligrana) {
            // The picture laid over the back comes in three sizes picked by card height: up to 100
            // px, under 150 px, and larger.
            if (altoc <= 100)
                rback = overlay(BitmapFactory.decodeResource(getResources(), resorig), BitmapFactory.decodeResource(getResources(), R.drawable.bdib100));
            else if (altoc < 150)
                rback = overlay(BitmapFactory.decodeResource(getResources(), resorig), BitmapFactory.decodeResource(getResources(), R.drawable.bdib150));
            else
                rback = overlay(BitmapFactory.decodeResource(getResources(), resorig), BitmapFactory.decodeResource(getResources(), R.drawable.bdib));
        } else {
            // Plain back scaled straight to the card size with bitmap filtering, with no picture
            // over it.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resorig);
            Matrix matrix = new Matrix();
            matrix.postScale((float) (anchoc * 1. / bitmap.getWidth()), (float) (altoc * 1. / bitmap.getHeight()));
            Paint mpaint = new Paint();
            mpaint.setFlags(Paint.FILTER_BITMAP_FLAG);
            rback = Bitmap.createBitmap(anchoc, altoc, bitmap.getConfig());
            Canvas canvas = new Canvas(rback);
            canvas.drawBitmap(bitmap, matrix, mpaint);
        }

        RelativeLayout Frameworig = findViewById(R.id.LayoutP);
        // Table color chosen by ctapete; 0 or any unlisted value gives the default color.
        Frameworig.setBackgroundColor((ctapete == 1) ? Color.rgb(190, 190, 190) :
                (ctapete == 2) ? Color.rgb(35, 67, 118) :
                        (ctapete == 3) ? Color.rgb(55, 100, 67) :
                                (ctapete == 4) ? Color.rgb(90, 28, 49) :
                                        (ctapete == 5) ? Color.rgb(92, 34, 33) :
                                                Color.rgb(0, 128, 128));

        // The root layout carries the context menu that the imenu button and the hardware menu key
        // open.
        registerForContextMenu(Frameworig);
        int color;
        // Score labels are black when cmarcador is 1 and white otherwise.
        if (cmarcador == 1) color = Color.rgb(0, 0, 0);
        else color = Color.rgb(255, 255, 255);
        ((TextView) findViewById(R.id.textPuntos)).setTextColor(color);
        ((TextView) findViewById(R.id.textMovimientos)).setTextColor(color);
        ((TextView) findViewById(R.id.textTiempo)).setTextColor(color);

        ((TextView) findViewById(R.id.buttonUndo)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize * 0.7));
        // Undo button sized in TSize units: 1.5 high and 5 wide.
        findViewById(R.id.buttonUndo).getLayoutParams().height = (int) (TSize * 1.5);
        findViewById(R.id.buttonUndo).getLayoutParams().width = (int) (TSize * 5);
        ((TextView) findViewById(R.id.textPuntos)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize * 0.6));
        ((TextView) findViewById(R.id.textMovimientos)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize * 0.6));
        ((TextView) findViewById(R.id.textTiempo)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize * 0.6));
        ((TextView) findViewById(R.id.TV_NCartas)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize * 0.55));

        ((TextView) findViewById(R.id.buttonMonton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TSize * 1.2));
        findViewById(R.id.buttonMonton).getLayoutParams().height = TSize * 2;
        findViewById(R.id.buttonMonton).getLayoutParams().width = (int) (TSize * 2.5);
        findViewById(R.id.imenu).setVisibility(View.VISIBLE);
        final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // A new activity starts with an empty undo chain; carga may rebuild one later.
        undo = null;

        // The 52 card objects are created once; barajar and carga only overwrite their fields, so
        // references held in the other arrays stay valid.
        for (int i = 0; i < pbaraja; i++) {
            carta[i] = new tcarta(0, 0);
        }
        Imonton = new ImageView(this);
        Frameworig.addView(Imonton);
        // Stock view width is the stacked pile width plus padding; e.g. anchoc 140 and cpad 6 give
        // 140 + 8 * 4 + 12 = 184.
        Imonton.getLayoutParams().width = (int) (anchoc + Math.round((pbaraja - 27) / 3.) * Math.round(sepm * anchoc / oancho) + 2 * cpad);
        Imonton.getLayoutParams().height = altoc + 2 * cpad;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                Imonton.getLayoutParams();
        // Portrait shifts the piles right by 2*cpad and down to montony, below the pyramid;
        // landscape puts them at the top left.
        int wlay = (oland) ? 0 : 2 * cpad;
        // Left edge of the waste relative to the stock: the stock's full width plus three
        // paddings.
        int mlay2 = Imonton.getLayoutParams().width + cpad * 3;
        int whlay = (oland) ? 0 : montony();
        layoutParams.setMargins(wlay + cpad, cpad + whlay, 0, 0);
        Imonton.setLayoutParams(layoutParams);
        Imonton.setPadding(cpad, cpad, cpad, cpad);
        Imonton.setOnClickListener(this);
        Imonton.setId(1001);

        layoutParams = (RelativeLayout.LayoutParams)
                findViewById(R.id.buttonMonton).getLayoutParams();
        // Deal button centered under the stock, three paddings below its bottom edge.
        layoutParams.setMargins((int) (wlay + cpad + (Imonton.getLayoutParams().width - TSize * 2.5) / 2),
                altoc + whlay + cpad * 4, 0, 0);
        Imontonsup = new ImageView(this);
        Frameworig.addView(Imontonsup);
        Imontonsup.getLayoutParams().width = anchoc + 2 * cpad;
        Imontonsup.getLayoutParams().height = altoc + 2 * cpad;
        // Each selectable view gets its own GradientDrawable background; setBackgroundEmpty and
        // setBackgroundColor cast the background to that type, so this has to be set before either
        // is called.
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius((float) (altoc / 18.0));
        if (Build.VERSION.SDK_INT >= 16)
            Imontonsup.setBackground(border);
        else Imontonsup.setBackgroundDrawable(border);
        setBackgroundEmpty(Imontonsup);
        Imontonsup.setOnClickListener(this);
        // Shares the stock's id so a tap on the top card is handled exactly like a tap on the
        // stacked pile.
        Imontonsup.setId(1001);
        Imontonsup.setPadding(cpad, cpad, cpad, cpad);

        Idescu = new ImageView(this);
        Frameworig.addView(Idescu);
        Idescu.getLayoutParams().height = altoc + 2 * cpad;
        Idescu.getLayoutParams().width = (int) (anchoc + Math.round((pbaraja - 27) / 3.) * Math.round(sepm * anchoc / oancho) + 2 * cpad);
        layoutParams = (RelativeLayout.LayoutParams)
                Idescu.getLayoutParams();
        // The waste starts right of the stock, with the same portrait shift.
        int xdescu = mlay2 + wlay;
        layoutParams.setMargins(xdescu, cpad + whlay, 0, 0);
        Idescu.setLayoutParams(layoutParams);
        Idescu.setPadding(cpad, cpad, cpad, cpad);

        Idescusup = new ImageView(this);
        Frameworig.addView(Idescusup);
        Idescusup.getLayoutParams().width = anchoc + 2 * cpad;
        Idescusup.getLayoutParams().height = altoc + 2 * cpad;
        GradientDrawable border2 = new GradientDrawable();
        border2.setCornerRadius((float) (altoc / 18.0));
        if (Build.VERSION.SDK_INT >= 16)
            Idescusup.setBackground(border2);
        else Idescusup.setBackgroundDrawable(border2);
        setBackgroundEmpty(Idescusup);
        Idescusup.setOnClickListener(this);
        Idescusup.setId(1002);


        // Pile bitmaps are as wide as their views without padding and one card tall; card images
        // are painted into them by dcarmon and dcardes.
        desBmp = Bitmap.createBitmap((int) (Idescu.getLayoutParams().width - 2 * cpad),
                altoc, conf);
        desCan = new Canvas(desBmp);

        Idescu.setImageBitmap(desBmp);
        monBmp = Bitmap.createBitmap((int) (Imonton.getLayoutParams().width - 2 * cpad),
                altoc, conf);
        monCan = new Canvas(monBmp);
        Imonton.setImageBitmap(monBmp);


        // pref counts labels already placed: in portrait each next label sits TSize*0.75 higher
        // from the bottom, in landscape each sits TSize*0.75 lower, at 80% of the width.
        int pref = 0;
        if (!mostmp) {
            findViewById(R.id.textTiempo).setVisibility(View.GONE);
        } else {
            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.textTiempo).getLayoutParams();
            if (oland)
                layoutParams.setMargins((int) (Width() * 0.8), 0, 0,
                        (int) (Height() - getStatusBarHeight() - TSize * 0.75 * 1 - cpad * 2.5));
            else
                layoutParams.setMargins((int) (escala * 15), 0, 0, (int) (escala * 6));
            pref = 1;
        }
        if (!mosmov) {
            findViewById(R.id.textMovimientos).setVisibility(View.GONE);
        } else {
            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.textMovimientos).getLayoutParams();
            if (oland)
                layoutParams.setMargins((int) (Width() * 0.8), 0, 0,
                        (int) (Height() - getStatusBarHeight() - TSize * 0.75 * (1 + pref) - cpad * 2.5));
            else
                layoutParams.setMargins((int) (escala * 15), 0, 0, (int) (escala * 6 + TSize * 0.75 * pref));
            pref++;
        }
        if (!mospto) {
            findViewById(R.id.textPuntos).setVisibility(View.GONE);
        } else {
            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.textPuntos).getLayoutParams();
            if (oland)
                layoutParams.setMargins((int) (Width() * 0.8), 0, 0,
                        (int) (Height() - getStatusBarHeight() - TSize * 0.75 * (1 + pref) - cpad * 2.5));
            else
                layoutParams.setMargins((int) (escala * 15), 0, 0, (int) (escala * 6 + TSize * 0.75 * pref));
            pref++;
        }

        // Undo button placed under the labels in landscape and at the bottom right in portrait;
        // hidden when undo is disabled.
        if (pundo) {
            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.buttonUndo).getLayoutParams();
            if (oland)
                layoutParams.setMargins(0, 0, (int) (Width() * 0.2 - TSize * 5),
                        (int) (Height() - getStatusBarHeight() - TSize * 0.75 * (1 + pref) - TSize * 1.5 - cpad * 2.5));
            else layoutParams.setMargins(0, 0, (int) (TSize * 2.4), (int) (escala * 8.7));
        } else {
            findViewById(R.id.buttonUndo).setVisibility(View.GONE);
        }
        // Extra slot, built only when pextra is set; it shows a placeholder picture until a card
        // is stored.
        if (pextra) {
            Iextra = new ImageView(this);
            Frameworig.addView(Iextra);
            Iextra.getLayoutParams().width = anchoc + 2 * cpad;
            Iextra.getLayoutParams().height = altoc + 2 * cpad;
            GradientDrawable border3 = new GradientDrawable();
            border3.setCornerRadius((float) (altoc / 18.0));
            if (Build.VERSION.SDK_INT >= 16)
                Iextra.setBackground(border3);
            else Iextra.setBackgroundDrawable(border3);
            setBackgroundEmpty(Iextra);
            Iextra.setOnClickListener(this);
            Iextra.setId(1003);
            Iextra.setPadding(cpad, cpad, cpad, cpad);

            Iextra.setImageResource(R.drawable.extra);

            layoutParams = (RelativeLayout.LayoutParams) Iextra.getLayoutParams();
            // Landscape puts the slot at the right edge under the labels and undo button; portrait
            // puts it right of the waste.
            if (oland) {
                layoutParams.setMargins(Width() - anchoc - 3 * cpad,
                        (int) (TSize * 0.75 * (1 + pref) + TSize * 1.5 + cpad * 7.5),
                        0, 0);

            } else
                layoutParams.setMargins(xdescu + Idescu.getLayoutParams().width + 7 * cpad,
                        cpad + whlay, 0, 0);

        }
        // The slot starts empty.
        carext = cartacero;
        layoutParams = (RelativeLayout.LayoutParams)
                findViewById(R.id.TV_NCartas).getLayoutParams();
        // Stock counter sits under the stock's right edge or right of the deal button, whichever
        // is further right.
        layoutParams.setMargins(Math.max((int) (wlay + Imonton.getLayoutParams().width + cpad - 0.66 * TSize), (int) (wlay + cpad * 3 + TSize * 2.5 + (Imonton.getLayoutParams().width - TSize * 2.5) / 2)),
                whlay + altoc + cpad * 4, 0, 0);
        findViewById(R.id.TV_NCartas).setPadding((int) (altoc * 0.025), (int) (altoc * 0.008), (int) (altoc * 0.025), (int) (altoc * 0.008));
        // Pyramid views exist only for real positions: row i gets i + 1 views and the separate
        // last row nmonts - 1; dcarmes positions them later.
        for (int i = 0; i < nmonts; i++) {
            int fila;
            if (ptipo >= 1 && i == nmonts - 1)
                fila = nmonts - 2;
            else fila = i;
            for (int j = 0; j <= fila; j++) {

                Icartasm[i][j] = new ImageView(this);
                Frameworig.addView(Icartasm[i][j]);
                Icartasm[i][j].getLayoutParams().width = anchoc + 2 * cpad;
                Icartasm[i][j].getLayoutParams().height = altoc + 2 * cpad;
                GradientDrawable border4 = new GradientDrawable();
                border4.setCornerRadius((float) (altoc / 18.0));
                if (Build.VERSION.SDK_INT >= 16)
                    Icartasm[i][j].setBackground(border4);
                else Icartasm[i][j].setBackgroundDrawable(border4);
                setBackgroundEmpty(Icartasm[i][j]);
                Icartasm[i][j].setOnClickListener(this);
                // Ids stay under 1000 for up to 8 rows, e.g. [7][6] is 706, keeping them apart
                // from the pile ids 1001 to 1003.
                Icartasm[i][j].setId(i * 100 + j);

            }
        }

        // No pending Root hand: deal now. nuevo(true) deals without drawing because carga redraws,
        // and zeroing ncartas afterwards means grabar no longer finds a manual save.
        if (ncartas == 0) {
            nuevo(cargarguardada);
            if (cargarguardada) {
                carga("");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("ncartas", 0);
                editor.commit();
            }
            // The hand is already set up here, so onResume must not load Root over it.
            cargar = false;
        } else {
            cargar = true;
        }
        salir = false;

        // The menu button opens the same context menu as the menu key.
        findViewById(R.id.imenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContextMenu(findViewById(R.id.LayoutP));
                if (getPackageName().equals("com.selbeno.piramide_on")) {
                }
            }
        });

        // Undo button takes back one move with full redraw and sound.
        findViewById(R.id.buttonUndo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pundo) deshacer(true);
            }
        });

        findViewById(R.id.buttonMonton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deal button acts unless the stock is empty and recycling is no longer allowed.
                // An empty stock with waste cards is recycled only when esfinal finds moves left;
                // if it finds none it shows the end dialog, whose yes button recycles. With cards
                // in the stock one card is dealt.
                if (ncmon > 0 || !(ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1))) {
                    borrarec();

                    if (ncmon == 0) {
                        if (ncdes > 0) {
                            if (!esfinal(false, true))
                                pasamonton();
                        } else psonido(R.raw.error);
                    } else pasamonton();
                }
            }
        });


    }

    /**
     * Draws fondo and then dibujo onto a new anchoc x altoc bitmap, each scaled separately to fill
     * it, so both images end up card-sized whatever their source sizes.
     */
    public Bitmap overlay(Bitmap fondo, Bitmap dibujo) {
        Bitmap bmOverlay = Bitmap.createBitmap(anchoc, altoc, fondo.getConfig());
        Paint mpaint = new Paint();
        mpaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();
        matrix.postScale((float) (anchoc * 1. / fondo.getWidth()), (float) (altoc * 1. / fondo.getHeight()));
        Matrix matrix2 = new Matrix();
        matrix2.postScale((float) (anchoc * 1. / dibujo.getWidth()), (float) (altoc * 1. / dibujo.getHeight()));
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(fondo, matrix, mpaint);
        canvas.drawBitmap(dibujo, matrix2, mpaint);
        return bmOverlay;
    }

    /**
     * Reverts the newest tundo record and pops it, also popping a recycle marker (selm1 999) found
     * right under it. colorear false skips clearing highlights, redrawing and sound, so the
     * undo-all menu item can call it in a loop and redraw once. Pyramid cards return by negating
     * valor again; pile cards return through asigdes or asigmon from the value and suit kept in
     * the record.
     */
    void deshacer(boolean colorear) {
        if (undo != null) {
            if (colorear) {
                borrasel();
                borrarec();
            }

            // A deal from the stock: the waste top goes back onto the stock.
            if (undo.pasamonton && undo.selc1 == -1) {
                ncdes--;
                // Undoing the first deal after a recycle reverses the recycle too: waste A, B, C
                // (C on top) was recycled into stock C, B, A and A was dealt; here ncdes becomes
                // 3, cardes[2] = C, cardes[1] = B, A stays in cardes[0], the stock empties and
                // vuelta drops by one.
                if (ncdes == 0 && vuelta > 1 && undo.ant.selm1 == 999) {
                    vuelta--;
                    ncdes = ncmon + 1;
                    for (int i = 0; i < ncmon; i++) {
                        cardes[ncdes - i - 1] = carmon[i];
                    }
                    ncmon = 0;
                } else {
                    // Plain case: the card at cardes[ncdes], just above the new waste count,
                    // becomes the stock top again.
                    ncmon++;
                    carmon[ncmon - 1] = cardes[ncdes];
                }
                movs--;

                if (colorear) {
                    Imontonsup.setVisibility(View.VISIBLE);
                    Imonton.setVisibility(View.VISIBLE);
                    dcarmon();
                    dcardes();
                    dncartas();
                }
            } else {

                // Counts present cards in the rows of the move before reverting it, so rows that
                // go from empty to filled lose their pfila bonus below. The count stops at
                // min(row, last pyramid row), which gives the separate last row its nmonts - 1
                // cards.
                int mes1 = 0;
                if (undo.selm1 != -1) {
                    for (int i = 0; i <= Math.min(undo.selm1, (ptipo >= 1) ? nmonts - 2 : nmonts - 1); i++)
                        if (cartam[undo.selm1][i].valor > 0)
                            mes1++;
                }
                int mes2 = 0;
                if (undo.selm2 != -1) {
                    for (int i = 0; i <= Math.min(undo.selm2, (ptipo >= 1) ? nmonts - 2 : nmonts - 1); i++)
                        if (cartam[undo.selm2][i].valor > 0)
                            mes2++;
                }

                // Pyramid pair (selm2 set) or single 13 (selm2 -1): negating valor again restores
                // each card, one move apiece.
                if (undo.selm1 != -1 && undo.selc2 < 10) {
                    if (undo.selm2 != -1) {
                        cartam[undo.selm2][undo.selc2].valor = -cartam[undo.selm2][undo.selc2].valor;
                        movs--;
                    }
                    cartam[undo.selm1][undo.selc1].valor = -cartam[undo.selm1][undo.selc1].valor;
                    movs--;
                    if (colorear) dcarmes();
                } else if (undo.selm1 != -1 && undo.selc2 == 10) {
                    cartam[undo.selm1][undo.selc1].valor = -cartam[undo.selm1][undo.selc1].valor;
                    ncdes++;
                    asigdes();
                    movs -= 2;
                    if (colorear) {
                        dcarmes();
                        dcardes();
                    }

                } else if (undo.selm1 != -1 && undo.selc2 == 100) {
                    cartam[undo.selm1][undo.selc1].valor = -cartam[undo.selm1][undo.selc1].valor;
                    ncmon++;
                    asigmon();
                    movs -= 2;
                    if (colorear) {
                        dcarmes();
                        dcarmon();
                        dncartas();
                    }
                } else if (undo.selm1 == -1 && undo.selc1 == 10 && undo.selc2 == -1) {
                    ncdes++;
                    asigdes();
                    movs--;
                    if (colorear) {
                        dcarmes();
                        dcardes();
                    }

                } else if (undo.selm1 == -1 && undo.selc1 == 100 && undo.selc2 == -1) {
                    ncmon++;
                    asigmon();
                    movs--;
                    if (colorear) {
                        dcarmes();
                        dcarmon();
                        dncartas();
                    }

                } else if (undo.selm1 == -1 && undo.selc1 == 100 && undo.selm2 == -1 && undo.selc2 == 10) {
                    ncmon++;
                    asigmon();
                    ncdes++;
                    asigdes();
                    movs -= 2;
                    if (colorear) {
                        dcarmes();
                        dcarmon();
                        dcardes();
                        dncartas();
                    }
                } else if (undo.pasamonton) {
                    movs--;
                    carext = cartacero;
                    if (colorear) Iextra.setImageResource(R.drawable.extra);
                    if (undo.selc1 == 10) {
                        ncdes++;
                        asigdes();
                        if (colorear) dcardes();
                    } else if (undo.selc1 == 100) {
                        ncmon++;
                        asigmon();
                        if (colorear) {
                            dcarmon();
                            dncartas();
                        }
                    } else {
                        cartam[undo.selm1][undo.selc1].valor = -cartam[undo.selm1][undo.selc1].valor;
                        if (colorear) dcarmes();
                    }
                } else {
                    // Remaining case, a card paired with the extra card. The extra card is found
                    // again in carta by the value and suit in the record: mvalor for a waste or
                    // pyramid pair, dvalor for a stock pair, matching the signed value it had when
                    // paired.
                    movs -= 2;
                    if (colorear) Iextra.setImageResource(R.drawable.extra);

                    if (undo.selc1 == 10) {
                        ncdes++;
                        asigdes();
                        for (int i = 0; i < pbaraja; i++)
                            if (undo.mpalo == carta[i].palo && undo.mvalor == carta[i].valor)
                                carext = carta[i];
                        if (colorear) dcardes();
                    } else if (undo.selc1 == 100) {
                        ncmon++;
                        asigmon();
                        for (int i = 0; i < pbaraja; i++)
                            if (undo.dpalo == carta[i].palo && undo.dvalor == carta[i].valor)
                                carext = carta[i];
                        if (colorear) {
                            dcarmon();
                            dncartas();
                        }
                    } else {
                        cartam[undo.selm1][undo.selc1].valor = -cartam[undo.selm1][undo.selc1].valor;
                        for (int i = 0; i < pbaraja; i++)
                            if (undo.mpalo == carta[i].palo && undo.mvalor == carta[i].valor)
                                carext = carta[i];
                        if (colorear) dcarmes();
                    }
                    // The slot picture is rebuilt from the restored card's absolute value.
                    if (colorear)
                        Iextra.setImageResource(getResources().getIdentifier(getbitmapname2(carext.palo, Math.abs(carext.valor)),
                                "drawable", getPackageName()));
                }
                // Every undone removal takes back its 5 points; moves into the extra slot earned
                // none.
                if (!undo.pasamonton) puntos -= 5;

                int mds1 = 0;
                if (undo.selm1 != -1) {
                    for (int i = 0; i <= Math.min(undo.selm1, (ptipo >= 1) ? nmonts - 2 : nmonts - 1); i++)
                        if (cartam[undo.selm1][i].valor > 0)
                            mds1++;
                }
                int mds2 = 0;
                if (undo.selm2 != -1 && undo.selm1 != undo.selm2) {
                    for (int i = 0; i <= Math.min(undo.selm2, (ptipo >= 1) ? nmonts - 2 : nmonts - 1); i++)
                        if (cartam[undo.selm2][i].valor > 0)
                            mds2++;
                }
                // A row that the undone move had emptied loses its bonus, e.g. undoing the removal
                // of cartam[0][0] takes back 500 on top of the 5.
                if (mes1 == 0 && mds1 > 0) puntos -= pfila[undo.selm1];
                if (mes2 == 0 && mds2 > 0) puntos -= pfila[undo.selm2];
            }
            // Pops the record and skips a recycle marker, so the next undo reaches a real move.
            undo = undo.ant;
            if (undo != null && undo.selm1 == 999) undo = undo.ant;
            if (colorear) {
                psonido(R.raw.pasar);
                partida();
            }
        }
    }

    // Posición vertical del montón y los descartes en vertical, bajo la pirámide
    private int montony() {
        // Repeats the portrait layout of dcarmes. With altoc 194, cpad 6, TSize 51 and 1848 px
        // usable, hy is 550, rows step by sepy 135 (capped at 0.7 card heights) and ytop is 119, a
        // third of the spare height. The result is the bottom of the 93% area minus ytop, the deal
        // button row and one padded card: 1267.
        int hy = altoc * 2 + cpad * 6 + TSize * 2 + cpad * 4;
        int nmontsreal = (ptipo >= 1) ? nmonts - 1 : nmonts;
        if (ptipo >= 1) hy += altoc + cpad * 4;
        int sepy = (int) (((Height() - getStatusBarHeight()) * 0.93 - hy) / (nmontsreal - 1));
        if (sepy > altoc * 0.7) sepy = (int) (altoc * 0.7);
        int ytop = (int) (((Height() - getStatusBarHeight()) * 0.93 - (sepy * (nmontsreal - 1) + hy)) / 3.0);
        return (int) ((Height() - getStatusBarHeight()) * 0.93 - TSize * 2 - cpad * 4 - altoc - cpad * 2 - ytop);
    }

    /**
     * Puts the waste card named by undo.dvalor/dpalo at the waste top, index ncdes - 1; the caller
     * must raise ncdes first and must not have popped undo yet.
     */
    private void asigdes() {
        for (int i = 0; i < pbaraja; i++) {
            if (carta[i].valor == undo.dvalor && carta[i].palo == undo.dpalo) {
                cardes[ncdes - 1] = carta[i];
            }
        }
    }

    /**
     * Same as asigdes for the stock, using undo.mvalor/mpalo and index ncmon - 1.
     */
    private void asigmon() {
        for (int i = 0; i < pbaraja; i++) {
            if (carta[i].valor == undo.mvalor && carta[i].palo == undo.mpalo) {
                carmon[ncmon - 1] = carta[i];
            }
        }
    }

    /**
     * Builds the drawable name from suit and value: suits 1 to 3 map to dia, hea and spa, any
     * other value to clu; e.g. palo 2, valor 12 gives hea12. Callers pass Math.abs for cards that
     * may hold a negated valor.
     */
    public String getbitmapname2(int palo, int valor) {
        String name = (palo == 1) ? "dia" : ((palo == 2) ? "hea" : ((palo == 3) ? "spa" : "clu"));
        name = name + Integer.toString(valor);
        return name;
    }

    /**
     * Reads rule and display preferences from the Piramide file, with the defaults shown when a
     * key is absent.
     */
    public void cargaconf() {
        SharedPreferences prefs = getSharedPreferences("Piramide", 0);
        pundo = prefs.getBoolean("PUndo", true);
        sonido = prefs.getBoolean("sonido", true);
        mostmp = prefs.getBoolean("mostmp", true);
        mospto = prefs.getBoolean("mospto", true);
        mosmov = prefs.getBoolean("mosmov", true);
        mosncartas = prefs.getInt("mosncartas", 1);
        ctapete = prefs.getInt("ctapete", 0);
        cdorso = prefs.getInt("cdorso", 0);
        nofiligrana = prefs.getBoolean("nofiligrana", false);
        cmarcador = prefs.getInt("cmarcador", 0);
        pfpiramide = prefs.getBoolean("Pfpiramide", true);
        ppasarmonton = prefs.getInt("Ppasarmonton", -1);
        pcubierta = prefs.getBoolean("PCubierta", false);
        pmonton = prefs.getBoolean("PMonton", true);
    }

    public void puntos() {
    }

    /**
     * Shuffles by placing cards in value then suit order, each into a random one of the slots
     * still empty, then deals row by row into cartam and the rest into carmon. ncmon is rebuilt
     * here and ncdes cleared, so the waste starts empty.
     */
    public void barajar() {
        for (int i = 0; i < pbaraja; i++) {
            carta[i].valor = 0;
            carta[i].palo = 0;
        }
        ncdes = 0;
        for (int valor = 1; valor <= pbaraja / 4; valor++) {
            for (int palo = 1; palo <= 4; palo++) {
                // Slots still empty at this step: 52 + 1 - (valor - 1) * 4 - palo, e.g. 52 for the
                // first card and 1 for the last (valor 13, palo 4); cprand is a 1-based index
                // among those slots.
                int cprand = 1 + (int) (Math.random() * (pbaraja + 1 - (valor - 1) * 4 - palo));
                int ncprand = 0;
                for (int i = 0; i < pbaraja; i++) {
                    if (carta[i].valor == 0) {
                        ncprand++;
                        if (ncprand == cprand) {
                            carta[i].valor = valor;
                            carta[i].palo = palo;
                        }
                    }
                }
            }
        }
        // Deal in carta order, row 0 first; for ptipo 0 the pyramid takes carta[0..27] and carmon
        // gets carta[28..51], with carmon[ncmon - 1] as the stock top.
        int indice = 0;
        for (int i = 0; i < nmonts; i++) {
            int nmontsreal;
            if (ptipo >= 1 && i == nmonts - 1) {
                nmontsreal = nmonts - 2;
            } else nmontsreal = i;
            for (int j = 0; j <= nmontsreal; j++) {
                cartam[i][j] = carta[indice];
                indice++;
            }
        }
        ncmon = 0;
        while (indice < pbaraja) {
            carmon[ncmon] = carta[indice];
            indice++;
            ncmon++;
        }
        dncartas();
    }

    /**
     * Shows the stock count when mosncartas allows: green while the waste can still be recycled
     * into the stock, yellow once it cannot.
     */
    public void dncartas() {
        if (ncmon > 0 && (mosncartas == 0 || (mosncartas == 1 && ncmon <= 5))) {
            ((TextView) findViewById(R.id.TV_NCartas)).setText(Integer.toString(ncmon));
            if (ppasarmonton != 1 && (vuelta != 3 || ppasarmonton == -1))
                findViewById(R.id.TV_NCartas).setBackgroundColor(Color.GREEN);
            else findViewById(R.id.TV_NCartas).setBackgroundColor(Color.YELLOW);
            findViewById(R.id.TV_NCartas).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.TV_NCartas).setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the waste: the bitmap gets copies of the second-from-top card, one for every third
     * card below the top, stepping left as the pile grows. Idescusup then shows the top card at a
     * matching offset, colored by selection or hint.
     */
    public void dcardes() {
        // Clears the bitmap first, since copies are painted over earlier ones.
        desCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // With one card or none there is nothing under the top card to draw.
        if (ncdes > 1) {

            Bitmap cartad;
            cartad = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(cardes[ncdes - 2].getbitmapname(),
                    "drawable", getPackageName()));
            Matrix matrix = new Matrix();
            matrix.postScale((float) anchoc / cartad.getWidth(), (float) altoc / cartad.getHeight());
            cartad = Bitmap.createBitmap(cartad, 0, 0, cartad.getWidth(),
                    cartad.getHeight(),
                    matrix, true);
            for (int i = 0; i < ncdes - 1; i++) {
                // Only multiples of 3 are drawn, so d is i / 3: ncdes 8 draws i = 0, 3 and 6 at 8,
                // 7 and 6 steps from the left.
                int d = (int) Math.round(i / 3.);
                if (i % 3 == 0)
                    desCan.drawBitmap(cartad, (int) (Math.round((pbaraja - 27) / 3.) * Math.round(sepm * anchoc / oancho)
                            - d * Math.round(sepm * anchoc / oancho)
                            - 0 * Math.round(anchoc * 0.16)), 0, null);

            }
            Idescu.invalidate();
        }

        // The top card is a separate view, hidden when the waste is empty.
        if (ncdes > 0) {
            int wlay = (!oland) ? 2 * cpad : 0;
            int mlay2 = Imonton.getLayoutParams().width + cpad * 3;
            int whlay = (!oland) ? montony() : 0;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    Idescusup.getLayoutParams();
            // Top card offset: 8 steps minus round((ncdes - 1) / 3) steps, e.g. ncdes 8 gives 8 -
            // 2 = 6 steps, over the last copy.
            long sep = Math.round((pbaraja - 27) / 3.) * Math.round(sepm * anchoc / oancho)
                    - Math.round((ncdes - 1) / 3.) * Math.round(sepm * anchoc / oancho);
            layoutParams.setMargins(wlay + (int) (mlay2 + sep), cpad + whlay, 0, 0);
            Idescusup.setImageResource(getResources().getIdentifier(cardes[ncdes - 1].getbitmapname(),
                    "drawable", getPackageName()));

            Idescusup.setLayoutParams(layoutParams);
            Idescusup.setPadding(cpad, cpad, cpad, cpad);

            // Blue selection takes precedence over the cyan and magenta hints.
            if (selm == -1 && selc == 10)
                setBackgroundColor(Idescusup, Color.BLUE);
            else if (recm1 == -1 && recc1 == 10)
                setBackgroundColor(Idescusup, Color.CYAN);
            else if (recm2 == -1 && recc2 == 10)
                setBackgroundColor(Idescusup, Color.MAGENTA);
            else setBackgroundEmpty(Idescusup);
            Idescusup.setVisibility(View.VISIBLE);

        } else Idescusup.setVisibility(View.GONE);
    }

    public void dcarf(boolean mov) {
    }

    /**
     * Redraws the stock: the top card's face when pmonton is set, the back otherwise, or the empty
     * marker when no cards are left. The bitmap gets one copy per three cards and Imontonsup the
     * top copy; once the stock is empty and recycling is over, both views and the deal button are
     * hidden.
     */
    public void dcarmon() {

        monCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Bitmap cartam;

        // Empty stock uses the empty marker scaled to card size.
        if (ncmon == 0) {
            cartam = BitmapFactory.decodeResource(getResources(), R.drawable.finm);
            Matrix matrix = new Matrix();
            matrix.postScale((float) anchoc / cartam.getWidth(), (float) altoc / cartam.getHeight());
            cartam = Bitmap.createBitmap(cartam, 0, 0, cartam.getWidth(),
                    cartam.getHeight(),
                    matrix, true);
        } else {
            // A face-down stock reuses rback, already card-sized.
            if (pmonton) {
                cartam = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(carmon[ncmon - 1].getbitmapname(),
                        "drawable", getPackageName()));
                Matrix matrix = new Matrix();
                matrix.postScale((float) anchoc / cartam.getWidth(), (float) altoc / cartam.getHeight());
                cartam = Bitmap.createBitmap(cartam, 0, 0, cartam.getWidth(),
                        cartam.getHeight(),
                        matrix, true);
            } else cartam = rback;
        }

        // round(ncmon / 3.) copies, e.g. 24 cards give 8 copies at 8 steps down to 1 step.
        for (int i = 0; i < Math.round(ncmon / 3.); i++) {
            monCan.drawBitmap(cartam, (int) ((Math.round((pbaraja - 27) / 3.) * Math.round((sepm * anchoc) / oancho))
                            - i * Math.round((sepm * anchoc) / oancho))
                    , 0, null);
        }
        Imonton.invalidate();

        int wlay = (!oland) ? 2 * cpad : 0;
        int whlay = (!oland) ? montony() : 0;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                Imontonsup.getLayoutParams();
        // Top card shifted left one step per three cards: 8 steps minus round(ncmon / 3) steps
        // from the pile start.
        layoutParams.setMargins((int) (wlay + cpad + (Math.round((pbaraja - 27) / 3.) * Math.round((sepm * anchoc) / oancho)
                        - Math.round(ncmon / 3.) * Math.round((sepm * anchoc) / oancho))),
                whlay + cpad, 0, 0);
        Imontonsup.setImageBitmap(cartam);

        // With recycling still allowed the empty marker is drawn once at the right end; otherwise
        // the stock area disappears until deshacer or undo-all shows it again.
        if (ncmon == 0) {
            if (ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1) {
                Imontonsup.setVisibility(View.GONE);
                Imonton.setVisibility(View.GONE);
                findViewById(R.id.buttonMonton).setVisibility(View.GONE);
            } else {
                monCan.drawBitmap(cartam, (int) ((Math.round((pbaraja - 27) / 3.) * Math.round((sepm * anchoc) / oancho))), 0, null);
            }
        }
    }

    /**
     * Casts the background to GradientDrawable; every view passed here received one in onCreate.
     */
    public void setBackgroundEmpty(ImageView view) {
        ((GradientDrawable) view.getBackground()).setColor(Color.TRANSPARENT);
    }

    public void setBackgroundColor(ImageView view, int color) {
        ((GradientDrawable) view.getBackground()).setColor(color);
    }

    /**
     * Positions and shows each pyramid card still present and hides removed ones. Rows are
     * centered horizontally and step down by sepy, at most 0.7 card heights, so they overlap.
     * Spare height goes half above in landscape and a third above in portrait, and for ptipo >= 1
     * the last row sits a card height plus padding below the one before.
     */
    public void dcarmes() {

        int hy;
        double vifondo;
        if (oland) {
            hy = altoc + cpad * 2;
            vifondo = 1.0;
        } else {
            // Portrait reserves height below the pyramid for the piles, the button row and their
            // paddings.
            hy = altoc * 2 + cpad * 6 + TSize * 2 + cpad * 4;
            vifondo = 0.93;
        }
        int nmontsreal;
        // The separate last row needs one more card height plus padding and one row fewer in the
        // spacing.
        if (ptipo >= 1) {
            hy += altoc + cpad * 4;
            nmontsreal = nmonts - 1;
        } else nmontsreal = nmonts;
        // Widest pyramid row, used to size the horizontal gap.
        int ultfila = (ptipo >= 1) ? nmonts - 2 : nmonts - 1;
        double sepv;
        // Gap between cards: 2*cpad when the widest row fits with it, otherwise what is left after
        // the cards divided among the gaps, which can be negative so cards overlap. e.g. Width
        // 1080, anchoc 140, cpad 6 and 7 cards: 1080 - 152 * 7 = 16 > 0, so sepv = 12.
        if (Width() - (anchoc + cpad * 2) * (ultfila + 1) > 0)
            sepv = cpad * 2;
        else sepv = (Width() - cpad * 2 - anchoc * (ultfila + 1)) / ultfila;
        for (int i = 0; i < nmonts; i++) {
            int fila;
            if (ptipo >= 1 && i == nmonts - 1)
                fila = nmonts - 2;
            else fila = i;
            for (int j = 0; j <= fila; j++) {
                if (cartam[i][j].valor > 0) {
                    Icartasm[i][j].setImageResource(getResources().getIdentifier(cartam[i][j].getbitmapname(),
                            "drawable", getPackageName()));

                    // Left margin centers the row: the seven-card row above is 1052 px wide, so
                    // (1080 - 12 - 1052) / 2 = 8; a row too wide for the screen starts at 0.
                    double min = (Width() - cpad * 2 - ((fila + 1) * anchoc + fila * sepv)) / 2.0;
                    int plmarg = (min > 0) ? (int) (min + j * (anchoc + sepv)) : (int) (j * (anchoc + sepv));
                    // Row step from the spare height, e.g. (1718 - 550) / 6 = 194 px, then capped
                    // at 0.7 * 194 = 135.
                    int sepy = (int) (((Height() - getStatusBarHeight()) * vifondo - hy) / (nmontsreal - 1));
                    if (sepy > altoc * 0.7) sepy = (int) (altoc * 0.7);
                    int ytop;
                    if (oland)
                        ytop = (int) (((Height() - getStatusBarHeight()) * vifondo - (sepy * (nmontsreal - 1) + hy)) / 2.0);
                    else
                        ytop = (int) (((Height() - getStatusBarHeight()) * vifondo - (sepy * (nmontsreal - 1) + hy)) / 3.0);
                    // Row i of the pyramid starts at ytop + sepy * i; the separate last row goes a
                    // padded card height below row i - 1.
                    int mtop = (i == nmonts - 1 && ptipo >= 1) ? ytop + (i - 1) * sepy + altoc + cpad * 4
                            : ytop + sepy * i;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            Icartasm[i][j].getLayoutParams();
                    layoutParams.setMargins(plmarg, mtop, 0, 0);
                    Icartasm[i][j].setLayoutParams(layoutParams);
                    Icartasm[i][j].setPadding(cpad, cpad, cpad, cpad);
                    Icartasm[i][j].setVisibility(View.VISIBLE);
                } else Icartasm[i][j].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets score, moves, time and pass count for a new hand; when cargar is set the deal is not
     * drawn because a load follows.
     */
    public void nuevo(boolean cargar) {
        puntos = 0;
        movs = 0;
        tiempo = 0;
        vuelta = 1;
        nuevo3(!cargar);
    }

    /**
     * Clears the old selection highlight, deals, and when barajar is true hides all pyramid views,
     * then redraws everything and refreshes the labels.
     */
    public void nuevo3(boolean barajar) {
        if (barajar && selm != -1 && selc != -1)
            setBackgroundEmpty(Icartasm[selm][selc]);
        // Always deals, so carga finds carta filled even when it then overwrites it.
        nuevo2(true);
        if (barajar) {
            selm = -1;
            selc = -1;
            int nmontsreal;
            for (int j = 0; j < nmonts; j++) {
                if (ptipo >= 1 && j == nmonts - 1)
                    nmontsreal = nmonts - 2;
                else nmontsreal = j;
                for (int k = 0; k <= nmontsreal; k++) {
                    Icartasm[j][k].setVisibility(View.GONE);
                }
            }
            dcarmes();

            dcarmon();
            dcardes();
            dcarf(false);
            puntos();
            partida();
        }
    }

    /**
     * Deals when asked and clears any hint.
     */
    public void nuevo2(boolean psibaraja) {
        if (psibaraja) {
            barajar();
        }

        recm1 = -1;
        recc1 = -1;
        recm2 = -1;
        recc2 = -1;
    }

    /**
     * Refreshes the time, moves and score labels; called after each change and on each timer tick.
     */
    public void partida() {
        ((TextView) findViewById(R.id.textTiempo)).setText(getString(R.string.tiempo) + " " + Integer.toString(tiempo));
        ((TextView) findViewById(R.id.textMovimientos)).setText(getString(R.string.movimientos) + " " + Integer.toString(movs));
        ((TextView) findViewById(R.id.textPuntos)).setText(getString(R.string.puntos) + " " + Integer.toString(puntos));
    }

    public void mostrarmarc() {
    }

    /**
     * Ends a hand: stops the timer, and unless in demo or with grabar false, counts it as played
     * and won or lost for the current ptipo in the counters inherited from recordutils. On a win
     * it also updates best and worst time and moves, and it reports to Play Games leaderboards and
     * achievements. It then saves the records and, on a win, shows a dialog whose button exits.
     */
    public void ganpar(boolean grabar, boolean ganar) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Sum of pending win and loss counts; while it is nonzero, match totals are kept locally
        // instead of being submitted.
        long antimportrec = ppargan + pparper + ppargan6 + pparper6 + ppargan7 + pparper7;
        if (!demostracion && grabar) {
            // One branch per layout: ptipo 0, ptipo 1, and anything else for the seven-plus-seven
            // table.
            if (ptipo == 0) {
                npar++;
                // Scores go to leaderboards only when signed in, leido is 0 and initcpu has
                // reached minrec; otherwise the p-prefixed pending copy grows.
                if (isSignedIn() && leido == 0 && initcpu >= minrec
                        && antimportrec == 0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                            (getString(R.string.leaderboard_7_rows_pyramid_played_matches), npar);
                } else pnpar++;

            } else if (ptipo == 1) {
                npar6++;
                if (isSignedIn() && leido == 0 && initcpu >= minrec
                        && antimportrec == 0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                            (getString(R.string.leaderboard_6_rows__6_cards_pyramid_played_matches), npar6);
                } else pnpar6++;
            } else {
                npar7++;
                if (isSignedIn() && leido == 0 && initcpu >= minrec
                        && antimportrec == 0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                            (getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches), npar7);
                } else pnpar7++;
            }
        }
        String mensaje;


        // A loss updates the lost count and, when submitting, both lost and won totals for the
        // mode.
        if (!ganar) {
            mensaje = getString(R.string.pierdespartida);

            if (!demostracion && grabar) {
                if (ptipo == 0) {
                    parper++;
                    if (isSignedIn() && leido == 0 && initcpu >= minrec && antimportrec == 0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                (getString(R.string.leaderboard_7_rows_pyramid_lost_matches), parper);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                (getString(R.string.leaderboard_7_rows_pyramid_won_matches), pargan);
                    } else pparper++;
                } else if (ptipo == 1) {
                    parper6++;
                    if (isSignedIn() && leido == 0 && initcpu >= minrec && antimportrec == 0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                (getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches), parper6);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                (getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches), pargan6);
                    } else pparper6++;
                } else {
                    parper7++;
                    if (isSignedIn() && leido == 0 && initcpu >= minrec && antimportrec == 0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                (getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches), parper7);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                (getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches), pargan7);
                    } else pparper7++;
                }
            }
        } else {
            mensaje = getString(R.string.ganaspartida);
            if (!demostracion && grabar) {
                if (isSignedIn()) {
                    // Each threshold met unlocks its own achievement, so a 35-move win unlocks the
                    // 40, 50 and 60 move ones together.
                    if (movs <= 40) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                (getString(R.string.achievement_less_than_40_movements));
                    }
                    if (movs <= 50) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                (getString(R.string.achievement_less_than_50_movements));
                    }
                    if (movs <= 60) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                (getString(R.string.achievement_less_than_60_movements));
                    }
                    if (tiempo <= 40) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                (getString(R.string.achievement_less_than_40_seconds));
                    }
                    if (tiempo <= 60) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                (getString(R.string.achievement_less_than_60_seconds));
                    }
                    if (tiempo <= 80) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                (getString(R.string.achievement_less_than_80_seconds));
                    }
                }
                // A win updates the won count per mode, then the all-cards, mode win and 500-wins
                // achievements, then the best and worst records.
                if (ptipo == 0) {
                    pargan++;
                    if (isSignedIn() && leido == 0 && initcpu >= minrec && antimportrec == 0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                (getString(R.string.leaderboard_7_rows_pyramid_lost_matches), parper);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                (getString(R.string.leaderboard_7_rows_pyramid_won_matches), pargan);
                    } else ppargan++;
                    if (isSignedIn()) {
                        // All cards gone, including both piles.
                        if (ncdes == 0 && ncmon == 0) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                    (getString(R.string.achievement_remove_all_cards));
                        }
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                (getString(R.string.achievement_win_7_rows_pyramid_match));
                        if (leido == 0 && initcpu >= minrec) {
                            // Progress toward 500 wins counts wins across all three layouts.
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate
                                    (getString(R.string.achievement_win_500_matches), pargan + pargan6 + pargan7);

                        }

                    }

                    // mejtmp is the local best time; pmejtmp is either submitted, when it still
                    // holds defrec2 and submission is possible, or set to the new time.
                    if (tiempo < mejtmp || mejtmp == defrec2)
                        mejtmp = tiempo;
                    if (tiempo < pmejtmp || pmejtmp == defrec2) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && pmejtmp == defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                    (getString(R.string.leaderboard_7_rows_pyramid_best_time), tiempo);
                        } else pmejtmp = tiempo;
                    }
                    if (movs < mejmov || mejmov == defrec2)
                        mejmov = movs;
                    if (movs < pmejmov || pmejmov == defrec2) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && pmejmov == defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                    (getString(R.string.leaderboard_7_rows_pyramid_fewer_movements), movs);
                        } else pmejmov = movs;
                    }
                    // Worst time and most moves keep the largest value seen, each with the same
                    // submit-or-pending choice.
                    if (tiempo > pertmp)
                        pertmp = tiempo;
                    if (tiempo > ppertmp) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && ppertmp == defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                    (getString(R.string.leaderboard_7_rows_pyramid_worst_time), tiempo);
                        } else ppertmp = tiempo;
                    }
                    if (movs > permov)
                        permov = movs;
                    if (movs > ppermov) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && ppermov == defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                    (getString(R.string.leaderboard_7_rows_pyramid_more_movements), movs);
                        } else ppermov = movs;
                    }
                } else if (ptipo == 1) {
                    pargan6++;
                    if (isSignedIn() && leido == 0 && initcpu >= minrec && antimportrec == 0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                (getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches), parper6);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                (getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches), pargan6);
                    } else ppargan6++;
                    if (isSignedIn()) {
                        if (ncdes == 0 && ncmon == 0) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                    (getString(R.string.achievement_remove_all_cards));
                        }
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                (getString(R.string.achievement_win_6_rows__6_cards_pyramid_match));
                        if (leido == 0 && initcpu >= minrec) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate
                                    (getString(R.string.achievement_win_500_matches), pargan + pargan6 + pargan7);
                        }
                    }
                    if (tiempo < mejtmp6 || mejtmp6 == defrec2)
                        mejtmp6 = tiempo;
                    if (tiempo < pmejtmp6 || pmejtmp6 == defrec2) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && pmejtmp6 == defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                    (getString(R.string.leaderboard_6_rows__6_cards_pyramid_best_time), tiempo);
                        } else pmejtmp6 = tiempo;
                    }
                    if (movs < mejmov6 || mejmov6 == defrec2)
                        mejmov6 = movs;
                    if (movs < pmejmov6 || pmejmov6 == defrec2) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && pmejmov6 == defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                    (getString(R.string.leaderboard_6_rows__6_cards_pyramid_fewer_movements), movs);
                        } else pmejmov6 = movs;
                    }
                    if (tiempo > pertmp6)
                        pertmp6 = tiempo;
                    if (tiempo > ppertmp6) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && ppertmp6 == defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                    (getString(R.string.leaderboard_6_rows__6_cards_pyramid_worst_time), tiempo);
                        } else ppertmp6 = tiempo;
                    }
                    if (movs > permov6)
                        permov6 = movs;
                    if (movs > ppermov6) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && ppermov6 == defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                    (getString(R.string.leaderboard_6_rows__6_cards_pyramid_more_movements), movs);
                        } else ppermov6 = movs;
                    }
                } else {
                    pargan7++;
                    if (isSignedIn() && leido == 0 && initcpu >= minrec && antimportrec == 0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                (getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches), parper7);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                (getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches), pargan7);
                    } else ppargan7++;
                    if (isSignedIn()) {
                        if (ncdes == 0 && ncmon == 0) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                    (getString(R.string.achievement_remove_all_cards));
                        }
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                (getString(R.string.achievement_win_7_rows__7_cards_pyramid_match));
                        if (leido == 0 && initcpu >= minrec) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate
                                    (getString(R.string.achievement_win_500_matches), pargan + pargan6 + pargan7);
                        }
                    }
                    if (tiempo < mejtmp7 || mejtmp7 == defrec2)
                        mejtmp7 = tiempo;
                    if (tiempo < pmejtmp7 || pmejtmp7 == defrec2) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && pmejtmp7 == defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                    (getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time), tiempo);
                        } else pmejtmp7 = tiempo;
                    }
                    if (movs < mejmov7 || mejmov7 == defrec2)
                        mejmov7 = movs;
                    if (movs < pmejmov7 || pmejmov7 == defrec2) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && pmejmov7 == defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                    (getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements), movs);
                        } else pmejmov7 = movs;
                    }
                    if (tiempo > pertmp7)
                        pertmp7 = tiempo;
                    if (tiempo > ppertmp7) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && ppertmp7 == defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                    (getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time), tiempo);
                        } else ppertmp7 = tiempo;
                    }
                    if (movs > permov7)
                        permov7 = movs;
                    if (movs > ppermov7) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && ppermov7 == defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                                    (getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements), movs);
                        } else ppermov7 = movs;
                    }
                }
            }
        }
        if (!demostracion && grabar) {
            if (isSignedIn()) {
                if (leido == 0 && initcpu >= minrec) {
                    // Win-ratio achievements per layout need 200 played matches and more than half
                    // won, e.g. 101 wins of 200, and only count for the layout just played.
                    if (npar >= 200) {
                        if (pargan > npar / 2 && ptipo == 0)
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                    (getString(R.string.achievement_win_50_7_rows_pyramid_matches));
                    }
                    if (npar6 >= 200) {
                        if (pargan6 > npar6 / 2 && ptipo == 1)
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                    (getString(R.string.achievement_win_50_6_rows__6_cards_pyramid_matches));
                    }
                    if (npar7 >= 200) {
                        if (pargan7 > npar7 / 2 && ptipo == 2)
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                                    (getString(R.string.achievement_win_50_7_rows__7_cards_pyramid_matches));
                    }
                }
                // The points achievement depends only on this hand's score.
                if (puntos >= 1250) {
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate
                            (getString(R.string.achievement_more_than_1250_points));
                }
            }
        }
        if (!demostracion && grabar) {
            // Total points accumulate locally and are submitted, or kept as pending in ptotpto.
            totpto += puntos;
            if (isSignedIn() && leido == 0 && initcpu >= minrec) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore
                        (getString(R.string.leaderboard_total_points), totpto);
            } else ptotpto += puntos;

            // Progress toward the points achievement is sent in steps of 100 points, e.g. totpto
            // 12345 gives 123 steps.
            if (isSignedIn() && ((int) totpto / 100 > 0) && leido == 0 && initcpu >= minrec) {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate
                        (getString(R.string.achievement_achieve_1000000_points), (int) totpto / 100);
            }
        }

        // Demo hands exit at once; other hands save records, and a win waits for the dialog before
        // exiting while a loss returns with no dialog.
        if (demostracion) {
            salir();
        } else {
            if (grabar) guardrecords();
            if (ganar) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(mensaje)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.aceptar),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        salir();
                                    }
                                });
                alertDialog = builder.create();

                // The dialog is not shown once the activity is finishing.
                if (!isFinishing())
                    alertDialog.show();
            }
        }
    }

    /**
     * Turns on demo mode, which makes onClick, the hint and help ignore the player.
     */
    public void demo() {
        demostracion = true;
        JugDemo();
    }

    private void JugDemo() {

    }

    protected void almacena(int miles) {

    }

    // Devuelve true si no queda ninguna jugada posible
    private boolean esfinal(boolean silencio, final boolean grabar) {
        // Starts from a lost state and clears pierde on any legal move: a 13, or a pair summing to
        // 13, among the stock cards, the waste cards, the extra card and the free pyramid cards.
        // Every stock card is checked since dealing brings each one up, and a stuck hand opens a
        // dialog unless silencio is set.
        boolean pierde = true;
        int nmontsreal;
        // Last row that can be covered: below it nothing covers anything.
        if (ptipo >= 1)
            nmontsreal = nmonts - 2;
        else nmontsreal = nmonts - 1;
        // Pyramid top removed and the win rule met: returns true at once with no dialog.
        if (((ncmon == 0 && ncdes == 0) || pfpiramide) && cartam[0][0].valor < 1) return true;
        // Stock top with waste top; needs pmonton, since only then is the stock top playable.
        if (ncmon > 0 && pmonton && ncdes > 0 &&
                cardes[ncdes - 1].valor + carmon[ncmon - 1].valor == pbaraja / 4) pierde = false;
        for (int i = 0; i < ncmon; i++) {
            if (carmon[i].valor == pbaraja / 4) pierde = false;
            // With the slot empty, carext is cartacero with valor 0, so this reduces to the 13
            // test above.
            if (carmon[i].valor + Math.abs(carext.valor) == pbaraja / 4) pierde = false;
            if (i < ncmon - 1 && pmonton && carmon[i].valor + carmon[i + 1].valor == pbaraja / 4)
                pierde = false;

            for (int j = 0; j < nmonts; j++) {
                int fila;
                if (ptipo >= 1 && j == nmonts - 1)
                    fila = nmonts - 2;
                else fila = j;
                for (int k = 0; k <= fila; k++) {
                    // A pyramid partner counts only if free: at or below the last coverable row,
                    // or with both covering positions removed (valor < 1).
                    if (carmon[i].valor + cartam[j][k].valor == pbaraja / 4) {
                        if (j >= nmontsreal ||
                                (cartam[j + 1][k].valor < 1 && cartam[j + 1][k + 1].valor < 1))
                            pierde = false;
                    }
                    if (Math.abs(carext.valor) + cartam[j][k].valor == pbaraja / 4) {
                        if (j >= nmontsreal ||
                                (cartam[j + 1][k].valor < 1 && cartam[j + 1][k + 1].valor < 1))
                            pierde = false;
                    }
                }
            }
        }

        for (int i = 0; i < ncdes; i++) {
            // All waste cards count while recycling is allowed, since they will come round again;
            // once it is not, only the top one does.
            if ((ppasarmonton != 1 && (vuelta != 3 || ppasarmonton == -1)) || (i == ncdes - 1)) {
                if (i < ncdes - 1 && pmonton && cardes[i].valor + cardes[i + 1].valor == pbaraja / 4)
                    pierde = false;
                if (cardes[i].valor == pbaraja / 4)
                    pierde = false;
                if (cardes[i].valor + Math.abs(carext.valor) == pbaraja / 4)
                    pierde = false;
                for (int j = 0; j < nmonts; j++) {
                    int fila;
                    if (ptipo >= 1 && j == nmonts - 1)
                        fila = nmonts - 2;
                    else fila = j;
                    for (int k = 0; k <= fila; k++) {
                        if (cardes[i].valor + cartam[j][k].valor == pbaraja / 4) {
                            if (j >= nmontsreal ||
                                    (cartam[j + 1][k].valor < 1 && cartam[j + 1][k + 1].valor < 1))
                                pierde = false;
                        }
                    }
                }
            }
        }

        for (int j = 0; j < nmonts; j++) {
            int fila;
            if (ptipo >= 1 && j == nmonts - 1)
                fila = nmonts - 2;
            else fila = j;
            for (int k = 0; k <= fila; k++) {
                // nopred counts present cards covering [j][k]; removed cards hold negative values,
                // so a removed 5 holds -5 and cannot reach 13 with any card.
                int nopred = 0;
                if (j < nmontsreal) {
                    if (cartam[j + 1][k].valor > 0) nopred++;
                    if (cartam[j + 1][k + 1].valor > 0) nopred++;
                }
                if (cartam[j][k].valor == pbaraja / 4 && nopred == 0) pierde = false;
                if (cartam[j][k].valor + Math.abs(carext.valor) == pbaraja / 4 && nopred == 0)
                    pierde = false;
                // Partners are searched from row j downward, and a partner that is itself covered
                // is skipped. A covered [j][k] still pairs when pcubierta is set, exactly one card
                // covers it, and the partner is that card; e.g. [2][1] covered only by [3][2] may
                // pair with [3][2].
                for (int l = j; l < nmonts; l++) {
                    int fila2;
                    if (ptipo >= 1 && l == nmonts - 1)
                        fila2 = nmonts - 2;
                    else fila2 = l;
                    for (int m = 0; m <= fila2; m++) {
                        if (l < nmontsreal && (cartam[l + 1][m].valor >= 1 || cartam[l + 1][m + 1].valor >= 1))
                            continue;
                        if ((nopred == 0 || nopred == 1 && pcubierta && l == j + 1 && (m == k || m == k + 1))
                                && cartam[l][m].valor + cartam[j][k].valor == pbaraja / 4)
                            pierde = false;
                    }
                }
            }
        }

        // A stuck hand asks the player: yes recycles the waste if still allowed, no records a loss
        // through ganpar and exits.
        if (!silencio && pierde) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.pierdespartida))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.si),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Recycling rule: not when ppasarmonton is 1, and with a limit
                                    // only until vuelta reaches 3.
                                    if (ppasarmonton != 1 && (vuelta != 3 || ppasarmonton == -1))
                                        pasamonton();
                                }
                            });
            builder.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ganpar(grabar, false);
                            salir();
                        }
                    });
            alertDialog = builder.create();

            if (!isFinishing())
                alertDialog.show();
        }
        return (pierde);
    }

    /**
     * Clears the highlight of whichever view holds the selection and resets it to none.
     */
    private void borrasel() {
        if (selm != -1) {
            if (selc != -1) setBackgroundEmpty(Icartasm[selm][selc]);
        } else if (selc == 10) setBackgroundEmpty(Idescusup);
        else if (selc == 100) setBackgroundEmpty(Imontonsup);
        else if (selc == 1000) setBackgroundEmpty(Iextra);
        selm = -1;
        selc = -1;
    }

    /**
     * Removes hint highlights and resets the hint. A deal hint, where the stock is the first card
     * with no second card and its top is not a 13, was shown on the deal button's text when
     * pmonton is set, so that text color is reset instead of the stock background.
     */
    private void borrarec() {
        if (recm1 != -1) {
            if (recc1 != -1) setBackgroundEmpty(Icartasm[recm1][recc1]);
        } else if (recc1 == 10) setBackgroundEmpty(Idescusup);
        else if (recc1 == 100) {
            if (pmonton && recc2 == -1) {
                if (ncmon != 0 && carmon[ncmon - 1].valor == pbaraja / 4)
                    setBackgroundEmpty(Imontonsup);
                else
                    ((Button) findViewById(R.id.buttonMonton)).setTextColor(getResources().getColor(R.color.boton));
            } else setBackgroundEmpty(Imontonsup);
        } else if (recc1 == 1000) setBackgroundEmpty(Iextra);
        // For the second card, the stock with no first card was likewise shown on the button text.
        if (recm2 != -1) {
            if (recc2 != -1) setBackgroundEmpty(Icartasm[recm2][recc2]);
        } else if (recc2 == 10) setBackgroundEmpty(Idescusup);
        else if (recc2 == 100) {
            if (pmonton && recc1 == -1)
                ((Button) findViewById(R.id.buttonMonton)).setTextColor(getResources().getColor(R.color.boton));
            else setBackgroundEmpty(Imontonsup);
        } else if (recc2 == 1000) setBackgroundEmpty(Iextra);
        recm1 = -1;
        recc1 = -1;
        recm2 = -1;
        recc2 = -1;
    }

    /**
     * Picks one move to suggest and highlights it, the first card cyan and the second magenta.
     * Stages run in order: pyramid, waste, stock, stock top with waste top, neighbouring stock
     * cards, neighbouring waste cards. A later stage runs when nothing was found or the earlier
     * find is weak, and within a stage the last match wins. With no move at all it points at the
     * stock, which deals, and any exception ends it silently.
     */
    public void recomienda() {
        try {
            int nmontsreal;
            if (ptipo >= 1)
                nmontsreal = nmonts - 2;
            else nmontsreal = nmonts - 1;
            borrasel();
            borrarec();
            for (int j = 0; j < nmonts; j++) {
                int fila = (ptipo >= 1 && j == nmonts - 1) ? nmonts - 2 : j;
                for (int k = 0; k <= fila; k++) {
                    int nopred = 0;
                    if (j < nmontsreal) {
                        if (cartam[j + 1][k].valor > 0) nopred++;
                        if (cartam[j + 1][k + 1].valor > 0) nopred++;
                    }
                    // A free 13 in the pyramid is a single-card hint.
                    if (cartam[j][k].valor == pbaraja / 4 && nopred == 0) {
                        recm1 = j;
                        recc1 = k;
                        recm2 = -1;
                        recc2 = -1;
                    }
                    // A free card pairing with the extra card.
                    if (carext.valor != 0 && cartam[j][k].valor + Math.abs(carext.valor) == pbaraja / 4
                            && nopred == 0) {
                        recm1 = j;
                        recc1 = k;
                        recm2 = -1;
                        recc2 = 1000;
                    }
                    for (int l = j; l < nmonts; l++) {
                        int fila2 = (ptipo >= 1 && l == nmonts - 1) ? nmonts - 2 : l;
                        // l <= fila2 fails only for the separate last row, so that row is searched
                        // for partners only while no hint exists yet.
                        if (l <= fila2 || recm1 == -1) {
                            for (int m = 0; m <= fila2; m++) {
                                if (l < nmontsreal && (cartam[l + 1][m].valor >= 1 || cartam[l + 1][m + 1].valor >= 1))
                                    continue;
                                // Same coverage rule as esfinal: free, or covered by one card that
                                // is the partner when pcubierta is set.
                                if ((nopred == 0 || nopred == 1 && pcubierta && l == j + 1 && (m == k || m == k + 1))
                                        && cartam[l][m].valor + cartam[j][k].valor == pbaraja / 4) {
                                    recm1 = l;
                                    recc1 = m;
                                    recm2 = j;
                                    recc2 = k;
                                }
                            }
                        }
                    }
                }
            }
            Depuracion("R1:" + recm1 + " " + recc1 + " " + recm2 + " " + recc2, false);
            // Waste stage: runs when nothing was found or the pyramid hint pairs two cards of the
            // separate last row. A match deeper in the waste is pointed at the stock (recc1 100),
            // since it comes up by dealing.
            if (recc1 == -1 || ptipo >= 1 && recm1 == nmonts - 1 && recm2 == nmonts - 1) {
                for (int i = 0; i < ncdes; i++) {
                    if (cardes[i].valor == pbaraja / 4) {
                        recm1 = -1;
                        if (i == ncdes - 1) recc1 = 10;
                        else recc1 = 100;
                    }
                    if (carext.valor != 0 && cardes[i].valor + Math.abs(carext.valor) == pbaraja / 4) {
                        // Only the waste top can pair now; for ptipo >= 1 this replaces a pyramid
                        // hint only when nothing was found.
                        if (i == ncdes - 1 && (ptipo == 0 || recc1 == -1)) {
                            recm1 = -1;
                            recc1 = 10;
                            recm2 = -1;
                            recc2 = 1000;
                        } else if (ptipo < 1 || recm1 != nmonts - 1 || recm2 != nmonts - 1) {
                            recm1 = -1;
                            recc1 = 100;
                            recm2 = -1;
                            recc2 = -1;
                        }
                    }
                    for (int j = 0; j < nmonts; j++) {
                        int fila = (ptipo >= 1 && j == nmonts - 1) ? nmonts - 2 : j;
                        for (int k = 0; k <= fila; k++) {
                            if (cardes[i].valor + cartam[j][k].valor == pbaraja / 4) {
                                if (j < nmontsreal && (cartam[j + 1][k].valor >= 1 || cartam[j + 1][k + 1].valor >= 1))
                                    continue;
                                Depuracion("R_A:" + i + " " + j + " " + k + " " + recc1 + " " + ncdes + " " + nmonts,
                                        false);
                                // The waste top pairing with a free pyramid card replaces weaker
                                // hints, except a pyramid hint already found in the separate last
                                // row for ptipo >= 1.
                                if (i == ncdes - 1 && (ptipo == 0 || j < nmonts - 1 || recc1 == -1)) {
                                    recm1 = -1;
                                    recc1 = 10;
                                    recm2 = j;
                                    recc2 = k;
                                    Depuracion("R_B:" + recm1 + " " + recc1 + " " + recm2 + " " + recc2, false);
                                } else if ((ptipo < 1 || recm1 != nmonts - 1 || recm2 != nmonts - 1) && recc1 == -1) {
                                    recm1 = -1;
                                    recc1 = 100;
                                    recm2 = -1;
                                    recc2 = -1;
                                }
                            }
                        }
                    }
                }
            }
            Depuracion("R2:" + recm1 + " " + recc1 + " " + recm2 + " " + recc2, false);
            // Stock stage: runs when nothing was found, when the hint is only the stock, or for
            // ptipo >= 1 when the hint lies in the separate last row.
            if (recc1 == -1 || recm1 == -1 && recc1 == 100
                    || ptipo >= 1 && (recm1 == nmonts - 1 && recm2 == nmonts - 1 || recc1 == 10 && recm2 == nmonts - 1)) {
                for (int i = 0; i < ncmon; i++) {
                    if (carmon[i].valor == pbaraja / 4) {
                        recm1 = -1;
                        recc1 = 100;
                        recm2 = -1;
                        recc2 = -1;
                    }
                    if (carext.valor != 0 && carmon[i].valor + Math.abs(carext.valor) == pbaraja / 4) {
                        // The stock top can pair directly only when pmonton makes it playable;
                        // deeper stock cards turn the hint into a deal.
                        if (i == ncmon - 1 && pmonton && (ptipo == 0 || recc1 == -1)) {
                            recm1 = -1;
                            recc1 = 100;
                            recm2 = -1;
                            recc2 = 1000;
                        } else if ((ptipo < 1
                                || (recm1 != nmonts - 1 || recm2 != nmonts - 1) && (recc1 != 10 || recm2 != nmonts - 1))
                                && recc1 == -1) {
                            recm1 = -1;
                            recc1 = 100;
                            recm2 = -1;
                            recc2 = -1;
                        }
                    }
                    for (int j = 0; j < nmonts; j++) {
                        int fila = (ptipo >= 1 && j == nmonts - 1) ? nmonts - 2 : j;
                        for (int k = 0; k <= fila; k++) {
                            if (carmon[i].valor + cartam[j][k].valor == pbaraja / 4) {
                                if (j < nmontsreal && (cartam[j + 1][k].valor >= 1 || cartam[j + 1][k + 1].valor >= 1))
                                    continue;
                                if (i == ncmon - 1 && pmonton && (ptipo == 0 || j < nmonts - 1 || recc1 == -1)) {
                                    recm1 = -1;
                                    recc1 = 100;
                                    recm2 = j;
                                    recc2 = k;
                                } else if ((ptipo < 1 || recm1 != nmonts - 1 || recm2 != nmonts - 1) && recc1 == -1) {
                                    recm1 = -1;
                                    recc1 = 100;
                                    recm2 = -1;
                                    recc2 = -1;
                                }
                            }
                        }
                    }
                }
            }
            Depuracion("R3:" + recm1 + " " + recc1 + " " + recm2 + " " + recc2, false);
            // Stock top with waste top, chosen when there is no hint or the hint is a single card.
            if ((recc1 == -1 || recc2 == -1) && ncmon != 0 && pmonton && ncdes > 0
                    && cardes[ncdes - 1].valor + carmon[ncmon - 1].valor == pbaraja / 4) {
                recm1 = -1;
                recc1 = 100;
                recm2 = -1;
                recc2 = 10;
            }
            Depuracion("R4:" + recm1 + " " + recc1 + " " + recm2 + " " + recc2, false);
            // Neighbouring stock cards that add to 13: suggest dealing.
            if (recc1 == -1) {
                for (int i = 0; i < ncmon; i++) {
                    if (i < ncmon - 1 && pmonton && carmon[i].valor + carmon[i + 1].valor == pbaraja / 4) {
                        recm1 = -1;
                        recc1 = 100;
                        recm2 = -1;
                        recc2 = -1;
                    }
                }
            }
            Depuracion("R5:" + recm1 + " " + recc1 + " " + recm2 + " " + recc2, false);
            if (recc1 == -1) {
                for (int i = 0; i < ncdes; i++) {
                    // Neighbouring waste cards that add to 13 also suggest the stock, given
                    // recycling is allowed and pmonton is set.
                    if ((ppasarmonton != 1 && (vuelta != 3 || ppasarmonton == -1) || i == ncdes - 1) && i < ncdes - 1
                            && pmonton && cardes[i].valor + cardes[i + 1].valor == pbaraja / 4) {
                        recm1 = -1;
                        recc1 = 100;
                        recm2 = -1;
                        recc2 = -1;
                    }
                }
            }
            Depuracion("RF:" + recm1 + " " + recc1 + " " + recm2 + " " + recc2, false);
            // Nothing found: suggest the stock, which deals.
            if (recm1 == -1 && recc1 == -1) recc1 = 100;
            if (recm1 != -1) {
                if (recc1 != -1) setBackgroundColor(Icartasm[recm1][recc1], Color.CYAN);
            } else if (recc1 == 10) setBackgroundColor(Idescusup, Color.CYAN);
            else if (recc1 == 100) {
                // A deal hint colors the deal button's text instead of the stock, unless the stock
                // top is a 13 that can be taken directly.
                if (pmonton && recc2 == -1 && (ncmon == 0 || carmon[ncmon - 1].valor != pbaraja / 4))
                    ((Button) findViewById(R.id.buttonMonton)).setTextColor(Color.BLUE);
                else setBackgroundColor(Imontonsup, Color.CYAN);
            } else if (recc1 == 1000) setBackgroundColor(Iextra, Color.CYAN);
            // Second card in magenta, with the same button-text case for a stock hint that has no
            // first card.
            if (recm2 != -1) {
                if (recc2 != -1) setBackgroundColor(Icartasm[recm2][recc2], Color.MAGENTA);
            } else if (recc2 == 10) setBackgroundColor(Idescusup, Color.MAGENTA);
            else if (recc2 == 100) {
                if (pmonton && recc1 == -1)
                    ((Button) findViewById(R.id.buttonMonton)).setTextColor(Color.MAGENTA);
                else setBackgroundColor(Imontonsup, Color.MAGENTA);
            } else if (recc2 == 1000) setBackgroundColor(Iextra, Color.MAGENTA);
        } catch (Exception e) {
        }
    }


    /**
     * A card: valor 1 to 13, negated once removed from play (0 in cartacero), and palo 1 to 4.
     */
    public class tcarta {
        int valor;
        int palo;

        public tcarta(int valo, int pal) {
            valor = valo;
            palo = pal;
        }

        public String getbitmapname() {
            return getbitmapname2(palo, valor);
        }
    }

    // Jugada para deshacer; selm1 == 999 marca que se volvió a pasar el montón
    public class tundo {

        /**
         * selm1/selc1 and selm2/selc2 name the cards of the move in the selm/selc encoding; for a
         * pair they hold the tapped card and then the selection.
         */
        int selm1;
        int selm2;
        int selc1;
        int selc2;
        /**
         * dvalor/dpalo keep a waste card and mvalor/mpalo a stock card, or the extra card in some
         * moves, so deshacer can find them again in carta.
         */
        int dvalor;
        int dpalo;
        int mvalor;
        int mpalo;
        /**
         * True for a deal from the stock, a recycle marker, or a move into the extra slot; false
         * for removals, which earned 5 points.
         */
        boolean pasamonton;
        /**
         * Older record, or null at the bottom of the chain.
         */
        tundo ant;

        public tundo(int sm1, int sc1, int sm2, int sc2, int dv, int dp, int mv, int mp, boolean pasmont, tundo a) {
            selm1 = sm1;
            selm2 = sm2;
            selc1 = sc1;
            selc2 = sc2;
            dvalor = dv;
            dpalo = dp;
            mvalor = mv;
            mpalo = mp;
            pasamonton = pasmont;
            ant = a;
        }
    }

    /**
     * Holds an array of tcarta references carm, an int caro and a flag estar; the constructor
     * replaces the default eight-slot array with the one passed in.
     */
    public class ttirada {
        tcarta[] carm = new tcarta[8];
        int caro;
        boolean estar;

        public ttirada(int cao, tcarta[] cm, boolean st) {
            caro = cao;
            carm = cm;
            estar = st;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Ends the hand for good: zeroes Rootncartas so the next start deals a fresh hand, and sets
     * salir so the onPause caused by finish does not save again.
     */
    protected void salir() {
        SharedPreferences prefs = getSharedPreferences(
                "Piramide", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Rootncartas", 0);

        editor.commit();
        salir = true;

        finish();
    }

    /**
     * Outside demo, asks whether to save: yes saves and exits, no records a loss and exits, cancel
     * keeps playing.
     */
    @Override
    public void onBackPressed() {
        if (demostracion)
            salir();
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.grabar));
            builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    grabar("", true);
                }

            });
            builder.setNeutralButton(getString(R.string.cancelar), null);
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    ganpar(true, false);
                    salir();
                }

            });

            builder.show();
        }
    }

    /**
     * Saves the hand under the prefix sjug. If a manual save already exists (ncartas nonzero) the
     * player confirms first, and confirming also records the current hand as lost through ganpar;
     * salir then exits.
     */
    public void grabar(final String sjug, final boolean salir) {
        SharedPreferences prefs = getSharedPreferences(
                "Piramide", 0);
        if (prefs.getInt("ncartas", 0) != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.yagrabada));
            builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ganpar(true, false);
                    graba(sjug);
                    if (salir) salir();
                }

            });
            builder.setNeutralButton(getString(R.string.cancelar), null);
            if (!isFinishing())
                builder.show();
        } else {
            graba(sjug);
            if (salir) salir();
        }

    }

    /**
     * Writes the whole hand under keys prefixed with s: counts, all 52 cards with signed values,
     * pile and pyramid contents as value and suit, the extra card, hint, selection, counters,
     * rules and the undo chain. ncartas is set to 52 so onCreate and carga can tell a save exists.
     */
    public void graba(String s) {

        SharedPreferences prefs = getSharedPreferences(
                "Piramide", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(s + "demostracion", demostracion);
        editor.putInt(s + "ncartas", pbaraja);
        editor.putInt(s + "ncdes", ncdes);
        editor.putInt(s + "ncmon", ncmon);
        editor.putInt(s + "puntos", puntos);
        // carta keeps removed cards negated, so the saved values also record what has left play.
        for (int i = 0; i < pbaraja; i++) {
            editor.putInt(s + "cartavalor" + i, carta[i].valor);
            editor.putInt(s + "cartapalo" + i, carta[i].palo);
        }
        for (int i = 0; i < ncdes; i++) {
            editor.putInt(s + "cardesvalor" + i, cardes[i].valor);
            editor.putInt(s + "cardespalo" + i, cardes[i].palo);
        }
        for (int i = 0; i < ncmon; i++) {
            editor.putInt(s + "carmonvalor" + i, carmon[i].valor);
            editor.putInt(s + "carmonpalo" + i, carmon[i].palo);
        }
        int nmontsreal;
        for (int i = 0; i < nmonts; i++) {
            if (ptipo >= 1 && i == nmonts - 1)
                nmontsreal = nmonts - 2;
            else nmontsreal = i;
            for (int j = 0; j <= nmontsreal; j++) {
                editor.putInt(s + "cartam" + i + "valor" + j, cartam[i][j].valor);
                editor.putInt(s + "cartam" + i + "palo" + j, cartam[i][j].palo);
            }
        }
        editor.putInt(s + "carextvalor", carext.valor);
        editor.putInt(s + "carextpalo", carext.palo);
        editor.putInt(s + "recm1", recm1);
        editor.putInt(s + "recc1", recc1);
        editor.putInt(s + "recm2", recm2);
        editor.putInt(s + "recc2", recc2);
        editor.putInt(s + "pbaraja", pbaraja);
        editor.putInt(s + "selm", selm);
        editor.putInt(s + "selc", selc);
        editor.putInt(s + "movs", movs);
        editor.putInt(s + "tiempo", tiempo);
        editor.putInt(s + "vuelta", vuelta);
        editor.putBoolean(s + "pundo", pundo);
        editor.putBoolean(s + "pfpiramide", pfpiramide);
        editor.putInt(s + "ppasarmonton", ppasarmonton);
        editor.putBoolean(s + "pcubierta", pcubierta);
        editor.putBoolean(s + "pmonton", pmonton);

        editor.putBoolean(s + "pextra", pextra);
        editor.putInt(s + "ptipo", ptipo);
        int i = 0;
        tundo iun = undo;
        // Undo records are numbered from the newest, 0, down the chain; undocount says how many to
        // read back.
        while (iun != null) {
            editor.putInt(s + "selm1" + i, iun.selm1);
            editor.putInt(s + "selc1" + i, iun.selc1);
            editor.putInt(s + "selm2" + i, iun.selm2);
            editor.putInt(s + "selc2" + i, iun.selc2);
            editor.putBoolean(s + "pasamonton" + i, iun.pasamonton);
            editor.putInt(s + "dvalor" + i, iun.dvalor);
            editor.putInt(s + "dpalo" + i, iun.dpalo);
            editor.putInt(s + "mvalor" + i, iun.mvalor);
            editor.putInt(s + "mpalo" + i, iun.mpalo);
            iun = iun.ant;
            i++;
        }
        editor.putInt(s + "undocount", i);
        editor.commit();
    }

    /**
     * Restores a hand written by graba under prefix s, or shows a toast if none exists. Pile,
     * pyramid and extra cards are matched back to carta objects by signed value and suit, so all
     * arrays share the same objects again. It then restores highlights and redraws, and with no
     * dialog up checks for a win or, with an empty stock, a stuck hand.
     */
    public void carga(String s) {
        SharedPreferences prefs = getSharedPreferences(
                "Piramide", 0);
        int ncartas = prefs.getInt(s + "ncartas", 0);
        if (ncartas != 0) {
            demostracion = prefs.getBoolean(s + "demostracion", false);
            puntos = prefs.getInt(s + "puntos", 0);
            ncdes = prefs.getInt(s + "ncdes", 0);
            ncmon = prefs.getInt(s + "ncmon", 0);
            // carta is filled first, since every later lookup searches it.
            for (int i = 0; i < pbaraja; i++) {
                carta[i].valor = prefs.getInt(s + "cartavalor" + i, 0);
                carta[i].palo = prefs.getInt(s + "cartapalo" + i, 0);
            }
            for (int i = 0; i < ncdes; i++) {
                int valor = prefs.getInt(s + "cardesvalor" + i, 0);
                int palo = prefs.getInt(s + "cardespalo" + i, 0);
                for (int j = 0; j < pbaraja; j++) {
                    if (palo == carta[j].palo && valor == carta[j].valor) {
                        cardes[i] = carta[j];
                    }
                }
            }
            for (int i = 0; i < ncmon; i++) {
                int valor = prefs.getInt(s + "carmonvalor" + i, 0);
                int palo = prefs.getInt(s + "carmonpalo" + i, 0);
                for (int j = 0; j < pbaraja; j++) {
                    if (palo == carta[j].palo && valor == carta[j].valor) {
                        carmon[i] = carta[j];
                    }
                }
            }
            // ptipo has to be known before the pyramid loop so nmonts gives the right row count.
            ptipo = prefs.getInt(s + "ptipo", 0);
            if (ptipo <= 1) nmonts = 7;
            int nmontsreal;
            for (int i = 0; i < nmonts; i++) {
                if (ptipo >= 1 && i == nmonts - 1)
                    nmontsreal = nmonts - 2;
                else nmontsreal = i;
                for (int j = 0; j <= nmontsreal; j++) {

                    int valor = prefs.getInt(s + "cartam" + i + "valor" + j, 0);
                    int palo = prefs.getInt(s + "cartam" + i + "palo" + j, 0);
                    for (int k = 0; k < pbaraja; k++) {
                        if (palo == carta[k].palo && valor == carta[k].valor) {
                            cartam[i][j] = carta[k];
                        }
                    }
                }
            }
            int valor = prefs.getInt(s + "carextvalor", 0);
            int palo = prefs.getInt(s + "carextpalo", 0);
            // A zero value means the slot was saved empty.
            if (valor != 0)
                for (int k = 0; k < pbaraja; k++) {
                    if (palo == carta[k].palo && valor == carta[k].valor) {
                        carext = carta[k];
                    }
                }
            else {
                carext = cartacero;
                if (pextra) Iextra.setImageResource(R.drawable.extra);
            }
            recm1 = prefs.getInt(s + "recm1", -1);
            recc1 = prefs.getInt(s + "recc1", -1);
            recm2 = prefs.getInt(s + "recm2", -1);
            recc2 = prefs.getInt(s + "recc2", -1);
            selm = prefs.getInt(s + "selm", 0);
            selc = prefs.getInt(s + "selc", 0);
            movs = prefs.getInt(s + "movs", 0);
            tiempo = prefs.getInt(s + "tiempo", 0);
            vuelta = prefs.getInt(s + "vuelta", 0);
            pundo = prefs.getBoolean(s + "pundo", false);
            int j = prefs.getInt(s + "undocount", 0);
            tundo iun = null;
            // Rebuilt from the oldest record up so each new one links to the previous: chain A, B,
            // C saved as 0, 1, 2 is read 2, 1, 0, leaving A on top with A.ant = B.
            for (int i = j - 1; i >= 0; i--) {
                tundo enun = iun;
                iun = new tundo(-1, -1, -1, -1, -1, -1, -1, -1, false, enun);
                iun.selm1 = prefs.getInt(s + "selm1" + i, -1);
                iun.selc1 = prefs.getInt(s + "selc1" + i, -1);
                iun.selm2 = prefs.getInt(s + "selm2" + i, -1);
                iun.selc2 = prefs.getInt(s + "selc2" + i, -1);
                iun.dvalor = prefs.getInt(s + "dvalor" + i, -1);
                iun.dpalo = prefs.getInt(s + "dpalo" + i, -1);
                iun.mvalor = prefs.getInt(s + "mvalor" + i, -1);
                iun.mpalo = prefs.getInt(s + "mpalo" + i, -1);
                iun.pasamonton = prefs.getBoolean(s + "pasamonton" + i, false);
            }
            undo = iun;
            pfpiramide = prefs.getBoolean(s + "pfpiramide", true);
            ppasarmonton = prefs.getInt(s + "ppasarmonton", -1);
            pcubierta = prefs.getBoolean(s + "pcubierta", false);
            pmonton = prefs.getBoolean(s + "pmonton", false);
            pextra = prefs.getBoolean(s + "pextra", false);

            // Highlights are reapplied because the views are redrawn from scratch.
            if (selm != -1 && selc != -1)
                setBackgroundColor(Icartasm[selm][selc], Color.BLUE);
            else if (selc == 100) setBackgroundColor(Imontonsup, Color.BLUE);
            else if (selc == 1000) setBackgroundColor(Iextra, Color.BLUE);
            if (recm1 != -1 && recc1 != -1)
                setBackgroundColor(Icartasm[recm1][recc1], Color.CYAN);
            else if (recc1 == 100) {
                if (pmonton && recc2 == -1) {
                    if (ncmon == 0 || carmon[ncmon - 1].valor != pbaraja / 4) {
                        ((Button) findViewById(R.id.buttonMonton)).setTextColor(Color.BLUE);
                    } else setBackgroundColor(Imontonsup, Color.CYAN);
                } else setBackgroundColor(Imontonsup, Color.CYAN);
            } else if (recc1 == 1000) setBackgroundColor(Iextra, Color.CYAN);
            if (recm2 != -1 && recc2 != -1)
                setBackgroundColor(Icartasm[recm2][recc2], Color.MAGENTA);
            else if (recc2 == 100) {
                if (pmonton && recc1 == -1) {
                    ((Button) findViewById(R.id.buttonMonton)).setTextColor(Color.MAGENTA);
                } else setBackgroundColor(Imontonsup, Color.MAGENTA);
            } else if (recc2 == 1000) setBackgroundColor(Iextra, Color.MAGENTA);
            // The slot picture uses the absolute value since a pyramid card stored there is
            // negated.
            if (carext.valor != 0) Iextra.setImageResource(getResources().getIdentifier(
                    getbitmapname2(carext.palo, Math.abs(carext.valor)),
                    "drawable", getPackageName()));

            dcarmes();
            dcarmon();
            dcardes();
            dcarf(false);
            dncartas();
            if (pundo) findViewById(R.id.buttonUndo).setVisibility(View.VISIBLE);
            else findViewById(R.id.buttonUndo).setVisibility(View.GONE);
            puntos();
            partida();
            if (!(alertDialog != null && alertDialog.isShowing())) {
                // A hand already won is closed with ganpar(false, true), which shows the win
                // dialog without recording anything.
                if (((ncmon == 0 && ncdes == 0) || pfpiramide) && cartam[0][0].valor < 1) {
                    ganpar(false, true);
                } else if (ncmon == 0 && ncdes > 0)
                    esfinal(false, true);
            }
        } else Toast.makeText(getApplicationContext(),
                getString(R.string.nocarga), Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays raw resource r when sound is on and the ringer is in normal mode. MediaPlayer.create
     * returns null on failure, hence the checks; the player releases itself on completion and
     * errors are absorbed by returning true.
     */
    protected void psonido(int r) {
        if (sonido) {
            AudioManager audioManager =
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {

                mp = MediaPlayer.create(getApplicationContext(), r);
                if (mp != null) mp.setOnPreparedListener(this);
                if (mp != null) {
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.reset();
                            mp.release();
                        }
                    });
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            return true;
                        }
                    });
                    mp.start();
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        if (mp != null) mp.start();
    }

    /**
     * Handles menu items, also reached from the context menu. Undo-all pops every record with
     * deshacer(false), then shows the stock views again, redraws once and empties the extra slot
     * picture.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.recomienda) {
            if (!demostracion) recomienda();
        } else if (id == R.id.grabar) {
            grabar("", false);
        } else if (id == R.id.cargar) {
            carga("");
        } else if (id == R.id.opciones) {
            Intent intentOP = new Intent(this, opciones1.class);
            startActivityForResult(intentOP, 100);
        } else if (id == R.id.ayuda) {
            if (!demostracion) {
                Intent intentAY = new Intent(this, Ayuda.class);
                startActivityForResult(intentAY, 101);
            }

        } else if (id == R.id.salir) {
            onBackPressed();
        } else if (id == R.id.undo && undo != null) {

            while (undo != null) {
                deshacer(false);
            }
            borrasel();
            borrarec();
            Imontonsup.setVisibility(View.VISIBLE);
            Imonton.setVisibility(View.VISIBLE);

            dcarmon();
            dcardes();
            dcarmes();
            dncartas();
            dcarf(false);
            if (pextra) Iextra.setImageResource(R.drawable.extra);
            psonido(R.raw.pasar);
            partida();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu items share the option handlers.
        onOptionsItemSelected(item);
        return super.onContextItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the options screen starts this activity again with the same screen extras
        // and Cargar false, so onCreate reads the new settings.
        if (requestCode == 100) {
            Bundle extras = getIntent().getExtras();
            Intent intent = new Intent(this, Activity1.class);
            intent.putExtra("Cargar", false);
            intent.putExtra("Demo", false);
            intent.putExtra("Height", extras.getInt("Height", 0));
            intent.putExtra("Width", extras.getInt("Width", 0));
            intent.putExtra("StatusBar", extras.getInt("StatusBar", 0));
            startActivity(intent);

            finish();
        } else if (requestCode == 101) {
            if (data != null) {
                data.getBooleanExtra("demo", false);
            }
        }

    }

    /**
     * Dismisses any dialog, clears pending handler work, saves the hand under Root unless salir
     * ran and marks it for reloading, then stops the clock.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
        HandlerOrd.removeCallbacksAndMessages(null);
        if (!salir) {
            graba("Root");
            cargar = true;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * Reloads the Root hand when marked and starts a clock that first fires after one second and
     * then every second.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cargar) carga("Root");
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, 1000, 1000);
    }

    /**
     * Inflates the in-game menu with hint and options visible; omenu keeps the last menu built.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.menu_partida, menu);
        menu.findItem(R.id.recomienda).setVisible(true);
        menu.findItem(R.id.opciones).setVisible(true);
        omenu = menu;
    }

    /**
     * The hardware menu key opens the same context menu when the table is visible, and the key is
     * consumed either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            RelativeLayout Frameworig = findViewById(R.id.LayoutP);
            if (Frameworig.getVisibility() == View.VISIBLE) openContextMenu(Frameworig);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deals the stock top onto the waste. With the stock empty it first turns the waste back into
     * the stock, pushing a 999 marker and raising vuelta; with a single waste card it does
     * nothing. Callers check the recycle rule; each deal pushes an undo record, adds a move, and
     * emptying the stock triggers the end check.
     */
    public void pasamonton() {
        if (ncmon == 0 && ncdes > 0) {
            if (ncdes == 1) return;
            undo = new tundo(999, 999, 999, 999, -1, -1, -1, -1, true, undo);
            setBackgroundEmpty(Imontonsup);
            ncmon = ncdes;
            for (int i = 0; i < ncdes; i++) {
                // Reversed so the old bottom waste card comes out first: waste A, B, C (C on top)
                // becomes stock C, B, A with A on top.
                carmon[ncmon - i - 1] = cardes[i];
            }
            ncdes = 0;
            vuelta++;

        }
        if (ncmon != 0) {
            psonido(R.raw.echar);
            undo = new tundo(-1, -1, -1, -1, -1, -1, -1, -1, true, undo);
            ncmon--;
            ncdes++;
            cardes[ncdes - 1] = carmon[ncmon];

            movs++;
            partida();
            // A pile selection refers to cards that just moved, so it is dropped.
            if (selm == -1) {
                if (selc == 10) setBackgroundEmpty(Idescusup);
                else if (selc == 100) setBackgroundEmpty(Imontonsup);
                selc = -1;
            }
            dcarmon();
            dcardes();
            dncartas();
            if (ncmon == 0)
                esfinal(false, true);
        }
    }

    /**
     * Adds 5 when sumacinco is set, plus pfila for each of fila1 and fila2 that is now empty; -1
     * means no row, and the same row counts once. e.g. removing the last card of row 3 with a card
     * from row 4 that still has others gives 5 + 100.
     */
    private void sumapuntos(boolean sumacinco, int fila1, int fila2) {
        if (sumacinco) puntos += 5;

        int nmontsreal;
        // The separate last row holds nmonts - 1 cards, so its scan stops one column early.
        if (ptipo >= 1 && fila1 >= 0 && fila1 == nmonts - 1)
            nmontsreal = nmonts - 2;
        else nmontsreal = fila1;
        int mcl1 = 0;
        for (int i = 0; fila1 >= 0 && i <= nmontsreal; i++)
            if (cartam[fila1][i].valor > 0)
                mcl1++;
        if (mcl1 == 0 && fila1 >= 0) puntos += pfila[fila1];

        if (ptipo >= 1 && fila2 >= 0 && fila2 == nmonts - 1)
            nmontsreal = nmonts - 2;
        else nmontsreal = fila2;
        int mcl2 = 0;
        for (int i = 0; fila2 >= 0 && i <= nmontsreal; i++)
            if (cartam[fila2][i].valor > 0)
                mcl2++;
        if (mcl2 == 0 && fila2 != fila1 && fila2 >= 0) puntos += pfila[fila2];
    }

    /**
     * Routes a tap by view id, ignoring all taps in demo mode. A first tap on a free pyramid card
     * selects it or, for a 13, removes it; a tap on another card or pile tries to pair with the
     * selection. Each success pushes a tundo record, scores, checks for a win whenever the pyramid
     * top is gone, redraws, and runs esfinal once the stock is empty and cannot be refilled.
     */
    @Override
    public void onClick(View view) {

        if (!demostracion) {
            int nmontsreal;
            if (ptipo >= 1)
                nmontsreal = nmonts - 2;
            else nmontsreal = nmonts - 1;
            // Any tap clears the current hint.
            borrarec();
            if (view.getId() < 1000) {
                if (selm == -1 && selc == -1) {
                    selm = view.getId() / 100;
                    selc = view.getId() - selm * 100;
                    // A covered card cannot be selected.
                    if ((selm < nmontsreal) &&
                            (cartam[selm + 1][selc].valor >= 1 ||
                                    cartam[selm + 1][selc + 1].valor >= 1)) {
                        selm = -1;
                        selc = -1;
                        psonido(R.raw.error);
                    } else if (cartam[selm][selc].valor == pbaraja / 4) {
                        cartam[selm][selc].valor = -cartam[selm][selc].valor;
                        sumapuntos(true, selm, -1);
                        movs++;
                        // Wins when the removed 13 was the pyramid top and the win rule holds.
                        if (((ncmon == 0 && ncdes == 0) || pfpiramide) && selm == 0 && selc == 0)
                            ganpar(true, true);
                        undo = new tundo(selm, selc, -1, -1, -1, -1, -1, -1, false, undo);
                        selm = -1;
                        selc = -1;
                        psonido(R.raw.baza);
                        partida();
                        dcarmes();
                        // End check once the stock is empty and either the waste is empty too or
                        // it can no longer be recycled.
                        if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                            esfinal(false, true);
                    } else {
                        // A free card that is not a 13 becomes the selection, shown blue.
                        setBackgroundColor(Icartasm[selm][selc], Color.BLUE);
                        psonido(R.raw.comb);
                    }
                } else {
                    // Tapping the selected card again deselects it.
                    if (view.getId() == selm * 100 + selc && selm != -1) {
                        setBackgroundEmpty(Icartasm[selm][selc]);
                        psonido(R.raw.comb);
                        selm = -1;
                        selc = -1;
                    } else {
                        int j = view.getId() / 100;
                        int k = view.getId() - j * 100;
                        int nopred = 0;
                        if (j < nmontsreal) {
                            if (cartam[j + 1][k].valor > 0) nopred++;
                            if (cartam[j + 1][k + 1].valor > 0) nopred++;
                        }
                        // Una carta cubierta solo puede emparejarse con la que la cubre
                        if (j < nmontsreal && nopred != 0) {
                            // Only the one covering card may pair with a covered card: with
                            // pcubierta, [2][1] covered only by [3][2] accepts selection [3][2],
                            // while a pile selection has selm -1 and is refused.
                            if (nopred != 1 || !pcubierta || j + 1 != selm) {
                                psonido(R.raw.error);
                                return;
                            }
                            if (k != selc && k + 1 != selc) {
                                psonido(R.raw.error);
                                return;
                            }
                        }

                        int valorsel;
                        // Value of the selection: the waste top, the stock top, or the extra
                        // card's absolute value.
                        if (selm == -1)
                            valorsel = (selc == 10) ? cardes[ncdes - 1].valor
                                    : (selc == 100) ? carmon[ncmon - 1].valor : Math.abs(carext.valor);
                        else valorsel = cartam[selm][selc].valor;

                        if (valorsel + cartam[j][k].valor == pbaraja / 4) {
                            // The record keeps the pile card so deshacer can put it back: code 100
                            // with the stock card in mvalor, 10 with the waste card in dvalor,
                            // 1000 with the extra card in mvalor.
                            if (selm == -1) {
                                if (selc == 100) {
                                    setBackgroundEmpty(Imontonsup);
                                    undo = new tundo(j, k, -1, 100, -1, -1, carmon[ncmon - 1].valor, carmon[ncmon - 1].palo, false, undo);
                                } else if (selc == 10)
                                    undo = new tundo(j, k, -1, 10, cardes[ncdes - 1].valor, cardes[ncdes - 1].palo, -1, -1, false, undo);
                                else {
                                    setBackgroundEmpty(Iextra);
                                    Iextra.setImageResource(R.drawable.extra);
                                    undo = new tundo(j, k, -1, 1000, -1, -1, carext.valor, carext.palo, false, undo);
                                }

                            } else undo = new tundo(j, k, selm, selc, -1, -1, -1, -1, false, undo);

                            // Removes the selected card from wherever it was; a pile just shrinks
                            // by one.
                            if (selm != -1) {
                                cartam[selm][selc].valor = -cartam[selm][selc].valor;
                                setBackgroundEmpty(Icartasm[selm][selc]);
                            } else if (selc == 10) {
                                ncdes--;
                            } else if (selc == 100) {
                                ncmon--;
                            } else carext = cartacero;
                            cartam[j][k].valor = -cartam[j][k].valor;
                            // Both rows are checked for a bonus; selm is -1 for a pile selection,
                            // which sumapuntos ignores.
                            sumapuntos(true, selm, j);
                            movs += 2;
                            if (((ncmon == 0 && ncdes == 0) || pfpiramide) &&
                                    ((selm == 0 && selc == 0) ||
                                            (j == 0 && k == 0)))
                                ganpar(true, true);
                            selm = -1;
                            selc = -1;
                            partida();
                            psonido(R.raw.baza);
                            dcarmes();
                            dcardes();
                            dcarmon();
                            dncartas();
                            if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                                esfinal(false, true);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.nosuma), Toast.LENGTH_SHORT).show();
                            psonido(R.raw.error);
                        }
                    }
                }
            } else if (view.getId() == 1001) {
                // Stock tap: refused once the stock is empty and recycling is over.
                if (ncmon > 0 || !(ppasarmonton == 1 || (vuelta == 3 && ppasarmonton != -1))) {
                    if (ncmon == 0) {
                        if (ncdes > 0) {
                            if (!esfinal(false, true))
                                pasamonton();
                        } else psonido(R.raw.error);
                    } else if (pmonton) {
                        // With pmonton the stock top can pair with a selected pyramid card, the
                        // waste top or the extra card, toggles its own selection, is removed if a
                        // 13, or becomes the selection; without pmonton the tap only deals.
                        if (selm != -1 && selc != -1) {
                            if ((cartam[selm][selc].valor + carmon[ncmon - 1].valor) ==
                                    pbaraja / 4) {
                                undo = new tundo(selm, selc, -1, 100, -1, -1, carmon[ncmon - 1].valor, carmon[ncmon - 1].palo, false, undo);
                                setBackgroundEmpty(Icartasm[selm][selc]);
                                cartam[selm][selc].valor = -cartam[selm][selc].valor;
                                ncmon--;
                                sumapuntos(true, selm, -1);
                                movs += 2;
                                if (((ncmon == 0 && ncdes == 0) || pfpiramide) && selm == 0 && selc == 0)
                                    ganpar(true, true);
                                selm = -1;
                                selc = -1;
                                partida();
                                psonido(R.raw.baza);
                                dcarmes();
                                dcarmon();
                                dncartas();
                                if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                                    esfinal(false, true);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.nosuma), Toast.LENGTH_SHORT).show();
                                psonido(R.raw.error);
                            }
                        } else if (selc == 10) {
                            // Waste top with stock top; the record stores both cards so deshacer
                            // can restore both piles.
                            if ((cardes[ncdes - 1].valor + carmon[ncmon - 1].valor) ==
                                    pbaraja / 4) {
                                undo = new tundo(-1, 100, -1, 10, cardes[ncdes - 1].valor, cardes[ncdes - 1].palo, carmon[ncmon - 1].valor, carmon[ncmon - 1].palo, false, undo);
                                ncdes--;
                                ncmon--;
                                sumapuntos(true, -1, -1);
                                movs += 2;
                                if (((ncmon == 0 && ncdes == 0) || pfpiramide) && cartam[0][0].valor < 1)
                                    ganpar(true, true);
                                selm = -1;
                                selc = -1;
                                partida();
                                psonido(R.raw.baza);
                                dcarmon();
                                dcardes();
                                dncartas();
                                if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                                    esfinal(false, true);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.nosuma), Toast.LENGTH_SHORT).show();
                                psonido(R.raw.error);
                            }
                        } else if (selc == 1000) {
                            // Extra card with stock top; the extra card is kept in dvalor for
                            // deshacer.
                            if ((Math.abs(carext.valor) + carmon[ncmon - 1].valor) == pbaraja / 4) {
                                undo = new tundo(-1, 100, -1, 1000, carext.valor, carext.palo, carmon[ncmon - 1].valor, carmon[ncmon - 1].palo, false, undo);
                                carext = cartacero;
                                ncmon--;
                                sumapuntos(true, -1, -1);
                                movs += 2;
                                if (((ncmon == 0 && ncdes == 0) || pfpiramide) && cartam[0][0].valor < 1)
                                    ganpar(true, true);
                                selm = -1;
                                selc = -1;
                                partida();
                                psonido(R.raw.baza);
                                dcarmon();
                                dncartas();
                                setBackgroundEmpty(Iextra);
                                Iextra.setImageResource(R.drawable.extra);
                                if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                                    esfinal(false, true);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.nosuma), Toast.LENGTH_SHORT).show();
                                psonido(R.raw.error);
                            }
                        } else if (selc == 100) {
                            // Tapping the selected stock again deselects it.
                            psonido(R.raw.comb);
                            selc = -1;
                            setBackgroundEmpty(Imontonsup);
                        } else if (carmon[ncmon - 1].valor == pbaraja / 4) {
                            // A 13 on the stock top is removed alone for one move.
                            undo = new tundo(-1, 100, -1, -1, -1, -1, carmon[ncmon - 1].valor, carmon[ncmon - 1].palo, false, undo);
                            ncmon--;
                            movs++;
                            sumapuntos(true, -1, -1);
                            if (((ncmon == 0 && ncdes == 0) || pfpiramide) && cartam[0][0].valor < 1)
                                ganpar(true, true);
                            partida();
                            psonido(R.raw.baza);
                            dcarmon();
                            dncartas();
                            if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                                esfinal(false, true);
                        } else {
                            // Otherwise the stock top becomes the selection.
                            selc = 100;
                            setBackgroundColor(Imontonsup, Color.BLUE);
                            psonido(R.raw.comb);
                        }
                    } else pasamonton();
                }
            } else if (view.getId() == 1002) {
                // Waste tap, ignored when the waste is empty; it mirrors the stock cases with the
                // waste top.
                if (ncdes > 0) {
                    // Selected pyramid card with the waste top.
                    if (selm != -1 && selc != -1) {
                        if ((cartam[selm][selc].valor + cardes[ncdes - 1].valor) ==
                                pbaraja / 4) {
                            setBackgroundEmpty(Icartasm[selm][selc]);
                            cartam[selm][selc].valor = -cartam[selm][selc].valor;
                            undo = new tundo(selm, selc, -1, 10, cardes[ncdes - 1].valor, cardes[ncdes - 1].palo, -1, -1, false, undo);
                            ncdes--;
                            sumapuntos(true, selm, -1);
                            movs += 2;
                            if (((ncmon == 0 && ncdes == 0) || pfpiramide) && selm == 0 && selc == 0)
                                ganpar(true, true);
                            selm = -1;
                            selc = -1;
                            partida();
                            psonido(R.raw.baza);
                            dcarmes();
                            dcardes();
                            if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                                esfinal(false, true);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.nosuma), Toast.LENGTH_SHORT).show();
                            psonido(R.raw.error);
                        }
                    } else if (selc == 10) {
                        // Tapping the selected waste again deselects it.
                        psonido(R.raw.comb);
                        selc = -1;
                        setBackgroundEmpty(Idescusup);
                    } else if (selc == 100) {
                        // Selected stock top with the waste top.
                        if ((cardes[ncdes - 1].valor + carmon[ncmon - 1].valor) ==
                                pbaraja / 4) {
                            undo = new tundo(-1, 100, -1, 10, cardes[ncdes - 1].valor, cardes[ncdes - 1].palo, carmon[ncmon - 1].valor, carmon[ncmon - 1].palo, false, undo);
                            ncdes--;
                            ncmon--;
                            sumapuntos(true, -1, -1);
                            movs += 2;
                            if (((ncmon == 0 && ncdes == 0) || pfpiramide) && cartam[0][0].valor < 1)
                                ganpar(true, true);
                            selm = -1;
                            selc = -1;
                            partida();
                            psonido(R.raw.baza);
                            setBackgroundEmpty(Imontonsup);
                            dcarmon();
                            dcardes();
                            dncartas();
                            if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                                esfinal(false, true);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.nosuma), Toast.LENGTH_SHORT).show();
                            psonido(R.raw.error);
                        }
                    } else if (selc == 1000) {
                        // Selected extra card with the waste top.
                        if ((cardes[ncdes - 1].valor + Math.abs(carext.valor)) == pbaraja / 4) {
                            undo = new tundo(-1, 10, -1, 1000, cardes[ncdes - 1].valor, cardes[ncdes - 1].palo, carext.valor, carext.palo, false, undo);
                            ncdes--;
                            carext = cartacero;
                            sumapuntos(true, -1, -1);
                            movs += 2;
                            if (((ncmon == 0 && ncdes == 0) || pfpiramide) && cartam[0][0].valor < 1)
                                ganpar(true, true);
                            selm = -1;
                            selc = -1;
                            partida();
                            psonido(R.raw.baza);
                            setBackgroundEmpty(Iextra);
                            dcardes();
                            Iextra.setImageResource(R.drawable.extra);
                            if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                                esfinal(false, true);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.nosuma), Toast.LENGTH_SHORT).show();
                            psonido(R.raw.error);
                        }
                    } else if (cardes[ncdes - 1].valor == pbaraja / 4) {
                        // A 13 on the waste top is removed alone.
                        undo = new tundo(-1, 10, -1, -1, cardes[ncdes - 1].valor, cardes[ncdes - 1].palo, -1, -1, false, undo);
                        ncdes--;
                        movs++;
                        sumapuntos(true, -1, -1);
                        if (((ncmon == 0 && ncdes == 0) || pfpiramide) && cartam[0][0].valor < 1)
                            ganpar(true, true);
                        partida();
                        psonido(R.raw.baza);
                        dcardes();
                        if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                            esfinal(false, true);
                    } else {
                        // Otherwise the waste top becomes the selection.
                        selc = 10;
                        setBackgroundColor(Idescusup, Color.BLUE);
                        psonido(R.raw.comb);
                    }
                }
            } else if (view.getId() == 1003) {
                // Slot holding a card: the same pairing rules as the piles, with its value taken
                // as Math.abs(carext.valor).
                if (carext != cartacero) {
                    // Selected pyramid card with the extra card.
                    if (selm != -1 && selc != -1) {
                        if ((cartam[selm][selc].valor + Math.abs(carext.valor)) == pbaraja / 4) {
                            setBackgroundEmpty(Icartasm[selm][selc]);
                            cartam[selm][selc].valor = -cartam[selm][selc].valor;
                            undo = new tundo(selm, selc, -1, 1000, -1, -1, carext.valor, carext.palo, false, undo);
                            carext = cartacero;
                            sumapuntos(true, selm, -1);
                            movs += 2;
                            if (((ncmon == 0 && ncdes == 0) || pfpiramide) && selm == 0 && selc == 0)
                                ganpar(true, true);
                            selm = -1;
                            selc = -1;
                            partida();
                            psonido(R.raw.baza);
                            dcarmes();
                            Iextra.setImageResource(R.drawable.extra);
                            if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                                esfinal(false, true);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.nosuma), Toast.LENGTH_SHORT).show();
                            psonido(R.raw.error);
                        }
                    } else if (selc == 1000) {
                        // Tapping the selected slot again deselects it.
                        psonido(R.raw.comb);
                        selc = -1;
                        setBackgroundEmpty(Iextra);
                    } else if (selc == 10 && ncdes > 0) {
                        // Selected waste top with the extra card.
                        if (cardes[ncdes - 1].valor + Math.abs(carext.valor) == pbaraja / 4) {
                            undo = new tundo(-1, 10, -1, 1000, cardes[ncdes - 1].valor, cardes[ncdes - 1].palo, carext.valor, carext.palo, false, undo);
                            ncdes--;
                            carext = cartacero;
                            sumapuntos(true, -1, -1);
                            movs += 2;
                            if (((ncmon == 0 && ncdes == 0) || pfpiramide) && cartam[0][0].valor < 1)
                                ganpar(true, true);
                            selm = -1;
                            selc = -1;
                            partida();
                            psonido(R.raw.baza);
                            Iextra.setImageResource(R.drawable.extra);
                            dcardes();
                            dncartas();
                            if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                                esfinal(false, true);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.nosuma), Toast.LENGTH_SHORT).show();
                            psonido(R.raw.error);
                        }
                    } else if (selc == 100 && ncmon > 0) {
                        // Selected stock top with the extra card.
                        if (carmon[ncmon - 1].valor + Math.abs(carext.valor) == pbaraja / 4) {
                            undo = new tundo(-1, 100, -1, 1000, carext.valor, carext.palo, carmon[ncmon - 1].valor, carmon[ncmon - 1].palo,
                                    false, undo);
                            carext = cartacero;
                            ncmon--;
                            sumapuntos(true, -1, -1);
                            movs += 2;
                            if (((ncmon == 0 && ncdes == 0) || pfpiramide) && cartam[0][0].valor < 1)
                                ganpar(true, true);
                            selm = -1;
                            selc = -1;
                            partida();
                            psonido(R.raw.baza);
                            setBackgroundEmpty(Imontonsup);
                            dcarmon();
                            Iextra.setImageResource(R.drawable.extra);
                            dncartas();
                            if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                                esfinal(false, true);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.nosuma), Toast.LENGTH_SHORT).show();
                            psonido(R.raw.error);
                        }
                    } else {
                        // Otherwise the extra card becomes the selection.
                        selc = 1000;
                        setBackgroundColor(Iextra, Color.BLUE);
                        psonido(R.raw.comb);
                    }
                } else {
                    // Hueco extra libre: se guarda en él la carta seleccionada
                    if (selm != -1 && selc != -1) {
                        // A pyramid card leaves the pyramid with valor negated and sits in the
                        // slot; it earns no 5 points but can still earn a row bonus, and can win
                        // if it was the pyramid top.
                        setBackgroundEmpty(Icartasm[selm][selc]);
                        cartam[selm][selc].valor = -cartam[selm][selc].valor;
                        carext = cartam[selm][selc];
                        undo = new tundo(selm, selc, -1, 1000, carext.valor, carext.palo, -1, -1, true, undo);
                        sumapuntos(false, selm, -1);
                        movs++;
                        if (((ncmon == 0 && ncdes == 0) || pfpiramide) && selm == 0 && selc == 0)
                            ganpar(true, true);
                        selm = -1;
                        selc = -1;
                        partida();
                        psonido(R.raw.echar);
                        dcarmes();
                        Iextra.setImageResource(getResources().getIdentifier(
                                getbitmapname2(carext.palo, Math.abs(carext.valor)),
                                "drawable", getPackageName()));
                        if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                            esfinal(false, true);
                    } else if (selc == 10 && ncdes > 0) {
                        // The waste top moves into the slot for one move and no points.
                        carext = cardes[ncdes - 1];
                        undo = new tundo(-1, 10, -1, 1000, carext.valor, carext.palo, -1, -1, true, undo);
                        ncdes--;
                        selm = -1;
                        selc = -1;
                        movs++;
                        partida();
                        psonido(R.raw.echar);
                        Iextra.setImageResource(getResources().getIdentifier(
                                getbitmapname2(carext.palo, Math.abs(carext.valor)),
                                "drawable", getPackageName()));
                        dcardes();
                        if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                            esfinal(false, true);
                    } else if (selc == 100 && ncmon > 0) {
                        // The stock top moves into the slot the same way, and the stock counter is
                        // refreshed.
                        carext = carmon[ncmon - 1];
                        undo = new tundo(-1, 100, -1, 1000, -1, -1, carext.valor, carext.palo, true, undo);
                        ncmon--;
                        selm = -1;
                        selc = -1;
                        movs++;
                        partida();
                        psonido(R.raw.echar);
                        setBackgroundEmpty(Imontonsup);
                        dcarmon();
                        dncartas();
                        Iextra.setImageResource(getResources().getIdentifier(
                                getbitmapname2(carext.palo, Math.abs(carext.valor)),
                                "drawable", getPackageName()));
                        if (ncmon == 0 && (ncdes == 0 || ppasarmonton == 1 || vuelta == 3 && ppasarmonton != -1))
                            esfinal(false, true);
                    }
                }
            }
        }
    }
}
