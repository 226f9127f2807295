/*
 * Plain holder for one app entry of a license reply. LicenseProcessor's three calls return lists
 * of these, taken from the reply's AppList. Every value is kept as the text the reply carried,
 * with no parsing or checks.
 */
package com.tallavik.android.synapsesdk;

/**
 * One entry of a license reply's AppList.
 */
public class App {
    private String m_appId;
    private String m_licenseCode;
    private String m_licenseExpiry;
    /**
     * The result code and message belong to this entry alone, apart from the status of the whole
     * reply.
     */
    private String m_resultCode;
    private String m_resultMessage;

    public String getAppId() { return m_appId; }
    public void setAppId(String appId) { m_appId = appId; }

    public String getLicenseCode() { return m_licenseCode; }
    public void setLicenseCode(String licenseCode) { m_licenseCode = licenseCode; }

    public String getLicenseExpiry() { return m_licenseExpiry; }
    public void setLicenseExpiry(String licenseExpiry) { m_licenseExpiry = licenseExpiry; }

    public String getResultCode() { return m_resultCode; }
    public void setResultCode(String resultCode) { m_resultCode = resultCode; }

    public String getResultMessage() { return m_resultMessage; }
    public void setResultMessage(String resultMessage) { m_resultMessage = resultMessage; }
}
