/*
 * Serializable marker type for an evaluation item; it declares no fields, only a fixed
 * serialVersionUID.
 */
package com.galbebex.mobile.substance;

import java.io.Serializable;

/**
 * 学生评价，TutorInfo 中 evaluationList 列表的元素
 */
public class Evaluation implements Serializable {

	private static final long serialVersionUID = 1L;
}
