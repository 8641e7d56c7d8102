/*
 * A lesson record whose fields are set in the constructor, except orderID, which starts null and
 * is filled only by setOrderID. Serializable so it can travel in an Intent extra. tutorId,
 * studentId, studentName, buyTime, payName, orderPrice and roomId are stored but have no getter
 * here.
 */
package com.galbebex.mobile.substance;

import java.io.Serializable;

/**
 * 约课（一次课）：由课程列表接口的每一项构造，经Intent（"course"）传给约课详情。
 * courseState 0:开课前 1:上课中 2:已下课 3:已付款 4:申诉中 5:已撤销 6:老师更改时间 7:已退款 8:申诉后付款；
 * timeType 是数字字符串（0、1、2），决定开课前能撤销还是确认老师改的时间；其余都是服务端给的字符串。
 */
public class Course implements Serializable {

	private static final long serialVersionUID = 1L;
	private String courseId;
	private String seriesNumber;
	private String tutorId;
	private String tutorName;
	private String studentId;
	private String studentName;
	/**
	 * The only int field; compare it against the state numbers in the class comment.
	 */
	private int courseState;
	private String courseName;
	private String coursePrice;
	private String buyTime;
	private String courseTime;
	private String address;
	private String payName;
	/**
	 * Separate from orderID: the constructor stores orderNumber, while orderID arrives only
	 * through setOrderID.
	 */
	private String orderNumber;
	private String orderPrice;
	private String pictureAddress;
	private String roomId;
	private String roomName;
	/**
	 * A numeric string, so compare it with equals("1") rather than ==.
	 */
	private String timeType;
	private String feedback;
	// 所属订单的 id
	private String orderID;

	public Course(String courseId, String seriesNumber, String tutorId, String tutorName,
			String studentId, String studentName, int courseState, String courseName,
			String coursePrice, String buyTime, String courseTime, String address, String payName,
			String orderNumber, String orderPrice, String pictureAddress, String roomId,
			String roomName, String timeType, String feedback) {
		this.courseId = courseId;
		this.seriesNumber = seriesNumber;
		this.tutorId = tutorId;
		this.tutorName = tutorName;
		this.studentId = studentId;
		this.studentName = studentName;
		this.courseState = courseState;
		this.courseName = courseName;
		this.coursePrice = coursePrice;
		this.buyTime = buyTime;
		this.courseTime = courseTime;
		this.address = address;
		this.payName = payName;
		this.orderNumber = orderNumber;
		this.orderPrice = orderPrice;
		this.pictureAddress = pictureAddress;
		this.roomId = roomId;
		this.roomName = roomName;
		this.timeType = timeType;
		this.feedback = feedback;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getSeriesNumber() {
		return seriesNumber;
	}

	public String getTutorName() {
		return tutorName;
	}

	public int getCourseState() {
		return courseState;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getCoursePrice() {
		return coursePrice;
	}

	public String getCourseTime() {
		return courseTime;
	}

	public String getAddress() {
		return address;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getPictureAddress() {
		return pictureAddress;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getTimeType() {
		return timeType;
	}

	public String getFeedback() {
		return feedback;
	}

	public String getOrderID() {
		return orderID;
	}

	/**
	 * Call after construction; until then getOrderID returns null.
	 */
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
}
