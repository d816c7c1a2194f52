/*
 * Drives the key setup screen: a key press binds the selected entry, select moves on to the next
 * entry, star restores the defaults, pound opens a help form, and the two soft commands save or
 * drop the edits. Each test opens the screen from the menu in @Before and ends back on the menu,
 * so the next test can do the same.
 */
package ixberex;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeySetupCanvasTest {

	private static GameSettings settings;

	@BeforeClass
	public static void start() {
		Emulator.start();
		settings = GameSettings.getInstance();
	}

	@Before
	public void openKeySetup() {
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.open(KeySetupCanvas.class);
	}

	@Test
	public void aKeyBindsToTheSelectedEntryAndOkSavesIt() {
		Emulator.key('9');
		assertEquals('9', settings.keyUp);
		Emulator.key(-5);
		Emulator.key(Canvas.KEY_NUM0);
		assertEquals('0', settings.keyDown);
		Emulator.command("确定");
		Emulator.open(MenuCanvas.class);
		// Zeroing both bindings first shows that the values after loadFromRMS come from the store.
		settings.keyUp = settings.keyDown = 0;
		settings.loadFromRMS();
		assertEquals('9', settings.keyUp);
		assertEquals('0', settings.keyDown);
		settings.resetKeys();
		settings.saveToRMS();
	}

	@Test
	public void okWithTwoEqualBindingsAlertsAndSavesNothing() {
		Emulator.key(-5);
		// '5' is the default up binding, so giving it to down as well makes the two bindings
		// equal.
		Emulator.key('5');
		Emulator.command("确定");
		Emulator.open(Alert.class);
		// Reloading overwrites the live edit; the stored down binding is still the default '8'.
		settings.loadFromRMS();
		assertEquals('8', settings.keyDown);
		Emulator.command(Alert.DISMISS_COMMAND.getLabel());
		Emulator.open(KeySetupCanvas.class);
		Emulator.command("取消");
		Emulator.open(MenuCanvas.class);
	}

	@Test
	public void starRestoresTheDefaultsAndCancelDropsTheChanges() {
		Emulator.key('9');
		Emulator.key(Canvas.KEY_STAR);
		assertEquals('5', settings.keyUp);
		Emulator.key('9');
		Emulator.command("取消");
		Emulator.open(MenuCanvas.class);
		assertEquals('5', settings.keyUp);
	}

	@Test
	public void poundOpensTheHelpFormAndBackReturns() {
		Emulator.key(Canvas.KEY_POUND);
		Emulator.open(Form.class);
		Emulator.command("返回");
		Emulator.open(KeySetupCanvas.class);
		Emulator.command("取消");
		Emulator.open(MenuCanvas.class);
	}
}
