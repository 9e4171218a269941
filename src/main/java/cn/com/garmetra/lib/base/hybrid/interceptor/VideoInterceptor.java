/*
 * Interface for a cache from which a deleted video can be removed by its id.
 */
package cn.com.garmetra.lib.base.hybrid.interceptor;

public interface VideoInterceptor {

    void removeVideo(String videoId);
}
