/*
 * Shows a paged list of album folders, each row giving the folder's name and its file count, and
 * keeps one selected row with a grey background. The paging base class calls createViewHolder and
 * bindItem, and bindItem casts each item and holder before bindFolder fills the row. Tapping a
 * folder that has files moves the selection there, redraws every row and passes that folder's file
 * list to the registered listener. Subclasses supply the label shown for the folder flagged as
 * holding all albums.
 */
package cn.com.garmetra.module.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.garmetra.module.music.R;

import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sn.lib.utils.bean.AlbumFolder;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.page.PageAdapter;

import java.util.List;

public abstract class AlbumFolderAdapter<T> extends PageAdapter {

    private FolderSelectListener<T> folderSelectListener;

    /**
     * Starts at 0, the int default, so the first row is highlighted before any tap.
     */
    private int selectedPosition;

    public AlbumFolderAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(Object item, RecyclerView.ViewHolder holder, int position) {
        // The casts assume the items are AlbumFolder objects and the holder came from
        // createFolderViewHolder; anything else throws ClassCastException here.
        bindFolder((AlbumFolder<T>)item, (FolderViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view) {
        return createFolderViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_music_folder;
    }

    public void bindFolder(final AlbumFolder<T> folder, FolderViewHolder holder, final int position) {
        if (holder.container instanceof ProxyProvider) {
            // Sets the row's event id to the folder name when the container supports event ids.
            EventProxyHelper.setEventId(holder.container, folder == null ? "" : folder.name);
        }
        if (folder.isAllAlbum) {
            holder.nameView.setText(getAllAlbumName());
        } else {
            holder.nameView.setText(folder.name);
        }

        // The count is the file list size, so a folder with 3 files shows "(3)" and a null or
        // empty list shows "(0)".
        if (folder.fileList != null && !folder.fileList.isEmpty()) {
            holder.countView.setText("(" + folder.fileList.size() + ")");
        } else {
            holder.countView.setText("(" + 0 + ")");
        }
        // Selection is matched by adapter position, not by folder, so it stays on the same index
        // if the data changes underneath.
        if (selectedPosition == position) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.color_grey_0));
        } else {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty folders cannot be selected
                if (folder.fileList == null || folder.fileList.isEmpty()) {
                    return;
                }
                // The position is captured at bind time, and notifyDataSetChanged rebinds every
                // row so the old row loses its grey background.
                selectedPosition = position;
                notifyDataSetChanged();
                if (folderSelectListener != null) {
                    folderSelectListener.onFolderSelected(folder.fileList);
                }
            }
        });
    }

    public FolderViewHolder createFolderViewHolder(View view) {
        return new FolderViewHolder(view);
    }

    /**
     * Looks up the three row views once per holder so binding does not search the layout again.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {

        SNLinearLayout container;
        SNTextView nameView;
        SNTextView countView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_music_item_folder);
            nameView = itemView.findViewById(R.id.tv_music_folder_name);
            countView = itemView.findViewById(R.id.tv_music_count);
        }
    }

    public abstract String getAllAlbumName();

    public void setFolderSelectListener(FolderSelectListener<T> folderSelectListener) {
        this.folderSelectListener = folderSelectListener;
    }

    /**
     * The list passed to the listener is the folder's own file list, and it is never empty because
     * empty folders return early.
     */
    public interface FolderSelectListener<T> {
        void onFolderSelected(List<T> fileList);
    }
}
