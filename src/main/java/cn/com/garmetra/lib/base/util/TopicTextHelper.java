/*
 * Turns a caption into a SpannableString in which each # topic and @ mention described by a
 * TopicBean becomes bold, white and clickable, with no underline. Clicks go through TopicClickSpan
 * to reportClick, which navigates with NavRouter and then reports a typed click event on the
 * view's proxy. The single shared instance holds no state; each span keeps its own bean and view.
 */
package cn.com.garmetra.lib.base.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import cn.com.garmetra.lib.base.R;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.feed.TopicBean;

import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.widgets.base.view.SNTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * about TopicText 转换（@和#）
 */
public class TopicTextHelper {
    private static volatile TopicTextHelper instance;

    private TopicTextHelper() {
    }

    public static TopicTextHelper getInstance() {
        if (instance == null) {
            synchronized (TopicTextHelper.class) {
                if (instance == null) {
                    instance = new TopicTextHelper();
                }
            }
        }

        return instance;
    }

    // 话题@样式的处理
    public SpannableString buildTopicSpans(SNTextView view, String str, List<TopicBean> topicAtBeans) {
        // The original text is kept for the failure log, because str is rewritten by masking
        // below.
        String originalStr = str;
        // Spans go on the unmasked text. Masking keeps the string length, so offsets found in str
        // line up with ss.
        SpannableString ss = new SpannableString(str);
        int start = 0;
        int end = 0;
        // The list must be non-null, since size() is called outside the try; an empty list returns
        // the plain text.
        if (topicAtBeans.size() > 0) {
            try {
                // length is the original length, and masking never changes it.
                for (int i = 0, len = topicAtBeans.size(), length = str.length(); i < len; i++) {
                    TopicBean topicBean = topicAtBeans.get(i);

                    if ("1".equals(topicBean.getType())) {
                        // When the bean carries offsets they are used as given; a non-numeric
                        // value throws into the catch, which drops the remaining beans.
                        if (!TextUtils.isEmpty(topicBean.getStart()) && !TextUtils.isEmpty(topicBean.getEnd())) {
                            start = Integer.parseInt(topicBean.getStart());
                            end = Integer.parseInt(topicBean.getEnd());
                        } else {
                            int lastEnd = 0;
                            // The search skips matches followed by a letter, digit or CJK
                            // character. Example with "#ab #a x" and topic "a": the match at 0 is
                            // followed by 'b' and is skipped, while the match at 4 is followed by
                            // a space and is accepted (start 4, end 6). The end > length-2 test
                            // also stops before substring could read past the string.
                            while (true) {
                                start = str.indexOf("#" + topicBean.getTopicName(), lastEnd);
                                end = start + ("#" + topicBean.getTopicName()).length();
                                if (start < 0 || (end > length - 2) || (containsSpecialChar(str.substring(end, end + 1)))) {
                                    break;
                                }
                                lastEnd = end;
                            }

                            // Masking the match makes a later bean with the same name find the
                            // next occurrence instead.
                            if (start >= 0) {
                                str = maskSegment(str, start, end, "#" + topicBean.getTopicName());
                            }
                        }
                    } else if ("0".equals(topicBean.getType())) {
                        if (!TextUtils.isEmpty(topicBean.getStart()) && !TextUtils.isEmpty(topicBean.getEnd())) {
                            start = Integer.parseInt(topicBean.getStart());
                            end = Integer.parseInt(topicBean.getEnd());
                        } else {
                            int lastEnd = 0;
                            while (true) {
                                start = str.indexOf("@" + topicBean.getAtUserNick(), lastEnd);
                                end = start + ("@" + topicBean.getAtUserNick()).length();
                                if (start < 0 || (end > length - 2) || (containsSpecialChar(str.substring(end, end + 1)))) {
                                    break;
                                }
                                lastEnd = end;
                            }

                            if (start >= 0) {
                                str = maskSegment(str, start, end, "@" + topicBean.getAtUserNick());
                            }
                        }
                    } else {
                        continue;
                    }
                    // Out-of-range results are skipped; any other offsets that setSpan rejects
                    // land in the catch.
                    if (start < 0 || end > length) {
                        continue;
                    } else {
                        applyTopicSpan(view, topicBean, ss, start, end);
                    }
                }
            } catch (Exception e) {
                // On failure the text, the beans and the last offsets are logged, and ss is still
                // returned with the spans applied so far.
                Map<String, Object> params = new HashMap<>(8);
                params.put("className", TopicTextHelper.getInstance().getClass().getName());
                params.put("classLine", ExceptionUtil.getLineNumber(e));
                params.put("methodName", ExceptionUtil.getMethodName(e));
                params.put("str", originalStr);
                params.put("topicAtBeans", topicAtBeans);
                params.put("start", start);
                params.put("end", end);
                params.put("exception", e);
                LogUtils.log("首页话题@展示失败：", params);
            }
        }

        return ss;
    }

