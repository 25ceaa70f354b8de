package com.ee.jaldatix.core.dto.ad;

/**
 * Result of AdManager.isAdOnPosition: whether an ad sits at a position, and which.
 */
public class AdPosition {

    public boolean hasAd;

    public int position;

    public AdDTO ad;
}
