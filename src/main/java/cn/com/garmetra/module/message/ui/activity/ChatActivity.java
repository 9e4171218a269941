/*
 * Hosts a chat with one target user. A ChatFragment shows the conversation, while the activity
 * owns the toolbar ban/unban button and the ban state. The intent supplies the target uid and
 * nickname, which are recorded in the page params before the ban status is requested. Presenter
 * callbacks either update the button or are forwarded to the fragment. On destroy, the unsent
 * draft is saved and a chat-list refresh action is dispatched.
 */
package cn.com.garmetra.module.message.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.action.on.OnChatRefreshListAction;
import cn.com.garmetra.lib.base.bean.message.ChatRefreshListBean;
import cn.com.garmetra.lib.base.bean.message.ChatSendMessageBean;
import cn.com.garmetra.lib.base.bean.message.ChatSendMessageFailBean;
import cn.com.garmetra.lib.base.hybrid.activity.BaseHybridContainerActivity;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.module.message.R;
import cn.com.garmetra.module.message.contract.ChatView;
import cn.com.garmetra.module.message.presenter.ChatViewPresenter;
import cn.com.garmetra.module.message.ui.fragment.ChatFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.common.lib.base.ui.activity.BaseActivity;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.KeyboardUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.PreferenceUtils;
import com.sina.snbaselib.SNTextUtils;
import com.sn.lib.utils.ViewUtils;

import java.util.Map;

@Route(path = "/message/chat")
public class ChatActivity extends BaseHybridContainerActivity<ChatViewPresenter> implements
    ChatView {

    /**
     * Last known ban status string, compared with "0" and "1" below; it is null until
     * showBanStatus or toggleBanStatus assigns it.
     */
    private String banStatus;
    private String targetUid;
    private String nickName;
    /**
     * Declared with the base fragment type but only ever created as a ChatFragment in initView,
     * which the casts below depend on.
     */
    private BaseBiuBiuFragment fragment;

    @Override
    public AbsPresenter createPresenter() {
        return createChatViewPresenter();
    }

    @Override
    public MvpView getView() {
        return asChatView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }

    public ChatViewPresenter createChatViewPresenter() {
        return new ChatViewPresenter();
    }

    @Override
    public void initView(View rootView) {
        fragment = new ChatFragment();
        addFragment(R.id.fl_chat, fragment);
        // The interceptor answers false for every back press.
        setBackInterceptor(new BaseActivity.BackInterceptor() {
            @Override
            public boolean onInterceptBack() {
                return false;
            }
        });
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView tvTitle, TextView tvRightButton) {
        // nickName is set in handleIntent, so the title uses it only if that has already run;
        // otherwise the generic message detail title is shown.
        if (SNTextUtils.isEmpty(nickName)) {
            tvTitle.setText(getResources().getString(R.string.message_detail_title));
        } else {
            tvTitle.setText(nickName);
        }
        tvRightButton.setTextColor(getResources().getColor(R.color.white));
        tvRightButton.setText(getResources().getString(R.string.chat_title_right_ban));
        ViewUtils.setMargins(getRightButton(), 0, 0, -DisplayUtils.dp2px(10.0F), 0);
        // The button stays hidden until a ban status arrives through showBanStatus or
        // toggleBanStatus.
        getRightButton().setVisibility(View.INVISIBLE);
        getRightButton().setBackground(null);
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the current status: a banStatus of "0" gives "1", and
                // any other value gives "0".
                String status = "0";
                if (banStatus.equals("0")) {
                    status = "1";
                }
                // The new status is recorded in the page params before the request is sent;
                // banStatus itself changes only when toggleBanStatus runs.
                getPageParams().put("ban_status", status);
                presenter.updateBanStatus(targetUid, status);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tags the right button with the "chat_ban" event name once base creation has finished.
        EventProxyHelper.setEventName(getRightButton(), "chat_ban");
    }

    @Override
    public void handleIntent(Intent intent) {
        // With a null intent, uid stays null, while nickName and targetUid keep whatever values
        // they already had.
        String uid = null;
        if (intent != null) {
            nickName = intent.getStringExtra("tNickName");
            targetUid = intent.getStringExtra("tuid");
            uid = intent.getStringExtra("authUid");
        }
        Map<String, Object> params = getPageParams();
        // 自己的uid
        params.put("chat_uid", uid);
        // 聊天对象的uid
        params.put("chat_tid", targetUid);
        // The ban status is requested only after both uids are stored in the page params.
        presenter.loadChatDetail(targetUid);
    }

    private Map<String, Object> getPageParams() {
        // Values put here go into the map that the proxy returns from getExtraInfo.
        return getProxy().getExtraInfo();
    }

    @Override
    public boolean useFixedContentLayout() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fragment is null until initView runs, so results that arrive before then are not
        // forwarded.
        if (null != fragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showBanStatus(String status) {
        this.banStatus = status;
        LogUtils.debug("ChatActivity", "getBanStatus=" + banStatus);
        getRightButton().setVisibility(View.VISIBLE);
        // The label offers the opposite action: status "0" shows the ban text, and any other value
        // shows the unban text.
        if ("0".equals(status)) {
            getRightButton().setText(getResources().getString(R.string.chat_title_right_ban));
        } else {
            getRightButton().setText(getResources().getString(R.string.chat_title_right_unban));
        }
    }

    @Override
    public void showSentMessage(ChatSendMessageBean item, String resId) {
        ((ChatFragment) fragment).reportSendSuccess(item, resId);
    }

    @Override
    public void showSendMessageFailure(ChatSendMessageFailBean bean, String type) {
        ((ChatFragment) fragment).reportSendFailure(bean, type);
    }

    @Override
    public void toggleBanStatus() {
        getRightButton().setVisibility(View.VISIBLE);
        // Flips banStatus locally without asking the service, then has the fragment send a normal
        // message: "5" when moving to "0" and "2" when moving to "1". Any value other than "1",
        // including null, counts as unbanned and moves to "1".
        if ("1".equals(banStatus)) {
            getRightButton().setText(getResources().getString(R.string.chat_title_right_ban));
            banStatus = "0";
            ((ChatFragment) fragment).sendNormalMessage("5");
        } else {
            getRightButton().setText(getResources().getString(R.string.chat_title_right_unban));
            banStatus = "1";
            ((ChatFragment) fragment).sendNormalMessage("2");
        }
    }

    @Override
    public String getPageName() {
        return "chat";
    }

    @Override
    public void onDestroy() {
        // The draft is stored per target; for example, targetUid "42" gives the key "chat_edit42"
        // in the "chat" preferences.
        String editContent = ((ChatFragment) fragment).getNonEmptyInput();
        new PreferenceUtils(this, "chat").putString("chat_edit" + targetUid, editContent);
        ChatRefreshListBean bean = new ChatRefreshListBean();
        bean.setUid(targetUid);
        // This is the action type MessageDetailPresenter subscribes to, and it carries the target
        // uid of this chat.
        OnChatRefreshListAction action = new OnChatRefreshListAction(getPageKey(), bean);
        ServiceRegistry.getInstance().dispatch(action);
        // The keyboard is hidden before the base teardown in super.onDestroy.
        KeyboardUtils.hideSoftInput(this);
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // An open emoji panel consumes the back press; the activity goes back only when the panel
        // is closed.
        if (((ChatFragment) fragment).isEmojiPanelShown()) {
            ((ChatFragment) fragment).hideEmojiPanel();
        } else {
            super.onBackPressed();
        }
    }

    public ChatView asChatView() {
        return this;
    }
}
