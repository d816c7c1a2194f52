/*
 * TickThread calls this once per tick with the current nonzero pending value.
 */
package ixberex;

public interface ValueListener {

	public void onValueChanged(int value);
}
