/*
 * Shows the images already chosen as a row of thumbnails, each with a delete control. A delete tap
 * only reports the image to the ItemRemoveListener. This adapter keeps no selection of its own and
 * changes no data itself, so rows change only when other code updates its data.
 */
package cn.com.garmetra.module.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.garmetra.module.record.R;

import com.common.lib.image.ImageLoader;
import com.sn.lib.utils.bean.ImageItem;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.page.PageAdapter;

/**
 * 类描述: 已选择的相册列表
 */
public class SelectedImageAdapter extends PageAdapter {

    private ItemRemoveListener itemRemoveListener;

    public SelectedImageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_record_album_image_select;
    }

    @Override
    public void bindItem(Object o, RecyclerView.ViewHolder holder, int i) {
        // Items must be ImageItem or the cast fails.
        ImageItem data = (ImageItem) o;
        SelectedImageHolder viewHolder = (SelectedImageHolder) holder;
        bindImage(data, viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view) {
        return createHolder(view);
    }

    public SelectedImageHolder createHolder(View itemView) {
        return new SelectedImageHolder(itemView);
    }

    public void bindImage(ImageItem data, SelectedImageHolder holder, int position) {
        // Same loader call and loadType(2) as the album grid cells, so a thumbnail here matches
        // its cell there.
        ImageLoader.getInstance().newRequest().with(context)
                .loadType(2)
                .load(data.path).into(holder.imageView).start();
        bindDeleteClick(data, holder);
    }

    private void bindDeleteClick(final ImageItem data, SelectedImageHolder holder) {
        // data is the item captured when the row was bound; the listener is read at click time,
        // and with none set a tap does nothing.
        holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemRemoveListener != null) {
                    itemRemoveListener.onItemRemoved(data);
                }
            }
        });
    }

    public void setItemRemoveListener(ItemRemoveListener itemRemoveListener) {
        this.itemRemoveListener = itemRemoveListener;
    }

    public interface ItemRemoveListener {
        void onItemRemoved(ImageItem imageItem);
    }

    public class SelectedImageHolder extends RecyclerView.ViewHolder {
        SNImageView imageView;
        SNLinearLayout deleteContainer;

        /**
         * The thumbnail and delete views are looked up once per created view, so binding does no
         * view searches.
         */
        public SelectedImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image_select);
            deleteContainer = itemView.findViewById(R.id.ll_image_delete);
        }
    }

}
