/*
 * Stand-in for the NEC sound API: hands out a plain AudioClip for a sound resource.
 */
package com.nec.media;

public class Media {

	public static AudioClip getAudioClip(String name) {
		return new AudioClip();
	}
}
