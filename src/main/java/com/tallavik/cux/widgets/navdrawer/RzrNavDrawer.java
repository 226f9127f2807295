package com.tallavik.cux.widgets.navdrawer;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.profile.ProfileHeaderActions;
import com.tallavik.cux.activity.profile.ProfilePicture;
import com.tallavik.cux.databinding.NavDrawerViewBinding;
import com.tallavik.cux.databinding.ProfileHeaderBinding;
import com.tallavik.cux.utils.Utils;

/**
 * This is a navigation drawer used for the main screens of the app (home, profile, about).
 * The nav drawer contains a fixed header (profile pic) and navigation menu items.
 * The menu items are automatically inserted in the RecyclerView for the application to customize
 * them.
 */
public class RzrNavDrawer extends DrawerLayout {
    /**
     * Drawer for the main screens. On construction it takes the activity's content view and wraps
     * itself around it.
     */
    ProfileHeaderBinding mProfileHeaderBinding;
    private NavDrawerViewBinding mBinding;
    ProfilePicture mPicture;
    NavData mNavData;

    /**
     * Ids 0 to 2 are reserved for the default items. Every addNavItem rejects an id of 2 or less,
     * and that includes negative ids.
     */
    public static final int NAV_ITEM_HOME = 0;
    public static final int NAV_ITEM_PROFILE = 1;
    public static final int NAV_ITEM_ABOUT = 2;

    public RzrNavDrawer(AppCompatActivity activity) {
        super(activity);
        init(activity);
    }

    private RzrNavDrawer(AppCompatActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        init(activity);
    }

    private RzrNavDrawer(AppCompatActivity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
        init(activity);
    }

    private void init(Context context) {
        // Always true with these constructors. If it were false, every field would stay null.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            mNavData = new NavData();

            ViewGroup mViewRoot = (ViewGroup) activity.findViewById(android.R.id.content);
            // Assumes the activity's content view is already set, because child 0 is taken out of
            // the content frame.
            View contentView = mViewRoot.getChildAt(0);
            mViewRoot.removeViewAt(0);

            // The drawer panel is 300dp wide, full height, and slides in from the start edge.
            LayoutParams layoutParams = new LayoutParams(
                    Utils.dpToPixel(300.0F), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.START;

            LinearLayout holder = new LinearLayout(activity);
            holder.setLayoutParams(layoutParams);

            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View mProfileHeaderView = layoutInflater.inflate(R.layout.cux_nav_drawer_view, holder);

            // DrawerLayout needs the main content first and the drawer panel after it.
            addView(contentView);
            addView(mProfileHeaderView);

            // This view has no parent yet, so getRootView() is this drawer. It now fills the
            // content frame.
            mViewRoot.addView(getRootView());

            View mCameraButton = mProfileHeaderView.findViewById(R.id.nav_header_camera_button);
            if (mCameraButton != null) {
                // The camera button in the header is always hidden in the drawer.
                mCameraButton.setVisibility(GONE);
            }

            setClickable(true);

            // home_nav_view has to be a data-binding layout, or the cast fails.
            mBinding = (NavDrawerViewBinding) DataBindingUtil.bind(mProfileHeaderView.findViewById(R.id.home_nav_view));
            mProfileHeaderBinding = mBinding.homeNavHeader;

            mPicture = new ProfilePicture(mProfileHeaderBinding);

            // Insert default navigation menu items
            mNavData.adapter.add(NAV_ITEM_HOME, R.string.cux_nav_item_home_title);
            mNavData.adapter.add(NAV_ITEM_PROFILE, R.string.profile_section_title);
            mNavData.adapter.add(NAV_ITEM_ABOUT, R.string.cux_about_activity_label);

            mBinding.setNav(mNavData);
        }
    }

    /**
     * Sets header user profile data
     * @param model Razer UserDataV7 model
     */
    public void setUserData(UserDataV7 model) {
        // Passes the user to the header's ProfilePicture.
        mPicture.setUser(model);
    }

