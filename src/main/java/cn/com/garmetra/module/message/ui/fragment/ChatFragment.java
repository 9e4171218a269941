/*
 * Runs a one-to-one private chat screen whose message list is a Hybrid web page, with a native
 * input bar for text, emoji and pictures. initData reads unsent messages and the saved draft, then
 * subscribes two MQTT topics built from the two user ids. Every update to the page goes through
 * the "hb.message.onMessage" bridge handler as a flat string map. That includes local echoes, send
 * results from the presenter, raw MQTT chat payloads and ban or follow notices. The page calls
 * back through "hb.message.receiveMessage" to resend a message and
 * "hb.message.receiveFollowStatus" to unlock picture sending, and onDestroy unsubscribes the same
 * topic and observer pairs.
 */
package cn.com.garmetra.module.message.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.message.ChatSendMessageBean;
import cn.com.garmetra.lib.base.bean.message.ChatSendMessageFailBean;
import cn.com.garmetra.lib.base.bean.message.ChatUnSendBean;
import cn.com.garmetra.lib.base.bean.message.MessagePayloadBean;
import cn.com.garmetra.lib.base.hybrid.HybridUtils;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.lib.base.messagechannel.MessageChannelManager;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.ui.anim.view.CommentBottomLayout;
import cn.com.garmetra.lib.ui.utils.EmotionUtils;
import cn.com.garmetra.module.message.R;
import cn.com.garmetra.module.message.presenter.ChatPresenter;
import cn.com.garmetra.module.message.ui.activity.MessageImageActivity;
import cn.com.garmetra.module.message.utils.ImagePickerUtils;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.messagechannel.MessageChannel;
import com.sina.messagechannel.topic.ReceiveCallback;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sina.news.jsbridge.JsBridgeHandler;
import com.sina.news.jsbridge.JsBridgeCallback;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.KeyboardUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.NetworkUtils;
import com.sn.lib.utils.PreferenceUtils;
import com.sina.snbaselib.SNTextUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.widgets.base.view.SNImageButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信详情页Fragment
 */
public class ChatFragment extends BaseHybridFragment {
    /**
     * Read by each PatchProxy.proxy guard in this class: when the proxy reports isSupported, the
     * redirected implementation supplies the result and the rest of the method body is skipped.
     */
    public static ChangeQuickRedirect patchRedirect;
    private SNImageButton emojiButton;
    private SNImageButton picButton;
    private LinearLayout emojiPanel;
    private CommentBottomLayout inputLayout;
    // 相机相册图片地址
    private File photoFile;
    private String logTag = "ChatFragment";
    // 与Hybrid交互，消息数据字段
    private final String keyId = "id";
    private final String keyContent = "content";
    private final String keyImg = "img";
    private final String keyTimestamp = "timestamp";
    private final String keyMqttMessage = "mqttMessage";
    private final String keyType = "type";
    private final String keyStatus = "status";
    private final String keyServerTimestamp = "server_timestamp";
    private final String keyServerTime = "server_time";

    /**
     * The intent value is replaced in initData by the presenter's user id; together with tuid it
     * forms both MQTT topics and is handed to the page in onPageParams.
     */
    private String authUid;
    private String tuid;

