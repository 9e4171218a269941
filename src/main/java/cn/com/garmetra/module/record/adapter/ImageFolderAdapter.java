/*
 * Image form of the album folder list: each folder's cover is loaded from the path of its first
 * file, and the all-pictures folder takes its title from a string resource.
 */
package cn.com.garmetra.module.record.adapter;

import android.content.Context;

import cn.com.garmetra.module.record.R;

import com.common.lib.image.ImageLoader;
import com.sn.lib.utils.bean.AlbumFolder;
import com.sn.lib.utils.bean.ImageItem;

public class ImageFolderAdapter extends AlbumFolderAdapter<ImageItem> {
	public ImageFolderAdapter(Context context) {
		super(context);
	}

	@Override
	public void bindFolderView(AlbumFolder<ImageItem> item, FolderViewHolder holder) {
		// Expects every bound folder to have a firstFileItem.
		ImageLoader.getInstance().newRequest()
				.with(context)
				.type(2)
				.load(item.firstFileItem.path)
				.into(holder.cover)
				.start();
	}

	@Override public String getAllTitle() {
		return context.getResources().getString(R.string.record_album_all_pic);
	}
}
