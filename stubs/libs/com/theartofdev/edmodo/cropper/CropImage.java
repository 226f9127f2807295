/* Stand-in for Android-Image-Cropper; not that library. activity(...).start(activity) opens CropImageActivity,
 * which lets the user pick an image (unless one is given), shows it with its crop frame and returns the cropped
 * image to the caller's onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE, where getActivityResult reads it:
 * RESULT_OK with the Uri of the cropped file, CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error, or
 * RESULT_CANCELED. */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "crop_image_source";
    static final String EXTRA_GUIDELINES = "crop_image_guidelines";
    static final String EXTRA_ASPECT_X = "crop_image_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_image_aspect_y";
    static final String EXTRA_RESULT_URI = "crop_image_result_uri";
    static final String EXTRA_ERROR = "crop_image_error";

    private CropImage() {
    }

    /** Crops the image at source, or one that the user picks when source is null. */
    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /** The result carried by the data of the crop screen's answer; null when there is no data. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {

        private final Intent extras = new Intent();

        private ActivityBuilder(Uri source) {
            extras.putExtra(EXTRA_SOURCE, source);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            extras.putExtra(EXTRA_GUIDELINES, guidelines);
            return this;
        }

        /** The crop frame keeps this width to height ratio; without one it takes the whole image. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            extras.putExtra(EXTRA_ASPECT_X, aspectRatioX);
            extras.putExtra(EXTRA_ASPECT_Y, aspectRatioY);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class).putExtras(extras);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
