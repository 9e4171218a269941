/*
 * Keeps one process-wide set of face-beautification settings and loads Faceunity bundles from app
 * assets on a dedicated HandlerThread. Load requests are posted to CreateItemHandler, which reads
 * the asset, creates the native item and reports the handle or bytes to FaceEffectListener on the
 * worker thread. Setters and on...Selected methods only change fields; updateBeautyParams pushes
 * them to a beauty item. Some fields come from SharedPreferences at construction and are written
 * back by saveParams. Results that arrive with no listener set are dropped, and the load methods
 * need the handler that clearInst releases.
 */
package com.sina.sinavideo.faceunity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.faceunity.wrapper.faceunity;

import java.io.IOException;
import java.io.InputStream;

public class FaceEffectManager extends FaceEffect {

    private static final String TAG = "FaceEffectManager";

    /**
     * The worker reads v3.bundle and anim_model.bundle and hands both byte arrays to
     * onBaseDataLoaded. Either array is null if its read failed.
     */
    public void loadBaseData() {
        mCreateItemHandler.sendMessage(Message.obtain(mCreateItemHandler, CreateItemHandler.LOAD_BASE_DATA));
    }

    /**
     * The worker creates the native beauty item from face_beautification.bundle and reports its
     * handle through onBeautyItemLoaded.
     */
    public void loadBeautyItem() {
        mCreateItemHandler.sendMessage(Message.obtain(mCreateItemHandler, CreateItemHandler.LOAD_BEAUTY_ITEM));
    }

    public void loadMagicItem() {
        // A magic load that is still queued is dropped, so quick repeated calls load only the
        // latest name. The name is captured into the message when it is sent.
        mCreateItemHandler.removeMessages(CreateItemHandler.HANDLE_MAGIC_ITEM);
        mCreateItemHandler.sendMessage(Message.obtain(mCreateItemHandler, CreateItemHandler.HANDLE_MAGIC_ITEM, mMagicFileName));
    }

    /**
     * The thread is started before getLooper, which waits until the looper exists. loadParams then
     * overwrites the field defaults with the saved values.
     */
    private FaceEffectManager(Context applicationContext) {
        this.mContext = applicationContext;
        mCreateItemThread = new HandlerThread("CreateItemThread");
        mCreateItemThread.start();
        mCreateItemHandler = new CreateItemHandler(mCreateItemThread.getLooper());
        sp = applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        loadParams();
    }

    /**
     * Only the context from the first call is kept and used for asset access. Later calls return
     * the same instance and ignore their argument.
     */
    public static synchronized FaceEffectManager getInst(Context context) {
        if (s_inst == null) {
            s_inst = new FaceEffectManager(context);
        }
        return s_inst;
    }

    /**
     * Quits the worker thread and drops the reference.
     */
    public static synchronized void clearInst() {
        // A later getInst builds a new instance, with a fresh worker thread, and reloads the saved
        // parameters.
        if (s_inst != null) {
            s_inst.release();
        }
        s_inst = null;
    }

    /**
     * Red level, filter level, face shape, shape level and the precise-blur value are not
     * persisted, so they always restart from their field defaults.
     */
    private void loadParams() {
        mFaceBeautyColorLevel = sp.getFloat(PREF_COLOR_LEVEL, DEFAULT_COLOR_LEVEL);
        mFaceBeautyBlurLevel = sp.getFloat(PREF_SKIN_LEVEL, DEFAULT_SKIN_LEVEL);
        mFaceBeautyCheekThin = sp.getFloat(PREF_THIN_LEVEL, DEFAULT_THIN_LEVEL);
        mFaceBeautyEnlargeEye = sp.getFloat(PREF_ENLARGE_LEVEL, DEFAULT_ENLARGE_LEVEL);
        mFilterIndex = sp.getInt(PREF_FILTER_INDEX, 0);
        mMagicIndex = sp.getInt(PREF_MAGIC_INDEX, 0);
        // A saved magic index of -1 is read back as 0.
        if(mMagicIndex == -1) mMagicIndex = 0;
        mFilterName = sp.getString(PREF_FILTER_NAME, DEFAULT_FILTER_NAME);
        mMagicFileName = sp.getString(PREF_MAGIC_NAME, DEFAULT_MAGIC_NAME);
    }

