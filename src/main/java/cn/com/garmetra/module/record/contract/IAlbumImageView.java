package cn.com.garmetra.module.record.contract;

/**
 * 相册选图片页面
 */
public interface IAlbumImageView extends ImagePreviewView {
}
