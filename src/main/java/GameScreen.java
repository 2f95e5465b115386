/*
 * Runs the whole game on one canvas. A loop of about 40 ms per tick takes the tick's keys, sends
 * them to the handler for renderer.SCREEN, paints that screen and the soft-key labels, and
 * flushes. Handlers change screens through renderer.setScreen and queue requests on HttpFetcher;
 * onHttpResult stores an answer and sets requestState, which the waiting and list screens read on
 * later ticks. The team builder fills userRecords from playerRecords within a budget. A
 * ball-by-ball simulator fills batting and bowling cards from player ratings. The World Cup keeps
 * fixtures, standings and ranking for each stage, and these, like the achievement counts, are
 * saved to RMS.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// The game: its state, the loop, the keys of each screen, the team, the match, the tournament and the online requests
public class GameScreen extends BaseCanvas implements Runnable {

   static int currentScreen;
   MIDlet midlet;
   ScreenRenderer renderer;
   HttpFetcher network;
   SoundPlayer audio;
   boolean running = true;
   Random random = new Random();
   String version;
   /**
    * 1 when the application property Online is "1", else 0. It chooses between the online and
    * offline menus, and load reads the bundled roster only when it is 0.
    */
   int modeFlag;
   /**
    * Sent as the type parameter of the online quick-match data request.
    */
   int dataType = 1;
   /**
    * Milliseconds since the loop started, set at the start of each tick.
    */
   int animFrame;
   int blinkTick;
   boolean soundOn = true;
   /**
    * -1 before any choice; then 0 World Cup, 1 online quick match, 2 challenge, 3 offline quick
    * match (see modeMenu).
    */
   int mode = -1;
   /**
    * The flow that the loading screen 20 runs, set by openWait; -1 when a failed request has
    * stopped it.
    */
   int flow = -1;
   int nextScreenAlt;
   /**
    * 0 while waiting, 1 once answered, -1 after a failure. Set by onHttpResult and startRequest,
    * read by the loading and list screens.
    */
   int requestState;
   String responseBody;
   String responseText2;
   boolean errorShown;
   boolean isBusy;
   String loadingDots = "....";
   int dotIndex;
   int helpOffset;
   int[] paletteData;
   int[] mapData;
   int focusState;
   int levelState;
   int actionCode;
   int lastAction;
   int prevState;
   int timeoutTicks;
   int scrollIndex;
   int scrollOffset;
   /**
    * The number of list rows shown at once; listKeys keeps the selected row inside this window.
    */
   int visibleRows = 4;
   /**
    * The screen that the pause menu 14 goes back to.
    */
   int pausedScreen;

   // sprites
   Sprite2[] sprites;
   SpriteSheet mainSheet;
   AnimatedSprite[] animatedSprites;
   SpriteSheet iconSet;
   Image levelImage;

   // roster and team
   int playerCount = 135;
   String[][] names = new String[playerCount][2];
   /**
    * Columns used in this class: [0] the player's value sent as the team (1000 marks an empty slot
    * in the user's rows), [1] batting rating, [2] bowling rating, [4] price.
    */
   short[][] playerRecords = new short[playerCount][18];
   String[][] userShortNames = new String[15][1];
   short[][] userRecords = new short[15][18];
   String[][] opponentShortNames = new String[15][1];
   short[][] opponentRecords = new short[15][18];
   int kind;
   int pageIndex;
   int pageCount;
   /**
    * Money left for picks. resetSelection sets it to 300, and pick moves prices into and out of
    * it.
    */
   int budget;
   boolean editing;
   boolean fromTeamEdit;
   int itemCount2;
   int avatar;
   int opponentAvatar;
   int opponentSeed;
   int seed;
   int opponentBudget;

   // match and tournament
   byte pickedTeam;
   byte userTeam;
   byte opponentTeam;
   /**
    * A side's card, one row per player: [0] record value, [1] runs, [2] balls faced, [3] how out
    * (0 did not bat, 17 not out, 1 to 3 out), [8] batting order. As a bowler: [9] balls, [10] runs
    * given, [11] wickets, [12] and [13] the two kinds of extra.
    */
   int[][] userCard = new int[11][14];
   int[][] opponentCard = new int[11][14];
   int[][] cursorTable = new int[11][19];
   /**
    * [stage][fixture] = {team, team, winner, status}, where status 3 is still to play, 0 played
    * with a winner and 2 tied.
    */
   int[][][] fixtures;
   int[][][] standings;
   /**
    * [group][place][0] is the index of a standings row of the stage last ranked, best first (see
    * rank).
    */
   int[][][] ranking;
   /**
    * World Cup stage: 0 the group, 1 the semi finals, 2 the second play-off, 3 the final.
    */
   int stage;
   int fixtureIndex;
   /**
    * The stage whose teams screen 82 last showed. When the stage changes after a match, screen 75
    * shows the stage result.
    */
   int lastStage;
   /**
    * -1 while the World Cup runs, 100 when the user is out, userTeam when the user is champion
    * (see applyResult).
    */
   int tournamentResult;
   /**
    * 0 while the user's XI bats. It is chosen at the toss for the first innings and flipped for
    * the chase (screen 40), so after the match it names the side that chased.
    */
   int side;
   int score;
   int wickets;
   /**
    * The first innings' runs plus one; 0 while the first innings is played.
    */
   int target;
   boolean targetShown;
   int firstInningsWickets;
   int ballsLeft;
   int maxOvers = 4;
   /**
    * 0 the user won, 1 the user lost, 2 a tie.
    */
   int resultCode;
   int currentRow;
   int awayRow;
   int lastSlot;
   int focusCopy;
   int[] visibleIds = new int[6];
   int excludedIndex = -1;
   int selectedRow;
   int pendingCursor;
   boolean listMode;
   int bowlerScroll;
   int calledSide;
   /**
    * -1 until the toss is rolled, then 0 or 1.
    */
   int rolledSide;
   boolean sideMatched;
   /**
    * 0 at a new match. Screen 10 goes on with fire only when it is 1, and it is 100 once the
    * batting side is settled.
    */
   int tossPhase;
   boolean newMatch;

   // online
   Overlay nameField;
   Overlay passField;
   int loginMode;
   int activeField;
   boolean editName;
   boolean editUid;
   boolean inputReady;
   boolean friendsRequested;
   boolean connected;
   boolean tadkaLinked;
   String tadkaTokenGuard;
   int fbLinked;
   String fbUid;
   long fbUidStored;
   String playerName;
   String friendFbId;
   String friendTadkaUid;
   String opponentName;
   String challengerName;
   String friendName;
   String friendTadkaName;
   String recordTadkaUid;
   String extraToken;
   String friendsText;
   String achievementIds = "";
   int achievementCount;
   int[][] achievementTable = new int[70][2];
   /**
    * Rows of 4 fields from the last list answer; null while a list request is pending.
    */
   String[][] listRows = new String[0][4];
   String[] challengeFields;
   int selectedListRow;
   int rowCount;
   boolean confirmed;
   boolean challengeSent;
   boolean fbInviteSent;
   boolean friendsReady;
   boolean challengeReady;
   boolean requestPending;
   boolean profileLoaded;
   boolean refreshScores;
   boolean refreshTeams;
   String cachedFixtures;
   String cachedResults;
   String cachedPlayers;
   String cachedTeams;
   int lobbyAction;
   int leaderboardRank;
   int challengerLevel;
   int levelSpan;
   int levelPoints;

   public GameScreen(MIDlet midlet) {
      this.midlet = midlet;
      this.modeFlag = "1".equals(midlet.getAppProperty("Online")) ? 1 : 0;
      // the offline build starts with its Facebook account linked (quick match, about, log-out in its menus)
      this.fbLinked = 1 - this.modeFlag;
      this.version = midlet.getAppProperty("MIDlet-Version");
      if(this.version == null) {
         this.version = "1.0";
      }
      this.renderer = new ScreenRenderer(this);
      this.renderer.tadkaName = "-";
      // The font's character table comes from the renderer; drawString and charWidth need it
      // before any text is drawn.
      this.charTable = this.renderer.charTable;
      this.audio = new SoundPlayer(this);
      this.network = new HttpFetcher(this, this);
      this.load();
      try {
         // Saved achievement counts come from record 1 of "achievements". A missing store throws
         // into the catch and leaves the fresh 70-by-2 table.
         RecordStore store = RecordStore.openRecordStore("achievements", false);
         this.achievementTable = this.readTable(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
         store.closeRecordStore();
      }
      catch(Exception e) {
      }
   }

   // what runIntro does not load: fonts, images, buttons, arrows and icons
   void load() {
      // Sprite sets 3 to 10 come from consecutive resource ids, and set 7 becomes the font.
      for(int i = 3; i <= 10; ++i) {
         this.renderer.spriteSets[i] = Resources.loadSprites(12288 + i);
      }
      this.setFontSet(this.renderer.spriteSets[7]);
      this.renderer.splashImage = Resources.getImage(27649);
      this.renderer.overlayImage = Resources.getImage(27650);
      this.renderer.background = Resources.getImage(27651);
      this.renderer.altBackground = Resources.getImage(27652);
      this.renderer.centerImage = Resources.getImage(27653);
      SpriteSheet buttonSheet = Resources.loadSheet(16384);
      buttonSheet.setSprites(Resources.loadSprites(16385));
      // Seven buttons share one sheet and start on animation 0.
      this.renderer.buttons = new AnimatedSprite[7];
      for(int i = 0; i < 7; ++i) {
         this.renderer.buttons[i] = new AnimatedSprite();
         this.renderer.buttons[i].setSheet(buttonSheet);
         this.renderer.buttons[i].setAnimation(0);
      }
      this.renderer.arrowSprite = Resources.loadSheet(16640);
      this.renderer.arrowSprite.setSprites(Resources.loadSprites(16641));
      this.iconSet = Resources.loadSheet(16896);
      this.iconSet.setSprites(Resources.loadSprites(16897));
      // Only the offline build reads the bundled roster here; a read error leaves playerRecords as
      // allocated.
      if(this.modeFlag == 0) {
         try {
            this.renderer.parseRoster(new String(Resources.readAll(this.getClass().getResourceAsStream("/roster.txt")), "UTF-8").trim());
            this.renderer.computeAverages(this.playerRecords);
         }
         catch(IOException e) {
         }
      }
   }

   public void run() {
      long start = System.currentTimeMillis();
      while(this.running) {
         long now = System.currentTimeMillis();
         // Animations are timed by wall time, not by the number of ticks.
         this.animFrame = (int)(now - start);
         this.tick();
         // Each tick aims at 40 ms: a tick that took 30 ms sleeps 10, and one that overran still
         // sleeps 5.
         long wait = 40L - (System.currentTimeMillis() - now);
         try {
            Thread.sleep(wait > 5L ? wait : 5L);
         }
         catch(InterruptedException e) {
         }
      }
   }

   void tick() {
      // Keys are taken first so the whole tick sees one fixed set, and the clip is reset to the
      // full screen before painting.
      this.takeKeys();
      this.handleInput();
      this.graphics.setClip(0, 0, this.getWidth(), this.getHeight());
      this.graphics.setColor(0);
      this.paintScreen();
      this.paintSoftKeys();
      this.repaintScreen();
   }

   void paintScreen() {
      ScreenRenderer r = this.renderer;
      // Any number without a case falls to paintOnline, which draws the lists and the notices 66,
      // 67 and 69, and only the background for any other screen.
      switch(r.SCREEN) {
         case 0:
            r.runIntro();
            break;
         case 1:
            r.drawOverlay();
            break;
         case 2:
            r.drawBackground();
            r.drawCenterImage();
            break;
         case 3:
            r.drawMainMenu();
            break;
         case 4:
            r.drawModesMenu();
            break;
         case 5:
         case 9:
         case 26:
            r.drawTeams();
            break;
         case 8:
         case 19:
            r.drawPlayerCard();
            break;
         case 10:
            r.drawToss();
            break;
         case 11:
            r.drawBatOrBowl();
            break;
         case 14:
            r.drawPauseMenu();
            break;
         case 20:
            r.updateFlow();
            break;
         case 24:
            r.drawBattingCard();
            break;
         case 25:
            r.drawBowlingCard();
            break;
         case 27:
            r.drawTournamentMenu();
            break;
         case 29:
            r.drawRetryNotice();
            break;
         case 30:
            r.drawWaitScreen();
            break;
         case 36:
         case 58:
            r.drawErrorNotice();
            break;
         case 38:
            r.drawConnectNotice();
            break;
         case 39:
            r.drawScorecard();
            break;
         case 40:
            r.drawTarget();
            break;
         case 42:
            r.drawResultText();
            break;
         case 45:
            r.drawLoginMenu();
            break;
         case 46:
            if(this.loginMode == 1) {
               r.drawLoginNotice();
            }
            else {
               r.drawSignupNotice();
            }
            this.paintOverlay(this.graphics);
            break;
         case 49:
            r.drawSaveNotice();
            break;
         case 51:
            r.drawRecordNotice();
            break;
         case 54:
            r.drawWarningNotice();
            break;
         case 59:
            r.drawPlayerAchievements();
            break;
         case 60:
            r.drawOptionsMenu();
            break;
         case 71:
            r.drawAchievements();
            break;
         case 74:
            r.drawShareNotice();
            break;
         case 75:
            r.drawStageResult();
            break;
         case 76:
            r.drawPromptNotice();
            break;
         case 77:
            r.drawFixtures();
            break;
         case 78:
            r.drawTeamTable();
            break;
         case 79:
            r.drawSubNoticeLine();
            break;
         case 80:
            r.drawHintNotice();
            break;
         case 82:
            r.drawStageTeams();
            break;
         case 83:
            r.drawHelpPanel();
            break;
         case 84:
         case 85:
            r.drawBackground();
            // Pages 84 and 85 of the 83 to 85 cycle each show one string (219 or 220) wrapped in a
            // panel.
            r.drawPanel(120, 55, 400, 250, 150);
            r.drawWrappedText(this.getString(r.SCREEN == 84 ? 219 : 220), this.getWidth() >> 1, 220, 5, (this.getHeight() >> 1) - 25, 17, 6);
            break;
         case 87:
         case 88:
            r.drawSettingsNotice();
            break;
         case 90:
            r.drawMessageTitle();
            break;
         case 91:
            r.drawCountNotice();
            break;
         case 93:
            r.drawLogoutNotice();
            break;
         default:
            this.paintOnline();
            break;
      }
   }

   // soft keys: leftSoftKey 0 shows the left (ok) label; rightSoftKey 1, 2, 3 the right one (back, exit, menu)
   void paintSoftKeys() {
      ScreenRenderer r = this.renderer;
      // Nothing is drawn on the intro screen, or before font set 7 is loaded.
      if(r.SCREEN == 0 || r.spriteSets[7] == null) {
         return;
      }
      this.setFontSet(r.spriteSets[7]);
      // Labels sit 4 pixels above the bottom; the right one is measured so that it ends 6 pixels
      // from the right edge.
      int y = this.getHeight() - this.getFontHeight() - 4;
      if(r.leftSoftKey == 0) {
         this.drawString(this.graphics, this.getString(840), 6, y, 20);
      }
      if(r.rightSoftKey > 0) {
         String label = this.getString(840 + r.rightSoftKey);
         this.drawString(this.graphics, label, this.getWidth() - 6 - this.stringWidth(label), y, 20);
      }
   }

   public void fillColorRect(int color, int x, int y, int width, int height) {
      this.graphics.setColor(color);
      this.graphics.fillRect(x, y, width, height);
   }

   public void paintOverlay(Graphics g) {
      // Only the sign-in screen 46 has fields, and the password field shows only when logging in
      // (loginMode 1).
      if(this.renderer.SCREEN != 46) {
         return;
      }
      if(this.nameField != null) {
         this.nameField.paint(g);
      }
      if(this.loginMode == 1 && this.passField != null) {
         this.passField.paint(g);
      }
   }

   public int randomIndex(int low, int high) {
      // Both ends are included: randomIndex(1, 3) gives 1, 2 or 3.
      return low + this.random.nextInt(high - low + 1);
   }

   public Image resizeImage(Image source, int width, int height) {
      if(source == null) {
         return null;
      }
      // Nearest-neighbour scaling: each target pixel takes the source pixel at the same
      // proportional position, so shrinking 100 columns to 50 reads every second column. Alpha is
      // kept.
      int[] from = new int[source.getWidth() * source.getHeight()];
      source.getRGB(from, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
      int[] to = new int[width * height];
      for(int y = 0; y < height; ++y) {
         for(int x = 0; x < width; ++x) {
            to[y * width + x] = from[(y * source.getHeight() / height) * source.getWidth() + x * source.getWidth() / width];
         }
      }
      return Image.createRGBImage(to, width, height, true);
   }

   public void resetScroll() {
      this.scrollIndex = 0;
      this.renderer.scrollOffset = 0;
   }

   // the ball-by-ball view (screens 13, 16, 21, 35, 86) has no painter: its calls do nothing
   public void showPrompt(int id) {
   }

   public void setView(int x, int y) {
   }

   void exit() {
      // The loop stops first, then the fetcher is shut down, then the platform is told that the
      // MIDlet is done.
      this.running = false;
      this.network.shutdown();
      this.midlet.notifyDestroyed();
   }

   // ---- keys and touch ----

   void handleInput() {
      ScreenRenderer r = this.renderer;
      // Most screens accept either the fire key or the ok key to confirm.
      boolean fire = r.isKeyFire() || r.isKeyOk();
      switch(r.SCREEN) {
         case 1:
            if(fire) {
               r.setScreen(2);
            }
            else if(r.isKeyBack()) {
               this.exit();
            }
            break;
         case 2:
            if(fire || r.isKeyTouchSelect()) {
               r.setScreen(3);
            }
            break;
         case 3:
            if(this.menuKeys()) {
               // The offline menu maps index 0 to play and any other index to the options (item 4
               // of the online menu).
               this.mainMenu(this.modeFlag == 1 ? r.selectedIndex : r.selectedIndex == 0 ? 0 : 4);
            }
            else if(r.isKeyBack()) {
               this.exit();
            }
            break;
         case 4:
            if(this.menuKeys()) {
               this.modeMenu();
            }
            else if(r.isKeyBack()) {
               r.setScreen(3);
            }
            break;
         case 14:
            if(this.menuKeys()) {
               // Pause menu: 0 resumes, 1 toggles sound, any other item goes to the main menu.
               if(r.selectedIndex == 0) {
                  r.setScreen(this.pausedScreen);
               }
               else if(r.selectedIndex == 1) {
                  this.soundOn = !this.soundOn;
               }
               else {
                  r.setScreen(3);
               }
            }
            else if(r.isKeyBack()) {
               r.setScreen(this.pausedScreen);
            }
            break;
         case 60:
            if(this.menuKeys()) {
               int item = r.selectedIndex;
               if(item == 0) {
                  this.soundOn = !this.soundOn;
                  this.audio.play((byte)0);
                  // Only a signed-in account saves the sound choice and shows notice 87; otherwise
                  // the toggle stays on this phone.
                  if(this.tadkaLinked) {
                     // the signed-in player's sound setting (soundSetting) is saved with the account
                     r.soundSetting = this.soundOn ? 1 : 0;
                     this.syncAccount((byte)1, 1);
                     r.setScreen(87);
                  }
               }
               else if(item == 1 || item == 2) {
                  // Items 1 and 2 open screens 83 and 84 of the three-screen cycle below; any
                  // higher item asks to log out (93).
                  r.setScreen(82 + item);
               }
               else {
                  r.setScreen(93);
               }
            }
            else if(r.isKeyBack()) {
               r.setScreen(3);
            }
            break;
         case 83:
         case 84:
         case 85:
            if(r.isKeyUp()) {
               --r.scrollOffset;
            }
            else if(r.isKeyDown()) {
               ++r.scrollOffset;
            }
            else if(r.isKeyLeft() || r.isKeyRight()) {
               // Right steps forward and left steps back around 83 to 85: from 83, left gives 83 +
               // (0 + 2) % 3 = 85 and right gives 84.
               r.setScreen(83 + (r.SCREEN - 83 + (r.isKeyRight() ? 1 : 2)) % 3);
               r.scrollOffset = 0;
            }
            else if(r.isKeyBack() || fire) {
               r.scrollOffset = 0;
               r.setScreen(60);
            }
            break;
         case 71:
         case 59:
            // Screen 71 lists all 70 achievements, while 59 lists only achievementCount rows.
            int rows = r.SCREEN == 71 ? 70 : this.achievementCount;
            if(r.isKeyUp() && r.selectedIndex > 0) {
               --r.selectedIndex;
            }
            else if(r.isKeyDown() && r.selectedIndex < rows - 1) {
               ++r.selectedIndex;
            }
            else if(r.isKeyBack() || fire) {
               r.setScreen(3);
            }
            // A three-row window follows the selection: moving to row 5 with scrollIndex 0 sets
            // scrollIndex to 3.
            if(r.selectedIndex < this.scrollIndex) {
               this.scrollIndex = r.selectedIndex;
            }
            else if(r.selectedIndex > this.scrollIndex + 2) {
               this.scrollIndex = r.selectedIndex - 2;
            }
            break;
         default:
            // Other screens try the builder, then the match, then the online handlers; each
            // returns false for screens it does not handle.
            if(!this.builderKeys() && !this.matchKeys()) {
               this.onlineKeys();
            }
            break;
      }
   }

   // up and down move over a menu's items; fire, ok or touch select the item
   boolean menuKeys() {
      ScreenRenderer r = this.renderer;
      if(r.isKeyUp()) {
         // previousIndex and nextIndex step over menuItemCount items; the return value tells the
         // caller to act on selectedIndex.
         r.selectedIndex = r.previousIndex(r.menuItemCount);
      }
      else if(r.isKeyDown()) {
         r.selectedIndex = r.nextIndex(r.menuItemCount);
      }
      return r.isKeyFire() || r.isKeyOk() || r.isKeyTouchSelect();
   }

   // items of the online main menu: play, challenges, leaderboard, achievements, options, exit
   void mainMenu(int item) {
      ScreenRenderer r = this.renderer;
      if(item == 0) {
         r.setScreen(4);
      }
      else if((item == 1 || item == 2) && !this.tadkaLinked) {
         r.setScreen(79);
      }
      else if(item == 1) {
         this.mode = 2;
         r.setScreen(43);
      }
      else if(item == 2) {
         this.openWait(41);
      }
      else if(item == 3 && this.tadkaLinked) {
         // A signed-in player's achievements are requested from the server (answer id 7);
         // otherwise the local list 71 shows.
         this.openWait(33);
         this.network.enqueue(new StringBuffer().append(SERVER).append("achievements.jsp?uid=").append(r.tadkaUid).toString(), 7);
      }
      else if(item == 3) {
         r.setScreen(71);
      }
      else if(item == 4) {
         r.setScreen(60);
      }
      else {
         this.exit();
      }
   }

   // modes: world cup, quick match, challenge a friend
   void modeMenu() {
      ScreenRenderer r = this.renderer;
      if(r.selectedIndex == 0) {
         this.mode = 0;
         // A saved World Cup resumes on its stage screen 82; without one, the team picker 5 starts
         // a new one.
         r.setScreen(this.loadProgress() ? 82 : 5);
      }
      else if(r.selectedIndex == 1) {
         // Quick match is mode 1 with a data request in the online build, and mode 3 with no
         // request offline; both wait on screen 20 with different flows.
         this.mode = this.modeFlag == 1 ? 1 : 3;
         this.openWait(this.modeFlag == 1 ? 16 : 23);
         if(this.modeFlag == 1) {
            this.fbInviteSent = false;
            this.showText(new StringBuffer().append(SERVER).append("getCricketData.jsp?type=").append(this.dataType).toString());
         }
      }
      else if(!this.tadkaLinked) {
         r.setScreen(79);
      }
      else {
         this.mode = 2;
         r.setScreen(48);
      }
   }

   // the loading screen 20 runs the given flow
   void openWait(int flow) {
      // Clears the request state so the loading screen cannot see an earlier answer or error.
      // Callers queue their request after this call, since resetting responseBody afterwards would
      // wipe an answer that had already arrived.
      this.flow = flow;
      this.renderer.flowTimer = 0;
      this.requestState = 0;
      this.errorShown = false;
      this.responseBody = null;
      this.renderer.setScreen(20);
   }

   protected void pointerPressed(int x, int y) {
      ScreenRenderer r = this.renderer;
      // the soft keys: the 60 by 24 pixels of a corner where paintSoftKeys draws a label
      if(y > this.getHeight() - 24 && x < 60 && r.leftSoftKey == 0) {
         this.handleKey((byte)21);
      }
      else if(y > this.getHeight() - 24 && x > this.getWidth() - 60 && r.rightSoftKey > 0) {
         this.handleKey((byte)3);
      }
      else if(r.menuItemCount > 0 && (r.SCREEN == 3 || r.SCREEN == 4 || r.SCREEN == 14 || r.SCREEN == 27 || r.SCREEN == 45 || r.SCREEN == 60 || r.SCREEN == 67)) {
         r.selectMenuItemAt(x, y);
      }
      else if(!this.builderTouch(x, y)) {
         this.handleKey((byte)10);
      }
   }

   // ---- team builder ----

   // the string shown under the card after a refused pick or save, 0 none
   int builderNotice;

   // screens 8 and 19: up/down the slot, left/right the candidate and page, fire picks, ok saves
   boolean builderKeys() {
      ScreenRenderer r = this.renderer;
      if(r.SCREEN != 8 && r.SCREEN != 19) {
         return false;
      }
      if(r.isKeyLeft() || r.isKeyRight()) {
         // Moving over the candidates clears a notice about a refused pick.
         this.builderNotice = 0;
      }
      if(r.isKeyUp()) {
         this.showSlot(r.previousIndex(15));
      }
      else if(r.isKeyDown()) {
         this.showSlot(r.nextIndex(15));
      }
      else if(r.isKeyLeft()) {
         // Left on the first row goes to the last row of the previous page, and right on the last
         // row turns to the next page; turnPage ignores a step past either end.
         if(r.candidateRow > 0) {
            --r.candidateRow;
         }
         else if(this.pageIndex > 0) {
            this.turnPage(-1);
            r.candidateRow = this.pageRows() - 1;
         }
      }
      else if(r.isKeyRight()) {
         if(r.candidateRow < this.pageRows() - 1) {
            ++r.candidateRow;
         }
         else {
            this.turnPage(1);
         }
      }
      else if(r.isKeyFire()) {
         this.pick();
      }
      else if(r.isKeyOk()) {
         this.builderNotice = 0;
         // The team is saved only when no slot still holds 1000; otherwise notice 846 shows and no
         // flow starts.
         for(int slot = 0; slot < 15; ++slot) {
            if(this.userRecords[slot][0] == 1000) {
               this.builderNotice = 846;
            }
         }
         if(this.builderNotice == 0) {
            this.openWait(1);
         }
      }
      else if(r.isKeyBack()) {
         r.setScreen(3);
      }
      return true;
   }

   // a touch on a slot or a candidate selects it, on the page line turns the page; elsewhere it is fire
   boolean builderTouch(int x, int y) {
      ScreenRenderer r = this.renderer;
      if(r.SCREEN != 8 && r.SCREEN != 19) {
         return false;
      }
      // Slots are 18-pixel rows from y 45 in the left 200 pixels, so a touch at y 100 selects slot
      // (100 - 45) / 18 = 3. Candidates are 24-pixel rows from y 50 on the right, and the page
      // line splits at x 540 into back and forward.
      if(x < 200 && y >= 45 && y < 315) {
         this.showSlot((y - 45) / 18);
      }
      else if(x >= 440 && y >= 50 && y < 290) {
         if((y - 50) / 24 < this.pageRows()) {
            r.candidateRow = (y - 50) / 24;
         }
      }
      else if(x >= 440 && y >= 290 && y < 320) {
         this.turnPage(x < 540 ? -1 : 1);
      }
      else {
         return false;
      }
      return true;
   }

   // the slot's candidates: 0 batsmen, 1 keepers, 2 all-rounders, 3 bowlers, 4 all (the extra slots)
   public String[][] getRows(int kind) {
      ScreenRenderer r = this.renderer;
      return kind == 0 ? r.batsmenList : kind == 1 ? r.keepersList : kind == 2 ? r.allRoundersList : kind == 3 ? r.bowlersList : r.combinedList;
   }

   // the candidates on the current page (the combined list pads each role to whole pages)
   int pageRows() {
      String[][] rows = this.getRows(this.kind);
      int count = 0;
      // Counts up to 10 rows, stopping at the end of the list or at a padding row whose first
      // field is null: with 23 rows, page 2 has 3.
      while(count < 10 && this.pageIndex * 10 + count < rows.length && rows[this.pageIndex * 10 + count][0] != null) {
         ++count;
      }
      return count;
   }

   void turnPage(int step) {
      // A step outside 0 to pageCount - 1 is ignored; a real turn puts the cursor on the first
      // row.
      if(this.pageIndex + step >= 0 && this.pageIndex + step < this.pageCount) {
         this.renderer.candidateRow = 0;
         this.pageIndex += step;
      }
   }

   // the slot's candidates from their first page
   void showSlot(int slot) {
      ScreenRenderer r = this.renderer;
      r.candidateRow = 0;
      this.pageIndex = 0;
      // Slots 0 to 4 take batsmen (kind 0), slot 5 keepers (1), slot 6 all-rounders (2), slots 7
      // to 10 bowlers (3) and slots 11 to 14 any player (4); slot 6 gives 6 - 4 = 2.
      this.kind = slot < 5 ? 0 : slot < 7 ? slot - 4 : slot < 11 ? 3 : 4;
      r.selectedIndex = slot;
      // Pages round up: 23 candidates give (23 + 9) / 10 = 3 pages.
      this.pageCount = (this.getRows(this.kind).length + 9) / 10;
      this.builderNotice = 0;
   }

   // the candidate into the slot for its price; the player it replaces gives his price back
   void pick() {
      ScreenRenderer r = this.renderer;
      int slot = r.selectedIndex;
      int index = Integer.parseInt(this.getRows(this.kind)[this.pageIndex * 10 + r.candidateRow][0]);
      // The current occupant's price counts as refunded, and an empty slot (1000) refunds nothing.
      // With budget 20 and an occupant worth 50, a 60 candidate fits and leaves 70 - 60 = 10.
      int money = this.budget + (this.userRecords[slot][0] != 1000 ? this.userRecords[slot][4] : 0);
      if(this.playerRecords[index][4] > money) {
         this.builderNotice = 845;
         return;
      }
      this.builderNotice = 0;
      this.budget = money - this.playerRecords[index][4];
      // The whole 18-column record is copied, so the user's row carries the player's ratings and
      // price.
      System.arraycopy(this.playerRecords[index], 0, this.userRecords[slot], 0, 18);
      this.userShortNames[slot][0] = this.names[index][1];
      // After the lists are rebuilt, the page and the cursor are clamped, because the rebuilt list
      // can be shorter.
      r.rebuildGroupLists();
      this.pageCount = (this.getRows(this.kind).length + 9) / 10;
      if(this.pageIndex >= this.pageCount) {
         r.candidateRow = 0;
         this.pageIndex = this.pageCount - 1;
      }
      if(r.candidateRow >= this.pageRows()) {
         r.candidateRow = this.pageRows() - 1;
      }
   }

   // the 15 slots on the left, the page of candidates on the right; drawPlayerCard adds the card in the middle
   public void paintBuilder() {
      ScreenRenderer r = this.renderer;
      r.drawBackground();
      r.drawTitle(this.getString(844));
      r.drawPanel(0, 40, 200, 280, 150);
      r.drawPanel(440, 40, 200, 280, 150);
      for(int slot = 0; slot < 15; ++slot) {
         int y = 45 + slot * 18;
         if(slot == r.selectedIndex) {
            this.fillColorRect(0x599401, 2, y, 196, 18);
         }
         // Empty slots show their role label in font set 3; filled slots show the player's short
         // name in set 6, with the price ending at x 192.
         this.setFontSet(r.spriteSets[this.userRecords[slot][0] == 1000 ? 3 : 6]);
         this.drawString(this.graphics, this.userShortNames[slot][0], 8, y + 4, 20);
         if(this.userRecords[slot][0] != 1000) {
            this.drawPrice(this.userRecords[slot][4], 192, y + 4);
         }
      }
      String[][] rows = this.getRows(this.kind);
      for(int i = 0; i < this.pageRows(); ++i) {
         int index = Integer.parseInt(rows[this.pageIndex * 10 + i][0]);
         int y = 50 + i * 24;
         if(i == r.candidateRow) {
            this.fillColorRect(0x599401, 442, y, 196, 22);
         }
         this.setFontSet(r.spriteSets[6]);
         this.drawString(this.graphics, this.names[index][1], 448, y + 6, 20);
         this.drawPrice(this.playerRecords[index][4], 632, y + 6);
      }
      this.setFontSet(r.spriteSets[3]);
      // The page shows as 1-based, e.g. 2/3, with an arrow only on a side where a turn is
      // possible.
      this.drawString(this.graphics, new StringBuffer().append(this.pageIndex + 1).append("/").append(this.pageCount).toString(), 540, 300, 17);
      if(this.pageIndex > 0) {
         r.drawArrowIcon(1, 460, 300);
      }
      if(this.pageIndex < this.pageCount - 1) {
         r.drawArrowIcon(2, 610, 300);
      }
      if(this.builderNotice != 0) {
         r.drawWrappedText(this.getString(this.builderNotice), 320, 220, 2, 200, 17, 7);
      }
   }

   void drawPrice(int price, int right, int y) {
      // The text is measured so that "$" and the price end exactly at x right.
      String text = new StringBuffer().append("$").append(price).toString();
      this.drawString(this.graphics, text, right - this.stringWidth(text), y, 20);
   }

   // the 15 of team userTeam into the user's rows, of team opponentTeam into the opponent's
   public void loadUserRows(short[][] records, String[][] names) {
      // Copies rows userTeam*15 to userTeam*15+14, so team 2 takes roster rows 30 to 44; the
      // arrays passed in are only read.
      for(int i = 0; i < 15; ++i) {
         this.userShortNames[i][0] = names[this.userTeam * 15 + i][1];
         System.arraycopy(records[this.userTeam * 15 + i], 0, this.userRecords[i], 0, 18);
      }
   }

   public void loadOpponentRows(short[][] records, String[][] names) {
      for(int i = 0; i < 15; ++i) {
         this.opponentShortNames[i][0] = names[this.opponentTeam * 15 + i][1];
         System.arraycopy(records[this.opponentTeam * 15 + i], 0, this.opponentRecords[i], 0, 18);
      }
   }

   // an empty team (id 1000 in each slot, the slot's role as its label), the guest's budget, all players offered
   public void resetSelection() {
      for(int slot = 0; slot < 15; ++slot) {
         this.userRecords[slot][0] = 1000;
         this.userShortNames[slot][0] = this.getString(slot < 5 ? 192 : slot == 5 ? 191 : slot == 6 ? 194 : slot < 11 ? 193 : 195);
      }
      this.budget = 300;
      this.renderer.rebuildGroupLists();
      this.showSlot(0);
   }

   // ---- match and tournament ----

   // the keys of the team picker, the match and the World Cup screens; false on the other screens
   boolean matchKeys() {
      ScreenRenderer r = this.renderer;
      boolean fire = r.isKeyFire() || r.isKeyOk();
      switch(r.SCREEN) {
         case 5:
            if(r.isKeyLeft() || r.isKeyRight()) {
               // Left and right cycle through the 9 teams, and adding 8 mod 9 steps back: from 0,
               // left gives 8.
               this.pickedTeam = (byte)((this.pickedTeam + (r.isKeyRight() ? 1 : 8)) % 9);
            }
            else if(fire) {
               this.userTeam = this.pickedTeam;
               // A new World Cup is saved at once to record 1 and replaces any earlier save.
               this.resetTables();
               this.saveProgress(1, 100);
               r.setScreen(82);
            }
            else if(r.isKeyBack()) {
               r.setScreen(4);
            }
            break;
         case 82:
            if(fire) {
               r.setScreen(27);
            }
            else if(r.isKeyBack() && this.stage == 0 && this.fixtureIndex == 0) {
               r.setScreen(5);
            }
            break;
         case 27:
            if(this.menuKeys()) {
               if(r.selectedIndex == 0) {
                  int[] fixture = this.fixtures[this.stage][this.fixtureIndex];
                  // The opponent is the other team of the user's current fixture.
                  this.opponentTeam = (byte)(fixture[0] == this.userTeam ? fixture[1] : fixture[0]);
                  this.loadUserRows(this.playerRecords, this.names);
                  this.loadOpponentRows(this.playerRecords, this.names);
                  r.setScreen(26);
               }
               else {
                  // Other items open 76 + index: 1 the fixtures (77), 2 the table (78).
                  r.setScreen(76 + r.selectedIndex);
               }
            }
            else if(r.isKeyBack()) {
               this.pause();
            }
            break;
         case 77:
         case 78:
            // The table scrolls over the groups of ranking, and the fixture list keeps 10 rows in
            // view; at stage 3, stage 2's fixtures are used. With 10 or fewer fixtures, last is 0
            // or less and down does nothing.
            int last = r.SCREEN == 78 ? this.ranking.length - 1 : this.fixtures[this.stage == 3 ? 2 : this.stage].length - 10;
            if(r.isKeyUp() && this.scrollOffset > 0) {
               --this.scrollOffset;
            }
            else if(r.isKeyDown() && this.scrollOffset < last) {
               ++this.scrollOffset;
            }
            else if(fire || r.isKeyBack()) {
               r.setScreen(27);
            }
            break;
         case 9:
         case 26:
            if(fire) {
               // outside the World Cup and the offline quick match the other side is another team: on 26 one of the
               // roster (whatever the mode), on 9 the other player's rows under that team's name
               if(this.mode != 0 && this.mode != 3) {
                  // userTeam plus 1 to 8, mod 9, never gives userTeam: userTeam 7 with a roll of 3
                  // gives 1.
                  this.opponentTeam = (byte)((this.userTeam + this.randomIndex(1, 8)) % 9);
                  if(r.SCREEN == 26) {
                     this.loadOpponentRows(this.playerRecords, this.names);
                     this.opponentName = this.getString(93 + this.opponentTeam);
                  }
               }
               if(this.mode != 0) {
                  // Only the World Cup keeps its tables between matches; every other mode gets a
                  // one-fixture table.
                  this.resetTables();
               }
               this.resetMatch();
               r.setScreen(10);
            }
            else if(r.isKeyBack()) {
               this.pause();
            }
            break;
         case 10:
            if(this.rolledSide < 0) {
               if(r.isKeyLeft() || r.isKeyRight()) {
                  this.calledSide = 1 - this.calledSide;
               }
               else if(fire) {
                  // Before the roll, left and right switch the called side and fire rolls; the
                  // caller wins the toss when the two sides match, and animatedSprites[0] switches
                  // to animation 2.
                  this.rolledSide = this.randomIndex(0, 1);
                  this.sideMatched = this.calledSide == this.rolledSide;
                  this.animatedSprites[0].setAnimation(2);
               }
            }
            else if(this.tossPhase == 1 && fire) {
               // A lost toss makes the batting side random and marks the choice as made (100), so
               // screen 11 only waits for fire.
               if(!this.sideMatched) {
                  this.side = this.randomIndex(0, 1);
                  this.tossPhase = 100;
               }
               r.setScreen(11);
            }
            break;
         case 11:
            if(this.tossPhase != 100) {
               if(r.isKeyLeft() || r.isKeyRight()) {
                  r.chosenSide = 1 - r.chosenSide;
               }
               else if(fire) {
                  this.side = r.chosenSide;
                  this.tossPhase = 100;
               }
            }
            else if(fire) {
               // The first innings is simulated at once with no target, then its batting card
               // shows.
               this.playTurn(0);
               r.setScreen(24);
            }
            break;
         case 24:
         case 25:
            // Fire on the batting card 24 goes to the bowling card 25; from 25 it sets up the
            // chase, or judges the match once the chase is done.
            if(fire && r.SCREEN == 24) {
               r.setScreen(25);
            }
            else if(fire && this.targetShown) {
               this.judgeMatch();
               r.setScreen(39);
            }
            else if(fire) {
               // The chase needs one run more than the first innings: 145 sets a target of 146.
               this.target = this.score + 1;
               this.firstInningsWickets = this.wickets;
               this.ballsLeft = 120;
               this.targetShown = true;
               r.setScreen(40);
            }
            else if(r.isKeyBack()) {
               this.pause();
            }
            break;
         case 40:
            if(fire) {
               this.side = 1 - this.side;
               this.playTurn(this.target);
               // If the opponent (side 1) chases 146 and reaches it, resultCode is 1, a user loss;
               // stopping on 145 gives the tie 2, and anything lower gives 0.
               this.resultCode = this.score >= this.target ? this.side : this.score == this.target - 1 ? 2 : 1 - this.side;
               r.setScreen(24);
            }
            break;
         case 39:
            if(fire && this.mode == 0) {
               this.nextFixture();
               // After a World Cup match the next fixture is chosen; a finished tournament or a
               // new stage shows the stage result 75, otherwise the tournament menu.
               r.setScreen(this.tournamentResult >= 0 || this.stage != this.lastStage ? 75 : 27);
            }
            else if(fire && this.mode == 3) {
               r.setScreen(3);
            }
            else if(fire) {
               this.afterMatch();
            }
            break;
         case 75:
            if(fire && this.tournamentResult >= 0) {
               r.setScreen(3);
            }
            else if(fire) {
               this.lastStage = this.stage;
               r.setScreen(82);
            }
            break;
         default:
            return false;
      }
      return true;
   }

   void pause() {
      this.pausedScreen = this.renderer.SCREEN;
      this.renderer.setScreen(14);
   }

   // the innings of the side batting now (side 0: the user's XI): its runs, wickets and the balls left
   void playTurn(int target) {
      // The bowling card is the other side's, and wickets and balls left are read back from its
      // bowlers' columns, so they are correct after either innings.
      int[][] bowl = this.side == 0 ? this.opponentCard : this.userCard;
      if(this.side == 0) {
         this.score = this.playInnings(this.userCard, this.userRecords, bowl, this.opponentRecords, target);
      }
      else {
         this.score = this.playInnings(this.opponentCard, this.opponentRecords, bowl, this.userRecords, target);
      }
      this.wickets = this.sum(bowl, 11);
      this.ballsLeft = 120 - this.sum(bowl, 9);
   }

   // an innings of 20 overs ball by ball from the ratings (records [1] batting, [2] bowling): the XI bat in order; each over
   // goes to the best bowler with overs left who did not bowl the last one; a wide or no-ball gives a run and is bowled again;
   // it ends after 120 balls, 10 wickets or at the target (0: none); returns the runs
   int playInnings(int[][] bat, short[][] batters, int[][] bowl, short[][] bowlers, int target) {
      int runs = 0;
      int balls = 0;
      int wickets = 0;
      int striker = 0;
      int other = 1;
      int bowler = -1;
      int over = -1;
      // The openers start as not out (17); each later batsman is marked as he comes in.
      bat[0][3] = 17;
      bat[1][3] = 17;
      while(balls < 120 && wickets < 10 && (target == 0 || runs < target)) {
         // The bowler changes every 6 legal balls; extras do not count toward the over.
         if(balls / 6 != over) {
            over = balls / 6;
            bowler = this.nextBowler(bowl, bowlers, bowler);
         }
         int roll = this.randomIndex(0, 99);
         // 4 deliveries in 100 are extras: rolls 0 to 2 count in column 12 and roll 3 in column
         // 13. Each adds a run, and the ball is bowled again.
         if(roll < 4) {
            ++bowl[bowler][roll < 3 ? 12 : 13];
            ++bowl[bowler][10];
            ++runs;
            continue;
         }
         ++balls;
         ++bowl[bowler][9];
         ++bat[striker][2];
         // A fifth of the rating gap shifts the roll: batting 60 against bowling 50 adds 2, so
         // only rolls 0 to 3 (4 in 100) stay below the wicket line of 6.
         roll = this.randomIndex(0, 99) + (batters[striker][1] - bowlers[bowler][2]) / 5;
         int hit = 0;
         if(roll < 6) {
            bat[striker][3] = this.randomIndex(1, 3);
            ++bowl[bowler][11];
            if(++wickets < 10) {
               // The new batsman takes the next place in the order: after the first wicket row 2,
               // after the second row 3.
               striker = wickets + 1;
               bat[striker][3] = 17;
            }
         }
         else {
            // Runs by roll: below 40 none, 40 to 71 one, 72 to 81 two, 82 to 83 three, 84 to 96
            // four, 97 and up six (a shifted roll above 99 is also six).
            hit = roll < 40 ? 0 : roll < 72 ? 1 : roll < 82 ? 2 : roll < 84 ? 3 : roll < 97 ? 4 : 6;
            bat[striker][1] += hit;
            bowl[bowler][10] += hit;
            runs += hit;
         }
         // The strike changes on an odd hit or at the end of an over, but not on both: a single
         // off the sixth ball keeps the striker.
         if((hit % 2 == 1) != (balls % 6 == 0)) {
            int batsman = striker;
            striker = other;
            other = batsman;
         }
      }
      return runs;
   }

   int nextBowler(int[][] bowl, short[][] bowlers, int last) {
      int best = -1;
      for(int i = 0; i < 11; ++i) {
         // Takes the highest bowling rating among those under maxOvers overs (4 * 6 = 24 balls)
         // who did not bowl the last over; on a tie the earlier row stays.
         if(i != last && bowl[i][9] < this.maxOvers * 6 && (best < 0 || bowlers[i][2] > bowlers[best][2])) {
            best = i;
         }
      }
      return best;
   }

   int sum(int[][] card, int column) {
      int total = 0;
      for(int i = 0; i < 11; ++i) {
         total += card[i][column];
      }
      return total;
   }

   // mode 0: the World Cup of team userTeam: the 9 teams meet once in 9 rounds (in each the user's fixture first, one team
   // rests), then the play-offs (stage 1 semi final 1: 1st v 2nd, semi final 2: 3rd v 4th; stage 2: the loser of the first v
   // the winner of the second; stage 3 the final); other modes: the one fixture of the match
   public void resetTables() {
      this.stage = 0;
      this.fixtureIndex = 0;
      if(this.mode != 0) {
         // Outside the World Cup, the single fixture is the user against the opponent, still to
         // play (status 3).
         this.fixtures = new int[][][] { { { this.userTeam, this.opponentTeam, this.userTeam, 3 } } };
         return;
      }
      this.lastStage = 0;
      this.tournamentResult = -1;
      this.fixtures = new int[4][][];
      this.standings = new int[4][][];
      // Positions 1 to 9 of circle hold the teams (the user at 1, index 0 unused). Each round
      // pairs 1-8, 2-7, 3-6 and 4-5 and rests position 9, then every team moves one place on. Over
      // 9 rounds each pair meets exactly once: 4 fixtures a round, 36 in all.
      int[] circle = new int[10];
      int[] teams = new int[9];
      circle[1] = this.userTeam;
      for(int t = 0, k = 2; t < 9; ++t) {
         teams[t] = t;
         if(t != this.userTeam) {
            circle[k++] = t;
         }
      }
      // newStage allocates the group's rows and fixture slots before the rounds below fill them
      // in.
      this.newStage(0, teams);
      int[][] fixtures = this.fixtures[0];
      for(int round = 0, n = 0; round < 9; ++round) {
         for(int pass = 0; pass < 2; ++pass) {
            for(int i = 1; i < 5; ++i) {
               if((circle[i] == this.userTeam || circle[9 - i] == this.userTeam) == (pass == 0)) {
                  fixtures[n++] = new int[] { circle[i], circle[9 - i], circle[i], 3 };
               }
            }
         }
         int rest = circle[9];
         System.arraycopy(circle, 1, circle, 2, 8);
         circle[1] = rest;
      }
   }

   // a stage's rows {team, played, won, lost, tied, points, -, net run rate x100, runs for, balls faced, runs against,
   // balls bowled} and its fixtures {team, team, winner, status}: after the group stage the teams in pairs, the first one
   // left out when they are odd
   void newStage(int stage, int[] teams) {
      this.standings[stage] = new int[teams.length][12];
      for(int i = 0; i < teams.length; ++i) {
         this.standings[stage][i][0] = teams[i];
      }
      int[][] fixtures = this.fixtures[stage] = new int[Paintable.groupLayout[stage][1]][];
      // With three teams, a starts at 1: the one fixture is teams[1] against teams[2], and
      // teams[0] waits.
      for(int i = 0, a = teams.length % 2; stage > 0 && i < fixtures.length; ++i, a += 2) {
         fixtures[i] = new int[] { teams[a], teams[a + 1], teams[a], 3 };
      }
      // The new stage is ranked at once, so its table can be read before any match is played.
      this.rank(stage);
   }

   // ranking: the rows of each group of the stage by points, then net run rate
   void rank(int stage) {
      int[][] rows = this.standings[stage];
      // The rows form equal consecutive groups, groupLayout[stage][2] of them, and each group is
      // insertion-sorted with the better key first.
      int size = rows.length / Paintable.groupLayout[stage][2];
      this.ranking = new int[Paintable.groupLayout[stage][2]][size][1];
      for(int g = 0; g < this.ranking.length; ++g) {
         for(int i = 0; i < size; ++i) {
            int node = g * size + i;
            int j = i;
            // Points outweigh net run rate through the factor 100000: 4 points at -50 rank above 2
            // points at 900. On equal keys the earlier row stays ahead.
            for(; j > 0 && rows[node][5] * 100000 + rows[node][7] > rows[this.ranking[g][j - 1][0]][5] * 100000 + rows[this.ranking[g][j - 1][0]][7]; --j) {
               this.ranking[g][j][0] = this.ranking[g][j - 1][0];
            }
            this.ranking[g][j][0] = node;
         }
      }
   }

   // the first World Cup fixture of the stage that the user has still to play (the number of fixtures when none)
   int userFixture(int stage) {
      int[][] fixtures = this.fixtures[stage];
      int i = 0;
      // A fixture is skipped when it has been played (status not 3) or when the user is in neither
      // column.
      while(i < fixtures.length && (fixtures[i][3] != 3 || fixtures[i][0] != this.userTeam && fixtures[i][1] != this.userTeam)) {
         ++i;
      }
      return i;
   }

   // stage and fixtureIndex move on to the user's next fixture (they stay on the last one when the tournament is over)
   void nextFixture() {
      // A stage not yet created (null) ends the search, so stage and fixtureIndex stay put when
      // the user has no fixture left.
      for(int stage = this.stage; stage < 4 && this.fixtures[stage] != null; ++stage) {
         int i = this.userFixture(stage);
         if(i < this.fixtures[stage].length) {
            this.stage = stage;
            this.fixtureIndex = i;
            return;
         }
      }
   }

   // the user's World Cup match (result 0 won, 1 lost, 2 tie) into its fixture and the table; the other fixtures up to the
   // user's next one are played out; a finished stage gives the teams of the next (tournamentResult: 100 out, userTeam
   // champion). stage and fixtureIndex stay on the match for its summary: nextFixture moves them on
   public void applyResult(int result, int stage) {
      // user is the user's column in the fixture, 0 or 1.
      int user = this.fixtures[stage][this.fixtureIndex][0] == this.userTeam ? 0 : 1;
      // chased is the balls of the second innings; an all-out chase counts the full 120.
      int chased = this.wickets == 10 ? 120 : 120 - this.ballsLeft;
      int[] runs = new int[2];
      int[] balls = { 120, 120 };
      // side is the side that chased: its runs are score, and the first innings' runs are target -
      // 1. If the user chased 140 against a target of 151, the user has 140 and the other team
      // 150.
      runs[user] = this.side == 0 ? this.score : this.target - 1;
      runs[1 - user] = this.side == 0 ? this.target - 1 : this.score;
      // Only the chasing side can be under 120 balls; the first innings always counts 120.
      balls[this.side == 0 ? user : 1 - user] = chased;
      // result is from the user's side, while record wants the winner's column, so a win maps to
      // user and a loss to 1 - user.
      this.record(stage, this.fixtureIndex, result == 2 ? 2 : result == 0 ? user : 1 - user, runs, balls);
      // Each pass settles the unplayed fixtures before the user's next one and ranks again. While
      // the user still has a fixture in the stage it returns; otherwise the stage is finished, and
      // the next stage's teams are formed and that stage is processed in the same way.
      for(; ; ++stage) {
         int[][] fixtures = this.fixtures[stage];
         int next = this.userFixture(stage);
         for(int i = 0; i < next; ++i) {
            if(fixtures[i][3] == 3) {
               this.settle(stage, i);
            }
         }
         this.rank(stage);
         if(next < fixtures.length) {
            return;
         }
         int[] teams;
         if(stage == 0) {
            // The top groupLayout[1][0] teams of group 0, in ranking order, go on from the group.
            teams = new int[Paintable.groupLayout[1][0]];
            for(int i = 0; i < teams.length; ++i) {
               teams[i] = this.standings[0][this.ranking[0][i][0]][0];
            }
         }
         else if(stage == 1) {
            // After stage 1: the winner of semi final 1, its loser and the winner of semi final 2.
            // newStage pairs the last two and keeps the first waiting as standings row 0, which
            // stage 2 then puts in the final.
            teams = new int[] { fixtures[0][2], fixtures[0][fixtures[0][2] == fixtures[0][0] ? 1 : 0], fixtures[1][2] };
         }
         else if(stage == 2) {
            teams = new int[] { this.standings[2][0][0], fixtures[0][2] };
         }
         else {
            teams = new int[] { fixtures[0][2] };
         }
         // i is the user's place among the teams going on, or -1 when the user is out.
         int i = teams.length - 1;
         while(i >= 0 && teams[i] != this.userTeam) {
            --i;
         }
         // the stage's achievements: top of the group, in the semi finals, in the final, champion
         this.judge(new int[] { stage == 0 && teams[0] == this.userTeam ? 1 : 0, stage == 0 && i >= 0 ? 1 : 0, stage == 2 && i >= 0 ? 1 : 0, stage == 3 && i >= 0 ? 1 : 0 }, 20);
         if(i < 0 || stage == 3) {
            this.tournamentResult = i < 0 ? 100 : this.userTeam;
            return;
         }
         this.newStage(stage + 1, teams);
      }
   }

   // a played fixture: winner 0 or 1 (the fixture's team), 2 a tie (the first team goes on in a knock-out); runs and balls of
   // each team, all out counting 20 overs, into the rows and the net run rate (runs an over scored less runs an over given)
   void record(int stage, int index, int winner, int[] runs, int[] balls) {
      int[] fixture = this.fixtures[stage][index];
      fixture[2] = fixture[winner == 1 ? 1 : 0];
      fixture[3] = winner == 2 ? 2 : 0;
      for(int t = 0; t < 2; ++t) {
         int[] row = null;
         for(int n = 0; n < this.standings[stage].length; ++n) {
            if(this.standings[stage][n][0] == fixture[t]) {
               row = this.standings[stage][n];
            }
         }
         ++row[1];
         // A win gives 2 points, a tie 1 and a loss 0, counted in columns 2, 4 and 3.
         ++row[winner == 2 ? 4 : winner == t ? 2 : 3];
         row[5] += winner == 2 ? 1 : winner == t ? 2 : 0;
         row[8] += runs[t];
         row[9] += balls[t];
         row[10] += runs[1 - t];
         row[11] += balls[1 - t];
         // Net run rate x100 = (runs for per over - runs against per over) * 100, computed as one
         // fraction in long: 150 and 140 each off 120 balls give (150*120 - 140*120) * 600 /
         // (120*120) = 50, i.e. 0.50.
         row[7] = (int)(((long)row[8] * row[11] - (long)row[10] * row[9]) * 600 / ((long)row[9] * row[11]));
      }
   }

   // a fixture without the user, played out from the two teams' rosters
   void settle(int stage, int index) {
      int[] fixture = this.fixtures[stage][index];
      int[][][] cards = new int[2][11][14];
      short[][][] teams = new short[2][11][];
      for(int t = 0; t < 2; ++t) {
         for(int i = 0; i < 11; ++i) {
            // The first 11 of each team's 15 roster rows play; the rows are shared references, and
            // playInnings only reads them.
            teams[t][i] = this.playerRecords[fixture[t] * 15 + i];
         }
      }
      // A random side bats first, and the other side chases one run more than its total.
      int first = this.randomIndex(0, 1);
      int[] runs = new int[2];
      int[] balls = { 120, 120 };
      runs[first] = this.playInnings(cards[first], teams[first], cards[1 - first], teams[1 - first], 0);
      runs[1 - first] = this.playInnings(cards[1 - first], teams[1 - first], cards[first], teams[first], runs[first] + 1);
      // cards[first] also holds the bowling of the chase, so its wicket and ball columns describe
      // the second innings: a chase that is not all out counts the balls it took.
      if(this.sum(cards[first], 11) < 10) {
         balls[1 - first] = this.sum(cards[first], 9);
      }
      this.record(stage, index, runs[0] > runs[1] ? 0 : runs[0] < runs[1] ? 1 : 2, runs, balls);
   }

   // a new match between the user's rows (userRecords) and the opponent's (opponentRecords), the toss not yet called
   public void resetMatch() {
      this.userCard = new int[11][14];
      this.opponentCard = new int[11][14];
      for(int i = 0; i < 11; ++i) {
         this.userCard[i][0] = this.userRecords[i][0];
         this.opponentCard[i][0] = this.opponentRecords[i][0];
         // Column 8 is the batting order, which is the row index; column 0 carries each player's
         // record value.
         this.userCard[i][8] = i;
         this.opponentCard[i][8] = i;
      }
      this.score = 0;
      this.wickets = 0;
      this.target = 0;
      this.firstInningsWickets = 0;
      this.ballsLeft = 120;
      this.resultCode = 0;
      this.targetShown = false;
      this.tossPhase = 0;
      this.rolledSide = -1;
      // animatedSprites[0] shows animation 1 until the toss roll switches it to 2.
      this.animatedSprites[0].setAnimation(1);
   }

   // called before a World Cup result is recorded: the tables hold all that applyResult needs, nothing to bring in
   public void syncState(int a, int b) {
   }

   // the World Cup into record `record` of the store "worldcup"; a tournament that is over (tournamentResult `out` or the
   // champion) is removed
   public void saveProgress(int record, int out) {
      try {
         // A finished tournament deletes the store, so loadProgress then finds nothing and a new
         // World Cup starts.
         if(this.tournamentResult == out || this.tournamentResult == this.userTeam) {
            RecordStore.deleteRecordStore("worldcup");
            return;
         }
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream data = new DataOutputStream(bytes);
         // Layout: userTeam, stage, fixtureIndex, then for each of the 4 stages the standings and
         // the fixtures in writeTable form; loadProgress reads them back in this order.
         data.writeInt(this.userTeam);
         data.writeInt(this.stage);
         data.writeInt(this.fixtureIndex);
         for(int stage = 0; stage < 4; ++stage) {
            this.writeTable(data, this.standings[stage]);
            this.writeTable(data, this.fixtures[stage]);
         }
         this.store("worldcup", record, bytes.toByteArray());
      }
      catch(Exception e) {
      }
   }

   // the bytes into record `record` of the store `name`
   void store(String name, int record, byte[] saved) throws Exception {
      RecordStore store = RecordStore.openRecordStore(name, true);
      // RMS gives new records the next id, 1 in an empty store, so a store with fewer records than
      // the number appends, and otherwise the record is overwritten.
      if(store.getNumRecords() < record) {
         store.addRecord(saved, 0, saved.length);
      }
      else {
         store.setRecord(record, saved, 0, saved.length);
      }
      store.closeRecordStore();
   }

   void writeTable(DataOutputStream data, int[][] table) throws IOException {
      // Row count (-1 for null), then each row as its length followed by its values, so stages not
      // yet reached come back as null.
      data.writeInt(table == null ? -1 : table.length);
      for(int i = 0; table != null && i < table.length; ++i) {
         data.writeInt(table[i].length);
         for(int j = 0; j < table[i].length; ++j) {
            data.writeInt(table[i][j]);
         }
      }
   }

   int[][] readTable(DataInputStream data) throws IOException {
      int rows = data.readInt();
      // Reads what writeTable wrote; a count of -1 gives null.
      int[][] table = rows < 0 ? null : new int[rows][];
      for(int i = 0; i < rows; ++i) {
         table[i] = new int[data.readInt()];
         for(int j = 0; j < table[i].length; ++j) {
            table[i][j] = data.readInt();
         }
      }
      return table;
   }

   // the saved World Cup back, at the user's next fixture; false when none is saved
   boolean loadProgress() {
      try {
         RecordStore store = RecordStore.openRecordStore("worldcup", false);
         // A missing store or a short record throws into the catch, which reports that no game is
         // saved.
         DataInputStream data = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
         store.closeRecordStore();
         this.userTeam = this.pickedTeam = (byte)data.readInt();
         this.stage = data.readInt();
         this.fixtureIndex = data.readInt();
         this.standings = new int[4][][];
         this.fixtures = new int[4][][];
         for(int stage = 0; stage < 4; ++stage) {
            this.standings[stage] = this.readTable(data);
            this.fixtures[stage] = this.readTable(data);
         }
         // saveProgress keeps only running tournaments, so the result starts again at -1.
         this.tournamentResult = -1;
         // The save is taken while the indexes still point at the match just played, so
         // nextFixture moves them to the user's next fixture.
         this.nextFixture();
         this.lastStage = this.stage;
         this.rank(this.stage);
         return true;
      }
      catch(Exception e) {
         return false;
      }
   }

   // a row of the batting card: the batsman, how he is out (or not out), his balls and, in the black box, his runs
   public void drawRow(int row, int y) {
      int[] stats = (this.side == 0 ? this.userCard : this.opponentCard)[row];
      this.drawString(this.graphics, (this.side == 0 ? this.userShortNames : this.opponentShortNames)[row][0], 176, y, 20);
      // A row with column 3 at 0 has not batted and shows only the name; 17 shows string 850 and 1
      // to 3 show strings 851 to 853.
      if(stats[3] != 0) {
         this.drawString(this.graphics, this.getString(stats[3] == 17 ? 850 : 850 + stats[3]), 290, y, 20);
         this.drawString(this.graphics, new StringBuffer().append(stats[2]).toString(), 395, y, 17);
         this.drawString(this.graphics, new StringBuffer().append(stats[1]).toString(), 442, y, 17);
      }
   }

   // the bowling card: each bowler's overs, runs, wickets and extras, then the innings' total and overs
   public void drawTotals(int y) {
      int[][] bowl = this.side == 0 ? this.opponentCard : this.userCard;
      String[][] names = this.side == 0 ? this.opponentShortNames : this.userShortNames;
      this.setFontSet(this.renderer.spriteSets[6]);
      for(int i = 0; i < 4; ++i) {
         this.drawString(this.graphics, this.getString(854 + i), 320 + 40 * i, y, 17);
      }
      for(int i = 0; i < 11; ++i) {
         // Only players who bowled a ball or an extra get a row, 22 pixels below the previous one.
         if(bowl[i][9] + bowl[i][12] + bowl[i][13] > 0) {
            y += 22;
            this.fillColorRect(4343366, 170, y - 3, 300, 18);
            this.drawString(this.graphics, names[i][0], 176, y, 20);
            // Balls print as overs.balls: 23 balls print 3.5.
            this.drawString(this.graphics, new StringBuffer().append(bowl[i][9] / 6).append(".").append(bowl[i][9] % 6).toString(), 320, y, 17);
            this.drawString(this.graphics, new StringBuffer().append(bowl[i][10]).toString(), 360, y, 17);
            this.drawString(this.graphics, new StringBuffer().append(bowl[i][11]).toString(), 400, y, 17);
            this.drawString(this.graphics, new StringBuffer().append(bowl[i][12] + bowl[i][13]).toString(), 440, y, 17);
         }
      }
      int balls = this.sum(bowl, 9);
      this.drawString(this.graphics, new StringBuffer().append(this.getString(372)).append(" ").append(this.sum(bowl, 10)).append("/").append(this.sum(bowl, 11)).append("  ").append(this.getString(590)).append(" ").append(balls / 6).append(".").append(balls % 6).toString(), 176, y + 30, 20);
   }

   // ---- achievements ----

   // achievement i (names 449 + i, texts 379 + i): {measure, amount, how}, how 0 in one match or stage, 1 in total, 2 in a row.
   // Measures of a match (judgeMatch): 0 played, 1 won, 2 tied, 3 toss won, 4 runs, 5 a batsman's best, 6 fifties, 7 the
   // number 11's runs, 8 wickets taken, 9 a bowler's best, 10 bowled, 11 caught, 12 lbw, 13 won batting first, 14 won
   // chasing, 15 runs won by, 16 wickets won by, 17 own squad, 19 challenge match won; 18 a challenge sent (sendChallenge);
   // of a World Cup stage (applyResult): 20 top of the group, 21 semi finals, 22 final, 23 champion
   static final int[][] ACHIEVEMENTS = {
      { 4, 1, 0 }, { 5, 20, 0 }, { 5, 30, 0 }, { 5, 50, 0 }, { 5, 100, 0 }, { 5, 75, 0 }, { 6, 2, 0 }, { 6, 3, 0 }, { 4, 150, 0 }, { 4, 200, 0 },
      { 4, 100, 0 }, { 4, 250, 0 }, { 7, 10, 0 }, { 14, 10, 1 }, { 13, 10, 1 }, { 16, 8, 0 }, { 4, 1000, 1 }, { 4, 5000, 1 }, { 4, 10000, 1 }, { 6, 10, 1 },
      { 8, 1, 0 }, { 9, 3, 0 }, { 9, 5, 0 }, { 9, 4, 0 }, { 9, 6, 0 }, { 10, 1, 0 }, { 11, 1, 0 }, { 12, 1, 0 }, { 10, 3, 0 }, { 8, 10, 0 },
      { 11, 5, 0 }, { 12, 3, 0 }, { 8, 100, 1 }, { 8, 500, 1 }, { 11, 50, 1 }, { 1, 5, 1 }, { 1, 10, 1 }, { 1, 25, 1 }, { 1, 50, 1 }, { 1, 3, 2 },
      { 1, 10, 2 }, { 15, 100, 0 }, { 16, 10, 0 }, { 15, 50, 0 }, { 2, 1, 0 }, { 3, 1, 0 }, { 3, 10, 1 }, { 13, 1, 0 }, { 14, 1, 0 }, { 1, 5, 2 },
      { 20, 1, 0 }, { 21, 1, 0 }, { 22, 1, 0 }, { 23, 1, 0 }, { 23, 2, 1 }, { 23, 5, 1 }, { 22, 3, 1 }, { 21, 5, 1 }, { 17, 1, 0 }, { 17, 10, 1 },
      { 17, 50, 1 }, { 1, 100, 1 }, { 18, 1, 0 }, { 19, 1, 0 }, { 19, 10, 1 }, { 18, 5, 1 }, { 20, 3, 1 }, { 0, 10, 1 }, { 0, 50, 1 }, { 0, 100, 1 } };

   // the measures of the match just played (its cards, the result, the toss and the mode)
   void judgeMatch() {
      // At this point side is the chasing side, so side 1 means the opponent chased and the user
      // batted first.
      boolean first = this.side == 1;
      boolean won = this.resultCode == 0;
      // The user's runs are the first innings (target - 1) when batting first, otherwise score.
      int runs = first ? this.target - 1 : this.score;
      int[] m = new int[20];
      m[0] = 1;
      m[1] = won ? 1 : 0;
      m[2] = this.resultCode == 2 ? 1 : 0;
      m[3] = this.sideMatched ? 1 : 0;
      m[4] = runs;
      for(int i = 0; i < 11; ++i) {
         m[5] = Math.max(m[5], this.userCard[i][1]);
         m[6] += this.userCard[i][1] >= 50 ? 1 : 0;
         m[8] += this.userCard[i][11];
         m[9] = Math.max(m[9], this.userCard[i][11]);
         // Opponent batsmen out in ways 1 to 3 count toward measures 10 to 12.
         if(this.opponentCard[i][3] >= 1 && this.opponentCard[i][3] <= 3) {
            ++m[9 + this.opponentCard[i][3]];
         }
      }
      m[7] = this.userCard[10][1];
      m[13] = won && first ? 1 : 0;
      m[14] = won && !first ? 1 : 0;
      // A win batting first counts the run margin (160 against 150 gives 10); a win chasing counts
      // the wickets left (4 down gives 6).
      m[15] = won && first ? runs - this.score : 0;
      m[16] = won && !first ? 10 - this.wickets : 0;
      m[17] = this.mode != 0 && this.mode != 3 ? 1 : 0;
      m[19] = this.mode == 2 && won ? 1 : 0;
      this.judge(m, 0);
   }

   // the achievements of the measures first.. (values): counted into achievementTable[i][0], reached ones get achievementTable[i][1] 1;
   // kept in RMS, and all that a signed-in player reaches go to the server, whether or not this phone had them
   void judge(int[] values, int first) {
      StringBuffer added = new StringBuffer();
      for(int i = 0; i < 70; ++i) {
         int[] rule = ACHIEVEMENTS[i];
         // Only rules whose measure lies in first to first + values.length - 1 are judged, so
         // judge(new int[] { 1 }, 18) touches only measure 18.
         if(rule[0] < first || rule[0] >= first + values.length) {
            continue;
         }
         int value = values[rule[0] - first];
         // how 0 checks the value alone; 1 adds it to the stored count; 2 adds it too, but a zero
         // resets the run. Three wins in a row reach { 1, 3, 2 }, and a loss clears it.
         int count = rule[2] == 0 ? value : rule[2] == 2 && value == 0 ? 0 : this.achievementTable[i][0] + value;
         if(rule[2] != 0) {
            this.achievementTable[i][0] = count;
         }
         if(count >= rule[1]) {
            this.achievementTable[i][1] = 1;
            added.append(added.length() == 0 ? "" : ",").append(i);
         }
      }
      if(this.tadkaLinked && added.length() > 0) {
         this.network.enqueue(new StringBuffer().append(SERVER).append("achievements.jsp?uid=").append(this.renderer.tadkaUid).append("&add=").append(added).toString(), 0);
      }
      // After each call the whole table is written to record 1; a failure to store is ignored.
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         this.writeTable(new DataOutputStream(bytes), this.achievementTable);
         this.store("achievements", 1, bytes.toByteArray());
      }
      catch(Exception e) {
      }
   }

   // ---- online ----

   static final String SERVER = "http://www.studio.example/fb/cricket_j2me/";
   // the open challenge being answered (from the challenges list), null for one the user sends
   String challengeId;

   // keys of the loading, sign-in, Facebook, list and notice screens of the online flows
   boolean onlineKeys() {
      ScreenRenderer r = this.renderer;
      boolean fire = r.isKeyFire() || r.isKeyOk();
      switch(r.SCREEN) {
         case 20:
         case 30:
            if(this.requestState < 0 && r.SCREEN == 20) {
               // a failed request stops its flow on the network-error panel
               this.errorShown = true;
               this.flow = -1;
            }
            if(this.errorShown && (fire || r.isKeyBack())) {
               this.errorShown = false;
               this.requestState = 0;
               this.flow = -1;
               r.setScreen(3);
            }
            else if(r.SCREEN == 20 && this.requestState > 0 && this.flow == 38) {
               this.signIn();
            }
            else if(r.SCREEN == 20 && this.requestState > 0 && this.flow == 40 && this.leaderboardRank < 0) {
               this.leaderboardRank = number(this.responseBody);
            }
            else if(r.SCREEN == 20 && this.requestState > 0 && (this.flow == 10 || this.flow == 26 || this.flow == 36) && this.responseBody.equals("0")) {
               // the server refused the challenge or its answer
               r.pendingInfo = "";
               r.setScreen(36);
            }
            break;
         case 45:
            if(this.menuKeys()) {
               // The first item logs in (mode 1, name and password); the other signs up (mode 5,
               // name only).
               this.loginMode = r.selectedIndex == 0 ? 1 : 5;
               r.setScreen(46);
            }
            else if(r.isKeyBack()) {
               r.setScreen(3);
            }
            break;
         case 46:
            if(this.loginMode == 1 && (r.isKeyUp() || r.isKeyDown() || r.isKeyLeft() || r.isKeyRight())) {
               // With two fields, any arrow key switches between name and password, and the flags
               // keep exactly one of them active.
               this.activeField = 1 - this.activeField;
               this.nameField.setActive(this.activeField == 0);
               this.passField.setActive(this.activeField == 1);
            }
            else if(r.isKeyFire()) {
               (this.activeField == 0 ? this.nameField : this.passField).setMode((byte)2);
            }
            else if(r.isKeyOk()) {
               this.openWait(38);
               // Name and password are percent-encoded into the query, and sign-up sends an empty
               // password. The plain answer (id 2) is read by signIn through flow 38.
               this.network.enqueue(new StringBuffer().append(SERVER).append(this.loginMode == 1 ? "login" : "signup").append(".jsp?user=").append(urlEncode(this.nameField.getString())).append("&pass=").append(urlEncode(this.loginMode == 1 ? this.passField.getString() : "")).toString(), 2);
            }
            else if(r.isKeyBack()) {
               r.setScreen(45);
            }
            break;
         case 58:
            if(fire) {
               r.setScreen(46);
            }
            else if(r.isKeyBack()) {
               r.setScreen(45);
            }
            break;
         case 79:
            if(fire) {
               r.setScreen(45);
               r.selectedIndex = 0;
            }
            else if(r.isKeyBack()) {
               r.setScreen(3);
            }
            break;
         case 29:
            if(fire) {
               // Retry starts flow 19 again.
               this.openWait(19);
            }
            else if(r.isKeyBack()) {
               r.setScreen(3);
            }
            break;
         case 93:
            if(fire) {
               // Confirming the log-out clears the fb link state through disconnect.
               this.disconnect();
               r.setScreen(3);
            }
            else if(r.isKeyBack()) {
               r.setScreen(60);
            }
            break;
         case 43:
         case 48:
         case 55:
         case 62:
         case 70:
         case 92:
            this.listKeys(fire);
            break;
         case 66:
            if(fire) {
               this.lobbyAction = 2;
               this.openWait(29);
               // Accepting the challenge card requests the challenger's player data by
               // challengeFields[0], with an empty tadkaUID.
               this.showText(new StringBuffer().append(SERVER).append("getPlayerData.jsp?fbUID=").append(this.challengeFields[0]).append("&tadkaUID=").toString());
            }
            else if(r.isKeyBack()) {
               r.setScreen(43);
            }
            break;
         case 67:
            if(this.menuKeys()) {
               if(r.selectedIndex == 0) {
                  this.openWait(7);
                  this.showText(new StringBuffer().append(SERVER).append("getPlayerData.jsp?fbUID=").append(this.friendFbId).append("&tadkaUID=").append(this.friendTadkaUid).toString());
               }
               else {
                  r.setScreen(59);
               }
            }
            else if(r.isKeyBack()) {
               r.setScreen(48);
            }
            break;
         case 38:
            // In challenge mode (2) the lobby 69 comes next; in other modes the score goes
            // straight out as a challenge (flow 26).
            if(fire && this.mode == 2) {
               this.lobbyAction = 1;
               r.setScreen(69);
            }
            else if(fire) {
               this.sendChallenge(26);
            }
            else if(r.isKeyBack()) {
               r.setScreen(this.mode == 2 ? 48 : 3);
            }
            break;
         case 69:
            if(fire) {
               r.setScreen(9);
            }
            else if(r.isKeyBack()) {
               r.setScreen(3);
            }
            break;
         case 76:
            if(fire && this.mode == 2) {
               this.openWait(36);
               // Answering a received challenge posts the user's score against its id, then clears
               // the id so that a later match counts as a new challenge.
               this.network.enqueue(new StringBuffer().append(SERVER).append("answer.jsp?id=").append(this.challengeId).append("&uid=").append(r.tadkaUid).append("&score=").append(this.score).toString(), 2);
               this.challengeId = null;
            }
            else if(fire) {
               // Outside challenges, signed-in players go on to 90 after the result and other
               // players to the main menu.
               r.setScreen(this.tadkaLinked ? 90 : 3);
            }
            break;
         case 90:
            // A positive score opens flow 40, whose answer sets leaderboardRank; a zero score just
            // returns.
            if(fire && this.score > 0) {
               this.openWait(40);
            }
            else if(fire || r.isKeyBack()) {
               r.setScreen(3);
            }
            break;
         case 91:
            if(fire) {
               // confirmed is cleared before returning to the connect notice 38.
               this.confirmed = false;
               r.setScreen(38);
            }
            else if(r.isKeyBack()) {
               r.setScreen(3);
            }
            break;
         case 80:
            if(fire) {
               this.mode = 2;
               r.setScreen(48);
            }
            else if(r.isKeyBack()) {
               r.setScreen(3);
            }
            break;
         case 36:
         case 42:
         case 49:
         case 51:
         case 54:
         case 74:
         case 88:
            if(fire || r.isKeyBack()) {
               r.setScreen(3);
            }
            break;
         case 87:
            if(fire || r.isKeyBack()) {
               r.setScreen(60);
            }
            break;
         default:
            return false;
      }
      return true;
   }

   // not connected with Facebook: logged out, or the link refused
   void disconnect() {
      this.connected = false;
      this.renderer.fbAuthed = false;
      this.fbUid = null;
      this.playerName = null;
      this.fbLinked = 0;
   }

   // a list screen: rows of the answer, selectedListRow moves over them, scrollIndex is the first row shown
   void listKeys(boolean fire) {
      ScreenRenderer r = this.renderer;
      // The friends list (55) asks for its first 20 rows once, while friendsRequested stays true.
      if(r.SCREEN == 55 && !this.friendsRequested) {
         this.friendsRequested = true;
         this.startRequest(12, 0, 20);
      }
      String[][] rows = r.SCREEN == 70 ? r.parsedRows : this.listRows;
      // When the request failed or no answer has come yet, the only keys that work are fire and
      // back, which return to the main menu.
      if(this.requestState < 0 || rows == null) {
         if(fire || r.isKeyBack()) {
            this.requestState = 0;
            r.setScreen(3);
         }
         return;
      }
      // With no open challenges (screen 43 with no rows), screen 80 comes next, and it leads to
      // the friends list 48.
      if(r.SCREEN == 43 && rows.length == 0) {
         r.setScreen(80);
      }
      else if(r.isKeyUp() && this.selectedListRow > 0) {
         --this.selectedListRow;
      }
      else if(r.isKeyDown() && this.selectedListRow < rows.length - 1) {
         ++this.selectedListRow;
      }
      else if(r.SCREEN == 48 && r.isKeyOk()) {
         this.fbInviteSent = true;
         this.openWait(19);
      }
      else if(fire && rows.length > 0 && r.SCREEN == 43) {
         // Rows carry [0] an id, [1] a second id, [2] a name and [3] a number; for a challenge,
         // afterMatch uses [3] as the challenger's score.
         this.challengeId = rows[this.selectedListRow][0];
         this.challengerName = rows[this.selectedListRow][2];
         this.openWait(25);
         this.network.enqueue(new StringBuffer().append(SERVER).append("challengeInfo.jsp?id=").append(this.challengeId).toString(), 5);
      }
      else if(r.SCREEN == 55 && (fire || r.isKeyBack())) {
         // the friends of a new player, then on to the player's team
         this.openWait(8);
         // openWait sets the flow, and the screen is then switched from 20 to 30.
         r.setScreen(30);
      }
      else if(fire && rows.length > 0 && r.SCREEN == 48) {
         this.friendFbId = rows[this.selectedListRow][0];
         this.friendTadkaUid = rows[this.selectedListRow][1];
         this.friendName = rows[this.selectedListRow][2];
         this.challengerName = this.friendName;
         this.openWait(31);
         this.network.enqueue(new StringBuffer().append(SERVER).append("achievements.jsp?uid=").append(this.friendTadkaUid).toString(), 7);
      }
      else if(fire && rows.length > 0 && r.SCREEN == 70) {
         this.friendFbId = rows[this.selectedListRow][0];
         this.friendTadkaUid = rows[this.selectedListRow][1];
         this.opponentName = rows[this.selectedListRow][2];
         this.openWait(9);
         r.setScreen(30);
      }
      else if(fire || r.isKeyBack()) {
         // Leaving the friends list (48) or the player list (70) goes back to the modes menu 4;
         // the other lists go to the main menu.
         r.setScreen(r.SCREEN == 48 || r.SCREEN == 70 ? 4 : 3);
      }
      // The window of visibleRows follows the selection: with 4 rows shown, selecting row 6 from
      // scrollIndex 0 sets scrollIndex to 3.
      if(this.selectedListRow < this.scrollIndex) {
         this.scrollIndex = this.selectedListRow;
      }
      else if(this.selectedListRow >= this.scrollIndex + this.visibleRows) {
         this.scrollIndex = this.selectedListRow - this.visibleRows + 1;
      }
   }

   // the answer of the log-in or sign-up request: uid~name~token~, or 0 when refused
   void signIn() {
      ScreenRenderer r = this.renderer;
      String[] answer = fields(this.responseBody);
      // A refusal "0" splits into one field, so any answer with fewer than three fields shows the
      // sign-in error 58.
      if(answer.length < 3) {
         r.setScreen(58);
         return;
      }
      r.tadkaUid = answer[0];
      r.tadkaName = answer[1];
      r.tadkaToken = answer[2];
      r.tadkaPass = this.loginMode == 1 ? this.passField.getString() : "";
      this.tadkaLinked = true;
      // The account's saved settings are requested right away (answer id 4).
      this.syncAccount((byte)1, 0);
      if(this.loginMode == 5) {
         // a new account is linked with Facebook at once: the link's answer leads to 55
         r.lastResultCode = 0;
         this.openWait(19);
      }
      else {
         this.openWait(8);
         r.setScreen(30);
      }
   }

   // posts the user's runs as a challenge to the friend and counts it (achievements); the flow shows that it went
   void sendChallenge(int flow) {
      ScreenRenderer r = this.renderer;
      this.challengeSent = true;
      // pendingInfo holds the text that sendFbNotification later posts and clears.
      r.pendingInfo = new StringBuffer().append(r.tadkaName).append(this.getString(880)).toString();
      this.openWait(flow);
      this.network.enqueue(new StringBuffer().append(SERVER).append("challenge.jsp?uid=").append(r.tadkaUid).append("&to=").append(this.friendFbId).append("&score=").append(this.score).toString(), 2);
      // Counts measure 18, a challenge sent, once per call.
      this.judge(new int[] { 1 }, 18);
   }

   // after the match summary of an online match (modes 1 and 2): score becomes the user's runs and target the runs to
   // beat plus one (in a received challenge the challenger's posted score); a challenge the user sends is posted,
   // otherwise the result shows (and a received challenge is answered from there)
   void afterMatch() {
      // When the opponent chased, the first innings (target - 1) was the user's, so the two values
      // swap: the user 150 first and the opponent 140 chasing give score 150 and target 141.
      if(this.side == 1) {
         int runs = this.target - 1;
         this.target = this.score + 1;
         this.score = runs;
      }
      if(this.mode == 2 && this.challengeId != null) {
         // For an answered challenge, the target is the challenger's posted score plus one, taken
         // from field [3] of the selected row.
         this.target = number(this.listRows[this.selectedListRow][3]) + 1;
      }
      if(this.mode == 2 && this.challengeId == null) {
         this.sendChallenge(10);
      }
      else {
         this.renderer.setScreen(76);
      }
   }

   // the screens that ScreenRenderer has no painter for: the lists and the notices 66, 67 and 69
   void paintOnline() {
      ScreenRenderer r = this.renderer;
      r.drawBackground();
      switch(r.SCREEN) {
         case 43:
         case 48:
         case 55:
         case 62:
         case 70:
         case 92:
            this.paintList();
            break;
         case 66:
            this.paintNotice(this.getString(275), new StringBuffer().append(this.challengerName).append(this.getString(881)).append(this.challengerLevel).append(this.getString(882)).append(this.challengeFields[3]).toString());
            break;
         case 67:
            this.paintNotice(this.friendName, new StringBuffer().append(this.getString(883)).append(this.listRows[this.selectedListRow][3]).append(this.getString(884)).append(this.achievementCount).toString());
            r.drawMenuItems(this.graphics, 885, 886, 20, r.scrollOffset, -1);
            break;
         case 69:
            if(this.lobbyAction == 1) {
               this.paintNotice(this.getString(275), new StringBuffer().append(this.getString(887)).append(this.friendName).append(this.getString(888)).toString());
            }
            else {
               this.paintNotice(this.getString(275), new StringBuffer().append(this.getString(889)).append(this.challengerName).append(this.getString(890)).append(this.listRows[this.selectedListRow][3]).append(this.getString(312)).toString());
            }
            break;
         default:
            break;
      }
   }

   void paintNotice(String title, String text) {
      ScreenRenderer r = this.renderer;
      r.drawTitle(title);
      // A 200-pixel rounded panel centred vertically; the text starts 15 pixels inside it.
      r.drawRoundPanel(10, (this.getHeight() >> 1) - 100, this.getWidth() - 20, 200, 150, 10);
      r.drawWrappedText(text, this.getWidth() >> 1, this.getWidth() - 40, 5, (this.getHeight() >> 1) - 85, 17, 7);
   }

   void paintList() {
      ScreenRenderer r = this.renderer;
      String[][] rows = r.SCREEN == 70 ? r.parsedRows : this.listRows;
      r.drawTitle(this.getString(r.SCREEN == 43 ? 2 : r.SCREEN == 92 ? 3 : r.SCREEN == 62 ? 891 : r.SCREEN == 70 ? 892 : 893));
      r.drawRoundPanel(10, 60, this.getWidth() - 20, 240, 150, 10);
      // A failure shows string 304, a pending answer (null rows) 197 and an empty list 894.
      if(this.requestState < 0 || rows == null || rows.length == 0) {
         r.drawWrappedText(this.getString(this.requestState < 0 ? 304 : rows == null ? 197 : 894), this.getWidth() >> 1, this.getWidth() - 40, 5, 150, 17, 7);
         return;
      }
      for(int i = this.scrollIndex; i < rows.length && i < this.scrollIndex + this.visibleRows; ++i) {
         // Rows sit 55 pixels apart from y 75, so four rows fit the 240-pixel panel.
         int y = 75 + (i - this.scrollIndex) * 55;
         StringBuffer line = new StringBuffer();
         // Columns shown: 0 to 2 on screen 92, 1 to 3 on 62, and 2 to 3 elsewhere.
         for(int column = r.SCREEN == 92 ? 0 : r.SCREEN == 62 ? 1 : 2; column <= (r.SCREEN == 92 ? 2 : 3); ++column) {
            line.append(rows[i][column]).append("  ");
         }
         if(i == this.selectedListRow) {
            // Frame 3 of mainSheet marks the selected row.
            this.mainSheet.drawFrame(this.graphics, 3, 48, y - 2, 0);
         }
         r.drawWrappedText(line.toString(), 60, this.getWidth() - 80, 1, y, 20, i == this.selectedListRow ? 10 : 9);
      }
   }

   // the answer to a request: id 1 showText, 2 plain, 3 the roster, 4 settings, 5 challenge card,
   // 6/11/12/24 lists, 7 achievements; 0 needs no answer
   public void onHttpResult(int code, int id, String body) {
      // Any status other than 200, or a missing body, marks the request as failed without storing
      // anything.
      if(code != HttpConnection.HTTP_OK || body == null) {
         this.requestState = -1;
         return;
      }
      body = body.trim();
      // Settings (id 4) set soundOn from soundSetting and leave requestState as it was; an id-0
      // answer changes nothing at all.
      if(id == 4) {
         this.renderer.parseSettings(body);
         this.soundOn = this.renderer.soundSetting == 1;
      }
      else if(id != 0) {
         if(id == 3) {
            try {
               this.renderer.parseRoster(body);
               this.renderer.computeAverages(this.playerRecords);
            }
            catch(RuntimeException e) {
               // A roster that does not parse counts as a failed request.
               this.requestState = -1;
               return;
            }
         }
         else if(id == 1) {
            if(this.flow == 8 || this.flow == 4) {
               // a profile: its team fills empty slots, a player without a team gets an empty one
               this.resetSelection();
            }
            this.renderer.responseText = body;
            if(this.flow == 41) {
               this.listRows = rows(body);
            }
         }
         else if(id == 5) {
            this.challengeFields = fields(body);
         }
         else if(id == 6) {
            this.renderer.parsedRows = rows(body);
            this.listRows = this.renderer.parsedRows;
         }
         else if(id == 7) {
            this.achievementCount = number(body);
            // The id-7 answer is count~rest: "3~x" gives achievementCount 3 and achievementIds
            // "x".
            this.achievementIds = body.substring(body.indexOf('~') + 1);
         }
         else if(id > 7) {
            this.listRows = rows(body);
         }
         this.responseBody = body;
         // A challenge card with fewer than 4 fields counts as failed; requestState is set last,
         // after the fields it announces.
         this.requestState = id == 5 && this.challengeFields.length < 4 ? -1 : 1;
      }
   }

   public void showText(String url) {
      this.network.enqueue(url, 1);
   }

   // a list of the server: type 6 players with a team, 11 open challenges, 12 friends, 24 closed challenges
   public void startRequest(int type, int start, int count) {
      this.requestState = 0;
      // A null list marks a pending answer for listKeys and paintList. Type 6 fills parsedRows and
      // the other types fill listRows, and the type is also the answer id.
      this.responseBody = null;
      this.selectedListRow = 0;
      this.scrollIndex = 0;
      if(type == 6) {
         this.renderer.parsedRows = null;
      }
      else {
         this.listRows = null;
      }
      this.network.enqueue(new StringBuffer().append(SERVER).append("list.jsp?type=").append(type).append("&uid=").append(this.renderer.tadkaUid).append("&fbUID=").append(this.fbUid).append("&start=").append(start).append("&count=").append(count).toString(), type);
   }

   // Facebook connect for the signed-in TadkaLive user; parseStatus reads the answer
   public void connectFacebook() {
      this.network.enqueue(new StringBuffer().append(SERVER).append("fbconnect.jsp?TUID=").append(this.renderer.tadkaUid).toString(), 2);
   }

   // fbUID~fbName~: the Facebook id (null when refused), the name into playerName
   public String parseStatus(String body) {
      String[] answer = fields(body == null ? "" : body.trim());
      // An empty id or the literal "null" means the link was refused, and then no field is
      // changed.
      if(answer.length < 2 || answer[0].length() == 0 || answer[0].equals("null")) {
         return null;
      }
      this.playerName = answer[1];
      this.connected = true;
      this.fbLinked = 1;
      return answer[0];
   }

   // a notice waiting for the friend (a challenge sent) goes out on Facebook
   public void sendFbNotification() {
      ScreenRenderer r = this.renderer;
      // Only a connected player with pending text posts it, but pendingInfo is cleared either way,
      // so a notice goes out at most once.
      if(this.connected && r.pendingInfo.length() > 0) {
         this.network.enqueue(new StringBuffer().append(SERVER).append("notify.jsp?from=").append(this.fbUid).append("&to=").append(this.friendFbId).append("&msg=").append(urlEncode(r.pendingInfo)).toString(), 0);
      }
      r.pendingInfo = "";
   }

   // the user's 15 and budget to the signed-in account
   public void uploadAccount(byte kind, int value) {
      if(!this.tadkaLinked) {
         return;
      }
      StringBuffer url = new StringBuffer().append(SERVER).append("saveTeam.jsp?uid=").append(this.renderer.tadkaUid).append("&fbUID=").append(this.fbUid).append("&avatar=").append(this.avatar).append("&seed=").append(this.seed).append("&budget=").append(this.budget).append("&team=");
      for(int i = 0; i < 15; ++i) {
         // team lists the 15 slot values of column 0, comma-separated, with 1000 for an empty
         // slot.
         url.append(i == 0 ? "" : ",").append(this.userRecords[i][0]);
      }
      this.network.enqueue(url.toString(), 0);
   }

   // the saved settings of the signed-in account: value 0 reads them (parseSettings), 1 saves them
   public void syncAccount(byte kind, int value) {
      ScreenRenderer r = this.renderer;
      if(!this.tadkaLinked) {
         return;
      }
      if(value == 0) {
         this.network.enqueue(new StringBuffer().append(SERVER).append("settings.jsp?uid=").append(r.tadkaUid).toString(), 4);
      }
      else {
         this.network.enqueue(new StringBuffer().append(SERVER).append("saveSettings.jsp?uid=").append(r.tadkaUid).append("&avatar=").append(this.avatar).append("&seed=").append(this.seed).append("&flags=").append(r.defaultFlags).append("&a=").append(r.soundSetting).append("&b=").append(r.settingB).toString(), 0);
      }
   }

   // screen 69 of a challenge the user sends: the friend's team, a new challenge
   public void openLobby() {
      // A null challengeId makes afterMatch send a new challenge instead of answering one.
      this.challengeId = null;
      this.openTeams();
   }

   // screen 69 of a challenge: the other player's team into the opponent's rows
   public void openTeams() {
      this.renderer.parsePlayerRecord();
   }

   // fields of an answer, each ended by '~'
   static String[] fields(String text) {
      int count = 0;
      for(int i = text.indexOf('~'); i >= 0; i = text.indexOf('~', i + 1)) {
         ++count;
      }
      // A trailing piece without '~' is one more field: "a~b" and "a~b~" both give [a, b], and ""
      // gives none.
      String[] fields = new String[count + (text.length() > 0 && !text.endsWith("~") ? 1 : 0)];
      int start = 0;
      for(int i = 0; i < fields.length; ++i) {
         int end = text.indexOf('~', start);
         fields[i] = text.substring(start, end < 0 ? text.length() : end);
         start = end + 1;
      }
      return fields;
   }

   // the number before the first '~' (0 when there is none)
   static int number(String text) {
      try {
         // The text is trimmed only when it has no '~'. Anything that does not parse is 0: "12~x"
         // gives 12, "abc" gives 0.
         return Integer.parseInt(text.indexOf('~') < 0 ? text.trim() : text.substring(0, text.indexOf('~')));
      }
      catch(NumberFormatException e) {
         return 0;
      }
   }

   // a list answer: n~ then n rows of 4 fields
   static String[][] rows(String body) {
      String[] fields = fields(body);
      // The row count is the smaller of the announced n and the complete groups of 4 after it:
      // "2~a~b~c~d~" has one full group, so one row; a negative n gives none.
      String[][] rows = new String[Math.max(0, Math.min(number(body), (fields.length - 1) / 4))][];
      for(int i = 0; i < rows.length; ++i) {
         rows[i] = new String[] { fields[1 + i * 4], fields[2 + i * 4], fields[3 + i * 4], fields[4 + i * 4] };
      }
      return rows;
   }

   // percent-encodes the UTF-8 bytes of the text
   public static String urlEncode(String text) {
      StringBuffer encoded = new StringBuffer();
      byte[] bytes;
      try {
         bytes = text.getBytes("UTF-8");
      }
      catch(UnsupportedEncodingException e) {
         // Falls back to the platform's default encoding if UTF-8 is not supported.
         bytes = text.getBytes();
      }
      for(int i = 0; i < bytes.length; ++i) {
         // Bytes are masked to 0 to 255, so non-ASCII text encodes byte by byte: é becomes %C3%A9.
         // Only letters, digits, '-', '_' and '.' pass through unchanged, and a space gives %20.
         char c = (char)(bytes[i] & 0xff);
         if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
            encoded.append(c);
         }
         else {
            encoded.append('%').append("0123456789ABCDEF".charAt((c >> 4) & 15)).append("0123456789ABCDEF".charAt(c & 15));
         }
      }
      return encoded.toString();
   }
}
