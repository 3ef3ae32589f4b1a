import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Play-screen state. Horizontal room changes shift playerX by 176 and vertical ones shift posY by
 * 176.
 */
public final class GameScreen implements Screen {

  private Image cellImage = null;
  private Image cellImage2 = null;
  private Image carImage = null;
  private Image backgroundImage = null;
  private RecordStore saveStore;
  private RecordStore moneyStore;
  private String cellStoreName = "Cell";
  private String moneyStoreName = "money";
  /**
   * Rooms are numbered from 1, and per-room tables are read with level-1 as the index.
   */
  private byte level = 1;
  /**
   * Set to 1 in rooms 27 and 29; update2 never sets it back.
   */
  private byte fallen = 0;
  private Actor[] enemies = new Actor[2];
  /**
   * Rooms index this array from 0 up to GameTables.levelFlags[level-1] - 1, so no room's entry in
   * levelFlags may exceed 4.
   */
  private Enemy[] enemies2 = new Enemy[4];
  private int[] counters = new int[15];
  private long now = 0L;
  private long lastTime = 0L;
  public static byte mode = -1;
  /**
   * update2 tests only the values 1 and 2. Most updateAttack calls pass 176 for direction 1 and 0
   * for direction 2.
   */
  private byte direction = 1;
  /**
   * Rooms 27 and 28 rewrite this on every frame from the player's position.
   */
  private boolean autoRepeat = true;
  private boolean paused = false;
  /**
   * Set by room 35's timed sequence and read by room 29's fall check.
   */
  private boolean animating = false;
  /**
   * Set once by room 35's timed sequence. update2 never clears it.
   */
  private boolean timerStarted = false;
  private long animStartTime = 0L;
  private byte actionType = 0;
  private byte climbState = 0;
  /**
   * The value 176 means no fall start has been stored. Fall checks compute 120 - airStart, which
   * is -56 for the unset value, so a landing cannot kill until a start height is stored. With
   * airStart 24 the result is 96, above the limit of 48.
   */
  private int airStart = 176;
  private byte lives = 3;
  private byte stepIndex = 0;
  public int areaWidth = 105;
  public int areaHeight = 62;
  private int playerX = 0;
  private int posY = 40;
  private int jumpTimer = 0;
  private int playerSrcY = 0;
  private boolean holding = false;
  private byte actionState = 0;
  private byte actionTimer = 0;
  private boolean active = false;
  /**
   * Set together with lives = 1 when a kind 3 enemy is touched in rooms 32 and 34.
   */
  private boolean hitFlag = false;

  // Room transitions, hazards and per-state handling for rooms 19 to 35.
  private void update2() {
    // Every room case runs in the same order: room changes first, then lives and contact checks,
    // then the position checks inside an `if (level == N)` guard, then the per-state switch. A
    // room change in this frame alters level, so the guard skips the old room's clamps and hazards
    // while playerX or posY already hold the new room's coordinates. The state switch still runs
    // in that frame.
    switch (level) {
      case 19:
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 14 && posY <= 24) {
          // Leaving by the right edge takes off the 176 width so the player reappears at the left
          // of the next room; playerX 170 becomes -6. posY must be 14..24, so only that floor has
          // this exit.
          playerX -= 176;
          level++;
          // After every room change in this method, restoreEnemies runs before loadStageSprites.
          restoreEnemies();
          loadStageSprites();
        }
        if ((playerX >= 24 && playerX <= 32)) {
          if (posY == -8) {
            actionType = 2;
          }
          if (posY == 72) {
            actionType = 1;
          }
        } else {
          actionType = 0;
        }
        checkCollisions();
        // This enemy check runs before the room block. No band in that block covers posY 24 with
        // playerX 72..96, so the state 13 set here stands for the frame.
        if (playerX >= 72 && playerX <= 96 && posY == 24 && enemies2[0].alive == 1) {
          actionState = 13;
        }
        // These checks can overlap. Each writes actionState on its own, so when several match, the
        // last one wins.
        if (level == 19) {
          if (playerX <= 0) {
            playerX = 0;
          }
          if (playerX >= 56 && playerX <= 64 && posY == -8) {
            // Only the first matching check in a fall stores airStart, because on later frames it
            // is no longer 176.
            if(airStart == 176)
              airStart = 0;
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 64 && posY == 24) {
            if(airStart == 176)
              airStart = 24;
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 64 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 80 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 64 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 96 && posY == -8) {
            actionState = 6;
          }
          if (playerX == 0 && posY == -8) {
            actionState = 6;
          }
          if (playerX >= 104 && playerX <= 112 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 88 && posY == 120) {
            actionState = 6;
          }
        }
        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (playerX >= 0 && playerX <= 48 && posY == 120) {
              actionState = 0;
            }
            // This test follows the reset to 0 but comes before the switches to state 10. A frame
            // that ends in state 10 still plays one run step.
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            if (playerX >= 56 && playerX <= 80 && posY == 120 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 72 && playerX <= 80 && posY == 24 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            break;

          case 6:
            if (playerX >= 56 && playerX <= 64) {
              moveUpTo(120);
              // This is the lethal-landing test. airStart 0 gives a drop of 120 and airStart 24
              // gives 96, both above 48, so state 13 follows. With airStart still at 176 the
              // result is negative and the player lands normally.
              if (posY == 120 && 120 - airStart > 48) {
                actionState = 13;
              }
            }
            // playerX 48 is moved to 56 so that on later frames it falls within the 56..64 band.
            if (playerX == 48) {
              playerX = 56;
              moveUpTo(120);
            }

            if (playerX >= 72 && playerX <= 96 && posY <= 24) {
              moveUpTo(24);
            }
            if (playerX >= 72 && playerX <= 80 && posY >= 72) {
              moveUpTo(120);
            }
            if (playerX == 0 && posY <= 72) {
              moveUpTo(72);
            }
            if (playerX >= 88) {
              moveUpTo(176);
            }
            break;

          case 10:
            if (direction == 1) {
              animateRetreat(2, -8, 88, 112);
            }
            if (direction == 2) {
              if (playerX >= 54 && playerX <= 80 && posY >= 48) {
                animateRetreat(-2, -8, 48, 112);
              }
              if (playerX >= 48 && playerX <= 80 && posY <= 24) {
                animateRetreat(-2, -8, 48, 32);
              }
            }
            break;

          case 5:
            if (direction == 1) {
              if (posY == 120) {
                updateAttack(176, false);
              }
              if (posY == 72) {
                // The loop calls updateAttack once for each enemy counted by levelFlags for this
                // room. It passes 85 for a dead enemy while not holding and 176 otherwise.
                for (byte idx = 0; idx < (GameTables.levelFlags[level-1]); idx++) {
                  if (enemies2[idx].alive == 0 && !holding) {
                    updateAttack(85, false);
                    continue;
                  }
                  updateAttack(176, false);
                }
              }

              if (posY == -8) {
                updateAttack(176, false);
              }
              if (posY == 24) {
                updateAttack(176, true);
              }
            }

            if (direction == 2) {
              if (posY == 120) {
                updateAttack(0, false);
              }
              if (posY == 72) {
                updateAttack(0, false);
              }
              if (posY == -8) {
                updateAttack(0, false);
              }
              if (posY == 24 && !holding) {
                updateAttack(64, true);
              }
              if (posY == 24 && holding) {
                // With enemy 0 alive, 104 is passed and the break skips the fallback call to 0.
                if (enemies2[0].alive == 1) {
                  updateAttack(104, true); break;
                }
                updateAttack(0, true);
              }
            }
            break;

          case 8:
            if (direction == 2) {
              if (playerX >= 48 && playerX <= 56 && posY >= 48) {
                animateAttack(48, 72, false);
              }
              if (playerX >= 48 && playerX <= 56 && posY <= 32) {
                animateAttack(48, -8, false);
              }
            }
            break;

          case 12:
            updateClimb(24, 72, 32);
            break;

          case 11:
            landAt(32);
            break;

          case 13:
            updateDeath();
            break;

          case 2:
            animateTurn();
            break;

          case 3:
            animateStep();
            break;

          case 4:
            animateDuck();
            break;
        }
        break;
      case 20:
        // Running out of lives only leads to state 13 from state 0, so other states finish first.
        if (lives <= 0 && actionState == 0) {
          actionState = 13;
        }
        checkCollisions();
        if (playerX > MainCanvas.screenWidth - 12 && posY <= -8) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        // Leaving by the left edge needs playerX below -12. The 176 width is added back, so -13
        // becomes 163 in the previous room.
        if (playerX + 12 < 0 && posY >= 14 && posY <= 24) {
          level--;
          playerX += 176;
          restoreEnemies();
          loadStageSprites();
        }
        if ((playerX >= 24 && playerX <= 32)) {
          if (posY == 24) {
            actionType = 2;
          }
          if (posY == 120) {
            actionType = 1;
          }
        } else {
          actionType = 0;
        }
        if (level == 20) {
          if (playerX >= 72 && playerX <= 96 && posY == -8) {
            if(airStart == 176)
              airStart = 24;
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 96 && posY == 24) {
            actionState = 6;
          }
          if (playerX <= 16 && posY == 120) {
            actionState = 6;
          }
          if (playerX >= 88 && posY == 120) {
            playerX = 88;
          }
          if (playerX >= 72 && playerX <= 96 && posY == 88) {
            actionState = 6;
          }
          if (playerX >= 88 && playerX <= 112 && posY == -8) {
            if(airStart == 176)
              airStart = 24;
            actionState = 6;
          }
          if (playerX >= 136 && posY > -8) {
            playerX = 136;
          }
        }
        switch (actionState) {
          case 13:
            updateDeath();
            break;

          case 14:
            break;

          case 15:
            break;

          case 2:
            animateTurn();
            break;

          case 3:
            animateStep();
            break;

          case 4:
            animateDuck();
            break;
          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            if (playerX >= 88 && posY >= 110 && posY <= 120) {
              // The clamp to 88 comes first so that running into the wall stops exactly on 88,
              // which the test below needs.
              playerX = 88;
            }
            if (playerX == 88 && posY == 120 && actionState == 1 && direction == 1) {
              actionState = 8;
            }
            break;

          case 5:
            if (direction == 1) {
              if (posY == 24 && !holding) {
                updateAttack(128, false);
              }
              if (posY == 24 && holding) {
                updateAttack(144, false);
              }
              if (posY == 120) {
                updateAttack(112, true);
              }
              if (posY == 88 && !holding) {
                updateAttack(176, false);
              }
              if (posY == 88 && holding) {
                updateAttack(176, true);
              }
              if (posY == -8) {
                updateAttack(176, true);
              }
            }
            if (direction == 2) {
              if (posY == 24) {
                updateAttack(0, false);
              }
              if (posY == 120) {
                updateAttack(0, true);
              }
              if (posY == 88) {
                updateAttack(0, true);
              }
              if (posY == -8) {
                updateAttack(0, true);
              }
            }
            break;

          case 6:
            if (playerX >= 72 && playerX <= 96) {
              moveUpTo(120);
              if (posY == 120 && 120 - airStart > 48) {
                actionState = 13;
              }
            }
            if (playerX <= 16 && posY >= 110) {
              moveUpTo(176);
            }
            if (playerX >= 104 && playerX <= 112) {
              moveUpTo(88);
              if (posY == 88 && 120 - airStart > 48) {
                actionState = 13;
              }
            }
            break;

          case 8:
            if (direction == 1 && playerX >= 80 && playerX <= 114) {
              animateAttack(104, 88, false);
            }
            break;

          case 10:
            break;

          case 11:
            landAt(32);
            break;

          case 12:
            updateClimb(56, 120, 32);
            break;
        }
        break;
      case 21:
        if (playerX + 12 < 0 && posY >= -18 && posY <= -8) {
          level--;
          playerX += 176;
          restoreEnemies();
          loadStageSprites();
          // This runs after level--, so index level-1 is the table row of the room being entered;
          // going from 21 to 20 reads statTables[19]. baseY and y are both set from column 7,
          // after restoreEnemies.
          for (byte idx = 0; idx < (GameTables.levelFlags[level-1]); idx++) {
            enemies2[idx].baseY = enemies2[idx].y = GameTables.statTables[level-1][idx][7];
          }
        }
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 46 && posY <= 56) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        for (byte idx = 0; idx < (GameTables.levelFlags[level-1]); idx++) {
          if ((enemies2[0].alive == 1 && playerX >= 24 && playerX <= 48 && posY == 24) || (enemies2[1].alive == 1 && playerX >= 72 && playerX <= 96 && posY == 40))
          {
            actionState = 13;
          }
        }

