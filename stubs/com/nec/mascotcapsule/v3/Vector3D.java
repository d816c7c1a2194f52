/*
 * Stand-in for the MascotCapsule v3 API: an integer vector.
 */
package com.nec.mascotcapsule.v3;

public class Vector3D {

	private int x;
	private int y;
	private int z;

	public Vector3D(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setZ(int z) {
		this.z = z;
	}

	/** The plain dot product; like the phone's int math, it wraps on overflow. */
	public static int innerProduct(Vector3D a, Vector3D b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}
}
