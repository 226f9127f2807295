/*
 * Lists the administrator row and the guest networks of the current network's master portal, and
 * lets the user add or delete a guest network. onStart asks NetInfoProvider for fresh network info
 * and refreshUI rebuilds the guest list from it on the UI thread. A delete sends a cloud request,
 * then polls network info on a main-thread handler until the deleted SSID is gone from the portal
 * or the retry count runs out. The waiting dialog stays up from the delete until that polling
 * ends. mRetryTime, mDeleteNetWorkName and the single pending mRefreshNetworkInfo runnable are the
 * shared state that the delete, the poll and onDestroy coordinate through.
 */
package com.velvatec.portal.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.DeleteGuestNetworkReq;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.view.adapter.GuestNetworkAdapter;
import com.velvatec.portal.view.common.AvatarImageView;
import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class UserAndGuestPage extends PageBase implements GuestNetworkAdapter.IOnClickListener {

    @BindView(R.id.user_name)
    TextView userNameView;
    @BindView(R.id.user_identity)
    TextView userIdentityView;
    @BindView(R.id.user_name_sub)
    TextView userNameSubView;
    @BindView(R.id.user_and_guest_item_layout)
    SwipeLayout mUserSwipLayout;
    @BindView(R.id.avatar_view)
    AvatarImageView userAvatarView;
    @BindView(R.id.guest_network_recyclerView)
    RecyclerView guestNetworkRecyclerView;
    @BindView(R.id.view_guest_list_separator)
    View guestListSeparator;
    @BindView(R.id.rel_add_new_guest_network)
    RelativeLayout relAddNewGuestNetwork;
    @BindView(R.id.txt_no_guest)
    TextView txtNoGuest;

    /**
     * This exact list object is handed to the adapter. refreshUI changes it in place and never
     * replaces it, so the adapter always sees the current contents.
     */
    private List<AccessPoint> mAccessPoints;
    private GuestNetworkAdapter mGuestNetworkAdapter;

    public static UserAndGuestPage newInstance() {
        return new UserAndGuestPage();
    }

    /**
     * This counts the polls left. checkNetworkInfo resets it to 12 before each delete check, so
     * the starting value of 10 is only used if a poll runs without that reset.
     */
    private int mRetryTime = 10;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * This holds the SSID awaiting removal while a delete check runs. It is reset to null on the
     * UI thread once the check ends.
     */
    private String mDeleteNetWorkName;

    // Polls the network info until the deleted guest SSID is gone or the retries run out.
    private Runnable mRefreshNetworkInfo = new Runnable() {
        @Override
        public void run() {
            NetInfoProvider.getInstance().addTask(new NetInfoProvider.UpdateHandlerBase() {
                @Override
                public void onSuccess(final NetInfo netInfo) {
                    // Each poll reads the network for the bda stored in Config at that moment.
                    Network network = netInfo.getNetworkByBda(Config.getInstance().getbda());
                    boolean isDelete = false;

                    // Removal counts as confirmed only when the master portal exists, still has at
                    // least one access point, and none of them carries the SSID. A missing or
                    // empty portal leaves isDelete false, so polling goes on.
                    if (network.getMasterPortal() != null && network.getMasterPortal().getAccessPoints().size() > 0) {
                        Portal portal = network.getMasterPortal();
                        boolean notDelete = false;
                        for (AccessPoint accessPoint : portal.getAccessPoints()) {
                            if (accessPoint.getSsid().equals(mDeleteNetWorkName)) {
                                notDelete = true;
                                break;
                            }
                        }

                        if (!notDelete) {
                            isDelete = true;
                        }
                    }

                    // Every answer, confirmed or not, uses up one retry.
                    mRetryTime--;

                    // With 12 retries the first poll runs 30 s after the delete succeeds and the
                    // rest follow 10 s apart, so giving up takes at least 140 s.
                    if (mRetryTime <= 0 || isDelete) {

                        DialogUtils.dismiss();

                        // The lambda-like inner class needs a final copy, because isDelete is
                        // reassigned above.
                        final boolean finalIsDelete = isDelete;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!mIsStop) {
                                    mDeleteNetWorkName = null;
                                    if (finalIsDelete) {
                                        refreshUI(netInfo);
                                    } else {
                                        DialogUtils.showInfoDialog(
                                                mActivity,
                                                getString(R.string.dialog_title_error),
                                                getString(R.string.dialog_delete_guest_network_failed),
                                                "", null);
                                    }
                                }
                            }
                        });

                    } else {
                        // Removing any queued copy before posting keeps at most one poll pending
                        // on the handler.
                        mHandler.removeCallbacks(mRefreshNetworkInfo);
                        mHandler.postDelayed(mRefreshNetworkInfo, 10 * 1000);
                    }
                }

                @Override
                public boolean callBackOnFail() {
                    return true;
                }

                @Override
                public void onFail(int status, RespBase resp) {
                    // A failed lookup also uses up a retry, so repeated failures end the polling
                    // with the same error dialog.
                    mRetryTime--;

                    if (mRetryTime <= 0) {
                        DialogUtils.dismiss();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!mIsStop) {
                                    mDeleteNetWorkName = null;
                                    DialogUtils.showInfoDialog(
                                            mActivity, getString(R.string.dialog_title_error),
                                            getString(R.string.dialog_delete_guest_network_failed),
                                            "", null);
                                }
                            }
                        });

                    } else {
                        mHandler.removeCallbacks(mRefreshNetworkInfo);
                        mHandler.postDelayed(mRefreshNetworkInfo, 10 * 1000);
                    }
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_and_guests, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        String title = getString(R.string.users_and_guests);
        // This shows the toolbar with this page's title. The numeric argument is passed through
        // unchanged to the activity.
        mActivity.enableToolbar(true, 1, title);
        mActivity.enableToolbarDarkStyle(false);

        userAvatarView.setImage(getString(R.string.user), 20.0f);
        userNameView.setText(R.string.user);
        userNameSubView.setText(R.string.caption_administrator);
        userIdentityView.setVisibility(View.VISIBLE);

        // Swiping is turned off so that the administrator row cannot be swiped.
        mUserSwipLayout.setSwipeEnabled(false);

        Context context = getContext();
        guestNetworkRecyclerView.setHasFixedSize(true);
        guestNetworkRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The list starts empty and is filled by refreshUI once network info arrives from onStart.
        mAccessPoints = new ArrayList<>();
        mGuestNetworkAdapter = new GuestNetworkAdapter(mAccessPoints);
        mGuestNetworkAdapter.setOnClickListener(this);
        guestNetworkRecyclerView.setAdapter(mGuestNetworkAdapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        Timber.i("[UserAndGuestPage] onStart");

        super.onStart();

        // The waiting dialog shown here is dismissed by either callback below.
        DialogUtils.showWaiting(mActivity, false);

        NetInfoProvider.getInstance().addTask(new NetInfoProvider.UpdateHandlerBase() {
            @Override
            public void onSuccess(NetInfo netInfo) {
                // When the page stops before the answer arrives, the dialog is left as is and the
                // list is not refreshed.
                if(!mIsStop) {
                    DialogUtils.dismiss();

                    refreshUI(netInfo);
                }

                Timber.i("Network information is updated.");
            }

            @Override
            public boolean callBackOnFail() {
                return true;
            }

            @Override
            public void onFail(int status, RespBase resp) {
                super.onFail(status, resp);

                DialogUtils.dismiss();
            }
        });
    }

    /**
     * This can be called from the network callbacks, so all view work is moved to the UI thread.
     */
    private void refreshUI(final NetInfo netInfo) {
        Timber.i("[UserAndGuestPage] refreshUI");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page may have been left while the answer was on its way; its views are unbound then.
                if (relAddNewGuestNetwork == null) {
                    return;
                }
                Network network = netInfo.getNetworkByBda(Config.getInstance().getbda());
                int nGuestCount = 0;
                // The list is rebuilt from scratch on each refresh, so stale guests from the last
                // answer do not remain.
                mAccessPoints.clear();
                if (network.getMasterPortal() != null && network.getMasterPortal().getAccessPoints().size() > 0) {
                    Portal portal = network.getMasterPortal();
                    for (AccessPoint accessPoint : portal.getAccessPoints()) {
                        if (accessPoint.getType() == AccessPoint.TYPE_GUEST) {
                            String ssid = accessPoint.getSsid();
                            boolean isExist = false;
                            // Guest access points are grouped by SSID, so two guest entries with
                            // the same SSID appear as one row and count once.
                            for (AccessPoint ap : mAccessPoints) {
                                if (ssid.equals(ap.getSsid())) {
                                    isExist = true;
                                    break;
                                }
                            }

                            if (!isExist) {
                                nGuestCount++;
                                mAccessPoints.add(accessPoint);
                            }
                        }
                    }
                }

                // The add row stays visible while fewer than two distinct guest SSIDs exist. With
                // 0 or 1 it shows, and with 2 or more it hides. The empty-list text and separator
                // show only at 0.
                relAddNewGuestNetwork.setVisibility(nGuestCount < 2 ? View.VISIBLE : View.GONE);
                txtNoGuest.setVisibility(nGuestCount == 0 ? View.VISIBLE : View.GONE);
                guestListSeparator.setVisibility(nGuestCount == 0 ? View.VISIBLE : View.GONE);
                mGuestNetworkAdapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick(R.id.rel_add_new_guest_network)
    public void addNewGuestNewWork() {
        PageController.toGuestNetworkPage(mActivity);
    }

    @Override
    public boolean onBackPressed() {
        Config config = Config.getInstance();
        // Back leads to the admin home for the network that Config holds for the current bda.
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        PageController.toAdminHomePage(mActivity, network);
        return false;
    }

    @Override
    public void onDelete(final AccessPoint accessPoint) {
        // This waiting dialog stays up on success through the whole polling phase and is dismissed
        // only when polling ends or the delete fails.
        DialogUtils.showWaiting(mActivity, false);

        DeleteGuestNetworkReq req = DeleteGuestNetworkReq.create(
                accessPoint.getApId().toString(),
                accessPoint.getSsid(), accessPoint.getManager());

        CloudSvc.getInstance().deleteGuestNetwork(req, new CloudSvc.OnResultListener<RespBase>() {
            @Override
            public void onSuccess(int status, RespBase result) {
                // The SSID is recorded only after the cloud accepts the request, and the poll then
                // looks for it to vanish.
                mDeleteNetWorkName = accessPoint.getSsid();
                checkNetworkInfo();
            }

            @Override
            public void onError(int status, RespBase resp) {
                DialogUtils.dismiss();

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!mIsStop) {
                            DialogUtils.showInfoDialog(
                                    mActivity,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_delete_guest_network_failed), "", null);
                        }
                    }
                });
            }
        });
    }

    private void checkNetworkInfo() {
        // The first check waits 30 s, longer than the 10 s between later retries. Any pending poll
        // from an earlier delete is dropped first.
        mRetryTime = 12;
        mHandler.removeCallbacks(mRefreshNetworkInfo);
        mHandler.postDelayed(mRefreshNetworkInfo, 30 * 1000);
    }

    @Override
    public void onDestroy() {
        // A poll already in flight sees no retries left and ends the loop.
        mRetryTime = 0;
        mHandler.removeCallbacks(mRefreshNetworkInfo);
        super.onDestroy();
    }

}
