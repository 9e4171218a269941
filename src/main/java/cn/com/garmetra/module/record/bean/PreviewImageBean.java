/*
 * Carries the image lists and current position for a preview screen. allImageList keeps the
 * caller's list itself, while selectImageList is a new shallow copy, so later changes to either
 * selection list don't affect the other; an empty input yields an empty, non-null list.
 */
package cn.com.garmetra.module.record.bean;

import cn.com.garmetra.service.record.util.RecordUtils;

import com.sn.lib.utils.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class PreviewImageBean {


    public List<ImageItem> allImageList;
    public List<ImageItem> selectImageList;
    public int currIndex;

    public PreviewImageBean(List<ImageItem> allImageList, List<ImageItem> selectImageList, int currIndex) {
        this.allImageList = allImageList;
        this.selectImageList = new ArrayList<>();
        if (!RecordUtils.isCollectionEmpty(selectImageList)) {
            this.selectImageList.addAll(selectImageList);
        }
        this.currIndex = currIndex;
    }


}
