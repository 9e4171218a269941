/*
 * Connects the Android camera to the filter graph. The camera is opened by start, or by the pin 0
 * reader when pin 0 is pulled. Its buffered preview callback turns each frame into an NV21 sample
 * for pin 1. Frame-available signals from the SurfaceTexture become SURFACE_TEXTURE samples when
 * pin 0 is read. Control calls, the pin 0 reader and the frame-available listener all share one
 * lock. It guards the camera, texture, command queue and frame counter, and its wait and notify
 * wake the reader. prepare, start and stop each act only when the filter is in one of the states
 * they check.
 */
package com.sina.modularmedia.filters;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.TimeSource;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.MediaQueue;
import com.sina.modularmedia.filterbase.PushPin;
import com.sina.modularmedia.gles.GlTexture;
import com.sina.modularmedia.pin.MediaPin;
import com.sina.modularmedia.pin.OutputPin;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera source with two outputs. Pin 0 carries SURFACE_TEXTURE preview frames; it is read on the
 * consumer's GL thread, which also owns the preview texture, created there on the first read
 * while running. Pin 1 carries NV21 copies of the preview frames (for face tracking); only the
 * newest frame is kept. Both pins follow the peer's driving mode. The camera opens on start and
 * closes on stop; command 11 (prepare) and 12 (flush) go out on both pins.
 */
@SuppressWarnings("deprecation")
public class CameraSource extends MediaFilter {
    private static final String TAG = "CameraSource";
    /**
     * Longest wait for a frame in one pull of pin 0, so the reader can look at its state again.
     */
    private static final long FRAME_WAIT_MS = 30;

    /**
     * Called from openCamera on whichever thread opened the camera: start, a switch call, or the
     * pin 0 reader.
     */
    public interface OpenFailedListener {
        void onOpenFailed();
    }

    /**
     * Called on the caller's thread after the switch attempt has finished.
     */
    public interface SwitchResultListener {
        void onSwitchResult(boolean success);
    }

    /**
     * Used only to read the display rotation; when null, the rotation is taken as 0 degrees.
     */
    private final Activity activity;
    private final PushPin videoPin;
    private final PushPin framePin;
    /**
     * Created only when pin 1 connects in Pull mode. When non-null, frames and commands for pin 1
     * are queued instead of pushed.
     */
    private MediaQueue frameQueue;

    /**
     * Guards camera, videoCommands, pendingFrames and the texture fields. notifyAll on it wakes a
     * reader blocked in readVideo.
     */
    private final Object lock = new Object();
    private final List<MediaData> videoCommands = new ArrayList<MediaData>();
    /**
     * Counts frame-available signals since the last pin 0 frame. readVideo resets it to 0, so
     * several signals yield a single frame.
     */
    private int pendingFrames;

    private Camera camera;
    private int facing;
    private int previewWidth = 1280;
    private int previewHeight = 720;
    private int frameWidth;
    private int frameHeight;
    private int rotation;
    /**
     * Set before switchTo waits for the lock, so a focusAt call that gets the lock first returns
     * early.
     */
    private volatile boolean switching;
    private TimeSource timeSource;
    private OpenFailedListener openFailedListener;

    /**
     * These three are created and released only on the thread that reads pin 0.
     */
    private GlTexture previewTexture;
    private SurfaceTexture surfaceTexture;
    private Thread textureThread;

