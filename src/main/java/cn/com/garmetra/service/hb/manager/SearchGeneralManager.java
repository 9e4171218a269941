/*
 * Serves general search results for a keyword. It answers from the held list through tryPlayCached
 * when it can, and otherwise fetches the page through SearchGeneralRequest and loadVideoList.
 */
package cn.com.garmetra.service.hb.manager;

import cn.com.garmetra.lib.base.service.ISearchGeneralService;
import cn.com.garmetra.service.hb.request.SearchGeneralRequest;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/hb_service/search_general_service")
public class SearchGeneralManager extends VideoListManager implements ISearchGeneralService {

    @Override
    public void loadVideoPage(String path, String cursor, String keyword) {
        if (tryPlayCached(path, cursor)) {
            return;
        }
        loadVideoList(path, cursor, new SearchGeneralRequest(keyword, cursor));
    }
}
