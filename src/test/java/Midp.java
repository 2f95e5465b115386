import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

// MIDP in the test JVM, built the way MicroEmulator's Headless builds it, and the game started to its first screen
class Midp {

   /**
    * The emulator is set up once per JVM; every test class shares it.
    */
   static boolean started;

   static synchronized void start() throws Exception {
      if(!started) {
         // Headless exposes no accessor for its emulator, so the field is read through reflection.
         Field field = Headless.class.getDeclaredField("emulator");
         field.setAccessible(true);
         Common emulator = (Common)field.get(new Headless());
         // With in-memory record stores, saves made by one game reach the next one in the same
         // JVM, and the screen is 640 by 360.
         emulator.initParams(new Vector(Arrays.asList("--rms", "memory", "--resizableDevice", "640", "360")), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
         started = true;
      }
   }

   // a game past its intro, on screen 1
   static GameScreen game(GameScreen game) {
      while(game.renderer.SCREEN == 0) {
         game.tick();
      }
      return game;
   }

   static GameScreen game() throws Exception {
      start();
      return game(new GameScreen(new CricketMIDlet()));
   }

   static void press(GameScreen game, int key) {
      // One tick after each key, so the key takes effect before the caller asserts.
      game.handleKey((byte)key);
      game.tick();
   }
}
