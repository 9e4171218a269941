/*
 * The publish screen hands the presenter its crop data and music metadata through the getters, and
 * the presenter sends back the uploader name, tags, a cover, and requests to hide loading or
 * close.
 */
package cn.com.garmetra.module.music.contract;

import cn.com.garmetra.module.music.bean.MusicCropPublishBean;
import cn.com.garmetra.module.music.bean.MusicEditTagBean;

import com.sn.lib.mvp.MvpView;

import java.util.List;

/** 音乐发布
 */
public interface MusicPublishView extends MvpView {

  /**获取发布页数据
   */
  MusicCropPublishBean getCropData();

  String getMusicPath();

  String getMusicTitle();

  String getMusicSize();

  String getMusicAuthor();

  String getMusicFrom();

  String getUploadButtonId();

  void setUploaderName(String name);

  /**发布后关闭页面
   */
  void finishEdit();

  void showCroppedCover();

  void setTags(List<MusicEditTagBean> tags);

  /**
   * 关闭loading
   */
  void hideLoading();
}
