/*
 * Stand-in for the NEC phone's canvas: a plain MIDP Canvas, which is all the game asks of it.
 */
package com.nec.graphics;

import javax.microedition.lcdui.Canvas;

public abstract class NxCanvas extends Canvas {
}
