/*
 * Keeps a yaw and pitch pair driven by touch drags, or a rotation matrix from the sensor, and
 * turns either one into the model matrix on each getfinalMVPMatrix call. That call then multiplies
 * the model matrix with a fixed look-at view and a perspective projection. The constructor builds
 * the projection with a 1:1 aspect, so updateProjection has to be called with the real surface
 * size. Touch positions are tracked in both modes, but only touch mode turns them into angles.
 */
package com.sina.sinavideo.coreplayer.lqplayer;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.MotionEvent;

/**
 * Camera of the 360 (VR) sphere: the view turns with touch drags, or with the rotation-vector
 * sensor in sensor mode. getfinalMVPMatrix gives projection * view * model for the renderer.
 */
public class LQ360Director {
    /**
     * Vertical field of view in degrees for perspectiveM; geometry nearer than NEAR or farther
     * than FAR units from the eye is clipped.
     */
    private static final float FOV_DEGREES = 70f;
    private static final float NEAR = 0.1f;
    private static final float FAR = 100f;
    /**
     * Degrees turned per pixel dragged.
     */
    private static final float TOUCH_SCALE = 0.2f;

    private final float[] mModelMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mSensorMatrix = new float[16];
    private final float[] mMVMatrix = new float[16];
    private final float[] mMVPMatrix = new float[16];

    private boolean mSensorMode;
    private float mYaw;
    private float mPitch;
    private float mLastX;
    private float mLastY;

    public LQ360Director(boolean sensorMode) {
        Matrix.setIdentityM(mProjectionMatrix, 0);
        updateProjection(1, 1);
        initModelView(sensorMode);
    }

    /**
     * Resets the view point to straight ahead and selects touch or sensor control.
     */
    public void initModelView(boolean sensorMode) {
        mSensorMode = sensorMode;
        mYaw = 0f;
        mPitch = 0f;
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.setIdentityM(mSensorMatrix, 0);
        // Eye at the origin looking down -Z with +Y up yields an identity view matrix, so only the
        // model rotation turns the scene.
        Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, 0f, 0f, 0f, -1f, 0f, 1f, 0f);
    }

    public void updateProjection(int width, int height) {
        // A zero or negative height falls back to ratio 1 to avoid dividing by zero; for example,
        // 1920x1080 gives about 1.78.
        float ratio = (height > 0) ? (float) width / height : 1f;
        Matrix.perspectiveM(mProjectionMatrix, 0, FOV_DEGREES, ratio, NEAR, FAR);
    }

    public void handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the last stored point, so a move with no prior
                // ACTION_DOWN starts from the previous drag's end, or from 0,0 the first time.
                float dx = event.getX() - mLastX;
                float dy = event.getY() - mLastY;
                mLastX = event.getX();
                mLastY = event.getY();
                if (!mSensorMode) {
                    // For example, a 50-pixel drag to the right adds 10 degrees of yaw; yaw is
                    // unbounded, while pitch is clamped so the view cannot go past straight up or
                    // down.
                    mYaw += dx * TOUCH_SCALE;
                    mPitch += dy * TOUCH_SCALE;
                    if (mPitch > 90f) {
                        mPitch = 90f;
                    } else if (mPitch < -90f) {
                        mPitch = -90f;
                    }
                }
                break;
            default:
                break;
        }
    }

    public void handleSensorChanged(SensorEvent event) {
        // A rotation vector with fewer than three components is ignored, and the previous sensor
        // matrix stays in use.
        if (!mSensorMode || event == null || event.values == null || event.values.length < 3) {
            return;
        }
        SensorManager.getRotationMatrixFromVector(mSensorMatrix, event.values);
    }

    public float[] getfinalMVPMatrix() {
        // The model matrix is rebuilt on every call, so turns accumulate only in mYaw and mPitch,
        // never in the matrix.
        Matrix.setIdentityM(mModelMatrix, 0);
        if (mSensorMode) {
            System.arraycopy(mSensorMatrix, 0, mModelMatrix, 0, 16);
        } else {
            // rotateM post-multiplies, so a vertex is turned by yaw first and then tilted by
            // pitch.
            Matrix.rotateM(mModelMatrix, 0, mPitch, 1f, 0f, 0f);
            Matrix.rotateM(mModelMatrix, 0, mYaw, 0f, 1f, 0f);
        }
        Matrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVMatrix, 0);
        // Returns the internal array, which the next call overwrites; a caller that keeps it must
        // copy it.
        return mMVPMatrix;
    }
}
