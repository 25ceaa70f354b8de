package com.ee.jaldatix.core.dto.news;

import java.io.Serializable;

/**
 * One item of the news RSS feed. id is derived from the item's guid (or link) and is safe to use
 * as a file name.
 */
public class NewsItemDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;

    public String title;

    public String link;

    public String description;

    public String category;

    public String date;

    public String imageUrl;
}
