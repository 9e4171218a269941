/*
 * Shows tag labels in a RecyclerView, styles each by its selection state and forwards taps to a
 * listener. The tag list is kept by reference and read by position on every bind and count, so
 * callers change it in place and then notify the adapter. clickMode picks the styling: "clickable"
 * follows each bean's isSelect, "unClickable" always uses the normal style, and any other value
 * leaves whatever colours the layout or a recycled view already had. The adapter itself is the
 * click listener for every tag view and gets the clicked bean back from the view's tag.
 */
package cn.com.garmetra.module.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.bean.MusicEditTagBean;

import com.sn.lib.widgets.base.view.SNTextView;

import java.util.List;

public class MusicEditTagAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<MusicEditTagBean> tags;
    private int normalBackgroundRes;
    private int selectedBackgroundRes;
    private String clickMode;
    /**
     * Both colour strings go through Color.parseColor at bind time, so they must be in a form it
     * accepts, such as "#RRGGBB", or binding throws IllegalArgumentException.
     */
    private String normalTextColor;
    private String selectedTextColor;

    public MusicEditTagAdapter(Context context, List<MusicEditTagBean> tags, int normalBackgroundRes, int selectedBackgroundRes, String normalTextColor, String selectedTextColor, String clickMode) {
        this.context = context;
        this.tags = tags;
        this.normalBackgroundRes = normalBackgroundRes;
        this.selectedBackgroundRes = selectedBackgroundRes;
        this.clickMode = clickMode;
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTag((TagViewHolder) holder, position);
    }

    public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_edit_tag, parent, false));
    }

    public void bindTag(TagViewHolder holder, int position) {
        holder.textView.setText(tags.get(position).getName());
        // Only "clickable" tags show their selection state
        if ("clickable".equals(clickMode)) {
            if (tags.get(position).isSelect()) {
                holder.textView.setTextColor(Color.parseColor(selectedTextColor));
                holder.textView.setBackgroundResource(selectedBackgroundRes);
            } else {
                holder.textView.setTextColor(Color.parseColor(normalTextColor));
                holder.textView.setBackgroundResource(normalBackgroundRes);
            }
        } else if ("unClickable".equals(clickMode)) {
            holder.textView.setTextColor(Color.parseColor(normalTextColor));
            holder.textView.setBackgroundResource(normalBackgroundRes);
        }
        // The bean is stored on the view so onClick can find it without a position, and each
        // rebind of a recycled view replaces it.
        holder.textView.setTag(tags.get(position));
        holder.textView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onClick(View v) {
        // The id check limits handling to tag text views.
        if (v.getId() == R.id.tv_music_edit_tag_text) {
            if (listener == null) {
                return;
            }
            // Stays null when the view is not an SNTextView, so the listener must accept a null
            // view.
            SNTextView textView = null;
            if (v instanceof SNTextView) {
                textView = (SNTextView) v;
            }
            // The adapter does not toggle selection itself; the listener must update the bean and
            // refresh the list to change its style.
            listener.onTagClick(textView, (MusicEditTagBean) v.getTag());
        }
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {

        SNTextView textView;

        public TagViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_music_edit_tag_text);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(SNTextView textView, MusicEditTagBean tagBean);
    }

    /**
     * Null until setListener is called, and clicks are ignored while it is null.
     */
    private OnTagClickListener listener;

    public void setListener(OnTagClickListener listener) {
        this.listener = listener;
    }
}
