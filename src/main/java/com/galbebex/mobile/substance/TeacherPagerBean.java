/*
 * Holds the paging, sort and filter state of a teacher search and turns it into request
 * parameters. A caller sets filters and the offset, calls genRequestParams to build the parameter
 * map, then stores the server's total in totalCount so that isLastPage can tell whether another
 * page remains. reset puts every field back to the values the constructor assigns, so one instance
 * can be reused for a fresh search.
 */
package com.galbebex.mobile.substance;

import com.google.gson.Gson;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TeacherPagerBean {

	/**
	 * Zero-based offset of the first row requested. Nothing here advances it, so the caller moves
	 * it by rows between pages.
	 */
	private int start;

	private int rows;

	private int orderByString;

	private int orderByType;

	private String query;

	private String sex;

	private String seniorityMin;

	private String seniorityMax;

	private String times;

	private String schoolId;

	private String priceMin;

	private String priceMax;

	private String subjectId;

	private String subject;

	private String yearId;

	/**
	 * Total number of matching rows reported for the search. It stays 0 until the caller sets it,
	 * and while it is 0 isLastPage reports true.
	 */
	private int totalCount;

	/**
	 * Defaults are a first page of 10 rows with no sort codes, no text query and no filters. reset
	 * repeats these same assignments, so the two must be kept identical.
	 */
	public TeacherPagerBean() {
		this.start = 0;
		this.rows = 10;
		this.orderByString = 0;
		this.orderByType = 0;
		this.query = null;
		this.sex = null;
		this.seniorityMin = null;
		this.seniorityMax = null;
		this.times = null;
		this.schoolId = null;
		this.priceMin = null;
		this.priceMax = null;
		this.subjectId = null;
		this.subject = null;
		this.yearId = null;
		this.totalCount = 0;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getOrderByString() {
		return orderByString;
	}

	public void setOrderByString(int orderByString) {
		this.orderByString = orderByString;
	}

	public int getOrderByType() {
		return orderByType;
	}

	public void setOrderByType(int orderByType) {
		this.orderByType = orderByType;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSeniorityMin() {
		return seniorityMin;
	}

	public void setSeniorityMin(String seniorityMin) {
		this.seniorityMin = seniorityMin;
	}

	public String getSeniorityMax() {
		return seniorityMax;
	}

	public void setSeniorityMax(String seniorityMax) {
		this.seniorityMax = seniorityMax;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getPriceMin() {
		return priceMin;
	}

	public void setPriceMin(String priceMin) {
		this.priceMin = priceMin;
	}

	public String getPriceMax() {
		return priceMax;
	}

	public void setPriceMax(String priceMax) {
		this.priceMax = priceMax;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getYearId() {
		return yearId;
	}

	public void setYearId(String yearId) {
		this.yearId = yearId;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Returns true once the requested window reaches the total. With start 20, rows 10 and
	 * totalCount 25, the check is 30 >= 25, so no page follows; with start 10 it is 20 < 25, so
	 * more rows remain.
	 */
	public boolean isLastPage(){
		if(start+rows>=totalCount){
			return true;
		}
		return false;

	}


	public void reset(){
		this.start = 0;
		this.rows = 10;
		this.orderByString = 0;
		this.orderByType = 0;
		this.query = null;
		this.sex = null;
		this.seniorityMin = null;
		this.seniorityMax = null;
		this.times = null;
		this.schoolId = null;
		this.priceMin = null;
		this.priceMax = null;
		this.subjectId = null;
		this.subject = null;
		this.yearId = null;
		this.totalCount = 0;

	}


	/**
	 * Every paging and sort value is sent as a string, and query is put into the map even when it
	 * is null. The filter fields travel together as one JSON string under "filter" rather than as
	 * separate parameters.
	 */
	public Map genRequestParams() {
		Map requestParams = new HashMap();

		requestParams.put("start", String.valueOf(start));
		requestParams.put("rows", String.valueOf(rows));
		requestParams.put("orderByString", String.valueOf(orderByString));
		requestParams.put("orderByType", String.valueOf(orderByType));
		requestParams.put("query", query);

		// A filter is added only when StringUtils.isEmpty reports its value as non-empty, so unset
		// filters are left out of the JSON rather than written as null. With no filters set, Gson
		// writes {}.
		Map<String, String> filterMap = new HashMap<String, String>();
		if (!StringUtils.isEmpty(sex)) {
			filterMap.put("sex", sex);
		}
		if (!StringUtils.isEmpty(seniorityMin)) {
			filterMap.put("seniorityMin", seniorityMin);
		}

		if (!StringUtils.isEmpty(seniorityMax)) {
			filterMap.put("seniorityMax", seniorityMax);
		}

		if (!StringUtils.isEmpty(times)) {
			filterMap.put("times", times);
		}

		if (!StringUtils.isEmpty(schoolId)) {
			filterMap.put("schoolId", schoolId);
		}

		if (!StringUtils.isEmpty(priceMin)) {
			filterMap.put("priceMin", priceMin);
		}

		if (!StringUtils.isEmpty(priceMax)) {
			filterMap.put("priceMax", priceMax);
		}

		if (!StringUtils.isEmpty(subjectId)) {
			filterMap.put("subjectId", subjectId);
		}

		if (!StringUtils.isEmpty(subject)) {
			filterMap.put("subject", subject);
		}

		if (!StringUtils.isEmpty(yearId)) {
			filterMap.put("yearId", yearId);
		}

		//转换为字符
		Gson gson = new Gson();
		String filterMapJson = gson.toJson(filterMap);

		requestParams.put("filter", filterMapJson);

		return requestParams;
	}

}
