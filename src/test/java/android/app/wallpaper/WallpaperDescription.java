package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class, which the SDK 35
 * framework lacks; without it WallpaperManager cannot load under test.
 */
public final class WallpaperDescription {
}