    /**
     * The used ProfileHeaderActions to provide callbacks for the user profile picture
     * @param actions Implementing class
     */
    public void setProfileHeaderActions(ProfileHeaderActions actions) {
        // Actions go to both the picture and the header binding, so both get the same callbacks.
        mPicture.setActions(actions);
        mProfileHeaderBinding.setActions(actions);
    }

    /**
     * Only closes when open. open() likewise only opens when closed.
     */
    public void close() {
        if (isDrawerOpen(Gravity.START)) {
            closeDrawer(Gravity.START);
        }
    }

    public void open() {
        if (!isDrawerOpen(Gravity.START)) {
            openDrawer(Gravity.START);
        }
    }

    public boolean isOpen() {
        return isDrawerOpen(Gravity.START);
    }

    /**
     * Sets the navigation menu items callback. Implement the interface and pass
     * the object along to this method in order to be notified when profile items are clicked.
     * @param listener A class that implements OnNavItemClickedListener
     */
    public void setOnNavItemClickedListener(OnNavItemClickedListener listener) {
        mNavData.adapter.setListener(listener);
        // Binds the nav data again after the adapter's listener changes.
        mBinding.setNav(mNavData);
    }

    /**
     * Sets the active navigation drawer item by calling this method outside of the UI.
     * @param itemId The NavDrawerItem ID to be highlighted in the menu
     */
    public void setActiveNavItem(int itemId) {
        int pos = mNavData.adapter.getItemPositionById(itemId);
        // An unknown id gives pos -1 and returns without any change. Otherwise the listener fires
        // as if the item had been clicked.
        if (pos < 0 || mNavData.adapter.getItemCount() == 0 || mNavData.adapter.getItemCount() <= pos) {
            return;
        } else {
            mNavData.adapter.setSelectedIndex(pos);
        }
    }

    public void addNavItem(int id, @StringRes int titleResourceId, int position) {
        if (id <= NAV_ITEM_ABOUT) {
            throw new IllegalArgumentException("Illegal id - used by default items.");
        } else if (position < 0) {
            // Only this overload checks for a negative position. The others pass it straight to
            // ArrayList, which throws IndexOutOfBoundsException when it is out of range.
            throw new IllegalArgumentException("Position must be greater than 0!");
        }

        mNavData.adapter.addAtPosition(id, titleResourceId, position);
    }

    public void addNavItem(int id, @StringRes int titleResourceId) {
        if (id <= NAV_ITEM_ABOUT) {
            throw new IllegalArgumentException("Illegal id - used by default items.");
        }

        // This item has no icon (icon 0), so its icon view is hidden.
        mNavData.adapter.add(id, titleResourceId);
    }

    public void addNavItem(int id, @StringRes int titleResourceId, @DrawableRes int iconResourceId,
                           int position) {
        if (id <= NAV_ITEM_ABOUT) {
            throw new IllegalArgumentException("Illegal id - used by default items.");
        }

        mNavData.adapter.addAtPosition(id, titleResourceId, iconResourceId, position);
    }

    /**
     * The NavItem must be non-null. Unlike the other overloads, this one keeps its focusable
     * setting.
     */
    public void addNavItem(NavItem newItem) {
        if (newItem.getId() <= NAV_ITEM_ABOUT) {
            throw new IllegalArgumentException("Illegal id - used by default items.");
        }

        mNavData.adapter.addCustom(newItem);
    }

    public void addNavItem(NavItem newItem, int position) {
        if (newItem.getId() <= NAV_ITEM_ABOUT) {
            throw new IllegalArgumentException("Illegal id - used by default items.");
        }

        mNavData.adapter.addCustomAtPosition(newItem, position);
    }

    public void removeAllItems() {
        // This also removes the default Home, Profile and About items.
        mNavData.adapter.removeAll();
    }
}
