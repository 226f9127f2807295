/*
 * Models one row of a profile navigation list as a set of observable fields that
 * ProfileNavItemBinding reads and watches: a spannable title, an icon drawable, visibility and
 * roundness flags, plus a click listener and an integer id. Every constructor first creates fresh
 * ObservableField instances and then hands resolved values to init, which fills the fields and
 * derives the visibility flags from whether a title or icon was supplied. Constructors taking a
 * Context resolve string and drawable resource ids themselves, while the others take ready-made
 * objects. Later set calls on the title, icon, icon-visibility and roundness fields reach the
 * bound views because the binding registers listeners on them.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.content.Context;
import android.databinding.ObservableField;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.view.View;

public class ProfileNavItem {
    private static final String TAG = "ProfileNavItem";
    protected Context mContext;
    protected View.OnClickListener mListener;
    /**
     * Id carried by items built without an explicit id; getId returns it until setId replaces it.
     */
    public final static int DEFAULT_ID = -1;

    /**
     * Public so the binding class can read and observe them; every constructor assigns a fresh
     * instance to each of these before init runs, so init can call set on them.
     */
    public ObservableField<SpannableString> title;
    public ObservableField<Drawable> iconDrawable;
    public ObservableField<Boolean> isTitleVisible, isIconVisible;
    public ObservableField<Boolean> isIconRound;
    public ObservableField<Float> elevation;
    public ProfileNavItemBinding mBinding;
    /**
     * Starts as DEFAULT_ID; the id-taking constructors overwrite it before init, and getId/setId
     * read and write it afterwards.
     */
    public int mItemId;

    /**
     * Resolves resources through context. A title id of 0 becomes an empty SpannableString, which
     * is non-null and so still leaves isTitleVisible true. An icon id of 0 becomes a null drawable
     * and hides the icon. With a null context neither id is resolved, so title and icon are both
     * hidden and mContext stays null.
     */
    public ProfileNavItem(Context context, @StringRes int title, @DrawableRes int iconResourceId, View.OnClickListener listener) {
        mItemId = DEFAULT_ID;
        this.title = new ObservableField<>();
        this.iconDrawable = new ObservableField<>();
        isTitleVisible = new ObservableField<>();
        isIconVisible = new ObservableField<>();
        isIconRound = new ObservableField<>();
        elevation = new ObservableField<>();
        if (context != null) {
            this.mContext = context;
            init(SpannableString.valueOf(title == 0 ? "" : context.getString(title)), iconResourceId == 0 ? null : context.getResources().getDrawable(iconResourceId), listener, false);
        } else {
            init(null, null, listener, false);
        }
    }

    /**
     * Same resource resolution as the first constructor, but itemId replaces DEFAULT_ID before
     * init runs.
     */
    public ProfileNavItem(Context context, @StringRes int title, @DrawableRes int iconResourceId, View.OnClickListener listener, int itemId) {
        mItemId = DEFAULT_ID;
        this.title = new ObservableField<>();
        this.iconDrawable = new ObservableField<>();
        isTitleVisible = new ObservableField<>();
        isIconVisible = new ObservableField<>();
        isIconRound = new ObservableField<>();
        elevation = new ObservableField<>();
        mItemId = itemId;
        if (context != null) {
            this.mContext = context;
            init(SpannableString.valueOf(title == 0 ? "" : context.getString(title)), iconResourceId == 0 ? null : context.getResources().getDrawable(iconResourceId), listener, false);
        } else {
            init(null, null, listener, false);
        }
    }

    /**
     * Same resolution as the first constructor; isIconRounded reaches isIconRound even when the
     * context is null.
     */
    public ProfileNavItem(Context context, @StringRes int title, @DrawableRes int iconResourceId, View.OnClickListener listener, boolean isIconRounded) {
        mItemId = DEFAULT_ID;
        this.title = new ObservableField<>();
        this.iconDrawable = new ObservableField<>();
        isTitleVisible = new ObservableField<>();
        isIconVisible = new ObservableField<>();
        isIconRound = new ObservableField<>();
        elevation = new ObservableField<>();
        if (context != null) {
            this.mContext = context;
            init(SpannableString.valueOf(title == 0 ? "" : context.getString(title)), iconResourceId == 0 ? null : context.getResources().getDrawable(iconResourceId), listener, isIconRounded);
        } else {
            init(null, null, listener, isIconRounded);
        }
    }

    /**
     * Combines the rounded flag with an explicit item id, using the same resolution rules.
     */
    public ProfileNavItem(Context context, @StringRes int title, @DrawableRes int iconResourceId, View.OnClickListener listener, boolean isIconRounded, int itemId) {
        mItemId = DEFAULT_ID;
        this.title = new ObservableField<>();
        this.iconDrawable = new ObservableField<>();
        isTitleVisible = new ObservableField<>();
        isIconVisible = new ObservableField<>();
        isIconRound = new ObservableField<>();
        elevation = new ObservableField<>();
        mItemId = itemId;
        if (context != null) {
            this.mContext = context;
            init(SpannableString.valueOf(title == 0 ? "" : context.getString(title)), iconResourceId == 0 ? null : context.getResources().getDrawable(iconResourceId), listener, isIconRounded);
        } else {
            init(null, null, listener, isIconRounded);
        }
    }

    /**
     * Takes already-built title and icon objects, so no Context is stored; for example, passing
     * null for iconDrawable sets isIconVisible to false.
     */
    public ProfileNavItem(SpannableString title, Drawable iconDrawable, View.OnClickListener listener) {
        mItemId = DEFAULT_ID;
        this.title = new ObservableField<>();
        this.iconDrawable = new ObservableField<>();
        isTitleVisible = new ObservableField<>();
        isIconVisible = new ObservableField<>();
        isIconRound = new ObservableField<>();
        elevation = new ObservableField<>();
        init(title, iconDrawable, listener, false);
    }

    public ProfileNavItem(SpannableString title, Drawable iconDrawable, View.OnClickListener listener, int itemId) {
        mItemId = DEFAULT_ID;
        this.title = new ObservableField<>();
        this.iconDrawable = new ObservableField<>();
        isTitleVisible = new ObservableField<>();
        isIconVisible = new ObservableField<>();
        isIconRound = new ObservableField<>();
        elevation = new ObservableField<>();
        mItemId = itemId;
        init(title, iconDrawable, listener, false);
    }

    public ProfileNavItem(SpannableString title, Drawable iconDrawable, View.OnClickListener listener, boolean isIconRounded) {
        mItemId = DEFAULT_ID;
        this.title = new ObservableField<>();
        this.iconDrawable = new ObservableField<>();
        isTitleVisible = new ObservableField<>();
        isIconVisible = new ObservableField<>();
        isIconRound = new ObservableField<>();
        elevation = new ObservableField<>();
        init(title, iconDrawable, listener, isIconRounded);
    }

    public ProfileNavItem(SpannableString title, Drawable iconDrawable, View.OnClickListener listener, boolean isIconRounded, int itemId) {
        mItemId = DEFAULT_ID;
        this.title = new ObservableField<>();
        this.iconDrawable = new ObservableField<>();
        isTitleVisible = new ObservableField<>();
        isIconVisible = new ObservableField<>();
        isIconRound = new ObservableField<>();
        elevation = new ObservableField<>();
        mItemId = itemId;
        init(title, iconDrawable, listener, isIconRounded);
    }

    /**
     * Returns the listener given at construction, which may be null.
     */
    public View.OnClickListener getListener() {
        return mListener;
    }

    public int getId() {
        return this.mItemId;
    }

    public void setId(int id) {
        this.mItemId = id;
    }

    /**
     * Writes into the ObservableFields the constructor just created. Once a binding has registered
     * on a watched field, each set here marks it dirty and leads to a rebind.
     */
    private void init(SpannableString title, Drawable iconDrawable, View.OnClickListener listener, boolean isIconRounded) {
        // A null title leaves the title field untouched (still null for a new item) and only marks
        // it hidden.
        if (title != null) {
            this.title.set(title);
            this.isTitleVisible.set(true);
        } else {
            this.isTitleVisible.set(false);
        }
        // Same rule for the icon: a null drawable keeps the previous value and sets isIconVisible
        // to false, which the binding uses to hide both icon views.
        if (iconDrawable != null) {
            this.iconDrawable.set(iconDrawable);
            this.isIconVisible.set(true);
        } else {
            this.isIconVisible.set(false);
        }
        // Elevation starts at 0 for every constructor; no constructor argument sets it.
        elevation.set(0f);
        mListener = listener;
        isIconRound.set(isIconRounded);
    }
}
