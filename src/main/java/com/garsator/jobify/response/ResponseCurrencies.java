/*
 * Serializable wrapper holding a list of currency entries.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.List;

public class ResponseCurrencies implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The field has no initialiser, so the list is null after the no-argument constructor until
	 * the setter or the one-argument constructor supplies it.
	 */
	private List<ResponseCurrency> currencies;

	public ResponseCurrencies() {
		super();
	}

	public ResponseCurrencies(List<ResponseCurrency> currencies) {
		super();
		this.currencies = currencies;
	}

	public List<ResponseCurrency> getCurrencies() {
		return currencies;
	}

	public void setCurrencies(List<ResponseCurrency> currencies) {
		this.currencies = currencies;
	}

}
