/*
 * Tests MyAppStartApp in two parts. The first is its StartApp native-ad list, filtered by a
 * downloaded package list; the second is the exit dialog built from that list plus fixed entries.
 * The first test feeds ads through StartAppNativeAd.ADS and serves the filter from MyAppTest's
 * local server. The second fills the static appList by hand and inspects the dialog rows through
 * the shadow dialog.
 */
package com.dorvilia.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAppStartAppTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own fully set up activity.
     */
    final Activity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();

    @After
    public void tearDown() {
        // ADS and the server are static, so both are reset here to keep one test's ads and port
        // from reaching the next.
        StartAppNativeAd.ADS.clear();
        if (MyAppTest.server != null) {
            MyAppTest.server.stop(0);
        }
    }

    static NativeAdDetails ad(String pkg) {
        return new NativeAdDetails("Title " + pkg, "About " + pkg, pkg, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void startAppListKeepsFirstFiveExactPackagesWithImpressions() throws Exception {
        // Traced against the expected result: filter lines match packages exactly but ignoring
        // case. COM.B keeps com.b, the bare com keeps neither com.x nor com.ab, and the blank line
        // matches nothing. Kept ads follow the ad order, not the filter order, and the list stops
        // at five, so com.f is dropped.
        MyAppTest.filterFile = "com.a\n\nCOM.B\ncom.A\ncom.c\ncom.d\ncom.e\ncom.f\ncom\n";
        List<NativeAdDetails> ads = List.of(ad("com.x"), ad("com.b"), ad("com.a"), ad("com.ab"), ad("com.c"), ad("com.d"), ad("com.e"), ad("com.f"));
        StartAppNativeAd.ADS.addAll(ads);
        MyAppStartApp startApp = new MyAppStartApp(activity);
        startApp.adFilterURl = MyAppTest.startServer() + "filter.txt";
        ShareActivityTest.waitFor(() -> MyAppStartApp.appList.size() == 5);
        List<String> packages = new ArrayList<>();
        for (MyAppStartApp.App row : MyAppStartApp.appList) {
            packages.add(row.getStartAppAD().getPackacgeName());
        }
        assertEquals(List.of("com.b", "com.a", "com.c", "com.d", "com.e"), packages);
        for (NativeAdDetails ad : ads) {
            // Each kept ad is counted as one impression and each dropped ad as none.
            assertEquals(packages.contains(ad.getPackacgeName()) ? 1 : 0, ad.impressions);
        }
        assertEquals("YOUR_STARTAPP_APP_ID", StartAppSDK.appId);
        // The SDK is set up with all three of these ad features turned off.
        assertFalse(StartAppAd.splashEnabled || StartAppAd.autoInterstitialEnabled || StartAppSDK.returnAds);
    }

    static View row(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.mylistView);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void exitDialogAddsFixedEntriesOpensThemAndExits() {
        MyAppStartApp.context = activity;
        MyAppStartApp.appList = new ArrayList<>();
        for (String pkg : new String[] {"com.installed", "com.ad"}) {
            MyAppStartApp.App app = new MyAppStartApp.App(true);
            app.setStartAppAD(ad(pkg));
            MyAppStartApp.appList.add(app);
        }
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed";
        // com.installed is on the device, so the dialog skips it: the three rows are com.ad and
        // the two fixed entries.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        Intent launch = new Intent(Intent.ACTION_MAIN).setPackage("com.appthink.positivelifetips");
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.appthink.positivelifetips";
        main.activityInfo.name = "Main";
        // A launcher activity plus the installed package below make the first fixed entry count as
        // installed, so its row launches the app instead of a store page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch.addCategory(Intent.CATEGORY_LAUNCHER), main);
        PackageInfo tips = new PackageInfo();
        tips.packageName = "com.appthink.positivelifetips";
        shadowOf(activity.getPackageManager()).installPackage(tips);

        MyAppStartApp.showDialog(activity);
        assertEquals(3, ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.mylistView).getAdapter().getCount());
        assertEquals("Title com.ad", MyAppStartApp.appList.get(0).getTitle());
        row(0).performClick();
        assertEquals("market://details?id=com.ad", shadowOf(activity).getNextStartedActivity().getDataString());
        // Choosing a row dismisses the dialog, so each later row is tested in a freshly shown one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        MyAppStartApp.showDialog(activity);
        row(1).performClick();
        assertEquals("com.appthink.positivelifetips", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        MyAppStartApp.showDialog(activity);
        row(2).performClick();
        // The second fixed entry is not installed, so its row opens its store page.
        assertEquals("market://details?id=com.pixzella.beautifulwallpapers", shadowOf(activity).getNextStartedActivity().getDataString());

        MyAppStartApp.showDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonExit).performClick();
        assertFalse(dialog.isShowing());
        // The exit button both dismisses the dialog and finishes the activity that showed it.
        assertTrue(activity.isFinishing());
    }
}
