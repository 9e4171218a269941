/*
 * Lists saved video drafts, each with a title, a cover thumbnail and, in edit mode, a select icon.
 * In normal mode a tap on a row opens the publish screen with that draft; in edit mode the tap
 * toggles the draft in a set of selected drafts. Every selection change redraws the list and
 * reports the new count to the listener. deleteSelectedDrafts removes the selected drafts from the
 * list items, clears the set and tells the listener when no items are left. Leaving edit mode
 * clears the selection.
 */
package cn.com.garmetra.module.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.common.lib.image.ImageLoader;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.page.PageAdapter;

import java.util.HashSet;
import java.util.Set;

public class VideoDraftAdapter extends PageAdapter {

	/**
	 * Thumbnail size in pixels, worked out once from 60 by 78 dp when the class loads and passed
	 * to the image loader's resize.
	 */
	public static int thumbWidth = DisplayUtils.dpToPx(60.0F);
	public static int thumbHeight = DisplayUtils.dpToPx(78.0F);

	static class DraftViewHolder extends RecyclerView.ViewHolder {
		public DraftViewHolder(View view) {
			super(view);
			cover = view.findViewById(R.id.iv_record_video_cover);
			container = view.findViewById(R.id.ll_record_draft_container);
			content = view.findViewById(R.id.ll_record_content);
			title = view.findViewById(R.id.tv_record_draft_title);
			endLabel = view.findViewById(R.id.tv_record_end);
			selectIcon = view.findViewById(R.id.iv_record_select);

			LinearLayout.LayoutParams layoutParams =
					(LinearLayout.LayoutParams)content.getLayoutParams();
			layoutParams.weight = AppConfig.getScreenWidth();
			content.setLayoutParams(layoutParams);
		}

		SNImageView cover;
		SNLinearLayout container;
		SNLinearLayout content;
		SNTextView title;
		SNTextView endLabel;
		SNImageView selectIcon;
	}

	/**
	 * Drafts are held by equals and hashCode, so a selection still matches after the list is
	 * rebound, as long as equal beans stay in items.
	 */
	private Set<VideoDraftBean> selectedDrafts = new HashSet<>();
	private boolean editMode;

	public VideoDraftAdapter(Context context) {
		super(context);
	}

	@Override public int getLayoutId() {
		return R.layout.item_record_video_draft;
	}

	@Override public void bindItem(Object item, RecyclerView.ViewHolder holder, int position) {
		bindDraft((VideoDraftBean)item, (DraftViewHolder)holder, position);
	}

	@Override public RecyclerView.ViewHolder createViewHolder(View view) {
		return createHolder(view);
	}

	public void bindDraft(final VideoDraftBean draft, DraftViewHolder holder, final int position) {
		// the end label is only shown below the last draft
		if (RecordUtils.isCollectionNotEmpty(items)) {
			holder.endLabel.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
		}
		// Without a publishDraftBean neither the title nor the cover is set, so the row keeps what
		// an earlier bind of this holder left there.
		if (draft.publishDraftBean != null) {
			// An empty title shows a placeholder string in a separate colour; both branches set
			// the colour so a reused row does not keep the placeholder colour.
			if (StringUtils.isEmpty(draft.publishDraftBean.title)) {
				holder.title
						.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_text_9));
				holder.title.setText(AppContext.getInstance().getString(R.string.record_draft_title_empty));
			} else {
				holder.title.setText(draft.publishDraftBean.title);
				holder.title
						.setTextColor(AppContext.getInstance().getResources().getColor(R.color.color_text_12));
			}
		}

		if (selectedDrafts.contains(draft)) {
			holder.selectIcon.setImageResource(R.drawable.icon_record_draft_select);
		} else {
			holder.selectIcon.setImageResource(R.drawable.icon_record_draft_un_select);
		}
		// Outside edit mode the icon is hidden, though its selected or unselected image is still
		// set.
		holder.selectIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
		if (draft.publishDraftBean != null) {
			ImageLoader.getInstance().newRequest()
					.with(context)
					.type(2)
					.resize(thumbWidth, thumbHeight)
					.transform(17, 0, 1)
					.load(draft.publishDraftBean.videoCoverPath)
					.into(holder.cover)
					.start();
		}
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (editMode) {
					if (selectedDrafts.contains(draft)) {
						selectedDrafts.remove(draft);
					} else {
						selectedDrafts.add(draft);
					}
					notifySelectionChanged();
				} else {
					// Outside edit mode the tap opens the publish route with the draft and a type
					// value of 100.
					Navigator.getInstance()
							.build("/record/publish")
							.withSerializable("KEY_VIDEO_DRAFT", draft)
							.withInt("KEY_TYPE_GO_PUBLISH", 100)
							.navigation();
				}
			}
		});
	}

	public DraftViewHolder createHolder(View view) {
		return new DraftViewHolder(view);
	}

	public Set<VideoDraftBean> getSelectedDrafts() {
		return selectedDrafts;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Turning edit mode off drops every selection; in both cases the list is redrawn and the
		// listener gets the count, which is 0 after leaving.
		if (!editMode) {
			selectedDrafts.clear();
		}
		notifySelectionChanged();
	}

	private void notifySelectionChanged() {
		notifyDataSetChanged();
		if (listener != null) {
			listener.onSelectionCountChanged(selectedDrafts.size());
		}
	}

	public void deleteSelectedDrafts() {
		// Drops from items each draft that equals a selected draft, using the matcher's equals
		// comparison.
		RecordUtils.removeMatching(selectedDrafts, items, new RecordUtils.PairMatcher<VideoDraftBean, VideoDraftBean>() {
			@Override public boolean matches(VideoDraftBean local, VideoDraftBean published) {
				return local.equals(published);
			}
		});
		selectedDrafts.clear();
		notifySelectionChanged();
		// onListEmpty is only reported after a deletion, not when edit mode changes.
		if (RecordUtils.isCollectionEmpty(items) && listener != null) {
			listener.onListEmpty();
		}
	}

	public interface DraftSelectListener {
		void onSelectionCountChanged(int count);

		void onListEmpty();
	}

	private DraftSelectListener listener;

	public void setSelectionListener(DraftSelectListener listener) {
		this.listener = listener;
	}
}
