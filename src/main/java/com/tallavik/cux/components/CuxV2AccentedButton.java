/*
 * Compound button that inflates a layout into itself, holding a text view that receives clicks, a
 * progress bar and an optional view used for scale animations. init reads text, color, size and
 * caps from styled attributes, then calls initView. Subclasses override initView to inflate a
 * different layout with the same view ids. showProgress hides the text, shows the spinner and
 * clears the first child's background, and reset restores them with the background saved in init.
 * The disabled state shows as half opacity.
 */
package com.tallavik.cux.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallavik.cux.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CuxV2AccentedButton extends FrameLayout {

    TextView mTextView;
    View backgroundToAnimate;

    private String mText;
    private int mTextColor = Color.WHITE;
    private float mTextSize = 0;

    MaterialProgressBar progress;
    ViewGroup parent;

    public CuxV2AccentedButton(Context context) {
        super(context);
        init(null, 0);
    }

    public CuxV2AccentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CuxV2AccentedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(!enabled)
        {
            setAlpha(0.5f);
        }
        else
        {
            setAlpha(1.0f);
        }

        mTextView.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // A call made while the superclass is still constructing finds mTextView null, so the
        // listener is held and attached once init has inflated the layout.
        if (mTextView == null) {
            pendingClickListener = l;
            return;
        }
        // Clicks go to the text view, not to this frame, so the listener fires only for touches
        // inside the text view's area.
        mTextView.setOnClickListener(l);
    }

    private View.OnClickListener pendingClickListener;

    private boolean previousEnabledStated = false;
    public void showProgress(){
        previousEnabledStated = isEnabled();
        setEnabled(false);
        progress.setVisibility(VISIBLE);
        mTextView.setVisibility(INVISIBLE);
        // 0x0 is fully transparent, so only the spinner stays visible; reset puts back
        // lastBgDrawable.
        parent.getChildAt(0).setBackgroundColor(0x0);
    }

    public void reset(){
        // Enables the button whatever its state was before showProgress.
        setEnabled(true);
        progress.setVisibility(GONE);
        mTextView.setVisibility(VISIBLE);
        parent.getChildAt(0).setBackground(lastBgDrawable);
    }

    Drawable lastBgDrawable;
    public void animateShrinkBackground(long duration, long delay) {
        if (backgroundToAnimate != null) {
            // Scales the width from full to half around the horizontal centre and leaves the
            // height unchanged; fillAfter is not set, so the view returns to full width when the
            // animation ends.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.5f, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setStartOffset(delay);
            scaleAnimation.setDuration(duration);
            scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            backgroundToAnimate.startAnimation(scaleAnimation);
        }
    }

    public void animateGrowBackground(long duration, long delay) {
        if (backgroundToAnimate != null) {
            // The reverse of the shrink: width goes from half to full around the centre.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setStartOffset(delay);
            scaleAnimation.setDuration(duration);
            scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            backgroundToAnimate.startAnimation(scaleAnimation);
        }
    }

    public void whiteProgress(){
        progress.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
    }

    public void initView(){
        // Inflating with this view as the root attaches the layout and returns the root, so parent
        // is this button and parent.getChildAt(0) is the inflated layout's top view.
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v2_cv_accented_button,this);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
        if (mTextView != null) {
            mTextView.setText(this.mText);
        }
    }

    public void setText(int id) {
        this.mText = getContext().getString(id);
        if (mTextView != null) {
            mTextView.setText(this.mText);
        }
    }

    public void setText(SpannableString text)
    {
        // mText keeps only the plain text, so getText returns no spans even though the text view
        // shows them.
        this.mText = text.toString();
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
        if (mTextView != null) {
            mTextView.setTextColor(this.mTextColor);
        }
    }

    public void setTextSize(float textSize) {
        this.mTextSize = textSize;
        // The one-argument TextView.setTextSize uses sp, while init sets the size in pixels, so
        // the same number can give two different sizes.
        if (mTextView != null) {
            mTextView.setTextSize(this.mTextSize);
        }
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CuxV2AccentedButton, defStyle, 0);

        mText = a.getString(R.styleable.CuxV2AccentedButton_text);
        mTextColor = a.getColor(R.styleable.CuxV2AccentedButton_textColor, mTextColor);
        // getDimension returns pixels already converted, and 0 when the attribute is missing.
        mTextSize = a.getDimension(R.styleable.CuxV2AccentedButton_textSize, 0);
        if(mTextSize == 0){
            // The fallback of 16 is later applied as raw pixels, not sp.
            mTextSize = 16;
        }

        boolean allCaps = a.getBoolean(R.styleable.CuxV2AccentedButton_textBigCaps,false);

        // The TypedArray can't be read after recycle, so every attribute is copied out first.
        a.recycle();
        initView();
        // backgroundToAnimate may be null if the layout has no such id, and the animate methods
        // check for that; progress and mTextView are used without a check.
        backgroundToAnimate = findViewById(R.id.backgroundToAnimate);
        progress = parent.findViewById(R.id.progress);
        mTextView = parent.findViewById(R.id.textView);
        if (pendingClickListener != null) {
            mTextView.setOnClickListener(pendingClickListener);
        }

        // Matches setEnabled's half opacity for a view that is already disabled at construction,
        // because setEnabled is not called here.
        if(!isEnabled())
        {
            setAlpha(0.5f);
        }

        mTextView.setAllCaps(allCaps);
        mTextView.setText(mText);
        mTextView.setTextColor(mTextColor);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        // Saves the first child's original background once, so reset can restore it after
        // showProgress has cleared it.
        if(lastBgDrawable==null) {
            lastBgDrawable = parent.getChildAt(0).getBackground();
        }
    }
}
