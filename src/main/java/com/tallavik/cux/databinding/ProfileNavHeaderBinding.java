/*
 * Wraps the profile navigation header layout. It holds typed references to the header's views and
 * writes two bound values into them: an actions object that sets the camera button's click handler
 * and visibility, and a user object whose id string fills a text view. Each setter records which
 * value changed as a bit in mDirtyFlags and asks for a rebind. executeBindings later takes a
 * snapshot of those bits and updates only the views that depend on the changed value. Instances
 * come from the static inflate or bind methods, and both require the root view to carry this
 * layout's tag.
 */
package com.tallavik.cux.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class ProfileNavHeaderBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to their slots in the array that mapBindings fills. Slots 0 to 2 are missing
     * here because those views are found through their tags instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(com.razer.wifi.R.id.profile_nav_header_background, 3);
        sViewsWithIds.put(com.tallavik.cux.R.id.nav_header_avatar_wrapper, 4);
        sViewsWithIds.put(com.razer.wifi.R.id.profile_nav_header_avatar, 5);
        sViewsWithIds.put(com.tallavik.cux.R.id.profile_nav_progress_iv, 6);
        sViewsWithIds.put(com.razer.wifi.R.id.profile_nav_header_nickname, 7);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout navHeaderRoot;
    @NonNull
    public final android.widget.FrameLayout navHeaderAvatarWrapper;
    @NonNull
    public final com.facebook.drawee.view.SimpleDraweeView profileNavHeaderAvatar;
    @NonNull
    public final com.facebook.drawee.view.SimpleDraweeView profileNavHeaderBackground;
    @NonNull
    public final android.widget.ImageView profileNavHeaderCameraButton;
    @NonNull
    public final android.widget.TextView profileNavHeaderNickname;
    @NonNull
    public final android.widget.TextView profileNavHeaderRazerId;
    @NonNull
    public final com.makeramen.roundedimageview.RoundedImageView profileNavProgressIv;
    // variables
    private com.tallavik.cux.activity.profile.ProfileHeaderActions mActions;
    private com.tallavik.android.synapsesdk.UserDataV7 mUser;
    // listeners
    private OnClickListenerImpl mActionsOnEditProfilePictureAndroidViewViewOnClickListener;
    /**
     * Bit 0x1 means actions changed, 0x2 means user changed and 0x4 means everything is invalid.
     * Starting at -1 sets every bit, so hasPendingBindings reports true before the first
     * executeBindings.
     */
    private long mDirtyFlags = -1L;

    /**
     * An array of 8 covers slots 0 to 7. The tagged views at slots 0, 1 and 2 have their tags
     * cleared once they are found, and invalidateAll then schedules the first full bind.
     */
    public ProfileNavHeaderBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.navHeaderRoot = (android.widget.FrameLayout) bindings[0];
        this.navHeaderRoot.setTag(null);
        this.navHeaderAvatarWrapper = (android.widget.FrameLayout) bindings[4];
        this.profileNavHeaderAvatar = (com.facebook.drawee.view.SimpleDraweeView) bindings[5];
        this.profileNavHeaderBackground = (com.facebook.drawee.view.SimpleDraweeView) bindings[3];
        this.profileNavHeaderCameraButton = (android.widget.ImageView) bindings[1];
        this.profileNavHeaderCameraButton.setTag(null);
        this.profileNavHeaderNickname = (android.widget.TextView) bindings[7];
        this.profileNavHeaderRazerId = (android.widget.TextView) bindings[2];
        this.profileNavHeaderRazerId.setTag(null);
        this.profileNavProgressIv = (com.makeramen.roundedimageview.RoundedImageView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only 0x4 still gives a full pass because it falls inside both masks that
                // executeBindings tests: 0x4 & 0x5 and 0x4 & 0x6 are both nonzero.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for any id other than 1 or 10. A matching id with an object of the wrong type
     * fails the cast with ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setActions((com.tallavik.cux.activity.profile.ProfileHeaderActions) variable);
        }
        else if (10 == variableId) {
            setUser((com.tallavik.android.synapsesdk.UserDataV7) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActions(@Nullable com.tallavik.cux.activity.profile.ProfileHeaderActions Actions) {
        this.mActions = Actions;
        synchronized(this) {
            // Bit 0x1 refreshes only the camera button, since 0x1 & 0x6 is zero and the id text is
            // skipped.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public com.tallavik.cux.activity.profile.ProfileHeaderActions getActions() {
        return mActions;
    }
    public void setUser(@Nullable com.tallavik.android.synapsesdk.UserDataV7 User) {
        this.mUser = User;
        synchronized(this) {
            // Bit 0x2 refreshes only the id text, since 0x2 & 0x5 is zero.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Nullable
    public com.tallavik.android.synapsesdk.UserDataV7 getUser() {
        return mUser;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the bits under the lock means a setter called while bindings run
        // sets fresh bits and gets its own later pass, instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean actionsIsEditable = false;
        com.tallavik.cux.activity.profile.ProfileHeaderActions actions = mActions;
        java.lang.String userGetRazerId = null;
        int actionsIsEditableProfileNavHeaderCameraButtonAndroidVisibilityGoneVisibleGone = 0;
        com.tallavik.android.synapsesdk.UserDataV7 user = mUser;
        android.view.View.OnClickListener actionsOnEditProfilePictureAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x5L) != 0) {



                // With null actions, isEditable stays false and the listener stays null, so the
                // button ends up GONE with no click listener.
                if (actions != null) {
                    // read actions.isEditable()
                    actionsIsEditable = actions.isEditable();
                }
                // The listener object is created once and then reused; setValue points it at the
                // current actions object and returns it.
                if (actions != null) {
                    // read actions::onEditProfilePicture
                    actionsOnEditProfilePictureAndroidViewViewOnClickListener = (((mActionsOnEditProfilePictureAndroidViewViewOnClickListener == null) ? (mActionsOnEditProfilePictureAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mActionsOnEditProfilePictureAndroidViewViewOnClickListener).setValue(actions));
                }
            if((dirtyFlags & 0x5L) != 0) {
                if(actionsIsEditable) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // read actions.isEditable() ? View.VISIBLE : View.GONE
                actionsIsEditableProfileNavHeaderCameraButtonAndroidVisibilityGoneVisibleGone = ((actionsIsEditable) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x6L) != 0) {



                // A null user leaves the string null, which clears the id text view.
                if (user != null) {
                    // read user.GetRazerId()
                    userGetRazerId = user.GetRazerId();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {

            this.profileNavHeaderCameraButton.setOnClickListener(actionsOnEditProfilePictureAndroidViewViewOnClickListener);
            this.profileNavHeaderCameraButton.setVisibility(actionsIsEditableProfileNavHeaderCameraButtonAndroidVisibilityGoneVisibleGone);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.profileNavHeaderRazerId, userGetRazerId);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.tallavik.cux.activity.profile.ProfileHeaderActions value;
        /**
         * Returns null when given null, so the caller sets no listener rather than one whose
         * onClick would dereference a null value.
         */
        public OnClickListenerImpl setValue(com.tallavik.cux.activity.profile.ProfileHeaderActions value) {
            this.value = value;
            return value == null ? null : this;
        }
        /**
         * Forwards the clicked view to whichever actions object was set by the most recent binding
         * pass.
         */
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onEditProfilePicture(arg0); 
        }
    }
    @NonNull
    public static ProfileNavHeaderBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ProfileNavHeaderBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ProfileNavHeaderBinding>inflate(inflater, com.tallavik.cux.R.layout.cux_profile_nav_header, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ProfileNavHeaderBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ProfileNavHeaderBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then checks and wraps the view through
        // bind.
        return bind(inflater.inflate(com.tallavik.cux.R.layout.cux_profile_nav_header, null, false), bindingComponent);
    }
    @NonNull
    public static ProfileNavHeaderBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ProfileNavHeaderBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Any view whose tag is not this layout's marker, including one with a null tag, is
        // rejected with a RuntimeException before any view lookup.
        if (!"layout/cux_profile_nav_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileNavHeaderBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): actions
        flag 1 (0x2L): user
        flag 2 (0x4L): null
        flag 3 (0x8L): actions.isEditable() ? View.VISIBLE : View.GONE
        flag 4 (0x10L): actions.isEditable() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
