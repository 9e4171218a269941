/*
 * Builds an emoji keyboard. It inflates a layout holding a ViewPager and an EmojiIndicator, links
 * the two, then splits the default emotion group into pages of 20 shown as 7-column grids, each
 * ending in a delete cell. GridPagerAdapter hands the prebuilt grids to the pager, and
 * EmotionAdapter renders each grid's images. Tapping an emoji inserts it into the EditText given
 * to setEditText, limited either by an emoji-count cap (setMaxEmjoiSize) or by a text-length cap
 * (setTextMax). Tapping the last cell sends a delete key event. The EditText and both caps are
 * read at click time, so they may be set after construction.
 */
package cn.com.garmetra.lib.ui.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.garmetra.lib.ui.R;
import cn.com.garmetra.lib.ui.utils.EmotionSpans;
import cn.com.garmetra.lib.ui.utils.EmotionUtils;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EmojiLayout extends FrameLayout {
  public static ChangeQuickRedirect patchRedirect;
  private ViewPager viewPager;
  private EmojiIndicator indicator;
  private Context context;

  private GridPagerAdapter pagerAdapter;
  private EditText editText;

  /**
   * When positive, this cap decides whether an emoji is inserted, and maxTextLength is not checked
   * at all.
   */
  private int maxEmojiSize;
  /**
   * 0 means no length limit; any other value is compared with the text length plus the emoji key
   * length.
   */
  private int maxTextLength;
  private String logTag = "EmojiLayout";

  public EmojiLayout(@NonNull Context context) {
    this(context, null);
  }

  public EmojiLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EmojiLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int
      styleRes) {
    super(context, attrs, styleRes);
    setup(context, attrs, styleRes);
  }

  private void setup(Context context, AttributeSet attrs, @AttrRes int styleRes) {
    if (PatchProxy.proxy(new Object[]{context, attrs, new Integer(styleRes)}, this, patchRedirect,
        false, 1159,
        new Class[]{Context.class, AttributeSet.class, int.class}, void.class).isSupported) {
      return;
    }
    this.context = context;
    // attachToRoot is true, so the returned view is this layout, and the lookups below search the
    // inflated children.
    View view = LayoutInflater.from(context).inflate(R.layout.emoji_layout, this, true);
    viewPager = (ViewPager) view.findViewById(R.id.vp_emoji_pager);
    indicator = (EmojiIndicator) view.findViewById(R.id.ei_emoji_indicator);
    // The indicator reads the pager's adapter only when it measures and draws, so it shows the
    // right number of dots once populate installs the adapter.
    indicator.setViewPager(viewPager);
    populate();
  }

  public void setEditText(EditText editText) {
    this.editText = editText;
  }

  private void populate() {
    if (PatchProxy.proxy(new Object[]{}, this, patchRedirect, false, 1160, new Class[]{},
        void.class).isSupported) {
      return;
    }
    // Example: a 1080 px display at density 3 gives padding 24, pageWidth 1080 - 192 = 888,
    // itemSize 126, and pageHeight 3*126 + 192 = 570.
    final int width = DisplayUtils.getDisplayWidth(getContext());
    final int padding = DisplayUtils.dp2px(8.0F);
    final int pageWidth = width - (padding * 8);
    final int itemSize = pageWidth / 7;
    final int pageHeight = itemSize * 3 + (padding * 8);

    List<GridView> pages = new ArrayList<>();
    List<String> emotions = new ArrayList<>();

    Map<String, Integer> emotionMap = EmotionUtils.getEmotionMap(EmotionUtils.EmotionGroup.DEFAULT);
    Set<String> emotionSet = emotionMap.keySet();
    // Emoji order on the pages is whatever order the map's keySet yields.
    for (String emotion : emotionSet) {
      emotions.add(emotion);
      // 20 emojis plus the delete cell make 21 cells, exactly 3 rows of 7 columns.
      if (emotions.size() == 20) {
        pages.add(createPage(emotions, width, padding, itemSize, pageHeight));
        // A fresh list is needed because each page's adapter keeps a reference to the list it was
        // given.
        emotions = new ArrayList<>();
      }
    }

    // Holds the remainder page. Example: 45 emotions give pages of 20, 20 and 5. An empty map
    // yields no pages.
    if (emotions.size() > 0) {
      pages.add(createPage(emotions, width, padding, itemSize, pageHeight));
    }

    pagerAdapter = new GridPagerAdapter(pages);
    viewPager.setAdapter(pagerAdapter);
    // The pager gets the full display width and the height of one grid page.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, pageHeight);
    viewPager.setLayoutParams(lp);
  }

  /**
   * populate passes the full display width as pageWidth, so each grid is as wide as the pager.
   */
  private GridView createPage(List<String> emotions, int pageWidth, int padding, int itemSize,
      int pageHeight) {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{
        emotions, new Integer(pageWidth), new Integer(padding), new Integer(itemSize), new
        Integer(pageHeight)}, this, patchRedirect, false, 1161, new Class[]{
        List.class, int.class, int.class, int.class, int.class},
        GridView.class);
    if (proxyResult.isSupported) {
      return (GridView) proxyResult.result;
    }
    GridView gridView = new GridView(getContext());
    // A transparent selector hides the default press highlight on cells.
    gridView.setSelector(android.R.color.transparent);
    gridView.setNumColumns(7);
    gridView.setPadding(padding, padding, padding, padding);

    gridView.setHorizontalSpacing(padding);
    gridView.setVerticalSpacing(padding * 3);

    gridView.setLayoutParams(new ViewGroup.LayoutParams(pageWidth, pageHeight));

    gridView.setAdapter(new EmotionAdapter(getContext(), emotions, itemSize,
        EmotionUtils.EmotionGroup.DEFAULT));

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public static ChangeQuickRedirect patchRedirect;

      @Override
      @Instrumented
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The analytics agent records the click before the patch check can cut the handler short.
        VdsAgent.onItemClick(this, adapterView, view, position, l);
        if (PatchProxy.proxy(new Object[]{
            adapterView, view, new Integer(position), new Long(l)}, this, patchRedirect, false,
            1162, new Class[]{
            AdapterView.class, View.class, int.class, long.class}, void.class).isSupported) {
          return;
        }
        Adapter adapter = adapterView.getAdapter();
        if (adapter instanceof EmotionAdapter) {
          EmotionAdapter emotionAdapter = (EmotionAdapter) adapter;
          // The last position is always the delete cell, because EmotionAdapter.getCount adds one
          // cell after the emotions.
          if (position == emotionAdapter.getCount() - 1) {
            //删除一个字符
            if (editText != null) {
              // Only ACTION_DOWN is sent; the EditText handles it as a single backspace.
              editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent
                  .KEYCODE_DEL));
            }
          } else {
            String emotion = emotionAdapter.getEmotion(position);
            if (editText != null) {
              if (maxEmojiSize > 0) {
                // Inserts only while hasMinEmotions is false; once the cap is reached the tap does
                // nothing and shows no message.
                if (!EmotionSpans.hasMinEmotions(editText, maxEmojiSize, getContext())) {
                  EmotionUtils.insertEmotion(editText, emotion);
                }
              } else {
                String content = editText.getText().toString();
                int startLength = content.length();
                int inputLength = emotion.length();
                // Lengths count the emoji key string, not the rendered image. Example: with a cap
                // of 10, an 8-character text and a 4-character key total 12, so a toast shows the
                // input_max text with 10 and nothing is inserted.
                if (maxTextLength != 0 && maxTextLength < (startLength + inputLength)) {
                  ToastUtils.show(String.format(context.getString(R.string.input_max), String
                      .valueOf(maxTextLength)));
                } else {
                  LogUtils.d(logTag, "length=" + (startLength + inputLength));
                  EmotionUtils.insertEmotion(editText, emotion);
                }
              }
            }
          }
        }
      }
    });
    return gridView;
  }


  /**
   * Adapter for one grid page: the page's emotion keys followed by one extra delete cell.
   */
  static class EmotionAdapter extends BaseAdapter {

    public static ChangeQuickRedirect patchRedirect;
    private Context context;
    private List<String> emotions;
    private int itemSize;
    private EmotionUtils.EmotionGroup group;

    public EmotionAdapter(Context context, List<String> emotions, final int itemSize,
        EmotionUtils.EmotionGroup group) {
      this.context = context;
      this.emotions = emotions;
      this.itemSize = itemSize;
      this.group = group;
    }

    @Override
    public int getCount() {
      PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{},
          this, patchRedirect, false, 1163,
          new Class[]{},
          int.class);
      if (proxyResult.isSupported) {
        return (int) proxyResult.result;
      }
      // Example: 20 emotions give 21 cells, the last being delete. Both getView and the click
      // handler test for that index before looking up an emotion.
      return emotions.size() + 1;
    }

    @Override
    public Object getItem(int i) {
      return getEmotion(i);
    }

    public String getEmotion(int i) {
      PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{
              new Integer(i)},
          this, patchRedirect, false, 1164,
          new Class[]{int.class},
          String.class);
      if (proxyResult.isSupported) {
        return (String) proxyResult.result;
      }
      return emotions.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{
              new Integer(i), view, viewGroup},
          this, patchRedirect, false, 1165,
          new Class[]{int.class, View.class, ViewGroup.class},
          View.class);
      if (proxyResult.isSupported) {
        return (View) proxyResult.result;
      }
      // The recycled view argument is not reused, so a new ImageView is created for every call.
      ImageView imageView = new ImageView(context);
      // An inset of one eighth on each side, e.g. 15 px for an item size of 126, leaves 96 px for
      // the image.
      imageView.setPadding(itemSize / 8, itemSize / 8, itemSize / 8, itemSize / 8);

      imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
      if (i == getCount() - 1) {
        imageView.setImageResource(R.drawable.face_delete_normal_day);
      } else {
        String emotion = emotions.get(i);
        // The image comes from the emotion group this adapter was built with, looked up by the
        // key.
        imageView.setImageResource(EmotionUtils.getEmotionResId(group, emotion));
      }
      return imageView;
    }

  }

  /**
   * Pager adapter over grids built up front. instantiateItem adds the grid itself and returns it
   * as the page key, which is why isViewFromObject compares by identity.
   */
  static class GridPagerAdapter extends PagerAdapter {
    public static ChangeQuickRedirect patchRedirect;

    private List<GridView> pages;

    public GridPagerAdapter(List<GridView> pages) {
      this.pages = pages;
    }

    @Override
    public int getCount() {
      PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{},
          this, patchRedirect, false, 1166,
          new Class[]{},
          int.class);
      if (proxyResult.isSupported) {
        return (int) proxyResult.result;
      }
      return pages != null ? pages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      if (PatchProxy.proxy(new Object[]{container, new
              Integer(position), object}, this, patchRedirect, false, 1167,
          new Class[]{ViewGroup.class, int.class, Object.class},
          void.class).isSupported) {
        return;
      }
      // The grid is only detached, and it stays in the list, so instantiateItem can add the same
      // view again later.
      container.removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{container, new
              Integer(position)}, this, patchRedirect, false, 1168,
          new Class[]{ViewGroup.class, int.class},
          Object.class);
      if (proxyResult.isSupported) {
        return (Object) proxyResult.result;
      }
      container.addView(pages.get(position));
      return pages.get(position);
    }
  }

  /**
   * Sets the emoji count cap; a value of 0 or less switches the click handler to the text-length
   * rule.
   */
  public void setMaxEmjoiSize(int maxEmjoiSize) {
    this.maxEmojiSize = maxEmjoiSize;
  }

  /**
   * 0：无限制
   */
  public void setTextMax(int maxTextLength) {
    this.maxTextLength = maxTextLength;
  }
}
