/*
 * Config-center listener that reads the search hint from an item and stores it synchronously under
 * the key search_hint_sp in the search_sp preference file, where other code can read it. A null
 * item or null data is only logged. Parse or storage failures are logged as errors, and the stored
 * value is left as it was.
 */
package cn.com.garmetra.lib.base.configcenter.business;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.configcenter.bean.SearchConfigBean;

import com.sina.configcenter.base.ConfigBusiness;
import com.sina.configcenter.bean.ConfigItemBean;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.PreferenceUtils;

public class SearchConfigListener extends ConfigBusiness {
    String tag = "SearchBusiness";

    public SearchConfigListener(String model) {
        super(model);
    }

    @Override
    public void onUpdate(ConfigItemBean configItemBean) {
        updateSearchConfig(configItemBean);
    }

    public void updateSearchConfig(ConfigItemBean configItemBean) {
        if (configItemBean != null && configItemBean.getData() != null) {
            LogUtils.debug(tag, "updateConfig configItemBean.getData()=" + configItemBean.getData());
            try {
                // Round-trips the data through JSON so that Gson can map it onto SearchConfigBean.
                SearchConfigBean searchConfigBean = GsonUtils.getGson().fromJson(GsonUtils.getGson().toJson(configItemBean.getData()), SearchConfigBean.class);
                if (searchConfigBean != null) {
                    String mSearchHint = searchConfigBean.getSearchHint();
                    LogUtils.debug(tag, "mSearchHint=" + mSearchHint);
                    PreferenceUtils messagePref = new PreferenceUtils(AppContext.getContext(), "search_sp");
                    // A missing hint in the data is written as null here.
                    messagePref.putStringSync("search_hint_sp", mSearchHint);
                }
            } catch (Exception e) {
                LogUtils.error(e, "updateMessageChannelConfig Exception: ");
            }
        } else {
            LogUtils.debug(tag, "updateConfig configItemBean=" + configItemBean);
        }
    }
}
