/*
 * Adds "@" mention and "#" topic handling on top of the parent's mention-aware edit text, through
 * one text watcher whose three callbacks share state. Mentions end with "\b" (see insertAtName),
 * so they match the inherited mentionPattern. beforeTextChanged spots a backspace over that
 * terminator and records a pending range, onTextChanged removes the rest of the mention, and
 * afterTextChanged reapplies blue bold spans and drops atItemBeans whose text is gone. Every
 * callback returns at once unless setAtUseful(true) has been called; topic handling also needs
 * supportTopicInput, and results go to the two listener interfaces.
 */
package cn.com.garmetra.lib.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import cn.com.garmetra.lib.bean.AtItemBean;

import com.sn.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SNRichEditText extends MentionEditText {
    /**
     * When false, the watcher skips topic scanning and topic highlighting, but typing "@" still
     * calls onAtTriggered.
     */
    boolean supportTopicInput = true;
    private AtInputListener atInputListener;
    private TopicInputListener topicInputListener;
    /**
     * 输入 # 话题才有用
     */

    private boolean topicOpen = false;
    /**
     * Defaults to false, so every watcher callback returns immediately until setAtUseful(true).
     */
    private boolean atUseful = false;
    /**
     * Parsed with Color.parseColor each time applyTopicStyle runs.
     */
    private String highlightColor = "#3192F1";
    /**
     * Holds only the spans this class added, so afterTextChanged can remove exactly these before
     * restyling and leave other spans alone.
     */
    private final List<Object> highlightSpans = new ArrayList<>();
    /**
     * 包含了编辑框中的 @消息的集合
     */
    public Set<AtItemBean> atItemBeans = new HashSet<>();

    public SNRichEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public SNRichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SNRichEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Skips the watcher in the layout editor preview; the parent constructor has already set up
     * mentionPattern.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        initTextWatcher();
    }

    // 监听输入，处理 @ 消息和 # 话题
    private void initTextWatcher() {
        this.addTextChangedListener(new TextWatcher() {
            private int deleteCount = 0;  // @ 消息删除时删除的字符长度
            private int pendingStart = -1; // 即将删除的 @ 实体信息起始位置
            // Set from beforeTextChanged's count; at the "@" check, a value of 1 means one
            // character was removed or replaced, so an "@" left before the cursor does not fire
            // onAtTriggered.
            private int lastEditType = 0; // 上次变更中被替换的字符数

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!atUseful) {
                    return;
                }
                lastEditType = count;
                if (count == 1) {

                    int deleteIndex = start + 1;
                    // The single character about to be removed or replaced.
                    String backStr = s.toString().substring(start, deleteIndex);
                    if ("\b".equals(backStr)) { // 按下删除键时删除的
                        // The nearest "@" at or before the removed character opens the candidate
                        // mention.
                        int lastAtPosition = s.toString().lastIndexOf("@", start);
                        if (lastAtPosition >= 0) {
                            // Takes the text from that "@" through the "\b" itself. Example: "hi
                            // @Ann\b" with start 7 gives "@Ann\b", which matches, so pendingStart
                            // is 3 and deleteCount is 4.
                            String atStr = s.subSequence(lastAtPosition, deleteIndex).toString();
                            Matcher matcher = mentionPattern.matcher(atStr);
                            if (matcher.find()) {
                                pendingStart = s.toString().lastIndexOf("@", start);
                                deleteCount = start - pendingStart;
                            } else {
                                // No whole mention here: deleteCount 1 makes onTextChanged remove
                                // nothing extra and only clear pendingStart.
                                pendingStart = start;
                                deleteCount = 1;
                            }
                        }
                    }
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!atUseful) {
                    return;
                }
                String content = s.toString();
                if (pendingStart != -1) {//在删除@内容的时候会进入这段代码
                    try {
                        if (deleteCount > 1) {
                            int location = pendingStart;
                            // Cleared before replace, because replace runs this watcher again and
                            // the nested onTextChanged must not re-enter this branch.
                            pendingStart = -1;
                            int storedCount = atItemBeans == null ? 0 : atItemBeans.size();
                            // Continuing the example: once the "\b" is gone the text is "hi @Ann",
                            // and removing 3..7 leaves "hi ".
                            getText().replace(location, location + deleteCount, "");
                            setSelection(location);
                            // A stored mention is already reported by the nested afterTextChanged.
                            if (atInputListener != null && (atItemBeans == null || atItemBeans.size() == storedCount)) {
                                // content is the text before replace, so this yields the nick
                                // without "@", "Ann" in the example.
                                atInputListener.onAtQueryChanged(content.substring(location + 1, location + deleteCount));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Also reached when deleteCount is 1 or an exception occurred, so this edit
                    // skips the "@" and topic checks.
                    pendingStart = -1;
                    return;
                }
                // Keeps getSelectionEnd() - 1 a valid index for charAt below.
                if (content.length() < before || getSelectionEnd() <= 0) {
                    return;
                }

                if (content.charAt(getSelectionEnd() - 1) == '@') {
                    if (atInputListener != null && lastEditType != 1) {
                        atInputListener.onAtTriggered();
                    }
                    // Typing "@" closes any open topic.
                    if (topicOpen && supportTopicInput) {
                        topicOpen = false;
                        if (topicInputListener != null) {
                            topicInputListener.onTopicEnded();
                        }
                    }
                } else if (!supportTopicInput) {
                    return;
                } else {
                    // The topic query is the text from the last "#" before the cursor up to the
                    // cursor, with every "#" removed.
                    int topicStartIndex = lastTopicStart(content, getSelectionStart());

                    if (topicStartIndex == -1) {
                        if (topicOpen && topicInputListener != null) {
                            topicInputListener.onTopicEnded();
                        }
                        topicOpen = false;
                    } else {
                        String query = content.substring(topicStartIndex, getSelectionStart());
                        query = query.replace("#", "");
                        // A space or punctuation mark ends the topic. Example: "#foo bar" gives
                        // "foo bar", which has a space.
                        if (hasSpecialChar(query)) {
                            if (topicOpen) {
                                topicOpen = false;
                                if (topicInputListener != null) {
                                    topicInputListener.onTopicEnded();
                                }
                            }
                        }
                        // when queryTxt has no special char
                        else {
                            topicOpen = true;
                            // 输入框文本少于 55 个字符时才回调
                            if (null != topicInputListener && 55 > getText().length()) {
                                topicInputListener.onTopicQueryChanged(query);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!atUseful) {
                    return;
                }
                // Detached while spans change so the edits below do not re-enter the watcher;
                // attached again before returning.
                removeTextChangedListener(this);
                for (Object span : highlightSpans) {
                    s.removeSpan(span);
                }
                highlightSpans.clear();
                int topicStart = -1;
                int topicEnd = -1;
                try {
                    if (supportTopicInput) {
                        // A topic is "#" followed by CJK ideographs, underscores, ASCII letters or
                        // digits; each match is styled.
                        Pattern pattern = Pattern.compile("#([\\u4e00-\\u9fa5_A-Za-z0-9]+)");
                        Matcher matcher = pattern.matcher(s.toString());
                        while (matcher.find()) {
                            topicStart = matcher.start();
                            topicEnd = matcher.end();
                            applyTopicStyle(s, topicStart, topicEnd);
                        }
                    }
                } catch (Exception e) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("topicStart", topicStart);
                    params.put("topicEnd", topicEnd);
                    params.put("content", s.toString());
                    params.put("exception", e);
                    LogUtils.logError("输入框处理话题异常：", params);
                }

                String targetAtStr = "";
                int atPosition = -1;
                try {
                    if (atItemBeans != null) {
                        Iterator<AtItemBean> iterator = atItemBeans.iterator();
                        while (iterator.hasNext()) {
                            AtItemBean atItemBean = iterator.next();
                            // Rebuilds the inserted mention text; indexOf finds only its first
                            // occurrence.
                            targetAtStr = "@" + atItemBean.getNick().trim() + "\b";
                            atPosition = getText().toString().indexOf(targetAtStr);
                            if (atPosition != -1) {
                                // Positions are stored as strings.
                                atItemBean.setStart("" + atPosition);
                                atItemBean.setEnd("" + (atPosition + targetAtStr.length()));
                                applyTopicStyle(s, atPosition, atPosition + targetAtStr.length());
                            } else {
                                // Removed through the iterator while iterating; the listener gets
                                // the trimmed nick that left the text.
                                iterator.remove();
                                if (atInputListener != null) {
                                    atInputListener.onAtQueryChanged(atItemBean.getNick().trim());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("atPosition", atPosition);
                    params.put("targetAtStr", targetAtStr);
                    params.put("atItemBeans", atItemBeans);
                    params.put("content", s.toString());
                    params.put("exception", e);
                    LogUtils.logError("输入框处理@异常：", params);
                }

                addTextChangedListener(this);
                // Ends an open topic when the text reaches exactly 55 characters, the limit for
                // styling and topic queries.
                if (s.length() == 55 && topicOpen && topicInputListener != null) {
                    topicInputListener.onTopicEnded();
                }
            }
        });
    }


    public void setSupportTopicInput(boolean supportTopicInput) {
        this.supportTopicInput = supportTopicInput;
    }


    public void setAtUseful(boolean atUseful) {
        this.atUseful = atUseful;
    }


    public void setOnAtInputListener(AtInputListener atInputListener) {
        this.atInputListener = atInputListener;
    }


    public void setOnTopicInputListener(TopicInputListener topicInputListener) {
        this.topicInputListener = topicInputListener;
    }


    public void insertAtName(String atStr) {
        Editable editable = getText();
        editable.insert(getSelectionStart(), atStr + "\b");
    }


    /**
     * Compiles the pattern on every call. Returns true if the string has a space, underscore,
     * ASCII or full-width punctuation, newline, carriage return or tab.
     */
    public static boolean hasSpecialChar(String str) {
        String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }


    /**
     * Styles only the first 55 characters: a range starting at 55 or later is skipped, and the end
     * is clamped. Example: 50..60 becomes 50..55. Both spans are recorded in highlightSpans.
     */
    private void applyTopicStyle(Editable editable, int startTopicIndex, int endTopicIndex) {
        if (startTopicIndex >= 55) {
            return;
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(highlightColor));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        highlightSpans.add(colorSpan);
        highlightSpans.add(boldSpan);
        editable.setSpan(colorSpan,
                startTopicIndex, endTopicIndex > 55 ? 55 : endTopicIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editable.setSpan(boldSpan,
                startTopicIndex, endTopicIndex > 55 ? 55 : endTopicIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    }


    /**
     * Index of the last "#" before the cursor, or -1 if there is none.
     */
    private int lastTopicStart(String content, int cursorPosition) {
        int offset = cursorPosition;
        String temp = content.substring(0, offset);
        return temp.lastIndexOf("#");
    }


    /**
     * Equal items, as AtItemBean's equals and hashCode define them, are kept once;
     * afterTextChanged later drops items whose text is not present.
     */
    public void addAtItem(AtItemBean atItemBean) {
        if (atItemBeans == null) {
            atItemBeans = new HashSet<>();
        }

        atItemBeans.add(atItemBean);
    }

    /**
     * Returns the live set, which afterTextChanged also changes.
     */
    public Set<AtItemBean> getAtItemBeans() {
        return atItemBeans;
    }

    public void clearAtItems() {
        if (atItemBeans != null) {
            atItemBeans.clear();
        }
    }

    /**
     * Fed by the watcher only while atUseful is true.
     */
    public interface AtInputListener {
        /**
         * 触发了@事件  -- 输入框中输入 @
         */
        void onAtTriggered();


        /**
         * @ 消息被删除时回调
         *
         * @param query 被删除的昵称
         */
        void onAtQueryChanged(String query);
    }


    /**
     * onTopicQueryChanged fires on each edit while a topic is open and the text is shorter than 55
     * characters.
     */
    public interface TopicInputListener {
        /**
         * # 触发的终止
         */
        void onTopicEnded();


        /**
         * # 话题搜索关键字的改变
         *
         * @param query
         */
        void onTopicQueryChanged(String query);
    }
}
