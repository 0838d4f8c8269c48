public final class ActorSprite extends GameCanvas
{
	private final int[] segmentLengths;
	{
		segmentLengths = new int[50];
	}

	private void drawPlayerFrame()
	{

		int resId = 0;
		int mirrorY = 1;

		if (state[19] == 2) {
			resId = 2;
			mirrorY = -1;
		}

		// tick%3*8 cycles the source through 0, 8 and 16 for a three-frame loop. mirrorY flips the
		// vertical offsets.
		drawRegion(33, 0, 88 + tick % 3 * 8, 16, 8, images[resId], state[2], state[3] + mirrorY*20);

		drawRegion(33, 0, 0, 16, 16, images[resId], state[2], state[3] + mirrorY*8);

		if (state[5] == 1 || state[5] == 2)
			drawRegion(33, 0, 40, 16, 16, images[resId], state[2], state[3] - mirrorY*4 + mirrorY*4);
		else
			drawRegion(33, 0, 16 + tick % 3 * 8, 16, 8, images[resId], state[2], state[3] + mirrorY*-4);

		if (state[5] >= 2)
		{
			for (int i = 0; i <=1; i++)
			{
				// flags and spriteSlots are indexed from state[5]-2, so this needs state[5] of at
				// least 2.
				if (flags[state[5] - 2][i] == 0) continue;

				// pieces to the right
				drawRegion(33, 0, 72, 16, 16, images[spriteSlots[state[5] - 2][0]], state[2] + 16 + i*32, state[3] + mirrorY*-4);
				drawRegion(33, 0, 56, 16, 16, images[spriteSlots[state[5] - 2][0]], state[2] + 32 + i*32, state[3] + mirrorY*-4);

				// pieces to the left
				drawRegion(33, 0, 72, 16, 16, images[spriteSlots[state[5] - 2][1]], state[2] - 16 - i*32, state[3] + mirrorY*-4);
				drawRegion(33, 0, 56, 16, 16, images[spriteSlots[state[5] - 2][1]], state[2] - 32 - i*32, state[3] + mirrorY*-4);
			}
		}	
	}

	private void drawTrackSegments()
	{
		int distance = 0;
		int mirror2;
		int mirror1;

		mirror2=0;
		mirror1=0;

		/*
		 * calculate how many pixels we can go in total
		 */
		segmentLengths[0] = 0;
		// Each segment counts as its longer axis, not its true length: (0,0) to (30,10) adds 30.
		// segmentLengths[i+1] is the running total, so at most 49 points fit in the 50 slots.
		for (int i = 0; i < segmentPoints[state[4] - 128].length / 2; i++)
		{
			for (int j = 0; j < 2; j++)
			{
				segStart[j] = 0;
				segEnd[j] = 0;
			}

			// this segment
			segStart[0] = segmentPoints[state[4] - 128][i*2 + 0];
			segStart[1] = segmentPoints[state[4] - 128][i*2 + 1];

			// the next segment (cyclic)
			segEnd[0] = segmentPoints[state[4] - 128][((i+1)%(segmentPoints[state[4] - 128].length/2))*2 + 0];
			segEnd[1] = segmentPoints[state[4] - 128][((i+1)%(segmentPoints[state[4] - 128].length/2))*2 + 1];

			// add the length of the x or y coordinate
			if (Math.abs(segStart[0] - segEnd[0]) < Math.abs(segStart[1] - segEnd[1]))
				distance += Math.abs(segStart[1] - segEnd[1]);
			else
				distance += Math.abs(segStart[0] - segEnd[0]);

			// cumulative length up to the end of segment i
			segmentLengths[i+1] = distance;
		}

		/*
		 * find how many objects we can place
		 */
		int objects = distance / 69;

		int grassTop, grassMiddle, grassBottom;
		grassTop = grassMiddle = grassBottom = 0;

		// Objects sit 69 pixels apart along the loop. When distance is under 69, no object is
		// placed and the modulo by distance never runs.
		for (int i = 0; i < objects; i++)
		{
			// calculate where this object should be placed
			int pos = (i*69+pathOffset) % distance;

			// find the segment
			for (int seg = 0; seg<segmentPoints[state[4] - 128].length/2; seg++)
			{
				// The totals only grow, so the first segment whose end total exceeds pos holds it.
				// Zero-length segments are never chosen while pos is not negative, which keeps the
				// divisions below from hitting zero.
				if (pos >= segmentLengths[seg+1]) continue;

				// offset back from the end of the segment (negative)
				int offset = pos - segmentLengths[seg+1];

				// initialize the track segment (again)
				for (int j = 0; j < 2; j++)
				{
					segStart[j] = 0;
					segEnd[j] = 0;
				}

				// this segment
				segStart[0] = segmentPoints[state[4] - 128][seg*2 + 0];
				segStart[1] = segmentPoints[state[4] - 128][seg*2 + 1];

				// the next segment (cyclic)
				segEnd[0] = segmentPoints[state[4] - 128][((seg+1)%(segmentPoints[state[4] - 128].length/2))*2 + 0];
				segEnd[1] = segmentPoints[state[4] - 128][((seg+1)%(segmentPoints[state[4] - 128].length/2))*2 + 1];

				// final x, y for the object
				int x, y;
				// Walk back from segEnd by |offset| on the longer axis and scale the shorter axis
				// to match. From (0,0) to (10,40) with offset -20 this gives x = 5 and y = 20.
				// (d)/|d| is always ±1.
				if (Math.abs(segStart[0]-segEnd[0]) < Math.abs(segStart[1]-segEnd[1]))
				{
					x = segEnd[0] + (segEnd[0]-segStart[0])*offset/Math.abs(segEnd[1]-segStart[1]);
					y = segEnd[1] + offset*((segEnd[1]-segStart[1])/Math.abs(segEnd[1]-segStart[1]));
				} else {
					x = segEnd[0] + offset*((segEnd[0]-segStart[0])/Math.abs(segEnd[0]-segStart[0]));
					y = segEnd[1] + (segEnd[1]-segStart[1])*offset/Math.abs(segEnd[0]-segStart[0]);
				}

				/*
				 * draw the grass object
				 */
				if (seg != 0 && seg != 3)
				{
					// This is the distance from point 1 along the path: vertical on segment 1,
					// then segment 1's height plus horizontal distance. The band runs 0..7; a
					// distance of 10 gives 10/4+1 = 3. Reading index 5 needs at least three
					// points.
					int band = ((
						seg == 1 ? Math.abs(segmentPoints[state[4] - 128][3]-y) : Math.abs(segmentPoints[state[4] - 128][3]-segmentPoints[state[4] - 128][5]) + Math.abs(segmentPoints[state[4] - 128][2]-x)
					)/4 + 1)%8;

					// band/2 picks the image and band parity picks the short or tall region, so
					// band 3 draws images[1] tall.
					switch (band / 2)
					{
						case 1: grassMiddle = images[1]; break;
						case 2: grassMiddle = images[2]; break;
						case 3: grassMiddle = images[3]; break;
						default: grassMiddle = 0; break;
					}

					if (band % 2 == 0)
						drawRegion(34, 0, 1, 32, 14, grassMiddle, x, y);
					else
						drawRegion(34, 0, 17, 32, 30, grassMiddle, x, y);
				} else
					drawRegion(34, 0, 1, 32, 14, 0, x, y);

				// Stop after the first matching segment so each object is drawn once.
				break;
			}
		}
	}

	private void drawCornerTiles()
	{
		if (state[10] == 0) return;

		drawRegionMirrored(35, 0, state[15]*32, 32, 32, images[0], state[2] - 32, state[3] - 32);
		drawRegionMirrored(35, 0, state[15]*32, 32, 32, images[1], state[2], state[3] - 32);
		drawRegionMirrored(35, 0, state[15]*32, 32, 32, images[3], state[2] - 32, state[3]);
		drawRegionMirrored(35, 0, state[15]*32, 32, 32, images[2], state[2], state[3]);

		if (state[4] != 3)
			drawRegionMirrored(35, 32, 0, 8, 64, images[0], state[2] - 4, state[3] - 62);
	}

	private void drawStatusIcon()
	{
		if (super.dead || super.hidden) return;

		// The angle grows 22 degrees per step in integers (45 at state[5] = 2). The /100 undoes
		// sinScaled's scale.
		if (state[5] == 0)
			drawRegion(36, 0, 16, 16, 16, images[4], state[2], state[3] - 32 - 4);
		else
			drawRegion(36, 0, 0, 16, 16, images[4],
				state[2] - (sinScaled(90*state[5]/4) * 8)/100,
				state[3] - 24 + (cosScaled(90*state[5]/4) * 8)/100 - 4
			);

		drawRegion(36, 0, 32, 16, 48, images[4], state[2], state[3] - 4);
	}

	private void drawHealthBar()
	{
		// safety check
		if (sprites[42] == null) return;

		// make sure we do not go out-of-bounds
		if (state[4] >= 7) return;

		int xShift = 32;
		int yShift = 0;

		// Type code 8 halves the horizontal stride and moves the sprite down 8.
		if (typeCodes[state[4]] == 8) {
			xShift = 16;
			yShift = 8;
		}

		if (state[5] != 0 && state[7] < 60)
		{
			// make sure we do not go out-of-bounds
			if (state[5] >= 7) return;

			// calculate the offset
			int offset;if ((offset = state[7]) >= 48) offset = 48;

			// The rise is capped at 48 pixels.
			drawRegion(42, 8, (typeCodes[state[5]] * xShift) + 7, 16, 14, images[0], state[2], state[3] - offset);
		}

		// shift the sprite for the type
		int spriteX = 256, spriteW = 16;

		// animate only when the type code is not 8
		if (typeCodes[state[4]] != 8)
		{
			spriteW = 32;
			// On even ticks the frame comes from the type code. On odd ticks (tick%6)/2 is 0, 1 or
			// 2, giving x = 160, 192 or 224.
			if (tick % 2 == 0) {
				int type;
				if ((type = typeCodes[state[4]]) == 3)
					System.err.println("type: "+type);
				spriteX = spriteW * type;
			}else
				spriteX = 32 * (5 + (tick % 6)/2);
		}

		drawRegion(42, 0, spriteX, 32, spriteW, images[0], state[2], state[3] + yShift);
	}

	private void drawOverlay()
	{
		drawHealthBar();
	}

	private void drawPlayerIcon()
	{

		int srcY = 0;

		// Past 22 steps the frames start 48 pixels lower.
		if (state[10]/3 > 22)
			srcY = 48;

		if (state[5] != 2)
			drawRegion(44, 0, srcY + (state[10]/3)%4*48, 48, 48, 0, state[2], state[3] + 10);
		else
			drawRegion(44, 0, 192, 48, 48, 0, state[2], state[3] + 10);

		if (state[5] == 1)
			drawRegion(0, 16, (state[10]/4)%4*16, 16, 16, overlayImages[(state[10]/2)%4],
				state[2] + offsetXs[(state[10]/4)%10] - 32,
				state[3] + 10 + offsetYs[(state[10]/4)%10] - 32
			);
	}

	private void drawBanner()
	{
		int srcX = 0;
		int srcW = sprites[45].getWidth();
		int srcY = 0;

		// select different banner
		if (state[4] == 0 || state[4] == 3)
			srcY = 0;
		else if (state[4] == 1)
			srcY = 4*12;
		else
			srcY = 2*12;

		if (state[5] == 1)
			drawRegion(45, srcX, srcY, srcW, 24, 0, state[2], state[3]);
	}

	private void drawBannerOverlay()
	{
		drawBanner();
	}

	private void drawVehicle()
	{
		if (state[4] == 1)
		{
			if (state[5] < 2)
			{
				drawRegion(55, 24*(tick%2), 96, 24, 16, images[0], state[2], state[3]);
				drawRegion(55, 0, 0, 64, 64, images[0], state[8], state[9] + 37);
			}else
				drawRegion(55, 0, 64, 64, 32, images[0], state[8], state[9] + 16 + 37);
		}
	}

	private void setDirectionVector(int dir, int xPtr, int yPtr)
	{
		// fold negative angles and a full turn into range
		if (dir < 0) dir += 360;
		// Within 0..360 this only maps 360 to 0.
		if (360 >= dir) dir -= dir/360*360;

		// sinTable covers 0..90 degrees; cosine is read as sin(90 - a). The x slot gets cosine and
		// the y slot gets sine, with signs set per quadrant.
		if (dir <= 90) // 0-90
		{
			state[xPtr] = sinTable[90 - (dir - 0)];
			state[yPtr] = sinTable[dir - 0];
		}
		if (dir > 90 && dir <= 180) // 90-180
		{
			state[xPtr] = -sinTable[90 - (180-dir)];
			state[yPtr] = sinTable[180 - dir];
		}
		if (dir > 180 && dir <= 270) // 180-270
		{
			state[xPtr] = -sinTable[90 - (dir-180)];
			state[yPtr] = -sinTable[dir - 180];
		}
		if (dir > 270 && dir < 360) // 270-360
		{
			state[xPtr] = sinTable[90 - (360 - dir)];
			state[yPtr] = -sinTable[360 - dir];
		}
	}

	private void drawAngularMarkers()
	{
		int sameSections = 0;
		int totalSections = 0;
		int fixedY = 0;

		int dir = tick - state[5];

		// how many spokes
		if (state[4] == 213 || state[4] == 181 || state[4] == 197 || state[4] == 101 || state[4] == 69 || state[4] == 53)
			sameSections = 5;
		else if (state[4] == 212 || state[4] == 196 || state[4] == 84 || state[4] == 68 || state[4] == 52)
			sameSections = 4;
		else if (state[4] == 38)
			sameSections = 6;
		else if (state[4] == 195)
			sameSections = 3;

		// how many total sections
		if (state[4] == 181 || state[4] == 101)
			totalSections = 12;
		else if (state[4] == 196 || state[4] == 197 || state[4] == 84 || state[4] == 195)
			totalSections = 10;
		else if (state[4] == 213 || state[4] == 212 || state[4] == 69 || state[4] == 68)
			totalSections = 8;
		else if (state[4] == 52 || state[4] == 53)
			totalSections = 6;
		else if (state[4] == 38)
			totalSections = 4;

		// The section count is halved, less two, to give the spread factor: 12 becomes 4, so the
		// direction repeats every 90 degrees and dir 10 yields (90-10)*4 = 320.
		totalSections = (totalSections >> 1);
		totalSections -= 2;

		// set major line direction
		if (state[4] == 69 || state[4] == 84 || state[4] == 101 || state[4] == 38 || state[4] == 68 || state[4] == 52 || state[4] == 53)
			setDirectionVector(360 - (360/totalSections - dir % (360/totalSections)) * totalSections%360, 16, 17);
		else
			setDirectionVector((360/totalSections - dir % (360/totalSections)) * totalSections, 16, 17);

		// This replaces the direction set above.
		if ((state[4] == 84 || state[19] == 1))
			setDirectionVector((dir % (360/totalSections)) * totalSections, 16, 17);

		// nothing is drawn in mode 4
		if (mode == 4) return;

		int i;

		// draw spokes
		for (i = 1; i < sameSections; i++)
			drawBar(
				state[2] + ((i * state[16] * 16) / 10000),
				state[3] + ((i * state[17] * 16) / 10000),
				60, 2, images[0]
			);

		// draw major line
		drawBar(state[2], state[3], 60, 4, images[0]);
		// After the loop, i equals the spoke count (at least 1), so the 3-wide bar sits one step
		// past the last spoke. A table value of 10000 moves i*16 pixels.
		drawBar(
			state[2] + ((i * state[16] * 16) / 10000),
			state[3] + ((i * state[17] * 16) / 10000),
			60, 3, images[0]
		);
	}

	private void drawItemIcon()
	{
		int x = state[2];
		int y = state[3];

		if (state[4] >= 240)
		{
			for (int i = 0; i < 4; i++)
				drawIcon(108, effectImages[0], x - 48 + i * 32, y, 3);

		} else if (state[4] < 224)
		{
			if (state[4] <= 2)
			{
				drawIcon(17, effectImages[0], x - 16, y - 16, 20);
			} else if (state[4] == 19)
			{
				drawIcon(17, effectImages[0], x - 32, y - 32, 20);
				drawIcon(17, effectImages[0], x, y - 32, 20);
				drawIcon(17, effectImages[0], x - 32, y, 20);
				drawIcon(17, effectImages[0], x, y, 20);
			} else if (state[4] <= 91 && state[4] >= 88)
			{
				drawIcon(21, effectImages[0], x, y, 3);
			} else if (state[4] == 160)
			{
				drawIcon(17, effectImages[0], x, y - 16, 3);
				drawIcon(17, effectImages[0], x, y + 16, 3);
			} else if (state[4] == 55)
			{
				if (state[8] == 7992 && state[9] == 1353)
					return;

				drawIcon(107, effectImages[0], x, y, 3);
			}

		} else
		{
			drawIcon(107, effectImages[0], x, y, 3);

		}
	}

	private void drawWalls()
	{
		// draw tile grid
		drawTileGrid();
	}

	private void drawTileGrid()
	{
		int offsetUD;

		// This is a triangle wave 0,1,2,3,2,1 that steps every 4 ticks, so the top layer rises and
		// falls.
		offsetUD = (tick >> 2) % 6;
		if (offsetUD > 3) offsetUD = 6 - offsetUD;

		if (state[4] == 16)
		{
			int xOffset = 0;
			int yOffset = 0;

			// Three rows 128 pixels apart scroll with state[5] and wrap every 384 pixels.
			for (int k = 0; k < 3; k++)
			{
				// new line in grid
				yOffset = state[3] - ((state[5] + 1) + 128*k)%(3*128);

				// draw tile grid repeater
				for (int i = 0; i < 5; i++)
				{
					for (int j = 0; j < 3; j++)
					{
						// Columns alternate between images[0] and images[4].
						drawRegionMirrored(73, 16, j*8, 16, 8, images[0 + 4*(i%2)], state[2] - 40 + 16*i, yOffset - 8 + 8*j);
					}
					drawRegionMirrored(73, 16, 24 + 8*offsetUD, 16, 8, images[0 + 4*(i%2)], state[2] - 40 + 16*i, yOffset - 8 + 24);
				}
			}

		} else {

			for (int i = 0; i < 5; i++)
			{
				for (int j = 0; j < 3; j++)
					drawRegionMirrored(73, 16, j*8, 16, 8, images[0 + 4*(i%2)], state[2] - 40 + 16*i, state[3] - 8 + 8*j);

				// draw animated top layer
				drawRegionMirrored(73, 16, 24 + 8*offsetUD, 16, 8, images[0 + 4*(i%2)], state[2] - 40 + 16*i, state[3] - 8 + 24);
			}
		}
	}

	private void drawMarker()
	{
		int zoom = 0;
		int offsetX = -25;

		// only drawn in mode 3
		if (mode != 3) return;

		if (state[4] == 54)
		{
			zoom = 4;
			offsetX = 25;
		}

		drawRegion(75, 0, 0, 16, 32, images[zoom], state[2] + offsetX, state[3]);
	}
}
