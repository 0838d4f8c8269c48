import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public final class ActorSprite extends GameCanvas {

    private int fadeHoldTimer;
    private int fadePhase;
    private int fadeLevel;
    /** Cumulative path lengths, with index 0 always 0, so a path can have at most 49 points. */
    private final int[] segmentLengths = new int[50];
    private int minArcAngle = 0;
    private int maxArcAngle = 180;
    private int flashFrame = -1;
    private boolean flashActive = false;
    private int messageScroll = 0;
    public long lastCreditsTime;
    public static int skippedPaints;
    /** Source rectangles (x, y, width, height) of the animated tile frames. */
    private short[][] frameRects = {{0, 0, 48, 56}, {0, 56, 48, 56}, {0, 112, 48, 56}, {0, 168, 48, 56}, {48, 0, 64, 56}, {48, 56, 64, 56}, {48, 112, 64, 56}, {48, 168, 64, 56}};


    public ActorSprite(MIDlet midlet, int gameMode) {
        super(midlet, gameMode);
    }

    private void drawObjects(boolean frontPass) {
        int count = 0;

        for (int i = super.objects.length - 1; i >= 0; --i) {
            if (count >= super.activeObjectCount) {
                break;
            }

            // Column 24 equal to 1 marks an active row. Counting them lets the scan stop once
            // activeObjectCount rows have been seen instead of walking the whole array.
            if (super.objects[i][24] == 1) {

                ++count;
                int type = super.objects[i][1];

                // The method is called with false before the fore layer and with true after it.
                // Column 1 values 45, 26 and 10, and 88 when column 4 is 127, are handled in the
                // front pass, and every other active row in the back pass.
                if (frontPass == (type == 45 || type == 26 || type == 10 || type == 88 && super.objects[i][4] == 127)) {
                    super.currentObject = super.objects[i];
                    this.drawObjectOfType(super.currentObject[1]);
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
        this.drawObjects(false);
        this.drawItems();
        if (!GameCanvas.playerInFront) {
            this.drawPlayer();
        }

        this.drawEffects();
        this.drawForeLayer(GameCanvas.graphics, super.stageType == 1 || super.stageType == 5);
        this.drawObjects(true);
        if (super.stageType == 1) {
            this.drawParticles();
        }

        if (GameCanvas.playerInFront) {
            this.drawPlayer();
        }

        if (super.stageType == 1) {
            this.paintFlash();
            this.drawWater();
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
                this.spawnEndingAnimal(28 + GameCanvas.random(7), -20, GameCanvas.floorY() - (30 + GameCanvas.random(120)), 0, 300, 1, 0);
            } else {
                this.spawnEndingAnimal(28 + GameCanvas.random(7), 260, GameCanvas.floorY() - (30 + GameCanvas.random(120)), 0, 300, 0, 0);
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
                            this.spawnEndingAnimal(31, GameCanvas.playerScreenX() - 300, GameCanvas.floorY() - (30 + GameCanvas.random(120)), 0, 300, 0, 0);
                            break;
                        case 2:
                            this.spawnEndingAnimal(33, GameCanvas.playerScreenX() - 300, GameCanvas.floorY() - (30 + GameCanvas.random(120)), 0, 300, 0, 0);
                            break;
                        default:
                            this.spawnEndingAnimal(28, GameCanvas.playerScreenX() - 300, GameCanvas.floorY() - (30 + GameCanvas.random(120)), 0, 300, 0, 0);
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
                super.timer = super.upgradeLevel == 6 ? 20 : 265;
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
                if (super.upgradeLevel == 6) {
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
                if (!this.stepSpinner()) {
                    return;
                }

                super.overlayMode = 2;
                this.fadePhase = 0;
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
                this.fadePhase = 0;
                super.step = 12;
                return;
            case 100:
                super.endingActive = false;
                // The ending sprites are released before the stage completes, and results follow
                // only when hasResults reports them.
                GameCanvas.releaseImages(GameCanvas.sprites);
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
        // sprites needs at least 150 entries.
        for (int i = 0; i < 150; ++i) {
            GameCanvas.sprites[i] = null;
        }

        GameCanvas.sprites[100] = GameCanvas.loadImage("/animal.png");
        GameCanvas.sprites[121] = GameCanvas.loadImage("/ED_00.png");
        GameCanvas.sprites[122] = GameCanvas.loadImage("/ED3.png");
        GameCanvas.sprites[123] = GameCanvas.loadImage("/endegg_b.png");
        GameCanvas.sprites[124] = GameCanvas.loadImage("/t_license3.png");
        GameCanvas.sprites[125] = GameCanvas.loadImage("/endegg_a.png");
        GameCanvas.sprites[126] = GameCanvas.loadImage("/emeralds_end.png");
        GameCanvas.sprites[0] = GameCanvas.loadImage("/ring.png");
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

    private boolean stepSpinner() {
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

    private void paintEmeraldScroll() {
        int pageX = 0;

        if (GameCanvas.viewWidth < GameCanvas.screenWidth) {
            pageX = GameCanvas.screenWidth - GameCanvas.viewWidth >> 1;
        }

        byte rectIndex = 0;
        int transform = GameCanvas.transforms[0];

        // Rect 1 is used early in an outward pass and late in a return pass, with transform 4 only
        // on the outward one. Otherwise rect 0 with transform 0 is used.
        if (super.subState == 2 && super.sceneFrame < 90) {
            rectIndex = 1;
            transform = GameCanvas.transforms[4];
        } else if (super.subState == 3 && super.sceneFrame > 90) {
            rectIndex = 1;
        }

        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(pageX, GameCanvas.viewTop, GameCanvas.viewWidth, GameCanvas.viewHeight);
        short rectLeft = super.endRects[rectIndex][0];
        short rectTop = super.endRects[rectIndex][1];
        short width = super.endRects[rectIndex][2];
        short height = super.endRects[rectIndex][3];
        GameCanvas.drawImageRegion(125, rectLeft, rectTop, width, height, transform, (GameCanvas.viewWidth >> 1) + pageX, GameCanvas.viewHeight >> 1, 3);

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
        if (this.fadeHoldTimer > 0) {
            --this.fadeHoldTimer;
        }

        // Callers set fadePhase to 0 first, so the default branch restarts at phase 1 with the level
        // at 0.
        switch (this.fadePhase) {
            case 2:
                // Steps of 4 reach 255 after 64 frames (256 is clamped), then hold 180 frames,
                // then take another 64 frames back to 0. Phase 5 reports completion.
                this.fadeLevel += 4;
                if (this.fadeLevel < 255) {
                    break;
                }

                this.fadeLevel = 255;
                this.fadeHoldTimer = 180;
                ++this.fadePhase;
                break;
            case 3:
                if (this.fadeHoldTimer > 0) {
                    break;
                }

                ++this.fadePhase;
                break;
            case 4:
                this.fadeLevel -= 4;
                if (this.fadeLevel > 0) {
                    break;
                }

                this.fadeLevel = 0;
                ++this.fadePhase;
                break;
            case 5:
                return true;
            default:
                this.fadePhase = 1;
            case 1:
                this.fadeLevel = 0;
                ++this.fadePhase;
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
            this.paintEmeraldScroll();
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

                for (int i = 0; i < super.upgradeLevel; ++i) {
                    // Emerald i sits at angle i * 36 on the circle.
                    int xPos = scale * GameCanvas.cos(i * 36) / 100 + pageX;
                    int yPos = scale * GameCanvas.sin(i * 36) / 100;
                    int dx = (GameCanvas.viewWidth >> 1) + xPos;
                    int dy = GameCanvas.viewTop + (GameCanvas.viewHeight >> 1) - yPos;
                    GameCanvas.graphics.drawRegion(GameCanvas.sprites[126], i * 8, 0, 8, 8, GameCanvas.transforms[0], dx, dy, 3);
                }

                return;
            case 6:
                GameCanvas.drawImageRegionDefault(123, (3 + (super.timer >> 5 & 1)) * 32, 96, 32, 42, GameCanvas.transforms[0], (GameCanvas.viewWidth >> 1) + pageX, (GameCanvas.viewWidth >> 1) - 18);

                for (int i = 0; i < super.upgradeLevel; ++i) {
                    int xPos = 30 * GameCanvas.cos(i * 36) / 100 + pageX;
                    int yPos = 30 * GameCanvas.sin(i * 36) / 100;
                    int dx = (GameCanvas.viewWidth >> 1) + xPos;
                    int dy = GameCanvas.viewTop + (GameCanvas.viewHeight >> 1) - yPos;
                    GameCanvas.graphics.drawRegion(GameCanvas.sprites[126], i * 8, 0, 8, 8, GameCanvas.transforms[0], dx, dy, 3);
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
                super.menuX = GameCanvas.canvasWidth + GameCanvas.menuRects[GameCanvas.menuRectIndex[super.worldIndex]][2] >> 1;
                int[] rowY = new int[]{82, 100, 108, 116, 100, 84};
                GameCanvas.drawClipped(GameCanvas.graphics, GameCanvas.menuImages[12], GameCanvas.menuRects[10][0], GameCanvas.menuRects[10][1], GameCanvas.menuRects[10][2], GameCanvas.menuRects[10][3], GameCanvas.transforms[0], super.menuX - GameCanvas.menuRects[10][2] - 1, rowY[0], 20, false);
                if (super.worldIndex == 6) {
                    GameCanvas.drawClipped(GameCanvas.graphics, GameCanvas.menuImages[12], GameCanvas.menuRects[3][0], GameCanvas.menuRects[3][1], GameCanvas.menuRects[3][2], GameCanvas.menuRects[3][3], GameCanvas.transforms[0], super.menuX, rowY[1], 24, false);
                } else {
                    GameCanvas.drawClipped(GameCanvas.graphics, GameCanvas.menuImages[12], GameCanvas.menuRects[4 + super.stageIndex][0], GameCanvas.menuRects[4 + super.stageIndex][1], GameCanvas.menuRects[4 + super.stageIndex][2], GameCanvas.menuRects[4 + super.stageIndex][3], GameCanvas.transforms[0], super.menuX - GameCanvas.menuRects[10][2] + 25, rowY[2], 20, false);
                    GameCanvas.drawClipped(GameCanvas.graphics, GameCanvas.menuImages[12], GameCanvas.menuRects[8][0], GameCanvas.menuRects[8][1], GameCanvas.menuRects[8][2], GameCanvas.menuRects[8][3], GameCanvas.transforms[0], super.menuX - GameCanvas.menuRects[10][2] + 1, rowY[3], 20, false);
                    GameCanvas.drawClipped(GameCanvas.graphics, GameCanvas.menuImages[12], GameCanvas.menuRects[3][0], GameCanvas.menuRects[3][1], GameCanvas.menuRects[3][2], GameCanvas.menuRects[3][3], GameCanvas.transforms[0], super.menuX - (GameCanvas.menuRects[10][2] >> 1), rowY[4], 24, false);
                }

                GameCanvas.drawClipped(GameCanvas.graphics, GameCanvas.menuImages[12], GameCanvas.menuRects[GameCanvas.menuRectIndex[super.worldIndex]][0], GameCanvas.menuRects[GameCanvas.menuRectIndex[super.worldIndex]][1], GameCanvas.menuRects[GameCanvas.menuRectIndex[super.worldIndex]][2], GameCanvas.menuRects[GameCanvas.menuRectIndex[super.worldIndex]][3], GameCanvas.transforms[0], super.menuX, rowY[5], 24, false);
                GameCanvas.graphics.drawImage(GameCanvas.menuImages[4], GameCanvas.canvasWidth - 10, GameCanvas.menuTop + (GameCanvas.menuHeight >> 1), 20);
                GameCanvas.graphics.drawImage(GameCanvas.menuImages[5], 10, GameCanvas.menuTop + (GameCanvas.menuHeight >> 1), 24);
                if (super.linkMode != 0 && (super.stageIndex > 0 || super.worldIndex > 3) && super.hintImage != null) {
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
                super.messageText[0] = "";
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
                    this.drawDialogOption(super.texts[26], 2, 0, super.menuChoice == 0);
                    this.drawDialogOption(super.texts[27], 2, 1, super.menuChoice == 1);
                } else {
                    this.drawDialogTitle(super.texts[62], false);
                    this.drawDialogOption(super.texts[72], 2, 0, super.menuChoice == 0);
                    this.drawDialogOption(super.texts[73], 2, 1, super.menuChoice == 1);
                }

                // The next frame repaints everything, clearing the dimmed lines left behind.
                super.needsFullRedraw = true;
                break;
            case 12:
                this.drawMessage();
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






  
  /**
   * A non-null overlayImage replaces the message box, drawn at screen centre.
   */
  private void drawMessage() 
  {
    if ( overlayImage == null )
    {
      // Centres the box: a 240 wide screen and 200 wide box give 20.
      final int boxLeft = ( screenWidth - boxWidth ) >> 1;
      graphics.setFont( messageFont );
      graphics.setColor( 2257915 );
      graphics.fillRect( boxLeft, boxTop, boxWidth, boxHeight );
      graphics.setColor( 0xffffff );
      int currentY = boxTop + 4;

      // messageScroll is the first visible line; drawing stops at the first line whose bottom would pass
      // the box.
      for ( int i = messageScroll; i < messageLines.size(); i++ )
      {
        currentY += lineHeight;
        if ( currentY > boxTop + boxHeight )
          return;
        graphics.drawString( (String) messageLines.elementAt( i ), boxLeft + ( boxWidth >> 1 ), currentY, Graphics.BOTTOM | Graphics.HCENTER );
      }
    } 
    else 
    {
      graphics.drawImage( overlayImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER );
    }
  }
  
  private void drawTransitions()
  {
    if ( transitionIn )
    {
      graphics.setColor( 0x000000 );
      int coverWidth;
      for ( int i = 0; i < 10; i++ )
      {
        final int w;
        // Transition in: column i of 10, each 24 wide, shrinks 4 px per frame toward its right
        // edge, starting one frame after column i - 1; column 0 is fully open at step 6, column 9
        // at step 15.
        coverWidth = 24 - ( transitionStep - i ) * 4;
        if ( coverWidth >= 0 )
        {
          w = coverWidth > 24 ? 24 : coverWidth;
          graphics.fillRect( i * 24 + ( 24 - w ), 0, w, 240 );
        }
      }
      // Both transitions share transitionStep and end after step 23; it restarts at 1 because of
      // the increment that follows.
      if ( 22 < transitionStep )
      {
        transitionStep = 0;
        transitionIn = false;
      }
      transitionStep++;
    }
    paintScene();
    if ( transitionOut )
    {      
      graphics.setColor( 0x000000 );
      for ( int i = 0; i < 10; i++ )
      {
        if ( transitionStep - i > 0 )
        {          
          // Transition out: each column fills 4 px per frame from its left edge, capped at 24, one
          // frame after the column before.
          int w = ( transitionStep - i ) << 2;
          if ( w > 24 ) w = 24;
          graphics.fillRect( i * 24, viewTop, w, screenHeight );
        }
      }
      if ( 22 < transitionStep )  
      {
        transitionStep = 0;
        transitionOut = false;
      }
      transitionStep++;
    }
    if ( showPrompt )
    {
      // prompt text at the bottom of the message box
      drawOutlinedText( texts[51], screenWidth >> 1, boxTop + boxHeight - lineHeight - 2, 0xffffff, 0x0a0afa );
    }
  }


  public final void paint( Graphics g )
  {
    // Any Throwable while painting is swallowed, leaving the frame as far as it was drawn.
    try
    {
      graphics = g;
    
      paintFrame();
      
      if( debugMode )
      {
        final Font f = g.getFont();
        
        if ( debugOptions[1] )
        {
          final long fpsT = frameTime;
          // Frames per second from the average frame time, 40 ms gives 25; a zero time shows "??".
          String fps = fpsT != 0 ? String.valueOf( 1000 / fpsT ) : "??";
          fps = new StringBuffer( fps ).append( " fps" ).toString();
          
          g.setColor( 0 );
          // The backing box is six wide characters wide so the text stays readable.
          g.fillRect( 0, 0,  f.stringWidth( "XXXXXX" ), lineHeight );
          g.setColor( 0xffffff );
          g.drawString( fps, 0, 0, Graphics.TOP | Graphics.LEFT );
        }
        
        if ( debugOptions[3] )
        {
          String debugText = new StringBuffer( Integer.toHexString( debugValues[0] ).toUpperCase() ).append( ", " ).
            append( Integer.toHexString( debugValues[1] ).toUpperCase() ).toString();
           
          final int textWidth = f.stringWidth( debugText );
          g.setColor( 0 );
          g.fillRect( screenWidth - textWidth, 0, textWidth, lineHeight );
          g.setColor( 0xffffff );
          g.drawString( debugText, screenWidth, 0, Graphics.TOP | Graphics.RIGHT );
        }
      }
    }
    catch ( Throwable ignore )
    {
    }
  }


  // runs each active object's behaviour and removes those that are finished or out of view
  private void moveSprites()
  {
    spawnedCount = 0;
    int n = 0;
    // Stops after activeObjectCount live objects (slot 24 equal to 1) have been seen; objects spawned
    // during the pass join the count only after the loop.
    for ( int i = 0; ( i < objects.length ) && ( n < activeObjectCount ); i++ )
    {
      if ( objects[i][24] == 1 )
      {
        n++;
        currentObject = objects[i];
        updateObjectOfType();
        // Type 17 in state 55 is never removed here.
        if ( ( currentObject[1] == 17 ) && ( currentObject[4] == 55 ) )
        {
          continue;
        }
        else if ( currentObject[0] <= 0 && currentObject[21] == 0 )
        {
          slotCleared[currentObject[20]] = true;
          slotActive[currentObject[20]] = false;
        }
        else if ( slotActive[currentObject[20]] || currentObject[1] >= 120 || currentObject[1] == 42 || currentObject[1] == 43 || currentObject[1] == 36 )
        {
          // Objects still in view stay; out of view, only those with slot 21 zero and a type below
          // 120 other than 42, 43, 36 and 53 are removed, freeing both slot 20 and slot 22.
          if ( !isOutOfView( currentObject ) )
            continue;
          if ( currentObject[21] == 0 && ( currentObject[1] < 120 && ( currentObject[1] != 42 && currentObject[1] != 43 && currentObject[1] != 36 && currentObject[1] != 53 ) ) )
          {
            slotActive[currentObject[20]] = false;
            slotActive[currentObject[22]] = false;
          }
          else 
            continue;
        }
        removeObject( i );
      }
    }
    activeObjectCount += spawnedCount;
  }


  private void updateState() throws Exception
  {    
    // Keys are dropped while suspended so presses don't act on resume.
    if( isSuspended() ) 
    {
      clearKeys();
      return;
    }    
  
    if ( paused )
    {  
      if ( gameState == 6 )
      {
        // pauseStart keeps the first paused time in state 6; pauseTime follows each paused frame.
        if ( pauseStart == 0 )
        {
          pauseStart = System.currentTimeMillis();
        }
        pauseTime = System.currentTimeMillis();
      }
      
      return;      
    }
        
    switch ( gameState )
    {
      case 1:
        updateLoading();
        break;
        
      case 2:
        previousCoins = coins;
        
        if ( skipStage )
        {
          fadeRequested = true;
          fadeDelay = 10;
          clearKeys();
          skipToNextStage();
        }
        
        if ( freezeRequested )
        {
          fadeRequested = true;
          fadeDelay = 10;
          timerFrozen = true;
        }
        
        lastPosition[0] = getPlayerX();
        // lastPosition[1] is stored one less than the feet y, so lastPosition[1] + 1 below is the feet y
        // from before prepareFrame moved the hero.
        lastPosition[1] = getPlayerY() - 1;        
        scrollDeltaX = 0;
        scrollDeltaY = 0;
        onLadder = false;
        onPlatform = false;
        hitPending = false;
        if ( endingActive ) { updateEnding(); applyEndingInput(); }
        prepareFrame(); 
        
        // Flashes only when the feet y changed this frame and crossed the checkpoint band: from more
        // than 12 px past checkpointRow to at or above it, or from below checkpointRow + 12 to
        // at or past it.
        if ( ( lastPosition[1] + 1 != getPlayerY() ) && ( ( lastPosition[1] > checkpointRow + 12 && getPlayerY() <= checkpointRow ) ||
          ( lastPosition[1] < checkpointRow + 12 && getPlayerY() >= checkpointRow ) ) )
        {
          flashActive = true;
          flashY = toScreen( surfaceY - viewOrigin[1] );
        }
        
        if ( !playerDead ) 
        {
          spawnObjects();
          moveSprites();
        }
        
        if ( stageMode == 1 )
        {  
          updateAutoScroll();
        }

        if ( !playerDead )
        {
          updateHero();
        }
        else 
        {
          updateHeroDeath();
        }
        
        if ( hitPending )
        {
          applyHit();
        }
        updateParticles();
        updateEffects();
        invincibleTimer--;
        boostTimer--;
      
        // Checked for equality so setInvincible runs only on the frame the timer reaches 0; boost
        // below uses <= and reapplies the speeds every frame after it runs out.
        if ( invincibleTimer == 0 )
        {
         setInvincible( false );
        }
      
        if ( boostTimer <= 0 )
        {
          maxSpeed = 1536;
          acceleration = 12;
        }
    
        updateView();
        
        updateHud();

        frameCounter++;

        // The clock ticks one second per 55 frames; it stops at 9:59 and calls onTimeUp instead of
        // reaching 10:00.
        if ( frameCounter % 55 == 0 )
        {
          if ( timerFrozen )
          {
          }
          else 
          {
            clockSeconds = ( clockSeconds + 1 ) % 60;
            if ( clockSeconds == 0 )
            {
              if ( clockMinutes == 9 )
              {
                clockSeconds = 59;
                onTimeUp();
              }
              else 
                clockMinutes++;
            }
          }
        }
       
        // Applied after the tick, so the clock reads 0:00 for as long as clockReset stays set.
        if ( clockReset )
        {         
          clockSeconds = 0;
          clockMinutes = 0;
        }
        // previousCoins is taken at the start of the frame, so each of 100, 200 and 300 gives one
        // life when crossed, and a single frame can cross more than one.
        if ( !bonusDisabled && coins >= 100 && previousCoins < 100 )
        {
          soundPlayer.play( 7, 1, false );
          lives++;
        }
        if ( !bonusDisabled && coins >= 200 && previousCoins < 200 )
        {
          soundPlayer.play( 7, 1, false );
          lives++;
        }
        if ( !bonusDisabled && coins >= 300 && previousCoins < 300 )
        {
          soundPlayer.play( 7, 1, false );
          lives++;
        }
        if ( getPlayerY() < 32 && exitOpen && stageKind == 3 && stageMode == 1 )
        {
          holdingJump = false;
          holdingLeft = false;
          holdingRight = false;
          freezeRequested = false;
          moveX = 0;
          moveY = 0;
          pushX = 0;
          pushY = 0;

          checkpointReached = false;
          // Stages cycle 0 to 2; wrapping to 0 calls changeWorld before lastStage is built, so it
          // uses that worldIndex (stage 1 in world 2 gives 7).
          stageIndex = ( stageIndex + 1 ) % 3;
          if ( stageIndex == 0 )
          {
            changeWorld( true );
          }
          
          lastStage = (byte)( stageIndex + worldIndex * 3 );
          savedLives = (byte)lives;
          savedScore = score;
          if ( bestStage < lastStage )
          {
            bestStage = lastStage;
          }
          saveProgress();
          
          stageMode = stageModes[worldIndex][stageIndex];
          stageKind = stageKinds[worldIndex][stageIndex];
          
          loadStage();
          
          stageLoading = true;
          startLoading();
        }

        if ( lives <= 0 && playerDead )
        {
          gameOver = true;
          needsFullRedraw = true;
        }
        else if ( timeLimit && clockSeconds == 59 && clockMinutes == 9 ) 
        {
          needsFullRedraw = true;
          gameOver = true;
        }
        else 
          gameOver = false;

        break;

      case 3:
        if ( keyDown[0] )
        {
          if ( linkMode != 0 && ( stageIndex > 0 || worldIndex > 3 ) )
            return;
          stageMode = stageModes[worldIndex][stageIndex];
          stageKind = stageKinds[worldIndex][stageIndex];
          lives = 3;
          upgradeLevel = debugMode ? debugUpgradeLevel : 0;
          score = 0;
          stageLoading = true;
          startLoading();
        }
        else if ( keyDown[4] )
        {
          clearKeys();
          stageIndex = ( stageIndex + 1 ) % 3;
          if ( stageIndex == 0 || worldIndex == 6 )
          {
            changeWorld( true );
          }
        } 
        else if ( keyDown[3] )
        {
          clearKeys();
          // Adding 2 modulo 3 steps back one stage, so 0 becomes 2 and the world changes
          // backwards.
          stageIndex = ( stageIndex + 2 ) % 3;
          if ( stageIndex == 2 )
          {
            changeWorld( false );
          } 
        }
        
        // World 6 has only stage 0.
        if ( worldIndex == 6 )
        {
          stageIndex = 0;
        }
        
        break;
        
      case 6:
        frameCounter++;
        updateIntro();
        
        break;
        
      case 7:
        updateMenu();
        break;
        
      case 9:
        // Credits advance at most every 250 ms and only after a frame that was painted.
        if ( framePainted && System.currentTimeMillis() - lastCreditsTime > 250 )
        {
          lastCreditsTime = System.currentTimeMillis();
          advanceCredits();
        }
        break;
        
      case 10: 
        idleTimer = 0;
        blinkPhase = (byte)((blinkPhase + 1) % 24);

        if ( keyDown[0] )
        {
          playSelectSound();
          if ( menuChoice == 0 )
          {
            gameState = 2;
            playing = true;
            fadeRequested = true;
            fadeDelay = 10;
            needsFullRedraw = true;
            gameStarted = true;
            setInvincible( false );
            resetTiming();
          }
          else 
          {
            gameState = 11;
          }
        }
        else if ( keyDown[1] || keyDown[2] )
        {
          // Toggles menuChoice between 0 and 1.
          menuChoice = ( menuChoice + 1 ) & 1;
        }

        clearKeys();

        break;
        
      case 11: 
        idleTimer = 0;
        blinkPhase = (byte)((blinkPhase + 1 ) % 24);

        if ( keyDown[0] )
        {
          if ( menuChoice == 0 )
          {
            enterState( 3 );
            holdingLeft = false;
            holdingRight = false;
            moveX = 0;
            moveY = 0;
            pushX = 0;
            pushY = 0;
          }
          else 
          {
            clearKeys();
            gameState = 10;
            fadeRequested = true;
            fadeDelay = 10;
            needsFullRedraw = true;
          }
        }
        else if ( keyDown[1] )
        {
          clearKeys();
          menuChoice = ( menuChoice + 1 ) & 1;
        }
        else if ( keyDown[2] )
        {
          clearKeys();
          menuChoice = ( menuChoice + 1 ) & 1;
        }

        break;
      case 12: 
        if ( keyDown[2] && messageScroll > 0 )
        {
          messageScroll--;
          keyDown[2] = false;
        }
        else if ( keyDown[1] && messageScroll < messageLines.size() - ( boxHeight - 4 ) / lineHeight ) 
        {
          messageScroll++;
          keyDown[1] = false;
        }
        break;
        
    }

    // Skipped by the early returns for suspended, paused and link-blocked frames.
    updateKeys();
  }
  
  public final void run()
  {
    try
    {
    init();

    skippedPaints = 0;
    startTime = System.currentTimeMillis();
    while ( true ) // game loop
    {
      // the clock sync only counts while a stage is being played
      if( linkMode != 0 ) 
        syncClock = ( gameState == 2 );

      // after a long stall the frame timing starts over
      if ( System.currentTimeMillis() - lastFrameTime > 5000 ) 
        resetTiming();
      // Taken before updateState, so the padding sleep below covers update and paint together.
      lastFrameTime = System.currentTimeMillis();

      updateState();

      tickCount++;
      // The schedule is tickCount * frameDelay ms since startTime, so with frameDelay 50 the 100th
      // tick is due at 5000 ms.
      expectedTime = tickCount * frameDelay;
      actualTime = System.currentTimeMillis() - startTime;
      // painting is skipped while behind schedule, at most 8 frames in a row
      if ( frameTime < expectedTime - actualTime || skippedPaints > 7 || gameState == 1 )
      {
        skippedPaints = 0;
        updateAnimations();
        long now = System.currentTimeMillis();
        repaint();
        serviceRepaints();
        long paintTime = System.currentTimeMillis() - now;
        paintCount++;
        frameTime = averageFrameTime( frameTime, paintTime, frameIndex++ );
        Thread.yield(); 
                
        if ( gameState != 1 )
        {
          try
          {
            Thread.sleep( 35 );
          } 
          catch ( Exception exception ) {}
        }
       
        now = System.currentTimeMillis();
        // Pads the loop out to frameDelay ms, or frameDelay + 7 while loading, after the fixed 35
        // ms sleep.
        if ( now - lastFrameTime < frameDelay + ( gameState == 1 ? 7 : 0 ) )
        {
          try
          {
            Thread.sleep( ( frameDelay + ( gameState == 1 ? 7 : 0 ) ) - ( now - lastFrameTime ) );
          } 
          catch ( Exception exception ) {}
        }
        
        framePainted = true;
      }
      else
      {
       skippedPaints++;
       framePainted = false;
      }
     
      
      // time warning sound
      if ( timeLeft < 550 && ( timeLeft / 55 ) % 2 == 1 && warningPending )
      {
        soundPlayer.play( 17, 1, false );
        warningPending = false;
      }

      if ( syncClock ) 
      {
        // syncTime adds the ms since this loop began; at 60 s it restarts and clients are synced.
        syncTime += System.currentTimeMillis() - lastFrameTime;
      
        if ( syncTime >= 60000 )
        {
          syncTime = 0;
          syncClients();
        }
      }

      // Once syncTime is at least 55000, frameDelay grows by a sixteenth (50 becomes 53), once:
      // resetTiming (the sync, a stage load) sets it back to 50.
      if ( syncTime >= 55000 && frameDelay == 50 ) 
      {
        frameDelay += frameDelay >> 4; // stretch the frame period before the next sync
      }
    }
    } 
    catch ( Throwable ignore )
    {
    }
  }


  /**
   * Runs the behaviour for currentObject's type; many types act only while isInRange passes, and
   * exceptions are swallowed so one object can't stop the pass.
   */
  private void updateObjectOfType()
  {
    try
    {
      switch ( currentObject[1] )
      {
        case 135:
          updateShootingBoss();
          break;
          
        case 145:
          updateBossArena();
          return;
          
        case 92:
        case 93:
          checkPlayerContact();
          break;
          
        case 125:
          updateArmBoss();
          break;
          
        case 2:
          if ( isInRange( currentObject[2], currentObject[3], 16, 16 ) ) 
            updateSpring();
          else 
            return;
          break;
          
        case 15:
          updateTrigger();
          break;
          
        case 3:
          updatePendulum();
          break;
          
        case 53:
          updateCarrier();
          break;
          
        case 23:
          updateSeesaw(); 
          break;
          
        case 16:
          updateOrbit();
          break;

        case 17:
          updateMovingBlock();
          break;
          
        case 62:
          updateMovingBlock();
          break;
    
        case 73:
          updateGridPlatform();
          break;
          
        case 63:
        case 69:
        case 68:
        case 67:
        case 66:   
        case 64:
        case 1:
        case 65:
        case 0:
          if ( currentObject[5] == 0 && !isInRange( currentObject[2], currentObject[3], 8, -1 ) ) 
            return;
          updateRing();
          break;
          
        case 60:
          updateRotatingBar();
          break;
          
        case 54:
          moveActor();
          break;
          
        case 28:
          updateRotatingPlatform();
          break;
          
        case 29:
          updatePathPosition();
          break;

        case 26:
          if ( isInRange( currentObject[2], currentObject[3], 32, 100 ) ) 
            checkWallCollisions();
          else 
            return;
          break;
          
        case 83:
          updateSolidBlock();
          break;

        case 43:
          if ( currentObject[4] < 10 && isInRange( currentObject[2], currentObject[3], 16, 16 ) ) 
            updatePhysics();
          else 
            return;
          break;
          
        case 48:
          updateCollisionResponse();
          break;
        case 20:
          if ( isInRange( currentObject[2], currentObject[3], 16, -1 ) )
            updateFallingBlocks();
          else
            return;
          break;
          
        case 24:
          if ( isInRange( currentObject[2], currentObject[3], 128, 16 ) )
            updateConveyor();
          else
            return;
          break;

        case 88:
          followPath();
          break;

        case 18:
          if ( isInRange( currentObject[2], currentObject[3], 16, 32 ) ) 
            updateBreakableWall();
          else 
            return;
          break;

        case 75:
          spawnTimedEffect();
          break;
          
        case 30:
          if ( isInRange( currentObject[2], currentObject[3], 32, 64 ) ) 
            updateTargetSpeed();
          else 
            return;
          break;

        case 31:
          if ( isInRange( currentObject[2], currentObject[3], 32, 32 ) ) 
            updateWaveOffset();
            else return;
          break;

        case 33:
          // Checks two points 40 px to either side of the object.
          if ( isInRange( currentObject[2] + 40, currentObject[3], 32, 16 ) || isInRange( currentObject[2] - 40, currentObject[3], 32, 16 ) )
            checkGhostCollisions();
          else
            return;
          break;

        case 19:
          orbitAndCollide();
          break;

        case 91:
          if ( isInRange( currentObject[2], currentObject[3], 32, 42 ) ) 
            updateAimAndCamera();
          else 
            return;
          break;

        case 74:
          updateSpinner();
          break;

        case 51:
          updateTurret();
          break;

        case 82:
          spawnPeriodicShot();
          break;

        case 72:
          updateLinkedPlatform();
          break;

        case 47:
          // Upgrades are added only while upgradeLevel is below 6.
          if ( upgradeLevel < 6 )
            addUpgrade();
          else 
            return;
          break;

        case 80:
          if ( isInRange( currentObject[2], currentObject[3], 24, 24 ) ) 
            updateAttackRange();
          else 
            return;
          break;

        case 81:
          updateSwitch();
          break;

        case 84:
          updatePlatform();
          break;

        // These types have no per-frame behaviour.
        case 12:
        case 38:
        case 52:
        case 76:
          break;

        case 49: 
          updateSpringChain();
          break;

        case 87:
          updateFlyer();
          break;

        case 85:
          updateBubbleMaker();
          break;
 
        case 50: 
          updateDropper(); 
          break;

        case 9: 
          updateFacing(); 
          break;

        case 46:
          if ( isInRange( currentObject[2], currentObject[3], 32, 32 ) ) 
            updateBannerOverlay();
          else 
            return;
          break;

        case 45:
          if ( isInRange( currentObject[2], currentObject[3], 32, 32 ) ) 
            updateBanner();
          else 
            return;
          break;

        case 25:
          updateStateCycle(); 
          break;

        case 21:
          updateVerticalLanes(); 
          break;

        case 44:
          updateGoalSign(); 
          break;

        case 22:
          if ( isInRange( currentObject[2], currentObject[3], 96, 64 ) ) 
            pushNearbyHero();
          else 
            return;
          break;

        case 35:
          updateMovement(); 
          break;

        case 36:
          updateTargetTracking(); 
          break;

        case 55:
          updateCapsule(); 
          break;

        case 34:
          updateTrail();
          break;

        case 32:
          updateMovementByState(); 
          break;

        default:
          break;
      };
    }
    catch ( Exception exception ) 
    {
    }
  }
  



    /**
     * Any exception from a draw call is swallowed, so one failing element does not stop the
     * caller. Cases that break and cases that return end the same way, since nothing follows the
     * switch.
     */
    private void drawObjectOfType(int type) {
        try {
            switch (type) {
                case 0:
                case 1:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                    drawSideSprites();
                    return;

                case 9:
                    drawStatusBanner();
                    return;

                case 17:
                    System.err.println("dai2_nflag");
                    drawMovingBlock();
                    return;

                case 2:
                    drawSpring();
                    return;

                case 3:
                    drawPendulum();
                    return;

                case 30:
                    drawPortalBars();
                    return;

                case 32:
                    drawBackdrop();
                    return;

                case 31:
                    drawPulseGlow();
                    return;

                case 28:
                    drawCornerPanel();
                    return;

                case 19:
                    drawOrbitingPlatform();
                    return;

                case 20:
                    drawFallingBlocks();
                    return;

                case 29:
                    drawTopRail();
                    return;

                case 39:
                case 41:
                case 51:
                case 57:
                case 70:
                case 71:
                case 78:
                case 81:
                case 86:
                case 87:
                    drawEffectSprite(type);
                    return;

                case 50:
                    drawProgressBar();
                    return;

                case 49:
                    drawSpringChain();
                    return;

                case 15:
                    drawTrigger();
                    return;

                case 92:
                case 93:
                    drawSceneMarkersTop();
                    return;

                case 22:
                    drawFrameSprite();
                    return;

                case 42:
                case 43:
                    drawItemBox();
                    return;

                case 16:
                    drawSpinningColumn();
                    return;

                case 62:
                    drawMovingBlock();
                    return;

                case 44:
                    drawGoalSign();
                    return;

                case 45:
                    drawBanner();
                    return;

                case 46:
                    drawBannerOverlay();
                    return;

                case 88:
                    drawAlongPath();
                    return;

                case 55:
                    drawCapsule();
                    return;

                case 54:
                    drawLiftPlatform();
                    return;

                case 18:
                    drawWallSegments();
                    return;

                case 60:
                    drawRotatingBar();
                    return;

                case 35:
                    drawCornerTiles();
                    return;

                case 33:
                    drawPlayerFrame();
                    return;

                case 75:
                    drawMarker();
                    return;

                case 84:
                    drawObject();
                    return;

                case 83:
                    drawSolidBlock();
                    return;

                case 82:
                    drawBlock();
                    return;

                case 36:
                    drawStatusIcon();
                    return;

                case 34:
                    drawTrackSegments();
                    return;

                case 91:
                    drawTimerBar();
                    return;

                case 72:
                    drawLinkedPlatform();
                    return;

                case 21:
                    drawWaves();
                    break;

                case 73:
                    drawTileGrid();
                    break;

                case 85:
                    drawBubbleMaker();
                    break;

                case 74:
                    drawOrbitingShots();
                    break;

                case 80:
                    drawAttackRange();
                    break;

                // These actions deliberately draw nothing.
                case 48:
                case 76:
                case 52:
                case 24:
                case 12:
                    break;

                case 23:
                    drawSprite();
                    break;

                case 25:
                    drawFlapOrBlock();
                    break;

                case 26:
                    drawSideGauges();
                    break;

                case 38:
                    drawShadowIcon();
                    break;

                case 120:
                case 125:
                case 130:
                case 135:
                case 140: {
                    startBossDraw();
                    break;
                }
                case 145: {
                    drawBossArena();
                    return;
                }

                case 47:
                    // drawUpgrade runs only while upgradeLevel is below 6; later levels ignore this action.
                    if (super.upgradeLevel < 6) {
                        drawUpgrade();
                    }
                    return;

                default:
                    return;
            }
        } catch (Exception e) {
            // drawing failures are ignored
        }
    }

    private void startBossDraw() {
        System.err.println("drawboss - start");
        drawBoss(super.currentObject);
    }

    private void drawSprite(int spriteId, int x, int y, int flip, int frame) {
        drawSpriteFlipped(spriteId, x, y, flip, GameCanvas.spriteFrames[spriteId][frame]);
    }

    // flip 1 mirrors the x offset, 2 the y offset, 3 both
    private static void drawSpriteFlipped(int spriteId, int x, int y, int flip, int[] frameData) {
        int dx = frameData[4];
        int dy = frameData[5];
        int transform;
        switch (flip) {
            case 1:
                transform = GameCanvas.transforms[4];
                dx = -dx;
                break;
            case 2:
                transform = GameCanvas.transforms[6];
                dy = -dy;
                break;
            case 3:
                transform = GameCanvas.transforms[2];
                dx = -dx;
                dy = -dy;
                break;
            default:
                transform = 0;
                break;
        }
        int ox = dx * 4 / 4;
        int oy = dy * 4 / 4;
        GameCanvas.drawRegion(spriteId, frameData[0], frameData[1], frameData[2], frameData[3], transform, x + ox, y + oy, 3);
    }

    /**
     * Every kind draws sprite 120 and differs only in frame. A nonzero variant picks the second
     * frame where a kind has two. Unknown kinds draw nothing.
     */
    private void drawPart(int kind, int x, int y, int flip, int variant) {
        ActorSprite target;
        int id;
        int px;
        int py;
        int pz;
        int frame;
        switch (kind) {
            case 0:
                if (variant == 0) {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = flip;
                    frame = 1;
                    break;
                } else {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = flip;
                    frame = 2;
                    break;
                }
            case 1:
                if (variant == 0) {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = flip;
                    frame = 3;
                    break;
                } else {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = flip;
                    frame = 4;
                    break;
                }
            case 2:
                if (variant == 0) {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = flip;
                    frame = 5;
                    break;
                } else {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = flip;
                    frame = 6;
                    break;
                }
            case 3:
                target = this;
                id = 120;
                px = x;
                py = y;
                pz = flip;
                frame = 6;
                break;
            case 4:
                target = this;
                id = 120;
                px = x;
                py = y;
                pz = flip;
                frame = 7;
                break;
            case 5:
                if (variant == 0) {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = flip;
                    frame = 21;
                    break;
                } else {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = flip;
                    frame = 22;
                    break;
                }
            case 6:
                target = this;
                id = 120;
                px = x;
                py = y;
                pz = flip;
                frame = 0;
                break;
            default:
                return;
        }
        target.drawSprite(id, px, py, pz, frame);
        return;
    }

    private void drawRadialBurst(int x, int y, int dir, int mode) {
        int offX = GameCanvas.spriteFrames[120][15][4];
        int offY = GameCanvas.spriteFrames[120][15][5];
        int extent = super.extent;
        // angle is stored in hundredths of a degree. The loop below lifts negative values into
        // 0..359, but values of 360 or more are not reduced.
        int angleDeg = super.armAngle / 100;
        if (dir == 1) offX = -offX;
        for (; angleDeg < 0; angleDeg += 360);
        // sin and cos return values scaled by 100. The swing is 180 plus or minus 90, so an angle
        // of 90 gives 270 and an angle of 270 gives 90.
        int swingAngle = 180 + GameCanvas.sin(angleDeg) * 90 / 100;
        if (extent > 16) {
            // The frame alternates between 15 and 16 every 4 ticks.
            drawSprite(120, x, y, dir, 15 + (super.frameCounter >> 2 & 1));
        }
        // Four segments sit 16, 32, 48 and 64 out from the centre. Each appears only once extent
        // passes 16 plus its distance.
        for (int k = 0; k < 4; k++) {
            int dist = (k + 1) * 16;
            int ox = x + GameCanvas.sin(swingAngle) * dist / 100 + offX;
            int oy = y + GameCanvas.cos(swingAngle) * dist / 100 + offY;
            if (extent > 16 + dist) {
                drawSprite(120, ox, oy, 0, 17);
            }
            // In mode 2 a segment emits an effect while extent is within 4 of its position.
            if (mode == 2 && Math.abs(extent - (16 + dist)) < 4) {
                spawnEffect(1, ox, oy, 0, 0, 0, 0);
            }
        }
        int tipX = x + offX + GameCanvas.sin(swingAngle) * extent / 100;
        int tipY = y + offY + GameCanvas.cos(swingAngle) * extent / 100;
        // Mode 2 pins the head at a fixed 96 out. Other modes draw it at the tip, extent out.
        if (mode == 2) {
            int hx = x + offX + GameCanvas.sin(swingAngle) * 96 / 100;
            int hy = y + offY + GameCanvas.cos(swingAngle) * 96 / 100;
            drawSprite(121, hx, hy, 0, 0);
            if ((super.frameCounter & 7) == 4) {
                spawnEffect(1, hx + GameCanvas.random(48) - 24, hy + GameCanvas.random(48) - 24, 0, 0, 0, 0);
            }
        } else {
            drawSprite(121, tipX, tipY, 0, 0);
        }
    }

    private void drawShieldEffect(int x, int y, int flip) {
        drawSprite(120, x, y, flip, 19);
    }

    private void drawSmokeEffect(int x, int y, int flip) {
        drawSprite(120, x, y, flip, 19);
    }

    private void drawTrailEffect(int x, int y, int flip) {
        // The trail is drawn extent minus 24 below y.
        drawSprite(120, x, y + 8 - 32 + super.extent, flip, 20);
    }

    /**
     * Mode 0 burst. States 1 and unknown states draw nothing.
     */
    private void drawAttackPhaseA(int x, int y, int flip) {
        switch (super.bossAttackState) {
            case 0:
                drawRadialBurst(x, y, flip, 0);
                return;
            case 1:
                return;
            case 2:
                drawShieldEffect(x, y, flip);
                return;
            case 3:
                drawSmokeEffect(x, y, flip);
                return;
            case 4:
                drawTrailEffect(x, y, flip);
                return;
        }
    }

    /**
     * Same as phase A except the burst uses mode 2, which adds the fixed head and effects.
     */
    private void drawAttackPhaseB(int x, int y, int flip) {
        switch (super.bossAttackState) {
            case 0:
                drawRadialBurst(x, y, flip, 2);
                return;
            case 1:
                return;
            case 2:
                drawShieldEffect(x, y, flip);
                return;
            case 3:
                drawSmokeEffect(x, y, flip);
                return;
            case 4:
                drawTrailEffect(x, y, flip);
                return;
        }
    }

    /**
     * Draws nothing until ready reaches 2. Each bitN is bit N of frameCounter, so bit0 flips every frame,
     * bit1 every 2, bit2 every 4 and bit3 every 8 frames.
     */
    private void drawBoss(int[] sprite) {
        int bit3 = super.frameCounter >> 3 & 1;
        int bit2 = super.frameCounter >> 2 & 1;
        int bit1 = super.frameCounter >> 1 & 1;
        int bit0 = super.frameCounter & 1;
        if (super.ready < 2) {
            return;
        }
        bobBoss(sprite);
        int ax = sprite[2];
        int ay = sprite[3];
        int kind = super.kind;
        int level = super.level;
        // On even ticks while charge is positive the body uses the next frame, so it blinks.
        int charged = (super.frameCounter & 1) == 0 && super.charge > 0 ? 1 : 0;
        switch (kind) {
            // Drawing order puts the attack effect behind the part and the body on top.
            case 0:
                drawAttackPhaseA(ax, ay, level);
                drawPart(super.variant, ax, ay, level, bit2);
                drawSprite(120, ax, ay, level, 8 + charged);
                return;

            case 1:
                drawAttackPhaseA(ax, ay, level);
                drawPart(1, ax, ay, level, bit2);
                drawSprite(120, ax, ay, level, 8);
                return;

            case 2:
                drawAttackPhaseA(ax, ay, level);
                drawPart(super.variant, ax, ay, level, bit2);
                drawSprite(120, ax, ay, level, 11 + bit0);
                drawSprite(120, ax, ay, level, 8 + charged);
                return;

            case 3:
                drawAttackPhaseB(ax, ay, level);
                drawPart(2, ax, ay, level, bit3);
                drawSprite(120, ax, ay, level, 8);
                if (bit2 == 0) return;
                // Cases 3 and 11 fall through to the spawn below only while bit2 is 1, which is 4
                // ticks out of every 8.
                break;

            case 4:
                drawSprite(120, ax, ay, level, 7);
                drawSprite(120, ax, ay, level, 8);
                return;

            case 5:
                drawPart(0, ax, ay, level, bit2);
                drawSprite(120, ax, ay, level, 8);
                if (bit1 == 1) drawSprite(120, ax, ay, level, 18);
                drawSprite(120, ax, ay, level, 13 + bit2);
                return;

            case 6:
                drawPart(0, ax, ay, level, bit2);
                drawSprite(120, ax, ay, level, 8);
                if (bit1 != 0) drawSprite(120, ax, ay, level, 18);
                drawSprite(120, ax, ay, level, 11 + bit0);
                return;

            case 7:
                // This kind draws at fixed coordinates; only the overlay follows the sprite
                // position.
                drawPart(6, 1760, 168, 1, 0);
                drawSprite(120, 1760, 168, level, 0);
                drawSprite(147, 1760, 168, 1, 0);
                drawBossOverlay(3, ax, ay, 1);
                return;

            case 8:
                drawPart(0, ax, ay, 1, bit2);
                drawSprite(147, ax, ay, 1, 0);
                return;

            case 9:
                drawPart(0, ax, ay, 1, bit2);
                drawSprite(147, ax, ay, 1, 1);
                return;

            case 10:
                drawPart(0, ax, ay, 1, bit2);
                drawSprite(147, ax, ay, 1, 2);
                return;

            case 11:
                drawPart(5, ax, ay, 1, bit2);
                drawSprite(147, ax, ay, 1, 3);
                if (bit2 == 0) return;
                break;

            default:
                return;
        }
        // Subtracting half the jitter span centres the effect on the anchor, and the extra 8
        // raises it.
        spawnEffect(1, ax + GameCanvas.random(32) - 16, ay + GameCanvas.random(32) - 16 - 8, 0, 0, 0, 0);
    }

    /**
     * The view is 240 crouching and tall. A range of -1 skips that axis. Otherwise the point must lie
     * within range of the view on both sides. With origin 100, x = 90 and range 16, the left test
     * gives 6, so it passes.
     */
    private static boolean isInRange(int x, int y, int rangeX, int rangeY) {
        if (rangeX != -1 && (0 > x - GameCanvas.viewOrigin[0] + rangeX || 240 < x - GameCanvas.viewOrigin[0] - rangeX) || rangeY != -1 && (0 > y - GameCanvas.viewOrigin[1] + rangeY || 240 < y - GameCanvas.viewOrigin[1] - rangeY)) {
            return false;
        }
        return true;
    }

    /**
     * currentObject[5] marks a hit and currentObject[10] holds frameCounter at that hit. Setting
     * currentObject[0] to -1 retires the sprite.
     */
    private void updateRing() {
        super.currentObject[6] = super.currentObject[2];
        super.currentObject[7] = super.currentObject[3];
        // A hit registers only while currentObject[5] is 0 and currentObject[0] is not -1, so coins
        // rises at most once per hit.
        if (GameCanvas.checkPlayerCollision(super.currentObject[2], super.currentObject[3], super.currentObject[6], super.currentObject[7], 8, 8) > 0 ? super.currentObject[5] == 0 && super.currentObject[0] != -1 : super.currentObject[12] != 0 && GameCanvas.checkPlayerCollision(super.currentObject[2], super.currentObject[12], super.currentObject[6], super.currentObject[12], 8, 8) >= 0 && super.currentObject[5] == 0 && super.currentObject[0] != -1) {
            super.currentObject[5] = 1;
            super.currentObject[10] = super.frameCounter;
            super.coins++;
        }
        // A sprite is retired 20 frames after its hit.
        if (super.currentObject[5] == 1 && super.frameCounter - super.currentObject[10] >= 20) {
            super.currentObject[0] = -1;
            super.currentObject[5] = 0;
        }
    }

    /**
     * swing and prevSwing are angles in hundredths of a degree, up to 87 degrees either side of 180.
     * swing comes from this frame, and prevSwing from the frame saved in currentObject[6] on the previous call.
     */
    private void updatePendulum() {
        int swing = GameCanvas.sin(super.frameCounter * 3) * 87;
        int prevSwing = GameCanvas.sin(super.currentObject[6] * 3) * 87;
        // Must come after prevSwing is computed, so prevSwing keeps the previous frame's swing.
        super.currentObject[6] = super.frameCounter;
        int links = super.currentObject[4] + 1;
        if (super.currentObject[4] == 5 || super.currentObject[19] == 1) {
            swing = -swing;
            prevSwing = -prevSwing;
        }
        // dist is 16 per link plus a world offset. For currentObject[4] = 2, links is 3, giving 56 in
        // world 3, 24 in world 5 and 40 elsewhere.
        int w = 24;
        int h = 8;
        int dist;
        if (super.worldNumber == 3) {
            w = 44;
            h = 24;
            dist = links << 4;
            dist += 8;
        } else if (super.worldNumber == 5) {
            w = 24;
            h = 24;
            dist = links << 4;
            dist -= 24;
        } else {
            dist = links << 4;
            dist -= 8;
        }
        int range = 12;
        if (!GameCanvas.dragging && !GameCanvas.crouching) {
            range = 20;
        }
        // hit 0 means the tip box is free. The tip lies dist along the swing angle from
        // (currentObject[2], currentObject[3]); the second point uses the previous swing.
        int hit = GameCanvas.checkPlayerCollision(super.currentObject[2] + GameCanvas.sin(180 + swing / 100) * dist / 100, super.currentObject[3] + GameCanvas.cos(180 + swing / 100) * dist / 100, super.currentObject[2] + GameCanvas.sin(180 + prevSwing / 100) * dist / 100, super.currentObject[3] + GameCanvas.cos(180 + prevSwing / 100) * dist / 100, w, h);
        if (super.worldNumber == 3) {
            if (hit == 0) {
                // Shift binds looser than minus, so (tipY - h) is shifted as a whole into
                // playerState[1], 8-bit fixed point. playerState[0] moves by how far the tip moved since
                // the last frame.
                GameCanvas.playerState[1] = super.currentObject[3] + GameCanvas.cos(180 + swing / 100) * dist / 100 - h << 8;
                GameCanvas.playerState[0] += (GameCanvas.sin(180 + swing / 100) * dist - GameCanvas.sin(180 + prevSwing / 100) * dist << 8) / 100;
                landHero(super.currentObject[2] + GameCanvas.sin(180 + swing / 100) * dist / 100, w);
                setHeroPlatform(super.currentObject[22]);
            } else if ((hit = GameCanvas.checkPlayerCollision(super.currentObject[2] + GameCanvas.sin(180 + swing / 100) * dist / 100, super.currentObject[3] + GameCanvas.cos(180 + swing / 100) * dist / 100 - 4, super.currentObject[2] + GameCanvas.sin(180 + prevSwing / 100) * dist / 100, super.currentObject[3] + GameCanvas.cos(180 + prevSwing / 100) * dist / 100 - 4, 32, 20)) >= 0) {
                if (hit == 0) {
                    GameCanvas.playerState[1] = super.currentObject[3] + GameCanvas.cos(180 + swing / 100) * dist / 100 - h << 8;
                    GameCanvas.playerState[0] += (GameCanvas.sin(180 + swing / 100) * dist - GameCanvas.sin(180 + prevSwing / 100) * dist << 8) / 100;
                    landHero(super.currentObject[2] + GameCanvas.sin(180 + swing / 100) * dist / 100, w);
                    setHeroPlatform(super.currentObject[22]);
                } else if (Math.abs(super.currentObject[2] + GameCanvas.sin(180 + swing / 100) * dist / 100 - GameCanvas.getPlayerX()) < 44 && Math.abs(super.currentObject[3] + GameCanvas.cos(180 + swing / 100) * dist / 100 - 4 - (GameCanvas.getPlayerY() - range) + 1) < range + 24) {
                    onHit();
                }
            }
        } else if (super.worldNumber != 5) {
            // Other worlds retry 5 pixels lower with the same box.
            if (hit != 0) {
                hit = GameCanvas.checkPlayerCollision(super.currentObject[2] + GameCanvas.sin(180 + swing / 100) * dist / 100, super.currentObject[3] + GameCanvas.cos(180 + swing / 100) * dist / 100 + 5, super.currentObject[2] + GameCanvas.sin(180 + prevSwing / 100) * dist / 100, super.currentObject[3] + GameCanvas.cos(180 + prevSwing / 100) * dist / 100 + 5, w, h);
            }
            if (hit == 0) {
                GameCanvas.playerState[1] = super.currentObject[3] + GameCanvas.cos(180 + swing / 100) * dist / 100 - h << 8;
                GameCanvas.playerState[0] += (GameCanvas.sin(180 + swing / 100) * dist - GameCanvas.sin(180 + prevSwing / 100) * dist << 8) / 100;
                landHero(super.currentObject[2] + GameCanvas.sin(180 + swing / 100) * dist / 100, w);
                setHeroPlatform(super.currentObject[22]);
            }
        } else if (hit >= 0 || Math.abs(super.currentObject[2] + GameCanvas.sin(180 + swing / 100) * dist / 100 - GameCanvas.getPlayerX()) < 12 + w && Math.abs(super.currentObject[3] + GameCanvas.cos(180 + swing / 100) * dist / 100 - (GameCanvas.getPlayerY() - range)) < range + h) {
            onHit();
        }
        // heroOnObject is cleared only when the last action matches currentObject[20] and the tip did not
        // land free.
        if (super.heroOnObject && super.heroObjectIndex == super.currentObject[20] && hit != 0) {
            super.heroOnObject = false;
        }
    }


    private static final int CIRCLE_SPEED = 15;

    private void updateFacing() {
        // On world 1 stage 0, a variant-64 object with [19] set is neither moved nor collided with.
        if (this.worldNumber == 1 && this.stageNumber == 0 && this.currentObject[4] == 64 && this.currentObject[19] != 0) {
            return;
        }
        int halfW = 20;
        int halfH = 14;
        int subtype = this.currentObject[4];
        // The old position is saved before any movement, so the collision test can sweep from old
        // to new.
        this.currentObject[7] = this.currentObject[3];
        this.currentObject[15] = this.currentObject[2];
        if (subtype == 64) {
            halfW = 64;
        } else if (subtype == 16) {
            halfW = 16;
            halfH = 19;
        }

        if (subtype == 48) {
            halfW = 30;
        } else if (subtype == 18) {
            halfW = 14;
            halfH = 20;
            // offset stays 0, ramps up to 8, holds, then ramps back down over a 136-frame cycle
            this.currentObject[6]++;
            this.currentObject[5] = this.currentObject[6];
            if (this.currentObject[6] < 60) {
                this.currentObject[5] = 0;
            } else if (this.currentObject[6] < 60 + 8) {
                this.currentObject[5] = this.currentObject[6] - 60;
            } else if (this.currentObject[6] < 128) {
                this.currentObject[5] = 8;
            } else if (this.currentObject[6] < 136) {
                this.currentObject[5] = 136 - this.currentObject[6];
            } else {
                this.currentObject[5] = 0;
                this.currentObject[6] = 0;
            }

            // Offset 0 places the object at [8] + 32, and full offset 8 brings it back to [8],
            // since 8 << 2 = 32.
            currentObject[2] = currentObject[8] - (currentObject[5] << 2) + 32;
        } else if (subtype == 32) {
            halfW = 8;
            halfH = 18;
        } else if (subtype == 82) {
            halfW = 20;
            halfH = 6;
            this.currentObject[6]++;
            this.currentObject[5] = this.currentObject[6];
            if (this.currentObject[6] < 60) {
                this.currentObject[5] = 0;
            } else if (this.currentObject[6] < 60 + 8) {
                this.currentObject[5] = this.currentObject[6] - 60;
            } else if (this.currentObject[6] < 128) {
                this.currentObject[5] = 8;
            } else if (this.currentObject[6] < 136) {
                this.currentObject[5] = 136 - this.currentObject[6];
            } else {
                this.currentObject[5] = 0;
                this.currentObject[6] = 0;
            }

            currentObject[2] = currentObject[8] - (currentObject[5] << 2) + 32;
        } else if (subtype == 1) {
            halfW = 20;
            this.currentObject[6]++;
            this.currentObject[5] = this.currentObject[6];
            if (this.currentObject[6] < 60) {
                this.currentObject[5] = 0;
            } else if (this.currentObject[6] < 60 + 8) {
                this.currentObject[5] = this.currentObject[6] - 60;
            } else if (this.currentObject[6] < 128) {
                this.currentObject[5] = 8;
            } else if (this.currentObject[6] < 136) {
                this.currentObject[5] = 136 - this.currentObject[6];
            } else {
                this.currentObject[5] = 0;
                this.currentObject[6] = 0;
            }

            currentObject[3] = currentObject[9] - (currentObject[5] << 2) + 32;
        }
        int hit = 0;
        final int side = checkPlayerCollision(this.currentObject[2], this.currentObject[3], this.currentObject[15], this.currentObject[7], halfW, halfH);
        if (side >= 0) {
            // Types 82, 18 and 16 count a side hit as contact. Other types count a top hit when
            // [19] is 0, or a hit from below when [19] is set.
            if (this.currentObject[4] != 82 && this.currentObject[4] != 18 && this.currentObject[4] != 16) {
                if ((side == 0) && this.currentObject[19] == 0 || side == 3 && this.currentObject[19] != 0) {
                    this.onHeroContact();
                    hit = 1;
                }
                if ((this.currentObject[19] != 0) && (this.worldNumber == 1)) {
                    if (side == 1) {
                        this.pushHeroAside(1, halfW);
                        if (playerState[3] > 0) {
                            playerState[3] = 0;
                        }
                    } else if (side == 2) {
                        // Addition binds tighter than <<, so this is (x + 1) << 8. Hero positions
                        // carry 8 fractional bits.
                        playerState[0] = ((this.currentObject[2] + halfW + 12) + 1 << 8);
                        playerState[10] = 0;
                        if (playerState[3] < 0) playerState[3] = 0;
                    }
                }
            } else if (side == 1 || side == 2) {
                this.onHeroContact();
                hit = 1;
            }
            if (side == 0) {

                playerState[1] = (this.currentObject[3] - halfH << 8);
                landHero(this.currentObject[2], halfW);
                setHeroPlatform(this.currentObject[22]);
                // If the hero's head would be inside a solid tile, it is moved off the left edge
                // when playerState[12] is 0, otherwise off the right edge.
                if (isSolid(getPlayerX(), getPlayerY() - 32)) {
                    playerState[0] = (playerState[12] == 0) ? ((this.currentObject[2] - halfW - 12) << 8)
                            : (((this.currentObject[2] + halfW + 12) + 1) << 8);
                }
            } else if (side == 1) {
                playerState[0] = ((this.currentObject[2] - halfW - 12) << 8);
                playerState[10] = 0;
                if (hit == 0 && keyDown[4]) {
                    this.pushAgainst();
                }

            } else if (side == 2) {
                playerState[0] = ((this.currentObject[2] + halfW + 12) + 1 << 8);
                playerState[10] = 0;
                if (hit == 0 && keyDown[3]) {
                    this.pushAgainst();
                }
            } else if (side == 3) {
                playerState[1] = ((((this.currentObject[3] + halfH + 12) + 12) + 1) << 8);
                if (playerState[5] < 0) playerState[5] = 0;
            }
        }
        // Releases the hero from this object on any contact other than a landing from above.
        if (heroOnObject && heroObjectIndex == currentObject[20] && side != 0) {
            heroOnObject = false;
        }
    }

    private void moveActor() {
        int halfW = 48;
        int halfH = 16;
        int boxOffsetX = 0;
        int oldX = 0;
        int stepBackX = 0;
        boolean heroStanding = false;
        if (this.currentObject[4] == 57) {
            halfW = 63;
            halfH = 8;
        } else if (this.currentObject[4] == 40) {
            halfW = 32;
            halfH = 8;
        }
        this.currentObject[6] = this.currentObject[2];
        this.currentObject[7] = this.currentObject[3];

        // Types 7 and 4 keep a state in [10]. In state 1 they slide right 1 px per frame, in 2
        // they fall 5 px per frame until either bottom corner meets ground, and in 3 they rest.
        if (this.currentObject[4] == 7 || this.currentObject[4] == 4) {
            halfW = 16;
            halfH = 8;
            if ((this.worldNumber == 1) && (this.stageNumber == 0) && this.switchOn[2]) {
                this.currentObject[5] = 1;
            }
            if ((this.worldNumber == 1) && this.stageNumber == 3) {
                this.currentObject[5] = 1;
            }

            if (this.currentObject[10] == 1) {
                oldX = this.currentObject[2];
                this.currentObject[2]++;
                if (this.currentObject[4] == 7) {
                    if (isSolid(this.currentObject[2] + halfW, this.currentObject[3] + halfH - 1 - halfW)) {
                        this.currentObject[2]--;
                        this.currentObject[10] = 2;
                    }
                } else if (Math.abs(this.currentObject[2] - this.currentObject[8]) >= halfW * 6) {
                    this.currentObject[2] = this.currentObject[8] + halfW * 6;
                    this.currentObject[10] = 2;
                }
                // This is the negated step for this frame. It is subtracted from the hero's x
                // below so a standing hero moves with the object.
                stepBackX = oldX - this.currentObject[2];
            } else if (this.currentObject[10] == 2) {
                this.currentObject[3] += 5;
                if (isSolid(this.currentObject[2] - halfW + 1, this.currentObject[3] + halfH)
                        || isSolid(this.currentObject[2] + halfW - 1, this.currentObject[3] + halfH)) {
                    this.currentObject[5] = 0;
                    // Snaps the bottom edge onto a multiple of halfW (16). A bottom at 53 loses 53
                    // % 16 = 5 and rests at 48. State 3 is never left by this method.
                    this.currentObject[3] -= (this.currentObject[3] + halfH) % halfW;
                    this.currentObject[10] = 3;
                }
            }
        }
        if (this.currentObject[4] == 1) {
            halfW = 16;
            halfH = 16;
            oldX = this.currentObject[2];
            if (this.frameCounter % 384 <= 144) {
                // Type 1 repeats every 384 frames. With f = frameCounter % 384, it drifts left f/3
                // px to 48 at f = 144 and holds through f = 240. It then walks back from 48 px at
                // f = 241 to 1 px at f = 383.
                this.currentObject[2] = this.currentObject[8] - this.frameCounter % 384 / 3;
            } else if (this.frameCounter % 384 > 240) {
                this.currentObject[2] = this.currentObject[8] - (48 - (this.frameCounter % 384 / 3 - 80));
            }
            stepBackX = oldX - this.currentObject[2];
        } else if (this.currentObject[4] == 2) {
            halfW = 16;
            halfH = 16;
            this.currentObject[3] = this.currentObject[9] + 9;
            if (this.currentObject[10] != 0) {
                oldX = this.currentObject[2];
                this.currentObject[2]++;
                if (isSolid(this.currentObject[2] + halfW, this.currentObject[3] + halfW - 1 - halfW)) {
                    this.currentObject[2]--;
                }
                stepBackX = oldX - this.currentObject[2];
            }
        } else if (this.currentObject[4] == 65) {
            oldX = this.currentObject[2];
            // boxOffsetX shifts the collision and landing box 32 px right of [2].
            this.currentObject[2] = this.currentObject[8] + sin(this.frameCounter) * 48 / 100 - 32 - 48;
            this.currentObject[3] = this.currentObject[9] + 8;
            boxOffsetX = 32;
            halfW = 47;
            stepBackX = oldX - this.currentObject[2];
        } else if (this.currentObject[4] == 57) {
            if (this.currentObject[10] != 0) {
                this.currentObject[10]++;
            }
            // [10] counts frames since the hero stepped on, and motion starts once it passes 5.
            // The timing runs from [11], the landing frame, so the waiting frames are already in
            // the offset.
            if (this.currentObject[10] > 5) {

                oldX = this.currentObject[2];
                if (this.currentObject[19] == 0) {
                    // With t = frameCounter - [11], it moves out 4 px per frame to 128 px at t =
                    // 32 and holds until t = 500. It then moves back 4 px per frame and resets to
                    // [8] at t = 532. [19] picks the direction.
                    if (this.frameCounter - this.currentObject[11] <= 32) {
                        this.currentObject[2] = this.currentObject[8] + ((this.frameCounter - this.currentObject[11]) << 2);
                    } else if ((this.frameCounter - this.currentObject[11] >= 500) && (this.frameCounter - this.currentObject[11] < 532)) {
                        this.currentObject[2] = this.currentObject[8]
                                + (128 - ((this.frameCounter - this.currentObject[11] - 500) << 2));
                    }
                } else if (this.frameCounter - this.currentObject[11] <= 32) {
                    this.currentObject[2] = this.currentObject[8] - ((this.frameCounter - this.currentObject[11]) << 2);
                } else if ((this.frameCounter - this.currentObject[11] >= 500) && (this.frameCounter - this.currentObject[11] < 532)) {
                    this.currentObject[2] = this.currentObject[8]
                            - (128 - ((this.frameCounter - this.currentObject[11] - 500) << 2));
                }
                if (this.frameCounter - this.currentObject[11] >= 532) {
                    this.currentObject[10] = 0;
                    this.currentObject[11] = 0;
                    this.currentObject[2] = this.currentObject[8];
                }
                stepBackX = oldX - this.currentObject[2];
            } else {
                this.currentObject[2] = this.currentObject[8];
            }
        } else if (this.currentObject[4] == 40) {
            // Type 40 bobs with a 512-frame period. It rises 1 px every 2 frames to 127 px above
            // [9], then comes back down.
            if ((this.frameCounter >> 1) % 256 < 128) {
                this.currentObject[3] = this.currentObject[9] - (this.frameCounter >> 1) % 256;
            } else {
                this.currentObject[3] = this.currentObject[9] - (128 - ((this.frameCounter >>> 1) % 256 - 128));
            }
        }
        int side = -1;
        // Types 7 and 4 cannot be touched until [5] activates them.
        if (((this.currentObject[4] != 7) && (this.currentObject[4] != 4))
                || (this.currentObject[5] != 0)) {
            side = checkPlayerCollision(this.currentObject[2] + boxOffsetX, this.currentObject[3], this.currentObject[6] + boxOffsetX,
                    this.currentObject[7], halfW, halfH);
            if (side >= 0) {
                if (side == 0) {
                    playerState[1] = ((this.currentObject[3] - halfH) << 8);
                    if ((this.currentObject[4] == 2) || (this.currentObject[4] == 1)
                            || (this.currentObject[4] == 65)) {
                        if (this.currentObject[10] == 0) {
                            this.currentObject[10] = 1;
                            this.currentObject[11] = this.frameCounter;
                        }
                        playerState[0] -= stepBackX << 8;
                    }
                    if (this.currentObject[4] == 57) {
                        // Type 57 is triggered only when the hero's x lies within its width.
                        if (((this.currentObject[2] + boxOffsetX - halfW) <= getPlayerX())
                                && (getPlayerX() <= (this.currentObject[2] + boxOffsetX + halfW))
                                && (this.currentObject[10] == 0)) {
                            this.currentObject[10]++;
                            this.currentObject[11] = this.frameCounter;
                        }
                        playerState[0] -= stepBackX << 8;
                    }
                    if ((this.currentObject[4] == 7) || (this.currentObject[4] == 4)) {
                        if ((this.currentObject[5] == 1) && (this.currentObject[10] == 0)) {
                            this.currentObject[10]++;
                        }
                        playerState[0] -= stepBackX << 8;
                    }
                    landHero(this.currentObject[2] + boxOffsetX, halfW);
                    setHeroPlatform(this.currentObject[22]);
                    heroStanding = true;
                }
            }
        }
        if (heroOnObject && heroObjectIndex == currentObject[20] && side != 0) {
            heroOnObject = false;
        }
        // One of these two fires on every frame.
        if (heroStanding) {
            onStandOn(this.currentObject[2], this.currentObject[3], this.currentObject[4]);
        } else {
            onStandOff(this.currentObject[2], this.currentObject[3], this.currentObject[4]);
        }
    }

    private void updateTrigger() {
        int halfW = 14;
        int halfH = 7;
        int side = 0;

        // A held switch has zero height.
        if (switchOn[currentObject[4]]) {
            halfH = 0;
        }
        // switchOn is cleared every frame and set again only while the hero stands on the switch,
        // so it means "held this frame". switchUsed stays set.
        switchOn[currentObject[4]] = false;
        side = checkPlayerCollision(currentObject[2], currentObject[3], currentObject[2], currentObject[3], halfW, halfH);
        if (side >= 0) {
            if (side == 0) {
                playerState[1] = ((this.currentObject[3] - halfH) << 8);
                switchOn[currentObject[4]] = true;
                switchUsed[currentObject[4]] = true;
                landHero(this.currentObject[2], halfW);
                setHeroPlatform(this.currentObject[22]);
                if (worldNumber == 1 && stageNumber == 2) {
                    if (currentObject[4] == 15) stageTiles[2][6] = 7;
                    else stageTiles[2][6] = 75;
                }
            } else if (side == 1) {
                pushHeroAside(1, halfW);
                if (keyDown[4]) this.pushAgainst();
            } else if (side == 2) {
                pushHeroAside(0, halfW);
                if (keyDown[3]) this.pushAgainst();
            }
        }
        if (heroOnObject && heroObjectIndex == currentObject[20] && side != 0) {
            heroOnObject = false;
        }
    }

    private void updateOrbit() {
        int orbitAngle = 0;
        int amplitudeX = 0;
        int amplitudeY = 0;
        int oldX = this.currentObject[2];
        this.currentObject[11] = this.currentObject[2];
        this.currentObject[7] = this.currentObject[3] + this.currentObject[14];
        if (this.currentObject[4] == 5) {
            // The angle advances 1.5 per frame and wraps at 360, so one full turn takes 240
            // frames. Integer division drops the half, so frame 3 gives 45 / 10 = 4.
            this.currentObject[5] = this.frameCounter * CIRCLE_SPEED / 10 % 360;
            orbitAngle = this.currentObject[5];
            amplitudeX = 64;
        } else if (this.currentObject[4] == 1) {
            this.currentObject[5] = this.frameCounter * CIRCLE_SPEED / 10 % 360;
            orbitAngle = this.currentObject[5];
            amplitudeX = -64;
        }
        if (this.currentObject[4] == 12) {
            this.currentObject[5] = this.frameCounter * CIRCLE_SPEED / 10 % 360;
            orbitAngle = this.currentObject[5];
            amplitudeY = 48;
        } else if (this.currentObject[4] == 11) {
            this.currentObject[5] = this.frameCounter * CIRCLE_SPEED / 10 % 360;
            orbitAngle = this.currentObject[5];
            amplitudeY = -48;
        } else if (this.currentObject[4] == 6) {
            this.currentObject[5] = this.frameCounter * CIRCLE_SPEED / 10 % 360;
            orbitAngle = this.currentObject[5];
            amplitudeY = 64;
        } else if (this.currentObject[4] == 2) {
            this.currentObject[5] = this.frameCounter * CIRCLE_SPEED / 10 % 360;
            orbitAngle = this.currentObject[5];
            amplitudeY = -64;
        } else if (this.currentObject[4] == 16) {
            this.currentObject[5] = this.frameCounter * CIRCLE_SPEED / 10 % 360;
            orbitAngle = this.currentObject[5];
            amplitudeY = -32;
        }
        // Type 7 waits for switchOn[128]. Ninety frames later it rises 2 px per frame and stops at
        // y 368.
        if (this.currentObject[4] == 7) {
            if (switchOn[128] && this.currentObject[5] <= 0) {
                this.currentObject[5]++;
            }
            if (this.currentObject[5] > 0) {
                this.currentObject[5]++;
                if (this.currentObject[5] > 90) {
                    // rises until it reaches its stop height
                    this.currentObject[3] -= 2;
                    if (this.currentObject[3] < 368) {
                        this.currentObject[3] = 368;
                    }
                }
            }
            orbitAngle = this.currentObject[5];
        } else if (this.currentObject[4] == 3 && this.currentObject[5] != 0) {
            this.currentObject[5]++;
            if (this.currentObject[5] > 40) {
                // [6] is a speed that grows by 80 each frame, and [18] is a position with 8
                // fractional bits. After four accelerating frames [18] = 80+160+240+320 = 800, so
                // the platform has dropped 800 >> 8 = 3 px.
                this.currentObject[6] += 80;
                this.currentObject[18] += this.currentObject[6];
            }
            orbitAngle = this.currentObject[5];
        }

        // Types 3 and 7 set their own position. The others orbit [8],[9], and a zero amplitude
        // leaves that axis at its base.
        if (this.currentObject[4] == 3) {
            this.currentObject[3] = this.currentObject[9] + (this.currentObject[18] >> 8);
        } else if (this.currentObject[4] != 7) {
            this.currentObject[3] = this.currentObject[9] + sin(orbitAngle) * amplitudeY / 100;
            this.currentObject[2] = this.currentObject[8] + sin(orbitAngle) * amplitudeX / 100;
        }
        this.currentObject[14] = 0;
        if (this.currentObject[13] != 0) {
            // The platform sits 4 px lower while the hero stood on it last frame. [13] is cleared
            // here and set only by a landing below, so the sag ends one frame after the hero
            // leaves.
            this.currentObject[14] = 4;
        }
        this.currentObject[13] = 0;
        int side = checkPlayerCollision(this.currentObject[2], this.currentObject[3] + this.currentObject[14] + 32,
                this.currentObject[11], this.currentObject[7] + 32, 32, 8);
        if ((side >= 0) && (side == 0)) {
            // Shifts the hero by the platform's horizontal step this frame (old x minus new x), so
            // it rides along.
            playerState[0] = ((getPlayerX() - (oldX - this.currentObject[2])) << 8);
            playerState[1] = ((this.currentObject[3] - 8 + this.currentObject[14]) << 8);
            // A type 3 platform starts falling on its first landing. orbitAngle is 0 only before that.
            if ((this.currentObject[4] == 3) && (orbitAngle == 0)) {
                this.currentObject[5] = 1;
            }
            landHero(this.currentObject[2], 32);
            setHeroPlatform(this.currentObject[22]);
            this.currentObject[13] = 1;
        }
        if (heroOnObject && heroObjectIndex == currentObject[20] && side != 0) {
            heroOnObject = false;
        }
        // This second box hugs the platform with half-height 4. Any contact except from below
        // lands the hero on top, so side contact lifts it too.
        side = checkPlayerCollision(this.currentObject[2], this.currentObject[3] + this.currentObject[14] - 4, this.currentObject[11],
                this.currentObject[7] - 4, 32, 4);
        if ((side >= 0) && (side != 3)) {
            playerState[0] = ((getPlayerX() - (oldX - this.currentObject[2])) << 8);
            playerState[1] = ((this.currentObject[3] - 8 + this.currentObject[14]) << 8);
            if ((this.currentObject[4] == 3) && (orbitAngle == 0)) {
                this.currentObject[5] = 1;
            }
            landHero(this.currentObject[2], 32);
            setHeroPlatform(this.currentObject[22]);
            this.currentObject[13] = 1;
        }
        if (heroOnObject && heroObjectIndex == currentObject[20] && side != 0) {
            heroOnObject = false;
        }
    }




	/**
	 * 周囲に障害物があったとき、跳ね返るだけの処理
	 * 
	 */
	private void updateBreakableWall() {
		int side = -1;
		int sideSign = 0;

		currentObject[6] = currentObject[2];
		currentObject[7] = currentObject[3];

		for (int ii = 0; ii < 2; ii ++) {
			if (currentObject[10+ii] == 1) {	// 破壊済み
				continue;
			}
			// Checks two 16-pixel halves centred 8 pixels left and right of the sprite position. A
			// destroyed half is skipped.
			side = checkPlayerCollision(currentObject[2] - 8 + (ii << 4), currentObject[3],
							currentObject[6] - 8 + (ii << 4), currentObject[7],
							8, 32);
			if (side >= 0) {
				// ブレーキ
				sideSign = -1;
				if (side == 1) {	// 左
					sideSign = 1;
				}
				if (side == 2 || side == 1) {	// 横
					// A dash of |playerState[10]| >= 300 without the shield breaks this half and brakes
					// by 10 instead of stopping.
					if (Math.abs(playerState[10]) >= 300 && !hasShield && king) {	// ----------ダッシュ
						playerState[10] -= (10 * sideSign);
						currentObject[10+ii] = 1;
						
						// ぱっと散るパーティクルモドキ
						spawnProjectile(24, 
								currentObject[2] - 8 + (ii << 4), currentObject[3] - 16 - 16, 360 + (30 * sideSign), 400, 0
						);
						spawnProjectile(24, 
								currentObject[2] - 8 + (ii << 4), currentObject[3] - 16 - 16 + 16, 360 + (60 * sideSign), 400, 0
						);
						spawnProjectile(24, 
								currentObject[2] - 8 + (ii << 4), currentObject[3] - 16 - 16 + 32, 360 + (40 * sideSign), 400, 0
						);
						spawnProjectile(24, 
								currentObject[2] - 8 + (ii << 4), currentObject[3] - 16 - 16 + 48, 360 + (50 * sideSign), 400, 0
						);
						
						
						
					} else {
						playerState[10] = 0;
					}
					// Pushback and wall jump apply only when the speed ended at zero, so a
					// breaking dash passes through.
					if (playerState[10] == 0) {
						if (sideSign == 1) {
							playerState[0] = (currentObject[2] - 8 - 12 - 8 + (ii << 4)) << 8;
							if (keyDown[4]) {
								pushAgainst();
							}
						} else {
							playerState[0] = (currentObject[2] + 8 + 12 + 1 - 8 + (ii << 4)) << 8;
							if (keyDown[3]) {
								pushAgainst();
							}
						}
					}
					
				// 天井にぶつかった
				} else if (side == 3) {
					playerState[1] = (currentObject[3] + 32 + 12 + 12 + 1) << 8;
					bumpHead();
				}
			}
		}
		
		// 両方壊れたら消す
		if (currentObject[10] == 1 && currentObject[11] == 1) {
			currentObject[0] = 0;
		}
		// heroOnObject is dropped whenever this sprite's animation type is current and the last check did
		// not report standing on it.
		if (heroOnObject && heroObjectIndex == currentObject[20] && side != 0) {
			heroOnObject = false;
		}
	}
	
	
	/**
	 * 円軌道をえがいて回り、乗ったキャラを一緒に運ぶ
	 */
	private void orbitAndCollide() {
		// The angle advances 3 degrees per frame. Each currentObject[4] step adds a 90-degree phase:
		// frameCounter = 100 with currentObject[4] = 1 gives 390. radius scales the cos/sin result to 80
		// percent.
		int orbitAngle = frameCounter % 360;
		int mx = 0, my = 0;
		int radius = 80;
		int degreesPerFrame = 3;
		int side = 1;
		// -----
		
		orbitAngle = (degreesPerFrame * orbitAngle) + (90 * currentObject[4]);
		
		// 円軌道をえがく
		mx = cos(orbitAngle) * radius / 100;
		my = sin(orbitAngle) * radius / 100;
		
		// The previous position is kept so the collision check can sweep from old to new.
		currentObject[6] = currentObject[2];
		currentObject[7] = currentObject[3];
		if (currentObject[4] <= 3) {	// 下へ回る
			currentObject[2] = currentObject[8] + mx;
			currentObject[3] = currentObject[9] - my;
		} else {								// 上に回る
			currentObject[2] = currentObject[8] + mx;
			currentObject[3] = currentObject[9] + my;
		}
		
		side = checkPlayerCollision(currentObject[2], currentObject[3], currentObject[6], currentObject[7],
								24, 8);
		if (side >= 0) {
			if (side == 0) {	// 足場
				playerState[1] = (currentObject[3] - (16 >> 1)) << 8;
				// Carries the rider by this frame's horizontal displacement, in 1/256-pixel units.
				playerState[0] += (currentObject[2] - currentObject[6]) << 8;
				landHero(currentObject[2], 24);
				setHeroPlatform(currentObject[22]);
			}
		}
		
		if (heroOnObject && heroObjectIndex == currentObject[20] && side != 0) {
			heroOnObject = false;
		}
		
	}



	/**
	 * 8個のブロックそれぞれの当たり判定
	 */
	private void updateFallingBlocks() {
		int blockHalfHeight = 8;
		int fallFrames = 0;
		int side = 0;
		boolean landed = false;
		currentObject[10] = frameCounter;
		currentObject[6] = currentObject[2];
		currentObject[7] = currentObject[3];
		if (worldNumber == 3) {	// 刺
			blockHalfHeight = 7;	// 高さを短く
		}
		for (int ii = 0; ii < 8; ii ++) {
			if (currentObject[15] != 0) {	// 当たり判定してから
				// After first contact, each block stays solid until frameCounter passes
				// currentObject[16] plus its own fallingBlockDelays entry. Past that, fallFrames is positive and the
				// block's hit test is skipped. Negative values are clamped to 0.
				fallFrames = frameCounter - (currentObject[16] + fallingBlockDelays[ii]);
	
				if (fallFrames < 0) {
					fallFrames = 0;
				}
			}
			
			int cell = fallingBlockCells[ii];
			side = -1;
			if (fallFrames == 0) {		
				// cell packs a 4-wide grid of 16-pixel blocks: column cell % 4, row cell >> 2. For
				// example, cell = 6 gives column 2 and row 1, so x offset 32 - 24 = 8 and y offset
				// 16.
				side = sweepTest(getPlayerX(), getPlayerY()-12, lastPosition[0], lastPosition[1]-12, 12, 12,
							currentObject[2] + (((cell % 4) << 4) - 16 - 8), currentObject[3] + (((cell >> 2) << 4)),
							currentObject[6] + (((cell % 4) << 4) - 16 - 8), currentObject[7] + (((cell >> 2) << 4)),
							8, blockHalfHeight);
			}
			if (side >= 0) {
				if (worldNumber == 3 && (side == 1 || side == 2)) {	// 刺の場合、上の方から横に当たったら乗ったとみなす
					// For spikes, a side hit while the character is above the block's midline (blockHalfHeight
					// >> 1 = 3) counts as landing on it.
					if (getPlayerY() < currentObject[3] + (blockHalfHeight >> 1)) {
						side = 0;
					}
				}
				
				if (side == 0) {	// -----------------------足場とみなして乗る処理へ
					landed = true;
					// fallFrames is only ever 0 when side >= 0, so the sink term adds nothing here and
					// the character lands at the block row's top minus blockHalfHeight.
					playerState[1] = (currentObject[3] + ((((cell >> 2) << 4) + (fallFrames * 5))) - blockHalfHeight) << 8;
					
					landHero(currentObject[2] + (((cell % 4) << 4) - 16 - 8), 8);
					setHeroPlatform(currentObject[22]);
					if (currentObject[15] == 0) {	// -----はじめて
						currentObject[16] = frameCounter;
					}
					currentObject[15] = 1;	// 当たり判定有
					
				} else if (side == 1) {	// 左に壁がある
					playerState[0] = (currentObject[2] + ((cell % 4) << 4) - 16 - 8) - 8 - 12 << 8;
					playerState[10] = 0;
					if (keyDown[4]) {
						pushAgainst();
					}
				} else if (side == 2) {	// 右に壁
					playerState[0] = (currentObject[2] + ((cell % 4) << 4) - 16 - 8) + 8 + 12 + 1 << 8;
					playerState[10] = 0;
					if (keyDown[3]) {
						pushAgainst();
					}
				}
			}
		}	// for 刺分まわす

		// side holds only the last block's result, so any landing in the loop overrides it for the
		// heroOnObject check below.
		if (landed) {
			side = 0;
		}
		if (heroOnObject && heroObjectIndex == currentObject[20] && side != 0) {
			heroOnObject = false;
		}
	}



	/**
	 * 動きと地面の判定
	 */
	private void updateVerticalLanes() {
		int columnDx = 0;
		int columnDy = 0;
		int prevColumnY = 0;
		int side = -1;
		boolean landed = false;
		
		int startDelay = 30;	// タイミング
		
		// ---
		
		if (Math.abs(getPlayerX() - currentObject[2]) > 320) {	// 遠くにいったら止める
			currentObject[5] = 0;
			currentObject[18] = 0;
		}
		// ---
		
		if (currentObject[18] > 0) {
			currentObject[18] ++;
		}
		for (int ii = 0; ii < 4; ii ++) {
			// 0 marks a column's previous y as unset; it is seeded with the current y so the first
			// sweep has zero length.
			if (currentObject[10 + ii] == 0) {
				currentObject[10 + ii] = currentObject[3];
			}
			if (currentObject[19] == 1) {	// -----------上昇
				if (currentObject[5] > 0 && ii == 0) {
					// currentObject[18] counts up from 1 as a start delay of about startDelay frames. Once
					// it is set to -1, currentObject[5] advances every call, capped at 188. Only
					// column 0 advances it, so it moves once per call, not four times.
					if(currentObject[18] > startDelay || currentObject[18] < 0) {	// ----------タイミングあわせ
						currentObject[18] = -1;
						currentObject[5] ++;
						if (currentObject[5] > 88 + 100) {
							currentObject[5] = 88 + 100;
						}
					}
				}
				if (currentObject[5] > 60) {
					columnDx = ii << 5;
					// Each of the four 32-pixel columns is offset by a multiple of the step. For
					// example, currentObject[5] = 100 gives a step of 10, so rising columns sit 10,
					// 20, 30 and 40 pixels lower. At the cap of 188 the step is 32.
					columnDy = ((currentObject[5] - 60) >> 2) * (ii + 1);
				} else {
					columnDx = ii << 5;
					columnDy = 0;
				}
				prevColumnY = currentObject[10 + ii];
			} else if (currentObject[19] == 0) {	// -----------下降
				if (currentObject[5] > 0 && ii == 0) {
					if(currentObject[18] > startDelay || currentObject[18] < 0) {	// ----------タイミングあわせ
						currentObject[18] = -1;
						currentObject[5] ++;
						if (currentObject[5] > 88 + 100) {
							currentObject[5] = 88 + 100;
						}
					}
				}
				if (currentObject[5] > 60) {
					columnDx = ii << 5;
					columnDy = ((currentObject[5] - 60) >> 2) * (4 - ii);
				} else {
					columnDx = ii << 5;
					columnDy = 0;
				}
				prevColumnY = currentObject[10 + ii];
			}
				
			currentObject[10 + ii] = currentObject[3] + columnDy;
			
			side = checkPlayerCollision(currentObject[2] + columnDx, currentObject[3] + columnDy,
								currentObject[2] + columnDx, prevColumnY,
								16, 16);
			if (side >= 0) {
				if (side == 0) {	// 足場
					landed = true;
					playerState[1] = (currentObject[3] - 16 + columnDy) << 8;
					
					if (currentObject[4] == 0 && currentObject[5] == 0) {	// -----------------おして動かす
						currentObject[5] ++;
						currentObject[18] = -1;
					}
					
					landHero(currentObject[2] + columnDx, 16);
					setHeroPlatform(currentObject[22]);
				} else if (side == 1) {	// 左壁
					playerState[0] = (currentObject[2] - 16 + columnDx - 12) << 8;
					playerState[10] = 0;
					if (keyDown[4]) {
						pushAgainst();
					}
				} else if (side == 2) {	// 右壁
					playerState[0] = (currentObject[2] + 16 + columnDx + 12 + 1) << 8;
					playerState[10] = 0;
					if (keyDown[3]) {
						pushAgainst();
					}
				} else if (side == 3) {	// 天井
					playerState[1] = (currentObject[3] + 16 + columnDy + 12 + 12 + 1) << 8;
					bumpHead();
					
					if (currentObject[4] == 2 && currentObject[5] == 0) {	// --------------------------------自動で動かす 
						currentObject[5] = 60;
						if (currentObject[18] == 0) {	// 最初
							currentObject[18] = 1;
							
						}
					}
				}
					
	
			}
		}
		
		// side alone would reflect only the last column, so a landing on any column is folded in
		// here.
		if (!landed) {
			side = -1;
		} else {
			side = 0;
		}
		if (heroOnObject && heroObjectIndex == currentObject[20] && side != 0) {
			heroOnObject = false;
		}
		
	}



	
	
	/**
	 * 近くにいるキャラを横へ押して動かす
	 */
	private void pushNearbyHero() {
		int pushSteps = 0;
		int heroX = getPlayerX();
		
		int gapX = currentObject[2] - heroX;
		
		int gapY = Math.abs((currentObject[3] - 64 + 16) - (getPlayerY() - 24));
		// Types 0 and 1 push only during even 30-frame windows: frames 0 to 29 push and 30 to 59
		// rest. Type 2 pushes every frame.
		if (currentObject[4] == 2 || ((frameCounter / 30) % 2) == 0) {
			currentObject[5] = frameCounter;
		}
		
		// -----
		if (currentObject[4] == 0) {
			if (((frameCounter / 30) % 2) == 0) {
				if (currentObject[19] != 0) {	// 右へ
					if (gapY <= 64) {
						if (gapX >= -64 && gapX <= 64) {
							while (pushSteps < 16
									&& gapX >= -64 && gapX <= 64
									) {
								// Positions in playerState are 1/256-pixel fixed point, so each step
								// moves one pixel. gapX is re-read after each step so the loop ends
								// as soon as the gap leaves the band.
								playerState[0] += 256;
								
								gapX = currentObject[2] - getPlayerX();
								pushSteps ++;
							}
						}
						if (gapX <= -64 && gapX >= -128) {
							int maxPushSteps = 4;
							// The far band allows more steps at higher speed. For example,
							// playerState[10] = 3000 gives 1500 >> 8 = 5. pushSteps is shared with the
							// near-band loop, so steps already taken there count against this
							// limit.
							if ((playerState[10] / 2) > 1024) {
								maxPushSteps = (playerState[10] / 2) >> 8;
							}
							while (pushSteps < maxPushSteps
									&& gapX <= -64 && gapX >= -128
									) {
								playerState[0] += 256;
								
								gapX = currentObject[2] - getPlayerX();
								pushSteps ++;
							}
						}
					}
				} else {	// 左へ
					if (gapY <= 64) {
						if (gapX <= 64 && gapX >= -64) {
							while (pushSteps < 16
									&& gapX <= 64 && gapX >= -64
									) {
								playerState[0] -= 256;
								
								gapX = currentObject[2] - getPlayerX();
								pushSteps ++;
							}
						}
						if (gapX >= 64 && gapX <= 128) {
							int maxPushSteps = 4;
							if ((playerState[10] / 2) > 1024) {
								maxPushSteps = (playerState[10] / 2) >> 8;
							}
							while (pushSteps < maxPushSteps
									&& gapX >= 64 && gapX <= 128
									) {
								playerState[0] -= 256;
								
								gapX = currentObject[2] - getPlayerX();
								pushSteps ++;
							}
						}
					}

				}
			}
			
		} else if (currentObject[4] == 1) {
			if (((frameCounter / 30) % 2) == 0) {
				if (currentObject[19] == 0) {	// 右へ
					if (gapY <= 64) {
						if (gapX >= -64 && gapX <= 64) {
							while (pushSteps < 16
									&& gapX >= -64 && gapX <= 64
									) {
								playerState[0] += 256;
								
								gapX = currentObject[2] - getPlayerX();
								pushSteps ++;
							}
						}
						if (gapX <= -64 && gapX >= -128) {
							int maxPushSteps = 4;
							if ((playerState[10] / 2) > 1024) {
								maxPushSteps = (playerState[10] / 2) >> 8;
							}
							while (pushSteps < maxPushSteps
									&& gapX <= -64 && gapX >= -128
									) {
								playerState[0] += 256;
								
								gapX = currentObject[2] - getPlayerX();
								pushSteps ++;
							}
						}
					}
				} else {	// 左へ
					if (gapY <= 64) {
						if (gapX <= 64 && gapX >= -64) {
							while (pushSteps < 16
									&& gapX <= 64 && gapX >= -64
									) {
								playerState[0] -= 256;
								
								gapX = currentObject[2] - getPlayerX();
								pushSteps ++;
							}
						}
						if (gapX >= 64 && gapX <= 128) {
							int maxPushSteps = 4;
							if ((playerState[10] / 2) > 1024) {
								maxPushSteps = (playerState[10] / 2) >> 8;
							}
							while (pushSteps < maxPushSteps
									&& gapX >= 64 && gapX <= 128
									) {
								playerState[0] -= 256;
								
								gapX = currentObject[2] - getPlayerX();
								pushSteps ++;
							}
						}
					}

				}
			}
			
		} else if (currentObject[4] == 2) {
			if (currentObject[19] != 0) {	// --------------------右へ
				if (gapY <= 64) {
					if (gapX >= -64 && gapX <= 64) {
						while (pushSteps < 16
								&& gapX >= -64 && gapX <= 64
								) {
							playerState[0] += 256;
							
							gapX = currentObject[2] - getPlayerX();
							pushSteps ++;
						}
					}
					if (gapX <= -64 && gapX >= -128) {
						int maxPushSteps = 4;
						if ((playerState[10] / 2) > 1024) {
							maxPushSteps = (playerState[10] / 2) >> 8;
						}
						while (pushSteps < maxPushSteps
								&& gapX <= -64 && gapX >= -128
								) {
							playerState[0] += 256;
							
							gapX = currentObject[2] - getPlayerX();
							pushSteps ++;
						}
					}
				}
			} else if (currentObject[19] == 0) {	// --------------左へ
				if (gapY <= 64) {
					if (gapX <= 64 && gapX >= -64) {
						while (pushSteps < 16
								&& gapX <= 64 && gapX >= -64
								) {
							playerState[0] -= 256;
							
							gapX = currentObject[2] - getPlayerX();
							pushSteps ++;
						}
					}
					if (gapX >= 64 && gapX <= 128) {
						int maxPushSteps = 4;
						if ((playerState[10] / 2) > 1024) {
							maxPushSteps = (playerState[10] / 2) >> 8;
						}
						while (pushSteps < maxPushSteps
								&& gapX >= 64 && gapX <= 128
								) {
							playerState[0] -= 256;
							
							gapX = currentObject[2] - getPlayerX();
							pushSteps ++;
						}
					}
				}
			}
			
		}
		
		
		// -----
		
		pushHeroOutOfWalls();
		
		updateHeroGround();
		endHurtOnLanding();
		updateHeroFacing();
	}


	/**
	 * 乗ったキャラを運ぶ床
	 */
	private void updateConveyor() {
		int heroOffsetX = 0;
		int side = 0;
		int halfWidth = 56;
		int carrySpeed = 3;
		if (currentObject[4] == 33) {
			halfWidth = 56;
		} else if (currentObject[4] == 225) {
			halfWidth = 56;
		} else {
			halfWidth = 128;
		}
		// ----------------
		if (currentObject[4] == 32) {
			carrySpeed = 2;
		} else if (currentObject[4] == 33) {
			carrySpeed = 2;
		} else if (currentObject[4] == 224) {
			carrySpeed = -2;
		} else if (currentObject[4] == 225) {
			carrySpeed = -2;
		} else {
			carrySpeed = 3;
		}
		
		heroOffsetX = 0;
		if (hasShield && lay != 0) {
			heroOffsetX += cos(lay) * 20 / 100;
		}
		
		currentObject[6] = currentObject[2];
		currentObject[7] = currentObject[3];
		side = sweepTest(getPlayerX() + heroOffsetX, getPlayerY() - 12, lastPosition[0] + heroOffsetX, lastPosition[1] - 12, 12, 12, 
							currentObject[2], currentObject[3],
							currentObject[6], currentObject[7],
							halfWidth, 16);
		if (side >= 0) {
			if (side == 0) {
				playerState[1] = (currentObject[3] - 16) << 8;
				landHero(currentObject[2], halfWidth);
				setHeroPlatform(currentObject[22]);
				// The rider is carried only while within halfWidth - 12 pixels of the center, so it is
				// not pushed near the edges.
				if (Math.abs(currentObject[2] - getPlayerX()) < halfWidth - 12) {
					playerState[0] += ((carrySpeed) << 8);
				}
				
			} else if (side == 1) {	// 右向きに移動する
				pushHeroAside(1, halfWidth);
				if (keyDown[4]) {
					pushAgainst();
				}
			} else if (side == 2) {	// 左向きに移動する
				pushHeroAside(0, halfWidth);
				if (keyDown[3]) {
					pushAgainst();
				}
			} else if (side == 3) {
				playerState[1] = (currentObject[3] + 16 + 12 + 12 + 1) << 8;
				bumpHead();
			}
		}	// if (side >= 0) {
		if (heroOnObject && heroObjectIndex == currentObject[20] && side != 0) {
			heroOnObject = false;
		}
	}


	
	/**
	 * オブジェクトの状態を変えて、障害物に当たる
	 * 
	 */
	private void updateStateCycle() {
		int side = -1;
		if (currentObject[4] == 1 || currentObject[4] == 2) {	// 一定時間ごとに出たり消えたりする
			// The block is solid for 120 frames, then absent for 120. For example, 0 to
			// 119 is solid and 120 to 239 is absent.
			if (((frameCounter / 30) / 4) % 2 == 0) {
				side = checkPlayerCollision(currentObject[2], currentObject[3], currentObject[2], currentObject[3]
								, 64, 12);
				if (0 == side) {
					playerState[1] = (currentObject[3] - 12) << 8;
					setHeroPlatform(currentObject[22]);
				} else if (3 == side) {	// ----------------------------------------------------あたった
					playerState[1] = (currentObject[3] + 12 + 12 + 12 + 1) << 8;
					bumpHead();
				}
				if (heroOnObject && heroObjectIndex == currentObject[20] && side != 0) {
					heroOnObject = false;
				}
			} else {
				if (heroOnObject && heroObjectIndex == currentObject[20]) {
					heroOnObject = false;
				}
			}
		
		} else {
			currentObject[6] = currentObject[2];
			currentObject[7] = currentObject[3];
			if (currentObject[4] >= 144) {	// 右回り
				if (currentObject[4] == 152) {
					currentObject[14] = currentObject[4];
				} else if (currentObject[4] > 152) {
					// The phase offset is mirrored around 152. For example, 154 gives 150, and 150
					// uses +16, giving 138.
					currentObject[14] = 152 - ((currentObject[4]) - 152);
				} else {
					currentObject[14] = 152 - (((currentObject[4] + 16)) - 152);
				}
				currentObject[13] = (frameCounter / 4) + currentObject[14];
				currentObject[13] = currentObject[13] % 32;
			} else {								// 左回り
				if (currentObject[4] == 128) {
					currentObject[14] = currentObject[4];
				} else if (currentObject[4] > 128) {
					currentObject[14] = 128 - ((currentObject[4]) - 128);
				}
				currentObject[13] = (frameCounter / 4) + currentObject[14];
				currentObject[13] = currentObject[13] % 20;
			}
			
			// Collision happens only at phase 0 or phases above 7. Phases 1 to 7 let the character
			// pass through.
			if (currentObject[13] == 0 || currentObject[13] > 7) {
				
				side = checkPlayerCollision(currentObject[2], currentObject[3], currentObject[6], currentObject[7],
								16, 7);
				
				if (side >= 0) {
					if (side == 0) {	// 床に乗った
						playerState[1] = (currentObject[3] - 7) << 8;
						landHero(currentObject[2], 16);
						setHeroPlatform(currentObject[22]);
					} else if (side == 1) {	// 右壁にぶつかった
						pushHeroAside(1, 16);
				
						if (keyDown[4]) {
							pushAgainst();
						}
					} else if (side == 2) {	// 左壁にぶつかった
						pushHeroAside(0, 16);
					
						if (keyDown[3]) {
							pushAgainst();
						}
					} else if (side == 3) {	// 天井にあたった
						playerState[1] = (currentObject[3] + 7 + 12 + 12 + 1) << 8;
						bumpHead();
					}
				}	
			}
				
			if (heroOnObject && heroObjectIndex == currentObject[20] && side != 0) {
				heroOnObject = false;
			}
		}
	}





    /** Advances the segment cycle and hits the player on any touching segment. */
    private void checkWallCollisions() {
        int side = 0;
        int segment = 0;
        int segmentOffset = 0;

        // currentObject[5] advances one step; four steps make a section.
        currentObject[5]++;
        int section = currentObject[5] / 4;

        // There are 30 sections.
        int n = section % 30;

        if (n < 6) {
            // Sections 0 to 5 show as many segments as their index.

        // Sections 21 to 25 retract again.
        } else if (n > 20 && n <= 25) {
            n = 5 - (section - 20) % 30;
        } else if (n >= 25) {
            n = 0;

        // Sections 6 to 20 show all segments.
        } else {
            n = 5;
        }

        int firstSegmentY = (currentObject[19] != 2) ? 22 + 27 : -35 - 7; // Offset of the first segment, by orientation.

        for (segment = 0; segment < n; segment++) {
            segmentOffset += stepHeight[4 - segment] - slotOffset[4 - segment];
            if (currentObject[19] != 2) {
                side = checkPlayerCollision(currentObject[2] + 0, currentObject[3] + firstSegmentY - segmentOffset, currentObject[2] + 0, currentObject[3] + firstSegmentY - segmentOffset, segmentHeight[4 - segment] / 2 - 4, segmentHeight[4 - segment] / 2 - 4);
            } else {
                side = checkPlayerCollision(currentObject[2] + 0, currentObject[3] + firstSegmentY + segmentOffset, currentObject[2] + 0, currentObject[3] + firstSegmentY + segmentOffset, segmentHeight[4 - segment] / 2 - 4, segmentHeight[4 - segment] / 2 - 4);
            }
            if (side >= 0) {
                onHit();
            }
        }
    }

    /** Turns the rotating platform and handles contact with it. */
    private void updateRotatingPlatform() {
        int side = 0;
        int frame = frameCounter;
        int frameStep = Math.abs(currentObject[5] - frame);
        currentObject[6] = currentObject[2];
        currentObject[7] = currentObject[3];

        // Each new activation flips the turning direction.
        if (switchOn[currentObject[4]] == true) {
            if (currentObject[16] != 1) {
                currentObject[16] = 1;
                if (currentObject[17] != 1) {
                    currentObject[17] = 1;
                } else {
                    currentObject[17] = 0;
                }
            }
        } else {
                currentObject[16] = 0;
        }

        if (frameStep != 1) {
            if (currentObject[17] == 1) {
                currentObject[13] = currentObject[13] - frameStep;
            } else {
                currentObject[13] = currentObject[13] + frameStep;
            }
        } else {
            if (currentObject[17] == 1) {
                currentObject[13] = currentObject[13] - 1;
            } else {
                currentObject[13] = currentObject[13] + 1;
            }
        }

        if (currentObject[13] < 0) {
            currentObject[13] = 80 + currentObject[13] % 80;
        }
        if (currentObject[13] > 79) {
            currentObject[13] = currentObject[13] % 80;
        }

        currentObject[15] = currentObject[13] / 10;
        currentObject[5] = frame;
        currentObject[10] = cosTable[currentObject[15]];
        currentObject[11] = stepSinTable[currentObject[15]];

        side = checkPlayerCollision(currentObject[2] - 1, currentObject[3] - 1, currentObject[6] - 1, currentObject[7] - 1, 45, 45);
        if (side >= 0) {
            if (currentObject[14] == 0) {    
                if (side == 0) {
                    playerState[1] = (currentObject[3] - 45 - 1) << 8; landHero(currentObject[2] - 1, 45); setHeroPlatform(currentObject[22]);
                } else {
                    if (side == 1) {    
                        playerState[0] = (currentObject[2] - 45 - 12 - 1) << 8;

                        playerState[10] = 0;
                        if (keyDown[4] == true) {
                            pushAgainst();
                        }
                        if (currentObject[14] == 0) {
                            if (currentObject[15] == 1) {
                                currentObject[14] = 1;

                                currentObject[18] = 1;
                            }
                        }
                    } else {
                        if (side == 2) {    
                            playerState[0] = (currentObject[2] + 45 + 12 + 1 - 1) << 8;

                            playerState[10] = 0;
                            if (keyDown[3] == true) {
                                pushAgainst();
                            }
                            if (currentObject[14] == 0) {
                                if (currentObject[15] == 5) {
                                    currentObject[14] = 1;

                                    currentObject[18] = 5;
                                }
                            }
                        } else {
                            if (side == 3) {    
                                playerState[1] = (currentObject[3] + 45 + 12 + 12 + 1 - 1) << 8;
                            }
                        }
                    }
                }
            }
        } else {
            if (currentObject[14] == 2) {
                currentObject[14] = 0;
            }
        }

        if (heroOnObject == true) {
            if (heroObjectIndex == currentObject[20]) {
                if (side != 0) {
                    heroOnObject = false;
                }
            }
        }

        // The player rides along with the platform.
        if (currentObject[14] == 1) {
            final int[] xmv = {0, -80, -100, -80};
            final int[] ymv = {-100, -80, 0, 80};

            wallsActive = true;
            fireEnabled = false;
            dragging = true;

            int ofsX = (xmv[currentObject[15] % 4] * 30) / 100;
            int ofsY = (ymv[currentObject[15] % 4] * 30) / 100;
            if (currentObject[15] >= 4) {
                ofsX *= -1;
                ofsY *= -1;
            }

            playerState[0] = (currentObject[2] + ofsX) << 8;
            playerState[1] = (currentObject[3] + ofsY + 12) << 8;

            if (currentObject[15] == 4) {
                if (currentObject[18] != 4) {
                    currentObject[14] = 2;

                    playerState[5] = 1024 << 2;
                }
            }
            if (currentObject[15] == 5) {
                if (currentObject[18] != 5) {
                    currentObject[14] = 2;

                    playerState[10] = 512 << 2;

                    wallsActive = false;
                    dragging = false;
                }
            }
        }
    }

    /** Moves the platform along its looping path and handles contact with it. */
    private void updatePathPosition() {
        int side = 0;
        int loopFrame = frameCounter % 288;
        currentObject[6] = currentObject[2];
        currentObject[7] = currentObject[3];

        int stepBackX = currentObject[2];

        if (loopFrame < 96) {
            currentObject[2] = currentObject[8] + loopFrame;
        } else {
            if (loopFrame < 144) {
                currentObject[2] = currentObject[8] + 96;

                currentObject[3] = currentObject[9] + (loopFrame - 96);
            } else if (loopFrame < 240) {
                currentObject[2] = currentObject[8] + 96 - (loopFrame - 96 - 48);

                currentObject[3] = currentObject[9] + 48 - (24 * (loopFrame - 96 - 48)) / 96;
            } else if (loopFrame < 264) {
                currentObject[2] = currentObject[8];

                currentObject[3] = currentObject[9] + 48 - 24 - (loopFrame - 96 - 48 - 96);
            }
        }

        stepBackX -= currentObject[2];

        side=checkPlayerCollision(currentObject[2], currentObject[3], currentObject[6], currentObject[7], 96, 24);

        if (side >= 0) {
            if (side == 0) {    
                playerState[1] = (currentObject[3] - 24) << 8;
                playerState[0] = (getPlayerX() - stepBackX) << 8;

                landHero(currentObject[2], 96); setHeroPlatform(currentObject[22]);
            } else {
                if (side == 1) {    
                    pushHeroAside(1, 96);
                    if (keyDown[4] == true) {pushAgainst(); }   
                } else {
                    if (side == 2) {    
                        pushHeroAside(0, 96);
                        if (keyDown[3] == true) {pushAgainst(); }  
                    } else {
                        if (side == 3) {    
                            playerState[1] = (currentObject[3] + 24 + 12 + 12 + 1) << 8;
                            bumpHead();
                        }
                    }
                }
            }
        }

        if (heroOnObject == true) { 
            if (heroObjectIndex == currentObject[20]) {
                if (side != 0) {
                    heroOnObject=false; 
                }
            }
        }
    }

    /** Handles side contact and moves currentObject[10] toward 4 while the player is near, else toward 0. */
    private void updateTargetSpeed() {
        int side = 0;
        currentObject[6] = currentObject[2];
        currentObject[7] = currentObject[3];

        side = checkPlayerCollision(currentObject[2], currentObject[3], currentObject[6], currentObject[7], 4, 32);
        currentObject[15] = frameCounter / 5;
        currentObject[5] = frameCounter / 10;

        if (side >= 0) {
            if (currentObject[10] == 0) {
                if (side == 1) {
                    pushHeroAside(1, 4); 
                    if (keyDown[4] == true) {pushAgainst(); }
                } else {
                    if (side == 2) {
                        pushHeroAside(0, 4); 
                        if (keyDown[3] == true) {pushAgainst(); } 
                    }
                }
            }
        }

        if (currentObject[19] == 0) {
            if (getPlayerX() - 12 > currentObject[2]) {
                currentObject[10]--;
                if (currentObject[10] < 0) {
                    currentObject[10] = 0;
                } else {
                    return;
                }
            } else {
                if (getPlayerX() > currentObject[2] - 24) {
                    if (getPlayerY() - 12 < currentObject[3] + 32) {
                        if (getPlayerY() - 12 > currentObject[3] - 32) {
                            currentObject[10]++;
                            if (currentObject[10] > 4) {
                                currentObject[10] = 4;
                            } else {
                                return;
                            }
                        } else {
                            currentObject[10]--;
                            if (currentObject[10] < 0) {
                                currentObject[10] = 0;
                            } else {
                                return;
                            }
                        }
                    } else {
                        currentObject[10]--;
                        if (currentObject[10] < 0) {
                            currentObject[10] = 0;
                        } else {
                            return;
                        }
                    }
                } else {
                    currentObject[10]--;
                    if (currentObject[10] < 0) {
                        currentObject[10] = 0;
                    } else {
                        return;
                    }
                }
            }
        } else {
            if (getPlayerX() + 12 < currentObject[2]) {
                currentObject[10]--;
                if (currentObject[10] < 0) {
                    currentObject[10] = 0; return;
                }
            } else {
                if (getPlayerX() < currentObject[2] + 24) {
                    if (getPlayerY() - 12 <= currentObject[3] + 32) {
                        if (getPlayerY() - 12 >= currentObject[3] - 32) {
                            currentObject[10]++;
                            if (currentObject[10] > 4) {
                                currentObject[10] = 4;
                            } else {
                                return;
                            }
                        } else {
                            currentObject[10]--;
                            if (currentObject[10] < 0) {
                                currentObject[10] = 0;
                            }
                        }
                    } else {
                        currentObject[10]--;
                        if (currentObject[10] < 0) {
                            currentObject[10] = 0;
                        } else {
                            return;
                        }
                    }
                } else {
                    currentObject[10]--;
                    if (currentObject[10] < 0) {
                        currentObject[10] = 0;
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /** Grows and shrinks the platform by its wave wavePhase and handles contact with it. */
    private void updateWaveOffset() {
        int side = -1;
        int wavePhase = 16;

        currentObject[5] = (frameCounter / 2) % 128;

        wavePhase = (currentObject[5] - currentObject[4] / 2);
        wavePhase += 256;
        wavePhase %= 128;

        if (wavePhase < 128) {
            if (wavePhase < 16) {
                // Rising wavePhase keeps its value.
            } else {
                if (wavePhase > 64 && wavePhase < 80) {
                    wavePhase = 80 - wavePhase;
                } else {
                    if (wavePhase >= 80) {
                        wavePhase = -1;
                    }
                }
            }
        }

        if (wavePhase > 0) {
            int halfWidth = 1 * 16;
            if (wavePhase <= 8 && wavePhase > 4) {
                halfWidth = 8;
            } else {
                if (wavePhase <= 4) {
                    halfWidth = 0;
                }
            }
            if (halfWidth > 0) {
                side = checkPlayerCollision( currentObject[2], currentObject[3] + 8, currentObject[2], currentObject[3] + 8, halfWidth, 16);
            } else {
                side = -1;
            }

            if (side >= 0) {
                if (side == 0) {
                    playerState[1] = (currentObject[3] + 8 - 16) << 8;
                    landHero(currentObject[2], halfWidth); setHeroPlatform(currentObject[22]);
                } else {
                    if (side == 1) {    
                        pushHeroAside(1, halfWidth);
                        if (keyDown[4] == true) {
                            pushAgainst();
                        }
                    } else {
                        if (side == 2) {   
                            pushHeroAside(0, halfWidth);
                            if (keyDown[3] == true) {
                                pushAgainst();
                            }
                        }
                    }
                }
            }
        }

        if (heroOnObject == true) { 
            if (heroObjectIndex == currentObject[20]) {
                if (side != 0) {
                    heroOnObject=false; 
                }
            }
        }
    }

    /** Movement by [4]. Touch impacts. */
    private void updateMovementByState() {
        int side = 0;
        currentObject[6] = currentObject[2];
        currentObject[7] = currentObject[3];

        int halfW = 62;
        int halfH = 8 * 2 - 5;
        int dx = 0;
        if (currentObject[4] < 128) {
            halfW = 8 * 2 + 12;
            halfH = 8 * 4;
        }

        if (currentObject[4] == 203) {
            halfW = 8 * 16;
            halfH = 8 * 8;

            int oldX = currentObject[2];

            if (itemFlags[11] == true) {
                if (currentObject[18] == 0) {
                    currentObject[18] = 1;

                    currentObject[5] = 256;
                    currentObject[2] = 2432;

                    currentObject[3] = 320;
                }
            }

            currentObject[18] = 1;

            if (currentObject[5] == 0) {
                if (itemFlags[11] == true) {
                    currentObject[5] = 1;
                } else {
                    currentObject[2] = currentObject[8];

                    currentObject[3] = currentObject[9];
                }
            } else {
                if (frameCounter % 2 == 0) {
                    currentObject[5]++;
                }
                if (currentObject[5] > 256) {
                    currentObject[5] = 256;
                }
                currentObject[2] = currentObject[8] - currentObject[5];

                currentObject[3] = currentObject[9] + currentObject[5] / 2;
            }

            dx = oldX - currentObject[2];

        } else {
            if (currentObject[4] == 52) {
                int cycleFrame = frameCounter % (15 + 6 + 15 + 6);
                if (cycleFrame < 15) {
                    currentObject[3] = currentObject[9];
                } else if (cycleFrame < 15 + 6) {
                    currentObject[3] = currentObject[9] + (cycleFrame - 15) * 16;
                } else if (cycleFrame < 15 + 6 + 15) {
                    currentObject[3] = currentObject[9] + 8 * 12;
                } else if (cycleFrame < 15 + 6 + 15 + 6) {
                    currentObject[3] = currentObject[9] + 8 * 12 - (cycleFrame - (15 + 6 + 15)) * 16;
                }
            } else {
                if (currentObject[4] == 36) {
                    int cycleFrame = frameCounter % (15 + 4 + 15 + 4);
                    if (cycleFrame < 15) {
                        currentObject[3] = currentObject[9];
                    } else if (cycleFrame < 15 + 4) {
                        currentObject[3] = currentObject[9] + (cycleFrame - 15) * 16;
                    } else if (cycleFrame < 15 + 4 + 15) {
                        currentObject[3] = currentObject[9] + 4 * 16;
                    } else if (cycleFrame < 15 + 4 + 15 + 4) {
                        currentObject[3] = currentObject[9] + 4 * 16 - (cycleFrame - (15 + 4 + 15)) * 16;
                    }
                } else {
                    if (currentObject[4] == 19) {
                        currentObject[3] = currentObject[9] + 8;
                        currentObject[3] -= 16;
                    } else {
                        if (currentObject[4] >= 128) {
                            int oldX = currentObject[2];

                            if (switchOn[currentObject[4] - 128] == true) {
                                if (currentObject[5] == 0) {
                                    currentObject[10] = 0;
                                    currentObject[11] = frameCounter;
                                }
                                currentObject[5] = 1;
                            }
                            if (currentObject[5] != 0) {
                                currentObject[10] = frameCounter - currentObject[11];
                                if (currentObject[19] == 0) {
                                    if (currentObject[10] < 128) {
                                        currentObject[2] = currentObject[8] - currentObject[10];
                                    } else {
                                        if (currentObject[10] > 256 - 128 + 50) {
                                            currentObject[2] = currentObject[8] - (128 - (currentObject[10] - 128 - 50));
                                        }
                                    }
                                } else {
                                    if (currentObject[10] < 128) {
                                        currentObject[2] = currentObject[8] + currentObject[10] - 128;
                                    } else {
                                        if (currentObject[10] > 256 - 128 + 50) {
                                            currentObject[2] = currentObject[8] + (128 - (currentObject[10] - 128 - 50)) - 128;

                                        }
                                    }
                                }
                                if (currentObject[10] > (256 - 128 + 50) + 128) {
                                    currentObject[5] = 0;
                                }
                            }
                            if (currentObject[5] == 0) { 
                                if (currentObject[19] == 0) { 
                                    currentObject[2] = currentObject[8];
                                } else {
                                    currentObject[2] = currentObject[8] - (128);
                                }
                            }

                            dx = oldX - currentObject[2];       
                        }
                    }
                }
            }
        }

        side = checkPlayerCollision(currentObject[2], currentObject[3], currentObject[6], currentObject[7], halfW, halfH);

        if (worldNumber != 3 || currentObject[4] != 64) {
            if (side >= 0) {
                if (side == 0) {   
                    playerState[1] = (currentObject[3] - halfH) << 8;
                    landHero(currentObject[2], halfW);setHeroPlatform(currentObject[22]);
                    playerState[0] -= dx << 8;
                } else {
                    if (side == 1) {    
                        pushHeroAside(1, halfW); 
                        if (keyDown[4] == true) {pushAgainst(); }
                    } else {
                        if (side == 2) {   
                            pushHeroAside(0, halfW); 
                            if (keyDown[3] == true) {pushAgainst(); } 
                        } else {
                            if (side == 3) {   
                                playerState[1] = (currentObject[3] + halfH + 12 + 12 + 1) << 8;
                                bumpHead();
                            }
                        }
                    }
                }
            }
        }

        if (heroOnObject == true) { 
            if (heroObjectIndex == currentObject[20]) {
                if (side != 0) {
                    heroOnObject=false; 
                }
            }
        }
    }

    /** Hits the player touching an active segment on either side during the burst phase. */
    private void checkGhostCollisions() {
        int side = 0;
        int dir = 1;
        int heroHalfH;
        if (dragging == true) {
            heroHalfH = 12;
        } else {
            heroHalfH = 2 * 12;
        }

        int restFrames = currentObject[4] * 2 + 32;
        int cycleLength = restFrames + 5;

        int cycleFrame = frameCounter % cycleLength;
        if (cycleFrame < restFrames) {
            currentObject[5] = 0;
        } else {
            currentObject[5] = ((frameCounter % cycleLength - restFrames) / 1 + 1);
        }
        if (currentObject[19] == 2) {
            dir = -1;
        }

        if (currentObject[5] >= 2) {
            for (int segment = 0; segment <= 1; segment++) {
                if (slotGrid[currentObject[5] - 2][segment] == 0) {
                    continue;
                }
                side = checkPlayerCollision(currentObject[2] + 2 * 12 + segment * 32 - 4, currentObject[3] - (4 * dir), currentObject[2] + 2 * 12 + segment * 32 - 4, currentObject[3] - (4 * dir), 16, 8);
                if (side >= 0) {
                    onHit(); 
                } else {
                    if ((2 * 12) >= Math.abs(getPlayerX() - (currentObject[2] + 2 * 12 + segment * 32))) {
                        if ((8 + heroHalfH) >= Math.abs(getPlayerY() - heroHalfH - (currentObject[3] - (4 * dir)))) {
                            onHit(); 
                        }
                    }
                }
                side = checkPlayerCollision(currentObject[2] - (2 * 12) - segment * 32 + 4, currentObject[3] - (4 * dir), currentObject[2] - (2 * 12) - segment * 32 + 4, currentObject[3] - (4 * dir), 16, 8);
                if (side >= 0) {
                    onHit(); 
                } else {
                    if ((2 * 12) >= Math.abs(getPlayerX() - (currentObject[2] - (2 * 12) - segment * 32))) {
                        if ((8 + heroHalfH) >= Math.abs(getPlayerY() - heroHalfH - (currentObject[3] - (4 * dir)))) {
                            onHit(); 
                        }
                    }
                }
            }
        }
    }




    /* Follows the variable-length polyline stored at pathPoints. */
    private void updateTrail() {
        final int spacing = 69;
        int trailSlot;
        int pos;
        int trailCount;
        int pointCount;
        int total;

        boolean collided = false;
        int collision = -1;

        pointCount = pathPoints[currentObject[4] - 128].length / 2;

        total = 0;
        segmentLengths[0] = 0;

        trailSlot = 0;
        // The last home slot matching currentObject[8] and currentObject[9] wins. With no match, the trail uses
        // slot 0.
        for (int i = 0; i < homeXs.length; i++) {
            if (currentObject[9] == homeYs[i] && currentObject[8] == homeXs[i]) {
                trailSlot = i;
            }
        }

        for (pos = 0; pos < pointCount; pos++) {
            segStart[0] = segStart[1] = 0;
            segEnd[0] = segEnd[1] = 0;
            segStart[0] = pathPoints[currentObject[4] - 128][(pos * 2) + 0];
            segStart[1] = pathPoints[currentObject[4] - 128][(pos * 2) + 1];
            // The modulo joins the last point back to the first, so the path is a closed loop and
            // total includes that closing segment.
            segEnd[0] = pathPoints[currentObject[4] - 128][((pos + 1) % pointCount * 2) + 0];
            segEnd[1] = pathPoints[currentObject[4] - 128][((pos + 1) % pointCount * 2) + 1];

            // A segment's length is the larger of |dx| and |dy|, not the straight-line distance,
            // so (0,0) to (30,40) counts as 40. segmentLengths holds running totals, which limits
            // a path to 49 points.
            if (Math.abs(segStart[0] - segEnd[0]) < Math.abs(segStart[1] - segEnd[1])) {
                total += Math.abs(segStart[1] - segEnd[1]);
            } else {
                total += Math.abs(segStart[0] - segEnd[0]);
            }

            segmentLengths[pos + 1] = total;
        }

        // With total 300, trailCount is 300/69 = 4 trail points. A loop shorter than 69 gives none,
        // which also stops the modulo by total below from running when total is 0.
        trailCount = total / spacing;
        int currentSegment = 0;

        // Slots are cleared only while currentObject[18] is 0. trailX[trailSlot] and trailY[trailSlot] must hold
        // at least trailCount entries.
        if (currentObject[18] == 0) {
            for (pos = 0; pos < trailX[trailSlot].length; pos++) {
                trailX[trailSlot][pos] = 0;
                trailY[trailSlot][pos] = 0;
            }
        }

        currentObject[18] = 1;

        int newX = 0;
        int newY = 0;
        int oldX = 0;
        int oldY = 0;

        for (pos = 0; pos < trailCount; pos++) {
            newX = 0;
            newY = 0;

            // Trail points sit 69 apart along the loop, all shift forward with frameCounter, and wrap at
            // total.
            int distance = (pos * spacing + frameCounter) % total;

            for (int segment = 0; segment < pointCount; segment++) {
                // A zero-length segment ends at the same running total as the segment before it,
                // so it is always skipped here. This is what keeps the divisions below from ever
                // seeing a zero divisor.
                if (distance >= segmentLengths[segment + 1]) {
                    continue;
                }

                /* Offset measured back from the segment's end point. */
                distance -= segmentLengths[segment + 1];

                segStart[0] = segStart[1] = 0;
                segEnd[0] = segEnd[1] = 0;
                segStart[0] = pathPoints[currentObject[4] - 128][(segment * 2) + 0];
                segStart[1] = pathPoints[currentObject[4] - 128][(segment * 2) + 1];
                segEnd[0] = pathPoints[currentObject[4] - 128]
                        [((segment + 1) %
                          (pathPoints[currentObject[4] - 128].length / 2) * 2) + 0];
                segEnd[1] = pathPoints[currentObject[4] - 128]
                        [((segment + 1) %
                          (pathPoints[currentObject[4] - 128].
                                  length / 2) * 2) + 1];

                // The longer axis moves one unit per unit of distance, and the other axis is
                // scaled by the slope. Distance is zero or negative here, so the point walks back
                // from B toward A. With A=(0,0), B=(10,40) and distance -10: newY = 30, and newX =
                // 10 + 10*-10/40 = 8, because Java division truncates toward zero.
                if (Math.abs(segStart[0] - segEnd[0]) < Math.abs(segStart[1] - segEnd[1])) {
                    newX = segEnd[0] + (segEnd[0] - segStart[0]) * distance /
                            Math.abs(segEnd[1] - segStart[1]);
                    newY = segEnd[1] + (distance) *
                            ((segEnd[1] - segStart[1]) / Math.abs(segEnd[1] - segStart[1]));
                } else {
                    newX = segEnd[0] + (distance) *
                            ((segEnd[0] - segStart[0]) / Math.abs(segEnd[0] - segStart[0]));
                    newY = segEnd[1] + (segEnd[1] - segStart[1]) *
                            distance / Math.abs(segEnd[0] - segStart[0]);
                }

                break;
            }

            // (0,0) marks an unset slot. Filling it with the new point makes the first collide
            // sweep a zero-length one.
            if (trailX[trailSlot][pos] == 0 && trailY[trailSlot][pos] == 0) {
                trailX[trailSlot][pos] = newX;
                trailY[trailSlot][pos] = newY;
            }

            oldX = trailX[trailSlot][pos];
            oldY = trailY[trailSlot][pos];
            trailX[trailSlot][pos] = newX;
            trailY[trailSlot][pos] = newY;

            for (int segment = 0; segment < pointCount; segment++) {
                if ((pos * spacing + frameCounter) % total < segmentLengths[segment + 1]) {
                    currentSegment = segment;
                    break;
                }
            }

            if (!collided) {
                collision = checkPlayerCollision(newX, newY, oldX, oldY, 16, 7);

                if (collision >= 0) {
                    // Segments 1 and 2 never collide. Only a landing (0) counts, and at most once
                    // per call.
                    if (currentSegment != 1 && currentSegment != 2) {
                        if (collision == 0) {
                            playerState[1] = (newY - 7) << 8;
                            // This adds the point's movement since the last call, newX - oldX, to
                            // playerState[0] in the same ×256 scale.
                            playerState[0] -= (oldX - newX) << 8;
                            landHero(newX, 20);
                            setHeroPlatform(currentObject[22]);
                            collided = true;
                        }
                    }
                }
            }
        }

        // After a landing, collision is forced to 0 so heroOnObject survives. Otherwise any
        // non-zero last result, including the initial -1 when trailCount is 0, clears it.
        if (collided) {
            collision = 0;
        }

        if (heroOnObject && heroObjectIndex == currentObject[20] && collision != 0) {
            heroOnObject = false;
        }
    }

    private void updateMovement() {
        int heroHalfH;

        heroHalfH = 0;
        currentObject[6] = currentObject[2];
        currentObject[7] = currentObject[3];
        currentObject[15] = frameCounter & 0x01;

        if (currentObject[4] == 1) {
            currentObject[10] = 1;

            // This is a triangle wave: 100 gives 96-4 = 92, so currentObject[2] swings between currentObject[8]
            // and currentObject[8]-96.
            if (frameCounter / 2 % 192 < 96) {
                currentObject[2] = currentObject[8] - frameCounter / 2 % 192;
            } else {
                currentObject[2] = currentObject[8] - (96 - (frameCounter / 2 % 192 - 96));
            }
        } else if (currentObject[4] == 2) {
            currentObject[10] = 1;

            // The same wave runs on y with period 112, reaching up to 56 above currentObject[9].
            if (frameCounter / 2 % 112 < 56) {
                currentObject[3] = currentObject[9] - frameCounter / 2 % 112;
            } else {
                currentObject[3] = currentObject[9] - (56 - (frameCounter / 2 % 112 - 56));
            }
        } else if (currentObject[4] == 3) {
            if (currentObject[10] == 0) {
                // The actor starts only when it is 150 to 180 left of the player. It then runs
                // right 3 per frame and returns to currentObject[8] once it is more than 200 past the
                // player.
                if (currentObject[2] > getPlayerX() - 180 && currentObject[2] < getPlayerX() - 150) {
                    currentObject[5] = frameCounter;
                    currentObject[10] = 1;
                }
            } else if (currentObject[10] == 1) {
                currentObject[2] = currentObject[8] + (frameCounter - currentObject[5]) * 3;
                if (currentObject[2] - getPlayerX() > 200) {
                    currentObject[5] = 0;
                    currentObject[10] = 0;
                    currentObject[2] = currentObject[8];
                }
            }
        }

        // This is the half-height of the player box, and the box centre sits that far above
        // getPlayerY().
        heroHalfH = 12;

        if (!dragging && !crouching) {
            heroHalfH = 20;
        }

        if (currentObject[10] != 0) {
            if (checkPlayerCollision(currentObject[2], currentObject[3], currentObject[6], currentObject[7], 30, 30) >= 0 ||
                    (Math.abs(currentObject[2] - getPlayerX()) < (12 + 30) &&
                     Math.abs(currentObject[3] - (getPlayerY() - heroHalfH)) <
                     (heroHalfH + 30))) {
                onHit();
            }
        }
    }

    private void updateTargetTracking() {
        int side;

        if (currentObject[5] == 0 && targetX == currentObject[2] && targetY == currentObject[3]) {
            currentObject[5] = 32;
        }

        // Once started, the counter climbs and holds at 32.
        if (currentObject[5] > 0) {
            currentObject[5]++;
            if (currentObject[5] > 32) {
                currentObject[5] = 32;
            }
        }

        if ((side = checkPlayerCollision(currentObject[2], currentObject[3] - 12, currentObject[2], currentObject[3] - 12,
                              8, 32)) >= 0) {
            if (currentObject[5] == 0) {
                currentObject[5] = 1;
                targetX = getPlayerX();
                targetY = getPlayerY();
                lastX = currentX;
                lastY = currentY;
            }

            switch (side) {
                case 1:
                    targetX = getPlayerX() + 24;
                    break;

                case 2:
                    targetX = getPlayerX() - 24;
                    break;
            }
        }
    }

    private void updatePhysics() {
        currentObject[6] = currentObject[2];
        currentObject[7] = currentObject[3];

        if (currentObject[12] == 1) {
            int steps;

            // There are four 2-unit drop steps per elapsed tick. The loop runs steps+1 times
            // because i counts down to 0 inclusive.
            steps = (frameCounter - currentObject[14]) * 4;

            currentObject[14] = frameCounter;

            if (steps > 0) {
                for (int i = steps; i >= 0; i--) {
                    // currentObject[7] holds the y from the start of this call, so one call drops the
                    // actor at most 1000.
                    if (currentObject[3] < currentObject[7] + 1000) {
                        currentObject[3] += 2;
                    }

                    // The ground is probed 16 below. On contact the last 2-unit step is undone and
                    // falling stops.
                    if (isSolid(currentObject[2], currentObject[3] + 16) &&
                            currentObject[3] > currentObject[7] - 1000) {
                        currentObject[3] -= 2;
                        currentObject[12] = 0;
                        break;
                    }

                    if (currentObject[3] < 0) {
                        currentObject[3] = 0;
                    }
                }
            }
        }

        if (currentObject[4] == 0) {
            return;
        }

        int collision = 0;

        collision = checkPlayerCollision(currentObject[2], currentObject[3], currentObject[6], currentObject[7], 16, 16);

        if (currentObject[5] != 0) {
            currentObject[7] = (frameCounter - currentObject[13]) * 2;
            if (currentObject[7] > 60) {
                currentObject[7] = 60;
            }
        }

        if (collision >= 0) {
            // This is the same as dragging && (collision != 3 || !frozen).
            if ((dragging && collision != 3) ||
                    ((!frozen && dragging && collision == 3))) {
                playerState[5] = -768;
                spawnEffect(1, currentObject[2], currentObject[3], 0, 0, 0, 0);
                // The old kind is kept in currentObject[5] and the time in currentObject[13] before currentObject[4] is
                // cleared, which ends collisions at the early return above.
                currentObject[5] = currentObject[4];
                currentObject[13] = frameCounter;
                giveBoxContent(currentObject[4]);
                currentObject[4] = 0;
            } else {
                switch (collision) {
                    case 0:
                        playerState[1] = (currentObject[3] - 16) << 8;
                        landHero(currentObject[2], 16);
                        setHeroPlatform(currentObject[22]);
                        break;

                    case 1:
                        pushHeroAside(1, 16);
                        if (keyDown[4]) {
                            pushAgainst();
                        }
                        break;

                    case 2:
                        pushHeroAside(0, 16);
                        if (keyDown[3]) {
                            pushAgainst();
                        }
                        break;

                    case 3:
                        // This puts the player 41 below currentObject[3] (16+12+12+1), in the ×256 scale.
                        playerState[1] = (currentObject[3] + 16 + 12 + 12 + 1) << 8;

                        if (playerState[5] < 0) {
                            playerState[5] = playerState[5] * -1;
                        }

                        // Only the first contact lifts the actor by 5 and stamps currentObject[14], so the
                        // fall steps are counted from here.
                        if (currentObject[12] == 0) {
                            currentObject[3] -= 5;
                            currentObject[14] = frameCounter;
                        }

                        currentObject[12] = 1;

                        if (!frozen) {
                            if (getPlayerX() < currentObject[2]) {
                                playerState[0] = (getPlayerX() - 5) << 8;
                            } else {
                                playerState[0] = (getPlayerX() + 5) << 8;
                            }
                        }
                        break;
                }
            }
        }

        if (heroOnObject && heroObjectIndex == currentObject[20]) {
            if (collision != 0) {
                heroOnObject = false;
            }
        }
    }

    private void updateGoalSign() {
        currentObject[6] = currentObject[2];
        currentObject[7] = currentObject[3];

        if (currentObject[5] == 1) {
            // After 130 calls the counter is capped and finish() runs once. Setting currentObject[5] to 2
            // stops further counting.
            if (++currentObject[10] > 129) {
                currentObject[10] = 129;
                currentObject[5] = 2;
                finish();
            }
        } else if (currentObject[5] == 0) {
            if (getPlayerX() > currentObject[2] - 3 &&
                    currentObject[3] + 48 > getPlayerY()) {
                currentObject[5] = 1;
                currentObject[10] = 0;
                triggered = true;
            }
        }
    }

    private void updateBanner() {
        int hit;

        currentObject[6] = currentObject[2];
        currentObject[7] = currentObject[3];

        if (currentObject[5] == 0) {
            // currentObject[6] and currentObject[7] were just set to the current position, so this tests overlap
            // only, not a sweep.
            if ((hit = checkPlayerCollision(currentObject[2], currentObject[3], currentObject[6], currentObject[7], 12, 12)) >=
                    0) {
                currentObject[5] = 1;
                currentObject[11] = 0;
                playTrack(soundIds[currentObject[4]], true);
            }
        } else if (currentObject[5] == 1) {
            if (++currentObject[11] > 120) {
                currentObject[5] = 2;
            }
        }
    }

    private void updateBannerOverlay() {
        updateBanner();
    }

    private void updateCollisionResponse() {
        int hit;

        if ((hit = checkPlayerCollision(currentObject[2], currentObject[3], currentObject[2], currentObject[3], 16, 16)) >= 0) {
            // A landing (0) gets no response here. A hit of -1 counts as non-zero below and clears
            // heroOnObject.
            if (hit != 0) {
                switch (hit) {
                    case 1:
                        pushHeroAside(1, 16);
                        break;

                    case 2:
                        pushHeroAside(0, 16);
                        break;

                    case 3:
                        playerState[1] = (currentObject[3] + 16 + 12 + 12 + 1) << 8;
                        bumpHead();
                        break;
                }
            }
        }

        if (heroOnObject && heroObjectIndex == currentObject[20]) {
            if (hit != 0) {
                heroOnObject = false;
            }
        }
    }

    private void updateCarrier() {
        // The value stays -1 unless currentObject[5] was 0, so in the later phases heroOnObject is
        // cleared.
        int collision = -1;

        currentObject[6] = currentObject[2];
        currentObject[7] = currentObject[3];

        // The phases are: 0 waits for contact, 1 plays the bob, 4 moves vertically first, 2 picks
        // the next waypoint and 3 moves toward it. The checks below run in order within one call,
        // so a phase set earlier is handled in the same frame; 1 can pass through 2 into 3.
        if (currentObject[5] == 0) {
            collision =
                    checkPlayerCollision(currentObject[2], currentObject[3], currentObject[6], currentObject[7], 5, 44);

            switch (collision) {
                case 0:
                    playerState[1] = (currentObject[3] - 44) << 8;
                    landHero(currentObject[2], 5);
                    setHeroPlatform(currentObject[22]);
                    break;

                case 1:
                    pushHeroAside(1, 5);
                    // currentObject[19] picks the side that starts the sequence: side 1 when it is 0, side
                    // 2 otherwise. The other side only pushes and may release.
                    if (currentObject[19] == 0) {
                        currentObject[5] = 1;
                        currentObject[10] = 0;
                    } else if (keyDown[4]) {
                        pushAgainst();
                    }
                    break;

                case 2:
                    pushHeroAside(0, 5);
                    if (currentObject[19] != 0) {
                        currentObject[5] = 1;
                        currentObject[10] = 0;
                    } else if (keyDown[3]) {
                        pushAgainst();
                    }
                    break;

                case 3:
                    playerState[1] = (currentObject[3] + 44 + 12 + 12 + 1) << 8;
                    bumpHead();
                    break;
            }
        }

        if (currentObject[5] == 1) {
            frozen = true;
            gravityOn = false;
            dragging = true;
            cameraLocked = true;
            inputLocked = true;
            playerState[11] = playerState[11] + gravity;
            currentObject[10]++;
            playerState[0] = currentObject[2] << 8;
            playerState[1] = (currentObject[3] + 12 -
                           bobOffsets[currentObject[10] / 5 % 12]) << 8;

            if ((currentObject[10] / 5 % 12) == 11) {
                currentObject[5] = 2;

                if (currentObject[4] == 0 || currentObject[4] == 6) {
                    currentObject[5] = 4;
                }

                currentObject[10] = 0;
                currentObject[11] = 0;
                currentObject[12] = 0;
                playerState[3] = 0;

                playerState[5] = 0;
                playerState[10] = 0;
            }
        }

        if (currentObject[5] == 4) {
            if (currentObject[4] == 0) {
                playerState[1] = (getPlayerY() + 10) << 8;

                if (currentObject[3] > getPlayerY()) {
                    currentObject[5] = 2;
                }
            } else {
                playerState[1] = (getPlayerY() - 10) << 8;

                if (158 < getPlayerY()) {
                    currentObject[5] = 2;
                }
            }
        }

        if (currentObject[5] == 2) {
            frozen = true;
            gravityOn = false;
            dragging = true;
            cameraLocked = true;
            inputLocked = true;
            playerState[11] = playerState[11] + gravity;
            currentObject[11] = 0;
            currentObject[12] = 0;

            // waypoints[currentObject[4]] holds flat x,y pairs and currentObject[10] is the next pair. Once past
            // the end, the sequence returns to 0 and unlocks camera and input.
            if (currentObject[10] * 2 + 1 < waypoints[currentObject[4]].length) {
                if (getPlayerX() > waypoints[currentObject[4]][currentObject[10] * 2]) {
                    currentObject[11] = -1;
                } else if (getPlayerX() < waypoints[currentObject[4]][currentObject[10] * 2]) {
                    currentObject[11] = 1;
                }

                if (getPlayerY() > waypoints[currentObject[4]][currentObject[10] * 2 + 1]) {
                    currentObject[12] = -1;
                } else if (getPlayerY() < waypoints[currentObject[4]][currentObject[10] * 2 + 1]) {
                    currentObject[12] = 1;
                }

                // After this increment, the target pair is currentObject[10]-1, as used in phase 3.
                currentObject[10]++;
                currentObject[5] = 3;
            } else {
                currentObject[5] = 0;
                cameraLocked = false;
                inputLocked = false;
            }
        }

        if (currentObject[5] == 3) {
            playerState[11] = playerState[11] + gravity;

            frozen = true;
            gravityOn = false;
            dragging = true;
            cameraLocked = true;
            inputLocked = true;

            // currentObject[11] and currentObject[12] are -1, 0 or 1 toward the target, and the player moves 10
            // per frame on each axis.
            if (currentObject[11] != 0) {
                playerState[0] = (getPlayerX() + currentObject[11] * 10) << 8;

                if (currentObject[11] == -1) {
                    if (getPlayerX() < waypoints[currentObject[4]][(currentObject[10] - 1) * 2]) {
                        pushHeroAside(2, 0);
                    }
                }

                if (currentObject[11] == 1) {
                    if (getPlayerX() > waypoints[currentObject[4]][(currentObject[10] - 1) * 2]) {
                        pushHeroAside(2, 0);
                    }
                }
            }

            if (currentObject[12] != 0) {
                playerState[1] = (getPlayerY() + currentObject[12] * 10) << 8;

                if (currentObject[12] == -1) {
                    if (getPlayerY() < waypoints[currentObject[4]]
                            [(currentObject[10] - 1) * 2 + 1]) {
                        // On passing the target y, the player snaps to it and vertical motion
                        // stops.
                        playerState[1] =
                                waypoints[currentObject[4]][(currentObject[10] - 1) * 2 + 1] <<
                                8;
                        currentObject[12] = 0;
                    }
                }

                if (currentObject[12] == 1) {
                    if (getPlayerY() > waypoints[currentObject[4]]
                            [(currentObject[10] - 1) * 2 + 1]) {
                        playerState[1] =
                                waypoints[currentObject[4]][(currentObject[10] - 1) * 2 + 1] <<
                                8;
                        currentObject[12] = 0;
                    }
                }
            }

            if (currentObject[11] == 0 && currentObject[12] == 0) {
                pushHeroAside(2, 0);
                playerState[1] = (waypoints[currentObject[4]][(currentObject[10] - 1) * 2 + 1]) << 8;
                currentObject[5] = 2;
            }
        }

        if (heroOnObject && heroObjectIndex == currentObject[20]) {
            if (collision != 0) {
                heroOnObject = false;
            }
        }
    }

    private void updateCapsule() {
        int halfW = 32;
        int halfH = 28;
        int yOff = 4;

        if (currentObject[4] == 1) {
            halfW = 12;
            halfH = 8;
            yOff = 0;
        }

        currentObject[6] = currentObject[2];
        currentObject[7] = currentObject[3];

        int hit = -1;

        if ((hit = checkPlayerCollision(currentObject[2], currentObject[3] + yOff, currentObject[6], currentObject[7] + yOff, halfW, halfH)) >=
                0) {
            switch (hit) {
                case 0:
                    playerState[1] = (currentObject[3] - halfH + yOff) << 8;
                    landHero(currentObject[2], halfW);
                    setHeroPlatform(currentObject[22]);

                    // Only kind 1 starts the timed sequence, once, on the first landing. It drops
                    // by 8 and stamps the start frame.
                    if (currentObject[4] == 1 && currentObject[5] == 0) {
                        triggered = true;

                        currentObject[5] = 1;
                        currentObject[3] += 8;
                        currentObject[10] = frameCounter;
                        phase = 2;
                    }
                    break;

                case 1:
                case 2:
                    // While busy, side and underside contacts are ignored, but a landing still
                    // applies.
                    if (busy) {
                        break;
                    }
                    if (hit == 1) {
                        pushHeroAside(1, halfW);
                        if (keyDown[4]) {
                            pushAgainst();
                        }
                    } else {
                        pushHeroAside(0, halfW);
                        if (keyDown[3]) {
                            pushAgainst();
                        }
                    }
                    break;

                case 3:
                    if (busy) {
                        break;
                    }
                    playerState[1] = (currentObject[3] + halfH + 12 + 12 + 1 + yOff) <<
                            8;
                    break;
            }
        }

        if (currentObject[5] == 1) {
            // One effect spawns every 20 frames from the start, while the index stays within
            // spawnDx. spawnDy must be at least as long.
            if ((frameCounter - currentObject[10]) % 20 == 0) {
                if (spawnDx.length > (frameCounter - currentObject[10]) / 20) {
                    spawnEffect(1, currentObject[8] +
                                spawnDx[(frameCounter - currentObject[10]) / 20],
                                currentObject[9] +
                                spawnDy[(frameCounter - currentObject[10]) / 20],
                                0,
                                0, 0,
                                0);
                }
            }

            if (frameCounter - currentObject[10] > 100) {
                currentObject[5] = 2;
                currentObject[10] = frameCounter;
                releaseAnimals(currentObject[8] + 4, currentObject[9] + 27 + 16, spriteId);
            }
        } else if (currentObject[5] == 2) {
            // The increment to 3 keeps finish() from running again.
            if (frameCounter - currentObject[10] > 180) {
                finish();
                currentObject[5]++;
            }
        }

        if (heroOnObject && heroObjectIndex == currentObject[20] && hit != 0) {
            heroOnObject = false;
        }
    }


	private int phase;


	private void updateRotatingBar() {
		int i = 0, j = 0;
		int linkCount = 0;
		int heroHalfH = 12;
		if (dragging || crouching) heroHalfH = 12; else heroHalfH = 20;

		// remember the starting frame once
		if (currentObject[18] == 0) {currentObject[5] = frameCounter; currentObject[18] = 1;}
		int elapsed = frameCounter - currentObject[5];
		// prevElapsed is the previous frame's angle input, so the sweep spans last to current position.
		// On the first frame prevElapsed is -1, and Java's % keeps that sign.
		int prevElapsed = elapsed - 1;

		// offset scale per object type
		if (currentObject[4] == 213 || currentObject[4] == 181 || currentObject[4] == 197 ||
			currentObject[4] == 101 || currentObject[4] == 69 || currentObject[4] == 53)
			linkCount = 5;
		else if (currentObject[4] == 212 || currentObject[4] == 196 || currentObject[4] == 84 ||
			currentObject[4] == 68 || currentObject[4] == 52)
			linkCount = 4;
		else if (currentObject[4] == 38)
			linkCount = 6;
		else if (currentObject[4] == 195) linkCount = 3;

		// angle step per object type
		if (currentObject[4] == 181 || currentObject[4] == 101) j = 12;
		else if (currentObject[4] == 196 || currentObject[4] == 197 ||
			currentObject[4] == 84 || currentObject[4] == 195) j = 10;
		else if (currentObject[4] == 213 || currentObject[4] == 212 ||
			currentObject[4] == 69 || currentObject[4] == 68) j = 8;
		else if (currentObject[4] == 52 || currentObject[4] == 53) j = 6;
		else if (currentObject[4] == 38) j = 4;
		// j=12 gives n=4, j=10 gives 3, j=8 gives 2, j=6 gives 1, and j=4 is held at 1 too. All
		// angle maths below divide 360 by n.
		int n = Math.max((j >> 1) - 2, 1);	// movement sections

		if (currentObject[4] == 69 || currentObject[4] == 84 || currentObject[4] == 101 ||
			currentObject[4] == 38 || currentObject[4] == 68 || currentObject[4] == 52 || 
			currentObject[4] == 53) {	// mirrored angle
			// Mirrored: with n=4, elapsed=10 the angle is 360 - 320 % 360 = 40, so it rises by n each
			// frame; at elapsed=0 the expression gives 360, not 0.
			setDirectionVector(360 - (360 / n - elapsed % (360 / n)) * n % 360, 16, 17);
			setDirectionVector(360 - (360 / n - prevElapsed % (360 / n)) * n % 360, 14, 15);
		} else {
			// With n=4 and elapsed=10: (90 - 10 % 90) * 4 = 320. The angle falls by n per frame and
			// wraps every 360/n frames.
			setDirectionVector((360 / n - elapsed % (360 / n)) * n, 16, 17);
			setDirectionVector((360 / n - prevElapsed % (360 / n)) * n, 14, 15);
		}
		
		// forward rotation
		if (currentObject[4] == 84 || currentObject[19] == 1) {
			setDirectionVector(elapsed % (360 / n) * n, 16, 17);
			setDirectionVector(prevElapsed % (360 / n) * n, 14, 15);
		}

		// swept collision between the last and the current position
		i = 0;
		if (worldNumber != 4) i = sweepTest(
				getPlayerX(), getPlayerY() - heroHalfH,
				lastPosition[0], lastPosition[1] - heroHalfH, 12, heroHalfH,
				currentObject[2] + (linkCount * (currentObject[16] * 16) / 10000),
				currentObject[3] + (linkCount * (currentObject[17] * 16) / 10000),
				currentObject[2] + (linkCount * (currentObject[14] * 16) / 10000),
				currentObject[3] + (linkCount * (currentObject[15] * 16) / 10000), 6, 6
			);
		// In world 4 the sweep is skipped and i stays 0, so onHit still runs on every call.
		if (i >= 0) onHit();
	}
	
	// move the object by its type and resolve collision with the target
	private void updateMovingBlock() {
		int i = 0, side = 0, oldX = 0;
	
		// velocity, collision data
		int halfW = 16;	// collision area size
		int halfH = 16;
		int distMoved = 0;
		boolean movesX = false;
		boolean movesY = false;
		
		// state data
		currentObject[6] = currentObject[2];	// last x pos
		currentObject[7] = currentObject[3];	// last y pos
		if (currentObject[4] == 248 && stageNumber == 2) {	// switch
			halfW = 64; halfH = 16;
			if (Math.abs(getPlayerX() - currentObject[8]) <= 64 &&
				Math.abs((getPlayerY() + 12) - (currentObject[9] - 32 + 8)) <= 32) {
				System.err.println("switch flag on");
				switchOn[currentObject[4] - 240] = true;
			}
			if (Math.abs(getPlayerX() - currentObject[8]) <= 64 &&
				Math.abs((getPlayerY() + 12) - (currentObject[9] + 48)) <= 32) {
				System.err.println("switch flag off");
				switchOn[currentObject[4] - 240] = false;
			}

			if (switchOn[currentObject[4] - 240] == true && currentObject[3] > floorY) {
				currentObject[18] = 1;
				// currentObject[5] of 128 puts the block at currentObject[8]; 0 puts it at currentObject[8] + 128.
				currentObject[5] = 1 * 128;
			} else {
				currentObject[18] = 1;
				currentObject[5] = 0 * 128;
			}
			currentObject[2] = currentObject[8] + 128 - currentObject[5];
			halfW--;
		} else if (currentObject[4] == 241 && switchOn[128] == true &&
			worldNumber == 1 && stageNumber == 3) {
			halfW = 64; halfH = 16;
			if (currentObject[19] == 0) { // slide toward lower x
				if (switchOn[128] == true && currentObject[18] == 0)
				{currentObject[18] = 1; currentObject[5] = 128; currentObject[2] = currentObject[8] + 128 - currentObject[5];}
				currentObject[18] = 1;
				if (currentObject[5] != 0) {
					currentObject[5]++;
					if (currentObject[5] > 128) currentObject[5] = 128;
					currentObject[2] = currentObject[8] + 128 - currentObject[5];
				} else {
					if (switchOn[128] == true) currentObject[5] = 1;
					else currentObject[2] = (currentObject[8] + 128);
				}
			} else {	// slide toward higher x
				if (switchOn[128] == true && currentObject[18] == 0)
				{currentObject[18] = 1; currentObject[5] = 128; currentObject[2] = currentObject[8] + (currentObject[5]);}
				currentObject[18] = 1;
				if (currentObject[5] == 0) {
					if (switchOn[128] == true) currentObject[5] = 1;
					else currentObject[2] = currentObject[8];
				} else {
					currentObject[5]++;
					if (currentObject[5] > 128) currentObject[5] = 128;
					currentObject[2] = currentObject[8] + (currentObject[5]);
				}
			}
			halfW--;
		} else if (currentObject[4] >= 240) {	// horizontally sliding block
			halfW = 64; halfH = 16;
			if (currentObject[19] == 0) { // slide toward lower x
				if (switchOn[currentObject[4] - 240] == true && currentObject[18] == 0)
					{currentObject[18] = 1; currentObject[5] = 128; currentObject[2] = currentObject[8] + 128 - currentObject[5];}
				// Set on every call, so that jump can only happen on the first call.
				currentObject[18] = 1;
				if (currentObject[5] != 0) {
					currentObject[5]++;
					if (currentObject[5] > 128) currentObject[5] = 128;
					currentObject[2] = currentObject[8] + 128 - currentObject[5];
				} else {
					// A move starts at 1 and then takes 128 calls, clamped at 128. Once started,
					// the switch is no longer checked.
					if (switchOn[currentObject[4] - 240] == true) currentObject[5] = 1;
					else currentObject[2] = (currentObject[8] + 128);
				}
			} else {	// slide toward higher x
				if (switchOn[currentObject[4] - 240] == true && currentObject[18] == 0)
					{currentObject[18] = 1; currentObject[5] = 128; currentObject[2] = currentObject[8] + (currentObject[5]);}
				currentObject[18] = 1;
				if (currentObject[5] == 0) {
					if (switchOn[currentObject[4] - 240] == true) currentObject[5] = 1;
					else currentObject[2] = currentObject[8];
				} else {
					currentObject[5]++;
					if (currentObject[5] > 128) currentObject[5] = 128;
					currentObject[2] = currentObject[8] + (currentObject[5]);
				}
			}
			halfW--;
		} else if (currentObject[4] == 229 && worldNumber == 1 && stageNumber == 0) {	// vertically sliding block
			halfW = 8; halfH = 32;
			
			if (currentObject[5] == 0) {
				if (switchOn[currentObject[4] - 96] == true)
					{currentObject[5] = 1;
					currentObject[18] = 1;}
				else currentObject[3] = currentObject[9] + 64;
			} else {
				// The rise reverses once the block is more than 12 left of the target. Lowering
				// ends at 0, where the key is checked again.
				if (currentObject[18] != 0 && currentObject[2] < getPlayerX() - 12)
					currentObject[18] = 0;
				if (currentObject[18] == 0) {
					currentObject[5]--;
					if (currentObject[5] < 0) currentObject[5] = 0;
				} else {
					currentObject[5]++;
					if (currentObject[5] > 64) currentObject[5] = 64;
				}
				currentObject[3] = currentObject[9] + 64 - currentObject[5];
			}
			halfW--;
		} else if (currentObject[4] >= 224) {	// vertically sliding block
			halfW = 8; halfH = 32;
			if (switchOn[currentObject[4] - 224] == true && currentObject[18] == 0)
				{currentObject[18] = 1; currentObject[5] = 64; currentObject[3] = currentObject[9] + 64 - currentObject[5];}
			currentObject[18] = 1;
			if (currentObject[5] == 0) {
				if (switchOn[currentObject[4] - 224] == true) currentObject[5] = 1;
				else currentObject[3] = currentObject[9] + 64;
			} else {
				currentObject[5]++;
				if (currentObject[5] > 64) currentObject[5] = 64;
				currentObject[3] = currentObject[9] + 64 - currentObject[5];
			}
			halfW--;
		} else if (currentObject[4] == 19) { // vertical oscillation
			halfW = 32; halfH = 32;
			currentObject[5]++;
			i = 32;
			// The amplitude is 33 instead of 32 on the half of the cycle between 90 and 270
			// degrees.
			if (angle % 360 > 90 && angle % 360 < 270) i++;
			if (currentObject[19] == 0)
				currentObject[3] = (currentObject[9] + (sin(angle) * i) / 100);
			else currentObject[3] = (currentObject[9] - (sin(angle) * i) / 100);
			movesY = true;
			currentObject[3] -= i;
		} else if (currentObject[4] >= 0 && currentObject[4] <= 2) { // horizontal oscillation
			halfW = 16; halfH = 16;
			oldX = currentObject[2];
			if (currentObject[4] != 0) {
				currentObject[5]++;
				i = 32 * currentObject[4];
				if (currentObject[19] == 0)
					currentObject[2] = (currentObject[8] + (sin(angle) * i) / 100);
				else currentObject[2] = (currentObject[8] - (sin(angle) * i) / 100);
				currentObject[2] -= i;
			}
			distMoved = (oldX - currentObject[2]);
			movesX = true;
		} else if (currentObject[4] <= 91 && currentObject[4] >= 88) { // movement along a closed path
			halfW = 16; halfH = 16;
			oldX = currentObject[2];
			// The radius grows by 32 per type: 88 gives 16, 91 gives 112. The fixed coordinate on
			// each leg sits the same distance from the centre.
			i = 32 * (currentObject[4] - 88 + 1) - 16;
			if (angle % 720 < 180) {
				if (currentObject[19] == 0) {
					currentObject[3] = (currentObject[9] - (sin(angle % 720 + 90) * i) / 100);
					currentObject[2] = currentObject[8] - 16 + 32 * (currentObject[4] - 88 + 1);
				} else {
					currentObject[3] = (currentObject[9] + (sin(angle % 720 + 90) * i) / 100);
					currentObject[2] = currentObject[8] + 16 - 32 * (currentObject[4] - 88 + 1);
				}
			} else if (angle % 720 < 360) {
				if (currentObject[19] == 0) {
					currentObject[2] = (currentObject[8] - (sin(270 - (angle % 720 - 180)) * i) / 100);
					currentObject[3] = (currentObject[9] - 16 + 32 * (currentObject[4] - 88 + 1));
				}
				else {
					currentObject[2] = (currentObject[8] + (sin(270 - (angle % 720 - 180)) * i) / 100);
					currentObject[3] = (currentObject[9] + 16 - 32 * (currentObject[4] - 88 + 1));
				}
				// movesX is set only on legs that change currentObject[2], so sideways pushes happen
				// only there.
				movesX = true;
			} else if (angle % 720 < 540) {
				if (currentObject[19] == 0) {
					currentObject[3] = (currentObject[9] + (sin(90 + (angle % 720 - 360)) * i) / 100);
					currentObject[2] = currentObject[8] + 16 - 32 * (currentObject[4] - 88 + 1);
				} else {
					currentObject[3] = (currentObject[9] - (sin(90 + (angle % 720 - 360)) * i) / 100);
					currentObject[2] = currentObject[8] - 16 + 32 * (currentObject[4] - 88 + 1);
				}
			} else if (angle % 720 < 720) {
				if (currentObject[19] == 0) {
					currentObject[2] = (currentObject[8] + (sin(270 - (angle % 720 - 540)) * i) / 100);
					currentObject[3] = (currentObject[9] + 16 - 32 * (currentObject[4] - 88 + 1));
				}
				else {
					currentObject[2] = (currentObject[8] - (sin(270 - (angle % 720 - 540)) * i) / 100);
					currentObject[3] = (currentObject[9] - 16 + 32 * (currentObject[4] - 88 + 1));
				}
				movesX = true;
			}
			distMoved = (oldX - currentObject[2]);
		} else {
			if (currentObject[4] == 160) {
				halfW = 16; halfH = 32;
				if (switchOn[0] == true && currentObject[18] == 0)
					{currentObject[18] = 1; currentObject[3] = currentObject[9];}
				currentObject[18] = 1;
				if (switchOn[0] == true) {
					currentObject[3]--;
					if (currentObject[3] < currentObject[9]) currentObject[3] = currentObject[9];
				} else if (stageNumber == 0) currentObject[3] = 688;
				else currentObject[3] = currentObject[9] + 64;
			} else if (currentObject[4] == 55) {
				halfW = 32; halfH = 25;
				if (switchOn[currentObject[4] - 40] == true && currentObject[18] == 0)
					{currentObject[18] = 1; currentObject[2] = 7992;}
				currentObject[18] = 1;
				if ((currentObject[8] != 7992 || currentObject[9] != 1353) &&
					switchOn[currentObject[4] - 40] == true) {
					currentObject[2]++;
					if (currentObject[2] > 7992) currentObject[2] = 7992;
				}
			}
		}
		
		// i is reused here as the target's collision height, 12 against a wall and 16 otherwise.
		if (dragging || crouching) i = 12; else i = 16;
		
		// An object of this type spawned at exactly this point never collides.
		if (currentObject[4] == 55 && currentObject[8] == 7992 && currentObject[9] == 1353) side = -1;
		else side = sweepTest(getPlayerX(), getPlayerY() - i, lastPosition[0], lastPosition[1] - i, 12, i, currentObject[2], currentObject[3], currentObject[6], currentObject[7], halfW, halfH);
		
		if (side >= 0) {	// resolve the collision by contact side
			if (side == 0) {
				// The playerState values carry 8 fractional bits. The target is stood on top and
				// carried by the block's x movement.
				playerState[1] = (currentObject[3] - halfH) << 8;
				landHero(currentObject[2], halfW);
				setHeroPlatform(currentObject[22]);
				playerState[0] -= (distMoved) << 8;
			} else if (side == 1) {
				// Type 227 does not push while input is frozen.
				if (freezeInput == false || currentObject[4] != 227) {
					pushHeroAside(1, halfW);
					if (keyDown[4] == true) pushAgainst();
				}
			} else if (side == 2) {
				pushHeroAside(0, halfW);
				if (keyDown[3] == true) pushAgainst();
			} else if (side == 3) {
				// + binds tighter than <<, so the whole sum is shifted.
				playerState[1] = ((currentObject[3] + halfH) + i + i) + 1 << 8;
				bumpHead();
			} else if (side == 4) {
				if (movesX == true) {
					if (currentObject[2] > getPlayerX()) {
						if (freezeInput == false || currentObject[4] != 227) {
							pushHeroAside(1, halfW);
							if (keyDown[4] == true) pushAgainst();
						}
					} else {
						pushHeroAside(0, halfW);
						if (keyDown[3] == true) pushAgainst();
					}
				}
				if (movesY == true) {
					if (currentObject[3] > getPlayerY() - i) {
						playerState[1] = (currentObject[3] - halfH) << 8;
						landHero(currentObject[2], halfW);
						setHeroPlatform(currentObject[22]);
						playerState[0] -= (distMoved) << 8;
						// An overlap from above counts as landing, so the reset check below sees side
						// == 0.
						side = 0;
					} else {
						playerState[1] = ((currentObject[3] + halfH) + i + i + 1) + 8 << 8;
						bumpHead();
					}
				}
			}
		}
		// The pending reset is dropped only when the target is not standing on this object.
		if (heroOnObject == true && heroObjectIndex == currentObject[20] && side != 0)
			heroOnObject = false;
	}
	private void updateObjectState() {
		updateObject();
	}

    /** Type 72: drawn as the type-73 platform (drawLinkedPlatform draws drawTileGrid), it moves as one. */
    private void updateLinkedPlatform() {
        updateGridPlatform();
    }

    /**
     * Type 145, the last boss's arena. The boss sits in its cockpit (the tile at [2], [3]) while
     * four pistons of image 145 crush in turn, one every 64 frames, from the ceiling (bank 0) and
     * the floor (bank 1); partHp/100 is a piston's reach. phase 0 waits for the hero, 1 fights, 2
     * fights with 2 hits left or fewer; at [0] hits exitTimer runs from 100 (the boss flies off)
     * past 200, and the stage is cleared.
     */
    private void updateBossArena() {
        int[] row = currentObject;
        if (row[18] == 0) {
            row[18] = 1;
            row[0] = 8;
            row[21] = 1;
            exitTimer = 0;
            phase = 0;
            offsetX = row[2];
            offsetY = row[3];
            partPos = new int[][] {{-96, -168}, {96, -168}, {-48, 168}, {48, 168}};
            partHp = new int[4];
        }
        if (charge > 0) {
            charge--;
        }
        if (exitTimer < 100 && lockOnBoss(row) && phase == 0) {
            phase = 1;
        }
        if (phase == 0) {
            return;
        }
        if (exitTimer >= 100) {
            kind = 8 + (frameCounter >> 3) % 3;
            row[2] += 2;
            row[3] -= 1;
            if (++exitTimer == 201) {
                finish();
            }
            return;
        }
        for (int k = 0; k < 4; k++) {
            int t = frameCounter & 63;
            partHp[k] = k == (frameCounter >> 6 & 3) ? Math.min(t, 64 - t) * 200 : 0;
            int dy = k < 2 ? partHp[k] / 100 : -partHp[k] / 100;
            if (checkPlayerOverlap(offsetX + partPos[k][0], offsetY + partPos[k][1] + dy, 32, 72, false) != 0) {
                onHit();
            }
        }
        if (hitBoss(row, row[2], row[3], 28)) {
            phase = row[0] <= 2 ? 2 : 1;
            if (row[0] <= 0) {
                exitTimer = 100;
                ready = 2;
                level = 1;
                bossActive = cameraLocked = false;
                score += 1000;
            }
        }
        animFrame = charge > 0 ? 1 : phase == 2 ? 3 : 0;
    }



    /**
     * Moves a platform according to its type and carries the player standing on it;
     * type 16 cycles three stacked platforms upward.
     */
    private void updateGridPlatform() {

        int shiftX = 0;
        int surface = -1;

        // Saves the previous position before any move so hitTest can sweep from old to new.
        super.currentObject[7] = super.currentObject[3];
        super.currentObject[11] = super.currentObject[2];

        // Types 0, 1 and 12 return home and stop once the player is more than 320 away
        // horizontally.
        if ((super.currentObject[4] == 1 || super.currentObject[4] == 0) ? Math.abs(GameCanvas.getPlayerX() - super.currentObject[2]) > 320 : (super.currentObject[4] == 12 && Math.abs(GameCanvas.getPlayerX() - super.currentObject[2]) > 320)) {
            super.currentObject[2] = super.currentObject[8];
            super.currentObject[3] = super.currentObject[9];
            super.currentObject[5] = 0;
        }

        if (super.currentObject[4] != 16) {
            if (super.currentObject[5] == 0) {
                // The scaled term is multiplied by zero, so an idle platform always sits exactly
                // at home.
                super.currentObject[3] = super.currentObject[9] + 0 * GameCanvas.scaleByPhase(super.currentObject[5]) / 100;
                super.currentObject[2] = super.currentObject[8] + 0 * GameCanvas.scaleByPhase(super.currentObject[5]) / 100;
            } else if (super.currentObject[4] == 1) {
                super.currentObject[5]++;
                if (super.currentObject[5] > 128) {
                    super.currentObject[5] = 128;
                }
                super.currentObject[3] = super.currentObject[9] - super.currentObject[5] * 2;
            } else if (super.currentObject[4] == 0) {
                super.currentObject[5]++;
                if (super.currentObject[5] > 64) {
                    super.currentObject[5] = 64;
                }
                super.currentObject[3] = super.currentObject[9] - super.currentObject[5] * 2;
            } else if (super.currentObject[4] != 3) {
                if (super.currentObject[4] == 12) {
                    super.currentObject[5]++;
                    if (super.currentObject[5] > 128) {
                        super.currentObject[5] = 128;
                    }
                    int oldX = super.currentObject[2];
                    super.currentObject[2] = super.currentObject[8] + super.currentObject[5] * 2;
                    super.currentObject[3] = super.currentObject[9] - super.currentObject[5];
                    shiftX = oldX - super.currentObject[2];
                }
            } else {
                super.currentObject[5]++;
                if (super.currentObject[5] > 64) {
                    super.currentObject[5] = 64;
                }
                super.currentObject[3] = super.currentObject[9] + super.currentObject[5] * 2;
            }
            if ((surface = GameCanvas.checkPlayerCollision(super.currentObject[2], super.currentObject[3], super.currentObject[11], super.currentObject[7], 40, 8)) >= 0) {
                switch (surface) {
                    case 0:
                        // Offsets are in 1/256 units. This puts the player's feet 8 above the
                        // platform centre and moves them sideways by the platform's x step.
                        GameCanvas.playerState[1] = (super.currentObject[3] - 8) * 256;
                        GameCanvas.playerState[0] -= shiftX * 256;
                        // An idle platform starts moving only when the player lands within 48 of
                        // its centre x.
                        if (super.currentObject[5] == 0 && Math.abs(GameCanvas.getPlayerX() - super.currentObject[2]) <= 48) {
                            super.currentObject[5] = 1;
                        }
                        this.landHero(super.currentObject[2], 40);
                        this.setHeroPlatform(super.currentObject[22]);
                        break;
                }
            }
        } else {
            int bucket = 0;
            int naudos = 0;
            super.currentObject[5]++;
            int k = 0;
            // The pass ends at the platform the hero lands on, so its surface stays 0.
            while (k < 3 && surface != 0) {
                // The three platforms sit 128 apart on a 384-unit loop. For example, with
                // currentObject[5]=10 they are offset 10, 138 and 266 above the base. newY is one step
                // past oldY, so the sweep sees 1 unit of rise.
                int newY = super.currentObject[3] - (super.currentObject[5] + 1 + k * 128) % 384;
                int oldY = super.currentObject[3] - (super.currentObject[5] + k * 128) % 384;
                if ((surface = GameCanvas.checkPlayerCollision(super.currentObject[2], newY, super.currentObject[11], oldY, 40, 8)) >= 0) {
                    switch (surface) {
                        case 0:
                            GameCanvas.playerState[1] = (newY - 8) * 256;
                            this.landHero(super.currentObject[2], 40);
                            this.setHeroPlatform(super.currentObject[22]);
                            break;
                    }
                }
                k++;
            }
        }
        if (super.heroOnObject && super.heroObjectIndex == super.currentObject[20]) {
            if (surface == 0) {
            } else {
                super.heroOnObject = false;
            }
        }
    }

    /**
     * Fires projectiles at fixed intervals based on type while on screen.
     */
    private void spawnTimedEffect() {
        int jetLength = 0;
        int period = super.currentObject[4] / 16;
        // The first call records the start frame, so shots are timed from activation rather than
        // from frame 0.
        if (super.currentObject[18] == 0) {
            super.currentObject[10] = super.frameCounter;
            super.currentObject[18] = 1;
        }
        int elapsed = super.frameCounter - super.currentObject[10];
        // Fires when elapsed is a multiple of period*50. For example, type 48 gives a period of 3,
        // so it fires every 150 frames.
        if (elapsed % (period * 50) == 0) {
            // Fires only within the on-screen window: -16..256 in x and -16..184 in y relative to
            // the camera.
            if (super.currentObject[2] - GameCanvas.viewOrigin[0] >= -16 && super.currentObject[2] - GameCanvas.viewOrigin[0] <= 256 && super.currentObject[3] - GameCanvas.viewOrigin[1] >= -16 && super.currentObject[3] - GameCanvas.viewOrigin[1] <= 184) {
                if (super.currentObject[4] == 48 || super.currentObject[4] == 66 || super.currentObject[4] == 65 || super.currentObject[4] == 49 || super.currentObject[4] == 80 || super.currentObject[4] == 64 || super.currentObject[4] == 81) {
                    if (super.currentObject[4] == 48) {
                        jetLength = 96;
                    }
                    if (super.currentObject[4] == 49) {
                        jetLength = 128;
                    }
                    if (super.currentObject[4] == 64) {
                        jetLength = 96;
                    }
                    if (super.currentObject[4] == 65) {
                        jetLength = 128;
                    }
                    if (super.currentObject[4] == 66) {
                        jetLength = 196;
                    }
                    if (super.currentObject[4] == 80) {
                        jetLength = 72;
                    }
                    if (super.currentObject[4] == 81) {
                        jetLength = 136;
                    }
                    this.spawnEffect(20, super.currentObject[2], super.currentObject[3], 0, 0, 0, jetLength);
                } else if (super.currentObject[4] == 53 || super.currentObject[4] == 37 || super.currentObject[4] == 69) {
                    this.spawnEffect(16, super.currentObject[2], super.currentObject[3], 0, 200, 0, 0);
                } else if (super.currentObject[4] == 55 || super.currentObject[4] == 71 || super.currentObject[4] == 23) {
                    this.spawnEffect(16, super.currentObject[2], super.currentObject[3], 200, 0, 0, 0);
                } else if (super.currentObject[4] != 54) {
                    return;
                } else {
                    this.spawnEffect(16, super.currentObject[2], super.currentObject[3], -200, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Cycles a hazard through its extension phases every 132 frames and strikes
     * the player on contact.
     */
    private void updateAttackRange() {
        // The phases span frames 0-59, 60-63, 64-123 and 124-131. Objects at x 2096 or 2160 run
        // them two phases out of step with the rest.
        int cycle = super.frameCounter % 132;
        int hw = 4;
        int halfLength;

        // A 0,0 pair means not yet cached, so an object at 0,0 is re-cached on every call.
        if (super.currentObject[13] == 0 && super.currentObject[12] == 0) {
            super.currentObject[13] = super.currentObject[3];
            super.currentObject[12] = super.currentObject[2];
        }
        // The previous tip position is kept so the sweep covers this frame's extension.
        super.currentObject[6] = super.currentObject[12];
        super.currentObject[7] = super.currentObject[13];
        if (super.currentObject[2] == 2096 || super.currentObject[2] == 2160) {
            if (cycle < 60) {
                super.currentObject[5] = 2;
                halfLength = 4;
            } else if (cycle < 64) {
                super.currentObject[5] = 3;
                halfLength = 12;
            } else if (cycle < 124) {
                super.currentObject[5] = 0;
                halfLength = 20;
            } else {
                super.currentObject[5] = 1;
                halfLength = 12;
            }
        } else if (cycle < 60) {
            super.currentObject[5] = 0;
            halfLength = 20;
        } else if (cycle < 64) {
            super.currentObject[5] = 1;
            halfLength = 12;
        } else if (cycle < 124) {
            super.currentObject[5] = 2;
            halfLength = 4;
        } else {
            super.currentObject[5] = 3;
            halfLength = 12;
        }
        // Type 0 extends horizontally and other types vertically; currentObject[19] picks the direction.
        if (super.currentObject[4] == 0) {
            if (super.currentObject[19] == 0) {
                super.currentObject[12] = super.currentObject[2] + (GameCanvas.swayTable[super.currentObject[5]] >> 1) - 8;
            } else {
                super.currentObject[12] = super.currentObject[2] - (GameCanvas.swayTable[super.currentObject[5]] >> 1) + 8;
            }
        } else if (super.currentObject[19] == 0) {
            super.currentObject[13] = super.currentObject[3] - (GameCanvas.swayTable[super.currentObject[5]] >> 1) + 8;
        } else {
            super.currentObject[13] = super.currentObject[3] + (GameCanvas.swayTable[super.currentObject[5]] >> 1) - 8;
        }
        int hh = halfLength;
        // For type 0 the box is wide and flat instead of tall and thin.
        if (super.currentObject[4] == 0) {
            hh = 4;
            hw = halfLength;
        }
        // The player's half height is 20 when not aiming up or down, otherwise 12.
        int halfHeight = 12;
        if (!GameCanvas.dragging && !GameCanvas.crouching) {
            halfHeight = 20;
        }

        if (GameCanvas.checkPlayerCollision(super.currentObject[12], super.currentObject[13], super.currentObject[6], super.currentObject[7], hw, hh) >= 0 || (Math.abs(super.currentObject[12] - GameCanvas.getPlayerX()) < 12 + hw && Math.abs(super.currentObject[13] - (GameCanvas.getPlayerY() - halfHeight)) < halfHeight + hh)) {
            this.onHit();
        }
    }

    private void spawnPeriodicShot() {
        if (super.frameCounter % 120 == 0) {
            // Only currentObject[19] values 0 and 1 fire; any other value skips the shot.
            if (super.currentObject[19] == 1) {
                this.spawnEffect(21, super.currentObject[2] + 16, super.currentObject[3] + 10, 260, 0, 0, 0);
            } else {
                if (super.currentObject[19] != 0) {
                    return;
                }
                this.spawnEffect(21, super.currentObject[2] - 16, super.currentObject[3] + 10, -260, 0, 0, 0);
            }
        }
    }

    /**
     * Moves a solid block by type and resolves the player's collision with it from
     * each side.
     */
    private void updateSolidBlock() {
        int halfW = 16;
        int halfH = 16;
        super.currentObject[7] = super.currentObject[3];
        if (super.currentObject[4] == 39) {
            if (super.currentObject[3] < super.targetY) {
                super.currentObject[3] += 8;
                if (this.isSolid(super.currentObject[2], super.currentObject[3] + 16)) {
                    // On hitting solid ground below, the block steps back to a 16-unit boundary.
                    // For example, y=37 gives 53%16=5, so y becomes 32.
                    super.currentObject[3] -= (super.currentObject[3] + 16) % 16;
                } else if (super.currentObject[3] > super.targetY) {
                    super.currentObject[3] = super.targetY;
                }
            } else if (super.currentObject[3] > super.targetY) {
                super.currentObject[3] -= 8;
                if (this.isSolid(super.currentObject[2], super.currentObject[3] - 16)) {
                    super.currentObject[3] += 16 - (super.currentObject[3] - 16) % 16;
                } else if (super.currentObject[3] < super.targetY) {
                    super.currentObject[3] = super.targetY;
                }
            }
        } else if (super.currentObject[4] == 19) {
            int[][] spikeRows;
            int k;
            halfW = 32;
            halfH = 12;
            super.currentObject[6] = super.frameCounter;
            if (super.currentObject[10] == 1) {
                // Sinks 1 unit on every 4th tick up to tick 16 (5 units in total). After tick 76
                // it switches to rising.
                if (super.currentObject[11] % 4 == 0 && super.currentObject[11] <= 16) {
                    super.currentObject[3]++;
                }
                super.currentObject[11]++;
                if (super.currentObject[11] > 76) {
                    super.currentObject[11] = 0;
                    super.currentObject[10] = 2;
                }
            } else if (super.currentObject[10] == 2) {
                super.currentObject[3] -= 2;
                spikeRows = this.findObjects(9, -1);
                k = 0;
                while (k < spikeRows.length) {
                    // Rising stops once a type-9 sprite falls within this box.
                    if (spikeRows[k][2] - 20 - (super.currentObject[2] - 16) <= 32 && spikeRows[k][2] - 20 - (super.currentObject[2] - 16) >= -40) {
                        if (spikeRows[k][3] - 60 - (super.currentObject[3] - 16) <= 16 && spikeRows[k][3] - 60 - (super.currentObject[3] - 16) >= -40) {
                            super.currentObject[10] = 3;
                            break;
                        }
                    }
                    k++;
                }
            }
        } else if (super.currentObject[4] == 1) {
            halfW = 16;
            halfH = 16;
            // Once touched, the block is held 2 below home for 20 ticks, then falls 2 per frame
            // until either bottom corner rests on solid ground.
            if (super.currentObject[10] != 0) {
                super.currentObject[10]++;
                if (super.currentObject[10] > 20) {
                    if (super.currentObject[5] == 0) {
                        super.currentObject[3] += 2;
                        if (this.isSolid(super.currentObject[2] - 16 + 1, super.currentObject[3] + 16) || this.isSolid(super.currentObject[2] + 16 - 1, super.currentObject[3] + 16)) {
                            super.currentObject[5] = 1;
                        }
                    }
                } else {
                    super.currentObject[3] = super.currentObject[9] + 2;
                }
            }
            if (super.worldNumber == 1 && super.stageNumber == 3) {
                int xx;
                int[][] switchRows;
                switchRows = this.findObjects(15, 1);
                // Trigger 128 is recomputed every frame, while switchUsed[128] stays set once
                // raised.
                super.switchOn[128] = false;
                xx = 0;
                while (xx < switchRows.length) {
                    if (switchRows[xx][2] - 8 - (super.currentObject[2] - 16) <= 32 && switchRows[xx][2] - 8 - (super.currentObject[2] - 16) >= -32 && switchRows[xx][3] - 8 - (super.currentObject[3] - 16) <= 32 && switchRows[xx][3] - 8 - (super.currentObject[3] - 16) >= -32) {
                        super.switchOn[128] = true;
                        super.switchUsed[128] = true;
                    }
                    xx++;
                }
            }
        }
        int contact;
        // The player's box is 12 by 11, centred 12 above the feet, and swept from last frame's
        // position.
        if ((contact = GameCanvas.sweepTest(GameCanvas.getPlayerX(), GameCanvas.getPlayerY() - 12, GameCanvas.lastPosition[0], GameCanvas.lastPosition[1] - 12, 12, 11, super.currentObject[2], super.currentObject[3], super.currentObject[2], super.currentObject[7], halfW, halfH)) >= 0) {
            switch (contact) {
                case 0:
                    GameCanvas.playerState[1] = (super.currentObject[3] - halfH) * 256;
                    this.landHero(super.currentObject[2], halfW);
                    this.setHeroPlatform(super.currentObject[22]);
                    // Landing on top starts the countdown only if it has not started yet.
                    if ((super.currentObject[4] == 19 || super.currentObject[4] == 1) && super.currentObject[10] == 0) {
                        super.currentObject[10] = 1;
                        break;
                    }
                    break;
                case 1:
                    this.pushHeroAside(1, halfW);
                    if (super.keyDown[4]) {
                        this.pushAgainst();
                        break;
                    } else {
                        break;
                    }
                case 2:
                    this.pushHeroAside(0, halfW);
                    if (super.keyDown[3]) {
                        this.pushAgainst();
                        break;
                    } else {
                        break;
                    }
                case 3:
                    // Puts the player's feet 25 below the block's bottom edge: 24 for the player
                    // box plus 1.
                    GameCanvas.playerState[1] = (super.currentObject[3] + halfH + 12 + 12 + 1) * 256;
                    this.bumpHead();
                    break;
            }
        }
        // A pending attack tied to this object is cleared unless the player ended this frame
        // standing on it.
        if (super.heroOnObject && super.heroObjectIndex == super.currentObject[20]) {
            if (contact == 0) {
            } else {
                super.heroOnObject = false;
            }
        }
    }

    /**
     * Moves evenly spaced platforms along a closed path and carries the player
     * standing on one of them.
     */
    private void followPath() {
        int surface = -1;
        boolean landed = false;
        if (super.currentObject[4] != 127) {
            int totalLength = 0;
            int pathIndex = 0;
            int pointCount = GameCanvas.pathPoints[super.currentObject[4] - 128].length / 2;
            this.segmentLengths[0] = 0;
            // Returns before the pending-attack check at the end, so that check never runs on
            // stage 3.
            if (super.stageNumber == 3) {
                return;
            }
            int j = 0;
            while (j < GameCanvas.homeXs.length) {
                // If several entries match, the last one wins. If none match, pathIndex stays 0.
                if (GameCanvas.homeXs[j] == super.currentObject[8] && GameCanvas.homeYs[j] == super.currentObject[9]) {
                    pathIndex = j;
                }
                j++;
            }
            int point = 0;
            while (point < pointCount) {
                int k = 0;
                while (k < 2) {
                    super.segStart[k] = 0;
                    super.segEnd[k] = 0;
                    k++;
                }
                super.segStart[0] = GameCanvas.pathPoints[super.currentObject[4] - 128][point * 2];
                super.segStart[1] = GameCanvas.pathPoints[super.currentObject[4] - 128][point * 2 + 1];
                super.segEnd[0] = GameCanvas.pathPoints[super.currentObject[4] - 128][(point + 1) % pointCount * 2];
                super.segEnd[1] = GameCanvas.pathPoints[super.currentObject[4] - 128][(point + 1) % pointCount * 2 + 1];
                // A segment's length is the larger of |dx| and |dy|, so a diagonal from (0,0) to
                // (30,40) counts as 40.
                if (Math.abs(super.segStart[0] - super.segEnd[0]) < Math.abs(super.segStart[1] - super.segEnd[1])) {
                    totalLength += Math.abs(super.segStart[1] - super.segEnd[1]);
                } else {
                    totalLength += Math.abs(super.segStart[0] - super.segEnd[0]);
                }
                this.segmentLengths[point + 1] = totalLength;
                point++;
            }
            // Platforms are spaced 132 path units apart, and any remainder is dropped. For
            // example, a path totalling 600 carries 4 platforms and leaves a 72-unit gap after the
            // last one.
            int platformCount = totalLength / 132;
            if (super.currentObject[18] == 0) {
                // Stored positions are cleared only on the first call, so later calls compare
                // against the previous frame's values.
                for (int k = 0; k < super.trailX[pathIndex].length; k++) {
                    super.trailX[pathIndex][k] = 0;
                    super.trailY[pathIndex][k] = 0;
                }
            }
            super.currentObject[18] = 1;
            for (int slot = 0; slot < platformCount; slot++) {
                int position = (slot * 132 + super.frameCounter) % totalLength;
                // runs the path backwards once this trigger is set
                if (super.switchUsed[14] && super.worldNumber == 1 && super.stageNumber == 2 && (position = totalLength - position) == totalLength) {
                    position = 0;
                }
                int posX = 0;
                int posY = 0;
                int seg = 0;
                while (seg < pointCount) {
                    if (position >= this.segmentLengths[seg + 1]) {
                        seg++;
                        continue;
                    }
                    // The offset is zero or negative: it is measured back from the segment's end
                    // point B. For example, with A=(0,0), B=(100,50) and position 30, the offset
                    // is -70, which gives posX=30 and posY=50+50*-70/100=15.
                    int offset = position - this.segmentLengths[seg + 1];
                    for (int k = 0; k < 2; k++) {
                        super.segStart[k] = 0;
                        super.segEnd[k] = 0;
                    }
                    super.segStart[0] = GameCanvas.pathPoints[super.currentObject[4] - 128][seg * 2];
                    super.segStart[1] = GameCanvas.pathPoints[super.currentObject[4] - 128][seg * 2 + 1];
                    super.segEnd[0] = GameCanvas.pathPoints[super.currentObject[4] - 128][(seg + 1) % pointCount * 2];
                    super.segEnd[1] = GameCanvas.pathPoints[super.currentObject[4] - 128][(seg + 1) % pointCount * 2 + 1];
                    if (Math.abs(super.segStart[0] - super.segEnd[0]) < Math.abs(super.segStart[1] - super.segEnd[1])) {
                        posX = super.segEnd[0] + (super.segEnd[0] - super.segStart[0]) * offset / Math.abs(super.segEnd[1] - super.segStart[1]);
                        // The step along the longer axis uses (B-A)/|B-A|, which is always +1 or
                        // -1 in integer division. The shorter axis is scaled by offset over the
                        // segment length.
                        posY = super.segEnd[1] + offset * ((super.segEnd[1] - super.segStart[1]) / Math.abs(super.segEnd[1] - super.segStart[1]));
                    } else {
                        posX = super.segEnd[0] + offset * ((super.segEnd[0] - super.segStart[0]) / Math.abs(super.segEnd[0] - super.segStart[0]));
                        posY = super.segEnd[1] + (super.segEnd[1] - super.segStart[1]) * offset / Math.abs(super.segEnd[0] - super.segStart[0]);
                    }
                    break;
                }
                // The pair 0,0 marks a slot with no stored position. On its first frame the
                // previous position equals the current one, so the sweep sees no motion.
                if (super.trailX[pathIndex][slot] == 0 && super.trailY[pathIndex][slot] == 0) {
                    super.trailX[pathIndex][slot] = posX;
                    super.trailY[pathIndex][slot] = posY;
                }
                int lastX = super.trailX[pathIndex][slot];
                int lastY = super.trailY[pathIndex][slot];
                super.trailX[pathIndex][slot] = posX;
                super.trailY[pathIndex][slot] = posY;
                // Only the first platform found under the player carries them in a given frame.
                if (!landed && (surface = GameCanvas.checkPlayerCollision(posX, posY, lastX, lastY, 16, 8)) >= 0) {
                    if (surface == 0) {
                        GameCanvas.playerState[1] = (posY - 8) * 256;
                        GameCanvas.playerState[0] -= (lastX - posX) * 256;
                        this.landHero(posX, 16);
                        this.setHeroPlatform(super.currentObject[22]);
                        landed = true;
                    }
                }
            }
        }
        if (landed) {
            surface = 0;
        }
        if (super.heroOnObject && super.heroObjectIndex == super.currentObject[20]) {
            if (surface == 0) {
            } else {
                super.heroOnObject = false;
            }
        }
    }

    /**
     * Sweep-tests the player against this object. A side contact pins the
     * horizontal offset and is counted up to 300 times; while in contact the
     * vertical offset is kept within the object's span, and key 0 nudges the
     * horizontal offset.
     */
    private void updateAimAndCamera() {
        // The player's box is shifted 35 to the left before testing.
        int contact = GameCanvas.sweepTest(GameCanvas.getPlayerX() - 35, GameCanvas.getPlayerY() - 12, GameCanvas.lastPosition[0] - 35, GameCanvas.lastPosition[1] - 12, 12, 12, super.currentObject[2], super.currentObject[3], super.currentObject[2], super.currentObject[3], 4, 32);
        // After 300 side contacts the object is ignored entirely.
        if (super.currentObject[10] >= 300) {
            contact = -1;
        }
        if (contact >= 0) {
            if (contact == 1) {
                // Pins the player so the box edges touch: 4 and 12 are the half widths, and +35
                // undoes the shift.
                GameCanvas.playerState[0] = (super.currentObject[2] - 4 - 12 + 35) * 256;
                GameCanvas.cameraLocked = true;
                super.currentObject[10]++;
            }
            // Keeps the player's y within currentObject[3]-4 .. currentObject[3]+32.
            if (super.currentObject[3] - GameCanvas.getPlayerY() > 4) {
                GameCanvas.playerState[1] = (super.currentObject[3] - 4) * 256;
            } else if (super.currentObject[3] - GameCanvas.getPlayerY() < -32) {
                GameCanvas.playerState[1] = (super.currentObject[3] + 32) * 256;
            }
            if (super.keyDown[0]) {
                GameCanvas.playerState[0] += 256;
                // Syncing the last x keeps the next sweep from treating the nudge as movement.
                GameCanvas.lastPosition[0] = GameCanvas.getPlayerX();
            }
        }
        if (super.heroOnObject && super.heroObjectIndex == super.currentObject[20]) {
            if (contact == 0) {
            } else {
                super.heroOnObject = false;
            }
        }
    }


	
private void drawSideSprites() {
    int transformIndex = 0;
    int srcY = (super.frameCounter >> 2) % 4 * 16;

    // The fourth step reuses column 16 mirrored, so the cycle reads 0, 16, 32, then 16 flipped;
    // frames 12-15 land on that step.
    if ((super.frameCounter >> 2) % 4 == 3) {
        transformIndex = 4;
        srcY = 16;
    }

    // A non-zero currentObject[5] switches to a four-frame row timed from currentObject[10], stepping every 5
    // ticks.
    if (super.currentObject[5] == 0)
        GameCanvas.drawRegion(0, 0, srcY, 16, 16, GameCanvas.transforms[transformIndex], super.currentObject[2], super.currentObject[3]);
    else
        GameCanvas.drawRegion(0, 16, (super.frameCounter - super.currentObject[10]) / 5 % 4 * 16, 16, 16, GameCanvas.transforms[0], super.currentObject[2], super.currentObject[3]);

    if (super.currentObject[11] == 1) {
        if (super.currentObject[5] == 0)
            GameCanvas.drawRegion(0, 0, srcY, 16, 16, GameCanvas.transforms[transformIndex], super.currentObject[2], super.currentObject[12]);
        else
            GameCanvas.drawRegion(0, 16, (super.frameCounter - super.currentObject[10]) / 5 % 4 * 16, 16, 16, GameCanvas.transforms[0], super.currentObject[2], super.currentObject[12]);
    }
}

private void drawPendulum() {
    int swing = GameCanvas.sin(super.frameCounter * 3) * 87;
    int rings = super.currentObject[4] + 1;

    // Negating the swing mirrors the arc for type 5 or when currentObject[19] is 1.
    if (super.currentObject[4] == 5 || super.currentObject[19] == 1)
        swing = -swing;

    for (int i = 1; i < rings; i++) {
        // i is multiplied in before dividing by 100, so rounding happens once per piece instead of
        // growing with i. One piece is drawn for each i from 1 to currentObject[4], 16 units apart; none
        // when currentObject[4] is 0.
        if (super.worldNumber == 3)
            GameCanvas.drawRegion(3, 36, 48, 16, 16, GameCanvas.transforms[0], super.currentObject[2] + i * (GameCanvas.sin(180 + swing / 100) * 16) / 100, super.currentObject[3] + i * (GameCanvas.cos(180 + swing / 100) * 16) / 100);
        else if (super.worldNumber == 5)
            GameCanvas.drawRegion(3, 0, 96, 16, 16, GameCanvas.transforms[0], super.currentObject[2] + i * (GameCanvas.sin(180 + swing / 100) * 16) / 100, super.currentObject[3] + i * (GameCanvas.cos(180 + swing / 100) * 16) / 100);
        else
            GameCanvas.drawRegion(3, 16, 32, 16, 16, GameCanvas.transforms[0], super.currentObject[2] + i * (GameCanvas.sin(180 + swing / 100) * 16) / 100, super.currentObject[3] + i * (GameCanvas.cos(180 + swing / 100) * 16) / 100);
    }

    if (super.worldNumber == 3)
        GameCanvas.drawRegion(3, 36, 64, 16, 16, GameCanvas.transforms[0], super.currentObject[2], super.currentObject[3]);
    else if (super.worldNumber == 5)
        GameCanvas.drawRegion(3, 0, super.frameCounter / 3 % 3 * 32, 32, 32, GameCanvas.transforms[0], super.currentObject[2], super.currentObject[3]);
    else
        GameCanvas.drawRegion(3, 16, 16, 16, 16, GameCanvas.transforms[0], super.currentObject[2], super.currentObject[3]);

    // distance of the end piece from the centre along the same direction
    int dist;
    // With currentObject[4] = 3 (rings 4) the end piece sits 72 out in world 3, 40 in world 5 and 56
    // otherwise.
    if (super.worldNumber == 3) {
        dist = rings * 16 + 8;
        GameCanvas.drawRegion(3, 0, 0, 88, 48, GameCanvas.transforms[0], super.currentObject[2] + GameCanvas.sin(180 + swing / 100) * dist / 100, super.currentObject[3] + GameCanvas.cos(180 + swing / 100) * dist / 100);
    } else if (super.worldNumber == 5) {
        dist = rings * 16 - 24;
        GameCanvas.drawRegion(60, 0, 0, 48, 48, GameCanvas.transforms[0], super.currentObject[2] + GameCanvas.sin(180 + swing / 100) * dist / 100, super.currentObject[3] + GameCanvas.cos(180 + swing / 100) * dist / 100);
    } else {
        dist = rings * 16 - 8;
        GameCanvas.drawRegion(3, 0, 0, 48, 16, GameCanvas.transforms[0], super.currentObject[2] + GameCanvas.sin(180 + swing / 100) * dist / 100, super.currentObject[3] + GameCanvas.cos(180 + swing / 100) * dist / 100);
    }
}

private void drawStatusBanner() {
	// Returning early avoids calling getWidth on an unloaded image.
	if(GameCanvas.sprites[9] == null){
		return;
	}
    int transformIndex = 0;
    int width = GameCanvas.sprites[9].getWidth();
    int w = width / 5;
    int h = GameCanvas.sprites[9].getHeight();

    if (super.currentObject[19] == 2) {
        transformIndex = 2;
    }

    if (super.currentObject[4] == 48) {
        // Three copies 24 pixels apart: x - 24, x and x + 24.
        for (int i = 0; i < 3; i++)
            GameCanvas.drawRegion(9, 0, 0, w, h, GameCanvas.transforms[transformIndex], super.currentObject[2] - 24 + (i * 3 * 8), super.currentObject[3]);
    } else if (super.currentObject[4] == 64) {
        // The row is skipped only in world 1, stage 0 with currentObject[19] non-zero.
        if (super.worldNumber != 1 || super.stageNumber != 0 || super.currentObject[4] != 64 || super.currentObject[19] == 0) {
            // Six copies 24 pixels apart, from x - 60 to x + 60.
            for (int i = 0; i < 6; i++)
                GameCanvas.drawRegion(9, h >> 1, 0, w, h, GameCanvas.transforms[transformIndex], super.currentObject[2] - 60 + (i * 3 * 8), super.currentObject[3]);
        }
    } else if (super.currentObject[4] == 18 || super.currentObject[4] == 16) {
        int flipIndex = (super.currentObject[19] == 0) ? 3 : 1;
        GameCanvas.drawRegion(9, 0, 0, width, h, GameCanvas.transforms[flipIndex], super.currentObject[2] - 16, super.currentObject[3] - 20, 20);
    } else if (super.currentObject[4] == 82) {
        if (super.currentObject[19] == 0)
            GameCanvas.drawRegion(9, h >> 1, 0, w, h, GameCanvas.transforms[7], super.currentObject[2] - 16, super.currentObject[3] - 4, 20);
        else
            GameCanvas.drawRegion(9, h >> 1, 0, w, h, GameCanvas.transforms[1], super.currentObject[2] - 16, super.currentObject[3] - 4, 20);
    } else {
        if (super.currentObject[4] == 32)
            GameCanvas.drawRegion(9, h >> 1, 0, w, h, GameCanvas.transforms[transformIndex], super.currentObject[2], super.currentObject[3]);
        else
            GameCanvas.drawRegion(9, 0, 0, width, h, GameCanvas.transforms[transformIndex], super.currentObject[2], super.currentObject[3]);
    }
}

private void drawLiftPlatform() {
    if (super.currentObject[4] == 2 || super.currentObject[4] == 1) {
        GameCanvas.drawRegion(54, 0, 0, 31, 32, GameCanvas.transforms[0], super.currentObject[2], super.currentObject[3]);
        if (super.currentObject[4] == 2) {
            // >> 4 turns pixels into 16-pixel tiles. The 4 by 4 area starts one tile up and left,
            // so x = 40 marks tiles 1 to 4.
            markArea((super.currentObject[2] >> 4) - 1, (super.currentObject[3] >> 4) - 1, 4, 4);
        }
    } else
        if (super.currentObject[4] == 65) {
            for (int i = 0; i < 3; i++)
                GameCanvas.drawRegion(54, 0, 0, 31, 32, GameCanvas.transforms[0], super.currentObject[2] + (i << 5), super.currentObject[3]);
        } else
            if (super.currentObject[4] == 57) {
                // Fourteen 8-pixel middle pieces span x - 56 to x + 48, between a cap at x - 64
                // and a mirrored cap at x + 56.
                for (int i = 1; i < 15; i++)
                    GameCanvas.drawRegion(12, 0, 24, 8, 24, GameCanvas.transforms[0], super.currentObject[2] - 64 + (i << 3), super.currentObject[3] - 8, 20);
                GameCanvas.drawRegion(12, 0, 0, 8, 24, GameCanvas.transforms[0], super.currentObject[2] - 64, super.currentObject[3] - 8, 20);
                GameCanvas.drawRegion(12, 0, 0, 8, 24, GameCanvas.transforms[4], super.currentObject[2] + 56, super.currentObject[3] - 8, 20);
            } else
                if (super.currentObject[4] == 40) {
                    for (int i = 0; i < 8; i++)
                        GameCanvas.drawRegion(12, 8, i % 2 * 24, 8, 24, GameCanvas.transforms[0], super.currentObject[2] - 32 + (i << 3), super.currentObject[3] - 8, 20);
                } else
                    if (super.currentObject[4] == 7 || super.currentObject[4] == 4) {
                        if (super.currentObject[5] != 0)
                            GameCanvas.drawRegion(12, 0, 0, 32, 16, GameCanvas.transforms[4], super.currentObject[2], super.currentObject[3]);
                    }
}

private void drawTrigger() {
    // currentObject[4] indexes switchOn, so it must lie within that array.
    if (super.switchOn[super.currentObject[4]]) {
        GameCanvas.drawRegion(15, 0, 16, 32, 8, GameCanvas.transforms[0], super.currentObject[2], super.currentObject[3]);
    } else {
        GameCanvas.drawRegion(15, 0, 0, 32, 11, GameCanvas.transforms[0], super.currentObject[2], super.currentObject[3] - 3);
    }
	GameCanvas.drawRegion(15, 0, 11, 32, 5, GameCanvas.transforms[0], super.currentObject[2], super.currentObject[3] + 5);
}

private void drawSpinningColumn() {
    int topFrame = 0;

    if (super.worldNumber == 3) {
        // frame / 4 % 6 is folded to 0,1,2,3,2,1 so the animation swings back instead of jumping.
        if ((topFrame = super.frameCounter / 4 % 6) > 3)
            topFrame = 6 - topFrame;

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++)
                GameCanvas.drawSubImage(73, 0, j * 8, 16, 8, GameCanvas.transforms[0 + 4 * (i % 2)], super.currentObject[2] - 40 + i * 16 + 8, super.currentObject[3] + (j - 1) * 8 + super.currentObject[14]);
            GameCanvas.drawSubImage(73, 0, 24 + topFrame * 8, 16, 8, GameCanvas.transforms[0 + 4 * (i % 2)], super.currentObject[2] - 40 + i * 16 + 8, super.currentObject[3] + 16 + super.currentObject[14]);
        }
    } else {
        if (super.currentObject[4] == 16) {
            GameCanvas.drawRegion(16, 0, 8, 4, 48, 0, super.currentObject[2], super.currentObject[3] + 8 + super.currentObject[14]);
            // Six 16-pixel pieces at y + 40 to y + 120 follow the first piece, overlapping its
            // last 16 pixels.
            for (int j = 5; j >= 0; j--) {
                GameCanvas.drawRegion(16, 0, 4, 4, 16, 0, super.currentObject[2], super.currentObject[3] + 8 + 48 - 16 + (j * 16) + super.currentObject[14]);
            }
        } else {
            GameCanvas.drawRegion(16, 0, 0, 4, 8, 0, super.currentObject[2], super.currentObject[3] + super.currentObject[14]);
        }
    }
}

private void drawWallSegments() {
    int blockIndex = 0;

    blockIndex = (super.currentObject[4] == 0) ? 0 : 1;

    // A value of 1 in currentObject[10] or currentObject[11] hides the left or right column of four tiles, which
    // runs from y - 32 to y + 16.
    if (super.currentObject[10] != 1) {
        for (int j = 0; j < 4; j++) {
            GameCanvas.drawSubImage(18, blockIndex * 16, 0, 16, 16, 0, super.currentObject[2] - 16, super.currentObject[3] - 16 - 16 + j * 16);
        }
    }

    blockIndex = (super.currentObject[4] == 2) ? 2 : 1;
    if (super.currentObject[11] != 1) {
        for (int j = 0; j < 4; j++) {
            GameCanvas.drawSubImage(18, blockIndex * 16, 0, 16, 16, 0, super.currentObject[2], super.currentObject[3] - 16 - 16 + j * 16);
        }
    }
}

private void drawOrbitingPlatform() {
    GameCanvas.drawRegion(19, 0, 0, 48, 16, GameCanvas.transforms[0], super.currentObject[2], super.currentObject[3]);
}

private void drawFallingBlocks() {
    int count = 8;

    if (super.currentObject[5] < 129) {
        int sheet = (super.worldNumber == 3) ? 21 : 27;

        int drop = 0;
        for (int i = 0; i < count; i++) {
            int slot = GameCanvas.fallingBlockCells[i];
            // Columns 2 and 3 take their picture from two columns to the left, while the placement
            // below still uses the original column.
            if ((GameCanvas.fallingBlockCells[i] & 3) >= 2) {
                slot -= 2;
            }

            if (super.currentObject[15] != 0) {
                // Each block starts falling after its own delay counted from currentObject[16]; before that
                // drop is clamped to 0.
                drop = super.frameCounter - super.currentObject[16] - GameCanvas.fallingBlockDelays[i];
                if (drop < 0) {
                    drop = 0;
                }
            }

			// The fall drop * (drop / 5) grows roughly with the square of time: drop 10 moves 20
			// pixels, drop 20 moves 80.
			GameCanvas.drawRegion(sheet, (slot & 3) * 16, (slot >> 2) * 16, 16, 16, 0, super.currentObject[2] + ((GameCanvas.fallingBlockCells[i] & 3) << 4) - 16 - 8, super.currentObject[3] + (GameCanvas.fallingBlockCells[i] >> 2 << 4) + (drop * (drop / 5)));
        }
    }
}

private void drawWaves() {
    int bob = 0;
    
	// Any positive currentObject[18] adds the per-frame bob from waveOffset.
	if ((super.currentObject[18] > 0)) {
		bob = 1;
	}
	
	int topFrame = super.frameCounter / 4 % 6;
	
	if (topFrame > 3) {
		topFrame = 6 - topFrame;
	}
	
    for (int j = 0; j < 8; j++) {
        int rise = super.currentObject[5];
        if (rise > 60) {
            rise -= 60;
        } else {
            rise = 0;
        }

        // rise / 4 is divided first, then scaled by 1,1,2,2,3,3,4,4 across the eight columns, or
        // by 4,4,3,3,2,2,1,1 when currentObject[19] is 0. With currentObject[5] = 100, rise 40 gives offsets 10 to
        // 40.
        int y = rise / 4 * ((j + 2) / 2);

        if (super.currentObject[19] == 0) {
            y = rise / 4 * (4 - j / 2);
        }

        for (int k = 0; k < 3; k++) {
            GameCanvas.drawSubImage(73, 0, k * 8, 16, 8, GameCanvas.transforms[0 + 4 * (j % 2)], super.currentObject[2] + (j - 1) * 16, super.currentObject[3] + (k - 2) * 8 + y + bob * GameCanvas.waveOffset[super.frameCounter % 2][j / 2 % 2]);
        }
        GameCanvas.drawSubImage(73, 0, 24 + topFrame * 8, 16, 8, GameCanvas.transforms[0 + 4 * (j % 2)], super.currentObject[2] + (j - 1) * 16, super.currentObject[3] + 8 + y + bob * GameCanvas.waveOffset[super.frameCounter % 2][j / 2 % 2]);
    }
}

private void drawFrameSprite() {
    int transformIndex = 0;
    
	transformIndex = (super.currentObject[19] == 0) ? 0 : 4;
	
    GameCanvas.drawRegion(22, 0, super.currentObject[5] % 3 * 32, 32, 32, GameCanvas.transforms[transformIndex], super.currentObject[2], super.currentObject[3]);
}

private void drawSideGauges() {
    int transformIndex = 0;
    int offset = 0;

    if (super.currentObject[19] == 1) {
        transformIndex = 4;
    } else if (super.currentObject[19] == 2) {
        transformIndex = 2;
    }

    if (super.currentObject[19] == 0) {
        GameCanvas.drawRegion(26, 24, 0, 8, 16, GameCanvas.transforms[transformIndex], super.currentObject[2] + 1 - 3 + 3 - 2, super.currentObject[3] - 8 + 52 + 8 + 4 - 8);
        GameCanvas.drawRegion(26, 24, 16, 8, 16, GameCanvas.transforms[transformIndex], super.currentObject[2] + 1 - 3 + 3 - 2 + 8, super.currentObject[3] - 8 + 52 + 8 + 4 - 8);
    } else if (super.currentObject[19] == 1) {
        GameCanvas.drawRegion(26, 24, 0, 8, 16, GameCanvas.transforms[transformIndex], super.currentObject[2] + 1 - 3 + 3 - 2 + 2, super.currentObject[3] - 8 + 52 + 8 + 4 - 8);
        GameCanvas.drawRegion(26, 24, 16, 8, 16, GameCanvas.transforms[transformIndex], super.currentObject[2] + 1 - 3 + 3 - 2 + 2 - 8, super.currentObject[3] - 8 + 52 + 8 + 4 - 8);
    }
	
	// number of segments shown, rising and falling over a 30-step cycle
	int segments = super.currentObject[5] / 4;
	// currentObject[5] / 4 runs a 30-step cycle. Steps 0-5 show 0-5 segments, 6-20 hold 5, 21-25 fall from
	// 4 to 0, and 26-29 show none. For example, currentObject[5] = 90 gives step 22 and 3 segments. A
	// negative currentObject[5] leaves the count below zero, so nothing is drawn.
	if (segments % 30 < 6) {
		segments %= 30;
	} else {
		if ((segments % 30 > 20) && (segments % 30 <= 25)) {
			// (segments - 20) % 30 equals the cycle step minus 20 here, so the full count need not
			// be reduced first.
			segments = 5 - (segments - 20) % 30;
		} else {
			if (segments % 30 >= 25) {
				segments = 0;
			} else {
				segments = 5;
			}
		}
	}
	
    for (int j = 0; j < segments; j++) {
        // Segments are drawn from index 4 downward. offset accumulates each step, so the bar grows
        // upward, or downward when currentObject[19] is 2.
        offset += GameCanvas.stepHeight[4 - j] - GameCanvas.slotOffset[4 - j];
        if (super.currentObject[19] != 2)
            GameCanvas.drawRegion(26, 0, GameCanvas.segmentX[4 - j], 24, GameCanvas.segmentHeight[4 - j], GameCanvas.transforms[GameCanvas.barTransformIndex[super.currentObject[19]][super.frameCounter / 2 % 2]], super.currentObject[2] - 10 + 3 + 7, super.currentObject[3] - 8 + 52 - offset + 5);
        else
            GameCanvas.drawRegion(26, 0, GameCanvas.segmentX[4 - j], 24, GameCanvas.segmentHeight[4 - j], GameCanvas.transforms[GameCanvas.barTransformIndex[super.currentObject[19]][super.frameCounter / 2 % 2]], super.currentObject[2] - 10 - 2 + 1 + 12, super.currentObject[3] - 8 - 52 + offset + 18);
    }

    if (super.currentObject[19] == 2) {
        GameCanvas.drawRegion(26, 24, 32, 8, 16, GameCanvas.transforms[transformIndex], super.currentObject[2] + 4 + 2, super.currentObject[3] - 54 + 8 - 8 + 5);
        GameCanvas.drawRegion(26, 24, 48, 8, 16, GameCanvas.transforms[transformIndex], super.currentObject[2] - 8 + 4 + 2, super.currentObject[3] - 54 + 8 - 8 + 5);
    }
}

private void drawCornerPanel() {
    GameCanvas.drawRegion(28, 0, 0, 96, 96, GameCanvas.transforms[0], super.currentObject[2], super.currentObject[3]);

    int transform;
	
    // Values 2-7 select transforms 3, 2 and 1 in pairs; anything else passes 0 as is.
    switch (super.currentObject[15] >> 1) {
        case 1:
            transform = GameCanvas.transforms[3];
            break;
        case 2:
            transform = GameCanvas.transforms[2];
            break;
        case 3:
            transform = GameCanvas.transforms[1];
            break;
        default:
			transform = 0;
			break;
    }

    // Even currentObject[15] draws the smaller piece shifted one pixel up and left; odd draws the full 48
    // by 48 piece.
    if (super.currentObject[15] % 2 == 0) {
        GameCanvas.drawRegion(28, 25, 96, 48, 40, transform, super.currentObject[2] + super.currentObject[10] - 1, super.currentObject[3] + super.currentObject[11] - 1, 20);
    } else {
        GameCanvas.drawRegion(28, 24, 136, 48, 48, transform, super.currentObject[2] + super.currentObject[10], super.currentObject[3] + super.currentObject[11], 20);
    }
}

private void drawTopRail() {
    // Ten middle pieces cover x - 80 to x + 64, with caps at x - 96 and, mirrored, at x + 80: 192
    // pixels in all.
    for (int j = 1; j < 11; j++)
        GameCanvas.drawRegion(29, 0, 48, 16, 48, GameCanvas.transforms[0], super.currentObject[2] - 96 + j * 16, super.currentObject[3] - 24, 20);
	GameCanvas.drawRegion(29, 0, 0, 16, 48, GameCanvas.transforms[0], super.currentObject[2] - 96, super.currentObject[3] - 24, 20);
	GameCanvas.drawRegion(29, 0, 0, 16, 48, GameCanvas.transforms[4], super.currentObject[2] - 96 + 176, super.currentObject[3] - 24, 20);
}

private void drawPortalBars() {
    int transformIndex = 0;
	int gap = 0;
	
	// A non-zero currentObject[19] mirrors the pieces and swaps the halves: the left half moves to x and
	// the right to x - 8.
	transformIndex = (super.currentObject[19] == 0) ? 0 : 4;
	gap = super.currentObject[19] == 0 ? 0 : 8;

    // currentObject[10] * 8 spreads the upper and lower pieces apart; currentObject[15] and currentObject[5] pick each
    // half's 64-pixel animation row.
    GameCanvas.drawRegion(30, 0, super.currentObject[15] % 4 * 64, 8, 32, GameCanvas.transforms[transformIndex], super.currentObject[2] - 8 + gap, super.currentObject[3] - 32 - super.currentObject[10] * 8, 20);
    GameCanvas.drawRegion(30, 0, 32 + super.currentObject[15] % 4 * 64, 8, 32, GameCanvas.transforms[transformIndex], super.currentObject[2] - 8 + gap, super.currentObject[3] + super.currentObject[10] * 8, 20);

    GameCanvas.drawRegion(30, 8, super.currentObject[5] % 4 * 64, 8, 32, GameCanvas.transforms[transformIndex], super.currentObject[2] - gap, super.currentObject[3] - 32 - super.currentObject[10] * 8, 20);
    GameCanvas.drawRegion(30, 8, 32 + super.currentObject[5] % 4 * 64, 8, 32, GameCanvas.transforms[transformIndex], super.currentObject[2] - gap, super.currentObject[3] + super.currentObject[10] * 8, 20);
}

private void drawPulseGlow() {
    int pulse = 16;
    int row = 0;
	
	int pulsePhase = super.currentObject[5] - super.currentObject[4] / 2;
	
	// Adding 256 keeps the remainder non-negative while currentObject[5] - currentObject[4] / 2 stays above -256;
	// pulsePhase is then 0-127.
	pulsePhase = (pulsePhase + 256) % 128;
	
	if(pulsePhase < 128){
		
		// Pulse rises 0-15 over phases 0-15, holds 16 up to 64, falls 15 to 1 over 65-79 and is
		// hidden from 80. Phase 0 also draws nothing, since pulse must be positive.
		if (pulsePhase < 16) {
			pulse = pulsePhase;
		} else {
			if ((pulsePhase > 64) && (pulsePhase < 80)) {
				pulse = 80 - pulsePhase;
			} else {
				if (pulsePhase >= 80) {
					pulse = -1;
				}
			}
		}

		if (pulse > 0) {

			row = 0;

			// Smaller pulses pick later rows: pulse 3 gives row 2, pulse 6 row 1, pulse 10 row 0.
			if (pulse <= 4) {
				row = 2;
			} else {
				if (pulse <= 8) {
					row = 1;
				}
			}

			GameCanvas.drawRegion(31, 0, row * 32, 32, 32, GameCanvas.transforms[0], super.currentObject[2] - 16, super.currentObject[3] + 8 - 16, 20);
		}
	}
}

private void drawBackdrop() {
    // 203 is tested before the >= 128 branch, so it never takes the two-half layout.
    if (super.currentObject[4] == 203) {
        GameCanvas.drawRegion(32, 0, 0, 256, 32, GameCanvas.transforms[0], super.currentObject[2], super.currentObject[3] - 64 + 16);
        for (int i = 0; i < 3; i++) {
            for (int j = 2 - i; j >= 0; j--) {
                // Column i holds 3 - i tiles. Its lowest tile (j = 2 - i) uses the picture at 288,
                // the rest the one at 256.
                if (j != 2 - i) {
                    GameCanvas.drawRegion(32, 256, 0, 32, 32, GameCanvas.transforms[0], super.currentObject[2] + 64 * i - 128 + 16, super.currentObject[3] - 64 + 16 + 32 + j * 32);
                } else {
                    GameCanvas.drawRegion(32, 288, 0, 32, 32, GameCanvas.transforms[0], super.currentObject[2] + 64 * i - 128 + 16, super.currentObject[3] - 64 + 16 + 32 + j * 32);
                }
            }
        }
    } else if (super.currentObject[4] == 64) {
        // nothing is drawn for this type
    } else if (super.currentObject[4] >= 128) {
        GameCanvas.drawRegion(32, 0, 64, 64, 24, GameCanvas.transforms[0], super.currentObject[2] - 64, super.currentObject[3] - 12, 20);
        GameCanvas.drawRegion(32, 0, 64, 64, 24, GameCanvas.transforms[4], super.currentObject[2], super.currentObject[3] - 12, 20);
    } else {
        GameCanvas.drawRegion(32, 0, 0, 56, 64, GameCanvas.transforms[6], super.currentObject[2], super.currentObject[3]);
    }
}	




	private void drawPlayerFrame()
	{

		int transformIndex = 0;
		int mirrorY = 1;

		if (currentObject[19] == 2) {
			transformIndex = 2;
			mirrorY = -1;
		}

		// frameCounter % 3 * 8 cycles the source through 0, 8 and 16 for a three-frame loop. mirrorY flips the
		// vertical offsets.
		drawRegion(33, 0, 88 + frameCounter % 3 * 8, 16, 8, transforms[transformIndex], currentObject[2], currentObject[3] + mirrorY*20);

		drawRegion(33, 0, 0, 16, 16, transforms[transformIndex], currentObject[2], currentObject[3] + mirrorY*8);

		if (currentObject[5] == 1 || currentObject[5] == 2)
			drawRegion(33, 0, 40, 16, 16, transforms[transformIndex], currentObject[2], currentObject[3] - mirrorY*4 + mirrorY*4);
		else
			drawRegion(33, 0, 16 + frameCounter % 3 * 8, 16, 8, transforms[transformIndex], currentObject[2], currentObject[3] + mirrorY*-4);

		if (currentObject[5] >= 2)
		{
			for (int i = 0; i <=1; i++)
			{
				// slotGrid and spriteSlots are indexed from currentObject[5]-2, so this needs currentObject[5] of at
				// least 2.
				if (slotGrid[currentObject[5] - 2][i] == 0) continue;

				// pieces to the right
				drawRegion(33, 0, 72, 16, 16, transforms[spriteSlots[currentObject[5] - 2][0]], currentObject[2] + 16 + i*32, currentObject[3] + mirrorY*-4);
				drawRegion(33, 0, 56, 16, 16, transforms[spriteSlots[currentObject[5] - 2][0]], currentObject[2] + 32 + i*32, currentObject[3] + mirrorY*-4);

				// pieces to the left
				drawRegion(33, 0, 72, 16, 16, transforms[spriteSlots[currentObject[5] - 2][1]], currentObject[2] - 16 - i*32, currentObject[3] + mirrorY*-4);
				drawRegion(33, 0, 56, 16, 16, transforms[spriteSlots[currentObject[5] - 2][1]], currentObject[2] - 32 - i*32, currentObject[3] + mirrorY*-4);
			}
		}	
	}

	private void drawTrackSegments()
	{
		int totalLength = 0;

		/*
		 * calculate how many pixels we can go in total
		 */
		segmentLengths[0] = 0;
		// Each segment counts as its longer axis, not its true length: (0,0) to (30,10) adds 30.
		// segmentLengths[i+1] is the running total, so at most 49 points fit in the 50 slots.
		for (int i = 0; i < pathPoints[currentObject[4] - 128].length / 2; i++)
		{
			for (int j = 0; j < 2; j++)
			{
				segStart[j] = 0;
				segEnd[j] = 0;
			}

			// this segment
			segStart[0] = pathPoints[currentObject[4] - 128][i*2 + 0];
			segStart[1] = pathPoints[currentObject[4] - 128][i*2 + 1];

			// the next segment (cyclic)
			segEnd[0] = pathPoints[currentObject[4] - 128][((i+1)%(pathPoints[currentObject[4] - 128].length/2))*2 + 0];
			segEnd[1] = pathPoints[currentObject[4] - 128][((i+1)%(pathPoints[currentObject[4] - 128].length/2))*2 + 1];

			// add the length of the x or y coordinate
			if (Math.abs(segStart[0] - segEnd[0]) < Math.abs(segStart[1] - segEnd[1]))
				totalLength += Math.abs(segStart[1] - segEnd[1]);
			else
				totalLength += Math.abs(segStart[0] - segEnd[0]);

			// cumulative length up to the end of segment i
			segmentLengths[i+1] = totalLength;
		}

		/*
		 * find how many objects we can place
		 */
		int objectCount = totalLength / 69;

		int transform = 0;

		// Objects sit 69 pixels apart along the loop. When totalLength is under 69, no object is
		// placed and the modulo by totalLength never runs.
		for (int i = 0; i < objectCount; i++)
		{
			// calculate where this object should be placed
			int pos = (i*69+frameCounter) % totalLength;

			// find the segment
			for (int seg = 0; seg<pathPoints[currentObject[4] - 128].length/2; seg++)
			{
				// The totals only grow, so the first segment whose end total exceeds pos holds it.
				// Zero-length segments are never chosen while pos is not negative, which keeps the
				// divisions below from hitting zero.
				if (pos >= segmentLengths[seg+1]) continue;

				// offset back from the end of the segment (negative)
				int offset = pos - segmentLengths[seg+1];

				// initialize the track segment (again)
				for (int j = 0; j < 2; j++)
				{
					segStart[j] = 0;
					segEnd[j] = 0;
				}

				// this segment
				segStart[0] = pathPoints[currentObject[4] - 128][seg*2 + 0];
				segStart[1] = pathPoints[currentObject[4] - 128][seg*2 + 1];

				// the next segment (cyclic)
				segEnd[0] = pathPoints[currentObject[4] - 128][((seg+1)%(pathPoints[currentObject[4] - 128].length/2))*2 + 0];
				segEnd[1] = pathPoints[currentObject[4] - 128][((seg+1)%(pathPoints[currentObject[4] - 128].length/2))*2 + 1];

				// final x, y for the object
				int x, y;
				// Walk back from segEnd by |offset| on the longer axis and scale the shorter axis
				// to match. From (0,0) to (10,40) with offset -20 this gives x = 5 and y = 20.
				// (d)/|d| is always ±1.
				if (Math.abs(segStart[0]-segEnd[0]) < Math.abs(segStart[1]-segEnd[1]))
				{
					x = segEnd[0] + (segEnd[0]-segStart[0])*offset/Math.abs(segEnd[1]-segStart[1]);
					y = segEnd[1] + offset*((segEnd[1]-segStart[1])/Math.abs(segEnd[1]-segStart[1]));
				} else {
					x = segEnd[0] + offset*((segEnd[0]-segStart[0])/Math.abs(segEnd[0]-segStart[0]));
					y = segEnd[1] + (segEnd[1]-segStart[1])*offset/Math.abs(segEnd[0]-segStart[0]);
				}

				/*
				 * draw the grass object
				 */
				if (seg != 0 && seg != 3)
				{
					// This is the distance from point 1 along the path: vertical on segment 1,
					// then segment 1's height plus horizontal distance. The band runs 0..7; a
					// distance of 10 gives 10/4+1 = 3. Reading index 5 needs at least three
					// points.
					int band = ((
						seg == 1 ? Math.abs(pathPoints[currentObject[4] - 128][3]-y) : Math.abs(pathPoints[currentObject[4] - 128][3]-pathPoints[currentObject[4] - 128][5]) + Math.abs(pathPoints[currentObject[4] - 128][2]-x)
					)/4 + 1)%8;

					// band/2 picks the transform and band parity picks the short or tall region, so
					// band 3 draws transforms[1] tall.
					switch (band / 2)
					{
						case 1: transform = transforms[1]; break;
						case 2: transform = transforms[2]; break;
						case 3: transform = transforms[3]; break;
						default: transform = 0; break;
					}

					if (band % 2 == 0)
						drawRegion(34, 0, 1, 32, 14, transform, x, y);
					else
						drawRegion(34, 0, 17, 32, 30, transform, x, y);
				} else
					drawRegion(34, 0, 1, 32, 14, 0, x, y);

				// Stop after the first matching segment so each object is drawn once.
				break;
			}
		}
	}

	private void drawCornerTiles()
	{
		if (currentObject[10] == 0) return;

		drawSubImage(35, 0, currentObject[15]*32, 32, 32, transforms[0], currentObject[2] - 32, currentObject[3] - 32);
		drawSubImage(35, 0, currentObject[15]*32, 32, 32, transforms[1], currentObject[2], currentObject[3] - 32);
		drawSubImage(35, 0, currentObject[15]*32, 32, 32, transforms[3], currentObject[2] - 32, currentObject[3]);
		drawSubImage(35, 0, currentObject[15]*32, 32, 32, transforms[2], currentObject[2], currentObject[3]);

		if (currentObject[4] != 3)
			drawSubImage(35, 32, 0, 8, 64, transforms[0], currentObject[2] - 4, currentObject[3] - 62);
	}

	private void drawStatusIcon()
	{
		if (super.dead || super.hidden) return;

		// The angle grows 22 degrees per step in integers (45 at currentObject[5] = 2). The /100 undoes
		// sinScaled's scale.
		if (currentObject[5] == 0)
			drawRegion(36, 0, 16, 16, 16, transforms[4], currentObject[2], currentObject[3] - 32 - 4);
		else
			drawRegion(36, 0, 0, 16, 16, transforms[4],
				currentObject[2] - (sin(90*currentObject[5]/4) * 8)/100,
				currentObject[3] - 24 + (cos(90*currentObject[5]/4) * 8)/100 - 4
			);

		drawRegion(36, 0, 32, 16, 48, transforms[4], currentObject[2], currentObject[3] - 4);
	}

	private void drawBoxAndIcon()
	{
		// safety check
		if (sprites[42] == null) return;

		// make sure we do not go out-of-bounds
		if (currentObject[4] >= 7) return;

		int iconStride = 32;
		int yShift = 0;

		// Type code 8 halves the icon stride and moves the sprite down 8.
		if (typeCodes[currentObject[4]] == 8) {
			iconStride = 16;
			yShift = 8;
		}

		if (currentObject[5] != 0 && currentObject[7] < 60)
		{
			// make sure we do not go out-of-bounds
			if (currentObject[5] >= 7) return;

			// calculate the offset
			int offset;if ((offset = currentObject[7]) >= 48) offset = 48;

			// The rise is capped at 48 pixels.
			drawRegion(42, 8, (typeCodes[currentObject[5]] * iconStride) + 7, 16, 14, transforms[0], currentObject[2], currentObject[3] - offset);
		}

		// shift the sprite for the type
		int srcY = 256, srcH = 16;

		// animate only when the type code is not 8
		if (typeCodes[currentObject[4]] != 8)
		{
			srcH = 32;
			// On even frames the frame comes from the type code. On odd frames (frameCounter % 6) / 2 is 0, 1 or
			// 2, giving srcY = 160, 192 or 224.
			if (frameCounter % 2 == 0) {
				int type;
				if ((type = typeCodes[currentObject[4]]) == 3)
					System.err.println("type: "+type);
				srcY = srcH * type;
			}else
				srcY = 32 * (5 + (frameCounter % 6)/2);
		}

		drawRegion(42, 0, srcY, 32, srcH, transforms[0], currentObject[2], currentObject[3] + yShift);
	}

	private void drawItemBox()
	{
		drawBoxAndIcon();
	}

	private void drawGoalSign()
	{

		int srcY = 0;

		// Past 22 steps the frames start 48 pixels lower.
		if (currentObject[10]/3 > 22)
			srcY = 48;

		if (currentObject[5] != 2)
			drawRegion(44, 0, srcY + (currentObject[10]/3)%4*48, 48, 48, 0, currentObject[2], currentObject[3] + 10);
		else
			drawRegion(44, 0, 192, 48, 48, 0, currentObject[2], currentObject[3] + 10);

		if (currentObject[5] == 1)
			drawRegion(0, 16, (currentObject[10]/4)%4*16, 16, 16, sparkleTransforms[(currentObject[10]/2)%4],
				currentObject[2] + offsetXs[(currentObject[10]/4)%10] - 32,
				currentObject[3] + 10 + offsetYs[(currentObject[10]/4)%10] - 32
			);
	}

	private void drawBanner()
	{
		int srcX = 0;
		int srcW = sprites[45].getWidth();
		int srcY = 0;

		// select different banner
		if (currentObject[4] == 0 || currentObject[4] == 3)
			srcY = 0;
		else if (currentObject[4] == 1)
			srcY = 4*12;
		else
			srcY = 2*12;

		if (currentObject[5] == 1)
			drawRegion(45, srcX, srcY, srcW, 24, 0, currentObject[2], currentObject[3]);
	}

	private void drawBannerOverlay()
	{
		drawBanner();
	}

	private void drawCapsule()
	{
		if (currentObject[4] == 1)
		{
			if (currentObject[5] < 2)
			{
				drawRegion(55, 24*(frameCounter%2), 96, 24, 16, transforms[0], currentObject[2], currentObject[3]);
				drawRegion(55, 0, 0, 64, 64, transforms[0], currentObject[8], currentObject[9] + 37);
			}else
				drawRegion(55, 0, 64, 64, 32, transforms[0], currentObject[8], currentObject[9] + 16 + 37);
		}
	}

	private void setDirectionVector(int degrees, int xSlot, int ySlot)
	{
		// fold negative angles and a full turn into range
		if (degrees < 0) degrees += 360;
		// An angle of 360 or more is folded into 0..359.
		if (degrees >= 360) degrees -= degrees/360*360;

		// sinTable covers 0..90 degrees; cosine is read as sin(90 - a). The x slot gets cosine and
		// the y slot gets sine, with signs set per quadrant.
		if (degrees <= 90) // 0-90
		{
			currentObject[xSlot] = sinTable[90 - (degrees - 0)];
			currentObject[ySlot] = sinTable[degrees - 0];
		}
		if (degrees > 90 && degrees <= 180) // 90-180
		{
			currentObject[xSlot] = -sinTable[90 - (180-degrees)];
			currentObject[ySlot] = sinTable[180 - degrees];
		}
		if (degrees > 180 && degrees <= 270) // 180-270
		{
			currentObject[xSlot] = -sinTable[90 - (degrees-180)];
			currentObject[ySlot] = -sinTable[degrees - 180];
		}
		if (degrees > 270 && degrees < 360) // 270-360
		{
			currentObject[xSlot] = sinTable[90 - (360 - degrees)];
			currentObject[ySlot] = -sinTable[360 - degrees];
		}
	}

	private void drawRotatingBar()
	{
		int linkCount = 0;
		int angleFactor = 0;
		int fixedY = 0;

		int elapsed = frameCounter - currentObject[5];

		// how many spokes
		if (currentObject[4] == 213 || currentObject[4] == 181 || currentObject[4] == 197 || currentObject[4] == 101 || currentObject[4] == 69 || currentObject[4] == 53)
			linkCount = 5;
		else if (currentObject[4] == 212 || currentObject[4] == 196 || currentObject[4] == 84 || currentObject[4] == 68 || currentObject[4] == 52)
			linkCount = 4;
		else if (currentObject[4] == 38)
			linkCount = 6;
		else if (currentObject[4] == 195)
			linkCount = 3;

		// how many total sections
		if (currentObject[4] == 181 || currentObject[4] == 101)
			angleFactor = 12;
		else if (currentObject[4] == 196 || currentObject[4] == 197 || currentObject[4] == 84 || currentObject[4] == 195)
			angleFactor = 10;
		else if (currentObject[4] == 213 || currentObject[4] == 212 || currentObject[4] == 69 || currentObject[4] == 68)
			angleFactor = 8;
		else if (currentObject[4] == 52 || currentObject[4] == 53)
			angleFactor = 6;
		else if (currentObject[4] == 38)
			angleFactor = 4;

		// The section count is halved, less two, to give the spread factor: 12 becomes 4, so the
		// direction repeats every 90 degrees and elapsed 10 yields (90-10)*4 = 320. 4 would give 0, so
		// the factor is held at 1 (what 6 gives), as 360 is divided by it.
		angleFactor = (angleFactor >> 1);
		angleFactor = Math.max(angleFactor - 2, 1);

		// set major line direction
		if (currentObject[4] == 69 || currentObject[4] == 84 || currentObject[4] == 101 || currentObject[4] == 38 || currentObject[4] == 68 || currentObject[4] == 52 || currentObject[4] == 53)
			setDirectionVector(360 - (360/angleFactor - elapsed % (360/angleFactor)) * angleFactor%360, 16, 17);
		else
			setDirectionVector((360/angleFactor - elapsed % (360/angleFactor)) * angleFactor, 16, 17);

		// This replaces the direction set above.
		if ((currentObject[4] == 84 || currentObject[19] == 1))
			setDirectionVector((elapsed % (360/angleFactor)) * angleFactor, 16, 17);

		// nothing is drawn in world 4
		if (worldNumber == 4) return;

		int i;

		// draw spokes
		for (i = 1; i < linkCount; i++)
			drawBar(
				currentObject[2] + ((i * currentObject[16] * 16) / 10000),
				currentObject[3] + ((i * currentObject[17] * 16) / 10000),
				60, 2, transforms[0]
			);

		// draw major line
		drawBar(currentObject[2], currentObject[3], 60, 4, transforms[0]);
		// After the loop, i equals the spoke count (at least 1), so the 3-wide bar sits one step
		// past the last spoke. A table value of 10000 moves i*16 pixels.
		drawBar(
			currentObject[2] + ((i * currentObject[16] * 16) / 10000),
			currentObject[3] + ((i * currentObject[17] * 16) / 10000),
			60, 3, transforms[0]
		);
	}

	private void drawMovingBlock()
	{
		int x = currentObject[2];
		int y = currentObject[3];

		if (currentObject[4] >= 240)
		{
			for (int i = 0; i < 4; i++)
				drawIcon(108, effectTransforms[0], x - 48 + i * 32, y, 3);

		} else if (currentObject[4] < 224)
		{
			if (currentObject[4] <= 2)
			{
				drawIcon(17, effectTransforms[0], x - 16, y - 16, 20);
			} else if (currentObject[4] == 19)
			{
				drawIcon(17, effectTransforms[0], x - 32, y - 32, 20);
				drawIcon(17, effectTransforms[0], x, y - 32, 20);
				drawIcon(17, effectTransforms[0], x - 32, y, 20);
				drawIcon(17, effectTransforms[0], x, y, 20);
			} else if (currentObject[4] <= 91 && currentObject[4] >= 88)
			{
				drawIcon(21, effectTransforms[0], x, y, 3);
			} else if (currentObject[4] == 160)
			{
				drawIcon(17, effectTransforms[0], x, y - 16, 3);
				drawIcon(17, effectTransforms[0], x, y + 16, 3);
			} else if (currentObject[4] == 55)
			{
				if (currentObject[8] == 7992 && currentObject[9] == 1353)
					return;

				drawIcon(107, effectTransforms[0], x, y, 3);
			}

		} else
		{
			drawIcon(107, effectTransforms[0], x, y, 3);

		}
	}

	private void drawLinkedPlatform()
	{
		// draw tile grid
		drawTileGrid();
	}

	private void drawTileGrid()
	{
		int topFrame;

		// This is a triangle wave 0,1,2,3,2,1 that steps every 4 ticks, so the top layer rises and
		// falls.
		topFrame = (frameCounter >> 2) % 6;
		if (topFrame > 3) topFrame = 6 - topFrame;

		if (currentObject[4] == 16)
		{
			int xOffset = 0;
			int rowY = 0;

			// Three rows 128 pixels apart scroll with currentObject[5] and wrap every 384 pixels.
			for (int k = 0; k < 3; k++)
			{
				// new line in grid
				rowY = currentObject[3] - ((currentObject[5] + 1) + 128*k)%(3*128);

				// draw tile grid repeater
				for (int i = 0; i < 5; i++)
				{
					for (int j = 0; j < 3; j++)
					{
						// Columns alternate between transforms[0] and transforms[4].
						drawSubImage(73, 16, j*8, 16, 8, transforms[0 + 4*(i%2)], currentObject[2] - 40 + 16*i, rowY - 8 + 8*j);
					}
					drawSubImage(73, 16, 24 + 8*topFrame, 16, 8, transforms[0 + 4*(i%2)], currentObject[2] - 40 + 16*i, rowY - 8 + 24);
				}
			}

		} else {

			for (int i = 0; i < 5; i++)
			{
				for (int j = 0; j < 3; j++)
					drawSubImage(73, 16, j*8, 16, 8, transforms[0 + 4*(i%2)], currentObject[2] - 40 + 16*i, currentObject[3] - 8 + 8*j);

				// draw animated top layer
				drawSubImage(73, 16, 24 + 8*topFrame, 16, 8, transforms[0 + 4*(i%2)], currentObject[2] - 40 + 16*i, currentObject[3] - 8 + 24);
			}
		}
	}

	private void drawMarker()
	{
		int transformIndex = 0;
		int shiftX = -25;

		// only drawn in world 3
		if (worldNumber != 3) return;

		if (currentObject[4] == 54)
		{
			transformIndex = 4;
			shiftX = 25;
		}

		drawRegion(75, 0, 0, 16, 32, transforms[transformIndex], currentObject[2] + shiftX, currentObject[3]);
	}



    private void drawAttackRange() {
        int image;
        int srcX;
        int srcY;
        int srcW;
        int srcH;
        int transformIndex;
        int drawX;
        int drawY;

        // currentObject[4] 2 draws the strip vertically, 0 draws it horizontally, and any other value
        // draws nothing. frameTable holds two entries per frame: a cell column and a length, both
        // in 8-px units.
        if (this.currentObject[4] == 2) {
            if (this.currentObject[19] == 0) {
                image = 80;
                srcX = 0;
                srcY = GameCanvas.frameTable[this.currentObject[5] * 2 + 0] * 8;
                srcW = 8;
                srcH = GameCanvas.frameTable[this.currentObject[5] * 2 + 1] * 8;
                transformIndex = 0;
                drawX = this.currentObject[2] - 4;
                // The bottom edge stays at y + 8, so the strip grows upward. For example, a length
                // of 3 (24 px) draws from y - 16.
                drawY = this.currentObject[3] - GameCanvas.frameTable[this.currentObject[5] * 2 + 1] * 8 + 8;
            } else {
                image = 80;
                srcX = 0;
                srcY = GameCanvas.frameTable[this.currentObject[5] * 2 + 0] * 8;
                srcW = 8;
                srcH = GameCanvas.frameTable[this.currentObject[5] * 2 + 1] * 8;
                transformIndex = 6;
                drawX = this.currentObject[2] - 4;
                // This case keeps the top edge at y - 8 and grows downward.
                drawY = this.currentObject[3] - 8;
            }
        } else {
            if (this.currentObject[4] != 0) {
                return;
            }

            if (this.currentObject[19] == 0) {
                image = 80;
                srcX = 0;
                srcY = GameCanvas.frameTable[this.currentObject[5] * 2 + 0] * 8;
                srcW = 8;
                srcH = GameCanvas.frameTable[this.currentObject[5] * 2 + 1] * 8;
                transformIndex = 1;
                drawX = this.currentObject[2];
                drawX = drawX - 8;
                drawY = this.currentObject[3] - 4;
            } else {
                image = 80;
                srcX = 0;
                srcY = GameCanvas.frameTable[this.currentObject[5] * 2 + 0] * 8;
                srcW = 8;
                srcH = GameCanvas.frameTable[this.currentObject[5] * 2 + 1] * 8;
                transformIndex = 3;
                drawX = this.currentObject[2] + 8;
                // The right edge is fixed at x + 8, so the strip extends leftward as its length
                // grows.
                drawX = drawX - GameCanvas.frameTable[this.currentObject[5] * 2 + 1] * 8;
                drawY = this.currentObject[3] - 4;
            }
        }

        GameCanvas.drawRegion(image, srcX, srcY, srcW, srcH,
                GameCanvas.transforms[transformIndex], drawX, drawY, 20);
    }

    private void drawBlock() {
        // Expects currentObject[19] to be 0 or 1: 0 picks transforms[4] and 1 picks transforms[0].
        GameCanvas.drawRegion(82, 0, 0, 32, 32,
                GameCanvas.transforms[4 - this.currentObject[19] * 4], this.currentObject[2], this.currentObject[3]);
    }

    private void drawSolidBlock() {
        int image;
        int srcX;
        int srcY;
        int srcW;
        int srcH;

        // Types 1, 39 and all others draw the same 32-px cell from different sheets. Only type 19
        // uses a 64x24 region at 0,0.
        if (this.currentObject[4] == 1)
            image = 108;
        else if (this.currentObject[4] == 39)
            image = 105;
        else {
            if (this.currentObject[4] == 19) {
                image = 106;
                srcX = 0;
                srcY = 0;
                srcW = 64;
                srcH = 24;

                GameCanvas.drawRegion(image, srcX, srcY, srcW, srcH,
                        GameCanvas.transforms[0], this.currentObject[2], this.currentObject[3]);

                return;
            }

            image = 83;
        }

        srcX = 0;
        srcY = 0;
        srcW = 32;
        srcH = 32;

        GameCanvas.drawRegion(image, srcX, srcY, srcW, srcH,
                GameCanvas.transforms[0], this.currentObject[2], this.currentObject[3]);
    }

    private void drawAlongPath() {
        int i, j;

        if (this.currentObject[4] != 127) {
            int r, s, t, v, w, x;
            int totalLength, posX, posY;

            totalLength = 0;

            // Cumulative length of the closed path up to each corner point
            this.segmentLengths[0] = 0;
            // The path is closed: the modulo joins the last corner back to corner 0.
            // segmentLengths has 50 entries, so a path holds at most 49 corners.
            for (i = 0; i < GameCanvas.pathPoints[this.currentObject[4] - 128].length / 2; i++) {
                for (j = 0; j < 2; j++) {
                    this.segStart[j] = 0;
                    this.segEnd[j] = 0;
                }

                this.segStart[0] = GameCanvas.pathPoints[this.currentObject[4] - 128][i * 2 + 0];
                this.segStart[1] = GameCanvas.pathPoints[this.currentObject[4] - 128][i * 2 + 1];
                this.segEnd[0] = GameCanvas.pathPoints[this.currentObject[4] - 128][
                        ((i + 1) % (GameCanvas.pathPoints[this.currentObject[4] - 128].length / 2)) * 2
                                + 0];
                this.segEnd[1] = GameCanvas.pathPoints[this.currentObject[4] - 128][
                        ((i + 1) % (GameCanvas.pathPoints[this.currentObject[4] - 128].length / 2)) * 2
                                + 1];

                // A segment's length is the larger of its x and y spans, not the straight-line
                // distance.
                if (Math.abs(this.segStart[0] - this.segEnd[0]) < Math.abs(this.segStart[1] - this.segEnd[1]))
                    s = totalLength + Math.abs(this.segStart[1] - this.segEnd[1]);
                else
                    s = totalLength + Math.abs(this.segStart[0] - this.segEnd[0]);

                totalLength = s;

                this.segmentLengths[i + 1] = totalLength;
            }

            // One sprite is drawn every 132 units and the remainder is dropped. A path shorter
            // than 132 draws nothing, which also keeps the modulo below from dividing by zero.
            t = totalLength / 132;

            r = posX = posY = w = x = v = 0;

            for (i = 0; i < t; i++) {
                s = (i * 132 + this.frameCounter) % totalLength;

                if (this.switchUsed[14] && this.worldNumber == 1) {
                    if (this.stageNumber == 2) {
                        // This mirrors the position so the loop runs backwards. s = 0 would give
                        // totalLength, which is out of range, so it maps back to 0.
                        r = totalLength - s;

                        if (r == totalLength)
                            r = 0;

                        s = r;
                    }
                }

                for (j = 0; j < GameCanvas.pathPoints[this.currentObject[4] - 128].length / 2; j++) {
                    if (s < this.segmentLengths[j + 1]) {
                        // w is negative: the distance back from this segment's end corner. A
                        // segment of zero length is never picked, because s would have to be both
                        // at least and below the same cumulative value, so the divisions below
                        // never get a zero span.
                        w = s - this.segmentLengths[j + 1];

                        for (x = 0; x < 2; x++) {
                            this.segStart[x] = 0;
                            this.segEnd[x] = 0;
                        }

                        this.segStart[0] = GameCanvas.pathPoints[this.currentObject[4] - 128][j * 2 + 0];
                        this.segStart[1] = GameCanvas.pathPoints[this.currentObject[4] - 128][j * 2 + 1];
                        this.segEnd[0] = GameCanvas.pathPoints[this.currentObject[4] - 128][
                                ((j + 1) % (GameCanvas.pathPoints[this.currentObject[4] - 128].length / 2)) * 2
                                        + 0];
                        this.segEnd[1] = GameCanvas.pathPoints[this.currentObject[4] - 128][
                                ((j + 1) % (GameCanvas.pathPoints[this.currentObject[4] - 128].length / 2)) * 2
                                        + 1];

                        // The major axis steps by w in the sign of its delta, since a delta
                        // divided by its own absolute value is ±1. The minor axis scales by w over
                        // the major span. Example: start (0,0), end (40,10), cumulative 0 to 40
                        // and s = 10 give w = -30, x = 40 - 30 = 10, y = 10 + 10*(-30)/40 = 10 - 7
                        // = 3 after truncation.
                        if (Math.abs(this.segStart[0] - this.segEnd[0]) < Math.abs(this.segStart[1] - this.segEnd[1])) {
                            posX = this.segEnd[0] + (this.segEnd[0] - this.segStart[0]) * w / Math.abs(this.segEnd[1] - this.segStart[1]);
                            posY = this.segEnd[1] + w * ((this.segEnd[1] - this.segStart[1]) / Math.abs(this.segEnd[1] - this.segStart[1]));
                        } else {
                            posX = this.segEnd[0] + w * ((this.segEnd[0] - this.segStart[0]) / Math.abs(this.segEnd[0] - this.segStart[0]));
                            posY = this.segEnd[1] + (this.segEnd[1] - this.segStart[1]) * w / Math.abs(this.segEnd[0] - this.segStart[0]);
                        }

                        // The 32x16 cell is shifted by half its size so it is centred on the path
                        // point.
                        GameCanvas.drawRegion(88, 0, 128, 32, 16,
                                GameCanvas.transforms[0], posX - 16, posY - 8, 20);

                        break;
                    }
                }
            }
        }

        if (this.currentObject[4] == 127) {
            int image;
            int srcX;
            int srcY;

            if (this.switchUsed[14] && this.worldNumber == 1 && this.stageNumber == 2) {
                image = 88;
                srcX = 0;
                srcY = 32 * 3;
                // In this mode the four 32-px frames run in reverse: 96, 64, 32, 0.
                srcY -= 32 * (this.animationTick % 4);
            } else {
                image = 88;
                srcX = 0;
                srcY = 32 * (this.animationTick % 4);
            }

            GameCanvas.drawRegion(image, srcX, srcY, 32, 32,
                    GameCanvas.transforms[0], this.currentObject[2], this.currentObject[3]);
        }
    }

    private void drawTimerBar() {
        int offset = 0;

        // From 300 on, the second cell is used, drawn 4 px further left.
        if (this.currentObject[10] >= 300)
            offset = 1;

        GameCanvas.drawRegion(91, 0, offset * 64, (offset + 1) * 8, 64,
                GameCanvas.transforms[0], this.currentObject[2] - offset * 4, this.currentObject[3]);
    }

    private void updateSpring() {
        int side;
        int halfW = 16;
        int halfH = 8;

        if (this.currentObject[4] == 16
                || this.currentObject[4] == 18) {
            halfW = 8;
            halfH = 16;
        }

        if (this.currentObject[5] > 0) {
            this.currentObject[5]++;

            // Once started, the counter runs from 1 to 6 and then returns to 0.
            if (this.currentObject[5] > 6)
                this.currentObject[5] = 0;
        }

        if ((side = GameCanvas.checkPlayerCollision(this.currentObject[2], this.currentObject[3], this.currentObject[2], this.currentObject[3], halfW, halfH)) >= 0) {
            int speed = 256 * 16;
            // currentObject[4] packs two fields: /16 gives the behaviour and %16 the sprite type. Type 2
            // pushes with 10 instead of 16 whole units.
            int orientation = (this.currentObject[4] / 16);
            int springKind = (this.currentObject[4] % 16);

            if (springKind == 2)
                speed = 256 * 10;

            // These smaller sizes are set after the collision test. They change only where the
            // player is pushed out, not what counts as a hit.
            if (orientation == 1)
                halfW = 7;
            else
                halfH = 7;

            if (side == 0 || side == 4) {
                // Shift binds looser than minus, so this is (y - halfH) << 8, in the player's
                // 8-bit fractional units.
                GameCanvas.playerState[1] = this.currentObject[3] - halfH << 8;

                if (orientation != 0) {
                    setHeroPlatform(this.currentObject[22]);
                } else {
                    // Standing contact advances currentObject[5] twice per update, here and at the top of
                    // the method, as 0, 1, 3, 5. It reads 4 at this check on the third consecutive
                    // update of contact, and the launch happens then.
                    if (this.currentObject[5] == 4) {
                        GameCanvas.playerState[1] = this.currentObject[3] - 8 << 8;
                        GameCanvas.jumping = true;
                        GameCanvas.grounded = false;
                        GameCanvas.bounceJump = true;
                        GameCanvas.crouching = false;

                        this.jumpHoldTime = 0;
                        GameCanvas.playerState[5] = GameCanvas.speedPercent(0) * speed / 100;
                    }

                    this.currentObject[5]++;
                }
            } else if (side == 1) {
                GameCanvas.playerState[0] = this.currentObject[2] - halfW - 12 - 1 << 8;
                GameCanvas.playerState[10] = 0;
                GameCanvas.playerState[13] = 0;
                GameCanvas.playerState[14] = 0;

                if (orientation == 1 && this.currentObject[19] == 1) {
                    this.controlLockTimer = 15;
                    GameCanvas.playerState[10] = -speed;
                    GameCanvas.playerState[12] = 1;
                    GameCanvas.playerState[13] = 1;
                    GameCanvas.playerState[14] = 1;

                    this.currentObject[5]++;
                }
            } else if (side == 2) {
                pushHeroAside(0, halfW);

                GameCanvas.playerState[13] = 0;
                GameCanvas.playerState[14] = 0;

                if (orientation == 1 && this.currentObject[19] == 0) {
                    this.controlLockTimer = 15;
                    GameCanvas.playerState[10] = speed;
                    GameCanvas.playerState[12] = 0;
                    GameCanvas.playerState[13] = 2;
                    GameCanvas.playerState[14] = 2;

                    this.currentObject[5]++;
                }
            } else if (side == 3) {
                if (orientation == 2) {
                    if (this.currentObject[19] == 2) {
                        GameCanvas.playerState[5] = speed;
                        GameCanvas.jumping = true;
                        this.controlLockTimer = 30;
                    }

                    // This counts any orientation-2 contact of this kind. Only currentObject[19] == 2 also
                    // launches the player.
                    this.currentObject[5]++;
                }

                GameCanvas.playerState[1] = this.currentObject[3] + halfH + 12 + 12 + 1 << 8;
            }
        }

        if (this.heroOnObject) {
            if (this.heroObjectIndex == this.currentObject[20]) {
                // The standing state is released only when the player stands on this actor and the
                // result is not 0. That covers no contact (negative), 1, 2, 3 and 4.
                if (side != 0)
                    this.heroOnObject = false;
            }
        }
    }

    private void updateSpringChain() {

        int i;
        int direction = 1;
        int x1, x2, y1, y2;

        if (this.currentObject[19] == 0)
            direction = -1;

        // The actor is skipped only when it is far away on both axes at once. Being far on one
        // axis alone still updates it.
        if (Math.abs(this.currentObject[2] - GameCanvas.getViewX()) > 240
                && Math.abs(this.currentObject[3] - GameCanvas.getViewY()) > 168) {
            return;
        }

        this.currentObject[5]++;

        if (GameCanvas.isOutOfRange(this.currentObject[2], this.currentObject[3])) {
            // State 0 falls to default on the next update, which rebuilds the chain from the
            // actor's position.
            this.currentObject[18] = 0;
            return;
        }

        // Four links, each stored as (x, y, direction) with 8 fractional bits
        if (this.currentObject[18] == 3 || this.currentObject[18] == 4) {
            for (i = 0; i < 4; i++) {
                x1 = this.currentObject[6 + i * 3];
                y1 = this.currentObject[6 + i * 3 + 1];
                x2 = this.currentObject[6 + i * 3 + 2];
                y2 = (x2 == -1) ? 0 : 1;

                if (hitsWall(x1 >> 8, y1 >> 8, 8, 8, y2)) {
                    this.currentObject[6 + i * 3 + 2] = (this.currentObject[6 + i * 3 + 2] == 1) ? -1 : 1;
                }
            }
        }

        // The cases fall through on purpose. Default sets state 1, and state 1 lays out the links
        // and continues straight into state 2 in the same update.
        switch (this.currentObject[18]) {
            default:
                this.currentObject[18] = 1;

            case 1:
                this.currentObject[5] = 0;
                this.currentObject[6] = this.currentObject[2] << 8;
                this.currentObject[7] = this.currentObject[3] << 8;
                this.currentObject[8] = direction;
                // Each following link starts 12 px behind the previous one, on the side opposite
                // its direction.
                this.currentObject[9] = this.currentObject[6] + (-direction * 12 << 8);
                this.currentObject[10] = this.currentObject[7];
                this.currentObject[11] = direction;
                this.currentObject[12] = this.currentObject[9] + (-direction * 12 << 8);
                this.currentObject[13] = this.currentObject[10];
                this.currentObject[14] = direction;
                this.currentObject[15] = this.currentObject[12] + (-direction * 12 << 8);
                this.currentObject[16] = this.currentObject[13];
                this.currentObject[17] = direction;
                this.currentObject[18]++;

            case 2:
                this.currentObject[7] = findGroundY(this.currentObject[6] >> 8, this.currentObject[7] >> 8, 8) << 8;
                this.currentObject[10] = findGroundY(this.currentObject[9] >> 8, this.currentObject[10] >> 8, 8) << 8;
                this.currentObject[13] = findGroundY(this.currentObject[12] >> 8, this.currentObject[13] >> 8, 8) << 8;
                this.currentObject[16] = findGroundY(this.currentObject[15] >> 8, this.currentObject[16] >> 8, 8) << 8;

                // currentObject[5] was zeroed in state 1, so the links settle onto the ground for 8
                // updates before moving.
                if (this.currentObject[5] >= 8) {
                    this.currentObject[5] = 0;
                    this.currentObject[18]++;
                }
                break;

            // Per update the links move 0, 32, 64 and 96 in 1/256 px. Over 32 updates the tail
            // covers 32 × 96 = 3072, i.e. 12 px, while the head stays put, so the chain bunches
            // up.
            case 3:
                this.currentObject[6] += 0 * this.currentObject[8];
                this.currentObject[9] += 32 * this.currentObject[11];
                this.currentObject[12] += 64 * this.currentObject[14];
                this.currentObject[15] += 96 * this.currentObject[17];

                if (this.currentObject[5] >= 32)
                    this.currentObject[18]++;
                break;

            // currentObject[5] is not reset after state 3, so this phase runs from 32 to 64. The speeds
            // are reversed here: the head gains 12 px and the tail stays still.
            case 4:
                this.currentObject[6] += 96 * this.currentObject[8];
                this.currentObject[9] += 64 * this.currentObject[11];
                this.currentObject[12] += 32 * this.currentObject[14];
                this.currentObject[15] += 0 * this.currentObject[17];

                if (this.currentObject[5] >= 64)
                    this.currentObject[18]++;
                break;

            case 5:
                // The gaps are reset to exactly 12 px only when all four links face the same way.
                if (this.currentObject[8] == this.currentObject[11] && this.currentObject[11] == this.currentObject[14] && this.currentObject[14] == this.currentObject[17]) {
                    this.currentObject[9] = this.currentObject[6] + (-this.currentObject[8] * 12 << 8);
                    this.currentObject[12] = this.currentObject[9] + (-this.currentObject[8] * 12 << 8);
                    this.currentObject[15] = this.currentObject[12] + (-this.currentObject[8] * 12 << 8);
                }

                this.currentObject[5] = 0;
                this.currentObject[18] = 3;
                break;
        }

        for (i = 0; i < 4; i++) {
            // Every link is then snapped to the ground under its x.
            this.currentObject[7 + i * 3] = findGroundY(this.currentObject[7 + i * 3 - 1] >> 8, this.currentObject[7 + i * 3] >> 8, 8) << 8;
        }

        for (i = 0; i < 3; i++) {
            // A link whose y exceeds the head's y by more than 16 px is set to the head's y.
            if (this.currentObject[7] + 256 * 16 < this.currentObject[7 + (i + 1) * 3])
                this.currentObject[7 + (i + 1) * 3] = this.currentObject[7];

            if (Math.abs(this.currentObject[8] - this.currentObject[7 + (i + 1) * 3 + 1]) > 256 * 12) {
                this.currentObject[7 + (i + 1) * 3 + 1] += this.currentObject[8] << 8;
            }
        }

        this.currentObject[2] = this.currentObject[6] >> 8;
        this.currentObject[3] = this.currentObject[7] >> 8;

        if (!checkActorHit(this.currentObject)) {

            // Overlap is tested against the third link with a 22x10 box, and only when
            // checkActorHit returned false.
            if (checkPlayerOverlap(this.currentObject[12] >> 8, this.currentObject[13] >> 8, 22, 10, false) != 0) {

                // The bursts fan out symmetrically: the end links go at ±30 from 360 and the inner
                // links at ±15, mirrored by direction.
                spawnProjectile(14, this.currentObject[2], this.currentObject[3], (360 + 30 * direction), 300, 0);
                spawnProjectile(14, this.currentObject[9] >> 8, this.currentObject[10] >> 8, (360 + 15 * direction), 300, 1);
                spawnProjectile(14, this.currentObject[12] >> 8, this.currentObject[13] >> 8, (360 + 15 * -direction), 300, 1);
                spawnProjectile(14, this.currentObject[15] >> 8, this.currentObject[16] >> 8, (360 + 30 * -direction), 300, 1);

                this.currentObject[0] = 0;
                removeCurrentObject();
                return;
            }
        }

    }

    private void updateTurret() {
        if (Math.abs(this.currentObject[2] - GameCanvas.getViewX()) > 240
                && Math.abs(this.currentObject[3] - GameCanvas.getViewY()) > 168) {
            return;
        }

        GameCanvas.tickActorTimer(this.currentObject);

        // The cases fall through, so when a phase's timer runs out the next phase starts in the
        // same update. Each phase reloads currentObject[5] with 30.
        switch (this.currentObject[14]) {
            default:
                this.currentObject[14] = 1;

            case 1:
                this.currentObject[8] = 0;

                this.currentObject[5] = 30;
                this.currentObject[14]++;

            case 2:
                this.currentObject[15] = 0;

                if (this.currentObject[5] > 0)
                    break;

                this.currentObject[5] = 30;
                this.currentObject[14]++;

            case 3:
                this.currentObject[15] = 1;
                // The actor is raised 8 px above the base y held in currentObject[17]. State 4 puts it
                // back.
                this.currentObject[3] = this.currentObject[17] - 8;

                if (this.currentObject[5] > 0)
                    break;

                this.currentObject[5] = 30;
                this.currentObject[14]++;

            case 4:
                this.currentObject[15] = 0;
                this.currentObject[3] = this.currentObject[17];

                if (this.currentObject[5] > 0)
                    break;

                this.currentObject[5] = 30;
                this.currentObject[14]++;

            case 5:
                this.currentObject[15] = 2;

                if (this.currentObject[5] > 0)
                    break;

                this.currentObject[5] = 30;

                // currentObject[8] counts passes through states 2 to 5. The fourth pass moves on to
                // firing, and earlier passes loop back to state 2.
                if (++this.currentObject[8] > 3)
                    this.currentObject[14]++;
                else
                    this.currentObject[14] = 2;
                break;

            case 6:
                this.currentObject[15] = 3;

                if (this.currentObject[5] == 10) {
                    if (this.currentObject[19] == 0) {
                        // 360 - 15 = 345 and 360 - 345 = 15, so currentObject[19] picks one of two
                        // mirrored angles. The shot goes out on the update the timer reads 10.
                        spawnProjectile(10, this.currentObject[2], this.currentObject[3], (360 - 15), 300, 0);
                    } else {
                        spawnProjectile(10, this.currentObject[2], this.currentObject[3], (360 - 345), 300, 0);
                    }
                }

                if (this.currentObject[5] > 0)
                    break;

                this.currentObject[8] = 0;
                this.currentObject[14] = 1;
                break;
        }

        checkActorHit(this.currentObject);
    }



    

    private void updateSpinner() {
        int dir = currentObject[19] == 0 ? -1 : 1;
        int armed = currentObject[4] != 2 ? 1 : 0;
        // The update is skipped only when the actor is more than 240 away on both axes at once.
        if (Math.abs(currentObject[2] - getPlayerX()) > 240 && Math.abs(currentObject[3] - getPlayerY()) > 240) {
            return;
        }
        tickActorTimer( currentObject);
        // Cases fall through on purpose: an unset or unknown currentObject[14] is forced to 1, initialised
        // once, moved to 2, and then reaches the break, so the setup block runs only on the first
        // update.
        switch (currentObject[14]) {
            default:
                currentObject[14] = 1;
            case 1:
                currentObject[5] = 1800;
                currentObject[9] = 0;
                currentObject[10] = armed != 0 ? 0 : dir * 20;
                currentObject[18] = 359;
                currentObject[11] = 0;
                currentObject[15] = armed != 0 ? 1 : 0;
                currentObject[14]++;
            case 2:
                break;
        }
        if (armed != 0) {
            // With armed set the spinner stays still until all four orbiters are spent (low four
            // bits of currentObject[9] equal 15), then drifts 25 hundredths of a pixel per frame in its
            // turn direction.
            currentObject[10] = (currentObject[9] & 0xF) == 15 ? dir * 25 : 0;
        }
        if (currentObject[5] <= 0) {
            currentObject[5] = 1800;
        }
        currentObject[12] += currentObject[10];
        currentObject[13] += currentObject[11];
        // Positions are kept in hundredths of a pixel: a velocity of 20 takes 5 frames to move 1
        // pixel.
        currentObject[2] = currentObject[12] / 100;
        currentObject[3] = currentObject[13] / 100;
        if (currentObject[19] == 0) {
            if (++currentObject[18] > 359) {
                currentObject[18] -= 360;
            }
        } else if (--currentObject[18] < 0) {
            currentObject[18] += 360;
        }
        if (isNear( currentObject, 100, 50) && armed != 0) {
            currentObject[15] = 3;
        }
        // Bits 1, 2, 4 and 8 of currentObject[9] mark the four orbiters, spaced 90 degrees apart. A spent
        // orbiter no longer collides or fires.
        if ((currentObject[9] & 1) == 0) {
            int ang = currentObject[18] % 360;
            // The sin and cos results are divided by 100 here, so a result of 100 gives the full
            // 16 pixel radius.
            int rx = currentObject[2] + sin(ang) * 16 / 100;
            int ry = currentObject[3] + cos(ang) * 16 / 100;
            if (checkPlayerOverlap(rx, ry, 16, 16, false) != 0) {
                onHit();
            }
            // Fires when the orbiter is within 3 degrees of 180 (177 to 183). Setting the bit
            // first means each orbiter fires at most once.
            if (armed != 0 && Math.abs(180 - ang) < 4 && isNear( currentObject, 100, 50)) {
                currentObject[9] |= 1;
                spawnProjectile( 12, rx, ry, currentObject[19] == 0 ? 270 : 90, 80, 0);
            }
        }
        if ((currentObject[9] & 2) == 0) {
            int ang = (currentObject[18] + 90) % 360;
            int rx = currentObject[2] + sin(ang) * 16 / 100;
            int ry = currentObject[3] + cos(ang) * 16 / 100;
            if (checkPlayerOverlap(rx, ry, 16, 16, false) != 0) {
                onHit();
            }
            if (armed != 0 && Math.abs(180 - ang) < 4 && isNear( currentObject, 100, 50)) {
                currentObject[9] |= 2;
                spawnProjectile( 12, rx, ry, currentObject[19] == 0 ? 270 : 90, 80, 0);
            }
        }
        if ((currentObject[9] & 4) == 0) {
            int ang = (currentObject[18] + 180) % 360;
            int rx = currentObject[2] + sin(ang) * 16 / 100;
            int ry = currentObject[3] + cos(ang) * 16 / 100;
            if (checkPlayerOverlap(rx, ry, 16, 16, false) != 0) {
                onHit();
            }
            if (armed != 0 && Math.abs(180 - ang) < 4 && isNear( currentObject, 100, 50)) {
                currentObject[9] |= 4;
                spawnProjectile( 12, rx, ry, currentObject[19] == 0 ? 270 : 90, 80, 0);
            }
        }
        if ((currentObject[9] & 8) == 0) {
            int ang = (currentObject[18] + 270) % 360;
            int rx = currentObject[2] + sin(ang) * 16 / 100;
            int ry = currentObject[3] + cos(ang) * 16 / 100;
            if (checkPlayerOverlap(rx, ry, 16, 16, false) != 0) {
                onHit();
            }
            if (armed != 0 && Math.abs(180 - ang) < 4 && isNear( currentObject, 100, 50)) {
                currentObject[9] |= 8;
                spawnProjectile( 12, rx, ry, currentObject[19] == 0 ? 270 : 90, 80, 0);
            }
        }
        checkActorHit( currentObject);
    }

    private void checkPlayerContact() {
        // Contact is tested only in the second half of each 60-frame cycle. The first half just
        // drops a lock held by this actor.
        if (frameCounter % 60 < 30) {
            if (heroOnObject && heroObjectIndex == currentObject[20]) {
                heroOnObject = false;
            }
            return;
        }
        int side = checkPlayerCollision( currentObject[2], currentObject[3], currentObject[2], currentObject[3], 8, 32);
        // A currentObject[5] of 1 suppresses the camera shift, but the lock below is still released
        // because -1 is not 0.
        if (currentObject[5] == 1) {
            side = -1;
        }
        if (side >= 0 && side == 1) {
            // Shift binds looser than subtraction: x = 100 stores (100 - 20) << 8 = 20480.
            playerState[0] = currentObject[2] - 8 - 12 << 8;
        }
        if (heroOnObject && heroObjectIndex == currentObject[20] && side != 0) {
            heroOnObject = false;
        }
    }

    private void drawSpring() {
        int spriteSet = 2;
        // The high part of currentObject[4] picks the orientation and the low nibble the sprite set: 18
        // gives orientation 1 on set 153.
        int orientation = currentObject[4] / 16;
        if (currentObject[4] % 16 == 2) {
            spriteSet = 153;
        }
        int extendFrame = 0;
        // currentObject[5] above 4 gives extendFrame 2, 1 to 4 gives extendFrame 1, and 0 or less gives none.
        if (currentObject[5] > 4) {
            extendFrame = 2;
        } else if (currentObject[5] > 0) {
            extendFrame = 1;
        }
        int anchor = 20;
        int x = currentObject[2];
        int y = currentObject[3];
        int transform = transforms[0];
        switch (orientation) {
            case 0:
                anchor = 33;
                y += 8;
                break;
            case 1:
                if (currentObject[19] == 0) {
                    transform = transforms[1];
                    x -= 8;
                    y -= 16;
                } else {
                    transform = transforms[7];
                    if (extendFrame == 0) {
                        x -= 8;
                    } else if (extendFrame == 2) {
                        x -= 24;
                    }
                    y -= 16;
                }
                break;
            default:
                transform = transforms[6];
                anchor = 17;
                y -= 8;
                break;
        }
        drawCharRow( x, y, spriteSet, extendFrame, transform, anchor);
    }

    private void drawShadowIcon() {
        if (worldNumber != 0) {
            return;
        }
        if (sprites[5] == null) {
            return;
        }
        int h = sprites[5].getHeight();
        // Dividing before multiplying: a width of 100 gives 33 * 2 = 66.
        int w = sprites[5].getWidth() / 3 * 2;
        int transform = transforms[0];
        if (currentObject[19] == 0) {
            transform = transforms[4];
        }
        drawRegion(5, 0, 0, w, h, transform, currentObject[2], currentObject[3]);
    }

    private void drawSpringChain() {
        if (currentObject[18] < 1) {
            return;
        }
        // Parsed as 8 - ((currentObject[5] - 30) >> 2): currentObject[5] = 46 gives a jitter of 4. Only the middle
        // bar and the end bar are offset by it.
        int jitter = currentObject[18] == 3 ? currentObject[5] >> 2 : 8 - (currentObject[5] - 30 >> 2);
        for (int i = 0; i < 3; i++) {
            // i = 0, 1, 2 read the triples currentObject[15..17], currentObject[12..14] and currentObject[9..11]. The
            // positions are in 1/256 pixel units.
            int slot = 15 - i * 3;
            int linkX = currentObject[slot] >> 8;
            int linkY = (currentObject[slot + 1] >> 8) - (i == 1 ? jitter : 0);
            int linkTransform = currentObject[slot + 2] == 1 ? transforms[4] : transforms[0];
            drawBar( linkX, linkY, 49, 2, linkTransform);
        }
        int headX = currentObject[6] >> 8;
        int headY = (currentObject[7] >> 8) - jitter;
        int headFrame = currentObject[18] > 3 ? 1 : 0;
        int headTransform = currentObject[8] == 1 ? transforms[4] : transforms[0];
        drawBar( headX, headY, 49, headFrame, headTransform);
    }

    private void drawSideMarkers(int imageSet) {
        if (currentObject[15] < 0) {
            return;
        }
        int transform = transforms[0];
        switch (currentObject[19]) {
            case 1:
                transform = transforms[4];
                break;
            case 2:
                transform = transforms[6];
                break;
            case 3:
                transform = transforms[2];
                break;
        }
        drawBar( currentObject[2], currentObject[3], imageSet, currentObject[15], transform);
    }

    private void drawSceneMarkersTop() {
        if (frameCounter % 60 < 30) {
            drawRegion( 92, 0, 0, 32, 16, transforms[0], currentObject[2] + 8, currentObject[3] - 32);
            drawRegion( 92, 0, 0, 32, 16, transforms[6], currentObject[2] + 8, currentObject[3] + 32);
        } else {
            int px = currentObject[2];
            int py = currentObject[3];
            px -= 8;
            py -= 16;
            drawRegion( 92, 0, 0, 32, 16, transforms[1], px, py - 16, 20);
            drawRegion( 92, 0, 0, 32, 16, transforms[5], px, py + 16, 20);
        }
    }

    private void drawTurretPair(int rx, int ry, int bank, int lift) {
        int dy = lift;
        int aimY = 24;
        int padY = -84;
        int transform = transforms[2];
        int x = offsetX + rx;
        int y = offsetY + ry;
        if (bank != 0) {
            dy = -lift;
            aimY = -24;
            padY = 84;
            transform = transforms[0];
        }
        drawRegion( 145, 0, 0, 64, 144, transform, x, y + dy);
        // The aim flash changes every 2 frames over 3 phases, and phase 0 draws nothing.
        switch ((frameCounter >> 1) % 3) {
            case 1:
                drawRegion( 145, 64, 0, 16, 16, transform, x, y + dy + aimY);
                break;
            case 2:
                drawRegion( 145, 64, 16, 16, 16, transform, x, y + dy + aimY);
                break;
        }
        // lift is hp / 100, so the pads show only from 100 hp up.
        if (lift > 0) {
            for (int i = 0; i < 2; i++) {
                drawRegion( 145, 16, 120, 32, 24, transform, x, y + dy + padY + i * 24);
            }
        }
    }

    private static void drawCounterIcon(int phase) {
        int sx = 80;
        int sy;
        // Phases 0, 1 and any value outside 2 to 4 draw nothing.
        switch (phase) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                sy = 0;
                break;
            case 3:
                sy = 16;
                break;
            case 4:
                sy = 32;
                break;
            default:
                return;
        }
        drawRegion( 145, sx, sy, 16, 16, 0, 1415, 60);
    }

    private void drawAnimatedTile(int id, int x, int y, int mirrored) {
        int row = 0;
        // The row must stay within frameRects (0 to 7). Id 3 cycles rows 5 to 7 every 2 frames.
        switch (id) {
            case 1:
                row = 2 + (frameCounter & 1);
                break;
            case 2:
                row = 4;
                break;
            case 3:
                row = 5 + (frameCounter >> 1) % 3;
                break;
            default:
                row = 0 + (frameCounter >> 1 & 1);
                break;
        }
        short rx = frameRects[row][0];
        short ry = frameRects[row][1];
        short rw = frameRects[row][2];
        short rh = frameRects[row][3];
        int transform = transforms[0];
        if (mirrored == 1) {
            transform = transforms[4];
        }
        drawRegion( 146, rx, ry, rw, rh, transform, x, y);
    }

    private void drawBossArena() {
        // Nothing is drawn after 200. The tile shows before 100 and the boss from 100 to 200.
        if (exitTimer > 200) {
            return;
        }
        updateCamera( currentObject);
        if (exitTimer < 100) {
            drawAnimatedTile( animFrame, currentObject[2], currentObject[3], 0);
        } else {
            drawBoss( currentObject);
        }
        drawTurretPair( partPos[0][0], partPos[0][1], 0, partHp[0] / 100);
        drawTurretPair( partPos[1][0], partPos[1][1], 0, partHp[1] / 100);
        drawTurretPair( partPos[2][0], partPos[2][1], 1, partHp[2] / 100);
        drawTurretPair( partPos[3][0], partPos[3][1], 1, partHp[3] / 100);
        int icon = 2;
        switch (phase) {
            case 0:
                icon = 1;
                break;
            case 2:
            case 3:
                icon = 3 + (frameCounter & 1);
                break;
        }
        drawCounterIcon( icon);
        drawArenaHitBlink();
    }

    private void drawProgressBar() {
        if (currentObject[15] < 0) {
            return;
        }
        int sparkY = 0;
        int transform;
        if (currentObject[18] == 0) {
            transform = currentObject[19] == 0 ? transforms[0] : transforms[4];
        } else {
            transform = currentObject[19] == 0 ? transforms[6] : transforms[2];
        }
        drawBar( currentObject[2], currentObject[3], 50, currentObject[15], transform);
        if (currentObject[5] < 119) {
            int sparkFrame = 10 + (frameCounter & 1);
            // currentObject[5] = 50 gives an offset of 11, flipped above the bar when currentObject[18] is 0.
            sparkY = 6 + currentObject[5] / 10;
            if (currentObject[18] == 0) {
                transform = transforms[2];
                sparkY = -sparkY;
            }
            drawBar( currentObject[2], currentObject[3] + sparkY, 96, sparkFrame, transform);
        }
    }

    private static void drawBlinkDot(int rx, int ry, int armed) {
        drawBar( rx, ry, 96, armed == 0 ? 6 : 7, transforms[0]);
    }

    private void drawOrbitingShots() {
        // Uses the same bits, radius and 90 degree offsets as updateSpinner, so each dot is drawn
        // where its orbiter collides.
        int armed = currentObject[4] != 2 ? 1 : 0;
        if ((currentObject[9] & 1) == 0) {
            int ang = currentObject[18] % 360;
            int rx = currentObject[2] + sin(ang) * 16 / 100;
            int ry = currentObject[3] + cos(ang) * 16 / 100;
            drawBlinkDot( rx, ry, armed);
        }
        if ((currentObject[9] & 2) == 0) {
            int ang2 = currentObject[18] + 90;
            int rx2 = currentObject[2] + sin(ang2) * 16 / 100;
            int ry2 = currentObject[3] + cos(ang2) * 16 / 100;
            drawBlinkDot( rx2, ry2, armed);
        }
        if ((currentObject[9] & 4) == 0) {
            int ang3 = currentObject[18] + 180;
            int rx3 = currentObject[2] + sin(ang3) * 16 / 100;
            int ry3 = currentObject[3] + cos(ang3) * 16 / 100;
            drawBlinkDot( rx3, ry3, armed);
        }
        if ((currentObject[9] & 8) == 0) {
            int ang4 = currentObject[18] + 270;
            int rx4 = currentObject[2] + sin(ang4) * 16 / 100;
            int ry4 = currentObject[3] + cos(ang4) * 16 / 100;
            drawBlinkDot( rx4, ry4, armed);
        }
        drawSideMarkers( 74);
    }

    private void drawParticles() {
        for (int i = 0; i < particles.length; i++) {
            if (particles[i][0] > 0) {
                // The index is the counter over 16. The clamp caps it at type * 2 + 1, so frameYs
                // and frameHeights need 8 entries for type 3.
                int bubbleFrame = particles[i][7] >> 4;
                drawRegion( 104, 0, frameYs[bubbleFrame], 32, frameHeights[bubbleFrame], transforms[0], particles[i][2], particles[i][3]);
            }
        }
    }

    private void drawWater() {
        int topY = toScreen(surfaceY - viewOrigin[1]);
        int rows = (screenHeight - topY) / 16 + 1;
        int trim = topY & 1;
        if (trim < 0) {
            trim = 0;
        }
        int columns = screenWidth / 32 + 1;
        for (int i = 0; i < columns; i++) {
            drawTiles( 111, 0, (frameCounter >> 2) % 3 * 16, 32, 16, transforms[0], i * 32, topY, 6);
        }
        // The first strip is trimmed by trim pixels, and later rows are pulled up by the same
        // amount so they meet.
        drawTiles( 5, 0, trim, sprites[5].getWidth(), 16 - trim, transforms[0], 0, topY, 20);
        for (int j = 1; j < rows; j++) {
            drawTiles( 5, 0, 0, sprites[5].getWidth(), 16, transforms[0], 0, topY + j * 16 - trim, 20);
        }
        // The flash blinks in 55-frame spans: at a timeLeft of 170 the span index is 3 (odd), so it
        // draws the countdown number.
        if (timeLeft < 550 && timeLeft / 55 % 2 == 1) {
            drawAirCountdown( (screenWidth >> 1) - 4, (screenHeight >> 1) - 4, timeLeft / 55 >> 1, 1);
        }
        if (timeLeft >= 550) {
            finished = true;
        }
    }

    private void updateParticles() {
        for (int i = 0; i < particles.length; i++) {
            if (particles[i][0] > 0) {
                if (particles[i][3] - viewOrigin[1] <= -48 || particles[i][3] - viewOrigin[1] >= 288 || lastSurfaceY >= particles[i][3]) {
                    particles[i][0] = 0;
                    continue;
                }
                // Table values above 128 become negative: 200 gives -55.
                int wobble = sineTable[particles[i][6] % sineTable.length];
                if (wobble > 128) {
                    wobble -= 255;
                }
                particles[i][10] = particles[i][2];
                particles[i][11] = particles[i][3];
                particles[i][2] = particles[i][8] + wobble;
                // The particle rises half a pixel per frame of age.
                particles[i][3] = particles[i][9] - particles[i][5] / 2;
                particles[i][5]++;
                particles[i][6]++;
                particles[i][7]++;
                int counterCap = particles[i][1] * 32 + 16;
                // The animation counter is clamped to type * 32 + 16. A type 2 particle holds its
                // last frame until the player is within 28 pixels.
                if (counterCap < particles[i][7]) {
                    particles[i][7] = particles[i][1] * 32 + 16;
                    if (particles[i][1] == 2) {
                        boolean touching = false;
                        if (Math.abs(getPlayerX() - particles[i][2]) < 28 && Math.abs(getPlayerY() - 12 - particles[i][3]) < 28) {
                            touching = true;
                        }
                        if (!touching) {
                            continue;
                        }
                        particles[i][1] = 3;
                        airState = 4;
                        timeLeft = 1925;
                        if (!finished) {
                            stopMusic(false);
                        }
                        lockCamera = false;
                        if (!canDrop) {
                            continue;
                        }
                        // Unary minus applies before the shift: a score of 40 gives -20.
                        // playerState[5] is only ever raised here.
                        if (-maxSpeed >> 1 > playerState[5]) {
                            playerState[5] = -maxSpeed >> 1;
                        }
                        continue;
                    }
                    // A type 3 particle is removed once its counter passes 112.
                    if (particles[i][1] == 3) {
                        particles[i][0] = 0;
                    }
                }
            }
        }
    }

    private void setLaunchVelocity(int profile) {
        // This runs once per arm, because currentObject[12] is cleared. The actor is pushed away from the
        // x in currentObject[6] (8-bit fixed point). A higher profile launches more steeply and moves less
        // sideways.
        if (currentObject[12] == 1) {
            if (profile == 0) {
                currentObject[10] = (currentObject[6] >> 8) - currentObject[2] >= 0 ? -276 : 276;
                currentObject[11] = -2072;
            } else if (profile == 1) {
                currentObject[10] = (currentObject[6] >> 8) - currentObject[2] >= 0 ? -204 : 204;
                currentObject[11] = -2800;
            } else if (profile == 2) {
                currentObject[10] = (currentObject[6] >> 8) - currentObject[2] >= 0 ? -160 : 160;
                currentObject[11] = -3584;
            }
            currentObject[12] = 0;
            // 9216 is 36 << 8, which raises currentObject[7] by 36 pixels.
            currentObject[7] -= 9216;
            currentObject[18] = 1;
        }
    }



    private void updateSeesaw() {
        if (this.currentObject[6] == 0 && this.currentObject[7] == 0) {
            // Shift binds looser than plus, so this is (currentObject[8] + 32) << 8. Positions in currentObject[6]
            // and currentObject[7] are 8-bit fixed point, and both being zero means not yet placed.
            this.currentObject[6] = this.currentObject[8] + 32 << 8;
            // Works out to (currentObject[3] - 5) << 8, the rest height that the other placements
            // of the ball use too.
            this.currentObject[7] = this.currentObject[3] - 21 - 4 + 20 << 8;
            if (this.currentObject[4] != 255) {
                this.currentObject[12] = 1;
            }
        }

        if (this.currentObject[4] == 255 && this.currentObject[13] == 1) {
            if (this.currentObject[14] > 0) {
                this.currentObject[14]--;
            } else if (this.currentObject[12] != 0) {
                if (this.currentObject[18] == 0) {
                    this.spawnBurst(this.currentObject[6] >> 8, this.currentObject[7] >> 8);
                } else {
                    this.spawnEffect(3, this.currentObject[6] >> 8, this.currentObject[7] >> 8, 0, 0, 0, 0);
                }
                this.currentObject[13] = 0;
                this.currentObject[12] = 0;
                this.currentObject[18] = 0;
            }
        }

		// Horizontal closeness to the player, halved and subtracted from 47, used to index
		// offsets. Distance 0 gives 47, distance 40 gives 27, and 96 or more clamps to 0, so
		// offsets needs at least 48 entries.
		int dx = 47 - (Math.abs(GameCanvas.getPlayerX() - this.currentObject[2]) >> 1);
		if (dx < 0) {
			dx = 0;
		}

		int dy = 0;
		if (this.currentObject[5] == 1) {
			int side = GameCanvas.checkPlayerCollision(this.currentObject[2], this.currentObject[3], this.currentObject[2], this.currentObject[3], 52, 21);
			if (side >= 0) {
				if (Math.abs(GameCanvas.getPlayerX() - this.currentObject[2]) < 8) {
					GameCanvas.playerState[1] = this.currentObject[3] - 21 << 8;
				} else if (GameCanvas.getPlayerX() > this.currentObject[2]) {
					GameCanvas.playerState[1] =
							(this.currentObject[3] + (this.offsets[dx]) - 16) << 8;
					this.currentObject[5] = 0;
				} else {
					GameCanvas.playerState[1] =
							(this.currentObject[3] + (this.offsets[dx]) - 16) << 8;
					this.currentObject[5] = 2;
				}
				this.setLaunchVelocity(0);
				this.setHeroPlatform(this.currentObject[20]);
			}

			if (super.heroOnObject && super.heroObjectIndex == this.currentObject[20] && side != 0) {
				super.heroOnObject = false;
			}
		} else if (super.heroOnObject && super.heroObjectIndex == this.currentObject[20]) {
			// The window is 50 units to each side, exclusive at both ends. Within 8 units counts
			// as centred (currentObject[5] = 1), player to the right gives 0, and player to the left gives
			// 2.
			if (this.currentObject[2] - 40 - 10 < GameCanvas.getPlayerX()
					&& this.currentObject[2] + 40 + 10 > GameCanvas.getPlayerX()) {
				if (Math.abs(GameCanvas.getPlayerX() - this.currentObject[2]) < 8) {
					GameCanvas.playerState[1] = this.currentObject[3] - 21 << 8;
					if (this.currentObject[5] != 1) {
						this.setLaunchVelocity(0);
					}
					this.currentObject[5] = 1;
				} else if (this.currentObject[2] < GameCanvas.getPlayerX()) {
					GameCanvas.playerState[1] =
							(this.currentObject[3] + (this.offsets[dx]) - 16) << 8;
					if (this.currentObject[5] != 0) {
						// Only called when the side changes. 2560 is 10 in the same 8-bit fixed
						// point, so slower vertical motion gets 1 and faster gets 2.
						this.setLaunchVelocity((GameCanvas.playerState[5]
								< 2560
										? 1
										: 2));
					}
					this.currentObject[5] = 0;
				} else {
					GameCanvas.playerState[1] =
							(this.currentObject[3] + (this.offsets[dx]) - 16) << 8;
					if (this.currentObject[5] != 2) {
						this.setLaunchVelocity((GameCanvas.playerState[5]
								< 2560
										? 1
										: 2));
					}
					this.currentObject[5] = 2;
				}
				this.setHeroPlatform(this.currentObject[20]);
			} else {
				super.heroOnObject = false;
			}

		} else if (this.currentObject[2] - 40 - 10 < GameCanvas.getPlayerX()
				&& this.currentObject[2] + 40 + 10 > GameCanvas.getPlayerX()) {
			if (Math.abs(GameCanvas.getPlayerX() - this.currentObject[2]) < 8) {
				boolean hit = (this.currentObject[3] - 21 > GameCanvas.lastPosition[1]
						&& this.currentObject[3] - 21 <= GameCanvas.getPlayerY());
				if (hit) {
					// One fixed-point step (1/256) less than the rest height, currentObject[3] - 21.
					GameCanvas.playerState[1] = (this.currentObject[3] - 21 << 8) - 1;
					this.setLaunchVelocity(0);
					this.currentObject[5] = 1;
					this.setHeroPlatform(this.currentObject[20]);
				}

			} else if (this.currentObject[2] < GameCanvas.getPlayerX()) {
				int top = (this.currentObject[5] == 0 ? this.currentObject[3] - 16
						+ this.offsets[dx]
						: (this.currentObject[5] == 2 ? this.currentObject[3] - 16
								- this.offsets[dx] : this.currentObject[3]
								- 21));
				// bottom always equals top here, so the test only asks whether top lies between
				// lastPosition[1] and the player's y.
				int bottom = top;
				boolean hit = (top > GameCanvas.lastPosition[1] && bottom <= GameCanvas.getPlayerY());
				if (hit) {
					GameCanvas.playerState[1] =
							(this.currentObject[3] + (this.offsets[dx]) - 16) << 8;
					if (this.currentObject[5] != 0) {
						this.setLaunchVelocity((GameCanvas.playerState[5]
								< 2560
										? 1
										: 2));
					}
					this.currentObject[5] = 0;
					this.setHeroPlatform(this.currentObject[20]);
				}
			} else {
				int bottom;
				int top = (this.currentObject[5] == 0 ? this.currentObject[3] - 16
						- this.offsets[dx]
						: (this.currentObject[5] == 2 ? this.currentObject[3] - 16
								+ this.offsets[dx] : this.currentObject[3]
								- 21));
				bottom = top;
				boolean hit = (top > GameCanvas.lastPosition[1] && bottom <= GameCanvas.getPlayerY());
				if (hit) {
					GameCanvas.playerState[1] =
							(this.currentObject[3] + (this.offsets[dx]) - 16) << 8;
					if (this.currentObject[5] != 2) {
						this.setLaunchVelocity((GameCanvas.playerState[5]
								< 2560
										? 1
										: 2));
					}
					this.currentObject[5] = 2;
					this.setHeroPlatform(this.currentObject[20]);
				}
			}
		}

        // With currentObject[4] == 255 the object is only moved while currentObject[13] is 1.
        if (this.currentObject[4] != 255 || this.currentObject[13] != 0) {
            int[] ballPos = new int[]{this.currentObject[6] >> 8, this.currentObject[7] >> 8};
            if (this.currentObject[12] == 0) {
                // While loose, the vertical speed grows by delta each update.
                this.currentObject[11] += this.delta;
                // keep the carried object within 40 units of the actor horizontally
                if (this.currentObject[2] - 40 << 8 >= this.currentObject[6]) {
                    // The object is snapped one unit back inside the ±40 band, and its horizontal
                    // speed is zeroed so it does not leave the band again.
                    this.currentObject[6] = this.currentObject[2] - 40 + 1 << 8;
                    this.currentObject[10] = 0;
                } else if (this.currentObject[2] + 40 << 8 <= this.currentObject[6]) {
                    this.currentObject[6] = this.currentObject[2] + 40 - 1 << 8;
                    this.currentObject[10] = 0;
                }

                this.currentObject[6] += this.currentObject[10];
                this.currentObject[7] += this.currentObject[11];
            }

            ballPos[0] = this.currentObject[6] >> 8;
            ballPos[1] = this.currentObject[7] >> 8;
            // Recomputed against the carried object's x rather than the player's, so the offsets
            // lookup below follows the object.
            dx = 47 - (Math.abs(ballPos[0] - this.currentObject[2]) >> 1);
            if (dx < 0) {
                dx = 0;
            }

            // Landing is only tested while the object is loose (currentObject[12] == 0) and moving down
            // (currentObject[11] > 0).
            if (this.currentObject[12] == 0 && this.currentObject[11] > 0) {
				if (this.currentObject[5] == 1) {
					if (this.currentObject[2] - 40 < ballPos[0]
							&& this.currentObject[2] + 40 > ballPos[0]) {
						if (this.currentObject[3] - 16 <= ballPos[1]) {
							if (ballPos[0] >= this.currentObject[2]) {
								this.currentObject[5] = 0;
							} else {
								this.currentObject[5] = 2;
							}

							this.currentObject[7] = this.currentObject[3] - 21 - 4 + 20 << 8;
							this.currentObject[12] = 1;
							if (super.heroOnObject && super.heroObjectIndex == this.currentObject[20]) {
								GameCanvas.playerState[3] = 0;
								// The object's downward speed is handed to the player negated, so
								// a harder fall gives a stronger upward push.
								GameCanvas.playerState[5] = -this.currentObject[11];
								GameCanvas.aimed = true;
								GameCanvas.locked = true;
								GameCanvas.grounded = false;
								if (this.currentObject[4] == 255) {
									GameCanvas.active = true;
									GameCanvas.flipped = false;
								} else {
									GameCanvas.active = false;
									GameCanvas.flipped = true;
								}
								super.heroOnObject = false;
							}
							this.currentObject[10] = 0;
							this.currentObject[11] = 0;
						}
					}
				} else if (this.currentObject[2] - 40 < ballPos[0]
						&& this.currentObject[2] + 40 > ballPos[0]) {
					if (this.currentObject[2] < ballPos[0]) {
						int top = (this.currentObject[5] == 2 ? this.currentObject[3] - 16
								- this.offsets[dx]
								: this.currentObject[3] - 16 + this.offsets[dx]);
						if (top <= ballPos[1]) {
							this.currentObject[7] = this.currentObject[3] - 21 - 4 + 20 << 8;
							this.currentObject[12] = 1;
							if (this.currentObject[5] != 0) {
								if (super.heroOnObject && super.heroObjectIndex == this.currentObject[20]) {
									GameCanvas.playerState[3] = 0;
									GameCanvas.playerState[5] = -this.currentObject[11];
									GameCanvas.aimed = true;
									if (this.currentObject[4] == 255) {
										GameCanvas.active = true;
										GameCanvas.flipped = false;
									} else {
										GameCanvas.active = false;
										GameCanvas.flipped = true;
									}
									GameCanvas.grounded = false;
									GameCanvas.locked = true;
									super.heroOnObject = false;
								}

							}
							this.currentObject[5] = 0;
							this.currentObject[10] = 0;
							this.currentObject[11] = 0;
						}
					} else {
						int top = (this.currentObject[5] == 0 ? this.currentObject[3] - 16
								- this.offsets[dx]
								: this.currentObject[3] - 16 + this.offsets[dx]);
						if (top <= ballPos[1]) {
							this.currentObject[7] = this.currentObject[3] - 21 - 4 + 20 << 8;
							this.currentObject[12] = 1;
							if (this.currentObject[5] != 2) {
								if (super.heroOnObject && super.heroObjectIndex == this.currentObject[20]) {
									GameCanvas.playerState[5] = -this.currentObject[11];
									GameCanvas.playerState[3] = 0;
									GameCanvas.aimed = true;
									if (this.currentObject[4] == 255) {
										GameCanvas.active = true;
										GameCanvas.flipped = false;
									} else {
										GameCanvas.active = false;
										GameCanvas.flipped = true;
									}
									GameCanvas.grounded = false;
									GameCanvas.locked = true;
									super.heroOnObject = false;
								}

							}
							this.currentObject[5] = 2;
							this.currentObject[10] = 0;
							this.currentObject[11] = 0;
						}
					}
				} else {
					this.currentObject[12] = 0;
				}

            }

            // When the 12 by 12 box at the object's position is blocked, heroOnObject on this actor
            // is dropped before onHit().
            if (this.checkPlayerOverlap(this.currentObject[6] >> 8, this.currentObject[7] >> 8, 12, 12, false) != 0) {
                if (super.heroOnObject && super.heroObjectIndex == this.currentObject[20]) {
                    super.heroOnObject = false;
                }

                this.onHit();
            }

        }
    }

    // four particles spreading out plus an effect at the given point
    private void spawnBurst(int x, int y) {
        this.spawnProjectile(13, x, y, 30, 200, 0);
        this.spawnProjectile(13, x, y, 30, 300, 0);
        this.spawnProjectile(13, x, y, 330, 200, 0);
        this.spawnProjectile(13, x, y, 330, 300, 0);
        this.spawnEffect(1, x, y, 0, 0, 0, 0);
    }

    private void updateFlyer() {
		int[] actor = currentObject;
		int dir = (actor[19] == 0) ? -1 : 1;

		GameCanvas.tickActorTimer(actor);
		switch (actor[14]) {
			// An unknown phase resets to 1 and falls through, so setup and the first flight step
			// run in the same call.
			default:
				actor[14] = 1;
			case 1:
				actor[5] = 480;
				actor[10] = dir * 26;
				actor[11] = 0;
				++actor[14];
			case 2:
			
				actor[10] = dir * 26;
				actor[15] = (frameCounter >> 1) & 3;
		
				// turn around when the flight timer runs out
				if (actor[5] <= 0) {
					actor[19] = (actor[19] == 0) ? 1 : 0;
					actor[5] = 480;
				}

				actor[12] += actor[10];
				actor[13] += actor[11];

				// Position is kept in hundredths. At 26 per update the actor moves one whole unit
				// about every four updates, and the division truncates toward zero.
				actor[2] = actor[12] / 100;
				actor[3] = actor[13] / 100;

				this.checkActorHit(actor);
				return;
		}
	}

    private void drawSprite() {
		int srcX = 0;
		if (currentObject[4] == 255) {
			// Under 60 the second 24-wide cell alternates every frame, and under 200 every other
			// frame. From 200 up it never shows, so blinking quickens as the currentObject[14] countdown
			// falls.
			if (currentObject[14] < 60 ? (this.frameCounter & 1) == 0
					: (currentObject[14] < 200 && ((this.frameCounter >> 1) & 1) == 0)) {
				srcX = 24;
			}
		}
		
		if (currentObject[4] != 255 || currentObject[13] == 1) {
			GameCanvas.drawRegion(23, srcX, 80, 24, 24, 0,
					currentObject[6] >> 8, currentObject[7] >> 8);
		}
		
		int srcY = 0;
		int width;
		int height;
		int frameIndex;
		if (currentObject[5] == 1) {
			srcY = 56;
			srcX = 0;
			width = 96;
			height = 24;
			frameIndex = 0;
		} else {
			srcX = 0;
			srcY = 0;
			width = 96;
			height = 56;
			// currentObject[5] of 0 or 2 maps to frame index 0 or 1. The centred value 1 uses its own
			// strip above.
			frameIndex = currentObject[5] >> 1;
		}
		
		GameCanvas.drawRegion(23, srcX, srcY, width, height,
				GameCanvas.transforms[frameIndex * 4], currentObject[2],
				currentObject[3] - 16);
	}

    private void drawObject() {
		int screenX = GameCanvas.toScreen(currentObject[2] - GameCanvas.viewOrigin[0]);
		int screenY = GameCanvas.toScreen(currentObject[3]
				- GameCanvas.viewOrigin[1]);
		if (currentObject[4] == 0) {
			drawImage(71, 0 + (currentObject[19]) * 4,
					screenX - 8, screenY - 16);
			drawImage(72, 0 + (currentObject[19]) * 4,
					screenX - 8, screenY);
		} else if (currentObject[4] == 7) {
			drawImage(95, 0, screenX - 8, screenY - 16);
			drawImage(73, 0, screenX - 8, screenY);
		} else if (currentObject[4] == 8) {
			drawImage(74, 0 + (currentObject[19]) * 4,
					screenX + 8, screenY - 8);
			drawImage(75, 0 + (currentObject[19]) * 4,
					screenX - 8, screenY - 8);
			drawImage(76, 0 + (currentObject[19]) * 4,
					screenX - 24, screenY - 8);
		} else if (currentObject[4] == 73) {
			// For type 73 the y comes from surfaceY, not the actor's own y.
			drawFrameAlt(110, 0, frameCounter % 5 * 16 << 1,
					40, 32, GameCanvas.transforms[0], screenX,
					GameCanvas.toScreen(surfaceY - GameCanvas.viewOrigin[1])
							- 20);
		} else if (currentObject[4] == 9 || currentObject[4] == 169) {
			drawFrameAlt(110, 0, frameCounter % 5 * 16 << 1,
					40, 32, GameCanvas.transforms[0], screenX, screenY);
		} else if (currentObject[4] <= 6) {
			drawImage(187, 0 + (currentObject[19]) * 4, screenX - 8,
					screenY - 8);
		}
	}

    private void updateDropper() {
		int dir = (currentObject[19] == 0) ? -1 : 1;

		int distX = Math.abs(currentObject[2] - GameCanvas.getPlayerX());
		int distY = Math.abs(currentObject[3] - GameCanvas.getPlayerY());
		// Either axis within 360 is enough to run the update.
		if (distX <= 360 || distY <= 360) {

			int[] actor = currentObject;
			GameCanvas.tickActorTimer(actor);

			switch (actor[14]) {
				default:
					actor[14] = 1;
				case 1:
					actor[5] = 121;
					actor[6] = 0;
					// 2 only affects this first choice. Later on, currentObject[19] is toggled between 0
					// and 1.
					actor[18] = (actor[19] == 2) ? 1 : 0;
					++actor[14];
				case 2:
					actor[5] = 121;
					actor[15] = frameCounter >> 3;
					
					if (actor[18] == 0) {
						keepWalkerOnGround(actor, 18);
						// Moves one unit every 16 ticks.
						if ((frameCounter & 0xf) == 0)
							actor[2] += dir;
						if (this.hitsObstacle(actor)
								|| actor[6] > 600) {
							GameCanvas.turnWalker(actor);
							actor[6] = 0;
						}
					} else {
						// A solid tile 18 above the position pushes the actor down one unit per
						// update.
						if (this.isSolid(actor[2], actor[3] - 18))
							++actor[3];
						if (isLandingBlocked(actor[2], actor[3],
								12, 18, actor[19])
								|| actor[6] > 600) {
							actor[19] = (actor[19] == 0) ? 1 : 0;
							actor[6] = 0;
						}
						
						if ((frameCounter & 0xf) == 0) {
							actor[2] += dir;
						}
					}
					// close enough to the player: arm
					if (Math.abs(actor[2] - GameCanvas.getPlayerX()) < 100) {
						if (Math.abs(actor[3] - (GameCanvas.getPlayerY() - 12)) < 100) {
							++actor[14];
						}
					}
					break;
				
				case 3:
					// currentObject[5] is no longer refreshed to 121 once armed. The burst fires only when
					// it is no longer positive.
					if (actor[5] > 0)
						break;

					spawnProjectile(13, actor[2],
							actor[3], 30, 300, 0);
					spawnProjectile(13, actor[2],
							actor[3], 30, 200, 0);
					spawnProjectile(13, actor[2],
							actor[3], 330, 300, 0);
					spawnProjectile(13, actor[2],
							actor[3], 330, 200, 0);
					spawnEffect(1, actor[2],
							actor[3], 0, 0, 0, 0);

					actor[0] = 0;
					break;
								}
			checkActorHit(actor);
		}
	}

    /**
     * True when the tile beside the actor at foot level is solid, or the tile 12 above its height
     * has no support. Only the left side also checks for x below 0.
     */
    private boolean isLandingBlocked(int x, int y, int halfW, int h, int dir) {
        if (dir == 0) {
            if (x - halfW - 1 < 0) {
                return true;
            }

            if (this.isSolid(x - halfW - 1, y - 8)) {
                return true;
            }

            if (!this.isSolid(x - halfW - 1, y - h - 12)) {
                return true;
            }
        } else {
            if (this.isSolid(x + halfW + 1, y - 8)) {
                return true;
            }

            if (!this.isSolid(x + halfW + 1, y - h - 12)) {
                return true;
            }
        }

        return false;
    }

    private void updateBubbleMaker() {
        // A new burst starts whenever currentObject[5] reaches a multiple of 256. The increment after it
        // stops the same value from restarting the burst on the next call.
        if (this.currentObject[5] % 256 == 0) {
            this.currentObject[10] = random(4) + random(2) + random(2);
            this.currentObject[11] = 1;
            this.currentObject[5]++;
        }

        if (this.currentObject[10] == 0) {
            this.currentObject[5]++;
        } else if (this.frameCounter % 16 == 0 && random(3) != 0) {
            this.currentObject[10]--;
            if (this.currentObject[10] > 0) {
                int bubbleKind = random(this.currentObject[11] != 0 ? 3 : 2);
                this.spawnBubble(bubbleKind, this.currentObject[8], this.currentObject[9]);
                if (bubbleKind == 2) {
                    // currentObject[11] permits one kind 2 bubble per burst. If none was fired, the final
                    // shot is kind 2.
                    this.currentObject[11]--;
                }
            } else if (this.currentObject[11] != 0) {
                this.currentObject[11]--;
                this.spawnBubble(2, this.currentObject[8], this.currentObject[9]);
            } else {
                this.spawnBubble(random(2), this.currentObject[8], this.currentObject[9]);
            }
        }
    }
	
	private void drawBubbleMaker() {
		if (surfaceY < currentObject[3]) {
			// Steps through three 16-pixel rows, moving to the next every 16 ticks.
			GameCanvas.drawRegion(85, 0, 16 * ((frameCounter >> 4) % 3), 16, 16,
					GameCanvas.transforms[0], currentObject[2], currentObject[3]);
		}
	}

    private void spawnBubble(int kind, int x, int y) {
        // Takes the first slot whose field 0 is 0. With every slot busy, the bubble is not
        // spawned.
        for (int i = 0; i < this.particles.length; i++) {
            if (this.particles[i][0] == 0) {
                for (int j = 0; j < this.particles[i].length; j++) {
                    this.particles[i][j] = 0;
                }
                this.particles[i][0] = 1;
                this.particles[i][1] = kind;
                // x is jittered by random(16) - 8, and fields 2 and 8 both start at it.
                this.particles[i][8] = x + random(16) - 8;
                this.particles[i][2] = this.particles[i][8];
                this.particles[i][3] = y;
                this.particles[i][9] = y;
                this.particles[i][6] = random(2) * 16 * 4;
                return;
            }
        }
    }
}
