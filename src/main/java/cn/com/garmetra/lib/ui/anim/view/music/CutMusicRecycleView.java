/*
 * Lays out the waveform pages horizontally, one screen wide each, and turns scroll position into a
 * crop selection. onScrolled sums deltas into scrollDisX and stops the list at its far end. When
 * scrolling comes to rest, updateCropProgress maps the fixed on-screen window cropStartX..cropEndX
 * to start and end fractions of totalLength and reports them. It also tells the first and last
 * visible pages which slice to highlight, and setProgress then grows the playback highlight across
 * those pages. Callers set data and item widths before setItems, and set the crop range and
 * padding before scrolling stops.
 */
package cn.com.garmetra.lib.ui.anim.view.music;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ScreenUtils;
import com.sn.lib.widgets.base.group.SNRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频剪切的recycleview
 */
public class CutMusicRecycleView extends SNRecyclerView {
    public static ChangeQuickRedirect changeQuickRedirect;

    private Context context;
    private LinearLayoutManager layoutManager;
    private CutMusicAdapter adapter;
    private List<CutMusicItem> items;

    private int eachWidth;// 单个item的宽度 =每一屏的宽度
    private int paddingWidth;// 首尾添加的padding
    /**
     * Waveform content width in pixels, excluding the padding at both ends. computeTotalLength
     * sets it, and every progress value divides by it, so it must be nonzero by the first rest.
     */
    private int totalLength;
    /**
     * Only onScrolled and setItems change this. It is the sum of all scroll deltas, so every
     * progress value depends on it.
     */
    private int scrollDisX = 0;// 总体向前滑动的距离

    private float startProgress;// 起始进度
    private float endProgress;// 结束进度

    public static String TAG = "CutMusicRecycleView";

    private ScrollChangedListener scrollListener;
    /**
     * Pages found at the last rest. The crop methods and setProgress write to them, so they stay
     * null until updateCropProgress has found both.
     */
    private CustomCutMusicItemView firstCropItem;
    private CustomCutMusicItemView lastCropItem;
    private int firstVisiblePosition;
    private int lastVisiblePosition;

    // 裁剪的起始位置
    private int cropStartX;
    // 裁剪的结束位置
    private int cropEndX;

    private int dataWidth;   // 音频数据长度（总长度）
    private int itemWidth;   // 单个音频数据长度

    // 0 只裁剪第一个item
    // 1 裁剪两个item
    // 2 只裁剪最后一个item
    private int cropMode;
    private int firstCropStartX;//裁剪第一个item的裁剪框起始坐标
    private int firstCropRange;//裁剪第一个item裁剪框的宽度

    private int lastCropStartX;
    private int lastCropRange;

    public CutMusicRecycleView(Context context) {
        super(context);
        init(context);
    }

