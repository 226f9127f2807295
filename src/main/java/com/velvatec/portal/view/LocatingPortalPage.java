package com.velvatec.portal.view;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.velvatec.libcore.StringUtils;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalAdvMonitor;
import com.velvatec.libportal.PortalFinder;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.libportal.service.local.response.AgentSystemConfigGetResp;
import com.velvatec.libportal.service.local.response.AgentSystemConfigGetRespStatusPropsInfoData;
import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.Data;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.SmdsCredentials;
import com.velvatec.portal.data.TimeZoneObj;
import com.velvatec.portal.helper.AppUtils;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.response.GetUpgradePendingResp;
import com.velvatec.portal.service.cloud.response.PostUserAssociateReq;
import com.velvatec.portal.service.cloud.response.PostUserAssociateResp;
import com.velvatec.portal.service.cloud.response.PostUserRegGetTokenReq;
import com.velvatec.portal.service.cloud.response.PostUserRegGetTokenResp;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.service.local.Methods;
import com.velvatec.portal.service.local.response.ManagerRwuniqueGetResp;
import com.velvatec.portal.service.local.response.ManagerStatusResp;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.util.ProductCheckUtil;
import com.velvatec.portal.util.TimeZoneUtil;
import com.velvatec.portal.util.VersionUtil;
import com.velvatec.portal.view.adapter.PortalAdapter;
import com.velvatec.portal.view.animation.SignalAnimation;
import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import timber.log.Timber;

/**
 * Fragment page that scans for nearby portals over Bluetooth, lists the ones that qualify and then
 * drives pairing as a chain of handler-posted steps: portal status, a one-time version check,
 * RWUnique query, time-zone read and write, cloud token, cloud association, upgrade check and
 * finally the customize-network page. mSetupStatus records how far the chain got, so onStart can
 * resume at the matching step, and setSetupStatus lays out the headers, animation, list and
 * buttons for the visible stages.
 */
public class LocatingPortalPage extends PageBase {
    /**
     * Values stored in mSetupStatus. onStart maps groups of them to the step it restarts, and
     * setSetupStatus gives LOCATING, FOUND, PAIRING and PAIRED their own layouts, while every
     * other value gets the default pairing layout with all buttons hidden.
     */
    public static final int SETUP_STATUS_LOCATING = 0;
    public static final int SETUP_STATUS_FOUND = 1;
    public static final int SETUP_STATUS_PAIRING = 2;
    public static final int SETUP_STATUS_PAIRED = 3;
    public static final int SETUP_STATUS_GETTING_STATUS = 4;
    public static final int SETUP_STATUS_GETTING_FAILED = 5;
    public static final int SETUP_STATUS_GETTING_SUCCESS = 6;
    public static final int SETUP_STATUS_OFF_LINE = 7;
    public static final int SETUP_STATUS_GETTING_RWUNIGUE = 8;
    public static final int SETUP_STATUS_RWUNIGUE_SUCCESS = 9;
    public static final int SETUP_STATUS_RWUNIGUE_FAILED = 10;
    /**
     * Set by the token and association steps. onStart resumes REGISTER_FAILED at the token step
     * and sends REGISTER_SUCCESS straight on to the customize-network page.
     */
    private final int SETUP_STATUS_REGISTERING = 11;
    private final int SETUP_STATUS_REGISTER_SUCCESS = 12;
    private final int SETUP_STATUS_REGISTER_FAILED = 13;
    /**
     * Set when the cloud reports no pending upgrade or the upgrade check errors; onStart then
     * jumps straight to the customize-network page.
     */
    private final int SETUP_STATUS_NO_UPGRAGE = 16;
    /**
     * 30 s after a scan starts, timeoutRunnable calls scanDone(true), which leaves for the
     * no-portal page if nothing qualified by then.
     */
    private static int SEARCH_DEVICE_TIMEOUT = 30 * 1000;
    /**
     * 5 s after a scan starts, mDisplayDeviceRunnable calls scanDone(false), which switches to the
     * list only if at least one portal qualified. The finder keeps scanning afterwards, so the
     * list can still grow.
     */
    private static int DISPLAY_DEVICE_TIMEOUT = 5 * 1000;
    /**
     * newInstance() and newInstance(int) leave this at ONBOARD, so pages re-entered by status
     * always use the onboard button layout and navigation.
     */
    private LocationPortalType mLocationPortalType = LocationPortalType.ONBOARD;
    /**
     * Becomes true once the version check passes. Later status rechecks, such as those after token
     * or association errors, then skip the slow version query.
     */
    private boolean bPortalVersionChecked = false;
    /**
     * startGetToken detours through the time-zone read and write until this is true. It is set
     * after the portal accepts the zone or when no zone in the app's list matches the device.
     */
    private boolean bTimeZoneSet = false;

    public static LocatingPortalPage newInstance() {
        return new LocatingPortalPage();
    }

    /**
     * Lets a caller re-enter the page partway through setup; onStart reads this status to pick
     * which step to restart, and the view shows the layout for it.
     */
    public static LocatingPortalPage newInstance(int setupStatus) {
        LocatingPortalPage portalPage = new LocatingPortalPage();
        portalPage.mSetupStatus = setupStatus;
        return portalPage;
    }

    /**
     * The status stays at its default 0, which is LOCATING, so onStart begins a fresh scan for
     * this type.
     */
    public static LocatingPortalPage newInstance(LocationPortalType locationPortalType) {
        LocatingPortalPage portalPage = new LocatingPortalPage();
        portalPage.mLocationPortalType = locationPortalType;
        return portalPage;
    }

    @BindView(R.id.header_1)
    TextView header1;
    @BindView(R.id.header_2)
    TextView header2;
    @BindView(R.id.button_1)
    Button btnButton1;
    @BindView(R.id.button_2)
    Button btnButton2;
    @BindView(R.id.button_3)
    Button btnButton3;
    @BindView(R.id.animation_group)
    LinearLayout animationGroup;
    @BindView(R.id.locating_signal_animation)
    SignalAnimation signalAnimation;
    @BindView(R.id.portal_list)
    RecyclerView portalList;
    /**
     * Built over mAllPortals. Later code adds to that list and calls notifyDataSetChanged instead
     * of handing the adapter a new list.
     */
    private PortalAdapter mPortalAdapter;
    private PortalFinder mFinder;
    /**
     * Created when a portal is selected, or lazily from Config's selected portal when a step runs
     * after the page was re-entered by status.
     */
    private PortalHelper mPortalHelper;
    private View rootView;
    private int mSetupStatus;
    private PortalAdvMonitor mPortalAdvMonitor;
    private String mToken;
    /**
     * Taken from the first agent in the manager status reply; the version, time-zone read and
     * time-zone write calls all need it.
     */
    private String mAgentId;
    /**
     * Key of the first Infos entry from the time-zone read that has a non-blank TimeZone. If no
     * entry has one, the field keeps its earlier value, which is null at first.
     */
    private String mTimeZoneSectionId;

