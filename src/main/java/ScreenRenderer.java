/*
 * Draws every menu, scorecard, table, notice and loading screen of the game onto the shared
 * Graphics held by the GameScreen, and switches between those screens. setScreen records the new
 * screen id, resets per-screen state and picks the soft keys; the paint methods then read almost
 * all of their data (cards, fixtures, standings, flow, requestState, responseBody) from the
 * GameScreen. drawWaitScreen and updateFlow run once per frame while a request is pending: they
 * advance flowTimer, poll requestState and responseBody until a reply or a timeout, and then move
 * to the next screen. Replies are '$'-terminated records of '~'-separated fields. parseProfile,
 * parsePlayerRecord, parseSettings and parseRoster decode them, and parseRoster feeds the per-role
 * lists that buildCombinedList lays out in pages of ten. drawWrappedText is the common
 * word-wrapping text painter behind most notices and menus.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Paintable and Drawable, which supply the static tables read here: groupLayout,
 * defaultPalette, defaultMap and levelTable.
 */
public class ScreenRenderer implements Paintable, Drawable {

    /**
     * All drawing goes through game.graphics, so translate and setClip calls here change the
     * shared context. Every method that translates pairs each shift with an opposite one before it
     * returns.
     */
    GameScreen game;
    /**
     * Id of the screen being shown, set only by setScreen. drawTitle and drawWrappedText change
     * their layout depending on it.
     */
    public int SCREEN = 0;
    /**
     * Soft-key codes. -1 means no key; setSoftKeys and clearSoftKeys are the only methods in this
     * class that change them.
     */
    int leftSoftKey = -1;
    int rightSoftKey = -1;
    public Image splashImage;
    public Image overlayImage;
    public Image altBackground;
    public Image background;
    public Image centerImage;
    Sprite2[] sprites;
    /**
     * Eleven font sprite sets indexed by font style. drawWrappedText selects entries 3 and 5 to
     * 10, and the other methods pick entries 3, 6, 7 and 10 directly.
     */
    public Sprite2[][] spriteSets = new Sprite2[11][];
    public Sprite2[] spriteRow;
    SpriteSheet arrowSprite;
    AnimatedSprite[] buttons;
    public Sprite2[] teamLogos;
    SpriteSheet portraitSprite;
    public static int tickCount = 0;
    public int selectedTab = 0;
    public String charTable = "_!,#+()$&@\"'*?,.|01ABCabc2DEFdef3GHIghi4JKLjkl5MNOmno6PQRSpqrs7TUVtuv8WXYZwxyz9";
    public StringBuffer textBuffer;
    public StringBuffer altTextBuffer;
    public byte phase = 0;
    byte stateA = 0;
    byte stateB = -2;
    byte stateC = 0;
    /**
     * Nine rows of four values each. computeAverages fills columns 1 to 3 and stores their mean in
     * column 0; drawStatBars reads the row for game.pickedTeam.
     */
    public int[][] averages = new int[9][4];
    /**
     * Frame counter for runIntro. It runs from 0 to 100 and is reset to 0 when the intro hands
     * over to screen 1.
     */
    public int introTick;
    int spare6 = 0;
    IntroRunner introRunner;
    Image trophyImage;
    public int flagC = 0;
    String tadkaUid;
    String tadkaName;
    String tadkaPass;
    String tadkaExtra;
    String tadkaToken;
    /**
     * Holds GameScreen.currentScreen as it was before the latest setScreen call. Cases 45, 46 and
     * 48 branch on which screen was left.
     */
    int previousScreen;
    int spare5 = 0;
    boolean spareFlagA;
    boolean saveFailed;
    boolean ready;
    /**
     * Set while the user goes on without a linked account. It changes the title portrait, the
     * wait-screen branches and the targets chosen in flow 1.
     */
    boolean guestMode;
    /**
     * Incremented each time linking fails and screen 29 is shown. It selects message 237 instead
     * of the first-attempt text in the save, share and retry notices.
     */
    public byte retryCount;
    /**
     * Profile reply decoded by parseProfile. It is the value of this field, not game.responseBody,
     * so it must hold a '~' before parseProfile runs.
     */
    String responseText = "";
    byte welcomed;
    /**
     * Frame counter shared by drawWaitScreen and updateFlow. Their branches act at fixed counts
     * such as 10, 25, 50, 150, 200, 250, 300 and 500, and most transitions reset it to 0.
     */
    int flowTimer;
    int spare = 0;
    /**
     * Score rows decoded in flow 6, each holding four strings. game.rowCount holds how many rows
     * were filled.
     */
    String[][] parsedRows;
    /**
     * Reset to -1 by setScreen. In flow 18 a value of 0 sends replies "1", "3", "4" and "5" to
     * screen 55 instead of starting play.
     */
    byte lastResultCode = -1;
    boolean pendingFlag;
    /**
     * Set when flow 18 gets reply "3". Later, flows 16 and 48 take the already-linked path instead
     * of starting a new link.
     */
    boolean fbAuthed;
    /**
     * Set once an account link has been confirmed. drawWaitScreen and flow 16 then parse the
     * profile directly instead of rebuilding the team picker.
     */
    boolean skipLogin;
    /**
     * Default string that column 2 of parseSettings overwrites.
     */
    String defaultFlags = "111111111111111111111111111111111";
    String pendingInfo = "";
    int soundSetting = 1;
    int settingB = 1;
    /**
     * First three characters of the last roster payload, taken by parseRoster.
     */
    String rosterTag;
    public int chosenSide;
    public int spare2 = 0;
    public int spare3 = 1;
    /**
     * Per-role player lists built from playerRecords column 17: 0 goes to batsmenList, 1 to
     * bowlersList, -1 to keepersList and 2 to allRoundersList. Each row holds the player's index
     * into game.names as a decimal string, then the player's name.
     */
    public String[][] batsmenList;
    public String[][] bowlersList;
    public String[][] keepersList;
    public String[][] allRoundersList;
    /**
     * Paged view of all four role lists. Each role starts on a multiple of 10, and rows of a
     * partly filled page stay null (see buildCombinedList).
     */
    public String[][] combinedList;
    int batsmenCount;
    int bowlersCount;
    int allRoundersCount;
    int keepersCount;
    /**
     * One past the last filled row of combinedList, or 0 after a rebuild that found no players.
     */
    int combinedEnd;
    /**
     * Highlighted row for menus and lists. previousIndex and nextIndex wrap it, and
     * selectMenuItemAt sets it from a touch.
     */
    public int selectedIndex = 0;
    public int candidateRow = 0;
    /**
     * Number of menu rows. setScreen resets it to 0 before each screen's case, and it picks the
     * first row's y in drawMenuItems and selectMenuItemAt.
     */
    public int menuItemCount;
    int textAnchor = 20;
    /**
     * When 0 or more, setSoftKeys clears both soft keys before applying the new state.
     */
    int pendingMenuFocus = -1;
    static int charWidth;
    static int fontHeight;
    public static int lineFontHeight;
    /**
     * First wrapped line shown by drawWrappedText. Every call clamps this one field, so a call
     * whose text fits in maxLines resets it to 0 for later calls.
     */
    public int scrollOffset = 0;
    int textX = 10;
    /**
     * Pixel step between wrapped lines. Any drawWrappedText call with font style 3 or 5 to 10 sets
     * it to 20, and nothing here sets it back to 18.
     */
    int lineSpacing = 18;
    /**
     * Index of the last line produced by the latest drawWrappedText call, or -1 for empty text.
     */
    int lastLineIndex = -1;
    int textPad = 8;

    /**
     * Only stores the GameScreen. splashImage, spriteSets, buttons, arrowSprite and the other
     * image fields are not set here and must be assigned before the draw methods run.
     */
    public ScreenRenderer(GameScreen game) {
        this.game = game;
    }

    /**
     * Called once per frame. Ticks 0 to 100 clear the screen black and draw the splash image, with
     * loading spread over single ticks (0, 50, 65) so that no one frame does all the work. After
     * tick 100 the method builds the name-entry overlay and moves to screen 1.
     */
    public void runIntro() {
        if (introTick <= 100) {
            game.graphics.setColor(0);
            game.graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
            switch (introTick) {
                case 0:
                    // Only when modeFlag is 1 is the game-data request queued, and only on the
                    // very first tick.
                    if (game.modeFlag == 1) {
                        String url = new StringBuffer().append("http://www.studio.example/fb/cricket_j2me/getCricketData.jsp?type=").append(game.dataType).toString();
                        game.network.enqueue(url, 3);
                    }
                    break;
                case 50:
                    // The null check makes the load happen once, even if the intro runs again.
                    if (teamLogos == null) {
                        teamLogos = Resources.loadSprites(8193);
                        portraitSprite = Resources.loadSheet(8192);
                        portraitSprite.setSprites(teamLogos);
                    }
                    break;
                case 65:
                    // Loads the main sheet and builds the shared animated sprites once. drawToss,
                    // drawWaitScreen and updateFlow read animatedSprites[0], [1] and [3] later.
                    if (game.sprites == null) {
                        game.sprites = Resources.loadSprites(20481);
                        game.mainSheet = Resources.loadSheet(20480);
                        game.mainSheet.setSprites(game.sprites);
                        
                        // Frames 90 and 19 are replaced with faded copies drawn at alpha 50 and
                        // 150. The copies live in game.sprites and are used from then on.
                        game.sprites[90] = game.sprites[90].fadedCopy(115);
                        game.sprites[90].setAlpha(50);
                        
                        game.sprites[19] = game.sprites[19].fadedCopy(115);
                        game.sprites[19].setAlpha(150);
                        
                        game.animatedSprites = new AnimatedSprite[4];
                        
                        game.animatedSprites[0] = new AnimatedSprite();
                        game.animatedSprites[0].setSheet(game.mainSheet);
                        game.animatedSprites[0].setAnimation(1);
                        
                        game.animatedSprites[1] = new AnimatedSprite();
                        game.animatedSprites[1].setSheet(game.mainSheet);
                        game.animatedSprites[1].setAnimation(9);
                        
                        game.animatedSprites[2] = new AnimatedSprite();
                        game.animatedSprites[2].setSheet(game.mainSheet);
                        game.animatedSprites[2].setAnimation(9);
                        
                        game.animatedSprites[3] = new AnimatedSprite();
                        game.animatedSprites[3].setSheet(game.mainSheet);
                        game.animatedSprites[3].setAnimation(9);
                    }
                    break;
                default:
                    break;
            }
            // Anchor 3 is HCENTER|VCENTER, so the splash image is centred on the screen.
            game.graphics.drawImage(splashImage, getScreenWidth() >> 1, getScreenHeight() >> 1, 3);
            introTick++;
        } else {
            // Resetting introTick lets a later intro start from tick 0 again.
            introTick = 0;
            try {
                game.nameField = new Overlay(game, (byte) 0, (byte) 0, 0, 10);
            } catch (Exception e) {
            }
            // Positions and sizes the name field for screen 1. Case 46 of setScreen moves it again
            // depending on loginMode.
            game.nameField.setPosition(180, 105);
            game.nameField.setSize(80, 150);
            setScreen(1);
        }
    }

    public void drawBackground() {
        // Fills a fixed 240 by 400 area using whatever colour was last set, then draws the
        // background at the top-left (anchor 20 is TOP|LEFT).
        game.graphics.fillRect(0, 0, 240, 400);
        game.graphics.drawImage(background, 0, 0, 20);
    }

    public void drawAltBackground() {
        game.graphics.fillRect(0, 0, 240, 400);
        game.graphics.drawImage(altBackground, 0, 0, 20);
    }

    public void drawOverlay() {
        game.graphics.setColor(0);
        game.graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        game.graphics.drawImage(overlayImage, getScreenWidth() >> 1, getScreenHeight() >> 1, 3);
    }

    public void drawCenterImage() {
        game.graphics.drawImage(centerImage, getScreenWidth() >> 1, getScreenHeight() >> 1, 3);
    }

    public int getScreenWidth() {
        return game.getWidth();
    }

    public int getScreenHeight() {
        return game.getHeight();
    }

    /**
     * Batting scorecard for the side given by game.side (0 is the user's card, 1 the opponent's).
     * It draws 11 rows and a totals line. Overs come from balls bowled, column 9 of the other
     * side's card; for example, 45 balls shows as "7.3". Extras are columns 12 and 13 of that same
     * card, and the total shown is runs plus extras.
     */
    public void drawBattingCard() {
        drawBackground();
        int portraitIndex = -1;
        if (game.side == 0) {
            portraitIndex = 10 + game.userTeam;
        } else {
            portraitIndex = 10 + game.opponentTeam;
        }
        portraitSprite.drawFrame(game.graphics, portraitIndex, 0, 27, 0);
        drawTitle(game.getString(278));
        game.setFontSet(spriteSets[6]);
        int extras = 0;
        int sumBalls = 0;
        int sumRuns = 0;
        int wicketCount = 0;
        for (int row = 0; row < 11; row++) {
            int rowWidth = 300;
            int rowHeight = 18;
            int headColor = 4343366;
            game.fillColorRect(headColor, 170, 57 + 22 * row, rowWidth, rowHeight);
            game.fillColorRect(0, 417, 57 + 22 * row, 50, rowHeight);
            game.graphics.setColor(0);
            game.graphics.drawRect(170, 57 + 22 * row, rowWidth, rowHeight);
            game.drawRow(row, 60 + 22 * row);
            // A row counts toward runs if column 3 is non-zero or it is the current or away
            // batter's row. It counts as a wicket only if column 3 is not 17, -1 or 0.
            if (game.side == 0 && (game.userCard[row][3] != 0 || (row == game.currentRow || row == game.awayRow))) {
                sumRuns += game.userCard[row][1];
                if ((game.userCard[row][3] != 17) && (game.userCard[row][3] != -1) && (game.userCard[row][3] != 0)) {
                    wicketCount++;
                }
            } else if (game.side == 1 && (game.opponentCard[row][3] != 0 || (row == game.currentRow || row == game.awayRow))) {
                sumRuns += game.opponentCard[row][1];
                if ((game.opponentCard[row][3] != 17) && (game.opponentCard[row][3] != -1) && (game.opponentCard[row][3] != 0)) {
                    wicketCount++;
                }
            }
            // The loop covers columns 9 to 12 but only acts at 9 (balls) and 12 (columns 12 and
            // 13, extras), reading the other side's card.
            for (int columnIndex = 9; columnIndex < 13; columnIndex++) {
                if (game.side == 0) {
                    if (columnIndex == 9) {
                        sumBalls += game.opponentCard[row][columnIndex];
                    } else if (columnIndex == 12) {
                        extras += game.opponentCard[row][12] + game.opponentCard[row][13];
                    }
                } else if (game.side == 1) {
                    if (columnIndex == 9) {
                        sumBalls += game.userCard[row][columnIndex];
                    } else if (columnIndex == 12) {
                        extras += game.userCard[row][12] + game.userCard[row][13];
                    }
                }
            }
        }
        game.mainSheet.drawFrame(game.graphics, 92, 170, 300, 0);
        game.mainSheet.drawFrame(game.graphics, 91, 190, 321, 0);
        game.drawString(game.graphics, new StringBuffer().append(game.getString(590)).append("-").append(sumBalls / 6).append(".").append(sumBalls % 6).toString(), 180, 302, 20);
        game.drawString(game.graphics, new StringBuffer().append(game.getString(591)).append("-").append(extras).toString(), 260, 302, 20);
        game.drawString(game.graphics, game.getString(372), 210, 323, 20);
        // Once wickets reach 10 the "/wickets" suffix is dropped, so 10 wickets for 180 shows just
        // "180".
        if (wicketCount < 10) {
            game.drawString(game.graphics, new StringBuffer().append(sumRuns + extras).append("/").append(wicketCount).toString(), 350, 323, 20);
        } else {
            game.drawString(game.graphics, new StringBuffer().append(sumRuns + extras).toString(), 350, 323, 20);
        }
    }

    /**
     * Chooses the portrait first. Side 0 shows the opponent's avatar, or the opponent's team in
     * modes 0 and 2; side 1 shows the user's avatar or team. game.drawTotals then draws the rows
     * below y 80.
     */
    public void drawBowlingCard() {
        drawBackground();
        int portraitIndex = -1;
        if (game.side == 0) {
            portraitIndex = 10 + game.opponentAvatar;
            if (game.mode == 0 || game.mode == 2) {
                portraitIndex = 10 + game.opponentTeam;
            }
        } else {
            portraitIndex = 10 + game.avatar;
            if (game.mode == 0 || game.mode == 2) {
                portraitIndex = 10 + game.userTeam;
            }
        }
        portraitSprite.drawFrame(game.graphics, portraitIndex, 0, 27, 0);
        drawTitle(game.getString(279));
        int baseY = 80;
        game.drawTotals(baseY);
    }

    /**
     * The shown player is row pageIndex * 10 + candidateRow of the current role list; for example,
     * page 2 and row 3 gives row 23. The player's name and the short label for selectedIndex go
     * into the wrapped text, and the budget is drawn at the top right.
     */
    public void drawPlayerCard() {
        int barBase = 123;
        String[][] playerRows = game.getRows(game.kind);
        int playerIndex = game.pageIndex * 10 + candidateRow;
        game.paintBuilder();
        game.graphics.translate(200, 0);
        game.iconSet.drawFrame(game.graphics, 35, 0, 0, 0);
        game.graphics.translate(-200, 0);
        game.setFontSet(spriteSets[6]);
        drawWrappedText(game.getString(214), getScreenWidth() >> 1, 220, 5, barBase, 17, 6);
        drawWrappedText(new StringBuffer().append(game.userShortNames[selectedIndex][0]).toString(), getScreenWidth() >> 1, 220, 5, barBase + 17, 17, 6);
        drawWrappedText(game.getString(215), getScreenWidth() >> 1, 220, 5, barBase + 29, 17, 6);
        drawWrappedText(new StringBuffer().append(playerRows[playerIndex][1]).toString(), getScreenWidth() >> 1, 220, 5, barBase + 29 + 12, 17, 6);
        game.setFontSet(spriteSets[6]);
        game.drawString(game.graphics, new StringBuffer().append("$").append(game.budget).toString(), 195, 10, 20);
    }

    /**
     * Draws four bars 53 px apart. Each bar is averages value * 38 / 100 pixels wide, so a value
     * of 80 gives a 30 px bar. The bars sit at y 150 in modes 0 and 3 and at y 217 otherwise.
     */
    public void drawStatBars() {
        int barX = 220;
        int barY = 217;
        if (game.mode == 0 || game.mode == 3) {
            barY = 150;
        }
        for (int idx = 0; idx < 4; idx++) {
            game.graphics.setColor(89, 148, 1);
            if (idx == 0) {
                game.graphics.fillRect(barX + idx * 53, barY, (averages[game.pickedTeam][0] * 38) / 100, 8);
            }
            if (idx == 1) {
                game.graphics.fillRect(barX + idx * 53, barY, (averages[game.pickedTeam][1] * 38) / 100, 8);
            }
            if (idx == 2) {
                game.graphics.fillRect(barX + idx * 53, barY, (averages[game.pickedTeam][2] * 38) / 100, 8);
            }
            if (idx == 3) {
                game.graphics.fillRect(barX + idx * 53, barY, (averages[game.pickedTeam][3] * 38) / 100, 8);
            }
        }
    }

    /**
     * rawStats holds 15 rows per team for 9 teams. Team t averages rows t*15 to t*15+10 (for
     * example, team 2 uses rows 30 to 40) for columns 1 to 3, using integer division by 11. Column
     * 0 is the truncated mean of those three averages. rawStats needs at least 131 rows.
     */
    public void computeAverages(short[][] rawStats) {
        for (int playerIdx = 0; playerIdx < 9; playerIdx++) {
            int sum1 = 0;
            int sum2 = 0;
            int sum3 = 0;
            for (int slot = playerIdx * 15; slot < (playerIdx * 15) + 11; slot++) {
                sum1 += rawStats[slot][1];
                sum2 += rawStats[slot][2];
                sum3 += rawStats[slot][3];
            }
            averages[playerIdx][1] = sum1 / 11;
            averages[playerIdx][2] = sum2 / 11;
            averages[playerIdx][3] = sum3 / 11;
            averages[playerIdx][0] = (averages[playerIdx][1] + averages[playerIdx][2] + averages[playerIdx][3]) / 3;
        }
    }

