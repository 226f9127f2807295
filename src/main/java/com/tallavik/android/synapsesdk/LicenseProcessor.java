/*
 * Sends the three license requests (get, put and post) for a signed-in user and hands back the
 * reply's app list. Each method builds its request, executes it and passes the result through
 * check before reading the list, so a failed reply never yields a list. A failure becomes either a
 * CopException or an InvalidTokenException.
 */
package com.tallavik.android.synapsesdk;

import com.tallavik.android.synapsesdk.cop.CopResponse;
import com.tallavik.android.synapsesdk.cop.GetLicenseCodeRequest;
import com.tallavik.android.synapsesdk.cop.PostLicenseCodeRequest;
import com.tallavik.android.synapsesdk.cop.PutLicenseCodeRequest;

import java.util.List;

/**
 * Runs the license requests for a user, mapping failures as UserProfileProcessor does.
 */
public class LicenseProcessor {
    private static LicenseProcessor instance = null;

    /**
     * Lazy singleton; synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static LicenseProcessor getInstance() {
        if (instance == null) {
            instance = new LicenseProcessor();
        }
        return instance;
    }

    public List<App> GetLicense(IRazerUser user, String launchCode) throws CopException, InvalidTokenException {
        GetLicenseCodeRequest request = new GetLicenseCodeRequest(user, launchCode);
        check(request.Execute(), request.GetResponse());
        return request.GetResponse().GetAppList();
    }

    public List<App> PutLicense(IRazerUser user, String launchCode, String licenseCode) throws CopException, InvalidTokenException {
        PutLicenseCodeRequest request = new PutLicenseCodeRequest(user, launchCode, licenseCode);
        check(request.Execute(), request.GetResponse());
        return request.GetResponse().GetAppList();
    }

    public List<App> PostLicense(IRazerUser user, String appId, String language, String serialNumber, String productCode, String edition, String layout, boolean validation) throws CopException, InvalidTokenException {
        PostLicenseCodeRequest request = new PostLicenseCodeRequest(user, appId, language, serialNumber, productCode, edition, layout, validation);
        check(request.Execute(), request.GetResponse());
        return request.GetResponse().GetAppList();
    }

    /**
     * On failure, a reply whose token is still valid becomes a CopException that carries the
     * reply. A refused token becomes an InvalidTokenException instead, so the caller can refresh
     * the token and retry.
     */
    private static void check(boolean success, CopResponse response) throws CopException, InvalidTokenException {
        if (!success) {
            if (response.IsTokenValid()) {
                throw new CopException(response);
            }
            throw new InvalidTokenException();
        }
    }
}
