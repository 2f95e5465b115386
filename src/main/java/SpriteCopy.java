/*
 * Takes a private copy of a sprite's source region as an RGB image with alpha, so that it can be
 * redrawn at a new opacity.
 */
import javax.microedition.lcdui.Image;

public class SpriteCopy
extends Sprite2 {

   int[] pixels;

   public SpriteCopy(Sprite2 source) {
      source.copyTo(this);
      this.srcX = source.srcX;
      this.srcY = source.srcY;
      this.image = source.image;
      // With an empty region no pixels are copied and the copy keeps drawing from the source's
      // image; `setAlpha` then does nothing.
      if(this.regionWidth > 0 && this.regionHeight > 0) {
         this.pixels = new int[this.regionWidth * this.regionHeight];
         source.image.getRGB(this.pixels, 0, this.regionWidth, this.srcX, this.srcY, this.regionWidth, this.regionHeight);
         this.image = Image.createRGBImage(this.pixels, this.regionWidth, this.regionHeight, true);
         // The new image holds only the region, so the source offset becomes zero.
         this.srcX = 0;
         this.srcY = 0;
      }
   }

   // the copy is drawn with the given alpha (0..255); transparent pixels stay transparent
   public void setAlpha(int alpha) {
      if(this.pixels == null) {
         return;
      }
      for(int i = 0; i < this.pixels.length; ++i) {
         // The alpha is replaced only for pixels whose alpha is not zero. For example, 0x80FF0000
         // with alpha 64 becomes 0x40FF0000.
         if((this.pixels[i] >>> 24) != 0) {
            this.pixels[i] = (this.pixels[i] & 0xffffff) | (alpha << 24);
         }
      }
      this.image = Image.createRGBImage(this.pixels, this.regionWidth, this.regionHeight, true);
   }
}
