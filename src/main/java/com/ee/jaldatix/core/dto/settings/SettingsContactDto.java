package com.ee.jaldatix.core.dto.settings;

/**
 * An HTML fragment of the store server, shown in a WebView.
 */
public class SettingsContactDto {

    public String contactOutput;
}
