package com.sina.hybridlib.bean;

/**
 * 资源包的增量补丁：补丁的下载地址和合成后完整包的 md5 校验值
 */
public interface IZipResPatch {

    String getDownloadUrl();

    String getResMD5();
}
