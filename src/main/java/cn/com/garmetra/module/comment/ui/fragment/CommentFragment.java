/*
 * Hosts a hybrid web page that lists the comments for one video, with a native input bar
 * (CommentBottomLayout) below it for plain comments, replies and @mentions. initData copies ids
 * and the privacy flag from the fragment arguments, and initView then wires the input bar, the web
 * view and the emoji toggle. Most user actions are wrapped in Runnables and handed to
 * CommentPresenter.postWork. On send, a JSON payload goes to the page through the
 * hb.bee.onCommentSuccess handler and the presenter submits the comment; the presenter answers
 * through the CommentView callbacks. The fields commentId and replyToMid hold the current reply
 * target, which the action sheet, the touch handlers and the send handler all share.
 */
package cn.com.garmetra.module.comment.ui.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import cn.com.garmetra.lib.base.bean.on.OnCommentBean;
import cn.com.garmetra.lib.base.hybrid.HybridUtils;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.lib.bean.AtItemBean;
import cn.com.garmetra.lib.bean.AtTopicPushBean;
import cn.com.garmetra.lib.config.params.RequestParams;
import cn.com.garmetra.lib.ui.anim.view.CommentBottomLayout;
import cn.com.garmetra.lib.ui.widget.SNRichEditText;
import cn.com.garmetra.module.comment.R;
import cn.com.garmetra.module.comment.ui.presenter.CommentPresenter;
import cn.com.garmetra.module.comment.ui.view.CommentView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sina.news.jsbridge.JsBridgeCallback;
import com.sn.lib.dialog.ActionSheetDialog;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.KeyboardUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.NetworkUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.widgets.base.group.SNRelativeLayout;
import com.sn.lib.widgets.base.view.SNImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with ARouter under this path, so the fragment is opened by route rather than
 * constructed directly.
 */
