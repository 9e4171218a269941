/*
 * Holds a list of ImageItem. The setter keeps the caller's list reference and the getter returns
 * that same list, so both sides share one list.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;
import com.sn.lib.utils.bean.ImageItem;

import java.util.List;

public class OnSelectImageChangeBean implements BaseModel {

    private List<ImageItem> imageItemList;

    public List<ImageItem> getImageItemList() {
        return imageItemList;
    }

    public void setImageItemList(List<ImageItem> imageItemList) {
        this.imageItemList = imageItemList;
    }
}
