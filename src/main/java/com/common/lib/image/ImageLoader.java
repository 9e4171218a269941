/*
 * Front for image loading. A process-wide instance is reached through getInstance. Every factory
 * method returns a fresh Builder, and several builder methods are aliases for the same setting.
 * Builder only stores values. start copies them onto an ImageRequest from
 * com.sina.image.loader.config.ImageLoader in a fixed order: source, bitmap, placeholder, size
 * override, crop, rounded corners, target. It then calls buildTarget. The started flag makes
 * start, show and submit share one load per builder. init forwards to
 * com.sina.image.loader.ImageLoader.initialize.
 */
package com.common.lib.image;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.sina.image.loader.config.ImageRequest;

import java.io.File;

/**
 * 图片加载入口，基于 com.sina.image.loader（Glide）实现。
 * <p>
 * 用法：ImageLoader.getInstance().newRequest().with(context).load(url).into(imageView).start();
 * newRequest、newBuilder、builder 各自返回一个新的请求构造器；getLoader 返回加载器本身，用 with 开始一个请求。
 * 构造器只记录设置，start / show / submit 时才发起加载，每个构造器只加载一次。
 */
public class ImageLoader {

    /**
     * 按网络地址加载
     */
    private static final int TYPE_URL = 1;
    /**
     * 按本地文件路径加载
     */
    private static final int TYPE_FILE = 2;

    /**
     * Holder is initialized on the first getInstance call, and the JVM's class initialization
     * makes that creation happen once across threads.
     */
    private static class Holder {
        private static final ImageLoader INSTANCE = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return Holder.INSTANCE;
    }

    private ImageLoader() {
    }

    /**
     * 初始化图片加载框架，在 Application 启动时调用一次
     */
    public void init(Context context) {
        com.sina.image.loader.ImageLoader.initialize(context, 1);
    }

    public ImageLoader getLoader() {
        return this;
    }

    public Builder newRequest() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder();
    }

    public Builder builder() {
        return new Builder();
    }

    /**
     * Same as newRequest().with(context), saving one call.
     */
    public Builder with(Context context) {
        return new Builder().with(context);
    }

    /**
     * 一次图片加载的构造器
     */
    public static class Builder {
        private Context context;
        private Fragment fragment;
        /**
         * Only consulted when the source is a String; a File source is always loaded as a file.
         */
        private int type = TYPE_URL;
        private Object source;
        private ImageView target;
        private boolean bitmap;
        /**
         * 0 means unset for both ids, so resource id 0 cannot be used.
         */
        private int placeholderId;
        private int errorId;
        private int width;
        private int height;
        /**
         * 缩放 / 裁剪方式，取 ImageOptions 的 duration 码：3 圆形裁剪，4 centerCrop，0 不设置
         */
        private int scaleType;
        private boolean rounded;
        private int radius;
        private int margin;
        private int cornerType;
        /**
         * Set only once a load actually begins, so a call to start that returns early leaves the
         * builder usable.
         */
        private boolean started;

        /**
         * Setting a context clears any fragment, and with(Fragment) does the reverse, so the last
         * call decides which one start uses.
         */
        public Builder with(Context context) {
            this.context = context;
            this.fragment = null;
            return this;
        }

        public Builder with(Fragment fragment) {
            this.fragment = fragment;
            this.context = null;
            return this;
        }

        /**
         * 加载类型：{@link #TYPE_URL} 网络地址，{@link #TYPE_FILE} 本地文件路径
         */
        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder loadType(int type) {
            return type(type);
        }

        public Builder setMode(int type) {
            return type(type);
        }

        /**
         * Replaces any earlier source, including a File.
         */
        public Builder load(String url) {
            this.source = url;
            return this;
        }

        public Builder load(File file) {
            this.source = file;
            return this;
        }

        public Builder into(ImageView view) {
            this.target = view;
            return this;
        }

        public Builder asBitmap() {
            this.bitmap = true;
            return this;
        }

        public Builder placeholder(@DrawableRes int resId) {
            this.placeholderId = resId;
            return this;
        }

        public Builder error(@DrawableRes int resId) {
            this.errorId = resId;
            return this;
        }

        /**
         * 按指定宽高解码；宽或高不大于 0（例如 view 还没有布局）时按 view 的尺寸
         */
        public Builder resize(int width, int height) {
            // Example: resize(200, 0) applies no override, because start needs both sides greater
            // than 0.
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * centerCrop and asCircle write the same field, so whichever is called last decides the
         * crop.
         */
        public Builder centerCrop() {
            this.scaleType = 4;
            return this;
        }

        public Builder asCircle() {
            this.scaleType = 3;
            return this;
        }

        /**
         * 图标样式：圆形裁剪
         */
        public Builder asIcon() {
            return asCircle();
        }

        /**
         * 封面样式：居中裁剪铺满
         */
        public Builder asCover() {
            return centerCrop();
        }

        /**
         * 圆角：radius 圆角半径，margin 边距，cornerType 圆角位置（1 四角，2 左上，3 右上，4 左下，5 右下，
         * 6 上，7 下，8 左，9 右）
         */
        public Builder roundCorner(int radius, int margin, int cornerType) {
            // Stored with a flag, so radius 0 still sends a corner setting once this has been
            // called.
            this.rounded = true;
            this.radius = radius;
            this.margin = margin;
            this.cornerType = cornerType;
            return this;
        }

        public Builder transform(int radius, int margin, int cornerType) {
            return roundCorner(radius, margin, cornerType);
        }

        /**
         * 结束参数设置，之后继续设置来源和目标
         */
        public Builder build() {
            return this;
        }

        /**
         * 发起加载。没有 context / fragment、没有来源或已经加载过时什么也不做。
         */
        public void start() {
            // A builder with no source or no context and no fragment returns here without setting
            // started, so it can be completed and started later.
            if (started || source == null || (context == null && fragment == null)) {
                return;
            }
            started = true;
            ImageRequest request = context != null
                    ? com.sina.image.loader.config.ImageLoader.getInstance().createRequest(context)
                    : com.sina.image.loader.config.ImageLoader.getInstance().createRequest(fragment);
            // Example: load("/sdcard/a.jpg").type(TYPE_FILE) loads a File, while the same string
            // with the default TYPE_URL is passed on as a string.
            if (source instanceof String && type == TYPE_FILE) {
                request.source(new File((String) source));
            } else if (source instanceof File) {
                request.source((File) source);
            } else {
                request.source((String) source);
            }
            if (bitmap) {
                request.asBitmap();
            }
            // ImageOptions 只能设置占位图。Glide 加载失败且没有错误图时显示占位图，
            // 所以只设置了错误图时把它当作占位图使用。
            if (placeholderId != 0) {
                request.options().setPlaceholder(placeholderId);
            } else if (errorId != 0) {
                request.options().setPlaceholder(errorId);
            }
            if (width > 0 && height > 0) {
                request.applyOverride(width, height);
            }
            // scaleType is passed to crop as it is, with the other two arguments fixed at 0.
            if (scaleType != 0) {
                request.crop(scaleType, 0, 0);
            }
            if (rounded) {
                // The radius, margin and corner position given to roundCorner or transform are
                // passed to setShadow as they are.
                request.options().setShadow(radius, margin, cornerType);
            }
            // With no target the request is still built; buildTarget is called either way.
            if (target != null) {
                request.into(target);
            }
            request.buildTarget();
        }

        public void show() {
            start();
        }

        public void submit() {
            start();
        }
    }
}
