// Stand-in for the PinGuo skin-prettify SDK engine (us.pinguo.pgskinprettifyengine.PGSkinPrettifyEngine).
package us.pinguo.pgskinprettifyengine;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * Beauty engine: frames go in with a(data,w,h) (NV21) or b(data,w,h) (I420), b() runs the
 * filter and c() returns the output frame. The stand-in passes the frame through unchanged.
 */
public class PGSkinPrettifyEngine {

    public enum PG_SoftenAlgorithm {
        PG_SoftenAlgorithmContrast,
        PG_SoftenAlgorithmSkinDetect
    }

    public enum PG_Orientation {
        PG_OrientationNormal,
        PG_OrientationRightRotate90,
        PG_OrientationRightRotate180,
        PG_OrientationRightRotate270,
        PG_OrientationFlippedMirrored,
        PG_OrientationFlipped,
        PG_OrientationRightRotate90Mirrored,
        PG_OrientationRightRotateLeft
    }

    public enum PG_PixelFormat {
        PG_Pixel_NV21,
        PG_Pixel_I420
    }

    private boolean mInitialized;
    private int mWidth;
    private int mHeight;
    private byte[] mFrame;
    private ByteBuffer mOutput;

    // soften algorithm
    public void a(PG_SoftenAlgorithm algorithm) {
    }

    // init with auth key
    public void a(Context context, String authKey, boolean useGpu) {
        mInitialized = true;
    }

    // output size
    public void a(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    // input orientation
    public void a(PG_Orientation orientation) {
    }

    // input pixel format
    public void a(PG_PixelFormat format) {
    }

    // output orientation
    public void b(PG_Orientation orientation) {
    }

    // soften strength
    public void a(int strength) {
    }

    // pink, white, red levels
    public void a(float pink, float white, float red) {
    }

    // colour filter image
    public void a(String imageName) {
    }

    // colour filter strength
    public void b(int strength) {
    }

    // NV21 input frame
    public void a(byte[] data, int width, int height) {
        mFrame = data;
    }

    // I420 input frame
    public void b(byte[] data, int width, int height) {
        mFrame = data;
    }

    // run the filter
    public void b() {
        if (mFrame == null) {
            return;
        }
        if (mOutput == null || mOutput.capacity() != mFrame.length) {
            mOutput = ByteBuffer.allocateDirect(mFrame.length);
        }
        mOutput.clear();
        mOutput.put(mFrame);
        mOutput.flip();
    }

    // output frame
    public ByteBuffer c() {
        if (mOutput == null) {
            mOutput = ByteBuffer.allocateDirect(0);
        }
        return mOutput;
    }

    // destroy
    public void a() {
        mInitialized = false;
        mFrame = null;
        mOutput = null;
    }
}
