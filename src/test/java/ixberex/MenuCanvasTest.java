/*
 * Walks the main menu in one emulator: select opens the game settings, the selection wraps from
 * the first item up to the help screen, and each test returns to the menu for the next one.
 */
package ixberex;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One emulator for the class; the exit runs last, by name. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuCanvasTest {

	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	@Test
	public void startShowsTheMenuAndSelectOpensTheGameSettings() {
		Emulator.open(MenuCanvas.class);
		Emulator.key(-5);
		Emulator.open(SettingsCanvas.class);
		Emulator.command("返回");
		Emulator.open(MenuCanvas.class);
	}

	@Test
	public void theSelectionWrapsAndEachItemOpensItsScreen() {
		Emulator.open(MenuCanvas.class);
		// Up from the first item wraps to the last item, which opens the help screen.
		Emulator.key(-1);
		Emulator.command("选择");
		Emulator.open(HelpCanvas.class);
		Emulator.command("返回");
		Emulator.open(MenuCanvas.class);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.open(KeySetupCanvas.class);
		Emulator.command("取消");
		Emulator.open(MenuCanvas.class);
	}

	@Test
	public void whenExitIsChosenTheMidletEnds() {
		Emulator.open(MenuCanvas.class);
		Emulator.command("退出");
		// Once 退出 ends the MIDlet, the bridge no longer reports a TheMidlet as current.
		Emulator.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof TheMidlet));
	}
}
