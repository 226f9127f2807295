package com.tallavik.cux.view;

import com.tallavik.android.synapsesdk.Requires2FaException;

/**
 * Adds the TFA hand-off. The exception carries everything needed to continue.
 */
public interface OOBETFASCommonView extends OOBECommonView {
    /**
     * Inform view that a SSI login/create requires TFA.
     * @param e TFA exception containing required information to perform TFA.
     */
    void onTFARequired(Requires2FaException e);
}
