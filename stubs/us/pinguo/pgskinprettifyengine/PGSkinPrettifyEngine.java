// Stand-in for the PinGuo skin-prettify SDK engine (us.pinguo.pgskinprettifyengine.PGSkinPrettifyEngine).
package us.pinguo.pgskinprettifyengine;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * Beauty engine: frames go in with SetInputFrameByNV21(data,w,h) or SetInputFrameByI420(data,w,h),
 * RunEngine() runs the filter and SkinSoftenGetResult() returns the output frame. The stand-in
 * passes the frame through unchanged.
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
    public void SetSkinSoftenAlgorithm(PG_SoftenAlgorithm algorithm) {
    }

    // init with auth key
    public void InitialiseEngine(Context context, String authKey, boolean useGpu) {
        mInitialized = true;
    }

    // output size
    public void SetSizeForAdjustInput(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    // input orientation
    public void SetOrientForAdjustInput(PG_Orientation orientation) {
    }

    // output pixel format
    public void SetOutputFormat(PG_PixelFormat format) {
    }

    // output orientation
    public void SetOutputOrientation(PG_Orientation orientation) {
    }

    // soften strength
    public void SetSkinSoftenStrength(int strength) {
    }

    // pink, white, red levels
    public void SetSkinColor(float pink, float white, float red) {
    }

    // colour filter image
    public void SetColorFilterByName(String imageName) {
    }

    // colour filter strength
    public void SetColorFilterStrength(int strength) {
    }

    // NV21 input frame
    public void SetInputFrameByNV21(byte[] data, int width, int height) {
        mFrame = data;
    }

    // I420 input frame
    public void SetInputFrameByI420(byte[] data, int width, int height) {
        mFrame = data;
    }

    // run the filter
    public void RunEngine() {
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
    public ByteBuffer SkinSoftenGetResult() {
        if (mOutput == null) {
            mOutput = ByteBuffer.allocateDirect(0);
        }
        return mOutput;
    }

    // destroy
    public void DestroyEngine() {
        mInitialized = false;
        mFrame = null;
        mOutput = null;
    }
}
