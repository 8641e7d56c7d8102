/*
 * Serializable list element type that declares no fields, only a pinned version id.
 */
package com.galbebex.mobile.substance;

import java.io.Serializable;

/**
 * 教学经历（教学特点和经历），TutorInfo 中 seniority 列表的元素
 */
public class Seniority implements Serializable {

	private static final long serialVersionUID = 1L;
}
