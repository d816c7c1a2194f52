/*
 * Runs a game screen as a state machine driven by the state field. The constructor starts
 * gameThread, whose first pass through run loads every resource and switches to STATE_PLAY; after
 * that, run repaints about every 100 ms and paint picks what to draw from the current state. Key
 * presses are routed by state in keyPressed, some codes being handed to inputThread;
 * onValueChanged then changes power, moves leftPaddle or turns the camera. Soft commands move
 * between play, menu and view, and the back or return paths call releaseResources before switching
 * to the settings screen. The state field is written both by gameThread while loading and by key
 * and command callbacks.
 */
package ixberex;

import com.nec.graphics.NxCanvas;
import com.nec.mascotcapsule.v3.AffineTrans;
import com.nec.mascotcapsule.v3.Effect3D;
import com.nec.mascotcapsule.v3.Figure;
import com.nec.mascotcapsule.v3.FigureLayout;
import com.nec.mascotcapsule.v3.Graphics3D;
import com.nec.mascotcapsule.v3.Light;
import com.nec.mascotcapsule.v3.Texture;
import com.nec.mascotcapsule.v3.Util3D;
import com.nec.media.AudioClip;
import com.nec.media.AudioListener;
import com.nec.media.Media;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is its own audio listener for the looping clips, the command listener for its soft
 * commands, the Runnable behind gameThread, and the ValueListener that handles values such as key
 * codes.
 */
final class PingPangCanvas extends NxCanvas implements AudioListener, CommandListener, Runnable, ValueListener {
    /**
     * The state constants are instance finals assigned in the constructor; all nine values differ,
     * and only the state field is compared against them.
     */
    public final int STATE_START;
    public final int STATE_GAME_OVER;
    public final int STATE_PLAY;
    public final int STATE_LOADING;
    public final int STATE_PAUSE;
    public final int STATE_VIEW;
    public final int STATE_ROUND_OVER;
    public final int STATE_ROUND_RESULT;
    public final int STATE_MENU;
    /**
     * Upper bound for power: onValueChanged keeps power within 0..MAX_POWER, and drawStatusBar
     * sizes the power bar as power * 196 / MAX_POWER.
     */
    public final int MAX_POWER;
    PongGame match;
    Ball leftPaddle;
    Ball rightPaddle;
    TableModel table;
    /**
     * Null until loading finishes and again after releaseResources, which is why keyReleased
     * checks it.
     */
    private TickThread inputThread;
    private TheMidlet midlet;
    /**
     * Until this is set, paint draws only the loading screen or nothing at all.
     */
    private boolean loaded;
    private int state;
    /**
     * Loading step count, drawn as a bar 153 * loadProgress / 10 pixels wide; step 4 gives 61
     * pixels.
     */
    private int loadProgress;
    private Command selectCommand;
    private Command menuCommand;
    private Command backCommand;
    private Thread gameThread;
    /**
     * Toggled between 0 and 1 by run on each tick in STATE_ROUND_OVER, so paint alternates between
     * two slices of gameOverImage.
     */
    private int blinkPhase;
    /**
     * Accumulates ±44 per rotation step in adjustCamera and is passed to Util3D.sin and cos.
     */
    private int cameraAngle;
    private int spareCounter;
    private int power;
    /**
     * Set by onValueChanged in STATE_VIEW and reset to 0 by drawViewIndicator, so a key's
     * highlight lasts one frame.
     */
    private int pendingDirection;
    /**
     * Selected menu row, wrapped by keyPressed within 0..menuItems.length-1.
     */
    private int menuIndex;
    private Image background;
    private Image scoreBar;
    private Image loadingBar;
    private Image gameOverImage;
    private Image groundTile;
    private Image infoSprite;
    private Image powerBar;
    private Image statusBar;
    private Image dirArrow;
    private Figure groundFigure;
    private FigureLayout groundLayout;
    private Texture groundTexture;
    private AffineTrans worldTransform;
    private Effect3D effect;
    private boolean zoomFar;
    private boolean zoomNear;
    private AudioClip startMusic;
    private AudioClip restMusic;
    private AudioClip overMusic;
    private String[] menuItems;
    int returnSpeed;
    int returnSpin;
    int returnPower;

