/*
 * Shows and saves the game's display options. onCreate loads each one from the "Piramide"
 * preferences into its radio group or checkbox, and onPause reads the widgets back into the same
 * keys. The card-size choice is held in Tcarta as "Auto", "Original" or a percentage string, and
 * persvis keeps the custom-size widgets in step with the selected radio button. dibcarta renders a
 * preview card back on the table colour chosen by cdorso, ctapete and nofiligrana. Tapping the
 * preview opens colores1, after which onActivityResult rereads those three values and redraws. The
 * privacy link launches a consent form whose result is held in cStatus until onPause stores it.
 */
package com.selbeno.piramide;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class opciones1 extends Activity {

    /**
     * Card size choice, stored under "TCarta": "Auto", "Original", or a percentage as text.
     */
    String Tcarta;
    /**
     * Index of the card back drawn by dibcarta; 0 and any value outside 1 to 6 give the default
     * back.
     */
    int cdorso;
    /**
     * Index of the table colour behind the preview; 0 and any value outside 1 to 5 give teal.
     */
    int ctapete;
    /**
     * Preview card size in pixels. It is set once in onCreate from the display frame and used by
     * overlay and dibcarta.
     */
    int altoc, anchoc;
    boolean mostmp, mospto, mosmov, sonido, ordenar, nofiligrana;
    /**
     * Which radioGroup3 button is selected: 0, 1, or 2 for anything else.
     */
    int mosncartas;
    boolean sentidoreloj;
    /**
     * Set while colores1 is open so repeated taps on the preview launch it only once;
     * onActivityResult clears it.
     */
    boolean pausado=false;
    /**
     * Reference card height and width, giving the 225:313 aspect ratio used to derive anchoc from
     * altoc.
     */
    final double oalto=313, oancho=225;
    ConsentForm form;
    /**
     * Consent result: -1 until the form is closed, then 0 unknown, 1 non-personalized, 2
     * personalized.
     */
    int cStatus = -1;
    /**
     * The custom-size dialog last built, kept so onPause can dismiss it if it is still showing.
     */
    AlertDialog alertDialog=null;

    /**
     * Returns the right edge of the visible display frame, which serves as a width because the
     * frame's left edge is taken as zero.
     */
    int Width()
    {
        Rect rect= new Rect();
        Window win= getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.right;
    }

    /**
     * Returns the bottom edge of the visible display frame, used as a height in the same way Width
     * uses the right edge.
     */
    int Height()
    {
        Rect rect= new Rect();
        Window win= getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    /**
     * Draws bmpCarta and then bmpDibujo into a new bitmap with the card's config, so the second
     * image lies on top. Each image is stretched independently to exactly anchoc by altoc, so both
     * must already be positive.
     */
    public Bitmap  overlay(Bitmap bmpCarta, Bitmap bmpDibujo) {
        Bitmap bmp;
        bmp = Bitmap.createBitmap(anchoc, altoc, bmpCarta.getConfig());
        Paint paint = new Paint();
        // Filtering smooths the pixels when a drawable is shrunk or enlarged.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        Matrix matrixCarta = new Matrix();
        matrixCarta.postScale((float)(anchoc*1.0/bmpCarta.getWidth()),(float)(altoc*1.0/bmpCarta.getHeight()));
        Matrix matrixDibujo = new Matrix();
        matrixDibujo.postScale((float)(anchoc*1.0/bmpDibujo.getWidth()),(float)(altoc*1.0/bmpDibujo.getHeight()));
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bmpCarta, matrixCarta, paint);
        canvas.drawBitmap(bmpDibujo, matrixDibujo, paint);

        return bmp;
    }

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opciones);

        ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
        String[] publisherIds = {"pub-0000000000000000"};
        // Both callbacks enable textGDPR, so the privacy link becomes usable once the request
        // finishes, whether it succeeded or failed.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                findViewById(R.id.textGDPR).setEnabled(true);
                if(Build.VERSION.SDK_INT<21){
                    ((TextView)findViewById(R.id.textGDPR)).setTextColor(Color.WHITE);
                }
                else{
                    ((TextView)findViewById(R.id.textGDPR)).setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                findViewById(R.id.textGDPR).setEnabled(true);
                if(Build.VERSION.SDK_INT<21){
                    ((TextView)findViewById(R.id.textGDPR)).setTextColor(Color.WHITE);
                }
                else{
                    ((TextView)findViewById(R.id.textGDPR)).setTextColor(Color.BLACK);
                }
            }
        });

		final SharedPreferences Preferencias = getSharedPreferences("Piramide", Context.MODE_PRIVATE);
	    Tcarta=Preferencias.getString("TCarta", "Auto");

        // Any stored value other than "Auto" or "Original" is treated as a custom percentage.
        if(Tcarta.equals("Auto")){
            ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
        }
        else if (Tcarta.equals("Original")){
            ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
        }
        else{
            ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio2);
            // Below API 11 the custom size is typed into ET_TCarta. Later versions hide that field
            // and its label, use the number picker dialog, and show the value in the radio2 label
            // instead.
            if(Build.VERSION.SDK_INT<11){
                ((EditText)findViewById(R.id.ET_TCarta)).setText(Tcarta);
            }
            else{
                findViewById(R.id.ET_TCarta).setVisibility(View.GONE);
                findViewById(R.id.TextView03).setVisibility(View.GONE);
            }
        }

        mosncartas=Preferencias.getInt("mosncartas", 1);
        // Stored values 0 and 1 select their own buttons; any other value selects radio32.
        if(mosncartas==0){
            ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio30);
        }
        else if(mosncartas==1){
            ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio31);
        }
        else{
            ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio32);
        }

		mostmp = Preferencias.getBoolean("mostmp", true);
        ((CheckBox)findViewById(R.id.cB_MTiempo)).setChecked(mostmp);
		mospto = Preferencias.getBoolean("mospto", true);
        ((CheckBox)findViewById(R.id.cB_MPuntuacion)).setChecked(mospto);
		mosmov = Preferencias.getBoolean("mosmov", true);
        ((CheckBox)findViewById(R.id.cB_MMovimientos)).setChecked(mosmov);
        sonido = Preferencias.getBoolean("sonido", true);
        ((CheckBox)findViewById(R.id.cB_Sonido)).setChecked(sonido);
        ctapete = Preferencias.getInt("ctapete", 0);
        cdorso = Preferencias.getInt("cdorso", 0);
        nofiligrana = Preferencias.getBoolean("nofiligrana", false);
        // Called after radioGroup1 has been checked, so the custom widgets or label match the
        // loaded choice.
        persvis();

        // The preview card is an eighth of the larger screen side. For a 1080 by 1920 frame, altoc
        // is 240 and anchoc is (240/313)*225, about 172.5, truncated to 172.
        altoc=Math.max(Width(), Height())/8;
        anchoc=(int) ((altoc/oalto)*oancho);
        // The view leaves room around the card: with altoc 240 it is 288 high and 292 wide, with
        // 24 pixels of padding on each side.
        findViewById(R.id.imagecarta).getLayoutParams().height=(int) (altoc*1.2);
        findViewById(R.id.imagecarta).getLayoutParams().width=(int) (anchoc+0.5*altoc);
        findViewById(R.id.imagecarta).setPadding((int)(altoc*0.1), (int)(altoc*0.1), (int)(altoc*0.1), (int)(altoc*0.1));
        // dibcarta needs altoc and anchoc, so it runs only after they are computed.
        dibcarta();

        findViewById(R.id.imagecarta).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // pausado blocks a second launch until onActivityResult clears it.
                if(!pausado) {
                    pausado = true;
                    Intent indica = new Intent(opciones1.this, colores1.class);
                    // Request code 900 is the one onActivityResult checks before reloading the
                    // card and table choices.
                    startActivityForResult(indica, 900);
                }
			}
        });

        // Choosing Auto or Original only refreshes the custom-size widgets; Tcarta itself is set
        // from the radio group in onPause.
        findViewById(R.id.radio0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                persvis();
            }
        });
        findViewById(R.id.radio1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                persvis();
            }
        });
        findViewById(R.id.radio2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 11 the typed field is shown instead of a picker.
                if(Build.VERSION.SDK_INT<11){
                    persvis();
                }
                else{
                    RelativeLayout lp=new RelativeLayout(opciones1.this);
                    final NumberPicker np=new NumberPicker(opciones1.this);
                    // The picker limits custom sizes to 10 through 100 percent and stops at the
                    // ends rather than wrapping.
                    np.setMaxValue(100);
                    np.setMinValue(10);
                    np.setWrapSelectorWheel(false);
                    // With no custom size chosen yet the picker starts at 100; otherwise it starts
                    // at the stored percentage.
                    if(Tcarta.equals("Auto") || Tcarta.equals("Original")){
                        np.setValue(100);
                    }
                    else {
                        np.setValue(Integer.parseInt(Tcarta));
                    }
                    lp.setGravity(Gravity.CENTER); // center the number picker
                    lp.addView(np); // adding number picker to relativelayout's view

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(opciones1.this);
                    alertDialog.setTitle(getString(R.string.pickertam)); // title
                    alertDialog.setView(lp); // layout for custom view

                    alertDialog.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing focus commits any number typed into the picker's text field
                            // before getValue reads it.
                            np.clearFocus();
                            Tcarta=Integer.toString(np.getValue());
                            persvis();
                        }
                    });
                    alertDialog.setNeutralButton("100%", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Tcarta="100";
                            persvis();
                        }
                    });
                    alertDialog.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If Tcarta is still "Auto" or "Original", no custom size was ever
                            // chosen. The earlier radio button is selected again rather than
                            // leaving radio2 checked without a value.
                            if(Tcarta.equals("Auto")){
                                ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
                            }
                            if(Tcarta.equals("Original")){
                                ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
                            }
                            persvis();
                        }
                    });
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog with back or an outside touch reverts the
                            // radio selection the same way the cancel button does.
                            if(Tcarta.equals("Auto")){
                                ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
                            }
                            if(Tcarta.equals("Original")){
                                ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
                            }
                            persvis();
                        }
                    });
                    // Kept in the field so onPause can dismiss a dialog still on screen.
                    opciones1.this.alertDialog = alertDialog.create();
                    opciones1.this.alertDialog.show();
                }
            }
        });

        findViewById(R.id.textGDPR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                URL privacyUrl=null;
                try {
                    privacyUrl = new URL(getString(R.string.aypenlace));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // The form page is loaded from the app's assets, named by the cform string, with
                // the parsed link as the privacy policy URL. It offers both the personalized and
                // non-personalized options.
                form = new ConsentForm.Builder(opciones1.this, privacyUrl, "file:///android_asset/"+getString(R.string.cform))
                        .withListener(new ConsentFormListener() {
                            @Override
                            public void onConsentFormLoaded() {
                                // Consent form loaded successfully.
                                if(!isFinishing()){
                                    // The form loads asynchronously, so it is shown only if the
                                    // activity has not started finishing in the meantime.
                                    form.show();
                                }
                            }

                            @Override
                            public void onConsentFormOpened() {
                                // Consent form was displayed.
                            }

                            @Override
                            public void onConsentFormClosed(
                                    ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                // Consent form was closed.
                                if(consentStatus==ConsentStatus.UNKNOWN){
                                    // Each closing status maps to a number; onPause stores cStatus
                                    // only once one of these branches has replaced -1.
                                    cStatus=0;
                                }
                                else if(consentStatus==ConsentStatus.PERSONALIZED){
                                    cStatus=2;
                                }
                                else if(consentStatus==ConsentStatus.NON_PERSONALIZED){
                                    cStatus=1;
                                }
                            }

                            @Override
                            public void onConsentFormError(String errorDescription) {
                                // Consent form error.
                            }
                        })
                        .withPersonalizedAdsOption()
                        .withNonPersonalizedAdsOption()
                        .build();
                // load only starts fetching the form; it is shown later from onConsentFormLoaded.
                form.load();
            }
        });
    }

    /**
     * Updates the custom-size controls from radioGroup1. Below API 11 it shows ET_TCarta and its
     * label only while radio2 is checked. From API 11 it writes the percentage into radio2's
     * label, such as ": 80 %" after the label text, and restores the bare label otherwise.
     */
    protected void persvis(){
        if(((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.radio2){
            if(Build.VERSION.SDK_INT<11){
                findViewById(R.id.ET_TCarta).setVisibility(View.VISIBLE);
                findViewById(R.id.TextView03).setVisibility(View.VISIBLE);
            }
            else{
                ((TextView)findViewById(R.id.radio2)).setText(getString(R.string.tamano_personalizado)+": "+Tcarta+" %");
            }
        }
        else{
            if(Build.VERSION.SDK_INT<11){
                findViewById(R.id.ET_TCarta).setVisibility(View.GONE);
                findViewById(R.id.TextView03).setVisibility(View.GONE);
            }
            else{
                ((TextView)findViewById(R.id.radio2)).setText(getString(R.string.tamano_personalizado));
            }
        }
    }

	@Override
    public void onPause(){
        super.onPause();
        // The dialog is dismissed first so it does not outlive the paused activity.
        if(alertDialog!=null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        SharedPreferences Preferencias = getSharedPreferences("Piramide", Context.MODE_PRIVATE);
        SharedPreferences.Editor Editor = Preferencias.edit();
        // The size preference is rebuilt from the radio group here: Auto and Original come from
        // their buttons, while the custom button keeps the number in Tcarta, or below API 11 the
        // one typed into ET_TCarta.
        if(((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.radio0){
            Tcarta="Auto";
        }
        else if(((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.radio1){
            Tcarta="Original";
        }
        else{
            // An empty field keeps the previous Tcarta.
            if(Build.VERSION.SDK_INT<11 && ((EditText)findViewById(R.id.ET_TCarta)).length()>0){
                Tcarta=((EditText)findViewById(R.id.ET_TCarta)).getText().toString();
            }
            // If radio2 is checked but Tcarta never received a number, the matching button is
            // reselected and the old value is saved unchanged.
            if(Tcarta.equals("Auto")){
                ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
            }
            if(Tcarta.equals("Original")){
                ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
            }
        }
        Editor.putString("TCarta", Tcarta);

		mostmp = ((CheckBox)findViewById(R.id.cB_MTiempo)).isChecked();
		Editor.putBoolean("mostmp", mostmp);
		mospto = ((CheckBox)findViewById(R.id.cB_MPuntuacion)).isChecked();
		Editor.putBoolean("mospto", mospto);
		mosmov = ((CheckBox)findViewById(R.id.cB_MMovimientos)).isChecked();
		Editor.putBoolean("mosmov", mosmov);
        // If no button is checked, mosncartas keeps the value loaded in onCreate.
        if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio30){
            mosncartas=0;
        }
        else if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio31){
            mosncartas=1;
        }
        else if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio32){
            mosncartas=2;
        }
		Editor.putInt("mosncartas", mosncartas);
        sonido = ((CheckBox)findViewById(R.id.cB_Sonido)).isChecked();
        Editor.putBoolean("sonido", sonido);
        // nofiligrana is not edited on this screen; this writes back the value last read from
        // preferences.
        Editor.putBoolean("nofiligrana", nofiligrana);

        // Only store the consent choice once the consent form has been closed.
        if (cStatus != -1) {
            Editor.putInt("cStatus", cStatus);
        }

		// commit writes synchronously, so the values are stored before another screen reads them.
		Editor.commit();
    }

    /**
     * Renders the preview card back for cdorso, scaled to anchoc by altoc, with or without the
     * watermark layer. It then sets the view's background to the table colour for ctapete.
     */
    private void dibcarta(){
        int carta=R.drawable.borig;
        if(cdorso==1){
            carta=R.drawable.brojo;
        }
        else if(cdorso==2){
            carta=R.drawable.bazul;
        }
        else if(cdorso==3){
            carta=R.drawable.bverde;
        }
        else if(cdorso==4){
            carta=R.drawable.bverde2;
        }
        else if(cdorso==5){
            carta=R.drawable.bvioleta;
        }
        else if(cdorso==6){
            carta=R.drawable.bpistacho;
        }
        Bitmap b=null;
        if(!nofiligrana) {
            // The watermark image depends on card height: altoc up to 100 uses bdib100, 101 to 149
            // uses bdib150, and 150 or more uses bdib, so altoc 240 uses bdib.
            if (altoc <= 100)
                b = overlay(BitmapFactory.decodeResource(getResources(), carta), BitmapFactory.decodeResource(getResources(), R.drawable.bdib100));
            else if (altoc < 150)
                b = overlay(BitmapFactory.decodeResource(getResources(), carta), BitmapFactory.decodeResource(getResources(), R.drawable.bdib150));
            else
                b = overlay(BitmapFactory.decodeResource(getResources(), carta), BitmapFactory.decodeResource(getResources(), R.drawable.bdib));
        }
        else{
            // Without the watermark the back is scaled alone, the same way overlay scales its
            // first image.
            Bitmap bmpCarta = BitmapFactory.decodeResource(getResources(), carta);
            Matrix matrixCarta = new Matrix();
            matrixCarta.postScale((float)(anchoc*1.0/bmpCarta.getWidth()),(float)(altoc*1.0/bmpCarta.getHeight()));
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            b = Bitmap.createBitmap(anchoc, altoc, bmpCarta.getConfig());
            Canvas canvas = new Canvas(b);
            canvas.drawBitmap(bmpCarta, matrixCarta, paint);
        }

        // Opaque teal is the default for ctapete 0 or any value outside 1 to 5.
        int mtapete=0xFF008080;
        if(ctapete==1){
            mtapete=Color.rgb(190,190,190);
        }
        else if(ctapete==2){
            mtapete=Color.rgb(35,67,118);
        }
        else if(ctapete==3){
            mtapete=Color.rgb(55,100,67);
        }
        else if(ctapete==4){
            mtapete=Color.rgb(90,28,49);
        }
        else if(ctapete==5){
            mtapete=Color.rgb(92,34,33);
        }

        ((ImageView)findViewById(R.id.imagecarta)).setImageBitmap(b);
        findViewById(R.id.imagecarta).setBackgroundColor(mtapete);

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pausado is cleared for any result so the preview can be tapped again.
        pausado=false;
    	super.onActivityResult(requestCode, resultCode, data);
		// Only the request started from the preview rereads the back, table and watermark values,
		// which the launched screen may have changed in the shared preferences.
		if(requestCode==900){
			final SharedPreferences Preferencias = getSharedPreferences("Piramide", Context.MODE_PRIVATE);
            ctapete = Preferencias.getInt("ctapete", 0);
            cdorso = Preferencias.getInt("cdorso", 0);
            nofiligrana = Preferencias.getBoolean("nofiligrana", false);
			dibcarta();
		}
	}

}
