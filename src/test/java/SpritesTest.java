/*
 * Checks sprite drawing and timing with MIDP images. A solid red 10x4 frame is drawn at x 50
 * through a one-sprite SpriteSheet, with transform 0 and then 2, and pixels are read back to see
 * which side it lands on. fadedCopy is checked for alpha on opaque and transparent pixels, along
 * with cull filling the bounds slot it is given. The game's first AnimatedSprite is then stepped
 * through setFrame times to check its status and elapsed time.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpritesTest {

   /**
    * Masks off alpha so results compare as 0xRRGGBB.
    */
   static int pixel(Image image, int x, int y) {
      int[] argb = new int[1];
      image.getRGB(argb, 0, 1, x, y, 1, 1);
      return argb[0] & 0xffffff;
   }

   @Test
   public void aFrameDrawnMirroredLandsOnTheOtherSide() throws Exception {
      Midp.start();
      Sprite2 sprite = new Sprite2();
      sprite.image = Image.createImage(10, 4);
      Graphics ink = sprite.image.getGraphics();
      ink.setColor(0xff0000);
      ink.fillRect(0, 0, 10, 4);
      sprite.setFrameData(new short[] { 5, 0, 0, 0, 10, 4, 0, 0, 10, 4 });
      SpriteSheet sheet = new SpriteSheet(new short[][] { { 0, 20, 0, 0 } }, new short[][] { { 0, 0, 100 } });
      sheet.setSprites(new Sprite2[] { sprite });
      Image screen = Image.createImage(100, 10);
      Graphics g = screen.getGraphics();
      // Without a transform, red reaches x 75 while x 24 keeps the image's white background.
      sheet.drawFrame(g, 0, 50, 0, 0);
      assertEquals(0xff0000, pixel(screen, 75, 1));
      assertEquals(0xffffff, pixel(screen, 24, 1));
      // Transform 2 places the frame left of x 50: it covers 16 and 24 but not 14.
      sheet.drawFrame(g, 0, 50, 0, 2);
      assertEquals(0xff0000, pixel(screen, 16, 1));
      assertEquals(0xff0000, pixel(screen, 24, 1));
      assertEquals(0xffffff, pixel(screen, 14, 1));
   }

   @Test
   public void aFadedCopyKeepsItsTransparentPixelsAndBoundsFillTheSlotAskedFor() throws Exception {
      Midp.start();
      Sprite2 sprite = new Sprite2();
      sprite.image = Image.createRGBImage(new int[] { 0xffff0000, 0 }, 2, 1, true);
      sprite.setFrameData(new short[] { 0, 0, 0, 0, 2, 1, 0, 0, 2, 1 });
      Sprite2 copy = sprite.fadedCopy(115);
      copy.setAlpha(50);
      int[] argb = new int[2];
      copy.image.getRGB(argb, 0, 2, 0, 0, 2, 1);
      // setAlpha(50) sets the opaque pixel's alpha to 50, while the transparent pixel stays at 0.
      assertEquals(50, argb[0] >>> 24);
      assertEquals(0, argb[1] >>> 24);
      Rect[] bounds = { new Rect(), new Rect() };
      // cull returns 1 and writes width 2 into bounds[1] only, leaving bounds[0] untouched.
      assertEquals(1, sprite.cull(0, bounds, 1));
      assertEquals(2, bounds[1].width);
      assertEquals(0, bounds[0].width);
   }

   @Test
   public void theCoinEndsAfterItsTurnsWhileTheRestingCoinNeverEnds() throws Exception {
      GameScreen game = Midp.game();
      AnimatedSprite coin = game.animatedSprites[0];
      coin.setAnimation(2);
      assertEquals(0, coin.getStatus());
      coin.setFrame(1000);
      coin.setFrame(2279);
      assertEquals(1, coin.getStatus());
      coin.setFrame(2280);
      assertEquals(3, coin.getStatus());
      // Status changes at 2280, not 2279. Elapsed counts from the 1000 set earlier: 2280 - 1000 =
      // 1280.
      assertEquals(1280, coin.getElapsed());
      coin.setAnimation(4);
      coin.setFrame(3000);
      assertEquals(2, coin.getStatus());
      // Animation 1 still reports status 1 after 60000, so it never ends.
      coin.setAnimation(1);
      coin.setFrame(0);
      coin.setFrame(60000);
      assertEquals(1, coin.getStatus());
   }
}
