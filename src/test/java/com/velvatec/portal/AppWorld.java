package com.velvatec.portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tallavik.android.synapsesdk.Feedback;
import com.tallavik.android.synapsesdk.SynapseSDK;
import com.tallavik.cux.activity.CuxV2ActivityCreateRazerId;
import com.tallavik.cux.activity.SplashActivity;
import com.tallavik.cux.activity.StartActivityV4;
import com.tallavik.cux.model.MarketingItem;
import com.razer.wifi.R;
import com.velvatec.portal.data.Data;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.data.ServiceHost;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.response.PostUserAssociateReq;
import com.velvatec.portal.service.cloud.response.PostUserAssociateResp;
import com.velvatec.portal.service.cloud.response.PostUserRegGetTokenReq;
import com.velvatec.portal.service.cloud.response.PostUserRegGetTokenResp;
import com.velvatec.portal.service.cloud.response.RespBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Proxy;
import java.security.Security;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import stubs.cloud.CloudServer;
import stubs.signin.SignInServer;
import stubs.world.CloudLink;
import stubs.world.RouterInfo;

/**
 * The app (its real App, created by Robolectric from the manifest) pointed at the stand-ins on this machine: the
 * cloud through the "portal.service.url" system property, the sign-in servers through the account SDK's own
 * setters. Shared by the job tests and the start.
 */
final class AppWorld {
    static final String EMAIL = "ada@example.com";
    static final String PASSWORD = "analytical1";

    final CloudServer cloud;
    final SignInServer signIn;

    AppWorld() throws Exception {
        // App puts the spongycastle provider first; on this JVM the default key store type must then be one it
        // does not serve, or TLS set-up reads a password-less PKCS#12 store.
        Security.setProperty("keystore.type", "jks");
        // The page on top is kept statically; an earlier test in the same JVM left its own.
        PageController.setActivePage(null);
        cloud = CloudServer.start();
        signIn = new SignInServer();
        System.setProperty(ServiceHost.PROPERTY_LOCAL_URL, cloud.baseUrl());
        SynapseSDK sdk = SynapseSDK.GetInstance();
        sdk.SetServerAddress(signIn.copUrl());
        sdk.SetoAuthAddress(signIn.oauthUrl());
        sdk.setUtilsURL(signIn.utilsUrl());
        Feedback.URL = signIn.feedbackUrl();
        sdk.Register(EMAIL, PASSWORD, false, "ada_l", "Ada", null, null);
        // A returning user: the e-mail consent question was answered before.
        MarketingItem.setMarketingHasBeenShown(RuntimeEnvironment.getApplication(), true);
    }

    void stop() {
        cloud.stop();
        signIn.stop();
    }

    /** A router that is on line at the cloud, with one Wi-Fi on each band. */
    static RouterInfo router(String mac, String parentMac, String ssid) {
        RouterInfo info = new RouterInfo();
        info.mac = mac;
        info.btid = mac.replace("AA", "CC");
        info.name = "Portal " + mac.substring(12).replace(":", "");
        info.version = "X-1.2.170";
        info.parentMac = parentMac;
        for (String band : new String[]{"2.4G", "5G"}) {
            RouterInfo.Wifi wifi = new RouterInfo.Wifi();
            wifi.band = band;
            wifi.ssid = ssid;
            wifi.password = "secret123";
            wifi.security = "WPA2PSK";
            info.wifis.add(wifi);
        }
        return info;
    }

    /**
     * What an earlier setup on this phone left behind (LocatingPortalPage's cloud steps): the phone registered,
     * and the router associated with it through the router's relay.
     */
    void setUpEarlier(String routerMac) throws Exception {
        RespBase[] error = new RespBase[1];
        PostUserRegGetTokenResp[] token = new PostUserRegGetTokenResp[1];
        CloudSvc.getInstance().getToken(PostUserRegGetTokenReq.create(Config.getInstance().getDeviceId(), null),
                new Answer<PostUserRegGetTokenResp>(token, error));
        waitUntil(() -> token[0] != null || error[0] != null);
        Config.getInstance().setToken(token[0].Token);
        Data.getInstance().getCredentials().updateUserId(token[0].UserId);
        Data.getInstance().getCredentials().updateSessionKey(token[0].SessionKey);
        Config.getInstance().setSelectedPortal(relayingRouter(routerMac));
        PostUserAssociateResp[] associated = new PostUserAssociateResp[1];
        CloudSvc.getInstance().associate(PostUserAssociateReq.create("rw-unique", ""),
                new Answer<PostUserAssociateResp>(associated, error));
        waitUntil(() -> associated[0] != null || error[0] != null);
        Config.getInstance().setSelectedPortal(null);
        if (associated[0] == null) {
            throw new AssertionError("associate: " + error[0].Reason);
        }
    }

