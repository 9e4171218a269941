/*
 * Hosts hybrid content in a dialog-styled container by reporting dialog style and hiding the
 * toolbar; everything else comes from the base container.
 */
package cn.com.garmetra.module.common.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.hybrid.activity.BaseHybridContainerActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

@Route(path = "/common/hybridDialog.pg")
public class HybridDialogActivity extends BaseHybridContainerActivity {
    public static ChangeQuickRedirect patchRedirect;

    @Override
    public boolean isDialogStyle() {
        return true;
    }

    @Override
    public void configureToolbar(Toolbar toolbar, TextView tvTitle, TextView tvSubTitle) {
        // When a patch redirect is installed and reports this call as handled, the body is
        // skipped; otherwise the toolbar is simply hidden.
        if (PatchProxy.proxy(new Object[]{toolbar, tvTitle, tvSubTitle}, this, patchRedirect, false, 1288,
                new Class[]{Toolbar.class, TextView.class, TextView.class}, Void.TYPE).isSupported) {
            return;
        }
        toolbar.setVisibility(View.GONE);
    }
}
