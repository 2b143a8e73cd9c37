/*
 * Stand-in for Fabric, the crash-reporting service's starter, which is not rebuilt: it starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
