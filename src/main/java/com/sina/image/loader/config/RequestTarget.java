/*
 * Wraps the Glide Target returned by a started or preloaded load as an ImageTarget, which
 * buildTarget hands back to callers.
 */
package com.sina.image.loader.config;

import com.bumptech.glide.request.target.Target;
import com.sina.image.loader.ImageTarget;

public class RequestTarget extends ImageTarget<Target, Object> {
    protected RequestTarget(Target target) {
        super(target);
        this.target = target;
    }
}
