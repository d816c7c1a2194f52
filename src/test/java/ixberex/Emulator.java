package ixberex;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's window-less emulator, with the NEC device and the record
 * store in memory, and presses its keys and soft commands as the emulator does.
 */
final class Emulator {

	static TheMidlet start() {
		Headless.main(new String[] { "--device", "com/nec/device/device.xml", "--appclassloader", "system",
				"ixberex.TheMidlet" });
		waitFor(() -> current() instanceof MenuCanvas);
		return (TheMidlet) MIDletBridge.getCurrentMIDlet();
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return MIDletBridge.getMIDletAccess() == null ? null : access().getCurrent();
	}

	/** Presses and releases a key, and waits until the screen has handled both. */
	static void key(int keyCode) {
		access().keyPressed(keyCode);
		access().keyReleased(keyCode);
		CountDownLatch handled = new CountDownLatch(1);
		access().getDisplay().callSerially(handled::countDown);
		try {
			handled.await();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Holds a key down until the condition holds, then lets it go. */
	static void hold(int keyCode, BooleanSupplier until) {
		access().keyPressed(keyCode);
		waitFor(until);
		access().keyReleased(keyCode);
	}

	/** From the menu or the game settings screen, "开始": the game screen, once it plays. */
	static PingPangCanvas startMatch() {
		if (current() instanceof MenuCanvas) {
			key(-5);
			open(SettingsCanvas.class);
		}
		command("开始");
		open(PingPangCanvas.class);
		PingPangCanvas game = (PingPangCanvas) current();
		waitFor(() -> field(game, "inputThread") != null);
		return game;
	}

	/** Ends the match with the in-game menu's last item, "返回", which opens the game settings. */
	static void leaveMatch() {
		command("菜单");
		key(-1);
		command("选择");
		open(SettingsCanvas.class);
	}

	/** Chooses the current screen's soft command with this label. */
	static void command(String label) {
		Displayable screen = current();
		try {
			Method commands = Displayable.class.getDeclaredMethod("getCommands");
			commands.setAccessible(true);
			for (Object c : (Vector) commands.invoke(screen)) {
				if (((Command) c).getLabel().equals(label)) {
					access().commandAction((Command) c, screen);
					return;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		fail("no command " + label + " on " + screen);
	}

	/** Reads a field that a screen keeps to itself. */
	static Object field(Object owner, String name) {
		try {
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void open(Class<?> screen) {
		waitFor(() -> screen.isInstance(current()));
	}

	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			sleep(50);
		}
		fail("timed out");
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
