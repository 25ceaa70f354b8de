package com.ee.jaldatix.core.dto.article;

/**
 * Answer of Call=read. Only its presence counts: a JSON object means the read was granted.
 */
public class ArticleReadDto {
}
