// Stand-in for the vivo push SDK action listener (com.vivo.push.IPushActionListener).
package com.vivo.push;

/**
 * Result of turnOnPush / turnOffPush; state 0 means success.
 */
public interface IPushActionListener {

    void onStateChanged(int state);
}
