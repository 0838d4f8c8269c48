/*
 * Holds the shared state and helpers of a MIDP platform game, which a subclass's state machine
 * drives every frame. Start-up reads texts, images, frame tables and saved progress. Key events
 * set flags that are released only after an update has seen the press. A stage file becomes two
 * tile layers, a spawn list, paths and routes, and spawnObjects copies the spawn rows near the
 * view into a 64-row object table. In each gameplay frame prepareFrame moves the hero against the
 * tiles, the objects sweep it through checkPlayerCollision, and updateHero settles it. All drawing
 * helpers turn world coordinates into screen coordinates through the static viewOrigin and
 * viewTop, and they skip missing images.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The engine under ActorSprite: game state, object table, hero, map, camera, drawing helpers,
 * input and resources. ActorSprite holds the state machine (updateState, paint, run) and the
 * object routines; this class holds what they call.
 */
public abstract class GameCanvas extends Canvas implements Runnable, PlayerListener {

    // ---------------------------------------------------------------- start-up and resources

    protected MIDlet midlet;
    /**
     * Shared target of every drawing helper here. flushDirty is the only one that checks it for
     * null; the others expect it to be set before they run.
     */
    static Graphics graphics;
    /**
     * init sets screenWidth and canvasWidth to the same canvas width. canvasWidth places the
     * soft-key labels at the edges of the bottom bar.
     */
    static int screenWidth, screenHeight, canvasWidth;
    /**
     * viewTop is added to every world-to-screen y conversion, so the play view sits between the
     * status bar and the soft-key bar.
     */
    static int viewWidth, viewHeight, viewTop;
    static int menuTop, menuHeight;
    /**
     * Indexed by image id. loadSprites fills the null entries from /img/<id>.png, and sprite(id)
     * gives null for ids outside 0..187, which blit then skips.
     */
    static Image[] sprites = new Image[188];
    /**
     * init loads these from /img/menu0.png to /img/menu12.png; a missing file leaves its entry
     * null.
     */
    static Image[] menuImages = new Image[13];
    Image hintImage, overlayImage;
    /**
     * loadTexts resets every entry to "" first, so reading any index from 0 to 99 never gives
     * null, even when texts.txt is missing.
     */
    String[] texts = new String[100];
    Font messageFont;
    int lineHeight, boxWidth, boxTop, boxHeight;
    /**
     * Filled by wrapText with one String per display line of the message box.
     */
    Vector messageLines = new Vector();
    /**
     * paintMessageScreen draws each non-null entry on its own line. The intro fills entries 1 to 3
     * from texts[1..3].
     */
    String[] messageText = new String[4];
    /** {x, y, w, h} in menuImages[12]: 3 act label, 4..6 stage digits, 8 bar, 10 zone label, the rest world names. */
    static short[][] menuRects = new short[13][4];
    static int[] menuRectIndex = {0, 1, 2, 7, 9, 11, 12};
    short[][] endRects = {{0, 0, 64, 64}, {64, 0, 64, 64}};
    short[][] eggRects = {{0, 0, 32, 32}, {32, 0, 32, 32}, {64, 0, 32, 32}};
    /**
     * debugMode is true only when the "Debug-Mode" application property is exactly "on".
     * debugOptions[1] and [3] copy it in init, and debugValues receives the hero's x and y on each
     * painted frame.
     */
    boolean debugMode;
    boolean[] debugOptions = new boolean[4];
    int[] debugValues = new int[2];
    int debugUpgradeLevel;
    /**
     * Read from the "Link-Mode" property; a missing or non-numeric value gives 0. When it is
     * non-zero, nextStage hands every stage after a world's first, and every world past 3, to
     * stage select.
     */
    int linkMode;
    /** Record store of the saved progress. */
    static final String SAVE_STORE = "progress";
    /** Music tracks 0..20 (resources /snd/NN.mid, track 20 /snd/20.wav). */
    static final int TRACKS = 21;

    // ---------------------------------------------------------------- loop, timing, suspend, pause

    long startTime, lastFrameTime, expectedTime, actualTime, syncTime, frameTime;
    /**
     * frameDelay is set back to 50 by init and by resetTiming.
     */
    int tickCount, paintCount, frameIndex, frameDelay = 50;
    boolean framePainted, syncClock;
    /**
     * Set by hideNotify and cleared by the next key press. That key is swallowed, so it only
     * closes the suspend screen.
     */
    static boolean suspended;
    /**
     * Set by pause() and cleared by showNotify or by any key press.
     */
    static boolean paused;
    long pauseStart, pauseTime;

    // ---------------------------------------------------------------- input

    boolean[] keyDown = new boolean[8];
    /** Keys released before an update saw their press, and the tickCount of each press. */
    boolean[] keyReleasePending = new boolean[8];
    /**
     * Value of tickCount when each key went down. applyReleases compares it with the tick an
     * update has reached, so a press is never dropped before an update sees it.
     */
    int[] keyPressTick = new int[8];
    int keyState;
    int frameCount;
    /**
     * While true, prepareFrame ignores the real keys. applyEndingInput clears it once the ending
     * is no longer active.
     */
    static boolean inputLocked;
    /**
     * holdingJump keeps the jump key's state from the previous frame, so holding the key gives one
     * jump only. holdingLeft and holdingRight are scripted directions that count even under
     * inputLocked.
     */
    boolean holdingJump, holdingLeft, holdingRight;
    int moveX, moveY, pushX, pushY;
    int idleTimer;

    // ---------------------------------------------------------------- states and menus

    int gameState;
    boolean stageLoading;
    boolean menuOpen, menuClosing, menuDirty;
    int menuCursor, menuScroll, menuOffset, menuPage, menuX;
    int menuChoice;
    /**
     * drawDialogOption shows the selection marker only while this is below 12, which makes the
     * marker blink as the phase cycles.
     */
    byte blinkPhase;
    boolean softKeysDirty;
    /**
     * Static, so drawing code that runs without an instance can still request repaints.
     * paintStatusBar clears statusDirty.
     */
    static boolean hudDirty, statusDirty, panelDirty;
    boolean needsFullRedraw;
    boolean transitionIn, transitionOut, showPrompt;
    int transitionStep;
    boolean playing, gameStarted, gameOver;
    boolean resultsPending;
    /** Highlighted entry of the state-7 menu (the paint resets menuCursor every frame). */
    int menuItem;
    /** State at the end of the previous update, for the screen-change checks in updateKeys. */
    int lastState;
    /**
     * Time in ms when the intro began. updateIntro pushes it later by the length of any pause, so
     * paused time does not count toward the 4 s.
     */
    long introStart;
    /**
     * Number of credits lines shown so far; paintResults draws at most 8 of them.
     */
    int creditsStep;

    // ---------------------------------------------------------------- stage, map and camera

