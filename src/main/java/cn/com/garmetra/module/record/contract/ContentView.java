/*
 * Marker view contract that declares nothing beyond MvpView's own methods.
 */
package cn.com.garmetra.module.record.contract;

import com.sn.lib.mvp.MvpView;

public interface ContentView extends MvpView {
}
