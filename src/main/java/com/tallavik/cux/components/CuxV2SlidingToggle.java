/*
 * Two-option segmented switch: a thumb view half the widget's width slides under whichever of two
 * text labels is selected. init reads the labels, theme color and starting index from XML
 * attributes, inflates the layout and paints the starting state at once. A one-time layout
 * listener then sizes the thumb from the measured width. Tapping a label calls selectedButton,
 * which waits 340 ms and then slides the thumb, scales the labels and cross-fades their colors
 * over 200 ms. It also posts the new index to the listener at the same 340 ms mark. mIndex and
 * totalWidth are shared by the click path and the layout path.
 */
package com.tallavik.cux.components;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallavik.cux.R;

public class CuxV2SlidingToggle extends FrameLayout implements View.OnClickListener {
    private String mOption1;
    private String mOption2;
    /**
     * Only a placeholder: init always overwrites it, falling back to green when the theme_color
     * attribute is absent.
     */
    private int mThemeColor = Color.RED;
    /**
     * Selected option, 0 for the first label and 1 for the second; only init and selectedButton
     * change it.
     */
    private int mIndex;
    private OnSelectListner mOnSelectListner;

    View thumb;
    TextView tvOption1;
    TextView tvOption2;

    /**
     * Measured width of the whole toggle, set once in the layout listener; until then it is 0, so
     * an early tap slides the thumb by 0 pixels.
     */
    private int totalWidth = 0;
    /**
     * Color of the unselected label, set in init before any animation uses it.
     */
    private int grey;

    public CuxV2SlidingToggle(Context context) {
        super(context);
        init(null, 0);
    }

    public CuxV2SlidingToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CuxV2SlidingToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    public void onClick(View view) {
        // Only the two labels register this listener, so any id other than the first label's
        // counts as the second option.
        if (view.getId() == R.id.tvOption1) {
            selectedButton(0);
        } else {
            selectedButton(1);
        }
    }

