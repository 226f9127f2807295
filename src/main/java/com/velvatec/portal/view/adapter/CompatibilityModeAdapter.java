/*
 * Feeds a RecyclerView from a list of CompatibilityModeObject, where an object of type 0 renders
 * as a header with an on/off switch and type 1 renders as a mode row. The first object's checked
 * state decides the row count: when it is on, every object is shown, and when it is off, only the
 * header is shown. Switch changes and row taps are forwarded to the listener set through
 * setClickListener. The adapter never edits the list, so the caller must update the objects and
 * notify the adapter. When the switch is on, the header subtitle ends in a tappable link that
 * opens a URL.
 */
package com.velvatec.portal.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatec.portal.data.CompatibilityModeObject;
import com.razer.wifi.R;

import java.util.List;

import timber.log.Timber;

public class CompatibilityModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<CompatibilityModeObject> mModeObjects;
    private CompatibilityItemClickListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The list is kept by reference, so the caller's later changes appear after a notify call.
	 */
	public CompatibilityModeAdapter(Context context, List<CompatibilityModeObject> modeObjects) {
        mContext = context;
        mModeObjects = modeObjects;
    }


    /**
     * May be left null; both forwarding callbacks check for that before calling.
     */
    public void setClickListener(CompatibilityItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.compatibility_mode_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.compatibility_mode_item, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter position indexes the list directly, so the header object sits at index 0 and
        // the rows follow it.
        CompatibilityModeObject modeObject = mModeObjects.get(position);
        if (holder instanceof HeaderViewHolder) {
           bindHeaderView(modeObject, (HeaderViewHolder) holder);
        } else if (holder instanceof ItemViewHolder) {
           bindItemView(modeObject, (ItemViewHolder) holder);
        }
    }

    private void bindItemView(CompatibilityModeObject modeObject, ItemViewHolder itemViewHolder) {
        itemViewHolder.mModeImageView.setBackgroundResource(modeObject.getModeImageBackgroundDrawble());
        // Shows the last character of the title, for example "Mode A" gives "A". The title must be
        // non-empty, because an empty one would call substring(-1).
        itemViewHolder.mModeImageText.setText(modeObject.getTitle().substring(modeObject.getTitle().length() - 1));
        itemViewHolder.mTitleView.setText(modeObject.getTitle());
        itemViewHolder.mSubTitleView.setText(modeObject.getSubTitle());
        // INVISIBLE keeps the check icon's space, so unchecked rows stay aligned. The cover view
        // is shown only over disabled modes.
        itemViewHolder.mCheckView.setVisibility(modeObject.isChecked() ? View.VISIBLE : View.INVISIBLE);
        itemViewHolder.mCoverView.setVisibility(modeObject.isEnabled() ? View.GONE : View.VISIBLE);
    }

    private void bindHeaderView(CompatibilityModeObject modeObject, HeaderViewHolder headerViewHolder) {
        // On a recycled header, setChecked fires the change listener when the state differs, so
        // onModeChanged can be reached during binding as well as from a user tap.
        headerViewHolder.mSwitch.setChecked(modeObject.isChecked());
        if (modeObject.isChecked()) {
            headerViewHolder.mSubTitleView.setText(getModeTitleSpannableString());
            // A ClickableSpan receives taps only when the TextView has LinkMovementMethod.
            headerViewHolder.mSubTitleView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
        	headerViewHolder.mSubTitleView.setText(R.string.compatibility_mode_heder_subtitle_off);
        }
    }

    private SpannableString getModeTitleSpannableString() {
        String viewDevices = mContext.getString(R.string.view_devices);
        String titleOnString = mContext.getString(R.string.compatibility_mode_heder_subtitle_on);
        // The link text follows the title and one space. For example, if the title is "On" and the
        // link is "View Devices", the text is "On View Devices" and the three spans below cover
        // indices 3 to 15.
        SpannableString spannableString = new SpannableString(titleOnString + " " + viewDevices);
        // make "View Devices" clickable.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = mContext.getString(R.string.compatibility_mode_url);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // startActivity throws if no app can handle the URL, so the failure is logged
                // instead of crashing the tap.
                try {
					mContext.startActivity(browserIntent);
				} catch (Exception e) {
					Timber.e(e.getMessage());
				}
            }
        }, titleOnString.length() + 1, titleOnString.length() + 1 + viewDevices.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // set color for "View Devices".
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green_4)), titleOnString.length() + 1, titleOnString.length() + 1 + viewDevices.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // make it not underline.
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setUnderlineText(false);
            }
        }, titleOnString.length() + 1, titleOnString.length() + 1 + viewDevices.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    @Override
    public int getItemViewType(int position) {
        // This value becomes the viewType passed to onCreateViewHolder.
        return mModeObjects.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // The list must be non-empty, or get(0) throws. For example, a header plus three modes
        // gives 4 rows when the header is checked and 1 row when it is not.
        return mModeObjects.get(0).isChecked() ? mModeObjects.size() : 1;
    }


    public interface CompatibilityItemClickListener {
        /**
         * The position is an adapter position, so the first mode row is 1, which is also its index
         * in the list.
         */
        void onModeSelected(int position);
        void onModeChanged(boolean isChecked);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView mModeImageView;
        private TextView mModeImageText;
        private TextView mTitleView;
        private TextView mSubTitleView;
        private ImageView mCheckView;
        private View mCoverView;
        private View mItemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mModeImageView = (ImageView) itemView.findViewById(R.id.mode_image);
            mModeImageText = (TextView) itemView.findViewById(R.id.mode_text);
            mTitleView = (TextView) itemView.findViewById(R.id.mode_title);
            mSubTitleView = (TextView) itemView.findViewById(R.id.mode_sub_title);
            mCheckView = (ImageView) itemView.findViewById(R.id.mode_check_icon);
            mCoverView = itemView.findViewById(R.id.mode_cover_view);
            mItemView = itemView.findViewById(R.id.mode_item_layout);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION (-1) while the item is being changed;
                    // it is passed on unchanged.
                    if (mListener != null)
                        mListener.onModeSelected(getAdapterPosition());
                }
            });
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private SwitchCompat mSwitch;
        private TextView mSubTitleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mSwitch = (SwitchCompat) itemView.findViewById(R.id.compatibility_mode_enabled_switch);
            mSubTitleView = (TextView) itemView.findViewById(R.id.compatibility_mode_title_sub);
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                	if (mListener != null) {
                		mListener.onModeChanged(isChecked);
					}
                }
            });
        }
    }

}
