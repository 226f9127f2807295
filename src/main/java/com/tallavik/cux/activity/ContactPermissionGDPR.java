/*
 * Runs a two-page marketing consent flow in which fragments report the user's choices through
 * callback methods and one Next button advances. On page 0 the user agrees or disagrees; agreeing
 * pushes the accept page onto the back stack, and disagreeing starts the explicit-decline service
 * and finishes with RESULT_CANCELED. On page 1 the newsletter selection JSON, supplied by the
 * fragment through onEnableNext, is saved on a background task, and success finishes with
 * RESULT_OK. The page number and the agree flag survive recreation through the saved state.
 */
package com.tallavik.cux.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.cux.R;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.fragment.FragmentContactPermissionAccept;
import com.tallavik.cux.fragment.FragmentContactPermissionStart;
import com.tallavik.cux.model.MarketingItem;
import com.tallavik.cux.services.IntentServiceMarketingExplicitDecline;
import com.tallavik.cux.services.IntentServiceNewsLetter;
import com.tallavik.cux.utils.Utils;

import java.io.IOException;

import org.json.JSONObject;

public class ContactPermissionGDPR extends AppCompatActivity implements FragmentContactPermissionAccept.OnAgreeActions, FragmentContactPermissionStart.OnPermissionAction {
    /**
     * Current page as reported by the fragments through onPageId: 0 for the start page and 1 for
     * the accept page.
     */
    int page;
    private TextView footer;
    private boolean aggree;
    private RadioGroup radioGroup;
    private CuxV2AccentedButton next;
    private TextView welovetotext;
    private int weloveToTextHeight;
    private RecyclerView recyclerView;
    private int recyclerViewHeight = 0;
    Snackbar sb;
    JSONObject jsonObject;
    /**
     * Latest save task, kept so a second click can cancel one that is still running.
     */
    private AsyncTask lastTask;

    @Override
    public void onBackPressed() {
        // Read before super.onBackPressed, because that call pops the back stack and would change
        // the count.
        boolean popsPage = getSupportFragmentManager().getBackStackEntryCount() > 0;
        super.onBackPressed();
        // The decline service starts only when back leaves the flow, not when it pops the accept
        // page.
        if (!popsPage) {
            startService(new Intent(this, IntentServiceMarketingExplicitDecline.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_contact_permission_gdpr_base);
        if (savedInstanceState == null) {
            // Starts the newsletter fetch on first creation; retry starts it again.
            startService(new Intent(this, IntentServiceNewsLetter.class));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.holder, new FragmentContactPermissionStart())
                    .commitAllowingStateLoss();
        }
                footer = (TextView) findViewById(R.id.footer);
        next = (CuxV2AccentedButton) findViewById(R.id.next);
        // Next stays disabled, even after recreation, until a fragment calls onAccept, onDisagree
        // or onEnableNext.
        next.setEnabled(false);
        if (savedInstanceState != null) {
            aggree = savedInstanceState.getBoolean("aggree");
            // Restoring the page also resets the footer text, so footer must be looked up first.
            onPageId(savedInstanceState.getInt("page"));
        }
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(page == 0) {
                    if (aggree) {
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                .replace(R.id.holder, new FragmentContactPermissionAccept()).addToBackStack("accepted").commitAllowingStateLoss();
                    } else {
                        //do disagree
                        startService(new Intent(ContactPermissionGDPR.this, IntentServiceMarketingExplicitDecline.class));
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }else if(page == 1){
                    if (lastTask != null && lastTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                        lastTask.cancel(true);
                        lastTask = null;
                    }
                    // Returns the saved Boolean on success or the caught exception itself, and
                    // onPostExecute picks a reaction by its type.
                    lastTask = new AsyncTask<JSONObject, Void, Object>(){
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            next.showProgress();
                        }

                        @Override
                        protected Object doInBackground(JSONObject... strings) {
                            Object o = null;
                            JSONObject job = strings[0];
                            try {
                                boolean value = MarketingItem.saveNewsLetterSelection(ContactPermissionGDPR.this, job);
                                // Runs only if saving did not throw, so a failed save leaves the
                                // marketing screen marked as not shown.
                                MarketingItem.setMarketingHasBeenShown(ContactPermissionGDPR.this, true);
                                o = value;
                            } catch (Exception e) {
                                o = e;
                                e.printStackTrace();
                            }
                            return o;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            // Skips all UI work once the activity is finishing; the progress reset
                            // also comes before the cancel check.
                            if(!isFinishing()) {
                                next.reset();
                                if(!isCancelled()) {
                                    if (o instanceof Exception) {
                                        if (o instanceof InvalidRefreshTokenException) {
                                            PackageManager pm = getPackageManager();
                                            Intent startActivity = pm.getLaunchIntentForPackage(getPackageName());
                                            ComponentName componentName = startActivity.getComponent();
                                            // A rejected refresh token restarts the app's launch
                                            // activity in a new task and finishes every activity
                                            // in this affinity.
                                            Intent restartIntent = Intent.makeRestartActivityTask(componentName);
                                            startActivity(restartIntent);
                                            finish();
                                            finishAffinity();
                                        } else if (o instanceof IOException) {
                                            Utils.createNoNetworkSnackbarAndShow(ContactPermissionGDPR.this, findViewById(android.R.id.content));
                                        } else {
                                            Snackbar.make(findViewById(android.R.id.content), ((Exception) o).getMessage(), Snackbar.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // Any non-exception result counts as success, including a
                                        // Boolean false from the save.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            }
                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreate.
        outState.putInt("page", page);
        outState.putBoolean("aggree", aggree);
    }

    @Override
    public void onAccept() {
        next.setEnabled(true);
        aggree = true;
    }

    @Override
    public void onPageId(int id) {
        this.page = id;
        // Page 0 shows the note about account emails that still get sent, and any other id shows
        // the note on verified addresses.
        footer.setText(id == 0 ?
                R.string.cux_gdpr_note_that_razer_would_continue_send_you_email_that_are_necessary_for_the_operation_of_your_account_this_include_receipts_for_your_purchases_security_information_or_feature_related_emails_that_you_have_explicitly_requested_for
                : R.string.gdpr_note_offers_and_updates_will_only_be_sent_to_verified_email_address);
    }

    @Override
    public void onDisableNext() {
        next.setEnabled(false);
    }

    @Override
    public void onEnableNext(JSONObject jsonObject) {
        // Holds the selection that the next page-1 click sends to the save task.
        this.jsonObject = jsonObject;
        next.setEnabled(true);
    }

    @Override
    public void showRetryFetch() {
        sb = Utils.createNoNetworkSnackbarPersistentWithRetry(this, findViewById(android.R.id.content), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retry();
            }
        });
        sb.show();
    }
    
    /**
     * Only reached from the snackbar created in showRetryFetch, so sb is set; it restarts the
     * fetch and broadcasts the refresh action the accept fragment filters on.
     */
    private void retry(){
        startService(new Intent(this, IntentServiceNewsLetter.class));
        sb.dismiss();
        sendBroadcast(new Intent(FragmentContactPermissionAccept.KEY_FILTER_REFRESH));
    }

    @Override
    public void onDisagree() {
        // Next is enabled for disagreeing too, and a page-0 click then takes the decline path.
        next.setEnabled(true);
        aggree = false;
    }
}
