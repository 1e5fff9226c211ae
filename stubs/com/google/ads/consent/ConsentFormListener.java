// Stand-in for Google's ads-consent SDK ConsentFormListener: events of a ConsentForm; override what you need.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {}

    public void onConsentFormOpened() {}

    public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {}

    public void onConsentFormError(String reason) {}
}
