/*
 * The boxes are laid out first and the EditText is stacked above them in the FrameLayout, so taps
 * and typing reach the EditText. Every edit runs through afterTextChanged into onCodeChanged.
 * onCodeChanged redraws the boxes with showCode and then compares the new length with the stored
 * complete flag to decide which listener call to make. getEditContent and requestInputFocus act on
 * the same EditText.
 */
package cn.com.garmetra.module.user.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.garmetra.module.user.R;

import com.sn.lib.utils.DisplayUtils;

/**
 * 短信验证码输入框: one box per digit. Typing goes into a transparent EditText laid over the
 * boxes, and each typed digit is shown in its own box. The listener hears onInputComplete once all
 * digits are in and onInputIncomplete whenever a digit is taken away again.
 */
public class VerifyCodeView extends FrameLayout {
    /**
     * Sets the number of boxes, the length limit of the input filter and the length at which input
     * counts as complete, so changing it changes all three together.
     */
    private static final int CODE_LENGTH = 6;
    /**
     * Converted from dp once, when the class is first loaded, and used as the left margin of every
     * box except the first.
     */
    private static final int BOX_GAP = DisplayUtils.dp2px(8.0F);

    private EditText editText;
    private TextView[] codeViews;
    private InputCompleteListener inputCompleteListener;
    /**
     * Whether the text after the previous edit was full length. It lets onCodeChanged report
     * onInputIncomplete only when the text drops from full, not on every edit of a partial code.
     */
    private boolean complete;

    public interface InputCompleteListener {
        void onInputComplete();

        void onInputIncomplete();
    }

    public VerifyCodeView(Context context) {
        super(context);
        init(context);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors, so the view is built the same way whether it is created in
     * code or from a layout.
     */
    private void init(Context context) {
        LinearLayout boxLayout = new LinearLayout(context);
        boxLayout.setOrientation(LinearLayout.HORIZONTAL);
        codeViews = new TextView[CODE_LENGTH];
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView codeView = new TextView(context);
            codeView.setGravity(Gravity.CENTER);
            codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            codeView.setTextColor(Color.BLACK);
            // Zero width with weight 1 gives each box an equal share of the width left after the
            // gaps.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            if (i > 0) {
                params.leftMargin = BOX_GAP;
            }
            boxLayout.addView(codeView, params);
            codeViews[i] = codeView;
        }
        addView(boxLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The EditText only collects input: no background, no visible text and no cursor.
        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setLongClickable(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCodeChanged(s.toString());
            }
        });
        // Added after boxLayout so it is drawn above the boxes and covers the whole view, which is
        // what makes the boxes act as one input.
        addView(editText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // With an empty code the length is 0, so the first box gets the focus colour before
        // anything is typed.
        showCode("");
    }

    private void onCodeChanged(String code) {
        showCode(code);
        // With a limit of 6, going from 5 to 6 digits calls onInputComplete, going from 6 to 5
        // calls onInputIncomplete, and going from 5 to 4 calls nothing because complete is already
        // false.
        boolean nowComplete = code.length() == CODE_LENGTH;
        if (inputCompleteListener != null) {
            if (nowComplete) {
                inputCompleteListener.onInputComplete();
            } else if (complete) {
                inputCompleteListener.onInputIncomplete();
            }
        }
        // Updated even when no listener is set, so a listener attached later still only hears real
        // changes.
        complete = nowComplete;
    }

    /**
     * Fills the boxes from the code and marks the box that takes the next digit.
     */
    private void showCode(String code) {
        // Both colours are read from resources on every redraw.
        int normalColor = getResources().getColor(R.color.user_color_text);
        int focusColor = getResources().getColor(R.color.color_pink_1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            codeViews[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            GradientDrawable box = new GradientDrawable();
            box.setColor(Color.TRANSPARENT);
            box.setCornerRadius(DisplayUtils.dp2px(4.0F));
            // The box at index code.length() takes the next digit. When all 6 digits are in, no
            // index equals 6, so no box is highlighted.
            box.setStroke(DisplayUtils.dp2px(1.0F), i == code.length() ? focusColor : normalColor);
            codeViews[i].setBackground(box);
        }
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * The digits typed so far, at most CODE_LENGTH of them.
     */
    public String getEditContent() {
        // May hold fewer than CODE_LENGTH digits; callers check the length themselves or rely on
        // onInputComplete.
        return editText.getText().toString();
    }

    /**
     * Focuses the hidden input and raises the soft keyboard for it.
     */
    public void requestInputFocus() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case focus is still requested but no keyboard
        // is shown.
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
