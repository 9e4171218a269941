// Stand-in for the PinGuo skin-prettify SDK's obfuscated GL context class (us.pinguo.pgskinprettifyengine.a_2).
package us.pinguo.pgskinprettifyengine;

/**
 * Offscreen GL context for the engine: a(version) picks the GLES version, a(shared) creates the
 * context, b() makes it current, a() destroys it. No real EGL work is done.
 */
public class a_2 {
    private int mVersion = 2;
    private boolean mCreated;
    private boolean mCurrent;

    public void a(int glVersion) {
        mVersion = glVersion;
    }

    public void a(Object sharedContext) {
        mCreated = true;
    }

    public void b() {
        if (mCreated) {
            mCurrent = true;
        }
    }

    public void a() {
        mCurrent = false;
        mCreated = false;
    }
}
