/*
 * Stand-in for the MascotCapsule v3 API: light and shading of a model, kept for the plain
 * renderer.
 */
package com.nec.mascotcapsule.v3;

public class Effect3D {

	private final Light light;
	private final int shading;
	private final boolean transparency;
	private final Texture sphereTexture;

	public Effect3D(Light light, int shading, boolean transparency, Texture sphereTexture) {
		this.light = light;
		this.shading = shading;
		this.transparency = transparency;
		this.sphereTexture = sphereTexture;
	}
}
