public final class ActorSprite extends GameCanvas{
	
private void drawSideSprites() {
    int flip = 0;
    int col = (super.frame >> 2) % 4 * 16;

    // The fourth step reuses column 16 mirrored, so the cycle reads 0, 16, 32, then 16 flipped;
    // frames 12-15 land on that step.
    if ((super.frame >> 2) % 4 == 3) {
        flip = 4;
        col = 16;
    }

    // A non-zero state[5] switches to a four-frame row timed from state[10], stepping every 5
    // ticks.
    if (super.state[5] == 0)
        GameCanvas.drawRegion(0, 0, col, 16, 16, GameCanvas.transforms[flip], super.state[2], super.state[3]);
    else
        GameCanvas.drawRegion(0, 16, (super.tick - super.state[10]) / 5 % 4 * 16, 16, 16, GameCanvas.transforms[0], super.state[2], super.state[3]);

    if (super.state[11] == 1) {
        if (super.state[5] == 0)
            GameCanvas.drawRegion(0, 0, col, 16, 16, GameCanvas.transforms[flip], super.state[2], super.state[12]);
        else
            GameCanvas.drawRegion(0, 16, (super.tick - super.state[10]) / 5 % 4 * 16, 16, 16, GameCanvas.transforms[0], super.state[2], super.state[12]);
    }
}

private void drawOrbitingSprites() {
    int angle = GameCanvas.sin(super.frame * 3) * 87;
    int rings = super.state[4] + 1;

    // Negating the swing mirrors the arc for type 5 or when state[19] is 1.
    if (super.state[4] == 5 || super.state[19] == 1)
        angle = -angle;

    for (int i = 1; i < rings; i++) {
        // i is multiplied in before dividing by 100, so rounding happens once per piece instead of
        // growing with i. One piece is drawn for each i from 1 to state[4], 16 units apart; none
        // when state[4] is 0.
        if (super.mode == 3)
            GameCanvas.drawRegion(3, 36, 48, 16, 16, GameCanvas.transforms[0], super.state[2] + i * (GameCanvas.sin(180 + angle / 100) * 16) / 100, super.state[3] + i * (GameCanvas.cos(180 + angle / 100) * 16) / 100);
        else if (super.mode == 5)
            GameCanvas.drawRegion(3, 0, 96, 16, 16, GameCanvas.transforms[0], super.state[2] + i * (GameCanvas.sin(180 + angle / 100) * 16) / 100, super.state[3] + i * (GameCanvas.cos(180 + angle / 100) * 16) / 100);
        else
            GameCanvas.drawRegion(3, 16, 32, 16, 16, GameCanvas.transforms[0], super.state[2] + i * (GameCanvas.sin(180 + angle / 100) * 16) / 100, super.state[3] + i * (GameCanvas.cos(180 + angle / 100) * 16) / 100);
    }

    if (super.mode == 3)
        GameCanvas.drawRegion(3, 36, 64, 16, 16, GameCanvas.transforms[0], super.state[2], super.state[3]);
    else if (super.mode == 5)
        GameCanvas.drawRegion(3, 0, super.tick / 3 % 3 * 32, 32, 32, GameCanvas.transforms[0], super.state[2], super.state[3]);
    else
        GameCanvas.drawRegion(3, 16, 16, 16, 16, GameCanvas.transforms[0], super.state[2], super.state[3]);

    // distance of the end piece from the centre along the same direction
    int dist;
    // With state[4] = 3 (rings 4) the end piece sits 72 out in mode 3, 40 in mode 5 and 56
    // otherwise.
    if (super.mode == 3) {
        dist = rings * 16 + 8;
        GameCanvas.drawRegion(3, 0, 0, 88, 48, GameCanvas.transforms[0], super.state[2] + GameCanvas.sin(180 + angle / 100) * dist / 100, super.state[3] + GameCanvas.cos(180 + angle / 100) * dist / 100);
    } else if (super.mode == 5) {
        dist = rings * 16 - 24;
        GameCanvas.drawRegion(60, 0, 0, 48, 48, GameCanvas.transforms[0], super.state[2] + GameCanvas.sin(180 + angle / 100) * dist / 100, super.state[3] + GameCanvas.cos(180 + angle / 100) * dist / 100);
    } else {
        dist = rings * 16 - 8;
        GameCanvas.drawRegion(3, 0, 0, 48, 16, GameCanvas.transforms[0], super.state[2] + GameCanvas.sin(180 + angle / 100) * dist / 100, super.state[3] + GameCanvas.cos(180 + angle / 100) * dist / 100);
    }
}

private void drawStatusBanner() {
	// Returning early avoids calling getWidth on an unloaded image.
	if(GameCanvas.images[9] == null){
		return;
	}
    int color = 0;
    int width = GameCanvas.images[9].getWidth();
    int w = width / 5;
    int h = GameCanvas.images[9].getHeight();

    if (super.state[19] == 2) {
        color = 2;
    }

    if (super.state[4] == 48) {
        // Three copies 24 pixels apart: x - 24, x and x + 24.
        for (int i = 0; i < 3; i++)
            GameCanvas.drawRegion(9, 0, 0, w, h, GameCanvas.transforms[color], super.state[2] - 24 + (i * 3 * 8), super.state[3]);
    } else if (super.state[4] == 64) {
        // The row is skipped only in mode 1, subMode 0 with state[19] non-zero.
        if (super.mode != 1 || super.subMode != 0 || super.state[4] != 64 || super.state[19] == 0) {
            // Six copies 24 pixels apart, from x - 60 to x + 60.
            for (int i = 0; i < 6; i++)
                GameCanvas.drawRegion(9, h >> 1, 0, w, h, GameCanvas.transforms[color], super.state[2] - 60 + (i * 3 * 8), super.state[3]);
        }
    } else if (super.state[4] == 18 || super.state[4] == 16) {
        int flipIndex = (super.state[19] == 0) ? 3 : 1;
        GameCanvas.drawRegion(9, 0, 0, width, h, GameCanvas.transforms[flipIndex], super.state[2] - 16, super.state[3] - 20, 20);
    } else if (super.state[4] == 82) {
        if (super.state[19] == 0)
            GameCanvas.drawRegion(9, h >> 1, 0, w, h, GameCanvas.transforms[7], super.state[2] - 16, super.state[3] - 4, 20);
        else
            GameCanvas.drawRegion(9, h >> 1, 0, w, h, GameCanvas.transforms[1], super.state[2] - 16, super.state[3] - 4, 20);
    } else {
        if (super.state[4] == 32)
            GameCanvas.drawRegion(9, h >> 1, 0, w, h, GameCanvas.transforms[color], super.state[2], super.state[3]);
        else
            GameCanvas.drawRegion(9, 0, 0, width, h, GameCanvas.transforms[color], super.state[2], super.state[3]);
    }
}

private void drawEffectOverlay() {
    if (super.state[4] == 2 || super.state[4] == 1) {
        GameCanvas.drawRegion(54, 0, 0, 31, 32, GameCanvas.transforms[0], super.state[2], super.state[3]);
        if (super.state[4] == 2) {
            // >> 4 turns pixels into 16-pixel tiles. The 4 by 4 area starts one tile up and left,
            // so x = 40 marks tiles 1 to 4.
            markArea((super.state[2] >> 4) - 1, (super.state[3] >> 4) - 1, 4, 4);
        }
    } else
        if (super.state[4] == 65) {
            for (int i = 0; i < 3; i++)
                GameCanvas.drawRegion(54, 0, 0, 31, 32, GameCanvas.transforms[0], super.state[2] + (i << 5), super.state[3]);
        } else
            if (super.state[4] == 57) {
                // Fourteen 8-pixel middle pieces span x - 56 to x + 48, between a cap at x - 64
                // and a mirrored cap at x + 56.
                for (int i = 1; i < 15; i++)
                    GameCanvas.drawRegion(12, 0, 24, 8, 24, GameCanvas.transforms[0], super.state[2] - 64 + (i << 3), super.state[3] - 8, 20);
                GameCanvas.drawRegion(12, 0, 0, 8, 24, GameCanvas.transforms[0], super.state[2] - 64, super.state[3] - 8, 20);
                GameCanvas.drawRegion(12, 0, 0, 8, 24, GameCanvas.transforms[4], super.state[2] + 56, super.state[3] - 8, 20);
            } else
                if (super.state[4] == 40) {
                    for (int i = 0; i < 8; i++)
                        GameCanvas.drawRegion(12, 8, i % 2 * 24, 8, 24, GameCanvas.transforms[0], super.state[2] - 32 + (i << 3), super.state[3] - 8, 20);
                } else
                    if (super.state[4] == 7 || super.state[4] == 4) {
                        if (super.state[5] != 0)
                            GameCanvas.drawRegion(12, 0, 0, 32, 16, GameCanvas.transforms[4], super.state[2], super.state[3]);
                    }
}

private void drawBottomBar() {
    // state[4] indexes visible, so it must lie within that array.
    if (super.visible[super.state[4]]) {
        GameCanvas.drawRegion(15, 0, 16, 32, 8, GameCanvas.transforms[0], super.state[2], super.state[3]);
    } else {
        GameCanvas.drawRegion(15, 0, 0, 32, 11, GameCanvas.transforms[0], super.state[2], super.state[3] - 3);
    }
	GameCanvas.drawRegion(15, 0, 11, 32, 5, GameCanvas.transforms[0], super.state[2], super.state[3] + 5);
}

private void drawSpinningColumn() {
    int frameIndex = 0;

    if (super.mode == 3) {
        // frame / 4 % 6 is folded to 0,1,2,3,2,1 so the animation swings back instead of jumping.
        if ((frameIndex = super.frame / 4 % 6) > 3)
            frameIndex = 6 - frameIndex;

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++)
                GameCanvas.drawSubImage(73, 0, j * 8, 16, 8, GameCanvas.transforms[0 + 4 * (i % 2)], super.state[2] - 40 + i * 16 + 8, super.state[3] + (j - 1) * 8 + super.state[14]);
            GameCanvas.drawSubImage(73, 0, 24 + frameIndex * 8, 16, 8, GameCanvas.transforms[0 + 4 * (i % 2)], super.state[2] - 40 + i * 16 + 8, super.state[3] + 16 + super.state[14]);
        }
    } else {
        if (super.state[4] == 16) {
            GameCanvas.drawRegion(16, 0, 8, 4, 48, 0, super.state[2], super.state[3] + 8 + super.state[14]);
            // Six 16-pixel pieces at y + 40 to y + 120 follow the first piece, overlapping its
            // last 16 pixels.
            for (int j = 5; j >= 0; j--) {
                GameCanvas.drawRegion(16, 0, 4, 4, 16, 0, super.state[2], super.state[3] + 8 + 48 - 16 + (j * 16) + super.state[14]);
            }
        } else {
            GameCanvas.drawRegion(16, 0, 0, 4, 8, 0, super.state[2], super.state[3] + super.state[14]);
        }
    }
}

