/*
 * Pages through images one per screen and lets the user pick up to 10 of them. Each page shows a
 * check icon when its image is not picked and the image's index number when it is; tapping the
 * icon adds the image and tapping the number removes it. Every change renumbers the picked list
 * and redraws all pages, since getItemPosition returns POSITION_NONE. instantiateItem reads the
 * picked list, so it has to be set through setSelectedImages before pages are built.
 */
package cn.com.garmetra.module.record.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.com.garmetra.module.record.R;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.common.lib.image.ImageLoader;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.utils.bean.ImageItem;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.photoview.PhotoView;
import com.sn.lib.widgets.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewAdapter extends PagerAdapter {
	private Activity activity;
	/**
	 * setSelectedImages stores the caller's list itself, and getSelectedImages returns that same
	 * list, so picks made here show up in the caller's list.
	 */
	private List<ImageItem> selectedImages;
	private PreviewTapListener previewListener;
	public List<ImageItem> images;

	public interface PreviewTapListener {
		void onPreviewTap();
	}

	public ImagePreviewAdapter(Activity activity, List<ImageItem> images) {
		this.activity = activity;
		setImages(images);
		refreshChecked();
	}

	public void setImages(List<ImageItem> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	// forces pages to be recreated on notifyDataSetChanged so the selection state refreshes
	@Override public int getItemPosition(@NonNull Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(activity, R.layout.item_record_album_image_preview, null);
		PhotoView imageView = view.findViewById(R.id.iv_record_preview);
		final SNImageView selectIcon = view.findViewById(R.id.iv_record_preview_check);
		final SNTextView indexView = view.findViewById(R.id.tv_record_preview_index);
		final ImageItem imageItem = images.get(position);
		if (selectedImages.contains(imageItem)) {
			indexView.setVisibility(View.VISIBLE);
			selectIcon.setVisibility(View.GONE);
			// Shows the index stored on the item by the renumbering in refreshChecked.
			indexView.setText(String.valueOf(imageItem.index));
		} else {
			indexView.setVisibility(View.GONE);
			selectIcon.setVisibility(View.VISIBLE);
		}
		imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float v, float v1) {
				if (previewListener != null) {
					previewListener.onPreviewTap();
				}
			}
		});
		selectIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// at most 10 images can be selected
				if (selectedImages.size() < 10) {
					selectedImages.add(imageItem);
					refreshChecked();
				} else {
					ToastUtils.show(
							activity.getString(R.string.record_album_min_select_pic, String.valueOf(10)));
				}
			}
		});
		indexView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedImages.remove(imageItem);
				refreshChecked();
			}
		});
		ImageLoader.getInstance().newRequest()
				.with(activity)
				.type(2)
				.load(imageItem.path)
				.into(imageView)
				.start();
		container.addView(view, 0);
		return view;
	}

	/**
	 * Runs after each add or remove so the numbers on all pages match the picked list's current
	 * contents.
	 */
	private void refreshChecked() {
		RecordUtils.assignImageIndexes(selectedImages);
		notifyDataSetChanged();
	}

	public void setPreviewListener(PreviewTapListener previewListener) {
		this.previewListener = previewListener;
	}

	public void setSelectedImages(List<ImageItem> currentImages) {
		// A null list becomes a new empty one, so the contains and size calls in the page code
		// have a list to work on.
		this.selectedImages = currentImages == null ? new ArrayList<ImageItem>() : currentImages;
	}

	public List<ImageItem> getSelectedImages() {
		return selectedImages;
	}
}
