/*
 * Holds the student's profile entirely as strings, filled by name when the saved JSON is parsed.
 * All fields are read-only through getters except pic, whose setter lets the avatar address change
 * after parsing.
 */
package com.galbebex.mobile.substance;

/**
 * 学生信息：/info.action 返回的 datas，登录后以 JSON 保存在 studentInfo 中
 */
public class StudentInfoModel {
	// 头像地址
	private String pic;
	// 性别：0 男，1 女，2 未填
	private String sex;
	// 年级编码和名称
	private String yearId;
	/**
	 * The name that goes with the grade code in yearId.
	 */
	private String year;
	private String parentName;
	private String studentName;
	private String school;
	// 学生的联系电话
	private String mobile;
	// 提现银行卡
	private String bankCard;
	/**
	 * Together with bankCard and the two fields after it, describes the withdrawal card.
	 */
	private String bankName;
	private String cardName;
	private String subbranchName;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getSex() {
		return sex;
	}

	public String getYearId() {
		return yearId;
	}

	public String getYear() {
		return year;
	}

	public String getParentName() {
		return parentName;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getSchool() {
		return school;
	}

	public String getMobile() {
		return mobile;
	}

	public String getBankCard() {
		return bankCard;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCardName() {
		return cardName;
	}

	public String getSubbranchName() {
		return subbranchName;
	}
}
