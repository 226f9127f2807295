/*
 * Binds a six-view logout dialog layout (title, message, yes and no buttons, an anchor, and a
 * root) to six nullable variables: visibility, title, message, two button labels and a
 * LogoutActions handler. Each setter stores its value, sets one bit in a shared dirty mask and
 * asks for a rebind. executeBindings later snapshots and clears that mask and pushes only the
 * changed values into the views. The dirty mask is read and written under the instance lock. Click
 * listeners are cached objects that forward to the current LogoutActions.
 */
package tv.zalvetra.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.razer.wifi.R;
import com.tallavik.cux.dialogs.databinding.LogoutActions;

public class DialogLogoutBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only the anchor view is looked up by resource id, into slot 5 of the bindings array;
        // mapBindings fills the other five slots from the layout's own binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dialog_yes_no_anchor, 5);
    }
    // views
    @NonNull
    public final View dialogYesNoAnchor;
    @NonNull
    public final TextView dialogYesNoMessage;
    @NonNull
    public final Button dialogYesNoNoButton;
    @NonNull
    public final TextView dialogYesNoTitle;
    @NonNull
    public final Button dialogYesNoYesButton;
    @NonNull
    private final RelativeLayout rootLayout;
    // variables
    private LogoutActions mActions;
    private Integer mNoText;
    private Integer mYesText;
    private Integer mTitle;
    private String mMessage;
    private Boolean mIsVisible;
    // listeners
    private OnClickListenerImpl mActionsOnYesClickListener;
    private OnClickListenerImpl1 mActionsOnNoClickListener;

    /**
     * The constructor calls invalidateAll, which overwrites this all-ones start value with exactly
     * 0x40.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public DialogLogoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The 6 is the slot count: slots 0 through 4 are root, title, message, no button and yes
        // button, and slot 5 is the anchor.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.dialogYesNoAnchor = (View) bindings[5];
        this.dialogYesNoMessage = (TextView) bindings[2];
        // Clears the tag the layout placed on this view once the view has been captured into its
        // field.
        this.dialogYesNoMessage.setTag(null);
        this.dialogYesNoNoButton = (Button) bindings[3];
        this.dialogYesNoNoButton.setTag(null);
        this.dialogYesNoTitle = (TextView) bindings[1];
        this.dialogYesNoTitle.setTag(null);
        this.dialogYesNoYesButton = (Button) bindings[4];
        this.dialogYesNoYesButton.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x40 is part of every mask tested in executeBindings, so this one bit makes
                // the next pass refresh every view, not just changed ones.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a setter or invalidateAll ran since the last executeBindings,
            // which resets the mask to zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // The numeric ids match the ones each setter passes to notifyPropertyChanged. A
            // variable of the wrong type fails the cast with ClassCastException; an unknown id
            // returns false and changes nothing.
            if (1 == variableId) {
                setActions((LogoutActions) variable);
            }
            else if (7 == variableId) {
                setNoText((Integer) variable);
            }
            else if (11 == variableId) {
                setYesText((Integer) variable);
            }
            else if (9 == variableId) {
                setTitle((Integer) variable);
            }
            else if (5 == variableId) {
                setMessage((String) variable);
            }
            else if (4 == variableId) {
                setIsVisible((Boolean) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setIsVisible(@Nullable Boolean IsVisible) {
        this.mIsVisible = IsVisible;
        synchronized(this) {
            // Setting a bit with OR keeps the flags of other setters that have not been bound yet.
            // For example, setTitle then setMessage before a rebind leaves 0x30.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Nullable
    public Boolean getIsVisible() {
        return mIsVisible;
    }
    public void setYesText(@Nullable Integer YesText) {
        this.mYesText = YesText;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Nullable
    public Integer getYesText() {
        return mYesText;
    }
    public void setActions(@Nullable LogoutActions Actions) {
        this.mActions = Actions;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public LogoutActions getActions() {
        return mActions;
    }
    public void setNoText(@Nullable Integer NoText) {
        this.mNoText = NoText;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Nullable
    public Integer getNoText() {
        return mNoText;
    }
    public void setTitle(@Nullable Integer Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Nullable
    public Integer getTitle() {
        return mTitle;
    }
    public void setMessage(@Nullable String Message) {
        this.mMessage = Message;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Nullable
    public String getMessage() {
        return mMessage;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is copied and zeroed in one locked step, so a setter that runs during this
            // pass marks a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int titleVisibility = 0;
        int noText = 0;
        int yesText = 0;
        int title = 0;
        View.OnClickListener actionsOnYesClickedListener = null;
        View.OnClickListener actionsOnNoClickedListener = null;
        java.lang.Boolean isVisible = mIsVisible;
        java.lang.Integer yesText1 = mYesText;
        LogoutActions actions = mActions;
        java.lang.Integer noText1 = mNoText;
        java.lang.Integer title1 = mTitle;
        java.lang.String message = mMessage;

        // Example: after only setIsVisible, the snapshot is 0x1 and passes this 0x41 test, while
        // the 0x42 to 0x60 tests give zero, so only the title's visibility is touched.
        if ((dirtyFlags & 0x41L) != 0) {
                // A null Boolean unboxes to false here, so an unset isVisible hides the title.
                boolean isVisibleValue = DynamicUtil.safeUnbox(isVisible);
                if((dirtyFlags & 0x41L) != 0) {
                    if(isVisibleValue) {
                            dirtyFlags |= 0x100L;
                    } else {
                            dirtyFlags |= 0x80L;
                    }
                }
                // 0 = View.VISIBLE, 8 = View.GONE
                if(isVisibleValue) {
                    // The title stays VISIBLE (0) for true and is GONE (8) for false.
                    titleVisibility = 0;
                } else {
                    titleVisibility = 8;
                }
        }
        if ((dirtyFlags & 0x42L) != 0) {
                // A null Integer unboxes to 0, which is then passed to setText as a resource id.
                yesText = DynamicUtil.safeUnbox(yesText1);
        }
        // When actions is null this block is skipped, both listener locals stay null, and the
        // later 0x44 step clears the click listeners on both buttons.
        if ((dirtyFlags & 0x44L) != 0 && actions != null) {
                // reuse the cached listener instances
                if (mActionsOnYesClickListener == null) {
                    // One listener object per button is created lazily and reused; only its target
                    // LogoutActions is replaced on each pass.
                    mActionsOnYesClickListener = new OnClickListenerImpl();
                }
                actionsOnYesClickedListener = mActionsOnYesClickListener.setValue(actions);
                if (mActionsOnNoClickListener == null) {
                    mActionsOnNoClickListener = new OnClickListenerImpl1();
                }
                actionsOnNoClickedListener = mActionsOnNoClickListener.setValue(actions);
        }
        if ((dirtyFlags & 0x48L) != 0) {
                noText = DynamicUtil.safeUnbox(noText1);
        }
        if ((dirtyFlags & 0x50L) != 0) {
                title = DynamicUtil.safeUnbox(title1);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            // The message is the only plain String; the other texts are resource ids given to
            // setText(int).
            TextViewBindingAdapter.setText(this.dialogYesNoMessage, message);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            // The no button forwards to onNoClicked and the yes button forwards to onYesClicked,
            // through the two listener classes.
            this.dialogYesNoNoButton.setOnClickListener(actionsOnNoClickedListener);
            this.dialogYesNoYesButton.setOnClickListener(actionsOnYesClickedListener);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            this.dialogYesNoNoButton.setText(noText);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            this.dialogYesNoTitle.setText(title);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            this.dialogYesNoTitle.setVisibility(titleVisibility);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            this.dialogYesNoYesButton.setText(yesText);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private LogoutActions value;
        public OnClickListenerImpl setValue(LogoutActions value) {
            this.value = value;
            // Returning null lets the caller clear the button's listener rather than install this
            // stub.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onYesClicked(arg0);
        }
    }
    /**
     * Same as OnClickListenerImpl, but forwards to onNoClicked.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private LogoutActions value;
        public OnClickListenerImpl1 setValue(LogoutActions value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onNoClicked(arg0);
        }
    }
    @NonNull
    public static DialogLogoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent and lets DataBindingUtil inflate and
        // attach according to attachToRoot.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogLogoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<DialogLogoutBinding>inflate(inflater, R.layout.cux_dialog_logout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogLogoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogLogoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then binds through the tag-checked bind
        // method.
        return bind(inflater.inflate(R.layout.cux_dialog_logout, null, false), bindingComponent);
    }
    @NonNull
    public static DialogLogoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogLogoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view whose tag is exactly this layout marker is accepted; a view from any other
        // layout, or with no tag, throws RuntimeException before any fields are read.
        if (!"layout/cux_dialog_logout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // Building the binding through the constructor maps the views, clears their tags and
        // schedules a full first bind.
        return new DialogLogoutBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): isVisible
        flag 1 (0x2L): yesText
        flag 2 (0x4L): actions
        flag 3 (0x8L): noText
        flag 4 (0x10L): title
        flag 5 (0x20L): message
        flag 6 (0x40L): null
    flag mapping end*/
}
