/*
 * Single-method callback that passes one boolean for each change.
 */
package cn.com.garmetra.lib.base.callback;

/**
 * 由承载视频页的 Activity 实现，接收视频页是否允许下拉刷新的变化
 */
public interface HostStateListener {

    void onStateChanged(boolean isRefreshEnable);
}
