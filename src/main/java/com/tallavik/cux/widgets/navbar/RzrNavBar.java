/*
 * Puts a toolbar navigation bar into an activity's window: it detaches the activity's content
 * view, inflates the bar into a new RelativeLayout, then adds the bar and the content back to the
 * same root. The inflated Toolbar becomes the activity's support action bar and shows the given
 * title. Clicks on the profile and search icons come back through onClick, which passes them to
 * the NavBarActions listener; a search click also opens the activity's search UI. enableSearch and
 * disableSearch need init to have run with a non-null activity, because they search mViewRoot.
 */
package com.tallavik.cux.widgets.navbar;

import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tallavik.cux.R;

public class RzrNavBar implements View.OnClickListener {
    /**
     * Parent of the window's android.R.id.content view; the bar and the moved content view are
     * both added here.
     */
    ViewGroup mViewRoot;
    NavBarActions mListener;
    AppCompatActivity mActivityRef;

    public SimpleDraweeView profileIcon;

    /**
     * With a null activity, init does nothing, so every field except the listener stays unset.
     */
    public RzrNavBar(AppCompatActivity activity, NavBarActions actions, String title) {
        mListener = actions;

        init(activity, title);
    }

    /**
     * The title resource is turned into a string through the activity before init runs.
     */
    public RzrNavBar(AppCompatActivity activity, NavBarActions actions, @StringRes int titleResourceId) {
        mListener = actions;

        init(activity, activity.getString(titleResourceId));
    }

    private void init(AppCompatActivity activity, String title) {
        if (activity != null) {
            mActivityRef = activity;

            // Get root ViewGroup (all view hierarchy is moved there)
            mViewRoot = (ViewGroup) activity.findViewById(android.R.id.content).getParent();

            // Save current content view of the activity, because we must find place for our navbar
            View contentView = mViewRoot.getChildAt(1);
            // The child at index 1 of the root is taken as the content view, so the root must have
            // at least two children. It is detached so it can be added again after the bar.
            mViewRoot.removeViewAt(1);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            RelativeLayout holder = new RelativeLayout(activity);
            holder.setLayoutParams(layoutParams);

            // Add nav bar above content view
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            // With a non-null root, inflate attaches the layout to holder and returns holder, so
            // toolbarXml is the RelativeLayout that contains the bar.
            View toolbarXml = layoutInflater.inflate(R.layout.cux_nav_bar_view, holder);

            // Integrate toolbar with actionbar
            Toolbar toolbar = (Toolbar) toolbarXml.findViewById(R.id.nav_bar_toolbar);
            // From here on, the activity's support action bar calls act on this toolbar.
            activity.setSupportActionBar(toolbar);

            // Set title
            TextView tvTitle = (TextView) toolbarXml.findViewById(R.id.nav_bar_title);
            if (tvTitle != null && title != null) {
                tvTitle.setText(title);
            }

            // Add views back
            if (toolbarXml != null) {
                // Both views go to the end of the root's child list, and the bar is added first so
                // it comes before the content.
                mViewRoot.addView(toolbarXml);
                mViewRoot.addView(contentView);

                // Register the views we need callbacks on
                profileIcon = (SimpleDraweeView) toolbarXml.findViewById(R.id.nav_bar_profile_icon);
                if (profileIcon != null) {
                    // Both icons use this object as their click listener, and onClick tells them
                    // apart by view id.
                    profileIcon.setOnClickListener(this);
                }

                View searchIcon = toolbarXml.findViewById(R.id.nav_bar_search_icon);
                if (searchIcon != null) {
                    searchIcon.setOnClickListener(this);
                }
            }
        }
    }

    public void disableSearch() {
        // The icon is looked up under the root on each call rather than kept as a field. GONE also
        // gives up its layout space, unlike INVISIBLE.
        View v = mViewRoot.findViewById(R.id.nav_bar_search_icon);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    public void enableSearch() {
        View v = mViewRoot.findViewById(R.id.nav_bar_search_icon);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks do nothing, including the search launch.
        if (mListener != null) {
            if (v.getId() == R.id.nav_bar_profile_icon) {
                mListener.onProfileClicked();
            } else if (v.getId() == R.id.nav_bar_search_icon) {
                mListener.onSearchClicked();
                // Runs after the listener and opens the activity's search UI with no initial
                // query, no app data and a non-global search.
                mActivityRef.startSearch(null, false, null, false);
            }
        }
    }
}
