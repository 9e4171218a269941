/*
 * Hybrid page named "report_hybrid"; everything else comes from BaseHybridFragment.
 */
package cn.com.garmetra.module.user.ui.fragment;

import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;

public class HBReportFragment extends BaseHybridFragment {

    @Override
    public String getPageName() {
        return "report_hybrid";
    }
}
