/*
 * Stand-in for Google Play services vision, whose face-finding model no served package gives:
 * it lets the viewer's code run and finds no face.
 */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {
    public static final int NO_LANDMARKS = 0;
    public static final int ALL_LANDMARKS = 1;

    public SparseArray<Face> detect(Frame frame) {
        return new SparseArray<>();
    }

    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean tracking) {
            return this;
        }

        public Builder setLandmarkType(int type) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