    /**
     * @param frontFacing true to start with the front camera
     */
    public CameraSource(Activity activity, boolean frontFacing) {
        this.activity = activity;
        this.facing = frontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;

        videoPin = new PushPin(this);
        videoPin.setRequiredMode(DrivingMode.Both);
        videoPin.setFormats(MediaFormat.SURFACE_TEXTURE);
        // Used only when pin 0 is pulled; in Push mode frames are never built for it.
        videoPin.addListener(new OutputPin.PullSource() {
            @Override
            public MediaData read() {
                return readVideo();
            }
        });
        outputPins.add(videoPin);

        framePin = new PushPin(this);
        framePin.setRequiredMode(DrivingMode.Both);
        framePin.setFormats(MediaFormat.NV21);
        // The pull reader is attached only after connection, once the negotiated mode is known. In
        // Push mode onNv21Frame pushes frames directly.
        framePin.addListener(new MediaPin.PinAdapter() {
            @Override
            public void onConnected(MediaPin pin) {
                if (pin.getDrivingMode() == DrivingMode.Pull) {
                    frameQueue = new MediaQueue();
                    framePin.addListener(new OutputPin.PullSource() {
                        @Override
                        public MediaData read() {
                            return frameQueue.pop();
                        }
                    });
                }
            }
        });
        outputPins.add(framePin);

        // Needs no configuration before prepare, so the filter is ready as soon as it is built.
        setState(State.Ready);
    }

    /**
     * Takes effect at the next open, where the nearest supported size is chosen.
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setTimeSource(TimeSource timeSource) {
        this.timeSource = timeSource;
    }

    public void setOpenFailedListener(OpenFailedListener listener) {
        openFailedListener = listener;
    }

    /**
     * Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT.
     */
    public int getFacing() {
        return facing;
    }

    public Camera getCamera() {
        synchronized (lock) {
            return camera;
        }
    }

    public boolean isSwitching() {
        return switching;
    }

    @Override
    public void prepare() {
        // Command 11 reaches the pins before the state becomes Prepared.
        if (getState() == State.PreparePending) {
            deliver(new CommandData(11));
            setState(State.Prepared);
        }
    }

    @Override
    public void start() {
        if (getState() == State.Prepared || getState() == State.Paused) {
            setState(State.Running);
            synchronized (lock) {
                // The preview starts once the GL reader has made the texture; with pin 0 unused
                // the frames still reach pin 1.
                if (videoPin.getDrivingMode() == DrivingMode.Push || !videoPin.isConnected()) {
                    openCamera(null);
                }
                // Wakes a reader already waiting, so it sees Running and creates the texture
                // without waiting out its timeout.
                lock.notifyAll();
            }
        }
    }

    @Override
    public void stop() {
        if (getState() == State.Running || getState() == State.Paused || getState() == State.Prepared) {
            synchronized (lock) {
                // The pin 0 texture is not released here. The reader releases it when it reads
                // command 12 on its own thread.
                closeCamera();
            }
            setState(State.StopPending);
            deliver(new CommandData(12));
        }
    }

    /**
     * Opens the camera with the given facing if it is not the current one. Only valid after start.
     */
    public void switchCamera(int cameraFacing) {
        // Returns without doing anything when the requested facing is already active.
        if (cameraFacing == facing) {
            return;
        }
        switchTo(cameraFacing);
    }

    /**
     * Swaps front and back; the listener hears whether the other camera opened.
     */
    public void switchCameraWithCallback(SwitchResultListener listener) {
        int target = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        boolean success = switchTo(target);
        if (listener != null) {
            listener.onSwitchResult(success);
        }
    }

    /**
     * Holds the lock across close and reopen, so the reader and focusAt cannot see a half-switched
     * camera. If the new camera fails to open, the previous facing is restored and reopened on the
     * same texture, and false is returned. The open-failed listener has already been told of the
     * failure by then.
     */
    private boolean switchTo(int cameraFacing) {
        switching = true;
        try {
            synchronized (lock) {
                int previous = facing;
                facing = cameraFacing;
                if (camera == null) {
                    // not previewing: the facing applies at the next open
                    return true;
                }
                closeCamera();
                if (openCamera(surfaceTexture)) {
                    return true;
                }
                facing = previous;
                openCamera(surfaceTexture);
                return false;
            }
        } finally {
            switching = false;
        }
    }

