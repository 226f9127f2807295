/*
 * Android service that keeps one OkHttp WebSocket open, subscribes the user's own channel on every
 * open and passes server events to registered observers on the main thread. Public methods and the
 * binder only post message codes to a background looper thread, and that thread's handler opens or
 * closes the socket. OkHttp's listener callbacks then set or clear mWebSocket and notify
 * connection observers. On failure they schedule reconnects with a doubling delay through a
 * handler bound to the thread that built the service. The api key and user id sent in the
 * subscribe request come only from the binding intent.
 */
package com.tallavik.cux.ws;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.tallavik.cux.model.SynapseAuthenticationConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONObject;

public class ServicePubSubSocket extends Service {

    /**
     * Message codes for the background handler. Its switch acts only on WHAT_CONNECT and
     * WHAT_DISCONNECT; any other code only starts a connect when no socket is recorded.
     */
    private static final int WHAT_SUBSCRIBE_TO_TOPICS = 3;
    private static final int WHAT_UBSUBSCRIBE_TO_TOPICS = 4;
    private static final int WHAT_PUBLISH_MESSAGE = 5;
    private static final int WHAT_UNSUBTO_TOPIC_IMMEDIATELY = 6;
    private static final int WHAT_UNSUB_TO_ARRAY_OF_TOPICS = 7;
    private static final int WHAT_SUBCRIBE_TO_TOPIC_AND_SLEEP = 8;
    private static final int WHAT_TALKING = 9;
    private static final int WHAT_DISCONNECT = 2;
    private static final int WHAT_CONNECT = 1;
    /**
     * Passed only to processUserUpdateMessage and never to the background handler, so sharing
     * values with WHAT_CONNECT and WHAT_DISCONNECT causes no clash.
     */
    private static final int WHAT_PROFILE_VERIFY = 0;
    private static final int WHAT_PROFILE_UPDATE = 1;
    private static final int WHAT_ACCOUNT_DELETED = 2;
    private Handler mainLooper;
    /**
     * Both observer lists are synchronized wrappers created in onCreate; iterating them requires
     * holding the list's own lock, as the notify methods do.
     */
    private Collection<IConnectionInterface> connectionObservers;
    private Collection<IProfileUpdate> profileUpdateObservers;
    /**
     * Static, so all service instances share it. A null value also tells onFailure that
     * disconnectSocket caused the drop, so observers are not notified.
     */
    private static OkHttpClient socketClient;
    volatile long startConnection = 0;
    /**
     * Created during construction, so reconnectRunnable runs on the thread that built the service,
     * not on the background thread.
     */
    private Handler reconnectHandler = new Handler();
    /**
     * Reconnect delay in seconds. It is reset to 1 on each open and doubled after each scheduled
     * reconnect, giving waits of 1, 2, 4 and 8 seconds for four failures in a row.
     */
    private long reconnectTimeSeconds = 1;
    private AccountManager am;

    public static boolean starting = false;
    private BGThread bgThread;
    private HashMap<String, HashSet<String>> likesSession = new HashMap<>();
    private boolean resusbAfterLogin = false;
    long starTime;
    /**
     * Local record of requested topics that isSubscribed reads, rather than server state. Like any
     * ConcurrentSkipListSet, it rejects null elements.
     */
    private ConcurrentSkipListSet<String> topics;
    private ConcurrentHashMap<String, String> unsubScribeTopics;
    private PubSubBinder thisBinder = new PubSubBinder();
    /**
     * Once disconnectSocket sets this, onFailure stops scheduling reconnects. connectSocket sets
     * it back to false.
     */
    private volatile boolean dontReconect = false;
    /**
     * Set only in onOpen and cleared on failure or by disconnectSocket. It is read from several
     * threads, hence volatile.
     */
    private volatile WebSocket mWebSocket;

    /**
     * Simple binder class that will allow access to this service.
     */
    public class PubSubBinder extends Binder {

        /**
         * Posts a connect request; nothing happens if the background thread or its handler does
         * not exist yet.
         */
        public void connectSocket() {

            connect();
        }

        /**
         * Null is ignored. An observer added twice is stored twice in the underlying ArrayList and
         * is then notified twice.
         */
        public void addConnectionObserver(IConnectionInterface newone) {

            if (newone != null) {
                log("observer Connection add " + newone.toString());
                connectionObservers.add(newone);
            }
        }

        public void addProfileUpdateObserver(IProfileUpdate newone)
        {
            if (newone != null) {
                log("observer emailVerfication add " + newone.toString());
                profileUpdateObservers.add(newone);
            }
        }

        public void removeProfileUpdateObserver(IProfileUpdate newone) {
            if (newone != null) {
                log("observer emailVerfication remove " + newone.toString());
                profileUpdateObservers.remove(newone);
            }
        }

