/*
 * Plays one animation of a SpriteSheet. setAnimation picks a frame list from the sheet, setFrame
 * turns a clock time into the current frame and a status, and paint draws that frame at the stored
 * position and flip. setSheet must run before setAnimation, and setAnimation before setFrame,
 * because each one reads what the earlier one stored.
 */
import javax.microedition.lcdui.Graphics;

public class AnimatedSprite {

   SpriteSheet sheet;
   /**
    * Layout read by setFrame: [0] is the loop count (0 or less loops forever), then pairs of frame
    * index and duration from index 1 on.
    */
   short[] animation;
   int animationId = -1;
   int startTime = -1;
   int time;
   int frame;
   int status;
   int x;
   int y;
   int flip;

   public void setSheet(SpriteSheet sheet) {
      this.sheet = sheet;
   }

   // status: 0 not yet shown, 1 playing, 2 ended, 3 ended after its loops
   public void setAnimation(int id) {
      if(id == this.animationId) {
         return;
      }
      this.animationId = id;
      this.animation = this.sheet.animations[id];
      this.startTime = -1;
      this.status = 0;
      this.frame = this.animation[1];
   }

   public void setFrame(int time) {
      if(this.startTime < 0) {
         this.startTime = time;
      }
      this.time = time;
      int length = 0;
      for(int i = 2; i < this.animation.length; i += 2) {
         length += this.animation[i];
      }
      int elapsed = time - this.startTime;
      int loops = this.animation[0];
      if(this.animation.length == 3 || length == 0) {
         this.status = 2;
         elapsed = length;
      }
      else if(loops > 0 && elapsed >= length * loops) {
         this.status = 3;
         elapsed = length - 1;
      }
      else {
         this.status = 1;
         // Example: with durations 100 and 50, an elapsed 260 wraps to 110, and the loop below
         // lands on the second frame (110 - 100 = 10, then 10 - 50 < 0).
         elapsed %= length;
      }
      for(int i = 1; i < this.animation.length; i += 2) {
         this.frame = this.animation[i];
         elapsed -= this.animation[i + 1];
         if(elapsed < 0) {
            break;
         }
      }
   }

   public void setX(int x) {
      this.x = x;
   }

   public void setY(int y) {
      this.y = y;
   }

   public void setFlip(int flip) {
      this.flip = flip;
   }

   public void paint(Graphics g) {
      this.sheet.drawFrame(g, this.frame, this.x, this.y, this.flip);
   }

   public int getStatus() {
      return this.status;
   }

   public int getElapsed() {
      return this.startTime < 0 ? 0 : this.time - this.startTime;
   }
}
