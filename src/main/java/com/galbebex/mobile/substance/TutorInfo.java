/*
 * Carries one tutor's profile as a serializable value: identity, ratings and counts, and lists of
 * addresses, media, evaluations, seniority records, success cases and prices, plus schedule data
 * and two int codes. The single constructor takes all nineteen fields in declaration order, and
 * each field has a plain getter and setter with no checks. Lists are stored and returned by
 * reference, so changes made through a returned list show up in the instance.
 */
package com.galbebex.mobile.substance;

import java.io.Serializable;
import java.util.List;

public class TutorInfo implements Serializable {

	/**
	 * Fixed version number for Java serialization. A stream written under a different value fails
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int tutorId;
	private String tutorName;
	private String range;
	private int seniorityYears;
	private int grade;
	private int totalTime;
	private int favorableRate;// 好评率
	private int studentNumber;
	/**
	 * Java serialization of an instance succeeds only if every element type held in these lists is
	 * itself serializable. TutorPrice is serializable, and the other element types must be too.
	 */
	private List<Address> address;
	private List<VideoAddress> videoAddress;
	private List<PictureAddress> pictureAddress;
	private List<Evaluation> evaluationList;
	private List<Seniority> seniority;// 教学年限
	private List<Explain> successfulCaseList;
	private String selfDescription;
	/**
	 * Each entry is an int array, and this class fixes neither its length nor its meaning. Arrays
	 * are serializable, so this list needs nothing extra.
	 */
	private List<int[]> partDay;
	private List<TutorPrice> tutorPrice;
	/**
	 * Stored as an int code, whereas TeacherPagerBean holds its sex filter as a String.
	 */
	private int sex;
	private int authentication;

	/**
	 * There is no no-argument constructor, so every caller must supply all nineteen values. Null
	 * lists are accepted and kept as null.
	 */
	public TutorInfo(int tutorId, String tutorName, String range,
			int seniorityYears, int grade, int totalTime, int favorableRate,
			int studentNumber, List<Address> address,
			List<VideoAddress> videoAddress,
			List<PictureAddress> pictureAddress,
			List<Evaluation> evaluationList, List<Seniority> seniority,
			List<Explain> successfulCaseList, String selfDescription,
			List<int[]> partDay, List<TutorPrice> tutorPrice, int sex,
			int authentication) {
		super();
		this.tutorId = tutorId;
		this.tutorName = tutorName;
		this.range = range;
		// seniorityYears and the seniority list are set independently, and nothing here keeps one
		// consistent with the other.
		this.seniorityYears = seniorityYears;
		this.grade = grade;
		this.totalTime = totalTime;
		this.favorableRate = favorableRate;
		this.studentNumber = studentNumber;
		this.address = address;
		this.videoAddress = videoAddress;
		this.pictureAddress = pictureAddress;
		this.evaluationList = evaluationList;
		this.seniority = seniority;
		this.successfulCaseList = successfulCaseList;
		this.selfDescription = selfDescription;
		this.partDay = partDay;
		this.tutorPrice = tutorPrice;
		this.sex = sex;
		this.authentication = authentication;
	}

	public int getTutorId() {
		return tutorId;
	}

	public void setTutorId(int tutorId) {
		this.tutorId = tutorId;
	}

	public String getTutorName() {
		return tutorName;
	}

	public void setTutorName(String tutorName) {
		this.tutorName = tutorName;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public int getSeniorityYears() {
		return seniorityYears;
	}

	public void setSeniorityYears(int seniorityYears) {
		this.seniorityYears = seniorityYears;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public int getFavorableRate() {
		return favorableRate;
	}

	public void setFavorableRate(int favorableRate) {
		this.favorableRate = favorableRate;
	}

	public int getStudentNumber() {
		return studentNumber;
	}

	public void setStudentNumber(int studentNumber) {
		this.studentNumber = studentNumber;
	}

	public List<Address> getAddress() {
		return address;
	}

	public void setAddress(List<Address> address) {
		this.address = address;
	}

	public List<VideoAddress> getVideoAddress() {
		return videoAddress;
	}

	public void setVideoAddress(List<VideoAddress> videoAddress) {
		this.videoAddress = videoAddress;
	}

	public List<PictureAddress> getPictureAddress() {
		return pictureAddress;
	}

	public void setPictureAddress(List<PictureAddress> pictureAddress) {
		this.pictureAddress = pictureAddress;
	}

	public List<Evaluation> getEvaluationList() {
		return evaluationList;
	}

	public void setEvaluationList(List<Evaluation> evaluationList) {
		this.evaluationList = evaluationList;
	}

	public List<Seniority> getSeniority() {
		return seniority;
	}

	public void setSeniority(List<Seniority> seniority) {
		this.seniority = seniority;
	}

	public List<Explain> getSuccessfulCaseList() {
		return successfulCaseList;
	}

	public void setSuccessfulCaseList(List<Explain> successfulCaseList) {
		this.successfulCaseList = successfulCaseList;
	}

	public String getSelfDescription() {
		return selfDescription;
	}

	public void setSelfDescription(String selfDescription) {
		this.selfDescription = selfDescription;
	}

	public List<int[]> getPartDay() {
		return partDay;
	}

	public void setPartDay(List<int[]> partDay) {
		this.partDay = partDay;
	}

	public List<TutorPrice> getTutorPrice() {
		return tutorPrice;
	}

	public void setTutorPrice(List<TutorPrice> tutorPrice) {
		this.tutorPrice = tutorPrice;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAuthentication() {
		return authentication;
	}

	public void setAuthentication(int authentication) {
		this.authentication = authentication;
	}

}
