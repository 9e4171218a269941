/*
 * Supplies the keyword category rows shown under the search box. updateKeyword rebuilds four
 * localized labels (video, user, music, topic) around the typed text. Tapping a row searches the
 * keyword through SearchPresenter.searchWithHideTab, with a type equal to the row's position plus
 * one. Rows are bound by index into the label list, so type numbers follow the order in which
 * updateKeyword adds the labels.
 */
package cn.com.garmetra.module.search.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.module.search.R;
import cn.com.garmetra.module.search.presenter.SearchPresenter;

import com.sn.lib.widgets.base.view.SNTextView;

import java.util.ArrayList;

public class SearchCategoryAdapter extends RecyclerView.Adapter{
    /**
     * Holds four labels after any updateKeyword call, and none before the first one, so the list
     * starts with no rows.
     */
    private ArrayList<String> items = new ArrayList<>();
    private SearchPresenter presenter;
    /**
     * Latest keyword given. Every row searches this value, not its label text.
     */
    private String keyword;

    public SearchCategoryAdapter(SearchPresenter presenter) {
        this.presenter = presenter;
    }

    public void updateKeyword(String keyword) {
        this.keyword = keyword;
        // Cleared first so repeated calls replace the rows rather than append them; typing "ab"
        // after "a" still gives four rows.
        items.clear();
        items.add(AppContext.getContext().getString(R.string.video_search_related, keyword));
        items.add(AppContext.getContext().getString(R.string.user_search_related, keyword));
        items.add(AppContext.getContext().getString(R.string.music_search_related, keyword));
        items.add(AppContext.getContext().getString(R.string.topic_search_related, keyword));
        // Full refresh: all four rows change their text together.
        notifyDataSetChanged();
    }

    @NonNull
    public CategoryViewHolder createCategoryViewHolder(@NonNull ViewGroup viewGroup, int vType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_category, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createCategoryViewHolder(viewGroup, viewType);
    }

    public void bindCategoryItem(@NonNull CategoryViewHolder holder, final int position) {
        holder.textView.setText(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position + 1 maps rows to type numbers: video 1, user 2, music 3, topic 4.
                // keyword is read at click time, so a row tapped later searches the newest
                // keyword.
                presenter.searchWithHideTab(keyword, position + 1);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only builds CategoryViewHolder, so this cast always holds.
        bindCategoryItem((CategoryViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        SNTextView textView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // The label view is looked up once per holder, so binding only sets its text.
            textView = (SNTextView) itemView.findViewById(R.id.tv_search_category_item);
        }
    }
}
