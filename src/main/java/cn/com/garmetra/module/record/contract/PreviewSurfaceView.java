/*
 * View contract that gives a presenter the preview SurfaceView and the launching Intent; getIntent
 * matches Activity.getIntent.
 */
package cn.com.garmetra.module.record.contract;

import android.content.Intent;
import android.view.SurfaceView;

import com.sn.lib.mvp.MvpView;

public interface PreviewSurfaceView extends MvpView {
    /**
     * 获取预览surface
     *
     * @return surface
     */
    SurfaceView getPreviewSurface();

    /**
     * 获取意图
     *
     * @return 意图
     */
    Intent getIntent();
}
