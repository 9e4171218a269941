/*
 * Hosts a vertically paged list of videos and acts as the PlayDetailView for one VideoPresenter,
 * whose class is picked from the TYPE_VIDEO_SOURCE argument. Page events from
 * ViewPagerLayoutManager and refresh or load-more events from PageRecyclerView go to the
 * presenter. The presenter calls back into the view methods here to swap cover and surface,
 * animate the play button, set counts and progress, and fill the adapter. Those callbacks act on
 * the recycler's first child as the current item and skip it when it is null or the list footer.
 * The source type also decides which intent extras initData reads, whether a footer is shown, and
 * the page name and extra that are reported. Nearly every method starts with a PatchProxy.proxy
 * guard: when that result is supported, the method returns the proxy's result and does not run its
 * own body.
 */
package cn.com.garmetra.module.play.ui.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.callback.HostStateListener;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.lib.ui.anim.view.VideoPlayAnimView;
import cn.com.garmetra.lib.ui.widget.CircleSeekBar;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.contract.PlayDetailView;
import cn.com.garmetra.module.play.manager.PlayStateManager;
import cn.com.garmetra.module.play.presenter.FollowVideoPresenter;
import cn.com.garmetra.module.play.presenter.NewDetailVideoPresenter;
import cn.com.garmetra.module.play.presenter.PlaySingleVideoPresenter;
import cn.com.garmetra.module.play.presenter.RecommendVideoPresenter;
import cn.com.garmetra.module.play.presenter.VideoPresenter;
import cn.com.garmetra.module.play.ui.feed.VideoAdapter;
import cn.com.garmetra.module.play.ui.viewpager.ViewPagerLayoutManager;
import cn.com.garmetra.module.play.ui.viewpager.ViewPagerListener;
import cn.com.garmetra.module.play.ui.widgets.LikeIconView;
import cn.com.garmetra.module.play.ui.widgets.PlayIconView;
import cn.com.garmetra.module.play.popup.DisLikePopup;

import com.common.lib.model.WorkRunnable;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.news.event.creator.ProxyProvider;
import com.sn.lib.dialog.AlertDialog;
import com.sn.lib.dialog.CustomDialog;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.NetworkUtils;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.emptyview.RefreshCallback;
import com.sn.lib.widgets.page.base.PageListener;
import com.sn.lib.widgets.page.footer.AbsFooter;
import com.sn.lib.widgets.page.recycler.FamiliarRecyclerView;
import com.sn.lib.widgets.page.recycler.PageRecyclerView;

import java.util.HashMap;
import java.util.List;

/**
 * The state is split in two: sourceType, read from the arguments, drives presenter choice, intent
 * parsing, the footer and the page labels, while the cached item views below follow whichever page
 * is currently selected.
 */
public class VideoFragment extends BaseBiuBiuFragment implements PlayDetailView {
    /**
     * This redirect is passed to every outer-class PatchProxy.proxy call; each anonymous listener
     * below declares its own field of the same name, and its own guards use that one instead.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private PageRecyclerView pageRecycler;
    private VideoAdapter adapter;
    private ViewPagerLayoutManager layoutManager;
    /**
     * Read from the TYPE_VIDEO_SOURCE argument. Values 0 and 1 pick the recommend and follow
     * presenters and feed types, 2 and 3 read a target video from the launching intent, and any
     * other value gets the recommend presenter with feedType "unknown".
     */
    private int sourceType;

    /**
     * 具体视频id，用来判断需要跳转的视频
     */
    private String videoId;

    /**
     * 需要跳转的视频类型
     */
    private String feedType;
    /**
     * Parsed from the intent's "position" extra for types 2 and 3 and handed to the presenter
     * through getCurrentIndex; it stays 0 for other types.
     */
    private int position;
    /**
     * Built by runWithNetworkCheck and kept so that a later check can see it is still showing, and
     * so that dismissNetworkDialog and onDestroy can close it.
     */
    private AlertDialog networkDialog;
    /**
     * Rebuilt on every showDeleteDialog call; the field lets its own click listeners and
     * dismissDeleteDialog reach the instance now on screen.
     */
    private CustomDialog deleteDialog;
    /**
     * Read only for source type 3. A non-empty commentMid makes shouldLocateComment true for the
     * first page, and a commentMid of "-1" triggers the deleted-comment toast.
     */
    private String commentId;
    private String commentMid;
    /**
     * The cover, progress ring and follow view of the current item are cached on page init or
     * selection, so progress ticks avoid a lookup; methods that find a cache null look the view up
     * again in the current item.
     */
    private SNImageView coverView;
    private CircleSeekBar progressBar;
    private SNImageView followAnimView;

    /**
     * 滑动进度条跟随按钮，超过跟随按钮的偏移
     */
    private int progressOffset = 30;

    /**
     * 是否需要校验进度条
     */
    private boolean needCheckProgress = false;
    /**
     * Set in onAttach only when the hosting context implements HostStateListener; otherwise it
     * stays null and updateScrollState only toggles scrolling.
     */
    private HostStateListener host;
    /**
     * Replaced by a new instance on every showDislikePopup; onKeyDownEvent checks it so that the
     * back key can close the popup.
     */
    private DisLikePopup popupWindow;
    private String authUid;
    /**
     * Read from the "web_hash" int extra for types 2 and 3, and 0 when that extra is absent.
     */
    private int webHash;
    /**
     * Holds the raw "topicSortType" extra and may be null; getTopicType maps null to an empty
     * string.
     */
    private String topicSortType;