    /**
     * Sets black first, so fillPanel draws a black panel at the given alpha.
     */
    public void drawPanel(int x, int y, int width, int height, int alpha) {
        game.graphics.setColor(0);
        game.fillPanel(game.graphics, x, y, width, height, alpha);
    }

    /**
     * Team overview. The title and portrait appear only in modes 0 and 3, and the footer and
     * button appear only while game.tadkaTokenGuard is null. The vertical shifts of 50 and 30 are
     * undone in reverse order before the method returns.
     */
    public void drawTeams() {
        drawBackground();
        int portraitY = 50;
        String title = "";
        if (game.tadkaTokenGuard == null) {
            drawFooter(game.getString(136));
        }
        if (game.mode == 0 || game.mode == 3) {
            title = game.getString(93 + game.pickedTeam);
        }
        drawTitle(title);
        game.graphics.translate(0, 50);
        drawPanel(190, 10, 260, 240, 150);
        if (game.mode == 0 || game.mode == 3) {
            portraitSprite.drawFrame(game.graphics, game.pickedTeam, getScreenWidth() >> 1, portraitY, 0);
        }
        String name = "";
        // When game.playerName is null, empty or the text "null", tadkaName is shown instead, so
        // tadkaName must not be null at that point.
        if (game.playerName == null || game.playerName.equals("") || game.playerName.equals("null")) {
            name = new StringBuffer().append(tadkaName.toUpperCase()).append(game.getString(238)).toString();
        } else {
            name = new StringBuffer().append(game.playerName.toUpperCase()).append(game.getString(238)).toString();
        }
        game.setFontSet(spriteSets[6]);
        game.graphics.translate(0, 30);
        game.graphics.translate(200, 0);
        game.mainSheet.drawFrame(game.graphics, 10, 0, 0, 0);
        game.graphics.translate(-200, 0);
        drawStatBars();
        game.graphics.translate(0, -30);
        if (game.tadkaTokenGuard == null) {
            buttons[0].setFrame(game.animFrame);
            buttons[0].setX((getScreenWidth() >> 1) - 90);
            buttons[0].setY(72);
            buttons[0].setFlip(0);
            buttons[0].paint(game.graphics);
        }
        game.graphics.translate(0, -50);
    }

