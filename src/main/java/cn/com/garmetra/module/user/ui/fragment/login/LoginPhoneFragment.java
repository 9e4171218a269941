/*
 * Drives the first login step, where the user types a phone number and asks for an SMS code. A
 * TextWatcher on the input shows or hides the clear icon and hint, and enables the get-code button
 * only for text that PhoneNumberValidator accepts. Tapping that button saves the number in
 * phoneNumber and asks UserPresenter to send the SMS. When the presenter calls hideLoading, the
 * fragment opens LoginVerifyCodeFragment with the saved number under the "mobile" argument, so the
 * click must have set phoneNumber before that callback. The status-bar colour is applied when the
 * views are set up and again each time the fragment is shown after being hidden.
 */
package cn.com.garmetra.module.user.ui.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.presenter.UserPresenter;
import cn.com.garmetra.module.user.view.UserInfoView;

import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.KeyboardUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.PhoneNumberValidator;
import com.sn.lib.utils.StatusBarUtil;

public class LoginPhoneFragment extends BaseBiuBiuFragment implements View.OnClickListener, UserInfoView {

    private EditText phoneInput;
    private ImageView clearButton;
    private TextView getCodeButton;
    private RelativeLayout inputLayout;
    private TextView phoneHint;
    /**
     * Holds the number read when get-code is tapped; later edits to the input do not change what
     * hideLoading passes on.
     */
    private String phoneNumber;

    private TextWatcher textWatcher;

    @Override
    public AbsPresenter createPresenter() {
        return createUserPresenter();
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_phone;
    }

    @Override
    public void initViews(View view) {
        phoneInput = (EditText) view.findViewById(R.id.edt_user_login_phone_num);
        clearButton = (ImageView) view.findViewById(R.id.iv_user_login_yzm_delete_line);
        getCodeButton = (TextView) view.findViewById(R.id.tv_user_login_phone_get_yzm);
        phoneHint = (TextView) view.findViewById(R.id.tv_phone_hint);
        inputLayout = (RelativeLayout) view.findViewById(R.id.rl_user_login_input_phone_num);

        // Runs after every findViewById above, because the watcher and click handlers use
        // clearButton, phoneHint and getCodeButton.
        setupListeners();

        setStatusBarColor();
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Other fragments in the same activity also call StatusBarUtil, so the colour is
            // applied again when this fragment becomes visible.
            setStatusBarColor();
        }
        super.onHiddenChanged(hidden);
    }

    private void setupListeners() {

        textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the clear icon and hint with INVISIBLE, which keeps their
                // layout space, so the row does not shift while typing.
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                    phoneHint.setVisibility(View.VISIBLE);
                }else {
                    clearButton.setVisibility(View.INVISIBLE);
                    phoneHint.setVisibility(View.INVISIBLE);
                }

                // Runs on every keystroke, so deleting one digit from a valid number disables the
                // button again.
                if (!TextUtils.isEmpty(s) && PhoneNumberValidator.isValidPhoneNumber(s.toString())) {
                    LogUtils.debug("LoginPhoneFragment", "onTextChanged== " + s);
                    updateGetCodeButton(true);
                }else {
                    LogUtils.debug("LoginPhoneFragment", "onTextChanged== not match" + s);
                    updateGetCodeButton(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        phoneInput.addTextChangedListener(textWatcher);

        phoneInput.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the watcher added in setupListeners, so it no longer updates this fragment's
        // views.
        phoneInput.removeTextChangedListener(textWatcher);
    }

    /**
     * The enabled state and the background always change together: the selector drawable when
     * enabled, the fixed disabled drawable otherwise.
     */
    private void updateGetCodeButton(boolean enable) {
        if (enable) {
            getCodeButton.setEnabled(true);
            getCodeButton.setBackgroundResource(R.drawable.selector_user_login_button_ok);
        }else {
            getCodeButton.setEnabled(false);
            getCodeButton.setBackgroundResource(R.drawable.user_login_button_ok_unenable);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_user_login_yzm_delete_line) {
            // setText("") fires the watcher at once, which sets the icon INVISIBLE and disables
            // get-code; the next line then makes the icon GONE.
            phoneInput.setText("");
            clearButton.setVisibility(View.GONE);
        } else if (id == R.id.tv_user_login_phone_get_yzm) {
            // The cast relies on mPresenter holding the UserPresenter returned by createPresenter;
            // the number read here is the one hideLoading forwards.
            phoneNumber = phoneInput.getText().toString();
            ((UserPresenter) mPresenter).requestSmsSend(phoneNumber);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                KeyboardUtils.hideKeyboard(activity);
            }
        }
    }

    /**
     * Both login fragments get their presenter from UserPresenter.getInstance().
     */
    public UserPresenter createUserPresenter() {
        return UserPresenter.getInstance();
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {

    }

    @Override
    public void onLoginSuccess(boolean isFollowing, UserInfo userInfo) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // The code has been sent: continue to the verification code page
        LogUtils.debug("LoginPhoneFragment", "onVerifyFinished");
        LogUtils.log("phone message send finished with phone number is " + phoneNumber);
        LoginVerifyCodeFragment loginVerifyCodeFragment = new LoginVerifyCodeFragment();
        Bundle bundle = new Bundle();
        // The "mobile" key is the one LoginVerifyCodeFragment.onNewIntent reads back; the new
        // fragment goes into the fl_user_login container.
        bundle.putString("mobile", phoneNumber);
        loginVerifyCodeFragment.setArguments(bundle);
        addFragment(loginVerifyCodeFragment, R.id.fl_user_login, true);
    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public String getPageName() {
        return "login_input_phone_number";
    }

    @Override
    public MvpView getViewContract() {
        return this;
    }

    private void setStatusBarColor() {
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.color_pink_3), 0);
    }
}
