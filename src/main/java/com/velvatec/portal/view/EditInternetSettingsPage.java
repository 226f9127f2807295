/*
 * Lets the user view and change a portal's internet connection setup: bridge mode on or off and,
 * when not bridging, DHCP, PPPoE login or static IP settings. On start it queries the device's
 * status; getNetworkDone receives the network mode, and for non-bridge modes getWANConfig loads
 * the WAN config into the form and keeps the parsed response in agentNetworkModeGetResp. The three
 * is...Changed checks compare the form against that response and mNetworkMode. Their result drives
 * the toolbar apply button, the back-press leave prompt and updateSuccess, which chooses between
 * switching to bridge, switching to router, or committing PPPoE or static settings. Retry loops
 * share the inherited nRetryCount counter, and showWarningMessage ends the session by closing the
 * SMDS channel and clearing Config's selected portal.
 */
package com.velvatec.portal.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.PortalAdvMonitor;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.libportal.service.local.Methods;
import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.util.Validator;
import com.velvatec.portal.view.common.TypefacedTextView;
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;

import timber.log.Timber;

public class EditInternetSettingsPage extends ConfigureInternetTypeBasePage {

    /**
     * Builds the page from two sources: the portal passed in is stored for ap-mode and redmac use,
     * while the helper used for WAN calls is built from the library Portal currently selected in
     * Config. With no selected portal the helper stays null, so getWANConfig must not be reached
     * in that state.
     */
    public static EditInternetSettingsPage newInstance(Portal portal) {
        EditInternetSettingsPage fragment = new EditInternetSettingsPage();
        fragment.mPortal = portal;
        
        com.velvatec.libportal.Portal selectedPortal = Config.getInstance().getSelectedPortal();
        if (selectedPortal == null) {
            fragment.mPortalHelper = null;
        } else {
            fragment.mPortalHelper = PortalHelper.newInstance(selectedPortal);
        }
        return fragment;
    }

    /**
     * Checked means bridge mode is wanted; toggling it runs onBridgeModeChanged, and that is also
     * true of calls to setChecked made by this page's own code.
     */
    @BindView(R.id.bridge_mode_enabled_switch)
    SwitchCompat bridgeModeSwitch;

    /**
     * Container for the PPPoE user, password and service fields; it is visible only when the
     * internet type is PPPOE and bridge mode is off.
     */
    @BindView(R.id.login_setting_layout)
    View loginSettingView;

    /**
     * Container for the four static IP fields; it is visible only when the internet type is STATIC
     * and bridge mode is off.
     */
    @BindView(R.id.static_ip_layout)
    View staticIPView;

    @BindView(R.id.login_edit)
    EditText loginView;

    @BindView(R.id.login_password_edit)
    EditText loginPasswordView;

    @BindView(R.id.login_service_name_edit)
    EditText loginServiceNameView;

    @BindView(R.id.ip_address_edit)
    EditText staticIPAddressView;

    @BindView(R.id.netmask_edit)
    EditText staticNetmaskView;

    @BindView(R.id.gateway_edit)
    EditText staticGatewayView;

    @BindView(R.id.dns_edit)
    EditText staticDNSView;

    @BindView(R.id.login_show_password_button)
    ImageView loginShowPasswordButton;
    
    /**
     * Hidden until showWarningMessage reveals it after a status failure, a mode of 0 or the
     * cancelPortalAdvMonitor runnable.
     */
    @BindView(R.id.warning_feature_need_close_router)
	TypefacedTextView warningFeatureNeedCloseRouter;

    private PortalAdvMonitor mPortalAdvMonitor;
    /**
     * When cleared, onBackPressed skips the unsaved-change check. Only the discard branch of the
     * leave dialog clears it, and no shown code sets it back to true.
     */
    private boolean mCheckDataChangedOnBack = true;
    /**
     * Last network mode reported to getNetworkDone; -1 means none yet, and isBridgeModeChanged
     * treats that as "no change".
     */
    private int mNetworkMode = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.edit_internet_settings, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        mActivity.showApplyButton(false, getString(R.string.caption_apply_settings), null);
        mActivity.enableToolbar(true, 1, getString(R.string.header_internet_settings));
        mActivity.enableToolbarDarkStyle(false);

