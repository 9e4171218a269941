package cn.com.garmetra.module.user.view;

import com.sn.lib.mvp.MvpView;

/**
 * Declares nothing of its own beyond what MvpView provides.
 */
public interface TestView extends MvpView {
}
