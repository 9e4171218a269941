/*
 * Config-center listener that converts an item's data into a GkQeListBean. It then passes the
 * comma-separated gklist words to GkHelper.addWords and the qelist words to GkHelper.removeWords,
 * adding first and then removing. A null item does nothing, and any parse or helper failure is
 * caught and printed.
 */
package cn.com.garmetra.lib.base.configcenter.business;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.gk.bean.GkQeListBean;

import com.common.lib.gk.GkHelper;
import com.sina.configcenter.base.ConfigBusiness;
import com.sina.configcenter.bean.ConfigItemBean;
import com.sn.lib.utils.GsonUtils;

public class GkQeConfigListener extends ConfigBusiness {
    public GkQeConfigListener(String model) {
        super(model);
    }

    @Override
    public void onUpdate(ConfigItemBean configItemBean) {
        if (configItemBean != null) {
            try {
                // Serializing getData() back to JSON and parsing it again turns the loosely typed
                // data into the typed bean.
                GkQeListBean list = GsonUtils.getGson().fromJson(GsonUtils.getGson().toJson(configItemBean.getData()), GkQeListBean.class);
                if (list != null) {
                    String gklist = list.getGklist();
                    if (!TextUtils.isEmpty(gklist)) {
                        // For example, "a,b" becomes the two words "a" and "b", while an empty or
                        // null list skips the call.
                        GkHelper.getInstance().addWords(gklist.split(","));
                    }
                    String qelist = list.getQelist();
                    if (!TextUtils.isEmpty(qelist)) {
                        GkHelper.getInstance().removeWords(qelist.split(","));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
