package com.sina.okhttp.handler;

import com.sina.http.convert.Converter;
import com.sina.okhttp.mediatype.JsonHelper;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 默认的响应转换：按请求的 responseClass 把 okhttp 响应转成对应类型，其余类型按 json 解析
 */
public class DefaultRequestHandler implements Converter<Object, Response> {

    /**
     * Without a response class the body is returned as a String.
     */
    @Override
    public Object convert(Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }

    /**
     * InputStream hands over the open stream, which the caller must close; byte[] and String read
     * the whole body; okhttp3.Response is returned as is; any other class is parsed from JSON.
     */
    @Override
    public Object convert(Response response, Class<Object> clazz) throws Throwable {
        if (clazz == null) {
            return convert(response);
        }
        if (Response.class.isAssignableFrom(clazz)) {
            return response;
        }
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        if (java.io.InputStream.class.isAssignableFrom(clazz)) {
            return body.byteStream();
        }
        if (byte[].class.equals(clazz)) {
            return body.bytes();
        }
        String string = body.string();
        if (String.class.equals(clazz)) {
            return string;
        }
        return JsonHelper.getGson().fromJson(string, clazz);
    }
}
