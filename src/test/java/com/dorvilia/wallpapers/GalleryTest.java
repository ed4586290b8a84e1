package com.dorvilia.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Test
    public void startOpensGalleryAndFinishesSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GalleryActivityNew.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
