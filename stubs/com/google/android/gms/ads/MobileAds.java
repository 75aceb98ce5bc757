// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served): ads show
// nothing, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, String appId) {
    }
}
