/*
 * Handles the second login step: entering the SMS code, resending it, accepting the agreements and
 * submitting. The mobile number arrives in the "mobile" argument and is read in onNewIntent. A
 * one-second Timer sends messages to a Handler, and checkCountDown counts countdown down from 60
 * to zero, after which the resend link becomes clickable; resending restarts that countdown and
 * asks for a new SMS. The submit button is enabled only while VerifyCodeView reports a complete
 * code and the agreement box is checked. Submitting asks UserPresenter to verify; onLoginSuccess
 * then opens LoginHeadNickFragment for a new user or finishes the activity. Tapping either span of
 * the agreement text logs a click event and opens the matching page in the in-app browser.
 */
package cn.com.garmetra.module.user.ui.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.presenter.UserPresenter;
import cn.com.garmetra.module.user.ui.view.VerifyCodeView;
import cn.com.garmetra.module.user.view.UserInfoView;

import com.common.lib.base.ui.activity.BaseActivity;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.KeyboardUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.StatusBarUtil;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录流程中输入验证码界面
 */
public class LoginVerifyCodeFragment extends BaseBiuBiuFragment implements View.OnClickListener, UserInfoView {

    private TextView submitButton;
    private TextView verifyHint;
    private VerifyCodeView verifyCodeView;
    private LinearLayout resendLayout;
    private TextView countdownText;
    private TextView resendText;
    private SNTextView agreementText;
    private SNImageView agreementCheck;

    /**
     * Stays empty until onNewIntent copies the "mobile" argument into it.
     */
    private String mobile = "";
    /**
     * The last completeness state VerifyCodeView reported, so a later agreement toggle can
     * recompute the button without asking the view again.
     */
    private boolean isVerifyFinished = false;
    /**
     * Seconds left before resend is allowed; startCountdown resets it to 60 and each tick lowers
     * it by one.
     */
    private int countdown = 60;

    /**
     * One Timer serves the fragment's whole lifetime; each countdown needs a new TimerTask,
     * because a TimerTask can be scheduled only once.
     */
    Timer timer = new Timer();
    TimerTask resendTask;
    /**
     * Starts true, so only the completeness of the code decides the button until the user unticks
     * the box.
     */
    private boolean agreementChecked = true;

    @Override
    public AbsPresenter createPresenter() {
        return createUserPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_vertify_code;
    }

    @Override
    public void initViews(View view) {
        updateStatusBar();
        submitButton = (TextView) view.findViewById(R.id.tv_user_login_get_start_biu);
        verifyHint = (TextView) view.findViewById(R.id.tv_vertify_hint);
        verifyCodeView = (VerifyCodeView) view.findViewById(R.id.user_login_verify_code_view);
        resendLayout = (LinearLayout) view.findViewById(R.id.ll_user_login_click_and_resend);
        countdownText = (TextView) view.findViewById(R.id.tv_user_login_time_click);
        resendText = (TextView) view.findViewById(R.id.tv_user_login_resend);
        agreementCheck = (SNImageView) view.findViewById(R.id.iv_user_read_agreement);
        agreementText = (SNTextView)view.findViewById(R.id.tv_user_agreement);
        setupListeners();
        startCountdown();
        showKeyboard();
        setupAgreementText();

    }

