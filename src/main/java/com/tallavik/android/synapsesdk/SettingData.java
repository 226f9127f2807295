package com.tallavik.android.synapsesdk;

/**
 * A setting value and where it was taken from.
 */
public class SettingData {
    public enum SettingSource { LOCAL, SERVER }

    public final String Value;
    public final SettingSource Source;

    public SettingData(String value, SettingSource source) {
        Value = value;
        Source = source;
    }
}
