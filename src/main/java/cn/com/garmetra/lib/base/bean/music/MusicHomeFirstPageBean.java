package cn.com.garmetra.lib.base.bean.music;

import com.common.lib.model.BaseModel;

public class MusicHomeFirstPageBean implements BaseModel {

}
