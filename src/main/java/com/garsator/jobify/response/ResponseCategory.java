/*
 * Serializable pairing of one category's info with the integer ids of its subcategories.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private ResponseCategoryInfo categoryInfo;

	/**
	 * Initialised to an empty list, so a default-constructed instance returns an empty rather than
	 * null list. The two-argument constructor and the setter replace it with the caller's list
	 * reference, which may itself be null.
	 */
	private List<Integer> subCategoriesIds = new ArrayList<>();

	public ResponseCategory(){

	}

	public ResponseCategory(ResponseCategoryInfo categoryInfo, List<Integer> ids){
		this.categoryInfo = categoryInfo;
		this.subCategoriesIds = ids;
	}

	public ResponseCategoryInfo getCategoryInfo() {
		return categoryInfo;
	}

	public void setCategoryInfo(ResponseCategoryInfo response) {
		this.categoryInfo = response;
	}

	public List<Integer> getSubCategoriesIds() {
		return subCategoriesIds;
	}

	public void setSubCategoriesIds(List<Integer> subCategoriesIds) {
		this.subCategoriesIds = subCategoriesIds;
	}
	
}
