/*
 * Callback for a tapped magazine or article entry, with its position, list and article id.
 */
package com.jaldatix.storyboard3.interfaces;

import com.ee.jaldatix.core.dto.article.ArticleDTO;

import java.util.List;

public interface OnMyMagazineContentClickListner {
    public void onMyMagazineContentClickListner(boolean isMagazine, int position, List<ArticleDTO> listDto,long articleId );
}
