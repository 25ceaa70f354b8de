package com.ee.jaldatix.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView twin of CustomFontButtonView: same styleable, same font rules.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontButtonView.init(this, attrs);
    }
}
