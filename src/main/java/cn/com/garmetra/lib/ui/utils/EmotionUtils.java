/*
 * Holds the table that maps emotion tags to drawable resources and inserts a tag into an EditText
 * as rendered text. A static initializer fills emotionMap once, and LinkedHashMap keeps that
 * insertion order for iteration. getEmotionResId and getEmotionMap choose a table by EmotionGroup,
 * whose only constant, DEFAULT, selects that map. insertEmotion builds a span through
 * EmotionSpans, which calls back into getEmotionResId, and places it at the cursor.
 */
package cn.com.garmetra.lib.ui.utils;

import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.EditText;

import cn.com.garmetra.lib.ui.R;

import java.util.LinkedHashMap;

public class EmotionUtils {
    //表情分组
    public enum EmotionGroup {
        //默认
        DEFAULT,
    }

    //默认
    public static LinkedHashMap<String, Integer> emotionMap = new LinkedHashMap<>();

    static {
        // Keys are the full bracketed text, brackets included, exactly as the EmotionSpans pattern
        // captures it; values are drawable resource ids. The 102 entries go in by drawable number,
        // 1 to 102, which is also the order callers of getEmotionMap iterate them in.
        emotionMap.put("[→_→]", R.drawable.face_sina_1);
        emotionMap.put("[呵呵]", R.drawable.face_sina_2);
        emotionMap.put("[嘻嘻]", R.drawable.face_sina_3);
        emotionMap.put("[哈哈]", R.drawable.face_sina_4);
        emotionMap.put("[爱你]", R.drawable.face_sina_5);
        emotionMap.put("[挖鼻屎]", R.drawable.face_sina_6);
        emotionMap.put("[吃惊]", R.drawable.face_sina_7);
        emotionMap.put("[晕]", R.drawable.face_sina_8);
        emotionMap.put("[泪]", R.drawable.face_sina_9);
        emotionMap.put("[馋嘴]", R.drawable.face_sina_10);
        emotionMap.put("[抓狂]", R.drawable.face_sina_11);
        emotionMap.put("[哼]", R.drawable.face_sina_12);
        emotionMap.put("[可爱]", R.drawable.face_sina_13);
        emotionMap.put("[怒]", R.drawable.face_sina_14);
        emotionMap.put("[汗]", R.drawable.face_sina_15);
        emotionMap.put("[害羞]", R.drawable.face_sina_16);
        emotionMap.put("[睡觉]", R.drawable.face_sina_17);
        emotionMap.put("[钱]", R.drawable.face_sina_18);
        emotionMap.put("[偷笑]", R.drawable.face_sina_19);
        // Mixed keys such as [笑cry] and ASCII ones such as [doge] still match the pattern, since
        // it accepts ASCII word characters as well as ideographs.
        emotionMap.put("[笑cry]", R.drawable.face_sina_20);
        emotionMap.put("[doge]", R.drawable.face_sina_21);
        emotionMap.put("[喵喵]", R.drawable.face_sina_22);
        emotionMap.put("[酷]", R.drawable.face_sina_23);
        emotionMap.put("[衰]", R.drawable.face_sina_24);
        emotionMap.put("[闭嘴]", R.drawable.face_sina_25);
        emotionMap.put("[鄙视]", R.drawable.face_sina_26);
        emotionMap.put("[花心]", R.drawable.face_sina_27);
        emotionMap.put("[鼓掌]", R.drawable.face_sina_28);
        emotionMap.put("[悲伤]", R.drawable.face_sina_29);
        emotionMap.put("[思考]", R.drawable.face_sina_30);
        emotionMap.put("[生病]", R.drawable.face_sina_31);
        emotionMap.put("[亲亲]", R.drawable.face_sina_32);
        emotionMap.put("[怒骂]", R.drawable.face_sina_33);
        emotionMap.put("[太开心]", R.drawable.face_sina_34);
        emotionMap.put("[懒得理你]", R.drawable.face_sina_35);
        emotionMap.put("[右哼哼]", R.drawable.face_sina_36);
        emotionMap.put("[左哼哼]", R.drawable.face_sina_37);
        emotionMap.put("[嘘]", R.drawable.face_sina_38);
        emotionMap.put("[委屈]", R.drawable.face_sina_39);
        emotionMap.put("[吐]", R.drawable.face_sina_40);
        emotionMap.put("[可怜]", R.drawable.face_sina_41);
        emotionMap.put("[打哈气]", R.drawable.face_sina_42);
        emotionMap.put("[挤眼]", R.drawable.face_sina_43);
        emotionMap.put("[失望]", R.drawable.face_sina_44);
        emotionMap.put("[顶]", R.drawable.face_sina_45);
        emotionMap.put("[疑问]", R.drawable.face_sina_46);
        emotionMap.put("[困]", R.drawable.face_sina_47);
        emotionMap.put("[感冒]", R.drawable.face_sina_48);
        emotionMap.put("[拜拜]", R.drawable.face_sina_49);
        emotionMap.put("[黑线]", R.drawable.face_sina_50);
        emotionMap.put("[阴险]", R.drawable.face_sina_51);
        emotionMap.put("[互粉]", R.drawable.face_sina_52);
        emotionMap.put("[心]", R.drawable.face_sina_53);
        emotionMap.put("[伤心]", R.drawable.face_sina_54);
        emotionMap.put("[猪头]", R.drawable.face_sina_55);
        emotionMap.put("[熊猫]", R.drawable.face_sina_56);
        emotionMap.put("[兔子]", R.drawable.face_sina_57);
        emotionMap.put("[握手]", R.drawable.face_sina_58);
        emotionMap.put("[作揖]", R.drawable.face_sina_59);
        emotionMap.put("[赞]", R.drawable.face_sina_60);
        emotionMap.put("[耶]", R.drawable.face_sina_61);
        emotionMap.put("[good]", R.drawable.face_sina_62);
        emotionMap.put("[弱]", R.drawable.face_sina_63);
        emotionMap.put("[不要]", R.drawable.face_sina_64);
        emotionMap.put("[ok]", R.drawable.face_sina_65);
        emotionMap.put("[haha]", R.drawable.face_sina_66);
        emotionMap.put("[来]", R.drawable.face_sina_67);
        emotionMap.put("[威武]", R.drawable.face_sina_68);
        emotionMap.put("[鲜花]", R.drawable.face_sina_69);
        emotionMap.put("[钟]", R.drawable.face_sina_70);
        emotionMap.put("[浮云]", R.drawable.face_sina_71);
        emotionMap.put("[飞机]", R.drawable.face_sina_72);
        emotionMap.put("[月亮]", R.drawable.face_sina_73);
        emotionMap.put("[太阳]", R.drawable.face_sina_74);
        emotionMap.put("[微风]", R.drawable.face_sina_75);
        emotionMap.put("[下雨]", R.drawable.face_sina_76);
        emotionMap.put("[给力]", R.drawable.face_sina_77);
        emotionMap.put("[神马]", R.drawable.face_sina_78);
        emotionMap.put("[围观]", R.drawable.face_sina_79);
        emotionMap.put("[话筒]", R.drawable.face_sina_80);
        emotionMap.put("[奥特曼]", R.drawable.face_sina_81);
        emotionMap.put("[草泥马]", R.drawable.face_sina_82);
        emotionMap.put("[萌]", R.drawable.face_sina_83);
        emotionMap.put("[囧]", R.drawable.face_sina_84);
        emotionMap.put("[织]", R.drawable.face_sina_85);
        emotionMap.put("[礼物]", R.drawable.face_sina_86);
        emotionMap.put("[喜]", R.drawable.face_sina_87);
        emotionMap.put("[围脖]", R.drawable.face_sina_88);
        emotionMap.put("[音乐]", R.drawable.face_sina_89);
        emotionMap.put("[绿丝带]", R.drawable.face_sina_90);
        emotionMap.put("[蛋糕]", R.drawable.face_sina_91);
        emotionMap.put("[蜡烛]", R.drawable.face_sina_92);
        emotionMap.put("[干杯]", R.drawable.face_sina_93);
        emotionMap.put("[男孩儿]", R.drawable.face_sina_94);
        emotionMap.put("[女孩儿]", R.drawable.face_sina_95);
        emotionMap.put("[肥皂]", R.drawable.face_sina_96);
        emotionMap.put("[照相机]", R.drawable.face_sina_97);
        emotionMap.put("[浪]", R.drawable.face_sina_98);
        emotionMap.put("[沙尘暴]", R.drawable.face_sina_99);
        emotionMap.put("[二哈]", R.drawable.face_sina_100);
        emotionMap.put("[抱抱]", R.drawable.face_sina_101);
        emotionMap.put("[摊手]", R.drawable.face_sina_102);
    }

