/* Stand-in for Tencent's QQ sign-in SDK (a sign-in service); not that SDK. No QQ sign-in runs here, so no result
 * is ever handed to a listener. */
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {

    public int login(android.app.Activity activity, String scope, IUiListener listener) {
        return -1;
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }
}