    private void updateStatusBar(){
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.color_pink_3), 0);
        // The cast assumes the host activity is a BaseActivity; the toolbar is made visible only
        // when it exists.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && activity.getToolbar() != null) {
            activity.getToolbar().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Reads the number LoginPhoneFragment stored under "mobile"; this needs getArguments to be
        // non-null.
        mobile = getArguments().getString("mobile");
        LogUtils.debug("LoginVertifyCodeFrag","initData  " + mobile);

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            updateStatusBar();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes pending tick messages and stops the Timer and the current task, so no more ticks
        // reach this fragment after it is destroyed; any exception from these steps is only
        // printed.
        try {
            handler.removeCallbacksAndMessages(null);
            timer.cancel();
            resendTask.cancel();
            resendTask = null;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UserPresenter createUserPresenter() {
        return UserPresenter.getInstance();
    }
    private void setupListeners() {
        submitButton.setOnClickListener(this);
        resendText.setOnClickListener(this);
        agreementCheck.setOnClickListener(this);

        // These callbacks are the only place isVerifyFinished changes from user input; completing
        // the code enables submit only if agreementChecked is also true.
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                updateSubmitButton(true);
                LogUtils.debug("LoginVerifyCodeFragment", "verifyCode input complete");
            }

            @Override
            public void onInputIncomplete() {
                updateSubmitButton(false);
            }
        });

    }

    private void updateSubmitButton(boolean isVerifyFinished) {
        this.isVerifyFinished = isVerifyFinished;
        // Example: a complete code (true) with the box unticked (false) gives enable false;
        // ticking the box later calls this again with the stored true and enables the button.
        boolean enable = isVerifyFinished && agreementChecked;
        submitButton.setEnabled(enable);
        submitButton.setBackgroundResource(enable ? R.drawable.selector_user_login_button_ok : R.drawable.user_login_button_ok_unenable);
    }

    @Override
    public void onClick(View view) {
        int buttonId = view.getId();
        if (buttonId == R.id.tv_user_login_resend) {
            // Restarts the countdown before asking for a new SMS; startCountdown cancels the
            // running task first, so only one task ticks at a time.
            startCountdown();
            ((UserPresenter) mPresenter).requestSmsSend(mobile);
            return;
        }
        // Sends whatever VerifyCodeView currently holds; if the code is not complete, the resend
        // row is shown, the button text is reset to user_start_biu and the button is disabled.
        if (buttonId == R.id.tv_user_login_get_start_biu) {
            ((UserPresenter) mPresenter).requestSmsVerify(mobile, verifyCodeView.getEditContent());
            LogUtils.debug("LoginVertifyCodeFrag","onClick btn_login_get_yzm isVertifyFinished== " + isVerifyFinished);
            if (!isVerifyFinished){
                resendLayout.setVisibility(View.VISIBLE);
                submitButton.setText(getResources().getString(R.string.user_start_biu));
                updateSubmitButton(false);
            }
            // Hides the keyboard 100 ms later on AppContext's main handler; getActivity is checked
            // when the Runnable runs, because the fragment may be detached by then.
            AppContext.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        KeyboardUtils.hideKeyboard(getActivity());
                    }
                }
            },100);
            return;
        }
        if (buttonId == R.id.iv_user_read_agreement) {
            // Flipping the flag recomputes the button from the stored isVerifyFinished and swaps
            // the checkbox icon to match.
            agreementChecked = !agreementChecked;
            updateSubmitButton(isVerifyFinished);
            agreementCheck.setImageResource(agreementChecked ? R.drawable.icon_user_login_vertify_agreement_check : R.drawable.icon_user_login_vertify_agreement_no_check);
        }
    }

    private void showKeyboard() {
        //延迟弹出软键盘
        verifyCodeView.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(verifyCodeView);
                verifyCodeView.requestInputFocus();
            }
        });
    }

    private void startCountdown() {

        // Cancels the previous task so a resend does not leave two tasks lowering the same
        // counter.
        if (resendTask != null) {
            resendTask.cancel();
        }
        resendTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                // The Handler ignores what, so each message counts as one tick; the Timer runs
                // tasks on its own thread, so the UI work is left to the Handler.
                message.what = 100;
                handler.sendMessage(message);
            }
        };

        countdown = 60;
        // The first tick comes after 1000 ms, then every 1000 ms. Example: from 60, the first tick
        // shows 59, the 60th shows 0, and the 61st finds 0, cancels the task and shows the re-get
        // text.
        timer.schedule(resendTask, 1000, 1000);
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {

    }

    @Override
    public void onLoginSuccess(boolean isNewUser, UserInfo userInfo) {
        LogUtils.debug("LoginVertifyCodeFrag","gotoHeadNickFragment  isNewUser== " + isNewUser);
        LogUtils.log("verify finish isNewUser: " + isNewUser + " userInfo: " + GsonUtils.toJson(userInfo));
        // A new user gets LoginHeadNickFragment added over this hidden fragment in fl_user_login,
        // with a back-stack entry so Back returns here. Otherwise the keyboard is hidden and the
        // activity finishes unless it is already finishing.
        if (isNewUser) {
            LoginHeadNickFragment fragment = new LoginHeadNickFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.hide(this);
            transaction.add(R.id.fl_user_login, fragment, String.valueOf(3));
            transaction.addToBackStack(null);
            transaction.commit();
        }else {
            KeyboardUtils.hideKeyboard(getActivity());
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public String getPageName() {
        return "login_input_verify_code";
    }

    @Override
    public MvpView getViewContract() {
        return this;
    }

    /**
     * Returns false and skips the tick once the activity is gone or finishing, so the views are
     * not updated after the screen closes.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getActivity()==null || getActivity().isFinishing()) {
                return false;
            }
            checkCountDown();
            return true;
        }
    });

    private void checkCountDown() {

        // At zero the task is cancelled instead of lowering the counter further, so countdown
        // never goes below 0.
        if (countdown <= 0) {
            resendTask.cancel();
            countdownText.setText(getResources().getString(R.string.user_not_get));
            countdownText.setTextColor(getResources().getColor(R.color.user_color_text));
            resendText.setText(getResources().getString(R.string.user_reget));
            resendText.setTextColor(getResources().getColor(R.color.user_color_common));
            // The resend link is clickable only after the countdown ends; every tick before that
            // sets it back to not clickable.
            resendText.setClickable(true);
        }else {
            countdown--;
            countdownText.setText(String.valueOf(countdown) + "s后");
            countdownText.setTextColor(getResources().getColor(R.color.user_color_text));
            resendText.setText(getResources().getString(R.string.user_resend));
            resendText.setTextColor(getResources().getColor(R.color.user_color_text));
            resendText.setClickable(false);
        }
    }

    //用户隐私协议设置
    private void setupAgreementText() {
        try {
            // The spans use fixed character positions in user_login_read_agreement: the first
            // covers indices 7 to 12 (13 is exclusive), the second runs from 14 to the end.
            // Editing that string means moving these offsets. If an offset falls outside the text,
            // setSpan throws, and the catch below logs the exception with the tag.
            String text = getResources().getString(R.string.user_login_read_agreement);
            int end =  text.length();
            // LinkMovementMethod lets the ClickableSpans receive taps; the transparent highlight
            // below stops a tinted background appearing on press.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString spannableString = new SpannableString(text);
            addAgreementSpan(spannableString, 7, 13, "userAgent");
            addAgreementSpan(spannableString, 14, end,"privacyAgent");
            agreementText.setText(spannableString);
            agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        } catch (Exception exception) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("exception", exception);
            map.put("TAG", "LoginVerifyCodeFragment");
            LogUtils.error("验证码输入协议跳转错误", map);
        }
    }

    /**
     * Puts a clickable AgreementSpan and a pink colour span over the same range;
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside both spans.
     */
    private void addAgreementSpan(SpannableString spannableString, int start, int end, String agreementType) {
        AgreementSpan agreementSpan = new AgreementSpan();
        agreementSpan.setAgreementType(agreementType);
        spannableString.setSpan(agreementSpan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_pink_1)),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    class AgreementSpan extends ClickableSpan{

        /**
         * Set to "userAgent" or "privacyAgent"; any other value makes a tap do nothing.
         */
        private String agreementType;

        public void setAgreementType(String agreementType) {
            this.agreementType = agreementType;
        }

        @Override
        public void onClick(View view) {
            //隐私权SPAN点击
            if ("privacyAgent".equals(this.agreementType)) {
                // Both branches follow the same order: store the display name under
                // "privacyAgreement" in the proxy's extra info, set the event name, dispatch
                // "click", then open the in-app browser with that name as the title.
                agreementText.getProxy().getExtraInfo().put("privacyAgreement", getString(R.string.user_setting_privacy_agent));
                EventProxyHelper.setEventName(agreementText, "user_privacy_click");
                agreementText.getProxy().dispatchEvent("click");
                NavRouter.goInnerBrowser("http://pages.example/privacy/index.html", getString(R.string.user_setting_privacy_agent));
            }
            //用户协议SPAN点击
            else if ("userAgent".equals(this.agreementType)){
                agreementText.getProxy().getExtraInfo().put("privacyAgreement", getString(R.string.user_setting_user_agent));
                EventProxyHelper.setEventName(agreementText, "user_agreement_click");
                agreementText.getProxy().dispatchEvent("click");
                NavRouter.goInnerBrowser("http://pages.example/agreement/index.html", getString(R.string.user_setting_user_agent));
            }

        }

        /**
         * 设置文字无下划线悬浮效果
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the default link styling first, so only the underline flag is
            // overridden after it.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
