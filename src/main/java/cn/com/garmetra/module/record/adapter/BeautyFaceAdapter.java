/*
 * Shows face beauty levels as a row of square cells, one of which is drawn as selected. TYPE_NONE
 * appears as an image cell with its own icon, and every other level appears as a text cell showing
 * its numeric value. The cell background, and for text cells the colour, follow whether the item
 * equals selectedType. A tap on a cell's container sets the selection, redraws, tells the
 * registered listener and stores the chosen level in the event parameters reached through that
 * container. With no listener set, a tap does nothing.
 */
package cn.com.garmetra.module.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.bean.BeautyFaceType;

import com.sina.news.event.creator.ProxyProvider;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.widgets.base.group.SNRelativeLayout;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.page.PageAdapter;

import cn.com.garmetra.service.record.util.RecordUtils;

/**
 * @desc:美容adapter
 */
public class BeautyFaceAdapter extends PageAdapter {


    private BeautyFaceType selectedType;
    private OnFaceTypeSelectedListener listener;

    public BeautyFaceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_record_beauty_face;
    }

    @Override
    public FaceViewHolder createViewHolder(View view) {
        return new FaceViewHolder(view);
    }

    public class FaceViewHolder extends RecyclerView.ViewHolder {

        SNImageView image;
        SNTextView text;
        SNRelativeLayout container;

        public FaceViewHolder(View itemView) {
            super(itemView);
            image = (SNImageView) itemView.findViewById(R.id.iv_record_beauty_face);
            text = (SNTextView) itemView.findViewById(R.id.tv_record_beauty_face);
            container = (SNRelativeLayout) itemView.findViewById(R.id.rl_record_beauty_face);
            // A new params object is built here instead of reading the layout's own, and the same
            // one is given to both image and text, so both get the same square size and a left
            // margin of one margin unit.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
            int screenWidth = AppConfig.screenWidth;
            int margen = DisplayUtils.dp2px(10.0f);
            // With 30 px margins on a 1080 px screen, (1080 - 180) / 5.5 gives a 163 px side.
            lp.width =  (int)((screenWidth - 6 * margen) / 5.5f);
            lp.height =  lp.width;
            lp.leftMargin = margen;
            image.setLayoutParams(lp);
            text.setLayoutParams(lp);
        }
    }

    @Override
    public void bindItem(Object data, RecyclerView.ViewHolder holder, int position) {
        bindFace((BeautyFaceType) data, (FaceViewHolder) holder, position);
    }

    public void bindFace(BeautyFaceType type, FaceViewHolder holder, int position) {
        // Only one of image and text is visible per cell, and each branch sets both visibilities
        // because a recycled holder may have shown the other kind of item before.
        if (type == BeautyFaceType.TYPE_NONE) {
            holder.image.setVisibility(View.VISIBLE);
            holder.text.setVisibility(View.GONE);
            if (type == selectedType) {
                holder.image.setBackgroundResource(R.drawable.bg_record_beauty_face_select);

            } else {
                holder.image.setBackgroundResource(R.drawable.bg_record_beauty_face_un_select);
            }
            holder.image.setImageResource(R.drawable.icon_record_face_forbird);
        } else {
            holder.text.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            if (type == selectedType) {
                holder.text.setTextColor(context.getResources().getColor(R.color.color_pink_1));
                holder.text.setBackgroundResource(R.drawable.bg_record_beauty_face_select);
            } else {
                holder.text.setBackgroundResource(R.drawable.bg_record_beauty_face_un_select);
                holder.text.setTextColor(context.getResources().getColor(R.color.white));
            }
            holder.text.setText(String.valueOf(type.value));
        }
        // The listener is bound after the visuals, on the container, so taps on either the image
        // or the text cell reach it.
        setItemClick(type, holder);
    }

    private void setItemClick(final BeautyFaceType type, final FaceViewHolder holder) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    selectedType = type;
                    notifyDataSetChanged();
                    listener.onFaceSelected(type);
                    // The container is passed as the ProxyProvider, so the level is recorded
                    // against that view. This runs after the listener call.
                    saveFaceLevel(holder.container, type.value);
                }
            }
        });
    }

    public void setOnFaceTypeSelectedListener(OnFaceTypeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFaceTypeSelectedListener {
        void onFaceSelected(BeautyFaceType type);
    }


    /**
     * Same-value calls return early without a redraw; the listener is never called from here and
     * no level is saved.
     */
    public void setSelectedType(BeautyFaceType selectedType) {
        if (this.selectedType == selectedType) {
            return;
        }
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    /**
     * Puts value under the record_beauty_face_level key in the parameters object that
     * RecordUtils.getEventParams returns for provider.
     */
    public void saveFaceLevel(ProxyProvider provider, int value) {
        RecordUtils.getEventParams(provider).put("record_beauty_face_level", value);
    }


}
