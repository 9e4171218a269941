/*
 * Shows video tags as clickable text chips, all with the same background resource and text colour.
 * Each chip carries its VideoTagBean as its view tag, and the adapter handles every chip click
 * itself. A click goes to the listener's onTagClick or, when mode is "unClickable", to
 * onUnclickableTagClick.
 */
package cn.com.garmetra.module.record.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.garmetra.lib.base.bean.feed.VideoTagBean;
import cn.com.garmetra.module.record.R;

import com.sn.lib.widgets.base.view.SNTextView;

import java.util.ArrayList;

public class VideoTagAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	static class TagViewHolder extends RecyclerView.ViewHolder {

		SNTextView tagText;

		public TagViewHolder(View view) {
			super(view);
			tagText = view.findViewById(R.id.tv_record_publish_tag_text);
		}

	}

	private ArrayList<VideoTagBean> tags;

	private Context context;

	private int tagBackgroundRes;

	private TagClickListener listener;

	/**
	 * Parsed by Color.parseColor on each bind, for example "#FF0000"; a string it cannot parse
	 * makes the bind throw IllegalArgumentException.
	 */
	private String tagTextColor;

	/**
	 * Only the value "unClickable" changes how clicks are routed; any other value, null included,
	 * goes to onTagClick.
	 */
	private String mode;

	public VideoTagAdapter(Context context, ArrayList<VideoTagBean> tags, int tagBackgroundRes, String tagTextColor,
			String mode) {
		this.context = context;
		this.tags = tags;
		this.tagBackgroundRes = tagBackgroundRes;
		this.mode = mode;
		this.tagTextColor = tagTextColor;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		return createTagHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindTag((TagViewHolder)holder, position);
	}

	public TagViewHolder createTagHolder(final ViewGroup parent, int viewType) {
		return new TagViewHolder(
				LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_publish_tag, parent, false));
	}

	public void bindTag(TagViewHolder holder, int position) {
		holder.tagText.setText(tags.get(position).getTagName());
		holder.tagText.setBackgroundResource(tagBackgroundRes);
		holder.tagText.setTextColor(Color.parseColor(tagTextColor));
		// Lets onClick get the bean back from the clicked view without tracking positions.
		holder.tagText.setTag(tags.get(position));
		holder.tagText.setOnClickListener(this);
	}

	@Override
	public int getItemCount() {
		return tags.size();
	}

	@Override
	public void onClick(View v) {
		// The adapter is a general click listener, so only views with the chip's id are passed on.
		if (v.getId() == R.id.tv_record_publish_tag_text) {
			// With no listener set, clicks are ignored.
			if (listener == null) {
				return;
			}
			if ("unClickable".equals(mode)) {
				listener.onUnclickableTagClick((v instanceof SNTextView) ? (SNTextView)v : null,
						(VideoTagBean)v.getTag());
			} else {
				listener.onTagClick((v instanceof SNTextView) ? (SNTextView)v : null, (VideoTagBean)v.getTag());
			}
		}
	}

	public interface TagClickListener {
		void onTagClick(SNTextView tagView, VideoTagBean tagBean);

		void onUnclickableTagClick(SNTextView tagView, VideoTagBean tagBean);
	}

	public void setListener(TagClickListener listener) {
		this.listener = listener;
	}
}
