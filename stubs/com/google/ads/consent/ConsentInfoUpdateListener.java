// Stand-in for Google's ads-consent SDK ConsentInfoUpdateListener: answer to a consent-status request.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus status);

    void onFailedToUpdateConsentInfo(String reason);
}
