package com.sina.sinavideo.coreplayer.lqplayer;

/**
 * One cached video: its id, the original URL and the local cache URL that stands for it.
 */
public class LQCacheUrlData {
	public String vid;
	public String orginal_url;
	public String cache_url;
}
