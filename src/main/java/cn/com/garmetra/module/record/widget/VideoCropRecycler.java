/*
 * Shows a horizontal strip of video frame thumbnails under a crop overlay and turns the overlay's
 * handle positions and the strip's scroll into start and end fractions of the video.
 * setVideoCropView must run first: it sizes this view and the overlay and creates the adapter that
 * setVideoDuration, updateSegment and the progress queries use. setVideoDuration scales the
 * duration to a strip length and fills the strip with segment placeholders, and frames then arrive
 * through updateSegment. Scrolling adds to mSeekOffset, and each time scrolling stops the crop
 * range is recomputed and passed to the listener.
 */
package cn.com.garmetra.module.record.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.com.garmetra.lib.ui.widget.VideoCropView;
import cn.com.garmetra.module.record.adapter.VideoFrameAdapter;
import cn.com.garmetra.module.record.bean.VideoCropBean;

import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ScreenUtils;
import com.sn.lib.widgets.base.group.SNRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class VideoCropRecycler extends SNRecyclerView{
    public static final int edgeMargin = DisplayUtils.dp2px(40.0F);

    public static final int cropHeight = DisplayUtils.dp2px(80.0F);
    private int initialHeight;
    public int contentWidth;
    private VideoFrameAdapter cropAdapter;
    public int mTotalLength;
    private Context mContext;
    private int segmentWidth;
    private VideoCropView cropView;
    public int mSeekOffset;
    private OnCropVideoListener cropListener;
    public VideoCropRecycler(Context context) {
        super(context);
        mContext = context;
        initSizes();
    }
    public VideoCropRecycler(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initSizes();
    }
    /**
     * The visible crop window is the screen width less edgeMargin on each side, divided into seven
     * segment widths so that seven full segments span the window.
     */
    public void initSizes(){
        initialHeight = cropHeight;
        contentWidth = ScreenUtils.getScreenWidth() - 2 * edgeMargin;
        segmentWidth = contentWidth/7;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // mSeekOffset holds the total horizontal scroll in pixels, and nothing in this class
        // resets it.
        mSeekOffset += dx;
        int currPlayEnd = mSeekOffset + contentWidth;
        LogUtils.debug("VideoCropRecycler", new Object[]{"mTotalLength:" + mTotalLength + "currPlayEnd:" + currPlayEnd});
        // Holds the window's right edge at the end of the strip by scrolling back by the
        // overshoot. That negative dx re-enters onScrolled and lowers mSeekOffset by the same
        // amount.
        if (currPlayEnd >= mTotalLength) {
            LogUtils.debug("VideoCropRecycler", new Object[]{"onScrolled end"});
            scrollBy(mTotalLength - currPlayEnd, 0);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Reports only once scrolling has settled, not on every scroll step.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifyCropRange();
        }
    }
    public void setVideoDuration(int duration,int maxDuration){
        // Strip length is the window width scaled by duration over maxDuration. For example, a
        // 700px window, 100px segments, duration 15 and maxDuration 60 give 175px, which is 1.75
        // segments with a 75px remainder, so two items are made and the second gets widthPer 0.75.
        mTotalLength = (int) (contentWidth*1.0f*duration/maxDuration);
        float segmentIndex = 1.0f*mTotalLength/segmentWidth;
        float remainWidth = mTotalLength%segmentWidth;
        int segmentCnt = (int)Math.ceil(segmentIndex);
        List<VideoCropBean> list = new ArrayList<>();
        for(int i=0;i<segmentCnt;i++){
            VideoCropBean bean = new VideoCropBean();
            if(i==segmentCnt-1&&remainWidth!=0){
                bean.widthPer = 1.0f*remainWidth/segmentWidth;
            }else{
                bean.widthPer = 1.0f;
            }
            list.add(bean);
        }
        cropAdapter.updateData(list);
    }
    public void setVideoCropView(VideoCropView cropView){
        this.cropView = cropView;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.height = cropHeight;
        setLayoutParams(params);
        RelativeLayout.LayoutParams cropparams = (RelativeLayout.LayoutParams) this.cropView.getLayoutParams();
        // The overlay is taller than the strip by its bar thickness at top and bottom. It also
        // starts handleWidth to the left of the edge margin, so the handles sit outside the
        // window.
        cropparams.height = cropHeight+VideoCropView.barThickness*2;
        cropparams.leftMargin =  edgeMargin-VideoCropView.handleWidth;
        cropparams.rightMargin =  cropparams.leftMargin;
        this.cropView.setLayoutParams(cropparams);
        setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        cropAdapter =new VideoFrameAdapter(mContext,segmentWidth,initialHeight,edgeMargin);
        setAdapter(cropAdapter);
    }
    public void updateSegment(final String path,final int index){
        // Posted to run later on the view's thread. If no adapter exists when it runs, the frame
        // is dropped.
        post(new Runnable() {
            @Override
            public void run() {
                if(cropAdapter!=null){
                    cropAdapter.fillFirstEmptyFrame(path,index);
                }
            }
        });
    }
    public void setOnCropVideoListener(OnCropVideoListener listener){
        this.cropListener = listener;
    }
    public void notifyCropRange(){
        float cropStart = cropView.getCropStartX();
        float cropEnd = cropView.getCropEndX();
        LogUtils.debug("VideoCropRecycler", new Object[]{"cropStart:"+cropStart+" cropEnd:"+cropEnd});
        // Each handle x is shifted back by handleWidth, the gap between the overlay's left margin
        // and edgeMargin, then forward by the scroll offset, and divided by the strip length. For
        // example, an offset of 50, a handle at x = handleWidth and a length of 175 give a start
        // of 50/175 ≈ 0.29.
        float startPercent = (mSeekOffset + cropStart-VideoCropView.handleWidth)/mTotalLength;
        float entPercent = (mSeekOffset + cropEnd-VideoCropView.handleWidth)/mTotalLength;
        LogUtils.debug("VideoCropRecycler", new Object[]{"startPercent:"+startPercent+" entPercent:"+entPercent});
        // Clamped into 0..1, so handles beyond either end of the strip still give a valid range.
        entPercent = entPercent>1?1:entPercent;
        startPercent = startPercent<0?0:startPercent;
        if(cropListener!=null){
            cropListener.onCropChanged(startPercent,entPercent);
        }
    }
    /**
     * Returns false until the adapter exists and reports every frame filled.
     */
    public boolean isCropReady(){
        if(cropAdapter==null) return false;
        return cropAdapter.allFramesFilled();
    }
    public float getCurrPercent(){
        if(cropAdapter==null)return 0;
        return cropAdapter.getFillProgress();
    }
    public interface OnCropVideoListener{
        void onCropChanged(float startPer,float endPer);
    }
}
