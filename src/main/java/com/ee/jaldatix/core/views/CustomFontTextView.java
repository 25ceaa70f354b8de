package com.ee.jaldatix.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.constants.CoreConstant;

/**
 * The TextView twin of CustomFontButtonView: same styleable, same font rules.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            String fontName = null;

            // A forced custom font overrides any fontName attribute. Its variant is picked from
            // the textStyle of the style named by the "style" attribute, or NORMAL when there is
            // none.
            if (CoreConstant.ForceCustomFont != null) {
                int typeface = 0;
                for (int i = 0; i < attrs.getAttributeCount(); i++) {
                    if (attrs.getAttributeName(i).equalsIgnoreCase("style")) {
                        int styleId = attrs.getAttributeResourceValue(i, -1);
                        if (styleId > -1) {
                            TypedArray a = getContext().obtainStyledAttributes(styleId, new int[] {android.R.attr.textStyle});
                            typeface = a.getInt(0, Typeface.NORMAL);
                            a.recycle();
                            break;
                        }
                    }
                }

                fontName = CoreConstant.ForceCustomFont.getFont(typeface);

            } else {

                fontName = ta.getString(R.styleable.CustomFontTextView_fontName);
            }

            if (fontName != null) {
                // Fonts are read from the assets folder under "fonts/".
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(myTypeface);
            }
            ta.recycle();
        }
    }
}
