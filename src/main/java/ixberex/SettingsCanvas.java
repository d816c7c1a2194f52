/*
 * Shows and edits the match settings held by the GameSettings singleton: score mode, number of
 * rounds, country and game speed. The constructor loads images and a sound, registers the two
 * commands and starts a thread whose run loop toggles blinkFrame between 0 and 2 every 200 ms and
 * repaints, which animates the flag and the selection arrows. keyPressed moves the selection among
 * four rows and wraps the chosen field, playing the select sound, while paint reads the fields
 * straight from GameSettings on each repaint. commandAction stops the loop and hands control to
 * the midlet, saving the settings to RMS first when a game is started.
 */
package ixberex;

import com.nec.graphics.NxCanvas;
import com.nec.media.AudioClip;
import com.nec.media.Media;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏设置界面画布
 */
public class SettingsCanvas extends NxCanvas implements CommandListener, Runnable {
    
    /**
     * Controls the run loop, which continues while this is non-null; commandAction clears it to
     * end the loop.
     */
    private Thread animThread; // 动画线程
    
    private Image background;
    private Image arrowImage;
    private Image starImage;
    
    /**
     * Six flags loaded from 1.png to 6.png, so index difficultyLevel - 1 picks the flag of the
     * current country.
     */
    private Image[] flagImages;
    
    private Command backCommand;
    private Command startCommand;
    
    private TheMidlet midlet;
    
    /**
     * Ranges 0 to 3 and wraps at both ends: 0 score mode, 1 rounds, 2 country, 3 game speed.
     */
    private int selectedRow; // 当前选中的项目行
    
    /**
     * Only ever 0 or 2; it is the pixel offset of the arrows and also picks which band of the flag
     * is shown.
     */
    private int blinkFrame; // 闪烁动画帧
    
    private AudioClip selectSound;
    
    /**
     * Set true only after every resource has loaded, so paint draws nothing if the constructor
     * failed part way.
     */
    private boolean ready;
    
    /** 国家名称数组 */
    public static final String[] countryNames = { "英国", "日本", "瑞典", "韩国", "德国", "中国" };
    
    private String[] speedNames = { "快速", "正常", "较慢" };
    private String[] scoreModeNames = { "11分制", "21分制" };
    private String[] roundNames = { "3局", "5局", "7局" };
    
