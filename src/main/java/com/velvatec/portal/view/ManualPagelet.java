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
 * One instruction image inside the manual pager. setImage must be called before the view is
 * created, since onCreateView applies mImageId.
 */
public class ManualPagelet extends PageBase {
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
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.razer.wifi.R.layout.page_manual_content, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        image.setImageResource(mImageId);
        return view;
    }


}
