/*
 * Applies a list of configuration modules on a background pool. post rejects a null or empty list
 * with SwitchConfig(false) and otherwise queues a PostTask. The task passes the modules to
 * ConfigCenter.updateMods, saves the flattened items only while isColdBoot is set, then posts
 * SwitchConfig(true).
 */
package com.sina.configcenter.core;

import android.util.Log;

import com.sina.configcenter.ConfigCenter;
import com.sina.configcenter.bean.ConfigItemBean;
import com.sina.configcenter.bean.ConfigModBean;
import com.sina.configcenter.constant.ConfigConstants;
import com.sina.configcenter.model.SwitchConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConfigPoster {
    private static volatile ConfigPoster instance;
    private ExecutorService executor;

    private ConfigPoster() {
        // A cached pool starts a new thread when none is idle, so tasks from separate post calls
        // can run at the same time.
        executor = Executors.newCachedThreadPool(new NamedThreadFactory("ConfigPost"));
    }

    public static ConfigPoster getInstance() {
        if (instance == null) {
            synchronized (ConfigPoster.class) {
                if (instance == null) instance = new ConfigPoster();
            }
        }
        return instance;
    }

    public void post(List<ConfigModBean> mods) {
        if (mods == null || mods.size() == 0) {
            EventBus.getDefault().post(new SwitchConfig(false));
            return;
        }
        PostTask task = new PostTask(mods);
        executor.execute(task);
    }

    private class PostTask implements Runnable {

        private List<ConfigModBean> mods;

        public PostTask(List<ConfigModBean> mods) {
            this.mods = mods;
        }

        @Override
        public void run() {
            if (mods == null) {
                EventBus.getDefault().post(new SwitchConfig(false));
                return;
            }
            List<ConfigModBean> mList = mods;
            List<ConfigItemBean> itemList = new ArrayList<>();
            // Flattens the items of every non-null module, so two modules with three and two items
            // give a five-item list; the list passed to updateMods still contains any null
            // modules.
            for (ConfigModBean mod : mList) {
                if (mod == null) continue;
                itemList.addAll(mod.getItems());
            }
            //local cache refresh
            Log.d("ConfigCenter", "--isColdBoot--" + ConfigConstants.isColdBoot);
            ConfigCenter.getInstance().updateMods(mList);

            // The class lock makes the check and the clear one step, so of concurrent tasks only
            // the first saves items and later ones skip saving.
            synchronized (ConfigPoster.class) {
                if (ConfigConstants.isColdBoot) {
                    //cached
                    ConfigCenter.getInstance().saveItems(itemList);
                    ConfigConstants.isColdBoot = false;
                }
            }
            Log.d("ConfigCenter", "--ConfigPostRunnable->+run()->" + itemList.size());
            EventBus.getDefault().post(new SwitchConfig(true));
        }
    }
}
