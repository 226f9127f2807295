/*
 * Confirmation dialog for linking an existing account. The factory packs the email, avatar,
 * nickname and link key into the arguments, and onCreateView reads them back to show instructions
 * with the email in bold, the avatar and the nickname. Pressing link finds a LinkCancelListener
 * (the one passed to the factory, else the parent fragment, else the activity), passes it the link
 * key and email, and dismisses the dialog. Cancel only dismisses.
 */
package com.tallavik.cux.dialogs;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tallavik.cux.R;

import java.util.UUID;

public class SSIMergeDialog extends DialogFragmentBase {

	public static String KEY_FILTER_LINK_ACCOUNT = "KEY_FITLER_LINK_ACCOUNT";
	private static String KEY_EMAIL = "KEY_EMAIL";
	private static String KEY_AVATAR = "KEY_AVATAR";
	private static String KEY_NICKNAME = "KEY_NICKNAME";
	private static String KEY_LINK_KEY = "KEY_LINK_KEY";

	private Button cancel;
	private Button link;

	private TextView instructions;
	private TextView nickname;
	private SimpleDraweeView avatar;

	private String mEmail;
	private String mAvatar;
	private String mNickname;
	private String mLinkKey;

	private LinkCancelListener listener;

	/**
	 * A fresh random UUID on each call satisfies the base class's custom id check, so setArguments
	 * does not throw here.
	 */
	public static SSIMergeDialog createMergDialog(String email, String avatar,
			String nickname, String link_key, LinkCancelListener listener) {

		Bundle args = new Bundle();
		args.putString(ARG_CUSTOM_ID, UUID.randomUUID().toString());
		args.putString(KEY_EMAIL, email);
		args.putString(KEY_AVATAR, avatar);
		args.putString(KEY_NICKNAME, nickname);
		args.putString(KEY_LINK_KEY, link_key);

		SSIMergeDialog dialog = new SSIMergeDialog();
		// The listener is kept only in this field, not in the arguments, so it is null after the
		// system recreates the fragment; the link handler then falls back to the parent fragment
		// or the activity.
		dialog.listener = listener;
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A colour with alpha 0 replaces the window's default background, so only the inflated
		// layout is visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.cux_dialog_ssi_merge_account, null);

		nickname = (TextView) v.findViewById(R.id.nickname);
		instructions = (TextView) v.findViewById(R.id.tv_instructions);
		avatar = (SimpleDraweeView) v.findViewById(R.id.avatar);
		cancel = (Button) v.findViewById(R.id.btn_back);
		link = (Button) v.findViewById(R.id.btn_link);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (listener == null) {
					if (getParentFragment() instanceof LinkCancelListener) {
						listener = (LinkCancelListener) getParentFragment();
					} else if (getActivity() instanceof LinkCancelListener) {
						listener = (LinkCancelListener) getActivity();
					}
				}
				if (listener != null) {
					listener.link(mLinkKey, mEmail);
				}

				dismiss();
			}
		});

		final Bundle args = getArguments();
		mEmail = args.getString(KEY_EMAIL);
		mAvatar = args.getString(KEY_AVATAR);
		mNickname = args.getString(KEY_NICKNAME);
		// A missing nickname becomes an empty string, so the nickname view shows blank text.
		if (mNickname == null) mNickname = "";
		mLinkKey = args.getString(KEY_LINK_KEY);

		String instruc = String.format(getString(R.string.cux_ssi_conflict_looks_like_you_already_have_a_razerid_using_s), mEmail);

		// show the e-mail address in bold inside the instructions
		SpannableString spannablecontent=new SpannableString(instruc);
		int indexStart = instruc.indexOf(mEmail);

		spannablecontent.setSpan(new StyleSpan(Typeface.BOLD), indexStart, indexStart+mEmail.length(), 0);

		instructions.setText(spannablecontent);

		if (! TextUtils.isEmpty(mAvatar)) {
			// relative avatar paths are resolved against the avatar host
			if (! mAvatar.contains(".s3")) {
				mAvatar = "http://avatar-cdn.example/"
						+ mAvatar;
			}
			avatar.setImageURI(mAvatar);
		}

		nickname.setText(mNickname);

		return v;

	}

	public interface LinkCancelListener {
		void link(String key, String email);
	}

}
