/*
 * Groups the spans of one weekday that share a single state, so a day with several states is held
 * as several TeacherTime objects.
 */
package com.galbebex.mobile.substance;

import java.util.List;

/**
 * 老师某一天（week 1-7，星期一到星期日）里同一状态的时间段。
 * state：0 普通，1 已有课，2 我的课，3 可预约，4 教室满
 */
public class TeacherTime {

	private int state;
	private int week;
	/**
	 * The spans of this day that all have the state above.
	 */
	private List<PartTime> partTimeList;

	public TeacherTime(int state, int week, List<PartTime> partTimeList) {
		this.state = state;
		this.week = week;
		this.partTimeList = partTimeList;
	}

	public int getState() {
		return state;
	}

	public int getWeek() {
		return week;
	}

	public List<PartTime> getPartTimeList() {
		return partTimeList;
	}
}
