// Stand-in for Google Mobile Ads' initializer (no registry here serves the SDK); no network call.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
