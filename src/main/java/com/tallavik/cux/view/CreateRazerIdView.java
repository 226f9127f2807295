/*
 * Contract for reading the chosen id and nickname and reporting the save result or its failure
 * status.
 */
package com.tallavik.cux.view;

import com.tallavik.cux.model.SynapseAuthenticationModel;

public interface CreateRazerIdView extends View {
    String getRazerId();
    String getRazerNickname();

    void saved();
    void saveFailed(SynapseAuthenticationModel.Status status);
}
