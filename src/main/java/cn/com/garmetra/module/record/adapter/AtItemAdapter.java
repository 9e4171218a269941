/*
 * Lists mention candidates in two row kinds: items whose flag is "1" become plain text rows, and
 * all others become user rows with an avatar, a nickname, a shortened description and a click
 * callback. The constructor takes both layout ids, getItemViewType picks the kind from the flag,
 * createHolder inflates the matching layout, and bindHolder fills the row by checking which holder
 * it got. setShowLastItemLine decides whether the last user row shows its end text.
 */
package cn.com.garmetra.module.record.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.garmetra.lib.bean.AtItemBean;
import cn.com.garmetra.lib.ui.widget.CircleImageView;
import cn.com.garmetra.module.record.R;

import com.common.lib.image.ImageLoader;
import com.sn.lib.widgets.base.view.SNTextView;

import java.util.List;

public class AtItemAdapter extends RecyclerView.Adapter {
    // view type of items whose flag is "1", shown as plain text
    private static final int AT_VIEW_TYPE_TEXT = 100;

    /**
     * Held by reference, not copied; changes to this list appear once the usual RecyclerView
     * notify calls are made.
     */
    private List<AtItemBean> mItems;
    private Context context;
    private int textLayoutRes;
    private int itemLayoutRes;
    private AtItemClickListener listener;
    private boolean showLastItemLine = false;

    /**
     * resIds must hold at least two ids, the text-row layout first and then the user-row layout;
     * fewer throws ArrayIndexOutOfBoundsException.
     */
    public AtItemAdapter(List<AtItemBean> items, Context context, int... resIds) {
        this.mItems = items;
        this.context = context;
        textLayoutRes = resIds[0];
        itemLayoutRes = resIds[1];
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public BaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 100, including the default 0, gets a user row.
        if (viewType == AT_VIEW_TYPE_TEXT) {
            View textView = LayoutInflater.from(context).inflate(textLayoutRes, parent, false);
            return new TextViewHolder(textView);
        } else {
            View userView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
            return new UserViewHolder(userView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    public void bindHolder(@NonNull BaseViewHolder baseHolder, int position) {
        final AtItemBean item = mItems.get(position);
        if (baseHolder instanceof UserViewHolder) {
            UserViewHolder holder = (UserViewHolder) baseHolder;
            // The end text is shown only when the flag is on and the row is the last item; with 5
            // items and the flag on, only position 4 shows it.
            if (mItems.isEmpty() || showLastItemLine == false) {
                holder.endText.setVisibility(View.GONE);
            } else {
                holder.endText.setVisibility(position == mItems.size() - 1 ? View.VISIBLE : View.GONE);
            }
            // The default avatar drawable serves both while loading and on failure; the target
            // size is the avatar view's current width and height.
            ImageLoader.getInstance().newRequest().with(context)
                    .load(item.getImage())
                    .placeholder(R.drawable.icon_record_default_at_user_image)
                    .error(R.drawable.icon_record_default_at_user_image)
                    .resize(holder.avatar.getWidth(), holder.avatar.getHeight())
                    .into(holder.avatar)
                    .start();
            holder.nickText.setText(item.getNick());

            String desc = item.getDescription();
            // Descriptions longer than 18 characters keep their first 18 and get "...", so a
            // 25-character text becomes 21 characters; the description must not be null here.
            if (desc.length() > 18) {
                desc = desc.substring(0, 18) + "...";
            }
            holder.descText.setText(desc);
            // The listener field is read at click time, so setListener also affects rows that are
            // already bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAtItemClick(item);
                    }
                }
            });
        } else if (baseHolder instanceof TextViewHolder) {
            TextViewHolder holder = (TextViewHolder) baseHolder;
            // Text rows show only the description and get no click handler.
            holder.textView.setText(item.getDescription());
        }
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Flag "1" maps to type 100; any other flag, null included, falls back to RecyclerView's
        // default type 0.
        if ("1".equals(mItems.get(position).getFlag())) {
            return AT_VIEW_TYPE_TEXT;
        }
        return super.getItemViewType(position);
    }

    public void setListener(AtItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Affects only rows bound afterwards, so a notify call is needed for rows already on screen.
     */
    public void setShowLastItemLine(boolean showLastItemLine) {
        this.showLastItemLine = showLastItemLine;
    }

    /**
     * Common type, so createHolder can return either row kind and onBindViewHolder can cast once.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class UserViewHolder extends BaseViewHolder {
        private CircleImageView avatar;
        private SNTextView nickText;
        private SNTextView descText;
        private SNTextView endText;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_item_assign_icon);
            nickText = itemView.findViewById(R.id.tv_item_assign_title);
            descText = itemView.findViewById(R.id.tv_item_assign_introduce);
            endText = itemView.findViewById(R.id.tv_record_at_end);
        }
    }

    public class TextViewHolder extends BaseViewHolder {
        private SNTextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_item_assign_sort_text);
        }
    }

    public interface AtItemClickListener {
        void onAtItemClick(AtItemBean item);
    }
}
