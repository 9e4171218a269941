/*
 * Bottom comment and chat input bar that inflates an edit box, @, picture, emoji and send buttons
 * plus an emoji panel, and switches between a plain chat mode and a comment mode. In comment mode
 * it registers a global-layout listener on the root view given to setRootView and derives the soft
 * keyboard height on each layout pass. When that height changes, it either marks the input as
 * active (keyboard shown) or recomputes the hint and write icon (keyboard hidden). The replying
 * flag keeps those callbacks from overwriting a reply hint; setReplayNickName sets it, and
 * resetReplyHint or detaching clears it. A local InputFilter caps the length, trimming pasted text
 * without splitting surrogate pairs and showing a toast once the box is full.
 */
package cn.com.garmetra.lib.ui.anim.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import cn.com.garmetra.lib.bean.AtItemBean;
import cn.com.garmetra.lib.ui.R;
import cn.com.garmetra.lib.ui.widget.EmojiLayout;
import cn.com.garmetra.lib.ui.widget.SNRichEditText;

import com.sn.lib.utils.ToastUtils;
import com.sn.lib.widgets.base.group.SNFrameLayout;
import com.sn.lib.widgets.base.view.SNImageButton;
import com.sn.lib.widgets.base.view.SNImageView;

import java.util.Set;

/**
 * 底部弹出输入表情键盘
 */

public class CommentBottomLayout extends SNFrameLayout {

    private SNImageButton atButton;
    private SNImageButton picButton;
    private SNImageButton emojiButton;
    private SNImageButton sendButton;
    private View          rootView;
    private SNImageView  writeIcon;
    private LinearLayout      emojiPanel;
    private Context           context;
    private KeyboardLayoutListener          keyboardListener;
    /**
     * While true, onKeyboardShown and updateHint leave the hint alone, so the "reply to" hint
     * stays until resetReplyHint runs.
     */
    private boolean          replying        = false;
    private OnHideKeyboardListener hideKeyboardListener;
    private SNRichEditText.AtInputListener atInputListener;
    private EmojiLayout emojiLayout;
    /**
     * Last keyboard height seen by the layout listener. It starts at 0, so a first pass that
     * computes 0 triggers no callback.
     */
    private         int              lastKeyboardHeight = 0;

    public CommentBottomLayout(@NonNull Context context) {
        super(context);
        initLayout(context);
    }

    public CommentBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public CommentBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * Assigned in initViews, which every constructor reaches through initLayout before any public
     * method can run.
     */
    private SNRichEditText inputEditText;

    private void initLayout(Context context) {
        this.context = context;
        initViews();
        keyboardListener = new KeyboardLayoutListener();
    }

