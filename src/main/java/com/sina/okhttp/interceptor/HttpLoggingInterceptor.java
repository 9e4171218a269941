/*
 * Logs each okhttp call through java.util.logging at a chosen level of detail. At NONE, intercept
 * does no logging work. Otherwise it logs the request, times chain.proceed and passes the response
 * to logResponse, which may return a rebuilt response whose body was read for logging. printLevel
 * is volatile, so the next call on any thread sees a new level. The logger and log level are plain
 * fields.
 */
package com.sina.okhttp.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * 打印请求和响应的日志拦截器
 */
public class HttpLoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * How much is printed: NONE nothing, BASIC the request and status lines, HEADERS also the
     * headers, BODY also text bodies.
     */
    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    /**
     * Starts at NONE, so nothing is logged until setPrintLevel raises it.
     */
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel;
    private Logger logger;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        if (level == null) throw new NullPointerException("printLevel == null. Use Level.NONE instead.");
        printLevel = level;
    }

    /**
     * The java.util.logging level the lines are written at.
     */
    public void setLogLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    private void log(String message) {
        // Without setLogLevel, lines are written at INFO.
        logger.log(colorLevel == null ? java.util.logging.Level.INFO : colorLevel, message);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Checked on every call. A NONE call does no formatting and no body copying.
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }

        logRequest(request);

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        // tookMs is taken before logResponse reads any body, so at BODY level the body download is
        // not part of the figure.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        return logResponse(response, tookMs);
    }

    private void logRequest(Request request) {
        boolean logBody = printLevel == Level.BODY;
        // HEADERS and BODY both print headers. The body is printed only at BODY, and only inside
        // the header branch.
        boolean logHeaders = printLevel == Level.BODY || printLevel == Level.HEADERS;
        RequestBody requestBody = request.body();
        try {
            log("--> " + request.method() + ' ' + request.url());
            if (logHeaders) {
                Headers headers = request.headers();
                for (int i = 0, count = headers.size(); i < count; i++) {
                    log("\t" + headers.name(i) + ": " + headers.value(i));
                }
                if (logBody && requestBody != null && isPlaintext(requestBody.contentType())) {
                    Buffer buffer = new Buffer();
                    // The body is written into a separate Buffer only to produce the log text.
                    requestBody.writeTo(buffer);
                    log("\tbody:" + buffer.readString(charsetOf(requestBody.contentType())));
                }
            }
        } catch (Exception e) {
            // Logging errors are swallowed so they never fail the request, and the finally block
            // still prints the END line.
            e.printStackTrace();
        } finally {
            log("--> END " + request.method());
        }
    }

    /**
     * Only a text body is read, and it is read through a copy so the caller still gets the whole
     * body.
     */
    private Response logResponse(Response response, long tookMs) {
        boolean logBody = printLevel == Level.BODY;
        boolean logHeaders = printLevel == Level.BODY || printLevel == Level.HEADERS;
        try {
            log("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url() + " (" + tookMs + "ms)");
            if (logHeaders) {
                Headers headers = response.headers();
                for (int i = 0, count = headers.size(); i < count; i++) {
                    log("\t" + headers.name(i) + ": " + headers.value(i));
                }
                ResponseBody body = response.body();
                if (logBody && body != null && isPlaintext(body.contentType())) {
                    // bytes() consumes the original body. The response is rebuilt over the same
                    // bytes because returning the original would give the caller a body that has
                    // already been read.
                    byte[] bytes = body.bytes();
                    MediaType contentType = body.contentType();
                    log("\tbody:" + new String(bytes, charsetOf(contentType)));
                    return response.newBuilder().body(ResponseBody.create(contentType, bytes)).build();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            log("<-- END HTTP");
        }
        return response;
    }

    private static Charset charsetOf(MediaType contentType) {
        // charset(UTF8) returns the declared charset or UTF8 as the fallback. For example,
        // application/json with no charset is decoded as UTF-8.
        Charset charset = contentType != null ? contentType.charset(UTF8) : UTF8;
        return charset == null ? UTF8 : charset;
    }

    private static boolean isPlaintext(MediaType mediaType) {
        if (mediaType == null) return false;
        // Example: text/plain passes on its type, and application/json passes because its subtype
        // contains json. image/png fails both tests, so its body is never printed.
        if (mediaType.type() != null && mediaType.type().equals("text")) {
            return true;
        }
        String subtype = mediaType.subtype();
        if (subtype != null) {
            subtype = subtype.toLowerCase();
            return subtype.contains("x-www-form-urlencoded") || subtype.contains("json") || subtype.contains("xml") || subtype.contains("html");
        }
        return false;
    }
}
