/*
 * Shows a three-tab feedback form. A ViewPager holds one PlaceholderFragment per tab, and each
 * fragment is given the same TextWatcher. On every edit that watcher asks FeedbackPresenter to
 * validate the text for the selected tab. The presenter answers through enableSubmitButton or
 * disableSubmitButton, which toggle the Send menu item. Choosing Send reads the current tab's
 * fragment, derives a title and category from its text and the tab position, and submits them.
 * Only tab 1 shows the helpDevelopers area, and only that tab can attach logs.
 */
package com.tallavik.cux.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.tallavik.android.synapsesdk.Feedback;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.fragment.PlaceholderFragment;
import com.tallavik.cux.presenter.FeedbackPresenter;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.FeedbackView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CuxV2SendFeedback extends BaseActivity
        implements FeedbackView
{
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    TabLayout tabLayout;
    private FeedbackPresenter mFeedbackPresenter;

    private MenuItem send;
    private View helpDevelopers;
    private AppCompatCheckBox sendLogsCheckbox;
    /**
     * One watcher serves all three fragments, and it always sends the position of the selected
     * tab, not of the fragment whose text changed.
     */
    private TextWatcher mTextWatcher = new TextWatcher()
        {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
    
        }
    
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
    
        }
    
        @Override
        public void afterTextChanged(Editable s)
        {
            mFeedbackPresenter.validateFeedback(s.toString(), tabLayout.getSelectedTabPosition());
        }
    };
    /**
     * This is the page shown first, read from the "index" extra; it defaults to 0.
     */
    private int index = 0;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mFeedbackPresenter = new FeedbackPresenter(this, this);
        setContentView(R.layout.cux_v2_activity_send_feedback);
        helpDevelopers = findViewById(R.id.helpDevelopers);
        sendLogsCheckbox = (AppCompatCheckBox) findViewById(R.id.sendLogsCheckbox);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        progress = findViewById(R.id.progress);
        if (getIntent() != null)
        {
            index = getIntent().getIntExtra("index", 0);
        }

        // Set up the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        int textcolor;
        // Context.getColor exists only from API 23; older devices use the Resources overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            textcolor = getColor(R.color.cux_v7_normal_text_color);
        else
            textcolor = getResources().getColor(R.color.cux_v7_normal_text_color);
        toolbar.setTitleTextColor(textcolor);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(R.string.cux_v2_feedback);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Alpha 120 out of 255 is about 47% opacity. Unselected tabs get the title color's RGB at
        // that alpha, and the selected tab gets the full color.
        int transparentTextColor = Color.argb(120, Color.red(textcolor), Color.green(textcolor), Color.blue(textcolor));
        tabLayout.setTabTextColors(transparentTextColor, textcolor);
        // This listener and the one after it keep pager and tabs in step: swiping selects a tab,
        // and tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Only tab 1 shows helpDevelopers, the area holding the send-logs checkbox whose
                // value is used only for that tab.
                switch (tab.getPosition())
                {
                    case 0:
                        helpDevelopers.setVisibility(View.GONE);
                        break;
                    case 1:
                        helpDevelopers.setVisibility(View.VISIBLE);
                        break;
                    default:
                        helpDevelopers.setVisibility(View.GONE);
                        break;
                }
            }
    
            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
         
            }
    
            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
     
            }
        });
        showBackButton();
        // The start page is set after the listeners are registered, so a nonzero index also
        // selects its tab and runs the visibility switch above.
        mViewPager.setCurrentItem(index);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cux_v2_send_feedback, menu);
        send = menu.findItem(R.id.action_settings);
        // Send starts disabled and becomes enabled only through enableSubmitButton from the
        // presenter.
        send.setEnabled(false);
        return true;
    }

    @Override
    protected Presenter getPresenter()
    {
        return mFeedbackPresenter;
    }

    @Override
    protected void onLoggedOut()
    {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isHandled = true;
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
        }
        else if (id == R.id.action_settings)
        {
            int page = tabLayout.getSelectedTabPosition();
            // The keyboard is hidden in every fragment the adapter tracks before the text is read.
            mSectionsPagerAdapter.hideAllSoftKeyboard();
            PlaceholderFragment placeholderFragment = mSectionsPagerAdapter.getFragmentByPosition(page);
            String feedbackText = placeholderFragment.getDescription();
            String title = null;
            if (!TextUtils.isEmpty(feedbackText))
            {
                // The title is the first 50 characters at most. For example, 120 characters of
                // text give a title of the first 50, and 20 characters give all 20.
                int len = 50;
                if (feedbackText.length() < len) len = feedbackText.length();
                title = feedbackText.substring(0, len);
            }
            // Tab 0 maps to FEATURE_REQUEST, tab 1 to BUG_REPORT and any other tab to GENERAL.
            // When the text is empty, each tab falls back to its own title string.
            Feedback.Category category;
            if (page == 0)
            {
                category = Feedback.Category.FEATURE_REQUEST;
                if (TextUtils.isEmpty(title))
                {
                    title = getString(R.string.cux_feedback_i_have_suggestion);
                }
            }
            else if (page == 1)
            {
                category = Feedback.Category.BUG_REPORT;
                if (TextUtils.isEmpty(title))
                {
                    title = getString(R.string.cux_feedback_i_have_problem);
                }
            }
            else
            {
                category = Feedback.Category.GENERAL;
                if (TextUtils.isEmpty(title))
                {
                    title = getString(R.string.cux_feedback_other);
                }
            }

            // Logs are requested only from the bug-report tab and only when the checkbox is
            // ticked.
            mFeedbackPresenter.submitFeedback(category, title, feedbackText, page == 1 && sendLogsCheckbox.isChecked());
        }
        else
        {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    @Override
    public void enableSubmitButton()
    {
        send.setEnabled(true);
    }

    @Override
    public void disableSubmitButton()
    {
        send.setEnabled(false);
    }

    @Override
    public void showProgressBar()
    {
        // Send is disabled while a submission is running; hideProgressBar re-enables it without
        // validating the text again.
        send.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar()
    {
        send.setEnabled(true);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void noNetwork()
    {
        // Send is enabled again so the user can retry; the progress view is not changed here.
        send.setEnabled(true);
        Utils.createNoNetworkSnackbarAndShow(CuxV2SendFeedback.this, findViewById(android.R.id.content));
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter
        {

        /**
         * Fragments are held weakly and keyed by page position. An entry is replaced whenever
         * the pager instantiates that page again.
         */
        public HashMap<Integer, WeakReference<PlaceholderFragment>> references = new HashMap<>();

        /**
         * Pages are tracked by position so that onOptionsItemSelected can reach the fragment for
         * the selected tab.
         */
        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }
    
        @Override
        public Fragment getItem(int position)
        {
            // getItem is called to instantiate the fragment for the given page.
            PlaceholderFragment fragment = PlaceholderFragment.newInstance(position, mTextWatcher);
            // The reference is recorded here and also in instantiateItem. FragmentPagerAdapter
            // calls getItem only when the FragmentManager has no fragment for the page yet.
            references.put(position, new WeakReference<>(fragment));
            return fragment;
        }
    
        @Override
        public int getCount()
        {
            // Three pages, matching the three feedback categories chosen in onOptionsItemSelected.
            return 3;
        }
    
        public void hideAllSoftKeyboard()
        {
            try
            {
                for (Integer key : references.keySet())
                {
                    // Any exception here, for example from a reference whose fragment has been
                    // collected, ends the loop quietly and skips the remaining fragments.
                    references.get(key).get().hideSoftKeyboard();
                }
            }
            catch (Exception ignored)
            {
            }
        }
    
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Object item = super.instantiateItem(container, position);
            // This also covers fragments that the FragmentManager restored without calling
            // getItem, so the map always holds the fragment actually shown.
            references.put(position, new WeakReference<>((PlaceholderFragment) item));
            return item;
        }

        public PlaceholderFragment getFragmentByPosition(int pos)
        {
            // Assumes the page at this position has already been instantiated and that its
            // fragment is still strongly reachable.
            return references.get(pos).get();
        }
    }
}
