/*
 * Extends the job list with paging and display values: lastPage, canBeFeatured, showRating and
 * productId.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.List;

public class ResponseJobsWithLastPage<J extends ResponseJobBase> extends ResponseJobs<J> implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean lastPage;

	private boolean canBeFeatured;

	private boolean showRating;

	private int productId;

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public boolean isShowRating() {
		return showRating;
	}

	public void setShowRating(boolean showRating) {
		this.showRating = showRating;
	}

	public ResponseJobsWithLastPage() {
	}

	/**
	 * Sets only lastPage. The inherited job list stays the empty list it was initialised with.
	 */
	public ResponseJobsWithLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	/**
	 * Replaces the inherited list with the caller's list and sets lastPage. canBeFeatured,
	 * showRating and productId keep their defaults of false, false and 0.
	 */
	public ResponseJobsWithLastPage(List<J> skills, boolean lastPage) {
		super(skills);
		this.lastPage = lastPage;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	public boolean isCanBeFeatured() {
		return canBeFeatured;
	}

	public void setCanBeFeatured(boolean canBeFeatured) {
		this.canBeFeatured = canBeFeatured;
	}

}
