/*
 * Common envelope of an API response: a status code with a message, a response time, two uni
 * strings and a generic data payload, plus named status constants that callers compare against.
 */
package cn.com.garmetra.lib.base.net;

import com.common.lib.model.BaseModel;

/**
 * Api 请求公共返回数据
 */
public class BaseBean<T> implements BaseModel {
  /** 成功 */
  public static final int STATUS_OK = 0;
  /** 失败 */
  public static final int STATUS_FAIL = -1;
  /** 请求 token */
  public static final int REQUEST_TOKEN = 0x9C40;
  /** 刷新 token */
  public static final int REFRESH_TOKEN = 0x9C41;
  /** 提醒登录 */
  public static final int REMIND_LOGIN = 0x9C42;
  /** 需要实名认证 */
  public static final int STATUS_NEED_REAL_NAME = -4;
  /**
   * 登录过期
   */
  public static final int STATUS_LOGIN_EXPIRED = -3;
  /**
   * 未知异常
   */
  public static final int STATUS_UNKNOW = -8001;

  /**
   * Status code, to be compared with the constants above.
   */
  protected int status;
  protected String msg;
  protected long resTime;
  protected String uni;
  protected String localUni;
  protected T data;

  /**
   *
   * @param status 请求状态码
   */
  public final void setStatus(int status) {
    this.status = status;
  }

  public final int getStatus() {
    return status;
  }

  /**
   * True only for STATUS_OK (0); every other value, including the token and login codes, counts as
   * not OK.
   */
  public boolean isStatusOK() {
    return status == STATUS_OK;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public long getResTime() {
    return resTime;
  }

  public void setResTime(long resTime) {
    this.resTime = resTime;
  }

  public String getUni() {
    return uni;
  }

  public void setUni(String uni) {
    this.uni = uni;
  }

  public String getLocalUni() {
    return localUni;
  }

  public void setLocalUni(String localUni) {
    this.localUni = localUni;
  }

  public T getData() {
    return data;
  }

  public void setData(T data) {
    this.data = data;
  }
}