    /**
     * Does nothing once the page is destroyed, so late callbacks never touch views. The selection
     * listener is detached first so list changes during relayout cannot toggle buttons; only the
     * FOUND branch attaches it again.
     */
    private void setSetupStatus(int status) {
        if (!isDestroyed) {
            mPortalAdapter.setOnSelectedChangeListener(null);
            mSetupStatus = status;
            switch (status) {
                case SETUP_STATUS_LOCATING:
                    // For mesh types the header depends on how many portals the current network
                    // already has: with 1 it reads as locating the 2nd portal, and with 2 or more
                    // as locating the 3rd.
                    if (mLocationPortalType == LocationPortalType.MESH || mLocationPortalType == LocationPortalType.MESH_UPGRADED) {
                        Config config = Config.getInstance();
                        Network network = config.getNetworks().getNetworkByBda(config.getbda());
                        List<com.velvatec.portal.data.Portal> portals = network.getPortals();
                        int portalCount = portals.size();
                        header1.setText(portalCount > 1 ? R.string.locating_3rd_portal : R.string.locating_2nd_portal);
                    }
                    else {
                        header1.setText(R.string.header_locating_portal);
                    }
                    header2.setText(R.string.header_locating_portal_description);
                    animationGroup.setVisibility(View.VISIBLE);
                    startAnimations();
                    portalList.setVisibility(View.INVISIBLE);
                    // Button 3 acts as cancel while locating; onClick_CancelButton reads
                    // mSetupStatus to tell cancel apart from pairing.
                    btnButton3.setText(R.string.gen_cancel);
                    btnButton3.setEnabled(true);

                    btnButton1.setVisibility(View.GONE);
                    btnButton2.setVisibility(View.GONE);
                    btnButton3.setVisibility(View.VISIBLE);
                    break;
                case SETUP_STATUS_FOUND:
                    setHeaderText();
                    // ONBOARD and MULTIPLE use button 3 to pair; the mesh types use button 1 to
                    // configure and button 2 to cancel. Each starts disabled until a portal is
                    // selected. TROUBLESHOOTER re-pairs a moved router as ONBOARD does.
                    if (mLocationPortalType == LocationPortalType.ONBOARD || mLocationPortalType == LocationPortalType.MULTIPLE
                            || mLocationPortalType == LocationPortalType.TROUBLESHOOTER) {
                        header2.setText(R.string.header_start_pairing);
                        btnButton3.setText(R.string.caption_pair_button);
                        btnButton3.setEnabled(false);

                        btnButton1.setVisibility(View.GONE);
                        btnButton2.setVisibility(View.GONE);
                        btnButton3.setVisibility(View.VISIBLE);
                    } else if (mLocationPortalType == LocationPortalType.MESH || mLocationPortalType == LocationPortalType.MESH_UPGRADED) {
                        header2.setText(R.string.please_select_one_to_start_configure);
                        btnButton1.setText(R.string.configure);
                        btnButton1.setEnabled(false);

                        btnButton1.setVisibility(View.VISIBLE);
                        btnButton2.setVisibility(View.VISIBLE);
                        btnButton3.setVisibility(View.GONE);
                    }
                    // Attached only in FOUND, so selection changes affect the buttons only while
                    // the list is showing.
                    mPortalAdapter.setOnSelectedChangeListener(mSelectedChangeListener);
                    animationGroup.setVisibility(View.INVISIBLE);
                    portalList.setVisibility(View.VISIBLE);
                    break;
                case SETUP_STATUS_PAIRING:
                    header1.setText(R.string.header_pairing_portal);
                    header2.setText(R.string.header_locating_portal_description);
                    animationGroup.setVisibility(View.VISIBLE);
                    startAnimations();
                    portalList.setVisibility(View.INVISIBLE);
                    btnButton1.setVisibility(View.GONE);
                    btnButton2.setVisibility(View.GONE);
                    btnButton3.setVisibility(View.GONE);
                    break;
                case SETUP_STATUS_PAIRED:
                    header1.setText(R.string.header_paired_portal);
                    header2.setText("");
                    animationGroup.setVisibility(View.VISIBLE);
                    startAnimations();
                    portalList.setVisibility(View.INVISIBLE);
                    btnButton1.setVisibility(View.GONE);
                    btnButton2.setVisibility(View.GONE);
                    btnButton3.setVisibility(View.GONE);
                    break;
                default:
                    header1.setText(R.string.header_pairing_portal);
                    header2.setText(R.string.header_locating_portal_description);
                    animationGroup.setVisibility(View.VISIBLE);
                    startAnimations();

                    portalList.setVisibility(View.INVISIBLE);
                    btnButton1.setVisibility(View.GONE);
                    btnButton2.setVisibility(View.GONE);
                    btnButton3.setVisibility(View.GONE);
                    break;
            }
        }
    }

    // enables the action button only while a portal is selected in the list
    private PortalAdapter.OnSelectedChangeListener mSelectedChangeListener =
            new PortalAdapter.OnSelectedChangeListener() {
                @Override
                public void onSelectedChange(int selectedIndex) {
                    // The button chosen matches the FOUND layout: button 1 for the mesh types and
                    // button 3 for the others. A null selection, such as after deselecting,
                    // disables it again.
                    if (!isDestroyed && mPortalAdapter != null) {
                        if (mLocationPortalType == LocationPortalType.MESH || mLocationPortalType == LocationPortalType.MESH_UPGRADED) {
                            if (mPortalAdapter.getSelectedPortal() != null) {
                                btnButton1.setEnabled(true);
                            } else {
                                btnButton1.setEnabled(false);
                            }
                        } else {
                            if (mPortalAdapter.getSelectedPortal() != null) {
                                btnButton3.setEnabled(true);
                            } else {
                                btnButton3.setEnabled(false);
                            }
                        }
                    }
                }
            };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root view is kept for the life of the fragment. On later calls it is detached from
        // its old parent first, because Android refuses to add a view that already has a parent.
        // Binding runs every time so the fields point at the kept view again.
        boolean fFirst = rootView == null;
        if (fFirst) {
            rootView = inflater.inflate(R.layout.page_locating_portal, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        mUnbinder = ButterKnife.bind(this, rootView);

        // List setup, adapter creation and the first layout for mSetupStatus run only when the
        // view is first inflated; a reused view keeps its state.
        if (fFirst) {
            portalList.setHasFixedSize(true);
            portalList.setLayoutManager(new LinearLayoutManager(getActivity()));

            mPortalAdapter = new PortalAdapter(mAllPortals);
            portalList.setAdapter(mPortalAdapter);
            setSetupStatus(mSetupStatus);
        }
        return rootView;
    }

    /**
     * Bound to the main looper, so every posted step, timeout and retry runs on the UI thread;
     * onStop removes only some of them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Portals that passed every filter and are shown in the list. mAllFoundPortals holds every
     * distinct device seen, owned or filtered ones included, and is used only for the
     * near-Bluetooth-id record.
     */
    private List<Portal> mAllPortals = new ArrayList<>();
    private List<Portal> mAllFoundPortals = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The finder is created once per fragment instance, so the portal filter setting is read
        // only here; a changed setting takes effect for a new page instance.
        if (null == mFinder) {
            // scan for those found portal
            final String portalFilter = Config.getInstance().getStringData(Config.PREF_SETTINGS_PORTAL_FILTER, "");
            mFinder = PortalFinder.newInstance(mActivity, new PortalFinder.Listener() {
                @Override
                public void onFound(Portal portal) {
                    // Every distinct device is recorded before any filtering, deduplicated by
                    // BluetoothDevice equality, so the near-id list covers owned and rejected
                    // portals too.
                    if (portal != null && portal.getBluetoothDevice() != null) {
                        boolean exist = false;
                        for (Portal item : mAllFoundPortals) {
                            if (item.getBluetoothDevice().equals(portal.getBluetoothDevice())) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            mAllFoundPortals.add(portal);
                        }
                    }

                    if (portal != null && portal.getBluetoothDevice() != null) {
                        // Owned portals are skipped. The address filter then passes everything
                        // when it is blank and otherwise only the address that matches it ignoring
                        // case. Any vendor id other than 3 is skipped, and so are portals with
                        // SMDS disabled.
                        if (portal.isOwned()) {
                            Timber.i("[onFound] skip Address : " + portal.getBluetoothDevice().getAddress());
                        } else {
                            BluetoothDevice btd = portal.getBluetoothDevice();
                            if (btd == null || !(StringUtils.isBlank(portalFilter) || btd.getAddress().equalsIgnoreCase(portalFilter))) {
                                // filtered out by the portal filter setting
                            } else if (3 != portal.getVendorId()) {
                                Timber.i("[onFound] vendor id not match, skip : " + portal.getBluetoothDevice().getAddress());
                            } else if (!portal.isSMDSEnabled()) {
                                Timber.i("[onFound] smds is disable, skip, product id : " + portal.getProductId());
                            } else {
                                // Accepted portals are handed to the UI thread because
                                // foundOnePortal changes the adapter and the header views.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        foundOnePortal(portal);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onFailed(int errorCode) {
                    Timber.e("[LocatingPortalPage] onFailed, errorCode : " + errorCode);
                }
            });
        }
    }

    /**
     * found one onboard portal.
     *
     * @param portal onboard portal.
     */
    private void foundOnePortal(Portal portal) {
        // Adds a portal to the shown list unless a portal with the same Bluetooth device is
        // already there. Repeat advertisements are ignored, so the entry keeps the first reading
        // it had.
        Log.d("LocatingPortalPage", "found one portal: " + portal.getName());
        // NOTE: no realtime RSSI updates.
        boolean exist = false;
        for (Portal item : mAllPortals) {
            if (item.getBluetoothDevice().equals(portal.getBluetoothDevice())) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            Log.d("LocatingPortalPage", "add one portal: " + portal.getName());
            //Mesh Product check
            if (Config.ENABLE_MESH_PRODUCT_CHECK) {
                // With the mesh check enabled, mesh types drop portals that the network's master
                // portal product cannot mesh with. When the network or its master portal is
                // unknown, the check is skipped and the portal is added.
                if (mLocationPortalType == LocationPortalType.MESH || mLocationPortalType == LocationPortalType.MESH_UPGRADED) {
                    boolean bMASupportMPMesh;
                    Config config = Config.getInstance();
                    Network network = config.getNetworks().getNetworkByBda(config.getbda());
                    if (network != null && network.getMasterPortal() != null) {
                        bMASupportMPMesh = ProductCheckUtil.checkProductMeshSupport(network.getMasterPortal().getProductType(), portal);
                        if (!bMASupportMPMesh) {
                            Timber.i("[LocatingPortalPage] skip new Portal, due to not support MP mesh type, Address : " + portal.getBluetoothDevice().getAddress());
                            return;
                        }
                    }
                }
            }

            mAllPortals.add(portal);
            mPortalAdapter.notifyDataSetChanged();
            // Updates the header wording only when the page is already in FOUND; while still
            // locating it has no effect.
            setHeaderText();
        }
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            scanDone(true);
        }
    };

    private Runnable mDisplayDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            scanDone(false);
        }
    };

