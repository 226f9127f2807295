/*
 * Lists the accounts of this app's account type held by AccountManager and lets the host pick,
 * activate, deauthorize or remove them. With two or more accounts they go into a RecyclerView
 * backed by AccountRecyclerView. With exactly one, the list is hidden and a single-account header
 * (avatar, nickname, email, menu button) is filled instead. The account operations map an
 * AccountModel back to a system Account by comparing razerId with the stored SSO id user data, or,
 * when razerId is null, the account name with the model's email. The view and its adapter must
 * exist before select, remove or the list rebuild run, and onResume rebuilds the list each time.
 */
package com.tallavik.cux.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.R;
import com.tallavik.cux.base.CommonConstants;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.utils.LoginUtils;

import java.util.ArrayList;

public class AccountListFragment extends Fragment
{
    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Defaults to one column, which gives a linear list; any value above one switches to a grid.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private AccountManager am;
    /**
     * Header views for the single-account case; initListWithAccounts shows them when it hides the
     * RecyclerView, and hides them when it shows it.
     */
    private SimpleDraweeView singleAvatar;
    private TextView singleEmail;
    private TextView singleNickname;
    private View remove;
    /**
     * Created in onCreateView with an empty list and filled only by initListWithAccounts, so
     * methods using it need the view to exist.
     */
    private AccountRecyclerView adapter;
    RecyclerView recyclerView;
    /**
     * Authentication model from the shared ModelCache, used here to parse stored user data XML and
     * to deauthorize accounts.
     */
    private SynapseAuthenticationModel mModelCache;

