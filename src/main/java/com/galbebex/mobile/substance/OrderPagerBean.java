/*
 * Adds one extra request parameter, the order status filter, to the shared paging.
 */
package com.galbebex.mobile.substance;

import java.util.Map;

/**
 * Paging and status filter for one order list. status is a bracketed list of order states, e.g.
 * "[1,5]"; reset() keeps it, because the order lists set it before they reset.
 */
public class OrderPagerBean extends PagerBean {

	private String status;

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The paging values, and the status filter as it was set.
	 */
	@Override
	public Map genRequestParams() {
		// Starting from the parent's map sends start and rows with every request; status is put
		// even when null, because a HashMap accepts null values.
		Map requestParams = super.genRequestParams();
		requestParams.put("status", status);
		return requestParams;
	}
}
