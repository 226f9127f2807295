/*
 * Shows a static email confirmation screen that the OK button or the back button closes; it
 * supplies no presenter and does nothing on logout.
 */
package com.tallavik.cux.activity;

import android.os.Bundle;
import android.view.View;

import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.presenter.Presenter;

public class EmailConfirmScreen extends BaseActivity
{
    View okay;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_email_confirm);
        okay = findViewById(R.id.ok);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showBackButton();

    }

    @Override
    protected Presenter getPresenter()
    {
        // No presenter backs this screen, so null is returned.
        return null;
    }

    @Override
    protected void onLoggedOut()
    {

    }
}
