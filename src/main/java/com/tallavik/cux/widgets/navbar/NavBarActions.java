/*
 * Callbacks that RzrNavBar calls when its profile or search icon is clicked.
 */
package com.tallavik.cux.widgets.navbar;

public interface NavBarActions {
    void onProfileClicked();
    void onSearchClicked();
}
