package com.tallavik.android.synapsesdk;

/**
 * One named profile value and who may see it.
 */
public class UserProfileItem {
    public enum AccessType { PUBLIC, PRIVATE, FRIENDS, UNDEFINED }

    public String Name;
    public String Value;
    public AccessType Access = AccessType.UNDEFINED;
}
