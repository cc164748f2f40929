// Test stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this class, which SDK 35's
// android-all lacks, so WallpaperManager fails to load under test without it. Nothing uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
