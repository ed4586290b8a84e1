// The Robolectric 4.18.1 WallpaperManager shadow names this SDK 36 class; at SDK 35 it is missing.
package android.app.wallpaper;

public final class WallpaperDescription {}
