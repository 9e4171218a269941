/*
 * Hybrid container screen registered at the router path /common/hybrid.pg. It takes its behaviour
 * from BaseHybridContainerActivity and overrides only toolbar setup and pointer-capture handling.
 */
package cn.com.garmetra.module.common.ui.activity;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cn.com.garmetra.lib.base.hybrid.activity.BaseHybridContainerActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

@Route(path = "/common/hybrid.pg")
public class CommonHBActivity extends BaseHybridContainerActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void initToolbar(Toolbar toolbar, TextView title, TextView option) {
            if (PatchProxy.proxy(new Object[]{toolbar, title, option}, this, changeQuickRedirect, false, 1287, new Class[]{Toolbar.class, TextView.class, TextView.class}, void.class).isSupported) {
                return;
            }
        // Only the title text is set; the toolbar and option views are left unchanged here.
        title.setText("h5 title");
    }

    /**
     * Pointer-capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