private void drawWallSegments() {
    int blockIndex = 0;

    blockIndex = (super.state[4] == 0) ? 0 : 1;

    // A value of 1 in state[10] or state[11] hides the left or right column of four tiles, which
    // runs from y - 32 to y + 16.
    if (super.state[10] != 1) {
        for (int j = 0; j < 4; j++) {
            GameCanvas.drawSubImage(18, blockIndex * 16, 0, 16, 16, 0, super.state[2] - 16, super.state[3] - 16 - 16 + j * 16);
        }
    }

    blockIndex = (super.state[4] == 2) ? 2 : 1;
    if (super.state[11] != 1) {
        for (int j = 0; j < 4; j++) {
            GameCanvas.drawSubImage(18, blockIndex * 16, 0, 16, 16, 0, super.state[2], super.state[3] - 16 - 16 + j * 16);
        }
    }
}

private void drawTitleBar() {
    GameCanvas.drawRegion(19, 0, 0, 48, 16, GameCanvas.transforms[0], super.state[2], super.state[3]);
}

private void drawOrbitIcons() {
    int count = 8;

    if (super.state[5] < 129) {
        int sheet = (super.mode == 3) ? 21 : 27;

        int drop = 0;
        for (int i = 0; i < count; i++) {
            int slot = GameCanvas.orbitSlot[i];
            // Columns 2 and 3 take their picture from two columns to the left, while the placement
            // below still uses the original column.
            if ((GameCanvas.orbitSlot[i] & 3) >= 2) {
                slot -= 2;
            }

            if (super.state[15] != 0) {
                // Each icon starts falling after its own delay counted from state[16]; before that
                // drop is clamped to 0.
                drop = super.tick - super.state[16] - GameCanvas.orbitDelay[i];
                if (drop < 0) {
                    drop = 0;
                }
            }

			// The fall drop * (drop / 5) grows roughly with the square of time: drop 10 moves 20
			// pixels, drop 20 moves 80.
			GameCanvas.drawRegion(sheet, (slot & 3) * 16, (slot >> 2) * 16, 16, 16, 0, super.state[2] + ((GameCanvas.orbitSlot[i] & 3) << 4) - 16 - 8, super.state[3] + (GameCanvas.orbitSlot[i] >> 2 << 4) + (drop * (drop / 5)));
        }
    }
}

