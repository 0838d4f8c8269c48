public final class ActorSprite extends GameCanvas {

	/**
	 * 周囲に障害物があったとき、跳ね返るだけの処理
	 * 
	 */
	private void bumpWallsSideways() {
		int kbt = -1;
		int mx = 0;

		SPRITE_INFO[6] = SPRITE_INFO[2];
		SPRITE_INFO[7] = SPRITE_INFO[3];

		for (int ii = 0; ii < 2; ii ++) {
			if (SPRITE_INFO[10+ii] == 1) {	// 破壊済み
				continue;
			}
			// Checks two 16-pixel halves centred 8 pixels left and right of the sprite position. A
			// destroyed half is skipped.
			kbt = check_all_38(SPRITE_INFO[2] - 8 + (ii << 4), SPRITE_INFO[3],
							SPRITE_INFO[6] - 8 + (ii << 4), SPRITE_INFO[7],
							8, 32);
			if (kbt >= 0) {
				// ブレーキ
				mx = -1;
				if (kbt == 1) {	// 左
					mx = 1;
				}
				if (kbt == 2 || kbt == 1) {	// 横
					// A dash of |sp_dat[10]| >= 300 without the shield breaks this half and brakes
					// by 10 instead of stopping.
					if (Math.abs(sp_dat[10]) >= 300 && !shield_being && king) {	// ----------ダッシュ
						sp_dat[10] -= (10 * mx);
						SPRITE_INFO[10+ii] = 1;
						
						// ぱっと散るパーティクルモドキ
						put_particle(24, 
								SPRITE_INFO[2] - 8 + (ii << 4), SPRITE_INFO[3] - 16 - 16, 360 + (30 * mx), 400, 0
						);
						put_particle(24, 
								SPRITE_INFO[2] - 8 + (ii << 4), SPRITE_INFO[3] - 16 - 16 + 16, 360 + (60 * mx), 400, 0
						);
						put_particle(24, 
								SPRITE_INFO[2] - 8 + (ii << 4), SPRITE_INFO[3] - 16 - 16 + 32, 360 + (40 * mx), 400, 0
						);
						put_particle(24, 
								SPRITE_INFO[2] - 8 + (ii << 4), SPRITE_INFO[3] - 16 - 16 + 48, 360 + (50 * mx), 400, 0
						);
						
						
						
					} else {
						sp_dat[10] = 0;
					}
					// Pushback and wall jump apply only when the speed ended at zero, so a
					// breaking dash passes through.
					if (sp_dat[10] == 0) {
						if (mx == 1) {
							sp_dat[0] = (SPRITE_INFO[2] - 8 - 12 - 8 + (ii << 4)) << 8;
							if (CT[4]) {
								king_jump();
							}
						} else {
							sp_dat[0] = (SPRITE_INFO[2] + 8 + 12 + 1 - 8 + (ii << 4)) << 8;
							if (CT[3]) {
								king_jump();
							}
						}
					}
					
				// 天井にぶつかった
				} else if (kbt == 3) {
					sp_dat[1] = (SPRITE_INFO[3] + 32 + 12 + 12 + 1) << 8;
					ceil_jump();
				}
			}
		}
		
		// 両方壊れたら消す
		if (SPRITE_INFO[10] == 1 && SPRITE_INFO[11] == 1) {
			SPRITE_INFO[0] = 0;
		}
		// k_dan is dropped whenever this sprite's animation type is current and the last check did
		// not report standing on it.
		if (k_dan && CHARA_ANIM_TYPE_NOW == SPRITE_INFO[20] && kbt != 0) {
			k_dan = false;
		}
	}
	
	
	/**
	 * 円軌道をえがいて回り、乗ったキャラを一緒に運ぶ
	 */
	private void orbitAndCollide() {
		// The angle advances 3 degrees per frame. Each SPRITE_INFO[4] step adds a 90-degree phase:
		// count = 100 with SPRITE_INFO[4] = 1 gives 390. ink scales the dirX/dirY result to 80
		// percent.
		int mndir = count % 360;
		int mx = 0, my = 0;
		int ink = 80;
		int mndir_spd = 3;
		int kbt = 1;
		// -----
		
		mndir = (mndir_spd * mndir) + (90 * SPRITE_INFO[4]);
		
		// 円軌道をえがく
		mx = dirX(mndir) * ink / 100;
		my = dirY(mndir) * ink / 100;
		
		// The previous position is kept so the collision check can sweep from old to new.
		SPRITE_INFO[6] = SPRITE_INFO[2];
		SPRITE_INFO[7] = SPRITE_INFO[3];
		if (SPRITE_INFO[4] <= 3) {	// 下へ回る
			SPRITE_INFO[2] = SPRITE_INFO[8] + mx;
			SPRITE_INFO[3] = SPRITE_INFO[9] - my;
		} else {								// 上に回る
			SPRITE_INFO[2] = SPRITE_INFO[8] + mx;
			SPRITE_INFO[3] = SPRITE_INFO[9] + my;
		}
		
		kbt = check_all_38(SPRITE_INFO[2], SPRITE_INFO[3], SPRITE_INFO[6], SPRITE_INFO[7],
								24, 8);
		if (kbt >= 0) {
			if (kbt == 0) {	// 足場
				sp_dat[1] = (SPRITE_INFO[3] - (16 >> 1)) << 8;
				// Carries the rider by this frame's horizontal displacement, in 1/256-pixel units.
				sp_dat[0] += (SPRITE_INFO[2] - SPRITE_INFO[6]) << 8;
				stand_on(SPRITE_INFO[2], 24);
				set_seNo(SPRITE_INFO[22]);
			}
		}
		
		if (k_dan && CHARA_ANIM_TYPE_NOW == SPRITE_INFO[20] && kbt != 0) {
			k_dan = false;
		}
		
	}



	/**
	 * 8個のブロックそれぞれの当たり判定
	 */
	private void checkProjectileHits() {
		int ra = 8;
		int ed_ed = 0;
		int kbt = 0;
		boolean clip_fg = false;
		SPRITE_INFO[10] = down_clip;
		SPRITE_INFO[6] = SPRITE_INFO[2];
		SPRITE_INFO[7] = SPRITE_INFO[3];
		if (sprite_type == 3) {	// 刺
			ra = 7;	// 高さを短く
		}
		for (int ii = 0; ii < 8; ii ++) {
			if (SPRITE_INFO[15] != 0) {	// 当たり判定してから
				// After first contact, each block stays solid until down_clip passes
				// SPRITE_INFO[16] plus its own sink_delay. Past that, ed_ed is positive and the
				// block's hit test is skipped. Negative values are clamped to 0.
				ed_ed = down_clip - (SPRITE_INFO[16] + sink_delay[ii]);
	
				if (ed_ed < 0) {
					ed_ed = 0;
				}
			}
			
			int fn_ = block_pos[ii];
			kbt = -1;
			if (ed_ed == 0) {		
				// fn_ packs a 4-wide grid of 16-pixel blocks: column fn_ % 4, row fn_ >> 2. For
				// example, fn_ = 6 gives column 2 and row 1, so x offset 32 - 24 = 8 and y offset
				// 16.
				kbt = check_chara_hit(king_x(), king_y()-12, king_prev[0], king_prev[1]-12, 12, 12,
							SPRITE_INFO[2] + (((fn_ % 4) << 4) - 16 - 8), SPRITE_INFO[3] + (((fn_ >> 2) << 4)),
							SPRITE_INFO[6] + (((fn_ % 4) << 4) - 16 - 8), SPRITE_INFO[7] + (((fn_ >> 2) << 4)),
							8, ra);
			}
			if (kbt >= 0) {
				if (sprite_type == 3 && (kbt == 1 || kbt == 2)) {	// 刺の場合、上の方から横に当たったら乗ったとみなす
					// For spikes, a side hit while the character is above the block's midline (ra
					// >> 1 = 3) counts as landing on it.
					if (king_y() < SPRITE_INFO[3] + (ra >> 1)) {
						kbt = 0;
					}
				}
				
				if (kbt == 0) {	// -----------------------足場とみなして乗る処理へ
					clip_fg = true;
					// ed_ed is only ever 0 when kbt >= 0, so the sink term adds nothing here and
					// the character lands at the block row's top minus ra.
					sp_dat[1] = (SPRITE_INFO[3] + ((((fn_ >> 2) << 4) + (ed_ed * 5))) - ra) << 8;
					
					stand_on(SPRITE_INFO[2] + (((fn_ % 4) << 4) - 16 - 8), 8);
					set_seNo(SPRITE_INFO[22]);
					if (SPRITE_INFO[15] == 0) {	// -----はじめて
						SPRITE_INFO[16] = down_clip;
					}
					SPRITE_INFO[15] = 1;	// 当たり判定有
					
				} else if (kbt == 1) {	// 左に壁がある
					sp_dat[0] = (SPRITE_INFO[2] + ((fn_ % 4) << 4) - 16 - 8) - 8 - 12 << 8;
					sp_dat[10] = 0;
					if (CT[4]) {
						king_jump();
					}
				} else if (kbt == 2) {	// 右に壁
					sp_dat[0] = (SPRITE_INFO[2] + ((fn_ % 4) << 4) - 16 - 8) + 8 + 12 + 1 << 8;
					sp_dat[10] = 0;
					if (CT[3]) {
						king_jump();
					}
				}
			}
		}	// for 刺分まわす

		// kbt holds only the last block's result, so any landing in the loop overrides it for the
		// k_dan check below.
		if (clip_fg) {
			kbt = 0;
		}
		if (k_dan && CHARA_ANIM_TYPE_NOW == SPRITE_INFO[20] && kbt != 0) {
			k_dan = false;
		}
	}



	/**
	 * 動きと地面の判定
	 */
	private void updateVerticalLanes() {
		int mx = 0;
		int my = 0;
		int ps_py = 0;
		int kbt = -1;
		boolean clip_fg = false;
		
		int ink = 30;	// タイミング
		
		// ---
		
		if (Math.abs(king_x() - SPRITE_INFO[2]) > 320) {	// 遠くにいったら止める
			SPRITE_INFO[5] = 0;
			SPRITE_INFO[18] = 0;
		}
		// ---
		
		if (SPRITE_INFO[18] > 0) {
			SPRITE_INFO[18] ++;
		}
		for (int ii = 0; ii < 4; ii ++) {
			// 0 marks a column's previous y as unset; it is seeded with the current y so the first
			// sweep has zero length.
			if (SPRITE_INFO[10 + ii] == 0) {
				SPRITE_INFO[10 + ii] = SPRITE_INFO[3];
			}
			if (SPRITE_INFO[19] == 1) {	// -----------上昇
				if (SPRITE_INFO[5] > 0 && ii == 0) {
					// SPRITE_INFO[18] counts up from 1 as a start delay of about ink frames. Once
					// it is set to -1, SPRITE_INFO[5] advances every call, capped at 188. Only
					// column 0 advances it, so it moves once per call, not four times.
					if(SPRITE_INFO[18] > ink || SPRITE_INFO[18] < 0) {	// ----------タイミングあわせ
						SPRITE_INFO[18] = -1;
						SPRITE_INFO[5] ++;
						if (SPRITE_INFO[5] > 88 + 100) {
							SPRITE_INFO[5] = 88 + 100;
						}
					}
				}
				if (SPRITE_INFO[5] > 60) {
					mx = ii << 5;
					// Each of the four 32-pixel columns is offset by a multiple of the step. For
					// example, SPRITE_INFO[5] = 100 gives a step of 10, so rising columns sit 10,
					// 20, 30 and 40 pixels lower. At the cap of 188 the step is 32.
					my = ((SPRITE_INFO[5] - 60) >> 2) * (ii + 1);
				} else {
					mx = ii << 5;
					my = 0;
				}
				ps_py = SPRITE_INFO[10 + ii];
			} else if (SPRITE_INFO[19] == 0) {	// -----------下降
				if (SPRITE_INFO[5] > 0 && ii == 0) {
					if(SPRITE_INFO[18] > ink || SPRITE_INFO[18] < 0) {	// ----------タイミングあわせ
						SPRITE_INFO[18] = -1;
						SPRITE_INFO[5] ++;
						if (SPRITE_INFO[5] > 88 + 100) {
							SPRITE_INFO[5] = 88 + 100;
						}
					}
				}
				if (SPRITE_INFO[5] > 60) {
					mx = ii << 5;
					my = ((SPRITE_INFO[5] - 60) >> 2) * (4 - ii);
				} else {
					mx = ii << 5;
					my = 0;
				}
				ps_py = SPRITE_INFO[10 + ii];
			}
				
			SPRITE_INFO[10 + ii] = SPRITE_INFO[3] + my;
			
			kbt = check_all_38(SPRITE_INFO[2] + mx, SPRITE_INFO[3] + my,
								SPRITE_INFO[2] + mx, ps_py,
								16, 16);
			if (kbt >= 0) {
				if (kbt == 0) {	// 足場
					clip_fg = true;
					sp_dat[1] = (SPRITE_INFO[3] - 16 + my) << 8;
					
					if (SPRITE_INFO[4] == 0 && SPRITE_INFO[5] == 0) {	// -----------------おして動かす
						SPRITE_INFO[5] ++;
						SPRITE_INFO[18] = -1;
					}
					
					stand_on(SPRITE_INFO[2] + mx, 16);
					set_seNo(SPRITE_INFO[22]);
				} else if (kbt == 1) {	// 左壁
					sp_dat[0] = (SPRITE_INFO[2] - 16 + mx - 12) << 8;
					sp_dat[10] = 0;
					if (CT[4]) {
						king_jump();
					}
				} else if (kbt == 2) {	// 右壁
					sp_dat[0] = (SPRITE_INFO[2] + 16 + mx + 12 + 1) << 8;
					sp_dat[10] = 0;
					if (CT[3]) {
						king_jump();
					}
				} else if (kbt == 3) {	// 天井
					sp_dat[1] = (SPRITE_INFO[3] + 16 + my + 12 + 12 + 1) << 8;
					ceil_jump();
					
					if (SPRITE_INFO[4] == 2 && SPRITE_INFO[5] == 0) {	// --------------------------------自動で動かす 
						SPRITE_INFO[5] = 60;
						if (SPRITE_INFO[18] == 0) {	// 最初
							SPRITE_INFO[18] = 1;
							
						}
					}
				}
					
	
			}
		}
		
		// kbt alone would reflect only the last column, so a landing on any column is folded in
		// here.
		if (!clip_fg) {
			kbt = -1;
		} else {
			kbt = 0;
		}
		if (k_dan && CHARA_ANIM_TYPE_NOW == SPRITE_INFO[20] && kbt != 0) {
			k_dan = false;
		}
		
	}



	
	
	/**
	 * 近くにいるキャラを横へ押して動かす
	 */
	private void alignToPlayerX() {
		int mx = 0;
		int my = 0;
		int my2 = 0;
		int kbt = -1;
		int idou = 0;
		int chpos = king_x();
		
		int vs = SPRITE_INFO[2] - chpos;
		
		int vs_y = Math.abs((SPRITE_INFO[3] - 64 + 16) - (king_y() - 24));
		// Types 0 and 1 push only during even 30-frame windows: count 0 to 29 pushes and 30 to 59
		// rests. Type 2 pushes every frame.
		if (SPRITE_INFO[4] == 2 || ((count / 30) % 2) == 0) {
			SPRITE_INFO[5] = count;
		}
		
		// -----
		if (SPRITE_INFO[4] == 0) {
			if (((count / 30) % 2) == 0) {
				if (SPRITE_INFO[19] != 0) {	// 右へ
					if (vs_y <= 64) {
						if (vs >= -64 && vs <= 64) {
							while (idou < 16
									&& vs >= -64 && vs <= 64
									) {
								// Positions in sp_dat are 1/256-pixel fixed point, so each step
								// moves one pixel. vs is re-read after each step so the loop ends
								// as soon as the gap leaves the band.
								sp_dat[0] += 256;
								
								vs = SPRITE_INFO[2] - king_x();
								idou ++;
							}
						}
						if (vs <= -64 && vs >= -128) {
							int idou2 = 4;
							// The far band allows more steps at higher speed. For example,
							// sp_dat[10] = 3000 gives 1500 >> 8 = 5. idou is shared with the
							// near-band loop, so steps already taken there count against this
							// limit.
							if ((sp_dat[10] / 2) > 1024) {
								idou2 = (sp_dat[10] / 2) >> 8;
							}
							while (idou < idou2
									&& vs <= -64 && vs >= -128
									) {
								sp_dat[0] += 256;
								
								vs = SPRITE_INFO[2] - king_x();
								idou ++;
							}
						}
					}
				} else {	// 左へ
					if (vs_y <= 64) {
						if (vs <= 64 && vs >= -64) {
							while (idou < 16
									&& vs <= 64 && vs >= -64
									) {
								sp_dat[0] -= 256;
								
								vs = SPRITE_INFO[2] - king_x();
								idou ++;
							}
						}
						if (vs >= 64 && vs <= 128) {
							int idou2 = 4;
							if ((sp_dat[10] / 2) > 1024) {
								idou2 = (sp_dat[10] / 2) >> 8;
							}
							while (idou < idou2
									&& vs >= 64 && vs <= 128
									) {
								sp_dat[0] -= 256;
								
								vs = SPRITE_INFO[2] - king_x();
								idou ++;
							}
						}
					}

				}
			}
			
		} else if (SPRITE_INFO[4] == 1) {
			if (((count / 30) % 2) == 0) {
				if (SPRITE_INFO[19] == 0) {	// 右へ
					if (vs_y <= 64) {
						if (vs >= -64 && vs <= 64) {
							while (idou < 16
									&& vs >= -64 && vs <= 64
									) {
								sp_dat[0] += 256;
								
								vs = SPRITE_INFO[2] - king_x();
								idou ++;
							}
						}
						if (vs <= -64 && vs >= -128) {
							int idou2 = 4;
							if ((sp_dat[10] / 2) > 1024) {
								idou2 = (sp_dat[10] / 2) >> 8;
							}
							while (idou < idou2
									&& vs <= -64 && vs >= -128
									) {
								sp_dat[0] += 256;
								
								vs = SPRITE_INFO[2] - king_x();
								idou ++;
							}
						}
					}
				} else {	// 左へ
					if (vs_y <= 64) {
						if (vs <= 64 && vs >= -64) {
							while (idou < 16
									&& vs <= 64 && vs >= -64
									) {
								sp_dat[0] -= 256;
								
								vs = SPRITE_INFO[2] - king_x();
								idou ++;
							}
						}
						if (vs >= 64 && vs <= 128) {
							int idou2 = 4;
							if ((sp_dat[10] / 2) > 1024) {
								idou2 = (sp_dat[10] / 2) >> 8;
							}
							while (idou < idou2
									&& vs >= 64 && vs <= 128
									) {
								sp_dat[0] -= 256;
								
								vs = SPRITE_INFO[2] - king_x();
								idou ++;
							}
						}
					}

				}
			}
			
		} else if (SPRITE_INFO[4] == 2) {
			if (SPRITE_INFO[19] != 0) {	// --------------------右へ
				if (vs_y <= 64) {
					if (vs >= -64 && vs <= 64) {
						while (idou < 16
								&& vs >= -64 && vs <= 64
								) {
							sp_dat[0] += 256;
							
							vs = SPRITE_INFO[2] - king_x();
							idou ++;
						}
					}
					if (vs <= -64 && vs >= -128) {
						int idou2 = 4;
						if ((sp_dat[10] / 2) > 1024) {
							idou2 = (sp_dat[10] / 2) >> 8;
						}
						while (idou < idou2
								&& vs <= -64 && vs >= -128
								) {
							sp_dat[0] += 256;
							
							vs = SPRITE_INFO[2] - king_x();
							idou ++;
						}
					}
				}
			} else if (SPRITE_INFO[19] == 0) {	// --------------左へ
				if (vs_y <= 64) {
					if (vs <= 64 && vs >= -64) {
						while (idou < 16
								&& vs <= 64 && vs >= -64
								) {
							sp_dat[0] -= 256;
							
							vs = SPRITE_INFO[2] - king_x();
							idou ++;
						}
					}
					if (vs >= 64 && vs <= 128) {
						int idou2 = 4;
						if ((sp_dat[10] / 2) > 1024) {
							idou2 = (sp_dat[10] / 2) >> 8;
						}
						while (idou < idou2
								&& vs >= 64 && vs <= 128
								) {
							sp_dat[0] -= 256;
							
							vs = SPRITE_INFO[2] - king_x();
							idou ++;
						}
					}
				}
			}
			
		}
		
		
		// -----
		
		king_update_move();
		
		king_update_fall();
		king_update_hit();
		king_update_anim();
	}


	/**
	 * 乗ったキャラを運ぶ床
	 */
	private void moveAlongGround() {
		int mx = 0;
		int my = 0;
		int kbt = 0;
		int ka = 56;
		int add_spd = 3;
		if (SPRITE_INFO[4] == 33) {
			ka = 56;
		} else if (SPRITE_INFO[4] == 225) {
			ka = 56;
		} else {
			ka = 128;
		}
		// ----------------
		if (SPRITE_INFO[4] == 32) {
			add_spd = 2;
		} else if (SPRITE_INFO[4] == 33) {
			add_spd = 2;
		} else if (SPRITE_INFO[4] == 224) {
			add_spd = -2;
		} else if (SPRITE_INFO[4] == 225) {
			add_spd = -2;
		} else {
			add_spd = 3;
		}
		
		mx = 0;
		if (shield_being && lay != 0) {
			mx += dirX(lay) * 20 / 100;
		}
		
		SPRITE_INFO[6] = SPRITE_INFO[2];
		SPRITE_INFO[7] = SPRITE_INFO[3];
		kbt = check_chara_hit(king_x() + mx, king_y() - 12, king_prev[0] + mx, king_prev[1] - 12, 12, 12, 
							SPRITE_INFO[2], SPRITE_INFO[3],
							SPRITE_INFO[6], SPRITE_INFO[7],
							ka, 16);
		if (kbt >= 0) {
			if (kbt == 0) {
				sp_dat[1] = (SPRITE_INFO[3] - 16) << 8;
				stand_on(SPRITE_INFO[2], ka);
				set_seNo(SPRITE_INFO[22]);
				// The rider is carried only while within ka - 12 pixels of the center, so it is
				// not pushed near the edges.
				if (Math.abs(SPRITE_INFO[2] - king_x()) < ka - 12) {
					sp_dat[0] += ((add_spd) << 8);
				}
				
			} else if (kbt == 1) {	// 右向きに移動する
				dir_vec(1, ka);
				if (CT[4]) {
					king_jump();
				}
			} else if (kbt == 2) {	// 左向きに移動する
				dir_vec(0, ka);
				if (CT[3]) {
					king_jump();
				}
			} else if (kbt == 3) {
				sp_dat[1] = (SPRITE_INFO[3] + 16 + 12 + 12 + 1) << 8;
				ceil_jump();
			}
		}	// if (kbt >= 0) {
		if (k_dan && CHARA_ANIM_TYPE_NOW == SPRITE_INFO[20] && kbt != 0) {
			k_dan = false;
		}
	}


	
	/**
	 * オブジェクトの状態を変えて、障害物に当たる
	 * 
	 */
	private void updateStateCycle() {
		int kbt = -1;
		if (SPRITE_INFO[4] == 1 || SPRITE_INFO[4] == 2) {	// 一定時間ごとに出たり消えたりする
			// The block is solid for 120 down_clip ticks, then absent for 120. For example, 0 to
			// 119 is solid and 120 to 239 is absent.
			if (((down_clip / 30) / 4) % 2 == 0) {
				kbt = check_block(SPRITE_INFO[2], SPRITE_INFO[3], SPRITE_INFO[2], SPRITE_INFO[3]
								, 64, 12);
				if (0 == kbt) {
					sp_dat[1] = (SPRITE_INFO[3] - 12) << 8;
					set_seNo(SPRITE_INFO[22]);
				} else if (3 == kbt) {	// ----------------------------------------------------あたった
					sp_dat[1] = (SPRITE_INFO[3] + 12 + 12 + 12 + 1) << 8;
					ceil_jump();
				}
				if (k_dan && CHARA_ANIM_TYPE_NOW == SPRITE_INFO[20] && kbt != 0) {
					k_dan = false;
				}
			} else {
				if (k_dan && CHARA_ANIM_TYPE_NOW == SPRITE_INFO[20]) {
					k_dan = false;
				}
			}
		
		} else {
			SPRITE_INFO[6] = SPRITE_INFO[2];
			SPRITE_INFO[7] = SPRITE_INFO[3];
			if (SPRITE_INFO[4] >= 144) {	// 右回り
				if (SPRITE_INFO[4] == 152) {
					SPRITE_INFO[14] = SPRITE_INFO[4];
				} else if (SPRITE_INFO[4] > 152) {
					// The phase offset is mirrored around 152. For example, 154 gives 150, and 150
					// uses +16, giving 138.
					SPRITE_INFO[14] = 152 - ((SPRITE_INFO[4]) - 152);
				} else {
					SPRITE_INFO[14] = 152 - (((SPRITE_INFO[4] + 16)) - 152);
				}
				SPRITE_INFO[13] = (down_clip / 4) + SPRITE_INFO[14];
				SPRITE_INFO[13] = SPRITE_INFO[13] % 32;
			} else {								// 左回り
				if (SPRITE_INFO[4] == 128) {
					SPRITE_INFO[14] = SPRITE_INFO[4];
				} else if (SPRITE_INFO[4] > 128) {
					SPRITE_INFO[14] = 128 - ((SPRITE_INFO[4]) - 128);
				}
				SPRITE_INFO[13] = (down_clip / 4) + SPRITE_INFO[14];
				SPRITE_INFO[13] = SPRITE_INFO[13] % 20;
			}
			
			// Collision happens only at phase 0 or phases above 7. Phases 1 to 7 let the character
			// pass through.
			if (SPRITE_INFO[13] == 0 || SPRITE_INFO[13] > 7) {
				
				kbt = check_all_38(SPRITE_INFO[2], SPRITE_INFO[3], SPRITE_INFO[6], SPRITE_INFO[7],
								16, 7);
				
				if (kbt >= 0) {
					if (kbt == 0) {	// 床に乗った
						sp_dat[1] = (SPRITE_INFO[3] - 7) << 8;
						stand_on(SPRITE_INFO[2], 16);
						set_seNo(SPRITE_INFO[22]);
					} else if (kbt == 1) {	// 右壁にぶつかった
						dir_vec(1, 16);
				
						if (CT[4]) {
							king_jump();
						}
					} else if (kbt == 2) {	// 左壁にぶつかった
						dir_vec(0, 16);
					
						if (CT[3]) {
							king_jump();
						}
					} else if (kbt == 3) {	// 天井にあたった
						sp_dat[1] = (SPRITE_INFO[3] + 7 + 12 + 12 + 1) << 8;
						ceil_jump();
					}
				}	
			}
				
			if (k_dan && CHARA_ANIM_TYPE_NOW == SPRITE_INFO[20] && kbt != 0) {
				k_dan = false;
			}
		}
	}


} // end of class
