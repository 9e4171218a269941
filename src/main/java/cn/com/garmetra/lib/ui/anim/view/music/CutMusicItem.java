package cn.com.garmetra.lib.ui.anim.view.music;

/**
 * 音频对象类
 */
public class CutMusicItem {
    /**
     * 0 绘制波形、裁剪区域和播放进度
     * 1 只绘制原始波形
     */
    public int drawType;
}
