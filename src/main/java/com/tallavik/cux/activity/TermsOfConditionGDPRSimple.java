/*
 * Shows the terms as a single text view and returns acceptance, with no per-section pages or
 * scrolling. It reads the tokens from the static TOSGetIntentService.lastResult, waiting for the
 * service's completion broadcast while a fetch runs, and enables agree once a result is present.
 * Agree finishes with RESULT_OK and the tokens as extras, which callers read back with
 * extractReadToken and extractConsentToken. Disagree only cancels, while back cancels and also
 * logs a signed-in user out.
 */
package com.tallavik.cux.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallavik.cux.R;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.dialogs.DeclineAgreement;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.services.TOSGetIntentService;
import com.tallavik.cux.utils.LoginUtils;
import com.tallavik.cux.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsOfConditionGDPRSimple extends AppCompatActivity {
    boolean bottomed = false;
    private TextView termsOfCondition;
    private FragmentPagerAdapter adapter;
    private CuxV2AccentedButton iagree;
    private CuxV2AccentedButton idisagree;
    private String scope;
    private int currentItem;
    /**
     * Read tokens of all sections joined with semicolons, in section order.
     */
    private StringBuffer readToken;
    private String finalToken;

    private FrameLayout switcher;

    Snackbar sb;

    /**
     * Clears the agree button's progress state and re-reads the result once the service broadcasts
     * completion.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iagree.reset();
                    procesJSONTOS();
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(completeReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(completeReceiver, new IntentFilter("com.tallavik.cux.services.TOSGetIntentService.KEY_FILTER_COMPLETED"));

        setContentView(R.layout.cux_tac_existing_gdpr_simple);

            termsOfCondition = findViewById(R.id.termsOfCondition);
            idisagree = findViewById(R.id.idisagree);

            // Delegates the setup of the terms text to LoginUtils with the given colour.
            LoginUtils.setUpTermsAndCondition(this, termsOfCondition, "#44d62c");



        iagree = findViewById(R.id.iagree);
        // Stays disabled until procesJSONTOS finds a result.
        iagree.setEnabled(false);
        iagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // Tokens are optional extras; without a parsed result, none are added.
                if(readToken!=null) {
                    data.putExtra("readToken",readToken.toString());
                }
                if (finalToken != null) {
                    data.putExtra("finalToken", finalToken);
                }
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        // Unlike back press, this cancels without logging out.
        idisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        procesJSONTOS();
    }

    /**
     * Retry shows progress on the agree button and restarts the service, and the result returns
     * through completeReceiver.
     */
    private void showRetry() {
        sb = Utils.createNoNetworkSnackbarPersistentWithRetry(TermsOfConditionGDPRSimple.this, findViewById(android.R.id.content),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sb.dismiss();
                        iagree.showProgress();
                        startService(TOSGetIntentService.create(TermsOfConditionGDPRSimple.this, scope));
                    }
                });
        sb.show();
    }

    /**
     * While a fetch is running, the agree button shows progress. With no result, a retry snackbar
     * appears; otherwise the tokens are collected. Agree is enabled even when parsing throws, so
     * the returned intent may then carry partial tokens or none.
     */
    private void procesJSONTOS() {
        if (TOSGetIntentService.isRunning && TOSGetIntentService.lastResult == null) {
            iagree.showProgress();
        } else if (TOSGetIntentService.lastResult == null) {
            showRetry();
        } else {
            JSONObject thisJob = TOSGetIntentService.lastResult;
            try {
                JSONArray jar = thisJob.getJSONArray("sections");
                readToken = new StringBuffer();
                finalToken = thisJob.getString("consent_token");
                for (int ctr = 0; ctr < jar.length(); ctr++) {
                    JSONObject thisSection = jar.getJSONObject(ctr);
                    try {
                        // The separator depends only on the index, so a missing read_token leaves
                        // an empty slot, for example a;;c.
                        if (ctr>0) {
                            readToken.append(";");
                        }
                        readToken.append(thisSection.getString("read_token"));
                    } catch (Exception ex) {
                        //no read token.
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            iagree.setEnabled(true);
            iagree.reset();
        }
    }

    private void showConfirmDecline() {
        DeclineAgreement declineAgreement = new DeclineAgreement();
        declineAgreement.show(getSupportFragmentManager(), "234234");
    }

    @Override
    public void onBackPressed() {
        // Back always goes through decline.
        decline();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("scope", scope);
    }

    /**
     * A logged-in user is logged out and the launch activity is restarted in a new task, with
     * finishAffinity closing this task; otherwise the screen just finishes. Both cases report
     * RESULT_CANCELED.
     */
    public void decline() {
        setResult(Activity.RESULT_CANCELED);
        if (ModelCache.getInstance(this).getAuthenticationModel().isLoggedIn()) {

            ModelCache.getInstance(TermsOfConditionGDPRSimple.this).getAuthenticationModel().logOut();
            PackageManager packageManager = getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
            ComponentName componentName = intent.getComponent();
            Intent mainIntent = Intent.makeRestartActivityTask(componentName);
            startActivity(mainIntent);
            finish();
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Null-tolerant readers of the extras set on agree. Each returns null when the intent or the
     * extra is absent.
     */
    public static String extractReadToken(Intent dataIntent) {
        return dataIntent==null?null:dataIntent.getStringExtra("readToken");
    }
    public static String extractConsentToken(Intent dataIntent) {
        return dataIntent==null?null:dataIntent.getStringExtra("finalToken");
    }
}
