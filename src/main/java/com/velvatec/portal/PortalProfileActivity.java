/*
 * Builds the profile navigation list shown by ProfileNavActivity and handles the clicks on its
 * rows. createNavItems reads an optional "bundle" extra from the launching intent. When that extra
 * holds a non-empty network list, it adds one row per network and an add-network row; it then
 * always adds the account, feedback, FAQ, about and sign-out rows. The account row is registered
 * under ID_ACCOUNT so that onUserDataLoaded can later find its view holder and fill in the avatar,
 * ID and email. Network rows and the add-network row finish the activity with RESULT_OK and a
 * result bundle for the caller, while the other rows open further screens or dialogs.
 */
package com.velvatec.portal;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.helper.AppUtils;
import com.velvatec.portal.util.Validator;
import com.razer.wifi.R;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.activity.WebViewActivity;
import com.tallavik.cux.activity.profilenav.ProfileNavActivity;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItem;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemHeader;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSignout;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSpacer;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSubtitle;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.ModelCache;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * activity responsible for displaying a profile of the user
 */
public class PortalProfileActivity extends ProfileNavActivity {

    /**
     * Item id given to the account row in createNavItems and looked up again in onUserDataLoaded;
     * both places must use the same value or the account details are never filled in.
     */
    private int ID_ACCOUNT = 0;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public boolean requiresProfilePubsub() {
        return false;
    }

    @Override
    public boolean requiresRazerIdWebCookieInjection() {
        return false;
    }

