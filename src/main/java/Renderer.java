/*
 * A single drawing callback that receives a MIDP Graphics context, rectangle and mode.
 */
import javax.microedition.lcdui.Graphics;

public interface Renderer {
	void render(Graphics g, int x, int y, int width, int height, int mode);
}
