/*
 * Shows a RecyclerView list of hot users, one row per HotUserBean with an avatar, nickname, id
 * line, follow icon and up to three tags. setHotUsers replaces the adapter's own list and redraws
 * it, and each bind reads the bean at that position, fills the row and attaches three click
 * listeners. A tap on the follow icon flips the bean's follow flag through a Runnable handed to
 * AttentionPresenter.runInBackground, while a tap on the avatar or nickname opens the user's
 * profile through NavRouter. Most methods first consult PatchProxy and return its result when it
 * is supported.
 */
package cn.com.garmetra.module.user.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.garmetra.lib.base.bean.user.HotUserBean;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.presenter.AttentionPresenter;

import com.common.lib.image.ImageLoader;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so the two framework callbacks deal in plain ViewHolders
 * and delegate to typed methods that work on HotUserViewHolder.
 */
public class HotUserAdapter extends RecyclerView.Adapter {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Owned by the adapter and filled only by copying in setHotUsers; getItemCount and binding
     * both read it by position.
     */
    private List<HotUserBean> hotUsers = new ArrayList<>();
    private Context context;
    /**
     * Runs follow toggles and receives the new follow state; when it is null, follow taps run
     * nothing.
     */
    private AttentionPresenter attentionPresenter;

    public HotUserAdapter(Context context, AttentionPresenter attentionPresenter) {
        this.context = context;
        this.attentionPresenter = attentionPresenter;
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * stay unseen until setHotUsers is called again; a null argument makes addAll throw
     * NullPointerException. notifyDataSetChanged then rebinds every visible row.
     */
    public void setHotUsers(List<HotUserBean> hotUsers) {
        if (PatchProxy.proxy(new Object[]{hotUsers}, this, changeQuickRedirect, false, 3292, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        if (this.hotUsers == null) {
            this.hotUsers = new ArrayList<>();
        }
        this.hotUsers.clear();
        this.hotUsers.addAll(hotUsers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHotUserViewHolder(parent, viewType);
    }

    @NonNull
    public HotUserViewHolder createHotUserViewHolder(@NonNull ViewGroup parent, int viewType) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parent, new Integer(viewType)}, this, changeQuickRedirect, false, 3293, new Class[]{ViewGroup.class, Integer.TYPE}, HotUserViewHolder.class);
        if (proxyResult.isSupported) {
            return (HotUserViewHolder) proxyResult.result;
        }

        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is passed only so that the row's layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_hot_user_list, parent, false);
        return new HotUserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        // The cast holds because every holder this adapter creates comes from
        // createHotUserViewHolder.
        bindViewHolder((HotUserViewHolder) h, position);
    }


    public void bindViewHolder(@NonNull final HotUserViewHolder holder, int position) {
        if (PatchProxy.proxy(new Object[]{holder, new Integer(position)}, this, changeQuickRedirect, false, 3294, new Class[]{HotUserViewHolder.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        final HotUserBean hotUser = hotUsers.get(position);
        ImageLoader.getInstance().getLoader().with(context).asCircle().load(hotUser.getUserInfo().getAvatar()).into(holder.avatarView).show();
        // The id line is the hint string from resources followed directly by the user's id, with
        // no separator added here.
        holder.idView.setText(context.getString(R.string.user_user_id_hint) + hotUser.getUserInfo().getBiuId());
        // Up to three labels are shown in list order, and every branch sets all three visibilities
        // so that a reused row drops tags it no longer needs. With an empty list the id line gets
        // 9dp of top padding and all tags hide; with five labels only the first three appear.
        if (hotUser.getLabels() != null) {
            if (hotUser.getLabels().size() == 0) {
                holder.idView.setPadding(0, DisplayUtils.dp2px(context, 9.0F), 0, 0);
                holder.tagOneView.setVisibility(View.GONE);
                holder.tagTwoView.setVisibility(View.GONE);
                holder.tagThreeView.setVisibility(View.GONE);
            } else if (hotUser.getLabels().size() == 1) {
                holder.idView.setPadding(0, 0, 0, 0);
                holder.tagOneView.setVisibility(View.VISIBLE);
                holder.tagTwoView.setVisibility(View.GONE);
                holder.tagThreeView.setVisibility(View.GONE);
                holder.tagOneView.setText(hotUser.getLabels().get(0).getLabel());
            } else if (hotUser.getLabels().size() == 2) {
                holder.idView.setPadding(0, 0, 0, 0);
                holder.tagOneView.setVisibility(View.VISIBLE);
                holder.tagTwoView.setVisibility(View.VISIBLE);
                holder.tagThreeView.setVisibility(View.GONE);
                holder.tagOneView.setText(hotUser.getLabels().get(0).getLabel());
                holder.tagTwoView.setText(hotUser.getLabels().get(1).getLabel());
            } else if (hotUser.getLabels().size() >= 3) {
                holder.idView.setPadding(0, 0, 0, 0);
                holder.tagOneView.setVisibility(View.VISIBLE);
                holder.tagTwoView.setVisibility(View.VISIBLE);
                holder.tagThreeView.setVisibility(View.VISIBLE);
                holder.tagOneView.setText(hotUser.getLabels().get(0).getLabel());
                holder.tagTwoView.setText(hotUser.getLabels().get(1).getLabel());
                holder.tagThreeView.setText(hotUser.getLabels().get(2).getLabel());
            }
        } else {
            holder.idView.setPadding(0, DisplayUtils.dp2px(context, 9.0F), 0, 0);
            // a recycled holder may still show the previous user's tags
            holder.tagOneView.setVisibility(View.GONE);
            holder.tagTwoView.setVisibility(View.GONE);
            holder.tagThreeView.setVisibility(View.GONE);
        }
        // Set on every bind from the bean's current flag, so a reused row shows the state of its
        // new user.
        holder.followView.setImageResource(hotUser.isFollow() ? R.drawable.icon_followed : R.drawable.icon_follow);
        holder.followView.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @Instrumented
            public void onClick(View v) {
                // VdsAgent.onClick runs before the PatchProxy check, so the click is reported to
                // it either way.
                VdsAgent.onClick(this, v);
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 3297, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                Runnable followRunnable = new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3298, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        // Flips the flag on the bean itself, so the new state lasts across rebinds
                        // until the list is replaced. For example, false becomes true, the icon
                        // switches to icon_followed, and updateAttention receives the user's auth
                        // uid with true.
                        hotUser.setFollow(!hotUser.isFollow());
                        holder.followView.setImageResource(hotUser.isFollow() ? R.drawable.icon_followed : R.drawable.icon_follow);
                        attentionPresenter.updateAttention(hotUser.getUserInfo().getAuthUid(), hotUser.isFollow());
                    }
                };
                checkLoginAndRun(followRunnable);
            }
        });
        holder.nicknameView.setText(hotUser.getUserInfo().getNickname());
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 3299, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Avatar and nickname taps do the same thing: they open the profile for this
                // user's auth uid and nickname, with the same fixed second argument.
                NavRouter.goProfileIndex(hotUser.getUserInfo().getAuthUid(), "1", hotUser.getUserInfo() == null ? "" : hotUser.getUserInfo().getNickname());
            }
        });
        holder.nicknameView.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 3300, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                NavRouter.goProfileIndex(hotUser.getUserInfo().getAuthUid(), "1", hotUser.getUserInfo() == null ? "" : hotUser.getUserInfo().getNickname());
            }
        });
    }

    /**
     * Hands the runnable to the presenter's runInBackground and returns whatever that reports;
     * with no presenter the runnable never runs and false comes back.
     */
    private boolean checkLoginAndRun(Runnable runnable) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{runnable}, this, changeQuickRedirect, false, 3295, new Class[]{Runnable.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        if (attentionPresenter == null) {
            return false;
        }
        return attentionPresenter.runInBackground(runnable);
    }

    @Override
    public int getItemCount() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3296, new Class[0], Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }

        // The row count follows the adapter's own list, so it changes only through setHotUsers.
        return hotUsers.size();
    }

    /**
     * Finds the seven row views once per inflated row, so each bind sets text, images and
     * listeners without looking them up again.
     */
    public class HotUserViewHolder extends RecyclerView.ViewHolder {
        SNImageView avatarView;
        SNTextView nicknameView;
        SNTextView idView;
        SNImageView followView;
        SNTextView tagOneView;
        SNTextView tagTwoView;
        SNTextView tagThreeView;

        public HotUserViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_hot_list_avatar);
            nicknameView = itemView.findViewById(R.id.tv_hot_list_nickname);
            idView = itemView.findViewById(R.id.tv_hot_list_id);
            followView = itemView.findViewById(R.id.tv_hot_list_pay_attention);
            tagOneView = itemView.findViewById(R.id.tv_hot_list_tag_one);
            tagTwoView = itemView.findViewById(R.id.tv_hot_list_tag_two);
            tagThreeView = itemView.findViewById(R.id.tv_hot_list_tag_three);
        }
    }
}
