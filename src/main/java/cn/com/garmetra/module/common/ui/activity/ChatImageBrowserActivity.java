/*
 * Full-screen image browser that pages through image URLs passed in the intent extras. It shows a
 * position counter, closes on a tap and offers a save sheet on a long press. parseIntent builds
 * one ImageBrowseItem per non-empty URL and an ImageAdapter whose pages are filled in by bindItem,
 * which keeps one view and one LoadingController per URL. Remote URLs are decoded on an AsyncTask
 * through BitmapUtils, and local paths are read through the presenter. When a local read yields
 * nothing, the item waits in the loading state after presenter.cacheImage. showMessage and
 * showError treat their message as a URL, translate it through urlIndexMap to an item index,
 * update that item's state and rebind its page.
 */
package cn.com.garmetra.module.common.ui.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.module.common.R;
import cn.com.garmetra.module.common.ui.contract.ProgressView;
import cn.com.garmetra.module.common.ui.presenter.ImageBrowserPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.growingio.android.sdk.agent.VdsAgent;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.dialog.ActionSheetDialog;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.BitmapUtils;
import com.sn.lib.utils.ImageSaveUtils;
import com.sn.lib.utils.LocalPathUtils;
import com.sn.lib.utils.StatusBarUtil;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.widgets.emptyview.CommonLoadingView;
import com.sn.lib.widgets.emptyview.LoadingController;
import com.sn.lib.widgets.emptyview.RefreshCallback;
import com.sn.lib.widgets.photoview.IPhotoView;
import com.sn.lib.widgets.photoview.LockingViewPager;
import com.sn.lib.widgets.photoview.PhotoView;
import com.sn.lib.widgets.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片浏览界面
 */
