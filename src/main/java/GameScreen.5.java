import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen that draws and runs the level's actors. Each actor reads its settings from
 * GameTables.frameTables[level - 1][enemyId]: column 1 is its row y, 3 its frameY while waiting, 8
 * and 9 its patrol limits, 10 its wound threshold, 16 and 17 its shot limits, and 18 its firing
 * delay in ms.
 */
public final class GameScreen implements Screen {
	private Image tileImage = null;
	private Image cellImage = null;
	private Image carImage = null;
	private Image backgroundImage = null;
	private String cellStoreName = "Cell";
	private String moneyStoreName = "money";
	/**
	 * level is 1-based; every table is read at level - 1.
	 */
	private byte level = 1;
	private Actor[] enemies = new Actor[2];
	private long now = 0L;
	/**
	 * Static. -1 is the value that lets actor logic run.
	 */
	public static byte mode = -1;
	public int areaWidth = 105;
	public int areaHeight = 62;
	private int posX = 0;
	private int posY = 40;
	private int heightOffset = 0;
	public byte menuIndex = 0;
	public byte bonusCount = 0;

	// Draws every actor of the level and its shot, then advances their logic while mode is -1.
	private void drawActors(Graphics g) {
		byte enemyId;
		// enemyId indexes both enemies and frameTables[level - 1], and the count comes from
		// typeFlags for the level.
		for (enemyId = 0; enemyId < GameTables.typeFlags[this.level - 1]; ++enemyId) {
			// Only active actors inside y < 176 and x from -32 to 176 are drawn.
			if (this.enemies[enemyId].state != 0 && this.enemies[enemyId].y < 176
					&& this.enemies[enemyId].x <= 176 && this.enemies[enemyId].x >= -32) {
				MainCanvas.drawClipped(g, this.carImage,
						this.enemies[enemyId].x,
						this.enemies[enemyId].y,
						this.enemies[enemyId].frameX,
						this.enemies[enemyId].frameY,
						this.enemies[enemyId].width,
						this.enemies[enemyId].height);
			}

			// Parked shots use shotY 280, so this test hides them.
			if (this.enemies[enemyId].shotY < 176) {
				if (this.enemies[enemyId].type == 1 || this.enemies[enemyId].type == 2 || this.enemies[enemyId].type == 4) {
					MainCanvas.drawClipped(g, this.backgroundImage,
							this.enemies[enemyId].shotX,
							this.enemies[enemyId].shotY,
							this.enemies[enemyId].shotFrameX,
							this.enemies[enemyId].shotFrameY,
							this.enemies[enemyId].shotWidth,
							this.enemies[enemyId].shotHeight);
				}
			}

			// Drawing runs in every mode, but actors and shots move only while mode is -1. Other
			// modes freeze them in place.
			if (mode == -1) {
				this.updateActor(enemyId);
				if (this.enemies[enemyId].shotDirection > 0) {
					this.animateDying(enemyId);
				}
			}
		}
	}

