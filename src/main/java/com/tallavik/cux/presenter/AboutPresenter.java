/*
 * Turns About-screen clicks into activity launches. Each handler reads the landing-page intent
 * carried by the current activity's intent and has IntentFactory turn it into either a web-view
 * intent or a feedback intent. It then starts that intent from the presenter's context. The
 * context must be an Activity, because every handler casts it to read its intent.
 */
package com.tallavik.cux.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tallavik.cux.R;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.view.AboutView;

public class AboutPresenter extends Presenter<AboutView>{

    public AboutPresenter(Activity context, AboutView view) {
        super(context, view);

    }
    public void onTermsOfServiceClicked(View v){
        // The web page's title and URL both come from string resources, so changing the target
        // page needs no code change.
        String title = mContext.getString(R.string.cux_terms_of_service);
        String url = mContext.getString(R.string.cux_terms_of_service_2);


        // This cast is why the constructor takes an Activity rather than a plain Context.
        Intent intent = (Intent) ((Activity)mContext).getIntent();
        Intent landingPageIntent  = IntentFactory.getLandingPageIntent(intent);

        landingPageIntent =  IntentFactory.CreateWebViewIntent(mContext,landingPageIntent,title,url);

        mContext.startActivity(landingPageIntent);


    }
    public void onPrivacyPolicyClicked(View v){


        String title = mContext.getString(R.string.cux_privacy_policy);
        String url = mContext.getString(R.string.cux_url_privacy_policy);


        Intent intent = (Intent) ((Activity)mContext).getIntent();
        Intent landingPageIntent  = IntentFactory.getLandingPageIntent(intent);


        landingPageIntent =  IntentFactory.CreateWebViewIntent(mContext,landingPageIntent,title,url);
        mContext.startActivity(landingPageIntent);


    }
    public void onSendFeedbackClicked(View v){

        Intent intent = (Intent) ((Activity)mContext).getIntent();
        Intent landingPageIntent  = IntentFactory.getLandingPageIntent(intent);
        landingPageIntent =  IntentFactory.CreateFeedbackIntent(mContext,landingPageIntent);

        mContext.startActivity(landingPageIntent);


    }

}
