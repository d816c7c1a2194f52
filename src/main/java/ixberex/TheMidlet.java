/*
 * Application entry point that creates and swaps the game's screens by numeric ID. switchScreen
 * builds or reuses the target canvas, shows it, then drops the cached reference equal to
 * releasedCanvas and asks for garbage collection. A fresh menu canvas is built on every visit,
 * while the other canvases are reused while cached. startApp shows the menu first and only then
 * registers this midlet with GameSettings.
 */
package ixberex;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class TheMidlet extends MIDlet
{
	/**
	 * IDs are compared in switchScreen; an unknown ID shows nothing but still releases the passed
	 * canvas.
	 */
	public final int MENU_SCREEN_ID = 1;
	public final int GAME_SCREEN_ID = 2;
	public final int KEY_SETUP_SCREEN_ID = 3;
	public final int HELP_SCREEN_ID = 4;
	public final int KEY_HELP_SCREEN_ID = 5;
	public final int SETTINGS_SCREEN_ID = 6;

	private PingPangCanvas gameCanvas;
	private MenuCanvas menuCanvas;
	private KeySetupCanvas keySetupCanvas;
	private HelpCanvas helpCanvas;
	private SettingsCanvas settingsCanvas;
	private KeyHelpCanvas keyHelpCanvas;
	private Display display;

	//--------------------------------------------------------------------------
	// constructor
	//--------------------------------------------------------------------------
	public TheMidlet(){
		display = Display.getDisplay(this);
	}

	public void startApp() {
		// 转到菜单画面
		switchScreen(null,MENU_SCREEN_ID);
		
		GameSettings.getInstance().midlet = this;
	}

	public void switchScreen(Displayable releasedCanvas, int screenID)
	{
		// Change screen.
		switch (screenID)
		{
		case MENU_SCREEN_ID:
			createMenuCanvas();
			display.setCurrent(menuCanvas);
			break;
			
		case GAME_SCREEN_ID:
			createGameCanvas();
			display.setCurrent(gameCanvas);			
			break;

		case KEY_SETUP_SCREEN_ID:			
			createKeySetupCanvas();
			display.setCurrent(keySetupCanvas);			
			break;

		case HELP_SCREEN_ID:
			createHelpCanvas();
			display.setCurrent(helpCanvas);
			break;
			
		case KEY_HELP_SCREEN_ID:			
			createKeyHelpCanvas();
			display.setCurrent(keyHelpCanvas);
			// Returns early, so the canvas that was passed in keeps its cached reference.
			return;
			
		case SETTINGS_SCREEN_ID:
			createSettingsCanvas();
			display.setCurrent(settingsCanvas);
			break;
		}

		clearScreenRef(releasedCanvas);
	}
	
	private void clearScreenRef(Displayable canvas){
		// empty cache.
		if (canvas == gameCanvas){
			gameCanvas = null;
		}else if (canvas == menuCanvas){
			menuCanvas = null;
		}else if (canvas == keySetupCanvas){
			keySetupCanvas = null;
		}else if (canvas == helpCanvas){
			helpCanvas = null;
		}else if (canvas == settingsCanvas){
			settingsCanvas = null;
		}else if (canvas == keyHelpCanvas){
			keyHelpCanvas = null;
		}
		System.gc();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void exitApp()
	{
		destroyApp(true);
		// Tells the platform the application has ended.
		notifyDestroyed();
	}

	
	private void createGameCanvas(){
		if (gameCanvas == null){
			gameCanvas = new PingPangCanvas(this);
		}
	}
	private void createMenuCanvas(){
		// Always new, so each return to the menu starts a fresh canvas with its own worker thread.
		menuCanvas = new MenuCanvas(this);
	}
	private void createKeySetupCanvas(){
		if (keySetupCanvas == null){
			keySetupCanvas = new KeySetupCanvas(this);
		}
	}
	private void createHelpCanvas(){
		if (helpCanvas == null){
			helpCanvas = new HelpCanvas(this);
		}
	}
	private void createSettingsCanvas(){
		if (settingsCanvas == null){
			settingsCanvas = new SettingsCanvas(this);
		}
	}
	private void createKeyHelpCanvas(){
		if (keyHelpCanvas == null){
			keyHelpCanvas = new KeyHelpCanvas(this);
		}
	}
}
