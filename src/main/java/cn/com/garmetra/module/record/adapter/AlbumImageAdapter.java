/*
 * Shows album photos as a grid of square cells and keeps an ordered selection of them. bindImage
 * draws each cell from selectedImages: a selected image gets a tinted mask and its index number,
 * and an unselected one shows the check icon. A tap on the check area adds or removes the image,
 * then refreshSelection reassigns indexes and redraws, and the listener receives the whole list. A
 * tap elsewhere records the cell position for buildPreviewBean and asks the listener to preview.
 * removeImage, replaceSelection and selectByPaths change the selection from outside and end by
 * redrawing and notifying the listener the same way.
 */
package cn.com.garmetra.module.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.bean.PreviewImageBean;

import com.common.lib.image.ImageLoader;
import com.sina.news.event.creator.ProxyProvider;
import com.sn.lib.utils.ScreenUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.utils.bean.ImageItem;
import com.sn.lib.widgets.base.group.SNRelativeLayout;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.page.PageAdapter;
import cn.com.garmetra.service.record.util.RecordUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 相册图片
 */
public class AlbumImageAdapter extends PageAdapter {
    /**
     * Shared by every holder and built once in the constructor, so all cells are square and one
     * quarter of the screen wide.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;
    private ImageSelectListener listener;
    /**
     * Adapter position of the last cell tapped outside its check area; only buildPreviewBean reads
     * it.
     */
    private int previewPosition;
    /**
     * Selection in the order it was made; this same list object is handed to the listener and
     * returned by getSelectedImages, so changes made through either reach this adapter.
     */
    private List<ImageItem> selectedImages;

    @Override
    public int getLayoutId() {
        return R.layout.item_record_album_image;
    }

