// Stand-in for the OPPO (ColorOS) push SDK callback (com.coloros.mcssdk.callback.PushCallback).
package com.coloros.mcssdk.callback;

/**
 * Register result: response code 0 means success, registerID is the token.
 */
public interface PushCallback {

    void onRegister(int responseCode, String registerID);
}
