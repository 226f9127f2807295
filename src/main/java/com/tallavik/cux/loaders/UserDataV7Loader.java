/*
 * Fetches the user's UserDataV7 in the background and returns it as an Object, or returns the
 * failure as an exception value, so callers must check the result's type. Before fetching, it
 * fills the marketing-consent cache if that is empty, using the token from setAccessToken. The
 * UserDataLoaderBehavior from the constructor Bundle picks cached data, a fetch by id and session
 * token, or a default that uses the model's own lookup when either is blank. A successful fetch is
 * stored in Constants.cachedAccountData, and its avatar is prefetched into Fresco's disk cache.
 */
package com.tallavik.cux.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.CopException;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.InvalidTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.android.synapsesdk.UnauthorizedException;
import com.tallavik.android.synapsesdk.UsageException;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.android.synapsesdk.WSException;
import com.tallavik.cux.model.MarketingItem;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.utils.Constants;

import java.io.IOException;

public class UserDataV7Loader extends BaseTaskLoader<Object> {

    /**
     * Bundle key under which the five-argument constructor reads a serializable
     * UserDataLoaderBehavior.
     */
    public static final String BEHAVIOR_KEY = "com.tallavik.cux.userdatav7loader.behavior";
    private static final String TAG = "UserDataV7Loader";

    private SynapseAuthenticationModel mAuthModel;
    private String mAccessToken;
    private String mRazerId;
    private String mSessionToken;
    private Bundle mArgs;
    /**
     * Stays null with the four-argument constructor or a null Bundle; the branches in
     * loadInBackground treat null the same as DEFAULT.
     */
    private UserDataLoaderBehavior mBehavior;

    /**
     * Takes effect only if called before loadInBackground runs; otherwise the consent lookup
     * receives a null token.
     */
    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public UserDataV7Loader(Context context, SynapseAuthenticationModel authModel, String razerId, String sessionToken) {
        super(context);
        init(authModel, razerId, sessionToken);
    }

    public UserDataV7Loader(Context context, SynapseAuthenticationModel authModel, String razerId,
                            String sessionToken, Bundle args) {
        super(context);
        if (args != null) {
            mArgs = args;
            mBehavior = (UserDataLoaderBehavior) args.getSerializable(BEHAVIOR_KEY);
            // A Bundle without the key falls back to DEFAULT.
            if (mBehavior == null) mBehavior = UserDataLoaderBehavior.DEFAULT;
        }
        init(authModel, razerId, sessionToken);
    }

    @Override
    public Object loadInBackground() {
        if (mAuthModel == null) return null;

        // Consent-lookup errors are printed and ignored, so the user-data fetch goes ahead
        // regardless.
        if (MarketingItem.hasBeenShownMarketingConsentCache(getContext()) == null) {
            try {
                MarketingItem.hasBeenShownMakertingConsent(getContext(), mAccessToken);
            } catch (NotLoggedInException e) {
                e.printStackTrace();
            } catch (InvalidRefreshTokenException e) {
                e.printStackTrace();
            } catch (ServerErrorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (UnauthorizedException e) {
                e.printStackTrace();
            } catch (WSException e) {
                e.printStackTrace();
            } catch (UsageException e) {
                e.printStackTrace();
            }
        }

        UserDataV7 dataV7 = null;
        Object result = null;
        try {
            if (mBehavior == UserDataLoaderBehavior.CACHED) {
                // CACHED ignores the id and session token and reads data for the model's own
                // account.
                dataV7 = mAuthModel.getUserDataCached(mAuthModel.getOwnAccount());
            } else if (mBehavior == UserDataLoaderBehavior.FORCE_REFRESH) {
                dataV7 = mAuthModel.getUserDataV7(mRazerId, mSessionToken);
            } else if (mRazerId == null || mRazerId.isEmpty() || mSessionToken == null || mSessionToken.isEmpty()) {
                dataV7 = mAuthModel.getUserDataV7();
            } else {
                dataV7 = mAuthModel.getUserDataV7(mRazerId, mSessionToken);
            }
        } catch (IOException e) {
            // Network failures return at once, skipping the token refresh and the log line below.
            return e;
        } catch (Exception e) {
            result = e;
            // The token is refreshed, but the fetch is not retried; the original exception stays
            // the result. Only an invalid refresh token also logs the user out.
            if (e instanceof InvalidTokenException) {
                try {
                    mAuthModel.refreshAndGetAccessToken();
                } catch (NotLoggedInException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (InvalidRefreshTokenException e1) {
                    e1.printStackTrace();
                    if (mAuthModel != null) mAuthModel.logOut();
                } catch (ServerErrorException e1) {
                    e1.printStackTrace();
                } catch (NullPointerException e1) {
                    e.printStackTrace();
                }
            }
            // A CopException whose message contains that text is turned into an IOException, so
            // callers see it the same way as the network failure above.
            if (e instanceof CopException) {
                if (e.getMessage() != null && e.getMessage().contains("Could not connect to server")) {
                    return new IOException("could not connect to server");
                }
            }
            Logger.d(TAG, "Unable to get user data: " + e.getMessage());
            return result;
        }

        if (dataV7 != null) {
            // Shared static cache, updated before the avatar prefetch so it holds the data even if
            // the prefetch fails.
            Constants.cachedAccountData = dataV7;
            // Prefetch failures, including Errors, are only logged and never change the returned
            // user data.
            try {
                if (dataV7.GetAvatarUrl() != null) {
                    Uri uri = Uri.parse(dataV7.GetAvatarUrl());
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                            .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE)
                            .build();
                    imagePipeline.prefetchToDiskCache(imageRequest, getContext());
                    Logger.d("prefetch");
                }
            } catch (Exception e) {
                Logger.d("prefetch" + "exception" + e.toString());
            } catch (Error e) {
                Logger.d("prefetch");
            }

            result = dataV7;
        }

        // If the fetch returned null without throwing, the result is null.
        return result;
    }

    /**
     * Unlike the other loaders here, this one has no null filter, so a null result is delivered
     * too.
     */
    @Override
    public void deliverResult(Object data) {
        super.deliverResult(data);
    }

    /**
     * Returns the Bundle given to the five-argument constructor, or null otherwise.
     */
    public Bundle getArguments() {
        return mArgs;
    }

    private void init(SynapseAuthenticationModel authModel, String razerId, String sessionToken) {
        mAuthModel = authModel;
        mRazerId = razerId;
        mSessionToken = sessionToken;
    }

    public enum UserDataLoaderBehavior {
        DEFAULT,
        FORCE_REFRESH,
        CACHED
    }
}
