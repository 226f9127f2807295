/*
 * Single callback for showing an error message.
 */
package com.tallavik.cux.view;

public interface SSILoginView {
    void showError(String errorMessage);
}
