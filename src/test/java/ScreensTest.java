/*
 * Drives the game's menu screens with Midp key presses and checks the renderer's screen, selection
 * and scroll fields, plus the text drawn on a tick. Recording wraps GameScreen so every string
 * passed to drawString is kept, and clearing that list before tick() leaves only one frame's text
 * to search. options() starts Midp, installs a Recording as the game, and walks from screen 3 to
 * screen 60, where the first two tests begin.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class ScreensTest {

   // a game that keeps what it draws as text
   static class Recording extends GameScreen {
      /**
       * Holds each drawn string in order. Tests clear it before tick() so contains() only sees
       * that frame.
       */
      Vector drawn = new Vector();

      Recording() throws Exception {
         super(new CricketMIDlet());
      }

      public void drawString(Graphics g, String text, int x, int y, int anchor) {
         this.drawn.addElement(text);
         // Still draws through the parent, so recording changes nothing on screen.
         super.drawString(g, text, x, y, anchor);
      }
   }

   /**
    * The screen-60 check makes a change in menu order fail here, not deep inside a test.
    */
   static Recording options() throws Exception {
      Midp.start();
      Recording game = (Recording)Midp.game(new Recording());
      game.renderer.setScreen(3);
      Midp.press(game, 18);
      Midp.press(game, 10);
      assertEquals(60, game.renderer.SCREEN);
      return game;
   }

   @Test
   public void soundOptionTurnsSoundOffAndSaysSo() throws Exception {
      Recording game = options();
      Midp.press(game, 10);
      assertFalse(game.soundOn);
      game.drawn.removeAllElements();
      game.tick();
      // The sound label is drawn as one string: string 227, a space, then string 48.
      assertTrue(game.drawn.contains(new StringBuffer(game.getString(227)).append(" ").append(game.getString(48)).toString()));
      game.audio.play((byte)1);
      // With sound off, play leaves player slot 1 empty.
      assertNull(game.audio.players[1]);
   }

   @Test
   public void helpScrollsWithinItsLinesAndAboutShowsTheVersion() throws Exception {
      Recording game = options();
      Midp.press(game, 18);
      Midp.press(game, 10);
      assertEquals(83, game.renderer.SCREEN);
      // Forty presses of 18 run past the end, so the offset stops at lastLineIndex - 5. For
      // example, a last index of 12 gives offset 7.
      for(int i = 0; i < 40; ++i) {
         Midp.press(game, 18);
      }
      int last = game.renderer.lastLineIndex;
      assertTrue(last > 5);
      assertEquals(last - 5, game.renderer.scrollOffset);
      // Forty presses of 17 bring the offset back to 0 and no lower.
      for(int i = 0; i < 40; ++i) {
         Midp.press(game, 17);
      }
      assertEquals(0, game.renderer.scrollOffset);
      Midp.press(game, 20);
      assertEquals(84, game.renderer.SCREEN);
      game.drawn.removeAllElements();
      game.tick();
      assertTrue(game.drawn.contains("Version " + game.version));
      Midp.press(game, 3);
      assertEquals(60, game.renderer.SCREEN);
   }

   @Test
   public void achievementListScrollsWithTheSelection() throws Exception {
      Midp.start();
      GameScreen game = Midp.game();
      game.renderer.setScreen(71);
      for(int i = 0; i < 5; ++i) {
         Midp.press(game, 18);
      }
      // After five presses of 18, the selection is 5 but scrollIndex is only 3, so the list
      // scrolls behind the selection.
      assertEquals(5, game.renderer.selectedIndex);
      assertEquals(3, game.scrollIndex);
      for(int i = 0; i < 80; ++i) {
         Midp.press(game, 18);
      }
      // Eighty more presses stop the selection at 69 instead of passing the list's end.
      assertEquals(69, game.renderer.selectedIndex);
      Midp.press(game, 3);
      assertEquals(3, game.renderer.SCREEN);
   }
}