    /**
     * Writes the same eight keys that loadParams reads. apply() commits asynchronously, so the
     * method returns before the data is on disk.
     */
    public void saveParams() {
        SharedPreferences.Editor edit = sp.edit();
        edit.putFloat(PREF_COLOR_LEVEL, mFaceBeautyColorLevel);
        edit.putFloat(PREF_SKIN_LEVEL, mFaceBeautyBlurLevel);
        edit.putFloat(PREF_THIN_LEVEL, mFaceBeautyCheekThin);
        edit.putFloat(PREF_ENLARGE_LEVEL, mFaceBeautyEnlargeEye);
        edit.putInt(PREF_FILTER_INDEX, mFilterIndex);
        edit.putInt(PREF_MAGIC_INDEX, mMagicIndex);
        edit.putString(PREF_FILTER_NAME, mFilterName);
        edit.putString(PREF_MAGIC_NAME, mMagicFileName);
        edit.apply();
    }

    public int getFilterIndex() {
        return mFilterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.mFilterIndex = filterIndex;
    }

    public int getMagicIndex() {
        return mMagicIndex;
    }

    public void setMagicIndex(int magicIndex) {
        this.mMagicIndex = magicIndex;
    }

    public void setColorLevel(float colorLevel) {
        mFaceBeautyColorLevel = colorLevel;
    }

    public void setRedLevel(float redLevel) {
        mFaceBeautyRedLevel = redLevel;
    }
    public float getRedLevel() {
        return mFaceBeautyRedLevel;
    }

    public float getColorLevel() {
        return mFaceBeautyColorLevel;
    }

    public void setSkinLevel(float blurLevel) {
        // Stores the level on a scale six times larger: 0.5 becomes 3.0, which matches
        // DEFAULT_SKIN_LEVEL. getSkinLevel divides by 6, so 3.0 reads back as 0.5.
        mFaceBeautyBlurLevel = blurLevel * 6;
    }
    public float getSkinLevel() {
        return mFaceBeautyBlurLevel / 6;
    }

    public void setThinLevel(float beautyCheekThin) {
        mFaceBeautyCheekThin = beautyCheekThin;
    }

    public float getThinLevel() {
        return mFaceBeautyCheekThin;
    }

    public void setEnlargeLevel(float beautyEnlargeEye) {
        mFaceBeautyEnlargeEye = beautyEnlargeEye;
    }

    public float getEnlargeLevel() {
        return mFaceBeautyEnlargeEye;
    }

    public void setFaceEffectListener(FaceEffectListener faceEffectListener) {
        mFaceEffectListener = faceEffectListener;
    }

