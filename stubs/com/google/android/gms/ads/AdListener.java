// Stand-in for Google Mobile Ads' AdListener (not served; the pre-20.0 form with an int error
// code): ads show nothing, so no event is ever reported.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
