package com.jaldatix.storyboard3.listener;

import android.widget.ProgressBar;

import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.views.coverflow.CoverFlow;

import java.util.List;

/**
 * Row actions of the magazine lists, called by MagazineAdapter and StoreMagazineAdapter.
 * buttonLabel is the localized buy, download, read or update text shown on the row's button.
 */
public interface OnListItemClick {
	void onListPreviewClicked(CoverFlow coverFlow, ProgressBar progressBar, long magazineId);

	void onListDetailClicked(int position, List<MagazineDetailDto> magazineList);

	void onListShareClicked(int position, List<MagazineDetailDto> magazineList);

	void onListAbboClicked(int position, MagazineDetailDto magazine);

	void onListDownloadClicked(int position, MagazineDetailDto magazine, String buttonLabel);
}
