package com.tallavik.cux.view;

/**
 * Root of the OOBE view chain. OOBECommonView, OOBETFASCommonView, OOBETOSCommonView and
 * OOBEEmailPasswordView each add callbacks on top of it.
 */
public interface OOBEView {
    //All common behavior should be abstracted out to an interface level above
    //and all OOBE views should inherit from OOBEView
}
