// Stand-in for the Tencent QQ Open SDK's callback interface (com.tencent.tauth.IUiListener).
package com.tencent.tauth;

/**
 * Result of a QQ share or login: exactly one of the three methods is called per request.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
