/*
 * Shows a paged list of music files with name, artist, formatted size and duration, a play/pause
 * radio button and a selection radio button, and reports row taps and new selections to a
 * listener. The paging base class calls createViewHolder and bindItem, then bindMusicItem copies
 * the item's state into the views before holder.bind attaches listeners that capture that item and
 * position. The order matters: the checked-change listener is removed before setChecked and
 * attached again afterwards, so restoring a recycled row's state does not report a selection for
 * the wrong item. Any exception during binding is printed and swallowed, leaving the row partly
 * filled.
 */
package cn.com.garmetra.module.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import cn.com.garmetra.module.music.R;

import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sn.lib.utils.TimeUtils;
import com.sn.lib.utils.bean.MusicItem;
import com.sn.lib.utils.FileSizeUtils;
import com.sn.lib.widgets.base.group.SNRelativeLayout;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNRadioButton;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.page.PageAdapter;

public class MusicUploadAdapter extends PageAdapter {

    public MusicUploadAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(Object item, RecyclerView.ViewHolder holder, int position) {
        bindMusicItem((MusicItem) item, (UploadViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view) {
        return createUploadViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_music_upload;
    }

    public UploadViewHolder createUploadViewHolder(View view) {
        return new UploadViewHolder(view);
    }

    /**
     * An inner class rather than static, so its listeners can read the adapter's itemListener.
     */
    public class UploadViewHolder extends RecyclerView.ViewHolder {

        SNRelativeLayout container;
        SNImageView icon;
        SNRadioButton playPauseButton;
        SNRadioButton selectButton;
        SNTextView nameView;
        SNTextView artistView;
        SNTextView durationView;
        SNTextView sizeView;

        public UploadViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_music_upload_container);
            icon = itemView.findViewById(R.id.iv_music_item_icon);
            playPauseButton = itemView.findViewById(R.id.rbtn_music_item_play_pause);
            selectButton = itemView.findViewById(R.id.rbtn_music_item_selected);
            nameView = itemView.findViewById(R.id.tv_music_item_name);
            artistView = itemView.findViewById(R.id.tv_music_item_artist);
            durationView = itemView.findViewById(R.id.tv_music_item_duration);
            sizeView = itemView.findViewById(R.id.tv_music_item_size);
        }

        /**
         * Called with the holder itself as the holder argument; the listeners replace those from
         * any earlier bind of this recycled view.
         */
        public void bind(final MusicItem item, UploadViewHolder holder, final int position) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so a listener set after binding
                    // still gets clicks.
                    if (itemListener != null) {
                        itemListener.onItemClick(item, position);
                    }
                }
            });

            // Only a newly checked item is reported as selected
            holder.selectButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked && itemListener != null) {
                        itemListener.onItemSelected(item);
                    }
                }
            });
        }
    }

    public void bindMusicItem(MusicItem item, UploadViewHolder holder, int position) {
        try {
            // Removing the listener first keeps the setChecked below from firing the previous
            // item's onItemSelected on a recycled row.
            holder.selectButton.setOnCheckedChangeListener(null);
            holder.selectButton.setChecked(item.isChecked);
            // The play/pause button gets no listener here, so it only shows the item's playing
            // flag.
            holder.playPauseButton.setChecked(item.isPlaying);
            holder.nameView.setText(item.name);
            holder.artistView.setText(item.artist);
            holder.sizeView.setText(FileSizeUtils.formatSize(item.size));
            holder.durationView.setText(TimeUtils.formatDuration(item.timeLong));
            // Runs after every setChecked so the new listeners only see changes the user makes.
            holder.bind(item, holder, position);
            if (holder.container instanceof ProxyProvider) {
                EventProxyHelper.setEventId(holder.container, item.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnUploadItemListener {
        void onItemSelected(MusicItem musicItem);
        void onItemClick(MusicItem musicItem, int position);
    }
    /**
     * Null until setItemListener is called, and until then taps and selections are not reported.
     */
    private OnUploadItemListener itemListener;

    public void setItemListener(OnUploadItemListener listener) {
        this.itemListener = listener;
    }
}