    /**
     * Fields are set before gameThread starts, because run reads state right away and
     * loadResources depends on the clips and constants.
     */
    public PingPangCanvas(TheMidlet midlet) {
        STATE_START = 0;
        STATE_GAME_OVER = 1;
        STATE_PLAY = 5;
        STATE_LOADING = 6;
        STATE_PAUSE = 8;
        STATE_VIEW = 2;
        STATE_ROUND_OVER = 3;
        STATE_ROUND_RESULT = 4;
        STATE_MENU = 7;
        MAX_POWER = 20;
        cameraAngle = 0;
        menuItems = new String[]{"\u7ee7 \u7eed \u6e38 \u620f", "\u6539 \u53d8 \u89c6 \u89d2", "\u58f0 \u97f3", "\u64cd \u4f5c \u5e2e \u52a9", "\u8fd4           \u56de"};
        this.midlet = midlet;
        state = STATE_START;
        loadProgress = 0;
        menuIndex = 0;
        startMusic = Media.getAudioClip("/ixberex/res/start.mid");
        restMusic = Media.getAudioClip("/ixberex/res/rest.mid");
        // Only restMusic and overMusic get this listener, so audioAction can loop just those two.
        restMusic.addAudioListener(this);
        overMusic = Media.getAudioClip("/ixberex/res/over.mid");
        overMusic.addAudioListener(this);
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * While loadResources runs, gameThread is inside it and its run loop is not repainting, so
     * each step repaints here to advance the bar.
     */
    private void setLoadProgress(int progress) {
        this.loadProgress = progress;
        repaint();
    }

    /**
     * The order matters: loadingBar comes first so paint can draw progress, and state becomes
     * STATE_PLAY only after every object and image exists. If an exception is thrown, the rest is
     * skipped, state stays STATE_LOADING and paint keeps showing the loading screen.
     */
    private void loadResources() {
        try {
            loadingBar = Image.createImage("/ixberex/res/progress.png");
            setLoadProgress(1);
            worldTransform = new AffineTrans();
            groundFigure = new Figure("/ixberex/res/ground.mbac");
            groundTexture = new Texture("/ixberex/res/ground.bmp", true);
            groundFigure.setTexture(groundTexture);
            groundLayout = new FigureLayout();
            // Projects around x 120, the middle of the 240-pixel width that the clips use
            // elsewhere.
            groundLayout.setCenter(120, 153);
            groundLayout.setAffineTrans(worldTransform);
            // adjustCamera repeats this identity-then-camera step after each camera change.
            worldTransform.setIdentity();
            worldTransform.mul(GameMath.createCameraTrans());
            groundLayout.setPerspective(GameMath.PERSPECTIVE_NEAR, GameMath.PERSPECTIVE_FAR, GameMath.PERSPECTIVE_ANGLE);
            effect = new Effect3D(new Light(GameMath.CAMERA_TARGET, 4096, 4096), 0, false, null);
            setLoadProgress(2);
            match = new PongGame(this);
            setLoadProgress(3);
            groundTile = Image.createImage("/ixberex/res/ground.png");
            scoreBar = Image.createImage("/ixberex/res/score.png");
            setLoadProgress(4);
            // The two Ball objects are built with opposite signs of 750; the left one gets a fixed
            // 6 and the right one gets difficultyLevel.
            leftPaddle = new Ball(this, 750, 6);
            setLoadProgress(6);
            rightPaddle = new Ball(this, -750, GameSettings.getInstance().difficultyLevel);
            setLoadProgress(8);
            table = new TableModel(this);
            setLoadProgress(9);
            gameOverImage = Image.createImage("/ixberex/res/gameover.png");
            background = Image.createImage("/ixberex/res/bg.png");
            infoSprite = Image.createImage("/ixberex/res/info.png");
            powerBar = Image.createImage("/ixberex/res/power.png");
            statusBar = Image.createImage("/ixberex/res/status.png");
            dirArrow = Image.createImage("/ixberex/res/dirarrow.png");
            setLoadProgress(10);
            loaded = true;
            // Only menuCommand is added now; setState, showGameOver and showRoundOver swap in the
            // others later.
            menuCommand = new Command("\u83dc\u5355", Command.SCREEN, 0);
            selectCommand = new Command("\u9009\u62e9", Command.BACK, 0);
            backCommand = new Command("\u8fd4\u56de", Command.ITEM, 0);
            // Starts power at the midpoint of 0..MAX_POWER, which drawStatusBar shows as a
            // 98-pixel bar.
            power = 10;
            addCommand(menuCommand);
            setCommandListener(this);
            inputThread = new TickThread(this);
            inputThread.start();
            setLoadProgress(11);
            // The state changes last so that paint and keyPressed never act on half-loaded fields.
            state = STATE_PLAY;
            if (GameSettings.getInstance().soundOn) {
                startMusic.play();
            }
        } catch (Exception ex) {}
    }

    /**
     * Restarts restMusic or overMusic on events 1 and 2 to keep them looping. Looping stops in
     * STATE_PLAY or while soundOn is false. startMusic is never restarted.
     */
    public void audioAction(AudioClip clip, int eventType, int data) {
        if (state == STATE_PLAY) {
            return;
        }
        if (!GameSettings.getInstance().soundOn) {
            return;
        }
        if (eventType == 2 || eventType == 1) {
            if (clip == restMusic) {
                restMusic.play();
            } else if (clip == overMusic) {
                overMusic.play();
            }
        }
    }

    /**
     * Leaves backCommand as the only command, so the sole way out is commandAction returning to
     * the settings screen. In this state audioAction keeps overMusic looping.
     */
    public void showGameOver() {
        clearCommands();
        addCommand(backCommand);
        state = STATE_GAME_OVER;
        if (GameSettings.getInstance().soundOn) {
            overMusic.play();
        }
    }

    /**
     * Same as showGameOver, but STATE_ROUND_OVER also makes run toggle blinkPhase for the blinking
     * image.
     */
    public void showRoundOver() {
        clearCommands();
        addCommand(backCommand);
        state = STATE_ROUND_OVER;
        if (GameSettings.getInstance().soundOn) {
            overMusic.play();
        }
    }

    /**
     * Removes every command; the next key press in keyPressed records the game and resumes play.
     */
    public void showRoundResult() {
        state = STATE_ROUND_RESULT;
        if (GameSettings.getInstance().soundOn) {
            restMusic.play();
        }
        clearCommands();
    }

    /**
     * The loop ends once releaseResources sets gameThread to null. The first pass moves from
     * STATE_START to loading, and each later pass sleeps 100 ms and then forces a repaint, which
     * caps the frame rate near ten per second.
     */
    public void run() {
        while (gameThread != null) {
            if (state == STATE_LOADING) {
                continue;
            }
            if (state == STATE_START) {
                state = STATE_LOADING;
                loadResources();
            } else if (state == STATE_ROUND_OVER) {
                // Flips each tick, so paint in STATE_ROUND_OVER alternates slices about every 100
                // ms.
                if (blinkPhase == 0) {
                    blinkPhase = 1;
                } else {
                    blinkPhase = 0;
                }
            } else if (state == STATE_PLAY && inputThread.getPendingValue() != -5) {

            }
            try {
                Thread.sleep(100L);
            } catch (Exception ex) {}
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Splits 138 pixels into gameIndex + 1 rows. For gameIndex 2, rowHeight is 46, so the final
     * score is at y 56 and the two game rows are at y 102 and 148.
     */
    private void drawResultPanel(Graphics graphics) {
        graphics.setClip(0, 0, 240, 250);
        graphics.setColor(0xffffff);
        graphics.drawString("\u6e38\u620f\u7ed3\u675f!", 120, 10, Graphics.TOP | Graphics.HCENTER);
        int rowHeight = 138 / (match.gameIndex + 1);
        graphics.drawString("\u6700\u7ec8\u6bd4\u5206  " + match.gamesLeft + " \uff1a" + match.gamesRight, 120, 10 + rowHeight, Graphics.TOP | Graphics.HCENTER);
        for (int row = 0; row < match.gameIndex; row++) {
            graphics.drawString("\u7b2c" + (row + 1) + "\u5c40        " + match.gameScores[row][0] + " \uff0d " + match.gameScores[row][1], 120, 10 + rowHeight * (row + 2), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * The clip limits the full background image to a 140x160 panel. Rows sit 25 pixels apart from
     * y 90, so five rows end at y 190, inside the clip.
     */
    private void drawMenu(Graphics graphics) {
        graphics.setClip(50, 60, 140, 160);
        graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xff0000);
        graphics.drawLine(55, 75, 85, 75);
        graphics.drawLine(150, 75, 180, 75);
        graphics.setColor(0xffff00);
        graphics.drawString("\u6e38\u620f\u83dc\u5355", 120, 67, Graphics.TOP | Graphics.HCENTER);
        for (int index = 0; index < menuItems.length; index++) {
            if (menuIndex == index) {
                graphics.setColor(187, 211, 255);
                graphics.fillRect(70, 90 + 25 * index, 100, 20);
                graphics.setColor(0);
            } else {
                graphics.setColor(0xffffff);
            }
            String label;
            // Row 2 shows a prefix that depends on soundOn, the flag that selecting this row
            // toggles.
            if (index == 2) {
                if (GameSettings.getInstance().soundOn) {
                    label = "\u5173 \u95ed " + menuItems[index];
                } else {
                    label = "\u6253 \u5f00 " + menuItems[index];
                }
            } else {
                label = menuItems[index];
            }
            graphics.drawString(label, 80, 90 + 25 * index, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Four 50x30 windows each show a slice of infoSprite. For the direction in pendingDirection,
     * the image is drawn 50 pixels to the left, which shows the neighbouring slice as the
     * highlight. For -4, drawing at x 15 instead of 65 shows sprite columns 50..100 in place of
     * 0..50.
     */
    private void drawViewIndicator(Graphics graphics) {
        graphics.setClip(65, 120, 50, 30);
        if (pendingDirection == -4) {
            graphics.drawImage(infoSprite, 15, 120, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(infoSprite, 65, 120, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(125, 120, 50, 30);
        if (pendingDirection == -3) {
            graphics.drawImage(infoSprite, -25, 120, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(infoSprite, 25, 120, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(95, 100, 50, 30);
        if (pendingDirection == -2) {
            graphics.drawImage(infoSprite, -55, 70, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(infoSprite, -5, 70, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(95, 140, 50, 30);
        if (pendingDirection == -1) {
            graphics.drawImage(infoSprite, 45, 110, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(infoSprite, 95, 110, Graphics.TOP | Graphics.LEFT);
        }
        // Clearing it here makes the highlight last only until the next repaint unless
        // onValueChanged sets it again.
        pendingDirection = 0;
    }

    /**
     * dirArrow is a strip of 16-pixel frames; shifting it left by getSelectedKeyIndex() * 16 puts
     * one frame in the 16x16 clip.
     */
    private void drawStatusBar(Graphics graphics) {
        graphics.setClip(0, 235, 240, 20);
        graphics.drawImage(statusBar, 0, 235, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(2, 237, 16, 16);
        graphics.drawImage(dirArrow, 2 - GameSettings.getInstance().getSelectedKeyIndex() * 16, 237, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(20, 237, 16, 16);
        graphics.drawString(GameSettings.getInstance().getSwingTypeName(), 21, 237, Graphics.TOP | Graphics.LEFT);
        // The clip width sets how much of powerBar shows: power 10 gives 10 * 196 / 20 = 98
        // pixels, and MAX_POWER gives the full 196.
        graphics.setClip(41, 244, power * 196 / MAX_POWER, 9);
        graphics.drawImage(powerBar, 41, 244, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shows the finished game as gameIndex + 1, the game count from settings between the games won
     * on each side, and the point totals.
     */
    private void drawRoundResult(Graphics graphics) {
        graphics.setClip(0, 60, 240, 130);
        graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xffffff);
        graphics.drawString("\u7b2c " + (match.gameIndex + 1) + " \u5c40\u6bd4\u8d5b\u7ed3\u675f!", 120, 70, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(match.gamesLeft + "  ( " + GameSettings.getInstance().getGameCount() + " ) " + match.gamesRight, 120, 90, Graphics.TOP | Graphics.HCENTER);
        // difficultyLevel is used 1-based here, so it must be at least 1.
        graphics.drawString("\u73a9\u5bb6      " + match.pointsLeft + "     " + match.pointsRight + "      " + SettingsCanvas.countryNames[GameSettings.getInstance().difficultyLevel - 1], 120, 120, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("\u6309\u786e\u5b9a\u952e\u5f00\u59cb\u4e0b\u4e00\u5c40", 120, 160, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Branches on state: loading screen first, nothing until loaded, full-screen game-over and
     * round-over pages, and otherwise the play field with a per-state overlay.
     */
    public void paint(Graphics graphics) {
        if (state == STATE_LOADING) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(0xffffff);
            graphics.drawString("\u6e38\u620f\u8f7d\u5165\u4e2d...", 40, 100, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(40, 120, 161, 15);
            graphics.drawImage(loadingBar, 40, 120, Graphics.TOP | Graphics.LEFT);
            // The fill comes from the same image, drawn 11 pixels higher so that a lower strip of
            // it falls in a 7-pixel clip widening with loadProgress.
            graphics.setClip(44, 124, 153 * loadProgress / 10, 7);
            graphics.drawImage(loadingBar, 40, 109, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (!loaded) {
            return;
        }
        if (state == STATE_GAME_OVER) {
            graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 170, 240, 85);
            graphics.drawImage(gameOverImage, 5, 25, Graphics.TOP | Graphics.LEFT);
            drawResultPanel(graphics);
            return;
        }
        if (state == STATE_ROUND_OVER) {
            graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            if (blinkPhase == 0) {
                graphics.setClip(0, 196, 240, 59);
                graphics.drawImage(gameOverImage, 5, 196, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.setClip(0, 168, 240, 87);
                graphics.drawImage(gameOverImage, 5, 110, Graphics.TOP | Graphics.LEFT);
            }
            drawResultPanel(graphics);
            return;
        }
        // Tiles the 2D ground with a 6x5 grid of 40x52 cells, covering 240x260 behind the 3D
        // scene.
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 5; row++) {
                graphics.drawImage(groundTile, col * 40, row * 52, Graphics.TOP | Graphics.LEFT);
            }
        }
        Graphics3D graphics3d = (Graphics3D)graphics;
        try {
            // 3D objects are rendered and flushed before the 2D score bar, shadows and HUD are
            // drawn, so the overlays sit on top. An exception skips the rest of the frame.
            graphics3d.renderFigure(groundFigure, 0, 0, groundLayout, effect);
            table.render(graphics3d);
            leftPaddle.render(graphics3d);
            rightPaddle.render(graphics3d);
            match.render3D(graphics3d);
            graphics3d.flush();
            graphics.drawImage(scoreBar, 0, 0, Graphics.TOP | Graphics.LEFT);
            leftPaddle.drawShadow(graphics, 5, 7);
            rightPaddle.drawShadow(graphics, 213, 7);
            match.paintHud(graphics);
            if (state == STATE_MENU) {
                drawMenu(graphics);

            } else if (state == STATE_VIEW) {
                drawViewIndicator(graphics);

            } else if (state == STATE_PLAY) {
                drawStatusBar(graphics);

            } else if (state == STATE_ROUND_RESULT) {
                drawRoundResult(graphics);

            }
        } catch (Exception ex) {}
    }

    /**
     * Keys are ignored in STATE_GAME_OVER, STATE_ROUND_OVER, STATE_PAUSE and while loading; those
     * screens are left only through commands.
     */
    protected void keyPressed(int keyCode) {
        if (state == STATE_MENU) {
            switch (keyCode) {
                // Key -2 moves forward through the rows and key -1 moves back, both wrapping: at
                // row 4, key -2 goes to row 0. Choosing a row is done by selectCommand.
                case -2:
                    if (++menuIndex >= menuItems.length) {
                        menuIndex = 0;
                    }
                    break;
                case -1:
                    if (--menuIndex < 0) {
                        menuIndex = menuItems.length - 1;
                    }
                    break;
                default:
                    break;
            }
        } else if (state == STATE_VIEW) {
            // In STATE_VIEW the only way back is key -5. The other keys go to the input thread and
            // steer the camera.
            if (keyCode == -5) {
                setState(STATE_PLAY);
            } else {
                inputThread.setPendingValue(keyCode);
            }
        } else if (state == STATE_ROUND_RESULT) {
            // Any key ends the result screen. state is set to STATE_PLAY before restMusic stops,
            // so an audio event raised by the stop finds STATE_PLAY and audioAction does not
            // restart the clip.
            match.recordGameResult();
            state = STATE_PLAY;
            addCommand(menuCommand);
            restMusic.stop();
        } else if (state == STATE_PLAY) {
            // Key -5 serves with the current power only in idle mode; otherwise -5 falls through
            // to the later checks.
            if (match.isIdleMode() && keyCode == -5) {
                match.startServe(power);
            } else if (keyCode == GameSettings.getInstance().keyLeftHit || keyCode == GameSettings.getInstance().keyRightHit || keyCode == GameSettings.getInstance().keyCenterHit) {
                // Hit keys are remembered in settings instead of being passed on, and
                // drawStatusBar shows them through getSelectedKeyIndex.
                GameSettings.getInstance().selectedKey = keyCode;
            } else if (keyCode == GameSettings.getInstance().keyHitMode) {
                GameSettings.getInstance().swingType++;
                // swingType cycles 1..4.
                if (GameSettings.getInstance().swingType > 4) {
                    GameSettings.getInstance().swingType = 1;
                }
            } else {
                // Every other key goes to inputThread, which was created with this canvas as its
                // listener.
                inputThread.setPendingValue(keyCode);
            }
        }
    }

    protected void keyReleased(int keyCode) {
        // The input thread exists only once loading is done, and not after releaseResources.
        if (inputThread != null) {
            inputThread.clearPending(keyCode);
        }
    }

    private void resumeGame() {
        state = STATE_PLAY;
        clearCommands();
        addCommand(menuCommand);
    }

    /**
     * Removes all three commands so that callers can then add exactly the set their state needs.
     */
    private void clearCommands() {
        removeCommand(menuCommand);
        removeCommand(backCommand);
        removeCommand(selectCommand);
    }

    /**
     * Only STATE_MENU and STATE_PLAY get a command back. STATE_VIEW has none, so it is left only
     * through key -5 in keyPressed.
     */
    public void setState(int state) {
        this.state = state;
        clearCommands();
        if (state == STATE_MENU) {
            addCommand(selectCommand);
        } else if (state == STATE_PLAY) {
            addCommand(menuCommand);
        }
    }

    /**
     * backCommand exists only on the game-over and round-over screens, and it releases everything
     * before leaving.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == menuCommand) {
            setState(STATE_MENU);
        } else if (command == backCommand) {
            releaseResources();
            midlet.switchScreen(this, midlet.SETTINGS_SCREEN_ID);
        } else if (command == selectCommand) {
            handleMenuSelect();
        }
    }

    /**
     * Acts on the row last set by keyPressed.
     */
    private void handleMenuSelect() {
        switch (menuIndex) {
            case 0:
                setState(STATE_PLAY);
                break;
            case 1:
                setState(STATE_VIEW);
                break;
            // soundOn gates all music on this screen. Turning it off also stops any loop in
            // progress.
            case 2:
                GameSettings.getInstance().soundOn = !GameSettings.getInstance().soundOn;
                if (!GameSettings.getInstance().soundOn) {
                    restMusic.stop();
                    overMusic.stop();
                }
                setState(STATE_PLAY);
                break;
            // Switches to the help screen without releasing anything, and state stays STATE_MENU.
            case 3:
                midlet.switchScreen(this, midlet.KEY_HELP_SCREEN_ID);
                break;
            case 4:
                releaseResources();
                midlet.switchScreen(this, midlet.SETTINGS_SCREEN_ID);
                break;
        }
    }

    /**
     * Needs loading to have finished, since it dereferences every loaded object; the commands that
     * call it are added only after loading. inputThread is halted first so that onValueChanged
     * stops reaching objects nulled below, and clearing gameThread ends run's loop after its
     * current pass.
     */
    private void releaseResources() {
        inputThread.halt();
        inputThread = null;
        gameThread = null;
        groundFigure.dispose();
        groundTexture.dispose();
        match.destroy();
        table.dispose();
        leftPaddle.dispose();
        rightPaddle.dispose();
        match = null;
        table = null;
        leftPaddle = null;
        rightPaddle = null;
        overMusic.stop();
        restMusic.stop();
        startMusic.stop();
        overMusic = null;
        restMusic = null;
        startMusic = null;
        background = null;
        scoreBar = null;
        gameOverImage = null;
        groundTile = null;
        loadingBar = null;
        infoSprite = null;
        powerBar = null;
        statusBar = null;
        dirArrow = null;
    }

    /**
     * Codes -4 and -3 turn the camera by ±44 around the vertical axis, and -2 and -1 move it ±100
     * along its line of sight; any other code returns without refreshing anything.
     */
    public void adjustCamera(int code) {
        int cameraDistance = GameMath.length(GameMath.CAMERA_POSITION);
        int zoomStep = 0;
        switch (code) {
            case -4:
                cameraAngle += 44;
                break;
            case -3:
                cameraAngle -= 44;
                break;
            case -2:
                zoomStep = 100;
                break;
            case -1:
                zoomStep = -100;
                break;
            default:
                return;
        }
        if (code == -3 || code == -4) {
            // Keeps the horizontal radii of camera and target and places them from the new angle,
            // the target with the opposite signs; Y is unchanged. The division by 4096 removes the
            // fixed-point scale of Util3D.sin and cos.
            int radius = Util3D.sqrt(GameMath.CAMERA_POSITION.getX() * GameMath.CAMERA_POSITION.getX() + GameMath.CAMERA_POSITION.getZ() * GameMath.CAMERA_POSITION.getZ());
            int zOffset = radius * Util3D.cos(cameraAngle) / 4096;
            int xOffset = -radius * Util3D.sin(cameraAngle) / 4096;
            int targetRadius = Util3D.sqrt(GameMath.CAMERA_TARGET.getX() * GameMath.CAMERA_TARGET.getX() + GameMath.CAMERA_TARGET.getZ() * GameMath.CAMERA_TARGET.getZ());
            int targetZ = -targetRadius * Util3D.cos(cameraAngle) / 4096;
            int targetX = targetRadius * Util3D.sin(cameraAngle) / 4096;
            GameMath.CAMERA_TARGET.setX(targetX);
            GameMath.CAMERA_TARGET.setZ(targetZ);
            GameMath.CAMERA_POSITION.setX(xOffset);
            GameMath.CAMERA_POSITION.setZ(zOffset);
        } else if (cameraDistance + zoomStep > 5000) {
            zoomFar = false;
            zoomNear = true;
            return;
        } else if (cameraDistance + zoomStep < 2500) {
            zoomFar = true;
            zoomNear = false;
            return;
        } else {
            zoomFar = true;
            zoomNear = true;
            // Scales each axis by the new length over the old: with distance 4000, step 100 and X
            // 2000, the new X is 4100 * 2000 / 4000 = 2050. The target is scaled by its own length
            // plus the same step.
            int newX = (cameraDistance + zoomStep) * GameMath.CAMERA_POSITION.getX() / cameraDistance;
            int newY = (cameraDistance + zoomStep) * GameMath.CAMERA_POSITION.getY() / cameraDistance;
            int newZ = (cameraDistance + zoomStep) * GameMath.CAMERA_POSITION.getZ() / cameraDistance;
            int targetDistance = GameMath.length(GameMath.CAMERA_TARGET);
            int targetX = (targetDistance + zoomStep) * GameMath.CAMERA_TARGET.getX() / targetDistance;
            int targetY = (targetDistance + zoomStep) * GameMath.CAMERA_TARGET.getY() / targetDistance;
            int targetZ = (targetDistance + zoomStep) * GameMath.CAMERA_TARGET.getZ() / targetDistance;
            GameMath.CAMERA_POSITION.setX(newX);
            GameMath.CAMERA_POSITION.setY(newY);
            GameMath.CAMERA_POSITION.setZ(newZ);
            GameMath.CAMERA_TARGET.setX(targetX);
            GameMath.CAMERA_TARGET.setY(targetY);
            GameMath.CAMERA_TARGET.setZ(targetZ);
        }
        // After either kind of move, every drawn object refreshes its transform and worldTransform
        // is rebuilt, so the ground and models follow the new camera.
        match.commitTransform();
        table.resetView();
        leftPaddle.updateTrans();
        rightPaddle.updateTrans();
        worldTransform.setIdentity();
        worldTransform.mul(GameMath.createCameraTrans());
    }

    /**
     * Aims rightPaddle at the predicted ball position, except in idle mode, when there is no rally
     * to follow.
     */
    public void trackBall() {
        if (match.isIdleMode()) {
            return;
        }
        rightPaddle.aimAt(match.predictedBallPosition());
    }

    /**
     * In STATE_PLAY, the power keys change power by one within 0..MAX_POWER, so pressing power-up
     * at 20 keeps 20. Any other value moves leftPaddle with the current power.
     */
    public void onValueChanged(int key) {
        if (state == STATE_PLAY) {
            if (key == GameSettings.getInstance().keyPowerUp) {
                if (++power > MAX_POWER) {
                    power = MAX_POWER;
                }
            } else if (key == GameSettings.getInstance().keyPowerDown) {
                if (--power < 0) {
                    power = 0;
                }
            } else {
                leftPaddle.movePaddle(key, power);
            }
        } else if (state == STATE_VIEW) {
            // In STATE_VIEW a key both moves the camera and is kept for drawViewIndicator to
            // highlight.
            adjustCamera(key);
            pendingDirection = key;
        }
    }
}
