/*
 * Shows a swipeable, full-screen gallery of image paths passed in the launching intent, with a
 * position counter and tap-to-close. handleIntent builds the ImageItem list, records the index of
 * each local path by URL, then wires the pager, whose inner adapter inflates one page per item and
 * binds it once the page is attached. Binding picks a load path from the item's state and path
 * kind. Non-local paths are decoded on a background task. Local paths ask the presenter for a
 * bitmap and, on a miss, ask it to cache the URL. showMessage and showError find an item by URL,
 * update its state and re-bind its page.
 */
package cn.com.garmetra.module.common.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.module.common.R;
import cn.com.garmetra.module.common.ui.contract.ProgressView;
import cn.com.garmetra.module.common.ui.presenter.ImageBrowserPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.BitmapUtils;
import com.sn.lib.utils.LocalPathUtils;
import com.sn.lib.utils.StatusBarUtil;
import com.sn.lib.utils.StringUtils;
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

@Route(path = "/common/imageBrowser.pg")
public class ImageBrowserActivity extends BaseBiuBiuActivity implements ProgressView {
    /**
     * Each method here first offers its call to PatchProxy and, when the proxy reports it as
     * handled, returns the proxy's result instead of running its own body.
     */
    public static ChangeQuickRedirect patchRedirect;
    private LockingViewPager viewPager;
    private TextView countView;
    private List<ImageItem> images;
    /**
     * Holds only paths that LocalPathUtils treats as local, so showMessage and showError ignore
     * every other key; a path listed twice maps to its last index.
     */
    private Map<String, Integer> indexByUrl;
    /**
     * One loading controller per URL with a live page; entries are created lazily in bindImage and
     * dropped in destroyItem.
     */
    private Map<String, LoadingController> loadingControllers;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Start page taken from the intent's "index" extra, reset to 0 when it is at or past the end
     * of the list.
     */
    private int currentIndex;
    /**
     * Both stay 0 in this file and are passed unchanged to decodeSampledFile on the fallback
     * decode path.
     */
    private int reqWidth = 0;
    private int reqHeight = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, patchRedirect, false, 1289,
                new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        // Paints the status bar black to match the full-screen viewer.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_image_browser;
    }

    @Override
    public void initView(View contentView) {
        if (PatchProxy.proxy(new Object[]{contentView}, this, patchRedirect, false, 1290,
                new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // handleIntent sets the adapter and the counter on these two views, so it relies on
        // initView having run first.
        viewPager = findViewById(R.id.viewPager_common_show_image);
        countView = findViewById(R.id.tv_common_show_image_count);
    }

    @Override
    public void configureToolbar(Toolbar toolbar, TextView tvTitle, TextView tvSubTitle) {
        if (PatchProxy.proxy(new Object[]{toolbar, tvTitle, tvSubTitle}, this, patchRedirect, false, 1291,
                new Class[]{Toolbar.class, TextView.class, TextView.class}, Void.TYPE).isSupported) {
            return;
        }
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void handleIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 1292,
                new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // The list and both maps are rebuilt on every call, so a new intent replaces the previous
        // gallery rather than adding to it.
        indexByUrl = new HashMap<>();
        loadingControllers = new HashMap<>();
        images = new ArrayList<>();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // The "list" extra is read as a serialized list of path strings; when it is missing,
            // the gallery stays empty.
            List<String> imageUrls = (List<String>) bundle.getSerializable("list");
            if (imageUrls != null) {
                for (String url : imageUrls) {
                    // Empty or null entries are skipped, so positions in images can differ from
                    // positions in the passed list; e.g. ["a", "", "b"] gives two items, with "b"
                    // at index 1.
                    if (StringUtils.isEmpty((CharSequence) url)) {
                        continue;
                    }
                    ImageItem image = new ImageItem();
                    image.setUrl(url);
                    images.add(image);
                    // The index is recorded right after add, so size() - 1 is this item's
                    // position.
                    if(LocalPathUtils.isLocalFile(url)){
                        indexByUrl.put(url, images.size() - 1);
                    }
                }
            }

            // finish() only schedules closing and this method keeps running, so the adapter below
            // is still set, with zero pages.
            if (images.size() == 0) {
                finish();
            }

            // E.g. index 4 with 3 images falls back to page 0, while a valid index such as 2 is
            // kept.
            currentIndex = bundle.getInt("index", 0);
            if (currentIndex >= images.size()) {
                currentIndex = 0;
            }

        } else {
            finish();
        }

        // The adapter is created only after images is filled, because getCount reads images.size()
        // directly.
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Sets the counter for the start page directly instead of waiting for a page callback.
        updateCounter(currentIndex);
    }

    @Override
    public void showProgress(String key, float progress) {
    }

    @Override
    public void showMessage(String key) {
        if (PatchProxy.proxy(new Object[]{key}, this, patchRedirect, false, 1293,
                new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Success callback keyed by URL; it acts only when the gallery has items and the key is a
        // recorded local path.
        int count = images == null ? 0 : images.size();
        Integer pos = indexByUrl.get(key);
        if (count == 0 || pos == null) {
            return;
        }
        ImageItem item = images.get(pos);
        if (item == null) {
            return;
        }
        // State 3 passes both early returns in bindImage, so the re-bind goes back through the
        // local load path and fetches the now-available bitmap.
        item.progress = 100;
        item.setLoadState(3);
        pagerAdapter.bindImage(item);
    }

    @Override
    public void showError(String key) {
        if (PatchProxy.proxy(new Object[]{key}, this, patchRedirect, false, 1294,
                new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Failure callback, using the same URL lookup and guards as showMessage.
        int count = images == null ? 0 : images.size();
        Integer pos = indexByUrl.get(key);
        if (count == 0 || pos == null) {
            return;
        }
        ImageItem item = images.get(pos);
        if (item == null) {
            return;
        }
        // State 1 makes bindImage show the error view, and for a local path it also calls the
        // presenter's deleteImage first.
        item.progress = 0;
        item.setLoadState(1);
        pagerAdapter.bindImage(item);
    }

    /**
     * The counter is updated from onPageScrolled. Its position is the first page currently
     * visible, so during a drag from page 0 to page 1 the counter keeps showing the first page
     * until page 1 fills the screen.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public static ChangeQuickRedirect patchRedirect;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (PatchProxy.proxy(new Object[]{new Integer(position), new Float(positionOffset), new Integer(positionOffsetPixels)}, this, patchRedirect, false, 1297,
                    new Class[]{int.class, float.class, int.class}, Void.TYPE).isSupported) {
                return;
            }
            updateCounter(position);
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void updateCounter(int position) {
        if (PatchProxy.proxy(new Object[]{new Integer(position)}, this, patchRedirect, false, 1295,
                new Class[]{int.class}, Void.TYPE).isSupported) {
            return;
        }
        // The counter appears only for two or more images; with one image or none it is hidden.
        if (images != null && images.size() > 1) {
            int count = images.size();
            countView.setVisibility(View.VISIBLE);
            String format = getContext().getString(R.string.image_browse_progress);
            // Shows a 1-based position and the total; e.g. position 0 of 3 images formats with 1
            // and 3.
            countView.setText(String.format(format, position + 1, count));
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new presenter instance, and getPresenter delegates here.
     */
    public ImageBrowserPresenter createPresenter() {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, patchRedirect, false, 1296,
                new Class[]{}, ImageBrowserPresenter.class);
        if (result.isSupported) {
            return (ImageBrowserPresenter) result.result;
        }
        return new ImageBrowserPresenter();
    }

    @Override
    public AbsPresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    @Override
    public String getPageName() {
        return "image_browser";
    }

    private class ImagePagerAdapter extends PagerAdapter {
        public static ChangeQuickRedirect patchRedirect;

        /**
         * Pages are keyed by URL so that bindImage and the presenter callbacks, which only know a
         * URL, can find the live page; duplicate URLs share one key, so the page instantiated last
         * wins.
         */
        private Map<String, View> viewsByUrl = new HashMap<>();

        @Override
        public int getCount() {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, patchRedirect, false, 1300,
                    new Class[]{}, Integer.TYPE);
            if (result.isSupported) {
                return (Integer) result.result;
            }
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{container, new Integer(position)}, this, patchRedirect, false, 1301,
                    new Class[]{ViewGroup.class, int.class}, Object.class);
            if (result.isSupported) {
                return result.result;
            }
            // Inflated without a parent and then added to the container here, since PagerAdapter
            // leaves adding the page view to instantiateItem.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_common_image_browser_item, null);
            ImageItem item = images.get(position);
            // Registered before the posted bind runs, because bindImage finds the page only
            // through this map.
            viewsByUrl.put(item.getUrl(), view);
            container.addView(view);
            // Binding is deferred to the container's message queue, so it runs after this method
            // returns and the view is attached; it re-reads the item at the same position.
            container.post(new Runnable() {
                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1305,
                            new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    ImageItem item = images.get(position);
                    pagerAdapter.bindImage(item);
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (PatchProxy.proxy(new Object[]{container, new Integer(position), object}, this, patchRedirect, false, 1302,
                    new Class[]{ViewGroup.class, int.class, Object.class}, Void.TYPE).isSupported) {
                return;
            }
            // Releasing a page also drops its controller, so a page that is instantiated again
            // gets a fresh LoadingController built on its new loading view.
            container.removeView((View) object);
            ImageItem item = images.get(position);
            viewsByUrl.remove(item.getUrl());
            loadingControllers.remove(item.getUrl());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself.
            return view == object;
        }

        public View getViewByUrl(String url) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, this, patchRedirect, false, 1303,
                    new Class[]{String.class}, View.class);
            if (result.isSupported) {
                return (View) result.result;
            }
            return viewsByUrl.get(url);
        }

        /**
         * Returns without effect when the item's page is not currently instantiated; otherwise it
         * wires the page's controller, retry and tap handlers before choosing a load path.
         */
        public void bindImage(ImageItem item) {
            if (PatchProxy.proxy(new Object[]{item}, this, patchRedirect, false, 1304,
                    new Class[]{ImageItem.class}, Void.TYPE).isSupported) {
                return;
            }
            View view = pagerAdapter.getViewByUrl(item.getUrl());
            if (view == null || item == null) {
                return;
            }

            final PhotoView photoView = view.findViewById(R.id.photoView_common_display_image);
            View emptyView = view.findViewById(R.id.emptyLayout_common_display_image);
            CommonLoadingView loadingView = emptyView.findViewById(com.common.lib.R.id.view_common_loading);

            // One controller is reused per live URL, so repeated binds of the same page keep it;
            // only its refresh callback is replaced on each bind.
            LoadingController controller = loadingControllers.get(item.getUrl());

            if (controller == null) {
                controller = new LoadingController(loadingView);
                loadingControllers.put(item.getUrl(), controller);
            }

            final LoadingController finalController = controller;
            // Retry resets progress and state to 0, so the re-bind skips both early returns and
            // starts a fresh load.
            controller.setRefreshCallback(new RefreshCallback() {
                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onRefresh(int code) {
                    if (PatchProxy.proxy(new Object[]{new Integer(code)}, this, patchRedirect, false, 1306,
                            new Class[]{int.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    item.setProgress(0);
                    item.setLoadState(0);
                    ImagePagerAdapter.this.bindImage(item);

                }
            });
            photoView.setDoubleScaleCount(IPhotoView.DoubleTapScaleCount.SCALE_ONE_COUNT);
            // A single tap anywhere on the image closes the browser.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onViewTap(View view, float x, float y) {
                    if (PatchProxy.proxy(new Object[]{view, new Float(x), new Float(y)}, this, patchRedirect, false, 1307,
                            new Class[]{View.class, float.class, float.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    ImageBrowserActivity.this.finish();
                }
            });
            view.setTag(item);

            // State 2 counts as done here: the local path sets it while a cache request is
            // pending, so later binds, such as those from a page being re-created, do not start a
            // second request. showMessage moves the item to 3, which passes this check and
            // reloads.
            if (item.isLoaded()) {
                return;
            } else if (item.isLoading()) {
                if (item.isLocalFile()) {
                    ((ImageBrowserPresenter) presenter).deleteImage(item.getUrl());
                }
                controller.showError(getResources().getString(R.string.image_browse_load_failed));
                return;
            }

            // Any non-empty path that LocalPathUtils does not treat as local takes this branch;
            // empty paths fall through to the final error branch.
            if (item.isRemoteFile()) {
                new AsyncTask<String, Void, Bitmap>() {
                    public static ChangeQuickRedirect patchRedirect;
                    String url;

                    public Bitmap loadBitmap(String... strings) {
                        PatchProxyResult result = PatchProxy.proxy(new Object[]{strings}, this, patchRedirect, false, 1308,
                                new Class[]{String[].class}, Bitmap.class);
                        if (result.isSupported) {
                            return (Bitmap) result.result;
                        }
                        url = strings[0];
                        Bitmap bitmap = null;
                        try {
                            // Tries a full-size decode first; on any exception it retries once
                            // with a sampled decode using reqWidth and reqHeight.
                            bitmap = BitmapUtils.decodeFile(item.getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                            bitmap = BitmapUtils.decodeSampledFile(item.getUrl(), reqWidth, reqHeight);
                        }
                        return bitmap;

                    }

                    // Runs on the main thread through onPostExecute. A null bitmap shows the error
                    // view and sets state 1, so later binds keep showing the error until the user
                    // retries.
                    public void showBitmap(Bitmap bitmap) {
                        if (PatchProxy.proxy(new Object[]{bitmap}, this, patchRedirect, false, 1309,
                                new Class[]{Bitmap.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        try {
                            if (bitmap != null) {
                                photoView.setImageBitmap(bitmap);
                                finalController.hideLoading();
                            } else {
                                finalController.showError(getResources().getString(R.string.image_browse_load_failed));
                                item.setLoadState(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected Bitmap doInBackground(String... params) {
                        return loadBitmap(params);
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        showBitmap(bitmap);
                    }
                }.execute(item.getUrl());
            } else if (item.isLocalFile()) {
                // For a local path, the presenter supplies the bitmap off the main thread, and a
                // null result is treated as not yet cached.
                new AsyncTask<String, Void, Bitmap>() {
                    public static ChangeQuickRedirect patchRedirect;
                    String url;

                    public Bitmap loadBitmap(String... strings) {
                        PatchProxyResult result = PatchProxy.proxy(new Object[]{strings}, this, patchRedirect, false, 1310,
                                new Class[]{String[].class}, Bitmap.class);
                        if (result.isSupported) {
                            return (Bitmap) result.result;
                        }
                        url = strings[0];

                        return ((ImageBrowserPresenter) presenter).getImageBitmap(url);
                    }

                    public void showBitmap(Bitmap bitmap) {
                        if (PatchProxy.proxy(new Object[]{bitmap}, this, patchRedirect, false, 1311,
                                new Class[]{Bitmap.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        try {
                        if (bitmap != null) {
                            // On success the item is set to state 3 before the image is shown.
                            item.setLoadState(3);
                            finalController.hideLoading();
                            photoView.setImageBitmap(bitmap);
                        } else {

                            // If the item already reached state 2 through another bind, nothing
                            // more is done, so a second cache request is not sent.
                            if (item.isLoaded()) {
                                return;
                            }
                            // State 2 marks the pending cache request, and the spinner is shown
                            // only if it is not already running; showMessage and showError, keyed
                            // by this same url, move the item on from here.
                            item.setLoadState(2);
                            if(!finalController.isLoading()){
                                finalController.showLoading();
                            }
                            ((ImageBrowserPresenter) presenter).cacheImage(url);
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    protected Bitmap doInBackground(String... params) {
                        return loadBitmap(params);
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        showBitmap(bitmap);
                    }
                }.execute(item.getUrl());
            } else {
                // Reached for empty paths, which are neither remote nor local here; the item is
                // marked as failed with state 1.
                finalController.showError(getResources().getString(R.string.image_browse_load_failed));
                item.setLoadState(1);
            }

        }
    }

    /**
     * One gallery entry: its path, a progress value, and a load state whose accessors are
     * synchronized on the item.
     */
    public class ImageItem {
        public static ChangeQuickRedirect patchRedirect;
        private String url;
        private int progress = 0;
        // 0 idle, 1 failed, 2 loading, 3 loaded
        private int loadState = 0;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        /**
         * True for state 2, the value the local load path sets while a cache request is pending.
         */
        public synchronized boolean isLoaded() {
            return loadState == 2;
        }

        /**
         * True for state 1, the value set on failure by showError, a failed decode or the final
         * error branch.
         */
        public synchronized boolean isLoading() {
            return loadState == 1;
        }

        public synchronized void setLoadState(int loadState) {
            this.loadState = loadState;
        }

        /**
         * The local-path test is delegated to LocalPathUtils.
         */
        public boolean isLocalFile() {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, patchRedirect, false, 1298,
                    new Class[]{}, Boolean.TYPE);
            if (result.isSupported) {
                return (Boolean) result.result;
            }
            return LocalPathUtils.isLocalFile(url);
        }

        public boolean isRemoteFile() {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, patchRedirect, false, 1299,
                    new Class[]{}, Boolean.TYPE);
            if (result.isSupported) {
                return (Boolean) result.result;
            }
            // An empty or null path is never reported as remote.
            if (TextUtils.isEmpty(url)) {
                return false;
            } else {
                return !LocalPathUtils.isLocalFile(url);
            }
        }
    }
}
