public final class ActorSprite extends GameCanvas {
	private int phase;
	private int direction = 0;
	private int turnAngle = 180;
	private int moveType = -1;


	private void updateMovement2() {
		int i = 0, j = 0;
		int distX = 0;
		int objSizeY = 12;
		if (touchLeft || touchRight) objSizeY = 12; else objSizeY = 20;

		// remember the starting frame once
		if (state[18] == 0) {state[5] = frame; state[18] = 1;}
		int dir = frame - state[5];
		// bdir is the previous frame's angle input, so the sweep spans last to current position.
		// On the first frame bdir is -1, and Java's % keeps that sign.
		int bdir = dir - 1;

		// offset scale per object type
		if (state[4] == 213 || state[4] == 181 || state[4] == 197 ||
			state[4] == 101 || state[4] == 69 || state[4] == 53)
			distX = 5;
		else if (state[4] == 212 || state[4] == 196 || state[4] == 84 ||
			state[4] == 68 || state[4] == 52)
			distX = 4;
		else if (state[4] == 38)
			distX = 6;
		else if (state[4] == 195) distX = 3;

		// angle step per object type
		if (state[4] == 181 || state[4] == 101) j = 12;
		else if (state[4] == 196 || state[4] == 197 ||
			state[4] == 84 || state[4] == 195) j = 10;
		else if (state[4] == 213 || state[4] == 212 ||
			state[4] == 69 || state[4] == 68) j = 8;
		else if (state[4] == 52 || state[4] == 53) j = 6;
		else if (state[4] == 38) j = 4;
		// j=12 gives n=4, j=10 gives 3, j=8 gives 2, j=6 gives 1. All angle maths below divide 360
		// by n.
		int n = (j >> 1) - 2;	// movement sections

		if (state[4] == 69 || state[4] == 84 || state[4] == 101 ||
			state[4] == 38 || state[4] == 68 || state[4] == 52 || 
			state[4] == 53) {	// mirrored angle
			// Mirrored: with n=4, dir=10 the angle is 360 - 320 % 360 = 40, so it rises by n each
			// frame; at dir=0 the expression gives 360, not 0.
			setAngleVector(360 - (360 / n - dir % (360 / n)) * n % 360, 16, 17);
			setAngleVector(360 - (360 / n - bdir % (360 / n)) * n % 360, 14, 15);
		} else {
			// With n=4 and dir=10: (90 - 10 % 90) * 4 = 320. The angle falls by n per frame and
			// wraps every 360/n frames.
			setAngleVector((360 / n - dir % (360 / n)) * n, 16, 17);
			setAngleVector((360 / n - bdir % (360 / n)) * n, 14, 15);
		}
		
		// forward rotation
		if (state[4] == 84 || state[19] == 1) {
			setAngleVector(dir % (360 / n) * n, 16, 17);
			setAngleVector(bdir % (360 / n) * n, 14, 15);
		}

		// swept collision between the last and the current position
		i = 0;
		if (mode != 4) i = sweepHit(
				targetX(), targetY() - objSizeY,
				bounds[0], bounds[1] - objSizeY, 12, objSizeY,
				state[2] + (distX * (state[16] * 16) / 10000),
				state[3] + (distX * (state[17] * 16) / 10000),
				state[2] + (distX * (state[14] * 16) / 10000),
				state[3] + (distX * (state[15] * 16) / 10000), 6, 6
			);
		// In mode 4 the sweep is skipped and i stays 0, so onHit still runs on every call.
		if (i >= 0) onHit();
	}
	
