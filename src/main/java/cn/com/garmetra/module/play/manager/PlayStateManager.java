/*
 * Process-wide holder of two play flags, reached through a lazily created singleton. Callers read
 * and write the flags directly as public fields.
 */
package cn.com.garmetra.module.play.manager;

/**
 * 播放状态：移动网络下用户是否已确认继续播放，以及当前是否在播放
 */
public class PlayStateManager {

    /**
     * Volatile, so a thread that sees a non-null instance also sees it fully built.
     */
    private static volatile PlayStateManager instance;

    /** 用户已在移动网络提示框中选择继续播放 */
    public boolean isVisible;

    /** 当前正在播放 */
    public boolean isPlaying;

    private PlayStateManager() {
    }

    public static PlayStateManager getInstance() {
        if (instance == null) {
            synchronized (PlayStateManager.class) {
                if (instance == null) {
                    instance = new PlayStateManager();
                }
            }
        }
        return instance;
    }
}
