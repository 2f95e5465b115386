/*
 * Base type for anything drawn at a position with a flip value.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Drawable2 {

   public abstract void draw(Graphics g, int x, int y, int flip);
}
