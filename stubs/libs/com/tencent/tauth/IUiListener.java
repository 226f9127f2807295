/* Stand-in for Tencent's QQ sign-in SDK (a sign-in service); not that SDK. */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
