public final class ActorSprite extends GameEngine {

    /** Advances the segment cycle and hits the player on any touching segment. */
    private void checkWallCollisions() {
        int lclMask = 0;
        int lclIdx = 0;
        int lclTotal = 0;

        // state[5] advances one step; four steps make a section.
        state[5]++;
        int tB = state[5] / 4;

        // There are 30 sections.
        int n = tB % 30;

        if (n < 6) {
            // Sections 0 to 5 show as many segments as their index.

        // Sections 21 to 25 retract again.
        } else if (n > 20 && n <= 25) {
            n = 5 - (tB - 20) % 30;
        } else if (n >= 25) {
            n = 0;

        // Sections 6 to 20 show all segments.
        } else {
            n = 5;
        }

        int sY = (state[19] != 2) ? 22 + 27 : -35 - 7; // Offset of the first segment, by orientation.

        for (lclIdx = 0; lclIdx < n; lclIdx++) {
            lclTotal += offsetA[4 - lclIdx] - offsetB[4 - lclIdx];
            if (state[19] != 2) {
                lclMask = AABB(state[2] + 0, state[3] + sY - lclTotal, state[2] + 0, state[3] + sY - lclTotal, boxSize[4 - lclIdx] / 2 - 4, boxSize[4 - lclIdx] / 2 - 4);
            } else {
                lclMask = AABB(state[2] + 0, state[3] + sY + lclTotal, state[2] + 0, state[3] + sY + lclTotal, boxSize[4 - lclIdx] / 2 - 4, boxSize[4 - lclIdx] / 2 - 4);
            }
            if (lclMask >= 0) {
                hit();
            }
        }
    }

    /** Turns the rotating platform and handles contact with it. */
    private void updatePosition() {
        int lclMask = 0;
        int lclFrame = frame;
        int ri = Math.abs(state[5] - lclFrame);
        state[6] = state[2];
        state[7] = state[3];

        // Each new activation flips the turning direction.
        if (entries[state[4]] == true) {
            if (state[16] != 1) {
                state[16] = 1;
                if (state[17] != 1) {
                    state[17] = 1;
                } else {
                    state[17] = 0;
                }
            }
        } else {
                state[16] = 0;
        }

        if (ri != 1) {
            if (state[17] == 1) {
                state[13] = state[13] - ri;
            } else {
                state[13] = state[13] + ri;
            }
        } else {
            if (state[17] == 1) {
                state[13] = state[13] - 1;
            } else {
                state[13] = state[13] + 1;
            }
        }

        if (state[13] < 0) {
            state[13] = 80 + state[13] % 80;
        }
        if (state[13] > 79) {
            state[13] = state[13] % 80;
        }

        state[15] = state[13] / 10;
        state[5] = lclFrame;
        state[10] = cosTable[state[15]];
        state[11] = sinTable[state[15]];

        lclMask = AABB(state[2] - 1, state[3] - 1, state[6] - 1, state[7] - 1, 45, 45);
        if (lclMask >= 0) {
            if (state[14] == 0) {    
                if (lclMask == 0) {
                    pos[1] = (state[3] - 45 - 1) << 8; stomp(state[2] - 1, 45); onLanded(state[22]);
                } else {
                    if (lclMask == 1) {    
                        pos[0] = (state[2] - 45 - 12 - 1) << 8;

                        pos[10] = 0;
                        if (keys[4] == true) {
                            pushAgainst();
                        }
                        if (state[14] == 0) {
                            if (state[15] == 1) {
                                state[14] = 1;

                                state[18] = 1;
                            }
                        }
                    } else {
                        if (lclMask == 2) {    
                            pos[0] = (state[2] + 45 + 12 + 1 - 1) << 8;

                            pos[10] = 0;
                            if (keys[3] == true) {
                                pushAgainst();
                            }
                            if (state[14] == 0) {
                                if (state[15] == 5) {
                                    state[14] = 1;

                                    state[18] = 5;
                                }
                            }
                        } else {
                            if (lclMask == 3) {    
                                pos[1] = (state[3] + 45 + 12 + 12 + 1 - 1) << 8;
                            }
                        }
                    }
                }
            }
        } else {
            if (state[14] == 2) {
                state[14] = 0;
            }
        }

        if (hitPending == true) {
            if (hitId == state[20]) {
                if (lclMask != 0) {
                    hitPending = false;
                }
            }
        }

        // The player rides along with the platform.
        if (state[14] == 1) {
            final int[] xmv = {0, -80, -100, -80};
            final int[] ymv = {-100, -80, 0, 80};

            wallsActive = true;
            fireEnabled = false;
            fastMode = true;

            int ofsX = (xmv[state[15] % 4] * 30) / 100;
            int ofsY = (ymv[state[15] % 4] * 30) / 100;
            if (state[15] >= 4) {
                ofsX *= -1;
                ofsY *= -1;
            }

            pos[0] = (state[2] + ofsX) << 8;
            pos[1] = (state[3] + ofsY + 12) << 8;

            if (state[15] == 4) {
                if (state[18] != 4) {
                    state[14] = 2;

                    pos[5] = 1024 << 2;
                }
            }
            if (state[15] == 5) {
                if (state[18] != 5) {
                    state[14] = 2;

                    pos[10] = 512 << 2;

                    wallsActive = false;
                    fastMode = false;
                }
            }
        }
    }

