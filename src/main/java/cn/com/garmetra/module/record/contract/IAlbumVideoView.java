package cn.com.garmetra.module.record.contract;

/**
 * 相册选视频页面
 */
public interface IAlbumVideoView extends VideoPickView {
}
