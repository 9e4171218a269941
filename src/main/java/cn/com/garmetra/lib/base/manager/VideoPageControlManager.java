/*
 * Caps the number of live video-page activities by keeping weak references to them and finishing
 * the oldest when an addition pushes the list past maxPlayerCount. Pages call addPage on entry and
 * removePage on exit, and only removePage shrinks the list. updateConfig replaces the cap from
 * config-center data; the cap is static and read on every addPage.
 */
package cn.com.garmetra.lib.base.manager;

import android.app.Activity;

import cn.com.garmetra.lib.base.configcenter.bean.VideoPlayConfigBean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.configcenter.bean.ConfigItemBean;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class VideoPageControlManager {
    public static ChangeQuickRedirect redirect;

    /**
     * Default cap, replaced whenever updateConfig parses a valid number.
     */
    private static int maxPlayerCount = 5;

    private static volatile VideoPageControlManager instance;

    private VideoPageControlManager() {
    }

    /**
     * Weak references let finished activities be collected even when removePage has not yet been
     * called.
     */
    private ArrayList<WeakReference<Activity>> activities = new ArrayList<>();


    public static VideoPageControlManager getInstance() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, redirect, true, 433, new Class[0], VideoPageControlManager.class);
        if (proxyResult.isSupported) {
            return (VideoPageControlManager) proxyResult.result;
        }

        if (instance == null) {
            synchronized (VideoPageControlManager.class) {
                if (instance == null) {
                    instance = new VideoPageControlManager();
                }
            }
        }
        return instance;
    }

    //将Activity弱引用放入集合中
    public void addPage(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, redirect, false, 434, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            LogUtils.d("VideoPageControlManager", new Object[]{"addVideoPageList"});
            if (this.activities == null) {
                this.activities = new ArrayList<>();
            }
            final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);

            activities.add(activityWeakReference);
            //超过最大播放个数后，结束第一个已有的播放页面
            if (activities.size() > maxPlayerCount) {
                Activity firstActivity = activities.get(0).get();
                // Skips an entry whose activity was already collected or destroyed, since there is
                // nothing left to finish.
                if (firstActivity != null && !firstActivity.isDestroyed()) {
                    LogUtils.d("VideoPageControlManager", new Object[]{"finish"});
                    firstActivity.finish();
                }
            }
        } catch (Exception e) {
            LogUtils.printException(e);
        }
    }

    //从退出的Activity集合中移除弱引用
    public void removePage(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, redirect, false, 435, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
        // Removes every entry equal to the activity, so duplicate adds are cleared too; entries
        // whose activity was collected return null and are left in place.
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity next = iterator.next().get();
            if (activity.equals(next)) {
                LogUtils.d("VideoPageControlManager", new Object[]{"removeVideoPageList"});
                iterator.remove();
            }
        }
    }

    public void updateConfig(ConfigItemBean configItemBean) {
        if (PatchProxy.proxy(new Object[]{configItemBean}, this, redirect, false, 436, new Class[]{ConfigItemBean.class}, Void.TYPE).isSupported) {
            return;
        }
        if (configItemBean == null || configItemBean.getData() == null) {
            LogUtils.d("VideoPageControlManager", new Object[]{"configItemBean == null || configItemBean.getData() == null"});
        } else {
            LogUtils.d("VideoPageControlManager", new Object[]{"configItemBean.getData():" + configItemBean.getData()});
            try {
                // The data is turned into JSON and read back into VideoPlayConfigBean, then its
                // string is parsed, for example "3" gives a cap of 3; a missing or non-numeric
                // value throws and is caught, leaving the previous cap.
                maxPlayerCount = Integer.parseInt(
                        GsonUtils.getGson().fromJson(GsonUtils.getGson().toJson(configItemBean.getData()), VideoPlayConfigBean.class).getmMaxPlayerCount());
            } catch (Exception e) {
                LogUtils.d("VideoPageControlManager", new Object[]{"updateVideoPlayConfigBean Exception: "});
            }
        }
    }
}
