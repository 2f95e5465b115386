/*
 * MIDlet entry point: the first startApp creates the game screen, shows it and runs its loop on a
 * new thread; destroyApp stops that loop and shuts down its fetcher.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CricketMIDlet extends MIDlet {

   GameScreen game;

   protected void startApp() {
      if(this.game == null) {
         this.game = new GameScreen(this);
         Display.getDisplay(this).setCurrent(this.game);
         new Thread(this.game).start();
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      if(this.game != null) {
         this.game.running = false;
         this.game.network.shutdown();
      }
   }
}
