/*
 * Each screen goes through its full lifecycle and is made visible so its window has a size.
 * screenshot then lets queued main-thread work run, draws the whole decor view into a bitmap and
 * writes it as a PNG. The native graphics mode is what lets those draws produce real pixels.
 */
package com.dorvilia.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, run under Robolectric as Android would run it (README: start command): MyApp
 * from the manifest, Splash, the gallery it opens, then the share screen of the first wallpaper.
 * Writes target/gallery.png and target/share.png. The normal test pass leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static void screenshot(Activity activity, String file) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View decor = activity.getWindow().getDecorView();
        // A decor view that was never laid out has zero size, and createBitmap rejects a zero
        // width or height; visible() in start ensures the layout.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent galleryIntent = shadowOf(splash).getNextStartedActivity();
        // Built from Splash's own intent, so the gallery starts as it would after the splash.
        GalleryActivityNew gallery = Robolectric.buildActivity(GalleryActivityNew.class, galleryIntent).setup().visible().get();
        GridView grid = gallery.findViewById(R.id.gridView);
        ShareActivityTest.waitFor(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0)).getDrawable() != null);
        screenshot(gallery, "target/gallery.png");

        // Tapping cell 0 yields the share intent for wallpaper 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent shareIntent = shadowOf(gallery).getNextStartedActivity();
        screenshot(Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().visible().get(), "target/share.png");
    }
}
