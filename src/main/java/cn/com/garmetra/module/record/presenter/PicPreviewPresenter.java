/*
 * Shows an image-preview screen from a shared record cache: it hands the view the full image list,
 * the selected images and the current index.
 */
package cn.com.garmetra.module.record.presenter;

import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.module.record.bean.PreviewImageBean;
import cn.com.garmetra.module.record.cache.RecordCache;
import cn.com.garmetra.module.record.contract.ImageSelectView;

public class PicPreviewPresenter extends BaseBiuBiuPresenter<ImageSelectView>{


    private PreviewImageBean previewImageBean;


    /**
     * 显示当前预览图片
     */
    public void showPreview() {
        if (RecordCache.getInstance().getPreviewCache() != null) {
            // Calls apply(0) on the cached provider and casts the result; nothing is shown when no
            // cache is set.
            previewImageBean = (PreviewImageBean) RecordCache.getInstance().getPreviewCache().apply(0);
            mView.showSelection(previewImageBean.allImageList, previewImageBean.selectImageList, previewImageBean.currIndex);
        }
    }
}
