package com.tallavik.android.synapsesdk;

/**
 * The v5 sign-up: login ids, password, profile and an optional social network link.
 */
public class SignupRequest {
    /**
     * A social network account, written into the sign-up as its own XML.
     */
    public interface SocialNetwork {
        String BuidXml();
    }

    public UserData UserProfile = new UserData();
    private final String m_email;
    private final String m_phone;
    private final String m_password;
    private final boolean m_transferPhone;
    private final SocialNetwork m_socialNetwork;

    public SignupRequest(String email, String phone, String password, boolean transferPhone, SocialNetwork socialNetwork) {
        m_email = email;
        m_phone = phone;
        m_password = password;
        m_transferPhone = transferPhone;
        m_socialNetwork = socialNetwork;
    }

    public String GetEmail() {
        return m_email;
    }

    public String GetPhone() {
        return m_phone;
    }

    public String GetPassword() {
        return m_password;
    }

    public boolean GetTrasnferPhone() {
        return m_transferPhone;
    }

    public boolean HasSocialNetwork() {
        return m_socialNetwork != null;
    }

    public SocialNetwork GetSocialNetwork() {
        return m_socialNetwork;
    }
}
