import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * The engine under ActorSprite: game state, object table, hero, map, camera, drawing helpers,
 * input and resources. ActorSprite holds the state machine (updateState, paint, run) and the
 * object routines; this class holds what they call. One member per thing: the other names that
 * the routines use for it are aliases of the same array, or are assigned together.
 */
public abstract class GameCanvas extends Canvas implements Runnable, PlayerListener {

    // ---------------------------------------------------------------- start-up and resources

    protected MIDlet midlet;
    static Graphics graphics;
    static int screenWidth, screenHeight, canvasWidth;
    static int viewWidth, viewHeight, viewTop;
    static int menuTop, menuHeight;
    static Image[] sprites = new Image[188];
    static Image[] menuImages = new Image[13];
    Image hintImage, overlayImage;
    String[] texts = new String[100];
    Font messageFont;
    int lineHeight, boxWidth, boxTop, boxHeight;
    Vector messageLines = new Vector();
    String[] messageText = new String[4];
    static short[][] menuRects = new short[11][4];
    static int[] menuRectIndex = {0, 1, 2, 5, 6, 7, 8};
    short[][] endRects = {{0, 0, 64, 64}, {64, 0, 64, 64}};
    short[][] eggRects = {{0, 0, 32, 32}, {32, 0, 32, 32}, {64, 0, 32, 32}};
    boolean debugMode;
    boolean[] debugOptions = new boolean[4];
    int[] debugValues = new int[2];
    int debugUpgradeLevel;
    int linkMode;

    // ---------------------------------------------------------------- loop, timing, suspend, pause

    long startTime, lastFrameTime, expectedTime, actualTime, syncTime, frameTime;
    int tickCount, paintCount, frameIndex, frameDelay = 50;
    boolean framePainted, syncClock;
    static boolean suspended;
    static boolean paused;
    long pauseStart, pauseTime;

    // ---------------------------------------------------------------- input

    boolean[] keyDown = new boolean[8];
    /** Other names of keyDown in the object routines. */
    boolean[] keys = keyDown, CT = keyDown, inputHeld = keyDown, buttons = keyDown;
    int keyState;
    int frameCount;
    static boolean inputLocked;
    boolean holdingJump, holdingLeft, holdingRight;
    int moveX, moveY, pushX, pushY;
    int idleTimer;

    // ---------------------------------------------------------------- states and menus

    int gameState;
    boolean stageLoading;
    boolean menuOpen, menuClosing, menuDirty;
    int menuCursor, menuScroll, menuOffset, menuPage, menuX;
    int menuChoice;
    byte blinkPhase;
    boolean softKeysDirty;
    static boolean hudDirty, statusDirty, panelDirty;
    boolean needsFullRedraw;
    boolean transitionIn, transitionOut, showPrompt;
    int transitionStep;
    boolean playing, gameStarted, gameOver;
    boolean resultsPending;

    // ---------------------------------------------------------------- stage, map and camera

    int worldIndex, stageIndex;
    int[][] stageModes = new int[7][3];
    int[][] stageKinds = new int[7][3];
    int stageMode, stageKind, stageType;
    /** World of the loaded stage, and its other names in the object routines. */
    int worldNumber, mode, zone, action, gameMode, sprite_type;
    /** Act of the loaded stage, and its other names. */
    int stageNumber, subMode, stage, gameSubMode;
    int airState;
    /** Tile layers [layer][row][column]: 0 back, 1 front. */
    static int[][][] mapLayers = new int[2][1][1];
    int[][] stageTiles = new int[1][1];
    static int[] viewOrigin = new int[2];
    static boolean cameraLocked;
    int scrollDeltaX, scrollDeltaY;
    int surfaceY, scroll, worldX, groundY, checkpointRow;
    static int[][] pathPoints = new int[0][];
    static int[][] paths = pathPoints;
    int[][] segmentPoints = pathPoints;
    static int[] homeXs = new int[0], homeYs = new int[0];
    int[][] trailX = new int[16][2], trailY = new int[16][2];
    int[][] pathX = trailX, pathY = trailY;
    int[] segStart = new int[2], segEnd = new int[2];
    int[] pointA = segStart, pointB = segEnd, segA = segStart, segB = segEnd, pathStart = segStart, pathEnd = segEnd;
    boolean exitOpen, checkpointReached;
    boolean skipStage, freezeRequested, fadeRequested, timerFrozen;
    int fadeDelay;
    int floorY;
    boolean lockCamera, canDrop;

    // ---------------------------------------------------------------- object table

