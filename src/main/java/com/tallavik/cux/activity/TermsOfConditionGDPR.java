/*
 * Shows one or more terms sections as pages of a ViewPager and returns the user's acceptance to
 * the caller. Page content comes either from a single url intent extra or from the static
 * TOSGetIntentService.lastResult, whose sections are wrapped into HTML documents. A broadcast from
 * that service re-runs procesJSONTOS once a fetch completes. On each page the agree button stays
 * disabled until onReachedBottom fires; it is then enabled directly, or through the age checkbox
 * when the section has a minimum age. Agreeing on the last page finishes with RESULT_OK and the
 * read and consent tokens, while declining cancels and, for a logged-in user, logs out and
 * restarts the app.
 */
package com.tallavik.cux.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tallavik.cux.R;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.components.ListenableWebView;
import com.tallavik.cux.dialogs.DeclineAgreement;
import com.tallavik.cux.fragment.TOSWebViewFragmentNative;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.services.TOSGetIntentService;
import com.tallavik.cux.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsOfConditionGDPR extends AppCompatActivity implements ListenableWebView.ScrollListener,
        DeclineAgreement.DeclineDialogListener {
    /**
     * True once the current page has reported its bottom. onPageSelected clears it so each page
     * must be scrolled through again, and onReachedBottom uses it to act only once per page.
     */
    boolean bottomed = false;
    private AppCompatCheckBox ageConsent;
    private ViewPager pager;
    /**
     * One entry per page: either a complete HTML document built from a section, or a URL. getItem
     * tells them apart by whether the string contains <html>.
     */
    private String[] urls;
    /**
     * Minimum age per page, parallel to urls. A value of zero or less means no age checkbox is
     * needed for that page.
     */
    private int[] min_age;
    private FragmentPagerAdapter adapter;
    private CuxV2AccentedButton iagree;
    private CuxV2AccentedButton idisagree;
    private String scope;
    private int currentItem;
    /**
     * Read tokens of all sections joined with semicolons, in section order. It stays null when
     * content comes from a single url.
     */
    private StringBuffer readToken;
    /**
     * Consent token from the service result, returned as finalToken when the last page is
     * accepted.
     */
    private String finalToken;
    private String mUrl;
    private FrameLayout switcher;
    private ProgressBar progress;

    Snackbar sb;
    /**
     * Fragments created by the adapter, keyed by page position, so the page-change listener can
     * reach the newly selected one.
     */
    SparseArray<TOSWebViewFragmentNative> fragmentSparseArray = new SparseArray<>();

    /**
     * Chooses the layout, the back behaviour and the handleRedirect result. An intent extra
     * overrides a restored value.
     */
    private boolean newUser=true;
    /**
     * Receives the completion broadcast of TOSGetIntentService and re-runs procesJSONTOS on the UI
     * thread, which then reads the fresh lastResult.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                    procesJSONTOS();
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration at the start of onCreate.
        unregisterReceiver(completeReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the content is processed, so a fetch that finishes while this screen
        // is open triggers a reload.
        registerReceiver(completeReceiver, new IntentFilter("com.tallavik.cux.services.TOSGetIntentService.KEY_FILTER_COMPLETED"));
        if(savedInstanceState!=null) {
            if(savedInstanceState.containsKey("scope")) {
                scope = savedInstanceState.getString("scope");
            }
            newUser = savedInstanceState.getBoolean("newUser");
            if(savedInstanceState.containsKey("mUrl")) {
                mUrl = savedInstanceState.getString("mUrl");
            }
        }

        // Extras from the intent win over restored values, except scope, which the intent only
        // fills when nothing was restored.
        if (getIntent()!=null && getIntent().hasExtra("newUser")) {
            newUser = getIntent().getBooleanExtra("newUser",true);
        }
        if (TextUtils.isEmpty(scope) && getIntent()!=null && getIntent().hasExtra("scope")) {
            scope = getIntent().getStringExtra("scope");
        }

        if (getIntent()!=null && getIntent().hasExtra("url")) {
            mUrl = getIntent().getStringExtra("url");
        }

        // A direct url yields a single page whose minimum age comes from the cux_min_age resource,
        // with 16 used when that string is not a valid integer.
        if (mUrl!=null) {
            urls = new String[]{mUrl};
            try {
                min_age = new int[]{Integer.parseInt(getString(R.string.cux_min_age))};
            } catch(Exception ex) {
                min_age = new int[] {16};
            }
        }


        // Only the existing-user layout has a disagree button, and it opens the confirmation
        // dialog rather than declining straight away.
        if (newUser) {
            setContentView(R.layout.cux_tac_new_gdpr);
        } else {
            setContentView(R.layout.cux_tac_existing_gdpr);
            idisagree = findViewById(R.id.idisagree);
            idisagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDecline();
                }
            });
        }

        pager = findViewById(R.id.viewPager);
        ageConsent = findViewById(R.id.agree);
        String minageConsent = String.format(getString(R.string.cux_i_am_at_least_s_years_old), getString(R.string.cux_min_age));
        ageConsent.setText(minageConsent);
        // Ticking the box is what enables agree on pages with a minimum age, and the tint switches
        // between the accent colour and white to show the state. The listener uses iagree, which
        // is assigned below before any user interaction can fire it.
        ageConsent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                iagree.setEnabled(isChecked);
                if (isChecked) {
                    // Context.getColor exists from API 23; older versions use the Resources method
                    // instead.
                    if (Build.VERSION.SDK_INT>=23) {
                        buttonView.setButtonTintList(ColorStateList.valueOf(getColor(R.color.accent)));
                    } else {
                        buttonView.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent)));
                    }
                } else {
                    buttonView.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
                }
            }
        });
        switcher = findViewById(R.id.switcher);

        iagree = findViewById(R.id.iagree);
        iagree.setEnabled(false);
        iagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is hidden on every press, and onReachedBottom shows it again on the
                // next page if that page has a minimum age.
                ageConsent.setVisibility(View.INVISIBLE);
                // Example with three pages: presses on pages 0 and 1 move forward, and a press on
                // page 2 ends the activity.
                if (pager.getCurrentItem() < urls.length - 1) {
                    currentItem = pager.getCurrentItem() + 1;
                    // Unchecking also fires the listener above, and agree is disabled here as
                    // well, so the next page again requires scrolling to its bottom. Child 0 of
                    // switcher is the overlay that onReachedBottom fades out.
                    ageConsent.setChecked(false);
                    iagree.setEnabled(false);
                    ageConsent.setVisibility(View.INVISIBLE);
                    switcher.getChildAt(0).setVisibility(View.VISIBLE);
                    pager.setCurrentItem(currentItem);
                } else {
                    //done
                    Intent data = new Intent();
                    // Tokens are only added when present, so a single-url session returns
                    // RESULT_OK with no token extras.
                    if (readToken != null) {
                        data.putExtra("readToken", readToken.toString());
                    }
                    if (finalToken != null) {
                        data.putExtra("finalToken", finalToken);
                    }
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
        progress = findViewById(R.id.progress);
        // Progress stays visible until procesJSONTOS or pageLoaded hides it.
        progress.setVisibility(View.VISIBLE);
        procesJSONTOS();
    }

    /**
     * Installs a new adapter over the current urls array, plus a listener that resets the bottom
     * state whenever a page is selected.
     */
    private void processArray() {
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                String thisUrlOrData = urls[position];
                TOSWebViewFragmentNative thisFragment;
                // Sections built by procesJSONTOS always begin with <html>, so they load as inline
                // data, while a direct url loads by address.
                if (thisUrlOrData.contains("<html>")) {
                    thisFragment = TOSWebViewFragmentNative.createInstanceData(thisUrlOrData);
                } else {
                    thisFragment = TOSWebViewFragmentNative.createInstanceUrl(thisUrlOrData);
                }
                fragmentSparseArray.put(position, thisFragment);
                return thisFragment;
            }

            @Override
            public int getCount() {
                return urls.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A newly selected page must report its own bottom before agree can be used again.
                // If its fragment already exists, checkForBottom is called on it.
                bottomed = false;

                if (fragmentSparseArray.get(position)!=null) {
                    fragmentSparseArray.get(position).checkForBottom();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Shows a persistent no-network snackbar. Retry restarts the service for the same scope, and
     * its completion broadcast brings the result back through completeReceiver.
     */
    private void showRetry() {
        sb = Utils.createNoNetworkSnackbarPersistentWithRetry(TermsOfConditionGDPR.this, findViewById(android.R.id.content),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sb.dismiss();
                        progress.setVisibility(View.VISIBLE);
                        startService(TOSGetIntentService.create(TermsOfConditionGDPR.this, scope));
                    }
                });
        sb.show();
    }

    /**
     * Three outcomes. While the service is still fetching with no result, it only shows progress
     * and waits for the broadcast. With no url and no result, it offers a retry. Otherwise it
     * builds the pages and installs the adapter; when mUrl is set, the arrays from onCreate are
     * used as they are.
     */
    private void procesJSONTOS() {
        if (TOSGetIntentService.isRunning && TOSGetIntentService.lastResult == null) {
            progress.setVisibility(View.VISIBLE);
            return;
        } else if (mUrl == null) {
            if (TOSGetIntentService.lastResult == null) {
                showRetry();
                return;
            }
            JSONObject thisJob = TOSGetIntentService.lastResult;
            try {
                JSONArray jar = thisJob.getJSONArray("sections");
                urls = new String[jar.length()];
                min_age = new int[jar.length()];
                readToken = new StringBuffer();
                finalToken = thisJob.getString("consent_token");
                // Every section gets a page, a slot in readToken, and an age of -1 unless
                // minimum_age is a readable integer.
                for (int ctr = 0; ctr < jar.length(); ctr++) {
                    min_age[ctr] = -1;
                    JSONObject thisSection = jar.getJSONObject(ctr);
                    if (thisSection.has("minimum_age")) {
                        try {
                            min_age[ctr] = thisSection.getInt("minimum_age");
                        } catch (Exception ex) {
                            min_age[ctr] = -1;
                        }
                    }
                    // Wraps the section content in a UTF-8 HTML page with white body text.
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("<html>\n    <head>");
                    buffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
                    buffer.append("</head >\n    <body style=\"color:white\">");
                    buffer.append(thisSection.getString("content"));
                    buffer.append("<br /><br />");
                    try {
                        // The separator depends only on the index, so a section without read_token
                        // leaves an empty slot: tokens a, missing, c give a;;c.
                        if (ctr>0) {
                            readToken.append(";");
                        }
                        readToken.append(thisSection.getString("read_token"));
                    } catch (Exception ex) {
                        //no read token.
                    }
                    buffer.append("</body>\n" +
                            "</html>");
                    urls[ctr] = buffer.toString();

                }
            } catch (JSONException e) {
                // A missing sections array, content or consent_token drops the partial result and
                // offers a retry without installing an adapter.
                e.printStackTrace();
                progress.setVisibility(View.GONE);
                showRetry();
                return;
            }
            progress.setVisibility(View.GONE);
        }
        processArray();
    }

    /**
     * The tag is only a key for the fragment manager. This activity implements
     * DeclineAgreement.DeclineDialogListener, whose callbacks here are decline and dimiss.
     */
    private void showConfirmDecline() {
        DeclineAgreement declineAgreement = new DeclineAgreement();
        declineAgreement.show(getSupportFragmentManager(), "234234");
    }

    @Override
    public void onBackPressed() {
        // New users leave with the default behaviour. Existing users cannot go back without
        // declining, which logs them out if they are signed in.
        if (newUser) {
            super.onBackPressed();
        } else {
            decline();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("scope", scope);
        outState.putBoolean("newUser",newUser);
    }

    /**
     * Called through the scroll listener when the visible page reaches its end. It fades out the
     * overlay in switcher over 150 ms, then either shows the age checkbox or enables agree.
     * Example: a min_age of 18 shows the checkbox with 18 and agree waits for the tick, while a
     * min_age of -1 enables agree at once.
     */
    @Override
    public void onReachedBottom() {
        if (!bottomed && switcher!=null && ageConsent!=null && iagree!=null && !isFinishing()) {
            currentItem = pager.getCurrentItem();
            View view = switcher.getChildAt(0);
            AlphaAnimation animHide = new AlphaAnimation(1f,0f);
            animHide.setDuration(150);
            animHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The alpha animation does not keep its end state, so the view is hidden
                    // explicitly once the animation ends.
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animHide);
            if (min_age[currentItem]>0) {
                String minageConsent = String.format(getString(R.string.cux_i_am_at_least_s_years_old), ""+min_age[currentItem]);
                ageConsent.setText(minageConsent);
                AlphaAnimation animSHow = new AlphaAnimation(0f,1f);
                animSHow.setDuration(150);
                animSHow.setStartTime(150);
                ageConsent.setVisibility(View.VISIBLE);
                ageConsent.startAnimation(animSHow);
            } else {
                iagree.setEnabled(true);
            }
            bottomed = true;
        }
    }

    @Override
    public void pageLoadStart(String url) {

    }

    @Override
    public void pageFinished(String url) {

    }

    @Override
    public void pageLoaded() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public boolean openWebViewClicksToExternal() {
        return false;
    }

    /**
     * Returns true only for existing users.
     */
    @Override
    public boolean handleRedirect() {
        return !newUser;
    }

    @Override
    public void dimiss() {

    }

    /**
     * Also reached by back press for existing users. A logged-in user is logged out and the app's
     * launch activity is started in a fresh task, and finishAffinity closes the remaining
     * activities of this task.
     */
    @Override
    public void decline() {
        setResult(Activity.RESULT_CANCELED);
        if (ModelCache.getInstance(this).getAuthenticationModel().isLoggedIn()) {

            ModelCache.getInstance(TermsOfConditionGDPR.this).getAuthenticationModel().logOut();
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
}
