public final class ActorSprite extends GameCanvas {
    private final int[] segmentLengths = new int[50];

    private void drawPlayer() {
        int sheetX;
        int sheetY;
        int cellX;
        int cellW;
        int cellH;
        int transformIndex;
        int drawX;
        int drawY;

        // actor[4] 2 draws the strip vertically, 0 draws it horizontally, and any other value
        // draws nothing. frameTable holds two entries per frame: a cell column and a length, both
        // in 8-px units.
        if (this.actor[4] == 2) {
            if (this.actor[19] == 0) {
                sheetX = 80;
                sheetY = 0;
                cellX = GameCanvas.frameTable[this.actor[5] * 2 + 0] * 8;
                cellW = 8;
                cellH = GameCanvas.frameTable[this.actor[5] * 2 + 1] * 8;
                transformIndex = 0;
                drawX = this.actor[2] - 4;
                // The bottom edge stays at y + 8, so the strip grows upward. For example, a length
                // of 3 (24 px) draws from y - 16.
                drawY = this.actor[3] - GameCanvas.frameTable[this.actor[5] * 2 + 1] * 8 + 8;
            } else {
                sheetX = 80;
                sheetY = 0;
                cellX = GameCanvas.frameTable[this.actor[5] * 2 + 0] * 8;
                cellW = 8;
                cellH = GameCanvas.frameTable[this.actor[5] * 2 + 1] * 8;
                transformIndex = 6;
                drawX = this.actor[2] - 4;
                // This case keeps the top edge at y - 8 and grows downward.
                drawY = this.actor[3] - 8;
            }
        } else {
            if (this.actor[4] != 0) {
                return;
            }

            if (this.actor[19] == 0) {
                sheetX = 80;
                sheetY = 0;
                cellX = GameCanvas.frameTable[this.actor[5] * 2 + 0] * 8;
                cellW = 8;
                cellH = GameCanvas.frameTable[this.actor[5] * 2 + 1] * 8;
                transformIndex = 1;
                drawX = this.actor[2];
                drawX = drawX - 8;
                drawY = this.actor[3] - 4;
            } else {
                sheetX = 80;
                sheetY = 0;
                cellX = GameCanvas.frameTable[this.actor[5] * 2 + 0] * 8;
                cellW = 8;
                cellH = GameCanvas.frameTable[this.actor[5] * 2 + 1] * 8;
                transformIndex = 3;
                drawX = this.actor[2] + 8;
                // The right edge is fixed at x + 8, so the strip extends leftward as its length
                // grows.
                drawX = drawX - GameCanvas.frameTable[this.actor[5] * 2 + 1] * 8;
                drawY = this.actor[3] - 4;
            }
        }

        GameCanvas.drawImageRegion(sheetX, sheetY, cellX, cellW, cellH,
                GameCanvas.transforms[transformIndex], drawX, drawY, 20);
    }

    private void drawBlock() {
        // Expects actor[19] to be 0 or 1: 0 picks transforms[4] and 1 picks transforms[0].
        GameCanvas.drawRegion(82, 0, 0, 32, 32,
                GameCanvas.transforms[4 - this.actor[19] * 4], this.actor[2], this.actor[3]);
    }

    private void drawItem() {
        int sheetX;
        int sheetY;
        int cellX;
        int cellY;
        int cellSize;

        // Types 1, 39 and all others draw the same 32-px cell from different sheets. Only type 19
        // uses a 24-px cell at 64.
        if (this.actor[4] == 1)
            sheetX = 108;
        else if (this.actor[4] == 39)
            sheetX = 105;
        else {
            if (this.actor[4] == 19) {
                sheetX = 106;
                sheetY = 0;
                cellX = 0;
                cellY = 64;
                cellSize = 24;

                GameCanvas.drawRegion(sheetX, sheetY, cellX, cellY, cellSize,
                        GameCanvas.transforms[0], this.actor[2], this.actor[3]);

                return;
            }

            sheetX = 83;
        }

        sheetY = 0;
        cellX = 0;
        cellY = 32;
        cellSize = 32;

        GameCanvas.drawRegion(sheetX, sheetY, cellX, cellY, cellSize,
                GameCanvas.transforms[0], this.actor[2], this.actor[3]);
    }

