/*
 * Stand-in for the NEC sound API: what an AudioClip tells its listeners.
 */
package com.nec.media;

public interface AudioListener {

	void audioAction(AudioClip clip, int eventType, int data);
}
