package com.sina.sinavideo.coreplayer.lqplayer;

import android.view.SurfaceView;

import com.sina.sinavideo.coreplayer.utils.VDLog;

/**
 * System (android.media) player path of the engine; holds the SurfaceView its output goes to.
 */
public class LQSplendidPlayer {
	private static final String TAG = "LQSplendidPlayer";
	private static SurfaceView mPlayerSurface = null;

	public static void Uim_Set_Player_Surface(SurfaceView surfaceView) {
		VDLog.i(TAG, "Uim_Set_Player_Surface: " + surfaceView);
		mPlayerSurface = surfaceView;
	}
}
