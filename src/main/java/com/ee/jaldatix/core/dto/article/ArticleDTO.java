package com.ee.jaldatix.core.dto.article;

import java.io.Serializable;
import java.util.List;

/**
 * One article of the FeedFilter.ashx answer. isFromReader and remainingTimeDto are set on the
 * device (reader articles, cached quota) and are kept when the article is stored in a file.
 */
public class ArticleDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    public int articleId;

    public String articleTitle;

    public List<ArticleContentDTO> contentList;

    public boolean isFromReader;

    public ArticleRemainingTimeDto remainingTimeDto;
}
