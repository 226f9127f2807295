/*
 * Wraps the activity's toolbar views. The constructor finds them once and wires click handlers;
 * the other methods switch between a menu state and a back state, show an apply button, set dark
 * colors and show or hide the avatar. enableToolbar combines visibility, navigation state, title
 * and system-window fitting, and fitting also moves the avatar down by the status bar height when
 * content draws under a translucent status bar. The avatar and menu handlers build a list of
 * "bda,name" strings from Config's networks and open the profile navigation screen with it.
 * Guest-network and network-settings clicks go to listeners set later, so taps do nothing while
 * those are null.
 */
package com.velvatec.portal.view.control;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.Config;
import com.velvatec.portal.MainActivity;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.data.WifiBand;
import com.velvatec.portal.helper.PageController;
import com.razer.wifi.R;
import com.tallavik.cux.base.IntentFactory;

import java.util.ArrayList;
import java.util.List;

public class ToolbarView {
    private RelativeLayout mToolbar;
    private ImageView mBackButton;
    private ImageView mMenuButton;
    private SimpleDraweeView mainAvatar;
    private ImageView mNetworkSettingsButton;
    private ImageView mNotificationButton;
    private TextView mToolbarText;
    private TextView mApplyButton;
    private ImageView mHelpButton;

    private LinearLayout mActionMenu;

    private NetworkSettingsButtonListener mNetworkSettingsButtonListener;
    private AddGuestNetworkListener mAddGuestNetworkListener;

    private MainActivity mActivity;

    /**
     * Values accepted by setNaviState; any other value leaves the button visibility as it was.
     */
    public static final int sToolbarMenu = 0;
    public static final int sToolbarBack = 1;


    public interface NetworkSettingsButtonListener {
        void onPress();
    }

    public interface ApplyButtonListener {
        void onPress();
    }

    public interface AddGuestNetworkListener {
        void onPress();
    }

