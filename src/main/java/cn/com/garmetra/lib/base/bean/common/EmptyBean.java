package cn.com.garmetra.lib.base.bean.common;

import com.common.lib.model.BaseModel;

/**
 * 有时候接口要返回的东西是数据，而有时候是不要返回的东西。
 * 这个类设计的目的就是充当占位符，在有些情况下比较适用。
 */
public class EmptyBean implements BaseModel {
}
