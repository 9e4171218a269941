/*
 * Keeps an inline image vertically centred on the surrounding text instead of sitting on the
 * baseline. getSize reports the image's width and, when line metrics are requested, widens them so
 * the line fits the image around the text's centre. draw places the image with the same centring
 * sum.
 */
package cn.com.garmetra.lib.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalCenterImageSpan extends ImageSpan {
    public VerticalCenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();

        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int drHeight = rect.bottom - rect.top;

            // The text centre lies halfway between ascent and descent. The image's height is split
            // evenly around it: with ascent -40, descent 10 and a 30px image, centerY is -15, so
            // ascent and top become -30 and bottom and descent become 0.
            int centerY = pfm.ascent + fontHeight / 2;
            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }

        // The width is the bounds' right edge, so it matches the drawable's width only when its
        // bounds start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
        int fontHeight = pfm.descent - pfm.ascent;
        // y is the baseline, so y + descent - fontHeight / 2 is the text centre. For example, with
        // y 100, descent 10 and fontHeight 50, the centre is 85, and a 30px image gets its top at
        // 70.
        int transY = y + pfm.descent - fontHeight / 2 - (drawable.getBounds().bottom - drawable.getBounds().top) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
