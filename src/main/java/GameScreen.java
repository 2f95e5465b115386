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
      else if(item == 1) {
         this.mode = 2;
         r.setScreen(43);
      }
      else if(item == 2) {
         this.openWait(41);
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

   // the string shown under the card after a refused pick or save, 0 none
   int builderNotice;

   // screens 8 and 19: up/down the slot, left/right the candidate and page, fire picks, ok saves
   boolean builderKeys() {
      ScreenRenderer r = this.renderer;
      if(r.SCREEN != 8 && r.SCREEN != 19) {
         return false;
      }
      if(r.isKeyLeft() || r.isKeyRight()) {
         this.builderNotice = 0;
      }
      if(r.isKeyUp()) {
         this.showSlot(r.previousIndex(15));
      }
      else if(r.isKeyDown()) {
         this.showSlot(r.nextIndex(15));
      }
      else if(r.isKeyLeft()) {
         if(r.spare4 > 0) {
            --r.spare4;
         }
         else if(this.pageIndex > 0) {
            this.turnPage(-1);
            r.spare4 = this.pageRows() - 1;
         }
      }
      else if(r.isKeyRight()) {
         if(r.spare4 < this.pageRows() - 1) {
            ++r.spare4;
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
         for(int slot = 0; slot < 15; ++slot) {
            if(this.cellStats[slot][0] == 1000) {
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
      if(x < 200 && y >= 45 && y < 315) {
         this.showSlot((y - 45) / 18);
      }
      else if(x >= 440 && y >= 50 && y < 290) {
         if((y - 50) / 24 < this.pageRows()) {
            r.spare4 = (y - 50) / 24;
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
      return kind == 0 ? r.groupAList : kind == 1 ? r.groupDList : kind == 2 ? r.groupCList : kind == 3 ? r.groupBList : r.combinedList;
   }

   // the candidates on the current page (the combined list pads each role to whole pages)
   int pageRows() {
      String[][] rows = this.getRows(this.kind);
      int count = 0;
      while(count < 10 && this.pageIndex * 10 + count < rows.length && rows[this.pageIndex * 10 + count][0] != null) {
         ++count;
      }
      return count;
   }

   void turnPage(int step) {
      if(this.pageIndex + step >= 0 && this.pageIndex + step < this.levelCount) {
         this.renderer.spare4 = 0;
         this.pageIndex += step;
      }
   }

   // the slot's candidates from their first page
   void showSlot(int slot) {
      ScreenRenderer r = this.renderer;
      r.spare4 = 0;
      this.pageIndex = 0;
      this.kind = slot < 5 ? 0 : slot < 7 ? slot - 4 : slot < 11 ? 3 : 4;
      r.selectedIndex = slot;
      this.levelCount = (this.getRows(this.kind).length + 9) / 10;
      this.builderNotice = 0;
   }

   // the candidate into the slot for its price; the player it replaces gives his price back
   void pick() {
      ScreenRenderer r = this.renderer;
      int slot = r.selectedIndex;
      int index = Integer.parseInt(this.getRows(this.kind)[this.pageIndex * 10 + r.spare4][0]);
      int money = this.timeLeft + (this.cellStats[slot][0] != 1000 ? this.cellStats[slot][4] : 0);
      if(this.playerRecords[index][4] > money) {
         this.builderNotice = 845;
         return;
      }
      this.builderNotice = 0;
      this.timeLeft = money - this.playerRecords[index][4];
      System.arraycopy(this.playerRecords[index], 0, this.cellStats[slot], 0, 18);
      this.cellLabels[slot][0] = this.names[index][1];
      r.rebuildGroupLists();
      this.levelCount = (this.getRows(this.kind).length + 9) / 10;
      if(this.pageIndex >= this.levelCount) {
         r.spare4 = 0;
         this.pageIndex = this.levelCount - 1;
      }
      if(r.spare4 >= this.pageRows()) {
         r.spare4 = this.pageRows() - 1;
      }
   }

   // the 15 slots on the left, the page of candidates on the right; drawPlayerCard adds the card in the middle
   public void paintCompare() {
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
         this.setFontSet(r.spriteSets[this.cellStats[slot][0] == 1000 ? 3 : 6]);
         this.drawString(this.graphics, this.cellLabels[slot][0], 8, y + 4, 20);
         if(this.cellStats[slot][0] != 1000) {
            this.drawPrice(this.cellStats[slot][4], 192, y + 4);
         }
      }
      String[][] rows = this.getRows(this.kind);
      for(int i = 0; i < this.pageRows(); ++i) {
         int index = Integer.parseInt(rows[this.pageIndex * 10 + i][0]);
         int y = 50 + i * 24;
         if(i == r.spare4) {
            this.fillColorRect(0x599401, 442, y, 196, 22);
         }
         this.setFontSet(r.spriteSets[6]);
         this.drawString(this.graphics, this.names[index][1], 448, y + 6, 20);
         this.drawPrice(this.playerRecords[index][4], 632, y + 6);
      }
      this.setFontSet(r.spriteSets[3]);
      this.drawString(this.graphics, new StringBuffer().append(this.pageIndex + 1).append("/").append(this.levelCount).toString(), 540, 300, 17);
      if(this.pageIndex > 0) {
         r.drawArrowIcon(1, 460, 300);
      }
      if(this.pageIndex < this.levelCount - 1) {
         r.drawArrowIcon(2, 610, 300);
      }
      if(this.builderNotice != 0) {
         r.drawWrappedText(this.getString(this.builderNotice), 320, 220, 2, 200, 17, 7);
      }
   }

   void drawPrice(int price, int right, int y) {
      String text = new StringBuffer().append("$").append(price).toString();
      this.drawString(this.graphics, text, right - this.stringWidth(text), y, 20);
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

   // an empty team (id 1000 in each slot, the slot's role as its label), the guest's budget, all players offered
   public void resetSelection() {
      for(int slot = 0; slot < 15; ++slot) {
         this.cellStats[slot][0] = 1000;
         this.cellLabels[slot][0] = this.getString(slot < 5 ? 192 : slot == 5 ? 191 : slot == 6 ? 194 : slot < 11 ? 193 : 195);
      }
      this.timeLeft = 300;
      this.renderer.rebuildGroupLists();
      this.showSlot(0);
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

   boolean onlineKeys() {
      return false;
   }

   // after the match summary of an online match (modes 1 and 2)
   void afterMatch() {
      this.renderer.setScreen(3);
   }

   void paintOnline() {
      this.renderer.drawBackground();
   }

   public void onHttpResult(int code, int id, String body) {
      if(code == 200 && body != null) {
         this.responseBytes = body;
         this.lastError = 1;
         if(id == 3) {
            try {
               this.renderer.parseRoster(body.trim());
               this.renderer.computeAverages(this.playerRecords);
            }
            catch(RuntimeException e) {
               this.lastError = -1;
            }
         }
      }
      else {
         this.lastError = -1;
      }
   }

   public void showText(String url) {
      this.network.enqueue(url, 1);
   }

   public void startRequest(int type, int start, int count) {
   }

   public void sendFriendRequest() {
   }

   public String parseStatus(String body) {
      return null;
   }

   public void sendFbNotification() {
   }

   public void uploadAccount(byte kind, int value) {
   }

   public void syncAccount(byte kind, int value) {
   }

   public void openLobby() {
   }

   public void openTeams() {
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
