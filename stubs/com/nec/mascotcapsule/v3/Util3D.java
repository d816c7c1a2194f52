/*
 * Stand-in for the MascotCapsule v3 API: integer trigonometry and square root. Angles take 4096
 * per full turn, and sin and cos return the value times 4096, rounded.
 */
package com.nec.mascotcapsule.v3;

public class Util3D {

	public static int sin(int angle) {
		return (int) Math.round(Math.sin(angle * Math.PI / 2048) * 4096);
	}

	public static int cos(int angle) {
		return (int) Math.round(Math.cos(angle * Math.PI / 2048) * 4096);
	}

	/** floor(sqrt(n)), with a negative n read as an unsigned 32-bit value. */
	public static int sqrt(int n) {
		long value = n & 0xFFFFFFFFL;
		long root = (long) Math.sqrt(value);
		while (root * root > value) {
			root--;
		}
		while ((root + 1) * (root + 1) <= value) {
			root++;
		}
		return (int) root;
	}
}