    /** Moves the platform along its looping path and handles contact with it. */
    private void updatePathPosition() {
        int lclMask = 0;
        int lclFrame = frame % 288;
        state[6] = state[2];
        state[7] = state[3];

        int tB = state[2];

        if (lclFrame < 96) {
            state[2] = state[8] + lclFrame;
        } else {
            if (lclFrame < 144) {
                state[2] = state[8] + 96;

                state[3] = state[9] + (lclFrame - 96);
            } else if (lclFrame < 240) {
                state[2] = state[8] + 96 - (lclFrame - 96 - 48);

                state[3] = state[9] + 48 - (24 * (lclFrame - 96 - 48)) / 96;
            } else if (lclFrame < 264) {
                state[2] = state[8];

                state[3] = state[9] + 48 - 24 - (lclFrame - 96 - 48 - 96);
            }
        }

        tB -= state[2];

        lclMask=AABB(state[2], state[3], state[6], state[7], 96, 24);

        if (lclMask >= 0) {
            if (lclMask == 0) {    
                pos[1] = (state[3] - 24) << 8;
                pos[0] = (getPlayerX() - tB) << 8;

                stomp(state[2], 96); onLanded(state[22]);
            } else {
                if (lclMask == 1) {    
                    steer(1, 96);
                    if (keys[4] == true) {pushAgainst(); }   
                } else {
                    if (lclMask == 2) {    
                        steer(0, 96);
                        if (keys[3] == true) {pushAgainst(); }  
                    } else {
                        if (lclMask == 3) {    
                            pos[1] = (state[3] + 24 + 12 + 12 + 1) << 8;
                            bumpHead();
                        }
                    }
                }
            }
        }

        if (hitPending == true) { 
            if (hitId == state[20]) {
                if (lclMask != 0) {
                    hitPending=false; 
                }
            }
        }
    }

