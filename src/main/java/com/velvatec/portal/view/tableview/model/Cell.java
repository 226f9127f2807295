package com.velvatec.portal.view.tableview.model;

import com.velvatec.portal.view.MacFilterPage;

/**
 * One cell of the MAC filter table. A row has a single cell, which shows the whole filter entry:
 * its name, its MAC and whether it is switched on.
 */
public class Cell {

    private final MacFilterPage.MacFilter mMacFilter;

    public Cell(MacFilterPage.MacFilter macFilter) {
        mMacFilter = macFilter;
    }

    public MacFilterPage.MacFilter getMacFilter() {
        return mMacFilter;
    }
}
