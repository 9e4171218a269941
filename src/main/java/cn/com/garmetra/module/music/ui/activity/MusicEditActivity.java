/*
 * Edits a local music file's details before publishing: title and author fields, a clipping range
 * from MusicEditCropFragment, tags and a cover image. initData reads the path, title, duration,
 * size, author and source from the Intent extras, fills the two edit fields and shows the crop
 * fragment. The page's values are exposed through the MusicPublishView getters, and
 * setUploaderName, setTags, showCroppedCover and finishEdit update the page. The cover passes
 * through a chain of activity results: request 100 (camera file) or 101 (picked Uri) opens
 * CoverClipImageActivity with request 102. That screen's returned Uri becomes cropImagePath and
 * goes to the presenter's uploadCover.
 */
package cn.com.garmetra.module.music.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.adapter.MusicEditTagAdapter;
import cn.com.garmetra.module.music.bean.MusicCropPublishBean;
import cn.com.garmetra.module.music.bean.MusicEditTagBean;
import cn.com.garmetra.module.music.contract.MusicPublishView;
import cn.com.garmetra.module.music.presenter.MusicEditPresenter;
import cn.com.garmetra.module.music.ui.fragment.MusicEditCropFragment;
import cn.com.garmetra.module.music.utils.ImagePicker;
import cn.com.garmetra.module.music.widght.TagGirdLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.common.lib.image.ImageLoader;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.KeyboardUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.StatusBarUtil;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.widgets.base.group.SNRecyclerView;
import com.sn.lib.widgets.base.view.SNEditText;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;

import java.io.File;
import java.util.List;

/**
 * 音乐编辑页面
 */
@Route(path = "/music/music/edit.pg")
public class MusicEditActivity extends BaseBiuBiuActivity implements MusicPublishView {
    public static ChangeQuickRedirect patchRedirect;

    private SNImageView coverImage;
    private SNTextView originText;
    private SNEditText titleEdit;
    private SNEditText authorEdit;
    private SNRecyclerView tagRecycler;
    private SNTextView uploadButton;

    /**
     * Created in showCropFragment during initData. getCropData reads its publish bean, so that
     * getter cannot work before initData has run.
     */
    private MusicEditCropFragment cropFragment;

    /**
     * musicPath and the five fields below come from initData's Intent extras. Duration and size
     * default to 0 when their extras are missing; the strings stay null.
     */
    private String musicPath;
    private long musicDuration;
    private long musicSize;
    private String musicAuthor;
    private String musicTitle;
    /**
     * Null when the extra is missing; getMusicFrom maps that to an empty string.
     */
    private String musicFrom;
    /**
     * Local path of the clipped cover, resolved from the clip screen's result. showCroppedCover
     * loads it into coverImage.
     */
    private String cropImagePath;
    /**
     * Set by the camera choice in onBaseClick and read by the request-100 branch of
     * onActivityResult, which builds the clip Uri from this file rather than from the returned
     * Intent.
     */
    private File cameraFile;

    @Override
    public AbsPresenter onCreatePresenter() {
        return createPresenter();
    }

