/*
 * Checks the scoring rules of PongGame by setting its counters directly and calling endRally,
 * recordGameResult and the hit methods. The game thread is stopped, so nothing else changes the
 * match. The screen's state field shows which result screen endRally picked.
 */
package ixberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of a match, on a match whose game thread is stopped. */
public class PongGameTest {

	private static PingPangCanvas game;

	private static PongGame match;

	@BeforeClass
	public static void start() {
		Emulator.start();
		game = Emulator.startMatch();
		match = game.match;
		match.stopGame();
		Emulator.sleep(200);
	}

	@Before
	public void newGame() throws Exception {
		match.pointsLeft = match.pointsRight = 0;
		match.gamesLeft = match.gamesRight = 0;
		match.gameIndex = 0;
		match.currentSide = PongGame.PLAYER_ONE;
		setServeCount(0);
	}

	private static void setServeCount(int count) throws Exception {
		Field serveCount = PongGame.class.getDeclaredField("serveCount");
		serveCount.setAccessible(true);
		serveCount.setInt(match, count);
	}

	private static int state() {
		return ((Integer) Emulator.field(game, "state")).intValue();
	}

	@Test
	public void aGameNeedsTheMaxScoreAndALeadOfTwo() {
		match.pointsRight = 11;
		match.pointsLeft = 10;
		// 11-10 is only a lead of one, so no game is won; at 12-10 the game is won.
		match.endRally();
		assertEquals(0, match.gamesRight);
		match.pointsRight = 12;
		match.endRally();
		assertEquals(1, match.gamesRight);
		assertEquals(game.STATE_ROUND_RESULT, state());
		match.pointsLeft = 11;
		// 11-9 is a lead of two, so the left side takes the game.
		match.pointsRight = 9;
		match.endRally();
		assertEquals(1, match.gamesLeft);
	}

	@Test
	public void theServeChangesSidesAfterTheServesPerTurn() throws Exception {
		setServeCount(1);
		// With a count of 1 before the rally ends, the server stays; with 2, the serve passes to
		// the other side, and a second time it passes back.
		match.endRally();
		assertEquals(PongGame.PLAYER_ONE, match.currentSide);
		setServeCount(2);
		match.endRally();
		assertEquals(PongGame.PLAYER_TWO, match.currentSide);
		setServeCount(2);
		match.endRally();
		assertEquals(PongGame.PLAYER_ONE, match.currentSide);
	}

	@Test
	public void theMatchEndsInGameOverWhenTheOpponentWinsAndRoundOverWhenThePlayerWins() {
		match.gamesRight = GameSettings.getInstance().getGamesToWin() - 1;
		match.pointsRight = 11;
		match.endRally();
		assertEquals(game.STATE_GAME_OVER, state());
		// Game index 0 keeps its scores in row 0: column 1 for the right side and column 0 for the
		// left.
		assertEquals(11, match.gameScores[0][1]);
		match.gameIndex = 0;
		match.gamesRight = 0;
		match.gamesLeft = GameSettings.getInstance().getGamesToWin() - 1;
		match.pointsLeft = 11;
		match.endRally();
		// The same last game, won by the left side, gives round over instead of game over.
		assertEquals(game.STATE_ROUND_OVER, state());
		assertEquals(11, match.gameScores[0][0]);
	}

	@Test
	public void recordGameResultKeepsTheScoreAndAlternatesTheFirstServe() {
		match.pointsLeft = 11;
		match.pointsRight = 5;
		match.recordGameResult();
		assertEquals(1, match.gameIndex);
		assertEquals(5, match.gameScores[0][1]);
		assertEquals(0, match.pointsLeft + match.pointsRight);
		// The first serve alternates with each recorded game: player one at the start, then player
		// two, then player one again.
		assertEquals(PongGame.PLAYER_TWO, match.currentSide);
		match.recordGameResult();
		assertEquals(PongGame.PLAYER_ONE, match.currentSide);
	}

	@Test
	public void applySpecialHitReturnsARallyBallOnlyAfterItsBounce() {
		match.startServe(10);
		match.applySpecialHit(3);
		assertTrue(match.isHitMode());
		match.currentSide = PongGame.PLAYER_TWO;
		match.prepareHit(10, 100, 200, 0);
		// With player two's hit prepared, nearBounces 0 gives a forward swing and nearBounces 1
		// does not.
		match.nearBounces = 0;
		match.applySpecialHit(3);
		assertTrue(match.isForwardSwing());
		match.nearBounces = 1;
		match.applySpecialHit(3);
		assertFalse(match.isForwardSwing());
	}
}
