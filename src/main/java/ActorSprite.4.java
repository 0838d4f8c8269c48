// Per-object update routines: hero collision and motion for bumpers, moving platforms,
// switches and orbiting platforms.
public final class ActorSprite extends GameCanvas {
    private static final int CIRCLE_SPEED = 15;

    private void updateFacing() {
        // On world 1 stage 0, a type 64 object with [19] set is neither moved nor collided with.
        if (this.worldNumber == 1 && this.stageNumber == 0 && this.objData[4] == 64 && this.objData[19] != 0) {
            return;
        }
        int var_a = 20;
        int var_h = 14;
        int type = this.objData[4];
        // The old position is saved before any movement, so the collision test can sweep from old
        // to new.
        this.objData[7] = this.objData[3];
        this.objData[15] = this.objData[2];
        if (type == 64) {
            var_a = 64;
        } else if (type == 16) {
            var_a = 16;
            var_h = 19;
        }

        if (type == 48) {
            var_a = 30;
        } else if (type == 18) {
            var_a = 14;
            var_h = 20;
            // offset stays 0, ramps up to 8, holds, then ramps back down over a 136-frame cycle
            this.objData[6]++;
            this.objData[5] = this.objData[6];
            if (this.objData[6] < 60) {
                this.objData[5] = 0;
            } else if (this.objData[6] < 60 + 8) {
                this.objData[5] = this.objData[6] - 60;
            } else if (this.objData[6] < 128) {
                this.objData[5] = 8;
            } else if (this.objData[6] < 136) {
                this.objData[5] = 136 - this.objData[6];
            } else {
                this.objData[5] = 0;
                this.objData[6] = 0;
            }

            // Offset 0 places the object at [8] + 32, and full offset 8 brings it back to [8],
            // since 8 << 2 = 32.
            objData[2] = objData[8] - (objData[5] << 2) + 32;
        } else if (type == 32) {
            var_a = 8;
            var_h = 18;
        } else if (type == 82) {
            var_a = 20;
            var_h = 6;
            this.objData[6]++;
            this.objData[5] = this.objData[6];
            if (this.objData[6] < 60) {
                this.objData[5] = 0;
            } else if (this.objData[6] < 60 + 8) {
                this.objData[5] = this.objData[6] - 60;
            } else if (this.objData[6] < 128) {
                this.objData[5] = 8;
            } else if (this.objData[6] < 136) {
                this.objData[5] = 136 - this.objData[6];
            } else {
                this.objData[5] = 0;
                this.objData[6] = 0;
            }

            objData[2] = objData[8] - (objData[5] << 2) + 32;
        } else if (type == 1) {
            var_a = 20;
            this.objData[6]++;
            this.objData[5] = this.objData[6];
            if (this.objData[6] < 60) {
                this.objData[5] = 0;
            } else if (this.objData[6] < 60 + 8) {
                this.objData[5] = this.objData[6] - 60;
            } else if (this.objData[6] < 128) {
                this.objData[5] = 8;
            } else if (this.objData[6] < 136) {
                this.objData[5] = 136 - this.objData[6];
            } else {
                this.objData[5] = 0;
                this.objData[6] = 0;
            }

            objData[3] = objData[9] - (objData[5] << 2) + 32;
        }
        int hit = 0;
        final int side = checkHeroCollision(this.objData[2], this.objData[3], this.objData[15], this.objData[7], var_a, var_h);
        if (side >= 0) {
            // Types 82, 18 and 16 count a side hit as contact. Other types count a top hit when
            // [19] is 0, or a hit from below when [19] is set.
            if (this.objData[4] != 82 && this.objData[4] != 18 && this.objData[4] != 16) {
                if ((side == 0) && this.objData[19] == 0 || side == 3 && this.objData[19] != 0) {
                    this.onHeroContact();
                    hit = 1;
                }
                if ((this.objData[19] != 0) && (this.worldNumber == 1)) {
                    if (side == 1) {
                        this.pushHeroAside(1, var_a);
                        if (heroData[3] > 0) {
                            heroData[3] = 0;
                        }
                    } else if (side == 2) {
                        // Addition binds tighter than <<, so this is (x + 1) << 8. Hero positions
                        // carry 8 fractional bits.
                        heroData[0] = ((this.objData[2] + var_a + 12) + 1 << 8);
                        heroData[10] = 0;
                        if (heroData[3] < 0) heroData[3] = 0;
                    }
                }
            } else if (side == 1 || side == 2) {
                this.onHeroContact();
                hit = 1;
            }
            if (side == 0) {

                heroData[1] = (this.objData[3] - var_h << 8);
                landHero(this.objData[2], var_a);
                setHeroPlatform(this.objData[22]);
                // If the hero's head would be inside a solid tile, it is moved off the left edge
                // when heroData[12] is 0, otherwise off the right edge.
                if (isHeroBlocked(heroX(), heroY() - 32)) {
                    heroData[0] = (heroData[12] == 0) ? ((this.objData[2] - var_a - 12) << 8)
                            : (((this.objData[2] + var_a + 12) + 1) << 8);
                }
            } else if (side == 1) {
                heroData[0] = ((this.objData[2] - var_a - 12) << 8);
                heroData[10] = 0;
                if (hit == 0 && keyDown[4]) {
                    this.stopHero();
                }

            } else if (side == 2) {
                heroData[0] = ((this.objData[2] + var_a + 12) + 1 << 8);
                heroData[10] = 0;
                if (hit != 0 && keyDown[3]) {
                    this.stopHero();
                }
            } else if (side == 3) {
                heroData[1] = ((((this.objData[3] + var_h + 12) + 12) + 1) << 8);
                if (heroData[5] < 0) heroData[5] = 0;
            }
        }
        // Releases the hero from this object on any contact other than a landing from above.
        if (heroOnObject && heroObjectIndex == objData[20] && side != 0) {
            heroOnObject = false;
        }
    }

