/*
 * Renders camera YUV frames onto an Android Surface through EGL and OpenGL ES 2.0, and exposes a
 * SurfaceTexture bound to an external texture. init starts one background thread that builds the
 * EGL surface, shader program and placeholder textures, then calls Draw roughly every 40 ms.
 * Callers queue frame uploads through the update methods; Draw runs that queue on the draw thread
 * before drawing a full-screen quad. stop and init pause and resume the loop through drawSyncObj,
 * and release ends it, waits for the thread to leave, then frees the GL objects.
 */
package com.sina.sinavideo;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.serenegiant.glutils.EGLBase;
import com.sina.gl.util.ShaderProgramBuilder;
import com.sina.gl.util.YuvTextureUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 该类主要
 * 通过 EGL 在 Surface 上绘制 YUV 帧数据，并提供一个绑定外部纹理的 SurfaceTexture
 */

public class SurfaceCameraDrawer {

    private static final String TAG = "Preview";
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_TIME = false;

    private static boolean mIsShowBeautyFace = true;

    /**
     * Size used to build the placeholder textures in setPreviewSize; init stores it before the
     * draw thread reads it.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    private long mStartTime;
    /**
     * Zero-filled buffer of width*height*4 bytes, used as the initial Y plane or RGBA data so the
     * first frames render before any real upload.
     */
    protected ByteBuffer mGLRgbBuffer;

    private int mProgramId;
    private FloatBuffer mTextureBuffer;
    private FloatBuffer mVertexBuffer;

    /**
     * mSurface is what renderSurface currently wraps; mNewSurface is the requested one, and Draw
     * rebuilds renderSurface whenever they differ.
     */
    private Surface mSurface;
    private Surface mNewSurface;
    private SurfaceTexture mSurfaceTexture;

    /**
     * Created once on the draw thread and kept until release; renderSurface is the EGL window
     * surface that Draw makes current and swaps.
     */
    private EGLBase eglBase;
    private EGLBase.IEglSurface renderSurface;

    private int mTextureHandle;
    private int mVertexHandle;

    private static final int COORDS_PER_VERTEX = 2;
    /**
     * Equals 8 bytes, two floats per vertex, the same stride Draw passes for both attributes.
     */
    private static final int VERTEX_STRIDE = COORDS_PER_VERTEX * 4;

    /**
     * Passes each clip-space position through and forwards its texture coordinate to the fragment
     * stage.
     */
    private final String mVertexShader = "" +
            "attribute vec4 position;\n" +
            "attribute vec2 inputTexture;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main(){\n" +
            "gl_Position = position;\n" +
            "textureCoordinate = inputTexture;\n" +
            "}\n";
    /**
     * Samples three single-channel planes, centres the two chroma samples by subtracting 0.5, then
     * converts to RGB with fixed coefficients.
     */
    private final String mI420FragmentShader = "" +
            "varying lowp vec2 textureCoordinate;\n" +
            "uniform sampler2D SamplerY;\n" +
            "uniform sampler2D SamplerU;\n" +
            "uniform sampler2D SamplerV;\n" +
            "void main(void)\n" +
            "{\n" +
            "mediump vec3 yuv;\n" +
            "lowp vec3 rgb;\n" +
            "yuv.x = texture2D(SamplerY, textureCoordinate).r;\n" +
            "yuv.y = texture2D(SamplerU, textureCoordinate).r - 0.5;\n" +
            "yuv.z = texture2D(SamplerV, textureCoordinate).r - 0.5;\n" +
            "highp float  r = yuv.x + 1.4075 * yuv.z;\n" +
            "highp float  g = yuv.x - 0.3455 * yuv.y - 0.7169 * yuv.z;\n" +
            "highp float  b = yuv.x + 1.7790 * yuv.y;\n" +
            "gl_FragColor = vec4(r,g,b, 1.0);\n" +
            "}\n";

