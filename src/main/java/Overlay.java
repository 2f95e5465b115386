/*
 * Holds an editable string that is drawn as a box on the game canvas and edited in a native
 * TextBox that replaces the canvas on the display. setMode(2) builds that TextBox from the current
 * text and limit. The OK command copies the edited text back, drops the box, resets the mode and
 * puts the game canvas back on screen. setString and setLimit keep the text non-null and no longer
 * than limit. Kind 1 masks both the input and the drawn text as a password.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// A text field over the canvas; editing opens a TextBox and comes back with its text
public class Overlay implements CommandListener {

   GameScreen game;
   byte kind;
   int limit;
   int x;
   int y;
   int width;
   int height;
   byte mode;
   boolean active;
   String text = "";
   TextBox box;
   Command done = new Command("OK", Command.OK, 1);

   public Overlay(GameScreen game, byte kind, byte style, int flags, int maxLength) {
      this.game = game;
      this.kind = kind;
      this.limit = maxLength;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void setSize(int height, int width) {
      this.height = height;
      this.width = width;
   }

   public void setLimit(int limit) {
      this.limit = limit;
      // Truncates the text to fit, for example limit 4 turns "abcdef" into "abcd".
      if(this.text.length() > limit) {
         this.text = this.text.substring(0, limit);
      }
   }

   public void setString(String text) {
      this.text = text == null ? "" : text;
      this.setLimit(this.limit);
   }

   public String getString() {
      return this.text;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   // mode 2 opens the editor
   public void setMode(byte mode) {
      this.mode = mode;
      if(mode == 2) {
         // TextBox rejects initial text longer than its maximum size, and the truncation in
         // setString and setLimit keeps the text within that size.
         this.box = new TextBox("", this.text, this.limit, this.kind == 1 ? TextField.PASSWORD : TextField.ANY);
         this.box.addCommand(this.done);
         this.box.setCommandListener(this);
         Display.getDisplay(this.game.midlet).setCurrent(this.box);
      }
   }

   public void update() {
      if(this.box != null) {
         this.setString(this.box.getString());
      }
   }

   public void commandAction(Command c, Displayable d) {
      // The text must be read before box is cleared, because update reads from box.
      this.update();
      this.box = null;
      this.mode = 0;
      Display.getDisplay(this.game.midlet).setCurrent(this.game);
   }

   public void paint(Graphics g) {
      g.setColor(this.active ? 0x2e6b8a : 0x303030);
      g.fillRect(this.x, this.y, this.width, 30);
      g.setColor(0xffffff);
      g.drawRect(this.x, this.y, this.width, 30);
      StringBuffer shown = new StringBuffer();
      for(int i = 0; i < this.text.length(); ++i) {
         shown.append(this.kind == 1 ? '*' : this.text.charAt(i));
      }
      // Anchor 20 is Graphics.TOP | Graphics.LEFT.
      this.game.drawString(g, shown.toString(), this.x + 5, this.y + 8, 20);
   }
}
