package com.ee.jaldatix.core.interfaces;

/**
 * Receives a search to run; query is the full search URL.
 */
public interface OnSearchQueryListner {

    void onSearchQuery(String query);
}
