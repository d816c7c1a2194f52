/*
 * Stand-in for the MascotCapsule v3 API: a light, kept for the plain renderer.
 */
package com.nec.mascotcapsule.v3;

public class Light {

	private final Vector3D direction;
	private final int directionalIntensity;
	private final int ambientIntensity;

	public Light(Vector3D direction, int directionalIntensity, int ambientIntensity) {
		this.direction = direction;
		this.directionalIntensity = directionalIntensity;
		this.ambientIntensity = ambientIntensity;
	}
}
