public final class ActorSprite extends GameCanvas {

    private void updateEnemy() {
        if (this.state[6] == 0 && this.state[7] == 0) {
            // Shift binds looser than plus, so this is (state[8] + 32) << 8. Positions in state[6]
            // and state[7] are 8-bit fixed point, and both being zero means not yet placed.
            this.state[6] = this.state[8] + 32 << 8;
            // Works out to (state[3] - 5) << 8, the same rest height that lines 182, 210, 239 and
            // 259 use.
            this.state[7] = this.state[3] - 21 - 4 + 20 << 8;
            if (this.state[4] != 255) {
                this.state[12] = 1;
            }
        }

        int[] centerDx = new int[]{this.state[6] >> 8, this.state[7] >> 8};
        if (this.state[4] == 255 && this.state[13] == 1) {
            if (this.state[14] > 0) {
                this.state[14]--;
            } else if (this.state[12] != 0) {
                if (this.state[18] == 0) {
                    this.drawBurst(this.state[6] >> 8, this.state[7] >> 8);
                } else {
                    this.spawnEffect(3, this.state[6] >> 8, this.state[7] >> 8, 0, 0, 0, 0);
                }
                this.state[13] = 0;
                this.state[12] = 0;
                this.state[18] = 0;
            }
        }

		// Horizontal closeness to the player, halved and subtracted from 47, used to index
		// offsets. Distance 0 gives 47, distance 40 gives 27, and 96 or more clamps to 0, so
		// offsets needs at least 48 entries.
		int dx = 47 - (Math.abs(GameCanvas.getPlayerX() - this.state[2]) >> 1);
		if (dx < 0) {
			dx = 0;
		}

		int dy = 0;
		if (this.state[5] == 1) {
			int r = GameCanvas.hitTest(this.state[2], this.state[3], this.state[2], this.state[3], 52, 21);
			if (r >= 0) {
				if (Math.abs(GameCanvas.getPlayerX() - this.state[2]) < 8) {
					GameCanvas.motion[1] = this.state[3] - 21 << 8;
				} else if (GameCanvas.getPlayerX() > this.state[2]) {
					GameCanvas.motion[1] =
							(this.state[3] + (this.offsets[dx]) - 16) << 8;
					this.state[5] = 0;
				} else {
					GameCanvas.motion[1] =
							(this.state[3] + (this.offsets[dx]) - 16) << 8;
					this.state[5] = 2;
				}
				this.setLaunchVelocity(0);
				this.applyTarget(this.state[20]);
			}

			if (super.targeting && super.currentTarget == this.state[20] && r != 0) {
				super.targeting = false;
			}
		} else if (super.targeting && super.currentTarget == this.state[20]) {
			// The window is 50 units to each side, exclusive at both ends. Within 8 units counts
			// as centred (state[5] = 1), player to the right gives 0, and player to the left gives
			// 2.
			if (this.state[2] - 40 - 10 < GameCanvas.getPlayerX()
					&& this.state[2] + 40 + 10 > GameCanvas.getPlayerX()) {
				if (Math.abs(GameCanvas.getPlayerX() - this.state[2]) < 8) {
					GameCanvas.motion[1] = this.state[3] - 21 << 8;
					if (this.state[5] != 1) {
						this.setLaunchVelocity(0);
					}
					this.state[5] = 1;
				} else if (this.state[2] < GameCanvas.getPlayerX()) {
					GameCanvas.motion[1] =
							(this.state[3] + (this.offsets[dx]) - 16) << 8;
					if (this.state[5] != 0) {
						// Only called when the side changes. 2560 is 10 in the same 8-bit fixed
						// point, so slower vertical motion gets 1 and faster gets 2.
						this.setLaunchVelocity((GameCanvas.motion[5]
								< 2560
										? 1
										: 2));
					}
					this.state[5] = 0;
				} else {
					GameCanvas.motion[1] =
							(this.state[3] + (this.offsets[dx]) - 16) << 8;
					if (this.state[5] != 2) {
						this.setLaunchVelocity((GameCanvas.motion[5]
								< 2560
										? 1
										: 2));
					}
					this.state[5] = 2;
				}
				this.applyTarget(this.state[20]);
			} else {
				super.targeting = false;
			}

		} else if (this.state[2] - 40 - 10 < GameCanvas.getPlayerX()
				&& this.state[2] + 40 + 10 > GameCanvas.getPlayerX()) {
			if (Math.abs(GameCanvas.getPlayerX() - this.state[2]) < 8) {
				boolean hit = (this.state[3] - 21 > GameCanvas.bounds[1]
						&& this.state[3] - 21 <= GameCanvas.getPlayerY());
				if (hit) {
					// One fixed-point step (1/256) less than the rest height used on line 60.
					GameCanvas.motion[1] = (this.state[3] - 21 << 8) - 1;
					this.setLaunchVelocity(0);
					this.state[5] = 1;
					this.applyTarget(this.state[20]);
				}

			} else if (this.state[2] < GameCanvas.getPlayerX()) {
				int top = (this.state[5] == 0 ? this.state[3] - 16
						+ this.offsets[dx]
						: (this.state[5] == 2 ? this.state[3] - 16
								- this.offsets[dx] : this.state[3]
								- 21));
				// bottom always equals top here, so the test only asks whether top lies between
				// bounds[1] and the player's y.
				int bottom = top;
				boolean hit = (top >= GameCanvas.bounds[1] && bottom <= GameCanvas.getPlayerY());
				if (hit) {
					GameCanvas.motion[1] =
							(this.state[3] + (this.offsets[dx]) - 16) << 8;
					if (this.state[5] != 0) {
						this.setLaunchVelocity((GameCanvas.motion[5]
								< 2560
										? 1
										: 2));
					}
					this.state[5] = 0;
					this.applyTarget(this.state[20]);
				}
			} else {
				int bottom;
				int top = (this.state[5] == 0 ? this.state[3] - 16
						- this.offsets[dx]
						: (this.state[5] == 2 ? this.state[3] - 16
								+ this.offsets[dx] : this.state[3]
								- 21));
				bottom = top;
				boolean hit = (top > GameCanvas.bounds[1] && bottom <= GameCanvas.getPlayerY());
				if (hit) {
					GameCanvas.motion[1] =
							(this.state[3] + (this.offsets[dx]) - 16) << 8;
					if (this.state[5] != 2) {
						this.setLaunchVelocity((GameCanvas.motion[5]
								< 2560
										? 1
										: 2));
					}
					this.state[5] = 2;
					this.applyTarget(this.state[20]);
				}
			}
		}

        // With state[4] == 255 the object is only moved while state[13] is 1.
        if (this.state[4] != 255 || this.state[13] != 0) {
            int[] mappedDx = new int[]{this.state[6] >> 8, this.state[7] >> 8};
            if (this.state[12] == 0) {
                // While loose, the vertical speed grows by delta each update.
                this.state[11] += this.delta;
                // keep the carried object within 40 units of the actor horizontally
                if (this.state[2] - 40 << 8 >= this.state[6]) {
                    // The object is snapped one unit back inside the ±40 band, and its horizontal
                    // speed is zeroed so it does not leave the band again.
                    this.state[6] = this.state[2] - 40 + 1 << 8;
                    this.state[10] = 0;
                } else if (this.state[2] + 40 << 8 <= this.state[6]) {
                    this.state[6] = this.state[2] + 40 - 1 << 8;
                    this.state[10] = 0;
                }

                this.state[6] += this.state[10];
                this.state[7] += this.state[11];
            }

            mappedDx[0] = this.state[6] >> 8;
            mappedDx[1] = this.state[7] >> 8;
            // Recomputed against the carried object's x rather than the player's, so the offsets
            // lookup below follows the object.
            dx = 47 - (Math.abs(mappedDx[0] - this.state[2]) >> 1);
            if (dx < 0) {
                dx = 0;
            }

            // Landing is only tested while the object is loose (state[12] == 0) and moving down
            // (state[11] > 0).
            if (this.state[12] == 0 && this.state[11] > 0) {
				if (this.state[5] == 1) {
					if (this.state[2] - 40 < mappedDx[0]
							&& this.state[2] + 40 > mappedDx[0]) {
						if (this.state[3] - 16 <= mappedDx[1]) {
							if (mappedDx[0] >= this.state[2]) {
								this.state[5] = 0;
							} else {
								this.state[5] = 2;
							}

							this.state[7] = this.state[3] - 21 - 4 + 20 << 8;
							this.state[12] = 1;
							if (super.targeting && super.currentTarget == this.state[20]) {
								GameCanvas.motion[3] = 0;
								// The object's downward speed is handed to the player negated, so
								// a harder fall gives a stronger upward push.
								GameCanvas.motion[5] = -this.state[11];
								GameCanvas.aimed = true;
								GameCanvas.locked = true;
								GameCanvas.paused = false;
								if (this.state[4] == 255) {
									GameCanvas.active = true;
									GameCanvas.flipped = false;
								} else {
									GameCanvas.active = false;
									GameCanvas.flipped = true;
								}
								super.targeting = false;
							}
							this.state[10] = 0;
							this.state[11] = 0;
						}
					}
				} else if (this.state[2] - 40 < mappedDx[0]
						&& this.state[2] + 40 > mappedDx[0]) {
					if (this.state[2] < mappedDx[0]) {
						int top = (this.state[5] == 2 ? this.state[3] - 16
								- this.offsets[dx]
								: this.state[3] - 16 + this.offsets[dx]);
						if (top <= mappedDx[1]) {
							this.state[7] = this.state[3] - 21 - 4 + 20 << 8;
							this.state[12] = 1;
							if (this.state[5] != 0) {
								if (super.targeting && super.currentTarget == this.state[20]) {
									GameCanvas.motion[3] = 0;
									GameCanvas.motion[5] = -this.state[11];
									GameCanvas.aimed = true;
									if (this.state[4] == 255) {
										GameCanvas.active = true;
										GameCanvas.flipped = false;
									} else {
										GameCanvas.active = false;
										GameCanvas.flipped = true;
									}
									GameCanvas.paused = false;
									GameCanvas.locked = true;
									super.targeting = false;
								}

							}
							this.state[5] = 0;
							this.state[10] = 0;
							this.state[11] = 0;
						}
					} else {
						int top = (this.state[5] == 0 ? this.state[3] - 16
								- this.offsets[dx]
								: this.state[3] - 16 + this.offsets[dx]);
						if (top <= mappedDx[1]) {
							this.state[7] = this.state[3] - 21 - 4 + 20 << 8;
							this.state[12] = 1;
							if (this.state[5] != 2) {
								if (super.targeting && super.currentTarget == this.state[20]) {
									GameCanvas.motion[5] = -this.state[11];
									GameCanvas.motion[3] = 0;
									GameCanvas.aimed = true;
									if (this.state[4] == 255) {
										GameCanvas.active = true;
										GameCanvas.flipped = false;
									} else {
										GameCanvas.active = false;
										GameCanvas.flipped = true;
									}
									GameCanvas.paused = false;
									GameCanvas.locked = true;
									super.targeting = false;
								}

							}
							this.state[5] = 2;
							this.state[10] = 0;
							this.state[11] = 0;
						}
					}
				} else {
					this.state[12] = 0;
				}

            }

            // When the 12 by 12 box at the object's position is blocked, targeting on this actor
            // is dropped before reset().
            if (this.checkBlocked(this.state[6] >> 8, this.state[7] >> 8, 12, 12, false) != 0) {
                if (super.targeting && super.currentTarget == this.state[20]) {
                    super.targeting = false;
                }

                this.reset();
            }

        }
    }

