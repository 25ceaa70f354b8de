package com.ee.jaldatix.core.views.sectionlist;

/**
 * The header that opens a section, showing its title.
 */
public class SectionHeaderItem implements SectionItem {

	private final String title;

	public SectionHeaderItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
