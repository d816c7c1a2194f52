/*
 * Opens the help screen from the menu's last item and checks its 35 text lines and its scroll
 * offset. Each step moves 13 lines; going down stops at 26, since 39 would pass the 35 lines, and
 * going up stops at 0.
 */
package ixberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class HelpCanvasTest {

	private static int offset(Object help) {
		return ((Integer) Emulator.field(help, "scrollOffset")).intValue();
	}

	@Test
	public void theHelpTextScrollsByThirteenLinesWithinItsBounds() {
		Emulator.start();
		Emulator.key(-1);
		Emulator.key(-5);
		Emulator.open(HelpCanvas.class);
		Object help = Emulator.current();
		String[] lines = (String[]) Emulator.field(help, "helpLines");
		assertEquals(35, lines.length);
		for (String line : lines) {
			assertNotNull(line);
		}
		Emulator.key(-2);
		assertEquals(13, offset(help));
		Emulator.key(-2);
		assertEquals(26, offset(help));
		Emulator.key(-2);
		assertEquals(26, offset(help));
		Emulator.key(-1);
		assertEquals(13, offset(help));
		Emulator.key(-1);
		// A third press up finds the offset already at 0 and leaves it there.
		Emulator.key(-1);
		assertEquals(0, offset(help));
		Emulator.command("返回");
		Emulator.open(MenuCanvas.class);
	}
}