private void drawWaves() {
    int state = 0;
    
	// Any positive state[18] adds the per-frame bob from waveOffset.
	if ((super.state[18] > 0)) {
		state = 1;
	}
	
	int frameIndex = super.frame / 4 % 6;
	
	if (frameIndex > 3) {
		frameIndex = 6 - frameIndex;
	}
	
    for (int j = 0; j < 8; j++) {
        int rise = super.state[5];
        if (rise > 60) {
            rise -= 60;
        } else {
            rise = 0;
        }

        // rise / 4 is divided first, then scaled by 1,1,2,2,3,3,4,4 across the eight columns, or
        // by 4,4,3,3,2,2,1,1 when state[19] is 0. With state[5] = 100, rise 40 gives offsets 10 to
        // 40.
        int y = rise / 4 * ((j + 2) / 2);

        if (super.state[19] == 0) {
            y = rise / 4 * (4 - j / 2);
        }

        for (int k = 0; k < 3; k++) {
            GameCanvas.drawSubImage(73, 0, k * 8, 16, 8, GameCanvas.transforms[0 + 4 * (j % 2)], super.state[2] + (j - 1) * 16, super.state[3] + (k - 2) * 8 + y + state * GameCanvas.waveOffset[super.frame % 2][j / 2 % 2]);
        }
        GameCanvas.drawSubImage(73, 0, 24 + frameIndex * 8, 16, 8, GameCanvas.transforms[0 + 4 * (j % 2)], super.state[2] + (j - 1) * 16, super.state[3] + 8 + y + state * GameCanvas.waveOffset[super.frame % 2][j / 2 % 2]);
    }
}

