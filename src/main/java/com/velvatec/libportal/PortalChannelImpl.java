/*
 * Wraps a request in a CloudMessage envelope, hands it to Portal.deliverMessage, and turns the
 * delivery result into a ChannelRequestListener call. A successful delivery is parsed as a
 * CloudMessage of CloudMsgResp to extract the status and result. Parse errors become FAIL and
 * delivery failures become FAIL_TIMEOUT.
 */
package com.velvatec.libportal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvatec.libcore.Utils;
import com.velvatec.libcore.log.LogManager;
import com.velvatec.libportal.smds.message.CloudMessage;
import com.velvatec.libportal.smds.message.CloudMsgReq;
import com.velvatec.libportal.smds.message.CloudMsgResp;

import java.lang.reflect.Type;
import java.util.Map;

import timber.log.Timber;

class PortalChannelImpl extends PortalChannel {
    private static final Gson gson = Utils.createTypedGson();
    private static final Type cloudMsgRespType = new TypeToken<CloudMessage<CloudMsgResp>>(){}.getType();

    private Portal portal;

    public PortalChannelImpl(Portal portal) {
        this.portal = portal;
    }

    public void sendRequest(String requestVerb, String requestUri,
                            Map<String, String> headers, String param, final ChannelRequestListener listener) {

        // With no portal, the listener is called at once with FAIL and nothing is sent.
        if (portal == null) {
            listener.onRequestResult(PortalChannel.FAIL, "mPortal is null.");
            return;
        }

        CloudMsgReq request = new CloudMsgReq();
        request.Verb = requestVerb;
        request.Uri  = requestUri;
        request.Headers = headers;

        // param must be JSON object text; a null param becomes an empty JsonObject, so Params is
        // never null.
        if (param != null) {
            request.Params = gson.fromJson(param, JsonObject.class);
        } else {
            request.Params = new JsonObject();
        }

        CloudMessage<CloudMsgReq> rest = new CloudMessage<>();
        // The envelope uses protocol "rst", leaves the encrypted data and security header empty,
        // and carries the request in MessageData.
        rest.Protocol = "rst";
        rest.MessageData = request;
        rest.EncryptedData = "";
        rest.SecurityHeader = "";

        portal.deliverMessage(rest, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String result) {
                // Any exception while parsing or reading fields, such as a response with no
                // MessageData, is logged and reported as FAIL with the exception message.
                try {
                    CloudMessage<CloudMsgResp> resp = gson.fromJson(result, cloudMsgRespType);
                    Timber.d("Rest response. Protocol: %s", resp.Protocol);
                    Timber.d("Rest response. Status: %d, Result: %s",resp.MessageData.Status, resp.MessageData.Result);
                    listener.onRequestResult(resp.MessageData.Status, resp.MessageData.Result);
                } catch (Exception e) {
                    Timber.e(LogManager.getStackString(e));
                    listener.onRequestResult(PortalChannel.FAIL, e.getMessage());
                }
            }

            @Override
            public void onFailure(String err) {
                // Every delivery failure is reported as FAIL_TIMEOUT with the error text, whatever
                // its cause.
                listener.onRequestResult(PortalChannel.FAIL_TIMEOUT, err);
            }
        });
    }
}
