/*
 * Shows either a grey circle with up to three uppercase initials taken from a name, or a given
 * image resource with the text cleared. The constructor inflates avatar_image into this layout,
 * and both setImage overloads look up the image and text children again on each call.
 */
package com.velvatec.portal.view.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.razer.wifi.R;

import java.util.Locale;

public class AvatarImageView extends RelativeLayout {

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.avatar_image, this, true);
    }

    /**
     * textSize goes to the single-argument TextView.setTextSize, which reads it as scaled pixels
     * (sp).
     */
    public void setImage(String name, float textSize) {
        ImageView imageView = (ImageView) findViewById(R.id.avatar_image_image);
        TextView textView = (TextView) findViewById(R.id.avatar_text_view);
        textView.setTextSize(textSize);
        imageView.setImageResource(R.drawable.circle_grey);
        textView.setText(nameLettersForName(name));
    }

    public void setImage(int imageResource) {
        ImageView imageView = (ImageView) findViewById(R.id.avatar_image_image);
        TextView textView = (TextView) findViewById(R.id.avatar_text_view);
        imageView.setImageResource(imageResource);
        // Clears text so initials from an earlier name call are not drawn over the image.
        textView.setText("");
    }

    public String nameLettersForName(@Nullable String name) {
        String initials = "";
        if (name != null) {
            Locale locale = Locale.getDefault();
            // Splits on runs of spaces with a limit of 3, so the third part keeps the rest: "ann
            // marie van dyke" gives "ann", "marie", "van dyke", then "AMV". Trimming avoids an
            // empty first part, and an all-blank name splits to one empty part, which the length
            // check skips, giving "".
            String[] nameParts = name.trim().split(" +", 3);
            for (String part : nameParts) {
                if (part.length() != 0) {
                    // Each part is uppercased with the default locale before its first character
                    // is taken.
                    initials += part.toUpperCase(locale).charAt(0);
                }
            }
        }
        return initials;
    }

}