	// move the object by its type and resolve collision with the target
	private void updateState2() {
		int i = 0, k = 0, dir = 0;
	
		// velocity, collision data
		int objSizeX = 16;	// collision area size
		int objSizeY = 16;
		int distMoved = 0;
		boolean isMoving = false;
		boolean isMoving2 = false;
		
		// state data
		state[6] = state[2];	// last x pos
		state[7] = state[3];	// last y pos
		if (state[4] == 248 && stage == 2) {	// switch
			objSizeX = 64; objSizeY = 16;
			if (Math.abs(targetX() - state[8]) <= 64 &&
				Math.abs((targetY() + 12) - (state[9] - 32 + 8)) <= 32) {
				System.err.println("switch flag on");
				switches[state[4] - 240] = true;
			}
			if (Math.abs(targetX() - state[8]) <= 64 &&
				Math.abs((targetY() + 12) - (state[9] + 48)) <= 32) {
				System.err.println("switch flag off");
				switches[state[4] - 240] = false;
			}

			if (switches[state[4] - 240] == true && state[3] > floorY) {
				state[18] = 1;
				// state[5] of 128 puts the block at state[8]; 0 puts it at state[8] + 128.
				state[5] = 1 * 128;
			} else {
				state[18] = 1;
				state[5] = 0 * 128;
			}
			state[2] = state[8] + 128 - state[5];
			objSizeX--;
		} else if (state[4] == 241 && switches[128] == true &&
			mode == 1 && stage == 3) {
			objSizeX = 64; objSizeY = 16;
			if (state[19] == 0) { // slide toward lower x
				if (switches[128] == true && state[18] == 0)
				{state[18] = 1; state[5] = 128; state[2] = state[8] + 128 - state[5];}
				state[18] = 1;
				if (state[5] != 0) {
					state[5]++;
					if (state[5] > 128) state[5] = 128;
					state[2] = state[8] + 128 - state[5];
				} else {
					if (switches[128] == true) state[5] = 1;
					else state[2] = (state[8] + 128);
				}
			} else {	// slide toward higher x
				if (switches[128] == true && state[18] == 0)
				{state[18] = 1; state[5] = 128; state[2] = state[8] + (state[5]);}
				state[18] = 1;
				if (state[5] == 0) {
					if (switches[128] == true) state[5] = 1;
					else state[2] = state[8];
				} else {
					state[5]++;
					if (state[5] > 128) state[5] = 128;
					state[2] = state[8] + (state[5]);
				}
			}
			objSizeX--;
		} else if (state[4] >= 240) {	// horizontally sliding block
			objSizeX = 64; objSizeY = 16;
			if (state[19] == 0) { // slide toward lower x
				if (switches[state[4] - 240] == true && state[18] == 0)
					{state[18] = 1; state[5] = 128; state[2] = state[8] + 128 - state[5];}
				// Set on every call, so that jump can only happen on the first call.
				state[18] = 1;
				if (state[5] != 0) {
					state[5]++;
					if (state[5] > 128) state[5] = 128;
					state[2] = state[8] + 128 - state[5];
				} else {
					// A move starts at 1 and then takes 128 calls, clamped at 128. Once started,
					// the switch is no longer checked.
					if (switches[state[4] - 240] == true) state[5] = 1;
					else state[2] = (state[8] + 128);
				}
			} else {	// slide toward higher x
				if (switches[state[4] - 240] == true && state[18] == 0)
					{state[18] = 1; state[5] = 128; state[2] = state[8] + (state[5]);}
				state[18] = 1;
				if (state[5] == 0) {
					if (switches[state[4] - 240] == true) state[5] = 1;
					else state[2] = state[8];
				} else {
					state[5]++;
					if (state[5] > 128) state[5] = 128;
					state[2] = state[8] + (state[5]);
				}
			}
			objSizeX--;
		} else if (state[4] == 229 && mode == 1 && stage == 0) {	// vertically sliding block
			objSizeX = 8; objSizeY = 32;
			
			if (state[5] == 0) {
				if (keys[state[4] - 96] == true)
					{state[5] = 1;
					state[18] = 1;}
				else state[3] = state[9] + 64;
			} else {
				// The rise reverses once the block is more than 12 left of the target. Lowering
				// ends at 0, where the key is checked again.
				if (state[18] != 0 && state[2] < targetX() - 12)
					state[18] = 0;
				if (state[18] == 0) {
					state[5]--;
					if (state[5] < 0) state[5] = 0;
				} else {
					state[5]++;
					if (state[5] > 64) state[5] = 64;
				}
				state[3] = state[9] + 64 - state[5];
			}
			objSizeX--;
		} else if (state[4] >= 224) {	// vertically sliding block
			objSizeX = 8; objSizeY = 32;
			if (switches[state[4] - 224] == true && state[18] == 0)
				{state[18] = 1; state[5] = 64; state[3] = state[9] + 64 - state[5];}
			state[18] = 1;
			if (state[5] == 0) {
				if (switches[state[4] - 224] == true) state[5] = 1;
				else state[3] = state[9] + 64;
			} else {
				state[5]++;
				if (state[5] > 64) state[5] = 64;
				state[3] = state[9] + 64 - state[5];
			}
			objSizeX--;
		} else if (state[4] == 19) { // vertical oscillation
			objSizeX = 32; objSizeY = 32;
			state[5]++;
			i = 32;
			// The amplitude is 33 instead of 32 on the half of the cycle between 90 and 270
			// degrees.
			if (angle % 360 > 90 && angle % 360 < 270) i++;
			if (state[19] == 0)
				state[3] = (state[9] + (sin(angle) * i) / 100);
			else state[3] = (state[9] - (sin(angle) * i) / 100);
			isMoving2 = true;
			state[3] -= i;
		} else if (state[4] >= 0 && state[4] <= 2) { // horizontal oscillation
			objSizeX = 16; objSizeY = 16;
			dir = state[2];
			if (state[4] != 0) {
				state[5]++;
				i = 32 * state[4];
				if (state[19] == 0)
					state[2] = (state[8] + (sin(angle) * i) / 100);
				else state[2] = (state[8] - (sin(angle) * i) / 100);
				state[2] -= i;
			}
			distMoved = (dir - state[2]);
			isMoving = true;
		} else if (state[4] <= 91 && state[4] >= 88) { // movement along a closed path
			objSizeX = 16; objSizeY = 16;
			dir = state[2];
			// The radius grows by 32 per type: 88 gives 16, 91 gives 112. The fixed coordinate on
			// each leg sits the same distance from the centre.
			i = 32 * (state[4] - 88 + 1) - 16;
			if (angle % 720 < 180) {
				if (state[19] == 0) {
					state[3] = (state[9] - (sin(angle % 720 + 90) * i) / 100);
					state[2] = state[8] - 16 + 32 * (state[4] - 88 + 1);
				} else {
					state[3] = (state[9] + (sin(angle % 720 + 90) * i) / 100);
					state[2] = state[8] + 16 - 32 * (state[4] - 88 + 1);
				}
			} else if (angle % 720 < 360) {
				if (state[19] == 0) {
					state[2] = (state[8] - (sin(270 - (angle % 720 - 180)) * i) / 100);
					state[3] = (state[9] - 16 + 32 * (state[4] - 88 + 1));
				}
				else {
					state[2] = (state[8] + (sin(270 - (angle % 720 - 180)) * i) / 100);
					state[3] = (state[9] + 16 - 32 * (state[4] - 88 + 1));
				}
				// isMoving is set only on legs that change state[2], so sideways pushes happen
				// only there.
				isMoving = true;
			} else if (angle % 720 < 540) {
				if (state[19] == 0) {
					state[3] = (state[9] + (sin(90 + (angle % 720 - 360)) * i) / 100);
					state[2] = state[8] + 16 - 32 * (state[4] - 88 + 1);
				} else {
					state[3] = (state[9] - (sin(90 + (angle % 720 - 360)) * i) / 100);
					state[2] = state[8] - 16 + 32 * (state[4] - 88 + 1);
				}
			} else if (angle % 720 < 720) {
				if (state[19] == 0) {
					state[2] = (state[8] + (sin(270 - (angle % 720 - 540)) * i) / 100);
					state[3] = (state[9] + 16 - 32 * (state[4] - 88 + 1));
				}
				else {
					state[2] = (state[8] - (sin(270 - (angle % 720 - 540)) * i) / 100);
					state[3] = (state[9] - 16 + 32 * (state[4] - 88 + 1));
				}
				isMoving = true;
			}
			distMoved = (dir - state[2]);
		} else {
			if (state[4] == 160) {
				objSizeX = 16; objSizeY = 32;
				if (switches[0] == true && state[18] == 0)
					{state[18] = 1; state[3] = state[9];}
				state[18] = 1;
				if (switches[0] == true) {
					state[3]--;
					if (state[3] < state[9]) state[3] = state[9];
				} else if (stage == 0) state[3] = 688;
				else state[3] = state[9] + 64;
			} else if (state[4] == 55) {
				objSizeX = 32; objSizeY = 25;
				if (switches[state[4] - 40] == true && state[18] == 0)
					{state[18] = 1; state[2] = 7992;}
				state[18] = 1;
				if ((state[8] != 7992 || state[9] != 1353) &&
					switches[state[4] - 40] == true) {
					state[2]++;
					if (state[2] > 7992) state[2] = 7992;
				}
			}
		}
		
		// i is reused here as the target's collision height, 12 against a wall and 16 otherwise.
		if (touchLeft || touchRight) i = 12; else i = 16;
		
		// An object of this type spawned at exactly this point never collides.
		if (state[4] == 55 && state[8] == 7992 && state[9] == 1353) k = -1;
		else k = sweepHit(targetX(), targetY() - i, bounds[0], bounds[1] - i, 12, i, state[2], state[3], state[6], state[7], objSizeX, objSizeY);
		
		if (k >= 0) {	// resolve the collision by contact side
			if (k == 0) {
				// The camera values carry 8 fractional bits. The target is stood on top and
				// carried by the block's x movement.
				camera[1] = (state[3] - objSizeY) << 8;
				moveTo(state[2], objSizeX);
				setFrame(state[22]);
				camera[0] -= (distMoved) << 8;
			} else if (k == 1) {
				// Type 227 does not push while input is frozen.
				if (freezeInput == false || state[4] != 227) {
					setDir(1, objSizeX);
					if (buttons[4] == true) stopMoving();
				}
			} else if (k == 2) {
				setDir(0, objSizeX);
				if (buttons[3] == true) stopMoving();
			} else if (k == 3) {
				// + binds tighter than <<, so the whole sum is shifted.
				camera[1] = ((state[3] + objSizeY) + i + i) + 1 << 8;
				applyCamera();
			} else if (k == 4) {
				if (isMoving == true) {
					if (state[2] > targetX()) {
						if (freezeInput == false || state[4] != 227) {
							setDir(1, objSizeX);
							if (buttons[4] == true) stopMoving();
						}
					} else {
						setDir(0, objSizeX);
						if (buttons[3] == true) stopMoving();
					}
				}
				if (isMoving2 == true) {
					if (state[3] > targetY() - i) {
						camera[1] = (state[3] - objSizeY) << 8;
						moveTo(state[2], objSizeX);
						setFrame(state[22]);
						camera[0] -= (distMoved) << 8;
						// An overlap from above counts as landing, so the reset check below sees k
						// == 0.
						k = 0;
					} else {
						camera[1] = ((state[3] + objSizeY) + i + i + 1) + 8 << 8;
						applyCamera();
					}
				}
			}
		}
		// The pending reset is dropped only when the target is not standing on this object.
		if (resetPending == true && holdTimer == state[20] && k != 0)
			resetPending = false;
	}
	private void updateState() {
		updateObject();
	}
}
