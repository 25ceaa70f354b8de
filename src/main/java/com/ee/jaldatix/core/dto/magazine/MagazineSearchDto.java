package com.ee.jaldatix.core.dto.magazine;

import com.google.gson.annotations.SerializedName;

/**
 * One hit of the magazine search (Search.ashx): the edition and the page where the term was found.
 */
public class MagazineSearchDto {

    @SerializedName("EditionID")
    public long editionId;

    @SerializedName("PageNumber")
    public int pageNumber;

    @SerializedName("StoreName")
    public String storeName;

    @SerializedName("Title")
    public String title;
}
