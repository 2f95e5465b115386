/*
 * Drives the offline game with simulated key presses and frame ticks, then checks the state that
 * match and tournament code leaves: scorecards, the toss, World Cup fixtures, standings, knockout
 * stages, achievements, a bowler's over limit and the net run rate. The helpers chain together:
 * toModes reaches screen 4, quickMatch or worldCup start a match, and firstInnings then
 * secondInnings play it out. result skips play by writing a finished match's numbers and calling
 * applyResult, saveProgress and nextFixture directly. Saved tournaments and achievements live in
 * record stores of the in-memory RMS that Midp starts, so a second GameScreen in the same test
 * reads what the first one saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MatchTest {

   // from the title screen through the menus to the modes, no tournament saved when fresh
   static GameScreen toModes(GameScreen game, boolean fresh) throws Exception {
      // deleteRecordStore throws when the store does not exist yet, and the empty catch lets a
      // first run go on.
      try {
         if(fresh) {
            // With fresh false the saved tournament is kept, which is how the tests check that a
            // new GameScreen resumes it.
            RecordStore.deleteRecordStore("worldcup");
         }
      }
      catch(Exception e) {
      }
      // Midp.game leaves the game on screen 1, and three presses reach screen 4; the assert pins
      // that so a changed menu fails here rather than deep inside a test.
      Midp.press(game, 10);
      Midp.press(game, 10);
      Midp.press(game, 10);
      assertEquals(4, game.renderer.SCREEN);
      return game;
   }

   // from the title screen to the teams of an offline quick match (screen 26)
   static GameScreen quickMatch(GameScreen game) throws Exception {
      toModes(game, true);
      Midp.press(game, 18);
      Midp.press(game, 10);
      // No key is pressed here; frames are ticked until screen 26 shows.
      while(game.renderer.SCREEN != 26) {
         game.tick();
      }
      return game;
   }

   // from the match's teams through the toss to the end of the first innings (screen 40)
   static void firstInnings(GameScreen game) {
      // Callers that already stand on screen 10, as the received-challenge test does after its own
      // press, skip this first press.
      if(game.renderer.SCREEN != 10) {
         Midp.press(game, 10);
      }
      Midp.press(game, 10);
      // Each tick advances animFrame by 100 until tossPhase reaches 1, so the next press acts on
      // the toss outcome.
      while(game.tossPhase != 1) {
         game.animFrame += 100;
         game.tick();
      }
      Midp.press(game, 10);
      // tossPhase 100 means no choice is pending; otherwise, as after a won toss, one more press
      // makes the choice.
      if(game.tossPhase != 100) {
         Midp.press(game, 10);
      }
      for(int i = 0; i < 3; ++i) {
         Midp.press(game, 10);
      }
      assertEquals(40, game.renderer.SCREEN);
   }

   /**
    * Three presses from screen 40 play the second innings through to screen 39.
    */
   static void secondInnings(GameScreen game) {
      for(int i = 0; i < 3; ++i) {
         Midp.press(game, 10);
      }
      assertEquals(39, game.renderer.SCREEN);
   }

   /**
    * Counts the rows whose given column equals value; an empty array gives 0.
    */
   static int count(int[][] rows, int column, int value) {
      int n = 0;
      for(int i = 0; i < rows.length; ++i) {
         n += rows[i][column] == value ? 1 : 0;
      }
      return n;
   }

   // the runs of an innings' batting card and its wickets (the batting side's outs)
   static void assertCard(GameScreen game, int[][] bat, int[][] bowl, int runs, int wickets) {
      int scored = 0;
      int outs = 0;
      for(int i = 0; i < 11; ++i) {
         scored += bat[i][1];
         // Column 3 of a batting row counts as out unless it is 0 or 17, so both of those values
         // mean not out.
         outs += bat[i][3] != 0 && bat[i][3] != 17 ? 1 : 0;
         // Column 9 of a bowling row is balls, and no bowler may exceed maxOvers * 6.
         assertTrue(bowl[i][9] <= game.maxOvers * 6);
      }
      // A total must equal the batters' runs plus bowling columns 12 and 13, the runs credited to
      // no batter, and must also equal the bowlers' column 10 sum. The wickets must match the
      // bowlers' column 11 sum.
      assertEquals(runs, scored + game.sum(bowl, 12) + game.sum(bowl, 13));
      assertEquals(runs, game.sum(bowl, 10));
      assertEquals(wickets, outs);
      assertEquals(wickets, game.sum(bowl, 11));
   }

   @Test
   public void aWorldCupRoundIsAppliedToTheTablesAndResumedOnTheNextStart() throws Exception {
      GameScreen game = toModes(Midp.game(), true);
      Midp.press(game, 10);
      Midp.press(game, 20);
      Midp.press(game, 20);
      Midp.press(game, 10);
      assertEquals(82, game.renderer.SCREEN);
      assertEquals(2, game.userTeam);
      // With nine teams, 9 * 8 / 2 = 36 pairings, so the 36 group fixtures must cover each pair
      // once. met is indexed a * 9 + b, and both orders are checked: if 2 plays 5, cells 23 and 47
      // must both be unset.
      int[][] fixtures = game.fixtures[0];
      boolean[] met = new boolean[81];
      for(int i = 0; i < 36; ++i) {
         assertFalse(met[fixtures[i][0] * 9 + fixtures[i][1]] || met[fixtures[i][1] * 9 + fixtures[i][0]]);
         met[fixtures[i][0] * 9 + fixtures[i][1]] = true;
      }
      Midp.press(game, 10);
      Midp.press(game, 10);
      assertEquals(26, game.renderer.SCREEN);
      assertEquals(fixtures[0][1], game.opponentTeam);
      firstInnings(game);
      secondInnings(game);
      // Column 3 of a fixture becomes 2 on a tie (resultCode 2) and 0 otherwise. Column 2 holds
      // the winner: the opponent on resultCode 1, otherwise team 2, the user's.
      assertEquals(game.resultCode == 2 ? 2 : 0, fixtures[0][3]);
      assertEquals(game.resultCode == 1 ? fixtures[0][1] : 2, fixtures[0][2]);
      int points = 0;
      for(int i = 0; i < 36; ++i) {
         // Fixtures 0 to 3 are played in this round and 4 onward still hold 3. Four matches cover
         // eight of the nine teams, so the points sum is 8 at 2 per match, and exactly one row
         // keeps 0 in column 1.
         assertEquals(i >= 4, fixtures[i][3] == 3);
      }
      for(int i = 0; i < 9; ++i) {
         points += game.standings[0][i][5];
      }
      assertEquals(8, points);
      assertEquals(1, count(game.standings[0], 1, 0));
      // Leaving screen 39 moves fixtureIndex to 4, the first fixture not yet played.
      Midp.press(game, 10);
      assertEquals(27, game.renderer.SCREEN);
      assertEquals(4, game.fixtureIndex);
      GameScreen next = toModes(Midp.game(), false);
      Midp.press(next, 10);
      assertEquals(82, next.renderer.SCREEN);
      assertEquals(2, next.pickedTeam);
      assertEquals(4, next.fixtureIndex);
      for(int i = 0; i < 9; ++i) {
         assertArrayEquals(game.standings[0][i], next.standings[0][i]);
      }
   }

   @Test
   public void aQuickMatchsCardsAddUpToItsTotalsAndTheTargetAndItsSummaryCountsAllEleven() throws Exception {
      // Table's constructor builds a GameScreen directly, so MIDP must be running before it, while
      // Midp.game(GameScreen) does not start it.
      Midp.start();
      Table game = (Table)quickMatch(Midp.game(new Table()));
      assertEquals(3, game.mode);
      firstInnings(game);
      // side is 0 when the user batted first, and that choice decides which card is batting and
      // which is bowling.
      int first = game.side;
      int[][] bat = first == 0 ? game.userCard : game.opponentCard;
      int[][] bowl = first == 0 ? game.opponentCard : game.userCard;
      assertCard(game, bat, bowl, game.target - 1, game.firstInningsWickets);
      // 120 balls is 20 overs, which the innings uses up unless all ten wickets fall.
      assertTrue(game.sum(bowl, 9) == 120 || game.firstInningsWickets == 10);
      assertEquals(120, game.ballsLeft);
      // Column 0 of a card row carries the id that userRecords holds for the same slot.
      assertEquals(game.userRecords[4][0], game.userCard[4][0]);
      secondInnings(game);
      assertEquals(1 - first, game.side);
      assertCard(game, bowl, bat, game.score, game.wickets);
      // The bowling rows of the side batting first now hold the second innings' balls, 120 minus
      // the balls left.
      assertEquals(120 - game.ballsLeft, game.sum(bat, 9));
      // The chase can be at most target - 1 before its last ball, and one ball of at most 6 runs
      // makes target + 5 the ceiling.
      assertTrue(game.score <= game.target + 5);
      int won = game.score >= game.target ? game.side : 1 - game.side;
      // A score of target - 1 is a tie (2); otherwise resultCode is the index of the winning side.
      assertEquals(game.score == game.target - 1 ? 2 : won, game.resultCode);
      assertEquals(game.opponentTeam, game.fixtures[game.stage][game.fixtureIndex][1]);
      // the 11th of the XI is its best bowler
      game.userCard[10][10] = 21;
      game.userCard[10][11] = 11;
      // The buffer is emptied so that only the next frame's text is searched.
      game.drawn.setLength(0);
      game.tick();
      assertTrue(game.drawn.toString().indexOf("|" + game.userShortNames[10][0] + "|21/11|") >= 0);
      Midp.press(game, 10);
      assertEquals(3, game.renderer.SCREEN);
   }

   @Test
   public void theTossIsCalledSpunAndWonOrLost() throws Exception {
      // From the World Cup's start, three presses reach the toss screen 10.
      GameScreen game = worldCup(true);
      Midp.press(game, 10);
      Midp.press(game, 10);
      Midp.press(game, 10);
      for(int call = 0; call < 2; ++call) {
         assertEquals(10, game.renderer.SCREEN);
         Midp.press(game, 19);
         assertEquals(1, game.calledSide);
         // The same seed is installed in game.random before the spin, so roll predicts rolledSide.
         int roll = new Random(call).nextInt(2);
         // calledSide is 1 after key 19, and key 20 changes it. The call must match the roll on
         // round 0 and miss it on round 1. For example, round 0 with roll 0 presses 20, and round
         // 1 with roll 0 leaves the call on 1.
         if((roll == 1) == (call == 1)) {
            Midp.press(game, 20);
         }
         game.random = new Random(call);
         Midp.press(game, 10);
         assertEquals(roll, game.rolledSide);
         assertEquals(call == 0, game.sideMatched);
         Midp.press(game, 19);
         Midp.press(game, 10);
         assertEquals(10, game.renderer.SCREEN);
         while(game.tossPhase != 1) {
            game.animFrame += 100;
            game.tick();
         }
         Midp.press(game, 10);
         assertEquals(11, game.renderer.SCREEN);
         if(call == 0) {
            // A won toss stays at tossPhase 1 for the choice; keys 20 and 10 choose, leaving side
            // 1.
            assertEquals(1, game.tossPhase);
            Midp.press(game, 20);
            Midp.press(game, 10);
            assertEquals(1, game.side);
         }
         assertEquals(100, game.tossPhase);
         // Going back to screen 26 lets the second round start a new toss.
         game.renderer.setScreen(26);
         Midp.press(game, 10);
      }
   }

   // the user's World Cup match: runs of each side, the user batting second
   static void result(GameScreen game, int user, int other, int result) {
      // The user bats second (side 0) and ends one run short of target only when user equals
      // other. ballsLeft 0 and four wickets give applyResult a complete innings to score.
      game.side = 0;
      game.score = user;
      game.target = other + 1;
      game.wickets = 4;
      game.ballsLeft = 0;
      // The result codes follow the tests: 0 is a user win, 1 a loss, 2 a tie.
      game.applyResult(result, game.stage);
      game.saveProgress(1, 100);
      game.nextFixture();
   }

   static GameScreen worldCup(boolean fresh) throws Exception {
      GameScreen game = toModes(Midp.game(), fresh);
      // Two presses from the modes screen start a fresh World Cup or resume a saved one.
      Midp.press(game, 10);
      Midp.press(game, 10);
      return game;
   }

   @Test
   public void aGroupTieSharesThePointsAndTheLastPlaceIsOut() throws Exception {
      GameScreen game = worldCup(true);
      int opponent = game.fixtures[0][0][1];
      result(game, 150, 150, 2);
      assertEquals(2, game.fixtures[0][0][3]);
      // On a tie, the user's column 4 counts one and each side's column 5 gains 1 point.
      assertEquals(1, game.standings[0][0][4]);
      assertEquals(1, game.standings[0][0][5]);
      assertEquals(1, game.standings[0][opponent][5]);
      for(int i = 0; i < 6; ++i) {
         result(game, 100, 200, 1);
      }
      // A tie and six losses are seven of the user's eight group matches, so the tournament is
      // still open (-1).
      assertEquals(-1, game.tournamentResult);
      result(game, 100, 200, 1);
      // The eighth match ends the group stage last, tournamentResult turns 100, no group fixture
      // remains unplayed, and loadProgress finds nothing to resume.
      assertEquals(100, game.tournamentResult);
      assertEquals(0, count(game.fixtures[0], 3, 3));
      assertFalse(game.loadProgress());
   }

   @Test
   public void theFirstSemiFinalsLoserPlaysAgainAKnockOutTieSendsTheFirstTeamOnAndTheFinalsWinnerIsChampion() throws Exception {
      GameScreen game = worldCup(true);
      for(int i = 0; i < 8; ++i) {
         // Eight wins take the user through the group, and the user is side 0 of the first stage-1
         // fixture.
         result(game, 250, 50, 0);
      }
      assertEquals(1, game.stage);
      assertEquals(0, game.fixtureIndex);
      assertEquals(0, game.fixtures[1][0][0]);
      // Losing the first semi final still leads to stage 2, where the beaten user meets the winner
      // of fixtures[1][1].
      result(game, 100, 200, 1);
      assertEquals(2, game.stage);
      int first = game.fixtures[1][0][1];
      assertEquals(first, game.standings[2][0][0]);
      assertEquals(game.fixtures[1][1][2], game.standings[2][2][0]);
      assertEquals(0, game.fixtures[2][0][0]);
      // A second game loaded from the same store starts at stage 2, so losing there and winning in
      // the first game check both branches.
      GameScreen lost = worldCup(false);
      assertEquals(2, lost.stage);
      result(lost, 100, 200, 1);
      assertEquals(100, lost.tournamentResult);
      result(game, 200, 100, 0);
      assertEquals(3, game.stage);
      assertEquals(first, game.fixtures[3][0][0]);
      // A tie in the final sends on the team in column 0, which beat the user in the semi final,
      // and the user's result is 100.
      result(game, 150, 150, 2);
      assertEquals(first, game.fixtures[3][0][2]);
      assertEquals(100, game.tournamentResult);
      game = worldCup(true);
      // A fresh table means only this run's counts are checked.
      game.achievementTable = new int[70][2];
      for(int i = 0; i < 9; ++i) {
         result(game, 250, 50, 0);
      }
      // the stages' achievements: top of the group, semi finals, final
      assertArrayEquals(new int[] { 1, 1, 1 }, new int[] { game.achievementTable[50][1], game.achievementTable[51][1], game.achievementTable[52][1] });
      assertEquals(3, game.stage);
      // Nine wins skip stage 2, yet none of its fixtures is left at 3.
      assertEquals(0, count(game.fixtures[2], 3, 3));
      assertEquals(0, game.fixtures[3][0][0]);
      result(game, 200, 100, 0);
      assertEquals(0, game.tournamentResult);
      assertEquals(1, game.achievementTable[53][1]);
      // After the final, achievement 54 has a count of 1 but is not reached.
      assertEquals(1, game.achievementTable[54][0]);
      assertEquals(0, game.achievementTable[54][1]);
   }

   @Test
   public void aPlayedMatchUnlocksWhatItsNumbersReachAndTheyLastOverANewStart() throws Exception {
      try {
         // The deleted store makes the achievement counts start from zero for this match.
         RecordStore.deleteRecordStore("achievements");
      }
      catch(Exception e) {
      }
      GameScreen game = quickMatch(Midp.game());
      firstInnings(game);
      secondInnings(game);
      // side 1 at the end means the opponent chased, so the user's runs were target - 1.
      int runs = game.side == 1 ? game.target - 1 : game.score;
      int best = 0;
      for(int i = 0; i < 11; ++i) {
         // Column 11 of a card row holds a bowler's wickets, and the best of them is tested
         // against the threshold of 3.
         best = Math.max(best, game.userCard[i][11]);
      }
      assertEquals(runs >= 1 ? 1 : 0, game.achievementTable[0][1]);
      assertEquals(best >= 3 ? 1 : 0, game.achievementTable[21][1]);
      assertEquals(game.sideMatched ? 1 : 0, game.achievementTable[45][1]);
      assertEquals(game.resultCode == 0 && game.side == 0 ? 1 : 0, game.achievementTable[48][1]);
      assertEquals(0, game.achievementTable[58][1]);
      // counted toward the totals, not reached
      assertEquals(runs, game.achievementTable[16][0]);
      assertEquals(1, game.achievementTable[67][0]);
      assertEquals(0, game.achievementTable[67][1]);
      assertEquals(game.resultCode == 0 ? 1 : 0, game.achievementTable[39][0]);
      // A new GameScreen reads the achievement table from its store, and each of the 70 rows must
      // match.
      GameScreen next = Midp.game();
      for(int i = 0; i < 70; ++i) {
         assertArrayEquals(game.achievementTable[i], next.achievementTable[i]);
      }
   }

   @Test
   public void aBowlerBowlsNoMoreThanHisOvers() throws Exception {
      GameScreen game = Midp.game();
      // Two overs allow 12 balls per bowler. 120 balls / 12 = 10 bowlers, so the eleventh row must
      // stay at 0.
      game.maxOvers = 2;
      short[][] batting = new short[11][];
      short[][] bowling = new short[11][];
      for(int i = 0; i < 11; ++i) {
         batting[i] = new short[] { 0, 95, 20 };
         bowling[i] = new short[] { 0, 20, (short)(30 - i) };
      }
      int[][] bat = new int[11][14];
      int[][] bowl = new int[11][14];
      game.playInnings(bat, batting, bowl, bowling, 0);
      assertEquals(120, game.sum(bowl, 9));
      for(int i = 0; i < 10; ++i) {
         assertEquals(12, bowl[i][9]);
      }
      assertEquals(0, bowl[10][9]);
   }

   // drawTableRow's text, kept while it draws
   static class Table extends GameScreen {
      /**
       * Each drawString text is followed by '|', so a search wrapped in '|' matches one whole
       * drawn string.
       */
      StringBuffer drawn = new StringBuffer();

      Table() throws Exception {
         super(new CricketMIDlet());
      }

      public void drawString(javax.microedition.lcdui.Graphics g, String text, int x, int y, int anchor) {
         this.drawn.append(text).append('|');
      }
   }

   @Test
   public void theNetRunRateCountsAllOutAsTwentyOversAndShowsItsSign() throws Exception {
      Midp.start();
      Table game = (Table)toModes(Midp.game(new Table()), true);
      Midp.press(game, 10);
      Midp.press(game, 10);
      int opponent = game.fixtures[0][0][1];
      // Opponent: 151 in 119 balls. User: 150 in 20 overs. 150 / 20 - 151 / (119 / 6) = 7.5 -
      // 7.613 ≈ -0.11, kept as -11 in hundredths, and +11 for the opponent.
      game.side = 1;
      game.target = 151;
      game.score = 151;
      game.wickets = 5;
      game.ballsLeft = 1;
      game.applyResult(1, 0);
      assertEquals(-11, game.standings[0][0][7]);
      assertEquals(11, game.standings[0][opponent][7]);
      // Screen 78 draws column 7 as a signed decimal with two places.
      game.renderer.setScreen(78);
      game.tick();
      assertTrue(game.drawn.toString().indexOf("|-0.11|") >= 0);
      assertTrue(game.drawn.toString().indexOf("|0.11|") >= 0);
      game.nextFixture();
      game.side = 0;
      game.target = 151;
      game.score = 140;
      // Being all out with 20 balls left counts as 20 overs. Totals over both matches: (150 + 140)
      // / 40 - (151 + 150) / (119 / 6 + 20) = 7.25 - 7.556 ≈ -0.30, which gives -30.
      game.wickets = 10;
      game.ballsLeft = 20;
      game.applyResult(1, 0);
      assertEquals(-30, game.standings[0][0][7]);
   }
}
