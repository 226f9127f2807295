/*
 * Adds nothing to the base View progress-and-close contract.
 */
package com.tallavik.cux.view;

public interface AboutView extends View {
}
