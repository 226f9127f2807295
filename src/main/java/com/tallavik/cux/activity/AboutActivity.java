/*
 * Shows an about screen whose title, version, subtext, logo, feedback button and terms section
 * come from the launching intent's extras, with the title and logo falling back to resource ids
 * from ConfigurationHelper. onCreate binds the views and creates the AboutPresenter before reading
 * extras, so the feedback click and getPresenter both hand work to that presenter. A logout
 * reported through onLoggedOut moves the user to a landing page and closes this screen.
 */
package com.tallavik.cux.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.presenter.AboutPresenter;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.view.AboutView;

public class AboutActivity extends BaseActivity implements View.OnClickListener, AboutView {

    private static final String TAG = AboutActivity.class.getSimpleName();
    private CuxV2AccentedButton mSendFeedback;
    private TextView softwareNotice, privacyPolicy, termsOfService, title, subtext, version;
    private ImageView logo;
    private boolean darkTheme;

    /**
     * Assigned in onCreate and returned by getPresenter, so it is null before onCreate runs.
     */
    private AboutPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_activity_about);
        mPresenter = new AboutPresenter(this, this);
        mSendFeedback = (CuxV2AccentedButton) findViewById(R.id.button_send_feedback);
        softwareNotice = (TextView) findViewById(R.id.softwareNotice);
        privacyPolicy = (TextView) findViewById(R.id.privacyPolicy);
        termsOfService = (TextView) findViewById(R.id.termsOfService);
        title = (TextView) findViewById(R.id.text_view_app_title);
        subtext = (TextView) findViewById(R.id.about_subtext);
        logo = (ImageView) findViewById(R.id.imageView_splash_logo);
        version = (TextView) findViewById(R.id.text_view_version);
        Intent intent = getIntent();
        // With no intent the screen finishes at once; the views are already bound, but no extras,
        // listener or back button are applied.
        if (intent == null)
            finish();
        else {
            // A missing extra means dark theme; here the value only feeds the terms setup below.
            darkTheme = intent.getBooleanExtra("darkTheme", true);
            // An explicit title string wins; otherwise the configured title resource id is applied
            // only when positive, so 0 or below leaves the layout's own text.
            if (intent.hasExtra("title"))
                title.setText(intent.getStringExtra("title"));
            else if (ConfigurationHelper.getInstance(this).getInt(ConfigurationHelper.KEY_INT_TITLE_RESOURCE) > 0)
                title.setText(ConfigurationHelper.getInstance(this).getInt(ConfigurationHelper.KEY_INT_TITLE_RESOURCE));
            if (intent.hasExtra("version"))
                version.setText(intent.getStringExtra("version"));
            if (intent.hasExtra("subtext"))
                subtext.setText(intent.getStringExtra("subtext"));
            // The logo likewise changes only when the configured icon resource id is positive.
            if (ConfigurationHelper.getInstance(this).getInt(ConfigurationHelper.KEY_INT_APP_ICON) > 0)
                logo.setImageResource(ConfigurationHelper.getInstance(this).getInt(ConfigurationHelper.KEY_INT_APP_ICON));
            // The feedback button and terms block are opt-in, because absent flags default to
            // false and hide them; the terms block is hidden through the notice's parent, so the
            // whole container goes.
            if (!intent.getBooleanExtra("showfeedback", false))
                mSendFeedback.setVisibility(View.GONE);
            if (!intent.getBooleanExtra("showTnc", false))
                ((View) softwareNotice.getParent()).setVisibility(View.GONE);
            else
                LoginUtils.setUpTermsAndCondition(this, termsOfService, privacyPolicy, softwareNotice, "#222222", intent.getStringExtra("softwareLicense"), darkTheme);
            mSendFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.onSendFeedbackClicked(v);
                }
            });

            showBackButton();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onLoggedOut() {
        // The landing page intent is derived from the intent that opened this screen and wrapped
        // in a start intent, and finish removes this activity afterwards.
        Intent landingPageIntent = IntentFactory.getLandingPageIntent(getIntent());
        startActivity(IntentFactory.CreateStartIntent(this, landingPageIntent, true, true));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow (android.R.id.home) behaves like the back key, and other items fall through
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
