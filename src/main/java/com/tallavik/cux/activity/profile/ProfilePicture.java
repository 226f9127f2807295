/*
 * Drives the avatar, blurred background and progress spinner of a profile header. It works through
 * one of two generated layout bindings: each constructor sets exactly one, and the other stays
 * null. Every method checks the header binding first, then the nav header binding, and uses the
 * matching views from whichever is present. setUser passes the user into the binding and then
 * reuses setProfileImage. setProfileImage loads the avatar and a blurred copy with Fresco, or
 * falls back to bundled resources when there is no URL.
 */
package com.tallavik.cux.activity.profile;

import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.R;
import com.tallavik.cux.databinding.ProfileHeaderBinding;
import com.tallavik.cux.databinding.ProfileNavHeaderBinding;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

public class ProfilePicture {
    private static final String TAG = "ProfilePicture";
    /**
     * Set only by the header constructor; null when the nav header constructor was used.
     */
    private ProfileHeaderBinding mBinding;
    /**
     * Set only by the nav header constructor; null when the header constructor was used.
     */
    private ProfileNavHeaderBinding mProfileNavBinding;

    public ProfilePicture(ProfileHeaderBinding binding){
        mBinding = binding;
    }
    public ProfilePicture(ProfileNavHeaderBinding binding){
        mProfileNavBinding = binding;
    }

    /**
     * Only the header binding takes an actions listener, so a nav header instance ignores this
     * call.
     */
    public void setActions(ProfileHeaderActions actionListener) {
        if (mBinding != null) {
            mBinding.setActions(actionListener);
        }
    }

    /**
     * Binds the user to whichever layout is present, then loads that user's avatar URL through
     * setProfileImage.
     */
    public void setUser(UserDataV7 mUser) {
        if(mBinding != null){
            mBinding.setUser(mUser);
        }else if(mProfileNavBinding != null){
            mProfileNavBinding.setUser(mUser);
        }
        setProfileImage(mUser.GetAvatarUrl());
    }


    /**
     * Both the avatar view and the background view must resolve for anything to happen; if either
     * is missing, the call does nothing.
     */
    public void setProfileImage(String url){
        SimpleDraweeView iv = getAvatarIv();
        SimpleDraweeView profileBackground = null;
        if(mBinding != null){
            profileBackground = mBinding.profileHeaderRoot;
        }else if (mProfileNavBinding != null){
            profileBackground = mProfileNavBinding.profileNavHeaderBackground;
        }
        // With a URL, the same image goes into the avatar as-is and into the background blurred;
        // without one, the branch below shows defaults.
        if(url != null && iv != null && profileBackground != null) {
            iv.setImageURI(url);
            final SimpleDraweeView finalProfileBackground = profileBackground;
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
            // The request decodes the image at about 100 by 100 before the blur postprocessor
            // (radius 15) runs, so the background blur works on a small bitmap rather than the
            // full-size source.
            builder.setResizeOptions(new ResizeOptions(100, 100));
            builder.setPostprocessor(new BlurPostprocessor(getAvatarIv().getContext(), 15));
            ImageRequest request = builder.build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request).build();
            finalProfileBackground.setController(controller);
        } else if (iv != null && profileBackground != null){
            // With no URL, the avatar shows the bundled profile drawable and the background
            // becomes a flat color resource.
            iv.setImageURI(UriUtil.getUriForResourceId(R.drawable.profile_pic));
            profileBackground.setBackgroundResource(R.color.profile_nav_header_background);
        }
    }

    /**
     * Shows the indicator before starting the animation; a null animation or missing view leaves
     * everything unchanged.
     */
    public void startProgressAnimation(Animation rotateAnimation) {
        RoundedImageView iv = getProgressIndicator();
        if(rotateAnimation != null && iv != null){
            iv.setVisibility(View.VISIBLE);
            iv.startAnimation(rotateAnimation);
        }
    }

    /**
     * Clears the running animation and then hides the indicator with GONE, so it takes no layout
     * space until shown again.
     */
    public void stopProgressAnimation(){
        RoundedImageView iv = getProgressIndicator();
        if(iv != null){
            iv.clearAnimation();
            iv.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the avatar view from whichever binding is set, or null if neither is.
     */
    SimpleDraweeView getAvatarIv() {
        SimpleDraweeView ivAvatar = null;
        if(mBinding != null){
            ivAvatar = mBinding.navHeaderAvatar;
        }else if (mProfileNavBinding != null){
            ivAvatar = mProfileNavBinding.profileNavHeaderAvatar;
        }
        return ivAvatar;
    }

    /**
     * Returns the progress indicator from whichever binding is set, or null if neither is.
     */
    RoundedImageView getProgressIndicator(){
        RoundedImageView ivProgress = null;
        if(mBinding != null){
            ivProgress= mBinding.navHeaderProgress;
        }else if (mProfileNavBinding != null){
            ivProgress = mProfileNavBinding.profileNavProgressIv;
        }
        return ivProgress;
    }
}
