/*
 * Draws a help screen listing the current key bindings in two framed sections, direction controls
 * above and hit and placement controls below, with a note at the bottom. Each binding is read from
 * the GameSettings singleton at paint time, so changed keys show up the next time the canvas is
 * repainted. The back command hands control to the midlet, which switches to the game screen.
 */
package ixberex;

import com.nec.graphics.NxCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KeyHelpCanvas extends NxCanvas implements CommandListener {
    private TheMidlet midlet; // 对主应用的引用
	private Command backCommand;
	private Form form;
    private Image background;
	public KeyHelpCanvas(TheMidlet midlet) {
        this.midlet = midlet; // 保存主应用引用
		// Command setup sits in the same try as the image load, so an exception from createImage
		// leaves the canvas without the back command.
		try {
			background = Image.createImage("/ixberex/res/bg.png");
			backCommand = new Command("返回", Command.BACK, 1);
			addCommand(backCommand);
			setCommandListener(this);
        } catch (Exception e) {
            // 忽略异常
        }
	}

	private void drawLabel(Graphics g, String text, int index, int startX, int startY) {
		g.setColor(0xffffff);
		g.drawString(text, startX, startY, Graphics.TOP | Graphics.LEFT);
	}

	public void paint(Graphics g) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        // Draw title for direction controls
        g.setColor(0xffff00); // 黄色
        // The 2-pixel black strip drawn next sits over the frame's top edge where the title goes,
        // so the border line does not run through the text; the strip widths, 96 and 112, grow
        // with the six- and seven-character titles.
        g.drawRect(5, 10, 230, 100);
        g.setColor(0x000000); // 黑色
        g.fillRect(20, 9, 96, 2);
			g.setColor(0xffffff);
			g.drawString("挥拍方向控制", 20, 2, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff); // 白色文字
        
        // Draw key mappings for direction controls
        drawLabel(g, "向上：" + getKeyName(GameSettings.getInstance().keyUp), 0, 18, 28);
        drawLabel(g, "向下：" + getKeyName(GameSettings.getInstance().keyDown), 1, 120, 28);
        drawLabel(g, "向左：" + getKeyName(GameSettings.getInstance().keyLeft), 2, 18, 54);
        drawLabel(g, "向右：" + getKeyName(GameSettings.getInstance().keyRight), 3, 120, 54);
        drawLabel(g, "向前：" + getKeyName(GameSettings.getInstance().keyForward), 4, 18, 80);
        drawLabel(g, "向后：" + getKeyName(GameSettings.getInstance().keyBackward), 5, 120, 80);
        // From here on, drawing is limited to the band from y 100 to 254, which still holds the
        // lower frame and the footer bar that ends at 255.
        g.setClip(0, 100, 240, 155);
        // Draw title for hit/drop controls
        g.setColor(0xffff00); // 黄色
        g.drawRect(5, 125, 230, 100);
        g.setColor(0x000000); // 黑色
        g.fillRect(20, 124, 112, 2);
		g.setColor(0xffffff);
			g.drawString("击球和落点控制", 20, 115, Graphics.TOP | Graphics.LEFT);
        
        // Draw key mappings for hit/drop controls
        drawLabel(g, "左：" + getKeyName(GameSettings.getInstance().keyLeftHit), 6, 18, 140);
        drawLabel(g, "中：" + getKeyName(GameSettings.getInstance().keyCenterHit), 7, 120, 140);
        drawLabel(g, "右：" + getKeyName(GameSettings.getInstance().keyRightHit), 8, 18, 160);
        //발사
        drawLabel(g, "发球：" + getKeyName(-5), 9, 18, 180);
        drawLabel(g, "击球方式：" + getKeyName(GameSettings.getInstance().keyHitMode), 9, 120, 180);
        drawLabel(g, "加力量：" + getKeyName(GameSettings.getInstance().keyPowerUp), 10, 18, 200);
        drawLabel(g, "减力量：" + getKeyName(GameSettings.getInstance().keyPowerDown), 11, 120, 200);
        
        g.setColor(0x000000); // 黑色
        g.fillRect(0, 230, 240, 25); // 底部边框区域
        g.setColor(0xffffff); // 白色文字
		g.drawString("注：按键设置中可自定义游戏键", 0, 235, Graphics.TOP | Graphics.LEFT);
	}

	public void commandAction(Command c, Displayable s) {
		if (c == backCommand) {
            midlet.switchScreen(this, midlet.GAME_SCREEN_ID);
		}
	}
}