    int[][] objects = new int[64][25];
    int[] currentObject = objects[0];
    /** Other names of the current row in the object routines, set together with currentObject. */
    int[] state = currentObject, objData = currentObject, SPRITE_INFO = currentObject, actor = currentObject, spriteData = currentObject;
    int activeObjectCount, spawnedCount;
    boolean[] slotActive = new boolean[256], slotCleared = new boolean[256];
    boolean[] switchOn = new boolean[256];
    boolean[] switches = switchOn, entries = switchOn, triggers = switchOn, visible = switchOn;
    boolean[] switchUsed = new boolean[256];
    boolean[] itemFlags = new boolean[16];
    /** Gameplay frame counter and the names the object routines read it by. */
    int frameCounter, frame, tick, clock, down_clip, count, pathTick, pathOffset;
    int animationTick;
    int angle;
    int targetX, targetY, lastX, lastY, currentX, currentY;
    boolean busy, triggered;
    int spriteId;
    int[] bobOffsets = {0, 1, 2, 3, 2, 1, 0, -1, -2, -3, -2, -1};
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
    int[] overlayImages = {0, 5, 3, 6};
    int[] effectImages = {0};
    int[] sinTable = new int[91];
    boolean dead, hidden;
    int[][] slotGrid = {{1, 0}, {1, 1}, {0, 1}, {0, 0}};
    int[] cosTable = {0, 2, 4, 6, 8, 6, 4, 2}, stepSinTable = {0, 2, 4, 6, 8, 6, 4, 2};
    /** Type-80 strip length in px per phase [5]; equals frameTable[2p+1]*8. */
    static int[] swayTable = {40, 24, 8, 24};
    static int[] stepHeight = {8, 8, 8, 8, 8}, slotOffset = {0, 8, 16, 24, 32}, segmentX = {0, 24, 48, 72, 96}, segmentHeight = {16, 16, 16, 16, 16};
    int[] offsetA = stepHeight, offsetB = slotOffset, boxSize = segmentHeight;
    static int[][] barColor = {{0, 4}, {4, 0}, {0, 4}};
    static int[][] waveOffset = {{0, 8}, {8, 0}};
    static int[] orbitSlot = new int[8], orbitDelay = new int[8];
    int[] block_pos = orbitSlot, sink_delay = orbitDelay;
    /** Type-80 strip per phase: cell column and length, both in 8-px units. */
    static int[] frameTable = {0, 5, 0, 3, 0, 1, 0, 3};
    /** Bubble wobble in px; values above 128 stand for value-255. */
    int[] sineTable = {0, 1, 2, 3, 3, 3, 2, 1, 0, 254, 253, 252, 252, 252, 253, 254};
    /** Bubble frames of image 104 (32 wide): source y and height by frame. */
    int[] frameYs = {0, 8, 16, 32, 48, 80, 112, 144}, frameHeights = {8, 8, 16, 16, 32, 32, 32, 32};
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
    static int[] heroData = playerState, sp_dat = playerState, pos = playerState, velocity = playerState,
            player = playerState, motion = playerState, camera = playerState, cameraOffset = playerState, cameraPos = playerState;
    /** Hero x and feet y in px of the previous frame. */
    static int[] lastPosition = new int[2];
    static int[] lastPlayer = lastPosition, king_prev = lastPosition, bounds = lastPosition;
    boolean playerDead;
    int lives;
    boolean onLadder, onPlatform;
    int invincibleTimer, boostTimer;
    int maxSpeed = 1536, acceleration = 12;
    int controlLockTimer;
    static boolean jumping, grounded, bounceJump, crouching, dragging;
    static boolean aimed, locked, active, flipped;
    boolean frozen, gravityOn;
    int gravity;
    int jumpHoldTime;
    boolean shield_being, king;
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
    int clockSeconds, clockMinutes;
    boolean clockReset, timeLimit;
    int timeLeft;
    boolean warningPending, finished;
    boolean hudVisible, timerActive;
    boolean panelVisible;
    int panelIndex;

    // ---------------------------------------------------------------- effects, particles, drawing

    /** Bubbles: [0] live, [1] kind, [2]/[3] x/y, [5] age, [6] wobble, [7] frame, [8]/[9] base. */
    int[][] particles = new int[12][12];
    int[][] bullets = particles;
    /** MIDP Sprite transforms: none, rot90, rot180, rot270, mirror, mirror+rot90, +rot180, +rot270. */
    static int[] transforms = {0, 5, 3, 6, 2, 7, 1, 4};
    static int[] spriteIds = transforms, angleTable = transforms, frames = transforms;
    int[] images = transforms;

    // ---------------------------------------------------------------- sound

    SoundPlayer soundPlayer;
    SoundPlayer sound;

    // ---------------------------------------------------------------- ending

    boolean endingActive;
    int step, timer, sceneFrame, bannerX, overlayMode, subState, subTimer, animFrame;
    int emeraldCount;
    long endingStartTime;

    private static final java.util.Random rng = new java.util.Random();

    static {
        initFrames();
    }