    public SettingsCanvas(TheMidlet midlet) {
        try {
            this.midlet = midlet;
            ready = false;
            
            // 加载国家图片
            flagImages = new Image[6];
            // Files are numbered from 1 while the array starts at 0, hence i - 1.
            for (int i = 1; i <= 6; i++) {
                flagImages[i - 1] = Image.createImage("/ixberex/res/" + i + ".png");
            }
            
            background = Image.createImage("/ixberex/res/bg.png");
            arrowImage = Image.createImage("/ixberex/res/arrow.png");
            starImage = Image.createImage("/ixberex/res/star.png");
            
            selectSound = Media.getAudioClip("/ixberex/res/select.mid");
            
            backCommand = new Command("返回", Command.BACK, 1);
            startCommand = new Command("开始", Command.ITEM, 0);
            
            addCommand(backCommand);
            addCommand(startCommand);
            setCommandListener(this);
            
            selectedRow = 0;
            ready = true;
            
            // 启动动画
            animThread = new Thread(this);
            // The thread starts last, after ready is true, so its first repaint finds everything
            // loaded; an exception before this point leaves the thread unstarted.
            animThread.start();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 绘制带星星评级的行
     * @param g 图形上下文
     * @param label 标签文字
     * @param rating 评级
     * @param x X坐标
     * @param y Y坐标
     */
    private void drawRowWithStars(Graphics g, String label, int rating, int x, int y) {
        // Stars start 60 pixels right of the label, 16 pixels apart and 3 pixels lower than the
        // text; rating 3 at x = 90 puts stars at 150, 166 and 182, and a rating of 0 or less draws
        // none.
        g.drawString(label, x, y, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < rating; i++) {
            g.drawImage(starImage, x + i * 16 + 60, y + 3, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    public void paint(Graphics g) {
        if (!ready) {
            return;
        }
        
        // White becomes the colour for all the text drawn below; it does not affect the background
        // image.
        g.setColor(0xFFFFFF);
        g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        
        // 显示比分模式
        g.drawString("比分:", 10, 10, Graphics.LEFT | Graphics.TOP);
        // Each settings field indexes a name array directly, so it must stay in range: mode 0..1,
        // matchLength 0..2, gameSpeed 0..2, difficultyLevel 1..6. keyPressed wraps the values to keep these
        // ranges.
        g.drawString(scoreModeNames[GameSettings.getInstance().mode], 80, 10, Graphics.LEFT | Graphics.TOP);
        
        // 显示局数设置
        g.drawString("局数:", 10, 40, Graphics.LEFT | Graphics.TOP);
        g.drawString(roundNames[GameSettings.getInstance().matchLength], 80, 40, Graphics.LEFT | Graphics.TOP);
        
        // 显示国家选择
        g.setClip(10, 80, 59, 40);
        // The clip is a 59 by 40 window at (10, 80); drawn at y 80 the flag shows its top 40 rows,
        // drawn at y 40 it shows rows 40 to 79, so the visible band alternates with blinkFrame.
        if (blinkFrame == 0) {
            g.drawImage(flagImages[GameSettings.getInstance().difficultyLevel - 1], 10, 80, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(flagImages[GameSettings.getInstance().difficultyLevel - 1], 10, 40, Graphics.LEFT | Graphics.TOP);
        }
        // Reopens drawing to the whole 240 by 255 area before the name and rating rows.
        g.setClip(0, 0, 240, 255);
        
        g.drawString(countryNames[GameSettings.getInstance().difficultyLevel - 1], 25, 135, Graphics.LEFT | Graphics.TOP);
        
        // 显示属性评级
        drawRowWithStars(g, "速    度", GameMath.COUNTRY_RATINGS[GameSettings.getInstance().difficultyLevel - 1][0], 90, 70);
        // COUNTRY_RATINGS has one row per country, with columns 0-4 holding the five ratings.
        drawRowWithStars(g, "稳定性", GameMath.COUNTRY_RATINGS[GameSettings.getInstance().difficultyLevel - 1][1], 90, 100);
        drawRowWithStars(g, "技    巧", GameMath.COUNTRY_RATINGS[GameSettings.getInstance().difficultyLevel - 1][2], 90, 130);
        drawRowWithStars(g, "反    应", GameMath.COUNTRY_RATINGS[GameSettings.getInstance().difficultyLevel - 1][3], 90, 160);
        drawRowWithStars(g, "落    点", GameMath.COUNTRY_RATINGS[GameSettings.getInstance().difficultyLevel - 1][4], 90, 190);
        
        // 显示游戏速度
        g.drawString("游戏速度:", 10, 220, Graphics.LEFT | Graphics.TOP);
        g.drawString(speedNames[GameSettings.getInstance().gameSpeed], 110, 220, Graphics.LEFT | Graphics.TOP);
        
        // 绘制选中项的高亮框和箭头
        if (selectedRow == 0) {
            g.setColor(0xFF0000);
            g.drawRect(1, 5, 238, 30);
            g.setClip(60 - blinkFrame, 11, 15, 15);
            g.drawImage(arrowImage, 60 - 45 - blinkFrame, 11, Graphics.LEFT | Graphics.TOP);
            g.setClip(135 + blinkFrame, 11, 15, 15);
            g.drawImage(arrowImage, 135 - 30 + blinkFrame, 11, Graphics.LEFT | Graphics.TOP);
        } else if (selectedRow == 1) {
            g.setColor(0xFF0000);
            g.drawRect(1, 35, 238, 30);
            g.setClip(60 - blinkFrame, 41, 15, 15);
            g.drawImage(arrowImage, 60 - 45 - blinkFrame, 41, Graphics.LEFT | Graphics.TOP);
            g.setClip(112 + blinkFrame, 41, 15, 15);
            g.drawImage(arrowImage, 112 - 30 + blinkFrame, 41, Graphics.LEFT | Graphics.TOP);
        } else if (selectedRow == 2) {
            g.setColor(0xFF0000);
            // The country frame is 150 pixels tall, enclosing the flag, the name and all five
            // rating rows.
            g.drawRect(1, 65, 238, 150);
            g.setClip(10 - blinkFrame, 137, 15, 15);
            g.drawImage(arrowImage, 10 - 45 - blinkFrame, 137, Graphics.LEFT | Graphics.TOP);
            g.setClip(57 + blinkFrame, 137, 15, 15);
            g.drawImage(arrowImage, 57 - 30 + blinkFrame, 137, Graphics.LEFT | Graphics.TOP);
        } else if (selectedRow == 3) {
            g.setColor(0xFF0000);
            g.drawRect(1, 215, 238, 30);
            g.setClip(90 - blinkFrame, 221, 15, 15);
            g.drawImage(arrowImage, 90 - 45 - blinkFrame, 221, Graphics.LEFT | Graphics.TOP);
            g.setClip(147 + blinkFrame, 221, 15, 15);
            g.drawImage(arrowImage, 147 - 30 + blinkFrame, 221, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    /**
     * 动画线程循环
     */
    public void run() {
        blinkFrame = 0;
        // Ends once commandAction sets animThread to null, after the sleep in progress and at most
        // one more repaint.
        while (animThread != null) {
            if (blinkFrame == 0) {
                blinkFrame = 2;
            } else {
                blinkFrame = 0;
            }
            // An exception from sleep skips that repaint and is otherwise ignored.
            try {
                Thread.sleep(200);
                repaint();
            } catch (Exception e) {
            }
        }
    }
    
    public void commandAction(Command c, Displayable s) {
        // Stops the animation loop for any command, before the screen switch.
        animThread = null;
        
        if (c == backCommand) {
            midlet.switchScreen(this, midlet.MENU_SCREEN_ID);
        } else if (c == startCommand) {
            // Settings are written to RMS only on start; the back command leaves them unsaved.
            GameSettings.getInstance().saveToRMS();
            midlet.switchScreen(this, midlet.GAME_SCREEN_ID);
        }
    }
    
    public void keyPressed(int keyCode) {
        // Codes -1 to -4 are handled as up, down, left and right; any other key returns at once,
        // so the sound plays only after a handled key. No repaint is requested here, and the
        // change appears on the animation thread's next repaint.
        switch (keyCode) {
            case -1: // 上
                selectedRow--;
                if (selectedRow < 0) {
                    selectedRow = 3;
                }
                break;
            case -2: // 下
                selectedRow++;
                if (selectedRow > 3) {
                    selectedRow = 0;
                }
                break;
            case -3: // 左
                switch (selectedRow) {
                    case 0: // 比分模式
                        // Score mode has two values, so left and right both simply toggle it.
                        if (GameSettings.getInstance().mode == 0) {
                            GameSettings.getInstance().mode = 1;
                        } else {
                            GameSettings.getInstance().mode = 0;
                        }
                        break;
                    case 1: // 局数
                        // Example: matchLength 0 minus one gives -1, which wraps to 2, the last
                        // entry of roundNames.
                        GameSettings.getInstance().matchLength--;
                        if (GameSettings.getInstance().matchLength < 0) {
                            GameSettings.getInstance().matchLength = 2;
                        }
                        break;
                    case 2: // 国家
                        // difficultyLevel is 1-based (1..6), unlike the other fields.
                        GameSettings.getInstance().difficultyLevel--;
                        if (GameSettings.getInstance().difficultyLevel < 1) {
                            GameSettings.getInstance().difficultyLevel = 6;
                        }
                        break;
                    case 3: // 游戏速度
                        GameSettings.getInstance().gameSpeed--;
                        if (GameSettings.getInstance().gameSpeed < 0) {
                            GameSettings.getInstance().gameSpeed = 2;
                        }
                        break;
                }
                break;
            case -4: // 右
                switch (selectedRow) {
                    case 0: // 比分模式
                        if (GameSettings.getInstance().mode == 0) {
                            GameSettings.getInstance().mode = 1;
                        } else {
                            GameSettings.getInstance().mode = 0;
                        }
                        break;
                    case 1: // 局数
                        GameSettings.getInstance().matchLength++;
                        if (GameSettings.getInstance().matchLength > 2) {
                            GameSettings.getInstance().matchLength = 0;
                        }
                        break;
                    case 2: // 国家
                        GameSettings.getInstance().difficultyLevel++;
                        if (GameSettings.getInstance().difficultyLevel > 6) {
                            GameSettings.getInstance().difficultyLevel = 1;
                        }
                        break;
                    case 3: // 游戏速度
                        GameSettings.getInstance().gameSpeed++;
                        if (GameSettings.getInstance().gameSpeed > 2) {
                            GameSettings.getInstance().gameSpeed = 0;
                        }
                        break;
                }
                break;
            default:
                return;
        }
        
        selectSound.play();
    }
}
