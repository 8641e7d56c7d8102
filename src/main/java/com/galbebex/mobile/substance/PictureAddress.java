/*
 * Serializable list element type that declares no fields, only a pinned version id.
 */
package com.galbebex.mobile.substance;

import java.io.Serializable;

/**
 * 教师照片地址，TutorInfo 中 pictureAddress 列表的元素
 */
public class PictureAddress implements Serializable {

	private static final long serialVersionUID = 1L;
}
