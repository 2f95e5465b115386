import javax.microedition.lcdui.Graphics;

// The frames (parts: sprite, dx, dy, flip) and animations (loops, then frame and milliseconds a step) of one sheet
public class SpriteSheet {

   Sprite2[] sprites;
   short[][] frames;
   short[][] animations;

   SpriteSheet(short[][] frames, short[][] animations) {
      this.frames = frames;
      this.animations = animations;
   }

   public void setSprites(Sprite2[] sprites) {
      this.sprites = sprites;
   }

   public void drawFrame(Graphics g, int frame, int x, int y, int flip) {
      short[] parts = this.frames[frame];
      for(int i = 0; i < parts.length; i += 4) {
         int dx = (flip & 2) == 0 ? parts[i + 1] : -parts[i + 1];
         int dy = (flip & 1) == 0 ? parts[i + 2] : -parts[i + 2];
         this.sprites[parts[i]].draw(g, x + dx, y + dy, flip ^ parts[i + 3]);
      }
   }
}
