/*
 * Implements BaseModel and declares no fields and no methods.
 */
package cn.com.garmetra.lib.base.bean;

import com.common.lib.model.BaseModel;

public class CookieBean implements BaseModel {
}
