/*
 * A full-screen MIDP canvas that runs the screens of a puzzle game as one state machine keyed by
 * state: the music question, the title menu, loading, a sliding story intro, a tutorial, the round
 * on a Board grid, the shop, and the win, lose and purchase screens. The constructor starts a
 * thread that, every 100 ms, counts down the round timer, advances animations in updateState,
 * applies the one buffered key through handleKey and asks for a repaint, while paint draws the
 * screen that state names. keyPressed and pointerPressed mostly just store pendingKey, so input
 * lands on the next tick and only while inputEnabled is true. Pictures are loaded when a screen
 * needs them and nulled when it is left. The purchase flag, progress, item counts and coins live
 * in one record store record through loadRecords and saveRecords, and purchases hand off to a
 * PayForm and come back through onPurchaseResult.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import billing.sdk.sms.ui.form.PayForm;

/**
 * The thread started in the constructor runs this object's run method, so handleKey and
 * updateState execute on that thread while paint, keyPressed and pointerPressed run on the UI
 * thread, and both sides read and write the same fields.
 */
public class MainCanvas extends Canvas implements Runnable{

    /**
     * Which purchase is in flight: 1 is set on STATE_ONLINE_BUY for the activation, 2 on STATE_BUY
     * for coins. onPurchaseResult branches on it and then resets it to 0, so a result that arrives
     * while it is 0 changes nothing.
     */
    public int payState = 0;
    /**
     * Kept from the moment a PayForm is made current; its listener is a CanvasToggler built around
     * this canvas.
     */
    PayForm payForm;
    /**
     * Three logo pieces for the intro, filled one at a time by getLogoImage and cleared by
     * releaseLogoImages.
     */
    private Image[] logoImages;
    /**
     * Intro step counter advanced once per updateIntro call; it holds at 8 while introTick counts,
     * and the intro leaves for the music question once it passes 10.
     */
    private int introPhase = 0;
    private byte introTick = 0;
    /**
     * X of the sliding logo, moved right by slideSpeed per call and clamped to the spot where the
     * two logo pieces sit centred plus 5 px.
     */
    private int slideX = -50;
    /**
     * Stripe widths for drawStripes; each grows by 1 every other introTick, up to width / 20 for B
     * and width / 15 for A.
     */
    private int stripeOffsetB = 0;
    private int stripeOffsetA = 0;
    private int slideY = 0;
    private int sparkX = 0;
    /**
     * Set once the logo pieces have stopped and endTicks has counted past 30.
     */
    private boolean introFinished = false;
    private boolean introArrived = false;
    /**
     * Ticks spent after sparkX has caught up with slideY; introArrived is set once more than 10
     * have passed.
     */
    private int waitTicks = 0;
    private int endTicks = 0;
    /**
     * Pixels per updateIntro call for both logo slides.
     */
    private byte slideSpeed = 18;
    /**
     * Grid for the current round. It is built with new Board(selectedOption - 1) when a round
     * starts and set to null when the win or lose screen is left. The game paint, handleKey, run
     * and resetGame all dereference it, so it must exist while state is STATE_GAME or STATE_TIP.
     */
    Board board;
    /**
     * Read once after setFullScreenMode so they cover the whole display; layout code uses them for
     * clipping and centring.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * handleKey and pointerPressed compare raw key codes against these values directly, with no
     * getGameAction mapping.
     */
    public static final byte KEY_UP = -1;
    public static final byte KEY_DOWN = -2;
    public static final byte KEY_LEFT = -3;
    public static final byte KEY_RIGHT = -4;
    public static final byte KEY_FIRE = -5;
    public static final byte KEY_SOFT_LEFT = -6;
    public static final byte KEY_SOFT_RIGHT = -7;
    /**
     * The numeric, star and pound values equal the characters' codes, 48 being '0', 42 '*' and 35
     * '#', as MIDP Canvas defines KEY_NUM0 and the others.
     */
    public static final byte KEY_NUM0 = 48;
    public static final byte KEY_NUM1 = 49;
    public static final byte KEY_NUM2 = 50;
    public static final byte KEY_NUM3 = 51;
    public static final byte KEY_NUM4 = 52;
    public static final byte KEY_NUM5 = 53;
    public static final byte KEY_NUM6 = 54;
    public static final byte KEY_NUM7 = 55;
    public static final byte KEY_NUM8 = 56;
    public static final byte KEY_NUM9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    /**
     * The single buffered key. keyPressed writes it, run passes it to handleKey once per tick and
     * then sets it to 0, so of two presses inside one 100 ms tick only the later one counts, and 0
     * means no key.
     */
    int pendingKey;
    /**
     * Screen ids.
     */
    public static final int STATE_TITLE = 0;
    public static final int STATE_GAME = 1;
    public static final int STATE_MENU = 2;
    public static final int STATE_MUSIC_ASK = 3;
    public static final int STATE_LOGO = 4;
    public static final int STATE_HELP = 5;
    public static final int STATE_BUY = 6;
    public static final int STATE_LOSE = 7;
    public static final int STATE_LEVEL_SELECT = 8;
    public static final int STATE_STATS = 9;
    public static final int STATE_MODE_SELECT = 10;
    public static final int STATE_WIN = 11;
    public static final int STATE_RESULT = 12;
    public static final int STATE_SHOP = 13;
    public static final int STATE_ONLINE_BUY = 14;
    public static final int STATE_SEND_FAIL = 15;
    public static final int STATE_SEND_FAIL_2 = 16;
    public static final int STATE_CLEAR = 17;
    public static final int STATE_CONFIRM = 18;
    public static final int STATE_LOADING = 19;
    public static final int STATE_SCROLL_OPEN = 20;
    public static final int STATE_ABOUT = 21;
    public static final int STATE_SOUND = 22;
    public static final int STATE_PREVIEW = 23;
    public static final int STATE_TUTORIAL = 24;
    /**
     * STATE_TIP shares the game paint case. A game paint that finds tipPhase 0 switches to it, so
     * the goal panel can slide over the board before the cards are dealt.
     */
    public static final int STATE_TIP = 25;
    /**
     * Current screen, starting at STATE_MUSIC_ASK from the constructor. paint, handleKey and
     * updateState each switch on it, so a change made in handleKey shows on the next paint.
     */
    private int state = 0;
    /**
     * Coin burst sheet of eight frames side by side, drawn at 95, 160 of the layout while showCoin
     * is set.
     */
    Image coinImage = null;
    /**
     * Frame index 0 to 8. updateState steps it each game tick and, on the tick after 8, resets it
     * and clears showCoin, so one burst lasts nine ticks.
     */
    int coinFrame = 0;
    boolean showCoin = false;
    /**
     * The game paint turns the banner on whenever timeLeft drops below 150. tipDone is true only
     * from the tick that ends a scroll pass to the next tick, tipHide is set by a match or a bomb,
     * and the game paint clears all three only when both are true, so the banner finishes a pass
     * before it hides.
     */
    boolean showTipBanner = false;
    boolean tipDone = false;
    boolean tipHide = false;
    Image tipImage = null;
    /**
     * Banner text, drawn at x = screenWidth - tipScroll so it enters at the right edge and moves
     * left.
     */
    String tipText = "\u6e29\u99a8\u63d0\u793a\uff1a\u5f53\u73a9\u5bb6\u627e\u4e0d\u5230\u53ef\u6d88\u9664\u65b9\u5757\u65f6\uff0c\u53ef\u4f7f\u7528\u91cd\u5199\u6392\u5217\u9053\u5177\u3002";
    /**
     * Scroll distance in px, grown by 5 per game tick while the banner shows and reset to 0 at
     * 600, so one pass takes 120 ticks.
     */
    int tipScroll = 0;
    Image[] tutorialImages = null;
    /**
     * Tutorial page step, 0 to 4. Steps 1 to 3 each play a stripe transition, and reaching 4
     * starts story level 1.
     */
    int tutorialStep = 0;
    /**
     * Height in px of each of the ten tutorial stripes, 0 to 32; updateState moves it 2 px per
     * tick and reopens input when it reaches its end.
     */
    int tutorialStripe = 32;
    /**
     * Round intro phase: 0 goal panel sliding in, 1 sliding out, 2 start dealing, 3 board
     * playable. The game paint draws the board only in phase 3 with no deal running, and switches
     * to STATE_TIP whenever it sees 0.
     */
    byte tipPhase = 0;
    Image collectPanelImage = null;
    Image noTargetPanelImage = null;
    /**
     * Y of the goal panel's bottom edge; the panel is drawn at panelY minus its height, so 0 keeps
     * it just above the screen.
     */
    int panelY = 0;
    /**
     * Which message STATE_CONFIRM shows: 0 asks to delete progress and restart, with soft-left to
     * confirm; 1 and 2 show the textLines prepared by the title menu and only offer going back.
     */
    byte confirmMode = 0;
    /**
     * Sound screen pictures: 0 is always drawn, 1 below it while music is on, 2 while it is off.
     */
    Image[] yinyueImages = null;
    /**
     * Where the sound screen returns when entryMode is 0: true to the title, false back into the
     * round.
     */
    boolean soundFromTitle = true;
    Image winImage = null;
    /**
     * Best combo and combo bonus of the round, drawn on the win screen and cleared when it is left
     * or the round is lost.
     */
    int maxCombo = 0;
    int bonusScore = 0;
    /**
     * Wall-clock start and end of a round, -1 meaning not yet stamped. The first game paint of a
     * round stamps the start, a win stamps the end once, and formatElapsed turns the pair into the
     * time shown on the win screen.
     */
    int startHour = -1;
    int startMinute = -1;
    int startSecond = -1;
    int endHour = -1;
    int endMinute = -1;
    int endSecond = -1;
    /**
     * recordTime replaces it with a fresh instance on each call, so it is read right after it is
     * taken.
     */
    Calendar clock = Calendar.getInstance();
    Image loseImage = null;
    /**
     * Shop row pictures: 0 to 3 are the four rows, 4 to 7 their highlighted versions drawn over
     * the selected row.
     */
    Image[] shopImages = null;
    public Image shopBgImage;
    /**
     * Story skip label and key hint, loaded during loading only while unlockedLevels is 1 and
     * dropped again by resetStoryState.
     */
    Image skipImage = null;
    Image keyHintImage = null;
    int hintShift = 0;
    /**
     * The twelve story intro pictures, /juqing/juqing1.png to juqing12.png, indexed like
     * scrollPos.
     */
    Image[] juqingImages = null;
    /**
     * Gate for buffered keys: keyPressed drops everything while this is false, except the
     * soft-left skip in the story intro. Animations clear it when they start and set it again when
     * they settle.
     */
    boolean inputEnabled = true;
    /**
     * Story intro step, 0 to 12. Each fire press adds one, and updateState slides the pictures of
     * the current step into place before it reopens input.
     */
    int scrollStep = 0;
    /**
     * Offsets for the twelve story images, one {x, y} row per image. Entries of 320 or 240 start
     * an image off the 240x320 layout so it can slide in. resetStoryState rebuilds the same table,
     * so the two must stay equal.
     */
    int[][] scrollPos = {
        {0, 0},
        {0, 320},
        {0, 0},
        {240, 0},
        {0, 0},
        {0, 320},
        {240, 0},
        {0, 0},
        {0, 0},
        {0, 320},
        {0, 0},
        {0, 320}
    };
    /**
     * Half-size in px of the central gap in story steps 2 to 7; step 2 opens it from 0 to 160 and
     * step 6 closes it back to 0.
     */
    int scrollOffset = 0;
    /**
     * Height of each of ten 32 px story stripes: it shrinks from 32 to 0 in step 8 and grows to
     * screenHeight / 10 in step 12.
     */
    int stripeHeight = 32;
    public Timer timer;
    public int repeatMode = 2;
    /**
     * Shift that centres the 240x320 layout on the real screen, negative on smaller screens.
     * Example: on 176x208 the shifts are (176 - 240) / 2 = -32 and (208 - 320) / 2 = -56.
     */
    public static int offsetX;
    public static int offsetY;
    public Image logoImage;
    public Image startBgImage;
    public Image gameBgImage;
    public Image gameBgImage1;
    /**
     * One entry per item slot; the game paint draws one item per entry, so its length of three
     * sets the slot count.
     */
    static Image[] slotImages = new Image[3];
    /**
     * Loading screen pictures: 0 is /load0.png, and 1 to 8 are grid0_0 to grid0_7 shown in a row
     * along the bottom.
     */
    Image[] loadImages = new Image[9];
    /**
     * Vertical lift per bottom tile. One entry at a time is 20, and the lift moves one tile right
     * per loading paint.
     */
    int[] loadOffsets = new int[8];
    /**
     * Which tile is lifted next, 0 to 8; at 8 the next paint resets it without moving the lift.
     */
    int loadFrame = 0;
    /**
     * Loading counter, shown as twice its value in percent; handleKey starts the chosen mode once
     * it reaches 50, which is 100 %.
     */
    int loadProgress = 0;
    Image[] menuImages = null;
    /**
     * Highlighted row of the in-game menu, 0 to 3.
     */
    int menuSelect = 0;
    /**
     * Where the shop and sound screens return: 0 into the round, otherwise the in-game menu. Menu
     * rows 0, 1 and 2 set it to 0, 1 and 2.
     */
    byte entryMode = 0;
    int prevMenuSelect = 0;
    /**
     * One frame counter per hit slot 1 to 6, advanced by drawHitEffect; the effect ends when all
     * six are back at 0.
     */
    int effectFrame1 = 0;
    int effectFrame2 = 0;
    int effectFrame3 = 0;
    int effectFrame4 = 0;
    int effectFrame5 = 0;
    int effectFrame6 = 0;
    /**
     * True while the bomb's hit effects play; drawHitEffect clears it along with the board's move
     * log.
     */
    public static boolean animActive = false;
    /**
     * Shows the warning row across the board for 21 game paints. It is set when a rocket finds no
     * path or a bomb does nothing.
     */
    public static boolean noMoreMovesFlag = false;
    /**
     * Game paints spent showing the warning; past 20 it resets and clears the flag.
     */
    int warnTicks = 0;
    /**
     * Set to 0 before a bomb's three board.applyFirstMove calls; if it is still 0 afterwards, the
     * bomb counts as having done nothing and is kept.
     */
    public static int bombPairs = 0;
    /**
     * Frame counters of the two effects on a matched pair: A at the target cell, B at the cursor
     * cell.
     */
    int dirFrameA = 0;
    int dirFrameB = 0;
    Image effectSprite = null;
    boolean dirEffectActive = false;
    /**
     * Board origin in screen px. Cells are 25 px, so column c spans boardOffsetX + 25c to
     * boardOffsetX + 25c + 25, and effects are centred 12 px in.
     */
    static int boardOffsetX = 0;
    static int boardOffsetY = 0;
    /**
     * Number of frames laid side by side in effectSprite.
     */
    int spriteFrames = 4;
    Image lockImage = null;
    Image heroImage0;
    Image heroImage1;
    /**
     * Random 0 to 19, redrawn every other tick of a running round; the second hero picture shows
     * only for 0 and 1, so it appears roughly one time in ten.
     */
    int heroFrame = 5;
    /**
     * Position of the second hero picture relative to the first, one {x, y} row per story level,
     * read with unlockedLevels - 1, so the 15 rows cover levels 1 to 15.
     */
    public static final int[][] heroOffsets = {
        {10, 29},
        {8, 30},
        {12, 26},
        {16, 33},
        {16, 32},
        {8, 28},
        {22, 24},
        {14, 23},
        {5, 28},
        {12, 26},
        {9, 25},
        {0, 28},
        {15, 25},
        {11, 23},
        {17, 29}
    };
    public Image placeholderImage;
    /**
     * Picture grid /gridN_M.png with N 0 to 4 and M 0 to 5, filled by loadGridImages.
     */
    public Image[][] gridImages = new Image[5][6];
    public Image cdImage;
    public Image coverImage = null;
    /**
     * Cover flip frame 0 to 3 on the title. startDir 1 counts it up from 0 and 2 counts it down
     * from 3, one step per tick, and each then returns startDir to 0.
     */
    int startAnim = 0;
    int startDir = 0;
    Image arrowImage = null;
    /**
     * Bob of the two title arrows, toggled between 0 and 5 px.
     */
    int arrowOffset = 0;
    /**
     * Title tick counter cycling 0 to 200; the arrows toggle whenever it is a multiple of 3.
     */
    int blinkTimer = 0;
    /**
     * Title menu position, one of 0 to 6 or 8; 7 is stepped over in both directions. It picks the
     * cd frame and, on fire, the action, and startLevel reads it again once loading ends.
     */
    int menuIndex = 0;
    /**
     * Selection counter shared by several screens: shop row 1 to 4, board variant 1 to 6, and the
     * argument of new Board(selectedOption - 1). Screens set it back to 1 when they hand over.
     */
    public int selectedOption = 2;
    /**
     * Lines prepared by wrapText for the help page and the confirm messages.
     */
    public Vector textLines = new Vector<Object>();
    /**
     * Cursor cell of the current selection in board cells, -1 when none; the game paint draws the
     * selection and the B effect there.
     */
    public static int cursorX = -1;
    public static int cursorY = -1;
    public static int selectedType = 0;
    /**
     * Target cell and kind of the other half of a pair, -1 or 0 when none.
     */
    public static int targetX = -1;
    public static int targetY = -1;
    public static int targetType = 0;
    /**
     * Round time in ticks: -1 idle, 252 full. run takes one per 100 ms while the round's timer
     * runs, so a full bar lasts 25.2 s; every match or bomb refills it to 252, and reaching 0 ends
     * the round as lost.
     */
    public int timeLeft = -1;
    /**
     * Combo window in ticks, set to 52 on each match and counted down by run; at 0 the combo
     * resets. The game paint also uses it as the width in px of the visible combo bar.
     */
    public int comboTimer = 0;
    public int comboCount = 0;
    /**
     * Colour cycle of the combo counter digits, 0 to 4: 0 and 4 use set 0, 1 and 2 use set 2, 3
     * uses set 1.
     */
    int comboAnimStep = 0;
    static Image comboBar = null;
    static Image timeBar = null;
    static Image timeBarFill = null;
    static Image effectFlame = null;
    int flameFrame = 0;
    /**
     * Whether the round timer and flame run; set when dealing finishes, cleared on a win or loss.
     */
    boolean timerRunning = false;
    /**
     * Matches made in the current round; levels 2, 6 and 7 are won at 24.
     */
    public static int totalMoves = 0;
    /**
     * Three ten-digit sets cut from /num0.png to /num2.png for the combo counter.
     */
    Image[][] digitImagesSmall = new Image[3][10];
    /**
     * Digits cut 5 px wide from /number1.png; digitsLarge are cut 11 px wide from /number2.png.
     */
    Image[] digitsSmall = null;
    Image[] digitsLarge = null;
    Image coinIcon = null;
    byte bonusType = 0;
    /**
     * Per-kind collection goal of the current level, set by the game paint: 5 on level 3, 8 on
     * levels 4 and 9, 10 on 10, 12 on 11, 14 on 12 and 15 on 14.
     */
    int targetCount = 0;
    public Image itemIcon = null;
    Image[] numberImages = new Image[3];
    Image smallNumberSheet = null;
    Image bigNumberSheet = null;
    public Random random = new Random();
    /**
     * Picture set of the next board, 1 to 6. (random.nextInt() >>> 1) % 6 + 1 clears the sign bit
     * first, so the remainder is 0 to 5; types 2 and 3 use currentLevel instead.
     */
    public static int randomType;
    /**
     * Item stocks: bomb on the star key, rocket on 0 and magic on pound. Each starts at 1, is
     * replaced from the save, and the shop stops at 99.
     */
    public int bombCount = 1;
    public int rocketCount = 1;
    public int magicCount = 1;
    /**
     * Play type: 1 endless, chosen by title entries 1 and 2; 2 story, chosen by entry 3 or the
     * tutorial; 3 a path that advances maxLevel.
     */
    public static int gameType = 0;
    public static int currentLevel = 1;
    /**
     * Coin balance, starting at 200. The shop spends it, combo bonuses and bought packs add to it,
     * and a bought pack caps it at 9999.
     */
    public static int coins = 200;
    /**
     * Combo bonus reached this round: 1 at a 10 combo, 2 from 15. A win pays 50 or 100 coins and
     * resets it; a loss resets it with no payment.
     */
    public int comboLevel = 0;
    /**
     * Highest level for play type 3, 1 to 6.
     */
    public int maxLevel = 1;
    public boolean levelWon = false;
    /**
     * Highest story level reached, from 1 to 15. It also picks the hero image files and the
     * heroOffsets row, and it is saved.
     */
    public int unlockedLevels = 1;
    /**
     * Round goal within a type: 0 clear the board, 1 collect 15 of each of three kinds, 3 story.
     */
    static int gameMode = 0;
    /**
     * Rocket result: x1, y1, x2, y2, kind1, kind2. -1 in the first entry means no path; fire
     * resets all six to -1, and the game paint shows the pair only when the last entry is neither
     * 0 nor -1.
     */
    int[] hintCells = new int[6];
    public int score = 0;
    /**
     * Five saved scores shown on the stats screen.
     */
    public int[] highScores = {
        0, 0, 0, 0, 0
    };
    public RecordStore recordStore = null;
    /**
     * MIDI player for /3.mid; it stays null if creation failed, which playMusic and the stop calls
     * absorb in their catch blocks.
     */
    public Player music;
    public boolean musicEnabled = true;
    public InputStream midiStream;
    /**
     * Third flag of the saved record. When false, loadRecords stops after the three flags and
     * keeps the defaults; saveRecords sets it to true before writing.
     */
    public boolean saveLoaded = false;
    public static int maxUndo = 4;
    public static int maxBuys = 2;
    public static int bonusLevel = 0;
    public String coinText;
    public String infoText;
    public int tryCount = 0;
    public String purchaseCodeB;
    public String purchaseCodeA;
    /**
     * When false the shop has a fourth row that leads to STATE_BUY; when true the selection wraps
     * over three rows.
     */
    public boolean payEnabled = false;
    public int startMode = 0;
    /**
     * Activation flag: title entry 0 starts a new game only when it is set and otherwise goes to
     * STATE_ONLINE_BUY.
     */
    public boolean purchased = false;
    public boolean soundEnabled = false;
    /**
     * Font of all canvas text; many layouts centre a string by multiplying the width of one sample
     * glyph by the string's length.
     */
    Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static int tickCount = 0;
    public static int[] pixelBuffer = new int[19200];
    /**
     * Grid size in cells, used by pointerPressed to tell whether a tap fell on the board.
     */
    public static int boardCols = 0;
    public static int boardRows = 0;
    /**
     * True while the deal animation runs over the board; the game paint advances and ends it.
     */
    boolean dealActive = false;
    /**
     * Last card started in deal phase 0; one more starts per paint.
     */
    int dealIndex = 0;
    /**
     * 0 while cards start one by one, 1 while all of them play again together.
     */
    int dealPhase = 0;
    /**
     * Card-flip animation played before each round. It must be built with initCards before
     * dealActive is set, because paint and updateState index it directly.
     */
    static FrameAnimation[] cards;
    /**
     * Top-left of the card grid. Card i sits at column i % cardCols and row i / cardCols, 25 px
     * apart; with cardCols 8, card 10 is at cardBaseX + 50, cardBaseY + 25.
     */
    static int cardBaseX = 0;
    static int cardBaseY = 0;
    static int cardCols = 1;
    /**
     * Item sheets /daoju0.png to daoju2.png, three frames side by side, loaded on the first
     * drawItem call.
     */
    Image[] itemImages = new Image[3];
    /**
     * Per item: -1 means choose anew, 0 animate, any other value shows frame 0 still.
     */
    int[] itemStates = {
        -1, -1, -1
    };
    /**
     * Frame 0 to 2 of each item's animation, one step per drawItem call.
     */
    int[] itemTicks = {
        0, 0, 0
    };
    /**
     * Completed three-frame cycles per item; after ten the item's state returns to -1 and is
     * chosen again.
     */
    int[] itemCounts = {
        0, 0, 0
    };