    private void moveActor() {
        int var_a = 48;
        int var_h = 16;
        int var_dx = 0;
        int var_ax = 0;
        int var_aax = 0;
        boolean var_stood = false;
        if (this.objData[4] == 57) {
            var_a = 63;
            var_h = 8;
        } else if (this.objData[4] == 40) {
            var_a = 32;
            var_h = 8;
        }
        this.objData[6] = this.objData[2];
        this.objData[7] = this.objData[3];

        // Types 7 and 4 keep a state in [10]. In state 1 they slide right 1 px per frame, in 2
        // they fall 5 px per frame until either bottom corner meets ground, and in 3 they rest.
        if (this.objData[4] == 7 || this.objData[4] == 4) {
            var_a = 16;
            var_h = 8;
            if ((this.worldNumber == 1) && (this.stageNumber == 0) && this.switchOn[2]) {
                this.objData[5] = 1;
            }
            if ((this.worldNumber == 1) && this.stageNumber == 3) {
                this.objData[5] = 1;
            }

            if (this.objData[10] == 1) {
                var_ax = this.objData[2];
                this.objData[2]++;
                if (this.objData[4] == 7) {
                    if (isSolid(this.objData[2] + var_a, this.objData[3] + var_h - 1 - var_a)) {
                        this.objData[2]--;
                        this.objData[10] = 2;
                    }
                } else if (Math.abs(this.objData[2] - this.objData[8]) >= var_a * 6) {
                    this.objData[2] = this.objData[8] + var_a * 6;
                    this.objData[10] = 2;
                }
                // This is the negated step for this frame. It is subtracted from the hero's x
                // below so a standing hero moves with the object.
                var_aax = var_ax - this.objData[2];
            } else if (this.objData[10] == 2) {
                this.objData[3] += 5;
                if (isSolid(this.objData[2] - var_a + 1, this.objData[3] + var_h)
                        || isSolid(this.objData[2] + var_a - 1, this.objData[3] + var_h)) {
                    this.objData[5] = 0;
                    // Snaps the bottom edge onto a multiple of var_a (16). A bottom at 53 loses 53
                    // % 16 = 5 and rests at 48. State 3 is never left by this method.
                    this.objData[3] -= (this.objData[3] + var_h) % var_a;
                    this.objData[10] = 3;
                }
            }
        }
        if (this.objData[4] == 1) {
            var_a = 16;
            var_h = 16;
            var_ax = this.objData[2];
            if (this.frameCounter % 384 <= 144) {
                // Type 1 repeats every 384 frames. With f = frameCounter % 384, it drifts left f/3
                // px to 48 at f = 144 and holds through f = 240. It then walks back from 48 px at
                // f = 241 to 1 px at f = 383.
                this.objData[2] = this.objData[8] - this.frameCounter % 384 / 3;
            } else if (this.frameCounter % 384 > 240) {
                this.objData[2] = this.objData[8] - (48 - (this.frameCounter % 384 / 3 - 80));
            }
            var_aax = var_ax - this.objData[2];
        } else if (this.objData[4] == 2) {
            var_a = 16;
            var_h = 16;
            this.objData[3] = this.objData[9] + 9;
            if (this.objData[10] != 0) {
                var_ax = this.objData[2];
                this.objData[2]++;
                if (isSolid(this.objData[2] + var_a, this.objData[3] + var_a - 1 - var_a)) {
                    this.objData[2]--;
                }
                var_aax = var_ax - this.objData[2];
            }
        } else if (this.objData[4] == 65) {
            var_ax = this.objData[2];
            // var_dx shifts the collision and landing box 32 px right of [2].
            this.objData[2] = this.objData[8] + sin(this.frameCounter) * 48 / 100 - 32 - 48;
            this.objData[3] = this.objData[9] + 8;
            var_dx = 32;
            var_a = 47;
            var_aax = var_ax - this.objData[2];
        } else if (this.objData[4] == 57) {
            if (this.objData[10] != 0) {
                this.objData[10]++;
            }
            // [10] counts frames since the hero stepped on, and motion starts once it passes 5.
            // The timing runs from [11], the landing frame, so the waiting frames are already in
            // the offset.
            if (this.objData[10] > 5) {

                var_ax = this.objData[2];
                if (this.objData[19] == 0) {
                    // With t = frameCounter - [11], it moves out 4 px per frame to 128 px at t =
                    // 32 and holds until t = 500. It then moves back 4 px per frame and resets to
                    // [8] at t = 532. [19] picks the direction.
                    if (this.frameCounter - this.objData[11] <= 32) {
                        this.objData[2] = this.objData[8] + ((this.frameCounter - this.objData[11]) << 2);
                    } else if ((this.frameCounter - this.objData[11] >= 500) && (this.frameCounter - this.objData[11] < 532)) {
                        this.objData[2] = this.objData[8]
                                + (128 - ((this.frameCounter - this.objData[11] - 500) << 2));
                    }
                } else if (this.frameCounter - this.objData[11] <= 32) {
                    this.objData[2] = this.objData[8] - ((this.frameCounter - this.objData[11]) << 2);
                } else if ((this.frameCounter - this.objData[11] >= 500) && (this.frameCounter - this.objData[11] < 532)) {
                    this.objData[2] = this.objData[8]
                            - (128 - ((this.frameCounter - this.objData[11] - 500) << 2));
                }
                if (this.frameCounter - this.objData[11] >= 532) {
                    this.objData[10] = 0;
                    this.objData[11] = 0;
                    this.objData[2] = this.objData[8];
                }
                var_aax = var_ax - this.objData[2];
            } else {
                this.objData[2] = this.objData[8];
            }
        } else if (this.objData[4] == 40) {
            // Type 40 bobs with a 512-frame period. It rises 1 px every 2 frames to 127 px above
            // [9], then comes back down.
            if ((this.frameCounter >> 1) % 256 < 128) {
                this.objData[3] = this.objData[9] - (this.frameCounter >> 1) % 256;
            } else {
                this.objData[3] = this.objData[9] - (128 - ((this.frameCounter >>> 1) % 256 - 128));
            }
        }
        var_ax = -1;
        // Types 7 and 4 cannot be touched until [5] activates them.
        if (((this.objData[4] != 7) && (this.objData[4] != 4))
                || (this.objData[5] != 0)) {
            var_ax = checkHeroCollision(this.objData[2] + var_dx, this.objData[3], this.objData[6] + var_dx,
                    this.objData[7], var_a, var_h);
            if (var_ax >= 0) {
                if (var_ax == 0) {
                    heroData[1] = ((this.objData[3] - var_h) << 8);
                    if ((this.objData[4] == 2) || (this.objData[4] == 1)
                            || (this.objData[4] == 65)) {
                        if (this.objData[10] == 0) {
                            this.objData[10] = 1;
                            this.objData[11] = this.frameCounter;
                        }
                        heroData[0] -= var_aax << 8;
                    }
                    if (this.objData[4] == 57) {
                        // Type 57 is triggered only when the hero's x lies within its width.
                        if (((this.objData[2] + var_dx - var_a) <= heroX())
                                && (heroX() <= (this.objData[2] + var_dx + var_a))
                                && (this.objData[10] == 0)) {
                            this.objData[10]++;
                            this.objData[11] = this.frameCounter;
                        }
                        heroData[0] -= var_aax << 8;
                    }
                    if ((this.objData[4] == 7) || (this.objData[4] == 4)) {
                        if ((this.objData[5] == 1) && (this.objData[10] == 0)) {
                            this.objData[10]++;
                        }
                        heroData[0] -= var_aax << 8;
                    }
                    landHero(this.objData[2] + var_dx, var_a);
                    setHeroPlatform(this.objData[22]);
                    var_stood = true;
                }
            }
        }
        if (heroOnObject && heroObjectIndex == objData[20] && var_ax != 0) {
            heroOnObject = false;
        }
        // One of these two fires on every frame.
        if (var_stood) {
            onStandOn(this.objData[2], this.objData[3], this.objData[4]);
        } else {
            onStandOff(this.objData[2], this.objData[3], this.objData[4]);
        }
    }

