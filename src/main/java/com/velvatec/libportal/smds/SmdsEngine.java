/*
 * Sends an SMDS message to a Portal over a BLE Connection and returns the decrypted reply through
 * a delivery listener. A call to send queues a SendTask on the single send thread. That task holds
 * a wake lock, connects, logs in if the channel is not yet logged in, and encrypts and fragments
 * the message. It hands the fragments to a TransmitTask on the scheduler thread, then collects
 * reply fragments with a RecvTask on the receive thread and decrypts them. While a reply is
 * awaited, a KeepAliveTask writes every 45 seconds. The one Fragmenter and FragmentReassembler are
 * shared by all tasks, so their sequence counter and buffer carry over from message to message.
 */
package com.velvatec.libportal.smds;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Pair;

import com.google.gson.Gson;
import com.velvatec.libcore.StringUtils;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.BuildConfig;
import com.velvatec.libportal.Connection;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.smds.message.BinaryPayload;
import com.velvatec.libportal.smds.message.RawResult;
import com.velvatec.libportal.smds.message.SmdsMessage;
import com.velvatec.libportal.smds.message.SsmdsPapKeyMessage;
import com.velvatec.libportal.smds.message.SsmdsPapMessage;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class SmdsEngine {

    private static final Gson gson = Utils.createTypedGson();

    /**
     * Created lazily by getInstance; with the constructor private, this is the one engine whose
     * executors and shared fragmenter state all sends use.
     */
    private static SmdsEngine instance;
    private SharedPreferences prefs;
    private WakeLockHelper wakeLock;

    /**
     * Its sequence number advances on every fragment call and every keep-alive, so fragments and
     * keep-alives from different messages draw from one 7-bit counter.
     */
    private Fragmenter fragmenter = new Fragmenter();
    /**
     * Keeps partial fragments in its buffer between receives until a fragment flagged last
     * completes the message.
     */
    private FragmentReassembler reassembler = new FragmentReassembler();

    // Send thread
    private ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    // Keep-alive and transmit thread
    private ScheduledExecutorService keepAliveScheduler = Executors.newSingleThreadScheduledExecutor();
    // Receive thread
    private ExecutorService recvExecutor = Executors.newSingleThreadExecutor();

    public static SmdsEngine getInstance() {
        if (instance == null) {
            instance = new SmdsEngine();
        }
        return instance;
    }

    /**
     * Must run before any send, because SendTask.run calls wakeLock.acquire and wakeLock stays
     * null until this sets it.
     */
    public void init(Context context) {
        prefs = context.getSharedPreferences("LIB_PORTAL", Context.MODE_PRIVATE);
        wakeLock = new WakeLockHelper(context);
    }

    private SmdsEngine() {

    }

    // Brief: Encode SMDS message and send to Portal via BLE.
    //
    // Params:
    //  msg - SMDS message.
    //  listener - Listen the status of send.
    //  channel - BLE connection.
    //  credential - Credential to login Portal.
    //
    public void send(
            SmdsMessage msg,
            Portal.OnDeliveryListener listener,
            Connection channel,
            Portal.Credential credential) {
        // The send executor has one thread, so queued messages run one at a time in the order they
        // were submitted, each through all of its retries.
        Runnable task = new SendTask(msg, listener, channel, credential);
        sendExecutor.execute(task);
    }

    /**
     * Runs the task on the same single send thread, so it is ordered with the SendTasks around it.
     */
    public void execute(Runnable task) {
        sendExecutor.execute(task);
    }

    // Brief: Keep BLE connection alive by sending keep-alive BLE message.
    private class KeepAliveTask implements Runnable  {
        private Connection connection;

        public KeepAliveTask(Connection connection) {
            this.connection = connection;
        }

        @Override
        public void run() {
            // Catching every exception keeps the periodic schedule alive, since a scheduled task
            // that throws gets no further runs.
            try {
                Timber.i("Keep alive task is running.");
                Timber.d("Thread: %s", Thread.currentThread().getName());
                // Writes the fragmenter's one reused 4-byte keep-alive array after its sequence
                // field is refreshed.
                byte[] data = fragmenter.nextKeepAlive();
                boolean success = connection.send(data);
                if (success) {
                    Timber.i("Message sent.");
                    Timber.d("Thread: %s", Thread.currentThread().getName());
                } else {
                    Timber.w("Failed to send data, Thread: %s", Thread.currentThread().getName());
                }
            } catch (Exception ex) {
                Timber.e("Fail to send keep alive message.\n%s", ex.getMessage());
            }
        }
    }

    // Brief: Send an SMDS message to Portal with decreasing MTU.
    private class SendTask implements Runnable {
        private SmdsMessage message;
        private Portal.OnDeliveryListener listener;
        private Connection connection;
        private Portal.Credential credential;

        public SendTask(SmdsMessage message, Portal.OnDeliveryListener listener,
                        Connection connection, Portal.Credential credential) {
            this.message = message;
            this.listener = listener;
            this.connection = connection;
            this.credential = credential;
        }

        @Override
        public void run() {
            wakeLock.acquire();
            try {
                // At most three attempts are made. After a failure other than "Fail to connect
                // Portal." the requested value drops by one, so three such failures try 2, 1 and
                // 0. Example: a login failure moves 2 to 1, a connect failure then keeps 1, and
                // the third attempt uses 1.
                int mtu = 2;
                int retry = 0;
                String failReason = null;
                while (retry < 3) {
                    Timber.d("Enable request mtu: %s", mtu);
                    Pair<Boolean, String> sendResult = connectAndSend(mtu);

                    if (sendResult.first) {
                        listener.onSuccess(sendResult.second);
                        return;
                    } else {
                        failReason = sendResult.second;
                        // Lower the requested MTU unless the connection itself failed.
                        if (mtu > 0 && (StringUtils.isBlank(failReason) || !failReason.equals("Fail to connect Portal."))) {
                            mtu--;
                        }
                        Timber.d("fail reason : " + failReason);
                    }
                    retry++;
                    // Disconnecting after each failed attempt makes the next connectAndSend
                    // reconnect with the new mtu. A successful send returns before this line, so
                    // the link is left open.
                    connection.disconnect();
                }
                // The listener gets only the reason from the last attempt.
                listener.onFailure(failReason);
            } finally {
                wakeLock.release();
            }
        }

        // Brief: connect and send message out
        //
        // Params:
        //  mtu - enabled mtu value
        //
        // Returns:
        //  true and the decrypted response, if successfully sent,
        //  else false and the failure reason
        //
        private Pair<Boolean, String> connectAndSend(int mtu) {
            try {
                Connection.Channel channel = connection.lockChannel();
                // A link that is already connected is reused, and connect(mtu) is skipped.
                if (!connection.isConnected() && !connection.connect(mtu)) {
                    return new Pair<>(false, "Fail to connect Portal.");
                }
                if (!channel.isLogin()) {
                    // Login if not yet.
                    if (!login(channel)) {
                        return new Pair<>(false, "Fail to login Portal.");
                    }
                }

                if (!sendMessage(channel)) {
                    return new Pair<>(false, "Fail to transmit SMDS message.");
                }

                // Keep-alives run only while a reply is awaited: the first comes after 45 s, and
                // cancel stops the schedule as soon as receiveResponse returns.
                ScheduledFuture<?> future =
                        keepAliveScheduler.scheduleAtFixedRate(
                                new KeepAliveTask(connection),
                                45000L,
                                45000L,
                                TimeUnit.MILLISECONDS
                        );
                byte[] response = receiveResponse();
                future.cancel(true);
                if (response == null) {
                    return new Pair<>(false, "Fail to receive SMDS response.");
                }

                String plain = decryptMessage(channel, response);
                if (plain == null) {
                    return new Pair<>(false, "Fail to decrypt SMDS response.");
                }

                return new Pair<>(true, plain);

            } catch (Exception ex) {
                // Any exception becomes a failure reason through toString. The retry loop treats
                // it like any non-connection failure and lowers mtu.
                return new Pair<>(false, ex.toString());
            }
        }

        // Brief: Login Portal before sending message.
        //        User Id, password and a random nonce are sent
        //        PAP-encrypted. Login succeeds if the decrypted
        //        response carries the same nonce, which then
        //        becomes the channel IV.
        //
        // Params:
        //  channel - BLE channel
        //
        // Returns:
        //  true, if login is OK
        //
        private boolean login(Connection.Channel channel) {
            // With BLE security disabled, login only marks the channel as logged in, and no PAP
            // exchange is made.
            if (!BuildConfig.ENABLE_BLE_SECURITY) {
                channel.setLogin(true);
                return true;
            }

            byte[] nonce = generateNonce();
            if (!authenticate(channel, nonce)) {
                return false;
            }

            // Receive cipher-IV, if match Nonce, then login OK
            ScheduledFuture<?> future =
                    keepAliveScheduler.scheduleAtFixedRate(
                            new KeepAliveTask(connection),
                            45000L,
                            45000L,
                            TimeUnit.MILLISECONDS
                    );
            byte[] response = receiveResponse();
            future.cancel(true);
            if (response == null) return false;

            BinaryPayload cipher =
                    decryptPapResponse(channel, response);
            // Login succeeds only if the decrypted payload equals the 16-byte nonce that was sent.
            // That same nonce then becomes the channel IV for msgEncrypt and msgDecrypt.
            if (cipher != null && Arrays.equals(nonce, cipher.Data)) {
                channel.setIv(nonce);
                channel.setLogin(true);
                return true;
            }
            return false;
        }

        /**
         * The password and nonce are serialized to JSON and PAP-encrypted as UTF-8. The user id
         * goes unencrypted beside the ciphertext in an SsmdsPapKeyMessage, which is fragmented
         * with type 5.
         */
        private boolean authenticate(Connection.Channel channel, byte[] nonce) {
            SsmdsPapMessage raw = new SsmdsPapMessage();
            raw.Uuid = credential.getUserId();
            raw.Credentials =
                    new SsmdsPapMessage.Credentials(
                            credential.getPassword(),
                            nonce
                    );

            byte[] encrypted =
                    channel.papEncrypt(gson.toJson(raw.Credentials).getBytes(Charset.forName("UTF-8")));
            if (encrypted == null) {
                Timber.e("Fail to encrypt PAP message.");
                return false;
            }

            SsmdsPapKeyMessage authMsg = new SsmdsPapKeyMessage(raw.Uuid, encrypted);
            return sendFragments(channel, 5, gson.toJson(authMsg).getBytes());
        }

        private boolean sendMessage(Connection.Channel channel) {
            String payload = gson.toJson(message);
            try {
                // Logging is skipped for sensitive messages and for type 0. Any exception from
                // these checks is swallowed, so logging never stops the send.
                if (!message.isSensitive() && message.getType() != 0) {
                    Timber.i("Transmit message. %s", payload);
                }
            } catch (Exception ex) { }

            byte[] encrypted = channel.msgEncrypt(payload.getBytes());
            if (encrypted == null) return false;

            return sendFragments(channel, message.getType(), encrypted);
        }

        /**
         * Fragments are sized from the connection's current MTU. Each is MTU minus 3 bytes, 3 of
         * which are header. Example: MTU 23 gives 20-byte fragments carrying 17 payload bytes, so
         * a 40-byte payload becomes two 20-byte fragments and a 9-byte last one. Transmission runs
         * on the single scheduler thread, so fragment writes and keep-alive writes never
         * interleave.
         */
        private boolean sendFragments(Connection.Channel channel, int type, byte[] payload) {
            // Split by MTU for transmission
            List<byte[]> fragments =
                    fragmenter.fragment(type, payload, connection.getMtu(), channel);
            Future<Boolean> future = keepAliveScheduler.submit(new TransmitTask(fragments, connection));
            try {
                int sendTimeout = 60000;
                // A timeout after 60 s, an interruption or a task exception all count as a failed
                // send.
                return future.get(sendTimeout, TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
                Timber.e(ex.getMessage());
                return false;
            }
        }

        /**
         * Returns the reassembled reply, or null on timeout or failure. The wait is 60 s, doubled
         * to 120 s when the MTU is below 128, because smaller fragments mean more writes.
         */
        private byte[] receiveResponse() {
            RecvTask task = new RecvTask(connection);
            Future<byte[]> future = recvExecutor.submit(task);
            byte[] data = null;
            try {
                int recvTimeout = 60000;
                if (connection.getMtu() < 128) {
                    recvTimeout *= 2;
                }
                data = future.get(recvTimeout, TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
                if (!future.isCancelled() && !future.isDone()) {
                    future.cancel(true);
                }
            }
            // Always called, so the receive loop exits at its next check even if cancel did not
            // interrupt it.
            task.finish();
            return data;
        }

        /**
         * The reply is read as JSON with a Result field. That field is PAP-decrypted and parsed
         * again as a BinaryPayload. A null from papDecrypt gives null.
         */
        private BinaryPayload decryptPapResponse(Connection.Channel channel, byte[] response) {
            String logResult = new String(response,0, response.length);
            RawResult result =
                    gson.fromJson(logResult, RawResult.class);
            byte[] plain = channel.papDecrypt(result.Result);
            if (plain == null) return null;

            return gson.fromJson(new String(plain), BinaryPayload.class);
        }

        private String decryptMessage(Connection.Channel channel, byte[] response) {
            byte[] plain = channel.msgDecrypt(response);
            if (plain == null) return null;

            return new String(plain, 0, plain.length);
        }

        private byte[] generateNonce() {
            byte[] nonce = new byte[16];
            new SecureRandom().nextBytes(nonce);

            return nonce;
        }
    }

    // Brief: Send fragments to Portal via GATT write
    private class TransmitTask implements Callable<Boolean> {
        private List<byte[]> fragments;
        private Connection connection;

        public TransmitTask(List<byte[]> fragments, Connection connection) {
            this.fragments = fragments;
            this.connection = connection;
        }

        @Override
        public Boolean call() throws Exception {
            return transmit();
        }

        /**
         * Writes the fragments in list order and stops at the first write that fails, so the later
         * fragments are not sent and the result is false.
         */
        public Boolean transmit() {
            try {
                Timber.i("Transmit task is running.");

                for (int i = 0, len = fragments.size(); i < len; ++i) {
                    byte[] fragment = fragments.get(i);
                    Timber.d("Fragment: %d, Length: %d, Raw: %s", i, fragment.length, StringUtils.bytesToHex(fragment, fragment.length));
                    boolean success = connection.send(fragment);
                    if (!success) {
                        Timber.w("Fail to send data.");
                        return false;
                    }
                }
                return true;
            } catch (Exception ex) {
                Timber.e("Failed to send data.\n%s", ex.getMessage());
                return false;
            }
        }
    }

    // Brief: Receive single or multiple GATT responses from Portal.
    private class RecvTask implements Callable<byte[]> {
        private Connection connection;
        private RecvTimer timer = new RecvTimer();
        /**
         * Volatile because finish is called from the send thread while receive loops on the
         * receive thread.
         */
        private volatile boolean stopped = false;

        @Override
        public byte[] call() throws Exception {
            return receive();
        }

        public RecvTask(Connection connection) {
            this.connection = connection;
        }

        // Brief: Receive single or multiple GATT responses and reassemble.
        public byte[] receive() {
            try {
                byte[] response = null;
                // Empty reads start a 20 s timer, and any data stops it, so the loop gives up only
                // after 20 s of continuous silence. Example: empty at 0 s, data at 5 s, then
                // nothing from 6 s on: the timer restarts at 6 s and the loop times out just after
                // 26 s.
                while(!stopped && !connection.isInterruptRead()) {
                    byte[] raw = connection.recv();
                    if (raw == null || raw.length <= 0) {
                        if (!timer.isStarted()) {
                            timer.start();
                            Timber.d("[RecvTask] start timer.");
                            continue;
                        } else if (timer.isTimedOut()) {
                            Timber.d("[RecvTask] timeout, response null.");
                            break;
                        } else {
                            continue;
                        }
                    } else {
                        if (timer.isStarted()) {
                            timer.stop();
                        }
                    }

                    Timber.d("[RecvTask] (%d Bytes): %s", raw.length, StringUtils.bytesToHex(raw, raw.length));

                    // Reassemble the fragmented response.
                    response = reassembler.reassemble(raw, raw.length);
                    if (response == null) continue;

                    // The loop stops at the first complete message. Any later fragments stay
                    // unread for the next RecvTask.
                    break;
                }

                Timber.d("[RecvTask] Response: %s", response == null ? "(null)" : StringUtils.bytesToHex(response));

                return response;
            } catch (Exception ex) {
                Timber.e("[RecvTask] Failed to receive\n%s", ex.getMessage());
                return null;
            }
        }

        public void finish() {
            Timber.d("[RecvTask] Recv finish.");
            stopped = true;
        }

        /**
         * Used only by its own RecvTask's thread, so its fields need no synchronization.
         */
        private class RecvTimer {
            private long timeoutMillis = 20000L;
            private boolean started = false;
            private long startTime = 0;

            public void start() {
                Timber.i("[RecvTimer] start.");

                if (!started) {
                    started = true;
                    startTime = System.currentTimeMillis();
                } else {
                    Timber.i("[RecvTimer] is already started.");
                }
            }

            public void stop() {
                Timber.i("[RecvTimer] stop.");

                started = false;
                startTime = 0;
            }

            public boolean isStarted() {
                return started;
            }

            /**
             * Meaningful only while started. The receive loop calls it only after isStarted, which
             * matters because after stop startTime is 0 and this would report a timeout.
             */
            public boolean isTimedOut() {
                if (System.currentTimeMillis() - startTime > timeoutMillis) {
                    Timber.i("[RecvTimer] timeout.");
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Holds a partial wake lock, so the CPU keeps running for a whole SendTask with the screen
     * off. The isHeld checks keep a second acquire from stacking on the lock's reference count, so
     * one release frees it.
     */
    private class WakeLockHelper {

        private PowerManager.WakeLock wakeLock;

        public WakeLockHelper(Context context) {
            PowerManager mgr =
                    (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock =
                    mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BLE_WAKE_LOCK");
        }

        public void acquire() {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }

        public void release() {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