    /**
     * The listener field is read at click time, so it can be set or replaced after construction.
     */
    private View.OnClickListener mNetworkButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mNetworkSettingsButtonListener != null) {
                mNetworkSettingsButtonListener.onPress();
            }
        }
    };

    private View.OnClickListener mNotificationButtonClickListenner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PageController.toNotificationsPage(mActivity);
        }
    };

    /**
     * Each entry is the master portal's bda, a comma, then the 5 GHz WLAN SSID if that access
     * point exists, else the network's name. The selected value is the current title text.
     */
    private View.OnClickListener mMenuButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle intent_arg = new Bundle();
            ArrayList<String> network_list = new ArrayList<String>();

            NetInfo net_infos = Config.getInstance().getNetworks();
            if (net_infos != null) {
                List<Network> net_list = net_infos.getNetworks();
                if (net_list != null && net_list.size() > 0) {
                    for (Network cur_net : net_list) {
                        Portal cur_portal = cur_net.getMasterPortal();
                        AccessPoint ap5g = cur_portal.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);

                        String network_name = cur_net.getName();
                        if (ap5g != null) {
                            network_name = ap5g.getSsid();
                        }

                        network_name = cur_portal.getBda() + "," + network_name;
                        network_list.add(network_name);
                    }
                }
            }

            intent_arg.putStringArrayList("key_network_list", network_list);
            intent_arg.putString("key_selected_network", mToolbarText.getText().toString());

            Intent intent = IntentFactory.CreateProfileNavIntent(mActivity);
            intent.putExtra("bundle", intent_arg);
            mActivity.startActivityForCurrentFragment(intent);
        }
    };

    /**
     * Like the menu handler, but the name is built from both bands and the selected value is the
     * bda stored in Config.
     */
    private View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle intent_arg = new Bundle();
            ArrayList<String> network_list = new ArrayList<String>();

            NetInfo net_infos = Config.getInstance().getNetworks();
            if (net_infos != null) {
                List<Network> net_list = net_infos.getNetworks();
                if (net_list != null && net_list.size() > 0) {
                    for (Network cur_net : net_list) {
                        Portal cur_portal = cur_net.getMasterPortal();

                        AccessPoint ap24g = cur_portal.getAccessPoint(WifiBand.WIFI_BAND_24G, AccessPoint.TYPE_WLAN);
                        AccessPoint ap5g = cur_portal.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);

                        String network_name = cur_net.getName();

                        String ssid_24g = null;
                        if (ap24g != null) {
                            ssid_24g = ap24g.getSsid();
                        }

                        String ssid_5g = null;
                        if (ap5g != null) {
                            ssid_5g = ap5g.getSsid();
                        }

                        // With a 2.4 GHz SSID "Home" and a 5 GHz SSID "Home-5G" this gives "Home /
                        // Home-5G". If both are "Home", the next branch gives "Home". If both are
                        // blank, the network's name is kept.
                        if (!StringUtils.isBlank(ssid_24g) && !StringUtils.isBlank(ssid_5g) && !ssid_24g.equals(ssid_5g)) {
                            network_name = ssid_24g + " / " + ssid_5g;
                        } else if (!StringUtils.isBlank(ssid_24g) || !StringUtils.isBlank(ssid_5g)) {
                            // The 2.4 GHz SSID wins whenever it is non-blank, otherwise the 5 GHz
                            // one is used.
                            network_name = !StringUtils.isBlank(ssid_24g) ? ssid_24g : ssid_5g;
                        }

                        network_name = cur_portal.getBda() + "," + network_name;
                        network_list.add(network_name);
                    }
                }
            }

            intent_arg.putStringArrayList("key_network_list", network_list);
            intent_arg.putString("key_selected_network", Config.getInstance().getbda());

            Intent intent = IntentFactory.CreateProfileNavIntent(mActivity);
            intent.putExtra("bundle", intent_arg);
            mActivity.startActivityForCurrentFragment(intent);
        }
    };

    private View.OnClickListener mBackButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mActivity.onBackPressed();
        }
    };

    private View.OnClickListener mAddGuestButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAddGuestNetworkListener != null) {
                mAddGuestNetworkListener.onPress();
            }
        }
    };

    private View.OnClickListener mHelpButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PageController.toHelpPage(mActivity);
        }
    };

    /**
     * The activity's content view must already hold all of these ids; a missing view is returned
     * as null and fails at its setOnClickListener call.
     */
    public ToolbarView(MainActivity activity) {
        mActivity = activity;

        mainAvatar = (SimpleDraweeView) mActivity.findViewById(R.id.main_avatar);
        mainAvatar.setOnClickListener(mAvatarClickListener);

        mToolbarText = (TextView) mActivity.findViewById(R.id.toolbar_title);
        mApplyButton = (TextView) mActivity.findViewById(R.id.apply_settings);

        mActionMenu = (LinearLayout) mActivity.findViewById(R.id.toolbar_action_menu);

        mToolbar = (RelativeLayout) mActivity.findViewById(R.id.toolbar);
        mBackButton = (ImageView) mActivity.findViewById(R.id.toolbar_back);
        mBackButton.setOnClickListener(mBackButtonClickListener);

        mMenuButton = (ImageView) mActivity.findViewById(R.id.toolbar_menu);

        mNetworkSettingsButton = (ImageView) mActivity.findViewById(R.id.network_settings);
        mNetworkSettingsButton.setOnClickListener(mNetworkButtonClickListener);

        mNotificationButton = (ImageView) mActivity.findViewById(R.id.notifications);
        mNotificationButton.setOnClickListener(mNotificationButtonClickListenner);

        mHelpButton = (ImageView) mActivity.findViewById(R.id.network_help);
        mHelpButton.setOnClickListener(mHelpButtonClickListener);
    }

    public void setNetworkSettingsButtonListener(NetworkSettingsButtonListener listener) {
        mNetworkSettingsButtonListener = listener;
    }

    public void setAddGuestNetworkListener(AddGuestNetworkListener listener) {
        mAddGuestNetworkListener = listener;
    }

    /**
     * Turning the toolbar off always shows the avatar; turning it on leaves the avatar as it was.
     * The four-argument overload sets it explicitly instead.
     */
    public void enableToolbar(boolean bEnable, int state, String text) {
        mToolbar.setVisibility(bEnable ? View.VISIBLE : View.GONE);
        setNaviState(state);
        setToolbarText(text);
        setDrawerFitSystemWindows(bEnable);
        if (!bEnable) {
            setAvatar(true);
        }
    }

    public void enableToolbar(boolean bEnable, int state, String text, boolean bShowAvatar) {
        mToolbar.setVisibility(bEnable ? View.VISIBLE : View.GONE);
        setNaviState(state);
        setToolbarText(text);
        setDrawerFitSystemWindows(bEnable);
        setAvatar(bShowAvatar);
    }

    /**
     * With fitting on, the root view reserves padding for the system bars. With it off, the status
     * bar is made translucent and the padding is zeroed, so content draws under the status bar.
     * requestFitSystemWindows asks for insets to be dispatched again so the change takes effect.
     */
    public void setDrawerFitSystemWindows(boolean bEnable) {

        View view = mActivity.getViewRoot();
        view.setFitsSystemWindows(bEnable);
        view.requestFitSystemWindows();

        if (bEnable) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            view.setPadding(0, 0, 0, 0);
        }

        // Keeps the avatar's top margin in step with whether content sits under the status bar.
        changeAvatarPos(bEnable);
    }

    public void setToolbarText(final String text) {
        mToolbarText.setText(text);
    }

    /**
     * Defaults to green with black text; dark mode swaps in black_3, a black status bar and white
     * text.
     */
    public void enableDarkStyle(boolean enableDark) {
        int primary;
        int primaryDark;
        int primaryText;

        primary = mActivity.getResources().getColor(R.color.zesty_green);
        primaryDark = mActivity.getResources().getColor(R.color.zesty_green_dark);
        primaryText = Color.BLACK;

        if (enableDark) {
            primary = mActivity.getResources().getColor(R.color.black_3);
            primaryDark = Color.BLACK;
            primaryText = Color.WHITE;
        }

        mToolbar.setBackgroundColor(primary);
        // Window.setStatusBarColor exists only from API level 21.
        mActivity.getWindow().setStatusBarColor(primaryDark);
        mToolbarText.setTextColor(primaryText);
    }

    public void showApplyButton(boolean enable, ApplyButtonListener listener) {
        showApplyButton(enable, null, listener);
    }

    /**
     * The label changes only for a non-empty title; otherwise the previous text stays. A new click
     * listener replaces the old one on each call, and a null listener makes taps do nothing.
     */
    public void showApplyButton(boolean bShow, String head_title, final ApplyButtonListener listener) {
        mApplyButton.setVisibility(bShow ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(head_title)) {
            mApplyButton.setText(head_title);
        }

        mApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPress();
                }
            }
        });
    }

    public void setNaviState(int state) {
        switch (state) {

            case sToolbarMenu:
                mBackButton.setVisibility(View.GONE);
                mMenuButton.setVisibility(View.VISIBLE);
                mActionMenu.setVisibility(View.VISIBLE);

                break;
            case sToolbarBack:
                mBackButton.setVisibility(View.VISIBLE);
                mMenuButton.setVisibility(View.GONE);
                mActionMenu.setVisibility(View.GONE);

                break;
        }

        // Each navigation change hides the apply button and attaches a listener that does nothing,
        // so a screen must call showApplyButton again afterwards.
        showApplyButton(false, null);
    }

    public void setAvatar(final boolean bShow) {
        if (mainAvatar != null) {
            mainAvatar.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setAvatarUrl(String url) {
        if (mainAvatar != null) {
            mainAvatar.setImageURI(url);
        }
    }

    /**
     * Example: a 16 px base margin and a 24 px status bar give a top margin of 40 px when not
     * fitting system windows.
     */
    private void changeAvatarPos(boolean bFitSystem) {
        if (mainAvatar != null) {
            int orig_margin = mActivity.getResources().getDimensionPixelSize(R.dimen.avatar_margin_top);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mainAvatar.getLayoutParams();
            if (bFitSystem) {
                params.topMargin = orig_margin;
            } else {
                params.topMargin = orig_margin + getStatusBarHeight();
            }
            mainAvatar.setLayoutParams(params);
        }
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; getIdentifier returns 0 when it is not found,
        // so the height falls back to 0.
        int resourceId = mActivity.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


}
