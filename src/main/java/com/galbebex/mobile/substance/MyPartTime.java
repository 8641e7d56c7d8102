/*
 * Value type fixed at construction, and not Serializable, unlike the other lesson records. Its
 * times are plain strings, so parse them with the pattern from the class comment before comparing
 * or ordering.
 */
package com.galbebex.mobile.substance;

/**
 * 我的课表里的一节课：状态（同约课的 courseState）和开始、结束时间（"yyyy-MM-dd HH:mm"）
 */
public class MyPartTime {

	private int status;
	private String startTime;
	private String endTime;

	public MyPartTime(int status, String startTime, String endTime) {
		this.status = status;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public int getStatus() {
		return status;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
