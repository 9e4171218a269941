/*
 * Builds and starts one Glide load from a fluent chain of calls. The host (a Context or support
 * Fragment), the source model, the output type and an ImageOptions are collected on the instance.
 * buildTarget turns them into a Glide RequestBuilder, applies the options converted by
 * toGlideOptions, and then either preloads or loads into an ImageView, a plain View or a discarded
 * target. The instance registers itself as Glide's RequestListener, so its two callbacks report
 * progress, remove the source from RequestTracker, and pass the outcome to the queued listeners
 * before requestListener.
 */
package com.sina.image.loader.config;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;
import com.sina.log.core.Logger;
import com.sina.image.loader.ImageOptions;
import com.sina.image.loader.ImageRequestBuilder;
import com.sina.image.loader.ImageRequestListener;
import com.sina.image.loader.ImageTarget;
import com.sina.image.loader.RequestTracker;
import com.sina.image.loader.progress.ProgressListener;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageRequest implements
        RequestListener,
        ImageRequestBuilder<RequestTarget>
{

    private Context context;
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;
    private View view;

    /**
     * Holds a single REQUEST_* bit because it is assigned, never ORed. The constructors set
     * REQUEST_DRAWABLE and asBitmap replaces it with REQUEST_BITMAP.
     */
    private int requestType;

    private Drawable errorDrawable;
    private Drawable placeholder;
    private Drawable fallbackDrawable;

    private ProgressListener loadCallback;
    private ImageRequestListener requestListener;

    /**
     * Listeners that are used up by the first result: both Glide callbacks copy this list and
     * clear it before calling them.
     */
    private List<ImageRequestListener> listeners;

    private int borderWidth;
    private boolean circleCrop;

    /**
     * Created on first use by options(). If no builder method touched it before buildTarget,
     * toGlideOptions receives null and no RequestOptions are applied.
     */
    private ImageOptions options;

    /**
     * Model passed to Glide's load, and also the key used to register and unregister progress with
     * RequestTracker. A null value makes buildTarget return null.
     */
    private Object source;

    private ImageView imageView;
    private View viewTarget;

    private boolean preload;

    /**
     * Request-level bits read by hasFlag, separate from the ImageOptions flags. Bit 4 wraps the
     * view target with clearOnDetach.
     */
    private int flags;

    /**
     * Starts as a drawable request with an empty listener list. The Context is later turned into
     * Glide.with(Context) by buildTarget.
     */
    ImageRequest(Context context) {
        requestType = REQUEST_DRAWABLE;
        listeners = new ArrayList<>();
        flags = 0;
        this.context = context;
    }

    ImageRequest(android.support.v4.app.Fragment fragment) {
        requestType = REQUEST_DRAWABLE;
        listeners = new ArrayList<>();
        flags = 0;
        this.supportFragment = fragment;
    }

    @Override
    public ImageRequest source(@Nullable String url) {
        source = url;
        return this;
    }

    @Override
    public ImageRequest source(@Nullable File file) {
        source = file;
        return this;
    }

    @Override
    public ImageRequest asBitmap() {
        requestType = REQUEST_BITMAP;
        return this;
    }

    /**
     * Lazily creates the options, so every builder method below can write into it without a null
     * check.
     */
    public ImageOptions options() {
        if (options == null) {
            options = ImageOptions.create();
        }
        return options;
    }

    /**
     * The id reaches Glide only through toGlideOptions, where getPriority is converted by
     * toDiskStrategy when the options carry bit 4.
     */
    @Override
    public ImageRequest placeholderRes(int placeholderResId) {
        options().setPriority(placeholderResId);
        return this;
    }

    @Override
    public ImageRequest error(@DrawableRes int errorResId) {
        options().setPlaceholder(errorResId);
        return this;
    }

    @Override
    public ImageRequest fallbackRes(@DrawableRes int fallbackResId) {
        options().setFallback(fallbackResId);
        return this;
    }

    @Override
    public ImageRequest applyOverride(int width, int height) {
        options().setSize(width, height);
        return this;
    }

    /**
     * toGlideOptions reads this value back through getDuration, only when bit 134217728 is set.
     * Code 3 there selects circleCrop.
     */
    @Override
    public ImageRequest dontAnimate() {
        options().setDuration(3);
        return this;
    }

    /**
     * Code 4 is turned into Glide's centerCrop by the getDuration switch in toGlideOptions.
     */
    @Override
    public ImageRequest centerCrop() {
        options().setDuration(4);
        return this;
    }

    @Override
    public ImageRequest clearCache() {
        // Code 5 is turned into a CropCircleTransformation by the getDuration switch in
        // toGlideOptions.
        options().setDuration(5);
        return this;
    }

    @Override
    public ImageRequestBuilder crop(int type, int offsetX, int offsetY) {
        options().setScaleType(type, offsetX, offsetY);
        return this;
    }

    @Override
    public ImageRequest override(int dx, int dy) {
        options().setOffset(7, dx, dy);
        return this;
    }

    private boolean hasFlag(int flag) {
        return hasBit(flags, flag);
    }

    /**
     * Only records the view; nothing is loaded until buildTarget runs.
     */
    @Override
    public ImageRequest into(ImageView target) {
        this.imageView = target;
        return this;
    }

    @Override
    public ImageTarget buildTarget() {
        // A host and a source are both required. Without either, nothing is loaded and null is
        // returned.
        if (!hasSource() || source == null) {
            return null;
        }

        RequestManager requestManager;
        // Hosts are tried in this order: context, supportFragment, fragment, view. Glide.with can
        // throw, so a failure is logged and treated the same as having no manager.
        try {
            if (context != null) {
                requestManager = Glide.with(context);
            } else if (supportFragment != null) {
                requestManager = Glide.with(supportFragment);
            } else if (fragment != null) {
                requestManager = Glide.with(fragment);
            } else if (view != null) {
                requestManager = Glide.with(view);
            } else {
                requestManager = null;
            }
        } catch (Exception e) {
            Logger.logException("Exception: ", e);
            requestManager = null;
        }
        if (requestManager == null) {
            Logger.log("requestManager is null");
            return null;
        }
        RequestBuilder baseRequest;
        // Bits are tested in a fixed order. Since requestType holds one bit, asBitmap (4) takes
        // the first branch, and the default 2 matches none of the tests and ends in asDrawable.
        if (hasBit(requestType, REQUEST_BITMAP)) {
            baseRequest = requestManager.asBitmap();
        } else if (hasBit(requestType, REQUEST_GIF)) {
            // Locks decoding to GifDrawable for GIF requests.
            baseRequest = requestManager.as(GifDrawable.class).apply(RequestOptions.decodeTypeOf(GifDrawable.class).lock());
        } else if (hasBit(requestType, REQUEST_FILE)) {
            baseRequest = requestManager.asFile();
        } else if (hasBit(requestType, REQUEST_OBJECT)) {
            baseRequest = requestManager.downloadOnly();
        } else {
            baseRequest = requestManager.asDrawable();
        }
        RequestBuilder request;
        // Each known runtime type is cast so that Glide's matching typed load overload is chosen.
        // Any other object goes through load(Object).
        if (String.class.isInstance(source)) {
            request = baseRequest.load(String.class.cast(source));
        } else if (Bitmap.class.isInstance(source)) {
            request = baseRequest.load(Bitmap.class.cast(source));
        } else if (Drawable.class.isInstance(source)) {
            request = baseRequest.load(Drawable.class.cast(source));
        } else if (Uri.class.isInstance(source)) {
            request = baseRequest.load(Uri.class.cast(source));
        } else if (File.class.isInstance(source)) {
            request = baseRequest.load(File.class.cast(source));
        } else if (Integer.class.isInstance(source)) {
            request = baseRequest.load(Integer.class.cast(source));
        } else if (URL.class.isInstance(source)) {
            request = baseRequest.load(URL.class.cast(source));
        } else if (byte[].class.isInstance(source)) {
            request = baseRequest.load(byte[].class.cast(source));
        } else {
            request = baseRequest.load(source);
        }

        // When options is null, toGlideOptions returns null and Glide keeps its defaults.
        RequestOptions requestOptions = toGlideOptions(options);
        if (requestOptions != null) {
            request.apply(requestOptions);
        }

        // bit 2 of the request flags: cross-fade transition
        if (hasFlag(2)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DrawableCrossFadeFactory.Builder cropCircleOpts;
                // A positive borderWidth is passed as the cross-fade duration in milliseconds;
                // otherwise the builder keeps its default duration.
                if (borderWidth > 0) {
                    cropCircleOpts = new DrawableCrossFadeFactory.Builder(borderWidth);
                } else {
                    cropCircleOpts = new DrawableCrossFadeFactory.Builder();
                }
                cropCircleOpts.setCrossFadeEnabled(circleCrop);

                // Bitmap requests need BitmapTransitionOptions; every other type gets
                // DrawableTransitionOptions.
                request.transition(hasBit(requestType, REQUEST_BITMAP) ?
                        BitmapTransitionOptions.withCrossFade(cropCircleOpts) :
                        DrawableTransitionOptions.withCrossFade(cropCircleOpts));
            }
        }

        // Registered before the load starts so that progress for this source reaches loadCallback.
        // Both Glide callbacks below unregister it again.
        RequestTracker.getInstance().register(source, loadCallback);

        // Sends Glide's completion to onLoadFailed and onResourceReady in this class.
        request.listener(ImageRequest.this);

        if (preload) {
            Target r;
            // Bit 512 is the same override-size bit that toGlideOptions applies, so the preload
            // uses those dimensions. Without it, preload() loads at the original size.
            if (options().hasFlag(512L)) {
                r = request.preload(options().getWidth(), options().getHeight());
            } else {
                r = request.preload();
            }
            return new RequestTarget(r);
        } else {
            Target r = null;
            // An ImageView takes precedence over viewTarget. Request bit 4 wraps the Glide target
            // with clearOnDetach, so the load is cleared when the view detaches.
            if (imageView != null) {
                if (!hasFlag(4)) {
                    r = request.into(imageView);
                } else {
                    if (hasBit(requestType, REQUEST_BITMAP)) {
                        r = request.into(new BitmapImageViewTarget(imageView).clearOnDetach());
                    } else {
                        r = request.into(new DrawableImageViewTarget(imageView).clearOnDetach());
                    }
                }
            } else if (viewTarget != null) {
                ViewTarget target = createViewTarget(
                        viewTarget,
                        hasBit(requestType, REQUEST_BITMAP),
                        hasBit(requestType, REQUEST_GIF),
                        hasBit(requestType, REQUEST_FILE),
                        hasBit(requestType, REQUEST_OBJECT)
                );
                if (!hasFlag(4)) {
                    r = request.into(target);
                } else {
                    r = request.into(target.clearOnDetach());
                }
            } else {
                // The load still starts, but into a target whose result is ignored and not kept. r
                // stays null, so this branch returns null.
                request.into(emptyTarget());
            }
            // Drawables stored on this request are pushed straight to the target in this order,
            // right after the load starts, separately from any placeholder given through options.
            if (r != null) {
                if (placeholder != null) {
                    r.onLoadStarted(placeholder);
                }
                if (errorDrawable != null) {
                    r.onLoadFailed(errorDrawable);
                }
                if (fallbackDrawable != null) {
                    r.onLoadCleared(fallbackDrawable);
                }
            }

            return r != null ? new RequestTarget(r) : null;
        }
    }

    /**
     * Reports progress 0 with code -1 and unregisters the source before notifying anyone. The list
     * is copied and cleared first, so each queued listener runs at most once. When one listener
     * returns true, the remaining ones are dropped without being called, and true also tells Glide
     * not to call the target's onLoadFailed. requestListener is asked only when no queued listener
     * consumed the event.
     */
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
        int errorId = -1;
        if (loadCallback != null) {
            loadCallback.onProgress(source, 0.0D, errorId);
        }
        RequestTracker.getInstance().unregister(source);
        if (!listeners.isEmpty()) {
            List<ImageRequestListener> listeners = new ArrayList<>(this.listeners);
            this.listeners.clear();
            for (ImageRequestListener listener : listeners) {
                if (listener.onException(e, model)) {
                    return true;
                }
            }
        }
        if (requestListener != null) {
            return requestListener.onException(e, model);
        }
        return false;
    }

    /**
     * Mirrors onLoadFailed, but reports progress 100 with code 3. Returning true stops Glide from
     * handing the resource to the target.
     */
    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        int errorId = 3;
        if (loadCallback != null) {
            loadCallback.onProgress(source, 100D, errorId);
        }
        RequestTracker.getInstance().unregister(source);
        if (!listeners.isEmpty()) {
            List<ImageRequestListener> listeners = new ArrayList<>(this.listeners);
            this.listeners.clear();
            for (ImageRequestListener listener : listeners) {
                if (listener.onResourceReady(resource, model)) {
                    return true;
                }
            }
        }
        if (requestListener != null) {
            return requestListener.onResourceReady(resource, model);
        }
        return false;
    }

    /**
     * Checks only the Glide host fields; buildTarget checks the image model separately.
     */
    private boolean hasSource() {
        return context != null
                || fragment != null
                || supportFragment != null
                || view != null;
    }

    /**
     * Target that ignores the result. It is sized to the override dimensions when options bit 512
     * is set, and uses SimpleTarget's default original size otherwise.
     */
    @NonNull
    private SimpleTarget emptyTarget() {
        if (options().hasFlag(512L)) {
            return new SimpleTarget(options().getWidth(), options().getHeight()) {
                @Override
                public void onResourceReady(@NonNull Object o, @Nullable Transition transition) {
                }
            };
        } else {
            return new SimpleTarget() {
                @Override
                public void onResourceReady(@NonNull Object o, @Nullable Transition transition) {
                }
            };
        }
    }

    /**
     * Builds a ViewTarget that shows the result as the view's background. buildTarget passes the
     * BITMAP, GIF, FILE and OBJECT bits in that order, so isDrawable is true for GIF requests and
     * skipUpdate is true for OBJECT requests, which leave the view unchanged. Only the first true
     * flag decides how the resource is converted.
     */
    @NonNull
    private ViewTarget createViewTarget(final View view,
                                       final boolean isBitmap,
                                       final boolean isDrawable,
                                       final boolean isFile,
                                       final boolean skipUpdate) {
        return new ViewTarget(view) {

            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                if (skipUpdate) {
                    return;
                }
                View v = getView();
                Drawable drawable = null;
                if (isBitmap) {
                    Bitmap bitmap = Bitmap.class.cast(resource);
                    // Uses the view's Resources so the BitmapDrawable gets the view's display
                    // density.
                    drawable = new BitmapDrawable(v.getResources(), bitmap);
                } else if (isDrawable) {
                    drawable = (Drawable) GifDrawable.class.cast(resource);
                } else if (isFile) {
                    File file = File.class.cast(resource);
                    if (file != null) {
                        // Decodes the file on the thread that delivers the result. If the path
                        // cannot be decoded, the result is null and the existing background is
                        // kept.
                        drawable = BitmapDrawable.createFromPath(file.getAbsolutePath());
                    }
                } else {
                    drawable = Drawable.class.cast(resource);
                }
                if (drawable != null) {
                    v.setBackgroundDrawable(drawable);
                }
            }
        };
    }

    /**
     * Distinct powers of two, so hasBit can test each one on its own. The value 2 is never tested
     * in buildTarget and therefore selects the asDrawable default.
     */
    private static final int REQUEST_DRAWABLE = 2;
    private static final int REQUEST_BITMAP = 4;
    private static final int REQUEST_GIF = 8;
    private static final int REQUEST_FILE = 16;
    private static final int REQUEST_OBJECT = 32;

    /**
     * Converts ImageOptions into a new RequestOptions. Each bit of the options' flags gates
     * exactly one Glide setting, and clear bits leave Glide's defaults. Returns null for null
     * options, which buildTarget treats as applying nothing.
     */
    public static RequestOptions toGlideOptions(ImageOptions options) {
        if (options == null) {
            return null;
        }
        RequestOptions glideOptions = new RequestOptions();
        if (options.hasFlag(2L)) {
            glideOptions.sizeMultiplier(options.getSizeMultiplier());
        }
        if (options.hasFlag(4L)) {
            glideOptions.diskCacheStrategy(toDiskStrategy(options.getPriority()));
        }
        if (options.hasFlag(8L)) {
            glideOptions.priority(toPriority(options.getRetryCount()));
        }
        // Bits 16 and 32 both set fallback, 64 and 2048 both set error, and 128 and 1024 both set
        // placeholder. When both bits of a pair are set, both calls run and the later call in this
        // sequence is applied last.
        if (options.hasFlag(16L)) {
            glideOptions.fallback(options.getFallbackDrawable());
        }
        if (options.hasFlag(32L)) {
            glideOptions.fallback(options.getFallbackId());
        }
        if (options.hasFlag(64L)) {
            glideOptions.error(options.getErrorDrawable());
        }
        if (options.hasFlag(128L)) {
            glideOptions.placeholder(options.getPlaceholderId());
        }
        if (options.hasFlag(256L)) {
            glideOptions.skipMemoryCache(options.isSkipCache());
        }
        if (options.hasFlag(512L)) {
            glideOptions.override(options.getWidth(), options.getHeight());
        }
        if (options.hasFlag(1024L)) {
            glideOptions.placeholder(options.getPlaceholderDrawable());
        }
        if (options.hasFlag(2048L)) {
            glideOptions.error(options.getErrorId());
        }
        if (options.hasFlag(4096L)) {
            glideOptions.theme(options.getTheme());
        }
        if (options.hasFlag(8192L)) {
            glideOptions.useAnimationPool(options.isAnimated());
        }
        if (options.hasFlag(32768L)) {
            glideOptions.timeout(options.getMaxWidth());
        }
        if (options.hasFlag(131072L)) {
            glideOptions.encodeFormat(options.getCompressFormat());
        }
        if (options.hasFlag(262144L)) {
            glideOptions.encodeQuality(options.getQuality());
        }
        if (options.hasFlag(524288L)) {
            glideOptions.format(toDecodeFormat(options.getRotation()));
        }
        if (options.hasFlag(1048576L)) {
            glideOptions.dontTransform();
        }
        if (options.hasFlag(16384L)) {
            glideOptions.dontAnimate();
        }
        if (options.hasFlag(65536L)) {
            glideOptions.disallowHardwareConfig();
        }

        // Custom transformations are collected so that a single transforms call can apply them
        // together, in the order added: blur, colour filter, grayscale, crop, mask, rounded
        // corners.
        List<Transformation> transformations = new ArrayList<>();

        if (options.hasFlag(4194304L)) {
            transformations.add(new jp.wasabeef.glide.transformations.BlurTransformation(options.getMaxHeight(),
                    options.getMinWidth()));
        }
        if (options.hasFlag(8388608L)) {
            transformations.add(new jp.wasabeef.glide.transformations.ColorFilterTransformation(options.getMinHeight()));
        }
        if (options.hasFlag(16777216L)) {
            transformations.add(new jp.wasabeef.glide.transformations.GrayscaleTransformation());
        }
        if (options.hasFlag(134217728L)) {
            // Codes 1 to 4 set Glide's built-in scale option directly, codes 5 to 8 add a
            // transformation to the list, and any other value adds nothing. For example, 7 adds a
            // CENTER CropTransformation whose width and height come from getOffsetX and
            // getOffsetY.
            switch (options.getDuration()) {
                case 1:
                    glideOptions.fitCenter();
                    break;
                case 2:
                    glideOptions.centerInside();
                    break;
                case 3:
                    glideOptions.circleCrop();
                    break;
                case 4:
                    glideOptions.centerCrop();
                    break;
                case 5:
                    transformations.add(new jp.wasabeef.glide.transformations.CropCircleTransformation());
                    break;
                case 6:
                    transformations.add(new CropTransformation(
                            options.getOffsetX(),
                            options.getOffsetY(),
                            CropTransformation.CropType.TOP)
                    );
                    break;
                case 7:
                    transformations.add(new CropTransformation(
                            options.getOffsetX(),
                            options.getOffsetY(),
                            CropTransformation.CropType.CENTER)
                    );
                    break;
                case 8:
                    transformations.add(new CropTransformation(
                            options.getOffsetX(),
                            options.getOffsetY(),
                            CropTransformation.CropType.BOTTOM)
                    );
            }
        }
        if (options.hasFlag(33554432L)) {
            transformations.add(new jp.wasabeef.glide.transformations.MaskTransformation(options.getBorderWidth()));
        }
        if (options.hasFlag(67108864L)) {
            // The corner type is mapped from getShadowDy by toRoundedCornerType; for example, 6
            // rounds only the TOP corners.
            transformations.add(new RoundedCornersTransformation(
                    options.getShadowColor(),
                    options.getShadowRadius(),
                    toRoundedCornerType(options.getShadowDy()))
            );
        }
        // Called only when at least one transformation was collected.
        if (!transformations.isEmpty()) {
            glideOptions.transforms(transformations.toArray(new Transformation[transformations.size()]));
        }

        return glideOptions;
    }

    /**
     * Codes 1 to 9 each select a set of corners. Any other value, including 0, rounds all corners.
     */
    private static RoundedCornersTransformation.CornerType toRoundedCornerType(int cornerType) {
        switch (cornerType) {
            case 1:
                return RoundedCornersTransformation.CornerType.ALL;
            case 2:
                return RoundedCornersTransformation.CornerType.TOP_LEFT;
            case 3:
                return RoundedCornersTransformation.CornerType.TOP_RIGHT;
            case 4:
                return RoundedCornersTransformation.CornerType.BOTTOM_LEFT;
            case 5:
                return RoundedCornersTransformation.CornerType.BOTTOM_RIGHT;
            case 6:
                return RoundedCornersTransformation.CornerType.TOP;
            case 7:
                return RoundedCornersTransformation.CornerType.BOTTOM;
            case 8:
                return RoundedCornersTransformation.CornerType.LEFT;
            case 9:
                return RoundedCornersTransformation.CornerType.RIGHT;
        }
        return RoundedCornersTransformation.CornerType.ALL;
    }

    /**
     * Codes 1 and 2 both give ARGB_8888 and 3 gives RGB_565. Any other value keeps Glide's DEFAULT
     * format.
     */
    private static DecodeFormat toDecodeFormat(int rotation) {
        switch (rotation) {
            case 1:
                return DecodeFormat.PREFER_ARGB_8888;
            case 2:
                return DecodeFormat.PREFER_ARGB_8888;
            case 3:
                return DecodeFormat.PREFER_RGB_565;
        }
        return DecodeFormat.DEFAULT;
    }

    /**
     * Unknown codes, including 0, fall back to NONE, so they turn disk caching off instead of
     * using AUTOMATIC.
     */
    private static DiskCacheStrategy toDiskStrategy(int cacheStrategy) {
        switch (cacheStrategy) {
            case 1:
                return DiskCacheStrategy.ALL;
            case 2:
                return DiskCacheStrategy.NONE;
            case 3:
                return DiskCacheStrategy.DATA;
            case 4:
                return DiskCacheStrategy.RESOURCE;
            case 5:
                return DiskCacheStrategy.AUTOMATIC;
        }
        return DiskCacheStrategy.NONE;
    }

    /**
     * Unknown codes, including 0, fall back to NORMAL priority.
     */
    private static Priority toPriority(int priority) {
        switch (priority) {
            case 1:
                return Priority.LOW;
            case 2:
                return Priority.NORMAL;
            case 3:
                return Priority.HIGH;
            case 4:
                return Priority.IMMEDIATE;
        }
        return Priority.NORMAL;
    }

    /**
     * True when any bit of bit is set in flag. For example, hasBit(4, 4) is true and hasBit(2, 4)
     * is false.
     */
    private static boolean hasBit(int flag, int bit) {
        return (flag & bit) != 0;
    }
}
