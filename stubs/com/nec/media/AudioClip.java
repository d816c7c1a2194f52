/*
 * Stand-in for the NEC sound API: a plain player that keeps its listeners and plays nothing, so
 * it sends no events.
 */
package com.nec.media;

import java.util.Vector;

public class AudioClip {

	private final Vector listeners = new Vector();

	public void play() {
	}

	public void stop() {
	}

	public void addAudioListener(AudioListener listener) {
		listeners.addElement(listener);
	}
}
