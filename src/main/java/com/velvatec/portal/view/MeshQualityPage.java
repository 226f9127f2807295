/*
 * Android page that measures and shows the signal quality between a mesh network's master portal
 * and up to two other mesh portals, and lets the user rename them. On start it fetches fresh
 * network info, waits 2 s, then polls the cloud topology call, retrying every 5 s until the
 * reported entries match the network's mesh portals or the retry budget runs out. A matching
 * result is mapped onto three router frames, whose roles depend on line or star topology, and
 * rated from each entry's RSSI. Edited names are compared with the originals stored as view tags,
 * and saved through the cloud alias call one field at a time. newInstance must supply the network
 * before the view is created, and the name fields exist only after the first result has been
 * drawn.
 */
package com.velvatec.portal.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.AliasReq;
import com.velvatec.portal.service.cloud.response.MeshQualityData;
import com.velvatec.portal.service.cloud.response.MeshQualityMA;
import com.velvatec.portal.service.cloud.response.MeshQualityResp;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.view.common.TypefacedButton;
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;

import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * Page flow: onStart calls getNetworkInfo, which calls startGetConnectionQuality, which posts
 * getConnectionQualityRunnable; a successful, matching result calls updateResultScreen and then
 * refreshPageView.
 */
public class MeshQualityPage extends PageBase {

    /**
     * Set from every successful topology response, even one that then fails the match check, and
     * stays null until then; refreshPageView uses null to choose between the query frame and the
     * result frame.
     */
    private MeshQualityData mMeshQuality;        // result for mesh connection quality
    /**
     * Bound to the main looper, so the delayed start and every retry run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Retries left in the current polling round; startGetConnectionQuality resets it to 5. With 5,
     * the first request plus five retries gives six requests, 5 s apart, before polling gives up.
     */
    protected int nRetryCount = 3;
    /**
     * Set when polling starts and cleared only when polling ends with no result; it drives the
     * center button's caption and action.
     */
    private boolean isQuerying = false;
    /**
     * Supplied by newInstance and replaced after each network-info fetch by the network whose
     * master portal has the same Redmac.
     */
    private Network mNetwork;
    /**
     * Cleared once the user chooses to discard edits, so the repeated back press skips the
     * unsaved-name check.
     */
    private boolean mCheckDataChangedOnBack = true;
    //========UI component========//
    Portal ma1Portal = null;
    Portal ma2Portal = null;
    /**
     * These name, label and image views are not bound by ButterKnife; getTopologyContentView picks
     * them out of the router frames, so they stay null until the first result is drawn.
     */
    TextView meshRootLabel;
    EditText meshRootName;
    TextView meshMa1Label;
    EditText meshMa1Name;
    TextView meshMa2Label;
    EditText meshMa2Name;
    /**
     * Mesh portals captured in onCreateView. Its size selects the panel and is the count that
     * ma_list must reach.
     */
    List<Portal> meshPortals;
    /**
     * Image, connection line and status text for the first and second node slots, filled in by
     * updateViewWithRssi.
     */
    ImageView ma1Image;
    AppCompatImageView ma2Line;
    TextView ma2Status;
    ImageView ma2Image;
    AppCompatImageView ma1Line;
    TextView ma1Status;
    @BindView(R.id.tvDescription)
    AppCompatTextView tvDescription;
    @BindView(R.id.tvCoverage)
    AppCompatTextView tvCoverage;
    @BindView(R.id.progress)
    AnimateHorizontalProgressBar progress;
    @BindView(R.id.button_center)
    TypefacedButton buttonCenter;

    /**
     * Each router frame holds the same child ids (tvBaseName, tvBasePlace, ivBaseRouter,
     * ivBelowBase, tvStatus1); which frame plays root or node depends on the topology.
     */
    @BindView(R.id.firstRouter)
    FrameLayout firstRouter;
    @BindView(R.id.secondRouter)
    FrameLayout secondRouter;
    @BindView(R.id.thirdRouter)
    FrameLayout thirdRouter;

    /**
     * refreshPageView shows one of these two frames at a time.
     */
    @BindView(R.id.result_frame)
    FrameLayout resultFrame;
    @BindView(R.id.query_frame)
    RelativeLayout queryFrame;

