public final class ActorSprite extends GameCanvas {
    /**
     * Holds cumulative path lengths, with index 0 always 0, so a path can have at most 49 points.
     */
    private final int[] segmentLengths = new int[50];
    private int markerIndex = -1;
    private int counter = 0;

    /**
     * Moves a platform according to its type and carries the player standing on it;
     * type 16 cycles three stacked platforms upward.
     */
    private void updateChase() {

        int shiftX = 0;
        int surface = -1;

        // Saves the previous position before any move so hitTest can sweep from old to new.
        super.state[7] = super.state[3];
        super.state[11] = super.state[2];

        // Types 0, 1 and 12 return home and stop once the player is more than 320 away
        // horizontally.
        if ((super.state[4] == 1 || super.state[4] == 0) ? Math.abs(GameCanvas.playerX() - super.state[2]) > 320 : (super.state[4] == 12 && Math.abs(GameCanvas.playerX() - super.state[2]) > 320)) {
            super.state[2] = super.state[8];
            super.state[3] = super.state[9];
            super.state[5] = 0;
        }

        if (super.state[4] != 16) {
            if (super.state[5] == 0) {
                // The scaled term is multiplied by zero, so an idle platform always sits exactly
                // at home.
                super.state[3] = super.state[9] + 0 * GameCanvas.scaleByPhase(super.state[5]) / 100;
                super.state[2] = super.state[8] + 0 * GameCanvas.scaleByPhase(super.state[5]) / 100;
            } else if (super.state[4] == 1) {
                super.state[5]++;
                if (super.state[5] > 128) {
                    super.state[5] = 128;
                }
                super.state[3] = super.state[9] - super.state[5] * 2;
            } else if (super.state[4] == 0) {
                super.state[5]++;
                if (super.state[5] > 64) {
                    super.state[5] = 64;
                }
                super.state[3] = super.state[9] - super.state[5] * 2;
            } else if (super.state[4] != 3) {
                if (super.state[4] == 12) {
                    super.state[5]++;
                    if (super.state[5] > 128) {
                        super.state[5] = 128;
                    }
                    int oldX = super.state[2];
                    super.state[2] = super.state[8] + super.state[5] * 2;
                    super.state[3] = super.state[9] - super.state[5];
                    shiftX = oldX - super.state[2];
                }
            } else {
                super.state[5]++;
                if (super.state[5] > 64) {
                    super.state[5] = 64;
                }
                super.state[3] = super.state[9] + super.state[5] * 2;
            }
            if ((surface = GameCanvas.hitTest(super.state[2], super.state[3], super.state[11], super.state[7], 40, 8)) >= 0) {
                switch (surface) {
                    case 0:
                        // Offsets are in 1/256 units. This puts the player's feet 8 above the
                        // platform centre and moves them sideways by the platform's x step.
                        GameCanvas.cameraOffset[1] = (super.state[3] - 8) * 256;
                        GameCanvas.cameraOffset[0] -= shiftX * 256;
                        // An idle platform starts moving only when the player lands within 48 of
                        // its centre x.
                        if (super.state[5] == 0 && Math.abs(GameCanvas.playerX() - super.state[2]) <= 48) {
                            super.state[5] = 1;
                        }
                        this.snapToSurface(super.state[2], 40);
                        this.playEffect(super.state[22]);
                        break;
                }
            }
        } else {
            int bucket = 0;
            int naudos = 0;
            super.state[5]++;
            int k = 0;
            while (k < 3) {
                // The three platforms sit 128 apart on a 384-unit loop. For example, with
                // state[5]=10 they are offset 10, 138 and 266 above the base. newY is one step
                // past oldY, so the sweep sees 1 unit of rise.
                int newY = super.state[3] - (super.state[5] + 1 + k * 128) % 384;
                int oldY = super.state[3] - (super.state[5] + k * 128) % 384;
                if ((surface = GameCanvas.hitTest(super.state[2], newY, super.state[11], oldY, 40, 8)) >= 0) {
                    switch (surface) {
                        case 0:
                            GameCanvas.cameraOffset[1] = (newY - 8) * 256;
                            this.snapToSurface(super.state[2], 40);
                            this.playEffect(super.state[22]);
                            break;
                    }
                }
                k++;
            }
        }
        if (super.attackPending && super.attackId == super.state[20]) {
            if (surface == 0) {
            } else {
                super.attackPending = false;
            }
        }
    }