@Route(path = "/comment/showList.pg")
public class CommentFragment extends BaseHybridFragment implements
    CommentBottomLayout.OnHideKeyboardListener, CommentView {

    /**
     * Read by PatchProxy.proxy at the top of most methods and listeners here; when the returned
     * result has isSupported set, the method returns that result (or just returns) and its own
     * body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Set in initView and used by nearly every handler; onDestroy null-checks it because initView
     * may never have run.
     */
    private CommentBottomLayout bottomLayout;
    /**
     * Taken from bottomLayout in initView; null until then, which hideEmojiPanel and
     * showEmojiPanel guard against.
     */
    private SNImageButton emojiButton;
    private LinearLayout emojiPanel;

    /**
     * Sent to the page as docId, to submitComment, and into tracking data as video_id.
     */
    private String videoId;
    private String authUid;
    /**
     * Starts from the arguments but is overwritten by the reply action sheet with the tapped
     * comment's id, and is not restored afterwards, so later sends and onPageParams use the last
     * reply target.
     */
    private String commentId;
    private String commentMid;
    /**
     * Mid of the comment being replied to; null until first cleared, and "" or null means a plain
     * comment. It is cleared on any web view touch, after each send and when the reply sheet is
     * dismissed.
     */
    private String replyToMid;
    private SNRelativeLayout commentLayout;

    /**
     * 评论隐私标记，为 "1" 时不可评论
     */
    private String commentPrivacy;

    /**
     * Set to true by reportAtEvent after a report from the @ button click; the next reportAtEvent
     * call resets it and reports nothing.
     */
    private boolean atSkipFlag = false;

    @Override
    public boolean useEmptyArgs() {
        return true;
    }

    @Override
    public BaseBiuBiuPresenter newPresenter() {
        return buildPresenter();
    }


    /**
     * Builds a new CommentPresenter on every call, so newPresenter and getPresenter each get a
     * fresh instance; the rest of the fragment uses the inherited presenter field, cast to
     * CommentPresenter.
     */
    public CommentPresenter buildPresenter() {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect,
            false, 1214, new Class[]{}, CommentPresenter.class);
        if (result.isSupported) {
            return (CommentPresenter) result.result;
        }
        return new CommentPresenter();
    }

    @Override
    public AbsPresenter getPresenter() {
        return buildPresenter();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_comment;
    }

    @Override
    public void initData(Intent intent) {
        // The privacy flag is read under the key commentIsPrivacy. Without arguments all five
        // fields stay null, and they are sent to the page and the presenter that way.
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false,
            1215, new Class[]{Intent.class}, void.class).isSupported) {
            return;
        }
        super.initData(intent);
        if (getArguments() != null) {
            videoId = getArguments().getString("videoId");
            commentId = getArguments().getString("commentId");
            authUid = getArguments().getString("authUid");
            commentMid = getArguments().getString("commentMid");
            commentPrivacy = getArguments().getString("commentIsPrivacy");

        }
    }

    @Override
    public void initView(View rootView) {
        if (PatchProxy.proxy(new Object[]{rootView}, this, changeQuickRedirect, false, 1216,
            new Class[]{View.class}, void.class).isSupported) {
            return;
        }


        // Base setup runs first; webView and contentLayout, used below and in addReplyAction, come
        // from the base class.
        super.initView(rootView);
        bottomLayout = (CommentBottomLayout) rootView.findViewById(R.id.layout_comment_input);
        commentLayout = rootView.findViewById(R.id.rl_comment);
        bottomLayout.setOnHideKeyboardListener(this);
        // Tapping the area outside the input hides the emoji panel and keyboard, then closes the
        // fragment.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false,
                    1230, new Class[]{View.class}, void.class).isSupported) {
                    return;
                }
                hideEmojiPanel();
                KeyboardUtils.hideSoftInput(bottomLayout.getTopEt());
                goBack();
            }
        });
        // Both buttons start active for event tracking; the send handler and reportAtEvent switch
        // them off and on around each report.
        EventProxyHelper.setEventActive(bottomLayout.getAtIv(), true);
        EventProxyHelper.setEventActive(bottomLayout.getSendIv(), true);

        bottomLayout.setRootView(rootView);
        bottomLayout.showCommentInput();
        emojiButton = bottomLayout.getEmoji();
        emojiPanel = bottomLayout.getLlEmojiPanel();
        // Any touch on the page drops the reply target so the next send is a plain comment.
        // Returning false lets the web view still handle the touch.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{v, event}, this,
                    changeQuickRedirect, false, 1236,
                    new Class[]{View.class, MotionEvent.class}, boolean.class);
                if (result.isSupported) {
                    return (Boolean) result.result;
                }
                hideEmojiPanel();
                bottomLayout.resetReplyHint();
                bottomLayout.updateHint();
                replyToMid = "";
                return false;
            }
        });
        // Only gaining focus matters: the emoji panel closes so it and the keyboard are not both
        // open. Losing focus does nothing.
        bottomLayout.getTopEt().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @Instrumented
            public void onFocusChange(View view, boolean b) {
                VdsAgent.onFocusChange(this, view, b);
                if (PatchProxy.proxy(new Object[]{view, new Byte(b ? (byte) 1 : (byte) 0)},
                    this, changeQuickRedirect, false, 1237, new Class[]{View.class, boolean.class},
                    void.class).isSupported) {
                    return;
                }
                if (b) {
                    hideEmojiPanel();
                }
            }
        });
        bottomLayout.getTopEt().setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false,
                    1238, new Class[]{View.class}, void.class).isSupported) {
                    return;
                }
                hideEmojiPanel();
            }
        });
        // Toggles between emoji panel and keyboard. When the panel is visible it is hidden and the
        // keyboard is shown with focus; otherwise the keyboard is hidden first and then the panel
        // is shown.
        emojiButton.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false,
                    1239, new Class[]{View.class}, void.class).isSupported) {
                    return;
                }
                ((CommentPresenter) presenter).postWork(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy
                            .proxy(new Object[]{}, this, changeQuickRedirect, false, 1240,
                                new Class[]{}, void.class).isSupported) {
                            return;
                        }
                        if (emojiPanel.getVisibility() == View.VISIBLE) {
                            hideEmojiPanel();
                            KeyboardUtils.showSoftInputWithFocus(bottomLayout.getTopEt());
                        } else {
                            KeyboardUtils.hideSoftInput(bottomLayout.getTopEt());
                            showEmojiPanel();
                            bottomLayout.updateHint();
                        }
                    }
                });
            }
        });
        // Returning true consumes the touch. It is consumed with a toast when commentPrivacy is
        // "1", and also whenever postWork returns false for an empty task.
        bottomLayout.setOnShowInputLayoutListener(new View.OnTouchListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{v, event}, this,
                    changeQuickRedirect, false, 1241,
                    new Class[]{View.class, MotionEvent.class}, boolean.class);
                if (result.isSupported) {
                    return (Boolean) result.result;
                }
                if ("1".equals(commentPrivacy)) {
                    ToastUtils.show(getString(R.string.comment_video_privacy_cannot));
                    return true;
                }
                return !((CommentPresenter) presenter).postWork(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        // Reports the click before anything else, then, inside postWork, re-checks privacy, opens
        // the keyboard, inserts "@" at the cursor and closes the emoji panel.
        bottomLayout.setAtListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (PatchProxy
                    .proxy(new Object[]{view}, this, changeQuickRedirect, false, 1242,
                        new Class[]{View.class}, void.class).isSupported) {
                    return;
                }
                reportAtEvent(true);
                ((CommentPresenter) presenter).postWork(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy
                            .proxy(new Object[]{}, this, changeQuickRedirect, false, 1243,
                                new Class[]{}, void.class).isSupported) {
                            return;
                        }
                        if ("1".equals(commentPrivacy)) {
                            ToastUtils.show(getString(R.string.comment_video_privacy_cannot));
                            return;
                        }
                        KeyboardUtils.showSoftInput(bottomLayout.getTopEt());
                        bottomLayout.getTopEt().getText()
                            .insert(bottomLayout.getTopEt().getSelectionStart(), "@");
                        hideEmojiPanel();

                    }
                });
            }
        });
        // Typing "@" reports with fromClick false and opens the user picker with request code 256;
        // onAtQueryChanged ignores the text typed after it.
        bottomLayout.setOnAtInputListener(new SNRichEditText.AtInputListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onAtTriggered() {
                if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1244,
                    new Class[]{}, void.class).isSupported) {
                    return;
                }
                reportAtEvent(false);
                NavRouter.goAssignUser(getActivity(), "", 256);
            }

            @Override
            public void onAtQueryChanged(String s) {

            }
        });
        // Send is done in postWork. The checks run in a fixed order, privacy, then text that is
        // empty after trim, then network, and each one stops with a toast and leaves the typed
        // text in place.
        bottomLayout.setOnSendListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false,
                    1245, new Class[]{View.class}, void.class).isSupported) {
                    return;
                }
                // Send tracking is switched off while the request is built and switched on again
                // once the input has been reset.
                EventProxyHelper.setEventActive(bottomLayout.getSendIv(), false);
                ((CommentPresenter) presenter).postWork(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy
                            .proxy(new Object[]{}, this, changeQuickRedirect, false, 1246,
                                new Class[]{}, void.class).isSupported) {
                            return;
                        }
                        if ("1".equals(commentPrivacy)) {
                            ToastUtils.show(getString(R.string.comment_video_privacy_cannot));
                            return;
                        }
                        String content = bottomLayout.getText();
                        if (StringUtils.isEmpty((CharSequence) content.trim())) {
                            ToastUtils.show(R.string.comment_input_empty);
                            return;
                        }
                        if (!NetworkUtils.isNetworkConnected()) {
                            ToastUtils.show(cn.com.garmetra.lib.base.R.string.net_work_can_not_connect);
                            return;
                        }
                        // Millisecond timestamp used as this comment's event id. The same value
                        // goes to the page now and to submitComment, and onCommentSent later
                        // passes the bean's event id back to the page.
                        String eventId = String.valueOf(System.currentTimeMillis());
                        //将输入框@数据转换成list
                        List<AtTopicPushBean> extraInfoList = new ArrayList<>();
                        // Each mention becomes an AtTopicPushBean of type "0" with its start and
                        // end offsets and uid. For two mentions the page gets a two-item list,
                        // while submitComment gets the same list as a JSON array string.
                        for (AtItemBean atItemBean : bottomLayout.getAtItemBeans()) {
                            AtTopicPushBean atItem = new AtTopicPushBean();
                            atItem.setAtUserNick(atItemBean.getNick());
                            atItem.setType("0");
                            atItem.setStart(atItemBean.getStart());
                            atItem.setEnd(atItemBean.getEnd());
                            atItem.setAtUserId(atItemBean.getUid());
                            extraInfoList.add(atItem);
                        }
                        String at = JSON.toJSONString(extraInfoList);

                        HashMap<String, Object> responseMap = new HashMap<>();
                        responseMap.put("content", content);
                        responseMap.put("docId", videoId);
                        responseMap.put("commentId", commentId);
                        responseMap.put("toMid", replyToMid);
                        responseMap.put("nick", ((CommentPresenter) presenter).getNickname());
                        responseMap.put("profileImg", ((CommentPresenter) presenter).getAvatar());
                        responseMap.put("event_id", eventId);
                        responseMap.put("extraInfo", extraInfoList);
                        responseMap.put("labels", ((CommentPresenter) presenter).getLabelNames());

                        String response = HybridUtils.buildResponse(responseMap);
                        // The page is told about the comment before submitComment is called. The
                        // JS callback result is ignored.
                        webView.callHandler("hb.bee.onCommentSuccess", response, new JsBridgeCallback() {
                            @Override
                            public void onCallback(String s) {
                            }
                        });

                        ((CommentPresenter) presenter)
                            .submitComment(videoId, commentId, content, replyToMid, eventId, at);
                        // After submitting, the keyboard, text, reply hint, reply target, mention
                        // list and emoji panel are all reset, so the next send starts from an
                        // empty plain comment.
                        KeyboardUtils.hideSoftInput(getActivity());
                        bottomLayout.setText("");
                        bottomLayout.resetReplyHint();
                        // The reply target is kept here before it is cleared so the tracking data
                        // below can still record it.
                        String replyMid = replyToMid;
                        replyToMid = "";
                        bottomLayout.resetAtItems();
                        hideEmojiPanel();
                        bottomLayout.updateHint();
                        EventProxyHelper.setEventActive(bottomLayout.getSendIv(), true);

                        try {
                            // Tracking data lives in the send button's proxy map. Any exception
                            // thrown while filling it is logged together with the button and is
                            // not rethrown, so a send is never undone by tracking.
                            Map<String, Object> datas = bottomLayout.getSendIv().getProxy().getExtraInfo();
                            datas.put("video_id", videoId);
                            datas.put("content", content);

                            // comment_replay_tomid is added only for replies; plain comments leave
                            // it out.
                            if (!TextUtils.isEmpty(replyMid)) {
                                datas.put("comment_replay_tomid", replyMid);
                            }

                            EventProxyHelper.setEventName(bottomLayout.getSendIv(), "send");
                            EventProxyHelper.setEventId(bottomLayout.getSendIv(), videoId);
                        } catch (Exception e) {
                            final Map<String, Object> exception = new HashMap<>();
                            exception.put("eventObject", bottomLayout.getSendIv());
                            exception.put("exception", e);
                            LogUtils.e("全埋点异常：", exception);
                        }

                    }
                });
            }
        });
    }

    /**
     * Does nothing before initView has set the emoji views. It hides the panel and restores the
     * plain emoji icon; showEmojiPanel does the opposite with the "off" icon.
     */
    public void hideEmojiPanel() {
        if (PatchProxy
            .proxy(new Object[]{}, this, changeQuickRedirect, false, 1217, new Class[]{},
                void.class).isSupported) {
            return;
        }
        if (emojiPanel == null || emojiButton == null) {
            return;
        }
        emojiPanel.setVisibility(View.GONE);
        emojiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_ui_emoji));
    }

    public void showEmojiPanel() {
        if (PatchProxy
            .proxy(new Object[]{}, this, changeQuickRedirect, false, 1218, new Class[]{},
                void.class).isSupported) {
            return;
        }
        if (emojiPanel == null || emojiButton == null) {
            return;
        }
        emojiPanel.setVisibility(View.VISIBLE);
        emojiButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_ui_emoji_off));
    }


    /**
     * Adds the four ids to the page params before the base class handles them. commentId may by
     * now hold a reply target rather than the argument value, and the privacy flag is not
     * included.
     */
    @Override
    public void onPageParams(Map params) {
        if (PatchProxy.proxy(new Object[]{params}, this, changeQuickRedirect, false,
            1219, new Class[]{Map.class}, void.class).isSupported) {
            return;
        }
        params.put("commentId", commentId);
        params.put("videoId", videoId);
        params.put("authUid", authUid);
        params.put("commentMid", commentMid);
        super.onPageParams(params);
    }

    @Override
    public void onDestroy() {
        if (PatchProxy
            .proxy(new Object[]{}, this, changeQuickRedirect, false, 1220, new Class[]{},
                void.class).isSupported) {
            return;
        }
        // The keyboard is hidden before the base teardown, and the input bar's layout listener is
        // removed after it.
        KeyboardUtils.hideSoftInput(getActivity());
        super.onDestroy();
        if (bottomLayout != null) {
            bottomLayout.removeLayoutListener();
        }
    }

    @Override
    public void goBack() {
        if (PatchProxy
            .proxy(new Object[]{}, this, changeQuickRedirect, false, 1221, new Class[]{},
                void.class).isSupported) {
            return;
        }
        // Back-key handling and tapping outside the input both close the fragment through this
        // method.
        closeFragment(this);
    }

    @Override
    public void onJsMessage(String commentUid, String uid, String commentId, String mid, String nick) {
        if (PatchProxy.proxy(
            new Object[]{commentUid, uid, commentId, mid, nick}, this, changeQuickRedirect, false, 1222,
            new Class[]{String.class, String.class, String.class, String.class, String.class},
            void.class).isSupported) {
            return;
        }
        // Builds an action sheet for a comment tapped in the page, anchored to the web view. With
        // reqUserId as the signed-in uid, the reply item appears whenever reqUserId differs from
        // commentUid (the two OR branches reduce to that). The delete item appears when reqUserId
        // equals commentUid or uid. Example: reqUserId equals uid but not commentUid gives both
        // items; reqUserId equals commentUid gives delete only; reqUserId equals neither gives
        // reply only.
        Runnable dialogTask = new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                boolean shown = false;
                if (PatchProxy
                    .proxy(new Object[0], this, changeQuickRedirect, false, 1231,
                        new Class[0], void.class).isSupported) {
                    return;
                }
                ActionSheetDialog dialog = new ActionSheetDialog(getContext())
                    .builder().setAnchorView(webView)
                    .setTag("sn_dialog")
                    .setCancelable(true);
                String reqUserId = RequestParams.getInstance().getAuthUid();
                if (reqUserId.equals(uid) && !reqUserId.equals(commentUid)
                    || !reqUserId.equals(uid) && !reqUserId.equals(commentUid)) {
                    addReplyAction(dialog, commentId, mid, nick);
                }
                if (reqUserId.equals(commentUid) || reqUserId.equals(uid)) {
                    addDeleteAction(dialog, commentId, mid);
                }
                dialog.show();
                // VdsAgent records the dialog as shown. isRightClass picks which record call
                // applies, and shown stops the later checks once one has matched.
                if (VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show", "()V",
                    "android/app/Dialog")) {
                    VdsAgent.showDialog((Dialog) (Object) dialog);
                    shown = true;
                }
                if (!shown && VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show",
                    "()V", "android/widget/Toast")) {
                    VdsAgent.showToast((Toast) (Object) dialog);
                    shown = true;
                }
                if (!shown && VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show",
                    "()V", "android/app/TimePickerDialog")) {
                    VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
                    shown = true;
                }
                if (!shown && VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show",
                    "()V", "android/widget/PopupMenu")) {
                    VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
                }
            }
        };
        ((CommentPresenter) presenter).postWork(dialogTask);
    }

    /**
     * The commentId parameter shadows the field, so the tapped comment's id is used here. The
     * item's click calls presenter.sendReply with that id, mid and videoId, and the item carries
     * the tracking key comment_item_delete.
     */
    private void addDeleteAction(final ActionSheetDialog dialog, final String commentId,
        final String mid) {
        if (PatchProxy.proxy(
            new Object[]{dialog, commentId, mid}, this, changeQuickRedirect, false, 1223,
            new Class[]{ActionSheetDialog.class, String.class, String.class}, void.class).isSupported) {
            return;
        }
        dialog.addSheetItem(R.string.comment_delete_text, new ActionSheetDialog.OnSheetItemClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(int position) {
                if (PatchProxy
                    .proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect,
                        false, 1232, new Class[]{int.class}, void.class).isSupported) {
                    return;
                }
                ((CommentPresenter) presenter).sendReply(commentId, mid, videoId);
            }
        }, "comment_item_delete", null).setCanceledOnTouchOutside(true);
    }

    /**
     * Choosing reply sets the fragment's commentId and replyToMid to the tapped comment, shows the
     * nick in the input hint, and 200 ms later opens the keyboard and focuses the edit text. The
     * dismiss listener, set on the same dialog, clears replyToMid and the hint whenever the sheet
     * closes; commentId is left as set.
     */
    private void addReplyAction(ActionSheetDialog dialog, final String commentId,
        final String mid, final String nick) {
        if (PatchProxy.proxy(
            new Object[]{dialog, commentId, mid, nick}, this, changeQuickRedirect, false, 1224,
            new Class[]{ActionSheetDialog.class, String.class, String.class,
                String.class}, void.class).isSupported) {
            return;
        }
        dialog.addSheetItem(R.string.comment_reply_text, new ActionSheetDialog.OnSheetItemClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(int position) {
                if (PatchProxy
                    .proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect,
                        false, 1234, new Class[]{int.class}, void.class).isSupported) {
                    return;
                }
                CommentFragment.this.commentId = commentId;
                CommentFragment.this.replyToMid = mid;
                bottomLayout.setReplayNickName(nick);
                contentLayout.postDelayed(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy
                            .proxy(new Object[]{}, this, changeQuickRedirect, false, 1235,
                                new Class[]{}, void.class).isSupported) {
                            return;
                        }
                        KeyboardUtils.showSoftInput(bottomLayout.getTopEt());
                        bottomLayout.getTopEt().requestFocus();
                    }
                }, 200L);
            }
        }, "comment_item_replay",
            null).setCanceledOnTouchOutside(true).setOnDismissListener(new ActionSheetDialog.OnDismissListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onDismiss() {
                if (PatchProxy
                    .proxy(new Object[]{}, this, changeQuickRedirect, false, 1233,
                        new Class[]{}, void.class).isSupported) {
                    return;
                }
                CommentFragment.this.replyToMid = "";
                bottomLayout.resetReplyHint();
            }
        });
    }

    /**
     * Back while this fragment is visible closes it and consumes the key; any other key, or a
     * hidden fragment, goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PatchProxyResult result = PatchProxy.proxy(
            new Object[]{new Integer(keyCode), event}, this, changeQuickRedirect, false, 1225,
            new Class[]{int.class, KeyEvent.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && this.isVisible()) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The fragment itself serves as the MvpView for the presenter.
     */
    @Override
    public MvpView createLoader() {
        return this;
    }

    @Override
    public String getPageName() {
        return "comment";
    }

    /**
     * Only success is handled, and failure sends nothing to the page. The payload repeats the
     * send-time one but takes its values from the bean, adds mid, fake and userId, and parses
     * extraInfo from a JSON string back into a list.
     */
    @Override
    public void onCommentSent(OnCommentBean onCommentBean, boolean isSuccess) {
        if (PatchProxy.proxy(
            new Object[]{onCommentBean, new Byte(isSuccess ? (byte) 1 : (byte) 0)}, this,
            changeQuickRedirect, false, 1226, new Class[]{OnCommentBean.class, boolean.class},
            void.class).isSupported) {
            return;
        }
        if (isSuccess) {
            HashMap<String, Object> responseMap = new HashMap<>();
            responseMap.put("content", onCommentBean.getContent());
            responseMap.put("docId", onCommentBean.getDocId());
            responseMap.put("commentId", onCommentBean.getCommentId());
            responseMap.put("toMid", onCommentBean.getToMid());
            responseMap.put("mid", onCommentBean.getMid());
            responseMap.put("fake", onCommentBean.getFake());
            responseMap.put("nick", ((CommentPresenter) presenter).getNickname());
            responseMap.put("profileImg", ((CommentPresenter) presenter).getAvatar());
            responseMap.put("event_id", onCommentBean.getEventId());
            responseMap.put("userId", RequestParams.getInstance().getAuthUid());
            responseMap.put("labels", ((CommentPresenter) presenter).getLabelNames());
            List<AtTopicPushBean> at = JSON
                .parseArray(onCommentBean.getExtraInfo(), AtTopicPushBean.class);
            responseMap.put("extraInfo", at);
            String response = HybridUtils.buildResponse(responseMap);
            webView.callHandler("hb.bee.onCommentSuccess", response, new JsBridgeCallback() {
                @Override
                public void onCallback(String s) {
                }
            });
        }
    }

    /**
     * The emoji panel is hidden and the keyboard shown even when atItemBean is null. The length
     * check runs before the duplicate check, so a repeated nick that would pass 100 characters
     * gets the length toast. Example: with 90 characters typed, a 9-character nick gives 90+9+1 =
     * 100 and is accepted, while a 10-character nick gives 101 and is rejected. Duplicates are
     * found by exact nick match.
     */
    @Override
    public void onAtItemSelected(AtItemBean atItemBean) {
        boolean isAtContain = false;
        if (PatchProxy.proxy(
            new Object[]{atItemBean}, this, changeQuickRedirect, false, 1227,
            new Class[]{AtItemBean.class}, void.class).isSupported) {
            return;
        }
        hideEmojiPanel();
        KeyboardUtils.showSoftInput(bottomLayout.getTopEt());
        if (atItemBean == null) {
            return;
        }
        for (AtItemBean mAtItemBean : bottomLayout.getAtItemBeans()) {
            if (atItemBean.getNick().equals(mAtItemBean.getNick())) {
                isAtContain = true;
                break;
            }
        }
        if (bottomLayout.getText().length() + atItemBean.getNick().length() + 1 > 100) {
            ToastUtils.show(getString(R.string.comment_max_count_words));
            return;
        } else if (isAtContain) {
            ToastUtils.show(getString(R.string.comment_at_repeat));
        } else {
            bottomLayout.addAtItem(atItemBean);
            bottomLayout.insertAtNick(atItemBean.getNick().trim());
        }
    }

    @Override
    public void showMessage(String msg) {
        if (PatchProxy
            .proxy(new Object[]{msg}, this, changeQuickRedirect, false, 1228,
                new Class[]{String.class}, void.class).isSupported) {
            return;
        }
        ToastUtils.show(msg);
    }

    /**
     * Replaces the flag read from the arguments. A value of "1" blocks opening the input, the @
     * button and sending.
     */
    @Override
    public void setPrivacy(String privacy) {
        this.commentPrivacy = privacy;
    }

    /**
     * Clicks and typed "@" both come here. The @ button's tracking is first switched off; if the
     * skip flag is set, the flag is cleared and the call returns with tracking left off. Otherwise
     * tracking is switched back on, filled with video_id and privacy, and given an event id by
     * source, and only the input source calls reportClick directly. Example: click → reported,
     * flag true; next call → skipped, flag false; the call after that → reported again.
     */
    private void reportAtEvent(boolean fromClick) {
        if (PatchProxy
            .proxy(new Object[]{new Byte(fromClick ? (byte) 1 : (byte) 0)}, this,
                changeQuickRedirect, false, 1229, new Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        EventProxyHelper.setEventActive(bottomLayout.getAtIv(), false);

        // 上一次由点击触发时，跳过本次上报
        if (atSkipFlag) {
            atSkipFlag = false;
            return;
        }
        EventProxyHelper.setEventActive(bottomLayout.getAtIv(), true);

        try {
            Map<String, Object> datas = bottomLayout.getAtIv().getProxy().getExtraInfo();

            datas.put("video_id", videoId);
            datas.put("privacy", commentPrivacy);

            EventProxyHelper.setEventName(bottomLayout.getAtIv(), "at");

            if (fromClick) {
                EventProxyHelper.setEventId(bottomLayout.getAtIv(), "comment_at_from_click");
            } else {
                EventProxyHelper.setEventId(bottomLayout.getAtIv(), "comment_at_from_input");


                bottomLayout.getAtIv().getProxy().getProxy().reportClick();
            }
        } catch (Exception e) {
            final Map<String, Object> exception = new HashMap<>();

            exception.put("eventObject", bottomLayout.getAtIv());
            exception.put("exception", e);
            LogUtils.e("全埋点异常：", exception);
        }
        // Reached even after a logged exception, so the next call is skipped after any click
        // report.
        atSkipFlag = fromClick;
    }
}
