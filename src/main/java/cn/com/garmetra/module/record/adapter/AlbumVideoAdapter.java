/*
 * Shows album videos as a grid of square cells, each with a thumbnail loaded from the video path
 * and a formatted duration. A tap on a cell first stores the video length in the event parameters
 * of the cell view, then hands the video to the VideoClickListener if one is set.
 */
package cn.com.garmetra.module.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.garmetra.module.record.R;

import com.common.lib.image.ImageLoader;
import com.sina.news.event.creator.ProxyProvider;
import com.sn.lib.utils.ScreenUtils;
import com.sn.lib.utils.TimeUtils;
import com.sn.lib.utils.bean.VideoItem;
import com.sn.lib.widgets.base.group.SNRelativeLayout;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.page.PageAdapter;
import cn.com.garmetra.service.record.util.RecordUtils;

/**
 * 类描述: 相册视频
 */
public class AlbumVideoAdapter extends PageAdapter {

    private VideoClickListener listener;
    /**
     * Shared by all holders: one quarter of the screen width on both sides, for example 270 by 270
     * pixels on a 1080-pixel screen.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;

    @Override
    public int getLayoutId() {
        return R.layout.item_record_album_video;
    }

    @Override
    public void bindItem(Object o, RecyclerView.ViewHolder aViewHolder, int i) {
        // Items must be VideoItem; any other type fails the cast.
        VideoItem videoData = (VideoItem) o;
        VideoViewHolder viewHolder = (VideoViewHolder) aViewHolder;
        bindVideo(videoData, viewHolder, i);

    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view) {
        return createHolder(view);
    }

    public AlbumVideoAdapter(Context context) {
        super(context);
        final int itemWidth = ScreenUtils.getScreenWidth() / 4;
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
    }

    public VideoViewHolder createHolder(View contentView) {
        return new VideoViewHolder(contentView);
    }

    public void bindVideo(VideoItem data, VideoViewHolder holder, int position) {
        ImageLoader.getInstance().newRequest().with(context)
                .loadType(2)
                .load(data.path).into(holder.imageView).start();
        // timeLong is passed unchanged to TimeUtils.formatDuration, and saveDuration later records
        // the same value.
        holder.durationText.setText(TimeUtils.formatDuration(data.timeLong));
        bindClick(data, holder);
    }

    private void bindClick(final VideoItem data, final VideoViewHolder holder) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The duration is stored before the listener runs, so it is recorded even when no
                // listener is set.
                saveDuration(holder.container, data);
                if (listener != null) {
                    listener.onVideoClick(data);
                }
            }
        });
    }

    public void setListener(VideoClickListener listener) {
        this.listener = listener;
    }

    public interface VideoClickListener {
        void onVideoClick(VideoItem item);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        SNRelativeLayout container;
        SNImageView imageView;
        SNTextView durationText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_album_video);
            container = itemView.findViewById(R.id.rl_album_container);
            durationText = itemView.findViewById(R.id.tv_video_duration);
            // Inner class so it can read the adapter's itemLayoutParams, which makes every cell
            // the same square size.
            container.setLayoutParams(itemLayoutParams);
        }
    }

    /**
     * A null item writes nothing; otherwise timeLong goes under album_video_upload_duration in the
     * parameters RecordUtils.getEventParams returns for the provider.
     */
    public void saveDuration(final ProxyProvider provider, VideoItem item) {
        if (item != null) {
            RecordUtils.getEventParams(provider).put("album_video_upload_duration", item.timeLong);
        }
    }
}
