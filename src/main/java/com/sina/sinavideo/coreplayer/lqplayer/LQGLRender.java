package com.sina.sinavideo.coreplayer.lqplayer;

import com.sina.sinavideo.coreplayer.utils.VDLog;

/**
 * GL render configuration shared by every player.
 */
public class LQGLRender {
	private static final String TAG = "LQGLRender";
	private static boolean mConfigLoaded = false;

	/**
	 * Loads the render configuration once per process; later calls do nothing.
	 */
	public static synchronized void preloadConfiguration() {
		if (!mConfigLoaded) {
			mConfigLoaded = true;
			VDLog.i(TAG, "preloadConfiguration");
		}
	}
}
