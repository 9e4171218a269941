/*
 * Warps the face in each video frame on the GPU, using face landmarks that arrive on a second
 * input. Landmark packets are queued as they arrive. On each frame, process drains the queue and
 * keeps the first face of the latest non-empty packet. It reorders and scales that face's points
 * and renders the input texture through an embedded fragment shader into the filter's own texture.
 * The warp strengths live in the intensities array and are sent to the shader as one uniform. The
 * shader program, framebuffer, render texture and eye mask are created on the first enabled frame
 * and released by a flush in the Prepared state. A flag with a one-second grace period decides
 * whether a frame is warped or passed through unchanged.
 */
package com.sina.modularmedia.filters;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DataPacket;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.MediaQueue;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filterbase.PushPin;
import com.sina.modularmedia.filters.MagicToneFilters.context.AssetTextureLoader;
import com.sina.modularmedia.filters.MagicToneFilters.context.ContextHolder;
import com.sina.modularmedia.gles.FrameBuffer;
import com.sina.modularmedia.gles.Texture2D;
import com.sina.modularmedia.gles.TextureInput;
import com.sina.modularmedia.pin.InputPin;
import com.sina.modularmedia.pin.MediaPin;
import com.sina.sinavideo.IVideoSdkShortVideo;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import zeusees.tracking.FaceInfo;
import zeusees.tracking.FaceTracking;

/**
 * Has one GL texture input, an optional COORDINATES_2D face input and one GL texture output. GL
 * objects are created inside process, so all GL work runs on the thread that calls process.
 */
public class FaceDeformationFilter extends MediaFilter implements PinConnector.PinCallback {

    /**
     * Maps shader slots to tracker points: shader outlinePoints[k] is tracker point pointOrder[k].
     * It has 106 entries, which scaleLandmarks checks. Its largest value is 105, so a landmark
     * array needs at least 212 ints (x,y pairs).
     */
    private static int [] pointOrder  = new int[]{
            11,10,9,8,7,6,5,102,66,82,81,80,57,78,77,76,0,97,95,96,100,101,98,99,49,56,18,68,16,17,14,15,13,19,84,29,
            79,28,24,73,70,75,74,21,23,22,69,88,89,46,87,86, 94,1,53,59,67,12,27,104,85,20,47,51,62,83,58,60,44,54,71,48,
            34,3,72,41,43,52,35,91,90, 92,31,93,45,37,39,38,26,33,50,4,30,32,64,65,61,40,36,25,42,2,103,63,55,105
    };
    /**
     * Defaults to false, and process returns every frame untouched until setEnabled(true) is
     * called.
     */
    private boolean enabled = false;
    /**
     * Fixed at construction; when false, faceInputPin and faceQueue stay null, and process never
     * sees a face.
     */
    private boolean           hasFaceInput = true;
    private PullPin           inputPin     = null;
    private PullPin           faceInputPin = null;
    /**
     * Filled by the face pin's listener and drained completely on every process call, so packets
     * never pile up across frames.
     */
    private MediaQueue        faceQueue    = null;
    private PushPin           outputPin    = null;
    private PinConnector      pinConnector = null;
    private FaceTracking faceTracker =null;

    /**
     * -1 means no mask is loaded; loadEyeMaskTexture and handleFlush test for it before deleting.
     */
    private int eyeMaskTexture=-1;
    /**
     * Non-null only from the first enabled frame until a flush in Prepared state; isEffectReady
     * checks it before any uniform is set.
     */
    private TextureInput effectProgram = null;
    private FrameBuffer  frameBuffer   = null;
    private Texture2D    renderTexture = null;

    /**
     * Output size, oriented as portrait (width <= height). It is set once when renderTexture is
     * created and is also the target scale for landmarks.
     */
    private int width  = 0;
    private int height = 0;

    /*记录最近一次有人脸的时间，无人脸超过一定时间后才切换成纯预览模式*/
    private long                    lastFaceTime    = 0;
    /**
     * The flag value is uploaded as the shader's notUseFilter uniform, and the shader warps only
     * when it is 0 (FILTER_ACTIVE).
     */
    private static final int        FILTER_ACTIVE   = 0;//正常工作
    private static final int        FILTER_INACTIVE = 1;//不工作
    /**
     * The initial state and the state after a flush. It makes isEffectReady false, so no uniform
     * uploads happen until setFilterActive moves the flag away from it.
     */
    private static final int FILTER_NO_NEED = 2;//无变脸效果

    /**
     * Only setFilterActive and handleFlush change this.
     */
    private int notUseFilterFlag = FILTER_NO_NEED;

    //保存当前帧的人脸
    private FaceInfo currentFace = null;

    //各变脸类型的强度，下标对应shader中的RESHAPE_INDEX_*
    private float[]         intensities     = new float[7];
    /**
     * Same indices as intensities and the shader's RESHAPE_INDEX_* defines; each setter ignores
     * its value while its slot is false.
     */
    private boolean[]         enabledFaceTypes  = null;

    private Context context =null;

    /**
     * These keep the raw slider values only. Their defaults are not copied into intensities, which
     * stays 0.0 per slot until the matching setter runs.
     */
    private float chinIntensity       = 0.5F;
    private float eyeIntensity        = 0.0F;
    private float noseIntensity       = 0.0F;
    private float faceIntensity       = 0.0F;
    private float foreheadIntensity   = 0.5F;
    private float canthusIntensity    = 0.5F;
    private float cutFaceIntensity    = 0.0F;