    /**
     * Chroma comes from one two-channel texture: its alpha channel feeds yuv.y and its red channel
     * feeds yuv.z.
     */
    private final String mNV21FragmentShader = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D SamplerY;\n" +
            "uniform sampler2D SamplerU;\n" +
            "void main(void)\n" +
            "{\n" +
            "mediump vec3 yuv;\n" +
            "lowp vec3 rgb;\n" +
            "yuv.x = texture2D(SamplerY, textureCoordinate).r;\n" +
            "yuv.y = texture2D(SamplerU, textureCoordinate).a - 0.5;\n" +
            "yuv.z = texture2D(SamplerU, textureCoordinate).r - 0.5;\n" +
            "highp float  r = yuv.x + 1.4075 * yuv.z;\n" +
            "highp float  g = yuv.x - 0.3455 * yuv.y - 0.7169 * yuv.z;\n" +
            "highp float  b = yuv.x + 1.7790 * yuv.y;\n" +
            "gl_FragColor = vec4(r,g,b, 1.0);\n" +
            "}\n";
    private String mFragmentShader;
    /**
     * Texture ids stay -1 until the first upload; each load call receives the current id and the
     * returned id is stored back.
     */
    private int mTextureId = -1;
    private int mTextureYId = -1;
    private int mTextureUId = -1;
    private int mTextureVId = -1;

    /**
     * Sampler locations, read in innerInit after the program is linked.
     */
    private int mYUniformId = 0;
    private int mUUniformId = 0;
    private int mVUniformId = 0;

    private int mExternalTextureId = -1;
    /**
     * Monitor the draw thread waits on while paused; init and release notify it.
     */
    private final Object drawSyncObj = new Object();
    /**
     * Chooses the single RGBA texture or the planar YUV textures in both Draw and setPreviewSize.
     */
    private boolean isRenderYuvBuffer = true;
    /**
     * True binds three planes (Y, U, V); false binds Y plus one interleaved chroma texture.
     */
    private boolean isRenderI420Buffer = true;
    /**
     * Loop condition of the draw thread, set true only after innerInit finishes; release,
     * onDestroy and finalize clear it.
     */
    private boolean isDrawRuning = false;
    /**
     * True while the draw thread is inside its loop; release polls it to know when teardown may
     * begin.
     */
    private boolean drawThreadIsRuning = false;
    /**
     * Set by stop to park the loop on drawSyncObj; init clears it to resume.
     */
    private boolean isDrawThreadHang = false;
    /**
     * Set by clearOldFrames so Draw returns at once; the next update call clears it.
     */
    private boolean isUpdataStop = false;