    /**
     * Both topics are built once in initData and kept here so onDestroy unsubscribes with exactly
     * the same strings and observer objects.
     */
    private String chatTopic;
    private String messageTopic;
    /**
     * Set only by the receiveFollowStatus bridge handler; while it is null, empty or "0", the
     * picture button shows a toast instead of the picker and uses the light icon.
     */
    private String followStatus;
    /**
     * Chat topic observer: it logs the delivery and passes the payload text to the page unchanged,
     * without parsing it.
     */
    private ReceiveCallback chatObserver = new ReceiveCallback() {
        public static ChangeQuickRedirect patchRedirect;

        @Override
        public void onMessage(String userId, String topic, String content) {
            if (PatchProxy.proxy(new Object[]{userId, topic, content}, this, patchRedirect,
                    false, 1469, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("mChatObserver");
            sb.append(" userId = ");
            sb.append(userId);
            sb.append(", topic = ");
            sb.append(topic);
            sb.append(", content=");
            sb.append(content);
            LogUtils.debug(logTag, sb.toString());
            // HB 聊天协议：透传MQTT数据至Hybrid页
            forwardMqttMessage(content);
        }
    };
    // 禁言、关注状态变化时通知Hybrid页
    private ReceiveCallback messageObserver = new ReceiveCallback() {
        public static ChangeQuickRedirect patchRedirect;

        @Override
        public void onMessage(String userId, String topic, String content) {
            if (PatchProxy.proxy(new Object[]{userId, topic, content}, this, patchRedirect,
                    false, 1472, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("mMessageObserver");
            sb.append(" userId = ");
            sb.append(userId);
            sb.append(", topic = ");
            sb.append(topic);
            sb.append(", content=");
            sb.append(content);
            LogUtils.debug(logTag, sb.toString());
            // The payload is parsed as a MessagePayloadBean and only two msgType values act: "ban"
            // with status 0 sends status "6" to the page, and "follow" with any non-zero status
            // sends status "9"; other types and statuses send nothing.
            MessagePayloadBean messagePayloadBean = GsonUtils.fromJson(content, MessagePayloadBean.class);
            if (messagePayloadBean.getList().getMsgType().equals("ban")) {
                if (messagePayloadBean.getList().getStatus() == 0) {
                    sendNormalMessage("6");
                }
            } else if (messagePayloadBean.getList().getMsgType().equals("follow")) {
                if (messagePayloadBean.getList().getStatus() != 0) {
                    sendNormalMessage("9");
                }
            }

        }
    };
    /**
     * Unsent messages for this tuid, filled from the presenter in initData and serialized to JSON
     * in onPageParams; before initData runs it is the empty initial list.
     */
    private List<ChatUnSendBean> chatUnSendBeanList = new ArrayList<>();

    private String pageId;


    /**
     * Like getPresenter, this delegates to createPresenter, so each call builds a new
     * ChatPresenter unless the proxy returns one.
     */
    @Override
    public BaseBiuBiuPresenter newPresenter() {
        return createPresenter();
    }

    @Override
    public AbsPresenter getPresenter() {
        return createPresenter();
    }

    public ChatPresenter createPresenter() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1450, new Class[0],
                ChatPresenter.class);
        if (result.isSupported) {
            return (ChatPresenter) result.result;
        }
        return new ChatPresenter();
    }

    @Override
    public void initData(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 1451,
                new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // All three extras are read only when an intent is given; with a null intent tuid stays
        // unset and the topics and draft key below are built from null.
        if (intent != null) {
            pageId = intent.getStringExtra("pageId");
            tuid = intent.getStringExtra("tuid");
            authUid = intent.getStringExtra("authUid");

        }
        // 启动时，先从本地读取未发送的消息
        chatUnSendBeanList.clear();
        // The presenter's list replaces the field, so the clear() above only empties the previous
        // list object.
        chatUnSendBeanList = ((ChatPresenter) presenter).getUnSendMessages(tuid);
        // The topics use this presenter id rather than the authUid extra read above.
        authUid = ((ChatPresenter) presenter).getUserId();
        // With a prefix "p", authUid "11" and tuid "22", the topics become "p/chat_11/22" and
        // "p/msg_11/22".
        String topicTemp = MessageChannel.getInstance().getConfig().getTopicPrefix();

        // MQTT拉取私信注册主题
        chatTopic = topicTemp + "/chat_" + authUid + "/" + tuid;
        LogUtils.debug(logTag, "chatTopic=" + chatTopic);
        messageTopic = topicTemp + "/msg_" + authUid + "/" + tuid;
        LogUtils.debug(logTag, "messageTopic=" + messageTopic);
        // Each topic gets its own observer: chatObserver forwards raw chat payloads,
        // messageObserver turns ban and follow events into status messages.
        MessageChannelManager.getInstance().subscribe(chatTopic, chatObserver);
        MessageChannelManager.getInstance().subscribe(messageTopic, messageObserver);
        LogUtils.debug(logTag, AppContext.getInstance().getResources().getString(R.string.chat_mqtt_chat_register) + "," + AppContext.getInstance().getResources().getString(R.string.chat_mqtt_message_register));
        // 获取草稿
        PreferenceUtils preferenceUtils = new PreferenceUtils(getContext(), "chat");
        // The draft is stored per peer in the "chat" preferences under "chat_edit" plus tuid, for
        // example "chat_edit22".
        String content = preferenceUtils.getStringOrEmpty("chat_edit" + tuid);
        // 加载表情图片
        EmotionUtils.insertEmotion(inputLayout.getTopEt(), content);
        // This uses inputLayout, so initView must already have run. The caret is moved to the end
        // of the restored draft, measured after emoji rendering via getInputText().
        inputLayout.getTopEt().setSelection(getInputText().length());
        // The base initData runs only after the ids, topics, unsent list and draft are all in
        // place.
        super.initData(intent);
    }

    @Override
    public void initView(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, patchRedirect, false, 1452,
                new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        super.initView(view);
        // The emoji button, picture button and emoji panel are all taken from this input layout,
        // so inputLayout must be assigned before the listeners below run.
        inputLayout = view.findViewById(R.id.layout_chat_input);
        inputLayout.showPlainInput();
        emojiButton = inputLayout.getEmoji();
        picButton = inputLayout.getPic();
        // Each of the three controls is tagged with an event name ("send", "pic", "emoji") for the
        // event proxy.
        EventProxyHelper.setEventActive(inputLayout.getSendIv(), true);
        EventProxyHelper.setEventName(inputLayout.getSendIv(), "send");
        EventProxyHelper.setEventActive(picButton, true);
        EventProxyHelper.setEventName(picButton, "pic");
        EventProxyHelper.setEventActive(emojiButton, true);
        EventProxyHelper.setEventName(emojiButton, "emoji");
        emojiPanel = inputLayout.getLlEmojiPanel();
        inputLayout.setOnSendListener(new View.OnClickListener() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            @Instrumented
            public void onClick(final View view) {
                VdsAgent.onClick(this, view);
                if (PatchProxy.proxy(new Object[]{view}, this, patchRedirect,
                        false, 1473, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The current text is attached to the send view's event info before any check, so
                // even taps rejected below record it.
                inputLayout.getSendIv().getProxy().getExtraInfo().put("content",getInputText());
                // Network is checked before blank input, so an empty message sent while offline
                // shows only the network toast.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.show(R.string.net_work_can_not_connect);
                    return;
                }
                if (SNTextUtils.isBlank(getInputText())) {
                    ToastUtils.show(R.string.input_is_empty);
                    return;
                }
                // Seconds since the epoch: 12345678 ms becomes 12345. The same string is shown on
                // the page and passed to the presenter.
                long timestamp = System.currentTimeMillis() / 1000;
                final Map<String, String> data = new HashMap();
                data.put(keyContent, getInputText());
                data.put(keyTimestamp, String.valueOf(timestamp));
                data.put(keyType, "0");
                data.put(keyStatus, "-1");
                // The page gets a local echo with status "-1" before the presenter sends;
                // reportSendSuccess or reportSendFailure later pushes another onMessage for it.
                String jsData = HybridUtils.buildResponse(data);
                LogUtils.debug(logTag, "jsData=" + jsData);
                ChatFragment.this.webView.callHandler("hb.message.onMessage", jsData, new JsBridgeCallback() {
                    @Override
                    public void onCallBack(String responseData) {

                    }
                });
                ((ChatPresenter) presenter).sendMessage(getInputText(), "", tuid, String.valueOf(timestamp), "");
                // The text is cleared only after it was read for both the echo and the presenter
                // call; clearing earlier would send an empty message.
                inputLayout.getTopEt().setText("");
            }
        });
        picButton.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (PatchProxy.proxy(new Object[]{view}, this, patchRedirect,
                        false, 1474, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                KeyboardUtils.closeKeyboard(getActivity());
                // Pictures are gated on followStatus: null, empty or "0" only shows the follow
                // hint and never opens the picker.
                if ((SNTextUtils.isEmpty(followStatus) || followStatus.equals("0"))) {
                    ToastUtils.show(getString(R.string.chat_follow_send_pic));
                } else {
                    // The camera branch stores the returned file in photoFile, which
                    // onActivityResult reads for request code 100; the gallery branch keeps
                    // nothing.
                    ImagePickerUtils.showPhotoSourceDialog(getContext(), view, new ImagePickerUtils.ImageSourceListener() {
                        public static ChangeQuickRedirect patchRedirect;

                        @Override
                        public void onCameraPermitted() {
                            if (PatchProxy.proxy(new Object[0], this, patchRedirect,
                                    false, 1475, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            // 相机拍照
                            photoFile = ImagePickerUtils.openCamera(ChatFragment.this.getActivity());
                        }

                        @Override
                        public void onPhotoPermitted() {
                            if (PatchProxy.proxy(new Object[0], this, patchRedirect,
                                    false, 1476, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            // 本地相册选取
                            ImagePickerUtils.openGallery(ChatFragment.this.getActivity());
                        }
                    });
                }
            }
        });
        // 表情弹窗
        emojiButton.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            @Instrumented
            public void onClick(final View view) {
                VdsAgent.onClick(this, view);
                if (PatchProxy.proxy(new Object[]{view}, this, patchRedirect,
                        false, 1477, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Visible panel: hide it, bring up the keyboard and scroll. Hidden panel: hide the
                // keyboard first and show the panel 200 ms later. Because notifyWebviewScroll adds
                // its own 200 ms, the page scroll comes about 400 ms after the tap.
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    hideEmojiPanel();
                    KeyboardUtils.openKeyboard(inputLayout.getTopEt());
                    notifyWebviewScroll();
                } else {
                    KeyboardUtils.hideKeyboard(inputLayout.getTopEt());
                    //延时200ms展示表情
                    new Handler().postDelayed(new Runnable() {
                        public static ChangeQuickRedirect patchRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, patchRedirect,
                                    false, 1478, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            showEmojiPanel();
                            notifyWebviewScroll();
                        }
                    }, 200);

                }
            }
        });

        // The page hands back a message to send again. It is parsed as a ChatUnSendBean and sent
        // through the four-argument sendMessage with its content, image and timestamp; nothing is
        // echoed to the page here.
        webView.registerHandler("hb.message.receiveMessage", new JsBridgeHandler() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void handler(String data, JsBridgeCallback jsCallback) {
                if (PatchProxy.proxy(new Object[]{data, jsCallback}, this,
                        patchRedirect, false, 1479, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE) .isSupported) {
                    return;
                }
                LogUtils.debug(logTag, "registerHandler data=" + data);
                ChatUnSendBean chatUnSendBean = GsonUtils.fromJson(data, ChatUnSendBean.class);
                // The tuid from the page data is overwritten with this chat's tuid, so a resend
                // always goes to the current peer.
                chatUnSendBean.setTuid(tuid);
                ((ChatPresenter) presenter).sendMessage(chatUnSendBean.getContent(), chatUnSendBean.getImg(),chatUnSendBean.getTuid(), chatUnSendBean.getTimestamp());
            }
        });

        // The page reports the follow state here; it decides both the picture button icon and
        // whether the picker can open.
        webView.registerHandler("hb.message.receiveFollowStatus", new JsBridgeHandler() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void handler(String data, JsBridgeCallback jsCallback) {
                if (PatchProxy.proxy(new Object[]{data, jsCallback}, this,
                        patchRedirect, false, 1480, new Class[]{String.class, JsBridgeCallback.class}, Void.TYPE) .isSupported) {
                    return;
                }
                try {
                    JSONObject jb = new JSONObject(data);
                    // optString yields an empty string when the key is missing, which counts like
                    // "0" below. A JSONException only logs, and followStatus keeps its earlier
                    // value.
                    followStatus = jb.optString("followStatus");
                } catch (JSONException e) {
                    LogUtils.error(e);
                }
                // Same test as in the picture click handler, so the icon and the click behaviour
                // always agree.
                if ((SNTextUtils.isEmpty(followStatus) || followStatus.equals("0"))) {
                    picButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_ui_pic_light));
                } else {
                    picButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_ui_pic_dark));
                }
            }
        });

        // 触摸Hybrid区域时关闭键盘和表情面板
        webView.setOnTouchListener(new View.OnTouchListener() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the web view closes the keyboard and the emoji panel.
                PatchProxyResult result = PatchProxy.proxy(new Object[]{v, event}, this, patchRedirect, false, 1481,
                        new Class[]{View.class, MotionEvent.class}, Boolean.TYPE);
                if (result.isSupported) {
                    return (Boolean) result.result;
                }
                KeyboardUtils.hideSoftInput(getActivity());
                hideEmojiPanel();
                // Returning false leaves the event unconsumed, so the web view still scrolls and
                // takes clicks.
                return false;
            }
        });

        inputLayout.getTopEt().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            @Instrumented
            public void onFocusChange(View v, boolean hasFocus) {
                VdsAgent.onFocusChange(this, v, hasFocus);
                if (PatchProxy.proxy(new Object[]{v, new Byte(hasFocus?(byte)1:(byte)0)}, this,
                        patchRedirect, false, 1482, new Class[]{View.class,
                                Boolean.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                // Only gaining focus reacts: the page scrolls and the emoji panel closes. Losing
                // focus does nothing.
                if (hasFocus) {
                    notifyWebviewScroll();
                    hideEmojiPanel();
                }
            }
        });

        inputLayout.getTopEt().setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (PatchProxy.proxy(new Object[]{v}, this, patchRedirect,
                        false, 1470, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                hideEmojiPanel();
                notifyWebviewScroll();
            }
        });


    }

    /**
     * The text comes from the input layout's getText, which the send, draft caret and non-empty
     * checks all use.
     */
    public String getInputText() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1453, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        return inputLayout.getText();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chat;
    }


    @Override
    public void onPageParams(Map pageParams) {
        if (PatchProxy.proxy(new Object[]{pageParams}, this, patchRedirect, false, 1454,
                new Class[]{Map.class}, Void.TYPE).isSupported) {
            return;
        }
        // The page receives both user ids and the unsent messages as one JSON string under
        // tUnSendMessage; these values come from initData.
        pageParams.put("authUid", authUid);
        pageParams.put("tuid", tuid);
        LogUtils.debug(logTag, "chatUnSendBeanList=" + chatUnSendBeanList.size());
        for (ChatUnSendBean chatUnSendBean : chatUnSendBeanList) {
            LogUtils.debug(logTag, "chatUnSendBean.getContent=" + chatUnSendBean.getContent());
        }
        LogUtils.debug(logTag, "GsonHelper.toString(chatUnSendBeanList)=" + GsonUtils.toJson(chatUnSendBeanList));
        pageParams.put("tUnSendMessage", GsonUtils.toJson(chatUnSendBeanList));
        super.onPageParams(pageParams);
    }

    @Override
    public void onTitleChanged(String title) {
        if (PatchProxy.proxy(new Object[]{title}, this, patchRedirect, false, 1455,
                new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onTitleChanged(title);
    }

    @Override
    public String getPageName() {
        return "chat_hybrid";
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1456,
                new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The base onDestroy runs first, then the keyboard is hidden and both MQTT subscriptions
        // are removed with the same topic and observer pairs used in initData.
        super.onDestroy();
        KeyboardUtils.hideSoftInput(getActivity());
        // 取消注册
        LogUtils.debug(logTag, "chatTopic=" + chatTopic);
        LogUtils.debug(logTag, "messageTopic=" + messageTopic);
        MessageChannelManager.getInstance().unsubscribe(chatTopic, chatObserver);
        MessageChannelManager.getInstance().unsubscribe(messageTopic, messageObserver);
        LogUtils.debug(logTag, AppContext.getInstance().getResources().getString(R.string.chat_mqtt_chat_unregister) + "," + AppContext.getInstance().getResources().getString(R.string.chat_mqtt_message_unregister));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.proxy(new Object[]{requestCode, resultCode, data}, this, patchRedirect, false, 1457,
                new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 100 and 101 only open MessageImageActivity with the chosen Uri, and no image is
        // sent directly. Sending happens only when that activity returns under 102.
        switch (requestCode) {
            case 100:
                // 从相机拍照获取的照片
                if (resultCode == Activity.RESULT_OK) {
                    // Depends on photoFile saved by onCameraPermitted before the camera was
                    // opened.
                    Uri fileUri = Uri.fromFile(this.photoFile);
                    openMessageImage(fileUri);
                }

                break;
            case 101:
                // 从相册点选获取的照片
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery result Uri comes from the returned intent; openMessageImage
                    // ignores a null Uri.
                    Uri imageUri = data.getData();
                    LogUtils.debug(logTag, "onActivityResult  == uri== " + imageUri.getPath());
                    openMessageImage(imageUri);
                }
                break;
            // Result of MessageImageActivity; a null Uri returns early, otherwise the Uri becomes
            // a local path via FileUtils and is sent as an image.
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri = data.getData();
                    if (imageUri == null) {
                        return;
                    }
                    String picPath = FileUtils.getPathFromUri(getContext(), imageUri);
                    LogUtils.debug(logTag, "upload image local path== " + picPath);
                    sendImageMessage(picPath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The page is told to scroll 200 ms after the call, through hb.message.onScroll, and its reply
     * is ignored.
     */
    private void notifyWebviewScroll() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1458,
                new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // 延时通知H5页面滚动
        new Handler().postDelayed(new Runnable() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect,
                        false, 1471, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // The scroll signal carries no fields; only the buildResponse wrapper of an empty
                // map is sent.
                Map<String, String> data = new HashMap<>();
                String jsData = HybridUtils.buildResponse(data);
                LogUtils.debug(logTag, "webviewScroll jsData=" + jsData);
                ChatFragment.this.webView.callHandler("hb.message.onScroll", jsData, new JsBridgeCallback() {
                    @Override
                    public void onCallBack(String responseData) {
                    }
                });
            }
        }, 200);
    }

    /**
     * Mirrors the text send path: the page gets a local echo with the image path, status "-1" and
     * a seconds timestamp, then the three-argument sendMessage gets tuid, path and the same
     * timestamp.
     */
    private void sendImageMessage(String picPath) {
        if (PatchProxy.proxy(new Object[]{picPath}, this, patchRedirect, false, 1459,
                new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }

        long timestamp = System.currentTimeMillis() / 1000;
        final Map<String, String> data = new HashMap();
        data.put(keyImg, picPath);
        data.put(keyTimestamp, String.valueOf(timestamp));
        data.put(keyType, "0");
        data.put(keyStatus, "-1");
        String jsData = HybridUtils.buildResponse(data);
        ChatFragment.this.webView.callHandler("hb.message.onMessage", jsData, new JsBridgeCallback() {
            @Override
            public void onCallBack(String responseData) {
            }
        });
        ((ChatPresenter) presenter).sendMessage(tuid, picPath, String.valueOf(timestamp));

    }

    /**
     * Gets a picture from camera or gallery and shows it in MessageImageActivity under request 102
     * before any upload; a null Uri starts nothing.
     */
    private void openMessageImage(Uri imageUri) {
        if (PatchProxy.proxy(new Object[]{imageUri}, this, patchRedirect, false, 1460,
                new Class[]{Uri.class}, Void.TYPE).isSupported) {
            return;
        }
        if (imageUri == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), MessageImageActivity.class);
        intent.setData(imageUri);
        startActivityForResult(intent, 102);
    }

    // 发送成功上报
    public void reportSendSuccess(ChatSendMessageBean chatSendMessageBean, String status) {
        if (PatchProxy.proxy(new Object[]{chatSendMessageBean, status}, this, patchRedirect,
                false, 1461, new Class[]{ChatSendMessageBean.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // A successful send goes to the page with the server's id, content, image and both server
        // time fields, plus the client timestamp and the caller's status; type stays "0".
        final Map<String, String> data = new HashMap();
        data.put(keyId, chatSendMessageBean.getData().getId());
        data.put(keyContent, chatSendMessageBean.getData().getContent());
        data.put(keyImg, chatSendMessageBean.getData().getImg());
        data.put(keyTimestamp, chatSendMessageBean.getTimestamp());
        data.put(keyType, "0");
        data.put(keyStatus, status);
        data.put(keyServerTimestamp, String.valueOf(chatSendMessageBean.getData().getTimestamp()));
        data.put(keyServerTime, chatSendMessageBean.getData().getTime());

        String jsData = HybridUtils.buildResponse(data);
        LogUtils.debug(logTag, "sendSuccess jsData=" + jsData);
        webView.callHandler("hb.message.onMessage", jsData, new JsBridgeCallback() {
            @Override
            public void onCallBack(String responseData) {
            }
        });
    }

    // 发送失败上报
    public void reportSendFailure(ChatSendMessageFailBean chatSendMessageFailBean, String status) {
        if (PatchProxy.proxy(new Object[]{chatSendMessageFailBean, status}, this, patchRedirect,
                false, 1462, new Class[]{ChatSendMessageFailBean.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // A failed send goes to the page with its content, image, timestamp and the caller's
        // status, but no id or server time fields.
        final Map<String, String> data = new HashMap();
        data.put(keyContent, chatSendMessageFailBean.getContent());
        data.put(keyImg, chatSendMessageFailBean.getImg());
        data.put(keyTimestamp, String.valueOf(chatSendMessageFailBean.getTimestamp()));
        data.put(keyType, "0");
        data.put(keyStatus, status);
        String jsData = HybridUtils.buildResponse(data);
        LogUtils.debug(logTag, "sendFail jsData=" + jsData);
        webView.callHandler("hb.message.onMessage", jsData, new JsBridgeCallback() {
            @Override
            public void onCallBack(String responseData) {
            }
        });
    }

    /**
     * Used for every chat topic delivery. Content and timestamp are blank, the whole MQTT payload
     * travels as one string under mqttMessage, and type "1" sets it apart from locally built
     * messages.
     */
    public void forwardMqttMessage(String content) {
        if (PatchProxy.proxy(new Object[]{content}, this, patchRedirect, false, 1463,
                new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        final Map<String, String> data = new HashMap();
        data.put(keyContent, "");
        data.put(keyTimestamp, "");
        data.put(keyMqttMessage, content);
        data.put(keyType, "1");
        data.put(keyStatus, "-1");
        String jsData = HybridUtils.buildResponse(data);
        LogUtils.debug(logTag, "jsData=" + jsData);
        webView.callHandler("hb.message.onMessage", jsData, new JsBridgeCallback() {
            @Override
            public void onCallBack(String responseData) {
            }
        });
    }

    /**
     * Sends a status-only message with blank content, image and timestamp; messageObserver uses it
     * with "6" for ban events and "9" for follow events.
     */
    public void sendNormalMessage(String status) {
        if (PatchProxy.proxy(new Object[]{status}, this, patchRedirect, false, 1464,
                new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        final Map<String, String> data = new HashMap();
        data.put(keyContent, "");
        data.put(keyImg, "");
        data.put(keyTimestamp, "");
        data.put(keyType, "0");
        data.put(keyStatus, status);
        String jsData = HybridUtils.buildResponse(data);
        LogUtils.debug(logTag, "sendNormalMessage jsData=" + jsData);
        webView.callHandler("hb.message.onMessage", jsData, new JsBridgeCallback() {
            @Override
            public void onCallBack(String responseData) {
            }
        });
    }

    /**
     * Tests the panel's visibility directly, so it matches the state set by showEmojiPanel and
     * hideEmojiPanel.
     */
    public boolean isEmojiPanelShown() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1465, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return emojiPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Hiding the panel also switches the button icon, so the panel and its icon stay in step.
     */
    public void hideEmojiPanel() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1466, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        emojiPanel.setVisibility(View.GONE);
        emojiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_ui_emoji));
    }

    /**
     * Showing the panel switches the button to the "off" icon; every open goes through here.
     */
    public void showEmojiPanel() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1467, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        emojiPanel.setVisibility(View.VISIBLE);
        emojiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_ui_emoji_off));
    }

    /**
     * Returns the input text, or the literal empty string whenever SNTextUtils.isEmpty reports the
     * text as empty.
     */
    public String getNonEmptyInput() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1468, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        String content = getInputText();
        if (!SNTextUtils.isEmpty(content)) {
            return content;
        }
        return "";
    }
}
