/*
 * Every navigation call builds a page through its factory and hands it to show. show puts the page
 * in the page container in place of the current one, pushes a named back-stack entry and records
 * the page as active. The active page and the tag serial are static, so a single navigation state
 * serves the whole process and every MainActivity that calls in. toPreviousPage returns to a page
 * that is still on the stack rather than pushing a copy. toUpgradingPage forces its transaction
 * through before it uses the page, so it must run on the main thread, as
 * executePendingTransactions requires.
 */
package com.velvatec.portal.helper;

import android.support.v4.app.FragmentManager;

import com.velvatec.portal.Config;
import com.velvatec.portal.MainActivity;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.lionic.item.ItemDevice;
import com.velvatec.portal.lionic.view.DeviceFragment;
import com.velvatec.portal.lionic.view.DeviceInformationFragment;
import com.velvatec.portal.lionic.view.TrafficManagementFragment;
import com.velvatec.portal.lionic.view.TrafficManagementPriorityAppFragment;
import com.velvatec.portal.lionic.view.TrafficManagementPriorityFragment;
import com.velvatec.portal.lionic.view.TrafficManagementRealTimeFragment;
import com.velvatec.portal.service.cloud.response.GetUpgradePendingInfoResp;
import com.velvatec.portal.service.cloud.response.ParentalControlRule;
import com.velvatec.portal.view.AddMeshPage;
import com.velvatec.portal.view.AddNewPortalPage;
import com.velvatec.portal.view.AdminHomePage;
import com.velvatec.portal.view.AllDonePage;
import com.velvatec.portal.view.ApplyChangePage;
import com.velvatec.portal.view.CheckBTLocWifiPage;
import com.velvatec.portal.view.CompatibilityModePage;
import com.velvatec.portal.view.ConfigureBridgePage;
import com.velvatec.portal.view.ConfigurePPPoEPage;
import com.velvatec.portal.view.ConfigureStaticIPPage;
import com.velvatec.portal.view.CustomizeNetworkPage;
import com.velvatec.portal.view.EditInternetSettingsPage;
import com.velvatec.portal.view.FirmwarePage;
import com.velvatec.portal.view.GuestNetworkPage;
import com.velvatec.portal.view.HelpPage;
import com.velvatec.portal.view.IndicatorLightPage;
import com.velvatec.portal.view.InternetPage;
import com.velvatec.portal.view.LandingPage;
import com.velvatec.portal.view.LocatingPortalPage;
import com.velvatec.portal.view.MacFilterPage;
import com.velvatec.portal.view.ManualPage;
import com.velvatec.portal.view.MeshAllDonePage;
import com.velvatec.portal.view.MeshBuildingPage;
import com.velvatec.portal.view.MeshQualityPage;
import com.velvatec.portal.view.NetworkSettingsPage;
import com.velvatec.portal.view.NoPortalPage;
import com.velvatec.portal.view.PageBase;
import com.velvatec.portal.view.ParentalControlEditPage;
import com.velvatec.portal.view.ParentalControlPage;
import com.velvatec.portal.view.PortalNotConnectedPage;
import com.velvatec.portal.view.PortalSettingsPage;
import com.velvatec.portal.view.PortalStatusHelpPage;
import com.velvatec.portal.view.RequestLocationPermissionPage;
import com.velvatec.portal.view.SetupColorBlinkBlue;
import com.velvatec.portal.view.SetupColorCheckPage;
import com.velvatec.portal.view.SetupColorNoLight;
import com.velvatec.portal.view.SetupColorRed;
import com.velvatec.portal.view.SetupMeshPage;
import com.velvatec.portal.view.SpeedTestPageNew;
import com.velvatec.portal.view.TimeZonePage;
import com.velvatec.portal.view.TroubleShooterColorCheckPage;
import com.velvatec.portal.view.TroubleShooterLocationPage;
import com.velvatec.portal.view.TroubleShooterNewRegionPage;
import com.velvatec.portal.view.TroubleShooterPage;
import com.velvatec.portal.view.TroubleShooterResetPage;
import com.velvatec.portal.view.TroubleShooterRouterStatusPage;
import com.velvatec.portal.view.UpgradeFailPage;
import com.velvatec.portal.view.UpgradedPage;
import com.velvatec.portal.view.UpgradingPage;
import com.velvatec.portal.view.UserAndGuestPage;
import com.razer.wifi.R;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Shows every page in MainActivity's page container. Each page goes on the back stack under a
 * name that is also its fragment tag, so MainActivity.onBackPressed can find the page below the
 * top and make it active before popping. The page on top is the active page.
 */
public class PageController {