    private static class Answer<T> implements CloudSvc.OnResultListener<T> {
        private final T[] value;
        private final RespBase[] error;

        Answer(T[] value, RespBase[] error) {
            this.value = value;
            this.error = error;
        }

        @Override
        public void onSuccess(int status, T result) {
            value[0] = result;
        }

        @Override
        public void onError(int status, RespBase resp) {
            error[0] = resp == null ? new RespBase() : resp;
        }
    }

    /** The router that relays the app's cloud messages ("rst"), as the router stand-in does over BLE. */
    private com.velvatec.libportal.Portal relayingRouter(String mac) {
        Gson gson = new Gson();
        return (com.velvatec.libportal.Portal) Proxy.newProxyInstance(com.velvatec.libportal.Portal.class.getClassLoader(),
                new Class<?>[]{com.velvatec.libportal.Portal.class}, (proxy, method, args) -> {
                    if (method.getName().equals("deliverMessage")) {
                        JsonObject d = gson.toJsonTree(args[0]).getAsJsonObject().getAsJsonObject("d");
                        Map<String, String> headers = new HashMap<>();
                        d.getAsJsonObject("h").entrySet().forEach(e -> headers.put(e.getKey(), e.getValue().getAsString()));
                        CloudLink.Reply reply = cloud.relay(mac, d.get("v").getAsString(), d.get("u").getAsString(),
                                headers, d.get("j").toString());
                        JsonObject resp = new JsonObject();
                        resp.addProperty("s", reply.status);
                        resp.addProperty("j", reply.body);
                        JsonObject message = new JsonObject();
                        message.addProperty("p", "rst");
                        message.add("d", resp);
                        ((com.velvatec.libportal.Portal.OnDeliveryListener) args[1]).onSuccess(message.toString());
                    }
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                });
    }

    /**
     * The launcher: Splash, then the account screens, signing in with e-mail and password; returns MainActivity.
     * Each screen reached is handed to the viewer.
     */
    MainActivity signInFromSplash(Consumer<Activity> viewer) throws Exception {
        // The start screen sets its title's layout on every layout pass; frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        viewer.accept(splash);
        SplashActivity accountSplash = Robolectric.buildActivity(SplashActivity.class, startedBy(splash)).setup().get();
        viewer.accept(accountSplash);
        return signInOnStartScreen(startedBy(accountSplash), EMAIL, PASSWORD, viewer);
    }

    MainActivity signInFromSplash() throws Exception {
        return signInFromSplash(screen -> { });
    }

    static Intent startedBy(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Runs the main looper, background tasks and delayed posts until the condition holds: 20 s of the main looper's
     * time at most, at half the speed of real time, then up to 30 s more of real time alone, for work on other
     * threads (the stand-ins, Bluetooth) on a busy machine.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        for (int i = 0; ; i++) {
            if (i < 200) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.call()) {
                return;
            }
            if (i >= 200 && System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** The page on top is of this class. */
    static boolean on(Class<?> page) {
        return page.isInstance(PageController.getActivePage());
    }

    /** Like waitUntil, for steps that wait minutes on the main looper: steps it 2 s at a time, for 10 minutes. */
    static void waitLong(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Clicks the first shown view with this text that takes clicks, itself or through a parent. */
    static boolean clickText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick() || true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static <T> CloudSvc.OnResultListener<T> ignored() {
        return new Answer<T>(null, null) {
            @Override
            public void onSuccess(int status, T result) {
            }

            @Override
            public void onError(int status, RespBase resp) {
            }
        };
    }

    /** The text of every shown text view under the view, one a line. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The start screen: signs in with e-mail and password and passes the ID step; returns MainActivity. */
    static MainActivity signInOnStartScreen(Intent startScreen, String email, String password) throws Exception {
        return signInOnStartScreen(startScreen, email, password, screen -> { });
    }

    private static MainActivity signInOnStartScreen(Intent startScreen, String email, String password,
            Consumer<Activity> viewer) throws Exception {
        StartActivityV4 start = Robolectric.buildActivity(StartActivityV4.class, startScreen).setup().get();
        viewer.accept(start);
        // The library's buttons take clicks on their label.
        start.findViewById(R.id.signIn).findViewById(R.id.textView).performClick();
        ((EditText) start.findViewById(R.id.email)).setText(email);
        ((EditText) start.findViewById(R.id.password)).setText(password);
        viewer.accept(start);
        start.findViewById(R.id.actual_signup_signin).findViewById(R.id.textView).performClick();
        Intent next = startedBy(start);
        // The ID step comes only for an account that has no ID yet.
        if (CuxV2ActivityCreateRazerId.class.getName().equals(next.getComponent().getClassName())) {
            CuxV2ActivityCreateRazerId id = Robolectric.buildActivity(CuxV2ActivityCreateRazerId.class, next).setup().get();
            viewer.accept(id);
            next = startedBy(id);
        }
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