        // The switch listener is already bound at this point, so this setChecked can fire
        // onBridgeModeChanged; with mNetworkMode still -1 the bridge check in updateApplyStatus
        // reports no change.
        if (mPortal != null) {
        	bridgeModeSwitch.setChecked(mPortal.getApMode() == Portal.PortalMode.BRIDGE || mPortal.getApMode() == Portal.PortalMode.MESH_PORTAL_BRIDGE ? true : false);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        // Runs on every start, including return from the background, so the waiting dialog and
        // status query repeat each time.
        super.onStart();
        getPortalStatus();
    }
    
    /**
     * Answers false to the base class's query; this page reports status failure inline through
     * showWarningMessage instead.
     */
    @Override
    protected boolean showGetStatusFailedDialog() {
    	return false;
    }

    /**
     * Compares the trimmed static fields with the values in the last WAN config response. A
     * missing response or missing field makes that stored value "", so empty inputs count as
     * unchanged; for example, all four fields empty with no response loaded gives false. Only the
     * field side is trimmed.
     */
    private boolean isStaticIPChanged() {
        String ipAddress = staticIPAddressView.getText().toString().trim();
        String netmask = staticNetmaskView.getText().toString().trim();
        String gateway = staticGatewayView.getText().toString().trim();
        String dns = staticDNSView.getText().toString().trim();
        
        String Ipaddr = "";
        try {
        	Ipaddr = agentNetworkModeGetResp.Result.RpcResp.Props.Info.Ipaddr;
        	if (Ipaddr == null)
        		Ipaddr = "";
        } catch (Exception ex) {
        	Timber.e(ex.getMessage());
        }
        String Netmask = "";
        try {
        	Netmask = agentNetworkModeGetResp.Result.RpcResp.Props.Info.Netmask;
        	if (Netmask == null)
        		Netmask = "";
        } catch (Exception ex) {
        	Timber.e(ex.getMessage());
        }
        String Gateway = "";
        try {
        	Gateway = agentNetworkModeGetResp.Result.RpcResp.Props.Info.Gateway;
        	if (Gateway == null)
        		Gateway = "";
        } catch (Exception ex) {
        	Timber.e(ex.getMessage());
        }
        String Dns = "";
        try {
        	Dns = agentNetworkModeGetResp.Result.RpcResp.Props.Info.Dns;
        	if (Dns == null)
        		Dns = "";
        } catch (Exception ex) {
        	Timber.e(ex.getMessage());
        }
        // All four values must match for false; a single differing field, such as a new gateway,
        // makes the result true.
        boolean changed = false;
        try {
	        if (ipAddress.equals(Ipaddr) && netmask.equals(Netmask) && gateway.equals(Gateway) && dns.equals(Dns))
	        	return false;
	        changed = true;
        } catch (Exception ex) {
        }
        return changed;
    }

    /**
     * Same pattern as isStaticIPChanged for the PPPoE user, password and service name, with absent
     * stored values read as "".
     */
    private boolean isPPPoEChanged() {
        String login = loginView.getText().toString().trim();
        String loginPassword = loginPasswordView.getText().toString().trim();
        String loginServiceName = loginServiceNameView.getText().toString().trim();
        
        String UserName = "";
        try {
        	UserName = agentNetworkModeGetResp.Result.RpcResp.Props.Info.UserName;
        	if (UserName == null)
        		UserName = "";
        } catch (Exception ex) {
        	Timber.e(ex.getMessage());
        }
        String Password = "";
        try {
        	Password = agentNetworkModeGetResp.Result.RpcResp.Props.Info.PassWord;
        	if (Password == null)
        		Password = "";
        } catch (Exception ex) {
        	Timber.e(ex.getMessage());
        }
        String Service = "";
        try {
        	Service = agentNetworkModeGetResp.Result.RpcResp.Props.Info.Service;
        	if (Service == null)
        		Service = "";
        } catch (Exception ex) {
        	Timber.e(ex.getMessage());
        }
        boolean changed = false;
        try {
	        if (login.equals(UserName) && loginPassword.equals(Password) && loginServiceName.equals(Service))
	        	return false;
	        changed = true;
        } catch (Exception ex) {
        }
        return changed;
    }