    /**
     * The page the app treats as current. show and toPreviousPage set it as soon as their
     * transaction is committed, before the fragment is actually attached, and other code can set
     * it through setActivePage. Nothing in this class clears it.
     */
    private static PageBase sActivePage;
    /**
     * Counter behind the unique part of each tag. It starts at zero, so the first tag ends in #1,
     * and it is never reset while the process lives.
     */
    private static int sPageSerial;

    public static PageBase getActivePage() {
        return sActivePage;
    }

    public static void setActivePage(PageBase page) {
        sActivePage = page;
    }

    /**
     * replace removes whatever page is in R.id.page_container and adds this one, and
     * addToBackStack records the step under the tag, so popping that entry restores the page
     * below. For example, if the third page shown in the process is a LandingPage, its tag is
     * LandingPage#3. The transaction runs later on the main thread. commitAllowingStateLoss lets
     * it go through even after the activity has saved its state, in which case the step is not
     * part of that saved state.
     */
    private static void show(MainActivity act, PageBase page) {
        // The serial keeps the tag unique when the same page class is on the stack twice.
        String tag = page.getClass().getSimpleName() + "#" + (++sPageSerial);
        Timber.i("[PageController] show %s", tag);
        act.getSupportFragmentManager().beginTransaction()
                .replace(R.id.page_container, page, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
        setActivePage(page);
    }

    /**
     * The loop only checks whether an entry named with the page's tag is still on the stack.
     * popBackStack with flag 0 then removes every entry above that one but keeps it, so the page
     * is on top again. A page with no tag, or whose entry is already gone, is shown anew under a
     * new tag.
     */
    public static void toPreviousPage(MainActivity act, PageBase page) {
        FragmentManager fragmentManager = act.getSupportFragmentManager();
        String tag = page.getTag();
        for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(fragmentManager.getBackStackEntryAt(i).getName())) {
                // The pop is asynchronous like the commit in show, so the active page is set
                // before the stack has actually changed.
                fragmentManager.popBackStack(tag, 0);
                setActivePage(page);
                return;
            }
        }
        show(act, page);
    }

    /**
     * Pushes the landing page on top of the current stack; earlier entries stay below it.
     */
    public static void toLandingPage(MainActivity act) {
        show(act, LandingPage.newInstance());
    }

    public static void toAdminHomePage(MainActivity act, Network network) {
        show(act, AdminHomePage.newInstance(network));
    }

    /**
     * No notifications page exists, so the toolbar's notifications button leaves the current page
     * as it is.
     */
    public static void toNotificationsPage(MainActivity act) {
        Timber.i("[PageController] toNotificationsPage: no notifications page.");
    }

//region setup

    public static void toManualPage(MainActivity act) {
        // Same as toManualPage(act, false).
        show(act, ManualPage.newInstance(false));
    }

    public static void toManualPage(MainActivity act, boolean fromHelpPage) {
        show(act, ManualPage.newInstance(fromHelpPage));
    }

    public static void toHelpPage(MainActivity act) {
        show(act, HelpPage.newInstance());
    }

    public static void toPortalStatusHelpPage(MainActivity act) {
        show(act, PortalStatusHelpPage.newInstance());
    }

    public static void toRequestLocationPermissionPage(MainActivity act) {
        // Without an argument, the permission page is opened with the ONBOARD type; the next
        // overload passes a previous page instead of a type.
        show(act, RequestLocationPermissionPage.newInstance(LocatingPortalPage.LocationPortalType.ONBOARD));
    }

    public static void toRequestLocationPermissionPage(MainActivity act, PageBase previousPage) {
        show(act, RequestLocationPermissionPage.newInstance(previousPage));
    }

    public static void toRequestLocationPermissionPageWithType(MainActivity act, LocatingPortalPage.LocationPortalType type) {
        show(act, RequestLocationPermissionPage.newInstance(type));
    }

    public static void toCheckBTLocWifiPage(MainActivity act) {
        // No previous page, and ONBOARD as the type.
        show(act, CheckBTLocWifiPage.newInstance(null, LocatingPortalPage.LocationPortalType.ONBOARD));
    }

    public static void toCheckBTLocWifiPage(MainActivity act, PageBase previousPage, LocatingPortalPage.LocationPortalType type) {
        show(act, CheckBTLocWifiPage.newInstance(previousPage, type));
    }

    public static void toSetupColorCheckPage(MainActivity act) {
        show(act, SetupColorCheckPage.newInstance());
    }

    public static void toSetupColorBlinkBlue(MainActivity act) {
        show(act, SetupColorBlinkBlue.newInstance());
    }

    public static void toSetupColorRed(MainActivity act) {
        show(act, SetupColorRed.newInstance());
    }

    public static void toSetupColorNoLight(MainActivity act) {
        show(act, SetupColorNoLight.newInstance());
    }

    public static void toLocatingPortalPage(MainActivity act) {
        show(act, LocatingPortalPage.newInstance());
    }

    public static void toLocatingPortalPageWithType(MainActivity act, LocatingPortalPage.LocationPortalType type) {
        show(act, LocatingPortalPage.newInstance(type));
    }

    /**
     * The int is a setup status of LocatingPortalPage, not a portal.
     */
    public static void toLocatingPortalPageWithPortal(MainActivity act, int setupStatus) {
        show(act, LocatingPortalPage.newInstance(setupStatus));
    }

    /**
     * The type and the error number are passed to the page unchanged.
     */
    public static void toNoPortalPage(MainActivity act, LocatingPortalPage.LocationPortalType type, int error) {
        show(act, NoPortalPage.newInstance(type, error));
    }

    public static void toPortalNotConnectedPage(MainActivity act, int error) {
        show(act, PortalNotConnectedPage.newInstance(error));
    }

    public static void toCustomizeNetworkPage(MainActivity act) {
        // Same as calling the overload below with 0 as the error.
        show(act, CustomizeNetworkPage.newInstance(0));
    }

    public static void toCustomizeNetworkPage(MainActivity act, int error) {
        show(act, CustomizeNetworkPage.newInstance(error));
    }

    public static void toApplyChangePage(MainActivity act, String ssid, String password) {
        show(act, ApplyChangePage.newInstance(ssid, password));
    }

    public static void toAllDonePage(MainActivity act, String ap2gName, String ap5gName) {
        show(act, AllDonePage.newInstance(ap2gName, ap5gName));
    }

    public static void toConfigurePPPoEPage(MainActivity act) {
        show(act, ConfigurePPPoEPage.newInstance());
    }

    public static void toConfigureBridgePage(MainActivity act) {
        show(act, ConfigureBridgePage.newInstance());
    }

    public static void toConfigureStaticIPPage(MainActivity act) {
        show(act, ConfigureStaticIPPage.newInstance());
    }

