/*
 * Receives checkSensitiveWords outcomes: started, failed with message, or passed.
 */
package cn.com.garmetra.lib.base.service.listener;

public interface ResultListener {

    void onCheckStarted();

    void onError(String msg);

    void onPassed();
}
