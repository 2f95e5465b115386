public interface Paintable {

   // per tournament stage: {teams, fixtures, groups}
   int[][] groupLayout = {
           { 9, 36, 1 }, { 4, 2, 2 }, { 3, 1, 1 }, { 2, 1, 1 } };
}
