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
    static Image[] sprites = new Image[150];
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
    /** Per world and stage: mode 1 scrolls up by itself; kind 3 leaves by the top of the map. */
    int[][] stageModes = {{0, 0, 0}, {0, 0, 0}, {0, 1, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
    int[][] stageKinds = {{0, 0, 0}, {0, 0, 0}, {0, 3, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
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
    /** Hero start of the loaded stage (x, feet y in px). */
    int startX, startY;
    /** Spawn list of the loaded stage: template rows; a row's index is its slot id. */
    int[][] spawnList = new int[0][];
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
    int[] soundIds = new int[8];
    int[] spawnDx = {0, -8, 8, -4, 4}, spawnDy = {0, -8, -8, -16, -16};
    int[] offsets = new int[48];
    int delta = 32;
    int[] typeCodes = {0, 1, 2, 3, 4, 5, 6, 8, 8, 8};
    int[][] spriteSlots = {{0}, {1}, {2}, {3}};
    int[] offsetXs = new int[10], offsetYs = new int[10];
    int[] overlayImages = {0, 5, 3, 6};
    int[] effectImages = {0};
    int[] sinTable = new int[91];
    boolean dead, hidden;
    int[][] slotGrid = {{1, 0}, {1, 1}, {0, 1}, {0, 0}};
    int[] cosTable = {0, 2, 4, 6, 8, 6, 4, 2}, stepSinTable = {0, 2, 4, 6, 8, 6, 4, 2};
    static int[] swayTable = new int[8];
    static int[] stepHeight = {8, 8, 8, 8, 8}, slotOffset = {0, 8, 16, 24, 32}, segmentX = {0, 24, 48, 72, 96}, segmentHeight = {16, 16, 16, 16, 16};
    int[] offsetA = stepHeight, offsetB = slotOffset, boxSize = segmentHeight;
    static int[][] barColor = {{0, 4}, {4, 0}, {0, 4}};
    static int[][] waveOffset = {{0, 8}, {8, 0}};
    static int[] orbitSlot = new int[8], orbitDelay = new int[8];
    int[] block_pos = orbitSlot, sink_delay = orbitDelay;
    static int[] frameTable = {2, 2, 2, 3, 3, 3, 4, 4};
    int[] sineTable = new int[16];
    int[] frameYs = new int[8], frameHeights = new int[8];
    int ready, kind, level, charge, variant, extent, armAngle, bossAttackState;
    static int[][][] spriteFrames = new int[150][16][6];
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
    long endingStartTime;
    /** Scripted hero input of the ending: setAutoRun, setInputDirection. */
    boolean autoRun;
    int inputDirection;

    private static final java.util.Random rng = new java.util.Random();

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
        holdingLeft = endingActive && inputDirection < 0;
        holdingRight = endingActive && (inputDirection > 0 || autoRun);
        inputDirection = 0;
        if (!endingActive) {
            autoRun = inputLocked = false;
        }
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
            loadStage();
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

    /**
     * The ending closes the game: its results (the score) and the credits follow it in state 9.
     * resultsPending, set with state 9, says the results come first.
     */
    boolean hasResults() {
        return true;
    }

    // ================================================================ stage, map and camera

    void changeWorld(boolean forward) {
        worldIndex = (worldIndex + (forward ? 1 : 6)) % 7;
    }

    /** Resource of the stage of a world and stage index: "/stage" + world + stage + ".txt". */
    static String stageFile(int world, int stage) {
        return "/stage" + world + stage + ".txt";
    }

    /** Loads the stage worldIndex/stageIndex and puts the hero at its start. */
    void loadStage() {
        worldNumber = mode = zone = action = gameMode = sprite_type = worldIndex;
        stageNumber = subMode = stage = gameSubMode = stageIndex;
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
     *   o T X Y V D [I=N]   spawn-list row: type, x, y, variant, direction ([19]), then other row
     *                       fields by index. Its place in the list is its slot ([20] and [22]).
     * The front layer is the collision layer (stageTiles): tiles 1..63 are solid, 0 and 64.. are not.
     * Types 34 and 88 of the spawn list give homeXs/homeYs, in file order.
     */
    void readStage(InputStream in) {
        int w = 1, h = 1, layer = 1;
        int[] legend = new int[128];
        legend['#'] = 1;
        Vector rows = new Vector(), pathList = new Vector(), backRows = new Vector(), frontRows = new Vector();
        startX = startY = checkpointRow = surfaceY = stageType = 0;
        try {
            StringBuffer text = new StringBuffer();
            int c;
            while ((c = in.read()) >= 0) {
                text.append((char) c);
            }
            in.close();
            int from = 0;
            String all = text.toString();
            while (from < all.length()) {
                int to = all.indexOf('\n', from);
                if (to < 0) {
                    to = all.length();
                }
                String line = all.substring(from, to).trim();
                from = to + 1;
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                }
                if (line.charAt(0) == '|') {
                    (layer == 0 ? backRows : frontRows).addElement(line.substring(1));
                    continue;
                }
                String key = line.indexOf(' ') < 0 ? line : line.substring(0, line.indexOf(' '));
                if (key.equals("back") || key.equals("front")) {
                    layer = key.equals("back") ? 0 : 1;
                } else if (key.equals("tile")) {
                    legend[line.charAt(5)] = Integer.parseInt(line.substring(7).trim());
                } else {
                    int[] v = numbers(line.substring(key.length()));
                    if (key.equals("size")) {
                        w = v[0];
                        h = v[1];
                    } else if (key.equals("start")) {
                        startX = v[0];
                        startY = v[1];
                    } else if (key.equals("checkpoint")) {
                        checkpointRow = v[0];
                    } else if (key.equals("water")) {
                        surfaceY = scroll = worldX = groundY = v[0];
                    } else if (key.equals("type")) {
                        stageType = v[0];
                    } else if (key.equals("path")) {
                        pathList.addElement(v);
                    } else if (key.equals("o")) {
                        int[] row = new int[25];
                        row[0] = 1;
                        row[1] = v[0];
                        row[2] = row[6] = row[8] = v[1];
                        row[3] = row[7] = row[9] = v[2];
                        row[4] = v[3];
                        row[19] = v[4];
                        for (int k = 5; k + 1 < v.length; k += 2) {
                            row[v[k]] = v[k + 1];
                        }
                        rows.addElement(row);
                    }
                }
            }
        } catch (Exception e) {
        }
        mapLayers[0] = tileRows(backRows, legend, w, h);
        mapLayers[1] = stageTiles = tileRows(frontRows, legend, w, h);
        spawnList = new int[rows.size()][];
        rows.copyInto(spawnList);
        pathPoints = paths = segmentPoints = new int[pathList.size()][];
        pathList.copyInto(pathPoints);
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
                homeXs[k] = spawnList[i][8];
                homeYs[k++] = spawnList[i][9];
            }
        }
        for (int i = 0; i < trailX.length; i++) {
            trailX[i][0] = trailX[i][1] = trailY[i][0] = trailY[i][1] = 0;
        }
        for (int i = 0; i < objects.length; i++) {
            objects[i][24] = 0;
        }
        for (int i = 0; i < slotActive.length; i++) {
            slotActive[i] = slotCleared[i] = switchOn[i] = switchUsed[i] = false;
        }
        activeObjectCount = spawnedCount = 0;
        playerState[0] = startX << 8;
        playerState[1] = startY << 8;
        lastPosition[0] = startX;
        lastPosition[1] = startY;
        exitOpen = cameraLocked = false;
        viewOrigin[0] = viewOrigin[1] = 1 << 20;
        followHero(false);
        scrollDeltaX = scrollDeltaY = 0;
    }

    /** The space-separated numbers of s; "I=N" gives I and N. */
    static int[] numbers(String s) {
        int[] v = new int[s.length()];
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '-' || c >= '0' && c <= '9') {
                int j = i + 1;
                while (j < s.length() && s.charAt(j) >= '0' && s.charAt(j) <= '9') {
                    j++;
                }
                v[n++] = Integer.parseInt(s.substring(i, j));
                i = j - 1;
            }
        }
        int[] r = new int[n];
        System.arraycopy(v, 0, r, 0, n);
        return r;
    }

    static int[][] tileRows(Vector rows, int[] legend, int w, int h) {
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
        return stageTiles[0].length << 4;
    }

    int mapHeight() {
        return stageTiles.length << 4;
    }

    void drawBackLayer(boolean special) {
    }

    void drawForeLayer(Graphics g, boolean special) {
    }

    /** Camera on the hero, inside the map; it does not move while cameraLocked. */
    void updateView() {
        if (!cameraLocked) {
            followHero(stageMode == 1);
        }
    }

    /** Centres the view on the hero within the map; upOnly keeps an auto-scrolled view from going down. */
    void followHero(boolean upOnly) {
        int x = Math.max(0, Math.min(getPlayerX() - (viewWidth >> 1), mapWidth() - viewWidth));
        int y = Math.max(0, Math.min(getPlayerY() - 20 - (viewHeight >> 1), mapHeight() - viewHeight));
        if (upOnly && y > viewOrigin[1]) {
            y = viewOrigin[1];
        }
        scrollDeltaX += x - viewOrigin[0];
        scrollDeltaY += y - viewOrigin[1];
        viewOrigin[0] = x;
        viewOrigin[1] = y;
    }

    /** stageMode 1: the view climbs one px a frame; at the top the exit of a stageKind 3 stage opens. */
    void updateAutoScroll() {
        if (viewOrigin[1] > 0) {
            viewOrigin[1]--;
            scrollDeltaY--;
        } else if (stageKind == 3) {
            exitOpen = true;
        }
    }

    /** Skips to the next stage, as stage select steps to it. */
    void updateScene() {
        skipStage = false;
        stageIndex = (stageIndex + 1) % 3;
        if (stageIndex == 0 || worldIndex == 6) {
            changeWorld(true);
        }
        if (worldIndex == 6) {
            stageIndex = 0;
        }
        stageMode = stageModes[worldIndex][stageIndex];
        stageKind = stageKinds[worldIndex][stageIndex];
        stageLoading = true;
        startLoading();
    }

    void updateCamera(int[] row) {
    }

    /** Tile of the collision layer at world px; 0 outside the map. */
    int tileAt(int x, int y) {
        int c = x >> 4, r = y >> 4;
        return x < 0 || y < 0 || r >= stageTiles.length || c >= stageTiles[r].length ? 0 : stageTiles[r][c];
    }

    boolean isSolid(int x, int y) {
        int t = tileAt(x, y);
        return t > 0 && t < 64;
    }

    /** Top of the ground at x within range of y: up out of solid tiles or down onto one; y if none. */
    int findGroundY(int x, int y, int range) {
        if (isSolid(x, y)) {
            for (int top = y & ~15; top >= y - range; top -= 16) {
                if (!isSolid(x, top - 1)) {
                    return top;
                }
            }
        } else {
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
        int ax = dir == 0 ? x - w - 1 : x + w + 1;
        return isSolid(ax, y - h) || !isSolid(ax, y + 1);
    }

    /** A floor walker at feet (row[2], row[3]) faces a wall or a drop on its side row[19]. */
    boolean hitsObstacle(int[] row) {
        return hitsWall(row[2], row[3], 12, 8, row[19]);
    }

    /** Farther than 128 px outside the view. */
    static boolean isOutOfRange(int x, int y) {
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
        activeObjectCount = 0;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i][24] == 1) {
                activeObjectCount++;
            }
        }
        for (int s = 0; s < spawnList.length && s < slotActive.length; s++) {
            int[] e = spawnList[s];
            if (slotActive[s] || slotCleared[s] || e[2] < viewOrigin[0] - 64 || e[2] > viewOrigin[0] + viewWidth + 64
                    || e[3] < viewOrigin[1] - 64 || e[3] > viewOrigin[1] + viewHeight + 64) {
                continue;
            }
            int[] row = freeRow();
            if (row == null) {
                return;
            }
            System.arraycopy(e, 0, row, 0, row.length);
            row[20] = row[22] = s;
            row[24] = 1;
            slotActive[s] = true;
            activeObjectCount++;
        }
    }

    int[] freeRow() {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i][24] != 1) {
                return objects[i];
            }
        }
        return null;
    }

    /**
     * Puts a new row into the first free row of the object table, with a free slot id above the
     * spawn list. It joins the live count after the moveSprites pass (spawnedCount).
     */
    void spawnObject(int type, int x, int y, int a, int b, int dir, int c) {
        int[] row = freeRow();
        int s = spawnList.length;
        while (s < slotActive.length && slotActive[s]) {
            s++;
        }
        if (row == null || s >= slotActive.length) {
            return;
        }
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
        row[20] = row[22] = s;
        row[21] = c;
        row[24] = 1;
        slotActive[s] = true;
        slotCleared[s] = false;
        spawnedCount++;
    }

    /** Frees a row; the live count drops after the moveSprites pass (spawnedCount), not during it. */
    void removeObject(int index) {
        if (objects[index][24] == 1) {
            objects[index][24] = 0;
            spawnedCount--;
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

    static void tickActorTimer(int[] row) {
        if (row[5] > 0) {
            row[5]--;
        }
    }

    boolean checkActorHit(int[] row) {
        return false;
    }

    boolean isNear(int[] row, int rx, int ry) {
        return Math.abs(getPlayerX() - row[2]) < rx && Math.abs(getPlayerY() - row[3]) < ry;
    }

    void advance(int[] row, int h) {
    }

    static void resetActor(int[] row) {
    }

    void onHeroContact() {
    }

    void onStandOn(int x, int y, int variant) {
    }

    void onStandOff(int x, int y, int variant) {
    }

    void setState(int kind) {
    }

    void playAnim(int id, boolean once) {
    }

    void finish() {
    }

    void updateObject() {
    }

    void loadFrame(int[] row) {
    }

    void endFrame() {
    }

    static int scaleByPhase(int phase) {
        return phase;
    }

    // update routines that the object dispatcher names
    void updateExit() {
    }

    void updateMarker() {
    }

    void updateBonus() {
    }

    void tick() {
    }

    void addUpgrade() {
    }

    void updateSwitch() {
    }

    void updatePlatform() {
    }

    void updateCrusher() {
    }

    // draw routines that the object dispatcher names
    void drawEffectSprite(int type) {
    }

    void advanceFrame() {
    }

    void drawBossOverlay(int id, int x, int y, int flip) {
    }

    /** Called once by the type-55 sequence when it opens. */
    void drawSprite(int x, int y, int id) {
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

    /** The HUD is off in the ending; the panel, when shown, blanks the bars above and below the view. */
    void drawEndingHud() {
        if (panelVisible) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, viewTop);
            graphics.fillRect(0, viewTop + viewHeight, screenWidth, screenHeight - viewTop - viewHeight);
        }
    }

    void drawFlash(int x, int y, int n, int k) {
        graphics.setColor(0xffffff);
        graphics.drawString(Integer.toString(n), x, y + viewTop, Graphics.TOP | Graphics.LEFT);
    }

    void drawPlayer() {
    }

    // ================================================================ effects, particles, projectiles

    void spawnProjectile(int kind, int x, int y, int angle, int speed, int flag) {
    }

    void spawnEffect(int kind, int x, int y, int a, int b, int c, int d) {
    }

    void updateEffects() {
    }

    void drawEffects() {
    }

    void drawItems() {
    }

    void release(boolean music) {
    }

    // ================================================================ sound and saving

    void saveProgress() {
    }

    // ================================================================ ending

    /**
     * The last stage: world 6, which has only stage 0 (lastStage 18, the highest). Clearing it
     * starts the ending (ActorSprite.updateEnding, run every frame of state 2 while endingActive)
     * instead of the next stage; returns whether it did.
     */
    boolean startEnding() {
        if (worldIndex != 6 || endingActive) {
            return false;
        }
        endingActive = true;
        step = 1;
        return true;
    }

    /**
     * Ending setup, after its images are loaded. The script takes the hero's x in the view for its
     * x in the world (it puts the hero at x 160 once it is 160 px into the view) and spawns at the
     * view's edges, x -20 and 260: so the view goes to x 0, the hero keeping its place on screen.
     * The stage's objects go, as their images have just been dropped.
     */
    void prepareEnding() {
        playerState[0] -= viewOrigin[0] << 8;
        viewOrigin[0] = 0;
        for (int i = 0; i < objects.length; i++) {
            removeObject(i);
        }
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
        int[] f = spriteFrames[set][frame];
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
