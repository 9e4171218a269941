package com.sina.modularmedia.jni;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sina.modularmedia.support.Logger;

import java.lang.ref.WeakReference;

/*
 * Base class of JNI classes. Add an event handler to the JNI class, make JNI instance can sending
 * event to java world and handling the event here.
 * **/
public class JniBase {

    private static final String TAG = "JniBase";

    static {
        // Loaded before any subclass's static native initializer can run.
        System.loadLibrary("modularmedia");
    }

    private EventHandler mEventHandler;
    private long mNativeContext;
    private boolean mSyncEvent;

    protected void setSyncEvent(boolean sync) {
        mSyncEvent = sync;
    }


    /*
     * Overwrite the method to handle native events.
     * **/
    protected void onNativeEvent(int type, int arg1, int arg2, Object param) {

    }


    /*
     * Called from native world to handling native event.
     * **/
    @SuppressWarnings("unused")
    private static void postEventFromNative(Object weakObj, int type, int arg1, int arg2, Object obj) {

        // The object was already collected, so the event is dropped.
        final JniBase self = (JniBase) ((WeakReference) weakObj).get();
        if (self == null)
            return;

        // In sync mode the event is handled on the native calling thread, without going through
        // the handler.
        if (self.mSyncEvent) {
            self.onNativeEvent(type, arg1, arg2, obj);
        }
        else if(self.mEventHandler != null) {
            Message msg = self.mEventHandler.obtainMessage(type, arg1, arg2, obj);
            self.mEventHandler.sendMessage(msg);
        }
    }


    public JniBase() {

        // Events go to the creating thread's looper, or to the main looper if that thread has
        // none.
        Looper looper = Looper.myLooper();

        if (looper != null) {
            // Let me go with myself thread.
            mEventHandler = new EventHandler(looper);
        }
        else {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                // Let me go with main thread.
                mEventHandler = new EventHandler(mainLooper);
            }
            else {
                // Just not to handle event.
                mEventHandler = null;
            }
        }
    }



    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
           // With a zero native context, queued events are dropped instead of dispatched.
           if (mNativeContext == 0) {
               Logger.warn(TAG, "JniBase went away with unhandled events");
               return;
           }
           onNativeEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
        }
    }
}
