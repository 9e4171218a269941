/*
 * Holds four lists of untyped maps kept as received. The class has no methods, so its private
 * fields can be reached only through reflection.
 */
package cn.com.garmetra.lib.base.bean.music;

import com.common.lib.model.BaseModel;

import java.util.List;
import java.util.Map;

/**
 * v1/music/collection 的数据, 原样交给音乐首页的网页: 分类、音乐、收藏的音乐、我上传的音乐
 */
public class MusicHomeFirstPageBean implements BaseModel {

    private List<Map<String, Object>> tags;
    private List<Map<String, Object>> musics;
    private List<Map<String, Object>> collectMusics;
    private List<Map<String, Object>> myMusics;
}