    /**
     * Focuses on a point of the preview view: (x, y) inside a view of width x height, mapped to
     * the camera's -1000..1000 area space.
     */
    public void focusAt(float x, float y, int width, int height) {
        synchronized (lock) {
            if (camera == null || width <= 0 || height <= 0 || switching) {
                return;
            }
            try {
                Camera.Parameters params = camera.getParameters();
                if (params.getMaxNumFocusAreas() > 0) {
                    // Maps the view onto -1000..1000: a tap at x=540 in a 1080-wide view gives 0.
                    // The area is 200 units square and clamped at the edges, so x=0 gives left
                    // -1000 and right -900.
                    int cx = (int) (x / width * 2000 - 1000);
                    int cy = (int) (y / height * 2000 - 1000);
                    Rect rect = new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100));
                    List<Camera.Area> areas = new ArrayList<Camera.Area>();
                    areas.add(new Camera.Area(rect, 1000));
                    params.setFocusAreas(areas);
                    if (params.getMaxNumMeteringAreas() > 0) {
                        params.setMeteringAreas(areas);
                    }
                    List<String> modes = params.getSupportedFocusModes();
                    if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                    camera.setParameters(params);
                }
                // Runs even when focus areas are unsupported, so a tap still triggers a focus
                // pass.
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                Log.e(TAG, "focusAt failed: " + e);
            }
        }
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    /**
     * Pin 0 reader, on the consumer's GL thread: commands first, then a frame when one is ready.
     */
    private MediaData readVideo() {
        synchronized (lock) {
            // Commands go out before frames, so a flush is never overtaken by a frame queued
            // behind it.
            if (!videoCommands.isEmpty()) {
                MediaData command = videoCommands.remove(0);
                if (((CommandData) command).getCommand() == 12) {
                    // Released here because this is the thread that created the texture.
                    releaseTexture();
                }
                return command;
            }
            // Done lazily on the reader's thread, which owns the texture.
            if (getState() == State.Running && surfaceTexture == null) {
                createTexture();
                openCamera(surfaceTexture);
            }
            if (pendingFrames == 0) {
                try {
                    // Bounded wait, woken by a new frame, a command or start.
                    lock.wait(FRAME_WAIT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // A command that arrived during the wait is returned by the next read, ahead of this
            // frame.
            if (pendingFrames == 0 || surfaceTexture == null || !videoCommands.isEmpty()) {
                return null;
            }
            pendingFrames = 0;
            VideoData frame = new VideoData();
            frame.setFormat(MediaFormat.SURFACE_TEXTURE);
            frame.setSurfaceTexture(surfaceTexture);
            frame.setTextureId(previewTexture.getTextureId());
            frame.setThread(textureThread);
            frame.setWidth(frameWidth);
            frame.setHeight(frameHeight);
            frame.setRotation(rotation);
            // Stamped at read time, not capture time.
            frame.setTimestampUs(now());
            return frame;
        }
    }

    private void createTexture() {
        previewTexture = new GlTexture();
        surfaceTexture = new SurfaceTexture(previewTexture.getTextureId());
        // Recorded so consumers know which thread owns the texture.
        textureThread = Thread.currentThread();
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture texture) {
                synchronized (lock) {
                    pendingFrames++;
                    lock.notifyAll();
                }
            }
        });
    }

    private void releaseTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
        textureThread = null;
        // Resetting the count keeps stale signals from producing a frame on the next texture.
        pendingFrames = 0;
    }

    /**
     * Called with the lock held. Returns false (and tells the open-failed listener) when the
     * camera cannot be opened or configured.
     */
    private boolean openCamera(SurfaceTexture texture) {
        // Already open: returns true without attaching the given texture.
        if (camera != null) {
            return true;
        }
        int cameraId = findCamera(facing);
        try {
            // findCamera returns -1 only when no cameras exist; Camera.open() then picks the
            // default camera.
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
            if (camera == null) {
                throw new RuntimeException("no camera");
            }
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
                frameWidth = size.width;
                frameHeight = size.height;
            } else {
                // With no supported size list, the requested size is assumed.
                frameWidth = previewWidth;
                frameHeight = previewHeight;
            }
            params.setPreviewFormat(ImageFormat.NV21);
            List<String> modes = params.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(params);
            rotation = cameraRotation(cameraId);
            if (texture != null) {
                // Null when pin 0 is pushed or unconnected. The preview then runs without a
                // texture and only feeds pin 1.
                camera.setPreviewTexture(texture);
            }
            // NV21 uses 12 bits per pixel, so 1280x720 needs 1382400 bytes. With two buffers the
            // camera can fill one while the other is being handled.
            int bufferSize = frameWidth * frameHeight * 3 / 2;
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    onNv21Frame(data, cam);
                }
            });
            camera.startPreview();
            Log.i(TAG, "camera " + cameraId + " opened, preview " + frameWidth + "x" + frameHeight);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "open camera failed: " + e);
            // Releases a camera that opened but failed during setup.
            closeCamera();
            if (openFailedListener != null) {
                openFailedListener.onOpenFailed();
            }
            return false;
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                // The callback is removed before stopping. release runs even if stopping threw.
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "stop preview failed: " + e);
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Runs on the camera callback thread.
     */
    private void onNv21Frame(byte[] data, Camera cam) {
        if (data == null) {
            return;
        }
        // Frames are dropped unless the filter is Running and pin 1 is connected. They are also
        // dropped when pin 1 is in neither Pull nor Push mode.
        if (getState() == State.Running && framePin.isConnected()) {
            VideoData frame = new VideoData();
            frame.setFormat(MediaFormat.NV21);
            // Cloned because the buffer is handed back to the camera below and will be
            // overwritten.
            frame.setBuffer(ByteBuffer.wrap(data.clone()));
            frame.setWidth(frameWidth);
            frame.setHeight(frameHeight);
            frame.setRotation(rotation);
            frame.setTimestampUs(now());
            if (frameQueue != null) {
                frameQueue.addKeepingLatest(frame);
            } else if (framePin.getDrivingMode() == DrivingMode.Push) {
                framePin.pushData(frame);
            }
        }
        // Returned in every case, including dropped frames; otherwise both buffers would stay out
        // and previews would stop arriving.
        cam.addCallbackBuffer(data);
    }

    /**
     * Commands go to both pins: queued for pin 0's reader (or pushed), queued or pushed on pin 1.
     */
    private void deliver(CommandData command) {
        if (videoPin.isConnected()) {
            // In Push mode, pin 0 gets the command straight away. In Pull mode it is queued for
            // readVideo, and the reader is woken.
            if (videoPin.getDrivingMode() == DrivingMode.Push) {
                videoPin.pushData(command);
            } else {
                synchronized (lock) {
                    videoCommands.add(command);
                    lock.notifyAll();
                }
            }
        }
        if (framePin.isConnected()) {
            // Each pin gets its own command object.
            CommandData copy = new CommandData(command.getCommand());
            if (frameQueue != null) {
                frameQueue.push(copy);
            } else {
                framePin.pushData(copy);
            }
        }
    }

    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size s : sizes) {
            // Score is the area difference plus the width and height differences; the first lowest
            // score wins. For a request of 1280x720: 1280x960 scores 307200+0+240=307440, and
            // 1920x1080 scores 1152000+640+360=1153000, so 1280x960 is chosen. The long casts keep
            // the area products from overflowing.
            long diff = Math.abs((long) s.width * s.height - (long) previewWidth * previewHeight)
                    + Math.abs(s.width - previewWidth) + Math.abs(s.height - previewHeight);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = s;
            }
        }
        return best;
    }

    private static int findCamera(int cameraFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                return i;
            }
        }
        // Falls back to camera 0 if none has the facing, or -1 if there are no cameras.
        return count > 0 ? 0 : -1;
    }

    /**
     * Clockwise rotation that makes the frame upright for the activity's current display rotation.
     */
    private int cameraRotation(int cameraId) {
        // No camera id, so there is no orientation to read.
        if (cameraId < 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        if (activity != null) {
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
                default: break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera with orientation 270 on a display rotated 90 gives 0. Back camera with
            // orientation 90 on a display rotated 90 gives 0; the +360 keeps the result
            // non-negative.
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private long now() {
        // Without a time source, uses System.nanoTime in microseconds, a monotonic clock.
        return timeSource != null ? timeSource.getTimeUs() : System.nanoTime() / 1000;
    }
}