	private void updateActor(byte enemyId) {
		// Type 4 skips this block and reaches state 4 only through waitThenAct while in state 3.
		if (this.enemies[enemyId].health <= 0 && this.enemies[enemyId].state != 4
				&& this.enemies[enemyId].state != 0) {
			if (this.enemies[enemyId].type == 1) {
				this.enemies[enemyId].frameX = 0;
				// Snaps type 1 back to its row y, since sliding can leave it 4 px higher.
				this.enemies[enemyId].y = GameTables.frameTables[this.level - 1][enemyId][1];
				this.enemies[enemyId].state = 4;
			}

			if (this.enemies[enemyId].type == 2) {
				this.enemies[enemyId].frameX = 0;
				this.enemies[enemyId].state = 4;
			}

			if (this.enemies[enemyId].type != 4) {
				this.enemies[enemyId].animTick = 0;
				this.enemies[enemyId].state = 4;
			}
		}

		// Row test: the actor counts as on the player's row when y lies strictly between posY +
		// heightOffset + 1 - height and posY + heightOffset + 8. For example, with posY 40,
		// heightOffset 0 and height 16, y from 26 to 47 qualifies.
		if (this.enemies[enemyId].health > 0
				&& this.enemies[enemyId].y < this.posY + this.heightOffset + 8
				&& this.enemies[enemyId].y > this.posY + this.heightOffset
						+ 1 - this.enemies[enemyId].height) {
			// Direction 1 moves toward larger x. An actor to the right that faces away gets state
			// 2 to turn first, and one facing the player goes straight to state 3.
			if (this.enemies[enemyId].x > this.posX && this.enemies[enemyId].x - this.posX <= 48) {
				if (this.enemies[enemyId].direction == 1) {
					this.enemies[enemyId].state = 2;
				}

				if (this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].animTick = 0;
					this.enemies[enemyId].state = 3;
				}
			}

			if (this.enemies[enemyId].x < this.posX && this.posX - this.enemies[enemyId].x <= 48) {
				if (this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].state = 2;
				}

				if (this.enemies[enemyId].direction == 1) {
					this.enemies[enemyId].animTick = 0;
					this.enemies[enemyId].state = 3;
				}
			}
		}

		// Below the column 10 health threshold the 48 px range is dropped, so a wounded actor
		// reacts to the player anywhere on the row.
		if (this.enemies[enemyId].health > 0
				&& this.enemies[enemyId].health < GameTables.frameTables[this.level - 1][enemyId][10]
				&& this.enemies[enemyId].y < this.posY + this.heightOffset + 8
				&& this.enemies[enemyId].y > this.posY + this.heightOffset
						+ 1 - this.enemies[enemyId].height) {
			if (this.enemies[enemyId].x > this.posX) {
				if (this.enemies[enemyId].direction == 1) {
					this.enemies[enemyId].state = 2;
				}

				if (this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].animTick = 0;
					this.enemies[enemyId].state = 3;
				}
			}

			if (this.enemies[enemyId].x < this.posX) {
				if (this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].state = 2;
				}

				if (this.enemies[enemyId].direction == 1) {
					this.enemies[enemyId].animTick = 0;
					this.enemies[enemyId].state = 3;
				}
			}
		}

		// This runs after the row checks and overrides them. A living type 4 is always put in
		// state 3, even from state 0.
		if (this.enemies[enemyId].type == 4 && this.enemies[enemyId].health > 0
				&& this.enemies[enemyId].state != 4) {
			this.enemies[enemyId].state = 3;
		}

		// State 0 is idle with its timers cleared, 1 is patrol, 2 is a turn, 3 is acting on the
		// player, and 4 goes to updateEnemy.
		switch (this.enemies[enemyId].state) {
			case 0 :
				this.enemies[enemyId].actionTimerStarted = false;
				this.enemies[enemyId].shotTimerStarted = false;
				this.enemies[enemyId].stateTick = 0;
				this.enemies[enemyId].animTick = 0;
				break;
			case 1 :
				this.patrol(enemyId);
				break;
			case 2 :
				this.animateWalk(enemyId);
				break;
			case 3 :
				if (this.enemies[enemyId].type == 4) {
					this.waitThenAct(enemyId);
				}

				if (this.enemies[enemyId].type != 4) {
					this.approachTarget(enemyId);
				}
				break;
			case 4 :
				this.updateEnemy(enemyId);
		}
	}

	private void patrol(byte enemyId) {
		switch (this.enemies[enemyId].type) {
			case 1 :
			case 2 :
				// When column 8 is below column 9, this OR holds for every x, so the step runs on
				// each update. Only the exact-equality test below stops it.
				if (this.enemies[enemyId].x < GameTables.frameTables[this.level - 1][enemyId][9]
						|| this.enemies[enemyId].x > GameTables.frameTables[this.level - 1][enemyId][8]) {
					this.animateSlide(enemyId);
				}

				// The actor turns only when x exactly equals a limit. Start position and limits
				// must therefore differ by a multiple of the step (4 for types 1 and 2, 2 for
				// types 3, 5 and 6), or it never turns there.
				if (this.enemies[enemyId].x == GameTables.frameTables[this.level - 1][enemyId][9]
						|| this.enemies[enemyId].x == GameTables.frameTables[this.level - 1][enemyId][8]) {
					this.enemies[enemyId].animTick = 0;
					this.enemies[enemyId].state = 2;
				}
				break;
			case 3 :
				if (this.enemies[enemyId].x < GameTables.frameTables[this.level - 1][enemyId][9]
						|| this.enemies[enemyId].x > GameTables.frameTables[this.level - 1][enemyId][8]) {
					this.animateSpin(enemyId);
				}

				if (this.enemies[enemyId].x == GameTables.frameTables[this.level - 1][enemyId][9]
						|| this.enemies[enemyId].x == GameTables.frameTables[this.level - 1][enemyId][8]) {
					this.enemies[enemyId].animTick = 0;
					this.enemies[enemyId].state = 2;
				}
				break;
			case 5 :
			case 6 :
				if (this.enemies[enemyId].x < GameTables.frameTables[this.level - 1][enemyId][9]
						|| this.enemies[enemyId].x > GameTables.frameTables[this.level - 1][enemyId][8]) {
					this.animateBird(enemyId);
				}

				if (this.enemies[enemyId].x == GameTables.frameTables[this.level - 1][enemyId][9]
						|| this.enemies[enemyId].x == GameTables.frameTables[this.level - 1][enemyId][8]) {
					this.enemies[enemyId].animTick = 0;
					this.enemies[enemyId].state = 2;
				}
		}
	}

	private void animateWalk(byte enemyId) {
		switch (this.enemies[enemyId].type) {
			case 1 :
			case 2 :
				switch (this.enemies[enemyId].direction) {
					case 1 :
						// Ticks run 1 to 3: the middle frame 48 shows at tick 1, and at tick 3 the
						// facing flips. The actor then acts if it is wounded below column 10, and
						// patrols otherwise.
						if (this.enemies[enemyId].animTick > 3) {
							this.enemies[enemyId].animTick = 0;
						}

						++this.enemies[enemyId].animTick;
						if (this.enemies[enemyId].animTick == 1) {
							this.enemies[enemyId].frameX = 48;
							if (this.enemies[enemyId].type == 1) {
								this.enemies[enemyId].frameY = 0;
							}

							if (this.enemies[enemyId].type == 2) {
								this.enemies[enemyId].frameY = 32;
							}

							this.enemies[enemyId].y = GameTables.frameTables[this.level - 1][enemyId][1];
						}

						if (this.enemies[enemyId].animTick == 3) {
							this.enemies[enemyId].frameX = 0;
							if (this.enemies[enemyId].type == 1) {
								this.enemies[enemyId].frameY = 0;
							}

							if (this.enemies[enemyId].type == 2) {
								this.enemies[enemyId].frameY = 32;
							}

							this.enemies[enemyId].animTick = 0;
							this.enemies[enemyId].direction = 2;
							if (this.enemies[enemyId].health > 0
									&& this.enemies[enemyId].health < GameTables.frameTables[this.level - 1][enemyId][10]) {
								this.enemies[enemyId].state = 3;
								return;
							}

							this.enemies[enemyId].state = 1;
							return;
						}
						break;
					case 2 :
						if (this.enemies[enemyId].animTick > 3) {
							this.enemies[enemyId].animTick = 0;
						}

						++this.enemies[enemyId].animTick;
						if (this.enemies[enemyId].animTick == 1) {
							this.enemies[enemyId].frameX = 48;
							if (this.enemies[enemyId].type == 1) {
								this.enemies[enemyId].frameY = 0;
							}

							if (this.enemies[enemyId].type == 2) {
								this.enemies[enemyId].frameY = 32;
							}

							this.enemies[enemyId].y = GameTables.frameTables[this.level - 1][enemyId][1];
						}

						if (this.enemies[enemyId].animTick == 3) {
							this.enemies[enemyId].frameX = 96;
							if (this.enemies[enemyId].type == 1) {
								this.enemies[enemyId].frameY = 0;
							}

							if (this.enemies[enemyId].type == 2) {
								this.enemies[enemyId].frameY = 32;
							}

							this.enemies[enemyId].animTick = 0;
							this.enemies[enemyId].direction = 1;
							if (this.enemies[enemyId].health > 0
									&& this.enemies[enemyId].health < GameTables.frameTables[this.level - 1][enemyId][10]) {
								this.enemies[enemyId].state = 3;
								return;
							}

							this.enemies[enemyId].state = 1;
							return;
						}
				}
				break;
			case 3 :
				// The type 3 turn lasts 11 ticks, with a new frame every second tick. It always
				// returns to patrol and ignores the wound threshold.
				if (this.enemies[enemyId].animTick > 11) {
					this.enemies[enemyId].animTick = 0;
				}

				switch (this.enemies[enemyId].direction) {
					case 1 :
						++this.enemies[enemyId].animTick;
						if (this.enemies[enemyId].animTick == 1) {
							this.enemies[enemyId].frameX = 64;
							this.enemies[enemyId].frameY = 92;
						}

						if (this.enemies[enemyId].animTick == 3) {
							this.enemies[enemyId].frameX = 96;
							this.enemies[enemyId].frameY = 92;
						}

						if (this.enemies[enemyId].animTick == 5) {
							this.enemies[enemyId].frameX = 128;
							this.enemies[enemyId].frameY = 92;
						}

						if (this.enemies[enemyId].animTick == 7) {
							this.enemies[enemyId].frameX = 96;
							this.enemies[enemyId].frameY = 64;
						}

						if (this.enemies[enemyId].animTick == 9) {
							this.enemies[enemyId].frameX = 64;
							this.enemies[enemyId].frameY = 64;
						}

						if (this.enemies[enemyId].animTick == 11) {
							this.enemies[enemyId].frameX = 0;
							this.enemies[enemyId].frameY = 64;
							this.enemies[enemyId].direction = 2;
							this.enemies[enemyId].state = 1;
							this.enemies[enemyId].animTick = 0;
							return;
						}
						break;
					case 2 :
						++this.enemies[enemyId].animTick;
						if (this.enemies[enemyId].animTick == 1) {
							this.enemies[enemyId].frameX = 64;
							this.enemies[enemyId].frameY = 64;
						}

						if (this.enemies[enemyId].animTick == 3) {
							this.enemies[enemyId].frameX = 96;
							this.enemies[enemyId].frameY = 64;
						}

						if (this.enemies[enemyId].animTick == 5) {
							this.enemies[enemyId].frameX = 128;
							this.enemies[enemyId].frameY = 92;
						}

						if (this.enemies[enemyId].animTick == 7) {
							this.enemies[enemyId].frameX = 96;
							this.enemies[enemyId].frameY = 92;
						}

						if (this.enemies[enemyId].animTick == 9) {
							this.enemies[enemyId].frameX = 64;
							this.enemies[enemyId].frameY = 92;
						}

						if (this.enemies[enemyId].animTick == 11) {
							this.enemies[enemyId].frameX = 0;
							this.enemies[enemyId].frameY = 92;
							this.enemies[enemyId].direction = 1;
							this.enemies[enemyId].animTick = 0;
							this.enemies[enemyId].state = 1;
						}
				}
				break;
			case 5 :
			case 6 :
				// The turn for types 5 and 6 lasts 5 ticks.
				if (this.enemies[enemyId].animTick > 5) {
					this.enemies[enemyId].animTick = 0;
				}

				switch (this.enemies[enemyId].direction) {
					case 1 :
						++this.enemies[enemyId].animTick;
						if (this.enemies[enemyId].animTick == 1) {
							if (this.enemies[enemyId].type == 5) {
								this.enemies[enemyId].frameX = 94;
								this.enemies[enemyId].frameY = 120;
							}

							if (this.enemies[enemyId].type == 6) {
								this.enemies[enemyId].frameX = 64;
								this.enemies[enemyId].frameY = 136;
							}
						}

						if (this.enemies[enemyId].animTick == 5) {
							if (this.enemies[enemyId].type == 5) {
								this.enemies[enemyId].frameX = 64;
								this.enemies[enemyId].frameY = 120;
							}

							if (this.enemies[enemyId].type == 6) {
								this.enemies[enemyId].frameX = 90;
								this.enemies[enemyId].frameY = 136;
							}

							this.enemies[enemyId].animTick = 0;
							this.enemies[enemyId].direction = 2;
							this.enemies[enemyId].state = 1;
							return;
						}
						break;
					case 2 :
						++this.enemies[enemyId].animTick;
						if (this.enemies[enemyId].animTick == 1) {
							if (this.enemies[enemyId].type == 5) {
								this.enemies[enemyId].frameX = 94;
								this.enemies[enemyId].frameY = 120;
							}

							if (this.enemies[enemyId].type == 6) {
								this.enemies[enemyId].frameX = 64;
								this.enemies[enemyId].frameY = 136;
							}
						}

						if (this.enemies[enemyId].animTick == 5) {
							if (this.enemies[enemyId].type == 5) {
								this.enemies[enemyId].frameX = 64;
								this.enemies[enemyId].frameY = 120;
							}

							if (this.enemies[enemyId].type == 6) {
								this.enemies[enemyId].frameX = 90;
								this.enemies[enemyId].frameY = 136;
							}

							this.enemies[enemyId].animTick = 0;
							this.enemies[enemyId].direction = 1;
							this.enemies[enemyId].state = 1;
						}
				}
		}
	}

	private void animateSlide(byte enemyId) {
		switch (this.enemies[enemyId].type) {
			case 1 :
				this.enemies[enemyId].frameY = 0;
				break;
			case 2 :
				this.enemies[enemyId].frameY = 32;
		}

		if (this.enemies[enemyId].direction == 1) {
			++this.enemies[enemyId].animTick;
			switch (this.enemies[enemyId].animTick) {
				case 1 :
					this.enemies[enemyId].frameX = 96;
					// Steps 4 px off the lower limit on the first tick, so patrol's equality test
					// does not start another turn straight away.
					if (this.enemies[enemyId].x == GameTables.frameTables[this.level - 1][enemyId][8]) {
						this.enemies[enemyId].x += 4;
					}

					if (this.enemies[enemyId].type == 1) {
						this.enemies[enemyId].y = GameTables.frameTables[this.level - 1][enemyId][1];
					}
					break;
				case 4 :
					// One 4 px step per 8-tick cycle. A patrolling type 1 also rises 4 px here and
					// drops back to its row y on tick 8.
					this.enemies[enemyId].frameX = 72;
					this.enemies[enemyId].x += 4;
					if (this.enemies[enemyId].type == 1 && this.enemies[enemyId].state == 1) {
						this.enemies[enemyId].y -= 4;
					}
					break;
				case 8 :
					this.enemies[enemyId].animTick = 0;
					this.enemies[enemyId].frameX = 96;
					if (this.enemies[enemyId].type == 1) {
						this.enemies[enemyId].y = GameTables.frameTables[this.level - 1][enemyId][1];
					}
			}
		}

		if (this.enemies[enemyId].direction == 2) {
			++this.enemies[enemyId].animTick;
			switch (this.enemies[enemyId].animTick) {
				case 1 :
					this.enemies[enemyId].frameX = 0;
					// Steps 4 px off the upper limit, mirroring the move off the lower limit.
					if (this.enemies[enemyId].x == GameTables.frameTables[this.level - 1][enemyId][9]) {
						this.enemies[enemyId].x -= 4;
					}

					if (this.enemies[enemyId].type == 1) {
						this.enemies[enemyId].y = GameTables.frameTables[this.level - 1][enemyId][1];
					}
					break;
				case 4 :
					this.enemies[enemyId].frameX = 24;
					this.enemies[enemyId].x -= 4;
					if (this.enemies[enemyId].type == 1 && this.enemies[enemyId].state == 1) {
						this.enemies[enemyId].y -= 4;
					}
					break;
				case 8 :
					this.enemies[enemyId].animTick = 0;
					this.enemies[enemyId].frameX = 0;
					if (this.enemies[enemyId].type == 1) {
						this.enemies[enemyId].y = GameTables.frameTables[this.level - 1][enemyId][1];
					}
			}
		}
	}

	private void animateSpin(byte enemyId) {
		if (this.enemies[enemyId].direction == 1) {
			this.enemies[enemyId].frameY = 92;
			this.enemies[enemyId].x += 2;
		}

		if (this.enemies[enemyId].direction == 2) {
			this.enemies[enemyId].frameY = 64;
			this.enemies[enemyId].x -= 2;
		}

		// The frames cycle over 6 updates, but x changes by 2 px on every update whatever the
		// tick.
		++this.enemies[enemyId].animTick;
		switch (this.enemies[enemyId].animTick) {
			case 1 :
				this.enemies[enemyId].frameX = 0;
				return;
			case 3 :
				this.enemies[enemyId].frameX = 32;
				return;
			case 6 :
				this.enemies[enemyId].animTick = 0;
		}
	}

	private void animateBird(byte enemyId) {
		if (this.enemies[enemyId].type == 5) {
			this.enemies[enemyId].frameY = 120;
		}

		if (this.enemies[enemyId].type == 6) {
			this.enemies[enemyId].frameY = 136;
		}

		// Bird steps are clamped, so a limit that is off by an odd distance stops the bird without
		// turning it.
		if (this.enemies[enemyId].direction == 1
				&& this.enemies[enemyId].x < GameTables.frameTables[this.level - 1][enemyId][9]) {
			this.enemies[enemyId].x += 2;
		}

		if (this.enemies[enemyId].direction == 2
				&& this.enemies[enemyId].x > GameTables.frameTables[this.level - 1][enemyId][8]) {
			this.enemies[enemyId].x -= 2;
		}

		++this.enemies[enemyId].animTick;
		switch (this.enemies[enemyId].animTick) {
			case 1 :
				this.enemies[enemyId].frameX = 64;
				return;
			case 3 :
				if (this.enemies[enemyId].type == 5) {
					this.enemies[enemyId].frameX = 94;
				}

				if (this.enemies[enemyId].type == 6) {
					this.enemies[enemyId].frameX = 90;
					return;
				}
				break;
			case 6 :
				this.enemies[enemyId].frameX = 64;
				this.enemies[enemyId].animTick = 0;
		}
	}

	/**
	 * Moves the shot 4 px per update toward column 17 (direction 1) or column 16 (direction 2),
	 * and picks the shot frame from the time elapsed since shotStartTime.
	 */
	private void animateDying(byte enemyId) {
		if (!this.enemies[enemyId].shotTimerStarted && this.enemies[enemyId].shotDirection > 0) {
			this.enemies[enemyId].shotStartTime = System.currentTimeMillis();
			this.enemies[enemyId].shotTimerStarted = true;
		}

		switch (this.enemies[enemyId].shotDirection) {
			case 1 :
				if (this.enemies[enemyId].shotX < GameTables.frameTables[this.level - 1][enemyId][17]) {
					this.enemies[enemyId].shotX += 4;
				}

				if ((this.enemies[enemyId].type == 1 || this.enemies[enemyId].type == 2)
						&& this.enemies[enemyId].state != 4) {
					// Holds the firing frame (72 facing right, 24 facing left) unless the actor is
					// dying.
					this.enemies[enemyId].frameX = 72;
				}

				// At the limit the shot is disarmed. shotDirection 0 lets approachTarget or
				// waitThenAct rearm it, and shotY 280 keeps it past the 176 draw cutoff.
				if (this.enemies[enemyId].shotX >= GameTables.frameTables[this.level - 1][enemyId][17]) {
					this.enemies[enemyId].shotDirection = 0;
					this.enemies[enemyId].shotX = this.enemies[enemyId].x + 10;
					this.enemies[enemyId].shotTimerStarted = false;
					this.enemies[enemyId].shotY = 280;
					return;
				}

				// now is compared with System.currentTimeMillis values, so it must come from the
				// same clock. If now predates the timer start, the difference is not positive and
				// no frame is chosen yet.
				if (this.now - this.enemies[enemyId].shotStartTime > 0L) {
					if (this.enemies[enemyId].type == 1) {
						this.enemies[enemyId].shotFrameX = 0;
						this.enemies[enemyId].shotFrameY = 48;
						this.enemies[enemyId].shotY = this.enemies[enemyId].y;
					}

					if (this.enemies[enemyId].type == 2) {
						this.enemies[enemyId].shotFrameX = 56;
						this.enemies[enemyId].shotFrameY = 48;
					}

					if (this.enemies[enemyId].type == 4) {
						this.enemies[enemyId].shotFrameX = 16;
						this.enemies[enemyId].shotFrameY = 65;
					}
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 100L) {
					if (this.enemies[enemyId].type == 1) {
						this.enemies[enemyId].shotFrameX = 28;
						this.enemies[enemyId].shotFrameY = 48;
					}

					if (this.enemies[enemyId].type == 2) {
						this.enemies[enemyId].shotFrameX = 84;
						this.enemies[enemyId].shotFrameY = 48;
					}

					if (this.enemies[enemyId].type == 4) {
						this.enemies[enemyId].shotFrameX = 32;
						this.enemies[enemyId].shotFrameY = 65;
					}
				}

				// Types 1 and 2 clear the timer after 200 ms, so the next update restarts it and
				// their frames loop about every 200 ms. Type 4 runs five phases and loops at 400
				// ms.
				if (this.now - this.enemies[enemyId].shotStartTime > 200L) {
					if (this.enemies[enemyId].type == 1) {
						this.enemies[enemyId].shotFrameX = 0;
						this.enemies[enemyId].shotFrameY = 48;
						this.enemies[enemyId].shotTimerStarted = false;
					}

					if (this.enemies[enemyId].type == 2) {
						this.enemies[enemyId].shotFrameX = 56;
						this.enemies[enemyId].shotFrameY = 48;
						this.enemies[enemyId].shotTimerStarted = false;
					}

					if (this.enemies[enemyId].type == 4) {
						this.enemies[enemyId].shotFrameX = 48;
						this.enemies[enemyId].shotFrameY = 65;
					}
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 300L && this.enemies[enemyId].type == 4) {
					this.enemies[enemyId].shotFrameX = 64;
					this.enemies[enemyId].shotFrameY = 65;
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 400L && this.enemies[enemyId].type == 4) {
					this.enemies[enemyId].shotFrameX = 16;
					this.enemies[enemyId].shotFrameY = 65;
					this.enemies[enemyId].shotTimerStarted = false;
					return;
				}
				break;
			case 2 :
				if (this.enemies[enemyId].shotX > GameTables.frameTables[this.level - 1][enemyId][16]) {
					this.enemies[enemyId].shotX -= 4;
				}

				if ((this.enemies[enemyId].type == 1 || this.enemies[enemyId].type == 2)
						&& this.enemies[enemyId].state != 4) {
					this.enemies[enemyId].frameX = 24;
				}

				if (this.enemies[enemyId].shotX <= GameTables.frameTables[this.level - 1][enemyId][16]) {
					this.enemies[enemyId].shotDirection = 0;
					this.enemies[enemyId].shotX = this.enemies[enemyId].x;
					this.enemies[enemyId].shotTimerStarted = false;
					this.enemies[enemyId].shotY = 280;
					return;
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 0L) {
					if (this.enemies[enemyId].type == 1) {
						this.enemies[enemyId].shotFrameX = 0;
						this.enemies[enemyId].shotFrameY = 40;
						this.enemies[enemyId].shotY = this.enemies[enemyId].y;
					}

					if (this.enemies[enemyId].type == 2) {
						this.enemies[enemyId].shotFrameX = 56;
						this.enemies[enemyId].shotFrameY = 40;
					}

					if (this.enemies[enemyId].type == 4) {
						this.enemies[enemyId].shotFrameX = 16;
						this.enemies[enemyId].shotFrameY = 65;
					}
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 100L) {
					if (this.enemies[enemyId].type == 1) {
						this.enemies[enemyId].shotFrameX = 28;
						this.enemies[enemyId].shotFrameY = 40;
					}

					if (this.enemies[enemyId].type == 2) {
						this.enemies[enemyId].shotFrameX = 84;
						this.enemies[enemyId].shotFrameY = 40;
					}

					if (this.enemies[enemyId].type == 4) {
						this.enemies[enemyId].shotFrameX = 32;
						this.enemies[enemyId].shotFrameY = 65;
					}
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 200L) {
					if (this.enemies[enemyId].type == 1) {
						this.enemies[enemyId].shotFrameX = 0;
						this.enemies[enemyId].shotFrameY = 40;
						this.enemies[enemyId].shotTimerStarted = false;
					}

					if (this.enemies[enemyId].type == 2) {
						this.enemies[enemyId].shotFrameX = 56;
						this.enemies[enemyId].shotFrameY = 40;
						this.enemies[enemyId].shotTimerStarted = false;
					}

					if (this.enemies[enemyId].type == 4) {
						this.enemies[enemyId].shotFrameX = 48;
						this.enemies[enemyId].shotFrameY = 65;
					}
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 300L && this.enemies[enemyId].type == 4) {
					this.enemies[enemyId].shotFrameX = 64;
					this.enemies[enemyId].shotFrameY = 65;
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 400L && this.enemies[enemyId].type == 4) {
					this.enemies[enemyId].shotFrameX = 16;
					this.enemies[enemyId].shotFrameY = 65;
					this.enemies[enemyId].shotTimerStarted = false;
				}
		}
	}

	// Acts on the player while on the same row; otherwise falls back to patrolling.
	private void approachTarget(byte enemyId) {
		if (this.enemies[enemyId].y > this.posY + this.heightOffset + 8
				|| this.enemies[enemyId].y < this.posY + this.heightOffset + 1 - this.enemies[enemyId].height) {
			// Clearing the action timer makes the next approach start timing afresh.
			this.enemies[enemyId].state = 1;
			this.enemies[enemyId].animTick = 0;
			this.enemies[enemyId].actionTimerStarted = false;
			return;
		}

		// The shot is re-placed only when none is in flight, so a moving shot is never pulled
		// back.
		if (this.enemies[enemyId].shotDirection == 0) {
			if (this.enemies[enemyId].direction == 1) {
				this.enemies[enemyId].shotX = this.enemies[enemyId].x + 10;
			}

			if (this.enemies[enemyId].direction == 2) {
				this.enemies[enemyId].shotX = this.enemies[enemyId].x - 8;
			}

			this.enemies[enemyId].shotY = 280;
		}

		// When x equals posX, the current facing is kept.
		if (this.enemies[enemyId].x > this.posX) {
			this.enemies[enemyId].animTick = 0;
			this.enemies[enemyId].direction = 2;
		}

		if (this.enemies[enemyId].x < this.posX) {
			this.enemies[enemyId].animTick = 0;
			this.enemies[enemyId].direction = 1;
		}

		// Type 1 has no break and also runs case 2. Its shotY therefore ends as the column 1 row
		// y, not the raised y.
		switch (this.enemies[enemyId].type) {
			case 1 :
				this.enemies[enemyId].shotY = this.enemies[enemyId].y;
				this.enemies[enemyId].y = GameTables.frameTables[this.level - 1][enemyId][1];
				if (this.enemies[enemyId].shotDirection == 0 && this.enemies[enemyId].direction == 1) {
					this.enemies[enemyId].shotDirection = 1;
				}

				if (this.enemies[enemyId].shotDirection == 0 && this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].shotDirection = 2;
				}
			case 2 :
				this.enemies[enemyId].shotY = this.enemies[enemyId].y;
				if (this.enemies[enemyId].shotDirection == 0 && this.enemies[enemyId].direction == 1) {
					this.enemies[enemyId].shotDirection = 1;
				}

				if (this.enemies[enemyId].shotDirection == 0 && this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].shotDirection = 2;
				}
				break;
			case 3 :
			case 5 :
			case 6 :
				if (this.enemies[enemyId].type == 5 || this.enemies[enemyId].type == 6) {
					this.enemies[enemyId].frameX = 64;
				}

				if (this.enemies[enemyId].direction == 1) {
					// Closes in 2 px steps until its right edge reaches posX + 12 or a patrol
					// limit, then patrols. For example, with width 32 and posX 40, moving right
					// stops once x reaches 20.
					if (this.enemies[enemyId].x + this.enemies[enemyId].width < this.posX + 12
							&& this.enemies[enemyId].x < GameTables.frameTables[this.level - 1][enemyId][9]) {
						this.enemies[enemyId].x += 2;
					} else {
						this.enemies[enemyId].state = 1;
					}
				}

				if (this.enemies[enemyId].direction == 2) {
					if (this.enemies[enemyId].x + this.enemies[enemyId].width > this.posX + 12
							&& this.enemies[enemyId].x > GameTables.frameTables[this.level - 1][enemyId][8]) {
						this.enemies[enemyId].x -= 2;
					} else {
						this.enemies[enemyId].state = 1;
					}
				}
		}
	}

	/**
	 * Attack cycle for type 4. It fires once more than column 18 ms have passed, returns to frame
	 * 0 after column 18 + 200 ms, and clears the timer so the cycle restarts. With column 18 at
	 * 1000, it fires after 1000 ms and resets after 1200 ms.
	 */
	private void waitThenAct(byte enemyId) {
		if (this.enemies[enemyId].health <= 0) {
			this.enemies[enemyId].actionTimerStarted = false;
			this.enemies[enemyId].state = 4;
		} else {
			if (this.enemies[enemyId].shotDirection == 0) {
				if (this.enemies[enemyId].direction == 1) {
					// The shot spawns at x + 31 when facing right and x - 8 when facing left, and
					// stays parked until fired.
					this.enemies[enemyId].shotX = this.enemies[enemyId].x + 31;
				}

				if (this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].shotX = this.enemies[enemyId].x - 8;
				}

				this.enemies[enemyId].shotY = 280;
			}

			if (!this.enemies[enemyId].actionTimerStarted) {
				this.enemies[enemyId].actionStartTime = System.currentTimeMillis();
				this.enemies[enemyId].actionTimerStarted = true;
			}

			this.enemies[enemyId].frameY = GameTables.frameTables[this.level - 1][enemyId][3];
			if (this.now - this.enemies[enemyId].actionStartTime > 0L) {
				this.enemies[enemyId].frameX = 0;
			}

			// This repeats on every update inside the firing window, keeping shotY on the actor's
			// y until the cycle resets.
			if (this.now - this.enemies[enemyId].actionStartTime > GameTables.frameTables[this.level - 1][enemyId][18]) {
				this.enemies[enemyId].frameX = 32;
				this.enemies[enemyId].shotY = this.enemies[enemyId].y;
				if (this.enemies[enemyId].direction == 1) {
					this.enemies[enemyId].shotDirection = 1;
				}

				if (this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].shotDirection = 2;
				}
			}

			try {
				if (this.now - this.enemies[enemyId].actionStartTime > GameTables.frameTables[this.level - 1][enemyId][18] + 200) {
					this.enemies[enemyId].frameX = 0;
					this.enemies[enemyId].actionTimerStarted = false;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println("ArrayIndexOutOfBoundsException");
			}
		}
	}

}
