/*
 * Serializable category entry that Gson builds from the categories API, with keys such as "ID" and
 * "Name" mapped onto these fields; Name supplies CoreConstant.categories.
 */
package com.ee.jaldatix.core.dto.magazine;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MagazineFilterDto implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("ID")
	public int Id;
	
	@SerializedName("Parent")
	public int Parent;
	
	@SerializedName("Name")
	public String Name;
	
	@SerializedName("Type")
	public int Type;
	
}