private void drawFrameSprite() {
    int blockIndex = 0;
    
	blockIndex = (super.state[19] == 0) ? 0 : 4;
	
    GameCanvas.drawRegion(22, 0, super.state[5] % 3 * 32, 32, 32, GameCanvas.transforms[blockIndex], super.state[2], super.state[3]);
}

private void drawSideGauges() {
    int blockIndex = 0;
    int offset = 0;

    if (super.state[19] == 1) {
        blockIndex = 4;
    } else if (super.state[19] == 2) {
        blockIndex = 2;
    }

    if (super.state[19] == 0) {
        GameCanvas.drawRegion(26, 24, 0, 8, 16, GameCanvas.transforms[blockIndex], super.state[2] + 1 - 3 + 3 - 2, super.state[3] - 8 + 52 + 8 + 4 - 8);
        GameCanvas.drawRegion(26, 24, 16, 8, 16, GameCanvas.transforms[blockIndex], super.state[2] + 1 - 3 + 3 - 2 + 8, super.state[3] - 8 + 52 + 8 + 4 - 8);
    } else if (super.state[19] == 1) {
        GameCanvas.drawRegion(26, 24, 0, 8, 16, GameCanvas.transforms[blockIndex], super.state[2] + 1 - 3 + 3 - 2 + 2, super.state[3] - 8 + 52 + 8 + 4 - 8);
        GameCanvas.drawRegion(26, 24, 16, 8, 16, GameCanvas.transforms[blockIndex], super.state[2] + 1 - 3 + 3 - 2 + 2 - 8, super.state[3] - 8 + 52 + 8 + 4 - 8);
    }
	
	// number of segments shown, rising and falling over a 30-step cycle
	int segments = super.state[5] / 4;
	// state[5] / 4 runs a 30-step cycle. Steps 0-5 show 0-5 segments, 6-20 hold 5, 21-25 fall from
	// 4 to 0, and 26-29 show none. For example, state[5] = 90 gives step 22 and 3 segments. A
	// negative state[5] leaves the count below zero, so nothing is drawn.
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
        // upward, or downward when state[19] is 2.
        offset += GameCanvas.stepHeight[4 - j] - GameCanvas.slotOffset[4 - j];
        if (super.state[19] != 2)
            GameCanvas.drawRegion(26, 0, GameCanvas.segmentX[4 - j], 24, GameCanvas.segmentHeight[4 - j], GameCanvas.transforms[GameCanvas.barColor[super.state[19]][super.frame / 2 % 2]], super.state[2] - 10 + 3 + 7, super.state[3] - 8 + 52 - offset + 5);
        else
            GameCanvas.drawRegion(26, 0, GameCanvas.segmentX[4 - j], 24, GameCanvas.segmentHeight[4 - j], GameCanvas.transforms[GameCanvas.barColor[super.state[19]][super.frame / 2 % 2]], super.state[2] - 10 - 2 + 1 + 12, super.state[3] - 8 - 52 + offset + 18);
    }

    if (super.state[19] == 2) {
        GameCanvas.drawRegion(26, 24, 32, 8, 16, GameCanvas.transforms[blockIndex], super.state[2] + 4 + 2, super.state[3] - 54 + 8 - 8 + 5);
        GameCanvas.drawRegion(26, 24, 48, 8, 16, GameCanvas.transforms[blockIndex], super.state[2] - 8 + 4 + 2, super.state[3] - 54 + 8 - 8 + 5);
    }
}

