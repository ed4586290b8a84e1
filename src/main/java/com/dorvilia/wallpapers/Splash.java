/*
 * Launch activity that opens GalleryActivityNew right away and finishes, so it is not left in the
 * back stack.
 */
package com.dorvilia.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class Splash extends AppCompatActivity {
    /**
     * Delay in milliseconds used only by setSplashDealy.
     */
    private static final int SPLASH_DISPLAY_TIME = 900;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intentGallery = new Intent(this, GalleryActivityNew.class);
        startActivity(intentGallery);
        finish();
    }

    public void setSplashDealy(){
        // Performs the same hand-off after the delay with fade transitions; onCreate does not call
        // it.
        new Handler().postDelayed(new Runnable(){
            @Override public void run() {
                Intent intent = new Intent();
                intent.setClass(Splash.this, GalleryActivityNew.class);
                Splash.this.startActivity(intent);
                Splash.this.finish();
                Splash.this.overridePendingTransition(
                        R.anim.activityfadein, R.anim.splashfadeout);
            }
        }, SPLASH_DISPLAY_TIME);
    }
}
