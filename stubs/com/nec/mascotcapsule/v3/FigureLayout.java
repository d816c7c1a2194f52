/*
 * Stand-in for the MascotCapsule v3 API: where and how a model is drawn, kept for the plain
 * renderer.
 */
package com.nec.mascotcapsule.v3;

public class FigureLayout {

	private int centerX;
	private int centerY;
	private AffineTrans trans;
	private int near;
	private int far;
	private int angle;

	public void setCenter(int x, int y) {
		centerX = x;
		centerY = y;
	}

	public void setAffineTrans(AffineTrans trans) {
		this.trans = trans;
	}

	public void setPerspective(int near, int far, int angle) {
		this.near = near;
		this.far = far;
		this.angle = angle;
	}
}