    /**
     * Shown by getResultType when the result covers fewer entries than there are mesh portals.
     */
    @BindView(R.id.lin_note)
    LinearLayout linNote;
    /**
     * onCreateView makes exactly one of these panels visible.
     */
    @BindView(R.id.two_mesh_panel)
    LinearLayout twoMeshPanel;
    @BindView(R.id.three_mesh_panel)
    LinearLayout threeMeshPanel;


    /**
     * Runs one getTopology request for the master portal's Redmac. Callbacks hop to the UI thread
     * before touching views or state, and both failure paths share retry, so errors and mismatched
     * data use the same budget.
     */
    private Runnable getConnectionQualityRunnable = new Runnable() {
        @Override
        public void run() {
            CloudSvc.getInstance().getTopology(mNetwork.getMasterPortal().getRedmac(), new CloudSvc.OnResultListener<MeshQualityResp>() {
                // A response is accepted only if ma_list is non-empty, has as many entries as
                // meshPortals, and every entry's Redmac belongs to the current network; for
                // example, two mesh portals and a single entry leads to a retry.
                @Override
                public void onSuccess(int status, final MeshQualityResp result) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismiss();
                            // When the page is stopped, the response is dropped before it is
                            // stored, and no retry is scheduled.
                            if (mIsStop)
                                return;
                            Timber.i("[MeshQualityPage] getTopology success");
                            mMeshQuality = result.data;
                            if (null != mMeshQuality && null != mMeshQuality.ma_list && mMeshQuality.ma_list.size() > 0) {
                                int count = mMeshQuality.ma_list.size();
                                if (count == meshPortals.size()) {
                                    boolean bTheSame = true;
                                    for (MeshQualityMA ma : mMeshQuality.ma_list) {
                                        // redmacInNetInfo matches case-insensitively against
                                        // mNetwork's mesh portals; one unknown Redmac rejects the
                                        // whole response.
                                        if (!redmacInNetInfo(ma.Redmac)) {
                                            bTheSame = false;
                                            break;
                                        }
                                    }
                                    if (bTheSame)
                                        updateResultScreen();
                                    else{
                                        Timber.i("[MeshQualityPage] getTopology success, but ma redmac and net info data are not matched, retry.");
                                        retry();
                                        return;
                                    }
                                } else {
                                    Timber.i("[MeshQualityPage] getTopology success, but ma count and mMeshCount are different, retry.");
                                    retry();
                                    return;
                                }

                            } else {
                                Timber.i("[MeshQualityPage] getTopology success, no data, retry.");
                                retry();
                                return;
                            }
                            // Reached only after updateResultScreen has run, so the result frame
                            // is revealed with its views already filled in.
                            refreshPageView();
                        }
                    });
                }

                // A transport or server error spends one retry just as a mismatched response does.
                @Override
                public void onError(int status, RespBase resp) {
                    Timber.e("[MeshQualityPage] getTopology failure. Error: %s", status);
                    retry();
                }

