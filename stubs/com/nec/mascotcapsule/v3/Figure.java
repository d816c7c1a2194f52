/*
 * Stand-in for the MascotCapsule v3 API: a 3D model. The renderer is plain, so the model is only
 * looked up and kept with its texture.
 */
package com.nec.mascotcapsule.v3;

import java.io.IOException;

public class Figure {

	private final String name;
	private Texture texture;

	public Figure(String name) throws IOException {
		if (Figure.class.getResource(name) == null) {
			throw new IOException("no model " + name);
		}
		this.name = name;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	public void dispose() {
		texture = null;
	}
}