    /**
     * Compares the switch with the last reported mode: a checked switch while the device is not in
     * mode 1 or 5, or an unchecked switch while it is, counts as a change. For example,
     * mNetworkMode 2 with the switch checked gives true, and mNetworkMode 5 with it checked gives
     * false.
     */
    private boolean isBridgeModeChanged() {
        boolean changed = false;
        if (bridgeModeSwitch != null) {
            boolean isChecked = bridgeModeSwitch.isChecked();
            // Network modes 1 and 5 are the bridge modes.
            if (mNetworkMode == -1)
                changed = false;
            else {
                // The four branches reduce to isChecked differing from whether mNetworkMode is 1
                // or 5; the final else cannot be reached.
                if (isChecked == false && (mNetworkMode == 1 || mNetworkMode == 5))
                    changed = true;
                else if (isChecked == true && (mNetworkMode == 1 || mNetworkMode == 5))
                    changed = false;
                else if (isChecked == true && !(mNetworkMode == 1 || mNetworkMode == 5))
                    changed = true;
                else if (isChecked == false && !(mNetworkMode == 1 || mNetworkMode == 5))
                    changed = false;
                else
                    changed = false;
            }
        }
        return changed;
    }

    /**
     * Status query failed: the switch is locked and both settings sections hidden, so nothing can
     * be edited or applied before the warning is shown.
     */
    @Override
    protected void onGetStatusFailed() {
        super.onGetStatusFailed();
        Timber.e("[EditInternetSettingsPage] get status fail.");
        bridgeModeSwitch.setEnabled(false);
        loginSettingView.setVisibility(View.GONE);
        staticIPView.setVisibility(View.GONE);
        
        showWarningMessage();
    }

    @Override
    protected void getNetworkDone(int mode) {
        Timber.i("getNetworkDone=" + mode);
        DialogUtils.dismiss();
        // mNetworkMode is stored before the destroyed check, so it is updated even when the UI is
        // not.
        mNetworkMode = mode;

        if (isDestroyed) return;

        // This runs before the switch is set below, so it compares against the switch's previous
        // state; the setChecked calls that follow trigger onBridgeModeChanged, which calls it
        // again with the new state.
        updateApplyStatus();
        mActivity.addNetworkMode(mPortal.getRedmac(), mode);
        
        // Modes not listed here, such as 3, leave the portal's ap mode unchanged but still take
        // the WAN config branch below.
        switch (mode) {
            case 1:
                mPortal.setApMode(Portal.PortalMode.BRIDGE);
                break;
            case 2:
                mPortal.setApMode(Portal.PortalMode.ROUTER);
                break;
            case 4:
                mPortal.setApMode(Portal.PortalMode.MESH_PORTAL);
                break;
            case 5:
                mPortal.setApMode(Portal.PortalMode.MESH_PORTAL_BRIDGE);
                break;
        }

        if (mode == 1 || mode == 5) {
            bridgeModeSwitch.setChecked(true);
            loginSettingView.setVisibility(View.GONE);
            staticIPView.setVisibility(View.GONE);
            mInternetType = InternetType.BRIDGE;
            bridgeModeSwitch.setEnabled(true);

            // In bridge mode no WAN config is loaded, so the SMDS channel is closed right away.
            if (Config.getInstance().getSelectedPortal() != null)
            	Config.getInstance().getSelectedPortal().closeSmdsChannel();
        } else if (mode == 0) {
        	mInternetType = ConfigureInternetTypeBasePage.InternetType.UNKNOWN;
            bridgeModeSwitch.setChecked(false);
            loginSettingView.setVisibility(View.GONE);
            staticIPView.setVisibility(View.GONE);
            bridgeModeSwitch.setEnabled(false);
            
            showWarningMessage();
        } else {
            DialogUtils.showWaiting(mActivity, getString(R.string.close_your_portal), false);
            // Nine retries plus the first request give at most ten WAN config attempts.
            nRetryCount = 9;
            getWANConfig();
        }
    }

