/*
 * Callbacks a player uses to report to its owner: preparation and open success, size and duration
 * changes, buffering, position and completion. It also reports errors, decoder changes, a new DLNA
 * URL, and string-map reports filed under an action name. Implementers must supply every method.
 */
package com.sina.sinavideo.coreplayer.lqplayer;

import java.util.Map;

public interface LQMediaPlayerListener {
    public void onPrepared();
	public void onOpenSucess();
	public void onVideoSizeChanged(int width, int height);
	public void onErrorReport(int errType, int errCode);
	public void onBufferingUpdate(int percent, int position);
	public void onBufferingStart();
	public void onComplete();
    public void onUpdatePlayPosition(int msec);
    public void onUpdateDuration(int msec);
    public void onDecoderStatusReport(int decoderType, String decoderName);
    public void onDecodeTypeChange(int decodeType);
    public void onDLNANewVideoUrl(String newUrl);
    public void onMsgReport(String action, Map<String, String> msgParams);
    public void onELogReport(String action, Map<String, String> msgParams);
    public void onVLogReport(String action, Map<String, String> msgParams);
    public void onCatonAnalysis(String urlInfo);
}
