/*
 * Turns bracketed emotion tags in text into inline images and counts known tags so a field's
 * emotion count can be limited. buildEmotionSpan wraps the text and hands it to
 * replaceEmotionSpans, which scans with a regex and asks EmotionUtils for each match's drawable.
 * It then covers the match with a VerticalCenterImageSpan sized from the TextView's text size.
 * countEmotions and hasMinEmotions scan with the same pattern and look matches up in
 * EmotionUtils.emotionMap.
 */
package cn.com.garmetra.lib.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.garmetra.lib.ui.widget.VerticalCenterImageSpan;

import com.sn.lib.utils.DisplayUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionSpans {
    public static SpannableString buildEmotionSpan(EmotionUtils.EmotionGroup emotionGroup, Context context,
                                                   TextView textView, CharSequence text) {
        // The returned object is the one replaceEmotionSpans marked, with spans added in place.
        return replaceEmotionSpans(emotionGroup, context, textView, new SpannableString(text));
    }

    public static SpannableString replaceEmotionSpans(EmotionUtils.EmotionGroup emotionGroup, Context context,
                                                      TextView textView, SpannableString ss) {
        Resources res = context.getResources();
        // Matches '[', one or more CJK ideographs from U+4E00 to U+9FA5 or ASCII word characters,
        // then ']'; in "hi[哈哈]!" the match "[哈哈]" starts at 2 and its span covers 2 to 6.
        Pattern p = Pattern.compile("\\[([\u4E00-\u9FA5\\w])+\\]");
        Matcher m = p.matcher(ss);
        while (m.find()) {
            String faceName = m.group();
            int start = m.start();
            Integer emotionsRes = EmotionUtils.getEmotionResId(emotionGroup, faceName);
            if (emotionsRes != null) {
                // Icon side is the text size in pixels, truncated to int, plus 2.5dp in pixels, so
                // the square icon is slightly taller than the glyphs.
                int faceTextSize = (int) textView.getTextSize() + DisplayUtils.dp2px(2.5f);
                Bitmap b = BitmapFactory.decodeResource(res, emotionsRes);
                if (b != null) {
                    BitmapDrawable bd = new BitmapDrawable(b);
                    bd.setBounds(0, 0, faceTextSize, faceTextSize);
                    // Spans leave the text unchanged, so the offsets of later matches stay valid;
                    // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the image.
                    ss.setSpan(new VerticalCenterImageSpan(bd), start, start + faceName.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return ss;
    }

    /**
     * Counts each occurrence, duplicates included, of tags that are keys in the default map; null
     * or empty text gives 0, and "[哈哈][哈哈][abc]" gives 2.
     */
    public static int countEmotions(String expr) {
        if (TextUtils.isEmpty(expr)) {
            return 0;
        }
        int total = 0;
        Pattern pattern = Pattern.compile("\\[([\u4E00-\u9FA5\\w])+\\]");
        Matcher matcher = pattern.matcher(expr);
        while (matcher.find()) {
            String faceName = matcher.group();
            Integer emotionsRes =  EmotionUtils.emotionMap.get(faceName);
            if (emotionsRes != null) {
                total++;
            }
        }
        return total;
    }

    /**
     * 表情框内容中的表情数量达到限制
     *
     * @param max 表情数量上限
     */
    public static boolean hasMinEmotions(EditText editText, int max, Context context) {
        if (editText == null) {
            return false;
        }
        // Null field, max of 0, empty text or any exception while counting all give false;
        // otherwise the result is true once the count reaches max, e.g. three known tags with max
        // 3.
        if (max == 0) {
            return false;
        }
        try {
            String expr = editText.getText().toString();
            if (!TextUtils.isEmpty(expr)) {
                int count = countEmotions(expr);
                if (count >= max) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }
}
