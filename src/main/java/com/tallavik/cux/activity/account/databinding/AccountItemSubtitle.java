/*
 * Extends AccountItem with an optional icon drawable, an observable icon-visibility flag and a
 * click listener. Each constructor hands the texts, sub-text visibility and id to the superclass,
 * then sets the icon and visibility through init and stores the listener as given, which may be
 * null.
 */
package com.tallavik.cux.activity.account.databinding;

import android.content.Context;
import android.databinding.ObservableField;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;

public class AccountItemSubtitle extends AccountItem {

	public ObservableField<Drawable> icon = new ObservableField<>();
	public ObservableField<Boolean> isIconVisible = new ObservableField<>();

	/**
	 * This is a public field stored as passed; none of the constructors wraps or checks it.
	 */
	public View.OnClickListener mOnClickListener;
	
	public AccountItemSubtitle (Context context, @StringRes int mainTextResourceId, @StringRes int subTextResourceId, int id, @DrawableRes int iconResourceId, View.OnClickListener listener)
	{
		// This form passes true for sub-text visibility and, in init, true for icon visibility.
		super (context, mainTextResourceId, subTextResourceId, true, id);
		// Resource id 0 means no icon and gives a null drawable, so getDrawable is never called
		// with 0. Any other id is loaded from the context's resources at construction time.
		init (iconResourceId == 0 ? null : context.getResources ().getDrawable (iconResourceId), true);
		mOnClickListener = listener;
	}
	
	public AccountItemSubtitle (Context context, @StringRes int mainTextResourceId, @StringRes int subTextResourceId, boolean subTextVisible, int id, @DrawableRes int iconResourceId, boolean iconVisible, View.OnClickListener listener)
	{
		super (context, mainTextResourceId, subTextResourceId, subTextVisible, id);
		init (iconResourceId == 0 ? null : context.getResources ().getDrawable (iconResourceId), iconVisible);
		mOnClickListener = listener;
	}
	
	public AccountItemSubtitle (String mainText, String subText, boolean subTextVisible, int id, Drawable iconDrawable, View.OnClickListener listener)
	{
		super (mainText, subText, subTextVisible, id);
		// The String forms take a ready Drawable, which may be null, and store it as is.
		init (iconDrawable, true);
		mOnClickListener = listener;
	}
	
	public AccountItemSubtitle (String mainText, String subText, boolean subTextVisible, int id, Drawable iconDrawable, boolean iconVisible, View.OnClickListener listener)
	{
		super (mainText, subText, subTextVisible, id);
		init (iconDrawable, iconVisible);
		mOnClickListener = listener;
	}
	
	/**
	 * Both observable fields are set here, so they hold values before any binding reads them.
	 */
	private void init(Drawable iconDrawable, boolean iconVisible)
	{
		icon.set (iconDrawable);
		isIconVisible.set (iconVisible);
	}
}
