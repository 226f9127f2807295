package com.velvatec.portal.view.tableview.model;

/**
 * One column header of the MAC filter table: its caption.
 */
public class ColumnHeader {

    private final String mTitle;

    public ColumnHeader(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
