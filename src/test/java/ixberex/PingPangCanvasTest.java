/*
 * Plays the game screen through the emulator: a served and scored point, the movement, power and
 * stroke keys, keys sent while the match loads, the end of a game and of the match, and each
 * in-game menu item. Each test starts a match in @Before and ends on the settings screen, which
 * startMatch also starts from. The screen's state, power, camera angle and threads are private, so
 * they are read by reflection.
 */
package ixberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PingPangCanvasTest {

	private static GameSettings settings;

	private PingPangCanvas game;

	@BeforeClass
	public static void start() {
		Emulator.start();
		settings = GameSettings.getInstance();
	}

	@Before
	public void startMatch() {
		game = Emulator.startMatch();
	}

	private int state() {
		return ((Integer) Emulator.field(game, "state")).intValue();
	}

	private int power() {
		return ((Integer) Emulator.field(game, "power")).intValue();
	}

	@Test
	public void selectServesThePlayerStrikesTheBallAndThePointIsCounted() {
		PongGame match = game.match;
		int z = game.leftPaddle.getPosition().getZ();
		// one step toward the table puts the paddle in the path of the falling serve
		Emulator.hold(settings.keyForward, () -> game.leftPaddle.getPosition().getZ() != z);
		// Select serves; the running game then plays the rally until one point is scored and the
		// match is back to idle.
		Emulator.key(-5);
		Emulator.waitFor(() -> match.isHitMode());
		Emulator.waitFor(() -> match.pointsLeft + match.pointsRight == 1 && match.isIdleMode());
		Emulator.leaveMatch();
	}

	@Test
	public void theMovementPowerLandingAndStrokeKeys() {
		int x = game.leftPaddle.getPosition().getX();
		Emulator.hold(settings.keyLeft, () -> game.leftPaddle.getPosition().getX() < x - 30);
		Emulator.hold(settings.keyPowerUp, () -> power() > 11);
		// onValueChanged is called directly 25 times: from a power above 11, the steps up stop at
		// 20, and the steps down from 20 stop at 0.
		for (int i = 0; i < 25; i++) {
			game.onValueChanged(settings.keyPowerUp);
		}
		assertEquals(20, power());
		for (int i = 0; i < 25; i++) {
			game.onValueChanged(settings.keyPowerDown);
		}
		assertEquals(0, power());
		Emulator.key(settings.keyLeftHit);
		// Each stroke key selects its own index: left gives 1, right 2 and center 0.
		assertEquals(1, settings.getSelectedKeyIndex());
		Emulator.key(settings.keyRightHit);
		assertEquals(2, settings.getSelectedKeyIndex());
		Emulator.key(settings.keyCenterHit);
		assertEquals(0, settings.getSelectedKeyIndex());
		String names = "";
		for (int i = 0; i < 4; i++) {
			// Four presses of the hit mode key give four names, one character each, read after
			// each press.
			Emulator.key(settings.keyHitMode);
			names += settings.getSwingTypeName();
		}
		assertEquals("挡扣削拉", names);
		Emulator.leaveMatch();
	}

	@Test
	public void aKeyLetGoWhileTheMatchLoadsLeavesTheKeysWorking() {
		Emulator.leaveMatch();
		Emulator.command("开始");
		// Sent right after 开始, before the game screen is in place; the hold below then checks that
		// power still rises.
		Emulator.access().keyPressed(settings.keyPowerUp);
		Emulator.access().keyReleased(settings.keyPowerUp);
		Emulator.open(PingPangCanvas.class);
		game = (PingPangCanvas) Emulator.current();
		Emulator.waitFor(() -> Emulator.field(game, "inputThread") != null);
		Emulator.hold(settings.keyPowerUp, () -> power() > 10);
		Emulator.leaveMatch();
	}

	@Test
	public void aWonGameShowsTheRoundResultAndTheMatchEndsInTheResultScreen() {
		PongGame match = game.match;
		match.pointsLeft = 11;
		match.endRally();
		assertEquals(game.STATE_ROUND_RESULT, state());
		// A key press on the round result resumes play in the next game, and the first game's 11
		// is kept in its score row.
		Emulator.key('0');
		assertEquals(game.STATE_PLAY, state());
		assertEquals(1, match.gameIndex);
		assertEquals(11, match.gameScores[0][0]);
		// One game short of the needed count, an 11-point game for the right side ends the match
		// in game over.
		match.gamesRight = settings.getGamesToWin() - 1;
		match.pointsRight = 11;
		match.endRally();
		assertEquals(game.STATE_GAME_OVER, state());
		Emulator.command("返回");
		Emulator.open(SettingsCanvas.class);
	}

	@Test
	public void theInGameMenu() {
		PongGame match = game.match;
		match.pointsRight = 3;
		Emulator.command("菜单");
		assertEquals(game.STATE_MENU, state());
		Emulator.command("选择");
		assertEquals(game.STATE_PLAY, state());
		Emulator.command("菜单");
		// The menu keeps its selected item, so from the first item one step down chooses the view
		// mode, and later single steps reach sound, key help and finally the item that leaves the
		// match.
		Emulator.key(-2);
		Emulator.command("选择");
		assertEquals(game.STATE_VIEW, state());
		Emulator.hold(-4, () -> ((Integer) Emulator.field(game, "cameraAngle")).intValue() != 0);
		Emulator.key(-5);
		assertEquals(game.STATE_PLAY, state());
		boolean sound = settings.soundOn;
		Emulator.command("菜单");
		Emulator.key(-2);
		Emulator.command("选择");
		assertEquals(!sound, settings.soundOn);
		Emulator.command("菜单");
		Emulator.key(-2);
		Emulator.command("选择");
		Emulator.open(KeyHelpCanvas.class);
		Emulator.command("返回");
		Emulator.open(PingPangCanvas.class);
		assertSame(game, Emulator.current());
		assertEquals(3, game.match.pointsRight);
		Emulator.key(-2);
		Emulator.command("选择");
		Emulator.open(SettingsCanvas.class);
		// Leaving the match clears the game thread field.
		assertNull(Emulator.field(game, "gameThread"));
	}
}
