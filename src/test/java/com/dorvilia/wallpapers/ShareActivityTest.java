/*
 * Robolectric tests of ShareActivity, each opened on one wallpaper index through the "index"
 * extra. They cover setting the wallpaper, the set-as and share choosers with their provider URIs,
 * the provider's served bytes and rejections, saving to external storage, and the location
 * permission result. open, chosen and waitFor are helpers that the other test classes here also
 * call. chosen expects the clicked button to start a chooser and returns the intent wrapped inside
 * it.
 */
package com.dorvilia.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.placed.client.android.persistent.PlacedAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    static ShareActivity open(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("index", index);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    static Intent chosen(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void assertProviderUri(Activity activity, Uri uri, int index) {
        assertEquals(activity.getString(R.string.authority), uri.getAuthority());
        // The slash is percent-encoded in the URI text; the provider's decoded path still splits
        // into folder name and file.
        assertTrue(uri.toString().endsWith("assets%2F" + index + ".jpg"));
    }

    static byte[] bytes(InputStream in) throws Exception {
        // try-with-resources closes the stream even if reading fails.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /**
     * Polls up to 500 times, each time sleeping 10 ms of real time and advancing the main looper
     * 50 ms. That allows about 5 s real and 25 s of looper time before the final assert fails.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void setWallpaperSendsImageOrReportsMissingOne() {
        ShareActivity activity = open(1);
        activity.findViewById(R.id.buttonStrech).performClick();
        WallpaperManager wm = WallpaperManager.getInstance(activity);
        // The bitmap Robolectric recorded for the system wallpaper, sampled at (10, 10).
        int pixel = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(10, 10);
        // 1.jpg is the green placeholder.
        assertTrue(Color.green(pixel) > 140 && Color.red(pixel) < 100);
        assertEquals("Wallpaper has been set successfully", ShadowToast.getTextOfLatestToast());

        // There is no wallpaper 99, so the same button reports the error toast instead.
        open(99).findViewById(R.id.buttonStrech).performClick();
        assertEquals("There is some error occured.Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsOffersProviderUriToAttachData() {
        ShareActivity activity = open(2);
        Intent intent = chosen(activity, R.id.buttonScreenLock);
        assertEquals(Intent.ACTION_ATTACH_DATA, intent.getAction());
        assertEquals("image/jpeg", intent.getType());
        assertProviderUri(activity, intent.getData(), 2);
        // Without the read grant, the app picked in the chooser could not open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareSendsProviderUriAsJpeg() {
        ShareActivity activity = open(3);
        Intent intent = chosen(activity, R.id.buttonShareAs);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/jpeg", intent.getType());
        assertProviderUri(activity, intent.getParcelableExtra(Intent.EXTRA_STREAM), 3);
    }

    @Test
    public void providerServesTheWallpaperBytes() throws Exception {
        ShareActivity activity = open(2);
        Uri uri = chosen(activity, R.id.buttonShareAs).getParcelableExtra(Intent.EXTRA_STREAM);
        ContentResolver resolver = activity.getContentResolver();
        assertArrayEquals(bytes(activity.getAssets().open("images/2.jpg")), bytes(resolver.openInputStream(uri)));
        assertEquals("image/jpeg", resolver.getType(uri));
        // Both must fail: the first does not start with the provider's prefix, and the second has
        // the right prefix and folder but no 42.jpg asset.
        for (String bad : new String[] {"wrongprefix/assets%2F2.jpg", uri.getPathSegments().get(0) + "/assets%2F42.jpg"}) {
            try {
                resolver.openInputStream(Uri.parse("content://" + uri.getAuthority() + "/" + bad)).close();
                fail(bad);
            } catch (FileNotFoundException expected) {
            }
        }
    }

    @Test
    public void saveWritesIntoAppFolderOrAsksForCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShareActivity activity = open(1);
        activity.findViewById(R.id.buttonSave).performClick();
        // A progress dialog shows while the save runs; the toast below comes only after it
        // finishes, hence the wait.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        File saved = new File(Environment.getExternalStorageDirectory(), "WallPapers/" + activity.getString(R.string.appFolderName) + "/1.jpg");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wallpaper successfully saved on " + saved, ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.findViewById(R.id.buttonSave).performClick();
        // With no card mounted the save is refused at once, so this toast needs no wait.
        assertEquals("This feature requires SD Card, Please insert SD Card and try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveToExternalStorageWritesTempFile() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShareActivity activity = open(0);
        // Calls the save method directly with the activity's loaded bitmap, bypassing the button.
        activity.saveToExternalSorage(activity.orignalBitmap);
        assertTrue(activity.isFileSaved);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Wallpapers.jpg").length() > 0);
    }

    @Test
    public void grantedLocationRegistersPlacedOnce() {
        // Static counter, reset so this test counts from zero.
        PlacedAgent.registrations = 0;
        ShareActivity activity = open(0);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Passed with the request code 10601; a denial registers nothing.
        activity.onRequestPermissionsResult(10601, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(0, PlacedAgent.registrations);
        // The fine-location grant counts even as the second of two results.
        activity.onRequestPermissionsResult(10601,
                new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, PlacedAgent.registrations);
        assertTrue(PlacedAgent.restrictDeviceIds);
    }
}
