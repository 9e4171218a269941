/*
 * Integer codes shared by the player: player states, surface and decoder kinds, and error codes,
 * plus a mutable per-process config holder. Code compares these by value, so changing a number
 * changes behaviour wherever it is checked.
 */
package com.sina.sinavideo.coreplayer.lqplayer;

public class LQMediaPlayerConstants {
	public static final String version = "1.0.0";
	/**
	 * The numeric order matters. LQPlayerManager moves or restores the views only of players whose
	 * state lies from STATE_OPENED (3) to STATE_PLAYING (7) inclusive. Inserting or renumbering
	 * states changes which players fall in that range.
	 */
	public static class PlayerState {
		public final static int STATE_IDLE = 0;
		public final static int STATE_INITIALIZED = 1;
		public final static int STATE_OPENING = 2;
		public final static int STATE_OPENED = 3;
		public final static int STATE_SEEKING = 4;
		public final static int STATE_BUFFERING = 5;
		public final static int STATE_PLAY_WAIT = 6;
		public final static int STATE_PLAYING = 7;
		public final static int STATE_PAUSED = 8;
		public final static int STATE_PLAY_COMPLETE = 9;
		public final static int STATE_PUASED_SEEKING = 10;
		public final static int STATE_PAUSED_BUFFERING = 11;
		public final static int STATE_RESUME_BUFFERING = 12;
		public final static int STATE_PAUSED_OPENING = 13;
		public final static int STATE_PAUSED_OPENED = 14;
		public final static int STATE_SEEKING_PAUSED = 15;
		public final static int STATE_BUFFERING_PAUSED = 16;
		public final static int STATE_ERROR = 17;
		public final static int STATE_CLOSED = 18;
		/**
		 * 19 is not assigned; STATE_END follows STATE_CLOSED with a gap.
		 */
		public final static int STATE_END = 20;
	};
	
	public static class SurfaceType{
		public static final int SUR_TYPE_UNKNOWN =0;
		public static final int SUR_TYPE_SURFACE =1;
		public static final int SUR_TYPE_SURFACE_TEXTURE =2;
	}
	
	
	/**
	 * Unknown is -1, outside the 0 and 1 used for the two known decoder kinds.
	 */
	public static class DecoderType{
		public static final int DECODER_TYPE_UNKNOWN = -1;
		public static final int DECODER_TYPE_NORMAL = 0;
		public static final int DECODER_TYPE_HARDWARE = 1;
	}
	
	/**
	 * Static and mutable, so its values are shared by every player in the process. player holds
	 * ten int slots, all starting at 0.
	 */
	public static class MultiPlayerConfig{
		public static int[] player  = {0,0,0,0,0,0,0,0,0,0};
		public static boolean isLoadSo = false;
		public static final boolean TRUE = true;
		public static final boolean FALSE = false;
	}
	
	/**
	 * Codes come in three bands: 1 to 4 for generic open failures and 9005 to 9021 for detailed
	 * open failures. 10087 to 10093 covers local file, network, playlist, view and instance-limit
	 * errors.
	 */
	public static class Error
	{
	    // open the file failed
		public static final int OPEN_ERR_FORMAT = 1;
		
	    // can't read the stream
		public static final int OPEN_ERR_IO = 2;
		
	    // the time is out when open
		public static final int OPEN_ERR_TIMEOUT = 3;
		
	    // unknown error
		public static final int OPEN_ERR_UNKNOWN = 4;
		
		public static final int PLAYER_OPEN_ERR_INVALIDDATA			= 9005;
		public static final int PLAYER_OPEN_ERR_PROTOCOL_NOT_FOUND	= 9006;
		public static final int PLAYER_OPEN_ERR_MUXER_NOT_FOUND		= 9007;
		public static final int PLAYER_OPEN_ERR_DECODER_NOT_FOUND	= 9008;
		public static final int PLAYER_OPEN_ERR_PATCHWELCOME		= 9009;
		public static final int PLAYER_OPEN_ERR_BSF_NOT_FOUND		= 9010;
		public static final int PLAYER_OPEN_ERR_FILTER_NOT_FOUND	= 9011;
		public static final int PLAYER_OPEN_ERR_OPTION_NOT_FOUND	= 9012;
		public static final int PLAYER_OPEN_ERR_STREAM_NOT_FOUND	= 9013;
		public static final int PLAYER_OPEN_ERR_HTTP_BAD_REQUEST	= 9014;
		public static final int PLAYER_OPEN_ERR_HTTP_UNAUTHORIZED	= 9015;
		public static final int PLAYER_OPEN_ERR_HTTP_FORBIDDEN		= 9016;
		public static final int PLAYER_OPEN_ERR_HTTP_NOT_FOUND		= 9017;
		public static final int PLAYER_OPEN_ERR_HTTP_OTHER_4XX		= 9018;
		public static final int PLAYER_OPEN_ERR_HTTP_SERVER_ERROR	= 9019;
		public static final int PLAYER_VPLAYER_OPEN_ERR			    = 9020;
		public static final int PLAYER_OPEN_RENDER_FAILURE			= 9021;

		// 本地文件读取错误
		public static final int OPEN_LOCAL_ERR = 10087;
		// can't read the network stream
		public static final int NETWORK_ERR = 10088;
		// 打开m4u8文件失败，可能文件本身有问题
		public static final int OPEN_M4U8_ERR = 10089;
		// 播放的view是无效的
		public static final int SURFACEVIEW_INVALID = 10090;
		// 创建的LQMediaPlayer实例超过最大限制
		public static final int PLAYER_INSTANCE_EXCEEDS_MAX_LIMIT = 10093;
	}
	


}
