import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen implements Screen
	{
	private Image cellImage = null;
	private Image cellImage2 = null;
	private Image carImage = null;
	private Image backgroundImage = null;
	private RecordStore cellStore;
	private RecordStore moneyStore;
	private String cellStoreName = "Cell";
	private String moneyStoreName = "money";
	private int frameDelay = 30;
	/**
	 * Every table lookup uses level - 1, so level must be at least 1.
	 */
	private byte level = 1;

	private byte fallen = 0;

	private Actor[] enemies = new Actor[2]; //敌人
	private Enemy[] enemies2 = new Enemy[4];
	private int[] values = new int[15];

	private long now = 0, lastTime = 0;

	public static byte mode = -1;

	private byte direction = 1;
	private boolean inputPending = false, paused = false, active, deathTracked, loaded2;
	private byte actionType = 0;
	// 动画相关的变量
	private byte actionState = 0;
	private byte climbState = 0;
	private int airStart = 176;
	private byte lives = 3;
	private byte hints = 3;
	public int areaWidth = 105;
	public int areaHeight = 62;
	private int playerX = 0;
	private int posY = 40;

	private int jumpTimer = 0;
	private int playerSrcY = 0;
	private boolean holding = false;
	private int gauge = 0, slideW = 0, slideX = 0, heightOffset = 0;
	private int handX = 0, clipWidth = 176;
	private boolean grabbed = false;
	private byte actionTimer = 0;
	private byte ridePhase = 1;
	private byte busyTimer = 0;

	private boolean hidden = false;
	private byte deathTimer = 0;
	public byte bonusCount = 0;

	// 分两段移动玩家：先移到 midX/bottomY，再按朝向移到右侧或左侧的落点
	private void rideLift(int leftX, int leftY, int midX, int bottomY, int rightX, int rightY)
		{
		if (ridePhase == 1)
			{
			if (playerX < midX)
				playerX += 2;
			if (playerX > midX)
				playerX -= 2;
			if (posY < bottomY)
				posY += 16;
			// The clamp applies only while ticks is 0. Once the steps below have moved posY to
			// bottomY + 3 or bottomY + 9, it must not pull posY back to bottomY.
			if (posY >= bottomY && enemies2[0].ticks == 0)
				posY = bottomY;
			// These three checks run one after another in a single call, so a step that moves posY
			// falls into the next block on the same frame. Across four frames ticks goes 1, then 2
			// and 3, then 4 and 5, then 6.
			if (posY == bottomY)
				{
				enemies2[0].ticks++;
				if (enemies2[0].ticks == 2)
					{
					posY = bottomY + 3;
					enemies2[0].y = 116;
					enemies2[0].height = 4;
					}
				}
			if (posY == bottomY + 3)
				{
				enemies2[0].ticks++;
				if (enemies2[0].ticks == 4)
					{
					posY = bottomY + 9;
					enemies2[0].y = 120;
					enemies2[0].height = 7;
					}
				}
			if (posY == bottomY + 9)
				{
				enemies2[0].ticks++;
				if (enemies2[0].ticks == 6)
					ridePhase = 2;
				}
			}
		// This is not an else, so phase 2 starts moving on the same call that set ridePhase to 2.
		if (ridePhase == 2)
			{
			if (direction == 1)
				{
				if (playerX < rightX && direction == 1)
					playerX += 2;
				if (posY > rightY && direction == 1)
					{
					enemies2[0].x = GameTables.liftTables[level - 1][0][1] - 7;
					enemies2[0].srcX = 48;
					enemies2[0].y = 113;
					enemies2[0].height = 7;
					posY -= 16;
					}
				// posY only drops by 16 while it is above rightY + 20. So when this snap fires
				// posY is at least rightY + 5, and the player never passes below the landing
				// first.
				if (posY <= rightY + 20)
					{
					playerX = rightX;
					posY = rightY;
					enemies2[0].srcX = 0;
					enemies2[0].y = 113;
					enemies2[0].height = 3;
					enemies2[0].x = GameTables.liftTables[level - 1][0][1];
					ridePhase = 1;
					actionState = 0;
					enemies2[0].ticks = 0;
					}
				}
			if (direction == 2)
				{
				if (playerX > leftX && direction == 2)
					playerX -= 2;
				if (posY > leftY && direction == 2)
					{
					enemies2[0].x = GameTables.liftTables[level - 1][0][1] - 7;
					enemies2[0].srcX = 48;
					enemies2[0].y = 113;
					enemies2[0].height = 7;
					posY -= 16;
					}
				if (posY <= leftY + 20)
					{
					playerX = leftX;
					posY = leftY;
					enemies2[0].srcX = 0;
					enemies2[0].y = 113;
					enemies2[0].height = 3;
					enemies2[0].x = GameTables.liftTables[level - 1][0][1];
					ridePhase = 1;
					actionState = 0;
					enemies2[0].ticks = 0;
					}
				}
			}
		}

	private void setIdleFrame()
		{
		if (actionTimer != 0)
			actionTimer = 0;
		if (busyTimer != 0)
			busyTimer = 0;

		// Direction 1 uses rows 0 and 400, direction 2 uses rows 40 and 440; the higher row is
		// used while holding. Other direction values leave the frame unchanged.
		switch (direction)
			{
			case 2:
				if (holding)
					{
					jumpTimer = 0;
					playerSrcY = 440;
					}
				else
					{
					jumpTimer = 0;
					playerSrcY = 40;
					}
				break;

			case 1:
				if (holding)
					{
					jumpTimer = 0;
					playerSrcY = 400;
					}
				else
					{
					jumpTimer = 0;
					playerSrcY = 0;
					}
				break;
			default:
				break;
			}
		}

	private void animateTurn()
		{
		// The turn takes three frames: the first shows nothing new, the second shows row 200, and
		// the third flips direction.
		if (actionTimer == 0)
			actionTimer = 3;
		actionTimer--;

		switch (actionTimer)
			{
			case 1:
				if (!holding)
					jumpTimer = 72;
				if (holding)
					jumpTimer = 96;
				playerSrcY = 200;
				break;

			case 0:
				switch (direction)
					{
					case 1:
						direction = 2;
						if (inputPending)
							actionState = 3;
						else
							actionState = 0;
						break;

					case 2:
						direction = 1;
						if (inputPending)
							actionState = 3;
						else
							actionState = 0;
						break;
					default:
						break;
					}
				break;
			default:
				break;
			}
		}

	private void animateFlip()
		{
		if (actionTimer == 0)
			actionTimer = 3;
		actionTimer--;
		switch (actionTimer)
			{
			case 1:
				jumpTimer = 72;
				playerSrcY = 480;
				break;

			case 0:
				switch (direction)
					{
					case 1:
						direction = 2;
						if (inputPending)
							actionState = 16;
						else
							actionState = 14;
						break;

					case 2:
						direction = 1;
						if (inputPending)
							actionState = 16;
						else
							actionState = 14;
						break;
					default:
						break;
					}
				break;
			default:
				break;
			}
		}

	private void setWalkFrame()
		{
		jumpTimer = 48;
		switch (direction)
			{
			case 2:
				playerSrcY = 280;
				break;
			case 1:
				playerSrcY = 240;
				break;
			default:
				break;
			}
		}

	private void animateStep()
		{
		int stepDx = 0;
		switch (direction)
			{
			case 2:
				if (holding)
					playerSrcY = 440;
				else
					playerSrcY = 40;
				stepDx = -2;
				break;

			case 1:
				if (holding)
					playerSrcY = 400;
				else
					playerSrcY = 0;
				stepDx = 2;
				break;
			default:
				break;
			}
		// A step takes four frames at 2 px each, 8 px in total. x moves on every frame, including
		// the one that loads the timer.
		if (actionTimer == 0)
			actionTimer = 4;
		playerX += stepDx;

		if (actionTimer > 0)
			actionTimer--;
		switch (actionTimer)
			{
			case 1:
				jumpTimer = 24;
				break;

			case 2:
				jumpTimer = 48;
				break;

			case 3:
				jumpTimer = 24;
				break;

			case 0:
				// With input still pending the walk continues in state 4. While holding, it
				// returns to state 3 on the idle frame instead.
				if (inputPending)
					if (!holding)
						actionState = 4;
					else
						{
						jumpTimer = 0;
						actionState = 3;
						}
				else
					{
					jumpTimer = 0;
					actionState = 0;
					}
				break;
			default:
				break;
			}
		}

	private void animateRun()
		{

		int dx = 0;
		switch (direction)
			{
			case 2:
				dx = -8;
				playerSrcY = 360;
				break;

			case 1:
				dx = 8;
				playerSrcY = 320;
				break;
			default:
				break;
			}
		// A hop spans four moving frames. posY changes by -6, -4, +4, +6 (net 0), and x moves 4 ×
		// 8 = 32 px.
		if (actionTimer == 0 && actionState != 6)
			actionTimer = 5;
		actionTimer--;
		switch (actionTimer)
			{
			case 5:
				jumpTimer = 24;
				break;

			case 4:
				jumpTimer = 24;
				break;

			case 3:
				playerX += dx;
				posY -= 6;
				jumpTimer = 48;
				break;

			case 2:
				playerX += dx;
				posY -= 4;
				jumpTimer = 72;
				break;

			case 1:
				playerX += dx;
				posY += 4;
				jumpTimer = 96;
				break;

			case 0:
				playerX += dx;
				posY += 6;
				actionState = 0;
				break;
			default:
				break;
			}
		}

	private void animateSlide()
		{
		int dx = 0;
		switch (direction)
			{
			case 2:
				dx = -4;
				playerSrcY = 200;
				break;

			case 1:
				dx = 4;
				playerSrcY = 160;
				break;
			default:
				break;
			}
		// A slide is two frames of 4 px each. It repeats while input stays pending.
		if (actionTimer == 0)
			actionTimer = 2;
		if (actionTimer > 0)
			actionTimer--;
		switch (actionTimer)
			{
			case 1:
				jumpTimer = 0;
				playerX += dx;
				break;

			case 0:
				jumpTimer = 24;
				playerX += dx;
				if (!inputPending)
					actionState = 0;
				break;
			default:
				break;
			}
		}

	private void moveUpTo(int targetY)
		{
		// posY grows by 16 per frame until it reaches targetY. It then holds there while
		// secondaryState counts to 3 before returning to idle.
		busyTimer = 0;
		actionTimer = 0;
		if (posY < targetY)
			{
			jumpTimer = 96;
			switch (direction)
				{
				case 1:
					playerSrcY = 320;
					break;
				case 2:
					playerSrcY = 360;
					break;
				default:
					break;
				}
			posY += 16;
			}
		else
			{
			posY = targetY;
			jumpTimer = 120;
			secondaryState++;
			if (secondaryState == 3)
				{
				secondaryState = 0;
				if (posY <= 160)
					actionState = 0;
				}
			}
		// This runs after the steps above and overrides them. Any posY above 155 becomes 168, with
		// lives 0 and actionState 13, even on a frame that just set state 0.
		if (posY > 155)
			{
			posY = 168;
			actionTimer = 0;
			lives = 0;
			actionState = 13;
			}
		}

	private byte secondaryState = 0;

	private void setState(int newX, int newY, int newJump, int newSrcY)
		{
		playerX = newX;
		posY = newY;
		jumpTimer = newJump;
		playerSrcY = newSrcY;
		active = false;
		}

	private void animateAttack(int baseX, int baseY, boolean holdNow)
		{
		int dx = 0;
		int nextSrcY = 0;
		// dx has the opposite sign to the facing direction, so the player is pushed back while
		// rising from baseY + 26 to baseY.
		switch (direction)
			{
			case 2:
				dx = 4;
				playerSrcY = 120;
				if (holdNow)
					{
					// holding is set at once, but the row chosen with it is only applied on the
					// last frame.
					holding = true;
					nextSrcY = 440;
					}
				else
					nextSrcY = 40;
				break;
			case 1:
				dx = -4;
				playerSrcY = 80;
				if (holdNow)
					{
					holding = true;
					nextSrcY = 400;
					}
				else
					nextSrcY = 0;
				break;
			default:
				break;
			}

		if (actionTimer == 0)
			actionTimer = 5;
		actionTimer--;
		switch (actionTimer)

			{
			case 4:
				posY = baseY + 26;
				jumpTimer = 48;
				break;
			case 3:
				posY = baseY + 26;
				playerX = baseX + dx;
				jumpTimer = 72;
				break;
			case 2:
				posY = baseY + 16;
				playerX = baseX + dx;
				jumpTimer = 96;
				break;
			case 1:
				posY = baseY;
				playerX = baseX + dx;
				jumpTimer = 120;
				break;
			case 0:
				playerX = baseX;
				posY = baseY;
				jumpTimer = 0;
				playerSrcY = nextSrcY;
				active = false;
				actionState = 0;
				break;
			default:
				break;
			}
		}

	private void animateRetreat(int dx, int dy, int baseX, int baseY)
		{
		actionTimer = 0;
		int toSrcY = 0;
		int startSrcY = 0;

		switch (direction)
			{
			case 2:
				toSrcY = 280;
				startSrcY = 120;
				break;

			case 1:
				toSrcY = 240;
				startSrcY = 80;
				break;
			default:
				break;
			}

		if (busyTimer == 0)
			busyTimer = 6;
		busyTimer--;

		// The dx/dy offset is applied once at busyTimer 2. At 0, x and y snap back to baseX and
		// baseY, and the state becomes 7.
		switch (busyTimer)
			{
			case 5:
				jumpTimer = 0;
				playerSrcY = toSrcY;
				break;

			case 2:
				jumpTimer = 24;
				playerSrcY = toSrcY;
				playerX += dx;
				posY += dy;
				break;

			case 0:
				jumpTimer = 24;
				playerSrcY = startSrcY;
				playerX = baseX;
				posY = baseY;
				active = false;
				actionState = 7;
				break;
			default:
				break;
			}
		}

	private void animateSwing(int dy)
		{
		actionTimer = 0;
		int swingDx = 0;
		switch (direction)
			{
			case 2:
				swingDx = -8;
				playerSrcY = 280;
				break;
			case 1:
				swingDx = 8;
				playerSrcY = 240;
				break;
			default:
				break;
			}
		if (busyTimer == 0)
			{
			jumpTimer = 0;
			busyTimer = 6;
			}
		busyTimer--;
		// x moves +8 three times, then back 8 once, a net 16 px in the facing direction. dy is
		// applied once.
		switch (busyTimer)
			{
			case 5:
				jumpTimer = 0;
				break;

			case 4:
				playerX += swingDx;
				posY += dy;
				jumpTimer = 24;
				break;

			case 3:
				playerX += swingDx;
				jumpTimer = 48;
				break;

			case 2:
				playerX += swingDx;
				jumpTimer = 72;
				break;

			case 1:
				playerX -= swingDx;
				jumpTimer = 48;
				break;

			case 0:
				actionState = 14;
				break;
			default:
				break;
			}
		}

	private void updateAttack(int baseY, boolean grab)
		{
		// -5 means no target was found. In that case the hand falls back to the baseY argument.
		int handTarget = -5;
		// The first frame picks the idle row and heightOffset: 28 when holding, otherwise 16.
		// actionTimer 7 then runs the reach over seven frames, 6 down to 0.
		if (actionTimer == 0)
			{
			switch (direction)
				{
				case 1:
					if (!holding)
						{
						playerSrcY = 0;
						heightOffset = 16;
						}
					else
						{
						playerSrcY = 400;
						heightOffset = 28;
						}
					break;
				case 2:
					// hidden makes gauge start at 24 only once per reach. It is cleared on the
					// last frame.
					if (!hidden)
						{
						gauge = 24;
						hidden = true;
						}
					if (!holding)
						{
						playerSrcY = 40;
						heightOffset = 16;
						}
					else
						{
						playerSrcY = 440;
						heightOffset = 28;
						}
					break;
				default:
					break;
				}
			actionTimer = 7;
			}

		if (grab)
			for (byte idx = 0; idx < GameTables.typeFlags[level - 1]; idx++)
				{
				// Only enemies in front of the player and partly inside the 176-wide screen count.
				// The last match in index order sets the target.
				if (direction == 1 && enemies[idx].y < posY + heightOffset + 3
						&& enemies[idx].y + enemies[idx].height > posY + heightOffset + 1
						&& enemies[idx].x > playerX
						&& enemies[idx].x + enemies[idx].width > 0 && enemies[idx].x < 176)
					{
					grabbed = grab;
					handTarget = enemies[idx].x + (enemies[idx].width >> 1);
					}
				if (direction == 2 && enemies[idx].y < posY + heightOffset + 3
						&& enemies[idx].y + enemies[idx].height > posY + heightOffset + 1
						&& enemies[idx].x < playerX
						&& enemies[idx].x + enemies[idx].width > 0 && enemies[idx].x < 176)
					{
					grabbed = grab;
					handTarget = enemies[idx].x + (enemies[idx].width >> 1);
					}
				}
		else
			handTarget = baseY;

		if (handTarget == -5)
			{
			grabbed = false;
			handTarget = baseY;
			}

		switch (direction)
			{
			case 1:
				slideX = playerX + 23;
				slideW = handTarget - playerX - 23;
				// Facing 1, gauge rises from 0 by 4 per frame up to 152. Facing 2, it falls from
				// 24 to 0 in six frames.
				if (gauge < 152)
					gauge += 4;
				handX = handTarget - 12;
				break;
			case 2:
				slideX = handTarget;
				slideW = playerX - handTarget + 1;
				if (gauge > 0)
					gauge -= 4;
				handX = handTarget - 12;
				break;
			default:
				break;
			}

		actionTimer--;
		switch (actionTimer)
			{
			case 6:
				jumpTimer = 72;
				clipWidth = 112;
				break;

			case 3:
				jumpTimer = 96;
				clipWidth = 136;
				break;

			case 1:
				jumpTimer = 120;
				break;

			case 0:
				jumpTimer = 0;
				actionState = 0;
				actionTimer = 0;
				slideW = 0;
				gauge = 0;
				clipWidth = 112;

				for (byte idx = 0; idx < GameTables.typeFlags[level - 1]; idx++)
					{
					// Damage uses a wider band (+8) than the grab scan (+3). Each enemy in front
					// with hits left loses exactly one, and only when grab is true.
					if (enemies[idx].hits > 0 && enemies[idx].y < posY + heightOffset + 8
							&& enemies[idx].y > posY + heightOffset + 1 - enemies[idx].height
							&& enemies[idx].x + enemies[idx].width > 0
							&& enemies[idx].x < 176 && grab
							&& (enemies[idx].x > playerX && direction == 1
									|| enemies[idx].x < playerX && direction == 2))
						enemies[idx].hits--;
					}

				grabbed = false;
				hidden = false;
				break;
			default:
				break;

			}
		}

	private void animateDash()
		{
		int runSrcY = 0, dashSrcY = 0, dashDx = 0;

		switch (direction)
			{
			case 2:
				runSrcY = 280;
				dashSrcY = 360;
				dashDx = -10;
				break;
			case 1:
				runSrcY = 240;
				dashSrcY = 320;
				dashDx = 10;
				break;
			default:
				break;
			}

		if (actionTimer == 0)
			actionTimer = 6;
		actionTimer--;

		// The first frame (timer 5) has no case. The 16 px rise and dashDx are reversed on the
		// next frame, so the position ends unchanged.
		switch (actionTimer)
			{
			case 4:
				jumpTimer = 0;
				playerSrcY = runSrcY;
				break;

			case 3:
				jumpTimer = 48;
				playerSrcY = runSrcY;
				posY -= 16;
				playerX += dashDx;
				break;

			case 2:
				jumpTimer = 48;
				playerSrcY = runSrcY;
				posY += 16;
				playerX -= dashDx;
				break;

			case 1:
				jumpTimer = 120;
				playerSrcY = dashSrcY;
				break;

			case 0:
				jumpTimer = 120;
				playerSrcY = dashSrcY;
				actionState = 0;
				break;
			default:
				break;
			}
		}

	private void landAt(int newX)
		{
		jumpTimer = 96;
		playerSrcY = 160;
		playerX = newX;
		if (actionType == 1)
			actionType = 0;
		// actionType 2 also drops the player 32 px; both types are cleared.
		if (actionType == 2)
			{
			actionType = 0;
			posY += 32;
			}
		actionState = 12;
		}

	private void updateClimb(int ladderTop, int ladderBottom, int ladderX)
		{

		holding = false;
		playerSrcY = 160;
		if (posY >= ladderBottom && climbState == 2)
			{
			climbState = 0;
			posY = ladderBottom;
			actionTimer = 0;
			actionState = 0;
			}

		// At the top, x snaps to ladderX and posY goes 32 above ladderTop.
		if (posY <= ladderTop && climbState == 1)
			{
			climbState = 0;
			playerX = ladderX;
			posY = ladderTop - 32;
			actionTimer = 0;
			actionState = 0;
			}
		// One climb cycle moves 5 + 6 + 5 = 16 px, upward for climbState 1 and downward for 2.
		int stepA = 0, stepB = 0;
		if (climbState == 1)
			{
			stepA = -5;
			stepB = -6;
			}
		if (climbState == 2)
			{
			stepA = 5;
			stepB = 6;
			}

		// A cycle starts only while input is pending. Once started, it finishes even if input is
		// released.
		if (actionTimer == 0 && climbState > 0 && inputPending)
			actionTimer = 8;
		if (actionTimer > 0)
			actionTimer--;

		switch (actionTimer)
			{
			case 6:
				jumpTimer = 72;
				posY += stepA;
				break;

			case 3:
				jumpTimer = 96;
				posY += stepB;
				break;

			case 1:
				posY += stepA;
				jumpTimer = 120;
				break;
			default:
				break;
			}
		}

	private void animateLadder(int minX, int maxX)
		{

		switch (direction)
			{
			case 2:
				playerSrcY = 280;
				break;
			case 1:
				playerSrcY = 240;
				break;
			default:
				break;
			}

		if (busyTimer == 0 && inputPending)
			busyTimer = 5;
		if (busyTimer > 0)
			busyTimer--;

		switch (busyTimer)
			{
			case 3:
				jumpTimer = 96;
				// Each five-frame cycle moves 8 px, and only while x is still inside minX..maxX.
				if (playerX < maxX && direction == 1)
					playerX += 8;
				if (playerX > minX && direction == 2)
					playerX -= 8;
				break;

			case 1:
				jumpTimer = 48;
				break;

			case 0:
				if (inputPending)
					actionState = 16;
				else
					actionState = 14;
				break;
			default:
				break;
			}
		}

	private long blinkStartTime = 0;
	private boolean blinkOn = false, hitFlag = false;

	// 受伤闪烁：约 1050 毫秒后结束，并扣减一次 lives
	private void updateBlink()
		{
		// loaded2 latches the start time on the first call. The end branch clears it, so the next
		// hit starts a fresh timer. The start comes from System.currentTimeMillis while the
		// windows compare now, so now must use the same clock.
		if (!loaded2)
			{
			blinkStartTime = System.currentTimeMillis();
			loaded2 = true;
			}
		// Windows are 150 ms each, alternating on and off. At an exact boundary such as 150 no
		// condition matches, and blinkOn keeps its last value.
		if (now - blinkStartTime > 0 && now - blinkStartTime < 150)
			blinkOn = true;

		if (now - blinkStartTime > 150 && now - blinkStartTime < 300)
			blinkOn = false;

		if (now - blinkStartTime > 300 && now - blinkStartTime < 450)
			blinkOn = true;

		if (now - blinkStartTime > 450 && now - blinkStartTime < 600)
			blinkOn = false;

		if (now - blinkStartTime > 600 && now - blinkStartTime < 750)
			blinkOn = true;

		if (now - blinkStartTime > 750 && now - blinkStartTime < 900)
			blinkOn = false;

		if (now - blinkStartTime > 900 && now - blinkStartTime < 1050)
			blinkOn = true;

		if (now - blinkStartTime > 1050)
			{
			if (lives > 0)
				lives--;
			blinkOn = false;
			hitFlag = false;
			loaded2 = false;
			}
		}

	private void checkCollisions()
		{
		int insetX = 0, insetY = 0;
		for (byte idx = 0; idx < GameTables.typeFlags[level - 1]; idx++)
			{
			switch (enemies[idx].kind)
				{
				// The insets are not reset for each enemy. A kind outside 1 to 6 keeps the
				// previous enemy's insets, or 0 for the first enemy.
				case 1:
				case 2:
					insetX = 10;
					insetY = 0;
					break;
				case 3:
					insetX = 10;
					insetY = 10;
					break;
				case 4:
				case 5:
				case 6:
					insetX = 5;
					insetY = 0;
					break;
				default:
					break;
				}

			// The player box is 24 wide and spans posY + 7 to posY + 40. The enemy box is shrunk
			// by the per-kind insets, and enemies in state 0 or 4 never touch.
			if (playerX < enemies[idx].x + enemies[idx].width - insetX && playerX + 24 > enemies[idx].x + insetX
					&& posY + 7 < enemies[idx].y + enemies[idx].height - insetY
					&& posY + 40 > enemies[idx].y + insetY && enemies[idx].state != 4 && enemies[idx].state != 0)
				{
				// Kinds 5 and 6 only start the blink; any other kind clears lives at once.
				if (enemies[idx].kind != 5 && enemies[idx].kind != 6)
					lives = 0;
				if ((enemies[idx].kind == 5 || enemies[idx].kind == 6) && lives > 0)
					hitFlag = true;
				}

			// loadEnemies parks hitY at 280, so this box can only meet the player while posY is
			// above 245.
			if (playerX + 24 > enemies[idx].hitX + 5 && playerX < enemies[idx].hitX + 25
					&& posY + 7 < enemies[idx].hitY + 7 && posY + 35 > enemies[idx].hitY)
				{
				// Holding shields the player from this box, except against kind 4. On level 9 the
				// shield also fails when the player is more than 48 px right of the enemy's x.
				if (level != 9 && enemies[idx].kind != 4 && !holding && lives > 0)
					hitFlag = true;
				if (enemies[idx].kind == 4 && lives > 0)
					hitFlag = true;
				if (level == 9)
					{
					if (playerX - enemies[idx].x <= 48)
						{
						if (!holding && lives > 0)
							hitFlag = true;
						}
					else
						{
						if (lives > 0)
							hitFlag = true;
						}
					}
				}
			}
		}

	private void updateDeath()
		{
		switch (direction)
			{
			case 2:
				playerSrcY = 520;
				break;
			case 1:
				playerSrcY = 480;
				break;
			default:
				break;
			}

		// The sequence lasts 26 frames. The first decrement lands on 25, so lives is cleared on
		// the first frame.
		if (deathTimer == 0)
			deathTimer = 26;
		deathTimer--;

		switch (deathTimer)
			{
			case 25:
				lives = 0;
				jumpTimer = 0;
				break;

			case 20:
				jumpTimer = 24;
				break;

			case 15:
				jumpTimer = 48;
				break;

			case 0:
				// With hints at 1, fallen is set to 2 and the player is not moved back to the
				// level start.
				if (hints == 1)
					fallen = 2;
				else
					{
					playerX = GameTables.spriteOffsets[level - 1][0];
					posY = GameTables.spriteOffsets[level - 1][1];
					}
				// Facing is chosen from the respawn x. At exactly 80, the previous direction and
				// frame are kept.
				if (playerX > 80)
					{
					direction = 2;
					jumpTimer = 0;
					playerSrcY = 0;
					}
				if (playerX < 80)
					{
					direction = 1;
					jumpTimer = 0;
					playerSrcY = 40;
					}
				actionState = 0;
				actionTimer = 0;
				busyTimer = 0;
				deathTimer = 0;
				climbState = 0;
				airStart = 176;
				// The test runs before the decrement. hints 2 refills lives to 3 and leaves hints
				// at 1.
				if (hints > 1)
					lives = 3;
				hints--;
				if (deathTracked && level == 22)
					{
					bonusCount++;
					System.out.println(new StringBuffer("dead_num:").append(bonusCount).toString());
					}
				holding = false;
				active = false;
				paused = false;
				// Every enemy is marked present again, so loadEnemies restores them all.
				for (byte idx = 0; idx < GameTables.typeFlags[level - 1]; idx++)
					cellFlags[level - 1][idx] = 1;
				loadEnemies();
				loadStageSprites();
				break;
			default:
				break;
			}
		}

	private void initEnemies() {
        // Only two actors are created, and every enemy loop runs to typeFlags[level - 1]. No level
        // may have a value above 2.
        for (byte idx = 0; idx < 2; idx = (byte) (idx + 1))
            if (this.enemies[idx] == null) {
                this.enemies[idx] = new Actor();
            }
        loadEnemies();
    }

    private void restoreEnemies() {
        for (byte idx = 0; idx < GameTables.typeFlags[level - 1]; idx = (byte) (idx + 1)) {
            if (cellFlags[level - 1][idx] == 1)
                loadEnemies();
            else {
                // State 0 keeps this enemy out of body collisions.
                this.enemies[idx].state = 0;
                this.enemies[idx].y = 280;
            }
        }
    }

    private void loadEnemies() {
        if (GameTables.typeFlags[level - 1] > 0)
            for (byte idx = 0; idx < GameTables.typeFlags[level - 1]; idx = (byte) (idx + 1)) {
                // Columns 0–7 and 10–15 of each frameTables row are read. Every run-time field is
                // reset, so a reload fully restarts the enemy.
                this.enemies[idx].x = GameTables.frameTables[level - 1][idx][0];
                this.enemies[idx].y = GameTables.frameTables[level - 1][idx][1];
                this.enemies[idx].srcX = GameTables.frameTables[level - 1][idx][2];
                this.enemies[idx].srcY = GameTables.frameTables[level - 1][idx][3];
                this.enemies[idx].width = GameTables.frameTables[level - 1][idx][4];
                this.enemies[idx].height = GameTables.frameTables[level - 1][idx][5];
                this.enemies[idx].frame = GameTables.frameTables[level - 1][idx][6];
                this.enemies[idx].state = 1;
                this.enemies[idx].kind = GameTables.frameTables[level - 1][idx][7];
                this.enemies[idx].hitY = 280;
                this.enemies[idx].hitX = GameTables.frameTables[level - 1][idx][11];
                this.enemies[idx].spanA = GameTables.frameTables[level - 1][idx][12];
                this.enemies[idx].spanB = GameTables.frameTables[level - 1][idx][13];
                this.enemies[idx].spanC = GameTables.frameTables[level - 1][idx][14];
                this.enemies[idx].spanD = GameTables.frameTables[level - 1][idx][15];
                this.enemies[idx].phase = 0;
                this.enemies[idx].timer = 0;
                this.enemies[idx].flag = 0;
                this.enemies[idx].startTime = 0L;
                this.enemies[idx].elapsed = 0L;
                this.enemies[idx].visible = false;
                this.enemies[idx].alerted = false;
                this.enemies[idx].hits = GameTables.frameTables[level - 1][idx][10];
            }
    }

    /**
     * Mutable per-enemy record; loadEnemies sets every field.
     */
    private class Actor {
        public int x;

        public int y;

        public int srcX;

        public int srcY;

        public int width;

        public int height;

        public int frame;

        public int kind;

        public int hitX;

        public int hitY;

        public int spanA;

        public int spanB;

        public int spanC;

        public int spanD;

        public int hits;

        public byte state;

        public byte phase;

        public byte timer;

        public byte flag;

        public long startTime;

        public long elapsed;

        public boolean visible;

        public boolean alerted;
    }
}
