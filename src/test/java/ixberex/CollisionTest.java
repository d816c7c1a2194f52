/*
 * Checks the table's surface, net and floor tests and the left paddle's reach and hit tests at
 * model points moved through the camera transform. One match, started once for the whole class,
 * supplies the table and the paddle, and only their queries are called.
 */
package ixberex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nec.mascotcapsule.v3.Vector3D;

/** The table's and the paddle's hit tests, at points given in the table's model space. */
public class CollisionTest {

	private static PingPangCanvas game;

	@BeforeClass
	public static void start() {
		Emulator.start();
		// startMatch waits until the match's input thread exists, so the table and the paddles are
		// built before any test reads them.
		game = Emulator.startMatch();
	}

	/** Where the game sees a model point: through the camera, as the ball's position is. */
	private static Vector3D at(int x, int y, int z) {
		return GameMath.createCameraTrans().transform(new Vector3D(x, y, z));
	}

	@Test
	public void theBallBouncesOnTheTableTopAndNotBesideOrHighAboveIt() {
		assertTrue(game.table.isTouchingTable(at(0, 350, 300)));
		assertTrue(game.table.isTouchingTable(at(320, 345, -590)));
		assertFalse(game.table.isTouchingTable(at(340, 345, 590)));
		assertFalse(game.table.isTouchingTable(at(1000, 350, 300)));
		assertFalse(game.table.isTouchingTable(at(0, 1000, 300)));
	}

	@Test
	public void theNetStopsTheBallBelowItsTopOnly() {
		assertTrue(game.table.isTouchingNet(at(0, 380, 0)));
		assertTrue(game.table.isTouchingNet(at(200, 380, 15)));
		assertFalse(game.table.isTouchingNet(at(0, 380, 100)));
		assertFalse(game.table.isTouchingNet(at(0, 450, 0)));
	}

	@Test
	public void theFloorEndsTheRally() {
		assertTrue(game.table.isOnFloor(at(0, -50, 300)));
		assertTrue(game.table.isOnFloor(at(500, -50, -900)));
		assertFalse(game.table.isOnFloor(at(0, 200, 300)));
	}

	@Test
	public void thePaddleReachesFartherThanItHits() {
		Ball paddle = game.leftPaddle;
		// The paddle is put back at its base first, so the reach and hit results depend only on
		// the points given below.
		paddle.resetToBase();
		assertTrue(paddle.isInReach(at(0, 450, 750)));
		assertTrue(paddle.isHittable(at(0, 450, 750)));
		assertTrue(paddle.isInReach(at(100, 450, 750)));
		// At the same height and depth, x 100 is still in reach but no longer hittable, x 250 is
		// out of reach, and z 650 falls short of it.
		assertFalse(paddle.isHittable(at(100, 450, 750)));
		assertFalse(paddle.isInReach(at(250, 450, 750)));
		assertFalse(paddle.isInReach(at(0, 450, 650)));
	}
}
