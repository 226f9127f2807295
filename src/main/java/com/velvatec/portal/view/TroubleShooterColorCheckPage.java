/*
 * Shows one troubleshooting step with a header, an image and a description taken from resource
 * ids, with the toolbar and drawer turned off. The help link opens the troubleshooter page. The
 * setup button opens the admin home page for the network whose bda matches the one stored in
 * Config.
 */
package com.velvatec.portal.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.portal.Config;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.view.common.TypefacedTextView;
import com.razer.wifi.R;

public class TroubleShooterColorCheckPage extends PageBase {
    @BindView(R.id.txt_setup_header)
    TypefacedTextView txtSetupHeader;
    @BindView(R.id.img_setup_image)
    ImageView imgSetupImage;
    @BindView(R.id.txt_setup_desc)
    TextView txtSetupDesc;
    @BindView(R.id.txt_setup_help_link)
    TypefacedTextView txtSetupHelpLink;

    /**
     * Resource ids shown by onCreateView: two string ids and one drawable id.
     */
    private int mHeader, mImageRes, mDesc;

    private static final String ARG_HEADER = "arg_header";
    private static final String ARG_IMAGE_RES = "arg_image_res";
    private static final String ARG_DESC = "arg_desc";

    /**
     * nHeader and nDesc are string resource ids and nImageRes is a drawable id. They are held in
     * plain fields and in the arguments bundle.
     */
    public static TroubleShooterColorCheckPage newInstance(int nHeader, int nImageRes, int nDesc) {
        TroubleShooterColorCheckPage fragment = new TroubleShooterColorCheckPage();

        fragment.mHeader = nHeader;
        fragment.mImageRes = nImageRes;
        fragment.mDesc = nDesc;

        Bundle args = new Bundle();
        args.putInt(ARG_HEADER, nHeader);
        args.putInt(ARG_IMAGE_RES, nImageRes);
        args.putInt(ARG_DESC, nDesc);
        fragment.setArguments(args);

        return fragment;
    }

    public TroubleShooterColorCheckPage() {

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.region_setup_page_tpl1, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        // The argument values take precedence, and the fields serve only as defaults. This matters
        // when the fragment is recreated through its empty constructor, which leaves the fields at
        // zero.
        Bundle args = getArguments();
        if (args != null) {
            mHeader = args.getInt(ARG_HEADER, mHeader);
            mImageRes = args.getInt(ARG_IMAGE_RES, mImageRes);
            mDesc = args.getInt(ARG_DESC, mDesc);
        }

        txtSetupHeader.setText(getString(mHeader));
        imgSetupImage.setImageResource(mImageRes);
        txtSetupDesc.setText(getString(mDesc));

        mActivity.enableToolbar(false, 0, null, false);
        mActivity.enableDrawer(false, null);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @OnClick({R.id.txt_setup_help_link, R.id.btn_setup})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_setup_help_link:
                PageController.toTroubleShooterPage(mActivity);
                break;
            case R.id.btn_setup:
                Config config = Config.getInstance();
                // The network is looked up by the configured bda and passed on as it is, even if
                // the lookup finds nothing.
                Network network = config.getNetworks().getNetworkByBda(config.getbda());
                PageController.toAdminHomePage(mActivity, network);
                break;
        }
    }

    /**
     * Always returns true, the same value TimeZonePage returns as canLeave to let the back action
     * go ahead.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }
}
