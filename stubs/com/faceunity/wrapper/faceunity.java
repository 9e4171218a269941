// Stand-in for the FaceUnity Nama SDK JNI wrapper (com.faceunity.wrapper.faceunity); no tracking or rendering.
package com.faceunity.wrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Items created from packages get increasing handles and keep the parameters set on them;
 * rendering passes the input through (the texture id is returned unchanged, image buffers are
 * left as they are).
 */
public class faceunity {
    private static int sNextItem = 1;
    private static final Map<Integer, Map<String, Object>> sItems = new HashMap<Integer, Map<String, Object>>();
    private static boolean sSetup;
    private static int sMaxFaces = 1;
    private static int sFrameId;

    /**
     * This stub makes no EGL context and always returns the handle 1, whereas the Nama SDK creates
     * an offscreen EGL context for its rendering.
     */
    public static synchronized int fuCreateEGLContext() {
        return 1;
    }

    public static synchronized void fuReleaseEGLContext() {
    }

    /**
     * All three data arrays are ignored and setup always reports success, whereas the Nama SDK
     * authenticates with the authpack before anything renders.
     */
    public static synchronized int fuSetup(byte[] v3data, byte[] ardata, byte[] authpack) {
        sSetup = true;
        return 1;
    }

    public static synchronized int fuSetMaxFaces(int maxFaces) {
        int old = sMaxFaces;
        sMaxFaces = maxFaces;
        return old;
    }

    public static synchronized int fuLoadAnimModel(byte[] data) {
        return data != null ? 1 : 0;
    }

    /**
     * Any non-null array gets a new handle without its bytes being read; the Nama SDK loads the
     * item bundle from them.
     */
    public static synchronized int fuCreateItemFromPackage(byte[] data) {
        if (data == null) {
            return 0;
        }
        int item = sNextItem++;
        sItems.put(item, new HashMap<String, Object>());
        return item;
    }

    public static synchronized int fuItemSetParam(int item, String name, double value) {
        return setParam(item, name, value);
    }

    public static synchronized int fuItemSetParam(int item, String name, String value) {
        return setParam(item, name, value);
    }

    private static int setParam(int item, String name, Object value) {
        Map<String, Object> params = sItems.get(item);
        if (params == null) {
            return 0;
        }
        params.put(name, value);
        return 1;
    }

    public static synchronized void fuDestroyItem(int item) {
        sItems.remove(item);
    }

    public static synchronized void fuDestroyAllItems() {
        sItems.clear();
    }

    public static synchronized void fuOnDeviceLost() {
    }

    public static synchronized int fuRenderToTexture(int texIn, int w, int h, int frameId, int[] items, int flags) {
        sFrameId = frameId;
        return texIn;
    }

    public static synchronized int fuRenderToNV21Image(byte[] img, int w, int h, int frameId, int[] items, int flags) {
        sFrameId = frameId;
        return 0;
    }

    public static synchronized int fuRenderToI420Image(byte[] img, int w, int h, int frameId, int[] items, int flags) {
        sFrameId = frameId;
        return 0;
    }
}
