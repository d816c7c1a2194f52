/*
 * Shows a help page of text lines drawn over a background image, scrolled with the up and down
 * keys, and offers a back command that returns to the menu screen. The constructor registers the
 * command, loads both images and then fills the help text from a bundled resource. paint draws
 * every line shifted by scrollOffset inside a clipped band and adds arrow images depending on that
 * offset. keyPressed moves the offset by pages of 13 lines and then repaints.
 */
package ixberex;

import com.nec.graphics.NxCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpCanvas extends NxCanvas implements CommandListener{
    private Command backCommand;
    private String[] helpLines;
    /**
     * The fixed line count: loadHelp reads exactly this many strings and paint draws this many, so
     * the resource must hold at least 35 entries.
     */
    private final int helpLineCount = 35;
    private Image background;
    private Image arrow;
    /**
     * Index of the line shown at the top of the text band. keyPressed only ever produces 0, 13 or
     * 26: from 0, down gives 13 and then 26, and further down presses are refused because 26 is
     * not below 22.
     */
    private int scrollOffset;
    private TheMidlet midlet;

    public HelpCanvas(TheMidlet midlet) {
        super();
        try {
            this.midlet = midlet;
            this.backCommand = new Command("返回", Command.BACK, 1);
            addCommand(this.backCommand);
            setCommandListener(this);
            this.background = Image.createImage("/ixberex/res/bg.png");
            this.arrow = Image.createImage("/ixberex/res/arrow.png");
            loadHelp();
        } catch (Exception e) {
        }
    }

	/**
	 * Reads length-prefixed strings in DataInputStream.readUTF format, one per line. If the
	 * resource is not found, nothing is read and every entry stays null.
	 */
	private void loadHelp() throws Exception {
	        this.helpLines = new String[this.helpLineCount];
	        InputStream helpFile = this.getClass().getResourceAsStream(
					       "/ixberex/res/help.dat");
	        DataInputStream input = new DataInputStream(helpFile);
	        if (helpFile != null) {
	            for (int i=0; i<this.helpLineCount; i++) {
			        this.helpLines[i] = input.readUTF();
			    }
	            helpFile.close();
	            input.close();
	        }
	}

    public void paint(Graphics g) {
        g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // A band 221 pixels high starting at y 16 holds 13 rows of 17 pixels, matching the 13-line
        // page step in keyPressed. Lines scrolled outside it are cut off.
        g.setClip(0, 16, 240, 221);
        g.setColor(0xffffff);
        for (int i = 0; i<this.helpLineCount; i++) {
            g.drawString(this.helpLines[i], 8,
            		    16 + 17 * (i - this.scrollOffset),
            		    Graphics.TOP | Graphics.LEFT);
        }
        if(this.scrollOffset >= 13){
	        g.setClip(105, 240, 15, 15);
	        g.drawImage(this.arrow, 105, 240, Graphics.TOP | Graphics.LEFT);
        }
        if(this.scrollOffset < 22){
	        g.setClip(120, 240, 15, 15);
	        g.drawImage(this.arrow, 105, 240, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void keyPressed(int keyCode) {
    	// Key code -1 pages up, dropping to 0 when fewer than 13 lines remain above. Key code -2
    	// pages down only while the offset is below 22.
    	if (keyCode == -1 ) {
    		if (this.scrollOffset > 13)
    			this.scrollOffset -= 13;
    		else
    			this.scrollOffset = 0;
        }
        else if (keyCode == -2 && this.scrollOffset < 22) {
    		this.scrollOffset += 13;
        }
    	this.repaint();
    }

    public void commandAction(Command c, Displayable s) {
    	if (c == backCommand) {
    		this.midlet.switchScreen(this, this.midlet.MENU_SCREEN_ID);
    	}
    }
}
