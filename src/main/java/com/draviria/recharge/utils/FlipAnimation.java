/*
 * Rotates a view about its vertical axis over 500 ms so that it appears to flip from fromView to
 * toView. Halfway through, toView is brought to the front. The angle sweeps from 0 to 180 degrees
 * and drops back by 180 after the midpoint. Depth grows with the angle, and both views are briefly
 * scaled down at the start and the end.
 */
package com.draviria.recharge.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private View fromView;
    private View toView;
    private float centerX;
    private float centerY;
    private Camera camera;
    private boolean reverse = true;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;

        this.setDuration(500);
        this.setFillAfter(false);
        this.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // Integer division applies here: a width of 101 gives a center of 50.
        centerX = width / 2;
        centerY = height / 2;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The PI factors cancel, leaving interpolatedTime times 180. So 0.25 gives 45 degrees, and
        // 0.75 gives 135, which the midpoint branch turns into -45.
        float degress = (float) (interpolatedTime * Math.PI * 180 / Math.PI);

        if (interpolatedTime <= 0.05f) {
            fromView.setScaleX(1 - interpolatedTime);
            fromView.setScaleY(1 - interpolatedTime);
            toView.setScaleX(1 - interpolatedTime);
            toView.setScaleY(1 - interpolatedTime);
        }
        if (interpolatedTime >= .5f) {
            toView.bringToFront();
            ((View) toView.getParent()).requestLayout();
            ((View) toView.getParent()).invalidate();

            degress -= 180;
        }

        if (interpolatedTime >= .95f) {
            fromView.setScaleX(interpolatedTime);
            fromView.setScaleY(interpolatedTime);
            toView.setScaleX(interpolatedTime);
            toView.setScaleY(interpolatedTime);
        }

        if (reverse) {
            degress = -degress;
        }

        Matrix matrix = t.getMatrix();

        camera.save();
        // At 90 degrees the view sits 180 units back. The second getMatrix captures translation
        // and rotation together.
        camera.translate(0, 0, Math.abs(degress) * 2);
        camera.getMatrix(matrix);
        camera.rotateY(degress);
        camera.getMatrix(matrix);
        camera.restore();

        // Shifting to the origin first and back afterwards makes the rotation pivot on the view's
        // center instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
