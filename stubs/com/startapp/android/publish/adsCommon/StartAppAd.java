// Stand-in for the StartApp SDK's full-screen ad switches (no registry serves the SDK).
package com.startapp.android.publish.adsCommon;

public class StartAppAd {
    public static boolean splashEnabled = true;
    public static boolean autoInterstitialEnabled = true;

    public static void disableSplash() {
        splashEnabled = false;
    }

    public static void disableAutoInterstitial() {
        autoInterstitialEnabled = false;
    }
}
