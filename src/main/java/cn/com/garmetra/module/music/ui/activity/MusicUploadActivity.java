/*
 * Lists local music files for upload, lets the user preview them or switch folders, and sends a
 * chosen file on to the music edit page. MusicUploadPresenter owns the current MusicItem list and
 * the player. This activity mirrors that list into MusicUploadAdapter and keeps each item's
 * isPlaying flag and playingPosition in step with its play, pause and resume calls. Tapping the
 * pink toolbar's center title opens or closes a FolderView of album folders, and choosing a folder
 * replaces the presenter's list. Playback is paused in onStop, and the row flags are cleared again
 * in onResume.
 */
package cn.com.garmetra.module.music.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.base.ui.FolderView;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.adapter.AllMusicFolderAdapter;
import cn.com.garmetra.module.music.adapter.AlbumFolderAdapter;
import cn.com.garmetra.module.music.adapter.MusicUploadAdapter;
import cn.com.garmetra.module.music.contract.MusicListView;
import cn.com.garmetra.module.music.presenter.MusicUploadPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.StatusBarUtil;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.utils.bean.AlbumFolder;
import com.sn.lib.utils.bean.MusicItem;

import java.util.List;

/**
 * 本地音乐上传页面
 */
@Route(path = "/music/upload.pg")
public class MusicUploadActivity extends BaseBiuBiuActivity implements FolderView.FolderStateListener, AlbumFolderAdapter.FolderSelectListener<MusicItem>, MusicUploadAdapter.OnUploadItemListener, MusicListView {
    /**
     * Robust patch hook; when PatchProxy reports isSupported, the guarded method skips its own
     * body.
     */
    public static ChangeQuickRedirect patchRedirect;
    private RecyclerView localMusicRecyclerView;
    private MusicUploadAdapter localMusicAdapter;
    private FolderView folderView;
    private RecyclerView folderRecyclerView;
    private AllMusicFolderAdapter folderAdapter;
    /**
     * Taken from the launching intent's musicFrom extra and passed on to the edit page, as an
     * empty string when absent.
     */
    private String musicFrom;
    /**
     * Index in the presenter's list of the track last started, paused or resumed; -1 means none,
     * so the next tap always starts fresh playback.
     */
    private int playingPosition = -1;

