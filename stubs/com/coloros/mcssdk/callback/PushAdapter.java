// Stand-in for the OPPO (ColorOS) push SDK callback adapter (com.coloros.mcssdk.callback.PushAdapter).
package com.coloros.mcssdk.callback;

/**
 * Empty PushCallback; apps override what they need.
 */
public class PushAdapter implements PushCallback {

    @Override
    public void onRegister(int responseCode, String registerID) {
    }
}