    private void drawAlongPath() {
        int i, j;

        if (this.actor[4] != 127) {
            int r, s, t, v, w, x;
            int totalLength, s1, s2;

            totalLength = 0;

            // Cumulative length of the closed path up to each corner point
            this.segmentLengths[0] = 0;
            // The path is closed: the modulo joins the last corner back to corner 0.
            // segmentLengths has 50 entries, so a path holds at most 49 corners.
            for (i = 0; i < GameCanvas.paths[this.actor[4] - 128].length / 2; i++) {
                for (j = 0; j < 2; j++) {
                    this.pathStart[j] = 0;
                    this.pathEnd[j] = 0;
                }

                this.pathStart[0] = GameCanvas.paths[this.actor[4] - 128][i * 2 + 0];
                this.pathStart[1] = GameCanvas.paths[this.actor[4] - 128][i * 2 + 1];
                this.pathEnd[0] = GameCanvas.paths[this.actor[4] - 128][
                        ((i + 1) % (GameCanvas.paths[this.actor[4] - 128].length / 2)) * 2
                                + 0];
                this.pathEnd[1] = GameCanvas.paths[this.actor[4] - 128][
                        ((i + 1) % (GameCanvas.paths[this.actor[4] - 128].length / 2)) * 2
                                + 1];

                // A segment's length is the larger of its x and y spans, not the straight-line
                // distance.
                if (Math.abs(this.pathStart[0] - this.pathEnd[0]) < Math.abs(this.pathStart[1] - this.pathEnd[1]))
                    s = totalLength + Math.abs(this.pathStart[1] - this.pathEnd[1]);
                else
                    s = totalLength + Math.abs(this.pathStart[0] - this.pathEnd[0]);

                totalLength = s;

                this.segmentLengths[i + 1] = totalLength;
            }

            // One sprite is drawn every 132 units and the remainder is dropped. A path shorter
            // than 132 draws nothing, which also keeps the modulo below from dividing by zero.
            t = totalLength / 132;

            r = s1 = s2 = w = x = v = 0;

            for (i = 0; i < t; i++) {
                s = (i * 132 + this.pathTick) % totalLength;

                if (this.flags[14] && this.gameMode == 1) {
                    if (this.gameSubMode == 2) {
                        // This mirrors the position so the loop runs backwards. s = 0 would give
                        // totalLength, which is out of range, so it maps back to 0.
                        r = totalLength - s;

                        if (r == totalLength)
                            r = 0;

                        s = r;
                    }
                }

                for (j = 0; j < GameCanvas.paths[this.actor[4] - 128].length / 2; j++) {
                    if (s < this.segmentLengths[j + 1]) {
                        // w is negative: the distance back from this segment's end corner. A
                        // segment of zero length is never picked, because s would have to be both
                        // at least and below the same cumulative value, so the divisions below
                        // never get a zero span.
                        w = s - this.segmentLengths[j + 1];

                        for (x = 0; x < 2; x++) {
                            this.pathStart[x] = 0;
                            this.pathEnd[x] = 0;
                        }

                        this.pathStart[0] = GameCanvas.paths[this.actor[4] - 128][j * 2 + 0];
                        this.pathStart[1] = GameCanvas.paths[this.actor[4] - 128][j * 2 + 1];
                        this.pathEnd[0] = GameCanvas.paths[this.actor[4] - 128][
                                ((j + 1) % (GameCanvas.paths[this.actor[4] - 128].length / 2)) * 2
                                        + 0];
                        this.pathEnd[1] = GameCanvas.paths[this.actor[4] - 128][
                                ((j + 1) % (GameCanvas.paths[this.actor[4] - 128].length / 2)) * 2
                                        + 1];

                        // The major axis steps by w in the sign of its delta, since a delta
                        // divided by its own absolute value is ±1. The minor axis scales by w over
                        // the major span. Example: start (0,0), end (40,10), cumulative 0 to 40
                        // and s = 10 give w = -30, x = 40 - 30 = 10, y = 10 + 10*(-30)/40 = 10 - 7
                        // = 3 after truncation.
                        if (Math.abs(this.pathStart[0] - this.pathEnd[0]) < Math.abs(this.pathStart[1] - this.pathEnd[1])) {
                            s1 = this.pathEnd[0] + (this.pathEnd[0] - this.pathStart[0]) * w / Math.abs(this.pathEnd[1] - this.pathStart[1]);
                            s2 = this.pathEnd[1] + w * ((this.pathEnd[1] - this.pathStart[1]) / Math.abs(this.pathEnd[1] - this.pathStart[1]));
                        } else {
                            s1 = this.pathEnd[0] + w * ((this.pathEnd[0] - this.pathStart[0]) / Math.abs(this.pathEnd[0] - this.pathStart[0]));
                            s2 = this.pathEnd[1] + (this.pathEnd[1] - this.pathStart[1]) * w / Math.abs(this.pathEnd[0] - this.pathStart[0]);
                        }

                        // The 32x16 cell is shifted by half its size so it is centred on the path
                        // point.
                        GameCanvas.drawImageRegion(88, 0, 128, 32, 16,
                                GameCanvas.transforms[0], s1 - 16, s2 - 8, 20);

                        break;
                    }
                }
            }
        }

        if (this.actor[4] == 127) {
            int sheetX;
            int sheetY;
            int cellY;

            if (this.flags[14] && this.gameMode == 1 && this.gameSubMode == 2) {
                sheetX = 88;
                sheetY = 0;
                cellY = 32 * 3;
                // In this mode the four 32-px frames run in reverse: 96, 64, 32, 0.
                cellY -= 32 * (this.animationTick % 4);
            } else {
                sheetX = 88;
                sheetY = 0;
                cellY = 32 * (this.animationTick % 4);
            }

            GameCanvas.drawRegion(sheetX, sheetY, cellY, 32, 32,
                    GameCanvas.transforms[0], this.actor[2], this.actor[3]);
        }
    }

