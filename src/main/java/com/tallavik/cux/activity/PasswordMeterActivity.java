/*
 * A base activity for screens with a password field that rates password strength with zxcvbn and
 * shows the result in a text label plus a coloured bar. A subclass assigns mStrengthMeterTv and
 * passwordMeter and returns its rules from getPasswordRules. While passwordMeterRequired is true,
 * onStart throws if any of these is missing. The subclass then calls passwordCheck on each edit.
 * Tapping the visible strength label opens a dialog that lists the rules.
 */
package com.tallavik.cux.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nulabinc.zxcvbn.Strength;
import com.nulabinc.zxcvbn.Zxcvbn;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.databinding.PasswordRuleBinding;
import com.tallavik.cux.model.PasswordRuleModel;
import com.tallavik.cux.widgets.rzrdialog.RzrDialogFragment;

public abstract class PasswordMeterActivity extends BgCustomizableActivity {
    protected TextView mStrengthMeterTv;

    protected int mStrengthMeterColorOrange;
    protected int mStrengthMeterColorGreen;

    protected Zxcvbn passwordChecker;

    /**
     * Subclasses without a meter set this to false before onStart; the missing-view checks are
     * then skipped, and passwordCheck must not be called.
     */
    protected boolean passwordMeterRequired = true;

    public abstract PasswordRuleModel[] getPasswordRules();

    protected View passwordMeter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordChecker = new Zxcvbn();
        mStrengthMeterColorOrange = getResources().getColor(R.color.create_account_strength_orange);
        mStrengthMeterColorGreen = getResources().getColor(R.color.accent);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs after onCreate, so subclasses must assign these views in their own
        // onCreate, after calling super, or launching the screen fails here.
        if(mStrengthMeterTv==null&&passwordMeterRequired)throw new RuntimeException("did you forget to set mStrengthMeterTv");
        if(passwordMeter==null&&passwordMeterRequired)throw new RuntimeException("did you forget to set passwordMeter");
        if(getPasswordRules()==null&&passwordMeterRequired)throw new RuntimeException("did you forget to set testRules");


        if(mStrengthMeterTv !=null) {
            mStrengthMeterTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label is only visible after a non-empty password has been checked, so
                    // the rules dialog cannot open from an empty field.
                    if (view.getVisibility() == View.VISIBLE){

                        showPasswordText(getPasswordRules());
                    }
                }
            });
        }
    }

    /**
     * Inflates one data-bound row per rule into a vertical container and shows it in a dialog. A
     * null array shows nothing; an empty array shows the dialog with no rows.
     */
    protected void showPasswordText(PasswordRuleModel[] testRules) {
        if (testRules != null) {

            LinearLayout container = new LinearLayout(PasswordMeterActivity.this);
            container.setOrientation(LinearLayout.VERTICAL);


            for (PasswordRuleModel rule : testRules) {
                PasswordRuleBinding binding = DataBindingUtil.inflate(getLayoutInflater(),R.layout.cux_password_single_rule,container,false);
                binding.setData(rule);
                container.addView(binding.getRoot());
            }

            RzrDialogFragment rzrDialogFragment = new RzrDialogFragment();
            rzrDialogFragment.setCustomContent(container);
            rzrDialogFragment.setTitle(getString(R.string.cux_password_dialog_recoommended));
            rzrDialogFragment.show(getSupportFragmentManager(),"passwordRulesDialog");



        }
    }

    protected void resetPasswordMeter(){

        if(mStrengthMeterTv!=null)
        mStrengthMeterTv.setVisibility(View.INVISIBLE);
        if(passwordMeter!=null)
        passwordMeter.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps the zxcvbn score from 0 to 4 onto three labels. For example, score 2 gives orange
     * "weak", 3 gives orange "fair", and 4 gives the accent-green "strong". Both views must be
     * set, because they are used here without null checks.
     */
    protected void passwordCheck(String pwd){
        Strength str = passwordChecker.measure(pwd);
        int mLatestPasswordStrength = str.getScore();

        String msg = "";
        // For an empty password the colour stays -1, which in Android's ARGB ints is opaque white,
        // and the message stays "".
        int color = -1;
        if(pwd.length()>0) {

            switch (mLatestPasswordStrength) {
                case 0:
                case 1:
                case 2:
                    color = mStrengthMeterColorOrange;
                    msg = getString(R.string.cux_create_account_strength_weak);
                    break;
                case 3:
                    color = mStrengthMeterColorOrange;
                    msg = getString(R.string.cux_create_account_strength_fair);
                    break;
                case 4:
                    color = mStrengthMeterColorGreen;
                    msg = getString(R.string.cux_create_account_strength_strong);
                    break;
                default:
            }

            // The bar grows horizontally from zero width over 250 ms only when it changes from
            // hidden to shown, so typing into an already visible meter does not replay the
            // animation.
            if(passwordMeter.getVisibility()==View.INVISIBLE) {
                ScaleAnimation scaleAnimation
                        = new ScaleAnimation(0f, 1f, 1f, 1f);
                scaleAnimation.setDuration(250);

                passwordMeter.startAnimation(scaleAnimation);
            }
            passwordMeter.setVisibility(View.VISIBLE);
            mStrengthMeterTv.setVisibility(View.VISIBLE);

        }else{
            passwordMeter.setVisibility(View.INVISIBLE);
            mStrengthMeterTv.setVisibility(View.INVISIBLE);

        }
        // Applied in both branches, so clearing the field also resets the label text and colours
        // while the views are hidden.
        mStrengthMeterTv.setTextColor(color);
        passwordMeter.setBackgroundColor(color);
        mStrengthMeterTv.setText(msg);
    }

}
