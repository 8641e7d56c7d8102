package com.galbebex.mobile.substance;

import java.util.Map;

/**
 * Paging and status filter for the course list. status is a bracketed list of course states, e.g.
 * "[0,1,2,4]"; until a filter tab sets it, it is left out and the list has every state. reset()
 * keeps it, like the order lists.
 */
public class CoursePagerBean extends PagerBean {

	private String status;

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The paging values, and the status filter as it was set.
	 */
	@Override
	public Map genRequestParams() {
		Map requestParams = super.genRequestParams();
		requestParams.put("status", status);
		return requestParams;
	}
}
