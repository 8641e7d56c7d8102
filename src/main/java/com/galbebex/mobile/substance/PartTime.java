/*
 * Holds one time span as two strings fixed at construction; nothing here parses them or checks
 * that start comes before end.
 */
package com.galbebex.mobile.substance;

/**
 * 老师一周课表里的一段时间，开始和结束都是 "yyyy-MM-dd HH:mm"
 */
public class PartTime {

	private String startTime;
	private String endTime;

	public PartTime(String startTime, String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
