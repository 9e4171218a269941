/*
 * Contract for the personal profile page that adds nothing to MvpView.
 */
package cn.com.garmetra.module.user.view;

import com.sn.lib.mvp.MvpView;

public interface PersonalProfileView extends MvpView {
}
