/*
 * Holds one list's paging state between requests.
 */
package com.galbebex.mobile.substance;

import java.util.HashMap;
import java.util.Map;

/**
 * Paging for one list, kept between requests so the next page can be asked for: first row, rows
 * per page and the total the server reported.
 */
public class PagerBean {

	/**
	 * Only reset changes it here; moving to the next page is left to the caller through setStart.
	 */
	private int start = 0;

	private int rows = 10;

	private int totalCount = 0;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getRows() {
		return rows;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * True once this page reaches the known total. Before any total is set, totalCount is 0, so
	 * this is always true.
	 */
	public boolean isLastPage() {
		// Example: start 10, rows 10, total 25 gives 20 >= 25, false, so more rows remain; at
		// start 20, 30 >= 25 is true.
		return start + rows >= totalCount;
	}

	/**
	 * Puts paging back to the first page and forgets the total.
	 */
	public void reset() {
		this.start = 0;
		this.rows = 10;
		this.totalCount = 0;
	}

	/**
	 * Paging values are sent as decimal strings.
	 */
	public Map genRequestParams() {
		Map requestParams = new HashMap();
		// Example: the first page sends start "0" and rows "10".
		requestParams.put("start", String.valueOf(start));
		requestParams.put("rows", String.valueOf(rows));
		return requestParams;
	}
}
