// Stand-in for Google's ads-consent SDK ConsentInformation: answers the status last chosen in a ConsentForm.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    /** Last status chosen in a ConsentForm, for the process. */
    public static ConsentStatus status = ConsentStatus.UNKNOWN;

    public static ConsentInformation getInstance(Context c) { return new ConsentInformation(); }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener l) {
        boolean ok = publisherIds != null && publisherIds.length > 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) l.onConsentInfoUpdated(status); else l.onFailedToUpdateConsentInfo("No publisher ids");
        });
    }
}
