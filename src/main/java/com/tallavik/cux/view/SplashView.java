/*
 * Contract for reporting server errors or no network and for supplying the landing intent.
 */
package com.tallavik.cux.view;

import android.content.Intent;

public interface SplashView {
    void serverError(String msg);

    Intent getLandingActivityIntent();
    void noNetwork();
}
