package com.ee.jaldatix.core.dto.article;

import java.io.Serializable;

/**
 * One typed part of an article. isType holds a CoreConstant.ArticlesView_TypeNumber_* code (1 title,
 * 2 body, 3 image URL, 4 date, ...), content its text.
 */
public class ArticleContentDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    public int isType;

    public String content;
}
