import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public final class ActorSprite extends GameCanvas {

    private int anchorX;
    private int anchorY;
    private int fadeLevel;
    private final int[] segmentLengths = new int[50];
    private int minArcAngle = 0;
    private int maxArcAngle = 180;
    private int flashFrame = -1;
    private boolean flashActive = false;
    private int counter = 0;
    public long elapsedTime;
    public static int instanceCount;
    private short[][] frameRects = {{0, 0, 48, 56}, {0, 56, 48, 56}, {0, 112, 48, 56}, {0, 168, 48, 56}, {48, 0, 64, 56}, {48, 56, 64, 56}, {48, 112, 64, 56}, {48, 168, 64, 56}};

    static {
        short[][] sprites = {{0, 0, 16, 24, -4}, {0, 24, 16, 24, -4}, {0, 48, 16, 16, 0}};
    }

    public ActorSprite(MIDlet midlet, int gameMode) {
        super(midlet, gameMode);
    }

    private void updateSprites(boolean type) {
        int count = 0;

        for (int i = super.objects.length - 1; i >= 0; --i) {
            if (count >= super.activeObjectCount) {
                break;
            }

            // Column 24 equal to 1 marks an active row. Counting them lets the scan stop once
            // activeObjectCount rows have been seen instead of walking the whole array.
            if (super.objects[i][24] == 1) {

                ++count;
                int width = super.objects[i][1];

                // The method is called with false before the fore layer and with true after it.
                // Column 1 values 45, 26 and 10, and 88 when column 4 is 127, are handled in the
                // front pass, and every other active row in the back pass.
                if (type == (width == 45 || width == 26 || width == 10 || width == 88 && super.objects[i][4] == 127)) {
                    super.currentObject = super.objects[i];
                    this.handleAction(super.currentObject[1]);
                }
            }
        }

    }

    private void paintScene() {
        if (GameCanvas.viewWidth < GameCanvas.screenWidth) {
            // This centres a view narrower than the screen. The shift binds after the subtraction,
            // so 240 - 176 >> 1 gives 32. The same offset is undone before the HUD is drawn, so
            // both blocks must change together.
            int x = GameCanvas.screenWidth - GameCanvas.viewWidth >> 1;
            GameCanvas.graphics.translate(x, 0);
        }

        GameCanvas.graphics.setClip(0, GameCanvas.viewTop, GameCanvas.viewWidth, GameCanvas.viewHeight);
        SpriteDrawer.drawLayers(GameCanvas.graphics, GameCanvas.mapLayers[0], GameCanvas.mapLayers[1], true);
        // The layer order sets what overlaps what: back layer, back-pass rows, items, effects,
        // fore layer, then front-pass rows. The player is drawn before the effects or after the
        // front-pass rows depending on playerInFront.
        this.drawBackLayer(super.stageType == 1 || super.stageType == 5);
        this.updateSprites(false);
        this.drawItems();
        if (!GameCanvas.playerInFront) {
            this.drawPlayer();
        }

        this.drawEffects();
        this.drawForeLayer(GameCanvas.graphics, super.stageType == 1 || super.stageType == 5);
        this.updateSprites(true);
        if (super.stageType == 1) {
            this.paintParticles();
        }

        if (GameCanvas.playerInFront) {
            this.drawPlayer();
        }

        if (super.stageType == 1) {
            this.paintFlash();
            this.paintScrollingBackground();
        }

        if (GameCanvas.viewWidth < GameCanvas.screenWidth) {
            GameCanvas.graphics.translate(-(GameCanvas.screenWidth - GameCanvas.viewWidth >> 1), 0);
        }

        if (super.endingActive) {
            this.paintOverlay();
        }

        this.drawHud();
        // This restores the full-screen clip so later painting in the frame is not cut to the
        // view.
        GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    // Ending sequence: one step per frame, driven by super.step and super.timer
    private void updateEnding() {
        // Input is cleared every frame so keys have no effect during the ending.
        super.keyState = 0;
        // The timer counts down before the switch, so a timer set to N holds its step for about N
        // frames.
        if (super.timer > 0) {
            super.timer--;
        }

        // From step 4 on, a random check each frame may spawn an object at either the left or the
        // right edge, at a random height above the floor.
        if (super.step >= 4 && GameCanvas.random(15) == 0) {
            if (GameCanvas.random(2) == 0) {
                this.spawnObject(28 + GameCanvas.random(7), -20, GameCanvas.floorY() - (30 + GameCanvas.random(120)), 0, 300, 1, 0);
            } else {
                this.spawnObject(28 + GameCanvas.random(7), 260, GameCanvas.floorY() - (30 + GameCanvas.random(120)), 0, 300, 0, 0);
            }
        }

        // Cases fall through on purpose. A step that finishes its wait sets the next timer or step
        // and drops into the following case body in the same frame, where the still-positive timer
        // returns at once. Step 1 and any unlisted step leave the switch and run the one-time
        // setup below, which ends at step 2.
        switch (super.step) {
            case 1:
                break;
            case 2:
                this.setAutoRun(false);
                GameCanvas.playerState[10] = -2048;
                GameCanvas.playerState[12] = 1;
                this.setInputDirection(-1);
                if (GameCanvas.random(12) == 0) {
                    switch (GameCanvas.random(3)) {
                        case 1:
                            this.spawnObject(31, GameCanvas.playerScreenX() - 300, GameCanvas.floorY() - (30 + GameCanvas.random(120)), 0, 300, 0, 0);
                            break;
                        case 2:
                            this.spawnObject(33, GameCanvas.playerScreenX() - 300, GameCanvas.floorY() - (30 + GameCanvas.random(120)), 0, 300, 0, 0);
                            break;
                        default:
                            this.spawnObject(28, GameCanvas.playerScreenX() - 300, GameCanvas.floorY() - (30 + GameCanvas.random(120)), 0, 300, 0, 0);
                    }
                }

                if (GameCanvas.playerScreenX() > 64) {
                    return;
                }

                ++super.step;
                return;
            case 3:
                // Speed ramps by 80 per frame up to 768.
                GameCanvas.playerState[10] = GameCanvas.playerState[10] < 768 ? GameCanvas.playerState[10] + 80 : 768;
                GameCanvas.playerState[12] = 0;
                if (GameCanvas.playerScreenX() < 160) {
                    return;
                }

                GameCanvas.playerState[0] = 40960;
                GameCanvas.playerState[10] = 0;
                // Six emeralds shorten the wait before the banner from 265 frames to 20.
                super.timer = super.emeraldCount == 6 ? 20 : 265;
                ++super.step;
                return;
            case 4:
                super.controlLockTimer = 120;
                if (super.timer > 0) {
                    return;
                }

                ++super.step;
            case 5:
                super.sceneFrame = 0;
                // bannerX starts at -102 and moves 8 per frame, so after 19 frames it reaches 50,
                // the first value not below 46.
                super.bannerX += 8;
                if (super.bannerX < 46) {
                    return;
                }

                // Six emeralds take the 50..62 sequence, and any other count goes through 6..9.
                if (super.emeraldCount == 6) {
                    super.timer = 96;
                    super.step = 50;
                    return;
                }

                super.timer = 48;
                super.step = 6;
                return;
            case 6:
                super.sceneFrame = 1;
                if (super.timer > 0) {
                    return;
                }

                super.timer = 10;
                ++super.step;
            case 7:
                super.sceneFrame = 2;
                if (super.timer > 0) {
                    return;
                }

                super.timer = 10;
                ++super.step;
            case 8:
                super.sceneFrame = 3;
                if (super.timer > 0) {
                    return;
                }

                super.timer = 300;
                super.step = 9;
            case 9:
                if (super.timer > 0) {
                    return;
                }

                // This falls into the case 10 body for this frame only, which turns auto-run on
                // and returns because the timer is 34. From the next frame case 63 runs, so this
                // path ends with the scrolling emerald screen (64) and then the fade (12).
                super.timer = 34;
                super.step = 63;
            case 10:
                this.setAutoRun(true);
                if (super.timer > 0) {
                    return;
                }

                super.overlayMode = 1;
                super.subState = 0;
                super.step = 11;
                return;
            case 11:
                if (!this.stepIntro()) {
                    return;
                }

                super.overlayMode = 2;
                this.anchorY = 0;
                ++super.step;
            case 12:
                if (!this.stepFade()) {
                    return;
                }

                super.step = 100;
                return;
            case 50:
                super.sceneFrame = 4;
                if (super.timer > 0) {
                    return;
                }

                super.timer = 192;
                super.step = 51;
            case 51:
                super.sceneFrame = 5;
                if (super.timer > 0) {
                    return;
                }

                super.timer = 120;
                super.step = 52;
            case 52:
                super.sceneFrame = 6;
                if (super.timer > 0) {
                    return;
                }

                super.timer = 10;
                super.step = 60;
            case 60:
                super.sceneFrame = 2;
                if (super.timer > 0) {
                    return;
                }

                super.timer = 10;
                super.step = 61;
            case 61:
                super.sceneFrame = 3;
                if (super.timer > 0) {
                    return;
                }

                super.timer = 300;
                super.step = 62;
            case 62:
                if (super.timer > 0) {
                    return;
                }

                // This falls into the case 63 body for this frame only. From the next frame case
                // 10 runs, so the six-emerald path ends with the spinner (11) and then the fade
                // (12).
                super.timer = 34;
                super.step = 10;
            case 63:
                this.setAutoRun(true);
                if (super.timer > 0) {
                    return;
                }

                super.overlayMode = 3;
                super.subState = 0;
                super.step = 64;
                return;
            case 64:
                if (!this.stepScroll()) {
                    return;
                }

                super.overlayMode = 2;
                this.anchorY = 0;
                super.step = 12;
                return;
            case 100:
                super.endingActive = false;
                // The ending images are released before the stage completes, and results follow
                // only when hasResults reports them.
                GameCanvas.releaseImages(GameCanvas.images);
                this.completeStage(3);
                if (this.hasResults()) {
                    super.gameState = 9;
                    super.resultsPending = true;
                }

                return;
            default:
                super.step = 1;
                break;
        }

        // The ending setup first drops every cached image so only the ending set stays loaded.
        // images needs at least 150 entries.
        for (int i = 0; i < 150; ++i) {
            GameCanvas.images[i] = null;
        }

        GameCanvas.images[100] = GameCanvas.loadImage("/animal.png");
        GameCanvas.images[121] = GameCanvas.loadImage("/ED_00.png");
        GameCanvas.images[122] = GameCanvas.loadImage("/ED3.png");
        GameCanvas.images[123] = GameCanvas.loadImage("/endegg_b.png");
        GameCanvas.images[124] = GameCanvas.loadImage("/t_license3.png");
        GameCanvas.images[125] = GameCanvas.loadImage("/endegg_a.png");
        GameCanvas.images[126] = GameCanvas.loadImage("/emeralds_end.png");
        GameCanvas.images[0] = GameCanvas.loadImage("/ring.png");
        this.prepareEnding();
        super.timer = 180;
        super.bannerX = -102;
        super.sceneFrame = -1;
        super.overlayMode = 0;
        this.setPanel(true, 8);
        GameCanvas.inputLocked = true;
        GameCanvas.cameraLocked = true;
        super.hudVisible = false;
        super.timerActive = false;
        super.bossActive = false;
        super.soundPlayer.play(10, 1, true);
        ++super.step;
        super.endingStartTime = System.currentTimeMillis();
    }

    private boolean stepIntro() {
        if (super.subTimer > 0) {
            --super.subTimer;
        }

        // This changes every 4 frames and cycles through the three frames used by paintSpinner.
        super.animFrame = (super.frameCount >> 2) % 3;
        switch (super.subState) {
            case 2:
                break;
            case 3:
                return true;
            // An unset or unknown subState restarts at 1 and falls into it.
            default:
                super.subState = 1;
            case 1:
                this.setPanel(true, 0);
                // Phase 2 lasts 275 frames. The check below moves to phase 3 when the countdown
                // hits 0, and the next call returns true.
                super.subTimer = 275;
                ++super.subState;
        }

        if (super.subTimer <= 0) {
            ++super.subState;
        }

        return false;
    }

    private boolean stepScroll() {
        if (super.subTimer > 0) {
            --super.subTimer;
        }

        // This changes every 16 frames, cycling 0 to 3.
        super.animFrame = (super.frameCount >> 4) % 4;
        switch (super.subState) {
            default:
                super.subState = 1;
            case 1:
                this.setPanel(true, 0);
                // This is the total run time of the scroll in frames, whichever direction it is
                // moving when the timer ends. Expiry sets subState 4, which is reported as done on
                // the following call.
                super.subTimer = 1100;
                super.sceneFrame = 20;
                minArcAngle = 20;
                maxArcAngle = 180;
                super.subState = 2;
                break;
            case 2:
                // sceneFrame stays even. From 20 in steps of 2 it hits 276 exactly after 128
                // frames, then restarts at 256 and walks back to 0 in another 128 frames with the
                // arc limits swapped. Start or step values that skip these exact numbers would
                // make the equality checks never match.
                super.sceneFrame += 2;
                if (super.sceneFrame == 276) {
                    minArcAngle = 0;
                    maxArcAngle = 160;
                    super.sceneFrame = 256;
                    super.subState = 3;
                }

                if (super.subTimer > 0) {
                    break;
                }

                super.subState = 4;
                break;
            case 3:
                super.sceneFrame -= 2;
                if (super.sceneFrame == 0) {
                    super.sceneFrame = 20;
                    minArcAngle = 20;
                    maxArcAngle = 180;
                    super.subState = 2;
                }

                if (super.subTimer > 0) {
                    break;
                }

                super.subState = 4;
                break;
            case 4:
                return true;
        }

        return false;
    }

    private void paintBackground() {
        int pageX = 0;

        if (GameCanvas.viewWidth < GameCanvas.screenWidth) {
            pageX = GameCanvas.screenWidth - GameCanvas.viewWidth >> 1;
        }

        byte rectIndex = 0;
        int color = GameCanvas.transforms[0];

        // Rect 1 is used early in an outward pass and late in a return pass, with transform 4 only
        // on the outward one. Otherwise rect 0 with transform 0 is used.
        if (super.subState == 2 && super.sceneFrame < 90) {
            rectIndex = 1;
            color = GameCanvas.transforms[4];
        } else if (super.subState == 3 && super.sceneFrame > 90) {
            rectIndex = 1;
        }

        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(pageX, GameCanvas.viewTop, GameCanvas.viewWidth, GameCanvas.viewHeight);
        short rectLeft = super.endRects[rectIndex][0];
        short rectTop = super.endRects[rectIndex][1];
        short width = super.endRects[rectIndex][2];
        short height = super.endRects[rectIndex][3];
        GameCanvas.drawImageRegion(125, rectLeft, rectTop, width, height, color, (GameCanvas.viewWidth >> 1) + pageX, GameCanvas.viewHeight >> 1, 3);

        // six emeralds circling along an arc clamped to [minArcAngle, maxArcAngle]
        for (int i = 0; i < 6; ++i) {
            // Each emerald trails the previous one by 16, and the clamp bunches the trailing ones
            // at the near limit. With sceneFrame 100 and limits 20..180, emerald 0 is at 100 and
            // emerald 5 at 100 - 80 = 20.
            int arcAngle = super.sceneFrame - i * 16;
            arcAngle = Math.max(arcAngle, this.minArcAngle);
            arcAngle = Math.min(arcAngle, this.maxArcAngle);
            int angleX = 360 + arcAngle;
            int ovalX = pageX + (GameCanvas.viewWidth >> 1) + 27 * GameCanvas.cos(angleX) / 100;
            int ovalY = (GameCanvas.viewHeight >> 1) - 16 - 27 * GameCanvas.sin(angleX) / 100;
            GameCanvas.drawImageRegion(126, i * 8, 0, 8, 8, GameCanvas.transforms[0], ovalX, ovalY, 3);
        }

        GameCanvas.drawImageRegion(125, 0, 58, 128, 18, GameCanvas.transforms[0], (GameCanvas.viewWidth >> 1) + pageX, (GameCanvas.viewHeight >> 1) + (height >> 1) + 10, 3);
    }

    // Fades fadeLevel up to 255, holds it, then fades back down to 0
    private boolean stepFade() {
        if (this.anchorX > 0) {
            --this.anchorX;
        }

        // anchorY serves as the fade phase and anchorX as the hold countdown. Callers set anchorY
        // to 0 first, so the default branch restarts at phase 1 with the level at 0.
        switch (this.anchorY) {
            case 2:
                // Steps of 4 reach 255 after 64 frames (256 is clamped), then hold 180 frames,
                // then take another 64 frames back to 0. Phase 5 reports completion.
                this.fadeLevel += 4;
                if (this.fadeLevel < 255) {
                    break;
                }

                this.fadeLevel = 255;
                this.anchorX = 180;
                ++this.anchorY;
                break;
            case 3:
                if (this.anchorX > 0) {
                    break;
                }

                ++this.anchorY;
                break;
            case 4:
                this.fadeLevel -= 4;
                if (this.fadeLevel > 0) {
                    break;
                }

                this.fadeLevel = 0;
                ++this.anchorY;
                break;
            case 5:
                return true;
            default:
                this.anchorY = 1;
            case 1:
                this.fadeLevel = 0;
                ++this.anchorY;
        }

        return false;
    }

    private void paintTitle() {
        int pageX = 0;

        if (GameCanvas.viewWidth < GameCanvas.screenWidth) {
            pageX = GameCanvas.screenWidth - GameCanvas.viewWidth >> 1;
        }

        int alpha = this.fadeLevel;
        Font font = Font.getFont(0, 0, 8);
        int level = alpha & 255;
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(pageX, GameCanvas.viewTop, GameCanvas.viewWidth, GameCanvas.viewHeight);
        GameCanvas.graphics.setFont(font);
        // The same level in red, green and blue gives a grey that runs from black at 0 to white at
        // 255.
        int rgb = level << 16 | level << 8 | level;
        GameCanvas.drawImageRegion(124, 0, 0, 54, 15, 0, pageX + GameCanvas.viewWidth - 10, GameCanvas.viewHeight - 10, 40);
        this.drawTextFaded(super.texts[81], (GameCanvas.viewWidth >> 1) + pageX, 96, rgb, level);
        this.drawTextFaded(super.texts[82], (GameCanvas.viewWidth >> 1) + pageX, 121, rgb, level);
    }

    private void paintSpinner() {
        int pageX = 0;

        if (GameCanvas.viewWidth < GameCanvas.screenWidth) {
            pageX = GameCanvas.screenWidth - GameCanvas.viewWidth >> 1;
        }

        int index = super.animFrame % 3;
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(pageX, GameCanvas.viewTop, GameCanvas.viewWidth, GameCanvas.viewHeight);
        GameCanvas.drawImageRegion(123, super.eggRects[index][0], super.eggRects[index][1], super.eggRects[index][2], super.eggRects[index][3], 0, (GameCanvas.viewWidth >> 1) + pageX, GameCanvas.viewHeight >> 1, 3);
    }

    public final void setPanel(boolean visible, int index) {
        super.panelVisible = visible;
        super.panelIndex = index;
    }

    private void paintOverlay() {
        this.paintCharacters();
        this.drawEndingHud();
    }

    private void paintCharacters() {
        int pageX = 0;

        if (GameCanvas.viewWidth < GameCanvas.screenWidth) {
            pageX = GameCanvas.screenWidth - GameCanvas.viewWidth >> 1;
        }

        if (super.step < 2) {
            return;
        }

        if (super.overlayMode == 1) {
            this.paintSpinner();
            return;
        }

        if (super.overlayMode == 2) {
            this.paintTitle();
            return;
        }

        if (super.overlayMode == 3) {
            this.paintBackground();
            return;
        }

        // sceneFrame is -1 from setup until the banner steps begin, which hides the banner and
        // figures.
        if (super.sceneFrame < 0) {
            return;
        }
        GameCanvas.drawImageRegionDefault(121, 0, 0, 96, 32, 0, super.bannerX + pageX, (GameCanvas.viewHeight >> 1) - 10);

        switch (super.sceneFrame) {
            case 1:
                GameCanvas.drawImageRegionDefault(122, 0, 0, 32, 40, 0, (GameCanvas.viewWidth >> 1) + pageX, (GameCanvas.viewWidth >> 1) - 18);
                return;
            case 2:
                GameCanvas.drawImageRegionDefault(122, 0, 40, 48, 72, 0, (GameCanvas.viewWidth >> 1) + pageX, (GameCanvas.viewWidth >> 1) - 24);
                return;
            case 3:
                GameCanvas.drawImageRegionDefault(122, 48, 0, 176, 136, 0, 162 + pageX, 96);
                return;
            case 4:
                GameCanvas.drawImageRegionDefault(123, (super.timer >> 2 & 1) * 32, 96, 32, 42, GameCanvas.transforms[0], (GameCanvas.viewWidth >> 1) + pageX, (GameCanvas.viewWidth >> 1) - 18);
                return;
            case 5:
                GameCanvas.drawImageRegionDefault(123, 64, 96, 32, 42, GameCanvas.transforms[0], (GameCanvas.viewWidth >> 1) + pageX, (GameCanvas.viewWidth >> 1) - 18);
                // The timer starts at 192, so the scale grows from 48 - 48 = 0 to its cap of 30
                // once the timer drops to 72, spreading the emeralds outward from the centre.
                int scale = Math.min(30, 48 - (super.timer >> 2));

                for (int i = 0; i < super.emeraldCount; ++i) {
                    // Emerald i sits at angle i * 36 on the circle.
                    int xPos = scale * GameCanvas.cos(i * 36) / 100 + pageX;
                    int yPos = scale * GameCanvas.sin(i * 36) / 100;
                    int dx = (GameCanvas.viewWidth >> 1) + xPos;
                    int dy = GameCanvas.viewTop + (GameCanvas.viewHeight >> 1) - yPos;
                    GameCanvas.graphics.drawRegion(GameCanvas.images[126], i * 8, 0, 8, 8, GameCanvas.transforms[0], dx, dy, 3);
                }

                return;
            case 6:
                GameCanvas.drawImageRegionDefault(123, (3 + (super.timer >> 5 & 1)) * 32, 96, 32, 42, GameCanvas.transforms[0], (GameCanvas.viewWidth >> 1) + pageX, (GameCanvas.viewWidth >> 1) - 18);

                for (int i = 0; i < super.emeraldCount; ++i) {
                    int xPos = 30 * GameCanvas.cos(i * 36) / 100 + pageX;
                    int yPos = 30 * GameCanvas.sin(i * 36) / 100;
                    int dx = (GameCanvas.viewWidth >> 1) + xPos;
                    int dy = GameCanvas.viewTop + (GameCanvas.viewHeight >> 1) - yPos;
                    GameCanvas.graphics.drawRegion(GameCanvas.images[126], i * 8, 0, 8, 8, GameCanvas.transforms[0], dx, dy, 3);
                }

                return;
            default:
        }
    }

    private void paintFlash() {
        if (flashActive) {
            ++flashFrame;
            // flashFrame starts at -1 and is advanced before drawing, so frames 0, 1 and 2 are
            // each shown once before the flash stops.
            GameCanvas.drawEffectRegion(110, 0, flashFrame * 32, 40, 32, GameCanvas.transforms[0], GameCanvas.playerScreenX(), super.flashY, 33);
            if (flashFrame == 2) {
                flashActive = false;
                flashFrame = -1;
            }
        }
    }

    private void paintFrame() {
        switch (super.gameState) {
            case 1:
                this.paintLoading();
                break;
            case 2:
                if (super.needsFullRedraw || GameCanvas.suspended) {
                    GameCanvas.markDirty(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GameCanvas.flushDirty();
                    GameCanvas.hudDirty = true;
                    GameCanvas.statusDirty = true;
                    GameCanvas.panelDirty = true;
                    super.needsFullRedraw = false;
                }

                // The status bar repaints every fifth gameplay frame, or every frame while
                // suspended.
                if (super.frameCount % 5 == 0 || GameCanvas.suspended) {
                    this.paintStatusBar();
                }

                // An exception while painting the scene is dropped so the frame counter still
                // advances and the rest of the frame is painted.
                try {
                    this.paintScene();
                } catch (Exception e) {
                }
                super.frameCount++;
                break;
            case 3:
                this.paintMenuBackground();
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, GameCanvas.viewTop, GameCanvas.canvasWidth, GameCanvas.viewHeight);
                // Addition binds before the shift, so a canvas 240 wide and a rect 60 wide give
                // 150.
                super.menuX = GameCanvas.canvasWidth + GameCanvas.menuRects[GameCanvas.menuRectIndex[super.menuSelection]][2] >> 1;
                int[] rowY = new int[]{82, 100, 108, 116, 100, 84};
                GameCanvas.drawClipped(GameCanvas.graphics, GameCanvas.menuImages[12], GameCanvas.menuRects[10][0], GameCanvas.menuRects[10][1], GameCanvas.menuRects[10][2], GameCanvas.menuRects[10][3], GameCanvas.transforms[0], super.menuX - GameCanvas.menuRects[10][2] - 1, rowY[0], 20, false);
                if (super.menuSelection == 6) {
                    GameCanvas.drawClipped(GameCanvas.graphics, GameCanvas.menuImages[12], GameCanvas.menuRects[3][0], GameCanvas.menuRects[3][1], GameCanvas.menuRects[3][2], GameCanvas.menuRects[3][3], GameCanvas.transforms[0], super.menuX, rowY[1], 24, false);
                } else {
                    GameCanvas.drawClipped(GameCanvas.graphics, GameCanvas.menuImages[12], GameCanvas.menuRects[4 + super.menuLevel][0], GameCanvas.menuRects[4 + super.menuLevel][1], GameCanvas.menuRects[4 + super.menuLevel][2], GameCanvas.menuRects[4 + super.menuLevel][3], GameCanvas.transforms[0], super.menuX - GameCanvas.menuRects[10][2] + 25, rowY[2], 20, false);
                    GameCanvas.drawClipped(GameCanvas.graphics, GameCanvas.menuImages[12], GameCanvas.menuRects[8][0], GameCanvas.menuRects[8][1], GameCanvas.menuRects[8][2], GameCanvas.menuRects[8][3], GameCanvas.transforms[0], super.menuX - GameCanvas.menuRects[10][2] + 1, rowY[3], 20, false);
                    GameCanvas.drawClipped(GameCanvas.graphics, GameCanvas.menuImages[12], GameCanvas.menuRects[3][0], GameCanvas.menuRects[3][1], GameCanvas.menuRects[3][2], GameCanvas.menuRects[3][3], GameCanvas.transforms[0], super.menuX - (GameCanvas.menuRects[10][2] >> 1), rowY[4], 24, false);
                }

                GameCanvas.drawClipped(GameCanvas.graphics, GameCanvas.menuImages[12], GameCanvas.menuRects[GameCanvas.menuRectIndex[super.menuSelection]][0], GameCanvas.menuRects[GameCanvas.menuRectIndex[super.menuSelection]][1], GameCanvas.menuRects[GameCanvas.menuRectIndex[super.menuSelection]][2], GameCanvas.menuRects[GameCanvas.menuRectIndex[super.menuSelection]][3], GameCanvas.transforms[0], super.menuX, rowY[5], 24, false);
                GameCanvas.graphics.drawImage(GameCanvas.menuImages[4], GameCanvas.canvasWidth - 10, GameCanvas.menuTop + (GameCanvas.menuHeight >> 1), 20);
                GameCanvas.graphics.drawImage(GameCanvas.menuImages[5], 10, GameCanvas.menuTop + (GameCanvas.menuHeight >> 1), 24);
                if (super.hintMode != 0 && (super.menuLevel > 0 || super.menuSelection > 3) && super.hintImage != null) {
                    GameCanvas.graphics.drawImage(super.hintImage, GameCanvas.canvasWidth >> 1, GameCanvas.viewTop + (3 * GameCanvas.viewHeight >> 2), 3);
                }
                break;
            case 4:
                this.paintMenuBackground();
                GameCanvas.flushDirty();
                super.needsFullRedraw = false;
                GameCanvas.statusDirty = true;
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, GameCanvas.viewTop, GameCanvas.canvasWidth, GameCanvas.viewHeight);
                break;
            case 5:
            case 8:
            default:
                break;
            case 6:
                super.messageLines[0] = "";
                this.paintMenuBackground();
                super.frameCount++;
                this.paintMessageScreen();
                break;
            case 7:
                super.frameCount++;
                // These menu fields are reset on every frame of state 7 before the options are
                // painted.
                super.menuOpen = false;
                super.menuClosing = false;
                GameCanvas.suspended = false;
                super.menuCursor = 0;
                super.menuScroll = 0;
                super.menuOffset = 0;
                super.menuPage = 0;
                super.menuDirty = false;
                this.paintOptions();
                break;
            case 9:
                this.paintResults();
                break;
            case 10:
            case 11:
                GameCanvas.markDirty(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                this.paintScene();

                // dim the scene with every other line blacked out
                GameCanvas.graphics.setColor(0);
                for (int ii = 0; ii < GameCanvas.viewHeight; ii = ii + 2) {
                    GameCanvas.graphics.fillRect(0, ii + GameCanvas.viewTop, GameCanvas.canvasWidth, 1);
                }
                if (super.gameState == 11) {
                    this.drawDialogTitle(super.texts[87], false);
                    this.drawDialogOption(super.texts[26], 2, 0, super.choice == 0);
                    this.drawDialogOption(super.texts[27], 2, 1, super.choice == 1);
                } else {
                    this.drawDialogTitle(super.texts[62], false);
                    this.drawDialogOption(super.texts[72], 2, 0, super.choice == 0);
                    this.drawDialogOption(super.texts[73], 2, 1, super.choice == 1);
                }

                // The next frame repaints everything, clearing the dimmed lines left behind.
                super.needsFullRedraw = true;
                break;
            case 12:
                this.paintMessage();
        }

        // The suspend screen covers every state except loading.
        if ((super.gameState == 4 || GameCanvas.suspended) && super.gameState != 1) {
            this.paintSuspendScreen();
        }

        if (super.softKeysDirty) {
            GameCanvas.markDirty(0, GameCanvas.viewTop + GameCanvas.viewHeight, GameCanvas.canvasWidth, GameCanvas.viewTop);
            GameCanvas.flushDirty();
            super.softKeysDirty = false;
        }

        // Outside gameplay the soft keys repaint every frame, and in gameplay only every fifth
        // frame, in step with the status bar.
        if (super.gameState != 2 || super.frameCount % 5 == 0) {
            this.paintSoftKeys(false);
        }

    }

}
