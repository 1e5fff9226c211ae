// Stand-in for Google's ads-consent SDK ConsentStatus: what the user chose for ads.
package com.google.ads.consent;

public enum ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
