/*
 * Robolectric tests of the launch path. They check that Splash hands off to the gallery both at
 * once and after its delay, and that the gallery grid fills from the packaged images and opens the
 * share screen. They also check that Back raises the exit dialog and that an Appnext ad row links
 * to its store page. Activities go through their full setup lifecycle, and started intents are
 * read back from the shadow rather than launched.
 */
package com.dorvilia.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Test
    public void startOpensGalleryAndFinishesSplash() {
        // The application object comes from the manifest, so MyApp has been created before any
        // activity here.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GalleryActivityNew.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashDelayOpensGalleryAfter900msWithFades() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Drains the intent Splash already started during setup, so the checks below see only the
        // one the delay produces.
        shadowOf(splash).getNextStartedActivity();
        splash.setSplashDealy();
        // 899 ms of main-looper time leaves the post pending; one more millisecond reaches 900 ms
        // and fires it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(899));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(GalleryActivityNew.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.activityfadein, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.splashfadeout, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void galleryShowsWallpapersOpensShareAndAsksBeforeExit() throws Exception {
        GalleryActivityNew gallery = Robolectric.buildActivity(GalleryActivityNew.class).setup().get();
        assertEquals(gallery.getApplicationContext(), MyAppStartApp.context);
        GridView grid = gallery.findViewById(R.id.gridView);
        // Four cells means the test assets hold 0.jpg to 3.jpg.
        assertEquals(4, grid.getAdapter().getCount());
        // Picasso loads off the main thread, so this polls until all four cells are laid out and
        // each has a drawable.
        ShareActivityTest.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i)).getDrawable() == null) {
                    return false;
                }
            }
            return grid.getChildCount() == 4;
        });

        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.getIntExtra("index", -1));

        // Back leaves the activity running and shows a dialog containing the app list.
        gallery.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertNotNull(exit.findViewById(R.id.mylistView));
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void appnextRowShowsAdAndOpensItsStorePage() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // Cleared so the added ad becomes row 0 of the list the gallery snapshots in onResume.
        MyApp.appList.clear();
        app.addAppnextAdInApplist(new AppnextAd("Chess Game", "Play chess", "com.example.chess", "http://127.0.0.1:9/icon.png"));
        GalleryActivityNew gallery = Robolectric.buildActivity(GalleryActivityNew.class).setup().get();
        ListView list = gallery.findViewById(R.id.listViewApps);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Chess Game", ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Play chess", ((TextView) row.findViewById(R.id.textViewDescription)).getText().toString());
        // Robolectric records started intents without resolving them, so the market: form is never
        // rejected and is the one seen here.
        row.performClick();
        assertEquals("market://details?id=com.example.chess", shadowOf(gallery).getNextStartedActivity().getDataString());
    }
}
