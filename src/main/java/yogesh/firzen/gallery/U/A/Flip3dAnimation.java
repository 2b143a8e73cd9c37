package yogesh.firzen.gallery.U.A;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half round in depth about its centre: about the upright axis for a left-right
 * flip, about the level axis for a top-bottom one.
 */
public class Flip3dAnimation extends Animation {
    private final View view;
    private final boolean horizontal;
    private Camera camera;

    public Flip3dAnimation(View view, boolean horizontal) {
        this.view = view;
        this.horizontal = horizontal;
    }

    /** Half a second, eased at both ends, with the view left as it was at the end. */
    public void applyPropertiesInRotation() {
        setDuration(500);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        Matrix matrix = t.getMatrix();
        camera.save();
        if (horizontal) camera.rotateY(degrees);
        else camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-cx, -cy);
        matrix.postTranslate(cx, cy);
    }
}
