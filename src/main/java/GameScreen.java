import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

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
   int modeFlag;
   int dataType = 1;
   int animFrame;
   int animTick2;
   boolean soundOn = true;
   int mode = -1;
   int nextScreen = -1;
   int nextScreenAlt;
   int lastError;
   String responseBytes;
   String responseText2;
   boolean busy;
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
   int visibleRows = 4;
   int pausedScreen;

   // sprites
   Sprite2[] sprites;
   SpriteSheet sprites2;
   AnimatedSprite[] sprites3;
   SpriteSheet iconSet;
   Image levelImage;

   // roster and team
   int itemCount = 135;
   String[][] names = new String[135][2];
   short[][] playerRecords = new short[135][18];
   String[][] cellLabels = new String[15][1];
   short[][] cellStats = new short[15][18];
   String[][] opponentShortNames = new String[15][1];
   short[][] labelsStats = new short[15][18];
   int kind;
   int pageIndex;
   int levelCount;
   int timeLeft;
   boolean editing;
   boolean fromTeamEdit;
   int itemCount2;
   int baseRow;
   int batOption;
   int ballOption;
   int seedB;
   int extraCount;

   // match and tournament
   byte currentPlayer;
   byte difficultyA;
   byte difficultyB;
   int[][] batsmenStats = new int[11][14];
   int[][] bowlerStats = new int[11][14];
   int[][] cursorTable = new int[11][19];
   int[][][] bowlingTable;
   int[][][] nodes;
   int[][][] battingTable;
   int innings;
   int pairIndex;
   int lastStage;
   int pendingScreenAfter;
   int side;
   int levelIndex;
   int fillLevel;
   int bonus;
   boolean bonusShown;
   int duckCount;
   int maxCycles;
   int maxOvers = 4;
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
   int playerSide;
   int rolledSide;
   boolean sideMatched;
   int phase2;
   boolean newMatch;

   // online
   Overlay nameField;
   Overlay passField;
   int loginMode;
   int activeTab;
   boolean editName;
   boolean editUid;
   boolean inputReady;
   boolean loginReady;
   boolean connected;
   boolean tadkaLinked;
   String tadkaTokenGuard;
   int fbLinked;
   String fbUid;
   long fbUidStored;
   String playerName;
   String friendFbId;
   String opponentFbId;
   String opponentName;
   String challengerName;
   String achievementKey;
   String defaultName;
   String rawName;
   String extraToken;
   String friendsText;
   String achievementCode = "";
   int achievementCount;
   int[][] scoreTable = new int[70][2];
   String[][] friendList = new String[0][4];
   String[] configFields;
   int selectedRow2;
   int rowCount;
   boolean confirmed;
   boolean confirmedFlag;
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
   int lastAngle;
   int bestScore;
   int maxValue;
   int currentValue;

   public GameScreen(MIDlet midlet) {
      this.midlet = midlet;
      this.modeFlag = "1".equals(midlet.getAppProperty("Online")) ? 1 : 0;
      this.version = midlet.getAppProperty("MIDlet-Version");
      if(this.version == null) {
         this.version = "1.0";
      }
      this.renderer = new ScreenRenderer(this);
      this.renderer.tadkaName = "-";
      this.charTable = this.renderer.charTable;
      this.audio = new SoundPlayer(this);
      this.network = new HttpFetcher(this, this);
      this.load();
   }

   // what runIntro does not load: fonts, images, buttons, arrows and icons
   void load() {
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
         this.animFrame = (int)(now - start);
         this.tick();
         long wait = 40L - (System.currentTimeMillis() - now);
         try {
            Thread.sleep(wait > 5L ? wait : 5L);
         }
         catch(InterruptedException e) {
         }
      }
   }

   void tick() {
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
            r.drawMenuMiddle();
            break;
         case 4:
            r.drawMenuBottom();
            break;
         case 5:
         case 9:
         case 26:
            r.drawMatchIntro();
            break;
         case 8:
         case 19:
            r.drawPlayerCard();
            break;
         case 10:
            r.drawSettings();
            break;
         case 11:
            r.drawSpinnerScreen();
            break;
         case 14:
            r.drawMenuWithHint();
            break;
         case 20:
            r.updateFlow();
            break;
         case 24:
            r.drawTeamSummary();
            break;
         case 25:
            r.drawStatusCards();
            break;
         case 27:
            r.drawMenuLower();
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
            r.drawResultPanel();
            break;
         case 42:
            r.drawResultText();
            break;
         case 45:
            r.drawMenuBackground();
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
            r.drawLeaderboard();
            break;
         case 60:
            r.drawMenuTop();
            break;
         case 71:
            r.drawPlayerList();
            break;
         case 74:
            r.drawShareNotice();
            break;
         case 75:
            r.drawMatchHeader();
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
            r.drawTeamSelect();
            break;
         case 83:
            r.drawHelpPanel();
            break;
         case 84:
         case 85:
            r.drawBackground();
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

   // soft keys: menuFocus 0 is the left (ok) label; menuSize 1, 2, 3 the right one (back, exit, menu)
   void paintSoftKeys() {
      ScreenRenderer r = this.renderer;
      if(r.SCREEN == 0 || r.spriteSets[7] == null) {
         return;
      }
      this.setFontSet(r.spriteSets[7]);
      int y = this.getHeight() - this.getFontHeight() - 4;
      if(r.menuFocus == 0) {
         this.drawString(this.graphics, this.getString(840), 6, y, 20);
      }
      if(r.menuSize > 0) {
         String label = this.getString(840 + r.menuSize);
         this.drawString(this.graphics, label, this.getWidth() - 6 - this.stringWidth(label), y, 20);
      }
   }

   public void fillColorRect(int color, int x, int y, int width, int height) {
      this.graphics.setColor(color);
      this.graphics.fillRect(x, y, width, height);
   }

   public void paintOverlay(Graphics g) {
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
      return low + this.random.nextInt(high - low + 1);
   }

   public Image resizeImage(Image source, int width, int height) {
      if(source == null) {
         return null;
      }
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

   // the ball-by-ball view (screens 13, 16, 21, 35, 86) is not built: its calls do nothing
   public void showPrompt(int id) {
   }

   public void setView(int x, int y) {
   }

   void exit() {
      this.running = false;
      this.network.shutdown();
      this.midlet.notifyDestroyed();
   }

   // ---- keys and touch ----

   void handleInput() {
      ScreenRenderer r = this.renderer;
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
            if(fire || r.isKeyTwentySeven()) {
               r.setScreen(3);
            }
            break;
         case 3:
            if(this.menuKeys()) {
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
               }
               else if(item == 1 || item == 2) {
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
            if(r.selectedIndex < this.scrollIndex) {
               this.scrollIndex = r.selectedIndex;
            }
            else if(r.selectedIndex > this.scrollIndex + 2) {
               this.scrollIndex = r.selectedIndex - 2;
            }
            break;
         default:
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
         r.selectedIndex = r.previousIndex(r.menuItemCount);
      }
      else if(r.isKeyDown()) {
         r.selectedIndex = r.nextIndex(r.menuItemCount);
      }
      return r.isKeyFire() || r.isKeyOk() || r.isKeyTwentySeven();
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
         r.setScreen(5);
      }
      else if(r.selectedIndex == 1) {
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

   // the loading screen 20 runs the flow nextScreen
   void openWait(int flow) {
      this.nextScreen = flow;
      this.renderer.stageTimer = 0;
      this.lastError = 0;
      this.busy = false;
      this.responseBytes = null;
      this.renderer.setScreen(20);
   }

   protected void pointerPressed(int x, int y) {
      ScreenRenderer r = this.renderer;
      if(y > this.getHeight() - 40 && x < 120) {
         this.handleKey((byte)21);
      }
      else if(y > this.getHeight() - 40 && x > this.getWidth() - 120) {
         this.handleKey((byte)3);
      }
      else if(r.menuItemCount > 0 && (r.SCREEN == 3 || r.SCREEN == 4 || r.SCREEN == 14 || r.SCREEN == 27 || r.SCREEN == 45 || r.SCREEN == 60)) {
         r.selectMenuItemAt(x, y);
      }
      else if(!this.builderTouch(x, y)) {
         this.handleKey((byte)10);
      }
   }

   // ---- team builder ----

   boolean builderKeys() {
      return false;
   }

   boolean builderTouch(int x, int y) {
      return false;
   }

   public String[][] getRows(int kind) {
      return this.renderer.groupAList;
   }

   public void paintCompare() {
   }

   // the 15 of team difficultyA into the user's rows, of team difficultyB into the opponent's
   public void loadRowsA(short[][] records, String[][] names) {
      for(int i = 0; i < 15; ++i) {
         this.cellLabels[i][0] = names[this.difficultyA * 15 + i][1];
         System.arraycopy(records[this.difficultyA * 15 + i], 0, this.cellStats[i], 0, 18);
      }
   }

   public void loadRowsB(short[][] records, String[][] names) {
      for(int i = 0; i < 15; ++i) {
         this.opponentShortNames[i][0] = names[this.difficultyB * 15 + i][1];
         System.arraycopy(records[this.difficultyB * 15 + i], 0, this.labelsStats[i], 0, 18);
      }
   }

   public void resetSelection() {
   }

   // ---- match and tournament ----

   boolean matchKeys() {
      return false;
   }

   public void resetTables() {
   }

   public void applyMove(int result, int stage) {
   }

   public void resetMatch() {
   }

   public void syncState(int a, int b) {
   }

   public void saveProgress(int a, int b) {
   }

   public void drawRow(int row, int y) {
   }

   public void drawTotals(int y) {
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
            if(this.lastError < 0 && r.SCREEN == 20) {
               // a failed request stops its flow on the network-error panel
               this.busy = true;
               this.nextScreen = -1;
            }
            if(this.busy && (fire || r.isKeyBack())) {
               this.busy = false;
               this.lastError = 0;
               this.nextScreen = -1;
               r.setScreen(3);
            }
            else if(r.SCREEN == 20 && this.lastError > 0 && this.nextScreen == 38) {
               this.signIn();
            }
            else if(r.SCREEN == 20 && this.lastError > 0 && this.nextScreen == 40 && this.lastAngle < 0) {
               this.lastAngle = number(this.responseBytes);
            }
            else if(r.SCREEN == 20 && this.lastError > 0 && (this.nextScreen == 10 || this.nextScreen == 26 || this.nextScreen == 36) && this.responseBytes.equals("0")) {
               // the server refused the challenge or its answer
               r.pendingInfo = "";
               r.setScreen(36);
            }
            break;
         case 45:
            if(this.menuKeys()) {
               this.loginMode = r.selectedIndex == 0 ? 1 : 5;
               r.setScreen(46);
            }
            else if(r.isKeyBack()) {
               r.setScreen(3);
            }
            break;
         case 46:
            if(this.loginMode == 1 && (r.isKeyUp() || r.isKeyDown() || r.isKeyLeft() || r.isKeyRight())) {
               this.activeTab = 1 - this.activeTab;
               this.nameField.setActive(this.activeTab == 0);
               this.passField.setActive(this.activeTab == 1);
            }
            else if(r.isKeyFire()) {
               (this.activeTab == 0 ? this.nameField : this.passField).setMode((byte)2);
            }
            else if(r.isKeyOk()) {
               this.openWait(38);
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
               this.openWait(19);
            }
            else if(r.isKeyBack()) {
               r.setScreen(3);
            }
            break;
         case 93:
            if(fire) {
               this.connected = false;
               r.fbAuthed = false;
               this.fbUid = null;
               this.playerName = null;
               this.fbLinked = 0;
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
               this.showText(new StringBuffer().append(SERVER).append("getPlayerData.jsp?fbUID=").append(this.configFields[0]).append("&tadkaUID=").toString());
            }
            else if(r.isKeyBack()) {
               r.setScreen(43);
            }
            break;
         case 67:
            if(this.menuKeys()) {
               if(r.selectedIndex == 0) {
                  this.openWait(7);
                  this.showText(new StringBuffer().append(SERVER).append("getPlayerData.jsp?fbUID=").append(this.friendFbId).append("&tadkaUID=").append(this.opponentFbId).toString());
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
               this.network.enqueue(new StringBuffer().append(SERVER).append("answer.jsp?id=").append(this.challengeId).append("&uid=").append(r.tadkaUid).append("&score=").append(this.levelIndex).toString(), 2);
               this.challengeId = null;
            }
            else if(fire) {
               r.setScreen(this.tadkaLinked ? 90 : 3);
            }
            break;
         case 90:
            if(fire && this.levelIndex > 0) {
               this.openWait(40);
            }
            else if(fire || r.isKeyBack()) {
               r.setScreen(3);
            }
            break;
         case 91:
            if(fire) {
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
         case 87:
         case 88:
            if(fire || r.isKeyBack()) {
               r.setScreen(3);
            }
            break;
         default:
            return false;
      }
      return true;
   }

   // a list screen: rows of the answer, selectedRow2 moves over them, scrollIndex is the first row shown
   void listKeys(boolean fire) {
      ScreenRenderer r = this.renderer;
      if(r.SCREEN == 55 && !this.loginReady) {
         this.loginReady = true;
         this.startRequest(12, 0, 20);
      }
      String[][] rows = r.SCREEN == 70 ? r.parsedRows : this.friendList;
      if(this.lastError < 0 || rows == null) {
         if(fire || r.isKeyBack()) {
            this.lastError = 0;
            r.setScreen(3);
         }
         return;
      }
      if(r.SCREEN == 43 && rows.length == 0) {
         r.setScreen(80);
      }
      else if(r.isKeyUp() && this.selectedRow2 > 0) {
         --this.selectedRow2;
      }
      else if(r.isKeyDown() && this.selectedRow2 < rows.length - 1) {
         ++this.selectedRow2;
      }
      else if(r.SCREEN == 48 && r.isKeyOk()) {
         this.fbInviteSent = true;
         this.openWait(19);
      }
      else if(fire && rows.length > 0 && r.SCREEN == 43) {
         this.challengeId = rows[this.selectedRow2][0];
         this.challengerName = rows[this.selectedRow2][2];
         this.openWait(25);
         this.network.enqueue(new StringBuffer().append(SERVER).append("challengeInfo.jsp?id=").append(this.challengeId).toString(), 5);
      }
      else if(r.SCREEN == 55 && (fire || r.isKeyBack())) {
         // the friends of a new player, then on to the player's team
         this.openWait(8);
         r.setScreen(30);
      }
      else if(fire && rows.length > 0 && r.SCREEN == 48) {
         this.friendFbId = rows[this.selectedRow2][0];
         this.opponentFbId = rows[this.selectedRow2][1];
         this.achievementKey = rows[this.selectedRow2][2];
         this.challengerName = this.achievementKey;
         this.openWait(31);
         this.network.enqueue(new StringBuffer().append(SERVER).append("achievements.jsp?uid=").append(this.opponentFbId).toString(), 7);
      }
      else if(fire && rows.length > 0 && r.SCREEN == 70) {
         this.friendFbId = rows[this.selectedRow2][0];
         this.opponentFbId = rows[this.selectedRow2][1];
         this.opponentName = rows[this.selectedRow2][2];
         this.openWait(9);
         r.setScreen(30);
      }
      else if(fire || r.isKeyBack()) {
         r.setScreen(r.SCREEN == 48 || r.SCREEN == 70 ? 4 : 3);
      }
      if(this.selectedRow2 < this.scrollIndex) {
         this.scrollIndex = this.selectedRow2;
      }
      else if(this.selectedRow2 >= this.scrollIndex + this.visibleRows) {
         this.scrollIndex = this.selectedRow2 - this.visibleRows + 1;
      }
   }

   // the answer of the log-in or sign-up request: uid~name~token~, or 0 when refused
   void signIn() {
      ScreenRenderer r = this.renderer;
      String[] answer = fields(this.responseBytes);
      if(answer.length < 3) {
         r.setScreen(58);
         return;
      }
      r.tadkaUid = answer[0];
      r.tadkaName = answer[1];
      r.tadkaToken = answer[2];
      r.tadkaPass = this.loginMode == 1 ? this.passField.getString() : "";
      this.tadkaLinked = true;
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

   // posts the user's runs as a challenge to the friend; the flow shows that it went
   void sendChallenge(int flow) {
      ScreenRenderer r = this.renderer;
      this.confirmedFlag = true;
      r.pendingInfo = new StringBuffer().append(r.tadkaName).append(this.getString(880)).toString();
      this.openWait(flow);
      this.network.enqueue(new StringBuffer().append(SERVER).append("challenge.jsp?uid=").append(r.tadkaUid).append("&to=").append(this.friendFbId).append("&score=").append(this.levelIndex).toString(), 2);
   }

   // after the match summary of an online match (modes 1 and 2): a challenge the user sends is posted,
   // otherwise the result shows (and a received challenge is answered from there)
   void afterMatch() {
      if(this.mode == 2 && this.challengeId == null) {
         this.sendChallenge(10);
      }
      else {
         this.renderer.setScreen(76);
      }
   }

   // the screens without a first-commit painter: the lists and the notices 66, 67 and 69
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
            this.paintNotice(this.getString(275), new StringBuffer().append(this.challengerName).append(this.getString(881)).append(this.bestScore).append(this.getString(882)).append(this.configFields[3]).toString());
            break;
         case 67:
            this.paintNotice(this.achievementKey, new StringBuffer().append(this.getString(883)).append(this.friendList[this.selectedRow2][3]).append(this.getString(884)).append(this.achievementCount).toString());
            r.drawMenuItems(this.graphics, 885, 886, 20, r.scrollOffset, -1);
            break;
         case 69:
            if(this.lobbyAction == 1) {
               this.paintNotice(this.getString(275), new StringBuffer().append(this.getString(887)).append(this.achievementKey).append(this.getString(888)).toString());
            }
            else {
               this.paintNotice(this.getString(275), new StringBuffer().append(this.getString(889)).append(this.challengerName).append(this.getString(890)).append(this.friendList[this.selectedRow2][3]).append(this.getString(312)).toString());
            }
            break;
         default:
            break;
      }
   }

   void paintNotice(String title, String text) {
      ScreenRenderer r = this.renderer;
      r.drawTitle(title);
      r.drawRoundPanel(10, (this.getHeight() >> 1) - 100, this.getWidth() - 20, 200, 150, 10);
      r.drawWrappedText(text, this.getWidth() >> 1, this.getWidth() - 40, 5, (this.getHeight() >> 1) - 85, 17, 7);
   }

   void paintList() {
      ScreenRenderer r = this.renderer;
      String[][] rows = r.SCREEN == 70 ? r.parsedRows : this.friendList;
      r.drawTitle(this.getString(r.SCREEN == 43 ? 2 : r.SCREEN == 92 ? 3 : r.SCREEN == 62 ? 891 : r.SCREEN == 70 ? 892 : 893));
      r.drawRoundPanel(10, 60, this.getWidth() - 20, 240, 150, 10);
      if(this.lastError < 0 || rows == null || rows.length == 0) {
         r.drawWrappedText(this.getString(this.lastError < 0 ? 304 : rows == null ? 197 : 894), this.getWidth() >> 1, this.getWidth() - 40, 5, 150, 17, 7);
         return;
      }
      for(int i = this.scrollIndex; i < rows.length && i < this.scrollIndex + this.visibleRows; ++i) {
         int y = 75 + (i - this.scrollIndex) * 55;
         StringBuffer line = new StringBuffer();
         for(int column = r.SCREEN == 92 ? 0 : r.SCREEN == 62 ? 1 : 2; column <= (r.SCREEN == 92 ? 2 : 3); ++column) {
            line.append(rows[i][column]).append("  ");
         }
         if(i == this.selectedRow2) {
            this.sprites2.drawFrame(this.graphics, 3, 48, y - 2, 0);
         }
         r.drawWrappedText(line.toString(), 60, this.getWidth() - 80, 1, y, 20, i == this.selectedRow2 ? 10 : 9);
      }
   }

   // the answer to a request: id 1 showText, 2 plain, 3 the roster, 4 settings, 5 challenge card,
   // 6/11/12/24 lists, 7 achievements; 0 needs no answer
   public void onHttpResult(int code, int id, String body) {
      if(code != 200 || body == null) {
         this.lastError = -1;
         return;
      }
      body = body.trim();
      if(id == 4) {
         this.renderer.parseSettings(body);
      }
      else if(id != 0) {
         // (id 3, the roster: the builder's branch, stored and flagged like the others below)
         if(id == 1) {
            this.renderer.responseText = body;
            if(this.nextScreen == 41) {
               this.friendList = rows(body);
            }
         }
         else if(id == 5) {
            this.configFields = fields(body);
         }
         else if(id == 6) {
            this.renderer.parsedRows = rows(body);
            this.friendList = this.renderer.parsedRows;
         }
         else if(id == 7) {
            this.achievementCount = number(body);
            this.achievementCode = body.substring(body.indexOf('~') + 1);
         }
         else if(id > 7) {
            this.friendList = rows(body);
         }
         this.responseBytes = body;
         this.lastError = id == 5 && this.configFields.length < 4 ? -1 : 1;
      }
   }

   public void showText(String url) {
      this.network.enqueue(url, 1);
   }

   // a list of the server: type 6 players with a team, 11 open challenges, 12 friends, 24 closed challenges
   public void startRequest(int type, int start, int count) {
      this.lastError = 0;
      this.responseBytes = null;
      this.selectedRow2 = 0;
      this.scrollIndex = 0;
      if(type == 6) {
         this.renderer.parsedRows = null;
      }
      else {
         this.friendList = null;
      }
      this.network.enqueue(new StringBuffer().append(SERVER).append("list.jsp?type=").append(type).append("&uid=").append(this.renderer.tadkaUid).append("&fbUID=").append(this.fbUid).append("&start=").append(start).append("&count=").append(count).toString(), type);
   }

   // Facebook connect for the signed-in TadkaLive user; parseStatus reads the answer
   public void sendFriendRequest() {
      this.network.enqueue(new StringBuffer().append(SERVER).append("fbconnect.jsp?TUID=").append(this.renderer.tadkaUid).toString(), 2);
   }

   // fbUID~fbName~: the Facebook id (null when refused), the name into playerName
   public String parseStatus(String body) {
      String[] answer = fields(body == null ? "" : body.trim());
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
      StringBuffer url = new StringBuffer().append(SERVER).append("saveTeam.jsp?uid=").append(this.renderer.tadkaUid).append("&fbUID=").append(this.fbUid).append("&avatar=").append(this.baseRow).append("&seed=").append(this.seedB).append("&budget=").append(this.timeLeft).append("&team=");
      for(int i = 0; i < 15; ++i) {
         url.append(i == 0 ? "" : ",").append(this.cellStats[i][0]);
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
         this.network.enqueue(new StringBuffer().append(SERVER).append("saveSettings.jsp?uid=").append(r.tadkaUid).append("&avatar=").append(this.baseRow).append("&seed=").append(this.seedB).append("&flags=").append(r.defaultFlags).append("&a=").append(r.settingA).append("&b=").append(r.settingB).toString(), 0);
      }
   }

   // screen 69 of a challenge the user sends: the friend's team, a new challenge
   public void openLobby() {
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
         return Integer.parseInt(text.indexOf('~') < 0 ? text.trim() : text.substring(0, text.indexOf('~')));
      }
      catch(NumberFormatException e) {
         return 0;
      }
   }

   // a list answer: n~ then n rows of 4 fields
   static String[][] rows(String body) {
      String[] fields = fields(body);
      String[][] rows = new String[Math.max(0, Math.min(number(body), (fields.length - 1) / 4))][];
      for(int i = 0; i < rows.length; ++i) {
         rows[i] = new String[] { fields[1 + i * 4], fields[2 + i * 4], fields[3 + i * 4], fields[4 + i * 4] };
      }
      return rows;
   }

   public static String urlEncode(String text) {
      StringBuffer encoded = new StringBuffer();
      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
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
