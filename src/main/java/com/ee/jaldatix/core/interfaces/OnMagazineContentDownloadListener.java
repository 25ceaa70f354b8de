package com.ee.jaldatix.core.interfaces;

import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;

/**
 * Told when a magazine download completes or fails.
 */
public interface OnMagazineContentDownloadListener {

    void onMagazineContentDownloaded(boolean success, MagazineDetailDto magazine);
}
