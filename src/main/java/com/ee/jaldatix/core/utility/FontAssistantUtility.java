/*
 * Holds font file names for normal, bold, italic and bold-italic text and picks one for a Typeface
 * style constant. When the file for the requested style is null or empty, it falls back to the
 * normal file.
 */
package com.ee.jaldatix.core.utility;

import android.graphics.Typeface;

/**
 * Class <b>FontAssistantUtility</b> assist fonts
 *
 */

public class FontAssistantUtility {

    private String normal;
    private String bold;
    private String italic;
    private String bolditalic;

    public FontAssistantUtility() {
    }

    public void setNormalFontFile(String fileName) {
        this.normal = fileName;
    }

    public void setBoldFontFile(String fileName) {
        this.bold = fileName;
    }

    public void setItalicFontFile(String fileName) {
        this.italic = fileName;
    }

    public void setBoldItalicFontFile(String fileName) {
        this.bolditalic = fileName;
    }


    /**
     * Unknown style values also return the normal file, because it is set as the default before
     * the switch. For example, getFont(Typeface.BOLD) with no bold file set gives the normal file,
     * which may itself be null.
     */
    public String getFont(int textStyle) {
        String fontFile = this.normal;
        switch (textStyle) {
            case Typeface.NORMAL:
                fontFile = this.normal;
                break;
            case Typeface.BOLD:
                fontFile = this.bold == null || this.bold.isEmpty() ? this.normal : this.bold;
                break;
            case Typeface.ITALIC:
                fontFile = this.italic == null || this.italic.isEmpty() ? this.normal : this.italic;
                break;
            case Typeface.BOLD_ITALIC:
                fontFile = this.bolditalic == null || this.bolditalic.isEmpty() ? this.normal : this.bolditalic;
                break;
        }
        return fontFile;
    }
}
