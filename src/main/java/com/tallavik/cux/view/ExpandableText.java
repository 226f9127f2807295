/*
 * A FrameLayout that inflates a title and subtext layout into itself and fills both from XML
 * attributes or setters. It also records the subtext's height once laid out. A pre-draw listener
 * stores the first positive height and then removes itself. It is registered once at init and
 * again on each setSubtext call, so the stored value follows the latest text.
 */
package com.tallavik.cux.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallavik.cux.R;

public class ExpandableText extends FrameLayout {
    /**
     * Stays zero until the subtext has been laid out with a positive height.
     */
    private double subtextHeight = 0;
    private boolean isOpen = true;
    private android.view.View arrowGreen;
    private android.view.View titleParent;
    private TextView title;
    public String mTitle;
    private TextView subtext;
    public String mSubtext;


    public ExpandableText(@NonNull Context context) {
        super(context);
        init(null,0);
    }



    public void setSubtext(String subtext){
        mSubtext =subtext;
        this.subtext.setText(subtext);
        // The height is known only after layout, so it is read just before the next draw rather
        // than here.
        this.subtext.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Before layout the height is zero, so the listener stays registered until a
                // positive height arrives; returning true never cancels the draw.
                if(ExpandableText.this.subtext.getHeight() > 0){
                    subtextHeight = ExpandableText.this.subtext.getHeight();
                    ExpandableText.this.subtext.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });

    }
    public void setTitle(String title){
        mTitle = title;
        this.title.setText(mTitle);
    }



    public ExpandableText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ExpandableText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int style){
        // Inflating with this view as root attaches the children directly to this FrameLayout, so
        // every findViewById below must follow this line.
        LayoutInflater.from(getContext()).inflate(R.layout.cux_expandable_view,this);

        //title
        this.title = (TextView) this.findViewById(R.id.title);
        this.arrowGreen =  this.findViewById(R.id.arrowGreen);
        // The arrow starts turned 90 degrees.
        this.arrowGreen.setRotation(90);
        this.titleParent = this.findViewById(R.id.titleParent);

        this.titleParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
            }
        });
        this.subtext = (TextView) this.findViewById(R.id.subText);


        // Reads against the style passed in by the constructor; each value is applied only when
        // present, otherwise the layout's own text stays.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableText, style, 0);

        if (a.hasValue(R.styleable.ExpandableText_title)) {
            mTitle = a.getString(R.styleable.ExpandableText_title);
            this.title.setText(mTitle);
        }
        if (a.hasValue(R.styleable.ExpandableText_subtext)) {
            mSubtext = a.getString(R.styleable.ExpandableText_subtext);
            this.subtext.setText(mSubtext);
        }

        // The TypedArray is released here and must not be read afterwards.
        a.recycle();




        this.subtext.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if(subtext.getHeight() > 0){
                    subtextHeight = subtext.getHeight();
                    ExpandableText.this.subtext.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }
}
