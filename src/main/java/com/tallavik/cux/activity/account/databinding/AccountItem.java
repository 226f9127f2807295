/*
 * Holds the observable state of one account row: main text, sub text, visibility flags, elevation
 * and an integer ID. The constructors all lead into init, either with literal strings or with
 * string resources read through a Context. Whatever a constructor omits gets a default: sub text
 * visible, continue marker visible and DEFAULT_ID. The ObservableField members let bound layouts
 * update when a value is set later. The ID is fixed after construction, and the adapter uses it
 * for lookups and duplicate checks.
 */
package com.tallavik.cux.activity.account.databinding;

import android.content.Context;
import android.databinding.ObservableField;
import android.support.annotation.StringRes;
import android.text.SpannableString;

public class AccountItem {

    /**
     * Marks an item with no ID: the adapter skips its duplicate check for it, and getItemById
     * refuses it.
     */
    public static final int DEFAULT_ID = -1;

    public AccountItem(Context c, @StringRes int mainTextResource, @StringRes int subTextResource)
    {
        // With a null Context init is skipped, so every observable field keeps a null value and
        // the ID stays 0 instead of DEFAULT_ID. A resource ID of 0 gives an empty string instead
        // of a lookup.
        if (c != null)
        {
            init(mainTextResource == 0 ? "" : c.getString(mainTextResource),
                    subTextResource == 0 ? "" : c.getString(subTextResource),
                    true,
                    DEFAULT_ID,
                    true);
        }
    }

    public AccountItem(Context c, @StringRes int mainTextResource, @StringRes int subTextResource, int id)
    {
        if (c != null)
        {
            init(mainTextResource == 0 ? "" : c.getString(mainTextResource),
                    subTextResource == 0 ? "" : c.getString(subTextResource),
                    true,
                    id,
                    true);
        }
    }

    public AccountItem(Context c, @StringRes int mainTextResource, @StringRes int subTextResource, boolean isSubTextVisible)
    {
        if (c != null)
        {
            init(mainTextResource == 0 ? "" : c.getString(mainTextResource),
                    subTextResource == 0 ? "" : c.getString(subTextResource),
                    isSubTextVisible,
                    DEFAULT_ID,
                    true);
        }
    }

    public AccountItem(Context c, @StringRes int mainTextResource, @StringRes int subTextResource, boolean isSubTextVisible, int id)
    {
        if (c != null)
        {
            init(mainTextResource == 0 ? "" : c.getString(mainTextResource),
                    subTextResource == 0 ? "" : c.getString(subTextResource),
                    isSubTextVisible,
                    id,
                    true);
        }
    }

    public AccountItem(Context c, @StringRes int mainTextResource, @StringRes int subTextResource, boolean isSubTextVisible, boolean isContinuedVisible)
    {
        if (c != null)
        {
            init(mainTextResource == 0 ? "" : c.getString(mainTextResource),
                    subTextResource == 0 ? "" : c.getString(subTextResource),
                    isSubTextVisible,
                    DEFAULT_ID,
                    isContinuedVisible);
        }
    }

    /**
     * Takes both booleans before the ID, while the String form further down takes the ID between
     * the two booleans.
     */
    public AccountItem(Context c, @StringRes int mainTextResource, @StringRes int subTextResource, boolean isSubTextVisible, boolean isContinuedVisible, int id)
    {
        if (c != null)
        {
            init(mainTextResource == 0 ? "" : c.getString(mainTextResource),
                    subTextResource == 0 ? "" : c.getString(subTextResource),
                    isSubTextVisible,
                    id,
                    isContinuedVisible);
        }
    }

    /**
     * String forms call init directly, so no Context is needed and init always runs.
     */
    public AccountItem(String mainText, String subText)
    {
        init(mainText, subText, true, DEFAULT_ID, true);
    }

    public AccountItem(String mainText, String subText, int id)
    {
        init(mainText, subText, true, id, true);
    }

    public AccountItem(String mainText, String subText, boolean isSubTextVisible)
    {
        init(mainText, subText, isSubTextVisible, DEFAULT_ID, true);
    }

    public AccountItem(String mainText, String subText, boolean isSubTextVisible, int id)
    {
        init(mainText, subText, isSubTextVisible, id,true);
    }

    public AccountItem(String mainText, String subText, boolean isSubTextVisible, int id, boolean isContinuedVisible)
    {
        init(mainText, subText, isSubTextVisible, id, isContinuedVisible);
    }

    public AccountItem(String mainText, String subText, boolean isSubTextVisible, boolean isContinuedVisible)
    {
        init(mainText, subText, isSubTextVisible, DEFAULT_ID, isContinuedVisible);
    }

    /**
     * Field initializers run before any constructor body, so these fields already exist when init
     * sets them, even though they are declared below the constructors.
     */
    public ObservableField<Boolean> isVisible = new ObservableField<>();
    public ObservableField<String> mainText = new ObservableField<>();
    /**
     * Held as a SpannableString; init wraps the plain string with SpannableString.valueOf.
     */
    public ObservableField<SpannableString> subText = new ObservableField<>();
    public ObservableField<Boolean> isSubTextVisible = new ObservableField<>();
    public ObservableField<Boolean> isContinueVisible = new ObservableField<>();
    public ObservableField<Float> elevation = new ObservableField<>();

    private int mItemId;

    public int getId()
    {
        return mItemId;
    }

    private void init(String mText, String sText, boolean isSubTextVisible, int id, boolean isContinuedVisible)
    {
        // Every item starts visible with zero elevation; only the texts, the two flags and the ID
        // come from the caller.
        isVisible.set(true);
        mainText.set(mText);
        subText.set(SpannableString.valueOf(sText));
        this.isSubTextVisible.set(isSubTextVisible);
        mItemId = id;
        isContinueVisible.set(isContinuedVisible);
        elevation.set(0f);
    }
}