    /**
     * Fills spriteFrames. Every set has 16 frames of 32x32 in rows of 8; the sets the routines
     * draw by frame number get the sizes their callers imply. The images are at least as large.
     */
    static void initFrames() {
        for (int s = 0; s < spriteFrames.length; s++) {
            spriteFrames[s] = new int[16][];
            for (int f = 0; f < 16; f++) {
                spriteFrames[s][f] = new int[] {32 * (f & 7), 32 * (f >> 3), 32, 32, 0, 0};
            }
        }
        // Boss 120: a grid of 64x64 cells, 4 a row; the body frames are 64x48, the parts 32x32.
        spriteFrames[120] = new int[23][];
        for (int f = 0; f < 23; f++) {
            int w = f == 7 || f == 8 || f == 9 || f >= 11 && f <= 14 || f == 18 || f == 19 ? 64 : f == 15 || f == 16 || f == 17 ? 16 : 32;
            spriteFrames[120][f] = new int[] {64 * (f & 3), 64 * (f >> 2), w, w == 64 && f != 19 ? 48 : w, 0, f <= 6 || f >= 21 ? 24 : 0};
        }
        spriteFrames[120][15][5] = spriteFrames[120][16][5] = 16;
        spriteFrames[120][20] = new int[] {64, 320, 16, 32, 0, 0};
        spriteFrames[121] = new int[][] {{0, 0, 24, 24, 0, 0}};
        // Boss vehicle 147 and the effect sheet 148.
        for (int f = 0; f < 4; f++) {
            spriteFrames[147][f] = new int[] {0, 48 * f, 64, 48, 0, 0};
            spriteFrames[148][f] = new int[] {16 * f, 0, 16, 16, 0, 0};
            spriteFrames[148][4 + f] = new int[] {32 * f, 16, 32, 32, 0, 0};
            spriteFrames[148][8 + f] = new int[] {8 * f, 48, 8, 8, 0, 0};
        }
        spriteFrames[148][12] = new int[] {32, 48, 8, 8, 0, 0};
        spriteFrames[148][13] = new int[] {0, 56, 16, 16, 0, 0};
        spriteFrames[148][14] = new int[] {16, 56, 16, 16, 0, 0};
        // Chain 49 (24x16), dropper 50 (24x16), bar 60 and dots 96.
        for (int f = 0; f < 3; f++) {
            spriteFrames[49][f] = new int[] {24 * f, 0, 24, 16, 0, 0};
            spriteFrames[50][f] = new int[] {24 * f, 0, 24, 16, 0, 0};
            spriteFrames[60][2 + f] = new int[] {16 * f, 0, 16, 16, 0, 0};
        }
        spriteFrames[50] = new int[][] {spriteFrames[50][0], spriteFrames[50][1]};
        for (int f = 6; f < 12; f++) {
            spriteFrames[96][f] = new int[] {8 * (f - 6), 0, 8, 8, 0, 0};
        }
    }

    public GameCanvas(MIDlet midlet, int gameMode) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    // ================================================================ start-up and resources