    /**
     * Returns the drawable id for the tag in the group's table, or -1 when the tag is absent; a
     * null group throws NullPointerException at the switch.
     */
    public static int getEmotionResId(EmotionGroup emotionGroup, String tag) {
        Integer emotion = null;
        switch (emotionGroup) {
            //默认表情
            case DEFAULT:
                // The tag must include its brackets: "[哈哈]" finds face_sina_4 while "哈哈" gives -1.
                emotion = emotionMap.get(tag);
                break;
            // Not reached while DEFAULT is the only constant; a new constant with no case of its
            // own returns -1 for every tag.
            default:
                break;
        }
        return emotion == null ? -1 : emotion;
    }

    //发现表情TAG资源
    public static LinkedHashMap<String, Integer> getEmotionMap(EmotionGroup emotionGroup) {
        // Returns the shared static map itself, so a caller's changes affect all later lookups and
        // counts; a group with no case gets null.
        LinkedHashMap<String, Integer> tmp = null;
        switch (emotionGroup) {
            //默认表情
            case DEFAULT:
                tmp = emotionMap;
                break;
            default:
                break;
        }
        return tmp;
    }

    public static void insertEmotion(EditText editText, CharSequence emotionTag) {
        // A null field or empty tag is ignored and nothing changes.
        if (editText == null || TextUtils.isEmpty(emotionTag)) {
            return;
        }
        // The insertion point is the start of the selection; selected text is kept rather than
        // replaced, because insert is used.
        int index = editText.getSelectionStart();
        SpannableString spannableString =
                EmotionSpans.buildEmotionSpan(EmotionGroup.DEFAULT, editText.getContext(), editText, emotionTag);
        Editable editable = editText.getEditableText();
        // Length before the insert, used below to measure how much text was actually added.
        int length = editable.length();
        editable.insert(index, spannableString);
        // The cursor moves by the measured growth rather than by the tag length, so it still lands
        // at the end of the insert if input filters shorten it. With "ab", cursor 1 and "[哈哈]",
        // the length goes from 2 to 6 and the cursor to 5.
        editText.setSelection(index + (editable.length() - length));
    }
}
