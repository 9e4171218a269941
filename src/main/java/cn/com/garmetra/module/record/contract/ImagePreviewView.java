package cn.com.garmetra.module.record.contract;

import cn.com.garmetra.module.record.bean.PreviewImageBean;

import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.bean.AlbumFolder;
import com.sn.lib.utils.bean.ImageItem;

import java.util.List;

/**
 * View side of the image preview screen. showImages takes the selection as strings rather than
 * ImageItem objects. Loading can be set by flag or hidden by a separate call.
 */
public interface ImagePreviewView extends MvpView {
    /**
     * 选择内容
     *
     * @return 预览图片
     */
    PreviewImageBean getPreviewImage();

    /**
     * 显示相册
     *
     * @param albums 相册集合
     */
    void showAlbums(List<AlbumFolder<ImageItem>> albums);

    /**
     * 显示图片
     *
     * @param currentList 图片集合
     * @param selected    已选择图片
     */
    void showImages(List<ImageItem> currentList, List<String> selected);

    /**
     * 显示加载框
     */
    void setLoading(boolean isLoading);

    /**
     * 隐藏加载
     */
    void hideLoading();

    /**
     * 没有图片时显示空布局
     */
    void showEmpty();

    /**
     * 显示带说明文字的loading对话框
     */
    void showLoading(String message, boolean cancelable);

    /**
     * 显示预览
     *
     * @param selectItems 已选择图片
     */
    void showPreview(List<ImageItem> selectItems);

    /**
     * 获取标题
     *
     * @return 标题
     */
    String getTitle();

    /**
     * 获取保存路径
     *
     * @return 保存路径
     */
    String getSavePath();
}
