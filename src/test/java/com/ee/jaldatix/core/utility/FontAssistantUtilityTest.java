/*
 * Checks that getFont returns the normal and bold files for styles 0 and 1, and returns the normal
 * file for styles 2 and 3, whose files are set empty.
 */
package com.ee.jaldatix.core.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FontAssistantUtilityTest {

    @Test
    public void styleFallsBackToNormalFontWhenItsFileIsEmpty() {
        FontAssistantUtility fonts = new FontAssistantUtility();
        fonts.setNormalFontFile("regular.ttf");
        fonts.setBoldFontFile("bold.ttf");
        fonts.setItalicFontFile("");
        fonts.setBoldItalicFontFile("");
        assertEquals("regular.ttf", fonts.getFont(0));
        assertEquals("bold.ttf", fonts.getFont(1));
        // Neither style 2 nor 3 falls back to the bold file.
        assertEquals("regular.ttf", fonts.getFont(2));
        assertEquals("regular.ttf", fonts.getFont(3));
    }
}
