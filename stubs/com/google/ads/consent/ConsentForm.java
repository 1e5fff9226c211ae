// Stand-in for Google's ads-consent SDK ConsentForm: a plain AlertDialog offering the enabled ad options.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import java.net.URL;

public class ConsentForm {
    private final Builder b;

    private ConsentForm(Builder b) { this.b = b; }

    public void load() {
        if (b.privacyUrl == null) b.listener.onConsentFormError("No privacy policy URL");
        else b.listener.onConsentFormLoaded();
    }

    /**
     * Works without load() and shows a plain AlertDialog; the SDK's form instead reports
     * onConsentFormError when shown before loading.
     */
    public void show() {
        AlertDialog.Builder d = new AlertDialog.Builder(b.context).setMessage(String.valueOf(b.privacyUrl)).setCancelable(false);
        if (b.personalized) d.setPositiveButton("Anuncios personalizados", (x, w) -> close(ConsentStatus.PERSONALIZED));
        if (b.nonPersonalized) d.setNegativeButton("Anuncios no personalizados", (x, w) -> close(ConsentStatus.NON_PERSONALIZED));
        d.show();
        b.listener.onConsentFormOpened();
    }

    private void close(ConsentStatus s) {
        ConsentInformation.status = s;
        b.listener.onConsentFormClosed(s, false);
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener = new ConsentFormListener() {};
        private boolean personalized, nonPersonalized;

        public Builder(Context context, URL privacyUrl, String formFile) { this.context = context; this.privacyUrl = privacyUrl; }

        public Builder withListener(ConsentFormListener l) { listener = l; return this; }

        public Builder withPersonalizedAdsOption() { personalized = true; return this; }

        public Builder withNonPersonalizedAdsOption() { nonPersonalized = true; return this; }

        public ConsentForm build() { return new ConsentForm(this); }
    }
}