    private void drawTimerBar() {
        int offset = 0;

        // From 300 on, the second cell is used, drawn 4 px further left.
        if (this.actor[10] >= 300)
            offset = 1;

        GameCanvas.drawRegion(91, 0, offset * 64, (offset + 1) * 8, 64,
                GameCanvas.transforms[0], this.actor[2] - offset * 4, this.actor[3]);
    }

    private void updatePlayer() {
        int retnVal;
        int actorW = 16;
        int actorH = 8;

        if (this.actor[4] == 16
                || this.actor[4] == 18) {
            actorW = 8;
            actorH = 16;
        }

        if (this.actor[5] > 0) {
            this.actor[5]++;

            // Once started, the counter runs from 1 to 6 and then returns to 0.
            if (this.actor[5] > 6)
                this.actor[5] = 0;
        }

        if ((retnVal = GameCanvas.checkPlayerCollision(this.actor[2], this.actor[3], this.actor[2], this.actor[3], actorW, actorH)) >= 0) {
            int speed = 256 * 16;
            // actor[4] packs two fields: /16 gives the behaviour and %16 the sprite type. Type 2
            // pushes with 10 instead of 16 whole units.
            int content = (this.actor[4] / 16);
            int spriteType = (this.actor[4] % 16);

            if (spriteType == 2)
                speed = 256 * 10;

            // These smaller sizes are set after the collision test. They change only where the
            // player is pushed out, not what counts as a hit.
            if (content == 1)
                actorW = 7;
            else
                actorH = 7;

            if (retnVal == 0 || retnVal == 4) {
                // Shift binds looser than minus, so this is (y - actorH) << 8, in the player's
                // 8-bit fractional units.
                GameCanvas.player[1] = this.actor[3] - actorH << 8;

                if (content != 0) {
                    triggerEvent(this.actor[22]);
                } else {
                    // Standing contact advances actor[5] twice per update, here and at the top of
                    // the method, as 0, 1, 3, 5. It reads 4 at this check on the third consecutive
                    // update of contact, and the launch happens then.
                    if (this.actor[5] == 4) {
                        GameCanvas.player[1] = this.actor[3] - 8 << 8;
                        GameCanvas.jumping = true;
                        GameCanvas.grounded = false;
                        GameCanvas.bounceJump = true;
                        GameCanvas.crouching = false;

                        this.jumpHoldTime = 0;
                        GameCanvas.player[5] = GameCanvas.speedPercent(0) * speed / 100;
                    }

                    this.actor[5]++;
                }
            } else if (retnVal == 1) {
                GameCanvas.player[0] = this.actor[2] - actorW - 12 - 1 << 8;
                GameCanvas.player[10] = 0;
                GameCanvas.player[13] = 0;
                GameCanvas.player[14] = 0;

                if (content == 1 && this.actor[19] == 1) {
                    this.controlLockTime = 15;
                    GameCanvas.player[10] = -speed;
                    GameCanvas.player[12] = 1;
                    GameCanvas.player[13] = 1;
                    GameCanvas.player[14] = 1;

                    this.actor[5]++;
                }
            } else if (retnVal == 2) {
                alignPlayer(0, actorW);

                GameCanvas.player[13] = 0;
                GameCanvas.player[14] = 0;

                if (content == 1 && this.actor[19] == 0) {
                    this.controlLockTime = 15;
                    GameCanvas.player[10] = speed;
                    GameCanvas.player[12] = 0;
                    GameCanvas.player[13] = 2;
                    GameCanvas.player[14] = 2;

                    this.actor[5]++;
                }
            } else if (retnVal == 3) {
                if (content == 2) {
                    if (this.actor[19] == 2) {
                        GameCanvas.player[5] = speed;
                        GameCanvas.jumping = true;
                        this.controlLockTime = 30;
                    }

                    // This counts any content-2 contact of this kind. Only actor[19] == 2 also
                    // launches the player.
                    this.actor[5]++;
                }

                GameCanvas.player[1] = this.actor[3] + actorH + 12 + 12 + 1 << 8;
            }
        }

        if (this.standingOnActor) {
            if (this.standingActorId == this.actor[20]) {
                // The standing state is released only when the player stands on this actor and the
                // result is not 0. That covers no contact (negative), 1, 2, 3 and 4.
                if (retnVal != 0)
                    this.standingOnActor = false;
            }
        }
    }

