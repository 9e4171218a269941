/*
 * Hosts the album image picker: a four-column grid of images, a horizontal strip of the selected
 * images, and a FolderView drop-down that lists image folders. initView builds the three adapters
 * and then hands the activity intent to AlbumImagePresenter, which answers through showImages,
 * showAlbums and showPreview. Selection changes flow from AlbumImageAdapter into
 * onSelectionChanged, which refreshes the create button and the strip and reports the paths back
 * to the presenter. Removing an item from the strip goes back into the grid adapter. The create
 * button passes the grid's current selection to the presenter to build a slide video.
 */
package cn.com.garmetra.module.record.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.lib.base.ui.FolderView;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.adapter.AlbumFolderAdapter;
import cn.com.garmetra.module.record.adapter.AlbumImageAdapter;
import cn.com.garmetra.module.record.adapter.ImageFolderAdapter;
import cn.com.garmetra.module.record.adapter.SelectedImageAdapter;
import cn.com.garmetra.module.record.bean.PreviewImageBean;
import cn.com.garmetra.module.record.contract.IAlbumImageView;
import cn.com.garmetra.module.record.presenter.AlbumImagePresenter;
import cn.com.garmetra.module.record.ui.AlbumActivity;
import cn.com.garmetra.module.record.widget.ItemSpacingDecoration;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.bean.AlbumFolder;
import com.sn.lib.utils.bean.ImageItem;
import com.sn.lib.widgets.base.view.SNTextView;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/record/albumImageFragment")
public class AlbumImageFragment extends BaseBiuBiuFragment implements View.OnClickListener, FolderView
    .FolderStateListener, AlbumImageAdapter.ImageSelectListener, SelectedImageAdapter.ItemRemoveListener,
        AlbumFolderAdapter.FolderSelectListener<ImageItem>, IAlbumImageView {

    /**
     * Hot-patch hook shared by all instances. Each guarded method first asks PatchProxy; when a
     * patch handles the call, the method returns early, or returns the patch's result if it has a
     * return value.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Filled by parseIntent and possibly left null; getSavePath and getTitle turn null into an
     * empty string.
     */
    private String topicId;
    private String topicName;
    private Activity activity;
    private SNTextView createButton;
    private RecyclerView imageRecyclerView;
    private RecyclerView selectedRecyclerView;
    private RecyclerView folderRecyclerView;
    private FolderView folderView;
    private AlbumImageAdapter imageAdapter;
    private SelectedImageAdapter selectedAdapter;
    private ImageFolderAdapter folderAdapter;

    private AlbumActivity.AlbumSelectListener activityCallback;
    @Override
    public AbsPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_record_album_image;
    }

    @Override
    public void initView(View parentView) {
        if (PatchProxy.proxy(new Object[]{parentView}, this, changeQuickRedirect, false, 2706, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        activity = getActivity();
        createButton = (SNTextView) parentView.findViewById(R.id.tv_record_create_slides);
        imageRecyclerView = (RecyclerView) parentView.findViewById(R.id.recycler);
        selectedRecyclerView = (RecyclerView) parentView.findViewById(R.id.recycler_record_select);
        folderView = (FolderView) parentView.findViewById(R.id.fv_record_folder);
        // The fragment listens for the drop-down opening and closing so it can update the host
        // activity's title icon.
        folderView.setOnShowStateChange(this);
        // The folder list lives inside FolderView, so its RecyclerView is taken from there rather
        // than from the fragment layout.
        folderRecyclerView = folderView.getmRecyView();
        createButton.setOnClickListener(this);

        folderAdapter = new ImageFolderAdapter(activity);
        folderAdapter.setListener(this);
        folderRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        folderRecyclerView.setAdapter(folderAdapter);

        imageAdapter = new AlbumImageAdapter(activity);
        imageAdapter.setListener(this);
        // Four columns. The spacing decoration is given the same span count of 4 and 1dp converted
        // to pixels for the current screen.
        imageRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        imageRecyclerView.addItemDecoration(new ItemSpacingDecoration(4, DisplayUtils.dp2px(1.0F), false));
        imageRecyclerView.setAdapter(imageAdapter);

        selectedAdapter = new SelectedImageAdapter(activity);
        selectedAdapter.setItemRemoveListener(this);
        selectedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // All three adapters exist before the presenter reads the activity intent, because its
        // replies through showImages, showAlbums and showPreview write straight into them.
        selectedRecyclerView.setAdapter(selectedAdapter);
        ((AlbumImagePresenter) presenter).readIntentExtras(getActivity().getIntent());
    }

    @Override
    public void parseIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 2707, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        if (intent != null) {
            topicId = intent.getStringExtra("topicId");
            topicName = intent.getStringExtra("topicName");
        }
    }

    /**
     * Called from createPresenter. The rest of the fragment casts presenter back to
     * AlbumImagePresenter, so a patched result has to keep that type.
     */
    public AlbumImagePresenter newPresenter() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2708, new Class[0], AlbumImagePresenter.class);
        if (proxyResult.isSupported) {
            return (AlbumImagePresenter) proxyResult.result;
        }
        return new AlbumImagePresenter();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2709, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only the create button is wired to this listener. The selection is read from the grid
        // adapter at click time, so an empty selection is still passed on to the presenter.
        if (v.getId() == R.id.tv_record_create_slides) {
            ((AlbumImagePresenter) presenter).createSlideVideo(imageAdapter.getSelectedImages());
        }
    }

    @Override
    public void showImages(List<ImageItem> images, List<String> selectedImages) {
        if (PatchProxy.proxy(new Object[]{images, selectedImages}, this, changeQuickRedirect, false, 2710, new Class[]{List.class, List.class}, Void.TYPE).isSupported) {
            return;
        }
        // The full image list and the selected paths go to the grid adapter in one call, so it can
        // mark which images match those paths.
        imageAdapter.selectByPaths(images, selectedImages);
    }

    @Override
    public void showAlbums(List<AlbumFolder<ImageItem>> albumFolders) {
        if (PatchProxy.proxy(new Object[]{albumFolders}, this, changeQuickRedirect, false, 2711, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        folderAdapter.updateData(albumFolders);
    }

    @Override
    public void showPreview(List<ImageItem> previewList) {
        if (PatchProxy.proxy(new Object[]{previewList}, this, changeQuickRedirect, false, 2714, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        // Replaces the grid adapter's selection with previewList.
        imageAdapter.replaceSelection(previewList);
    }

    @Override
    public PreviewImageBean getPreviewImage() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2715, new Class[0], PreviewImageBean.class);
        if (proxyResult.isSupported) {
            return (PreviewImageBean) proxyResult.result;
        }
        // Built from the grid adapter's state on each call, so it reflects the latest selection.
        return imageAdapter.buildPreviewBean();
    }

    @Override
    public void onPreview(List<ImageItem> previewList, int index) {
        if (PatchProxy.proxy(new Object[]{previewList, index}, this, changeQuickRedirect, false, 2716, new Class[]{List.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        // A list that RecordUtils treats as empty does nothing. Otherwise the index is passed
        // unchanged, with no range check here, together with a new ArrayList copy of the list, so
        // later changes to previewList's structure do not reach the extras.
        if (RecordUtils.isCollectionEmpty(previewList)) {
            return;
        }
        Navigator.getInstance().build("/record/picPreview").withInt("KEY_PREVIEW_INDEX", index).withParcelableArrayList("KEY_PREVIEW_LIST", new ArrayList<>(previewList)).navigation();
    }

    @Override
    public void onSelectionChanged(List<ImageItem> selectedImages) {
        if (PatchProxy.proxy(new Object[]{selectedImages}, this, changeQuickRedirect, false, 2717, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        // For example, three selected images give the count label with "3" and setLoading(true),
        // while an empty selection restores the plain label and setLoading(false). In both cases
        // the strip and then the presenter's path list are updated afterwards.
        if (RecordUtils.isCollectionEmpty(selectedImages)) {
            createButton.setText(getString(R.string.record_create_slides));
            setLoading(false);
        } else {
            setLoading(true);
            createButton.setText(getString(R.string.record_create_slides_count, String.valueOf(selectedImages.size())));
        }
        selectedAdapter.updateData(selectedImages);
        ((AlbumImagePresenter) presenter).updateSelectedImagePaths(selectedImages);
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (PatchProxy.proxy(new Object[]{new Byte(isLoading ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2718, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only the background changes: true picks bg_record_next_step_selector and false picks
        // bg_record_next_step_pressed. The click listener stays attached either way.
        createButton.setBackgroundResource(isLoading ? R.drawable.bg_record_next_step_selector : R.drawable.bg_record_next_step_pressed);
    }

    @Override
    public String getSavePath() {
        // A null topicId gives an empty string; any other value is returned as is.
        return topicId == null ? "" : topicId;
    }

    @Override
    public String getTitle() {
        return topicName == null? "" : topicName;
    }

    @Override
    public void onItemRemoved(ImageItem item) {
        if (PatchProxy.proxy(new Object[]{item}, this, changeQuickRedirect, false, 2719, new Class[]{ImageItem.class}, Void.TYPE).isSupported) {
            return;
        }
        // The removal is applied to the grid adapter, the same adapter onClick reads the selection
        // from.
        imageAdapter.removeImage(item);
    }

    public void setActivityCallback(AlbumActivity.AlbumSelectListener activityCallback) {
        this.activityCallback = activityCallback;
    }

    @Override
    public void onFolderSelected(List<ImageItem> previewList) {
        if (PatchProxy.proxy(new Object[]{previewList}, this, changeQuickRedirect, false, 2720, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        // Closes the drop-down first, then the grid shows only the chosen folder's images.
        folderView.setFloaderShowSate(false);
        imageAdapter.updateData(previewList);
    }

    @Override
    public void onShowStateChanged(boolean isShow) {
        if (PatchProxy.proxy(new Object[]{new Byte(isShow ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2721, new Class[]{boolean.class}, Void.TYPE).isSupported) {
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
        return "album_slides";
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    public void toggleFolder() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2722, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Flips based on View.isShown, which is true only when the FolderView and every ancestor
        // are visible, so a hidden parent makes this call open the drop-down.
        folderView.setFloaderShowSate(!folderView.isShown());
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2723, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // When a patch handles this call, super.onDestroy is not reached from this method.
        super.onDestroy();
    }
}
