/*
 * Gives each grid cell a span size equal to the pixel width of its tag name at 11sp plus a fixed
 * padding, capped at the span count, so tag cells in a row can differ in width.
 */
package cn.com.garmetra.module.music.widght;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextPaint;

import cn.com.garmetra.module.music.bean.MusicEditTagBean;

import com.sn.lib.utils.DisplayUtils;

import java.util.List;

/**
 * 用于扩展GridLayout的LayoutManager 实现单元格不固定大小的格子布局
 */
public class TagGirdLayoutManager extends GridLayoutManager {

  public TagGirdLayoutManager(Context context, int spanCount,
      List<MusicEditTagBean> tags) {
    super(context, spanCount);
    TextPaint textPaint = new TextPaint();
    textPaint.setTextSize(DisplayUtils.spToPx(11f));
    setSpanSizeLookup(new SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // Positions index straight into tags, so this list must match the adapter's items one for
        // one.
        String key = tags.get(position).getName();
        float textLength = textPaint.measureText(key);
        int length = (int) textLength + tagPadding;
        return length >= spanCount ? spanCount : length;
      }
    });
  }

  final int tagPadding = DisplayUtils.dpToPx(30f);

}
