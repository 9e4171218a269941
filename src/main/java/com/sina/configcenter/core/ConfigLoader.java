/*
 * Fetches configuration and hands its module list to ConfigPoster. pull sends the request through
 * ConfigRequestProxy; a response with data is posted, and a missing response or missing data posts
 * SwitchConfig(false). When the requester reports a first boot instead, the bundled
 * localConfigCenter.json asset is parsed and posted, but only while ConfigConstants.isFirstBoot is
 * true, and that flag is cleared before reading.
 */
package com.sina.configcenter.core;

import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.sina.configcenter.ConfigCenter;
import com.sina.configcenter.bean.ConfigCenterBean;
import com.sina.configcenter.bean.ConfigDataBean;
import com.sina.configcenter.constant.ConfigConstants;
import com.sina.configcenter.model.SwitchConfig;
import com.sina.configcenter.request.ConfigRequestProxy;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConfigLoader {

    public static void pull(String requestUrl) {

        ConfigRequestProxy.getInstance().request(requestUrl, new ConfigCallback() {
            @Override
            public void onSuccess(ConfigCenterBean response) {
                Log.d("ConfigCenter", "--PullConfig-->pull()->" + response);
                // The status code is not checked; only a null response or null data leads to
                // SwitchConfig(false).
                if (response == null || response.getData() == null) {
                    EventBus.getDefault().post(new SwitchConfig(false));
                } else {
                    ConfigPoster.getInstance().post(response.getData().getList());
                }
            }

            @Override
            public void onFirstBoot() {
                Log.e("ConfigCenter", "--ConfigConstants.isFirstBoot-->" + ConfigConstants.isFirstBoot);
                loadLocalConfig();
            }
        });

    }

    private static void loadLocalConfig() {
        // Clearing the flag first means a second onFirstBoot call skips the asset and posts
        // SwitchConfig(false).
        if (ConfigConstants.isFirstBoot) {
            ConfigConstants.isFirstBoot = false;
            //读取本地配置
            String json = readAsset("localConfigCenter.json");
            Log.d("ConfigCenter", "--json-->" + json);
            Gson gson = new Gson();
            ConfigDataBean localConfigBean = gson.fromJson(json, ConfigDataBean.class);
            // Gson returns null for an empty string, so an unreadable asset, which makes readAsset
            // return an empty string, also ends here.
            if (localConfigBean == null || localConfigBean.getList() == null) {
                EventBus.getDefault().post(new SwitchConfig(false));
                return;
            } else {
                ConfigPoster.getInstance().post(localConfigBean.getList());
            }
        } else {
            EventBus.getDefault().post(new SwitchConfig(false));
        }
    }

    /**
     * Reads an asset through ConfigCenter's context line by line; line breaks are dropped, which
     * JSON parsing tolerates, and an IOException yields whatever was read before it, possibly
     * nothing.
     */
    private static String readAsset(String fileName) {
        String res = "";
        StringBuilder  stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            AssetManager assets = ConfigCenter.getInstance().context.getAssets();
            bufferedReader = new BufferedReader(new InputStreamReader(assets.open(fileName)));
            String line;
            while ((line = bufferedReader.readLine()) != null){
                stringBuilder.append(line);
            }
        }  catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        res = stringBuilder.toString();
        return res;
    }


}
