/*
 * Marker type over IDetailVideoListService that adds no methods of its own.
 */
package cn.com.garmetra.lib.base.service;

public interface IVideoListByTagIdService extends IDetailVideoListService {

}
