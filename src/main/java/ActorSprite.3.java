public final class ActorSprite extends GameCanvas {

    /**
     * Any exception from a draw call is swallowed, so one failing element does not stop the
     * caller. Cases that break and cases that return end the same way, since nothing follows the
     * switch.
     */
    private void handleAction(int action) {
        try {
            switch (action) {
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
                    drawItemIcon();
                    return;

                case 2:
                    drawPlayerSprite();
                    return;

                case 3:
                    drawOrbitingSprites();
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
                    drawTitleBar();
                    return;

                case 20:
                    drawStageProps();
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
                    drawEffectSprite(action);
                    return;

                case 50:
                    drawProgressBar();
                    return;

                case 49:
                    drawLifeBars();
                    return;

                case 15:
                    drawBottomBar();
                    return;

                case 92:
                case 93:
                    drawSideMarkers();
                    return;

                case 22:
                    drawFrameSprite();
                    return;

                case 42:
                case 43:
                    drawOverlay();
                    return;

                case 16:
                    drawSpinningColumn();
                    return;

                case 62:
                    drawItemIcon();
                    return;

                case 44:
                    drawPlayerIcon();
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
                    drawVehicle();
                    return;

                case 54:
                    drawStageEffects();
                    return;

                case 18:
                    drawWallSegments();
                    return;

                case 60:
                    drawAngularMarkers();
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
                    drawItem();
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
                    drawWalls();
                    return;

                case 21:
                    drawWaves();
                    break;

                case 73:
                    drawTileGrid();
                    break;

                case 85:
                    drawGroundMark();
                    break;

                case 74:
                    drawOrbitingShots();
                    break;

                case 80:
                    drawPlayer();
                    break;

                // These actions deliberately draw nothing.
                case 48:
                case 76:
                case 52:
                case 24:
                case 12:
                    break;

                case 23:
                    drawStageSprite();
                    break;

                case 25:
                    advanceFrame();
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
                    drawScene();
                    return;
                }

                case 47:
                    // finish runs only while phase is below 6; later phases ignore this action.
                    if (super.phase < 6) {
                        finish();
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
        drawBoss(super.spriteData);
    }

    /**
     * The fourth argument is used as the flip mode, not as a depth.
     */
    private void drawSprite(int spriteId, int x, int y, int z, int frame) {
        drawSpriteFlipped(spriteId, x, y, z, GameCanvas.frameTable[spriteId][frame]);
    }

    // flip 1 mirrors the x offset, 2 the y offset, 3 both
    private static void drawSpriteFlipped(int spriteId, int x, int y, int flip, int[] frameData) {
        int dx = frameData[4];
        int dy = frameData[5];
        int mirror;
        switch (flip) {
            case 1:
                mirror = GameCanvas.angleTable[4];
                dx = -dx;
                break;
            case 2:
                mirror = GameCanvas.angleTable[6];
                dy = -dy;
                break;
            case 3:
                mirror = GameCanvas.angleTable[2];
                dx = -dx;
                dy = -dy;
                break;
            default:
                mirror = 0;
                break;
        }
        int ox = dx * 4 / 4;
        int oy = dy * 4 / 4;
        GameCanvas.drawSpriteRaw(spriteId, frameData[0], frameData[1], frameData[2], frameData[3], mirror, x + ox, y + oy, 3);
    }

    /**
     * Every kind draws sprite 120 and differs only in frame. A nonzero variant picks the second
     * frame where a kind has two. Unknown kinds draw nothing.
     */
    private void drawPart(int kind, int x, int y, int z, int variant) {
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
                    pz = z;
                    frame = 1;
                    break;
                } else {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = z;
                    frame = 2;
                    break;
                }
            case 1:
                if (variant == 0) {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = z;
                    frame = 3;
                    break;
                } else {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = z;
                    frame = 4;
                    break;
                }
            case 2:
                if (variant == 0) {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = z;
                    frame = 1;
                    break;
                } else {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = z;
                    frame = 6;
                    break;
                }
            case 3:
                target = this;
                id = 120;
                px = x;
                py = y;
                pz = z;
                frame = 6;
                break;
            case 4:
                target = this;
                id = 120;
                px = x;
                py = y;
                pz = z;
                frame = 7;
                break;
            case 5:
                if (variant == 0) {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = z;
                    frame = 21;
                    break;
                } else {
                    target = this;
                    id = 120;
                    px = x;
                    py = y;
                    pz = z;
                    frame = 22;
                    break;
                }
            case 6:
                target = this;
                id = 120;
                px = x;
                py = y;
                pz = z;
                frame = 0;
                break;
            default:
                return;
        }
        target.drawSprite(id, px, py, pz, frame);
        return;
    }

    private void drawRadialBurst(int x, int y, int dir, int mode) {
        int offX = GameCanvas.frameTable[120][15][4];
        int offY = GameCanvas.frameTable[120][15][5];
        int extent = super.extent;
        // angle is stored in hundredths of a degree. The loop below lifts negative values into
        // 0..359, but values of 360 or more are not reduced.
        int angleDeg = super.angle / 100;
        if (dir == 1) offX = -offX;
        for (; angleDeg < 0; angleDeg += 360);
        // sin and cos return values scaled by 100. The swing is 180 plus or minus 90, so an angle
        // of 90 gives 270 and an angle of 270 gives 90.
        int sinAngle = 180 + GameCanvas.sin(angleDeg) * 90 / 100;
        if (extent > 16) {
            // The frame alternates between 15 and 16 every 4 ticks.
            drawSprite(120, x, y, dir, 15 + (super.tick >> 2 & 1));
        }
        // Four segments sit 16, 32, 48 and 64 out from the centre. Each appears only once extent
        // passes 16 plus its distance.
        for (int k = 0; k < 4; k++) {
            int dist = (k + 1) * 16;
            int ox = x + GameCanvas.sin(sinAngle) * dist / 100 + offX;
            int oy = y + GameCanvas.cos(sinAngle) * dist / 100 + offY;
            if (extent > 16 + dist) {
                drawSprite(120, ox, oy, 0, 17);
            }
            // In mode 2 a segment emits an effect while extent is within 4 of its position.
            if (mode == 2 && Math.abs(extent - (16 + dist)) < 4) {
                spawnEffect(1, ox, oy, 0, 0, 0, 0);
            }
        }
        int tipX = x + offX + GameCanvas.sin(sinAngle) * extent / 100;
        int tipY = y + offY + GameCanvas.cos(sinAngle) * extent / 100;
        // Mode 2 pins the head at a fixed 96 out. Other modes draw it at the tip, extent out.
        if (mode == 2) {
            int hx = x + offX + GameCanvas.sin(sinAngle) * 96 / 100;
            int hy = y + offY + GameCanvas.cos(sinAngle) * 96 / 100;
            drawSprite(121, hx, hy, 0, 0);
            if ((super.tick & 7) == 4) {
                spawnEffect(1, hx + GameCanvas.jitter(48) - 24, hy + GameCanvas.jitter(48) - 24, 0, 0, 0, 0);
            }
        } else {
            drawSprite(121, tipX, tipY, 0, 0);
        }
    }

    private void drawShieldEffect(int x, int y, int z) {
        drawSprite(120, x, y, z, 19);
    }

    private void drawSmokeEffect(int x, int y, int z) {
        drawSprite(120, x, y, z, 19);
    }

    private void drawTrailEffect(int x, int y, int z) {
        // The trail is drawn extent minus 24 below y.
        drawSprite(120, x, y + 8 - 32 + super.extent, z, 20);
    }

    /**
     * Mode 0 burst. States 1 and unknown states draw nothing.
     */
    private void drawAttackPhaseA(int x, int y, int z) {
        switch (super.state) {
            case 0:
                drawRadialBurst(x, y, z, 0);
                return;
            case 1:
                return;
            case 2:
                drawShieldEffect(x, y, z);
                return;
            case 3:
                drawSmokeEffect(x, y, z);
                return;
            case 4:
                drawTrailEffect(x, y, z);
                return;
        }
    }

    /**
     * Same as phase A except the burst uses mode 2, which adds the fixed head and effects.
     */
    private void drawAttackPhaseB(int x, int y, int z) {
        switch (super.state) {
            case 0:
                drawRadialBurst(x, y, z, 2);
                return;
            case 1:
                return;
            case 2:
                drawShieldEffect(x, y, z);
                return;
            case 3:
                drawSmokeEffect(x, y, z);
                return;
            case 4:
                drawTrailEffect(x, y, z);
                return;
        }
    }

    /**
     * Draws nothing until ready reaches 2. Each bitN is bit N of tick, so bit0 flips every tick,
     * bit1 every 2, bit2 every 4 and bit3 every 8 ticks.
     */
    private void drawBoss(int[] sprite) {
        int bit3 = super.tick >> 3 & 1;
        int bit2 = super.tick >> 2 & 1;
        int bit1 = super.tick >> 1 & 1;
        int bit0 = super.tick & 1;
        if (super.ready < 2) {
            return;
        }
        loadFrame(sprite);
        int ax = sprite[2];
        int ay = sprite[3];
        int kind = super.kind;
        int level = super.level;
        // On even ticks while charge is positive the body uses the next frame, so it blinks.
        int charged = (super.tick & 1) == 0 && super.charge > 0 ? 1 : 0;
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
        spawnEffect(1, ax + GameCanvas.jitter(32) - 16, ay + GameCanvas.jitter(32) - 16 - 8, 0, 0, 0, 0);
    }

    /**
     * The view is 240 wide and tall. A range of -1 skips that axis. Otherwise the point must lie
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
     * spriteData[5] marks a hit and spriteData[10] holds the clock at that hit. Setting
     * spriteData[0] to -1 retires the sprite.
     */
    private void updateHitState() {
        super.spriteData[6] = super.spriteData[2];
        super.spriteData[7] = super.spriteData[3];
        int overlap1;
        int overlap2;
        // A hit registers only while spriteData[5] is 0 and spriteData[0] is not -1, so hitCount
        // rises at most once per hit.
        if ((overlap1 = GameCanvas.overlap(super.spriteData[2], super.spriteData[3], super.spriteData[6], super.spriteData[7], 8, 8)) > 0 ? super.spriteData[5] == 0 && super.spriteData[0] != -1 : super.spriteData[12] != 0 && (overlap2 = GameCanvas.overlap(super.spriteData[2], super.spriteData[12], super.spriteData[6], super.spriteData[12], 8, 8)) >= 0 && super.spriteData[5] == 0 && super.spriteData[0] != -1) {
            super.spriteData[5] = 1;
            super.spriteData[10] = super.clock;
            super.hitCount++;
        }
        // A sprite is retired 20 clock units after its hit.
        if (super.spriteData[5] == 1 && super.clock - super.spriteData[10] >= 20) {
            super.spriteData[0] = -1;
            super.spriteData[5] = 0;
        }
    }

    /**
     * dx and dy are swing angles in hundredths of a degree, up to 87 degrees either side of 180.
     * dx comes from this tick, and dy from the tick saved in spriteData[6] on the previous call.
     */
    private void updateBossAttack() {
        int dx = GameCanvas.sin(super.tick * 3) * 87;
        int dy = GameCanvas.sin(super.spriteData[6] * 3) * 87;
        // Must come after dy is computed, so dy keeps the previous tick's swing.
        super.spriteData[6] = super.tick;
        int step = super.spriteData[4] + 1;
        if (super.spriteData[4] == 5 || super.spriteData[19] == 1) {
            dx = -dx;
            dy = -dy;
        }
        // dist is 16 per step plus a zone offset. For spriteData[4] = 2, step is 3, giving 56 in
        // zone 3, 24 in zone 5 and 40 elsewhere.
        int stepDist = step;
        int w = 24;
        int h = 8;
        int dist;
        if (super.zone == 3) {
            w = 44;
            h = 24;
            dist = stepDist << 4;
            dist += 8;
        } else if (super.zone == 5) {
            w = 24;
            h = 24;
            dist = stepDist << 4;
            dist -= 24;
        } else {
            dist = stepDist << 4;
            dist -= 8;
        }
        int range = 12;
        if (!GameCanvas.hiRes && !GameCanvas.wide) {
            range = 20;
        }
        // hit 0 means the tip box is free. The tip lies dist along the swing angle from
        // (spriteData[2], spriteData[3]); the second point uses the previous swing.
        int hit = GameCanvas.checkCollision(super.spriteData[2] + GameCanvas.sin(180 + dx / 100) * dist / 100, super.spriteData[3] + GameCanvas.cos(180 + dx / 100) * dist / 100, super.spriteData[2] + GameCanvas.sin(180 + dy / 100) * dist / 100, super.spriteData[3] + GameCanvas.cos(180 + dy / 100) * dist / 100, w, h);
        if (super.zone == 3) {
            if (hit == 0) {
                // Shift binds looser than minus, so (tipY - h) is shifted as a whole into the
                // 8-bit fixed-point cameraPos. cameraPos[0] moves by how far the tip moved since
                // last tick.
                GameCanvas.cameraPos[1] = super.spriteData[3] + GameCanvas.cos(180 + dx / 100) * dist / 100 - h << 8;
                GameCanvas.cameraPos[0] += (GameCanvas.sin(180 + dx / 100) * dist - GameCanvas.sin(180 + dy / 100) * dist << 8) / 100;
                placeActor(super.spriteData[2] + GameCanvas.sin(180 + dx / 100) * dist / 100, w);
                setHeading(super.spriteData[22]);
            } else if ((hit = GameCanvas.checkCollision(super.spriteData[2] + GameCanvas.sin(180 + dx / 100) * dist / 100, super.spriteData[3] + GameCanvas.cos(180 + dx / 100) * dist / 100 - 4, super.spriteData[2] + GameCanvas.sin(180 + dy / 100) * dist / 100, super.spriteData[3] + GameCanvas.cos(180 + dy / 100) * dist / 100 - 4, 32, 20)) >= 0) {
                if (hit == 0) {
                    GameCanvas.cameraPos[1] = super.spriteData[3] + GameCanvas.cos(180 + dx / 100) * dist / 100 - h << 8;
                    GameCanvas.cameraPos[0] += (GameCanvas.sin(180 + dx / 100) * dist - GameCanvas.sin(180 + dy / 100) * dist << 8) / 100;
                    placeActor(super.spriteData[2] + GameCanvas.sin(180 + dx / 100) * dist / 100, w);
                    setHeading(super.spriteData[22]);
                } else if (Math.abs(super.spriteData[2] + GameCanvas.sin(180 + dx / 100) * dist / 100 - GameCanvas.cameraX()) < 44 && Math.abs(super.spriteData[3] + GameCanvas.cos(180 + dx / 100) * dist / 100 - 4 - (GameCanvas.cameraY() - range) + 1) < range + 24) {
                    onHit();
                }
            }
        } else if (super.zone != 5) {
            // Other zones retry 5 pixels lower with the same box.
            if (hit != 0) {
                hit = GameCanvas.checkCollision(super.spriteData[2] + GameCanvas.sin(180 + dx / 100) * dist / 100, super.spriteData[3] + GameCanvas.cos(180 + dx / 100) * dist / 100 + 5, super.spriteData[2] + GameCanvas.sin(180 + dy / 100) * dist / 100, super.spriteData[3] + GameCanvas.cos(180 + dy / 100) * dist / 100 + 5, w, h);
            }
            if (hit == 0) {
                GameCanvas.cameraPos[1] = super.spriteData[3] + GameCanvas.cos(180 + dx / 100) * dist / 100 - h << 8;
                GameCanvas.cameraPos[0] += (GameCanvas.sin(180 + dx / 100) * dist - GameCanvas.sin(180 + dy / 100) * dist << 8) / 100;
                placeActor(super.spriteData[2] + GameCanvas.sin(180 + dx / 100) * dist / 100, w);
                setHeading(super.spriteData[22]);
            }
        } else if (hit >= 0 || Math.abs(super.spriteData[2] + GameCanvas.sin(180 + dx / 100) * dist / 100 - GameCanvas.cameraX()) < 12 + w && Math.abs(super.spriteData[3] + GameCanvas.cos(180 + dx / 100) * dist / 100 - (GameCanvas.cameraY() - range)) < range + h) {
            onHit();
        }
        // pending is cleared only when the last action matches spriteData[20] and the tip did not
        // land free.
        if (super.pending && super.lastAction == super.spriteData[20] && hit != 0) {
            super.pending = false;
        }
    }
}