    /**
     * Side 0 names the opponent team and side 1 names the user team, followed by game.target and
     * game.ballsLeft wrapped between strings 613 to 615.
     */
    public void drawTarget() {
        drawBackground();
        drawTitle(game.getString(548));
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 120, getScreenWidth() - 20, 280, 150, 10);
        String winner = "";
        if (game.side == 0) {
            winner = game.getString(93 + game.opponentTeam);
        } else {
            winner = game.getString(93 + game.userTeam);
        }
        drawWrappedText(new StringBuffer().append(winner).append(game.getString(613)).append(game.target).append(game.getString(614)).append(game.ballsLeft).append(game.getString(615)).toString(), getScreenWidth() >> 1, getScreenWidth() - 50, 2, (getScreenHeight() >> 1) + 10, 17, 7);
    }

    /**
     * Match summary: both totals, then the top scorer and top bowler of each side, then a result
     * line. Side 0 puts game.score and game.wickets on the user line and shows target - 1 with
     * firstInningsWickets as the opponent's total; side 1 swaps the two.
     */
    public void drawScorecard() {
        drawBackground();
        drawTitle(game.getString(570));
        drawPanel(100, 60, 440, 240, 150);
        int baseY = 60;
        game.setFontSet(spriteSets[6]);
        game.mainSheet.drawFrame(game.graphics, 95, (getScreenWidth() >> 1) - 80, 75, 0);
        game.drawString(game.graphics, new StringBuffer().append(game.getString(83 + game.fixtures[game.stage][game.fixtureIndex][0])).append(" Vs ").append(game.getString(83 + game.fixtures[game.stage][game.fixtureIndex][1])).toString(), getScreenWidth() >> 1, 78, 17);
        baseY -= 20;
        String userTotal = "";
        String opponentTotal = "";
        if (game.side == 0) {
            if (game.wickets < 10) {
                userTotal = new StringBuffer().append(game.score).append("/").append(game.wickets).toString();
            } else {
                userTotal = new StringBuffer().append(game.score).toString();
            }
            if (game.firstInningsWickets < 10) {
                opponentTotal = new StringBuffer().append(game.target - 1).append("/").append(game.firstInningsWickets).toString();
            } else {
                opponentTotal = new StringBuffer().append(game.target - 1).toString();
            }
        } else {
            if (game.firstInningsWickets < 10) {
                userTotal = new StringBuffer().append(game.target - 1).append("/").append(game.firstInningsWickets).toString();
            } else {
                userTotal = new StringBuffer().append(game.target - 1).toString();
            }
            if (game.wickets < 10) {
                opponentTotal = new StringBuffer().append(game.score).append("/").append(game.wickets).toString();
            } else {
                opponentTotal = new StringBuffer().append(game.score).toString();
            }
        }
        int topRunsA = 0;
        int topRunsB = 0;
        int topScorerA = 0;
        int topScorerB = 0;
        int topWicketsA = 0;
        int topWicketsB = 0;
        int topBowlerA = -1;
        int topBowlerB = -1;
        int fewestA = 100;
        int fewestB = 100;
        int fallbackBowlerA = -1;
        int fallbackBowlerB = -1;
        // The strict comparisons keep the first row on ties. If nobody scored, row 0 is the top
        // scorer; if nobody took a wicket, the top bowler stays -1 and the row with the lowest
        // column 10 is used as the fallback.
        for (int rowIdx = 0; rowIdx < 11; rowIdx++) {
            if (game.userCard[rowIdx][1] > topRunsA) {
                topRunsA = game.userCard[rowIdx][1];
                topScorerA = rowIdx;
            }
            if (game.opponentCard[rowIdx][1] > topRunsB) {
                topRunsB = game.opponentCard[rowIdx][1];
                topScorerB = rowIdx;
            }
            if (game.userCard[rowIdx][11] > topWicketsA) {
                topWicketsA = game.userCard[rowIdx][11];
                topBowlerA = rowIdx;
            }
            if (game.opponentCard[rowIdx][11] > topWicketsB) {
                topWicketsB = game.opponentCard[rowIdx][11];
                topBowlerB = rowIdx;
            }
            if (fewestA > game.userCard[rowIdx][10]) {
                fewestA = game.userCard[rowIdx][10];
                fallbackBowlerA = rowIdx;
            }
            if (fewestB > game.opponentCard[rowIdx][10]) {
                fewestB = game.opponentCard[rowIdx][10];
                fallbackBowlerB = rowIdx;
            }
        }
        String[] labels = new String[4];
        String[] values = new String[4];
        int labelIdx1 = 0;
        int labelIdx2 = 1;
        int labelIdx3 = 2;
        int labelIdx4 = 3;
        // labels and values follow the order of the teams in the fixture. When the user team is
        // second, the user's scorer and bowler move to slots 2 and 3.
        if (game.fixtures[game.stage][game.fixtureIndex][1] == game.userTeam) {
            labelIdx1 = 2;
            labelIdx2 = 3;
            labelIdx3 = 0;
            labelIdx4 = 1;
        }
        labels[labelIdx1] = game.userShortNames[topScorerA][0];
        if (topBowlerB != -1) {
            labels[labelIdx2] = game.opponentShortNames[topBowlerB][0];
        } else {
            labels[labelIdx2] = game.opponentShortNames[fallbackBowlerB][0];
        }
        labels[labelIdx3] = game.opponentShortNames[topScorerB][0];
        if (topBowlerA != -1) {
            labels[labelIdx4] = game.userShortNames[topBowlerA][0];
        } else {
            labels[labelIdx4] = game.userShortNames[fallbackBowlerA][0];
        }
        values[labelIdx1] = new StringBuffer().append(game.userCard[topScorerA][1]).toString();
        if (topBowlerB != -1) {
            values[labelIdx2] = new StringBuffer().append(game.opponentCard[topBowlerB][10]).append("/").append(game.opponentCard[topBowlerB][11]).toString();
        } else {
            values[labelIdx2] = new StringBuffer().append(game.opponentCard[fallbackBowlerB][10]).append("/").append(game.opponentCard[fallbackBowlerB][11]).toString();
        }
        values[labelIdx3] = new StringBuffer().append(game.opponentCard[topScorerB][1]).toString();
        if (topBowlerA != -1) {
            values[labelIdx4] = new StringBuffer().append(game.userCard[topBowlerA][10]).append("/").append(game.userCard[topBowlerA][11]).toString();
        } else {
            values[labelIdx4] = new StringBuffer().append(game.userCard[fallbackBowlerA][10]).append("/").append(game.userCard[fallbackBowlerA][11]).toString();
        }
        // baseY starts at 40, so the two team blocks sit at y 110 and 180. In each block, row 0 is
        // the team name and total, and rows 1 and 2 are labels[teamIdx * 2 + rowIdx - 1].
        for (int teamIdx = 0; teamIdx < 2; teamIdx++) {
            baseY += 60;
            baseY += 10;
            for (int rowIdx = 0; rowIdx < 3; rowIdx++) {
                game.mainSheet.drawFrame(game.graphics, 97, (getScreenWidth() >> 1) - 113, baseY + rowIdx * 20, 0);
                if (rowIdx == 0) {
                    game.setFontSet(spriteSets[3]);
                    game.drawString(game.graphics, game.getString(178 + game.fixtures[game.stage][game.fixtureIndex][teamIdx]), (getScreenWidth() >> 1) - 105, baseY + rowIdx * 20 + 2, 20);
                    if (game.fixtures[game.stage][game.fixtureIndex][teamIdx] == game.userTeam) {
                        game.drawString(game.graphics, userTotal, (getScreenWidth() >> 1) + 65, baseY + rowIdx * 20 + 2, 20);
                    } else {
                        game.drawString(game.graphics, opponentTotal, (getScreenWidth() >> 1) + 65, baseY + rowIdx * 20 + 2, 20);
                    }
                } else {
                    game.setFontSet(spriteSets[6]);
                    game.drawString(game.graphics, labels[(teamIdx * 2) + (rowIdx - 1)], (getScreenWidth() >> 1) - 105, baseY + rowIdx * 20 + 2, 20);
                    game.drawString(game.graphics, values[(teamIdx * 2) + (rowIdx - 1)], (getScreenWidth() >> 1) + 65, baseY + rowIdx * 20 + 2, 20);
                }
            }
        }
        game.graphics.translate(-3, 0);
        drawRoundPanel(170, baseY + 60 + 5, 300, 30, 150, 10);
        String title = "";
        // resultCode 0 names the user team with string 797, 2 shows string 798 alone, and any
        // other value names the opponent team with 797.
        if (game.resultCode == 0) {
            title = new StringBuffer().append(game.getString(178 + game.userTeam)).append(game.getString(797)).toString();
        } else if (game.resultCode == 2) {
            title = game.getString(798);
        } else {
            title = new StringBuffer().append(game.getString(178 + game.opponentTeam)).append(game.getString(797)).toString();
        }
        game.drawString(game.graphics, title, getScreenWidth() >> 1, baseY + 60 + 10 + 3, 17);
        game.graphics.translate(3, 0);
    }

    /**
     * Draws every ranking group from game.scrollOffset downwards. Each group advances yOffset
     * (counted in 25 px rows in drawTableRow) by its team count plus 3, or plus 4 for groups of
     * three or fewer. The arrow button appears when there are more than two groups.
     */
    public void drawTeamTable() {
        drawBackground();
        drawTitle(game.getString(241));
        game.graphics.translate(200, 0);
        game.graphics.setColor(0xffffff);
        int yOffset = 0;
        for (int pair = game.scrollOffset; pair < game.ranking.length; pair++) {
            drawTableRow(yOffset, pair);
            if (game.ranking[pair].length > 3) {
                yOffset += game.ranking[pair].length + 3;
            } else {
                yOffset += game.ranking[pair].length + 4;
            }
        }
        game.graphics.setClip(0, 0, getScreenWidth(), getScreenHeight());
        if (2 < game.ranking.length) {
            buttons[6].setFrame(game.animFrame);
            buttons[6].setX(105);
            buttons[6].setY(287);
            buttons[6].setFlip(0);
            buttons[6].paint(game.graphics);
        }
        game.graphics.translate(-200, 0);
        game.graphics.setClip(0, 0, getScreenWidth(), getScreenHeight());
    }

    /**
     * Draws one group of standings: a panel, a header of column labels, vertical dividers and one
     * line per team. Stage 0 has no group title, so its panel starts one row lower. Column 6 of
     * the standings is never drawn, and valueIndex counts only the columns drawn, so column 7
     * lands in slot 6.
     */
    public void drawTableRow(int startY, int group) {
        int blockRows = 1 * game.ranking[group].length;
        int rowEnd = startY + game.ranking[group].length;
        int tableNumber = game.stage;
        game.setFontSet(spriteSets[10]);
        game.graphics.translate(-50, 10);
        if (tableNumber != 0) {
            game.setFontSet(spriteSets[7]);
            drawRoundPanel(-25, 50 + startY * 25, 388, 50 + blockRows * 25, 150, 10);
            game.drawString(game.graphics, game.getString(562 + group), 180, 50 + startY * 25 + 2, 17);
        } else {
            drawRoundPanel(-25, 50 + startY * 25 + 25 - 3, 388, 50 + blockRows * 25 - 25, 150, 10);
        }
        int rowIdx;
        for (rowIdx = 0; rowIdx < game.ranking[group].length; rowIdx++) {
            for (int columnIdx = 0; columnIdx < 7; columnIdx++) {
                int labelX = 10;
                if (columnIdx == 0) {
                    labelX = -12;
                }
                game.setFontSet(spriteSets[7]);
                game.drawString(game.graphics, game.getString(525 + columnIdx), labelX + columnIdx * 50 - 1, 50 + (startY + 1) * 25 + 1, 20);
                if (columnIdx != 0) {
                    game.graphics.drawLine(0 + columnIdx * 50, 50 + (startY + 1) * 25 - 3, 0 + columnIdx * 50, 50 + (rowEnd + 2) * 25 - 3);
                }
            }
            game.graphics.setColor(0xffffff);
            if ((tableNumber != 0) || (rowIdx != 0) || (tableNumber != 0)) {
                game.graphics.drawLine(-25, 50 + (startY + rowIdx + 1) * 25 - 3, 363, 50 + (startY + rowIdx + 1) * 25 - 3);
            }
            int valueIndex = -1;
            for (int colIdx = 0; colIdx < 8; colIdx++) {
                int valueX = 14;
                if (colIdx == 0) {
                    valueX = 1;
                }
                if (colIdx != 6) {
                    valueIndex++;
                    String displayValue = "";
                    if (colIdx == 0) {
                        displayValue = game.getString(83 + game.standings[tableNumber][game.ranking[group][rowIdx][0]][0]);
                    } else {
                        displayValue = new StringBuffer().append(game.standings[tableNumber][game.ranking[group][rowIdx][0]][colIdx]).toString();
                    }
                    game.setFontSet(spriteSets[3]);
                    if (colIdx == 7) {
                        // value is stored in hundredths; shown as a signed decimal
                        int rawValue = game.standings[tableNumber][game.ranking[group][rowIdx][0]][colIdx];
                        // Examples: -5 gives "-0.05", 1234 gives "12.34", -250 gives "-2.50", and
                        // 300 gives "3.0" because a zero fraction is not padded.
                        int fraction = Math.abs(rawValue % 100);
                        String prefix = "";
                        if ((fraction > 0) && (fraction < 10)) {
                            prefix = new StringBuffer().append("0").append(fraction).toString();
                        } else {
                            prefix = new StringBuffer().append(fraction).toString();
                        }
                        // Integer division turns values from -99 to -1 into 0, which loses the
                        // sign, so the minus is added by hand only in that range.
                        if ((rawValue > -100) && (rawValue < 0)) {
                            displayValue = new StringBuffer().append("-").append(rawValue / 100).append(".").append(prefix).toString();
                        } else {
                            displayValue = new StringBuffer().append(rawValue / 100).append(".").append(prefix).toString();
                        }
                        game.drawString(game.graphics, displayValue, valueX + valueIndex * 50 + 10, 50 + (startY + rowIdx + 2) * 25 + 2, 17);
                    } else {
                        game.drawString(game.graphics, displayValue, valueX + valueIndex * 50, 50 + (startY + rowIdx + 2) * 25 + 2, 17);
                    }
                }
            }
        }
        game.graphics.drawLine(-25, 50 + (startY + rowIdx + 1) * 25 - 3, 363, 50 + (startY + rowIdx + 1) * 25 - 3);
        game.graphics.translate(50, -10);
    }

    /**
     * tournamentResult 100 shows message 637. A value equal to userTeam draws the trophy screen
     * and starts introRunner, which setScreen case 75 creates. Any other value shows message 801
     * at stage 3 and 177 otherwise.
     */
    public void drawStageResult() {
        drawBackground();
        drawTitle(game.getString(804));
        if (game.tournamentResult == 100) {
            drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
            drawWrappedText(game.getString(637), getScreenWidth() >> 1, getScreenWidth() - 20, 2, (getScreenHeight() >> 1) - 10, 17, 7);
            return;
        } else if (game.tournamentResult == game.userTeam) {
            game.graphics.translate(140, 0);
            game.graphics.drawImage(trophyImage, 180, 110, 17);
            game.fillColorRect(0, 35, 90, 100, 67);
            portraitSprite.drawFrame(game.graphics, game.tournamentResult, 85, 90, 0);
            game.mainSheet.drawFrame(game.graphics, 85, 180, 248, 0);
            game.drawString(game.graphics, game.getString(93 + game.tournamentResult), 180, 241, 17);
            game.graphics.translate(-140, 0);
            introRunner.start();
        } else {
            drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
            if (game.stage == 3) {
                drawWrappedText(game.getString(801), getScreenWidth() >> 1, getScreenWidth() - 20, 2, (getScreenHeight() >> 1) - 10, 17, 7);
            } else {
                drawWrappedText(game.getString(177), getScreenWidth() >> 1, getScreenWidth() - 20, 2, (getScreenHeight() >> 1) - 10, 17, 7);
            }
        }
    }

    public void drawMessageTitle() {
        drawBackground();
        drawTitle(game.getString(640));
        game.drawString(game.graphics, game.getString(640), 180, 50, 17);
    }

    public void drawLoginMenu() {
        drawAltBackground();
        drawNetworkTag();
        drawMenuItems(game.graphics, 37, 38, 20, scrollOffset, -1);
    }

    /**
     * Stage 1 draws two fixture panels from standings rows 0 to 3. Stage 2 draws one panel from
     * rows 1 and 2, plus a line about fixtures[1][0][2]. Stage 3 shows fixture 0 with both logos.
     * Any other stage draws the group grid, and the three special stages return early.
     */
    public void drawStageTeams() {
        drawBackground();
        int tableNum = game.stage;
        drawTitle(game.getString(543 + tableNum));
        // Teams per group. With 8 standings rows and 2 groups, rowsPerSection is 4.
        int rowsPerSection = game.standings[tableNum].length / Paintable.groupLayout[tableNum][2];
        int centerX = (getScreenWidth() >> 1) - 160;
        if (Paintable.groupLayout[tableNum][2] == 1) {
            centerX = (getScreenWidth() >> 1) - 160;
        }
        int sectionTop = 20;
        int previousSection = -1;
        if (tableNum == 1) {
            int bannerY = 80;
            int nodeIdx = 0;
            game.graphics.translate(0, -20);
            for (int idx = 0; idx < 2; idx++) {
                if (idx == 1) {
                    bannerY = bannerY + 50 + 30;
                }
                drawRoundPanel(centerX, bannerY, 320, 50, 150, 10);
                game.graphics.setColor(0xffffff);
                game.graphics.drawLine(centerX, bannerY + 25, centerX + 320, bannerY + 25);
                game.graphics.drawLine(centerX + 106, bannerY + 25, centerX + 106, bannerY + 50);
                game.graphics.drawLine(centerX + 212, bannerY + 25, centerX + 212, bannerY + 50);
                game.setFontSet(spriteSets[7]);
                game.drawString(game.graphics, game.getString(562 + idx), getScreenWidth() >> 1, bannerY + 3, 17);
                // The user's picked team is drawn in font set 6 and other teams in set 3.
                if (game.standings[tableNum][nodeIdx][0] == game.pickedTeam) {
                    game.setFontSet(spriteSets[6]);
                } else {
                    game.setFontSet(spriteSets[3]);
                }
                game.drawString(game.graphics, game.getString(83 + game.standings[tableNum][nodeIdx][0]), centerX + 53, bannerY + 30, 17);
                game.setFontSet(spriteSets[3]);
                game.drawString(game.graphics, "VS", centerX + 106 + 53, bannerY + 30, 17);
                if (game.standings[tableNum][nodeIdx + 1][0] == game.pickedTeam) {
                    game.setFontSet(spriteSets[6]);
                } else {
                    game.setFontSet(spriteSets[3]);
                }
                game.drawString(game.graphics, game.getString(83 + game.standings[tableNum][nodeIdx + 1][0]), centerX + 212 + 53, bannerY + 30, 17);
                nodeIdx += 2;
            }
            game.graphics.translate(0, 20);
            drawTitle(game.getString(547));
            return;
        }
        if (tableNum == 2) {
            drawTitle(game.getString(547));
            drawRoundPanel(centerX, 70, 320, 50, 150, 10);
            game.graphics.setColor(0xffffff);
            game.graphics.drawLine(centerX, 95, centerX + 320, 95);
            game.graphics.drawLine(centerX + 106, 95, centerX + 106, 120);
            game.graphics.drawLine(centerX + 212, 95, centerX + 212, 120);
            game.setFontSet(spriteSets[7]);
            game.drawString(game.graphics, game.getString(565), getScreenWidth() >> 1, 73, 17);
            game.setFontSet(spriteSets[3]);
            game.drawString(game.graphics, game.getString(83 + game.standings[tableNum][1][0]), centerX + 53, 100, 17);
            game.drawString(game.graphics, "VS", centerX + 106 + 53, 100, 17);
            game.drawString(game.graphics, game.getString(83 + game.standings[tableNum][2][0]), centerX + 212 + 53, 100, 17);
            drawTitle(game.getString(547));
            drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 80), (getScreenHeight() >> 1) - 10, getScreenWidth() - 160, 80, 150, 10);
            drawWrappedText(new StringBuffer().append(game.getString(83 + game.fixtures[tableNum - 1][0][2])).append(game.getString(805)).toString(), getScreenWidth() >> 1, getScreenWidth() - 20, 2, (getScreenHeight() >> 1) + 34, 17, 7);
            return;
        }
        if (game.stage == 3) {
            drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 80), (getScreenHeight() >> 1) - 80, getScreenWidth() - 160, 200, 150, 10);
            game.mainSheet.drawFrame(game.graphics, 99, 210, (getScreenHeight() >> 1) + 20, 0);
            teamLogos[0 + game.fixtures[tableNum][0][0]].draw(game.graphics, 256, (getScreenHeight() >> 1) + 24, 0);
            teamLogos[0 + game.fixtures[tableNum][0][1]].draw(game.graphics, 393, (getScreenHeight() >> 1) + 24, 0);
            game.setFontSet(spriteSets[7]);
            drawWrappedText(game.getString(549), getScreenWidth() >> 1, getScreenWidth() - 55, 2, (getScreenHeight() >> 1) - 40, 17, 7);
            game.drawString(game.graphics, game.getString(83 + game.fixtures[tableNum][0][0]), 256, (getScreenHeight() >> 1) - 10, 17);
            game.drawString(game.graphics, game.getString(83 + game.fixtures[tableNum][0][1]), 393, (getScreenHeight() >> 1) - 10, 17);
            game.drawString(game.graphics, "  Vs  ", getScreenWidth() >> 1, (getScreenHeight() >> 1) + 35, 17);
            drawTitle(game.getString(546));
            return;
        }
        int labelBase;
        if (tableNum != 1) {
            sectionTop = 100;
            drawPanel(centerX, 73, 640, 0, 150);
            drawTitle(game.getString(543 + tableNum));
            labelBase = 558;
        } else {
            drawPanel(centerX, -7, 640, 0, 150);
            drawTitle(game.getString(547));
            labelBase = 562;
        }
        drawTitle(game.getString(543 + tableNum));
        // Groups alternate between the left column and a column 330 px to the right, and the third
        // group onward starts (rowsPerSection + 2) rows lower. For example, with 4 per group, idx
        // 5 falls in group 1, right column, row 1.
        for (int idx = 0; idx < game.standings[tableNum].length; idx++) {
            int sectionIndex = idx / rowsPerSection;
            int column;
            if ((sectionIndex % 2) == 0) {
                column = centerX;
            } else {
                column = centerX + 320 + 10;
            }
            int rowTop;
            if ((sectionIndex / 2) == 0) {
                rowTop = sectionTop;
            } else {
                rowTop = sectionTop + (rowsPerSection + 2) * 25;
            }
            int rowInSection = idx % rowsPerSection;
            // A group's panel and title are drawn only when idx enters a new group, which
            // previousSection tracks.
            if (sectionIndex != previousSection) {
                game.setFontSet(spriteSets[7]);
                drawRoundPanel(column, rowTop - 25, 320, 25 * (rowsPerSection + 1), 150, 10);
                if (Paintable.groupLayout[tableNum][2] != 1) {
                    game.drawString(game.graphics, game.getString(labelBase + sectionIndex), column - 13, rowTop + (rowInSection - 1) * 25 + 4, 20);
                } else {
                    game.drawString(game.graphics, game.getString(560), getScreenWidth() >> 1, rowTop + (rowInSection - 1) * 25 + 4, 17);
                }
                previousSection = sectionIndex;
            }
            game.graphics.drawLine(column, rowTop + rowInSection * 25, column + 320, rowTop + rowInSection * 25);
            game.setFontSet(spriteSets[3]);
            if (game.standings[tableNum][idx][0] == game.pickedTeam) {
                game.setFontSet(spriteSets[6]);
            }
            game.drawString(game.graphics, game.getString(83 + game.standings[tableNum][idx][0]), getScreenWidth() >> 1, rowTop + rowInSection * 25 + 5, 17);
        }
    }

    /**
     * Fixture list for the current stage; stage 3 reuses stage 2's table and adds a final panel.
     * At most 10 rows set the panel height, and the list is clipped to the area below the header.
     * The rows drawn are shifted up by game.scrollOffset.
     */
    public void drawFixtures() {
        drawBackground();
        game.mainSheet.drawFrame(game.graphics, 2, 0, 27, 0);
        game.setFontSet(spriteSets[7]);
        game.drawString(game.graphics, game.getString(240), 10, 32, 20);
        game.graphics.translate(200, 0);
        int leftMargin = -10;
        int rowTop = 85;
        int columnWidth = 100;
        int rowSpacing = 23;
        int tableNum = game.stage;
        if (tableNum == 3) {
            tableNum--;
        }
        int userFixture = -1;
        game.graphics.setColor(0xffffff);
        int pageRows = 0;
        if (10 < game.fixtures[tableNum].length) {
            pageRows = 10;
        } else {
            pageRows = game.fixtures[tableNum].length;
        }
        drawPanel(-27, 55, 294, rowTop + (pageRows - 3) * rowSpacing + 10, 150);
        game.setFontSet(spriteSets[6]);
        game.drawString(game.graphics, game.getString(131), 21, 63, 17);
        game.drawString(game.graphics, game.getString(132), 121, 63, 17);
        game.drawString(game.graphics, game.getString(642), 221, 63, 17);
        game.graphics.setColor(0xffffff);
        game.graphics.drawLine(75, 57, 75, rowTop + (pageRows - 1) * rowSpacing + 15);
        game.graphics.drawLine(175, 57, 175, rowTop + (pageRows - 1) * rowSpacing + 15);
        game.graphics.drawRoundRect(-25, 57, 290, rowTop + (pageRows - 3) * rowSpacing + 7, 10, 10);
        game.graphics.drawLine(-25, 82, 265, 82);
        game.graphics.setClip(-25, 82, 360, 230);
        // Fixture columns are team, team, result, state. A state of 3 leaves the result cell
        // empty; in the user's fixture a state of 2 shows "TIE" and any other state shows the team
        // named in column 2.
        for (int fixtureIdx = 0; fixtureIdx < game.fixtures[tableNum].length; fixtureIdx++) {
            userFixture = -1;
            game.graphics.setColor(0xffffff);
            game.graphics.drawLine(-25, rowTop + fixtureIdx * rowSpacing - 5, 264, rowTop + fixtureIdx * rowSpacing - 5);
            int colIdx = 0;
            while (colIdx < game.fixtures[tableNum][fixtureIdx].length - 1) {
                // In a fixture that involves pickedTeam, the whole row is drawn at once in font
                // set 6 and the column loop ends with break. Other fixtures draw columns 0 up to
                // length-2 one by one in font set 3.
                if (game.fixtures[tableNum][fixtureIdx][0] == game.pickedTeam || game.fixtures[tableNum][fixtureIdx][1] == game.pickedTeam) {
                    userFixture = fixtureIdx;
                }
                if (userFixture == -1) {
                    if (userFixture == -1) {
                        game.setFontSet(spriteSets[3]);
                        if ((colIdx != 2) || (game.fixtures[tableNum][fixtureIdx][3] != 3)) {
                            game.drawString(game.graphics, game.getString(83 + game.fixtures[tableNum][fixtureIdx][colIdx]), leftMargin + colIdx * columnWidth + 25 + 2, rowTop + (fixtureIdx - game.scrollOffset) * rowSpacing + 1, 17);
                        }
                    }
                    colIdx++;
                    continue;
                }
                game.setFontSet(spriteSets[6]);
                game.drawString(game.graphics, game.getString(83 + game.fixtures[tableNum][fixtureIdx][0]), 17, rowTop + (fixtureIdx - game.scrollOffset) * rowSpacing - 1, 17);
                game.drawString(game.graphics, game.getString(83 + game.fixtures[tableNum][fixtureIdx][1]), 117, rowTop + (fixtureIdx - game.scrollOffset) * rowSpacing - 1, 17);
                if (game.fixtures[tableNum][fixtureIdx][3] == 2) {
                    game.drawString(game.graphics, "TIE", 217, rowTop + (fixtureIdx - game.scrollOffset) * rowSpacing, 17);
                } else if (game.fixtures[tableNum][fixtureIdx][3] != 3) {
                    game.drawString(game.graphics, game.getString(83 + game.fixtures[tableNum][fixtureIdx][2]), 217, rowTop + (fixtureIdx - game.scrollOffset) * rowSpacing - 1, 17);
                }
                break;
            }
        }
        game.graphics.setClip(0, 0, getScreenWidth(), getScreenHeight() + 40);
        buttons[6].setFrame(game.animFrame);
        buttons[6].setX(120);
        buttons[6].setY(getScreenHeight() - 35);
        buttons[6].setFlip(0);
        buttons[6].paint(game.graphics);
        // tableNum was lowered to 2 for stage 3, so the increment returns it to 3 before the final
        // fixture is read.
        if (game.stage == 3) {
            tableNum++;
            game.setFontSet(spriteSets[7]);
            drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 38, getScreenWidth() - 20, 100, 150, 10);
            drawWrappedText(game.getString(549), getScreenWidth() >> 1, getScreenWidth() - 20, 2, getScreenHeight() >> 1, 17, 7);
            game.drawString(game.graphics, new StringBuffer().append(game.getString(83 + game.fixtures[tableNum][0][0])).append(" Vs ").append(game.getString(83 + game.fixtures[tableNum][0][1])).toString(), 180, 340, 17);
        }
        game.graphics.translate(-200, 0);
        game.graphics.setClip(0, 0, getScreenWidth(), getScreenHeight());
    }

    public void drawConnectNotice() {
        drawBackground();
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
        drawTitle(game.getString(275));
        // Before game.confirmed is set, the text is built from string 272 and friendName; after
        // that, from strings 273 and 274.
        if (!game.confirmed) {
            drawWrappedText(new StringBuffer().append(game.getString(272)).append(" ").append(game.friendName).append("?").toString(), getScreenWidth() >> 1, 200, 5, (getScreenHeight() >> 1) - 10, 17, 7);
        } else {
            drawWrappedText(new StringBuffer().append(game.getString(273)).append(" ").append(game.friendName).append(" ").append(game.getString(274)).toString(), getScreenWidth() >> 1, 200, 5, (getScreenHeight() >> 1) - 25, 17, 7);
        }
    }

    public void drawErrorNotice() {
        drawBackground();
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
        drawTitle(game.getString(537));
        drawWrappedText(game.getString(536), getScreenWidth() >> 1, getScreenWidth() - 20, 5, (getScreenHeight() >> 1) - 10, 17, 7);
    }

    public void drawLoginNotice() {
        drawBackground();
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 120, getScreenWidth() - 20, 255, 150, 10);
        drawTitle(game.getString(646));
        // modeFlag 0 picks message 832 when fbLinked is 1 and 827 otherwise; any other modeFlag
        // shows 826.
        if (game.modeFlag == 0) {
            if (game.fbLinked == 1) {
                drawWrappedText(game.getString(832), getScreenWidth() >> 1, getScreenWidth() - 80, 10, 100, 17, 7);
            } else {
                drawWrappedText(game.getString(827), getScreenWidth() >> 1, getScreenWidth() - 80, 10, 100, 17, 7);
            }
        } else {
            drawWrappedText(game.getString(826), getScreenWidth() >> 1, getScreenWidth() - 80, 10, 100, 17, 7);
        }
    }

    public void drawSignupNotice() {
        drawBackground();
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 120, getScreenWidth() - 20, 255, 150, 10);
        drawTitle(game.getString(648));
        drawWrappedText(game.getString(40), getScreenWidth() >> 1, getScreenWidth() - 80, 10, 100, 17, 7);
    }

    public void drawLogoutNotice() {
        drawBackground();
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 120, getScreenWidth() - 20, 255, 150, 10);
        drawTitle(game.getString(647));
        drawWrappedText(game.getString(44), getScreenWidth() >> 1, getScreenWidth() - 80, 10, 120, 17, 7);
    }

    /**
     * Stops all audio, then records previousScreen from the static GameScreen.currentScreen before
     * changing it, and resets menuItemCount. Each case sets the soft keys and the state its screen
     * needs. Afterwards the method sets visibleRows and publishes the new screen in
     * GameScreen.currentScreen.
     */
    public void setScreen(int screen) {
        game.audio.stopAll();
        SCREEN = screen;
        previousScreen = GameScreen.currentScreen;
        menuItemCount = 0;
        switch (SCREEN) {
            case 0:
                clearSoftKeys();
                break;
            case 1:
                // Dropping the splash image here frees it once the intro has ended.
                splashImage = null;
                setSoftKeys(3);
                break;
            case 2:
                overlayImage = null;
                game.audio.play((byte) 0);
                setSoftKeys(4);
                break;
            case 3:
                game.sendFbNotification();
                selectedIndex = 0;
                game.isBusy = false;
                lastResultCode = -1;
                game.mode = -1;
                game.fromTeamEdit = false;
                // modeFlag 1 shows 6 menu rows; otherwise there are 2.
                if (game.modeFlag == 1) {
                    menuItemCount = 6;
                } else {
                    menuItemCount = 2;
                }
                game.itemCount2 = -1;
                game.editing = false;
                guestMode = false;
                game.focusState = 0;
                setSoftKeys(17);
                break;
            case 4:
                game.targetShown = false;
                game.focusState = 0;
                selectedIndex = 0;
                // Menu rows: with modeFlag 0, 2 if fbLinked is 1 and 1 otherwise; with any other
                // modeFlag, 3.
                if (game.modeFlag == 0) {
                    if (game.fbLinked == 1) {
                        menuItemCount = 2;
                    } else {
                        menuItemCount = 1;
                    }
                } else {
                    menuItemCount = 3;
                }
                game.levelState = -1;
                game.score = 0;
                setSoftKeys(16);
                break;
            case 5:
                buttons[0].setAnimation(8);
                setSoftKeys(9);
                break;
            case 7:
                setSoftKeys(1);
                break;
            case 8:
                game.scrollIndex = 0;
                rebuildGroupLists();
                game.showSlot(0);
                setSoftKeys(9);
                buttons[0].setAnimation(5);
                break;
            case 9:
                setSoftKeys(1);
                game.editing = false;
                break;
            case 10:
                setSoftKeys(1);
                chosenSide = 0;
                game.calledSide = 0;
                break;
            case 11:
                setSoftKeys(1);
                break;
            case 12:
                clearSoftKeys();
                game.sendFbNotification();
                break;
            case 13:
                setSoftKeys(0);
                break;
            case 14:
                selectedIndex = 0;
                menuItemCount = 3;
                leftSoftKey = -1;
                rightSoftKey = -1;
                break;
            case 15:
                game.helpOffset = 0;
                game.paletteData = Drawable.defaultPalette;
                game.mapData = Drawable.defaultMap;
                setSoftKeys(1);
                break;
            case 16:
                game.pendingCursor = -1;
                game.selectedRow = 0;
                buttons[0].setAnimation(20);
                buttons[1].setAnimation(20);
                // Picks the first cursorTable slot whose player has bowled fewer than maxOvers
                // overs and is not excludedIndex. For example, 24 balls in column 9 counts as 4
                // overs. If no slot qualifies, selectedRow stays 0.
                for (int slot = 0; slot < game.cursorTable.length; slot++) {
                    if ((game.userCard[game.cursorTable[slot][18]][9] / 6 < game.maxOvers) && (game.excludedIndex != slot)) {
                        game.selectedRow = slot;
                        break;
                    }
                }
                game.listMode = true;
                game.bowlerScroll = 0;
                setSoftKeys(1);
                break;
            case 19:
                setSoftKeys(9);
                break;
            case 20:
                flowTimer = 0;
                clearSoftKeys();
                break;
            case 21:
                game.showPrompt(467);
                setSoftKeys(0);
                game.setView(0, 0);
                break;
            case 22:
                setSoftKeys(16);
                break;
            case 23:
                setSoftKeys(9);
                break;
            case 24:
                setSoftKeys(9);
                break;
            case 25:
                setSoftKeys(9);
                break;
            case 26:
                game.scrollIndex = 0;
                selectedIndex = 0;
                if ((game.mode != 0) && (game.mode != 3)) {
                    if (game.flow != 8) {
                        setSoftKeys(9);
                        game.editing = false;
                        break;
                    } else {
                        setSoftKeys(1);
                    }
                } else {
                    setSoftKeys(1);
                }
                break;
            case 27:
                selectedIndex = 0;
                menuItemCount = 3;
                setSoftKeys(16);
                break;
            case 28:
                setSoftKeys(3);
                break;
            case 29:
                setSoftKeys(3);
                break;
            case 30:
                clearSoftKeys();
                break;
            case 31:
                setSoftKeys(1);
                buttons[4].setAnimation(8);
                break;
            case 33:
                setSoftKeys(9);
                break;
            case 35:
                clearSoftKeys();
                if ((game.lastAction != 11) && (game.lastAction != 16)) {
                    game.audio.play((byte) 3);
                }
                break;
            case 36:
            case 58:
                setSoftKeys(3);
                break;
            case 38:
                if (game.confirmed) {
                    setSoftKeys(1);
                } else {
                    setSoftKeys(9);
                }
                break;
            case 39:
                setSoftKeys(1);
                if ((game.mode == 0) && game.targetShown) {
                    game.syncState(1, 12);
                    game.applyResult(game.resultCode, game.stage);
                    game.saveProgress(1, 100);
                }
                break;
            case 40:
                setSoftKeys(1);
                break;
            case 41:
                setSoftKeys(4);
                break;
            case 42:
                setSoftKeys(4);
                break;
            case 43:
                game.requestPending = false;
                game.resetScroll();
                game.challengeReady = false;
                game.animatedSprites[1].setAnimation(9);
                buttons[5].setAnimation(14);
                game.startRequest(11, 0, 12);
                setSoftKeys(1);
                break;
            case 45:
                menuItemCount = 2;
                game.flow = -1;
                lastResultCode = -1;
                game.editUid = false;
                game.editName = false;
                // loginMode is reset only when screen 45 is not entered from 46, so going back
                // from the login form keeps its mode.
                if (previousScreen != 46) {
                    game.loginMode = 0;
                }
                break;
            case 46:
                // Creates the name overlay if it does not exist yet. Exceptions from building or
                // updating it are swallowed, so the screen still opens.
                try {
                    if (game.nameField == null) {
                        game.nameField = new Overlay(game, (byte) 0, (byte) 0, 0, 10);
                        game.nameField.setPosition(185, 105);
                        game.nameField.setSize(80, 150);
                    }
                    game.nameField.update();
                    if (game.editName || game.editUid) {
                        game.nameField.setMode((byte) 2);
                    }
                } catch (Exception e) {
                }
                if ((game.loginMode == 1) && (game.passField != null)) {
                    game.passField.update();
                }
                phase = 0;
                // Coming back from screen 55 or 65 clears inputReady. Coming from 45 in loginMode
                // 1 creates the password field and fills both fields from the stored name and
                // password, unless tadkaName is "-" or prevState is 3.
                if ((previousScreen == 55) || (previousScreen == 65)) {
                    game.inputReady = false;
                } else if ((previousScreen == 45) && (game.loginMode == 1)) {
                    try {
                        if (game.passField == null) {
                            game.passField = new Overlay(game, (byte) 1, (byte) 0, 0, 10);
                            game.passField.setPosition(465, 105);
                            game.passField.setSize(80, 150);
                            game.passField.setActive(false);
                        }
                    } catch (Exception e) {
                    }
                    if (!tadkaName.equals("-")) {
                        if (game.prevState != 3) {
                            game.nameField.setString(tadkaName);
                            game.passField.setString(tadkaPass);
                        }
                    }
                }
                if (game.loginMode == 5) {
                    game.nameField.setLimit(10);
                }
                // activeField is set to 0 just before the check, so the name field gets focus and
                // passField, if present, is made inactive.
                game.activeField = 0;
                if (game.activeField == 0) {
                    game.nameField.setActive(true);
                    if (game.passField != null) {
                        game.passField.setActive(false);
                    }
                } else {
                    game.nameField.setActive(false);
                    if (game.passField != null) {
                        game.passField.setActive(true);
                    }
                }
                if (game.loginMode != 1) {
                    game.nameField.setPosition((getScreenWidth() >> 1) + 5, 105);
                } else {
                    game.nameField.setPosition(185, 105);
                }
                setSoftKeys(2);
                break;
            case 48:
                game.requestPending = false;
                game.friendsReady = false;
                game.animatedSprites[1].setAnimation(9);
                buttons[5].setAnimation(14);
                game.resetScroll();
                // Returning from screen 38 keeps the list as it was. Otherwise the method either
                // starts request 12, or, when connected but not yet linked (fbAuthed false),
                // switches to flow 18 through screen 20.
                if (previousScreen != 38) {
                    if ((!game.connected) || (fbAuthed)) {
                        game.selectedListRow = 0;
                        game.startRequest(12, 0, 20);
                    } else {
                        game.requestState = 0;
                        game.responseBody = null;
                        flowTimer = 0;
                        game.flow = 18;
                        // The nested call finishes with SCREEN and GameScreen.currentScreen at 20,
                        // and the tail of this outer call then keeps 20 as well.
                        setScreen(20);
                    }
                }
                break;
            case 49:
                setSoftKeys(9);
                break;
            case 51:
                game.audio.play((byte) 4);
                setSoftKeys(1);
                break;
            case 54:
                game.requestPending = false;
                setSoftKeys(3);
                break;
            case 55:
                game.requestPending = false;
                game.friendsRequested = false;
                game.animatedSprites[1].setAnimation(9);
                buttons[5].setAnimation(14);
                clearSoftKeys();
                break;
            case 59:
                game.scrollIndex = 0;
                selectedIndex = 0;
                setSoftKeys(16);
                buttons[0].setAnimation(5);
                break;
            case 60:
                selectedIndex = 0;
                setSoftKeys(16);
                lastResultCode = -1;
                if (game.modeFlag == 0) {
                    if (game.fbLinked == 1) {
                        menuItemCount = 4;
                    } else {
                        menuItemCount = 2;
                    }
                } else {
                    // Both branches give the same count: 4 rows when fbLinked is 1, otherwise 2.
                    menuItemCount = game.fbLinked == 1 ? 4 : 2;
                }
                break;
            case 62:
                // Before a fresh match starts, clears cached fixtures, results, players and teams,
                // resets the score, target and tables, and sets timeoutTicks to 180.
                game.timeoutTicks = 180;
                setSoftKeys(16);
                selectedIndex = 0;
                game.actionCode = 15;
                game.refreshScores = true;
                game.refreshTeams = true;
                game.cachedFixtures = null;
                game.cachedResults = null;
                game.cachedPlayers = null;
                game.cachedTeams = null;
                game.newMatch = true;
                game.resetTables();
                game.score = 0;
                game.target = 0;
                game.targetShown = false;
                game.resetMatch();
                game.resetScroll();
                game.selectedListRow = 0;
                buttons[5].setAnimation(14);
                buttons[6].setAnimation(17);
                break;
            case 63:
                setSoftKeys(16);
                selectedIndex = 0;
                game.resetScroll();
                game.selectedListRow = 0;
                buttons[6].setAnimation(17);
                break;
            case 65:
                game.timeoutTicks = 180;
                setSoftKeys(16);
                break;
            case 66:
                setSoftKeys(1);
                break;
            case 67:
                menuItemCount = 2;
                setSoftKeys(16);
                selectedIndex = 0;
                break;
            case 69:
                if (game.mode == 2) {
                    if (game.lobbyAction == 1) {
                        game.openLobby();
                    } else if (game.lobbyAction == 2) {
                        game.openTeams();
                    }
                }
                setSoftKeys(1);
                buttons[5].setAnimation(14);
                break;
            case 70:
                game.selectedListRow = 0;
                game.resetScroll();
                setSoftKeys(9);
                break;
            case 71:
                game.scrollIndex = 0;
                selectedIndex = 0;
                setSoftKeys(4);
                buttons[0].setAnimation(5);
                break;
            case 72:
                game.editName = false;
                game.editUid = false;
                setSoftKeys(1);
                break;
            case 73:
                selectedIndex = 0;
                menuItemCount = 2;
                setSoftKeys(6);
                break;
            case 74:
                setSoftKeys(1);
                break;
            case 75:
                // The trophy image is loaded once and kept. A new IntroRunner is made on each
                // visit for drawStageResult to start, and sound 7 or 5 plays depending on whether
                // the user team won the tournament.
                if (trophyImage == null) {
                    trophyImage = Resources.getImage(27648);
                }
                introRunner = new IntroRunner(game);
                
                if(game.tournamentResult == game.userTeam)
                {
					game.audio.play((byte) 7);                	
                }
                else
                {
                	game.audio.play((byte) 5);
                }
                setSoftKeys(1);
                break;
            case 76:
                setSoftKeys(1);
                game.audio.play((byte) 4);
                break;
            case 77:
                game.scrollOffset = 0;
                // Scrolls so the current fixture is the first row, but never past the last page of
                // 10. For example, with 14 fixtures, index 8 gives offset 4 and index 2 gives
                // offset 2.
                if (game.fixtures[game.stage].length - 10 > 0) {
                    if (game.fixtureIndex < game.fixtures[game.stage].length - 10) {
                        game.scrollOffset = game.fixtureIndex;
                    } else {
                        game.scrollOffset = game.fixtures[game.stage].length - 10;
                    }
                }
                setSoftKeys(1);
                buttons[6].setAnimation(17);
                break;
            case 78:
                game.scrollOffset = 0;
                buttons[6].setAnimation(17);
                setSoftKeys(1);
                break;
            case 79:
                setSoftKeys(1);
                break;
            case 80:
                setSoftKeys(3);
                break;
            case 82:
                // The very first fixture of stage 0 gets soft-key state 9; every later one gets
                // state 1. Reaching stage 3 also saves progress.
                if ((game.stage == 0) && (game.fixtureIndex == 0)) {
                    setSoftKeys(9);
                } else {
                    setSoftKeys(1);
                }
                if (game.stage == 3) {
                    game.lastStage = game.stage;
                    game.saveProgress(1, 100);
                }
                break;
            case 83:
                setSoftKeys(16);
                break;
            case 84:
                setSoftKeys(16);
                break;
            case 85:
                setSoftKeys(16);
                break;
            case 90:
                flushScreenFor(101);
                game.leaderboardRank = -100;
                if (game.score > 0) {
                    setSoftKeys(3);
                } else {
                    setSoftKeys(1);
                }
                break;
            case 91:
                setSoftKeys(1);
                break;
            // Fills game.visibleIds with up to six card ids around the current wicket, taken from
            // the batting card (opponentCard when side is 1). Positions wickets-2 and wickets-1
            // are found by column 8, position wickets is lastSlot, wickets+1 is focusCopy, and
            // later positions follow the larger of those two rows. Positions below 0 or above 10
            // are skipped.
            case 86:
                setSoftKeys(1);
                int[][] stats1 = null;
                if (game.side == 1) {
                    stats1 = game.opponentCard;
                } else {
                    stats1 = game.userCard;
                }
                int countFill = 0;
                for (int nIdx = game.wickets - 2; nIdx < game.wickets + 4; nIdx++) {
                    if ((nIdx >= 0) && (nIdx <= 10)) {
                        if (nIdx < game.wickets) {
                            for (int searchIdx = 0; searchIdx < game.wickets + 1; searchIdx++) {
                                if ((nIdx == game.wickets - 2) && (stats1[searchIdx][8] == game.wickets - 2)) {
                                    game.visibleIds[countFill] = stats1[searchIdx][0];
                                    break;
                                } else if ((nIdx == game.wickets - 1) && (stats1[searchIdx][8] == game.wickets - 1)) {
                                    game.visibleIds[countFill] = stats1[searchIdx][0];
                                    break;
                                }
                            }
                        } else if (nIdx == game.wickets) {
                            game.visibleIds[countFill] = stats1[game.lastSlot][0];
                        } else if (nIdx == game.wickets + 1) {
                            game.visibleIds[countFill] = stats1[game.focusCopy][0];
                        } else if (nIdx > game.wickets + 1) {
                            // For example, with wickets 3, lastSlot 3 and focusCopy 4, position 5
                            // reads row 5 and position 6 reads row 6.
                            int rowIndex = nIdx - (game.wickets + 2);
                            if (game.focusCopy > game.lastSlot) {
                                rowIndex += game.focusCopy + 1;
                            } else {
                                rowIndex += game.lastSlot + 1;
                            }
                            game.visibleIds[countFill] = stats1[rowIndex][0];
                        }
                        countFill++;
                    }
                }
                break;
            case 87:
            case 88:
                setSoftKeys(3);
                break;
            case 92:
                game.selectedListRow = 0;
                game.resetScroll();
                setSoftKeys(1);
                break;
            case 93:
                setSoftKeys(3);
                break;
            default:
                break;
        }
        // Screens 62, 55 and 43 show 3 list rows; every other screen shows 4.
        if (SCREEN == 62) {
            game.visibleRows = 3;
        } else if (SCREEN == 55) {
            game.visibleRows = 3;
        } else if (SCREEN == 65) {
            game.visibleRows = 4;
        } else if (SCREEN == 43) {
            game.visibleRows = 3;
        } else {
            game.visibleRows = 4;
        }
        GameScreen.currentScreen = SCREEN;
        // Screen 58 is published as 45, so code that reads currentScreen treats the two as the
        // same.
        if (SCREEN == 58) {
            GameScreen.currentScreen = 45;
        }
    }

    public void drawSettingsNotice() {
        drawBackground();
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
        drawWrappedText(game.getString(790), getScreenWidth() >> 1, getScreenWidth() - 20, 2, getScreenHeight() >> 1, 17, 7);
    }

    public void drawSaveNotice() {
        drawBackground();
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
        // saveFailed takes priority. Without it, the first attempt shows message 235 in mode 2 and
        // 236 otherwise, and a retry shows 237.
        if (saveFailed) {
            drawWrappedText(game.getString(364), getScreenWidth() >> 1, getScreenWidth() - 40, 5, (getScreenHeight() >> 1) - 30, 17, 7);
        } else if (retryCount == 0) {
            if (game.mode == 2) {
                drawWrappedText(game.getString(235), getScreenWidth() >> 1, getScreenWidth() - 40, 5, (getScreenHeight() >> 1) - 30, 17, 7);
            } else {
                drawWrappedText(game.getString(236), getScreenWidth() >> 1, getScreenWidth() - 40, 5, getScreenHeight() >> 1, 17, 7);
            }
        } else {
            drawWrappedText(game.getString(237), getScreenWidth() >> 1, 200, 5, (getScreenHeight() >> 1) - 30, 17, 7);
        }
    }

    public void drawShareNotice() {
        drawBackground();
        if (retryCount == 0) {
            drawWrappedText(new StringBuffer().append(game.getString(252)).append("^").append(game.playerName).toString(), getScreenWidth() >> 1, 200, 5, (getScreenHeight() >> 1) - 50, 17, 7);
            drawWrappedText(game.getString(253), getScreenWidth() >> 1, 200, 5, getScreenHeight() >> 1, 17, 7);
        } else {
            drawWrappedText(game.getString(237), getScreenWidth() >> 1, 200, 5, (getScreenHeight() >> 1) - 25, 17, 7);
        }
    }

    /**
     * Draws the translucent panel and then a white rounded outline one pixel outside it.
     */
    public void drawRoundPanel(int x, int y, int width, int height, int alpha, int arc) {
        drawPanel(x, y, width, height, alpha);
        game.graphics.setColor(0xffffff);
        game.graphics.drawRoundRect(x - 1, y - 1, width + 1, height + 1, arc, arc);
    }

    public void drawRetryNotice() {
        drawBackground();
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
        if (retryCount == 0) {
            drawWrappedText(game.getString(234), getScreenWidth() >> 1, getScreenWidth() - 40, 5, (getScreenHeight() >> 1) - 20, 17, 7);
        } else {
            drawWrappedText(game.getString(237), getScreenWidth() >> 1, getScreenWidth() - 40, 5, (getScreenHeight() >> 1) - 20, 17, 7);
        }
    }

    public void drawHelpPanel() {
        drawBackground();
        drawPanel(120, 55, 400, 250, 150);
        drawWrappedText(game.getString(218), getScreenWidth() >> 1, 220, 5, (getScreenHeight() >> 1) - 25, 17, 6);
    }

    public void flushScreen() {
        game.repaintScreen();
    }

    public void flushScreenFor(int step) {
        game.repaintScreen();
    }

    /**
     * Only with modeFlag 1: a connected session adds a line with playerName at y 2, and the line
     * with tadkaName at y 15 is always drawn.
     */
    public void drawNetworkTag() {
        if (game.modeFlag == 1) {
            if (game.connected) {
                game.setFontSet(spriteSets[7]);
                game.drawString(game.graphics, new StringBuffer().append(game.getString(251)).append(game.playerName).append("(FB)").toString(), 5, 2, 20);
            }
            game.setFontSet(spriteSets[7]);
            game.drawString(game.graphics, new StringBuffer().append(game.getString(251)).append(tadkaName).append("(TadkaLive)").toString(), 5, 15, 20);
        }
    }

    public void drawWarningNotice() {
        drawBackground();
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
        drawWrappedText(game.getString(318), getScreenWidth() >> 1, getScreenWidth() - 20, 2, getScreenHeight() >> 1, 17, 7);
    }

    /**
     * fbLinked 1 lists strings 227 to 231 (230 is skipped by drawMenuItems); otherwise only 227
     * and 228.
     */
    public void drawOptionsMenu() {
        drawAltBackground();
        drawNetworkTag();
        if (game.fbLinked == 1) {
            drawMenuItems(game.graphics, 227, 231, 20, scrollOffset, -1);
        } else {
            drawMenuItems(game.graphics, 227, 228, 20, scrollOffset, -1);
        }
    }

    public void drawMainMenu() {
        drawAltBackground();
        drawNetworkTag();
        if (game.modeFlag == 1) {
            drawMenuItems(game.graphics, 1, 6, 20, scrollOffset, -1);
        } else {
            drawMenuItems(game.graphics, 9, 10, 20, scrollOffset, -1);
        }
    }

    public void drawTournamentMenu() {
        drawAltBackground();
        drawMenuItems(game.graphics, 221, 223, 20, scrollOffset, -1);
    }

    public void drawModesMenu() {
        drawAltBackground();
        drawNetworkTag();
        if (game.modeFlag == 0) {
            if (game.fbLinked == 1) {
                drawMenuItems(game.graphics, 31, 32, 20, scrollOffset, -1);
            } else {
                drawMenuItems(game.graphics, 34, 34, 20, scrollOffset, -1);
            }
        } else {
            drawMenuItems(game.graphics, 28, 30, 20, scrollOffset, -1);
        }
    }

    /**
     * Draws the header image and the title text. type shifts both vertically per screen, for
     * example -20 on screens 26, 9, 16, 55 and 48, and 0 on screens 22, 39 and 40.
     */
    public void drawTitle(String title) {
        int type = -15;
        if (SCREEN == 22) {
            type = 0;
        }
        if (SCREEN == 5) {
            type = 25;
            if ((game.mode == 0) || (game.mode == 3)) {
                type = -15;
            }
        }
        if ((SCREEN == 26) || (SCREEN == 9) || (SCREEN == 16)) {
            type = -20;
        }
        if ((SCREEN == 39) || (SCREEN == 40)) {
            type = 0;
        }
        if (SCREEN == 19) {
            type = -10;
        }
        if (SCREEN == 8) {
            type = -10;
        }
        if (SCREEN == 69) {
            type = -15;
        }
        if ((SCREEN == 55) || (SCREEN == 48)) {
            type = -20;
        }
        // The user's portrait is drawn instead of the generic header on screen 16, on screens 26
        // and 8 in modes 0 and 3, and on screens 26 and 8 in modes 1 and 2 or in guest mode -1
        // once tadkaLinked or skipLogin is set.
        if ((game.mode != 1 && game.mode != 2 && (game.mode != -1 || !guestMode) || SCREEN != 26 && SCREEN != 8 || !game.tadkaLinked && !skipLogin)
                && (game.mode != 0 && game.mode != 3 || SCREEN != 26 && SCREEN != 8) && SCREEN != 16) {
            // Screen 9 shows the opponent's portrait, screens 39 and 40 draw no header, and other
            // screens draw header frame 2.
            if (SCREEN == 9) {
                int avatarType;
                if (game.mode != 0 && game.mode != 3) {
                    avatarType = 10 + game.opponentAvatar;
                } else {
                    avatarType = 10 + game.opponentTeam;
                }
                portraitSprite.drawFrame(game.graphics, avatarType, 0, 27 + type, 0);
            } else if (SCREEN != 39 && SCREEN != 40) {
                game.mainSheet.drawFrame(game.graphics, 2, 0, 27 + type, 0);
            }
        } else {
            int avatarType;
            if (game.mode != 0 && game.mode != 3 || guestMode) {
                avatarType = 10 + game.avatar;
            } else {
                avatarType = 10 + game.userTeam;
            }
            portraitSprite.drawFrame(game.graphics, avatarType, 0, 27 + type, 0);
        }
        game.setFontSet(spriteSets[7]);
        game.drawString(game.graphics, new StringBuffer().append(title).toString(), 10, 31 + type, 20);
    }

    public void drawFooter(String text) {
        int y = getScreenHeight() - 27;
        game.setFontSet(spriteSets[7]);
        game.drawString(game.graphics, text, getScreenWidth() >> 1, y, 17);
    }

    /**
     * Toss screen. Once animatedSprites[0] reports status 2 or 3 with at least 1280 elapsed,
     * tossPhase becomes 1. From then on, every frame sets the coin animation for rolledSide and
     * shows message 106 or 107 depending on sideMatched.
     */
    public void drawToss() {
        drawBackground();
        drawTitle(game.getString(260));
        game.graphics.translate(0, 40);
        game.graphics.translate(200, 0);
        game.mainSheet.drawFrame(game.graphics, 52, 0, 0, 0);
        game.mainSheet.drawFrame(game.graphics, 51, 0, 0, 0);
        game.graphics.translate(-200, 0);
        game.drawString(game.graphics, game.getString(261), getScreenWidth() >> 1, 55, 17);
        game.setFontSet(spriteSets[3]);
        if (game.calledSide == 0) {
            game.drawString(game.graphics, game.getString(104), getScreenWidth() >> 1, 94, 17);
        } else {
            game.drawString(game.graphics, game.getString(105), getScreenWidth() >> 1, 94, 17);
        }
        if ((game.animatedSprites[0].getStatus() == 2 || game.animatedSprites[0].getStatus() == 3) && game.animatedSprites[0].getElapsed() >= 1280) {
            game.tossPhase = 1;
            setSoftKeys(1);
        }
        if (game.tossPhase != 0 && game.tossPhase == 1) {
            if (game.rolledSide == 0) {
                game.animatedSprites[0].setAnimation(4);
            } else {
                game.animatedSprites[0].setAnimation(5);
            }
            String stateLabel = game.getString(178 + game.userTeam);
            if (game.sideMatched) {
                game.setFontSet(spriteSets[7]);
                drawWrappedText(new StringBuffer().append(" ").append(stateLabel).append(game.getString(106)).toString(), getScreenWidth() >> 1, getScreenWidth() - 20, 2, 280, 17, 7);
            } else {
                game.setFontSet(spriteSets[7]);
                drawWrappedText(new StringBuffer().append(" ").append(stateLabel).append(game.getString(107)).toString(), getScreenWidth() >> 1, getScreenWidth() - 20, 2, 280, 17, 7);
            }
        }
        game.graphics.translate(200, 0);
        game.animatedSprites[0].setFrame(game.animFrame);
        game.animatedSprites[0].setX(0);
        game.animatedSprites[0].setY(0);
        game.animatedSprites[0].setFlip(0);
        game.animatedSprites[0].paint(game.graphics);
        game.graphics.translate(-200, 0);
        buttons[5].setFrame(game.animFrame);
        buttons[5].setX(getScreenWidth() >> 1);
        buttons[5].setY(92);
        buttons[5].setFlip(0);
        buttons[5].paint(game.graphics);
        game.graphics.translate(0, -40);
    }

    /**
     * Called each frame while a login or profile request is pending. Nothing is decided before
     * flowTimer reaches 200. The timer only advances while requestState is not negative, and a
     * negative requestState shows the error panel instead of the loader.
     */
    public void drawWaitScreen() {
        drawBackground();
        if (flowTimer >= 200) {
            // First branch: when not a guest, nextScreenAlt is 2 or 33, and the flow is none of
            // the listed ones. A missing fbUid counts as a failed link (screen 29 and retryCount
            // increases); otherwise the method marks the session connected and returns to screen
            // 3.
            if (!guestMode && (game.nextScreenAlt == 2 || game.nextScreenAlt == 33) && game.flow != 8 && game.flow != 9 && game.flow != 11 && game.flow != 12
                    && game.flow != 13 && game.flow != 20) {
                if (game.fbUid == null) {
                    retryCount++;
                    setScreen(29);
                    game.responseBody = null;
                    game.requestState = 0;
                    game.flow = -1;
                    flushScreenFor(142);
                    return;
                }
                game.flow = -1;
                setScreen(3);
                flowTimer = 0;
                game.responseBody = null;
                game.requestState = 0;
                game.connected = true;
            } else if (game.nextScreenAlt != 4 && game.nextScreenAlt != 3 && !guestMode && game.flow != 8 && game.flow != 9 || game.flow == 20) {
                if (game.flow == 12) {
                    if (flowTimer >= 300) {
                        setScreen(48);
                    }
                } else if (game.flow == 13) {
                    if ((flowTimer >= 300) && (game.requestState > 0)) {
                        setScreen(43);
                    } else {
                        // Flow 13 gives up at tick 500 by forcing requestState negative, which the
                        // check below turns into the error panel.
                        if (flowTimer >= 500) {
                            game.requestState = -1;
                        }
                        if (game.requestState < 0) {
                            clearSoftKeys();
                            setSoftKeys(9);
                            game.errorShown = true;
                        }
                    }
                } else if (game.flow == 14) {
                    if (!skipLogin) {
                        setScreen(20);
                        game.responseBody = null;
                        game.requestState = 0;
                        flowTimer = 0;
                    }
                } else if ((game.flow == 20) && (flowTimer >= 400)) {
                    flowTimer = 0;
                    setScreen(55);
                }
            } else if (!skipLogin && !game.tadkaLinked) {
                game.flow = 3;
                resetBuilder();
            } else {
                // At exactly tick 250 the player-data query is built, using fbUid and tadkaUid, or
                // the friend's ids in flow 9. Flows other than 8 and 9 also queue the game-data
                // request and move to flow 4.
                if (flowTimer == 250) {
                    if (game.flow == 8) {
                        game.showText(new StringBuffer().append("http://www.studio.example/fb/cricket_j2me/getPlayerData.jsp?fbUID=").append(game.fbUid).append("&tadkaUID=").append(tadkaUid).toString());
                    } else if (game.flow == 9) {
                        game.showText(new StringBuffer().append("http://www.studio.example/fb/cricket_j2me/getPlayerData.jsp?fbUID=").append(game.friendFbId).append("&tadkaUID=").append(game.friendTadkaUid).toString());
                    } else {
                        game.showText(new StringBuffer().append("http://www.studio.example/fb/cricket_j2me/getPlayerData.jsp?fbUID=").append(game.fbUid).append("&tadkaUID=").append(tadkaUid).toString());
                        String url = new StringBuffer().append("http://www.studio.example/fb/cricket_j2me/getCricketData.jsp?type=").append(game.dataType).toString();
                        game.network.enqueue(url, 3);
                    }
                    if ((game.flow != 8) && (game.flow != 9)) {
                        game.flow = 4;
                    }
                    welcomed = 1;
                }
                // The reply is parsed after tick 500, or after tick 300 once a response has
                // arrived. Flows 4 and 8 read the profile and go to screen 8, and flow 9 reads the
                // friend's record and goes to screen 9.
                if ((flowTimer > 500) || ((game.requestState > 0) && (flowTimer > 300))) {
                    if (!guestMode) {
                        if (game.flow == 3) {
                            resetBuilder();
                        } else if (game.flow == 4) {
                            parseProfile();
                            setScreen(8);
                        } else if (game.flow == 8) {
                            parseProfile();
                            setScreen(8);
                        } else if (game.flow == 9) {
                            parsePlayerRecord();
                            setScreen(9);
                        }
                    } else if (skipLogin) {
                        parseProfile();
                        setScreen(8);
                    } else {
                        resetBuilder();
                    }
                }
            }
        }
        if (game.requestState < 0) {
            clearSoftKeys();
            setSoftKeys(9);
            game.errorShown = true;
        } else {
            flowTimer++;
        }
        // At tick 10, flow 0 starts the connection once, unless already connected or an error has
        // been shown.
        if ((!game.connected) && (flowTimer == 10) && (game.flow == 0) && (!game.errorShown)) {
            game.connectFacebook();
        }
        if (game.errorShown) {
            drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
            drawWrappedText(game.getString(304), getScreenWidth() >> 1, getScreenWidth() - 20, 5, getScreenHeight() >> 1, 17, 7);
            return;
        }
        String msg;
        if (game.flow == 8) {
            msg = game.getString(276);
        } else if (game.flow == 9) {
            msg = game.getString(277);
        } else if (game.flow == 0) {
            msg = game.getString(316);
        } else {
            msg = game.getString(197);
        }
        drawRoundPanel(0, 0, getScreenWidth(), getScreenHeight(), 150, 0);
        game.animatedSprites[3].setFrame(game.animFrame);
        game.animatedSprites[3].setX(getScreenWidth() >> 1);
        game.animatedSprites[3].setY(getScreenHeight() - 150);
        game.animatedSprites[3].setFlip(0);
        game.animatedSprites[3].paint(game.graphics);
        game.setFontSet(spriteSets[7]);
        game.drawString(game.graphics, msg, getScreenWidth() >> 1, getScreenHeight() - 80, 17);
        // Shows dotIndex / 10 characters of loadingDots. With a 4-character string, 0 to 3 dots
        // each stay for 10 frames, and the counter wraps to 0 after passing 30.
        game.drawString(game.graphics, game.loadingDots.substring(0, game.dotIndex / 10), (getScreenWidth() >> 1) + (game.stringWidth(msg) >> 1), getScreenHeight() - 80, 20);
        game.dotIndex++;
        if (game.dotIndex > (game.loadingDots.length() - 1) * 10) {
            game.dotIndex = 0;
        }
    }

    public void drawRecordNotice() {
        drawBackground();
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
        drawWrappedText(new StringBuffer().append(game.listRows[game.selectedListRow][2]).append(game.getString(311)).append(game.score).append(game.getString(312)).toString(), getScreenWidth() >> 1, getScreenWidth() - 40, 6, (getScreenHeight() >> 1) - 20, 17, 7);
    }

    /**
     * Shows all 70 achievements in 68 px rows clipped to y 77 to 281, scrolled by
     * game.scrollIndex. An achievement with column 1 equal to 1 uses frame 83 instead of 82, and
     * selectedIndex gets frame 84 on top.
     */
    public void drawAchievements() {
        drawBackground();
        drawTitle(game.getString(4));
        drawFooter(game.getString(795));
        int rowHeight = 68;
        game.graphics.setClip(0, 77, getScreenWidth(), 204);
        for (int rowIdx = 0; rowIdx < 70; rowIdx++) {
            int spriteId = 82;
            if (game.achievementTable[rowIdx][1] == 1) {
                spriteId = 83;
            }
            game.mainSheet.drawFrame(game.graphics, spriteId, getScreenWidth() >> 1, 80 + rowHeight * (rowIdx - game.scrollIndex), 0);
            drawWrappedText(game.getString(449 + rowIdx), 210, getScreenWidth() - 20, 3, 80 + rowHeight * (rowIdx - game.scrollIndex) + 12, -1, 3);
            drawWrappedText(game.getString(379 + rowIdx), 210, getScreenWidth() - 40, 3, 80 + rowHeight * (rowIdx - game.scrollIndex) + 30, -1, 7);
            if (rowIdx == selectedIndex) {
                game.mainSheet.drawFrame(game.graphics, 84, getScreenWidth() >> 1, 80 + rowHeight * (rowIdx - game.scrollIndex), 0);
            }
        }
        game.graphics.setClip(0, 0, getScreenWidth(), getScreenHeight());
        buttons[0].setFrame(game.animFrame);
        buttons[0].setX(getScreenWidth() >> 1);
        buttons[0].setY(290);
        buttons[0].setFlip(0);
        buttons[0].paint(game.graphics);
    }

    /**
     * game.achievementIds is a list of numbers, each ending with '~' (character 126), so "3~17~"
     * shows entries 3 and 17. Each number indexes the same title (449+) and text (379+) strings as
     * drawAchievements. Every entry, including the last, needs its trailing '~'.
     */
    public void drawPlayerAchievements() {
        drawBackground();
        drawTitle(game.getString(519));
        int rowHeight = 68;
        int spriteId = 0;
        int idx = 0;
        game.graphics.setClip(0, 77, getScreenWidth(), 204);
        for (int rowIdx = 0; rowIdx < game.achievementCount; rowIdx++) {
            spriteId = 83;
            int commaIndex = idx;
            idx = game.achievementIds.indexOf(126, commaIndex + 1);
            int entryId = Integer.parseInt(game.achievementIds.substring(commaIndex, idx));
            idx++;
            game.mainSheet.drawFrame(game.graphics, spriteId, getScreenWidth() >> 1, 80 + rowHeight * (rowIdx - game.scrollIndex), 0);
            drawWrappedText(game.getString(449 + entryId), 210, getScreenWidth() - 20, 3, 80 + rowHeight * (rowIdx - game.scrollIndex) + 12, -1, 3);
            drawWrappedText(game.getString(379 + entryId), 210, getScreenWidth() - 40, 3, 80 + rowHeight * (rowIdx - game.scrollIndex) + 30, -1, 7);
            if (rowIdx == selectedIndex) {
                game.mainSheet.drawFrame(game.graphics, 84, getScreenWidth() >> 1, 80 + rowHeight * (rowIdx - game.scrollIndex), 0);
            }
        }
        game.graphics.setClip(0, 0, getScreenWidth(), getScreenHeight());
        if (game.achievementCount > 3) {
            buttons[0].setFrame(game.animFrame);
            buttons[0].setX(getScreenWidth() >> 1);
            buttons[0].setY(290);
            buttons[0].setFlip(0);
            buttons[0].paint(game.graphics);
        }
    }

    /**
     * pageCount is ceil(batsmenCount / 10); for example, 23 gives 3 pages. Only flow 3 switches to
     * screen 19 here, but the timer, selection and pending response are always cleared.
     */
    public void resetBuilder() {
        game.pageCount = (batsmenCount / 10) + (batsmenCount % 10 != 0 ? 1 : 0);
        buttons[1].setAnimation(0);
        game.pageIndex = 0;
        game.kind = 0;
        if (game.flow == 3) {
            setScreen(19);
            game.focusState = 0;
            game.resetSelection();
        }
        flowTimer = 0;
        selectedIndex = 0;
        game.isBusy = false;
        game.responseBody = null;
        game.requestState = 0;
    }

    /**
     * Per-frame state machine for network steps, keyed on game.flow. Each branch waits a set
     * number of ticks or for requestState to turn positive, then parses the reply and moves on.
     * Each branch also sets msg, which the loader at the end draws; the error panel is drawn
     * instead once errorShown is set.
     */
    public void updateFlow() {
        String msg = "";
        drawBackground();
        if (game.flow == 0) {
            // Flow 0 needs a response body, either once requestState turns positive or from tick
            // 150 on. The roster is then parsed and the 15 squad slots get default labels: slots
            // 0-4 string 192, 5 string 191, 6 string 194, 7-10 string 193 and 11-14 string 195.
            if (((flowTimer >= 150) || (game.requestState > 0)) && (game.responseBody != null)) {
                game.flow = -1;
                parseRoster(game.responseBody.trim());
                setScreen(19);
                for (int labelIdx = 0; labelIdx < 15; labelIdx++) {
                    if (labelIdx < 5) {
                        game.userShortNames[labelIdx][0] = game.getString(192);
                    }
                    if (labelIdx == 5) {
                        game.userShortNames[labelIdx][0] = game.getString(191);
                    }
                    if (labelIdx == 6) {
                        game.userShortNames[labelIdx][0] = game.getString(194);
                    }
                    if ((labelIdx > 6) && (labelIdx < 11)) {
                        game.userShortNames[labelIdx][0] = game.getString(193);
                    }
                    if (labelIdx >= 11) {
                        game.userShortNames[labelIdx][0] = game.getString(195);
                    }
                }
                game.pageCount = (batsmenCount / 10) + (batsmenCount % 10 != 0 ? 1 : 0);
                buttons[1].setAnimation(0);
                game.pageIndex = 0;
                game.kind = 0;
                setScreen(19);
                game.focusState = 0;
                flowTimer = 0;
                selectedIndex = 0;
                game.isBusy = false;
                game.resetSelection();
                game.responseBody = null;
                game.requestState = 0;
            } else if (game.requestState < 0) {
                clearSoftKeys();
                setSoftKeys(9);
                msg = game.getString(304);
                game.errorShown = true;
            } else {
                flowTimer++;
                msg = game.getString(316);
            }
        } else if (game.flow == 1) {
            msg = game.getString(248);
            flowTimer++;
            // After tick 150 or a response, a non-guest goes to screen 26. A guest is routed by
            // mode: back to 3 or 4 when mode is -1, to flow 6 with screen 70 in mode 1, and to
            // flow 8 with screen 30 in mode 0. The account sync runs either way.
            if ((flowTimer >= 150) || (game.requestState > 0)) {
                if (!guestMode) {
                    setScreen(26);
                } else {
                    responseText = null;
                    if (guestMode && (game.mode == -1)) {
                        setScreen(3);
                    } else if (pendingFlag && (game.mode == -1)) {
                        setScreen(4);
                    } else if (game.mode == 1) {
                        game.profileLoaded = false;
                        skipLogin = true;
                        game.flow = 6;
                        game.startRequest(6, 0, 12);
                        setScreen(70);
                    } else if (game.mode == 0) {
                        game.profileLoaded = false;
                        skipLogin = true;
                        game.flow = 8;
                        setScreen(30);
                    }
                    guestMode = false;
                    pendingFlag = false;
                    flowTimer = 0;
                    game.requestState = 0;
                    game.responseBody = null;
                }
                if (game.fbUid != null) {
                    game.uploadAccount((byte) 1, 0);
                }
                game.syncAccount((byte) 1, 1);
                flushScreenFor(69);
            }
        } else if (game.flow == 6) {
            msg = game.getString(197);
            flowTimer++;
            // The score request is started at tick 50, and the reply is read from that tick on.
            if (flowTimer == 50) {
                game.flow = 6;
                game.startRequest(6, 0, 12);
            }
            if (((flowTimer >= 150) || ((game.requestState > 0) && (flowTimer >= 50))) && (game.responseBody != null)) {
                String allScores = game.responseBody.trim();
                for (int idx = 0; idx < allScores.length(); idx++) {
                    // Reply format is a row count, '~', then rows of four '~'-terminated fields.
                    // The count is capped at the '~' count divided by 4 and raised to 0 if
                    // negative; for example, "2~a~b~c~d~e~f~g~h~" gives rows [a,b,c,d] and
                    // [e,f,g,h]. Any text left over that still holds a '~' is read again the same
                    // way on a later pass.
                    if (allScores != "" && allScores.indexOf("~") != -1) {
                        String rowsCount = allScores.substring(0, allScores.indexOf("~"));
                        int rows = Integer.parseInt(rowsCount);
                        allScores = allScores.substring(allScores.indexOf("~") + 1, allScores.length());
                        int availableRows = countSeparators(allScores) / 4;
                        if (rows > availableRows) {
                            rows = availableRows;
                        }
                        if (rows < 0) {
                            rows = 0;
                        }
                        game.rowCount = rows;
                        parsedRows = new String[rows][4];
                        for (int rowIdx = 0; rowIdx < game.rowCount; rowIdx++) {
                            String val1 = allScores.substring(0, allScores.indexOf("~"));
                            parsedRows[rowIdx][0] = val1;
                            String val2 = allScores.substring(allScores.indexOf("~") + 1, allScores.length());
                            val1 = val2.substring(0, val2.indexOf("~"));
                            parsedRows[rowIdx][1] = val1;
                            String val3 = val2.substring(val2.indexOf("~") + 1, val2.length());
                            val1 = val3.substring(0, val3.indexOf("~"));
                            parsedRows[rowIdx][2] = val1;
                            String val4 = val3.substring(val3.indexOf("~") + 1, val3.length());
                            val1 = val4.substring(0, val4.indexOf("~"));
                            parsedRows[rowIdx][3] = val1;
                            allScores = val4.substring(val4.indexOf("~") + 1, val4.length());
                        }
                    }
                }
                setScreen(70);
                flowTimer = 0;
                game.requestState = 0;
                game.responseBody = null;
                flushScreenFor(69);
            }
        } else if (game.flow == 7) {
            drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
            drawWrappedText(new StringBuffer().append(" ").append(game.getString(271)).append(" ").append(game.friendName).append("?").toString(), getScreenWidth() >> 1, getScreenWidth() - 20, 2, (getScreenHeight() >> 1) - 10, 17, 7);
            flowTimer++;
            if ((flowTimer >= 150) || (game.requestState > 0)) {
                setScreen(38);
            }
        } else if (game.flow == 10) {
            if (game.requestState > 0) {
                if (game.challengeSent) {
                    if (!game.targetShown) {
                        setScreen(42);
                    } else {
                        setScreen(51);
                    }
                }
            } else if (game.requestState < 0) {
                clearSoftKeys();
                setSoftKeys(9);
                msg = game.getString(304);
                game.errorShown = true;
            } else {
                msg = game.getString(197);
                flowTimer++;
            }
        } else if (game.flow == 11) {
            msg = game.getString(197);
            flowTimer++;
            if ((flowTimer < 150) && (game.requestState <= 0)) {
                if (game.requestState < 0) {
                    clearSoftKeys();
                    setSoftKeys(9);
                    msg = game.getString(304);
                    game.errorShown = true;
                }
            }
        } else if (game.flow == 16) {
            // Flow 16 waits for tick 100 and a response, then routes by mode and link state: a
            // guest goes to the builder, a linked account loads scores (flow 6) or the profile
            // (flow 8), and a connected but unlinked account goes to flow 18.
            if ((flowTimer >= 100) && (game.requestState > 0)) {
                if (game.mode == 1) {
                    if (!game.connected) {
                        if (!game.tadkaLinked) {
                            guestMode = true;
                            game.flow = -1;
                            game.resetSelection();
                            setScreen(19);
                            batsmenCount = 0;
                            bowlersCount = 0;
                            allRoundersCount = 0;
                            keepersCount = 0;
                            combinedEnd = 0;
                            for (int previewIdx = 0; previewIdx < game.playerCount; previewIdx++) {
                                if (game.playerRecords[previewIdx][17] == 0) {
                                    batsmenCount++;
                                }
                                if (game.playerRecords[previewIdx][17] == 1) {
                                    bowlersCount++;
                                }
                                if (game.playerRecords[previewIdx][17] == 2) {
                                    allRoundersCount++;
                                }
                                if (game.playerRecords[previewIdx][17] == -1) {
                                    keepersCount++;
                                }
                            }
                            for (int labelIdx = 0; labelIdx < 15; labelIdx++) {
                                if (labelIdx < 5) {
                                    game.userShortNames[labelIdx][0] = game.getString(192);
                                }
                                if (labelIdx == 5) {
                                    game.userShortNames[labelIdx][0] = game.getString(191);
                                }
                                if (labelIdx == 6) {
                                    game.userShortNames[labelIdx][0] = game.getString(194);
                                }
                                if ((labelIdx > 6) && (labelIdx < 11)) {
                                    game.userShortNames[labelIdx][0] = game.getString(193);
                                }
                                if (labelIdx >= 11) {
                                    game.userShortNames[labelIdx][0] = game.getString(195);
                                }
                            }
                            game.pageCount = (batsmenCount / 10) + (batsmenCount % 10 != 0 ? 1 : 0);
                            buttons[1].setAnimation(0);
                            game.pageIndex = 0;
                            game.kind = 0;
                            setScreen(19);
                            game.focusState = 0;
                            flowTimer = 0;
                            selectedIndex = 0;
                            game.isBusy = false;
                            game.resetSelection();
                            game.responseBody = null;
                            game.requestState = 0;
                            batsmenList = null;
                            bowlersList = null;
                            keepersList = null;
                            allRoundersList = null;
                            batsmenList = new String[batsmenCount][2];
                            bowlersList = new String[bowlersCount][2];
                            keepersList = new String[keepersCount][2];
                            allRoundersList = new String[allRoundersCount][2];
                            // Room for every role rounded up to whole pages of 10. For example, 23
                            // batsmen, 10 bowlers, 0 all-rounders and 4 keepers give (3 + 1 + 0 +
                            // 1) * 10 = 50 rows.
                            int previewRows = ((batsmenCount / 10) + (batsmenCount % 10 != 0 ? 1 : 0) + bowlersCount / 10 + (bowlersCount % 10 != 0 ? 1 : 0) + allRoundersCount / 10
                                    + (allRoundersCount % 10 != 0 ? 1 : 0) + keepersCount / 10 + (keepersCount % 10 != 0 ? 1 : 0)) * 10;
                            combinedList = null;
                            combinedList = new String[previewRows][2];
                            buildGroupLists();
                            buildCombinedList();
                        } else {
                            flowTimer = 0;
                            game.responseBody = null;
                            game.requestState = 0;
                            game.flow = 6;
                            game.startRequest(6, 0, 12);
                            setScreen(70);
                        }
                    } else if (fbAuthed) {
                        flowTimer = 0;
                        game.responseBody = null;
                        game.requestState = 0;
                        game.flow = 6;
                        game.startRequest(6, 0, 12);
                        setScreen(70);
                    } else {
                        flowTimer = 0;
                        game.responseBody = null;
                        game.requestState = 0;
                        game.flow = 18;
                        setScreen(20);
                    }
                } else if (game.mode == 0) {
                    if (game.fbUid == null) {
                        if (!game.tadkaLinked) {
                            guestMode = true;
                            resetBuilder();
                            setScreen(19);
                            game.focusState = 0;
                            game.resetSelection();
                        } else {
                            skipLogin = true;
                            game.flow = 8;
                            setScreen(30);
                            flowTimer = 0;
                            game.responseBody = null;
                            game.requestState = 0;
                        }
                    } else if (fbAuthed) {
                        game.tadkaLinked = true;
                        skipLogin = true;
                        game.flow = 8;
                        setScreen(30);
                        flowTimer = 0;
                        game.responseBody = null;
                        game.requestState = 0;
                    } else {
                        flowTimer = 0;
                        game.responseBody = null;
                        game.requestState = 0;
                        game.flow = 18;
                        setScreen(20);
                    }
                }
            } else if (game.requestState < 0) {
                clearSoftKeys();
                setSoftKeys(1);
                msg = game.getString(304);
                game.errorShown = true;
            } else {
                msg = game.getString(197);
                flowTimer++;
            }
        } else if (game.flow == 18) {
            msg = game.getString(197);
            flowTimer++;
            // At tick 10 the account-update query is built from tadkaUid, fbUid and both names,
            // which are URL-encoded when they are not empty. Exceptions while building it are
            // swallowed.
            if (flowTimer == 10) {
                game.responseBody = null;
                game.requestState = 0;
                game.responseText2 = null;
                try {
                    String encodedName = tadkaName;
                    if ((encodedName != null) && (!encodedName.equals(""))) {
                        encodedName = GameScreen.urlEncode(encodedName);
                    }
                    String uname = game.playerName;
                    if ((uname != null) && (!uname.equals(""))) {
                        uname = GameScreen.urlEncode(uname);
                    }
                    String url = new StringBuffer().append("http://www.studio.example/fb/cricket_j2me/updateTadkaFB.jsp?TUID=").append(tadkaUid).append("&TADKA_NAME=").append(encodedName).append("&FBUID=").append(game.fbUid).append("&USERNAME=").append(uname).toString();
                    game.showText(url);
                } catch (Exception e) {
                }
            }
            if (((flowTimer >= 150) || (game.requestState > 0)) && (game.responseBody != null)) {
                boolean launchGame = false;
                // Reply codes: "0" and "6" disconnect and count a retry, "2" disconnects and shows
                // screen 54, and "1" and "4" start play in modes 1 and 2 (or go to screen 55 when
                // lastResultCode is 0). "3" marks the link as done, and "5" in mode 1 opens the
                // guest builder with 15 fresh squad labels.
                if ((game.responseBody.trim().equals("0")) || (game.responseBody.trim().equals("6"))) {
                    game.disconnect();
                    retryCount++;
                    setScreen(29);
                    flowTimer = 0;
                    game.responseBody = null;
                    game.requestState = 0;
                } else if (game.responseBody.trim().equals("1")) {
                    if (lastResultCode == 0) {
                        setScreen(55);
                    } else if ((game.mode == 1) || (game.mode == 2)) {
                        launchGame = true;
                    } else {
                        setScreen(3);
                    }
                } else if (game.responseBody.trim().equals("2")) {
                    game.disconnect();
                    setScreen(54);
                } else if (game.responseBody.trim().equals("3")) {
                    if (game.fbInviteSent) {
                        fbAuthed = true;
                        setScreen(48);
                        game.selectedListRow = 0;
                        game.startRequest(12, 0, 20);
                    } else if (lastResultCode == 0) {
                        setScreen(55);
                    } else {
                        fbAuthed = true;
                        if (game.mode == 1) {
                            flowTimer = 0;
                            game.responseBody = null;
                            game.requestState = 0;
                            game.flow = 6;
                            game.startRequest(6, 0, 12);
                            setScreen(70);
                            skipLogin = true;
                            game.tadkaLinked = true;
                        } else if (game.mode == 0) {
                            skipLogin = true;
                            game.tadkaLinked = true;
                            game.flow = 8;
                            setScreen(30);
                            flowTimer = 0;
                            game.responseBody = null;
                            game.requestState = 0;
                        } else {
                            setScreen(3);
                        }
                    }
                } else if (game.responseBody.trim().equals("4")) {
                    if (lastResultCode == 0) {
                        setScreen(55);
                    } else if ((game.mode == 1) || (game.mode == 2)) {
                        launchGame = true;
                    } else {
                        setScreen(3);
                    }
                } else if (game.responseBody.trim().equals("5")) {
                    if (lastResultCode == 0) {
                        setScreen(55);
                    } else {
                        if (game.mode == 1) {
                            resetBuilder();
                            setScreen(19);
                            game.focusState = 0;
                            game.userShortNames = null;
                            game.userShortNames = new String[15][1];
                            game.resetSelection();
                            guestMode = true;
                            pendingFlag = true;
                        } else {
                            setScreen(3);
                        }
                    }
                }
                if (launchGame) {
                    pendingFlag = false;
                    game.responseBody = null;
                    game.requestState = 0;
                    game.responseText2 = null;
                    setScreen(4);
                }
            }
        } else if (game.flow == 19) {
            // At tick 10 flow 19 forgets the current identity and reconnects. At tick 150 it takes
            // fbUid from the reply status and continues with flow 18 through screen 20.
            if (flowTimer == 10) {
                game.fbUid = null;
                game.playerName = null;
                game.connected = false;
                game.responseBody = null;
                game.requestState = 0;
                game.responseText2 = null;
                game.connectFacebook();
            }
            if (flowTimer >= 150) {
                game.fbUid = game.parseStatus(game.responseBody);
                game.requestState = 0;
                game.responseBody = null;
                flowTimer = 0;
                game.flow = 18;
                setScreen(20);
            } else if (game.requestState < 0) {
                clearSoftKeys();
                setSoftKeys(9);
                msg = game.getString(304);
                game.errorShown = true;
            } else {
                msg = game.getString(197);
                flowTimer++;
            }
        } else if (game.flow == 3) {
            if (flowTimer == 25) {
                game.showText(new StringBuffer().append("http://www.studio.example/fb/cricket_j2me/getCricketData.jsp?type=").append(game.dataType).toString());
            }
            // Once the data has arrived (from tick 25 on), a team edit returns to screen 4;
            // otherwise the builder opens.
            if ((game.requestState > 0) && (flowTimer >= 25)) {
                if (game.fromTeamEdit) {
                    setScreen(4);
                } else {
                    resetBuilder();
                }
            } else if (game.requestState < 0) {
                clearSoftKeys();
                setSoftKeys(9);
                msg = game.getString(304);
                game.errorShown = true;
            } else {
                msg = game.getString(197);
                flowTimer++;
            }
        } else if (game.flow == 23) {
            msg = game.getString(197);
            flowTimer++;
            if ((flowTimer >= 150) || (game.requestState > 0)) {
                // Both teams are drawn from 0 to 8. An opponent equal to the user team moves to
                // the next index, and if that passes 8 it is drawn again from 0 to 7.
                game.pickedTeam = (byte) game.randomIndex(0, 8);
                game.userTeam = game.pickedTeam;
                game.opponentTeam = (byte) game.randomIndex(0, 8);
                if (game.opponentTeam == game.userTeam) {
                    game.opponentTeam++;
                    if (game.opponentTeam > 8) {
                        game.opponentTeam = (byte) game.randomIndex(0, 7);
                    }
                }
                game.loadUserRows(game.playerRecords, game.names);
                game.loadOpponentRows(game.playerRecords, game.names);
                setScreen(26);
            }
        } else if (game.flow == 25) {
            if ((flowTimer >= 200) || (game.requestState > 0)) {
                game.fbUidStored = Long.parseLong(game.challengeFields[0]);
                game.challengerName = game.challengeFields[1];
                game.levelImage = game.resizeImage(game.levelImage, 60, 60);
                setScreen(66);
                // The last levelTable row whose column 2 threshold is at or below the challenger's
                // points gives the level (row + 1), and levelPoints is the excess. For example,
                // with thresholds 0, 100 and 250, 180 points give level 2 with 80 points.
                for (int levelIdx = 0; levelIdx < Drawable.levelTable.length; levelIdx++) {
                    if (Integer.parseInt(game.challengeFields[3]) >= Drawable.levelTable[levelIdx][2]) {
                        game.challengerLevel = levelIdx + 1;
                        game.levelSpan = Drawable.levelTable[levelIdx][1];
                        game.levelPoints = Integer.parseInt(game.challengeFields[3]) - Drawable.levelTable[levelIdx][2];
                    }
                }
            } else if (game.requestState < 0) {
                clearSoftKeys();
                setSoftKeys(9);
                msg = game.getString(304);
                game.errorShown = true;
            } else {
                msg = game.getString(197);
                flowTimer++;
            }
        } else if (game.flow == 26) {
            msg = game.getString(617);
            flowTimer++;
            if ((flowTimer >= 150) || (game.requestState > 0)) {
                if (game.mode == 2) {
                    setScreen(69);
                } else {
                    setScreen(42);
                }
            } else if (game.requestState < 0) {
                clearSoftKeys();
                setSoftKeys(9);
                msg = game.getString(304);
                game.errorShown = true;
            } else {
                msg = game.getString(617);
                flowTimer++;
            }
        } else if (game.flow == 28) {
            msg = game.getString(62);
            if ((flowTimer >= 150) || (game.requestState > 0)) {
                setScreen(66);
            } else if (game.requestState < 0) {
                clearSoftKeys();
                setSoftKeys(9);
                msg = game.getString(304);
                game.errorShown = true;
            } else {
                msg = game.getString(62);
                flowTimer++;
            }
        } else if (game.flow == 29) {
            msg = game.getString(618);
            flowTimer++;
            if ((flowTimer >= 250) || (game.requestState > 0)) {
                setScreen(69);
            } else {
                msg = game.getString(197);
                flowTimer++;
            }
        } else if (game.flow == 30) {
            msg = game.getString(620);
            flowTimer++;
            if ((flowTimer >= 200) || (game.requestState > 0)) {
                setScreen(69);
            } else if (game.requestState < 0) {
                clearSoftKeys();
                setSoftKeys(9);
                msg = game.getString(304);
                game.errorShown = true;
            } else {
                msg = game.getString(620);
                flowTimer++;
            }
        } else if (game.flow == 31) {
            msg = game.getString(621);
            flowTimer++;
            // Flow 31 moves to screen 67 at tick 225 even without a reply, or earlier if a
            // response arrives after tick 200.
            if ((flowTimer >= 225) || ((game.requestState > 0) && (flowTimer > 200))) {
                setScreen(67);
            } else if (game.requestState < 0) {
                game.errorShown = true;
                setSoftKeys(1);
            } else {
                msg = game.getString(621);
                if (flowTimer >= 225) {
                    game.requestState = -1;
                }
            }
        } else if (game.flow == 33) {
            msg = game.getString(623);
            flowTimer++;
            if ((flowTimer >= 200) || (game.requestState > 0)) {
                setScreen(59);
            } else if (game.requestState < 0) {
                game.errorShown = true;
                setSoftKeys(1);
            } else {
                msg = game.getString(623);
                flowTimer++;
            }
        } else if (game.flow == 36) {
            msg = game.getString(624);
            flowTimer++;
            if ((flowTimer >= 150) || (game.requestState > 0)) {
                // Flow 36 hands over to flow 24 and starts that request at once, then shows screen
                // 62.
                flowTimer = 0;
                game.requestState = 0;
                game.responseBody = null;
                game.friendsText = null;
                game.flow = 24;
                game.startRequest(game.flow, 0, 12);
                setScreen(62);
            }
        } else if (game.flow == 38) {
            msg = game.getString(626);
            flowTimer++;
        } else if ((game.flow == 41) && (!game.errorShown)) {
            msg = game.getString(587);
            flowTimer++;
            if (flowTimer == 10) {
                // At tick 10 the leaderboard fetch for tadkaUid is issued, asking for 10 records.
                // A reply after tick 200 opens screen 92, and a failure after tick 225 shows the
                // error panel.
                String urlLeaderboard = new StringBuffer().append("http://studio.example/fb/cricket_j2me/fetchlead.jsp?uid=").append(tadkaUid).append("&recs=10").toString();
                game.showText(urlLeaderboard);
            }
            if ((flowTimer > 200) && (game.requestState > 0)) {
                setScreen(92);
            } else if ((flowTimer > 225) && (game.requestState < 0)) {
                flowTimer = 0;
                game.errorShown = true;
                setSoftKeys(3);
            }
        } else if ((game.flow == 40) && (!game.errorShown)) {
            msg = game.getString(587);
            flowTimer++;
            if (flowTimer == 10) {
                try {
                    // The query string is signed with Signer.sign, and the signature and name are
                    // URL-encoded into the submission. A rank of 0 after tick 225 is treated as a
                    // failure, just like a negative requestState.
                    String query = new StringBuffer().append("uid=").append(tadkaUid).append("&score=").append(game.score).append("&name=").append(tadkaName).toString();
                    String sig = Signer.sign(query);
                    String urlLeaderboard = new StringBuffer().append("http://studio.example/fb/cricket_j2me/cricleaderboard.jsp?uid=").append(tadkaUid).append("&score=").append(game.score).append("&name=").append(GameScreen.urlEncode(tadkaName)).append("&end=").append(GameScreen.urlEncode(sig)).toString();
                    game.showText(urlLeaderboard);
                } catch (Exception e) {
                }
            }
            if ((flowTimer > 200) && (game.requestState > 0) && (game.leaderboardRank > 0)) {
                setScreen(91);
            } else if ((flowTimer > 225) && ((game.requestState < 0) || (game.leaderboardRank == 0))) {
                flowTimer = 0;
                game.errorShown = true;
                setSoftKeys(3);
            }
        }
        if (!game.errorShown) {
            // Flow 7 draws its own question panel, so it gets no loader.
            if (game.flow != 7) {
                drawRoundPanel(0, 0, getScreenWidth(), getScreenHeight(), 150, 0);
                game.animatedSprites[3].setFrame(game.animFrame);
                game.animatedSprites[3].setX(getScreenWidth() >> 1);
                game.animatedSprites[3].setY(getScreenHeight() - 150);
                game.animatedSprites[3].setFlip(0);
                game.animatedSprites[3].paint(game.graphics);
                game.setFontSet(spriteSets[7]);
                game.drawString(game.graphics, msg, getScreenWidth() >> 1, getScreenHeight() - 80, 17);
                game.drawString(game.graphics, game.loadingDots.substring(0, game.dotIndex / 10), (getScreenWidth() >> 1) + (game.stringWidth(msg) >> 1), getScreenHeight() - 80, 20);
                game.dotIndex++;
                if (game.dotIndex > (game.loadingDots.length() - 1) * 10) {
                    game.dotIndex = 0;
                }
            }
        } else {
            drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
            drawWrappedText(game.getString(304), getScreenWidth() >> 1, getScreenWidth() - 20, 5, getScreenHeight() >> 1, 17, 7);
            setSoftKeys(6);
        }
    }

    public void drawCountNotice() {
        drawBackground();
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
        drawWrappedText(new StringBuffer().append(" ").append(game.getString(317)).toString(), getScreenWidth() >> 1, getScreenWidth() - 30, 2, (getScreenHeight() >> 1) - 25, 17, 7);
    }

    public void drawResultText() {
        drawBackground();
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
        if (game.mode == 2) {
            drawWrappedText(new StringBuffer().append(" ").append(game.getString(281)).append(game.challengerName).append(".").toString(), getScreenWidth() >> 1, getScreenWidth() - 40, 2, (getScreenHeight() >> 1) - 10, 17, 7);
        } else if (!game.targetShown) {
            drawWrappedText(new StringBuffer().append(" ").append(game.getString(281)).append(game.friendName).append(".").toString(), getScreenWidth() >> 1, getScreenWidth() - 40, 2, (getScreenHeight() >> 1) - 10, 17, 7);
        } else {
            drawWrappedText(new StringBuffer().append(" ").append(game.getString(281)).append(game.listRows[game.selectedListRow][2]).append(".").toString(), getScreenWidth() >> 1, getScreenWidth() - 40, 2, (getScreenHeight() >> 1) - 10, 17, 7);
        }
    }

    public void drawHintNotice() {
        drawBackground();
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
        drawWrappedText(new StringBuffer().append(" ").append(game.getString(280)).toString(), getScreenWidth() >> 1, getScreenWidth() - 20, 2, (getScreenHeight() >> 1) - 10, 17, 7);
    }

    /**
     * Decodes a friend's record from game.responseBody, whose records each end with '$'; text
     * after the last '$' is ignored. Columns 0 to 7 are name, fb id, tadka name, tadka uid, token,
     * avatar, seed and budget. Columns 8 to 22 index players whose names and 18 record values fill
     * the 15 opponent slots.
     */
    public void parsePlayerRecord() {
        game.responseBody = game.responseBody.trim();
        game.responseBody.substring(0, game.responseBody.indexOf("~"));
        String field = "";
        String value = "";
        for (int i = 0; i < game.responseBody.length(); i++) {
            char current = game.responseBody.charAt(i);
            if (current != '$') {
                field = new StringBuffer().append(field).append(current).toString();
            } else if (field != "") {
                for (int col = 0; col < 23; col++) {
                    if (col == 0) {
                        value = field.substring(0, field.indexOf("~"));
                        game.friendName = value;
                        if ((game.friendName.equals("null")) || (game.friendName == null) || (game.friendName.equals(""))) {
                            game.friendName = "";
                        }
                        // Cutting from the '~' keeps it at the front of field, and the step at the
                        // end of the column loop then drops it. Each column therefore consumes
                        // exactly one field.
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 1) {
                        value = field.substring(0, field.indexOf("~"));
                        game.friendFbId = value;
                        if ((game.friendFbId.equals("null")) || (game.friendFbId == null) || (game.friendFbId.equals(""))) {
                            game.friendFbId = "";
                        }
                        field = field.substring(field.indexOf("~"),
                                field.length()).trim();
                    }
                    if (col == 2) {
                        value = field.substring(0, field.indexOf("~"));
                        game.friendTadkaName = value;
                        field = field.substring(field.indexOf("~"), field.length()).trim();
                        // An empty or "null" friend name falls back to the tadka name from column
                        // 2.
                        if (game.friendName.equals("")) {
                            game.friendName = game.friendTadkaName;
                        }
                    }
                    if (col == 3) {
                        value = field.substring(0, field.indexOf("~"));
                        game.recordTadkaUid = value;
                        field = field.substring(field.indexOf("~"), field.length()).trim();
                    }
                    if (col == 4) {
                        value = field.substring(0, field.indexOf("~"));
                        game.extraToken = value;
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 5) {
                        value = field.substring(0, field.indexOf("~"));
                        game.opponentAvatar = Integer.parseInt(value);
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 6) {
                        value = field.substring(0, field.indexOf("~"));
                        game.opponentSeed = Integer.parseInt(value);
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 7) {
                        value = field.substring(0, field.indexOf("~"));
                        game.opponentBudget = Integer.parseInt(value);
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col > 7) {
                        int index = Integer.parseInt(field.substring(0, field.indexOf("~")));
                        // A player index outside names or playerRecords leaves that opponent slot
                        // as it was.
                        if ((index >= 0) && (index < game.names.length) && (index < game.playerRecords.length)) {
                            game.opponentShortNames[col - 8][0] = game.names[index][1];
                            for (int slot = 0; slot < 18; slot++) {
                                game.opponentRecords[col - 8][slot] = game.playerRecords[index][slot];
                            }
                        }
                    }
                    if (field.indexOf("~") != -1) {
                        field = field.substring(field.indexOf("~") + 1, field.length());
                    }
                }
                field = "";
            }
        }
    }

    /**
     * Same record layout as parsePlayerRecord, with five columns: avatar, seed, a flag string, and
     * two integer settings. Each record overwrites the previous one's values.
     */
    public void parseSettings(String data) {
        String field = "";
        String value = "";
        for (int i = 0; i < data.length(); i++) {
            char current = data.charAt(i);
            if (current != '$') {
                field = new StringBuffer().append(field).append(current).toString();
            } else if (field != "") {
                for (int col = 0; col < 5; col++) {
                    if (col == 0) {
                        value = field.substring(0, field.indexOf("~"));
                        game.avatar = Integer.parseInt(value);
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 1) {
                        value = field.substring(0, field.indexOf("~"));
                        game.seed = Integer.parseInt(value);
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 2) {
                        defaultFlags = field.substring(0, field.indexOf("~"));
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 3) {
                        soundSetting = Integer.parseInt(field.substring(0, field.indexOf("~")));
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 4) {
                        settingB = Integer.parseInt(field.substring(0, field.indexOf("~")));
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (field.indexOf("~") != -1) {
                        field = field.substring(field.indexOf("~") + 1, field.length());
                    }
                }
                field = "";
            }
        }
    }

    /**
     * Decodes the user's profile from responseText into the user's side: name, fbUid, tadka name
     * and uid, an ignored column 4, avatar, seed, budget, then 15 squad players (columns 8 to 22).
     */
    public void parseProfile() {
        responseText.substring(0, responseText.indexOf("~"));
        String field = "";
        String value = "";
        for (int i = 0; i < responseText.length(); i++) {
            char current = responseText.charAt(i);
            if (current != '$') {
                field = new StringBuffer().append(field).append(current).toString();
            } else if (field != "") {
                for (int col = 0; col < 23; col++) {
                    if (col == 0) {
                        value = field.substring(0, field.indexOf("~"));
                        game.playerName = value;
                        // This check reads fbUid as it was before column 1 replaces it, so the
                        // name is blanked when no previous id was set.
                        if ((game.fbUid == null) || (game.fbUid.equals("null")) || (game.fbUid.equals(""))) {
                            game.playerName = "";
                        }
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 1) {
                        value = field.substring(0, field.indexOf("~"));
                        game.fbUid = value;
                        // The id from the reply is kept only while connected; otherwise fbUid
                        // becomes "".
                        if ((!game.connected) || (game.fbUid == null) || (game.fbUid.equals("null")) || (game.fbUid.equals(""))) {
                            game.fbUid = "";
                        }
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 2) {
                        tadkaName = field.substring(0, field.indexOf("~"));
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 3) {
                        tadkaUid = field.substring(0, field.indexOf("~"));
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 4) {
                        field.substring(0, field.indexOf("~"));
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 5) {
                        value = field.substring(0, field.indexOf("~"));
                        game.avatar = Integer.parseInt(value);
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 6) {
                        value = field.substring(0, field.indexOf("~"));
                        game.seed = Integer.parseInt(value);
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col == 7) {
                        value = field.substring(0, field.indexOf("~"));
                        game.budget = Integer.parseInt(value);
                        field = field.substring(field.indexOf("~"), field.length());
                    }
                    if (col > 7) {
                        int index = Integer.parseInt(field.substring(0, field.indexOf("~")));
                        if ((index >= 0) && (index < game.names.length) && (index < game.playerRecords.length)) {
                            game.userShortNames[col - 8][0] = game.names[index][1];
                            for (int slot = 0; slot < 18; slot++) {
                                game.userRecords[col - 8][slot] = game.playerRecords[index][slot];
                            }
                        }
                    }
                    if (field.indexOf("~") != -1) {
                        field = field.substring(field.indexOf("~") + 1, field.length());
                    }
                }
                field = "";
            }
        }
    }

    /**
     * Fills game.names and game.playerRecords from '$'-terminated player records. Column 0 goes to
     * slot 0, column 1 is the name, and columns 2 to 18 go to slots 1 to 17, with slot 17 the role
     * used by the lists. Parsing stops when either array is full. The role lists and combinedList
     * are then rebuilt.
     */
    public void parseRoster(String payload) {
        String rosterBlock = payload;
        rosterTag = payload.substring(0, 3);
        rosterBlock.substring(0, rosterBlock.indexOf("$"));
        String field = "";
        int index = 0;
        int count = 0;
        for (int i = 0; i < rosterBlock.length(); i++) {
            char current = rosterBlock.charAt(i);
            if (current != '$') {
                field = new StringBuffer().append(field).append(current).toString();
            } else if (field != "") {
                if ((index >= game.names.length) || (index >= game.playerRecords.length)) {
                    break;
                }
                for (int col = 0; col < 19; col++) {
                    if (col == 1) {
                        String value = field.substring(0, field.indexOf("~"));
                        game.names[index][0] = Integer.toString(index);
                        game.names[index][1] = value;
                        count++;
                    } else {
                        int num = -100;
                        if (field.indexOf("~") != -1) {
                            num = Integer.parseInt(field.substring(0, field.indexOf("~")));
                            // After the name, count is 1, so col - count is the record slot. Slots
                            // 1 to 3 are divided by 100; for example, "8550" is stored as 85.
                            if (((col - count) == 1) || ((col - count) == 2) || ((col - count) == 3)) {
                                game.playerRecords[index][col - count] = (short) (num / 100);
                            } else {
                                game.playerRecords[index][col - count] = (short) num;
                            }
                        } else {
                            // The last field of a record has no '~' after it, so the whole
                            // remaining text is parsed.
                            num = Integer.parseInt(field);
                            if (((col - count) == 1) || ((col - count) == 2) || ((col - count) == 3)) {
                                game.playerRecords[index][col - count] = (short) (num / 100);
                            } else {
                                game.playerRecords[index][col - count] = (short) num;
                            }
                        }
                    }
                    if (field.indexOf("~") != -1) {
                        field = field.substring(field.indexOf("~") + 1, field.length());
                    }
                }
                field = "";
                index++;
                count = 0;
            }
        }
        batsmenCount = bowlersCount = allRoundersCount = keepersCount = 0;
        // Counting runs over game.playerCount entries, not over the records parsed above, so
        // playerCount must not exceed the filled rows.
        for (int idx = 0; idx < game.playerCount; idx++) {
            if (game.playerRecords[idx][17] == 0) {
                batsmenCount++;
            }
            if (game.playerRecords[idx][17] == 1) {
                bowlersCount++;
            }
            if (game.playerRecords[idx][17] == 2) {
                allRoundersCount++;
            }
            if (game.playerRecords[idx][17] == -1) {
                keepersCount++;
            }
        }
        batsmenList = new String[batsmenCount][2];
        bowlersList = new String[bowlersCount][2];
        keepersList = new String[keepersCount][2];
        allRoundersList = new String[allRoundersCount][2];
        int comboRows = (batsmenCount / 10) + (batsmenCount % 10 == 0 ? 0 : 0 + 1);
        comboRows += bowlersCount / 10;
        comboRows += (bowlersCount % 10 == 0 ? 0 : (0 + 1));
        comboRows += allRoundersCount / 10;
        comboRows += (allRoundersCount % 10 == 0 ? 0 : (0 + 1));
        comboRows += keepersCount / 10;
        comboRows += (keepersCount % 10 == 0 ? 0 : (0 + 1));
        comboRows *= 10;
        combinedList = new String[comboRows][2];
        buildGroupLists();
        buildCombinedList();
    }

    /**
     * Copies each of the first playerCount players into the list for its role, in index order. The
     * lists must already be sized to the role counts.
     */
    public void buildGroupLists() {
        int batsmanIndex = 0;
        int bowlerIndex = 0;
        int keeperIndex = 0;
        int allRounderIndex = 0;
        for (int idx = 0; idx < game.playerCount; idx++) {
            if (game.playerRecords[idx][17] == 0) {
                batsmenList[batsmanIndex][0] = Integer.toString(idx);
                batsmenList[batsmanIndex][1] = game.names[idx][1];
                batsmanIndex++;
            }
            if (game.playerRecords[idx][17] == 1) {
                bowlersList[bowlerIndex][0] = Integer.toString(idx);
                bowlersList[bowlerIndex][1] = game.names[idx][1];
                bowlerIndex++;
            }
            if (game.playerRecords[idx][17] == -1) {
                keepersList[keeperIndex][0] = Integer.toString(idx);
                keepersList[keeperIndex][1] = game.names[idx][1];
                keeperIndex++;
            }
            if (game.playerRecords[idx][17] == 2) {
                allRoundersList[allRounderIndex][0] = Integer.toString(idx);
                allRoundersList[allRounderIndex][1] = game.names[idx][1];
                allRounderIndex++;
            }
        }
    }

    /**
     * Recounts each role without the players already in the user's squad, resizes the role lists
     * and combinedList, and refills them with the remaining players.
     */
    public void rebuildGroupLists() {
        int batsmanIndex = 0;
        int bowlerIndex = 0;
        int keeperIndex = 0;
        int allRounderIndex = 0;
        batsmenCount = 0;
        bowlersCount = 0;
        allRoundersCount = 0;
        keepersCount = 0;
        combinedEnd = 0;
        for (int idx = 0; idx < game.playerCount; idx++) {
            if (game.playerRecords[idx][17] == 0) {
                batsmenCount++;
            }
            if (game.playerRecords[idx][17] == 1) {
                bowlersCount++;
            }
            if (game.playerRecords[idx][17] == 2) {
                allRoundersCount++;
            }
            if (game.playerRecords[idx][17] == -1) {
                keepersCount++;
            }
        }
        // players already in the team (id 1000 marks an empty slot) are left out
        for (int slot = 0; slot < 15; slot++) {
            if ((game.userRecords[slot][17] == 0) && (game.userRecords[slot][0] != 1000)) {
                batsmenCount--;
            }
            if ((game.userRecords[slot][17] == 1) && (game.userRecords[slot][0] != 1000)) {
                bowlersCount--;
            }
            if ((game.userRecords[slot][17] == 2) && (game.userRecords[slot][0] != 1000)) {
                allRoundersCount--;
            }
            if ((game.userRecords[slot][17] == -1) && (game.userRecords[slot][0] != 1000)) {
                keepersCount--;
            }
        }
        batsmenList = new String[batsmenCount][2];
        bowlersList = new String[bowlersCount][2];
        keepersList = new String[keepersCount][2];
        allRoundersList = new String[allRoundersCount][2];
        int comboRows = (batsmenCount / 10) + (batsmenCount % 10 == 0 ? 0 : 0 + 1);
        comboRows += bowlersCount / 10;
        comboRows += (bowlersCount % 10 == 0 ? 0 : (0 + 1));
        comboRows += allRoundersCount / 10;
        comboRows += (allRoundersCount % 10 == 0 ? 0 : (0 + 1));
        comboRows += keepersCount / 10;
        comboRows += (keepersCount % 10 == 0 ? 0 : (0 + 1));
        comboRows *= 10;
        combinedList = new String[comboRows][2];
        for (int idx = 0; idx < game.playerCount; idx++) {
            // isInTeam matches on record column 0, while the counts above subtract by squad role.
            // Both must pick out the same players, or a list index runs past its array.
            if (!isInTeam(game.playerRecords[idx][0])) {
                if (game.playerRecords[idx][17] == 0) {
                    batsmenList[batsmanIndex][0] = Integer.toString(idx);
                    batsmenList[batsmanIndex][1] = game.names[idx][1];
                    batsmanIndex++;
                } else if (game.playerRecords[idx][17] == 1) {
                    bowlersList[bowlerIndex][0] = Integer.toString(idx);
                    bowlersList[bowlerIndex][1] = game.names[idx][1];
                    bowlerIndex++;
                } else if (game.playerRecords[idx][17] == -1) {
                    keepersList[keeperIndex][0] = Integer.toString(idx);
                    keepersList[keeperIndex][1] = game.names[idx][1];
                    keeperIndex++;
                } else if (game.playerRecords[idx][17] == 2) {
                    allRoundersList[allRounderIndex][0] = Integer.toString(idx);
                    allRoundersList[allRounderIndex][1] = game.names[idx][1];
                    allRounderIndex++;
                }
                // combinedList is rebuilt after every added player; only the result after the last
                // player matters.
                buildCombinedList();
            }
        }
    }

    private static int countSeparators(String text) {
        int count = 0;
        for (int pos = text.indexOf('~'); pos != -1; pos = text.indexOf('~', pos + 1)) {
            count++;
        }
        return count;
    }

    /**
     * Scans all 15 squad slots for a matching column-0 id and returns true if any slot matches.
     */
    public boolean isInTeam(int position) {
        boolean contains = false;
        for (int slot = 0; slot < 15; slot++) {
            if (position == game.userRecords[slot][0]) {
                contains = true;
            }
        }
        return contains;
    }

    /**
     * Clears combinedList, then places batsmen from row 0, keepers, all-rounders and bowlers, each
     * starting on the next multiple of 10. For example, with 23 batsmen, 4 keepers, 12
     * all-rounders and 15 bowlers, they start at 0, 30, 40 and 60, and combinedEnd is 75.
     */
    public void buildCombinedList() {
        for (int idx = 0; idx < combinedList.length; idx++) {
            combinedList[idx][0] = null;
            combinedList[idx][1] = null;
        }
        int index = 0;
        for (int idx = 0; idx < batsmenCount; idx++) {
            combinedList[index][0] = batsmenList[idx][0];
            combinedList[index][1] = batsmenList[idx][1];
            index++;
        }
        index = (batsmenCount / 10);
        index += batsmenCount % 10 == 0 ? 0 : 1;
        index *= 10;
        for (int idx = 0; idx < keepersCount; idx++) {
            combinedList[index][0] = keepersList[idx][0];
            combinedList[index][1] = keepersList[idx][1];
            index++;
        }
        index = (batsmenCount / 10) + (batsmenCount % 10 == 0 ? 0 : 0 + 1) + (keepersCount / 10) + (keepersCount % 10 == 0 ? 0 : 0 + 1);
        index *= 10;
        for (int idx = 0; idx < allRoundersCount; idx++) {
            combinedList[index][0] = allRoundersList[idx][0];
            combinedList[index][1] = allRoundersList[idx][1];
            index++;
        }
        index
                = (batsmenCount / 10) + (batsmenCount % 10 == 0 ? 0 : 0 + 1) + (keepersCount / 10) + (keepersCount % 10 == 0 ? 0 : 0 + 1) + (allRoundersCount / 10) + (allRoundersCount % 10 == 0 ? 0 : 0 + 1);
        index *= 10;
        for (int idx = 0; idx < bowlersCount; idx++) {
            combinedList[index][0] = bowlersList[idx][0];
            combinedList[index][1] = bowlersList[idx][1];
            index++;
        }
        combinedEnd = index;
    }

    /**
     * Bat-or-bowl choice screen. blinkTick cycles from 0 to 100, and (blinkTick >> 2) % 2 shows
     * the highlight for the current chosenSide for 4 frames and hides it for the next 4.
     */
    public void drawBatOrBowl() {
        drawBackground();
        drawTitle(game.getString(262));
        game.graphics.translate(200, 0);
        game.mainSheet.drawFrame(game.graphics, 58, 0, 0, 0);
        game.mainSheet.drawFrame(game.graphics, 53, 0, 0, 0);
        game.mainSheet.drawFrame(game.graphics, 54, 0, 0, 0);
        game.blinkTick++;
        if (game.blinkTick > 100) {
            game.blinkTick = 0;
        }
        if (((game.blinkTick >> 2) % 2) == 0) {
            if (chosenSide == 0) {
                game.mainSheet.drawFrame(game.graphics, 56, 0, 0, 0);
            } else {
                game.mainSheet.drawFrame(game.graphics, 57, 0, 0, 0);
            }
        }
        game.graphics.translate(-200, 0);
        game.graphics.translate(0, 20);
        String message = "";
        // Before the choice is made (tossPhase not 100), the prompt and the two option labels
        // appear only when the user won the call (sideMatched).
        if (game.tossPhase != 100) {
            if (game.sideMatched) {
                message = game.getString(178 + game.userTeam);
                game.graphics.translate(0, -20);
                drawWrappedText(new StringBuffer().append(message).append(" ").append(game.getString(106)).toString(), getScreenWidth() >> 1, getScreenWidth() - 20, 2, 80, 17, 7);
                game.graphics.translate(0, 20);
                game.setFontSet(spriteSets[7]);
                game.graphics.translate(0, -20);
                game.drawString(game.graphics, game.getString(45), getScreenWidth() >> 1, 120, 17);
                game.graphics.translate(0, 20);
                game.graphics.translate(200, -20);
                game.drawString(game.graphics, game.getString(46), 68, 210, 20);
                game.drawString(game.graphics, game.getString(47), 130, 210, 20);
                game.graphics.translate(-200, 20);
            }
        } else if (game.tossPhase == 100) {
            // After the choice, the user team with side 0 uses string 263 and with side 1 uses
            // 264. When the opponent chose, the strings are swapped and the opponent team is
            // named.
            if (game.sideMatched) {
                message = game.getString(178 + game.userTeam);
                if (game.side == 0) {
                    drawWrappedText(new StringBuffer().append(message).append(" ").append(game.getString(263)).toString(), getScreenWidth() >> 1, getScreenWidth() - 20, 2, 245, 17, 7);
                } else if (game.side == 1) {
                    drawWrappedText(new StringBuffer().append(message).append(" ").append(game.getString(264)).toString(), getScreenWidth() >> 1, getScreenWidth() - 20, 2, 245, 17, 7);
                }
            } else if (game.side == 0) {
                drawWrappedText(new StringBuffer().append(game.getString(178 + game.opponentTeam)).append(" ").append(game.getString(264)).toString(), getScreenWidth() >> 1, getScreenWidth() - 20, 2, 245, 17, 7);
            } else if (game.side == 1) {
                drawWrappedText(new StringBuffer().append(game.getString(178 + game.opponentTeam)).append(" ").append(game.getString(263)).toString(), getScreenWidth() >> 1, getScreenWidth() - 20, 2, 245, 17, 7);
            }
            game.graphics.translate(200, -20);
            game.drawString(game.graphics, game.getString(46), 68, 210, 20);
            game.drawString(game.graphics, game.getString(47), 130, 210, 20);
            game.graphics.translate(-200, 20);
        }
        game.graphics.translate(0, -20);
    }

    /**
     * Compares the score with the target: at or above the target shows string 628 with the other
     * player's name, exactly target - 1 shows 629, and anything lower shows 630. Mode 2 names
     * challengerName and draws no panel; other modes name opponentName.
     */
    public void drawPromptNotice() {
        drawBackground();
        drawTitle(game.getString(791));
        if (game.mode == 2) {
            if (game.targetShown) {
                if (game.score >= game.target) {
                    drawWrappedText(new StringBuffer().append(game.getString(628)).append(game.challengerName).toString(), getScreenWidth() >> 1, getScreenWidth() - 40, 5, (getScreenHeight() >> 1) - 32, 17, 7);
                } else if (game.score == game.target - 1) {
                    drawWrappedText(game.getString(629), getScreenWidth() >> 1, getScreenWidth() - 40, 5, (getScreenHeight() >> 1) - 32, 17, 7);
                } else {
                    drawWrappedText(new StringBuffer().append(game.getString(630)).append(game.challengerName).toString(), getScreenWidth() >> 1, getScreenWidth() - 40, 5, (getScreenHeight() >> 1) - 32, 17, 7);
                }
            }
        } else {
            drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
            if (game.targetShown) {
                if (game.score >= game.target) {
                    drawWrappedText(new StringBuffer().append(game.getString(628)).append(game.opponentName).toString(), getScreenWidth() >> 1, getScreenWidth() - 40, 2, (getScreenHeight() >> 1) - 20, 17, 7);
                } else if (game.score == game.target - 1) {
                    drawWrappedText(game.getString(629), getScreenWidth() >> 1, getScreenWidth() - 40, 2, (getScreenHeight() >> 1) - 20, 17, 7);
                } else {
                    drawWrappedText(new StringBuffer().append(game.getString(630)).append(game.opponentName).toString(), getScreenWidth() >> 1, getScreenWidth() - 40, 2, (getScreenHeight() >> 1) - 20, 17, 7);
                }
            }
        }
    }

    /**
     * Touch hit test that mirrors the layout of drawMenuItems: 50 px rows starting 10 px above the
     * first row, with x below 370. For example, with 2 items the rows start at y 125, so y 200
     * selects row 1. (-1, -1) means no touch.
     */
    void selectMenuItemAt(int x, int y) {
        if ((x == -1) || (y == -1)) {
            return;
        }
        int lastY = 85;
        if (menuItemCount == 1) {
            lastY = 150;
        }
        if (menuItemCount == 2) {
            lastY = 135;
        }
        if (menuItemCount == 3) {
            lastY = 118;
        }
        if (menuItemCount == 4) {
            lastY = 105;
        }
        if (menuItemCount == 6) {
            lastY = 69;
        }
        if (menuItemCount == 7) {
            lastY = 53;
        }
        lastY -= 10;
        for (int i = 0; i < menuItemCount; i++) {
            if ((x < 370) && (y > lastY + i * 50) && (y < lastY + 50 + i * 50)) {
                game.handleKey((byte) 27);
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * Draws strings start to end inclusive as 50 px menu rows; the first row's y depends on
     * menuItemCount, with 85 for counts that have no entry. The selected row gets frame 3 and font
     * style 10, the others style 9. Rows are drawn only for style -1 or 45, while paintOverlay
     * always runs.
     */
    public void drawMenuItems(Graphics g, int start, int end, int anchor, int pos, int style) {
        int leftX = 60;
        int y = 85;
        if (menuItemCount == 1) {
            y = 150;
        }
        if (menuItemCount == 2) {
            y = 135;
        }
        if (menuItemCount == 3) {
            y = 118;
        }
        if (menuItemCount == 4) {
            y = 105;
        }
        if (menuItemCount == 6) {
            y = 69;
        }
        if (menuItemCount == 7) {
            y = 53;
        }
        if ((style == -1) || (style == 45)) {
            int removed = 0;
            for (int j = start; j <= end; j++) {
                // entry 230 is skipped and does not take a row
                if (j == 230) {
                    removed++;
                } else {
                    String string = game.getString(j);
                    // Entries 227 and 59 get the current sound state appended: string 49 when
                    // soundOn is true, 48 otherwise.
                    if ((j == 227) || (j == 59)) {
                        string = new StringBuffer().append(string).append(" ").append(game.getString(48 + (game.soundOn ? 1 : 0))).toString();
                    }
                    // j - start - removed is the row number after skipped entries, so it lines up
                    // with selectedIndex and with selectMenuItemAt.
                    if (selectedIndex == j - start - removed) {
                        game.mainSheet.drawFrame(game.graphics, 3, 48, y + (j - start - removed) * 50 - 2, 0);
                        drawWrappedText(string, leftX, getScreenWidth() - 20, 2, y + (j - start - removed) * 50, anchor, 10);
                    } else {
                        drawWrappedText(string, leftX, getScreenWidth() - 20, 2, y + (j - start - removed) * 50, anchor, 9);
                    }
                }
            }
        }
        game.paintOverlay(game.graphics);
    }

    public void drawPauseMenu() {
        drawAltBackground();
        drawMenuItems(game.graphics, 58, 60, 20, scrollOffset, -1);
        drawNetworkTag();
    }

    /**
     * Each key helper returns game.isKeyPressed for one fixed key code.
     */
    public boolean isKeyFire() {
        return game.isKeyPressed((byte) 10);
    }

    public boolean isKeyBack() {
        return game.isKeyPressed((byte) 3);
    }

    public boolean isKeyUp() {
        return game.isKeyPressed((byte) 17);
    }

    public boolean isKeyDown() {
        return game.isKeyPressed((byte) 18);
    }

    public boolean isKeyLeft() {
        return game.isKeyPressed((byte) 19);
    }

    public boolean isKeyRight() {
        return game.isKeyPressed((byte) 20);
    }

    public boolean isKeyOk() {
        return game.isKeyPressed((byte) 21);
    }

    public boolean isKeyMenu() {
        return game.isKeyPressed((byte) 22);
    }

    public boolean isKeyClear() {
        return game.isKeyPressed((byte) 23);
    }

    public boolean isKeyPound() {
        return game.isKeyPressed((byte) 24);
    }

    public boolean isKeyStar() {
        return game.isKeyPressed((byte) 25);
    }

    public boolean isKeyHelp() {
        return game.isKeyPressed((byte) 16);
    }

    public boolean isKeyOne() {
        return game.isKeyPressed((byte) 1);
    }

    public boolean isKeySix() {
        return game.isKeyPressed((byte) 6);
    }

    public boolean isKeyTwo() {
        return game.isKeyPressed((byte) 2);
    }

    public boolean isKeyFive() {
        return game.isKeyPressed((byte) 5);
    }

    public boolean isKeyTouchSelect() {
        return game.isKeyPressed((byte) 27);
    }

    public boolean isKeyTwentyNine() {
        return game.isKeyPressed((byte) 29);
    }

    public boolean isKeyEight() {
        return game.isKeyPressed((byte) 8);
    }

    /**
     * Wraps to the last row; for example, with length 3, index 0 gives 2.
     */
    public final int previousIndex(int length) {
        if (selectedIndex > 0) {
            return selectedIndex - 1;
        }
        return length - 1;
    }

    /**
     * Wraps to row 0; for example, with length 3, index 2 gives 0.
     */
    public final int nextIndex(int length) {
        if (selectedIndex < length - 1) {
            return selectedIndex + 1;
        }
        return 0;
    }

    void clearSoftKeys() {
        leftSoftKey = -1;
        rightSoftKey = -1;
    }

    public void drawSubNoticeLine() {
        drawBackground();
        drawRoundPanel((getScreenWidth() >> 1) - ((getScreenWidth() >> 1) - 10), (getScreenHeight() >> 1) - 100, getScreenWidth() - 20, 200, 150, 10);
        drawWrappedText(game.getString(793), getScreenWidth() >> 1, getScreenWidth() - 20, 2, getScreenHeight() >> 1, 17, 7);
    }

    /**
     * Maps a state number to a left and right soft-key code, where -1 is empty. Several states
     * share a pair, and a state with no entry leaves the keys unchanged unless pendingMenuFocus
     * has just cleared them.
     */
    void setSoftKeys(int state) {
        if (pendingMenuFocus >= 0) {
            clearSoftKeys();
        }
        if (state == 13) {
            leftSoftKey = -1;
            rightSoftKey = -1;
        } else if (state == 0) {
            leftSoftKey = -1;
            rightSoftKey = 3;
        } else if (state == 1) {
            leftSoftKey = 0;
            rightSoftKey = -1;
        } else if (state == 2) {
            leftSoftKey = 0;
            rightSoftKey = 1;
        } else if (state == 3) {
            leftSoftKey = 0;
            rightSoftKey = 2;
        } else if (state == 4) {
            leftSoftKey = 0;
            rightSoftKey = -1;
        } else if (state == 7) {
            leftSoftKey = 0;
            rightSoftKey = 1;
        } else if (state == 5) {
            leftSoftKey = 0;
            rightSoftKey = 1;
        } else if (state == 6) {
            leftSoftKey = -1;
            rightSoftKey = 1;
        } else if (state == 8) {
            leftSoftKey = 0;
            rightSoftKey = 2;
        } else if (state == 9) {
            leftSoftKey = 0;
            rightSoftKey = 1;
        } else if (state == 10) {
            leftSoftKey = 0;
            rightSoftKey = 2;
        } else if (state == 11) {
            leftSoftKey = 0;
            rightSoftKey = -1;
        } else if (state == 12) {
            leftSoftKey = 0;
            rightSoftKey = 3;
        } else if (state == 14) {
            leftSoftKey = 0;
            rightSoftKey = 3;
        } else if (state == 15) {
            leftSoftKey = 0;
            rightSoftKey = -1;
        } else if (state == 16) {
            leftSoftKey = -1;
            rightSoftKey = 1;
        } else if (state == 17) {
            leftSoftKey = -1;
            rightSoftKey = 2;
        }
    }

    /**
     * Word-wraps text to maxLineWidth pixels, draws at most maxLines + 1 lines starting at
     * scrollOffset, and adds scroll arrows when the text overflows. Styles 3 and 5 to 10 select a
     * font and set lineSpacing to 20; any other style keeps the current font.
     */
    public void drawWrappedText(String text, int startX, int maxLineWidth, int maxLines, int startY, int anchor, int fontStyle) {
        charWidth = 0;
        switch (fontStyle) {
            case 3:
                game.setFontSet(spriteSets[3]);
                break;
            case 5:
                game.setFontSet(spriteSets[5]);
                break;
            case 6:
                game.setFontSet(spriteSets[6]);
                break;
            case 7:
                game.setFontSet(spriteSets[7]);
                break;
            case 8:
                game.setFontSet(spriteSets[8]);
                break;
            case 9:
                game.setFontSet(spriteSets[9]);
                break;
            case 10:
                game.setFontSet(spriteSets[10]);
                break;
            default:
                break;
        }
        fontHeight = game.getFontHeight();
        if ((fontStyle == 3) || (fontStyle == 5) || (fontStyle == 6) || (fontStyle == 7) || (fontStyle == 8) || (fontStyle == 9) || (fontStyle == 10)) {
            lineSpacing = 20;
        }
        lineFontHeight = fontHeight;
        int lineCount = -1;
        char[] charArray = text.toCharArray();
        int textLength = text.length();
        // Room for textLength * 7 / maxLineWidth + 150 line boundaries.
        int[] lineRanges = new int[(((textLength * 7) / maxLineWidth) + 100) + 50];
        int[] lineWidths = new int[lineRanges.length - 1];
        lineRanges[0] = -1;
        int wordWidth = 0;
        // split at spaces; '^' forces a line break
        for (int charIdx = 0; charIdx < textLength; charIdx++) {
            charWidth = game.charWidth(charArray[charIdx]);
            if ((charArray[charIdx] != ' ') && (charArray[charIdx] != '^')) {
                wordWidth += charWidth;
            }
            if ((charIdx == textLength - 1) || ((charArray[charIdx] == ' ') || (charArray[charIdx] == '^'))) {
                if ((lineCount == -1) || ((lineWidths[lineCount] + wordWidth + charWidth) > maxLineWidth)) {
                    lineCount++;
                } else {
                    lineWidths[lineCount] += charWidth;
                }
                lineWidths[lineCount] += wordWidth;
                lineRanges[lineCount + 1] = charIdx == textLength - 1 ? charIdx + 1 : charIdx;
                wordWidth = 0;
                // After a '^' the line count is raised again, so the next word always begins a new
                // line.
                if (charArray[charIdx] == '^') {
                    charArray[charIdx] = ' ';
                    lineCount++;
                }
            }
        }
        lastLineIndex = lineCount;
        StringBuffer drawBuffer = new StringBuffer(0);
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        // Clamps scrollOffset to 0 through lineCount - maxLines. Text with fewer lines than
        // maxLines resets it to 0.
        if (lineCount >= maxLines) {
            if (scrollOffset >= lineCount - maxLines) {
                scrollOffset = (lineCount - maxLines);
            }
        } else {
            scrollOffset = 0;
        }
        textAnchor = 20;
        textX = startX;
        for (int lineIdx = scrollOffset; lineIdx <= scrollOffset + maxLines; lineIdx++) {
            if (anchor == -1) {
                textAnchor = 20;
            }
            // Anchor 17 is replaced by 65, which is BASELINE|HCENTER.
            if (anchor == 17) {
                textAnchor = 17;
                textAnchor = 65;
            }
            if (anchor == 20) {
                textAnchor = 20;
            }
            if ((lineIdx < lineCount + 1) && (lineIdx >= 0)) {
                drawBuffer.setLength(0);
                drawBuffer.insert(0, text.substring(lineRanges[lineIdx] + 1, lineRanges[lineIdx + 1]));
                if (drawBuffer.length() > 0) {
                    // A line starting with '~' loses that marker and is centred in font set 9. On
                    // screens 83 to 85 every other line is centred in font set 7.
                    if (drawBuffer.charAt(0) == '~') {
                        drawBuffer = drawBuffer.deleteCharAt(0);
                        textAnchor = 17;
                        game.setFontSet(spriteSets[9]);
                    } else if ((SCREEN == 83) || (SCREEN == 84) || (SCREEN == 85)) {
                        textAnchor = 17;
                        game.setFontSet(spriteSets[7]);
                    }
                    if (anchor == 17) {
                        textAnchor = 17;
                        textAnchor = 65;
                        textX = startX;
                    }
                    if (anchor == 20) {
                        textAnchor = 20;
                    }
                    if (SCREEN == 84) {
                        // '#' is replaced by the version string
                        int marker = drawBuffer.toString().indexOf('#');
                        // The '#' is deleted and the version text is added at the end of the line,
                        // not at the position of the '#'.
                        if (marker >= 0) {
                            drawBuffer = drawBuffer.deleteCharAt(marker);
                            drawBuffer.append(game.version);
                        }
                    }
                }
                game.drawString(game.graphics, drawBuffer.toString(), textX, startY + (lineIdx - scrollOffset) * lineSpacing + 3, textAnchor);
            }
        }
        // Arrow 4 is drawn while lines remain below the window, and arrow 3 once the text has been
        // scrolled.
        if (lineCount > maxLines) {
            game.graphics.setClip(0, 0, getScreenWidth(), getScreenHeight());
            game.graphics.setColor(0xffffff);
            if (scrollOffset < lineCount - maxLines) {
                drawArrowIcon(4, (getScreenWidth() >> 1) - 13, getScreenHeight() - 20);
            }
            if (scrollOffset > 0) {
                drawArrowIcon(3, getScreenWidth() >> 1, getScreenHeight() - 20);
            }
        }
    }

    /**
     * Arrow codes 3, 4, 1, 2 and 5 map to arrowSprite frames 0 to 4; any other code draws nothing.
     */
    public void drawArrowIcon(int arrow, int x, int y) {
        if (arrow == 3) {
            arrowSprite.drawFrame(game.graphics, 0, x, y, 0);
        } else if (arrow == 4) {
            arrowSprite.drawFrame(game.graphics, 1, x, y, 0);
        } else if (arrow == 1) {
            arrowSprite.drawFrame(game.graphics, 2, x, y, 0);
        } else if (arrow == 2) {
            arrowSprite.drawFrame(game.graphics, 3, x, y, 0);
        } else if (arrow == 5) {
            arrowSprite.drawFrame(game.graphics, 4, x, y, 0);
        }
    }
}