        public void removeConnectionObserver(IConnectionInterface oldone) {
            if (oldone != null) {
                log("observer Connection remove " + oldone.toString());
                connectionObservers.remove(oldone);
            }
        }


        /**
         * used for binding to this service
         */
        public ServicePubSubSocket getService() {
            return ServicePubSubSocket.this;
        }

    }


    /**
     * Taken from the binding intent in onBind and sent in the subscribe request on each socket
     * open.
     */
    private volatile String apiKey;

    String razerId;
    public interface ICertificate {

        void onCertificateReceived(String pem);
    }

    public interface ITalking {
        void onTalking(String topic, boolean talking);
    }

    public interface IConnectionInterface {
        void onPubSubConnected();

        void onPubSubDisconnected();
    }

    public interface IProfileUpdate {
        void onEmailVerfied();
        void onProfileUpdate();
        void onAccountDeleted();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        am = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        mainLooper = new Handler(getMainLooper());
        // Creation time, which isConnnectingFromRelogORConnected uses as a 12 second grace window.
        starTime = System.currentTimeMillis();
        log("oncreate");
        unsubScribeTopics = new ConcurrentHashMap<>();
        this.topics = new ConcurrentSkipListSet<>();
        // The thread creates its handler inside run, so a post made right after this can find the
        // handler still null; connect and subscribeToTopics check for that.
        bgThread = new BGThread();
        bgThread.start(); //starts the background thread handler
        connectionObservers = Collections.synchronizedCollection(new ArrayList<IConnectionInterface>());
        profileUpdateObservers = Collections.synchronizedCollection(new ArrayList<IProfileUpdate>());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        log("Removing reconnect handler if any");
        // Removed first so that a pending reconnect cannot post a new connect after teardown.
        reconnectHandler.removeCallbacks(reconnectRunnable);

        // Queued before cleanup. quitSafely still delivers messages that are already due, so this
        // disconnect is handled before the looper stops.
        disconnect();
        if (bgThread != null) {
            bgThread.cleanup();
            bgThread.interrupt();
            bgThread = null;
        }
        log("serviceDestroyed");

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Android normally calls onBind once per distinct intent, so later clients that bind with
        // an equal intent do not update these values.
        apiKey = intent.getStringExtra("api_key");
        razerId = intent.getStringExtra("razerId");
        return thisBinder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int value = super.onStartCommand(intent, flags, startId);
        return value;

    }

    /**
     * checks if a topic is in this service's topic list
     *
     * @param topic topic to check
     * @return true if we are subbed to the topic, false if otherwise
     */
    public boolean isSubscribed(String topic) {
        return topics.contains(topic);
    }

    public void setWhatDisconnect() {
        disconnect();
    }


    /**
     * Only posts the request, and the socket is opened later on the background thread.
     */
    public void connect() {

        if (bgThread != null && bgThread.handler != null) {
            Message.obtain(bgThread.handler, WHAT_CONNECT).sendToTarget();
        }
    }

    public void subscribeToTopics(ArrayList<String> ptopics) {
        if (ptopics != null && !ptopics.isEmpty()) {
            String[] topics = new String[ptopics.size()];
            ptopics.toArray(topics);
            subscribeToTopics(topics);
        }

    }

    /**
     * subscribe to topics. only posts to the background thread if a new topic was added
     *
     * @param ptopics
     */
    public void subscribeToTopics(String[] ptopics) {

        if (ptopics == null || bgThread == null) {
            return;
        }


        boolean somethingAdded = false;

        // Counts only topics not yet stored. With {a} stored, input [a, b] adds b and posts, while
        // input [a] posts nothing. A duplicate inside the input is added once.
        for (int ctr = 0; ctr < ptopics.length; ctr++) {
            String thisTopic = ptopics[ctr];

            if (!topics.contains(thisTopic)) {
                somethingAdded = true;
                topics.add(thisTopic);
            }
        }

        if (somethingAdded && bgThread.handler != null) {
            // The message carries a reference to the live topic set, so later additions and
            // removals show through it.
            Message.obtain(bgThread.handler, WHAT_SUBSCRIBE_TO_TOPICS, topics).sendToTarget();
        }
    }

    /**
     * @param topic add to the background thread queue
     */
    public void subscribeToTopic(String topic) {
        // Unlike the array form, this posts even when the topic was already present.
        topics.add(topic);
        log("subscribing to " + topic);

        if (bgThread == null) {
            return;
        }

        // If the background thread has died, it is replaced. Its handler is only set once the new
        // thread runs startHandler, so the post below is skipped until then.
        if (!bgThread.isAlive()) {
            bgThread = new BGThread();
            bgThread.start();
        }

        if (bgThread.handler != null) {
            Message.obtain(bgThread.handler, WHAT_SUBSCRIBE_TO_TOPICS, topics).sendToTarget();
        }
    }

