/*
 * Callback interface whose single method reports a data refresh and whether cached data may be
 * used.
 */
package cn.com.garmetra.lib.base.callback;

/**
 * @ClassName:RefreshCallback
 * @Description: 数据更新的回调接口
 */
public interface RefreshCallback {

    void onRefresh(boolean needCache);

}