    /** Handles side contact and moves state[10] toward 4 while the player is near, else toward 0. */
    private void updateTargetSpeed() {
        int lclMask = 0;
        state[6] = state[2];
        state[7] = state[3];

        lclMask = AABB(state[2], state[3], state[6], state[7], 4, 32);
        state[15] = clock / 5;
        state[5] = clock / 10;

        if (lclMask >= 0) {
            if (state[10] == 0) {
                if (lclMask == 1) {
                    steer(1, 4); 
                    if (keys[4] == true) {pushAgainst(); }
                } else {
                    if (lclMask == 2) {
                        steer(0, 4); 
                        if (keys[3] == true) {pushAgainst(); } 
                    }
                }
            }
        }

        if (state[19] == 0) {
            if (getPlayerX() - 12 > state[2]) {
                state[10]--;
                if (state[10] < 0) {
                    state[10] = 0;
                } else {
                    return;
                }
            } else {
                if (getPlayerX() > state[2] - 24) {
                    if (getPlayerY() - 12 < state[3] + 32) {
                        if (getPlayerY() - 12 > state[3] - 32) {
                            state[10]++;
                            if (state[10] > 4) {
                                state[10] = 4;
                            } else {
                                return;
                            }
                        } else {
                            state[10]--;
                            if (state[10] < 0) {
                                state[10] = 0;
                            } else {
                                return;
                            }
                        }
                    } else {
                        state[10]--;
                        if (state[10] < 0) {
                            state[10] = 0;
                        } else {
                            return;
                        }
                    }
                } else {
                    state[10]--;
                    if (state[10] < 0) {
                        state[10] = 0;
                    } else {
                        return;
                    }
                }
            }
        } else {
            if (getPlayerX() + 12 < state[2]) {
                state[10]--;
                if (state[10] < 0) {
                    state[10] = 0; return;
                }
            } else {
                if (getPlayerX() < state[2] + 24) {
                    if (getPlayerY() - 12 <= state[3] + 32) {
                        if (getPlayerY() - 12 >= state[3] - 32) {
                            state[10]++;
                            if (state[10] > 4) {
                                state[10] = 4;
                            } else {
                                return;
                            }
                        } else {
                            state[10]--;
                            if (state[10] < 0) {
                                state[10] = 0;
                            }
                        }
                    } else {
                        state[10]--;
                        if (state[10] < 0) {
                            state[10] = 0;
                        } else {
                            return;
                        }
                    }
                } else {
                    state[10]--;
                    if (state[10] < 0) {
                        state[10] = 0;
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /** Grows and shrinks the platform by its wave phase and handles contact with it. */
    private void updateWaveOffset() {
        int lclMask = -1;
        int n = 16;

        state[5] = (frame / 2) % 128;

        n = (state[5] - state[4] / 2);
        n += 256;
        n %= 128;

        if (n < 128) {
            if (n < 16) {
                // Rising phase keeps its value.
            } else {
                if (n > 64 && n < 80) {
                    n = 80 - n;
                } else {
                    if (n >= 80) {
                        n = -1;
                    }
                }
            }
        }

        if (n > 0) {
            int lclHeight = 1 * 16;
            if (n <= 8 && n > 4) {
                lclHeight = 8;
            } else {
                if (n <= 4) {
                    lclHeight = 0;
                }
            }
            if (lclHeight > 0) {
                lclMask = AABB( state[2], state[3] + 8, state[2], state[3] + 8, lclHeight, 16);
            } else {
                lclMask = -1;
            }

            if (lclMask >= 0) {
                if (lclMask == 0) {
                    pos[1] = (state[3] + 8 - 16) << 8;
                    stomp(state[2], lclHeight); onLanded(state[22]);
                } else {
                    if (lclMask == 1) {    
                        steer(1, lclHeight);
                        if (keys[4] == true) {
                            pushAgainst();
                        }
                    } else {
                        if (lclMask == 2) {   
                            steer(0, lclHeight);
                            if (keys[3] == true) {
                                pushAgainst();
                            }
                        }
                    }
                }
            }
        }

        if (hitPending == true) { 
            if (hitId == state[20]) {
                if (lclMask != 0) {
                    hitPending=false; 
                }
            }
        }
    }

    /** Movement by [4]. Touch impacts. */
    private void updateMovementByState() {
        int lclMask = 0;
        state[6] = state[2];
        state[7] = state[3];

        int sX = 62;
        int sY = 8 * 2 - 5;
        int dx = 0;
        if (state[4] < 128) {
            sX = 8 * 2 + 12;
            sY = 8 * 4;
        }

        if (state[4] == 203) {
            sX = 8 * 16;
            sY = 8 * 8;

            int tB = state[2];

            if (itemFlags[11] == true) {
                if (state[18] == 0) {
                    state[18] = 1;

                    state[5] = 256;
                    state[2] = 2432;

                    state[3] = 320;
                }
            }

            state[18] = 1;

            if (state[5] == 0) {
                if (itemFlags[11] == true) {
                    state[5] = 1;
                } else {
                    state[2] = state[8];

                    state[3] = state[9];
                }
            } else {
                if (frame % 2 == 0) {
                    state[5]++;
                }
                if (state[5] > 256) {
                    state[5] = 256;
                }
                state[2] = state[8] - state[5];

                state[3] = state[9] + state[5] / 2;
            }

            dx = tB - state[2];

        } else {
            if (state[4] == 52) {
                int m = clock % (15 + 6 + 15 + 6);
                if (m < 15) {
                    state[3] = state[9];
                } else if (m < 15 + 6) {
                    state[3] = state[9] + (m - 15) * 16;
                } else if (m < 15 + 6 + 15) {
                    state[3] = state[9] + 8 * 12;
                } else if (m < 15 + 6 + 15 + 6) {
                    state[3] = state[9] + 8 * 12 - (m - (15 + 6 + 15)) * 16;
                }
            } else {
                if (state[4] == 36) {
                    int m = clock % (15 + 4 + 15 + 4);
                    if (m < 15) {
                        state[3] = state[9];
                    } else if (m < 15 + 4) {
                        state[3] = state[9] + (m - 15) * 16;
                    } else if (m < 15 + 4 + 15) {
                        state[3] = state[9] + 4 * 16;
                    } else if (m < 15 + 4 + 15 + 4) {
                        state[3] = state[9] + 4 * 16 - (m - (15 + 4 + 15)) * 16;
                    }
                } else {
                    if (state[4] == 19) {
                        state[3] = state[9] + 8;
                        state[3] -= 16;
                    } else {
                        if (state[4] >= 128) {
                            int tB = state[2];

                            if (entries[state[4] - 128] == true) {
                                if (state[5] == 0) {
                                    state[10] = 0;
                                    state[11] = frame;
                                }
                                state[5] = 1;
                            }
                            if (state[5] != 0) {
                                state[10] = frame - state[11];
                                if (state[19] == 0) {
                                    if (state[10] < 128) {
                                        state[2] = state[8] - state[10];
                                    } else {
                                        if (state[10] > 256 - 128 + 50) {
                                            state[2] = state[8] - (128 - (state[10] - 128 - 50));
                                        }
                                    }
                                } else {
                                    if (state[10] < 128) {
                                        state[2] = state[8] + state[10] - 128;
                                    } else {
                                        if (state[10] > 256 - 128 + 50) {
                                            state[2] = state[8] + (128 - (state[10] - 128 - 50)) - 128;

                                        }
                                    }
                                }
                                if (state[10] > (256 - 128 + 50) + 128) {
                                    state[5] = 0;
                                }
                            }
                            if (state[5] == 0) { 
                                if (state[19] == 0) { 
                                    state[2] = state[8];
                                } else {
                                    state[2] = state[8] - (128);
                                }
                            }

                            dx = tB - state[2];       
                        }
                    }
                }
            }
        }

        lclMask = AABB(state[2], state[3], state[6], state[7], sX, sY);

        if (mode != 3 || state[4] != 64) {
            if (lclMask >= 0) {
                if (lclMask == 0) {   
                    pos[1] = (state[3] - sY) << 8;
                    stomp(state[2], sX);onLanded(state[22]);
                    pos[0] -= dx << 8;
                } else {
                    if (lclMask == 1) {    
                        steer(1, sX); 
                        if (keys[4] == true) {pushAgainst(); }
                    } else {
                        if (lclMask == 2) {   
                            steer(0, sX); 
                            if (keys[3] == true) {pushAgainst(); } 
                        } else {
                            if (lclMask == 3) {   
                                pos[1] = (state[3] + sY + 12 + 12 + 1) << 8;
                                bumpHead();
                            }
                        }
                    }
                }
            }
        }

        if (hitPending == true) { 
            if (hitId == state[20]) {
                if (lclMask != 0) {
                    hitPending=false; 
                }
            }
        }
    }

    /** Hits the player touching an active segment on either side during the burst phase. */
    private void checkGhostCollisions() {
        int lclMask = 0;
        int dir = 1;
        int sY;
        if (fastMode == true) {
            sY = 12;
        } else {
            sY = 2 * 12;
        }

        int n = state[4] * 2 + 32;
        int lclPace = n + 5;

        int m = clock % lclPace;
        if (m < n) {
            state[5] = 0;
        } else {
            state[5] = ((clock % lclPace - n) / 1 + 1);
        }
        if (state[19] == 2) {
            dir = -1;
        }

        if (state[5] >= 2) {
            for (int lclIdx = 0; lclIdx <= 1; lclIdx++) {
                if (slotGrid[state[5] - 2][lclIdx] == 0) {
                    continue;
                }
                lclMask = AABB(state[2] + 2 * 12 + lclIdx * 32 - 4, state[3] - (4 * dir), state[2] + 2 * 12 + lclIdx * 32 - 4, state[3] - (4 * dir), 16, 8);
                if (lclMask >= 0) {
                    hit(); 
                } else {
                    if ((2 * 12) >= Math.abs(getPlayerX() - (state[2] + 2 * 12 + lclIdx * 32))) {
                        if ((8 + sY) >= Math.abs(getPlayerY() - sY - (state[3] - (4 * dir)))) {
                            hit(); 
                        }
                    }
                }
                lclMask = AABB(state[2] - (2 * 12) - lclIdx * 32 + 4, state[3] - (4 * dir), state[2] - (2 * 12) - lclIdx * 32 + 4, state[3] - (4 * dir), 16, 8);
                if (lclMask >= 0) {
                    hit(); 
                } else {
                    if ((2 * 12) >= Math.abs(getPlayerX() - (state[2] - (2 * 12) - lclIdx * 32))) {
                        if ((8 + sY) >= Math.abs(getPlayerY() - sY - (state[3] - (4 * dir)))) {
                            hit(); 
                        }
                    }
                }
            }
        }
    }
}