    /**
     * Requests the WAN config and, on the UI thread, parses it, picks the internet type from Proto
     * and fills every PPPoE and static field whatever the type, so the change checks start out
     * false. A parse error, such as a missing Proto, or a delivery failure re-requests at once
     * with no delay until nRetryCount reaches 0, after which the form falls back to router mode
     * with both sections hidden.
     */
    private void getWANConfig() {
        mPortalHelper.getWANConfig(mAgentId, new com.velvatec.libportal.Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(final String resp) {
                if (isDestroyed) return;

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        	agentNetworkModeGetResp = mGson.fromJson(resp, Methods.AGENT_WAN_CONFIG_GET_RESP_TYPE);
                        	String proto = agentNetworkModeGetResp.Result.RpcResp.Props.Info.Proto;
                        	
                        	// Proto is matched case-insensitively; a value other than these three
                        	// leaves mInternetType and section visibility as they were.
                        	switch (proto.toLowerCase()) {
                        	case "dhcp":
                        		Timber.i("getWANConfig type is dhcp");
                                loginSettingView.setVisibility(View.GONE);
                                staticIPView.setVisibility(View.GONE);
                                mInternetType = InternetType.DHCP;
                        		break;
                        	case "pppoe":
                        		Timber.i("getWANConfig type is pppoe");
                                loginSettingView.setVisibility(View.VISIBLE);
                                staticIPView.setVisibility(View.GONE);
                                mInternetType = InternetType.PPPOE;
                        		break;
                        	case "static":
                        		Timber.i("getWANConfig type is static ip");
                                loginSettingView.setVisibility(View.GONE);
                                staticIPView.setVisibility(View.VISIBLE);
                                mInternetType = InternetType.STATIC;
                        		break;
                        	}
                        	
                        	// Each setText fires loginTextChanged, so the apply button is
                        	// re-evaluated as the fields fill in.
                        	loginView.setText(agentNetworkModeGetResp.Result.RpcResp.Props.Info.UserName);
                        	loginPasswordView.setText(agentNetworkModeGetResp.Result.RpcResp.Props.Info.PassWord);
                        	loginServiceNameView.setText(agentNetworkModeGetResp.Result.RpcResp.Props.Info.Service);
                        	
                        	staticIPAddressView.setText(agentNetworkModeGetResp.Result.RpcResp.Props.Info.Ipaddr);
                        	staticNetmaskView.setText(agentNetworkModeGetResp.Result.RpcResp.Props.Info.Netmask);
                        	staticGatewayView.setText(agentNetworkModeGetResp.Result.RpcResp.Props.Info.Gateway);
                        	staticDNSView.setText(agentNetworkModeGetResp.Result.RpcResp.Props.Info.Dns);
                        	
                            bridgeModeSwitch.setEnabled(true);
                            // Unchecking the switch runs onBridgeModeChanged, which sets section
                            // visibility again from the mInternetType chosen above.
                            bridgeModeSwitch.setChecked(false);
                            
                            if (Config.getInstance().getSelectedPortal() != null)
                            	Config.getInstance().getSelectedPortal().closeSmdsChannel();
                            DialogUtils.dismiss();
                        } catch (Exception ex) {
                        	// The counter is checked before it is decremented: at 9 there are nine
                        	// more tries, and the attempt that fails at 0 falls back instead of
                        	// retrying.
                        	if (nRetryCount <= 0) {
                                DialogUtils.dismiss();
                                bridgeModeSwitch.setEnabled(true);
                                bridgeModeSwitch.setChecked(false);
                                loginSettingView.setVisibility(View.GONE);
                                staticIPView.setVisibility(View.GONE);
                                
                                if (Config.getInstance().getSelectedPortal() != null)
                                	Config.getInstance().getSelectedPortal().closeSmdsChannel();
                        	} else {
                                nRetryCount--;
                                getWANConfig();
                        	}
                        }
                    }
                });
            }

            @Override
            public void onFailure(String err) {
            	if (isDestroyed) return;
            	
            	mActivity.runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            			if (nRetryCount <= 0) {
                            DialogUtils.dismiss();
                            bridgeModeSwitch.setEnabled(true);
                            bridgeModeSwitch.setChecked(false);
                            loginSettingView.setVisibility(View.GONE);
                            staticIPView.setVisibility(View.GONE);
                            
                            if (Config.getInstance().getSelectedPortal() != null)
                            	Config.getInstance().getSelectedPortal().closeSmdsChannel();
            			} else {
                            nRetryCount--;
                            getWANConfig();
            			}
            		}
            	});
            }
        });
    }

    @OnClick(R.id.login_show_password_button)
    public void onClick_LoginShowPassword() {
        TransformationMethod returnTransformationMethod = HideReturnsTransformationMethod.getInstance();
        TransformationMethod defaultTransformationMethod = PasswordTransformationMethod.getInstance();

        if (loginPasswordView.getTransformationMethod() == returnTransformationMethod) {
            loginPasswordView.setTransformationMethod(defaultTransformationMethod);
        } else {
            loginPasswordView.setTransformationMethod(returnTransformationMethod);
        }
    }

    @OnCheckedChanged(R.id.bridge_mode_enabled_switch)
    void onBridgeModeChanged(boolean checked) {
        if (checked) {
            loginSettingView.setVisibility(View.GONE);
            staticIPView.setVisibility(View.GONE);
        } else {
            if (mInternetType != null) {
                switch (mInternetType) {
                    case DHCP:
                        loginSettingView.setVisibility(View.GONE);
                        staticIPView.setVisibility(View.GONE);
                        break;
                    case PPPOE:
                        loginSettingView.setVisibility(View.VISIBLE);
                        staticIPView.setVisibility(View.GONE);
                        break;
                    case STATIC:
                        loginSettingView.setVisibility(View.GONE);
                        staticIPView.setVisibility(View.VISIBLE);
                        break;
                    case BRIDGE:
                    case UNKNOWN:
                        loginSettingView.setVisibility(View.GONE);
                        staticIPView.setVisibility(View.GONE);
                        break;
                }
            }
        }

        updateApplyStatus();
    }

    /**
     * Shows the apply button with mApplyButtonListener when any of the three checks reports a
     * change, otherwise hides it; all edits and switch changes pass through here.
     */
    private void updateApplyStatus() {
        boolean isDataChanged = (isBridgeModeChanged() || isPPPoEChanged() || isStaticIPChanged()) ? true : false;
        if (isDataChanged) {
            mActivity.showApplyButton(true, mApplyButtonListener);
        } else {
            mActivity.showApplyButton(false, null);
        }
    }

    /**
     * Apply handler, also run from the leave dialog. It checks again that something changed,
     * validates only the sections that are visible, and stops at the first invalid field with a
     * warning dialog before handing off to updateSuccess.
     */
    private ToolbarView.ApplyButtonListener mApplyButtonListener = new ToolbarView.ApplyButtonListener() {
        @Override
        public void onPress() {
            Timber.i("Apply settings.");

            if (isDestroyed) {
                Timber.i("portal setting page destroyed");
                return;
            }

            if (isStaticIPChanged() || isPPPoEChanged() || isBridgeModeChanged()) {
                String login = loginView.getText().toString().trim();
                String loginPassword = loginPasswordView.getText().toString().trim();

                // PPPoE checks apply only while the login section is shown; the service name may
                // be empty.
                if (loginSettingView.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(login)) {
                        DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_warning), getString(R.string.login_not_empty), "", null);
                        return;
                    }

                    if (TextUtils.isEmpty(loginPassword)) {
                        DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_warning), getString(R.string.login_password_not_empty), "", null);
                        return;
                    }
                }

                String ipAddress = staticIPAddressView.getText().toString().trim();
                String netmask = staticNetmaskView.getText().toString().trim();
                String gateway = staticGatewayView.getText().toString().trim();
                String dns = staticDNSView.getText().toString().trim();

                // The netmask is checked with the same IP address validator as the other three
                // static fields.
                if (staticIPView.getVisibility() == View.VISIBLE) {
                    if (!Validator.validateIPAddress(ipAddress)) {
                        DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_warning), getString(R.string.ip_address_not_valid), "", null);
                        return;
                    }

                    if (!Validator.validateIPAddress(netmask)) {
                        DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_warning), getString(R.string.netmask_not_valid), "", null);
                        return;
                    }

                    if (!Validator.validateIPAddress(gateway)) {
                        DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_warning), getString(R.string.gateway_not_valid), "", null);
                        return;
                    }

                    if (!Validator.validateIPAddress(dns)) {
                        DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_warning), getString(R.string.dns_not_valid), "", null);
                        return;
                    }
                }

                updateSuccess();
            }
        }
    };

    @Override
    public void onDestroyView() {
        DialogUtils.dismiss();
        if (mPortalAdvMonitor != null) mPortalAdvMonitor.cancel();
        mHandler.removeCallbacks(cancelPortalAdvMonitor);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.onDestroyView();
    }

    /**
     * Starts the status query behind a blocking waiting dialog; nRetryCount is reset to 9 for the
     * retry rules that follow.
     */
    private void getPortalStatus() {
        DialogUtils.showWaiting(mActivity, getString(R.string.close_your_portal), false);
        nRetryCount = 9;
        mHandler.post(getManagerStatus);
    }
    
    /**
     * Timeout handler that gives up on the monitor: it closes the dialog, cancels
     * mPortalAdvMonitor, locks the switch and shows the warning. It does nothing if the page is
     * already destroyed.
     */
    private Runnable cancelPortalAdvMonitor = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed) return;

            DialogUtils.dismiss();
            mPortalAdvMonitor.cancel();

            bridgeModeSwitch.setEnabled(false);
            showWarningMessage();
        }
    };

    /**
     * Decides which device action to start. With the switch on, it switches to bridge only if the
     * inherited networkMode is not already 1 or 5. With it off, pending PPPoE or static settings
     * take priority, and otherwise a bridge-to-router change starts startSetRouter. For example, a
     * device reported in mode 1 has mInternetType BRIDGE, so unchecking the switch gives
     * isBridgeModeChanged true and startSetRouter(false) runs.
     */
    private void updateSuccess() {
        DialogUtils.dismiss();

        if (isBridgeModeChanged() || isPPPoEChanged() || isStaticIPChanged()) {
            boolean isChecked = bridgeModeSwitch.isChecked();

            if (isChecked) {
                // Bridge mode is ON, change mode now.
                if (networkMode != 1 && networkMode != 5) {
                    startSetBridge(false);
                }
            } else {
                boolean isStaticChanged = isStaticIPChanged();
                boolean isPPPoEChanged = isPPPoEChanged();
                boolean isBridgeModeChanged = isBridgeModeChanged();

                // UNKNOWN has no case, so nothing is started for it.
                switch (mInternetType) {
                    case DHCP:
                        if (isBridgeModeChanged) startSetRouter(false);
                        break;
                    case BRIDGE:
                        if (isBridgeModeChanged) startSetRouter(false);
                        break;
                    case PPPOE:
                        if (isPPPoEChanged) startApplyPppoe();
                        else if (isBridgeModeChanged) startSetRouter(false);
                        break;
                    case STATIC:
                        if (isStaticChanged) startApplyStatic();
                        else if (isBridgeModeChanged) startSetRouter(false);
                        break;
                }
            }
        }
    }

    @Override
    protected void startCommitAsStatic() {
        Timber.i("start commit as static");
        mHandler.post(new GetManagerStatus(new com.velvatec.libportal.Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String resp) {
                Timber.i("get manager success, start commit static IP.");
                String ipAddress = staticIPAddressView.getText().toString().trim();
                String netmask = staticNetmaskView.getText().toString().trim();
                String gateway = staticGatewayView.getText().toString().trim();
                String dns = staticDNSView.getText().toString().trim();

                // The counter is reset so that commitAsStatic begins with a full set of retries.
                nRetryCount = 9;
                com.velvatec.libportal.PortalHelper.StaticParam sp = new com.velvatec.libportal.PortalHelper.StaticParam();
                sp.ipAddress = ipAddress;
                sp.netMask = netmask;
                sp.gateway = gateway;
                sp.dns = dns;
                commitAsStatic(sp);
            }

            @Override
            public void onFailure(String err) {
                Timber.e("commit as static fail.");
                if (isDestroyed) return;

                if (nRetryCount <= 0) {
                    // The toast and dialog dismiss are posted to the UI thread rather than being
                    // run directly from the callback.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismiss();
                            Toast.makeText(mActivity, getString(R.string.failed_to_get_status_of_manager), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    nRetryCount--;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCommitAsStatic();
                        }
                    }, 5000L);
                }
            }
        }));
    }

    @Override
    protected void startCommitPppoe() {
        mHandler.post(new GetManagerStatus(new com.velvatec.libportal.Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String resp) {
                Timber.i("get manager success, start commit PPPoE.");
                String login = loginView.getText().toString().trim();
                String loginPassword = loginPasswordView.getText().toString().trim();
                String loginServiceName = loginServiceNameView.getText().toString().trim();

                nRetryCount = 9;
                com.velvatec.libportal.PortalHelper.PppoeParam pp = new com.velvatec.libportal.PortalHelper.PppoeParam();
                pp.service = loginServiceName;
                pp.userName = login;
                pp.password = loginPassword;
                commitAsPPPoE(pp);
            }

            @Override
            public void onFailure(String err) {
                Timber.e("get manager status fail.");
                if (isDestroyed) return;

                if (nRetryCount <= 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismiss();
                            Toast.makeText(mActivity, getString(R.string.failed_to_get_status_of_manager), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    nRetryCount--;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCommitPppoe();
                        }
                    }, 5000L);
                }
            }
        }));
    }

    @Override
    protected void getManagerStatusAfterSetNetwork() {
        mHandler.post(new GetManagerStatus(new com.velvatec.libportal.Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String resp) {
                Timber.i("set router success, agent is ready.");
                if (isDestroyed) return;

                Gson gson = Utils.createTypedGson();
                managerStatusResp = gson.fromJson(resp, Methods.MANAGER_STATUS_RESP_TYPE);
                backToPairing(managerStatusResp.Result.ManagerStatus.CloudState.equalsIgnoreCase("connected"));
            }

            @Override
            public void onFailure(String err) {
                Timber.e("get manager status fail.");
                if (isDestroyed) return;

                if (nRetryCount <= 0) {
                    backToPairing(false);
                } else {
                    nRetryCount--;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getManagerStatusAfterSetNetwork();
                        }
                    }, 5000L);
                }
            }
        }));
    }

    @Override
    protected void setInternetTypeDone() {
        getNetworkDone(networkMode);
    }

    /**
     * Any edit in the seven settings fields re-evaluates the apply button.
     */
    @OnTextChanged({
            R.id.login_edit,
            R.id.login_password_edit,
            R.id.login_service_name_edit,
            R.id.ip_address_edit,
            R.id.netmask_edit,
            R.id.gateway_edit,
            R.id.dns_edit})
    void loginTextChanged() {
        updateApplyStatus();
    }

    @Override
    public boolean onBackPressed() {
        boolean canLeave = false;

        boolean isDataChanged = false;

        if (mCheckDataChangedOnBack) {
            isDataChanged = (isBridgeModeChanged() || isPPPoEChanged() || isStaticIPChanged()) ? true : false;
        }

        if (isDataChanged) {
            DialogUtils.showLeaveConfirmDialog(mActivity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mApplyButtonListener.onPress();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mCheckDataChangedOnBack = false;
                    mActivity.onBackPressed();
                }
            });
        } else {
            canLeave = true;
        }

        return canLeave;
    }

    @Override
    protected boolean needBackToPairPage() {
        return false;
    }
    
    /**
     * Ends interaction with the device: it closes the dialog, shows the warning, closes the SMDS
     * channel and clears Config's selected portal, so the later getSelectedPortal checks in this
     * page find null.
     */
    private void showWarningMessage() {
    	DialogUtils.dismiss();
    	warningFeatureNeedCloseRouter.setVisibility(View.VISIBLE);
        if (Config.getInstance().getSelectedPortal() != null) {
        	Config.getInstance().getSelectedPortal().closeSmdsChannel();
        	Config.getInstance().setSelectedPortal(null);
        }
    }
}
