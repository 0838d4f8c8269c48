public final class ActorSprite extends GameCanvas {

    // Source rectangles (x, y, width, height) of the animated tile frames
    private short[][] frameRects = {{0, 0, 48, 56}, {0, 56, 48, 56}, {0, 112, 48, 56}, {0, 168, 48, 56}, {48, 0, 64, 56},
            {48, 56, 64, 56}, {48, 112, 64, 56}, {48, 168, 64, 56}};

    private void updateSpinner() {
        int dir = state[19] == 0 ? -1 : 1;
        int bonus = state[4] != 2 ? 1 : 0;
        // The update is skipped only when the actor is more than 240 away on both axes at once.
        if (Math.abs(state[2] - playerX()) > 240 && Math.abs(state[3] - playerY()) > 240) {
            return;
        }
        prepareState( state);
        // Cases fall through on purpose: an unset or unknown state[14] is forced to 1, initialised
        // once, moved to 2, and then reaches the break, so the setup block runs only on the first
        // update.
        switch (state[14]) {
            default:
                state[14] = 1;
            case 1:
                state[5] = 1800;
                state[9] = 0;
                state[10] = bonus != 0 ? 0 : dir * 20;
                state[18] = 359;
                state[11] = 0;
                state[15] = bonus != 0 ? 1 : 0;
                state[14]++;
            case 2:
                break;
        }
        if (bonus != 0) {
            // With bonus set the spinner stays still until all four orbiters are spent (low four
            // bits of state[9] equal 15), then drifts 25 hundredths of a pixel per frame in its
            // turn direction.
            state[10] = (state[9] & 0xF) == 15 ? dir * 25 : 0;
        }
        if (state[5] <= 0) {
            state[5] = 1800;
        }
        state[12] += state[10];
        state[13] += state[11];
        // Positions are kept in hundredths of a pixel: a velocity of 20 takes 5 frames to move 1
        // pixel.
        state[2] = state[12] / 100;
        state[3] = state[13] / 100;
        if (state[19] == 0) {
            if (++state[18] > 359) {
                state[18] -= 360;
            }
        } else if (--state[18] < 0) {
            state[18] += 360;
        }
        if (isNear( state, 100, 50) && bonus != 0) {
            state[15] = 3;
        }
        // Bits 1, 2, 4 and 8 of state[9] mark the four orbiters, spaced 90 degrees apart. A spent
        // orbiter no longer collides or fires.
        if ((state[9] & 1) == 0) {
            int ang = state[18] % 360;
            // The sin and cos results are divided by 100 here, so a result of 100 gives the full
            // 16 pixel radius.
            int rx = state[2] + sin(ang) * 16 / 100;
            int ry = state[3] + cos(ang) * 16 / 100;
            if (collides(rx, ry, 16, 16, false) != 0) {
                onHit();
            }
            // Fires when the orbiter is within 3 degrees of 180 (177 to 183). Setting the bit
            // first means each orbiter fires at most once.
            if (bonus != 0 && Math.abs(180 - ang) < 4 && isNear( state, 100, 50)) {
                state[9] |= 1;
                spawnBullet( 12, rx, ry, state[19] == 0 ? 270 : 90, 80, 0);
            }
        }
        if ((state[9] & 2) == 0) {
            int ang = (state[18] + 90) % 360;
            int rx = state[2] + sin(ang) * 16 / 100;
            int ry = state[3] + cos(ang) * 16 / 100;
            if (collides(rx, ry, 16, 16, false) != 0) {
                onHit();
            }
            if (bonus != 0 && Math.abs(180 - ang) < 4 && isNear( state, 100, 50)) {
                state[9] |= 2;
                spawnBullet( 12, rx, ry, state[19] == 0 ? 270 : 90, 80, 0);
            }
        }
        if ((state[9] & 4) == 0) {
            int ang = (state[18] + 180) % 360;
            int rx = state[2] + sin(ang) * 16 / 100;
            int ry = state[3] + cos(ang) * 16 / 100;
            if (collides(rx, ry, 16, 16, false) != 0) {
                onHit();
            }
            if (bonus != 0 && Math.abs(180 - ang) < 4 && isNear( state, 100, 50)) {
                state[9] |= 4;
                spawnBullet( 12, rx, ry, state[19] == 0 ? 270 : 90, 80, 0);
            }
        }
        if ((state[9] & 8) == 0) {
            int ang = (state[18] + 270) % 360;
            int rx = state[2] + sin(ang) * 16 / 100;
            int ry = state[3] + cos(ang) * 16 / 100;
            if (collides(rx, ry, 16, 16, false) != 0) {
                onHit();
            }
            if (bonus != 0 && Math.abs(180 - ang) < 4 && isNear( state, 100, 50)) {
                state[9] |= 8;
                spawnBullet( 12, rx, ry, state[19] == 0 ? 270 : 90, 80, 0);
            }
        }
        drawState( state);
    }

    private void checkPlayerContact() {
        // Contact is tested only in the second half of each 60-frame cycle. The first half just
        // drops a lock held by this actor.
        if (frame % 60 < 30) {
            if (locked && lockTarget == state[20]) {
                locked = false;
            }
            return;
        }
        int marker = trace( state[2], state[3], state[2], state[3], 8, 32);
        // A state[5] of 1 suppresses the camera shift, but the lock below is still released
        // because -1 is not 0.
        if (state[5] == 1) {
            marker = -1;
        }
        if (marker >= 0 && marker == 1) {
            // Shift binds looser than subtraction: x = 100 stores (100 - 20) << 8 = 20480.
            cameraPos[0] = state[2] - 8 - 12 << 8;
        }
        if (locked && lockTarget == state[20] && marker != 0) {
            locked = false;
        }
    }

    private void drawPlayerSprite() {
        int row = 2;
        // The high part of state[4] picks the pose and the low nibble picks the row: 18 gives pose
        // 1 on row 153.
        int pose = state[4] / 16;
        if (state[4] % 16 == 2) {
            row = 153;
        }
        int tint = 0;
        // state[5] above 4 gives tint 2, 1 to 4 gives tint 1, and 0 or less gives none.
        if (state[5] > 4) {
            tint = 2;
        } else if (state[5] > 0) {
            tint = 1;
        }
        int hitW = 20;
        int x = state[2];
        int y = state[3];
        int sprite = spriteIds[0];
        switch (pose) {
            case 0:
                hitW = 33;
                y += 8;
                break;
            case 1:
                if (state[19] == 0) {
                    sprite = spriteIds[1];
                    x -= 8;
                    y -= 16;
                } else {
                    sprite = spriteIds[7];
                    if (tint == 0) {
                        x -= 8;
                    } else if (tint == 2) {
                        x -= 24;
                    }
                    y -= 16;
                }
                break;
            default:
                sprite = spriteIds[6];
                hitW = 17;
                y -= 8;
                break;
        }
        drawCharRow( x, y, row, tint, sprite, hitW);
    }

    private void drawShadowIcon() {
        if (mode != 0) {
            return;
        }
        if (images[5] == null) {
            return;
        }
        int h = images[5].getHeight();
        // Dividing before multiplying: a width of 100 gives 33 * 2 = 66.
        int w = images[5].getWidth() / 3 * 2;
        int clip = spriteIds[0];
        if (state[19] == 0) {
            clip = spriteIds[4];
        }
        drawImage(5, 0, 0, w, h, clip, state[2], state[3]);
    }

    private void drawLifeBars() {
        if (state[18] < 1) {
            return;
        }
        // Parsed as 8 - ((state[5] - 30) >> 2): state[5] = 46 gives a jitter of 4. Only the middle
        // bar and the end bar are offset by it.
        int jitter = state[18] == 3 ? state[5] >> 2 : 8 - (state[5] - 30 >> 2);
        for (int i = 0; i < 3; i++) {
            // i = 0, 1, 2 read the triples state[15..17], state[12..14] and state[9..11]. The
            // positions are in 1/256 pixel units.
            int sy = 15 - i * 3;
            int bx = state[sy] >> 8;
            int by = (state[sy + 1] >> 8) - (i == 1 ? jitter : 0);
            int bc = state[sy + 2] == 1 ? spriteIds[4] : spriteIds[0];
            drawBar( bx, by, 49, 2, bc);
        }
        int ex = state[6] >> 8;
        int ey = (state[7] >> 8) - jitter;
        int len = state[18] > 3 ? 1 : 0;
        int ec = state[8] == 1 ? spriteIds[4] : spriteIds[0];
        drawBar( ex, ey, 49, len, ec);
    }

    private void drawSideMarkers(int len2) {
        if (state[15] < 0) {
            return;
        }
        int col = spriteIds[0];
        switch (state[19]) {
            case 1:
                col = spriteIds[4];
                break;
            case 2:
                col = spriteIds[6];
                break;
            case 3:
                col = spriteIds[2];
                break;
        }
        drawBar( state[2], state[3], len2, state[15], col);
    }

    private void drawSceneMarkersTop() {
        if (frame % 60 < 30) {
            drawImage( 92, 0, 0, 32, 16, spriteIds[0], state[2] + 8, state[3] - 32);
            drawImage( 92, 0, 0, 32, 16, spriteIds[6], state[2] + 8, state[3] + 32);
        } else {
            int px = state[2];
            int py = state[3];
            px -= 8;
            py -= 16;
            drawImageAlpha( 92, 0, 0, 32, 16, spriteIds[1], px, py - 16, 20);
            drawImageAlpha( 92, 0, 0, 32, 16, spriteIds[5], px, py + 16, 20);
        }
    }

    private void drawTurretPair(int rx, int ry, int bank, int lift) {
        int dy = lift;
        int aimY = 24;
        int padY = -84;
        int tint = spriteIds[2];
        int x = offsetX + rx;
        int y = offsetY + ry;
        if (bank != 0) {
            dy = -lift;
            aimY = -24;
            padY = 84;
            tint = spriteIds[0];
        }
        drawImage( 145, 0, 0, 64, 144, tint, x, y + dy);
        // The aim flash changes every 2 frames over 3 phases, and phase 0 draws nothing.
        switch ((frame >> 1) % 3) {
            case 1:
                drawImage( 145, 64, 0, 16, 16, tint, x, y + dy + aimY);
                break;
            case 2:
                drawImage( 145, 64, 16, 16, 16, tint, x, y + dy + aimY);
                break;
        }
        // lift is hp / 100, so the pads show only from 100 hp up.
        if (lift > 0) {
            for (int i = 0; i < 2; i++) {
                drawImage( 145, 16, 120, 32, 24, tint, x, y + dy + padY + i * 24);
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
        drawImage( 145, sx, sy, 16, 16, 0, 1415, 60);
    }

    private void drawAnimatedTile(int id, int x, int y, int bias) {
        int row = 0;
        // The row must stay within frameRects (0 to 7). Id 3 cycles rows 5 to 7 every 2 frames.
        switch (id) {
            case 1:
                row = 2 + (frame & 1);
                break;
            case 2:
                row = 4;
                break;
            case 3:
                row = 5 + (frame >> 1) % 3;
                break;
            default:
                row = 0 + (frame >> 1 & 1);
                break;
        }
        short rx = frameRects[row][0];
        short ry = frameRects[row][1];
        short rw = frameRects[row][2];
        short rh = frameRects[row][3];
        int tint = spriteIds[0];
        if (bias == 1) {
            tint = spriteIds[4];
        }
        drawImage( 146, rx, ry, rw, rh, tint, x, y);
    }

    private void drawScene() {
        // Nothing is drawn after 200. The tile shows before 100 and the boss from 100 to 200.
        if (exitTimer > 200) {
            return;
        }
        updateCamera( state);
        if (exitTimer < 100) {
            drawAnimatedTile( animFrame, state[2], state[3], 0);
        } else {
            drawBoss( state);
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
                icon = 3 + (frame & 1);
                break;
        }
        drawCounterIcon( icon);
        endFrame();
    }

    private void drawProgressBar() {
        if (state[15] < 0) {
            return;
        }
        int ly = 0;
        int lc;
        if (state[18] == 0) {
            lc = state[19] == 0 ? spriteIds[0] : spriteIds[4];
        } else {
            lc = state[19] == 0 ? spriteIds[6] : spriteIds[2];
        }
        drawBar( state[2], state[3], 50, state[15], lc);
        if (state[5] < 119) {
            int w = 10 + (frame & 1);
            // state[5] = 50 gives an offset of 11, flipped above the bar when state[18] is 0.
            ly = 6 + state[5] / 10;
            if (state[18] == 0) {
                lc = spriteIds[2];
                ly = -ly;
            }
            drawBar( state[2], state[3] + ly, 96, w, lc);
        }
    }

    private static void drawBlinkDot(int rx, int ry, int off) {
        drawBar( rx, ry, 96, off == 0 ? 6 : 7, spriteIds[0]);
    }

    private void drawOrbitingShots() {
        // Uses the same bits, radius and 90 degree offsets as updateSpinner, so each dot is drawn
        // where its orbiter collides.
        int off = state[4] != 2 ? 1 : 0;
        if ((state[9] & 1) == 0) {
            int ang = state[18] % 360;
            int rx = state[2] + sin(ang) * 16 / 100;
            int ry = state[3] + cos(ang) * 16 / 100;
            drawBlinkDot( rx, ry, off);
        }
        if ((state[9] & 2) == 0) {
            int ang2 = state[18] + 90;
            int rx2 = state[2] + sin(ang2) * 16 / 100;
            int ry2 = state[3] + cos(ang2) * 16 / 100;
            drawBlinkDot( rx2, ry2, off);
        }
        if ((state[9] & 4) == 0) {
            int ang3 = state[18] + 180;
            int rx3 = state[2] + sin(ang3) * 16 / 100;
            int ry3 = state[3] + cos(ang3) * 16 / 100;
            drawBlinkDot( rx3, ry3, off);
        }
        if ((state[9] & 8) == 0) {
            int ang4 = state[18] + 270;
            int rx4 = state[2] + sin(ang4) * 16 / 100;
            int ry4 = state[3] + cos(ang4) * 16 / 100;
            drawBlinkDot( rx4, ry4, off);
        }
        drawSideMarkers( 74);
    }

    private void drawParticles() {
        for (int i = 0; i < particles.length; i++) {
            if (particles[i][0] > 0) {
                // The index is the counter over 16. The clamp caps it at type * 2 + 1, so frameYs
                // and frameHeights need 8 entries for type 3.
                int frm = particles[i][7] >> 4;
                drawImage( 104, 0, frameYs[frm], 32, frameHeights[frm], spriteIds[0], particles[i][2], particles[i][3]);
            }
        }
    }

    private void drawScrollingBackground() {
        int topY = wrap(scroll - cameraOffset[1]);
        int vmax = (screenHeight - topY) / 16 + 1;
        int part = topY & 1;
        if (part < 0) {
            part = 0;
        }
        int hmax = screenWidth / 32 + 1;
        for (int i = 0; i < hmax; i++) {
            drawTiles( 111, 0, (frame >> 2) % 3 * 16, 32, 16, spriteIds[0], i * 32, topY, 6);
        }
        // The first strip is trimmed by part pixels, and later rows are pulled up by the same
        // amount so they meet.
        drawTiles( 5, 0, part, images[5].getWidth(), 16 - part, spriteIds[0], 0, topY, 20);
        for (int j = 1; j < vmax; j++) {
            drawTiles( 5, 0, 0, images[5].getWidth(), 16, spriteIds[0], 0, topY + j * 16 - part, 20);
        }
        // The flash blinks in 55-frame spans: at a timer of 170 the span index is 3 (odd), so it
        // draws at size 1.
        if (timer < 550 && timer / 55 % 2 == 1) {
            drawFlash( (screenWidth >> 1) - 4, (screenHeight >> 1) - 4, timer / 55 >> 1, 1);
        }
        if (timer >= 550) {
            finished = true;
        }
    }

    private void updateParticles() {
        for (int i = 0; i < particles.length; i++) {
            if (particles[i][0] > 0) {
                if (particles[i][3] - cameraOffset[1] <= -48 || particles[i][3] - cameraOffset[1] >= 288 || worldX >= particles[i][3]) {
                    particles[i][0] = 0;
                    continue;
                }
                // Table values above 128 become negative: 200 gives -55.
                int extra = sineTable[particles[i][6] % sineTable.length];
                if (extra > 128) {
                    extra -= 255;
                }
                particles[i][10] = particles[i][2];
                particles[i][11] = particles[i][3];
                particles[i][2] = particles[i][8] + extra;
                // The particle rises half a pixel per frame of age.
                particles[i][3] = particles[i][9] - particles[i][5] / 2;
                particles[i][5]++;
                particles[i][6]++;
                particles[i][7]++;
                int loop = particles[i][1] * 32 + 16;
                // The animation counter is clamped to type * 32 + 16. A type 2 particle holds its
                // last frame until the player is within 28 pixels.
                if (loop < particles[i][7]) {
                    particles[i][7] = particles[i][1] * 32 + 16;
                    if (particles[i][1] == 2) {
                        boolean touching = false;
                        if (Math.abs(playerX() - particles[i][2]) < 28 && Math.abs(playerY() - 12 - particles[i][3]) < 28) {
                            touching = true;
                        }
                        if (!touching) {
                            continue;
                        }
                        particles[i][1] = 3;
                        stage = 4;
                        timer = 1925;
                        if (!finished) {
                            release(false);
                        }
                        lockCamera = false;
                        if (!canDrop) {
                            continue;
                        }
                        // Unary minus applies before the shift: a score of 40 gives -20.
                        // cameraPos[5] is only ever raised here.
                        if (-score >> 1 > cameraPos[5]) {
                            cameraPos[5] = -score >> 1;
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
        // This runs once per arm, because state[12] is cleared. The actor is pushed away from the
        // x in state[6] (8-bit fixed point). A higher profile launches more steeply and moves less
        // sideways.
        if (state[12] == 1) {
            if (profile == 0) {
                state[10] = (state[6] >> 8) - state[2] >= 0 ? -276 : 276;
                state[11] = -2072;
            } else if (profile == 1) {
                state[10] = (state[6] >> 8) - state[2] >= 0 ? -204 : 204;
                state[11] = -2800;
            } else if (profile == 2) {
                state[10] = (state[6] >> 8) - state[2] >= 0 ? -160 : 160;
                state[11] = -3584;
            }
            state[12] = 0;
            // 9216 is 36 << 8, which raises state[7] by 36 pixels.
            state[7] -= 9216;
            state[18] = 1;
        }
    }
}
