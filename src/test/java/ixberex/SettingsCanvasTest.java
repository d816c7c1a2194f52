/*
 * Edits the four rows of the game settings screen with keys: -3 steps a value back and -4 steps it
 * forward, both wrapping within each row's range, while -1 and -2 move between rows. Starting a
 * match saves the rows, and 返回 leaves without saving.
 */
package ixberex;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsCanvasTest {

	private static GameSettings settings;

	@BeforeClass
	public static void start() {
		Emulator.start();
		settings = GameSettings.getInstance();
	}

	@Before
	public void openSettings() {
		Emulator.key(-5);
		Emulator.open(SettingsCanvas.class);
	}

	@Test
	public void startSavesTheChangedRowsAndOpensTheGame() {
		Emulator.key(-4);
		Emulator.key(-2);
		Emulator.key(-4);
		Emulator.key(-2);
		Emulator.key(-3);
		Emulator.key(-2);
		// From rows at 0, 0, 1 and 0, these presses give mode 1, length 1, difficulty 6 by
		// wrapping back from 1, and speed 1.
		Emulator.key(-4);
		Emulator.startMatch();
		// Zeroing the fields first shows that the values after loadFromRMS come from the store.
		settings.mode = settings.matchLength = settings.difficultyLevel = settings.gameSpeed = 0;
		settings.loadFromRMS();
		assertEquals(1, settings.mode);
		assertEquals(1, settings.matchLength);
		assertEquals(6, settings.difficultyLevel);
		assertEquals(1, settings.gameSpeed);
		Emulator.leaveMatch();
		Emulator.command("返回");
		Emulator.open(MenuCanvas.class);
	}

	@Test
	public void backReturnsToTheMenuWithoutSaving() {
		int mode = settings.mode;
		Emulator.key(-4);
		Emulator.command("返回");
		Emulator.open(MenuCanvas.class);
		// The load replaces the unsaved change with the stored mode.
		settings.loadFromRMS();
		assertEquals(mode, settings.mode);
	}

	@Test
	public void eachRowChangesItsValueAndWrapsBothWays() {
		settings.mode = 0;
		settings.matchLength = 0;
		settings.difficultyLevel = 1;
		settings.gameSpeed = 0;
		Emulator.key(-3);
		assertEquals(1, settings.mode);
		Emulator.key(-4);
		assertEquals(0, settings.mode);
		Emulator.key(-2);
		Emulator.key(-3);
		// Back from length 0 wraps to 2, and difficulty wraps from 1 back to 6, so length spans 0
		// to 2 and difficulty 1 to 6.
		assertEquals(2, settings.matchLength);
		Emulator.key(-4);
		assertEquals(0, settings.matchLength);
		Emulator.key(-2);
		Emulator.key(-3);
		assertEquals(6, settings.difficultyLevel);
		Emulator.key(-4);
		assertEquals(1, settings.difficultyLevel);
		// up from the first row wraps to the speed row, down from it back to the first
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-1);
		Emulator.key(-3);
		assertEquals(2, settings.gameSpeed);
		Emulator.key(-4);
		assertEquals(0, settings.gameSpeed);
		Emulator.key(-2);
		Emulator.key(-4);
		assertEquals(1, settings.mode);
		Emulator.command("返回");
		Emulator.open(MenuCanvas.class);
		// Nothing here was saved, so reloading puts the stored values back into the shared
		// instance.
		settings.loadFromRMS();
	}
}