    private void updateTrigger() {
        int var_h = 14;
        int var_a = 7;
        int ret = 0;

        // A held switch has zero height.
        if (switchOn[objData[4]]) {
            var_a = 0;
        }
        // switchOn is cleared every frame and set again only while the hero stands on the switch,
        // so it means "held this frame". switchUsed stays set.
        switchOn[objData[4]] = false;
        // Here var_h is the half-width and var_a the height.
        ret = checkHeroCollision(objData[2], objData[3], objData[2], objData[3], var_h, var_a);
        if (ret >= 0) {
            if (ret == 0) {
                heroData[1] = ((this.objData[3] - var_a) << 8);
                switchOn[objData[4]] = true;
                switchUsed[objData[4]] = true;
                landHero(this.objData[2], var_h);
                setHeroPlatform(this.objData[22]);
                if (worldNumber == 1 && stageNumber == 2) {
                    if (objData[4] == 15) stageTiles[2][6] = 7;
                    else stageTiles[2][6] = 75;
                }
            } else if (ret == 1) {
                pushHeroAside(1, var_h);
                if (keyDown[4]) this.stopHero();
            } else if (ret == 2) {
                pushHeroAside(0, var_h);
                if (keyDown[3]) this.stopHero();
            }
        }
        if (heroOnObject && heroObjectIndex == objData[20] && ret != 0) {
            heroOnObject = false;
        }
    }

