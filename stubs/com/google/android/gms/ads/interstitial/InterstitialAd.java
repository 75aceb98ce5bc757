// Stand-in for Google Mobile Ads (not served): a full-screen ad; none is ever loaded or shown.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
