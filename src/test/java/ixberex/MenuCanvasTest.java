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

	private static void open(Class<?> screen) {
		Emulator.waitFor(() -> screen.isInstance(Emulator.current()));
	}

	@Test
	public void startShowsTheMenuAndSelectOpensTheGameSettings() {
		open(MenuCanvas.class);
		Emulator.key(-5);
		open(SettingsCanvas.class);
		Emulator.command("返回");
		open(MenuCanvas.class);
	}

	@Test
	public void theSelectionWrapsAndEachItemOpensItsScreen() {
		open(MenuCanvas.class);
		Emulator.key(-1);
		Emulator.command("选择");
		open(HelpCanvas.class);
		Emulator.command("返回");
		open(MenuCanvas.class);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-5);
		open(KeySetupCanvas.class);
		Emulator.command("取消");
		open(MenuCanvas.class);
	}

	@Test
	public void whenExitIsChosenTheMidletEnds() {
		open(MenuCanvas.class);
		Emulator.command("退出");
		Emulator.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof TheMidlet));
	}
}
