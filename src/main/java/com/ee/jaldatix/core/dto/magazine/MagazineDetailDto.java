/*
 * Serializable holder for one magazine from the API, with Gson mapping capitalised JSON keys
 * through SerializedName. The unannotated fields are client-side state that Gson leaves at their
 * defaults when the JSON lacks them. Helpers check whether a given price counts as free and test
 * category membership.
 */
package com.ee.jaldatix.core.dto.magazine;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class MagazineDetailDto implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("PromoUrl")
	public String PromoUrl;
	
	@SerializedName("ID")
	public long id;
	
	@SerializedName("Description")
	public String description;
	
	@SerializedName("Title")
	public String title;
	
	@SerializedName("Publisher")
	public String publisher;
	
	@SerializedName("Price")
	public String price;
	
	/**
	 * Defaults to "-1", which checkFree does not treat as free.
	 */
	public String newPrice="-1";
	
	@SerializedName("Thumbnail")
	public String thumbnail;
	
	@SerializedName("NumberOfPages")
	public long numberOfPages;
	
	@SerializedName("Version")
	public int version;
	
	@SerializedName("Status")
	public int status;
	
	@SerializedName("StoreKitIdentifier")
	public String storeKitIdentifier;
	
	@SerializedName("Categories")
	public int[] categories;
	
	public int pageNumber;
	
	public String storeTitle;

    public boolean isDownloading = false;
	
	public boolean hideMe = false;
	public boolean visibilityChecked = false;

    /**
     * Judges the argument, not the price field. Null, "", "0" and "0.0" count as free, while
     * "0.00" or "0,0" do not.
     */
    public boolean checkFree(String finalprice) {
        if ((finalprice == null || finalprice.isEmpty()) || finalprice.equals("0.0") || finalprice.equals("0")) {
            return true;
        }
        return false;
    }

	public boolean hasCategories(){
		return (categories != null && categories.length > 0);
	}

	/**
	 * Each Integer is unboxed for the lookup, so a null element throws. A null categories array or
	 * an empty id list gives false.
	 */
	public boolean containsCategory(List<Integer> categoryids){
		for (Integer i : categoryids){
			if (ArrayUtils.contains(categories, i)){
				return true;
			}
		}
		return false;
	}
}