    /**
     * One worker thread, so every EGL and GL call from innerInit and Draw runs on the thread
     * holding the context.
     */
    private ExecutorService mThreadPool = Executors.newSingleThreadExecutor(new ThreadFactory() {

        AtomicInteger atomic = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // The counter gives each created thread a distinct numbered name.
            Thread thread = new Thread(r, "SuefaceCameraDrawer" + atomic.getAndIncrement());
            return thread;
        }
    });


    /**
     * Each table holds six (s, t) pairs, one for each vertex of mVertexPoints in the same order,
     * so swapping tables rotates or mirrors the image.
     */
    private final float[] mTexturePoints0 = new float[]{
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    private final float[] mTexturePoints270 = new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f,
    };

    private final float[] mTexturePoints90 = new float[]{
            1.0f, 1.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private final float[] mTexturePoints270flip = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    private final float[] mTexturePoints90flip = new float[]{
            1.0f, 0.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Two triangles covering all of clip space, from (-1,-1) to (1,1); 12 floats give the 6
     * vertices Draw submits.
     */
    private final float[] mVertexPoints = new float[]{
            -1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, 1.0f,
            1.0f, -1.0f
    };

    /**
     * Tasks queued from other threads and run by Draw on the draw thread after the program is
     * bound.
     */
    protected final Queue<Runnable> mRunOnDraw;
    protected final Queue<Runnable> mRunOnDrawEnd;
    private DrawerListener mListener;

    /**
     * onReady fires on the draw thread at the end of innerInit, or on the caller's thread when
     * init resumes a running loop.
     */
    public interface DrawerListener {
        void onReady(SurfaceTexture surfaceTexture);
    }

    public SurfaceCameraDrawer() {

        mRunOnDraw = new LinkedList<Runnable>();
        mRunOnDrawEnd = new LinkedList<Runnable>();
    }


    /**
     * Called only from the draw loop, after innerInit has set up the EGL surface, program and
     * buffers.
     */
    public void Draw() {
        if (isUpdataStop) {
            return;
        }

        // Surface switch requested through setNewSurface: the old EGL surface is released and a
        // new one is wrapped here, on the thread owning the context.
        if (mSurface != mNewSurface) {
            mSurface = mNewSurface;
            renderSurface.release();
            renderSurface = eglBase.createFromSurface(mSurface);
        }
        renderSurface.makeCurrent();
        GLES20.glUseProgram(mProgramId);
        // Runs after glUseProgram and makeCurrent so queued texture uploads and glUniform calls
        // land in this context and program.
        runAll(mRunOnDraw);
        // Stride 8 is two floats of 4 bytes; both buffers must be at position 0, which innerInit
        // and adjustImageRotation ensure.
        GLES20.glVertexAttribPointer(mTextureHandle, 2, GLES20.GL_FLOAT, false, 8, mTextureBuffer);
        GLES20.glVertexAttribPointer(mVertexHandle, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);

        GLES20.glEnableVertexAttribArray(mTextureHandle);
        GLES20.glEnableVertexAttribArray(mVertexHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        if (!isRenderYuvBuffer) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "inputTexture"), 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureYId);
            GLES20.glUniform1i(mYUniformId, 0);

            // U goes to unit 1 for both formats; for NV21 this one texture carries both chroma
            // channels.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureUId);
            GLES20.glUniform1i(mUUniformId, 1);

            // Only the I420 program declares SamplerV, so the third plane is bound just in that
            // mode.
            if (isRenderI420Buffer) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureVId);
                GLES20.glUniform1i(mVUniformId, 2);
            }
        }


        // 12 floats / 2 = 6 vertices, the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVertexPoints.length / 2);

        GLES20.glDisableVertexAttribArray(mVertexHandle);
        GLES20.glDisableVertexAttribArray(mTextureHandle);

        // Presents the finished frame on the Surface.
        renderSurface.swap();
    }

    /**
     * mTextureBuffer exists only after innerInit has run on the draw thread, which loads the
     * 0-degree table. 0 loads it again; 180 and any unlisted angle leave the coordinates
     * unchanged. Negative angles select the mirrored tables.
     */
    public void adjustImageRotation(int rotation) {

        Log.e(TAG, "sf drawer adjustImageRotation:" + rotation);

        switch (rotation) {
            case 0:
                mTextureBuffer.put(mTexturePoints0);
                break;
            case 90:

                mTextureBuffer.put(mTexturePoints90);
                break;
            case 180:

                break;
            case 270:
                mTextureBuffer.put(mTexturePoints270);
                break;
            case -270:
                mTextureBuffer.put(mTexturePoints270flip);
                break;
            case -90:

                mTextureBuffer.put(mTexturePoints90flip);
                break;
        }
        // Each put writes all 12 floats and moves the position to 12; rewinding lets
        // glVertexAttribPointer read from the first float.
        mTextureBuffer.position(0);

    }


    /**
     * The first call starts the draw thread; later calls, while it runs, only update size and
     * format, resume a paused loop and repeat onReady.
     */
    public void init(Surface surface, boolean isRenderI420Buffer, int width, int height) {
        this.isRenderI420Buffer = isRenderI420Buffer;
        // Only the first surface is kept here; later surfaces take effect through setNewSurface
        // and the swap in Draw.
        if (mSurface == null) {
            mSurface = surface;
        }

        if (mNewSurface == null) {
            mNewSurface = surface;
        }

        mPreviewWidth = width;
        mPreviewHeight = height;

        // Loop already running: clear the pause flag before notifying so the woken thread does not
        // park again.
        if (isDrawRuning) {
            isDrawThreadHang = false;
            synchronized (drawSyncObj) {
                drawSyncObj.notify();
            }
            if (mSurfaceTexture != null) {
                mListener.onReady(mSurfaceTexture);
            }
            return;
        }
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "texture view draw thread in");
                innerInit(mSurface, mPreviewWidth, mPreviewHeight);
                // Set only after setup, so a loop that never started leaves release nothing to
                // wait for.
                isDrawRuning = true;
                drawThreadIsRuning = true;
                while (isDrawRuning) {
                    if (isDrawThreadHang) {
                        synchronized (drawSyncObj) {
                            try {
                                Log.e(TAG, "drawSyncObj lock");
                                // Checked again under the lock, so a notify sent since the check
                                // above is not lost.
                                if (isDrawThreadHang && isDrawRuning)
                                    drawSyncObj.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        // Sleeping 40 ms per pass limits drawing to about 25 frames per second.
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Draw();
                }
                drawThreadIsRuning = false;
                Log.e(TAG, "texture view draw thread exit");

            }
        });


    }

    /**
     * Runs on the draw thread once per started loop, building EGL state, vertex data, the program
     * and textures in that order.
     */
    private void innerInit(Surface surface, int width, int height) {
        if (eglBase == null) {
            eglBase = EGLBase.createFrom(2, null, false, 0, false);
        }
        // A null surface keeps any earlier renderSurface.
        if ((surface != null)) {
            if (renderSurface != null) {
                renderSurface.release();
            }
            renderSurface = eglBase.createFromSurface(surface);
        }


        // Capacity of 12 floats, the size of every texture table, so adjustImageRotation can
        // overwrite it in place.
        ByteBuffer textureByteBuffer = ByteBuffer.allocateDirect(mTexturePoints270.length * 4);
        textureByteBuffer.order(ByteOrder.nativeOrder());
        mTextureBuffer = textureByteBuffer.asFloatBuffer();
        mTextureBuffer.put(mTexturePoints0);
        mTextureBuffer.position(0);

        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(mVertexPoints.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        mVertexBuffer = byteBuffer.asFloatBuffer();
        mVertexBuffer.put(mVertexPoints);
        mVertexBuffer.position(0);

        //是否渲染I420格式帧数据
        if (isRenderI420Buffer) {
            mFragmentShader = mI420FragmentShader;
        } else {
            mFragmentShader = mNV21FragmentShader;
        }

        // The context must be current before the shader is compiled or any texture is created.
        renderSurface.makeCurrent();

        mProgramId = ShaderProgramBuilder.createProgram(mVertexShader, mFragmentShader);
        mTextureHandle = GLES20.glGetAttribLocation(mProgramId, "inputTexture");
        mVertexHandle = GLES20.glGetAttribLocation(mProgramId, "position");

        mYUniformId = GLES20.glGetUniformLocation(mProgramId, "SamplerY");
        mUUniformId = GLES20.glGetUniformLocation(mProgramId, "SamplerU");
        // In the NV21 program SamplerV is absent, so this location is -1 and Draw never uses it.
        mVUniformId = GLES20.glGetUniformLocation(mProgramId, "SamplerV");

        // mPreviewWidth and mPreviewHeight already match, so the placeholders are built here only
        // because mGLRgbBuffer is still null on the first call.
        setPreviewSize(mPreviewWidth, mPreviewHeight);
        mExternalTextureId = YuvTextureUtils.createExternalTexture();
        //创建绑定外部纹理的 SurfaceTexture
        if (mSurfaceTexture == null) {
            // An existing SurfaceTexture is kept across restarts so clients holding it keep the
            // same object.
            mSurfaceTexture = new SurfaceTexture(mExternalTextureId);
        }
        // mListener is called without a null check, so setDrawerListener must come before init.
        mListener.onReady(mSurfaceTexture);
    }

    /**
     * Deferred to the draw thread, where the program is bound before the queue runs.
     */
    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    /**
     * Locked because producers on other threads add while the draw thread drains.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    protected void runOnDrawEnd(final Runnable runnable) {
        synchronized (mRunOnDrawEnd) {
            mRunOnDrawEnd.add(runnable);
        }
    }

    /**
     * Holds the lock for the whole drain, so tasks added meanwhile wait and run on the next Draw.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * 更新 I420（YUV420P）格式的帧数据
     *
     * @param data
     * @param width
     * @param height
     */
    public void updateI420Buffer(final ByteBuffer data, final int width, final int height) {
        // Expects an array-backed buffer laid out as a full Y plane followed by quarter-size U and
        // V planes.
        isUpdataStop = false;
        // Queues only when nothing is pending, so a frame arriving before the previous upload ran
        // is dropped and at most one upload runs per Draw.
        if (mRunOnDraw.isEmpty()) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    // For 640x480: Y is 307200 bytes, U starts at 307200 and V at 384000
                    // (307200*5/4), each 76800 bytes long.
                    ByteBuffer uB = ByteBuffer.allocate(width * height / 4);
                    ByteBuffer vB = ByteBuffer.allocate(width * height / 4);
                    System.arraycopy(data.array(), width * height, uB.array(), 0, width * height / 4);
                    System.arraycopy(data.array(), width * height * 5 / 4, vB.array(), 0, width * height / 4);

                    mTextureYId = YuvTextureUtils.loadLuminanceTexture(data, width, height, mTextureYId);
                    mTextureUId = YuvTextureUtils.loadLuminanceTexture(uB, width / 2, height / 2, mTextureUId);
                    mTextureVId = YuvTextureUtils.loadLuminanceTexture(vB, width / 2, height / 2, mTextureVId);
                }
            });


        }


    }

    public void updateNV21Buffer(final ByteBuffer data, final int width, final int height) {
        isUpdataStop = false;
        if (mRunOnDraw.isEmpty()) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    // Chroma starts right after the Y plane; width*height/2 interleaved bytes must
                    // follow.
                    int position = width * height;
                    byte[] bytes = data.array();
                    int dataLength = bytes.length;
                    // For 640x480 the array must hold at least 307200 + 153600 = 460800 bytes, or
                    // the frame is skipped.
                    if (position + width * height / 2 <= dataLength) {//写入纹理之前判断一下数据长度是否合法
                        ByteBuffer uB = ByteBuffer.allocate(width * height / 2);
                        // position/2 equals width*height/2, the whole interleaved chroma block,
                        // loaded as a half-size two-channel texture.
                        System.arraycopy(bytes, position, uB.array(), 0, position / 2);

                        mTextureYId = YuvTextureUtils.loadLuminanceTexture(data, width, height, mTextureYId);
                        mTextureUId = YuvTextureUtils.loadLuminanceAlphaTexture(uB, width / 2, height / 2, mTextureUId);
                    }
                }
            });


        }

    }

    /**
     * Same layout as I420 with the two chroma planes swapped: V comes first, at width*height, and
     * U at width*height*5/4.
     */
    public void updateYV12Buffer(final ByteBuffer data, final int width, final int height) {
        isUpdataStop = false;
        if (mRunOnDraw.isEmpty()) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    ByteBuffer uB = ByteBuffer.allocate(width * height / 4);
                    ByteBuffer vB = ByteBuffer.allocate(width * height / 4);
                    System.arraycopy(data.array(), width * height, vB.array(), 0, width * height / 4);
                    System.arraycopy(data.array(), width * height * 5 / 4, uB.array(), 0, width * height / 4);

                    mTextureYId = YuvTextureUtils.loadLuminanceTexture(data, width, height, mTextureYId);
                    mTextureUId = YuvTextureUtils.loadLuminanceTexture(uB, width / 2, height / 2, mTextureUId);
                    mTextureVId = YuvTextureUtils.loadLuminanceTexture(vB, width / 2, height / 2, mTextureVId);
                }
            });


        }


    }

    /**
     * Rebuilds the placeholder textures when the size changes or on first use, running on the draw
     * thread with the context current.
     */
    private void setPreviewSize(int width, int height) {
        if (mGLRgbBuffer == null || mPreviewWidth != width || mPreviewHeight != height) {
            mPreviewWidth = width;
            mPreviewHeight = height;

            int bufferSize = width * height;

            // The Y plane is zero; with chroma at 0x80, the shader's 0.5 subtraction gives zero
            // chroma, so the placeholder draws black.
            mGLRgbBuffer = ByteBuffer.allocate(bufferSize * 4);
            if (!isRenderYuvBuffer) {

                mTextureId = YuvTextureUtils.loadRgbaTexture(mGLRgbBuffer, width, height, mTextureId);
            } else {

                if (isRenderI420Buffer) {
                    ByteBuffer uB = ByteBuffer.allocate(bufferSize / 4);
                    ByteBuffer vB = ByteBuffer.allocate(bufferSize / 4);

                    for (int idx = 0; idx < bufferSize / 4; ++idx) {
                        // 0x80 samples as about 0.5 in a normalised byte texture, the neutral
                        // chroma value.
                        uB.array()[idx] = (byte) 0x80;
                        vB.array()[idx] = (byte) 0x80;
                    }

                    mTextureYId = YuvTextureUtils.loadLuminanceTexture(mGLRgbBuffer, width, height, mTextureYId);
                    mTextureUId = YuvTextureUtils.loadLuminanceTexture(uB, width / 2, height / 2, mTextureUId);
                    mTextureVId = YuvTextureUtils.loadLuminanceTexture(vB, width / 2, height / 2, mTextureVId);
                } else {
                    // Interleaved chroma needs two bytes per half-size texel, so bufferSize/2
                    // bytes.
                    ByteBuffer uB = ByteBuffer.allocate(bufferSize / 2);

                    for (int idx = 0; idx < bufferSize / 2; ++idx) {
                        uB.array()[idx] = (byte) 0x80;
                    }

                    mTextureYId = YuvTextureUtils.loadLuminanceTexture(mGLRgbBuffer, width, height, mTextureYId);
                    mTextureUId = YuvTextureUtils.loadLuminanceAlphaTexture(uB, width / 2, height / 2, mTextureUId);
                }
            }

        }
    }


    public float getHorizontalTexelOffsetRatio() {
        return 1.0f;
    }

    public float getVerticalTexelOffsetRatio() {
        return 1.0f;
    }


    /**
     * Null before innerInit has run and after release.
     */
    public SurfaceTexture getTexture() {
        return mSurfaceTexture;
    }

    /**
     * The loop is stopped and woken, then this waits until the draw thread has left it, and only
     * then tears down the surface, EGL and SurfaceTexture that Draw uses, and ends the draw
     * thread. It must not be called from the draw thread, which is the only one that clears
     * drawThreadIsRuning. A released drawer is not started again.
     */
    public void release() {

        // Cleared before notifying so a thread woken from wait leaves the loop instead of drawing.
        isDrawRuning = false;//停止循环
        synchronized (drawSyncObj) {
            drawSyncObj.notify();
        }
        // Teardown waits for the draw thread to leave the loop so no Draw uses objects that are
        // about to be released.
        while (drawThreadIsRuning) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (renderSurface != null) {
            renderSurface.release();
            renderSurface = null;
        }

        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        mSurface = null;
        mNewSurface = null;
        // Lets the single worker thread end once its task has returned.
        mThreadPool.shutdown();
        Log.e(TAG, "sfDrawer release");

    }

    /**
     * Takes effect on the next loop pass, where the thread waits on drawSyncObj until init or
     * release wakes it.
     */
    public void stop() {
        isDrawThreadHang = true;
        Log.e(TAG, "sfDrawer Stoped");
    }

    /**
     * Drops queued uploads and makes Draw return early until the next update call.
     */
    public void clearOldFrames() {
        isUpdataStop = true;
        synchronized (mRunOnDraw) {
            mRunOnDraw.clear();
        }
        Log.e(TAG, "sfDrawer Stoped");
    }

    /**
     * Only records the surface; Draw switches to it on the draw thread.
     */
    public void setNewSurface(Surface mSurface) {
        mNewSurface = mSurface;
    }

    /**
     * If the loop is already running, init only resumes it and the new surface is picked up by
     * Draw.
     */
    public void setNewSurface(Surface surface, boolean isRenderI420Buffer, int width, int height) {
        mNewSurface = surface;
        init(mNewSurface, isRenderI420Buffer, width, height);
    }

    public int getTextureId() {
        return mTextureId;
    }

    public int getTextureYId() {
        return mTextureYId;
    }

    public int getTextureUId() {
        return mTextureUId;
    }

    public int getTextureVId() {
        return mTextureVId;
    }

    public int getExternalTextureId() {
        return mExternalTextureId;
    }

    public int getProgramId() {
        return mProgramId;
    }

    /**
     * Ends the loop after its current pass, without notifying drawSyncObj or freeing EGL objects;
     * release does both.
     */
    public void onDestroy() {
        isDrawRuning = false;
    }

    /**
     * Same teardown as release, except that the executor is not shut down; it runs on the
     * finalizer thread.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        isDrawRuning = false;//停止循环
        synchronized (drawSyncObj) {
            drawSyncObj.notify();
        }
        while (drawThreadIsRuning) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (renderSurface != null) {
            renderSurface.release();
            renderSurface = null;
        }

        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        mSurface = null;
        mNewSurface = null;
        Log.e(TAG, "sfDrawer finalize");
    }

    /**
     * Must be set before init, since innerInit calls onReady on it directly.
     */
    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }
}
