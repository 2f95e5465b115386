/*
 * Drives a `GameScreen` through `Midp.press` key presses, pointer touches and ticks to test the
 * team builder (screen 19). It checks that an injected roster answer fills the role groups, that
 * picks spend and refund the budget, and that players already in the team leave the candidate
 * lists. It also checks that the cursor stays on real rows of the ten-row pages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BuilderTest {

   static String roster() throws Exception {
      return new String(Resources.readAll(BuilderTest.class.getResourceAsStream("/roster.txt")), "UTF-8");
   }

   // the online build: Play, Quick Match, the served roster arrives (request 3), a guest lands on the builder 19
   static GameScreen builder() throws Exception {
      GameScreen game = Midp.game();
      // The network is stopped so that no real request runs; the roster answer is injected through
      // `onHttpResult`.
      game.network.shutdown();
      game.modeFlag = 1;
      Midp.press(game, 10);
      Midp.press(game, 10);
      Midp.press(game, 10);
      Midp.press(game, 18);
      Midp.press(game, 10);
      assertEquals(16, game.flow);
      game.onHttpResult(200, 3, roster());
      // The switch to the builder can take several frames. The loop is bounded, so a flow that
      // never arrives fails the assertion instead of hanging.
      for(int i = 0; i < 200 && game.renderer.SCREEN != 19; ++i) {
         game.tick();
      }
      assertEquals(19, game.renderer.SCREEN);
      return game;
   }

   static int price(GameScreen game) {
      // Candidate rows sit on pages of ten, so the row under the cursor is pageIndex * 10 +
      // candidateRow; for example, page 2, row 3 is row 23. Column 4 of that player's record is
      // the price.
      return game.playerRecords[Integer.parseInt(game.getRows(game.kind)[game.pageIndex * 10 + game.renderer.candidateRow][0])][4];
   }

   static boolean offered(GameScreen game, String[][] rows, int id) {
      for(int i = 0; i < rows.length; ++i) {
         // A null id marks a padding row, which is skipped.
         if(rows[i][0] != null && Integer.parseInt(rows[i][0]) == id) {
            return true;
         }
      }
      return false;
   }

   @Test
   public void guestPicksTheCheapestTeamWithinTheBudgetAndSavesIt() throws Exception {
      GameScreen game = builder();
      assertEquals(300, game.budget);
      assertEquals("Batsman", game.userShortNames[0][0]);
      assertEquals("Extra Player", game.userShortNames[14][0]);
      int spent = 0;
      for(int slot = 0; slot < 15; ++slot) {
         assertEquals(slot, game.renderer.selectedIndex);
         String[][] rows = game.getRows(game.kind);
         int best = -1;
         int steps = 0;
         // `n` counts only non-null rows, so `steps` is the number of presses of 20 that move the
         // cursor from the first candidate to the cheapest one.
         for(int i = 0, n = 0; i < rows.length; ++i) {
            if(rows[i][0] != null) {
               int p = game.playerRecords[Integer.parseInt(rows[i][0])][4];
               if(best < 0 || p < best) {
                  best = p;
                  steps = n;
               }
               ++n;
            }
         }
         for(int i = 0; i < steps; ++i) {
            Midp.press(game, 20);
         }
         assertEquals(best, price(game));
         int id = Integer.parseInt(game.getRows(game.kind)[game.pageIndex * 10 + game.renderer.candidateRow][0]);
         Midp.press(game, 10);
         spent += best;
         assertEquals(id, game.userRecords[slot][0]);
         assertEquals(game.names[id][1], game.userShortNames[slot][0]);
         assertEquals(300 - spent, game.budget);
         // Column 17 holds the role: 0 for slots 0 to 4, -1 for slot 5, 2 for slot 6 and 1 for
         // slots 7 to 10.
         if(slot < 5) {
            assertEquals(0, game.userRecords[slot][17]);
         }
         else if(slot == 5) {
            assertEquals(-1, game.userRecords[slot][17]);
         }
         else if(slot < 11) {
            assertEquals(slot == 6 ? 2 : 1, game.userRecords[slot][17]);
         }
         // A pick leaves the slot selected; key 18 moves to the next slot.
         Midp.press(game, 18);
      }
      // Taking the cheapest candidate in every slot of this roster costs 240 of the 300.
      assertEquals(240, spent);
      // a touch on a slot selects it, on a candidate selects that one
      game.pointerPressed(100, 45 + 5 * 18 + 4);
      game.tick();
      assertEquals(5, game.renderer.selectedIndex);
      assertEquals(1, game.kind);
      // Candidate rows are 24 pixels tall from y 50, so y 102 falls inside row 2.
      game.pointerPressed(500, 50 + 2 * 24 + 4);
      game.tick();
      assertEquals(2, game.renderer.candidateRow);
      // With all 15 slots filled, key 21 saves: the screen becomes 20 and the flow becomes 1.
      Midp.press(game, 21);
      assertEquals(20, game.renderer.SCREEN);
      assertEquals(1, game.flow);
   }

   @Test
   public void rosterFillsTheRoleGroupsAndTheTeamStrength() throws Exception {
      GameScreen game = Midp.game();
      ScreenRenderer r = game.renderer;
      assertEquals("D Gobhal", game.names[0][1]);
      assertEquals(89, game.playerRecords[0][1]);
      assertEquals(34, game.playerRecords[0][4]);
      // The four groups hold 135 players. Padded to whole pages they take 60 + 20 + 20 + 50 = 150
      // rows of the combined list.
      int[] sizes = {54, 18, 18, 45};
      int[] roles = {0, -1, 2, 1};
      int start = 0;
      for(int kind = 0; kind < 4; ++kind) {
         String[][] rows = game.getRows(kind);
         assertEquals(sizes[kind], rows.length);
         for(int i = 0; i < rows.length; ++i) {
            int id = Integer.parseInt(rows[i][0]);
            assertEquals(roles[kind], game.playerRecords[id][17]);
            assertEquals(game.names[id][1], rows[i][1]);
            // the extra slots' list: the same groups, each from a page of its own
            assertEquals(rows[i][0], r.combinedList[start + i][0]);
         }
         // The padding rows between a group's end and its page boundary carry a null id.
         for(int i = start + rows.length; i < start + (rows.length + 9) / 10 * 10; ++i) {
            assertNull(r.combinedList[i][0]);
         }
         start += (rows.length + 9) / 10 * 10;
      }
      assertEquals(150, r.combinedList.length);
      int bat = 0;
      // Records 15 to 25 are eleven players. The expected average is their column 1 summed and
      // divided by 11, with integer division.
      for(int i = 15; i < 26; ++i) {
         bat += game.playerRecords[i][1];
      }
      assertEquals(bat / 11, r.averages[1][1]);
      assertTrue(r.averages[1][0] > 0);
   }

   @Test
   public void budgetRefusesWhatItCannotPayAndRefundsAReplacedPlayer() throws Exception {
      GameScreen game = builder();
      // the signed-in player's budget comes from the profile: only $20 left
      game.budget = 20;
      assertTrue(price(game) > 20);
      Midp.press(game, 10);
      // The refused pick leaves slot 0 at 1000, the value it held before. The budget is unchanged,
      // and notice 845 is shown.
      assertEquals(1000, game.userRecords[0][0]);
      assertEquals(20, game.budget);
      assertEquals(845, game.builderNotice);
      while(price(game) > 20) {
         Midp.press(game, 20);
      }
      int first = price(game);
      Midp.press(game, 10);
      assertEquals(0, game.builderNotice);
      assertEquals(20 - first, game.budget);
      // a swap pays back the player it replaces
      while(price(game) > 20) {
         Midp.press(game, 20);
      }
      int second = price(game);
      Midp.press(game, 10);
      assertEquals(20 - second, game.budget);
      // ok with empty slots does not save
      Midp.press(game, 21);
      assertEquals(19, game.renderer.SCREEN);
      assertEquals(846, game.builderNotice);
      Midp.press(game, 3);
      assertEquals(3, game.renderer.SCREEN);
   }

   @Test
   public void aPlayerInTheTeamIsNotOffered() throws Exception {
      GameScreen game = builder();
      ScreenRenderer r = game.renderer;
      int first = Integer.parseInt(game.getRows(0)[0][0]);
      Midp.press(game, 10);
      assertFalse(offered(game, r.batsmenList, first));
      assertFalse(offered(game, r.combinedList, first));
      // The picked batsman leaves the list, so 54 rows become 53.
      assertEquals(53, r.batsmenList.length);
      // swapped out, he is offered again
      Midp.press(game, 10);
      assertTrue(offered(game, r.batsmenList, first));
      assertFalse(offered(game, r.batsmenList, game.userRecords[0][0]));
      // the signed-in player's team (getPlayerData) on screen 8: none of his 15 is offered
      StringBuffer profile = new StringBuffer("Ravi~100001~ravi~101~-~2~17~35~");
      for(int i = 0; i < 15; ++i) {
         profile.append(30 + i).append('~');
      }
      r.responseText = profile.append('$').toString();
      r.parseProfile();
      game.pageIndex = 5;
      r.setScreen(8);
      // Entering screen 8 resets the page to 0 and takes the slot names from the parsed profile.
      game.tick();
      assertEquals(0, game.pageIndex);
      assertEquals(game.names[30][1], game.userShortNames[0][0]);
      for(int i = 30; i < 45; ++i) {
         assertFalse(offered(game, r.combinedList, i));
      }
      // Six of the ids 30 to 44 are batsmen, so 54 becomes 48.
      assertEquals(54 - 6, r.batsmenList.length);
   }

   @Test
   public void aShortOrMalformedRosterRecordAndASecondParse() throws Exception {
      GameScreen game = Midp.game();
      ScreenRenderer r = game.renderer;
      String text = roster();
      // parsed again (online: the intro's request and the flows): the groups are built afresh
      game.onHttpResult(200, 3, text);
      assertEquals(1, game.requestState);
      assertEquals(54, r.batsmenList.length);
      assertEquals(150, r.combinedList.length);
      // a short record keeps its place but gets no role: it is offered in no group
      game.onHttpResult(200, 3, new StringBuffer("0~Short~5000$").append(text.substring(text.indexOf('$') + 1)).toString());
      assertEquals(1, game.requestState);
      assertEquals("Short", game.names[0][1]);
      assertEquals("K Ralani", game.names[1][1]);
      assertEquals(53, r.batsmenList.length);
      assertFalse(offered(game, r.combinedList, 0));
      // a malformed record is a failed answer, not a crash
      game.onHttpResult(200, 3, "0~Bad~x~1~2$");
      assertEquals(-1, game.requestState);
      game.onHttpResult(200, 3, "5~$");
      assertEquals(-1, game.requestState);
   }

   @Test
   public void candidatesStayWithinThePages() throws Exception {
      GameScreen game = builder();
      ScreenRenderer r = game.renderer;
      // Key 19 on the first row of page 0 stays where it is.
      Midp.press(game, 19);
      assertEquals(0, game.pageIndex);
      assertEquals(0, r.candidateRow);
      // the extra slots: 15 pages, the roles padded to whole pages
      Midp.press(game, 17);
      assertEquals(14, r.selectedIndex);
      assertEquals(4, game.kind);
      assertEquals(15, game.pageCount);
      // The last group occupies rows 100 to 144 of the combined list. Repeated presses of 20 stop
      // at row 144, which is page 14, row 4.
      for(int i = 0; i < 200; ++i) {
         assertNotNull(game.getRows(4)[game.pageIndex * 10 + r.candidateRow][0]);
         Midp.press(game, 20);
      }
      assertEquals(14, game.pageIndex);
      assertEquals(4, r.candidateRow);
      // a touch past the page's last candidate selects nothing
      game.pointerPressed(500, 50 + 5 * 24 + 4);
      game.tick();
      assertEquals(4, r.candidateRow);
      // Fifteen presses of 19 back from row 144 reach row 129, which is page 12, row 9.
      for(int i = 0; i < 15; ++i) {
         Midp.press(game, 19);
      }
      assertEquals(12, game.pageIndex);
      assertEquals(9, r.candidateRow);
      // picks that empty the last page of batsmen take the cursor back a page
      for(int slot = 0; slot < 4; ++slot) {
         Midp.press(game, 18);
         while(game.pageIndex < game.pageCount - 1 || r.candidateRow < 3 - slot) {
            Midp.press(game, 20);
         }
         Midp.press(game, 10);
      }
      assertEquals(3, r.selectedIndex);
      assertEquals(5, game.pageCount);
      assertEquals(4, game.pageIndex);
      assertEquals(0, r.candidateRow);
   }
}