    /**
     * canceledScan is true for the 30 s timeout and false for the 5 s display timer. With no
     * portals, the timeout leaves for the no-portal page, while the display timer only refreshes
     * and keeps locating. With portals, either one moves a page that is still locating to FOUND.
     */
    private void scanDone(final boolean canceledScan) {
        Timber.i("[LocatingPortalPage][scanDone] canceledScan : " + canceledScan);
        if (!isDestroyed) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The pending timeout is removed here only on the navigation path. When
                    // portals exist, it can still fire later, but FOUND is only applied while
                    // the page is still locating.
                    if (mAllPortals.size() == 0 && canceledScan) {
                        PageController.toNoPortalPage(mActivity, mLocationPortalType, 10001);
                        mHandler.removeCallbacks(timeoutRunnable);
                    } else {
                        mPortalAdapter.notifyDataSetChanged();

                        if (mSetupStatus == SETUP_STATUS_LOCATING && (!mAllPortals.isEmpty() || canceledScan)) {
                            setSetupStatus(SETUP_STATUS_FOUND);
                        }
                    }
                }
            });
        }

        //get near portals list
        String nearBtids = "";
        // Keeps at most the first 10 devices, joined with commas and no trailing comma. For
        // example, 3 devices give "A,B,C", 12 devices give the first 10 with commas after indexes
        // 0 to 8, and none gives an empty string. This runs even when the page is destroyed.
        for (int i = 0; i < mAllFoundPortals.size() && i <= 9; i++)//record maximum 10 items
        {
            nearBtids += mAllFoundPortals.get(i).getBluetoothDevice().getAddress();
            if (i < 9 && i < (mAllFoundPortals.size() - 1))
                nearBtids += ",";
        }
        Config.getInstance().setNearBtid(nearBtids);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared on every start so the time-zone reply handler, which checks mIsStop, acts again
        // after the page returns to the foreground.
        mIsStop = false;
        // start scan any device
        if (mSetupStatus == SETUP_STATUS_LOCATING) {
            // A fresh scan always starts from empty lists, so portals from an earlier visit never
            // reappear unless they are seen again.
            mAllPortals.clear();
            mAllFoundPortals.clear();
            mPortalAdapter.notifyDataSetChanged();

            // close smds channel for finder
            Portal selectedPortal = Config.getInstance().getSelectedPortal();
            if (selectedPortal != null) {
                selectedPortal.closeSmdsChannel();
            }

            mFinder.startScan();
            // Both timers start with the scan: the 5 s one can show early results and the 30 s one
            // ends locating with no results.
            mHandler.postDelayed(timeoutRunnable, SEARCH_DEVICE_TIMEOUT);
            mHandler.postDelayed(mDisplayDeviceRunnable, DISPLAY_DEVICE_TIMEOUT);
            startAnimations();
        } else if (mSetupStatus == SETUP_STATUS_GETTING_STATUS ||
                mSetupStatus == SETUP_STATUS_GETTING_FAILED ||
                mSetupStatus == SETUP_STATUS_OFF_LINE) {
            startCheckPortStatus(true);
            startAnimations();
        } else if (mSetupStatus == SETUP_STATUS_GETTING_SUCCESS ||
                mSetupStatus == SETUP_STATUS_GETTING_RWUNIGUE ||
                mSetupStatus == SETUP_STATUS_RWUNIGUE_FAILED) {
            startQueryRWUnique();
            startAnimations();
        } else if (mSetupStatus == SETUP_STATUS_RWUNIGUE_SUCCESS || mSetupStatus == SETUP_STATUS_REGISTER_FAILED) {
            startGetToken();
            startAnimations();
        } else if (mSetupStatus == SETUP_STATUS_REGISTER_SUCCESS || mSetupStatus == SETUP_STATUS_NO_UPGRAGE) {
            toCustomizeNetworkPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is kept on while the page is in the foreground, and onPause clears the flag
        // again.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mActivity.enableToolbar(false, 0, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopAnimations();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Scanning stops, and only the two scan timers and the RWUnique runnable are removed here.
        // Setting mIsStop makes the time-zone read handler ignore a reply that arrives later.
        mFinder.cancelScan();

        mHandler.removeCallbacks(timeoutRunnable);
        mHandler.removeCallbacks(getRWuniqueRunnable);
        mHandler.removeCallbacks(mDisplayDeviceRunnable);
        mIsStop = true;
    }

    private void stopAnimations() {
        signalAnimation.doneSignalAnimation();
    }

    private void startAnimations() {
        signalAnimation.startSignalAnimation();
    }

    /**
     * Button 2 is shown only in the mesh FOUND layout and always returns to the admin home of the
     * current network.
     */
    @OnClick(R.id.button_2)
    public void onClick_CancelConfigureButton() {
        Config config = Config.getInstance();
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        PageController.toAdminHomePage(mActivity, network);
    }

    /**
     * Bound to both button 1 and button 3, and the current status decides the action: LOCATING
     * leaves the page, and FOUND stops both timers and the scan, then continues with the selected
     * portal. Other statuses do nothing.
     */
    @OnClick({R.id.button_1, R.id.button_3})
    public void onClick_CancelButton() {
        switch (mSetupStatus) {
            case SETUP_STATUS_LOCATING:
                mIsStop = true;
                // ONBOARD has no network yet, so it goes to the manual page; every other type
                // returns to the admin home of the current network.
                if (mLocationPortalType == LocationPortalType.ONBOARD) {
                    PageController.toManualPage(mActivity);
                } else if (mLocationPortalType == LocationPortalType.MESH || mLocationPortalType == LocationPortalType.MESH_UPGRADED || mLocationPortalType == LocationPortalType.MULTIPLE
                        || mLocationPortalType == LocationPortalType.TROUBLESHOOTER) {
                    Config config = Config.getInstance();
                    Network network = config.getNetworks().getNetworkByBda(config.getbda());
                    PageController.toAdminHomePage(mActivity, network);
                }
                break;
            case SETUP_STATUS_FOUND:
                mHandler.removeCallbacks(timeoutRunnable);
                mHandler.removeCallbacks(mDisplayDeviceRunnable);
                if (mFinder != null) {
                    mFinder.cancelScan();
                }

                // The action button is enabled only while the adapter has a selection, so this is
                // normally non-null.
                Portal portal = mPortalAdapter.getSelectedPortal();
                selectedOnePortal(portal);
                break;
        }
    }

    /**
     * Records the portal id, with any exception ignored so a bad device entry does not stop
     * pairing. Then the scan is cancelled and the stored credentials are set on the portal before
     * the helper wraps it, so every local call uses them.
     */
    private void selectedOnePortal(Portal portal) {
        try {
            String portalid = portal.getBluetoothDevice().getAddress();
            Config.getInstance().setLatestSelectedPortalId(portalid);
            Timber.d("[LocatingPortalPage] selectedOnePortal : " + portalid);
        } catch (Exception e) {
        }

        if (mFinder != null) {
            mFinder.cancelScan();
        }

        portal.setCredential(Data.getInstance().getCredentials().get());
        mPortalHelper = PortalHelper.newInstance(portal);

        // Onboard-style types store the selection, reset the token and association retry budgets
        // to 3, and start the status check with the RWUnique query. Mesh types hand the portal and
        // the nearby list to the add-mesh page instead.
        if (mLocationPortalType == LocationPortalType.ONBOARD || mLocationPortalType == LocationPortalType.MULTIPLE
                || mLocationPortalType == LocationPortalType.TROUBLESHOOTER) {
            // store selected portal
            Config.getInstance().setSelectedPortal(portal);
            nGetTokenRetryCount = 3;
            nAssociateRetryCount = 3;
            startCheckPortStatus(true);
            setSetupStatus(SETUP_STATUS_PAIRING);
            mActivity.setOnboardStartTime(System.currentTimeMillis());
        } else if (mLocationPortalType == LocationPortalType.MESH || mLocationPortalType == LocationPortalType.MESH_UPGRADED) {
            // Only MESH records a mesh start time; MESH_UPGRADED goes to the same page without it.
            if (mLocationPortalType == LocationPortalType.MESH) {
                mActivity.setMeshStartTime(System.currentTimeMillis());
            }
            PageController.toAddMeshPage(mActivity, portal, createNearbyBluetoothList());
        }
    }

    /**
     * Joins the addresses of every portal in the shown list, not every device found, with commas.
     * For example, two portals give "A,B". An empty list, or any exception while building the
     * string, gives null rather than an empty string.
     */
    private String createNearbyBluetoothList() {
        String rValue = null;
        try {
            StringBuilder result = new StringBuilder();
            int nSize = mAllPortals.size();
            for (int i = 0; i < nSize; i++) {
                Portal portal = mAllPortals.get(i);
                result.append(portal.getBluetoothDevice().getAddress() + ",");
            }

            if (result.length() > 0) {
                result.deleteCharAt(result.length() - 1);
                rValue = result.toString();
            }
        } catch (Exception e) {
            Timber.e("[LocatingPortalPage] createNearbyBluetoothList fail." + e);
        }
        return rValue;
    }

    /**
     * Queries the portal's RWUnique and stores it in Config for the association request, then
     * continues to the token step. Its retry budget is nRetryCount, which startQueryRWUnique sets
     * to 3.
     */
    private Runnable getRWuniqueRunnable = new Runnable() {
        @Override
        public void run() {
            final Gson gson = Utils.createTypedGson();
            mSetupStatus = SETUP_STATUS_GETTING_RWUNIGUE;
            if (mPortalHelper == null) {
                mPortalHelper = PortalHelper.newInstance(Config.getInstance().getSelectedPortal());
            }

            mPortalHelper.getRWUnique(new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(final String resp) {
                    Timber.i("[LocatingPortalPage] manager.rwunique.get success.");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed) {
                                // A reply without Result counts as final and is not retried: the
                                // page goes straight to the no-portal page.
                                LocalMsgResp<ManagerRwuniqueGetResp> managerRwuniqueGetResp = gson.fromJson(resp, Methods.MANAGER_RWUNIQUE_GET_RESP_TYPE);
                                if (managerRwuniqueGetResp.Result == null) {
                                    Timber.i("[LocatingPortalPage] managerRwuniqueGetResp.Result is null");
                                    PageController.toNoPortalPage(mActivity, mLocationPortalType, 10002);
                                    mSetupStatus = SETUP_STATUS_RWUNIGUE_FAILED;
                                    return;
                                }
                                Timber.d("[LocatingPortalPage] rwunique: %s", managerRwuniqueGetResp.Result.Rwunique);
                                // store RWUnique
                                Config.getInstance().setRWUnique(managerRwuniqueGetResp.Result.Rwunique);
                                // startGetToken only posts work to the handler, so the status set
                                // just after this call is in place before the next step runs.
                                startGetToken();

                                mSetupStatus = SETUP_STATUS_RWUNIGUE_SUCCESS;
                            } else {
                                mSetupStatus = SETUP_STATUS_RWUNIGUE_FAILED;
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final String err) {
                    Timber.e("[LocatingPortalPage] manager.rwunique.get failure. Error: %s", err);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Up to 3 immediate re-posts are made, 4 attempts in all, before the
                            // no-portal page is shown. The extra note about ownership only changes
                            // the logged text.
                            mSetupStatus = SETUP_STATUS_RWUNIGUE_FAILED;
                            if (!isDestroyed) {
                                if (nRetryCount <= 0) {
                                    //report fail report
                                    try {
                                        String strError = err;
                                        Portal selectedPortal = Config.getInstance().getSelectedPortal();
                                        if (null != selectedPortal && selectedPortal.isOwned()) {
                                            strError += " The Portal is onboarded.";
                                        }
                                        Timber.e(strError);
                                    } catch (Exception e) {}
                                    PageController.toNoPortalPage(mActivity, mLocationPortalType, 10003);
                                }
                                else {
                                    nRetryCount--;
                                    mHandler.post(getRWuniqueRunnable);
                                }
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Posted through the handler so any callback thread can call it. Dismissing the dialog closes
     * the portal channel and leaves setup: it goes to the manual page when no network bda is
     * saved, otherwise to that network's admin home.
     */
    private void showUpgradingWaitingDialog(final String strMessage) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_warning), strMessage, getString(R.string.caption_okay_button), false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (Config.getInstance().getSelectedPortal() != null) {
                                    Config.getInstance().getSelectedPortal().closeSmdsChannel();
                                }

                                if (TextUtils.isEmpty(Config.getInstance().getbda())) {
                                    PageController.toManualPage(mActivity);
                                } else {
                                    // If the network lookup throws, network stays null and the
                                    // admin home page receives null.
                                    Network network = null;
                                    try {
                                        network = Config.getInstance().getNetworks().getNetworkByBda(Config.getInstance().getbda());
                                    } catch (Exception e) {
                                        Timber.e("[LocatingPortalPage] get network by bda fail, e : " + e);
                                    }
                                    PageController.toAdminHomePage(mActivity, network);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Each attempt of the status check is a new instance. needCheckRWUique picks the step after
     * success: true queries RWUnique first, and false goes straight to the token step, as in the
     * token and association retries. The version fields are shared between the background work and
     * onPostExecute.
     */
    class CheckPortStatusRunnable implements Runnable {
        private boolean needCheckRWUique;
        String managerVersion = null;
        String agentVersion = null;
        public CheckPortStatusRunnable(boolean needCheckRWUique) {
            this.needCheckRWUique = needCheckRWUique;
        }

        private void checkPortalVersion() {
            // Runs in an AsyncTask because the version getters block and the loop sleeps, which
            // must not happen on the UI thread.
            AsyncTask<Void, Integer, Boolean> asyncTask = new AsyncTask<Void, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {

                    Boolean rValue;
                    final int retryCount = 3;
                    if (!Config.ENABLE_CHECK_SR6) {
                        rValue = false;//skip upgrade dialog, due to it's debug version app.
                    }
                    else {
                        managerVersion = null;
                        agentVersion = null;
                        boolean isNeedUpgrade = true;
                        // Three passes, each fetching only the version that is still blank, with a
                        // 5 s sleep after any pass that still lacks one. Once both are known, the
                        // remaining passes do nothing. With both always missing this takes about
                        // 15 s.
                        for (int nIndex = 0; nIndex < retryCount; nIndex++) {
                            if (StringUtils.isBlank(managerVersion)) {
                                managerVersion = mPortalHelper.getManagerVersion();
                            }

                            if (StringUtils.isBlank(agentVersion)) {
                                agentVersion = mPortalHelper.getAgentVersion(mAgentId);
                            }

                            if (StringUtils.isBlank(managerVersion) || StringUtils.isBlank(agentVersion)) {
                                Timber.i("[LocatingPortalPage] no manager or agent version.");
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The result means an upgrade is needed. It is false only when both
                        // versions pass VersionUtil.checkAboveSR6, so a version that could not be
                        // read counts as needing an upgrade.
                        isNeedUpgrade = VersionUtil.checkAboveSR6(managerVersion) && VersionUtil.checkAboveSR6(agentVersion);
                        rValue = !isNeedUpgrade;
                    }
                    return rValue;
                }

                @Override
                protected void onPostExecute(Boolean needUpgrade) {
                    Timber.i("[LocatingPortalPage] Portal needUpgrade : " + needUpgrade);
                    if (isDestroyed) return;
                    if (needUpgrade && !Config.ENABLE_CHECK_SR6) {
                        Timber.i("[LocatingPortalPage] debug version app, not show Portal need to upgrade dialog.");
                    }

                    if (Config.ENABLE_CHECK_SR6 && needUpgrade) {
                        String strCurrentVersion = null;
                        // The dialog shows the agent version when the agent fails the check,
                        // otherwise the manager version, and "?" when that value is blank.
                        // Confirming leaves setup for the manual page or the admin home.
                        try {
                            if (!VersionUtil.checkAboveSR6(agentVersion))
                                strCurrentVersion = agentVersion;
                            else
                                strCurrentVersion = managerVersion;
                        } catch (Exception e) {
                            Timber.e("[LocatingPortalPage] get CurrentVersion failed, e : " + e);
                        }

                        String strMsg = String.format(getString(R.string.warning_wait_portatl_upgrade), (StringUtils.isBlank(strCurrentVersion))?"?": strCurrentVersion, VersionUtil.SR6_TEXT);
                        DialogUtils.showInfoDialog(mActivity, getString(R.string.warning_wait_portatl_upgrade_title), strMsg,
                                getString(R.string.caption_okay_button), false, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (TextUtils.isEmpty(Config.getInstance().getbda())) {
                                            PageController.toManualPage(mActivity);
                                        } else {
                                            Network network = null;
                                            try {
                                                network = Config.getInstance().getNetworks().getNetworkByBda(Config.getInstance().getbda());
                                            } catch (Exception e) {
                                                Timber.e("[LocatingPortalPage] get network by bda fail, e : " + e);
                                            }
                                            PageController.toAdminHomePage(mActivity, network);
                                        }
                                    }
                                });
                    } else {
                        // Passing marks the check as done so later rechecks skip it, then
                        // continues the chain chosen by needCheckRWUique.
                        mSetupStatus = SETUP_STATUS_GETTING_SUCCESS;
                        bPortalVersionChecked = true;
                        if (needCheckRWUique) {
                            startQueryRWUnique();
                        } else {
                            startGetToken();
                        }
                    }
                }
            };
            asyncTask.execute();
        }

        @Override
        public void run() {
            if (!isDestroyed) {
                // check if selected portal is null
                Portal p = Config.getInstance().getSelectedPortal();
                // Without a selected portal there is nothing to check, so the page is replaced by
                // a fresh locating page.
                if (p == null) {
                    Timber.e("[LocatingPortalPage] No selected Portal.");
                    PageController.toLocatingPortalPage(mActivity);
                    return;
                }

                // check if selected portal is online
                mSetupStatus = SETUP_STATUS_GETTING_STATUS;
                if (mPortalHelper == null) {
                    mPortalHelper = PortalHelper.newInstance(p);
                }
                mPortalHelper.getRWStatus(new Portal.OnDeliveryListener() {

                    // Fallback for the advertisement monitor: if it reports nothing within 30 s
                    // after the status retries run out, the upgrading dialog is shown anyway.
                    private Runnable checkUpgradingFail = new Runnable() {
                        @Override
                        public void run() {
                            if (mPortalAdvMonitor != null) {
                                mPortalAdvMonitor.cancel();
                            }
                            if (!isDestroyed) {
                                Timber.i("adv monitor check failed in 30 seconds, show waiting for upgrading dialog.");
                                showUpgradingWaitingDialog(getString(R.string.warning_portai_upgrading_mesh, AppUtils.getPortalIdForDisplay(Config.getInstance().getSelectedPortal())));
                            }
                        }
                    };

                    @Override
                    public void onSuccess(final String resp) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed) {
                                    Gson gson = Utils.createTypedGson();
                                    LocalMsgResp<ManagerStatusResp> managerStatusResp = gson.fromJson(resp, Methods.MANAGER_STATUS_RESP_TYPE);

                                    // A reply without Result goes to the not-connected page
                                    // without retrying.
                                    if (managerStatusResp.Result == null) {
                                        Timber.i("[LocatingPortalPage] managerStatusResp.Result is null");
                                        PageController.toPortalNotConnectedPage(mActivity, 10103);
                                    } else {
                                        try {
                                            // The agent id comes from the first agent in the list.
                                            // If reading it throws, mAgentId keeps any earlier
                                            // value, and only a blank id fails here.
                                            mAgentId = managerStatusResp.Result.ManagerStatus.AgentList.get(0).AgentId;
                                        } catch (Exception e) {
                                            Timber.e("[LocatingPortalPage] Fail to get AgentID, e :" + e);
                                        }
                                        if (StringUtils.isBlank(mAgentId)) {
                                            Timber.e("[LocatingPortalPage] Agent id is invalid.");
                                            // A blank agent id is sent down the failure path with
                                            // the error "No_Agent_Id". That takes the same
                                            // retries, and when they run out the not-connected
                                            // page gets its own code for this case.
                                            onFailure("No_Agent_Id");
                                        }
                                        else {
                                            Timber.i("[LocatingPortalPage] ManagerStatus.CloudState=%s", managerStatusResp.Result.ManagerStatus.CloudState);
                                            // if online
                                            if ("connected".equalsIgnoreCase(managerStatusResp.Result.ManagerStatus.CloudState)) {
                                                if (!bPortalVersionChecked) {
                                                    checkPortalVersion();
                                                } else {
                                                    mSetupStatus = SETUP_STATUS_GETTING_SUCCESS;
                                                    if (needCheckRWUique) {
                                                        startQueryRWUnique();
                                                    } else {
                                                        startGetToken();
                                                    }
                                                }
                                            } else {
                                                mSetupStatus = SETUP_STATUS_OFF_LINE;
                                                PageController.toPortalNotConnectedPage(mActivity, 10101);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String err) {
                        Timber.e(err);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSetupStatus = SETUP_STATUS_GETTING_FAILED;
                                if (!isDestroyed) {
                                    // Retries post a new attempt at once until the budget that
                                    // startCheckPortStatus set to 3 runs out. After that the
                                    // channel is closed and the portal's Bluetooth advertisement
                                    // is watched to tell an upgrade in progress apart from a plain
                                    // connection failure.
                                    if (nRetryCount <= 0) {
                                        Timber.e("[LocatingPortalPage] onFailure, retry timeout.");
                                        Config.getInstance().getSelectedPortal().closeSmdsChannel();
                                        if (mPortalAdvMonitor != null) {
                                            mPortalAdvMonitor.cancel();
                                            mPortalAdvMonitor = null;
                                        }

                                        mPortalAdvMonitor = PortalAdvMonitor.newInstance(Config.getInstance().getSelectedPortal().getBluetoothDevice().getAddress(),
                                                new PortalAdvMonitor.Listener() {
                                                    @Override
                                                    public void onChanged(int nStatus) {
                                                        Timber.i("[LocatingPortalPage] adv monitor: " + nStatus);
                                                        // The first report cancels both the fallback timer
                                                        // and the monitor, so only one outcome is shown.
                                                        mHandler.removeCallbacks(checkUpgradingFail);
                                                        if (mPortalAdvMonitor != null) {
                                                            mPortalAdvMonitor.cancel();
                                                        }

                                                        // bits 8 and 4: manager / agent upgrading
                                                        if ((nStatus & 8) != 0 || (nStatus & 4) != 0) {
                                                            Timber.i("[LocatingPortalPage] manager or agent is upgrading.");
                                                            showUpgradingWaitingDialog(getString(R.string.warning_portai_upgrading_mesh, AppUtils.getPortalIdForDisplay(Config.getInstance().getSelectedPortal())));
                                                        } else {
                                                            Timber.i("[LocatingPortalPage] manager and agent are not upgrading.");
                                                            if ("No_Agent_Id".equalsIgnoreCase(err)) {
                                                                PageController.toPortalNotConnectedPage(mActivity, 10107);
                                                            }
                                                            else {
                                                                PageController.toPortalNotConnectedPage(mActivity, 10102);
                                                            }
                                                        }
                                                    }
                                                });

                                        mPortalAdvMonitor.start();
                                        // If no advertisement report arrives within 30 s,
                                        // checkUpgradingFail shows the upgrading dialog.
                                        mHandler.postDelayed(checkUpgradingFail, 30 * 1000);
                                    } else {
                                        Timber.e("[LocatingPortalPage] onFailure, retry");
                                        nRetryCount --;
                                        mHandler.post(new CheckPortStatusRunnable(needCheckRWUique));
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * nRetryCount is shared by every step. Each start method resets it before its step runs: 3 for
     * status, RWUnique and time-zone write, and 10 for time-zone read.
     */
    private void startQueryRWUnique() {
        if (!isDestroyed) {
            nRetryCount = 3;
            mHandler.post(getRWuniqueRunnable);
        }
    }

    private void startCheckPortStatus(boolean needCheckRWUique) { // check the selected portal status, then continue the setup
        if (!isDestroyed) {
            nRetryCount = 3;
            // A pending token request is dropped so that a recheck started by a token or
            // association error does not run alongside an old token call.
            mHandler.removeCallbacks(mGetTokenRunnable);//stop get Token
            mHandler.post(new CheckPortStatusRunnable(needCheckRWUique));
        }
    }

    private int nRetryCount = 3;
    private void startGetTimeZone() {
        if (!isDestroyed) {
            // With 10 retries at 5 s apart, the time-zone read can keep retrying for about 50 s
            // before giving up.
            nRetryCount = 10;
            mHandler.removeCallbacks(getTimeZoneRunnable);
            mHandler.post(getTimeZoneRunnable);
        }
    }

    private void startsetTimeZone() {
        if (!isDestroyed) {
            nRetryCount = 3;
            mHandler.removeCallbacks(setTimeZoneRunnable);
            mHandler.post(setTimeZoneRunnable);
        }
    }

    /**
     * Gate into the cloud part of setup. Until the time zone is handled it starts the time-zone
     * read instead. After that, a blank stored token starts registration, and an existing token
     * goes straight to association.
     */
    private void startGetToken() {
        if (!isDestroyed) {
            mHandler.removeCallbacks(mGetTokenRunnable);
            if (!bTimeZoneSet) {
                Timber.i("[LocatingPortalPage] skip startGetToken, set time zone first.");
                startGetTimeZone();
            }
            else {
                if(StringUtils.isBlank(Config.getInstance().getToken()) ) {
                    mHandler.post(mGetTokenRunnable);
                }
                else {
                    Timber.i("[LocatingPortalPage] mToken exists, do associate.");
                    startAssociate();
                }
            }
        }
    }

    private Runnable getTimeZoneRunnable = new Runnable() {
        @Override
        public void run() {
            // Uses mAgentId from the status step, so it must run after a status check has
            // succeeded.
            mPortalHelper.getTimeZone(mAgentId, new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(final String resp) {
                    Timber.i("[LocatingPortalPage] getTimeZone onSuccess, resp : " + resp);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply that arrives while the page is stopped is dropped, and
                            // nothing retries it.
                            if (!mIsStop) {
                                Gson gson = Utils.createTypedGson();
                                LocalMsgResp<AgentSystemConfigGetResp> timezone = gson
                                        .fromJson(resp, com.velvatec.libportal.service.local.Methods.AGENT_SYSTEM_CONFIG_GET_RESP_TYPE);
                                // A null reply, a missing Result, or a non-zero status at either
                                // level counts as a failed read and is retried.
                                if (timezone == null || timezone.Result == null || timezone.Result.Status != 0 || timezone.Result.RpcResp.Status != 0) {
                                    Timber.e("[LocatingPortalPage] getTimeZone onSuccess, resp fail.");
                                    retry();
                                } else {
                                    Map<String, AgentSystemConfigGetRespStatusPropsInfoData> infos
                                            = timezone.Result.RpcResp.Props.Infos;
                                    // The first entry with a non-blank TimeZone sets the section
                                    // id; with several such entries, the map's iteration order
                                    // decides which one.
                                    for (Map.Entry<String, AgentSystemConfigGetRespStatusPropsInfoData> pair
                                            : infos.entrySet()) {
                                        if (!StringUtils.isBlank(pair.getValue().TimeZone)) {
                                            mTimeZoneSectionId = pair.getKey();
                                            break;
                                        }
                                    }
                                    startsetTimeZone();
                                }
                            }
                        }
                    });
                }

                // Shared by both failure kinds. Retries are posted 5 s apart until the budget of
                // 10 runs out, then the page goes to the no-portal page.
                private void retry() {
                    Timber.i("[LocatingPortalPage] getTimeZone. Retry. nRetryCount : " + nRetryCount);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed) {
                                if (nRetryCount <= 0) {
                                    Timber.e("[LocatingPortalPage] getTimeZone fail.");
                                    PageController.toNoPortalPage(mActivity, mLocationPortalType, 10004);
                                }
                                else {
                                    nRetryCount --;
                                    mHandler.postDelayed(getTimeZoneRunnable, 5000);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String err) {
                    Timber.e("[TimeZonePage] getTimeZone onFailure, err : " + err);
                    retry();
                }
            });
        }
    };

    private Runnable setTimeZoneRunnable = new Runnable() {
        @Override
        public void run() {
            // Device zone ids use underscores and the app's list uses spaces, so
            // "America/New_York" is compared as "America/New York", ignoring case.
            String currentTz = TimeZone.getDefault().getID();
            Timber.i("[LocatingPortalPage] setTimeZoneRunnable, currentTz = " + currentTz);
            currentTz = currentTz.replace("_", " ");
            TimeZoneObj currentTimeZone = null;
            final TimeZoneObj[] timeZones = TimeZoneUtil.getTimeZoneList(mActivity.getResources());
            int index;
            for (index = 0; index < timeZones.length; index++) {
                if (currentTz.equalsIgnoreCase(timeZones[index].Value)) {
                    currentTimeZone = timeZones[index];
                    break;
                }
            }
            if (currentTimeZone == null) {
                // Fallback: the first list entry with the same raw offset as the device wins. Raw
                // offsets leave out daylight saving, so zones that share a standard offset match
                // the first one listed.
                int rawOffset = TimeZone.getDefault().getRawOffset();
                for (index = 0; index < timeZones.length; index++) {
                    int tempOffset = TimeZone.getTimeZone(timeZones[index].Value.replace(" ", "_")).getRawOffset();
                    if (rawOffset == tempOffset) {
                        currentTimeZone = timeZones[index];
                        break;
                    }
                }
            }
            // With no match, the write is skipped and the flag is still set, so startGetToken goes
            // on to the token step instead of looping back here.
            if (currentTimeZone == null) {
                Timber.i("[LocatingPortalPage] can not find time zone, skip");
                bTimeZoneSet = true;
                startGetToken();
            } else {
                // The portal receives the list entry's Value as the zone name, its Code as the
                // zone, and the section id found by the read.
                PortalHelper.TimeZoneParam param = new PortalHelper.TimeZoneParam();
                param.sectionId = mTimeZoneSectionId;
                param.tz_name = currentTimeZone.Value;
                param.timezone = currentTimeZone.Code;

                Timber.i("[LocatingPortalPage] setTimeZoneRunnable, tz_name = " + param.tz_name);
                Timber.i("[LocatingPortalPage] setTimeZoneRunnable, timezone = " + param.timezone);

                mPortalHelper.setTimeZone(mAgentId, param, new Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(final String resp) {
                        Timber.i("[LocatingPortalPage] setTimeZone onSuccess, resp : " + resp);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = Utils.createTypedGson();
                                LocalMsgResp<LocalMsgResultBase> setResp = gson
                                        .fromJson(resp, com.velvatec.libportal.service.local.Methods.BASE_SET_RESP_TYPE);
                                // A missing Result or a non-zero Status is retried, 5 s apart,
                                // within the budget of 3 that startsetTimeZone set.
                                if (setResp.Result == null || setResp.Result.Status != 0) {
                                    Timber.e("[LocatingPortalPage] setTimeZone onSuccess, resp fail.");
                                    retry();
                                }
                                else {
                                    Timber.i("[LocatingPortalPage] setTimeZone onSuccess, resp ok.");
                                    bTimeZoneSet = true;
                                    startGetToken();
                                }
                            }
                        });
                    }

                    private void retry() {
                        Timber.i("[LocatingPortalPage] setTimeZone. Retry. nRetryCount : " + nRetryCount);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed) {
                                    if (nRetryCount <= 0) {
                                        Timber.e("[LocatingPortalPage] setTimeZone fail.");
                                        PageController.toNoPortalPage(mActivity, mLocationPortalType, 10005);
                                    } else {
                                        nRetryCount--;
                                        mHandler.postDelayed(setTimeZoneRunnable, 5000);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String err) {
                        Timber.e("[LocatingPortalPage] setTimeZone onFailure, err : " + err);
                        retry();
                    }
                });
            }
        }
    };

    /**
     * Reset to 3 only in selectedOnePortal, so a page re-entered by status keeps the count of this
     * instance.
     */
    private int nGetTokenRetryCount = 3;
    private Runnable mGetTokenRunnable = new Runnable() {
        @Override
        public void run() {
            // Registration needs the device id; without one the page goes to the not-connected
            // page and no request is sent.
            UUID did = Config.getInstance().getDeviceId();
            if (did == null) {
                PageController.toPortalNotConnectedPage(mActivity, 10106);
            } else {
                // register
                mSetupStatus = SETUP_STATUS_REGISTERING;
                PostUserRegGetTokenReq req = PostUserRegGetTokenReq.create(did, null);
                CloudSvc.getInstance().getToken(req, new CloudSvc.OnResultListener<PostUserRegGetTokenResp>() {
                    @Override
                    public void onSuccess(int resultCode, final PostUserRegGetTokenResp getTokenResult) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Timber.i("[LocatingPortalPage] getToken success.");
                                // The token and public key go to Config and the user id and
                                // session key to the shared credentials before association, so the
                                // association request and later portal connections use them.
                                mToken = getTokenResult.Token;
                                Config.getInstance().setToken(mToken); // save token
                                Config.getInstance().setPubKey(getTokenResult.PublicKey);
                                SmdsCredentials cred = Data.getInstance().getCredentials();
                                cred.updateUserId(getTokenResult.UserId);
                                cred.updateSessionKey(getTokenResult.SessionKey);
                                startAssociate();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, final RespBase resp) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Timber.e("[LocatingPortalPage] getToken fail.");
                                mSetupStatus = SETUP_STATUS_REGISTER_FAILED;
                                if (!isDestroyed) {
                                    if (nGetTokenRetryCount <= 0) {
                                        PageController.toPortalNotConnectedPage(mActivity, 10104);
                                    }
                                    else {
                                        // Each token error re-runs the full status check without
                                        // RWUnique, which leads back to startGetToken; after 3
                                        // such rounds the not-connected page is shown.
                                        nGetTokenRetryCount--;
                                        startCheckPortStatus(false);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    private int nAssociateRetryCount = 3;
    /**
     * Asks the cloud to link the user to the portal identified by the stored RWUnique, with the
     * shown-list addresses as nearby devices. That list is null when nothing was scanned, as on a
     * page re-entered by status.
     */
    private Runnable mAssociateRunnable = new Runnable() {
        @Override
        public void run() {
            // then associate
            PostUserAssociateReq req = PostUserAssociateReq.create(Config.getInstance().getRWUnique(), createNearbyBluetoothList());
            CloudSvc.getInstance().associate(req, new CloudSvc.OnResultListener<PostUserAssociateResp>() {
                @Override
                public void onSuccess(int resultCode, final PostUserAssociateResp result) {
                    mSetupStatus = SETUP_STATUS_REGISTER_SUCCESS;
                    // The first manager's RedMac is saved to shared preferences on the callback
                    // thread, before the UI work is posted.
                    String redMac = result.Managers.get(0).RedMac;
                    Timber.tag("LIONIC_SILA").d("Result: Add portal = %s", redMac);
                    SharedPrefMgr.saveSharedPref(mActivity, "SpfsBoxSelectedSSN", redMac,
                            "SpfsCategory");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Timber.i("[LocatingPortalPage] associate success.");

                            // Saving the selected portal's address as bda makes its network the
                            // current one, which the admin home lookups elsewhere on this page
                            // depend on.
                            Config.getInstance().setbda(Config.getInstance().getSelectedPortal().getBluetoothDevice().getAddress());
                            Config.getInstance().saveLoginData(mActivity);//save login data
                            // apply new creds for local manager portal helper
                            Portal portal = Config.getInstance().getSelectedPortal();
                            // The new credentials are applied and the channel is closed so the
                            // next local connection is opened with them; the portal is then marked
                            // as owned.
                            portal.setCredential(Data.getInstance().getCredentials().get());
                            portal.closeSmdsChannel(); // force close smds channel
                            portal.setOwnerFlag(true);
                            setSetupStatus(SETUP_STATUS_PAIRED);
                            checkUpgrades();
                        }
                    });
                }

                @Override
                public void onError(int resultCode, final RespBase resp) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Timber.e("[LocatingPortalPage] associate fail.");
                            mSetupStatus = SETUP_STATUS_REGISTER_FAILED;
                            if (!isDestroyed) {
                                if (nAssociateRetryCount <= 0) {

                                    // When retries run out, the default error code is used unless
                                    // the cloud's reason is one of the two known texts. Any other
                                    // reason, or a failure while reading it, keeps the default.
                                    int nErrorCodeWebPortal = 10105;
                                    try {
                                        if (null != resp && resp.Reason != null) {
                                            switch (resp.Reason) {
                                                case "Portal offline":
                                                    nErrorCodeWebPortal = 1010501;
                                                    break;
                                                case "Wrong credentials":
                                                    nErrorCodeWebPortal = 1010502;
                                                    break;
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        Timber.e("[LocatingPortalPage] associate fail. parse error code fail, e :" + e);
                                    }
                                    PageController.toPortalNotConnectedPage(mActivity, nErrorCodeWebPortal);
                                }
                                else {
                                    // Each retry refreshes the credentials, closes the channel and
                                    // watches advertisements for the ownership bit. Whichever
                                    // comes first, the monitor report or the 30 s checkPortalOwned
                                    // timeout, re-runs the status check without RWUnique. Because
                                    // a token is already stored, that leads straight back to
                                    // association.
                                    nAssociateRetryCount--;

                                    Portal portal = Config.getInstance().getSelectedPortal();
                                    portal.setCredential(Data.getInstance().getCredentials().get());
                                    portal.closeSmdsChannel();

                                    if (mPortalAdvMonitor != null) {
                                        mPortalAdvMonitor.cancel();
                                        mPortalAdvMonitor = null;
                                    }

                                    mPortalAdvMonitor = PortalAdvMonitor.newInstance(portal.getBluetoothDevice().getAddress(),
                                            new PortalAdvMonitor.Listener() {
                                                @Override
                                                public void onChanged(final int nStatus) {
                                                    Timber.i("[LocatingPortalPage] associate fail, Portal status = "+ nStatus);
                                                    mHandler.removeCallbacks(checkPortalOwned);
                                                    if (mPortalAdvMonitor != null) {
                                                        mPortalAdvMonitor.cancel();
                                                        mPortalAdvMonitor = null;
                                                    }

                                                    if (!isDestroyed) {
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // bit 1: portal is owned
                                                                boolean isOwned = ((nStatus & 1) != 0);
                                                                if (isOwned) {
                                                                    Config.getInstance().getSelectedPortal().setOwnerFlag(true);
                                                                }
                                                                else {
                                                                    Config.getInstance().getSelectedPortal().setOwnerFlag(false);
                                                                }

                                                                startCheckPortStatus(false);
                                                            }
                                                        });
                                                    }
                                                }
                                            });

                                    // The timeout is posted before the monitor starts, so a report
                                    // that comes back at once can still remove it.
                                    mHandler.postDelayed(checkPortalOwned, 30 * 1000);
                                    mPortalAdvMonitor.setFilter(1);
                                    mPortalAdvMonitor.start();
                                }
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Ownership was not reported within 30 s: any open dialog is dismissed and the monitor
     * stopped, and the status check runs again regardless.
     */
    private Runnable checkPortalOwned = new Runnable() {
        @Override
        public void run() {
            Timber.e("[LocatingPortalPage] checkPortalOwned search timeout. ");
            DialogUtils.dismiss();
            if (mPortalAdvMonitor != null) {
                mPortalAdvMonitor.cancel();
                mPortalAdvMonitor = null;
            }

            if (!isDestroyed) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startCheckPortStatus(false);
                    }
                });
            }
        }
    };

    private void startAssociate() {
        if (!isDestroyed) {
            // Removing before posting keeps at most one association request queued.
            mHandler.removeCallbacks(mAssociateRunnable);
            mHandler.post(mAssociateRunnable);
        }
    }

    /**
     * A router with a pending firmware upgrade takes it before setup goes on: the upgrading page approves it and
     * counts down. Without one (or when the cloud can't tell), setup goes on to the Wi-Fi page.
     */
    private void checkUpgrades() {
        CloudSvc.getInstance().checkUpdate(new CloudSvc.OnResultListener<GetUpgradePendingResp>() {
            @Override
            public void onSuccess(int status, final GetUpgradePendingResp result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null list and an empty list both count as no pending upgrade.
                        if (result.Upgrades != null && !result.Upgrades.isEmpty()) {
                            PageController.toUpgradingPage(mActivity, result.Upgrades);
                        } else {
                            mSetupStatus = SETUP_STATUS_NO_UPGRAGE;
                            toCustomizeNetworkPage();
                        }
                    }
                });
            }

            @Override
            public void onError(int status, RespBase resp) {
                // This error callback is not moved to the UI thread itself; toCustomizeNetworkPage
                // posts the navigation to it.
                mSetupStatus = SETUP_STATUS_NO_UPGRAGE;
                toCustomizeNetworkPage();
            }
        });
    }

    private void toCustomizeNetworkPage() {
        // Skipped once the page is destroyed. The navigation runs on the UI thread, so cloud
        // callbacks can call this directly.
        if (!isDestroyed) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PageController.toCustomizeNetworkPage(mActivity);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Every type except ONBOARD returns to the admin home of the current network; ONBOARD does
        // nothing here, and false is returned in both cases.
        if (mLocationPortalType != LocationPortalType.ONBOARD) {
            Config config = Config.getInstance();
            Network network = config.getNetworks().getNetworkByBda(config.getbda());
            PageController.toAdminHomePage(mActivity, network);
        }
        return false;
    }

    private void setHeaderText() {
        // Only the FOUND header depends on the count: exactly 1 listed portal gives the
        // single-portal text, and any other count the plural one.
        if (mSetupStatus == SETUP_STATUS_FOUND) {
            if (mPortalAdapter.getItemCount() == 1) {
                header1.setText(R.string.header_one_portal);
            } else {
                header1.setText(R.string.header_multiple_portals);
            }
        }
    }

    /**
     * TROUBLESHOOTER finds and pairs a router as ONBOARD does; only leaving the page differs.
     */
    public enum LocationPortalType {
        /**
         * Cancel while locating goes to the manual page, and back press does nothing on this page.
         */
        ONBOARD,
        /**
         * Only this type records a mesh start time when a portal is selected.
         */
        MESH,
        MULTIPLE,
        MESH_UPGRADED,
        TROUBLESHOOTER
    }
}
