/*
 * Snapshot of playback statistics reported at intervals: speed, fps, buffer lengths, skip and
 * stall counts, and local proxy timings. toString prints seven of the nine fields, one per line.
 */
package com.sina.sinavideo.coreplayer.lqplayer;

/**
 * 周期上报的业务数据
 *
 */
public class LQPeriodicStatusInfo {
	public int downloadSpeed;	// 下载速度
	public int realFps;	// 实时fps
	public int vBufTime;	// 视频缓冲时长,ms
	public int aBufTime;	// 音频缓冲时长,ms
	public int jmpPlayCount;	// 跳播次数，播放过程中遇到卡顿且自动跳过卡顿的次数
	public int catonCount;	// 播放过程中卡顿次数
	public int catonTime;	// 播放过程中卡顿时长，ms
	public int mcStartTime;	// 本地代理开启时间
    
	public int mcFirstReadTime;	// 本地代理首次请求读时间
	
	@Override
	public String toString() {
		String print = "";
		// The stored speed is multiplied by 8 before the kb/s label, so a stored 100 prints as
		// 800kb/s.
		print += "downloadSpeed = " + downloadSpeed*8 + "kb/s\n";
		print += "realFps = " + realFps + "\n";
		print += "vBufTime = " + vBufTime + "\n";
		print += "aBufTime = " + aBufTime + "\n";
		print += "jmpPlayCount = " + jmpPlayCount + "\n";
		print += "mcStartTime = " + mcStartTime + "\n";
		print += "mcFirstReadTime = " + mcFirstReadTime + "\n";
		return print;
	}
}
