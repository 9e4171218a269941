/*
 * Grid layout manager that sets each tag item's span size to the pixel width of its name, drawn at
 * 11sp, plus 30dp of padding, capped at the span count.
 */
package cn.com.garmetra.module.record.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;

import cn.com.garmetra.lib.base.bean.feed.VideoTagBean;

import com.sn.lib.utils.DisplayUtils;

import java.util.ArrayList;

public class TagGirdLayoutManager extends GridLayoutManager {
    final Paint paint = new Paint();
    final int tagPadding = DisplayUtils.dp2px(30.0F);

    public TagGirdLayoutManager(Context context, final int spanCount, final ArrayList<VideoTagBean> tags) {
        super(context, spanCount);
        paint.setTextSize(DisplayUtils.sp2px(11.0F));
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // The tags list is read each time a span size is looked up, so index i must be
                // valid in it then. For example, a name measuring 50px plus 90px of padding on a
                // 4-span grid gives 140, which is capped to 4.
                int width = (int) paint.measureText(tags.get(i).getTagName()) + tagPadding;
                if (width > spanCount) {
                    width = spanCount;
                }
                return width;
            }
        });
    }
}
