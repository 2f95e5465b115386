public interface Drawable {

   int[] defaultPalette = { 0x000000, 0xffffff, 0x425966, 0x59940f };
   int[] defaultMap = { 0, 1, 2, 3 };
   // rows {level, span, threshold}: a player with threshold points or more reaches the level
   int[][] levelTable = {
           { 1, 100, 0 }, { 2, 200, 100 }, { 3, 400, 300 }, { 4, 800, 700 }, { 5, 1600, 1500 }, { 6, 0, 32767 } };
}
