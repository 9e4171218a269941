/*
 * Creates EGL sync objects for an EGL display and waits on them on a background command thread,
 * reporting each outcome through a SyncListener. The constructor binds the native peer and records
 * the display's native handle; startWaitThread must precede asyncWait, which creates a sync object
 * and queues a wait command; the wait thread runs the native wait and calls the listener.
 * stopWaitThread ends the thread, and finalize releases native state.
 */
package com.sina.modularmedia.jni;

import android.opengl.EGLDisplay;
import android.os.Build;

import com.sina.modularmedia.support.Command;
import com.sina.modularmedia.support.CommandThread;
import com.sina.modularmedia.support.Logger;

import java.lang.ref.WeakReference;

import junit.framework.Assert;

public class EglSync extends JniBase {

    public interface SyncListener {
        void onWaitResult(int result);
    }

    private static final String TAG = "EglSync";

    public static final int WAIT_RESULT_OK = 100;
    public static final int WAIT_RESULT_TIMEOUT = 101;
    public static final int WAIT_RESULT_ERROR = 102;

    private long nativeEglDisplay;
    private WaitThread waitThread;

    static {

        native_initClass();
    }

    public EglSync(EGLDisplay display) {

        native_initObject(new WeakReference<EglSync>(this));

        // getNativeHandle exists only from API 21; older releases expose the handle as an int
        // through getHandle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            nativeEglDisplay = display.getNativeHandle();
        else
            nativeEglDisplay = display.getHandle();
    }


    public void asyncWait(int timeout, SyncListener listener) {

        Assert.assertTrue(waitThread != null);

        // A new native sync object is created on the caller's thread for every call, and only the
        // wait itself is moved to the wait thread.
        long nativeEglSync = this.createObject(nativeEglDisplay);
        waitThread.waitObject(nativeEglSync, timeout, listener);
    }


    public void startWaitThread() {

        // Repeated calls keep the running thread instead of starting a second one.
        if (waitThread == null) {
            waitThread = new WaitThread();
            waitThread.start();
        }
    }


    public void stopWaitThread() {

        if (waitThread != null) {
            waitThread.exit();
            waitThread = null;
        }
    }


    @Override
    protected void finalize() {
        Logger.verbose(TAG, "finalize");
        native_finalize();
    }


    // Following is the native methods.

    private static native void native_initClass();
    private native void native_initObject(Object weak_this);
    private native void native_finalize();
    private native long createObject(long nativeEglDisplay);
    private native int waitObject(long nativeEglDisplay, long nativeEglSync, int timeout);


    // Wait thread for eglSync object.

    class WaitThread extends CommandThread {

        static final int WAIT_OBJECT = 1;

        void waitObject(long nativeEglSync, int timeout, SyncListener listener) {

            Command cmd = new CommandExt(WAIT_OBJECT, timeout, nativeEglSync, listener);
            commandQueue.push(cmd);
        }

        @Override
        protected void processCommand(Command cmd) {
            if (cmd.commandId == WAIT_OBJECT) {
                final CommandExt that = (CommandExt) cmd;
                // The wait blocks this thread for up to the timeout, and the listener is then
                // called on this wait thread rather than on the thread that queued the request.
                final int result = EglSync.this.waitObject(nativeEglDisplay, that.larg, that.iarg);
                final SyncListener listener = (SyncListener) that.param;
                listener.onWaitResult(result);
            }
        }

        class CommandExt extends Command {
            int iarg;  // wait timeout
            long larg; // native EglSync object
            CommandExt(int cmdId, int arg1, long arg2, Object param) {
                super(cmdId, param);
                iarg = arg1;
                larg = arg2;
            }
        }
    }
}
