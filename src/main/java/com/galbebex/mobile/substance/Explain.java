/*
 * Serializable marker type for a case item; it declares no fields, only a fixed serialVersionUID.
 */
package com.galbebex.mobile.substance;

import java.io.Serializable;

/**
 * 成功案例，TutorInfo 中 successfulCaseList 列表的元素
 */
public class Explain implements Serializable {

	private static final long serialVersionUID = 1L;
}
