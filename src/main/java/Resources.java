/*
 * Loads numbered resource files from /res/ in three formats: sprite sets whose image bytes follow
 * their frame data, sprite sheets made of frame and animation tables, and plain images. getImage
 * decodes each image once and caches it by id in a shared table. Both loaders read through a
 * DataInputStream, so numbers are big-endian, and each turns an IOException into a null result.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// Resources are files /res/<id>: sprites (count, 10 shorts a sprite, the image), sheets (frames and animations) and images
public class Resources {

   static Hashtable images = new Hashtable();

   static InputStream open(int id) {
      // Id 12, for example, maps to the path /res/12.
      return Resources.class.getResourceAsStream(new StringBuffer("/res/").append(id).toString());
   }

   /**
    * Copies the whole stream in chunks of up to 1024 bytes until end of stream, then closes it.
    */
   static byte[] readAll(InputStream in) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int read;
      while((read = in.read(buffer)) != -1) {
         out.write(buffer, 0, read);
      }
      in.close();
      return out.toByteArray();
   }

   public static Sprite2[] loadSprites(int id) {
      try {
         DataInputStream in = new DataInputStream(open(id));
         Sprite2[] sprites = new Sprite2[in.readShort()];
         short[] values = new short[10];
         for(int i = 0; i < sprites.length; ++i) {
            for(int j = 0; j < 10; ++j) {
               values[j] = in.readShort();
            }
            sprites[i] = new Sprite2();
            sprites[i].setFrameData(values);
         }
         // An int byte count comes before the image data, and the still-open stream is passed on
         // with it.
         byte[] data = new byte[in.readInt()];
         in.readFully(data);
         Sprite2.loadSharedImage(sprites, id, data, in);
         in.close();
         return sprites;
      }
      catch(IOException e) {
         return null;
      }
   }

   public static SpriteSheet loadSheet(int id) {
      try {
         DataInputStream in = new DataInputStream(open(id));
         short[][] frames = new short[in.readShort()][];
         for(int i = 0; i < frames.length; ++i) {
            frames[i] = new short[in.readByte() * 4];
            for(int j = 0; j < frames[i].length; ++j) {
               // Each part is three shorts followed by a byte: with 2 parts the array has 8
               // entries, and indices 3 and 7 are read as bytes.
               frames[i][j] = (j & 3) == 3 ? in.readByte() : in.readShort();
            }
         }
         short[][] animations = new short[in.readShort()][];
         for(int i = 0; i < animations.length; ++i) {
            // Index 0 holds a byte, followed by n pairs of shorts, so n = 3 gives 7 entries.
            animations[i] = new short[in.readByte() * 2 + 1];
            animations[i][0] = in.readByte();
            for(int j = 1; j < animations[i].length; ++j) {
               animations[i][j] = in.readShort();
            }
         }
         in.close();
         return new SpriteSheet(frames, animations);
      }
      catch(IOException e) {
         return null;
      }
   }

   public static Image loadImage(int id, byte[] data) {
      Image image = Image.createImage(data, 0, data.length);
      images.put(new Integer(id), image);
      return image;
   }

   public static Image getImage(int id) {
      Image image = (Image)images.get(new Integer(id));
      // A failed read returns null without caching anything, so the next call tries again.
      if(image == null) {
         try {
            image = loadImage(id, readAll(open(id)));
         }
         catch(IOException e) {
         }
      }
      return image;
   }

   // frees what it can before a sprite copy allocates its own pixels
   public static void prepareCopy() {
      System.gc();
   }
}
