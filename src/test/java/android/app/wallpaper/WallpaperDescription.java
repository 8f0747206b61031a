/*
 * Test-only placeholder for Android 16's android.app.wallpaper.WallpaperDescription, which the
 * SDK 35 framework jar lacks. Robolectric 4.18.1's ShadowWallpaperManager names it in method
 * signatures, so without it WallpaperManager can't even load under SDK 35 (NoClassDefFoundError).
 * Nothing creates or uses one.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