    @Override
    public void bindItem(Object o, RecyclerView.ViewHolder aViewHolder, int i) {
        ImageItem imageData = (ImageItem) o;
        ImageViewHolder viewHolder = (ImageViewHolder) aViewHolder;
        bindImage(imageData, viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view) {
        return createImageHolder(view);
    }

    public AlbumImageAdapter(Context context) {
        super(context);
        // Integer division: on a 1080-pixel-wide screen each cell is 270 by 270 pixels, and any
        // remainder pixels are dropped.
        final int itemWidth = ScreenUtils.getScreenWidth() / 4;
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        selectedImages = new ArrayList<>();
    }

    public ImageViewHolder createImageHolder(View contentView) {
        return new ImageViewHolder(contentView);
    }

    /**
     * Bundles the adapter's items, the current selection and previewPosition; after a preview tap,
     * previewPosition holds the tapped cell.
     */
    public PreviewImageBean buildPreviewBean() {
        return new PreviewImageBean(items, selectedImages, previewPosition);
    }

    public void bindImage(ImageItem data, ImageViewHolder holder, int position) {
        // Membership is tested with List.contains, so it relies on ImageItem equality; the next
        // branch repeats the filter and also switches between the index number and the check icon.
        if (selectedImages.contains(data)) {
            holder.imageView.setColorFilter(context.getResources().getColor(R.color.record_album_select_mask));
        } else {
            holder.imageView.setColorFilter(null);
        }
        if (selectedImages.contains(data)) {
            holder.indexText.setVisibility(View.VISIBLE);
            holder.checkImage.setVisibility(View.GONE);
            holder.imageView.setColorFilter(context.getResources().getColor(R.color.record_album_select_mask));
            holder.indexText.setText(String.valueOf(data.index));
        } else {
            holder.imageView.setColorFilter(null);
            holder.indexText.setVisibility(View.GONE);
            holder.checkImage.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().newRequest().with(context)
                .loadType(2)
                .load(data.path).into(holder.imageView).start();
        // Listeners are rebound on every bind, so a recycled holder acts on the item and position
        // it now shows.
        bindClickListeners(data, holder, position);
    }

    private void bindClickListeners(ImageItem data, ImageViewHolder holder, int position) {
        holder.checkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImages.contains(data)) {
                    selectedImages.remove(data);
                    refreshSelection();
                    notifyDataSetChanged();
                    saveSelectState(holder.checkContainer, false);
                } else {
                    // At 10 selected images the add is refused with a toast and the selection
                    // stays the same; the event flag and the listener call below run whether or
                    // not the add succeeded.
                    if (canSelectMore()) {
                        selectedImages.add(data);
                        refreshSelection();
                        notifyDataSetChanged();
                    }
                    saveSelectState(holder.checkContainer, true);
                }
                if (listener != null) {
                    listener.onSelectionChanged(selectedImages);
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time; the listener gets the selection and
                // page type 0, and the tapped cell is read back through buildPreviewBean.
                previewPosition = position;
                if (listener != null) {
                    listener.onPreview(selectedImages, 0);
                }
            }
        });
    }

    /**
     * The click path's limit: sizes 0 to 9 allow one more, and size 10 or above shows the toast
     * and returns false.
     */
    private boolean canSelectMore() {
        if (selectedImages.size() >= 10) {
            ToastUtils.show(context.getString(R.string.record_album_min_select_pic, "10"));
            return false;
        }
        return true;
    }

    /**
     * Drops one image, has RecordUtils reassign indexes over the rest, redraws and then passes the
     * shorter list to the listener.
     */
    public void removeImage(ImageItem imageItem) {
        selectedImages.remove(imageItem);
        refreshSelection();
        notifySelectionChanged();
    }

    /**
     * Redraws every cell and, if a listener is set, passes it the current selection list.
     */
    public void notifySelectionChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedImages);
        }
    }

    public void setListener(ImageSelectListener listener) {
        this.listener = listener;
    }

    public List<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Does nothing while no image is selected, so it cannot fill an empty selection; an empty new
     * list clears the selection.
     */
    public void replaceSelection(List<ImageItem> newList) {
        if (RecordUtils.isCollectionEmpty(selectedImages)) {
            return;
        }
        selectedImages.clear();
        if (!RecordUtils.isCollectionEmpty(newList)) {
            selectedImages.addAll(newList);
        }
        refreshSelection();
        notifySelectionChanged();
    }

    /**
     * Every selection change goes through here, so the indexes shown by bindImage are recomputed
     * before the redraw.
     */
    private void refreshSelection() {
        RecordUtils.assignImageIndexes(selectedImages);
        notifyDataSetChanged();
    }

    /**
     * 根据图片路径勾选图片, 即将图片路径已被选中的图片选中
     */
    public void selectByPaths(List<ImageItem> imageList, List<String> selectPath) {
        // Clears the selection, then RecordUtils pairs each path with the images whose path equals
        // it and each match is appended; nothing here caps the count at 10.
        selectedImages.clear();
        RecordUtils.forEachPairAction(selectPath, imageList, new RecordUtils.PairAction<String, ImageItem>() {
            @Override
            public boolean matches(String s, ImageItem imageItem) {
                return s.equals(imageItem.path);
            }

            @Override
            public boolean accept(String s, ImageItem imageItem) {
                return selectedImages.add(imageItem);
            }
        });
        refreshSelection();
        // setData replaces the adapter's items with imageList after the selection is rebuilt, so
        // the next redraw shows both together.
        setData(imageList);
        notifySelectionChanged();
    }

    /**
     * Writes the boolean under is_album_image_select into the event parameters that
     * RecordUtils.getEventParams returns for the given view.
     */
    public void saveSelectState(final ProxyProvider provider, boolean isSelect) {
        RecordUtils.getEventParams(provider).put("is_album_image_select", isSelect);
    }

    /**
     * onSelectionChanged receives the live selection list; onPreview is called from a cell tap
     * with page type 0.
     */
    public interface ImageSelectListener {
        void onSelectionChanged(List<ImageItem> list);

        void onPreview(List<ImageItem> selectedList, int pageType);
    }

    /**
     * Inner class so its constructor can apply the adapter's shared itemLayoutParams to each cell
     * container.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        SNRelativeLayout container;
        SNRelativeLayout checkContainer;
        SNImageView imageView;
        SNImageView checkImage;
        SNTextView indexText;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_album);
            container = itemView.findViewById(R.id.rl_album_container);
            checkContainer = itemView.findViewById(R.id.ll_image_check);
            checkImage = itemView.findViewById(R.id.iv_record_image_check);
            indexText = itemView.findViewById(R.id.tv_record_image_index);
            container.setLayoutParams(itemLayoutParams);
        }
    }
}
