/*
 * Stand-in for the MascotCapsule v3 API: a model's texture, looked up and kept; the renderer is
 * plain.
 */
package com.nec.mascotcapsule.v3;

import java.io.IOException;

public class Texture {

	private final String name;
	private final boolean forModel;

	public Texture(String name, boolean forModel) throws IOException {
		if (Texture.class.getResource(name) == null) {
			throw new IOException("no texture " + name);
		}
		this.name = name;
		this.forModel = forModel;
	}

	public void dispose() {
	}
}
