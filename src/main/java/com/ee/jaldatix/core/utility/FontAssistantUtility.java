package com.ee.jaldatix.core.utility;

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


    public String getFont(int typefaceINT) {
        String FontResult = this.normal;
        switch (typefaceINT) {
            case 0:
                FontResult = this.normal;
                break;
            case 1:
                FontResult = this.bold == null || this.bold.isEmpty() ? this.normal : this.bold;
                break;
            case 2:
                FontResult = this.italic == null || this.italic.isEmpty() ? this.normal : this.italic;
                break;
            case 3:
                FontResult = this.bolditalic == null || this.bolditalic.isEmpty() ? this.normal : this.bolditalic;
                break;
        }
        return FontResult;
    }
}
