/*
 * Shows body-shaping options as a page list where each item is an icon plus a name, with one
 * option highlighted as selected. The selection lives in selectedType. bindBody compares each item
 * to it by reference to choose the selected icon and pink text. Taps and setSelectedType both
 * replace the selection and redraw the whole list. Taps reach the registered
 * OnBodyTypeSelectedListener, and without one a tap changes nothing at all.
 */
package cn.com.garmetra.module.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.bean.BeautyBodyType;

import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.page.PageAdapter;

/**
 * @desc:美体adapter
 */
public class BeautyBodyAdapter extends PageAdapter {


    private BeautyBodyType selectedType;
    private OnBodyTypeSelectedListener listener;

    public BeautyBodyAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_record_beauty_body;
    }

    @Override
    public BodyViewHolder createViewHolder(View view) {
        return new BodyViewHolder(view);
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {

        SNImageView image;
        SNTextView name;

        public BodyViewHolder(View itemView) {
            super(itemView);
            image = (SNImageView) itemView.findViewById(R.id.iv_body);
            name = (SNTextView) itemView.findViewById(R.id.tv_record_body_name);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
            int screenWidth = AppConfig.screenWidth;
            int margen = DisplayUtils.dp2px(10.0f);
            // Fits five and a half square icons across the screen after six margins: if dp2px(10)
            // yields 30 and the screen is 1080 px wide, (1080 - 180) / 5.5 = 163.6, truncated to a
            // 163 px side.
            lp.width =  (int)((screenWidth - 6 * margen) / 5.5f);
            lp.height = lp.width;
            image.setLayoutParams(lp);
        }
    }

    @Override
    public void bindItem(Object data, RecyclerView.ViewHolder holder, int position) {
        bindBody((BeautyBodyType) data, (BodyViewHolder) holder, position);
    }

    /**
     * The click listener is set again on every bind, so a recycled holder reports the item it now
     * shows. Selected items get iconSelectRes and pink text, and all others get iconRes and white.
     */
    public void bindBody(BeautyBodyType type, BodyViewHolder holder, int position) {
        setItemClick(type, holder);
        holder.image.setImageResource(selectedType == type ? type.iconSelectRes : type.iconRes);
        holder.name.setText(type.nameRes);
        holder.name.setTextColor(context.getResources().getColor(selectedType == type ?
                R.color.color_pink_3 : R.color.white));

    }

    private void setItemClick(final BeautyBodyType type, final BodyViewHolder holder) {
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The selection is set before the refresh so the redraw already highlights the
                    // new item, and before the callback so the listener sees getSelectedType()
                    // return it.
                    selectedType = type;
                    notifyDataSetChanged();
                    listener.onBodySelected(type);
                }
            }
        });
    }

    public void setOnBodyTypeSelectedListener(OnBodyTypeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnBodyTypeSelectedListener {
        void onBodySelected(BeautyBodyType type);
    }

    public BeautyBodyType getSelectedType() {
        return selectedType;
    }

    /**
     * Programmatic selection redraws only when the value changes and never calls the listener;
     * passing null leaves no item highlighted.
     */
    public void setSelectedType(BeautyBodyType selectedType) {
        if (this.selectedType == selectedType) {
            return;
        }
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }


}
