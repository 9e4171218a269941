package cn.com.garmetra.lib.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionEditText extends AppCompatEditText {
    protected Pattern mentionPattern;
    private boolean deleting;
    private MentionRange activeMention;
    protected List<MentionRange> mentions;


    public MentionEditText(Context context) {
        super(context);
        initMentions();
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMentions();
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMentions();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new MentionInputConnection(super.onCreateInputConnection(outAttrs), true, this);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (mentionPattern == null) {
            return;
        }
        refreshMentions();
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        if ((activeMention != null) && activeMention.matchesRange(selStart, selEnd)) {
            // selection matches the active mention
            return;
        }
        // otherwise, check if the selection is within a mention and ends at its end
        MentionRange mentionContainingSelection = findMentionContaining(selStart, selEnd);
        if (mentionContainingSelection != null && mentionContainingSelection.end == selEnd) {
            deleting = false;
        }

        MentionRange mentionOverlappingSelection = findMentionOverlapping(selStart, selEnd);
        if (mentionOverlappingSelection == null) {
            // if not, just return
            return;
        }

        // if the mention is overlapping the selection
        // if cursor
        if (selStart == selEnd) {
            setSelection(mentionOverlappingSelection.snapToEdge(selStart));
        }
        else {
            // selection mode
            if (selEnd < mentionOverlappingSelection.end) {
                setSelection(selStart, mentionOverlappingSelection.end);
            }
            if (selStart > mentionOverlappingSelection.start) {
                setSelection(mentionOverlappingSelection.start, selEnd);
            }
        }
    }

    public void initMentions() {
        mentions = new ArrayList<>(5);
        mentionPattern = Pattern.compile("@[^@]+?\\u0008");
        refreshMentions();
    }

    private void refreshMentions() {
        deleting = false;

        if (mentions != null) {
            mentions.clear();
        }

        Editable currentText = getText();

        if (currentText == null || TextUtils.isEmpty(currentText.toString())) {
            return;
        }
        int endIdx = getText().length();
        if (getText() instanceof SpannableStringBuilder) {
            String currentTextExt = currentText.toString();
        }

        String currentTextStr = currentText.toString();
        Matcher matcher = mentionPattern.matcher(currentTextStr);
        int endIndex = -1;


        while (matcher.find()) {
            String match = matcher.group();
            int startIndex;
            if (endIndex != -1) {
                startIndex = currentTextStr.indexOf(match, endIndex);
            } else {
                startIndex = currentTextStr.indexOf(match);
            }
            endIndex = startIndex + match.length();

            mentions.add(new MentionRange(startIndex, endIndex));
        }
    }

    public MentionRange findMentionContaining(int selStart, int selEnd) {
        if (mentions == null) {
            return null;
        }
        for (MentionRange range : mentions) {
            if (range.containsRange(selStart, selEnd)) {
                return range;
            }
        }
        return null;
    }

    private MentionRange findMentionOverlapping(int selStart, int selEnd) {
        if (mentions == null) {
            return null;
        }
        for (MentionRange range : mentions) {
            if (range.overlapsRange(selStart, selEnd)) {
                return range;
            }
        }
        return null;
    }

    private class MentionRange {
        int start;
        int end;

        public MentionRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public boolean overlapsRange(int selStart, int selEnd) {
            return (selStart > start && selStart < end) ||
                    (selEnd > start && selEnd < end);
        }

        public boolean containsRange(int selStart, int selEnd) {
            return (start <= selStart && end >= selEnd);
        }

        public boolean matchesRange(int selStart, int selEnd) {
            return (start == selStart && end == selEnd) || (start == selEnd && end == selStart);
        }

        public int snapToEdge(int selection) {
            int distanceToStart = selection - start;
            int distanceToEnd = end - selection;
            int deltaDistance = distanceToStart - distanceToEnd;
            if (deltaDistance >= 0) {
                // closer to end
                return end;
            }
            return start;
        }
    }

    private class MentionInputConnection extends InputConnectionWrapper {
        private EditText editText;

        public MentionInputConnection(InputConnection target, boolean mutable, MentionEditText editText) {
            super(target, mutable);
            this.editText = editText;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // on-press
                int selStart = editText.getSelectionStart();
                int selEnd = editText.getSelectionEnd();

                MentionRange mentionContainingSelection = findMentionContaining(selStart, selEnd);

                if (mentionContainingSelection == null) {
                    // we're not dealing with a mention, so just delete normally
                    deleting = false;
                    return super.sendKeyEvent(event);
                }

                // we're deleting a mention
                if (!deleting && selStart != mentionContainingSelection.start) {
                    // if not already queued for deletion, and not at start of mention
                    // set deleting to true and remember the mention
                    deleting = true;
                    activeMention = mentionContainingSelection;
                    editText.setSelection(mentionContainingSelection.start, mentionContainingSelection.end);
                    return true;
                }
                else {
                    // ready to delete the mention
                    deleting = false;
                    return super.sendKeyEvent(event);
                }
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (beforeLength == 1 && afterLength == 0) {
                // single-character backspace is sent as DEL key down and up events
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

            }
            if (beforeLength < 0 && afterLength == 0 &&
                    editText.getSelectionStart() == editText.getSelectionEnd()) {
                super.deleteSurroundingText(-beforeLength, afterLength);
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
