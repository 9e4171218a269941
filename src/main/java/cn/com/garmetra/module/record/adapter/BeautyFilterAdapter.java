/*
 * Lists filters as page items with an icon and a name, marking the one in selectedFilter with a
 * colour mask and a check mark. A tap on an icon, or a changing setSelectedFilter call, updates
 * the selection and redraws the list. It then scrolls the RecyclerView given to the constructor so
 * the selected filter comes into view. Taps also tell the listener and store the filter's display
 * name in event parameters. Scrolling is deferred to the app handler, so it uses the list and view
 * state as they are when it runs.
 */
package cn.com.garmetra.module.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.bean.BeautyFilterType;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.sina.news.event.creator.ProxyProvider;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.page.PageAdapter;

/**
 * @desc:滤镜adapter
 */
public class BeautyFilterAdapter extends PageAdapter {


    private BeautyFilterType selectedFilter;
    private OnFilterTypeSelectedListener listener;
    /**
     * This is used only for scrolling; when it is null, scrollToFilter does nothing.
     */
    private RecyclerView recyclerView;

    public BeautyFilterAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_record_beauty_filter;
    }

    @Override
    public FilterViewHolder createViewHolder(View view) {
        return new FilterViewHolder(view);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        SNImageView image;   //滤镜图标
        SNImageView selectedMark;  //选中标识
        SNTextView nameView;  //滤镜名字

        public FilterViewHolder(View itemView) {
            super(itemView);
            image = (SNImageView) itemView.findViewById(R.id.iv_filter);
            selectedMark = (SNImageView) itemView.findViewById(R.id.iv_filter_select);
            nameView = (SNTextView) itemView.findViewById(R.id.tv_record_filter_name);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
            int screenWidth = AppConfig.screenWidth;
            int margen = DisplayUtils.dp2px(10.0f);
            // Uses the same sizing rule as the other beauty rows: a 1080 px screen with 30 px
            // margins gives a 163 px square icon.
            lp.width =  (int)((screenWidth - 6 * margen) / 5.5f);
            lp.height = lp.width;
            image.setLayoutParams(lp);
        }
    }

    @Override
    public void bindItem(Object data, RecyclerView.ViewHolder holder, int position) {
        bindFilter((BeautyFilterType) data, (FilterViewHolder) holder, position);
    }

    public void bindFilter(BeautyFilterType type, FilterViewHolder holder, int position) {
        holder.image.setImageResource(type.iconRes);
        setItemClick(type, holder);
        // Both branches set the mask and the mark, so a recycled holder drops the look of whatever
        // item it showed before.
        if (selectedFilter == type) {
            holder.image.setColorFilter(context.getResources().getColor(R.color.record_album_select_mask));
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.image.setColorFilter(null);
            holder.selectedMark.setVisibility(View.GONE);
        }
        holder.nameView.setText(type.nameRes);

    }

    private void setItemClick(final BeautyFilterType type, final FilterViewHolder holder) {
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    selectedFilter = type;
                    notifyDataSetChanged();
                    listener.onFilterSelected(type);
                    // Records the localized text from type.nameRes, not the constant name that
                    // getSelectedFilterName returns.
                    saveFilterName(holder.image, AppContext.getInstance().getString(type.nameRes));
                    scrollToFilter(type);
                }
            }
        });
    }

    public interface OnFilterTypeSelectedListener {
        void onFilterSelected(BeautyFilterType type);
    }

    public void setOnFilterTypeSelectedListener(OnFilterTypeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike a tap, this neither calls the listener nor saves the filter name, but it still
     * scrolls to the filter.
     */
    public void setSelectedFilter(BeautyFilterType filterType) {
        if (selectedFilter == filterType) {
            return;
        }
        selectedFilter = filterType;
        notifyDataSetChanged();
        scrollToFilter(filterType);
    }

    /**
     * Returns null when nothing is selected; otherwise returns the filter's name() and not its
     * displayed text.
     */
    public String getSelectedFilterName() {
        if (selectedFilter == null) {
            return null;
        }
        return selectedFilter.name();
    }

    public void saveFilterName(ProxyProvider provider, String filterName) {
        RecordUtils.getEventParams(provider).put("record_filter_name", filterName);
    }

    private void scrollToFilter(final BeautyFilterType filter) {
        // Posts the scroll 50 ms later on the app handler, so it runs after the current call
        // returns and checks the list state at that time.
        AppContext.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView == null || RecordUtils.isCollectionEmpty(items)) {
                    return;
                }
                // A list that is not shown is not scrolled.
                if (recyclerView.isShown() == false) {
                    return;
                }
                // Finds the filter by reference. If it is not among items, index stays -1 and no
                // scroll happens; for items [A, B, C] and filter C, index is 2.
                int index = -1;
                for (int i =0 ; i< items.size(); i++) {
                    if (filter == items.get(i)) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0 && index < items.size()) {
                    recyclerView.smoothScrollToPosition(index);
                }
            }
        }, 50);
    }
}
