package com.ee.jaldatix.core.interfaces;

/**
 * Receives the confirmed action of an alert, for example "start_download" with the magazine.
 */
public interface OnAlertClickListener {

    void onAlertClicked(String action, Object magazine, boolean isUpdate);
}
