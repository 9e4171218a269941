/*
 * Presenter for an image browser. It delegates loading, deleting and downloading images to an
 * IImageService that it fetches when the view attaches, so attachView must run before any other
 * method. Because isEventBusEnabled returns true, download updates arrive as OnDownloadImageAction
 * events on the main thread. Each event is routed to the ProgressView as progress, completion or
 * error for its image URL.
 */
package cn.com.garmetra.module.common.ui.presenter;

import android.graphics.Bitmap;

import cn.com.garmetra.lib.base.action.on.OnDownloadImageAction;
import cn.com.garmetra.lib.base.bean.on.OnDownloadImageBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.service.IImageService;
import cn.com.garmetra.module.common.ui.contract.ProgressView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageBrowserPresenter extends BaseBiuBiuPresenter<ProgressView> {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Null until attachView fetches it; the methods below dereference it directly.
     */
    IImageService imageService;

    @Override
    public void attachView(ProgressView view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1337, new Class[]{ProgressView.class}, Void.TYPE).isSupported) {
            return;
        }
        super.attachView(view);
        imageService = getService(IImageService.class);
    }

    public Bitmap getImageBitmap(String path) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{path}, this, changeQuickRedirect, false, 1338, new Class[]{String.class}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        } else {
            // Returns whatever the service loads, on the calling thread.
            return imageService.loadBitmap(path);
        }
    }

    public void deleteImage(String src) {
        if (PatchProxy.proxy(new Object[]{src}, this, changeQuickRedirect, false, 1339, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        imageService.deleteImage(src);
    }

    public void cacheImage(String imageUrl) {
        if (PatchProxy.proxy(new Object[]{imageUrl}, this, changeQuickRedirect, false, 1340, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Passes the presenter key with the URL; progress for this download comes back through
        // onDownloadImage.
        imageService.downloadImage(getPresenterKey(), imageUrl);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadImage(OnDownloadImageAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, changeQuickRedirect, false, 1341, new Class[]{OnDownloadImageAction.class}, Void.TYPE).isSupported) {
            return;
        }
        OnDownloadImageBean bean = action.getData();
        String url = bean.getImageUrl();
        float per = bean.getPercent();
        // A failure calls showError. A success with a percent of 100 or less, for example 40 or
        // exactly 100, calls showProgress. Only a value above 100, such as 101, calls showMessage.
        if(action.isSuccess()){
            if(per <= 100){
              view.showProgress(url, per);
            }else {
              view.showMessage(url);
            }
        }else {
          view.showError(url);
        }
    }


    @Override
    public boolean isEventBusEnabled() {
        // Lets the base presenter register with EventBus so the @Subscribe handler receives
        // events.
        return true;
    }
}