    public CutMusicRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 953, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        this.context = context;
        // Pages are measured against the screen width, the same width CustomCutMusicItemView draws
        // its bars across.
        eachWidth = ScreenUtils.getScreenWidth();
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
    }


    @Override
    public void onScrolled(int dX, int dY) {
        if (PatchProxy.proxy(new Object[]{new Integer(dX), new Integer(dY)}, this, changeQuickRedirect, false, 954, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onScrolled(dX, dY);
        // 记录滚动的位置
        scrollDisX += dX;
        // currPlayEnd is the content x of the viewport's right edge. The content is paddingWidth +
        // totalLength + paddingWidth long.
        int currPlayEnd = scrollDisX + eachWidth;

        LogUtils.d(TAG, "mTotalLength:" + totalLength + "currPlayEnd:" + currPlayEnd);
        // 滚动到末尾
        if (currPlayEnd >= totalLength + paddingWidth * 2) {
            LogUtils.d(TAG, "onScrolled end");

            // Scrolls back by the overshoot. With totalLength 2700, padding 100, eachWidth 1080
            // and scrollDisX 1850, currPlayEnd is 2930 and scrollBy(-30) runs; the resulting
            // onScrolled call brings scrollDisX to 1820.
            scrollBy(totalLength + paddingWidth * 2 - currPlayEnd, 0);
        }
    }


    /**
     * 滚动监听
     */
    @Override
    public void onScrollStateChanged(int state) {
        if (PatchProxy.proxy(new Object[]{new Integer(state)}, this, changeQuickRedirect, false, 955, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onScrollStateChanged(state);
        LogUtils.d(TAG, "onScrollStateChanged   " + state);
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Progress and crop slices are recomputed only when motion ends.
                updateCropProgress();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                clearCrop();
                // A new drag makes every page base-only, hiding crop and playback highlights until
                // the next rest.
                resetAdapterStates();
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                clearCrop();
                break;
        }
    }

    /**
     * 更新裁剪进度
     */
    public void updateCropProgress() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 956, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        LogUtils.d(TAG, "mScrollDisX:" + scrollDisX + " mTotalLength:" + totalLength);
        // A screen x maps to content by adding scrollDisX and removing the left padding. With
        // scrollDisX 500, cropStartX 100, cropEndX 980, padding 100 and totalLength 2700, the
        // result is 500/2700 ≈ 0.185 and 1380/2700 ≈ 0.511.
        startProgress = 1f * (scrollDisX + cropStartX - paddingWidth) / totalLength;
        endProgress = 1f * (scrollDisX + cropEndX - paddingWidth) / totalLength;
        LogUtils.d(TAG, "mStartProgress:" + startProgress + " mEndProgress:" + endProgress);
        // The listener hears the new fractions before the pages' crop slices are updated.
        if (scrollListener != null) {
            scrollListener.onProgressChanged(startProgress, endProgress);
        }
        clearCrop();
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        // Pages before the first visible one get drawType 1 and the rest get 0;
        // notifyDataSetChanged rebinds them with those modes.
        updateItemStates(firstVisiblePosition);

        LogUtils.d(TAG, "mFirstVisibleItemPosition:" + firstVisiblePosition);
        LogUtils.d(TAG, "mLastVisibleItemPosition:" + lastVisiblePosition);
        firstCropItem = getItemViewAt(firstVisiblePosition);
        lastCropItem = getItemViewAt(lastVisiblePosition);
        if (firstCropItem != null && lastCropItem != null) {
            updateCrop(firstCropItem, lastCropItem);
        }
    }

    /**
     * 获取指定位置的item
     */
    private CustomCutMusicItemView getItemViewAt(int position) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 957, new Class[]{Integer.TYPE}, CustomCutMusicItemView.class);
        if (result.isSupported) {
            return (CustomCutMusicItemView) result.result;
        }
        return ((CutMusicAdapter.CutMusicViewHolder)getChildViewHolder(getLayoutManager().findViewByPosition(position))).cropView;
    }

    /**
     * 更新裁剪控制
     */
    private void updateCrop(CustomCutMusicItemView firstItem, CustomCutMusicItemView lastItem) {
        if (PatchProxy.proxy(new Object[]{firstItem, lastItem}, this, changeQuickRedirect, false, 958, new Class[]{CustomCutMusicItemView.class, CustomCutMusicItemView.class}, Void.TYPE).isSupported) {
            return;
        }
        // Both x values are screen coordinates and are compared directly with cropStartX and
        // cropEndX, so those bounds must use the same screen origin.
        int xFirst = getViewScreenX(firstItem);
        int xLast = getViewScreenX(lastItem);
        if (scrollListener != null) {
            scrollListener.onCropChanged(xFirst, firstVisiblePosition);
        }

        LogUtils.d(TAG, " xFirst:" + xFirst + " x_last:" + xLast);
        LogUtils.d(TAG, " mCropStartX:" + cropStartX + " mCropEndX:" + cropEndX);
        // 刚开始的item
        if (scrollDisX == 0) {
            // With no scrolling yet, the window lies in the first page.
            cropFirstItemOnly(xFirst);
            return;
        }
        // xLast is where the last visible page begins on screen. At or left of cropStartX, the
        // whole window lies in that page. Between the bounds, the window straddles the page
        // boundary. At or right of cropEndX, the window lies in the first page.
        if (xLast <= cropStartX) {
            // 结尾处的item
            cropLastItemOnly(xLast);
            return;
        } else if (xLast > cropStartX && xLast < cropEndX) {
            // 设置中间部分
            cropBothItems(xFirst, xLast);
            return;
        } else if (xLast >= cropEndX) {
            // 中间item 设置整个item内容
            cropFirstItemOnly(xFirst);
            return;
        }
    }

    /**
     * 只裁剪第一个item就够了
     */
    private void cropFirstItemOnly(int firstX) {
        if (PatchProxy.proxy(new Object[]{new Integer(firstX)}, this, changeQuickRedirect, false, 959, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        cropMode = 0;
        // 第一部分可裁剪
        firstCropStartX = cropStartX - firstX;
        // The crop width is the whole window. The start is the window's offset into the page,
        // clamped at 0: a page at x -300 with cropStartX 100 starts the crop at 400.
        firstCropRange = cropEndX - cropStartX;
        if (firstCropStartX <= 0) {
            firstCropStartX = 0;
        }
        firstCropItem.setCropStart(firstCropStartX);
        firstCropItem.setCropRengeWidth(firstCropRange);

        LogUtils.d(TAG, "mFirstCropStartX:" + firstCropStartX + " mFirstCropRange:" + firstCropRange);

        // 第一部分和第二部分都可裁剪
        if (firstCropItem != lastCropItem) {
            // A different last page is switched to base-only. The change is posted, so it runs on
            // a later main-thread pass rather than inside this call.
            post(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 970, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    lastCropItem.setDrawType(1);
                }
            });
        }
    }

    /**
     * 裁剪两个item就够了
     */
    private void cropBothItems(int firstX, int lastX) {
        if (PatchProxy.proxy(new Object[]{new Integer(firstX), new Integer(lastX)}, this, changeQuickRedirect, false, 960, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        cropMode = 1;
        // 第一部分可裁剪
        firstCropStartX = cropStartX - firstX;

        // The first page is highlighted from the window start to its right edge, and the second
        // from its left edge to the window end. With eachWidth 1080, xFirst -480, xLast 600,
        // cropStartX 100 and cropEndX 980, the first range is 580..1080 (500 px) and the second is
        // 0..380. Together they make 880 px, the window width.
        firstCropRange = eachWidth - firstCropStartX;

        firstCropItem.setCropStart(firstCropStartX);
        firstCropItem.setCropRengeWidth(firstCropRange);

        // 第二部分可裁剪
        lastCropStartX = 0;
        lastCropRange = cropEndX - lastX;

        lastCropItem.setCropStart(lastCropStartX);
        lastCropItem.setCropRengeWidth(lastCropRange);

        LogUtils.d(TAG, "mFirstCropStartX:" + firstCropStartX + " mFirstCropRange:" + firstCropRange);
        LogUtils.d(TAG, " mLastCropStartX:" + lastCropStartX + " mLastCropRange：" + lastCropRange);
    }

    /**
     * 只裁剪最后一个item就够了
     */
    private void cropLastItemOnly(int lastX) {
        if (PatchProxy.proxy(new Object[]{new Integer(lastX)}, this, changeQuickRedirect, false, 961, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        cropMode = 2;
        // 第二部分可裁剪
        lastCropStartX = cropStartX - lastX;
        // Here xLast ≤ cropStartX, so the start offset is 0 or more: xLast 50 with cropStartX 100
        // starts the crop 50 px into the last page.
        lastCropRange = cropEndX - cropStartX;

        lastCropItem.setCropStart(lastCropStartX);
        lastCropItem.setCropRengeWidth(lastCropRange);

        LogUtils.d(TAG, " mLastCropStartX:" + lastCropStartX + " mLastCropRange：" + lastCropRange);
        // 第一部分和第二部分都可裁剪
        if (firstCropItem != lastCropItem) {
            // Mirrors cropFirstItemOnly: a different first page is posted to become base-only.
            post(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 971, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    firstCropItem.setDrawType(1);
                }
            });
        }
    }

    private void clearCrop() {
    }

    /**
     * 设置播放的进度
     * 主要是为了设置播放区域
     *
     * @param progress 传递进来的播放进度
     */
    public void setProgress(float progress) {
        if (PatchProxy.proxy(new Object[]{new Float(progress)}, this, changeQuickRedirect, false, 962, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        if (progress < 0.01f) {// 如果进度小于0.01,那么直接为0，保证从头开始到1
            progress = 0;
        }
        if (progress > 1) {// 如果进度大于1，那么为1
            progress = 1;
        }

        // len is the played width in window pixels; a window of 880 px at progress 0.5 gives 440.
        // This reads the cropMode and pages from the last updateCrop, so updateCropProgress must
        // have found the pages first.
        int len = (int)((cropEndX - cropStartX) * progress);
        if (cropMode == 0) {
            firstCropItem.setSrcW(len);// 设置走了多长
        } else if (cropMode == 1) {
            // At 0, the second page's width is cleared without a redraw, and setDrawType(0) then
            // redraws it with no playback slice.
            if (progress == 0 && lastCropItem != null) {
                LogUtils.d(TAG, "setSrcW_NOInvalidate(0) progress:" + progress);
                lastCropItem.setSrcW_NOInvalidate(0);// 设置走了多长
                lastCropItem.setDrawType(0);
            }

            // With firstCropRange 500 and len 660, the first page is filled to 500 and the second
            // gets 160.
            if (len < firstCropRange) {
                // 如果还没有走到下一个场景，那么只要设置第一个场景的值就够了
                firstCropItem.setSrcW(len);// 设置走了多长
            } else {
                // 如果已经走完了上一个场景的值，那么设置下一个走了多长
                firstCropItem.setSrcW(firstCropRange);
                lastCropItem.setSrcW(len - firstCropRange);
            }
            // At 1, the second page's playback width is set back to 0 after the split above, so
            // its playback slice is not drawn while drawType 0 keeps its crop slice.
            if (progress == 1 && lastCropItem != null) {
                LogUtils.d(TAG, "setSrcW(0) progress:" + progress);
                lastCropItem.setSrcW(0);// 设置走了多长
                lastCropItem.setDrawType(0);
            }
        } else if (cropMode == 2) {
            lastCropItem.setSrcW(len);// 设置走了多长
        }
    }

    /**
     * 获取视图在屏幕上的x坐标
     */
    private int getViewScreenX(CustomCutMusicItemView view) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 963, new Class[]{CustomCutMusicItemView.class}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    /**
     * 根据位置获取对应的进度
     */
    public float getProgressAt(int x) {
        // Same mapping as updateCropProgress, for any screen x. With scrollDisX 500, padding 100
        // and totalLength 2700, x 100 gives 500/2700 ≈ 0.185, and an x inside the left padding
        // gives a negative value.
        return 1.0f * (scrollDisX + x - paddingWidth) / totalLength;
    }

    /**
     * 设置item添加的item数据
     */
    public void setItems(List<CutMusicItem> items, int aLayoutId) {
        if (PatchProxy.proxy(new Object[]{items, new Integer(aLayoutId)}, this, changeQuickRedirect, false, 967, new Class[]{List.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.items = items;
        // A new adapter is built on each call, over the same list object this view keeps, so
        // updateItemStates changes what the adapter binds.
        adapter = new CutMusicAdapter(context, this.items, aLayoutId);
        setAdapter(adapter);
        // Needs dataWidth and itemWidth from setDataAndItemWidth; an itemWidth of 0 makes the int
        // remainder throw ArithmeticException.
        computeTotalLength();
        // Reset together with the jump to position 0, so progress is measured from the start
        // again.
        scrollDisX = 0;
        scrollToPosition(0);
    }

    /**
     * 计算总长度
     */
    private void computeTotalLength(){
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 968, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Example: dataWidth 2500, itemWidth 1000 and eachWidth 1080 give count 3, and the 500
        // remainder becomes 540 px, so totalLength is 2·1080 + 540 = 2700. With dataWidth 3000 the
        // remainder is 0, count is 4 and totalLength is 3·1080 = 3240.
        int count = (int) (dataWidth * 1.0f / itemWidth) + 1; //最后item是可能不够一屏的
        int offsetLeaveX = (int) ((dataWidth % itemWidth)*1.0f / itemWidth * eachWidth);
        if(offsetLeaveX != 0){
            totalLength = (count-1) * eachWidth + offsetLeaveX;//最后一个item的宽度
        }else{
            totalLength = (count - 1) * eachWidth ;
        }
        LogUtils.d("mEachWidth:"+eachWidth+"offsetLeaveX:"+offsetLeaveX+"count:"+count);

    }

    /**
     * 生成item数据
     */
    public static List<CutMusicItem> createItems(int screenWidth, int musicWidth) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(screenWidth), new Integer(musicWidth)}, null, changeQuickRedirect, true, 969, new Class[]{Integer.TYPE, Integer.TYPE}, List.class);
        if (result.isSupported) {
            return (List) result.result;
        }
        // One item per started screen of music: musicWidth 2500 and screenWidth 1080 give
        // ceil(2.31) = 3 items, all in drawType 0.
        int count = (int) (Math.ceil(musicWidth * 1.0f / screenWidth));
        List<CutMusicItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CutMusicItem item = new CutMusicItem();
            item.drawType = 0;
            items.add(item);
        }
        return items;
    }

    public void setDataAndItemWidth(int dataWidth,int itemWidth){
        this.dataWidth = dataWidth;
        this.itemWidth = itemWidth;
    }


    public void setScrollChangedListener(ScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    public void setCropRange(int cropStartX, int cropEndX) {
        // Screen x bounds of the crop window; nothing is recomputed here, so the new window takes
        // effect at the next rest.
        this.cropStartX = cropStartX;
        this.cropEndX = cropEndX;
    }

    public void resetAdapterStates() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 964, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The adapter is null before setItems, in which case nothing happens.
        if (adapter != null) {
            adapter.markAllLoaded();
        }
    }

    public void setPaddingWidth(int paddingWidth) {
        if (PatchProxy.proxy(new Object[]{new Integer(paddingWidth)}, this, changeQuickRedirect, false, 965, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.paddingWidth = paddingWidth;
        LogUtils.d("mPaddingWidth:" + this.paddingWidth, new Object[0]);
    }

    private void updateItemStates(int total) {
        if (PatchProxy.proxy(new Object[]{new Integer(total)}, this, changeQuickRedirect, false, 966, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // items and adapter are both set by setItems. Items with index below total become
        // base-only and the rest full mode, so total 2 on five items gives 1, 1, 0, 0, 0.
        if (items != null) {
            final int len = items.size();
            for (int i = 0; i < len; i++) {
                if (i < total) {
                    items.get(i).drawType = 1;
                } else {
                    items.get(i).drawType = 0;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    //滚动事件监听
    public interface ScrollChangedListener {
        /**
         * 播放进度变化  滑动时停下来才执行
         */
        void onProgressChanged(float playStartProgress, float playEndProgress);

        /**
         * 裁剪变化 滑动停下来时执行
         */
        void onCropChanged(int firstViewScreenX, int firstVisiblePosition);
    }
}
