/*
 * Binds the profile header layout to two variables: an actions object that supplies click handlers
 * and editability, and a user record that supplies the nickname and email. Each setter stores its
 * value, sets a dirty bit and requests a rebind. executeBindings then updates only the views whose
 * inputs changed. No fields are observed, so only the setters and invalidateAll schedule work.
 * Clicks go through two reusable listener objects that forward to the current actions. Static
 * inflate and bind helpers create the binding from a new view or from an existing one carrying
 * this layout's tag.
 */
package com.tallavik.cux.databinding;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallavik.cux.R;

public class ProfileHeaderBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These three views carry ids rather than binding tags, so they are looked up by id into
        // slots 5 to 7 of eight slots. No layouts are included.
        sViewsWithIds.put(R.id.profile_header_root, 5);
        sViewsWithIds.put(R.id.nav_header_avatar_wrapper, 6);
        sViewsWithIds.put(R.id.nav_header_progress, 7);
    }
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.FrameLayout mRootLayout;
    public final com.facebook.drawee.view.SimpleDraweeView navHeaderAvatar;
    public final android.widget.FrameLayout navHeaderAvatarWrapper;
    public final android.support.design.widget.FloatingActionButton navHeaderCameraButton;
    public final android.widget.TextView navHeaderEmail;
    public final com.makeramen.roundedimageview.RoundedImageView navHeaderProgress;
    public final android.widget.TextView navHeaderUsername;
    public final com.facebook.drawee.view.SimpleDraweeView profileHeaderRoot;
    // variables
    private com.tallavik.cux.activity.profile.ProfileHeaderActions mActions;
    private com.tallavik.android.synapsesdk.UserDataV7 mUser;
    // listeners
    private com.tallavik.cux.databinding.ProfileHeaderBinding.OnClickListenerImpl mProfilePictureClickListener;
    private com.tallavik.cux.databinding.ProfileHeaderBinding.OnClickListenerImpl1 mEditProfilePictureListener;

    public ProfileHeaderBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, which is why onFieldChange has no cases and always returns
        // false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.mRootLayout = (android.widget.FrameLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.navHeaderAvatar = (com.facebook.drawee.view.SimpleDraweeView) bindings[1];
        this.navHeaderAvatar.setTag(null);
        // navHeaderAvatarWrapper, navHeaderProgress and profileHeaderRoot are found by id and
        // exposed, but nothing here binds them, so their tags are not cleared.
        this.navHeaderAvatarWrapper = (android.widget.FrameLayout) bindings[6];
        this.navHeaderCameraButton = (android.support.design.widget.FloatingActionButton) bindings[2];
        this.navHeaderCameraButton.setTag(null);
        this.navHeaderEmail = (android.widget.TextView) bindings[4];
        this.navHeaderEmail.setTag(null);
        this.navHeaderProgress = (com.makeramen.roundedimageview.RoundedImageView) bindings[7];
        this.navHeaderUsername = (android.widget.TextView) bindings[3];
        this.navHeaderUsername.setTag(null);
        this.profileHeaderRoot = (com.facebook.drawee.view.SimpleDraweeView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the full-invalidate bit only. Masks 0x5 and 0x6 below both include it, so
                // the next pass refreshes every bound view.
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

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // Id 1 maps to actions and id 10 to user. Anything else returns false and changes
            // nothing.
            switch(variableId) {
                case 1 :
                    setActions((com.tallavik.cux.activity.profile.ProfileHeaderActions) variable);
                    break;
                case 10 :
                    setUser((com.tallavik.android.synapsesdk.UserDataV7) variable);
                    break;
                default:
                    variableSet = false;
                    break;
            }
        return variableSet;
    }

    public void setActions(com.tallavik.cux.activity.profile.ProfileHeaderActions Actions) {
        this.mActions = Actions;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Property listeners hear id 1 for actions and id 10 for user, the same ids that
        // setVariable accepts.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public com.tallavik.cux.activity.profile.ProfileHeaderActions getActions() {
        return mActions;
    }
    public void setUser(com.tallavik.android.synapsesdk.UserDataV7 User) {
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    public com.tallavik.android.synapsesdk.UserDataV7 getUser() {
        return mUser;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read and zeroed inside one lock, so a setter racing with this pass sets new bits
            // that trigger another pass rather than being wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stay in force when a variable is null: not editable, no listeners, GONE,
        // and null texts.
        boolean actionsIsEditable = false;
        android.view.View.OnClickListener actionsOnProfilePictureClickProfileNavHeaderEdComTallavikCuxDatabindingProfileHeaderBindingProfilePictureClickListener = null;
        com.tallavik.cux.activity.profile.ProfileHeaderActions actions = mActions;
        com.tallavik.android.synapsesdk.LoginData userGetPrimaryEmailLoginDataNull = null;
        int actionsIsEditableViewVISIBLEViewGONE = 0;
        com.tallavik.android.synapsesdk.UserDataV7 user = mUser;
        android.view.View.OnClickListener actionsOnEditProfilePictureProfileNavHeaderEdComTallavikCuxDatabindingProfileHeaderBindingEditProfilePictureClickListener = null;
        java.lang.String userGetNickname = null;
        java.lang.String userGetPrimaryEmailLogin = null;

        // Taken for the actions bit or the full bit. With actions null, both listeners stay null,
        // so the avatar and camera button lose their click handlers and the camera button is
        // hidden.
        if ((dirtyFlags & 0x5L) != 0) {



                if (actions != null) {
                    // read actions.isEditable()
                    actionsIsEditable = actions.isEditable();
                    // read actions::onProfilePictureClick
                    if (mProfilePictureClickListener == null) {
                        mProfilePictureClickListener = new OnClickListenerImpl();
                    }
                    // setValue hands back the same cached instance for a non-null target, so
                    // repeated binds do not allocate new listeners.
                    actionsOnProfilePictureClickProfileNavHeaderEdComTallavikCuxDatabindingProfileHeaderBindingProfilePictureClickListener = mProfilePictureClickListener.setValue(actions);
                    // read actions::onEditProfilePicture
                    if (mEditProfilePictureListener == null) {
                        mEditProfilePictureListener = new OnClickListenerImpl1();
                    }
                    actionsOnEditProfilePictureProfileNavHeaderEdComTallavikCuxDatabindingProfileHeaderBindingEditProfilePictureClickListener = mEditProfilePictureListener.setValue(actions);
                }

            if ((dirtyFlags & 0x5L) != 0) {
                if (actionsIsEditable) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read actions.isEditable() ? View.VISIBLE : View.GONE
                actionsIsEditableViewVISIBLEViewGONE = ((actionsIsEditable) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Taken for the user bit or the full bit. When only actions changed (0x1), this block is
        // skipped and the texts are kept.
        if ((dirtyFlags & 0x6L) != 0) {



                if (user != null) {
                    // read user.GetPrimaryEmail()
                    userGetPrimaryEmailLoginDataNull = user.GetPrimaryEmail();
                    // read user.GetNickname()
                    userGetNickname = user.GetNickname();
                }


                // Checked on its own because a user may have no primary email. The email text then
                // becomes null while the nickname is still shown.
                if (userGetPrimaryEmailLoginDataNull != null) {
                    // read user.GetPrimaryEmail().Login
                    userGetPrimaryEmailLogin = userGetPrimaryEmailLoginDataNull.Login;
                }
        }
        // Listener and visibility writes run only when actions or the full bit changed, and text
        // writes only when user or the full bit changed.
        if ((dirtyFlags & 0x5L) != 0) {

            this.navHeaderAvatar.setOnClickListener(actionsOnProfilePictureClickProfileNavHeaderEdComTallavikCuxDatabindingProfileHeaderBindingProfilePictureClickListener);
            this.navHeaderCameraButton.setOnClickListener(actionsOnEditProfilePictureProfileNavHeaderEdComTallavikCuxDatabindingProfileHeaderBindingEditProfilePictureClickListener);
            this.navHeaderCameraButton.setVisibility(actionsIsEditableViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.navHeaderEmail, userGetPrimaryEmailLogin);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.navHeaderUsername, userGetNickname);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.tallavik.cux.activity.profile.ProfileHeaderActions value;
        public OnClickListenerImpl setValue(com.tallavik.cux.activity.profile.ProfileHeaderActions value) {
            this.value = value;
            // Returning null for a null target means the view's listener is cleared rather than
            // set to a handler with nothing to call.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onProfilePictureClick(arg0);
        }
    }
    /**
     * Same pattern as OnClickListenerImpl, forwarding camera button clicks to
     * onEditProfilePicture.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.tallavik.cux.activity.profile.ProfileHeaderActions value;
        public OnClickListenerImpl1 setValue(com.tallavik.cux.activity.profile.ProfileHeaderActions value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onEditProfilePicture(arg0);
        }
    }
    /* flag mapping
        flag 0 (0x1L): actions
        flag 1 (0x2L): user
        flag 2 (0x4L): null
        flag 3 (0x8L): actions.isEditable() ? View.VISIBLE : View.GONE
        flag 4 (0x10L): actions.isEditable() ? View.VISIBLE : View.GONE
    flag mapping end*/

    public static ProfileHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Falls back to the default binding component when none is given.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // With a parent, DataBindingUtil inflates cux_profile_header and attaches it only if
        // attachToRoot is true.
        return DataBindingUtil.<ProfileHeaderBinding>inflate(inflater, R.layout.cux_profile_header, root, attachToRoot, bindingComponent);
    }
    public static ProfileHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileHeaderBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Without a parent, the view is inflated detached and then passes through bind's tag
        // check.
        return bind(inflater.inflate(R.layout.cux_profile_header, null, false), bindingComponent);
    }
    public static ProfileHeaderBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileHeaderBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag does not mark it as this layout's root, so a wrong view fails
        // at once with its actual tag in the message.
        if (!"layout/cux_profile_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileHeaderBinding(bindingComponent, view);
    }
}