    private void updateSpringChain() {

        int i;
        int direction = 1;
        int x1, x2, y1, y2;

        if (this.actor[19] == 0)
            direction = -1;

        // The actor is skipped only when it is far away on both axes at once. Being far on one
        // axis alone still updates it.
        if (Math.abs(this.actor[2] - GameCanvas.getViewX()) > 240
                && Math.abs(this.actor[3] - GameCanvas.getViewY()) > 168) {
            return;
        }

        this.actor[5]++;

        if (GameCanvas.isOutOfRange(this.actor[2], this.actor[3])) {
            // State 0 falls to default on the next update, which rebuilds the chain from the
            // actor's position.
            this.actor[18] = 0;
            return;
        }

        // Four links, each stored as (x, y, direction) with 8 fractional bits
        if (this.actor[18] == 3 || this.actor[18] == 4) {
            for (i = 0; i < 4; i++) {
                x1 = this.actor[6 + i * 3];
                y1 = this.actor[6 + i * 3 + 1];
                x2 = this.actor[6 + i * 3 + 2];
                y2 = (x2 == -1) ? 0 : 1;

                if (hitsWall(x1 >> 8, y1 >> 8, 8, 8, y2)) {
                    this.actor[6 + i * 3 + 2] = (this.actor[6 + i * 3 + 2] == 1) ? -1 : 1;
                }
            }
        }

        // The cases fall through on purpose. Default sets state 1, and state 1 lays out the links
        // and continues straight into state 2 in the same update.
        switch (this.actor[18]) {
            default:
                this.actor[18] = 1;

            case 1:
                this.actor[5] = 0;
                this.actor[6] = this.actor[2] << 8;
                this.actor[7] = this.actor[3] << 8;
                this.actor[8] = direction;
                // Each following link starts 12 px behind the previous one, on the side opposite
                // its direction.
                this.actor[9] = this.actor[6] + (-direction * 12 << 8);
                this.actor[10] = this.actor[7];
                this.actor[11] = direction;
                this.actor[12] = this.actor[9] + (-direction * 12 << 8);
                this.actor[13] = this.actor[10];
                this.actor[14] = direction;
                this.actor[15] = this.actor[12] + (-direction * 12 << 8);
                this.actor[16] = this.actor[13];
                this.actor[17] = direction;
                this.actor[18]++;

            case 2:
                this.actor[7] = findGroundY(this.actor[6] >> 8, this.actor[7] >> 8, 8) << 8;
                this.actor[10] = findGroundY(this.actor[9] >> 8, this.actor[10] >> 8, 8) << 8;
                this.actor[13] = findGroundY(this.actor[12] >> 8, this.actor[13] >> 8, 8) << 8;
                this.actor[16] = findGroundY(this.actor[15] >> 8, this.actor[16] >> 8, 8) << 8;

                // actor[5] was zeroed in state 1, so the links settle onto the ground for 8
                // updates before moving.
                if (this.actor[5] >= 8) {
                    this.actor[5] = 0;
                    this.actor[18]++;
                }
                break;

            // Per update the links move 0, 32, 64 and 96 in 1/256 px. Over 32 updates the tail
            // covers 32 × 96 = 3072, i.e. 12 px, while the head stays put, so the chain bunches
            // up.
            case 3:
                this.actor[6] += 0 * this.actor[8];
                this.actor[9] += 32 * this.actor[11];
                this.actor[12] += 64 * this.actor[14];
                this.actor[15] += 96 * this.actor[17];

                if (this.actor[5] >= 32)
                    this.actor[18]++;
                break;

            // actor[5] is not reset after state 3, so this phase runs from 32 to 64. The speeds
            // are reversed here: the head gains 12 px and the tail stays still.
            case 4:
                this.actor[6] += 96 * this.actor[8];
                this.actor[9] += 64 * this.actor[11];
                this.actor[12] += 32 * this.actor[14];
                this.actor[15] += 0 * this.actor[17];

                if (this.actor[5] >= 64)
                    this.actor[18]++;
                break;

            case 5:
                // The gaps are reset to exactly 12 px only when all four links face the same way.
                if (this.actor[8] == this.actor[11] && this.actor[11] == this.actor[14] && this.actor[14] == this.actor[17]) {
                    this.actor[9] = this.actor[6] + (-this.actor[8] * 12 << 8);
                    this.actor[12] = this.actor[9] + (-this.actor[8] * 12 << 8);
                    this.actor[15] = this.actor[12] + (-this.actor[8] * 12 << 8);
                }

                this.actor[5] = 0;
                this.actor[18] = 3;
                break;
        }

        for (i = 0; i < 4; i++) {
            // Every link is then snapped to the ground under its x.
            this.actor[7 + i * 3] = findGroundY(this.actor[7 + i * 3 - 1] >> 8, this.actor[7 + i * 3] >> 8, 8) << 8;
        }

        for (i = 0; i < 3; i++) {
            // A link whose y exceeds the head's y by more than 16 px is set to the head's y.
            if (this.actor[7] + 256 * 16 < this.actor[7 + (i + 1) * 3])
                this.actor[7 + (i + 1) * 3] = this.actor[7];

            if (Math.abs(this.actor[8] - this.actor[7 + (i + 1) * 3 + 1]) > 256 * 12) {
                this.actor[7 + (i + 1) * 3 + 1] += this.actor[8] << 8;
            }
        }

        this.actor[2] = this.actor[6] >> 8;
        this.actor[3] = this.actor[7] >> 8;

        if (!checkActorHit(this.actor)) {

            // Overlap is tested against the third link with a 22x10 box, and only when
            // checkActorHit returned false.
            if (checkPlayerOverlap(this.actor[12] >> 8, this.actor[13] >> 8, 22, 10, false) != 0) {

                // The bursts fan out symmetrically: the end links go at ±30 from 360 and the inner
                // links at ±15, mirrored by direction.
                spawnProjectile(14, this.actor[2], this.actor[3], (360 + 30 * direction), 300, 0);
                spawnProjectile(14, this.actor[9] >> 8, this.actor[10] >> 8, (360 + 15 * direction), 300, 1);
                spawnProjectile(14, this.actor[12] >> 8, this.actor[13] >> 8, (360 + 15 * -direction), 300, 1);
                spawnProjectile(14, this.actor[15] >> 8, this.actor[16] >> 8, (360 + 30 * -direction), 300, 1);

                this.actor[0] = 0;
                removeActor();
                return;
            }
        }

    }