    public MusicEditPresenter createPresenter() {
        // When a patch supports a call it replaces the body; every method with a PatchProxy check
        // here follows this pattern, including the ones in the anonymous listeners.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this,
                patchRedirect, false, 1590, new Class[0], MusicEditPresenter.class);
        if (result.isSupported) {
            return (MusicEditPresenter) result.result;
        }
        return new MusicEditPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_music_edit;
    }

    @Override
    public void initView(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this,
                patchRedirect, false, 1591, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        this.coverImage = (SNImageView) view.findViewById(R.id.iv_music_edit_head);
        this.originText = (SNTextView) view.findViewById(R.id.tv_music_edit_music_origin);
        // titleEdit and authorEdit are prefilled by initData and read back live by getMusicTitle
        // and getMusicAuthor.
        this.titleEdit = (SNEditText) view.findViewById(R.id.et_music_edit_author_name);
        this.authorEdit = (SNEditText) view.findViewById(R.id.ev_music_edit_publisher);
        this.tagRecycler = (SNRecyclerView) view.findViewById(R.id.rl_music_sort_recycler);
        this.uploadButton = (SNTextView) view.findViewById(R.id.tv_music_up_load);

        // onBaseClick branches on the ids of these two views: the cover opens the image source
        // dialog and the upload button publishes.
        this.coverImage.setOnClickListener(this);
        this.uploadButton.setOnClickListener(this);

        ((MusicEditPresenter) presenter).initPage();
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView tvTitle, TextView tvRightTitle) {
        if (PatchProxy.proxy(new Object[]{toolbar, tvTitle, tvRightTitle}, this,
                patchRedirect, false, 1592, new Class[]{Toolbar.class, TextView.class, TextView.class}, Void.TYPE).isSupported) {
            return;
        }
        // The toolbar gets a white back icon and title on a pink background, and the status bar is
        // tinted with the same pink colour resource.
        toolbar.setNavigationIcon(R.drawable.ab_common_toolbar_back_selector_white);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_pink_1));
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        tvTitle.setText(getString(R.string.music_edit_title));
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_pink_1));
    }

    private void showCropFragment() {
        if (PatchProxy.proxy(new Object[0], this,
                patchRedirect, false, 1593, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A new fragment replaces whatever occupies fl_music_track_layout, and the field is
        // reassigned so getCropData reads the fragment now shown.
        cropFragment = new MusicEditCropFragment();
        Bundle args = new Bundle();
        // The duration goes from long to text and back through Integer.parseInt, so it must fit in
        // an int; a larger value makes parseInt throw NumberFormatException. A missing extra
        // passes 0.
        args.putInt("musicTotalDuration", Integer.parseInt(getDurationText()));
        args.putString("musicOriginPath", musicPath);
        cropFragment.setArguments(args);
        replaceFragment(R.id.fl_music_track_layout, cropFragment);
    }

    private void setupTags(List<MusicEditTagBean> beanList) {
        if (PatchProxy.proxy(new Object[]{beanList}, this,
                patchRedirect, false, 1594, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        // The adapter receives two background drawables, the colours #000000 and #FFFFFF, and the
        // mode string clickable.
        MusicEditTagAdapter tagAdapter = new MusicEditTagAdapter(this, beanList,
                R.drawable.bg_music_edit_tag, R.drawable.bg_music_edit_select_tag, "#000000", "#FFFFFF", "clickable");
        tagAdapter.setListener(new MusicEditTagAdapter.OnTagClickListener() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onTagClick(SNTextView view, MusicEditTagBean bean) {
                if (PatchProxy.proxy(new Object[]{view, bean}, this,
                        patchRedirect, false, 1609, new Class[]{SNTextView.class, MusicEditTagBean.class}, Void.TYPE).isSupported) {
                    return;
                }
                ((MusicEditPresenter) MusicEditActivity.this.presenter).trackTagClick(view, bean);
                ((MusicEditPresenter) MusicEditActivity.this.presenter).selectTag(bean);
                // The whole list is refreshed rather than one item, so any change selectTag makes
                // to the beans is redrawn after the click is tracked.
                tagAdapter.notifyDataSetChanged();
            }
        });

        int screenWidth = AppConfig.getScreenWidth();
        // The layout manager gets the screen width less 40dp as its usable width. For example, a
        // 1080 px screen at density 3 gives 1080 - 120 = 960 px.
        int padding = DisplayUtils.dp2px(40.0F);
        TagGirdLayoutManager layoutManager = new TagGirdLayoutManager(this, screenWidth - padding, beanList);
        tagRecycler.setLayoutManager(layoutManager);
        tagRecycler.setAdapter(tagAdapter);
    }

    @Override
    public void initData(Intent data) {
        if (PatchProxy.proxy(new Object[]{data}, this,
                patchRedirect, false, 1595, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // A missing string extra leaves the field null. The edit then shows no text and the cursor
        // step below is skipped.
        musicPath = data.getStringExtra("musicPath");
        musicTitle = data.getStringExtra("musicTitle");
        musicDuration = data.getLongExtra("musicDuration", 0);
        musicSize = data.getLongExtra("musicSize", 0);
        musicAuthor = data.getStringExtra("musicAuthor");

        titleEdit.setText(musicTitle);
        if (!TextUtils.isEmpty(musicTitle)) {
            // Puts the cursor after the prefilled title so typing continues at its end; the author
            // field below does the same.
            titleEdit.setSelection(musicTitle.length());
        }

        authorEdit.setText(musicAuthor);
        if (!TextUtils.isEmpty(musicAuthor)) {
            authorEdit.setSelection(musicAuthor.length());
        }

        musicFrom = data.getStringExtra("musicFrom");

        // Must run after musicPath and musicDuration are read, because the fragment arguments are
        // built from them.
        showCropFragment();
    }

    @Override
    public void setUploaderName(String name) {
        if (PatchProxy.proxy(new Object[]{name}, this,
                patchRedirect, false, 1596, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The source line is the prefix resource, a space, the name and the suffix resource joined
        // in that order.
        String originText = getString(R.string.music_edit_upload_music_origin) + " " + name + getString(R.string.music_edit_upload_music);
        SpannableString spannableString = new SpannableString(originText);
        // Colours the characters from offset 4 up to 4 plus the name length, exclusive; a
        // 6-character name colours offsets 4 to 9. A null name throws at name.length().
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6599")), 4, name.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.originText.setText(spannableString);
    }

    @Override
    public void setTags(List<MusicEditTagBean> tags) {
        if (PatchProxy.proxy(new Object[]{tags}, this,
                patchRedirect, false, 1597, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        setupTags(tags);
    }

    @Override
    public String getMusicPath() {
        // Unlike the other getters, this one has no patch check and returns the Intent value,
        // which may be null.
        return musicPath;
    }

    @Override
    public String getMusicTitle() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this,
                patchRedirect, false, 1598, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Reads the field's current text, so edits made after initData are returned rather than
        // the original extra.
        return titleEdit.getText().toString();
    }

    @Override
    public String getMusicAuthor() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this,
                patchRedirect, false, 1599, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        return authorEdit.getText().toString();
    }

    @Override
    public String getMusicSize() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this,
                patchRedirect, false, 1600, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Size is returned as decimal text, "0" when the extra was missing.
        return String.valueOf(musicSize);
    }

    public String getDurationText() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this,
                patchRedirect, false, 1601, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Also feeds showCropFragment, where this text is parsed back to an int.
        return String.valueOf(musicDuration);
    }

    @Override
    public MusicCropPublishBean getCropData() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this,
                patchRedirect, false, 1602, new Class[0], MusicCropPublishBean.class);
        if (result.isSupported) {
            return (MusicCropPublishBean) result.result;
        }
        // Throws NullPointerException if called before initData has created the crop fragment.
        return cropFragment.getPublishBean();
    }

    @Override
    public String getMusicFrom() {
        // Never returns null: a missing source extra becomes the empty string.
        return musicFrom == null ? "" : musicFrom;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    @Override
    public void finishEdit() {
        if (PatchProxy.proxy(new Object[0], this,
                patchRedirect, false, 1603, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        finish();
    }

    @Override
    public String getUploadButtonId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this,
                patchRedirect, false, 1604, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Returns the view id as decimal text, or "0" before initView has bound the button.
        return uploadButton != null ? String.valueOf(uploadButton.getId()) : "0";
    }

    @Override
    public String getPageName() {
        return "music_edit_page_name";
    }

    @Override
    public void onBaseClick(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this,
                patchRedirect, false, 1605, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // The base handler runs first for every view, before the two id checks below.
        super.onBaseClick(view);
        int id = view.getId();
        if (R.id.iv_music_edit_head == id) {
            // The keyboard is hidden before the image source dialog opens.
            KeyboardUtils.hide(this);
            ImagePicker.showImageSourceDialog(MusicEditActivity.this, view, new ImagePicker.PickerCallback() {
                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onCamera() {
                    if (PatchProxy.proxy(new Object[0], this,
                            patchRedirect, false, 1610, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    LogUtils.log("MusicEditActivity", "go to camera");
                    // The returned file is kept because the request-100 result branch builds the
                    // clip Uri from it.
                    cameraFile = ImagePicker.openCamera(MusicEditActivity.this);
                }

                @Override
                public void onPhoto() {
                    if (PatchProxy.proxy(new Object[0], this,
                            patchRedirect, false, 1611, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    LogUtils.log("MusicEditActivity", "go to photo");
                    // Nothing is stored here; the gallery result arrives as the returned Intent's
                    // data Uri.
                    ImagePicker.openGallery(MusicEditActivity.this);
                }
            });
        } else if (R.id.tv_music_up_load == id) {
            // Only input that passes validateInput shows the loading dialog and starts publishing;
            // otherwise the tap does nothing here.
            if (((MusicEditPresenter) presenter).validateInput()) {
                showLoading(getString(R.string.music_edit_publish_loading), false);
                ((MusicEditPresenter) presenter).publish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.proxy(new Object[]{requestCode, resultCode, data}, this,
                patchRedirect, false, 1606, new Class[]{int.class, int.class, Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Request 100 builds the Uri from cameraFile and ignores the returned Intent.
                if (resultCode == RESULT_OK) {
                    LogUtils.log("MusicEditActivity", "onActivityResult  == camera uri== " + cameraFile);
                    startCoverClip(Uri.fromFile(cameraFile));
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // A null Uri from the picker ends this branch without opening the clip screen.
                    if (uri == null) {
                        break;
                    }
                    LogUtils.log("MusicEditActivity", "onActivityResult  == photo uri== " + uri.getPath());
                    startCoverClip(uri);
                }

                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    // This is the file Uri that CoverClipImageActivity sets with its OK result,
                    // pointing into the temp directory.
                    Uri uri = data.getData();
                    if (uri == null) {
                        LogUtils.log("MusicEditActivity", "mCropImagePath local path null ");
                        // Returning here has the same effect as break, since nothing follows the
                        // switch.
                        return;
                    }
                    // The Uri is turned into a filesystem path for the presenter and for
                    // showCroppedCover.
                    cropImagePath = FileUtils.getPath(this, uri);
                    LogUtils.log("MusicEditActivity", "mCropImagePath local path== " + cropImagePath);
                    ((MusicEditPresenter) presenter).uploadCover(cropImagePath);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showCroppedCover() {
        if (PatchProxy.proxy(new Object[0], this,
                patchRedirect, false, 1607, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // cropImagePath is loaded and resized to coverImage's width and height as read at call
        // time.
        ImageLoader
                .getInstance()
                .newRequest()
                .with(this)
                .load(cropImagePath)
                .resize(coverImage.getWidth(), coverImage.getHeight())
                .into(coverImage)
                .start();
    }

    private void startCoverClip(Uri uri) {
        if (PatchProxy.proxy(new Object[]{uri}, this,
                patchRedirect, false, 1608, new Class[]{Uri.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null Uri is dropped before the clip screen is started.
        if (null == uri) return;
        Intent intent = new Intent(this, CoverClipImageActivity.class);
        intent.setData(uri);
        // The OK result returns to the 102 branch of onActivityResult, which passes the clipped
        // file to uploadCover.
        startActivityForResult(intent, 102);
    }
}
