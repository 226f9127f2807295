/*
 * Sends REST-style requests to the selected portal over its Bluetooth link instead of HTTP.
 * sendRequest wraps the verb, URL, headers and JSON params in a CloudMsgReq inside a CloudMessage
 * envelope and hands it to the portal held by Config for delivery. It then unpacks the reply
 * envelope into the status and result string given to the RestServiceListener. Every failure path
 * reports through that same listener with a negative status.
 */
package com.velvatec.portal.service.cloud;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvatec.libcore.Utils;
import com.velvatec.libcore.log.LogManager;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.smds.message.CloudMessage;
import com.velvatec.libportal.smds.message.CloudMsgReq;
import com.velvatec.libportal.smds.message.CloudMsgResp;
import com.velvatec.portal.Config;
import com.velvatec.portal.service.cloud.response.RespBase;

import java.lang.reflect.Type;
import java.util.Map;

import timber.log.Timber;

public class BluetoothChannel implements ChannelBase {

    /**
     * Shared by all instances; it builds the outbound params from jsonData and parses the reply
     * envelope.
     */
    private static final Gson mGson = Utils.createTypedGson();
    /**
     * The generic type is captured through an anonymous TypeToken so Gson fills MessageData as a
     * CloudMsgResp; a plain class literal would lose the type argument.
     */
    private static final Type mRecvAppMessageType =
            new TypeToken<CloudMessage<CloudMsgResp>>() {
            }.getType();
    /**
     * Bound to the main looper, so the no-portal error below reaches the listener on the main
     * thread after sendRequest has already returned.
     */
    private Handler mHandler;

    public BluetoothChannel() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void sendRequest(final String verb, String url, Map<String, String> headers,
                            String jsonData, final RestServiceListener listener) {
        // With no selected portal there is nothing to deliver to, but the listener still gets one
        // callback: status -1 with a serialized RespBase as the body.
        if (Config.getInstance().getSelectedPortal() == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    RespBase result = new RespBase();
                    result.ResultCode = -1;
                    result.SubCode = 0;
                    result.Reason = "No Bluetooth channel available";
                    listener.onRequestResult(-1, mGson.toJson(result));
                }
            });
            return;
        } else {
            try {
                if (Config.getInstance().getSelectedPortal() != null) {
                    // Logging only; any exception while reading the device address is caught so it
                    // cannot stop the request.
                    Timber.d("[BluetoothChannel] selected portal is : " + Config.getInstance().getSelectedPortal().getBluetoothDevice().getAddress());
                }
            } catch (Exception ex) {

            }
        }

        CloudMsgReq request = new CloudMsgReq();
        request.Verb = verb;
        request.Uri = url;
        request.Headers = headers;
        // jsonData must hold a JSON object; null becomes an empty object, so Params is never null
        // in the envelope.
        if (jsonData != null) {
            request.Params = mGson.fromJson(jsonData, JsonObject.class);
        } else {
            request.Params = new JsonObject();
        }

        CloudMessage<CloudMsgReq> message = new CloudMessage<>();
        // Fixed protocol tag plus empty EncryptedData and SecurityHeader strings; only MessageData
        // carries the request itself.
        message.Protocol = "rst";
        message.MessageData = request;
        message.EncryptedData = "";
        message.SecurityHeader = "";

        Config.getInstance().getSelectedPortal().deliverMessage(message, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Bad JSON, a missing MessageData or any other parse problem lands in the
                    // catch and is reported as status -1 with the exception message.
                    CloudMessage<CloudMsgResp> response =
                            mGson.fromJson(result, mRecvAppMessageType);
                    Timber.d("Rest response. Protocol: %s", response.Protocol);
                    Timber.d("Rest response. Status: %d, Result: %s",
                            response.MessageData.Status,
                            response.MessageData.Result);
                    listener.onRequestResult(response.MessageData.Status, response.MessageData.Result);
                } catch (Exception ex) {
                    Timber.e(LogManager.getStackString(ex));
                    listener.onRequestResult(-1, ex.getMessage());
                }
            }

            @Override
            public void onFailure(String result) {
                // Delivery failures use status -2 and pass the portal's failure text through
                // unchanged.
                listener.onRequestResult(-2, result);
            }
        });
    }
}