                // Either schedules the next attempt or, once the budget is spent, ends polling. It
                // always switches to the UI thread, because onError may arrive on another thread.
                private void retry() {
                    Timber.i("[MeshQualityPage] getTopology. Retry. nRetryCount : " + nRetryCount);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After destruction nothing is shown and nothing is reposted, which
                            // ends the polling chain.
                            if (!isDestroyed) {
                                if (nRetryCount <= 0) {
                                    // With the budget spent, the last stored response is drawn
                                    // even though it failed the match check; only when no response
                                    // was ever stored does the error dialog appear.
                                    if (mMeshQuality != null) {
                                        Timber.e("[MeshQualityPage] retry done, show topology.");
                                        updateResultScreen();
                                        refreshPageView();
                                    } else {
                                        Timber.e("[MeshQualityPage] getTopology fail.");
                                        DialogUtils.dismiss();
                                        DialogUtils.showInfoDialog(mActivity,
                                                getString(R.string.dialog_title_error),
                                                getString(R.string.dialog_get_mesh_quality_fail), "", null);
                                        // Ending the query switches the center button to retry, so
                                        // a tap restarts polling instead of leaving the page.
                                        isQuerying = false;
                                        updateButtonText();
                                    }
                                } else {
                                    nRetryCount--;
                                    // Reposts the same runnable 5000 ms later;
                                    // startGetConnectionQuality removes this pending post before
                                    // it starts a new round.
                                    mHandler.postDelayed(getConnectionQualityRunnable, 5000);
                                }
                            }
                        }
                    });
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_mesh_quality, container, false);
        // The Unbinder returned here is kept in mUnbinder.
        mUnbinder = ButterKnife.bind(this, rootView);

        // The apply button starts hidden; updateApplyStatus shows it once a name differs from its
        // original.
        mActivity.showApplyButton(false, getString(R.string.caption_apply_settings), null);
        mActivity.enableToolbar(true, 1, getString(R.string.mesh_connection_quality));
        mActivity.enableToolbarDarkStyle(false);
        // Two mesh portals means three devices (root plus two nodes), so the three-device panel is
        // used; any other count shows the two-device panel.
        meshPortals = mNetwork.getMeshPortals();
        if (meshPortals.size() == 2) {
            threeMeshPanel.setVisibility(View.VISIBLE);
        } else {
            twoMeshPanel.setVisibility(View.VISIBLE);
        }
        // On first creation mMeshQuality is null, so this shows the query frame and starts the
        // slow progress animation.
        refreshPageView();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.i("[MeshQualityPage] onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        getNetworkInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideIME();
    }

    /**
     * Needs a focused view for its window token; when nothing has focus, no keyboard is open to
     * close.
     */
    private void hideIME() {
        if (mActivity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows a waiting dialog and queues a net-info task. On success it refreshes mNetwork and
     * starts the topology query after 2000 ms; on failure it shows a warning and starts no query.
     */
    private void getNetworkInfo() {
        DialogUtils.showWaiting(mActivity, false);
        NetInfoProvider.getInstance().addTask(new NetInfoProvider.UpdateHandlerBase() {
            @Override
            public void onSuccess(final NetInfo netInfo) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Timber.i("[MeshQualityPage] getNetworkInfo onSuccess");
                        DialogUtils.dismiss();
                        // The lookup uses the old mNetwork's master Redmac, so mNetwork must
                        // already be set; meshPortals keeps the list captured in onCreateView.
                        mNetwork = netInfo.getNetworkByRedmac(mNetwork.getMasterPortal().getRedmac());
                        // mNetwork is refreshed even when the page has stopped, but then no query
                        // is scheduled.
                        if (mIsStop)
                            return;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startGetConnectionQuality();
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public boolean callBackOnFail() {
                return true;
            }

            // The query frame stays visible after this warning, because no topology request is
            // made.
            @Override
            public void onFail(final int status, RespBase resp) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Timber.e("[MeshQualityPage] getNetworkInfo onFail");
                        DialogUtils.dismiss();
                        DialogUtils.showInfoDialog(mActivity,
                                getString(R.string.dialog_title_warning),
                                getString(R.string.failed_to_get_net_info),
                                getString(R.string.caption_okay_button), null);
                    }
                });
            }
        });
    }

    /**
     * Resets the retry budget to 5, removes any pending attempt so that two polling chains never
     * overlap, and posts the first attempt immediately. The center button's retry action also
     * calls it.
     */
    private void startGetConnectionQuality() {
        if (!isDestroyed) {
            isQuerying = true;
            updateButtonText();
            nRetryCount = 5;
            mHandler.removeCallbacks(getConnectionQualityRunnable);
            mHandler.post(getConnectionQualityRunnable);
        }
    }

    /**
     * Compares case-insensitively with the Redmacs of mNetwork's current mesh portals, not with
     * meshPortals; returns false when there is no network or it has no mesh portals.
     */
    private boolean redmacInNetInfo(String strRedmac) {
        if (null != mNetwork && null != mNetwork.getMeshPortals() && mNetwork.getMeshPortals().size() > 0) {
            for (Portal portal : mNetwork.getMeshPortals()) {
                if (portal.getRedmac().equalsIgnoreCase(strRedmac))
                    return true;
            }
        }
        return false;
    }

    // Populate all UI components by result data
    private void updateResultScreen() {
        // getResultType returns 0 to 3, so both string arrays need at least four entries.
        int result_type = getResultType();
        String[] resultTypeArray = getResources().getStringArray(R.array.mesh_quality_result_type);
        String[] resultPromptArray = getResources().getStringArray(R.array.mesh_quality_prompt);
        tvCoverage.setText(resultTypeArray[result_type]);
        tvDescription.setText(resultPromptArray[result_type]);

        if (mMeshQuality != null) {
            // With fewer than two entries the line layout is always used; otherwise only a
            // Topology of "star" (any case) selects the star layout.
            boolean isLine = true;
            if (mMeshQuality.ma_list.size() >= 2)
                isLine = !mMeshQuality.Topology.equalsIgnoreCase("star");
            // Must run before the label and name fields are used, because it assigns them.
            getTopologyContentView(isLine);

            Portal mp = mNetwork.getMasterPortal();
            String mpId = mp.getIdForDisplay();
            // %S prints the id in upper case; for example, an id of "ab12" gives the suffix
            // "(AB12)".
            String mpLabel = getString(R.string.mesh_quality_base) + " "
                    + String.format("(%S)", mpId);
            meshRootLabel.setText(mpLabel);
            // The alias comes from the portal's first access point; postAlias sends that access
            // point's MAC.
            String alias = mp.getAccessPoints().get(0).getAlias();
            meshRootName.setText(alias);
            // save original data for change detection
            meshRootName.setTag(R.id.TAG_ORIGINAL_DATA, alias);
            // postAlias reads this tag to know which portal's alias to change.
            meshRootName.setTag(R.id.TAG_PORTAL, mp);

            MeshQualityMA ma1Data = null;
            MeshQualityMA ma2Data = null;

            if (mMeshQuality.ma_list.size() > 0)
                ma1Data = mMeshQuality.ma_list.get(0);
            if (mMeshQuality.ma_list.size() > 1)
                ma2Data = mMeshQuality.ma_list.get(1);
            // In a line topology the second entry is expected to have a Bssid equal to the first
            // entry's Fronthaul (compared case-insensitively). If it does not, the two are
            // swapped; for example, list [A, B] where B's Bssid differs from A's Fronthaul is
            // drawn as B then A.
            if (null != ma1Data && null != ma2Data
                    && mMeshQuality.Topology.equalsIgnoreCase("line")
                    && !StringUtils.isBlank(ma2Data.Bssid) && !StringUtils.isBlank(ma1Data.Fronthaul)) {
                if (!ma2Data.Bssid.equalsIgnoreCase(ma1Data.Fronthaul)) {
                    Timber.i("[MeshQualityPage] swap ma1Data & ma2Data");
                    MeshQualityMA temp = ma1Data;
                    ma1Data = ma2Data;
                    ma2Data = temp;
                }
            }
            // The first node slot defaults to the first mesh portal and is replaced by the portal
            // whose Redmac matches the first entry, when one is found.
            if (meshPortals.size() > 0) {
                ma1Portal = meshPortals.get(0);
                if (null != ma1Data) {
                    Portal temp = null;
                    temp = mNetwork.getPortalByRedmac(ma1Data.Redmac);
                    if (null != temp)
                        ma1Portal = temp;
                }
                // The second slot takes whichever of the first two mesh portals differs from the
                // first slot, then the portal matching the second entry if found. For example,
                // with portals [P, Q] and the first entry matching Q, the slot gets P unless the
                // second entry names another portal. With only one mesh portal, ma2Portal keeps
                // its earlier value, null on first use.
                if (meshPortals.size() > 1) {
                    ma2Portal = meshPortals.get(0);
                    if (null != ma1Portal && null != ma2Portal && ma1Portal.getRedmac().equalsIgnoreCase(ma2Portal.getRedmac()))
                        ma2Portal = meshPortals.get(1);
                    if (null != ma2Data) {
                        Portal temp = null;
                        temp = mNetwork.getPortalByRedmac(ma2Data.Redmac);
                        if (null != temp)
                            ma2Portal = temp;
                    }
                }
            }
            if (null != ma1Portal) {
                String id = ma1Portal.getIdForDisplay();
                String label = getString(R.string.mesh_quality_node) + " "
                        + String.format("(%S)", id);
                meshMa1Label.setText(label);

                String strMaAlias = ma1Portal.getAccessPoints().get(0).getAlias();
                meshMa1Name.setText(strMaAlias);
                // save original data for change detection
                meshMa1Name.setTag(R.id.TAG_ORIGINAL_DATA, strMaAlias);
                meshMa1Name.setTag(R.id.TAG_PORTAL, ma1Portal);

                // A null entry leaves the status and line hidden and turns the node circle red.
                updateViewWithRssi(ma1Image, ma1Status, ma1Line, ma1Data);
            } else {
                ma1Line.setVisibility(View.GONE);
                ma1Status.setVisibility(View.GONE);
                meshMa1Label.setVisibility(View.GONE);
                meshMa1Name.setVisibility(View.GONE);
                ma1Image.setVisibility(View.GONE);
            }

            if (null != ma2Portal) {
                String id = ma2Portal.getIdForDisplay();
                String label = getString(R.string.mesh_quality_node) + " "
                        + String.format("(%S)", id);
                meshMa2Label.setText(label);

                String strMaAlias = ma2Portal.getAccessPoints().get(0).getAlias();
                meshMa2Name.setText(strMaAlias);
                // save original data for change detection
                meshMa2Name.setTag(R.id.TAG_ORIGINAL_DATA, strMaAlias);
                meshMa2Name.setTag(R.id.TAG_PORTAL, ma2Portal);

                updateViewWithRssi(ma2Image, ma2Status, ma2Line, ma2Data);
            } else {
                ma2Line.setVisibility(View.GONE);
                ma2Status.setVisibility(View.GONE);
                meshMa2Label.setVisibility(View.GONE);
                meshMa2Name.setVisibility(View.GONE);
                ma2Image.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In a line topology the frames run root, node 1, node 2 from first to third. In a star
     * topology the second frame holds the root's label and name, the first frame holds node 1's
     * image, label and name, while node 1's line and status still come from the second frame. The
     * third frame is node 2 in both layouts.
     */
    private void getTopologyContentView(boolean isLine) {
        if (isLine) {
            TextView value;
            value = (TextView) firstRouter.findViewById(R.id.tvBaseName);
            meshRootLabel = value;
            value = (TextView) firstRouter.findViewById(R.id.tvBasePlace);
            // tvBasePlace must be an EditText in the router layout for these casts to succeed.
            meshRootName = (EditText) value;

            ImageView status;
            status = (ImageView) secondRouter
                    .findViewById(R.id.ivBaseRouter);
            ma1Image = status;

            AppCompatImageView icon;
            icon = (AppCompatImageView) secondRouter
                    .findViewById(R.id.ivBelowBase);
            ma1Line = icon;

            TextView value1;
            value1 = (TextView) secondRouter.findViewById(R.id.tvStatus1);
            ma1Status = value1;

            value = (TextView) secondRouter.findViewById(R.id.tvBaseName);
            meshMa1Label = value;
            value = (TextView) secondRouter.findViewById(R.id.tvBasePlace);
            meshMa1Name = (EditText) value;

            status = (ImageView) thirdRouter.findViewById(R.id.ivBaseRouter);
            ma2Image = status;

            icon = (AppCompatImageView) thirdRouter.findViewById(R.id.ivBelowBase);
            ma2Line = icon;

            value1 = (TextView) thirdRouter.findViewById(R.id.tvStatus1);
            ma2Status = value1;

            value = (TextView) thirdRouter.findViewById(R.id.tvBaseName);
            meshMa2Label = value;
            value = (TextView) thirdRouter.findViewById(R.id.tvBasePlace);
            meshMa2Name = (EditText) value;
        } else {
            TextView value;
            value = (TextView) secondRouter.findViewById(R.id.tvBaseName);
            meshRootLabel = value;
            value = (TextView) secondRouter.findViewById(R.id.tvBasePlace);
            meshRootName = (EditText) value;

            ImageView status;
            status = (ImageView) firstRouter
                    .findViewById(R.id.ivBaseRouter);
            ma1Image = status;

            AppCompatImageView icon;
            icon = (AppCompatImageView) secondRouter
                    .findViewById(R.id.ivBelowBase);
            ma1Line = icon;

            TextView value1;
            value1 = (TextView) secondRouter.findViewById(R.id.tvStatus1);
            ma1Status = value1;

            value = (TextView) firstRouter.findViewById(R.id.tvBaseName);
            meshMa1Label = value;
            value = (TextView) firstRouter.findViewById(R.id.tvBasePlace);
            meshMa1Name = (EditText) value;

            status = (ImageView) thirdRouter.findViewById(R.id.ivBaseRouter);
            ma2Image = status;

            icon = (AppCompatImageView) thirdRouter.findViewById(R.id.ivBelowBase);
            ma2Line = icon;

            value1 = (TextView) thirdRouter.findViewById(R.id.tvStatus1);
            ma2Status = value1;

            value = (TextView) thirdRouter.findViewById(R.id.tvBaseName);
            meshMa2Label = value;
            value = (TextView) thirdRouter.findViewById(R.id.tvBasePlace);
            meshMa2Name = (EditText) value;
        }
        // The watcher lets each edit to a name field recompute whether the apply button is shown.
        meshRootName.addTextChangedListener(textWatcher);
        meshMa1Name.addTextChangedListener(textWatcher);
        meshMa2Name.addTextChangedListener(textWatcher);
    }

    /**
     * With an entry, it shows the status text and line styled by RSSI category, reading four short
     * labels from a string array. Without an entry, it makes both INVISIBLE, which keeps their
     * space, and sets the red device image; the image is changed only in that case.
     */
    private void updateViewWithRssi(ImageView circle, TextView txtStatus,
                                    AppCompatImageView statusLine, MeshQualityMA maData) {
        if (null != maData) {
            txtStatus.setVisibility(View.VISIBLE);
            statusLine.setVisibility(View.VISIBLE);
            int nStatusType = convertRssiToType(maData.Rssi);
            String[] resultTypeArray = getResources().getStringArray(R.array.mesh_quality_result_type_short);
            switch (nStatusType) {
                case 0: //Good
                    txtStatus.setText(resultTypeArray[0]);
                    txtStatus.setTextColor(getResources().getColor(R.color.orange));
                    statusLine.setImageResource(R.drawable.line_optimal_6);

                    break;
                case 1: // Optimal
                    txtStatus.setText(resultTypeArray[1]);
                    txtStatus.setTextColor(getResources().getColor(R.color.green_4));
                    statusLine.setImageResource(R.drawable.line_optimal);

                    break;
                case 2: //Fair
                    txtStatus.setText(resultTypeArray[2]);
                    txtStatus.setTextColor(Color.YELLOW);
                    statusLine.setImageResource(R.drawable.line_optimal_9);

                    break;
                default:    //Poor
                    txtStatus.setText(resultTypeArray[3]);
                    txtStatus.setTextColor(Color.RED);
                    statusLine.setImageResource(R.drawable.line_optimal_3);

                    break;
            }
        } else {
            txtStatus.setVisibility(View.INVISIBLE);
            statusLine.setVisibility(View.INVISIBLE);
            circle.setImageResource(R.drawable.portal_device_mesh_red);
        }
    }

    /**
     * Returns 3 and shows the note when there is no result or when fewer entries than mesh portals
     * were reported. Otherwise it applies the rules in order. For example, RSSI -40 and -30 gives
     * 0, since there is no poor value, not all are optimal, and -30 is good; -40 and -60 gives 2.
     * It also sets the note's visibility as a side effect.
     */
    private int getResultType() {
        int resultType = 3;
        if (mMeshQuality != null) {
            List<MeshQualityMA> maList = mMeshQuality.ma_list;
            int maCount = 0;
            if (maList != null)
                maCount = maList.size();
            linNote.setVisibility(View.GONE);
            if (maCount >= meshPortals.size()) {
                //1. if any RSSI value is -73dBm or lower, the result is poor
                for (MeshQualityMA ma : maList) {
                    if (convertRssiToType(ma.Rssi) == 3)
                        return 3;
                }
                //2. if all RSSI values are between -55dBm (exclusive) and -35dBm, the result is optimal
                boolean allGood = true;
                for (MeshQualityMA ma : maList) {
                    if (convertRssiToType(ma.Rssi) != 1) {
                        allGood = false;
                        break;
                    }
                }
                if (allGood)
                    return 1;

                //3. if any RSSI value is above -35dBm, the result is good
                for (MeshQualityMA ma : maList) {
                    if (convertRssiToType(ma.Rssi) == 0)
                        return 0;
                }
                // otherwise the result is fair
                return 2;
            } else
                linNote.setVisibility(View.VISIBLE);
        }
        return resultType;
    }

    /**
     * With a result, it cancels the slow animation and runs the bar to its 1000 maximum over 3 s.
     * The frames are swapped only when that animation ends, and the listener is then removed so
     * that later animations cannot swap them again.
     */
    private void refreshPageView() {
        if (mMeshQuality != null) {
            progress.cancelAnimation();
            progress.setAnimInterpolator(new AccelerateInterpolator());
            progress.setAnimateProgressListener(new AnimateHorizontalProgressBar.AnimateProgressListener() {
                @Override
                public void onAnimationStart(int start, int end) {

                }

                @Override
                public void onAnimationEnd(int start, int end) {
                    queryFrame.setVisibility(View.GONE);
                    resultFrame.setVisibility(View.VISIBLE);
                    progress.setAnimateProgressListener(null);
                }
            });
            progress.setAnimDuration(3000);
            progress.setProgressWithAnim(1000);
        } else {
            // Without a result, the bar restarts from 0 and creeps toward 999 of 1000 over 25 s,
            // so it never completes until a result arrives.
            queryFrame.setVisibility(View.VISIBLE);
            resultFrame.setVisibility(View.GONE);
            progress.setMax(1000);
            progress.setProgress(0);
            progress.setAnimDuration(25000);
            progress.setProgressWithAnim(999);
        }
    }

    /**
     * Boundaries traced: -34 gives 0, -35 gives 1, -54 gives 1, -55 gives 2, -72 gives 2, and -73
     * or lower gives 3.
     */
    private int convertRssiToType(int nRssi) {
        if (nRssi > -35)
            return 0;//"Good"
        else if (nRssi <= -35 && nRssi > -55)
            return 1;//Optimal
        else if (nRssi <= -55 && nRssi > -73)
            return 2;//"Fair"
        else
            return 3;//"Poor"
    }

    /**
     * Only onTextChanged does anything, so the apply button is re-evaluated on every keystroke in
     * any name field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateApplyStatus();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Ignores the press after destruction or when no name differs from its original; otherwise it
     * shows a saving dialog and starts the save chain.
     */
    private ToolbarView.ApplyButtonListener mApplyButtonListener = new ToolbarView.ApplyButtonListener() {

        @Override
        public void onPress() {
            Timber.i("[MeshQualityPage] Apply settings.");
            if (isDestroyed) {
                Timber.i("[MeshQualityPage] page destroyed");
                return;
            }

            if (!isNameChanged())
                return;
            DialogUtils.showWaiting(mActivity, getString(R.string.gen_saving), false);
            ApplyNamingChange();
        }
    };

    /**
     * Saves at most one changed name per call, checking root, then node 1, then node 2. Each
     * successful save updates that field's original and calls this method again. For example, with
     * the root and node 2 edited: save root, save node 2, then nothing is left, so the dialog
     * closes and the apply button hides.
     */
    private void ApplyNamingChange() {
        if (isRootNameChanged())
            postAlias(meshRootName);
        else if (isMa1NameChanged())
            postAlias(meshMa1Name);
        else if (isMa2NameChanged())
            postAlias(meshMa2Name);
        else {
            DialogUtils.dismiss();
            updateApplyStatus();
        }
    }

    /**
     * Builds the request from the portal stored in the view's TAG_PORTAL tag (its Redmac and its
     * first access point's MAC) and the trimmed field text.
     */
    private void postAlias(final TextView nameView) {
        Portal portal = (Portal) nameView.getTag(R.id.TAG_PORTAL);
        final AliasReq req = new AliasReq();
        req.ManagerId = portal.getRedmac();
        req.Apmac = portal.getAccessPoints().get(0).getApMac();
        req.Alias = nameView.getText().toString().trim();

        CloudSvc.getInstance().postAlias(req, new CloudSvc.OnResultListener<RespBase>() {
            @Override
            public void onSuccess(int status, RespBase result) {
                Timber.i("[MeshQualityPage] postAlias onSuccess");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Storing the saved alias as the new original makes the is-changed check
                        // false for this field, so the next ApplyNamingChange call moves on.
                        nameView.setTag(R.id.TAG_ORIGINAL_DATA, req.Alias);
                        ApplyNamingChange();
                    }
                });
            }

            // A failure stops the chain; fields not yet saved still count as changed, so the apply
            // button stays available.
            @Override
            public void onError(int status, RespBase resp) {
                Timber.e("[MeshQualityPage] postAlias onError");
                DialogUtils.dismiss();
                DialogUtils.showInfoDialog(mActivity,
                        getString(R.string.dialog_title_error),
                        getString(R.string.dialog_apply_settings_failed),
                        "", null);
            }
        });
    }

    /**
     * Shows the apply button with mApplyButtonListener when any name differs, and hides it
     * otherwise.
     */
    private void updateApplyStatus() {
        boolean isNameChanged = isNameChanged();
        if (isNameChanged) {
            mActivity.showApplyButton(true, mApplyButtonListener);
        } else {
            mActivity.showApplyButton(false, null);
        }
    }

    private boolean isNameChanged() {
        return isRootNameChanged()
                || isMa1NameChanged()
                || isMa2NameChanged();
    }

    /**
     * False until a result has been drawn, because the field or its original tag is still null.
     * The comparison trims the current text, so with an original of "Office", the text "Office "
     * does not count as a change.
     */
    private boolean isRootNameChanged() {
        boolean changed = false;

        if (meshRootName != null) {
            String origName = (String) meshRootName.getTag(R.id.TAG_ORIGINAL_DATA);
            if (origName != null && !origName.equals(meshRootName.getText().toString().trim()))
                changed = true;
        }

        return changed;
    }

    /**
     * Same rule as isRootNameChanged, for the first node's name field.
     */
    private boolean isMa1NameChanged() {
        boolean changed = false;

        if (meshMa1Name != null) {
            String origName = (String) meshMa1Name.getTag(R.id.TAG_ORIGINAL_DATA);
            if (origName != null && !origName.equals(meshMa1Name.getText().toString().trim()))
                changed = true;
        }

        return changed;
    }

    /**
     * Same rule as isRootNameChanged, for the second node's name field.
     */
    private boolean isMa2NameChanged() {
        boolean changed = false;

        if (meshMa2Name != null) {
            String origName = (String) meshMa2Name.getTag(R.id.TAG_ORIGINAL_DATA);
            if (origName != null && !origName.equals(meshMa2Name.getText().toString().trim()))
                changed = true;
        }

        return changed;
    }

    /**
     * Returns true to let the page close. With unsaved names it shows a leave dialog and returns
     * false: one choice runs the apply flow and stays on the page, and the other clears the check
     * flag and repeats the back press, which then returns true.
     */
    @Override
    public boolean onBackPressed() {
        boolean isDataChanged = false;
        boolean shouldLeave;

        if (mCheckDataChangedOnBack) {
            isDataChanged = isNameChanged();
        }

        if (isDataChanged) {

            DialogUtils.showLeaveConfirmDialog(mActivity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mApplyButtonListener.onPress();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCheckDataChangedOnBack = false;
                    mActivity.onBackPressed();
                }
            });

            shouldLeave = false;
        } else {
            shouldLeave = true;
        }
        return shouldLeave;
    }

    /**
     * The only place mNetwork is first set; onCreateView and getNetworkInfo dereference it, so the
     * page must be created through this factory.
     */
    public static PageBase newInstance(Network network) {
        MeshQualityPage fragment = new MeshQualityPage();
        fragment.mNetwork = network;
        return fragment;
    }

    /**
     * While a query is running the button reads Cancel and leaves the page; after polling has
     * failed it reads Retry and starts a new round.
     */
    @OnClick(R.id.button_center)
    public void onClick() {
        if (isQuerying) {
            mActivity.onBackPressed();
        } else {
            startGetConnectionQuality();
        }
    }

    private void updateButtonText() {
        if (isQuerying) {
            buttonCenter.setText(R.string.caption_cancel_button);
        } else {
            buttonCenter.setText(R.string.caption_retry_button);
        }
    }
}
