/*
 * Shows a horizontal, single-row list of five fixed playback speeds, from 0.5 to 2.0, and tracks
 * which one is chosen. Each constructor builds the speed list first, then an adapter over it and a
 * horizontal LinearLayoutManager, with the 1.0 entry as the starting selection. Tapping an item
 * makes it the selection and redraws every item so only that one is highlighted. The tap also
 * reports the speed to the registered listener and writes it into the event parameters.
 */
package cn.com.garmetra.module.record.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.bean.SpeedBean;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.sina.news.event.creator.ProxyProvider;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.page.PageAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecordSpeedBarView extends RecyclerView {
    private SpeedAdapter speedAdapter;
    private List<SpeedBean> speedList;
    /**
     * bindSpeed compares this by reference, so it must be one of the objects held in speedList,
     * not an equal copy.
     */
    private SpeedBean selectedSpeed;
    private OnSpeedSelectListener speedListener;
    public static interface OnSpeedSelectListener{
        void onSpeedSelected(float speed);
    }
    public RecordSpeedBarView(Context context) {
        super(context);
        initView(context);
    }

    public RecordSpeedBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordSpeedBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    /**
     * Insertion order is display order. The standard-speed bean is kept both in the list and as
     * the selection, so the reference check in bindSpeed matches it.
     */
    private void initSpeeds(){
        speedList = new ArrayList<>();
        speedList.add(new SpeedBean(getResources().getString(R.string.record_speed_slow_super), 0.5f));
        speedList.add(new SpeedBean(getResources().getString(R.string.record_speed_slow), 0.75f));
        selectedSpeed = new SpeedBean(getResources().getString(R.string.record_speed_std), 1.0f);
        speedList.add(selectedSpeed);
        speedList.add(new SpeedBean(getResources().getString(R.string.record_speed_fast), 1.5f));
        speedList.add(new SpeedBean(getResources().getString(R.string.record_speed_fast_super), 2.0f));
    }
    private void initView(Context context) {
        initSpeeds();
        speedAdapter = new SpeedAdapter(context);
        speedAdapter.setData(speedList);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(speedAdapter);
        if(speedListener!=null&&selectedSpeed!=null){
            speedListener.onSpeedSelected(selectedSpeed.speedValue);
        }
    }
    /**
     * Only taps made after registration are reported, and a new listener replaces any earlier one.
     */
    public void setOnSelectRecordSpeedListener(OnSpeedSelectListener listener){
        this.speedListener = listener;
    }
    /**
     * Stores the value under the key record_speed_value in the parameter map that RecordUtils
     * returns for the given provider.
     */
    public void saveSpeed(ProxyProvider provider,float speedValue){
        RecordUtils.getEventParams(provider).put("record_speed_value",speedValue);
    }

    public class SpeedAdapter extends PageAdapter{

        public SpeedAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_record_speed;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(View contentView) {
            return createHolder(contentView);
        }

        @Override
        public void bindItem(Object item, RecyclerView.ViewHolder holder, int position) {
            bindSpeed((SpeedBean) item, (SpeedViewHolder) holder, position);
        }

        /**
         * Both branches set the text colour and the background, because a recycled holder may
         * still carry the highlight from another item.
         */
        public void bindSpeed(final SpeedBean speed, final SpeedViewHolder holder, int position) {
            holder.valueText.setText(speed.speedName);
            if(selectedSpeed==speed){
                holder.valueText.setBackgroundResource(R.drawable.bg_record_speed);
                holder.valueText.setTextColor(RecordSpeedBarView.this.getResources().getColor(R.color.record_speed_select));
            }else{
                holder.valueText.setTextColor(RecordSpeedBarView.this.getResources().getColor(R.color.white));
                holder.valueText.setBackgroundResource(0);
            }
            holder.valueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedSpeed = speed;
                    // Rebinds all items so the previous selection loses its highlight and the new
                    // one gains it.
                    notifyDataSetChanged();
                    if(speedListener!=null){
                        speedListener.onSpeedSelected(speed.speedValue);
                    }
                    // The clicked text view itself is passed as the provider for the event
                    // parameters.
                    saveSpeed(holder.valueText,speed.speedValue);
                }
            });
        }

        public SpeedViewHolder createHolder(View itemView) {
            return new SpeedViewHolder(itemView);
        }

        class SpeedViewHolder extends RecyclerView.ViewHolder {
            SNTextView valueText;

            public SpeedViewHolder(View itemView) {
                super(itemView);
                valueText = (SNTextView) itemView.findViewById(R.id.tv_record_speed_value);
                ViewGroup.LayoutParams params = valueText.getLayoutParams();
                // Splits the screen width, less 20dp on each side, evenly among the speeds. For
                // example, with five speeds on a 1080px screen where 20dp is 60px, each item is
                // (1080 - 120) / 5 = 192px wide.
                params.width = (AppConfig.screenWidth - DisplayUtils.dp2px(20.0F)*2)/speedList.size();
                valueText.setLayoutParams(params);
            }
        }
    }

}
