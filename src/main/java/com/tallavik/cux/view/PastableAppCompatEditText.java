/*
 * An AppCompatEditText that forwards two events to an optional listener: text pasted from the
 * context menu, and a delete key pressed while the field is empty. Each delete event carries the
 * public index, so one listener serving several fields can tell which one fired.
 */
package com.tallavik.cux.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class PastableAppCompatEditText extends AppCompatEditText {
	/**
	 * Set by the owner and passed unchanged to onDeletePressAndEmpty.
	 */
	public int index;

	public interface PasteListener {
		public abstract void onPaste(String value);
		void onDeletePressAndEmpty(int index);
	}

	private PasteListener mPasteListener;

	public PastableAppCompatEditText(Context context) {
		super(context);
	}

	public PastableAppCompatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PastableAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        String pin = getText().toString();
        int textLength = pin.length();
        // Only delete on an empty field is intercepted, and it is consumed even without a
        // listener, so default handling never sees it; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_DEL && textLength == 0) {
            if (mPasteListener != null) {
                mPasteListener.onDeletePressAndEmpty(this.index);
            }
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The superclass runs first, so the pasted text is already in the field when the listener
		// hears of it.
		boolean consumed = super.onTextContextMenuItem(id);
		switch (id) {
		case android.R.id.paste:
			ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
			consumed = true;
			// Only SpannableString and String results reach the listener as plain strings; other
			// CharSequence types are dropped, though paste still returns true.
			if (item.coerceToText(getContext()) instanceof SpannableString) {
				SpannableString spanVal = (SpannableString) item.coerceToText(getContext());
				if (mPasteListener != null) {
					mPasteListener.onPaste(spanVal.toString());
				}
			} else if (item.coerceToText(getContext()) instanceof String) {
				String stringVal = (String) item.coerceToText(getContext());
				if (mPasteListener != null) {
					mPasteListener.onPaste(stringVal);
				}
			}
		}
		return consumed;
	}

	public void setPasteListener(PasteListener listener) {
		mPasteListener = listener;
	}
}
