/*
 * Host shim for the tests: Robolectric 4.18.1's WallpaperManager shadow names this Android 16
 * class in its method signatures, which the SDK 35 jar lacks; without it WallpaperManager can't
 * load on SDK 35. The shadow never uses it there.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
