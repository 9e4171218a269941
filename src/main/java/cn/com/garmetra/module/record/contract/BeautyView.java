package cn.com.garmetra.module.record.contract;

import cn.com.garmetra.module.record.bean.BeautyBodyType;
import cn.com.garmetra.module.record.bean.BeautyFaceType;
import cn.com.garmetra.module.record.bean.BeautyFilterType;

import com.sn.lib.mvp.MvpView;

import java.util.List;

/**
 * showFaceTypes and showFilterTypes pass the selected entry with the list; showBodyTypes passes
 * none. getFilterName returns a String, not a BeautyFilterType.
 */
public interface BeautyView extends MvpView {
    /**
     * 显示脸部类型
     *
     * @param types 脸部类型
     */
    void showFaceTypes(List<BeautyFaceType> types, BeautyFaceType selected);

    /**
     * 显示身体类型
     *
     * @param types 身体类型
     */
    void showBodyTypes(List<BeautyBodyType> types);

    /**
     * 显示滤镜
     *
     * @param types           滤镜类型
     * @param filterTypeValue 滤镜类型
     */
    void showFilterTypes(List<BeautyFilterType> types, BeautyFilterType filterTypeValue);

    /**
     * 获取滤镜类型
     *
     * @return 滤镜类型
     */
    String getFilterName();

    /**
     * 选择滤镜
     *
     * @param filterType 类型
     */
    void selectFilter(BeautyFilterType filterType);
}
