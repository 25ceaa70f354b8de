/*
 * Applies a custom typeface to buttons and, through the shared static init, to other TextViews
 * inflated from XML. The font name comes from the fontName styleable attribute, or from
 * CoreConstant.ForceCustomFont when that is set, using the text style found in the view's style
 * resource. The font file is then loaded from the assets fonts folder.
 */
package com.ee.jaldatix.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.constants.CoreConstant;

public class CustomFontButtonView extends Button {

    public CustomFontButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(this, attrs);
    }
 
    public CustomFontButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(this, attrs);
    }
 
    public CustomFontButtonView(Context context) {
        super(context);
        init(this, null);
    }
 
    /**
     * Only an inflated button (attrs not null) gets a custom font. The code-only constructor
     * passes null, so that button keeps the default typeface. CustomFontTextView uses it too.
     */
    static void init(TextView view, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = view.getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            String fontName = null;
            
            // A forced font overrides any fontName attribute. Only the textStyle declared inside
            // the referenced style resource is read, so a textStyle set directly on the view is
            // not seen here and NORMAL is used.
            if(CoreConstant.ForceCustomFont != null){
            	int textStyle=Typeface.NORMAL;
            	for (int i = 0; i < attrs.getAttributeCount(); i++) {
		            if(attrs.getAttributeName(i).equalsIgnoreCase("style")){
		               // getAttributeResourceValue returns the default -1 when the style attribute
		               // is not a resource reference, and the loop stops at the first style
		               // attribute that is one.
		               int styleId = attrs.getAttributeResourceValue(i, -1);
		               if(styleId > -1){
		                TypedArray a = view.getContext().obtainStyledAttributes(styleId, new int[] {android.R.attr.textStyle});
		                textStyle = a.getInt(0, Typeface.NORMAL);
		                a.recycle();
		                break;
		               }
		            }
            	}
            	
            	fontName = CoreConstant.ForceCustomFont.getFont(textStyle);
            	
            } else {            
            	
            	fontName = ta.getString(R.styleable.CustomFontTextView_fontName);
            }
            
            if (fontName != null) {
                Typeface myTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/" + fontName);
                view.setTypeface(myTypeface);
            }
            // ta is obtained before the branch, so it is recycled here on both paths, even when
            // the forced font left it unread.
            ta.recycle();
        }
    }
}
