/*
 * Holds one weekday of my timetable as its week number and the list of lesson periods on that day,
 * both set once in the constructor.
 */
package com.galbebex.mobile.substance;

import java.util.List;

/**
 * 我的课表里的一天（week 1-7，星期一到星期日）和这一天的课
 */
public class MyTime {

	private int week;
	private List<MyPartTime> myPartTimeList;

	public MyTime(int week, List<MyPartTime> myPartTimeList) {
		this.week = week;
		this.myPartTimeList = myPartTimeList;
	}

	public int getWeek() {
		return week;
	}

	public List<MyPartTime> getMyPartTimeList() {
		return myPartTimeList;
	}
}
