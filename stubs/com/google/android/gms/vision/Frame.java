/*
 * Stand-in for Google Play services vision, whose face-finding model no served package gives:
 * a frame only carries the bitmap it was built with.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
