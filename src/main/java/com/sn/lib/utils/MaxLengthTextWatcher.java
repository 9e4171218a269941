package com.sn.lib.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * <p>输入框最大字数限制
 * </p>
 * 超出 maxLength 的部分被删掉并回调 onOverLimit;countView 不为 null 时显示"当前字数/最大字数"。
 */

public abstract class MaxLengthTextWatcher implements TextWatcher
{
    private final TextView countView;
    private final EditText editText;
    private final int maxLength;

    /**
     * @param countView 显示字数的控件,可为 null
     * @param editText  被限制的输入框
     * @param maxLength 最大字数(按字符计)
     */
    public MaxLengthTextWatcher(TextView countView, EditText editText, int maxLength) {
        this.countView = countView;
        this.editText = editText;
        this.maxLength = maxLength;
    }

    /**
     * 输入超出最大字数时回调,此时多出的部分已被删掉
     */
    public abstract void onOverLimit();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null) return;
        if (s.length() > maxLength) {
            // 在 Editable 上原地删除,保留已有的 span;删除会再次触发本回调,那时长度已不超限
            s.delete(maxLength, s.length());
            if (editText != null && editText.getText() == s) {
                // 光标移到末尾,继续输入的位置不变
                editText.setSelection(s.length());
            }
            onOverLimit();
        }
        if (countView != null) {
            countView.setText(s.length() + "/" + maxLength);
        }
    }
}
