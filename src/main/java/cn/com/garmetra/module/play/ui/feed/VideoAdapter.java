/*
 * Binds a vertical feed of short videos to full-page RecyclerView items and routes each item's
 * taps to playback, liking, following, sharing, comments, tags and profile pages. bindItem fills
 * one holder from a VideoItemBean and installs listeners that capture that bean, so like and
 * praise counts are written back into the bean and survive rebinding. Network and player work goes
 * through the shared VideoPresenter, while navigation goes through NavRouter, Navigator and
 * ServiceRegistry actions. The int mode decides which variant applies: long-press dislike only in
 * mode 0, in-home profile switching in modes 0 and 1, and an inline comment bar only in mode 2.
 * Comments are shown in a single fragment tagged COMMENT_FRAGMENT inside the host
 * FragmentActivity.
 */
package cn.com.garmetra.module.play.ui.feed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.garmetra.lib.base.action.OnHomeTabSwitchPersonCenter;
import cn.com.garmetra.lib.base.action.on.OnFeedViewPagerSwitchAction;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.bean.feed.VideoTagBean;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.lib.base.util.TopicTextHelper;
import cn.com.garmetra.lib.ui.anim.ShakeAnimation;
import cn.com.garmetra.lib.ui.anim.view.VideoPlayAnimView;
import cn.com.garmetra.lib.ui.anim.view.like.LikeAnimButton;
import cn.com.garmetra.lib.ui.anim.view.like.LikeAnimButtonCallback;
import cn.com.garmetra.lib.ui.anim.view.like.LikeAnimFrameLayout;
import cn.com.garmetra.lib.ui.widget.CircleImageView;
import cn.com.garmetra.lib.ui.widget.CircleSeekBar;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.presenter.VideoPresenter;
import cn.com.garmetra.module.play.ui.widgets.LikeIconView;
import cn.com.garmetra.module.play.ui.widgets.PlayIconView;

