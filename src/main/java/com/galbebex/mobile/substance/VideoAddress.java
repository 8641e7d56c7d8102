/*
 * Serializable list element type that declares no fields, only a pinned version id.
 */
package com.galbebex.mobile.substance;

import java.io.Serializable;

/**
 * 教师视频地址，TutorInfo 中 videoAddress 列表的元素
 */
public class VideoAddress implements Serializable {

	private static final long serialVersionUID = 1L;
}