    /**
     * Fires projectiles at fixed intervals based on type while on screen.
     */
    private void updateTrigger() {
        int hh = 0;
        int period = super.state[4] / 16;
        // The first call records the start frame, so shots are timed from activation rather than
        // from frame 0.
        if (super.state[18] == 0) {
            super.state[10] = super.frame;
            super.state[18] = 1;
        }
        int elapsed = super.frame - super.state[10];
        // Fires when elapsed is a multiple of period*50. For example, type 48 gives a period of 3,
        // so it fires every 150 frames.
        if (elapsed % (period * 50) == 0) {
            // Fires only within the on-screen window: -16..256 in x and -16..184 in y relative to
            // the camera.
            if (super.state[2] - GameCanvas.cameraPos[0] >= -16 && super.state[2] - GameCanvas.cameraPos[0] <= 256 && super.state[3] - GameCanvas.cameraPos[1] >= -16 && super.state[3] - GameCanvas.cameraPos[1] <= 184) {
                if (super.state[4] == 48 || super.state[4] == 66 || super.state[4] == 65 || super.state[4] == 49 || super.state[4] == 80 || super.state[4] == 64 || super.state[4] == 81) {
                    if (super.state[4] == 48) {
                        hh = 96;
                    }
                    if (super.state[4] == 49) {
                        hh = 128;
                    }
                    if (super.state[4] == 64) {
                        hh = 96;
                    }
                    if (super.state[4] == 65) {
                        hh = 128;
                    }
                    if (super.state[4] == 66) {
                        hh = 196;
                    }
                    if (super.state[4] == 80) {
                        hh = 72;
                    }
                    if (super.state[4] == 81) {
                        hh = 136;
                    }
                    this.spawn(20, super.state[2], super.state[3], 0, 0, 0, hh);
                } else if (super.state[4] == 53 || super.state[4] == 37 || super.state[4] == 69) {
                    this.spawn(16, super.state[2], super.state[3], 0, 200, 0, 0);
                } else if (super.state[4] == 55 || super.state[4] == 71 || super.state[4] == 23) {
                    this.spawn(16, super.state[2], super.state[3], 200, 0, 0, 0);
                } else if (super.state[4] != 54) {
                    return;
                } else {
                    this.spawn(16, super.state[2], super.state[3], -200, 0, 0, 0);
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
        int cycle = super.frame % 132;
        int hw = 4;
        int inc;

        // A 0,0 pair means not yet cached, so an object at 0,0 is re-cached on every call.
        if (super.state[13] == 0 && super.state[12] == 0) {
            super.state[13] = super.state[3];
            super.state[12] = super.state[2];
        }
        // The previous tip position is kept so the sweep covers this frame's extension.
        super.state[6] = super.state[12];
        super.state[7] = super.state[13];
        if (super.state[2] == 2096 || super.state[2] == 2160) {
            if (cycle < 60) {
                super.state[5] = 2;
                inc = 4;
            } else if (cycle < 64) {
                super.state[5] = 3;
                inc = 12;
            } else if (cycle < 124) {
                super.state[5] = 0;
                inc = 20;
            } else {
                super.state[5] = 1;
                inc = 12;
            }
        } else if (cycle < 60) {
            super.state[5] = 0;
            inc = 20;
        } else if (cycle < 64) {
            super.state[5] = 1;
            inc = 12;
        } else if (cycle < 124) {
            super.state[5] = 2;
            inc = 4;
        } else {
            super.state[5] = 3;
            inc = 12;
        }
        // Type 0 extends horizontally and other types vertically; state[19] picks the direction.
        if (super.state[4] == 0) {
            if (super.state[19] == 0) {
                super.state[12] = super.state[2] + (GameCanvas.swayTable[super.state[5]] >> 1) - 8;
            } else {
                super.state[12] = super.state[2] - (GameCanvas.swayTable[super.state[5]] >> 1) + 8;
            }
        } else if (super.state[19] == 0) {
            super.state[13] = super.state[3] - (GameCanvas.swayTable[super.state[5]] >> 1) + 8;
        } else {
            super.state[13] = super.state[3] + (GameCanvas.swayTable[super.state[5]] >> 1) - 8;
        }
        int hh = inc;
        // For type 0 the box is wide and flat instead of tall and thin.
        if (super.state[4] == 0) {
            hh = 4;
            hw = inc;
        }
        // The player's half height is 20 when not aiming up or down, otherwise 12.
        int halfHeight = 12;
        if (!GameCanvas.aimingUp && !GameCanvas.aimingDown) {
            halfHeight = 20;
        }

        int surface2;
        if ((surface2 = GameCanvas.hitTest(super.state[12], super.state[13], super.state[6], super.state[7], hw, hh)) >= 0 || (Math.abs(super.state[12] - GameCanvas.playerX()) < 12 + hw && Math.abs(super.state[13] - (GameCanvas.playerY() - halfHeight)) < halfHeight + hh)) {
            this.strike();
        }
    }

    private void spawnPeriodicShot() {
        if (super.frame % 120 == 0) {
            // Only state[19] values 0 and 1 fire; any other value skips the shot.
            if (super.state[19] == 1) {
                this.spawn(21, super.state[2] + 16, super.state[3] + 10, 260, 0, 0, 0);
            } else {
                if (super.state[19] != 0) {
                    return;
                }
                this.spawn(21, super.state[2] - 16, super.state[3] + 10, -260, 0, 0, 0);
            }
        }
    }

    /**
     * Moves a solid block by type and resolves the player's collision with it from
     * each side.
     */
    private void updateEnemyMovement() {
        int hw1 = 16;
        int hh1 = 16;
        super.state[7] = super.state[3];
        if (super.state[4] == 39) {
            if (super.state[3] < super.targetY) {
                super.state[3] += 8;
                if (this.isSolid(super.state[2], super.state[3] + 16)) {
                    // On hitting solid ground below, the block steps back to a 16-unit boundary.
                    // For example, y=37 gives 53%16=5, so y becomes 32.
                    super.state[3] -= (super.state[3] + 16) % 16;
                } else if (super.state[3] > super.targetY) {
                    super.state[3] = super.targetY;
                }
            } else if (super.state[3] > super.targetY) {
                super.state[3] -= 8;
                if (this.isSolid(super.state[2], super.state[3] - 16)) {
                    super.state[3] += (super.state[3] - 16) % 16;
                } else if (super.state[3] < super.targetY) {
                    super.state[3] = super.targetY;
                }
            }
        } else if (super.state[4] == 19) {
            int[][] bySides;
            int k;
            hw1 = 32;
            hh1 = 12;
            super.state[6] = super.frame;
            if (super.state[10] == 1) {
                // Sinks 1 unit on every 4th tick up to tick 16 (5 units in total). After tick 76
                // it switches to rising.
                if (super.state[11] % 4 == 0 && super.state[11] <= 16) {
                    super.state[3]++;
                }
                super.state[11]++;
                if (super.state[11] > 76) {
                    super.state[11] = 0;
                    super.state[10] = 2;
                }
            } else if (super.state[10] == 2) {
                super.state[3] -= 2;
                bySides = this.findSprites(9, -1);
                k = 0;
                while (k < bySides.length) {
                    // Rising stops once a type-9 sprite falls within this box.
                    if (bySides[k][2] - 20 - (super.state[2] - 16) <= 32 && bySides[k][2] - 20 - (super.state[2] - 16) >= -40) {
                        if (bySides[k][3] - 60 - (super.state[3] - 16) <= 16 && bySides[k][3] - 60 - (super.state[3] - 16) >= -40) {
                            super.state[10] = 3;
                            break;
                        }
                    }
                    k++;
                }
            }
        } else if (super.state[4] == 1) {
            int hw2;
            int hh2;
            hw1 = 16;
            hh1 = 16;
            // Once touched, the block is held 2 below home for 20 ticks, then falls 2 per frame
            // until either bottom corner rests on solid ground.
            if (super.state[10] != 0) {
                super.state[10]++;
                if (super.state[10] > 20) {
                    if (super.state[5] == 0) {
                        super.state[3] += 2;
                        if (this.isSolid(super.state[2] - (hw2 = 16) + 1, super.state[3] + (hh2 = 16)) || this.isSolid(super.state[2] + hw2 - 1, super.state[3] + hh2)) {
                            super.state[5] = 1;
                        }
                    }
                } else {
                    super.state[3] = super.state[9] + 2;
                }
            }
            if (super.action == 1 && super.stage == 3) {
                int xx;
                int[][] bys;
                bys = this.findSprites(15, 1);
                // Trigger 128 is recomputed every frame, while triggered[128] stays set once
                // raised.
                super.triggers[128] = false;
                xx = 0;
                while (xx < bys.length) {
                    if (bys[xx][2] - 8 - (super.state[2] - 16) <= 32 && bys[xx][2] - 8 - (super.state[2] - 16) >= -32 && bys[xx][3] - 8 - (super.state[3] - 16) <= 32 && bys[xx][3] - 8 - (super.state[3] - 16) >= -32) {
                        super.triggers[128] = true;
                        super.triggered[128] = true;
                    }
                    xx++;
                }
            }
        }
        int contact;
        // The player's box is 12 by 11, centred 12 above the feet, and swept from last frame's
        // position.
        if ((contact = GameCanvas.sweepTest(GameCanvas.playerX(), GameCanvas.playerY() - 12, GameCanvas.lastPlayer[0], GameCanvas.lastPlayer[1] - 12, 12, 11, super.state[2], super.state[3], super.state[2], super.state[7], hw1, hh1)) >= 0) {
            switch (contact) {
                case 0:
                    GameCanvas.cameraOffset[1] = (super.state[3] - hh1) * 256;
                    this.snapToSurface(super.state[2], hw1);
                    this.playEffect(super.state[22]);
                    // Landing on top starts the countdown only if it has not started yet.
                    if ((super.state[4] == 19 || super.state[4] == 1) && super.state[10] == 0) {
                        super.state[10] = 1;
                        break;
                    }
                    break;
                case 1:
                    this.setFacing(1, hw1);
                    if (super.keys[4]) {
                        this.fire();
                        break;
                    } else {
                        break;
                    }
                case 2:
                    this.setFacing(0, hw1);
                    if (super.keys[3]) {
                        this.fire();
                        break;
                    } else {
                        break;
                    }
                case 3:
                    // Puts the player's feet 25 below the block's bottom edge: 24 for the player
                    // box plus 1.
                    GameCanvas.cameraOffset[1] = (super.state[3] + hh1 + 12 + 12 + 1) * 256;
                    this.explode();
                    break;
            }
        }
        // A pending attack tied to this object is cleared unless the player ended this frame
        // standing on it.
        if (super.attackPending && super.attackId == super.state[20]) {
            if (contact == 0) {
            } else {
                super.attackPending = false;
            }
        }
    }

    /**
     * Moves evenly spaced platforms along a closed path and carries the player
     * standing on one of them.
     */
    private void followPath() {
        int surface = -1;
        boolean bool = false;
        if (super.state[4] != 127) {
            int totalLength = 0;
            int pathIndex = 0;
            int pointCount = GameCanvas.pathPoints[super.state[4] - 128].length / 2;
            this.segmentLengths[0] = 0;
            // Returns before the pending-attack check at the end, so that check never runs on
            // stage 3.
            if (super.stage == 3) {
                return;
            }
            int j = 0;
            while (j < GameCanvas.homeXs[super.stage].length) {
                // If several entries match, the last one wins. If none match, pathIndex stays 0.
                if (GameCanvas.homeXs[super.stage][j] == super.state[9] && GameCanvas.homeYs[super.stage][j] == super.state[8]) {
                    pathIndex = j;
                }
                j++;
            }
            int point = 0;
            while (point < pointCount) {
                int k = 0;
                while (k < 2) {
                    super.segA[k] = 0;
                    super.segB[k] = 0;
                    k++;
                }
                super.segA[0] = GameCanvas.pathPoints[super.state[4] - 128][point * 2];
                super.segA[1] = GameCanvas.pathPoints[super.state[4] - 128][point * 2 + 1];
                super.segB[0] = GameCanvas.pathPoints[super.state[4] - 128][(point + 1) % pointCount * 2];
                super.segB[1] = GameCanvas.pathPoints[super.state[4] - 128][(point + 1) % pointCount * 2 + 1];
                // A segment's length is the larger of |dx| and |dy|, so a diagonal from (0,0) to
                // (30,40) counts as 40.
                if (Math.abs(super.segA[0] - super.segB[0]) < Math.abs(super.segA[1] - super.segB[1])) {
                    totalLength += Math.abs(super.segA[1] - super.segB[1]);
                } else {
                    totalLength += Math.abs(super.segA[0] - super.segB[0]);
                }
                this.segmentLengths[point + 1] = totalLength;
                point++;
            }
            // Platforms are spaced 132 path units apart, and any remainder is dropped. For
            // example, a path totalling 600 carries 4 platforms and leaves a 72-unit gap after the
            // last one.
            int segments = totalLength / 132;
            if (super.state[18] == 0) {
                // Stored positions are cleared only on the first call, so later calls compare
                // against the previous frame's values.
                for (int k = 0; k < super.pathX[pathIndex].length; k++) {
                    super.pathX[pathIndex][k] = 0;
                    super.pathY[pathIndex][k] = 0;
                }
            }
            super.state[18] = 1;
            for (int slot = 0; slot < segments; slot++) {
                int position = (slot * 132 + super.frame) % totalLength;
                // runs the path backwards once this trigger is set
                if (super.triggered[14] && super.action == 1 && super.stage == 2 && (position = totalLength - position) == totalLength) {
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
                        super.segA[k] = 0;
                        super.segB[k] = 0;
                    }
                    super.segA[0] = GameCanvas.pathPoints[super.state[4] - 128][seg * 2];
                    super.segA[1] = GameCanvas.pathPoints[super.state[4] - 128][seg * 2 + 1];
                    super.segB[0] = GameCanvas.pathPoints[super.state[4] - 128][(seg + 1) % pointCount * 2];
                    super.segB[1] = GameCanvas.pathPoints[super.state[4] - 128][(seg + 1) % pointCount * 2 + 1];
                    if (Math.abs(super.segA[0] - super.segB[0]) < Math.abs(super.segA[1] - super.segB[1])) {
                        posX = super.segB[0] + (super.segB[0] - super.segA[0]) * offset / Math.abs(super.segB[1] - super.segA[1]);
                        // The step along the longer axis uses (B-A)/|B-A|, which is always +1 or
                        // -1 in integer division. The shorter axis is scaled by offset over the
                        // segment length.
                        posY = super.segB[1] + offset * ((super.segB[1] - super.segA[1]) / Math.abs(super.segB[1] - super.segA[1]));
                    } else {
                        posX = super.segB[0] + offset * ((super.segB[0] - super.segA[0]) / Math.abs(super.segB[0] - super.segA[0]));
                        posY = super.segB[1] + (super.segB[1] - super.segA[1]) * offset / Math.abs(super.segB[0] - super.segA[0]);
                    }
                    break;
                }
                // The pair 0,0 marks a slot with no stored position. On its first frame the
                // previous position equals the current one, so the sweep sees no motion.
                if (super.pathX[pathIndex][slot] == 0 && super.pathY[pathIndex][slot] == 0) {
                    super.pathX[pathIndex][slot] = posX;
                    super.pathY[pathIndex][slot] = posY;
                }
                int lastX = super.pathX[pathIndex][slot];
                int lastY = super.pathY[pathIndex][slot];
                super.pathX[pathIndex][slot] = posX;
                super.pathY[pathIndex][slot] = posY;
                // Only the first platform found under the player carries them in a given frame.
                if (!bool && (surface = GameCanvas.hitTest(posX, posY, lastX, lastY, 16, 8)) >= 0) {
                    if (surface == 0) {
                        GameCanvas.cameraOffset[1] = (posY - 8) * 256;
                        GameCanvas.cameraOffset[0] -= (lastX - posX) * 256;
                        this.snapToSurface(posX, 16);
                        this.playEffect(super.state[22]);
                        bool = true;
                    }
                }
            }
        }
        if (bool) {
            surface = 0;
        }
        if (super.attackPending && super.attackId == super.state[20]) {
            if (surface == 0) {
            } else {
                super.attackPending = false;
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
        int contact = GameCanvas.sweepTest(GameCanvas.playerX() - 35, GameCanvas.playerY() - 12, GameCanvas.lastPlayer[0] - 35, GameCanvas.lastPlayer[1] - 12, 12, 12, super.state[2], super.state[3], super.state[2], super.state[3], 4, 32);
        // After 300 side contacts the object is ignored entirely.
        if (super.state[10] >= 300) {
            contact = -1;
        }
        if (contact >= 0) {
            if (contact == 1) {
                // Pins the player so the box edges touch: 4 and 12 are the half widths, and +35
                // undoes the shift.
                GameCanvas.cameraOffset[0] = (super.state[2] - 4 - 12 + 35) * 256;
                GameCanvas.cameraLocked = true;
                super.state[10]++;
            }
            // Keeps the player's y within state[3]-4 .. state[3]+32.
            if (super.state[3] - GameCanvas.playerY() > 4) {
                GameCanvas.cameraOffset[1] = (super.state[3] - 4) * 256;
            } else if (super.state[3] - GameCanvas.playerY() < -32) {
                GameCanvas.cameraOffset[1] = (super.state[3] + 32) * 256;
            }
            if (super.keys[0]) {
                GameCanvas.cameraOffset[0] += 256;
                // Syncing the last x keeps the next sweep from treating the nudge as movement.
                GameCanvas.lastPlayer[0] = GameCanvas.playerX();
            }
        }
        if (super.attackPending && super.attackId == super.state[20]) {
            if (contact == 0) {
            } else {
                super.attackPending = false;
            }
        }
    }
}
