/*
 * Describes one priced class offering of a tutor as a serializable value. It pairs display names
 * with ids for class type and grade and attaches a list of preferential entries. Every value,
 * including the price, is a String, so any arithmetic requires the caller to parse it first.
 */
package com.galbebex.mobile.substance;

import java.io.Serializable;
import java.util.List;

public class TutorPrice implements Serializable {

	private static final long serialVersionUID = 1L;
	private String classType;
	private String classTypeId;
	private String classGrade;
	private String classGradeId;
	private String classPrice;
	private String tutorPriceID;
	/**
	 * Held by reference. Java serialization of a TutorPrice also requires Preferential to be
	 * serializable.
	 */
	private List<Preferential> preferential;


	public String getTutorPriceID() {
		return tutorPriceID;
	}

	public void setTutorPriceID(String tutorPriceID) {
		this.tutorPriceID = tutorPriceID;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getClassGrade() {
		return classGrade;
	}

	public void setClassGrade(String classGrade) {
		this.classGrade = classGrade;
	}

	public String getClassPrice() {
		return classPrice;
	}

	public void setClassPrice(String classPrice) {
		this.classPrice = classPrice;
	}

	public List<Preferential> getPreferential() {
		return preferential;
	}

	public void setPreferential(List<Preferential> preferential) {
		this.preferential = preferential;
	}

	/**
	 * Static accessor for the serialization version constant, not tied to any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getClassTypeId() {
		return classTypeId;
	}

	public void setClassTypeId(String classTypeId) {
		this.classTypeId = classTypeId;
	}

	public String getClassGradeId() {
		return classGradeId;
	}

	public void setClassGradeId(String classGradeId) {
		this.classGradeId = classGradeId;
	}

}