    public int getSelectedIndex() {
        return mIndex;
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnSelecListener(OnSelectListner listner) {
        mOnSelectListner = listner;
    }

    /**
     * Tapping the label that is already selected returns early, so no animation runs and the
     * listener is not told. Otherwise mIndex is updated at once, and every animation gets the same
     * start delay so they all run together.
     */
    private void selectedButton(int id) {
        // Shared start delay in ms for all animations and for the listener callback.
        final int durationAndSTartDevay = 340;
            TranslateAnimation animationSlide;
            ScaleAnimation scale1;
            ScaleAnimation scale2;
            // Thumb offset for the second option. Example: a 400 px wide toggle gives half = 200,
            // so moving to index 1 animates the thumb from x+0 to x+200.
            int half = totalWidth / 2;
            switch (id) {

                case 0:
                    if (mIndex == 0)
                        return;
                    // Slides back from the right half to the thumb's laid-out position on the
                    // left.
                    animationSlide = new TranslateAnimation(half, 0, 0, 0);
                    mIndex = 0;
                    break;

                default:
                    if (mIndex == 1)
                        return;
                    animationSlide = new TranslateAnimation(0, half, 0, 0);
                    mIndex = 1;
                    break;
            }

            // Grows the newly selected label from 1x to 1.2x around its centre; fill-after keeps
            // it enlarged.
            scale1 = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scale1.setDuration(200);
            scale1.setFillAfter(true);
            scale1.setStartOffset(durationAndSTartDevay);

            // Shrinks the previously selected label from 1.2x back to 1x, matching the 1.2x left
            // by scale1 or by the initial scale in init.
            scale2 = new ScaleAnimation(1.2f, 1f, 1.2f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scale2.setStartOffset(durationAndSTartDevay);
            scale2.setDuration(200);
            scale2.setFillAfter(true);

            if (mIndex == 0) {
                tvOption1.startAnimation(scale1);
                tvOption2.startAnimation(scale2);

                // The label losing selection fades from the theme color to grey while the new one
                // fades from grey to the theme color, interpolated per channel by ArgbEvaluator.
                ValueAnimator colorAnimSelected = new ValueAnimator();
                colorAnimSelected.setStartDelay(durationAndSTartDevay);
                colorAnimSelected.setIntValues(mThemeColor, grey);
                colorAnimSelected.setEvaluator(new ArgbEvaluator());
                colorAnimSelected.setDuration(200);

                colorAnimSelected.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        tvOption2.setTextColor((int) valueAnimator.getAnimatedValue());
                    }
                });
                colorAnimSelected.start();

                ValueAnimator colorAnimUnselcted = new ValueAnimator();
                colorAnimUnselcted.setStartDelay(durationAndSTartDevay);
                colorAnimUnselcted.setIntValues(grey, mThemeColor);
                colorAnimUnselcted.setEvaluator(new ArgbEvaluator());
                colorAnimUnselcted.setDuration(200);

                colorAnimUnselcted.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        tvOption1.setTextColor((int) valueAnimator.getAnimatedValue());
                    }
                });
                colorAnimUnselcted.start();
            } else {
                // Mirror of the branch above: the first label shrinks and turns grey, and the
                // second grows and takes the theme color.
                tvOption1.startAnimation(scale2);
                tvOption2.startAnimation(scale1);


                ValueAnimator colorAnimUnselcted = new ValueAnimator();
                colorAnimUnselcted.setStartDelay(durationAndSTartDevay);
                colorAnimUnselcted.setIntValues(mThemeColor, grey);
                colorAnimUnselcted.setEvaluator(new ArgbEvaluator());
                colorAnimUnselcted.setDuration(200);

                colorAnimUnselcted.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        tvOption1.setTextColor((int) valueAnimator.getAnimatedValue());
                    }
                });
                colorAnimUnselcted.start();

                ValueAnimator colorAnimSelected = new ValueAnimator();
                colorAnimSelected.setStartDelay(durationAndSTartDevay);
                colorAnimSelected.setIntValues(grey, mThemeColor);
                colorAnimSelected.setEvaluator(new ArgbEvaluator());
                colorAnimSelected.setDuration(200);

                colorAnimSelected.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        tvOption2.setTextColor((int) valueAnimator.getAnimatedValue());
                    }
                });
                colorAnimSelected.start();
            }

            animationSlide.setDuration(200);

            animationSlide.setStartOffset(durationAndSTartDevay);
            // Fill-after keeps the thumb at its end offset, because the animation does not move
            // the view's layout position.
            animationSlide.setFillAfter(true);
            animationSlide.setInterpolator(new DecelerateInterpolator());
            thumb.startAnimation(animationSlide);
        if (mOnSelectListner!=null){
            // Fires 340 ms after the tap, when the animations begin, not when they finish. mIndex
            // is read at run time, so after two quick taps both callbacks report the latest index.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOnSelectListner.onSelected(mIndex);
                }
            },durationAndSTartDevay);
        }
    }

    private void initView() {

    }

    /**
     * Reads the attributes, inflates the layout into this FrameLayout and wires both labels to
     * onClick. It then sets the starting scale and colors before the first layout pass.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CuxV2SlidingToggle, defStyle, 0);

        mOption1 = a.getString(
                R.styleable.CuxV2SlidingToggle_option1);
        mOption2 = a.getString(
                R.styleable.CuxV2SlidingToggle_option2);

        mThemeColor = a.getColor(
                R.styleable.CuxV2SlidingToggle_theme_color,
                            Color.GREEN);
        // Stored as given; the visuals treat 1 as the second option and any other value as the
        // first.
        mIndex = a.getInt(R.styleable.CuxV2SlidingToggle_initial_index, 0);

        a.recycle();

        // Inflating with this as root attaches the layout and returns this toggle, so
        // view.getWidth() below is the toggle's own width.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cux_v2_cv_toggle, this);
        thumb = view.findViewById(R.id.thumb);
        tvOption1 = (TextView) view.findViewById(R.id.tvOption1);
        tvOption1.setOnClickListener(this);
        tvOption2 = (TextView) view.findViewById(R.id.tvOption2);
        tvOption2.setOnClickListener(this);
        // An absent or empty attribute keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(mOption1))
            tvOption1.setText(mOption1);
        if (!TextUtils.isEmpty(mOption2))
            tvOption2.setText(mOption2);

        grey = Color.parseColor("#c8c7cc");

        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                          @Override
                                          public void onGlobalLayout() {
                                              // Removed at once so the sizing runs only on the
                                              // first layout pass; later size changes do not
                                              // resize the thumb.
                                              view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                              // The cast requires the thumb's parent in the layout
                                              // to be a FrameLayout.
                                              FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) thumb.getLayoutParams();
                                              totalWidth = view.getWidth();
                                              param.width = totalWidth / 2;

                                              thumb.setLayoutParams(param);

                                              // For a starting index of 1, a zero-length
                                              // fill-after translate parks the thumb on the right
                                              // half. The first switch to 0 can then slide from
                                              // half back to 0.
                                              if (mIndex == 1) {
                                                  TranslateAnimation slide = new TranslateAnimation(totalWidth / 2, totalWidth / 2, 0, 0);
                                                  slide.setDuration(0);
                                                  slide.setFillAfter(true);
                                                  thumb.startAnimation(slide);
                                              }

                                              initView();
                                          }
                                      }
        );

        // A zero-length, fill-after scale shows the selected option at 1.2x at once. This matches the 1.2x
        // start value of scale2 on the first switch.
        ScaleAnimation scale = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(0);
        scale.setFillAfter(true);
        (mIndex == 1 ? tvOption2 : tvOption1).startAnimation(scale);

        tvOption1.setTextColor(mIndex == 1 ? grey : mThemeColor);
        tvOption2.setTextColor(mIndex == 1 ? mThemeColor : grey);
    }

    /**
     * Receives 0 or 1 from selectedButton, after the delay described there.
     */
    public interface OnSelectListner{
        public void onSelected(int index);
    }
}
