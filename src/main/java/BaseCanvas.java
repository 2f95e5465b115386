/*
 * A full-screen GameCanvas base that draws through its own off-screen Graphics, loads a string
 * table on first use, draws text with one sprite per character and collects key presses. Presses
 * arrive through keyPressed or handleKey into a pending array, and takeKeys moves them into
 * pressed once per tick, so isKeyPressed answers for that tick only. charTable gives a character's
 * index into fontSet, and both must be set before any text is measured or drawn.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// The canvas: off-screen graphics, the string table, the bitmap font and the keys
public abstract class BaseCanvas extends GameCanvas {

   public Graphics graphics;
   String[] strings;
   String charTable;
   Sprite2[] fontSet;
   /**
    * keys collects presses between ticks under the lock, and pressed is the snapshot read during a
    * tick; both are indexed by the game's key numbers 0 to 31.
    */
   boolean[] keys = new boolean[32];
   boolean[] pressed = new boolean[32];

   protected BaseCanvas() {
      super(false);
      this.setFullScreenMode(true);
      this.graphics = this.getGraphics();
   }

   public String getString(int id) {
      if(this.strings == null) {
         try {
            String text = new String(Resources.readAll(this.getClass().getResourceAsStream("/strings.txt")), "UTF-8");
            // There is one line more than there are newlines, so a text ending in a newline gets
            // an empty last entry.
            int count = 1;
            for(int i = text.indexOf('\n'); i != -1; i = text.indexOf('\n', i + 1)) {
               ++count;
            }
            this.strings = new String[count];
            int start = 0;
            for(int i = 0; i < count; ++i) {
               int end = text.indexOf('\n', start);
               String line = text.substring(start, end == -1 ? text.length() : end);
               // A trailing carriage return is dropped, so CRLF line endings give the same
               // strings.
               this.strings[i] = line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
               start = end + 1;
            }
         }
         catch(IOException e) {
            // An unreadable table leaves an empty, non-null array, so later calls do not read it
            // again and every id gives the empty string.
            this.strings = new String[0];
         }
      }
      return id >= 0 && id < this.strings.length ? this.strings[id] : "";
   }

   public void setFontSet(Sprite2[] fontSet) {
      this.fontSet = fontSet;
   }

   public int charWidth(char c) {
      int index = this.charTable.indexOf(c);
      // A character missing from charTable advances by half the width of the first glyph, and
      // drawString draws nothing for it.
      return index < 0 ? this.fontSet[0].width >> 1 : this.fontSet[index].width;
   }

   public int stringWidth(String text) {
      int width = 0;
      for(int i = 0; i < text.length(); ++i) {
         width += this.charWidth(text.charAt(i));
      }
      return width;
   }

   public int getFontHeight() {
      return this.fontSet[0].height;
   }

   // anchors: 20 left-top, 17 centre-top, 65 centre-baseline
   public void drawString(Graphics g, String text, int x, int y, int anchor) {
      if((anchor & Graphics.HCENTER) != 0) {
         // Centring shifts left by half the text width: a 100-pixel string at x 320 starts at 270.
         x -= this.stringWidth(text) >> 1;
      }
      if((anchor & Graphics.BASELINE) != 0) {
         y -= this.getFontHeight();
      }
      for(int i = 0; i < text.length(); ++i) {
         int index = this.charTable.indexOf(text.charAt(i));
         if(index >= 0) {
            this.fontSet[index].draw(g, x, y, 0);
         }
         x += this.charWidth(text.charAt(i));
      }
   }

   // a panel in the current colour, alpha 0..255, inside the clip
   public void fillPanel(Graphics g, int x, int y, int width, int height, int alpha) {
      // The clip is applied by hand because each row is drawn as its own RGB image; an empty
      // intersection draws nothing.
      int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
      int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
      x = Math.max(x, g.getClipX());
      y = Math.max(y, g.getClipY());
      width = right - x;
      height = bottom - y;
      if(width <= 0 || height <= 0) {
         return;
      }
      int[] row = new int[width];
      // Alpha goes in the top byte over the current colour's RGB: alpha 150 on 0x425966 gives
      // 0x96425966.
      int color = (alpha << 24) | (g.getColor() & 0xffffff);
      for(int i = 0; i < width; ++i) {
         row[i] = color;
      }
      Image line = Image.createRGBImage(row, width, 1, true);
      for(int i = 0; i < height; ++i) {
         g.drawImage(line, x, y + i, 20);
      }
   }

   public void repaintScreen() {
      this.flushGraphics();
   }

   public boolean isKeyPressed(byte key) {
      return this.pressed[key];
   }

   // a key pressed by touch
   public synchronized void handleKey(byte key) {
      this.keys[key] = true;
   }

   // the keys pressed since the last tick become this tick's keys
   protected synchronized void takeKeys() {
      for(int i = 0; i < this.keys.length; ++i) {
         this.pressed[i] = this.keys[i];
         this.keys[i] = false;
      }
   }

   protected void keyPressed(int keyCode) {
      // Device codes become game key numbers: the three negative codes and star and pound get
      // fixed numbers, digits 1 to 9 their own value, and the game actions 17 to 20 and 10. A
      // digit can set both its number and its action's number, since both checks run.
      if(keyCode == -6) {
         this.handleKey((byte)21);
      }
      else if(keyCode == -7) {
         this.handleKey((byte)3);
      }
      else if(keyCode == -8) {
         this.handleKey((byte)23);
      }
      else if(keyCode == KEY_STAR) {
         this.handleKey((byte)25);
      }
      else if(keyCode == KEY_POUND) {
         this.handleKey((byte)24);
      }
      else {
         if(keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
            this.handleKey((byte)(keyCode - KEY_NUM0));
         }
         int action = 0;
         try {
            // getGameAction throws IllegalArgumentException for a code that is not a valid key;
            // action then stays 0, which matches no action.
            action = this.getGameAction(keyCode);
         }
         catch(IllegalArgumentException e) {
         }
         if(action == UP) {
            this.handleKey((byte)17);
         }
         else if(action == DOWN) {
            this.handleKey((byte)18);
         }
         else if(action == LEFT) {
            this.handleKey((byte)19);
         }
         else if(action == RIGHT) {
            this.handleKey((byte)20);
         }
         else if(action == FIRE) {
            this.handleKey((byte)10);
         }
      }
   }
}