    //将指定范围的字符串替换成*
    private String maskSegment(String str, int start, int end, String nick) {
        // Builds one '*' per character of nick; for a searched match that equals end-start, so
        // "@Li" becomes "***" and the string length is unchanged.
        StringBuilder retepeatString = new StringBuilder();
        StringBuilder sb = new StringBuilder(str);
        int nickSize = nick.length();
        for (int i = 0; i < nickSize; i++) {
            retepeatString.append("*");
        }
        sb.replace(start, end, retepeatString.toString());
        return sb.toString();
    }

    private void applyTopicSpan(SNTextView view, TopicBean topicBean, SpannableString ss, int start, int end) {
        TopicClickSpan topicSpan = new TopicClickSpan();
        topicSpan.bind(view, topicBean);
        // All three spans cover the same range; EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge outside them.
        ss.setSpan(topicSpan, start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                AppContext.getInstance().getResources().getColor(R.color.white));
        ss.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //添加加粗
        ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void reportClick(SNTextView view, TopicBean bean) {
        // Type "0" opens the mentioned user's profile and "1" opens the topic page; any other type
        // neither navigates nor reports.
        if ("0".equals(bean.getType())) {
            NavRouter.goProfileIndex(bean.getAtUserId(), "1", bean.getAtUserNick());
            sendClickEvent(view, bean);
        } else if ("1".equals(bean.getType())) {
            NavRouter.goAssignTopic("topic", bean.getTopicName(), bean.getTopicId());
            sendClickEvent(view, bean);
        }
    }

    /**
     * 判断字符串中是否有特殊字符
     */
    public boolean containsSpecialChar(String text) {
        // The match fails, and the method returns true, for any character outside ASCII letters,
        // digits and the CJK range U+4E00–U+9FA5, and also for empty text. For example, "a" gives
        // false and " " gives true. The pattern is compiled again on every call.
        String regex = "^[a-zA-Z0-9\u4E00-\u9FA5]+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        return !m.matches();
    }

    /**
     * The class is non-static so onClick can reach the outer reportClick; bind must run before a
     * click, or reportClick receives null.
     */
    public class TopicClickSpan extends ClickableSpan {

        private TopicBean topic;

        private SNTextView view;

        public void bind(SNTextView view, TopicBean topic) {
            this.topic = topic;
            this.view = view;
        }

        @Override
        public void onClick(View widget) {
            reportClick(this.view, topic);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The parent's link styling is kept, except that the underline is turned off.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    private void sendClickEvent(SNTextView view, TopicBean bean) {
        // The proxy's shared parameter map is cleared first, so keys from an earlier topic or
        // mention click are not sent again.
        Map<String, Object> keyValues = view.getProxy().getEventParams();
        keyValues.clear();
        if ("1".equals(bean.getType())) {
            keyValues.put("topic_name", bean.getTopicName());
            keyValues.put("topic_id", bean.getTopicId());
            EventProxyHelper.setEventId(view, "home_video_topic_click");
        } else if ("0".equals(bean.getType())) {
            keyValues.put("at_name", bean.getAtUserNick());
            keyValues.put("at_id", bean.getAtUserId());
            EventProxyHelper.setEventId(view, "home_video_at_click");
        }
        // The event id set above decides which click event this report carries.
        view.getProxy().report("click");
    }
}