    private Handler handler = null;

    /**
     * Builds the pins, picks the supported face types from the device's GLES version, and ends in
     * State.Ready. No GL object is created here.
     */
    public FaceDeformationFilter(boolean hasFaceInput,Context context){
        inputPin = new PullPin(this);
        inputPin.setRequiredMode(DrivingMode.Both);
        inputPin.setFormats(new MediaFormat[]{MediaFormat.GL_TEXTURE_2D});
        inputPin.addListener(new MediaPin.PinListener() {
            @Override
            public void onConnected(MediaPin pin) {
                // Runs only on connect, after construction, so outputPin is already set. If the
                // output side is still undecided (Both), it adopts the driving mode of the pin
                // just connected.
                if(outputPin.getRequiredMode() == DrivingMode.Both) {
                    DrivingMode mode = pin.getDrivingMode();
                    outputPin.setRequiredMode(mode);
                }
            }
        });
        inputPins.add(inputPin);

        this.hasFaceInput = hasFaceInput;
        if(this.hasFaceInput) {
            //初始化人脸输入Pin
            faceInputPin = new PullPin(this);
            // The face input is push-only, so packets come into the listener below instead of
            // being pulled by process.
            faceInputPin.setRequiredMode(DrivingMode.Push);
            faceInputPin.setFormats(new MediaFormat[]{MediaFormat.COORDINATES_2D});
            inputPins.add(faceInputPin);
            //初始化人脸输入Queue
            faceQueue = new MediaQueue();
            // Command packets on the face pin are dropped. Every other packet is queued for the
            // next process call, which casts it to DataPacket and asserts the COORDINATES_2D
            // format.
            faceInputPin.setListener(new InputPin.Processor() {
                @Override
                public int process(MediaData data) {
                    if(data.getType() == MediaType.Command) {
                        return 0;
                    }
                    faceQueue.push(data);
                    return 0;
                }
            });
        }

        outputPin = new PushPin(this);
        outputPin.setRequiredMode(DrivingMode.Both);
        outputPin.setFormats(new MediaFormat[]{MediaFormat.GL_TEXTURE_2D});
        outputPin.addListener(new MediaPin.PinListener() {
            @Override
            public void onConnected(MediaPin pin) {
                // Mirror of the input listener: a still-undecided input pin takes the mode of
                // whatever connects to the output.
                if(inputPin.getRequiredMode() == DrivingMode.Both) {
                    DrivingMode mode = pin.getDrivingMode();
                    inputPin.setRequiredMode(mode);
                }
            }
        });
        outputPins.add(outputPin);

        pinConnector = new PinConnector(inputPin, outputPin, this);

        // Needs a non-null context; getSystemService is called on it directly.
        initFaceTypes(context);

        setState(State.Ready);
    }
    public void setEnabled(boolean flag)
    {
        enabled=flag;
    }
    /**
     * By default only eye (1) and face (3) are enabled. The GLES check can widen this to all seven
     * slots but never narrows it. If the ActivityManager is missing, the two defaults stay.
     */
    private void initFaceTypes(Context context){
        this.context = context;
        //默认情况下支持眼睛和脸颊调节
        enabledFaceTypes= new boolean[7];
        enabledFaceTypes[1]=true;
        enabledFaceTypes[3]=true;
        //检查OpenGL ES版本，OpenGl3以上支持所有的人脸
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am == null) {
            Log.e("FaceDeformation", "reqGlEsVersion: can not get service");
            return;
        }
        ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
        int reqGlEsVersion = configurationInfo.reqGlEsVersion;
        Log.i("FaceDeformation", "reqGlEsVersion is " + reqGlEsVersion);
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x30000 means GLES 3.0.
        // For example, 0x20000 (GLES 2.0) keeps only slots 1 and 3.
        if (reqGlEsVersion >= 0x30000) {
            for(int i = 0;i < enabledFaceTypes.length;++ i) {
                enabledFaceTypes[i] = true;
            }
        }
    }

    /**
     * Returns the enabled slots as enum values in index order 0..6. With the two defaults this is
     * [EYE, FACE].
     */
    public ArrayList<IVideoSdkShortVideo.eFaceType> getFaceTypes(){
        ArrayList<IVideoSdkShortVideo.eFaceType> types = new ArrayList<>();
        for(int i = 0;i < enabledFaceTypes.length;++ i) {
            if (enabledFaceTypes[i] == true) {
                switch (i){
                    case 0:
                        types.add(IVideoSdkShortVideo.eFaceType.CHIN);
                        break;

                    case 1:
                        types.add(IVideoSdkShortVideo.eFaceType.EYE);
                        break;

                    case 2:
                        types.add(IVideoSdkShortVideo.eFaceType.NOSE);
                        break;

                    case 3:
                        types.add(IVideoSdkShortVideo.eFaceType.FACE);
                        break;

                    case 4:
                        types.add(IVideoSdkShortVideo.eFaceType.FOREHEAD);
                        break;

                    case 5:
                        types.add(IVideoSdkShortVideo.eFaceType.CANTHUS);
                        break;

                    case 6:
                        types.add(IVideoSdkShortVideo.eFaceType.CUTFACE);
                        break;
                }
            }
        }
        return types;
    }

    /**
     * Gates every uniform upload. Setters called before the first frame, or while the flag is
     * FILTER_NO_NEED, only store values; refresh and the setup in process send them later.
     */
    private boolean isEffectReady() {
        return effectProgram != null && notUseFilterFlag != FILTER_NO_NEED;
    }

    /**
     * Sets the pixel size the shader uses to turn texture coordinates into pixels. Zero or
     * negative sizes are ignored.
     */
    public void setSurfaceSize(int width, int height) {
        if(width <= 0 || height <= 0 || !isEffectReady()) {
            return;
        }
        effectProgram.setFloat("surfaceWidth" , (float)width);
        effectProgram.setFloat("surfaceHeight" , (float)height);
    }

    /**
     * Sends all seven slots at once, so a single setter call also resends the current values of
     * the other six.
     */
    private void uploadIntensities() {
        if(!isEffectReady()) {
            return;
        }
        effectProgram.setVector("g_intensity", intensities);
    }

    public void setChinIntensity(float intensity){
        if(!enabledFaceTypes[0]) {
            return;
        }
        chinIntensity=intensity;
        // Maps the slider so 0.4 gives no warp. For example, 0.5 gives (0.5-0.4)*0.7 = 0.07 and
        // 1.0 gives 0.42.
        intensities[0]=(chinIntensity - 0.4F) * 0.7F;
        uploadIntensities();
    }

    public void setEyeIntensity(float intensity){
        if(!enabledFaceTypes[1]) {
            return;
        }
        eyeIntensity=intensity;
        // For example, 0.5 gives 1.0. The shader then uses eye_scale = 1.0*0.65+0.1-0.075 = 0.675.
        intensities[1]=eyeIntensity * 2.0F;
        uploadIntensities();
    }

    public void setNoseIntensity(float intensity){
        if(!enabledFaceTypes[2]) {
            return;
        }
        noseIntensity=intensity;
        intensities[2]=noseIntensity;
        uploadIntensities();
    }

    public void setFaceIntensity(float intensity){
        if(!enabledFaceTypes[3]) {
            return;
        }
        faceIntensity=intensity;
        // 0 still gives a nonzero value: (0+0.5)*1.5 = 0.75. The shader turns that into face_scale
        // = (0.75*0.5+0.25)*0.8 = 0.5, so cheek stretching happens even at slider 0.
        intensities[3]=(faceIntensity + 0.5F) * 1.5F;
        uploadIntensities();
    }

    public void setForeheadIntensity(float intensity){
        if(!enabledFaceTypes[4]) {
            return;
        }
        foreheadIntensity=intensity;
        // Centered at 0.5: 0.5 gives 0, 1.0 gives 1.0, 0.0 gives -1.0, so the forehead can move
        // either way.
        intensities[4]=(foreheadIntensity - 0.5F) * 2.0F;
        uploadIntensities();
    }

    public void setCanthusIntensity(float intensity){
        if (!enabledFaceTypes[5]) {
            return;
        }
        canthusIntensity=intensity;
        // Equal to (v-0.5)*5. For example, 0.7 gives 1.0, 0.3 gives -1.0, and 0.5 gives no
        // rotation.
        intensities[5]=(0.5F - canthusIntensity) * -5.0F;
        uploadIntensities();
    }

    public void setCutFaceIntensity(float intensity){
        if (!enabledFaceTypes[6]) {
            return;
        }
        cutFaceIntensity=intensity;
        // Always of opposite sign to the slider. For example, 1.0 gives -1/24 ≈ -0.0417, used as
        // the cut-face factor in the shader.
        intensities[6]= - cutFaceIntensity / 24.0F;
        uploadIntensities();
    }

    /**
     * Uploads the stored intensities again. process calls it right after creating the program, so
     * values set before the first frame take effect.
     */
    public void refresh() {
        uploadIntensities();
    }

    /**
     * Called only with the current frame's face. Frames with no face leave the previous
     * outlinePoints in the shader, so an active warp keeps using the last known positions.
     */
    private void updateOutlinePoints(FaceInfo face, int inW, int inH) {

        if(face == null) {
            return;
        }
        // Sized from the tracker array, while scaleLandmarks writes 212 values. A landmark array
        // shorter than 212 would raise an index exception.
        float [] fLandmarks = new float[(face.landmarks.length)];
        scaleLandmarks(fLandmarks, face.landmarks, inW, inH);
        // The handler gets its own copy, taken before the y-flip below, so its points stay
        // measured from the top, and the flip loop never changes the array it was sent.
        if(handler != null){
            float[] landmarkPoint = new float[face.landmarks.length];
            System.arraycopy(fLandmarks, 0, landmarkPoint, 0,fLandmarks.length);
            Message res =  new Message();
            res.obj = landmarkPoint;
            res.what = 1;
            handler.sendMessage(res);
        }
        // Mirrors each y about the output height. For example, y = 100 with height 1280 becomes
        // 1180.
        for (int i = 0; i < fLandmarks.length; i += 2) {
            fLandmarks[i+1] = height - fLandmarks[i + 1];
        }
        if(!isEffectReady()) {
            return;
        }
        // Uploads the 106 x,y pairs as the shader's outlinePoints array.
        effectProgram.setMatrix("outlinePoints",fLandmarks);
    }

    private void deleteEyeMaskTexture()
    {
        // Needs the GL context that created the texture, so it must run on the same thread as
        // process.
        GLES20.glDeleteTextures(1,new int[] { eyeMaskTexture},0);
        eyeMaskTexture=-1;
    }
    /**
     * Deletes any earlier mask so a reload does not leak a texture id. It loads from
     * ContextHolder.appContext, not the context passed to the constructor.
     */
    private void loadEyeMaskTexture()
    {
        if(-1!=eyeMaskTexture)
            deleteEyeMaskTexture();
        eyeMaskTexture=AssetTextureLoader.loadTexture(ContextHolder.appContext, "filter/EyeMask.png");
        // Binds the mask to unit 1 and points the eyeMaskTexture sampler at unit 1. If another
        // binding replaces unit 1, the shader would sample that texture instead.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, eyeMaskTexture);
        if(isEffectReady()) {
            effectProgram.setInt("eyeMaskTexture", 1);
        }
    }
    //提供对外界的接口
    public void setFilterActive(boolean active) {
        // Switching on happens at once; switching off waits. Each frame with a face sets
        // lastFaceTime, and a no-face call only takes effect once more than 1000 ms have passed
        // since then.
        int flagTemp = active ? FILTER_ACTIVE : FILTER_INACTIVE;
        long timeNow = System.currentTimeMillis();
        boolean bUse = true;
        if(!active) {
            // Example: face at t=5000. No face at t=5600 gives 600 <= 1000, so the call is ignored
            // and the warp stays on. No face at t=6100 gives 1100, so the flag becomes
            // FILTER_INACTIVE. At start lastFaceTime is 0, so the first no-face call always
            // switches.
            if(timeNow - lastFaceTime <= 1000L) {
                bUse = false;
            }
        }
        else {
            lastFaceTime = timeNow;
        }
        if(!bUse) {
            return;
        }
        // Skips a repeated state so the uniform is uploaded only when the state changes.
        if(notUseFilterFlag==flagTemp) {
            return;
        }
        lastFaceTime = timeNow;
        notUseFilterFlag = flagTemp;
        // If the program does not exist yet, only the field changes; the process setup later sends
        // the flag through the other uploads, which depend on isEffectReady.
        if(isEffectReady()) {
            effectProgram.setInt("notUseFilter", notUseFilterFlag);
        }
    }

    @Override
    public MediaData process(MediaData data) {
        // A disabled filter returns the same object it received, with no GL work.
        if(!enabled) return data;
        VideoData inputData = (VideoData) data;
        FaceInfo inputFace = null;
        int Width4=0,Height4=0;
        long timestamp = 0;
        // Drains every queued packet. Only the last packet with a non-empty list counts, and only
        // its first face. timestamp comes from the last packet popped, even an empty one.
        if(faceQueue != null) {
            while(!faceQueue.isEmpty()) {
                DataPacket packet = (DataPacket) faceQueue.pop();
                Assert.assertTrue(packet.getFormat() == MediaFormat.COORDINATES_2D);
                List<FaceInfo> FaceList = (List<FaceInfo> )packet.getTag();
                timestamp = packet.getTimestampUs();
                if (FaceList.size() != 0) {
                    inputFace = FaceList.get(0);
                    // The packet's offset and size are read as the width and height of the image
                    // the landmarks were measured on, and passed on as inW and inH.
                    Width4 = packet.getOffset();
                    Height4 = packet.getSize();
                }
            }
        }

        //保存当前人脸
        currentFace = inputFace;
        // Must run before the setup below. On the very first frame this moves the flag off
        // FILTER_NO_NEED, so isEffectReady is true during setup and its uploads happen.
        if (inputFace != null) {
            setFilterActive(true);
            // Logs how far, in milliseconds, the face packet lags behind the frame.
            Log.i("FaceDeformation", "Face timestamp delay: " + ((inputData.getTimestampUs() - timestamp) / 1000));
        } else {
            setFilterActive(false);
        }
        // Runs on the first enabled frame and on the first frame after a releasing flush. The size
        // is forced to portrait, for example 1280x720 input gives width 720 and height 1280.
        if(renderTexture == null) {
            if (inputData.getHeight() < inputData.getWidth()) {
                width = inputData.getHeight();
                height = inputData.getWidth();
            } else {
                width = inputData.getWidth();
                height = inputData.getHeight();
            }
            renderTexture = new Texture2D(width, height, GLES20.GL_RGBA);
            effectProgram = new TextureInput();
            // The shader source is attached to the input pin's texture input. Width and height
            // must already be set, because setSurfaceSize reads them next.
            effectProgram.setup(inputPin, vertexCode);
            frameBuffer = new FrameBuffer();
            setSurfaceSize(width, height);
            loadEyeMaskTexture();
            refresh();
            // Inside this call the face case ends early because of the grace period, and the
            // no-face case repeats the current flag. In both cases the flag keeps the value set
            // before setup.
            setFilterActive(false);
        }
        // When the filter is inactive, or still FILTER_NO_NEED, the input frame is returned as it
        // is, with no draw.
        if(notUseFilterFlag != FILTER_ACTIVE) {
            return data;
        }

        if(currentFace != null) {
            updateOutlinePoints(currentFace, Width4, Height4);
        }

        // The viewport must match renderTexture's size, or the render would be cropped or scaled.
        GLES20.glViewport(0, 0, width, height);
        // Each frame draws into the same renderTexture, so downstream stages get the same texture
        // id every time and must use the image before the next process call draws over it.
        frameBuffer.attachTexture(renderTexture.getTextureId());
        // Draw with shader program
        effectProgram.draw(inputData);
        // Detach the frame buffer
        frameBuffer.unbind();
        // Create the output descriptor
        VideoData output = new VideoData();
        output.setFormat(MediaFormat.GL_TEXTURE_2D);
        output.setTextureId(renderTexture.getTextureId());
        output.setWidth(width);
        output.setHeight(height);
        output.setThread(Thread.currentThread());
        // Copies the input timestamp so the warped frame stays in sync with the rest of the
        // pipeline.
        output.setTimestampUs(data.getTimestampUs());
        return output;

    }

    @Override
    public void handleCommand(CommandData cmd) {
        // Any command received in PreparePending moves the filter to Prepared; in other states
        // commands are ignored.
        if (getState() == State.PreparePending) {
            setState(State.Prepared);
        }
    }

    @Override
    public void handleFlush(CommandData command) {
        // GL objects are released only in the Prepared state. After the release renderTexture is
        // null, so the next enabled frame builds everything again.
        if(getState() == State.Prepared) {
            if(renderTexture != null) {
                renderTexture.release();
                renderTexture = null;
            }
            if(effectProgram != null) {
                effectProgram.release();
                effectProgram = null;
            }
            if(frameBuffer != null) {
                frameBuffer.release();
                frameBuffer = null;
            }
            if(eyeMaskTexture != -1)
                deleteEyeMaskTexture();
            setState(State.StopPending);
        }
        if(faceTracker != null) {
            faceTracker = null;
        }
        // Always resets the flag, even when nothing was released. The next frame's setFilterActive
        // call then sets it again, and the shader uniform is reloaded.
        notUseFilterFlag = FILTER_NO_NEED;
    }

    /**
     * Reorders tracker points through pointOrder and scales them to the output size. On bad input
     * it only logs and returns, leaving toFloats all zeros.
     */
    private void scaleLandmarks(float[] toFloats, int[] formInts , int w, int h) {
        if(pointOrder.length != 106 || toFloats == null || formInts == null) {
            Log.e("FaceDeformation", "check usage");
            return;
        }
        //按竖屏方向交换宽高
        if(h < w) {
            int tempWidth = w;
            w = h;
            h = tempWidth;
        }
        // Example: tracker 640x480 becomes w=480, h=640. With output 720x1280, rate_w=1.5 and
        // rate_h=2.0, so point (100,200) becomes (150,400). A zero w or h gives an infinite float
        // ratio, not an exception.
        float rate_w = (float)width/((float)w);
        float rate_h = (float)height/((float)h);
        int length = pointOrder.length;
        for (int i = 0; i < length; i++){
            toFloats[2*i] = formInts[2*pointOrder[i]]*rate_w;
            toFloats[2*i+1] = formInts[2*pointOrder[i]+1]*rate_h;
        }
    }
    /**
     * This is fragment shader GLSL (it writes gl_FragColor). When notUseFilter is 0, main scales
     * vTextureCoord to pixels, passes it through processFace and scales it back. Each helper there
     * moves the position that is sampled from, not the pixel that is drawn. All sizes come from
     * the distance between slots 74 and 77 (standardLength). The stretches, the eye enlargement
     * and the mask-weighted canthus rotation use outlinePoints slots after the pointOrder
     * reordering, with strengths read from g_intensity.
     */
    private static final String vertexCode =
            "precision highp float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform float surfaceWidth;\n" +
            "uniform float surfaceHeight;\n" +
            "#define x_y vec2(surfaceWidth, surfaceHeight)\n" +
            "uniform sampler2D eyeMaskTexture;\n" +
            "uniform vec2 outlinePoints[106];\n" +
            "uniform int notUseFilter;\n" +
            "#define RESHAPE_NUM 7\n"+
            "#define RESHAPE_INDEX_CHIN          0       //下巴\n"+
            "#define RESHAPE_INDEX_EYE           1       //眼睛\n"+
            "#define RESHAPE_INDEX_NOSE          2       //鼻子\n"+
            "#define RESHAPE_INDEX_FACE          3       //脸颊\n"+
            "#define RESHAPE_INDEX_FOREHEAD      4       //前额\n"+
            "#define RESHAPE_INDEX_CANTHUS       5       //眼角\n"+
            "#define RESHAPE_INDEX_CUT_FACE      6          //削脸\n"+
            "uniform float g_intensity[RESHAPE_NUM];\n" +
            "vec2 curCoord;\n"+
            "//#define ALTERNATIVE_FOR_ANDROID\n"+
            "#ifndef ALTERNATIVE_FOR_ANDROID\n"+
            "vec2 maskImageSize;\n"+
            "vec2 leftEyeMask;\n"+
            "vec2 rightEyeMask;\n"+
            "vec2 rotateFun(vec2 coord,vec2 circleCenter,vec2 maskCenter,float radius,float intensity)\n"+
            "{\n"+
            "   float currentDistance = distance(coord,circleCenter);\n"+
            "   float infect = currentDistance/radius;\n"+
            "    if (infect<=1.0)\n" +   //在控制半径之内才进行形变
            "       {\n"+
            "//for EyeMask.png\n"
            +"vec2 basicVec=(outlinePoints[77]- outlinePoints[74]);\n"
            +"vec2 normalVec=vec2(basicVec.y,-basicVec.x);\n"
            +"vec2 basicVec_Mask=(leftEyeMask- rightEyeMask);\n"
            +"vec2 normalVec_Mask=vec2(basicVec_Mask.y,-basicVec_Mask.x);\n"
            +"        if(currentDistance<=radius )\n" + //在影响半径之内才进行形变
            "{\n"
            +"    vec2 maskCoord;\n"
            +"    vec4 maskColor;\n"
            +"    vec2 curVec=coord- circleCenter;\n"
            +"    float e1=dot(curVec,basicVec)/(length(basicVec)*length(basicVec));\n"
            +"    float e2=dot(curVec,normalVec)/(length(normalVec)*length(normalVec));\n"
            +"    maskCoord=e1*basicVec_Mask+e2*normalVec_Mask+ maskCenter;\n"
            +"    maskCoord=maskCoord/maskImageSize;\n"
            +"    maskColor = texture2D(eyeMaskTexture,maskCoord);\n"
            +"    infect=maskColor.a;\n"
            +"}\n"+
            "//旋转画面\n"+
            "vec2 rotateCenter=circleCenter;\n"+
            "//旋转角度\n"+
            "float rotateAngle=30.0;\n"+
            "rotateAngle=radians(rotateAngle)*intensity*infect;\n" +
            "float cos=cos(rotateAngle);\n" +
            "float sin=sin(rotateAngle);\n" +
            "if(distance(coord,outlinePoints[74])< radius)\n"+//根据坐标点靠近哪只眼睛决定旋转方向
            "    sin=-sin;\n"+
            "//旋转矩阵\n"+
            "mat3 rotateMat=mat3(cos,-sin,0.0,\n" +
            "        sin,cos,0.0,\n" +
            "        0.0,0.0,1.0);\n" +
            "//计算偏移量矩阵\n"+
            "vec3 deltaOffset;\n" +
            "deltaOffset=rotateMat*vec3(coord.x- rotateCenter.x,coord.y- rotateCenter.y,1.0);\n" +
            "//当前坐标加上偏移量，即旋转后的坐标\n"+
            "coord.x=deltaOffset.x+rotateCenter.x;\n" +
            "coord.y=deltaOffset.y+rotateCenter.y;\n"+
            "}\n"+
            "return coord;\n" +
            "}\n"+"#endif\n"+
            "vec2 stretchFun(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius)\n"+
            "{\n"+
            "    vec2 offset = vec2(0.0);\n"+
            "    vec2 result = vec2(0.0);\n"+
            "    vec2 direction = targetPosition - originPosition;\n"+
            "    float lengthA = length(direction);\n"+
            "    //    if(lengthA<0.0001)   return (textureCoord-direction);\n" +
            "    float infect = distance(textureCoord, originPosition)/radius;\n"+
            "    infect = 1.0-infect;\n"+    //图像在P点附近弯曲的程度
            "    infect = clamp(infect,0.0,1.0);\n"+
            "    offset = direction * infect;\n"+    //此点的偏移量
            "    result = textureCoord - offset;\n"+     //返回变换后的坐标
            "    return result;\n"+
            "}\n"+
            "vec2 enlargeFun(vec2 coord,vec2 circleCenter,float radius,float intensity)\n"+
            "{\n"+
            "    float currentDistance = distance(coord,circleCenter);\n"+
            "    if (currentDistance<=radius)\n"+
            "    {\n"+
            "        float weight = currentDistance/radius;\n"+
            "        weight = 1.0-intensity*(1.0-weight*weight);\n"+
            "        weight = clamp(weight,0.0,1.0);\n"+
            "        coord = circleCenter+(coord-circleCenter)*weight;\n"+
            "    }\n"+
            "    return coord;\n"+
            "}\n"+
            "vec2 narrowFun(vec2 coord,vec2 circleCenter,float radius,float intensity)\n"+
            "{\n"+
            "    float currentDistance = distance(coord,circleCenter);\n"+
            "    if (currentDistance<=radius)\n"+
            "    {\n"+
            "        float weight = currentDistance/radius;\n"+
            "        weight = 1.0-intensity*(1.0-weight*weight);\n"+
            "        weight = clamp(weight,0.0001,1.0);\n"+
            "        coord = circleCenter+(coord-circleCenter)/weight;\n"+
            "    }\n"+
            "    return coord;\n"+
            "}\n"+
            "void  processFace()\n"+
            "{\n"+
            "    vec2 realMouthCenter    = (outlinePoints[98]+outlinePoints[102])*0.5;\n"+
            "    vec2 vDirection         = (outlinePoints[16]-outlinePoints[46])/distance(outlinePoints[46],outlinePoints[16]);\n"+
            "    vec2 srcPoint           = vec2(0.0);\n"+
            "    vec2 dstPoint           = vec2(0.0);\n"+
            "    vec2 offset             = vec2(0.0);\n"+
            "    float radius = 0.0;\n"+
            "    float weight = 1.0;\n"+
            "    float currentDistance = 0.0;\n"+
            "    float irisWidth         = distance(outlinePoints[74],outlinePoints[77]);\n"+
            "    float standardLength    = irisWidth;\n"+
            "    //标准脸\n"+
            "    float face_scale=(g_intensity[RESHAPE_INDEX_FACE]*0.5+0.25)*0.8;\n"+
            "    float eye_scale=g_intensity[RESHAPE_INDEX_EYE]*0.65+0.1-0.075;\n"+
            "    vec2 pChinCenter = outlinePoints[46]+(outlinePoints[16]-outlinePoints[46])*0.7;\n"+
            "    vec2 topHeadPoint = outlinePoints[46]+(outlinePoints[46]-outlinePoints[16])*1.9;\n"+
            "    //enlarge or narrow eyes\n"+
            "    radius = standardLength*0.35;//0.35\n"+
            "    curCoord = enlargeFun(curCoord,outlinePoints[74]+(outlinePoints[77]-outlinePoints[74])*0.05,radius,0.105*eye_scale);    //0.3\n"+
            "    curCoord = enlargeFun(curCoord,outlinePoints[77]+(outlinePoints[74]-outlinePoints[77])*0.05,radius,0.105*eye_scale);    //0.3\n"+
            "    //strech face\n"+
            "    radius      = standardLength;\n"+
            "    srcPoint    = outlinePoints[3];\n"+
            "    dstPoint    = srcPoint+(outlinePoints[44]-srcPoint)*0.065*face_scale;\n"+
            "    curCoord    = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint    = outlinePoints[29];\n"+
            "    dstPoint    = srcPoint+(outlinePoints[44]-srcPoint)*0.065*face_scale;\n"+
            "    curCoord    = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    radius      = standardLength*1.1;\n"+
            "    srcPoint    = outlinePoints[10];\n"+
            "    dstPoint    = srcPoint+(outlinePoints[46]-srcPoint)*0.06*face_scale;//0.06\n"+
            "    curCoord    = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint    = outlinePoints[22];\n"+
            "    dstPoint    = srcPoint+(outlinePoints[46]-srcPoint)*0.06*face_scale;//0.06\n"+
            "    curCoord    = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint    = outlinePoints[13];\n"+
            "    dstPoint    = srcPoint+(pChinCenter-srcPoint)*0.1*face_scale;//0.1\n"+
            "    curCoord    = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint    = outlinePoints[19];\n"+
            "    dstPoint    = srcPoint+(pChinCenter-srcPoint)*0.1*face_scale;//0.1\n"+
            "    curCoord    = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    radius      = standardLength*1.35;\n"+
            "    srcPoint    = outlinePoints[16];\n"+
            "    dstPoint    = srcPoint+(outlinePoints[46]-srcPoint)*0.08*face_scale;//0.08\n"+
            "    curCoord    = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    radius      =standardLength*0.6;//0.6\n"+
            "    pChinCenter = outlinePoints[46]+(outlinePoints[16]-outlinePoints[46])*0.5;\n"+
            "    srcPoint    = outlinePoints[13];\n"+
            "    dstPoint    = srcPoint+(pChinCenter-curCoord)*0.05*face_scale;//0.07\n"+
            "    curCoord    = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint    = outlinePoints[19];\n"+
            "    dstPoint    = srcPoint+(pChinCenter-curCoord)*0.05*face_scale;//0.07\n"+
            "    curCoord    = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint    = outlinePoints[10];\n"+
            "    dstPoint    = srcPoint+(outlinePoints[46]-curCoord)*0.012*face_scale;//0.035   ->20171208\n"+
            "    curCoord    = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint    = outlinePoints[22];\n"+
            "    dstPoint    = srcPoint+(outlinePoints[46]-curCoord)*0.012*face_scale;//0.035   ->20171208\n"+
            "    curCoord    = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint    = outlinePoints[8];\n"+
            "    dstPoint    = srcPoint+(outlinePoints[46]-curCoord)*0.02*face_scale;//0.015  ->20171208\n"+
            "    curCoord    = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint    = outlinePoints[24];\n"+
            "    dstPoint    = srcPoint+(outlinePoints[46]-curCoord)*0.02*face_scale;//0.015   ->20171208\n"+
            "    curCoord    = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    radius      =standardLength*0.35;//0.35\n"+
            "    srcPoint    = outlinePoints[16];\n"+
            "    dstPoint    = srcPoint-(pChinCenter-srcPoint)*0.05*face_scale;//0.03\n"+
            "    curCoord    = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    //五官微调\n"+
            "    //cut face\n"+
            "    vec2 realHeadLeft = outlinePoints[0]+(outlinePoints[0]-outlinePoints[1])*3.0;\n"+
            "    vec2 realHeadRight = outlinePoints[32]+(outlinePoints[32]-outlinePoints[31])*3.0;\n"+
            "    //process left face\n"+
            "    float factor=g_intensity[RESHAPE_INDEX_CUT_FACE];\n"+
            "    radius  = standardLength*0.8;\n"+
            "    srcPoint = realHeadLeft+(realHeadLeft-outlinePoints[43])*0.15;//0.2\n"+
            "    dstPoint = srcPoint+(srcPoint-outlinePoints[43])*factor;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint = outlinePoints[29]+(outlinePoints[29]-outlinePoints[43])*0.1;//0.2\n"+
            "    dstPoint = srcPoint+(srcPoint-outlinePoints[43])*factor;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint = outlinePoints[24]+(outlinePoints[24]-outlinePoints[46])*0.3;//0.2\n"+
            "    dstPoint = srcPoint+(srcPoint-outlinePoints[46])*factor;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint = outlinePoints[21]+(outlinePoints[21]-outlinePoints[46])*0.2;\n"+
            "    dstPoint = srcPoint+(srcPoint-outlinePoints[46])*factor;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    //process right face\n"+
            "    srcPoint = realHeadRight+(realHeadRight-outlinePoints[43])*0.15;//0.2\n"+
            "    dstPoint = srcPoint+(srcPoint-outlinePoints[43])*factor;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint = outlinePoints[3]+(outlinePoints[3]-outlinePoints[43])*0.1;//0.2\n"+
            "    dstPoint = srcPoint+(srcPoint-outlinePoints[43])*factor;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint = outlinePoints[8]+(outlinePoints[8]-outlinePoints[46])*0.3;//0.2\n"+
            "    dstPoint = srcPoint+(srcPoint-outlinePoints[46])*factor;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint = outlinePoints[11]+(outlinePoints[11]-outlinePoints[46])*0.2;\n"+
            "    dstPoint = srcPoint+(srcPoint-outlinePoints[46])*factor;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    //process nose\n"+
            "    float level=g_intensity[RESHAPE_INDEX_NOSE];\n"+
            "    radius=standardLength*0.4;//0.3\n"+
            "    factor=level*0.08;//0.1\n"+
            "    srcPoint=outlinePoints[82];\n"+
            "    dstPoint=srcPoint+(outlinePoints[83]- srcPoint)*factor;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint=outlinePoints[83];\n"+
            "    dstPoint=srcPoint+(outlinePoints[82]- srcPoint)*factor;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    // srcPoint=outlinePoints[80];\n"+
            "    srcPoint=outlinePoints[80]+ (outlinePoints[78]- outlinePoints[80])*0.5;\n"+
            "    dstPoint=srcPoint+(outlinePoints[81]- srcPoint)*factor;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    // srcPoint=outlinePoints[81];\n"+
            "    srcPoint=outlinePoints[81]+(outlinePoints[79]- outlinePoints[81])*0.5;\n"+
            "    dstPoint=srcPoint+(outlinePoints[80]- srcPoint)*factor;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "#ifndef ALTERNATIVE_FOR_ANDROID\n"+
            "    //rotate eyes\n"+
            "    maskImageSize=vec2(1113.0,954.0);\n"+
            "    leftEyeMask=vec2(374.0,238.0);\n"+
            "    rightEyeMask=vec2(732.0,244.0);\n"+
            "    // vec2 temp=leftEyeMask;\n"+
            "    // leftEyeMask=rightEyeMask;\n"+
            "    // rightEyeMask=temp;\n"+
            "    level=g_intensity[RESHAPE_INDEX_CANTHUS];\n"+
            "    factor=level*0.135;//0.1\n"+
            "    radius=standardLength*0.3;//0.4\n"+
            "    srcPoint=outlinePoints[74];\n"+
            "    curCoord = rotateFun(curCoord,srcPoint,leftEyeMask,radius,factor);\n"+
            "    srcPoint=outlinePoints[77];\n"+
            "    curCoord = rotateFun(curCoord,srcPoint,rightEyeMask,radius,factor);\n"+
            "    //process chin\n"+
            "    level=g_intensity[RESHAPE_INDEX_CHIN];//1.0\n"+
            "    vec2 chin_center = outlinePoints[16]+(outlinePoints[16]-realMouthCenter)/distance(outlinePoints[16],realMouthCenter)*standardLength*0.5;\n"+
            "    vec2 chin_left =  chin_center+(outlinePoints[11]-outlinePoints[21])*0.45;\n"+
            "    vec2 chin_right = chin_center+(outlinePoints[21]-outlinePoints[11])*0.45;\n"+
            "    radius = standardLength*0.9;\n"+
            "    srcPoint =  chin_center;\n"+
            "    dstPoint = srcPoint+vDirection*standardLength*0.105*level;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    radius = standardLength;\n"+
            "    srcPoint =  chin_left;\n"+
            "    dstPoint = srcPoint+(srcPoint-outlinePoints[43])*0.0768*level;//srcPoint+vDirection*standardLength*0.125;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint =  chin_right;\n"+
            "    dstPoint = srcPoint+(srcPoint-outlinePoints[43])*0.0768*level;//srcPoint+vDirection*standardLength*0.125;\n"+
            "    curCoord = stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    //process forehead\n"+
            "    level=g_intensity[RESHAPE_INDEX_FOREHEAD];\n"+
            "    vec2 foreHead_Mid=outlinePoints[43]+(outlinePoints[43]- outlinePoints[49])*1.8;\n"+
            "    vec2 foreHead_left=foreHead_Mid+ (outlinePoints[74]- outlinePoints[77])*0.8;\n"+
            "    vec2 foreHead_right=foreHead_Mid+ (outlinePoints[77]- outlinePoints[74])*0.8;\n"+
            "    radius=standardLength*1.0;\n"+
            "    srcPoint=foreHead_Mid;\n"+
            "    dstPoint=srcPoint+(outlinePoints[43]- outlinePoints[49])*0.08*level;\n"+
            "    curCoord=stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint=foreHead_left;\n"+
            "    dstPoint=srcPoint+(outlinePoints[43]- outlinePoints[49])*0.1*level;//0.07\n"+
            "    curCoord=stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "    srcPoint=foreHead_right;\n"+
            "    dstPoint=srcPoint+(outlinePoints[43]- outlinePoints[49])*0.1*level;//0.07\n"+
            "    curCoord=stretchFun(curCoord,srcPoint,dstPoint,radius);\n"+
            "#endif\n"+
            "}\n"+
            "void main(void)\n"+
            "{\n"+
            "   if(0==notUseFilter){\n"+
            "     curCoord = vTextureCoord*x_y;\n"+
            "     processFace();\n"+
            "     curCoord = curCoord/x_y;\n"+
            "   }else{\n"+
            "      curCoord = vTextureCoord;\n"+
            "   }\n"+
            "   gl_FragColor = texture2D(sTexture, curCoord);\n"+
            "}\n";
}
