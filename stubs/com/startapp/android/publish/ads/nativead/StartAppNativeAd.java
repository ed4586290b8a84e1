// Stand-in for the StartApp SDK's native ad loader (no registry serves the SDK); no network call.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

/**
 * Answers loadAd later on the main thread from the ads it held in ADS when asked (a list that a test
 * or a run fills), at most the preferences' ads number; holding none, it reports a failure.
 */
public class StartAppNativeAd extends Ad {
    public static final ArrayList<NativeAdDetails> ADS = new ArrayList<>();

    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    public boolean loadAd(NativeAdPreferences preferences, final AdEventListener listener) {
        final ArrayList<NativeAdDetails> ads = new ArrayList<>(ADS.subList(0, Math.min(preferences.getAdsNumber(), ADS.size())));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                nativeAds.clear();
                nativeAds.addAll(ads);
                if (nativeAds.isEmpty()) {
                    listener.onFailedToReceiveAd(StartAppNativeAd.this);
                } else {
                    listener.onReceiveAd(StartAppNativeAd.this);
                }
            }
        });
        return true;
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return new ArrayList<>(nativeAds);
    }
}
