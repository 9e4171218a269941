/*
 * Wraps a native video cache library: it loads the library, sets the cache directory and size,
 * starts a native cache server, maps network URLs to cache URLs, and queues prefetch downloads.
 * All state is static and shared across instances. The first constructed instance owns the Handler
 * that receives progress and error messages posted through RecvMessage. That handler forwards them
 * to the listener and, when a download reaches 100, starts the next queued one. getCachedURL
 * returns its input path until the cache directory is set, and addDownloadUrl ignores requests
 * until the server is started.
 */
package com.sina.sinavideo.coreplayer.lqplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sina.sinavideo.coreplayer.IVideoPreDownload;
import com.sina.sinavideo.coreplayer.utils.VDLog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class LQMediaCache implements Handler.Callback, IVideoPreDownload {
    
   
    //播放器缓存相关
    private static final String LOG_TAG = "LQMediaCache";
    /**
     * Message code for download progress: arg1 carries a type, arg2 the percent and obj the vid
     * string, as unpacked in handleMessage.
     */
    private static final int TEA_MEDIA_DOWNLOAD_CACHE = 10016;//缓存下载进度
    /**
     * Message code for error reports: arg1 is the error type, arg2 the code and obj the vid
     * string.
     */
    private static final int TEA_MEDIA_DOWNLOAD_ERROR_CODE = 10017;//缓存下载进度错误码上报（有错误了）
    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes, which still fits in an int; passed as the size limit
     * when the cache directory is first set.
     */
    private static final int mDefaultCacheSize = 200*1024*1024; //默认200M 
    
    /**
     * Once-only guard: the first directory given to setCacheDirectory wins and later ones are only
     * logged.
     */
    private static boolean mIsCacheDirSet = false; 
    /**
     * Set before the native start call, so a start that fails is not tried again in this process.
     */
    private static boolean mIsServerStarted = false;
    private Context mContext = null;    
    /**
     * Stays false after a failed library load, so loadLibsOrConfigs tries again on its next call.
     */
    private static boolean isLoadSo = false;
    
    /**
     * Created by the first constructed instance, bound to that instance as callback and to the
     * constructing thread's Looper. Later instances reuse it, so all messages reach the first
     * instance's listener.
     */
    private static Handler myHandler;
    private static LQMediaCache mMediaCache;
    
    private LQMediaCacheListener mListener;
    private static String m_cache_dir = null;
    
    /**
     * Maps a cache URL returned by the native layer back to its vid and original URL; filled by
     * getCachedURL and emptied by removeAll.
     */
    private static Map<String, LQCacheUrlData> mUrlMaps = new HashMap<String, LQCacheUrlData>();
    /**
     * FIFO of downloads waiting while another one runs; addDownloadUrl keeps it at six entries or
     * fewer by dropping the oldest.
     */
    private static Queue<LQCacheUrlData> mWaitingQueue = new LinkedList<LQCacheUrlData>() ;
    public LQMediaCache(Context context){
    	VDLog.i(LOG_TAG, "LQMediaCache()");
    	mContext = context;
    	// The library is loaded before anything else so later native calls can resolve.
    	// Handler(Callback) also requires the constructing thread to have a Looper.
    	loadLibsOrConfigs();
    	if (myHandler == null) {
			myHandler = new Handler(this);
		}
    }
    
    private void initLQMediaCache() {
        
    }
    
    /**
     * Packs the arguments into a pooled Message and posts it to the shared handler, so
     * handleMessage runs on that handler's thread. If no instance has been constructed yet, the
     * message is dropped.
     */
    public static void RecvMessage(int type, int arg1, int arg2, Object obj) {
    	VDLog.i(LOG_TAG, "RecvMessage type: "+type);
    	Message message = Message.obtain();
    	message.what = type;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = obj;
		if (myHandler != null) {
			myHandler.sendMessage(message);
		}
    }

    public boolean handleMessage(Message msg) {
		VDLog.i(LOG_TAG, "myhandler:" + msg.what);
		switch (msg.what) {
		case TEA_MEDIA_DOWNLOAD_CACHE:
			int type = msg.arg1;
			int progress = msg.arg2;
			String vid = (String) msg.obj;
			VDLog.i(LOG_TAG, "vid: " + vid + " progress: " + progress);
			if(mListener != null)
				mListener.onCacheVideoDownloadEvent(type, progress, vid);
			// A finished download frees the single slot. Queue entries up to and including the
			// finished vid are removed, then the first remaining entry with another vid is
			// started. Example: queue [A, B, C] and B finishes, so A and B are polled off, C is
			// started and the queue ends empty. If X finishes while the queue is [A, B], A is
			// started and B stays.
			if (progress == 100) {
				try {
					if (mWaitingQueue instanceof LinkedList<?> ) {
						Iterator<LQCacheUrlData> itt = mWaitingQueue.iterator();
						LQCacheUrlData userIn;
						boolean found = false;
						while (itt.hasNext()) {
							userIn = itt.next();
							if (userIn.vid.equals(vid)) { 
								found = true;
								break;
							}
						}
						// only drop queued entries when the finished vid is actually waiting
						if (found) {
							while ((userIn = mWaitingQueue.poll()) != null) {
								if (userIn != null && userIn.vid.equals(vid)) {							
									VDLog.i(LOG_TAG, "progress: vid " + vid + " is delete"); 
									break;
								}
							}
						}
					}
					LQCacheUrlData userIn;
					while ((userIn = mWaitingQueue.poll()) != null) {
						if (userIn != null && !userIn.vid.equals(vid)) {
							VDLog.i(LOG_TAG,
									"addDownload vid" + userIn.vid
											+ " mWaitingQueueSize "
											+ mWaitingQueue.size());
							native_addDownload(userIn.vid, userIn.orginal_url);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case TEA_MEDIA_DOWNLOAD_ERROR_CODE:
			int err_type = msg.arg1;
			int err_code = msg.arg2;	
			String err_vid = (String)msg.obj;
			if(mListener != null)
				mListener.onCacheVideoDownloadErrorCodeEvent(err_type, err_code, err_vid);
			break;
		default:
			break;

		}
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}
    
    
    /**
     * Lazy singleton without locking; the first context passed is kept and later ones are ignored.
     */
    public static LQMediaCache getInstance(Context context) {
    	if (mMediaCache == null) {
    		mMediaCache = new LQMediaCache(context);
		}
		return mMediaCache;
	}
    
    /**
     * Returns null until getInstance(Context) has run; the public constructor alone does not set
     * it.
     */
    public static LQMediaCache getInstance() {
    	return mMediaCache;
	}
    
    /**
     * The native methods are bound to the library loaded by loadLibsOrConfigs. Calling one before
     * a successful load throws UnsatisfiedLinkError.
     */
    public static native void native_mediaCacheInit(String cache_path, long cache_size) throws IllegalStateException;
    
    public static native void native_mediaCacheUinit() throws IllegalStateException;
    
    /**
     * Loads the library if needed, then initialises the native cache directly. It bypasses the
     * once-only flag that setCacheDirectory uses.
     */
    public static void mediaCacheInit(String cache_path_in, long cache_size_in) throws IllegalStateException{
    	VDLog.i(LOG_TAG, "setPlayerCachePreload: cache_path = " + cache_path_in + " cache_size = " + cache_size_in);
    	loadLibsOrConfigs();
    	native_mediaCacheInit(cache_path_in, cache_size_in);
    }
    
    public static void mediaCacheUinit() throws IllegalStateException{
    	VDLog.i(LOG_TAG, "stopPlayerCachePreload");
        native_mediaCacheUinit();
    }

    public static native int native_startMediaCacheServer() throws  IllegalStateException;
  
    public static native String native_getCachedURL(String vid, String orginal_url) throws IllegalStateException;
    
    public static native int native_addDownload(String vid, String orginal_url) throws IllegalStateException;
    
    public static native int native_getDownloadingTaskCount() throws  IllegalStateException;
    
    public static native void native_removeAllFiles() throws  IllegalStateException;
    
    public static native String native_getDownloadInfo(String vid) throws IllegalStateException;
    
    /**
     * Returns path unchanged when either argument is null or path lacks "http"; otherwise asks the
     * native layer for the URL to play. A result that differs from path is recorded in mUrlMaps so
     * it can be mapped back later. Any exception falls back to path, including the
     * NullPointerException from new File(null) before setCacheDirectory has run. h265_path is only
     * logged.
     */
    public static String getCachedURL(String vid_in, String path, String h265_path) throws IllegalStateException{  
    	VDLog.i(LOG_TAG, "getCachedURL: vid = " + vid_in + " path = "+path + " "+ " h265_path = " + h265_path);
    	if(vid_in == null || path == null)
    		return path;
    	if (!path.contains("http")) {
			return path;
		}
    	try {
    		// mkdir creates only the last directory level, so the parent must already exist.
    		File file = new File(m_cache_dir);
        	if (!file.exists()) {
        		file.mkdir();
    		}
			String url = native_getCachedURL(vid_in, path);
			if (!url.equals(path)) {
				LQCacheUrlData urlData = new LQCacheUrlData();
				urlData.cache_url = url;
				urlData.orginal_url = path;
				urlData.vid = vid_in;
				mUrlMaps.put(url, urlData);
			}
			return url;
		} catch (Exception e) {
            Log.e(LOG_TAG, "getCachedURL err for:" + e);
		}
         return path;
    }
    
	/**
	 * Synchronized so concurrent callers load the library once. A failed load is logged rather
	 * than thrown, and native calls made afterwards will fail.
	 */
	public static synchronized void loadLibsOrConfigs() {
		if (!isLoadSo) {
			try {
				System.loadLibrary("cache");
				isLoadSo = true;
			} catch (UnsatisfiedLinkError e) {
				VDLog.i(LOG_TAG, "UnsatisfiedLinkError e.getMessage():" + e.getMessage());
			} catch (Exception e) {
				VDLog.i(LOG_TAG, "Exception:" + e.toString());
			}
		}
	}

	@Override
	public int startServer() {
    	loadLibsOrConfigs();
    	int ret = 0;
        // A repeat call skips the native start and returns 0.
        if (!mIsServerStarted){        
    		mIsServerStarted = true;
            ret = native_startMediaCacheServer();
            VDLog.i(LOG_TAG, "startServerStatic() ret = " + ret);
        }
        else
        		VDLog.i(LOG_TAG, "startServerStatic: already started");
		initLQMediaCache();
    	return ret;
	}

	/**
	 * Ignored unless the URL contains "http" and the server has started. When the native layer
	 * reports no running download, this one starts at once; otherwise it waits in mWaitingQueue.
	 * Example: with six entries queued, a seventh raises the size to 7 and the loop drops the
	 * head, leaving six. h265_url is only logged.
	 */
	@Override
	public void addDownloadUrl(String orginal_url, String h265_url, String vid_url) {
		VDLog.i(LOG_TAG, "addDownloadUrl() key = " + vid_url + " url = " + orginal_url + " h265_url =" + h265_url);
		if (!orginal_url.contains("http")) {
			return;
		}
		if (!mIsServerStarted) {
    		return;
    	}
		int now_downloading_task_count = native_getDownloadingTaskCount();
		VDLog.i(LOG_TAG, "now_downloading_task_count:"+now_downloading_task_count);
		if (now_downloading_task_count < 1) {
			native_addDownload(vid_url, orginal_url); 
		}else {
			LQCacheUrlData urlData = new LQCacheUrlData();
			urlData.orginal_url = orginal_url;
			urlData.vid = vid_url;
			mWaitingQueue.offer(urlData);
			while (mWaitingQueue.size() > 6) {
				mWaitingQueue.poll();
			}
		}
	}
	
	@Override
	public void removeDownloadUrlByKey(String key) {
		
	}

	/**
	 * Deletes cached files natively and forgets all cache-URL mappings; the waiting queue is left
	 * as it is.
	 */
	@Override
	public void removeAll() {
		VDLog.i(LOG_TAG, "removeAll()");
		native_removeAllFiles();
		mUrlMaps.clear();
		return;
	}
	
	@Override
	public void setCacheMaxCount(int maxCount) {
		VDLog.i(LOG_TAG, "setCacheMaxCount() = " +maxCount);
		return;
	}

	@Override
	public void setCacheMaxSize(int maxSize) {
		VDLog.i(LOG_TAG, "setCacheMaxSize() = " +maxSize);
		return;
	}
	
	/**
	 * Only the first directory is applied, and that call also initialises the native cache with
	 * mDefaultCacheSize.
	 */
	@Override
	public void setCacheDirectory(String dir) {
		VDLog.i(LOG_TAG, "setCacheDirectory(), dir  = " + dir);		
    		setCacheDirectoryStatic(dir);
		return;
	}
	
	private void setCacheDirectoryStatic(String dir) {
		VDLog.i(LOG_TAG, "setCacheDirectoryStatic(), dir  = " + dir);
        if (!mIsCacheDirSet){
            mIsCacheDirSet = true;
            m_cache_dir = dir;
            native_mediaCacheInit(dir, mDefaultCacheSize);
        }
        else
        	VDLog.i(LOG_TAG, "setCacheDirectoryStatic:already set dir");
	}

	/**
	 * Reverse lookup for URLs recorded by getCachedURL; URLs it does not know come back unchanged.
	 */
	public static String getOrginalUrlByCacheUrl(String cacheUrl) {
		LQCacheUrlData urlData = mUrlMaps.get(cacheUrl);
		if (urlData != null && urlData.orginal_url != null) {
			return urlData.orginal_url;
		}
		return cacheUrl;
	}
	
	/**
	 * Asks the native layer again for the same vid and original URL, which also records the
	 * returned URL in mUrlMaps. URLs it does not know come back unchanged.
	 */
	public static String getNewUrlByCacheUrl(String cacheUrl) {
		LQCacheUrlData urlData = mUrlMaps.get(cacheUrl);
		if (urlData != null) {
			if (urlData.orginal_url != null && urlData.vid != null) {
				return getCachedURL(urlData.vid, urlData.orginal_url, null);
			}
		}
		return cacheUrl;
	}
	
	/**
	 * Returns the native download info for the vid behind a recorded cache URL, or an empty string
	 * for a null or unrecorded URL.
	 */
	public static String getCdnipByCacheUrl(String cacheUrl) {
		if (cacheUrl != null) {
			LQCacheUrlData urlData = mUrlMaps.get(cacheUrl);
			if (urlData != null && urlData.vid != null) {
				return native_getDownloadInfo(urlData.vid);
			}
		}
		return "";
	}

	@Override
	public void addDownloadUrlWithHeaders(String url, String vid,
			Map<String, String> headerMap) {
		
	}

	@Override
	public String getUrl(String vid, String sdcard) {
		return null;
	}
}
