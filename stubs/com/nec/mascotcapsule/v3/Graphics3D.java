/*
 * Stand-in for the MascotCapsule v3 API: the phone paints every screen with a Graphics3D. This
 * one is MicroEmulator's display graphics, so all 2D drawing works; the 3D renderer is plain and
 * draws nothing. The NEC device stand-in (com.nec.device.NecDevice) paints through it.
 */
package com.nec.mascotcapsule.v3;

import java.awt.Graphics2D;

import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDisplayGraphics;

public class Graphics3D extends J2SEDisplayGraphics {

	public Graphics3D(Graphics2D g, MutableImage image) {
		super(g, image);
	}

	public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
	}

	public void flush() {
	}
}
