// Stand-in for the EGL extension that stamps a frame's time on a window surface: under Robolectric
// EGL draws nothing, so a stamped frame is handed to the encoder stand-in (ShadowSurfaceEncoder)
// whose input surface the current thread draws on.
package cn.com.garmetra.shadows;

import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EGLExt.class)
public class ShadowEGLExt {

    @Implementation
    protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nsecs) {
        ShadowSurfaceEncoder.framePresented(nsecs);
        return true;
    }
}
