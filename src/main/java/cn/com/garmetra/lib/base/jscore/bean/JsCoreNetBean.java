/*
 * Plain holder for a response's resTime, uni, localUni and data, overriding BaseBean's accessors
 * so they read and write the fields declared here. The setters store values as given, with no
 * checks.
 */
package cn.com.garmetra.lib.base.jscore.bean;

import cn.com.garmetra.lib.base.net.BaseBean;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * base jscore net bean
 */
public class JsCoreNetBean extends BaseBean {

    public static ChangeQuickRedirect changeQuickRedirect;

    private long resTime;
    private String uni;
    private String localUni;
    /**
     * This is an untyped payload: getData returns it as Object, so callers cast it to the type
     * they stored.
     */
    private Object data;

    @Override
    public  long getResTime() {
        return resTime;
    }

    @Override
    public  void setResTime(long resTime) {
        this.resTime = resTime;
    }

    @Override
    public  String getUni() {
        return uni;
    }

    @Override
    public  void setUni(String uni) {
        this.uni = uni;
    }

    @Override
    public  String getLocalUni() {
        return localUni;
    }

    @Override
    public  void setLocalUni(String localUni) {
        this.localUni = localUni;
    }

    @Override
    public  Object getData() {
        return data;
    }

    @Override
    public  void setData(Object data) {
        this.data = data;
    }
}
