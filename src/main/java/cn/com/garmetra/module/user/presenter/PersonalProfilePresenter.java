/*
 * Binds the personal-profile view to the base presenter, with no behaviour of its own.
 */
package cn.com.garmetra.module.user.presenter;

import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.user.view.PersonalProfileView;

public class PersonalProfilePresenter extends BaseBiuBiuPresenter<PersonalProfileView> {
}
