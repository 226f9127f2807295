/*
 * Models a profile navigation row that ends in a switch, on top of ProfileNavItemSubtitle, which
 * receives the title, subtitle, icon, subtitle visibility, click listener and tooltip arguments.
 * The constructors differ only in which of those arguments they take and what they fill in for the
 * rest. Each one ends by calling init, which stores the initial checked state in checkedDefault
 * and keeps the switch's check-change listener. A caller supplies either a View.OnClickListener,
 * which goes to the superclass, or a CompoundButton.OnCheckedChangeListener, which is kept here
 * while the superclass gets a null click listener. getDynamicRow sizes the row from the inherited
 * isSubtitleVisible value.
 */
package com.tallavik.cux.activity.profilenav.databinding;

import android.content.Context;
import android.databinding.ObservableBoolean;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.view.View;
import android.widget.CompoundButton;

import com.tallavik.cux.R;

public class ProfileNavItemSwitch extends ProfileNavItemSubtitle
{
    /**
     * Observable initial checked state. It starts false and init sets it from the constructor's
     * default argument, so a switch bound to it shows that state.
     */
    public  ObservableBoolean        checkedDefault = new ObservableBoolean();
    /**
     * Listener for switch toggles. Every constructor that takes a View.OnClickListener instead
     * leaves it null.
     */
    private CompoundButton.OnCheckedChangeListener mCheckListener;

    /**
     * Takes the icon before the title and hands them on in the superclass order: title, icon,
     * subtitle. The other resource-id constructors use that same order, with icon 0.
     */
    public ProfileNavItemSwitch(Context context, @DrawableRes int iconResourceId, @StringRes int titleResourceId, @StringRes int subtitleResourceId, View.OnClickListener onClickListener, boolean defaultStatus)
    {
        super(context, titleResourceId, iconResourceId, subtitleResourceId, onClickListener);
        init(null, defaultStatus);
    }

    /**
     * Same argument order as the constructor above, but here the switch gets the check-change
     * listener and the row itself gets no click listener.
     */
    public ProfileNavItemSwitch(Context context, @DrawableRes int iconResourceId, @StringRes int titleResourceId, @StringRes int subtitleResourceId, CompoundButton.OnCheckedChangeListener checkedChangeListener, boolean isDefaulChecked)
    {
        super(context, titleResourceId, iconResourceId, subtitleResourceId, null);
        init(checkedChangeListener, isDefaulChecked);
    }

