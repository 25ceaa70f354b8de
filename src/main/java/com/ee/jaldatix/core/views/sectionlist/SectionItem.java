package com.ee.jaldatix.core.views.sectionlist;

/**
 * An entry of a sectioned list: a section header or a row.
 */
public interface SectionItem {

	boolean isSection();
}
