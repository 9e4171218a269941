package cn.com.garmetra.module.record.contract;

import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.bean.ImageItem;

import java.util.List;

/**
 * maxNum comes with each call, so the limit can differ from call to call.
 */
public interface ImageSelectView extends MvpView {
    /**
     * 显示选择
     *
     * @param selectItems 已选择
     * @param photoItems  照片
     */
    void showSelection(List<ImageItem> selectItems, List<ImageItem> photoItems, int maxNum);
}