private void drawCornerPanel() {
    GameCanvas.drawRegion(28, 0, 0, 96, 96, GameCanvas.transforms[0], super.state[2], super.state[3]);

    int state;
	
    // Values 2-7 select transforms 3, 2 and 1 in pairs; anything else passes 0 as is.
    switch (super.state[15] >> 1) {
        case 1:
            state = GameCanvas.transforms[3];
            break;
        case 2:
            state = GameCanvas.transforms[2];
            break;
        case 3:
            state = GameCanvas.transforms[1];
            break;
        default:
			state = 0;
			break;
    }

    // Even state[15] draws the smaller piece shifted one pixel up and left; odd draws the full 48
    // by 48 piece.
    if (super.state[15] % 2 == 0) {
        GameCanvas.drawRegion(28, 25, 96, 48, 40, state, super.state[2] + super.state[10] - 1, super.state[3] + super.state[11] - 1, 20);
    } else {
        GameCanvas.drawRegion(28, 24, 136, 48, 48, state, super.state[2] + super.state[10], super.state[3] + super.state[11], 20);
    }
}

private void drawTopRail() {
    // Ten middle pieces cover x - 80 to x + 64, with caps at x - 96 and, mirrored, at x + 80: 192
    // pixels in all.
    for (int j = 1; j < 11; j++)
        GameCanvas.drawRegion(29, 0, 48, 16, 48, GameCanvas.transforms[0], super.state[2] - 96 + j * 16, super.state[3] - 24, 20);
	GameCanvas.drawRegion(29, 0, 0, 16, 48, GameCanvas.transforms[0], super.state[2] - 96, super.state[3] - 24, 20);
	GameCanvas.drawRegion(29, 0, 0, 16, 48, GameCanvas.transforms[4], super.state[2] - 96 + 176, super.state[3] - 24, 20);
}