    /**
     * Resource-id constructors without an icon argument pass 0 as the icon id. Those without a
     * default argument start unchecked.
     */
    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, View.OnClickListener onClickListener)
    {
        super(context, titleResourceId, 0, subtitleResourceId, onClickListener);
        init(null, false);
    }

    /**
     * The toolTipId variants call the superclass overload that also takes a tooltip id. Otherwise
     * they behave like the matching overload without it.
     */
    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, View.OnClickListener onClickListener, int toolTipId)
    {
        super(context, titleResourceId, 0, subtitleResourceId, onClickListener, toolTipId);
        init(null, false);
    }

    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, View.OnClickListener onClickListener, boolean defaultStatus)
    {
        super(context, titleResourceId, 0, subtitleResourceId, onClickListener);
        init(null, defaultStatus);
    }

    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, View.OnClickListener onClickListener, boolean defaultStatus, int toolTipId)
    {
        super(context, titleResourceId, 0, subtitleResourceId, onClickListener, toolTipId);
        init(null, defaultStatus);
    }

    /**
     * Check-listener variants pass null as the click listener, so a toggle is reported only
     * through the switch listener.
     */
    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, CompoundButton.OnCheckedChangeListener checkedChangeListener)
    {
        super(context, titleResourceId, 0, subtitleResourceId, null);
        init(checkedChangeListener, false);
    }

    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, CompoundButton.OnCheckedChangeListener checkedChangeListener, int toolTipId)
    {
        super(context, titleResourceId, 0, subtitleResourceId, null, toolTipId);
        init(checkedChangeListener, false);
    }

    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, CompoundButton.OnCheckedChangeListener checkedChangeListener, boolean isDefaulChecked)
    {
        super(context, titleResourceId, 0, subtitleResourceId, null);
        init(checkedChangeListener, isDefaulChecked);
    }

    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, CompoundButton.OnCheckedChangeListener checkedChangeListener, boolean isDefaulChecked, int toolTipId)
    {
        super(context, titleResourceId, 0, subtitleResourceId, null, toolTipId);
        init(checkedChangeListener, isDefaulChecked);
    }

    /**
     * Overloads taking isSubtitleVisible pass it to the superclass, which keeps it.
     */
    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, boolean isSubtitleVisible, View.OnClickListener onClickListener)
    {
        super(context, titleResourceId, 0, subtitleResourceId, isSubtitleVisible, onClickListener);
        init(null, false);
    }

    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, boolean isSubtitleVisible, View.OnClickListener onClickListener, int toolTipId)
    {
        super(context, titleResourceId, 0, subtitleResourceId, isSubtitleVisible, onClickListener, toolTipId);
        init(null, false);
    }

    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, boolean isSubtitleVisible, View.OnClickListener onClickListener, boolean defaultStatus)
    {
        super(context, titleResourceId, 0, subtitleResourceId, isSubtitleVisible, onClickListener);
        init(null, defaultStatus);
    }

    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, boolean isSubtitleVisible, View.OnClickListener onClickListener, boolean defaultStatus, int toolTipId)
    {
        super(context, titleResourceId, 0, subtitleResourceId, isSubtitleVisible, onClickListener, toolTipId);
        init(null, defaultStatus);
    }

    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, boolean isSubtitleVisible, CompoundButton.OnCheckedChangeListener checkedChangeListener)
    {
        super(context, titleResourceId, 0, subtitleResourceId, isSubtitleVisible, null);
        init(checkedChangeListener, false);
    }

    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, boolean isSubtitleVisible, CompoundButton.OnCheckedChangeListener checkedChangeListener, int toolTipId)
    {
        super(context, titleResourceId, 0, subtitleResourceId, isSubtitleVisible, null, toolTipId);
        init(checkedChangeListener, false);
    }

    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, boolean isSubtitleVisible, CompoundButton.OnCheckedChangeListener checkedChangeListener, boolean isDefaulChecked)
    {
        super(context, titleResourceId, 0, subtitleResourceId, isSubtitleVisible, null);
        init(checkedChangeListener, isDefaulChecked);
    }

    public ProfileNavItemSwitch(Context context, @StringRes int titleResourceId, @StringRes int subtitleResourceId, boolean isSubtitleVisible, CompoundButton.OnCheckedChangeListener checkedChangeListener, boolean isDefaulChecked, int toolTipId)
    {
        super(context, titleResourceId, 0, subtitleResourceId, isSubtitleVisible, null, toolTipId);
        init(checkedChangeListener, isDefaulChecked);
    }

    /**
     * Without an isSubtitleVisible argument the superclass gets true.
     */
    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, View.OnClickListener onClickListener)
    {
        super(titleSpanString, subTitleSpanString, true, onClickListener);
        init(null, false);
    }

    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, View.OnClickListener onClickListener, int toolTipId)
    {
        // The superclass's SpannableString overload with a tooltip takes the click listener before
        // the subtitle-visibility flag, unlike the four-argument overload, so the arguments are
        // reordered here.
        super(titleSpanString, subTitleSpanString, onClickListener, true, toolTipId);
        init(null, false);
    }

    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, View.OnClickListener onClickListener, boolean defaultValue)
    {
        super(titleSpanString, subTitleSpanString, true, onClickListener);
        init(null, defaultValue);
    }

    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, View.OnClickListener onClickListener, boolean defaultValue, int toolTipId)
    {
        super(titleSpanString, subTitleSpanString, onClickListener, true, toolTipId);
        init(null, defaultValue);
    }

    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, CompoundButton.OnCheckedChangeListener checkedChangeListener)
    {
        // SpannableString rows with a check listener likewise give the superclass a null click
        // listener.
        super(titleSpanString, subTitleSpanString, true, null);
        init(checkedChangeListener, false);
    }

    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, CompoundButton.OnCheckedChangeListener checkedChangeListener, int toolTipId)
    {
        super(titleSpanString, subTitleSpanString, null, true, toolTipId);
        init(checkedChangeListener, false);
    }

    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, CompoundButton.OnCheckedChangeListener checkedChangeListener, boolean defaultValue)
    {
        super(titleSpanString, subTitleSpanString, true, null);
        init(checkedChangeListener, defaultValue);
    }

    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, CompoundButton.OnCheckedChangeListener checkedChangeListener, boolean defaultValue, int toolTipId)
    {
        super(titleSpanString, subTitleSpanString, null, true, toolTipId);
        init(checkedChangeListener, defaultValue);
    }


    /**
     * From here on the caller's isSubtitleVisible replaces the fixed true used by the overloads
     * above.
     */
    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, boolean isSubtitleVisible, View.OnClickListener onClickListener)
    {
        super(titleSpanString, subTitleSpanString, isSubtitleVisible, onClickListener);
        init(null, false);
    }

    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, boolean isSubtitleVisible, View.OnClickListener onClickListener, int toolTipId)
    {
        // The same reordering applies as in the tooltip overloads above: listener first, then the
        // caller's visibility flag.
        super(titleSpanString, subTitleSpanString, onClickListener, isSubtitleVisible, toolTipId);
        init(null, false);
    }

    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, boolean isSubtitleVisible, View.OnClickListener onClickListener, boolean defaultValue)
    {
        super(titleSpanString, subTitleSpanString, isSubtitleVisible, onClickListener);
        init(null, defaultValue);
    }

    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, boolean isSubtitleVisible, View.OnClickListener onClickListener, boolean defaultValue, int toolTipId)
    {
        super(titleSpanString, subTitleSpanString, onClickListener, isSubtitleVisible, toolTipId);
        init(null, defaultValue);
    }

    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, boolean isSubtitleVisible, CompoundButton.OnCheckedChangeListener checkedChangeListener)
    {
        super(titleSpanString, subTitleSpanString, isSubtitleVisible, null);
        init(checkedChangeListener, false);
    }

    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, boolean isSubtitleVisible, CompoundButton.OnCheckedChangeListener checkedChangeListener, int toolTipId)
    {
        super(titleSpanString, subTitleSpanString, null, isSubtitleVisible, toolTipId);
        init(checkedChangeListener, false);
    }

    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, boolean isSubtitleVisible, CompoundButton.OnCheckedChangeListener checkedChangeListener, boolean defaultValue)
    {
        super(titleSpanString, subTitleSpanString, isSubtitleVisible, null);
        init(checkedChangeListener, defaultValue);
    }

    public ProfileNavItemSwitch(SpannableString titleSpanString, SpannableString subTitleSpanString, boolean isSubtitleVisible, CompoundButton.OnCheckedChangeListener checkedChangeListener, boolean defaultValue, int toolTipId)
    {
        super(titleSpanString, subTitleSpanString, null, isSubtitleVisible, toolTipId);
        init(checkedChangeListener, defaultValue);
    }



    /**
     * Returns the row height in pixels: big_row while the inherited isSubtitleVisible is true,
     * small_row otherwise. getDimension gives a float that the cast truncates, so 72.5 px becomes
     * 72. The flag is read on each call, so a later change to isSubtitleVisible shows in the next
     * result.
     */
    public int getDynamicRow()
    {
        if (isSubtitleVisible.get())
        {
            return (int) mContext.getResources().getDimension(R.dimen.big_row);
        }
        else
        {
            return (int) mContext.getResources().getDimension(R.dimen.small_row);
        }
    }

    /**
     * Returns the listener given at construction, or null when the row was built with a click
     * listener.
     */
    public CompoundButton.OnCheckedChangeListener getCheckListener()
    {
        return mCheckListener;
    }

    /**
     * Sets the initial checked state and the switch listener. Each constructor calls it right
     * after the superclass constructor. It only stores the values, so the listener is not invoked
     * for the initial state.
     */
    private void init(CompoundButton.OnCheckedChangeListener checkListener, boolean defaultStatus)
    {
        checkedDefault.set(defaultStatus);
        mCheckListener = checkListener;
    }
}
