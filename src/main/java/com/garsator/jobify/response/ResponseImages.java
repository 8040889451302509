/*
 * Serializable page of detailed images with a flag that tells whether this is the last page.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.List;

public class ResponseImages implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private List<ResponseImageWithDetails> images;
	/**
	 * Defaults to false under the no-argument constructor, where images is also null, so callers
	 * should either set both fields or use the two-argument constructor.
	 */
	private boolean lastPage;
	
	public ResponseImages() {
		super();
	}

	public ResponseImages(List<ResponseImageWithDetails> images, boolean lastPage) {
		super();
		this.images = images;
		this.lastPage = lastPage;
	}

	public List<ResponseImageWithDetails> getImages() {
		return images;
	}

	public void setImages(List<ResponseImageWithDetails> images) {
		this.images = images;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

}