import com.common.lib.image.ImageLoader;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.group.SNRelativeLayout;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Backing list; setVideoItems and addVideoItems store the caller's list reference itself, and
     * prependVideoItem mutates whichever list is held.
     */
    private List<VideoItemBean> videoItems;
    /**
     * Passed on to the personal-center switch action and the share page so they know which feed
     * the request came from.
     */
    private String sourceTag;
    /**
     * Used both for resources and image loading and, in the comment methods, cast to
     * FragmentActivity, so it must be one there.
     */
    private Context context;
    VideoPresenter presenter;
    /**
     * Layout variant; the values 0, 1 and 2 are tested in this class, and any other value takes
     * the else branches.
     */
    int mode;

    public VideoAdapter(String sourceTag, Context context, VideoPresenter videoPresenter, int mode) {
        this.context = context;
        this.sourceTag = sourceTag;
        videoItems = new ArrayList<>();
        this.presenter = videoPresenter;
        this.mode = mode;
    }

    /**
     * Replaces the list wholesale and redraws every item; use it for a fresh load, not for paging.
     */
    public void setVideoItems(List<VideoItemBean> videoItems) {
        this.videoItems = videoItems;
        notifyDataSetChanged();
    }

    /**
     * Expects the full list with the new items already at its end; count is how many were
     * appended, so with 15 items and count 5 positions 10 to 14 are reported inserted.
     */
    public void addVideoItems(List<VideoItemBean> videoItems, int count) {
        // A zero count leaves both the stored list and the view untouched.
        if (count == 0) {
            return;
        }
        this.videoItems = videoItems;
        notifyItemRangeInserted(this.videoItems.size() - count, count);
    }

    /**
     * Inserts at the top and notifies only position 0, so existing holders shift down instead of
     * all being rebound.
     */
    public void prependVideoItem(VideoItemBean videoItem) {
        if (videoItems == null) {
            videoItems = new ArrayList<>();
        }
        videoItems.add(0, videoItem);
        notifyItemInserted(0);
    }

    @Override
    public VideoAdapter.VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoAdapter.VideoViewHolder holder,
                                 int position) {
        bindItem(holder, position);
    }

    /**
     * Every view type inflates the same pager page layout, sized to the parent with attachToRoot
     * false as RecyclerView requires.
     */
    public VideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_view_pager, parent, false);
        return new VideoViewHolder(contentView);
    }

    /**
     * Holders are recycled, so every branch below sets each view's visibility, text and listener
     * explicitly; leaving one out would show the previous item's state.
     */
    public void bindItem(@NonNull final VideoViewHolder holder, final int position) {
        // Made visible before the null check so a recycled holder still shows its cover even when
        // the bean turns out empty.
        holder.coverView.setVisibility(View.VISIBLE);
        final VideoItemBean item = videoItems.get(position);
        // From here on item.getVideo() is non-null, which the later calls on it rely on.
        if (item == null || item.getVideo() == null) {
            return;
        }
        String videoId = item.getVideo().getVideoId();
        // Only roots that implement ProxyProvider get the video id and event parameters attached
        // for event reporting.
        if (holder.rootView instanceof ProxyProvider) {
            ProxyProvider itemView = (ProxyProvider) holder.rootView;
            EventProxyHelper.setEventId(itemView, videoId);

            String uid = (item.getAuthor() == null) ? null : item.getAuthor().getUid();
            String musicId = (item.getMusic() == null) ? null : item.getMusic().getMusicId();
            String videoStatus = (item.getVideo() == null) ? null : item.getVideo().getVideoStatus();
            String privacy = (item.getVideo() == null) ? null : item.getVideo().getIsPrivacy();
            presenter.buildEventParams(itemView, videoId, uid, musicId, videoStatus, privacy);
        }

        if (item.getVideo() != null) {
            // Image height and width arrive as strings and are parsed here, so they must be
            // decimal numbers.
            fitVideoSize(holder.coverView, Integer.valueOf(item.getVideo().getImageHeight())
                    , Integer.valueOf(item.getVideo().getImageWidth()), item.getVideo().getImageUrl());

            if (!TextUtils.isEmpty(item.getVideo().getVideoTitle())) {
                holder.sloganView.setVisibility(View.VISIBLE);
                // LinkMovementMethod makes the topic spans clickable; the transparent highlight
                // stops the tapped span from being tinted.
                holder.sloganView.setMovementMethod(LinkMovementMethod.getInstance());
                holder.sloganView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                holder.sloganView.setText(
                        TopicTextHelper.getInstance().buildTopicSpans(holder.sloganView,
                                item.getVideo().getVideoTitle(), item.getExtraInfo()));
            } else {
                holder.sloganView.setVisibility(View.GONE);
            }
        }

        if (item.getAuthor() != null) {
            // Loads the author avatar with a placeholder shown until the image arrives.
            ImageLoader.getInstance().getLoader().with(context)
                    .placeholder(R.drawable.icon_ui_placeholder)
                    .load(item.getAuthor().getImage()).into(holder.avatarView).start();
            holder.authorNameView.setText("@" + item.getAuthor().getNick());
        } else {
            // Resets avatar and name so a recycled holder does not keep the previous author.
            holder.avatarView.setImageResource(R.drawable.icon_ui_placeholder);
            holder.authorNameView.setText("");
        }

        if (item.getInteract() != null) {
            // Praise, comment and share counts are strings parsed with Integer.parseInt, which
            // throws on null or non-numeric values.
            holder.praiseView.setCount(Integer.parseInt(item.getInteract().getPraiseCount()));
            holder.praiseView.setLikeState(isPraised(item.getInteract().getIsPraise()));
            holder.commentView.setCount(Integer.parseInt(item.getInteract().getCommentCount()));
            holder.shareView.setCount(Integer.parseInt(item.getInteract().getShareCount()));
            holder.followAnimView.setImageResource(
                    !item.getInteract().isFocus() ? R.drawable.ic_focus : R.drawable.ic_focused);

            // The follow button appears only when the author is not yet followed, exists, and is
            // not the logged-in user; getUid() must be non-null here.
            boolean visible = !item.getInteract().isFocus() && item.getAuthor() != null
                    && !item.getAuthor().getUid().equals(presenter.getUserId());
            holder.followAnimView.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            holder.praiseView.setCount(0);
            holder.praiseView.setLikeState(false);
            holder.commentView.setCount(0);
            holder.shareView.setCount(0);
            holder.followAnimView.setVisibility(View.GONE);
        }

        if (item.getMusic() != null) {
            holder.musicNameView.setText(item.getMusic().getMusicName());
        } else {
            holder.musicNameView.setText("");
        }

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthorProfile(item);
            }
        });

        // Sharing starts when the share icon's shake animation finishes a phase, not on the raw
        // tap.
        holder.shareView.setOnShakeListener(new ShakeAnimation.ShakeListener() {
            @Override
            public void onPhaseDone() {
                if (item.getShareInfo() != null) {
                    // Despite its name, trackVideoEvent opens the share page; privacy is true only
                    // for the exact string "1".
                    trackVideoEvent(item.getShareInfo().getTitle(), item.getVideo().getImageUrl(),
                            item.getShareInfo().getUrl(), item.getShareInfo().getDesc(),
                            item.getVideo().getVideoId(), item.getAuthor() == null ? "" : item.getAuthor().getUid(),
                            "1".equals(item.getVideo().getIsPrivacy()),
                            item.getVideo().getVideoStatus());
                }
            }
        });

        // Comments open after the comment icon's shake phase, and only when both video and
        // interaction data exist.
        holder.commentView.setOnShakeListener(new ShakeAnimation.ShakeListener() {
            @Override
            public void onPhaseDone() {
                if (item.getVideo() != null && item.getInteract() != null) {
                    showComments(item.getVideo().getVideoId(), item.getInteract().getCommentId(),
                            item.getAuthor() == null ? "" : item.getAuthor().getUid(),"",item.getVideo().getIsPrivacy());
                }
            }
        });

        holder.likeAnimLayout.setOnLikeAnimLayoutListener(new LikeAnimFrameLayout.OnLikeAnimListener() {
            // Per-bind play flag captured by this listener instance; it starts true, as a freshly
            // bound item is assumed to be playing.
            boolean isPlaying = true;

            // Double tap likes the video if allowed and always reports a doubleClick event, even
            // when not logged in.
            @Override
            public void onDoubleClick() {
                if (holder.praiseView == null || item.getVideo() == null || item.getInteract() == null) {
                    return;
                }

                Map<String, Object> extraInfo = holder.likeAnimLayout.getProxy().getExtraInfo();
                extraInfo.put("praise_status", item.getInteract().getIsPraise());
                if (presenter.isLoggedIn()) {
                    boolean praise = false;
                    // Not yet liked: private videos ("1") are skipped; otherwise the like
                    // animation runs only if the bean still says "0", and the praise request is
                    // made.
                    if (!holder.praiseView.getLikeState()) {
                        if (!"1".equals(
                                item.getVideo().getIsPrivacy())) {
                            if ("0".equals(item.getInteract().getIsPraise())) {
                                holder.praiseView.triggerLike();
                            }
                            praise = true;
                        }
                    } else {
                        // Already liked: praiseVideo is still called, but it does nothing unless
                        // the bean's praise flag is "0".
                        praise = true;
                    }

                    if (praise) {
                        praiseVideo(holder, item);
                    }
                    // Marked as a praise for reporting whenever the user is logged in, even if the
                    // video was private and nothing was liked.
                    extraInfo.put("is_praise", "1");
                }

                holder.likeAnimLayout.getProxy().dispatchEvent("doubleClick");
            }

            @Override
            public void onSingleClick() {
                // Toggles playback; pausing is immediate, while resuming is posted through the
                // presenter as a runnable.
                if (presenter.isVideoPlaying()) {
                    holder.playPauseView.start();
                    presenter.pausePlayer();
                    isPlaying = false;
                } else {
                    Runnable playRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // A video that cannot play shows a failure toast and stays paused.
                            if (!item.getVideo().canPlay()) {
                                ToastUtils.show(R.string.play_video_play_fail);
                                return;
                            }
                            holder.playPauseView.stop();
                            presenter.resumePlayer();
                            isPlaying = true;
                        }
                    };
                    presenter.postRunnableToView(playRunnable);
                }
                // Reports the flag as it stands when the tap is handled; in the resume branch it
                // is updated only inside the posted runnable.
                holder.likeAnimLayout.getProxy().getExtraInfo().put("is_play", !isPlaying);
                holder.likeAnimLayout.getProxy().dispatchEvent("click");
            }

            @Override
            public void onLongClick() {
                // The dislike popup is offered only in mode 0; the longClick event is reported in
                // every mode.
                if (mode == 0) {
                    presenter.showDislikePopup();
                }

                holder.likeAnimLayout.getProxy().dispatchEvent("longClick");
            }
        });
        holder.praiseView.setLikeListener(new LikeAnimButtonCallback() {
            @Override
            public void onButtonSelected(LikeAnimButton button) {
                // Both select and deselect read item.getInteract(), so these callbacks require
                // interaction data on the bean.
                Map<String, Object> extraInfo = button.getProxy().getExtraInfo();
                extraInfo.put("is_praise", "1");
                extraInfo.put("praise_status", item.getInteract().getIsPraise());
                praiseVideo(holder, item);
            }

            @Override
            public void onButtonDeselected(LikeAnimButton button) {
                Map<String, Object> extraInfo = button.getProxy().getExtraInfo();
                extraInfo.put("is_praise", "0");
                extraInfo.put("praise_status", item.getInteract().getIsPraise());
                unpraiseVideo(holder, item);
            }

            @Override
            public boolean isButtonEnabled() {
                // Returns false, queuing nothing, when isLoggedIn() holds. Otherwise the
                // like is handed to runIfLoggedIn and the button reports itself enabled.
                if (isLoggedIn()) {
                    return false;
                }

                // Queued like: when run it plays the like animation and then records the praise.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        holder.praiseView.triggerLike();
                        praiseVideo(holder, item);
                    }
                };
                runIfLoggedIn(runnable);
                return true;
            }
        });

        // Follow runs through runIfLoggedIn, and its fade and request happen in followAuthor.
        holder.followAnimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        followAuthor(holder, item);
                    }
                };
                runIfLoggedIn(runnable);
            }
        });

        holder.authorNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthorProfile(item);
            }
        });

        holder.musicNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMusicPage(item);
            }
        });

        // The privacy badge is tied to the same "1" flag that blocks praising.
        boolean isPrivacy = "1".equals(item.getVideo().getIsPrivacy());
        holder.privacyView.setVisibility(isPrivacy ? View.VISIBLE : View.GONE);

        // Mode 2 shows the inline comment bar only for videos marked checked; the share icon setup
        // is identical in both branches.
        if (2 == this.mode) {
            holder.commentLayout.setVisibility(item.getVideo().isChecked() ? View.VISIBLE : View.GONE);
            holder.commentLineLayout.setVisibility(item.getVideo().isChecked() ? View.VISIBLE : View.GONE);
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without interaction data there is no comment id to open, so the tap is
                    // ignored.
                    if (item.getInteract() == null) {
                        return;
                    }
                    showComments(item.getVideo().getVideoId(),item.getInteract().getCommentId(), item.getAuthor() == null ? "" : item.getAuthor().getUid(),"",item.getVideo().getIsPrivacy());
                }
            });
            holder.shareView.setIcon(R.drawable.ic_play_share);
            holder.shareView.setCountVisible(true);
        } else {
            holder.commentLayout.setVisibility(View.GONE);
            holder.commentLineLayout.setVisibility(View.GONE);
            holder.shareView.setIcon(R.drawable.ic_play_share);
            holder.shareView.setCountVisible(true);
        }

        // At most three tag chips are shown; a list longer than three shows only its first three
        // entries.
        if(item.getVideo()==null || item.getVideo().getVideoTags()==null){
            holder.tagOneLayout.setVisibility(View.GONE);
            holder.tagTwoLayout.setVisibility(View.GONE);
            holder.tagThreeLayout.setVisibility(View.GONE);
        }else {
            List<VideoTagBean> tags=item.getVideo().getVideoTags();
            if(tags.size()==0){
                holder.tagOneLayout.setVisibility(View.GONE);
                holder.tagTwoLayout.setVisibility(View.GONE);
                holder.tagThreeLayout.setVisibility(View.GONE);
            }else  if(tags.size()==1){
                holder.tagOneLayout.setVisibility(View.VISIBLE);
                holder.tagTwoLayout.setVisibility(View.GONE);
                holder.tagThreeLayout.setVisibility(View.GONE);
                bindVideoTag(holder.tagOneLayout,holder.tagOneView,tags.get(0));
            }else if(tags.size()==2){
                holder.tagOneLayout.setVisibility(View.VISIBLE);
                holder.tagTwoLayout.setVisibility(View.VISIBLE);
                holder.tagThreeLayout.setVisibility(View.GONE);
                bindVideoTag(holder.tagOneLayout,holder.tagOneView,tags.get(0));
                bindVideoTag(holder.tagTwoLayout,holder.tagTwoView,tags.get(1));
            }else if(tags.size()>=3){
                holder.tagOneLayout.setVisibility(View.VISIBLE);
                holder.tagTwoLayout.setVisibility(View.VISIBLE);
                holder.tagThreeLayout.setVisibility(View.VISIBLE);
                bindVideoTag(holder.tagOneLayout,holder.tagOneView,tags.get(0));
                bindVideoTag(holder.tagTwoLayout,holder.tagTwoView,tags.get(1));
                bindVideoTag(holder.tagThreeLayout,holder.tagThreeView,tags.get(2));
            }
        }

        // Reviewing videos hide praise, comment and share and disable double-tap liking; refused
        // videos differ only in keeping share visible.
        if (item.getVideo() != null && item.getVideo().isReviewing()) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.praiseView.setVisibility(View.GONE);
            holder.commentView.setVisibility(View.GONE);
            holder.shareView.setVisibility(View.GONE);
            holder.likeAnimLayout.setSupportLike(false);
            holder.statusView.setText(context.getResources().getString(R.string.play_video_status_reviewing));
        } else if (item.getVideo() != null && item.getVideo().isReviewRefused()) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.praiseView.setVisibility(View.GONE);
            holder.commentView.setVisibility(View.GONE);
            holder.shareView.setVisibility(View.VISIBLE);
            holder.likeAnimLayout.setSupportLike(false);
            holder.statusView.setText(context.getResources().getString(R.string.play_video_status_reject));
        } else {
            holder.statusView.setVisibility(View.GONE);
            holder.praiseView.setVisibility(View.VISIBLE);
            holder.commentView.setVisibility(View.VISIBLE);
            holder.shareView.setVisibility(View.VISIBLE);
            holder.likeAnimLayout.setSupportLike(true);
        }
    }


    /**
     * Sets the chip label, stores tag id and name in the chip's event extras for reporting, and
     * opens the tag page on tap.
     */
    private void  bindVideoTag(final SNRelativeLayout rootView,final SNTextView titleView,final VideoTagBean item){
        titleView.setText(item.getTagName());
        Map<String, Object> extraInfo = rootView.getProxy().getExtraInfo();
        extraInfo.put("tag_id",item.getTagId());
        extraInfo.put("tag_name",item.getTagName());
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is always opened with the source "home", whatever the mode.
                NavRouter.goVideoTag("home",item.getTagName(),item.getTagId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Passes the runnable to the presenter's postWorkRunnable and returns its result; both callers
     * here ignore that value.
     */
    private boolean runIfLoggedIn(Runnable runnable) {
        return presenter.postWorkRunnable(runnable);
    }

    private boolean isLoggedIn() {
        return presenter.isLoggedIn();
    }

    /**
     * Modes 0 and 1 stay inside the home screen by dispatching two actions; other modes open a
     * separate profile page.
     */
    private void openAuthorProfile(VideoItemBean item) {
        if (mode == 0
                || mode == 1) {
            // 在首页内切换到个人中心
            ServiceRegistry.getInstance().dispatch(OnHomeTabSwitchPersonCenter.newAction("", "", 0));
            // Carries the author bean (or null) with the source tag so the feed pager can move to
            // that author's page.
            OnFeedViewPagerSwitchAction onFeedViewPagerSwitchAction = new OnFeedViewPagerSwitchAction(sourceTag, "TYPE_SWITCH_TO_PERSONAL_CENTER", item == null ? null : item.getAuthor());
            ServiceRegistry.getInstance().dispatch(onFeedViewPagerSwitchAction);
        } else {
            // Profile navigation falls back to empty uid and nick when the author is missing.
            NavRouter.goProfileIndex(item.getAuthor() == null ? "" : item.getAuthor().getUid(), "1", item.getAuthor() == null ? "" : item.getAuthor().getNick());
        }

    }

    /**
     * Builds a new comment fragment through the router, swaps out any existing one with the same
     * tag, and adds it into R.id.layout_content in a single transaction.
     */
    public Fragment showCommentFragment(boolean show, String videoId, String commentId, String authUid,String commentMid,String commentIsPrivacy) {
        try {
            // The route result is cast to Fragment; a wrong type, like a non-FragmentActivity
            // context, throws into the catch below.
            Fragment fragment = (Fragment) Navigator.getInstance().build("/comment/showList.pg")
                    .withString("pageId", "biubiu_comment/cmnt")
                    .withString("videoId", videoId)
                    .withString("commentId", commentId)
                    .withString("authUid", authUid)
                    .withString("commentMid", commentMid)
                    .withString("commentIsPrivacy", commentIsPrivacy)
                    .navigation();

            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
            Fragment commentFragment = manager.findFragmentByTag("COMMENT_FRAGMENT");
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            if (commentFragment != null) {
                fragmentTransaction.remove(commentFragment);
            }
            fragmentTransaction.add(R.id.layout_content, fragment, "COMMENT_FRAGMENT");
            // With show false the fragment is added but kept hidden, ready to be shown later.
            if(!show){
                fragmentTransaction.hide(fragment);
            }
            // commitAllowingStateLoss lets the commit go through even after the activity saved its
            // state, at the cost of that change possibly not being restored.
            fragmentTransaction.commitAllowingStateLoss();
            return fragment;
        } catch (Exception e) {
            // Any failure is logged and null is returned, which showComments treats as nothing to
            // show.
            LogUtils.printStackTrace(e);
        }
        return null;
    }

    /**
     * When a fragment with the tag already exists it is shown as is; the ids passed here are used
     * only when a new one has to be built.
     */
    public void showComments(String videoId, String commentId, String authUid,String commentMid,String commentIsPrivacy) {
        Fragment commentFragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("COMMENT_FRAGMENT");
        if (commentFragment == null) {
            commentFragment = showCommentFragment(true, videoId, commentId, authUid,commentMid,commentIsPrivacy);
            if(commentFragment == null){
                return;
            }
        }

        // A second transaction shows the fragment, covering both the freshly added and the
        // previously hidden case.
        FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.show(commentFragment);
        fragmentTransaction.commitAllowingStateLoss();

    }

    private void trackVideoEvent(String title, String imageUrl, String videoPlayPageUrl,
                                 String videoDesc, String videoId, String authUid,
                                 boolean isPrivate, String videoStatus) {
        // Passes whether the author is the current user so the share page can pick its options.
        NavRouter.goShareVideo(title, imageUrl, videoPlayPageUrl, videoDesc, videoId,
                presenter.isCurrentUser(authUid), sourceTag, isPrivate, videoStatus);
    }

    private void openMusicPage(VideoItemBean item) {
        // Needs a non-empty music id; otherwise the tap does nothing.
        if (item != null && item.getMusic() != null && !TextUtils.isEmpty(item.getMusic().getMusicId())) {
            NavRouter.goMusicDetail(item.getMusic().getMusicId(), "home", null, item.getMusic().getOwnerId());
        }
    }

    /**
     * Only the exact string "1" counts as praised; null or any other value is false.
     */
    private boolean isPraised(String isPraise) {
        return "1".equals(isPraise);
    }

    /**
     * Sizes the cover to the parent container and loads a server-resized bitmap into the given
     * ImageView.
     */
    private void fitVideoSize(ImageView surfaceView, int imageHeight, int imageWidth, String cover) {
        // Missing or non-positive dimensions leave the cover unloaded for this bind.
        if (imageHeight <= 0 || imageWidth <= 0) {
            return;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Before first layout the parent can report zero size, so screen size is used as the
        // fallback below.
        View container = (View) surfaceView.getParent();
        if (container == null) {
            Log.i("VideoAdapter", "parent null");
            return;
        }

        int parentWidth = container.getWidth();
        int parentHeight = container.getHeight();

        if (parentWidth <= 0) {
            Log.w("VideoAdapter", "parent layout width is " + parentWidth);
            parentWidth = screenWidth;
        }

        if (parentHeight <= 0) {
            Log.w("VideoAdapter", "parent layout height is " + parentHeight);
            parentHeight = screenHeight;
        }

        int surfaceViewW;
        int surfaceViewH;
        // Widths 4 or 8 pixels over an exact 9:16 also count; for example 720x1280 gives 0.5625,
        // and 724x1280 gives (724-4)/1280 = 0.5625.
        if (imageWidth / (float) imageHeight == 9 / (float) 16 /*宽高比为9:16*/
                || ((imageWidth - 4) / (float) imageHeight == 9 / (float) 16)
                || ((imageWidth - 8) / (float) imageHeight == 9 / (float) 16)) {
            // 9:16按中心裁剪
            if (parentWidth / (float) parentHeight <= 9 / (float) 16) {
                // Portrait video fills the parent and is center-cropped: for a 1080x1920 parent,
                // 0.5625 <= 0.5625 gives 1080x1920; for 1080x1800, 0.6 > 0.5625 gives width 1080
                // and height (int)(1080/0.5625) = 1920.
                surfaceViewW = (int) (parentHeight * (9 / (float) 16));
                surfaceViewH = parentHeight;
            } else {
                surfaceViewW = parentWidth;
                surfaceViewH = (int) (parentWidth / (9 / (float) 16));
            }
            // The cover URL gets a resize query carrying the computed height and width, and
            // centerCrop trims the overflow.
            ImageLoader.getInstance().getLoader().with(context).asBitmap().load(cover + "?x-oss-process=image/resize,m_fill,h_" + surfaceViewH + ",w_" + surfaceViewW).centerCrop().into(surfaceView).start();
        } else {
            // 按原始比例放缩填充
            if (imageWidth / (float) imageHeight > parentWidth / (float) parentHeight) {
                //将surfaceViewW设置为父布局的宽
                surfaceViewW = parentWidth;
                //surfaceViewH的计算
                surfaceViewH = (int) (imageHeight * (float) surfaceViewW / imageWidth);
            } else {
                //将surfaceViewH设置为父布局的高
                surfaceViewH = parentHeight;
                //surfaceViewW的计算
                surfaceViewW = (int) (imageWidth * (float) surfaceViewH / imageHeight);
            }
            // Other ratios fit inside the parent: a 1280x720 image in a 1080x1920 parent has 1.78
            // > 0.5625, so width is 1080 and height is (int)(720*1080/1280) = 607.
            ImageLoader.getInstance().getLoader().with(context).asBitmap().load(cover + "?x-oss-process=image/resize,m_fill,h_" + surfaceViewH + ",w_" + surfaceViewW).resize(surfaceViewW, surfaceViewH).into(surfaceView).start();
        }

        Log.i("VideoAdapter", "@@@fitVideoSize---imageWidth："+imageWidth +",imageHeight:"+imageHeight +",parentWidth:" + parentWidth +
                ",parentHeight:" + parentHeight + ",surfaceViewW:" + surfaceViewW +   ",surfaceViewH:" + surfaceViewH +

                ",screenWidth:" + screenWidth +  ",screenHeight:" + screenHeight
        );
        Log.i("@@@fitVideoSize---", "width:"+surfaceView.getWidth() +"height:"+surfaceView.getHeight());
    }

    /**
     * Private videos cannot be liked: a toast is shown and the button is forced back to unliked.
     */
    private void praiseVideo(VideoViewHolder holder, VideoItemBean item) {
        if ("1".equals(item.getVideo().getIsPrivacy())) {
            ToastUtils.show(context.getString(R.string.play_private_video_praise));
            holder.praiseView.setLikeState(false);
            return;
        }

        // Acts only while the bean says "0", so repeated calls for one video make a single request
        // and a single count increase.
        if ("0".equals(item.getInteract().getIsPraise())) {
            holder.praiseView.setCount(holder.praiseView.getCount() + 1);
            // The new count and flag are written into the bean so later rebinds show the liked
            // state without a refresh.
            item.getInteract().setPraiseCount(String.valueOf(holder.praiseView.getCount()));
            item.getInteract().setIsPraise("1");
            holder.praiseView.setLikeState(isPraised(item.getInteract().getIsPraise()));
            presenter.likeVideo(item.getVideo().getVideoId());
        }
    }

    /**
     * Decrements and clears the flag without checking the current state; the count is clamped, so
     * 0 stays 0 rather than becoming -1.
     */
    private void unpraiseVideo(VideoViewHolder holder, VideoItemBean item) {
        int count = holder.praiseView.getCount() - 1;
        count = count < 0 ? 0 : count;
        holder.praiseView.setCount(count);
        item.getInteract().setPraiseCount(String.valueOf(holder.praiseView.getCount()));
        item.getInteract().setIsPraise("0");
        presenter.dislikeVideo(item.getVideo().getVideoId());
    }

    /**
     * Switches to the followed icon, fades the button out over 500 ms, and only when the fade ends
     * hides it and sends the follow request.
     */
    private void followAuthor(final VideoViewHolder holder, final VideoItemBean item) {
        holder.followAnimView.setImageResource(R.drawable.ic_focused);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.followAnimView.setVisibility(View.GONE);
                // item.getAuthor() must be non-null here; the follow button is shown only when an
                // author exists.
                presenter.followUser(item.getAuthor().getUid());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        holder.followAnimView.startAnimation(alphaAnimation);
    }

    /**
     * Treats a null list as empty as well, unlike getItemCount.
     */
    public boolean isListEmpty() {
        return videoItems == null || videoItems.isEmpty();
    }

    /**
     * Holds the page's views, looked up once per inflated layout and reused across binds.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {


        ImageView coverView;
        SurfaceView surfaceView;
        VideoPlayAnimView playPauseView;

        /**
         * Looked up here but not touched by bindItem.
         */
        CircleSeekBar progressView;

        RelativeLayout rootView;
        CircleImageView avatarView;
        SNImageView followAnimView;
        LikeIconView praiseView;
        PlayIconView commentView;
        PlayIconView shareView;
        LikeAnimFrameLayout likeAnimLayout;
        SNTextView musicNameView;
        SNTextView authorNameView;
        SNTextView sloganView;
        SNTextView privacyView;
        SNTextView statusView;
        SNLinearLayout commentLayout;

        SNRelativeLayout commentLineLayout;

        SNRelativeLayout tagOneLayout;
        SNRelativeLayout tagTwoLayout;
        SNRelativeLayout tagThreeLayout;
        SNTextView tagOneView;
        SNTextView tagTwoView;
        SNTextView tagThreeView;

        /**
         * Each lookup must match a view in item_feed_view_pager; a mismatched cast or id fails at
         * construction.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);

            commentLayout = itemView.findViewById(R.id.rl_play_detail_comment);
            commentLineLayout = itemView.findViewById(R.id.rl_play_detail_comment_line);
            coverView = (ImageView) itemView.findViewById(R.id.iv_play_cover);
            surfaceView = (SurfaceView) itemView.findViewById(R.id.sv_play_video);
            playPauseView = (VideoPlayAnimView) itemView.findViewById(R.id.iv_play_pause);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            followAnimView = (SNImageView) itemView.findViewById(R.id.view_follow_anim);
            praiseView = (LikeIconView) itemView.findViewById(R.id.view_praise);
            commentView = (PlayIconView) itemView.findViewById(R.id.view_comment);
            shareView = (PlayIconView) itemView.findViewById(R.id.view_share);
            likeAnimLayout = (LikeAnimFrameLayout) itemView.findViewById(R.id.fl_like_anim);
            musicNameView = (SNTextView) itemView.findViewById(R.id.tv_music_name);
            authorNameView = (SNTextView) itemView.findViewById(R.id.tv_play_author_name);
            sloganView = (SNTextView) itemView.findViewById(R.id.tv_play_video_slogan);
            privacyView = (SNTextView) itemView.findViewById(R.id.tv_privacy);
            statusView = (SNTextView) itemView.findViewById(R.id.tv_video_status);
            tagOneView = (SNTextView) itemView.findViewById(R.id.tv_video_tag_one);
            tagTwoView = (SNTextView) itemView.findViewById(R.id.tv_video_tag_two);
            tagThreeView = (SNTextView) itemView.findViewById(R.id.tv_video_tag_three);
            tagOneLayout=itemView.findViewById(R.id.rl_video_tag_one);
            tagTwoLayout=itemView.findViewById(R.id.rl_video_tag_two);
            tagThreeLayout=itemView.findViewById(R.id.rl_video_tag_three);


            progressView = itemView.findViewById(R.id.cs_progress);

            // Default icons are set once here; bindItem sets the share icon again on every bind.
            commentView.setIcon(R.drawable.ic_play_comment);
            shareView.setIcon(R.drawable.ic_play_share);
        }
    }

}