        if (level == 21) {
          if (playerX >= 24 && playerX <= 48 && posY == -8) {
            actionState = 6;
          }
          if (playerX <= 32 && posY == 24) {
            playerX = 32;
          }
          if (playerX >= 56 && playerX <= 112 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 64 && posY == 40) {
            actionState = 6;
          }
          if (playerX == 104 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 104 && playerX < 112 && posY == 40) {
            playerX = 104;
          }
          if (playerX <= 56 && posY == 40) {
            playerX = 56;
          }
          if (playerX >= 136 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 136 && playerX <= 144 && posY == 56) {
            playerX = 144;
          }
        }

        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            if (playerX <= 32 && posY >= 14 && posY <= 24) {
              playerX = 32;
            }
            if (playerX >= 104 && posY >= 30 && posY <= 40) {
              playerX = 104;
            }
            if (playerX <= 56 && posY >= 30 && posY <= 40) {
              playerX = 56;
            }
            if (playerX >= 136 && playerX <= 144 && posY >= 46 && posY <= 56) {
              playerX = 144;
            }
            if (playerX == 32 && posY == 24 && actionState == 1 && direction == 2) {
              actionState = 8;
            }
            if (playerX == 144 && posY == 56 && actionState == 1 && direction == 2) {
              actionState = 8;
            }
            if (playerX >= 88 && playerX <= 96 && posY == 40 && actionState == 1 && direction == 1) {
              actionState = 10;
            }
            break;

          case 10:
            if (direction == 1) {
              animateRetreat(2, -8, 120, 64);
            }
            break;

          case 5:
            if (direction == 1) {
              if (posY == -8) {
                updateAttack(176, false);
              }
              if (posY == 24) {
                updateAttack(176, false);
              }
              if (posY == 40 && !holding) {
                updateAttack(176, false);
              }
              if (posY == 40 && holding) {
                updateAttack(128, false);
              }
              if (posY == 56) {
                updateAttack(176, false);
              }
            }

            if (direction == 2) {
              if (posY == -8) {
                updateAttack(0, false);
              }
              if (posY == 24 && !holding) {
                updateAttack(32, false);
              }
              // This branch needs the player between x 120 and 128. Holding anywhere else on this
              // floor makes no call.
              if (posY == 24 && holding &&
                playerX >= 120 && playerX <= 128) {
                if (enemies2[0].alive == 0) {
                  updateAttack(0, false);
                }
                if (enemies2[0].alive == 1) {
                  updateAttack(56, false);
                }
              }

              if (posY == 40) {
                if (!holding) {
                  if (enemies2[0].alive == 0) {
                    updateAttack(0, false);
                  }
                  if (enemies2[0].alive == 1) {
                    updateAttack(56, false);
                  }
                }
                if (holding) {
                  updateAttack(62, false);
                }
              }
              if (posY == 56) {
                updateAttack(144, false);
              }
            }
            break;

          case 6:
            if (playerX >= 24 && playerX <= 48) {
              moveUpTo(24);
            }
            if (playerX >= 56 && playerX <= 64) {
              moveUpTo(176);
            }
            if (playerX >= 72 && playerX <= 96) {
              moveUpTo(40);
            }
            if (playerX >= 104 && playerX <= 120) {
              moveUpTo(120);
              if (posY >= 120) {
                actionState = 13;
              }
            }
            if (playerX >= 136) {
              moveUpTo(56);
            }
            break;
          case 8:
            if (direction == 1) {
              animateAttack(120, 24, false);
            }
            if (direction == 2) {
              if (playerX >= 16 && playerX <= 32) {
                animateAttack(16, -8, false);
              }
              if (playerX >= 128 && playerX <= 144) {
                animateAttack(128, 24, false);
              }
            }
            break;

          case 11:
            // A return leaves update2. Nothing follows the outer switch, so in every room it acts
            // like break, but code added after the switch would be skipped for these states.
            return;

          case 12:
            return;

          case 13:
            updateDeath();
            break;
          case 2:
            animateTurn();
            break;

          case 3:
            animateStep();
            break;

