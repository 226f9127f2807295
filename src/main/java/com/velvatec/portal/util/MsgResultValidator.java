/*
 * Treats a response as successful only when the response and its Result are non-null and Status is
 * 0. For example, Status 1 gives false.
 */
package com.velvatec.portal.util;

import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;

public class MsgResultValidator {

    public static boolean validateMsgResult(LocalMsgResp<LocalMsgResultBase> respMsg) {
        if (respMsg == null || respMsg.Result == null || respMsg.Result.Status != 0)
            return false;

        return true;
    }
}
