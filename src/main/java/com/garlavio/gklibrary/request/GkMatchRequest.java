/*
 * Requests match results for a list of ids. A successful, non-empty response goes to
 * HitCache.updateGkHitsWithIds with updateCache true, flag as requestCache and the same ids list
 * for pruning. With null or empty ids the constructor returns early and sets neither the ids nor
 * the callback.
 */
package com.garlavio.gklibrary.request;

import com.sina.http.model.Response;
import com.garlavio.gklibrary.bean.GkItemBean;
import com.garlavio.gklibrary.cache.HitCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GkMatchRequest extends BaseRequest {

    private List<String> ids;

    public GkMatchRequest(final List<String> ids, final boolean flag) {
        super(GkItemBean.class);
        if (ids == null || ids.size() == 0)return;

        this.ids = ids;

        setCallback(new com.sina.http.callback.DefaultCallback<GkItemBean>() {
            @Override
            public void onSuccess(Response<GkItemBean> response) {
                // Failed HTTP calls, a non-zero code or an empty hit map are dropped without
                // touching the cache, and onError does nothing, so errors are dropped the same
                // way.
                if (response == null || !response.isSuccessful())return;
                GkItemBean bean = response.body();
                if (bean == null || !bean.isOkAndHasData())return;
                Map<String, GkItemBean.HitRes> data = bean.hit;
                HitCache.getInstance().updateGkHitsWithIds(true, data, flag, ids);
            }

            @Override
            public void onError(Response<GkItemBean> response) {

            }
        });
    }

    @Override
    protected String getUrl() {
        return "http://gk.example/v1/gkmatch";
    }

    @Override
    protected Map<String, String> getQueryParams() {

        // Ids are joined with commas into one id parameter: [a, b, c] gives id=a,b,c.
        if (ids == null || ids.isEmpty()) return super.getQueryParams();
        StringBuilder builder = new StringBuilder();
        final int size = ids.size();
        for (int i = 0; i < size; i++){
            builder.append(ids.get(i));
            if (i < size - 1){
                builder.append(",");
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", builder.toString());
        return params;
    }
}
