/*
 * Stand-in for the NEC phone, for MicroEmulator: a J2SE device whose display paints every screen
 * through a Graphics3D, as the phone does, so a canvas may cast the Graphics it is given. Its
 * descriptor, device.xml beside it, gives a 240 x 260 canvas; it is chosen with
 * --device com/nec/device/device.xml.
 */
package com.nec.device;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import com.nec.mascotcapsule.v3.Graphics3D;

public class NecDevice extends J2SEDevice {

	private DeviceDisplay display;

	public DeviceDisplay getDeviceDisplay() {
		if (display == null) {
			display = new NecDeviceDisplay();
		}
		return display;
	}

	private static class NecDeviceDisplay extends J2SEDeviceDisplay {

		NecDeviceDisplay() {
			super(getEmulatorContext());
		}

		/** As MicroEmulator paints the current screen, but with a Graphics3D. */
		public void paintDisplayable(Graphics g, int x, int y, int width, int height) {
			MIDletAccess ma = MIDletBridge.getMIDletAccess();
			DisplayAccess da = ma == null ? null : ma.getDisplayAccess();
			Displayable current = da == null ? null : da.getCurrent();
			if (current == null) {
				return;
			}
			Rectangle full = getDisplayRectangle();
			Rectangle paintable = getDisplayPaintable();
			boolean shift = !(current instanceof Canvas) || current.getWidth() != full.width
					|| current.getHeight() != full.height;
			g.setColor(new java.awt.Color(getForegroundColor().getRGB()));
			Shape oldClip = g.getClip();
			Font oldFont = g.getFont();
			if (shift) {
				g.translate(paintable.x, paintable.y);
			}
			g.setClip(x, y, width, height);
			da.paint(new Graphics3D((Graphics2D) g, getDisplayImage()));
			g.setFont(oldFont);
			if (shift) {
				g.translate(-paintable.x, -paintable.y);
			}
			g.setClip(oldClip);
		}
	}
}
