/*
 * Holds one frame: a rectangle of a shared image plus a placement offset and a separate bounding
 * box, and draws it with optional flips. setFrameData fills the geometry from a ten-value record,
 * and loadSharedImage gives every sprite in an array the same decoded image. The flip argument is
 * a bit set: 2 mirrors horizontally, 1 vertically, and 4 (used only by fillBounds) swaps the axes.
 * getX, getY, fillBounds and draw mirror coordinates around the origin to match. The static
 * helpers flip whole pixel or byte arrays in place using the same bit rules.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite2
extends Drawable2 {

   short srcX;
   short srcY;
   public short posX;
   public short posY;
   public short regionWidth;
   public short regionHeight;
   public short offsetX;
   public short offsetY;
   public short width;
   public short height;
   public byte flipMode;
   static final short TRANSFORM_FLAGS[] = {
           0, 16384, 8192, 24576 };
   Image image;
   
   /**
    * Copies placement and bounds only, so the target keeps its own srcX, srcY and image.
    */
   void copyTo(Sprite2 sprite) {
      sprite.posX = this.posX;
      sprite.posY = this.posY;
      sprite.regionWidth = this.regionWidth;
      sprite.regionHeight = this.regionHeight;
      sprite.offsetX = this.offsetX;
      sprite.offsetY = this.offsetY;
      sprite.width = this.width;
      sprite.height = this.height;
      sprite.flipMode = this.flipMode;
   }

   Sprite2() {
   }

   public int getX(int flip) {
      // Mirroring reflects the region around the origin: posX 3 and regionWidth 10 give -13 with
      // flip 2, so the region spans -13 to -3 instead of 3 to 13.
      return 0 == (flip & 2) ? this.posX : -(this.posX + this.regionWidth);
   }

   public int getY(int flip) {
      return 0 == (flip & 1) ? this.posY : -(this.posY + this.regionHeight);
   }

   public int getRegionWidth(int flip) {
      return this.regionWidth;
   }

   public int getRegionHeight(int flip) {
      return this.regionHeight;
   }

   /**
    * Writes the bounding box for the given flip, shifted by dx and dy. With bit 4 set, the axes
    * are swapped: x comes from the Y fields, y from the X fields, and width and height are
    * exchanged. Returns false for an empty box, but the box is still written.
    */
   public boolean fillBounds(Rect bounds, int dx, int dy, int flip) {
      if(0 == flip) {
         bounds.x = this.posX + this.offsetX;
         bounds.y = this.posY + this.offsetY;
         bounds.width = this.width;
         bounds.height = this.height;
      } else if(0 == (flip & 4)) {
         bounds.x = 0 == (flip & 2)?this.posX + this.offsetX:-(this.posX + this.offsetX + this.width);
         bounds.y = 0 == (flip & 1)?this.posY + this.offsetY:-(this.posY + this.offsetY + this.height);
         bounds.width = this.width;
         bounds.height = this.height;
      } else {
         bounds.x = 0 == (flip & 1)?this.posY + this.offsetY:-(this.posY + this.offsetY + this.height);
         bounds.y = 0 == (flip & 2)?this.posX + this.offsetX:-(this.posX + this.offsetX + this.width);
         bounds.width = this.height;
         bounds.height = this.width;
      }

      bounds.id = -1;
      // The type records which of the two modes from bit 15 of the frame record this sprite uses.
      bounds.type = 0 == this.flipMode?3:4;
      bounds.x += dx;
      bounds.y += dy;
      return this.width > 0 && this.height > 0;
   }

   /**
    * Returns how many boxes it produced, 0 or 1, and writes into the slot only when it exists.
    */
   public int cull(int flip, Rect[] bounds, int boundsOffset) {
      boolean visible = this.width > 0 && this.height > 0;
      if(visible && bounds.length > boundsOffset) {
         this.fillBounds(bounds[boundsOffset], 0, 0, flip);
      }

      return visible?1:0;
   }

   static void flipPixels(int[] pixels, int width, int height, int flip) {
      // Reversing a row-major array mirrors both axes at once: the 2x2 array [a,b,c,d] becomes
      // [d,c,b,a]. The array must hold exactly width*height entries.
      if(3 == flip) {
         reversePixels(pixels, width, height);
      } else {
         if(0 != (flip & 2)) {
            mirrorPixelsX(pixels, width, height);
         }

         if(0 != (flip & 1)) {
            mirrorPixelsY(pixels, width, height);
         }
      }

   }

   static void reversePixels(int[] pixels, int width, int height) {
      int i = 0;

      for(int j = pixels.length - 1; i < j; --j) {
         int tmp = pixels[i];
         pixels[i] = pixels[j];
         pixels[j] = tmp;
         ++i;
      }

   }

   static void mirrorPixelsX(int[] pixels, int width, int height) {
      int i = 0;

      for(int j = 0; j < height; ++j) {
         int k1 = i;

         // Swaps width>>>1 pairs per row, so the middle pixel of an odd-width row stays in place.
         for(int k2 = i + width - 1; k1 < (width >>> 1) + i; ++k1) {
            int tmp = pixels[k1];
            pixels[k1] = pixels[k2];
            pixels[k2] = tmp;
            --k2;
         }

         i += width;
      }

   }

   static void mirrorPixelsY(int[] pixels, int width, int height) {
      for(int i = 0; i < width; ++i) {
         int k1 = i;
         // k2 starts at the same column in the last row, and the two indices move toward each
         // other one row at a time.
         int k2 = i + width * (height - 1);

         for(int step = 0; step < (height >>> 1); ++step) {
            int tmp = pixels[k1];
            pixels[k1] = pixels[k2];
            pixels[k2] = tmp;
            k1 += width;
            k2 -= width;
         }
      }

   }

   /**
    * Same rules as flipPixels, applied to byte data such as per-pixel masks.
    */
   static void flipBytes(byte[] bytes, int width, int height, int flip) {
      if(3 == flip) {
         reverseBytes(bytes, width, height);
      } else {
         if(0 != (flip & 2)) {
            mirrorBytesX(bytes, width, height);
         }

         if(0 != (flip & 1)) {
            mirrorBytesY(bytes, width, height);
         }
      }

   }

   static void reverseBytes(byte[] bytes, int width, int height) {
      int i = 0;

      for(int j = bytes.length - 1; i < j; --j) {
         byte tmp = bytes[i];
         bytes[i] = bytes[j];
         bytes[j] = tmp;
         ++i;
      }

   }

   static void mirrorBytesX(byte[] bytes, int width, int height) {
      int i = 0;

      for(int j = 0; j < height; ++j) {
         int k1 = i;

         for(int k2 = i + width - 1; k1 < (width >>> 1) + i; ++k1) {
            byte tmp = bytes[k1];
            bytes[k1] = bytes[k2];
            bytes[k2] = tmp;
            --k2;
         }

         i += width;
      }

   }

   static void mirrorBytesY(byte[] bytes, int width, int height) {
      for(int i = 0; i < width; ++i) {
         int k1 = i;
         int k2 = i + width * (height - 1);

         for(int step = 0; step < (height >>> 1); ++step) {
            byte tmp = bytes[k1];
            bytes[k1] = bytes[k2];
            bytes[k2] = tmp;
            k1 += width;
            k2 -= width;
         }
      }

   }

   public void draw(Graphics g, int x, int y, int flip) {
      // Same mirrored offsets as getX and getY, so drawn regions match the boxes from fillBounds.
      int regionX = (flip & 2) == 0 ? this.posX : -(this.posX + this.regionWidth);
      int regionY = (flip & 1) == 0 ? this.posY : -(this.posY + this.regionHeight);
      x += regionX;
      y += regionY;
      int w = this.regionWidth;
      int h = this.regionHeight;
      if(w > 0 && h > 0) {
         // flip is passed as the MIDP transform, where 2 is TRANS_MIRROR, 1 TRANS_MIRROR_ROT180
         // and 3 TRANS_ROT180. Anchor 20 is TOP|LEFT.
         g.drawRegion(this.image, this.srcX, this.srcY, w, h, flip, x, y, 20);
      }
   }

   static void loadSharedImage(Sprite2[] sprites, int resourceId, byte[] data, DataInputStream stream) {
      // The image is decoded once, and every sprite in the array keeps a reference to it.
      Image image = Resources.loadImage(resourceId, data);
      int i = 0;

      for(int len = sprites.length; i < len; ++i) {
         sprites[i].image = image;
      }

   }

   void setFrameData(short[] values) {
      this.posX = values[0];
      this.posY = values[1];
      this.srcX = values[2];
      this.srcY = values[3];
      this.regionWidth = values[4];
      this.regionHeight = values[5];
      this.offsetX = values[6];
      this.offsetY = values[7];
      // values[8] holds the width in its low 15 bits and the flip mode in bit 15
      this.width = (short)(values[8] & 0x7fff);
      this.height = values[9];
      this.flipMode = (byte)((values[8] >>> 15) & 1);
   }

   public Sprite2 fadedCopy(int alpha) {
       Sprite2 copy = newCopy();
       // The alpha goes to the copy's setAlpha, since the base setAlpha here does nothing.
       copy.setAlpha(alpha);
       return copy;
   }
   
   public Sprite2 newCopy() {
       Resources.prepareCopy();
       return new SpriteCopy(this);
   }
   
   public void setAlpha(int alpha) {
   }
}
