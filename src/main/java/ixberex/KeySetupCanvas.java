/*
 * Lets the player rebind the game's control keys on a settings screen. paint draws twelve entries
 * from the shared GameSettings instance and marks the selected one. keyPressed moves the selection
 * with the select key, restores default keys with star and opens the help form with pound. Any
 * other key is written by bindKey into the GameSettings field that matches selectedIndex. Edits
 * change GameSettings directly: OK writes them to RMS only when no key is used twice, and Cancel
 * reloads the saved keys from RMS.
 */
package ixberex;

import com.nec.graphics.NxCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KeySetupCanvas extends NxCanvas implements CommandListener {
	private TheMidlet midlet;
	private Command okCommand;
	private Command cancelCommand;
	private Command backCommand;
	
	/**
	 * Index of the entry being edited: keyPressed advances it, drawEntry underlines it, and
	 * bindKey uses it to choose which GameSettings field to set.
	 */
	private int selectedIndex;
	private Form helpForm;
	private Image background;	
	
	public KeySetupCanvas(TheMidlet midlet){
		this.midlet = midlet;
		try{
			background = Image.createImage("/ixberex/res/bg.png");
			okCommand = new Command("确定", Command.SCREEN, 0);
			cancelCommand = new Command("取消", Command.BACK, 1);
			backCommand = new Command("返回", Command.BACK, 1);
			helpForm = new Form("帮助信息");
			helpForm.append("用确认键选中需要设置的键，然后按下你所要指定的按键，按“确定”保存设置后返回主菜单，按“取消”不保存设置返回主菜单,按*键恢复缺省按键设置。 注意：控制按键和游戏按键只限于方向键和数字键，并且按键不能重复使用。");
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);
			this.addCommand(okCommand);
			this.addCommand(cancelCommand);
			this.setCommandListener(this);
			
			selectedIndex = 0;
		}catch (Exception e){}
	}
	
	/**
	 * Draws the label in white at (x,y). For the selected index it adds a red 2-pixel bar 18
	 * pixels below the text, 60 pixels wide for indices 8 to 10 and 80 otherwise.
	 */
	private void drawEntry(Graphics g,String info,int index,int x,int y){
		g.setColor(0xffffff);
		g.drawString(info, x, y, Graphics.TOP|Graphics.LEFT);
		if(index == selectedIndex){
			g.setColor(0xff0000);
			if(index > 7 && index < 11)
				g.fillRect(x,y+18,60,2);
			else
				g.fillRect(x,y+18,80,2);
		}
	}	
	
	public void paint(Graphics g){
		g.drawImage(background,0,0,Graphics.TOP|Graphics.LEFT);
		//挥拍方向控制
		g.setColor(0xffff00);
		g.drawRect(5,10,230,100);
		g.setColor(0);
		// The black strip covers the box's top border behind the title, so the title text sits in
		// a gap in the frame.
		g.fillRect(20,9,96,2);
		g.setColor(0xffffff);
		g.drawString("挥拍方向控制",20,2,Graphics.LEFT|Graphics.TOP);
		g.setColor(0xffffff);
		drawEntry(g,"向上："+ getKeyName(GameSettings.getInstance().keyUp),0,18,28);
		drawEntry(g,"向下："+ getKeyName(GameSettings.getInstance().keyDown),1,120,28);
		drawEntry(g,"向左："+ getKeyName(GameSettings.getInstance().keyLeft),2,18,54);
		drawEntry(g,"向右："+ getKeyName(GameSettings.getInstance().keyRight),3,120,54);
		drawEntry(g,"向前："+ getKeyName(GameSettings.getInstance().keyForward),4,18,80);
		drawEntry(g,"向后："+ getKeyName(GameSettings.getInstance().keyBackward),5,120,80);

		// From here on, drawing is confined to x 0 to 239 and y 100 to 254. The footer drawn at y
		// 230 still falls inside this area.
		g.setClip(0,100,240,155);
		//击球和落点控制
		g.setColor(0xffff00);
		g.drawRect(5,125,230,100);
		g.setColor(0);
		g.fillRect(20,124,112,2);
		g.setColor(0xffffff);
		g.drawString("击球和落点控制",20,115,Graphics.LEFT|Graphics.TOP);
		drawEntry(g,"左："+ getKeyName(GameSettings.getInstance().keyLeftHit),6,18,140);
		drawEntry(g,"中："+ getKeyName(GameSettings.getInstance().keyCenterHit),7,120,140);
		drawEntry(g,"右："+ getKeyName(GameSettings.getInstance().keyRightHit),8,18,160);

		drawEntry(g,"击球方式："+ getKeyName(GameSettings.getInstance().keyHitMode),9,18,180);
		drawEntry(g,"增加力量："+ getKeyName(GameSettings.getInstance().keyPowerUp),10,18,200);
		drawEntry(g,"减小力量："+ getKeyName(GameSettings.getInstance().keyPowerDown),11,120,200);

		g.setColor(0);
		g.fillRect(0,230,240,25);
		g.setColor(0xffffff);
		g.drawString("按确认键选择，按＃获取帮助",0,235,Graphics.TOP|Graphics.LEFT);		
	}
	
	public void commandAction(Command c, Displayable s) {
		if(c == okCommand){			
			// The conflict check runs before saving, so a duplicate binding is never written to
			// RMS. Returning here keeps this canvas on screen so the user can fix the conflict.
			if (GameSettings.getInstance().hasKeyConflict()) {
				GameSettings.getInstance().showAlert("设置中存在重复使用的键，无法保存。请检查！",s);
				return;
			} else {
				GameSettings.getInstance().saveToRMS();
			}
		}else if(c == cancelCommand)
			GameSettings.getInstance().loadFromRMS();
		else if(c == backCommand){
			// Back is only attached to the help form. It shows this canvas again without leaving
			// the key setup screen.
			Display.getDisplay(midlet).setCurrent(this);
			return;
		}

		// Reached after a successful save or after Cancel. Cancel has already reloaded the keys
		// from RMS, which discards the unsaved edits before the menu appears.
		midlet.switchScreen(this,midlet.MENU_SCREEN_ID);		
	}
	
	public void keyPressed(int keyCode) {
		switch(keyCode){
			case KEY_STAR:
				// Resetting changes the keys in memory only; they are stored to RMS only when OK
				// is pressed.
				GameSettings.getInstance().resetKeys();
			break;
			case KEY_POUND:
				Display.getDisplay(midlet).setCurrent(helpForm);
			break;
			// After passing 12 the selection wraps back to 0.
			case -5: // select key
				selectedIndex++;
				if(selectedIndex > 12 )
					selectedIndex = 0;
			break;
			default:
				// Any key not handled above becomes the binding for the selected entry. Duplicate
				// keys are only checked when OK is pressed.
				bindKey(keyCode);
			break;
		}
		// Repaints after every key, so a new binding or a moved selection shows at once.
		repaint();
	}
	
	private void bindKey(int keyCode){
		// The case numbers match the indices that paint passes to drawEntry. A selectedIndex with
		// no case here leaves the settings unchanged.
		switch(selectedIndex){
			case 0:
				GameSettings.getInstance().keyUp = keyCode;
			break;
			case 1:
				GameSettings.getInstance().keyDown = keyCode;				
			break;
			case 2:
				GameSettings.getInstance().keyLeft = keyCode;				
			break;
			case 3:
				GameSettings.getInstance().keyRight = keyCode;				
			break;
			case 4:
				GameSettings.getInstance().keyForward = keyCode;				
			break;
			case 5:
				GameSettings.getInstance().keyBackward = keyCode;				
			break;
			case 6:
				GameSettings.getInstance().keyLeftHit = keyCode;				
			break;
			case 7:
				GameSettings.getInstance().keyCenterHit = keyCode;				
			break;
			case 8:
				GameSettings.getInstance().keyRightHit = keyCode;				
			break;
			case 9:
				GameSettings.getInstance().keyHitMode = keyCode;				
			break;
			case 10:
				GameSettings.getInstance().keyPowerUp = keyCode;				
			break;
			case 11:
				GameSettings.getInstance().keyPowerDown = keyCode;				
			break;
		}
	}
		
}
