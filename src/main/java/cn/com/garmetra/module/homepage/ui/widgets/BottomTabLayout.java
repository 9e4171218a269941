/*
 * Inflates the bottom bar with the home and mine tabs and a record button, and tracks which tab is
 * selected. Every tab change, whether tapped or asked for through resetToHome, selectHome or
 * selectMine, runs through onClick. onClick skips a repeat, asks the listener whether to allow the
 * change, swaps the selected state, then notifies the listener. A record tap is ignored while an
 * upload runs. Otherwise the button is disabled, plays its animation, and after a delay reports
 * the click and resets itself.
 */
package cn.com.garmetra.module.homepage.ui.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import cn.com.garmetra.lib.base.bean.PublishUploadState;
import cn.com.garmetra.lib.ui.anim.view.BottomTabAnimView;
import cn.com.garmetra.module.homepage.R;

import com.sn.lib.widgets.base.group.SNLinearLayout;

public class BottomTabLayout extends SNLinearLayout implements View.OnClickListener {
    private Context context;

    private BottomTabAnimView homeTab, mineTab;

    private RecordView recordView;
    private AnimationDrawable recordAnimation;

    private TabSelectListener tabListener;
    private BottomTabAnimView selectedTab;    // 当前选中的Tab


    public BottomTabLayout(Context context) {
        super(context);
        initViews(context);
    }

    public BottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {
        this.context = context;
        inflate(this.context, R.layout.ui_view_main_bottom_layout, this);

        homeTab = (BottomTabAnimView) findViewById(R.id.tab_home_page);
        mineTab = (BottomTabAnimView) findViewById(R.id.tab_mine);
        recordView = (RecordView) findViewById(R.id.record_view);

        homeTab.setTabName(getResources().getString(R.string.play_home_page));
        mineTab.setTabName(getResources().getString(R.string.play_mine));

        //init 首页、我的drawable资源
        homeTab.setBottomHomeImageVisiable(getResources().getDrawable(R.drawable.icon_ui_home));
        mineTab.setBottomHomeImageVisiable(getResources().getDrawable(R.drawable.icon_ui_mine));

        homeTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        recordView.setOnClickListener(this);
        recordView.setImageResource(R.drawable.animation_ui_record_spinner);
        // This cast holds only while the drawable just set is an animation list. It is read again
        // after each reset.
        recordAnimation = (AnimationDrawable) recordView.getDrawable();

        setClickable(true);
    }


    /**
     * If mine was selected, selectedTab still points at it after this deselect, so the home click
     * below is not treated as a repeat.
     */
    public void resetToHome() {
        mineTab.deselect();
        onClick(homeTab);
    }


    public void selectHome() {
        mineTab.deselect();
        onClick(homeTab);
    }

    /**
     * The login check may refuse mine. homeTab is deselected only when the click really made mine
     * the selected tab.
     */
    public void selectMine() {
        onClick(mineTab);
        if (selectedTab == mineTab) {
            homeTab.deselect();
        }
    }


    @Override
    public void onClick(final View view) {
        if (view instanceof BottomTabAnimView) {
            if (selectedTab == view) {  // 重复点击，不过
                return;
            }

            // A refused selection returns before any state changes, so the old tab stays selected.
            if (tabListener != null && !tabListener.shouldSelectTab(view.getId())) {
                return;
            }

            if (selectedTab != null) {
                selectedTab.deselect();
            }
            BottomTabAnimView tabView = (BottomTabAnimView) view;
            tabView.select();
            selectedTab = tabView;

            if (tabListener != null) {
                tabListener.onTabSelected(view.getId());
            }
        } else if (view instanceof RecordView) {
            // 判断视频是否上传中
            if (PublishUploadState.checkIsUploading()) {
                return;
            }
            // Disabling the button blocks more taps until the delayed task enables it again.
            view.setEnabled(false);
            recordAnimation.start();
            // The listener is called 360 ms after the tap, which lets the animation play first.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tabListener != null) {
                        tabListener.onRecordClicked(view.getId());
                    }
                    recordAnimation.stop();
                    // 先切换到静态图再切回动画，重置录制按钮的动画状态
                    recordView.setImageResource(R.drawable.icon_ui_pink_heart_0);
                    recordView.setImageResource(R.drawable.animation_ui_record_spinner);
                    // Setting the resource again gives a new drawable, so the reference has to be
                    // read again for the next tap.
                    recordAnimation = (AnimationDrawable) recordView.getDrawable();
                    view.setEnabled(true);
                }
            }, 360);
        }

    }


    /**
     * Only one listener is held, and setting a new one replaces the old.
     */
    public void setOnClickBottomListener(TabSelectListener listener) {
        this.tabListener = listener;
    }

    /**
     * For all three methods, position is the clicked view's id, not an index.
     */
    public interface TabSelectListener {
        void onTabSelected(int position);

        boolean shouldSelectTab(int position);

        void onRecordClicked(int position);
    }

}