    /** Called once by run() before the loop: geometry, texts, images, tables and sound. */
    void init() {
        screenWidth = canvasWidth = getWidth();
        screenHeight = getHeight();
        viewTop = 20;
        viewWidth = screenWidth;
        viewHeight = screenHeight - 2 * viewTop;
        menuTop = viewTop;
        menuHeight = viewHeight;
        messageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = messageFont.getHeight() + 2;
        boxWidth = screenWidth - 40;
        boxTop = viewTop + 20;
        boxHeight = viewHeight - 40;
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "";
        }
        for (int i = 0; i < sinTable.length; i++) {
            sinTable[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * 10000);
        }
        soundPlayer = sound = new SoundPlayer(this);
        gameState = 1;
        stageLoading = false;
    }

    /** Opens a resource of the jar; names come with or without the leading "/". */
    static InputStream openStream(String name) {
        return GameCanvas.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
    }

    /** Loads "/x.png"; null when the image is missing. */
    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    static void releaseImages(Image[] images) {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        System.gc();
    }

    public void playerUpdate(Player player, String event, Object data) {
    }

    // ================================================================ loop, timing, suspend, pause

    void resetTiming() {
        startTime = System.currentTimeMillis();
        tickCount = 0;
        frameDelay = 50;
    }

    /** Running average of the paint time over the last eight samples. */
    long averageFrameTime(long average, long sample, int index) {
        return index < 8 ? (average * index + sample) / (index + 1) : (average * 7 + sample) >> 3;
    }

    /** Steps the painted-frame animation counter. */
    void updateAnimations() {
        animationTick++;
    }

    void syncClients() {
    }

    boolean isSuspended() {
        return suspended;
    }

    protected void hideNotify() {
        suspended = true;
    }

    protected void showNotify() {
        suspended = false;
        needsFullRedraw = true;
    }

    public void pause() {
        paused = true;
        if (soundPlayer != null) {
            soundPlayer.pause();
        }
    }

    // ================================================================ input

    protected void keyPressed(int keyCode) {
        setKey(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        setKey(keyCode, false);
    }

    /** keyDown: [0] confirm, [1] up/forward, [2] down/back, [3] left, [4] right, [5] left soft, [6] right soft. */
    private void setKey(int keyCode, boolean down) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        if (action == FIRE || keyCode == KEY_NUM5) {
            keyDown[0] = down;
        } else if (action == UP || keyCode == KEY_NUM2) {
            keyDown[1] = down;
        } else if (action == DOWN || keyCode == KEY_NUM8) {
            keyDown[2] = down;
        } else if (action == LEFT || keyCode == KEY_NUM4) {
            keyDown[3] = down;
        } else if (action == RIGHT || keyCode == KEY_NUM6) {
            keyDown[4] = down;
        } else if (keyCode == -6) {
            keyDown[5] = down;
        } else if (keyCode == -7) {
            keyDown[6] = down;
        }
    }

    void clearKeys() {
        for (int i = 0; i < keyDown.length; i++) {
            keyDown[i] = false;
        }
    }

    void updateKeys() {
    }

    void setInputDirection(int dir) {
        holdingLeft = dir < 0;
        holdingRight = dir > 0;
    }

    void setAutoRun(boolean on) {
        inputLocked = on;
    }

    // ================================================================ states and menus

    void enterState(int newState) {
        gameState = newState;
        clearKeys();
        needsFullRedraw = true;
    }

    void startLoading() {
        gameState = 1;
        stageLoading = true;
    }

    void updateLoading() {
        if (stageLoading) {
            stageLoading = false;
            gameState = 2;
        } else {
            gameState = 7;
        }
        needsFullRedraw = true;
    }

    void paintLoading() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    void updateIntro() {
    }

    void paintMessageScreen() {
    }

    void paintMenuBackground() {
        graphics.setColor(0x000040);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    void updateMenu() {
    }

    void paintOptions() {
        paintMenuBackground();
    }

    void playSelectSound() {
    }

    void drawDialogTitle(String title, boolean small) {
        graphics.setColor(0xffffff);
        graphics.drawString(title, screenWidth >> 1, viewTop + (viewHeight >> 1) - 30, Graphics.TOP | Graphics.HCENTER);
    }

    void drawDialogOption(String text, int count, int index, boolean selected) {
        graphics.setColor(selected ? 0xffff00 : 0xffffff);
        graphics.drawString(text, screenWidth >> 1, viewTop + (viewHeight >> 1) + index * lineHeight, Graphics.TOP | Graphics.HCENTER);
    }

    void drawOutlinedText(String s, int x, int y, int fill, int outline) {
        graphics.setColor(outline);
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
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    void paintSoftKeys(boolean on) {
    }

    static void markDirty(int x, int y, int w, int h) {
    }

    static void flushDirty() {
    }

    void advanceCredits() {
    }

    void paintResults() {
    }

    boolean hasResults() {
        return resultsPending;
    }

    // ================================================================ stage, map and camera

    void changeWorld(boolean forward) {
        worldIndex = (worldIndex + (forward ? 1 : 6)) % 7;
    }

    void loadStage() {
        worldNumber = mode = zone = action = gameMode = sprite_type = worldIndex;
        stageNumber = subMode = stage = gameSubMode = stageIndex;
    }

    void drawBackLayer(boolean special) {
    }

    void drawForeLayer(Graphics g, boolean special) {
    }

    void updateView() {
    }

    void updateAutoScroll() {
    }

    void updateScene() {
    }

    void updateCamera(int[] row) {
    }

    boolean isSolid(int x, int y) {
        return false;
    }

    int findGroundY(int x, int y, int range) {
        return y;
    }

    boolean hitsWall(int x, int y, int w, int h, int dir) {
        return false;
    }

    boolean hitsObstacle(int[] row) {
        return false;
    }

    static boolean isOutOfRange(int x, int y) {
        return x < viewOrigin[0] - 256 || x > viewOrigin[0] + viewWidth + 256 || y < viewOrigin[1] - 256 || y > viewOrigin[1] + viewHeight + 256;
    }

    boolean isOutOfView(int[] row) {
        return isOutOfRange(row[2], row[3]);
    }

    void markArea(int tx, int ty, int tw, int th) {
    }

    static int floorY() {
        return viewHeight - 16;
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

    void spawnObjects() {
    }

    /** Puts a new row into the first free slot of the object table. */
    void spawnObject(int type, int x, int y, int a, int b, int dir, int c) {
        for (int i = 0; i < objects.length; i++) {
            int[] row = objects[i];
            if (row[24] != 1) {
                for (int k = 0; k < row.length; k++) {
                    row[k] = 0;
                }
                row[0] = 1;
                row[1] = type;
                row[2] = row[6] = row[8] = x;
                row[3] = row[7] = row[9] = y;
                row[4] = a;
                row[5] = b;
                row[19] = dir;
                row[21] = 1;
                row[24] = 1;
                spawnedCount++;
                return;
            }
        }
    }

    void removeObject(int index) {
        if (objects[index][24] == 1) {
            objects[index][24] = 0;
            activeObjectCount--;
        }
    }

    void removeActor() {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == currentObject) {
                removeObject(i);
            }
        }
    }

    int[][] findSprites(int type, int n) {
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
        if (row[0] <= 0 || checkPlayerOverlap(row[2], row[3], 12, 12, false) == 0) {
            return false;
        }
        if (heroAttacking() || invincibleTimer > 0) {
            row[0] = 0;
            score += 100;
            spawnEffect(1, row[2], row[3], 0, 0, 0, 0);
            if (playerState[5] > 0) {
                playerState[5] = -playerState[5];
            }
            return true;
        }
        onHit();
        return false;
    }

    boolean isNear(int[] row, int rx, int ry) {
        return Math.abs(getPlayerX() - row[2]) < rx && Math.abs(getPlayerY() - row[3]) < ry;
    }

    /** Floor walker of height h: keeps its feet on the ground under it. */
    void advance(int[] row, int h) {
        row[3] = findGroundY(row[2], row[3], h);
    }

    /** A blocked or tired floor walker turns round. */
    static void resetActor(int[] row) {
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
    void setState(int kind) {
        switch (kind) {
            case 2:
                boostTimer = 600;
                maxSpeed = 2560;
                acceleration = 24;
                break;
            case 3:
                shield_being = true;
                break;
            case 4:
                invincibleTimer = 600;
                setInvincible(true);
                break;
            case 5:
                lives++;
                break;
            default:
                coins += 10;
                break;
        }
        spawnEffect(2, currentObject[2], currentObject[3], 0, -100, kind, 0);
    }

    void playAnim(int id, boolean once) {
        if (soundPlayer != null) {
            soundPlayer.play(id, 1, once);
        }
    }

    /** End of the goal or capsule sequence: the stage is cleared. */
    void finish() {
        completeStage(0);
    }

    void updateObject() {
    }

    /** Before a boss row is drawn: the hover bob of a boss in the fight. */
    void loadFrame(int[] row) {
        if (row[14] == 2) {
            row[3] = row[9] + sin(frameCounter * 8) * 4 / 100;
        }
    }

    /** After the type-145 arena is drawn: the arena's own hit blink. */
    void endFrame() {
        if (charge > 0 && (frameCounter & 1) == 0) {
            drawRegion(148, 0, 16, 32, 32, 0, currentObject[2], currentObject[3]);
        }
    }

    static int scaleByPhase(int phase) {
        return phase;
    }

    // ---------------------------------------------------------------- update routines the object dispatcher names

    /** Type 135: the boss that fires at the hero (drawn as kinds 7, 5 and 6). */
    void updateExit() {
        updateBoss(currentObject, 135);
    }

    /** Type 125: the boss with the swinging arm (drawn as kinds 4, 0 and 2). */
    void updateBonus() {
        updateBoss(currentObject, 125);
    }

    /**
     * A boss, row [14] its phase: 0 waits for the hero within 160 px of home [8], 1 comes down
     * 96 px, 2 fights until [0] hits are taken, 3 explodes for 120 frames, 4 flies off, 5 done.
     * The camera stays locked from 1 to 3. ready, kind, level, charge, variant, extent, armAngle
     * and bossAttackState tell drawBoss what to draw.
     */
    void updateBoss(int[] row, int type) {
        row[6] = row[2];
        row[7] = row[3];
        if (charge > 0) {
            charge--;
        }
        switch (row[14]) {
            case 0:
                ready = 0;
                if (Math.abs(getPlayerX() - row[8]) < 160) {
                    row[14] = 1;
                    row[5] = 0;
                    row[0] = 8;
                    row[21] = 1;
                    ready = 2;
                    cameraLocked = true;
                }
                return;
            case 1:
                kind = type == 125 ? 4 : 7;
                row[3] = row[9] - 96 + row[5] * 2;
                if (++row[5] >= 48) {
                    row[14] = 2;
                }
                return;
            case 2:
                level = getPlayerX() > row[2] ? 1 : 0;
                row[2] = row[8] + sin(frameCounter * 2) * 64 / 100;
                variant = frameCounter >> 5 & 1;
                bossAttackState = 0;
                if (type == 125) {
                    kind = (frameCounter >> 7 & 1) * 2;
                    bossAttackState = new int[] {0, 2, 3, 4}[(frameCounter >> 6) % 4];
                    int t = frameCounter & 63;
                    extent = bossAttackState == 0 ? 3 * Math.min(t, 64 - t) : 0;
                    armAngle = frameCounter * 600;
                    // The arm's head, where drawRadialBurst puts it.
                    int swing = 180 + sin(armAngle / 100) * 90 / 100;
                    int off = spriteFrames[120][15][4];
                    int hx = row[2] + (level == 1 ? -off : off) + sin(swing) * extent / 100;
                    int hy = row[3] + spriteFrames[120][15][5] + cos(swing) * extent / 100;
                    if (extent > 16 && checkPlayerOverlap(hx, hy, 12, 12, false) != 0) {
                        onHit();
                    }
                } else {
                    kind = 5 + (frameCounter >> 6 & 1);
                    if ((frameCounter & 63) == 32) {
                        spawnProjectile(10, row[2], row[3], level == 1 ? 30 : 330, 300, 0);
                    }
                }
                int c = checkPlayerCollision(row[2], row[3], row[6], row[7], 24, 20);
                if (c >= 0 && charge == 0) {
                    if (heroAttacking() || c == 0) {
                        charge = 32;
                        playerState[5] = -1024;
                        playerState[10] = -playerState[10];
                        if (--row[0] <= 0) {
                            row[14] = 3;
                            row[5] = 120;
                            score += 1000;
                        }
                    } else {
                        onHit();
                    }
                }
                return;
            case 3:
                kind = type == 125 ? 3 : 11;
                bossAttackState = 1;
                if (--row[5] <= 0) {
                    row[14] = 4;
                    cameraLocked = false;
                }
                return;
            case 4:
                kind = 8 + (frameCounter >> 3) % 3;
                row[2] += 3;
                row[3] -= 1;
                if (isOutOfView(row)) {
                    row[14] = 5;
                    ready = 0;
                }
                return;
        }
    }

    /** Type 47: a bonus the hero takes once; it raises upgradeLevel (only runs below 6). */
    void addUpgrade() {
        if (checkPlayerOverlap(currentObject[2], currentObject[3], 12, 12, false) != 0) {
            upgradeLevel++;
            currentObject[0] = 0;
            spawnEffect(1, currentObject[2], currentObject[3], 0, 0, 0, 0);
            playAnim(7, true);
        }
    }

    /**
     * Type 81: a floor button 32x8. Standing on it holds switchOn[[4]] and latches
     * switchUsed[[4]]; [15] is its frame (1 pressed).
     */
    void updateSwitch() {
        int[] row = currentObject;
        int c = checkPlayerCollision(row[2], row[3], row[2], row[3], 16, 4);
        if (c == 0) {
            playerState[1] = row[3] - 4 << 8;
            landHero(row[2], 16);
            setHeroPlatform(row[22]);
        }
        row[15] = c == 0 ? 1 : 0;
        switchOn[row[4]] = c == 0;
        switchUsed[row[4]] |= c == 0;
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
        int v = row[4], x = row[2], hw = 8, hh = 16;
        if (v == 8) {
            x -= 8;
            hw = 24;
            hh = 8;
        } else if (v != 0 && v != 7) {
            return;
        }
        int c = checkPlayerCollision(x, row[3], x, row[3], hw, hh);
        if (c == 0) {
            playerState[1] = row[3] - hh << 8;
            landHero(x, hw);
            setHeroPlatform(row[22]);
        } else if (c == 1 || c == 2) {
            pushHeroAside(c == 1 ? 1 : 0, hw);
        }
        if (heroOnObject && heroObjectIndex == row[20] && c != 0) {
            heroOnObject = false;
        }
    }

    // ---------------------------------------------------------------- draw routines the object dispatcher names

    /** Enemies and props with no drawer of their own: frame [15] of sprite set [1], facing [19]. */
    void drawEffectSprite(int type) {
        drawBar(currentObject[2], currentObject[3], type, currentObject[15], transforms[currentObject[19] == 0 ? 0 : 4]);
    }

    /**
     * Type 25: variants 1 and 2 a 128x24 block shown while it is solid; the others a 32x14 flap
     * that turns through frames 1..7 of its cycle [13] and lies flat (frame 0) otherwise.
     */
    void advanceFrame() {
        int[] row = currentObject;
        if (row[4] == 1 || row[4] == 2) {
            if (frameCounter / 30 / 4 % 2 == 0) {
                drawRegion(25, 0, 0, 128, 24, 0, row[2], row[3]);
            }
        } else {
            int f = row[13] > 7 ? 0 : row[13];
            drawRegion(25, 0, 24 + 14 * f, 32, 14, 0, row[2], row[3]);
        }
    }

    /** Type 47: the bonus, turning through 4 frames. */
    void drawUpgrade() {
        drawBar(currentObject[2], currentObject[3], 47, frameCounter >> 2 & 3, 0);
    }

    /** Overlay frame id of the boss vehicle 147 at x, y (flip 1 mirrors it). */
    void drawBossOverlay(int id, int x, int y, int flip) {
        drawBar(x, y, 147, id, transforms[flip == 1 ? 4 : 0]);
    }

    /** The type-55 capsule opens: three animals of image id hop out of x, y. */
    void drawSprite(int x, int y, int id) {
        for (int i = -1; i <= 1; i++) {
            addEffect(5, x, y, i * 100, -400, 90, 0, 0)[9] = id;
        }
    }

    // ================================================================ hero

    static int getPlayerX() {
        return playerState[0] >> 8;
    }

    static int getPlayerY() {
        return playerState[1] >> 8;
    }

    /** Hero x in view px. */
    static int playerScreenX() {
        return getPlayerX() - viewOrigin[0];
    }

    int currentColumn() {
        return getPlayerX();
    }

    int currentRow() {
        return getPlayerY();
    }

    void prepareFrame() {
    }

    void updateHero() {
    }

    void updateHeroDeath() {
    }

    void applyHit() {
    }

    void setInvincible(boolean on) {
    }

    void king_update_move() {
    }

    void king_update_fall() {
    }

    void king_update_hit() {
    }

    void king_update_anim() {
    }

    /**
     * Sweeps the hero box against a box of half size (halfW, halfH) centred at (x, y) that moved
     * from (oldX, oldY). -1 none, 0 hero on top, 1 at its left face, 2 at its right face, 3 below,
     * 4 other overlap.
     */
    static int checkPlayerCollision(int x, int y, int oldX, int oldY, int halfW, int halfH) {
        int hh = dragging || crouching ? 12 : 20;
        return sweepTest(getPlayerX(), getPlayerY() - hh, lastPosition[0], lastPosition[1] - hh, 12, hh, x, y, oldX, oldY, halfW, halfH);
    }

    static int sweepTest(int hx, int hy, int hox, int hoy, int hhw, int hhh, int ox, int oy, int oox, int ooy, int ohw, int ohh) {
        if (Math.abs(hx - ox) >= hhw + ohw || Math.abs(hy - oy) >= hhh + ohh) {
            return -1;
        }
        int px = hox - oox, py = hoy - ooy;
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
        int hh = dragging || crouching ? 12 : 20;
        return Math.abs(getPlayerX() - x) < 12 + halfW && Math.abs(getPlayerY() - hh - y) < hh + halfH ? 1 : 0;
    }

    void landHero(int x, int halfW) {
        playerState[5] = 0;
        jumping = false;
        grounded = true;
    }

    void setHeroPlatform(int id) {
        heroOnObject = true;
        heroObjectIndex = id;
    }

    void pushHeroAside(int side, int halfW) {
        if (side == 1) {
            playerState[0] = currentObject[2] - halfW - 12 << 8;
        } else if (side == 0) {
            playerState[0] = currentObject[2] + halfW + 12 + 1 << 8;
        }
        playerState[10] = 0;
    }

    void pushAgainst() {
        playerState[3] = 0;
    }

    void bumpHead() {
        if (playerState[5] < 0) {
            playerState[5] = 0;
        }
    }

    void onHit() {
    }

    static int speedPercent(int level) {
        return -100;
    }

    // ================================================================ HUD, clock, score

    void updateHud() {
    }

    void drawHud() {
    }

    void paintStatusBar() {
    }

    void onTimeUp() {
    }

    void drawEndingHud() {
    }

    void drawFlash(int x, int y, int n, int k) {
        graphics.setColor(0xffffff);
        graphics.drawString(Integer.toString(n), x, y + viewTop, Graphics.TOP | Graphics.LEFT);
    }

    void drawPlayer() {
    }

    // ================================================================ effects, particles, projectiles

    /**
     * Effects and projectiles, one row each: [0] kind (0 = free), [1]/[2] x/y and [3]/[4] speed in
     * 1/100 px, [5] age, [6] life in frames, [7] frame or content, [8] length (kind 20), [9] image.
     * Kinds: 1 puff, 2 box content rising, 3 bomb blast, 5 freed animal, 16/21 shots, 20 jet;
     * projectiles 10 turret ball, 12 spinner shot, 13 shrapnel, 14 chain link, 24 wall debris.
     */
    int[][] effects = new int[32][10];

    int[] addEffect(int kind, int x, int y, int vx, int vy, int life, int frame, int length) {
        for (int i = 0; i < effects.length; i++) {
            int[] e = effects[i];
            if (e[0] == 0) {
                e[0] = kind;
                e[1] = x * 100;
                e[2] = y * 100;
                e[3] = vx;
                e[4] = vy;
                e[5] = 0;
                e[6] = life;
                e[7] = frame;
                e[8] = length;
                e[9] = 148;
                return e;
            }
        }
        return new int[10];
    }

    /** A projectile at angle degrees (0 up, 90 right, any multiple of 360 added) and speed in 1/100 px. */
    void spawnProjectile(int kind, int x, int y, int angle, int speed, int flag) {
        addEffect(kind, x, y, sin(angle) * speed / 100, -cos(angle) * speed / 100, 90, flag, 0);
    }

    /** A visual effect (1 puff, 3 blast) or a shot (16, 21 with speed a, b; 20 a jet d px long). */
    void spawnEffect(int kind, int x, int y, int a, int b, int c, int d) {
        addEffect(kind, x, y, a, b, kind == 1 ? 16 : kind == 3 ? 24 : kind == 2 ? 48 : kind == 20 ? d / 2 : 120, c, d);
    }

    static boolean falls(int kind) {
        return kind == 5 || kind == 10 || kind == 13 || kind == 14 || kind == 24;
    }

    static boolean hurts(int kind) {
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
                e[4] += 15;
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
                onHit();
                if (e[0] != 3 && e[0] != 20) {
                    e[0] = 0;
                    continue;
                }
            }
            if (++e[5] >= e[6] || isOutOfRange(x, y)) {
                e[0] = 0;
            }
        }
    }

    void drawEffect(int[] e) {
        int x = e[1] / 100, y = e[2] / 100, f;
        switch (e[0]) {
            case 1:
                f = e[5] >> 2;
                break;
            case 3:
                f = 4 + e[5] / 6;
                break;
            case 2:
                f = 14;
                break;
            case 5:
                drawRegion(e[9], 0, 0, 16, 16, transforms[e[3] < 0 ? 4 : 0], x, y);
                return;
            case 20:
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
    void release(boolean music) {
        if (soundPlayer != null) {
            soundPlayer.stopAll();
        }
    }

    // ================================================================ sound and saving

    void saveProgress() {
    }

    // ================================================================ ending

    void prepareEnding() {
    }

    void completeStage(int how) {
    }

    // ================================================================ maths

    static int random(int n) {
        return n <= 0 ? 0 : (rng.nextInt() & 0x7fffffff) % n;
    }

    /** Sine of any angle in degrees, times 100. */
    static int sin(int deg) {
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        return (int) Math.round(Math.sin(Math.toRadians(deg)) * 100);
    }

    static int cos(int deg) {
        return sin(deg + 90);
    }

    // ================================================================ drawing helpers

    /** Draws a region of an image; a missing image or a region off its edges draws nothing. */
    static void blit(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        if (img == null || w <= 0 || h <= 0 || sx < 0 || sy < 0 || sx + w > img.getWidth() || sy + h > img.getHeight()) {
            return;
        }
        try {
            graphics.drawRegion(img, sx, sy, w, h, transform, x, y, anchor == 0 ? 20 : anchor);
        } catch (Exception e) {
        }
    }

    static Image sprite(int id) {
        return id >= 0 && id < sprites.length ? sprites[id] : null;
    }

    /** World coordinates, centred. */
    static void drawRegion(int img, int sx, int sy, int w, int h, int transform, int x, int y) {
        drawRegion(img, sx, sy, w, h, transform, x, y, 3);
    }

    /** World coordinates with an anchor. */
    static void drawRegion(int img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        blit(sprite(img), sx, sy, w, h, transform, x - viewOrigin[0], y - viewOrigin[1] + viewTop, anchor);
    }

    /** World coordinates, top-left. */
    static void drawSubImage(int img, int sx, int sy, int w, int h, int transform, int x, int y) {
        drawRegion(img, sx, sy, w, h, transform, x, y, 20);
    }

    /** View coordinates (x includes the page offset, y is below viewTop). */
    static void drawImageRegion(int img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        blit(sprite(img), sx, sy, w, h, transform, x, y + viewTop, anchor);
    }

    static void drawImageRegionDefault(int img, int sx, int sy, int w, int h, int transform, int x, int y) {
        drawImageRegion(img, sx, sy, w, h, transform, x, y, 3);
    }

    static void drawEffectRegion(int img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        drawImageRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    /** Screen (view) coordinates. */
    void drawTiles(int img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        drawImageRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    void drawFrameAlt(int img, int sx, int sy, int w, int h, int transform, int x, int y) {
        drawImageRegion(img, sx, sy, w, h, transform, x, y, 20);
    }

    /** A whole image at view coordinates. */
    void drawImage(int img, int t, int x, int y) {
        Image i = sprite(img);
        if (i != null) {
            blit(i, 0, 0, i.getWidth(), i.getHeight(), t, x, y + viewTop, 20);
        }
    }

    static void drawClipped(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor, boolean unused) {
        blit(img, sx, sy, w, h, transform, x, y, anchor);
    }

    /** Frame of a sprite set at world coordinates, from spriteFrames {sx, sy, w, h, offX, offY}. */
    static void drawBar(int x, int y, int set, int frame, int transform) {
        drawCharRow(x, y, set, frame, transform, 3);
    }

    static void drawCharRow(int x, int y, int set, int frame, int transform, int anchor) {
        // A frame number past the set's frames wraps round (animation counters grow freely).
        int[] f = spriteFrames[set][frame % spriteFrames[set].length];
        drawRegion(set, f[0], f[1], f[2], f[3], transform, x + f[4], y + f[5], anchor);
    }

    void drawIcon(int id, int t, int x, int y, int anchor) {
        drawCharRow(x, y, id, 0, t, anchor);
    }

    void drawTextFaded(String s, int cx, int y, int rgb, int level) {
        int r = (rgb >> 16 & 255) * level / 255, g = (rgb >> 8 & 255) * level / 255, b = (rgb & 255) * level / 255;
        graphics.setColor(r, g, b);
        graphics.drawString(s, cx, y + viewTop, Graphics.TOP | Graphics.HCENTER);
    }
}
