/*
 * Checks GameSettings against the emulator's in-memory record store: what the first run writes, a
 * save and reload through a new instance, and the conflict check over the twelve key bindings. A
 * fresh start is simulated by clearing the static singleton, so getInstance reads the store again
 * instead of returning the live object that the screens edit.
 */
package ixberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameSettingsTest {

	/**
	 * Names of the public int binding fields, read and written by reflection so that a loop can
	 * cover all twelve bindings.
	 */
	private static final String[] KEYS = { "keyLeft", "keyRight", "keyUp", "keyDown", "keyForward",
			"keyBackward", "keyLeftHit", "keyCenterHit", "keyRightHit", "keyHitMode", "keyPowerUp",
			"keyPowerDown" };

	private static int firstRunRecords;

	private static GameSettings firstStored;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
		// Opened without creating it, so this throws unless the MIDlet's start has already made
		// the store.
		RecordStore store = RecordStore.openRecordStore("pingpangdb", false);
		firstRunRecords = store.getNumRecords();
		store.closeRecordStore();
		firstStored = nextStart();
		// the other tests change the live instance, not this one
		nextStart();
	}

	/** What the next start of the MIDlet reads: a new GameSettings, loaded from the store. */
	private static GameSettings nextStart() throws Exception {
		Field instance = GameSettings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return GameSettings.getInstance();
	}

	private static Field key(int index) throws Exception {
		return GameSettings.class.getField(KEYS[index]);
	}

	@Test
	public void theFirstRunStoresTheDefaultsAndTheScreensSavesAreThereOnTheNextStart() throws Exception {
		assertEquals(1, firstRunRecords);
		assertEquals(1, firstStored.difficultyLevel);
		// A second fresh instance with its keys reset gives the default bindings to compare with
		// what the first run stored.
		GameSettings defaults = nextStart();
		defaults.resetKeys();
		for (int i = 0; i < KEYS.length; i++) {
			assertEquals(KEYS[i], key(i).getInt(defaults), key(i).getInt(firstStored));
		}
		int mode = defaults.mode;
		Emulator.key(-5);
		Emulator.open(SettingsCanvas.class);
		// Key -3 flips the mode, since mode has two values and a step wraps, so 1 - mode is
		// expected after the reload.
		Emulator.key(-3);
		// Starting the match is what saves the changed mode; 返回 from the settings screen then
		// leads back to the menu.
		Emulator.startMatch();
		Emulator.leaveMatch();
		Emulator.command("返回");
		Emulator.open(MenuCanvas.class);
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.open(KeySetupCanvas.class);
		Emulator.key('9');
		Emulator.command("确定");
		Emulator.open(MenuCanvas.class);
		GameSettings loaded = nextStart();
		assertEquals(1 - mode, loaded.mode);
		assertEquals('9', loaded.keyUp);
	}

	@Test
	public void aSavedRecordReadsBackFieldForField() throws Exception {
		GameSettings settings = GameSettings.getInstance();
		settings.mode = 1;
		settings.matchLength = 2;
		settings.difficultyLevel = 5;
		settings.gameSpeed = 2;
		for (int i = 0; i < KEYS.length; i++) {
			key(i).setInt(settings, 100 + i);
		}
		settings.soundOn = false;
		settings.saveToRMS();
		GameSettings loaded = nextStart();
		assertEquals(1, loaded.mode);
		assertEquals(2, loaded.matchLength);
		assertEquals(5, loaded.difficultyLevel);
		assertEquals(2, loaded.gameSpeed);
		for (int i = 0; i < KEYS.length; i++) {
			assertEquals(KEYS[i], 100 + i, key(i).getInt(loaded));
		}
		assertFalse(loaded.soundOn);
		// Restores and saves the default bindings, so the tests after this one start from them.
		loaded.resetKeys();
		loaded.saveToRMS();
	}

	@Test
	public void anyTwoEqualBindingsOfTheTwelveConflict() throws Exception {
		GameSettings settings = GameSettings.getInstance();
		settings.resetKeys();
		assertFalse(settings.hasKeyConflict());
		for (int i = 0; i < KEYS.length; i++) {
			for (int j = i + 1; j < KEYS.length; j++) {
				int saved = key(j).getInt(settings);
				// Copies binding i into binding j and puts j back after the check, so only one
				// pair is equal at a time; the loops cover all 66 pairs of the twelve.
				key(j).setInt(settings, key(i).getInt(settings));
				assertTrue(KEYS[i] + " = " + KEYS[j], settings.hasKeyConflict());
				key(j).setInt(settings, saved);
			}
		}
	}
}
