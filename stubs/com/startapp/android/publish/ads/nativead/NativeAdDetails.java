// Stand-in for the StartApp SDK's native ad (no registry serves the SDK).
package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class NativeAdDetails {
    private final String title;
    private final String description;
    private final String packageName;
    private final Bitmap imageBitmap;
    public int impressions;

    public NativeAdDetails(String title, String description, String packageName, Bitmap imageBitmap) {
        this.title = title;
        this.description = description;
        this.packageName = packageName;
        this.imageBitmap = imageBitmap;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    // Spelled as the app calls it.
    public String getPackacgeName() {
        return packageName;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void sendImpression(Context context) {
        impressions++;
    }

    /** A click opens the ad's store page. */
    public void sendClick(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
    }
}
