/*
 * Shared base for the app's screens. It forwards each lifecycle callback to the subclass's
 * presenter, keeps the screen in step with the signed-in account, and manages one progress dialog
 * and a no-network snackbar. Account state arrives two ways. onResume checks the authentication
 * model and redirects to the account switch, the SSO screen or onLoggedOut. A local broadcast
 * receiver, registered in onStart and removed in onStop, reacts to account-added, account-removed
 * and SSO-login events. Dialog parameters are saved and restored across recreation so onResume can
 * show the dialog again. With the test-server flag on, three checkifCanAsk calls within two
 * minutes offer to collect this app's logcat lines and mail them.
 */
package com.tallavik.cux.activity.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.tallavik.cux.CommonCore;
import com.tallavik.cux.R;
import com.tallavik.cux.account.SynapseAccountUpdateBroadcaster;
import com.tallavik.cux.activity.LogoutOrSSOScreen;
import com.tallavik.cux.activity.ProfileBase;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.OOBEPresenter;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseActivity extends StatefulBaseActivity implements View {
    /**
     * Bundle keys for the logging-in flag and progress-dialog state, written in
     * onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final String STATE_SHOWING_PROGRESS_DIALOG = "stateShowingProgressDialog";
    private static final String STATE_PROGRESS_DIALOG_TITLE = "stateProgressDialogTitle";
    private static final String STATE_PROGRESS_DIALOG_DESC = "stateProgressDialogDesc";
    private static final String STATE_PROGRESS_DIALOG_CANCELABLE = "stateProgressDialogCancelable";
    private static final String STATE_LOGGING_IN = "stateLoggingIn";
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Landing-page intent most recently found in any activity's launch intent. Because it is
     * static, every screen shares it, and gotoSsoScreen and gotoMultipleAccountSwitch fall back to
     * it when the current intent carries none.
     */
    public static Intent landingPage;
    private boolean mLoggingIn = false;
    /**
     * Non-null from showProgress until hideProgress. onPause only dismisses it, so a non-null
     * value after pausing means the dialog should come back on resume.
     */
    protected ProgressDialog mProgressDialog;
    private boolean mShowingProgressDialog;
    /**
     * Resource ids of the last dialog shown, or -1 after hideProgress. showProgress compares them
     * to decide whether the existing dialog can be reused.
     */
    private int mProgressDialogTitle;
    private int mProgressDialogDescription;
    private boolean mProgressDialogCancelable;

    protected TextView save;
    protected MenuItem saveMenuItem;

    /**
     * Set true in onCreate. A subclass that clears it after super.onCreate skips onResume's login
     * redirects, and it can stay open when the last account is removed.
     */
    private boolean mActivityRequiresLogin;
    /**
     * Receives account broadcasts only between onStart and onStop, while it is registered with the
     * local broadcast manager.
     */
    protected BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.tallavik.mobilekit.account.added":
                    onAccountAdded((Account) intent.getParcelableExtra("com.tallavik.mobilekit.account.extra"));
                    break;
                case "com.tallavik.mobilekit.account.removed":
                    //Logout this activity if activity requires login.
                    //Else if activity already at landing page do nothing, else logout.
                    if (!mAuthModel.hasAccount()) {
                        Logger.d("activityNametoReidrecttoStartScreen:" + getLocalClassName());
                        // A screen that does not require login and whose class name contains
                        // "start", in any letter case, is left in place.
                        if (!mActivityRequiresLogin && getLocalClassName().toLowerCase().contains("start")) {
                            break;
                        }
                        // A screen that is already finishing or destroyed is skipped, since logout
                        // ends by calling onLoggedOut on it.
                        if (!isDestroyed() && !isFinishing()) {
                            logout();
                        } else {
                        }
                    }
                    break;
                case "com.tallavik.mobilekit.account.sso_login":
                    onSSOLogin((Account) intent.getParcelableExtra("com.tallavik.mobilekit.account.extra"));
                    break;
            }
        }
    };

    @Override
    public OOBEPresenter[] getPresenters() {
        return new OOBEPresenter[0];
    }

    /**
     * May return null; every lifecycle forward below checks for null before calling it.
     */
    protected abstract Presenter getPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("mobileKit", "activity:" + this.getClass().getName() + ":onCreate");
        if (getPresenter() != null) {
            getPresenter().onCreate();
        }
        // When set, onResume calls onLoggedOut instead of running the account checks for
        // login-required screens.
        if (getIntent() != null) {
            fromSSOSwitch = getIntent().getBooleanExtra("fromSSOSwitch", false);
        }

        mAccountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
        // The account manager and authentication model must be set here, before onStart registers
        // the receiver and onResume reads the model.
        mAuthModel = ModelCache.getInstance(this).getAuthenticationModel();
        // Every screen starts as login-required; a subclass relaxes this after calling
        // super.onCreate.
        setLoginRequired(true);
        Intent from = IntentFactory.getLandingPageIntent(getIntent());

        // Only a non-null landing intent replaces the shared one, so a screen launched without one
        // keeps the last known landing page.
        if (from != null) {
            landingPage = from;
        }
        Logger.d("activity:com.tallavik.demooncreate landing is:" + from);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("mobileKit", "activity:" + this.getClass().getName() + ":onStart");
        if (getPresenter() != null) {
            getPresenter().onStart();
        }
        CommonCore.onActivityStart();

        // Paired with stopListeningForAccountChange in onStop, so account events reach only
        // started screens.
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver,
                SynapseAccountUpdateBroadcaster.getIntentFilter());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Missing keys fall back to not logging in, no dialog, -1 ids and a cancelable dialog. The
        // fields are set before the superclass restores its own state.
        if (savedInstanceState != null) {
            setLoggingIn(savedInstanceState.getBoolean(STATE_LOGGING_IN, false));
            mShowingProgressDialog = savedInstanceState.getBoolean(STATE_SHOWING_PROGRESS_DIALOG, false);
            mProgressDialogTitle = savedInstanceState.getInt(STATE_PROGRESS_DIALOG_TITLE, -1);
            mProgressDialogDescription = savedInstanceState.getInt(STATE_PROGRESS_DIALOG_DESC, -1);
            mProgressDialogCancelable = savedInstanceState.getBoolean(STATE_PROGRESS_DIALOG_CANCELABLE,
                    true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Static, so it stays true only until the first onResume of any activity in the process. A
     * profile screen resumed while it is true skips the account checks.
     */
    private static boolean firstLaunch = true;
    /**
     * Does anything only when the test-server flag is on. Each call pushes the current time at the
     * head and keeps at most three times. Once three are held, if newest minus oldest is at most
     * 120000 ms, the send-logs dialog opens and the history is cleared. Example: calls at 0 s, 50
     * s and 100 s give 100000 ms, so the dialog shows; a fourth call first drops the oldest time.
     */
    protected void checkifCanAsk() {
        if (ConfigurationHelper.getInstance(this).getBoolean(ConfigurationHelper.KEY_BOOLEAN_USE_TEST_SERVER)) {
            lastErrorStack.push(System.currentTimeMillis());
            if (lastErrorStack.size() > 3) {
                lastErrorStack.removeLast();
            }
            if (lastErrorStack.size() >= 3) {
                if (lastErrorStack.getFirst() - lastErrorStack.getLast() <= 2 * 60 * 1000) {
                    initSendLogs(true);
                    lastErrorStack.clear();
                }
            }
        }
    }

    /**
     * Holds at most the three newest failure times; checkifCanAsk drops the oldest. Because it is
     * static, failures from all activities add to the same count.
     */
    private static ArrayDeque<Long> lastErrorStack = new ArrayDeque<>(3);
    /**
     * The message depends on fromrequest: true means repeated failures led here, false asks the
     * user to reproduce the issue first. Confirming gathers the logs off the main thread, then
     * opens a mail chooser with them as the body.
     */
    protected void initSendLogs(boolean fromrequest) {
        {
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
            aBuilder.setTitle("Send Logs: Staging only feature");
            if (fromrequest) {
                aBuilder.setMessage("Looks like you are having problems logging in. Do you want to send morgan the logs?");
            } else
                aBuilder.setMessage("Please replicate the issue then send logs.");
            aBuilder.setPositiveButton("Send Logs", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs on the thread pool so reading logcat does not block the UI thread.
                    new AsyncTask<String, String, String>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            Toast.makeText(BaseActivity.this, "Gathering logs... Please wait", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected String doInBackground(String... strings) {
                            return getLogs();
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            // The activity may close while logs are collected; the chooser is then
                            // not started. s is whatever getLogs returned, which can be null.
                            if (!isFinishing() && !isDestroyed()) {
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto", "morgan@devteam.example", null));
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "You are so cool morgan but there is a bug");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, s);
                                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            aBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            aBuilder.setCancelable(true);
            aBuilder.show();
        }
    }

    /**
     * Dumps the current logcat buffer with thread and time details. It writes three header lines
     * with build number, manufacturer and model, then keeps only lines that contain, as a
     * substring, one of the ids from GetProcessIds. Returns null if starting or reading logcat
     * throws.
     */
    public static String getLogs() {
        try {
            // get the process ids to keep
            List<String> pids = GetProcessIds();

            // Retrieve the log
            Process process = Runtime.getRuntime().exec("logcat -d -v threadtime");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            try {

            String line;
            StringBuilder log = new StringBuilder();
            log.append("Mkit version:" + Constants.JENKINS_BUILD_NUMBER).append('\n');
            log.append("Manufacturer:" + android.os.Build.MANUFACTURER).append('\n');
            log.append("Model:" + android.os.Build.MODEL).append('\n');
            while ((line = bufferedReader.readLine()) != null) {
                for (String pid : pids) {
                    if (line.contains(pid)) {
                        log.append(line).append('\n');
                    }
                }
            }
            return log.toString();
            } finally {
                bufferedReader.close();
                process.destroy();
            }

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Collects process ids from logcat lines marked as a session start, taking the first run of
     * digits on each line, then appends this process's own id. On any exception it returns the ids
     * found so far, which then lack the own id.
     */
    private static List<String> GetProcessIds()
    {
        List<String> processIds = new ArrayList<>();
        try {

            // Retrieve the ProcessId
            Process process = Runtime.getRuntime().exec("logcat -d -v process");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            try {

            String line;
            Pattern pat = Pattern.compile("[0-9]+");
            while ((line = bufferedReader.readLine()) != null)
            {
                if (line.contains("*** Session Start ***")) {
                    Matcher matcher = pat.matcher(line);
                    if (matcher.find()) {
                        processIds.add(matcher.toMatchResult().group());

                    }
                }
            }
            // Added in every successful run, so the current process is kept even when the buffer
            // has no session-start line for it.
            processIds.add(String.valueOf(android.os.Process.myPid()));
            return processIds;
            } finally {
                bufferedReader.close();
                process.destroy();
            }
        }
        catch (Exception e) {

        }
        return processIds;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("mobileKit", "activity:" + this.getClass().getName() + ":onResume");
        if (getPresenter() != null) {
            getPresenter().onResume();
        }
        CommonCore.onActivityResume();

        // Guest users skip all account checks.
        if (!getIntent().getBooleanExtra("com.tallavik.cux.base.IntentFactory.IS_GUEST_USER", false)) {
            // firstle is true for profile screens; they run the checks only once firstLaunch has
            // been cleared.
            boolean firstle = this instanceof ProfileBase;
            if (!firstle || (firstle && !firstLaunch)) {
                Account activeAccount = mAuthModel.getOwnAccount();
                boolean loggingin = isLoggingIn();
                boolean activityRequiresLogin = doesActivityRequireLogin();
                boolean loginssoscreen = (this instanceof LogoutOrSSOScreen);
                //If we were not logging in,
                if (!loggingin && activityRequiresLogin) {
                    //and we did not come from the SSO switch
                    if (!fromSSOSwitch) {
                        //and we are not an SSO/Accounts screen.
                        if (!loginssoscreen) {
                            boolean hasaccount = mAuthModel.hasAccount();
                            //If we have an account but it is logged out, go to sso switch.
                            if (hasaccount && activeAccount == null) {
                                gotoMultipleAccountSwitch();
                                return;
                            }
                            //else If we do not have an account at all ge to logout screen.
                            else if (!hasaccount) {
                                onLoggedOut();
                            }
                        }
                    } else {
                        onLoggedOut();
                    }
                } else if ( mAuthModel.hasAccount() && activeAccount == null && doesActivityRequireLogin()) {
                    if (!loginssoscreen)
                        gotoMultipleAccountSwitch();
                    return;
                }

                // previousEmail belongs to this instance. If the active account's name differs
                // from the one seen at this screen's last resume, the SSO screen opens for the new
                // account.
                if (activeAccount != null) {
                    if (previousEmail != null) {
                        if (!previousEmail.equals(activeAccount.name)) {
                            gotoSsoScreen(activeAccount.name);
                        }
                    }
                    previousEmail = activeAccount.name;
                }
            }
            if (firstle) firstLaunch = false;
        }

        // Re-shows a dialog that was visible before pause or recreation; showProgress rebuilds it
        // because the old one is no longer showing.
        if (mShowingProgressDialog) {
            showProgress(mProgressDialogTitle, mProgressDialogDescription, mProgressDialogCancelable);
        }

        // Keeps at most one no-network snackbar: it is dismissed once network returns, and a new
        // one is created only if none is showing.
        if (Utils.hasNetwork(this)) {
            if (mSnackbar != null) {
                mSnackbar.dismiss();
                mSnackbar = null;
            }
        } else {
            if (mSnackbar == null || !mSnackbar.isShown()) {
                mSnackbar = Utils.createNoNetworkSnackbar(this, findViewById(android.R.id.content));
                mSnackbar.show();
            }
        }
        // Cleared by every activity, so only the first screen resumed in the process sees
        // firstLaunch as true.
        firstLaunch = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("mobileKit", "activity:" + this.getClass().getName() + ":onPause");
        if (getPresenter() != null) {
            getPresenter().onPause();
        }

        // Dismiss the progress dialog to prevent leak
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        CommonCore.onActivityStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A non-null dialog counts as showing, because onPause dismisses it without clearing the
        // reference; the ids are saved only in that case.
        boolean isProgressDialogShowing = mProgressDialog != null;

        outState.putBoolean(STATE_LOGGING_IN, mLoggingIn);
        outState.putBoolean(STATE_SHOWING_PROGRESS_DIALOG, isProgressDialogShowing);
        
        if (isProgressDialogShowing) {
            outState.putInt(STATE_PROGRESS_DIALOG_TITLE, mProgressDialogTitle);
            outState.putInt(STATE_PROGRESS_DIALOG_DESC, mProgressDialogDescription);
            outState.putBoolean(STATE_PROGRESS_DIALOG_CANCELABLE, mProgressDialogCancelable);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("mobileKit", "activity:" + this.getClass().getName() + ":onStop");
        if (getPresenter() != null) {
            getPresenter().onStop();
        }

        // Pairs with the registration in onStart.
        stopListeningForAccountChange();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("mobileKit", "activity:" + this.getClass().getName() + ":onDestroy");
        if (getPresenter() != null) {
            getPresenter().onDestroy();
        }
    }

    @Override
    public synchronized void hideProgress() {
        //Prevent NPE and null pointers when onResume redraws some minor dialog counts.
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        mProgressDialog = null;
        // Resetting the ids to -1 makes a later showProgress with the same ids build a new dialog.
        mProgressDialogTitle = -1;
        mProgressDialogDescription = -1;
    }

    @Override
    public synchronized void showProgress(int title, int description, boolean cancelable) {
        if(title > 0) {
            boolean resetDialog = mProgressDialog != null;
            if (resetDialog) {
                resetDialog = !mProgressDialog.isShowing() || title != mProgressDialogTitle || description != mProgressDialogDescription;
                if (resetDialog) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
            mProgressDialogTitle = title;
            mProgressDialogDescription = description;
            mProgressDialogCancelable = cancelable;

            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);

                // Set it to be indeterminate
                mProgressDialog.setIndeterminate(true);

                //Work around to make the text look bigger.
                String descriptionText = getString(mProgressDialogDescription);
                SpannableString spannedDescription = new SpannableString(descriptionText);
                float proportion = (float) 1.3;
                spannedDescription.setSpan(new RelativeSizeSpan(proportion),
                        0, spannedDescription.length(), 0);

                mProgressDialog.setMessage(spannedDescription);
                // When the dialog is cancelable, cancelling it acts like pressing back.
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        onBackPressed();
                    }
                });
            }
            // Applied on every call, so a reused dialog picks up a changed cancelable flag.
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.show();
        }
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean result = false;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                askToLogout();
                result = true;
                break;
        }

        return result;
    }

    /**
     * Synchronized together with setLoggingIn so the flag is read consistently across threads.
     */
    public synchronized boolean isLoggingIn() {
        return mLoggingIn;
    }

    public synchronized void setLoggingIn(boolean loggingIn) {
        mLoggingIn = loggingIn;
    }

    protected void stopListeningForAccountChange() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver);
    }

    /**
     * True on API 23 or newer.
     */
    protected boolean isHighendPhone() {
        boolean support = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        return support;
    }

    protected void setMenuEnableState(boolean enabled) {
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(enabled);
        }
        if (save != null) {
            save.setEnabled(enabled);
        }
    }

    /**
     * Uses the tinted back-arrow drawable, colored with the normal text color via SRC_ATOP, as the
     * up indicator. Context.getDrawable(int) exists from API 21, so older versions load it through
     * Resources.
     */
    protected void showBackButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ?
                    this.getDrawable(R.drawable.abc_ic_ab_back_material) :
                    this.getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(getResources().getColor(R.color.cux_v7_normal_text_color), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void onAccountRemoved(Account account) {
        //If we have no email to match -> do nothing.
        //If there is a remove account AND it matches the email we have -> This is our account got removed. Logout.
        //If there is a remove account but it did NOT match -> This is another account. don't care.
        //If there is no remove account but we have an email -> Logout.
        SharedPreferences pref = getSharedPreferences(
                "com.tallavik.cux.sharedprefs", Context.MODE_PRIVATE);
        String removed = pref.getString("com.tallavik.mobilekit.account.last_name", "");

        if (!removed.isEmpty()) {
            if (account != null) {
                if (removed.equals(account.name))
                    logout();
            } else logout();
        }
    }

    /**
     * Empty hooks called by the receiver for added accounts and SSO logins; subclasses override
     * them.
     */
    protected void onAccountAdded(Account account) {
    }

    protected void onSSOLogin(Account account) {
    }

    protected void setLoginRequired(boolean bRequired) {
        mActivityRequiresLogin = bRequired;
    }

    protected boolean doesActivityRequireLogin() {
        return mActivityRequiresLogin;
    }

    /**
     * Falls back to the shared landingPage when this screen's intent has none. Unlike
     * gotoMultipleAccountSwitch, it leaves this activity running.
     */
    protected void gotoSsoScreen(String email) {
        Intent state = IntentFactory.getLandingPageIntent(getIntent());
        if (state == null)
            state = landingPage;
        Intent switchintent = IntentFactory.CreateSSOStartIntent(this, state, email);
        startActivity(switchintent);
        Logger.d(getLocalClassName() + ":gotoSsoScreen(String email)");
    }

    protected void gotoMultipleAccountSwitch() {
        Intent state = IntentFactory.getLandingPageIntent(getIntent());
        if (state == null)
            state = landingPage;
        Logger.d("gotoMultipleAccountSwitch landingstate:" + state);
        Intent switchintent = IntentFactory.createSwitchScreen(BaseActivity.this, state);
        Logger.d(switchintent.toString());
        startActivity(switchintent);
        // Finishing this screen keeps back navigation from returning to it.
        finish();
        Logger.d(getLocalClassName() + ":gotoMultipleAccountSwitch()");
    }

    protected abstract void onLoggedOut();

    /**
     * Offers two choices: removing all accounts, and, when multiple accounts are supported,
     * logging out of the app while keeping them.
     */
    protected void askToLogout() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.RazerDialog);
        builder.setCancelable(true).setMessage(R.string.cux_dialog_logout_message)
                .setNegativeButton(R.string.cux_dialog_logout_label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.cux_v6_remove_accounts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //This straight up logs out of ALL accounts.
                ModelCache.getInstance(BaseActivity.this).getAuthenticationModel().logOut();
                // When a landing intent exists, it carries clear-task and new-task flags into the
                // start intent.
                Intent intend = IntentFactory.getLandingPageIntent(getIntent());
                if (intend != null) {
                    intend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                boolean canSkip = false;
                // sHasSkip may be null; skipping then stays off.
                if (IntentFactory.sHasSkip != null)
                    canSkip = IntentFactory.sHasSkip;
                startActivity(IntentFactory.CreateStartIntent(BaseActivity.this, intend, true, true, canSkip));
                finish();
            }
        });
        if (IntentFactory.sSupportMutipleAccount) {
            builder.setNeutralButton(R.string.cux_v6_logout_from_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Keeps the accounts but marks all of them inactive, then opens the account
                    // switch.
                    ModelCache.getInstance(BaseActivity.this).getAuthenticationModel().setAllAccountsToInactive();
                    Intent intend = IntentFactory.getLandingPageIntent(getIntent());
                    if (intend != null) {
                        intend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(IntentFactory.createSwitchScreen(BaseActivity.this, intend));
                    finish();
                }
            });
        }
        builder.create();
        builder.show();
    }

    protected void snackBar(String msg) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    protected void snackBar(int resId) {
        snackBar(getString(resId));
    }

    /**
     * mSnackbar is the no-network snackbar managed in onResume; mAuthModel and mAccountManager are
     * set in onCreate.
     */
    private Snackbar mSnackbar;
    private SynapseAuthenticationModel mAuthModel;
    private AccountManager mAccountManager;
    private String previousEmail;
    private boolean fromSSOSwitch = false;

    //region AsyncTasks
    private void logout() {
        // logOut runs on the thread pool, and onLoggedOut is called right away without waiting for
        // it to finish.
        new AsyncTask<String, String, SynapseAuthenticationModel.Status>() {
            @Override
            protected SynapseAuthenticationModel.Status doInBackground(String... strings) {
                return mAuthModel.logOut();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Logger.d(getLocalClassName() + ":logout()");
        onLoggedOut();
    }
    //endregion
}