    int worldIndex, stageIndex;
    /** Per world and stage: mode 1 scrolls up by itself; kind 3 leaves by the top of the map. */
    int[][] stageModes = {{0, 0, 0}, {0, 0, 0}, {0, 1, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
    /**
     * Indexed [worldIndex][stageIndex], like stageModes; skipToNextStage and nextStage copy both
     * into stageMode and stageKind.
     */
    int[][] stageKinds = {{0, 0, 0}, {0, 0, 0}, {0, 3, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
    int stageMode, stageKind, stageType;
    /** World of the loaded stage. */
    int worldNumber;
    /** Act of the loaded stage. */
    int stageNumber;
    int airState;
    /** Tile layers [layer][row][column]: 0 back, 1 front. */
    static int[][][] mapLayers = new int[2][1][1];
    /**
     * Always the same array as mapLayers[1] once a stage is read. Every collision query (tileAt,
     * isSolid, mapWidth, mapHeight) reads it.
     */
    int[][] stageTiles = new int[1][1];
    /**
     * World px of the view's top-left corner: [0] x, [1] y. Every world-space drawing helper
     * subtracts it.
     */
    static int[] viewOrigin = new int[2];
    /**
     * While true, updateView leaves the view where it is, so a boss arena stays put. lockOnBoss
     * sets it, and the boss's explosion, a respawn and a stage load clear it.
     */
    static boolean cameraLocked;
    int scrollDeltaX, scrollDeltaY;
    /** Water line of the loaded stage; lastSurfaceY keeps the last one read, and bubbles at or above it go. */
    int surfaceY, lastSurfaceY, checkpointRow;
    /**
     * One row per "path" item of the stage file, holding its numbers in file order as x, y pairs.
     */
    static int[][] pathPoints = new int[0][];
    /**
     * Homes (spawn x, y) of every type-34 and type-88 spawn row, in file order; readStage rebuilds
     * both arrays.
     */
    static int[] homeXs = new int[0], homeYs = new int[0];
    /**
     * readStage zeroes every entry when a stage loads.
     */
    int[][] trailX = new int[16][2], trailY = new int[16][2];
    int[] segStart = new int[2], segEnd = new int[2];
    boolean exitOpen, checkpointReached;
    boolean skipStage, freezeRequested, fadeRequested, timerFrozen;
    int fadeDelay;
    int floorY;
    /** Hero start of the loaded stage (x, feet y in px). */
    int startX, startY;
    /** Spawn list of the loaded stage: template rows; a row's index is its slot id. */
    int[][] spawnList = new int[0][];
    boolean lockCamera, canDrop;

    // ---------------------------------------------------------------- object table

    int[][] objects = new int[64][25];
    /**
     * Row the object dispatcher is working on. removeCurrentObject, giveBoxContent, pushHeroAside
     * and the update and draw routines below read it instead of taking a parameter.
     */
    int[] currentObject = objects[0];
    /**
     * activeObjectCount is recounted by spawnObjects; removeObject lowers spawnedCount.
     */
    int activeObjectCount, spawnedCount;
    /**
     * Indexed by spawn slot (the row's place in spawnList). The 256 entries cap the slots that
     * spawnObjects considers, so spawn rows past 255 never appear.
     */
    boolean[] slotActive = new boolean[256], slotCleared = new boolean[256];
    /**
     * Indexed by a type-81 switch's variant [4]. switchOn follows whether the hero stands on the
     * switch now; switchUsed stays true once the switch has been pressed.
     */
    boolean[] switchOn = new boolean[256];
    boolean[] switchUsed = new boolean[256];
    boolean[] itemFlags = new boolean[16];
    /** Gameplay frame counter. */
    int frameCounter;
    int animationTick;
    int angle;
    int targetX, targetY, lastX, lastY, currentX, currentY;
    boolean busy, triggered;
    /** Image of the animals that the type-55 capsule frees. */
    int spriteId = 100;
    /** Rise of the hero into the type-53 carrier, a step each 5 frames: at the last step it is high
     * enough above the carrier's centre for the route to begin. */
    int[] bobOffsets = {0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44};
    /**
     * Eight routes, one per carrier variant. readStage resets all of them and then fills
     * waypoints[V] from each "route V ..." item, so V must be 0..7.
     */
    int[][] waypoints = new int[8][0];
    /** Track played by a type-45/46 banner of variant [4]: the track played at a stage's clear. */
    int[] soundIds = {7, 7, 7, 7, 7, 7, 7, 7};
    int[] spawnDx = {0, -8, 8, -4, 4}, spawnDy = {0, -8, -8, -16, -16};
    int[] offsets = new int[48];
    int delta = 32;
    /** Icon of a type-43 box by its content kind; 8 is the broken box. */
    int[] typeCodes = {8, 0, 1, 2, 3, 4, 0, 8, 8, 8};
    int[][] spriteSlots = {{0}, {1}, {2}, {3}};
    int[] offsetXs = new int[10], offsetYs = new int[10];
    int[] sparkleTransforms = {0, 5, 3, 6};
    int[] effectTransforms = {0};
    /**
     * init fills it with sin(degrees) * 10000 for 0..90 degrees.
     */
    int[] sinTable = new int[91];
    boolean dead, hidden;
    int[][] slotGrid = {{1, 0}, {1, 1}, {0, 1}, {0, 0}};
    int[] cosTable = {0, 2, 4, 6, 8, 6, 4, 2}, stepSinTable = {0, 2, 4, 6, 8, 6, 4, 2};
    /** Type-80 strip length in px per phase [5]; equals frameTable[2p+1]*8. */
    static int[] swayTable = {40, 24, 8, 24};
    static int[] stepHeight = {8, 8, 8, 8, 8}, slotOffset = {0, 8, 16, 24, 32}, segmentX = {0, 24, 48, 72, 96}, segmentHeight = {16, 16, 16, 16, 16};
    static int[][] barTransformIndex = {{0, 4}, {4, 0}, {0, 4}};
    static int[][] waveOffset = {{0, 8}, {8, 0}};
    /** Type-20 blocks: cell of each in a 4-wide grid, and the frames each waits before it falls. */
    static int[] fallingBlockCells = {0, 1, 2, 3, 4, 5, 6, 7}, fallingBlockDelays = {0, 6, 12, 18, 24, 30, 36, 42};
    /** Type-80 strip frames 0..3: {cell, length} in 8-px units (extend, hold, retract to 1, extend). */
    static int[] frameTable = {0, 5, 5, 3, 8, 1, 5, 3};
    /** Bubble wobble in px; values above 128 stand for value-255. */
    int[] sineTable = {0, 1, 2, 3, 3, 3, 2, 1, 0, 254, 253, 252, 252, 252, 253, 254};
    /** Bubble frames of image 104 (32 wide): source y and height by frame. */
    int[] frameYs = {0, 8, 16, 32, 48, 80, 112, 144}, frameHeights = {8, 8, 16, 16, 32, 32, 32, 32};
    /**
     * Per-frame drawing selectors that updateBoss sets for the boss drawer: kind is the body frame
     * group, level the facing toward the hero, extent the arm reach in px, armAngle the swing
     * phase.
     */
    int ready, kind, level, charge, variant, extent, armAngle, bossAttackState;
    /** Frames {sx, sy, w, h, offX, offY} per sprite set; see initFrames. */
    static int[][][] spriteFrames = new int[160][][];
    int exitTimer, offsetX, offsetY;
    int[][] partPos = new int[4][2];
    int[] partHp = new int[4];
    boolean bossActive;

    // ---------------------------------------------------------------- hero

    /** The hero: [0]/[1] x and feet y << 8, [3]/[5] speeds, [10] ground speed, [12] facing. */
    static int[] playerState = new int[16];
    /** Hero x and feet y in px of the previous frame. */
    static int[] lastPosition = new int[2];
    boolean playerDead;
    int lives;
    boolean onLadder, onPlatform;
    int invincibleTimer, boostTimer;
    /**
     * In 1/256 px per frame: 1536 is 6 px a frame. The speed box content raises them to 2560 (10
     * px) and 24.
     */
    int maxSpeed = 1536, acceleration = 12;
    int controlLockTimer;
    static boolean jumping, grounded, bounceJump, crouching, dragging;
    static boolean aimed, locked, active, flipped;
    boolean frozen, gravityOn = true;
    int gravity;
    int jumpHoldTime;
    boolean hasShield, king;
    int lay;
    boolean wallsActive, fireEnabled, freezeInput;
    boolean heroOnObject;
    int heroObjectIndex;
    boolean hitPending;
    static boolean playerInFront;
    int flashY;

    // ---------------------------------------------------------------- HUD, clock, score

    int coins, previousCoins;
    int score, savedScore;
    byte lastStage, savedLives, bestStage;
    int upgradeLevel;
    boolean bonusDisabled;
    /**
     * The clock only shows here; paintStatusBar prints it as minutes:seconds.
     */
    int clockSeconds, clockMinutes;
    boolean clockReset, timeLimit;
    /**
     * Frames of air left under water. updateHud resets it to 1925 at the surface, and the hero
     * dies when it reaches 0.
     */
    int timeLeft;
    boolean warningPending, finished;
    boolean hudVisible, timerActive;
    boolean panelVisible;
    int panelIndex;

    // ---------------------------------------------------------------- effects, particles, drawing

    /** Bubbles: [0] live, [1] kind, [2]/[3] x/y, [5] age, [6] wobble, [7] frame, [8]/[9] base. */
    int[][] particles = new int[12][12];
    /** The MIDP Sprite transforms, by index. */
    static int[] transforms = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR,
            Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

    // ---------------------------------------------------------------- sound

    SoundPlayer soundPlayer;

    // ---------------------------------------------------------------- ending

    boolean endingActive;
    /**
     * Ending script counters. step 1 is set by startEnding, when the ending begins.
     */
    int step, timer, sceneFrame, bannerX, overlayMode, subState, subTimer, animFrame;
    long endingStartTime;
    /** Scripted hero input of the ending: setAutoRun, setInputDirection. */
    boolean autoRun;
    int inputDirection;

    /**
     * Shared by random(); one generator serves all callers.
     */
    private static final java.util.Random rng = new java.util.Random();

    static {
        // Runs when the class loads, before any instance exists, so the frame tables are ready
        // before the first draw.
        initFrames();
    }

    /**
     * Fills spriteFrames. Every set has 16 frames of 32x32 in rows of 8; the sets the routines
     * draw by frame number get the sizes their callers imply. The images are at least as large.
     */
    static void initFrames() {
        // Default for all 160 sets: 16 frames of 32x32 in two rows of 8. For example, frame 10
        // starts at source (64, 32).
        for (int s = 0; s < spriteFrames.length; s++) {
            spriteFrames[s] = new int[16][];
            for (int f = 0; f < 16; f++) {
                spriteFrames[s][f] = new int[] {32 * (f & 7), 32 * (f >> 3), 32, 32, 0, 0};
            }
        }
        // Boss 120: a grid of 64x64 cells, 4 a row; the body frames are 64x48, the parts 32x32.
        spriteFrames[120] = new int[23][];
        for (int f = 0; f < 23; f++) {
            // Frame widths of set 120: frames 7-9, 11-14, 18 and 19 are 64 wide; 15-17 are 16
            // wide; the rest are 32.
            int w = f == 7 || f == 8 || f == 9 || f >= 11 && f <= 14 || f == 18 || f == 19 ? 64 : f == 15 || f == 16 || f == 17 ? 16 : 32;
            // Cells sit on a 64-px grid with 4 per row. 64-wide frames are 48 high except frame
            // 19, which is 64 high, and frames 0-6 and 21-22 are drawn 24 px lower. For example,
            // frame 5 is 32x32 at source (64, 64) with y offset 24.
            spriteFrames[120][f] = new int[] {64 * (f & 3), 64 * (f >> 2), w, w == 64 && f != 19 ? 48 : w, 0, f <= 6 || f >= 21 ? 24 : 0};
        }
        // The arm frames 15 and 16 hang 16 px lower; updateBoss reads frame 15's offsets to place
        // the arm's head.
        spriteFrames[120][15][5] = spriteFrames[120][16][5] = 16;
        // Frame 20 breaks the grid pattern: a 16x32 region at source (64, 320).
        spriteFrames[120][20] = new int[] {64, 320, 16, 32, 0, 0};
        // A single frame, so drawCharRow maps every frame number of set 121 onto it.
        spriteFrames[121] = new int[][] {{0, 0, 24, 24, 0, 0}};
        // Image 71 is also drawn whole, 16x16, as the top of a type-84 post (drawImage).
        spriteFrames[71] = new int[][] {{0, 0, 16, 16, 0, 0}};
        // Boss vehicle 147 and the effect sheet 148.
        for (int f = 0; f < 4; f++) {
            // Vehicle frames are stacked 48 px apart; frame 2 is the 64x48 region at (0, 96).
            spriteFrames[147][f] = new int[] {0, 48 * f, 64, 48, 0, 0};
            // Sheet 148 has 16x16 frames 0-3 along y 0, 32x32 frames 4-7 along y 16, and 8x8
            // frames 8-11 along y 48. updateEffects and drawEffect depend on these numbers.
            spriteFrames[148][f] = new int[] {16 * f, 0, 16, 16, 0, 0};
            spriteFrames[148][4 + f] = new int[] {32 * f, 16, 32, 32, 0, 0};
            spriteFrames[148][8 + f] = new int[] {8 * f, 48, 8, 8, 0, 0};
        }
        // Frame 12 is the 8x8 default shrapnel dot, frame 13 the 16x16 jet piece, and frame 14 the
        // rising box content.
        spriteFrames[148][12] = new int[] {32, 48, 8, 8, 0, 0};
        spriteFrames[148][13] = new int[] {0, 56, 16, 16, 0, 0};
        spriteFrames[148][14] = new int[] {16, 56, 16, 16, 0, 0};
        // Chain 49 (24x16), dropper 50 (24x16), bar 60 and dots 96.
        for (int f = 0; f < 3; f++) {
            // Set 49 gets three 24x16 frames side by side.
            spriteFrames[49][f] = new int[] {24 * f, 0, 24, 16, 0, 0};
            spriteFrames[50][f] = new int[] {24 * f, 0, 24, 16, 0, 0};
            // Only frames 2-4 of set 60 change; frames 0 and 1 keep the default 32x32 cells.
            spriteFrames[60][2 + f] = new int[] {16 * f, 0, 16, 16, 0, 0};
        }
        // Cuts set 50 down to two frames, so its frame numbers wrap modulo 2 and the third frame
        // set just above is dropped.
        spriteFrames[50] = new int[][] {spriteFrames[50][0], spriteFrames[50][1]};
        for (int f = 6; f < 12; f++) {
            // Frames 6-11 of set 96 are 8x8 dots along the top of the image; frames 0-5 keep the
            // defaults.
            spriteFrames[96][f] = new int[] {8 * (f - 6), 0, 8, 8, 0, 0};
        }
    }

    /**
     * Full-screen mode lets the canvas cover the soft-key area, so the sizes init reads give the
     * whole screen.
     */
    public GameCanvas(MIDlet midlet, int gameMode) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    // ================================================================ start-up and resources

    /** Called once by run() before the loop: geometry, texts, images, tables and sound. */
    void init() {
        // Reads the size after full-screen mode is on; every layout below is derived from these
        // two values.
        screenWidth = canvasWidth = getWidth();
        screenHeight = getHeight();
        // The play view is at most 240 x 240, centred between a top bar and a soft-key bar of the
        // same height.
        viewWidth = Math.min(screenWidth, 240);
        // 32 px stay for the two bars. For example, a 240x320 screen gets a 240x240 view at
        // viewTop 40; a 176x208 screen gets 176x176 at viewTop 16.
        viewHeight = Math.min(screenHeight - 32, 240);
        viewTop = (screenHeight - viewHeight) >> 1;
        menuTop = viewTop;
        menuHeight = viewHeight;
        messageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Two px of spacing between text lines.
        lineHeight = messageFont.getHeight() + 2;
        // The message box leaves a 20 px margin on each side; boxTopX depends on this to centre
        // it.
        boxWidth = screenWidth - 40;
        boxTop = viewTop + 10;
        boxHeight = viewHeight - 20;
        frameDelay = 50;
        // Must run before anything reads texts[], including the loading screen and the menus.
        loadTexts("/texts.txt");
        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i] = loadImage("/img/menu" + i + ".png");
        }
        hintImage = loadImage("/img/hint.png");
        loadSprites();
        // For example, entry 30 becomes 5000 and entry 90 becomes 10000.
        for (int i = 0; i < sinTable.length; i++) {
            sinTable[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * 10000);
        }
        // The type-80 hit box length in px follows its strip length.
        for (int p = 0; p < 4; p++) {
            // Gives 40, 24, 8 and 24 from the lengths 5, 3, 1 and 3, which is the same as the
            // table's initial values.
            swayTable[p] = frameTable[2 * p + 1] * 8;
        }
        // Entries are {x, y, w, h} in pixels of menuImages[12]; entry 3 is the 24x10 label at (0,
        // 16).
        short[][] rects = {{0, 0, 60, 14}, {0, 0, 60, 14}, {0, 0, 60, 14}, {0, 16, 24, 10}, {0, 28, 8, 12},
                {8, 28, 8, 12}, {16, 28, 8, 12}, {0, 0, 60, 14}, {0, 42, 40, 4}, {0, 0, 60, 14},
                {0, 48, 40, 12}, {0, 0, 60, 14}, {0, 0, 60, 14}};
        menuRects = rects;
        soundPlayer = new SoundPlayer(this);
        // Track names are zero-padded to two digits: "snd/00" to "snd/20".
        String[] names = new String[TRACKS];
        for (int i = 0; i < TRACKS; i++) {
            names[i] = "snd/" + (i < 10 ? "0" : "") + i;
        }
        soundPlayer.midiNames = names;
        // 1 turns sound on; the menu toggles between 0 and 1.
        soundPlayer.setState(1);
        String p = midlet.getAppProperty("Link-Mode");
        // parseInt turns a missing or malformed property into 0.
        linkMode = p == null ? 0 : parseInt(p);
        debugMode = "on".equals(midlet.getAppProperty("Debug-Mode"));
        debugOptions[1] = debugOptions[3] = debugMode;
        p = midlet.getAppProperty("Debug-Upgrade");
        debugUpgradeLevel = p == null ? 0 : parseInt(p);
        // Sets worldIndex and stageIndex from the save. If there is no save, both keep their
        // initial 0.
        loadProgress();
        // Setting lastState as well keeps the first updateKeys from seeing a state change. Because
        // stageLoading is false, updateLoading goes on to the intro and not to a stage.
        gameState = lastState = 1;
        stageLoading = false;
    }

    /**
     * Any exception, including the one from a null s or a non-numeric string, gives 0; surrounding
     * spaces are trimmed first.
     */
    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Reads "n=text" lines into texts[n]; missing entries stay "". */
    void loadTexts(String name) {
        // Clearing first means a missing entry or a failed read leaves "" and never null.
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "";
        }
        try {
            // openStream gives null for a missing file. The reader then throws and the catch below
            // leaves every text as "".
            InputStreamReader in = new InputStreamReader(openStream(name), "UTF-8");
            StringBuffer line = new StringBuffer();
            for (int c = in.read(); ; c = in.read()) {
                // End of line or end of file closes the current line, so a last line without a
                // newline is still stored.
                if (c == '\n' || c == -1) {
                    String l = line.toString();
                    int eq = l.indexOf('=');
                    // A line needs at least one character before '='. For example, "12=Paused"
                    // sets texts[12] to "Paused"; "=x" and lines without '=' are skipped.
                    if (eq > 0) {
                        int n = parseInt(l.substring(0, eq));
                        // Indices outside 0..99, including the 0 that a non-numeric key parses
                        // to... only 0..99 are stored, and a non-numeric key parses to 0.
                        if (n >= 0 && n < texts.length) {
                            texts[n] = l.substring(eq + 1);
                        }
                    }
                    line.setLength(0);
                    if (c == -1) {
                        break;
                    }
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /** Fills the empty entries of sprites[] from /img/<id>.png where such a file exists. */
    static void loadSprites() {
        for (int i = 0; i < sprites.length; i++) {
            // Only empty entries are loaded. Images released earlier come back, and ids with no
            // file stay null and are tried again on the next call.
            if (sprites[i] == null) {
                sprites[i] = loadImage("/img/" + i + ".png");
            }
        }
    }

    /** Opens a resource of the jar; names come with or without the leading "/". */
    static InputStream openStream(String name) {
        // getResourceAsStream gives null for a missing resource, so callers must handle null.
        return GameCanvas.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
    }

    /** Loads "/x.png"; null when the image is missing. */
    static Image loadImage(String path) {
        try {
            // createImage throws when the resource is missing or cannot be decoded; both cases
            // give null.
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    static void releaseImages(Image[] images) {
        // Drops every reference before the collection, so the images can be reclaimed; loadSprites
        // later reloads the sprite entries.
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        System.gc();
    }

    /** The music player's listener: SoundPlayer sets the loops itself, so no event needs handling. */
    public void playerUpdate(Player player, String event, Object data) {
    }

    // ================================================================ loop, timing, suspend, pause

    void resetTiming() {
        // Restarts the frame timing from now.
        startTime = System.currentTimeMillis();
        tickCount = 0;
        frameDelay = 50;
    }

    /** Running average of the paint time over the last eight samples. */
    long averageFrameTime(long average, long sample, int index) {
        // The first 8 samples give a true mean; after that each sample weighs 1/8. For example,
        // average 40, sample 48 and index 8 give (280 + 48) >> 3 = 41.
        return index < 8 ? (average * index + sample) / (index + 1) : (average * 7 + sample) >> 3;
    }

    /** Steps the painted-frame animation counter; in debug mode the overlay shows the hero x, y. */
    void updateAnimations() {
        // Counts painted frames, unlike frameCounter, which counts gameplay frames.
        animationTick++;
        if (debugMode) {
            debugValues[0] = getPlayerX();
            debugValues[1] = getPlayerY();
        }
    }

    /** Link mode, every 60 s of play: the frame period stretched since 55 s goes back to normal. */
    void syncClients() {
        // Resetting startTime and tickCount restarts the timing base, which returns the frame
        // period to its 50 ms.
        resetTiming();
    }

    /** Called first in every update, so it also lets go of the quick taps the last update saw. */
    boolean isSuspended() {
        // With tickCount 10, a released key pressed at tick 8 or earlier is let go now, while one
        // pressed at tick 9 stays down for this update.
        applyReleases(tickCount - 2);
        return suspended;
    }

    /** Hidden: the suspend screen covers the game until a key is pressed after showNotify. */
    protected void hideNotify() {
        // holdGame also opens the pause dialog when play was running.
        suspended = true;
        holdGame();
    }

    /** Shown again: the MIDlet runs again, which ends a pauseApp pause. */
    protected void showNotify() {
        // Both the screen and the soft-key bar are redrawn, since another screen may have covered
        // them.
        paused = false;
        needsFullRedraw = true;
        softKeysDirty = true;
    }

    /** Called by the MIDlet's pauseApp. */
    public void pause() {
        paused = true;
        holdGame();
    }

    /** Pauses the music and, during play, opens the pause dialog (state 10). */
    void holdGame() {
        // Music is paused only if a track is playing (currentTrack -1 means none).
        if (soundPlayer != null && soundPlayer.currentTrack != -1) {
            soundPlayer.pause();
        }
        // Only play (state 2) turns into the pause dialog. Setting lastState to 10 as well makes
        // updateKeys see the later 10 to 2 change and resume the music.
        if (gameState == 2) {
            gameState = lastState = 10;
            clearKeys();
            menuChoice = 0;
            needsFullRedraw = true;
        }
    }

    // ================================================================ input

    /**
     * keyDown: [0] confirm (fire/5, and the left soft key outside play), [1] down/forward (8),
     * [2] up/back (2), [3] left (4), [4] right (6), [5] left soft, [6] right soft.
     */
    protected void keyPressed(int keyCode) {
        // Any key ends a pauseApp pause.
        paused = false;
        if (suspended) {
            // The key that ends the suspend screen is not passed on.
            suspended = false;
            needsFullRedraw = true;
            return;
        }
        int k = keyIndex(keyCode);
        if (k >= 0) {
            pressKey(k);
            // Outside play the left soft key also acts as confirm, so menus can be driven with the
            // soft keys alone.
            if (k == 5 && gameState != 2) {
                pressKey(0);
            }
        }
    }

    protected void keyReleased(int keyCode) {
        int k = keyIndex(keyCode);
        if (k >= 0) {
            // The release is only recorded here. applyReleases clears the key only once its press
            // is at least two ticks old, so a quick tap between two updates is still seen as
            // pressed.
            keyReleasePending[k] = true;
            if (k == 5) {
                keyReleasePending[0] = true;
            }
            applyReleases(tickCount - 2);
        }
    }

    private void pressKey(int k) {
        // A new press cancels any pending release, so a quick release and re-press is not lost.
        keyDown[k] = true;
        keyReleasePending[k] = false;
        keyPressTick[k] = tickCount;
    }

    /** Releases the keys let go whose press an update has seen (pressed at tickCount <= seen). */
    private void applyReleases(int seen) {
        for (int i = 0; i < keyDown.length; i++) {
            // Releases a key only if both a release is pending and its press tick is no later than
            // seen.
            if (keyReleasePending[i] && keyPressTick[i] <= seen) {
                keyDown[i] = keyReleasePending[i] = false;
            }
        }
    }

    private int keyIndex(int keyCode) {
        // Key codes -6 and -7 are taken as the left and right soft keys, slots 5 and 6.
        if (keyCode == -6) {
            return 5;
        }
        if (keyCode == -7) {
            return 6;
        }
        int action = 0;
        try {
            // getGameAction rejects key codes it does not know; the catch treats them as no
            // action, so only the number keys below can still match.
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        // Game action or number key: 5 confirms, 8, 2, 4 and 6 are the directions. Fire is tested
        // first.
        if (action == FIRE || keyCode == KEY_NUM5) {
            return 0;
        } else if (action == DOWN || keyCode == KEY_NUM8) {
            return 1;
        } else if (action == UP || keyCode == KEY_NUM2) {
            return 2;
        } else if (action == LEFT || keyCode == KEY_NUM4) {
            return 3;
        } else if (action == RIGHT || keyCode == KEY_NUM6) {
            return 4;
        }
        // Any other key is ignored.
        return -1;
    }

    void clearKeys() {
        for (int i = 0; i < keyDown.length; i++) {
            // Clears both the state and any pending release, so no stale release reaches the next
            // press.
            keyDown[i] = false;
            keyReleasePending[i] = false;
        }
    }

    /**
     * End of every update: the soft keys that change screen, then the latch refresh. A screen
     * change drops all keys, so a confirm is not seen again on the next screen.
     */
    void updateKeys() {
        // The right soft key pauses play, except during the ending. On stage select, results and
        // help it goes back to the main menu and drops any pending results.
        if (keyDown[6]) {
            if (gameState == 2 && !endingActive) {
                holdGame();
            } else if (gameState == 3 || gameState == 9 || gameState == 12) {
                resultsPending = false;
                enterState(7);
            }
        } else if (gameState == 12 && keyDown[0]) {
            enterState(7);
        }
        // A state change from any source drops every key, so the confirm that caused it does not
        // act again on the new screen.
        if (gameState != lastState) {
            // Music resumes only when the pause dialog (10) returns to play (2).
            if (lastState == 10 && gameState == 2 && soundPlayer != null) {
                soundPlayer.resume();
            }
            lastState = gameState;
            clearKeys();
            softKeysDirty = true;
        }
        // One tick is enough here: the update that has just run has seen every press up to
        // tickCount - 1.
        applyReleases(tickCount - 1);
    }

    /** Simulated horizontal input of the ending for this frame: -1 left, 1 right. */
    void setInputDirection(int dir) {
        inputDirection = dir;
    }

    /** Scripted running of the ending: while on, the hero runs right by itself. */
    void setAutoRun(boolean on) {
        autoRun = on;
    }

    /**
     * After each ending step: the script's input becomes the hero's held directions for this frame
     * (the real keys are out: inputLocked). When the ending is over, the hero's input is given back.
     */
    void applyEndingInput() {
        // Only the ending's script moves the hero through these flags; otherwise they are cleared
        // every call.
        holdingLeft = endingActive && inputDirection < 0;
        holdingRight = endingActive && (inputDirection > 0 || autoRun);
        // The direction lasts one frame; the script must set it again each frame.
        inputDirection = 0;
        if (!endingActive) {
            autoRun = inputLocked = false;
        }
    }

    // ================================================================ states and menus

    void enterState(int newState) {
        // Every screen change drops the keys and asks for a full redraw and new soft-key labels.
        gameState = newState;
        clearKeys();
        needsFullRedraw = true;
        softKeysDirty = true;
        // World 6 has only stage 0, so stage select must not open on another stage there.
        if (newState == 3 && worldIndex == 6) {
            stageIndex = 0;
        }
    }

    /**
     * updateLoading sees stageLoading and loads the stage on the next update of state 1.
     */
    void startLoading() {
        gameState = 1;
        stageLoading = true;
    }

    /** State 1: a stage load goes on to play, the start-up load to the intro screen. */
    void updateLoading() {
        if (stageLoading) {
            // Loads the stage, then enters play and restarts the frame timing, so the load time is
            // not counted as a late frame.
            loadStage();
            stageLoading = false;
            enterState(2);
            resetTiming();
        } else {
            enterState(6);
            // The intro clock starts now; pauseStart 0 means no pause has been measured yet.
            introStart = System.currentTimeMillis();
            pauseStart = 0;
            messageText[1] = texts[1];
            messageText[2] = texts[2];
            messageText[3] = texts[3];
            // Track 20 is the one stored as a wav file.
            soundPlayer.play(20, 1, false);
        }
    }

    void paintLoading() {
        // Clears the whole screen, then centres texts[0] on its middle.
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xffffff);
        graphics.setFont(messageFont);
        graphics.drawString(texts[0], screenWidth >> 1, screenHeight >> 1, Graphics.BASELINE | Graphics.HCENTER);
    }

    /** State 6: the intro shows for 4 s of unpaused time, or until confirm, then the menu. */
    void updateIntro() {
        // A non-zero pauseStart means a pause has ended; its length moves the start forward. For
        // example, start 1000 with a pause from 2000 to 3500 gives a start of 2500.
        if (pauseStart != 0) {
            introStart += pauseTime - pauseStart;
            pauseStart = 0;
        }
        // Confirm skips the wait.
        if (keyDown[0] || System.currentTimeMillis() - introStart > 4000) {
            enterState(7);
        }
    }

    void paintMessageScreen() {
        graphics.setFont(messageFont);
        // The four lines are centred as a block: the first starts two line heights above the
        // middle of the view.
        int y = viewTop + (viewHeight >> 1) - 2 * lineHeight;
        for (int i = 0; i < messageText.length; i++, y += lineHeight) {
            if (messageText[i] != null) {
                drawOutlinedText(messageText[i], screenWidth >> 1, y, 0xffffff, 0x0a0afa);
            }
        }
    }

    void paintMenuBackground() {
        graphics.setColor(0x000040);
        // Dark background with a 2-px bar along the top and the bottom edge of the view.
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x2273fb);
        graphics.fillRect(0, viewTop - 2, screenWidth, 2);
        graphics.fillRect(0, viewTop + viewHeight, screenWidth, 2);
    }

    /** State 7 entries: 0 start, 1 sound on/off, 2 help, 3 exit. */
    void updateMenu() {
        // Down and up wrap over the four entries; +3 modulo 4 is one step up, so entry 0 goes to
        // 3.
        if (keyDown[1]) {
            menuItem = (menuItem + 1) % 4;
        } else if (keyDown[2]) {
            menuItem = (menuItem + 3) % 4;
        } else if (keyDown[0]) {
            playSelectSound();
            if (menuItem == 0) {
                enterState(3);
            } else if (menuItem == 1) {
                // Switches sound off when it is on and on when it is off; paintOptions shows the
                // new label on the next paint.
                soundPlayer.setState(SoundPlayer.isEnabled() ? 0 : 1);
            } else if (menuItem == 2) {
                // The help text is wrapped before state 12 so its lines are ready for the first
                // paint.
                wrapText(texts[14]);
                enterState(12);
            } else {
                // Progress is saved before the MIDlet is destroyed.
                saveProgress();
                midlet.notifyDestroyed();
            }
        }
        // Handled keys are cleared at once, so holding a key moves the cursor only one step; a new
        // press is needed for the next.
        keyDown[0] = keyDown[1] = keyDown[2] = false;
    }

    /** Splits text into messageLines that fit the message box; "|" starts a new line. */
    void wrapText(String text) {
        messageLines.removeAllElements();
        // Leaves 4 px of padding on each side of the box.
        int width = boxWidth - 8;
        StringBuffer line = new StringBuffer();
        int start = 0;
        // The <= lets a final empty word through after a trailing space or '|', and makes empty
        // text give one empty line.
        while (start <= text.length()) {
            int end = start;
            // A word runs to the next space, '|' or the end of the text.
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '|') {
                end++;
            }
            String word = text.substring(start, end);
            // The line breaks before a word that would make it too wide. A single word wider than
            // the box still gets a line of its own.
            if (line.length() > 0 && messageFont.stringWidth(line.toString() + " " + word) > width) {
                messageLines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            // '|' or the end of the text closes the line even when it is short.
            if (end >= text.length() || text.charAt(end) == '|') {
                messageLines.addElement(line.toString());
                line.setLength(0);
            }
            // Skips the separator that ended the word.
            start = end + 1;
        }
    }

    void paintOptions() {
        paintMenuBackground();
        graphics.setFont(messageFont);
        // The second entry shows the label of the current sound setting.
        String[] items = {texts[4], SoundPlayer.isEnabled() ? texts[5] : texts[6], texts[7], texts[8]};
        // Entries are two line heights apart and centred as a block. With viewHeight 240 and
        // lineHeight 14, the first is 64 px below viewTop.
        int y = viewTop + (viewHeight - items.length * lineHeight * 2 >> 1);
        for (int i = 0; i < items.length; i++, y += lineHeight * 2) {
            if (i == menuItem) {
                graphics.setColor(0x2273fb);
                // The highlight bar spans the middle half of the screen.
                graphics.fillRect(screenWidth >> 2, y - 2, screenWidth >> 1, lineHeight + 2);
            }
            graphics.setColor(i == menuItem ? 0xffff00 : 0xffffff);
            graphics.drawString(items[i], screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** No sound: SoundPlayer plays music only (its samples can never be switched on). */
    void playSelectSound() {
    }

    void drawDialogTitle(String title, boolean small) {
        // Room for the title and three options plus 4 px of padding above and below.
        int h = lineHeight * 4 + 8;
        int y = viewTop + (viewHeight - h >> 1);
        graphics.setColor(0x2273fb);
        graphics.fillRect(boxTopX(), y, boxWidth, h);
        graphics.setColor(0xffffff);
        graphics.drawRect(boxTopX(), y, boxWidth - 1, h - 1);
        graphics.setFont(messageFont);
        graphics.drawString(title, screenWidth >> 1, y + 4, Graphics.TOP | Graphics.HCENTER);
    }

    private int boxTopX() {
        // Because boxWidth is screenWidth - 40, this is always 20.
        return screenWidth - boxWidth >> 1;
    }

    /** Option index of count below the title; the selected one blinks a marker by blinkPhase. */
    void drawDialogOption(String text, int count, int index, boolean selected) {
        int y = viewTop + (viewHeight - lineHeight * 4 - 8 >> 1) + 4 + (index + 4 - count) * lineHeight;
        graphics.setColor(selected ? 0xffff00 : 0xffffff);
        graphics.drawString(text, screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
        if (selected && blinkPhase < 12) {
            // The 5x5 marker sits 10 px left of where the centred text starts.
            int x = (screenWidth - messageFont.stringWidth(text) >> 1) - 10;
            graphics.fillRect(x, y + (lineHeight >> 1) - 3, 5, 5);
        }
    }

    void drawOutlinedText(String s, int x, int y, int fill, int outline) {
        graphics.setColor(outline);
        // Draws the outline colour at all nine offsets from -1 to 1, including the centre, and the
        // fill colour on top.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                graphics.drawString(s, x + dx, y + dy, Graphics.TOP | Graphics.HCENTER);
            }
        }
        graphics.setColor(fill);
        graphics.drawString(s, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    void paintSuspendScreen() {
        graphics.setColor(0);
        // Blacks out only the view, leaving the bars.
        graphics.fillRect(0, viewTop, screenWidth, viewHeight);
        graphics.setFont(messageFont);
        drawOutlinedText(texts[12], screenWidth >> 1, viewTop + (viewHeight >> 1) - lineHeight, 0xffffff, 0x0a0afa);
        drawOutlinedText(texts[13], screenWidth >> 1, viewTop + (viewHeight >> 1) + 2, 0xffffff, 0x0a0afa);
    }

    /** Labels of the soft keys in the bottom bar for the current state. */
    void paintSoftKeys(boolean on) {
        // Text indices of the soft-key labels; -1 leaves that side empty.
        int left = -1, right = -1;
        if (gameState == 2) {
            right = 11;
        } else if (gameState == 3) {
            left = 9;
            right = 10;
        } else if (gameState == 7 || gameState == 10 || gameState == 11) {
            left = 9;
        } else if (gameState == 9 || gameState == 12) {
            right = 10;
        }
        int y = viewTop + viewHeight;
        graphics.setColor(0);
        // Clears the whole bar below the view before the labels are drawn.
        graphics.fillRect(0, y, canvasWidth, screenHeight - y);
        graphics.setColor(0xffffff);
        graphics.setFont(messageFont);
        if (left >= 0) {
            graphics.drawString(texts[left], 2, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right >= 0) {
            graphics.drawString(texts[right], canvasWidth - 2, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /** The dirty area of the screen, cleared to black by flushDirty before it is painted again. */
    static int dirtyX1 = Integer.MAX_VALUE, dirtyY1 = Integer.MAX_VALUE, dirtyX2, dirtyY2;

    static void markDirty(int x, int y, int w, int h) {
        // Grows the dirty box to enclose the new rectangle; x2 and y2 are exclusive.
        dirtyX1 = Math.min(dirtyX1, x);
        dirtyY1 = Math.min(dirtyY1, y);
        dirtyX2 = Math.max(dirtyX2, x + w);
        dirtyY2 = Math.max(dirtyY2, y + h);
    }

    static void flushDirty() {
        // dirtyX2 exceeds dirtyX1 only after some area was marked, because the reset values are
        // MAX_VALUE and 0.
        if (dirtyX2 > dirtyX1 && graphics != null) {
            graphics.setColor(0);
            graphics.fillRect(dirtyX1, dirtyY1, dirtyX2 - dirtyX1, dirtyY2 - dirtyY1);
        }
        // Resets to the empty box that the check above recognises.
        dirtyX1 = dirtyY1 = Integer.MAX_VALUE;
        dirtyX2 = dirtyY2 = 0;
    }

    /** State 9, every 250 ms: one more credits line; after the last, back to the menu. */
    void advanceCredits() {
        // All 8 lines show from step 8. The 13th call goes back to the menu, about 1.25 s after
        // the last line at 250 ms a step.
        creditsStep++;
        if (creditsStep > 8 + 4) {
            creditsStep = 0;
            resultsPending = false;
            enterState(7);
        }
    }

    /** State 9: the score, then the credits lines texts[17..24] as they come. */
    void paintResults() {
        paintMenuBackground();
        graphics.setFont(messageFont);
        // The title and the score come first; the credits start two line heights below the score.
        int y = viewTop + 8;
        drawOutlinedText(texts[15], screenWidth >> 1, y, 0xffffff, 0x0a0afa);
        y += lineHeight;
        drawOutlinedText(texts[16] + " " + score, screenWidth >> 1, y, 0xffff00, 0x0a0afa);
        y += lineHeight * 2;
        // Shows min(creditsStep, 8) lines, so they appear one per step.
        for (int i = 0; i < 8 && i < creditsStep; i++, y += lineHeight) {
            drawOutlinedText(texts[17 + i], screenWidth >> 1, y, 0xffffff, 0x0a0afa);
        }
    }

    /**
     * The ending closes the game: its results (the score) and the credits follow it in state 9.
     * resultsPending, set with state 9, says the results come first.
     */
    boolean hasResults() {
        return true;
    }

    // ================================================================ stage, map and camera

    /** Steps worldIndex over 0..6 with wrap; world 6 has only stage 0, so leaving it forward opens stage 0. */
    void changeWorld(boolean forward) {
        // Leaving world 6 forward lands in world 0 at stage 0.
        if (forward && worldIndex == 6) {
            stageIndex = 0;
        }
        // Adding 6 modulo 7 steps back one world: world 0 back gives 6, world 6 forward gives 0.
        worldIndex = (worldIndex + (forward ? 1 : 6)) % 7;
    }

    /** Resource of the stage of a world and stage index: "/stage" + world + stage + ".txt". */
    static String stageFile(int world, int stage) {
        // Both indices are single digits, so for example world 2, stage 1 gives "/stage21.txt".
        return "/stage" + world + stage + ".txt";
    }

    /**
     * Loads the stage worldIndex/stageIndex and puts the hero at its start. The images the ending
     * released are loaded again.
     */
    void loadStage() {
        // Entries released during the ending are loaded again before the stage needs them.
        loadSprites();
        worldNumber = worldIndex;
        stageNumber = stageIndex;
        readStage(openStream(stageFile(worldIndex, stageIndex)));
    }

    /*
     * Stage file: plain text, one item a line, fields split by spaces; "#" starts a comment line.
     *   size W H            map size in 16 px tiles
     *   start X Y           hero start: x and feet y in px
     *   checkpoint Y        checkpointRow in px
     *   water Y             water surface y in px (surfaceY)
     *   type N              stageType (1 = water stage)
     *   tile C N            map character C stands for tile N ('.' is 0, '#' is 1 unless set)
     *   back | front        the "|" rows after it belong to the back or the front layer
     *   |..##..             one map row, one character a tile; missing tiles are 0
     *   path X Y X Y ...    closed path; paths are numbered 0, 1 ... in file order (variant 128 + n)
     *   route V X Y X Y ... points the type-53 carrier of variant V takes the hero through (waypoints)
     *   o T X Y V D [I=N]   spawn-list row: type, x, y, variant, direction ([19]), then other row
     *                       fields by index. Its place in the list is its slot ([20] and [22]).
     * The front layer is the collision layer (stageTiles): tiles 1..63 are solid, 0 and 64.. are not.
     * Types 34 and 88 of the spawn list give homeXs/homeYs, in file order.
     */
    void readStage(InputStream in) {
        // Before any "back" or "front" item, map rows go to the front layer; a file without "size"
        // gives a 1x1 map.
        int w = 1, h = 1, layer = 1;
        int[] legend = new int[128];
        // Characters without a "tile" item stand for 0, so '.' and any unknown character are
        // empty.
        legend['#'] = 1;
        Vector rows = new Vector(), pathList = new Vector(), backRows = new Vector(), frontRows = new Vector();
        // Values a stage file leaves out fall back to 0, not to the previous stage's values.
        startX = startY = checkpointRow = surfaceY = stageType = 0;
        // Clears the previous stage's routes, so a route missing from this file is empty.
        for (int i = 0; i < waypoints.length; i++) {
            waypoints[i] = new int[0];
        }
        try {
            StringBuffer text = new StringBuffer();
            int c;
            // Reads byte by byte, and each byte becomes one char, so stage files are read as 8-bit
            // text.
            while ((c = in.read()) >= 0) {
                text.append((char) c);
            }
            in.close();
            int from = 0;
            String all = text.toString();
            while (from < all.length()) {
                // Splits on '\n'; trim() below also removes the '\r' of CRLF files.
                int to = all.indexOf('\n', from);
                if (to < 0) {
                    to = all.length();
                }
                String line = all.substring(from, to).trim();
                from = to + 1;
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                }
                // Strips the '|' so the row's first character is column 0.
                if (line.charAt(0) == '|') {
                    (layer == 0 ? backRows : frontRows).addElement(line.substring(1));
                    continue;
                }
                // The item's key is its first space-separated word.
                String key = line.indexOf(' ') < 0 ? line : line.substring(0, line.indexOf(' '));
                if (key.equals("back") || key.equals("front")) {
                    layer = key.equals("back") ? 0 : 1;
                } else if (key.equals("tile")) {
                    // "tile X 5" maps 'X' to tile 5: the character is at index 5 of the item and
                    // the number starts at index 7.
                    legend[line.charAt(5)] = Integer.parseInt(line.substring(7).trim());
                } else {
                    // All the numbers after the key, in order.
                    int[] v = parseNumbers(line.substring(key.length()));
                    if (key.equals("size")) {
                        w = v[0];
                        h = v[1];
                    } else if (key.equals("start")) {
                        startX = v[0];
                        startY = v[1];
                    } else if (key.equals("checkpoint")) {
                        checkpointRow = v[0];
                    } else if (key.equals("water")) {
                        // Both start at the file's water level.
                        surfaceY = lastSurfaceY = v[0];
                    } else if (key.equals("type")) {
                        stageType = v[0];
                    } else if (key.equals("path")) {
                        pathList.addElement(v);
                    } else if (key.equals("route")) {
                        // v[0] picks the route; the remaining numbers are its x, y pairs.
                        waypoints[v[0]] = new int[v.length - 1];
                        System.arraycopy(v, 1, waypoints[v[0]], 0, v.length - 1);
                    } else if (key.equals("o")) {
                        // For example, "o 43 200 96 2 1 13=5" gives type 43 at (200, 96) with
                        // variant 2, direction 1 and row[13] = 5. The x is also copied to [6] and
                        // [8], the y to [7] and [9].
                        int[] row = new int[25];
                        row[0] = 1;
                        row[1] = v[0];
                        row[2] = row[6] = row[8] = v[1];
                        row[3] = row[7] = row[9] = v[2];
                        row[4] = v[3];
                        row[19] = v[4];
                        // Extra numbers pair up as index and value; an odd number left over is
                        // ignored.
                        for (int k = 5; k + 1 < v.length; k += 2) {
                            row[v[k]] = v[k + 1];
                        }
                        rows.addElement(row);
                    }
                }
            }
        } catch (Exception e) {
        }
        // A missing file or a failed read stops the parse; the items read before it still build
        // the stage.
        mapLayers[0] = tileRows(backRows, legend, w, h);
        mapLayers[1] = stageTiles = tileRows(frontRows, legend, w, h);
        spawnList = new int[rows.size()][];
        rows.copyInto(spawnList);
        pathPoints = new int[pathList.size()][];
        pathList.copyInto(pathPoints);
        // Counts first so both home arrays get their exact size.
        int homes = 0;
        for (int i = 0; i < spawnList.length; i++) {
            if (spawnList[i][1] == 34 || spawnList[i][1] == 88) {
                homes++;
            }
        }
        homeXs = new int[homes];
        homeYs = new int[homes];
        for (int i = 0, k = 0; i < spawnList.length; i++) {
            if (spawnList[i][1] == 34 || spawnList[i][1] == 88) {
                // Homes come from [8]/[9], which equal the spawn x, y unless the item overrides
                // them.
                homeXs[k] = spawnList[i][8];
                homeYs[k++] = spawnList[i][9];
            }
        }
        for (int i = 0; i < trailX.length; i++) {
            trailX[i][0] = trailX[i][1] = trailY[i][0] = trailY[i][1] = 0;
        }
        for (int i = 0; i < objects.length; i++) {
            // Frees every row of the table; live objects of the previous stage are gone.
            objects[i][24] = 0;
        }
        for (int i = 0; i < slotActive.length; i++) {
            slotActive[i] = slotCleared[i] = switchOn[i] = switchUsed[i] = false;
        }
        activeObjectCount = spawnedCount = 0;
        // lastPosition equals the start, so the first sweep of the objects sees no hero motion.
        playerState[0] = startX << 8;
        playerState[1] = startY << 8;
        lastPosition[0] = startX;
        lastPosition[1] = startY;
        exitOpen = cameraLocked = bossActive = false;
        ready = kind = level = charge = 0;
        // The view is placed before the first spawnObjects, which spawns around it.
        followHero(false);
    }

    /** The space-separated numbers of s; "I=N" gives I and N. */
    static int[] parseNumbers(String s) {
        // A string of length n holds at most n numbers, so this array never overflows.
        int[] v = new int[s.length()];
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A '-' or a digit starts a number; '=' and any other character only separate numbers,
            // which is how "13=5" gives 13 and 5.
            if (c == '-' || c >= '0' && c <= '9') {
                int j = i + 1;
                while (j < s.length() && s.charAt(j) >= '0' && s.charAt(j) <= '9') {
                    j++;
                }
                v[n++] = Integer.parseInt(s.substring(i, j));
                // The loop's i++ then continues just after the number.
                i = j - 1;
            }
        }
        int[] r = new int[n];
        System.arraycopy(v, 0, r, 0, n);
        return r;
    }

    static int[][] tileRows(Vector rows, int[] legend, int w, int h) {
        // Rows or columns missing from the file stay 0, and characters of code 128 or more map to
        // 0.
        int[][] t = new int[h][w];
        for (int r = 0; r < h && r < rows.size(); r++) {
            String s = (String) rows.elementAt(r);
            for (int c = 0; c < w && c < s.length(); c++) {
                t[r][c] = s.charAt(c) < 128 ? legend[s.charAt(c)] : 0;
            }
        }
        return t;
    }

    /** Map size in px. */
    int mapWidth() {
        // Tiles are 16 px; the width comes from row 0, and tileRows gives every row the same
        // length.
        return stageTiles[0].length << 4;
    }

    int mapHeight() {
        return stageTiles.length << 4;
    }

    /** Empty: SpriteDrawer.drawLayers draws both tile layers of the stage files before the objects. */
    void drawBackLayer(boolean special) {
    }

    void drawForeLayer(Graphics g, boolean special) {
    }

    /** Camera on the hero, inside the map; it does not move while cameraLocked. */
    void updateView() {
        if (!cameraLocked) {
            // An auto-scrolling stage (mode 1) never lets the view move down.
            followHero(stageMode == 1);
        }
    }

    /** Centres the view on the hero within the map; upOnly keeps an auto-scrolled view from going down. */
    void followHero(boolean upOnly) {
        int top = viewOrigin[1];
        // Aims 20 px above the feet. For example, a hero at (500, 300) in a 2000x480 map with a
        // 240x240 view gives origin (380, 160).
        centreView(getPlayerX(), getPlayerY() - 20);
        if (upOnly && viewOrigin[1] > top) {
            viewOrigin[1] = top;
        }
    }

    /** Centres the view on world point (x, y) within the map. */
    void centreView(int x, int y) {
        // Clamped to the map. When the map is smaller than the view the upper bound is negative
        // and Math.max makes it 0.
        viewOrigin[0] = Math.max(0, Math.min(x - (viewWidth >> 1), mapWidth() - viewWidth));
        viewOrigin[1] = Math.max(0, Math.min(y - (viewHeight >> 1), mapHeight() - viewHeight));
    }

    /** stageMode 1: the view climbs one px a frame; at the top the exit of a stageKind 3 stage opens. */
    void updateAutoScroll() {
        // One px a frame until the top of the map.
        if (viewOrigin[1] > 0) {
            viewOrigin[1]--;
        } else if (stageKind == 3) {
            exitOpen = true;
        }
    }

    /** Skips to the next stage, as stage select steps to it. */
    void skipToNextStage() {
        skipStage = false;
        // Stage 2 wraps to 0 of the next world. From world 6, changeWorld gives world 0, stage 0.
        stageIndex = (stageIndex + 1) % 3;
        if (stageIndex == 0 || worldIndex == 6) {
            changeWorld(true);
        }
        if (worldIndex == 6) {
            stageIndex = 0;
        }
        // The stage's scroll mode and exit kind must be set before the load.
        stageMode = stageModes[worldIndex][stageIndex];
        stageKind = stageKinds[worldIndex][stageIndex];
        stageLoading = true;
        startLoading();
    }

    /** In a boss fight (bossActive) the view is placed on the boss row's home [8], [9], inside the map. */
    void updateCamera(int[] row) {
        if (bossActive) {
            centreView(row[8], row[9]);
        }
    }

    /**
     * A boss row before its exit locks the view on itself (updateCamera) once the hero's box (12 px
     * each side) is inside that view; the view's sides are then walls for the hero (wallAt).
     */
    boolean lockOnBoss(int[] row) {
        // Locks once the hero is within half a view less 12 px of the boss's home x; with a 240 px
        // view that is 107 px.
        if (!bossActive && Math.abs(getPlayerX() - row[8]) < (viewWidth >> 1) - 12) {
            bossActive = cameraLocked = true;
        }
        // Re-centres on every call, so after the lock the view stays on the home even while the
        // hero moves.
        updateCamera(row);
        return bossActive;
    }

    /** Tile of the collision layer at world px; 0 outside the map. */
    int tileAt(int x, int y) {
        // >> 4 turns px into tiles. Negative coordinates are tested first, because >> 4 keeps them
        // negative.
        int c = x >> 4, r = y >> 4;
        return x < 0 || y < 0 || r >= stageTiles.length || c >= stageTiles[r].length ? 0 : stageTiles[r][c];
    }

    boolean isSolid(int x, int y) {
        int t = tileAt(x, y);
        // Tiles 1..63 are solid; 0 and 64 and above are not.
        return t > 0 && t < 64;
    }

    /** Top of the ground at x within range of y: up out of solid tiles or down onto one; y if none. */
    int findGroundY(int x, int y, int range) {
        // Inside a solid tile it climbs 16 px at a time to the first tile top with open space
        // above it. For example, y 70 with open space at 63 gives 64.
        if (isSolid(x, y)) {
            for (int top = y & ~15; top >= y - range; top -= 16) {
                if (!isSolid(x, top - 1)) {
                    return top;
                }
            }
        } else {
            // Otherwise it searches down from the next tile boundary, for example 80, 96 and so on
            // from y 70, until range runs out.
            for (int top = (y & ~15) + 16; top <= y + range; top += 16) {
                if (isSolid(x, top)) {
                    return top;
                }
            }
        }
        return y;
    }

    /** A wall at the height h above the feet (x, y), or no ground, w px ahead (dir 0 left, 1 right). */
    boolean hitsWall(int x, int y, int w, int h, int dir) {
        // Probes 1 px past the half width w in the direction of travel.
        int ax = dir == 0 ? x - w - 1 : x + w + 1;
        // A wall at height h above the feet, or no floor just below the feet, both count as an
        // obstacle.
        return isSolid(ax, y - h) || !isSolid(ax, y + 1);
    }

    /** A floor walker at feet (row[2], row[3]) faces a wall or a drop on its side row[19]. */
    boolean hitsObstacle(int[] row) {
        return hitsWall(row[2], row[3], 12, 8, row[19]);
    }

    /** Farther than 128 px outside the view. */
    static boolean isOutOfRange(int x, int y) {
        // 128 px of margin on every side of the view.
        return x < viewOrigin[0] - 128 || x > viewOrigin[0] + viewWidth + 128 || y < viewOrigin[1] - 128 || y > viewOrigin[1] + viewHeight + 128;
    }

    boolean isOutOfView(int[] row) {
        return isOutOfRange(row[2], row[3]);
    }

    /** The map is drawn whole every frame, so a changed tile block needs no marking. */
    void markArea(int tx, int ty, int tw, int th) {
    }

    /** Ground y of the ending: the hero's feet, where it stands when the ending starts. */
    static int floorY() {
        return getPlayerY();
    }

    static int toScreen(int v) {
        return v;
    }

    static int getViewX() {
        return viewOrigin[0] + (viewWidth >> 1);
    }

    static int getViewY() {
        return viewOrigin[1] + (viewHeight >> 1);
    }

    // ================================================================ object table

    /**
     * Brings the spawn-list rows near the view into the object table: each slot once while it is
     * active, never again once cleared. Also recounts the live rows.
     */
    void spawnObjects() {
        // Counts the live rows again from scratch on every call.
        activeObjectCount = 0;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i][24] == 1) {
                activeObjectCount++;
            }
        }
        for (int s = 0; s < spawnList.length && s < slotActive.length; s++) {
            int[] e = spawnList[s];
            // A slot spawns only if it is neither live nor cleared and its position is within 64
            // px of the view.
            if (slotActive[s] || slotCleared[s] || e[2] < viewOrigin[0] - 64 || e[2] > viewOrigin[0] + viewWidth + 64
                    || e[3] < viewOrigin[1] - 64 || e[3] > viewOrigin[1] + viewHeight + 64) {
                continue;
            }
            int[] row = freeRow();
            if (row == null) {
                // With the table full the scan stops; the remaining slots try again on the next
                // call.
                return;
            }
            // Copies all 25 fields, so a reused row keeps nothing of its previous object.
            System.arraycopy(e, 0, row, 0, row.length);
            // Both fields carry the slot, which identifies the row later (for example
            // heroObjectIndex).
            row[20] = row[22] = s;
            row[24] = 1;
            slotActive[s] = true;
            activeObjectCount++;
        }
    }

    int[] freeRow() {
        for (int i = 0; i < objects.length; i++) {
            // Any row whose [24] is not 1 is free.
            if (objects[i][24] != 1) {
                return objects[i];
            }
        }
        return null;
    }

    /**
     * The ending's animals (only the ending calls this): animal type - 28 of image 100, which the
     * ending loads from animal.png and nothing else draws, at view x and world y, running b/100 px
     * a frame to the right (dir 1) or to the left (dir 0) and hopping along the ground. The stage
     * objects of types 28..34 would be wrong here: their images are released for the ending.
     */
    void spawnEndingAnimal(int type, int x, int y, int a, int b, int dir, int c) {
        // Turns the view x into a world x. b becomes the horizontal speed, signed by dir, a the
        // vertical speed, and the life is 240 frames. The [9] written afterwards replaces the
        // default image 148.
        addEffect(5, x + viewOrigin[0], y, dir == 1 ? b : -b, a, 240, type - 28, c)[9] = 100;
    }

    /** Frees a row; the live count drops after the moveSprites pass (spawnedCount), not during it. */
    void removeObject(int index) {
        // Only a live row is counted down, so freeing a row twice is harmless.
        if (objects[index][24] == 1) {
            objects[index][24] = 0;
            spawnedCount--;
        }
    }

    void removeCurrentObject() {
        for (int i = 0; i < objects.length; i++) {
            // Matches by array identity, not by contents.
            if (objects[i] == currentObject) {
                removeObject(i);
            }
        }
    }

    /**
     * n <= 0 returns every live row of the type; otherwise at most the first n in table order.
     */
    int[][] findObjects(int type, int n) {
        int found = 0;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i][24] == 1 && objects[i][1] == type) {
                found++;
            }
        }
        if (n > 0 && found > n) {
            found = n;
        }
        int[][] rows = new int[found][];
        for (int i = 0, k = 0; i < objects.length && k < found; i++) {
            if (objects[i][24] == 1 && objects[i][1] == type) {
                rows[k++] = objects[i];
            }
        }
        return rows;
    }

    /** Steps an enemy's phase timer [5] down and its walk counter [6] up. */
    static void tickActorTimer(int[] row) {
        // Called once per frame by the enemies that use these two counters.
        row[5]--;
        row[6]++;
    }

    /** The hero attacks while rolling or in the air. */
    static boolean heroAttacking() {
        return dragging || jumping;
    }

    /**
     * Enemy against hero at the end of its update: an attacking hero destroys it (puff, 100
     * points, rebound) and true is returned; otherwise a touch hurts the hero.
     */
    boolean checkActorHit(int[] row) {
        // A row with [0] at 0 or below is already destroyed. The enemy's box has a half size of 12
        // x 12.
        if (row[0] <= 0 || checkPlayerOverlap(row[2], row[3], 12, 12, false) == 0) {
            return false;
        }
        // boxInvincible destroys on touch; the blink after a hurt (plain invincible) does not.
        if (heroAttacking() || boxInvincible) {
            row[0] = 0;
            score += 100;
            spawnEffect(1, row[2], row[3], 0, 0, 0, 0);
            // A falling hero rebounds at the same speed: 800 becomes -800.
            if (playerState[5] > 0) {
                playerState[5] = -playerState[5];
            }
            return true;
        }
        onHit();
        return false;
    }

    boolean isNear(int[] row, int rx, int ry) {
        // Both distances are measured from the hero's feet.
        return Math.abs(getPlayerX() - row[2]) < rx && Math.abs(getPlayerY() - row[3]) < ry;
    }

    /** Floor walker of height h: keeps its feet on the ground under it. */
    void keepWalkerOnGround(int[] row, int h) {
        // Searches h px up or down from the current feet y.
        row[3] = findGroundY(row[2], row[3], h);
    }

    /** A blocked or tired floor walker turns round. */
    static void turnWalker(int[] row) {
        row[19] = row[19] == 0 ? 1 : 0;
    }

    /** The hero touched the active (spiked) face of a type-9 object. */
    void onHeroContact() {
        onHit();
    }

    /** The hero stands on a type-54 platform this frame. */
    void onStandOn(int x, int y, int variant) {
        onPlatform = true;
    }

    void onStandOff(int x, int y, int variant) {
    }

    /**
     * Gives the content of a broken type-43 box: 1 and 6 ten rings, 2 speed, 3 shield, 4
     * invincibility, 5 a life. The icon rises from the box (drawItems).
     */
    void giveBoxContent(int kind) {
        switch (kind) {
            case 2:
                // 600 frames of boost.
                boostTimer = 600;
                maxSpeed = 2560;
                acceleration = 24;
                break;
            case 3:
                hasShield = true;
                break;
            case 4:
                // boxInvincible must be set after setInvincible, because setInvincible only ever
                // clears it.
                invincibleTimer = 600;
                setInvincible(true);
                boxInvincible = true;
                break;
            case 5:
                lives++;
                break;
            default:
                coins += 10;
                break;
        }
        // The icon rises 1 px a frame for 48 frames, showing the content kind.
        spawnEffect(2, currentObject[2], currentObject[3], 0, -100, kind, 0);
    }

    void playTrack(int id, boolean once) {
        if (soundPlayer != null) {
            // once = true plays the track without looping.
            soundPlayer.play(id, 1, once);
        }
    }

    /** End of the goal or capsule sequence: the stage is cleared. */
    void finish() {
        // Treated as a normal clear (how 0), so nextStage follows.
        completeStage(0);
    }

    /** Empty: only updateObjectState calls it, and nothing calls that. */
    void updateObject() {
    }

    /** Before a boss row is drawn: the hover bob of a boss in the fight. */
    void bobBoss(int[] row) {
        if (row[14] == 2) {
            // Bobs up to 4 px above and below the home y, with a 45-frame period (8 degrees a
            // frame).
            row[3] = row[9] + sin(frameCounter * 8) * 4 / 100;
        }
    }

    /** After the type-145 arena is drawn: the arena's own hit blink. */
    void drawArenaHitBlink() {
        // Blinks on even frames while the boss is immune after a hit. The region is the same 32x32
        // cell as frame 4 of set 148.
        if (charge > 0 && (frameCounter & 1) == 0) {
            drawRegion(148, 0, 16, 32, 32, 0, currentObject[2], currentObject[3]);
        }
    }

    static int scaleByPhase(int phase) {
        return phase;
    }

    // ---------------------------------------------------------------- update routines the object dispatcher names

    /** Type 135: the boss that fires at the hero (drawn as kinds 7, 5 and 6). */
    void updateShootingBoss() {
        // The boss logic depends only on the type passed.
        updateBoss(currentObject, 135);
    }

    /** Type 125: the boss with the swinging arm (drawn as kinds 4, 0 and 2). */
    void updateArmBoss() {
        updateBoss(currentObject, 125);
    }

    /**
     * A boss, row [14] its phase: 0 waits for the hero near home [8] (lockOnBoss), 1 comes down
     * 96 px, 2 fights until [0] hits are taken, 3 explodes for 120 frames, 4 flies off, 5 done.
     * The view stays locked on it from 1 to 3 (locked again when a respawned hero comes back).
     * ready, kind, level, charge, variant, extent, armAngle and bossAttackState tell drawBoss what
     * to draw.
     */
    void updateBoss(int[] row, int type) {
        // The position before this frame's move, so hitBoss can sweep from it.
        row[6] = row[2];
        row[7] = row[3];
        // Counts down the 32 immune frames that hitBoss sets.
        if (charge > 0) {
            charge--;
        }
        // Phases 4 and 5 no longer lock the view.
        boolean locked = row[14] < 4 && lockOnBoss(row);
        switch (row[14]) {
            case 0:
                ready = 0;
                if (locked) {
                    row[14] = 1;
                    row[5] = 0;
                    // The boss takes 8 hits.
                    row[0] = 8;
                    row[21] = 1;
                    ready = 2;
                }
                return;
            case 1:
                kind = type == 125 ? 4 : 7;
                // Comes down 2 px a frame: from 96 px above home at step 0 to 2 px above at step
                // 47, then it fights.
                row[3] = row[9] - 96 + row[5] * 2;
                if (++row[5] >= 48) {
                    row[14] = 2;
                }
                return;
            case 2:
                // 1 when the hero is to the right of the boss.
                level = getPlayerX() > row[2] ? 1 : 0;
                // Sways up to 64 px either side of home, with a 180-frame period.
                row[2] = row[8] + sin(frameCounter * 2) * 64 / 100;
                // Switches every 32 frames.
                variant = frameCounter >> 5 & 1;
                bossAttackState = 0;
                if (type == 125) {
                    kind = (frameCounter >> 7 & 1) * 2;
                    // The arm boss's attack state steps through 0, 2, 3, 4 every 64 frames, and
                    // its body group switches between 0 and 2 every 128 frames.
                    bossAttackState = new int[] {0, 2, 3, 4}[(frameCounter >> 6) % 4];
                    int t = frameCounter & 63;
                    // The arm reaches out only in state 0: 3 * min(t, 64 - t) goes from 0 to 96 px
                    // at t = 32 and back to 0.
                    extent = bossAttackState == 0 ? 3 * Math.min(t, 64 - t) : 0;
                    armAngle = frameCounter * 600;
                    // The arm's head, where drawRadialBurst puts it.
                    int swing = 180 + sin(armAngle / 100) * 90 / 100;
                    int off = spriteFrames[120][15][4];
                    // The head lies extent px from the arm's pivot, and the pivot's x offset is
                    // mirrored by facing.
                    int hx = row[2] + (level == 1 ? -off : off) + sin(swing) * extent / 100;
                    int hy = row[3] + spriteFrames[120][15][5] + cos(swing) * extent / 100;
                    // Only an arm reaching more than 16 px out can hurt the hero.
                    if (extent > 16 && checkPlayerOverlap(hx, hy, 12, 12, false) != 0) {
                        onHit();
                    }
                } else {
                    kind = 5 + (frameCounter >> 6 & 1);
                    // Fires once every 64 frames, at t = 32. The ball leaves 30 degrees to the
                    // right of straight up (330 to the left) at 3 px a frame, then kind 10 falls.
                    if ((frameCounter & 63) == 32) {
                        spawnProjectile(10, row[2], row[3], level == 1 ? 30 : 330, 300, 0);
                    }
                }
                // The kill is checked right after the hit that takes [0] to 0.
                if (hitBoss(row, row[6], row[7], 20) && row[0] <= 0) {
                    row[14] = 3;
                    // 120 frames of explosion and 1000 points.
                    row[5] = 120;
                    score += 1000;
                }
                return;
            case 3:
                kind = type == 125 ? 3 : 11;
                bossAttackState = 1;
                if (--row[5] <= 0) {
                    row[14] = 4;
                    // The camera is freed once the explosion ends.
                    bossActive = cameraLocked = false;
                }
                return;
            case 4:
                // Changes every 8 frames through kinds 8, 9, 10.
                kind = 8 + (frameCounter >> 3) % 3;
                // Flies 3 px right and 1 px up a frame until it is 128 px outside the view.
                row[2] += 3;
                row[3] -= 1;
                if (isOutOfView(row)) {
                    row[14] = 5;
                    ready = 0;
                }
                return;
        }
    }

    /**
     * The hero against a boss box of half size 24 x hh that moved from (oldX, oldY): a stomp or
     * an attack, while the boss is not blinking (charge), takes one of its hits [0], bounces the
     * hero off and returns true; any other touch hurts the hero.
     */
    boolean hitBoss(int[] row, int oldX, int oldY, int hh) {
        int c = checkPlayerCollision(row[2], row[3], oldX, oldY, 24, hh);
        // No touch, or a boss still blinking, does nothing.
        if (c < 0 || charge != 0) {
            return false;
        }
        // c 0 means the hero came from above: a stomp counts even without an attack.
        if (heroAttacking() || c == 0) {
            charge = 32;
            // The hero bounces up at 4 px a frame, and its ground speed reverses.
            playerState[5] = -1024;
            playerState[10] = -playerState[10];
            row[0]--;
            return true;
        }
        onHit();
        return false;
    }

    /** Type 47: a bonus the hero takes once; it raises upgradeLevel (only runs below 6). */
    void addUpgrade() {
        // A 24x24 box around the bonus.
        if (checkPlayerOverlap(currentObject[2], currentObject[3], 12, 12, false) != 0) {
            upgradeLevel++;
            // [0] at 0 marks the bonus as taken.
            currentObject[0] = 0;
            spawnEffect(1, currentObject[2], currentObject[3], 0, 0, 0, 0);
            playTrack(7, true);
        }
    }

    /**
     * Type 81: a floor button 32x8. Standing on it holds switchOn[[4]] and latches
     * switchUsed[[4]]; [15] is its frame (1 pressed).
     */
    void updateSwitch() {
        int[] row = currentObject;
        // A static box (old position = new) with a half size of 16 x 4.
        int c = checkPlayerCollision(row[2], row[3], row[2], row[3], 16, 4);
        if (c == 0) {
            // Puts the feet on the box's top, 4 px above its centre.
            playerState[1] = row[3] - 4 << 8;
            landHero(row[2], 16);
            setHeroPlatform(row[22]);
        }
        row[15] = c == 0 ? 1 : 0;
        // switchOn follows the current contact every frame; switchUsed, once set, is never cleared
        // here.
        switchOn[row[4]] = c == 0;
        switchUsed[row[4]] |= c == 0;
        // Only this switch's own row releases the hero's standing flag, so leaving another
        // platform does not clear it.
        if (heroOnObject && heroObjectIndex == row[20] && c != 0) {
            heroOnObject = false;
        }
    }

    /**
     * Type 84: the solid props drawObject draws: variants 0 and 7 a 16x32 post, 8 a 48x16 log
     * centred 8 px left; the hero can stand on them. The other variants are scenery.
     */
    void updatePlatform() {
        int[] row = currentObject;
        // The posts use half 8 x 16, a 16x32 box.
        int v = row[4], x = row[2], hw = 8, hh = 16;
        if (v == 8) {
            // The log's box is centred 8 px left with half 24 x 8, a 48x16 box.
            x -= 8;
            hw = 24;
            hh = 8;
        } else if (v != 0 && v != 7) {
            return;
        }
        int c = checkPlayerCollision(x, row[3], x, row[3], hw, hh);
        if (c == 0) {
            // Puts the feet on the top of whichever box applies.
            playerState[1] = row[3] - hh << 8;
            landHero(x, hw);
            setHeroPlatform(row[22]);
        } else if (c == 1 || c == 2) {
            // pushHeroAside measures from row[2]; the log's box is centred at x, 8 px left of it.
            pushHeroAside(c == 1 ? 1 : 0, c == 1 ? hw + row[2] - x : hw - row[2] + x);
        }
        if (heroOnObject && heroObjectIndex == row[20] && c != 0) {
            heroOnObject = false;
        }
    }

    // ---------------------------------------------------------------- draw routines the object dispatcher names

    /** Enemies and props with no drawer of their own: frame [15] of sprite set [1], facing [19]. */
    void drawEffectSprite(int type) {
        // [19] non-zero draws the sprite mirrored.
        drawBar(currentObject[2], currentObject[3], type, currentObject[15], transforms[currentObject[19] == 0 ? 0 : 4]);
    }

    /**
     * Type 25: variants 1 and 2 a 128x24 block shown while it is solid; the others a 32x14 flap
     * that turns through frames 1..7 of its cycle [13] and lies flat (frame 0) otherwise.
     */
    void drawFlapOrBlock() {
        int[] row = currentObject;
        if (row[4] == 1 || row[4] == 2) {
            // Visible for 120 frames, hidden for 120, on a 240-frame cycle.
            if (frameCounter / 30 / 4 % 2 == 0) {
                drawRegion(25, 0, 0, 128, 24, 0, row[2], row[3]);
            }
        } else {
            // Source cells are 14 px apart from y 24; a cycle value past 7 shows the flat frame 0.
            int f = row[13] > 7 ? 0 : row[13];
            drawRegion(25, 0, 24 + 14 * f, 32, 14, 0, row[2], row[3]);
        }
    }

    /** Type 47: the bonus, turning through 4 frames. */
    void drawUpgrade() {
        // Turns to the next frame every 4 frames.
        drawBar(currentObject[2], currentObject[3], 47, frameCounter >> 2 & 3, 0);
    }

    /** Overlay frame id of the boss vehicle 147 at x, y (flip 1 mirrors it). */
    void drawBossOverlay(int id, int x, int y, int flip) {
        drawBar(x, y, 147, id, transforms[flip == 1 ? 4 : 0]);
    }

    /** The type-55 capsule opens: three animals of image id hop out of x, y. */
    void releaseAnimals(int x, int y, int id) {
        // The three animals leave at -1, 0 and 1 px a frame sideways, 4 px a frame upward, and
        // live 90 frames.
        for (int i = -1; i <= 1; i++) {
            addEffect(5, x, y, i * 100, -400, 90, 0, 0)[9] = id;
        }
    }

    // ================================================================ hero

    /** Hero physics in 1/256 px: gravity, jump speed, the speed a released jump is cut to, deceleration, fall cap. */
    static final int GRAVITY = 56, JUMP_SPEED = -1664, JUMP_CUT = -1024, DECELERATION = 128, MAX_FALL = 4096;

    /**
     * Hurt (thrown back until it lands), pushing a face, invincible (the blink after a hurt, or a
     * box's); boxInvincible: the box's (content 4), which alone destroys what the hero touches.
     */
    boolean hurt, pushing, invincible, boxInvincible;
    /** The hero stood on the tiles or on an object when this frame began. */
    boolean wasStanding;
    /**
     * deathTimer counts frames since death; heroFrame advances with speed to pick the run frames.
     */
    int deathTimer, heroFrame;
    /** Stage (worldIndex * 3 + stageIndex) the hero was set up for; -1 sets it up again. */
    int heroStage = -1;
    /**
     * Loaded on the first drawPlayer call.
     */
    static javax.microedition.lcdui.Image heroImage;

    static int getPlayerX() {
        // The arithmetic shift rounds toward negative infinity, so sub-pixels never round up.
        return playerState[0] >> 8;
    }

    static int getPlayerY() {
        return playerState[1] >> 8;
    }

    /** Hero x in view px. */
    static int playerScreenX() {
        return getPlayerX() - viewOrigin[0];
    }

    static int heroHalfHeight() {
        // The body is 24 px tall rolled or crouched and 40 px standing.
        return dragging || crouching ? 12 : 20;
    }

    /** A solid tile under one of the hero's feet at row y. */
    boolean groundAt(int x, int y) {
        // Probes 9 px either side of the centre, so standing on an edge still counts.
        return isSolid(x - 9, y) || isSolid(x + 9, y);
    }

    /** A solid tile in the column x across the hero's body (feet at y); the map's sides are walls. */
    boolean wallAt(int x, int y) {
        int hh = heroHalfHeight();
        // Probes 4 px above the feet, at half height and near the top of the body. In a boss fight
        // the edges of the view are walls too.
        return x < 0 || x >= mapWidth() || bossActive && (x < viewOrigin[0] || x >= viewOrigin[0] + viewWidth) || isSolid(x, y - 4) || isSolid(x, y - hh) || isSolid(x, y - 2 * hh + 2);
    }

    /** Stage start: the start point is the respawn point, and rings, clock and air start over. */
    void startHero() {
        heroStage = worldIndex * 3 + stageIndex;
        // The stage start becomes the respawn point.
        targetX = getPlayerX();
        targetY = getPlayerY();
        coins = previousCoins = 0;
        clockSeconds = clockMinutes = 0;
        timerFrozen = false;
        gameOver = false;
        hudVisible = timerActive = true;
        resetHero();
    }

    /** Hero at rest, alive, with no contact or timers. */
    void resetHero() {
        // Starts at index 2, so the position in [0] and [1] survives.
        for (int i = 2; i < playerState.length; i++) {
            playerState[i] = 0;
        }
        playerDead = hurt = pushing = invincible = boxInvincible = false;
        jumping = bounceJump = crouching = dragging = grounded = false;
        heroOnObject = false;
        invincibleTimer = boostTimer = controlLockTimer = 0;
        deathTimer = 0;
        // 1925 frames of air, the same value that updateHud restores at the surface.
        timeLeft = 1925;
    }

    /**
     * Input and movement before the object pass, so the objects sweep the hero from lastPosition
     * to here: run, jump, gravity, then walls, ground and ceiling of the tiles.
     */
    void prepareFrame() {
        // A new stage, or heroStage -1, sets the hero up again.
        if (heroStage != worldIndex * 3 + stageIndex) {
            startHero();
        }
        if (playerDead) {
            return;
        }
        // A carrier (type 53) moves the hero itself and sets frozen and gravityOn every frame it
        // carries; when it lets go, gravity and the hero's own box come back.
        if (frozen) {
            frozen = false;
            return;
        }
        if (!gravityOn) {
            gravityOn = true;
            dragging = false;
        }
        int[] p = playerState;
        // Keys count only when not locked and not hurt; the scripted holdingLeft and holdingRight
        // bypass both checks.
        boolean free = !inputLocked && !hurt;
        boolean left = holdingLeft || free && controlLockTimer <= 0 && keyDown[3];
        boolean right = holdingRight || free && controlLockTimer <= 0 && keyDown[4];
        boolean jump = free && keyDown[0];
        if (controlLockTimer > 0) {
            controlLockTimer--;
        }
        // Also kept in wasStanding, which landHero and updateHeroGround use later in the frame.
        boolean standing = wasStanding = grounded || heroOnObject;
        pushing = false;
        if (standing) {
            int speed = p[10];
            if (left && !right) {
                // Pressing against the motion brakes by 128; otherwise the speed grows by
                // acceleration up to maxSpeed, but a speed already beyond the limit is kept. From
                // 0 it gives -12; -2000 stays -2000.
                speed = speed > 0 ? speed - DECELERATION : Math.max(speed - acceleration, Math.min(speed, -maxSpeed));
            } else if (right && !left) {
                speed = speed < 0 ? speed + DECELERATION : Math.min(speed + acceleration, Math.max(speed, maxSpeed));
            } else if (!inputLocked) {
                // No input slows the hero by acceleration to 0. Under inputLocked, with no
                // scripted direction, the speed is kept instead.
                speed = speed > 0 ? Math.max(0, speed - acceleration) : Math.min(0, speed + acceleration);
            }
            p[10] = p[3] = speed;
            // Crouching needs down held with no direction and less than 1 px a frame of speed.
            crouching = free && keyDown[1] && !left && !right && Math.abs(speed) < 256;
            // A jump needs a fresh press; a key held since the last jump does nothing.
            if (jump && !holdingJump) {
                p[5] = JUMP_SPEED;
                // The jump rolls the hero up: the small box (a spring launch unrolls it).
                jumping = crouching = true;
                grounded = bounceJump = false;
                heroOnObject = false;
                standing = false;
            }
        } else {
            // Air control is twice the ground acceleration but never passes maxSpeed.
            if (left && !right && p[3] > -maxSpeed) {
                p[3] = Math.max(p[3] - 2 * acceleration, -maxSpeed);
            } else if (right && !left && p[3] < maxSpeed) {
                p[3] = Math.min(p[3] + 2 * acceleration, maxSpeed);
            }
            // A jump let go early is cut short (not a spring's bounce).
            if (jumping && !bounceJump && !keyDown[0] && p[5] < JUMP_CUT) {
                p[5] = JUMP_CUT;
            }
        }
        // Remembered for the fresh-press test of the next frame.
        holdingJump = keyDown[0];
        if (heroOnObject && p[5] >= 0) {
            // Standing on an object, the hero presses 1 px into it, so the object's sweep finds it
            // on top again and sets it back.
            p[5] = 256;
        } else if (!groundAt(getPlayerX(), getPlayerY()) || p[5] < 0) {
            // Gravity acts when there is no ground under the feet or the hero is rising, and the
            // fall is capped at 16 px a frame.
            p[5] = Math.min(p[5] + GRAVITY, MAX_FALL);
        }
        // Facing changes only when exactly one direction is held: 1 left, 0 right.
        if (left != right) {
            p[12] = left ? 1 : 0;
        }
        moveHero(p[3], p[5]);
    }

    /** Moves the hero by (dx, dy) in 1/256 px, one pixel at a time against the tiles. */
    void moveHero(int dx, int dy) {
        int[] p = playerState;
        // The horizontal move is checked pixel by pixel; each step probes 13 px ahead of the
        // centre.
        int x = p[0] >> 8, to = p[0] + dx >> 8, dir = dx < 0 ? -1 : 1;
        p[0] += dx;
        for (int nx = x; nx != to; nx += dir) {
            if (wallAt(nx + dir + dir * 12, getPlayerY())) {
                // Stops at the last free pixel. The sub-pixel is set to that pixel's leading edge
                // (0 when moving left, 255 when moving right), and the speed drops to 0.
                p[0] = nx << 8 | (dir < 0 ? 0 : 255);
                p[3] = p[10] = 0;
                break;
            }
        }
        x = getPlayerX();
        int y = p[1] >> 8;
        to = p[1] + dy >> 8;
        boolean wasGrounded = grounded;
        p[1] += dy;
        grounded = false;
        // A fall checks every row from the current feet down to the target and lands on the first
        // one with ground.
        if (dy >= 0) {
            for (int ny = y; ny <= to; ny++) {
                if (groundAt(x, ny)) {
                    p[1] = ny << 8;
                    landOnGround(wasGrounded);
                    break;
                }
            }
        } else {
            // A rise checks for a ceiling at the top of the body on every row, and stops one px
            // below it with the vertical speed zeroed.
            int bodyHeight = 2 * heroHalfHeight();
            for (int ny = y - 1; ny >= to; ny--) {
                if (groundAt(x, ny - bodyHeight)) {
                    p[1] = ny + 1 << 8;
                    p[5] = 0;
                    break;
                }
            }
        }
    }

    void landOnGround(boolean wasGrounded) {
        // A landing from the air turns the horizontal air speed into ground speed and ends any
        // crouch.
        if (!wasGrounded) {
            playerState[10] = playerState[3];
            crouching = false;
        }
        playerState[5] = 0;
        grounded = true;
        jumping = bounceJump = false;
    }

    /** After the object pass: walls, standing, falling out, the end of a hurt, facing and frame. */
    void updateHero() {
        if (frozen) {
            return;
        }
        // Walls first, so the ground check below uses the corrected x.
        pushHeroOutOfWalls();
        updateHeroGround();
        endHurtOnLanding();
        updateHeroFacing();
    }

    /** Puts the hero back out of a wall that an object pushed it into. */
    void pushHeroOutOfWalls() {
        int y = getPlayerY();
        // At most 16 px each way, and only when one side is blocked and the other is free.
        for (int i = 0; i < 16 && wallAt(getPlayerX() + 12, y) && !wallAt(getPlayerX() - 12, y); i++) {
            playerState[0] -= 256;
        }
        for (int i = 0; i < 16 && wallAt(getPlayerX() - 12, y) && !wallAt(getPlayerX() + 12, y); i++) {
            playerState[0] += 256;
        }
    }

    /** Standing on an object counts as ground; below the view is a fall out of the stage. */
    void updateHeroGround() {
        if (heroOnObject) {
            // Standing on an object counts as a landing, which clears jumping and the fall speed.
            if (!grounded) {
                landOnGround(wasStanding);
            }
        } else if (groundAt(getPlayerX(), getPlayerY()) && playerState[5] >= 0) {
            landOnGround(grounded);
        }
        // The hero dies once the top of its body is 32 px below the bottom of the view.
        if (getPlayerY() - 2 * heroHalfHeight() > viewOrigin[1] + viewHeight + 32) {
            killHero();
        }
    }

    /** A hurt ends when the hero stands again. */
    void endHurtOnLanding() {
        if (hurt && grounded) {
            hurt = false;
            playerState[3] = playerState[10] = 0;
        }
    }

    /** Facing follows the speed; the frame counter runs with it. */
    void updateHeroFacing() {
        // Ground speed while standing, air speed otherwise.
        int speed = grounded ? playerState[10] : playerState[3];
        if (speed != 0 && !hurt) {
            playerState[12] = speed < 0 ? 1 : 0;
        }
        // Advances 1 plus |speed| / 512 a frame; at 1536 it advances 4, so drawPlayer's 8-unit run
        // frames change every 2 frames.
        heroFrame += 1 + Math.abs(speed >> 9);
    }

    /**
     * The dying hero jumps up and falls off the screen; then respawn, or game over. The view goes
     * back to the respawned hero: an auto-scrolled view only climbs, and would leave it below.
     */
    void updateHeroDeath() {
        // The body hangs for 12 frames, then falls under gravity.
        deathTimer++;
        if (deathTimer > 12) {
            playerState[5] = Math.min(playerState[5] + GRAVITY, MAX_FALL);
            playerState[1] += playerState[5];
        }
        if (gameOver) {
            // After 150 frames of game over the score is kept and stage select opens; heroStage -1
            // sets the hero up again on the next play.
            if (deathTimer > 150) {
                heroStage = -1;
                savedScore = score;
                enterState(3);
            }
        } else if (deathTimer > 90) {
            // After 90 frames the hero respawns at the stored target with rings and clock reset,
            // and any boss lock is released.
            playerState[0] = targetX << 8;
            playerState[1] = targetY << 8;
            resetHero();
            bossActive = cameraLocked = false;
            followHero(false);
            coins = previousCoins = 0;
            clockSeconds = clockMinutes = 0;
            needsFullRedraw = true;
        }
    }

    void killHero() {
        // Dying only once: further calls during the death do nothing.
        if (!playerDead) {
            playerDead = true;
            lives--;
            deathTimer = 0;
            hurt = invincible = false;
            playerState[3] = playerState[10] = 0;
            // Jumps up at 7 px a frame.
            playerState[5] = -1792;
            heroOnObject = false;
        }
    }

    /** A hurt marked by onHit this frame: the hero loses its rings and is thrown back, or dies without rings. */
    void applyHit() {
        hitPending = false;
        // A dead, already hurt or invincible hero ignores the hit.
        if (playerDead || hurt || invincible) {
            return;
        }
        // Without rings the hit kills.
        if (coins <= 0) {
            killHero();
            return;
        }
        coins = 0;
        hurt = true;
        setInvincible(true);
        invincibleTimer = 120;
        // Thrown 2 px a frame away from the facing: a hero facing right (0) goes left.
        playerState[3] = playerState[10] = playerState[12] == 0 ? -512 : 512;
        playerState[5] = -1024;
        grounded = jumping = crouching = heroOnObject = wasStanding = false;
    }

    /** Invincibility (after a hurt, or a box's); it ends when invincibleTimer runs out (and on resume). */
    void setInvincible(boolean on) {
        invincible = on;
        // Turning invincibility off clears the box's invincibility too; turning it on leaves
        // boxInvincible as it was.
        boxInvincible &= on;
    }

    /**
     * Sweeps the hero box against a box of half size (halfW, halfH) centred at (x, y) that moved
     * from (oldX, oldY). -1 none, 0 hero on top, 1 at its left face, 2 at its right face, 3 below,
     * 4 other overlap.
     */
    static int checkPlayerCollision(int x, int y, int oldX, int oldY, int halfW, int halfH) {
        int hh = heroHalfHeight();
        // Uses the centre of the hero's body (feet minus half height), now and at lastPosition.
        return sweepTest(getPlayerX(), getPlayerY() - hh, lastPosition[0], lastPosition[1] - hh, 12, hh, x, y, oldX, oldY, halfW, halfH);
    }

    /**
     * Hero box (centre now and before, half sizes) against an object box (the same). Touching from
     * above counts, so a hero standing still on the box keeps getting 0. The side is where the
     * hero was against the box before: 0 above, 3 below, 1 left, 2 right, 4 already inside.
     */
    static int sweepTest(int hx, int hy, int hox, int hoy, int hhw, int hhh, int ox, int oy, int oox, int ooy, int ohw, int ohh) {
        // The y test uses > so boxes that only touch still overlap: a hero standing exactly on top
        // is found.
        if (Math.abs(hx - ox) >= hhw + ohw || Math.abs(hy - oy) > hhh + ohh) {
            return -1;
        }
        // The previous offset between the two centres decides the side.
        int px = hox - oox, py = hoy - ooy;
        // Before the move the hero was wholly above the box.
        if (py + hhh <= -ohh) {
            return 0;
        }
        if (py - hhh >= ohh) {
            return 3;
        }
        if (px + hhw <= -ohw) {
            return 1;
        }
        if (px - hhw >= ohw) {
            return 2;
        }
        return 4;
    }

    int checkPlayerOverlap(int x, int y, int halfW, int halfH, boolean small) {
        int hh = heroHalfHeight();
        // Unlike sweepTest, boxes that only touch do not overlap here.
        return Math.abs(getPlayerX() - x) < 12 + halfW && Math.abs(getPlayerY() - hh - y) < hh + halfH ? 1 : 0;
    }

    /** The hero stands on a surface (the caller has set its feet): no fall, on the ground. */
    void landHero(int x, int halfW) {
        // x and halfW are not used; the caller has already placed the feet.
        landOnGround(wasStanding);
    }

    void setHeroPlatform(int id) {
        heroOnObject = true;
        heroObjectIndex = id;
    }

    /** Side 1: against the left face of the current row; side 0: its right face; any side stops the run. */
    void pushHeroAside(int side, int halfW) {
        if (side == 1) {
            // Puts the hero's right edge (12 px from its centre) on the box's left face.
            playerState[0] = currentObject[2] - halfW - 12 << 8;
        } else if (side == 0) {
            // The extra px keeps the hero's left edge just clear of the right face.
            playerState[0] = currentObject[2] + halfW + 12 + 1 << 8;
        } else if (side == 2) {
            // The type-53 carrier: the hero reaches the x of its current waypoint and stops there.
            playerState[0] = waypoints[currentObject[4]][(currentObject[10] - 1) * 2] << 8;
            currentObject[11] = 0;
        }
        // Any push stops the ground run.
        playerState[10] = 0;
    }

    /** The hero presses into a face toward which its key is held: it stops and pushes. */
    void pushAgainst() {
        playerState[3] = playerState[10] = 0;
        pushing = true;
    }

    void bumpHead() {
        // Only a rising hero is stopped; a falling one keeps its speed.
        if (playerState[5] < 0) {
            playerState[5] = 0;
        }
    }

    /** Marks a hurt; applyHit acts on it once after the object pass. */
    void onHit() {
        hitPending = true;
    }

    static int speedPercent(int level) {
        return -100;
    }

    // ================================================================ HUD, clock, score

    /** Per gameplay frame: the air countdown under water, the status bar. */
    void updateHud() {
        // Air runs down only in water stages (type 1), while the top of the body is below the
        // surface.
        if (stageType == 1 && !playerDead) {
            if (getPlayerY() - 2 * heroHalfHeight() > surfaceY) {
                timeLeft--;
                // The warning comes in alternate 55-frame bands once fewer than 550 frames are
                // left (10 bands of the 35 that make up 1925).
                if (timeLeft < 550 && timeLeft / 55 % 2 == 0) {
                    warningPending = true;
                }
                if (timeLeft <= 0) {
                    killHero();
                }
            } else {
                timeLeft = 1925;
            }
        }
        // The status bar is repainted only when the ring count changed.
        if (coins != previousCoins) {
            statusDirty = true;
        }
    }

    /** Lives at the bottom of the view; game over over the scene. */
    void drawHud() {
        if (!hudVisible) {
            return;
        }
        Graphics g = graphics;
        // The game-over text sits 10 px below the middle of the view.
        int cx = viewWidth >> 1, top = viewTop + (viewHeight >> 1) - 30;
        g.setColor(0xffffff);
        g.drawString("x " + lives, 4, viewTop + viewHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        if (gameOver) {
            g.drawString("GAME OVER", cx, top + 20, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Top bar: score, clock and rings (the ring count blinks red at 0). */
    void paintStatusBar() {
        Graphics g = graphics;
        // Clipped to the status bar, and the clip is restored below.
        g.setClip(0, 0, screenWidth, viewTop);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, viewTop);
        if (hudVisible) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0xffffff);
            g.drawString("SCORE " + score, 2, 2, Graphics.TOP | Graphics.LEFT);
            // Seconds are zero-padded: 1 minute 5 seconds shows as 1:05.
            g.drawString("TIME " + clockMinutes + (clockSeconds < 10 ? ":0" : ":") + clockSeconds, screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
            // At 0 rings the count switches between red and white every 8 frames.
            g.setColor(coins == 0 && (frameCounter & 8) != 0 ? 0xff0000 : 0xffffff);
            g.drawString("RINGS " + coins, screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        statusDirty = false;
    }

    /** The clock stands at 9:59: time over takes a life. */
    void onTimeUp() {
        killHero();
    }

    /** The HUD is off in the ending; the panel, when shown, blanks the bars above and below the view. */
    void drawEndingHud() {
        // Only the panel needs the bars blanked.
        if (panelVisible) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, viewTop);
            graphics.fillRect(0, viewTop + viewHeight, screenWidth, screenHeight - viewTop - viewHeight);
        }
    }

    void drawAirCountdown(int x, int y, int n, int k) {
        graphics.setColor(0xffffff);
        // y is in view coordinates; viewTop is added.
        graphics.drawString(Integer.toString(n), x, y + viewTop, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The hero from /hero.png, frames 32x48 across: 0 stand, 1-3 run, 4 jump, 5 hurt, 6 dead,
     * 7 crouch, 8 push; mirrored when it faces left, blinking while invincible after a hurt.
     */
    void drawPlayer() {
        if (heroImage == null) {
            heroImage = loadImage("/hero.png");
        }
        // Skips drawing on alternate pairs of frames while invincible, which makes the hero blink.
        if (invincible && !playerDead && (frameCounter & 2) != 0) {
            return;
        }
        // Checks run in priority order: dead, hurt, in the air, crouching, pushing, standing
        // still, then the three run frames.
        int frame = playerDead ? 6 : hurt ? 5 : !grounded ? 4 : crouching ? 7 : pushing ? 8
                : playerState[10] == 0 ? 0 : 1 + (heroFrame >> 3) % 3;
        // Drawn from the feet, centred on x and anchored at the bottom; it is mirrored when it
        // faces left (1).
        blit(heroImage, frame * 32, 0, 32, 48, transforms[playerState[12] == 1 ? 4 : 0],
                getPlayerX() - viewOrigin[0], getPlayerY() - viewOrigin[1] + viewTop, Graphics.BOTTOM | Graphics.HCENTER);
    }

    // ================================================================ effects, particles, projectiles

    /**
     * Effects and projectiles, one row each: [0] kind (0 = free), [1]/[2] x/y and [3]/[4] speed in
     * 1/100 px, [5] age, [6] life in frames, [7] frame or content, [8] length (kind 20), [9] image.
     * Kinds: 1 puff, 2 box content rising, 3 bomb blast, 5 freed animal, 16/21 shots, 20 jet;
     * projectiles 10 turret ball, 12 spinner shot, 13 shrapnel, 14 chain link, 24 wall debris.
     */
    int[][] effects = new int[32][10];

    /**
     * Takes the first row whose kind is 0.
     */
    int[] addEffect(int kind, int x, int y, int vx, int vy, int life, int frame, int length) {
        for (int i = 0; i < effects.length; i++) {
            int[] e = effects[i];
            if (e[0] == 0) {
                e[0] = kind;
                // Positions are kept in 1/100 px for smooth sub-pixel motion.
                e[1] = x * 100;
                e[2] = y * 100;
                e[3] = vx;
                e[4] = vy;
                e[5] = 0;
                e[6] = life;
                e[7] = frame;
                e[8] = length;
                // Image 148 by default; a caller may write another id into [9].
                e[9] = 148;
                return e;
            }
        }
        // With no free row a detached array is returned: callers may still write to it, but that
        // effect never appears.
        return new int[10];
    }

    /** A projectile at angle degrees (0 up, 90 right, any multiple of 360 added) and speed in 1/100 px. */
    void spawnProjectile(int kind, int x, int y, int angle, int speed, int flag) {
        // sin and cos are scaled by 100, so dividing by 100 keeps the speed in 1/100 px. Angle 90
        // at speed 300 gives vx 300 and vy 0; angle 0 gives vy -300, moving up.
        addEffect(kind, x, y, sin(angle) * speed / 100, -cos(angle) * speed / 100, 90, flag, 0);
    }

    /** A visual effect (1 puff, 3 blast) or a shot (16, 21 with speed a, b; 20 a jet d px long). */
    void spawnEffect(int kind, int x, int y, int a, int b, int c, int d) {
        // Life in frames by kind: puff 16, blast 24, box content 48, jet half its length d,
        // everything else 120.
        addEffect(kind, x, y, a, b, kind == 1 ? 16 : kind == 3 ? 24 : kind == 2 ? 48 : kind == 20 ? d / 2 : 120, c, d);
    }

    static boolean falls(int kind) {
        // These kinds feel gravity in updateEffects.
        return kind == 5 || kind == 10 || kind == 13 || kind == 14 || kind == 24;
    }

    static boolean hurts(int kind) {
        // Blasts and kinds 10 and above hurt, except debris 24; puffs, box contents and animals
        // never do.
        return kind == 3 || kind >= 10 && kind != 24;
    }

    /** Moves every effect, hurts the hero with the harmful ones and frees the finished ones. */
    void updateEffects() {
        for (int i = 0; i < effects.length; i++) {
            int[] e = effects[i];
            if (e[0] == 0) {
                continue;
            }
            e[1] += e[3];
            e[2] += e[4];
            if (falls(e[0])) {
                // Gravity of 0.15 px per frame per frame.
                e[4] += 15;
            }
            // A falling animal with ground 8 px below its centre hops up again at 4 px a frame.
            if (e[0] == 5 && e[4] > 0 && isSolid(e[1] / 100, e[2] / 100 + 8)) {
                e[4] = -400;
            }
            int x = e[1] / 100, y = e[2] / 100, hw = 4, hh = 4;
            if (e[0] == 3) {
                hw = hh = 16;
            } else if (e[0] == 20) {
                // The jet grows for the first half of its life and shrinks in the second.
                hh = Math.min(e[5], e[6] - e[5]) * 2;
                y -= hh;
            }
            if (hurts(e[0]) && hh > 0 && checkPlayerOverlap(x, y, hw, hh, false) != 0) {
                // Effects move after the frame's hit was applied: the hurt is applied here.
                applyHit();
                // A shot is used up when it hits; a blast or a jet stays and can hurt again.
                if (e[0] != 3 && e[0] != 20) {
                    e[0] = 0;
                    continue;
                }
            }
            // Freed at the end of its life, or once more than 128 px outside the view.
            if (++e[5] >= e[6] || isOutOfRange(x, y)) {
                e[0] = 0;
            }
        }
    }

    void drawEffect(int[] e) {
        int x = e[1] / 100, y = e[2] / 100, f;
        switch (e[0]) {
            case 1:
                // Puff frames 0-3, one every 4 frames, over its 16-frame life.
                f = e[5] >> 2;
                break;
            case 3:
                // Blast frames 4-7, one every 6 frames, over its 24-frame life.
                f = 4 + e[5] / 6;
                break;
            case 2:
                f = 14;
                break;
            case 5:
                drawRegion(e[9], e[7] * 16, 0, 16, 16, transforms[e[3] < 0 ? 4 : 0], x, y);
                return;
            case 20:
                // The jet is built from 16 px pieces stacked upward over twice its current half
                // height.
                for (int k = Math.min(e[5], e[6] - e[5]) * 4; k > 0; k -= 16) {
                    drawBar(x, y - k + 8, 148, 13, 0);
                }
                return;
            case 16:
            case 21:
                f = 8;
                break;
            case 10:
            case 12:
                f = 9;
                break;
            case 14:
                // Chain links use frames 10 and up by their [7].
                f = 10 + e[7];
                break;
            default:
                f = 12;
                break;
        }
        drawBar(x, y, 148, f, 0);
    }

    /** Effects and projectiles, drawn before the fore layer. */
    void drawEffects() {
        for (int i = 0; i < effects.length; i++) {
            // Box contents (kind 2) are left to drawItems, which draws them on the item layer.
            if (effects[i][0] != 0 && effects[i][0] != 2) {
                drawEffect(effects[i]);
            }
        }
    }

    /** The item layer: box contents rising after the box broke. */
    void drawItems() {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][0] == 2) {
                drawEffect(effects[i]);
            }
        }
    }

    /** The hero got air: the drowning tune stops. */
    void stopMusic(boolean music) {
        if (soundPlayer != null) {
            // Stops all sound, not just the drowning tune.
            soundPlayer.stopAll();
        }
    }

    // ================================================================ sound and saving

    /** Stores lastStage, bestStage, savedLives and savedScore as record 1 of the store. */
    void saveProgress() {
        try {
            // The record is 7 bytes: three bytes, then a 4-byte int, read back in the same order
            // by loadProgress.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(lastStage);
            out.writeByte(bestStage);
            out.writeByte(savedLives);
            out.writeInt(savedScore);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
            // In a new store the first added record gets id 1, which the later setRecord and
            // getRecord calls use.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            // Any record-store failure is silently ignored, and the progress stays unsaved.
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Reads the saved progress back; stage select then opens at the last stage reached. */
    void loadProgress() {
        try {
            // Without the store, openRecordStore with false throws; the catch keeps the default
            // fields.
            RecordStore store = RecordStore.openRecordStore(SAVE_STORE, false);
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
            lastStage = in.readByte();
            bestStage = in.readByte();
            savedLives = in.readByte();
            savedScore = in.readInt();
            store.closeRecordStore();
            // lastStage is worldIndex * 3 + stageIndex: 7 gives world 2, stage 1.
            worldIndex = lastStage / 3;
            stageIndex = worldIndex == 6 ? 0 : lastStage % 3;
        } catch (Exception e) {
        }
    }

    // ================================================================ ending

    /**
     * The last stage: world 6, which has only stage 0 (lastStage 18, the highest). Clearing it
     * starts the ending (ActorSprite.updateEnding, run every frame of state 2 while endingActive)
     * instead of the next stage; returns whether it did.
     */
    boolean startEnding() {
        // Only world 6 starts the ending, and only once.
        if (worldIndex != 6 || endingActive) {
            return false;
        }
        endingActive = true;
        step = 1;
        return true;
    }

    /** Ending setup, after its images are loaded: the stage's objects go, as their images have just been dropped. */
    void prepareEnding() {
        for (int i = 0; i < objects.length; i++) {
            // removeObject skips rows that are not live, so calling it on every row is harmless.
            removeObject(i);
        }
    }

    /**
     * A stage is cleared: nextStage follows. 3 is the end of the ending: progress is saved and play
     * goes back to the stage select.
     */
    void completeStage(int how) {
        if (how == 3) {
            // The end of the ending saves lives and score, and restarts the selection at world 0,
            // stage 0.
            savedLives = (byte) lives;
            savedScore = score;
            saveProgress();
            worldIndex = stageIndex = 0;
            heroStage = -1;
            enterState(3);
            return;
        }
        nextStage();
    }

    /**
     * After a clear: the next stage, as the top exit in updateState does it (changeWorld when
     * the stage number wraps, progress saved). The last world's stage starts the ending instead.
     */
    void nextStage() {
        if (startEnding()) {
            return;
        }
        holdingJump = false;
        checkpointReached = false;
        // Stage 2 wraps to stage 0 of the next world: world 1, stage 2 goes to world 2, stage 0.
        stageIndex = (stageIndex + 1) % 3;
        if (stageIndex == 0) {
            changeWorld(true);
        }
        // The same world * 3 + stage code that loadProgress reads back.
        lastStage = (byte) (stageIndex + worldIndex * 3);
        savedLives = (byte) lives;
        savedScore = score;
        // bestStage only ever grows.
        if (bestStage < lastStage) {
            bestStage = lastStage;
        }
        saveProgress();
        // In link mode only stage 0 of worlds 0..3 follows on directly.
        if (linkMode != 0 && (stageIndex > 0 || worldIndex > 3)) {
            // Link mode: a stage that stage select refuses is not started; stage select takes over.
            enterState(3);
            return;
        }
        // The new stage's scroll mode and exit kind must be set before the load.
        stageMode = stageModes[worldIndex][stageIndex];
        stageKind = stageKinds[worldIndex][stageIndex];
        loadStage();
        stageLoading = true;
        startLoading();
    }

    // ================================================================ maths

    static int random(int n) {
        // Masking the sign bit keeps the value non-negative; n 0 or below gives 0.
        return n <= 0 ? 0 : (rng.nextInt() & 0x7fffffff) % n;
    }

    /** Sine of any angle in degrees, times 100. */
    static int sin(int deg) {
        // Brings any angle into 0..359: -30 becomes 330, whose sine gives -50.
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        return (int) Math.round(Math.sin(Math.toRadians(deg)) * 100);
    }

    static int cos(int deg) {
        // cos(0) is sin(90), which gives 100.
        return sin(deg + 90);
    }

    // ================================================================ drawing helpers

    /** Draws a region of an image; a missing image or a region off its edges draws nothing. */
    static void blit(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        // The region must lie within the image; drawRegion would throw otherwise, and this check
        // skips it first.
        if (img == null || w <= 0 || h <= 0 || sx < 0 || sy < 0 || sx + w > img.getWidth() || sy + h > img.getHeight()) {
            return;
        }
        try {
            // Anchor 0 is taken as top-left.
            graphics.drawRegion(img, sx, sy, w, h, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        } catch (Exception e) {
        }
    }

    static Image sprite(int id) {
        return id >= 0 && id < sprites.length ? sprites[id] : null;
    }

    /** World coordinates, centred. */
    static void drawRegion(int img, int sx, int sy, int w, int h, int transform, int x, int y) {
        drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /** World coordinates with an anchor. */
    static void drawRegion(int img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        // World to screen: for example world (500, 300) with origin (380, 160) and viewTop 40
        // draws at (120, 180).
        blit(sprite(img), sx, sy, w, h, transform, x - viewOrigin[0], y - viewOrigin[1] + viewTop, anchor);
    }

    /** World coordinates, top-left. */
    static void drawSubImage(int img, int sx, int sy, int w, int h, int transform, int x, int y) {
        drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** View coordinates (x includes the page offset, y is below viewTop). */
    static void drawImageRegion(int img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        // Only viewTop is added; x is used as given.
        blit(sprite(img), sx, sy, w, h, transform, x, y + viewTop, anchor);
    }

    static void drawImageRegionDefault(int img, int sx, int sy, int w, int h, int transform, int x, int y) {
        drawImageRegion(img, sx, sy, w, h, transform, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    static void drawEffectRegion(int img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        drawImageRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    /** Screen (view) coordinates. */
    void drawTiles(int img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        drawImageRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    void drawFrameAlt(int img, int sx, int sy, int w, int h, int transform, int x, int y) {
        drawImageRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** A whole image at view coordinates; t indexes the transform table. */
    void drawImage(int img, int t, int x, int y) {
        Image i = sprite(img);
        if (i != null) {
            // Draws the whole image, top-left at x and y.
            blit(i, 0, 0, i.getWidth(), i.getHeight(), transforms[t], x, y + viewTop, Graphics.TOP | Graphics.LEFT);
        }
    }

    static void drawClipped(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor, boolean unused) {
        blit(img, sx, sy, w, h, transform, x, y, anchor);
    }

    /** Frame of a sprite set at world coordinates, from spriteFrames {sx, sy, w, h, offX, offY}. */
    static void drawBar(int x, int y, int set, int frame, int transform) {
        drawCharRow(x, y, set, frame, transform, Graphics.HCENTER | Graphics.VCENTER);
    }

    static void drawCharRow(int x, int y, int set, int frame, int transform, int anchor) {
        // A frame number past the set's frames wraps round (animation counters grow freely).
        int[] f = spriteFrames[set][frame % spriteFrames[set].length];
        // The frame's offsets move the anchor point before the draw.
        drawRegion(set, f[0], f[1], f[2], f[3], transform, x + f[4], y + f[5], anchor);
    }

    void drawIcon(int id, int t, int x, int y, int anchor) {
        drawCharRow(x, y, id, 0, t, anchor);
    }

    void drawTextFaded(String s, int cx, int y, int rgb, int level) {
        // Scales each channel by level / 255: 0xff8000 at level 128 gives (128, 64, 0).
        int r = (rgb >> 16 & 255) * level / 255, g = (rgb >> 8 & 255) * level / 255, b = (rgb & 255) * level / 255;
        graphics.setColor(r, g, b);
        graphics.drawString(s, cx, y + viewTop, Graphics.TOP | Graphics.HCENTER);
    }
}
