/*
 * Produces the signature string sent as the GWAUTH header by merging the api's POST params into
 * its query params and passing them to HttpSigner.
 */
package cn.com.garmetra.lib.base.net;

import android.text.TextUtils;

import cn.com.garmetra.httpsign.HttpSignException;
import cn.com.garmetra.httpsign.HttpSigner;

import com.sn.lib.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public class RequestSigner {

  public static String sign(BaseApi api) {
    ConcurrentMap<String, String> paramMap = api.getParams();
    Map<String, String> post = api.getPostParams();
    if (post != null && post.size() != 0) {
      for (Map.Entry<String, String> entry : post.entrySet()) {
        String key = entry.getKey();
        String val = entry.getValue();
        // POST entries with an empty key or value are left out of the signed set; the others
        // overwrite any query param with the same key.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
          paramMap.put(key, val);
        }
      }
    }
    String queryString = "";
    try {
      queryString = HttpSigner.signParams(paramMap, queryString);
    } catch (HttpSignException | LinkageError e) {
      LogUtils.logException(e);
    }
    return queryString;
  }
}