    /**
     * Plays one of the two effects on a matched pair, advancing its counter once per call, so its
     * speed follows the paint rate. dir 1 uses dirFrameB and any other value dirFrameA, and both
     * counters back at 0 together end the effect and clear the cursor cell.
     */
    public void drawDirEffect(Graphics graphics, int x, int y, boolean active, int dir) {
        if (active) {
            // Clip to one frame-sized window centred on x, y so only one cell of the strip shows.
            graphics.setClip(x - effectSprite.getWidth() / spriteFrames / 2, y - effectSprite.getHeight() / 2, effectSprite.getWidth() / spriteFrames, effectSprite.getHeight());
            if (dir == 1) {
                if (dirFrameB < spriteFrames) {
                    // Drawing the strip left by frame times frame width puts that frame in the
                    // window. Example: a 128 px strip with 4 frames has 32 px frames, so frame 2
                    // is drawn at x - 64 - 16.
                    graphics.drawImage(effectSprite, x - dirFrameB * (effectSprite.getWidth() / spriteFrames) - effectSprite.getWidth() / spriteFrames / 2, y, Graphics.LEFT | Graphics.VCENTER);
                    dirFrameB++;
                } else {
                    // The call after the last frame only resets, so one pass takes five calls and
                    // the last one draws nothing.
                    dirFrameB = 0;
                }
            } else if (dirFrameA < spriteFrames) {
                graphics.drawImage(effectSprite, x - dirFrameA * (effectSprite.getWidth() / spriteFrames) - effectSprite.getWidth() / spriteFrames / 2, y, Graphics.LEFT | Graphics.VCENTER);
                dirFrameA++;
            } else {
                dirFrameA = 0;
            }

            // The game paint calls A before B, so after their final calls both are 0 and the
            // effect stops within that same paint.
            if (dirFrameA == 0 && dirFrameB == 0) {
                dirEffectActive = false;
                cursorX = -1;
                cursorY = -1;
            }
            // Later drawing in the paint expects the full-screen clip back.
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Elapsed time between two wall-clock readings, returned as minutes and seconds in the form
     * MM'SS''. Example: start 10:58:50, end 11:00:05. Hours give 1; minutes borrow to 60 - 58 + 0
     * = 2 and hours drop to 0; seconds borrow to 60 - 50 + 5 = 15 and minutes drop to 1, so the
     * result is 01'15''.
     */
    private String formatElapsed(int h1, int m1, int s1, int h2, int m2, int s2) {
        int h3 = 0;
        int m3 = 0;
        int s3 = 0;

        // An end hour below the start hour, as when midnight is crossed, is counted as one hour.
        if (h2 < h1) {
            h3 = 1;
        } else {
            h3 = h2 - h1;
        }

        // Borrow an hour when the end minute is smaller than the start minute.
        if (m2 < m1) {
            m3 = 60 - m1 + m2;
            h3--;
        } else {
            m3 = m2 - m1;
        }

        if (s2 < s1) {
            s3 = 60 - s1 + s2;
            m3--;
        } else {
            s3 = s2 - s1;
        }

        String h = h3 + "";
        String m = m3 + "";
        String s = s3 + "";
        // Single digits get a leading 0; the hours are padded too but are not part of the returned
        // text.
        if (h.length() < 2) {
            h = '0' + h;
        }
        if (m.length() < 2) {
            m = '0' + m;
        }
        if (s.length() < 2) {
            s = '0' + s;
        }
        return m + "'" + s + "''";
    }

    /**
     * mode 1 stamps the start of a round, any other value the end, each read in 24-hour form from
     * the default time zone.
     */
    private void recordTime(int mode) {
        clock = Calendar.getInstance(TimeZone.getDefault());
        if (mode == 1) {
            startHour = clock.get(Calendar.HOUR_OF_DAY);
            startMinute = clock.get(Calendar.MINUTE);
            startSecond = clock.get(Calendar.SECOND);
        } else {
            endHour = clock.get(Calendar.HOUR_OF_DAY);
            endMinute = clock.get(Calendar.MINUTE);
            endSecond = clock.get(Calendar.SECOND);
        }
    }

    /**
     * Plays hit slot hitIndex, 1 to 6, at x, y the same way drawDirEffect does, one frame per
     * call. The end test runs on every call, active or not: once all six counters are 0 it clears
     * animActive, zeroes board.moveLog and resets board.moveCount, so the next bomb starts with an
     * empty log.
     */
    public void drawHitEffect(Graphics graphics, int x, int y, boolean active, int hitIndex) {
        // The clip is set before the active test and reset to full screen at the end in both
        // cases.
        graphics.setClip(x - effectSprite.getWidth() / spriteFrames / 2, y - effectSprite.getHeight() / 2, effectSprite.getWidth() / spriteFrames, effectSprite.getHeight());
        if (active) {
            if (hitIndex == 1) {
                if (effectFrame1 < spriteFrames) {
                    graphics.drawImage(effectSprite, x - effectFrame1 * (effectSprite.getWidth() / spriteFrames) - effectSprite.getWidth() / spriteFrames / 2, y, Graphics.LEFT | Graphics.VCENTER);
                    effectFrame1++;
                } else {
                    effectFrame1 = 0;
                }
            } else if (hitIndex == 2) {
                if (effectFrame2 < spriteFrames) {
                    graphics.drawImage(effectSprite, x - effectFrame2 * (effectSprite.getWidth() / spriteFrames) - effectSprite.getWidth() / spriteFrames / 2, y, Graphics.LEFT | Graphics.VCENTER);
                    effectFrame2++;
                } else {
                    effectFrame2 = 0;
                }
            } else if (hitIndex == 3) {
                if (effectFrame3 < spriteFrames) {
                    graphics.drawImage(effectSprite, x - effectFrame3 * (effectSprite.getWidth() / spriteFrames) - effectSprite.getWidth() / spriteFrames / 2, y, Graphics.LEFT | Graphics.VCENTER);
                    effectFrame3++;
                } else {
                    effectFrame3 = 0;
                }
            } else if (hitIndex == 4) {
                if (effectFrame4 < spriteFrames) {
                    graphics.drawImage(effectSprite, x - effectFrame4 * (effectSprite.getWidth() / spriteFrames) - effectSprite.getWidth() / spriteFrames / 2, y, Graphics.LEFT | Graphics.VCENTER);
                    effectFrame4++;
                } else {
                    effectFrame4 = 0;
                }
            } else if (hitIndex == 5) {
                if (effectFrame5 < spriteFrames) {
                    graphics.drawImage(effectSprite, x - effectFrame5 * (effectSprite.getWidth() / spriteFrames) - effectSprite.getWidth() / spriteFrames / 2, y, Graphics.LEFT | Graphics.VCENTER);
                    effectFrame5++;
                } else {
                    effectFrame5 = 0;
                }
            } else if (hitIndex == 6) {
                if (effectFrame6 < spriteFrames) {
                    graphics.drawImage(effectSprite, x - effectFrame6 * (effectSprite.getWidth() / spriteFrames) - effectSprite.getWidth() / spriteFrames / 2, y, Graphics.LEFT | Graphics.VCENTER);
                    effectFrame6++;
                } else {
                    effectFrame6 = 0;
                }
            }
        }
        if (effectFrame6 == 0 && effectFrame5 == 0 && effectFrame4 == 0 && effectFrame3 == 0 && effectFrame2 == 0 && effectFrame1 == 0) {
            animActive = false;
            // The moveLog rows give the six effect positions used by the game paint.
            for (int row = 0; row < board.moveLog.length; row++) {
                for (int col = 0; col < board.moveLog[row].length; col++) {
                    board.moveLog[row][col] = 0;
                }
            }
            board.moveCount = 0;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Splits text into lines for the given font. The prefix grows one character at a time; once
     * its width exceeds maxWidth, that prefix, including the character that crossed the limit,
     * becomes a line and the rest starts again at length 0. Example: 12 px glyphs with maxWidth
     * 170 give 15-character lines, since 14 measure 168 and 15 measure 180. Empty text yields an
     * empty vector.
     */
    public Vector wrapText(String text, Font font, int maxWidth) {
        int prefixLength = 0;
        Vector<String> vector = new Vector<String>();
        while (!text.equals("")) {
            if (prefixLength < text.length()) {
                if (font.stringWidth(text.substring(0, prefixLength)) > maxWidth) {
                    vector.addElement(text.substring(0, prefixLength));
                    text = text.substring(prefixLength);
                    prefixLength = 0;
                } else {
                    prefixLength++;
                }
            } else {
                // When the prefix reaches the end, the remainder becomes the last line and text
                // turns empty, which ends the loop.
                vector.addElement(text.substring(0, prefixLength));
                text = text.substring(prefixLength);
            }
        }
        return vector;
    }

    // Reads a little-endian UTF-16 resource and drops its leading byte order mark.
    private String readTextResource(String path) {
        byte[] bytes = null;
        String str = "";
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(in);
            // mark and reset around available() leave the stream at its start while the full
            // length sizes the buffer, which a single read call then fills.
            dis.mark(dis.available() + 1);
            int length = dis.available();
            dis.reset();
            bytes = new byte[length];
            in.read(bytes);
            in.close();
            StringBuffer sb = new StringBuffer("");
            int i = 0;
            // Each pair is low byte then high byte, and adding 256 undoes Java's signed bytes.
            // Example: 0x41, 0x00 gives 0x41 + (0 << 8), the character 'A'. Because bytes are
            // taken in pairs, the resource is expected to hold an even number of them.
            while (i < bytes.length) {
                int low = bytes[i++];
                if (low < 0) {
                    low += 256;
                }
                int high = bytes[i++];
                if (high < 0) {
                    high += 256;
                }
                int highBits = high << 8;
                sb.append((char)(low + highBits));
            }
            str = sb.toString();
            // Drops the first character, which is the byte order mark.
            str = str.substring(1, str.length());
            bytes = null;
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        } finally {
            bytes = null;
        }
        return str;
    }

    /**
     * Starts the MIDI player looping without end, loop count -1; any exception, a null player
     * included, is swallowed, so music fails silently.
     */
    public void playMusic(){
    	try {
    		music.setLoopCount(-1);
    		
    		music.start();
    	} catch(Exception e) {}
    }

    /**
     * Intro timing per call: introPhase climbs 1 to 8 over the first 8 calls, introTick then
     * counts to 19 before introPhase becomes 9, and two calls later introPhase is 11 and
     * showMusicPrompt switches the screen, 29 calls in all, about 2.9 s at the tick rate.
     */
    public void updateIntro() {
        if (introPhase != 8) {
            introPhase++;
            if (introPhase > 8) {
                introTick++;
            }
        } else if (++introTick > 18) {
            introPhase++;
        }
        // Past phase 10 the music question is requested first, then the two logo slides advance.
        if (introPhase > 10) {
            showMusicPrompt();
            slideX = slideX + slideSpeed > (screenWidth - getLogoImage(0).getWidth() - getLogoImage(1).getWidth()) / 2 + 5 ? (screenWidth - getLogoImage(0).getWidth() - getLogoImage(1).getWidth()) / 2 + 5 : slideX + slideSpeed;
            if (slideX >= (screenWidth - getLogoImage(0).getWidth() - getLogoImage(1).getWidth()) / 2 + 5) {
                slideY = slideY + slideSpeed > screenWidth - getLogoImage(0).getWidth() - getLogoImage(1).getWidth() - slideX - 6 ? screenWidth - getLogoImage(0).getWidth() - getLogoImage(1).getWidth() - slideX - 6 : slideY + slideSpeed;
                if (slideY >= screenWidth - getLogoImage(0).getWidth() - getLogoImage(1).getWidth() - slideX - 6) {
                    sparkX = sparkX + 7 > slideY ? slideY : sparkX + 7;
                    if (sparkX == slideY && waitTicks++ > 10) {
                        introArrived = true;
                        if (introArrived && ++endTicks > 30) {
                            introFinished = true;
                        }
                    }
                }
            }
        }
        // A second exit to the music question once endTicks passes 38.
        if (endTicks > 38) {
            showMusicPrompt();
        }
    }

    /**
     * Leaves the intro for the music question and drops the logo pieces.
     */
    public void showMusicPrompt() {
        state = STATE_MUSIC_ASK;
        releaseLogoImages();
    }

    /**
     * Title images are loaded before the state changes so the first title paint has them.
     */
    public void showTitle() {
        // Loading first means the first title paint already has its pictures.
        loadTitleImages();
        state = STATE_TITLE;
    }

    /**
     * Sizes the layout to the full screen, prepares the music, loads the save and starts the tick
     * thread. The thread is started last, after every field has its value.
     */
    public MainCanvas() {
        // Must come before getWidth and getHeight so they report the full-screen size.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Example: a 240x320 screen gives offsets 0 and 0; a 360x640 screen gives 60 and 160.
        offsetX = (screenWidth - 240) / 2;
        offsetY = (screenHeight - 320) / 2;
        try {
            // A missing resource or unsupported format leaves music null, and the catch then also
            // skips the two code strings below.
            midiStream = getClass().getResourceAsStream("/3.mid");
            music = Manager.createPlayer(midiStream, "audio/midi");
            purchaseCodeA = "PAYMENT_CODE_PLACEHOLDER";
            purchaseCodeB = "SMS_PORT_PLACEHOLDER";
        } catch(Exception e) {}
        // Default stocks of one each; loadRecords replaces them when the save holds full data.
        bombCount = 1;
        magicCount = 1;
        rocketCount = 1;
        loadRecords();
        // The first screen is the music question.
        state = STATE_MUSIC_ASK;
        // The loop in run starts ticking at once.
        new Thread(this).start();
    }

    /**
     * logoImage is what the STATE_LOGO case paints; a failed load leaves it null.
     */
    public void loadStartLogo(){
    	try {
    		logoImage = Image.createImage("/logo.png");
     	} catch (Exception e) {}
    }
    
    public void releaseStartLogo() {
    	logoImage = null;
    }
    
    /**
     * Loads /yinyue0.png to yinyue2.png on each call, replacing entries already there; a failure
     * prints a message and leaves the remaining entries null.
     */
    public void loadYinyueImages() {
        if (yinyueImages == null) {
            yinyueImages = new Image[3];
        }
        try {
            for (int i = 0; i < yinyueImages.length; ++i) {
                yinyueImages[i] = Image.createImage("/yinyue" + i + ".png");
            }
        } catch (IOException e) {
            System.out.println("yinyue=null");
        }
    }

    public void releaseYinyueImages() {
        if (yinyueImages != null) {
            for (int i = 0; i < yinyueImages.length; ++i) {
                yinyueImages[i] = null;
            }
            yinyueImages = null;
        }
    }

    /**
     * Entries already loaded are skipped, so a call after a partial failure only retries the rest;
     * loading stops at the first failure.
     */
    public void loadJuqingImages() {
        if (juqingImages == null) {
            juqingImages = new Image[12];
        }
        try {
            for (int i = 0; i < juqingImages.length; ++i) {
                if (juqingImages[i] != null) continue;
                juqingImages[i] = Image.createImage("/juqing/juqing" + (i + 1) + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the entries and the array, so the next load allocates a new one.
     */
    public void releaseJuqingImages() {
        if (juqingImages != null) {
            for (int i = 0; i < juqingImages.length; ++i) {
                juqingImages[i] = null;
            }
            juqingImages = null;
        }
    }

    /**
     * Same pattern as the story pictures, for /jiaoxue/jiaoxue0.png to jiaoxue2.png.
     */
    public void loadTutorialImages() {
        if (tutorialImages == null) {
            tutorialImages = new Image[3];
        }
        try {
            for (int i = 0; i < tutorialImages.length; ++i) {
                if (tutorialImages[i] != null) continue;
                tutorialImages[i] = Image.createImage("/jiaoxue/jiaoxue" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void releaseTutorialImages() {
        if (tutorialImages != null) {
            for (int i = 0; i < tutorialImages.length; ++i) {
                tutorialImages[i] = null;
            }
            tutorialImages = null;
        }
    }

    /**
     * Background, row strip and highlight strip of the in-game menu, skipping entries already
     * loaded.
     */
    public void loadMenuImages() {
        if (menuImages == null) {
            menuImages = new Image[3];
        }
        try {
            for (int i = 0; i < menuImages.length; ++i) {
                if (menuImages[i] != null) continue;
                menuImages[i] = Image.createImage("/caidan" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void releaseMenuImages() {
        if (menuImages != null) {
            for (int i = 0; i < menuImages.length; ++i) {
                menuImages[i] = null;
            }
            menuImages = null;
        }
    }

    /**
     * Loads /shop.png and the eight row pictures, replacing any already loaded; a failure leaves
     * later rows null.
     */
    public void loadShopImages() {
        if (shopImages == null) {
            shopImages = new Image[8];
        }
        try {
            shopBgImage = Image.createImage("/shop.png");
            for (int i = 0; i < shopImages.length; ++i) {
                shopImages[i] = Image.createImage("/shangdian" + i + ".png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the array and only nulls its entries, unlike the other release methods, so
     * loadShopImages reuses it.
     */
    public void releaseShopImages() {
        if (shopBgImage != null) {
            shopBgImage = null;
        }
        if (shopImages != null) {
            for (int i = 0; i < shopImages.length; ++i) {
                shopImages[i] = null;
            }
        }
    }

    /**
     * Title background, cd menu strip, cover flip strip and arrow sheet; a failure stops the
     * remaining loads.
     */
    public void loadTitleImages() {
        try {
            startBgImage = Image.createImage("/startBG.png");
            cdImage = Image.createImage("/cd.png");
            coverImage = Image.createImage("/pai_fengmian.png");
            arrowImage = Image.createImage("/jiantou.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseTitleImages() {
        startBgImage = null;
        cdImage = null;
        coverImage = null;
        arrowImage = null;
    }

    /**
     * Any failure ends the whole load and leaves the later cells null.
     */
    public void loadGridImages() {
        try {
            for (int n = 0; n < 5; ++n) {
                for (int m = 0; m < 6; ++m) {
                    gridImages[n][m] = Image.createImage("/grid" + n + "_" + m + ".png");
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Nulls every cell of the 5x6 grid so the pictures can be collected.
     */
    public void releaseGridImages() {
        for (int n = 0; n < 5; ++n) {
            for (int m = 0; m < 6; ++m) {
                gridImages[n][m] = null;
            }
        }
    }

    /**
     * Loads only when the first sheet is absent, so repeated calls cost nothing; each sheet is cut
     * into ten equal cells, width / 10 wide.
     */
    public void loadNumberImages() {
        try {
            if (numberImages[0] == null) {
                for (int i = 0; i < 3; ++i) {
                    numberImages[i] = Image.createImage("/num" + i + ".png");
                    digitImagesSmall[i] = MainCanvas.splitImage(numberImages[i], numberImages[i].getWidth() / 10, numberImages[i].getHeight());
                }
            }
        } catch (Exception e) {
            System.out.println("error");
        }
    }

    /**
     * Returns the story intro and tutorial fields to their starting values, so a later run of the
     * intro begins again at step 0.
     */
    public void resetStoryState() {
        keyHintImage = null;
        hintShift = 0;
        tutorialStep = 0;
        tutorialStripe = 32;
        skipImage = null;
        inputEnabled = true;
        scrollStep = 0;
        scrollPos = null;
        scrollPos = new int[][] {
            {0, 0},
            {0, 320},
            {0, 0},
            {240, 0},
            {0, 0},
            {0, 320},
            {240, 0},
            {0, 0},
            {0, 0},
            {0, 320},
            {0, 0},
            {0, 320}
        };
        scrollOffset = 0;
        stripeHeight = 32;
        System.gc();
    }

    /**
     * Clears the round's pictures, effect strips, timing and banner state and puts currentLevel
     * back to 1, ready for a new game from the title. It writes into board, so a board must exist
     * when it is called.
     */
    public void resetGame() {
        showCoin = false;
        gameBgImage = null;
        coinImage = null;
        gameBgImage1 = null;
        effectSprite = null;
        itemIcon = null;
        timerRunning = false;
        smallNumberSheet = null;
        bigNumberSheet = null;
        heroImage0 = null;
        heroImage1 = null;
        coinIcon = null;
        collectPanelImage = null;
        noTargetPanelImage = null;
        board.highlightTicks = 0;
        board.lastTileKind = 0;
        tipPhase = 0;
        panelY = 0;
        for (int i = 0; i < numberImages.length; ++i) {
            numberImages[i] = null;
            for (int z = 0; z < digitImagesSmall[i].length; ++z) {
                digitImagesSmall[i][z] = null;
            }
        }
        for (int j = 0; j < slotImages.length; ++j) {
            slotImages[j] = null;
        }
        for (int i = 0; i < loadImages.length; ++i) {
            loadImages[i] = null;
        }
        // The loop bound comes from selectImages and clears hintImages at the same index, so
        // hintImages is expected to be at least as long.
        for (int n = 0; n < board.selectImages.length; ++n) {
            board.hintImages[n] = null;
            board.selectImages[n] = null;
        }
        maxCombo = 0;
        bonusScore = 0;
        startHour = -1;
        startMinute = -1;
        startSecond = -1;
        endHour = -1;
        endMinute = -1;
        endSecond = -1;
        showTipBanner = false;
        tipImage = null;
        tipScroll = 0;
        currentLevel = 1;
        if (loseImage != null) {
            loseImage = null;
        }
        System.gc();
    }

    /**
     * Clears per-level pictures, combo state and the board's tile arrays so tile data is rebuilt
     * for the next level.
     */
    public void resetLevelState() {
        coinImage = null;
        gameBgImage = null;
        gameBgImage1 = null;
        itemIcon = null;
        smallNumberSheet = null;
        bigNumberSheet = null;
        coinIcon = null;
        board.tileKinds = null;
        board.tileCounts = null;
        board.tileFrames = null;
        board.tileHighlights = null;
        board.tilesPrepared = false;
        board.refillCounter = 0;
        board.refillValues = null;
        comboTimer = 0;
        comboCount = 0;
        comboAnimStep = 0;
        for (int index = 0; index < numberImages.length; ++index) {
            numberImages[index] = null;
            for (int z = 0; z < digitImagesSmall[index].length; ++z) {
                digitImagesSmall[index][z] = null;
            }
        }
        digitsSmall = null;
        digitsLarge = null;
        itemIcon = null;
        for (int index = 0; index < numberImages.length; ++index) {
            numberImages[index] = null;
            for (int z = 0; z < digitImagesSmall[index].length; ++z) {
                digitImagesSmall[index][z] = null;
            }
        }
        System.gc();
    }

    /**
     * serviceRepaints blocks until the queued paint has run, so the caller continues only after
     * the screen is drawn.
     */
    public void repaintNow() {
        repaint();
        serviceRepaints();
    }

    /**
     * Draws the screen for the current state on the UI thread. Several cases also load pictures
     * they lack, step small frame counters or change state, so the number of paints affects their
     * timing.
     */
    protected void paint(Graphics g) {
        int i;
        // Every screen starts from white with textFont and black selected.
        paintBackground(g);
        switch (state) {

            case STATE_TITLE: {
                // The loading pictures are fetched on the title so the loading screen has them
                // from its first frame.
                if (loadImages == null || loadImages[0] == null) {
                    try {
                        loadImages[0] = Image.createImage("/load0.png");
                        // The eight tiles grid0_0 to grid0_7 fill entries 1 to 8.
                        for (i = 0; i < loadImages.length - 1; ++i) {
                            loadImages[i + 1] = Image.createImage("/grid0_" + i + ".png");
                        }
                    } catch (IOException e) {
                    }
                }
                // Reloads the title pictures when a path back to the title has released them.
                if (startBgImage == null) {
                    loadTitleImages();
                }
                g.drawImage(startBgImage, 0, 0, 20);
                g.setColor(0, 0, 0);
                // The cover strip holds four frames stacked vertically; the clip shows one quarter
                // and startAnim picks which by moving the strip up.
                g.setClip(22 + MainCanvas.offsetX, 206 + MainCanvas.offsetY, coverImage.getWidth(), coverImage.getHeight() / 4);
                g.drawImage(coverImage, 22 + MainCanvas.offsetX, 206 + MainCanvas.offsetY - startAnim * (coverImage.getHeight() / 4), 20);
                if (startDir == 0) {
                    // The cd strip has nine frames stacked vertically, one per menuIndex value,
                    // and is hidden while the cover flips.
                    g.setClip(MainCanvas.offsetX + 53, MainCanvas.offsetY + 240, cdImage.getWidth(), cdImage.getHeight() / 9);
                    g.drawImage(cdImage, MainCanvas.offsetX + 53, MainCanvas.offsetY + 240 - menuIndex * cdImage.getHeight() / 9, 20);
                }
                // The arrow sheet has two halves: the upper arrow shows the left half and bobs
                // down with arrowOffset, the lower arrow shows the right half and bobs up.
                g.setClip(3 + MainCanvas.offsetX, 210 + MainCanvas.offsetY + arrowOffset, arrowImage.getWidth() / 2, screenHeight);
                g.drawImage(arrowImage, 3 + MainCanvas.offsetX, 210 + MainCanvas.offsetY + arrowOffset, 20);
                g.setClip(158 + MainCanvas.offsetX, 297 + MainCanvas.offsetY - arrowOffset, arrowImage.getWidth() / 2, screenHeight);
                g.drawImage(arrowImage, 158 - arrowImage.getWidth() / 2 + MainCanvas.offsetX, 297 + MainCanvas.offsetY - arrowOffset, 20);
                break;
            }

            case STATE_TIP:
            case STATE_GAME: {
                // The first game paint of a round stamps its start time.
                if (startHour == -1) {
                	recordTime(1);
                }

                g.setColor(255,255,255);
                g.fillRect(0,0,screenWidth,screenHeight);

                // Layer order: back background, hero, foreground frame, then board and effects,
                // then gauges and counters on top.
                g.drawImage(gameBgImage1,0,0,20);
                g.drawImage(heroImage0, screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
                // heroFrame 0 or 1 shows the second hero picture at the offset stored for the
                // current story level.
                if (heroFrame < 2) {
                    g.drawImage(heroImage1, screenWidth - heroImage0.getWidth() + heroOffsets[unlockedLevels - 1][0], heroOffsets[unlockedLevels - 1][1], 20);
                }
                g.drawImage(gameBgImage,0,0,20);
                // The board stays hidden while the goal panel or the deal is on screen.
                if (!dealActive && tipPhase == 3) {
                    board.drawTiles(g);
                    board.drawCursor(g);
                    board.paintEmpty(g);
                    if (targetType > 0 && targetX != -1 && targetY != -1) {
                        board.drawSelection(g, targetType, targetX, targetY, false);
                    }
                    if (selectedType != 0 && cursorX != -1 && cursorY != -1) {
                        board.drawSelection(g, selectedType, cursorX, cursorY, true);
                    }
                    // A rocket's pair: the first cell in entries 0 and 1 with kind 4, the second
                    // in 2 and 3 with kind 5.
                    if (hintCells[hintCells.length - 1] != 0 && hintCells[hintCells.length - 1] != -1) {
                        board.drawSelection(g, hintCells[4], hintCells[0], hintCells[1], true);
                        board.drawSelection(g, hintCells[5], hintCells[2], hintCells[3], true);
                    }
                    if (dirEffectActive) {
                        // Cell to pixel: 25 px per cell plus the board origin plus 12 to reach the
                        // cell centre. Example: column 3 with origin 10 gives 10 + 75 + 12 = 97.
                        drawDirEffect(g, Math.abs(targetX * 25) + boardOffsetX + 12, Math.abs(targetY * 25) + boardOffsetY + 12, dirEffectActive, 0);
                        drawDirEffect(g, Math.abs(cursorX * 25) + boardOffsetX + 12, Math.abs(cursorY * 25) + boardOffsetY + 12, dirEffectActive, 1);
                    }
                    if (animActive) {
                        drawHitEffect(g, Math.abs(board.moveLog[0][0] * 25) + boardOffsetX + 12, Math.abs(board.moveLog[0][1] * 25) + boardOffsetY + 12, animActive, 1);
                        drawHitEffect(g, Math.abs(board.moveLog[1][0] * 25) + boardOffsetX + 12, Math.abs(board.moveLog[1][1] * 25) + boardOffsetY + 12, animActive, 2);
                        drawHitEffect(g, Math.abs(board.moveLog[2][0] * 25) + boardOffsetX + 12, Math.abs(board.moveLog[2][1] * 25) + boardOffsetY + 12, animActive, 3);
                        drawHitEffect(g, Math.abs(board.moveLog[3][0] * 25) + boardOffsetX + 12, Math.abs(board.moveLog[3][1] * 25) + boardOffsetY + 12, animActive, 4);
                        drawHitEffect(g, Math.abs(board.moveLog[4][0] * 25) + boardOffsetX + 12, Math.abs(board.moveLog[4][1] * 25) + boardOffsetY + 12, animActive, 5);
                        drawHitEffect(g, Math.abs(board.moveLog[5][0] * 25) + boardOffsetX + 12, Math.abs(board.moveLog[5][1] * 25) + boardOffsetY + 12, animActive, 6);
                    }
                }
                // Time bar: the clip's top moves down by 84 - timeLeft / 3 px. Example: timeLeft
                // 252 hides 0 px, 126 hides 42 px and 0 hides 84 px.
                g.setClip(MainCanvas.offsetX + 222, MainCanvas.offsetY + 116 + (84 - timeLeft / 3), timeBar.getWidth(), timeBar.getHeight() - (84 - timeLeft / 3));
                // Below 150 ticks, about 15 s, the hint banner turns on.
                if (timeLeft < 150) {
                    showTipBanner = true;
                }
                g.drawImage(timeBar, MainCanvas.offsetX + 222, MainCanvas.offsetY + 116, 20);
                if (timerRunning) {
                    // Flame strip of four frames side by side, stepped by flameFrame.
                    g.setClip(MainCanvas.offsetX + 224, MainCanvas.offsetY + 206, effectFlame.getWidth() / 4, effectFlame.getHeight());
                    g.drawImage(effectFlame, MainCanvas.offsetX + 224 - flameFrame * (effectFlame.getWidth() / 4), MainCanvas.offsetY + 206, 20);
                }
                // The clip top works out to 206 + timeLeft / 3, so the fill picture shows more as
                // time runs out: at 252 its top 84 px are hidden, at 0 none are.
                g.setClip(MainCanvas.offsetX + 222, MainCanvas.offsetY + 206 - (timeBarFill.getHeight() - timeLeft / 3) + timeBarFill.getHeight(), timeBarFill.getWidth(), timeBarFill.getHeight());
                g.drawImage(timeBarFill, MainCanvas.offsetX + 222, MainCanvas.offsetY + 206, 20);
                g.setColor(0, 0, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
                // The combo counter and its bar show only while a combo runs.
                if (comboCount != 0) {
                    g.setClip(0, 0, gameBgImage.getWidth(), gameBgImage.getHeight());
                    g.drawImage(itemIcon, 5, 60, 20);
                    if (comboAnimStep == 0 || comboAnimStep == 4) {
                        drawNumberText(g, "" + comboCount, 20, 90, 13, digitImagesSmall[0]);
                    } else if (comboAnimStep == 1 || comboAnimStep == 2) {
                        drawNumberText(g, "" + comboCount, 20, 90, 13, digitImagesSmall[2]);
                    } else if (comboAnimStep == 3) {
                        drawNumberText(g, "" + comboCount, 20, 90, 13, digitImagesSmall[1]);
                    }
                    // The bar is comboTimer px wide, so from 52 it shrinks by one px per tick.
                    g.setClip(5, 60, comboTimer, comboBar.getHeight());
                    g.drawImage(comboBar, 5, 60, 20);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                // Coin counter at the bottom: icon two icon widths left of centre, digits 11 px
                // apart.
                g.drawImage(coinIcon, (screenWidth - coinIcon.getWidth()) / 2 - coinIcon.getWidth() * 2, screenHeight - coinIcon.getHeight(), 20);
                drawNumberText(g, "" + MainCanvas.coins, (screenWidth - coinIcon.getWidth() * 3) / 2, screenHeight - coinIcon.getHeight() + 2, 11, digitsLarge);
                if (showCoin) {
                    // Coin burst sheet of eight frames side by side, stepped by coinFrame.
                    g.setClip(MainCanvas.offsetX + 95, MainCanvas.offsetY + 160, coinImage.getWidth() / 8, coinImage.getHeight());
                    g.drawImage(coinImage, MainCanvas.offsetX + 95 - coinFrame * (coinImage.getWidth() / 8), MainCanvas.offsetY + 160, 20);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                // Collection levels: each kind's count is capped at the level goal, so the counter
                // drawn below, goal minus count, never goes negative.
                switch (currentLevel) {
                    case 3:
                    case 4:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 14: {
                        if (currentLevel == 3) {
                            targetCount = 5;
                            if (board.tileCounts != null) {
                                if (board.tileCounts[0] > targetCount) {
                                    board.tileCounts[0] = targetCount;
                                }
                                if (board.tileCounts[1] > targetCount) {
                                    board.tileCounts[1] = targetCount;
                                }
                                if (board.tileCounts[2] > targetCount) {
                                    board.tileCounts[2] = targetCount;
                                }
                            }
                        } else if (currentLevel == 4) {
                            targetCount = 8;
                            if (board.tileCounts != null) {
                                if (board.tileCounts[0] > targetCount) {
                                    board.tileCounts[0] = targetCount;
                                }
                                if (board.tileCounts[1] > targetCount) {
                                    board.tileCounts[1] = targetCount;
                                }
                                if (board.tileCounts[2] > targetCount) {
                                    board.tileCounts[2] = targetCount;
                                }
                            }
                        } else if (currentLevel == 9) {
                            targetCount = 8;
                            if (board.tileCounts != null) {
                                if (board.tileCounts[0] > targetCount) {
                                    board.tileCounts[0] = targetCount;
                                }
                                if (board.tileCounts[1] > targetCount) {
                                    board.tileCounts[1] = targetCount;
                                }
                                if (board.tileCounts[2] > targetCount) {
                                    board.tileCounts[2] = targetCount;
                                }
                            }
                        } else if (currentLevel == 10) {
                            targetCount = 10;
                            if (board.tileCounts != null) {
                                if (board.tileCounts[0] > targetCount) {
                                    board.tileCounts[0] = targetCount;
                                }
                                if (board.tileCounts[1] > targetCount) {
                                    board.tileCounts[1] = targetCount;
                                }
                                if (board.tileCounts[2] > targetCount) {
                                    board.tileCounts[2] = targetCount;
                                }
                            }
                        } else if (currentLevel == 11) {
                            targetCount = 12;
                            if (board.tileCounts != null) {
                                if (board.tileCounts[0] > targetCount) {
                                    board.tileCounts[0] = targetCount;
                                }
                                if (board.tileCounts[1] > targetCount) {
                                    board.tileCounts[1] = targetCount;
                                }
                                if (board.tileCounts[2] > targetCount) {
                                    board.tileCounts[2] = targetCount;
                                }
                            }
                        } else if (currentLevel == 12) {
                            targetCount = 14;
                            if (board.tileCounts != null) {
                                if (board.tileCounts[0] > targetCount) {
                                    board.tileCounts[0] = targetCount;
                                }
                                if (board.tileCounts[1] > targetCount) {
                                    board.tileCounts[1] = targetCount;
                                }
                                if (board.tileCounts[2] > targetCount) {
                                    board.tileCounts[2] = targetCount;
                                }
                            }
                        } else if (currentLevel == 14) {
                            targetCount = 15;
                            if (board.tileCounts != null) {
                                if (board.tileCounts[0] > targetCount) {
                                    board.tileCounts[0] = targetCount;
                                }
                                if (board.tileCounts[1] > targetCount) {
                                    board.tileCounts[1] = targetCount;
                                }
                                if (board.tileCounts[2] > targetCount) {
                                    board.tileCounts[2] = targetCount;
                                }
                            }
                        }
                        // Without tile frames the path below builds them with initTiles(3); with
                        // them, the loop draws the three kind counters, skipped entirely in
                        // gameMode 0.
                        if (board.tileFrames != null) {
                            for (i = 0; i < board.tileFrames.length; ++i) {
                                if (board.tileFrames[i] == null || gameMode == 0) continue;
                                // The kind collected last skips its normal frame, because its
                                // highlight picture is drawn in its place.
                                if (board.lastTileKind - 1 != i) {
                                    g.drawImage(board.tileFrames[i], MainCanvas.offsetX + 14 + i * 32 + 58, MainCanvas.offsetY + 48 + 11, 20);
                                }
                                // Highlights the kind collected last. highlightTicks counts up to 10
                                // and then clears the highlight. It counts once per loop pass, so
                                // up to three times per paint.
                                if (board.lastTileKind != 0) {
                                    g.drawImage(board.tileHighlights[board.lastTileKind - 1], MainCanvas.offsetX + 12 + (board.lastTileKind - 1) * 32 + 58, MainCanvas.offsetY + 46 + 11, 20);
                                    if (board.highlightTicks < 10) {
                                        board.highlightTicks++;
                                    } else {
                                        board.highlightTicks = 0;
                                        board.lastTileKind = 0;
                                    }
                                }
                                // Remaining count for kind i, the goal minus what has been
                                // collected. Example: goal 8 with 5 collected shows 3.
                                drawNumberText(g, "" + (targetCount - board.tileCounts[i]), MainCanvas.offsetX + 17 + 4 + i * 32 + 58, MainCanvas.offsetY + 39 + 35 + 11, 5, digitsSmall);
                            }
                            break;
                        }
                        // Reached only when tileFrames is null, since the filled case breaks
                        // first.
                        board.initTiles(3);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Endless collect mode uses a fixed goal of 15 per kind, capped the same way.
                if (gameType == 1 && gameMode == 1) {
                    if (board.tileFrames != null) {
                        for (i = 0; i < board.tileFrames.length; ++i) {
                            if (board.tileFrames[i] != null) {
                                g.drawImage(board.tileFrames[i], MainCanvas.offsetX + 14 + i * 32 + 58, MainCanvas.offsetY + 48 + 11, 20);
                                g.setColor(0);
                                if (board.tileCounts != null) {
                                    if (board.tileCounts[0] > 15) {
                                        board.tileCounts[0] = 15;
                                    }
                                    if (board.tileCounts[1] > 15) {
                                        board.tileCounts[1] = 15;
                                    }
                                    if (board.tileCounts[2] > 15) {
                                        board.tileCounts[2] = 15;
                                    }
                                }
                                drawNumberText(g, "" + (15 - board.tileCounts[i]), MainCanvas.offsetX + 17 + 4 + i * 32 + 58, MainCanvas.offsetY + 39 + 35 + 11, 5, digitsSmall);
                            }
                            if (board.lastTileKind == 0) continue;
                            g.drawImage(board.tileHighlights[board.lastTileKind - 1], MainCanvas.offsetX + 12 + (board.lastTileKind - 1) * 32 + 58, MainCanvas.offsetY + 46 + 11, 20);
                            if (board.highlightTicks < 10) {
                                board.highlightTicks++;
                                continue;
                            }
                            board.highlightTicks = 0;
                            board.lastTileKind = 0;
                        }
                    } else {
                        board.initTiles(3);
                    }
                }
                // Three item slots 32 px apart; range 5 lets drawItem choose at random whether
                // each animates.
                for (i = 0; i < slotImages.length; ++i) {
                    drawItem(g, MainCanvas.offsetX + 16 + i * 32, MainCanvas.offsetY + 23, 5, i + 1);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                // Stock counters under the bomb, rocket and magic slots.
                drawNumberText(g, String.valueOf(bombCount), MainCanvas.offsetX + 17 + 6, MainCanvas.offsetY + 13 + 35, 5, digitsSmall);
                drawNumberText(g, String.valueOf(rocketCount), MainCanvas.offsetX + 17 + 6 + 32, MainCanvas.offsetY + 13 + 35, 5, digitsSmall);
                drawNumberText(g, String.valueOf(magicCount), MainCanvas.offsetX + 17 + 6 + 64, MainCanvas.offsetY + 13 + 35, 5, digitsSmall);
                // The banner hides only once a match or bomb has happened and a full scroll pass
                // has ended.
                if (tipHide && tipDone) {
                    tipHide = false;
                    tipDone = false;
                    showTipBanner = false;
                }
                if (showTipBanner && tipImage != null) {
                    // Ten copies of the strip tile form the banner background.
                    for (i = 0; i < 10; ++i) {
                        g.drawImage(tipImage, i * tipImage.getWidth(), 0, 20);
                    }
                    g.setColor(8519838);
                    g.drawString(tipText, screenWidth - tipScroll, 2, 20);
                    g.setColor(0);
                }
                // Warning row across the board, shown for 21 game paints and then cleared.
                if (noMoreMovesFlag) {
                    ++warnTicks;
                    for (i = 0; i < 10; ++i) {
                        g.setColor(8519838);
                        if (tipImage == null) continue;
                        g.drawImage(tipImage, i * tipImage.getWidth() + MainCanvas.offsetX, 100 + MainCanvas.offsetY, 20);
                        // Centred as eleven glyphs of the sample glyph's width.
                        g.drawString("\u65e0\u53ef\u6d88\u9664\u65b9\u5757\u8bf7\u91cd\u65b0\u6392\u5217", (screenWidth - textFont.stringWidth("\u96f7") * 11) / 2, 102 + MainCanvas.offsetY, 20);
                    }
                    if (warnTicks > 20) {
                        warnTicks = 0;
                        noMoreMovesFlag = false;
                    }
                }
                // tipPhase 0, at the start of a round or after a win, switches to the panel phase,
                // which shares this case.
                if (tipPhase == 0) {
                    state = STATE_TIP;
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                // Levels without a collection goal cover the three kind slots with a lock, except
                // in collect mode.
                if (lockImage != null && (currentLevel == 1 || currentLevel == 2 || currentLevel == 5 || currentLevel == 6 || currentLevel == 7 || currentLevel == 8 || currentLevel == 13) && gameMode != 1) {
                    for (i = 0; i < 3; ++i) {
                        g.drawImage(lockImage, MainCanvas.offsetX + 13 + i * 32 + 58, MainCanvas.offsetY + 48 + 10, 20);
                    }
                }
                // The panel follows the same level split: levels with no collection goal get the
                // second panel.
                if (state == STATE_TIP) {
                    if ((currentLevel == 1 || currentLevel == 2 || currentLevel == 5 || currentLevel == 6 || currentLevel == 7 || currentLevel == 8 || currentLevel == 13) && gameMode != 1) {
                        if (noTargetPanelImage != null) {
                            g.drawImage(noTargetPanelImage, (screenWidth - noTargetPanelImage.getWidth()) / 2 - 11, panelY - noTargetPanelImage.getHeight(), 20);
                        }
                    } else if (collectPanelImage != null) {
                        g.drawImage(collectPanelImage, (screenWidth - collectPanelImage.getWidth()) / 2 - 11, panelY - collectPanelImage.getHeight(), 20);
                    }
                }

                // Deal: in phase 0 one more card starts on each paint, giving a staggered wave.
                // When the last card finishes, phase 1 restarts all cards together; when it
                // finishes again the cards are released, the board shows, input opens and the
                // timer starts.
                if (dealActive) {
                    if (dealPhase == 0 && dealIndex < cards.length - 1) {
                        cards[dealIndex + 1].start(dealPhase);
                        ++dealIndex;
                    }
                    for (i = 0; i < cards.length; ++i) {
                        cards[i].nextFrame();
                        cards[i].draw(g, cardBaseX + 25 * (i % cardCols), cardBaseY + i / cardCols * 25);
                    }
                    // The last card reaching its last frame marks the end of each phase.
                    if (cards[cards.length - 1].isLastFrame() && dealPhase == 0) {
                        dealPhase = 1;
                        dealIndex = 0;
                        for (i = 0; i < cards.length; ++i) {
                            cards[i].start(dealPhase);
                        }
                    }
                    if (cards[cards.length - 1].isLastFrame() && dealPhase == 1) {
                        dealActive = false;
                        releaseCards();
                        tipPhase = 3;
                        inputEnabled = true;
                        timerRunning = true;
                    }
                }

                break;
            }

            // Four menu rows cut from a strip of four stacked images; even rows sit 10 px right of
            // centre and odd rows 10 px left, each 10 px lower than the previous plus one row
            // height.
            case STATE_MENU: {
                if (menuImages == null) {
                    loadMenuImages();
                }
                g.drawImage(menuImages[0], offsetX, offsetY, 20);
                for (int j = 0; j < 4; ++j) {
                	if(j%2==0){
	                    // The clip covers row j only, and drawing the strip at 50 + j * 10 lines
	                    // its row j up with the clip. Example: a 160 px strip has 40 px rows, so
	                    // row 2 is clipped from y 150 while the strip starts at 70.
	                    g.setClip((screenWidth - menuImages[1].getWidth())/2 + 10, 50 + j * 10 + j * (menuImages[1].getHeight() / 4), menuImages[1].getWidth(), menuImages[1].getHeight() / 4);
	                    g.drawImage(menuImages[1], (screenWidth - menuImages[1].getWidth())/2 + 10, 50 + j * 10, 20);
                	}else{
	                    g.setClip((screenWidth - menuImages[1].getWidth())/2 - 10, 50 + j * 10 + j * (menuImages[1].getHeight() / 4), menuImages[1].getWidth(), menuImages[1].getHeight() / 4);
	                    g.drawImage(menuImages[1], (screenWidth - menuImages[1].getWidth())/2 - 10, 50 + j * 10, 20);               		
                	}
                }
                // The highlight strip is drawn over the selected row the same way.
                if(menuSelect%2==0){
                	g.setClip((screenWidth - menuImages[2].getWidth())/2 + 10, 50 + menuSelect * 10 + menuSelect * (menuImages[2].getHeight() / 4), menuImages[2].getWidth(), menuImages[2].getHeight() / 4);
                	g.drawImage(menuImages[2], (screenWidth - menuImages[2].getWidth())/2 + 10, 50 + menuSelect * 10, 20);
                }else{
                	g.setClip((screenWidth - menuImages[2].getWidth())/2 - 10, 50 + menuSelect * 10 + menuSelect * (menuImages[2].getHeight() / 4), menuImages[2].getWidth(), menuImages[2].getHeight() / 4);
                	g.drawImage(menuImages[2], (screenWidth - menuImages[2].getWidth())/2 - 10, 50 + menuSelect * 10, 20);               		
                }
                break;
            }

            case STATE_MUSIC_ASK: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                // Centred as six glyphs of the sample width; the labels in the bottom corners
                // match the soft keys that handleKey expects.
                drawOutlinedText(g, "\u662f\u5426\u5f00\u542f\u97f3\u4e50", (screenWidth - textFont.stringWidth("\u96f7") * 6) / 2, MainCanvas.offsetY + 140, 0xFF0000, -1, true, 20);
                drawOutlinedText(g, "\u5f00\u542f", 5, screenHeight - textFont.stringWidth("\u96f7") - 5, 0xFF0000, -1, true, 20);
                drawOutlinedText(g, "\u5173\u95ed", screenWidth - textFont.stringWidth("\u96f7") * 2, screenHeight - textFont.stringWidth("\u96f7") - 5, 0xFF0000, -1, true, 20);
                break;
            }

            // Shows logoImage centred on white; it must have been loaded by loadStartLogo.
            case STATE_LOGO: {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(logoImage, (screenWidth - logoImage.getWidth())/2, (screenHeight - logoImage.getHeight())/2, 20);
                break;
            }

            case STATE_HELP: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                // The help text is wrapped again on every paint at 170 px.
                textLines = wrapText("\u5341\u5b57\u5bfc\u822a\u4e0a\u3001\u4e0b\u3001\u53f3\u952e\uff08\u6570\u5b572\u30014\u30016\u30018\u952e\uff09\uff1a\u79fb\u52a8\u9009\u6846\uff1b\u5341\u5b57\u5bfc\u822a\u4e2d\u952e\uff08\u6570\u5b575\u952e\uff09\uff1a\u786e\u5b9a\u9009\u53d6\uff1b\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u83dc\u5355\uff1b\u53f3\u8f6f\u952e\uff1a\u9053\u5177\u5546\u5e97\uff1b\u6570\u5b57*\u952e\uff1a\u70b8\u5f39\u9053\u5177\uff1b\u6570\u5b570\u952e\uff1a\u641c\u7d22\u9053\u5177\uff1b\u6570\u5b57#\u952e\uff1a\u91cd\u5217\u9053\u5177\u3002\u6700\u540e\uff0c\u795d\u73a9\u5f97\u5f00\u5fc3~", Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 170);
                for (i = 0; i < textLines.size(); ++i) {
                    MainCanvas.drawOutlinedText(g, (String)textLines.elementAt(i), MainCanvas.offsetX + (screenWidth - textFont.stringWidth("\u96f7") * 0) / 2, MainCanvas.offsetY + 10 + i * 20, 0xFF0000, -1, true, 17);
                }
                textLines.removeAllElements();
                drawOutlinedText(g, "\u8fd4\u56de", screenWidth - MainCanvas.textWidth("\u5173\u95ed", textFont), screenHeight - textFont.stringWidth("\u96f7") - 5, 0xFF0000, -1, true, 20);
                break;
            }

            // A plain fill; handleKey acts on this state on the next tick whatever key is
            // buffered.
            case STATE_BUY: {
                g.setColor(68,128,188);
                g.fillRect(0, 0, screenWidth, screenHeight);
                break;
            }

            case STATE_LOSE: {
                // loseImage is loaded by updateState, so the first paint of this screen may be
                // black.
                if (loseImage != null) {
                    g.drawImage(loseImage, 0, 0, 20);
                    break;
                }
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                break;
            }

            case STATE_LEVEL_SELECT: {
                g.setColor(0, 0, 0);
                break;
            }

            case STATE_STATS: {
                // The five high scores at fixed places of the 240x320 layout.
                g.drawString(String.valueOf(highScores[0]), MainCanvas.offsetX + 92, MainCanvas.offsetY + 108, 20);
                g.drawString(String.valueOf(highScores[1]), MainCanvas.offsetX + 92, MainCanvas.offsetY + 138, 20);
                g.drawString(String.valueOf(highScores[2]), MainCanvas.offsetX + 136, MainCanvas.offsetY + 185, 20);
                g.drawString(String.valueOf(highScores[3]), MainCanvas.offsetX + 136, MainCanvas.offsetY + 224, 20);
                g.drawString(String.valueOf(highScores[4]), MainCanvas.offsetX + 136, MainCanvas.offsetY + 261, 20);
                break;
            }

            case STATE_MODE_SELECT: {
                // Shows the level being chosen; handleKey wraps it over the unlocked levels.
                g.drawString(String.valueOf(currentLevel), MainCanvas.offsetX + 106, MainCanvas.offsetY + 61, 20);
                g.setColor(0, 0, 0);
                break;
            }

            case STATE_WIN: {
                g.setColor(255,255,255);
                g.drawString("\u786e\u5b9a", MainCanvas.offsetX + 100, MainCanvas.offsetY + 295, 20);

                // winImage is loaded by updateState; until it is, the screen is black.
                if (winImage != null) {
                    g.drawImage(winImage, 0, 0, 20);
                    MainCanvas.drawOutlinedText(g, "" + maxCombo, MainCanvas.offsetX + 153, MainCanvas.offsetY + 196, 0xFFFF00, 0, true, 20);
                    MainCanvas.drawOutlinedText(g, "" + bonusScore, MainCanvas.offsetX + 140, MainCanvas.offsetY + 250, 0xFFFF00, 0, true, 20);
                    // Elapsed round time from the stamped start and end.
                    MainCanvas.drawOutlinedText(g, formatElapsed(startHour, startMinute, startSecond, endHour, endMinute, endSecond), MainCanvas.offsetX + 140, MainCanvas.offsetY + 225, 0xFFFF00, 0, true, 20);
                    break;
                }
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                break;
            }

            case STATE_RESULT: {
                g.setColor(0, 0, 0);
                g.drawString(String.valueOf(currentLevel), MainCanvas.offsetX + 106, MainCanvas.offsetY + 61, 20);
                g.drawString(String.valueOf(currentLevel * 2), MainCanvas.offsetX + 109, MainCanvas.offsetY + 174, 20);
                break;
            }

            // Shop rows 0 to 2 sit at x 40 and row 3 at x 20, 50 px apart from y 55. The selected
            // row is skipped in the loop and drawn from its highlighted picture instead.
            case STATE_SHOP: {
                g.drawImage(shopBgImage, 0, 0, 20);
                for (i = 0; i < 4; ++i) {
                    if (i < 3) {
                        if (selectedOption - 1 == i) continue;
                        g.drawImage(shopImages[i], MainCanvas.offsetX + 40, MainCanvas.offsetY + 55 + i * 50, 20);
                        continue;
                    }
                    if (selectedOption - 1 == i) continue;
                    g.drawImage(shopImages[i], MainCanvas.offsetX + 20, MainCanvas.offsetY + 55 + i * 50, 20);
                }
                if (selectedOption < 4) {
                    // Highlighted pictures are 4 to 7, so row n, counted from 1, uses picture 3 +
                    // n.
                    g.drawImage(shopImages[4 + selectedOption - 1], MainCanvas.offsetX + 40, MainCanvas.offsetY + 55 + (selectedOption - 1) * 50, 20);
                } else {
                    g.drawImage(shopImages[4 + selectedOption - 1], MainCanvas.offsetX + 20, MainCanvas.offsetY + 55 + (selectedOption - 1) * 50, 20);
                }
                // Unselected item icons are drawn with range 0, which holds them on frame 0; with
                // row 4 selected all three stay still.
                if (selectedOption == 1) {
                    drawItem(g, MainCanvas.offsetX + 40 + 3, MainCanvas.offsetY + 29 + 50, 0, 2);
                    drawItem(g, MainCanvas.offsetX + 40 + 3, MainCanvas.offsetY + 29 + 100, 0, 3);
                } else if (selectedOption == 2) {
                    drawItem(g, MainCanvas.offsetX + 40 + 3, MainCanvas.offsetY + 29 + 0, 0, 1);
                    drawItem(g, MainCanvas.offsetX + 40 + 3, MainCanvas.offsetY + 29 + 100, 0, 3);
                } else if (selectedOption == 3) {
                    drawItem(g, MainCanvas.offsetX + 40 + 3, MainCanvas.offsetY + 29 + 0, 0, 1);
                    drawItem(g, MainCanvas.offsetX + 40 + 3, MainCanvas.offsetY + 29 + 50, 0, 2);
                } else {
                    drawItem(g, MainCanvas.offsetX + 40 + 3, MainCanvas.offsetY + 29 + 0, 0, 1);
                    drawItem(g, MainCanvas.offsetX + 40 + 3, MainCanvas.offsetY + 29 + 50, 0, 2);
                    drawItem(g, MainCanvas.offsetX + 40 + 3, MainCanvas.offsetY + 29 + 100, 0, 3);
                }
                // The selected item uses range 1; random % 1 is always 0, so its icon always
                // animates.
                if (selectedOption < 4) {
                    drawItem(g, MainCanvas.offsetX + 40 + 3, MainCanvas.offsetY + 29 + (selectedOption - 1) * 50, 1, selectedOption);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(16711680);
                // Stock labels for rocket, magic and bomb beside their rows.
                g.drawString("\u5df2\u6709  " + rocketCount, MainCanvas.offsetX + 40 + 40, MainCanvas.offsetY + 85, 20);
                g.drawString("\u5df2\u6709  " + magicCount, MainCanvas.offsetX + 40 + 40, MainCanvas.offsetY + 137, 20);
                g.drawString("\u5df2\u6709  " + bombCount, MainCanvas.offsetX + 40 + 40, MainCanvas.offsetY + 37, 20);
                g.drawImage(coinIcon, (screenWidth - coinIcon.getWidth()) / 2 - coinIcon.getWidth() * 2, screenHeight - coinIcon.getHeight() - 7, 20);
                drawNumberText(g, "" + MainCanvas.coins, (screenWidth - coinIcon.getWidth() * 3) / 2, screenHeight - coinIcon.getHeight() - 5, 11, digitsLarge);
                break;
            }

            // Both send-failure screens look alike; handleKey returns soft-right to the title from
            // the first and to the shop from the second.
            case STATE_SEND_FAIL: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                g.drawString("\u53d1\u9001\u5931\u8d25", MainCanvas.offsetX + 80, MainCanvas.offsetY + 150, 20);
                g.drawString("\u8fd4\u56de", screenWidth - 50, screenHeight - 25, 20);
                break;
            }

            case STATE_SEND_FAIL_2: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                g.drawString("\u53d1\u9001\u5931\u8d25", MainCanvas.offsetX + 80, MainCanvas.offsetY + 150, 20);
                g.drawString("\u8fd4\u56de", screenWidth - 50, screenHeight - 25, 20);
                break;
            }

            // Shown after the last level; only soft-right leaves it.
            case STATE_CLEAR: {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                MainCanvas.drawOutlinedText(g, "\u6e38\u620f\u901a\u5173", (screenWidth - textFont.stringWidth("\u96f7") * 4) / 2, MainCanvas.offsetY + 140, 0xFF0000, -1, true, 20);
                MainCanvas.drawOutlinedText(g, "\u8fd4\u56de", screenWidth - textFont.stringWidth("\u96f7") * 2, screenHeight - textFont.stringWidth("\u96f7") - 5, 0xFF0000, -1, true, 20);
                break;
            }

            case STATE_CONFIRM: {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // Mode 0 has its own text and a confirm label; modes 1 and 2 show the wrapped
                // lines prepared by the title menu.
                switch (confirmMode) {
                    case 0: {
                        MainCanvas.drawOutlinedText(g, "\u662f\u5426\u5220\u9664\u5b58\u6863\u91cd\u65b0\u5f00\u59cb", (screenWidth - textFont.stringWidth("\u96f7") * 10) / 2, MainCanvas.offsetY + 140, 0xFF0000, -1, true, 20);
                        MainCanvas.drawOutlinedText(g, "\u786e\u5b9a", 5, screenHeight - textFont.stringWidth("\u96f7") - 5, 0xFF0000, -1, true, 20);
                        break;
                    }
                    case 1: {
                        for (i = 0; i < textLines.size(); ++i) {
                            MainCanvas.drawOutlinedText(g, (String)textLines.elementAt(i), (screenWidth - textFont.stringWidth("\u96f7") * 0) / 2, MainCanvas.offsetY + 100 + i * 30, 0xFF0000, -1, true, 17);
                        }
                        break;
                    }
                    case 2: {
                        for (i = 0; i < textLines.size(); ++i) {
                            MainCanvas.drawOutlinedText(g, (String)textLines.elementAt(i), (screenWidth - textFont.stringWidth("\u96f7") * 0) / 2, MainCanvas.offsetY + 100 + i * 30, 0xFF0000, -1, true, 17);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                MainCanvas.drawOutlinedText(g, "\u8fd4\u56de", screenWidth - textFont.stringWidth("\u96f7") * 2, screenHeight - textFont.stringWidth("\u96f7") - 5, 0xFF0000, -1, true, 20);
                break;
            }

            // Loading animation: one of the eight bottom tiles is lifted 20 px, and the lift moves
            // one tile right per paint.
            case STATE_LOADING: {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // Example: loadFrame 0 lifts tile 0 and drops tile 7, loadFrame 3 lifts tile 3 and
                // drops tile 2, and loadFrame 8 only resets to 0.
                if (loadFrame < 8) {
                    if (loadFrame == 0) {
                        loadOffsets[loadOffsets.length - 1] = 0;
                        loadOffsets[0] = 20;
                    } else {
                        loadOffsets[loadFrame] = 20;
                        loadOffsets[loadFrame - 1] = 0;
                    }
                    ++loadFrame;
                } else {
                    loadFrame = 0;
                }
                g.setColor(0xFFFFFF);
                // loadProgress 50 shows 100%.
                g.drawString(loadProgress * 2 + "%", 80, 180, 20);
                if (loadImages[0] != null) {
                    g.drawImage(loadImages[0], (screenWidth - loadImages[0].getWidth()) / 2, (screenHeight - loadImages[0].getHeight()) / 2 - 50, 20);
                }
                for (i = 0; i < loadImages.length - 1; ++i) {
                    if (loadImages[i + 1] == null) continue;
                    g.drawImage(loadImages[i + 1], (screenWidth - loadImages[1].getWidth() * 8) / 2 + i * loadImages[1].getWidth(), screenHeight - loadImages[1].getHeight() - 20 - loadOffsets[i], 20);
                }
                // From the seventh paint the round pictures load in one go, guarded by gameBgImage
                // so it happens once. Trace: paints 1 to 6 take the counter from 0 to 6, the
                // seventh adds 5 while loading plus 2 more to reach 13, and each later paint adds
                // 2, so 50 is passed on the 26th paint.
                if (loadProgress > 5) {
                    try {
                        if (gameBgImage == null) {
                            lockImage = Image.createImage("/lock.png");
                            gameBgImage = Image.createImage("/GOnBG.png");
                            coinImage = Image.createImage("/coin.png");
                            ++loadProgress;
                            // Hero pictures are chosen by unlockedLevels, counted from 0 in the
                            // file name.
                            heroImage0 = Image.createImage("/ren/renwu0_" + (unlockedLevels - 1) + ".png");
                            heroImage1 = Image.createImage("/ren/renwu1_" + (unlockedLevels - 1) + ".png");
                            gameBgImage1 = Image.createImage("/GOnBG1.png");
                            ++loadProgress;
                            smallNumberSheet = Image.createImage("/number1.png");
                            // Small digits are 5 px wide and large ones 11 px, matching the
                            // spacings passed to drawNumberText.
                            digitsSmall = MainCanvas.splitImage(smallNumberSheet, 5, smallNumberSheet.getHeight());
                            bigNumberSheet = Image.createImage("/number2.png");
                            digitsLarge = MainCanvas.splitImage(bigNumberSheet, 11, bigNumberSheet.getHeight());
                            coinIcon = Image.createImage("/jinbi.png");
                            ++loadProgress;
                            itemIcon = Image.createImage("/lj.png");
                            ++loadProgress;
                            effectSprite = Image.createImage("/baozha.png");
                            ++loadProgress;
                        }
                        // The story skip label and key hint are only needed while unlockedLevels
                        // is 1.
                        if (unlockedLevels == 1) {
                            if (keyHintImage == null) {
                                keyHintImage = Image.createImage("/anjian5.png");
                            }
                            if (skipImage == null) {
                                skipImage = Image.createImage("/tiaoguo.png");
                            }
                        }
                        ++loadProgress;
                    } catch (IOException e) {
                    }
                }
                ++loadProgress;
                break;
            }

            // Story intro, drawn from scrollPos. Pictures placed at minus their height or width
            // enter from the top or left as their entry grows to that size; the others enter from
            // the bottom or right as their entry shrinks.
            case STATE_SCROLL_OPEN:{
            	g.setColor(0,0,0);
            	g.fillRect(0, 0, screenWidth, screenHeight);
            	
            	switch(scrollStep){
            		case 0:
            		case 1:
                    	// Steps 0 and 1: the first picture drops from above and the second rises
                    	// from below.
                    	g.drawImage(juqingImages[0], scrollPos[0][0], -juqingImages[0].getHeight() + scrollPos[0][1], 20);
                        g.drawImage(juqingImages[1], scrollPos[1][0], scrollPos[1][1], 20);
                        break;
            		case 2:
            		case 3:
            		case 4:
            		case 5:
                        // Steps 2 to 5: the first pair is drawn through four clips, top, bottom,
                        // left and right, each ending scrollOffset px short of the centre, so a
                        // black central gap opens as scrollOffset grows; at 80 it is 160x160 px.
                        // Pictures 2 to 5 are then drawn at full clip as they slide in.
                        g.setClip(0,0,screenWidth,screenHeight/2 - scrollOffset);
                        g.drawImage(juqingImages[0], scrollPos[0][0], -juqingImages[0].getHeight() + scrollPos[0][1], 20);
                        g.drawImage(juqingImages[1], scrollPos[1][0], scrollPos[1][1], 20);

                        g.setClip(0,screenHeight/2 + scrollOffset,screenWidth,screenHeight/2 - scrollOffset);
                        g.drawImage(juqingImages[0], scrollPos[0][0], -juqingImages[0].getHeight() + scrollPos[0][1], 20);
                        g.drawImage(juqingImages[1], scrollPos[1][0], scrollPos[1][1], 20);

                        g.setClip(0,0,screenWidth/2 - scrollOffset,screenHeight);
                    	g.drawImage(juqingImages[0], scrollPos[0][0], -juqingImages[0].getHeight() + scrollPos[0][1], 20);
                        g.drawImage(juqingImages[1], scrollPos[1][0], scrollPos[1][1], 20);

                        g.setClip(screenWidth/2 + scrollOffset,0,screenWidth/2 - scrollOffset,screenHeight);
                    	g.drawImage(juqingImages[0], scrollPos[0][0], -juqingImages[0].getHeight() + scrollPos[0][1], 20);
                        g.drawImage(juqingImages[1], scrollPos[1][0], scrollPos[1][1], 20);

                        g.setClip(0,0,screenWidth,screenHeight);
                        g.drawImage(juqingImages[2], scrollPos[2][0], -juqingImages[2].getHeight() + scrollPos[2][1], 20);
                        g.drawImage(juqingImages[3], scrollPos[3][0], scrollPos[3][1] + (screenHeight - juqingImages[3].getHeight())/2 + 2, 20);
                        g.drawImage(juqingImages[4], -juqingImages[4].getWidth() + scrollPos[4][0], scrollPos[4][1] + (screenHeight - juqingImages[4].getHeight())/2 + 1, 20);
                        g.drawImage(juqingImages[5], scrollPos[5][0], scrollPos[5][1], 20);
            			break;
            		case 6:
            		case 7:
                        // Steps 6 and 7: the second set is drawn, then black covers everything
                        // outside a central area of half-size scrollOffset, which closes as
                        // scrollOffset falls to 0; pictures 6 and 7 then slide in over the black.
                        g.drawImage(juqingImages[2], scrollPos[2][0], -juqingImages[2].getHeight() + scrollPos[2][1], 20);
                        g.drawImage(juqingImages[3], scrollPos[3][0], scrollPos[3][1] + (screenHeight - juqingImages[3].getHeight())/2 + 2, 20);
                        g.drawImage(juqingImages[4], -juqingImages[4].getWidth() + scrollPos[4][0], scrollPos[4][1] + (screenHeight - juqingImages[4].getHeight())/2 + 1, 20);
                        g.drawImage(juqingImages[5], scrollPos[5][0], scrollPos[5][1], 20);

                        g.fillRect(0,0,screenWidth,screenHeight/2 - scrollOffset);
                        g.fillRect(0,screenHeight/2 + scrollOffset,screenWidth,screenHeight - 2);
            			
                        if(scrollOffset <= screenWidth/2) {
                            g.fillRect(0,0,screenWidth/2 - scrollOffset,screenHeight);
                            g.fillRect(screenWidth/2 + scrollOffset,0,screenWidth/2,screenHeight);
                        }
                        
                        g.drawImage(juqingImages[6], scrollPos[6][0], scrollPos[6][1], 20);
                        g.drawImage(juqingImages[7], -juqingImages[7].getWidth() + scrollPos[7][0], scrollPos[7][1], 20);
            			break;
            		case 8:
                        // Step 8: pictures 6 and 7 show through ten 32 px stripes of height
                        // stripeHeight, which shrinks to 0.
                        for(int k=0;k<10;k++) {
                            g.setClip(0,k*32,240,stripeHeight);
                            g.drawImage(juqingImages[6], scrollPos[6][0], scrollPos[6][1], 20);
                            g.drawImage(juqingImages[7], -juqingImages[7].getWidth() + scrollPos[7][0], scrollPos[7][1], 20);
                        }
            		// Step 8 has no break, so it goes on to draw pictures 8 to 11 like steps 9 to
            		// 11; they start off screen and slide in once the stripes are gone.
            		case 9:
            		case 10:
            		case 11:
            			g.setClip(0, 0, screenWidth, screenHeight);
                        g.drawImage(juqingImages[8], screenWidth - juqingImages[8].getWidth() + scrollPos[8][0], -juqingImages[8].getHeight() + scrollPos[8][1], 20);
                        g.drawImage(juqingImages[9], screenWidth - juqingImages[9].getWidth() + scrollPos[9][0], scrollPos[9][1], 20);
                        g.drawImage(juqingImages[10], scrollPos[10][0], -juqingImages[10].getHeight() + scrollPos[10][1], 20);
                        g.drawImage(juqingImages[11], scrollPos[11][0], scrollPos[11][1], 20);
                        break;
            		case 12:
            			g.drawImage(juqingImages[8], screenWidth - juqingImages[8].getWidth() + scrollPos[8][0], -juqingImages[8].getHeight() + scrollPos[8][1], 20);
                        g.drawImage(juqingImages[9], screenWidth - juqingImages[9].getWidth() + scrollPos[9][0], scrollPos[9][1], 20);
                        g.drawImage(juqingImages[10], scrollPos[10][0], -juqingImages[10].getHeight() + scrollPos[10][1], 20);
                        g.drawImage(juqingImages[11], scrollPos[11][0], scrollPos[11][1], 20);

                        // Step 12: black stripes grow over the last pictures until updateState
                        // hands over to the tutorial.
                        for(int k=0;k<10;k++) {
                            g.setColor(0);
                            g.fillRect(0,k*32,240,stripeHeight);
                        }
            			break;
            		default:
            			break;
            	}
            	
                // hintShift toggles between 0 and 2 each tick while input is open, which nudges the
                // key hint to show that a press is expected.
                if(keyHintImage != null && inputEnabled) {
                    g.drawImage(keyHintImage, 0 + hintShift, (screenHeight - keyHintImage.getHeight())/2, 20);
                }
                // The skip label stays up until the last step.
                if(scrollStep != 12) {
                    g.drawImage(skipImage, 0, screenHeight - skipImage.getHeight(), 20);
                }
            	break;
            }

            // Each line is centred by its measured width, 20 px apart.
            case STATE_ABOUT: {
                g.setColor(0);
                g.fillRect(0,0,screenWidth,screenHeight);
                MainCanvas.drawOutlinedText(g, "\u5173\u4e8e", (screenWidth - MainCanvas.textWidth("\u5173\u4e8e", textFont)) / 2, 10 + MainCanvas.offsetY, 0xFF0000, -1, true, 20);
                MainCanvas.drawOutlinedText(g, "\u6e38\u620f\u540d\u79f0\u300a\u8fde\u8fde\u770b\u7f8e\u5973\u4e0e\u91ce\u517d\u300b", (screenWidth - MainCanvas.textWidth("\u6e38\u620f\u540d\u79f0\u300a\u8fde\u8fde\u770b\u7f8e\u5973\u4e0e\u91ce\u517d\u300b", textFont)) / 2, 50 + MainCanvas.offsetY, 0xFF0000, -1, true, 20);
                MainCanvas.drawOutlinedText(g, "\u5382\u5546\u4fe1\u606f\uff1a\u793a\u4f8b\u6e38\u620f", (screenWidth - MainCanvas.textWidth("\u5382\u5546\u4fe1\u606f\uff1a\u793a\u4f8b\u6e38\u620f", textFont)) / 2, 70 + MainCanvas.offsetY, 0xFF0000, -1, true, 20);
                MainCanvas.drawOutlinedText(g, "Example Games", (screenWidth - MainCanvas.textWidth("Example Games", textFont)) / 2, 90 + MainCanvas.offsetY, 0xFF0000, -1, true, 20);
                MainCanvas.drawOutlinedText(g, "\u5ba2\u670d\u90ae\u7bb1\uff1a", (screenWidth - MainCanvas.textWidth("\u5ba2\u670d\u90ae\u7bb1\uff1a", textFont)) / 2, 110 + MainCanvas.offsetY, 0xFF0000, -1, true, 20);
                MainCanvas.drawOutlinedText(g, "support@games.example", (screenWidth - MainCanvas.textWidth("support@games.example", textFont)) / 2, 130 + MainCanvas.offsetY, 0xFF0000, -1, true, 20);
                MainCanvas.drawOutlinedText(g, "\u7f51\u5740\uff1a www.games.example", (screenWidth - MainCanvas.textWidth("\u7f51\u5740\uff1a www.games.example", textFont)) / 2, 150 + MainCanvas.offsetY, 0xFF0000, -1, true, 20);
                MainCanvas.drawOutlinedText(g, "\u8fd4\u56de", screenWidth - MainCanvas.textWidth("\u5173\u95ed", textFont), screenHeight - textFont.stringWidth("\u96f7") - 5, 0xFF0000, -1, true, 20);
                break;
            }

            // Soft-left toggles the music and soft-right leaves, as labelled in the bottom
            // corners.
            case STATE_SOUND:{
            	g.setColor(0);
            	g.fillRect(0, 0, screenWidth, screenHeight);
            	MainCanvas.drawOutlinedText(g, "\u66f4\u6539", offsetX + 5, screenHeight - textFont.stringWidth("\u96f7") - 5, 0xFF0000, -1, true, 20);
                MainCanvas.drawOutlinedText(g, "\u8fd4\u56de", screenWidth - MainCanvas.textWidth("\u5173\u95ed", textFont), screenHeight - textFont.stringWidth("\u96f7") - 5, 0xFF0000, -1, true, 20);
                
                // The on or off picture sits 20 px below the first one.
                if(yinyueImages[0] != null){
                	g.drawImage(yinyueImages[0], (screenWidth - yinyueImages[0].getWidth()) / 2+offsetX, 50+offsetY, 20);
                	if(musicEnabled){
                    	g.drawImage(yinyueImages[1], (screenWidth - yinyueImages[1].getWidth()) / 2+offsetX, 50+offsetY+yinyueImages[0].getHeight() + 20, 20);
                	}else{
                    	g.drawImage(yinyueImages[2], (screenWidth - yinyueImages[2].getWidth()) / 2+offsetX, 50+offsetY+yinyueImages[0].getHeight() + 20, 20);
                	}
                }
            	break;
            }

            case STATE_PREVIEW: {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                MainCanvas.drawOutlinedText(g, "\u7cbe\u5f69\u5267\u60c5\u5373\u5c06\u5f00\u59cb", (screenWidth - textFont.stringWidth("\u96f7") * 8) / 2, MainCanvas.offsetY + 140, 0xFF0000, -1, true, 20);
                MainCanvas.drawOutlinedText(g, "\u8bf7\u6a2a\u7f6e\u5c4f\u5e55\u8fdb\u884c\u89c2\u770b", (screenWidth - textFont.stringWidth("\u96f7") * 9) / 2, MainCanvas.offsetY + 165, 0xFF0000, -1, true, 20);
                MainCanvas.drawOutlinedText(g, "\u786e\u5b9a", 5, screenHeight - textFont.stringWidth("\u96f7") - 5, 0xFF0000, -1, true, 20);
                break;
            }

            case STATE_TUTORIAL: {
                switch(tutorialStep){
                	// Step 0 is a text page; steps 1 to 3 are picture transitions driven by
                	// tutorialStripe.
                	case 0:
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        MainCanvas.drawOutlinedText(g, "\u8bf7\u4ed4\u7ec6\u9605\u8bfb\u6559\u5b66\u5185\u5bb9", (screenWidth - textFont.stringWidth("\u96f7") * 9) / 2, MainCanvas.offsetY + 140, 0xFF0000, -1, true, 20);
                        MainCanvas.drawOutlinedText(g, "\u7ee7\u7eed", 5, screenHeight - textFont.stringWidth("\u96f7") - 5, 0xFF0000, -1, true, 20);
                        break;
                    case 1:
                        g.setColor(0);
                        g.fillRect(0,0,screenWidth,screenHeight);
                        // Step 1 reveals the first tutorial image through ten 32 px stripes that
                        // widen as tutorialStripe falls from 32 to 0.
                        for(i=0;i<10;i++) {
                            g.setClip(0,i*32,240,32 - tutorialStripe);
                            g.drawImage(tutorialImages[0], 0, 0,20);
                        }
                        break;
                    case 2:
                        g.drawImage(tutorialImages[0], 0, 0, 20);
                        for(int k=0;k<10;k++) {
                            // Steps 2 and 3 lay the second image over the first or third page in
                            // stripes of height tutorialStripe. Step 2 grows them and step 3
                            // shrinks them.
                            g.setClip(0,k*32,240,tutorialStripe);
                            g.drawImage(tutorialImages[1],0,0,20);
                        }
                        break;
                    case 3:
                        g.drawImage(tutorialImages[2], 0, 0, 20);
                        for(int k=0;k<10;k++) {
                            g.setClip(0,k*32,240,tutorialStripe);
                            g.drawImage(tutorialImages[1],0,0,20);
                        }
                        break;
                    default:
                        break;
                }
                g.setClip(0,0,screenWidth,screenHeight);
                // On the last page the key label changes to start the game.
                if(tutorialStep < 3) {
                    MainCanvas.drawOutlinedText(g, "\u7ee7\u7eed", 5, screenHeight - textFont.stringWidth("\u96f7") - 5, 0xFF0000, -1, true, 20);
                }else if(tutorialStep == 3) {
                    MainCanvas.drawOutlinedText(g, "\u5f00\u59cb\u6e38\u620f", 5, screenHeight - textFont.stringWidth("\u96f7") - 5, 0xFF0000, -1, true, 20);
                }
                break;
            }

            default:
                break;
        }

    }

    public static int textWidth(String pStr, Font pFont) {
        return pFont.stringWidth(pStr);
    }

    /**
     * Draws text with an optional one-pixel outline: four copies offset left, right, up and down
     * in outlineColor, then one at x, y in fillColor. setColor ignores the top byte, so the -1
     * callers pass gives white and 0 gives black.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int fillColor, boolean outlined, int anchor) {
        if (outlined) {
            graphics.setColor(outlineColor);
            graphics.drawString(text, x - 1, y, anchor);
            graphics.drawString(text, x + 1, y, anchor);
            graphics.drawString(text, x, y - 1, anchor);
            graphics.drawString(text, x, y + 1, anchor);
        }
        graphics.setColor(fillColor);
        graphics.drawString(text, x, y, anchor);
    }

    // Cuts a sheet into width x height frames; pure white pixels become transparent.
    public static Image[] splitImage(Image source, int width, int height) 
    {
    	// Frames are read left to right, then row by row. offset moves back by width for each frame,
    	// so the source is drawn at a negative offset that brings the wanted cell under the frame.
    	// Example: on a 20 px wide sheet with 5 px frames, frame 4 has offset -20, giving x 0 and y
    	// -height, which is the first cell of row 2.
    	int offset = 0;
        int x = 0;
        int y = 0;
        // Example: a 50x10 sheet cut into 5x10 frames gives 10 columns and 1 row, so 10 frames.
        int column = source.getWidth() / width;
        int count = column * (source.getHeight() / height);
        Image[] frames = new Image[count];
        int index = 0;
        while (index < frames.length) {
            // Each frame is first drawn into a new mutable image of the frame size.
            frames[index] = Image.createImage(width, height);
            x = offset % source.getWidth();
            y = offset / source.getWidth() * height;
            frames[index].getGraphics().drawImage(source, x, y, 20);
            int[] pixels = new int[frames[index].getWidth() * frames[index].getHeight()];
            // In ARGB form opaque pure white is -1, the value tested below.
            frames[index].getRGB(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; ++i) {
                if (pixels[i] != -1) continue;
                pixels[i] = 0;
            }
            // Rebuilt with alpha processing so the zeroed pixels show through; the mutable draft
            // is dropped.
            frames[index] = Image.createRGBImage(pixels, width, height, true);
            ++index;
            offset -= width;
        }
        return frames;
    }

    /**
     * Draws the digits of str from a cut sheet at x + spacing * i for character i. '/' maps to
     * cell 10 and '%' to cell 14, so those need sheets with that many cells; other non-digits are
     * skipped but still take up a position. MIDP treats anchor 0 as top-left. The clip is reset to
     * full screen at the end.
     */
    public void drawNumberText(Graphics g, String str, int x, int y, int spacing, Image[] digits) 
    {
        int strLen = str.length();
        for (int i = 0; i < strLen; ++i) {
            char c = str.charAt(i);
            if (c == '/') {
                g.drawImage(digits[10], x + spacing * i, y, 0);
                continue;
            }
            if (c == '%') {
                g.drawImage(digits[14], x + spacing * i, y, 0);
                continue;
            }
            if (c < '0' || c > '9') continue;
            // Digit cells are indexed by c - 48, 48 being '0'.
            g.drawImage(digits[c - 48], x + spacing * i, y, 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Clears to white and resets colour and font before each screen.
     */
    private void paintBackground(Graphics graphics) 
    {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.setFont(textFont);
    }

    /**
     * Turns taps into the key codes the keypad sends. Taps in the bottom corners first become soft
     * keys, then each state tests its own boxes, comparing coordinates as given, without offsetX
     * or offsetY. Each keyPressed call only stores pendingKey, while input is open, so a later
     * call in the same tick replaces an earlier one.
     */
    protected void pointerPressed(int x, int y) 
    {
    	// Shop corners: left x < 56 and right x > 195, both below y 284. Elsewhere left is x < 50
    	// below 290 and right is x > 190 below 273.
    	if(state == STATE_SHOP){
	    	if(x < 56 && y > 284){
	    		keyPressed(KEY_SOFT_LEFT);
	    	}else if(x > 195 && y > 284){
	    		keyPressed(KEY_SOFT_RIGHT);
	    	}
    	}else{
	    	if(x < 50 && y > 290){
	    		keyPressed(KEY_SOFT_LEFT);
	    	}else if(x > 190 && y > 273){
	    		keyPressed(KEY_SOFT_RIGHT);
	    	}
    	}
        switch (state) {
        
            case STATE_TITLE: 
            {
                // Left arrow, right arrow and cd box map to left, right and fire; the cover flip
                // starts here at once as well as in handleKey.
                if (x > 3 && y > 210 && x < 35 && y < 237) {
                    startAnim = 0;
                    startDir = 1;
                    keyPressed(KEY_LEFT);
                    break;
                }
                if (x > 158 && y > 293 && x < 190 && y < 320) {
                    startAnim = 3;
                    startDir = 2;
                    keyPressed(KEY_RIGHT);
                    break;
                }
                if (x > 56 && y > 240 && x < 144 && y < 306) {
                    keyPressed(KEY_FIRE);
                }
                break;
            }
            
            case STATE_GAME: 
            {
                // A board tap moves the cursor at once, on this thread, to cell (x - boardOffsetX)
                // / 25, then queues fire for the next tick. Example: origin 10 and a tap at x 97
                // gives column 3.
                if (x > boardOffsetX && x < boardCols * 25 + boardOffsetX && y > boardOffsetY && y < boardRows * 25 + boardOffsetY) {
                    board.setCursor((x - boardOffsetX) / 25,(y- boardOffsetY) / 25);
                    keyPressed(KEY_FIRE);
                    break;
                }
                // The three item slots, 32 px apart, map to star for the bomb, 0 for the rocket
                // and pound for magic.
                if (x > 16 && y > 23 && x < 40 && y < 47) {
                    keyPressed(KEY_STAR);
                    break;
                }
                if (x > 48 && y > 23 && x < 72 && y < 47) {
                    keyPressed(KEY_NUM0);
                    break;
                }
                if (x > 80 && y > 23 && x < 104 && y < 47) {
                    keyPressed(KEY_POUND);
                }
                break;
            }
            
            case STATE_MENU: 
            {
            	// The first tap on a menu entry selects it, and a second tap on the same entry
            	// activates it. A tap outside the entries does nothing.
            	prevMenuSelect = menuSelect;
            	
                if (x > 60 && y > 50 && x < 197 && y < 100) {
                    menuSelect = 0;
                }else if(x > 40 && y > 110 && x < 180 && y < 160){
                	menuSelect = 1;
                }else if(x > 60 && y > 173 && x < 197 && y < 220){
                	menuSelect = 2;
                }else if(x > 40 && y > 233 && x < 180 && y < 283){
                	menuSelect = 3;
                }else{
                	break;
                }
                if(prevMenuSelect == menuSelect){
                	keyPressed(KEY_FIRE);
                }
                break;
            }
            
            case STATE_SHOP: 
            {
                // Shop taps only move the selection; buying takes soft-left or its corner.
                if (x > 42 && y > 30 && x < 147 && y < 72) {
                    selectedOption = 1;
                    break;
                }
                if (x > 42 && y > 80 && x < 147 && y < 122) {
                    selectedOption = 2;
                    break;
                }
                if (x > 42 && y > 128 && x < 147 && y < 171) {
                    selectedOption = 3;
                    break;
                }
                if (x > 42 && y > 205 && x < 147 && y < 270) {
                    selectedOption = 4;
                }
                break;
            }
            
            case STATE_SCROLL_OPEN:{
            	// A tap in the bottom-left corner does nothing more here, since the soft-left
            	// mapping above has already skipped. Taps with x 40 to 49 below y 290 do both.
            	if (x < 40 && y > 290){
            		break;
            	}
            	keyPressed(KEY_FIRE);
            	break;
            }

            case STATE_TIP:{
                // A tap starts the goal panel's exit directly, without waiting for input to open.
                tipPhase = 1;
                inputEnabled = false;
            	break;
            }

            default:
            	break;
            
        }
    }

    protected void pointerMoved(int x, int y) 
    {
    }

    /**
     * Buffers the key for the tick thread, with one exception: in the story intro soft-left acts
     * at once, jumping the current group of pictures to their resting places and reopening input.
     * Steps 0 go to 1, 1 to 4 go to 5, 5 and 6 go to 7, 7 to 10 go to 11, and at 11 it queues
     * fire, which moves on to step 12.
     */
    public void keyPressed(int key) {
        if (state == STATE_SCROLL_OPEN && key == KEY_SOFT_LEFT) {
            if (scrollStep < 1) {
                scrollStep = 1;
                scrollPos[0][1] = juqingImages[0].getHeight();
                scrollPos[1][1] = screenHeight - juqingImages[1].getHeight();
                inputEnabled = true;
            } else if (scrollStep < 5) {
                scrollStep = 5;
                // 160 opens the central gap fully, as at the end of step 2.
                scrollOffset = 160;
                scrollPos[2][1] = juqingImages[2].getHeight();
                scrollPos[3][0] = screenWidth - juqingImages[3].getWidth();
                scrollPos[4][0] = juqingImages[4].getWidth();
                scrollPos[5][1] = screenHeight - juqingImages[5].getHeight();
                inputEnabled = true;
            } else if (scrollStep < 7) {
                scrollStep = 7;
                scrollOffset = 0;
                scrollPos[6][0] = screenWidth - juqingImages[6].getWidth();
                scrollPos[7][0] = juqingImages[7].getWidth();
                inputEnabled = true;
            } else if (scrollStep < 11) {
                scrollStep = 11;
                // 0 ends the stripe phase of step 8 at once.
                stripeHeight = 0;
                scrollPos[8][1] = juqingImages[8].getHeight();
                scrollPos[9][1] = screenHeight - juqingImages[9].getHeight();
                scrollPos[10][1] = juqingImages[10].getHeight();
                scrollPos[11][1] = screenHeight - juqingImages[11].getHeight();
                inputEnabled = true;
            } else if (scrollStep == 11) {
                pendingKey = KEY_FIRE;
            }
        } else if (inputEnabled) {
            // Otherwise the key is kept only while input is open.
            pendingKey = key;
        }
    }

    /**
     * Applies one buffered key to the current state. run calls it every tick, with key 0 when
     * nothing was pressed, so the cases that act without testing the key, STATE_LOADING, STATE_BUY
     * and STATE_ONLINE_BUY, run on the first tick after entering.
     */
    public void handleKey(int key) {
        switch (state) {
            case STATE_TITLE: {
            	switch(key) {
            		case KEY_RIGHT:
            		case KEY_DOWN:
            		case KEY_NUM6:
            		case KEY_NUM8:
            			startAnim = 3;
                        startDir = 2;
                        // menuIndex steps through 0 to 6 and then 8, stepping over 7 both ways,
                        // and wraps from 8 to 0 and from 0 to 8. Example: right from 6 gives 7,
                        // which becomes 8.
                        menuIndex = menuIndex + 1 > 8 ? 0 : menuIndex + 1;
                        if (menuIndex == 7) {
                            menuIndex = 8;
                        }
                        if(++selectedOption == 8) {
                        	selectedOption = 1;
                        }
                        break;
                    case KEY_LEFT:
                    case KEY_UP:
                    case KEY_NUM2:
                    case KEY_NUM4: {
                        startAnim = 0;
                        startDir = 1;
                        menuIndex = menuIndex - 1 < 0 ? 8 : menuIndex - 1;
                        if (menuIndex == 7) {
                            menuIndex = 6;
                        }
                        if(--selectedOption == 0) {
                        	selectedOption = 6;
                        }
                        break;
                    }
                    case KEY_NUM5:
                    case KEY_FIRE: {
                        // menuIndex picks the action: 0 starts from level 1, 1 and 2 start the
                        // endless modes, 3 continues the story, 4 sound, 5 help, 6 about, 8 save
                        // and quit.
                        switch (menuIndex) {
                            case 0: {
                                if (purchased) {
                                    // With progress past level 1, starting anew first asks to
                                    // delete it.
                                    if (unlockedLevels != 1) {
                                        confirmMode = 0;
                                        state = STATE_CONFIRM;
                                    } else {
                                        state = STATE_LOADING;
                                    }
                                    releaseTitleImages();
                                    break;
                                }
                                // Not yet activated: STATE_ONLINE_BUY opens the activation PayForm
                                // on the next tick.
                                state = STATE_ONLINE_BUY;
                                releaseTitleImages();
                                break;
                            }
                            case 1: {
                                // Entries 1 and 2 open at unlockedLevels 3 and 5; below that a
                                // locked message shows through STATE_CONFIRM mode 1.
                                if (unlockedLevels > 2) {
                                    state = STATE_LOADING;
                                    releaseTitleImages();
                                    break;
                                }
                                textLines = wrapText("\u6b64\u6a21\u5f0f\u672a\u5f00\u901a\uff0c\u9700\u8fdb\u5165\u65b0\u6e38\u620f\u7b2c\u4e8c\u5173\u901a\u5173\u65b9\u53ef\u5f00\u542f\u3002", textFont, 170);
                                confirmMode = 1;
                                state = STATE_CONFIRM;
                                break;
                            }
                            case 2: {
                                if (unlockedLevels > 4) {
                                    state = STATE_LOADING;
                                    releaseTitleImages();
                                    break;
                                }
                                textLines = wrapText("\u6b64\u6a21\u5f0f\u672a\u5f00\u901a\uff0c\u9700\u8fdb\u5165\u65b0\u6e38\u620f\u7b2c\u56db\u5173\u901a\u5173\u65b9\u53ef\u5f00\u542f\u3002", textFont, 170);
                                confirmMode = 1;
                                state = STATE_CONFIRM;
                                break;
                            }
                            case 3: {
                                // Continuing needs some progress; with none, confirm mode 2 shows
                                // a message.
                                if (unlockedLevels == 1) {
                                    textLines = wrapText("\u6ca1\u6709\u5b58\u6863\uff01\u8bf7\u5f00\u59cb\u65b0\u6e38\u620f\u3002", textFont, 170);
                                    confirmMode = 2;
                                    state = STATE_CONFIRM;
                                    break;
                                }
                                state = STATE_LOADING;
                                releaseTitleImages();
                                break;
                            }
                            case 4: {
                                soundFromTitle = true;
                                state = STATE_SOUND;
                                if (yinyueImages == null) {
                                    loadYinyueImages();
                                    break;
                                }
                                break;
                            }
                            case 5: {
                            	state = STATE_HELP;
                            	break;
                            }
                            case 6: {
                            	state = STATE_ABOUT;
                            	break;
                            }
                            case 8: {
                                saveRecords();
                            	// Saved first so quitting keeps progress; notifyDestroyed tells
                            	// the platform the MIDlet has ended.
                            	gameStart.instance.notifyDestroyed();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_GAME: {
                switch (key) {
                    case KEY_RIGHT:
                    case KEY_NUM6: {
                        board.moveCursorRight();
                        break;
                    }
                    case KEY_LEFT:
                    case KEY_NUM4: {
                        board.moveCursorLeft();
                        break;
                    }
                    case KEY_UP:
                    case KEY_NUM2: {
                        board.moveCursorUp();
                        break;
                    }
                    case KEY_DOWN:
                    case KEY_NUM8: {
                        board.moveCursorDown();
                        break;
                    }
                    case KEY_NUM5:
                    case KEY_FIRE: {
                        // Any rocket hint is cleared before the selection is tested.
                        for (int i = 0; i < hintCells.length; ++i) {
                            hintCells[i] = -1;
                        }
                        board.selectCell();
                        // tryMatch(0) returning true counts as a match: timer refilled, pair
                        // effects started, combo counted.
                        if (board.tryMatch(0)) {
                            tipHide = true;
                            comboAnimStep = 0;
                            dirEffectActive = true;
                            selectedType = 0;
                            // Adding 252 and capping at 252 always ends on a full bar.
                            timeLeft += 252;
                            if (timeLeft > 252) {
                                timeLeft = 252;
                            }
                            totalMoves = totalMoves + 1;
                            comboCount = comboCount + 1;
                            if (comboCount > maxCombo) {
                                maxCombo = comboCount;
                            }
                            // A 10 combo pays 50 coins at the next win and shows the coin burst;
                            // from 15 the pay is 100 and the burst shows once, at exactly 15. The
                            // comboLevel test stops a later 10 from lowering a reached 2.
                            if (comboCount == 10 && comboLevel != 2) {
                                showCoin = true;
                                bonusScore = 50;
                                comboLevel = 1;
                            } else if (comboCount >= 15) {
                                bonusScore = 100;
                                comboLevel = 2;
                                if (comboCount == 15) {
                                    showCoin = true;
                                }
                            }
                            // 52 ticks, 5.2 s, to make the next match.
                            comboTimer = 52;
                            if (gameType == 1) {
                                score += 50;
                            }
                        } else {
                            selectedType = 0;
                        }
                        // Win checks, run after every fire press whether or not it matched: levels
                        // 1, 5, 8 and 13 need an empty board, 2, 6 and 7 need 24 matches, and the
                        // others need each of three kinds collected up to the level goal.
                        switch (currentLevel) {
                        	case 1:
                        	case 5:
                        	case 8:
                        	case 13:
                                levelWon = board.isEmpty();
                                break;
                            case 2:
                            case 6:
                            case 7:
                                if (totalMoves >= 24) {
                                    levelWon = true;
                                    break;
                                }
                                break;
                            case 3:
                                if (board.tileCounts[0] >= 5 && board.tileCounts[1] >= 5 && board.tileCounts[2] >= 5) {
                                    levelWon = true;
                                    break;
                                }
                                break;
                            case 4:
                                if (board.tileCounts[0] >= 8 && board.tileCounts[1] >= 8 && board.tileCounts[2] >= 8) {
                                    levelWon = true;
                                    break;
                                }
                                break;
                            case 9:
                                if (board.tileCounts[0] >= 8 && board.tileCounts[1] >= 8 && board.tileCounts[2] >= 8) {
                                    levelWon = true;
                                    break;
                                }
                                break;
                            case 10:
                                if (board.tileCounts[0] >= 10 && board.tileCounts[1] >= 10 && board.tileCounts[2] >= 10) {
                                    levelWon = true;
                                    break;
                                }
                                break;
                            case 11:
                                if (board.tileCounts[0] >= 12 && board.tileCounts[1] >= 12 && board.tileCounts[2] >= 12) {
                                    levelWon = true;
                                    break;
                                }
                                break;
                            case 12:
                                if (board.tileCounts[0] >= 14 && board.tileCounts[1] >= 14 && board.tileCounts[2] >= 14) {
                                    levelWon = true;
                                    break;
                                }
                                break;
                            case 14:
                                if (board.tileCounts[0] >= 15 && board.tileCounts[1] >= 15 && board.tileCounts[2] >= 15) {
                                    levelWon = true;
                                    break;
                                }
                                break;
                            default:
                                break;
                        }
                        // The endless types override this: collect mode needs 15 of each kind and
                        // clear mode an empty board.
                        if (gameType == 1 && gameMode == 1 && board.tileCounts[0] >= 15 && board.tileCounts[1] >= 15 && board.tileCounts[2] >= 15) {
                            levelWon = true;
                        }
                        if (gameType == 1 && gameMode == 0) {
                            levelWon = board.isEmpty();
                        }
                        // Win: tipPhase 0 brings back the goal panel on the next round's first
                        // paint, the end time is stamped once and the combo bonus is paid.
                        if (levelWon) {
                            panelY = 0;
                            tipPhase = 0;
                            if (endHour == -1) {
                            	recordTime(2);
                            }
                            if (comboLevel == 1) {
                                coins += 50;
                            } else if (comboLevel == 2) {
                                coins += 100;
                            }
                            comboLevel = 0;
                            // Levels below 14 go to the win screen and, in story mode, unlock one
                            // more level up to 15; level 14 goes to the final screen.
                            if (currentLevel < 14) {
                                comboAnimStep = 0;
                                board.tilesPrepared = false;
                                comboCount = 0;
                                comboTimer = 0;
                                totalMoves = 0;
                                board.highlightTicks = 0;
                                board.lastTileKind = 0;
                                timerRunning = false;
                                state = STATE_WIN;
                                showCoin = false;
                                // Remaining time counts double in the score.
                                score += timeLeft * 2;
                                if (gameType == 2) {
                                    if (unlockedLevels < 15) {
                                        unlockedLevels = unlockedLevels + 1;
                                    }
                                } else if (gameType == 3 && maxLevel < 6) {
                                    maxLevel = maxLevel + 1;
                                }
                                showTipBanner = false;
                                tipImage = null;
                                tipScroll = 0;
                            } else {
                                state = STATE_CLEAR;
                            }
                            // In the endless modes the next board is built right away. Setting
                            // state to STATE_GAME here overrides the win or final screen chosen above.
                            if (gameType == 1) {
                                if (gameType != 2 && gameType != 3) {
                                    randomType = (random.nextInt() >>> 1) % 6 + 1;
                                } else {
                                    randomType = currentLevel;
                                }
                                releaseGridImages();
                                loadNumberImages();
                                // Board(selectedOption - 1) uses the current selection before it
                                // is set back to 1 below.
                                board = new Board(selectedOption - 1);
                                state = STATE_GAME;
                                timeLeft = 252;
                                levelWon = false;
                                board.startGrid(10,105,8,8);
                                selectedOption = 1;
                                score = 0;
                            }
                            dirEffectActive = false;
                            animActive = false;
                            cursorX = -1;
                            cursorY = -1;
                            // Progress and coins are saved on every win.
                            saveRecords();
                        }
                        // After each fire press the story board runs applyGravity for the level,
                        // and endless collect mode refills empty cells.
                        if (gameType == 2) {
                            board.applyGravity(currentLevel);
                        }
                        if (gameType == 1 && gameMode == 1) {
                            board.refillEmptyCells();
                            break;
                        }
                        break;
                    }
                    case KEY_NUM0: {
                        if (rocketCount > 0) {
                            // A rocket is spent only when findMatchPath returns a path; otherwise
                            // the warning row shows and the rocket is kept.
                            hintCells = board.findMatchPath();
                            if (hintCells[0] != -1) {
                            	rocketCount--;
                            } else {
                                noMoreMovesFlag = true;
                            }
                        }
                        break;
                    }
                    case KEY_SOFT_RIGHT: {
                        // Opens the shop over the round; item animations restart from a fresh
                        // random choice.
                        loadShopImages();
                        try {
                            coinText = readTextResource("/jinbi.txt");
                        }
                        catch (Exception e) {}
                        for (int i = 0; i < 3; ++i) {
                            itemStates[i] = -1;
                            itemTicks[i] = 0;
                            itemCounts[i] = 0;
                        }
                        state = STATE_SHOP;
                        break;
                    }
                    case KEY_SOFT_LEFT: {
                        // The in-game menu; the round's timer does not count outside STATE_GAME.
                        state = STATE_MENU;
                        break;
                    }
                    case KEY_POUND: {
                        if (magicCount > 0) {
                            // Magic reshuffles the board and is spent only when stock is left.
                            board.shuffleCells();
                            magicCount--;
                            if (gameType == 1) {
                                score += 50;
                            }
                        }
                        break;
                    }
                    case KEY_STAR: {
                        // Bomb: three board.applyFirstMove calls, with bombPairs counting what
                        // they did. With 0 the warning shows and the bomb is kept; otherwise the
                        // timer refills, a bomb is spent and the same win checks as for fire run.
                        selectedType = 0;
                        if (bombCount > 0) {
                            tipHide = true;
                            animActive = true;
                            bombPairs = 0;
                            for (int i = 0; i < 3; ++i) {
                                board.applyFirstMove();
                            }
                            if (bombPairs == 0) {
                                animActive = false;
                                noMoreMovesFlag = true;
                            }
                            // The bomb is spent only while no warning is up, so a warning still on
                            // screen from before also keeps it.
                            if (!noMoreMovesFlag) {
                                timeLeft += 252;
                                if (timeLeft > 252) {
                                    timeLeft = 252;
                                }
                                bombCount--;
                                if (gameType == 1) {
                                    score += 50;
                                }
                                switch (currentLevel) {
                                    case 1:
                                    case 5:
                                    case 8:
                                    case 13: {
                                        levelWon = board.isEmpty();
                                        break;
                                    }
                                    case 2:
                                    case 6:
                                    case 7: {
                                        // This path tests totalMoves == 24.
                                        if (totalMoves != 24) break;
                                        levelWon = true;
                                        break;
                                    }
                                    case 3: {
                                        if (board.tileCounts[0] < 5 || board.tileCounts[1] < 5 || board.tileCounts[2] < 5) break;
                                        levelWon = true;
                                        break;
                                    }
                                    case 4: {
                                        if (board.tileCounts[0] < 8 || board.tileCounts[1] < 8 || board.tileCounts[2] < 8) break;
                                        levelWon = true;
                                        break;
                                    }
                                    case 9: {
                                        if (board.tileCounts[0] < 8 || board.tileCounts[1] < 8 || board.tileCounts[2] < 8) break;
                                        levelWon = true;
                                        break;
                                    }
                                    case 10: {
                                        if (board.tileCounts[0] < 10 || board.tileCounts[1] < 10 || board.tileCounts[2] < 10) break;
                                        levelWon = true;
                                        break;
                                    }
                                    case 11: {
                                        if (board.tileCounts[0] < 12 || board.tileCounts[1] < 12 || board.tileCounts[2] < 12) break;
                                        levelWon = true;
                                        break;
                                    }
                                    case 12: {
                                        if (board.tileCounts[0] < 14 || board.tileCounts[1] < 14 || board.tileCounts[2] < 14) break;
                                        levelWon = true;
                                        break;
                                    }
                                    case 14: {
                                        if (board.tileCounts[0] < 15 || board.tileCounts[1] < 15 || board.tileCounts[2] < 15) break;
                                        levelWon = true;
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                if (gameType == 1 && gameMode == 1 && board.tileCounts[0] >= 15 && board.tileCounts[1] >= 15 && board.tileCounts[2] >= 15) {
                                    levelWon = true;
                                }
                                if (levelWon) {
                                    panelY = 0;
                                    tipPhase = 0;
                                    if (endHour == -1) {
                                    	recordTime(2);
                                    }
                                    if (comboLevel == 1) {
                                        coins += 50;
                                    } else if (comboLevel == 2) {
                                        coins += 100;
                                    }
                                    comboLevel = 0;
                                    if (currentLevel < 14) {
                                        comboAnimStep = 0;
                                        board.tilesPrepared = false;
                                        comboCount = 0;
                                        comboTimer = 0;
                                        totalMoves = 0;
                                        board.highlightTicks = 0;
                                        board.lastTileKind = 0;
                                        timerRunning = false;
                                        showCoin = false;
                                        state = STATE_WIN;
                                        noMoreMovesFlag = false;
                                        score += timeLeft * 2;
                                        if (gameType == 2) {
                                            if (unlockedLevels < 15) {
                                                unlockedLevels = unlockedLevels + 1;
                                            }
                                        } else if (gameType == 3 && maxLevel < 6) {
                                            maxLevel++;
                                        }
                                        showTipBanner = false;
                                        tipImage = null;
                                        tipScroll = 0;
                                    } else {
                                        state = STATE_CLEAR;
                                    }
                                    if (gameType == 1) {
                                        if (gameType != 2 && gameType != 3) {
                                            randomType = (random.nextInt() >>> 1) % 6 + 1;
                                        } else {
                                            randomType = currentLevel;
                                        }
                                        releaseGridImages();
                                        loadNumberImages();
                                        board = new Board(selectedOption - 1);
                                        state = STATE_GAME;
                                        timeLeft = 252;
                                        levelWon = false;
                                        board.startGrid(10,105,8,8);
                                        selectedOption = 1;
                                        score = 0;
                                    }
                                    dirEffectActive = false;
                                    animActive = false;
                                    cursorX = -1;
                                    cursorY = -1;
                                    saveRecords();
                                }
                                if (gameType == 2) {
                                    board.applyGravity(currentLevel);
                                }
                                if (gameType == 1 && gameMode == 1) {
                                    board.refillEmptyCells();
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case STATE_MENU: {
            	switch(key) {
            		case KEY_DOWN:
            		case KEY_NUM8:
                        // Menu rows wrap over 0 to 3.
                        if (menuSelect < 3) {
                            menuSelect++;
                        } else {
                            menuSelect = 0;
                        }
                        if(++selectedOption == 4) {
                        	selectedOption = 1;
                        }
            			break;
            		case KEY_UP:
            		case KEY_NUM2:
                        if (menuSelect > 0) {
                            menuSelect--;
                        } else {
                            menuSelect = 3;
                        }
                        if(--selectedOption == 0) {
                        	selectedOption = 3;
                        }
            			break;
            		case KEY_FIRE:
            		case KEY_NUM5:
                        switch (menuSelect) {
                            // Row 0 resumes the round, 1 opens the shop, 2 the sound screen and 3
                            // abandons to the title through resetGame; entryMode records which,
                            // for the way back.
                            case 0: {
                                selectedOption = 1;
                                entryMode = 0;
                                state = STATE_GAME;
                                releaseMenuImages();
                                break;
                            }
                            case 1: {
                                loadShopImages();
                                try {
                                    coinText = readTextResource("/jinbi.txt");
                                }
                                catch (Exception e) {}
                                entryMode = 1;
                                state = STATE_SHOP;
                                releaseMenuImages();
                                break;
                            }
                            case 2: {
                                soundFromTitle = false;
                                entryMode = 2;
                                state = STATE_SOUND;
                                if (yinyueImages == null) {
                                    loadYinyueImages();
                                }
                                releaseMenuImages();
                                break;
                            }
                            case 3: {
                                selectedOption = 1;
                                entryMode = 0;
                                loadTitleImages();
                                resetGame();
                                state = STATE_TITLE;
                                releaseMenuImages();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        // The selection is reset so the menu opens at row 0 next time.
                        prevMenuSelect = 0;
                        menuSelect = 0;
                        break;
            		default:
            			break;
            	}
            	break;
            }
            case STATE_ABOUT:
            case STATE_HELP: {
                // Either soft key goes back; the title paint reloads its pictures if they are
                // gone.
                if (key == KEY_SOFT_LEFT || key == KEY_SOFT_RIGHT) {
                    state = STATE_TITLE;
                    break;
                }
                break;
            }
            case STATE_MODE_SELECT: {
                switch (key) {
                    case KEY_SOFT_RIGHT: {
                        selectedOption = 1;
                        loadTitleImages();
                        state = STATE_TITLE;
                        break;
                    }
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_NUM5: {
                        loadGridImages();
                        state = STATE_LEVEL_SELECT;
                        selectedOption = 1;
                        break;
                    }
                    case KEY_RIGHT:
                    case KEY_NUM6: {
                        // Level choice wraps between 1 and unlockedLevels. Example: with 3
                        // unlocked, right from 3 gives 1 and left from 1 gives 3.
                        if (++currentLevel == unlockedLevels + 1) {
                            currentLevel = 1;
                        }
                        break;
                    }
                    case KEY_LEFT:
                    case KEY_NUM4: {
                        if (--currentLevel == 0) {
                            currentLevel = unlockedLevels;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case STATE_STATS: {
                if (key == KEY_SOFT_LEFT || key == KEY_SOFT_RIGHT) {
                    state = STATE_TITLE;
                    break;
                }
                break;
            }
            case STATE_LOADING: {
                // At 100 % startLevel takes the choice made on the title screen. A key pressed
                // while loading is dropped.
                if (loadProgress >= 50) {
                    startLevel();
                }
                break;
            }
            case STATE_BUY: {
                // Runs on the first tick after entering. For row 4 it shows a coin PayForm and
                // puts the shop back under it; onPurchaseResult later adds the coins.
                payState = 2;
                if (selectedOption == 4) {

                    payForm = new PayForm(gameStart.instance, this, "155", "003", "02", "108", 2, "\u8d2d\u4e70\u91d1\u5e01", "\u6bcf\u6b21\u8d2d\u4e70\u83b7\u5f971000\u91d1\u5e01", "010-0000 0000");
                    payForm.setListener(new CanvasToggler(this));
                    Display.getDisplay(gameStart.instance).setCurrent(payForm);
                    state = STATE_SHOP;
                }
                saveRecords();
                break;
            }
            case STATE_LOSE: {
                // Leaving the lose screen drops the round and its board and returns to the title.
                if (key == KEY_NUM5 || key == KEY_FIRE || key == KEY_SOFT_LEFT) {
                    resetGame();
                    board.releaseTiles();
                    board = null;
                    loadTitleImages();
                    state = STATE_TITLE;
                    break;
                }
                
                break;
            }
            case STATE_LEVEL_SELECT: {
                switch (key) {
                    case KEY_RIGHT:
                    case KEY_NUM6: {
                        ++selectedOption;
                        // Picks one of six board variants, 1 to 6, wrapping both ways.
                        if (selectedOption == 7) {
                            selectedOption = 1;
                            break;
                        }
                        break;
                    }
                    case KEY_LEFT:
                    case KEY_NUM4: {
                        --selectedOption;
                        if (selectedOption == 0) {
                            selectedOption = 6;
                            break;
                        }
                        break;
                    }
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_NUM5: {
                        // Story and path types use the level as the picture set; the others choose
                        // one of six at random.
                        if (gameType == 2 || gameType == 3) {
                            randomType = currentLevel;
                        } else {
                            randomType = (random.nextInt() >>> 1) % 6 + 1;
                        }
                        releaseGridImages();
                        loadNumberImages();
                        board = new Board(selectedOption - 1);
                        state = STATE_GAME;
                        timeLeft = 252;
                        levelWon = false;
                        break;
                    }
                    case KEY_SOFT_RIGHT: {
                        selectedOption = 1;
                        releaseGridImages();
                        loadTitleImages();
                        state = STATE_TITLE;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case STATE_WIN: {
                // Only the confirm keys leave the win screen.
                if (key != KEY_NUM5 && key != KEY_FIRE && key != KEY_SOFT_LEFT) break;
                saveRecords();
                board.releaseTiles();
                board = null;
                // Story mode moves on when the next level is already unlocked, loads that level's
                // hero pictures and builds a new board at once, so the state ends as STATE_GAME.
                if (gameType == 2) {
                    if (currentLevel < unlockedLevels) {
                        currentLevel = currentLevel + 1;
                        try {
                            heroImage0 = Image.createImage("/ren/renwu0_" + (currentLevel - 1) + ".png");
                            heroImage1 = Image.createImage("/ren/renwu1_" + (currentLevel - 1) + ".png");
                        }
                        catch (IOException e) {}
                    }
                    loadGridImages();
                    state = STATE_LEVEL_SELECT;
                    selectedOption = 1;
                    if (gameType == 2 || gameType == 3) {
                        randomType = currentLevel;
                    } else {
                        randomType = (random.nextInt() >>> 1) % 6 + 1;
                    }
                    releaseGridImages();
                    loadNumberImages();
                    board = new Board(selectedOption - 1);
                    state = STATE_GAME;
                    timeLeft = 252;
                    levelWon = false;
                } else if (gameType == 3) {
                    if (currentLevel < maxLevel) {
                        currentLevel = currentLevel + 1;
                    }
                    state = STATE_RESULT;
                } else {
                    loadTitleImages();
                    state = STATE_TITLE;
                }
                // Clears the round's stats and time stamps so the next round measures anew.
                maxCombo = 0;
                bonusScore = 0;
                startHour = -1;
                startMinute = -1;
                startSecond = -1;
                endHour = -1;
                endMinute = -1;
                endSecond = -1;
                winImage = null;
                break;
            }
            case STATE_RESULT: {
                switch (key) {
                    case KEY_RIGHT:
                    case KEY_NUM6: {
                        ++currentLevel;
                        // Wraps between 1 and maxLevel.
                        if (currentLevel == maxLevel + 1) {
                            currentLevel = 1;
                            break;
                        }
                        break;
                    }
                    case KEY_LEFT:
                    case KEY_NUM4: {
                        --currentLevel;
                        if (currentLevel == 0) {
                            currentLevel = maxLevel;
                            break;
                        }
                        break;
                    }
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_NUM5: {
                        loadGridImages();
                        state = STATE_LEVEL_SELECT;
                        selectedOption = 1;
                        break;
                    }
                    case KEY_SOFT_RIGHT: {
                        selectedOption = 1;
                        loadTitleImages();
                        state = STATE_TITLE;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case STATE_SHOP: {
                switch (key) {
                    case KEY_SOFT_LEFT:
                    case KEY_NUM5:
                    case KEY_FIRE: {
                        // Prices are bomb 30, rocket 50 and magic 50 coins. With too few coins,
                        // or a count already at 99, nothing happens.
                        if (selectedOption == 2) {
                            if (coins >= 50 && rocketCount < 99) {
                                coins -= 50;
                                ++rocketCount;
                                if (rocketCount > 99) {
                                    rocketCount = 99;
                                }
                            }
                        } else if (selectedOption == 3) {
                            if (coins >= 50 && magicCount < 99) {
                                coins -= 50;
                                ++magicCount;
                                if (magicCount > 99) {
                                    magicCount = 99;
                                }
                            }
                        } else if (selectedOption == 1 && coins >= 30 && bombCount < 99) {
                            coins -= 30;
                            ++bombCount;
                            if (bombCount > 99) {
                                bombCount = 99;
                            }
                        }
                        // Row 4 exists only while payEnabled is false and leads to the coin
                        // purchase.
                        if (!payEnabled && selectedOption == 4) {
                            state = STATE_BUY;
                        } else {
                            state = STATE_SHOP;
                        }
                        // Saved after every purchase attempt, changed or not.
                        saveRecords();
                        break;
                    }
                    case KEY_SOFT_RIGHT: {
                        // Back into the round or to the in-game menu, as entryMode says.
                        if (entryMode == 0) {
                            loadNumberImages();
                            state = STATE_GAME;
                            selectedOption = 1;
                        } else {
                            state = STATE_MENU;
                        }
                        releaseShopImages();
                        break;
                    }
                    case KEY_UP: 
                    case KEY_NUM2: {
                        // With payEnabled the rows wrap over 1 to 3, otherwise over 1 to 4.
                        if (payEnabled) {
                            if(--selectedOption == 0) {
                            	selectedOption = 3;
                            }
                        } else if(--selectedOption == 0) {
                        	selectedOption = 4;
                        }
                        // Changing rows restarts the item animations.
                        for (int i = 0; i < 3; ++i) {
                            itemStates[i] = -1;
                            itemTicks[i] = 0;
                            itemCounts[i] = 0;
                        }
                        break;
                    }
                    case KEY_DOWN: 
                    case KEY_NUM8: {
                        if (payEnabled) {
                            if(++selectedOption == 4) {
                            	selectedOption = 1;
                            }
                        } else if(++selectedOption == 5) {
                        	selectedOption = 1;
                        }
                        for (int i = 0; i < 3; ++i) {
                            itemStates[i] = -1;
                            itemTicks[i] = 0;
                            itemCounts[i] = 0;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case STATE_MUSIC_ASK: {
                switch (key) {
                    case KEY_SOFT_RIGHT: {
                    	// Soft-right turns the music off and soft-left on; both continue to the
                    	// title.
                    	musicEnabled = false;
                    	try {
							music.stop();
						} catch (Exception e) {
						}
                        showTitle();
                        break;
                    }
                    case KEY_SOFT_LEFT: {
                    	musicEnabled = true;
                    	try {
							playMusic();
						} catch (Exception e) {
						}
                        showTitle();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case STATE_ONLINE_BUY: {
                // Runs on the first tick after entering: shows the activation PayForm and puts the
                // title under it; onPurchaseResult sets purchased on success.
                payState = 1;
                payForm = new PayForm(gameStart.instance, this, "155", "003", "01", "108", 2, "\u6e38\u620f\u6fc0\u6d3b", "\u5f00\u59cb\u6e38\u620f\u4e4b\u65c5", "010-0000 0000");
                payForm.setListener(new CanvasToggler(this));
                Display.getDisplay(gameStart.instance).setCurrent(payForm);
                state = STATE_TITLE;
                break;
            }
            case STATE_SEND_FAIL: {
                if (key == KEY_SOFT_RIGHT) {
                    state = STATE_TITLE;
                    break;
                }
                break;
            }
            case STATE_SEND_FAIL_2: {
                if (key == KEY_SOFT_RIGHT) {
                    state = STATE_SHOP;
                    break;
                }
                break;
            }
            case STATE_CLEAR: {
                if (key == KEY_SOFT_RIGHT) {
                    selectedOption = 1;
                    loadTitleImages();
                    state = STATE_TITLE;
                    break;
                }
                break;
            }
            case STATE_CONFIRM: {
                if (confirmMode != 0) {
                    // Modes 1 and 2 leave with soft-right only.
                    if (key == KEY_SOFT_RIGHT || key == KEY_SOFT_RIGHT) {
                        state = STATE_TITLE;
                    }
                    break;
                }
                // Mode 0: soft-left wipes story progress back to level 1, saves, and starts
                // loading.
                if (key == KEY_SOFT_LEFT) {
                    currentLevel = 1;
                    unlockedLevels = 1;
                    state = STATE_LOADING;
                    releaseTitleImages();
                    saveRecords();
                    break;
                }
                if (key == KEY_SOFT_RIGHT) {
                    state = STATE_TITLE;
                    break;
                }
                break;
            }
            case STATE_SCROLL_OPEN: {
                // Fire moves to the next picture group and closes input until updateState has it
                // in place.
                if (key == KEY_NUM5 || key == KEY_FIRE) {
                	inputEnabled = false;
                    scrollStep++;
                }
                break;
            }
            case STATE_PREVIEW: {
                if (key == KEY_FIRE || key == KEY_SOFT_LEFT) {
                    // gameMode 3 marks the story; the story pictures load here if absent.
                    gameMode = 3;
                    inputEnabled = false;
                    state = STATE_SCROLL_OPEN;
                    if(juqingImages == null) {
                        loadJuqingImages();
                    }
                }
                break;
            }
            case STATE_TUTORIAL: {
                if(key == KEY_NUM5 || key == KEY_FIRE || key == KEY_SOFT_LEFT) {
                    // Each confirm advances one page and closes input until its stripe transition
                    // ends; step 4 starts story level 1.
                    if(tutorialStep < 4) {
                    	inputEnabled = false;
                        tutorialStep += 1;
                    } else {
                        tutorialStep = 4;
                    }
                    if(tutorialStep == 4) {
                        currentLevel = 1;
                        startMode = 2;
                        gameType = 2;
                        releaseTitleImages();
                        selectedOption = 1;
                        if(gameType == 2 || gameType == 3) {
                            randomType = currentLevel;
                        } else {
                            randomType = (random.nextInt() >>> 1) % 6 + 1;
                        }
                        releaseGridImages();
                        loadNumberImages();
                        board = new Board(selectedOption - 1);
                        state = STATE_GAME;
                        if(tutorialImages != null) {
                            releaseTutorialImages();
                        }
                        timeLeft = 252;
                        levelWon = false;
                        // resetStoryState reopens input, so it is closed again afterwards; the
                        // goal panel reopens it once it has slid in.
                        resetStoryState();
                        inputEnabled = false;
                    }
                }
                break;
            }
            case STATE_SOUND: {
                if(key == KEY_SOFT_LEFT){
                	// Toggles the music, stopping or restarting the player.
                	musicEnabled = !musicEnabled;
                	if(!musicEnabled){
                    	try {
							music.stop();
						} catch (Exception e) {}
                	}else{
                    	try {
							playMusic();
						} catch (Exception e) {}                		
                	}
                }else if(key == KEY_SOFT_RIGHT){
                	// Returns as recorded when the screen was opened, then drops its pictures.
                	if(entryMode == 0) {
                		if(soundFromTitle) {
                			state = STATE_TITLE;
                		} else {
                			selectedOption = 1;
                			state = STATE_GAME;
                		}
                	} else {
                		state = STATE_MENU;
                	}
                    releaseYinyueImages();
                }
                break;
            }
            case STATE_TIP: {
            	// Confirm starts the goal panel's exit; updateState then begins the deal.
            	if(key == KEY_SOFT_LEFT || key == KEY_NUM5 || key == KEY_FIRE) {
                    tipPhase = 1;
                    inputEnabled = false;
                }
            	break;
            }
            default: {
                break;
            }

        }

    }

    /**
     * Starts the mode chosen on the title once loading reaches 100 %. menuIndex 0 opens the story
     * preview, 1 an endless board-clearing round, 2 an endless collect round, and 3 the story at
     * the highest unlocked level, capped at 14. Afterwards the loading pictures and counters are
     * cleared.
     */
    public void startLevel() {
        switch (menuIndex) {
            case 0: {
                state = STATE_PREVIEW;
                break;
            }
            case 1: {
                gameMode = 0;
                gameType = 1;
                releaseTitleImages();
                loadGridImages();
                if (gameType == 2 || gameType == 3) {
                    randomType = currentLevel;
                } else {
                    randomType = (random.nextInt() >>> 1) % 6 + 1;
                }
                releaseGridImages();
                loadNumberImages();
                board = new Board(selectedOption - 1);
                state = STATE_GAME;
                timeLeft = 252;
                levelWon = false;
                board.startGrid(10,105,8,8);
                selectedOption = 1;
                score = 0;
                break;
            }
            case 2: {
                gameMode = 1;
                gameType = 1;
                releaseTitleImages();
                loadGridImages();
                if (gameType == 2 || gameType == 3) {
                    randomType = currentLevel;
                } else {
                    randomType = (random.nextInt() >>> 1) % 6 + 1;
                }
                releaseGridImages();
                loadNumberImages();
                board = new Board(selectedOption - 1);
                state = STATE_GAME;
                timeLeft = 252;
                levelWon = false;
                board.startGrid(10,105,8,8);
                selectedOption = 1;
                score = 0;
                break;
            }
            case 3: {
                gameMode = 3;
                gameType = 2;
                // The story resumes at unlockedLevels but no further than 14, the last playable
                // level.
                if (unlockedLevels <= 14) {
                    currentLevel = unlockedLevels;
                } else {
                    currentLevel = 14;
                }
                selectedOption = 1;
                if (gameType == 2 || gameType == 3) {
                    randomType = currentLevel;
                } else {
                    randomType = (random.nextInt() >>> 1) % 6 + 1;
                }
                releaseGridImages();
                loadNumberImages();
                board = new Board(selectedOption - 1);
                state = STATE_GAME;
                timeLeft = 252;
                levelWon = false;
                break;
            }
            default: {
                break;
            }
        }
        // loadImages has nine entries and loadOffsets eight, hence the bound test.
        for (int i = 0; i < loadImages.length; ++i) {
            loadImages[i] = null;
            if (i >= loadOffsets.length) continue;
            loadOffsets[i] = 0;
        }
        loadFrame = 0;
        loadProgress = 0;
    }

    /**
     * Loads logo piece index on first use; a failure prints a message and returns null.
     */
    private Image getLogoImage(int index) {
        if (logoImages == null) {
            logoImages = new Image[3];
        }
        if (logoImages[index] == null) {
            try {
                logoImages[index] = Image.createImage("/logo/Logo_" + index + ".png");
            } catch (Exception e) {
                System.out.println("logo\u52a0\u8f7d\u56fe\u7247\u51fa\u9519\uff1a   " + index);
                e.printStackTrace();
            }
        }
        return logoImages[index];
    }

    /**
     * Draws seven white stripes width / 6 apart across the area. Widening mode grows stripeOffsetA
     * by 1 on even introTick values up to width / 15; the other mode grows stripeOffsetB on odd
     * ones up to width / 20 and narrows its stripes as it does.
     */
    private void drawStripes(Graphics graphics, int x, int y, int width, int height, boolean widening) {
        graphics.setColor(0xFFFFFF);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (widening) {
            if (introTick % 2 == 0) {
                stripeOffsetA = stripeOffsetA + 1 >= width / 15 ? width / 15 : stripeOffsetA + 1;
            }
            for (int i = 0; i < 7; ++i) {
                graphics.fillRect(x + width / 6 * i, y, stripeOffsetA, height);
                graphics.fillRect(x - stripeOffsetA + width / 6 * i, y, 2 * stripeOffsetA, height);
            }
        } else {
            if (introTick % 2 == 1) {
                stripeOffsetB = stripeOffsetB + 1 >= width / 20 ? width / 20 : stripeOffsetB + 1;
            }
            for (int i = 0; i < 7; ++i) {
                graphics.fillRect(x + width / 6 * i, y, width / 20 - stripeOffsetB, height);
                graphics.fillRect(x + stripeOffsetB + width / 6 * i - width / 20, y, width / 20 - stripeOffsetB, height);
            }
        }
    }
    /**
     * Receives the outcome of a PayForm purchase. payState 1 activates the game and saves;
     * payState 2 adds 1000 coins, capped at 9999. A failure changes nothing, and payState returns
     * to 0 in every case.
     */
    public void onPurchaseResult(boolean success) {
        switch (payState) {
            case 1: {
                if (success) {
                    purchased = true;
                    saveRecords();
                    state = STATE_TITLE;
                }
                break;
            }
            case 2: {
                if (success) {
                    coins += 1000;
                    if (coins > 9999) {
                        coins = 9999;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        payState = 0;
    }

    /**
     * Advances per-state animations once per tick, before the buffered key is handled. Several
     * cases also load pictures the matching paint needs and reopen input when a slide settles.
     */
    public void updateState(){
    	switch(state){
    		case STATE_GAME:
    			// Coin burst: frames 0 to 8, nine ticks, then off.
    			if (showCoin) {
                    if (coinFrame < 8) {
                        coinFrame++;
                    } else {
                        coinFrame = 0;
                        showCoin = false;
                    }
                }
    			
    			// The flame cycles frames 0 to 3 on every game tick.
    			if (flameFrame < 3) {
                    ++flameFrame;
                } else {
                    flameFrame = 0;
                }
    			
    			// The banner tile is loaded lazily and dropped on a win or a loss.
    			if(tipImage == null){
                	try {
						tipImage = Image.createImage("/ts.png");
					} catch (IOException e) {
					}
                }
                if (showTipBanner) {
                    // 600 px at 5 per tick: 120 ticks per pass.
                    if (tipScroll < 600) {
                        tipScroll += 5;
                        tipDone = false;
                    } else {
                        tipDone = true;
                        tipScroll = 0;
                    }
                }
    			if(comboCount!=0){
                    // Steps the combo digit colour up to 4 and holds it there.
                    if(comboAnimStep < 4){
                    	comboAnimStep++;
                    }else{
                    	comboAnimStep = 4;
                    }
                }
    			break;
    		case STATE_TITLE:
    		{
    			// blinkTimer cycles 0 to 200, and the arrows toggle whenever it is a multiple of
    			// 3.
    			if(blinkTimer < 200){ 
    				blinkTimer++;
    			}else{
    				blinkTimer = 0; 
    			}
    			if(blinkTimer%3==0){
    				if(arrowOffset==0){
        				arrowOffset = 5;
    				}else{
        				arrowOffset = 0;
    				}
    			}
    			// The cover flip runs 0 to 3 for left and 3 to 0 for right, then stops.
    			if(startDir==1){
    	        	if(startAnim < 3){
    	        		startAnim++;
    	        	}else{
    	        		startAnim = 0;
    	        		startDir = 0;
    	        	}
    	        }else if(startDir==2){
    	        	if(startAnim > 0){
    	        		startAnim--;
    	        	}else{
    	        		startAnim = 0;
    	        		startDir = 0;
    	        	}
    	        }
                break;
            }
    		case STATE_LOGO:
    			updateIntro();
    			break;
    		case STATE_LOSE:
    			if (loseImage == null) 
    			{
	                try {
	                    loseImage = Image.createImage("/lose.png");
	                }
	                catch (IOException e) {}
	            }
    			break;
    		case STATE_WIN:
    			if (winImage == null) 
    			{
	                try {
	                    winImage = Image.createImage("/win.png");
	                }
	                catch (IOException e) {}
	            }
    			break;
    		case STATE_SCROLL_OPEN:
            {
                // While input is open, hintShift blinks the key hint.
                if(inputEnabled) {
                    if(hintShift == 0) {
                        hintShift = 2;
                    } else {
                        hintShift = 0;
                    }
                }
                // Each step slides its picture by a fixed amount per tick, clamps it to its
                // resting place and reopens input. Example: step 0 moves 18 px per tick, so a 320
                // px picture reaches 324 after 18 ticks and is clamped to 320.
                switch(scrollStep) {
                    case 0:
                        if(scrollPos[0][1] < juqingImages[0].getHeight()) {
                            scrollPos[0][1] += 18;
                        } else {
                            scrollPos[0][1] = juqingImages[0].getHeight();
                            inputEnabled = true;
                        }
                        break;
                    case 1:
                        if(scrollPos[1][1] > screenHeight - juqingImages[1].getHeight()) {
                            scrollPos[1][1] -= 23;
                        } else {
                            scrollPos[1][1] = screenHeight - juqingImages[1].getHeight();
                            inputEnabled = true;
                        }
                        break;
                    case 2:
                        // Step 2 first opens the central gap 20 px per tick up to 160, then drops
                        // picture 2 in 21 px per tick.
                        if(scrollOffset < 160) {
                            scrollOffset += 20;
                        } else {
                            scrollOffset = 160;
                            if(scrollPos[2][1] < juqingImages[2].getHeight()) {
                                scrollPos[2][1] += 21;
                            } else {
                                scrollPos[2][1] = juqingImages[2].getHeight();
                                inputEnabled = true;
                            }
                        }
                        break;
                    case 3:
                        if(scrollPos[3][0] > screenWidth - juqingImages[3].getWidth()) {
                            scrollPos[3][0] -= 20;
                        } else {
                            scrollPos[3][0] = screenWidth - juqingImages[3].getWidth();
                            inputEnabled = true;
                        }
                        break;
                    case 4:
                        if(scrollPos[4][0] < juqingImages[4].getWidth()) {
                            scrollPos[4][0] += 20;
                        } else {
                            scrollPos[4][0] = juqingImages[4].getWidth();
                            inputEnabled = true;
                        }
                        break;
                    case 5:
                        if(scrollPos[5][1] > screenHeight - juqingImages[5].getHeight()) {
                            scrollPos[5][1] -= 22;
                        } else {
                            scrollPos[5][1] = screenHeight - juqingImages[5].getHeight();
                            inputEnabled = true;
                        }
                        break;
                    case 6:
                        // Step 6 closes the gap again 20 px per tick before picture 6 slides 10 px
                        // per tick.
                        if(scrollOffset > 0) {
                            scrollOffset -= 20;
                        } else {
                            scrollOffset = 0;
                            if(scrollPos[6][0] > screenWidth - juqingImages[6].getWidth()) {
                                scrollPos[6][0] -= 10;
                            } else {
                                scrollPos[6][0] = screenWidth - juqingImages[6].getWidth();
                                inputEnabled = true;
                            }
                        }
                        break;
                    case 7:
                        if(scrollPos[7][0] < juqingImages[7].getWidth()) {
                            scrollPos[7][0] += 10;
                        } else {
                            scrollPos[7][0] = juqingImages[7].getWidth();
                            inputEnabled = true;
                        }
                        break;
                    case 8:
                        // Step 8 shrinks the stripes 2 px per tick, then drops picture 8 in 10 px
                        // per tick.
                        if(stripeHeight > 0) {
                            stripeHeight -= 2;
                        } else {
                            stripeHeight = 0;
                            if(scrollPos[8][1] < juqingImages[8].getHeight()) {
                                scrollPos[8][1] += 10;
                            } else {
                                scrollPos[8][1] = juqingImages[8].getHeight();
                                inputEnabled = true;
                            }
                        }
                        break;
                    case 9:
                        if(scrollPos[9][1] > screenHeight - juqingImages[9].getHeight()) {
                            scrollPos[9][1] -= 10;
                        } else {
                            scrollPos[9][1] = screenHeight - juqingImages[9].getHeight();
                            inputEnabled = true;
                        }
                        break;
                    case 10:
                        if(scrollPos[10][1] < juqingImages[10].getHeight()) {
                            scrollPos[10][1] += 10;
                        } else {
                            scrollPos[10][1] = juqingImages[10].getHeight();
                            inputEnabled = true;
                        }
                        break;
                    case 11:
                        if(scrollPos[11][1] > screenHeight - juqingImages[11].getHeight()) {
                            scrollPos[11][1] -= 10;
                        } else {
                            scrollPos[11][1] = screenHeight - juqingImages[11].getHeight();
                            inputEnabled = true;
                        }
                        break;
                    case 12:
                        // Step 12 grows black stripes to a tenth of the screen height, then leaves
                        // for the tutorial, swapping the story pictures for the tutorial ones.
                        if(stripeHeight < screenHeight/10) {
                            stripeHeight += 2;
                        } else {
                            stripeHeight = screenHeight/10;
                            inputEnabled = true;
                            state = STATE_TUTORIAL;
                            if(juqingImages != null) {
                                releaseJuqingImages();
                            }
                            if(tutorialImages == null) {
                                loadTutorialImages();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case STATE_TUTORIAL: {
                // Tutorial transitions move tutorialStripe 2 px per tick, so each one takes 16
                // ticks (1.6 s).
                if(tutorialStep == 1) {
                    if(tutorialStripe > 0) {
                        tutorialStripe -= 2;
                    } else {
                    	inputEnabled = true;
                        tutorialStripe = 0;
                    }
                } else if(tutorialStep == 2) {
                    if(tutorialStripe < 32) {
                        tutorialStripe += 2;
                    } else {
                    	inputEnabled = true;
                        tutorialStripe = 32;
                    }
                } else if(tutorialStep == 3){
                    if(tutorialStripe > 0) {
                        tutorialStripe -= 2;
                    } else {
                    	inputEnabled = true;
                        tutorialStripe = 0;
                    }
                }
                break;
            }
            case STATE_TIP: {
                // Both goal panels load together; the slide uses the second panel's height for
                // either one.
                if (collectPanelImage == null) {
                    try {
                        collectPanelImage = Image.createImage("/tishi0.png");
                        noTargetPanelImage = Image.createImage("/tishi1.png");
                    }
                    catch (IOException e) {}
                }
                if (collectPanelImage != null) {
                    if (tipPhase == 0) {
                        // Phase 0 slides the panel down 40 px per tick until its top sits 45 px
                        // below the centred position, then reopens input. Example: a 320 px screen
                        // and a 100 px panel give a resting bottom of (320 - 100) / 2 + 45 + 100 =
                        // 255; the seventh step reaches 280 and the next tick clamps it to 255.
                        if (panelY < (screenHeight - noTargetPanelImage.getHeight()) / 2 + 45 + noTargetPanelImage.getHeight()) {
                            panelY += 40;
                        } else {
                            panelY = (screenHeight - noTargetPanelImage.getHeight()) / 2 + 45 + noTargetPanelImage.getHeight();
                            inputEnabled = true;
                        }
                    } else if (tipPhase == 1) {
                        // Phase 1 keeps moving down until the panel is off the bottom, then moves
                        // to phase 2.
                        if (panelY - noTargetPanelImage.getHeight() < screenHeight) {
                            panelY += 40;
                        } else {
                            panelY = screenHeight + noTargetPanelImage.getHeight() + 10;
                            tipPhase = 2;
                        }
                    } else if (tipPhase == 2) {
                        // Phase 2 hands back to the game and starts the deal with the first card,
                        // so the cards must already exist from initCards.
                        state = STATE_GAME;
                        dealActive = true;
                        cards[0].start(dealPhase);
                    }
                }
                break;
            }
            default:
                break;
            
    	}
    }
    
    /**
     * Builds n card animations sharing one /pai.png sheet, each on row 0; a failed load passes a
     * null image.
     */
    public static void initCards(int n) {
        cards = new FrameAnimation[n];
        Image image = null;
        try {
            image = Image.createImage("/pai.png");
        }
        catch (IOException e) {}
        for (int i = 0; i < cards.length; ++i) {
            cards[i] = new FrameAnimation(image);
            cards[i].setRow(0);
        }
    }

    /**
     * Disposes the cards and resets the deal counters so the next deal starts fresh; cards stays
     * null until initCards runs again.
     */
    public void releaseCards() {
        if (cards != null) {
            for (int i = 0; i < cards.length; ++i) {
                if (cards[i] == null) continue;
                cards[i].frame = 0;
                cards[i].row = 0;
                cards[i].dispose();
                cards[i] = null;
            }
            dealIndex = 0;
            dealPhase = 0;
            cards = null;
        }
        System.gc();
    }

    /**
     * The tick loop: one pass every 100 ms plus the time the pass takes.
     */
    public void run() {
        try {
            while (true) {
                Thread.sleep(100L);
                // While a round is timed, time falls one tick per pass, only in STATE_GAME with
                // the timer running and no win; the combo window counts down whenever timeLeft is
                // positive.
                if (timeLeft > 0) {
                    if (!levelWon && state == STATE_GAME && timerRunning) {
                        --timeLeft;
                        // Every even value draws a new heroFrame, so the hero picture may change
                        // every 0.2 s.
                        if (timeLeft % 2 == 0) {
                            heroFrame = Math.abs(random.nextInt() % 20);
                        }
                    }
                    if (comboTimer > 0) {
                        --comboTimer;
                    } else {
                        // The combo ends when its window runs out.
                        comboCount = 0;
                        comboAnimStep = 0;
                        comboTimer = 0;
                    }
                } else if (timeLeft == 0) {
                    comboLevel = 0;
                    state = STATE_LOSE;
                    showCoin = false;
                    timerRunning = false;
                    board.highlightTicks = 0;
                    board.lastTileKind = 0;
                    tipPhase = 0;
                    panelY = 0;
                    maxCombo = 0;
                    bonusScore = 0;
                    startHour = -1;
                    startMinute = -1;
                    startSecond = -1;
                    endHour = -1;
                    endMinute = -1;
                    endSecond = -1;
                    showTipBanner = false;
                    tipImage = null;
                    tipScroll = 0;
                    timeLeft = -1;
                }
                // Order per pass: animations, then the buffered key, then the buffer is cleared
                // and a repaint is requested.
                updateState();
                handleKey(pendingKey);
                pendingKey = 0;
                repaint();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Drops the logo pieces; the array itself stays.
     */
    public void releaseLogoImages() {
        if (logoImages != null) {
            for (int i = 0; i < logoImages.length; ++i) {
                if (logoImages[i] == null) continue;
                logoImages[i] = null;
            }
        }
    }

    /**
     * Draws item itemType, 1 to 3, at x, y, clipped to one third of its sheet. range 0 holds it on
     * frame 0; otherwise, whenever its state is -1, a new state is drawn from 0 to range - 1, and
     * only 0 animates. Each call moves the frame 0, 1, 2, every third call ends a cycle, and after
     * ten cycles the state returns to -1, so one choice lasts 33 calls; range 5 animates about one
     * choice in five.
     */
    public void drawItem(Graphics g, int x, int y, int range, int itemType)
    {
        // The first call loads all three sheets; one that fails stays null.
        if(itemImages[0] == null){
            for(int i=0;i<itemImages.length;i++){
                try{
                    itemImages[i] = Image.createImage("/daoju"+i+".png");
                }catch(IOException e){}
            }
        }

        switch(itemType){
            case 1:
                if(itemTicks[0] < 2) {
                    itemTicks[0]++;
                }else{
                    itemTicks[0] = 0;
                    if(itemCounts[0] < 10){
                        itemCounts[0]++;
                    }else{
                        itemCounts[0] = 0;
                        itemStates[0] = -1;
                    }
                }
                if(range == 0){
                    itemStates[0] = 1;
                }else{
                    if(itemStates[0]==-1) {
                        itemStates[0] = Math.abs(random.nextInt() % range);
                    }
                }

                if(itemStates[0]==0){
                    g.setClip(x,y,itemImages[0].getWidth()/3,itemImages[0].getHeight());
                    g.drawImage(itemImages[0],x - itemTicks[0]*(itemImages[0].getWidth()/3),y,20);
                }else{
                    g.setClip(x,y,itemImages[0].getWidth()/3,itemImages[0].getHeight());
                    g.drawImage(itemImages[0],x,y,20);
                }
                break;
            case 2:
                if(itemTicks[1] < 2) {
                    itemTicks[1]++;
                }else{
                    itemTicks[1] = 0;
                    if(itemCounts[1] < 10){
                        itemCounts[1]++;
                    }else{
                        itemCounts[1] = 0;
                        itemStates[1] = -1;
                    }
                }
                if(range == 0){
                    itemStates[1] = 1;
                }else{
                    if(itemStates[1]==-1) {
                        itemStates[1] = Math.abs(random.nextInt() % range);
                    }
                }

                if(itemStates[1]==0){
                    g.setClip(x,y,itemImages[1].getWidth()/3,itemImages[1].getHeight());
                    g.drawImage(itemImages[1],x - itemTicks[1]*(itemImages[1].getWidth()/3),y,20);
                }else{
                    g.setClip(x,y,itemImages[1].getWidth()/3,itemImages[1].getHeight());
                    g.drawImage(itemImages[1],x,y,20);
                }
                break;
            case 3:
                if(itemTicks[2] < 2) {
                    itemTicks[2]++;
                }else{
                    itemTicks[2] = 0;
                    if(itemCounts[2] < 10){
                        itemCounts[2]++;
                    }else{
                        itemCounts[2] = 0;
                        itemStates[2] = -1;
                    }
                }
                if(range == 0){
                    itemStates[2] = 1;
                }else {
                    if(itemStates[2]==-1) {
                        itemStates[2] = Math.abs(random.nextInt() % range);
                    }
                }

                if(itemStates[2]==0){
                    g.setClip(x,y,itemImages[2].getWidth()/3,itemImages[2].getHeight());
                    g.drawImage(itemImages[2],x - itemTicks[2]*(itemImages[2].getWidth()/3),y,20);
                }else{
                    g.setClip(x,y,itemImages[2].getWidth()/3,itemImages[2].getHeight());
                    g.drawImage(itemImages[2],x,y,20);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the save from record 1: the purchased, soundEnabled and saveLoaded flags, then five
     * high scores and unlockedLevels, maxLevel, rocket, magic and bomb counts and coins as ints,
     * 47 bytes in all. A store without the record throws and the defaults stay. The finally block
     * closes the store, and if opening failed the resulting null is caught there too.
     */
    public void loadRecords() {
        try {
            recordStore = RecordStore.openRecordStore("TrowGame", true);
            byte[] rms = recordStore.getRecord(1);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(rms);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            purchased = dataInputStream.readBoolean();
            soundEnabled = dataInputStream.readBoolean();
            saveLoaded = dataInputStream.readBoolean();
            // A record saved without full data holds only the three flags.
            if (!saveLoaded) return;
            for (int i = 0; i < 5; ++i) {
                highScores[i] = dataInputStream.readInt();
            }
            unlockedLevels = dataInputStream.readInt();
            maxLevel = dataInputStream.readInt();
            rocketCount = dataInputStream.readInt();
            magicCount = dataInputStream.readInt();
            bombCount = dataInputStream.readInt();
            coins = dataInputStream.readInt();
            dataInputStream.close();
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {}
        }
    }

    /**
     * Writes the layout loadRecords reads. The first save adds the record, which in a fresh store
     * gets id 1; later saves overwrite record 1. Errors are printed and that save is lost.
     */
    public void saveRecords()
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
        // Set before writing so the stored record always carries the full data.
        saveLoaded = true;
        try 
        {
        	dataOutputStream.writeBoolean(purchased);
            dataOutputStream.writeBoolean(soundEnabled);
            dataOutputStream.writeBoolean(saveLoaded);
            for (int i = 0; i < 5; ++i) {
                dataOutputStream.writeInt(highScores[i]);
            }
            dataOutputStream.writeInt(unlockedLevels);
            dataOutputStream.writeInt(maxLevel);
            dataOutputStream.writeInt(rocketCount);
            dataOutputStream.writeInt(magicCount);
            dataOutputStream.writeInt(bombCount);
            dataOutputStream.writeInt(coins);
            byte[] bytes = outputStream.toByteArray();
            recordStore = RecordStore.openRecordStore("TrowGame", true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(bytes, 0, bytes.length);
            } else {
                recordStore.setRecord(1, bytes, 0, bytes.length);
            }
            dataOutputStream.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a region's ARGB pixels into a new width * height array; offset and scanlength go
     * straight to getRGB.
     */
    public static int[] getRgbPixels(Image img, int offset, int scanlength, int x, int y, int width, int height)
    {
        int[] pixels = new int[width * height];
        img.getRGB(pixels, offset, scanlength, x, y, width, height);
        return pixels;
    }

    /**
     * ANDs every pixel with maskValue, alpha byte included, except those equal to 0xFFFFFF, and
     * rebuilds the image with alpha. Example: maskValue 0xFFFF0000 keeps alpha and red and clears
     * green and blue.
     */
    public static Image maskImage(Image img, int maskValue)
    {
        int[] pixels = getRgbPixels(img, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] != 0xFFFFFF) pixels[i] &= maskValue;
        }
        return Image.createRGBImage(pixels, img.getWidth(), img.getHeight(), true);
    }

    /**
     * The same masking into a second buffer. If getRGB fails the source buffer stays all 0, so
     * every output pixel is 0 and the image is fully transparent.
     */
    public static Image maskImageKeepWhite(Image img, int maskValue) 
    {
        int width = img.getWidth();
        int height = img.getHeight();
        int len = width * height;
        int[] pix1 = new int[len];
        int[] pix2 = new int[len];

        try {
            img.getRGB(pix1, 0, width, 0, 0, width, height);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (int i = 0; i < len; i++) {
            if (pix1[i] == 0xFFFFFF) {
                pix2[i] = pix1[i];
            } else {
                pix2[i] = pix1[i] & maskValue;
            }
        }
        return Image.createRGBImage(pix2, width, height, true);
    }

}
