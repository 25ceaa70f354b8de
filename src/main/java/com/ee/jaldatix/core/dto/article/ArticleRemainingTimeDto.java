package com.ee.jaldatix.core.dto.article;

import java.io.Serializable;

/**
 * Answer of Call=get: the reads left this month and permanently, and the monthly total (1000 or
 * more means unlimited).
 */
public class ArticleRemainingTimeDto implements Serializable {
    private static final long serialVersionUID = 1L;

    public int availableMonth;

    public int availablePermanent;

    public int totalMonth;
}
