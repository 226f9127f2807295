/*
 * Lets the user pick a signed-in account and continue with single sign-on, or leave for the
 * sign-in start screen. Tapping a list item records it in lastSelected and enables the continue
 * button. Pressing continue copies that item into lastSubmitted and asks SelectionSSoPresenter to
 * start SSO. The presenter answers through the SSOStartView and SSOSwitchView callbacks, which
 * clear the progress state or remove the rejected account. Each onResume re-checks the stored
 * account and may leave this screen before the user acts.
 */
package com.tallavik.cux.activity;

import android.accounts.Account;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.R;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.fragment.AccountListFragment;
import com.tallavik.cux.fragment.AccountModel;
import com.tallavik.cux.fragment.FragmentConfirmDialog;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.presenter.SelectionSSoPresenter;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.SSOStartView;
import com.tallavik.cux.view.SSOSwitchView;

public class LogoutOrSSOScreen extends BgCustomizableActivity implements View.OnClickListener
        , AccountListFragment.OnListFragmentInteractionListener, SSOStartView, SSOSwitchView {
    private static final String TAG = LogoutOrSSOScreen.class.getSimpleName();

    private AccountListFragment mAccountListFragment;

    private CuxV2AccentedButton mContinueButton;
    private TextView mSwitchAccountsTextView;

    private SelectionSSoPresenter mSelectionSSoPresenter;
    private TextView appTitle;
    /**
     * The account last tapped in the list. It is null until a tap, and is reset to null whenever
     * that account is removed or rejected, which is also when the continue button is disabled.
     */
    private AccountModel lastSelected;
    private TextView fixed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_activity_sso_logout);

        mSelectionSSoPresenter = new SelectionSSoPresenter(this,this);

        mContinueButton = (CuxV2AccentedButton) findViewById(R.id.button_continue);


        appTitle = (TextView)findViewById(R.id.appTitle);
        fixed = (TextView)findViewById(R.id.fixed);

        // The configured title resource replaces the layout's title only when it is positive, so a
        // stored 0 keeps the default text.
        if(ConfigurationHelper.getInstance(this).getInt(ConfigurationHelper.KEY_INT_TITLE_RESOURCE)>0) {
            appTitle.setText(ConfigurationHelper.getInstance(this).getInt(ConfigurationHelper.KEY_INT_TITLE_RESOURCE));
        }
        appTitle.setAllCaps(true);

        mSwitchAccountsTextView = (TextView) findViewById(R.id.textView_switch_accounts);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueWithSSO(v);
            }
        });
        mSwitchAccountsTextView.setOnClickListener(this);

        mAccountListFragment = (AccountListFragment) getSupportFragmentManager().findFragmentById(R.id.ssoList);

        // Continue stays disabled until onListFragmentInteraction supplies a selection, so
        // continueWithSSO never starts with a null lastSelected from a fresh screen.
        mContinueButton.setEnabled(false);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if(hasBackground){
            mSwitchAccountsTextView.setTextColor(Color.WHITE);
            appTitle.setTextColor(Color.WHITE);
            fixed.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so an account removed or replaced while the app
        // was in the background redirects the user before anything is submitted.
        checkIfAccountStillExists();
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textView_switch_accounts:
                switchAccounts(v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLoggedOut() {
        Intent landingPageIntent = IntentFactory.getLandingPageIntent(getIntent());
        Intent finalIntent =  IntentFactory.CreateStartIntent(this,landingPageIntent,true,true);
        // The fromSSOSwitch extra tells the started screen that this logout came from the
        // account-switch screen.
        finalIntent.putExtra("fromSSOSwitch",true);
        startActivity(finalIntent);
        finish();
    }

    @Override
    public void onListFragmentInteraction(AccountModel item) {
        lastSelected = item;
        mAccountListFragment.select(item);
        mContinueButton.setEnabled(true);
    }

    @Override
    public void onListMenuOpen(View view,final AccountModel item) {
        // The dialog title shows the account's razerId field; confirming removes only this item
        // from the list.
        FragmentConfirmDialog dialog = new FragmentConfirmDialog.Builder(this)
                .setTitle(item.razerId)
                .setMessage(getString(R.string.cux_v7_do_you_want_to_remove_this_account_from))
                .setCancelLabel(getString(R.string.cux_dialog_logout_label_cancel))
                .setConfirmLabel(getString(R.string.cux_v7_remove))
                .build();
        dialog.setOnConfirmListener(new FragmentConfirmDialog.OnConfirmListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOkay() {
                // The toast is shown first in onPreExecute, and the removal runs in onPostExecute
                // on the UI thread, so the list and button are only changed from that thread.
                new AsyncTask<String,String,String>(){
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        Toast.makeText(LogoutOrSSOScreen.this,R.string.cux_generic_label_please_wait,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        mAccountListFragment.remove(item);
                        // If the removed account was the current selection, the selection is
                        // dropped and continue is disabled, so a removed account cannot be
                        // submitted.
                        if (item.equals(lastSelected)) {
                            lastSelected = null;
                            mContinueButton.setEnabled(false);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onDisimis() {

            }
        });
        dialog.show(getSupportFragmentManager(),"diag");
    }

    @Override
    public void noMoreAccountsGoToSignin() {
        gotoStartScreen(null);
    }

    @Override
    public void onError(String string) {
        // Clears the active marker on the account that was actually submitted, not the current
        // selection, then re-enables continue so the user can retry.
        mAccountListFragment.setToActive(lastSubmitted,false);
        hideProgress();
        Snackbar.make(findViewById(android.R.id.content),string,Snackbar.LENGTH_LONG).show();
        mContinueButton.setEnabled(true);
    }

    @Override
    public void noNetwork() {
        mAccountListFragment.setToActive(lastSubmitted,false);
        hideProgress();
        Utils.createNoNetworkSnackbarAndShow(LogoutOrSSOScreen.this, findViewById(android.R.id.content));
        mContinueButton.setEnabled(true);
    }

    @Override
    public void unAuthorized(Account account) {
        // Stops listening for account changes before this screen drops the account and navigates
        // away.
        stopListeningForAccountChange();
        String email = "";

        // Any failure while reading the cached primary email leaves email as "", which is
        // non-null, so the start screen still receives an empty email extra.
        try {

            UserDataV7 dataV7 = ModelCache.getInstance(this).getAuthenticationModel().getCachedUserData();
            email = dataV7.GetPrimaryEmail().Login;
        }catch (Exception e){

        }
        mAccountListFragment.remove(lastSubmitted);
        lastSelected = null;
        Snackbar.make(findViewById(android.R.id.content),R.string.cux_login_unknown_error_msg,Snackbar.LENGTH_SHORT).show();

        mContinueButton.setEnabled(false);
        gotoStartScreen(email);
    }

    @Override
    public Intent getLandingActivityIntent() {
        // Prefers the landing page carried in this screen's own intent and falls back to the
        // inherited landingPage field.
        Intent land = IntentFactory.getLandingPageIntent(getIntent());
        if(land==null){
            land = landingPage;
        }
        return land;
    }

    @Override
    public void success() {
        mContinueButton.setEnabled(true);
    }

    AccountModel lastSubmitted;
    /**
     * The order matters: the button is disabled first to block double submits, and lastSubmitted
     * is fixed before startSSO, so any error callback can undo the marker on that same item.
     */
    public void continueWithSSO(View view) {
        mContinueButton.setEnabled(false);
        mAccountListFragment.setToActive(lastSelected,true);
        showProgress(R.string.cux_generic_label_please_wait,R.string.cux_login_loggin_in,false);
        lastSubmitted = lastSelected;
        mSelectionSSoPresenter.startSSO();

    }

    public void switchAccounts(View view){
        gotoStartScreen(null);
    }

    private void gotoStartScreen(String email){

        // sHasSkip is a nullable static Boolean; for example, null gives false here instead of
        // throwing during unboxing.
        boolean hasSkip = false;

        if(IntentFactory.sHasSkip!=null){
            hasSkip = IntentFactory.sHasSkip;
        }

        Intent landingPageIntent = IntentFactory.getLandingPageIntent(getIntent());
        if(landingPageIntent==null){
            landingPageIntent=landingPage;
        }

        Intent startLogin = IntentFactory.CreateStartIntent(this,landingPageIntent,true,true,hasSkip);

        if(email!=null) {
            startLogin.putExtra("email", email);
        }

        // In single-account mode the current session is logged out before the start screen opens,
        // so only one account stays signed in.
        if(!IntentFactory.sSupportMutipleAccount){
            ModelCache.getInstance(this).getAuthenticationModel().logOut();
        }

        startActivity(startLogin);
        finish();
    }

    /**
     * Three outcomes are possible. If the authenticator cannot be read, only a toast is shown and
     * the screen stays. With no account, the user goes to the start screen. With an own account,
     * the user goes to the SSO screen for its name and this screen finishes.
     */
    private void checkIfAccountStillExists(){
        SynapseAuthenticationModel model = ModelCache.getInstance(this).getAuthenticationModel();
        if(!model.canAccessAccount()){
            try {
                model.showAuthenticatorErrorToast();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {

            if (!model.hasAccount()) {
                gotoStartScreen(null);
            }else{
                Account account = model.getOwnAccount();
                if(account!=null){
                    gotoSsoScreen(account.name);
                    finish();
                }

            }
        }

    }
}
