/*
 * Shows the upgrade-succeeded screen in the shared instruction layout, in one of two forms chosen
 * by a mesh flag. newInstance writes the flag both to the field and to the fragment arguments, and
 * onCreateView reads it back from the arguments. The form therefore holds when the fragment is
 * re-created from its arguments. The non-mesh form offers only a customize button, which opens the
 * customize-network page; the mesh form shows only a continue button.
 */
package com.velvatec.portal.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.portal.helper.PageController;
import com.razer.wifi.R;

public class UpgradedPage extends PageBase {
    @BindView(R.id.header_1)
    TextView header1;
    @BindView(R.id.header_2)
    TextView header2;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.button_1)
    Button button1;
    @BindView(R.id.button_2)
    Button button2;

    private static final String ARG_MESH_UPGRADE = "mesh_upgrade";

    /**
     * newInstance sets this flag and stores it in the arguments. It defaults to false, the single-portal layout.
     */
    private boolean mMeshUpgrade;

    public static UpgradedPage newInstance(boolean meshUpgrade) {
        UpgradedPage upgradedPage = new UpgradedPage();
        upgradedPage.mMeshUpgrade = meshUpgrade;
        Bundle args = new Bundle();
        // Stored in the arguments as well as the field, because onCreateView takes the flag from
        // there.
        args.putBoolean(ARG_MESH_UPGRADE, meshUpgrade);
        upgradedPage.setArguments(args);
        return upgradedPage;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_instruction, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        Bundle args = getArguments();
        // Without arguments the field keeps its current value: false unless newInstance set it.
        if (args != null) {
            mMeshUpgrade = args.getBoolean(ARG_MESH_UPGRADE, false);
        }

        // Exactly one button is shown: the mesh form keeps button_2 labelled continue, the
        // non-mesh form keeps button_1 labelled customize.
        if (mMeshUpgrade) {
            header1.setText(R.string.portal_upgraded);
            button2.setText(R.string.caption_continue);
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.VISIBLE);
        } else {
            header1.setText(R.string.header_portal_upgraded);
            button1.setText(R.string.caption_customize_button);
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.GONE);
        }
        // Set to empty text so no second heading shows in page_instruction, which UpgradeFailPage
        // fills with two headers.
        header2.setText("");

        image.setImageResource(R.mipmap.portal_found);

        return rootView;
    }

    @OnClick(R.id.button_1)
    public void onClick_CustomizeButton() {
        // Reachable only in the non-mesh form, where button_1 is visible.
        PageController.toCustomizeNetworkPage(mActivity);
    }

    @OnClick(R.id.button_2)
    public void onClick_Continue() {
    }
}
