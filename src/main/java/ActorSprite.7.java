public final class ActorSprite extends GameCanvas {
    private int anchorX;
    private int anchorY;

    private final int[] segmentLengths = new int[50];

    /* Follows the variable-length polyline stored at pathPoints. */
    private void updateTrail() {
        final int spacing = 69;
        int index;
        int pos;
        int step;
        int point;
        int total;

        boolean collided = false;
        int collision = -1;

        point = pathPoints[state[4] - 128].length / 2;

        total = 0;
        segmentLengths[0] = 0;

        index = 0;
        // The last home slot matching state[8] and state[9] wins. With no match, the trail uses
        // slot 0.
        for (int i = 0; i < homeXs.length; i++) {
            if (state[9] == homeYs[i] && state[8] == homeXs[i]) {
                index = i;
            }
        }

        for (pos = 0; pos < point; pos++) {
            pointA[0] = pointA[1] = 0;
            pointB[0] = pointB[1] = 0;
            pointA[0] = pathPoints[state[4] - 128][(pos * 2) + 0];
            pointA[1] = pathPoints[state[4] - 128][(pos * 2) + 1];
            // The modulo joins the last point back to the first, so the path is a closed loop and
            // total includes that closing segment.
            pointB[0] = pathPoints[state[4] - 128][((pos + 1) % point * 2) + 0];
            pointB[1] = pathPoints[state[4] - 128][((pos + 1) % point * 2) + 1];

            // A segment's length is the larger of |dx| and |dy|, not the straight-line distance,
            // so (0,0) to (30,40) counts as 40. segmentLengths holds running totals, which limits
            // a path to 49 points.
            if (Math.abs(pointA[0] - pointB[0]) < Math.abs(pointA[1] - pointB[1])) {
                total += Math.abs(pointA[1] - pointB[1]);
            } else {
                total += Math.abs(pointA[0] - pointB[0]);
            }

            segmentLengths[pos + 1] = total;
        }

        // With total 300, step is 300/69 = 4 trail points. A loop shorter than 69 gives none,
        // which also stops the modulo by total below from running when total is 0.
        step = total / spacing;
        int currentSegment = 0;

        // Slots are cleared only while state[18] is 0. trailX[index] and trailY[index] must hold
        // at least step entries.
        if (state[18] == 0) {
            for (pos = 0; pos < trailX[index].length; pos++) {
                trailX[index][pos] = 0;
                trailY[index][pos] = 0;
            }
        }

        state[18] = 1;

        int newX = 0;
        int newY = 0;
        int oldX = 0;
        int oldY = 0;

        for (pos = 0; pos < step; pos++) {
            newX = 0;
            newY = 0;

            // Trail points sit 69 apart along the loop, all shift forward with frame, and wrap at
            // total.
            int distance = (pos * spacing + frame) % total;

            for (int segment = 0; segment < point; segment++) {
                // A zero-length segment ends at the same running total as the segment before it,
                // so it is always skipped here. This is what keeps the divisions below from ever
                // seeing a zero divisor.
                if (distance >= segmentLengths[segment + 1]) {
                    continue;
                }

                /* Offset measured back from the segment's end point. */
                distance -= segmentLengths[segment + 1];

                pointA[0] = pointA[1] = 0;
                pointB[0] = pointB[1] = 0;
                pointA[0] = pathPoints[state[4] - 128][(segment * 2) + 0];
                pointA[1] = pathPoints[state[4] - 128][(segment * 2) + 1];
                pointB[0] = pathPoints[state[4] - 128]
                        [((segment + 1) %
                          (pathPoints[state[4] - 128].length / 2) * 2) + 0];
                pointB[1] = pathPoints[state[4] - 128]
                        [((segment + 1) %
                          (pathPoints[state[4] - 128].
                                  length / 2) * 2) + 1];

                // The longer axis moves one unit per unit of distance, and the other axis is
                // scaled by the slope. Distance is zero or negative here, so the point walks back
                // from B toward A. With A=(0,0), B=(10,40) and distance -10: newY = 30, and newX =
                // 10 + 10*-10/40 = 8, because Java division truncates toward zero.
                if (Math.abs(pointA[0] - pointB[0]) < Math.abs(pointA[1] - pointB[1])) {
                    newX = pointB[0] + (pointB[0] - pointA[0]) * distance /
                            Math.abs(pointB[1] - pointA[1]);
                    newY = pointB[1] + (distance) *
                            ((pointB[1] - pointA[1]) / Math.abs(pointB[1] - pointA[1]));
                } else {
                    newX = pointB[0] + (distance) *
                            ((pointB[0] - pointA[0]) / Math.abs(pointB[0] - pointA[0]));
                    newY = pointB[1] + (pointB[1] - pointA[1]) *
                            distance / Math.abs(pointB[0] - pointA[0]);
                }

                break;
            }

            // (0,0) marks an unset slot. Filling it with the new point makes the first collide
            // sweep a zero-length one.
            if (trailX[index][pos] == 0 && trailY[index][pos] == 0) {
                trailX[index][pos] = newX;
                trailY[index][pos] = newY;
            }

            oldX = trailX[index][pos];
            oldY = trailY[index][pos];
            trailX[index][pos] = newX;
            trailY[index][pos] = newY;

            for (int segment = 0; segment < point; segment++) {
                if ((pos * spacing + frame) % total < segmentLengths[segment + 1]) {
                    currentSegment = segment;
                    break;
                }
            }

            if (!collided) {
                collision = collide(newX, newY, oldX, oldY, 16, 7);

                if (collision >= 0) {
                    // Segments 1 and 2 never collide. Only a landing (0) counts, and at most once
                    // per call.
                    if (currentSegment != 1 && currentSegment != 2) {
                        if (collision == 0) {
                            velocity[1] = (newY - 7) << 8;
                            // This adds the point's movement since the last call, newX - oldX, to
                            // velocity[0] in the same ×256 scale.
                            velocity[0] -= (oldX - newX) << 8;
                            kick(newX, 20);
                            playSound(state[22]);
                            collided = true;
                        }
                    }
                }
            }
        }

        // After a landing, collision is forced to 0 so pendingRelease survives. Otherwise any
        // non-zero last result, including the initial -1 when step is 0, clears it.
        if (collided) {
            collision = 0;
        }

        if (pendingRelease && activeId == state[20] && collision != 0) {
            pendingRelease = false;
        }
    }

    private void updateMovement() {
        int launch;

        launch = 0;
        state[6] = state[2];
        state[7] = state[3];
        state[15] = tick & 0x01;

        if (state[4] == 1) {
            state[10] = 1;

            // This is a triangle wave: 100 gives 96-4 = 92, so state[2] swings between state[8]
            // and state[8]-96.
            if (frame / 2 % 192 < 96) {
                state[2] = state[8] - frame / 2 % 192;
            } else {
                state[2] = state[8] - (96 - (frame / 2 % 192 - 96));
            }
        } else if (state[4] == 2) {
            state[10] = 1;

            // The same wave runs on y with period 112, reaching up to 56 above state[9].
            if (frame / 2 % 112 < 56) {
                state[3] = state[9] - frame / 2 % 112;
            } else {
                state[3] = state[9] - (56 - (frame / 2 % 112 - 56));
            }
        } else if (state[4] == 3) {
            if (state[10] == 0) {
                // The actor starts only when it is 150 to 180 left of the player. It then runs
                // right 3 per frame and returns to state[8] once it is more than 200 past the
                // player.
                if (state[2] > playerX() - 180 && state[2] < playerX() - 150) {
                    state[5] = frame;
                    state[10] = 1;
                }
            } else if (state[10] == 1) {
                state[2] = state[8] + (frame - state[5]) * 3;
                if (state[2] - playerX() > 200) {
                    state[5] = 0;
                    state[10] = 0;
                    state[2] = state[8];
                }
            }
        }

        // This is the half-height of the player box, and the box centre sits that far above
        // playerY().
        launch = 12;

        if (!dragging && !crouching) {
            launch = 20;
        }

        if (state[10] != 0) {
            if (collide(state[2], state[3], state[6], state[7], 30, 30) >= 0 ||
                    (Math.abs(state[2] - playerX()) < (12 + 30) &&
                     Math.abs(state[3] - (playerY() - launch)) <
                     (launch + 30))) {
                reset();
            }
        }
    }

    private void updateTargetTracking() {
        int target;

        if (state[5] == 0 && targetX == state[2] && targetY == state[3]) {
            state[5] = 32;
        }

        // Once started, the counter climbs and holds at 32.
        if (state[5] > 0) {
            state[5]++;
            if (state[5] > 32) {
                state[5] = 32;
            }
        }

        if ((target = collide(state[2], state[3] - 12, state[2], state[3] - 12,
                              8, 32)) >= 0) {
            if (state[5] == 0) {
                state[5] = 1;
                targetX = playerX();
                targetY = playerY();
                lastX = currentX;
                lastY = currentY;
            }

            switch (target) {
                case 1:
                    targetX = playerX() + 24;
                    break;

                case 2:
                    targetX = playerX() - 24;
                    break;
            }
        }
    }

    private void updatePhysics() {
        state[6] = state[2];
        state[7] = state[3];

        if (state[12] == 1) {
            int steps;

            // There are four 2-unit drop steps per elapsed tick. The loop runs steps+1 times
            // because i counts down to 0 inclusive.
            steps = (tick - state[14]) * 4;

            state[14] = tick;

            if (steps > 0) {
                for (int i = steps; i >= 0; i--) {
                    // state[7] holds the y from the start of this call, so one call drops the
                    // actor at most 1000.
                    if (state[3] < state[7] + 1000) {
                        state[3] += 2;
                    }

                    // The ground is probed 16 below. On contact the last 2-unit step is undone and
                    // falling stops.
                    if (isBlocked(state[2], state[3] + 16) &&
                            state[3] > state[7] - 1000) {
                        state[3] -= 2;
                        state[12] = 0;
                        break;
                    }

                    if (state[3] < 0) {
                        state[3] = 0;
                    }
                }
            }
        }

        if (state[4] == 0) {
            return;
        }

        int collision = 0;

        collision = probe(state[2], state[3], state[6], state[7], 16, 16);

        if (state[5] != 0) {
            state[7] = (tick - state[13]) * 2;
            if (state[7] > 60) {
                state[7] = 60;
            }
        }

        if (collision >= 0) {
            // This is the same as dragging && (collision != 3 || !frozen).
            if ((dragging && collision != 3) ||
                    ((!frozen && dragging && collision == 3))) {
                velocity[5] = -768;
                spawnEffect(1, state[2], state[3], 0, 0, 0, 0);
                // The old kind is kept in state[5] and the time in state[13] before state[4] is
                // cleared, which ends collisions at the early return above.
                state[5] = state[4];
                state[13] = tick;
                setState(state[4]);
                state[4] = 0;
            } else {
                switch (collision) {
                    case 0:
                        velocity[1] = (state[3] - 16) << 8;
                        kick(state[2], 16);
                        playSound(state[22]);
                        break;

                    case 1:
                        steer(1, 16);
                        if (inputHeld[4]) {
                            release();
                        }
                        break;

                    case 2:
                        steer(0, 16);
                        if (inputHeld[3]) {
                            release();
                        }
                        break;

                    case 3:
                        // This puts the player 41 below state[3] (16+12+12+1), in the ×256 scale.
                        velocity[1] = (state[3] + 16 + 12 + 12 + 1) << 8;

                        if (velocity[5] < 0) {
                            velocity[5] = velocity[5] * -1;
                        }

                        // Only the first contact lifts the actor by 5 and stamps state[14], so the
                        // fall steps are counted from here.
                        if (state[12] == 0) {
                            state[3] -= 5;
                            state[14] = tick;
                        }

                        state[12] = 1;

                        if (!frozen) {
                            if (playerX() < state[2]) {
                                velocity[0] = (playerX() - 5) << 8;
                            } else {
                                velocity[0] = (playerX() + 5) << 8;
                            }
                        }
                        break;
                }
            }
        }

        if (pendingRelease && activeId == state[20]) {
            if (collision != 0) {
                pendingRelease = false;
            }
        }
    }

    private void updateActivation() {
        state[6] = state[2];
        state[7] = state[3];

        if (state[5] == 1) {
            // After 130 calls the counter is capped and finish() runs once. Setting state[5] to 2
            // stops further counting.
            if (++state[10] > 129) {
                state[10] = 129;
                state[5] = 2;
                finish();
            }
        } else if (state[5] == 0) {
            if (playerX() > state[2] - 3 &&
                    state[3] + 48 > playerY()) {
                state[5] = 1;
                state[10] = 0;
                triggered = true;
            }
        }
    }

    private void updateIdle() {
        int hit;

        state[6] = state[2];
        state[7] = state[3];

        if (state[5] == 0) {
            // state[6] and state[7] were just set to the current position, so this tests overlap
            // only, not a sweep.
            if ((hit = collide(state[2], state[3], state[6], state[7], 12, 12)) >=
                    0) {
                state[5] = 1;
                state[11] = 0;
                playAnim(soundIds[state[4]], true);
            }
        } else if (state[5] == 1) {
            if (++state[11] > 120) {
                state[5] = 2;
            }
        }
    }

    private void updateIdleFrame() {
        updateIdle();
    }

    private void updateCollisionResponse() {
        int hit;

        if ((hit = collide(state[2], state[3], state[2], state[3], 16, 16)) >= 0) {
            // A landing (0) gets no response here. A hit of -1 counts as non-zero below and clears
            // pendingRelease.
            if (hit != 0) {
                switch (hit) {
                    case 1:
                        steer(1, 16);
                        break;

                    case 2:
                        steer(0, 16);
                        break;

                    case 3:
                        velocity[1] = (state[3] + 16 + 12 + 12 + 1) << 8;
                        launch();
                        break;
                }
            }
        }

        if (pendingRelease && activeId == state[20]) {
            if (hit != 0) {
                pendingRelease = false;
            }
        }
    }

    private void updateAttackSequence() {
        // The value stays -1 unless state[5] was 0, so in the later phases pendingRelease is
        // cleared.
        int collision = -1;

        state[6] = state[2];
        state[7] = state[3];

        // The phases are: 0 waits for contact, 1 plays the bob, 4 moves vertically first, 2 picks
        // the next waypoint and 3 moves toward it. The checks below run in order within one call,
        // so a phase set earlier is handled in the same frame; 1 can pass through 2 into 3.
        if (state[5] == 0) {
            collision =
                    collide(state[2], state[3], state[6], state[7], 5, 44);

            switch (collision) {
                case 0:
                    velocity[1] = (state[3] - 44) << 8;
                    kick(state[2], 5);
                    playSound(state[22]);
                    break;

                case 1:
                    steer(1, 5);
                    // state[19] picks the side that starts the sequence: side 1 when it is 0, side
                    // 2 otherwise. The other side only pushes and may release.
                    if (state[19] == 0) {
                        state[5] = 1;
                        state[10] = 0;
                    } else if (inputHeld[4]) {
                        release();
                    }
                    break;

                case 2:
                    steer(0, 5);
                    if (state[19] != 0) {
                        state[5] = 1;
                        state[10] = 0;
                    } else if (inputHeld[3]) {
                        release();
                    }
                    break;

                case 3:
                    velocity[1] = (state[3] + 44 + 12 + 12 + 1) << 8;
                    launch();
                    break;
            }
        }

        if (state[5] == 1) {
            frozen = true;
            gravityOn = false;
            dragging = true;
            cameraLocked = true;
            inputLocked = true;
            velocity[11] = velocity[11] + gravity;
            state[10]++;
            velocity[0] = state[2] << 8;
            velocity[1] = (state[3] + 12 -
                           bobOffsets[state[10] / 5 % 12]) << 8;

            if ((state[10] / 5 % 12) == 11) {
                state[5] = 2;

                if (state[4] == 0 || state[4] == 6) {
                    state[5] = 4;
                }

                state[10] = 0;
                state[11] = 0;
                state[12] = 0;
                velocity[3] = 0;

                velocity[5] = 0;
                velocity[10] = 0;
            }
        }

        if (state[5] == 4) {
            if (state[4] == 0) {
                velocity[1] = (playerY() + 10) << 8;

                if (state[3] > playerY()) {
                    state[5] = 2;
                }
            } else {
                velocity[1] = (playerY() - 10) << 8;

                if (158 < playerY()) {
                    state[5] = 2;
                }
            }
        }

        if (state[5] == 2) {
            frozen = true;
            gravityOn = false;
            dragging = true;
            cameraLocked = true;
            inputLocked = true;
            velocity[11] = velocity[11] + gravity;
            state[11] = 0;
            state[12] = 0;

            // waypoints[state[4]] holds flat x,y pairs and state[10] is the next pair. Once past
            // the end, the sequence returns to 0 and unlocks camera and input.
            if (state[10] * 2 + 1 < waypoints[state[4]].length) {
                if (playerX() > waypoints[state[4]][state[10] * 2]) {
                    state[11] = -1;
                } else if (playerX() < waypoints[state[4]][state[10] * 2]) {
                    state[11] = 1;
                }

                if (playerY() > waypoints[state[4]][state[10] * 2 + 1]) {
                    state[12] = -1;
                } else if (playerY() < waypoints[state[4]][state[10] * 2 + 1]) {
                    state[12] = 1;
                }

                // After this increment, the target pair is state[10]-1, as used in phase 3.
                state[10]++;
                state[5] = 3;
            } else {
                state[5] = 0;
                cameraLocked = false;
                inputLocked = false;
            }
        }

        if (state[5] == 3) {
            velocity[11] = velocity[11] + gravity;

            frozen = true;
            gravityOn = false;
            dragging = true;
            cameraLocked = true;
            inputLocked = true;

            // state[11] and state[12] are -1, 0 or 1 toward the target, and the player moves 10
            // per frame on each axis.
            if (state[11] != 0) {
                velocity[0] = (playerX() + state[11] * 10) << 8;

                if (state[11] == -1) {
                    if (playerX() < waypoints[state[4]][(state[10] - 1) * 2]) {
                        steer(2, 0);
                    }
                }

                if (state[11] == 1) {
                    if (playerX() > waypoints[state[4]][(state[10] - 1) * 2]) {
                        steer(2, 0);
                    }
                }
            }

            if (state[12] != 0) {
                velocity[1] = (playerY() + state[12] * 10) << 8;

                if (state[12] == -1) {
                    if (playerY() < waypoints[state[4]]
                            [(state[10] - 1) * 2 + 1]) {
                        // On passing the target y, the player snaps to it and vertical motion
                        // stops.
                        velocity[1] =
                                waypoints[state[4]][(state[10] - 1) * 2 + 1] <<
                                8;
                        state[12] = 0;
                    }
                }

                if (state[12] == 1) {
                    if (playerY() > waypoints[state[4]]
                            [(state[10] - 1) * 2 + 1]) {
                        velocity[1] =
                                waypoints[state[4]][(state[10] - 1) * 2 + 1] <<
                                8;
                        state[12] = 0;
                    }
                }
            }

            if (state[11] == 0 && state[12] == 0) {
                steer(2, 0);
                velocity[1] = (waypoints[state[4]][(state[10] - 1) * 2 + 1]) << 8;
                state[5] = 2;
            }
        }

        if (pendingRelease && activeId == state[20]) {
            if (collision != 0) {
                pendingRelease = false;
            }
        }
    }

    private void updateEffectSequence() {
        int width = 32;
        int length = 28;
        int yOff = 4;

        if (state[4] == 1) {
            width = 12;
            length = 8;
            yOff = 0;
        }

        state[6] = state[2];
        state[7] = state[3];

        int hit = -1;

        if ((hit = collide(state[2], state[3] + yOff, state[6], state[7] + yOff, width, length)) >=
                0) {
            switch (hit) {
                case 0:
                    velocity[1] = (state[3] - length + yOff) << 8;
                    kick(state[2], width);
                    playSound(state[22]);

                    // Only kind 1 starts the timed sequence, once, on the first landing. It drops
                    // by 8 and stamps the start frame.
                    if (state[4] == 1 && state[5] == 0) {
                        triggered = true;

                        state[5] = 1;
                        state[3] += 8;
                        state[10] = frame;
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
                        steer(1, width);
                        if (inputHeld[4]) {
                            release();
                        }
                    } else {
                        steer(0, width);
                        if (inputHeld[3]) {
                            release();
                        }
                    }
                    break;

                case 3:
                    if (busy) {
                        break;
                    }
                    velocity[1] = (state[3] + length + 12 + 12 + 1 + yOff) <<
                            8;
                    break;
            }
        }

        if (state[5] == 1) {
            // One effect spawns every 20 frames from the start, while the index stays within
            // spawnDx. spawnDy must be at least as long.
            if ((frame - state[10]) % 20 == 0) {
                if (spawnDx.length > (frame - state[10]) / 20) {
                    spawnEffect(1, state[8] +
                                spawnDx[(frame - state[10]) / 20],
                                state[9] +
                                spawnDy[(frame - state[10]) / 20],
                                0,
                                0, 0,
                                0);
                }
            }

            if (frame - state[10] > 100) {
                state[5] = 2;
                state[10] = frame;
                drawSprite(state[8] + 4, state[9] + 27 + 16, spriteId);
            }
        } else if (state[5] == 2) {
            // The increment to 3 keeps finish() from running again.
            if (frame - state[10] > 180) {
                finish();
                state[5]++;
            }
        }

        if (pendingRelease && activeId == state[20] && hit != 0) {
            pendingRelease = false;
        }
    }
}
