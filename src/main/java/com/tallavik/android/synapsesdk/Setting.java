package com.tallavik.android.synapsesdk;

/**
 * One entry of a settings list reply.
 */
public class Setting {
    public String Name;
    public String Path;
    public String Data;
}
