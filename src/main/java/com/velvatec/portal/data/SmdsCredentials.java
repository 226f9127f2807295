package com.velvatec.portal.data;

import com.velvatec.libcore.StringUtils;
import com.velvatec.libportal.Portal;
import com.velvatec.portal.Config;

import java.util.UUID;

import javax.crypto.spec.SecretKeySpec;

/**
 * The user's credentials for the routers' SMDS channel, as the cloud issues them at /user/register: the user id
 * (uid) and the hex AES session key (pkey). They are kept in Config's data, so that they survive a restart and go
 * with clearUserData.
 */
public class SmdsCredentials {
    private static final String PREF_USER_ID = "DATA_SMDS_USER_ID";
    private static final String PREF_SESSION_KEY = "DATA_SMDS_SESSION_KEY";

    public void updateUserId(UUID userId) {
        Config.getInstance().setStringData(PREF_USER_ID, userId == null ? "" : userId.toString());
    }

    public void updateSessionKey(String hexKey) {
        Config.getInstance().setStringData(PREF_SESSION_KEY, hexKey == null ? "" : hexKey);
    }

    public UUID getUserId() {
        String userId = Config.getInstance().getStringData(PREF_USER_ID, "");
        return StringUtils.isBlank(userId) ? null : UUID.fromString(userId);
    }

    /**
     * Always a credential, with a null user id and data key until the cloud has issued them.
     */
    public Portal.Credential get() {
        String hexKey = Config.getInstance().getStringData(PREF_SESSION_KEY, "");
        SecretKeySpec dataKey = null;
        if (!StringUtils.isBlank(hexKey)) {
            byte[] key = new byte[hexKey.length() / 2];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
            }
            dataKey = new SecretKeySpec(key, "AES");
        }
        return new Portal.Credential(getUserId(), null, null, null, dataKey);
    }
}
