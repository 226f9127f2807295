/*
 * Shows a dialog asking the user to verify an email address, listing the features that need
 * verification, and closes it once a background check finds that address verified. createInstance
 * puts the email and a FeatureItem array into the arguments. onCreateView reads them, picks the
 * body text by feature count and fills a RecyclerView through FeatureRecycler and
 * FeatureItemVeiwHolder. Each onResume binds ProfilePubsubListener, whose connection registers
 * this dialog as a profile observer, and starts the verification check. onPause unregisters,
 * unbinds and cancels a running check. The resend button goes through VerifyAccountPresenter,
 * which answers through the VerifyAccountView methods below.
 */
package com.tallavik.cux.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.AuthenticationException;
import com.tallavik.android.synapsesdk.CopException;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.LoginData;
import com.tallavik.android.synapsesdk.LoginIDNotVerifiedException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.R;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.components.CuxV2AccentedStroke3Dp;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.VerifyAccountPresenter;
import com.tallavik.cux.services.ProfilePubsubListener;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.VerifyAccountView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FragmentVerifyEmailDialog extends DialogFragment
    implements ProfilePubsubListener.IProfileChange, VerifyAccountView
{

    /**
     * Registration as a profile observer waits until the service connects. onServiceDisconnected
     * only runs when the connection is lost, not on unbindService, so onPause also removes the
     * observer itself.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            ProfilePubsubListener.getInstance().addProfileChangeObserver(FragmentVerifyEmailDialog.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            ProfilePubsubListener.getInstance().removeProfileChangeObserver(FragmentVerifyEmailDialog.this);
        }
    };
    /**
     * onOkay hands over the dialog and leaves dismissing it to the host. onEmailVerified comes
     * from the background check or a pubsub event. onDismiss fires on every dismissal, including
     * the dismiss() that follows onEmailVerified.
     */
    public interface OnConfirmListener {
        void onOkay(DialogFragment dialog);
        void onEmailVerified();
        void onDismiss();
    }
    private TextView title;
    private TextView body;
    private TextView sent;
    private TextView tryAgain;
    private CuxV2AccentedButton cancel;
    private CuxV2AccentedButton okay;
    private CuxV2AccentedButton okayButton;
    private CuxV2AccentedStroke3Dp resendButton;
    private RecyclerView recycler;
    private OnConfirmListener mListener;
    private VerifyAccountPresenter presenter;
    private View parent;
    private String email;
    /**
     * The check started by the latest onResume, kept so onPause can cancel it while it is still
     * running.
     */
    private AsyncTask lastTask;

    /**
     * Starts as the cached user data in onResume and is replaced by the fresh copy when the
     * background refetch succeeds. onEmailVerify reuses its UUID.
     */
    UserDataV7 dataV7;

    private static final int TYPE_CONFIRM = 0;
    private static final int TYPE_ERROR = 1;

    private int type;

    /**
     * Needs the arguments from createInstance: without them getArguments() is null and reading the
     * email throws.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        email = bundle.getString("email");

        // Inflated with no parent, so the root layout's size attributes are not applied; onResume
        // sets the dialog width on the window instead.
        parent = inflater.inflate(R.layout.cux_dialog_verify_email, null);
        title = (TextView) parent.findViewById(R.id.title);
        body = (TextView) parent.findViewById(R.id.body);
        sent = (TextView) parent.findViewById(R.id.sent);
        tryAgain = (TextView) parent.findViewById(R.id.tryAgain);
        okayButton = (CuxV2AccentedButton) parent.findViewById(R.id.okayButton);
        // Tapping okay only notifies the listener; the dialog stays open unless the host dismisses
        // it.
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOkay(FragmentVerifyEmailDialog.this);
                }
            }
        });
        resendButton = (CuxV2AccentedStroke3Dp) parent.findViewById(R.id.resendButton);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // presenter is assigned further down in this method, before any click can arrive.
                // The presenter reads the address back through emailToResend.
                presenter.onResendEmail();
            }
        });
        recycler = (RecyclerView) parent.findViewById(R.id.recycler);

        // If the array is missing or holds other types, features stays this empty array. That gives the single-feature
        // body text and an empty list.
        FeatureItem[] features = new FeatureItem[0];
        try {
            Parcelable[] parcelables = bundle.getParcelableArray("features");
            // After the bundle is restored from a parcel, the array comes back typed as
            // Parcelable[], so a plain cast could fail. copyOf builds a real FeatureItem[] element
            // by element.
            features = Arrays.copyOf(parcelables, parcelables.length, FeatureItem[].class);
        } catch (Exception e) {

        }
        // Two or more features give the text introducing a list; zero or one give the
        // single-feature text.
        int bodyId = features.length > 1 ?
                R.string.email_verification_is_required_if_you_want_to_use_the_following_features:
                R.string.this_feature_requires_email_verification;
        body.setText(bodyId);
        presenter = new VerifyAccountPresenter(getActivity(), this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter picks its row layout and numbering from this list's size.
        recycler.setAdapter(new FeatureRecycler(Arrays.asList(features)));
        return parent;
    }

    /**
     * Runs on every resume, so binding and the verification check repeat each time the dialog
     * comes back to the foreground.
     */
    @Override
    public void onResume() {
        // May be null if nothing is cached; the check below then returns false.
        dataV7 = ModelCache.getInstance(getContext()).getAuthenticationModel().getCachedUserData();
        // The window's attributes are a WindowManager.LayoutParams, hence the cast back.
        // setAttributes is needed for the new width to take effect.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        WindowManager manager = getActivity().getWindowManager();
        Point point = new Point();
        manager.getDefaultDisplay().getSize(point);
        // The dialog takes the screen width minus Utils.dpToPixel(32) on each side. For example,
        // if that margin is 96 px on a 1080 px wide screen, the width is 1080 - 192 = 888 px.
        params.width = point.x - Utils.dpToPixel(32) * 2;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
        // BIND_AUTO_CREATE starts the service if needed; the observer is added only in
        // onServiceConnected.
        getContext().bindService(new Intent(getContext(), ProfilePubsubListener.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        Logger.d("emailVerify onResume");
        // The thread pool executor keeps this check from queuing behind other AsyncTasks on the
        // default serial executor. The email arrives as strings[0].
        lastTask = new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                // Any failure here, including a null dataV7 at getUUID, leaves dataV7 as it was
                // and falls through to checking it. Constants.cachedAccountData changes only when
                // the fetch succeeds.
                try {
                    String copSession = ModelCache.getInstance(getContext()).getAuthenticationModel().refreshAndGetCopSessionToken();
                    dataV7 = ModelCache.getInstance(getContext()).getAuthenticationModel().getUserDataV7(dataV7.getUUID(), copSession);
                    Constants.cachedAccountData = dataV7;
                }  catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (dataV7 == null)
                        return false;
                    boolean isVerified = false;
                    for (int i = 0; i < dataV7.GetEmailLoginCount(); i++) {
                        LoginData obj = dataV7.GetEmailLogin(i);
                        if (strings[0].equalsIgnoreCase(obj.Login)) {
                            if (obj.Verified) {
                                isVerified = true;
                                break;
                            }
                        }
                    }
                    if (isVerified) {
                        return true;
                    }
                } catch (Exception e1) {
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    if (mListener != null) {
                        mListener.onEmailVerified();
                    }
                    dismiss();
                } else {
                    Logger.d("still not verified");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,email);
    }

    /**
     * Undoes what onResume set up, so each resume and pause pair binds once and unbinds once. The
     * observer removal is skipped when getInstance() returns null.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.d("emailVerify onpause");
        if (ProfilePubsubListener.getInstance() != null) {
            ProfilePubsubListener.getInstance().removeProfileChangeObserver(FragmentVerifyEmailDialog.this);
        }
        getContext().unbindService(mServiceConnection);
        // Only a RUNNING task is cancelled; cancel(true) also interrupts its background thread.
        if (lastTask!=null && lastTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            lastTask.cancel(true);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    /**
     * A transparent window background lets the layout's own background and margins show. The null
     * title hides the default title bar.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setTitle(null);
        return dialog;
    }

    /**
     * Rejects a null features array. The listener is kept only in a field, not in the arguments,
     * so a fragment the system recreates from its arguments has no listener until
     * setOnConfirmListener is called again.
     */
    public static FragmentVerifyEmailDialog createInstance(FeatureItem[] features, String email, OnConfirmListener listener) {
        if (features == null) {
            throw new RuntimeException("features cant be null");
        }
        Bundle args = new Bundle();
        FragmentVerifyEmailDialog fragment = new FragmentVerifyEmailDialog();
        fragment.setOnConfirmListener(listener);
        args.putParcelableArray("features", features);
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so it can be chained after createInstance.
     */
    public FragmentVerifyEmailDialog setOnConfirmListener(OnConfirmListener confirmListener) {
        mListener = confirmListener;
        return this;
    }

    @Override
    public void showProgress(int titleId, int descriptionId, boolean cancellable) {

    }

    /**
     * Returns resendButton to its idle look via reset(), which is also used after a resend
     * succeeds or fails.
     */
    @Override
    public void hideProgress() {
        resendButton.reset();
    }

    @Override
    public void close() {

    }

    /**
     * Swaps the resend button for the "sent" label. Nothing here makes the button visible again
     * while this view lives.
     */
    @Override
    public void verificationResent() {
        resendButton.setEnabled(true);
        resendButton.reset();
        sent.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.GONE);
    }

    /**
     * Only the exact server message "User is already verified." gets special handling. Its
     * verified text appears only when the default language code contains "en"; for "fr", for
     * example, the generic error shows. tryAgain is shown for 3000 ms, then hidden and the button
     * reset. new Handler() uses the calling thread's Looper, and any exception in the delayed run
     * is swallowed.
     */
    @Override
    public void verificationResendFailed(SynapseAuthenticationModel.Status status) {
        if (status.message != null && status.message.equals("User is already verified.")) {
            String langcode = Locale.getDefault().getLanguage().toLowerCase();
            Logger.d("lancode" + langcode);
            if (Locale.getDefault().getLanguage().toLowerCase().contains("en")) {
                Toast.makeText(getContext(), R.string.email_has_bee_verified, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), R.string.cux_toast_text_error_send_activity_verify_account, Toast.LENGTH_SHORT).show();
            }
        } else if (status.code == SynapseAuthenticationModel.Code.NO_NETWORK) {
            Utils.createNoNetworkSnackbarAndShow(getContext(), parent);
        } else {
            Toast.makeText(getContext(), R.string.cux_toast_text_error_send_activity_verify_account, Toast.LENGTH_SHORT).show();
        }
        tryAgain.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    resendButton.reset();
                    tryAgain.setVisibility(View.GONE);
                } catch (Exception e) {
                    return;
                }
            }
        }, 3000);
    }

    /**
     * Read by VerifyAccountPresenter when it sends the resend request.
     */
    @Override
    public String emailToResend() {
        return email;
    }

    /**
     * Parcelable so an array of these can travel in the fragment arguments. writeToParcel and the
     * Parcel constructor must keep the same order: title, then description.
     */
    public static class FeatureItem implements Parcelable {

        public static final Creator CREATOR = new Creator() {
            @Override
            public FeatureItem createFromParcel(Parcel in) {
                return new FeatureItem(in);
            }

            @Override
            public FeatureItem[] newArray(int size) {
                return new FeatureItem[size];
            }
        };
        private String title;
        private String description;
        public FeatureItem(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public FeatureItem(Parcel in) {
            title = in.readString();
            description = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(description);
        }
    }
    /**
     * bind leaves itemNumber untouched when thisNumber is null, which FeatureRecycler passes for a
     * single-item list.
     */
    private class FeatureItemVeiwHolder extends RecyclerView.ViewHolder {
        public TextView itemNumber;
        public TextView itemTitle;
        public TextView itemDescription;

        public FeatureItemVeiwHolder(View itemView) {
            super(itemView);
            itemNumber = (TextView) itemView.findViewById(R.id.itemNumber);
            itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
            itemDescription = (TextView) itemView.findViewById(R.id.itemDescription);
        }

        public void bind(FeatureItem thisItem, Integer thisNumber) {
            itemTitle.setText(thisItem.title);
            itemDescription.setText(thisItem.description);
            if (thisNumber != null)
                itemNumber.setText(thisNumber.toString());
        }
    }

    /**
     * The layout is chosen by list size, not viewType: a single item uses the single-item layout,
     * and otherwise every row uses the numbered layout. Rows are numbered from 1, so position 0
     * shows "1".
     */
    private class FeatureRecycler extends RecyclerView.Adapter<FeatureItemVeiwHolder> {
        private List<FeatureItem> items;

        public FeatureRecycler(List<FeatureItem> thisList) {
            items = thisList;
        }


        @Override
        public FeatureItemVeiwHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            view = LayoutInflater.from(getContext()).inflate(
                    items.size() == 1 ?
                            R.layout.cux_dialog_verify_email_feature_item_single :
                            R.layout.cux_dialog_verify_email_feature_item, null);
            FeatureItemVeiwHolder holder = new FeatureItemVeiwHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(FeatureItemVeiwHolder holder, int position) {
            FeatureItem thisItem = items.get(position);
            holder.bind(thisItem,
                    items.size() > 1 ? position + 1: null);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
    
    @Override
    public void onProfileUpdate() {
    }

    @Override
    public void onAccountDeleted() {

    }

    /**
     * Called as a ProfilePubsubListener observer. The refetch runs on a new thread and is not
     * waited for, and its result is not stored here. The listener is notified and the dialog
     * dismissed straight away, and only when a listener is set.
     */
    @Override
    public void onEmailVerify() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String copToken = ModelCache.getInstance(getContext()).getAuthenticationModel().refreshAndGetCopSessionToken();
                    ModelCache.getInstance(getContext()).getAuthenticationModel().getUserDataV7(FragmentVerifyEmailDialog.this.dataV7.getUUID(), copToken);
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    e.printStackTrace();
                } catch (LoginIDNotVerifiedException e) {
                    e.printStackTrace();
                } catch (InvalidRefreshTokenException e) {
                    e.printStackTrace();
                } catch (InvalidTokenException e) {
                    e.printStackTrace();
                } catch (ServerErrorException e) {
                    e.printStackTrace();
                } catch (CopException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        if (mListener != null) {
            mListener.onEmailVerified();
            dismiss();
        }
    }
}