    private void updateOrbit() {
        int var_h = 0;
        int var_a = 0;
        int var_ax = 0;
        int var_av = 0;
        int var_ah = 0;
        int var_aax = this.objData[2];
        this.objData[11] = this.objData[2];
        this.objData[7] = this.objData[3] + this.objData[14];
        if (this.objData[4] == 5) {
            // The angle advances 1.5 per frame and wraps at 360, so one full turn takes 240
            // frames. Integer division drops the half, so frame 3 gives 45 / 10 = 4.
            this.objData[5] = this.frameCounter * CIRCLE_SPEED / 10 % 360;
            var_ax = this.objData[5];
            var_av = 64;
        } else if (this.objData[4] == 1) {
            this.objData[5] = this.frameCounter * CIRCLE_SPEED / 10 % 360;
            var_ax = this.objData[5];
            var_av = -64;
        }
        if (this.objData[4] == 12) {
            this.objData[5] = this.frameCounter * CIRCLE_SPEED / 10 % 360;
            var_ax = this.objData[5];
            var_ah = 48;
        } else if (this.objData[4] == 11) {
            this.objData[5] = this.frameCounter * CIRCLE_SPEED / 10 % 360;
            var_ax = this.objData[5];
            var_ah = -48;
        } else if (this.objData[4] == 6) {
            this.objData[5] = this.frameCounter * CIRCLE_SPEED / 10 % 360;
            var_ax = this.objData[5];
            var_ah = 64;
        } else if (this.objData[4] == 2) {
            this.objData[5] = this.frameCounter * CIRCLE_SPEED / 10 % 360;
            var_ax = this.objData[5];
            var_ah = -64;
        } else if (this.objData[4] == 16) {
            this.objData[5] = this.frameCounter * CIRCLE_SPEED / 10 % 360;
            var_ax = this.objData[5];
            var_ah = -32;
        }
        // Type 7 waits for switchOn[128]. Ninety frames later it rises 2 px per frame and stops at
        // y 368.
        if (this.objData[4] == 7) {
            if (switchOn[128] && this.objData[5] <= 0) {
                this.objData[5]++;
            }
            if (this.objData[5] > 0) {
                this.objData[5]++;
                if (this.objData[5] > 90) {
                    // rises until it reaches its stop height
                    this.objData[3] -= 2;
                    if (this.objData[3] < 368) {
                        this.objData[3] = 368;
                    }
                }
            }
            var_ax = this.objData[5];
        } else if (this.objData[4] == 3 && this.objData[5] != 0) {
            this.objData[5]++;
            if (this.objData[5] > 40) {
                // [6] is a speed that grows by 80 each frame, and [18] is a position with 8
                // fractional bits. After four accelerating frames [18] = 80+160+240+320 = 800, so
                // the platform has dropped 800 >> 8 = 3 px.
                this.objData[6] += 80;
                this.objData[18] += this.objData[6];
            }
            var_ax = this.objData[5];
        }

        // Types 3 and 7 set their own position. The others orbit [8],[9], and a zero amplitude
        // leaves that axis at its base.
        if (this.objData[4] == 3) {
            this.objData[3] = this.objData[9] + (this.objData[18] >> 8);
        } else if (this.objData[4] != 7) {
            this.objData[3] = this.objData[9] + sin(var_ax) * var_ah / 100;
            this.objData[2] = this.objData[8] + sin(var_ax) * var_av / 100;
        }
        this.objData[14] = 0;
        if (this.objData[13] != 0) {
            // The platform sits 4 px lower while the hero stood on it last frame. [13] is cleared
            // here and set only by a landing below, so the sag ends one frame after the hero
            // leaves.
            this.objData[14] = 4;
        }
        this.objData[13] = 0;
        int var_b = -1;
        var_b = checkHeroCollision(this.objData[2], this.objData[3] + this.objData[14] + 32,
                this.objData[11], this.objData[7] + 32, 32, 8);
        if ((var_b >= 0) && (var_b == 0)) {
            // Shifts the hero by the platform's horizontal step this frame (old x minus new x), so
            // it rides along.
            heroData[0] = ((heroX() - (var_aax - this.objData[2])) << 8);
            heroData[1] = ((this.objData[3] - 8 + this.objData[14]) << 8);
            // A type 3 platform starts falling on its first landing. var_ax is 0 only before that.
            if ((this.objData[4] == 3) && (var_ax == 0)) {
                this.objData[5] = 1;
            }
            landHero(this.objData[2], 32);
            setHeroPlatform(this.objData[22]);
            this.objData[13] = 1;
        }
        if (heroOnObject && heroObjectIndex == objData[20] && var_b != 0) {
            heroOnObject = false;
        }
        // This second box hugs the platform with half-height 4. Any contact except from below
        // lands the hero on top, so side contact lifts it too.
        var_b = checkHeroCollision(this.objData[2], this.objData[3] + this.objData[14] - 4, this.objData[11],
                this.objData[7] - 4, 32, 4);
        if ((var_b >= 0) && (var_b != 3)) {
            heroData[0] = ((heroX() - (var_aax - this.objData[2])) << 8);
            heroData[1] = ((this.objData[3] - 8 + this.objData[14]) << 8);
            if ((this.objData[4] == 3) && (var_ax == 0)) {
                this.objData[5] = 1;
            }
            landHero(this.objData[2], 32);
            setHeroPlatform(this.objData[22]);
            this.objData[13] = 1;
        }
        if (heroOnObject && heroObjectIndex == objData[20] && var_b != 0) {
            heroOnObject = false;
        }
    }

}
