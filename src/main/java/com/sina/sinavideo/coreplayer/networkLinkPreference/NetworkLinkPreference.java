/*
 * Bridges to a native library that probes candidate server IPs for live stream URLs and rewrites a
 * URL to use the best one. The static block loads the library and turns pinging on before any
 * native method runs. getFinalUrl chains two native calls: it gets the optimal link for a URL,
 * then rebuilds the URL with that IP.
 */
package com.sina.sinavideo.coreplayer.networkLinkPreference;

import android.util.Log;

public class NetworkLinkPreference {
    static{
        try{
            System.loadLibrary("NetworkLinkPreference");
            setPingSwitchState(true);
        }catch(UnsatisfiedLinkError e){
            Log.i("TAG", "e = " + e.toString());
        } catch (Exception e) {
            Log.i("TAG", "e = " + e.toString());
        }
    }
    //获取对流分析两个ip信息后得到最佳链路
    public native static LinkInfo getOptimalLinkResult(String url);
    //探测直播流地址
    public native static int probeStreamURL(String[] urls);
    //记录下移动端网络状态所属类型
    public native static void networkChanged(int netType);
    //获取ping ip的相关信息
    public native static String getPingDebugInfo();
    //清除原有直播流测速结果缓存
    public native static void cleanCache();
    //设置服务器地址
    public native static void settingInkeServer(String url);
    //设置用户信息
    public native static void settingUserId(String userID);
    //根据输入的直播流地址和新的ip地址,生成新的直播流地址
    public native static String rebuildStreamURL(String URL, String newIp);
    //设置ping开关状态
    public native static void setPingSwitchState(boolean state);

    public static String getFinalUrl(String oldUrl){
        LinkInfo linkInfo = getOptimalLinkResult(oldUrl);
        // Rebuilds when the native result names an IP or reports a level above 1. Otherwise, as
        // with an empty IP at level 1, the caller gets oldUrl back unchanged.
        if (!linkInfo.optimalIp.isEmpty() || linkInfo.optimalLevel > 1){
            return rebuildStreamURL(oldUrl, linkInfo.optimalIp);
        } else {
            return oldUrl;
        }
    }
}
