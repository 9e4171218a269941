package cn.com.garmetra.lib.base.service;

/**
 * 综合搜索服务
 *
 */
public interface ISearchGeneralService extends IDetailVideoListService {

}