    public AccountListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBackupCodeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        am = (AccountManager) getActivity().getSystemService(Context.ACCOUNT_SERVICE);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        mModelCache = ModelCache.getInstance(getContext()).getAuthenticationModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accountitem_list, container, false);

        singleAvatar    = (SimpleDraweeView) view.findViewById(R.id.avatar);
        singleEmail     = (TextView) view.findViewById(R.id.email);
        singleNickname  = (TextView) view.findViewById(R.id.nickname);
        remove          = view.findViewById(R.id.remove);
        // The button starts visible with a no-op click handler; initListWithAccounts later either
        // hides it or gives it the real menu callback.
        remove.setVisibility(View.VISIBLE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {/*do nothing*/ }
        });
        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // A column count of 0 or 1 gives a vertical list, while newInstance(3), for example, gives
        // a three-column grid.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        // Starts empty; accounts are loaded in onResume, not here.
        adapter = new AccountRecyclerView(new ArrayList<AccountModel>(), mListener);
        recyclerView.setAdapter(adapter);
        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds from AccountManager on every resume, so the list matches the accounts present
        // each time the fragment returns to the foreground.
        initListWithAccounts();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached host; every callback site in this fragment
        // checks for null.
        mListener = null;
    }

    /**
     * Stores the column count in the arguments rather than a constructor, because the framework
     * re-creates fragments through the no-argument constructor and keeps their arguments.
     */
    public static AccountListFragment newInstance(int columnCount) {
        AccountListFragment fragment = new AccountListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the host: row taps, menu button taps, and the notice that the last account is
     * gone.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(AccountModel item);
        void onListMenuOpen(View view, AccountModel item);
        void noMoreAccountsGoToSignin();
    }


    /**
     * selects an already listed account and returns the matching system account
     */
    public Account select(AccountModel model)
    {
        // The adapter marks the model selected before the search, so the on-screen selection
        // changes even when no system account matches and null is returned.
        if(model != null) {
            adapter.selected(model);
            for (Account account : am.getAccountsByType(CommonConstants.getAccountType(getContext()))) {
                boolean match = false;
                // Accounts with no SSO id are matched by name against the model's email; otherwise
                // the stored SSO id must equal razerId. The other account methods below use the
                // same rule.
                if (model.razerId == null) {
                    if (account.name.equals(model.email)) {
                        match = true;
                    }
                } else {
                    if (model.razerId.equals(am.getUserData(account, "com.tallavik.account.sso.id"))) {
                        match = true;
                    }
                }
                if (match) {
                    // The first match wins; later accounts are not checked.
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * Marks the first system account that matches the model as active or inactive through
     * LoginUtils; a null or unmatched model changes nothing.
     */
    public void setToActive(AccountModel model, boolean isActive){
        if(model != null) {
            for (Account account : am.getAccountsByType(CommonConstants.getAccountType(getContext()))) {
                boolean match = false;
                if (model.razerId == null) {
                    if (account.name.equals(model.email)) {
                        match = true;
                    }
                } else {
                    if (model.razerId.equals(am.getUserData(account, "com.tallavik.account.sso.id"))) {
                        match = true;
                    }
                }
                if (match) {
                    LoginUtils.setAccountIsActive(am, account, isActive, getActivity().getPackageName());
                    return;
                }
            }
        }
    }

    /**
     * deauthorizes the device and the matching account. must not be called on the main thread.
     */
    public void deauthorizeAccount(AccountModel model)
    {
        // Compares the current thread with the main looper's thread, so a call from the UI thread
        // fails at once instead of running the deauthorization there.
        if(Looper.getMainLooper().getThread().equals(Thread.currentThread())){
            throw(new RuntimeException("Network process. call outside the main ui. "));
        }
        Account matchedAccont = null;
        for(Account account : am.getAccountsByType(CommonConstants.getAccountType(getContext()))){
            if(model.razerId == null){
                if(account.name.equals(model.email)){
                    matchedAccont = account;
                    break;
                }
            }else{
                if(model.razerId.equals(am.getUserData(account, "com.tallavik.account.sso.id"))){
                    matchedAccont = account;
                    break;
                }
            }
        }
        // With no matching account, nothing is deauthorized and no error is raised.
        if(matchedAccont !=null)
            mModelCache.deauthorizeDeviceAndAccount(matchedAccont);
    }

    /**
     * remove one item
     */
    public void remove(AccountModel model){
        if(model!=null){
            Account[] accounts = am.getAccountsByType(CommonConstants.getAccountType(getContext()));
            // Count taken before removal; used below to detect the case where two accounts become
            // one.
            int initialSize = accounts.length;
            //first remove from UI LIST.
            adapter.removeAccount(model);
            for(Account account : accounts){
                boolean match = false;
                if(model.razerId == null){
                    if(account.name.equals(model.email)){
                        match = true;
                    }
                }else{
                    if(model.razerId.equals(am.getUserData(account, "com.tallavik.account.sso.id"))){
                        match = true;
                    }
                }
                if(match){
                    // From API 22 the account is removed explicitly and at once; older versions
                    // use the asynchronous removeAccount with no callback.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        //explicitly remove account
                        am.removeAccountExplicitly(account);
                    } else {
                        am.removeAccount(account, null,  new Handler());
                    }
                    break;
                }
            }
            // In single-account mode the adapter is already empty, so removing the only account
            // (initialSize 1) reaches this branch and sends the host to sign-in.
            if(adapter.getItemCount()==0)
            {//no accounts left, go to sign in.
                if(mListener!=null){
                    mListener.noMoreAccountsGoToSignin();
                }
            }
            if(initialSize == 2){
                //one account remains, so rebuild the list to switch to the single account view.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // Before API 22 removal is asynchronous, so the rebuild is delayed by 500 ms
                    // to re-read AccountManager after the removal has had time to complete.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initListWithAccounts();
                        }
                    }, 500);
                }else{
                    initListWithAccounts();
                }
            }
        }
    }

    private void initListWithAccounts()
    {
        // The selection is captured before clear() empties the list and restored by email after
        // the new models are built, since the rebuilt models are different objects.
        AccountModel previousSelectedAccount = adapter.getSelectedIAccount();
        adapter.clear();
        Account[] accounts = am.getAccountsByType(CommonConstants.getAccountType(getContext()));
        // With zero accounts nothing is shown: the adapter was just cleared and the header keeps
        // its previous visibility.
        if(accounts.length>0) {
            if (accounts.length > 1) {
                for (Account thisAccount : accounts) {
                    try {
                        // The account's stored user data XML is parsed so that the model's email
                        // comes from the primary email. Any exception falls back to the
                        // constructor that uses the account name as the email.
                        final String userDataStringXml = am.getUserData(thisAccount, "com.tallavik.account.user_data_xml");
                        UserDataV7 userDataV7 = mModelCache.getUserDataV7FromString(userDataStringXml);
                        adapter.addAccount(new AccountModel(getActivity(), am, thisAccount, userDataV7));
                        Logger.d("profileXml:" + userDataStringXml);
                    } catch (Exception e) {
                        e.printStackTrace();
                        adapter.addAccount(new AccountModel(getActivity(), am, thisAccount));
                    }
                }
                recyclerView.setVisibility(View.VISIBLE);
                singleNickname.setVisibility(View.GONE);
                singleEmail.setVisibility(View.GONE);
                singleAvatar.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);
                if(previousSelectedAccount!=null){
                    adapter.setSelected(previousSelectedAccount);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                singleNickname.setVisibility(View.VISIBLE);
                singleEmail.setVisibility(View.VISIBLE);
                singleAvatar.setVisibility(View.VISIBLE);
                // This model is built without parsed user data, so its email is the account name;
                // the header's email line prefers the parsed primary email login when it exists.
                final AccountModel model =new AccountModel(getActivity(), am, accounts[0]);
                // The nickname line shows razerId, the stored SSO id.
                singleNickname.setText(model.razerId);

                final String userDataStringXml = am.getUserData(accounts[0], "com.tallavik.account.user_data_xml");
                UserDataV7 userDataV7 = mModelCache.getUserDataV7FromString(userDataStringXml);
                if(userDataV7!= null && userDataV7.GetPrimaryEmail() != null) {
                    singleEmail.setText(userDataV7.GetPrimaryEmail().Login);
                }else{
                    singleEmail.setText(model.email);
                }
                singleAvatar.setImageURI(model.avatarUrl);
                remove.setVisibility(View.VISIBLE);
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener!=null){
                            mListener.onListMenuOpen(v, model);
                        }
                    }
                });
                // The sole account is reported to the host as if it had been tapped, so it becomes
                // the current choice without user input.
                if(mListener!=null){
                    mListener.onListFragmentInteraction(model);
                }
            }
        }
    }
}