    public void immediateUnsubscribe(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }

        // Removed locally before posting, so isSubscribed reports false at once.
        topics.remove(topic);
        log("immediateUnsub:" + topic);
        Message.obtain(bgThread.handler, WHAT_UNSUBTO_TOPIC_IMMEDIATELY, topic).sendToTarget();
    }

    public void disconnect() {
        if (bgThread != null) {
            Message.obtain(bgThread.handler, WHAT_DISCONNECT).sendToTarget();
        }
    }

    public boolean isConnnectingFromRelogORConnected() {
        // True when a socket is open, within 12000 ms of onCreate, or while the login flag is set.
        // For example, 5 s after creation it returns true even with no socket.
        return isConnected() || System.currentTimeMillis() - starTime < 12000 || discconnectBecauseOfLogin;
    }

    /**
     *
     * @return true if socket is not null
     */
    public boolean isConnected() {
        // Means only that a socket opened and has not since failed or been closed by
        // disconnectSocket; onClosing and onClosed only log and do not clear it.
        return mWebSocket != null;
    }

    private class BGThread extends Thread {

        public Handler handler;

        private volatile String lastmessage = null;
        private long lastMessageSent = 0;
        private long lastPostMessage = 0;

        @Override
        public void run() {
            super.run();
            // Prepares a looper for this thread so the handler created next is bound to it, then
            // blocks in loop until cleanup quits it.
            Looper.prepare();
            startHandler();
            Looper.loop();
        }

        public void cleanup() {
            // Needs run to have created the handler. quitSafely lets messages that are already due
            // be handled before the loop ends.
            handler.getLooper().quitSafely();
            interrupt();
        }

        private void startHandler() {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);


                    // Any other message first makes sure a socket is being opened, so posting a
                    // topic message also connects.
                    if (msg.what != WHAT_CONNECT && msg.what != WHAT_DISCONNECT && mWebSocket == null) {
                        connectSocket();
                    }

                    switch (msg.what) {

                        case WHAT_CONNECT: { //connect
                            connectSocket();
                            break;
                        }

                        case WHAT_DISCONNECT: { //disconnect
                            disconnectSocket();
                            break;
                        }

                    }

                }
            };
        }
    }


    /**
     * subscribe to our own channel
     */
    private void subscribeToSelf() {
        try {
            // postSocketMessage throws when no socket is recorded. The error is only printed, so a
            // failed self-subscribe is not retried here.
            postSocketMessage(new SubscribeMessage(razerId, apiKey));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void processUserUpdateMessage(int message, Object payload)
    {
        // Holds the list lock while iterating, as a synchronized collection requires. Each
        // observer gets its own Runnable on the main thread, so the callbacks run after this
        // method returns.
        synchronized (profileUpdateObservers) {
            for (final IProfileUpdate thisObserver : profileUpdateObservers) {
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        // The three checks are independent, but the codes are distinct, so at most
                        // one callback runs per message.
                        if(message == WHAT_PROFILE_VERIFY)
                        {
                            thisObserver.onEmailVerfied();
                        }
                        if(message == WHAT_PROFILE_UPDATE)
                        {
                            thisObserver.onProfileUpdate();
                        }
                        if (message == WHAT_ACCOUNT_DELETED)
                        {
                            thisObserver.onAccountDeleted();
                        }
                    }
                });
            }
        }

    }

    WebSocketListener mWebSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);

            // Observers are told only when no socket was recorded before, so a second open without
            // an intervening failure does not notify them again.
            boolean notifyObserversOnConnected = false;

            if (mWebSocket == null) {
                notifyObserversOnConnected = true;
            }
            mWebSocket = webSocket;
            // A successful open resets the backoff, so the next failure retries after 1 s.
            reconnectTimeSeconds = 1;
            if (notifyObserversOnConnected) {
                sendObserversOnTalking();
            }

            long now = System.currentTimeMillis();
            log("socket onOpen: " + (now - startConnection) + "ms", false);

            // Runs on every open, including reconnects, so the own-channel subscription is
            // restored after each drop.
            subscribeToSelf();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            String messageString = text;

            log("messageReceived:\n" + messageString, false);

            //json can come at any time so handle errors
            try {
                // Parsing and field access can throw for any frame. Every error is caught and
                // printed, and that frame is dropped.
                JSONObject job = new JSONObject(messageString);
                if (job.has("event") && job.getString("event").equalsIgnoreCase("message")) {
                    if (job.has("data")) {
                        JSONObject jobData = job.getJSONObject("data");

                        // Example: a frame with event message and data {event: profile_updated}
                        // calls onProfileUpdate on each profile observer. A data object without an
                        // event field throws and is caught below.
                        if (jobData.getString("event").equalsIgnoreCase("user_verified")) {
                            //email verified
                            processUserUpdateMessage(WHAT_PROFILE_VERIFY, null);
                        }
                        if (jobData.getString("event").equalsIgnoreCase("profile_updated")) {
                            //profile updated
                            processUserUpdateMessage(WHAT_PROFILE_UPDATE, null);
                        }
                        if (jobData.getString("event").equalsIgnoreCase("account_deleted")) {
                            //deleted account
                            processUserUpdateMessage(WHAT_ACCOUNT_DELETED, null);
                        }

                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            log("onClosing");
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            log("onClosed");
        }


        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);

            // Observers hear of the drop only while a client exists. After disconnectSocket has
            // cleared the client, a failure is silent.
            if (socketClient != null) {
                sendObserversOnDisconnected();
            }
            socketClient = null;
            mWebSocket = null;
            // Schedules reconnectRunnable after the current delay, then doubles the delay, so the
            // first failure waits 1 s and the next 2 s. Nothing is scheduled after
            // disconnectSocket.
            if (!dontReconect) {

                reconnectHandler.postDelayed(reconnectRunnable, reconnectTimeSeconds * 1000);
                reconnectTimeSeconds *= 2;

                t.printStackTrace();
                log("onFailure" + t.getMessage() + ", " + (response != null ? response.toString() : ""), false);
                log("next reconectTime:" + reconnectTimeSeconds);
            }

        }
    };

    private void sendCSR() {
    }

    private volatile boolean discconnectBecauseOfLogin = false;

    private void log(String log, boolean showToast) {
        // Every message goes to the logger. The toast is posted to the main thread because Toast
        // needs a looper thread.
        Logger.d("pubsub:" + log);
        if (showToast) {
            mainLooper.post(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(getApplicationContext(), log, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    private void log(String log) {

        log(log, false);
    }


    /**
     * this disconnects the socket from our side
     */
    private void disconnectSocket() {
        log("disconnectSocket");
        // Set before closing, so an onFailure that this close triggers does not schedule a
        // reconnect.
        dontReconect = true;
        socketClient = null;
        if (mWebSocket != null) {
            mWebSocket.close(1000, "force disconnectSocket()");
        }
        // Cleared at once rather than waiting for onClosed, so isConnected turns false immediately
        // and the next connect opens a new socket.
        mWebSocket = null;

    }


    /**
     * only call in bg thread
     */
    private synchronized void connectSocket() {
        // Returns while a socket is recorded. Clearing dontReconect lets failures of this new
        // attempt schedule reconnects again.
        if (mWebSocket != null) {
            return;
        }
        dontReconect = false;
        // A client is built only when none exists. A read timeout of zero disables the timeout, so
        // the client does not drop an idle socket.
        if (socketClient == null) {
            startConnection = System.currentTimeMillis();
            log("connecting to socket");
            socketClient = new OkHttpClient.Builder()
                    .readTimeout(0, TimeUnit.NANOSECONDS)
                    .build();
        }
        String url = SynapseAuthenticationConfig.ENDPOINT_PUB_SUB_TEMPORARY;
        Request request = new Request.Builder().url(url).build();
        log("connecting to: " + url, false);
        // Opens asynchronously; mWebSocket is set only later, in onOpen on OkHttp's thread.
        socketClient.newWebSocket(request, mWebSocketListener);


    }


    private void postSocketMessage(SocketMessage sm) throws IOException {
        String payload = sm.getSocketPayload();
        log("SendingToSocket:\n" + payload);
        try {
            // A null socket surfaces here as a NullPointerException and is rethrown as IOException
            // Not connected. Other errors are printed and rethrown.
            mWebSocket.send(payload);
        } catch (NullPointerException e) {
            throw new IOException("Not connected");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }


    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {

            // Runs on the reconnect handler's thread and only posts a connect, so the socket is
            // still opened on the background thread.
            if (mWebSocket != null) {
                log("already connected");
            } else {
                connect();
            }
        }
    };


    private volatile long lastPostMessage = 0;



    private void sendObserversOnTalking() {
        // Calls onPubSubConnected for each observer, posted to the main thread while the list lock
        // is held.
        synchronized (connectionObservers) {
            for (final IConnectionInterface thisObserver : connectionObservers) {
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        thisObserver.onPubSubConnected();

                    }
                });
            }
        }
    }

    private void sendObserversOnDisconnected() {
        synchronized (connectionObservers) {
            for (final IConnectionInterface thisObserver : connectionObservers) {
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        thisObserver.onPubSubDisconnected();

                    }
                });
            }
        }
    }
}
