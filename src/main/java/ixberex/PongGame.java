/*
 * Simulates the ball of a table tennis match and keeps its score, on a background thread that
 * steps the ball once per frame until stopGame clears gameThread. Motion builds up in
 * spinTransform as a sum of translations. Each frame composes the camera, that sum and a base
 * translation chosen by the serving side into ballTransform, which render3D draws. A step is
 * tested against the owner's table, net, floor and paddles before ballTransform takes it.
 * stateFlags holds three pairs of direction bits, set by startServe, prepareHit, the toggles and
 * setStateBit. endRally rotates the serve, awards games and ends the match through the owner
 * canvas.
 */
package ixberex;

import com.nec.mascotcapsule.v3.AffineTrans;
import com.nec.mascotcapsule.v3.Effect3D;
import com.nec.mascotcapsule.v3.Figure;
import com.nec.mascotcapsule.v3.FigureLayout;
import com.nec.mascotcapsule.v3.Graphics3D;
import com.nec.mascotcapsule.v3.Light;
import com.nec.mascotcapsule.v3.Util3D;
import com.nec.mascotcapsule.v3.Vector3D;
import com.nec.media.AudioClip;
import com.nec.media.Media;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PongGame implements Runnable {

    /**
     * The six bits form three pairs (left/right, up/down, backswing/forward swing). setStateBit
     * and the toggles leave at most one bit of a pair set.
     */
    private final static int STATE_LEFT = 0x01;
    private final static int STATE_RIGHT = 0x02;
    private final static int STATE_UP = 0x04;
    private final static int STATE_DOWN = 0x08;
    private final static int STATE_BACKSWING = 0x10;
    private final static int STATE_FORWARDSWING = 0x20;
    /**
     * The mode picks the branch of run: serve moves the ball only vertically, idle circles it in
     * place, and hit moves it on all three axes.
     */
    public final static int MODE_SERVE = 11;
    public final static int MODE_IDLE = 12;
    public final static int MODE_HIT = 13;
    public final static int PLAYER_ONE = 1;
    public final static int PLAYER_TWO = 2;
    /**
     * The base of serve power. Each power level adds 10, so level 0 gives 100 and level 14 gives
     * 240.
     */
    public final static int SERVE_BASE_POWER = 100;
    public final static int TABLE_Y = 220;
    public final static int BALL_HEIGHT = 80;
    public final static int EVENT_HIT = 1;
    public final static int EVENT_NET = 2;
    public final static int EVENT_TABLE = 3;
    public final static int EVENT_OUT = 4;
    /**
     * Public and static, so a change applies to every instance. Both are passed to GameMath with
     * the backswing step negated.
     */
    public static int backswingStep = 10;
    public static int forwardSwingStep = 10;

    private Figure ballFigure;
    private FigureLayout ballLayout;
    private Effect3D lightEffect;
    private AffineTrans ballTransform = new AffineTrans();
    private AffineTrans spinTransform = new AffineTrans();
    private Thread gameThread;
    /**
     * Size of the sideways step in hit mode. Every write in this class leaves it zero or positive;
     * the direction comes from the STATE_LEFT or STATE_RIGHT bit.
     */
    private int ballSpeed;
    /**
     * Size of the vertical step, advanced each frame by GameMath.speedAfter. It is clamped at 0
     * when the backswing runs out.
     */
    private int swingPower;
    /**
     * Size of the step along z in hit mode; STATE_UP makes the step negative and STATE_DOWN
     * positive.
     */
    private int spin;
    /**
     * Angle of the idle orbit. updateIdleRotation adds 64 per frame and wraps at 4096, so one lap
     * takes 64 frames.
     */
    private int rotationAngle;
    private int stateFlags;
    /**
     * Serves since the last change of server. startServe increments it, and endRally resets it
     * after the side switches.
     */
    private int serveCount;
    private int mode;
    /**
     * The zero vector. Transforming it through a matrix yields the ball position that the matrix
     * encodes.
     */
    private Vector3D ballOffset;
    private PingPangCanvas owner;
    private Image ballImage;
    private Random random;
    private AudioClip hitSound;
    /**
     * Set once a rally has paid out a point, so later table contacts, floor hits and paddle
     * returns pay or return nothing. Only startServe clears it.
     */
    private boolean scored;
    int currentSide;// side: 1 - player one; 2 - player two
    /**
     * Consecutive table contacts at a length coordinate below 600 (nearBounces) or at 600 and
     * above (farBounces), counted in the table branch of run.
     */
    int nearBounces;
    int farBounces;
    int pointsLeft;
    int pointsRight;
    int gamesLeft;
    int gamesRight;
    int gameIndex;
    /**
     * One row per game, holding pointsLeft in column 0 and pointsRight in column 1, filled by
     * recordGameResult.
     */
    int[][] gameScores;

    public PongGame(PingPangCanvas canvas) throws Exception {
        this.owner = canvas;
        this.hitSound = Media.getAudioClip("/ixberex/res/pong.mid");
        // refresh the current side as player one
        this.currentSide = PLAYER_ONE;
        // initialize arrays for recording game scores
        this.gameScores = new int[GameSettings.getInstance().getGameCount()][2];
        // refresh the number of games
        this.gameIndex = 0;
        // refresh the ball offset
        this.ballOffset = new Vector3D(0, 0, 0);
        // load models
        this.ballFigure = new Figure("/ixberex/res/qiu.mbac");
        // setup affine transformations
        this.ballLayout = new FigureLayout();
        this.ballLayout.setCenter(120, 153);
        this.ballLayout.setAffineTrans(this.ballTransform);
        applyCamera(this.ballTransform);
        // currentSide must already be set, since getBaseTransform picks +700 or -700 on z from it.
        this.ballTransform.mul(getBaseTransform());
        this.spinTransform.setIdentity();
        // setup perspective
        this.ballLayout.setPerspective(
                GameMath.PERSPECTIVE_NEAR,
                GameMath.PERSPECTIVE_FAR,
                GameMath.PERSPECTIVE_ANGLE);
        // setup effects
        Light light1 = new Light(
                new Vector3D(-4096, -4096, 4096), 1500, 0xb94);
        this.lightEffect = new Effect3D(light1, 0, false, null);
        // set idle mode
        setMode(MODE_IDLE);
        this.random = new Random();
        this.ballImage = Image.createImage("/ixberex/res/baiqiu.png");
        // start game
        startGame();
    }

    public void startGame() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Only clears the field. The running thread leaves its loop when it next checks the condition,
     * after finishing its current frame and sleep. render3D stops drawing at once.
     */
    public void stopGame() {
        this.gameThread = null;
    }

    public void render3D(Graphics3D g) {
        if (this.gameThread != null) {
            g.renderFigure(this.ballFigure, 0, 0, this.ballLayout,
                    this.lightEffect);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Draws into the top strip (240 by 28): games and points for each side, plus the ball icon
     * beside the points of the side that serves.
     */
    public void paintHud(Graphics g) {
        g.setClip(0, 0, 240, 28);
        g.setColor(0xffffff);
        g.drawString("" + gamesLeft, 32, 6, Graphics.TOP | Graphics.LEFT);
        if (currentSide == PLAYER_ONE)
            g.drawImage(ballImage, 50, 6, Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(ballImage, 160, 6, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + pointsLeft, 67, 6, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + pointsRight, 177, 6, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + gamesRight, 200, 6, Graphics.TOP | Graphics.LEFT);
    }

    public void destroy() {
        stopGame();
        this.ballFigure.dispose();
        this.hitSound.stop();
        this.hitSound = null;
    }

    private void applyCamera(AffineTrans trans) {
        trans.setIdentity();
        trans.mul(GameMath.createCameraTrans());
    }

    /**
     * Puts the ball 500 up and 700 along z, on the positive side for player one and the negative
     * side for player two.
     */
    private AffineTrans getBaseTransform() {
        if (this.currentSide == PLAYER_ONE)
            return GameMath.createTranslation(0, 500, 700);
        else
            return GameMath.createTranslation(0, 500, -700);
    }

    /**
     * Clears both bits of the pair, then sets the requested one. Any other value, including the 0
     * that chooseReturnDirection can return, matches no case and leaves the flags unchanged.
     */
    private void setStateBit(int state) {
        switch (state) {
        case STATE_LEFT:
        case STATE_RIGHT:
            this.stateFlags &= ~STATE_LEFT;
            this.stateFlags &= ~STATE_RIGHT;
            this.stateFlags |= state;
            break;
        case STATE_UP:
        case STATE_DOWN:
            this.stateFlags &= ~STATE_UP;
            this.stateFlags &= ~STATE_DOWN;
            this.stateFlags |= state;
            break;
        case STATE_BACKSWING:
        case STATE_FORWARDSWING:
            this.stateFlags &= ~STATE_BACKSWING;
            this.stateFlags &= ~STATE_FORWARDSWING;
            this.stateFlags |= state;
            break;
        }
    }

    /**
     * Each toggle swaps the bits of its pair. When neither bit is set, the else branch sets the
     * first one: BACKSWING, UP or LEFT.
     */
    private void toggleBackSwing() {
        if (hasStateBit(STATE_BACKSWING)) {
            this.stateFlags &= ~STATE_BACKSWING;
            this.stateFlags |= STATE_FORWARDSWING;
        } else {
            this.stateFlags &= ~STATE_FORWARDSWING;
            this.stateFlags |= STATE_BACKSWING;
        }
    }

    private void toggleVerticalSwing() {
        if (hasStateBit(STATE_UP)) {
            this.stateFlags &= ~STATE_UP;
            this.stateFlags |= STATE_DOWN;
        } else {
            this.stateFlags &= ~STATE_DOWN;
            this.stateFlags |= STATE_UP;
        }
    }

    private void toggleHorizontalSwing() {
        if (hasStateBit(STATE_LEFT)) {
            this.stateFlags &= ~STATE_LEFT;
            this.stateFlags |= STATE_RIGHT;
        } else {
            this.stateFlags &= ~STATE_RIGHT;
            this.stateFlags |= STATE_LEFT;
        }
    }

    /**
     * Player two's serve can always be returned. During a rally, a return needs the ball
     * travelling with STATE_UP, exactly one far-side bounce and no point yet scored, the same test
     * run uses for the right paddle.
     */
    public boolean canReturnBall() {
        if (this.mode == MODE_SERVE && this.currentSide == PLAYER_TWO)
            return true;
        else if (this.mode == MODE_HIT) {
            if (hasStateBit(STATE_UP) && this.farBounces == 1 && !this.scored)
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * True only when every bit in state is set.
     */
    private boolean hasStateBit(int state) {
        if ((this.stateFlags & state) == state)
            return true;
        else
            return false;
    }

    /**
     * Player one's power comes from powerLevel, e.g. 3 gives 130. serveCount counts serves since
     * the last side change.
     */
    public void startServe(int powerLevel) {
        // set serve mode
        setMode(MODE_SERVE);
        // refresh ball speed
        this.ballSpeed = 0;
        // refresh swing power
        if (isPlayerOneTurn())
            this.swingPower = SERVE_BASE_POWER + powerLevel * 10;
        else {
            // powerLevel is 5 to 14, so power is 150 to 240.
            powerLevel = 5 + Math.abs(this.random.nextInt() % 10);
            this.swingPower = SERVE_BASE_POWER + powerLevel * 10;
        }
        // refresh spin
        this.spin = 0;
        // refresh rotation angle
        this.rotationAngle = 0;
        // refresh state flags
        this.stateFlags = STATE_BACKSWING;
        // update serve count
        this.serveCount++;
        // refresh net hit count
        this.nearBounces = 0;
        // refresh table hit count
        this.farBounces = 0;
        // refresh the scoring flag
        this.scored = false;
    }

    /**
     * Rotates the serve first, then checks for a won game and a won match. A game needs at least
     * getMaxScore points and a lead of two or more: with getMaxScore of 11, 11-9 wins and 11-10 does
     * not.
     */
    public void endRally() {
        // The serve changes sides after getServesPerTurn serves.
        if (this.serveCount >= GameSettings.getInstance().getServesPerTurn()) {
            // check the current side and change it
            if (this.currentSide == PLAYER_ONE)
                this.currentSide = PLAYER_TWO;
            else
                this.currentSide = PLAYER_ONE;
            // reset the number of serves
            this.serveCount = 0;
        }
        // The right side is checked before the left. With a required lead of two, at most one side
        // can pass in a single call.
        if (this.pointsRight >= GameSettings.getInstance().getMaxScore()
                && (this.pointsRight - this.pointsLeft) > 1) {
            this.gamesRight++;
            // A won game that does not finish the match shows the round result.
            if (this.gamesRight != GameSettings.getInstance().getGamesToWin())
                this.owner.showRoundResult();
        }
        if (this.pointsLeft >= GameSettings.getInstance().getMaxScore()
                && (this.pointsLeft - this.pointsRight) > 1) {
            this.gamesLeft++;
            if (this.gamesLeft != GameSettings.getInstance().getGamesToWin())
                this.owner.showRoundResult();
        }
        // gamesRight reaching getGamesToWin ends with showGameOver, gamesLeft with showRoundOver. Both
        // stop the thread and store the scores first.
        if (this.gamesRight == GameSettings.getInstance().getGamesToWin()) {
            // The thread stops before recordGameResult zeroes the points and picks the next server
            // from the game index.
            stopGame();
            recordGameResult();
            this.owner.showGameOver();
        } else if (this.gamesLeft == GameSettings.getInstance().getGamesToWin()) {
            stopGame();
            recordGameResult();
            this.owner.showRoundOver();
        } else {
            // Otherwise the ball goes back to orbiting until the next startServe.
            setMode(MODE_IDLE);
        }
        // refresh spin transformation
        this.spinTransform.setIdentity();
        // refresh left and right paddle positions
        this.owner.leftPaddle.resetToBase();
        this.owner.rightPaddle.resetToBase();
    }

    /**
     * Maps the rolls 0, 1 and 2 to 0, +1 and -1.
     */
    private int randomSign() {
        int base = Math.abs(this.random.nextInt()) % 3;
        if (base == 0)
            return 0;
        else if (base == 1)
            return 1;
        else
            return -1;
    }

    /**
     * Orbits the ball within 10 units of its spot. With the 4096 fixed-point scale, angle 0 gives
     * an offset of (10, 0, 0). ballTransform is replaced directly, because idle frames skip the
     * table and net tests in run.
     */
    private void updateIdleRotation() {
        // update the rotation angle
        this.rotationAngle += 64;
        if (this.rotationAngle >= 4096)
            this.rotationAngle = 0;
        // calculate the transformation for the camera
        AffineTrans trans = new AffineTrans();
        applyCamera(trans);
        trans.mul(GameMath.createTranslation(10 * Util3D.cos
                (this.rotationAngle)/ 4096, 0,
                10 * Util3D.sin(this.rotationAngle)/ 4096));
        // apply spin transformation
        trans.mul(this.spinTransform);
        // apply base translation
        trans.mul(getBaseTransform());
        this.ballTransform.set(trans);
    }

    public void run() {
        while (this.gameThread != null) {
            try {
                // Each frame starts from a fresh camera transform. The accumulated spinTransform
                // carries the motion between frames.
                AffineTrans transform = new AffineTrans();
                applyCamera(transform);
                AffineTrans spinCopy = new AffineTrans();
                // Snapshot of the spin translation before this frame's step. When the ball meets
                // the table or the net below, the step is undone by restoring it, so the
                // ball never ends a frame inside the surface it hit.
                spinCopy.set(this.spinTransform);
                // update the animation
                switch (this.mode) {
                case MODE_SERVE:
                    int verticalFactor1 = 0;
                    // The backswing moves the ball by the computed delta while speedAfter brings
                    // swingPower down with the negated step. Once it reaches zero or below, it is
                    // clamped and the forward swing takes over, with its delta negated to reverse
                    // the vertical travel.
                    if (hasStateBit(STATE_BACKSWING)) {
                        verticalFactor1 = GameMath.computeDelta(
                                this.swingPower, 1, -backswingStep);
                        this.swingPower =
                                GameMath.speedAfter(this.swingPower,
                                        1, -backswingStep);
                        if (this.swingPower <= 0) {
                            this.swingPower = 0;
                            toggleBackSwing();
                        }
                    } else if (hasStateBit(STATE_FORWARDSWING)) {
                        verticalFactor1 = -GameMath.computeDelta(
                                this.swingPower, 1, forwardSwingStep);
                        this.swingPower =
                                GameMath.speedAfter(this.swingPower,
                                        1, forwardSwingStep);
                    }
                    // The step is added to spinTransform before the collision tests. A table or
                    // net contact restores the snapshot taken above.
                    this.spinTransform.mul(GameMath.createTranslation(0,
                            verticalFactor1, 0));
                    transform.mul(this.spinTransform);
                    // The order is camera, spin translation, then base translation. getBaseTransform
                    // depends on currentSide, so switching sides mirrors the ball along z.
                    transform.mul(getBaseTransform());
                    break;
                case MODE_IDLE:
                    updateIdleRotation();
                    break;
                case MODE_HIT:
                    int horizontalFactor = 0;
                    int verticalFactor = 0;
                    int spinFactor = 0;
                    // Sideways motion uses ballSpeed with its sign taken from the left/right bit.
                    // Neither bit set means no sideways step.
                    if (hasStateBit(STATE_RIGHT)) {
                        horizontalFactor = GameMath.computeDelta(this.ballSpeed,
                                1, 0);
                    } else if (hasStateBit(STATE_LEFT)) {
                        horizontalFactor = -GameMath.computeDelta(this.ballSpeed,
                                1, 0);
                    }
                    if (hasStateBit(STATE_BACKSWING)) {
                        verticalFactor = GameMath.computeDelta(
                                this.swingPower, 1, -backswingStep);
                        this.swingPower =
                                GameMath.speedAfter(this.swingPower,
                                        1, -backswingStep);
                        if (this.swingPower <= 0) {
                            this.swingPower = 0;
                            toggleBackSwing();
                        }
                    } else if (hasStateBit(STATE_FORWARDSWING)) {
                        verticalFactor = -GameMath.computeDelta(
                                this.swingPower, 1, forwardSwingStep);
                        this.swingPower =
                                GameMath.speedAfter(this.swingPower,
                                        1, forwardSwingStep);
                    }
                    // The z step uses spin, negative under STATE_UP and positive under STATE_DOWN.
                    // prepareHit chooses UP when player one serves and DOWN when player two
                    // serves.
                    if (hasStateBit(STATE_UP)) {
                        spinFactor = -GameMath.computeDelta(this.spin,
                                1, 0);
                    } else if (hasStateBit(STATE_DOWN)) {
                        spinFactor = GameMath.computeDelta(this.spin,
                                1, 0);
                    }
                    this.spinTransform.mul(GameMath.createTranslation(
                            horizontalFactor, verticalFactor, spinFactor));
                    transform.mul(this.spinTransform);
                    transform.mul(getBaseTransform());
                    break;
                }
                // check the collision event
                if (this.mode != MODE_IDLE) {
                    // ballOffset is the origin, so localPoint is where this frame's step would put
                    // the ball. ballTransform takes the step only after the table and net checks
                    // pass.
                    Vector3D localPoint = transform.transform(this.ballOffset);
                    // check for collision
                    if (!this.owner.table.isTouchingTable(
                         localPoint)) {
                        // check for collision
                        if (!this.owner.table.isTouchingNet(
                                     localPoint)) {
                            // update the position of the ball
                            this.ballTransform.set(transform);
                            // check for collision
                            if (this.owner.table.isOnFloor(
                                    localPoint)) {
                                // check the current mode
                                if (isServing()) {
                                    // A ball that reaches the floor while still in serve mode pays
                                    // pointsRight when player one serves and pointsLeft when
                                    // player two serves, whatever the scored flag holds.
                                    if (isPlayerOneTurn())
                                        this.pointsRight++;
                                    else
                                        this.pointsLeft++;
                                } else {
                                    // The point goes by which counter the last bounce left at one:
                                    // a single nearBounces contact pays the right side, a single
                                    // farBounces contact the left. scored keeps a rally from paying
                                    // out twice.
                                    if ((this.nearBounces == 1) && (!this.scored)) {
                                        this.pointsRight++;
                                        this.scored = true;
                                    } else if ((this.farBounces == 1) &&
                                        (!this.scored)) {
                                        this.pointsLeft++;
                                        this.scored = true;
                                    }
                                }
                                // finish the rally
                                endRally();
                            } else {
                                // check for collision
                                if ((this.owner.rightPaddle.isHittable(
                                        localPoint)) && (!this.scored)) {
                                    // check the current mode
                                    if ((this.mode == MODE_HIT) &&
                                        (hasStateBit(STATE_UP)) &&
                                        this.farBounces == 1) {
                                        // refresh the direction of the swing
                                        // motion
                                        toggleVerticalSwing();
                                        // refresh the ball's course
                                        int newState = chooseShot();
                                        // refresh the backswing state
                                        setStateBit(STATE_BACKSWING);
                                        // refresh the direction of the swing
                                        // motion for the receiver
                                        setStateBit(newState);
                                        // refresh the direction of the swing
                                        // motion for the server
                                        toggleHorizontalSwing();
                                        // Copied to the owner after chooseShot and the bit
                                        // changes, so the owner sees the speed, spin and power of
                                        // the return just set up.
                                        this.owner.returnSpeed = ballSpeed;
                                        this.owner.returnSpin = spin;
                                        this.owner.returnPower = swingPower;
                                        // check the current mode
                                    } else if (isServing()) {
                                        // nextInt() % 80 lies in -79..79, so offset lies in
                                        // -69..89. A negative offset sends the ball left and a
                                        // positive one right. When the offset is 0, no side bit is
                                        // set and there is no sideways step.
                                        int offset = 10 + (
                                            this.random.nextInt() % 80);
                                        int sideBit = 0;
                                        if (offset < 0) {
                                            sideBit = STATE_LEFT;
                                        } else if (offset > 0) {
                                            sideBit = STATE_RIGHT;
                                        }
                                        // The divisor lies in 5..14, so angle lies in 365..409.
                                        // prepareHit receives the offset as speed (made positive),
                                        // swingPower * sin / 4096 as power, and 220 plus
                                        // swingPower * cos / 4096 as spin.
                                        int angle = 341 +
                                        341 / (Math.abs(
                                                this.random.nextInt()
                                                % 10) + 5);
                                        // put the served ball into play
                                        prepareHit(offset, (this.swingPower *
                                                Util3D.sin(angle)) / 4096,
                                                220 + (this.swingPower *
                                                Util3D.cos(angle)) / 4096,
                                                sideBit);
                                    }
                                } else {
                                    // Without a paddle contact, the owner follows the ball
                                    // instead.
                                    this.owner.trackBall();
                                }
                                // Runs on every frame that clears the table and net without the
                                // ball reaching the floor, whether or not a paddle was hit.
                                this.owner.leftPaddle.reportStroke();
                            }
                        } else {
                            // Touching the net kills the power, cuts spin to a fifth and halves
                            // sideways speed (80 becomes 40). It then flips the vertical direction
                            // and forces the forward swing.
                            this.swingPower = 0;
                            this.spin /= 5;
                            this.ballSpeed /= 2;
                            this.spinTransform.set(spinCopy);
                            toggleVerticalSwing();
                            setStateBit(STATE_FORWARDSWING);
                        }
                    } else {
                        // The bounce sound plays only when the settings have sound on.
                        if (GameSettings.getInstance().soundOn) {
                            this.hitSound.play();
                        }
                        toggleBackSwing();
                        // The bounce reverses vertical travel and keeps three fifths of the power:
                        // 200 becomes 120.
                        this.swingPower = this.swingPower * 3 / 5;
                        this.spinTransform.set(spinCopy);
                        // A contact nearer than 600 along the length counts toward nearBounces,
                        // anything farther toward farBounces. The first contact on one side clears
                        // the other counter. A second contact in a row on the same side, before
                        // anyone has scored, gives the point away.
                        if (this.owner.table.getLengthCoord(
                                localPoint) < 600) {
                            this.nearBounces++;
                            // Example: a near contact (near 1, far cleared), then a far contact
                            // (far 1, near cleared), then a second far contact pays pointsLeft.
                            // Once scored is set, contacts keep counting but pay nothing.
                            if ((this.nearBounces == 1) && (!this.scored)) {
                                this.farBounces = 0;
                            } else if (!this.scored) {
                                this.pointsRight++;
                                this.scored = true;
                            }
                        } else {
                            this.farBounces++;
                            if ((this.farBounces == 1) && (!this.scored)) {
                                this.nearBounces = 0;
                            } else if (!this.scored) {
                                this.pointsLeft++;
                                this.scored = true;
                            }
                        }
                        // A rally also ends after ten contacts counted on one side, which is
                        // reachable once scored has stopped the counters from clearing.
                        if ((this.nearBounces >= 10) || (this.farBounces >= 10)) {
                            endRally();
                        }
                    }
                }
                // suspend the game thread
                Thread.sleep(GameSettings.getInstance().nextInterval());
            } catch (Exception e) {
            }
        }
    }

    /**
     * The number of recorded games must stay below the row count of gameScores (getGameCount).
     * Even game indexes give the serve to player one, odd ones to player two. Points and the serve
     * count restart.
     */
    public void recordGameResult() {
        this.gameScores[this.gameIndex][0] = this.pointsLeft;
        this.gameScores[this.gameIndex][1] = this.pointsRight;
        this.gameIndex++;
        // After the first recorded game, gameIndex is 1, so player two serves next. After the
        // second, player one serves again.
        if ((this.gameIndex % 2) == 0)
            this.currentSide = PLAYER_ONE;
        else
            this.currentSide = PLAYER_TWO;
        this.pointsLeft = 0;
        this.pointsRight = 0;
        this.serveCount = 0;
    }

    public boolean isForwardSwing() {
        if (hasStateBit(STATE_FORWARDSWING))
            return true;
        else
            return false;
    }

    public boolean isServing() {
        if (this.mode == MODE_SERVE)
            return true;
        else
            return false;
    }

    public boolean isIdleMode() {
        if (this.mode == MODE_IDLE)
            return true;
        else
            return false;
    }

    public boolean isHitMode() {
        if (this.mode == MODE_HIT)
            return true;
        else
            return false;
    }

    public boolean isPlayerOneTurn() {
        if (this.currentSide == PLAYER_ONE)
            return true;
        else
            return false;
    }

    /**
     * Applies the offsets, but keeps the move only if isTouchingTable rejects the new position.
     * Otherwise spinTransform is restored.
     */
    public void launchBall(int horizontalOffset, int liftOffset,
         int fallOffset) {
        AffineTrans buffer = new AffineTrans();
        AffineTrans copy = new AffineTrans();
        buffer.setIdentity();
        copy.set(this.spinTransform);
        applyCamera(buffer);
        this.spinTransform.mul(GameMath.createTranslation(horizontalOffset,
                liftOffset, fallOffset));
        buffer.mul(this.spinTransform);
        buffer.mul(getBaseTransform());
        // Only the table is tested here; the net, floor and paddles are not.
        if (!this.owner.table.isTouchingTable(buffer.transform(this.ballOffset))) {
            this.ballTransform.set(buffer);
        } else {
            this.spinTransform.set(copy);
        }
    }

    public void onKeyMove(int keyCode) {
        // negative codes are the device's direction keys
        switch (keyCode) {
        // Each key moves the ball 10 units: -4 and -3 along z (minus and plus), -2 and -1 along y
        // (minus and plus), and keys 4 and 6 along x (minus and plus).
        case -4:
            launchBall(0, 0, -10);
            break;
        case -3:
            launchBall(0, 0, 10);
            break;
        case -2:
            launchBall(0, -10, 0);
            break;
        case -1:
            launchBall(0, 10, 0);
            break;
        case Canvas.KEY_NUM4:
            launchBall(-10, 0, 0);
            break;
        case Canvas.KEY_NUM6:
            launchBall(10, 0, 0);
            break;
     }
   }

    public void prepareHit(int speed, int power, int spin, int state) {
        // The flags are replaced whole: the forward swing, the vertical bit for the serving side,
        // and the caller's sideways bit, which may be 0. The right-paddle return in run requires
        // UP, and the rally branch of applySpecialHit requires DOWN.
        this.ballSpeed = Math.abs(speed);
        this.swingPower = power;
        this.spin = spin;
        if (this.currentSide == PLAYER_ONE)
            this.stateFlags = STATE_FORWARDSWING | STATE_UP | state;
        else
            this.stateFlags = STATE_FORWARDSWING | STATE_DOWN | state;
        setMode(MODE_HIT);
    }

    /**
     * Multiplies the base translation before spin, the reverse of the run loop. Affine products do
     * not commute, so swapping them changes the result.
     */
    public Vector3D predictedBallPosition() {
        AffineTrans buffer = new AffineTrans();
        buffer.setIdentity();
        buffer.mul(getBaseTransform());
        // No camera is applied, unlike ballTransform, so the result leaves out the view.
        buffer.mul(this.spinTransform);
        return buffer.transform(this.ballOffset);
    }

    public Vector3D currentBallPosition() {
        // ballTransform was built starting from the camera, so this position includes the view,
        // unlike predictedBallPosition.
        return this.ballTransform.transform(this.ballOffset);
    }

    /**
     * Same order as predictedBallPosition: base translation before spin.
     */
    public void commitTransform() {
        AffineTrans trans = new AffineTrans();
        applyCamera(trans);
        trans.mul(getBaseTransform());
        trans.mul(this.spinTransform);
        this.ballTransform.set(trans);
    }

    private int chooseShot() {
        // The return first gains between 100 and 124 power. The difficulty branches below may then
        // cap it.
        swingPower = swingPower + 100 + Math.abs(random.nextInt()) % 25;
        // The rounds setting picks the branch: 1 and 2 have their own cases, and any other value
        // uses the default.
        int rounds = GameSettings.getInstance().getRounds();
        int newState = 0;
        switch (rounds) {
        case 1:
            // Rolls 0 to 8, nine in ten, cap power at 150 and spin at 300. A roll of 9 keeps the
            // larger values.
            if (Math.abs(this.random.nextInt() % 10) != 9) {
                if (swingPower > 150) {
                    swingPower = 150;
                }
                if (spin > 300) {
                    spin = 300;
                }
            }
            // The return aims at the side opposite the current sideways bit. With no sideways bit,
            // left, right and centre are drawn at random.
            if (hasStateBit(STATE_LEFT)) {
                newState = GameSettings.getInstance().keyRightHit;
            } else if (hasStateBit(STATE_RIGHT)) {
                newState = GameSettings.getInstance().keyLeftHit;
            } else {
                int count = Math.abs(random.nextInt() % 3);
                if (count == 0) {
                    newState = GameSettings.getInstance().keyLeftHit;
                } else if (count ==1) {
                    newState = GameSettings.getInstance().keyRightHit;
                } else {
                    newState = GameSettings.getInstance().keyCenterHit;
                }
            }
        	break;
        case 2:
            // choice lies in -2..2. An absolute value of 1 aims left, 2 aims right, and 0 aims at
            // the centre.
            int choice = random.nextInt() % 3;
            if (Math.abs(choice) == 1) {
                newState = GameSettings.getInstance().keyLeftHit;
            } else if (Math.abs(choice) == 2) {
                newState = GameSettings.getInstance().keyRightHit;
            } else {
                newState = GameSettings.getInstance().keyCenterHit;
            }
            // Four rolls in five cap power at 150 and spin at 320.
            if (Math.abs(this.random.nextInt() % 5) != 4) {
                if (swingPower > 150) {
                    swingPower = 150;
                }
                if (spin > 320) {
                    spin = 320;
                }
            }
            break;
        default:
            // Three rolls in four keep the current side, and one in four crosses over.
            int roll = Math.abs(this.random.nextInt() % 4);
            if (hasStateBit(STATE_LEFT)) {
                if (roll == 3)
                    newState = GameSettings.getInstance().keyRightHit;
                else
                    newState = GameSettings.getInstance().keyLeftHit;
            } else if (hasStateBit(STATE_RIGHT)) {
                if (roll == 3)
                    newState = GameSettings.getInstance().keyLeftHit;
                else
                    newState = GameSettings.getInstance().keyRightHit;
            } else {
                roll = Math.abs(this.random.nextInt() % 3);
                if (roll == 0)
                    newState = GameSettings.getInstance().keyLeftHit;
                else if (roll == 1)
                    newState = GameSettings.getInstance().keyRightHit;
                else
                    newState = GameSettings.getInstance().keyCenterHit;
            }
            // Four rolls in five cap power at 140 and spin at 320.
            if (Math.abs(this.random.nextInt() % 5) != 3) {
                if (swingPower > 140) {
                    swingPower = 140;
                }
                if (spin > 320) {
                    spin = 320;
                }
            }
            break;
        }
        // Converts the chosen aim into a direction bit. chooseReturnDirection also sets ballSpeed
        // as a side effect.
        return chooseReturnDirection(newState);
    }

    /**
     * Splits the ball's width coordinate into bands of 220 (up to 0, up to 220, up to 440, up to
     * 660, beyond) and picks ballSpeed and a direction bit from the band and the aim. Any aim
     * equal to neither keyLeftHit nor keyRightHit takes the centre branch.
     */
    private int chooseReturnDirection(int newState) {
        int posX = this.owner.table.getWidthCoord(
                this.ballTransform.transform(this.ballOffset));
        int dirState = 0;
        if (newState == GameSettings.getInstance().keyLeftHit) {
            if (posX <= 0) {
                // The remainder lies in -9..9, so the speed lies in 71..89.
                this.ballSpeed = 80 + (this.random.nextInt() % 10);
                dirState = STATE_RIGHT;
            } else if ((posX <= 220) && (posX > 0)) {
                // The sign of a value in -9..9 picks the direction, and the magnitude becomes the
                // speed. A 0 returns no direction bit, which setStateBit ignores.
                this.ballSpeed = this.random.nextInt() % 10;
                if (this.ballSpeed > 0) {
                    dirState = STATE_RIGHT;
                } else if (this.ballSpeed < 0) {
                    dirState = STATE_LEFT;
                } else {
                    dirState = 0;
                }
                this.ballSpeed = Math.abs(this.ballSpeed);
            } else if ((posX > 220) && (posX <= 440)) {
                // The speed lies in 36..44, and in 44..62 for the next band.
                this.ballSpeed = 40 + (this.random.nextInt() % 5);
                dirState = STATE_LEFT;
            } else if ((posX > 440) && (posX <= 660)) {
                this.ballSpeed = 53 + (this.random.nextInt() % 10);
                dirState = STATE_LEFT;
            } else {
                this.ballSpeed = 80 + (this.random.nextInt() % 10);
                dirState = STATE_LEFT;
            }
        }
        else if (newState == GameSettings.getInstance().keyRightHit) {
            if (posX <= 0) {
                this.ballSpeed = 80 + (this.random.nextInt() % 10);
                dirState = STATE_RIGHT;
            } else if ((posX <= 220) && (posX > 0)) {
                this.ballSpeed = 53 + (this.random.nextInt() % 10);
                dirState = STATE_RIGHT;
            } else if ((posX > 220) && (posX <= 440)) {
                this.ballSpeed = 40 + (this.random.nextInt() % 5);
                dirState = STATE_RIGHT;
            } else if ((posX > 440) && (posX <= 660)) {
                this.ballSpeed = this.random.nextInt() % 10;
                if (this.ballSpeed > 0) {
                    dirState = STATE_RIGHT;
                } else if (this.ballSpeed < 0) {
                    dirState = STATE_LEFT;
                } else {
                    dirState = 0;
                }
                this.ballSpeed = Math.abs(this.ballSpeed);
            } else {
                this.ballSpeed = 40 + (this.random.nextInt() % 5);
                dirState = STATE_LEFT;
            }
        } else {
            if (posX <= 0) {
                this.ballSpeed = 40 + (this.random.nextInt() % 5);
                dirState = STATE_RIGHT;
            } else if ((posX < 220) && (posX > 0)) {
                // The speed lies in 16..24, and in 36..44 for the outer bands.
                this.ballSpeed = 20 + (this.random.nextInt() % 5);
                dirState = STATE_RIGHT;
            } else if ((posX > 220) && (posX <= 440)) {
                this.ballSpeed = this.random.nextInt() % 10;
                if (this.ballSpeed > 0) {
                    dirState = STATE_RIGHT;
                } else if (this.ballSpeed < 0) {
                    dirState = STATE_LEFT;
                } else {
                    dirState = 0;
                }
                this.ballSpeed = Math.abs(this.ballSpeed);
            } else if ((posX > 440) && (posX < 660)) {
                this.ballSpeed = 20 + (this.random.nextInt() % 5);
                dirState = STATE_LEFT;
            } else {
                this.ballSpeed = 40 + (this.random.nextInt() % 5);
                dirState = STATE_LEFT;
            }
        }
        return dirState;
    }

    /**
     * During a serve, the hit is built from selectedKey. In a rally, it acts only when STATE_DOWN
     * is set and nearBounces is exactly one.
     */
    public void applySpecialHit(int speed) {
        if (isServing()) {
            // chooseReturnDirection sets ballSpeed here, and prepareHit reads it in the next call,
            // so these two statements must keep their order.
            int dir = chooseReturnDirection(
                    GameSettings.getInstance().selectedKey);
            // The divisor lies in 1..10, so angle lies in 375..682.
            int angle = 341 + 341 /
                (Math.abs(this.random.nextInt() % 10) + 1);
            int finalSpeed = (this.swingPower *
                    Util3D.sin(angle)) / 4096;
            int upValue = 220 + (this.swingPower *
                    Util3D.cos(angle)) / 4096;
            prepareHit(this.ballSpeed, finalSpeed, upValue, dir);
        } else {
            if ((isHitMode()) && (hasStateBit(STATE_DOWN))
                && this.nearBounces == 1) {
                // refresh the direction of the swing motion
                toggleVerticalSwing();
                setStateBit(
                        chooseReturnDirection(
                                GameSettings.getInstance().selectedKey));
                // refresh the backswing state
                setStateBit(STATE_BACKSWING);
                // Type 1 adds speed*10 to spin and speed*5 to power. Type 2 adds speed*10 to
                // power, and type 3 adds speed*5. Type 4 zeroes power and adds speed*10 scaled by
                // cos(341)/4096 to spin. Any other value changes only the direction bits.
                switch (GameSettings.getInstance().swingType) {
                case 1:
                    this.spin = this.spin + (speed * 10);
                    this.swingPower =
                            this.swingPower + (speed * 5);
                    break;
                case 2:
                    this.swingPower =
                            this.swingPower + (speed * 10);
                    break;
                case 3:
                    this.swingPower =
                            this.swingPower + (speed * 5);
                    break;
                case 4:
                    this.swingPower = 0;
                    this.spin = this.spin + (speed * 10) *
                        Util3D.cos(341) / 4096;
                    break;
                }
            }
        }
    }
}
