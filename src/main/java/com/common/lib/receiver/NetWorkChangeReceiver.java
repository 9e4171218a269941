/*
 * Turns connectivity broadcasts into a local app broadcast that is sent only when the connected
 * state actually flips. onReceive schedules run one second later on the handler. run then compares
 * the current state with the last known one and, on a change, sends the local broadcast.
 */
package com.common.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.NetworkUtils;

public class NetWorkChangeReceiver extends BroadcastReceiver implements Runnable {

    public static final String TAG = "NetWorkChangeReceiver";

    private Context context;

    private Handler handler = new Handler();

    /**
     * Static, so every instance shares it, and it starts as connected. A first check that finds
     * the network down therefore notifies, while one that finds it up does not.
     */
    private static boolean sIsConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Check the connection a moment later, once the network state has settled
        handler.postDelayed(this, 1000);
    }

    @Override
    public void run() {
        boolean isConnect = NetworkUtils.isNetworkConnected();
        LogUtils.log(TAG, new Object[]{"isConnect:" + isConnect + " sIsConnect:" + sIsConnected});
        if (isConnect == sIsConnected) return;
        sIsConnected = isConnect;
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        try {
            LogUtils.log(TAG, new Object[]{"dealNetType"});
            // Carries no extras, so listeners must query the network state themselves.
            Intent mNetIntent = new Intent("ACTION_LOCAL_STATE_CHANGED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(mNetIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
