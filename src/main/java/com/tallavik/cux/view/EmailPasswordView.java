/*
 * Getters for the entered email, the password and two ToS tokens.
 */
package com.tallavik.cux.view;

public interface EmailPasswordView {
    String getEmail();
    String getPassword();
    String getToSReadToken();
    String getTosFinalToken();
}
