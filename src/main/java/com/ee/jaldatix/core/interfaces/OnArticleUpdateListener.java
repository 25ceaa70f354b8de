package com.ee.jaldatix.core.interfaces;

/**
 * Told that the article categories may have changed (after the settings close).
 */
public interface OnArticleUpdateListener {

    void onArticleUpdateListner(boolean isUpdate);
}
