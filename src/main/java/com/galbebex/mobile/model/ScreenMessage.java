/*
 * Width and height in pixels, fixed at construction; the no-argument form leaves both at 0.
 */
package com.galbebex.mobile.model;

/**
 * 屏幕宽高（像素）
 */
public class ScreenMessage {
	private int width;
	private int height;

	public ScreenMessage() {
	}

	public ScreenMessage(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
