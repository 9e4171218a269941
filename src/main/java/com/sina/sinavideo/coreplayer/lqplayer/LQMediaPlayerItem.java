/*
 * Plain holder of the settings a player needs to open one video: path, identifiers, start
 * position, decoding and overlap flags, and caching and live options. LQPlayerManager reads
 * isOverlap to decide whether other players' views are moved aside.
 */
package com.sina.sinavideo.coreplayer.lqplayer;

/**
 * 播放器需要的所有参数都存放在该类
 * 
 */
public class LQMediaPlayerItem {
	public String path; // 播放路径
	public String vid; // 用于存储播放的视频的标识规则和VZPlayer的Item中保持一致
	public String site; // 用于存储播放的站点规则和VZPlayer的Item中保持一致
	public int defType;
	public int startPos;
	public int isOverlap;
	public int decodeType;// 软硬解码
	public boolean is360Vr = false;
	public boolean useCacheDownload;
	public String idOther;
	public boolean isLiveMedia = false;
	public String m3u8Key;
    public boolean isAutoPlay = false;
	
}