//endregion

//region mesh and upgrade

    public static void toAddNewPortalPage(MainActivity act, boolean addAfterUpgrade) {
        show(act, AddNewPortalPage.newInstance(addAfterUpgrade, 0));
    }

    public static void toSetupMeshPage(MainActivity act) {
        show(act, SetupMeshPage.newInstance());
    }

    /**
     * Takes the BLE device from libportal, not the cloud's data.Portal, together with the
     * nearby-device text from the caller.
     */
    public static void toAddMeshPage(MainActivity act, com.velvatec.libportal.Portal portal, String nearbyBtList) {
        show(act, AddMeshPage.newInstance(portal, nearbyBtList));
    }

    public static void toMeshBuildingPage(MainActivity act, String nearbyBtList) {
        show(act, MeshBuildingPage.newInstance(nearbyBtList));
    }

    public static void toMeshAllDonePage(MainActivity act) {
        show(act, MeshAllDonePage.newInstance());
    }

    public static void toUpgradeFailPage(MainActivity act, boolean isMesh) {
        show(act, UpgradeFailPage.newInstance(isMesh));
    }

    /**
     * The page approves the pending upgrades once it is attached, then counts down.
     */
    public static void toUpgradingPage(MainActivity act, List<Map<String, GetUpgradePendingInfoResp>> upgrades) {
        UpgradingPage page = UpgradingPage.newInstance();
        show(act, page);
        // show only commits. This call runs that commit now, so the page is attached when
        // upgradesTask starts rather than while its transaction is still queued.
        act.getSupportFragmentManager().executePendingTransactions();
        page.upgradesTask(upgrades);
    }

    public static void toUpgradedPage(MainActivity act, boolean meshUpgrade) {
        show(act, UpgradedPage.newInstance(meshUpgrade));
    }

//endregion

