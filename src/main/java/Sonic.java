/*
 * Creates the game canvas with the MIDlet, shows it, and runs it on its own thread. A system pause
 * pauses the game only when the shared paused flag is clear.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Sonic extends MIDlet {
   private static Display display;
   private GameCanvas game;
   public Sonic() {
   	System.out.println("sonic");
   	System.out.println("Version 1.0.4");
   	System.out.println("Build 198");
   	display=Display.getDisplay(this);
   	game = new ActorSprite(this, -1);
   	display.setCurrent(game);
   	// The canvas runs as a Runnable on a new thread, so the constructor returns while the game
   	// keeps going.
   	new Thread(game).start();
   }
   public void startApp() { }
   public void pauseApp() {
      if(GameCanvas.paused == false) game.pause(); 
   }
   public void destroyApp(boolean unconditional) { }
}
