package com.jaldatix.storyboard3.listener;

import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;

/**
 * One magazine search result, filled from Search.ashx rows by OnLayoutUpdateListener. It is a
 * MagazineDetailDto with text accessors, so the values land in the same fields that Gson fills
 * from the same response. Number values must be integer text.
 */
public class SearchResponse extends MagazineDetailDto {
	private static final long serialVersionUID = 1L;

	public String getID() {
		return String.valueOf(id);
	}

	public void setID(String value) {
		id = Long.parseLong(value.trim());
	}

	public String getNumberOfPages() {
		return String.valueOf(numberOfPages);
	}

	public void setNumberOfPages(String value) {
		numberOfPages = Long.parseLong(value.trim());
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String value) {
		publisher = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		title = value;
	}

	public String getStatus() {
		return String.valueOf(status);
	}

	public void setStatus(String value) {
		status = Integer.parseInt(value.trim());
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String value) {
		thumbnail = value;
	}

	public void setStoreKitIdentifier(String value) {
		storeKitIdentifier = value;
	}

	public void setDescription(String value) {
		description = value;
	}

	public void setVersion(String value) {
		version = Integer.parseInt(value.trim());
	}

	public void setPrice(String value) {
		price = value;
	}
}
