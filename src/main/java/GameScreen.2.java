import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen implements Screen {
  private Image backgroundImage = null;
  private Image spriteImage = null;
  private Image effectImage = null;
  private Image hudImage = null;
  private RecordStore cellStore;
  private RecordStore moneyStore;
  private String cellStoreName = "Cell";
  private String moneyStoreName = "money";
  private int delay = 30;
  /**
   * Room number, 1 to 18 as handled by updateLevel. Arrays are indexed with level - 1, so it must
   * never reach 0. Room 1 has no left exit, which keeps it from going lower.
   */
  private byte level = 1;
  private byte finished = 0;
  private Item[] items = new Item[2];
  /**
   * Four slots. Each room loop walks LevelData.pkmnCount[level - 1] entries and rooms 8, 9 and 17
   * read slot 0 directly, so no count may exceed 4 and every counted slot must hold an object.
   */
  private Pkmn[] pkmn = new Pkmn[4];
  private int[] counters = new int[15];
  private long lastTime = 0L;
  public static byte phase = -1;
  private byte direction = 1;
  private boolean grounded = false;
  /**
   * Only rooms 4 to 6 write this. Rooms 4 and 5 decide by position alone, and room 6 also requires
   * level == 6. Other rooms leave it at its last value.
   */
  private boolean solid = true;
  private byte specialState = 0;
  private byte jumpPhase = 0;
  /**
   * Height where the current fall began, used by the fall-damage checks in room 6. At 176 a
   * landing at 136 gives 136 - 176 = -40, below the 80 threshold, so no harm is done until
   * something sets it lower.
   */
  private int startY = 176;
  private byte lives = 3;
  public int posX = 105;
  public int posY = 62;
  /**
   * Player position inside the current room. Rooms are 176 units wide, which is the shift applied
   * on every room change.
   */
  private int backgroundX = 0;
  private int backgroundY = 40;
  private int subTimer = 0;
  private boolean holding = false;
  private byte charState = 0;
  private byte hblow = 0;
  /**
   * Set while walking and cleared while idle. Falls read it to decide whether a leap may follow.
   */
  private boolean pressNeeded = false;
  private boolean hurt = false;

  // Per-frame player update; level holds the current room, charState the player's action.
  private void updateLevel() {
    // Every case of this outer switch ends the frame. Nothing follows the switch, so break l1, a
    // plain break out of an inner switch and return all leave the method the same way. The returns
    // inside a case only skip the checks that come after them in that case.
    l1: switch (level) {
      case 1:
        // Once lives are gone, this block starts death only from idle. A player in the middle of a
        // leap (state 7) is turned into a fall first, so death waits until the player is back to
        // idle.
        if (lives <= 0) {
          if (charState == 0) {
            charState = 13;
          }
          if (charState == 7) {
            charState = 6;
          }
        }
        updateEnemies();
        if (backgroundX < 0) {
          backgroundX = 0;
        }
        if (backgroundX > MainCanvas.screenWidth - 12 && backgroundY >= 78 && backgroundY <= 88) {
          // Passing the right edge moves to the next room and takes the room width of 176 off X,
          // so X = 170 becomes -6 and the player appears at the left side. Only the floor band Y
          // 78..88 leads out here.
          backgroundX -= 176;
          level++;
          loadLevel();
          resetRoom();
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            // Standing still exactly at X 112 on floor 88 starts a fall.
            if (backgroundX == 112 && backgroundY == 88) {
              charState = 6;
              return;
            }
            break l1;
          case 1:
            pressNeeded = true;
            if (charState != 10) {
              updateWalk();
            }
            // The swing check runs after updateWalk. It reacts to the position reached in this
            // frame.
            if (backgroundX >= 136 && backgroundX <= 152 && backgroundY == 88 && direction == 2) {
              charState = 10;
            }
            if (backgroundX >= 56 && backgroundX <= 80 && hblow == 0) {
              charState = 6;
            }
            if (backgroundX >= 136 && backgroundX < MainCanvas.screenWidth && backgroundY == 40
                || backgroundX >= 88 && backgroundX <= 112 && backgroundY == 88) {
              hblow = 0;
              charState = 6;
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            if (backgroundX >= 56 && backgroundX <= 80 && backgroundY == 40
                || backgroundX >= 136 && backgroundX < MainCanvas.screenWidth && backgroundY == 40
                || backgroundX >= 88 && backgroundX <= 112 && backgroundY == 88) {
              hblow = 0;
              charState = 6;
              return;
            }
            break l1;
          case 4:
            updateCrouch();
            if (backgroundX >= 56 && backgroundX <= 80 && backgroundY == 40
                || backgroundX >= 136 && backgroundX < MainCanvas.screenWidth && backgroundY == 40
                || backgroundX >= 88 && backgroundX <= 112 && backgroundY == 88) {
              hblow = 0;
              charState = 6;
              return;
            }
            break l1;
          case 5:
            if (direction == 1) {
              if (backgroundY == 40) {
                jump(176, false);
              }
              if (backgroundY == 88) {
                jump(176, true);
              }
            }
            if (direction == 2) {
              if (backgroundY == 40) {
                jump(0, false);
              }
              if (backgroundY == 88) {
                jump(0, true);
                return;
              }
            }
            break l1;
          case 6:
            grounded = false;
            if (backgroundY + 32 < MainCanvas.screenHeight && backgroundX >= 56 && backgroundX <= 80) {
              fall(168);
              // pressNeeded is true only if the player was walking before the drop, so only then
              // can a fall past Y 40 turn into a leap (state 7). A drop from idle just keeps
              // falling.
              if (pressNeeded && backgroundY > 40) {
                charState = 7;
              }
            }
            // Landing here snaps Y to 88. When hblow is 0, X is moved onto 136 so the player
            // stands on that floor.
            if (backgroundX >= 136 && backgroundX < MainCanvas.screenWidth || backgroundX == 128 && backgroundY < 88) {
              fall(88);
              if (backgroundY >= 88) {
                backgroundY = 88;
                if (backgroundX < 136 && hblow == 0) {
                  backgroundX = 136;
                }
              }
            }
            if (backgroundX <= 112 && backgroundY + 32 < MainCanvas.screenHeight) {
              fall(176);
              return;
            }
            break l1;
          case 7:
            // subTimer is reset to 24 on every frame spent in state 7.
            subTimer = 24;
            switch (direction) {
              case 1:
                if (backgroundX >= 56 && backgroundX <= 80 && backgroundY > 55) {
                  leap(86, 80, 24, 80);
                  return;
                }
                break l1;
              case 2:
                if (backgroundX >= 56 && backgroundX <= 80 && backgroundY > 55) {
                  leap(50, 80, 24, 120);
                  break;
                }
                break l1;
              default:
                break;
            }
            return;
          case 8:
            switch (direction) {
              case 1:
                climb(96, 40, false);
                return;
              case 2:
                if (backgroundX >= 40 && backgroundX <= 80) {
                  climb(40, 40, false);
                }
                if (backgroundX >= 112 && backgroundX < 176) {
                  climb(128, 40, false);
                  break;
                }
                break l1;
              default:
                break;
            }
            return;
          case 9:
            return;
          case 10:
            swing(0, -8, 128, 80);
            return;
          case 13:
            updateDie();
            break;
          default:
            break;
        }
        return;
      case 2:
        if (lives <= 0) {
          if (charState == 0) {
            charState = 13;
          }
          if (charState == 7) {
            charState = 6;
          }
        }
        updateEnemies();
        // Leaving to the left needs X below -12, and adding 176 puts the player at the right side
        // of the previous room. For example, X = -13 becomes 163, which is past the next room's
        // own right-exit line only if screenWidth - 12 is under 163.
        if (backgroundX + 12 < 0) {
          level--;
          backgroundX += 176;
          loadLevel();
          resetRoom();
        }
        if (backgroundX > MainCanvas.screenWidth - 12 && backgroundY >= 78 && backgroundY <= 88) {
          backgroundX -= 176;
          level++;
          loadLevel();
          resetRoom();
        }
        // The level test is needed because a room change just above may already have moved level
        // and called loadLevel. Without it, this room's walls and drop-offs would be applied to
        // the position in the neighbouring room during the same frame. The later rooms guard their
        // own blocks the same way.
        if (level == 2) {
          // Two wall blocks on floor 78..88. Anything inside 24..48 is pushed back to 24 and
          // anything inside 64..80 to 80, so the player rests at either face.
          if (backgroundX > 24 && backgroundX < 48 && backgroundY <= 88 && backgroundY >= 78) {
            backgroundX = 24;
          }
          if (backgroundX > 64 && backgroundX < 80 && backgroundY <= 88 && backgroundY >= 78) {
            backgroundX = 80;
          }
          if (backgroundX >= 104 && backgroundX <= 128 && backgroundY == 88) {
            charState = 6;
          }
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            // Walking into a wall face, X 24 with direction 1 or X 80 with direction 2, starts a
            // climb instead of moving. This happens only while hblow is 0.
            if (backgroundX == 24 && backgroundY == 88 && hblow == 0 && direction == 1
                || backgroundX == 80 && backgroundY == 88 && hblow == 0 && direction == 2) {
              charState = 8;
            } else {
              updateWalk();
            }
            if (backgroundX >= 104 && backgroundX <= 128 && backgroundY == 88) {
              charState = 6;
            }
            if (backgroundX > 0 && backgroundX <= 32 && backgroundY == 56) {
              charState = 6;
            }
            if (backgroundX >= 72 && backgroundX <= 96 && backgroundY == 56) {
              charState = 6;
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            if (backgroundX == 32 && backgroundY == 56 || backgroundX == 72 && backgroundY == 56
                || backgroundX == 104 && backgroundY == 88 || backgroundX == 128 && backgroundY == 88) {
              charState = 6;
              return;
            }
            break l1;
          case 4:
            updateCrouch();
            if (backgroundX == 32 && backgroundY == 56 || backgroundX == 72 && backgroundY == 56
                || backgroundX == 128 && backgroundY == 88 || backgroundX == 128 && backgroundY == 88) {
              charState = 6;
              return;
            }
            break l1;
          case 5:
            if (direction == 1) {
              if (backgroundX >= -8 && backgroundX <= 24) {
                jump(48, false);
              }
              if (backgroundY == 56) {
                jump(176, false);
              }
              if (backgroundX >= 80 && backgroundY == 88) {
                jump(176, true);
              }
            }
            if (direction == 2) {
              if (backgroundX >= -8 && backgroundX <= 24) {
                jump(0, false);
              }
              if (backgroundY == 56) {
                jump(0, false);
              }
              if (backgroundX >= 80 && backgroundY == 88) {
                jump(80, true);
                return;
              }
            }
            break l1;
          case 6:
            grounded = false;
            if (backgroundX >= 72 && backgroundX <= 96 && backgroundY <= 88
                || backgroundX > 0 && backgroundX <= 32 && backgroundY <= 88) {
              fall(88);
            }
            if (backgroundX >= 104 && backgroundX <= 136) {
              fall(176);
              if (pressNeeded && backgroundY > 90) {
                charState = 7;
                return;
              }
            }
            break l1;
          case 7:
            subTimer = 24;
            switch (direction) {
              case 1:
                if (backgroundX >= 104 && backgroundX <= 128 && backgroundY > 88) {
                  leap(136, 128, 24, 80);
                  return;
                }
                break l1;
              case 2:
                if (backgroundX >= 104 && backgroundX <= 128 && backgroundY > 88) {
                  leap(96, 128, 24, 120);
                  break;
                }
                break l1;
              default:
                break;
            }
            return;
          case 8:
            switch (direction) {
              case 1:
                if (backgroundX <= 40 && backgroundX >= 24) {
                  climb(40, 56, false);
                }
                if (backgroundY >= 88) {
                  climb(136, 88, false);
                  return;
                }
                break l1;
              case 2:
                if (backgroundX <= 80 && backgroundX >= 64) {
                  climb(64, 56, false);
                }
                if (backgroundY >= 88) {
                  climb(96, 88, false);
                  break;
                }
                break l1;
              default:
                break;
            }
            return;
          case 9:
            return;
          case 10:
            return;
          case 13:
            updateDie();
            break;
          default:
            break;
        }
        return;
      case 3:
        if (lives <= 0 && charState == 0) {
          charState = 13;
        }
        updateEnemies();
        if (backgroundX + 12 < 0) {
          level--;
          backgroundX += 176;
          loadLevel();
          resetRoom();
        }
        if (backgroundX > 164 && backgroundY <= 24 && backgroundY >= 14) {
          backgroundX -= 176;
          level++;
          loadLevel();
          resetRoom();
        }
        if (level == 3) {
          if (backgroundX > 72 && backgroundX < 96 && backgroundY <= 88 && backgroundY >= 78) {
            backgroundX = 72;
          }
          // Past X 120 on floor 56, or at X 128 on floor 24, the player is pulled back to 120 and
          // drops.
          if (backgroundX > 120 && backgroundY == 56 || backgroundX == 128 && backgroundY == 24) {
            backgroundX = 120;
            charState = 6;
          }
          if (backgroundX < 120 && backgroundX > 112 && backgroundY == 88
              || backgroundX < 128 && backgroundX > 120 && backgroundY == 88) {
            backgroundX = 120;
          }
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            // Order sets priority. A climb at a wall face wins over hanging at X 120, which wins
            // over swinging at X 112, and walking happens only if none applies.
            if (backgroundX == 72 && backgroundY == 88 && direction == 1
                || backgroundX == 120 && backgroundY == 88 && direction == 2) {
              charState = 8;
            } else if (backgroundX == 120 && direction == 1) {
              charState = 9;
            } else if (backgroundX == 112 && backgroundY == 56 && direction == 1) {
              charState = 10;
            } else {
              updateWalk();
            }
            if (backgroundX >= 56 && backgroundX <= 80 && backgroundY == 56 || backgroundX == 120 && backgroundY <= 56) {
              hblow = 0;
              charState = 6;
            }
            if (backgroundX == 112 && backgroundY == 56 && direction == 1) {
              charState = 10;
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            if (backgroundX == 80 && backgroundY == 56 || backgroundX == 120 && backgroundY == 56) {
              charState = 6;
              return;
            }
            break l1;
          case 4:
            updateCrouch();
            if (backgroundX == 80 && backgroundY == 56 || backgroundX == 120 && backgroundY == 56) {
              charState = 6;
              return;
            }
            break l1;
          case 5:
            // A jump started at X 120 on floor 88 is cancelled to idle. None of the height tests
            // below match that spot, so no jump is made.
            if (backgroundX == 120 && backgroundY == 88) {
              charState = 0;
            }
            if (backgroundX >= -8 && backgroundX <= 72) {
              if (direction == 1) {
                jump(96, true);
              }
              if (direction == 2) {
                jump(0, false);
              }
            }
            if (backgroundY == 56) {
              if (direction == 1) {
                jump(144, false);
              }
              if (direction == 2) {
                jump(0, false);
              }
            }
            if (backgroundY == 24) {
              if (direction == 1) {
                jump(176, false);
              }
              if (direction == 2) {
                jump(0, false);
                return;
              }
            }
            break l1;
          case 6:
            grounded = false;
            if (backgroundX >= 56 && backgroundX <= 80 && backgroundY <= 88 || backgroundX >= 120 && backgroundY <= 88) {
              fall(88);
              if (backgroundY >= 88) {
                backgroundY = 88;
              }
              if (backgroundX > 120) {
                backgroundX = 120;
                return;
              }
            }
            break l1;
          case 7:
            return;
          case 8:
            switch (direction) {
              case 1:
                if (backgroundX <= 88 && backgroundX >= 72) {
                  climb(88, 56, false);
                }
                if (backgroundX <= 151 && backgroundX >= 130) {
                  climb(136, 24, false);
                  return;
                }
                break l1;
              case 2:
                if (backgroundX <= 120 && backgroundX >= 112) {
                  climb(112, 56, false);
                  break;
                }
                break l1;
              default:
                break;
            }
            return;
          case 9:
            hang();
            return;
          case 10:
            swing(8, -5, 135, 62);
            return;
          case 13:
            updateDie();
            break;
          default:
            break;
        }
        return;
      case 4:
        if (lives <= 0 && charState == 0) {
          charState = 13;
        }
        updateEnemies();
        if (backgroundX + 12 < 0) {
          backgroundX += 176;
          level--;
          loadLevel();
          resetRoom();
        }
        if (backgroundX > 164 && backgroundY <= 40 && backgroundY >= 30) {
          backgroundX -= 176;
          level++;
          loadLevel();
          resetRoom();
        }
        // While holding, the player may stand inside X 72..112. Otherwise the player is pushed
        // back to the side approached from: 72 for direction 1 and 112 for direction 2.
        if (!holding && backgroundX > 72 && backgroundX < 112) {
          if (direction == 1) {
            backgroundX = 72;
          }
          if (direction == 2) {
            backgroundX = 112;
          }
        }
        // solid is recomputed every frame in this room. It is false only over these spans and true
        // everywhere else.
        if (backgroundX >= 8 && backgroundX <= 16 && backgroundY == 24
            || backgroundX >= 88 && backgroundX <= 96 && backgroundY == 88
            || backgroundX >= 80 && backgroundX <= 104 && backgroundY == 88) {
          solid = false;
        } else {
          solid = true;
        }
        if (level == 4) {
          // Unless holding, the top floor (Y 24 or less) is held at X 0.
          if (!holding && backgroundX > 0 && backgroundY <= 24) {
            backgroundX = 0;
          }
          if (backgroundX >= 56 && backgroundX <= 80 && backgroundY == 56) {
            charState = 6;
          }
          if (backgroundX <= 128 && backgroundX >= 112 && backgroundY == 40) {
            charState = 6;
          }
          if (backgroundY <= 56 && backgroundY >= 46 && backgroundX < 32) {
            backgroundX = 32;
          }
          if (backgroundY <= 88 && backgroundY >= 78 && backgroundX < 64) {
            backgroundX = 64;
          }
          // This wall on the lower floor only applies while turning or crouching. Walking has its
          // own cap further down.
          if (backgroundX > 120 && backgroundY >= 78 && backgroundY <= 88 && (charState == 3 || charState == 4)) {
            backgroundX = 120;
          }
        }
        switch (charState) {
          case 0:
            if (hblow != 0) {
              hblow = 0;
            }
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            updateWalk();
            if (backgroundY == 56 && backgroundX == 32 && direction == 2) {
              charState = 8;
            }
            if (backgroundY == 88 && backgroundX == 64 && direction == 2) {
              charState = 8;
            }
            if (backgroundY == 88 && backgroundX == 120 && direction == 1) {
              charState = 10;
            }
            if (backgroundY <= 88 && backgroundY >= 78 && backgroundX > 120) {
              backgroundX = 120;
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            if (backgroundX == 24 && backgroundY == 24) {
              charState = 6;
              return;
            }
            break l1;
          case 4:
            updateCrouch();
            return;
          case 5:
            if (direction == 1) {
              if (backgroundY == 24 && !holding) {
                charState = 0;
              }
              if (backgroundY == 24 && holding) {
                jump(96, false);
              }
              if (backgroundY == 56) {
                jump(98, false);
              }
              if (backgroundY == 88 && !holding) {
                jump(144, false);
              }
              if (backgroundY == 88 && holding) {
                jump(144, true);
              }
              if (backgroundY == 40) {
                jump(176, false);
              }
            }
            if (direction == 2) {
              if (backgroundY == 24) {
                jump(0, false);
              }
              if (backgroundY == 56) {
                jump(32, false);
              }
              if (backgroundY == 88 && !holding) {
                jump(64, false);
              }
              if (backgroundY == 88 && holding) {
                jump(32, true);
              }
              if (backgroundY == 40) {
                jump(110, false);
                return;
              }
            }
            break l1;
          case 6:
            grounded = false;
            // A drop from X 24 lands on floor 56 and ends standing at X 32 in idle.
            if (backgroundX == 24 && backgroundY <= 56) {
              fall(56);
              if (backgroundY == 56) {
                backgroundX = 32;
                charState = 0;
              }
            }
            if (backgroundX >= 56 && backgroundX <= 80 && backgroundY <= 88) {
              backgroundX = 64;
              fall(88);
              if (backgroundY > 88) {
                backgroundY = 88;
              }
            }
            if (backgroundX <= 135 && backgroundX >= 112 && backgroundY <= 88) {
              if (backgroundX >= 120) {
                backgroundX = 120;
              }
              fall(88);
              if (backgroundY >= 88) {
                backgroundY = 88;
                return;
              }
            }
            break l1;
          case 7:
            return;
          case 8:
            switch (direction) {
              case 1:
                if (backgroundX <= 136 && backgroundX >= 130) {
                  climb(136, 40, false);
                  return;
                }
                break l1;
              case 2:
                if (backgroundX <= 32 && backgroundX >= 8) {
                  climb(16, 24, true);
                }
                if (backgroundX <= 64 && backgroundX >= 40) {
                  climb(48, 56, false);
                  break;
                }
                break l1;
              default:
                break;
            }
            return;
          case 9:
            return;
          case 10:
            swing(2, -5, 135, 78);
            return;
          case 13:
            updateDie();
            break;
          default:
            break;
        }
        return;
      case 5:
        if (lives <= 0) {
          if (charState == 0) {
            charState = 13;
          }
          if (charState == 7) {
            charState = 6;
          }
          // Dying while riding (state 12) places the player at Y 120 before the death state runs.
          if (charState == 12) {
            charState = 13;
            backgroundY = 120;
          }
        }
        updateEnemies();
        if (backgroundX + 12 < 0) {
          backgroundX += 176;
          level--;
          loadLevel();
          resetRoom();
        }
        if (backgroundX > 164 && backgroundY <= 24 && backgroundY >= 14) {
          backgroundX -= 176;
          level++;
          loadLevel();
          resetRoom();
        }
        // specialState is 2 on floor 40 and 1 on floor 120 near the left edge (X 0..8), and 0
        // everywhere else in this room.
        if (backgroundX >= 0 && backgroundX <= 8) {
          if (backgroundY == 40) {
            specialState = 2;
          }
          if (backgroundY == 120) {
            specialState = 1;
          }
        } else {
          specialState = 0;
        }
        if (level == 5) {
          if (backgroundY > 72 && backgroundY <= 120 && backgroundX <= 0) {
            backgroundX = 0;
          }
          if (backgroundX >= 24 && backgroundX <= 48 && backgroundY == 40) {
            charState = 6;
          }
          if (backgroundX <= 96 && backgroundY == 24 && direction == 2) {
            charState = 6;
          }
          if (backgroundX >= 120 && backgroundY >= 14 && backgroundY <= 24 && !holding) {
            backgroundX = 120;
          }
        }
        if (backgroundX >= 128 && backgroundX <= 176 && backgroundY == 24) {
          solid = false;
        } else {
          solid = true;
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            if (backgroundX == 56 && backgroundY == 120 && direction == 1
                || backgroundX == 88 && backgroundY == 72 && direction == 1) {
              charState = 10;
            }
            // Walking moves the player only on these four floor bands. Elsewhere the position is
            // left as is this frame.
            if ((backgroundX >= -8 && backgroundX <= 40 && backgroundY <= 40 && backgroundY >= 30
                || backgroundX >= 0 && backgroundX <= 56 && backgroundY <= 120 && backgroundY >= 110
                || backgroundX >= 24 && backgroundX <= 88 && backgroundY <= 72 && backgroundY >= 62
                || backgroundX >= 80 && backgroundX <= 120 && backgroundY <= 24 && backgroundY >= 14)
                && charState != 11) {
              updateWalk();
            }
            if (backgroundX >= 88 && backgroundY <= 72 && backgroundY >= 62) {
              backgroundX = 88;
            }
            if (backgroundX <= 64 && backgroundX >= 56 && backgroundY >= 110 && backgroundY <= 120) {
              backgroundX = 56;
            }
            if (backgroundX >= 40 && backgroundX <= 64 && backgroundY == 72) {
              charState = 6;
            }
            // Below floor 72 in X 70..96, walking stops and the player goes idle.
            if (backgroundX >= 70 && backgroundX <= 96 && backgroundY > 72 && backgroundY <= 120) {
              charState = 0;
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            if (backgroundX >= 88 && backgroundY == 120) {
              backgroundX = 88;
            }
            if (backgroundX >= 88 && backgroundY <= 72 && backgroundY >= 62) {
              backgroundX = 88;
            }
            if (backgroundY == 72 && backgroundX <= 64) {
              charState = 6;
              return;
            }
            break l1;
          case 4:
            updateCrouch();
            if (backgroundX >= 88 && backgroundY <= 72 && backgroundY >= 62) {
              backgroundX = 88;
            }
            if (backgroundX >= 88 && backgroundY == 120) {
              backgroundX = 88;
            }
            if (backgroundY == 72 && backgroundX <= 64) {
              charState = 6;
              return;
            }
            break l1;
          case 5:
            if (direction == 1) {
              if (backgroundY == 40 && !holding) {
                jump(176, false);
              }
              if (backgroundY == 40 && holding) {
                jump(112, false);
              }
              if (backgroundY == 120) {
                jump(112, true);
              }
              if (backgroundY == 72) {
                jump(114, false);
              }
              if (backgroundY == 24) {
                jump(176, false);
              }
            }
            if (direction == 2) {
              if (backgroundY == 40) {
                jump(0, false);
              }
              if (backgroundY == 120) {
                jump(0, true);
              }
              if (backgroundY == 72) {
                jump(32, false);
              }
              if (backgroundY == 24) {
                jump(0, false);
                return;
              }
            }
            break l1;
          case 6:
            grounded = false;
            // Only a direction-1 drop in X 24..48 lands on floor 120 with hurt raised, and only
            // while lives remain.
            if (backgroundX >= 24 && backgroundX <= 48 && backgroundY >= 30 && backgroundY <= 120 && direction == 1) {
              fall(120);
              if (backgroundY >= 120) {
                backgroundY = 120;
                if (backgroundX < 32) {
                  backgroundX = 32;
                }
                if (lives > 0) {
                  hurt = true;
                }
              }
            }
            if (backgroundX >= 56 && backgroundX <= 72 && backgroundY <= 120 && direction == 1
                || backgroundX >= 40 && backgroundX <= 64 && backgroundY <= 120 && direction == 2) {
              fall(120);
              if (backgroundY >= 120) {
                if (backgroundX >= 56) {
                  backgroundX = 56;
                }
                backgroundY = 120;
              }
            }
            if (backgroundX >= 72 && backgroundX <= 104 && backgroundY <= 72) {
              fall(72);
              if (backgroundY >= 72) {
                if (backgroundX >= 88) {
                  backgroundX = 88;
                }
                backgroundY = 72;
                return;
              }
            }
            break l1;
          case 7:
            return;
          case 8:
            switch (direction) {
              case 1:
                if (backgroundX >= 56 && backgroundX <= 72 && backgroundY >= 72) {
                  climb(72, 72, false);
                }
                if (backgroundX >= 88 && backgroundX <= 104 && backgroundY <= 72 && backgroundY >= 24) {
                  climb(104, 24, false);
                  return;
                }
                break l1;
              default:
                return;
            }
          case 9:
            return;
          case 10:
            if (backgroundX >= 56 && backgroundX <= 72 && backgroundY <= 120 && backgroundY >= 110) {
              swing(2, -5, 72, 110);
            }
            if (backgroundX >= 88 && backgroundX <= 104 && backgroundY <= 72 && backgroundY >= 62) {
              swing(2, -5, 104, 62);
              return;
            }
            break l1;
          case 11:
            rise(8);
            return;
          case 12:
            ride(72, 120, 8);
            return;
          case 13:
            updateDie();
            break;
          default:
            break;
        }
        return;
      case 6:
        if (lives <= 0 && charState == 0) {
          charState = 13;
        }
        updateEnemies();
        if (backgroundX + 12 < 0) {
          backgroundX += 176;
          level--;
          loadLevel();
          resetRoom();
        }
        if (backgroundX > 164 && backgroundY == 104) {
          backgroundX -= 176;
          level++;
          loadLevel();
          resetRoom();
        }
        if (level == 6) {
          // Reaching the pit floor at Y 136 anywhere in X 24..64 kills the player.
          if (backgroundX >= 24 && backgroundX <= 64 && backgroundY == 136) {
            charState = 13;
          }
          if (backgroundX >= 72 && backgroundX <= 96 && backgroundY == 40) {
            charState = 6;
          }
          if (backgroundX >= 24 && backgroundX <= 96 && backgroundY == 24) {
            charState = 6;
          }
          if (backgroundX >= 24 && backgroundX <= 64 && backgroundY == 104) {
            charState = 6;
          }
          if (backgroundX <= 0 && backgroundY <= 24 && backgroundY >= 14 && !holding) {
            backgroundX = 0;
          }
          if (backgroundX >= 152 && backgroundY <= 40 && backgroundY >= 30) {
            backgroundX = 152;
          }
          if (backgroundX > 88 && backgroundY <= 104 && backgroundY >= 94 && !holding) {
            backgroundX = 88;
          }
        }
        if (backgroundX > 88 && backgroundX <= 176 && backgroundY == 104 && level == 6) {
          solid = false;
        } else {
          solid = true;
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            if (backgroundX >= 0 && backgroundX <= 16 && backgroundY == 24 && direction == 1) {
              charState = 10;
            }
            if (backgroundX == 88 && backgroundY == 104 && direction == 1) {
              charState = 10;
            }
            if (charState != 10) {
              updateWalk();
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            return;
          case 4:
            updateCrouch();
            return;
          case 5:
            if (direction == 1) {
              if (backgroundY == 24) {
                jump(176, false);
              }
              if (backgroundY == 40 && !holding) {
                jump(176, false);
              }
              if (backgroundY == 40 && holding) {
                jump(176, true);
              }
              if (backgroundY == 104 && !holding) {
                jump(176, false);
              }
              if (backgroundY == 104 && holding) {
                jump(176, true);
              }
            }
            if (direction == 2) {
              if (backgroundY == 24) {
                jump(0, false);
              }
              if (backgroundY == 40 && !holding) {
                jump(0, false);
              }
              if (backgroundY == 40 && holding) {
                jump(32, false);
              }
              if (backgroundY == 104 && !holding) {
                jump(0, false);
              }
              if (backgroundY == 104 && holding) {
                jump(0, true);
                return;
              }
            }
            break l1;
          case 6:
            grounded = false;
            if (backgroundX == 16 && backgroundY <= 24) {
              fall(24);
              if (backgroundY >= 24) {
                backgroundY = 24;
              }
              // Landings on the small ledges reset startY to 176. A fall that stops there
              // therefore does not carry its start height into a later, deadly landing.
              startY = 176;
            }
            if (backgroundX >= 24 && backgroundX <= 64) {
              if (backgroundX < 32) {
                backgroundX = 32;
              }
              fall(136);
              if (backgroundY >= 136) {
                backgroundY = 136;
                // Fall damage uses the height where the fall began. For example, startY 40 and a
                // landing at 136 gives 96, at least 80, so the player dies. Resetting startY to
                // 176 afterwards stops the same landing from counting again.
                if (backgroundY - startY >= 80) {
                  startY = 176;
                  charState = 13;
                }
              }
            }
            if (backgroundX >= 72 && backgroundX <= 96) {
              fall(104);
              if (backgroundX > 88) {
                backgroundX = 88;
              }
              if (backgroundY >= 104) {
                backgroundY = 104;
                // At this lower landing a drop of 80 or more only raises hurt, and only while
                // lives remain. The deeper pit to the left kills outright.
                if (backgroundY - startY >= 80) {
                  startY = 176;
                  if (lives > 0) {
                    hurt = true;
                  }
                }
              }
            }
            if (backgroundX >= 104 && backgroundX <= 120 && backgroundY <= 40) {
              fall(40);
              if (backgroundY >= 40) {
                backgroundY = 40;
              }
              startY = 176;
            }
            if (backgroundX == 104 && backgroundY <= 104 && backgroundY >= 78) {
              fall(104);
              if (backgroundY >= 104) {
                backgroundY = 104;
              }
              startY = 176;
              return;
            }
            break l1;
          case 7:
            return;
          case 8:
            climb(104, 40, false);
            return;
          case 9:
            return;
          case 10:
            // From the top floor a swing becomes a launch instead.
            if (backgroundY <= 24) {
              launch(-20);
            }
            if (backgroundY <= 104 && backgroundY >= 40 && direction == 1) {
              swing(2, -16, 104, 78);
              return;
            }
            break l1;
          case 11:
            return;
          case 12:
            return;
          case 13:
            updateDie();
            return;
          case 14:
            stagger();
            return;
          case 15:
            recover();
            return;
          case 16:
            descend(16, 120);
            break;
          default:
            break;
        }
        return;
      case 7:
        if (backgroundX + 12 < 0 && backgroundY == 104) {
          backgroundX += 176;
          level--;
          loadLevel();
          resetRoom();
        }
        // Climbing above Y -32 enters the room above with Y raised by 176, so -32 becomes 144.
        // That is under room 8's return limit of 152, so the player is not sent straight back down
        // on the next frame.
        if (backgroundY <= -32) {
          backgroundY += 176;
          level++;
          loadLevel();
          resetRoom();
        }
        if (backgroundX >= 56 && backgroundX <= 80) {
          // Standing anywhere in X 56..80 while any counted pkmn entry has pos 1 kills the player
          // and sets Y to 104. The loop walks LevelData.pkmnCount[level - 1] entries. With a count
          // of 0 this never fires.
          for (byte index = 0; index < LevelData.pkmnCount[level - 1]; index++) {
            if (pkmn[index].pos == 1) {
              charState = 13;
              backgroundY = 104;
            }
          }
        }
        if (backgroundX >= 112 && backgroundX <= 120 && backgroundY == 104) {
          specialState = 1;
        } else {
          specialState = 0;
        }
        if (level == 7) {
          if (backgroundX >= 136 && level == 7) {
            backgroundX = 136;
          }
          if (backgroundX >= 40 && backgroundX <= 48 && backgroundY == 104) {
            charState = 6;
          }
          if (backgroundX >= 88 && backgroundX <= 96 && backgroundY == 104) {
            charState = 6;
          }
          // The left wall applies only when not holding. While holding, X can drop below -12 and
          // use the exit at Y 104.
          if (backgroundX <= 0 && !holding) {
            backgroundX = 0;
          }
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            updateWalk();
            return;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            return;
          case 4:
            updateCrouch();
            return;
          case 5:
            // jump may be called once for each counted pkmn entry, so several times in one frame.
            // Going the direction-2 way while holding past X 96, an entry with pos 1 gives
            // jump(89) and then continue. An entry with pos 0 reaches jump(0), and any other pos
            // value is skipped. With a count of 0 no jump is made at all.
            for (byte index = 0; index < LevelData.pkmnCount[level - 1]; index++) {
              if (direction == 1) {
                if (holding && backgroundX < 48) {
                  if (pkmn[index].pos == 1) {
                    jump(68, false);
                  }
                  if (pkmn[index].pos == 0) {
                    jump(160, false);
                  }
                } else {
                  jump(160, false);
                }
              }
              if (direction == 2) {
                if (holding && backgroundX > 96) {
                  if (pkmn[index].pos == 1) {
                    jump(89, false);
                  }
                  if (pkmn[index].pos != 0) {
                    continue;
                  }
                }
                jump(0, false);
              }
            }
            return;
          case 6:
            if (backgroundX >= 40 && backgroundX <= 48 || backgroundX >= 88 && backgroundX <= 96) {
              fall(176);
              return;
            }
            break l1;
          case 7:
            return;
          case 8:
            climb(24, 56, false);
            return;
          case 9:
            return;
          case 10:
            swing(2, -16, 32, 95);
            return;
          case 11:
            rise(120);
            return;
          case 12:
            ride(-50, 104, 120);
            return;
          case 13:
            updateDie();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 8:
        if (lives <= 0) {
          // With hblow at 0, death starts whatever the current action is, not only from idle.
          if (charState == 0 || hblow == 0) {
            charState = 13;
          }
          if (charState == 7) {
            charState = 6;
          }
        }
        updateEnemies();
        // Overlap test between the player and pkmn[0]. The player spans X to X + 24 across and Y +
        // 7 to Y + 40 down; the pkmn box is narrowed by 2 on each side. With pkmn x = 100 and
        // width 20 they overlap across when 78 < X < 118.
        if (backgroundX < pkmn[0].x + pkmn[0].width - 2 && backgroundX + 24 > pkmn[0].x + 2
            && backgroundY + 7 < pkmn[0].y + pkmn[0].height && backgroundY + 40 > pkmn[0].y
            && pkmn[0].pos == 1 && lives > 0) {
          // A touch sets lives to exactly 1, whatever it was, and raises hurt. The lives > 0 test
          // above keeps this from reviving a player already at 0.
          lives = 1;
          hurt = true;
        }
        // Dropping below Y 152 returns to room 7 with Y lowered by 176, so 153 becomes -23. That
        // is above room 7's -32 upward limit, so the player does not bounce back up.
        if (backgroundY > 152) {
          backgroundY -= 176;
          level--;
          loadLevel();
          resetRoom();
        }
        // In this room the left edge leads onward to level 9, not back. Room 9's right edge
        // returns here with level--.
        if (backgroundX + 12 < 0 && backgroundY <= 56 && backgroundY >= 46) {
          backgroundX += 176;
          level++;
          loadLevel();
          resetRoom();
        }
        if (backgroundX >= 112 && backgroundX <= 120 && backgroundY == 104) {
          specialState = 2;
        } else {
          specialState = 0;
        }
        if (level == 8) {
          if (backgroundX >= 120 && level == 8) {
            backgroundX = 120;
          }
          if (backgroundX <= 0 && backgroundY == 104) {
            backgroundX = 0;
          }
          if (backgroundX >= 56 && backgroundX <= 80 && backgroundY == 56) {
            charState = 6;
          }
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            if (backgroundX <= 72 && backgroundX >= 56 && backgroundY == 104 && direction == 2) {
              charState = 10;
            }
            if (backgroundX == 32 && backgroundY == 79) {
              charState = 8;
            }
            // The floor span X 0..48 at Y 104 is not walked on. The player is set to idle there.
            if (charState != 10 && charState != 8 && (backgroundX < 0 || backgroundX > 48 || backgroundY != 104)) {
              updateWalk();
            }
            if (backgroundX >= 0 && backgroundX <= 48 && backgroundY == 104) {
              charState = 0;
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            return;
          case 4:
            updateCrouch();
            return;
          case 5:
            if (direction == 1) {
              if (backgroundY == 104) {
                jump(146, true);
              }
              if (backgroundY == 56) {
                jump(146, false);
              }
            }
            if (direction == 2) {
              if (backgroundY == 104) {
                jump(0, true);
              }
              if (backgroundY == 56) {
                jump(0, false);
                return;
              }
            }
            break l1;
          case 6:
            grounded = false;
            fall(104);
            if (backgroundY >= 104) {
              backgroundY = 104;
            }
            if (backgroundX <= 56) {
              backgroundX = 56;
              return;
            }
            break l1;
          case 7:
            return;
          case 8:
            climb(40, 56, false);
            return;
          case 9:
            return;
          case 10:
            swing(2, -16, 48, 95);
            return;
          case 11:
            rise(120);
            return;
          case 12:
            ride(136, 176, 120);
            return;
          case 13:
            updateDie();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 9:
        if (lives <= 0 && charState == 0) {
          charState = 13;
        }
        updateEnemies();
        // Over X 72..96 the player is made to fall whenever pkmn[0].offsetY is below 76.
        if (backgroundX <= 96 && backgroundX >= 72 && pkmn[0].offsetY < 76) {
          charState = 6;
        }
        // The right edge goes back to room 8, because room 8's left exit leads here.
        if (backgroundX > 164 && backgroundY <= 56 && backgroundY >= 46) {
          backgroundX -= 176;
          level--;
          loadLevel();
          resetRoom();
        }
        // Going above Y -10 ends the run through finished. The room itself does not change.
        if (backgroundY <= -10) {
          finished = 1;
        }
        if (backgroundX <= 16 && backgroundX >= 0 && backgroundY == 72) {
          specialState = 1;
        } else {
          specialState = 0;
        }
        if (level == 9) {
          if (backgroundX < 0 && level == 9) {
            backgroundX = 0;
          }
          if (backgroundX <= 96 && backgroundX >= 72 && backgroundY == 72) {
            charState = 6;
          }
          if (backgroundX == 128 && backgroundY == 56) {
            charState = 6;
          }
          if (backgroundX <= 96 && backgroundX >= 72 && backgroundY == 104) {
            charState = 6;
          }
          if (backgroundX >= 120 && backgroundY <= 104 && backgroundY >= 94) {
            backgroundX = 120;
          }
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            if (backgroundX >= 136 && backgroundX <= 160 && backgroundY == 56 && direction == 2) {
              charState = 10;
            }
            if (backgroundX == 120 && backgroundY == 104 && direction == 1) {
              charState = 10;
            }
            // Climbing starts only at exactly X 134, Y 93. These are the same coordinates handed
            // to swing in state 10 below.
            if (backgroundX == 134 && backgroundY == 93) {
              charState = 8;
            }
            if (charState != 10) {
              updateWalk();
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            return;
          case 4:
            updateCrouch();
            return;
          case 5:
            if (direction == 1) {
              if (backgroundY == 56) {
                jump(176, false);
              }
              if (backgroundY == 104) {
                jump(144, false);
              }
              if (backgroundY == 72 && !holding) {
                jump(176, true);
              }
              if (backgroundY == 72 && holding) {
                jump(144, true);
              }
            }
            if (direction == 2) {
              if (backgroundY == 56 && !holding) {
                jump(0, false);
              }
              if (backgroundY == 56 && holding) {
                jump(0, true);
              }
              if (backgroundY == 104 && !holding) {
                jump(80, false);
              }
              if (backgroundY == 104 && holding) {
                jump(0, false);
              }
              if (backgroundY == 72) {
                jump(0, true);
                return;
              }
            }
            break l1;
          case 6:
            grounded = false;
            if (backgroundX <= 152 && backgroundX >= 132) {
              fall(56);
              if (backgroundY >= 56) {
                backgroundY = 56;
              }
            }
            if (backgroundX <= 128 && backgroundX >= 104) {
              fall(104);
              if (backgroundY >= 104) {
                backgroundY = 104;
                if (backgroundX >= 120) {
                  backgroundX = 120;
                }
                // Landing here raises hurt only when jumpPhase is 2 and lives remain.
                if (jumpPhase == 2 && lives > 0) {
                  hurt = true;
                }
              }
            }
            if (backgroundX <= 96 && backgroundX >= 72) {
              fall(156);
            }
            if (backgroundX <= 64 && backgroundX >= 48) {
              fall(72);
              if (backgroundY >= 72) {
                backgroundY = 72;
                return;
              }
            }
            break l1;
          case 7:
            return;
          case 8:
            climb(136, 56, false);
            return;
          case 9:
            return;
          case 10:
            if (backgroundY <= 56) {
              launch(-20);
            }
            if (direction == 1) {
              swing(2, -16, 134, 93);
              return;
            }
            break l1;
          case 11:
            rise(8);
            return;
          case 12:
            ride(-50, 72, 8);
            // Riding upward is held at Y -40 or above. That is already past the Y -10 line that
            // sets finished at the top of the next frame.
            if (backgroundY <= -40) {
              backgroundY = -40;
              return;
            }
            break l1;
          case 13:
            updateDie();
            return;
          case 14:
            stagger();
            return;
          case 15:
            recover();
            return;
          case 16:
            descend(48, 136);
            break;
          default:
            break;
        }
        return;
      case 10:
        if (lives <= 0 && charState == 0) {
          charState = 13;
        }
        updateEnemies();
        // There is no left exit from room 10; its left edge is walled at X 0 below.
        if (backgroundX > MainCanvas.screenWidth - 12 && backgroundY >= 30 && backgroundY <= 40) {
          backgroundX -= 176;
          level++;
          loadLevel();
          resetRoom();
        }
        if (level == 10) {
          if (backgroundX <= 0 && level == 10) {
            backgroundX = 0;
          }
          if (backgroundX >= 56 && backgroundX <= 72 && backgroundY <= 120 && backgroundY >= 110) {
            backgroundX = 56;
          }
          if (backgroundX >= 104 && backgroundX <= 128 && backgroundY <= 120 && backgroundY >= 110) {
            backgroundX = 128;
          }
          if (backgroundX >= 136 && backgroundY <= 120 && backgroundY >= 110) {
            backgroundX = 136;
          }
          if (backgroundX <= 64 && backgroundY == 88) {
            charState = 6;
          }
          if (backgroundX == 120 && backgroundY == 88) {
            charState = 6;
          }
          if (backgroundX <= 16 && backgroundY == 40 && level == 10) {
            charState = 6;
          }
        }
        if (backgroundX >= 72 && backgroundX <= 96) {
          if (backgroundY == 88) {
            specialState = 1;
          }
          if (backgroundY == 40) {
            specialState = 2;
          }
        } else {
          specialState = 0;
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            if (backgroundX >= 48 && backgroundX <= 56 && backgroundY == 120 && direction == 1) {
              charState = 8;
            }
            if (backgroundX >= 120 && backgroundX <= 136 && backgroundY == 120 && direction == 2) {
              charState = 8;
            }
            // Walking onto X 104..112 of floor 88 stops the player before updateWalk runs.
            if (backgroundX >= 104 && backgroundX <= 112 && backgroundY == 88) {
              charState = 0;
              return;
            }
            if (charState != 8) {
              updateWalk();
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            return;
          case 4:
            updateCrouch();
            return;
          case 5:
            if (direction == 1) {
              if (backgroundX >= -8 && backgroundX <= 56 && backgroundY == 120) {
                jump(80, false);
              }
              if (backgroundX >= 128 && backgroundX <= 136 && backgroundY == 120) {
                jump(160, false);
              }
              if (backgroundY == 88) {
                jump(160, false);
              }
              if (backgroundY == 40) {
                jump(176, true);
              }
            }
            if (direction == 2) {
              if (backgroundX >= -8 && backgroundX <= 56 && backgroundY == 120) {
                jump(0, false);
              }
              if (backgroundX >= 128 && backgroundX <= 136 && backgroundY == 120) {
                jump(128, false);
              }
              if (backgroundY == 88) {
                jump(0, false);
              }
              if (backgroundY == 40) {
                jump(0, true);
                return;
              }
            }
            break l1;
          case 6:
            if (backgroundX >= 0 && backgroundX <= 64) {
              fall(120);
            }
            if (backgroundX >= 120 && backgroundX <= 128) {
              fall(120);
              return;
            }
            break l1;
          case 7:
            return;
          case 8:
            if (direction == 1) {
              climb(72, 88, false);
            }
            if (direction == 2) {
              climb(112, 88, false);
              return;
            }
            break l1;
          case 9:
            return;
          case 10:
            swing(2, -16, 32, 95);
            return;
          case 11:
            rise(88);
            return;
          case 12:
            ride(72, 88, 88);
            return;
          case 13:
            updateDie();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 11:
        // Unlike most rooms, the exits here are checked before the lives check and updateEnemies.
        // Both right exits, at Y 8 and Y 120, lead to room 12, which has matching left exits at
        // those heights.
        if (backgroundX + 12 < 0 && backgroundY >= 30 && backgroundY <= 40) {
          backgroundX += 176;
          level--;
          loadLevel();
          resetRoom();
        }
        if (backgroundX > MainCanvas.screenWidth - 12 && backgroundY == 8) {
          backgroundX -= 176;
          level++;
          loadLevel();
          resetRoom();
        }
        if (backgroundX > MainCanvas.screenWidth - 12 && backgroundY == 120) {
          backgroundX -= 176;
          level++;
          loadLevel();
          resetRoom();
        }
        if (lives <= 0 && charState == 0) {
          charState = 13;
        }
        updateEnemies();
        if (backgroundX >= 40 && backgroundX <= 64) {
          for (byte index = 0; index < LevelData.pkmnCount[level - 1]; index++) {
            if (pkmn[index].pos == 1) {
              charState = 13;
              backgroundY = 73;
            }
          }
        }
        if (level == 11) {
          if (backgroundX == 80 && backgroundY == 120) {
            charState = 6;
          }
          if (backgroundX >= 136 && backgroundY >= 30 && backgroundY <= 40) {
            backgroundX = 136;
          }
          if (backgroundX >= 24 && backgroundX <= 80 && backgroundY == 40) {
            charState = 6;
          }
          if (backgroundX == 144 && backgroundY == 8) {
            charState = 6;
          }
          if (backgroundX >= 24 && backgroundX <= 32 && backgroundY == 73
              || backgroundX >= 72 && backgroundX <= 80 && backgroundY == 73) {
            charState = 6;
          }
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            if (backgroundX >= 56 && backgroundX <= 64 && backgroundY == 73 && direction == 1) {
              charState = 10;
            }
            if (backgroundX >= 40 && backgroundX <= 48 && backgroundY == 73 && direction == 2) {
              charState = 10;
            }
            if (backgroundX == 136 && backgroundY == 40 && direction == 1) {
              charState = 8;
            }
            if (backgroundX == 16 && backgroundY == 80 && direction == 2) {
              charState = 8;
            }
            // On the Y 8 floor walking always ends in idle, so that floor is only crossed by
            // jumping.
            if (backgroundY == 8) {
              charState = 0;
              return;
            }
            if (charState != 10 && backgroundY != 8 && charState != 8) {
              updateWalk();
            }
            if (backgroundX <= 80 && backgroundY >= 110 && backgroundY <= 120) {
              charState = 6;
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            return;
          case 4:
            updateCrouch();
            return;
          case 5:
            if (direction == 1) {
              if (backgroundY == 40) {
                jump(160, false);
              }
              if (backgroundY == 73) {
                jump(96, false);
              }
              if (backgroundY == 8) {
                jump(176, false);
              }
              if (backgroundY == 120) {
                jump(176, true);
              }
            }
            if (direction == 2) {
              if (backgroundY == 40) {
                jump(0, false);
              }
              if (backgroundY == 73 && !holding) {
                jump(32, false);
              }
              if (backgroundY == 73 && holding) {
                jump(0, false);
              }
              if (backgroundY == 8 && !holding) {
                jump(96, false);
              }
              if (backgroundY == 8 && holding) {
                jump(0, false);
              }
              // This loop runs after the height-based jump calls above, so jump can be called more
              // than once in the same frame. When not holding, each entry's pos chooses the call.
              for (byte index = 0; index < LevelData.pkmnCount[level - 1]; index++) {
                if (!holding) {
                  if (pkmn[index].pos == 0) {
                    jump(72, true);
                  }
                  if (pkmn[index].pos == 1) {
                    jump(0, true);
                  }
                } else {
                  jump(0, false);
                }
              }
              return;
            }
            break l1;
          case 6:
            if (backgroundX >= 16 && backgroundX <= 32) {
              fall(176);
            }
            if (backgroundX >= 72 && backgroundX <= 88) {
              // X 88 is moved back to 72 before the drop, so the landing stays inside this pit.
              if (backgroundX >= 88) {
                backgroundX = 72;
              }
              fall(176);
            }
            if (backgroundX >= 40 && backgroundX <= 64) {
              fall(73);
            }
            if (backgroundX >= 136 && backgroundX <= 144 && backgroundY >= 8 && backgroundY <= 40) {
              fall(40);
              return;
            }
            break l1;
          case 7:
            return;
          case 8:
            if (backgroundX >= 80 && backgroundX <= 88) {
              climb(88, 40, false);
            }
            if (backgroundX >= 0 && backgroundX <= 24) {
              climb(16, 40, false);
            }
            if (backgroundX >= 128 && backgroundX <= 152) {
              climb(152, 8, false);
              return;
            }
            break l1;
          case 9:
            return;
          case 10:
            if (direction == 1) {
              swing(2, -4, 88, 80);
            }
            if (direction == 2) {
              swing(-2, -4, 16, 80);
              return;
            }
            break l1;
          case 11:
            return;
          case 12:
            return;
          case 13:
            updateDie();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 12:
        if (backgroundX + 12 < 0 && backgroundY == 8) {
          backgroundX += 176;
          level--;
          loadLevel();
          resetRoom();
        }
        if (backgroundX + 12 < 0 && backgroundY >= 100 && backgroundY <= 120) {
          backgroundX += 176;
          level--;
          loadLevel();
          resetRoom();
        }
        if (backgroundX > MainCanvas.screenWidth - 12 && backgroundY >= 78 && backgroundY <= 88) {
          backgroundX -= 176;
          level++;
          loadLevel();
          resetRoom();
        }
        if (lives <= 0) {
          if (charState == 0) {
            charState = 13;
          }
          // Net result: the ride is replaced by death at Y 120.
          if (charState == 12) {
            charState = 0;
            backgroundY = 120;
            charState = 13;
          }
        }
        updateEnemies();
        if (backgroundX >= 24 && backgroundX <= 48) {
          if (backgroundY == 56) {
            specialState = 2;
          }
          if (backgroundY == 120) {
            specialState = 1;
          }
        } else {
          specialState = 0;
        }
        if (level == 12) {
          if (backgroundX <= 16 && backgroundY == 56) {
            backgroundX = 16;
          }
          if (backgroundX >= 72 && backgroundX <= 80 && backgroundY >= 88 && backgroundY <= 120) {
            backgroundX = 72;
          }
          if (backgroundX >= 8 && backgroundX <= 32 && backgroundY == 8) {
            charState = 6;
          }
          if (backgroundX >= 56 && backgroundX <= 80 && backgroundY == 56) {
            charState = 6;
          }
          if (backgroundX >= 56 && backgroundX <= 80 && backgroundY == 88) {
            charState = 6;
          }
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            if (backgroundX == 16 && backgroundY == 56 && direction == 2) {
              charState = 10;
            }
            if (backgroundX == 72 && backgroundY == 120 && direction == 1) {
              charState = 8;
            }
            if (charState != 10 && charState != 8) {
              updateWalk();
              if (backgroundX <= 16 && backgroundY >= 46 && backgroundY <= 56) {
                backgroundX = 16;
              }
              if (backgroundX >= 72 && backgroundY >= 110 && backgroundY <= 120 && level == 12) {
                backgroundX = 72;
                return;
              }
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            return;
          case 4:
            updateCrouch();
            return;
          case 5:
            if (direction == 1) {
              if (backgroundY == 8) {
                jump(176, false);
              }
              if (backgroundY == 56) {
                jump(176, false);
              }
              if (backgroundY == 120) {
                jump(96, false);
              }
              if (backgroundY == 88 && !holding) {
                jump(176, false);
              }
              if (backgroundY == 88 && holding) {
                jump(176, true);
              }
            }
            if (direction == 2) {
              if (backgroundY == 8) {
                jump(0, true);
              }
              if (backgroundY == 56) {
                jump(16, false);
              }
              if (backgroundY == 120) {
                jump(0, false);
              }
              if (backgroundY == 88) {
                jump(0, false);
                return;
              }
            }
            break l1;
          case 6:
            if (backgroundX >= 2 && backgroundX <= 32) {
              if (backgroundX <= 16) {
                backgroundX = 16;
              }
              fall(56);
              if (backgroundY >= 56) {
                backgroundY = 56;
              }
            }
            if (backgroundX >= 56 && backgroundX <= 80) {
              fall(120);
            }
            if (backgroundX <= 80 && backgroundY >= 110 && backgroundY <= 120) {
              fall(120);
              return;
            }
            break l1;
          case 7:
            return;
          case 8:
            if (direction == 1) {
              climb(88, 88, false);
            }
            if (direction == 2) {
              climb(0, 8, false);
              return;
            }
            break l1;
          case 9:
            return;
          case 10:
            if (direction == 2) {
              swing(2, -16, 2, 48);
              return;
            }
            break l1;
          case 11:
            rise(40);
            return;
          case 12:
            ride(88, 120, 40);
            return;
          case 13:
            updateDie();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 13:
        if (backgroundX + 12 < 0 && backgroundY >= 78 && backgroundY <= 88) {
          backgroundX += 176;
          level--;
          loadLevel();
          resetRoom();
        }
        if (backgroundX > MainCanvas.screenWidth - 12 && backgroundY >= 30 && backgroundY <= 40) {
          backgroundX -= 176;
          level++;
          loadLevel();
          resetRoom();
        }
        if (lives <= 0 && (charState == 0 || hblow == 0)) {
          charState = 13;
        }
        updateEnemies();
        for (byte index = 0; index < LevelData.pkmnCount[level - 1]; index++) {
          // Same box test as in room 8, but over every counted pkmn entry and only for those with
          // pos 1. Several touching entries in one frame still leave lives at 1.
          if (pkmn[index].pos == 1 && backgroundX < pkmn[index].x + pkmn[index].width - 2
              && backgroundX + 24 > pkmn[index].x + 2
              && backgroundY + 7 < pkmn[index].y + pkmn[index].height && backgroundY + 40 > pkmn[index].y
              && lives > 0) {
            lives = 1;
            hurt = true;
          }
        }
        if (level == 13) {
          // On floor 88, X is capped at 24 except while swinging. The swing started at that cap
          // can carry the player past it.
          if (backgroundX >= 24 && backgroundY == 88 && charState != 10) {
            backgroundX = 24;
          }
          if (backgroundX >= 8 && backgroundX <= 32 && backgroundY == 80) {
            charState = 6;
          }
          if (backgroundX >= 8 && backgroundX <= 32 && backgroundY == 40) {
            charState = 6;
          }
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            if (backgroundX >= 24 && backgroundY == 88 && direction == 1) {
              charState = 10;
            }
            if (charState != 10) {
              updateWalk();
            }
            if (backgroundX >= 24 && backgroundY >= 78 && backgroundY <= 88 && level == 13) {
              backgroundX = 24;
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            return;
          case 4:
            updateCrouch();
            return;
          case 5:
            if (direction == 1) {
              if (backgroundY == 88) {
                jump(48, false);
              }
              if (backgroundY == 40) {
                jump(176, false);
              }
            }
            if (direction == 2) {
              if (backgroundY == 88) {
                jump(0, false);
              }
              if (backgroundY == 40) {
                jump(0, false);
                return;
              }
            }
            break l1;
          case 6:
            if (backgroundX >= 8 && backgroundX <= 40) {
              if (backgroundX >= 24) {
                backgroundX = 24;
              }
              fall(88);
              if (backgroundY >= 88) {
                backgroundY = 88;
                return;
              }
            }
            break l1;
          case 7:
            return;
          case 8:
            if (direction == 1) {
              climb(40, 40, false);
              return;
            }
            break l1;
          case 9:
            return;
          case 10:
            if (direction == 1) {
              swing(-2, -16, 40, 80);
              return;
            }
            break l1;
          case 11:
            return;
          case 12:
            return;
          case 13:
            updateDie();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 14:
        if (backgroundX + 12 < 0 && backgroundY >= 30 && backgroundY <= 40) {
          backgroundX += 176;
          level--;
          loadLevel();
          resetRoom();
        }
        if (backgroundX > MainCanvas.screenWidth - 12 && backgroundY >= 110 && backgroundY <= 120) {
          backgroundX -= 176;
          level++;
          loadLevel();
          resetRoom();
        }
        if (lives <= 0) {
          if (charState == 0) {
            charState = 13;
          }
          // The ride is turned into idle at Y 120 rather than death. The idle test above then
          // starts death on a later frame.
          if (charState == 12) {
            charState = 0;
            backgroundY = 120;
          }
        }
        updateEnemies();
        if (backgroundX >= 112 && backgroundX <= 120) {
          if (backgroundY == 40) {
            specialState = 2;
          }
          if (backgroundY == 120) {
            specialState = 1;
          }
        } else {
          specialState = 0;
        }
        if (level == 14) {
          if (backgroundX >= 24 && backgroundX <= 80 && backgroundY == 40) {
            charState = 6;
          }
          if (backgroundX >= 136 && backgroundX <= 176 && backgroundY == 40) {
            charState = 6;
          }
          if (backgroundX >= 56 && backgroundX <= 80 && backgroundY == 120) {
            charState = 6;
          }
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            if (charState != 10) {
              updateWalk();
            }
            if (backgroundX >= 0 && backgroundX <= 16 && backgroundY == 40 && direction == 1) {
              charState = 10;
            }
            // A swing starts here only if the walk above did not already change state this frame.
            if (backgroundX >= 88 && backgroundX <= 104 && backgroundY == 40 && direction == 2 && charState == 1) {
              charState = 10;
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            return;
          case 4:
            updateCrouch();
            return;
          case 5:
            if (direction == 1) {
              if (backgroundY == 40) {
                jump(176, false);
              }
              if (backgroundY == 120 && !holding) {
                jump(176, false);
              }
              if (backgroundY == 120 && holding) {
                jump(176, true);
              }
            }
            if (direction == 2) {
              if (backgroundY == 40) {
                jump(0, false);
              }
              if (backgroundY == 120) {
                jump(0, true);
                return;
              }
            }
            break l1;
          case 6:
            if (backgroundX >= 8 && backgroundX <= 16) {
              fall(40);
              if (backgroundY >= 40) {
                backgroundY = 40;
              }
            }
            if (backgroundX == 88) {
              fall(40);
              if (backgroundY >= 40) {
                backgroundY = 40;
              }
            }
            if (backgroundX >= 24 && backgroundX <= 80) {
              fall(176);
            }
            if (backgroundX >= 136 && backgroundX <= 176) {
              fall(120);
              return;
            }
            break l1;
          case 7:
            return;
          case 8:
            return;
          case 9:
            return;
          case 10:
            launch(-20);
            return;
          case 11:
            rise(120);
            return;
          case 12:
            ride(72, 120, 120);
            return;
          case 13:
            updateDie();
            return;
          case 14:
            stagger();
            return;
          case 15:
            recover();
            return;
          case 16:
            descend(16, 88);
            break;
          default:
            break;
        }
        return;
      case 15:
        if (backgroundX + 12 < 0 && backgroundY >= 110 && backgroundY <= 120) {
          backgroundX += 176;
          level--;
          loadLevel();
          resetRoom();
        }
        // Rising above Y -24 enters room 16 with Y raised by 176, so -24 becomes 152. Room 16 only
        // sends the player back down once Y + 16 reaches 176, that is at Y 160.
        if (backgroundY <= -24) {
          backgroundY += 176;
          level++;
          loadLevel();
          resetRoom();
        }
        if (backgroundX >= 104 && backgroundX <= 128) {
          if (backgroundY == 40) {
            specialState = 2;
          }
          if (backgroundY == 120) {
            specialState = 1;
          }
        }
        if (backgroundX >= 8 && backgroundX <= 32 && backgroundY == 8) {
          specialState = 1;
        }
        if (lives <= 0) {
          if (charState == 0) {
            charState = 13;
          }
          if (charState == 12) {
            charState = 0;
            backgroundY = 120;
          }
        }
        updateEnemies();
        if (level == 15) {
          // specialState is set above without an else, and here it is cleared outside both bands.
          // This clearing runs only while the player is still in room 15.
          if ((backgroundX < 104 || backgroundX > 128) && (backgroundX < 8 || backgroundX > 32)) {
            specialState = 0;
          }
          if (backgroundX >= 56 && backgroundX <= 80 && backgroundY == 40) {
            charState = 6;
          }
          if (backgroundX >= 136 && backgroundX <= 176 && backgroundY == 40) {
            charState = 6;
          }
          if (backgroundX >= 136 && backgroundX <= 176 && backgroundY == 120) {
            charState = 6;
          }
          if (backgroundX >= 40 && backgroundX <= 64 && backgroundY == 8) {
            charState = 6;
          }
          // The left wall covers only Y below 110. This leaves the lower floor free to reach the X
          // + 12 < 0 exit, whose band is Y 110..120.
          if (backgroundX <= 0 && backgroundY < 110) {
            backgroundX = 0;
          }
          if (backgroundX == 0 && backgroundY == 8) {
            charState = 6;
          }
        }
        switch (charState) {
          case 0:
            if (backgroundX <= 48 && backgroundY == 40) {
              backgroundX = 48;
            }
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            if (charState != 10 && charState != 8) {
              updateWalk();
            }
            if (backgroundX >= 64 && backgroundX <= 80 && backgroundY <= 40 && hblow == 0) {
              charState = 6;
            }
            // Moving X from 48 to 46 puts the player inside the 32..46 range that the climb in
            // state 8 below checks for direction 2. The X 48..56 climb is therefore skipped.
            if (backgroundX == 48 && backgroundY == 40 && charState == 1 && direction == 2) {
              backgroundX = 46;
              charState = 8;
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            if (backgroundX <= 48 && backgroundY == 40) {
              backgroundX = 48;
            }
            updateTurn();
            return;
          case 4:
            if (backgroundX <= 48 && backgroundY == 40) {
              backgroundX = 48;
            }
            updateCrouch();
            return;
          case 5:
            if (direction == 1) {
              if (backgroundY == 120) {
                jump(176, true);
              }
              if (backgroundY == 40) {
                jump(176, false);
              }
              if (backgroundY == 8) {
                jump(176, false);
              }
            }
            if (direction == 2) {
              if (backgroundY == 120) {
                jump(0, true);
              }
              if (backgroundY == 40) {
                jump(48, false);
              }
              if (backgroundY == 8) {
                jump(0, false);
                return;
              }
            }
            break l1;
          case 6:
            if (backgroundX >= 136 && backgroundX <= 176) {
              fall(176);
            }
            if (backgroundX >= 56 && backgroundX <= 80) {
              fall(120);
              if (pressNeeded && backgroundY > 40) {
                charState = 7;
              }
            }
            // The drop at X 0 goes to Y 120, and landing there is fatal.
            if (backgroundX == 0) {
              fall(120);
              if (backgroundY == 120) {
                charState = 13;
              }
            }
            if (backgroundX >= 40 && backgroundX <= 48) {
              fall(40);
              if (backgroundX <= 48) {
                backgroundX = 48;
                return;
              }
            }
            break l1;
          case 7:
            switch (direction) {
              case 1:
                if (backgroundX >= 56 && backgroundX <= 80 && backgroundY > 55) {
                  leap(86, 80, 24, 80);
                  return;
                }
                break l1;
              case 2:
                if (backgroundX >= 56 && backgroundX <= 80 && backgroundY > 55) {
                  leap(50, 80, 24, 120);
                  break;
                }
                break l1;
              default:
                break;
            }
            return;
          case 8:
            switch (direction) {
              case 1:
                climb(88, 40, false);
                return;
              case 2:
                if (backgroundX >= 48 && backgroundX <= 56) {
                  climb(48, 40, false);
                }
                if (backgroundX <= 46 && backgroundX >= 32) {
                  climb(32, 8, false);
                  break;
                }
                break l1;
              default:
                break;
            }
            return;
          case 9:
            return;
          case 10:
            if (direction == 2) {
              swing(2, -4, 40, 80);
              return;
            }
            break l1;
          case 11:
            if (backgroundX >= 104 && backgroundX <= 128) {
              rise(120);
            }
            if (backgroundX >= 8 && backgroundX <= 32) {
              rise(24);
              return;
            }
            break l1;
          case 12:
            if (backgroundX >= 104 && backgroundX <= 128) {
              ride(72, 120, 120);
            }
            if (backgroundX >= 8 && backgroundX <= 32) {
              ride(-32, 8, 24);
              return;
            }
            break l1;
          case 13:
            updateDie();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 16:
        // Y + 16 >= 176 means Y of 160 or more. Subtracting 176 puts the player at -16 in room 15,
        // which is above that room's -24 upward line, so no immediate return.
        if (backgroundY + 16 >= 176) {
          backgroundY -= 176;
          level--;
          loadLevel();
          resetRoom();
        }
        if (backgroundX > MainCanvas.screenWidth - 12 && backgroundY >= 78 && backgroundY <= 88) {
          backgroundX -= 176;
          level++;
          loadLevel();
          resetRoom();
        }
        if (lives <= 0) {
          if (charState == 0) {
            charState = 13;
          }
          if (charState == 12) {
            charState = 0;
            backgroundY = 120;
            charState = 13;
          }
        }
        updateEnemies();
        if (backgroundX >= 16 && backgroundX <= 32) {
          specialState = 2;
        } else {
          specialState = 0;
        }
        if (level == 16) {
          if (backgroundX <= 16) {
            backgroundX = 16;
          }
          if (backgroundX >= 136 && backgroundY == 120) {
            backgroundX = 136;
          }
          if (backgroundX >= 136 && backgroundX <= 144 && backgroundY == 88) {
            charState = 6;
          }
          if (backgroundX >= 136 && backgroundX <= 144 && backgroundY == 40) {
            charState = 6;
          }
          if (backgroundX >= 152 && backgroundX <= 160 && backgroundY == 40) {
            charState = 6;
          }
          if (backgroundX >= 16 && backgroundX <= 32 && backgroundY == 40) {
            charState = 6;
          }
          if (backgroundX >= 40 && backgroundX <= 64 && backgroundY == -8) {
            charState = 6;
          }
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            if (charState != 10 && charState != 8) {
              updateWalk();
            }
            if (backgroundX <= 16 && backgroundY >= 110 && backgroundY <= 120 && charState != 8) {
              backgroundX = 16;
            }
            if (backgroundX >= 136 && backgroundY >= 110 && backgroundY <= 120 && charState != 8) {
              backgroundX = 136;
            }
            if (backgroundX == 136 && backgroundY == 120 && charState == 1 && direction == 1) {
              charState = 8;
            }
            if (backgroundX >= 152 && backgroundX <= 160 && direction == 2 && charState == 1) {
              charState = 10;
            }
            if (backgroundX >= 40 && backgroundX <= 56 && backgroundY == 40 && direction == 2 && charState == 1) {
              charState = 10;
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            return;
          case 4:
            updateCrouch();
            return;
          case 5:
            if (direction == 1) {
              if (backgroundY == 120) {
                jump(160, true);
              }
              if (backgroundY == 88) {
                jump(176, false);
              }
              if (backgroundY == 40) {
                jump(176, false);
              }
              if (backgroundY == -8) {
                jump(176, false);
              }
            }
            if (direction == 2) {
              if (backgroundY == 120) {
                jump(16, true);
              }
              if (backgroundY == 88) {
                jump(16, false);
              }
              if (backgroundY == 40 && !holding) {
                jump(16, false);
              }
              if (backgroundY == 40 && holding) {
                jump(16, true);
              }
              if (backgroundY == -8) {
                jump(16, true);
                return;
              }
            }
            break l1;
          case 6:
            if (backgroundX >= 128 && backgroundX <= 144) {
              fall(120);
              if (backgroundY >= 120) {
                backgroundY = 120;
              }
            }
            if (backgroundX >= 16 && backgroundX <= 32) {
              fall(120);
              if (backgroundY >= 120) {
                backgroundY = 120;
              }
            }
            // Only a fall with jumpPhase 2 between X 32 and 40 is caught by the ledge, with X set
            // to 40.
            if (backgroundX >= 32 && backgroundX <= 40 && jumpPhase == 2) {
              fall(40);
              backgroundX = 40;
            }
            if (backgroundX >= 40 && backgroundX <= 64) {
              fall(40);
            }
            if (backgroundX >= 152 && backgroundX <= 160) {
              fall(88);
              if (backgroundY >= 120) {
                backgroundY = 88;
                return;
              }
            }
            break l1;
          case 7:
            return;
          case 8:
            if (direction == 1) {
              climb(152, 88, false);
            }
            if (direction == 2) {
              if (backgroundX >= 128 && backgroundX <= 152) {
                climb(128, 40, false);
              }
              if (backgroundX >= 24 && backgroundX <= 56) {
                climb(32, -8, false);
                return;
              }
            }
            break l1;
          case 9:
            return;
          case 10:
            if (backgroundX >= 128 && backgroundX <= 160 && direction == 2) {
              swing(-2, -8, 128, 80);
            }
            if (backgroundX >= 32 && backgroundX <= 56 && direction == 2) {
              swing(-2, -8, 32, 32);
              return;
            }
            break l1;
          case 11:
            rise(24);
            return;
          case 12:
            ride(152, 176, 24);
            return;
          case 13:
            updateDie();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 17:
        if (backgroundX + 12 < 0 && backgroundY >= 78 && backgroundY <= 88) {
          backgroundX += 176;
          level--;
          loadLevel();
          resetRoom();
        }
        if (backgroundX > MainCanvas.screenWidth - 12 && backgroundY >= 30 && backgroundY <= 40) {
          backgroundX -= 176;
          level++;
          loadLevel();
          resetRoom();
        }
        // While pkmn[0] has pos 1, anything in X 96..136 is forced into a fall.
        if (backgroundX <= 136 && backgroundX >= 96 && pkmn[0].pos == 1 && charState != 6) {
          charState = 6;
        }
        if (level == 17) {
          if (backgroundX <= 16 && backgroundY == 120) {
            backgroundX = 16;
          }
          if (backgroundX >= 24 && backgroundX <= 40 && backgroundY == 120) {
            backgroundX = 24;
          }
          if (backgroundX >= 56 && backgroundX <= 72 && backgroundY == 88) {
            backgroundX = 56;
          }
          if (backgroundX >= 8 && backgroundX <= 32 && backgroundY == 88) {
            charState = 6;
          }
          if (backgroundX >= 40 && backgroundX <= 64 && backgroundY == 40) {
            charState = 6;
          }
          if (backgroundX >= 104 && backgroundX <= 128 && backgroundY == 40) {
            charState = 6;
          }
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            if (charState != 10 && charState != 8) {
              updateWalk();
            }
            if (backgroundX >= 56 && backgroundY >= 78 && backgroundY <= 88 && level == 17) {
              backgroundX = 56;
            }
            if (backgroundX == 56 && backgroundY == 88 && direction == 1 && charState == 1) {
              charState = 10;
            }
            if (backgroundY == 120) {
              charState = 8;
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            return;
          case 4:
            updateCrouch();
            return;
          case 5:
            if (direction == 1) {
              if (backgroundY == 120) {
                jump(48, false);
              }
              if (backgroundY == 88) {
                jump(80, false);
              }
              if (backgroundY == 40) {
                jump(176, false);
              }
            }
            if (direction == 2) {
              if (backgroundY == 120) {
                jump(16, false);
              }
              if (backgroundY == 88) {
                jump(0, false);
              }
              if (backgroundY == 40) {
                jump(0, false);
                return;
              }
            }
            break l1;
          case 6:
            if (backgroundX >= 8 && backgroundX <= 32) {
              fall(120);
            }
            if (backgroundX >= 40 && backgroundX <= 64) {
              fall(88);
            }
            if (backgroundX >= 104 && backgroundX <= 128) {
              fall(176);
            }
            if (backgroundX == 72) {
              backgroundX = 56;
              fall(88);
              if (backgroundY >= 88) {
                backgroundY = 88;
              }
            }
            // Both edges of the 104..128 pit are pulled inward. This lets the 96..136 block below
            // handle the same frame.
            if (backgroundX == 96 || backgroundX == 136) {
              fall(176);
              if (backgroundX <= 96) {
                backgroundX = 104;
              }
              if (backgroundX >= 136) {
                backgroundX = 128;
              }
            }
            if (backgroundX >= 96 && backgroundX <= 136) {
              fall(168);
              if (backgroundX <= 136 && backgroundX >= 96 && pkmn[0].pos == 1) {
                fall(168);
                return;
              }
              // Turning a fall into a leap needs pressNeeded, meaning the player was walking, and
              // Y no lower than 72.
              if (pressNeeded && backgroundY <= 72) {
                charState = 7;
                return;
              }
            }
            break l1;
          case 7:
            hblow = 0;
            switch (direction) {
              case 1:
                // A leap out of the pit is only possible while pkmn[0] has pos 0.
                if (backgroundX >= 104 && backgroundX <= 128 && backgroundY <= 72 && backgroundY >= 40
                    && pkmn[0].pos == 0) {
                  leap(136, 80, 24, 80);
                  return;
                }
                break l1;
              case 2:
                if (backgroundX >= 104 && backgroundX <= 128 && backgroundY <= 72 && backgroundY >= 40
                    && pkmn[0].pos == 0) {
                  leap(96, 80, 24, 120);
                  break;
                }
                break l1;
              default:
                break;
            }
            return;
          case 8:
            if (direction == 1) {
              if (backgroundX >= 16 && backgroundX <= 40) {
                climb(40, 88, false);
              }
              if (backgroundX >= 56 && backgroundX <= 72) {
                climb(72, 40, false);
              }
              if (backgroundX >= 132 && backgroundX <= 136) {
                climb(136, 40, false);
              }
            }
            if (direction == 2) {
              if (backgroundX >= 0 && backgroundX <= 24) {
                climb(0, 88, false);
              }
              if (backgroundX >= 96 && backgroundX <= 100) {
                climb(96, 40, false);
                return;
              }
            }
            break l1;
          case 9:
            return;
          case 10:
            if (backgroundX >= 56 && backgroundX <= 80 && direction == 1) {
              swing(2, -8, 72, 80);
              return;
            }
            break l1;
          case 11:
            return;
          case 12:
            return;
          case 13:
            updateDie();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 18:
        // Here the walls come before the exit checks. None of them touches the Y 30..40 band that
        // both exits use, so they do not block leaving.
        if (level == 18) {
          if (backgroundX <= 16 && backgroundY == 72) {
            backgroundX = 16;
          }
          if (backgroundX <= 48 && backgroundY == 120) {
            backgroundX = 48;
          }
          if (backgroundX >= 104 && backgroundY == 72) {
            backgroundX = 104;
          }
          if (backgroundX >= 8 && backgroundX <= 32 && backgroundY == 40) {
            charState = 6;
          }
          if (backgroundX >= 40 && backgroundX <= 64 && backgroundY == 72) {
            charState = 6;
          }
          if (backgroundX >= 56 && backgroundX <= 80 && backgroundY == 72) {
            charState = 6;
          }
          if (backgroundX >= 72 && backgroundX <= 80 && backgroundY == 120) {
            charState = 6;
          }
          if (backgroundX >= 88 && backgroundX <= 112 && backgroundY == 40) {
            charState = 6;
          }
        }
        if (backgroundX + 12 < 0 && backgroundY >= 30 && backgroundY <= 40) {
          backgroundX += 176;
          level--;
          loadLevel();
          resetRoom();
        }
        // Passing the right edge of the last room sets finished instead of loading a room.
        if (backgroundX > MainCanvas.screenWidth - 12 && backgroundY >= 30 && backgroundY <= 40) {
          finished = 1;
        }
        if (lives <= 0) {
          if (charState == 0) {
            charState = 13;
          }
          if (charState == 7) {
            charState = 6;
          }
        }
        updateEnemies();
        // Here the pkmn box is narrowed by 5 on all four sides, and there is no pos or lives test.
        // Any overlap sets lives to 0 at once, and the lives check of the next frame then starts
        // death from idle.
        for (byte index = 0; index < LevelData.pkmnCount[level - 1]; index++) {
          if (backgroundX < pkmn[index].x + pkmn[index].width - 5 && backgroundX + 24 > pkmn[index].x + 5
              && backgroundY + 7 < pkmn[index].y + pkmn[index].height - 5
              && backgroundY + 40 > pkmn[index].y + 5) {
            lives = 0;
          }
        }
        switch (charState) {
          case 0:
            updateIdle();
            pressNeeded = false;
            return;
          case 1:
            pressNeeded = true;
            if (charState != 10 && charState != 8) {
              updateWalk();
            }
            if (backgroundX <= 16 && backgroundY >= 62 && backgroundY <= 72) {
              backgroundX = 16;
            }
            if (backgroundX <= 48 && backgroundY >= 110 && backgroundY <= 120) {
              backgroundX = 48;
            }
            if (backgroundX >= 104 && backgroundY >= 62 && backgroundY <= 72) {
              backgroundX = 104;
            }
            if (backgroundX == 16 && backgroundY == 72 && direction == 2 && charState == 1) {
              charState = 8;
            }
            if (backgroundX == 48 && backgroundY == 120 && direction == 2 && charState == 1) {
              charState = 10;
            }
            if (backgroundX >= 56 && backgroundX <= 64 && backgroundY == 120 && direction == 1 && charState == 1) {
              charState = 10;
            }
            if (backgroundX >= 96 && backgroundX <= 104 && backgroundY == 72 && direction == 1 && charState == 1) {
              charState = 8;
              return;
            }
            break l1;
          case 2:
            updateRun();
            return;
          case 3:
            updateTurn();
            return;
          case 4:
            updateCrouch();
            return;
          case 5:
            if (direction == 1) {
              if (backgroundX >= -8 && backgroundX <= 0 && backgroundY == 40) {
                jump(56, false);
              }
              if (backgroundX >= 120 && backgroundY == 40) {
                jump(176, false);
              }
              if (backgroundY == 72) {
                jump(128, false);
              }
              if (backgroundY == 120) {
                jump(176, true);
              }
            }
            if (direction == 2) {
              if (backgroundX >= -8 && backgroundX <= 0 && backgroundY == 40) {
                jump(0, false);
              }
              if (backgroundX >= 120 && backgroundY == 40) {
                jump(88, false);
              }
              if (backgroundY == 72) {
                jump(16, false);
              }
              if (backgroundY == 120) {
                jump(48, false);
                return;
              }
            }
            break l1;
          case 6:
            if (backgroundX >= 8 && backgroundX <= 32) {
              fall(72);
            }
            if (backgroundX >= 40 && backgroundX <= 64) {
              fall(120);
            }
            if (backgroundX >= 72 && backgroundX <= 80) {
              fall(176);
            }
            if (backgroundX == 88) {
              fall(176);
            }
            if (backgroundX >= 88 && backgroundX <= 112) {
              fall(72);
              return;
            }
            break l1;
          case 7:
            return;
          case 8:
            if (direction == 1) {
              if (backgroundX >= 84 && backgroundX <= 88) {
                climb(88, 72, false);
              }
              if (backgroundX >= 96 && backgroundX <= 120) {
                climb(120, 40, false);
              }
            }
            if (direction == 2) {
              if (backgroundX >= 0 && backgroundX <= 16) {
                climb(0, 40, false);
              }
              if (backgroundX >= 32 && backgroundX <= 48) {
                climb(32, 72, false);
                return;
              }
            }
            break l1;
          case 9:
            return;
          case 10:
            if (direction == 1) {
              swing(2, -8, 88, 112);
            }
            if (direction == 2) {
              swing(-2, -8, 32, 112);
              return;
            }
            break l1;
          case 11:
            return;
          case 12:
            return;
          case 13:
            updateDie();
            break l1;
          default:
            break l1;
        }
      default:
        break;
    }
  }
}
