/*
 * Describes one API request on top of the shared request base. It fixes the response body type to
 * HttpResponse, takes its base URL from ServerUrls when constructed, and keeps the class that the
 * response's data object is later parsed into. getUrl assembles the base URL, path and query,
 * passes the result through the URL processor, and may swap the global host for a replacement URL.
 */
package cn.com.garmetra.lib.base.net;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.config.server.ServerUrls;

import java.net.URLEncoder;
import java.security.InvalidParameterException;

public abstract class BaseApi<T>
    extends com.common.lib.net.request.BaseRequest<HttpResponse> {

  /**
   * Target type for the data object; HttpClient parses the response's data JSON into it whenever
   * both are non-null.
   */
  protected Class<T> dataClass;

  public abstract String getPath();

  public BaseApi(Class<T> dataClass) {
    super(HttpResponse.class);
    baseUrl = ServerUrls.getBaseUrl();
    this.dataClass = dataClass;
  }

  @Override
  public String getUrl() {

    if (baseUrl == null) {
      throw new InvalidParameterException("must set baseUrl for API request");
    }

    if (!TextUtils.isEmpty(fullUrl)) {
      // 直接使用完整的 url
      return fullUrl;
    } else {
      String url = baseUrl;
      String query = buildParamString(null);
      // When no query string is built, url stays the bare baseUrl without getPath().
      if (query != null) {
        url = baseUrl + getPath() + "?" + query;
      }
      url = urlProcessor.process(baseUrl, url);
      // global url
      if (ServerUrls.getBaseUrl().equals(baseUrl)) {
        // Only requests on the global base URL record globalUrl, and the replacement below
        // rewrites that field, so it uses whatever globalUrl last held.
        globalUrl = url;
      }
      // replace global url
      if (!TextUtils.isEmpty(getReplaceUrl())) {
        url = globalUrl.replaceFirst(ServerUrls.getBaseUrl(), getReplaceUrl());
      }
      return url;
    }
  }

  @Override
  public String getUrlWithParams() {
    StringBuilder params = new StringBuilder();
    String query = buildQuery((String) null);
    String absoluteUrl = getHost();
    if (query != null) {
      params.append(String.format("", absoluteUrl, query));
    } else {
      return absoluteUrl;
    }
    return params.toString();
  }

  /**
   * Joins the non-empty keys as key=value pairs separated by '&', after an optional prefix, and
   * reports each pair to the URL processor. A value whose encoding throws is written as empty. For
   * example, {a: "x y"} with no prefix yields a=x+y.
   */
  private String buildQuery(String extra) {
    StringBuilder params = new StringBuilder(1024);

    if (!TextUtils.isEmpty(extra)) {
      params.append(extra);
    }
    String key, val;
    for (String k : queryParams.keySet()) {
      key = k;
      if (TextUtils.isEmpty(key)) {
        continue;
      }
      val = "";
      try {
        val = URLEncoder.encode(queryParams.get(key));
      } catch (Exception exception) {
        exception.printStackTrace();
      }
      if (params.length() != 0) {
        params.append("&");
      }
      params.append(key);
      params.append("=");
      params.append(val);
      urlProcessor.onParam(key, val);

    }

    return params.toString();

  }

  public Class<T> getDataClass() {
    return dataClass;
  }

  @Override
  public String toString() {
    return "ApiBase{"
        + "baseUrl='" + baseUrl
        + '\''
        + ", headers=" + headers
        + ", params=" + queryParams + '}';
  }


  public interface Callback extends com.common.lib.net.request.BaseRequest.Listener {

  }

}