          case 4:
            animateDuck();
            break;
        }
        break;
      case 22:
        if (playerX + 12 < 0 && posY >= 46 && posY <= 56) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (playerX > MainCanvas.screenWidth - 12 && posY >= -18 && posY <= -8) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        if (lives <= 0 &&
          actionState == 0)
          actionState = 13;
        // This is contact with enemy 0 along the lower floor. Each enemy side is narrowed by 10
        // and the player counts as 24 wide. An enemy at x 50, width 40, touches playerX 37..79
        // while posY is 94..104.
        if (playerX < enemies2[0].x + enemies2[0].width - 10 && playerX + 24 > enemies2[0].x + 10 && posY >= 94 && posY <= 104) {
          if (actionState == 7) {
            actionState = 6;
          }
          if (actionState != 7) {
            lives = 0;
          }
        }
        if ((playerX >= 152 && playerX <= 160)) {
          if (posY == -8) {
            actionType = 2;
          }
          if (posY == 104) {
            actionType = 1;
          }
        } else {
          actionType = 0;
        }
        if (level == 22) {
          if (playerX >= 24 && playerX <= 112 && posY == 56) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 112 && posY == 72) {
            // At posY 72 the player falls only when clear of enemy 0 by a 12-pixel inset, so
            // standing over the enemy does not start a fall. The playerX >= 136 test that follows
            // on the same line is a separate statement. It applies whatever the enemy test gave,
            // unless state 12 is running.
            if (playerX >= enemies2[0].x + enemies2[0].width - 12 || playerX + 24 <= enemies2[0].x + 12)
              actionState = 6;
          }  if (playerX >= 136 && posY == 72 &&
            actionState != 12) {
            actionState = 6;
          }
          if (posY == 72 &&
            playerX <= 32) {
            playerX = 32;
          }
          if (playerX <= 16 && posY == 104) {
            playerX = 16;
          }
          if (playerX >= 104 && playerX <= 112 && posY == 104) {
            playerX = 104;
          }
          if (playerX >= 136 && playerX <= 144 && posY == 104) {
            playerX = 144;
          }
          if (playerX >= 160 && posY >= 94 && posY <= 104) {
            playerX = 160;
          }
          if (playerX >= 24 && playerX <= 112 && posY == -8)
          {
            // This assignment does not test for the unset value 176, so airStart is set to 0 on
            // every frame the player stands in this band.
            airStart = 0;
            actionState = 6;
          }

        }

        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (playerX == 16 && posY == 104) {
              actionState = 0;
            }
            if (playerX >= 24 && playerX <= 40 && posY == 104 && actionState == 1 && direction == 2) {
              actionState = 10;
            }
            if (playerX >= 96 && playerX <= 104 && posY == 104 && actionState == 1 && direction == 1) {
              actionState = 8;
            }
            if (playerX == 144 && posY == 104 && actionState == 1 && direction == 2) {
              actionState = 8;
            }
            // Here the state changes come first, so a frame that switches to 10 or 8 skips the run
            // step.
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            if (posY >= 62 && posY <= 72 &&
              playerX <= 16) {
              posY = 56;
            }
            if (playerX >= 104 && playerX <= 112 && posY >= 94 && posY <= 104) {
              playerX = 104;
            }
            if (playerX >= 136 && playerX <= 144 && posY >= 94 && posY <= 104) {
              playerX = 144;
            }
            break;


          case 5:
            if (direction == 1) {
              if (posY == 56) {
                updateAttack(176, false);
              }
              if (posY == 72) {
                updateAttack(176, false);
              }
              if (posY == 104 &&
                playerX <= 104) {
                actionState = 0;
              }
              if (posY == 104 &&
                playerX >= 144) {
                updateAttack(176, false);
              }
              if (posY == -8) {
                updateAttack(176, false);
              }
            }

            if (direction == 2) {
              if (posY == 56) {
                updateAttack(0, false);
              }
              if (posY == 72 && !holding) {
                updateAttack(0, false);
              }
              if (posY == 72 && holding) {
                updateAttack(32, false);
              }
              if (posY == 104 &&
                playerX <= 104) {
                actionState = 0;
              }
              if (posY == 104 &&
                playerX >= 144) {
                updateAttack(144, false);
              }
              if (posY == -8) {
                updateAttack(0, false);
              }
            }
            break;

          case 6:
            if (playerX >= 16 && playerX <= 112) {
              if (playerX <= 24) {
                playerX = 24;
              }
              if (posY >= 104) {
                posY = 104;
              }
              // The player counts as over enemy 0 when within its 12-pixel insets with posY + 40
              // at most enemy y + 10; the fall then passes 72 to moveUpTo. Anywhere else it passes
              // 104 and then holds posY at 104.
              if (playerX < enemies2[0].x + enemies2[0].width - 12 && playerX + 24 > enemies2[0].x + 12 && posY + 40 <= enemies2[0].y + 10)
              { moveUpTo(72); }

              else { moveUpTo(104);
                if (posY >= 104) {
                  posY = 104;
                } }

              // The drop here is measured from 104, so airStart 0 gives 104 > 48. The test also
              // needs actionState to be 0 at this point, so it fires only if the moveUpTo call
              // above left the state at 0 in this frame.
              if (104-airStart > 48 &&
                posY >= 72 && actionState == 0)
                actionState = 13;
            }
            if (playerX >= 136) {
              moveUpTo(104);
            }
            break;
          case 8:
            if (direction == 1) {
              animateAttack(120, 72, false);
            }
            if (direction == 2) {
              if (playerX >= 16 && playerX <= 40) {
                animateAttack(16, 56, false);
              }
              if (playerX >= 128 && playerX <= 144) {
                animateAttack(128, 72, false);
              }
            }
            break;

          case 10:
            if (direction == 2 && playerX >= 16 && playerX <= 40) {
              animateRetreat(-2, -8, 16, 96);
            }
            break;

          case 12:
            updateClimb(24, 104, 160);
            break;

          case 11:
            landAt(160);
            break;
          case 13:
            updateDeath();
            break;
          case 2:
            animateTurn();
            break;

          case 3:
            animateStep();
            break;

          case 4:
            animateDuck();
            break;
        }
        break;
      case 23:
        if (playerX + 12 < 0 && posY >= -18 && posY <= -8) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        // This room can only be left by the right edge while state 16 runs. Walking past the edge
        // in any other state does not change rooms.
        if (playerX > MainCanvas.screenWidth - 12 &&
          actionState == 16) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        // When lives have run out, state 0 goes to 13, state 7 falls back to 6, and a running
        // climb (state 12) stops at state 0 with posY 72.
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            actionState = 6;
          }
          if (actionState == 12) {
            actionState = 0;
            posY = 72;
          }
        }

        checkCollisions();
        if ((playerX >= 112 && playerX <= 128)) {
          if (posY == 8) {
            actionType = 2;
          }
          if (posY == 72) {
            actionType = 1;
          }
        } else {
          actionType = 0;
        }
        if (level == 23) {
          if (playerX < 0 && posY > -8) {
            playerX = 0;
          }
          if (posY == 8 && playerX <= 128 && playerX >= 120) {
            playerX = 128;
          }
          if (playerX >= 24 && playerX <= 56 && posY == -8) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 32 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= -8 && playerX <= 16 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 96 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 136 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 152 && posY == 8) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 1:
            active = true;
            if (playerX >= 40 && playerX <= 64 && posY == 72) {
              actionState = 0;
            }
            if (posY >= -2 && posY <= 8 &&
              playerX <= 128) {
              playerX = 128;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            if (playerX >= 128 && playerX <= 144 && posY == 8 && direction == 1) {
              actionState = 10;
            }
            if (playerX >= 40 && playerX <= 48 && posY == 24 && actionState == 1 && direction == 2) {
              actionState = 10;
            }
            if (playerX >= 24 && playerX <= 32 && posY == 72 && direction == 1) {
              actionState = 10;
            }
            if (playerX >= 72 && playerX <= 88 && posY == 72 && actionState == 1 && direction == 2) {
              actionState = 10;
            }
            break;
          case 5:
            if (direction == 1) {
              if (posY == -8 && !holding) {
                updateAttack(132, false);
              }
              if (posY == -8 && holding) {
                updateAttack(112, false);
              }
              if (posY == 24) {
                updateAttack(112, true);
              }
              if (posY == 72) {
                updateAttack(176, false);
              }
              if (posY == 8) {
                updateAttack(176, false);
              }
            }
            if (direction == 2) {
              if (posY == -8) {
                updateAttack(0, false);
              }
              if (posY == 24 && !holding) {
                updateAttack(32, true);
              }
              if (posY == 24 && holding) {
                updateAttack(0, false);
              }
              if (posY == 72) {
                updateAttack(0, true);
              }
              if (posY == 8) {
                updateAttack(128, false);
              }
            }
            break;


          case 6:
            if (playerX >= 24 && playerX <= 32) {
              moveUpTo(72);
            }
            if (playerX >= 40 && playerX <= 64 && posY <= 24) {
              moveUpTo(24);
            }
            // playerX 64 is moved to 72 before falling, and posY is held at 72.
            if (playerX == 64) {
              playerX = 72;
              moveUpTo(72);
              if (posY >= 72) {
                posY = 72;
              }
            }
            // With climbState 2, playerX 40 is moved to 32 and falls to 72.
            if (playerX == 40 && climbState == 2) {
              playerX = 32;
              moveUpTo(72);
              if (posY >= 72) {
                posY = 72;
              }
            }

            if (playerX >= 0 && playerX <= 16) {
              // climbState 2 sends this fall to posY 72 at x 24. Otherwise the player is held at x
              // 8 and moveUpTo gets 176.
              if (climbState == 2) {
                playerX = 24;
                moveUpTo(72);
              } else {
                if (playerX <= 16) {
                  playerX = 8;
                }
                moveUpTo(176);
              }
            }
            if (playerX >= 72 && playerX <= 96) {
              moveUpTo(72);
            }
            if (playerX >= 136 && posY >= 72) {
              moveUpTo(176);
            }
            if (playerX >= 152) {
              moveUpTo(176);
            }
            if (playerX >= 128 && playerX <= 144 && posY < 8) {
              moveUpTo(8);
              if (posY >= 8) {
                posY = 8;
              }
            }
            break;


          case 10:
            if (direction == 1) {
              if (playerX >= 24 && playerX <= 40) {
                animateRetreat(2, -8, 40, 64);
              }
              if (playerX >= 128 && playerX <= 176) {
                animateSwing(-4);
              }
            }

            if (direction == 2) {
              if (playerX >= 16 && playerX <= 48) {
                animateRetreat(-2, -8, 16, 32);
              }
              if (playerX >= 64 && playerX <= 88) {
                animateRetreat(-2, -8, 64, 64);
              }
            }
            break;

          case 8:
            if (direction == 1) {
              if (playerX >= 24 && playerX <= 40) {
                animateAttack(40, 24, false);
              }
            }
            if (direction == 2) {
              if (playerX >= 16 && playerX <= 40) {
                animateAttack(16, -8, false);
              }
              if (playerX >= 64 && playerX <= 80) {
                animateAttack(64, 24, false);
              }
            }
            break;

          case 12:
            updateClimb(40, 72, 128);
            break;

          case 11:
            landAt(128);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            animateHang();
            break;

          case 15:
            animateFlip();
            break;
          case 16:
            exitRoom(128, 176);
            break;
          case 0:
            setIdleFrame();
            active = false;
            break;

          case 2:
            animateTurn();
            break;

          case 3:
            animateStep();
            break;

          case 4:
            animateDuck();
            break;
        }
        break;
      case 24:
        // Leaving by the left edge likewise needs state 16.
        if (playerX + 12 < 0 &&
          actionState == 16) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (playerX > MainCanvas.screenWidth - 12 && posY >= 78 && posY <= 88) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        // Once lives reach 0, state 0 becomes 13 and state 7 becomes 6.
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            actionState = 6;
          }
        }

        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            actionState = 6;
          }
        }

        checkCollisions();
        // This forces a fall whenever enemy 0's baseY is under 76 and playerX is 40..64, at any
        // posY. It sits outside the room guard, so it also applies in a frame that has just
        // entered this room.
        if (playerX >= 40 && playerX <= 64 && enemies2[0].baseY < 76)
        { actionState = 6; }

        if (level == 24) {
          if (posY >= 30 && posY <= 40 && playerX <= 0) {
            playerX = 0;
          }
          if (playerX >= 40 && playerX <= 96 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 136 && playerX <= 160 && posY == 40) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            break;
          case 1:
            active = true;
            if (playerX >= 104 && playerX <= 128) {
              actionState = 0;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            if (playerX >= 8 && playerX <= 32 && posY == 40 && actionState == 1 && direction == 1) {
              actionState = 10;
            }
            if (playerX >= 104 && playerX <= 120 && posY == 40 && actionState == 1 && direction == 2) {
              actionState = 10;
            }
            if (playerX >= 80 && playerX <= 96 && posY == 88 && actionState == 1 && direction == 1) {
              actionState = 10;
            }
            if (playerX >= 136 && playerX <= 160 && posY == 88 && actionState == 1 && direction == 2) {
              actionState = 10;
            }
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateDuck();
            break;
          case 5:
            if (direction == 1) {
              updateAttack(176, true);
            }
            if (direction == 2) {
              updateAttack(0, true);
            }
            break;
          case 6:
            if (playerX >= -8 && playerX <= 16) {
              moveUpTo(40);
              if (posY >= 40) {
                posY = 40;
              }
            }
            if (playerX >= 72 && playerX <= 96) {
              moveUpTo(88);

              if (playerX == 96) {
                playerX = 88;
              }
              if (posY >= 88) {
                posY = 88;
              }
            }

            if (playerX >= 40 && playerX <= 64) {
              moveUpTo(176);
            }

            if ((playerX >= 24 && playerX <= 32 && posY <= 40) || (playerX >= 104 && playerX <= 128 && posY <= 40)) {
              moveUpTo(40);
              if (posY >= 40) {
                posY = 40;
              }
            }
            // Falls that reach 80..88 at x 104 or x 128 are moved out to 96 or 136, and posY is
            // held at 88.
            if (playerX == 104 && posY >= 80 && posY <= 88) {
              moveUpTo(88);
              playerX = 96;
              if (posY >= 88) {
                posY = 88;
              }
            }
            if (playerX == 128 && posY >= 80 && posY <= 88) {
              moveUpTo(88);
              playerX = 136;
              if (posY >= 88) {
                posY = 88;
              }
            }
            if (playerX >= 136 && playerX <= 160) {
              moveUpTo(88);
              if (posY >= 88) {
                posY = 88;
              }
            }
            break;
          case 8:
            if (direction == 1 && playerX >= 80 && playerX <= 104) {
              animateAttack(104, 40, false);
            }
            if (direction == 2 && playerX >= 128 && playerX <= 136) {
              animateAttack(128, 40, false);
            }
            break;
          case 10:
            if (direction == 1) {
              if (playerX >= 8 && playerX <= 80 && posY >= 36 && posY <= 40) {
                animateSwing(-4);
              }
              if (playerX >= 80 && playerX <= 104) {
                animateRetreat(2, -8, 104, 80);
              }
            }

            if (direction == 2) {
              if (playerX >= 80 && playerX <= 128 && posY >= 36 && posY <= 40) {
                animateSwing(-4);
              }
              if (playerX >= 128 && playerX <= 160) {
                animateRetreat(-2, -8, 128, 80);
              }
            }
            break;
          case 11:
            return;
          case 12:
            return;
          case 13:
            updateDeath();
            break;
          case 14:
            animateHang();
            break;
          case 15:
            animateFlip();
            break;
          case 16:
            // Only posY 4 and posY 36 have an exit. At any other posY, state 16 does nothing here.
            if (posY == 4) {
              exitRoom(-16, 8);
            }
            if (posY == 36) {
              exitRoom(32, 104);
            }
        }

        break;
      case 25:
        if (playerX + 12 < 0 && posY >= 78 && posY <= 88) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (playerX > MainCanvas.screenWidth - 12 &&
          actionState == 16) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        // Here state 14 and state 16 are interrupted and turned into a fall when lives run out.
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 14 || actionState == 16) {
            actionState = 6;
          }
        }

        checkCollisions();
        // Walking on posY 88 between 56 and 80 while enemy 0 is alive is lethal.
        if (playerX >= 56 && playerX <= 80 && posY == 88 && enemies2[0].alive == 1)
        { actionState = 13; }

        if (level == 25) {
          if (playerX >= 120 && posY == 88) {
            playerX = 120;
          }
          if (playerX > 152 && posY == 56) {
            playerX = 152;
          }
          if (playerX >= 40 && playerX <= 48 && posY == 88) {
            actionState = 6;
          }
          if (playerX >= 88 && playerX <= 96 && posY == 88) {
            actionState = 6;
          }
          if (playerX >= 112 && playerX <= 128 && posY == 56) {
            actionState = 6;
          }
          if (playerX >= 120 && posY == 24) {
            actionState = 6;
          }
          if (playerX <= 64 && posY == 24) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            break;
          case 1:
            active = true;
            // The clamp makes playerX exactly 120, which the state 8 test below requires.
            if (playerX >= 120 && posY >= 78 && posY <= 88) {
              playerX = 120;
            }
            if (playerX == 120 && posY == 88 && direction == 1 && actionState == 1) {
              actionState = 8;
            }
            if ((playerX == 136 || playerX == 144) && posY == 56 && direction == 2 && actionState == 1) {
              actionState = 8;
            }
            if (playerX >= 80 && playerX <= 112 && posY == 24 && direction == 1 && actionState == 1) {
              actionState = 10;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            break;
          case 5:
            if (direction == 1) {
              if (posY == 88 && !holding) {
                updateAttack(144, true);
              }
              if (posY == 88 && holding) {
                // While holding, the value passed depends on enemy 0 still being alive and on the
                // player's x range; otherwise the usual 144 is used.
                if (enemies2[0].alive == 1 && playerX >= -8 && playerX <= 32) {
                  updateAttack(72, false);
                } else {
                  updateAttack(144, false);
                }
              }
              if (posY == 56) {
                updateAttack(176, false);
              }
              if (posY == 24) {
                updateAttack(176, true);
              }
            }

            if (direction == 2) {
              if (posY == 88 && !holding) {
                updateAttack(0, true);
              }
              if (posY == 88 && holding) {
                if (enemies2[0].alive == 1 && playerX >= 104 && playerX <= 120) {
                  updateAttack(90, false);
                } else {
                  updateAttack(0, false);
                }
              }
              if (posY == 56 && !holding) {
                updateAttack(128, false);
              }
              if (posY == 56 && holding) {
                updateAttack(0, false);
              }
              if (posY == 24) {
                updateAttack(0, true);
              }
            }
            break;


          case 6:
            if (playerX >= 40 && playerX <= 48) {
              moveUpTo(176);
            }
            if (playerX >= 56 && playerX <= 64) {
              moveUpTo(88);
            }
            if (playerX >= 88 && playerX <= 96 && posY >= 78) {
              moveUpTo(176);
            }
            if (playerX >= 80 && playerX <= 112 && posY <= 24) {
              moveUpTo(24);
              if (posY >= 24) {
                posY = 24;
              }
            }
            if (playerX >= 120 && playerX <= 128) {
              moveUpTo(88);
              if (posY >= 88) {
                posY = 88;
              }
            }
            if (playerX >= 136 && playerX <= 176) {
              moveUpTo(56);
              if (posY >= 56) {
                posY = 56;
              }
            }
            break;


          case 8:
            if (direction == 1 && playerX >= 120 && playerX <= 136) {
              animateAttack(136, 56, false);
            }
            if (direction == 2 && playerX >= 112 && playerX <= 144) {
              animateAttack(112, 24, false);
            }
            break;

          case 16:
            exitRoom(96, 176);
            break;
          case 15:
            animateFlip();
            break;
          case 11:
            return;

          case 10:
            if (direction == 1 && playerX >= 80 && playerX <= 136 && posY <= 24) {
              animateSwing(-20);
            }
            // animateSwing runs before the return, so this frame ends like a break.
            return;
          case 12:
            return;
          case 2:
            animateTurn();
            break;

          case 3:
            animateStep();
            break;

          case 4:
            animateDuck();
            break;
          case 14:
            animateHang();
            break;
          case 13:
            updateDeath();
            break;
        }
        break;
      case 26:
        if (playerX + 12 < 0 &&
          actionState == 16) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        // Leaving by the bottom while state 12 runs moves to the next room below. For example,
        // posY 162 gives 162 + 16 = 178 >= 176, and the player enters at -14.
        if (posY + 16 >= 176 && actionState == 12) {
          posY -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 14 || actionState == 16 || actionState == 7) {
            actionState = 6;
          }
        }

        checkCollisions();
        if ((playerX >= 24 && playerX <= 32)) {
          if (posY == 120)
            actionType = 2;
        } else {
          actionType = 0;
        }
        if (level == 26) {
          if (posY >= 14 && playerX <= 0) {
            playerX = 0;
          }
          if (posY == 24 && playerX == 0) {
            actionState = 6;
          }
          if (posY == 120 && playerX == 0) {
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 96 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 32 && playerX <= 64 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 136 && playerX <= 176 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 136 && playerX <= 176 && posY == 120) {
            actionState = 6;
          }
        }
        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (playerX >= 8 && playerX <= 40  && posY == 24 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 72 && playerX <= 88  && posY == 72 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 48 && playerX <= 64 && posY == 120 && direction == 1 && actionState == 1) {
              actionState = 10;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            break;
          case 5:
            if (direction == 1) {
              updateAttack(176, true);
            }
            if (direction == 2) {
              updateAttack(0, true);
            }
            break;

          case 6:
            if (playerX == 0) {
              moveUpTo(176);
            }
            if (playerX >= 8 && playerX <= 48) {
              moveUpTo(24);
              if (posY >= 24) {
                posY = 24;
              }
            }
            // With climbState 2 at x 64, the player is moved to 72 and held at posY 72.
            if (playerX == 64 && posY <= 72 && climbState == 2) {
              moveUpTo(72);
              playerX = 72;
              if (posY >= 72) {
                posY = 72;
              }
            }
            if (playerX >= 72 && playerX <= 96) {
              moveUpTo(72);
            }
            if (playerX >= 32 && playerX <= 64) {
              moveUpTo(120);
            }
            // 70 is the x passed to animateRetreat in state 10 of this room. A fall there is moved
            // back to 64 and held at 120.
            if (playerX == 70) {
              playerX = 64;
              moveUpTo(120);
              if (posY >= 120) {
                posY = 120;
              }
            }
            if (playerX >= 136 && playerX <= 176) {
              if (playerX >= 152) {
                playerX = 152;
              }
              moveUpTo(176);
            }
            break;


          case 10:
            if (direction == 1 && playerX >= 48 && playerX <= 72) {
              animateRetreat(2, -8, 70, 110);
            }
            if (direction == 2) {
              if (playerX >= -16 && playerX <= 40) {
                animateSwing(-20);
              }
              if (playerX >= 64 && playerX <= 88) {
                animateRetreat(-2, -8, 64, 64);
              }
            }
            break;
          case 8:
            if (direction == 1 && playerX >= 64 && playerX <= 72) {
              animateAttack(72, 72, false);
            }
            if (direction == 2 && playerX >= 56 && playerX <= 72) {
              animateAttack(64, 24, false);
            }
            break;

          case 12:
            updateClimb(152, 176, 32);
            break;

          case 11:
            landAt(32);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            animateHang();
            break;

          case 15:
            animateFlip();
            break;
          case 16:
            exitRoom(-16, 24);
            break;

          case 2:
            animateTurn();
            break;

          case 3:
            animateStep();
            break;

          case 4:
            animateDuck();
            break;
        }
        break;
      case 27:
        // Leaving by the top while state 12 runs goes back to room 26 with 176 added: posY -24
        // becomes 152.
        if (posY <= -24 &&
          actionState == 12) {
          posY += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        // Walking off the left edge at posY 120 sets fallen instead of changing rooms. update2
        // never resets it to 0.
        if (playerX + 12 < 0 && posY == 120) {
          fallen = 1;
        }
        if (lives <= 0 &&
          actionState == 0) {
          actionState = 13;
        }
        checkCollisions();
        if ((playerX >= 24 && playerX <= 32)) {
          if (posY == -8)
            actionType = 1;
        } else {
          actionType = 0;
        }
        if (level == 27) {
          if (playerX >= -16 && playerX <= 24 && posY == 120) {
            // autoRepeat is cleared only in this left band at posY 120 and set back to true
            // everywhere else in this room, every frame.
            autoRepeat = false;
          } else {
            autoRepeat = true;
          }
          if (playerX >= 152) {
            playerX = 152;
          }
          if (!holding &&
            playerX <= 32 && posY == 120) {
            playerX = 32;
          }
          if (playerX <= 16 && posY == -8) {
            actionState = 6;
          }
          if (playerX <= 16 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 96 && posY == -8) {
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 96 && posY == 120) {
            actionState = 6;
          }
          if (playerX >= 136 && playerX <= 176 && posY == 40) {
            actionState = 6;
          }
          // posY 88 near the left wall leads directly to state 13.
          if (playerX >= -8 && playerX <= 16 && posY == 88) {
            actionState = 13;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            break;
          case 1:
            active = true;
            if (playerX <= 32 && posY >= 110 && posY <= 120) {
              playerX = 32;
            }
            if (playerX >= 24 && playerX <= 64 && posY == 40) {
              actionState = 0;
            }
            if (playerX >= 72 && playerX <= 88 && posY == 40 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 104 && playerX <= 136 && posY == 120 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 32 && playerX <= 48 && posY == 120 && direction == 1 && actionState == 1) {
              actionState = 10;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            break;
          case 5:
            if (direction == 1) {
              updateAttack(176, false);
            }
            if (direction == 2) {
              if (!holding) {
                updateAttack(0, false);
              }
              if (holding) {
                updateAttack(0, true);
              }
            }
            break;
          case 6:
            if (playerX <= 16) {
              moveUpTo(88);
            }
            if (playerX >= 64 && playerX <= 96 && posY <= 40) {
              moveUpTo(40);
              if (playerX <= 72) {
                playerX = 72;
              }
              if (posY >= 40) {
                posY = 40;
              }
            }
            if (playerX >= 136 && playerX <= 176) {
              moveUpTo(120);
              if (posY >= 120) {
                posY = 120;
              }
            }
            if (playerX >= 104 && playerX <= 136 && posY >= 102) {
              moveUpTo(120);
              if (posY >= 120) {
                posY = 120;
              }
            }
            if (playerX >= 32 && playerX <= 48 && posY >= 102) {
              moveUpTo(120);
              if (posY >= 120) {
                posY = 120;
              }
            }
            // This pit holds posY at 136, and reaching 136 ends in state 13.
            if (playerX >= 56 && playerX <= 96 && posY >= 102) {
              moveUpTo(136);
              if (posY >= 136) {
                posY = 136;
              }
              if (posY == 136) {
                actionState = 13;
              }
            }
            break;
          case 8:
            if (direction == 2 && playerX >= 56 && playerX <= 72) {
              animateAttack(64, -8, false);
            }
            break;

          case 10:
            if (direction == 1 && playerX >= 32 && playerX <= 80 && posY > 40) {
              animateSwing(-18);
            }
            if (direction == 2) {
              if (playerX >= 64 && playerX <= 88 && posY <= 40) {
                animateRetreat(-2, -8, 64, 32);
              }
              if (playerX >= 80 && playerX <= 136 && posY > 40) {
                animateSwing(-18);
              }
            }
            break;
          case 11:
            landAt(32);
            break;

          case 12:
            updateClimb(-40, -8, 32);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            animateHang();
            break;

          case 15:
            animateFlip();
            break;
          case 16:
            exitRoom(32, 120);
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateDuck();
            break;
        }
        break;
      case 28:
        if (playerX + 12 < 0 && posY >= 46 && posY <= 56) {
          // In this room the left edge leads to the higher level number. Room 29's right edge
          // leads back here.
          level++;
          playerX += 176;
          restoreEnemies();
          loadStageSprites();
        }

        // In this room a dying player in state 7 is sent straight to state 13 at posY 136, not
        // back to state 6 as in other rooms.
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            posY = 136;
            actionState = 13;
          }
        }

        checkCollisions();
        // This contact sets lives to 0 and state 6 after the lives check above has run. The move
        // through state 7 to state 13, with posY forced to 136, therefore happens on a later
        // frame.
        if (playerX >= 16 && playerX <= 56 && enemies2[0].alive == 1) {
          lives = 0;
          if (actionState != 6)
            actionState = 6;
        }
        if (level == 28) {
          if (playerX >= 152) {
            playerX = 152;
          }
          if (playerX >= 104 && playerX <= 112 && posY == 120) {
            playerX = 112;
          }
          if (playerX >= 88 && playerX <= 96 && posY == 88 && !holding) {
            playerX = 96;
          }
          if (playerX >= 120 && posY == 120 && !holding) {
            playerX = 120;
          }
          if (playerX >= 104 && playerX <= 128 && posY == 88) {
            actionState = 6;
          }
          if (playerX >= 88 && posY == 56) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 48 && posY == 56) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 48 && posY == 88) {
            actionState = 6;
          }
        }
        // This test sits outside the room guard, so it still runs in the frame where the player
        // has just left for room 29.
        if ((playerX >= 128 && playerX <= 152 && posY == 120) || (playerX >= 48 && playerX <= 88 && posY == 88)) {
          autoRepeat = false;
        } else {
          autoRepeat = true;
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            break;
          case 1:
            active = true;
            if (playerX == 97 && posY == 88) {
              playerX = 96;
            }
            if (playerX >= 112 && playerX <= 120 && posY == 120 && actionState == 1) {
              actionState = 8;
            }
            if (playerX == 96 && posY == 88 && actionState == 1 && direction == 2) {
              actionState = 8;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateDuck();
            break;
          case 5:
            if (direction == 1) {
              if (posY == 120) {
                updateAttack(176, false);
              }
              if (posY == 88) {
                updateAttack(176, false);
              }
              if (posY == 56) {
                updateAttack(176, false);
              }
            }

            if (direction == 2) {
              if (posY == 120) {
                updateAttack(112, false);
              }
              if (posY == 88 && !holding) {
                updateAttack(32, false);
              }
              if (posY == 88 && holding) {
                updateAttack(32, true);
              }
              if (posY == 56) {
                updateAttack(0, false);
              }
            }
            break;

          case 6:
            if (playerX >= 104 && playerX <= 128) {
              moveUpTo(120);
            }
            if (playerX >= 88 && playerX <= 96) {
              moveUpTo(88);
            }
            if (playerX >= 16 && playerX <= 56) {
              if (playerX <= 32) {
                playerX = 32;
              }
              if (playerX >= 40) {
                playerX = 40;
              }
              moveUpTo(176);
              if (active && posY > 68) {
                actionState = 7;
              }
            }
            break;

          case 7:
            // jumpTimer is reset to 24 on every frame state 7 runs. Nothing else in this case ends
            // the state.
            jumpTimer = 24;
            switch (direction) {
              case 1:
                setState(56, 94, 24, 80);
                break;
              case 2:
                setState(16, 94, 24, 120);
                break;
            }
            break;
          case 8:
            if (direction == 1) {
              if (playerX >= 112 && playerX <= 136) {
                animateAttack(136, 88, false);
              }
              if (playerX >= 40 && playerX <= 56) {
                animateAttack(56, 56, false);
              }
            }
            if (direction == 2) {
              if (playerX >= 97 && playerX <= 120) {
                animateAttack(97, 88, false);
              }
              if (playerX >= 80 && playerX <= 96) {
                animateAttack(80, 56, false);
              }
              if (playerX >= 16 && playerX <= 32) {
                animateAttack(16, 56, false);
              }
            }
            break;

          case 11:
            return;

          case 10:
            return;
          case 12:
            return;
          case 13:
            updateDeath();
            break;

          case 14:
            return;

          case 15:
            return;
        }

        break;
      case 29:
        if (lives <= 0 &&
          actionState == 0) {
          actionState = 13;
        }
        checkCollisions();

        // Climbing past -24 in state 12 enters room 30 at posY + 176.
        if (posY <= -24 &&
          actionState == 12) {
          posY += 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        if (playerX > MainCanvas.screenWidth - 12 && posY >= 46 && posY <= 56) {
          playerX -= 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        if ((playerX >= 24 && playerX <= 32) && posY == 8) {
          actionType = 1;
        } else {
          actionType = 0;
        }
        if (level == 29) {
          // Standing at x 0..8 on posY 88 sets fallen. update2 never clears it.
          if (playerX >= 0 && playerX <= 8 && posY == 88) {
            fallen = 1;
          }
          if (playerX <= 0) {
            playerX = 0;
          }
          if (playerX >= 120 && playerX <= 128 && posY == 56) {
            actionState = 6;
          }
          // The fall across 56..112 at posY 88 is held off while animating is true. Room 35's
          // timed sequence sets that flag before sending the player to this room.
          if (playerX >= 56 && playerX <= 112 && posY == 88 && !animating) {
            actionState = 6;
          }
          if (playerX >= 120 && posY == 88) {
            playerX = 120;
          }
          if (playerX >= 136 && posY == 8) {
            actionState = 6;
          }
        }
        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (playerX == 97 && posY == 88) {
              playerX = 96;
            }
            if (playerX >= 120 && posY >= 78 && posY <= 88) {
              playerX = 120;
            }
            if (playerX == 120 && posY == 88 && direction == 1 && actionState == 1) {
              actionState = 8;
            }
            if (playerX >= 112 && playerX <= 120 && posY == 120 && actionState == 1) {
              actionState = 8;
            }
            if (playerX == 96 && posY == 88 && actionState == 1 && direction == 2) {
              actionState = 8;
            }
            if (playerX >= 136 && playerX <= 152 && posY == 56 && actionState == 1 && direction == 2) {
              actionState = 10;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateDuck();
            break;
          case 5:
            if (direction == 1) {
              if (posY == 56) {
                updateAttack(176, false);
              }
              if (posY == 88) {
                updateAttack(144, false);
              }
              if (posY == 8) {
                updateAttack(176, true);
              }
            }

            if (direction == 2) {
              if (posY == 56) {
                updateAttack(0, false);
              }
              if (posY == 88) {
                updateAttack(24, false);
              }
              if (posY == 8) {
                updateAttack(0, true);
              }
            }
            break;
          case 6:
            if (playerX >= 120 && playerX <= 128) {
              moveUpTo(88);
            }
            // With climbState 2 the player is moved to 136 and falls to 56 instead of 88.
            if (playerX >= 128 && playerX <= 136 && climbState == 2) {
              playerX = 136;
              moveUpTo(56);
            }
            if (playerX >= 136) {
              moveUpTo(56);
            }
            if (playerX >= 56 && playerX <= 112) {
              moveUpTo(176);
            }
            break;


          case 8:
            if (direction == 1 && playerX >= 120 && playerX <= 136) {
              animateAttack(136, 56, false);
            }
            if (direction == 2 && playerX >= 128 && playerX <= 136) {
              animateAttack(128, 8, false);
            }
            break;
          case 10:
            if (direction == 2 && playerX >= 120 && playerX <= 152) {
              animateRetreat(-2, -8, 128, 48);
            }
            break;
          case 11:
            landAt(32);
            break;
          case 12:
            updateClimb(-40, 8, 32);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            return;

          case 15:
            return;
        }

        break;
      case 30:
        // This exit is gated on paused, not on state 12. The new posY and enemy 0's y and alive
        // are written after restoreEnemies, so whatever that call set for enemy 0 is replaced
        // here.
        if (posY <= -24 && this.paused) {
          level++;
          restoreEnemies();
          loadStageSprites();
          posY = 146;
          enemies2[0].y = 186;
          enemies2[0].alive = 0;
        }

        if (posY + 16 >= 176 && actionState == 12) {
          posY -= 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (lives <= 0 &&
          actionState == 0) {
          actionState = 13;
        }
        checkCollisions();
        if ((playerX >= 24 && playerX <= 32) && posY == 24) {
          actionType = 2;
        } else {
          actionType = 0;
        }
        if (level == 30) {
          if (playerX >= 120 && posY == 72 &&
            actionState == 0) {
            playerX = 120;
          }
          if (playerX <= 0) {
            playerX = 0;
          }
          if (playerX == 0 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 104 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 36 && playerX <= 48 && posY == 72) {
            actionState = 6;
          }
        }
        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (playerX >= 48 && playerX <= 64 && posY == 72) {
              actionState = 0;
            }
            if (playerX >= 120 && posY >= 62 && posY <= 72) {
              playerX = 120;
            }
            if (playerX >= 72 && playerX <= 88 && posY == 72 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateDuck();
            break;
          case 5:
            if (direction == 1) {
              updateAttack(176, true);
            }
            if (direction == 2) {
              updateAttack(0, true);
            }
            break;
          case 6:
            if (playerX <= 0) {
              moveUpTo(176);
            }
            if (playerX >= 72 && playerX <= 104) {
              moveUpTo(72);
            }
            if (playerX >= 36 && playerX <= 48) {
              moveUpTo(176);
            }
            if (playerX >= 64 && playerX <= 72 && climbState == 2) {
              playerX = 72;
              moveUpTo(72);
              if (posY >= 72) {
                posY = 72;
              }
            }
            break;
          case 8:
            if (direction == 2 && playerX >= 64 && playerX <= 72) {
              animateAttack(64, 24, false);
            }

            return;
          case 10:
            if (direction == 2 && playerX >= 64 && playerX <= 88) {
              animateRetreat(-2, -8, 64, 64);
            }

            return;

          case 11:
            landAt(32);
            break;

          case 12:
            updateClimb(56, 176, 32);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            return;

          case 15:
            return;
        }

        break;
      case 31:
        // This is the reverse of room 30's upward exit. posY above 150 while paused returns to
        // room 30 at posY -24, with enemy 0 at y 16 and alive. As on the way up, these writes
        // follow restoreEnemies.
        if (posY > 150 && this.paused) {
          level--;
          restoreEnemies();
          loadStageSprites();
          posY = -24;
          enemies2[0].y = 16;
          enemies2[0].alive = 1;
        }

        // As in rooms 28, 33 and 34, the left edge here increases level.
        if (playerX + 12 < 0 && posY >= -18 && posY <= -8) {
          level++;
          playerX += 176;
          restoreEnemies();
          loadStageSprites();
        }
        if (lives <= 0 &&
          actionState == 0) {
          actionState = 13;
        }
        checkCollisions();

        // Walking on posY 72 between 40 and 64 while enemy 1 is alive is lethal.
        if (playerX >= 40 && playerX <= 64 && posY == 72 && enemies2[1].alive == 1)
        { actionState = 13; }

        if (level == 31) {
          if (playerX >= 144) {
            playerX = 144;
          }
          if (playerX >= 72 && playerX <= 104 && posY == -8) {
            actionState = 6;
          }
          if (playerX <= 0 && posY >= 62 && playerX <= 72) {
            playerX = 0;
          }
          if (playerX >= 72 && playerX <= 80 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 32 && posY == 72) {
            actionState = 6;
          }
        }
        if ((playerX >= 8 && playerX <= 16)) {
          if (posY == 72) {
            actionType = 1;
          }
          if (posY == -8) {
            actionType = 2;
          }
        } else {
          actionType = 0;
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            break;
          case 1:
            active = true;
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateDuck();
            break;
          case 5:
            if (direction == 1) {
              if (posY == 72) {
                // Holding near the left wall with enemy 1 alive passes 52 in place of 176.
                if (playerX >= 0 && playerX <= 16 && enemies2[1].alive == 1 && holding) {
                  updateAttack(52, false);
                } else {
                  updateAttack(176, false);
                }
              } else {
                updateAttack(176, true);
              }
            }

            if (direction == 2) {
              if (posY == 72) {
                // Each break here leaves the state switch, so only one updateAttack call runs per
                // frame on this floor.
                if (playerX >= 88 && enemies2[1].alive == 1 && holding) {
                  updateAttack(72, false);
                  break;
                }
                updateAttack(0, false);
                break;
              }
              updateAttack(0, true);
            }
            break;

          case 6:
            if (playerX >= 72 && playerX <= 80) {
              moveUpTo(176);
            }
            if (playerX >= 24 && playerX <= 32) {
              moveUpTo(176);
            }
            if (playerX >= 88 && playerX <= 104) {
              moveUpTo(72);
            }
            break;
          case 12:
            updateClimb(24, 72, 16);
            break;

          case 11:
            landAt(16);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            return;

          case 8:
            return;
          case 10:
            return;

          case 15:
            return;
        }

        break;
      case 32:
        if (playerX > MainCanvas.screenWidth - 12 && posY <= -8) {
          playerX -= 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (posY + 16 >= 176 && actionState == 12) {
          posY -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        // Besides state 0, this also moves to state 13 whenever actionTimer is 0, whatever the
        // current state.
        if (lives <= 0 &&
          (actionState == 0 || actionTimer == 0))
          actionState = 13;
        checkCollisions();

        for (byte idx = 0; idx < (GameTables.levelFlags[level-1]); idx++) {
          // Contact box: the player spans playerX to playerX + 24 across and posY + 7 to posY + 40
          // down, and each enemy side is narrowed by 2. For an enemy at x 50, width 20, y 30,
          // height 16, a hit needs playerX in 29..67 and posY in -9..38.
          if (playerX < enemies2[idx].x + enemies2[idx].width - 2 && playerX + 24 > enemies2[idx].x + 2 && posY + 7 < enemies2[idx].y + enemies2[idx].height && posY + 40 > enemies2[idx].y && enemies2[idx].alive == 1) {

            // The lives > 0 test keeps a kind 3 contact from raising lives from 0 back to 1. A
            // kind 6 contact always sets lives to 0.
            if (enemies2[idx].kind == 3 && lives > 0) {
              lives = 1;
              hitFlag = true;
            }
            if (enemies2[idx].kind == 6) {
              lives = 0;
            }
          }
        }

        if (level == 32) {
          if (playerX <= 0) {
            playerX = 0;
          }
          if (playerX >= 120 && posY == 24) {
            playerX = 120;
          }
          if (playerX >= 104 && playerX <= 128 && posY == -8) {
            actionState = 6;
          }
          if (playerX >= 0 && playerX <= 16 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 136 && posY == 72) {
            actionState = 6;
          }
        }
        if ((playerX >= 104 && playerX <= 112)) {
          if (posY == 72) {
            actionType = 2;
          }
        } else {
          actionType = 0;
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            break;
          case 1:
            active = true;
            // Clamping to 120 first lets the equality test below match when the player runs into
            // the wall.
            if (playerX >= 120 && posY >= 14 && posY <= 24) {
              playerX = 120;
            }
            if (playerX == 120 && posY == 24 && direction == 1 && actionState == 1) {
              actionState = 8;
            }
            if (playerX >= 0 && playerX <= 16 && posY == 72 && direction == 1 && actionState == 1) {
              actionState = 10;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateDuck();
            break;
          case 5:
            if (direction == 1) {
              updateAttack(176, false);
            }
            if (direction == 2) {
              updateAttack(0, false);
            }
            break;
          case 6:
            if (playerX >= 104 && playerX <= 128) {
              moveUpTo(24);
            }
            if (playerX >= 0 && playerX <= 24) {
              moveUpTo(72);
              if (playerX >= 16) {
                playerX = 8;
              }
              if (posY >= 72) {
                posY = 72;
              }
            }
            if (playerX >= 136 &&
              posY >= 62) {
              moveUpTo(176);
            }
            break;
          case 10:
            if (direction == 1 && playerX >= 0 && playerX <= 24) {
              animateRetreat(2, -8, 23, 64);
            }
            return;
          case 8:
            if (direction == 1) {
              if (playerX >= 120 && playerX <= 136) {
                animateAttack(136, -8, false);
              }
              if (playerX >= 16 && playerX <= 24) {
                animateAttack(24, 24, false);
              }
            }
            break;
          case 12:
            updateClimb(104, 176, 112);
            break;

          case 11:
            landAt(112);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            return;

          case 15:
            return;
        }

        break;
      case 33:
        if (posY <= -24 &&
          actionState == 12) {
          posY += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (playerX + 12 < 0 && posY == 120) {
          level++;
          playerX += 176;
          restoreEnemies();
          loadStageSprites();
        }

        // Once lives reach 0, state 0 becomes 13 and state 7 becomes 6.
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            actionState = 6;
          }
        }
        checkCollisions();
        if ((playerX >= 104 && playerX <= 112)) {
          if (posY == 8)
            actionType = 1;
        } else {
          actionType = 0;
        }
        if (level == 33) {
          if (posY < 120 && playerX <= 0) {
            playerX = 0;
          }
          if (playerX >= 152) {
            playerX = 152;
          }
          if (playerX <= 16 && posY == 8) {
            actionState = 6;
          }
          // Moving floors: at posY 72 between x 18 and 120 the player is pushed right 2 pixels a
          // frame, and at posY 120 between 18 and 152 pushed left 2. These run before the state
          // switch, so they apply in every state.
          if (playerX >= 18 && playerX <= 120 && posY == 72) {
            playerX += 2;
          }
          if (playerX >= 18 && playerX <= 152 && posY == 120) {
            playerX -= 2;
          }
          if (playerX >= 120 && playerX <= 160 && posY == 72) {
            actionState = 6;
          }
        }
        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (playerX >= -8 && playerX < 120 && posY == 120) {
              actionState = 0;
            }
            if (playerX >= 0 && playerX <= 16 && posY == 72 && direction == 1 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 122 && playerX <= 152 && posY == 120 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            break;

          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateDuck();
            break;

          case 5:
            if (direction == 1) {
              updateAttack(176, false);
            }
            if (direction == 2) {
              if (!holding) {
                updateAttack(0, false);
              }
              if (holding) {
                updateAttack(0, true);
              }
            }
            break;
          case 6:
            if (playerX >= 0 && playerX <= 23) {
              moveUpTo(72);
              if (playerX >= 8) {
                playerX = 8;
              }
              if (posY >= 72) {
                posY = 72;
              }
            }
            if (playerX >= 112 && playerX <= 160) {
              moveUpTo(120);
              if (playerX <= 120) {
                playerX = 120;
              }
              if (posY >= 120) {
                posY = 120;
              }
            }
            break;
          case 10:
            if (direction == 1 && playerX >= 0 && playerX <= 24) {
              animateRetreat(2, -16, 23, 48);
            }
            if (direction == 2 && playerX >= 112 && playerX <= 152) {
              animateRetreat(-2, -8, 112, 112);
            }
            break;

          case 8:
            if (direction == 1 && playerX >= 0 && playerX <= 24) {
              animateAttack(24, 8, false);
            }
            if (direction == 2 && playerX >= 104 && playerX <= 120) {
              animateAttack(104, 72, false);
            }
            break;

          case 12:
            updateClimb(-40, 8, 112);
            break;

          case 11:
            landAt(112);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            return;

          case 15:
            return;
        }

        break;
      case 34:
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 110 && posY <= 120) {
          playerX -= 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (playerX + 12 < 0 && posY >= 14 && posY <= 24) {
          playerX += 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        if (lives <= 0 &&
          (actionState == 0 || actionTimer == 0))
          actionState = 13;
        checkCollisions();
        if (playerX < enemies2[0].x + enemies2[0].width - 2 && playerX + 24 > enemies2[0].x + 2 && posY + 7 < enemies2[0].y + enemies2[0].height && posY + 40 > enemies2[0].y && enemies2[0].alive == 1 && lives > 0) {

          lives = 1;
          hitFlag = true;
        }
        if (level == 34) {
          if (playerX == 33 && posY == 56) {
            playerX = 32;
          }
          if (playerX >= 64 && playerX <= 80 && posY == 120) {
            playerX = 80;
          }
          if (playerX <= 48 && posY == 88 && !holding) {
            playerX = 48;
          }
          if (playerX <= 32 && posY == 56) {
            playerX = 32;
          }
          if (playerX >= 72 && playerX <= 96 && posY == 88) {
            actionState = 6;
          }
          if (playerX >= 40 && playerX <= 64 && posY == 56) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 48 && posY == 24) {
            actionState = 6;
          }
          if (playerX == 32 && posY == 88) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            break;
          case 1:
            active = true;
            // The clamps to 80 and 48 come before the equality tests that start state 8.
            if (playerX >= 64 && playerX <= 80 && posY >= 110 && posY <= 120) {
              playerX = 80;
            }
            if (playerX <= 48 && posY >= 80 && posY <= 88) {
              playerX = 48;
            }
            if (playerX == 80 && posY == 120 && direction == 2 && actionState == 1) {
              actionState = 8;
            }
            if (playerX == 48 && posY == 88 && direction == 2 && actionState == 1) {
              actionState = 8;
            }
            if (playerX == 32 && posY == 56 && direction == 2 && actionState == 1) {
              actionState = 8;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateDuck();
            break;
          case 5:
            if (direction == 1) {
              if (posY == 120) {
                updateAttack(176, false);
              }
              if (posY == 88) {
                updateAttack(176, false);
              }
              if (posY == 56 && !holding) {
                updateAttack(96, false);
              }
              if (posY == 56 && holding) {
                updateAttack(112, false);
              }
              if (posY == 24 && !holding) {
                updateAttack(176, false);
              }
              if (posY == 24 && holding) {
                updateAttack(176, true);
              }
            }
            if (direction == 2) {
              if (posY == 120) {
                updateAttack(80, false);
              }
              if (posY == 88) {
                updateAttack(0, false);
              }
              if (posY == 56) {
                updateAttack(32, false);
              }
              if (posY == 24) {
                updateAttack(0, false);
              }
            }
            break;
          case 6:
            if (playerX >= 72 && playerX <= 96) {
              moveUpTo(120);
            }
            if (playerX == 32 && posY >= 88) {
              moveUpTo(176);
            }
            if (playerX >= 40 && playerX <= 64) {
              moveUpTo(88);
            }
            if (playerX >= 24 && playerX <= 32 && posY <= 56) {
              moveUpTo(56);
            }
            break;
          case 8:
            if (direction == 2) {
              if (playerX >= 64 && playerX <= 80) {
                animateAttack(64, 88, false);
              }
              if (playerX >= 33 && playerX <= 48) {
                animateAttack(33, 56, false);
              }
              if (playerX >= 16 && playerX <= 32) {
                animateAttack(16, 24, false);
              }
            }
            break;
          case 12:
            return;
          case 10:
            return;
          case 11:
            return;
          case 13:
            updateDeath();
            break;
          case 14:
            return;
          case 15:
            return;
        }

        break;
      case 35:
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 14 && posY <= 24) {
          playerX -= 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (level == 35) {
          if (playerX <= 0) {
            playerX = 0;
          }
          if (playerX >= 40 && playerX <= 48 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 104 && playerX <= 112 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 96 && posY == 24) {
            // State 17 appears only in this room's switch. It runs playFinale with fixed values.
            actionState = 17;
          }
        }
        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateRun();
            }
            break;

          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateDuck();
            break;

          case 5:
            // The timed sequence needs playerX exactly 16, posY 24 and stepIndex 0. The first
            // frame stores now in animStartTime. update2 never clears timerStarted, so that start
            // time is kept from then on.
            if (playerX == 16 && posY == 24 &&
              stepIndex == 0) {

              if (!timerStarted) {
                animStartTime = now;
                timerStarted = true;
              }

              // Worked times: an elapsed 1..999 ms holds this pose in state 5, and 1001..1499 ms
              // moves the player to room 29. At exactly 0 ms and 1000 ms neither branch runs, and
              // after 1500 ms nothing here changes.
              if (now - animStartTime > 0L && now - animStartTime < 1000L) {
                jumpTimer = 120;
                playerSrcY = 200;
                actionState = 5;
                animating = true;
              }
              if (now - animStartTime > 1000L && now - animStartTime < 1500L) {

                // level is set straight to 29 with posY 176, and only restoreEnemies is called
                // here, not loadStageSprites.
                posY = 176;
                level = 29;
                restoreEnemies();
              }
            }
            else {

              if (direction == 1) {
                updateAttack(176, false);
              }
              if (direction == 2) {
                updateAttack(0, false);
              }
            }

            break;


          case 6:
            if (playerX >= 104 && playerX <= 112) {
              moveUpTo(112);
            }
            if (playerX >= 40 && playerX <= 48) {
              moveUpTo(112);
            }
            // In this room any fall that reaches posY 112 ends in state 13.
            if (posY == 112) {
              actionState = 13;
            }
            break;

          case 15:
            return;


          case 16:
            return;


          case 13:
            updateDeath();
            break;

          case 14:
            return;

          case 11:
            return;
          case 10:
            return;

          case 8:
            return;
          case 12:
            return;
          case 17:
            playFinale(24, 24, 76, 112, 128, 24);
            break;
        }

        break;
    }
  }
}
