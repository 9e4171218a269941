/*
 * Declares no methods of its own and only extends MvpView.
 */
package cn.com.garmetra.lib.base.hybrid.bridge;

import com.sn.lib.mvp.MvpView;

public interface HybridCallback extends MvpView {
}
