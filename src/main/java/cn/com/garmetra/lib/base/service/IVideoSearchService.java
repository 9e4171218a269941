package cn.com.garmetra.lib.base.service;

/**
 * 视频搜索服务
 *
 */
public interface IVideoSearchService extends IDetailVideoListService {

}