    private void updateTurret() {
        if (Math.abs(this.actor[2] - GameCanvas.getViewX()) > 240
                && Math.abs(this.actor[3] - GameCanvas.getViewY()) > 168) {
            return;
        }

        GameCanvas.tickActorTimer(this.actor);

        // The cases fall through, so when a phase's timer runs out the next phase starts in the
        // same update. Each phase reloads actor[5] with 30.
        switch (this.actor[14]) {
            default:
                this.actor[14] = 1;

            case 1:
                this.actor[8] = 0;

                this.actor[5] = 30;
                this.actor[14]++;

            case 2:
                this.actor[15] = 0;

                if (this.actor[5] > 0)
                    break;

                this.actor[5] = 30;
                this.actor[14]++;

            case 3:
                this.actor[15] = 1;
                // The actor is raised 8 px above the base y held in actor[17]. State 4 puts it
                // back.
                this.actor[3] = this.actor[17] - 8;

                if (this.actor[5] > 0)
                    break;

                this.actor[5] = 30;
                this.actor[14]++;

            case 4:
                this.actor[15] = 0;
                this.actor[3] = this.actor[17];

                if (this.actor[5] > 0)
                    break;

                this.actor[5] = 30;
                this.actor[14]++;

            case 5:
                this.actor[15] = 2;

                if (this.actor[5] > 0)
                    break;

                this.actor[5] = 30;

                // actor[8] counts passes through states 2 to 5. The fourth pass moves on to
                // firing, and earlier passes loop back to state 2.
                if (++this.actor[8] > 3)
                    this.actor[14]++;
                else
                    this.actor[14] = 2;
                break;

            case 6:
                this.actor[15] = 3;

                if (this.actor[5] == 10) {
                    if (this.actor[19] == 0) {
                        // 360 - 15 = 345 and 360 - 345 = 15, so actor[19] picks one of two
                        // mirrored angles. The shot goes out on the update the timer reads 10.
                        spawnProjectile(10, this.actor[2], this.actor[3], (360 - 15), 300, 0);
                    } else {
                        spawnProjectile(10, this.actor[2], this.actor[3], (360 - 345), 300, 0);
                    }
                }

                if (this.actor[5] > 0)
                    break;

                this.actor[8] = 0;
                this.actor[14] = 1;
                break;
        }

        checkActorHit(this.actor);
    }
}