    @Override
    protected void createNavItems() {
        Timber.i("[PortalProfileActivity] createNavItems.");
        hideBanner(false);

        // Without a "bundle" extra, or with an empty network list, the whole network section is
        // skipped and the list starts at the account header.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if(bundle != null) {
            String selectedNetwork = bundle.getString("key_selected_network");
            ArrayList<String> network_list = bundle.getStringArrayList("key_network_list");
            if(network_list != null && network_list.size() > 0) {

                addItem(new ProfileNavItemHeader(this, R.string.my_networks, null));
                Drawable dwChecked;
                for (String name : network_list) {
                    // each entry is the 17-character BDA, a separator, then the display name
                    String strbda = name.substring(0, 17);
                    // Each entry must be at least 18 characters long, or substring throws; for
                    // "AA:BB:CC:DD:EE:FF Home" the id is the first 17 characters and the display
                    // name is "Home".
                    String strDisplayName = name.substring(18);
                    // The comparison ignores case, so the selected id matches regardless of letter
                    // case; only matching rows get ic_checked and every other row gets
                    // ic_checked_trans.
                    if (selectedNetwork != null && strbda != null && selectedNetwork.equalsIgnoreCase(strbda)) {
                        dwChecked = getResources().getDrawable(R.drawable.ic_checked, getTheme());
                    } else {
                        dwChecked = getResources().getDrawable(R.drawable.ic_checked_trans, getTheme());
                    }

                    // Each row gets its own listener carrying its id, so a click reports exactly
                    // that network back to the caller.
                    ChangeNetworkListener listener = new ChangeNetworkListener(strbda, strDisplayName);

                    String location = null;
                    ProfileNavItem item = null;
                    if (!StringUtils.isBlank(location) && !Validator.validateLocation(location)) {
                        item = new ProfileNavItemSubtitle(new SpannableString(strDisplayName), dwChecked, new SpannableString(location), listener);
                    } else {
                        item = new ProfileNavItem(new SpannableString(strDisplayName), dwChecked, listener);
                    }

                    addItem(item);
                }

                // In cross-region mode the add row is greyed out with an exclamation icon and
                // shows an alert instead of requesting a new network.
                if (Config.getInstance().isCrossRegion()) {
                    SpannableString spannable = new SpannableString(getString(R.string.add_new_portal));
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_5)), 0, spannable.length(), 0);
                    ProfileNavItem crossRegionItem = new ProfileNavItem(spannable,
                            getDrawable(R.drawable.ic_exclamation), crossRegionClick);
                    addItem(crossRegionItem);
                } else {
                    ProfileNavItem addNewItem = new ProfileNavItem(this, R.string.add_new_portal, R.drawable.add, newNetworkClick);
                    addItem(addNewItem);
                }
            }
        }

        addItem(new ProfileNavItemHeader(this, R.string.profile_nav_header_account, null));
        // Title and subtitle are passed as 0 and the item id as ID_ACCOUNT; the real ID, email and
        // avatar are written into this row's views once user data arrives.
        addItem(new ProfileNavItemSubtitle(this, 0, R.drawable.profile_pic, 0, gotoEditAccount, ID_ACCOUNT));

        addItem(new ProfileNavItemHeader(this, R.string.profile_nav_header_more, null));
        ProfileNavItem feedback = new ProfileNavItem(this, R.string.feedback, 0, feedbackClickListener);
        addItem(feedback);
        ProfileNavItem faq = new ProfileNavItem(this, R.string.faq, 0, faqClickListener);
        addItem(faq);
        ProfileNavItem about = new ProfileNavItem(this, R.string.profile_nav_about, 0, aboutClick);
        addItem(about);

        addItem(new ProfileNavItemSpacer(R.dimen.profile_nav_item_spacer_signout_height));

        ProfileNavItemSignout signOut = new ProfileNavItemSignout(mSignOutClickListener);
        addItem(signOut);

        addItem(new ProfileNavItemSpacer(R.dimen.profile_nav_item_spacer_signout_height));
    }

    @Override
    protected void onUserDataLoaded(UserDataV7 userData) {
        Timber.i("[PortalProfileActivity] onUserDataLoaded.");

        // Returns null when the account row has no bound view holder yet, and in that case nothing
        // is updated.
        RecyclerView.ViewHolder viewHolder = getViewHolderByItemId(ID_ACCOUNT);
        if (viewHolder != null) {
            final SimpleDraweeView ivAccountPic = (SimpleDraweeView) viewHolder.itemView.findViewById(R.id.profile_nav_item_icon);
            ivAccountPic.setImageURI(userData.GetAvatarUrl());

            //get a views of ID
            TextView tvId = (TextView) viewHolder.itemView.findViewById(R.id.profile_nav_item_title);

            //get a views of email
            TextView tvEmail = (TextView) viewHolder.itemView.findViewById(R.id.profile_nav_item_subtitle);

            if (tvId != null && tvEmail != null) {
                tvEmail.setVisibility(View.VISIBLE);
                tvId.setVisibility(View.VISIBLE);

                String email = null;
                // The ID text is set even if the email turns out to be empty; the email view keeps
                // its previous text in that case.
                String razerID = userData.GetRazerId();
                tvId.setText(razerID);

                // When there is no primary email object, email stays null and the
                // TextUtils.isEmpty check below skips the email text entirely.
                if (userData.GetPrimaryEmail() != null) {
                    email = userData.GetPrimaryEmail().Login;
                }


                if (!TextUtils.isEmpty(email)) {
                    SpannableString emailSpannable;
                    // The verified flag is read through getFirstPrimaryEmail, while the address
                    // itself comes from GetPrimaryEmail above.
                    if (!userData.getFirstPrimaryEmail().Verified) {
                        String unverifiedText = getString(R.string.unverified);
                        String finalEmail = email + "\n" + unverifiedText;

                        int start = finalEmail.indexOf("\n");

                        emailSpannable = new SpannableString(finalEmail);
                        int color;
                        // Context.getColor(int) exists only from API 23, so older devices use the
                        // Resources overload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            color = getColor(R.color.cux_v7_error_red);
                        } else {
                            color = getResources().getColor(R.color.cux_v7_error_red);
                        }

                        emailSpannable.setSpan(new
                                ForegroundColorSpan(color), start, finalEmail.length(), 0);
                    } else {
                        emailSpannable = new SpannableString(email);
                    }
                    tvEmail.setText(emailSpannable);
                }
            } else {
            }
        }

    }

    private class ChangeNetworkListener implements View.OnClickListener {
        String mNetworkBDA;
        String mNetworkName;
        public ChangeNetworkListener(String bda, String name) {
            mNetworkBDA = bda;
            mNetworkName = name;
        }

        /**
         * Returns the chosen id under "key_selected_bt_id" inside a "bundle" extra and closes the
         * screen; the caller reads it as the activity result.
         */
        @Override
        public void onClick(View v) {

            Timber.i("[PortalProfileActivity] onClick, mNetworkBDA : "+mNetworkBDA);
            Bundle bundle = new Bundle();
            bundle.putString("key_selected_bt_id", mNetworkBDA);
            Intent intent = new Intent();
            intent.putExtra("bundle", bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Reports a request to add a network through the same result mechanism, with
     * "key_add_new_network" set to true instead of a network id.
     */
    View.OnClickListener newNetworkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Timber.i("[PortalProfileActivity] new network onClick");
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_add_new_network", true);
            Intent intent = new Intent();
            intent.putExtra("bundle", bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Timber.i("[PortalProfileActivity] feedback onClick");
            startActivity(IntentFactory.CreateFeedbackIntent(PortalProfileActivity.this, null));
        }
    };

    View.OnClickListener faqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Timber.i("[PortalProfileActivity] faq onClick");
            // Opens the FAQ web page, using the faq string as the title and faq_url as the
            // address.
            WebViewActivity.startActivity(PortalProfileActivity.this, getString(R.string.faq), getResources().getString(R.string.faq_url), true);
        }
    };

    View.OnClickListener aboutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Timber.i("[PortalProfileActivity] about onClick");
            String strVersion = null;
            String strMessage = getString(R.string.copyright_razer_inc);

            PackageManager packageManager = getPackageManager();

            try {
                PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
                // Builds the displayed text from the build number (versionCode) and the version
                // name using two formatted string resources.
                strVersion = getString(R.string.app_build, packInfo.versionCode) + " " + getString(R.string.app_version, packInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // If the package lookup failed, strVersion stays null and the About screen is not
            // opened at all.
            if (!StringUtils.isBlank(strVersion)) {
                Intent landingPageIntent = new Intent(PortalProfileActivity.this, MainActivity.class);
                // The landing intent clears the task and starts MainActivity in a new task, and it
                // is handed to the About screen rather than started here.
                landingPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(IntentFactory.CreateAboutIntent(PortalProfileActivity.this,
                        landingPageIntent, null, strVersion, strMessage));
            }
        }
    };



    private View.OnClickListener mSignOutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Timber.i("[PortalProfileActivity] signOut onClick");

            // show sign out dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(PortalProfileActivity.this);

            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                             @Override
                                             public void onDismiss(DialogInterface
                                                                           dialogInterface) {
                                             }
                                         }
            );
            builder.setTitle(R.string.dialog_title_logout);
            builder.setMessage(R.string.cux_dialog_logout_message);
            builder.setNegativeButton(R.string.account_dialog_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Timber.i("[PortalProfileActivity] signOut, click cancel.");
                    dialogInterface.dismiss();
                }
            });

            builder.setPositiveButton(R.string.dialog_title_logout, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancelling only dismisses the dialog; confirming marks every account
                    // inactive on a worker thread, because that work must not run on the main
                    // thread.
                    Timber.i("[PortalProfileActivity] signOut, click remove account.");
                    new AsyncTask<String, String, Boolean>() {
                        @Override
                        protected Boolean doInBackground(String... strings) {
                            return ModelCache.getInstance(PortalProfileActivity.this).getAuthenticationModel().setAllAccountsToInactive();
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            // onPostExecute runs on the main thread and moves to the
                            // account-switch flow whatever value setAllAccountsToInactive
                            // returned; the result is only logged.
                            super.onPostExecute(aBoolean);
                            Timber.i("[PortalProfileActivity] signOut onPostExecute, result : " + aBoolean);
                            AppUtils.ClearDataGotoSwitchAccount(PortalProfileActivity.this);
                            Timber.i("[PortalProfileActivity] signOut success.");
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            });
            builder.show();
        }
    };

    private View.OnClickListener gotoEditAccount = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens whatever activity class mAccountClass holds, with no extras.
            Intent intent = new Intent(PortalProfileActivity.this, mAccountClass);
            startActivity(intent);
        }
    };

    View.OnClickListener crossRegionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Timber.i("[PortalProfileActivity] crossRegionClick");
            android.app.AlertDialog dialog = AppUtils.getCrossRegionAlert(PortalProfileActivity.this);
            // Starts as true, so a null network info or an empty network list counts as all
            // routers being offline.
            boolean isAllRouterOffline = true;
            NetInfo netInfo = Config.getInstance().getNetworks();
            if (netInfo != null) {
                for (Network network : netInfo.getNetworks()) {
                    Portal masterPortal = network.getMasterPortal();
                    // A single network whose master portal is online is enough to keep the default
                    // alert; for example, with two networks where only one master is online, the
                    // default message is shown.
                    if (masterPortal != null && masterPortal.isOnline()) {
                        isAllRouterOffline = false;
                        break;
                    }
                }
            }
            // The default dialog built above is replaced by one whose message asks for all routers
            // to be removed.
            if (isAllRouterOffline) {
                String strMsg = getString(R.string.cross_region_alert_desc_remove_all_routers);
                dialog = AppUtils.getCrossRegionAlert(PortalProfileActivity.this, strMsg);
            }
            dialog.show();
        }
    };
}