private void drawPortalBars() {
    int blockIndex = 0;
	int gap = 0;
	
	// A non-zero state[19] mirrors the pieces and swaps the halves: the left half moves to x and
	// the right to x - 8.
	blockIndex = (super.state[19] == 0) ? 0 : 4;
	gap = super.state[19] == 0 ? 0 : 8;

    // state[10] * 8 spreads the upper and lower pieces apart; state[15] and state[5] pick each
    // half's 64-pixel animation row.
    GameCanvas.drawRegion(30, 0, super.state[15] % 4 * 64, 8, 32, GameCanvas.transforms[blockIndex], super.state[2] - 8 + gap, super.state[3] - 32 - super.state[10] * 8, 20);
    GameCanvas.drawRegion(30, 0, 32 + super.state[15] % 4 * 64, 8, 32, GameCanvas.transforms[blockIndex], super.state[2] - 8 + gap, super.state[3] + super.state[10] * 8, 20);

    GameCanvas.drawRegion(30, 8, super.state[5] % 4 * 64, 8, 32, GameCanvas.transforms[blockIndex], super.state[2] - gap, super.state[3] - 32 - super.state[10] * 8, 20);
    GameCanvas.drawRegion(30, 8, 32 + super.state[5] % 4 * 64, 8, 32, GameCanvas.transforms[blockIndex], super.state[2] - gap, super.state[3] + super.state[10] * 8, 20);
}

private void drawPulseGlow() {
    int pulse = 16;
    int state = 0;
	
	int phase = super.state[5] - super.state[4] / 2;
	
	// Adding 256 keeps the remainder non-negative while state[5] - state[4] / 2 stays above -256;
	// phase is then 0-127.
	phase = (phase + 256) % 128;
	
	if(phase < 128){
		
		// Pulse rises 0-15 over phases 0-15, holds 16 up to 64, falls 15 to 1 over 65-79 and is
		// hidden from 80. Phase 0 also draws nothing, since pulse must be positive.
		if (phase < 16) {
			pulse = phase;
		} else {
			if ((phase > 64) && (phase < 80)) {
				pulse = 80 - phase;
			} else {
				if (phase >= 80) {
					pulse = -1;
				}
			}
		}

		if (pulse > 0) {

			state = 0;

			// Smaller pulses pick later rows: pulse 3 gives row 2, pulse 6 row 1, pulse 10 row 0.
			if (pulse <= 4) {
				state = 2;
			} else {
				if (pulse <= 8) {
					state = 1;
				}
			}

			GameCanvas.drawRegion(31, 0, state * 32, 32, 32, GameCanvas.transforms[0], super.state[2] - 16, super.state[3] + 8 - 16, 20);
		}
	}
}

private void drawBackdrop() {
    // 203 is tested before the >= 128 branch, so it never takes the two-half layout.
    if (super.state[4] == 203) {
        GameCanvas.drawRegion(32, 0, 0, 256, 32, GameCanvas.transforms[0], super.state[2], super.state[3] - 64 + 16);
        for (int i = 0; i < 3; i++) {
            for (int j = 2 - i; j >= 0; j--) {
                // Column i holds 3 - i tiles. Its lowest tile (j = 2 - i) uses the picture at 288,
                // the rest the one at 256.
                if (j != 2 - i) {
                    GameCanvas.drawRegion(32, 256, 0, 32, 32, GameCanvas.transforms[0], super.state[2] + 64 * i - 128 + 16, super.state[3] - 64 + 16 + 32 + j * 32);
                } else {
                    GameCanvas.drawRegion(32, 288, 0, 32, 32, GameCanvas.transforms[0], super.state[2] + 64 * i - 128 + 16, super.state[3] - 64 + 16 + 32 + j * 32);
                }
            }
        }
    } else if (super.state[4] == 64) {
        // nothing is drawn for this type
    } else if (super.state[4] >= 128) {
        GameCanvas.drawRegion(32, 0, 64, 64, 24, GameCanvas.transforms[0], super.state[2] - 64, super.state[3] - 12, 20);
        GameCanvas.drawRegion(32, 0, 64, 64, 24, GameCanvas.transforms[4], super.state[2], super.state[3] - 12, 20);
    } else {
        GameCanvas.drawRegion(32, 0, 0, 56, 64, GameCanvas.transforms[6], super.state[2], super.state[3]);
    }
}	

}
