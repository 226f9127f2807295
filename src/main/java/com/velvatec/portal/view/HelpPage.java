/*
 * Shows a help menu of four icon-and-text rows in a ListView and sends a tapped row to its
 * destination. onCreateView fills HelpAdapter with HelpInformation items in a fixed order. The
 * item-click handler maps the row position to an action: the manual page, the portal status help
 * page, or a browser opened on a URL held in string resources. HelpAdapter keeps the items in a
 * list and reuses row views through a ViewHolder stored in each view's tag.
 */
package com.velvatec.portal.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvatec.portal.MainActivity;
import com.velvatec.portal.helper.PageController;
import com.razer.wifi.R;
import com.tallavik.cux.base.IntentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup - Help page
 *
 */
public class HelpPage extends PageBase {
    public static HelpPage newInstance() {
        return new HelpPage();
    }

    @BindView(R.id.help_instruction_list) ListView HelpInstructionList;
    @BindView(R.id.app_version) TextView appVersion;
    @BindView(R.id.app_build) TextView appBuild;

    private HelpAdapter mHelpAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_help, container, false);
        mUnbinder = ButterKnife.bind(this, v);

        mActivity.enableToolbar(true, 1, getString(R.string.title_help));

        mActivity.enableToolbarDarkStyle(false);

        // feature: help list
        mHelpAdapter = new HelpAdapter(inflater);
        HelpInstructionList.setAdapter(mHelpAdapter);

        mHelpAdapter.clearItem();
        // The order matters: the click handler switches on row position, so the first row added
        // here is case 0, the second is case 1, and so on.
        mHelpAdapter.addItem(new HelpInformation(R.drawable.ic_quickstartguide, getString(R.string.help_title_start)));
        mHelpAdapter.addItem(new HelpInformation(R.drawable.ic_led_status, getString(R.string.help_title_led)));
        mHelpAdapter.addItem(new HelpInformation(R.drawable.ic_help_center, getString(R.string.help_title_center)));
        mHelpAdapter.addItem(new HelpInformation(R.drawable.ic_chatwithus, getString(R.string.help_title_chat)));
        // Tells the already attached ListView that the rows changed, so it redraws with the four
        // items.
        mHelpAdapter.notifyDataSetChanged();

        HelpInstructionList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position comes from the adapter order above, so reordering or inserting rows
                // needs the cases renumbered to match.
                switch (position)
                {
                    case 0:
                        //Route to the manual page;
                        PageController.toManualPage(mActivity, true);
                        break;
                    case 1:
                        PageController.toPortalStatusHelpPage(mActivity);
                        break;
                    case 2:
                        {
                            //Support center
                            Log.d("setup", "support center");
                            // Opens the support URL from string resources in whichever app handles
                            // ACTION_VIEW for it.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_page_url)));
                            startActivity(browserIntent);
                            break;
                        }
                    case 3:
                        {
                            //ContactUs
                            Intent contactusIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.contact_us_page_url)));
                            startActivity(contactusIntent);
                            break;
                        }
                    case 4:
                        showTicketPage();
                        break;
                    default:
                        break;
                }
            }
        });

        return v;
    }

    /**
     * Builds an intent that starts MainActivity in a new task, clearing the existing one, and
     * passes it with the activity to IntentFactory.CreateFeedbackIntent; the intent that gets
     * started is the one that factory returns.
     */
    private void showTicketPage(){
        // Back to the LandingPage.
        Intent landingPageIntent = new Intent(mActivity, MainActivity.class);
        landingPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(IntentFactory.CreateFeedbackIntent(mActivity,landingPageIntent));
    }

    // On back press
    @Override
    public boolean onBackPressed() {

        // No action when pressing the back button.
        return true;
    }

    /**
     * Holds the data for one row: a drawable resource id for the icon and the label text.
     */
    public class HelpInformation {
        public int HelpImageResId;
        public String HelpText;

        public HelpInformation(int imageResId, String text) {
            this.HelpImageResId = imageResId;
            this.HelpText = text;
        }
    }

    /**
     * Supplies HelpInformation rows to the ListView from an in-memory list that is filled only
     * through clearItem and addItem.
     */
    public class HelpAdapter extends BaseAdapter {
        private List<HelpInformation> mItems;
        private LayoutInflater mInflater;

        public HelpAdapter(LayoutInflater inflater) {
            mInflater = inflater;
            mItems = new ArrayList<HelpInformation>();
        }

        public void clearItem() {
            mItems.clear();
        }

        public void addItem(HelpInformation item) {
            mItems.add(item);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, since the items have no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;

            // A new row view is inflated only when the ListView has none to recycle; its child
            // views are looked up once and kept in a ViewHolder in the tag.
            if (view == null) {
                view = mInflater.inflate(R.layout.listitem_help, null);

                holder = new ViewHolder();
                holder.HelpImage = (ImageView)view.findViewById(R.id.help_icon);
                holder.HelpText = (TextView)view.findViewById(R.id.help_button);

                view.setTag(holder);
            }
            else {
                // A recycled row already carries its ViewHolder, so no findViewById lookup is
                // repeated.
                holder = (ViewHolder)view.getTag();
            }

            // getItem returns Object, so the row data is cast back to HelpInformation before the
            // icon and text are set.
            HelpInformation info = (HelpInformation)getItem(position);
            holder.HelpImage.setImageResource(info.HelpImageResId);
            holder.HelpText.setText(info.HelpText);

            return view;
        }

        private class ViewHolder {
            public ImageView HelpImage;
            public TextView HelpText;
        }
    }
}
