package com.tallavik.cux.view;

/**
 * TOS handling for OOBE views. If handleTosAutomatically returns false, the view must show the TOS
 * through onShowTos.
 */
public interface OOBETOSCommonView extends OOBETFASCommonView {
    /**
     * Called by the OOBE process to see if we should let the SDK handle TOS automatically.
     * @return true if we want the SDK to intercept TOS automatically.
     */
    boolean handleTosAutomatically();

    /**
     * Use this method to show the TOS to the user.
     * @param tosHtmlString HTML formatted string to show to the user.
     */
    void onShowTos(String tosHtmlString);

    /**
     * This method is called when the user has declined TOS.
     */
    void onTosDecline();

    String getTosReadToken();
    String getTosConsentToken();
}
