/*
 * Serves WebView image requests through Glide's file cache, returning a response whose body is the
 * read end of a pipe. For an http URL with an image extension, it opens the pipe, starts an
 * asynchronous Glide file load and returns at once. When the file is ready, a LimitedThreadPool
 * task writes its bytes into the write end. The listener and that task close the write end on
 * every path, so the reader reaches end of stream instead of waiting. Returning null leaves the
 * request to the WebView's own loading.
 */
package com.sina.hybridlib;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sina.hybridlib.util.FileUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageResourceInterceptor {


    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {

        // Non-empty URLs that do not begin with http (https included), such as file or data URLs,
        // are left to the WebView.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            return null;
        }

        String lowerUrl = url.toLowerCase();
        if (lowerUrl.endsWith(".jpg") || lowerUrl.endsWith("gif") || lowerUrl.endsWith("webp") || lowerUrl.endsWith("png")) {
            // Checked before opening the pipe so no pipe is made when the pool has no room; the
            // pool can still refuse the later task, which is handled after tryExecute.
            if (!LimitedThreadPool.getInstance().isAvailable()) {
                return null;
            }

            ParcelFileDescriptor[] pip;
            OutputStream out = null;
            FileInputStream in;

            try {

                // createPipe gives the read end at index 0 and the write end at index 1; the
                // AssetFileDescriptor with length -1 reads until the writer closes.
                pip = ParcelFileDescriptor.createPipe();
                out = new ParcelFileDescriptor.AutoCloseOutputStream(pip[1]);
                in = (new AssetFileDescriptor(pip[0], 0, -1)).createInputStream();
            } catch (Exception e) {
                // If the pipe or a stream cannot be made, the write end is closed when it exists
                // and the request falls back to normal loading.
                closeStreams(out, null);
                return null;
            }

            try {
                OutputStream finalOut = out;
                // the image file is written into the pipe on a worker thread once Glide has it
                Glide.with(webView).asFile().load(url.trim()).listener(new RequestListener<File>() {
                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        final String path = resource.getAbsolutePath();
                        if (webView == null || TextUtils.isEmpty(path)) {
                            closeStreams(finalOut, null);
                            return false;
                        }
                        boolean success = LimitedThreadPool.getInstance().tryExecute(new Runnable() {
                            @Override
                            public void run() {
                                if (webView == null) {
                                    closeStreams(finalOut, null);
                                    return;
                                }
                                if (!TextUtils.isEmpty(path)) {
                                    try {
                                        finalOut.write(FileUtils.readBytes(path));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        closeStreams(finalOut, null);
                                        return;
                                    }
                                    closeStreams(finalOut, null);
                                } else {
                                    closeStreams(finalOut, null);
                                }
                            }
                        });
                        // A rejected task means nobody will write, so the write end is closed at
                        // once and the reader sees an empty body.
                        if (!success) {
                            closeStreams(finalOut, null);
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        closeStreams(finalOut, null);
                        return false;
                    }
                }).submit();

                // Returned before the image arrives; reads from this stream block until bytes are
                // written or the write end closes.
                return new WebResourceResponse(getMimeType(lowerUrl), "UTF-8", in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * Maps the extension to a MIME type, defaulting to image/png; '.../a.gif' gives image/gif,
     * while a URL ending in 'gif' without a dot gets image/png.
     */
    private String getMimeType(String url) {
        String mineType = "image/png";
        if (url.endsWith(".jpg")) {
            mineType = "image/jpeg";
        } else if (url.endsWith(".gif")) {
            mineType = "image/gif";
        } else if (url.endsWith(".png")) {
            mineType = "image/png";
        } else if (url.endsWith(".webp")) {
            mineType = "image/webp";
        }
        return mineType;
    }

    /**
     * Closes each non-null stream on its own, logging rather than rethrowing failures, so a failed
     * close does not skip the other.
     */
    private static void closeStreams(OutputStream o, InputStream i) {
        if (o != null) {
            try {
                o.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (i != null) {
            try {
                i.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Lock lock = new Lock();
    static final class Lock {
    }


}