//region home

    public static void toPortalSettingsPage(MainActivity act, Network network) {
        show(act, PortalSettingsPage.newInstance(network));
    }

    public static void toNetworkSettingsPage(MainActivity act, Network network) {
        show(act, NetworkSettingsPage.newInstance(network));
    }

    /**
     * The pages from here on take data.Portal or Network, the cloud's records, not the BLE device
     * used by the mesh pages.
     */
    public static void toInternetPage(MainActivity act, Portal portal) {
        show(act, InternetPage.newInstance(portal));
    }

    public static void toAddGuestPage(MainActivity act) {
        show(act, UserAndGuestPage.newInstance());
    }

    public static void toGuestNetworkPage(MainActivity act) {
        show(act, GuestNetworkPage.newInstance());
    }

    /**
     * The device list of the current network's master portal (the network of the stored bda).
     */
    public static void toDevicePage(MainActivity act) {
        // Falls back to a null portal when no networks are stored or none matches the stored
        // Bluetooth address. The page is shown in every case, with false as its first argument.
        Portal portal = null;
        NetInfo netInfo = Config.getInstance().getNetworks();
        Network network = netInfo == null ? null : netInfo.getNetworkByBda(Config.getInstance().getbda());
        if (network != null) {
            // The master of that network is passed, which need not be the router with the stored
            // address.
            portal = network.getMasterPortal();
        }
        show(act, DeviceFragment.newInstance(false, portal));
    }

    public static void toTrafficPage(MainActivity act, Network network) {
        show(act, TrafficManagementFragment.newInstance(network));
    }

    /**
     * Device pages are addressed by the MAC text from the caller, passed as is.
     */
    public static void toTrafficRealTimePage(MainActivity act, String deviceMac) {
        show(act, TrafficManagementRealTimeFragment.newInstance(deviceMac));
    }

    public static void toTrafficPriorityPage(MainActivity act) {
        // These two pages are built with their constructors and take no arguments.
        show(act, new TrafficManagementPriorityFragment());
    }

    public static void toTrafficPriorityAppPage(MainActivity act) {
        show(act, new TrafficManagementPriorityAppFragment());
    }

    public static void toDeviceInformationPage(MainActivity act, String deviceMac) {
        show(act, DeviceInformationFragment.newInstance(deviceMac));
    }

//endregion

//region troubleshooter

    public static void toTroubleShooterPage(MainActivity act) {
        // Each troubleshooter step adds its own back-stack entry like any other page.
        show(act, TroubleShooterPage.newInstance());
    }

    public static void toTroubleShooterRouterStatusPage(MainActivity act) {
        show(act, TroubleShooterRouterStatusPage.newInstance());
    }

    public static void toTroubleShooterNewRegionPage(MainActivity act) {
        show(act, TroubleShooterNewRegionPage.newInstance());
    }

    /**
     * The title, image and body resource ids come from the caller and are passed through
     * unchanged.
     */
    public static void toTroubleShooterColorCheckPage(MainActivity act, int titleRes, int imageRes, int bodyRes) {
        show(act, TroubleShooterColorCheckPage.newInstance(titleRes, imageRes, bodyRes));
    }

    public static void toTroubleShooterLocationPage(MainActivity act) {
        show(act, TroubleShooterLocationPage.newInstance());
    }

    public static void toTroubleShooterResetPage(MainActivity act) {
        show(act, TroubleShooterResetPage.newInstance());
    }

//endregion

//region router settings

    public static void toTimeZonePage(MainActivity act, Portal portal) {
        show(act, TimeZonePage.newInstance(portal));
    }

    public static void toIndictorLightPage(MainActivity act, Portal portal) {
        show(act, IndicatorLightPage.newInstance(portal));
    }

    public static void toMacFilterPage(MainActivity act, Portal portal) {
        show(act, MacFilterPage.newInstance(portal));
    }

    public static void toSpeedTestPage(MainActivity act, Portal portal) {
        show(act, SpeedTestPageNew.newInstance(portal));
    }

    public static void toParentalControlPage(MainActivity act, Portal portal) {
        show(act, ParentalControlPage.newInstance(portal));
    }

    public static void toParentalControlPickerPage(MainActivity act, Portal portal) {
        // The same device page as toDevicePage, but with true as its first argument and the
        // caller's portal instead of the master looked up from the stored address.
        show(act, DeviceFragment.newInstance(true, portal));
    }

    /**
     * Opens the edit page without a rule or a rule list; the overload below also passes a rule and
     * the list of rules.
     */
    public static void toParentalControlEditPage(MainActivity act, Portal portal, ItemDevice itemDevice) {
        show(act, ParentalControlEditPage.newInstance(portal, itemDevice));
    }

    public static void toParentalControlEditPage(MainActivity act, Portal portal, ItemDevice itemDevice,
                                                 ParentalControlRule rule, List<ParentalControlRule> rules) {
        show(act, ParentalControlEditPage.newInstance(portal, itemDevice, rule, rules));
    }

    public static void toCompatibilityModePage(MainActivity act, Portal portal) {
        show(act, CompatibilityModePage.newInstance(portal));
    }

    public static void toEditInternetSettings(MainActivity act, Portal portal) {
        show(act, EditInternetSettingsPage.newInstance(portal));
    }

    /**
     * Network-level pages get the whole Network rather than a single Portal.
     */
    public static void toMeshQualityPage(MainActivity act, Network network) {
        show(act, MeshQualityPage.newInstance(network));
    }

    public static void toFirmwarePage(MainActivity act, Network network) {
        show(act, FirmwarePage.newInstance(network));
    }

//endregion
}
