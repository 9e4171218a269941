package cn.com.garmetra.module.record.contract;

import cn.com.garmetra.module.record.bean.BeautyFilterType;

import com.sina.sinavideo.IVideoSdkShortVideo;
import com.sn.lib.mvp.MvpView;

import java.util.List;

/**
 * Here the selection is an int, not a BeautyFilterType as in BeautyView. setMagicFilter takes the
 * video SDK's own enum.
 */
public interface FilterView extends MvpView {
    /**
     * 显示滤镜
     *
     * @param filterTypes  滤镜
     * @param selectedType 选择的滤镜类型
     */
    void showFilters(List<BeautyFilterType> filterTypes, int selectedType);

    /**
     * 设置magic滤镜类型
     *
     * @param type 滤镜类型
     */
    void setMagicFilter(IVideoSdkShortVideo.eMagicFilterType type);

    /**
     * 设置滤镜程度
     *
     * @param progress 程度
     */
    void setFilterLevel(int progress);
}