    /**
     * 页面是否正常初始化完成
     */
    private volatile boolean pageInitialized = false;

    /**
     * The base class gets its presenter here; createVideoPresenter chooses the class from the
     * source type argument.
     */
    @Override
    public AbsPresenter createPresenter() {
        return createVideoPresenter();
    }

    /**
     * The source type goes into the arguments Bundle rather than a field, so it is still there
     * when the framework re-creates the fragment.
     */
    public static VideoFragment newInstance(int videoSource) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(videoSource)}, null, changeQuickRedirect, true, 1922, new Class[]{int.class}, VideoFragment.class);
        if (result.isSupported) {
            return (VideoFragment) result.result;
        }
        VideoFragment fragment = new VideoFragment();
        Bundle bundle = new Bundle();
        // createVideoPresenter, initData, getPageName and getPageExtra all read the source type from
        // this key.
        bundle.putInt("TYPE_VIDEO_SOURCE", videoSource);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host is cached only if the attaching context implements HostStateListener; any exception
     * during the check is logged and leaves host null.
     */
    @Override
    public void onAttach(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1923, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onAttach(context);
        try {
            if (context instanceof HostStateListener) {
                this.host = (HostStateListener) context;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video;
    }


    /**
     * Wires the recycler to a ViewPagerLayoutManager so that each page shows one video, then hooks
     * refresh, load-more and empty-view retry to the presenter. It reads sourceType, so
     * createVideoPresenter or initData must already have set it from the arguments.
     * initPageListener runs only after layoutManager exists, because it registers on that manager.
     */
    @Override
    public void initView(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1924, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        pageRecycler = view.findViewById(R.id.ry_play);
        // Source type 3 gets no list footer; for the other types isVideoItem still filters out the
        // AbsFooter child.
        pageRecycler.setNeedFooter(sourceType != 3);
        layoutManager = new ViewPagerLayoutManager(getContext(), 1);
        adapter = new VideoAdapter(getPageInfo(), getActivity(), (VideoPresenter) presenter, sourceType);
        ((FamiliarRecyclerView) pageRecycler.content).setLayoutManager(layoutManager);
        pageRecycler.setAdapter(adapter);
        // Load-more is enabled but its indicator starts hidden, so the pager opens with no visible
        // footer.
        pageRecycler.setLoadMoreEnable(true);
        pageRecycler.setLoadMoreShown(false);
        pageRecycler.setOnPageListener(new PageListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            // Pull-to-refresh requests the list in mode "2", the same mode that initData, refresh
            // and the empty-view retry use; notifySystemChange is called after the request.
            @Override
            public void onRefresh() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1971, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                ((VideoPresenter) presenter).requestPlayList(getPageInfo(), "2");
                ((VideoPresenter) presenter).notifySystemChange();
            }

            // Load-more requests the next chunk in mode "1" and otherwise matches onRefresh.
            @Override
            public void onLoadMore() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1972, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                ((VideoPresenter) presenter).requestPlayList(getPageInfo(), "1");
                ((VideoPresenter) presenter).notifySystemChange();
            }

            // Called when paging reports there is no more data; the presenter chooses the end hint
            // to show.
            @Override
            public void onLoadComplete() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1973, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                ((VideoPresenter) presenter).showLoadEndHint();
            }
        });
        // Without a context the refresh indicator keeps its default offset; the 40 and 60 dp
        // values are converted to pixels through DisplayUtils.
        if (getContext() != null) {
            pageRecycler.setProgressViewOffset(false, DisplayUtils.dp2px(getContext(), 40f), DisplayUtils.dp2px(getContext(), 60f));
        }

        initPageListener();
        // Type 2 skips the loading view; every other type shows it until the presenter hides it.
        if (sourceType != 2) {
            showLoading();
        }

        // A retry from the error view shows loading again and repeats a full "2" request;
        // clearRefreshCallback can later remove this hook.
        emptyViewHelper.setRefreshCallback(new RefreshCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onRefresh(int type) {
                if (PatchProxy.proxy(new Object[]{new Integer(type)}, this, changeQuickRedirect, false, 1975, new Class[]{int.class}, Void.TYPE).isSupported) {
                    return;
                }
                showLoading();
                ((VideoPresenter) presenter).requestPlayList(getPageInfo(), "2");
            }
        });
    }

    /**
     * Builds a full-screen DisLikePopup anchored on this fragment. Both callbacks hand scrolling
     * back to the pager with updateScrollState(true, false), which undoes the (false, true) set by
     * showDislikePopup.
     */
    public void initDislikePopup() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1925, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        popupWindow = new DisLikePopup.Builder(getContext())
                .setLayoutRes(R.layout.item_popup_widow_layout)
                .setOutsideTouchable(true)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setCallback(new DisLikePopup.DisLikeCallback() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onDislikeClick() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1976, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        // Scrolling is unlocked before the presenter drops the video. Any
                        // exception from the dislike call or the dismiss is reported rather than
                        // thrown.
                        try {
                            updateScrollState(true, false);
                            ((VideoPresenter) presenter).dislikeCurrentVideo();
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            reportException("不喜欢popupWindow关闭失败", e);
                        }
                    }

                    // A touch that ends without choosing dislike still unlocks scrolling; the
                    // popup itself is not dismissed here.
                    @Override
                    public void onTouchUp() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1977, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        updateScrollState(true, false);
                    }
                })
                .setAnchor(this)
                .build();
    }

    /**
     * Locks or unlocks vertical paging and reports isRefreshEnable to the host, if there is one.
     * For example, showDislikePopup passes (false, true), which freezes paging and tells the host
     * true; the closing paths pass (true, false).
     */
    private void updateScrollState(boolean isScroll, boolean isRefreshEnable) {
        if (PatchProxy.proxy(new Object[]{new Byte(isScroll ? (byte) 1 : (byte) 0), new Byte(isRefreshEnable ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1926, new Class[]{boolean.class, boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        layoutManager.setScrollEnabled(isScroll);
        if (host != null) {
            host.onStateChanged(isRefreshEnable);
        }
    }

    /**
     * Reads the source type again from the arguments and pushes it into the adapter if one already
     * exists. It then parses the type-specific extras and ends with a full "2" list request. The
     * type 2 branch dereferences pageRecycler, so initView must have run first.
     */
    @Override
    public void initData(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 1927, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        if (getArguments() != null) {
            sourceType = getArguments().getInt("TYPE_VIDEO_SOURCE");
            if (adapter != null) adapter.setMode(sourceType);
        }
        if(intent != null){
            topicSortType = intent.getStringExtra("topicSortType");
        }

        // Both intent branches need a non-null intent with extras. Without one, a type 2 or 3
        // fragment falls through to the final else and gets feedType "unknown". For type 2 the
        // recycler is also disabled.
        if (sourceType == 2 && intent != null && intent.getExtras() != null) {
            pageRecycler.setEnabled(false);
            videoId = intent.getStringExtra("id");
            feedType = intent.getStringExtra("type");
            String positionStr = intent.getStringExtra("position");
            // Integer.parseInt throws NumberFormatException on a non-numeric string. An empty or
            // missing value leaves position unchanged here, whereas type 3 resets it to 0.
            if (!TextUtils.isEmpty(positionStr)) {
                position = Integer.parseInt(positionStr);
            }
            webHash = intent.getIntExtra("web_hash", 0);
        } else if (sourceType == 3 && intent != null && intent.getExtras() != null) {
            videoId = intent.getStringExtra("id");
            feedType = intent.getStringExtra("type");
            commentMid = intent.getStringExtra("commentMid");
            commentId = intent.getStringExtra("commentId");
            authUid = intent.getStringExtra("authUid");
            String positionStr = intent.getStringExtra("position");
            if (!TextUtils.isEmpty(positionStr)) {
                position = Integer.parseInt(positionStr);
            } else {
                position = 0;
            }
            webHash = intent.getIntExtra("web_hash", 0);
        } else if (sourceType == 0) {
            feedType = "recommend";
        } else if (sourceType == 1) {
            feedType = "follow";
        } else {
            feedType = "unknown";
        }

        ((VideoPresenter) presenter).requestPlayList(getPageInfo(), "2");
    }

    @Override
    public void onResume() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1928, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onResume();
    }

    /**
     * Maps the source type argument to a presenter: 0 to Recommend, 1 to Follow, 2 to NewDetail
     * and 3 to PlaySingle; any other value, or no arguments, gives Recommend. It also assigns
     * sourceType, so the field is set as soon as the presenter is created.
     */
    public VideoPresenter createVideoPresenter() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1929, new Class[0], VideoPresenter.class);
        if (result.isSupported) {
            return (VideoPresenter) result.result;
        }
        if (getArguments() != null) {
            sourceType = getArguments().getInt("TYPE_VIDEO_SOURCE");
            if (sourceType == 0) {
                return new RecommendVideoPresenter();
            } else if (sourceType == 1) {
                return new FollowVideoPresenter();
            } else if (sourceType == 2) {
                return new NewDetailVideoPresenter();
            } else if (sourceType == 3) {
                return new PlaySingleVideoPresenter();
            } else {
                return new RecommendVideoPresenter();
            }
        } else {
            return new RecommendVideoPresenter();
        }
    }

    /**
     * Connects paging events to the presenter. Init and selection start playback and re-cache the
     * new item's progress views; release tells the presenter to finish the video that is leaving
     * the screen.
     */
    private void initPageListener() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1930, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        layoutManager.setOnPageListener(new ViewPagerListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            // Fires once the first page has been laid out. shouldLocateComment is evaluated before
            // pageInitialized becomes true, so only the first such call can ask the presenter to
            // locate a comment. The progress ring is then reset to 0 and needCheckProgress is
            // cleared for the new item.
            @Override
            public void onPageInit() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1978, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                Log.e("VideoFragment", "onInitComplete");
                ((VideoPresenter) presenter).playCurrent(shouldLocateComment());
                pageInitialized = true;
                View view = getCurrentItemView();
                if (isVideoItem(view)) {
                    progressBar = view.findViewById(R.id.cs_progress);
                    if (progressBar != null) {
                        progressBar.setCurProcess(0);
                    }
                    followAnimView = view.findViewById(R.id.view_follow_anim);
                    needCheckProgress = false;
                }
            }

            // The presenter gets the index and direction of the released page so it can finish
            // that video; no views are touched here.
            @Override
            public void onPageReleased(boolean isNext, int position) {
                if (PatchProxy.proxy(new Object[]{new Byte(isNext ? (byte) 1 : (byte) 0), new Integer(position)}, this, changeQuickRedirect, false, 1979, new Class[]{boolean.class, int.class}, Void.TYPE).isSupported) {
                    return;
                }
                ((VideoPresenter) presenter).finishVideo(position, isNext);
                LogUtils.debug(new Object[]{"release:" + position + " isNext:" + isNext});
            }

            // Follows the same steps as onPageInit for a newly selected page. It also re-caches
            // coverView, so that showVideo and showCover act on this item's cover rather than the
            // previous one.
            @Override
            public void onPageSelected(int position, boolean isBottom) {
                if (PatchProxy.proxy(new Object[]{new Integer(position), new Byte(isBottom ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1980, new Class[]{int.class, boolean.class}, Void.TYPE).isSupported) {
                    return;
                }
                Log.e("VideoFragment", "选中位置:" + position + "  是否是滑动到底部:" + isBottom);
                ((VideoPresenter) presenter).selectVideo(shouldLocateComment(), position, isBottom);
                pageInitialized = true;
                //处理进度条
                View view = getCurrentItemView();
                if (isVideoItem(view)) {
                    coverView = view.findViewById(R.id.iv_play_cover);
                    progressBar = view.findViewById(R.id.cs_progress);
                    progressBar.setCurProcess(0);
                    followAnimView = view.findViewById(R.id.view_follow_anim);
                    needCheckProgress = false;
                }
                LogUtils.debug(new Object[]{"targetPosition:" + position + " isBottom:" + isBottom});
            }
        });
    }

    @Override
    public int getPageType() {
        return sourceType;
    }

    /**
     * Presenter callback for when playback is ready. It resets the play/pause animation, hides the
     * cover only if canPlayCurrentVideo allows it, and makes the surface visible; a null cover
     * cache triggers a lookup in the current item.
     */
    @Override
    public void showVideo() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1931, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        View view = getCurrentItemView();
        if (isVideoItem(view)) {
            VideoPlayAnimView imageView = view.findViewById(R.id.iv_play_pause);
            imageView.reset();
            //隐藏封面
            if (coverView == null) {
                coverView = view.findViewById(R.id.iv_play_cover);
            }
            // When the presenter reports that the current video cannot play, the cover stays
            // visible, although the surface below is still shown.
            if (coverView != null && ((VideoPresenter) presenter).canPlayCurrentVideo()) {
                coverView.setVisibility(View.GONE);
            }

            //显示surface
            SurfaceView surfaceView = view.findViewById(R.id.sv_play_video);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reverse of showVideo: the cover is made visible and the surface INVISIBLE rather than
     * GONE, so the surface keeps its layout space.
     */
    @Override
    public void showCover(boolean isShowControl) {
        if (PatchProxy.proxy(new Object[]{new Byte(isShowControl ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1932, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        View view = getCurrentItemView();
        if (isVideoItem(view)) {
            VideoPlayAnimView videoAnimView = view.findViewById(R.id.iv_play_pause);
            videoAnimView.reset();
            //显示封面图
            if (coverView == null) {
                coverView = view.findViewById(R.id.iv_play_cover);
            }
            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
            }

            //隐藏surface
            SurfaceView surfaceView = view.findViewById(R.id.sv_play_video);
            surfaceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts the VideoPlayAnimView animation on the current item, while showPlayState stops it;
     * neither method touches the player itself.
     */
    @Override
    public void showPauseState() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1933, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        View view = getCurrentItemView();
        if (isVideoItem(view)) {
            VideoPlayAnimView videoAnimView = view.findViewById(R.id.iv_play_pause);
            videoAnimView.start();
        }
    }

    @Override
    public void showPlayState() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1934, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        View view = getCurrentItemView();
        if (isVideoItem(view)) {
            VideoPlayAnimView videoAnimView = view.findViewById(R.id.iv_play_pause);
            videoAnimView.stop();
        }
    }

    /**
     * Hides the cover without checking canPlayCurrentVideo, unlike showVideo, and re-caches the
     * view it found.
     */
    @Override
    public void hideCover() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1935, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        View view = getCurrentItemView();
        if (isVideoItem(view)) {
            SNImageView snImageView = view.findViewById(R.id.iv_play_cover);
            snImageView.setVisibility(View.GONE);
            coverView = snImageView;
        }
    }

    /**
     * Like the other count setters, it writes only to the item now at child 0, so an update that
     * arrives after a page change lands on the new item.
     */
    @Override
    public void setCommentCount(int count) {
        if (PatchProxy.proxy(new Object[]{new Integer(count)}, this, changeQuickRedirect, false, 1936, new Class[]{int.class}, Void.TYPE).isSupported) {
            return;
        }
        View view = getCurrentItemView();
        if (isVideoItem(view)) {
            PlayIconView playIconView = view.findViewById(R.id.view_comment);
            playIconView.setCount(count);
        }
    }

    @Override
    public void setLikeInfo(int count, boolean isLike) {
        if (PatchProxy.proxy(new Object[]{new Integer(count), new Byte(isLike ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1937, new Class[]{int.class, boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        View view = getCurrentItemView();
        if (isVideoItem(view)) {
            LikeIconView likeIconView = view.findViewById(R.id.view_praise);
            likeIconView.setCount(count);
            likeIconView.setLikeState(isLike);
        }
    }

    /**
     * When checked is true the privacy label is shown; when false it is removed with GONE.
     */
    @Override
    public void setPrivacyVisible(boolean checked) {
        if (PatchProxy.proxy(new Object[]{new Byte(checked ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1938, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        View view = getCurrentItemView();
        if (isVideoItem(view)) {
            SNTextView tvPrivacy = view.findViewById(R.id.tv_privacy);
            tvPrivacy.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Any refresh or load spinner is stopped first. Hiding then pauses playback through the
     * presenter, and showing asks the presenter to resume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (PatchProxy.proxy(new Object[]{new Byte(hidden ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1939, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onHiddenChanged(hidden);
        completeLoading(true);
        if (hidden) {
            ((VideoPresenter) presenter).pauseVideo(true);
        } else {
            ((VideoPresenter) presenter).tryResumePlay();
        }
    }

    /**
     * Gives the player the current item's surface, or null when there is no child or child 0 is
     * the footer.
     */
    @Override
    public SurfaceView getSurfaceView() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1940, new Class[0], SurfaceView.class);
        if (result.isSupported) {
            return (SurfaceView) result.result;
        }
        View view = getCurrentItemView();
        if (isVideoItem(view)) {
            return view.findViewById(R.id.sv_play_video);
        } else {
            return null;
        }
    }

    @Override
    public void completeLoading(boolean showBottom) {
        if (PatchProxy.proxy(new Object[]{new Byte(showBottom ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1941, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        pageRecycler.completeLoading();
    }

    @Override
    public VideoAdapter getVideoAdapter() {
        return adapter;
    }

    @Override
    public boolean isPageVisible() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1942, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return isVisible();
    }

    /**
     * Returns videoId, which is set from the "id" extra for types 2 and 3 and is null for the
     * other types.
     */
    @Override
    public String getUserId() {
        return videoId;
    }

    /**
     * Returns feedType: the "type" extra for types 2 and 3 (possibly null), or the fixed name
     * chosen in initData.
     */
    @Override
    public String getFrom() {
        return feedType;
    }

    @Override
    public int getCurrentIndex() {
        return position;
    }

    /**
     * Reports empty when no adapter exists yet, so a fragment before initView counts as having no
     * videos.
     */
    @Override
    public boolean isListEmpty() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1944, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        if (adapter == null) {
            LogUtils.debugTag("VideoFragment", new Object[]{"video list empty"});
            return true;
        } else {
            return adapter.isListEmpty();
        }
    }

    /**
     * Inserts items at the given index through the adapter; before the adapter exists, the call is
     * only logged and the items are dropped.
     */
    @Override
    public void addVideoList(List<VideoItemBean> items, int position) {
        if (PatchProxy.proxy(new Object[]{items, new Integer(position)}, this, changeQuickRedirect, false, 1945, new Class[]{List.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        if (adapter == null) {
            LogUtils.debugTag("VideoFragment", new Object[]{"video list addData"});
        } else {
            adapter.addVideoItems(items, position);
        }
    }

    /**
     * Shows the deleted toast only for type 3, and only when video id, comment id and comment mid
     * are all present and the mid is exactly "-1".
     */
    @Override
    public void showCommentDeletedHint() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1946, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (sourceType == 3) {
            if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(commentMid) && "-1".equals(commentMid)) {
                ToastUtils.show(R.string.play_video_delete_text);
            }
        }
    }

    @Override
    public void setVideoList(List<VideoItemBean> items) {
        if (PatchProxy.proxy(new Object[]{items}, this, changeQuickRedirect, false, 1947, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        // As in addVideoList, a list set before the adapter exists is dropped.
        if (adapter == null) {
            LogUtils.debugTag("VideoFragment", new Object[]{"video list setData"});
        } else {
            adapter.setVideoItems(items);
        }
    }

    /**
     * Both overloads turn the button string resource ids into text before passing them to the base
     * error views; msgCode and msgResId are passed on unchanged.
     */
    @Override
    public void showEmptyView(int msgCode, int clickId) {
        if (PatchProxy.proxy(new Object[]{new Integer(msgCode), new Integer(clickId)}, this, changeQuickRedirect, false, 1948, new Class[]{int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        showError(msgCode, getString(clickId));
    }

    @Override
    public void showEmptyView(int msgResId, int cancelId, int okId) {
        if (PatchProxy.proxy(new Object[]{new Integer(msgResId), new Integer(cancelId), new Integer(okId)}, this, changeQuickRedirect, false, 1949, new Class[]{int.class, int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        showErrorWithTip(msgResId, getString(cancelId), getString(okId));
    }

    @Override
    public void showErrorToast(int messageRes) {
        if (PatchProxy.proxy(new Object[]{new Integer(messageRes)}, this, changeQuickRedirect, false, 1950, new Class[]{int.class}, Void.TYPE).isSupported) {
            return;
        }
        showErrorMessage(getString(messageRes));
    }

    /**
     * Jumps the recycler to the position without animation. The presenter's own index is not
     * updated here, which is why refresh also calls the presenter's setCurrentPosition.
     */
    @Override
    public void setCurrentPosition(int position) {
        if (PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 1951, new Class[]{int.class}, Void.TYPE).isSupported) {
            return;
        }
        ((FamiliarRecyclerView) pageRecycler.content).scrollToPosition(position);
    }

    /**
     * Uses the cached views when both are set. Otherwise it looks them up in the current item and
     * applies the progress only if both are found, so a tick while the footer or an empty list is
     * on screen is skipped.
     */
    @Override
    public void updateProgress(int progress) {
        if (PatchProxy.proxy(new Object[]{new Integer(progress)}, this, changeQuickRedirect, false, 1952, new Class[]{int.class}, Void.TYPE).isSupported) {
            return;
        }
        LogUtils.debugTag("VideoFragment", new Object[]{"progress=" + progress});
        if (progressBar != null && followAnimView != null) {
            applyProgress(progress);
        } else {
            View view = getCurrentItemView();
            if (isVideoItem(view)) {
                progressBar = view.findViewById(R.id.cs_progress);
                followAnimView = view.findViewById(R.id.view_follow_anim);
                if (progressBar != null && followAnimView != null) {
                    applyProgress(progress);
                }
            }
        }
    }

    /**
     * needCheckProgress is sticky. It turns on when a value below 10 arrives while the follow view
     * is visible, and turns off only on progress 0 or a page init or selection.
     */
    private void applyProgress(int progress) {
        if (PatchProxy.proxy(new Object[]{new Integer(progress)}, this, changeQuickRedirect, false, 1953, new Class[]{int.class}, Void.TYPE).isSupported) {
            return;
        }
        //当跟随动画为显示状态且进度较小是需要调整进度条
        if ((progress < 10) && (followAnimView.getVisibility() == View.VISIBLE)) {
            needCheckProgress = true;
        }
        //进度为0是不需要校验标志
        if (progress == 0) {
            needCheckProgress = false;
        }

        LogUtils.debugTag("VideoFragment", new Object[]{"isNeedCheckProgress=" + needCheckProgress});
        // For example, 5 with the follow view visible sets the flag and draws 35. A later 500
        // draws 530 even after the follow view is gone. 990 becomes 1020, which the clamp below
        // limits to CircleSeekBar.MAX_PROCESS if that is smaller. 0 clears the flag and draws 0.
        if (needCheckProgress) {
            progress += progressOffset;
        }
        //进度最大为1000
        progress = progress > CircleSeekBar.MAX_PROCESS ? CircleSeekBar.MAX_PROCESS : progress;
        progressBar.setCurProcess(progress);
    }

    /**
     * Delegates to the base class's hideLoadingView.
     */
    @Override
    public void hideLoading() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1954, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.hideLoadingView();
    }

    /**
     * Freezes paging and builds a fresh popup before showing it, so popupWindow always refers to
     * the popup on screen. Exceptions from building or showing are reported rather than thrown.
     */
    @Override
    public void showDislikePopup() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1955, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            updateScrollState(false, true);
            initDislikePopup();
            DisLikePopup popup = popupWindow;
            popup.show();
            // The VdsAgent checks run in order, and the handled flag stops after the first match,
            // so at most one VdsAgent show call follows popup.show(). The two dialogs below use
            // the same pattern.
            int handled = 0;
            if (VdsAgent.isRightClass("cn/com/garmetra/module/play/utils/DisLikePopupWindow", "show", "()V",
                    "android/app/Dialog")) {
                VdsAgent.showDialog((Dialog) (Object) popup);
                handled = 1;
            }
            if (handled == 0 && VdsAgent.isRightClass("cn/com/garmetra/module/play/utils/DisLikePopupWindow", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) popup);
                handled = 1;
            }
            if (handled == 0 && VdsAgent.isRightClass("cn/com/garmetra/module/play/utils/DisLikePopupWindow", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) popup);
                handled = 1;
            }
            if (handled == 0 && VdsAgent.isRightClass("cn/com/garmetra/module/play/utils/DisLikePopupWindow", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) popup);
            }
        } catch (Exception e) {
            reportException("不喜欢popupWindow启动失败", e);
        }
    }

    /**
     * Either runs the work now and returns false, or shows a connection prompt and returns true,
     * leaving the work to that prompt's confirm action. The work is wrapped in a WorkRunnable, and
     * every path that runs it calls execute().
     */
    @Override
    public boolean runWithNetworkCheck(Runnable work) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{work}, this, changeQuickRedirect, false, 1956, new Class[]{Runnable.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        WorkRunnable runnable = new WorkRunnable(work);
        // If the shared isVisible flag is set or Wi-Fi is up, no prompt is needed: any open prompt
        // is closed and the work runs immediately.
        if (PlayStateManager.getInstance().isVisible || NetworkUtils.isWifiConnected()) {
            dismissNetworkDialog();
            runnable.execute();
            return false;
        }
        // While a prompt is already showing, a new request returns true without running its work
        // or queuing it.
        if (networkDialog != null && networkDialog.isShowing()) {
            return true;
        }
        // A prompt is built only when there is an activity, a connection that is not Wi-Fi, and
        // isPlaying is false. isPlaying is set true after show and cleared on dismiss, so it marks
        // an open prompt.
        if (getActivity() != null && !NetworkUtils.isWifiConnected() && NetworkUtils.isConnected() && !PlayStateManager.getInstance().isPlaying) {
            networkDialog = new AlertDialog(getActivity());
            networkDialog.setDialogTitle(getString(R.string.play_network_changed))
                    .setConfirmText(getString(R.string.play_network_continue))
                    .setDialogMessage(getString(R.string.play_network_4g))
                    .setCancelText(getString(R.string.play_network_pause))
                    .setConfirmCallback(new AlertDialog.ActionListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        // The confirm action runs the deferred work and sets isVisible, so later
                        // checks skip the prompt.
                        @Override
                        public void onAction(AlertDialog dialog) {
                            if (PatchProxy.proxy(new Object[]{dialog}, this, changeQuickRedirect, false, 1983, new Class[]{AlertDialog.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            runnable.execute();
                            PlayStateManager.getInstance().isVisible = true;
                        }
                    })
                    .setCancelCallback(new AlertDialog.ActionListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        // The cancel action leaves the work unrun and clears isVisible, so the
                        // next check prompts again.
                        @Override
                        public void onAction(AlertDialog dialog) {
                            if (PatchProxy.proxy(new Object[]{dialog}, this, changeQuickRedirect, false, 1982, new Class[]{AlertDialog.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            PlayStateManager.getInstance().isVisible = false;
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        // Every way of closing the prompt clears isPlaying, which lets a later
                        // check build a new one.
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (PatchProxy.proxy(new Object[]{dialog}, this, changeQuickRedirect, false, 1981, new Class[]{DialogInterface.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            PlayStateManager.getInstance().isPlaying = false;
                        }
                    });
            networkDialog.setCanceledOnTouchOutside(false);
            networkDialog.setOwner(this);
            networkDialog.setEventTag("alert_dialog");
            AlertDialog dialog = networkDialog;
            dialog.show();
            int handled = 0;
            if (VdsAgent.isRightClass("com/sn/lib/dialog/AlertDialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog((Dialog) dialog);
                handled = 1;
            }
            if (handled == 0
                    && VdsAgent.isRightClass("com/sn/lib/dialog/AlertDialog", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) dialog);
                handled = 1;
            }
            if (handled == 0 && VdsAgent.isRightClass("com/sn/lib/dialog/AlertDialog", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
                handled = 1;
            }
            if (handled == 0 && VdsAgent.isRightClass("com/sn/lib/dialog/AlertDialog", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
            }
            PlayStateManager.getInstance().isPlaying = true;
            return true;
        } else {
            // With no activity, no connection, or isPlaying already set, the work runs at once
            // without a prompt.
            dismissNetworkDialog();
            runnable.execute();
            return false;
        }
    }

    /**
     * Closes the network prompt if it exists and is showing; any exception is printed and logged,
     * not rethrown.
     */
    public void dismissNetworkDialog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1957, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            if (networkDialog == null) return;
            if (networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException(e);
        }
    }

    /**
     * Builds a new delete confirmation on each call, but only when an activity exists. Confirm
     * asks the presenter to delete the given id and closes the dialog; cancel only closes it.
     */
    @Override
    public void showDeleteDialog(String id) {
        if (PatchProxy.proxy(new Object[]{id}, this, changeQuickRedirect, false, 1958, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (getActivity() != null) {
            deleteDialog = new CustomDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setContentLayout(R.layout.layout_delete_dialog)
                    .setWidth(268)
                    .setHeight(273)
                    .setClickListener(R.id.tv_confirm, new View.OnClickListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1985, new Class[]{View.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            ((VideoPresenter) presenter).deleteVideo(id);
                            deleteDialog.dismiss();
                        }
                    })
                    .setClickListener(R.id.tv_cancel, new View.OnClickListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1984, new Class[]{View.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            deleteDialog.dismiss();
                        }
                    })
                    .build();
            deleteDialog.setOwner(this);
            deleteDialog.setEventTag("custom_dialog");
            CustomDialog dialog = deleteDialog;
            dialog.show();
            int handled = 0;
            if (VdsAgent.isRightClass("com/sn/lib/dialog/CustomViewDialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog((Dialog) dialog);
                handled = 1;
            }
            if (handled == 0 && VdsAgent.isRightClass("com/sn/lib/dialog/CustomViewDialog", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) dialog);
                handled = 1;
            }
            if (handled == 0 && VdsAgent.isRightClass("com/sn/lib/dialog/CustomViewDialog", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
                handled = 1;
            }
            if (handled == 0 && VdsAgent.isRightClass("com/sn/lib/dialog/CustomViewDialog", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
            }
        }
    }

    /**
     * Mirrors dismissNetworkDialog for the delete dialog; onDestroy calls both.
     */
    public void dismissDeleteDialog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1959, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            if (deleteDialog == null) return;
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException(e);
        }
    }

    /**
     * Reads the count shown on the current item's share icon and writes that count plus one;
     * nothing else here tracks the share total.
     */
    @Override
    public void increaseShareCount() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1960, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        View view = getCurrentItemView();
        if (isVideoItem(view)) {
            PlayIconView playIconView = view.findViewById(R.id.view_share);
            int count = playIconView.getCount();
            playIconView.setCount(count + 1);
        }
    }

    @Override
    public String getCommentId() {
        return commentId;
    }

    @Override
    public String getCommentMid() {
        return commentMid;
    }

    /**
     * Scrolls back to the top and reloads. The presenter's index and the list position are set to
     * 0 first; setRefreshing and the "2" request are posted to the recycler, so they run on a
     * later main-thread pass. Before initView the call does nothing.
     */
    public void refresh() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1961, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (pageRecycler == null) {
            return;
        }
        ((VideoPresenter) presenter).setCurrentPosition(0);
        setCurrentPosition(0);
        pageRecycler.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1974, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                pageRecycler.setRefreshing(true);
                ((VideoPresenter) presenter).requestPlayList(getPageInfo(), "2");
            }
        });
    }

    /**
     * Both dialogs are closed after the base teardown, so that neither outlives the fragment.
     */
    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1962, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
        dismissNetworkDialog();
        dismissDeleteDialog();
    }

    /**
     * Removes the retry hook that initView installed on the empty view.
     */
    @Override
    public void clearRefreshCallback() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1963, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        emptyViewHelper.setRefreshCallback((RefreshCallback) null);
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    /**
     * This is 0 unless a type 2 or 3 intent supplied "web_hash".
     */
    @Override
    public int getWebHash() {
        return this.webHash;
    }

    /**
     * Never returns null: a missing extra gives an empty string.
     */
    @Override
    public String getTopicType() {
        return topicSortType == null ? "" : topicSortType;
    }

    /**
     * Uses the current item view as the event source when it implements ProxyProvider, and
     * otherwise falls back to the fragment itself.
     */
    @Override
    public ProxyProvider getEventCreator() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1964, new Class[0], ProxyProvider.class);
        if (result.isSupported) {
            return (ProxyProvider) result.result;
        }
        View view = getCurrentItemView();
        if (view != null && view instanceof ProxyProvider) {
            return (ProxyProvider) view;
        }
        return this;
    }

    /**
     * Types 0 and 1 report "feed", and every other value, including 2 and 3, reports "video_play".
     * The value comes from the arguments directly, not from sourceType.
     */
    @Override
    public String getPageName() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1965, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        int source = getArguments().getInt("TYPE_VIDEO_SOURCE");
        switch (source) {
            case 0:
            case 1:
                return "feed";
            default:
                return "video_play";
        }
    }

    /**
     * Only the feed types get an extra label: "recommend" for 0, "follow" for 1, and null for
     * everything else.
     */
    @Override
    public String getPageExtra() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1966, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        int source = getArguments().getInt("TYPE_VIDEO_SOURCE");
        switch (source) {
            case 0:
                return "recommend";
            case 1:
                return "follow";
            default:
                return null;
        }
    }

    /**
     * The back key first closes an open dislike popup and restores scrolling, consuming the event.
     * Any other key, or back with no popup showing, goes to the base class.
     */
    @Override
    public boolean onKeyDownEvent(int keyCode, KeyEvent event) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(keyCode), event}, this, changeQuickRedirect, false, 1967, new Class[]{Integer.TYPE, KeyEvent.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        try {
            // 监听手机的返回键，如果展示了，则先消失
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    updateScrollState(true, false);
                    popupWindow.dismiss();
                    return true;
                }
            }
        } catch (Exception e) {
            reportException("不喜欢popupWindow关闭失败", e);
        }
        return super.onKeyDownEvent(keyCode, event);
    }

    /**
     * Reports msg with a map holding the tag and the exception object through
     * LogUtils.reportError.
     */
    private void reportException(String msg, Exception e) {
        if (PatchProxy.proxy(new Object[]{msg, e}, this, changeQuickRedirect, false, 1968, new Class[]{String.class, Exception.class}, Void.TYPE).isSupported) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("TAG", "VideoFragment");
        map.put("exception", e);
        LogUtils.reportError(msg, map);
    }

    /**
     * 获取屏幕上第一个 item
     */
    private View getCurrentItemView() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1969, new Class[0], View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        // With one page per screen, child 0 is the page being shown. It is null when the recycler
        // has no children, a case isVideoItem filters out.
        return ((FamiliarRecyclerView) pageRecycler.content).getChildAt(0);
    }

    /**
     * An item counts as a video when it exists and is not the AbsFooter load-more row.
     */
    private boolean isVideoItem(View view) {
        return view != null && !(view instanceof AbsFooter);
    }

    /**
     * True only for source type 3 with a non-empty commentMid, and only until the first page init
     * or selection sets pageInitialized.
     */
    private boolean shouldLocateComment() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1970, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return !pageInitialized && sourceType == 3 && !StringUtils.isEmpty((CharSequence) commentMid);
    }

}
