/*
 * Lists topics found by a search, each as a #-prefixed name plus a usage line, and reports taps to
 * an OnTopicClickListener. Rows come from the list given to the constructor, and a null list shows
 * no rows. Long names are shortened before display. A topic with the new-topic count marker gets a
 * create label in its own colour, while any other topic shows its count inside a formatted string.
 */
package cn.com.garmetra.module.record.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.record.TopicInfoBean;
import cn.com.garmetra.module.record.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sn.lib.widgets.base.view.SNTextView;

import java.util.List;

/**
 * @Desc: 发动态，话题搜索列表adapter
 */

public class TopicSearchAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<TopicInfoBean> topics;
    private OnTopicClickListener listener;
    private String searchKeyword;
    private View headerView = null;

    public TopicSearchAdapter(List<TopicInfoBean> list, Context context) {
        this.topics = list;
        this.context = context;
    }

    @NonNull
    @Override
    public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same item_search_topic layout, inflated without attaching to
        // parent so the RecyclerView can add it itself.
        return createTopicViewHolder(parent, viewType);
    }

    @NonNull
    public TopicViewHolder createTopicViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_search_topic, parent, false);

        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindTopic((TopicViewHolder) holder, position);
    }

    public void bindTopic(@NonNull TopicViewHolder holder, final int position) {
        // Rows whose view type is 1 get no text or listener.
        if (getItemViewType(position) == 1) return;
        final TopicInfoBean topic = topics.get(position);
        //判断字符长度是否大于19，超过则截取前19个加...，不超过则直接显示
        int topicNameMaxLength = 19;
        if (topic.getTopicName().length() > topicNameMaxLength) {
            // For a 25-character name, this shows # followed by the first 19 characters and ...,
            // 23 characters in all.
            String printString = topic.getTopicName().substring(0, topicNameMaxLength) + "...";
            holder.topicNameView.setText("#" + printString);
        } else {
            holder.topicNameView.setText("#" + topic.getTopicName());
        }
        // 使用人数为-1表示新创建的话题
        if ("-1".equals(topic.getUseUserCount())) {
            holder.joinNumView.setText(R.string.record_search_list_head_create);
            holder.joinNumView.setTextColor(context.getResources().getColor(R.color.record_bg_public_topic_text));
        } else {
            // The count string is passed as the format argument of record_search_list_part.
            holder.joinNumView.setText(AppContext.getInstance().getResources().getString(R.string.record_search_list_part, topic.getUseUserCount()));
        }

        // The listener is read at click time, so one set after binding still receives taps; with
        // none set, a tap only reaches VdsAgent.onClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (null != listener) listener.onTopicClick(topic);
            }
        });
    }

    @Override
    public int getItemCount() {
        return null != topics ? topics.size() : 0;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {

        private SNTextView topicNameView;
        private SNTextView joinNumView;

        public TopicViewHolder(View itemView) {

            super(itemView);

            // headerView 无需查找子控件
            if (itemView == headerView) {
                return;
            }

            joinNumView = (SNTextView) itemView.findViewById(R.id.tv_topic_join_num);
            topicNameView = (SNTextView) itemView.findViewById(R.id.tv_topic_name);
        }
    }

    public void setOnTopicClickListener(OnTopicClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    public interface OnTopicClickListener {
        void onTopicClick(TopicInfoBean topic);
    }
}
