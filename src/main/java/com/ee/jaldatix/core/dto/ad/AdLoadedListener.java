/*
 * Passes loaded ads to AdManager, then calls an empty hook that subclasses override.
 */
package com.ee.jaldatix.core.dto.ad;

import java.util.List;

public class AdLoadedListener {
    public void onAdLoaded(List<AdDTO> objects)
    {
        AdManager.setAds(objects);
        onLoadCompleted();
    }

    public void onLoadCompleted()
    {

    }
}
