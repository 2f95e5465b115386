import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

   @Test
   public void keysAndTouchSelectMenuItems() throws Exception {
      GameScreen game = Midp.game();
      Midp.press(game, 10);
      Midp.press(game, 10);
      assertEquals(3, game.renderer.SCREEN);
      Midp.press(game, 18);
      assertEquals(1, game.renderer.selectedIndex);
      Midp.press(game, 10);
      assertEquals(60, game.renderer.SCREEN);
      // a tap on the label of the right soft key (Back)
      game.pointerPressed(620, 350);
      game.tick();
      assertEquals(3, game.renderer.SCREEN);
      // touch on the first of two items: rows start at y 125
      game.pointerPressed(100, 150);
      game.tick();
      assertEquals(4, game.renderer.SCREEN);
      assertTrue(game.modeFlag == 0);
      // the online main menu: a tap on its last item (Exit, by the left corner that has no label) selects it
      game.modeFlag = 1;
      game.renderer.setScreen(3);
      // y 329 falls on the sixth row, index 5; selecting it marks key 27 and not key 21.
      game.pointerPressed(100, 329);
      assertEquals(5, game.renderer.selectedIndex);
      assertTrue(game.keys[27] && !game.keys[21]);
   }
}
