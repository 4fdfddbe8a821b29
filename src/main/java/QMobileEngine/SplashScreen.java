/*
 * Loads the logo once, in the constructor, and draws it on every paint over a full-screen fill.
 */
package QMobileEngine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Start screen: the game's logo, /Q-battleship.png, centred on black.
 */
public class SplashScreen extends Canvas {

    private Image logo;

    public SplashScreen() {
        try {
            logo = Image.createImage("/Q-battleship.png");
        } catch(Exception e) {
            System.out.println(e);
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // A failed load leaves logo null, so only the black background is painted.
        if(logo != null) {
            g.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