    private void release() {

        // From API 18, quitSafely still handles messages that are already due and drops only
        // delayed ones. quit() on older versions drops everything that is still pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mCreateItemThread.quitSafely();
        } else {
            mCreateItemThread.quit();
        }
        // After this, the load methods and onEffectSelected have no handler to post to.
        mCreateItemThread = null;
        mCreateItemHandler = null;
    }

    private Context mContext;
    private HandlerThread mCreateItemThread;
    private Handler mCreateItemHandler;

    /**
     * Runs on CreateItemThread, so asset reads, native item creation and every listener callback
     * happen off the caller's thread.
     */
    class CreateItemHandler extends Handler {

        final static int HANDLE_CREATE_ITEM = 1;
        final static int HANDLE_MAGIC_ITEM = 2;
        final static int LOAD_BASE_DATA = 3;
        final static int LOAD_BEAUTY_ITEM = 4;

        CreateItemHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int item;
            switch (msg.what) {
                case HANDLE_CREATE_ITEM:
                    try {
                        String effectName = (String) msg.obj;
                        // "none" means no sticker: the item is reported as 0 and no asset is read.
                        // Otherwise the buffer is sized by available() and filled with a single
                        // read.
                        if(!effectName.equals("none")) {
                            InputStream is = mContext.getAssets().open(effectName);
                            byte[] itemData = new byte[is.available()];
                            int len = is.read(itemData);
                            Log.e(TAG, "effect len " + len);
                            is.close();
                            item = faceunity.fuCreateItemFromPackage(itemData);
                        }else {
                            item = 0;
                        }
                        if (mFaceEffectListener != null) {
                            mFaceEffectListener.onNewEffectItemLoaded(item);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case HANDLE_MAGIC_ITEM:
                    try {
                        String effectName = (String) msg.obj;
                        // Same flow as HANDLE_CREATE_ITEM, but the result goes to
                        // onNewMagicItemLoaded.
                        if(!effectName.equals("none")) {
                            InputStream is = mContext.getAssets().open(effectName);
                            byte[] itemData = new byte[is.available()];
                            int len = is.read(itemData);
                            Log.e(TAG, "magic item len " + len);
                            is.close();
                            item = faceunity.fuCreateItemFromPackage(itemData);
                        }else {
                            item = 0;
                        }
                        if (mFaceEffectListener != null) {
                            mFaceEffectListener.onNewMagicItemLoaded(item);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case LOAD_BASE_DATA:
                    byte[] v3, animModel;
                    v3 = readBundle("v3.bundle");

                    animModel = readBundle("anim_model.bundle");
                    if (mFaceEffectListener != null) {
                        mFaceEffectListener.onBaseDataLoaded(v3, animModel);
                    }
                    break;
                case LOAD_BEAUTY_ITEM:
                    // Bytes from readBundle are passed straight to fuCreateItemFromPackage, even
                    // when the read returned null.
                    byte[] itemData = readBundle("face_beautification.bundle");
                    item = faceunity.fuCreateItemFromPackage(itemData);
                    if (mFaceEffectListener != null) {
                        mFaceEffectListener.onBeautyItemLoaded(item);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The buffer is sized from available(), and the whole asset is expected in one read. The
     * method returns null if the asset cannot be opened or read.
     */
    private byte[] readBundle(String s) {
        byte[] bytes = null;
        try {
            InputStream is = mContext.getAssets().open(s);
            bytes = new byte[is.available()];
            is.read(bytes);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }

    private FaceEffectListener mFaceEffectListener;

    private static FaceEffectManager s_inst;

    private static final String PREFERENCE_NAME = "beauty_profile";
    private static final String PREF_COLOR_LEVEL = "pref_color_level";
    private static final String PREF_SKIN_LEVEL = "pref_skin_level";
    private static final String PREF_THIN_LEVEL = "pref_thin_level";
    private static final String PREF_ENLARGE_LEVEL = "pref_enlarge_level";
    private static final String PREF_FILTER_NAME = "pref_filter_name";
    private static final String PREF_FILTER_INDEX = "pref_filter_index";
    private static final String PREF_MAGIC_NAME = "pref_magic_name";
    private static final String PREF_MAGIC_INDEX = "pref_magic_index";

    private static final String DEFAULT_FILTER_NAME = "origin";
    private static final String DEFAULT_MAGIC_NAME = "none";

    private static final float DEFAULT_COLOR_LEVEL = 0.5f;
    /**
     * Skin level is kept on the scale used by setSkinLevel, so this default of 3 corresponds to
     * 0.5 from getSkinLevel.
     */
    private static final float DEFAULT_SKIN_LEVEL = 2f + 1;
    private static final float DEFAULT_THIN_LEVEL = 0.5f;
    private static final float DEFAULT_ENLARGE_LEVEL = 0.5f;
    private static final float DEFAULT_FILTER_LEVEL = 0.6f;


    private float mFilterLevel = DEFAULT_FILTER_LEVEL;
    private float mFaceBeautyColorLevel = DEFAULT_COLOR_LEVEL;
    private float mFaceBeautyBlurLevel = DEFAULT_SKIN_LEVEL;
    private float mFaceBeautyALLBlurLevel = 1.0f;
    private float mFaceBeautyCheekThin = DEFAULT_THIN_LEVEL;
    private float mFaceBeautyEnlargeEye = DEFAULT_ENLARGE_LEVEL;
    /**
     * Red level uses the color default of 0.5 and is neither loaded from nor saved to preferences.
     */
    private float mFaceBeautyRedLevel = DEFAULT_COLOR_LEVEL;
    private int mFaceShape = 3;
    private float mFaceShapeLevel = 0.5f;

    private String mFilterName = DEFAULT_FILTER_NAME;
    /**
     * Starts as "none", so a first onEffectSelected("none") returns early and posts nothing.
     */
    private String mEffectFileName = DEFAULT_MAGIC_NAME;
    private String mMagicFileName = DEFAULT_MAGIC_NAME;
    private int mFilterIndex = 0;
    private int mMagicIndex = 0;

    private SharedPreferences sp = null;

    /**
     * 传变化的参数给faceunity库
     *
     * @param mFaceBeautyItem 美颜道具
     */
    public void updateBeautyParams(int mFaceBeautyItem) {
        // Sends all ten values on every call, changed or not, to the item handle passed in, such
        // as the one given by onBeautyItemLoaded. Changes made through setters reach the item only
        // on the next call.
        faceunity.fuItemSetParam(mFaceBeautyItem, "filter_level", mFilterLevel);       // filter_level 滤镜强度
        faceunity.fuItemSetParam(mFaceBeautyItem, "color_level", mFaceBeautyColorLevel); // color_level 美白
        faceunity.fuItemSetParam(mFaceBeautyItem, "blur_level", mFaceBeautyBlurLevel); // blur_level 磨皮
        faceunity.fuItemSetParam(mFaceBeautyItem, "skin_detect", mFaceBeautyALLBlurLevel); // 精准磨皮
        faceunity.fuItemSetParam(mFaceBeautyItem, "filter_name", mFilterName);         // filter_name 滤镜

        faceunity.fuItemSetParam(mFaceBeautyItem, "cheek_thinning", mFaceBeautyCheekThin); // cheek_thinning 瘦脸
        faceunity.fuItemSetParam(mFaceBeautyItem, "eye_enlarging", mFaceBeautyEnlargeEye); // eye_enlarging 大眼
        faceunity.fuItemSetParam(mFaceBeautyItem, "face_shape", mFaceShape); // 美型
        faceunity.fuItemSetParam(mFaceBeautyItem, "face_shape_level", mFaceShapeLevel); // 美型参数 0.0-1.0

        faceunity.fuItemSetParam(mFaceBeautyItem, "red_level", mFaceBeautyRedLevel); //红润 0.0 - 1.0
    }

    @Override
    protected void onBlurLevelSelected(int progress) {
        // Stores the raw progress with no scaling, unlike setSkinLevel. For example, progress 3
        // makes getSkinLevel return 0.5.
        mFaceBeautyBlurLevel = progress;
    }

    @Override
    protected void onALLBlurLevelSelected(int progress) {
        mFaceBeautyALLBlurLevel = progress;
    }

    @Override
    protected void onCheekThinSelected(int progress, int sumProgress) {
        // The ratio is computed in float: 30 of 100 gives 0.3. A sumProgress of 0 gives Infinity,
        // or NaN when progress is also 0, with no exception.
        mFaceBeautyCheekThin = (1.0f * progress) / sumProgress;
    }

    @Override
    protected void onColorLevelSelected(int progress, int sumProgress) {
        mFaceBeautyColorLevel = 1.0f * progress / sumProgress;
    }

    @Override
    protected void onEffectSelected(String value) {
        // Selecting the name that was last requested does nothing. Otherwise any queued create
        // request is dropped, so only the newest selection is loaded.
        if (value.equals(mEffectFileName)) {
            return;
        }
        mCreateItemHandler.removeMessages(CreateItemHandler.HANDLE_CREATE_ITEM);
        mEffectFileName = value;
        mCreateItemHandler.sendMessage(Message.obtain(mCreateItemHandler, CreateItemHandler.HANDLE_CREATE_ITEM, mEffectFileName));
    }

    /**
     * Not part of FaceEffect. The name is updated before loadMagicItem so that the posted message
     * carries it, and saveParams will persist it.
     */
    public void onMagicSelected(String value) {
        if (value.equals(mMagicFileName)) {
            return;
        }
        mMagicFileName = value;
        loadMagicItem();
    }

    @Override
    protected void onFilterLevelSelected(int progress, int sumProgress) {
        mFilterLevel = (1.0f * progress) / sumProgress;
    }

    @Override
    protected void onEnlargeEyeSelected(int progress, int sumProgress) {
        mFaceBeautyEnlargeEye = (1.0f * progress) / sumProgress;
    }

    @Override
    public void onFilterSelected(String value) {
        mFilterName = value;
    }

    @Override
    protected void onRedLevelSelected(int progress, int sumProgress) {
        mFaceBeautyRedLevel = (1.0f * progress) / sumProgress;
    }

    @Override
    protected void onFaceShapeLevelSelected(int progress, int sumProgress) {
        mFaceShapeLevel = (1.0f * progress) / sumProgress;
    }

    @Override
    protected void onFaceShapeSelected(int value) {
        mFaceShape = value;
    }

    /**
     * All callbacks arrive on CreateItemThread. An item handle of 0 stands for the "none"
     * selection.
     */
    public interface FaceEffectListener{
        void onBaseDataLoaded(byte[] v3, byte[] animModel);
        void onNewMagicItemLoaded(int item);
        void onNewEffectItemLoaded(int item);
        void onBeautyItemLoaded(int item);
    }
}
