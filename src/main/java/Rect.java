/**
 * A plain rectangle carrying an id and a type, with public fields.
 */
public class Rect {

   public int x;
   public int y;
   public int width;
   public int height;
   public int id;
   public int type;
}
