/*
 * Hosts the album video picker: a four-column grid of local videos and a FolderView drop-down of
 * video folders, both filled by AlbumVideoPresenter through showVideos and showAlbums. Picking a
 * folder closes the drop-down and swaps the grid content. Tapping a video checks its duration
 * against minDurationSeconds and the cloud-configured maximum, showing a toast on failure. A video
 * that passes opens /record/videoEdit with its path plus the topic, tag and music extras gathered
 * in parseIntent and initView.
 */
package cn.com.garmetra.module.record.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.garmetra.lib.base.configcenter.manager.CloudTransConfigManager;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.lib.base.ui.FolderView;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.adapter.AlbumFolderAdapter;
import cn.com.garmetra.module.record.adapter.AlbumVideoAdapter;
import cn.com.garmetra.module.record.adapter.VideoFolderAdapter;
import cn.com.garmetra.module.record.contract.IAlbumVideoView;
import cn.com.garmetra.module.record.presenter.AlbumVideoPresenter;
import cn.com.garmetra.module.record.ui.AlbumActivity;
import cn.com.garmetra.module.record.widget.ItemSpacingDecoration;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.utils.bean.AlbumFolder;
import com.sn.lib.utils.bean.VideoItem;

import java.util.List;

@Route(path = "/record/albumVideoFragment")
public class AlbumVideoFragment extends BaseBiuBiuFragment implements FolderView.FolderStateListener,
        AlbumVideoAdapter.VideoClickListener, AlbumFolderAdapter.FolderSelectListener<VideoItem>, IAlbumVideoView {

    /**
     * Hot-patch hook checked by PatchProxy at the top of each guarded method. When a patch handles
     * the call, the method returns early, or returns the patch's result.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private RecyclerView videoRecyclerView;
    private RecyclerView folderRecyclerView;
    private String topicId;
    private String topicName;
    private FolderView folderView;
    private Activity activity;
    private AlbumActivity.AlbumSelectListener activityCallback;
    private VideoFolderAdapter folderAdapter;
    private AlbumVideoAdapter videoAdapter;
    // 单位s
    public static long minDurationSeconds = 4;
    /**
     * Zero until initView loads it from CloudTransConfigManager. It is re-read each time the view
     * is built.
     */
    private int maxDurationSeconds;

    /**
     * Taken from the host activity's intent in initView, not from the intent given to parseIntent.
     */
    private String tagId;

    /**
     * Filled by parseIntent and forwarded unchanged to the editor route. Each field stays null
     * when its extra is absent.
     */
    public String musicId;
    public String musicPath;
    public String musicCoverUrl;
    public String musicName;
    public String isRecordSameStyle;

    @Override
    public AbsPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_record_album_video;
    }

    @Override
    public void initView(View parentView) {
        if (PatchProxy.proxy(new Object[]{parentView}, this, changeQuickRedirect, false, 2724, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        maxDurationSeconds = CloudTransConfigManager.getInstance().getMaxLocalVideoDealDuration();
        activity = getActivity();
        videoRecyclerView = (RecyclerView) parentView.findViewById(R.id.recycler_record_album_video);
        folderView = (FolderView) parentView.findViewById(R.id.ll_record_video_folder_con);
        folderView.setOnShowStateChange(this);
        folderRecyclerView = folderView.getmRecyView();
        videoAdapter = new AlbumVideoAdapter(activity);
        videoAdapter.setListener(this);
        videoRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        videoRecyclerView.addItemDecoration(new ItemSpacingDecoration(4, DisplayUtils.dp2px(1.0F), false));
        videoRecyclerView.setAdapter(videoAdapter);

        folderAdapter = new VideoFolderAdapter(activity);
        folderAdapter.setListener(this);
        folderRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        folderRecyclerView.setAdapter(folderAdapter);

        tagId = activity.getIntent().getStringExtra("KEY_VIDEO_TAG_ID");
    }

    @Override
    public void parseIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 2725, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null intent leaves all seven fields untouched.
        if (intent != null) {
            topicId = intent.getStringExtra("topicId");
            topicName = intent.getStringExtra("topicName");
            musicPath = intent.getStringExtra("KEY_MUSIC_PATH");
            musicId = intent.getStringExtra("KEY_MUSIC_ID");
            musicCoverUrl = intent.getStringExtra("KEY_MUSIC_COVER_URL");
            musicName = intent.getStringExtra("KEY_MUSIC_NAME");
            isRecordSameStyle = intent.getStringExtra("KEY_IS_RECORD_SAME_STYLE");
        }
    }

    /**
     * Called from createPresenter. Returns a new AlbumVideoPresenter unless a patch supplies the
     * result.
     */
    public AlbumVideoPresenter newPresenter() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2726, new Class[0], AlbumVideoPresenter.class);
        if (proxyResult.isSupported) {
            return (AlbumVideoPresenter) proxyResult.result;
        }
        return new AlbumVideoPresenter();
    }

    @Override
    public void showVideos(List<VideoItem> videoItems) {
        if (PatchProxy.proxy(new Object[]{videoItems}, this, changeQuickRedirect, false, 2727, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        // Replaces the whole grid content; onFolderSelected uses the same adapter call for a
        // single folder.
        videoAdapter.updateData(videoItems);
    }


    @Override
    public void showAlbums(List<AlbumFolder<VideoItem>> videoFolders) {
        if (PatchProxy.proxy(new Object[]{videoFolders}, this, changeQuickRedirect, false, 2729, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        folderAdapter.updateData(videoFolders);
    }


    public void setActivityCallback(AlbumActivity.AlbumSelectListener activityCallback) {
        this.activityCallback = activityCallback;
    }

    @Override
    public void onVideoClick(VideoItem videoItem) {
        if (PatchProxy.proxy(new Object[]{videoItem}, this, changeQuickRedirect, false, 2730, new Class[]{VideoItem.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null item is ignored without a message.
        if (videoItem == null) {
            return;
        }
        // timeLong is compared in milliseconds. For example, with minDurationSeconds at 4 and a
        // configured maximum of 60, a 3500 ms clip shows the minimum toast with "4" and a 60001 ms
        // clip shows the maximum toast with "60". Clips of exactly 4000 or 60000 ms pass because
        // both checks are strict.
        if (videoItem.timeLong < minDurationSeconds*1000) {
            ToastUtils.show(getString(R.string.record_album_video_select_min_duration, String.valueOf(minDurationSeconds)));
            return;
        }
        if (videoItem.timeLong > maxDurationSeconds * 1000){
            ToastUtils.show(getString(R.string.record_album_video_select_max_duration,String.valueOf(maxDurationSeconds)));
            return;
        }

        // The path goes under KEY_VIDEO_Draft and the duration in milliseconds under
        // KEY_VIDEO_DURATION. Null topic, tag or music values are passed on as they are.
        Navigator.getInstance().build("/record/videoEdit")
                .withString("KEY_VIDEO_Draft", videoItem.path)
                .withString("KEY_VIDEO_TAG_ID", tagId)
                .withString("topicId",topicId).withString("topicName",topicName)
                .withString("KEY_MUSIC_ID",musicId)
                .withString("KEY_MUSIC_PATH",musicPath)
                .withString("KEY_MUSIC_COVER_URL",musicCoverUrl)
                .withString("KEY_MUSIC_NAME",musicName)
                .withString("KEY_IS_RECORD_SAME_STYLE",isRecordSameStyle)
                .withLong("KEY_VIDEO_DURATION",videoItem.timeLong)
                .navigation();
    }


    @Override
    public void onFolderSelected(List<VideoItem> previewList) {
        if (PatchProxy.proxy(new Object[]{previewList}, this, changeQuickRedirect, false, 2731, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        // Closes the drop-down first, then the grid shows only that folder's videos.
        folderView.setFloaderShowSate(false);
        videoAdapter.updateData(previewList);
    }


    @Override
    public void onShowStateChanged(boolean isShow) {
        if (PatchProxy.proxy(new Object[]{new Byte(isShow ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2732, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        FragmentActivity fragmentActivity = getActivity();
        // The title icon is updated only when the host is an AlbumActivity. A detached fragment
        // (null activity) or any other host is ignored.
        if (fragmentActivity != null && (fragmentActivity instanceof AlbumActivity)) {
            ((AlbumActivity) fragmentActivity).updateTitleIcon(isShow);
        }
    }

    @Override
    public String getPageName() {
        return "album_video_upload";
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    public void toggleFolder() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2733, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Flips based on View.isShown, which is true only when the FolderView and every ancestor
        // are visible, so a hidden parent makes this call open the drop-down.
        folderView.setFloaderShowSate(!folderView.isShown());
    }

    /**
     * Left empty; setup happens in initView and parseIntent.
     */
    @Override
    public void initData() {

    }

}
