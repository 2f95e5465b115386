/*
 * Plays a one-off alert on its own thread: three rounds of a 200 ms vibration and backlight flash
 * on the game's display, starting every 500 ms.
 */
import javax.microedition.lcdui.Display;

// The champion's celebration: the phone vibrates and flashes a few times
public class IntroRunner extends Thread {

   GameScreen game;
   boolean started;

   public IntroRunner(GameScreen game) {
      this.game = game;
   }

   public void start() {
      // Guards against a second Thread.start call, which would throw.
      if(!this.started) {
         this.started = true;
         super.start();
      }
   }

   public void run() {
      Display display = Display.getDisplay(this.game.midlet);
      for(int i = 0; i < 3; ++i) {
         display.vibrate(200);
         display.flashBacklight(200);
         try {
            Thread.sleep(500L);
         }
         catch(InterruptedException e) {
         }
      }
   }
}