@Route(path = "/common/chatImageBrowser.pg")
public class ChatImageBrowserActivity extends BaseBiuBiuActivity<ImageBrowserPresenter> implements ProgressView {
    /**
     * Shared redirect hook handed to each PatchProxy.proxy call below; a method's own body runs
     * only when proxy reports isSupported as false.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private LockingViewPager viewPager;
    /**
     * Page to open on, taken from the "index" extra and reset to 0 when it is not below the item
     * count.
     */
    private int currentIndex;
    private TextView countText;
    private ImageAdapter imageAdapter;
    /**
     * One entry per non-empty URL, in intent order; adapter positions are indices into this list.
     */
    private List<ImageBrowseItem> imageItems;
    /**
     * Holds only local-path URLs, so showMessage and showError ignore any other URL; with a
     * duplicate local URL the later index overwrites the earlier one.
     */
    private Map<String, Integer> urlIndexMap;
    /**
     * One LoadingController per URL, created on first bind and removed when that page is
     * destroyed.
     */
    private Map<String, LoadingController> loadingControllers;
    /**
     * Screen size in pixels from initView, passed as the target size when the full-size remote
     * decode throws.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
            // Returns early when PatchProxy reports the call as handled; the same guard opens most
            // methods below.
            if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1257, new Class[]{Bundle.class}, void.class).isSupported) {
                return;
            }
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_image_browser;
    }

    @Override
    public void initView(View view) {
            if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1258, new Class[]{View.class}, void.class).isSupported) {
                return;
            }
        viewPager = (LockingViewPager) findViewById(R.id.viewPager_common_show_image);
        countText = (TextView) findViewById(R.id.tv_common_show_image_count);
        viewWidth = getResources().getDisplayMetrics().widthPixels;
        viewHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView title, TextView option) {
            if (PatchProxy.proxy(new Object[]{toolbar, title, option}, this, changeQuickRedirect, false, 1259, new Class[]{Toolbar.class, TextView.class, TextView.class}, void.class).isSupported) {
                return;
            }
        // Hides the toolbar completely; the browser is closed by tapping the image instead.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void parseIntent(Intent intent) {
            if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 1260, new Class[]{Intent.class}, void.class).isSupported) {
                return;
            }
        // The maps and the list are rebuilt on each call, so a second intent replaces the items
        // rather than appending to them.
        urlIndexMap = new HashMap<>();
        loadingControllers = new HashMap<>();
        imageItems = new ArrayList<>();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The "list" extra is cast unchecked to List<String>; an element of another type fails
            // with a ClassCastException only when the loop reads it.
            List<String> imageUrls = (List<String>) bundle.getSerializable("list");
            if (imageUrls != null) {
                for (String image : imageUrls) {
                    // Null or empty URLs are dropped, so a list like [a, "", b] yields a at index
                    // 0 and b at index 1.
                    if (StringUtils.isEmpty(image)) {
                        continue;
                    }
                    ImageBrowseItem item = new ImageBrowseItem();
                    item.setUrl(image);
                    imageItems.add(item);

                    // Only local paths are recorded, so only those items can later be updated by
                    // URL through showMessage or showError.
                    if (LocalPathUtils.isLocalPath(image)) {
                        this.urlIndexMap.put(image, imageItems.size() - 1);
                    }
                }
            }

            // With no usable URL the activity finishes, but the code below still runs and sets up
            // an adapter with zero pages.
            if (imageItems.size() == 0) {
                finish();
            }

            // The default is 0; an index at or past the count, for example 5 with three items,
            // falls back to 0.
            currentIndex = bundle.getInt("index", 0);
            if (currentIndex >= imageItems.size()) {
                currentIndex = 0;
            }
        } else {
            finish();
        }

        // The adapter is created only after imageItems is filled, because getCount reads the list
        // directly.
        imageAdapter = new ImageAdapter();
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Sets the counter once for the starting page; after that, scroll callbacks keep it
        // current.
        updateCounter(currentIndex);
    }

    /**
     * Marks the matching local item as loaded (state 3, progress 100) and rebinds it, which does
     * nothing if its page is not currently instantiated.
     */
    @Override
    public void showMessage(String message) {
            if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 1261, new Class[]{String.class}, void.class).isSupported) {
                return;
            }
        int size = imageItems == null ? 0 : imageItems.size();
        Integer index = urlIndexMap.get(message);
        if (size != 0 && index != null) {
            ImageBrowseItem item = imageItems.get(index);
            if (item == null) {
                return;
            }
            item.setProgress(100);
            item.setState(3);
            imageAdapter.bindItem(item);
        }
    }

    /**
     * The failure counterpart of showMessage: state 1 and progress 0. The rebind then shows the
     * load-failed view and, because the item is local, also calls presenter.deleteImage.
     */
    @Override
    public void showError(String message) {
            if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 1262, new Class[]{String.class}, void.class).isSupported) {
                return;
            }
        int size = imageItems == null ? 0 : imageItems.size();
        Integer index = urlIndexMap.get(message);
        if (size != 0 && index != null) {
            ImageBrowseItem item = imageItems.get(index);
            if (item == null) {
                return;
            }
            item.setProgress(0);
            item.setState(1);
            imageAdapter.bindItem(item);
        }
    }

    @Override
    public boolean isImmersiveEnabled() {
        return true;
    }

    /**
     * Progress reports are ignored; item progress changes only through showMessage, showError,
     * retries and decode results.
     */
    @Override
    public void showProgress(String s, float v) {

    }

    /**
     * Supplies this activity as the MvpView the base class works with.
     */
    @Override
    public MvpView getView() {
        return this;
    }

    /**
     * Returns the analytics extra-info map from getProxy(); the long-press save handler adds the
     * image URL to it.
     */
    private Map<String, Object> getExtraInfo() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1263, new Class[0], Map.class);
            if (result.isSupported) {
                return (Map) result.result;
            }
        return getProxy().getExtraInfo();
    }

    /**
     * Saves the image at url. An empty url shows a failure toast, and unmounted external storage
     * shows a no-SD-card toast. Otherwise Glide loads a Bitmap and ImageSaveUtils.saveBitmap
     * writes it, with a toast chosen from its return code.
     */
    private void saveImage(final String url) {
            if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1264, new Class[]{String.class}, void.class).isSupported) {
                return;
            }
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show("下载失败");
            return;
        }

        // 判断sd卡是否存在
        boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!isSDCardExist) {
            // The no-storage toast goes through runOnUiThread, so it is shown on the main thread
            // whatever thread called saveImage.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1268, new Class[0], void.class).isSupported) {
                            return;
                        }
                    ToastUtils.show(R.string.no_sdcard_notify);
                }
            });
            return;
        }

        // Glide loads the url again, whether it is remote or local, instead of reusing the bitmap
        // already shown in the pager.
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource
                            , @Nullable Transition<? super Bitmap> transition) {
                            if (PatchProxy.proxy(new Object[]{resource, transition}, this, changeQuickRedirect, false, 1269, new Class[]{Bitmap.class, Transition.class}, void.class).isSupported) {
                                return;
                            }
                        int des;
                        switch (ImageSaveUtils.saveBitmap(ChatImageBrowserActivity.this,
                                resource
                                , url
                                , null
                                , false)) {
                            // Return codes: 0 means saved, 1 means the file already exists, and
                            // any other value is treated as failure.
                            case 0:
                                des = R.string.save_image_ok;
                                break;
                            case 1:
                                des = R.string.file_existed;
                                break;
                            default:
                                des = R.string.save_image_fail;
                                break;
                        }
                        ToastUtils.show(des);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            if (PatchProxy.proxy(new Object[]{errorDrawable}, this, changeQuickRedirect, false, 1270, new Class[]{Drawable.class}, void.class).isSupported) {
                                return;
                            }
                        super.onLoadFailed(errorDrawable);
                        // A failed Glide load shows the same failure text as an empty url.
                        ToastUtils.show("下载失败");
                    }
                });
    }

    /**
     * Hides the counter for zero or one image. Otherwise it formats image_browse_progress with a
     * 1-based position and the total; position 0 of 3 items passes 1 and 3.
     */
    private void updateCounter(int position) {
            if (PatchProxy.proxy(new Object[]{position}, this, changeQuickRedirect, false, 1265, new Class[]{int.class}, void.class).isSupported) {
                return;
            }
        if (this.imageItems == null || imageItems.size() <= 1) {
            countText.setVisibility(View.GONE);
        } else {
            int total = imageItems.size();
            countText.setVisibility(View.VISIBLE);
            countText.setText(String.format(getContext().getString(R.string.image_browse_progress)
                    , (position + 1)
                    , total
            ));
        }
    }

    /**
     * Only onPageScrolled acts. Its position is the page whose left part is on screen, so the
     * counter changes during a drag, before any page is selected.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (PatchProxy.proxy(new Object[]{position, positionOffset, positionOffsetPixels}, this, changeQuickRedirect, false, 1267, new Class[]{int.class, float.class, int.class}, void.class).isSupported) {
                    return;
                }
            updateCounter(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public String getPageName() {
        // Fixed page name reported to the base class.
        return "chat_image_browser";
    }

    @Override
    public ImageBrowserPresenter createPresenter() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1266, new Class[0], ImageBrowserPresenter.class);
            if (result.isSupported) {
                return (ImageBrowserPresenter) result.result;
            }
        return new ImageBrowserPresenter();
    }

    /**
     * Pager adapter over imageItems. It inflates one page view per position, records it by URL in
     * viewsByUrl and binds it later from a posted Runnable; destroyItem removes both the view
     * entry and the URL's LoadingController.
     */
    private class ImageAdapter extends PagerAdapter {
            public ChangeQuickRedirect changeQuickRedirect;

        /**
         * Live page views keyed by URL; if two positions share a URL, the page instantiated later
         * replaces the earlier entry.
         */
        private Map<String, View> viewsByUrl;

        public ImageAdapter() {
            viewsByUrl = new HashMap<>();
        }

        @Override
        public int getCount() {
                PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1273, new Class[0], int.class);
                if (result.isSupported) {
                    return (Integer) result.result;
                }
            return imageItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its inflated view, so an identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{container, position}, this, changeQuickRedirect, false, 1274, new Class[]{ViewGroup.class, int.class}, Object.class);
                if (result.isSupported) {
                    return result.result;
                }
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent and then added to the container explicitly below.
            View view = inflater.inflate(R.layout.layout_common_image_browser_item, null);
            ImageBrowseItem item = imageItems.get(position);
            viewsByUrl.put(item.getUrl(), view);

            container.addView(view);
            // Binding is posted so that it runs after the view has been added; at that point the
            // item is looked up again by position.
            container.post(new Runnable() {
                @Override
                public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1278, new Class[0], void.class).isSupported) {
                            return;
                        }
                    ImageBrowseItem current = imageItems.get(position);
                    imageAdapter.bindItem(current);
                }
            });

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
                if (PatchProxy.proxy(new Object[]{container, position, object}, this, changeQuickRedirect, false, 1275, new Class[]{ViewGroup.class, int.class, Object.class}, void.class).isSupported) {
                    return;
                }
            // Removing the controller means a page created again for this URL starts with a fresh
            // LoadingController.
            container.removeView((View) object);
            ImageBrowseItem item = imageItems.get(position);
            viewsByUrl.remove(item.getUrl());
            loadingControllers.remove(item.getUrl());
        }

        /**
         * Returns the live view for a URL, or null when no page for it is instantiated.
         */
        public View getItemView(String url) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1276, new Class[]{String.class}, View.class);
                if (result.isSupported) {
                    return (View) result.result;
                }
            return viewsByUrl.get(url);
        }

        /**
         * Brings a page view in line with its item. It finds the view, reuses or creates the URL's
         * LoadingController and wires retry, tap-to-close and long-press save. It then stops if
         * the item is loading, shows the error if it has failed, or starts a decode task chosen by
         * whether the path is remote or local.
         */
        public void bindItem(final ImageBrowseItem item) {
                if (PatchProxy.proxy(new Object[]{item}, this, changeQuickRedirect, false, 1277, new Class[]{ImageBrowseItem.class}, void.class).isSupported) {
                    return;
                }
            View view = imageAdapter.getItemView(item.getUrl());
            // Returning when the URL has no live view makes calls for off-screen items harmless.
            if (view == null || item == null) {
                return;
            }

            final PhotoView imageView = (PhotoView) view.findViewById(R.id.photoView_common_display_image);
            View emptyLayout = view.findViewById(R.id.emptyLayout_common_display_image);
            CommonLoadingView contentView = (CommonLoadingView) emptyLayout.findViewById(com.common.lib.R.id.view_common_loading);

            final LoadingController loadingController;
            // The controller persists across rebinds of the same URL until destroyItem removes it.
            LoadingController controller = loadingControllers.get(item.getUrl());
            if (controller == null) {
                controller = new LoadingController(contentView);
                loadingControllers.put(item.getUrl(), controller);
            }
            loadingController = controller;

            // Retry resets the item to its initial state (0, progress 0) and rebinds it, which
            // passes the loading and failed checks and starts a new decode.
            loadingController.setRefreshCallback(new RefreshCallback() {
                @Override
                public void onRefresh(int mode) {
                        if (PatchProxy.proxy(new Object[]{mode}, this, changeQuickRedirect, false, 1279, new Class[]{int.class}, void.class).isSupported) {
                            return;
                        }
                    item.setProgress(0);
                    item.setState(0);
                    bindItem(item);
                }
            });

            imageView.setDoubleScaleCount(IPhotoView.DoubleTapScaleCount.SCALE_ONE_COUNT);
            // A single tap on the image closes the browser.
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                        if (PatchProxy.proxy(new Object[]{view, x, y}, this, changeQuickRedirect, false, 1280, new Class[]{View.class, float.class, float.class}, void.class).isSupported) {
                            return;
                        }
                    finish();
                }
            });

            // A long press opens an action sheet with one save entry; choosing it saves the image
            // and adds its URL to the analytics extra-info map.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                        PatchProxyResult result = PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1281, new Class[]{View.class}, boolean.class);
                        if (result.isSupported) {
                            return (Boolean) result.result;
                        }
                    ActionSheetDialog dialog = new ActionSheetDialog(
                            ChatImageBrowserActivity.this).builder().setAnchorView(v).setTrackTag("sn_dialog").setCancelable(true).addSheetItem(getString(R.string.image_save),
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                        if (PatchProxy.proxy(new Object[]{which}, this, changeQuickRedirect, false, 1282, new Class[]{int.class}, void.class).isSupported) {
                                            return;
                                        }
                                    saveImage(item.getUrl());
                                    //打点
                                    Map<String, Object> contentMap = getExtraInfo();
                                    contentMap.put("url", item.getUrl());
                                }
                            }, "save", null).setCanceledOnTouchOutside(true).setShowCancel(true);
                    dialog.show();
                    // Report the shown dialog to the analytics agent
                    boolean handled = false;
                    // Each check compares ActionSheetDialog.show() against a different framework
                    // type, and handled lets at most one matching type be reported.
                    if (VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show", "()V", "android/app/Dialog")) {
                        VdsAgent.showDialog((Dialog) (Object) dialog);
                        handled = true;
                    }
                    if (!handled && VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show", "()V", "android/widget/Toast")) {
                        VdsAgent.showToast((Toast) (Object) dialog);
                        handled = true;
                    }
                    if (!handled && VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show", "()V", "android/app/TimePickerDialog")) {
                        VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
                        handled = true;
                    }
                    if (!handled && VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show", "()V", "android/widget/PopupMenu")) {
                        VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
                    }
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });

            view.setTag(item);

            // An item already loading (state 2) is left alone, so a rebind does not start a second
            // task.
            if (item.isLoading()) {
                return;
            }

            // A failed item shows the load-failed view with retry; if it is a local file,
            // presenter.deleteImage is called first.
            if (item.isFailed()) {
                if (item.isLocalFile()) {
                    presenter.deleteImage(item.getUrl());
                }

                loadingController.showError(getResources().getString(R.string.image_browse_load_failed));
                return;
            }

            // Remote means a non-empty URL that LocalPathUtils does not report as local.
            if (item.isRemoteFile()) {
                new AsyncTask<String, Integer, Bitmap>() {
                    String url;

                    @Override
                    public Bitmap doInBackground(String... params) {
                            PatchProxyResult result = PatchProxy.proxy(new Object[]{params}, this, changeQuickRedirect, false, 1283, new Class[]{String[].class}, Bitmap.class);
                            if (result.isSupported) {
                                return (Bitmap) result.result;
                            }
                        url = params[0];
                        Bitmap ret;
                        // Tries a full-size decode first; if that throws, it decodes again with
                        // viewWidth and viewHeight passed as the target size.
                        try {
                            ret = BitmapUtils.decodeBitmap(item.getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                            ret = BitmapUtils.decodeBitmap(
                                    item.getUrl()
                                    , viewWidth
                                    , viewHeight);
                        }

                        return ret;
                    }

                    @Override
                    public void onPostExecute(Bitmap bitmap) {
                            if (PatchProxy.proxy(new Object[]{bitmap}, this, changeQuickRedirect, false, 1284, new Class[]{Bitmap.class}, void.class).isSupported) {
                                return;
                            }
                        try {
                            // A null bitmap marks the item failed (state 1), so a later rebind
                            // shows the error without decoding again; a success hides the loader
                            // and leaves the state unchanged.
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                                loadingController.hideLoading();
                            } else {
                                loadingController.showError(getResources().getString(R.string.image_browse_load_failed));
                                item.setState(1);
                            }
                        } catch (Exception e) {
                            // Exceptions while updating the views are printed and swallowed.
                            e.printStackTrace();
                        }
                    }
                }.execute(item.getUrl());
            } else if (item.isLocalFile()) {
                new AsyncTask<String, Integer, Bitmap>() {
                    String url;

                    @Override
                    public Bitmap doInBackground(String... params) {
                            PatchProxyResult result = PatchProxy.proxy(new Object[]{params}, this, changeQuickRedirect, false, 1285, new Class[]{String[].class}, Bitmap.class);
                            if (result.isSupported) {
                                return (Bitmap) result.result;
                            }
                        url = params[0];
                        // Reads the local bitmap through the presenter on the background thread.
                        return presenter.getImageBitmap(url);
                    }

                    @Override
                    public void onPostExecute(Bitmap bitmap) {
                            if (PatchProxy.proxy(new Object[]{bitmap}, this, changeQuickRedirect, false, 1286, new Class[]{Bitmap.class}, void.class).isSupported) {
                                return;
                            }
                        try {
                            if (bitmap != null) {
                                // On success the item is marked loaded (3) before the bitmap is
                                // shown.
                                item.setState(3);
                                loadingController.hideLoading();
                                imageView.setImageBitmap(bitmap);
                            } else {
                                //保证不重复执行加载logo
                                if (item.isLoading()) {
                                    return;
                                }

                                // With no bitmap the item is marked loading (2) and the presenter
                                // is asked to cache the URL. The page stays in this state until
                                // showMessage, showError or a retry changes the item and rebinds
                                // it.
                                item.setState(2);
                                // Shows the loader only if it is not already showing.
                                if (!loadingController.isLoading()) {
                                    loadingController.showLoading();
                                }

                                presenter.cacheImage(url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.execute(item.getUrl());
            } else {
                // A URL that is neither remote nor local gets the error view and the failed state.
                loadingController.showError(getResources().getString(R.string.image_browse_load_failed));
                item.setState(1);
            }
        }
    }

    /**
     * Per-image model holding the URL, a progress value and a state code; the state accessors are
     * synchronized on the item.
     */
    public class ImageBrowseItem {

            public ChangeQuickRedirect changeQuickRedirect;

        private String url;
        private int progress = 0;
        // 0 initial, 1 failed, 2 loading, 3 loaded
        private int state = 0;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public synchronized boolean isLoading() {
            return state == 2;
        }

        public synchronized boolean isFailed() {
            return state == 1;
        }

        public synchronized void setState(int state) {
            this.state = state;
        }

        /**
         * Delegates to LocalPathUtils, the same test parseIntent used to decide which URLs go into
         * urlIndexMap.
         */
        public boolean isLocalFile() {
                PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1271, new Class[0], boolean.class);
                if (result.isSupported) {
                    return (Boolean) result.result;
                }
            return LocalPathUtils.isLocalPath(url);
        }

        public boolean isRemoteFile() {
                PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1272, new Class[0], boolean.class);
                if (result.isSupported) {
                    return (Boolean) result.result;
                }
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            return !LocalPathUtils.isLocalPath(url);
        }
    }
}
