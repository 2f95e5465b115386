/*
 * Runs the online build against a local HttpServer that the emulated HttpConnection reaches as its
 * HTTP proxy, answering each request from the answers table by the last path segment of its URL.
 * The tests cover sign-in and profile loading, link answers, leaderboard and challenge posts,
 * answering a received challenge, sending reached achievements, error panels and a late answer.
 * online waits for the intro's roster request, and signedIn sets the signed-in fields directly
 * instead of making a round-trip. until and answered tick frames with short sleeps, because
 * answers arrive independently of ticks. lastQuery and queries record raw queries so tests can
 * check what the game sent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

// the online build against a server on 127.0.0.1 that the emulated HttpConnection reaches as its proxy
public class OnlineTest {

   // answers by the last path segment; a missing one is a 404
   static Hashtable answers = new Hashtable();
   /**
    * The server's port as text, put back into http.proxyPort after a test points the proxy
    * elsewhere.
    */
   static String port;
   /**
    * The raw query of the latest request; queries keeps every one, each ending in a newline, so a
    * whole query can be matched between "\n" marks.
    */
   static String lastQuery;
   static StringBuffer queries = new StringBuffer();

   @BeforeClass
   public static void serve() throws IOException {
      // Port 0 lets the system pick a free port.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", new HttpHandler() {
         public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            lastQuery = exchange.getRequestURI().getRawQuery();
            queries.append(lastQuery).append('\n');
            String body = (String)answers.get(name);
            // These two answers are computed from the query and override the table: the login
            // succeeds only when the query ends with the expected password, and anything else gets
            // "0".
            if(name.equals("login.jsp")) {
               body = lastQuery.endsWith("&pass=ravi123") ? "101~ravi~t0k~" : "0";
            }
            else if(name.equals("cricleaderboard.jsp")) {
               // the signature the stand-in computes for this query
               body = lastQuery.equals("uid=101&score=57&name=ravi&end=8232f277") ? "2" : "0";
            }
            // A name with no entry gets a 404 with a short body, and the length is set before the
            // body is written.
            byte[] bytes = (body == null ? "not found" : body).getBytes("UTF-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
         }
      });
      server.start();
      port = String.valueOf(server.getAddress().getPort());
      // Routing through the proxy makes requests to any host name reach this server.
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", port);
      // The intro's roster request gets the project's real roster file.
      answers.put("getCricketData.jsp", new String(Files.readAllBytes(Paths.get("src/main/resources/roster.txt")), "UTF-8"));
   }

   // the online build on its main menu
   static GameScreen online() throws Exception {
      Midp.start();
      return online(new GameScreen(new CricketMIDlet()));
   }

   static GameScreen online(GameScreen game) throws Exception {
      // The flag must be set before Midp.game ticks past the intro, so the intro runs as the
      // online build.
      game.modeFlag = 1;
      Midp.game(game);
      // the roster the intro asks for has come before a player gets further
      answered(game, false);
      Midp.press(game, 10);
      Midp.press(game, 10);
      assertEquals(3, game.renderer.SCREEN);
      return game;
   }

   // the state a sign-in leaves
   static GameScreen signedIn() throws Exception {
      Midp.start();
      return signedIn(new GameScreen(new CricketMIDlet()));
   }

   static GameScreen signedIn(GameScreen game) throws Exception {
      online(game);
      // These three fields are what a sign-in leaves, so tests skip the login round-trip.
      game.tadkaLinked = true;
      game.renderer.tadkaUid = "101";
      game.renderer.tadkaName = "ravi";
      return game;
   }

   // frames at about the game's pace until the screen shows
   static void until(GameScreen game, int screen) throws InterruptedException {
      // Up to 600 frames 25 ms apart, about 15 seconds; a screen that never shows fails the
      // assert.
      for(int i = 0; i < 600 && game.renderer.SCREEN != screen; ++i) {
         game.tick();
         Thread.sleep(25);
      }
      assertEquals(screen, game.renderer.SCREEN);
   }

   // frames until the answer has come (errorShown: until the network-error panel shows)
   static void answered(GameScreen game, boolean errorShown) throws InterruptedException {
      // requestState 0 means the request is still waiting. This helper does not assert, so callers
      // check the outcome themselves.
      for(int i = 0; i < 600 && (errorShown ? !game.errorShown : game.requestState == 0); ++i) {
         game.tick();
         Thread.sleep(25);
      }
   }

   @Test
   public void signInIsRefusedForAWrongPasswordThenReadsTheProfile() throws Exception {
      answers.put("settings.jsp", "4~9~0101~3~2~$");
      // After its leading fields, the profile lists a budget of 35 and then 15 player ids, 0 to
      // 14.
      answers.put("getPlayerData.jsp", "ravi~100001234567890~ravi~101~-~2~17~35~0~1~2~3~4~5~6~7~8~9~10~11~12~13~14~$");
      GameScreen game = online();
      ScreenRenderer r = game.renderer;
      Midp.press(game, 18);
      Midp.press(game, 10);
      assertEquals(79, r.SCREEN);
      Midp.press(game, 10);
      Midp.press(game, 10);
      assertEquals(46, r.SCREEN);
      game.nameField.setString("ravi");
      game.passField.setString("bad");
      // Key 21 submits the form, and the wrong password leads to screen 58 with the name still
      // "-".
      Midp.press(game, 21);
      until(game, 58);
      assertEquals("-", r.tadkaName);
      Midp.press(game, 10);
      // Going back returns to the form with the typed name kept.
      assertEquals(46, r.SCREEN);
      assertEquals("ravi", game.nameField.getString());
      game.passField.setString("ravi123");
      Midp.press(game, 21);
      // The correct password passes screen 30 before the profile shows on 8.
      until(game, 30);
      until(game, 8);
      assertEquals("101", r.tadkaUid);
      assertEquals("ravi123", r.tadkaPass);
      assertEquals(game.names[14][1], game.userShortNames[14][0]);
      // The last of the 15 ids, 14, fills slot 14 and its short name from names.
      assertEquals(14, game.userRecords[14][0]);
      assertEquals(35, game.budget);
      // "0101" and 3 come from the settings answer.
      assertEquals("0101", r.defaultFlags);
      assertEquals(3, r.soundSetting);
      // the signed-in player's sound setting is saved and said so
      Midp.press(game, 3);
      for(int i = 0; i < 4; ++i) {
         Midp.press(game, 18);
      }
      Midp.press(game, 10);
      Midp.press(game, 10);
      assertEquals(87, r.SCREEN);
      // The new sound setting is 1, and screen 87 confirms it was saved.
      assertEquals(1, r.soundSetting);
      Midp.press(game, 10);
      assertEquals(60, r.SCREEN);
   }

   @Test
   public void facebookLinkAnswersLeadToTheirScreens() throws Exception {
      answers.put("list.jsp", "1~100009876543210~102~anjali~124~");
      answers.put("fbconnect.jsp", "100001234567890~Ravi K~");
      answers.put("updateTadkaFB.jsp", "3");
      GameScreen game = signedIn();
      ScreenRenderer r = game.renderer;
      Midp.press(game, 10);
      Midp.press(game, 18);
      Midp.press(game, 18);
      Midp.press(game, 10);
      assertEquals(48, r.SCREEN);
      answered(game, false);
      Midp.press(game, 21);
      until(game, 20);
      until(game, 48);
      answered(game, false);
      // The link request carries the uid and the fb id that fbconnect returned.
      assertTrue(lastQuery.startsWith("type=12&uid=101&fbUID=100001234567890"));
      assertEquals("anjali", game.listRows[0][2]);
      assertTrue(game.connected && r.fbAuthed);
      assertEquals("Ravi K", game.playerName);
      // each answer of updateTadkaFB: 0 retry, 2 linked to another player, 1 after a sign-up, 5 in a challenge
      String[] answer = { "0", "2", "1", "5" };
      int[] screen = { 29, 54, 55, 3 };
      for(int i = 0; i < answer.length; ++i) {
         answers.put("updateTadkaFB.jsp", answer[i]);
         // The third answer ("1") needs lastResultCode 0. The other cases use -1, and each round
         // re-arms the link state before openWait(18) reissues it.
         r.lastResultCode = (byte)(i == 2 ? 0 : -1);
         game.fbInviteSent = false;
         game.connected = true;
         game.openWait(18);
         until(game, screen[i]);
         // a refused link leaves the player not connected
         assertEquals(i >= 2, game.connected);
      }
   }

   @Test
   public void aSignedScoreReachesTheLeaderboardAndEverySentChallengePostsThePlayersRunsAndCounts() throws Exception {
      answers.put("fetchlead.jsp", "2~1~anjali~124~102~2~ravi~57~101~");
      answers.put("challenge.jsp", "5");
      Midp.start();
      // Recording records drawn text in drawn, so the frames' strings can be searched.
      ScreensTest.Recording game = (ScreensTest.Recording)signedIn(new ScreensTest.Recording());
      ScreenRenderer r = game.renderer;
      // A fresh table makes the counts of 62 and 65 start from zero.
      game.achievementTable = new int[70][2];
      game.mode = 1;
      game.score = 57;
      // A quick match (mode 1) scoring 57 leads to screen 76.
      game.afterMatch();
      assertEquals(76, r.SCREEN);
      Midp.press(game, 10);
      assertEquals(90, r.SCREEN);
      Midp.press(game, 10);
      // The score query is accepted by the server, and the rank comes from its answer "2".
      until(game, 91);
      assertEquals(2, game.leaderboardRank);
      // a challenge sent from 38 after a quick match counts (62), as one sent from a challenge match does
      Midp.press(game, 10);
      Midp.press(game, 10);
      until(game, 42);
      // The challenge post carries the player's 57 runs.
      assertTrue(lastQuery.endsWith("&score=57"));
      assertEquals(1, game.achievementTable[62][1]);
      // one sent after a challenge match where the other side made 39: 51 shows the runs that were posted
      game.mode = 2;
      game.target = 40;
      game.targetShown = true;
      game.listRows = GameScreen.rows("1~100009876543210~102~anjali~124~");
      game.afterMatch();
      until(game, 51);
      assertTrue(lastQuery.endsWith("&score=57"));
      // Column 65 counts both challenges sent in this test.
      assertEquals(2, game.achievementTable[65][0]);
      game.drawn.removeAllElements();
      game.tick();
      assertTrue(game.drawn.contains("anjali" + game.getString(311) + "57" + game.getString(312)));
      Midp.press(game, 10);
      Midp.press(game, 18);
      Midp.press(game, 18);
      game.selectedListRow = 1;
      Midp.press(game, 10);
      until(game, 92);
      // Picking row 1 loads the leaderboard, resets the selection to 0 and replaces listRows with
      // its two rows; the second row carries the signed-in player's name.
      assertEquals(0, game.selectedListRow);
      assertEquals(2, game.listRows.length);
      assertEquals("ravi", game.listRows[1][1]);
      // a name the signature was not made for is refused: the error panel
      r.tadkaName = "anjali";
      r.setScreen(90);
      Midp.press(game, 10);
      answered(game, true);
      assertEquals(20, r.SCREEN);
      Midp.press(game, 3);
      assertEquals(3, r.SCREEN);
   }

   @Test
   public void aReceivedChallengeWonBattingFirstIsAnsweredWithThePlayersRunsAndBothSidesShowOnTheSummary() throws Exception {
      answers.put("list.jsp", "1~7~100009876543210~anjali~60~");
      // A threshold value of 350 gives level 3, and 32767, past the last threshold, gives 6.
      answers.put("challengeInfo.jsp", "100009876543210~anjali~5~350~");
      answers.put("getPlayerData.jsp", "anjali~100009876543210~anjali~102~-~5~42~20~15~16~17~18~19~20~21~22~23~24~25~26~27~28~29~$");
      answers.put("answer.jsp", "1");
      Midp.start();
      ScreensTest.Recording game = (ScreensTest.Recording)signedIn(new ScreensTest.Recording());
      ScreenRenderer r = game.renderer;
      // ravi's team, as his sign-in loads it
      game.loadUserRows(game.playerRecords, game.names);
      Midp.press(game, 18);
      Midp.press(game, 10);
      assertEquals(43, r.SCREEN);
      answered(game, false);
      Midp.press(game, 10);
      until(game, 66);
      assertEquals("anjali", game.challengerName);
      assertEquals(3, game.challengerLevel);
      // a challenger at or past the last level's threshold is at that level
      game.openWait(25);
      // Tag 5 is the same one enqueue uses for challengeInfo, so the answer is handled as that
      // request's result.
      game.onHttpResult(200, 5, "100009876543210~anjali~5~32767~");
      until(game, 66);
      assertEquals(6, game.challengerLevel);
      Midp.press(game, 10);
      until(game, 69);
      // The challenger's profile lists id 29 last, so slot 14 takes its short name from names[29].
      assertEquals(game.names[29][1], game.opponentShortNames[14][0]);
      Midp.press(game, 10);
      assertEquals(9, r.SCREEN);
      // ravi calls the toss right and bats first; anjali's XI cannot bat
      for(int i = 0; i < 15; ++i) {
         game.opponentRecords[i][1] = 0;
      }
      Midp.press(game, 10);
      game.random = new Random(1);
      // The same seed predicts the toss, and the press when the roll is 1 makes the call match it.
      if(new Random(1).nextInt(2) == 1) {
         Midp.press(game, 20);
      }
      MatchTest.firstInnings(game);
      MatchTest.secondInnings(game);
      // side 1 at the end means the user batted first, and resultCode 0 is a win.
      assertEquals(1, game.side);
      assertEquals(0, game.resultCode);
      assertTrue(game.userTeam != game.opponentTeam);
      int runs = game.target - 1;
      game.drawn.removeAllElements();
      game.tick();
      // A score reads "runs/wickets", with wickets left off when all ten fell. Each score is drawn
      // right after its team name, string 178 + team.
      String mine = runs + (game.firstInningsWickets < 10 ? "/" + game.firstInningsWickets : "");
      String theirs = game.score + (game.wickets < 10 ? "/" + game.wickets : "");
      assertEquals(mine, game.drawn.elementAt(game.drawn.indexOf(game.getString(178 + game.userTeam)) + 1));
      assertEquals(theirs, game.drawn.elementAt(game.drawn.indexOf(game.getString(178 + game.opponentTeam)) + 1));
      assertTrue(game.drawn.contains(game.getString(178 + game.userTeam) + game.getString(797)));
      // 76 judges ravi's runs against the 60 anjali posted, and answers with them
      Midp.press(game, 10);
      assertEquals(76, r.SCREEN);
      assertEquals(runs, game.score);
      // 61 is the challenger's posted 60 runs plus one.
      assertEquals(61, game.target);
      game.drawn.removeAllElements();
      game.tick();
      assertTrue(game.drawn.contains(game.getString(628) + "anjali"));
      // The list answer is changed before the press, so the results list requested after the
      // answer has this row.
      answers.put("list.jsp", "1~7~anjali~60~" + runs + "~");
      Midp.press(game, 10);
      until(game, 62);
      // the results list comes after the answer (and the achievements this match unlocked)
      for(int i = 0; i < 600 && game.listRows == null; ++i) {
         game.tick();
         Thread.sleep(25);
      }
      // The answer query carries challenge id 7, the uid and the user's runs.
      assertTrue(queries.toString().indexOf("\nid=7&uid=101&score=" + runs + "\n") >= 0);
      assertTrue(lastQuery.startsWith("type=24"));
      // After the answer, the challenge id is cleared and the final request is type 24.
      assertNull(game.challengeId);
   }

   @Test
   public void aSignedInPlayersSavedTeamPlaysAgainstAnotherTeamOfTheRosterAndTheAchievementsItReachesAreSent() throws Exception {
      answers.put("saveTeam.jsp", "1");
      answers.put("saveSettings.jsp", "1");
      answers.put("achievements.jsp", "1~58~");
      GameScreen game = signedIn();
      game.achievementTable = new int[70][2];
      // Team Builder (58) is on the phone already: reached again, it is sent all the same
      game.achievementTable[58][1] = 1;
      game.userTeam = 2;
      // Loading team 2's rows lets key 21 from screen 8 start a match (mode -1) with the user's
      // own squad.
      game.loadUserRows(game.playerRecords, game.names);
      game.renderer.setScreen(8);
      Midp.press(game, 21);
      until(game, 26);
      assertEquals(-1, game.mode);
      MatchTest.firstInnings(game);
      MatchTest.secondInnings(game);
      assertTrue(game.opponentTeam != game.userTeam);
      // Each team has 15 players in names, so the opponent's row 10 is at opponentTeam * 15 + 10.
      assertEquals(game.names[game.opponentTeam * 15 + 10][1], game.opponentShortNames[10][0]);
      Midp.press(game, 10);
      assertEquals(76, game.renderer.SCREEN);
      assertEquals(game.getString(93 + game.opponentTeam), game.opponentName);
      // the match with his own squad unlocked Team Builder (58)
      for(int i = 0; i < 200 && queries.toString().indexOf("\nuid=101&add=") < 0; ++i) {
         Thread.sleep(25);
      }
      // 13 is the length of "\nuid=101&add=", so sent starts at the list of ids.
      String sent = queries.toString().substring(queries.toString().lastIndexOf("\nuid=101&add=") + 13);
      // Commas around the list and the id make 58 match only a whole entry, never 158 or 580.
      assertTrue(("," + sent.substring(0, sent.indexOf('\n')) + ",").indexOf(",58,") >= 0);
   }

   @Test
   public void noAnswerAnHttpErrorOrARefusalShowTheErrorPanels() throws Exception {
      GameScreen game = signedIn();
      ScreenRenderer r = game.renderer;
      // nothing listens: the list shows the network error, back goes to the menu
      ServerSocket closed = new ServerSocket(0);
      System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
      closed.close();
      Midp.press(game, 18);
      Midp.press(game, 10);
      answered(game, false);
      // The port is put back at once so that later requests reach the server.
      System.setProperty("http.proxyPort", port);
      // A failed request sets requestState to -1 and leaves screen 43 up.
      assertEquals(-1, game.requestState);
      assertEquals(43, r.SCREEN);
      Midp.press(game, 3);
      assertEquals(3, r.SCREEN);
      // a 404 in a loading flow stops it on its error panel
      answers.remove("fetchlead.jsp");
      Midp.press(game, 18);
      Midp.press(game, 18);
      Midp.press(game, 10);
      answered(game, true);
      assertEquals(20, r.SCREEN);
      // The 404 stops the loading flow (-1) on panel 20.
      assertEquals(-1, game.flow);
      Midp.press(game, 10);
      assertEquals(3, r.SCREEN);
      // an unknown challenge (0) is an error; empty and "null" answers give no rows and no Facebook id
      answers.put("challengeInfo.jsp", "0");
      game.openWait(25);
      // The request is enqueued directly with tag 5, the challengeInfo request.
      game.network.enqueue("http://www.studio.example/fb/cricket_j2me/challengeInfo.jsp?id=9", 5);
      answered(game, true);
      assertTrue(game.errorShown);
      // rows gives no rows for "" and "null", and one row for a count of 1.
      assertEquals(0, GameScreen.rows("").length);
      assertEquals(0, GameScreen.rows("null").length);
      assertEquals(1, GameScreen.rows("3~a~b~c~d~").length);
      assertNull(game.parseStatus("0"));
      assertNull(game.parseStatus("null~null~"));
      assertNull(game.parseStatus(null));
   }

   @Test
   public void aFlowWaitsPastItsTimeForALateAnswer() throws Exception {
      GameScreen game = signedIn();
      // a proxy that takes the connection and never answers
      ServerSocket silent = new ServerSocket(0);
      System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
      int[] flow = { 6, 18, 0 };
      for(int i = 0; i < flow.length; ++i) {
         // Each of flows 6, 18 and 0 shows panel 20 after 200 frames without an answer.
         game.openWait(flow[i]);
         for(int t = 0; t < 200; ++t) {
            game.tick();
         }
         assertEquals(20, game.renderer.SCREEN);
      }
      System.setProperty("http.proxyPort", port);
      // An answer fed with tag 3 after the flows timed out still completes the roster and reaches
      // screen 19.
      game.onHttpResult(200, 3, (String)answers.get("getCricketData.jsp"));
      until(game, 19);
      silent.close();
   }

   @Test
   public void aProfileWithoutATeamLeavesNoOldPlayersInTheSlots() throws Exception {
      GameScreen game = online();
      game.userTeam = 2;
      // Filling team 2's slots first means that any player left in them afterwards would show.
      game.loadUserRows(game.playerRecords, game.names);
      game.connected = true;
      game.flow = 8;
      // All 15 ids in this profile are -1, and flow 8 marks it as the player's profile.
      game.onHttpResult(200, 1, "priya~100005555512345~priya~104~-~7~9~382~-1~-1~-1~-1~-1~-1~-1~-1~-1~-1~-1~-1~-1~-1~-1~$");
      game.renderer.parseProfile();
      for(int slot = 0; slot < 15; ++slot) {
         // Each slot falls back to 1000 instead of keeping an old player.
         assertEquals(1000, game.userRecords[slot][0]);
      }
      assertEquals(382, game.budget);
   }
}
