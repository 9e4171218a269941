/*
 * Feeds a ViewPager with filter pages, each showing a filter's name and description above a line
 * sized to the wider of the two texts. With two or more filters, the reported count is
 * Integer.MAX_VALUE and each position is folded back onto the list by modulo, so paging keeps
 * cycling through the filters. With one filter there is one page, and with none there are none.
 * Touch releases on a page are passed to the FilterCallback.
 */
package cn.com.garmetra.module.record.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.bean.BeautyFilterType;
import cn.com.garmetra.module.record.ui.fragment.RecordFilterFragment;
import cn.com.garmetra.service.record.util.RecordUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc:滤镜界面adapter
 */
public class FilterPagerAdapter extends PagerAdapter {
    private Activity activity;
    public List<BeautyFilterType> filters;
    private RecordFilterFragment.FilterCallback touchListener;

    public FilterPagerAdapter(Activity activity, List<BeautyFilterType> filters, RecordFilterFragment.FilterCallback callback) {
        this.activity = activity;
        this.touchListener = callback;
        setFilters(filters);
    }

    /**
     * Null becomes an empty list, so getCount and instantiateItem can call filters.size() without
     * a null check.
     */
    public void setFilters(List<BeautyFilterType> filters) {
        this.filters = filters;
        if (this.filters == null) {
            this.filters = new ArrayList<BeautyFilterType>();
        }
    }

    @Override
    public int getCount() {
        if (RecordUtils.isCollectionNotEmpty(filters)) {
            if (filters.size() == 1) {
                return 1;
            }
        } else {
            return 0;
        }
        return Integer.MAX_VALUE;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (filters.size() == 1) {
            position = 0;
        } else {
            // With three filters, position 7 becomes 7 % 3 = 1, the second filter.
            position %= filters.size();
        }
        final BeautyFilterType type = filters.get(position);
        final View view = View.inflate(activity, R.layout.item_record_filter, null);
        final TextView nameView = (TextView) view.findViewById(R.id.tv_record_filter_name);
        final TextView descView = (TextView) view.findViewById(R.id.tv_record_desc);
        final View lineView = view.findViewById(R.id.line_record_filter);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
        RelativeLayout rlFilerFgItem = (RelativeLayout) view.findViewById(R.id.rl_filter_fg_item);
        final Runnable runnable;
        // Runs after the views are laid out, when getWidth returns measured widths; a freshly
        // inflated view still reports 0 before layout.
        lineView.post(runnable = new Runnable() {
            @Override
            public void run() {
                int nameTextWidth = nameView.getWidth();
                int descWidth = descView.getWidth();
                int maxWidth = nameTextWidth > descWidth ? nameTextWidth : descWidth;
                params.width = maxWidth;
                lineView.setLayoutParams(params);
            }
        });
        rlFilerFgItem.setClickable(true);
        rlFilerFgItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_UP is forwarded. Returning false leaves the event unconsumed, so the
                // clickable container and the pager still handle it.
                if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (touchListener != null) {
                        touchListener.onTouch(motionEvent);
                    }
                }
                return false;
            }
        });
        // A null entry in the list shows a page with empty texts.
        if (type != null) {
            nameView.setText(type.nameRes);
            descView.setText(type.decsRes);
        } else {
            nameView.setText("");
            descView.setText("");
        }
        // The view itself is returned as the page key, so isViewFromObject matches it by identity
        // and destroyItem removes this same view.
        container.addView(view, 0);
        return view;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
