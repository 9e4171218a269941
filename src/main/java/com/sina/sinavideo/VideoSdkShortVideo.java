/*
 * Drives camera capture, live face and beauty effects, on-screen preview and H.264 recording
 * through one shared instance, and wraps native file operations (mixing, trimming, transcoding,
 * thumbnails, slideshows) as static helpers. setSurfaceContainer creates the TextureView and calls
 * startCamera. startCamera builds a filter graph whose processed frames go to the view and,
 * through a gate, to the encoder and its sink. startRecord opens the output file on VideoManager
 * and opens the gate, and stopRecord closes both. onPause tears the preview down and onResume
 * rebuilds it; destroy releases VideoManager, removes the view and clears the singleton. Settings
 * given while no graph exists are cached in fields and applied when startCamera builds the next
 * graph.
 */
package com.sina.sinavideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.modularmedia.FrameExtractor;
import com.sina.modularmedia.VideoTranscoder;
import com.sina.modularmedia.datatype.TimeSource;
import com.sina.modularmedia.editor.SlideshowBuilder;
import com.sina.modularmedia.filterbase.FilterGraph;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filters.CameraSource;
import com.sina.modularmedia.filters.EncodeWrapperSink;
import com.sina.modularmedia.filters.EffectChainFilter;
import com.sina.modularmedia.filters.FaceDeformationFilter;
import com.sina.modularmedia.filters.FaceTrackingFilter;
import com.sina.modularmedia.filters.GateFilter;
import com.sina.modularmedia.filters.H264EncoderFilter;
import com.sina.modularmedia.filters.MagicToneFilter;
import com.sina.modularmedia.filters.TextureProcessorFilter;
import com.sina.modularmedia.filters.TextureRenderer;
import com.sina.modularmedia.filters.MagicToneFilters.context.ContextHolder;
import com.sina.modularmedia.support.SystemClock;
import com.sina.sinavideo.faceunity.FaceEffectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class VideoSdkShortVideo implements IVideoSdkShortVideo {

    private static final String TAG = "VideoSdkShortVideo";
    /**
     * Shared by getInstance and VideoSdkInstanceFactory. destroy sets it back to null, so the next
     * getInstance builds a new object with a new Context.
     */
    private static VideoSdkShortVideo instance;
    /**
     * True from setSurfaceContainer or onResume until onPause or destroy. It keeps startCamera
     * from running twice without a stop in between.
     */
    private boolean isPreviewing = false;
    /**
     * Stops a second startRecord while one is running. stopRecord, onPause and destroy clear it.
     */
    private boolean isRecording = false;
    private Context mContext;
    private VideoManager mVideoManager;
    private TextureView textureView;
    private IVideoSdk.VideoEventListener videoEventListener;
    /**
     * These filter fields are recreated by every startCamera and are null before the first one.
     * Methods that use them without a check (setCameraFacing, getCameraFacing, switchCamera,
     * toggleCameraFlashLight, startRecord) need startCamera to have run.
     */
    TextureProcessorFilter textureProcessor;
    H264EncoderFilter h264HardEncoder;
    EncodeWrapperSink encodeWrapperSink;
    CameraSource cameraSource;
    TimeSource mediaClock;

    /*
     camera --> textureProcessor --> groupBeauty --> magicTone --> faceDeformation --> textureRender
     camera(pin 1) --> faceDetectFilter --> faceDeformation(pin 1)
     faceDeformation --> forkFilter --> h264HardEncoder --> encoderWrapperSink
     */
    FilterGraph filterGraph;
    FaceTrackingFilter faceDetectFilter;
    EffectChainFilter groupBeautyFilter;
    FaceDeformationFilter faceDeformation;
    MagicToneFilter magicToneFilter;
    TextureRenderer textureRenderer;
    GateFilter forkFilter;

    /**
     * Wall-clock milliseconds of the last camera start or successful switch. switchCamera compares
     * the current time against it.
     */
    private long lastTimeOfCameraSwitch = 0;
    /**
     * The built-in beauty parameters last passed to setEffectParams or getEffectParams.
     * startCamera reapplies only beautyLevel from it to the new beauty filter.
     */
    private VideoSdkEffect.ITEffectParams itParams;
    /**
     * Cached switch, so a graph built later starts with the same beauty state.
     */
    boolean enableBeauty = false;

    /**
     * Each buildSlideVideoFile call replaces it with a new builder.
     */
    private static SlideshowBuilder slideBuilder;
    static FrameExtractor frameExtractor;
    /**
     * Camera preview size used by startCamera and passed to VideoManager in the constructor. No
     * method here changes it.
     */
    private int mPreviewWidth = 1280;
    private int mPreviewHeight = 720;

    /**
     * Encoder output settings. setVideoResolution changes all three, startCamera applies them to
     * the new encoder, and startRecord applies them again. The defaults equal the Normal preset:
     * 576x1024 at 6*1024*1024 = 6291456.
     */
    private IVideoSdkShortVideo.VideoResolution videoResolution = IVideoSdkShortVideo.VideoResolution.Normal;
    private int videoWidth = 576;
    private int videoHeight = 1024;
    private int videoBitrate = 6 * 1024 * 1024;

    /**
     * Resizes the TextureView whenever the container changes size. It is created together with the
     * view and disposed in destroy.
     */
    private ViewSizeWatcher watcher;

    /**
     * Focuses the camera where the touch ends. The first pointer's view coordinates and the view's
     * current size are passed to focusAt.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Masking drops the pointer index, so ACTION_UP is matched for any pointer.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            Log.i(TAG, "onTouch, action: " + action);
            if (action == MotionEvent.ACTION_UP && null != cameraSource) {
                float x = event.getX(0);
                float y = event.getY(0);
                Log.i(TAG, "focusByViewPoint");
                cameraSource.focusAt(x, y, textureView.getWidth(), textureView.getHeight());
            }
            // Returning true keeps this view receiving the gesture, which is needed for ACTION_UP
            // to arrive.
            return true;
        }
    };

    static {
        // Native libraries are loaded when the class is initialised, before any native VideoEffect
        // call.
        VideoEngine.loadLibraries();
        // Needs the libraries loaded by the line above, which is why it follows that call.
        VideoEffect.native_init_class();
    }

    /**
     * Only configures VideoManager here. No camera or graph exists until setSurfaceContainer or
     * onResume calls startCamera.
     */
    private VideoSdkShortVideo(Context context) {
        this.mContext = context;
        // Static holder shared across the process. destroy sets it back to null.
        ContextHolder.appContext = context;
        mVideoManager = VideoManager.getInstance(mContext);
        // Type 1 selects hardware AAC. Link mode is turned off, and the preview is declared as
        // NV21 at 1280x720.
        mVideoManager.setAudioEncodeType(1);
        mVideoManager.enableLinkMode(false, false);
        mVideoManager.setPreviewParam(mPreviewWidth, mPreviewHeight, ImageFormat.NV21);
    }

    /**
     * Only the Context from the first call is kept. Later calls get the same instance until
     * destroy clears it.
     */
    public static VideoSdkShortVideo getInstance(Context context) {
        synchronized (VideoSdkShortVideo.class) {
            if (null == instance) {
                instance = new VideoSdkShortVideo(context);
            }
            return instance;
        }
    }

    /**
     * Changed only by toggleCameraFlashLight. It is not reset when the camera is rebuilt or
     * switched.
     */
    private boolean flashIsOn;

    /**
     * Builds a new filter graph on every call. Settings cached while no graph existed (long legs,
     * beauty, effect strength, encoder size) are applied to the new filters before prepare. The
     * graph is started only from onPrepareDone.
     */
    public void startCamera(Activity activity) {
        Log.i(TAG, "startCamera: ");

        // Also resetting the switch timestamp here means switchCamera is ignored for 200 ms after
        // the camera starts.
        lastTimeOfCameraSwitch = System.currentTimeMillis();

        // Every filter is created anew, so no filter from a graph stopped in stopCamera is reused.
        cameraSource = new CameraSource(activity, true);
        groupBeautyFilter = new EffectChainFilter();
        faceDeformation = new FaceDeformationFilter(true, mContext);
        magicToneFilter = new MagicToneFilter();
        textureRenderer = new TextureRenderer();
        forkFilter = new GateFilter();
        textureProcessor = new TextureProcessorFilter();
        h264HardEncoder = new H264EncoderFilter(false);
        encodeWrapperSink = new EncodeWrapperSink();
        faceDetectFilter = new FaceTrackingFilter(activity);

        // longLegsLevel is 0 until setLongLegsLevel runs, so the processor starts at opacity 0.
        textureProcessor.setOpacity(longLegsLevel);
        cameraSource.setPreviewSize(mPreviewWidth, mPreviewHeight);
        mediaClock = new SystemClock();
        cameraSource.setTimeSource(mediaClock);
        groupBeautyFilter.setEnabled(enableBeauty);
        // Both callers in this class create or check textureView before calling startCamera, so
        // the renderer gets a real view.
        textureRenderer.setTextureView(textureView);
        h264HardEncoder.setBitrate(videoBitrate);
        h264HardEncoder.setFrameHeight(videoHeight);
        h264HardEncoder.setFrameWidth(videoWidth);

        if (null != itParams) {
            groupBeautyFilter.setStrength(itParams.beautyLevel);
        }

        // Must run after magicToneFilter is created, because setMagicFilter does nothing while
        // that filter is null.
        setMagicFilter(IVideoSdkShortVideo.eMagicFilterType.VIVID);

        filterGraph = new FilterGraph();
        filterGraph.addFilter(cameraSource);
        filterGraph.addFilter(textureProcessor);
        filterGraph.addFilter(faceDetectFilter);
        filterGraph.addFilter(groupBeautyFilter);
        filterGraph.addFilter(faceDeformation);
        filterGraph.addFilter(magicToneFilter);
        filterGraph.addFilter(textureRenderer);
        filterGraph.addFilter(forkFilter);
        filterGraph.addFilter(h264HardEncoder);
        filterGraph.addFilter(encodeWrapperSink);

        // A failed connection throws junit's AssertionFailedError out of startCamera.
        Assert.assertTrue(PinConnector.connectFilters(cameraSource, textureProcessor));
        // Output pin 1 of the camera carries the frames for face tracking. The tracking result
        // enters faceDeformation on its input pin 1, next to the image on pin 0.
        Assert.assertTrue(PinConnector.connectFilterPins(cameraSource, 1, faceDetectFilter, 0));
        Assert.assertTrue(PinConnector.connectFilters(textureProcessor, groupBeautyFilter));
        Assert.assertTrue(PinConnector.connectFilters(groupBeautyFilter, magicToneFilter));
        Assert.assertTrue(PinConnector.connectFilterPins(faceDetectFilter, 0, faceDeformation, 1));
        // Image filters run in the order beauty, tone, deformation. The deformed output is what
        // both the preview and the encoder receive.
        Assert.assertTrue(PinConnector.connectFilters(magicToneFilter, faceDeformation));
        Assert.assertTrue(PinConnector.connectFilters(faceDeformation, textureRenderer));

        // faceDeformation output pin 0 feeds the renderer and also input 0 of the gate, so preview
        // and encoder receive the same processed frames.
        PinConnector.connectPinThroughFilters(faceDeformation.getOutputPin(0), forkFilter, 0, 0);
        // Frames reach the encoder only while the gate is enabled. startRecord enables it and
        // stopRecord disables it.
        Assert.assertTrue(PinConnector.connectFilterPins(forkFilter, 1, h264HardEncoder, 0));
        Assert.assertTrue(PinConnector.connectFilters(h264HardEncoder, encodeWrapperSink));

        // The listener field is read when the failure happens, so a listener set after startCamera
        // still receives it.
        cameraSource.setOpenFailedListener(new CameraSource.OpenFailedListener() {
            @Override
            public void onOpenFailed() {
                if (null != videoEventListener) {
                    videoEventListener.onCameraOpenFailed();
                }
            }
        });
        // startCamera returns without starting the graph; only the prepare callback starts it.
        filterGraph.prepare(new FilterGraph.PrepareListener() {
            @Override
            public void onPrepareDone() {
                android.util.Log.i(TAG, "onPrepareDone: " + filterGraph);

                // The clock is reset just before start so preview timestamps begin at zero.
                mediaClock.reset();
                // stopCamera may have cleared filterGraph before preparation finished, in which
                // case the graph is not started.
                if (null != filterGraph) {
                    filterGraph.start();
                }
            }
        });
    }

    /**
     * Does nothing before startCamera. x and y are measured in a view of size width by height.
     */
    @Override
    public void focusByViewPoint(float x, float y, int width, int height) {
        if (cameraSource != null) {
            cameraSource.focusAt(x, y, width, height);
        }
    }

    public static void setProcessPercentCallback(ProgressInfoCallback callback) {
        VideoEffect.setProcessPercentCallback(callback);
    }

    /**
     * Speed is clamped to 0.5..2.0 (3.0 becomes 2.0, 0.1 becomes 0.5) and stored on VideoManager,
     * which divides elapsed time by it at stop. A 10 s recording at speed 2.0 saves a 5000 ms
     * duration. A call while already recording, or after destroy has nulled mVideoManager, does
     * nothing. Needs startCamera to have run, since mediaClock, the encoder and the gate are used
     * without checks.
     */
    @Override
    public void startRecord(String recordFilePath, String previewImagePath, int videoSizeType, float speed) {
        if (null != mVideoManager && !isRecording) {
            if (speed < 0.5f) {
                speed = 0.5f;
            }
            if (speed > 2.0f) {
                speed = 2.0f;
            }

            mVideoManager.setRecordSpeed(speed);

            isRecording = true;

            // The clock is reset again so recorded timestamps start at zero. Encoder size and
            // bitrate are reapplied because setVideoResolution may have changed them since the
            // camera started.
            mediaClock.reset();
            mVideoManager.setVideoWidth(videoWidth);
            mVideoManager.setVideoHeight(videoHeight);
            mVideoManager.setVideoBitrate(videoBitrate);
            h264HardEncoder.setBitrate(videoBitrate);
            h264HardEncoder.setFrameHeight(videoHeight);
            h264HardEncoder.setFrameWidth(videoWidth);
            mVideoManager.startRecord(recordFilePath, 1);

            h264HardEncoder.stopEncoder();
            forkFilter.enable();
        }
    }

    /**
     * Closes the file first, which saves its duration on VideoEffect, then shuts the gate so no
     * further frames reach the encoder. Without an active recording it only logs.
     */
    @Override
    public void stopRecord() {
        if (null != mVideoManager) {
            Log.e(TAG, "stopRecord, isRecording = " + isRecording);

            if (isRecording) {
                mVideoManager.stopRecord();
                forkFilter.disable();
                isRecording = false;
            }
        }
    }


    @Override
    public void setCameraFacing(int cameraIndex) {
        // Requires startCamera to have created cameraSource.
        cameraSource.switchCamera(cameraIndex);
    }

    /**
     * Same precondition as setCameraFacing.
     */
    @Override
    public int getCameraFacing() {
        return cameraSource.getFacing();
    }

    /**
     * True while a switch is in flight. It blocks overlapping switches until onSwitchResult clears
     * it, whatever the result.
     */
    private boolean switchPending = false;

    /**
     * Calls within 200 ms of the last start or successful switch, or while a switch is pending,
     * return without calling the listener. Example: with the camera started at t=1000, a call at
     * t=1150 gives 150 < 200 and is dropped, while a call at t=1250 proceeds.
     */
    @Override
    public void switchCamera(final IVideoSdk.SwitchListener listener) {
        long try_time = System.currentTimeMillis();
        if (switchPending || ((try_time - lastTimeOfCameraSwitch) < 200)) {
            return;
        }

        switchPending = true;

        cameraSource.switchCameraWithCallback(new CameraSource.SwitchResultListener() {
            @Override
            public void onSwitchResult(boolean success) {
                if (success) {
                    // Only a successful switch restarts the 200 ms window.
                    lastTimeOfCameraSwitch = System.currentTimeMillis();
                }
                switchPending = false;
                if (null != listener) {
                    listener.onSwitchResult(success);
                }
            }
        });
    }

    /**
     * The view is created and added only on the first call; later calls leave it in its first
     * container. Preview starts only when not already running. The cast needs the Context given to
     * getInstance to be an Activity.
     */
    @Override
    public void setSurfaceContainer(ViewGroup surfaceContainer) {
        Log.i(TAG, "setSurfaceContainer: ");
        if (null == textureView) {
            textureView = new TextureView(mContext);
            surfaceContainer.addView(textureView);
            // This first sizing may run before the container is laid out. The watcher set up below
            // repeats it once real dimensions arrive.
            resizeTextureView(mContext, textureView);
            watcher = new ViewSizeWatcher(surfaceContainer);
            watcher.setOnViewSizeChangedListener(new OnViewSizeChangedListener() {
                @Override
                public void onViewSizeChanged(View view, int width, int height) {
                    Log.d(TAG, "onViewSizeChanged: (" + width + ", " + height + ")");
                    resizeTextureView(mContext, textureView);
                }
            });
            watcher.setup();
        }

        if (!isPreviewing) {
            isPreviewing = true;
            startCamera((Activity) mContext);
        }
    }

    @Override
    public void setVideoEventListener(IVideoSdk.VideoEventListener videoEventListener) {
        this.videoEventListener = videoEventListener;
    }

    /**
     * Recording is stopped before the preview. Clearing isPreviewing is what lets onResume rebuild
     * the graph.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause: ");
        if (isRecording) {
            stopRecord();
            isRecording = false;
        }

        if (isPreviewing) {
            isPreviewing = false;
            stopCamera();
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume: ");
        // Restarts preview only if setSurfaceContainer already created the view and destroy has
        // not removed it.
        if (!isPreviewing && null != textureView) {
            isPreviewing = true;
            startCamera((Activity) mContext);
        }
    }

    /* (non-Javadoc)
     * @see com.sina.sinavideo.IVideoSdkShortVideo#destroy()
     */
    @Override
    public void destroy() {
        // Teardown runs in this order: recording, preview, the VideoManager singleton, the view,
        // then the static context holders and the progress callback. After it, getInstance builds
        // a fresh instance.
        Log.i(TAG, "destroy: ");
        if (isRecording) {
            stopRecord();
            isRecording = false;
        }

        if (isPreviewing) {
            isPreviewing = false;
            stopCamera();
        }
        if (null != mVideoManager) {
            // Errors while releasing VideoManager are logged, so the rest of the teardown still
            // runs.
            try {
                mVideoManager.setEventListener(null);
                mVideoManager = null;
                VideoManager.releaseInstance();
            } catch (Throwable t) {
                android.util.Log.e(TAG, "destroy: " + t.getMessage());
                t.printStackTrace();
            }
        }


        if (null != textureView) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
            textureView = null;
        }

        mContext = null;
        instance = null;
        ContextHolder.appContext = null;

        // The progress callback is static, so it is cleared here as well.
        setProcessPercentCallback(null);
        if (null != watcher) {
            watcher.dispose();
            watcher = null;
        }
    }

    /**
     * Dispatches on effectSdkType and casts params to the matching subclass, so the code and the
     * class must agree or a ClassCastException follows. Type 1 goes to FaceEffectManager with the
     * application context. Type 3 is cached in itParams and, when a graph exists, applied to the
     * beauty and tone filters. Any other code, 2 included, is logged as unsupported. Nothing
     * happens after destroy, when mContext is null.
     */
    @Override
    public void setEffectParams(VideoSdkEffect.EffectParams params) {
        if (null == mContext) {
            Log.e(TAG, "setEffectParams: err mContext is null");
            return;
        }

        switch (params.effectSdkType) {
            case 1: {
                VideoSdkEffect.FUEffectParams fuParams = (VideoSdkEffect.FUEffectParams) params;
                FaceEffectManager manager = FaceEffectManager.getInst(mContext.getApplicationContext());
                manager.setColorLevel(fuParams.mColorLevel);
                manager.setSkinLevel(fuParams.mBlurLevel);
                manager.setRedLevel(fuParams.mRedLevel);
                manager.setEnlargeLevel(fuParams.mEnlargeEye);
                manager.setThinLevel(fuParams.mCheekThin);
            }
            break;

            case 3: {
                itParams = (VideoSdkEffect.ITEffectParams) params;
                // Before the first startCamera only itParams is kept, and startCamera later
                // applies its beautyLevel. Both filters are created together, so checking one
                // covers the other.
                if (null != groupBeautyFilter) {
                    groupBeautyFilter.setStrength(itParams.beautyLevel);
                    magicToneFilter.setStrength(itParams.brightLevel);
                    Log.i(TAG, "Set IceTeaFilter Param: " + itParams.beautyLevel + "," + itParams.brightLevel);
                }
            }
            break;

            default: {
                Log.e(TAG, "setEffectParams: sdk type not supported...");
            }
            break;
        }
    }

    /**
     * Fills params in place. Type 1 reads from FaceEffectManager, and type 2 only casts. Type 3
     * reads the live filter strengths when a graph exists, otherwise it leaves the fields as
     * passed in; the caller's object also becomes the cached itParams.
     */
    @Override
    public void getEffectParams(VideoSdkEffect.EffectParams params) {
        if (null == mContext) {
            Log.e(TAG, "getEffectParams: err mContext is null");
            return;
        }

        switch (params.effectSdkType) {
            case 1: {
                VideoSdkEffect.FUEffectParams fuParams = (VideoSdkEffect.FUEffectParams) params;
                FaceEffectManager manager = FaceEffectManager.getInst(mContext);
                fuParams.mBlurLevel = manager.getSkinLevel();
                fuParams.mColorLevel = manager.getColorLevel();
                fuParams.mRedLevel = manager.getRedLevel();
                fuParams.mCheekThin = manager.getThinLevel();
                fuParams.mEnlargeEye = manager.getEnlargeLevel();
            }
            break;

            case 2: {
                VideoSdkEffect.STEffectParams stParams = (VideoSdkEffect.STEffectParams) params;
            }
            break;

            case 3: {
                itParams = (VideoSdkEffect.ITEffectParams) params;
                if (null != groupBeautyFilter) {
                    itParams.beautyLevel = groupBeautyFilter.getStrength();
                    itParams.brightLevel = magicToneFilter.getStrength();
                    Log.i(TAG, "Get IceTeaFilter Param: " + itParams.beautyLevel + "," + itParams.brightLevel);
                }
            }
            break;

            default: {
                Log.e(TAG, "getEffectParams: sdk type not supported...");
            }
            break;
        }
    }

    /**
     * Cached for the next graph and applied at once if a graph exists.
     */
    @Override
    public void enableBeauty(boolean enable) {
        enableBeauty = enable;
        if (null != groupBeautyFilter) {
            groupBeautyFilter.setEnabled(enable);
        }
    }

    /**
     * The tone filter receives the enum's ordinal, so reordering the constants of eMagicFilterType
     * changes which tone is selected. Before startCamera the call does nothing and the choice is
     * not cached.
     */
    @Override
    public void setMagicFilter(IVideoSdkShortVideo.eMagicFilterType type) {
        if (null != magicToneFilter) {
            magicToneFilter.setRequestedType(type.ordinal());
        }
    }

    @Override
    public boolean isCameraFlashOn() {
        return flashIsOn;
    }

    /**
     * Toggles between torch and off. Example: mode off with torch supported becomes torch and sets
     * flashIsOn true; mode torch becomes off and sets it false when off is supported. Nothing
     * changes while the camera is switching, has no parameters or reports no flash modes.
     */
    @Override
    public void toggleCameraFlashLight() {
        Camera cam = cameraSource.getCamera();

        if (cam == null || cameraSource.isSwitching()) {
            return;
        }

        Camera.Parameters param = cam.getParameters();
        if (param == null) {
            return;
        }

        List<String> list = param.getSupportedFlashModes();
        if (list == null) {
            return;
        }

        String curFlash = param.getFlashMode();
        if (!"torch".equals(curFlash) && list.contains("torch")) {
            param.setFlashMode("torch");
            cam.setParameters(param);
            flashIsOn = true;
        } else if (!"off".equals(curFlash) && list.contains("off")) {
            param.setFlashMode("off");
            cam.setParameters(param);
            flashIsOn = false;
        }
    }


    /**
     * filterGraph is cleared at once rather than in onStopDone. onPrepareDone checks for null, and
     * the next startCamera builds a new graph.
     */
    public void stopCamera() {
        android.util.Log.i(TAG, "stopCamera: ");

        if (null != filterGraph) {
            filterGraph.stop(new FilterGraph.StopListener() {
                @Override
                public void onStopDone() {
                    android.util.Log.i(TAG, "onStopDone: ");
                }
            });
            filterGraph = null;
        }

    }

    public static int adjustVolume(String srcFile, int volumeScale, String dstFile) {
        return VideoEffect.adjustVolume(srcFile, volumeScale, dstFile);
    }

    /**
     * Both native calls return 0 on success.
     */
    public static boolean mixBackgroundMusic(String musicFile, String videoFile, boolean isAAC,
                                             String dstFile) {
        // isAAC only selects which native routine runs. Both get the same three paths, music
        // first.
        if (isAAC) {
            return VideoEffect.mixBackgroundMusic(musicFile, videoFile, dstFile) == 0;
        } else {
            return VideoEffect.synthetizeAudioVideoFile(musicFile, videoFile, dstFile) == 0;
        }
    }

    /**
     * True only when the native call returns 0.
     */
    public static boolean mixBackgroundMusicWithVolume(String musicFile, int musicVolume, String videoFile,
                                                       int videoVolume, String dstFile) {
        return VideoEffect.mixBackgroundMusicWithVolume(musicFile, musicVolume, videoFile, videoVolume, dstFile)
                == 0;
    }

    public static int buildSlideVideoFile(String[] paths, int imageQuality, int videoWidth, int videoHeight,
                                          String mp3MusicPath, String videoPath) {
        return VideoEffect.buildSlideVideoFile(paths, imageQuality, videoWidth, videoHeight, mp3MusicPath, videoPath);
    }

    // 转换媒体文件后替换原文件，便于网络播放
    private static void optimizeForNetworkPlay(String inFile) {
        // Converts into inFile + "tmp.mp4" ("/a/v.mp4" gives "/a/v.mp4tmp.mp4"), deletes the
        // original and renames the converted file to the original name. If the conversion returns
        // non-zero or produces no file, the original is left as it was.
        try {
            String tmpFile = inFile + "tmp.mp4";

            if (VideoEffect.convertMediaFile(inFile, tmpFile) != 0 || !new File(tmpFile).exists()) {
                return;
            }

            File origFile = new File(inFile);
            origFile.delete();
            // These assertions throw junit's AssertionFailedError, which is an Error, so the catch
            // below does not take it and it reaches the caller.
            Assert.assertTrue(!origFile.exists());
            File newFile = new File(tmpFile);
            newFile.renameTo(origFile);
            Assert.assertTrue(origFile.exists());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With music, the slideshow is first exported to "slide_tmp.mp4" in the same directory as
     * videoPath. The callback then muxes the music into videoPath and deletes the temporary file.
     * Without music the export goes straight to videoPath. Either way the result is rewritten for
     * network play before slideCallback runs.
     */
    public static void buildSlideVideoFile(SlideItem[] slideImages, int videoWidth, int videoHeight,
                                           String mp3MusicPath, String videoPath, final SlideCallback slideCallback, Context context) {
        slideBuilder = new SlideshowBuilder();

        slideBuilder.setListener(new SlideshowBuilder.VideoFileCallback() {
            @Override
            public void onVideoFileDone(String outFile) {
                // The same non-empty test as below decides whether outFile is the temporary file
                // that must be muxed with the music and then deleted.
                if (null != mp3MusicPath && !mp3MusicPath.isEmpty()) {
                    VideoEffect.synthetizeAudioVideoFile(outFile, mp3MusicPath, videoPath);
                    File oldFile = new File(outFile);
                    oldFile.delete();
                }
                optimizeForNetworkPlay(videoPath);

                if (null != slideCallback) {
                    slideCallback.onVideoFileDone(videoPath);
                }
            }
        });
        String tmpOutFile = videoPath;
        if (null != mp3MusicPath && !mp3MusicPath.isEmpty()) {
            // For "/sd/out/v.mp4" this gives "/sd/out/slide_tmp.mp4". A path with no '/' gives
            // index -1 and the bare name "slide_tmp.mp4".
            int slashIdx = videoPath.lastIndexOf('/');
            tmpOutFile = videoPath.substring(0, slashIdx + 1) + "slide_tmp.mp4";
            Log.i(TAG, "buildSlideVideoFile: temp file: " + tmpOutFile);
        }
        // This method returns after starting the export. slideCallback runs only from
        // onVideoFileDone.
        slideBuilder.exportVideo(slideImages, videoWidth, videoHeight, tmpOutFile, context);
    }

    /**
     * Uses the same 0.5..2.0 clamp as startRecord.
     */
    public static int changeSpeedOfInput(String srcFile, float speed, String dstFile) {
        if (speed < 0.5f) {
            speed = 0.5f;
        }
        if (speed > 2.0f) {
            speed = 2.0f;
        }

        // Example: a speed of 4 reaches the native call as 2.0.
        return VideoEffect.scaleFileDuration(srcFile, dstFile, speed);
    }

    public static boolean rebuildVideoWithLogo(String srcFile, String logoFile, String dstFile) {
        return VideoEffect.rebuildVideoWithLogo(srcFile, logoFile, dstFile) == 0;
    }

    public static int rebuildVideoWithWatermarkOfText(String videoFile, String text, String fontName, String fontSize,
                                                      String fontColor, String dstFile) {
        return VideoEffect.rebuildVideoWithWatermarkOfText(videoFile, text, fontName, fontSize, fontColor, dstFile);
    }

    public static int createGifFilesWithVideoFile(String videoFile, float startTime, float duration,
                                                  String[] outputPaths) {
        return VideoEffect.createGifFilesWithVideoFile(videoFile, startTime, duration, outputPaths);
    }

    public static void createVideoThumbs(String inputVideoFile, String outputDirectory, double framePerSecond) {
        VideoEffect.createVideoThumbs(inputVideoFile, outputDirectory, framePerSecond);
    }

    /**
     * Normal completion of createVideoThumbsFast is signalled by the method returning, not through
     * this listener.
     */
    public interface ThumbsListener {
        void onThumbCreated(String imagePath, int index);
        void onCanceled();
    }

    public static void createVideoThumbsFast(final String inputVideoFile, final String outputDirectory,
                                             final double framePerSecond, final ThumbsListener listener) {
        // startTimeMs 0 and stopTimeMs -1 are passed to FrameExtractor unchanged.
        createVideoThumbsFast(inputVideoFile, outputDirectory, framePerSecond, 0, -1, listener);
    }

    /**
     * Blocks the calling thread until the extractor reports onImagesEnd or onCanceled. Thumbnails
     * are delivered on the listener while this waits. A stopTimeMs of -1 is what the short
     * overload passes.
     */
    public static void createVideoThumbsFast(final String inputVideoFile, final String outputDirectory,
                                             final double framePerSecond, int startTimeMs, int stopTimeMs, final ThumbsListener listener) {
        Log.i(TAG, "createVideoThumbsFast: videoFile: " + inputVideoFile);
        Log.i(TAG, "createVideoThumbsFast: thumbsDir: " + outputDirectory);
        Log.i(TAG, "createVideoThumbsFast: fps: " + framePerSecond);
        Log.i(TAG, "createVideoThumbsFast: startTimeMs: " + startTimeMs);
        Log.i(TAG, "createVideoThumbsFast: stopTimeMs: " + stopTimeMs);

        final Object syncObj = new Object();
        // A one-element array lets the anonymous listener set the flag. Reads and writes of it
        // happen under syncObj.
        final boolean[] finished = new boolean[1];

        // frameExtractor is static, so cancelVideoThumbsFast always cancels the most recently
        // started extraction.
        frameExtractor = new FrameExtractor(inputVideoFile, outputDirectory, framePerSecond, startTimeMs, stopTimeMs,
                new FrameExtractor.FrameListener() {
                    @Override
                    public void onImageCreated(String filePath, int imageIndex) {
                        // May run while the calling thread is blocked in the wait loop below.
                        listener.onThumbCreated(filePath, imageIndex);
                    }

                    @Override
                    public void onImagesEnd() {
                        synchronized (syncObj) {
                            finished[0] = true;
                            syncObj.notifyAll();
                        }
                    }

                    @Override
                    public void onCanceled() {
                        // The caller's listener hears of the cancel before the waiting thread is
                        // released.
                        listener.onCanceled();
                        synchronized (syncObj) {
                            finished[0] = true;
                            syncObj.notifyAll();
                        }
                    }
                });

        // Started before waiting. Because the loop checks the flag under syncObj, a callback that
        // fires before wait is reached still ends the loop.
        frameExtractor.start();

        synchronized (syncObj) {
            try {
                // Looping on the flag absorbs spurious wake-ups. An interruption ends the wait
                // early, so the method can return before extraction finishes.
                while (!finished[0]) {
                    syncObj.wait();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Synchronised on the class so that concurrent cancels do not both act on the same extractor.
     */
    public static synchronized void cancelVideoThumbsFast() {
        Log.i(TAG, "cancelVideoThumbsFast: ");
        if (null != frameExtractor) {
            frameExtractor.cancel();
            // Cleared so that a second cancel does nothing.
            frameExtractor = null;
        }
    }

    public static int concatVideoFiles(String[] inputVideoFiles, String outputVideoFile) {
        return VideoEffect.concatVideoFiles(inputVideoFiles, outputVideoFile);
    }

    /**
     * 从视频文件中截取任意时间段
     */
    public static void interceptVod(String videoPath, long startTime, long endTime, String outFilePath) {
        VideoEffect.interceptVod(videoPath, startTime, endTime, outFilePath);
    }

    public static void interceptAudio(String audioPath, long startTime, long endTime, String outFilePath) {
        VideoEffect.interceptAudio(audioPath, startTime, endTime, outFilePath);
    }

    /**
     * 获取视频时长
     */
    public static long getVideoDuration(String videoPath) {
        return VideoEffect.getVideoDuration(videoPath);
    }

    /**
     * 获取视频宽 像素
     */
    public static long getVideoWidth(String videoPath) {
        return VideoEffect.getVideoWidth(videoPath);
    }

    /**
     * 获取视频高 像素
     */
    public static long getVideoHeight(String videoPath) {
        return VideoEffect.getVideoHeight(videoPath);
    }

    /**
     * 获取视频比特率
     */
    public static long getVideoBitrate(String videoPath) {
        return VideoEffect.getVideoBitrate(videoPath);
    }

    /**
     * 获取视频第一帧
     */
    public static int obtainVideoFirstFrame(String videoPath, String outFile) {
        return VideoEffect.obtainVideoFirstFrame(videoPath, outFile);
    }

    /**
     * 生成视频任意时刻的帧
     */
    public static int obtainVideoAnyFrame(String videoPath, long timeMS, String outFile) {
        return VideoEffect.obtainVideoAnyFrame(videoPath, timeMS, outFile);
    }

    public static int transCodeBeforeUpload(String inputFile, String outputFile) {
        return VideoEffect.transCodeBeforeUpload(inputFile, outputFile);
    }

    /**
     * Blocks until the transcoder reports 100 percent. The network-play rewrite runs inside that
     * callback before the waiter is woken, so the output file is already replaced when this
     * returns. The return value is always 0.
     */
    public static int transCodeBeforeUploadHardware(final String inputFile, final String outputFile) {
        final VideoTranscoder videoTranscoder = new VideoTranscoder();
        // Flag for the wait loop, guarded by the transcoder's monitor, which both this thread and
        // onProgress lock.
        final boolean[] transcoded = new boolean[1];
        videoTranscoder.setSourcePath(inputFile);
        videoTranscoder.setTargetPath(outputFile);
        videoTranscoder.setListener(new VideoTranscoder.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (progress == 100) {
                    optimizeForNetworkPlay(outputFile);
                }
                // The tag passed here equals FBTYPE_PROGRESS_TRANSCODE_LOCAL.
                VideoEffect.logCallback("transcode_local", String.format("%d", progress));
                if (progress == 100) {
                    synchronized (videoTranscoder) {
                        transcoded[0] = true;
                        videoTranscoder.notifyAll();
                    }
                }
            }
        });

        Log.i(TAG, "transCodeBeforeUploadWithUltrafast: before start");
        // Same start-then-wait pattern as createVideoThumbsFast. A 100 reported before wait is
        // reached still ends the loop.
        videoTranscoder.start();

        synchronized (videoTranscoder) {
            try {
                // Only progress 100 sets the flag. An interruption ends the wait early.
                while (!transcoded[0]) {
                    videoTranscoder.wait();
                }
            } catch (Exception e) {

            }
        }

        Log.i(TAG, "transCodeBeforeUploadWithUltrafast: after stop");

        return 0;
    }

    //  超快速转码
    public static int transCodeBeforeUploadWithUltrafast(String inputFile, String outputFile) {
        return VideoEffect.transCodeBeforeUploadWithUltrafast(inputFile, outputFile);
    }

    // 相册里的视频转码
    public static int transCodeBeforeUploadLocalVideo(String inputFile, String outputFile) {
        return VideoEffect.transCodeBeforeUploadLocalVideo(inputFile, outputFile);
    }

    /**
     * Tag strings for logCallback progress reports.
     */
    public static final String FBTYPE_PROGRESS_TRANSCODE = "transcode";
    public static final String FBTYPE_PROGRESS_TRANSCODE_LOCAL = "transcode_local";

    /**
     * Sizes the TextureView to fill its container at a fixed 1280:720 aspect and centres it, so
     * the overflow is cropped equally on both sides. The ratio does not follow mPreviewWidth and
     * mPreviewHeight. Example: a 1080x2160 container gives screenWidth 2160, screenHeight 1080 and
     * s_ratio 2.0. Since 1.777 < 2.0 the else branch runs: targetWidth 2160, targetHeight 1215.
     * The view becomes 1215x2160 with leftMargin -67 and topMargin 0.
     */
    public void resizeTextureView(Context context, TextureView textureView) {
        if (null == textureView) {
            return;
        }
        // The view must already be in a container. This cast runs outside the try block below.
        ViewGroup container = (ViewGroup) textureView.getParent();
        // The long side of the container is taken as the width whatever its orientation, so the
        // later min/max swap always produces a portrait view. If the container has not been laid
        // out yet (0x0), s_ratio is NaN, the else branch runs and the view gets 0x0 until the size
        // watcher fires.
        int screenWidth = Math.max(container.getWidth(), container.getHeight());
        int screenHeight = Math.min(container.getWidth(), container.getHeight());

        // 因为摄像头出来的视频是宽大于高，所以这里翻转一下，便于使视频尽可能大的充满屏幕
        double w_ratio = (double) 1280 / 720;
        double s_ratio = (double) screenWidth / (double) screenHeight;

        android.util.Log.i(TAG, "resizeTextureView: screenWidth" + ": " + screenWidth + " " + "screenHeight" + ": " + screenHeight);

        int targetWidth, targetHeight;
        // A container narrower than 16:9 on its long side, for example 1280x800 (ratio 1.6), takes
        // this branch. Height stays 800 and width becomes (int)(800*1.7778) = 1422. After the swap
        // the view is 800x1422 with leftMargin 0 and topMargin -71.
        if (w_ratio > s_ratio) {
            targetHeight = screenHeight;
            targetWidth = (int) (targetHeight * w_ratio);
        } else {
            targetWidth = screenWidth;
            targetHeight = (int) (targetWidth / w_ratio);
        }
        int w = Math.min(targetWidth, targetHeight);
        int h = Math.max(targetWidth, targetHeight);

        // 就需要裁剪，居中裁剪
        int leftMargin = -(w - screenHeight) / 2, topMargin = -(h - screenWidth) / 2;
        android.util.Log.i(TAG, "resizeTextureView: leftMargin" + ": " + leftMargin + " " + "topMargin" + ": " + topMargin);
        android.util.Log.i(TAG, "resizeTextureView: targetWidth" + ": " + w + " " + "targetHeight" + ": " + h);
        try {
            // Sizes and margins are set only through FrameLayout.LayoutParams. Other layout params
            // are left unchanged and an error is logged.
            if (textureView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
                params.width = w;
                params.height = h;
                params.leftMargin = leftMargin;
                params.topMargin = topMargin;
                textureView.setLayoutParams(params);
            } else {
                Log.e(TAG, "resizeTextureView: surface container must be FrameLayout!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only updates the cached values. They reach the encoder at the next startCamera or
     * startRecord. High uses 720x1280 at 8*1024*1024 = 8388608; Low (544x960) and Normal
     * (576x1024) both use 6291456. Any other value changes only videoResolution.
     */
    @Override
    public void setVideoResolution(IVideoSdkShortVideo.VideoResolution resolution) {
        videoResolution = resolution;
        switch (resolution) {
            case Low:
                videoWidth = 544;
                videoHeight = 960;
                videoBitrate = 6 * 1024 * 1024;
                break;
            case Normal:
                videoWidth = 576;
                videoHeight = 1024;
                videoBitrate = 6 * 1024 * 1024;
                break;
            case High:
                videoWidth = 720;
                videoHeight = 1280;
                videoBitrate = 8 * 1024 * 1024;
                break;
            default:
                break;
        }
    }

    @Override
    public IVideoSdkShortVideo.VideoResolution getVideoResolution() {
        return videoResolution;
    }

    public static enum TransEffect {
        wind,
        squeeze,
        fade,
        wipeLeft,
        wipeRight,
        wipeUp,
        wipeDown
    }

    public static interface SlideCallback {
        void onVideoFileDone(final String outFile);
    }

    /**
     * One slideshow image, with its display time and transition time in milliseconds and the
     * transition to use.
     */
    public static class SlideItem {
        public String imgPath;
        public int showTimeMs;
        public int transTimeMs;
        public TransEffect transEffect;
    }

    /**
     * Cached, so a graph built later starts with the same level. It defaults to 0.
     */
    float longLegsLevel;

    @Override
    public void setLongLegsLevel(float level) {
        // Out-of-range levels throw junit's AssertionFailedError instead of being clamped, unlike
        // the speeds above. NaN fails this check too.
        Assert.assertTrue(0.0f <= level && level <= 1.0f);
        longLegsLevel = level;
        if (null != textureProcessor) {
            textureProcessor.setOpacity(level);
        }
    }

    /**
     * The deformation and tracking filters are switched together. Before startCamera nothing is
     * switched and the setting is not cached, so the next graph uses the filters' own defaults.
     */
    @Override
    public void enableFaceDeformation(boolean enabled) {
        if (faceDeformation != null) {
            faceDeformation.setEnabled(enabled);
        }
        if (faceDetectFilter != null) {
            faceDetectFilter.setEnabled(enabled);
        }
    }

    /**
     * Intensities outside 0..1 are rejected with a log instead of clamped; 0 and 1 themselves are
     * accepted. Values set here live only on the current filter and are not carried into a graph
     * rebuilt by startCamera.
     */
    @Override
    public void setFaceDeformationParams(IVideoSdkShortVideo.eFaceType type, float intensity) {
        if (faceDeformation == null) {
            return;
        }

        if (intensity < 0 || intensity > 1) {
            Log.e(TAG, "value should between 0 and 1");
            return;
        }

        switch (type) {
            case EYE: {
                faceDeformation.setEyeIntensity(intensity);
                break;
            }
            case CHIN:
                faceDeformation.setChinIntensity(intensity);
                break;
            case FACE:
                faceDeformation.setFaceIntensity(intensity);
                break;
            case NOSE:
                faceDeformation.setNoseIntensity(intensity);
                break;
            case CANTHUS:
                faceDeformation.setCanthusIntensity(intensity);
                break;
            case CUTFACE:
                faceDeformation.setCutFaceIntensity(intensity);
                break;
            case FOREHEAD:
                faceDeformation.setForeheadIntensity(intensity);
                break;
            default:
                Log.e(TAG, "error face type: " + type + ", value is " + intensity);
        }
    }

    /**
     * Returns null before the first startCamera. After that the list comes from the current
     * deformation filter.
     */
    @Override
    public ArrayList<IVideoSdkShortVideo.eFaceType> getFaceDeformationCapability() {
        if (faceDeformation != null) {
            return faceDeformation.getFaceTypes();
        }

        return null;
    }


}