    public void setOnHideKeyboardListener(OnHideKeyboardListener hideKeyboardListener) {
        this.hideKeyboardListener = hideKeyboardListener;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * 设置输入最大长度
     */
    public void setinputMaxLength(int maxLength) {
        // setFilters replaces every filter already on the edit text, so the MaxLengthFilter is the
        // only one left after this call.
        inputEditText.setFilters(new InputFilter[]{new MaxLengthFilter(maxLength)});
    }

    /**
     * 设置发送按钮的监听器
     */
    public void setOnSendListener(OnClickListener l) {
        sendButton.setOnClickListener(l);
    }

    /**
     * 销毁键盘的监听
     */
    public void removeLayoutListener() {
        if (rootView == null) {
            // addLayoutListener quietly skips a null root, but removal requires setRootView to
            // have been called and throws otherwise.
            throw new RuntimeException("mRootView is null");
        }
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    public void showPlainInput() {
        emojiButton.setVisibility(VISIBLE);
        picButton.setVisibility(VISIBLE);
        atButton.setVisibility(GONE);
        writeIcon.setVisibility(GONE);
        // Plain mode shows the emoji and picture buttons, hides @ and the write icon, and turns
        // off @ mentions. It does not touch the length limit or the keyboard listener.
        inputEditText.setHint(getResources().getString(R.string.ui_chat_bottom_hint));
        inputEditText.setAtUseful(false);
    }

    public void showCommentInput() {
        emojiButton.setVisibility(VISIBLE);
        picButton.setVisibility(GONE);
        atButton.setVisibility(VISIBLE);
        writeIcon.setVisibility(VISIBLE);
        inputEditText.setHint(getResources().getString(R.string.ui_comment_bottom_hint));
        inputEditText.setTextSize(14.5f);
        inputEditText.setAtUseful(true);
        emojiLayout.setTextMax(55);
        // rootView must already be set for this call to register anything. The same 55-character
        // cap goes to the emoji panel and the edit text so that they agree.
        addLayoutListener();
        setinputMaxLength(55);
    }

    public void setOnShowInputLayoutListener(OnTouchListener listener) {
        inputEditText.setOnTouchListener(listener);
        writeIcon.setOnTouchListener(listener);
    }

    public void setAtListener(OnClickListener listener) {
        atButton.setOnClickListener(listener);
    }

    /**
     * 监听键盘是否弹出
     */
    public void addLayoutListener() {
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        }
    }

    public String getText() {
        return inputEditText.getText().toString();
    }

    public void setText(String text) {
        inputEditText.setText(text);
    }

    public void insertAtNick(String nick) {
        inputEditText.insertAtName(nick);
    }

    public void addAtItem(AtItemBean atItem) {
        inputEditText.addAtItem(atItem);
    }

    public Set<AtItemBean> getAtItemBeans() {
        return inputEditText.getAtItemBeans();
    }

    public void resetAtItems() {
        inputEditText.initMentions();
    }

    public SNRichEditText getTopEt() {
        return inputEditText;
    }

    public LinearLayout getLlEmojiPanel() {
        return emojiPanel;
    }

    public SNImageButton getPic() {
        return picButton;
    }

    public SNImageButton getEmoji() {
        return emojiButton;
    }

    public SNImageButton getAtIv() {
        return atButton;
    }

    public SNImageButton getSendIv() {
        return sendButton;
    }

    private void initViews() {
        // Inflated without a parent and attached by addView at the end, so the layout root's own
        // layout_ attributes are not applied and the FrameLayout's default params are used
        // instead.
        View inputTop = LayoutInflater.from(context).inflate(R.layout.layout_ui_comment_top, null);
        inputEditText = (SNRichEditText) inputTop.findViewById(R.id.et_ui_input);

        atButton = (SNImageButton) inputTop.findViewById(R.id.btn_ui_input_top_at);
        sendButton = (SNImageButton) inputTop.findViewById(R.id.btn_ui_input_top_send);
        writeIcon = (SNImageView) inputTop.findViewById(R.id.iv_ui_input_write);

        picButton = (SNImageButton) inputTop.findViewById(R.id.btn_ui_input_top_pic);
        emojiButton = (SNImageButton) inputTop.findViewById(R.id.btn_ui_input_top_emoji);

        emojiPanel = (LinearLayout) inputTop.findViewById(R.id.rl_input_emoji_panel);
        emojiLayout = (EmojiLayout) inputTop.findViewById(R.id.input_emoji_panel);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Swaps the send icon on every edit: empty text gives icon_ui_send, and any text
                // gives the red variant.
                sendButton.setImageResource(TextUtils.isEmpty(s.toString()) ? R.drawable.icon_ui_send
                                                                             : R.drawable.icon_ui_send_red);
            }
        });

        inputEditText.setSupportTopicInput(false);
        inputEditText.setOnAtInputListener(new SNRichEditText.AtInputListener() {
            @Override
            public void onAtTriggered() {
                // Forwards to the listener from setOnAtInputListener, which therefore has to be
                // set before the user can type '@'.
                atInputListener.onAtTriggered();
            }

            @Override
            public void onAtQueryChanged(String nick) {
                // Finds the first mention whose trimmed nick equals the query; for example, an
                // item with nick " Tom " matches "Tom". Removal waits until after the loop,
                // because removing inside the for-each would invalidate its iterator.
                AtItemBean target = null;
                for (AtItemBean item : inputEditText.getAtItemBeans()) {
                    if (item.getNick().trim().equals(nick)) {
                        target = item;
                        break;
                    }
                }

                if (target != null) {
                    inputEditText.getAtItemBeans().remove(target);
                }

            }
        });

        emojiLayout.setEditText(inputEditText);

        addView(inputTop);
    }

    public void setOnAtInputListener(SNRichEditText.AtInputListener atInputListener) {
        this.atInputListener = atInputListener;
    }

    private void onKeyboardShown() {
        // Posted to the edit text's queue, so the hint changes after the current pass while the
        // write icon below is hidden at once.
        inputEditText.post(new Runnable() {
            @Override
            public void run() {
                if (!replying) {
                    inputEditText.setHint(getResources().getString(R.string.ui_comment_top_hint));
                }
            }
        });
        writeIcon.setVisibility(GONE);
    }

    public void updateHint() {
        if (!replying) {
            // An open emoji panel counts as active input and gets the top hint; otherwise the
            // bottom hint comes back.
            if (emojiPanel.getVisibility() == VISIBLE) {
                inputEditText.setHint(getResources().getString(R.string.ui_comment_top_hint));
            } else {
                inputEditText.setHint(getResources().getString(R.string.ui_comment_bottom_hint));
            }
        }
        // The write icon shows only when the box is empty and the emoji panel is closed; any text
        // or an open panel hides it.
        if (TextUtils.isEmpty(getText()) && emojiPanel.getVisibility() != VISIBLE) {
            writeIcon.setVisibility(VISIBLE);
        } else {
            writeIcon.setVisibility(GONE);
        }
    }

    public void setReplayNickName(String name) {
        // Builds the reply hint from the name; for example, "Tom" yields 回复@Tom: . Setting
        // replying makes the keyboard callbacks keep this hint.
        String hint = "回复@" + name + ": ";
        inputEditText.setHint(hint);
        replying = true;
    }

    public void resetReplyHint() {
        inputEditText.setHint(getResources().getString(R.string.ui_comment_bottom_hint));
        replying = false;
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the reply state before detaching, so a re-attached bar starts with the default
        // hint.
        resetReplyHint();
        super.onDetachedFromWindow();
    }

    /**
     * 用户回调
     */
    public interface OnHideKeyboardListener {

    }

    class MaxLengthFilter implements InputFilter {

        private final int maxLength;

        public MaxLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            // Room left after the edit is maxLength minus the characters of dest that survive the
            // replacement. Example: maxLength 55, a dest of 50 characters and 2 of them being
            // replaced (dend - dstart = 2) give keep = 55 - 48 = 7.
            int keep = maxLength - (dest.length() - (dend - dstart));

            // With no room left, maxLength is formatted into input_max for the toast, and an empty
            // result rejects the whole insertion.
            if (keep <= 0) {
                ToastUtils.show(String.format(context.getString(R.string.input_max), String.valueOf(maxLength)));
                return "";
            } else if (keep >= end - start) {
                // The whole source fits, for example keep 7 and a 5-character insertion; null
                // tells the framework to accept it unchanged.
                return null; // keep original
            } else {
                // In a partial fit, keep becomes an end index into source; for example, start 0
                // and keep 7 cut a 10-character paste to its first 7 characters. No toast is shown
                // in this case. If the last kept char is a high surrogate, keep steps back one so
                // the pair stays whole, and if that leaves nothing, nothing is inserted.
                keep += start;
                // 不截断代理对
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    }

    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            // r.bottom is the lowest visible pixel of the window. The gap between it and
            // heightPixels is taken as the keyboard height.
            rootView.getWindowVisibleDisplayFrame(r);
            // 计算出可见屏幕的高度
            int displayHeight = r.bottom;
            // 获得屏幕整体的高度
            int height = context.getResources().getDisplayMetrics().heightPixels;
            // 获得键盘高度
            int keyboardHeight = height - displayHeight;
            // Layout passes that repeat an unchanged height are ignored, so the callbacks below
            // fire only on a change.
            if (lastKeyboardHeight == keyboardHeight) {
                return;
            } else {
                lastKeyboardHeight = keyboardHeight;
            }
            // 显示与键盘互斥的布局
            final int h = keyboardHeight;
            // Posted to the root view so the hint and icon updates run after the current layout
            // pass. Example: heightPixels 1920 and r.bottom 1200 give 720, which calls
            // onKeyboardShown; r.bottom 1920 gives 0, which calls updateHint.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (h < 100) { // 高度过低视为键盘隐藏
                        updateHint();
                    } else {
                        onKeyboardShown();
                    }
                }
            });
        }

    }

}
