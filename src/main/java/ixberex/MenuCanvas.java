/*
 * Main menu screen. The constructor loads the art, adds the commands and starts a worker thread
 * that bounces a ball-sprite frame every 500 ms. The arrow keys move selectedIndex with
 * wraparound. paint shows only the matching row of a menu strip by clipping. Choosing an item
 * hands control to the midlet through switchScreen. The worker field doubles as the loop flag:
 * setting it to null ends run after its current sleep.
 */
package ixberex;

import com.nec.graphics.NxCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends NxCanvas 
						implements CommandListener, Runnable{

	//--------------------------------------------------------------------------
	//  member fields
	//--------------------------------------------------------------------------
	private final int itemCount = 3;
	
	// Midlet reference
	private TheMidlet midlet;
	
	// Images
	private Image backgroundImage; 
	private Image topImage;
	private Image bottomImage;
	private Image ballImage;
	private Image menuImage;
	
	// Commands
	private Command selectCommand;
	private Command exitCommand;
	
	/**
	 * Wrapping down past the last row lands on minIndex - 1, which is row 0.
	 */
	private final int minIndex = 1;
	
	private int selectedIndex;
	/**
	 * Sprite frame 0 to 2; ascending gives the direction of the next step.
	 */
	private int ballOffset;
	private boolean ascending;
	private Thread worker;

	//--------------------------------------------------------------------------
	//  Constructor
	//--------------------------------------------------------------------------
	public MenuCanvas(TheMidlet _midlet){
		// Midlet reference
		midlet = _midlet;
		// Menu items
		try {
			// Command
			selectCommand = new Command("选择", Command.SCREEN, 0);
			exitCommand = new Command("退出", Command.BACK, 1);
			this.addCommand(selectCommand);
			this.addCommand(exitCommand);
			this.setCommandListener(this);
			// I/O Images
			backgroundImage = Image.createImage("/ixberex/res/bg.png");
			topImage = Image.createImage("/ixberex/res/top.png");
			bottomImage = Image.createImage("/ixberex/res/bottom.png");
			ballImage =	Image.createImage("/ixberex/res/qiu.png");
			menuImage =	Image.createImage("/ixberex/res/menu.png");
			selectedIndex = 0;
			ascending = true;
			worker=new Thread(this);
			worker.start();
		} catch (Exception e){
		}
	}
	public void paint(Graphics g){
		// draw background
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// draw top
		g.drawImage(topImage, 0, 17, Graphics.LEFT | Graphics.TOP);
		// draw bottom
		g.drawImage(bottomImage, 8,128, Graphics.TOP | Graphics.LEFT);
		// draw ball
		g.setClip(58, 115, 19, 29);
		g.drawImage(ballImage, 58-(ballOffset*19), 115,
				Graphics.TOP | Graphics.LEFT);
		// draw menu
		g.setClip(80, 127, 93, 16);
		g.drawImage(menuImage, 80, 127-(16*selectedIndex),
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Passes this so the midlet drops its cached menu. Index 0 opens SETTINGS, 1 KEY_SETUP and
	 * 2 HELP.
	 */
	private void activateSelection() {
		worker=null;
		switch (selectedIndex) {
		case 0:
			midlet.switchScreen(this,midlet.SETTINGS_SCREEN_ID);
			break;
		case 1:
			midlet.switchScreen(this,midlet.KEY_SETUP_SCREEN_ID);
			break;
		case 2:
			midlet.switchScreen(this,midlet.HELP_SCREEN_ID);
			break;
		case 3:
			midlet.exitApp();
			break;
		default:
			break;
		}
	}

	public void keyPressed(int value) {
		// -2 steps down with 2 wrapping to 0, -1 steps up with 0 wrapping to 2, and -5 opens the
		// current row.
		switch (value) {
		// 向下移动
		case -2:
			selectedIndex++;
			if (selectedIndex > itemCount - 1) {
				selectedIndex = minIndex-1;
			}
			repaint();
			break;
		case -1:
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = itemCount-1;
			}
			repaint();
			break;
		case -5:
			worker=null;
			activateSelection();
			break;
		default:
			break;
		}
	}

	/* 确认 */
	public void commandAction(Command comm, Displayable canvas) {
		// The animation is stopped before either action, so the loop ends once this canvas is
		// left.
		worker=null;
		if (comm == selectCommand) {
			activateSelection();
		} else if (comm == exitCommand) {
			midlet.exitApp();
		}
	}

	public void run() {
		// Frames run 0, 1, 2, 1, 0, 1, and so on, with the direction flipping at each end.
		ballOffset=0;
		while(worker!=null){
			if(ascending){
				ballOffset++;
				if(ballOffset>=2){
					ascending = !ascending;
				}
			}else{
				ballOffset--;
				if(ballOffset<=0){
					ascending = !ascending;
				}
			}
			try {
				Thread.sleep(500);
				repaint();
			} catch (Exception e) {
			}
		}
	}
}
