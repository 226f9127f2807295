package com.velvatec.portal.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.R;

/**
 * One instruction image inside the manual pager. setImage must be called before the fragment is
 * added. The id is kept in the arguments, so a pagelet that the system recreates shows it too.
 */
public class ManualPagelet extends PageBase {
    private static final String KEY_IMAGE_ID = "image_id";

    @BindView(R.id.image)
    ImageView image;
    private int mImageId;

    public static ManualPagelet newInstance() {
        return new ManualPagelet();
    }

    /**
     * Returns this so it chains onto newInstance().
     */
    public ManualPagelet setImage(int imageId ){
        mImageId = imageId;
        Bundle args = new Bundle();
        args.putInt(KEY_IMAGE_ID, imageId);
        setArguments(args);
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.razer.wifi.R.layout.page_manual_content, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        if (getArguments() != null) {
            mImageId = getArguments().getInt(KEY_IMAGE_ID);
        }
        image.setImageResource(mImageId);
        return view;
    }


}
