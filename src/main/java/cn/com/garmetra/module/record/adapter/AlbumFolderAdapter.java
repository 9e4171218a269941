/*
 * Binds album folders into a paged list and keeps one folder highlighted as selected. bindItem
 * casts each item to an AlbumFolder and each holder to FolderViewHolder, then bindFolder lets the
 * subclass fill the cover through bindFolderView before it sets the title, the file count and the
 * highlight. Tapping a folder with files moves the selection, redraws the whole list and hands
 * that folder's file list to the listener. Subclasses also supply the title shown for the folder
 * that stands for all files.
 */
package cn.com.garmetra.module.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.garmetra.module.record.R;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.sn.lib.utils.bean.AlbumFolder;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.page.PageAdapter;

import java.util.List;

public abstract class AlbumFolderAdapter<T> extends PageAdapter {
	static class FolderViewHolder extends RecyclerView.ViewHolder {
		public FolderViewHolder(View view) {
			super(view);
			itemLayout = view.findViewById(R.id.ll_record_item_folder);
			cover = view.findViewById(R.id.iv_record_folder);
			title = view.findViewById(R.id.tv_folder_name);
			count = view.findViewById(R.id.tv_record_image_count);
		}

		SNLinearLayout itemLayout;
		SNImageView cover;
		SNTextView title;
		SNTextView count;
	}

	public interface FolderSelectListener<T> {
		void onFolderSelected(List<T> imageItems);
	}

	private FolderSelectListener listener;

	public AlbumFolderAdapter(Context context) {
		super(context);
	}

	@Override public int getLayoutId() {
		return R.layout.item_record_folder;
	}

	@Override public void bindItem(Object item, RecyclerView.ViewHolder holder, int position) {
		bindFolder((AlbumFolder<T>)item, (FolderViewHolder)holder, position);
	}

	@Override public RecyclerView.ViewHolder createViewHolder(View view) {
		return createHolder(view);
	}

	/**
	 * Starts at 0, so the first row is highlighted before any tap; each bind compares it with the
	 * row's position.
	 */
	private int selectedPosition;

	public void bindFolder(final AlbumFolder<T> folder, FolderViewHolder holder, final int position) {
		bindFolderView(folder, holder);
		if (folder.isAllAlbum) {
			holder.title.setText(getAllTitle());
		} else {
			holder.title.setText(folder.name);
		}
		// A folder with an empty file list shows "(0)"; a folder with 3 files shows "(3)".
		if (RecordUtils.isCollectionEmpty(folder.fileList)) {
			holder.count.setText("(" + 0 + ")");
		} else {
			holder.count.setText("(" + folder.fileList.size() + ")");
		}
		if (selectedPosition == position) {
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.color_grey_0));
		} else {
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// empty folders cannot be selected
				if (RecordUtils.isCollectionEmpty(folder.fileList)) {
					return;
				}
				// The position captured when the row was bound becomes the selection.
				selectedPosition = position;
				// The whole list is redrawn so the row that was highlighted before also goes back
				// to a transparent background.
				notifyDataSetChanged();
				if (listener != null) {
					listener.onFolderSelected(folder.fileList);
				}
			}
		});
	}

	/**
	 * Called first in bindFolder, before the title and count are set.
	 */
	public abstract void bindFolderView(AlbumFolder<T> item, FolderViewHolder holder);

	public abstract String getAllTitle();

	public FolderViewHolder createHolder(View view) {
		return new FolderViewHolder(view);
	}

	public void setListener(FolderSelectListener listener) {
		this.listener = listener;
	}
}
