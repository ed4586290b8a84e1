// Stand-in for the Appnext SDK's AppnextAPI (no registry serves the SDK); it makes no network call.
package com.appnext.appnextsdk.API;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Answers loadAds later on the main thread with the ads it held in ADS when asked (a list that a
 * test or a run fills), at most the request's count; holding none, it reports an error as a network
 * with no fill does.
 */
public class AppnextAPI {
    public static final ArrayList<AppnextAd> ADS = new ArrayList<>();

    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList ads);

        void onError(String error);
    }

    private AppnextAdListener listener;
    private boolean finished;

    public AppnextAPI(Context context, String placementId) {
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    public void loadAds(AppnextAdRequest request) {
        final ArrayList<AppnextAd> ads = new ArrayList<>(ADS.subList(0, Math.min(request.getCount(), ADS.size())));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (finished || listener == null) {
                    return;
                }
                if (ads.isEmpty()) {
                    listener.onError("No ads");
                } else {
                    listener.onAdsLoaded(ads);
                }
            }
        });
    }

    public void finish() {
        finished = true;
        listener = null;
    }

    public boolean isFinished() {
        return finished;
    }
}