    // four particles spreading out plus an effect at the given point
    private void drawBurst(int x, int y) {
        this.spawnParticles(13, x, y, 30, 200, 0);
        this.spawnParticles(13, x, y, 30, 300, 0);
        this.spawnParticles(13, x, y, 330, 200, 0);
        this.spawnParticles(13, x, y, 330, 300, 0);
        this.spawnEffect(1, x, y, 0, 0, 0, 0);
    }

    private void updateFlyer() {
		int[] actor = state;
		int dir = (actor[19] == 0) ? -1 : 1;

		GameCanvas.updateAnimation(actor);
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
				actor[15] = (frame >> 1) & 3;
		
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

				this.moveActor(actor);
				return;
		}
	}

    private void drawSprite() {
		int srcX = 0;
		if (state[4] == 255) {
			// Under 60 the second 24-wide cell alternates every frame, and under 200 every other
			// frame. From 200 up it never shows, so blinking quickens as the state[14] countdown
			// falls.
			if (state[14] < 60 ? (this.frame & 1) == 0
					: (state[14] < 200 && ((this.frame >> 1) & 1) == 0)) {
				srcX = 24;
			}
		}
		
		if (state[4] != 255 || state[13] == 1) {
			GameCanvas.drawFrame(23, srcX, 80, 24, 24, 0,
					state[6] >> 8, state[7] >> 8);
		}
		
		int srcY = 0;
		int width;
		int height;
		int frameIndex;
		if (state[5] == 1) {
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
			// state[5] of 0 or 2 maps to frame index 0 or 1. The centred value 1 uses its own
			// strip above.
			frameIndex = state[5] >> 1;
		}
		
		GameCanvas.drawFrame(23, srcX, srcY, width, height,
				GameCanvas.frames[frameIndex * 4], state[2],
				state[3] - 16);
	}

    private void drawObject() {
		int screenX = GameCanvas.toScreen(state[2] - GameCanvas.cameraOffset[0]);
		int screenY = GameCanvas.toScreen(state[3]
				- GameCanvas.cameraOffset[1]);
		if (state[4] == 0) {
			drawImage(71, 0 + (state[19]) * 4,
					screenX - 8, screenY - 16);
			drawImage(72, 0 + (state[19]) * 4,
					screenX - 8, screenY);
		} else if (state[4] == 7) {
			drawImage(95, 0, screenX - 8, screenY - 16);
			drawImage(73, 0, screenX - 8, screenY);
		} else if (state[4] == 8) {
			drawImage(74, 0 + (state[19]) * 4,
					screenX + 8, screenY - 8);
			drawImage(75, 0 + (state[19]) * 4,
					screenX - 8, screenY - 8);
			drawImage(76, 0 + (state[19]) * 4,
					screenX - 24, screenY - 8);
		} else if (state[4] == 73) {
			// For type 73 the y comes from surfaceY, not the actor's own y.
			drawFrameAlt(110, 0, frame % 5 * 16 << 1,
					40, 32, GameCanvas.frames[0], screenX,
					GameCanvas.toScreen(surfaceY - GameCanvas.cameraOffset[1])
							- 20);
		} else if (state[4] == 9 || state[4] == 169) {
			drawFrameAlt(110, 0, frame % 5 * 16 << 1,
					40, 32, GameCanvas.frames[0], screenX, screenY);
		} else if (state[4] <= 6) {
			drawImage(187, 0 + (state[19]) * 4, screenX - 8,
					screenY - 8);
		}
	}

    private void updateDropper() {
		int dir = (state[19] == 0) ? -1 : 1;

		int dist1 = Math.abs(state[2] - GameCanvas.getPlayerX());
		int dist2 = Math.abs(state[3] - GameCanvas.getPlayerY());
		// Either axis within 360 is enough to run the update.
		if (dist1 <= 360 || dist2 <= 360) {

			int[] actor = state;
			GameCanvas.updateAnimation(actor);

			switch (actor[14]) {
				default:
					actor[14] = 1;
				case 1:
					actor[5] = 121;
					actor[6] = 0;
					// 2 only affects this first choice. Line 432 then toggles actor[19] between 0
					// and 1.
					actor[18] = (actor[19] == 2) ? 1 : 0;
					++actor[14];
				case 2:
					actor[5] = 121;
					actor[15] = frame >> 3;
					
					if (actor[18] == 0) {
						advance(actor, 18);
						// Moves one unit every 16 ticks.
						if ((tick & 0xf) == 0)
							actor[2] += dir;
						if (this.hitsObstacle(actor)
								|| actor[6] > 600) {
							GameCanvas.resetActor(actor);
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
						
						if ((tick & 0xf) == 0) {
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
					// actor[5] is no longer refreshed to 121 once armed. The burst fires only when
					// it is no longer positive.
					if (actor[5] > 0)
						break;

					spawnParticles(13, actor[2],
							actor[3], 30, 300, 0);
					spawnParticles(13, actor[2],
							actor[3], 30, 200, 0);
					spawnParticles(13, actor[2],
							actor[3], 330, 300, 0);
					spawnParticles(13, actor[2],
							actor[3], 330, 200, 0);
					spawnEffect(1, actor[2],
							actor[3], 0, 0, 0, 0);

					actor[0] = 0;
					break;
								}
			moveActor(actor);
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

    private void updateShooter() {
        // A new burst starts whenever state[5] reaches a multiple of 256. The increment after it
        // stops the same value from restarting the burst on the next call.
        if (this.state[5] % 256 == 0) {
            this.state[10] = random(4) + random(2) + random(2);
            this.state[11] = 1;
            this.state[5]++;
        }

        if (this.state[10] == 0) {
            this.state[5]++;
        } else if (this.tick % 16 == 0 && random(3) != 0) {
            this.state[10]--;
            if (this.state[10] > 0) {
                int kind = random(this.state[11] != 0 ? 3 : 2);
                this.spawnBullet(kind, this.state[8], this.state[9]);
                if (kind == 2) {
                    // state[11] permits one kind 2 bullet per burst. If none was fired, the final
                    // shot on line 515 is kind 2.
                    this.state[11]--;
                }
            } else if (this.state[11] != 0) {
                this.state[11]--;
                this.spawnBullet(2, this.state[8], this.state[9]);
            } else {
                this.spawnBullet(random(2), this.state[8], this.state[9]);
            }
        }
    }
	
	private void drawGroundMark() {
		if (groundY < state[3]) {
			// Steps through three 16-pixel rows, moving to the next every 16 ticks.
			GameCanvas.drawFrame(85, 0, 16 * ((tick >> 4) % 3), 16, 16,
					GameCanvas.frames[0], state[2], state[3]);
		}
	}

    private void spawnBullet(int kind, int x, int y) {
        // Takes the first slot whose field 0 is 0. With every slot busy, the bullet is not
        // spawned.
        for (int i = 0; i < this.bullets.length; i++) {
            if (this.bullets[i][0] == 0) {
                for (int j = 0; j < this.bullets[i].length; j++) {
                    this.bullets[i][j] = 0;
                }
                this.bullets[i][0] = 1;
                this.bullets[i][1] = kind;
                // x is jittered by random(16) - 8, and fields 2 and 8 both start at it.
                this.bullets[i][8] = x + random(16) - 8;
                this.bullets[i][2] = this.bullets[i][8];
                this.bullets[i][3] = y;
                this.bullets[i][9] = y;
                this.bullets[i][6] = random(2) * 16 * 4;
                return;
            }
        }
    }
}
