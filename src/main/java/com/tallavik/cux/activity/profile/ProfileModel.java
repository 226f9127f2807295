/*
 * Holds a user's email and nickname, exposed through two getters.
 */
package com.tallavik.cux.activity.profile;

public class ProfileModel {


    private String mEmail;
    private String mNickname;

    public String getEmail() {
        return mEmail;
    }

    public String getNickname() {
        return mNickname;
    }
}