    @Override
    public MusicUploadPresenter newPresenter() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1625, new Class[0], MusicUploadPresenter.class);
        if (result.isSupported) {
            return (MusicUploadPresenter) result.result;
        }
        return new MusicUploadPresenter();
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    @Override
    public String getPageName() {
        return "music_upload";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_music_upload;
    }

    @Override
    public void initView(View rootView) {
        if (PatchProxy.proxy(new Object[]{rootView}, this, patchRedirect, false, 1626, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Two separate lists are built here: the tracks of the current folder, and the folder
        // choices held inside FolderView; each adapter reports back to this activity through its
        // listener.
        localMusicRecyclerView = rootView.findViewById(R.id.rv_music_local_music_list);
        localMusicAdapter = new MusicUploadAdapter(this);
        localMusicAdapter.setItemListener(this);
        localMusicRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        localMusicRecyclerView.setAdapter(localMusicAdapter);

        folderView = rootView.findViewById(R.id.fv_music_folder);
        // Open and close changes of the panel come back through onShowStateChanged, which updates
        // the title arrow.
        folderView.setOnShowStateChange(this);
        folderRecyclerView = folderView.getmRecyView();
        folderAdapter = new AllMusicFolderAdapter(this);
        folderAdapter.setFolderSelectListener(this);
        folderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        folderRecyclerView.setAdapter(folderAdapter);
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView mCenterTitleTv, TextView mRightTitleTv) {
        if (PatchProxy.proxy(new Object[]{toolbar, mCenterTitleTv, mRightTitleTv}, this, patchRedirect, false, 1627, new Class[]{Toolbar.class, TextView.class, TextView.class}, Void.TYPE).isSupported) {
            return;
        }
        // Status bar and toolbar share the color_pink_1 background, and the back icon and title
        // use white variants.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_pink_1));
        toolbar.setBackgroundResource(R.color.color_pink_1);
        toolbar.setNavigationIcon(R.drawable.ab_common_toolbar_back_selector_white);

        mCenterTitleTv.setText(R.string.music_upload);
        mCenterTitleTv.setCompoundDrawablePadding(DisplayUtils.dp2px(8.0F));
        // The center title starts with the closed-panel arrow and, through the click listener set
        // below, acts as the folder toggle.
        updateFolderIcon(false);
        mCenterTitleTv.setTextColor(getResources().getColor(R.color.white));
        mCenterTitleTv.setOnClickListener(this);
    }

    @Override
    public void initData(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 1628, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        if (intent != null) {
            musicFrom = intent.getStringExtra("musicFrom");
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (PatchProxy.proxy(new Object[]{v}, this, patchRedirect, false, 1629, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only the center title is handled here; every other click id falls through to the base
        // activity.
        if (v.getId() == R.id.tv_center_title) {
            toggleFolder();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onResume() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1630, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onResume();
        // Coming back to the page clears the checked and playing flags on every non-null item and
        // redraws; playingPosition is left as it was, so tapping the previous row again takes the
        // same-position branch in onItemClick rather than playMusic.
        List<MusicItem> mDatas = ((MusicUploadPresenter) presenter).getMusicList();
        if (null != mDatas && !mDatas.isEmpty()) {
            for (int i = 0; i < mDatas.size(); i++) {
                MusicItem item = mDatas.get(i);
                if (null != item) {
                    item.isChecked = false;
                    item.isPlaying = false;
                }
            }
            localMusicAdapter.updateData(mDatas);
        }
    }

    @Override
    public void onStop() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1631, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Leaving the page pauses any preview once the base onStop has run.
        super.onStop();
        ((MusicUploadPresenter) presenter).pauseMusic();
    }

    @Override
    public void onItemClick(MusicItem item, int position) {
        if (PatchProxy.proxy(new Object[]{item, new Integer(position)}, this, patchRedirect, false, 1632, new Class[]{MusicItem.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (null == item) {
            return;
        }
        // The tapped position indexes the presenter's list rather than item, so the adapter must
        // be showing that same list; that entry's path is what gets played.
        List<MusicItem> datas = ((MusicUploadPresenter) presenter).getMusicList();
        if (null == datas || datas.isEmpty()) {
            return;
        }
        String path = datas.get(position).path;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Every row's playing flag is cleared first, so only the tapped row can end up marked.
        for (int i = 0; i < datas.size(); i++) {
            MusicItem data = datas.get(i);
            if (null != data) {
                data.isPlaying = false;
            }
        }
        // Example: with playingPosition 2, tapping row 2 pauses if the player is playing, or
        // resumes otherwise, and sets the flag to match; tapping row 5 instead calls playMusic
        // with row 5's path, marks that row, and playingPosition becomes 5.
        if (playingPosition == position) {
            if (((MusicUploadPresenter) presenter).isPlaying()) {
                ((MusicUploadPresenter) presenter).pauseMusic();
                datas.get(position).isPlaying = false;
            } else {
                datas.get(position).isPlaying = true;
                ((MusicUploadPresenter) presenter).resumeMusic();
            }
        } else {
            ((MusicUploadPresenter) presenter).playMusic(path);
            datas.get(position).isPlaying = true;
        }
        playingPosition = position;
        localMusicAdapter.updateData(datas);
    }

    @Override
    public void onItemSelected(MusicItem item) {
        if (PatchProxy.proxy(new Object[]{item}, this, patchRedirect, false, 1633, new Class[]{MusicItem.class}, Void.TYPE).isSupported) {
            return;
        }
        // Picking an item leaves this page's playback state untouched; it only opens the edit
        // route.
        NavRouter.goMusicEdit(item.name, item.path, item.artist, item.size, item.timeLong, getMusicFrom());
    }

    @Override
    public void showMusicList(List<MusicItem> dataList) {
        if (PatchProxy.proxy(new Object[]{dataList}, this, patchRedirect, false, 1634, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        // Skips the refresh if the adapter has not been created yet; the list itself is not kept
        // by this activity.
        if (null != localMusicAdapter) {
            localMusicAdapter.updateData(dataList);
        }
    }

    @Override
    public void showLoading() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1635, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // No spinner is shown; the call only pops the music_upload_local_empty toast.
        ToastUtils.show(R.string.music_upload_local_empty);
    }

    @Override
    public void showAlbumFolders(List<AlbumFolder<MusicItem>> directoryList) {
        if (PatchProxy.proxy(new Object[]{directoryList}, this, patchRedirect, false, 1636, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        folderAdapter.updateData(directoryList);
    }

    private void toggleFolder() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1640, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The panel's current visibility decides the flip, so repeated title taps alternate
        // between open and closed.
        folderView.setFloaderShowSate(!folderView.isShown());
    }

    @Override
    public void onShowStateChanged(boolean isShow) {
        if (PatchProxy.proxy(new Object[]{new Byte(isShow ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 1637, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        updateFolderIcon(isShow);
    }

    @Override
    public void onFolderSelected(List<MusicItem> datas) {
        if (PatchProxy.proxy(new Object[]{datas}, this, patchRedirect, false, 1638, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        // The presenter's list is replaced as well, because onItemClick and onResume read from it
        // rather than from the adapter.
        folderView.setFloaderShowSate(false);
        ((MusicUploadPresenter) presenter).setMusicList(datas);
        localMusicAdapter.updateData(datas);
        // Reset because the old index points into the previous folder: if playingPosition stayed
        // 0, tapping row 0 of the new folder would take the pause/resume branch instead of playing
        // the new path.
        playingPosition = -1;
    }

    public void updateFolderIcon(boolean isShow) {
        if (PatchProxy.proxy(new Object[]{new Byte(isShow ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 1639, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The icon goes in the right-hand slot, and 0 leaves the other three empty; isShow picks
        // icon_music_upload_more_top, otherwise icon_music_upload_more.
        getCenterTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, isShow ? R.drawable.icon_music_upload_more_top : R.drawable.icon_music_upload_more, 0);
    }

    @Override
    public void hideLoading() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1641, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Ending the loading state closes the page outright.
        finish();
    }

    private String getMusicFrom() {
        return musicFrom == null ? "" : musicFrom;
    }

    @Override
    public Context getContext() {
        return this;
    }

}
