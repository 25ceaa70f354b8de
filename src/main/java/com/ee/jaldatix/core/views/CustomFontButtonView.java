package com.ee.jaldatix.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.constants.CoreConstant;

public class CustomFontButtonView extends Button {

    public CustomFontButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
 
    public CustomFontButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
 
    public CustomFontButtonView(Context context) {
        super(context);
        init(null);
    }
 
    /**
     * Only an inflated button (attrs not null) gets a custom font. The code-only constructor
     * passes null, so that button keeps the default typeface.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            String fontName = null;
            
            // A forced custom font overrides any fontName attribute. Its variant is picked from
            // the textStyle of the style named by the "style" attribute, or NORMAL when there is
            // none.
            if(CoreConstant.ForceCustomFont != null){
            	int typeface=0;
            	for (int i = 0; i < attrs.getAttributeCount(); i++) {
		            if(attrs.getAttributeName(i).equalsIgnoreCase("style")){
		               int styleId = attrs.getAttributeResourceValue(i, -1);
		               if(styleId > -1){
		                TypedArray a = getContext().obtainStyledAttributes(styleId, new int[] {android.R.attr.textStyle});
		                typeface = a.getInt(0, Typeface.NORMAL);
		                break;
		               }
		            }
            	}
            	
            	fontName = CoreConstant.ForceCustomFont.getFont(typeface);
            	
            } else {            
            	
            	fontName = ta.getString(R.styleable.CustomFontTextView_fontName);
            }
            
            if (fontName != null) {
                // Fonts are read from the assets folder under "fonts/"; for example, fontName
                // "a.ttf" loads "fonts/a.ttf".
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(myTypeface);
            }
            ta.recycle();
        }
    }
}
